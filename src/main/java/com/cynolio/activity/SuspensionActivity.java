/*
 * Lists the team applications currently marked as floating and reopens the one tapped. onResume
 * rebuilds the clubs list and the shown titles together from ContactViewModel, so one list
 * position indexes both. The click handler reads clubs at that position, and open builds a
 * TeamClub for GameWebViewActivity.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynolio.R;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.SuspendedTeamClub;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.viewmodel.ContactViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗入口：列出已悬浮的群应用，点击重新打开。
 */
public class SuspensionActivity extends TitleActivity {

    /**
     * Holds only the floating entries, in the same order as the adapter's titles; it is refilled
     * on each resume.
     */
    private final List<SuspendedTeamClub> clubs = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, SuspensionActivity.class);
        // Started from the float window with the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suspension);
        TitleOptions options = new TitleOptions();
        options.title = "悬浮应用";
        initTitle(R.id.tool_bar, options);
        ListView listView = findViewById(R.id.list);
        listView.setOnItemClickListener((parent, view, position, id) -> open(clubs.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the list reflects the current floating state each time the
        // page returns to the front.
        List<SuspendedTeamClub> all = getViewModel(ContactViewModel.class).getAllContacts();
        clubs.clear();
        List<String> titles = new ArrayList<>();
        // A null result leaves both lists empty and shows an empty list.
        if (all != null) {
            for (SuspendedTeamClub club : all) {
                if (club.isSuspension()) {
                    clubs.add(club);
                    titles.add(club.getTitle());
                }
            }
        }
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    /**
     * Copies the fields one by one into a new TeamClub and marks it floating, then closes this
     * page so that back from the web view does not return here.
     */
    private void open(SuspendedTeamClub suspended) {
        TeamClub club = new TeamClub();
        club.setId(suspended.getId());
        club.setTid(suspended.getTid());
        club.setTitle(suspended.getTitle());
        club.setIcon(suspended.getIcon());
        club.setIntro(suspended.getIntro());
        club.setUrl(suspended.getUrl());
        club.setBits(suspended.getBits());
        club.setSuspension(true);
        GameWebViewActivity.start(this, club);
        finish();
    }
}
