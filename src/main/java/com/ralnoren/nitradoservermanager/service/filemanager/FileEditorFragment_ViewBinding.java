/*
 * Binds the file editor's views to FileEditorFragment. The filename label and text editor are
 * optional. The save and cancel buttons are required, stored on the fragment, and made to call
 * saveButton() and cancelButton() when clicked. The two view fields keep the buttons so unbind()
 * can remove their listeners after the fragment's fields are nulled.
 */
package com.ralnoren.nitradoservermanager.service.filemanager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class FileEditorFragment_ViewBinding implements Unbinder {
  private FileEditorFragment target;

  private View view2131231022;

  private View view2131230772;

  @UiThread
  public FileEditorFragment_ViewBinding(final FileEditorFragment target, View source) {
    this.target = target;

    View view;
    target.filenameText = Utils.findOptionalViewAsType(source, R.id.filenameText, "field 'filenameText'", TextView.class);
    target.editText = Utils.findOptionalViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    // The same view serves twice: it gets the click handler, and after a checked cast to Button it
    // becomes the fragment's saveButton field. A view of another type fails the cast with an
    // exception naming the field.
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'saveButton'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    view2131231022 = view;
    // Debounced, so a double tap on save calls saveButton() once rather than twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'cancelButton'");
    target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Button.class);
    view2131230772 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
  }

  @Override
  public void unbind() {
    FileEditorFragment target = this.target;
    // Calling unbind() a second time fails here, since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filenameText = null;
    target.editText = null;
    target.saveButton = null;
    target.cancelButton = null;

    view2131231022.setOnClickListener(null);
    view2131231022 = null;
    view2131230772.setOnClickListener(null);
    view2131230772 = null;
  }
}
