/*
 * Checks the search hit highlighting: a foreground colour span over the hit's range in the text
 * the hit was found in, shifted by the length of any prefix placed in front. If there is no hit,
 * or the hit belongs to another text, the text comes back with no span.
 */
package com.cynolio.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.cynolio.base.search.SearchQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The search-hit highlighting of the contact, team and member rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpanUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Collects the foreground colour spans over the whole text; the text must be a Spanned.
     */
    private static ForegroundColorSpan[] spans(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
    }

    @Test
    public void theHitIsColouredInItsTextBehindAnyPrefix() {
        SearchQuery.ColoredRange hit = new SearchQuery("nn").findRange("Anna");
        CharSequence name = SpanUtils.colorRange(context, hit, android.R.color.holo_red_dark);
        assertEquals("Anna", name.toString());
        // "nn" is found at index 1 of "Anna", so the span covers 1 to 3.
        assertEquals(1, ((Spanned) name).getSpanStart(spans(name)[0]));
        assertEquals(3, ((Spanned) name).getSpanEnd(spans(name)[0]));
        assertEquals(context.getColor(android.R.color.holo_red_dark), spans(name)[0].getForegroundColor());

        // Any string resource can act as the prefix; the span moves right by its length.
        String prefix = context.getString(android.R.string.ok);
        CharSequence nick = SpanUtils.highlightMatch(context, "Anna", android.R.string.ok, hit, android.R.color.holo_red_dark);
        assertEquals(prefix + "Anna", nick.toString());
        assertEquals(prefix.length() + 1, ((Spanned) nick).getSpanStart(spans(nick)[0]));
    }

    @Test
    public void noHitOrAHitInAnotherTextLeavesThePlainText() {
        SearchQuery.ColoredRange hit = new SearchQuery("bo").findRange("bob");
        // This hit was found in "bob", so "Anna" is not coloured.
        assertEquals(0, spans(SpanUtils.highlightMatch(context, "Anna", 0, hit, android.R.color.black)).length);
        assertEquals(0, spans(SpanUtils.highlightMatch(context, "Anna", 0, null, android.R.color.black)).length);
        // A null text gives an empty result, not null.
        assertEquals("", SpanUtils.highlightMatch(context, null, 0, null, android.R.color.black).toString());
    }
}
