/*
 * Binds the VNC fragment's optional web view and routes debounced clicks on the required keyboard
 * button to keyboardButton; unbind nulls webView and removes the click listener.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class VncFragment_ViewBinding implements Unbinder {
    private VncFragment target;

    private View view2131230893;

    @UiThread
    public VncFragment_ViewBinding(final VncFragment target, View source) {
        this.target = target;

        View view;
        // Optional lookup, so webView is null if the layout has no such view.
        target.webView = Utils.findOptionalViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        view = Utils.findRequiredView(source, R.id.keyboardButton, "method 'keyboardButton'");
        // Kept only here, not on the fragment, so unbind can detach the listener.
        view2131230893 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.keyboardButton();
            }
        });
    }

    @Override
    public void unbind() {
        VncFragment target = this.target;
        // A repeat unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;

        view2131230893.setOnClickListener(null);
        view2131230893 = null;
    }
}
