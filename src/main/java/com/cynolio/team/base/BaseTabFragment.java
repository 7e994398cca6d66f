/*
 * Base tab fragment that fetches two view models in onCreate and pushes SetupNickFragment onto the
 * child back stack whenever the observed state becomes 2.
 */
package com.cynolio.team.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.common.fragment.TitleBarFragment;
import com.cynolio.register.ui.SetupNickFragment;
import com.cynolio.service.viewmodel.AccountViewModel;
import com.cynolio.service.viewmodel.SelectionViewModel;

public class BaseTabFragment extends TitleBarFragment {

    protected AccountViewModel teamService;
    protected SelectionViewModel userService;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        teamService = getActivityViewModel(AccountViewModel.class);
        userService = getActivityViewModel(SelectionViewModel.class);
        observeState();
    }

    private void observeState(){
        // Uses the fragment as owner from onCreate, so the observer stays active across view
        // recreation. userService must already be assigned, which is why onCreate calls this last.
        userService.getStateLive().observe(this, this::onStateChanged);
    }

    private void onStateChanged(Integer state){
        if(null == state){
            return;
        }
        // Each delivery of 2 adds another child fragment. Any other value does nothing.
        if(state == 2){
            addChildFragmentWithBackStack(R.id.sub_container, SetupNickFragment.newInstance());
        }
    }
}
