/*
 * Extends the base dashboard binding for the bouncer dashboard fragment, adding a status bar and a
 * name text view. Calling the base constructor first binds the shared info table, header images
 * and scroll view, and then this class binds its own two views. On unbind the order is reversed:
 * its own fields are cleared first, then the base's.
 */
package com.ralnoren.nitradoservermanager.service.bouncer;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment_ViewBinding;

public final class BouncerDashboardFragment_ViewBinding extends BaseDashboardFragment_ViewBinding {
  /**
   * Kept separately from the base's private target so these subclass-only fields can be reached
   * with the right type.
   */
  private BouncerDashboardFragment target;

  @UiThread
  public BouncerDashboardFragment_ViewBinding(BouncerDashboardFragment target, View source) {
    super(target, source);

    this.target = target;

    // Either view may be absent from the layout, which leaves its field null.
    target.statusBar = Utils.findOptionalViewAsType(source, R.id.statusBar, "field 'statusBar'", LinearLayout.class);
    target.nameText = Utils.findOptionalViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
  }

  @Override
  public void unbind() {
    BouncerDashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws here before the base check is reached.
    this.target = null;

    target.statusBar = null;
    target.nameText = null;

    // Required by @CallSuper on the base; it clears the shared dashboard fields.
    super.unbind();
  }
}
