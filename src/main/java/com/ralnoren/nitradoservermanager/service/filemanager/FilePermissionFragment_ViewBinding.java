/*
 * Binds the file permission form to FilePermissionFragment. It holds two spinners for the owning
 * user and group, nine checkboxes forming a read/write/execute grid for user, group and others,
 * and cancel and save buttons. Every field lookup is optional. The two buttons are required but
 * are only wired to cancelButton() and saveButton(); they are not stored on the fragment. unbind()
 * clears all eleven fields and both listeners, and it throws if run twice.
 */
package com.ralnoren.nitradoservermanager.service.filemanager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class FilePermissionFragment_ViewBinding implements Unbinder {
  private FilePermissionFragment target;

  private View view2131230772;

  private View view2131231022;

  @UiThread
  public FilePermissionFragment_ViewBinding(final FilePermissionFragment target, View source) {
    this.target = target;

    View view;
    target.usernameSpinner = Utils.findOptionalViewAsType(source, R.id.usernameSpinner, "field 'usernameSpinner'", Spinner.class);
    target.groupSpinner = Utils.findOptionalViewAsType(source, R.id.groupSpinner, "field 'groupSpinner'", Spinner.class);
    // The layout ids spell "CheckBox" while the fragment fields spell "Checkbox"; each id maps to
    // the field with the same role, e.g. userReadCheckBox to userReadCheckbox.
    target.userReadCheckbox = Utils.findOptionalViewAsType(source, R.id.userReadCheckBox, "field 'userReadCheckbox'", CheckBox.class);
    target.groupReadCheckbox = Utils.findOptionalViewAsType(source, R.id.groupReadCheckBox, "field 'groupReadCheckbox'", CheckBox.class);
    target.othersReadCheckbox = Utils.findOptionalViewAsType(source, R.id.othersReadCheckBox, "field 'othersReadCheckbox'", CheckBox.class);
    target.userWriteCheckbox = Utils.findOptionalViewAsType(source, R.id.userWriteCheckBox, "field 'userWriteCheckbox'", CheckBox.class);
    target.groupWriteCheckbox = Utils.findOptionalViewAsType(source, R.id.groupWriteCheckBox, "field 'groupWriteCheckbox'", CheckBox.class);
    target.othersWriteCheckbox = Utils.findOptionalViewAsType(source, R.id.othersWriteCheckBox, "field 'othersWriteCheckbox'", CheckBox.class);
    target.userExecuteCheckbox = Utils.findOptionalViewAsType(source, R.id.userExecuteCheckBox, "field 'userExecuteCheckbox'", CheckBox.class);
    target.groupExecuteCheckbox = Utils.findOptionalViewAsType(source, R.id.groupExecuteCheckBox, "field 'groupExecuteCheckbox'", CheckBox.class);
    // Any checkbox missing from the layout leaves its field null, so code reading the grid gets
    // null for that cell.
    target.othersExecuteCheckbox = Utils.findOptionalViewAsType(source, R.id.othersExecuteCheckBox, "field 'othersExecuteCheckbox'", CheckBox.class);
    // The buttons are looked up only for their click handlers, and findRequiredView throws if
    // either id is absent.
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'cancelButton'");
    view2131230772 = view;
    // The debouncing listener ignores a repeat tap that arrives before the previous click is
    // handled, so a quick double tap runs cancelButton() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'saveButton'");
    view2131231022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveButton();
      }
    });
  }

  @Override
  public void unbind() {
    FilePermissionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled in the order they were bound. Only the references are dropped; the
    // checked states on screen are not read or changed.
    target.usernameSpinner = null;
    target.groupSpinner = null;
    target.userReadCheckbox = null;
    target.groupReadCheckbox = null;
    target.othersReadCheckbox = null;
    target.userWriteCheckbox = null;
    target.groupWriteCheckbox = null;
    target.othersWriteCheckbox = null;
    target.userExecuteCheckbox = null;
    target.groupExecuteCheckbox = null;
    target.othersExecuteCheckbox = null;

    view2131230772.setOnClickListener(null);
    view2131230772 = null;
    view2131231022.setOnClickListener(null);
    view2131231022 = null;
  }
}
