/*
 * Wires the McMyAdmin fragment to its layout. An enable checkbox, a URL text view and username and
 * password inputs are looked up optionally. Two required buttons forward debounced clicks to
 * saveButton() and viewButton(), and only the save button is also stored in a fragment field.
 * unbind() reverses all of this once, and a second call throws IllegalStateException.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class McMyAdminFragment_ViewBinding implements Unbinder {
  private McMyAdminFragment target;

  private View saveButtonView;

  private View viewButtonView;

  @UiThread
  public McMyAdminFragment_ViewBinding(final McMyAdminFragment target, View source) {
    this.target = target;

    View view;
    // Any of these four fields is null if the layout omits its ID, so the fragment must check them
    // before reading input.
    target.enabledBox = Utils.findOptionalViewAsType(source, R.id.enabledBox, "field 'enabledBox'", CheckBox.class);
    target.urlText = Utils.findOptionalViewAsType(source, R.id.urlText, "field 'urlText'", TextView.class);
    target.usernameText = Utils.findOptionalViewAsType(source, R.id.usernameText, "field 'usernameText'", EditText.class);
    target.passwordText = Utils.findOptionalViewAsType(source, R.id.passwordText, "field 'passwordText'", EditText.class);
    // The local view is reused for each button. The copy in saveButtonView is what unbind() later
    // uses to detach the listener.
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'saveButton'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveButton();
      }
    });
    // viewButton has no field on the fragment. viewButtonView exists only so unbind() can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.viewButton, "method 'viewButton'");
    viewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewButton();
      }
    });
  }

  @Override
  public void unbind() {
    McMyAdminFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enabledBox = null;
    target.urlText = null;
    target.usernameText = null;
    target.passwordText = null;
    target.saveButton = null;

    // Both listeners are removed because each anonymous listener captures the fragment, and the
    // buttons would otherwise keep it reachable.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    viewButtonView.setOnClickListener(null);
    viewButtonView = null;
  }
}
