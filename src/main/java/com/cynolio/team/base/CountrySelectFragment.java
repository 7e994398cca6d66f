/*
 * Base fragment for picking a country. A keyword LiveData drives a filtered country list held in a
 * MediatorLiveData, and subclasses receive both through onKeywordChanged and onCountriesChanged.
 * The list starts as all countries; each keyword value replaces it with CountryInfo.filter of that
 * keyword.
 */
package com.cynolio.team.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.cynolio.R;
import com.cynolio.base.util.country.CountryInfo;
import com.cynolio.common.fragment.TitleBarFragment;

import java.util.List;

public class CountrySelectFragment extends TitleBarFragment {
    
    protected MutableLiveData<String> keyword = new MutableLiveData<>();
    protected MediatorLiveData<List<CountryInfo.CountryItem>> countries = new MediatorLiveData<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
         ViewGroup container,
         Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_country, container, false);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // onViewCreated can run again on the same fragment when its view is recreated. Adding a
        // second, different observer for a source already added throws IllegalArgumentException,
        // so the old one is removed first.
        countries.removeSource(keyword);
        countries.addSource(keyword, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                filterCountries((String) o);
            }
            
            public void filterCountries(@Nullable String key) {
                // postValue delivers on the main thread later, so a filter result reaches
                // observers after any value set directly before it.
                countries.postValue(CountryInfo.filter(key));
            }
        });
        keyword.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                dispatchKeyword((String) o);
            }
            
            public void dispatchKeyword(@Nullable String key) {
                onKeywordChanged(key);
            }
        });
        // Both observers are tied to the view lifecycle; observing countries is also what makes
        // the mediator active, and only then does its keyword source run.
        countries.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                dispatchCountries((List<CountryInfo.CountryItem>) o);
            }
            
            public void dispatchCountries(@Nullable List<CountryInfo.CountryItem> list) {
                onCountriesChanged(list);
            }
        });
        // Shows all countries at once, until a keyword arrives.
        countries.setValue(CountryInfo.getAll());
    }
    
    protected void onKeywordChanged(String key) {
    
    }
    
    protected void onCountriesChanged(List<CountryInfo.CountryItem> items) {
    
    }
}
