/*
 * Holds server notification path strings as interface constants, which are implicitly public
 * static final. msgPaths groups the three message-notification paths so callers can test
 * membership; none of the sync, kick or mark paths are in it.
 */
package com.cynolio.service.response;

public interface NotifyPaths {
    String msgC2cPath = "/notify/msg/c2c";   //消息通知
    String msgSecretC2cPath = "/notify/msg/secret/c2c"; //消息通知

    String msgTeamPath = "/notify/msg/team"; //消息通知
    String syncFriendPath = "/notify/sync/friend";  //数据同步
    String syncTeamPath = "/notify/sync/team";  //数据同步
    String syncTeamMemberPath = "/notify/sync/team/member";
    String syncMsgC2cPath = "/notify/sync/msg/c2c";
    String syncMsgSecretC2cPath = "/notify/sync/msg/secret/c2c";
    String syncMsgTeamPath = "/notify/sync/msg/team";

    String kickPath = "/notify/kick";  //被踢

    String msgMarkPath = "/notify/msg/mark";  //消息打标

    /**
     * Order here is c2c, team, secret c2c, which differs from the declaration order above.
     */
    String[] msgPaths = {msgC2cPath, msgTeamPath, msgSecretC2cPath};

}
