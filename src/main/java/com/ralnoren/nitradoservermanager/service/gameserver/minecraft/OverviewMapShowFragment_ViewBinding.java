/*
 * Binds the fragment's webView from the given root view and clears it on unbind. The field is left
 * null when the layout lacks the webView id. Calling unbind a second time throws
 * IllegalStateException, because the first call drops the target reference before it clears the
 * field.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class OverviewMapShowFragment_ViewBinding implements Unbinder {
  private OverviewMapShowFragment target;

  @UiThread
  public OverviewMapShowFragment_ViewBinding(OverviewMapShowFragment target, View source) {
    this.target = target;

    target.webView = Utils.findOptionalViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    OverviewMapShowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
