/*
 * Builds the global search result list as typed sections, each made of a header, item rows and a
 * footer. With searchType 0, it builds one section per type in SyncRequest.MODE_DEFAULTS, each
 * capped at the given limit; any other value builds a single section of that type with no
 * practical cap. When a SyncRequest is offered, matchesSection fills a type 2 section with the
 * request's entries and a type 3 section with its tags. Tapping a friend row opens a one-to-one
 * chat, and tapping a team row opens a team chat. The adapter reports itself complete once
 * allSectionsLoaded is true.
 */
package com.cynolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter.SubAdapter;
import com.cynolio.common.adpter.ConditionalAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.TeamInfoSearchViewHolder;
import com.cynolio.item.UserSearchHolder;
import com.cynolio.team.list.HeaderAdapter;
import com.cynolio.team.list.SessionCountViewHolder;
import com.cynolio.team.list.SingleHeaderAdapter;
import com.cynolio.msg.P2PMessageActivity;
import com.cynolio.msg.TeamMessageActivity;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.Searchable;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.sync.SyncRequest;
import com.cynolio.service.viewmodel.ContactViewModel;

import java.util.List;

/**
 * 全局搜索适配器
 */

public class SearchResultAdapter extends ConditionalAdapter<SyncRequest> {

    private final ContactViewModel searchSource;

    public SearchResultAdapter(
            Context context,
            ContactViewModel searchSource,
            int searchType, int limit,
            androidx.lifecycle.MutableLiveData<Integer> footerSource) {
        // For example, searchType 3 gives one team section limited to Integer.MAX_VALUE rows,
        // while searchType 0 applies the caller's limit to every default section.
        this(searchSource,
                (searchType == 0)
                        ? createSections(context, SyncRequest.MODE_DEFAULTS, limit, footerSource, searchSource)
                        : createSections(context,
                                new int[]{searchType}, Integer.MAX_VALUE, footerSource, searchSource));
    }

    private SearchResultAdapter(ContactViewModel searchSource, Section... sections) {
        // No extra sub-adapters and a null third argument, so the sections alone make up the list.
        super(sections, new SubAdapter[0], null);
        this.searchSource = searchSource;
    }

    @Override
    public final boolean isComplete() {
        return allSectionsLoaded();
    }

    @Override
    protected final void onReset() {

    }

    @Override
    protected final boolean matchesSection(Section section, SyncRequest data) {
        final int resultType = section.getType();
        // A section whose type the request does not carry reports no match and is not loaded here.
        if (!data.containsType(resultType)) {
            return false;
        }
        // Type 2 loads the request's entries and type 3 its tags; any other type still returns
        // true without loading data.
        if (resultType == 2) {
            bindSection(section, data.getEntries(), data);
        } else if (resultType == 3) {
            bindSection(section, data.getTags(), data);
        }
        return true;
    }

    private static <T extends Searchable> void bindSection(Section section, List<T> data, SyncRequest syncRequest) {
        // The rows and the request's config are handed to the section together.
        section.loadData(data, syncRequest.getConfig());
    }

    private static Section[] createSections(
            final Context context,
            final int[] types,
            final int limit,
            final androidx.lifecycle.MutableLiveData<Integer> footerSource,
            ContactViewModel searchSource) {
        // The array keeps the order of types; an unsupported type leaves a null slot, because
        // createSection returns null for it.
        Section[] result = new Section[types.length];
        int index = 0;
        for (int type : types) {
            result[index++] = createSection(context, type, limit, footerSource, searchSource);
        }
        return result;
    }

    private static Section createSection(
            final Context context,
            int type,
            final int limit,
            final androidx.lifecycle.MutableLiveData<Integer> footerSource,
            ContactViewModel searchSource) {
        // Only types 2 (friends) and 3 (teams) are built; each gets its own header string, "more"
        // string and click listener.
        switch (type) {
            case 2: {
                final OnItemClickListener clickListener = createClickListener(context, type);
                return buildSection(
                        type,
                        createFriendAdapter(clickListener),
                        context.getString(R.string.global_search_group_friend_header),
                        limit,
                        context.getString(R.string.global_search_group_friend_more),
                        footerSource);
            }

            case 3: {
                final OnItemClickListener teamClickListener = createClickListener(context, type);
                return buildSection(
                        type,
                        createTeamAdapter(teamClickListener,searchSource),
                        context.getString(R.string.global_search_group_team_header),
                        limit,
                        context.getString(R.string.global_search_group_team_more),
                        footerSource);
            }

            default: {
                return null;
            }
        }
    }

    private static <Item> Section buildSection(int type, SectionAdapter<Item> itemAdapter, String header, int itemLimit,
                                               String footer, androidx.lifecycle.MutableLiveData<Integer> totalSource) {
        // The header shows the title; the footer gets the "more" text, the section type and the
        // shared total LiveData, and itemLimit is passed to the section.
        return new Section<>(
                type, itemAdapter,
                new HeaderAdapter(header),
                itemLimit, new SingleHeaderAdapter(footer, type, totalSource));
    }

    private static OnItemClickListener createClickListener(final Context context, final int type) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Both the section type and the item class must match, so a mismatched item is
                // ignored; for example, a FriendContact in a type 3 section opens nothing.
                if ((type == 2) && (item instanceof FriendContact)) {
                    long friendId = ((FriendContact) item).getFriendId();
                    P2PMessageActivity.start(context, friendId, null);
                } else if ((type == 3) && (item instanceof TeamInfo)) {
                    long teamId =  ((TeamInfo) item).getTid();
                    TeamMessageActivity.start(context, teamId, null);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object item) {
                // Long presses are not consumed.
                return false;
            }
        };
    }

    private static SectionAdapter<FriendContact> createFriendAdapter( OnItemClickListener clickListener) {
        return new SectionAdapter<FriendContact>(clickListener) {
            @Override
            protected ItemViewHolder<FriendContact> createItemHolder(ViewGroup parent) {
                return new UserSearchHolder(parent, null);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                // Footer rows are bound with an Integer and shown by SessionCountViewHolder.
                return new SessionCountViewHolder(parent);
            }

            @Override
            protected void bindItem(ItemViewHolder<FriendContact> holder, int position, FriendContact item, SearchQuery query) {
                ((UserSearchHolder) holder).bindUserWithQuery(item, query);
            }
        };
    }

    private static SectionAdapter<TeamInfo> createTeamAdapter(OnItemClickListener clickListener, ContactViewModel searchSource) {
        return new SectionAdapter<TeamInfo>(clickListener) {
            @Override
            protected ItemViewHolder<TeamInfo> createItemHolder(ViewGroup parent) {
                // Team rows also receive the ContactViewModel passed in at construction.
                return new TeamInfoSearchViewHolder(parent, null,searchSource);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                return new SessionCountViewHolder(parent);
            }

            @Override
            protected void bindItem(ItemViewHolder<TeamInfo> holder, int position, TeamInfo item, SearchQuery query) {
                ((TeamInfoSearchViewHolder) holder).bindSearch(item, query);
            }
        };
    }
}
