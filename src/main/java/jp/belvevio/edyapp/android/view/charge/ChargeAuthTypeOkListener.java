/*
 * Handles the OK button of ChargeAuthTypeSelectActivity: a tap passes the shared click guard, then
 * confirmSelection reads the checked radio button, stores the matching AuthType in the activity's
 * result intent under selected-auth-type, returns RESULT_OK and finishes the screen. It reads the
 * activity's config and resultIntent fields directly, so both must be set in the activity's
 * onCreate before any tap.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import jp.belvevio.edyapp.R;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import click.ClickTimer;

import app.crash.ErrorReporter;

import model.AutoChargeConfig;

import analytics.AnalyticsTracker;

import util.ClickGuard;

/**
 * チャージ設定ＯＫボタンリスナー
 */
public final class ChargeAuthTypeOkListener implements View.OnClickListener {

    /**
     * Static descriptor for onClick, built once at class load and passed to ClickAdvice on every
     * tap.
     */
    public static Invocation.InvocationTarget onClickStaticPart;

    public final ChargeAuthTypeSelectActivity activity;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeAuthTypeOkListener.class,
                "ChargeAuthTypeSelectActivity.java");
        onClickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.ChargeAuthTypeSelectActivity$5",
                "android.view.View", "v", "void"), 147);
    }

    public ChargeAuthTypeOkListener(ChargeAuthTypeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ClickAdvice.beforeClick(SignatureFactory.makeJoinPointWithArgument(onClickStaticPart, this, this,
                view));
        try {
            // 連打防止
            if (ClickGuard.canClick(ClickTimer.lastClickTime)) {
                // Stamps the shared tap time before acting, so the next tap is checked against
                // this time even if confirmSelection fails.
                ClickTimer.lastClickTime = System.currentTimeMillis();
                confirmSelection(this);
            } else {
                // A stored tap time ahead of now is set to 500 ms before now; e.g. now 10000 and
                // stored 12000 give 9500.
                long now = System.currentTimeMillis();
                if (now < ClickTimer.lastClickTime){
                    ClickTimer.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable e) {
            // Failures from the tap handling are recorded and not rethrown, so the click never
            // crashes the screen's event loop.
            ErrorReporter.getInstance().recordException(e);
        }
    }

    public static final void confirmSelection(ChargeAuthTypeOkListener listener) {
        // ＯＫを押下
        AutoChargeConfig config = listener.activity.config;
        // The OK event is logged before the result is built, with the config's category and its OK
        // label.
        AnalyticsTracker.trackEvent(config.category, config.okActionLabel);

        final RadioGroup radioGroup = (RadioGroup) listener.activity.findViewById(R.id.radio_group_charge_auth_type);
        // Maps the checked button to an AuthType; with nothing checked getCheckedRadioButtonId
        // returns -1, which falls to the default and returns AUTH_TYPE_NONE.
        switch (radioGroup.getCheckedRadioButtonId()) {
        case R.id.radio_button_charge_auth_type_device:
            listener.activity.resultIntent.putExtra("selected-auth-type", ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_DEVICE);
            break;

        case R.id.radio_button_charge_auth_type_password:
            listener.activity.resultIntent.putExtra("selected-auth-type", ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_PASSWORD);
            break;
        default:
            listener.activity.resultIntent.putExtra("selected-auth-type", ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_NONE);
            break;
        }

        // Returns the same intent the activity first registered as cancelled in onCreate, now
        // carrying the selection and RESULT_OK.
        listener.activity.setResult(Activity.RESULT_OK, listener.activity.resultIntent);
        listener.activity.finish();
    }
}
