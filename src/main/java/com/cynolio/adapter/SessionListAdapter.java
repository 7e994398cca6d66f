/*
 * Lists recent conversations and chooses a row holder for each entry from its session type. Team
 * sessions (SessionType.T) get MentionRecentHolder, SC sessions get SecretRecentHolder, and every
 * other type gets RecentMessageHolder. Each holder is built with the SessionFragment given to the
 * constructor.
 */
package com.cynolio.adapter;

import android.view.ViewGroup;

import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.item.MentionRecentHolder;
import com.cynolio.item.RecentMessageHolder;
import com.cynolio.item.SecretRecentHolder;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.team.base.SessionFragment;

import java.util.List;

/**
 * 会话列表适配器
 */

public class SessionListAdapter extends BaseRecyclerAdapter {

    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_TEAM = 1;
    public static final int VIEW_TYPE_SPECIAL = 2;

    /**
     * The factory reads this field through SessionListAdapter.this each time it creates a holder.
     */
    private SessionFragment presenter;

    public SessionListAdapter(SessionFragment presenter, List dataList,  OnItemClickListener clickListener) {
        super(dataList, clickListener);
        this.presenter = presenter;
        setFactory(new ViewHolderFactory<RecentContact>() {
            @Override
            public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                switch (viewType) {
                    case VIEW_TYPE_TEAM:
                        return new MentionRecentHolder(SessionListAdapter.this.presenter, parent);
                    case VIEW_TYPE_NORMAL:
                        return new RecentMessageHolder(SessionListAdapter.this.presenter, parent);
                    case VIEW_TYPE_SPECIAL:
                        return new SecretRecentHolder(SessionListAdapter.this.presenter, parent);
                    // Unknown view types fall back to the normal row holder.
                    default:
                        return new RecentMessageHolder(SessionListAdapter.this.presenter, parent);
                }
            }

            @Override
            public int getItemType(RecentContact entity, int position) {
                // The raw session type is mapped through SessionType.find; any result other than T
                // or SC is treated as a normal row.
                SessionType sessionType = SessionType.find(entity.getSessionType());
                if (sessionType == SessionType.T) {
                    return VIEW_TYPE_TEAM;
                } else if (sessionType == SessionType.SC) {
                    return VIEW_TYPE_SPECIAL;
                } else {
                    return VIEW_TYPE_NORMAL;
                }
            }
        });
    }
}
