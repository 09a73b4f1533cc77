/*
 * Binds the player screen of the fragment. It finds a tab host and four list views for online
 * players, operators, whitelist and ban list, plus a matching empty-state text view for each list.
 * It also finds an add button whose debounced clicks call addButton$app_release(). Every lookup
 * except the add button is optional and leaves the field null when the ID is absent. unbind()
 * nulls all ten fields and detaches the add listener, and may be called only once.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class MinecraftPlayerFragment_ViewBinding implements Unbinder {
  private MinecraftPlayerFragment target;

  private View addButtonView;

  @UiThread
  public MinecraftPlayerFragment_ViewBinding(final MinecraftPlayerFragment target, View source) {
    this.target = target;

    View view;
    // Each of these stays null if the layout has no view with the ID, so the fragment cannot
    // assume the tabs or lists exist.
    target.tabHost = Utils.findOptionalViewAsType(source, R.id.tabHost, "field 'tabHost'", TabHost.class);
    target.onlinePlayerList = Utils.findOptionalViewAsType(source, R.id.onlinePlayerList, "field 'onlinePlayerList'", ListView.class);
    target.operatorsList = Utils.findOptionalViewAsType(source, R.id.operatorsList, "field 'operatorsList'", ListView.class);
    target.whitelistList = Utils.findOptionalViewAsType(source, R.id.whitelistList, "field 'whitelistList'", ListView.class);
    target.banlistList = Utils.findOptionalViewAsType(source, R.id.banlistList, "field 'banlistList'", ListView.class);
    // The add button lookup is required, so a layout without addButton fails here with an
    // exception instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.addButton, "method 'addButton$app_release'");
    target.addButton = Utils.castView(view, R.id.addButton, "field 'addButton'", Button.class);
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addButton$app_release();
      }
    });
    // The empty-text views are bound after the button. The order has no effect, since every lookup
    // reads the same source view.
    target.emptyOnlineText = Utils.findOptionalViewAsType(source, R.id.emptyOnlineText, "field 'emptyOnlineText'", TextView.class);
    target.emptyOperatorsText = Utils.findOptionalViewAsType(source, R.id.emptyOperatorsText, "field 'emptyOperatorsText'", TextView.class);
    target.emptyWhitelistText = Utils.findOptionalViewAsType(source, R.id.emptyWhitelistText, "field 'emptyWhitelistText'", TextView.class);
    target.emptyBanlistText = Utils.findOptionalViewAsType(source, R.id.emptyBanlistText, "field 'emptyBanlistText'", TextView.class);
  }

  @Override
  public void unbind() {
    MinecraftPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabHost = null;
    target.onlinePlayerList = null;
    target.operatorsList = null;
    target.whitelistList = null;
    target.banlistList = null;
    target.addButton = null;
    target.emptyOnlineText = null;
    target.emptyOperatorsText = null;
    target.emptyWhitelistText = null;
    target.emptyBanlistText = null;

    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
