/*
 * Adds the systemd screen's search field to the bindings that FormViewFragment_ViewBinding sets up
 * for the shared form parts.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment_ViewBinding;

public final class SystemdFragment_ViewBinding extends FormViewFragment_ViewBinding {
  private SystemdFragment target;

  @UiThread
  public SystemdFragment_ViewBinding(SystemdFragment target, View source) {
    // The base class binds its own views first. This class keeps its own target field, so each
    // level clears only what it bound.
    super(target, source);

    this.target = target;

    target.searchText = Utils.findOptionalViewAsType(source, R.id.searchText, "field 'searchText'", EditText.class);
  }

  @Override
  public void unbind() {
    SystemdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The search field is cleared before super.unbind() releases the base bindings.
    target.searchText = null;

    super.unbind();
  }
}
