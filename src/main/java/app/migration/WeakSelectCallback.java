/*
 * Holds the migration type-selection activity through a WeakReference, so this MigrationTarget
 * does not keep the activity alive once it is gone.
 */
package app.migration;

import app.flow2.MobileMigrationFlows;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect;

public final class WeakSelectCallback implements MobileMigrationFlows.MigrationTarget {

    public final WeakReference<FragmentActivity> activityRef;

    public WeakSelectCallback(MobileMigrationEdyTypeSelect activity) {
        this.activityRef = new WeakReference<>(activity);
    }

}
