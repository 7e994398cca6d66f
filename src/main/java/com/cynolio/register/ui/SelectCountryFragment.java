/*
 * Shows the list of countries for the user to pick one, and hands the choice back to the activity
 * that opened this screen. A RecyclerView with a MixedAdapter displays the rows. The inherited
 * country list and keyword come from CountrySelectFragment, and onCountriesChanged receives new
 * lists. A letter index on the side scrolls the list. Tapping a row finishes the hosting activity
 * with RESULT_OK and the country's name and code. The back control finishes it with
 * RESULT_CANCELED.
 */
package com.cynolio.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.adapter.MixedAdapter;
import com.cynolio.base.livedata.SearchQueryListener;
import com.cynolio.base.util.country.CountryInfo;
import com.cynolio.base.widget.LetterIndexView;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.team.base.CountrySelectFragment;

import java.util.List;

public class SelectCountryFragment extends CountrySelectFragment implements LetterIndexView.OnTouchingLetterChangedListener {

    protected View backView;

    protected SearchView searchView;

    protected RecyclerView countryList;

    protected LetterIndexView letterIndexView;

    protected TextView emptyView;

    /**
     * Created in onViewCreated, so onCountriesChanged must not run before the view exists, or this
     * field is still null.
     */
    private BaseRecyclerAdapter adapter;

    public SelectCountryFragment() {

    }

    public static SelectCountryFragment newInstance() {
        return new SelectCountryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_country, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        letterIndexView.setOnTouchingLetterChangedListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        countryList.setLayoutManager(linearLayoutManager);

        // The adapter starts from whatever the inherited countries value holds now; later lists
        // come in through onCountriesChanged. The click handler casts each row's data to
        // CountryItem, so every row must carry one.
        adapter = new MixedAdapter(countries.getValue());
        adapter.setItemListener(new EmptyItemListener() {
            @Override
            public void onItemClick(View v, int position, Object data) {
                CountryInfo.CountryItem item = (CountryInfo.CountryItem) data;
                onCountrySelected(item);
            }
        });

        // Looks up the androidx SearchView's own close button by its library id and replaces its
        // icon with the app's clear-text selector.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.clear_text_selector);

        // Typed queries are pushed into the inherited keyword value, which is where the search
        // text reaches the base class.
        SearchQueryListener.bind(searchView, keyword);
        countryList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        backView = getView().findViewById(R.id.action_back);
        countryList = getView().findViewById(R.id.country_list);
        letterIndexView = getView().findViewById(R.id.liv_index);
        searchView = getView().findViewById(R.id.search_country);
        emptyView = getView().findViewById(R.id.empty_view);

        backView.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        finishWithResultCode(Activity.RESULT_CANCELED);
    }

    /**
     * Both finish helpers return silently when there is no activity or it is already destroyed.
     * This lets a late click or callback after teardown do nothing instead of failing.
     */
    public final void finishWithResultCode(int resultCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (activity.isDestroyed()) return;
        activity.setResult(resultCode);
        activity.finish();
    }

    /**
     * The result extras are "name" (the display name) and "code" (the country code). A caller that
     * reads them must use these exact keys.
     */
    protected void onCountrySelected(CountryInfo.CountryItem item) {
        Intent intent = new Intent();
        intent.putExtra("name", item.getName());
        intent.putExtra("code", item.code);
        finishWithResult(Activity.RESULT_OK, intent);
    }

    public final void finishWithResult(int resultCode, Intent intent) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (activity.isDestroyed()) return;
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    @Override
    public void onTouchReleased() {

    }

    @Override
    public void onLetterChanged(String letter) {
        // Turns the touched index letter into an adapter position. A letter found in
        // CountryInfo.indexMap uses its stored position. The two symbol entries checked below jump
        // to position 0. Any other letter keeps -1, and then no scroll happens.
        int position = -1;
        if (CountryInfo.indexMap.containsKey(letter)) {
            position = CountryInfo.indexMap.get(letter);
        } else if (letter.equals("\u2606")
                || letter.equals("\u2191")) {
            position = 0;
        }

        if (position != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) countryList.getLayoutManager();
            // Offset 0 places the target row at the top edge of the list rather than just
            // scrolling it into view.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    protected void onCountriesChanged(List<CountryInfo.CountryItem> items) {
        // Replaces the adapter's whole list and redraws it. The empty view shows only when the new
        // list has zero items, for example when a search matches nothing; otherwise it is GONE.
        adapter.items = items;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

}
