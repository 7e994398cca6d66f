// Stand-in for androidx.emoji's EmojiEditTextHelper (androidx.emoji 1.x is served by no registry
// here). The app keeps emoji as text characters with no emoji spans, so there is nothing for the key
// listener or the input connection to treat apart: both are handed back as given.
package androidx.emoji.widget;

import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class EmojiEditTextHelper {
    public EmojiEditTextHelper(EditText editText) {
    }

    public KeyListener getKeyListener(KeyListener keyListener) {
        return keyListener;
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        return inputConnection;
    }
}
