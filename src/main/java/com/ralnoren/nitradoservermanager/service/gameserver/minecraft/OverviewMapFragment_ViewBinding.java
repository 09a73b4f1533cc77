/*
 * Binds the overview map fragment. Three checkboxes and an IP text view are looked up optionally.
 * The render, save and show buttons are required, and each forwards debounced clicks to the
 * fragment method of the same name. The render and save buttons are also stored on the fragment,
 * while the show button is kept only here. unbind() clears the six fragment fields and all three
 * listeners, and throws if the bindings were already cleared.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class OverviewMapFragment_ViewBinding implements Unbinder {
  private OverviewMapFragment target;

  private View renderButtonView;

  private View saveButtonView;

  private View showButtonView;

  @UiThread
  public OverviewMapFragment_ViewBinding(final OverviewMapFragment target, View source) {
    this.target = target;

    View view;
    // Each optional lookup yields null when its ID is missing from the layout, leaving the
    // fragment to handle absent checkboxes or text.
    target.enabledBox = Utils.findOptionalViewAsType(source, R.id.enabledBox, "field 'enabledBox'", CheckBox.class);
    target.signsBox = Utils.findOptionalViewAsType(source, R.id.signsBox, "field 'signsBox'", CheckBox.class);
    target.resetBox = Utils.findOptionalViewAsType(source, R.id.resetBox, "field 'resetBox'", CheckBox.class);
    target.ipsText = Utils.findOptionalViewAsType(source, R.id.ipsText, "field 'ipsText'", TextView.class);
    // Each button reuses the local view variable, so renderButtonView, saveButtonView and
    // showButtonView must capture it before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.renderButton, "method 'renderButton'");
    target.renderButton = Utils.castView(view, R.id.renderButton, "field 'renderButton'", Button.class);
    renderButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.renderButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'saveButton'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveButton();
      }
    });
    // showButton has no fragment field. showButtonView is kept only for detaching its listener.
    view = Utils.findRequiredView(source, R.id.showButton, "method 'showButton'");
    showButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showButton();
      }
    });
  }

  @Override
  public void unbind() {
    OverviewMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enabledBox = null;
    target.signsBox = null;
    target.resetBox = null;
    target.ipsText = null;
    // Only the render and save buttons have fields to clear. The show button is reached through
    // showButtonView below.
    target.renderButton = null;
    target.saveButton = null;

    // All three listeners are detached because each anonymous listener captures the fragment and
    // would keep it reachable from the buttons.
    renderButtonView.setOnClickListener(null);
    renderButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    showButtonView.setOnClickListener(null);
    showButtonView = null;
  }
}
