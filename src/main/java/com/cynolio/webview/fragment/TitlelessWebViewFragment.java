/*
 * A WebPageFragment variant that hides the toolbar after the base class sets it up, and never
 * shows the progress bar while a page is loading.
 */
package com.cynolio.webview.fragment;

import android.os.Bundle;
import android.view.View;

public class TitlelessWebViewFragment extends WebPageFragment {

    public static TitlelessWebViewFragment create() {
        return new TitlelessWebViewFragment();
    }

    public static TitlelessWebViewFragment createWithArguments(Bundle args) {
        TitlelessWebViewFragment fragment = new TitlelessWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar() {
        // The base setup runs first so the title bar is fully initialised before it is hidden.
        super.initToolbar();
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldHideProgress() {
        // The chrome client returns early below 100% when this is true, so the progress bar is
        // never made visible.
        return true;
    }
}
