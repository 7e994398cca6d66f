package com.cynolio.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/** Hands possible result points found while decoding on to the viewfinder. */
public final class ResultPointForwarder implements ResultPointCallback {
	private final ViewfinderView viewfinderView;

	public ResultPointForwarder(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	/**
	 * Called by the decoder for each candidate point; every point is passed on to the viewfinder
	 * unfiltered.
	 */
	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
}
