// Stand-in for the floating-window library (the library is served by no registry): the builder puts
// a view into the WindowManager at the given x/y the first time the window is shown; hide makes it
// invisible. A window that is not fixed can be dragged; a sliding one then settles on the nearer side.
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public final class FloatWindow {
    public static final int MOVE_FIXED = 0;
    public static final int MOVE_SLIDE = 3;

    private static IFloatWindow defaultWindow;

    private FloatWindow() {
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** The window the last build made, or null before any. */
    public static IFloatWindow get() {
        return defaultWindow;
    }

    public static final class Builder {
        private final Context context;
        private View view;
        private int x;
        private int y;
        private int moveType = MOVE_SLIDE;
        private ViewStateListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.listener = listener;
            return this;
        }

        /** Makes the window, hidden until show(). */
        public void build() {
            // The library's build throws when a window with the same tag was already built. This
            // stub has no tags and quietly replaces the earlier window, so get() returns the last
            // one built.
            defaultWindow = new Window(this);
        }
    }

    private static final class Window implements IFloatWindow {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private final Builder b;
        private boolean added;

        Window(Builder builder) {
            b = builder;
            windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
            params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.RGBA_8888;
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = b.x;
            params.y = b.y;
            if (b.moveType != MOVE_FIXED) {
                b.view.setOnTouchListener(new Dragger());
            }
        }

        @Override
        public void show() {
            main.post(() -> {
                if (!added) {
                    try {
                        windowManager.addView(b.view, params);
                        added = true;
                    } catch (RuntimeException e) {
                        // no permission to draw over other apps
                        Log.w("FloatWindow", "cannot add the floating window", e);
                        return;
                    }
                }
                b.view.setVisibility(View.VISIBLE);
                if (b.listener != null) b.listener.onShow();
            });
        }

        @Override
        public void hide() {
            main.post(() -> {
                b.view.setVisibility(View.INVISIBLE);
                if (b.listener != null) b.listener.onHide();
            });
        }

        /** Moves the window with the finger once it passes the touch slop; a shorter touch stays a click. */
        private final class Dragger implements View.OnTouchListener {
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        dragging |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                        if (dragging) moveTo(startX + (int) dx, startY + (int) dy);
                        return dragging;
                    case MotionEvent.ACTION_UP:
                        if (dragging) v.setPressed(false);
                        if (dragging && b.moveType == MOVE_SLIDE) {
                            int width = v.getResources().getDisplayMetrics().widthPixels;
                            // The stub jumps straight to the nearer screen edge, while the library
                            // animates the slide there.
                            moveTo(params.x + v.getWidth() / 2 < width / 2 ? 0 : width - v.getWidth(), params.y);
                        }
                        return dragging;
                    default:
                        return false;
                }
            }

            private void moveTo(int x, int y) {
                params.x = x;
                params.y = y;
                if (added) windowManager.updateViewLayout(b.view, params);
            }
        }
    }
}
