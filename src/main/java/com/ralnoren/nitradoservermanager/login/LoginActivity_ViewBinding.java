/*
 * Wires the login screen's views into LoginActivity and routes retry clicks to its retry method.
 * errorText and progressBar are optional and may stay null, while the retry view must exist.
 * unbind clears the fields and detaches the click listener; a binding can be unbound once only.
 */
package com.ralnoren.nitradoservermanager.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

/**
 * Binds the login screen. retryButton is internal in Kotlin, so its method carries the module suffix.
 */
public final class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View retryButtonView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.errorText = Utils.findOptionalViewAsType(source, R.id.errorText, "field 'errorText'", TextView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // Required lookup: a layout without retryButton throws here, naming the method that needs it.
    view = Utils.findRequiredView(source, R.id.retryButton, "method 'retryButton$app_release'");
    target.retryButton = Utils.castView(view, R.id.retryButton, "field 'retryButton'", Button.class);
    retryButtonView = view;
    // Debounced, so clicks arriving before the current one has been handled are ignored and a
    // double tap retries once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryButton$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorText = null;
    target.progressBar = null;
    target.retryButton = null;

    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}
