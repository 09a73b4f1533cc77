/*
 * Connects FirewallRuleAddFragment to its form layout. Five optional inputs go into the fragment's
 * fields: the source IP, target IP spinner, port, protocol spinner and comment. Clicks on the add
 * button call addButton(). unbind() undoes this and may run only once after construction.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class FirewallRuleAddFragment_ViewBinding implements Unbinder {
  private FirewallRuleAddFragment target;

  private View view2131230747;

  @UiThread
  public FirewallRuleAddFragment_ViewBinding(final FirewallRuleAddFragment target, View source) {
    this.target = target;

    View view;
    // Each optional lookup leaves its field null when the layout has no such id, so the fragment
    // sees null for any input that is missing. Only the add button is required.
    target.sourceIpText = Utils.findOptionalViewAsType(source, R.id.sourceIpText, "field 'sourceIpText'", EditText.class);
    target.targetIpSpinner = Utils.findOptionalViewAsType(source, R.id.targetIpSpinner, "field 'targetIpSpinner'", Spinner.class);
    target.targetPortText = Utils.findOptionalViewAsType(source, R.id.targetPortText, "field 'targetPortText'", EditText.class);
    target.protocolSpinner = Utils.findOptionalViewAsType(source, R.id.protocolSpinner, "field 'protocolSpinner'", Spinner.class);
    target.commentText = Utils.findOptionalViewAsType(source, R.id.commentText, "field 'commentText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.addButton, "method 'addButton'");
    view2131230747 = view;
    // Debounced, so a rapid second tap does not call addButton() again before the first click is
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addButton();
      }
    });
  }

  @Override
  public void unbind() {
    FirewallRuleAddFragment target = this.target;
    // Guards against a second unbind(). Without it, that call would reach setOnClickListener on an
    // already nulled view field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sourceIpText = null;
    target.targetIpSpinner = null;
    target.targetPortText = null;
    target.protocolSpinner = null;
    target.commentText = null;

    view2131230747.setOnClickListener(null);
    view2131230747 = null;
  }
}
