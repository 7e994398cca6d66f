/*
 * Wraps one shared OkHttpClient in an eagerly created singleton and turns URL, header map and body
 * arguments into GET, POST, PUT and DELETE calls. Public methods build a JSON, form or raw-byte
 * body and pass it to a private builder, which sets the method and adds headers through
 * addHeaders. They then either enqueue the call with the caller's Callback or execute it
 * synchronously and return the Response. Every call shares the client's connection pool, and
 * evictConnections can clear it.
 */
package com.cynolio.service.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http
 */
public class HttpHelper {
    /**
     * Because utf-8 is declared here, RequestBody.create encodes JSON strings as UTF-8.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream; charset=utf-8");

    // single instance
    private static final HttpHelper INSTANCE = new HttpHelper();

    /**
     * The client is built once with retryOnConnectionFailure(true), so OkHttp may silently retry a
     * request after a connection-level failure.
     */
    private final OkHttpClient client;

    //=========== life ===========//
    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    private HttpHelper() {
        this.client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .build();
    }

    public void evictConnections() {
        // Closes idle pooled connections so the next calls open new ones; calls already in flight
        // are not cancelled.
        client.connectionPool().evictAll();
    }

    private OkHttpClient getClient() {
        return client;
    }

    //=========== request builders =========//


    private Request buildRequest(String url, Map<String, String> headers) {
        // No method is set, so OkHttp's default GET is used.
        Request.Builder builder = new Request.Builder()
                .url(url);
        addHeaders(builder, headers);
        return builder.build();
    }

    private Request buildRequest(String url, RequestBody body) {
        // Despite the shared name, this overload builds a POST with no extra headers.
        return buildPostRequest(url, null, body);
    }


    private Request buildPostRequest(String url, Map<String, String> headers, RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        builder.post(body);
        return builder.build();
    }

    private Request buildPutRequest(String url, Map<String, String> headers, RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        builder.put(body);
        return builder.build();
    }

    private Request buildDeleteRequest(String url, Map<String, String> headers, RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        builder.delete(body);
        return builder.build();
    }

    private void addHeaders(final Request.Builder builder, Map<String, String> headers) {
        // A null map means no extra headers.
        if (headers == null) {
            return;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    //======== requests ========//

    public void get(String url, Callback cb) {
        get(url, (Map<String, String>) null, cb);
    }

    public void get(String url, Map<String, String> headers, Callback cb) {
        // enqueue returns at once, and OkHttp invokes cb on its own dispatcher thread, not the
        // Android main thread: onFailure for I/O errors, onResponse otherwise.
        getClient().newCall(buildRequest(url, headers)).enqueue(cb);
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread. The caller owns the
     * returned Response and must close it, and network failures surface as IOException.
     */
    public Response postJsonSync(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON_TYPE, json);
        return getClient().newCall(buildRequest(url, body)).execute();
    }

    public void postJson(String url, String json, Map<String, String> headers, final Callback cb) {
        RequestBody body = RequestBody.create(JSON_TYPE, json);
        getClient().newCall(buildPostRequest(url, headers, body)).enqueue(cb);
    }

    public void postForm(String url, Map<String, String> params, Map<String, String> headers, Callback cb) {
        FormBody.Builder builder = new FormBody.Builder();
        // Entries whose value is null are skipped, e.g. {a=1, b=null} sends only a=1; a null map
        // sends an empty form.
        if (null != params) {
            String val;
            for (String key : params.keySet()) {
                val = params.get(key);
                if (val != null) {
                    builder.add(key, val);
                }
            }
        }

        FormBody body = builder.build();
        getClient().newCall(buildPostRequest(url, headers, body)).enqueue(cb);
    }

    public void putForm(String url, Map<String, String> params, Map<String, String> headers, final Callback cb) {
        FormBody.Builder builder = new FormBody.Builder();
        if (null != params) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }

        FormBody body = builder.build();
        getClient().newCall(buildPutRequest(url, headers, body)).enqueue(cb);
    }

    public void deleteForm(String url, Map<String, String> params, Map<String, String> headers, final Callback cb) {
        FormBody.Builder builder = new FormBody.Builder();
        if (null != params) {
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
        }

        FormBody body = builder.build();
        getClient().newCall(buildDeleteRequest(url, headers, body)).enqueue(cb);
    }

    /**
     * Posts a caller-built body as-is, for payloads that are neither JSON nor form fields.
     */
    public void post(final String url, RequestBody body, final Map<String, String> headers, Callback cb) {
        getClient().newCall(buildPostRequest(url, headers, body)).enqueue(cb);
    }

    //===== bytes =====//
    public Response postBytesSync(String url, byte[] bytes) throws IOException {
        // Sends the raw bytes as one octet-stream body through the header-less POST builder; the
        // blocking and Response-closing rules of postJsonSync apply here too.
        RequestBody body = RequestBody.create(OCTET_STREAM_TYPE, bytes);
        return getClient().newCall(buildRequest(url, body)).execute();
    }

    public void postBytes(String url, byte[] bytes, Callback cb) {
        RequestBody body = RequestBody.create(OCTET_STREAM_TYPE, bytes);
        getClient().newCall(buildRequest(url, body)).enqueue(cb);
    }


}
