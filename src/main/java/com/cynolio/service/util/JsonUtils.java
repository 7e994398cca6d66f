/*
 * Static helpers convert between JSON text, Gson trees, objects, lists and maps through shared
 * Gson instances and one JsonParser. The main instance passes every deserialized object through a
 * factory that calls afterRead on objects implementing PostReadCallback, so those types can finish
 * setup once their fields are filled; only toMap uses the second instance. For empty input or JSON
 * of the wrong kind, the parse helpers return an empty object or array rather than null.
 */
package com.cynolio.service.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Registered for every type, it wraps Gson's normal adapter: writing is unchanged and reading
     * adds the post-read hook.
     */
    public static class CallbackTypeAdapterFactory implements TypeAdapterFactory {

        public interface PostReadCallback {
            void afterRead();
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // getDelegateAdapter skips this factory, so the wrapper gets the adapter Gson would
            // otherwise use instead of finding itself again without end.
            final TypeAdapter delegate = gson.getDelegateAdapter(this, type);

            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T obj = (T) delegate.read(in);

                    // A null result, as from a JSON null, fails instanceof and is returned without
                    // a callback.
                    if (obj instanceof PostReadCallback) {
                        ((PostReadCallback) obj).afterRead();
                    }

                    return obj;
                }
            };
        }
    }

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new CallbackTypeAdapterFactory())
            .create();

    private static final Gson mapGson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .create();

    private static final JsonParser parser = new JsonParser();

    public static String toJson(JsonElement json) {
        return gson.toJson(json);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> fromJsonList(String json, TypeToken<List<T>> type) {
        return gson.fromJson(json, type.getType());
    }

    public static <T> T fromJsonElement(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static Map toMap(JsonElement element) {
        return mapGson.fromJson(element, Map.class);
    }

    public static <T> String toJson(Map<String, T> kvs) {
        // A null map gives an empty string, not the text "null".
        if (kvs == null) {
            return "";
        }
        return gson.toJson(kvs);
    }

    public static <T> List<T> fromJsonArray(JsonArray array, TypeToken<List<T>> type) {
        return gson.fromJson(array, type.getType());
    }

    public static String toJsonString(Object obj) {
        return gson.toJson(obj);
    }

    public static JsonObject toJsonObject(Object obj) {
        // Throws IllegalStateException when obj does not serialize to a JSON object, for example a
        // list or a string; toJsonArray follows the same rule for arrays.
        return gson.toJsonTree(obj).getAsJsonObject();
    }

    public static JsonArray toJsonArray(Object obj) {
        return gson.toJsonTree(obj).getAsJsonArray();
    }

    public static JsonObject parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JsonObject();
        }
        // Malformed text is not caught here, so the parser's exception reaches the caller.
        JsonElement parsed = parser.parse(json);
        // Valid JSON of another kind, such as "[1]" or "5", gives an empty object.
        return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    }

    public static JsonArray parseArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JsonArray();
        }
        JsonElement parsed = parser.parse(json);
        return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
    }
}
