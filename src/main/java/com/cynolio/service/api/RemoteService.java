/*
 * Declares remote operations as RxJava types: config and token stream values, while cache clearing
 * and logout only signal completion.
 */
package com.cynolio.service.api;

import io.reactivex.Completable;
import io.reactivex.Observable;
import com.cynolio.service.stomp.message.ServerResult;

public interface RemoteService {
    Observable<ServerResult> getConfig();

    Observable<String> getToken();

    Completable clearCache(String type);

    Completable logout();

}
