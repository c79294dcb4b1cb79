/*
 * Hides a DialogPanel when a message arrives, first dropping any other queued messages with what
 * 0; the panel is held weakly so this handler does not keep it alive.
 */
package com.garrovik.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DialogPanelHandler extends Handler
{
    WeakReference<DialogPanel> panelRef;
    
    public DialogPanelHandler(DialogPanel panel)
    {
        panelRef = new WeakReference<DialogPanel>(panel);
    }

    @Override
    public void handleMessage(Message msg)
    {
        removeMessages(0);
        if (panelRef.get() != null)
        {
            panelRef.get().hide();
        }
    }
}
