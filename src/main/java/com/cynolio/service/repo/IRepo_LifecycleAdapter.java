/*
 * Routes lifecycle events from the owner to IRepo. Only ON_DESTROY is acted on, calling onDestroy
 * when no logger is given or when the logger approves the call. ON_ANY dispatch and every other
 * event do nothing.
 */
package com.cynolio.service.repo;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class IRepo_LifecycleAdapter implements GeneratedAdapter {


    final IRepo repo;

    IRepo_LifecycleAdapter(IRepo repo) {
        this.repo = repo;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) { return; }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                repo.onDestroy();
            }
            return;
        }
    }
}
