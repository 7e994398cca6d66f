/*
 * A composite adapter made of Sections, each of which contributes a loading sub-adapter, a data
 * SectionAdapter and an optional extra sub-adapter, with optional sub-adapters before and after
 * all sections. applyUpdate offers a spec to each section through the subclass's matchesSection.
 * If any section reports a change, it recomputes the all-loaded flag, tells onLoadStateChanged and
 * refreshes the list. reset releases every section's data and hides its parts. A section shows its
 * parts only when loadData receives a non-empty list, and it cuts the data off at its threshold.
 */
package com.cynolio.common.adpter;

import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.list.FooterListAdapter;

import java.util.List;

public abstract class ConditionalAdapter<SPEC> extends CompositeAdapter {

    private final Section[] sections;


    protected ConditionalAdapter(Section[] sections) {
        this(sections, (SubAdapter[]) null, null);
    }

    protected ConditionalAdapter(Section[] sections, SubAdapter preAdapter) {
        // A single leading adapter is wrapped so that it is placed before every section's
        // adapters.
        this(sections, preAdapter != null ? new SubAdapter[]{preAdapter} : null, null);
    }

    protected ConditionalAdapter(Section[] sections, SubAdapter[] appendix1, SubAdapter[] appendix2) {
        // appendix1 goes before the sections' adapters and appendix2 after them.
        super(mergeAdapters(Section.collectAdapters(sections), appendix1, appendix2));
        this.sections = sections;
    }


    public final boolean applyUpdate(SPEC spec) {
        boolean updated = false;
        for (Section section : sections) {
            // The operator |= is used instead of ||, so every section is offered the spec even
            // after one has matched.
            updated |= matchesSection(section, spec);
        }
        if (updated) {
            // Subclasses learn the new state before the list refreshes.
            this.onLoadStateChanged(allSectionsLoaded());
            this.notifyDataSetChanged();
        }
        return updated;
    }

    public final void reset() {
        for (Section section : sections) {
            section.reset();
        }
        onReset();
        this.notifyDataSetChanged();
    }

    public boolean isComplete() {
        return allSectionsLoaded();
    }

    protected final boolean allSectionsLoaded() {
        // True only when Section.isLoaded holds for each section; an empty sections array gives
        // true.
        for (Section section : sections) {
            if (!section.isLoaded()) return false;
        }
        return true;
    }

    protected void onReset() {
    }

    protected abstract boolean matchesSection(Section section, SPEC spec);

    protected void onLoadStateChanged(boolean allLoaded) {
    }


    public static class Section<Item> {
        final int type;
        final SectionAdapter<Item> adapter;
        final SubAdapter loadingAdapter;
        final int threshold;
        final SubAdapter emptyAdapter;


        public Section(int type, SectionAdapter<Item> adapter, SubAdapter loadingAdapter) {
            // A threshold of Integer.MAX_VALUE means the data is never cut off, and there is no
            // extra adapter.
            this(type, adapter, loadingAdapter, Integer.MAX_VALUE, null);
        }

        public Section(int type, SectionAdapter<Item> adapter,
                       SubAdapter loadingAdapter, int threshold, SubAdapter emptyAdapter) {
            this.type = type;
            this.adapter = adapter;
            this.loadingAdapter = loadingAdapter;
            this.threshold = threshold;
            this.emptyAdapter = emptyAdapter;
            // Each section starts with all of its parts hidden.
            setIdle();
        }

        public final int getType() {
            return type;
        }

        public final void loadData(List<Item> list, SearchQuery query) {
            int count = list != null ? list.size() : 0;
            // Example: threshold 5 with 8 items keeps the first 5 through a subList view of the
            // caller's list, and the extra adapter becomes visible because 8 is greater than 5.
            if (count > threshold) {
                List<Item> sublist = list.subList(0, threshold);
                adapter.setData(sublist, query);
            } else {
                adapter.setData(list, query);
            }


            if (count == 0) {
                // A null or empty list hides every part, although setData has still received the
                // list.
                setIdle();
            } else {
                adapter.setVisible(true);
                loadingAdapter.setVisible(true);

                // shown only when items were cut off at the threshold
                if (emptyAdapter != null) {
                    emptyAdapter.setVisible(count > threshold);
                }
            }
        }

        final boolean isLoaded() {
            // True while the section's data adapter holds no items.
            return adapter.isEmpty();
        }

        final void reset() {
            adapter.releaseData();
            setIdle();
        }

        final void setIdle() {
            adapter.setVisible(false);
            loadingAdapter.setVisible(false);

            if (emptyAdapter != null) {
                emptyAdapter.setVisible(false);
            }
        }

        static SubAdapter[] collectAdapters(Section... list) {
            // Each section adds loading then data, plus the extra adapter when present; for
            // example, two sections with one extra give 5 entries.
            int count = list.length * 2;
            for (Section section : list) {
                if (section.emptyAdapter != null) {
                    count++;
                }
            }
            SubAdapter[] result = new SubAdapter[count];
            int index = 0;
            for (Section section : list) {
                result[index++] = section.loadingAdapter;
                result[index++] = section.adapter;
                if (section.emptyAdapter != null) {
                    result[index++] = section.emptyAdapter;
                }
            }
            return result;
        }
    }

    /**
     * The payload type is fixed to SearchQuery so that Section.loadData can pass its query as the
     * payload.
     */
    public static abstract class SectionAdapter<T> extends FooterListAdapter<T, SearchQuery> {
        public SectionAdapter() {
            super();
        }

        public SectionAdapter(OnItemClickListener itemListener) {
            super(itemListener);
        }
    }
}
