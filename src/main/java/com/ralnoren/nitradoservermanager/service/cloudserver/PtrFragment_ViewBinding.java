/*
 * Binds the fragment's listView from the given root view and clears it on unbind. The field is
 * left null when the layout has no view with that id. A second unbind throws
 * IllegalStateException, because the target reference is dropped before the field is cleared.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class PtrFragment_ViewBinding implements Unbinder {
  private PtrFragment target;

  @UiThread
  public PtrFragment_ViewBinding(PtrFragment target, View source) {
    this.target = target;

    target.listView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    PtrFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
