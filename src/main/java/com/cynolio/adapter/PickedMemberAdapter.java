/*
 * Displays the keys currently selected in a SelectionModel as avatar items and keeps them in step
 * with that model. The constructor starts from an empty list, then registers a holder factory, a
 * click listener and an observer on the model's multi-change LiveData, and each change replaces
 * the whole item list with model.getSelectedList(). Tapping an item hands its key back to
 * model.select. Each holder looks up the key's SelectionExtra in the same model to draw the
 * avatar.
 */
package com.cynolio.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.cynolio.R;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.widget.CharacterImageView;

import java.util.ArrayList;

public class PickedMemberAdapter extends BaseRecyclerAdapter<SelectionModel.SelectionKey> {

    /**
     * Scopes the multi-change observer, so the LiveData stops delivering updates once this
     * lifecycle is destroyed.
     */
    private LifecycleOwner owner;

    private SelectionModel  model;

    public PickedMemberAdapter(LifecycleOwner owner, SelectionModel model) {
        super(new ArrayList<>());
        this.owner = owner;
        this.model = model;
        // Must run after owner and model are assigned, because the factory and the observer both
        // capture them.
        initListeners();
    }

    private void loadPicked() {
        replaceItems(model.getSelectedList());
    }

    private void initListeners() {
        setFactory(new ViewHolderFactory<SelectionModel.SelectionKey>() {
            @Override
            public BaseViewHolder onCreateHolder(ViewGroup parent, int type) {
                return new PickedViewHolder(parent, model);
            }

            @Override
            public int getItemType(SelectionModel.SelectionKey data, int position) {
                return 0;
            }
        });
        setItemListener(new OnItemClickListener<SelectionModel.SelectionKey>() {
            @Override
            public boolean onItemLongClick(View view, int position, SelectionModel.SelectionKey data) {
                return longClickKey(view, position, data);
            }

            @Override
            public void onItemClick(View view, int position, SelectionModel.SelectionKey data) {
                clickKey(view, position, data);
            }

            public void clickKey(View view, int position, SelectionModel.SelectionKey data) {
                // Sends the tapped key back to the model; if that fires a multi-change, the
                // observer reloads this list from the model.
                model.select(data);
            }

            public boolean longClickKey(View view, int position, SelectionModel.SelectionKey data) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });

        model.getMultiChanges().observe(owner, this::onPickedChanged);
    }

    /**
     * The change payload is ignored; any change triggers a full reload of the selected list.
     */
    private void onPickedChanged(Object data) {
        loadPicked();
    }

    static class PickedViewHolder extends BaseViewHolder<SelectionModel.SelectionKey> {

        public CharacterImageView avatar;

        private final SelectionModel model;

        public PickedViewHolder(ViewGroup parent, SelectionModel model) {
            super(parent, R.layout.item_picked);
            this.model = model;
        }

        @Override
        public void initViews() {
            avatar = findView(R.id.avatar);
        }

        @Override
        protected void onBind(SelectionModel.SelectionKey key) {
            // Name and label come from the model's extra for this key rather than from the key
            // itself, and extra is used without a null check, so each shown key needs an extra in
            // the model.
            SelectionModel.SelectionExtra extra = model.getExtra(key);
            avatar.setAvatar(extra.name, extra.label);
        }
    }
}
