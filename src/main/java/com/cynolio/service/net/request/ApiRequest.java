/*
 * Base class for requests over HTTP. A subclass supplies the path, the form map and the body
 * parser. In return it gets an OkHttp Callback that turns the reply into a Result and posts it on
 * the LiveData given at construction. In that callback, a transport failure, a non-2xx status, a
 * code other than ErrorCode.SUCCESS and a parse exception each become a failure Result. Only a
 * success code runs extractData and then parseResponse, which calls parseBody. Headers come from
 * addHeaders through getHeaders, and the body comes from buildRequestBody through getBody.
 */
package com.cynolio.service.net.request;

import androidx.lifecycle.MutableLiveData;

import com.cynolio.service.config.ServerUrls;
import com.cynolio.service.http.HttpHelper;
import com.cynolio.service.response.ErrorCode;
import com.cynolio.service.response.Result;
import com.cynolio.service.session.ServiceManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An HTTP request to getHost() + getPath(). The reply is {"code":..,"msg":..,"data":..}; a
 * subclass that reads another shape overrides parseCode and extractData.
 */
public abstract class ApiRequest<T> {
    protected final MutableLiveData<Result<T>> liveData;
    protected ServiceManager service;

    /**
     * The raw MutableLiveData is stored as the typed field; null is allowed, and then setResult
     * drops every result.
     */
    public ApiRequest(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    protected abstract String getPath();

    /** 表单参数; 为 null 时不带 */
    protected abstract Map getOverrideMap();

    protected abstract T parseBody(JsonElement data);

    public void bindService(ServiceManager service) {
        this.service = service;
    }

    /** 子类在此之后发出请求 */
    public void execute(HttpHelper helper) {
    }

    protected String getHost() {
        return ServerUrls.getBaseUrl();
    }

    protected String getUrl() {
        // Plain string concatenation, so the separator between host and path must come from one of
        // the two.
        return getHost() + getPath();
    }

    protected void addHeaders(Map<String, String> headers) {
    }

    protected Map<String, String> getHeaders() {
        // A fresh map on each call, filled only by addHeaders, which adds nothing unless a
        // subclass overrides it.
        Map<String, String> headers = new HashMap<>();
        addHeaders(headers);
        return headers;
    }

    protected String buildRequestBody() {
        return null;
    }

    protected RequestBody getBody() {
        // Wraps whatever string buildRequestBody returns, using HttpHelper.JSON_TYPE as the media
        // type.
        return RequestBody.create(HttpHelper.JSON_TYPE, buildRequestBody());
    }

    protected Map createParams() {
        return new HashMap<String, String>();
    }

    protected int parseCode(JsonObject object) {
        // A missing code key makes get return null and getAsInt throw NullPointerException, which
        // onResponse catches and reports as CLIENT_EXCEPTION.
        return object.get("code").getAsInt();
    }

    /** data, or the root itself when the reply carries its fields beside code */
    protected JsonElement extractData(JsonObject object) {
        // A data key holding JSON null still counts as present, so it yields JsonNull rather than
        // the root; without data the root is returned with code included.
        return object.has("data") ? object.get("data") : object;
    }

    protected Result<T> parseResponse(int errorCode, JsonElement payload) {
        // errorCode is unused here; onResponse calls this only in its success branch, so it always
        // holds the success code, and an override may still return a failure.
        return Result.success(parseBody(payload));
    }

    protected void setResult(Result<T> result) {
        // postValue may be called from any thread, such as OkHttp's callback thread; if several
        // results are posted before the main thread runs, LiveData delivers only the last.
        if (liveData != null) {
            liveData.postValue(result);
        }
    }

    protected Callback getCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException, timeouts and cancellation included, is reported as
                // NET_UNAVAILABLE with that code's own message.
                setResult(Result.failure(ErrorCode.NET_UNAVAILABLE.getCode(), ErrorCode.NET_UNAVAILABLE.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status outside 200 to 299 becomes a failure carrying that status and its
                // reason phrase; the body is never read, so the response is closed here to free
                // the connection.
                if (!response.isSuccessful()) {
                    setResult(Result.failure(response.code(), response.message()));
                    response.close();
                    return;
                }
                try {
                    // Malformed text makes the parser throw JsonSyntaxException, and a reply that
                    // is not an object makes getAsJsonObject throw IllegalStateException; both are
                    // caught below.
                    JsonObject root = new JsonParser().parse(response.body().string()).getAsJsonObject();
                    int code = parseCode(root);
                    if (code != ErrorCode.SUCCESS.getCode()) {
                        JsonElement msg = root.get("msg");
                        // A missing or JSON-null msg falls back to the message ErrorCode.fromCode
                        // gives for that code; for example, a reply with code 5 and no msg posts
                        // failure(5, fromCode(5).getMessage()).
                        setResult(Result.failure(code, msg == null || msg.isJsonNull() ? ErrorCode.fromCode(code).getMessage() : msg.getAsString()));
                    } else {
                        setResult(parseResponse(code, extractData(root)));
                    }
                } catch (RuntimeException e) {
                    // Any RuntimeException from parsing, parseCode, extractData or a subclass's
                    // parseBody becomes a CLIENT_EXCEPTION failure, so the LiveData still receives
                    // a Result.
                    setResult(Result.failure(ErrorCode.CLIENT_EXCEPTION.getCode(), ErrorCode.CLIENT_EXCEPTION.getMessage()));
                }
            }
        };
    }

    /**
     * builder and paramsBuilder build the same thing; only their visibility differs.
     */
    public static ParamsBuilder builder(int size) {
        return new ParamsBuilder(size);
    }

    protected static ParamsBuilder paramsBuilder(int size) {
        return new ParamsBuilder(size);
    }

    public static class ParamsBuilder {
        private final Map<String, String> params;

        ParamsBuilder(int size) {
            // size is only the initial HashMap capacity, not a limit on entries.
            params = new HashMap<>(size);
        }

        public ParamsBuilder put(String key, String value) {
            // A repeated key replaces the earlier value.
            params.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            // Returns the builder's own map, not a copy, so later put calls on the same builder
            // still change it.
            return params;
        }
    }
}
