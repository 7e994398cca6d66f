/*
 * Lists session kinds and resolves a name to one of them; a null or unrecognised name resolves to
 * C and does not fail.
 */
package com.cynolio.service.entity.msg;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public enum SessionType {

    T,
    C,
    S,
    SC
    ;


    public static SessionType find(String name) {
        for (SessionType type : SessionType.values()) {
            if (TextUtils.equals(name, type.name())) {
                return type;
            }
        }
        return C;
    }
}
