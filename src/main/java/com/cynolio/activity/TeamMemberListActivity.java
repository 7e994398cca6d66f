/*
 * Keeps a RecyclerView of team members in step with three LiveData sources: the search query
 * handed to the adapter, the repo's team list and the repo's member list. A change in either repo
 * list that involves teamId reloads the members through TeamMemberVM. Each load replaces the
 * adapter content and rebuilds memberIds. The menu starts one of three pickers with request codes
 * 17, 18 and 19. onActivityResult turns the picked ids into a confirm dialog for removal or
 * muting, or into a direct add call, and each successful change reloads the list. A side letter
 * index scrolls the list to a section.
 */
package com.cynolio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.activity.vm.TeamActivityVM;
import com.cynolio.adapter.TeamRoleListAdapter;
import com.cynolio.base.util.NetworkUtils;
import com.cynolio.base.util.ToastUtils;
import com.cynolio.base.widget.LetterIndexView;
import com.cynolio.common.adpter.EmptyItemListener;
import com.cynolio.common.dialog.DialogUtils;
import com.cynolio.common.ui.title.TitleOptions;
import com.cynolio.viewmodel.TeamMemberVM;
import com.cynolio.model.ContactSectionList;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.TeamMember;
import com.cynolio.service.entity.UserContact;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.response.Result;
import com.cynolio.widget.popup.ActionPopup;
import com.cynolio.widget.popup.ActionPopupFactory;
import com.cynolio.widget.popup.ActionPopupItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists a team's members with a letter index. Opened from settings, it adds a menu to remove, mute
 * or add members, and member cards get the team id.
 */
public class TeamMemberListActivity extends TeamActivityVM{

    /**
     * Extra key for the fromSettings flag.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String EXTRA_ID = "EXTRA_ID";

    private TeamMemberVM teamMemberVM;

    private View rightActionView;
    public LetterIndexView letterIndexView;
    public TextView hitLetterView;
    private ActionPopup popup;

    private long teamId;
    private boolean fromSettings = false;
    private TeamRoleListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Handed to the adapter; each value observed here runs searchMembers with it.
     */
    protected final MutableLiveData<String> searchLiveData = new MutableLiveData<>();
    /**
     * "" means no letter is being touched.
     */
    private String lastLetter = "";

    /**
     * The LiveData of the current search, kept so its observers can be removed before the next
     * search.
     */
    private LiveData<ContactSectionList> searchResult;
    /** The uids of the members last loaded, the add picker's fixed picks. */
    private final List<Long> memberIds = new ArrayList<>();

    public static void start(Activity activity, long teamId, boolean fromSettings) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, teamId);
        intent.putExtra(EXTRA_DATA,fromSettings);
        intent.setClass(activity, TeamMemberListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member_layout);
        // The view model must exist before loadMembers runs.
        teamMemberVM = this.getViewModel(TeamMemberVM.class);
        readIntent();
        initToolbar();
        // bindViews must run before initAdapter, which uses the RecyclerView and the letter index.
        // initAdapter must run before observeData and loadMembers, whose callbacks call the
        // adapter.
        bindViews();
        initAdapter();
        observeData();
        loadMembers();
    }

    private void readIntent(){
        // A missing id defaults to 0.
        teamId = getIntent().getLongExtra(EXTRA_ID,0);
        fromSettings = getIntent().getBooleanExtra(EXTRA_DATA,false);
    }

    private void initToolbar(){
        TitleOptions titleOptions = new TitleOptions();
        titleOptions.title = getString(R.string.team_member);
        // The settings text, and so the menu action, is set only when opened from settings.
        if(fromSettings) {
            titleOptions.rightText = getString(R.string.settings);
        }
        initTitle(R.id.tool_bar,titleOptions);
    }

    private void searchMembers(String text){
        if (searchResult != null) {
            // Drops the previous search's observer, so an older search that finishes late cannot
            // overwrite a newer result.
            searchResult.removeObservers(this);
        }
        searchResult = teamMemberVM.search(teamId, text);
        searchResult.observe(this, this::onSearchResult);
    }

    private void observeData(){
        searchLiveData.observe(this,q -> searchMembers(q));
        sessionVM.getTeamRepo().getTeams().observe(this,this::onTeamListChanged);
        sessionVM.getTeamRepo().getTeamMembers().observe(this,this::onMemberListChanged);
    }

    private void onSearchResult(ContactSectionList cs){
        adapter.submitResult(cs);
    }

    private void onTeamListChanged(List<TeamInfo> teams){
        // A null or empty list is ignored.
        if(teams == null || teams.size() == 0) {
            return;
        }
        for (TeamInfo t : teams) {
            // The whole member list is reloaded when this team is in the update; the team data
            // itself is not used.
            if (t.getTid() == teamId) {
                loadMembers();
                break;
            }
        }
    }

    private void onMemberListChanged(List<TeamMember> teamMembers){
        boolean update = false;
        // Reloads only if the batch holds a member of this team; changes for other teams are
        // ignored.
        for(TeamMember u : teamMembers) {
            if(u.getTid() == teamId) {
                update = true;
                break;
            }
        }
        if(update) {
            loadMembers();
        }
    }

    @Override
    public void onActionClick() {
        if (popup == null) {
            // Built once on first use and reused, anchored to the right action view.
            popup = ActionPopupFactory.createTeamMemberMenu(this, this::onPopupItemClick);
        }
        popup.show(rightActionView);
    }

    private void onPopupItemClick(ActionPopupItem item) {
        switch (item.getType()){
            case ActionPopupFactory.TYPE_REMOVE_MEMBER:
                openRemoveMemberPicker();
                break;
            case ActionPopupFactory.TYPE_MUTE_MEMBER:
                openMuteMemberPicker();
                break;
            case ActionPopupFactory.TYPE_ADD_MEMBER:
                openAddMemberPicker();
                break;
        }
    }

    private void openMuteMemberPicker() {
        // The muted member ids go to the picker as fixed picks. Request code 18 is handled in
        // onActivityResult.
        List<Long> contacts = sessionVM.getMemberIds(teamId);
        startActivityForResult(PickerIntents.newPickIntent(this,
                R.string.team_member, 1, 500, teamId, contacts), 18);
    }

    private void openAddMemberPicker() {
        // The current members go to the friend picker as fixed picks. Request code 19 is handled
        // in onActivityResult.
        startActivityForResult(PickerIntents.newPickIntent(this,
                R.string.team_member, 1, 500, null, memberIds), 19);
    }

    public void openRemoveMemberPicker() {
        // 500 is passed to the picker and also formatted into the limit description, so change
        // both together. Request code 17 is handled in onActivityResult.
        startActivityForResult(PickerIntents.newPickIntent(this,
                R.string.pick_biz_remove_team_member, 1, 500,
                getString(R.string.every_time_kick_limit_desc, 500),
                teamId), 17);
    }

    private void bindViews(){
        recyclerView = findViewById(R.id.team_member_grid_view);
        rightActionView = findViewById(R.id.right_action);
        letterIndexView = findViewById(R.id.liv_index);
        hitLetterView = findViewById(R.id.hit_letter);
    }

    private void initAdapter(){
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        adapter = new TeamRoleListAdapter(searchLiveData,new EmptyItemListener<Object>(){
            @Override
            public void onItemClick(View view, int position, Object data) {
                // Rows whose data is not a UserContact are ignored.
                if(data == null || !(data instanceof UserContact)) {
                    return;
                }
                UserContact item = (UserContact)data;
                // The team id goes to the card only when opened from settings, otherwise 0. The
                // member counts as muted while muteTime is later than now, so a muteTime of 0
                // gives false.
                BusinessCardActivity.start(TeamMemberListActivity.this,item.getUserId(),
                        fromSettings?teamId:0,item.userBrief.getMuteTime() > System.currentTimeMillis());
            }
        });
        recyclerView.setAdapter(adapter);
        letterIndexView.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                hitLetterView.setVisibility(View.VISIBLE);
                hitLetterView.setText(s);
                // Repeated callbacks for the same letter during one touch do not scroll again.
                if (!lastLetter.equals(s)) {
                    lastLetter = s;
                    // This entry scrolls to the top instead of looking up a section.
                    if (s.equals("\u2191")) {
                        llm.scrollToPositionWithOffset(0, 0);
                    } else {
                        int idxScroll = adapter.findPosition(s);
                        // No section for this letter: the list does not move, but the letter is
                        // still shown and lastLetter is already set, so it is not retried until
                        // release.
                        if(idxScroll == -1) {
                            return;
                        }
                        llm.scrollToPositionWithOffset(idxScroll, 0);
                    }
                }
            }

            @Override
            public void onTouchReleased() {
                hitLetterView.setVisibility(View.INVISIBLE);
                // Reset so that touching the same letter again later scrolls again.
                lastLetter = "";
            }
        });
        letterIndexView.setLetters(R.array.letters_fun_at_abc);
    }

    private void onMembersLoaded(ContactSectionList cs){
        adapter.submitResult(cs);
        // Cleared before refilling, so removed members do not stay as fixed picks in the add
        // picker.
        memberIds.clear();
        for (int i = 0; i < cs.getCount(false); i++) {
            UserContact member = cs.getItem(i);
            // Null items are skipped, so memberIds can be shorter than the count.
            if (member != null) {
                memberIds.add(member.getUserId());
            }
        }
    }

    private void loadMembers(){
        // Each call observes the LiveData returned by getMembers; onMembersLoaded then replaces
        // the whole list.
        teamMemberVM.getMembers(Long.valueOf(teamId)).observe(this,this::onMembersLoaded);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled pick is ignored. Below, only a multi-contact result with at least one id
        // goes on: removal and muting to a confirm dialog, adding straight to the server.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        // 17: members picked for removal, 18: members picked for muting, 19: friends picked for adding
        switch (requestCode){
            case 17:
                ActionRequest alt1 = PickerIntents.getBiz(data);
                if (alt1 == null || !(alt1 instanceof ActionRequest.MultiUidAction)) {
                    return;
                }
                ActionRequest.MultiUidAction multiAction1 = (ActionRequest.MultiUidAction) alt1;
                // The names map from the same picker result is used for the dialog text.
                List<Long> contacts1 = multiAction1.getIds();
                if (contacts1 == null || contacts1.isEmpty()) {
                    return;
                }
                showRemoveConfirm(contacts1,multiAction1.getNames());
                break;
            case 18:
                ActionRequest alt2 = PickerIntents.getBiz(data);
                if (alt2 == null || !(alt2 instanceof ActionRequest.MultiUidAction)) {
                    return;
                }
                ActionRequest.MultiUidAction multiAction2 = (ActionRequest.MultiUidAction) alt2;
                List<Long> contacts2 = multiAction2.getIds();

                if (contacts2 == null || contacts2.isEmpty()) {
                    return;
                }
                showMuteConfirm(contacts2,multiAction2.getNames());
                break;
            case 19:
                ActionRequest alt3 = PickerIntents.getBiz(data);
                if (alt3 == null || !(alt3 instanceof ActionRequest.MultiUidAction)) {
                    return;
                }
                List<Long> contacts3 = ((ActionRequest.MultiUidAction) alt3).getIds();
                if (contacts3 == null || contacts3.isEmpty()) {
                    return;
                }
                // The ids are copied into a new ArrayList before being handed to sessionVM.
                sessionVM.addTeamMembers(teamId, new ArrayList<>(contacts3)).observe(this, this::onAddResult);
                break;
        }
    }

    private void onAddResult(Result r) {
        if (r.isSuccess()) {
            // Success reloads the list to show the new members; failure only shows a toast.
            loadMembers();
        } else {
            ToastUtils.show(this, getString(R.string.team_apply_members_failed));
        }
    }

    private void showMuteConfirm(final List<Long> uids,final Map<Long,String> userNickNameMap) {
        StringBuilder namesBuilder = new StringBuilder();
        // At most three names are joined with commas, then the "deng" string is added if there are
        // more. For example, 5 uids give "A,B,C" plus that string, and 2 uids give "A,B".
        int size = Math.min(3, uids.size());
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                namesBuilder.append(",");
            }
            namesBuilder.append(userNickNameMap.get(uids.get(i)));
        }
        if (uids.size() > 3) {
            namesBuilder.append(getString(R.string.deng));
        }
        DialogUtils.confirm(this,"", getString(R.string.mute_member_tips, namesBuilder.toString()))
                .observe(this,b -> onMuteConfirmed(uids,b));
    }

    private void onMuteConfirmed(List<Long> list,Boolean confirm) {
        // A null or false answer, such as a cancelled dialog, does nothing.
        if (confirm != null && confirm) {
            muteMembers(list);
        }
    }

    private void muteMembers(List<Long> list) {
        // When offline, a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this,R.string.network_is_not_available);
            return;
        }

        // true asks the server to mute the listed members of this team.
        sessionVM.updateTeamMute(teamId, true, list).observe(this, this::onMuteResult);
    }

    private void onMuteResult(Result r) {
        if (r.isSuccess()) {
            // The list is reloaded so mute states and business card flags reflect the change.
            loadMembers();
            ToastUtils.show(this, getString(R.string.mute_member_success));
        } else {
            ToastUtils.show(this, getString(R.string.mute_member_failed));
        }
    }

    private void showRemoveConfirm(final List<Long> uids,final Map<Long,String> userNickNameMap) {
        StringBuilder namesBuilder = new StringBuilder();
        // Builds the same three-name summary as showMuteConfirm.
        int size = Math.min(3, uids.size());
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                namesBuilder.append(",");
            }
            namesBuilder.append(userNickNameMap.get(uids.get(i)));
        }
        if (uids.size() > 3) {
            namesBuilder.append(getString(R.string.deng));
        }

        DialogUtils.confirm(this,"", getString(R.string.remove_member_tips, namesBuilder.toString()))
                .observe(this,b -> onRemoveConfirmed(uids,b));
    }

    private void onRemoveConfirmed(List<Long> list,Boolean confirm) {
        // Only an explicit true removes the members.
        if (confirm != null && confirm) {
            removeMembers(list);
        }
    }

    private void removeMembers(List<Long> list) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this,R.string.network_is_not_available);
            return;
        }

        // The ids are copied into a new ArrayList before being handed to sessionVM.
        ArrayList<Long> uids = new ArrayList<>();
        uids.addAll(list);
        sessionVM.removeTeamMembers(teamId, uids).observe(this,this::onRemoveResult);
    }

    private void onRemoveResult(Result r) {
        if (r.isSuccess()) {
            // The list is reloaded so the removed members disappear and memberIds is rebuilt.
            loadMembers();
            ToastUtils.show(this,getString(R.string.remove_member_success));
        } else {
            ToastUtils.show(this, getString(R.string.remove_member_failed));
        }
    }

}
