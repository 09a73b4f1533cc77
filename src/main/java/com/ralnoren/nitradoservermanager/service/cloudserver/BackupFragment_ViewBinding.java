/*
 * Binds the backup fragment's views: the constructor finds the create button and backup list in
 * the source view, sets them on the fragment and forwards debounced button clicks to
 * createBackupButton, while unbind nulls both fields and detaches the listener.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralnoren.nitradoservermanager.R;

public final class BackupFragment_ViewBinding implements Unbinder {
    private BackupFragment target;

    /**
     * Keeps the button view so unbind can remove its listener after the fragment field is cleared.
     */
    private View view2131230797;

    @UiThread
    public BackupFragment_ViewBinding(final BackupFragment target, View source) {
        this.target = target;

        View view;
        // Required lookup: a missing view throws during binding rather than leaving the button
        // null.
        view = Utils.findRequiredView(source, R.id.createBackupButton, "method 'createBackupButton'");
        target.createBackupButton = Utils.castView(view, R.id.createBackupButton, "field 'createBackupButton'", Button.class);
        view2131230797 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createBackupButton();
            }
        });
        // Optional lookup, so backupList is null when the layout lacks it.
        target.backupList = Utils.findOptionalViewAsType(source, R.id.backupList, "field 'backupList'", ListView.class);
    }

    @Override
    public void unbind() {
        BackupFragment target = this.target;
        // A second unbind throws here, since the first set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.createBackupButton = null;
        target.backupList = null;

        view2131230797.setOnClickListener(null);
        view2131230797 = null;
    }
}
