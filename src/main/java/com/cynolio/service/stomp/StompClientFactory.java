/*
 * The type argument is ignored; every call builds a new StompClient for the given URL.
 */
package com.cynolio.service.stomp;

public class StompClientFactory {

    public enum Type {
        OKHTTP
    }

    public static StompClient create(Type type, String url) {
        return new StompClient(url);
    }
}
