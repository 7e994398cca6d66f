/*
 * Drives a reply bar by tying a YXReplyPanelLayout, the field from createEditText and a
 * KeyboardManager together and reporting to a ReplyPanelCallback. Subclasses call setup(), which
 * binds the panel, creates the field, registers the text keyboard plus their own and then resets.
 * Showing a keyboard locks the panel, and that lock is what isPanelOpen reads. Dismiss, cancel and
 * a back-key release on the text keyboard all end in reset, which hides keyboards, unlocks and
 * detaches the layout listener that showWithHint attaches.
 */
package com.cynolio.common.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.keyboard.BaseKeyboard;
import com.cynolio.common.keyboard.EditTextKeyboard;
import com.cynolio.common.keyboard.KeyboardManager;
import com.cynolio.common.keyboard.YXEditText;

public abstract class ReplyPanelController {

    protected YXReplyPanelLayout panel;

    protected ReplyPanelCallback callback;

    protected KeyboardManager keyboardManager;

    protected HintInfo hint;

    private View maskView;

    private boolean maskEnabled;

    private Context context;

    private YXEditText editText;

    public ReplyPanelController(YXReplyPanelLayout panel, ReplyPanelCallback callback) {
        context = panel.getContext();
        this.panel = panel;
        this.callback = callback;
    }

    /**
     * Order matters: setupKeyboards needs the field from createEditText, and reset needs the
     * manager that setupKeyboards builds.
     */
    protected void setup() {
        bindPanel(panel);
        editText = createEditText();
        setupKeyboards();
        reset();
    }

    protected abstract void bindPanel(YXReplyPanelLayout panel);

    private void setupKeyboards() {
        editText.setKeyPreImeListener(new YXEditText.KeyPreImeListener() {
            @Override
            public boolean onPreImeKey(int keyCode, KeyEvent event) {
                // Only a back key release while the text keyboard is current closes the panel; the
                // key-down and every other case return false and reach the input method.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyboardManager != null && keyboardManager.getCurrentId() == KeyboardManager.KEYBOARD_ID_TEXT) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return dismiss();
                        }
                    }
                }
                return false;
            }
        });

        keyboardManager = new KeyboardManager() {
            @Override
            protected void onCurrentChanged(int derId) {
                onKeyboardSwitched(derId);
            }
        };
        BaseKeyboard keyboard = new EditTextKeyboard(editText) {
            @Override
            protected void onEditTextClicked() {
                showTextInput();
            }
        };
        // The text keyboard is registered before subclass keyboards and all are hidden at the end,
        // so the bar starts with nothing current.
        keyboardManager.register(keyboard);

        registerKeyboards(keyboardManager);

        keyboardManager.hideAll();
    }

    protected abstract void registerKeyboards(KeyboardManager keyboardManager);

    protected abstract void onKeyboardSwitched(int keyboardId);

    @NonNull
    protected abstract YXEditText createEditText();

    public void showTextInput() {
        showKeyboard(KeyboardManager.KEYBOARD_ID_TEXT);
    }

    public void showTextInputDelayed(long date) {
        // The argument is a delay in milliseconds, posted on the panel's message queue.
        panel.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTextInput();
            }
        }, date);

    }

    public void showEmojiPanel() {
        showKeyboard(KeyboardManager.KEYBOARD_ID_EMOJI);
    }

    private void showKeyboard(int keyboardId) {
        // The panel is locked before switching, so isPanelOpen is already true when
        // onKeyboardSwitched and onShown run.
        panel.requestLayout();
        panel.lock();
        keyboardManager.showKeyboard(keyboardId);
        if (keyboardId == KeyboardManager.KEYBOARD_ID_TEXT) {
            editText.requestFocus();
        }

        if (callback != null) {
            callback.onShown();
        }
    }

    public boolean dismiss() {
        // Returns true when a keyboard was current or the panel was locked, and then resets
        // everything; an unlocked panel with no current keyboard returns false and nothing
        // changes.
        boolean shouldReset = false;

        if (keyboardManager != null) {
            shouldReset |= keyboardManager.hideIfShowing();
        }

        if (isPanelOpen()) {
            shouldReset = true;
        }

        if (shouldReset) {
            reset();
            return true;
        } else {
            return false;
        }
    }

    public boolean isPanelOpen() {
        return panel != null && panel.isLocked();
    }

    protected void reset() {
        if (keyboardManager != null) {
            keyboardManager.hideAll();
        }
        if (panel != null) {
            panel.unlock();
        }

        if (callback != null) {
            callback.onReset();
        }

        panel.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public HintInfo getHint() {
        return hint;
    }

    public void setHint(HintInfo hint) {
        // HintInfo does not override equals, so any other instance counts as a change and clears
        // the typed text, while setting the same object keeps it.
        if (this.hint != null && !hint.equals(this.hint)) {
            clearInput();
        }

        this.hint = hint;

        // A nonzero resource wins over text; if both are unset the field keeps its previous hint.
        if (hint.getHintRes() != 0) {
            editText.setHint(hint.getHintRes());
        } else if (!TextUtils.isEmpty(hint.getHintText())) {
            editText.setHint(hint.getHintText());
        }
    }

    public void cancel() {
        reset();
    }

    public void clearInput() {
        editText.setText("");
    }

    protected void hideMask() {
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    protected void showMask() {
        if (maskView == null) {
            // The mask is created once, transparent and full-size. It is inserted at the panel's
            // index in its parent, so it sits just below the panel and above earlier siblings,
            // where it catches taps outside the bar and dismisses.
            maskView = new View(panel.getContext());
            maskView.setBackgroundColor(Color.TRANSPARENT);
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ViewGroup parent = (ViewGroup) panel.getParent();
            parent.addView(maskView, parent.indexOfChild(panel), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        maskView.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        panel.hide();
        if (maskEnabled) {
            hideMask();
        }
    }

    public void showWithHint(CharSequence hint) {
        editText.setHint(hint);
        panel.show();
        if (maskEnabled) {
            showMask();
        }
        // The listener is detached again by reset or once it fires.
        panel.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    public void showPanel() {
        showWithHint("");
    }

    public boolean isPanelVisible() {
        return panel.isShowing();
    }

    public void setInputMode(Window window) {
        // Keeps the soft keyboard hidden when the window gains focus, and resizes the window while
        // it is open.
        int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;


        window.setSoftInputMode(mode);
    }

    Rect visibleRect = new Rect();
    int[] location = new int[2];

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            panel.getLocationInWindow(location);
            // With the screen height from DensityUtils at 1920, the panel top at 1000 and height
            // 200, bottomSpace is 1920 - 1000 + 200 = 1120, above 500, so the listener removes
            // itself and reports the top y 1000.
            int bottomSpace = DensityUtils.getScreenHeight(context) - location[1] + panel.getHeight();
            if (bottomSpace > 500) {
                panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (callback != null) {
                    callback.onKeyboardSwitched(location[1]);
                }
            }
        }
    };

    protected void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
    }

    public void onPanelAction(int type) {
        // Touch actions are ignored unless the panel is open, and only ACTION_UP dismisses.
        if (!isPanelOpen()) {
            return;
        }

        if (type == MotionEvent.ACTION_UP) {
            dismiss();
        }
    }

    /**
     * No-op callback base whose onHintChange returns false, so subclasses override only what they
     * need.
     */
    public static abstract class ReplyPanelCallbackAdapter implements ReplyPanelCallback {

        @Override
        public void onShown() {

        }

        @Override
        public void onKeyboardSwitched(int keyboardId) {

        }

        @Override
        public boolean onHintChange(HintInfo hint) {
            return false;
        }

        @Override
        public void onReset() {

        }
    }

    public interface ReplyPanelCallback {

        void onShown();

        void onKeyboardSwitched(int keyboardId);

        boolean onHintChange(HintInfo hint);

        void onReset();
    }

}
