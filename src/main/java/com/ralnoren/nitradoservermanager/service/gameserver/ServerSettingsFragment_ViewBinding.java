/*
 * Binds the fragment's webView from the given root view, leaving it null when the layout has no
 * view with that id, and clears it on unbind. A second unbind throws IllegalStateException,
 * because the first call drops the target reference before clearing.
 */
package com.ralnoren.nitradoservermanager.service.gameserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class ServerSettingsFragment_ViewBinding implements Unbinder {
  private ServerSettingsFragment target;

  @UiThread
  public ServerSettingsFragment_ViewBinding(ServerSettingsFragment target, View source) {
    this.target = target;

    target.webView = Utils.findOptionalViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    ServerSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
