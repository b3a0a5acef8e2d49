/*
 * Dialog dismiss listener that returns the user to the top page, with its target choosing which
 * host activity type it expects. As a Serializable whose only state is that int, it serializes
 * with just the target.
 */
package app.autocharge2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import app.dialog2.SerializableDialogDismissListener;
import base.BaseActivity;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;

public final class TopPageNavigator implements SerializableDialogDismissListener, Serializable {
    public final int target;

    public TopPageNavigator(int target) {
        super();
        this.target = target;
    }

    @Override  // SerializableDialogDismissListener
    public final void onDismiss(FragmentActivity fragment, DialogInterface dialog) {
        BaseActivity activity = null;
        // Target 0 expects the auto-charge settings screen and any other value expects the charge
        // screen tested in the default branch; when the host is not the expected type, activity
        // stays null and nothing happens, e.g. target 0 dismissed over the default branch's charge
        // screen starts no navigation.
        switch(this.target) {
            case 0: {
                if(fragment instanceof AutoChargeSetting) {
                    activity = (AutoChargeSetting)fragment;
                }
                if(activity != null) {
                    TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
                }

                return;
            }
            default: {
                if(fragment instanceof RakutenIdCharge) {
                    activity = (RakutenIdCharge)fragment;
                }
                if(activity != null) {
                    TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
                }

                return;
            }
        }
    }
}
