package com.cynolio.service.api;

import c.a.ab;
import c.a.c_2;
import com.cynolio.service.remote.model.ServerResult;

/**
 * clearCache and logout share one return type, while getConfig and getToken carry typed payloads.
 */
public interface RemoteService {
    ab<ServerResult> getConfig();

    ab<String> getToken();

    c_2 clearCache(String type);

    c_2 logout();

}
