/*
 * Adds a status bar and name text to the bindings of the base dashboard binding for the suspended
 * dashboard. The constructor calls the base first, so the shared views are bound before these two.
 * Unbind clears these two fields, then hands off to the base.
 */
package com.ralnoren.nitradoservermanager.service;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class SuspendedDashboardFragment_ViewBinding extends BaseDashboardFragment_ViewBinding {
  /**
   * A separate, typed reference; the base class keeps its own private target for its own fields.
   */
  private SuspendedDashboardFragment target;

  @UiThread
  public SuspendedDashboardFragment_ViewBinding(SuspendedDashboardFragment target, View source) {
    super(target, source);

    this.target = target;

    // Optional lookups; a missing id leaves the field null.
    target.statusBar = Utils.findOptionalViewAsType(source, R.id.statusBar, "field 'statusBar'", LinearLayout.class);
    target.nameText = Utils.findOptionalViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
  }

  @Override
  public void unbind() {
    SuspendedDashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusBar = null;
    target.nameText = null;

    // The base class is marked @CallSuper, so this call is required; it also nulls the four shared
    // dashboard fields.
    super.unbind();
  }
}
