/*
 * Builds outgoing chat messages. createMessage fills the fields every message shares: a fresh
 * random UUID, the sender from AppContextHolder, the session type's enum name, the target session
 * id, the current time in milliseconds, the "ANDROID" origin and status 1. Each typed creator
 * calls it first and then adds a type plus text content or one attachment; the forward creator
 * copies those three from a source message instead. Only the tip creator changes the status, and
 * only the transfer creator can replace the generated UUID. No state is kept between calls.
 */
package com.cynolio.service.message;

import android.text.TextUtils;

import com.cynolio.base.AppContextHolder;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.attach.AudioAttachment;
import com.cynolio.service.entity.attach.CardAttachment;
import com.cynolio.service.entity.attach.HongbaoAttachment;
import com.cynolio.service.entity.attach.ImageAttachment;
import com.cynolio.service.entity.attach.LocationAttachment;
import com.cynolio.service.entity.attach.SendRequest;
import com.cynolio.service.entity.attach.TeamClubAttachment;
import com.cynolio.service.entity.attach.TransferMessage;
import com.cynolio.service.entity.attach.VideoMessage;
import com.cynolio.service.entity.msg.MsgType;
import com.cynolio.service.entity.msg.SessionType;

import java.util.UUID;

/**
 * Message 消息发送工厂类
 *
 * */
public class MessageFactory {

    // 生成UUID字符串作为唯一标识
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    // 创建通用的消息
    public static Message2 createMessage(long sessionId, SessionType scene) {
        // Shared base for every creator below; callers overwrite individual fields afterwards, so
        // the values set here are defaults.
        Message2 message = new Message2();

        // Each call draws a new UUID, so two messages built from identical arguments still get
        // distinct identifiers.
        message.setUuid(randomUuid());
        message.setFrom(AppContextHolder.getSessionId());
        // Stored as the enum constant's name rather than its ordinal, so reordering the
        // SessionType constants does not change the stored value.
        message.setSessionType(scene.name());
        message.setSessionId(sessionId);
        message.setCreateTime(System.currentTimeMillis());
        message.setFromType("ANDROID");
        // Default status for every created message; createTipMessage replaces it with 3 after this
        // call.
        message.setMsgStatus(1);
        return message;
    }

    /**
     * 创建 Tips 消息
     */
    public static Message2 createTipMessage(long sessionId, SessionType scene, String tip) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.TIP.name());

        // Must run after createMessage, which has just set status 1; setting it earlier would be
        // overwritten.
        message.setMsgStatus(3);
        // 设置文本信息

        message.setContent(tip);

        return message;
    }

    /**
     * 创建文本类型的消息
     */
    public static Message2 createTextMessage(long sessionId, SessionType scene, String text) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.TEXT.name());


        // 设置文本信息

        message.setContent(text);

        return message;
    }

    /**
     * 创建图片消息
     */
    public static Message2 createImageMessage(long sessionId, SessionType scene, ImageAttachment imageAttachment) {

        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.IMAGE.name());

        // 设置图片附件
        message.setAttachment(imageAttachment);

        return message;
    }

    public static Message2 createAudioMessage(long sessionId, SessionType scene, AudioAttachment audioAttachment) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.AUDIO.name());

        // 设置语音附件
        message.setAttachment(audioAttachment);

        return message;

    }

    public static Message2 createVideoMessage(long sessionId, SessionType scene, VideoMessage video) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.VIDEO.name());

        // 设置视频附件
        message.setAttachment(video);

        return message;

    }

    public static Message2 createLocationMessage(long sessionId, SessionType scene, LocationAttachment location) {

        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.LOCATION.name());

        message.setAttachment(location);

        return message;
    }

    public static Message2 createCardMessage(long sessionId, SessionType scene, CardAttachment card) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.CARD.name());

        // 设置名片附件
        message.setAttachment(card);

        return message;

    }

    public static Message2 createTeamCardMessage(long sessionId, SessionType scene, SendRequest card) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.TEAM_CARD.name());

        // 设置群名片附件
        message.setAttachment(card);

        return message;

    }

    public static Message2 createTeamClubMessage(long sessionId, SessionType scene, TeamClubAttachment card) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.TEAM_CLUB.name());

        // 设置附件
        message.setAttachment(card);

        return message;

    }

    /**
     * Only the type, attachment and content come from the source; identity, sender, time and
     * status are fresh from createMessage, so a forwarded copy never keeps the source's UUID. A
     * null sourceMessage throws NullPointerException at getMsgType.
     */
    public static Message2 createForwardMessage(Message2 sourceMessage, long sessionId, SessionType scene) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(sourceMessage.getMsgType());
        message.setAttachment(sourceMessage.getAttachment());
        message.setContent(sourceMessage.getContent());
        return message;
    }

    public static Message2 createHongbaoMessage(long sessionId, SessionType scene, HongbaoAttachment hongbao) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.HONGBAO.name());

        // 设置红包附件
        message.setAttachment(hongbao);

        return message;

    }

    public static Message2 createTransferMessage(String uuid, long sessionId, SessionType scene, TransferMessage transfer) {
        Message2 message = MessageFactory.createMessage(sessionId, scene);
        message.setMsgType(MsgType.TRANSFER.name());

        // 设置转账附件
        message.setAttachment(transfer);

        // TextUtils.isEmpty treats null and "" alike, so either keeps the random UUID from
        // createMessage. Any other string, for example "abc", replaces it.
        if (!TextUtils.isEmpty(uuid)) {
            message.setUuid(uuid);
        }

        return message;

    }
}
