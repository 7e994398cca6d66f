/*
 * Panel keyboard that gets its view from a PanelFactory and types into an EditText. On each
 * display it schedules the panel, focuses the field and gives the factory an InputListener. That
 * listener turns each incoming string into either a backspace key event or an insertion over the
 * current selection.
 */
package com.cynolio.common.keyboard;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cynolio.common.keyboard.widget.PanelFactory;

public class EmojiKeyboard extends PanelKeyboard {

    private PanelFactory panelFactory;

    private PanelFactory.TextListener inputListener;

    private EditText editText;

    public EmojiKeyboard(ViewGroup container, EditText editText, PanelFactory panelFactory) {
        super(container);
        this.editText = editText;
        this.panelFactory = panelFactory;
        this.inputListener = new InputListener(editText);
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return panelFactory.createPanel(inflater, container);
    }

    @Override
    public int getKeyboardId() {
        return KeyboardManager.KEYBOARD_ID_EMOJI;
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        editText.requestFocus();
        // The listener is set on every display rather than once, so this keyboard's field is the
        // target each time the panel opens.
        panelFactory.setTextListener(inputListener);
    }

    private class InputListener implements PanelFactory.TextListener {

        private EditText editText;

        private InputListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void insertText(String text) {
            if (text.equals("/DEL")) {
                // The /DEL marker becomes a key-down of the delete key, so the field removes text
                // as a backspace would instead of inserting the marker.
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                Editable editable = editText.getText();
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                // Selection is -1 when the field has no cursor, so both bounds are clamped to 0.
                if (start < 0) {
                    start = 0;
                }
                if (end < 0) {
                    end = 0;
                }

                // A backward selection has start after end, e.g. start 5 and end 2, so the bounds
                // are swapped to replace(2, 5, text); with no selection both are equal and the
                // text is inserted at the cursor.
                if (end >= start) {
                    editable.replace(start, end, text);
                } else {
                    editable.replace(end, start, text);
                }
            }
        }

    }


}
