/*
 * Shows team members grouped into sections with role-aware rows, behind a search-text sub-adapter
 * driven by the query LiveData. The delegate turns section keys into header text, swaps the
 * special "*" key for a fixed label, and binds each contact through
 * TeamMemberListViewHolder.bindMemberWithRole.
 */
package com.cynolio.adapter;

import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.adapter.base.SectionListAdapter;
import com.cynolio.base.search.SearchQuery;
import com.cynolio.common.adpter.CompositeAdapter;
import com.cynolio.common.adpter.ItemViewHolder;
import com.cynolio.common.adpter.OnItemClickListener;
import com.cynolio.item.TeamMemberListViewHolder;
import com.cynolio.team.list.SearchAdapter;
import com.cynolio.service.entity.UserContact;

public class TeamRoleListAdapter extends SectionListAdapter<UserContact> {


    public TeamRoleListAdapter(MutableLiveData<String> query, OnItemClickListener listener) {
        super(createRoleDelegate(listener), new CompositeAdapter.SubAdapter[] {
                SearchAdapter.createSearchText(query)
        }, null);
    }

    private static BaseRecyclerDelegate<UserContact> createRoleDelegate(OnItemClickListener listener) {
        // Passes withCount as false; this two-argument constructor also sets center to true.
        return new BaseRecyclerDelegate<UserContact>(false, listener) {
            @Override
            protected String formatText(String v) {
                // Only the exact key "*" is relabelled; every other key falls back to the base
                // formatting.
                return "*".equals(v) ? "群主/管理员" : super.formatText(v);
            }

            @Override
            protected ItemViewHolder<UserContact> createItemHolder(ViewGroup parent) {
                return new TeamMemberListViewHolder(parent);
            }

            @Override
            protected void bindItem(ItemViewHolder<UserContact> holder, int position, UserContact data,
                                    SearchQuery query) {
                TeamMemberListViewHolder h = (TeamMemberListViewHolder) holder;
                h.bindMemberWithRole(data, query);
            }
        };
    }
}
