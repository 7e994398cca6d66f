/*
 * Holds publicly writable settings for building a title bar; by default the dark theme and the
 * left action are on and the up indicator is shown.
 */
package com.cynolio.common.ui.title;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

public class TitleOptions {

    public String title;
    @ColorInt
    public int backgroundColor;
    @DrawableRes
    public int backgroundRes;
    public boolean darkTheme = true;
    public String leftText;
    public boolean showLeftAction = true;
    public boolean hideUpIndicator = false;
    public String rightText;
    public int rightIconRes;

    public TitleOptions() {

    }
}
