/*
 * Base feature list row that sets an icon and a title from resource ids.
 * FeatureNaviBadgeViewHolder extends it through initViews and bindItem.
 */
package com.cynolio.item;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.model.FeatureItem;

/**
 * 功能列表 item 模板, 统一设置图标/标题
 */
public class FeatureNaviViewHolder extends ItemViewHolder {

	public ImageView icon;
	public TextView nameText;

	@Override
	protected void onBind(Object item) {
		bindItem((FeatureItem) item);
	}

	public FeatureNaviViewHolder(ViewGroup parent) {
		this(parent, R.layout.item_feature_navi);
	}

	public FeatureNaviViewHolder(ViewGroup parent, int layout) {
		super(parent, layout);
	}

	@Override
	public void initViews() {
		icon = (ImageView) findView(R.id.icon);
		nameText = (TextView) findView(R.id.name);
	}

	protected void bindItem(FeatureItem item) {
		// A zero id skips the update, so a recycled row keeps its previous icon or title.
		if (item.iconRes != 0) {
			icon.setImageResource(item.iconRes);
		}
		if (item.nameRes != 0) {
			nameText.setText(item.nameRes);
		}
	}
}
