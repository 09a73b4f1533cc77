/*
 * Binds the SSH key fragment's optional list view and a required add button whose debounced clicks
 * call addButton; unbind nulls the list field and detaches the button's listener.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class SshKeysFragment_ViewBinding implements Unbinder {
    private SshKeysFragment target;

    private View view2131230747;

    @UiThread
    public SshKeysFragment_ViewBinding(final SshKeysFragment target, View source) {
        this.target = target;

        View view;
        target.listView = Utils.findOptionalViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        // The add button is not assigned to a fragment field; only view2131230747 keeps it for
        // unbind.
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
        SshKeysFragment target = this.target;
        // A second unbind throws here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

        view2131230747.setOnClickListener(null);
        view2131230747 = null;
    }
}
