/*
 * Extends the base dashboard binding with a cloud server's status icon, name text and start,
 * restart, stop and reset buttons. The constructor first lets the superclass bind its own views,
 * then looks up these views and routes each button's clicks to the fragment method of the same
 * name. unbind reverses this: it nulls the fields, detaches the four click listeners and finally
 * hands over to the superclass.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment_ViewBinding;

public final class CloudServerDashboardFragment_ViewBinding extends BaseDashboardFragment_ViewBinding {
    private CloudServerDashboardFragment target;

    /**
     * One saved view per button so unbind can remove its listener; these four fields become null
     * only in unbind.
     */
    private View view2131231074;
    private View view2131231014;
    private View view2131231077;
    private View view2131231013;

    @UiThread
    public CloudServerDashboardFragment_ViewBinding(final CloudServerDashboardFragment target, View source) {
        // Runs before this class's lookups, so the base fields are set first.
        super(target, source);
        this.target = target;

        View view;
        // Optional, so the status icon and name text may be null; the four buttons are required
        // and throw if missing.
        target.bigStatusIcon = Utils.findOptionalViewAsType(source, R.id.bigStatusIcon, "field 'bigStatusIcon'", TextView.class);
        view = Utils.findRequiredView(source, R.id.startButton, "method 'startButton'");
        target.startButton = Utils.castView(view, R.id.startButton, "field 'startButton'", Button.class);
        view2131231074 = view;
        // Debounced: a rapid repeat tap is dropped rather than calling startButton twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.restartButton, "method 'restartButton'");
        target.restartButton = Utils.castView(view, R.id.restartButton, "field 'restartButton'", Button.class);
        view2131231014 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.restartButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.stopButton, "method 'stopButton'");
        target.stopButton = Utils.castView(view, R.id.stopButton, "field 'stopButton'", Button.class);
        view2131231077 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stopButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.resetButton, "method 'resetButton'");
        target.resetButton = Utils.castView(view, R.id.resetButton, "field 'resetButton'", Button.class);
        view2131231013 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetButton();
            }
        });
        target.nameText = Utils.findOptionalViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    }

    @Override
    public void unbind() {
        CloudServerDashboardFragment target = this.target;
        // Guards against a second unbind, which would otherwise call setOnClickListener on the
        // already nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bigStatusIcon = null;
        target.startButton = null;
        target.restartButton = null;
        target.stopButton = null;
        target.resetButton = null;
        target.nameText = null;

        view2131231074.setOnClickListener(null);
        view2131231074 = null;
        view2131231014.setOnClickListener(null);
        view2131231014 = null;
        view2131231077.setOnClickListener(null);
        view2131231077 = null;
        view2131231013.setOnClickListener(null);
        view2131231013 = null;

        // Called last, after this class's fields and listeners are cleared, the reverse of the
        // constructor's order.
        super.unbind();
    }
}
