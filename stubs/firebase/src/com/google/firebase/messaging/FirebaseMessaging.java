// Stand-in for Firebase Cloud Messaging's topic registry: subscriptions are kept in memory; no Google server.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
  private final Set<String> topics = new LinkedHashSet<>();

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public synchronized void subscribeToTopic(String topic) {
    topics.add(topic);
  }

  public synchronized void unsubscribeFromTopic(String topic) {
    topics.remove(topic);
  }

  /** The topics currently subscribed to. */
  public synchronized Set<String> getSubscribedTopics() {
    return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
  }
}
