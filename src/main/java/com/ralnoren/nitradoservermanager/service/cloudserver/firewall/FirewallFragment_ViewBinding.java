/*
 * Wires the firewall screen's views to a FirewallFragment. The constructor looks up the enable,
 * disable and add buttons and an optional list, stores the two toggle buttons and the list on the
 * fragment, and routes each button's clicks to the fragment method of the same name. The three
 * view fields keep the clicked views so that unbind() can detach their listeners later. The
 * constructor runs once against the inflated layout before the fragment uses its fields, and
 * unbind() may run only once afterwards.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class FirewallFragment_ViewBinding implements Unbinder {
  private FirewallFragment target;

  private View view2131230829;

  private View view2131230818;

  private View view2131230747;

  @UiThread
  public FirewallFragment_ViewBinding(final FirewallFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id. The listView lookup below is optional
    // and leaves the field null when the id is absent.
    view = Utils.findRequiredView(source, R.id.enableButton, "method 'enableButton'");
    target.enableButton = Utils.castView(view, R.id.enableButton, "field 'enableButton'", Button.class);
    view2131230829 = view;
    // The debouncing listener ignores taps that arrive before the previous click has been handled,
    // so a quick double tap calls enableButton() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.disableButton, "method 'disableButton'");
    target.disableButton = Utils.castView(view, R.id.disableButton, "field 'disableButton'", Button.class);
    view2131230818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disableButton();
      }
    });
    target.listView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    // The add button only gets a click handler; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.addButton, "method 'addButton'");
    view2131230747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addButton();
      }
    });
  }

  @Override
  public void unbind() {
    FirewallFragment target = this.target;
    // A second unbind() fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields and removing the listeners keeps the fragment and the views
    // from holding each other after the view is gone.
    target.enableButton = null;
    target.disableButton = null;
    target.listView = null;

    view2131230829.setOnClickListener(null);
    view2131230829 = null;
    view2131230818.setOnClickListener(null);
    view2131230818 = null;
    view2131230747.setOnClickListener(null);
    view2131230747 = null;
  }
}
