/*
 * Holds two static helpers: a version check for light status bars, and attach, which resizes an
 * activity's content view by hand when the keyboard covers part of a full-screen window.
 */
package com.cynolio.common.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏布局的 Activity 里，软键盘弹出时 adjustResize 不起作用：attach 后由内容区自己让出键盘的高度
 */
public class ActivityHelper {

    /**
     * 浅色状态栏（深色图标）从 Android 6.0 开始支持
     */
    public static boolean supportsLightStatusBar() {
        // Android 6.0 is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void attach(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // attach must run after setContentView; when the content has no child it does nothing.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        final View child = content.getChildAt(0);
        final ViewGroup.LayoutParams params = child.getLayoutParams();
        // A one-element array lets the listener keep the last visible bottom, so the layout is
        // redone only when that bottom changes.
        final int[] lastVisibleHeight = {0};
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            child.getWindowVisibleDisplayFrame(visible);
            int visibleHeight = visible.bottom;
            if (visibleHeight == lastVisibleHeight[0]) {
                return;
            }
            lastVisibleHeight[0] = visibleHeight;
            // For example, a 2000 px root with a visible bottom of 1200 hides 800 px, which is
            // more than 500, so the child is set to 1200 px. Once the bottom returns near 2000,
            // the child goes back to MATCH_PARENT.
            int fullHeight = child.getRootView().getHeight();
            // 被遮住超过四分之一屏时视为键盘弹出
            if (fullHeight - visibleHeight > fullHeight / 4) {
                params.height = visibleHeight;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            child.requestLayout();
        });
    }
}
