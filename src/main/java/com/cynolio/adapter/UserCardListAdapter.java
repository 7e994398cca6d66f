/*
 * Lists UserContact rows for searching or picking people, with choices tracked in SelectionModels.
 * The shared mapper maps each user to a selection key from the user id and to extra data (mobile,
 * preferred name, name candidates); it tests whether a user is rejected or accepted and applies
 * taps. The search form adds a search sub-adapter and an empty-contacts header. The two-model form
 * has no sub-adapters and a search-empty footer; it draws rows from the first model and applies
 * each tap to both models. The model rows are drawn from is observed, and each multi-change
 * redraws every row.
 */
package com.cynolio.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.cynolio.R;
import com.cynolio.adapter.base.FlaggedRecyclerAdapter;
import com.cynolio.adapter.base.SectionListAdapter.BaseRecyclerDelegate;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter.SubAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.TeamMemberInfoPickViewHolder;
import com.cynolio.item.TeamMemberInfoViewHolder;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.team.list.SearchAdapter;
import com.cynolio.model.ChangeChecker;
import com.cynolio.service.entity.UserContact;
import com.cynolio.service.model.SelectionModel;

public class UserCardListAdapter extends FlaggedRecyclerAdapter<UserContact> {

    /**
     * Shared by all instances; resolveUser builds the key and toUserInfo builds the extra data.
     */
    private static final ChangeChecker<UserContact> mapper = new ChangeChecker<>(
            UserCardListAdapter::resolveUser, UserCardListAdapter::toUserInfo);

    private static SelectionModel.SelectionKey resolveUser(UserContact user) {
        // A null user maps to SelectionModel.EMPTY instead of a key.
        return (user != null) ? SelectionModel.SelectionKey.of(user.getUserId()) : SelectionModel.EMPTY;
    }

    private static SelectionModel.SelectionExtra toUserInfo(UserContact user) {
        // A null user gives no extra data.
        return (user != null) ?
                new SelectionModel.SelectionExtra(user.getMobile(), user.getPreferredName(), user.getNameCandidates())
                : null;
    }

    public UserCardListAdapter(androidx.lifecycle.LifecycleOwner lifecycleOwner,
                               androidx.lifecycle.MutableLiveData<Void> searchSource,
                               SelectionModel selectionModel) {
        // Single-model search form: no second model for taps, a search sub-adapter, the
        // empty-contacts state as header and no footer.
        this(createCardAdapter(lifecycleOwner, selectionModel, null),
                new SubAdapter[]{
                        SearchAdapter.createSearch(searchSource)
                }, EmptyLoadAdapter.createLoad(R.string.empty_contacts),
                null, lifecycleOwner, selectionModel);
    }

    public UserCardListAdapter(androidx.lifecycle.LifecycleOwner lifecycleOwner,
                               SelectionModel primaryModel,
                               SelectionModel secondaryModel) {
        // primaryModel becomes the model rows are drawn from; secondaryModel is only written to on
        // taps.
        this(createCardAdapter(lifecycleOwner, primaryModel, secondaryModel), null,
                null, EmptyLoadAdapter.createSearchEmpty(), lifecycleOwner, primaryModel);
        primaryModel.getMultiChanges().observe(lifecycleOwner, this::onPrimaryChanged);
    }

    private void onPrimaryChanged(Object o) {
        notifyDataSetChanged();
    }

    private UserCardListAdapter(BaseRecyclerDelegate<UserContact> delegate,
                                SubAdapter[] adapters,
                                EmptyLoadAdapter header,
                                EmptyLoadAdapter footer,
                                androidx.lifecycle.LifecycleOwner lifecycleOwner,
                                SelectionModel selectionModel) {
        super(delegate, adapters, header, footer);
        // The observer is tied to lifecycleOwner, so LiveData stops delivering once that owner is
        // destroyed; every change redraws the whole list.
        selectionModel.getMultiChanges().observe(lifecycleOwner, this::onSecondaryChanged);
    }

    private void onSecondaryChanged(Object o) {
        notifyDataSetChanged();
    }

    private static BaseRecyclerDelegate<UserContact> createCardAdapter(
            final androidx.lifecycle.LifecycleOwner lifecycleOwner, final SelectionModel selectionModel, final SelectionModel primary) {
        return new BaseRecyclerDelegate<UserContact>(createClickListener(selectionModel, primary)) {

            @Override
            protected String formatText(String text) {
                // "*" is shown as the fixed label 可能at的人 (people who may be @-mentioned); any
                // other text goes to the base formatting.
                if ("*".equals(text)) {
                    return "可能at的人";
                }
                return super.formatText(text);
            }

            @Override
            protected ItemViewHolder createItemHolder(ViewGroup parent) {
                // The holder class follows isMulti() at creation, and bindItem casts on the same
                // test, so the model's mode must not change while holders exist, or the cast
                // fails.
                if (selectionModel.isMulti()) {
                    return new TeamMemberInfoPickViewHolder(parent, lifecycleOwner);
                }
                return new TeamMemberInfoViewHolder(parent, lifecycleOwner);
            }

            @Override
            protected void bindItem(ItemViewHolder holder, int position, UserContact item, SearchQuery query) {
                // Picked rows get two flags tested against selectionModel: the negation of
                // rejects, then accepts.
                if (selectionModel.isMulti()) {
                    ((TeamMemberInfoPickViewHolder) holder).bindPicked(item, query,
                            !mapper.rejects(selectionModel, item), mapper.accepts(selectionModel, item));
                } else {
                    ((TeamMemberInfoViewHolder) holder).bindSearch(item, query);
                }
            }
        };
    }

    private static OnItemClickListener createClickListener(final SelectionModel selectionModel, final SelectionModel primary) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                // Items that are not UserContact are ignored.
                if (item instanceof UserContact) {
                    final UserContact user = (UserContact) item;
                    // selectionModel is updated first, then primary when one was given; each goes
                    // through applyIfAccepted on its own.
                    mapper.applyIfAccepted(selectionModel, user);
                    if (primary != null) {
                        mapper.applyIfAccepted(primary, user);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object item) {
                // Long presses are not consumed.
                return false;
            }
        };
    }
}
