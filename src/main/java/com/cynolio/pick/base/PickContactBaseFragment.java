/*
 * Adds the friend and contact view models for contact-based pick screens. They are fetched in
 * onViewCreated after the base class has set up pickService and its observers, so subclasses can
 * use them from onActivityCreated on.
 */
package com.cynolio.pick.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.FriendViewModel;

public class PickContactBaseFragment extends PickBaseFragment {

    protected FriendViewModel friendViewModel;
    protected ContactViewModel contactViewModel;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        friendViewModel = getViewModel(FriendViewModel.class);
        contactViewModel = getViewModel(ContactViewModel.class);
    }
}
