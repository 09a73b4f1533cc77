/*
 * Binds the service list fragment's expandable list and its empty-state text view from a root
 * view, and clears both on unbind. The constructor fills the fields, and unbind throws if called a
 * second time.
 */
package com.ralnoren.nitradoservermanager.service;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class ServiceListFragment_ViewBinding implements Unbinder {
  private ServiceListFragment target;

  @UiThread
  public ServiceListFragment_ViewBinding(ServiceListFragment target, View source) {
    this.target = target;

    target.serviceList = Utils.findOptionalViewAsType(source, R.id.serviceList, "field 'serviceList'", ExpandableListView.class);
    // The field is emptyText, but the view is looked up under the id R.id.empty. Renaming either
    // one does not change the other.
    target.emptyText = Utils.findOptionalViewAsType(source, R.id.empty, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target here makes a repeated unbind fail at the check above.
    this.target = null;

    target.serviceList = null;
    target.emptyText = null;
  }
}
