/*
 * Registry of keyboards keyed by id that keeps at most one current. Showing one prepares it,
 * dismisses all the others and displays it. Each change of the current id, including to -1 for
 * none, goes through onCurrentChanged for subclasses.
 */
package com.cynolio.common.keyboard;

import android.util.SparseArray;

public class KeyboardManager {

    public static final int KEYBOARD_ID_TEXT = 0;
    public static final int KEYBOARD_ID_EMOJI = KEYBOARD_ID_TEXT + 1;

    private static final int NO_KEYBOARD = -1;
    private int currentId = NO_KEYBOARD;

    private SparseArray<BaseKeyboard> keyboards = new SparseArray<>(5);

    public void register(BaseKeyboard board) {
        // append on an id that is already present replaces the earlier keyboard, so each id holds
        // one keyboard per manager.
        keyboards.append(board.getKeyboardId(), board);
    }

    public void showKeyboard(int keyboardId) {
        BaseKeyboard keyboard = keyboards.get(keyboardId);
        if (keyboard == null) {
            throw new RuntimeException("no such keyboard id!");
        }
        // show() comes first because panel keyboards ignore onDisplay until they have been
        // prepared.
        keyboard.show();
        hideOthers(keyboardId);
        keyboard.onDisplay();
        setCurrent(keyboardId);
    }

    private void setCurrent(int id) {
        currentId = id;
        onCurrentChanged(id);
    }

    protected void onCurrentChanged(int derId) {
    }

    public void hideOthers(int keyboardId) {
        int size = keyboards.size();
        for (int i = 0; i < size; i++) {
            BaseKeyboard keyboard = keyboards.valueAt(i);
            if (keyboard.getKeyboardId() != keyboardId) {
                keyboard.onDismiss();
            }
        }
        // Switching from another keyboard first reports NO_KEYBOARD, so moving from text to emoji
        // makes a listener see -1 and then 1.
        if (currentId != keyboardId) {
            setCurrent(NO_KEYBOARD);
        }
    }

    public void hideAll() {
        int size = keyboards.size();
        for (int i = 0; i < size; i++) {
            BaseKeyboard keyboard = keyboards.valueAt(i);
            keyboard.onDismiss();
        }
        // Fires onCurrentChanged with -1 even when nothing was current.
        setCurrent(NO_KEYBOARD);
    }

    public void hideKeyboard(int keyboardId) {
        BaseKeyboard keyboard = keyboards.get(keyboardId);
        if (keyboard != null) {
            keyboard.onDismiss();
        }
        if (currentId == keyboardId) {
            setCurrent(NO_KEYBOARD);
        }
    }

    public boolean hideIfShowing() {
        if (currentId != NO_KEYBOARD) {
            hideAll();
            return true;
        } else {
            return false;
        }
    }

    public int getCurrentId() {
        return currentId;
    }

}
