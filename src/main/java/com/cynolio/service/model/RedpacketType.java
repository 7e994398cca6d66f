/*
 * Integer-keyed kinds, with NULL at 0 as the fallback.
 */
package com.cynolio.service.model;

import androidx.annotation.Keep;

@Keep
public enum RedpacketType {

    NULL(0),
    TYPE_NORMAL(1),
    TYPE_RANDOM(2),
    TYPE_P2P(3);

    int type;

    RedpacketType(int type) {

        this.type = type;
    }

    public int getType() {

        return type;
    }

    /**
     * Linear scan over values(). find(2) gives TYPE_RANDOM, and any number without a constant,
     * such as 7, gives NULL rather than null.
     */
    public static RedpacketType find(int t) {

        for (RedpacketType r : RedpacketType.values()) {

            if (r.getType() == t) {

                return r;
            }
        }

        return RedpacketType.NULL;
    }
}
