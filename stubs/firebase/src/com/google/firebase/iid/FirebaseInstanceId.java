// Stand-in for Firebase Instance ID: a token made locally (random UUID) and kept in memory; no Google server.
// Like Firebase, it hands each new token to the app's service for "com.google.firebase.INSTANCE_ID_EVENT".
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;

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
    if (token == null) {
      token = UUID.randomUUID().toString();
      try {
        Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app != null) app.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()));
      } catch (ReflectiveOperationException e) {
        // no app to tell, as outside Android
      }
    }
    return token;
  }

  public synchronized void deleteInstanceId() throws IOException {
    token = null;
  }
}
