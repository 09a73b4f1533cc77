// Stand-in for Firebase's RemoteMessage: a data map plus an optional notification part.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
  private final Map<String, String> data;
  private final Notification notification;

  /**
   * Built here from a map and a notification, whereas Firebase builds one from a Bundle or a
   * RemoteMessage.Builder; a null map gives an empty data map.
   */
  public RemoteMessage(Map<String, String> data, Notification notification) {
    this.data = data == null ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(data));
    this.notification = notification;
  }

  public Map<String, String> getData() {
    return data;
  }

  public Notification getNotification() {
    return notification;
  }

  public static class Notification {
    private final String title;
    private final String body;
    private final String color;
    private final String clickAction;

    public Notification(String title, String body, String color, String clickAction) {
      this.title = title;
      this.body = body;
      this.color = color;
      this.clickAction = clickAction;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }

    public String getColor() {
      return color;
    }

    public String getClickAction() {
      return clickAction;
    }
  }
}
