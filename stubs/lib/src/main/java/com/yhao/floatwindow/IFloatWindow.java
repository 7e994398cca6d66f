// Stand-in for the floating-window library's window (the library is served by no registry): a view
// that floats above the app's screens.
package com.yhao.floatwindow;

public interface IFloatWindow {
    void show();

    void hide();
}
