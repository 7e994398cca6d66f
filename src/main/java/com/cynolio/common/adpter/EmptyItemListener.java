/*
 * A listener that does nothing: clicks are ignored, and long clicks return false so they are not
 * consumed.
 */
package com.cynolio.common.adpter;

import android.view.View;

public class EmptyItemListener<T> implements OnItemClickListener<T> {

	@Override
	public boolean onItemLongClick(View itemView, int position, T data) {
		return false;
	}

	@Override
	public void onItemClick(View itemView, int position, T data) {
		// do nothing
	}
}
