/*
 * Lists FriendContact rows in a RecyclerView, either as plain user rows or as pickable rows,
 * depending on whether the SelectionModel is in multi mode. buildAdapter makes the item delegate,
 * whose holder class and bind call both follow selection.isMulti(). buildClickListener turns each
 * tap into contactConverter.applyIfAccepted on the selection, and also on an optional second
 * model. The private constructor hands the delegate to FlaggedRecyclerAdapter with the extra rows
 * chosen by each public constructor. It then rebinds every row whenever the selection's
 * getMultiChanges LiveData emits.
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
import com.cynolio.item.UserInfoHolder;
import com.cynolio.item.UserInfoPickViewHolder;
import com.cynolio.team.list.EmptyLoadAdapter;
import com.cynolio.team.list.SearchAdapter;
import com.cynolio.team.list.SessionListAdapter;
import com.cynolio.model.ChangeChecker;
import com.cynolio.model.FeatureItem;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.service.model.SelectionModel;

/**
 * Produce a FriendContact Item and its Loading/Heading item.
 */
public class ContactAdapter extends FlaggedRecyclerAdapter<FriendContact> {

    /**
     * Shared by every instance. It maps a contact to its selection key with toModel and to its
     * extra data with setClickListeners. Holder binding and click handling both go through it to
     * ask whether a contact is accepted or rejected, or to apply it.
     */
    private static final ChangeChecker<FriendContact> contactConverter = new ChangeChecker<>(
            r -> toModel(r), r -> setClickListeners(r));

    /**
     * Keys the contact by getFriendId(). A null contact maps to SelectionModel.EMPTY rather than
     * to null.
     */
    private static SelectionModel.SelectionKey toModel(FriendContact contact) {
        return contact != null ? SelectionModel.SelectionKey.of(contact.getFriendId()) : SelectionModel.EMPTY;
    }

    /**
     * Builds the SelectionExtra kept with a selected contact from its mobile, preferred name and
     * name candidates. It returns null for a null contact.
     */
    private static SelectionModel.SelectionExtra setClickListeners(FriendContact contact) {
        return contact != null ? new SelectionModel.SelectionExtra(contact.getMobile(), contact.getPreferredName(), contact.getNameCandidates()) : null;
    }

    /**
     * Full list with a search row and feature rows above the contacts. The loading header is sized
     * from the feature count: three features give createLoad(3, ...), and a null array gives 0. No
     * footer and no second selection model are used.
     */
    public ContactAdapter(@NonNull LifecycleOwner lifecycleOwner, @NonNull MutableLiveData<Void> onSearch,
                          @Nullable FeatureItem[] features, @Nullable MutableLiveData<Integer> countData,
                          @NonNull SelectionModel selection) {
        this(buildAdapter(lifecycleOwner, selection, null),
            new SubAdapter[]{
                    SearchAdapter.createSearch(onSearch),
                    new SessionListAdapter(features, countData)
            },
            EmptyLoadAdapter.createLoad(features != null ? features.length : 0, R.string.empty_contacts),
            null, lifecycleOwner, selection);
    }

    /**
     * Search-result variant with no leading sub-adapters and no header, only a search-empty
     * footer. Taps are applied to filter as well as selection when filter is non-null.
     */
    public ContactAdapter(@NonNull LifecycleOwner lifecycleOwner,
                          @NonNull SelectionModel selection, @Nullable SelectionModel filter) {
        this(buildAdapter(lifecycleOwner, selection, filter), null, null,
            EmptyLoadAdapter.createSearchEmpty(), lifecycleOwner, selection);
    }

    private ContactAdapter(BaseRecyclerDelegate<FriendContact> adapter, SubAdapter[] contents,
                           EmptyLoadAdapter header, EmptyLoadAdapter footer, @NonNull LifecycleOwner lifecycleOwner, @NonNull SelectionModel selectionModel) {
        super(adapter, contents, header, footer);
        // The observer is bound to lifecycleOwner, so LiveData drops it when that owner is
        // destroyed.
        selectionModel.getMultiChanges().observe(lifecycleOwner, this::refresh);
    }

    /**
     * Ignores the emitted value. Any selection change can alter the picked or enabled state of any
     * row, so the whole list is rebound.
     */
    private void refresh(Object any) {
        notifyDataSetChanged();
    }

    private static BaseRecyclerDelegate<FriendContact> buildAdapter(LifecycleOwner lifecycleOwner,
                                                                    SelectionModel selection, @Nullable SelectionModel model) {
        return new BaseRecyclerDelegate<FriendContact>(buildClickListener(selection, model)) {

            @Override
            protected ItemViewHolder createItemHolder(ViewGroup parent) {
                // Picks the holder class once per created view. bindItem later casts to the class
                // chosen here, so both branches rely on isMulti() giving the same answer.
                if (selection.isMulti()) {
                    return new UserInfoPickViewHolder(parent, lifecycleOwner);
                }
                return new UserInfoHolder(parent, lifecycleOwner);
            }

            @Override
            protected void bindItem(ItemViewHolder holder, int position, FriendContact data, SearchQuery keywords) {
                // The last two bind arguments take the positions GlobalSearchAdapter fills with
                // "not disabled" and "picked". Here a contact is enabled unless contactConverter
                // rejects it, and it is shown as picked when the converter accepts it.
                if (selection.isMulti()) {
                    ((UserInfoPickViewHolder) holder).bind(data, keywords,
                            !contactConverter.rejects(selection, data), contactConverter.accepts(selection, data));
                } else {
                    ((UserInfoHolder) holder).bindUserWithQuery(data, keywords);
                }
            }

        };
    }

    private static OnItemClickListener buildClickListener(@NonNull SelectionModel selection, @Nullable SelectionModel model) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                if (item instanceof FriendContact) {
                    FriendContact sessionItem = (FriendContact) item;
                    // Applies the contact to the main selection first, then to the optional second
                    // model. Taps on items that are not FriendContact do nothing.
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
