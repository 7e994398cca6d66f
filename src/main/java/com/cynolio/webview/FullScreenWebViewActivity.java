/*
 * Shows a web page from the url extra in a TitlelessWebViewFragment, inside a full-screen activity
 * with a transparent status bar. launch builds the intent, and onCreate passes all of the intent's
 * extras to the fragment. Back presses go to the fragment first. Subclasses can pass their own
 * class to launch and override createFragment.
 */
package com.cynolio.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.helper.ActivityHelper;
import com.cynolio.common.inputfilter.StatusBarUtil;
import com.cynolio.webview.fragment.TitlelessWebViewFragment;

public class FullScreenWebViewActivity extends BaseActivity {

    private TitlelessWebViewFragment fragment;

    public static void start(Context context, String url) {
        launch(context, FullScreenWebViewActivity.class, url);
    }

    protected static void launch(Context context, Class<? extends FullScreenWebViewActivity> activityClass, String url) {
        // A null or empty url starts nothing and reports no error.
        if (TextUtils.isEmpty(url)) return;
        Intent starter = new Intent();
        starter.setClass(context, activityClass);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        StatusBarUtil.setFullscreenLayout(this);
        ActivityHelper.attach(this);
        StatusBarUtil.setTransparentStatusBar(this);

        // The fragment reference is kept so that onBackPressed can consult it.
        fragment = createFragment(getIntent());
        replaceFragment(R.id.web_view_container, fragment);
    }

    protected TitlelessWebViewFragment createFragment(Intent intent) {
        return TitlelessWebViewFragment.createWithArguments(intent.getExtras());
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // True means the fragment consumed the press; otherwise the activity's default back
            // handling runs.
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
