package com.cynolio.pick.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.FriendViewModel;

/**
 * contactService holds a FriendViewModel and friendService a ContactViewModel.
 */
public class PickContactBaseFragment extends PickBaseFragment {

    protected FriendViewModel contactService;
    protected ContactViewModel friendService;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after the base class, so both fields are null before onViewCreated.
        contactService = getViewModel(FriendViewModel.class);
        friendService = getViewModel(ContactViewModel.class);
    }
}
