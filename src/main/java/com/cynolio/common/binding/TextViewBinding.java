/*
 * Shows a String LiveData in a TextView. The view is filled at once on bind, and then on every
 * change while the lifecycle owner is active.
 */
package com.cynolio.common.binding;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * TextView绑定LiveData。
 */
public class TextViewBinding {

	private final TextView textView;

	/**
	 * 观察者。
	 */
	private Observer<String> observer = new Observer<String>() {
		@Override
		public void onChanged(@Nullable String s) {
			setText(s);
		}

		/**
		 * 更新文本。
		 */
		public void setText(@Nullable String value) {
			if (textView != null) {
				textView.setText(value);
			}
		}
	};

	public TextViewBinding(TextView textView) {
		this.textView = textView;
	}

	/**
	 * 绑定数据。
	 *
	 * @param lifecycleOwner 生命周期拥有者。
	 * @param liveData       带观察者的数据。
	 */
	public void bind(LifecycleOwner lifecycleOwner, LiveData<String> liveData) {
		textView.setText(liveData.getValue());
		// Clears every observer this owner has on the LiveData, not only earlier bindings, before
		// adding this binding's observer.
		liveData.removeObservers(lifecycleOwner);
		liveData.observe(lifecycleOwner, observer);
	}
}
