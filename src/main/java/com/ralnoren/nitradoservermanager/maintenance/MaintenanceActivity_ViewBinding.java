/*
 * Binds the activity's progress bar, maintenance text, toolbar and retry button from the given
 * root view, and sends clicks on the retry button to the activity's retryButton method. The
 * constructor fills the target's fields and keeps its own references to the target and to the
 * clicked view, so that unbind can later clear both. unbind can run only once: the first call
 * drops the target reference, and a second call throws IllegalStateException.
 */
package com.ralnoren.nitradoservermanager.maintenance;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class MaintenanceActivity_ViewBinding implements Unbinder {
  private MaintenanceActivity target;

  /**
   * Kept here so unbind can still remove the click listener after it has nulled the target's
   * retryButton field.
   */
  private View retryButtonView;

  @UiThread
  public MaintenanceActivity_ViewBinding(final MaintenanceActivity target, View source) {
    this.target = target;

    View view;
    // The optional lookups leave a field null when the layout has no view with that id. The retry
    // button uses a required lookup instead, which throws when the view is absent.
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.maintenanceText = Utils.findOptionalViewAsType(source, R.id.maintenanceText, "field 'maintenanceText'", TextView.class);
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.retryButton, "method 'retryButton'");
    target.retryButton = Utils.castView(view, R.id.retryButton, "field 'retryButton'", Button.class);
    retryButtonView = view;
    // This listener turns quick repeated taps into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retryButton();
      }
    });
  }

  @Override
  public void unbind() {
    MaintenanceActivity target = this.target;
    // Because the target is cleared before its fields, a second unbind fails here and does not
    // touch the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.maintenanceText = null;
    target.toolbar = null;
    target.retryButton = null;

    // Removing the listener stops the view from holding the anonymous listener, which refers to
    // the activity.
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}
