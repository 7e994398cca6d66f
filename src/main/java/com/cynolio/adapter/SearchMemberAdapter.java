/*
 * Lists search hits for team members, pairing each highlight result with the contact at the same
 * index. The item count comes from the highlight list alone and is zero when that list is null.
 * Binding reads both lists at the same position, so members must have at least as many entries as
 * highlights. Each row shows the contact's avatar and the matched text with one highlighted span.
 */
package com.cynolio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.item.TeamMemberHolder;
import com.cynolio.model.SearchResultFactory;
import com.cynolio.service.entity.UserContact;
import com.cynolio.widget.HighLightTextView;

import java.util.List;

public class SearchMemberAdapter extends RecyclerView.Adapter<TeamMemberHolder>{

    private List<SearchResultFactory.SearchResult> highlights;
    private List<UserContact> members;


    public SearchMemberAdapter(List<SearchResultFactory.SearchResult> highlights, List<UserContact> members) {
        this.highlights = highlights;
        this.members = members;
    }

    @Override
    public TeamMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TeamMemberHolder holder, int position) {
        bindMember(holder, position);
    }

    @Override
    public int getItemCount() {
        return highlights != null ? highlights.size() : 0;
    }


    public TeamMemberHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.search_team_member_holder, parent, false);
        return new TeamMemberHolder(v);
    }

    public void bindMember(TeamMemberHolder holder, int position) {
        UserContact contact = members.get(position);
        holder.headView.setAvatar(contact.getPreferredName(), contact.getMobile());

        SearchResultFactory.SearchResult highlight = highlights.get(position);
        highlightText(holder.nameText, highlight);

        holder.itemView.setOnClickListener(v -> {
        });
    }

    private void highlightText(HighLightTextView text, SearchResultFactory.SearchResult highlight) {
        // positions holds the match range as start then end; for example positions {2, 5} passes
        // start 2 and end 5 to setHighlight, and an array with fewer than two entries throws.
        int start = highlight.positions[0];
        int end = highlight.positions[1];
        text.setHighlight(highlight.text, start, end);
    }

}
