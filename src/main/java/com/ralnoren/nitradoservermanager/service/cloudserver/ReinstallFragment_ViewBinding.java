/*
 * Binds a reinstall fragment: an image spinner whose selections call imageSelected, an optional
 * no-daemon text, and a reinstall button whose clicks call reinstallButton. The spinner and button
 * are also kept in view2131230875 and view2131231007 so unbind can detach their listeners after
 * nulling the fragment fields.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class ReinstallFragment_ViewBinding implements Unbinder {
    private ReinstallFragment target;

    private View view2131230875;
    private View view2131231007;

    @UiThread
    public ReinstallFragment_ViewBinding(final ReinstallFragment target, View source) {
        this.target = target;

        View view;
        // Required and cast to Spinner; a missing or mismatched view throws during binding.
        view = Utils.findRequiredView(source, R.id.imageSpinner, "method 'imageSelected'");
        target.imageSpinner = Utils.castView(view, R.id.imageSpinner, "field 'imageSpinner'", Spinner.class);
        view2131230875 = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
                target.imageSelected();
            }

            // Clearing the selection calls nothing on the fragment.
            @Override
            public void onNothingSelected(AdapterView<?> p0) {
                
            }
        });
        target.noDaemonText = Utils.findOptionalViewAsType(source, R.id.noDaemonText, "field 'noDaemonText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.reinstallButton, "method 'reinstallButton'");
        target.reinstallButton = Utils.castView(view, R.id.reinstallButton, "field 'reinstallButton'", Button.class);
        view2131231007 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reinstallButton();
            }
        });
    }

    @Override
    public void unbind() {
        ReinstallFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageSpinner = null;
        target.noDaemonText = null;
        target.reinstallButton = null;

        ((AdapterView<?>) view2131230875).setOnItemSelectedListener(null);
        view2131230875 = null;
        view2131231007.setOnClickListener(null);
        view2131231007 = null;
    }
}
