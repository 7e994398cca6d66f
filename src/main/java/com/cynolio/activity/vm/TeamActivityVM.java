/*
 * Base for team pages: it fetches ContactViewModel into sessionVM during onCreate and holds a
 * teamInfo field for subclasses to fill and read.
 */
package com.cynolio.activity.vm;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynolio.common.activity.TitleActivity;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

/**
 * 群相关页面的基类：群的视图模型与当前的群。
 */
public abstract class TeamActivityVM extends TitleActivity {

    protected ContactViewModel sessionVM;

    /**
     * Starts null, and nothing in this class sets it.
     */
    protected TeamInfo teamInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionVM = getViewModel(ContactViewModel.class);
    }
}
