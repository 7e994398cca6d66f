/*
 * Base for switchable keyboards: show() runs the onPrepare setup only the first time and marks the
 * keyboard shown, so later calls return early.
 */
package com.cynolio.common.keyboard;

public abstract class BaseKeyboard {

    private boolean shown;

    protected abstract void onPrepare();

    public abstract void onDisplay();

    public abstract void onDismiss();

    public abstract int getKeyboardId();

    public void show() {
        if (shown) {
            return;
        }

        onPrepare();
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }

}
