/*
 * Holds one mutable back-handled flag for a context. The tracker sets it true on resume and false
 * on pause or background.
 */
package com.cynolio.common.activity;

import android.content.Context;

public final class ActivityFlag {
	private final Context context;
	private boolean backHandled;

	public ActivityFlag(Context context) {
		this.context = context;
	}

	public final boolean getBackHandled() {
		return backHandled;
	}

	public final void setBackHandled(boolean newValue, boolean notify) {
		this.backHandled = newValue;
	}
}
