/*
 * Binds the world manager fragment's expandable list. unbind() clears it once and throws if called
 * again.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class WorldManagerFragment_ViewBinding implements Unbinder {
  private WorldManagerFragment target;

  @UiThread
  public WorldManagerFragment_ViewBinding(WorldManagerFragment target, View source) {
    this.target = target;

    // This is an optional lookup, so worldList is null when the layout has no view with this ID.
    target.worldList = Utils.findOptionalViewAsType(source, R.id.worldList, "field 'worldList'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    WorldManagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.worldList = null;
  }
}
