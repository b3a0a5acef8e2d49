/*
 * Handles the save click on the auto-charge settings screen. It copies the three spinner amounts
 * and the password field into the screen's settingModel, rejects a daily limit below the charge
 * amount with an alert, and otherwise branches on whether a particular package is installed.
 * onClick reaches handleClick only when ClickGuard accepts DoubleTapAspect.lastClickTime. The
 * other click listeners in this package read and write that same static stamp, so a recent click
 * on any of them can suppress this one. Any Throwable from the handler goes to ErrorReporter
 * instead of propagating.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import util.ClickGuard;

import app.aspect.DoubleTapAspect;

import app.autocharge.AutoChargeFlow;

import app.dialog.StandardAlertDialogFragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.fragment.AutoChargeAmountInputFragment;

import model.DetailHolder;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import tracking.ClickTracker;

import params.DialogParams;

public final class AutoChargeSettingClickListener implements View.OnClickListener {
    /**
     * Static description of onClick, built once in the static block and combined with this
     * listener and the clicked view on each click for ClickTracker.
     */
    public static final Invocation.InvocationTarget CLICK_JOIN_POINT;

    public final AutoChargeSetting setting;

    public final FragmentActivity activity;

    static {
        SignatureFactory factory = new SignatureFactory(AutoChargeSettingClickListener.class, "AutoChargeSetting.java");
        CLICK_JOIN_POINT = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting$3",
                "android.view.View", "view", "void"));
    }

    public AutoChargeSettingClickListener(AutoChargeSetting setting, FragmentActivity activity) {
        this.setting = setting;
        this.activity = activity;
    }

    public static final void handleClick(AutoChargeSettingClickListener clickListener) {
        AutoChargeSetting setting = clickListener.setting;
        // Each amount comes from the Spinner inside a separate AutoChargeAmountInputFragment,
        // found by its container id. Unboxing a null selection throws, and onClick catches and
        // reports that.
        int page = (Integer) ((Spinner) ((AutoChargeAmountInputFragment) setting.getSupportFragmentManager()
                .findFragmentById(R.id.layout_ac_threshold)).getView()
                .findViewById(R.id.spinner)).getSelectedItem();
        int count = (Integer) ((Spinner) ((AutoChargeAmountInputFragment) setting.getSupportFragmentManager()
                .findFragmentById(R.id.layout_ac_amount)).getView()
                .findViewById(R.id.spinner)).getSelectedItem();
        int total = (Integer) ((Spinner) ((AutoChargeAmountInputFragment) setting.getSupportFragmentManager()
                .findFragmentById(R.id.layout_ac_daily_limit)).getView()
                .findViewById(R.id.spinner)).getSelectedItem();

        // The model is updated before the check below, so a rejected click still leaves the
        // selected values in settingModel.
        setting.settingModel.page = page;
        setting.settingModel.count = count;
        setting.settingModel.total = total;

        String name = ((EditText) setting.findViewById(R.id.edittext_input_password_by_charge_setting)).getText().toString();
        setting.settingModel.name = name;

        AutoChargeSetting setting2 = clickListener.setting;
        DetailHolder model = setting2.settingModel;
        FragmentActivity activity = clickListener.activity;
        // Either value can be -1, the spinners' not-set entry. Count 5000 with total 3000 fails,
        // count 1000 with total -1 fails, and equal values pass.
        if (model.total < model.count) {
            DialogParams params = new DialogParams();
            Context applicationContext = activity.getApplicationContext();

            params.title = applicationContext.getString(R.string.error_name_not_set_title);
            params.message = applicationContext.getString(R.string.error_autocharge_incorrect);
            StandardAlertDialogFragment.showReplacing(activity, params);
            return;
        }

        // When the eco mode app is installed, a confirmation dialog is shown first
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the catch
            // is the not-installed branch that goes straight to the notification permission
            // request. Only a successful lookup leads to the confirmation dialog with
            // PermissionDialogListener.
            packageManager.getPackageInfo("jp.co.sharp.android.ecomode", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            AutoChargeSetting.RequestNotificationPermission(setting2);
            return;
        }

        AutoChargeSetting.PermissionDialogListener listener = new AutoChargeSetting.PermissionDialogListener();
        AutoChargeFlow.showConfirmDialog(activity, listener);
    }

    @Override
    public final void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeJoinPoint(CLICK_JOIN_POINT, this, this, view));
        try {
            // Ignore clicks that follow the previous one too closely; recover if the clock went backwards
            if (ClickGuard.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                handleClick(this);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
