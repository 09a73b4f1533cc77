/*
 * Binds the boot log fragment's text view and scroll view from the source layout and nulls both on
 * unbind; neither gets a listener, so unbind only clears fields.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class BootLogsFragment_ViewBinding implements Unbinder {
    private BootLogsFragment target;

    @UiThread
    public BootLogsFragment_ViewBinding(BootLogsFragment target, View source) {
        this.target = target;

        // Both lookups are optional, so either field can be null if the layout omits that view.
        target.textView = Utils.findOptionalViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
        target.scrollView = Utils.findOptionalViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        BootLogsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
        target.scrollView = null;
    }
}
