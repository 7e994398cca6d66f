/*
 * Builds the body of a confirmation dialog that shows a horizontal strip of member avatars, while
 * subclasses supply the layout and fill a header from the stored title and url. bindView sets up a
 * RecyclerView with a TypedItemAdapter whose rows come from CardViewHolderFactory, and it
 * alternates spacer and avatar rows. Subclass bindView overrides call super.bindView first and
 * then bind their own header views.
 */
package com.cynolio.card;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.TypedItemAdapter;
import com.cynolio.common.adpter.ViewTypeResolver;
import com.cynolio.common.dialog.CommonDialog;
import com.cynolio.service.model.SelectionModel;
import com.cynolio.widget.CharacterImageView;

import java.util.List;
import java.util.Map;

public abstract class SendCardBase implements CommonDialog.CustomViewProvider {
    /**
     * Avatars appear in this list's order, and each key is looked up in memberAvatars to get that
     * avatar's row data.
     */
    private final List<SelectionModel.SessionKey> members;
    private final Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> memberAvatars;
    private final String title;
    private final String url;

    /**
     * Stores the given list and map references; it does not copy them.
     */
    public SendCardBase(String title, String url, List<SelectionModel.SessionKey> members, Map<SelectionModel.SessionKey, SelectionModel.SelectionExtra> memberAvatars) {
        this.title = title;
        this.url = url;
        this.members = members;
        this.memberAvatars = memberAvatars;
    }

    String getTitle() {
        return title;
    }

    String getUrl() {
        return url;
    }

    @Override
    public void bindView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // A horizontal, non-reversed layout makes the avatars run left to right.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        TypedItemAdapter adapter = new TypedItemAdapter();
        adapter.setFactory(new CardViewHolderFactory());
        recyclerView.setAdapter(adapter);
        adapter.clear();
        // The strip starts with a spacer and each member adds an avatar and then a spacer, so
        // members [a, b] give space, a, space, b, space: 2n+1 rows.
        adapter.addTyped(CardViewHolderFactory.TYPE_SPACE, null);
        for (SelectionModel.SessionKey key : members) {
            // The type tag picks the holder, and the map value becomes the data passed to
            // AvatarViewHolder.onBind.
            adapter.addTyped(CardViewHolderFactory.TYPE_AVATAR, memberAvatars.get(key));
            adapter.addTyped(CardViewHolderFactory.TYPE_SPACE, null);
        }
        // One notification after all rows are added refreshes the whole list at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns the type ints passed to addTyped into holders: TYPE_AVATAR gives AvatarViewHolder and
     * TYPE_SPACE gives SpaceViewHolder.
     */
    private static class CardViewHolderFactory extends ViewTypeResolver {

        private static final int TYPE_AVATAR = 0;

        private static final int TYPE_SPACE = 1;

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_AVATAR:
                    return new AvatarViewHolder(parent);
                case TYPE_SPACE:
                    return new SpaceViewHolder(parent);
                default:
                    return null;
            }
        }
    }

    /**
     * A spacer row only inflates its layout; its data is the null added with TYPE_SPACE, cast to
     * Void.
     */
    private static class SpaceViewHolder extends BaseViewHolder {
        SpaceViewHolder(ViewGroup parent) {
            super(parent, R.layout.team_dialog_send_card_vh_space);
        }

        @Override
        public void initViews() {

        }

        @Override
        protected void onBind(Object data) {
            bindSpace((Void) data);
        }

        protected void bindSpace(Void s) {

        }
    }

    private static class AvatarViewHolder extends BaseViewHolder {
        private CharacterImageView avatarView;

        AvatarViewHolder(ViewGroup parent) {
            super(parent, R.layout.team_dialog_send_card_vh_avatar);
        }

        @Override
        public void initViews() {
            // The avatar layout's root view is itself the CharacterImageView, so itemView is cast
            // directly.
            avatarView = (CharacterImageView) itemView;
        }

        @Override
        protected void onBind(Object data) {
            bindAvatar((SelectionModel.SelectionExtra) data);
        }

        protected void bindAvatar(SelectionModel.SelectionExtra s) {
            // Draws the avatar from the entry's name and label.
            avatarView.setAvatar(s.getName(), s.getLabel());
        }
    }
}
