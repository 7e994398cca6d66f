/*
 * Turns the attach text stored with a message into a typed attachment object. The class is chosen
 * from the message type, and for transfer, team notify and hongbao messages also from the subtype.
 * Image, audio, video and transfer attachments are built through their string constructors, the
 * rest through JsonUtils.fromJson. Both helpers run inside create's try block, so their exceptions
 * also become null.
 */
package com.cynolio.service.entity.attach;

import android.text.TextUtils;

import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SubMsgType;
import com.cynolio.service.util.JsonUtils;

/**
 * 按消息类型和子类型把 attach 文本解析为附件对象。
 * 空的 attach、没有附件的类型或解析失败都得到 null。
 */
public class AttachmentFactory {

    public static MessageAttachment create(String msgType, String subMsgType, String attach) {
        // Checked before any type lookup, so null or "" gives null even for types that carry
        // attachments.
        if (TextUtils.isEmpty(attach)) {
            return null;
        }
        // Looked up once and shared by the transfer, team notify and hongbao branches; other types
        // ignore it.
        SubMsgType subType = SubMsgType.find(subMsgType);
        try {
            switch (MsgType.find(msgType)) {
                case IMAGE:
                    return new ImageAttachment(attach);
                case AUDIO:
                    return new AudioAttachment(attach);
                case VIDEO:
                    return new VideoMessage(attach);
                case TRANSFER:
                    return createTransfer(subType, attach);
                case TEAM_NOTIFY:
                    return createTeamNotify(subType, attach);
                case HONGBAO:
                    // Only HONGBAO_GET and HONGBAO_RECYCLE read as HongbaoContent; every other
                    // subtype value reads as HongbaoAttachment.
                    return subType == SubMsgType.HONGBAO_GET || subType == SubMsgType.HONGBAO_RECYCLE
                            ? JsonUtils.fromJson(attach, HongbaoContent.class)
                            : JsonUtils.fromJson(attach, HongbaoAttachment.class);
                case TEXT:
                    return JsonUtils.fromJson(attach, QuoteList.class);
                case TIP:
                    return JsonUtils.fromJson(attach, AccountContent.class);
                case LOCATION:
                    return JsonUtils.fromJson(attach, LocationAttachment.class);
                case CARD:
                    return JsonUtils.fromJson(attach, CardAttachment.class);
                case TEAM_CARD:
                    return JsonUtils.fromJson(attach, SendRequest.class);
                case TEAM_CLUB:
                    return JsonUtils.fromJson(attach, TeamClubAttachment.class);
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any exception thrown while choosing or building the attachment, helpers included, is
            // turned into null here.
            return null;
        }
    }

    private static MessageAttachment createTransfer(SubMsgType subType, String attach) {
        switch (subType) {
            case TRANSFER_RECEIVE:
                return new TransferMessage.ReceivedTransferMessage(attach);
            case TRANSFER_TIMEOUT:
            case TRANSFER_REJECT:
                // Timed-out and rejected transfers share one class.
                return new TransferMessage.ExpiredTransferMessage(attach);
            default:
                return new TransferMessage.PlainTransferMessage(attach);
        }
    }

    private static MessageAttachment createTeamNotify(SubMsgType subType, String attach) {
        switch (subType) {
            case TEAM_INFO_UPDATE:
            case TEAM_DISMISS:
                return JsonUtils.fromJson(attach, TeamInfoAttachment.class);
            case TEAM_CREATE:
            case TEAM_MEMBER_ADD:
            case TEAM_MEMBER_KICK:
            case TEAM_MEMBER_LEAVE:
            case TEAM_MEMBER_NICK:
            case TEAM_MEMBER_MUTE:
            case TEAM_ADD_MANAGER:
            case TEAM_DEL_MANAGER:
            case TEAM_OWNER_CHANGE:
                return JsonUtils.fromJson(attach, TeamMemberAttachment.class);
            // Team notifications with any other subtype have no attachment class and give null,
            // the same as an unparsable attach.
            default:
                return null;
        }
    }
}
