package com.cynolio.notification;

/**
 * Name and id are the tag/id pair NotificationHelper uses, so each type has at most one
 * notification showing.
 */
public enum NotificationType {
  MESSAGE("MESSAGE", 1),
  SYSTEM("SYSTEM", 2);

  private String name;
  private int id;

  NotificationType(String name, int id) {
    this.name = name;
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public int getId() {
    return id;
  }

}
