/*
 * Declares a title bar's view accessors, title and right-action setters, left and right click
 * callbacks, and show and hide.
 */
package com.cynolio.common.ui.title;

import android.widget.TextView;

public interface TitleBar {

    TextView getTitleView();
    TextView getRightView();
    void setTitle(CharSequence title);
    void setRightEnabled(boolean enable);
    void onLeftClick();
    void onRightClick();

    /**
     * Show title bar
     */
    void show();

    void hide();

}
