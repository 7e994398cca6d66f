/*
 * Shows a friend contact as a search result with an avatar, a name and an optional nick line.
 * onBind passes no query and shows the plain name. bindUserWithQuery lets highlightMatch color the
 * name when it matched the query itself, or otherwise reveal a nick line with the match
 * highlighted.
 */
package com.cynolio.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.helper.SpanUtils;
import com.cynolio.service.entity.FriendContact;
import com.cynolio.widget.CharacterImageView;

public final class UserSearchHolder extends ItemViewHolder {

    public CharacterImageView avatarView;
    public TextView nameView;
    public TextView nickView;

    public UserSearchHolder(ViewGroup parent, androidx.lifecycle.LifecycleOwner owner) {
        super(parent, R.layout.item_user_info_search);
    }

    @Override
    protected void onBind(Object object) {
        FriendContact user = (FriendContact) object;
        bindUser(user);
    }

    @Override
    public void initViews() {
        avatarView = (CharacterImageView) findView(R.id.avatar);
        nameView = (TextView) findView(R.id.l1);
        nickView = (TextView) findView(R.id.l2);
    }

    protected void bindUser(FriendContact user) {
        bindUserWithQuery(user, null);
    }

    public final void bindUserWithQuery(FriendContact user, SearchQuery query) {
        highlightMatch(user, query);
    }

    private void highlightMatch(FriendContact user, SearchQuery query) {
        // The match is computed only when both user and query are present. A null user gives a
        // null name and mobile to the avatar.
        SearchQuery.ColoredRange colorRange = (user != null && query != null) ? user.findMatch(query) : null;
        String preferredName = user != null ? user.getPreferredName() : null;
        avatarView.setAvatar(preferredName, user != null ? user.getMobile() : null);

        // With no match or an empty name, the plain name is shown and the nick line hidden, which
        // is the path onBind takes.
        if (colorRange == null || TextUtils.isEmpty(preferredName)) {
            // show title
            nameView.setText(preferredName);
            setDetailHidden(true);
            return;
        }

        // When the matched text is the display name itself, it is highlighted in place; otherwise
        // the match came from other text, so the nick line is revealed with the user name
        // highlighted after the nick prefix.
        if (colorRange.text.equals(preferredName)) {
            // keyword hit highlight
            nameView.setText(SpanUtils.colorRange(context, colorRange, R.color.text_query_hit));
            setDetailHidden(true);
        } else {
            // name hit
            setDetailHidden(false);
            nameView.setText(preferredName);

            String nick = user.getUserName();
            nickView.setText(SpanUtils.highlightMatch(context, nick, R.string.nick_prefix, colorRange, R.color.text_query_hit));
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden nick line takes no space in the row.
     */
    private void setDetailHidden(boolean hidden) {
        nickView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
