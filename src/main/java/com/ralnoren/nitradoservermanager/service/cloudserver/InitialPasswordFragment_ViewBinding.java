/*
 * Binds an initial password fragment: the password text field is looked up optionally, and the
 * remembered button is required and forwards debounced clicks to rememberedButton$app_release.
 * unbind nulls the field and detaches the button's listener.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class InitialPasswordFragment_ViewBinding implements Unbinder {
    private InitialPasswordFragment target;

    private View view2131231008;

    @UiThread
    public InitialPasswordFragment_ViewBinding(final InitialPasswordFragment target, View source) {
        this.target = target;

        View view;
        target.passwordText = Utils.findOptionalViewAsType(source, R.id.passwordText, "field 'passwordText'", EditText.class);
        // The button is not stored on the fragment; only this binding keeps it, in view2131231008,
        // so unbind can clear its listener.
        view = Utils.findRequiredView(source, R.id.rememberedButton, "method 'rememberedButton$app_release'");
        view2131231008 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rememberedButton$app_release();
            }
        });
    }

    @Override
    public void unbind() {
        InitialPasswordFragment target = this.target;
        // Throws on a repeat unbind, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.passwordText = null;

        view2131231008.setOnClickListener(null);
        view2131231008 = null;
    }
}
