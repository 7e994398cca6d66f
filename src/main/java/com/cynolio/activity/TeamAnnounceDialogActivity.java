/*
 * Shows one team announcement in TeamAnnounceDetailFragment; the announcement arrives through the
 * intent as a serializable extra under the key data.
 */
package com.cynolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynolio.R;
import com.cynolio.common.activity.BaseActivity;
import com.cynolio.service.entity.Announcement;
import com.cynolio.team.ui.TeamAnnounceDetailFragment;

/**
 * 群公告详情。
 */
public class TeamAnnounceDialogActivity extends BaseActivity {

    public static void start(Context context, Announcement announcement) {
        Intent intent = new Intent(context, TeamAnnounceDialogActivity.class);
        intent.putExtra("data", announcement);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // The cast relies on start having put an Announcement under data; a missing extra yields
        // null, which is passed on to the fragment unchanged.
        replaceFragment(R.id.fragment_container, TeamAnnounceDetailFragment.newInstance(
                (Announcement) getIntent().getSerializableExtra("data")));
    }
}
