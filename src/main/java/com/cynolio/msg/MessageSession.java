/*
 * Bundles one chat session's identity (its id and type) with the fragment and activity that show
 * it and the two listeners passed in by the caller. Its repository getters ask the fragment on
 * each call instead of caching the view models.
 */
package com.cynolio.msg;

import com.cynolio.common.activity.BaseActivity;
import com.cynolio.msg.fragment.BaseMessageFragment;
import com.cynolio.msg.input.InputStates;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.viewmodel.ContactViewModel;
import com.cynolio.service.viewmodel.SessionViewModel;

/**
 * 消息会话
 */
public class MessageSession {

    public final BaseMessageFragment fragment;

    public final BaseActivity activity;

    public final long sessionId;

    public final SessionType sessionType;

    public final MessageListListener pageController;
    public final InputStates listener;


    public MessageSession(BaseMessageFragment fragment,
                          long sessionId,
                          SessionType sessionType,
                          MessageListListener pageController,
                          InputStates listener) {
        this.fragment = fragment;
        // Read once, at construction. A fragment that is not yet attached gives null here, and the
        // final field then stays null.
        this.activity = (BaseActivity) fragment.getActivity();

        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.pageController = pageController;
        this.listener = listener;
    }


    public SessionViewModel getTeamRepo() {
        return fragment.getSessionViewModel();
    }

    public ContactViewModel getFriendRepo() {
        return fragment.getChatViewModel();
    }


}
