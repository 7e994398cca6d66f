/*
 * Keeps a deduplicated list of interceptors through weak references, so registering does not keep
 * an interceptor alive. Lookups compare by identity, and reads skip references whose targets were
 * collected.
 */
package com.cynolio.common.ui;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DefaultInterceptorRegistry implements InterceptorHost.InterceptorRegistry {

    /**
     * Cleared references are never pruned; they stay in the list and are skipped when read.
     */
    private final List<WeakReference<InterceptorHost.Interceptor>> interceptors;

    public DefaultInterceptorRegistry() {
        interceptors = new LinkedList<>();
    }

    @Override
    public final void addInterceptor(InterceptorHost.Interceptor interceptor) {
        for (WeakReference<InterceptorHost.Interceptor> ref : interceptors) {
            if (ref.get() == interceptor) {
                return;
            }
        }
        interceptors.add(new WeakReference<>(interceptor));
    }

    @Override
    public final void removeInterceptor(InterceptorHost.Interceptor interceptor) {
        for (WeakReference<InterceptorHost.Interceptor> ref : interceptors) {
            if (ref.get() == interceptor) {
                // Breaking right after removal keeps the for-each loop from advancing over the
                // changed list, which would throw ConcurrentModificationException.
                interceptors.remove(ref);
                break;
            }
        }
    }

    /**
     * Returns a fresh snapshot of the live interceptors in registration order.
     */
    public final List<InterceptorHost.Interceptor> getInterceptors() {
        List<InterceptorHost.Interceptor> result = new ArrayList<>();
        for (WeakReference<InterceptorHost.Interceptor> ref : interceptors) {
            InterceptorHost.Interceptor interceptor = ref.get();
            if (interceptor != null) {
                result.add(interceptor);
            }
        }
        return result;
    }

    /**
     * False when no live interceptor exists; stops at the first one that asks to intercept.
     */
    public final boolean hasActiveInterceptor() {
        List<InterceptorHost.Interceptor> list = getInterceptors();
        for (InterceptorHost.Interceptor interceptor : list) {
            if (interceptor.shouldIntercept()) {
                return true;
            }
        }
        return false;
    }
}
