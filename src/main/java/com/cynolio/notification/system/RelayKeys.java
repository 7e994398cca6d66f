/*
 * String keys under which a relay intent carries its type, its data and the nested data extras.
 */
package com.cynolio.notification.system;

public interface RelayKeys {
    String typeKey = "RELAY_TYPE";
    String dataKey = "RELAY_DATA";
    String subDataKey = "RELAY_SUB_DATA";

    interface SysMsgType {
        String systemMessageType = "SYS_MSG";
    }

}
