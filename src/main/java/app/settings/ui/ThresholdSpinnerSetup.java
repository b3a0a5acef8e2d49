/*
 * Runnable that, when run, wires the threshold spinner so each selection is written to the
 * CHARGE_NOTIFICATION_THRESHOLD key in the given AppPrefs through that key's manipulator. Running
 * it again replaces the spinner's previous item-selected listener.
 */
package app.settings.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.charge.AppPrefs;

import jp.belvevio.edyapp.android.view.setting.NotificationSetting;

public final class ThresholdSpinnerSetup implements Runnable {

    public final NotificationSetting setting;

    public final Spinner spinner;

    public final AppPrefs threshold;

    public ThresholdSpinnerSetup(NotificationSetting notificationSetting, Spinner spinner, AppPrefs appPrefs) {
        this.setting = notificationSetting;
        this.spinner = spinner;
        this.threshold = appPrefs;
    }

    @Override
    public final void run() {
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ThresholdSpinnerSetup outer = ThresholdSpinnerSetup.this;
                NotificationSetting notificationSetting = outer.setting;
                // Reads the spinner's current item instead of using position. The adapter items
                // must be Integers, or this cast throws ClassCastException.
                Integer num = (Integer) outer.spinner.getSelectedItem();
                AppPrefs store = outer.threshold;
                AppPrefs.PrefKey key = AppPrefs.PrefKey.CHARGE_NOTIFICATION_THRESHOLD;
                key.getManipulator().write(num, store);
            }

            // Clearing the selection leaves the stored threshold unchanged.
            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        this.spinner.setOnItemSelectedListener(listener);
    }
}
