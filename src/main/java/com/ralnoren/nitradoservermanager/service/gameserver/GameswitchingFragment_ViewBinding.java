/*
 * Binds the game switching fragment's games grid, installed text and search field from its layout,
 * and nulls those fields again on unbind.
 */
package com.ralnoren.nitradoservermanager.service.gameserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class GameswitchingFragment_ViewBinding implements Unbinder {
  private GameswitchingFragment target;

  @UiThread
  public GameswitchingFragment_ViewBinding(GameswitchingFragment target, View source) {
    this.target = target;

    // All three lookups are optional, so any view the layout lacks is left null rather than
    // failing the bind.
    target.gamesGrid = Utils.findOptionalViewAsType(source, R.id.gamesGrid, "field 'gamesGrid'", GridView.class);
    target.installedText = Utils.findOptionalViewAsType(source, R.id.installedText, "field 'installedText'", TextView.class);
    target.searchText = Utils.findOptionalViewAsType(source, R.id.searchText, "field 'searchText'", EditText.class);
  }

  @Override
  public void unbind() {
    GameswitchingFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gamesGrid = null;
    target.installedText = null;
    target.searchText = null;
  }
}
