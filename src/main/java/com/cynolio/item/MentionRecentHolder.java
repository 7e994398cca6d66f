/*
 * Builds recent-conversation previews for sessions where the current user may have been mentioned.
 * Text with a QuoteList attachment has each mention range replaced by "@" plus the member's name.
 * Messages from others of most types get the sender's team-member name prefixed. The mention label
 * is prepended when the session's flag is set. Each step chains one-shot LiveDataHelper observers
 * over team-repo lookups, so the final text arrives asynchronously and bindMessage applies the
 * first value it gets.
 */
package com.cynolio.item;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.common.inputfilter.LinkSpanParser;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.UserContact;
import com.cynolio.service.entity.attach.QuoteList;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.TextRange;
import com.cynolio.service.util.EntityFlags;
import com.cynolio.team.base.SessionFragment;

import java.util.List;

public class MentionRecentHolder extends RecentMessageHolder {

    /**
     * Prepended by buildMentionLabel and colored over its six characters by colorPrefix.
     */
    public final static String MENTION_LABEL = "[有人@我]";

    public MentionRecentHolder(SessionFragment presenter, ViewGroup parent) {
        super(presenter, parent);
    }

    @Override
    protected void bindMessage(RecentContact session) {
        LiveDataHelper.observeForeverOnce(loadMessagePreview(session), text -> applyText(session, text));
    }

    private void applyText(RecentContact session, CharSequence text) {
        // With the flag set, a preview "Ann:hi" becomes the label followed by "Ann:hi", and only
        // the label's characters are colored.
        if (EntityFlags.isFlag2(session)) {  // 是否被提及
            text = buildMentionLabel(text);
        }
        setMessageText(session, text);
    }


    private CharSequence buildMentionLabel(CharSequence content) {
        // toString drops any spans the preview already carried, such as parsed links, before the
        // label is added.
        return colorPrefix(MENTION_LABEL, content.toString());
    }

    @Override
    protected void setTextPreview(RecentContact session, MutableLiveData<CharSequence> sink) {
        // Only quoted text with a mention list takes the member lookup; any other attachment falls
        // back to the plain link-parsed content in the parent.
        if (session.getAttachment() instanceof QuoteList) {
            QuoteList quoteList = (QuoteList) session.getAttachment();
            LiveDataHelper.observeForeverOnce(presenter.getTeamRepo().loadTeamMembers(session.getSessionId(), quoteList.getMentionedIds()), item -> buildMentionText(quoteList, session, sink, item));
        } else {
            super.setTextPreview(session, sink);
        }
    }

    private void buildMentionText(QuoteList quoteList, RecentContact session, MutableLiveData result, List item) {
        StringBuilder sb = new StringBuilder();
        List<TextRange> mentions = quoteList.getRanges();
        String message = session.getContent();
        int cursor = 0;
        for (TextRange item1 : mentions) {
            // Skips the copy when a range starts at or before the cursor, so adjacent ranges add
            // nothing between them.
            if (cursor < item1.getStart()) {
                sb.append(message.substring(cursor, item1.getStart()));
            }
            sb.append("@" + getMemberName(item1.getUid(), item));
            cursor = item1.getEnd();
        }
        // Appends whatever follows the last range; with no ranges the whole message is copied.
        if (cursor < message.length()) {
            sb.append(message.substring(cursor));
        }
        result.postValue(LinkSpanParser.parseLinks(sb));
    }

    /**
     * A uid of -1 yields the everyone label. A uid not found among the loaded members yields an
     * empty name, so the mention renders as a bare "@".
     */
    private String getMemberName(long uid, List<UserContact> item) {
        String name = "";
        if (uid != -1) {
            for (UserContact contact : item) {
                if (uid == contact.getUserId()) {
                    return contact.getPreferredName();
                }
            }
        } else {
            name = "所有人";
        }
        return name;
    }

    @Override
    public LiveData<CharSequence> loadMessagePreview(RecentContact session) {
        // Messages sent by the current user get no sender-name prefix.
        if (session.getFrom() == AppContextHolder.getUserId()) {
            return super.loadMessagePreview(session);
        }

        // Empty, red-packet and team-notice types also skip the prefix and return the parent's
        // preview unchanged.
        if (TextUtils.isEmpty(session.getMsgType())
                || MsgType.find(session.getMsgType()) == MsgType.HONGBAO
                || MsgType.find(session.getMsgType()) == MsgType.TEAM_NOTIFY) {
            return super.loadMessagePreview(session);
        }

        // The mediator is returned empty at first; attachSenderName fills it once the member
        // lookup completes.
        MutableLiveData<CharSequence> result = LiveDataHelper.newMediator();

        // Observed once, so the first preview value triggers the sender lookup.
        LiveDataHelper.observeForeverOnce(super.loadMessagePreview(session), text -> attachSenderName(session, result, text));
        return result;
    }

    private void attachSenderName(RecentContact session, MutableLiveData result, CharSequence text) {
        // Looks up the sender within the team identified by the session id.
        LiveDataHelper.observeForeverOnce(presenter.getRepositories().getTeamRepo().loadTeamMember(session.getSessionId(), session.getFrom()), item -> forwardWithSender(result, text, item));
    }

    /**
     * String concatenation turns the result into a plain String, so spans on the preview are not
     * carried into "name:text". With no member found, the original preview is posted instead.
     */
    private static void forwardWithSender(MutableLiveData o1, CharSequence o2, UserContact item) {
        if (item != null) {
            o1.postValue(item.getPreferredName() + ":" + o2);
        } else {
            o1.postValue(o2);
        }
    }

}
