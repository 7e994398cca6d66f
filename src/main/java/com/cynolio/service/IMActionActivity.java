/*
 * Base activity that forwards a message to a target the user picks. openForwardPicker opens the
 * picker, and onActivityResult reads the picked action and sends the message with
 * forwardToSession. For several picked users it first asks for a team name, creates the team and
 * forwards to that team. forwardToSession gets the message from the subclass's getSession, sends
 * it through sessionViewModel and shows a toast for the outcome. Both view models are set in
 * onCreate, so the forward path needs onCreate to have run.
 */
package com.cynolio.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cynolio.base.util.ToastUtils;
import com.cynolio.common.activity.TitleActivity;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.TeamInfo;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.model.ActionRequest;
import com.cynolio.service.picker.PickerIntents;
import com.cynolio.service.response.Result;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.SessionViewModel;

import java.util.List;
import java.util.Map;

public abstract class IMActionActivity extends TitleActivity {

	/**
	 * Tags the picker launch so onActivityResult can tell its reply from other results.
	 */
	public static final int REQUEST_CODE_FORWARD = 1;

	public SessionViewModel sessionViewModel;
	public ContactViewModel teamViewModel;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamViewModel = getViewModel(ContactViewModel.class);
		sessionViewModel = getViewModel(SessionViewModel.class);
	}

	public void openForwardPicker() {
		startActivityForResult(PickerIntents.newPickIntentDefault(this, R.string.forward_to), REQUEST_CODE_FORWARD);
	}

	/**
	 * A null from getSession stops the forward quietly, with no toast.
	 */
	private void forwardToSession(Long id, SessionType type) {
		Message2 msg = getSession(id, type);
		if (msg == null) return;
		// Observing with this activity as owner ties the callback to its lifecycle, so the toast
		// only comes while the activity is alive.
		sessionViewModel.sendMessage(msg).observe(this, this::onForwardResult);
	}

	private void onForwardResult(Result result) {
		if (result.isSuccess()) {
			showForwardSuccess();
		} else {
			showForwardFailure();
		}
	}

	protected void showForwardSuccess() {
		ToastUtils.showText(this, getString(R.string.forward_ok));
	}

	protected void showForwardFailure() {
		ToastUtils.showText(this, getString(R.string.forward_fail));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed picker ends here, before the request code is checked.
		if (resultCode != Activity.RESULT_OK) return;
		if (requestCode == REQUEST_CODE_FORWARD) {
			ActionRequest action = PickerIntents.getBizAlt(data);
			if (action == null) return;
			if (action instanceof ActionRequest.MultiUidAction) {
				final ActionRequest.MultiUidAction ma = (ActionRequest.MultiUidAction) action;
				final List<Long> uids = ma.getIds();
				// An empty or null id list does nothing; exactly one id goes straight to a C
				// session, and two or more need a new team first.
				if (uids == null || uids.size() == 0) return;
				if (uids.size() == 1) {
					forwardToSession(uids.get(0), SessionType.C);
				} else {
					requestTeamName(uids, ma.getNames());
				}
			} else if (action instanceof ActionRequest.PersonAction) {
				final ActionRequest.PersonAction pa = (ActionRequest.PersonAction) action;
				// PersonAction ids go to a T session, the same type used after a team is created.
				forwardToSession(pa.getId(), SessionType.T);
			} else if (action instanceof ActionRequest.PeerAction) {
				final ActionRequest.PeerAction pa = (ActionRequest.PeerAction) action;
				forwardToSession(pa.getId(), SessionType.C);
			}
		}
	}

	private void requestTeamName(List<Long> uids, Map<Long, String> nickList) {
		teamViewModel.promptTeamName(this).observe(this, name -> onTeamNameEntered(uids, name));
	}

	/**
	 * A null or empty name, for example from a dismissed prompt, stops the flow with no team and
	 * no toast.
	 */
	private void onTeamNameEntered(List uids, String name) {
		if (TextUtils.isEmpty(name)) {
			return;
		}
		createTeam(uids, name);
	}

	private void createTeam(List<Long> uids, String name) {
		teamViewModel.createTeam(uids, name, null).observe(this, this::onTeamCreated);
	}

	private void onTeamCreated(Result result) {
		TeamInfo tm = (TeamInfo) result.getData();
		// The message is forwarded only when creation succeeded and returned a TeamInfo; its tid
		// becomes the T session id.
		if (result.isSuccess() && tm != null) {
			forwardToSession(tm.getTid(), SessionType.T);
		} else {
			ToastUtils.showTextRes(this, R.string.create_team_failed);
		}
	}

	/**
	 * Returns the message to send to the given id and session type, or null to cancel the forward.
	 */
	protected abstract Message2 getSession(Long xid, SessionType type);
}
