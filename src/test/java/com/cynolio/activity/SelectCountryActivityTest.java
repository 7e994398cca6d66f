/*
 * Opens the country picker, finds the first country row among the letter headers, clicks its view,
 * and checks that the activity result is RESULT_OK with that row's name and code as "name" and
 * "code" extras.
 */
package com.cynolio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.base.util.country.CountryInfo;
import com.cynolio.common.adpter.BaseRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Choosing the country code (job A4): the tapped row comes back to the caller as name and code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectCountryActivityTest {

    @Test
    public void tappedCountryIsReturnedAsNameAndCode() {
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class,
                SelectCountryActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Runs work posted to the main looper, so the adapter holds its items before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.country_list);
        // Robolectric performs no layout here by itself. Measuring and laying out at 480 by 4000
        // px lets the list bind rows, so findViewHolderForAdapterPosition returns a holder; a
        // first country placed below 4000 px would give null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) list.getAdapter();
        // Letter headers share the list; the first country row is the first item of type 0.
        int position = 0;
        // Assumes at least one item of type 0; a list of headers only would run past the end and
        // throw.
        while (((CountryInfo.CountryItem) adapter.items.get(position)).getType() != 0) {
            position++;
        }
        CountryInfo.CountryItem country = (CountryInfo.CountryItem) adapter.items.get(position);

        list.findViewHolderForAdapterPosition(position).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(country.getName(), result.getStringExtra("name"));
        assertEquals(country.code, result.getStringExtra("code"));
    }
}
