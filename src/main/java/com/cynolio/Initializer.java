/*
 * Declares a static init hook that takes a Context; its body has no statements.
 */
package com.cynolio;

import android.content.Context;

public class Initializer {
    public static void init(Context context) {
    }
}
