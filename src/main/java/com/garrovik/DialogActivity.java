/*
 * Base screen type that makes each subclass supply the dialog panel in which its messages appear.
 */
package com.garrovik;

import com.garrovik.ui.DialogPanel;

/**
 * A screen with a dialog panel that its fragments' callbacks show messages in.
 */
public abstract class DialogActivity extends BaseStravaActivity {

    public abstract DialogPanel getDialogPanel();
}
