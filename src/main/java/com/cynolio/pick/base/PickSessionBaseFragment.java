/*
 * Base for pick screens tied to one team. In onCreate it copies the team id from the request into
 * sessionId, which is null when the request is not a BaseAction. In onViewCreated it fetches the
 * session view model.
 */
package com.cynolio.pick.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cynolio.service.viewmodel.SessionViewModel;

public class PickSessionBaseFragment extends PickBaseFragment {

    protected SessionViewModel sessionService;
    protected Long sessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionId = getTeamId();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sessionService = getViewModel(SessionViewModel.class);

    }
}
