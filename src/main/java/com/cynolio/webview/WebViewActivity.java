/*
 * Shows a web page from the url extra in a WebPageFragment, inside an activity with a full-screen
 * layout and a transparent status bar. launch and launchForResult build the same intent; the
 * second one returns a result to the calling activity. onCreate passes all intent extras to the
 * fragment, and back presses go to the fragment first. Subclasses can pass their own class and
 * override createFragment.
 */
package com.cynolio.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.inputfilter.StatusBarUtil;
import com.cynolio.webview.fragment.WebPageFragment;

public class WebViewActivity extends BaseActivity {

    private WebPageFragment fragment;

    public static void start(Context context, String url) {
        launch(context, WebViewActivity.class, url);
    }

    protected static void launch(Context context, Class<? extends WebViewActivity> activityClass, String url) {
        // A null or empty url starts nothing and reports no error.
        if (TextUtils.isEmpty(url)) return;
        Intent starter = new Intent();
        starter.setClass(context, activityClass);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    /**
     * Needs an Activity because startActivityForResult belongs to it. The result comes back to
     * that activity's onActivityResult with the same requestCode. An empty url returns without
     * starting anything.
     */
    protected static void launchForResult(Activity context, Class<? extends WebViewActivity> activityClass,
                                          String url, int requestCode) {
        if (TextUtils.isEmpty(url)) return;
        Intent starter = new Intent();
        starter.setClass(context, activityClass);
        starter.putExtra("url", url);
        context.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        StatusBarUtil.setFullscreenLayout(this);
        StatusBarUtil.setTransparentStatusBar(this);

        fragment = createFragment(getIntent());
        replaceFragment(R.id.web_view_container, fragment);
    }

    /**
     * Receives the launch intent, so all of its extras, including url, become the fragment's
     * arguments.
     */
    protected WebPageFragment createFragment(Intent intent) {
        return WebPageFragment.newInstance(intent.getExtras());
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // True means the fragment consumed the press; otherwise the default back handling
            // runs.
            boolean ret = fragment.handleBackPressed();
            if (ret) return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
