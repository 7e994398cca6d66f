/*
 * Shows the clubs of one team in a RecyclerView with a single row type, and shows an empty
 * placeholder when there are none. The list is fetched in onCreate through
 * sessionVM.getFriendRequests and copied into the clubs list that the adapter was built on.
 * Tapping a row opens TeamClubEditActivity for that club. The toolbar's right action opens
 * TeamClubAddActivity for the same team id.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.widget.CharacterImageView;

import java.util.ArrayList;
import java.util.List;

public class TeamClubListActivity extends TeamActivityVM {

    public static void start(final Context context, long teamId) {
        Intent intent = new Intent();
        intent.setClass(context, TeamClubListActivity.class);
        // The team id travels under "data", and readIntentData reads it back with a default of 0.
        intent.putExtra("data", teamId);
        context.startActivity(intent);
    }

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<TeamClub> adapter;
    /**
     * The adapter is constructed over this same list instance, so showClubs must change it in
     * place and call notifyDataSetChanged rather than replace it.
     */
    private List<TeamClub> clubs = new ArrayList<>();
    private View emptyView;

    private long teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_club_list);
        readIntentData();
        setupToolbar();
        bindViews();
        setupList();
        // loadClubs has to come after setupList, because showClubs notifies the adapter.
        loadClubs();
    }

    private void readIntentData() {
        Intent intent = getIntent();
        teamId = intent.getLongExtra("data", 0);
    }

    private void setupToolbar() {
        TitleOptions options = new TitleOptions();
        options.title = getString(R.string.team_club);
        options.rightText = getString(R.string.add);
        initTitle(R.id.tool_bar, options);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.team_club_list);
        emptyView = findViewById(R.id.emptyBg);
    }

    @Override
    protected void onActionClick() {
        super.onActionClick();
        // Passes the team id on, so the new club is added to the team this list shows.
        TeamClubAddActivity.start(this, teamId);
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<TeamClub>(clubs, new EmptyItemListener() {

            @Override
            public void onItemClick(View view, int position, Object item) {
                openEditor(view, position, (TeamClub) item);
            }

            public void openEditor(View view, int position, TeamClub club) {
                // The outer activity is the launch context, because inside the listener this
                // refers to the listener.
                TeamClubEditActivity.start(TeamClubListActivity.this, club);
            }
        });
        adapter.setFactory(new ViewHolderFactory() {

            @Override
            public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                return new ClubViewHolder(parent);
            }

            @Override
            public int getItemType(Object data, int position) {
                // Every row uses the same holder, so the type is always 0.
                return 0;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadClubs() {
        // Observed with this activity as the owner. Each emitted list replaces the shown contents
        // through showClubs.
        sessionVM.getFriendRequests(teamId).observe(this, this::showClubs);
    }

    private void showClubs(List<TeamClub> list) {
        // Null and empty both show the empty state after clearing any previous rows.
        if (list == null || list.size() <= 0) {
            clubs.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            clubs.clear();
            clubs.addAll(list);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A non-static inner class built from item_team_club. initViews looks its views up, and
     * bindClub fills them for each item.
     */
    public class ClubViewHolder extends BaseViewHolder {

        public CharacterImageView avatarView;
        public TextView titleView;
        public TextView descView;

        public ClubViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_team_club);
        }

        @Override
        public void initViews() {
            avatarView = (CharacterImageView) findView(R.id.avatar);
            titleView = (TextView) findView(R.id.title);
            descView = (TextView) findView(R.id.desc);
        }

        @Override
        protected void onBind(Object data) {
            bindClub((TeamClub) data);
        }

        protected void bindClub(TeamClub club) {
            titleView.setText(club.getTitle());
            descView.setText(club.getIntro());
            // The avatar view is given both the club title and its icon URL.
            avatarView.setAvatar(club.getTitle(), club.getIcon());
        }

    }
}
