/*
 * Binds the fragment's password field and sends clicks on the verify button to the fragment's
 * verify method; unbind clears the field and removes the listener. The verify button must exist in
 * the layout, because the required lookup throws otherwise. The password field may be missing, in
 * which case it stays null. A second unbind throws, because the first call cleared the target.
 */
package com.ralnoren.nitradoservermanager.order;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

/**
 * verifyButton is internal in Kotlin, so its method carries the module suffix. The button has no field.
 */
public final class UserUpdateTokenFragment_ViewBinding implements Unbinder {
  private UserUpdateTokenFragment target;

  private View verifyButtonView;

  @UiThread
  public UserUpdateTokenFragment_ViewBinding(final UserUpdateTokenFragment target, View source) {
    this.target = target;

    View view;
    target.passwordText = Utils.findOptionalViewAsType(source, R.id.passwordText, "field 'passwordText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.verifyButton, "method 'verifyButton$app_release'");
    // Only the view is kept, so that unbind can later detach the listener it is given here.
    verifyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verifyButton$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    UserUpdateTokenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordText = null;

    verifyButtonView.setOnClickListener(null);
    verifyButtonView = null;
  }
}
