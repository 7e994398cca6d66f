/*
 * Posts both edits and submits from a SearchView into one MutableLiveData as (text, flag) pairs,
 * where the flag is true only for a submit.
 */
package com.cynolio.base.livedata;

import android.util.Pair;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.MutableLiveData;

public class SearchSubmitListener implements SearchView.OnQueryTextListener {

    private final MutableLiveData<Pair<String, Boolean>> queryLiveData;

    public SearchSubmitListener(MutableLiveData<Pair<String, Boolean>> queryLiveData) {
        this.queryLiveData = queryLiveData;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true below marks the submit as handled, so SearchView skips its default search
        // action.
        queryLiveData.postValue(new Pair<String, Boolean>(query, true));

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        queryLiveData.postValue(new Pair<String, Boolean>(newText, false));

        return true;
    }

    /**
     * Bind MutableLiveData<Pair<String, Boolean>> queryString with SearchView listener
     */
    public static void bind(SearchView searchView, MutableLiveData<Pair<String, Boolean>> toQueryLiveData) {
        searchView.setOnQueryTextListener(new SearchSubmitListener(toQueryLiveData));
    }

}
