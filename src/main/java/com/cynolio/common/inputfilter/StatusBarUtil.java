/*
 * Window and system-UI flag helpers for an Activity. setTransparentStatusBar adds flags that show
 * the window over the lock screen, dismiss the keyguard, turn the screen on and keep it on. The
 * light-status-bar helpers replace the decor view's system UI visibility outright, while
 * setFullscreenLayout ORs its flag into the current value.
 */
package com.cynolio.common.inputfilter;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setTransparentStatusBar(Activity activity) {
        //锁屏时显示、解除锁屏、点亮并保持屏幕常亮
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.flags |= bits;
        window.addFlags(bits);
    }

    @Deprecated
    private static void setTranslucentStatus(Activity activity) {
        // Applies only on API 19 exactly; every other level is left unchanged.
        if (Build.VERSION.SDK_INT == 19) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setFullscreenLayout(Activity activity) {
        //全屏状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flags = activity.getWindow().getDecorView()
                    .getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static void setLightStatusBar(Activity activity) {
        //文字颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This overwrites every other visibility flag, so a fullscreen layout set earlier is
            // cleared; setLightStatusBarFullscreen sets both flags together.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setLightStatusBarFullscreen(Activity activity) {
        //全屏LIGHT_BAR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void hideTitleBar(Activity activity) {
        // requestWindowFeature must run before content is set, otherwise Android throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
