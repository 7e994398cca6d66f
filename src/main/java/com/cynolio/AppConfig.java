/*
 * Holds fixed build constants for the app. buildInitInfo in EasyChatApplication joins
 * VERSION_NAME, VERSION_CODE and BUILD_REVISION into the line it passes to Logger.init.
 */
package com.cynolio;

public final class AppConfig {

	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.cynolio";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 9;
	public static final String VERSION_NAME = "1.0.8";
	public static final String BUILD_REVISION = "20200206200312_14c18ca";
}
