/*
 * Binds the charge fragment's web view and progress bar to views found in a given root view, and
 * nulls those fields on unbind. A second unbind throws instead of running twice.
 */
package com.ralnoren.nitradoservermanager.payment;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class ChargeFragment_ViewBinding implements Unbinder {
  private ChargeFragment target;

  @UiThread
  public ChargeFragment_ViewBinding(ChargeFragment target, View source) {
    this.target = target;

    // Both lookups are optional: a layout without one of these ids leaves that field null rather
    // than failing at bind time.
    target.webView = Utils.findOptionalViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ChargeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Resetting the target first is what makes a repeated unbind throw.
    this.target = null;

    target.webView = null;
    target.progressBar = null;
  }
}
