/*
 * Lays out section rows the way the list adapters read them: items are sorted within sorted
 * sections, and each section gets a header row. A subclass can put an extra header-less section in
 * front by overriding the section count and lookup. The rows helper walks positions through
 * isText, getText and getItem, so each test reads the layout as one flat list of header and item
 * rows.
 */
package com.cynolio.common.adpter.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rows a section source lays out for the list adapters: sorted sections, a header row per
 * non-empty section, and extra sections placed in front the way the contact lists place theirs.
 */
public class DataSource2Test {

    /** Names grouped by first letter, the way the letter lists group display names. */
    static class Names extends DataSource2<String> {
        /**
         * The first character is the section key, so an empty string would throw here.
         */
        @Override
        protected String sectionKeyOf(String item) {
            return item.substring(0, 1);
        }

        @Override
        protected int compareSections(String h1, String h2) {
            return h1.compareTo(h2);
        }

        @Override
        protected int compareEntities(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }

    /** A header-less top section in front of the letter sections, shown only when it has items. */
    static class WithTop extends Names {
        /**
         * hasHeader false means no header row is laid out for this section, and isSortable false
         * keeps its items in the order they were added.
         */
        final SectionHeader<String> top = new SectionHeader<String>("*") {
            @Override
            public boolean hasHeader() {
                return false;
            }

            @Override
            public boolean isSortable() {
                return false;
            }
        };

        /**
         * Sections are counted here, not rows: the top section takes a slot only while it has
         * items.
         */
        @Override
        protected int getItemCount() {
            return super.getItemCount() + (top.count(true) > 0 ? 1 : 0);
        }

        /**
         * Slot 0 goes to the top section when it has items, and every later slot is shifted down
         * by one onto the parent's sections.
         */
        @Override
        protected SectionModel.SectionItem<String> getItemAt(int position) {
            if (top.count(true) > 0) {
                return position == 0 ? top : super.getItemAt(position - 1);
            }
            return super.getItemAt(position);
        }
    }

    /**
     * Header rows come out in brackets so the expected strings can tell them from items.
     */
    private static List<Object> rows(DataSource2<String> source) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < source.getCount(false); i++) {
            rows.add(source.isText(i) ? "[" + source.getText(i) + "]" : source.getItem(i));
        }
        return rows;
    }

    @Test
    public void sectionsAndItemsAreSortedWithAHeaderRowEach() {
        Names names = new Names();
        for (String name : new String[]{"Carl", "Anna", "Bob", "Alex"}) {
            names.add(name);
        }
        assertEquals("[[A], Alex, Anna, [B], Bob, [C], Carl]", rows(names).toString());
        // getCount(true) counts items only, so the 3 header rows are left out of the 7 rows.
        assertEquals(4, names.getCount(true));
        assertEquals(4, names.getFooterCount());
        // A header row has no item, and an item row has no text.
        assertNull(names.getItem(0));
        assertNull(names.getText(1));
    }

    @Test
    public void findPositionGivesTheHeaderRowOfAKeyOrMinusOne() {
        Names names = new Names();
        names.add("Bob");
        names.add("Anna");
        names.add("Amy");
        // Sorted, the rows are [A], Amy, Anna, [B], Bob, so the B header sits at position 3 and a
        // missing key gives -1.
        assertEquals(0, names.findPosition("A"));
        assertEquals(3, names.findPosition("B"));
        assertEquals(-1, names.findPosition("C"));
    }

    @Test
    public void aTopSectionShiftsTheRowsOnlyWhenItHasItems() {
        WithTop list = new WithTop();
        list.add("Bob");
        // With the top section empty no row is added in front, and its key cannot be found.
        assertEquals(0, list.findPosition("B"));
        assertEquals(-1, list.findPosition("*"));

        list.top.add("Zed");
        list.top.add("Ann");
        // kept in insertion order, no header row, counted among the items but not the footer
        assertEquals("[Zed, Ann, [B], Bob]", rows(list).toString());
        assertFalse(list.isText(0));
        // The two top rows push the B header from 0 to 2, and the top items count towards
        // getCount(true) but not the footer count.
        assertEquals(2, list.findPosition("B"));
        assertEquals(3, list.getCount(true));
        assertEquals(1, list.getFooterCount());
    }

    @Test
    public void filterIntoCopiesOnlyTheMatchingKeyedItems() {
        WithTop list = new WithTop();
        list.add("Anna");
        list.add("Bob");
        list.add("Abe");
        list.top.add("Amos");
        Names filtered = new Names();
        // Amos starts with A but sits in the top section, so only items from the keyed sections
        // are copied; the target then sorts them and adds its own header.
        list.filterInto(filtered, name -> name.startsWith("A"));
        assertEquals("[[A], Abe, Anna]", rows(filtered).toString());

        List<String> collected = new ArrayList<>();
        // collectInto, unlike filterInto, also takes from the top section, so Amos is collected
        // next to Abe and Bob.
        list.collectInto(collected, name -> name.contains("b") || name.startsWith("Am"));
        assertTrue(collected.containsAll(java.util.Arrays.asList("Amos", "Abe", "Bob")));
        assertEquals(3, collected.size());
    }
}
