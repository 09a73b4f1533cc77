/*
 * Binds the file manager screen to FileManagerFragment. The file list and current path label are
 * optional lookups. Four buttons (move, new, upload and change user) are required; each is stored
 * on the fragment and wired so a click calls the fragment method of the same name. References to
 * the four buttons are also kept here, and unbind() uses them to remove the listeners once the
 * fragment's fields have been nulled. The constructor is called once with the inflated root view,
 * and unbind() once when that view goes away.
 */
package com.ralnoren.nitradoservermanager.service.filemanager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class FileManagerFragment_ViewBinding implements Unbinder {
  private FileManagerFragment target;

  private View view2131230917;

  private View view2131230972;

  private View view2131231133;

  private View view2131230778;

  @UiThread
  public FileManagerFragment_ViewBinding(final FileManagerFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookups return null for ids the layout lacks, so filesList and currentPathText may
    // be null.
    target.filesList = Utils.findOptionalViewAsType(source, R.id.filesList, "field 'filesList'", ListView.class);
    target.currentPathText = Utils.findOptionalViewAsType(source, R.id.currentPathText, "field 'currentPathText'", TextView.class);
    // A missing required button stops binding with an exception, so the layout must contain all
    // four button ids.
    view = Utils.findRequiredView(source, R.id.moveFileButton, "method 'moveFileButton'");
    target.moveFileButton = Utils.castView(view, R.id.moveFileButton, "field 'moveFileButton'", Button.class);
    view2131230917 = view;
    // Taps that arrive before the previous click has been handled are ignored, so a fast double
    // tap yields one moveFileButton() call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moveFileButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.newButton, "method 'newButton'");
    target.newButton = Utils.castView(view, R.id.newButton, "field 'newButton'", Button.class);
    view2131230972 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.uploadButton, "method 'uploadButton'");
    target.uploadButton = Utils.castView(view, R.id.uploadButton, "field 'uploadButton'", Button.class);
    view2131231133 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.changeUserButton, "method 'changeUserButton'");
    target.changeUserButton = Utils.castView(view, R.id.changeUserButton, "field 'changeUserButton'", Button.class);
    view2131230778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUserButton();
      }
    });
  }

  @Override
  public void unbind() {
    FileManagerFragment target = this.target;
    // Throws when the bindings were already cleared, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filesList = null;
    target.currentPathText = null;
    target.moveFileButton = null;
    target.newButton = null;
    target.uploadButton = null;
    target.changeUserButton = null;

    // Listeners are removed in the order they were set. Each view field is then nulled, so this
    // object no longer holds the views.
    view2131230917.setOnClickListener(null);
    view2131230917 = null;
    view2131230972.setOnClickListener(null);
    view2131230972 = null;
    view2131231133.setOnClickListener(null);
    view2131231133 = null;
    view2131230778.setOnClickListener(null);
    view2131230778 = null;
  }
}
