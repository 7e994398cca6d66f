/*
 * A fragment base that wraps a title bar, built either from a Toolbar found in the fragment's view
 * by id or from a given CompatToolbar. Left clicks go to onBackClicked and right clicks to
 * onTitleRightClicked. The remaining methods delegate straight to the stored titleBar, so one of
 * the two init methods must run first, and initTitleBarFromId also needs the view to exist.
 */
package com.cynolio.common.fragment;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cynolio.common.ui.title.CompatTitleBar;
import com.cynolio.common.ui.title.CompatToolbar;
import com.cynolio.common.ui.title.TitleBar;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.common.ui.title.ToolbarTitleBar;

/**
 * Fragment含统一Header的基类
 */

public abstract class TitleBarFragment extends BaseFragment {

    private TitleBar titleBar;


    public void initTitleBarFromId(int id, TitleOptions titleOptions){
        titleBar = new ToolbarTitleBar((Toolbar) getView().findViewById(id), titleOptions) {
            @Override
            public void onLeftClick() {
                onBackClicked();
            }

            @Override
            public void onRightClick() {
                onTitleRightClicked();
            }
        };
    }

    public void initTitleBar(CompatToolbar toolbar, TitleOptions titleOptions) {
        titleBar = new CompatTitleBar(toolbar, titleOptions) {
            @Override
            public void onLeftClick() {
                onBackClicked();
            }

            @Override
            public void onRightClick() {
                onTitleRightClicked();
            }
        };
    }

    protected void onBackClicked() {
        // By default the back button behaves like the activity's back press, so any back handling
        // in the activity still applies.
        getActivity().onBackPressed();
    }

    protected void onTitleRightClicked(){

    }

    public TextView getTitleView() {
        return titleBar.getTitleView();
    }

    public void setTitleText(String title) {
        titleBar.setTitle(title);
    }

    public void setActionVisible(boolean visible) {
        // The visible flag is passed to setRightEnabled; what that does is up to the TitleBar
        // implementation.
        titleBar.setRightEnabled(visible);
    }

    public TextView getRightTextView() {
        return titleBar.getRightView();
    }

    public void showTitleBar(){
        titleBar.show();
    }

    public void hideTitleBar(){
        titleBar.hide();
    }
}
