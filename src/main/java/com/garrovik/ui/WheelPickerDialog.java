/*
 * Lays out wheel pickers above an OK button and reports the choice to an OnWheelPickedListener.
 * onCreate sets the title and looks up the views, then calls setupWheels, where subclasses add
 * columns with addWheelRow. Any click handled here dismisses the dialog, but only the OK button
 * notifies the listener.
 */
package com.garrovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kankan.wheel.widget.WheelView;
import com.garrovik.run.R;

public abstract class WheelPickerDialog extends Dialog implements View.OnClickListener {
    private Button okButton = null;
    private LayoutInflater inflater = null;
    private OnWheelPickedListener listener = null;
    private LinearLayout wheelsLayout = null;

    protected abstract String getTitle();

    protected abstract void setupWheels();

    public WheelPickerDialog(Context context, OnWheelPickedListener listener) {
        super(context, R.style.strava_actionbar_Dialog);
        setContentView(R.layout.wheel_picker_dialog);
        this.listener = listener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitle());
        this.inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        this.wheelsLayout = (LinearLayout) findViewById(R.id.wheel_picker_dialog_wheels_layout);
        this.okButton = (Button) findViewById(R.id.wheel_picker_dialog_ok_button);
        this.okButton.setOnClickListener(this);
        setupWheels();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window takes the full width and a
        // height fitted to the wheels.
        getWindow().setLayout(-1, -2);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.wheel_picker_dialog_ok_button && this.listener != null) {
            this.listener.onPicked(this);
        }
        dismiss();
    }

    /**
     * Needs the inflater and wheelsLayout that onCreate sets, so it works only from setupWheels or
     * later.
     */
    protected WheelViews addWheelRow() {
        LinearLayout wheelLayout = new LinearLayout(getContext());
        // Weight 1 gives every added column an equal share of the layout's free space.
        wheelLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -1, 1.0f));
        this.wheelsLayout.addView(wheelLayout);
        ViewGroup wheelView = (ViewGroup) this.inflater.inflate(R.layout.wheel_dialog_layout, wheelLayout);
        return new WheelViews(this, (WheelView) wheelView.findViewById(R.id.wheel_view), (TextView) wheelView.findViewById(R.id.wheel_view_label));
    }
}
