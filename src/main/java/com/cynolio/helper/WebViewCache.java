/*
 * Process-wide singleton holding up to ten BaseWebView instances by string key in an LruCache.
 * Putting an eleventh evicts the least recently used one, a put with an existing key replaces its
 * view, and clear empties the cache.
 */
package com.cynolio.helper;

import android.util.LruCache;

import com.cynolio.webview.BaseWebView;

public class WebViewCache {

    private static final WebViewCache INSTANCE = new WebViewCache();

    public static WebViewCache getInstance() {
        return INSTANCE;
    }

    private WebViewCache() {

    }

    private LruCache<String, BaseWebView> cache = new LruCache<>(10);

    public void put(String key, BaseWebView webView) {
        cache.put(key, webView);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    /**
     * Returns null when the key was never put, was removed or was evicted.
     */
    public BaseWebView get(String key) {
        return cache.get(key);
    }

    public void clear() {
        cache.evictAll();
    }
}
