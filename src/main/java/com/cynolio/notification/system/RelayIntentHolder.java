/*
 * Keeps one shared template Intent and gives each getIntent caller a fresh copy of it, so
 * setIntent must run before any getIntent call.
 */
package com.cynolio.notification.system;

import android.content.Intent;

import androidx.annotation.NonNull;

public class RelayIntentHolder {

    private static Intent intent;

    public static void setIntent(Intent intent) {
        RelayIntentHolder.intent = intent;
    }

    @NonNull
    protected static Intent getIntent() {
        return new Intent(intent);
    }
}
