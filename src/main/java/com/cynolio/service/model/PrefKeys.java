/*
 * String constants used as keys; all sixteen values differ, so no two settings share a key.
 */
package com.cynolio.service.model;

public class PrefKeys {

    public static final String PREF_NOTIFY_OPEN = "NOTIFY_OPEN";
    public static final String PREF_NOTIFY_RING = "NOTIFY_RING";
    public static final String PREF_NOTIFY_VIBRATE = "NOTIFY_VIBRATE";
    public static final String PREF_NOTIFY_SHOW_DETAILS = "NOTIFY_SHOW_DETAILS";
    public final static String PREF_LAST_CHECK_UPGRADE_TIME = "LAST_CHECK_UPGRADE_TIME";
    public static final String PREF_LAST_LOCK_TIME = "LAST_LOCK_TIME";

    public static final String PREF_OPEN_LOCK = "OPEN_LOCK";

    /**
     * Changing any value here, including its case, yields a different key string.
     */
    public final static String PREF_FRIEND_TS = "friendTs";
    public final static String PREF_C2C_SEQ = "c2cSeq";
    public final static String PREF_SECRET_C2C_SEQ = "secretC2cSeq";
    public final static String PREF_SYSTEM_SEQ = "systemSeq";

    public final static String PREF_TEAM_TS = "teamTs";
    public final static String PREF_TEAM_SEQ_MAP = "teamSeqMap";
    public final static String PREF_TEAM_SEQ = "teamSeq";
    public final static String PREF_TEAM_MEMBER_TS_MAP = "teamMemberTsMap";;

    public static final String PREF_SET_LOCK_PWD = "SET_LOCK_PWD";
}
