/*
 * Binds the log files fragment's optional service type list from its layout and nulls it again on
 * unbind.
 */
package com.ralnoren.nitradoservermanager.service.gameserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class LogFilesFragment_ViewBinding implements Unbinder {
  private LogFilesFragment target;

  @UiThread
  public LogFilesFragment_ViewBinding(LogFilesFragment target, View source) {
    this.target = target;

    // If the layout lacks this view, the field stays null instead of raising an error.
    target.serviceTypeList = Utils.findOptionalViewAsType(source, R.id.serviceTypeList, "field 'serviceTypeList'", ListView.class);
  }

  @Override
  public void unbind() {
    LogFilesFragment target = this.target;
    // Calling unbind twice throws, because the target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceTypeList = null;
  }
}
