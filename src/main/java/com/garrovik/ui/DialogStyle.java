/*
 * Pairs each dialog kind with a background color, an icon drawable and a text color, all as
 * resource ids; INFO alone passes -1 for its icon instead of a drawable id.
 */
package com.garrovik.ui;

import com.garrovik.run.R;

enum DialogStyle
{
    ERROR(R.color.red_dialog_background, R.drawable.icon_warning, R.color.white),
    INFO(R.color.medium_warm_grey, -1, R.color.dark_text),
    SUCCESS(R.color.blue_dialog_background, R.drawable.icon_checkmark, R.color.white);

    final int backgroundColor;
    final int iconRes;
    final int textColor;

    DialogStyle(int backgroundColor, int iconRes, int textColor)
    {
        this.backgroundColor = backgroundColor;
        this.iconRes = iconRes;
        this.textColor = textColor;
    }
}
