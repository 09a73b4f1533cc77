/*
 * Binds the config files fragment's service type list from its layout using ButterKnife's Unbinder
 * contract, and clears that field again on unbind.
 */
package com.ralnoren.nitradoservermanager.service.gameserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class ConfigFilesFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where it is set to null so that a second unbind is detected and rejected.
   */
  private ConfigFilesFragment target;

  @UiThread
  public ConfigFilesFragment_ViewBinding(ConfigFilesFragment target, View source) {
    this.target = target;

    // This is an optional lookup, so a layout without this id leaves the field null instead of
    // failing.
    target.serviceTypeList = Utils.findOptionalViewAsType(source, R.id.serviceTypeList, "field 'serviceTypeList'", ListView.class);
  }

  @Override
  public void unbind() {
    ConfigFilesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceTypeList = null;
  }
}
