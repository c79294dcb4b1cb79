package com.garrovik.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovik.AttrIds;
import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;

/**
 * Combines an EditText with a related label 
 */
public class FormWithLabelLayout extends LinearLayout {

    TextView inputView = null;

    private String labelText = null;
    private TextView labelView = null;
    private ImageView caretView = null;
    private boolean showCaret;


    public FormWithLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is the label text and index 1 the caret flag, in the order of the
        // AttrIds.FormWithLabelLayout array. The recycle in finally runs even if reading throws.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.FormWithLabelLayout, 0, 0);
        try {
            labelText = a.getString(0);
            showCaret = a.getBoolean(1, false);

        } finally {
            a.recycle();
        }

        setOrientation(LinearLayout.HORIZONTAL);

        // Users can tap anywhere on this view and have it take focus,
        // so this widget is clickable
        setClickable(true);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        // Any existing children are removed, so only the most recently added child is kept as the
        // input. The label and the caret are rebuilt on every call.
        if (getChildCount() != 0) {
            removeAllViews();
        }

        // The child must be a TextView, or this cast throws ClassCastException.
        this.inputView = (TextView)child;

        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.rightMargin = 20;

        this.labelView = new TextView(getContext());

        // In the layout editor the preference lookup is skipped and the styled label text is shown
        // instead.
        if (!isInEditMode() && inputView.getId() == R.id.profile_edit_weight) {
            labelView.setText(StravaPreference.isStandardUnits() ? R.string.profile_edit_weight_lbs : R.string.profile_edit_weight_kg);            
        } else {
            labelView.setText(labelText);            
        }

        labelView.setTextColor(getContext().getResources().getColor(R.color.dark_text));
        super.addView(labelView, index, labelLayoutParams);

        // Add the input view so that it takes up the remaining width
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);

        if (inputView instanceof TextView) {
            // For EditText and TextView views, the text is always left justified.
            // Set the gravity so that we don't end up with right-justified text.
            inputView.setGravity(Gravity.LEFT);

            if (inputView instanceof EditText) {
                // For edit texts, if users click anywhere on the field, focus the edit text.
                this.setOnClickListener(new FormLayoutClickListener(this));
                // The focus listener is attached only when the context is an Activity. Other hosts
                // get just the click listener.
                if (getContext() instanceof Activity) {
                    child.setOnFocusChangeListener(new FormLayoutFocusListener(this));
                }
            }

        }

        super.addView(child, index, textLayoutParams);


        // Show a caret if that property has been set
        if (showCaret) {
            this.caretView = new ImageView(getContext());
            caretView.setImageResource(R.drawable.entry_field_caret);

            // Set the caret on the right hand side of the view
            LayoutParams caretLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            caretLayoutParams.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;


            caretView.setLayoutParams(caretLayoutParams);

            // Index 2 puts the caret after the label and the input when both were appended with
            // index -1.
            super.addView(caretView, 2 , caretLayoutParams);
        }

        
    }

    /**
     * labelView is null until a child has been added, so these label setters throw
     * NullPointerException if called earlier.
     */
    public void setLabelTextColor(int color) {
        this.labelView.setTextColor(color);
    }

    public void setLabelTypeface(Typeface typeface) {
        this.labelView.setTypeface(typeface);
    }

	public void setLabelString(String label) {
		labelText = label;
		labelView.setText(label);
	}
}
