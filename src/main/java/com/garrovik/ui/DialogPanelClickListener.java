/*
 * Hides the DialogPanel when a view this listener is set on is clicked; while the panel's visible
 * flag is false, clicks do nothing.
 */
package com.garrovik.ui;

import android.view.View;

class DialogPanelClickListener implements View.OnClickListener
{
    final DialogPanel panel;
    
    DialogPanelClickListener(DialogPanel panel)
    {
        this.panel = panel;
    }
    
    // Hide the panel when it's clicked.
    @Override
    public void onClick(View view)
    {
        if (panel.visible)
        {
            panel.hide();
        }
    }
}
