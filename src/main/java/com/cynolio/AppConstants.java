/*
 * Shared string constants for the app's display name, label and logo image location.
 */
package com.cynolio;

public class AppConstants {
    public static final String APP_NAME = "Trust";
    public static final String APP_LABEL = "Trust";
    public static final String LOGO_URL = "http://v2.app.example/logo.png";
}
