/*
 * Holds the mutable server environment, ONLINE by default, with case-insensitive checks for ONLINE
 * and TEST and a fixed pay channel.
 */
package com.cynolio;

public class ServerEnv {

	public final static String ENV_ONLINE = "ONLINE";
	public final static String ENV_TEST = "TEST";

	/**
	 * Any value other than these two makes both isOnline and isTest return false.
	 */
	public static String environment = ENV_ONLINE;

	public static boolean isOnline(){
		return ENV_ONLINE.equalsIgnoreCase(environment);
	}

	public static boolean isTest(){
		return ENV_TEST.equalsIgnoreCase(environment);
	}

	public static PayChannel getPayChannel(){
		return PayChannel.Yeepay;
	}

	public enum PayChannel{
		Yeepay,
		Overseas
	}
}
