/*
 * Hosts a WebGameFragment for a TeamClub behind a transparent status bar. start refuses a null
 * club and launches the given class with the SINGLE_TOP and CLEAR_TOP flags. onCreate checks the
 * club again, builds the fragment from all intent extras through the overridable createFragment,
 * and places it in web_view_container. Back presses go to the fragment first and reach the
 * activity only when the fragment does not handle them.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.common.inputfilter.StatusBarUtil;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.trust.WebGameFragment;

public class GameWebViewActivity extends BaseActivity {

    private WebGameFragment webFragment;

    public static void start(Context activity, TeamClub teamClub) {
        start(activity, GameWebViewActivity.class, teamClub);
    }

    /**
     * Protected and parameterised by class so subclasses launch through the same path; a null club
     * returns without starting anything or telling the caller.
     */
    protected static void start(Context activity, Class<? extends GameWebViewActivity> cls,
                                TeamClub teamClub) {
        if (teamClub == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        // With both flags, an instance of this class already in the task is reused and the
        // activities above it are cleared instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", teamClub);
        activity.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        StatusBarUtil.setTransparentStatusBar(this);
        Intent intent = getIntent();

        TeamClub teamClub = (TeamClub) intent.getSerializableExtra("data");
        if (teamClub == null) {
            ToastUtils.showToast(this, getString(R.string.data_error));
            finish();
            return;
        }
        webFragment = createFragment(intent);
        replaceFragment(R.id.web_view_container, webFragment);
    }

    /**
     * Subclasses override this to supply their own fragment; it receives the whole extras bundle,
     * including the "data" club.
     */
    protected WebGameFragment createFragment(Intent intent) {
        return WebGameFragment.newInstance(intent.getExtras());
    }

    @Override public void onBackPressed() {
        if (webFragment != null && webFragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
