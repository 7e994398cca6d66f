// Stand-in for the floating-window library's listener (the library is served by no registry): told
// when the floating window is shown, hidden and removed.
package com.yhao.floatwindow;

public interface ViewStateListener {
    void onShow();

    void onHide();

    void onDismiss();
}
