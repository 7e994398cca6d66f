/*
 * Shows a list of UserContact entries and builds every row with a TeamMemberViewHolder; the data
 * list and the click listener go straight to the base adapter.
 */
package com.cynolio.adapter;

import android.view.ViewGroup;

import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.item.TeamMemberViewHolder;
import com.cynolio.service.entity.UserContact;

import java.util.List;

public class MemberListAdapter extends BaseRecyclerAdapter<UserContact> {

    public MemberListAdapter(List<UserContact> dataSet, OnItemClickListener<UserContact> listener) {
        super(dataSet, listener);

        setFactory(new ViewHolderFactory<UserContact>() {
            @Override
            public BaseViewHolder onCreateHolder(ViewGroup parent, int type) {
                return new TeamMemberViewHolder(parent);
            }

            @Override
            public int getItemType(UserContact data, int position) {
                // Every contact reports view type 0, so onCreateHolder always receives the same
                // type and only one kind of holder is ever created.
                return 0;
            }
        });
    }

}
