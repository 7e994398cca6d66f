/*
 * Sends one Message2 to a path chosen from its session type string, then writes the server's
 * sequence number and creation time back onto that same object. getPath and buildRequestBody both
 * read the stored message, and parseSentMessage changes and returns that instance, so the caller's
 * object is updated in place.
 */
package com.cynolio.service.request.message;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cynolio.service.entity.Message2;
import com.cynolio.service.entity.msg.SessionType;
import com.cynolio.service.net.request.BaseRequest;
import com.cynolio.service.response.Result;

public class MsgSendRequest extends BaseRequest {

    private Message2 message;

    public MsgSendRequest(MutableLiveData<Result<Message2>> liveData, Message2 message) {
        super(liveData);
        this.message = message;
    }

    @Override
    protected Object parseResponse(JsonElement result) {
        return parseSentMessage(result);
    }

    @Override
    protected String getPath() {
        // The session type is a string compared against enum names; a value matching none of C, T
        // or SC, including null, falls back to the c2c path.
        if (SessionType.C.name().equals(message.getSessionType())) {
            return "/msg/send/c2c";
        } else if (SessionType.T.name().equals(message.getSessionType())) {
            return "/msg/send/team";
        } else if (SessionType.SC.name().equals(message.getSessionType())) {
            return "/msg/send/secret/c2c";
        } else {
            return "/msg/send/c2c";
        }
    }

    @Override
    protected String buildRequestBody() {
        JsonObject body = newJsonObject();
        body.addProperty("sessionId", message.getSessionId());
        body.addProperty("msgType", message.getMsgType());
        body.addProperty("subMsgType", message.getSubMsgType());
        body.addProperty("content", message.getContent());
        body.addProperty("uuid", message.getUuid());
        body.addProperty("bits", message.getBits());
        body.addProperty("attach", message.getAttachText());
        return body.toString();
    }

    protected Message2 parseSentMessage(JsonElement result) {
        if (result.isJsonObject()) {
            JsonObject object = result.getAsJsonObject();
            long seq = object.get("seq").getAsLong();
            message.setSeq(seq);
            JsonElement createTime = object.get("ctime");
            // When the ctime field is missing, the device clock is used instead, so createTime is
            // set after every object reply.
            message.setCreateTime(createTime != null ? createTime.getAsLong() : System.currentTimeMillis());
        }
        // Status becomes 3 even when the reply is not a JSON object; in that case seq and
        // createTime keep their previous values.
        message.setMsgStatus(3);
        return message;
    }

    @Override
    protected String getMethod() {
        return "SEND";
    }

}
