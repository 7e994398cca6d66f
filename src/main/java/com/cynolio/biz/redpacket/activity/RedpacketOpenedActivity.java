/*
 * Displays an opened red packet as a list. onCreate reads a RedpacketDetail and two flags from the
 * intent, then initRecycler sets up a RecyclerView whose TypedItemAdapter uses
 * RedpacketViewHolderFactory to map integer view types to rows. bindData then fills the list with
 * a header, a summary, an optional claims header, a nick row and divider for each claim snapshot,
 * and a footer. A missing detail closes the page before anything is drawn.
 */
package com.cynolio.biz.redpacket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.biz.redpacket.activity.adapter.OpenedUserViewHolder;
import com.cynolio.biz.redpacket.activity.adapter.RedpacketViewHolderFactory;
import com.cynolio.biz.redpacket.activity.adapter.SummaryViewHolder;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.common.adpter.TypedItemAdapter;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.service.entity.UserInfo;
import com.cynolio.service.model.RedpacketDetail;
import com.cynolio.service.model.RedpacketSnapshot;
import com.cynolio.viewmodel.WalletViewModel;

public class RedpacketOpenedActivity extends TitleActivity {

    /**
     * Created in initRecycler, which onCreate calls before bindData uses it.
     */
    private TypedItemAdapter adapter;
    private View expiredView;

    /**
     * @param context  context
     * @param data     data
     * @param team     team
     * @param lucky    expired flag
     */
    public static void start(
            Context context,
            RedpacketDetail data,
            boolean team,
            boolean lucky) {
        Intent intent = new Intent(context, RedpacketOpenedActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("extra_team", team);
        // The lucky argument is stored under the extra_expire key, which onCreate reads back as
        // isExpired.
        intent.putExtra("extra_expire", lucky);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_opened);
        initTitleBar();
        final Intent intent = getIntent();
        final RedpacketDetail data = (RedpacketDetail) intent
                .getSerializableExtra("data");
        // When the extras are absent, team defaults to true and the expired flag defaults to
        // false.
        final boolean isTeam = intent.getBooleanExtra("extra_team", true);
        final boolean isExpired = intent.getBooleanExtra("extra_expire", false);
        if (data == null) {
            finish();
            return;
        }

        // draw recycler first
        initRecycler();

        // update data
        bindData(data, isTeam, isExpired);
    }

    /**
     * init recycler
     */
    private void initRecycler() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TypedItemAdapter();
        adapter.setFactory(new RedpacketViewHolderFactory());
        recyclerView.setAdapter(adapter);

        // expired text
        expiredView = findViewById(R.id.expired);
    }

    /**
     * draw data
     *
     * @param data      data
     * @param isTeam    team
     * @param isExpired expired
     */
    private void bindData(RedpacketDetail data, boolean isTeam, boolean isExpired) {
        expiredView.setVisibility(isExpired ? View.VISIBLE : View.GONE);
        /*
         * view types:
         * 0: header
         * 1: title
         * 100: logs header, per user 2 and 3, footer 101
         * 2: nick
         * 3: divider
         */
        adapter.clear();
        // The list is cleared first, so calling bindData again does not duplicate rows. The header
        // row receives the whole detail object.
        adapter.addTyped(0, data);
        // title
        WalletViewModel walletVM = getViewModel(WalletViewModel.class);
        // The summary row gets the current wallet user id together with both flags.
        adapter.addTyped(1, new SummaryViewHolder.SummaryData(
                data,
                walletVM.getUserId(),
                isTeam,
                isExpired));
        // user list
        final boolean hasClaims = data.getSnapshots() != null && !data.getSnapshots().isEmpty();
        // When snapshots are null or empty, both the claims header and the per-user rows are
        // skipped, leaving header, summary and footer.
        if (hasClaims) {
            // header
            adapter.addTyped(100, null);
        }
        if (hasClaims) {
            for (RedpacketSnapshot snapshot : data.getSnapshots()) {
                // nick / avatar
                UserInfo user = data.findUser(snapshot.getUid());
                // A claimant not found by findUser falls back to UserInfo.create(), so each
                // snapshot still gets a row.
                if (user == null) {
                    user = UserInfo.create();
                }
                adapter.addTyped(2, new OpenedUserViewHolder.OpenedUserData(snapshot, user));
                // divider
                adapter.addTyped(3, null);
            }
        }
        // footer
        adapter.addTyped(101, null);
    }

    /**
     * Sets up the toolbar with an empty title and a fixed background colour.
     */
    private void initTitleBar() {
        TitleOptions options = new TitleOptions();
        options.title = "";
        options.backgroundColor = 0xffe44409;
        initTitle(R.id.tool_bar, options);
    }
}
