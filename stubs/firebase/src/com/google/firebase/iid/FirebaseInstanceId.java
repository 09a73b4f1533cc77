// Stand-in for Firebase Instance ID: a token made locally (random UUID) and kept in memory; no Google server.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  private String token;

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  /** The current token; a new one is made when none exists (first use or after deleteInstanceId). */
  public synchronized String getToken() {
    if (token == null) token = UUID.randomUUID().toString();
    return token;
  }

  public synchronized void deleteInstanceId() throws IOException {
    token = null;
  }
}
