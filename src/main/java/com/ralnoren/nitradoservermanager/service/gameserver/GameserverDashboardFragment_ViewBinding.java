/*
 * Binds a game server dashboard fragment's status icon, name text and start, restart and stop
 * buttons. Button clicks go to the fragment's matching methods. The class extends the base
 * dashboard binding, which binds its own views first and is unbound last.
 */
package com.ralnoren.nitradoservermanager.service.gameserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment_ViewBinding;

public final class GameserverDashboardFragment_ViewBinding extends BaseDashboardFragment_ViewBinding {
  private GameserverDashboardFragment target;

  /**
   * The button views are kept apart from the fragment fields so that their click listeners can
   * still be removed after those fields are nulled.
   */
  private View startButtonView;

  private View restartButtonView;

  private View stopButtonView;

  @UiThread
  public GameserverDashboardFragment_ViewBinding(final GameserverDashboardFragment target,
      View source) {
    // The base class fields are bound before this class's own, so they are already set when the
    // lookups below run.
    super(target, source);
    this.target = target;

    // The status icon and name are optional and may stay null. The three buttons below are
    // required, and binding throws if any is missing from the layout.
    target.bigStatusIcon = Utils.findOptionalViewAsType(source, R.id.bigStatusIcon, "field 'bigStatusIcon'", TextView.class);
    target.nameText = Utils.findOptionalViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.startButton, "method 'startButton'");
    target.startButton = Utils.castView(view, R.id.startButton, "field 'startButton'", Button.class);
    startButtonView = view;
    // Each button uses a debouncing listener that drops repeat clicks within the same frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.restartButton, "method 'restartButton'");
    target.restartButton = Utils.castView(view, R.id.restartButton, "field 'restartButton'", Button.class);
    restartButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restartButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.stopButton, "method 'stopButton'");
    target.stopButton = Utils.castView(view, R.id.stopButton, "field 'stopButton'", Button.class);
    stopButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopButton();
      }
    });
  }

  @Override
  public void unbind() {
    GameserverDashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bigStatusIcon = null;
    target.nameText = null;
    target.startButton = null;
    target.restartButton = null;
    target.stopButton = null;

    startButtonView.setOnClickListener(null);
    startButtonView = null;
    restartButtonView.setOnClickListener(null);
    restartButtonView = null;
    stopButtonView.setOnClickListener(null);
    stopButtonView = null;

    // The base unbind runs only after this class has released its own views and listeners.
    super.unbind();
  }
}
