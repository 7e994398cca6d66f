/*
 * Base for team pick screens. It fetches the contact view model in onViewCreated and gives
 * subclasses sendTeamSession, which hands a chosen team to the pick service and so must not run
 * before the view exists.
 */
package com.cynolio.pick.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

public class PickTeamBaseFragment extends PickBaseFragment {

    protected ContactViewModel contactViewModel;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactViewModel = getViewModel(ContactViewModel.class);
    }

    protected final void sendTeamSession(TeamInfo team) {
        pickService.onPickTeam(team);
    }
}
