/*
 * Soft-keyboard entry for an EditText. Taps and long presses on the field both go to
 * onEditTextClicked. Display and dismissal show or hide the system keyboard through KeyboardUtils,
 * and the id reported is always the text keyboard id.
 */
package com.cynolio.common.keyboard;

import android.view.View;
import android.widget.EditText;

import com.cynolio.base.util.KeyboardUtils;

public abstract class EditTextKeyboard extends BaseKeyboard {

    private EditText editText;


    public EditTextKeyboard(EditText editText) {
        this.editText = editText;
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onEditTextClicked();
            }
        });
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onEditTextClicked();
                // Returning false leaves the long press unconsumed, so the field's own long-press
                // handling still runs after the hook.
                return false;
            }
        });
        editText.setLongClickable(true);
    }

    protected abstract void onEditTextClicked();


    @Override
    public void onDisplay() {
        KeyboardUtils.showKeyboard(editText);
    }

    @Override
    public void onDismiss() {
        KeyboardUtils.hideKeyboard(editText);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    public int getKeyboardId() {
        return KeyboardManager.KEYBOARD_ID_TEXT;
    }
}
