/*
 * Maps each message to an integer view type and maps that type back to a holder. getItemType puts
 * the MsgType ordinal times two in the value and the sender in the lowest bit. onCreateHolder
 * recovers the MsgType from viewType / 2 and the sender from viewType & 1, choosing a right-hand
 * (own) or left-hand holder. One extra type, twice the number of MsgType constants, is reserved
 * for red packet claim and recycle notices. The SessionViewModel is handed to every holder and
 * supplies the current user id.
 */
package com.cynolio.msg.adapter;

import android.view.ViewGroup;

import com.cynolio.common.adpter.BaseViewHolder;
import com.cynolio.common.adpter.ViewHolderFactory;
import com.cynolio.msg.holder.AudioMessageHolder;
import com.cynolio.msg.holder.BusinessCardHolder;
import com.cynolio.msg.holder.ImageMessageHolder;
import com.cynolio.msg.holder.LeftAudioHolder;
import com.cynolio.msg.holder.LeftCardHolder;
import com.cynolio.msg.holder.LeftImageHolder;
import com.cynolio.msg.holder.LeftLocationHolder;
import com.cynolio.msg.holder.LeftRedpacketHolder;
import com.cynolio.msg.holder.LeftTeamCardHolder;
import com.cynolio.msg.holder.LeftTeamClubHolder;
import com.cynolio.msg.holder.LeftTextHolder;
import com.cynolio.msg.holder.LeftTransferHolder;
import com.cynolio.msg.holder.LocationMessageHolder;
import com.cynolio.msg.holder.RedpacketMessageHolder;
import com.cynolio.msg.holder.RedpacketNotifyHolder;
import com.cynolio.msg.holder.RightTextHolder;
import com.cynolio.msg.holder.RightTransferHolder;
import com.cynolio.msg.holder.RightVideoHolder;
import com.cynolio.msg.holder.TeamCardMessageHolder;
import com.cynolio.msg.holder.TeamClubMessageHolder;
import com.cynolio.msg.holder.TeamNotifyHolder;
import com.cynolio.msg.holder.TipHolder;
import com.cynolio.msg.holder.VideoMessageHolder;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.viewmodel.SessionViewModel;

/**
 * 消息列表的 holder 工厂：按消息类型和发送方（自己 / 对方）选择气泡。
 * 视图类型为 MsgType 序号 * 2，自己发出的再加 1；提示类消息不分左右。
 */
public class MessageItemCallback extends ViewHolderFactory<Message2> {

    /**
     * Passed to every holder; its getUserId decides whether a message counts as one's own.
     */
    private final SessionViewModel callback;

    public MessageItemCallback(SessionViewModel callback) {
        this.callback = callback;
    }

    @Override
    public int getItemType(Message2 item, int position) {
        MsgType type = MsgType.find(item.getMsgType());
        if (type == MsgType.HONGBAO) {
            SubMsgType sub = SubMsgType.find(item.getSubMsgType());
            // 领取、过期通知走通知样式，用 TIP 之外的单独类型
            if (sub == SubMsgType.HONGBAO_GET || sub == SubMsgType.HONGBAO_RECYCLE) {
                // With N MsgType constants, ordinary types run from 0 to 2N-1, so 2N cannot
                // collide. For example, with N = 12 the notice type is 24 while the highest own
                // type is 23. Other HONGBAO subtypes fall through to the ordinary bubble.
                return MsgType.values().length * 2;
            }
        }
        switch (type) {
            case TEXT: case IMAGE: case AUDIO: case VIDEO: case LOCATION: case CARD:
            case TEAM_CARD: case TEAM_CLUB: case HONGBAO: case TRANSFER:
                // For example, ordinal 3 gives 7 when sent by the current user and 6 otherwise.
                return type.ordinal() * 2 + (item.getFrom() == callback.getUserId() ? 1 : 0);
            case TEAM_NOTIFY:
                // Always even, so one holder is used whatever the sender.
                return type.ordinal() * 2;
            default:
                // 未知类型按提示显示其文本
                return MsgType.TIP.ordinal() * 2;
        }
    }

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Checked before decoding because 2N / 2 = N is past the last index of MsgType.values().
        if (viewType == MsgType.values().length * 2) {
            return new RedpacketNotifyHolder(parent, callback);
        }
        boolean own = (viewType & 1) == 1;
        // Integer division drops the sender bit: 7 / 2 = 3, the same ordinal as 6 / 2.
        switch (MsgType.values()[viewType / 2]) {
            case TEXT:
                return own ? new RightTextHolder(parent, callback) : new LeftTextHolder(parent, callback);
            case IMAGE:
                return own ? new ImageMessageHolder(parent, callback) : new LeftImageHolder(parent, callback);
            case AUDIO:
                return own ? new AudioMessageHolder(parent, callback) : new LeftAudioHolder(parent, callback);
            case VIDEO:
                return own ? new RightVideoHolder(parent, callback) : new VideoMessageHolder(parent, callback);
            case LOCATION:
                return own ? new LocationMessageHolder(parent, callback) : new LeftLocationHolder(parent, callback);
            case CARD:
                return own ? new BusinessCardHolder(parent, callback) : new LeftCardHolder(parent, callback);
            case TEAM_CARD:
                return own ? new TeamCardMessageHolder(parent, callback) : new LeftTeamCardHolder(parent, callback);
            case TEAM_CLUB:
                return own ? new TeamClubMessageHolder(parent, callback) : new LeftTeamClubHolder(parent, callback);
            case HONGBAO:
                return own ? new RedpacketMessageHolder(parent, callback) : new LeftRedpacketHolder(parent, callback);
            case TRANSFER:
                return own ? new RightTransferHolder(parent, callback) : new LeftTransferHolder(parent, callback);
            case TEAM_NOTIFY:
                return new TeamNotifyHolder(parent, callback);
            // Reached for TIP, including every type that getItemType has mapped to TIP.
            default:
                return new TipHolder(parent, callback);
        }
    }
}
