/*
 * Chooses which hosts the HTTP and socket clients talk to. A cynolio.server system property, when
 * set, overrides the base and socket hosts. Otherwise ServerEnv.isOnline() picks between the fixed
 * production constants and the fallback constants.
 */
package com.cynolio.service.config;

import com.cynolio.ServerEnv;

public class ServerUrls {
    public static final String prodBaseUrl = "https://prod.chatservice.example";
    public static final String backupBaseUrl = "http://203.0.113.10";
    public static final String testApiUrl = "http://test.chatservice.example";
    public static final String testApiUrlAlt = "http://test.chatservice.example";
    public static final String testSocketUrl = "wss://test.chatservice.example/ws";

    public static final String prodSocketUrl = "wss://prod.chatservice.example/ws";

    //
    // service urls
    //
    /** -Dcynolio.server=http://127.0.0.1:18080 points every request at this machine instead of the fixed hosts */
    public static String localServer() {
        return System.getProperty("cynolio.server");
    }

    public static final String getBaseUrl() {
        // Nothing is cached: the property is read on every call, so setting or clearing it takes
        // effect on the next request.
        if (localServer() != null) return localServer();
        if (ServerEnv.isOnline()) return prodBaseUrl;
        return backupBaseUrl;
    }

    public static final String getTestBaseUrl() {
        if (localServer() != null) return localServer();
        if (ServerEnv.isOnline()) return testApiUrl;
        return testApiUrl;
    }

    public static final String getUserServiceUrl() {
        if (ServerEnv.isOnline()) return "https://www.chatservice.example/public/files/userService.html";
        return "https://www.chatservice.example/public/files/userService.html";
    }

    public static final String getUserAgreementUrl() {
        if (ServerEnv.isOnline()) return "https://www.chatservice.example/public/files/userAgreement.html";
        return "https://www.chatservice.example/public/files/userAgreement.html";
    }

    public static final String getSocketUrl() {
        // The socket URL is derived from the override value. A value starting with http becomes
        // one starting with ws, with /ws appended. An https value becomes wss, because only the
        // leading four letters are replaced.
        if (localServer() != null) return localServer().replaceFirst("^http", "ws") + "/ws";
        if (ServerEnv.isOnline()) return prodSocketUrl;
        return testSocketUrl;
    }
}
