/*
 * Turns a RecentContact into the one-line preview text of a recent-conversation row.
 * loadMessagePreview returns a LiveData whose value comes from a pending draft first and otherwise
 * from the message type. Text, red-packet, transfer and team-notice types are delegated to
 * helpers, and some of these resolve later through callbacks. bindMessage observes once and passes
 * the first value to setMessageText. Subclasses override setTextPreview or loadMessagePreview and
 * reuse colorPrefix for colored labels.
 */
package com.cynolio.item;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cynolio.R;
import com.cynolio.base.AppContextHolder;
import com.cynolio.base.livedata.LiveDataHelper;
import com.cynolio.biz.redpacket.activity.RedpacketTextHelper;
import com.cynolio.common.inputfilter.LinkSpanParser;
import com.cynolio.service.entity.RecentContact;
import com.cynolio.service.entity.attach.CardAttachment;
import com.cynolio.service.entity.attach.HongbaoContent;
import com.cynolio.service.entity.attach.SendRequest;
import com.cynolio.service.entity.attach.TeamClubAttachment;
import com.cynolio.service.entity.TeamClub;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.team.base.SessionFragment;

public class RecentMessageHolder extends RecentContactHolder {

    /**
     * Four characters long, so formatDraft colors characters 0 to 3 and leaves the draft text
     * itself uncolored.
     */
    public final static String DRAFT_LABEL = "[草稿]";

    public RecentMessageHolder(SessionFragment presenter, ViewGroup parent) {
        super(presenter, parent);
    }

    private void applyText(RecentContact session, CharSequence text) {
        setMessageText(session, text);
    }

    @Override
    protected void bindMessage(RecentContact session) {
        // Only the first value is applied; for the delayed types, the row updates when that value
        // arrives.
        LiveDataHelper.observeForeverOnce(loadMessagePreview(session), text -> applyText(session, text));
    }

    /**
     * Most types set one value synchronously; hongbao grab text and team notify text arrive later,
     * and hongbao or transfer sub types not listed below fall back to a generic label.
     */
    public LiveData<CharSequence> loadMessagePreview(RecentContact session) {

        MutableLiveData<CharSequence> trigger = LiveDataHelper.newMediator();

        String draftText = getDraftText(session);
        // A non-empty draft wins over the message type; a null or empty draft falls through to the
        // type switch.
        if (!TextUtils.isEmpty(draftText)) {
            // draft message
            trigger.setValue(formatDraft(draftText));

        } else {

            final String attachment = session.getMsgType();

            // An empty type gets the unsupported label before MsgType.find is reached.
            if (TextUtils.isEmpty(attachment)) {
                // others
                trigger.setValue("[当前版本不支持显示]");

            } else {

                MsgType msgType = MsgType.find(attachment);

                switch (msgType) {
                    case TEXT:
                        setTextPreview(session, trigger);
                        break;

                    case IMAGE:
                        trigger.setValue("[图片]");
                        break;
                    case VIDEO:
                        trigger.setValue("[视频]");
                        break;
                    case AUDIO:
                        trigger.setValue("[语音消息]");
                        break;

                    case LOCATION:
                        trigger.setValue("[地理位置]");
                        break;

                    case CARD:
                        // The cast assumes a CARD message carries a CardAttachment. In a C-type
                        // session, the wording depends on whether the current user sent the card;
                        // other session types get the neutral "recommended" form.
                        CardAttachment card = (CardAttachment) session.getAttachment();
                        if (SessionType.C.name().equals(session.getSessionType())) {
                            if (session.getFrom() == AppContextHolder.getUserId()) {
                                trigger.setValue("你推荐了" + card.getName());
                            } else {
                                trigger.setValue("向你推荐了" + card.getName());
                            }
                        } else {
                            trigger.setValue("推荐了" + card.getName());
                        }
                        break;
                    case TEAM_CARD:
                        SendRequest joinTeamInfo = (SendRequest) session.getAttachment();
                        if (SessionType.C.name().equals(session.getSessionType())) {
                            if (session.getFrom() == AppContextHolder.getUserId()) {
                                trigger.setValue("你推荐了" + joinTeamInfo.getName());
                            } else {
                                trigger.setValue("向你推荐了" + joinTeamInfo.getName());
                            }
                        } else {
                            trigger.setValue("推荐了" + joinTeamInfo.getName());
                        }
                        break;
                    case TEAM_CLUB:
                        // A missing club object yields an empty title instead of failing, with the
                        // same three wordings as a card.
                        TeamClubAttachment clubAttachment = (TeamClubAttachment) session.getAttachment();
                        TeamClub teamClub = clubAttachment.getTeamClub();
                        if (SessionType.C.name().equals(session.getSessionType())) {
                            if (session.getFrom() == AppContextHolder.getUserId()) {
                                trigger.setValue("你推荐了" + (teamClub != null ? teamClub.getTitle() : ""));
                            } else {
                                trigger.setValue("向你推荐了" + (teamClub != null ? teamClub.getTitle() : ""));
                            }
                        } else {
                            trigger.setValue("推荐了" + (teamClub != null ? teamClub.getTitle() : ""));
                        }
                        break;

                    case FILE:
                        trigger.setValue("[文件]");
                        break;


                    case TIP:
                        // Tips show their own content, or a generic reminder label when that
                        // content is empty.
                        String content = session.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            trigger.setValue(content);
                        } else {
                            trigger.setValue("[通知提醒]");
                        }
                        break;
                    case TEAM_NOTIFY:
                        setTeamNotifyPreview(session, trigger);
                        break;
                    case HONGBAO:
                        setHongbaoPreview(session, trigger);
                        break;
                    case TRANSFER:
                        setTransferPreview(session, trigger);
                        break;
                    default:
                        trigger.setValue("[当前版本不支持显示]");
                        break;
                }
            }
        }

        return trigger;
    }

    /**
     * Hook overridden by MentionRecentHolder; the base version sets the link-parsed content
     * synchronously.
     */
    protected void setTextPreview(RecentContact session, MutableLiveData<CharSequence> sink) {
        sink.setValue(LinkSpanParser.parseLinks(session.getContent()));
    }

    private void setHongbaoPreview(RecentContact session, MutableLiveData<CharSequence> sink) {
        // Only a grab sub type needs the asynchronous text; expired and send sub types map
        // directly to fixed labels.
        SubMsgType subMsgType = SubMsgType.find(session.getSubMsgType());
        switch (subMsgType) {
            case HONGBAO_GET:
                HongbaoContent hongbaoContent = (HongbaoContent) session.getAttachment();
                // The helper receives the red-packet sender, the message sender and the current
                // user, and delivers the grab text through the callback into the sink.
                RedpacketTextHelper.loadGrabText(
                        itemView.getContext(),
                        presenter.getRepositories().getUserRepo(),
                        hongbaoContent.getSenderUid(),
                        session.getFrom(),
                        AppContextHolder.getUserId(),
                        false,
                        text -> forwardHongbaoText(sink, text)
                );
                break;
            case HONGBAO_RECYCLE:
                sink.setValue("[红包已过期]");
                break;
            case HONGBAO_SEND:
            case UNKNOWN:
                sink.setValue("[红包]");
                break;
            // Other sub types fall back to the generic red-packet label.
            default:
                sink.setValue("[红包]");
                break;
        }
    }

    private void setTransferPreview(RecentContact session, MutableLiveData<CharSequence> sink) {
        // Init and receive wordings depend on whether the current user sent the message, for
        // example "待朋友收款" for the sender and "请你确认收款" for the receiver.
        SubMsgType subMsgType = SubMsgType.find(session.getSubMsgType());
        switch (subMsgType) {
            case TRANSFER_TIMEOUT:
            case TRANSFER_REJECT:
                sink.setValue("[转账退回]");
                break;
            case UNKNOWN:
                sink.setValue("[转账消息]");
                break;
            case TRANSFER_INIT:
                if (session.getFrom() == AppContextHolder.getUserId()) {
                    sink.setValue("[转账]待朋友收款");
                } else {
                    sink.setValue("[转账]请你确认收款");
                }
                break;
            case TRANSFER_RECEIVE:
                if (session.getFrom() == AppContextHolder.getUserId()) {
                    sink.setValue("[转账]你已确认收款");
                } else {
                    sink.setValue("[转账]朋友已确认收款");
                }
                break;
            default:
                sink.setValue("[转账消息]");
                break;
        }
    }

    /**
     * Static forwarders take a raw MutableLiveData so the lambdas hold no reference to the holder.
     */
    private static void forwardHongbaoText(MutableLiveData o1, CharSequence content) {
        o1.setValue(content);
    }

    private void setTeamNotifyPreview(RecentContact session, MutableLiveData<CharSequence> sink) {
        // The notice text is built from the sender, session, attachment and sub type, and observed
        // once.
        LiveDataHelper.observeForeverOnce(
                presenter.getRepositories().buildNoticeText(session.getFrom(), session.getSessionId(), session.getAttachment(), SubMsgType.find(session.getSubMsgType())),
                text -> forwardTeamNotifyText(sink, text)
        );
    }

    private static void forwardTeamNotifyText(MutableLiveData o1, CharSequence content) {
        o1.setValue(content);
    }

    /**
     * 输入当前会话后保存了未发送的文字
     *
     * @return 草稿消息或者Null
     */
    protected String getDraftText(RecentContact session) {
        // The draft is keyed by session id in the message repository.
        return presenter.getRepositories().getMessageRepo().getDraft(session.getSessionId());
    }

    protected CharSequence formatDraft(String draftText) {
        return colorPrefix(DRAFT_LABEL, draftText);
    }

    /**
     * Colors only indices 0 to prefix.length(). EXCLUSIVE_INCLUSIVE means text inserted at the end
     * of the prefix would take the color too, while text inserted before index 0 would not.
     */
    protected CharSequence colorPrefix(String prefix, String content) {
        String formatText = prefix + content;
        SpannableString colorText = new SpannableString(formatText);
        colorText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_f35379)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return colorText;
    }
}
