/*
 * Binds the fragment's serviceTypeList ListView from the given root view and clears it again on
 * unbind. The field stays null when the layout has no view with that id. A second unbind throws
 * IllegalStateException, because the first call drops the target reference before it clears the
 * field.
 */
package com.ralnoren.nitradoservermanager.order;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class OrderServiceFragment_ViewBinding implements Unbinder {
  private OrderServiceFragment target;

  @UiThread
  public OrderServiceFragment_ViewBinding(OrderServiceFragment target, View source) {
    this.target = target;

    target.serviceTypeList = Utils.findOptionalViewAsType(source, R.id.serviceTypeList, "field 'serviceTypeList'", ListView.class);
  }

  @Override
  public void unbind() {
    OrderServiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceTypeList = null;
  }
}
