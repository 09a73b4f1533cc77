/*
 * Binds the account overview fragment's view pager and title strip to views looked up in a given
 * root view, and clears both references again on unbind. The constructor fills the fields at
 * creation, and unbind can succeed only once.
 */
package com.ralnoren.nitradoservermanager.payment;

import android.support.annotation.UiThread;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class AccountOverviewFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and reset to null by unbind; a null value is what marks the bindings as
   * already cleared.
   */
  private AccountOverviewFragment target;

  @UiThread
  public AccountOverviewFragment_ViewBinding(AccountOverviewFragment target, View source) {
    this.target = target;

    // Butter Knife's optional lookup leaves the field null when the layout has no view with this
    // id, so fragment code has to handle a missing pager or strip.
    target.viewPager = Utils.findOptionalViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.pagerTitleStrip = Utils.findOptionalViewAsType(source, R.id.pagerTitleStrip, "field 'pagerTitleStrip'", PagerTitleStrip.class);
  }

  @Override
  public void unbind() {
    AccountOverviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call hits the check above and throws.
    this.target = null;

    target.viewPager = null;
    target.pagerTitleStrip = null;
  }
}
