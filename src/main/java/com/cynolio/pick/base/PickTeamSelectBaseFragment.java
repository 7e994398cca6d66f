/*
 * Adds a team-selection entry to pick screens. For StartTeamTalk, CreateNewTalk and SendTeamCard
 * requests it offers feature item 6, which opens a compact picker titled with the pick-team string
 * for a result. A returned PickTeam request from an OK result goes to pickService.onStartOrCreate;
 * other results are ignored.
 */
package com.cynolio.pick.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.model.FeatureItem;
import com.cynolio.model.NaviItemFactory;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.viewmodel.TeamViewModel;

public class PickTeamSelectBaseFragment extends PickBaseFragment {

    private static final int REQUEST_CODE_PICK = 1;

    protected TeamViewModel teamService;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        teamService = getViewModel(TeamViewModel.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK && resultCode == Activity.RESULT_OK) {
            ActionRequest biz = PickerIntents.getBizAlt(data);
            // Null requests and requests of any other type are dropped.
            if (biz != null && biz.getType() == ActionRequest.ActionType.PickTeam) {
                pickService.onStartOrCreate(biz);
            }
        }
    }

    @Override
    protected void onActionEvent(int id) {
        switch (id) {
            case 6:
                // buildIntent adds pickService's current target as the picker's initial request.
                startActivityForResult(buildIntent(PickerIntents.newPickIntentCompact(getContext(), R.string.pick_biz_pick_team)), REQUEST_CODE_PICK);
                break;
        }
    }

    protected final FeatureItem[] getTeamPickTypes() {
        // pickBiz must not be null here.
        if (pickBiz.getType() == ActionRequest.ActionType.StartTeamTalk
                || pickBiz.getType() == ActionRequest.ActionType.CreateNewTalk
                || pickBiz.getType() == ActionRequest.ActionType.SendTeamCard) {
            return NaviItemFactory.createAll(new int[]{6});
        } else {
            return new FeatureItem[0];
        }
    }
}
