/*
 * Shows global search results in two sections, friends and teams, each under a text header, with
 * an empty/loading row supplied as the header to ConditionalAdapter. Construction builds one
 * Section per type code through buildSection. Each Section pairs a SectionAdapter, chosen by
 * whether the listener supplies a SearchSelector, with a HeaderAdapter, and the adapter gets a
 * click listener that checks the type code. For each section, matchesSection receives a
 * MessageQuery and loads either the friend or the team list together with the query text. The load
 * and reset hooks set the empty/loading row's visibility, and taps are forwarded to
 * SearchSectionListener.
 */
package com.cynolio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ConditionalAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.TeamInfoPickViewHolder;
import com.cynolio.item.TeamInfoViewHolder;
import com.cynolio.item.UserInfoHolder;
import com.cynolio.item.UserInfoPickViewHolder;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.team.list.HeaderAdapter;
import com.cynolio.team.list.SessionCountViewHolder;
import com.cynolio.model.MessageQuery;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.entity.Searchable;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.viewmodel.ContactViewModel;

import java.util.List;

/**
 * The Adapter for the global search results, grouped into friend and team sections.
 */
public class GlobalSearchAdapter extends ConditionalAdapter<MessageQuery> {

    /**
     * Lets the caller decide, for each friend or team, whether its row shows as picked and whether
     * it is disabled. When a selector is present, both sections use pick-style holders.
     */
    public interface SearchSelector {
        boolean isPicked(FriendContact contact);
        boolean isPicked(TeamInfo session);
        boolean isDisabled(FriendContact contact);
        boolean isDisabled(TeamInfo session);
    }

    /**
     * Supplies the optional selector and receives taps. Each section builder calls getSelector()
     * once during construction, so a selector that appears later does not change an existing
     * adapter.
     */
    public interface SearchSectionListener {
        @Nullable SearchSelector getSelector();
        void onFriendSelected(FriendContact user);
        void onTeamSelected(TeamInfo session);
    }

    /**
     * The same EmptyLoadAdapter passed to super as the header, kept so the load hooks can change
     * its visibility.
     */
    private EmptyLoadAdapter emptyView;

    /**
     * emptyView is assigned before onSetup, so an override can already rely on it. onSetup runs
     * inside the constructor, before any subclass field initializers.
     */
    private GlobalSearchAdapter(@NonNull Section[] headSections, EmptyLoadAdapter header) {
        super(headSections, header);
        emptyView = header;
        onSetup();
    }

    /**
     * buildSection returns null only for codes other than 1 and 2, so the array built here has no
     * null slots.
     */
    public GlobalSearchAdapter(@NonNull Context context, @NonNull SearchSectionListener sectionListener, @NonNull ContactViewModel viewModel) {
        // section types: 1 = friends, 2 = teams
        this(buildSections(context, new int[]{1, 2}, sectionListener, viewModel), EmptyLoadAdapter.createSearchEmpty());
    }

    @Override
    protected void onLoadStateChanged(boolean inLoading) {
        // Passes the loading flag straight to setVisible2. The null check covers a header that the
        // private constructor received as null.
        if (emptyView != null) {
            emptyView.setVisible2(inLoading);
        }
    }

    @Override
    protected void onReset() {
        // On reset the row gets false, as it does when loading ends.
        if (emptyView != null) {
            emptyView.setVisible2(false);
        }
    }

    @Override
    protected final boolean matchesSection(Section section, MessageQuery messageQuery) {
        int code = section.getType();
        if (messageQuery.containsType(code)) {
            switch (code) {
                case 1: {
                    appendSection(section, messageQuery.getFriends(), messageQuery);
                    break;
                }
                case 2: {
                    appendSection(section, messageQuery.getTeams(), messageQuery);
                    break;
                }
                default:
            }
            return true;
        }
        return false;
    }

    /**
     * Generic over Searchable, so one helper serves both the friend list and the team list.
     */
    private static <Item extends Searchable> void appendSection(
        Section section, List<Item> results, MessageQuery q) {
        // Results are loaded together with the search query.
        section.loadData(results, q.getQuery());
    }

    /**
     * Keeps the order of typeRange, so {1, 2} places friends before teams.
     */
    private static Section[] buildSections(
            Context context, int[] typeRange, SearchSectionListener listener, ContactViewModel viewModel) {
        Section[] sections = new Section[typeRange.length];
        for (int i = 0; i < typeRange.length; i++) {
            sections[i] = buildSection(context, typeRange[i], listener, viewModel);
        }
        return sections;
    }

    /**
     * Each section gets its own click listener, which knows the section's code. Header text comes
     * from string resources.
     */
    private static Section buildSection(
            Context context, int sessionType, SearchSectionListener listener, ContactViewModel viewModel) {
        OnItemClickListener clickListener = createClickListener(context, sessionType, listener);
        switch (sessionType) {
            case 1: {
                SectionAdapter<FriendContact> clientAdapter = createUserSection(listener, clickListener);
                return createSection(
                    sessionType, clientAdapter,context.getString(R.string.global_search_group_friend_header));
            }
            case 2: {
                SectionAdapter<TeamInfo> contactAdapter = createTeamSection(listener, clickListener, viewModel);
                return createSection(
                    sessionType, contactAdapter, context.getString(R.string.global_search_group_team_header));
            }
            default: {
                return null;
            }
        }
    }

    /**
     * The Section carries the type code that matchesSection later compares against the query.
     */
    private static <Item> Section createSection(int sessionType, SectionAdapter<Item> adapter, String header) {
        return new Section<>(sessionType, adapter, new HeaderAdapter(header));
    }

    /**
     * Acts only when both the section code and the item class match. Footer count items, and items
     * of the other type, are ignored.
     */
    private static OnItemClickListener createClickListener(Context context, int sessionType, SearchSectionListener sectionListener) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                if (sessionType == 1 && item instanceof FriendContact) {
                    sectionListener.onFriendSelected((FriendContact) item);
                } else if (sessionType == 2 && item instanceof TeamInfo) {
                    sectionListener.onTeamSelected((TeamInfo) item);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object item) {
                // Long presses are not consumed.
                return false;
            }
        };
    }

    /**
     * Without a selector, rows use UserInfoHolder with plain query-highlighted binding. With a
     * selector, rows use UserInfoPickViewHolder and receive the enabled and picked flags. Both
     * variants draw the footer with SessionCountViewHolder, which holds an Integer.
     */
    private static SectionAdapter<FriendContact> createUserSection(
            SearchSectionListener data, OnItemClickListener clickListener) {
        SearchSelector selector = data.getSelector();
        if (selector == null) {
            return new SectionAdapter<FriendContact>(clickListener) {

                @Override
                protected ItemViewHolder<FriendContact> createItemHolder(ViewGroup parent) {
                    // No LifecycleOwner is available here, so null is passed.
                    return new UserInfoHolder(parent, null);
                }

                @Override
                protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                    return new SessionCountViewHolder(parent);
                }

                @Override
                protected void bindItem(
                        ItemViewHolder<FriendContact> holder, final int position, FriendContact data, SearchQuery keywords) {
                    ((UserInfoHolder) holder).bindUserWithQuery(data, keywords);
                }

            };
        }
        return new SectionAdapter<FriendContact>(clickListener) {

            @Override
            protected ItemViewHolder<FriendContact> createItemHolder(ViewGroup parent) {
                return new UserInfoPickViewHolder(parent, null);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                return new SessionCountViewHolder(parent);
            }

            // Enabled is !isDisabled and picked is isPicked. For example, a contact the selector
            // reports as both disabled and picked binds as enabled=false, picked=true.
            @Override
            protected void bindItem(
                    ItemViewHolder<FriendContact> holder, final int position, FriendContact data, SearchQuery keywords) {
                ((UserInfoPickViewHolder) holder).bind(data, keywords,
                    !selector.isDisabled(data), selector.isPicked(data));
            }

        };
    }

    /**
     * Same two-way choice as createUserSection, with the team holders. viewModel is handed to
     * every team holder, whether plain or pick-style.
     */
    private static SectionAdapter<TeamInfo> createTeamSection(
            SearchSectionListener data, OnItemClickListener clickListener, ContactViewModel viewModel) {
        SearchSelector selector = data.getSelector();
        if (selector == null) {
            return new SectionAdapter<TeamInfo>(clickListener) {

                @Override
                protected ItemViewHolder<TeamInfo> createItemHolder(ViewGroup parent) {
                    return new TeamInfoViewHolder(parent, null, viewModel);
                }

                @Override
                protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                    return new SessionCountViewHolder(parent);
                }

                @Override
                protected void bindItem(
                        ItemViewHolder<TeamInfo> holder, final int position, TeamInfo data, SearchQuery keywords) {
                    ((TeamInfoViewHolder) holder).bindTeam(data, keywords);
                }

            };
        }
        return new SectionAdapter<TeamInfo>(clickListener) {

            @Override
            protected ItemViewHolder<TeamInfo> createItemHolder(ViewGroup parent) {
                return new TeamInfoPickViewHolder(parent, null, viewModel);
            }

            @Override
            protected ItemViewHolder<Integer> createFooterHolder(ViewGroup parent) {
                return new SessionCountViewHolder(parent);
            }

            // Same flag order as the friend section: enabled first, then picked.
            @Override
            protected void bindItem(
                    ItemViewHolder<TeamInfo> holder, final int position, TeamInfo data, SearchQuery keywords) {
                ((TeamInfoPickViewHolder) holder).bindPicked(data, keywords,
                        !selector.isDisabled(data), selector.isPicked(data));
            }

        };
    }

    /**
     * Empty hook, called once from the private constructor after emptyView is set. Subclasses may
     * override it to finish their own setup.
     */
    protected void onSetup() {
        // to be overridden
    }

}
