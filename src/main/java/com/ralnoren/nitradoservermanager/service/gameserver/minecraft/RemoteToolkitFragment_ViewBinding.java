/*
 * Binds the remote toolkit fragment. An enable checkbox and username and password inputs are
 * looked up optionally. The required save button is stored on the fragment and forwards debounced
 * clicks to saveButton(). unbind() nulls the four fields and removes the listener, and a second
 * call throws IllegalStateException.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class RemoteToolkitFragment_ViewBinding implements Unbinder {
  private RemoteToolkitFragment target;

  private View saveButtonView;

  @UiThread
  public RemoteToolkitFragment_ViewBinding(final RemoteToolkitFragment target, View source) {
    this.target = target;

    View view;
    // These three stay null when the layout lacks the ID. Only the save button lookup fails hard.
    target.enabledBox = Utils.findOptionalViewAsType(source, R.id.enabledBox, "field 'enabledBox'", CheckBox.class);
    target.usernameText = Utils.findOptionalViewAsType(source, R.id.usernameText, "field 'usernameText'", EditText.class);
    target.passwordText = Utils.findOptionalViewAsType(source, R.id.passwordText, "field 'passwordText'", EditText.class);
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
    RemoteToolkitFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that a repeat call is caught by the null check.
    this.target = null;

    target.enabledBox = null;
    target.usernameText = null;
    target.passwordText = null;
    target.saveButton = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
