/*
 * Declares a host that exposes a registry where interceptors, each answering whether to intercept,
 * can be added and removed.
 */
package com.cynolio.common.ui;

public interface InterceptorHost {

    interface Interceptor {
        boolean shouldIntercept();
    }

    interface InterceptorRegistry {
        void addInterceptor(Interceptor interceptor);
        void removeInterceptor(Interceptor interceptor);
    }

    InterceptorRegistry getRegistry();

}
