package com.garrovik.ui;

import android.view.View;

class FormLayoutClickListener implements View.OnClickListener
{
    final FormWithLabelLayout layout;
    
    FormLayoutClickListener(FormWithLabelLayout layout)
    {
        this.layout = layout;
    }
    
    @Override
    public void onClick(View v)
    {
        // don't do anything but focus on our child widget
        layout.inputView.clearFocus();
        // Clearing first makes a focus change fire even when the input already had focus.
        layout.inputView.requestFocus();
    }
}
