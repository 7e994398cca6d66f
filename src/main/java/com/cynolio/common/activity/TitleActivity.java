/*
 * Adds a title bar to BaseActivity, built by one of the initTitle overloads from either a Toolbar
 * view or a CompatToolbar. Its left button runs onBackClick, which goes through onBackPressed and
 * its interceptors. Its right button runs onActionClick. initTitle must be called before any other
 * title method, because each of them delegates to titleHelper, which is null until then.
 */
package com.cynolio.common.activity;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cynolio.common.ui.title.CompatTitleBar;
import com.cynolio.common.ui.title.CompatToolbar;
import com.cynolio.common.ui.title.TitleBar;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.common.ui.title.ToolbarTitleBar;

public abstract class TitleActivity extends BaseActivity {

	private TitleBar titleHelper;

	/**
	 * 初始化Title。
	 *
	 * @param toolbarId Toolbar的id。
	 * @param options   配置Title选项。
	 */
	public void initTitle(int toolbarId, TitleOptions options) {
		titleHelper = new ToolbarTitleBar((Toolbar) findViewById(toolbarId), options) {
			@Override
			public void onLeftClick() {
				TitleActivity.this.onBackClick();
			}

			@Override
			public void onRightClick() {
				TitleActivity.this.onActionClick();
			}
		};
	}

	/**
	 * 初始化Title。
	 *
	 * @param toolbarId CompatToolbar对象。
	 * @param options   配置Title选项。
	 */
	public void initTitle(CompatToolbar toolbarId, TitleOptions options) {
		titleHelper = new CompatTitleBar(toolbarId, options) {
			@Override
			public void onLeftClick() {
				TitleActivity.this.onBackClick();
			}

			@Override
			public void onRightClick() {
				TitleActivity.this.onActionClick();
			}
		};
	}

	/**
	 * 返回事件处理。
	 */
	protected void onBackClick() {
		onBackPressed();
	}

	/**
	 * 动作事件处理。
	 */
	protected void onActionClick() {
	}

	public TextView getTitleView() {
		return titleHelper.getTitleView();
	}

	public void setTitleText(String titleText) {
		titleHelper.setTitle(titleText);
	}

	/**
	 * Overrides the framework setTitle without calling super, so every title set on this activity
	 * goes to the title bar.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleHelper.setTitle(title);
	}

	/**
	 * The visibility flag is applied as the enabled state of the title bar's right side.
	 */
	public void setTitleVisible(boolean visible) {
		titleHelper.setRightEnabled(visible);
	}

	public TextView getSubtitleView() {
		return titleHelper.getRightView();
	}

	public void showTitleBar() {
		titleHelper.show();
	}

	public void hideTitleBar() {
		titleHelper.hide();
	}
}
