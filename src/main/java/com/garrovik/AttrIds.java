/*
 * Gives the generated styleable arrays short names in one place. A view passes one of them to
 * obtainStyledAttributes and reads each attribute at the index listed beside it. Those indexes
 * follow the order of the generated array, so changing an attribute set in XML can move them.
 */
package com.garrovik;

import com.garrovik.run.R;

/**
 * The attribute sets (res/values/attrs_core.xml) that the app's views and fragments read from
 * their layout XML; each view reads its attributes by index.
 */
public final class AttrIds {
    /** 0 labelText (string), 1 showCaret (boolean) */
    public static final int[] FormWithLabelLayout = R.styleable.FormWithLabelLayout;
    /** 0 sashText (string) */
    public static final int[] SashView = R.styleable.SashView;
    /** 0 tabEntries (string array) */
    public static final int[] StravaTabGroup = R.styleable.StravaTabGroup;
    /** 0 segmentLabels (string array), 1 segmentStyle (string) */
    public static final int[] SegmentedRadioGroup = R.styleable.SegmentedRadioGroup;
    /** 0 statTextStyle (style holding a textSize) */
    public static final int[] StatView = R.styleable.StatView;
    /** 0 premium (boolean), 1 tabTitle (string) */
    public static final int[] TabLikeTitle = R.styleable.TabLikeTitle;
    /**
     * 0 positiveDrawable, 1 negativeDrawable, 2 backgroundDrawable, 3 percentValue (integer),
     * 4 startPosition (integer), 5 paintEndLine (boolean), 6 endLineColor, 7 endLineWidth
     */
    public static final int[] HorizontalPercentageView = R.styleable.HorizontalPercentageView;
    /** 0 milestoneColor */
    public static final int[] MilestoneProgressBar = R.styleable.MilestoneProgressBar;
    /** 0 refreshMode (string: all, one, club or unsynced) */
    public static final int[] FragmentArguments = R.styleable.FragmentArguments;

    /**
     * Holds only constants, so it is never instantiated.
     */
    private AttrIds() {
    }
}
