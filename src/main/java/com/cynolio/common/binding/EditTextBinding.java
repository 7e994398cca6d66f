/*
 * Copies an EditText's text into a MutableLiveData on every edit, and fills the field from the
 * LiveData's current value when the LiveData is attached.
 */
package com.cynolio.common.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

/**
 * 编辑框绑定。
 */
public class EditTextBinding implements TextWatcher {
	private final EditText editText;
	private MutableLiveData<String> liveData;

	public static EditTextBinding bind(EditText editText, MutableLiveData<String> liveData) {
		EditTextBinding editTextBinding = new EditTextBinding(editText);
		editTextBinding.setLiveData(liveData);
		return editTextBinding;
	}

	public EditTextBinding(EditText editText) {
		this.editText = editText;
	}

	public void setLiveData(MutableLiveData<String> liveData) {
		this.liveData = liveData;
		// Removing first keeps the watcher registered only once, even when setLiveData is called
		// several times.
		editText.removeTextChangedListener(this);
		editText.addTextChangedListener(this);
		if (liveData != null) {
			// Setting the text fires afterTextChanged, which writes the same value back into the
			// LiveData, so its observers are notified again.
			editText.setText(liveData.getValue());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if (liveData != null) {
			liveData.setValue(s.toString());
		}
	}

	public void reloadText() {
		// Assigns the current text again so that it passes through the watcher into the LiveData
		// once more.
		editText.setText(editText.getText());
	}
}
