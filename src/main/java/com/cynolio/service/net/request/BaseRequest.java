/*
 * Base class for requests over the STOMP socket. bind listens on the client's message stream,
 * filtered by this request's tag, and then sends the frame. The first matching reply is parsed in
 * onReply and posted as a Result on the LiveData. After posting, onReply calls complete. complete
 * disposes the reply subscription and, when a ServiceManager was set, removes the request from the
 * auth manager's queue.
 */
package com.cynolio.service.net.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.cynolio.service.stomp.StompClient;
import com.cynolio.service.stomp.message.StompMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A request over the STOMP socket: SEND to getPath() with a tag header; the reply carries the same
 * tag and a body {"code":..,"msg":..,"data":..}, whose data goes to parseResponse.
 */
public abstract class BaseRequest<T> {
    /** 请求标识, 回复和超时都按它匹配 */
    public final String tag = UUID.randomUUID().toString();
    protected final MutableLiveData<Result<T>> liveData;
    protected ServiceManager service;
    private Disposable reply;

    /**
     * Null LiveData is allowed; postResult then drops every result.
     */
    public BaseRequest(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    protected abstract String getPath();

    protected abstract String getMethod();

    /** 请求体 JSON, null 时不带 */
    protected abstract String buildRequestBody();

    protected abstract T parseResponse(JsonElement data);

    protected JsonObject newJsonObject() {
        return new JsonObject();
    }

    public void setManager(ServiceManager service) {
        this.service = service;
    }

    /** 订阅回复, 然后发出请求 */
    public void bind(StompClient client, CompositeDisposable disposables) {
        // The filter is set up before the send because the message stream has no replay, so a
        // quick reply cannot slip past; take(1) ends the subscription after the first reply
        // carrying this tag.
        reply = client.observeMessages()
                .filter(message -> tag.equals(message.findHeader("tag")))
                .take(1)
                .subscribe(this::onReply);
        // Held by the caller's container too, so disposing that container also drops a pending
        // wait.
        disposables.add(reply);
        // The boolean from send is not checked here; with no socket the frame is not sent and the
        // subscription stays open until complete is called.
        client.send(getPath(), tag, buildRequestBody());
    }

    private void onReply(StompMessage message) {
        JsonObject body = new JsonParser().parse(message.getBody()).getAsJsonObject();
        int code = body.get("code").getAsInt();
        if (code != ErrorCode.SUCCESS.getCode()) {
            JsonElement msg = body.get("msg");
            postResult(Result.failure(code, msg == null || msg.isJsonNull() ? ErrorCode.fromCode(code).getMessage() : msg.getAsString()));
            complete(false);
            return;
        }
        // Both a missing data key and a JSON-null data reach parseResponse as JsonNull, never as
        // Java null.
        JsonElement data = body.get("data");
        try {
            postResult(Result.success(parseResponse(data != null ? data : JsonNull.INSTANCE)));
        } catch (RuntimeException e) {
            // A parser exception becomes a CLIENT_EXCEPTION failure with that code's standard
            // message.
            onFailure(ErrorCode.CLIENT_EXCEPTION.getCode());
            complete(false);
            return;
        }
        // Reached only after a success result has been posted.
        complete(true);
    }

    public void onFailure(int code) {
        // Uses only the standard message that ErrorCode.fromCode gives for the code.
        postResult(Result.failure(code, ErrorCode.fromCode(code).getMessage()));
    }

    /** 结束: 不再等回复, 也不再计时 */
    public void complete(boolean success) {
        // reply is null if bind never ran; disposing a subscription that take(1) has already
        // finished does nothing, so complete may also run after the reply.
        if (reply != null) {
            reply.dispose();
        }
        // service comes only from setManager; without it the request is not removed from the auth
        // manager's queue.
        if (service != null) {
            service.getAuthManager().removeFromQueue(this);
        }
    }

    private void postResult(Result<T> result) {
        if (liveData != null) {
            liveData.postValue(result);
        }
    }
}
