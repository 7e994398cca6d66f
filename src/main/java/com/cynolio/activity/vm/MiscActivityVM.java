/*
 * Base for simple pages: it fetches MiscViewModel in onCreate and turns the title bar action into
 * onConfirm, which does nothing unless overridden.
 */
package com.cynolio.activity.vm;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynolio.common.activity.TitleActivity;
import com.cynolio.service.viewmodel.MiscViewModel;

/**
 * 杂项页面（如意见反馈）的基类：标题栏右侧按钮即确认。
 */
public abstract class MiscActivityVM extends TitleActivity {

    protected MiscViewModel miscViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so subclasses can use it in their own onCreate once they have
        // called super.
        miscViewModel = getViewModel(MiscViewModel.class);
    }

    @Override
    protected void onActionClick() {
        onConfirm();
    }

    protected void onConfirm() {
    }
}
