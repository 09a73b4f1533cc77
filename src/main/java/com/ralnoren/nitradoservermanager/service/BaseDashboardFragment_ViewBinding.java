/*
 * Binds the shared dashboard views (info table, two header images and scroll view) from a root
 * view into the fragment, and clears them on unbind. The class is not final: subclass bindings
 * call this constructor first to fill these base fields, then bind their own. Their unbind clears
 * their own fields and must then call this one, as @CallSuper requires.
 */
package com.ralnoren.nitradoservermanager.service;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public class BaseDashboardFragment_ViewBinding implements Unbinder {
  /**
   * Private to this level. Each subclass binding keeps its own typed target, so each level checks
   * its own cleared state.
   */
  private BaseDashboardFragment target;

  @UiThread
  public BaseDashboardFragment_ViewBinding(BaseDashboardFragment target, View source) {
    this.target = target;

    // Each of the four lookups is optional; a layout missing an id leaves only that field null.
    target.infoTable = Utils.findOptionalViewAsType(source, R.id.infoTable, "field 'infoTable'", TableLayout.class);
    target.headerBackgroundImage = Utils.findOptionalViewAsType(source, R.id.headerBackgroundImage, "field 'headerBackgroundImage'", ImageView.class);
    target.headerImage = Utils.findOptionalViewAsType(source, R.id.headerImage, "field 'headerImage'", ImageView.class);
    target.scrollView = Utils.findOptionalViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  /**
   * Subclasses reach this through super.unbind, so these four base fields are cleared after the
   * subclass's own fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    BaseDashboardFragment target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoTable = null;
    target.headerBackgroundImage = null;
    target.headerImage = null;
    target.scrollView = null;
  }
}
