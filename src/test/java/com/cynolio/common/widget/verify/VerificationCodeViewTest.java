/*
 * Checks that the code input copies digits typed into its hidden edit text into its cells, empties
 * the field and caps the code at four digits. Callers watch the edit text, so the test reads the
 * code inside the watcher's callback. JUnit builds a new instance for each test, so each one
 * starts with an empty view.
 */
package com.cynolio.common.widget.verify;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The 4-digit input of the login, change-mobile and lock screens, driven the way those screens
 * drive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerificationCodeViewTest {

    private final VerificationCodeView view = new VerificationCodeView(RuntimeEnvironment.getApplication());

    @Test
    public void typedDigitsFillTheCellsAndTheCallerSeesThemInItsWatcher() {
        List<String> seen = new ArrayList<>();
        view.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher reads the view's content, not the edit text, because the field is
                // emptied once its digits have moved to the cells.
                seen.add(view.getInputContent());
            }
        });
        // The letter is dropped, the digits go into the cells, and the field itself is left empty.
        view.getEditText().setText("1a2");
        assertEquals("12", view.getInputContent());
        assertEquals("", view.getEditText().getText().toString());
        // The last callback already sees both digits, so a caller that checks for a complete code
        // in its watcher gets the current value.
        assertEquals("12", seen.get(seen.size() - 1));

        view.getEditText().setText("3456");
        // New digits are appended after the 12 already held; only 3 and 4 fit in the four cells,
        // and 5 and 6 are dropped.
        assertEquals("only four digits are kept", "1234", view.getInputContent());
    }

    @Test
    public void lockScreenKeysAppendOneDigitAtATimeAndDeleteTheLast() {
        // ConfirmPwdActivity sets each key's digit as the whole text of the field
        view.getEditText().setText("7");
        view.getEditText().setText("0");
        view.getEditText().setText("5");
        assertEquals("705", view.getInputContent());
        // deleteLast and a DEL key press each take off only the most recent digit.
        view.deleteLast();
        assertEquals("70", view.getInputContent());
        view.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("7", view.getInputContent());
        // clear empties every cell.
        view.clear();
        assertEquals("", view.getInputContent());
    }
}
