/*
 * Feature list row that adds a badge to the parent's icon and title: a dot indicator and a count
 * text, both fed from the member BadgeCount of an IconNaviItem.
 */
package com.cynolio.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.model.FeatureItem;
import com.cynolio.model.IconNaviItem;
import com.cynolio.service.model.BadgeCount;

/**
 * 功能列表 item 模板, 统一设置图标/标题/小红点等
 */
public class FeatureNaviBadgeViewHolder extends FeatureNaviViewHolder {

	public TextView arrowText;
	public View indicator;

	@Override
	protected void onBind(Object item) {
		bindItem((FeatureItem) item);
	}

	public FeatureNaviBadgeViewHolder(ViewGroup parent) {
		this(parent, R.layout.item_feature_navi_with_badge);
	}

	public FeatureNaviBadgeViewHolder(ViewGroup parent, int layout) {
		super(parent, layout);
	}

	@Override
	public void initViews() {
		// super runs first, so icon and nameText are found before this class's own views.
		super.initViews();
		arrowText = (TextView) findView(R.id.right_arrow);
		indicator = findView(R.id.indicator);
	}

	@Override
	protected void bindItem(FeatureItem item) {
		super.bindItem(item);
		// Only IconNaviItem carries a badge; for other items the indicator and count keep whatever
		// they last showed.
		if (item instanceof IconNaviItem) {
			bindBadge(((IconNaviItem) item).member);
		}
	}

	private void bindBadge(BadgeCount badge) {
		// muted drives the dot and a count above 0 drives the text; for example, muted with count
		// 0 shows only the dot. A null badge hides both and clears the text.
		indicator.setVisibility(badge != null && badge.muted ? View.VISIBLE : View.GONE);
		arrowText.setVisibility(badge != null && badge.getCount() > 0 ? View.VISIBLE : View.GONE);
		arrowText.setText(badge != null && badge.getCount() > 0 ? badge.getDisplayText() : "");
	}
}
