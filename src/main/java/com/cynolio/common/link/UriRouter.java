/*
 * Lazily created single router that picks a UriHandler by the prefix the uri string starts with.
 * Handlers add themselves through addHandler while being constructed. The first getInstance call
 * installs the QR handler, and setNavigator must be called before routing reaches a handler that
 * navigates.
 */
package com.cynolio.common.link;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UriRouter {

    private static UriRouter instance;
    /**
     * Static and ordered by first insertion: adding a prefix again replaces its handler but keeps
     * its original place in the lookup order.
     */
    private static Map<String, UriHandler> handlers = new LinkedHashMap<>();

    public static UriRouter getInstance() {
        if (null == instance) {
            instance = new UriRouter();
            instance.registerDefaults();
        }
        return instance;
    }


    private Navigator navigator;

    private UriRouter() {

    }

    /**
     * 注册默认的Uri处理器
     */
    private void registerDefaults() {
        new QrHandler(this);
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    protected Navigator getNavigator() {
        return navigator;
    }

    /**
     * 添加外部的Uri处理器
     */
    public void addHandler(String prefix, UriHandler handler) {
        handlers.put(prefix, handler);
    }


    public boolean route(Context context, String uriString) {
        return route(context, uriString, false);
    }

    /**
     * @param force     强制路由——否则会使用Http进行跳转
     */
    public boolean route(Context context, String uriString, boolean force) {
        // Empty input, a null parse result and non-hierarchical uris such as "mailto:a@b" all
        // return false without consulting any handler.
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        Uri uri = Uri.parse(uriString);
        if (null == uri) {
            return false;
        } else {
            if (!uri.isHierarchical()) {
                return false;
            }
            Set<String> prefixes = handlers.keySet();
            // Prefixes are tried in registration order (QrHandler's before HttpHandler's); the first
            // one the full uri string starts with decides the result.
            for (String prefix : prefixes) {
                if (uri.toString().startsWith(prefix)) {
                    return handlers.get(prefix).handle(context, uri, force);
                }
            }
            // A uri matching no registered prefix also returns false.
            return false;
        }
    }
}
