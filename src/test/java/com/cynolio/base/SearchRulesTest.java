/*
 * Checks the search helpers: keyword matching with the hit's range, index letters taken from Latin
 * letters or pinyin, and the country list grouped under letter headers and filtered by name or
 * dialing code.
 */
package com.cynolio.base;

import android.app.Application;

import com.cynolio.base.search.NameIndexer;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.base.util.country.CountryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchRulesTest {

    @Test
    public void queryMatchesTheTrimmedKeywordInEitherCaseAndGivesItsRange() {
        SearchQuery query = new SearchQuery("  Li ");
        assertTrue(query.matches("Alice"));
        // The trimmed keyword "Li" is matched case-insensitively as "li" at index 1 of "Alice",
        // which gives start 1 and an exclusive end of 3.
        SearchQuery.ColoredRange range = query.findRange("Alice");
        assertEquals("Alice", range.text);
        assertEquals(1, range.start);
        assertEquals(3, range.end);
        assertTrue(new SearchQuery("三").matches("张三丰"));
        assertFalse(query.matches("Bob"));
        assertFalse(query.matches(null));
        // An empty text has no hit, so no range is returned.
        assertNull(query.findRange(""));
        // A keyword of only spaces is empty once trimmed.
        assertTrue(new SearchQuery(" ").isEmpty());
        assertFalse(query.isEmpty());
    }

    @Test
    public void indexLettersComeFromLatinLettersAndThePinyinOfCommonCharacters() {
        assertEquals("Z", NameIndexer.getSection("张三"));
        assertEquals("L", NameIndexer.getSection("李四"));
        assertEquals("A", NameIndexer.getSection("alice"));
        assertEquals("W", NameIndexer.getIndexLetter("王五"));
        // A name that starts with a digit, an empty string and null all have no index letter.
        assertNull(NameIndexer.getSection("123"));
        assertNull(NameIndexer.getSection(""));
        assertNull(NameIndexer.getSection(null));

        List<String> names = new ArrayList<>(Arrays.asList("张三", "#1", "Bob", "陈", "Anna", "阿明", null));
        names.sort(NameIndexer::compare);
        // The order is null first, then names with no letter, then names by index letter, with a
        // Latin name ahead of a Chinese one under the same letter, as "Anna" comes before "阿明"
        // under A.
        assertEquals(Arrays.asList(null, "#1", "Anna", "阿明", "Bob", "陈", "张三"), names);
    }

    @Test
    public void countryListIsGroupedUnderLettersAndFilteredByNameOrCode() {
        List<CountryInfo.CountryItem> all = CountryInfo.getAll();
        // indexMap gives the position of a letter's header row in the full list; type 1 marks a
        // header and type 0 a country row.
        int z = CountryInfo.indexMap.get("Z");
        assertEquals(1, all.get(z).getType());
        assertEquals("Z", all.get(z).getName());
        boolean china = false;
        // The scan starts after the Z header, so it checks that the entry is grouped under Z and
        // not just present somewhere.
        for (int i = z + 1; i < all.size(); i++) {
            china |= all.get(i).name.equals("中国") && all.get(i).code.equals("86");
        }
        assertTrue(china);

        // The query "+852" is matched against dialing codes despite its leading plus, which gives
        // one country.
        List<CountryInfo.CountryItem> byCode = CountryInfo.filter("+852");
        assertEquals(1, byCode.size());
        assertEquals("中国香港", byCode.get(0).getName());
        for (CountryInfo.CountryItem item : CountryInfo.filter("国")) {
            assertEquals(0, item.getType());
            assertTrue(item.name.contains("国"));
        }
        // An empty filter gives back the whole list, header rows included.
        assertEquals(all, CountryInfo.filter(""));
    }
}
