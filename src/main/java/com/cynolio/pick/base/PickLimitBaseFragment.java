/*
 * Adds limited-pick entries to pick screens. For Forward and SendTeamCard requests it offers a
 * feature item that opens a second picker with a cap on how many can be chosen. The picker is
 * started for a result, and a returned CreateNewTalk request is passed to
 * pickService.onForwardOrCard. Action ids reach onActionEvent through the base class's action
 * channel.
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
import com.cynolio.viewmodel.SessionListViewModel;
import com.cynolio.service.viewmodel.ContactViewModel;

public class PickLimitBaseFragment extends PickBaseFragment {

    /**
     * Both picker launches use this code; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_CODE_PICK = 1;

    protected SessionListViewModel sessionService;
    protected ContactViewModel contactViewModel;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionService = getViewModel(SessionListViewModel.class);
        contactViewModel = getViewModel(ContactViewModel.class);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK && resultCode == Activity.RESULT_OK) {
            ActionRequest biz = PickerIntents.getBizAlt(data);
            // Only a CreateNewTalk request from an OK result is acted on; a null or differently
            // typed request is ignored.
            if (biz != null && biz.getType() == ActionRequest.ActionType.CreateNewTalk) {
                pickService.onForwardOrCard(biz);
            }
        }
    }

    @Override
    protected void onActionEvent(int id) {
        switch (id) {
            // Id 4 is the item getLimitPickTypes offers for Forward. The value 20 is passed to the
            // picker and also formatted into the description text.
            case 4:
                String desc = getString(R.string.every_time_invite_limit_desc, 20);
                startActivityForResult(buildIntent(PickerIntents.newPickIntentAlt(getContext(), 0, 1, 20, desc))
                        , REQUEST_CODE_PICK);
                break;
            // Id 5 is the SendTeamCard item; it passes 5 where id 4 passes 20.
            case 5:
                startActivityForResult(buildIntent(PickerIntents.newPickIntentAlt(getContext(), 0, 1, 5, getString(R.string.max_choose_limit)))
                        , REQUEST_CODE_PICK);
                break;
        }
    }

    protected final FeatureItem[] getLimitPickTypes() {
        // pickBiz must not be null here; any other type gets an empty array.
        if (pickBiz.getType() == ActionRequest.ActionType.Forward) {
            return NaviItemFactory.createAll(new int[]{4});
        } else if (pickBiz.getType() == ActionRequest.ActionType.SendTeamCard) {
            return NaviItemFactory.createAll(new int[]{5});
        } else {
            return new FeatureItem[0];
        }
    }


}
