/*
 * Binds a WebspaceDashboardFragment's status bar and name text from the source view, after the
 * base class has bound the shared dashboard views. unbind nulls both fields, then runs the base
 * unbind, and throws if it is called again.
 */
package com.ralnoren.nitradoservermanager.service.webspace;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment_ViewBinding;

public final class WebspaceDashboardFragment_ViewBinding extends BaseDashboardFragment_ViewBinding {
  private WebspaceDashboardFragment target;

  @UiThread
  public WebspaceDashboardFragment_ViewBinding(WebspaceDashboardFragment target, View source) {
    super(target, source);

    this.target = target;

    // Both lookups are optional, so a layout missing either id leaves that field null and does not
    // throw.
    target.statusBar = Utils.findOptionalViewAsType(source, R.id.statusBar, "field 'statusBar'", LinearLayout.class);
    target.nameText = Utils.findOptionalViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
  }

  @Override
  public void unbind() {
    WebspaceDashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the guard above.
    this.target = null;

    target.statusBar = null;
    target.nameText = null;

    super.unbind();
  }
}
