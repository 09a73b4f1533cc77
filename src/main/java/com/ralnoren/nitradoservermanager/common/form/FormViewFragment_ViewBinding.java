/*
 * Binds the form list from the inflated view into the fragment's listView field and clears that
 * field again on unbind.
 */
package com.ralnoren.nitradoservermanager.common.form;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

/**
 * Binds the list of every form screen. Subclass bindings call this constructor first and unbind() last.
 */
public class FormViewFragment_ViewBinding implements Unbinder {
  private FormViewFragment target;

  @UiThread
  public FormViewFragment_ViewBinding(FormViewFragment target, View source) {
    this.target = target;

    // Optional lookup: a layout without this id leaves listView null instead of throwing.
    target.listView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormViewFragment target = this.target;
    // A second unbind throws, since target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
