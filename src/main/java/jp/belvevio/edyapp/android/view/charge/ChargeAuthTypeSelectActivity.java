/*
 * Lets the user pick how charges are authenticated, device or password, and returns the pick to
 * the caller through a result intent. The AutoChargeConfig comes from the launching intent or
 * saved state and supplies the initial selection and every analytics label. Touches on the device
 * option are consumed; tapping it opens AuthTypeDialogFragment, and the dialog's keep-current
 * choice checks it through onKeepCurrent. Any selection enables OK, whose ChargeAuthTypeOkListener
 * writes the chosen AuthType and RESULT_OK; closing leaves the RESULT_CANCELED set at start.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.belvevio.edyapp.R;

import base.BaseActivity;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import click.ClickTimer;

import app.crash.ErrorReporter;

import dialog.AuthTypeDialogFragment;

import model.AutoChargeConfig;

import analytics.AnalyticsTracker;
import tracking.TraceHelper;

import util.ClickGuard;

public class ChargeAuthTypeSelectActivity extends BaseActivity implements AuthTypeDialogFragment.AuthTypeDialogListener {

    /**
     * Static descriptor for onCreate, built once in the static block and passed to TraceHelper on
     * every creation.
     */
    public static Invocation.InvocationTarget onCreateStaticPart;

    /**
     * モデル.
     */
    public AutoChargeConfig config;
    /**
     * Created in onCreate and registered at once with RESULT_CANCELED; ChargeAuthTypeOkListener
     * adds the selection to it and switches the result to RESULT_OK.
     */
    public Intent resultIntent;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeAuthTypeSelectActivity.class,
                "ChargeAuthTypeSelectActivity.java");
        onCreateStaticPart = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.ChargeAuthTypeSelectActivity",
                "android.os.Bundle", "savedInstanceState", "void"), 66);
    }

    /**
     * The choice returned to the caller; AUTH_TYPE_NONE is what the OK listener returns when no
     * radio button is checked.
     */
    public enum AuthType {
        AUTH_TYPE_NONE,
        AUTH_TYPE_DEVICE,
        AUTH_TYPE_PASSWORD
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, so restored creations are recorded too.
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(onCreateStaticPart, this, this,
                savedInstanceState));
        super.onCreate(savedInstanceState);

        // A fresh start reads the config from the intent's model extra and logs the screen; a
        // re-creation takes the copy saved under the same key and does not log the screen again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            config = (AutoChargeConfig)intent.getSerializableExtra("model");
            AnalyticsTracker.trackScreen(null, config.category, null);
        }
        else {
            config = (AutoChargeConfig)savedInstanceState.getSerializable("model");
        }

        this.setContentView(R.layout.charge_auth_type_select_activity);

        resultIntent = new Intent();
        // Registering a cancelled result up front means finishing without OK, as the close button
        // does, returns RESULT_CANCELED to the caller.
        this.setResult(RESULT_CANCELED, resultIntent);

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_charge_auth_type);
        // Any check change enables OK, including the preselection just below and the check made by
        // onKeepCurrent.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final Button buttonOk = (Button)findViewById(R.id.button_ok);
                buttonOk.setEnabled(true);
            }
        });
        // Preselects from config.authType only on a fresh start, so after re-creation the
        // selection is not reapplied from config; AUTH_TYPE_NONE leaves nothing checked.
        if (savedInstanceState == null) {
            switch (config.authType) {
            case AUTH_TYPE_DEVICE:
                radioGroup.check(R.id.radio_button_charge_auth_type_device);
                break;
            case AUTH_TYPE_PASSWORD:
                radioGroup.check(R.id.radio_button_charge_auth_type_password);
                break;
            default:
                break;
            }
        }

        final RadioButton radioButtonDevice = (RadioButton) findViewById(R.id.radio_button_charge_auth_type_device);
        radioButtonDevice
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            final RadioButton radioButtonFingerprint = (RadioButton) v;

                            if (radioButtonFingerprint.isChecked() == false) {
                                // 端末のマークを押下
                                AnalyticsTracker.trackEvent(config.category, config.deviceActionLabel);
                                AnalyticsTracker.trackScreen(null, config.screenLabel, null);

                                // ダイアログ生成
                                AuthTypeDialogFragment newFragment = new AuthTypeDialogFragment();
                                // Shown with an empty tag; the user's choice comes back through
                                // the AuthTypeDialogListener methods this activity implements.
                                newFragment.show(getSupportFragmentManager(), "");
                            }
                        }
                        return true;
                    }
                });

        final RadioButton radioButtonPassword = (RadioButton) findViewById(R.id.radio_button_charge_auth_type_password);
        radioButtonPassword
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            final RadioButton radioButtonPassword = (RadioButton) v;

                            if (radioButtonPassword.isChecked() == false) {
                                // パスワードのマークを押下
                                AnalyticsTracker.trackEvent(config.category, config.passwordActionLabel);
                            }
                        }
                        return false;
                    }
                });

        final ImageButton buttonClose = (ImageButton) findViewById(R.id.button_close);
        // Closing only finishes the screen, leaving the RESULT_CANCELED registered in onCreate.
        buttonClose.setOnClickListener(new CloseButtonClickListener(this));

        final Button buttonOk = (Button) findViewById(R.id.button_ok);
        // The OK listener keeps this activity and reads its config and resultIntent when tapped.
        buttonOk.setOnClickListener(new ChargeAuthTypeOkListener(ChargeAuthTypeSelectActivity.this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the config under the same model key that onCreate reads on re-creation.
        outState.putSerializable("model", config);
    }

    /**
     * 「閉じる」が選択されたことを通知されるメソッドです。 <br>
     *
     */
    @Override
    public void onClose() {
        // Logs under screenLabel as the category, not config.category; onCancel sends the same
        // cancel label.
        AnalyticsTracker.trackEvent(config.screenLabel,
                config.cancelActionLabel);
    }

    /**
     * 「現状維持」が選択されたことを通知されるメソッドです。 <br>
     *
     */
    @Override
    public void onKeepCurrent() {
        // Checking the device button here fires the group's change listener, which enables OK;
        // e.g. nothing checked, keep current chosen, then device checked and OK usable.
        AnalyticsTracker.trackEvent(config.screenLabel,
                config.defaultActionLabel);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_charge_auth_type);
        radioGroup.check(R.id.radio_button_charge_auth_type_device);
    }

    /**
     * 「キャンセル」が選択されたことを通知されるメソッドです。 <br>
     */
    @Override
    public void onCancel() {
        AnalyticsTracker.trackEvent(config.screenLabel,
                config.cancelActionLabel);
    }

    /**
     * 閉じるボタン押下時のリスナです。
     */
    public static final class CloseButtonClickListener implements View.OnClickListener {

        /**
         * Static descriptor for onClick, built once at class load and passed to ClickAdvice on
         * every tap.
         */
        public static Invocation.InvocationTarget onClickStaticPart;

        private final ChargeAuthTypeSelectActivity activity;

        static {
            SignatureFactory factory = new SignatureFactory(CloseButtonClickListener.class,
                    "ChargeAuthTypeSelectActivity.java");
            onClickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.charge.ChargeAuthTypeSelectActivity$4",
                    "android.view.View", "v", "void"), 138);
        }

        public CloseButtonClickListener(ChargeAuthTypeSelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            ClickAdvice.beforeClick(SignatureFactory.makeJoinPointWithArgument(onClickStaticPart, this, this,
                    view));
            try {
                // 連打防止
                if (ClickGuard.canClick(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    // Finishes only for a tap the shared guard accepts; the result stays the
                    // RESULT_CANCELED set in onCreate.
                    activity.finish();
                } else {
                    // A stored tap time ahead of now is set to 500 ms before now so later taps are
                    // measured from a past time.
                    long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime){
                        ClickTimer.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                // Failures are recorded and not rethrown out of onClick.
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }

}
