/*
 * Caps an EditText's content at maxLength bytes as measured by FileNames.byteLength. After every
 * edit it deletes characters just before the cursor until the text fits.
 */
package com.cynolio.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cynolio.base.util.FileNames;

public class MaxBytesTextWatcher implements TextWatcher {
    private int maxLength;
    private EditText editText;

    public MaxBytesTextWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int curMaxPos = editText.getSelectionEnd();
        // Detached while trimming, because each s.delete would otherwise fire afterTextChanged
        // again recursively; it is re-added at the end.
        editText.removeTextChangedListener(this);
        String curText = s.toString();
        // Stops at cursor position 0 even if the text is still too long, so text after the cursor
        // is never trimmed.
        while (FileNames.byteLength(curText) > maxLength && curMaxPos > 0) {
            s.delete(curMaxPos - 1, curMaxPos);
            curText = s.toString();
            curMaxPos--;
        }
        editText.setSelection(curMaxPos);
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
