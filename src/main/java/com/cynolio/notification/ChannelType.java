package com.cynolio.notification;

public enum ChannelType {

  /**
   * The first value is the channel id, the second the name shown to users.
   */
  MESSAGE("message", "消息"),
  DEFAULT("system", "默认"),
  ;

  private String channelId;
  private String channelName;

  ChannelType(String id, String name) {
    this.channelId = id;
    this.channelName = name;
  }

  public String getId() {
    return channelId;
  }

  public String getName() {
    return channelName;
  }
}
