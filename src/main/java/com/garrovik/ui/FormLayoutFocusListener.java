/*
 * Shows the soft keyboard for the layout's input view whenever the watched view gains focus;
 * losing focus does nothing. The layout's context is cast to Activity, so the layout must live in
 * an Activity.
 */
package com.garrovik.ui;

import android.app.Activity;
import android.view.View;

import com.garrovik.util.ActivityUtils;

class FormLayoutFocusListener implements View.OnFocusChangeListener
{
    final FormWithLabelLayout layout;
    
    FormLayoutFocusListener(FormWithLabelLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus)
        {
            // show the keyboard for the input view
            ActivityUtils.showKeyboard((Activity)layout.getContext(), layout.inputView);
        }
    }
}
