/*
 * Lists UserContact rows, drawn as team-member views, in a RecyclerView, either plain or pickable
 * depending on the SelectionModel's multi mode. contactConverter maps each contact to a key from
 * getUserId() and to its extra data. The delegate from buildAdapter picks the holder and bind call
 * from selection.isMulti(), and taps pass through applyIfAccepted on the selection and on an
 * optional filter model. Each constructor path observes the selection's getMultiChanges and
 * rebinds the whole list on every emission.
 */
package com.cynolio.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.adapter.base.SectionListAdapter.BaseRecyclerDelegate;
import com.cynolio.adapter.base.FlaggedRecyclerAdapter;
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

/**
 * Produce a UserContact Item and its Loading/Heading item.
 */
public class FriendAdapter extends FlaggedRecyclerAdapter<UserContact> {

    /**
     * Static and shared by all instances. It supplies the key and extra for each contact, and
     * binding and taps consult it for acceptance, rejection and applying.
     */
    private static final ChangeChecker<UserContact> contactConverter = new ChangeChecker<>(
            r -> toModel(r), r -> toSummary(r));

    /**
     * A null contact yields SelectionModel.EMPTY instead of null, so callers always receive a key
     * object.
     */
    private static SelectionModel.SelectionKey toModel(UserContact contact) {
        return contact != null ? SelectionModel.SelectionKey.of(contact.getUserId()) : SelectionModel.EMPTY;
    }

    /**
     * Carries mobile, preferred name and name candidates alongside the key. It returns null for a
     * null contact.
     */
    private static SelectionModel.SelectionExtra toSummary(UserContact contact) {
        return contact != null ? new SelectionModel.SelectionExtra(contact.getMobile(), contact.getPreferredName(), contact.getNameCandidates()) : null;
    }

    /**
     * Full list with only a search row in front. The loading header uses createLoad with just the
     * empty-text resource, with no feature count, and there is no footer.
     */
    public FriendAdapter(@NonNull LifecycleOwner lifecycleOwner, @NonNull MutableLiveData<Void> onSearch, @NonNull SelectionModel selection) {
        this(buildAdapter(lifecycleOwner, selection, null),
            new SubAdapter[]{ SearchAdapter.createSearch(onSearch) },
            EmptyLoadAdapter.createLoad(R.string.empty_contacts),
            null, lifecycleOwner, selection);
    }

    /**
     * Search-result variant: no leading rows, no header, and a search-empty footer. Taps also
     * reach filter when it is non-null.
     */
    public FriendAdapter(@NonNull LifecycleOwner lifecycleOwner,
                         @NonNull SelectionModel selection, @Nullable SelectionModel filter) {
        this(buildAdapter(lifecycleOwner, selection, filter), null, null,
            EmptyLoadAdapter.createSearchEmpty(), lifecycleOwner, selection);
        // Observes the same LiveData that the private constructor already observes through
        // onStateChanged. Both handlers call notifyDataSetChanged, and both are bound to
        // lifecycleOwner.
        selection.getMultiChanges().observe(lifecycleOwner, this::onDataChanged);
    }

    private void onDataChanged(Object any) {
        notifyDataSetChanged();
    }

    private FriendAdapter(BaseRecyclerDelegate<UserContact> adapter, SubAdapter[] contents,
                          EmptyLoadAdapter header, EmptyLoadAdapter footer, @NonNull LifecycleOwner lifecycleOwner, @NonNull SelectionModel selectionModel) {
        // The super call must come first, because the observer below can fire notifyDataSetChanged
        // on this adapter.
        super(adapter, contents, header, footer);
        selectionModel.getMultiChanges().observe(lifecycleOwner, this::onStateChanged);
    }

    /**
     * Ignores the emitted value and rebinds every row, because a selection change may affect any
     * row's picked or enabled state.
     */
    private void onStateChanged(Object any) {
        notifyDataSetChanged();
    }

    private static BaseRecyclerDelegate<UserContact> buildAdapter(LifecycleOwner lifecycleOwner,
                                                                  SelectionModel selection, @Nullable SelectionModel model) {
        return new BaseRecyclerDelegate<UserContact>(buildClickListener(selection, model)) {

            @Override
            protected ItemViewHolder createItemHolder(ViewGroup parent) {
                // The holder class is fixed when the view is created. bindItem casts on the
                // assumption that isMulti() has not changed since.
                if (selection.isMulti()) {
                    return new TeamMemberInfoPickViewHolder(parent, lifecycleOwner);
                }
                return new TeamMemberInfoViewHolder(parent, lifecycleOwner);
            }

            @Override
            protected void bindItem(ItemViewHolder holder, int position, UserContact data, SearchQuery keywords) {
                // Enabled is the negation of contactConverter.rejects, and picked is
                // contactConverter.accepts. For example, a contact the converter neither rejects
                // nor accepts binds as enabled but not picked.
                if (selection.isMulti()) {
                    ((TeamMemberInfoPickViewHolder) holder).bindPicked(data, keywords,
                            !contactConverter.rejects(selection, data), contactConverter.accepts(selection, data));
                } else {
                    ((TeamMemberInfoViewHolder) holder).bindSearch(data, keywords);
                }
            }

        };
    }

    private static OnItemClickListener buildClickListener(@NonNull SelectionModel selection, @Nullable SelectionModel model) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                if (item instanceof UserContact) {
                    UserContact sessionItem = (UserContact) item;
                    // Selection first, then the optional filter. Items of any other class are
                    // ignored.
                    contactConverter.applyIfAccepted(selection, sessionItem);
                    if (model != null) {
                        contactConverter.applyIfAccepted(model, sessionItem);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, Object item) {
                return false; // not consumed.
            }
        };
    }

}
