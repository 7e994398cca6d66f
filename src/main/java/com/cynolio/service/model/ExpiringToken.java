/*
 * Pairs a token string with a deadline fixed at construction, and reports whether the token is
 * still usable.
 */
package com.cynolio.service.model;

import android.text.TextUtils;

public class ExpiringToken {

    private final String token;
    private final long expireTime;

    public ExpiringToken(String token, long expires) {
        this.token = token;
        // Only half of expires counts, less one. For example, expires of 7200000 at time T gives a
        // deadline of T + 3599999 milliseconds.
        this.expireTime = System.currentTimeMillis() + (expires >> 1) - 1;
    }

    public String getToken() {
        return token;
    }

    /**
     * False for a null or empty token, and from the deadline onward.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expireTime;
    }
}
