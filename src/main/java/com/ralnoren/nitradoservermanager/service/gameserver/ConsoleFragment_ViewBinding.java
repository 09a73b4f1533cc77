/*
 * Connects a console fragment's log text, scroll view, command input and send button to its
 * layout. Editor actions from the input and clicks on the button are routed to the fragment's own
 * handlers. On unbind, the fragment fields are cleared and both listeners are removed from the
 * views.
 */
package com.ralnoren.nitradoservermanager.service.gameserver;

import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class ConsoleFragment_ViewBinding implements Unbinder {
  private ConsoleFragment target;

  /**
   * Kept so that unbind can still detach the editor action listener after the fragment's own field
   * has been nulled.
   */
  private View commandTextView;

  private View sendCommandButtonView;

  @UiThread
  public ConsoleFragment_ViewBinding(final ConsoleFragment target, View source) {
    this.target = target;

    target.logText = Utils.findOptionalViewAsType(source, R.id.logText, "field 'logText'", TextView.class);
    View view;
    // This is a required lookup, so a layout without the command field makes binding throw an
    // exception naming the handler method. The log and scroll views are optional and never fail.
    view = Utils.findRequiredView(source, R.id.commandText, "method 'commandText$app_release'");
    target.commandText = Utils.castView(view, R.id.commandText, "field 'commandText'", EditText.class);
    commandTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The fragment's return value decides whether the editor action counts as handled.
        return target.commandText$app_release(p0, p1, p2);
      }
    });
    target.scrollView = Utils.findOptionalViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.sendCommandButton, "method 'sendCommandButton'");
    target.sendCommandButton = Utils.castView(view, R.id.sendCommandButton, "field 'sendCommandButton'", Button.class);
    sendCommandButtonView = view;
    // The debouncing listener ignores repeat clicks that arrive in the same frame, so a fast
    // double tap sends only one command.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCommandButton();
      }
    });
  }

  @Override
  public void unbind() {
    ConsoleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logText = null;
    target.commandText = null;
    target.scrollView = null;
    target.sendCommandButton = null;

    ((TextView) commandTextView).setOnEditorActionListener(null);
    commandTextView = null;
    sendCommandButtonView.setOnClickListener(null);
    sendCommandButtonView = null;
  }
}
