/*
 * Relays a SearchView's query text into a MutableLiveData, either on every edit or only on submit
 * as chosen by submitOnly at construction; the callback for the other mode ignores its input.
 */
package com.cynolio.base.livedata;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.MutableLiveData;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final MutableLiveData<String> queryLiveData;
    private final boolean submitOnly;

    public SearchQueryListener(MutableLiveData<String> queryLiveData, boolean submitOnly) {
        this.queryLiveData = queryLiveData;
        this.submitOnly = submitOnly;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (submitOnly) {
            queryLiveData.postValue(query);
        }

        // Returning true tells SearchView the submit was handled, so its default search action is
        // skipped even when the text is ignored.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!submitOnly) {
            // postValue lets this be called from any thread; rapid edits posted before the main
            // thread delivers them may reach observers as only the latest text.
            queryLiveData.postValue(newText);
        }

        return true;
    }

    /**
     * Bind MutableLiveData<String> queryString with SearchView listener
     */
    public static void bind(SearchView searchView, MutableLiveData<String> toQueryLiveData) {
        bindWithMode(searchView, toQueryLiveData, false);
    }

    /**
     * Bind MutableLiveData<String> queryString with SearchView listener
     * Optionally with an submitOnly MODE
     */
    public static void bindWithMode(SearchView searchView, MutableLiveData<String> toQueryLiveData, boolean submitOnly) {
        searchView.setOnQueryTextListener(new SearchQueryListener(toQueryLiveData, submitOnly));
    }

}
