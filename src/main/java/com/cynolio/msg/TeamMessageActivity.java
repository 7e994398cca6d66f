/*
 * Shows a group chat screen for the team whose id arrives as the "account" extra, using an
 * OffsetMessageFragment. onPostInit hides the club entry, subscribes to team and session events,
 * fetches the team once and loads its club list. Fetched or updated team info goes through
 * bindTeam, which sets the title and the announcement and configures the fragment. The popup
 * adapter and every club-result handler share the clubs list; the handlers refill it in place and
 * then set the entry's visibility.
 */
package com.cynolio.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynolio.R;
import com.cynolio.activity.GameWebViewActivity;
import com.cynolio.activity.TeamSettingActivity;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.adpter.BaseRecyclerAdapter;
import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.msg.action.AlbumAction;
import com.cynolio.msg.action.CameraAction;
import com.cynolio.msg.action.CardAction;
import com.cynolio.msg.action.LocationAction;
import com.cynolio.msg.action.RedpacketAction;
import com.cynolio.msg.fragment.BaseMessageActivityVM;
import com.cynolio.msg.fragment.MessageFragment;
import com.cynolio.msg.fragment.OffsetMessageFragment;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.repo.TeamRepo;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.team.ui.TeamAnnounceView;
import com.cynolio.widget.CharacterImageView;
import com.cynolio.widget.TeamClubPopupWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 群聊界面
 *
 */
public class TeamMessageActivity extends BaseMessageActivityVM {


    private TeamInfo teamInfo;

    private View muteIcon;

    /**
     * Refilled in place and never replaced, so the adapter built in toggleClubPopup keeps reading
     * the current contents.
     */
    private List<TeamClub> clubs = new ArrayList<>();

    public static void start(Context context, long account, Message2 anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }

        // Always opens as SessionType.T. CLEAR_TOP together with SINGLE_TOP reuses an existing
        // instance of this activity in the task.
        intent.putExtra("type", SessionType.T);
        intent.setClass(context, TeamMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private TeamAnnounceView announceView = new TeamAnnounceView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPreInit() {
        super.onPreInit();
        muteIcon = findViewById(R.id.mute_icon);
        teamClubView = findViewById(R.id.team_club);

        // Takes its view model from getViewModel(ContactViewModel.class) rather than from the
        // activity's viewModel field.
        announceView.setup(getViewModel(ContactViewModel.class), findViewById(R.id.team_message_announce));

    }

    private void updateMuteIcon() {
        // Read on each resume rather than observed, so the icon changes only when the screen
        // resumes.
        boolean muted = viewModel.getTeamRepo().isTeamFlagSet(sessionId);
        this.muteIcon.setVisibility(muted ? View.VISIBLE : View.GONE);

    }

    BaseRecyclerAdapter adapter;
    private TeamClubPopupWindow popupWindow;

    @Override
    protected void onPostInit() {
        super.onPostInit();
        teamClubView.setOnClickListener(this::onClubClick);
        // Stays hidden until a club result with at least one entry arrives.
        teamClubView.setVisibility(View.GONE);
        observeLiveData();
        // Passing true makes a failed load show a toast before the screen closes.
        fetchTeam(true);

        observeMembers();
    }

    private void onClubClick(View view) {
        toggleClubPopup();
    }

    private void toggleClubPopup() {
        // The adapter and the popup are built on the first click only and then reused.
        if (popupWindow == null) {
            adapter = new BaseRecyclerAdapter<>(clubs, new EmptyItemListener() {
                @Override
                public void onItemClick(View view, int position, Object item) {
                    onClubItemClick(view, position, (TeamClub) item);
                }

                public void onClubItemClick(View view, int position, TeamClub item) {
                    GameWebViewActivity.start(view.getContext(), item);
                    popupWindow.dismiss();
                }
            });

            adapter.setFactory(new ViewHolderFactory() {
                @Override
                public BaseViewHolder onCreateHolder(ViewGroup parent, int type) {
                    return new ClubMessageViewHolder(parent);
                }

                @Override
                public int getItemType(Object source, int position) {
                    // Every row uses type 0 and therefore a ClubMessageViewHolder.
                    return 0;
                }
            });

            popupWindow = new TeamClubPopupWindow(this, adapter);
        }


        // Each click flips the popup between shown and dismissed.
        showClubPopup(!popupWindow.isShowing());
    }


    private void showClubPopup(boolean show) {
        // There is nothing to hide before the popup has been built, for example when
        // refreshClubVisibility runs with no clubs.
        if (popupWindow == null) {
            return;
        }
        if (!show) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(teamClubView, 0, 0, Gravity.TOP);
        }
    }

    private OffsetMessageFragment offsetFragment;

    @Override
    protected MessageFragment createFragment() {

        Bundle extras = getIntent().getExtras();
        // The type extra is always overwritten with T before the fragment is built.
        extras.putSerializable("type", SessionType.T);
        extras.putSerializable("extra_action", getMessageItems());
        // Kept in a field because bindTeam, onMembershipChanged and onSessionChanged call it
        // directly.
        offsetFragment = new OffsetMessageFragment();
        offsetFragment.setArguments(extras);
        return offsetFragment;
    }

    @Override
    public void onActionClick() {
        TeamSettingActivity.open(this, sessionId);
    }


    @Override
    protected void initViews() {
        addMessageItems(
                new AlbumAction(),
                new CameraAction(),
                new LocationAction(),
                new CardAction(),
                new RedpacketAction(false)
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMuteIcon();
    }

    private void fetchTeam(boolean activeFetch) {
        LiveDataHelper.observeForeverOnce(viewModel.loadTeamInfo(sessionId),
                team -> onTeamFetched(activeFetch, team));
    }

    private void onTeamFetched(boolean activeFetch, TeamInfo team) {
        // A null team closes the screen whether or not the fetch was active; only an active fetch
        // shows the failure toast.
        if (team == null) {
            if (activeFetch) {
                ToastUtils.showText(this, getString(R.string.fetch_team_info_fail));
            }
            finish();
        } else {
            bindTeam(team);
        }
    }

    private View teamClubView;

    private void observeMembers() {
        viewModel.getTeamRepo().fetchTeamSettings(sessionId)
                .observe(this, this::onMembersResult);
    }

    private void onMembersResult(Result result) {
        if (result.isSuccess()) {
            clubs.clear();
            // The result data is cast to a collection of TeamClub.
            clubs.addAll((Collection<? extends TeamClub>) result.getData());
            refreshClubVisibility();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else {

            // On failure, the club list falls back to getTeamSettings, observed for the lifetime
            // of this activity.
            viewModel.getTeamRepo().getTeamSettings(sessionId)
                    .observe(this, this::onClubListUpdated);
        }
    }

    private void onClubListUpdated(List clubTeams) {
        clubs.clear();
        // Same replace-then-refresh steps as the success branch of onMembersResult.
        clubs.addAll(clubTeams);

        refreshClubVisibility();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshClubVisibility() {
        boolean hasClubs = clubs.size() > 0;
        teamClubView.setVisibility(hasClubs ? View.VISIBLE : View.GONE);
        if (!hasClubs) {
            // An emptied list also closes an open popup.
            showClubPopup(false);
        }
    }


    private void bindTeam(TeamInfo teamInfo) {
        if (teamInfo == null) {
            return;
        }

        // The count goes into a "(N)" suffix on the title.
        final int teamCount = viewModel.getTeamMemberCount(sessionId);

        this.teamInfo = teamInfo;
        // Uses offsetFragment, which is assigned in createFragment.
        offsetFragment.setSessionConfig(teamInfo);

        String extra = "(" + teamCount + ")";
        String title = teamInfo == null ? "" : teamInfo.getName();
        if (TextUtils.isEmpty(title)) {
            // An empty name falls back to the numeric session id.
            title = String.valueOf(sessionId);
        }

        int max = 13;
        // Example: with 12 members the suffix "(12)" has 4 characters, so a 10-character name is
        // cut to 7 characters plus "...", giving 14 characters in all.
        if (title.length() > max - extra.length()) {
            title = title.substring(0, max - extra.length() - 2) + "...";
        }
        getTitleView().setText(title + extra);

        announceView.update(teamInfo, viewModel.getUserId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6 together with RESULT_OK closes the screen; other results are
        // ignored.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }


    private void observeLiveData() {
        observeTeamRepo();
        observeSessionEvents();
    }

    private void observeTeamRepo() {
        TeamRepo teamRepo = viewModel.getTeamRepo();

        // These observers follow this activity's lifecycle, and each handler filters by sessionId
        // itself.
        teamRepo.getTeams().observe(this, this::onTeamsUpdated);

        teamRepo.getCurrentTeam().observe(this, this::onTeamRemoved);

        teamRepo.getTeamMembers().observe(this, this::onMembershipChanged);

        teamRepo.getSuccessLiveData().observe(this, this::onTeamListObserved);
    }

    private void onTeamsUpdated(List<TeamInfo> teams) {
        if (teams == null) {
            return;
        }

        for (TeamInfo team : teams) {
            // Binds the first team whose tid equals sessionId and stops scanning.
            if (team.getTid() == sessionId) {
                bindTeam(team);
                break;
            }
        }
    }

    private void onTeamRemoved(TeamInfo teamInfo) {
        if (teamInfo == null) {
            return;
        }

        // Closes the screen when the emitted team's tid is this session's.
        if (sessionId == teamInfo.getTid()) {
            finish();
        }
    }

    private void onMembershipChanged(List<TeamMember> joinedTeams) {
        boolean joinedFlag = false;
        // Scans the member entries for one whose tid is this session's.
        for (TeamMember joined : joinedTeams) {
            if (joined.getTid() == sessionId) {
                joinedFlag = true;
                break;
            }
        }

        if (joinedFlag) {
            // 如果重新加群的添加
            offsetFragment.reloadMessages();
            // Passing false keeps the refetch quiet on failure, though the screen still closes on
            // a null team.
            fetchTeam(false);
        }
    }

    private void onTeamListObserved(Boolean state) {
        // The emitted state is ignored, and every emission reads getTeamSettings once.
        LiveDataHelper.observeForeverOnce(viewModel.getTeamRepo().getTeamSettings(sessionId),
                this::onMembersLoaded);
    }

    private void onMembersLoaded(List clubTeams) {
        // Same refill as onClubListUpdated.
        clubs.clear();
        clubs.addAll(clubTeams);
        refreshClubVisibility();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void observeSessionEvents() {
        // Any emitted user id reloads the messages; the value itself is not checked.
        viewModel.getUserRepo().getUserIdLiveData().observe(this, this::onSessionChanged);

        viewModel.getMessageRepo().getSessionResets().observe(this, this::onFinishPair);
    }

    private void onSessionChanged(Long accountId) {
        offsetFragment.reloadMessages();
    }

    private void onFinishPair(Pair<Long, String> value) {
        // A null type name matches any type, so only the id must agree; value itself must be
        // non-null.
        if (TextUtils.equals(value.second, sessionType.name()) || value.second == null) {
            if (value.first == sessionId) {
                finish();
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.drawable.icon_more;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_team_message;
    }


    /**
     * An inner class, so each holder keeps a reference to this activity.
     */
    public final class ClubMessageViewHolder extends BaseViewHolder {

        public CharacterImageView avatarView;
        public TextView titleView;


        public ClubMessageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_team_club_message);
        }

        @Override
        public void initViews() {

            avatarView = (CharacterImageView) findView(R.id.avatar);

            titleView = (TextView) findView(R.id.title);

        }


        protected void bindItem(TeamClub item) {

            titleView.setText(item.getTitle());

            // The avatar is set from both the title and the icon.
            avatarView.setAvatar(item.getTitle(), item.getIcon());

        }

        @Override
        protected void onBind(Object item) {
            bindItem((TeamClub) item);
        }
    }
}
