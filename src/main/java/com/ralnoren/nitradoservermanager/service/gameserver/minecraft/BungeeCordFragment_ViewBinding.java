/*
 * Binds the BungeeCord fragment's widgets with ButterKnife. The constructor finds two checkboxes,
 * a firewall spinner, an IP text view and the save button in the given root view, and stores them
 * in the fragment's fields. It also routes debounced save clicks to saveButton(). unbind() may run
 * once: it nulls the fragment fields and removes the listener, and a second call throws
 * IllegalStateException.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class BungeeCordFragment_ViewBinding implements Unbinder {
  private BungeeCordFragment target;

  private View saveButtonView;

  @UiThread
  public BungeeCordFragment_ViewBinding(final BungeeCordFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookups leave the field null when the layout lacks the ID, so the fragment must
    // check these four before using them.
    target.enabledBox = Utils.findOptionalViewAsType(source, R.id.enabledBox, "field 'enabledBox'", CheckBox.class);
    target.onlyBox = Utils.findOptionalViewAsType(source, R.id.onlyBox, "field 'onlyBox'", CheckBox.class);
    target.firewallSpinner = Utils.findOptionalViewAsType(source, R.id.firewallSpinner, "field 'firewallSpinner'", Spinner.class);
    target.firewallIpText = Utils.findOptionalViewAsType(source, R.id.firewallIpText, "field 'firewallIpText'", TextView.class);
    // The save button is required. A missing ID throws at bind time, and castView throws if the
    // view is not a Button.
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'saveButton'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveButton();
      }
    });
  }

  @Override
  public void unbind() {
    BungeeCordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enabledBox = null;
    target.onlyBox = null;
    target.firewallSpinner = null;
    target.firewallIpText = null;
    target.saveButton = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
