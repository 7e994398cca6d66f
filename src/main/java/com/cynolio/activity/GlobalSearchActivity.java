/*
 * Hosts the global search fragment and opens a deeper search page whenever the MiscViewModel emits
 * a searchMore value. Each value is a Pair of type and keyword, which becomes a new
 * GlobalSearchFragment added on the back stack, so pressing back returns to the earlier results.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.service.viewmodel.MiscViewModel;
import com.cynolio.friends.GlobalSearchFragment;

public class GlobalSearchActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GlobalSearchActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        registerViewModelEvents();
        replaceFragment(R.id.fragment_container, GlobalSearchFragment.newInstance());
    }

    /**
     * Registered before the first fragment is added and bound to this activity's lifecycle, so
     * values stop arriving once it is destroyed.
     */
    private void registerViewModelEvents() {
        getViewModel(MiscViewModel.class).<Pair<Integer, String>>observeData("searchMore")
                .observe(this, new Observer<Pair<Integer, String>>() {
                    @Override public void onChanged(@Nullable Pair<Integer, String> value) {
                        onSearchMore(value);
                    }
                });
    }

    private void onSearchMore(Pair<Integer, String> obj) {
        int type = obj.first;
        String key = obj.second;
        showSearchResult(type, key);
    }

    private void showSearchResult(int type, String key) {
        // Unlike the root page built with the plain newInstance, this page is created with the
        // type, the key and true.
        addFragmentWithBackStack(R.id.fragment_container,
                GlobalSearchFragment.newInstanceWithArgs(type, key, true));
    }
}
