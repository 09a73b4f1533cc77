/*
 * Binds a VoiceserverDashboardFragment's views from a source view, after the base class has bound
 * the shared dashboard views. The status icon, start button and name text are optional lookups and
 * may stay null. The restart and stop buttons are required, and each gets a click listener that
 * calls the fragment method of the same name. unbind clears these fields and listeners, then runs
 * the base unbind, and throws if it is called a second time.
 */
package com.ralnoren.nitradoservermanager.service.voiceserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment_ViewBinding;

public final class VoiceserverDashboardFragment_ViewBinding extends BaseDashboardFragment_ViewBinding {
  private VoiceserverDashboardFragment target;

  /**
   * Kept so unbind can detach the restart button's click listener.
   */
  private View view7f0c03ea;

  /**
   * Holds the stop button so unbind can detach its click listener too.
   */
  private View view7f0c0039;

  @UiThread
  public VoiceserverDashboardFragment_ViewBinding(final VoiceserverDashboardFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.bigStatusIcon = Utils.findOptionalViewAsType(source, R.id.bigStatusIcon, "field 'bigStatusIcon'", TextView.class);
    target.startButton = Utils.findOptionalViewAsType(source, R.id.startButton, "field 'startButton'", Button.class);
    // A required lookup is used because a listener must be attached, so a layout without
    // restartButton makes binding throw instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.restartButton, "method 'restartButton'");
    target.restartButton = Utils.castView(view, R.id.restartButton, "field 'restartButton'", Button.class);
    view7f0c03ea = view;
    // The debouncing listener suppresses repeated clicks that arrive in quick succession, so
    // restartButton runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.restartButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.stopButton, "method 'stopButton'");
    target.stopButton = Utils.castView(view, R.id.stopButton, "field 'stopButton'", Button.class);
    view7f0c0039 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.stopButton();
      }
    });
    target.nameText = Utils.findOptionalViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
  }

  @Override
  public void unbind() {
    VoiceserverDashboardFragment target = this.target;
    // Clearing target first turns any second unbind into this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bigStatusIcon = null;
    target.startButton = null;
    target.restartButton = null;
    target.stopButton = null;
    target.nameText = null;

    // Listeners are removed because the anonymous listeners capture target and would keep the
    // fragment reachable from the views.
    view7f0c03ea.setOnClickListener(null);
    view7f0c03ea = null;
    view7f0c0039.setOnClickListener(null);
    view7f0c0039 = null;

    // The base unbind runs last, after this subclass's fields are cleared.
    super.unbind();
  }
}
