/*
 * Connects the version-change fragment to its layout. The version spinner is looked up optionally
 * into the fragment, and a required save button forwards debounced clicks to saveButton().
 * unbind() clears the spinner field and the listener, and throws if called a second time.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class ChangeVersionFragment_ViewBinding implements Unbinder {
  private ChangeVersionFragment target;

  private View saveButtonView;

  @UiThread
  public ChangeVersionFragment_ViewBinding(final ChangeVersionFragment target, View source) {
    this.target = target;

    View view;
    // Null if the layout has no versionSpinner, so the fragment must tolerate a missing spinner.
    target.versionSpinner = Utils.findOptionalViewAsType(source, R.id.versionSpinner, "field 'versionSpinner'", Spinner.class);
    // This button has no fragment field. saveButtonView is kept only so unbind() can detach its listener.
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'saveButton'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveButton();
      }
    });
  }

  @Override
  public void unbind() {
    ChangeVersionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest makes any later unbind() hit the null check above.
    this.target = null;

    target.versionSpinner = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
