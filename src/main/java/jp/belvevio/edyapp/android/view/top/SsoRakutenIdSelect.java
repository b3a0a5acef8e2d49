/*
 * Acts as a pass-through screen. It sets the select layout, converts the stored SsoSelectState
 * parameter into the matching SsoInputState parameter, starts the ID input screen with it, and
 * finishes itself within the same onCreate. The state comes from the launch intent on first
 * creation or from the saved bundle after recreation, and onSaveInstanceState saves it under its
 * own key. For each origin it picks the subclass that the input screen's NextStepHandler casts to
 * for that origin.
 */
package jp.belvevio.edyapp.android.view.top;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import base.BaseActivity;
import tracking.TraceHelper;
import jp.belvevio.edyapp.R;

import login.LoginOrigin;

import param.TransitionParameterBase;

import transition.SsoInputState;
import transition.SsoSelectState;

/**
 * シングルサインオン ID選択画面.
 */
public class SsoRakutenIdSelect extends BaseActivity {

    public static Invocation.InvocationTarget onCreateJoinPoint;
    static {
        SignatureFactory factory = new SignatureFactory(SsoRakutenIdSelect.class, "SsoRakutenIdSelect.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.top.SsoRakutenIdSelect", "android.os.Bundle",
                "savedInstanceState", "void"), 97);
    }

    /**
     * 画面起動.
     *
     * @param activity         呼び出し元Activity
     * @param transitionParams 遷移パラメータ
     */
    public static void start(Activity activity, SsoSelectState.TransitionParameter transitionParams) {
        Intent intent = new Intent(activity, SsoRakutenIdSelect.class);
        // onCreate reads the same key, so the two strings must stay in step.
        intent.putExtra("TRANSITION_PARAMETER", transitionParams);
        activity.startActivityForResult(intent, transitionParams.requestCode);
    }

    /**
     * 内部で保持する遷移パラメータ.
     */
    public SsoSelectState pendingState;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sso_rakuten_id_select);

        if (savedInstanceState == null) {
            SsoSelectState.TransitionParameter transitionParams =
                    (SsoSelectState.TransitionParameter) getIntent()
                            .getSerializableExtra("TRANSITION_PARAMETER");
            pendingState = new SsoSelectState();
            pendingState.transitionParameter = transitionParams;
        } else {
            // Restores the state that onSaveInstanceState wrote under this key.
            pendingState = (SsoSelectState) savedInstanceState.getSerializable(
                            "SAVED_INSTANCE_SSO_RAKUTEN_ID_SELECT");
        }

        SsoSelectState.TransitionParameter nextTransitionParameter = pendingState.transitionParameter;
        SsoInputState.TransitionParameter newTransitionParams;
        // An enum switch on a null origin throws NullPointerException, so the parameter must carry
        // an origin.
        switch (nextTransitionParameter.origin) {
            case AUTO_CHARGE_SETTING: {
                SsoSelectState.AutoChargeSettingParameter autoChargeParams =
                        (SsoSelectState.AutoChargeSettingParameter) nextTransitionParameter;
                SsoInputState.AutoChargeSettingParameter newAutoChargeParams = new SsoInputState.AutoChargeSettingParameter();
                newAutoChargeParams.origin = LoginOrigin.AUTO_CHARGE_SETTING;
                newAutoChargeParams.chargeMethodResult = null;
                newAutoChargeParams.chargeFlag = false;
                // origin, chargeMethodResult and chargeFlag are set before copyTo, so any of them
                // that copyTo also writes ends up with the copied value.
                TransitionParameterBase.copyTo(autoChargeParams, newAutoChargeParams);
                newTransitionParams = newAutoChargeParams;
                break;
            }
            case CHARGE_SETTING: {
                SsoSelectState.ChargeSettingParameter chargeSettingParams =
                        (SsoSelectState.ChargeSettingParameter) nextTransitionParameter;
                SsoInputState.ChargeSettingParameter newChargeSettingParams = new SsoInputState.ChargeSettingParameter();
                newChargeSettingParams.origin = LoginOrigin.CHARGE_SETTING;
                newChargeSettingParams.chargeSettingInfo = null;
                // As above, chargeSettingInfo keeps null only if copyTo leaves it untouched.
                TransitionParameterBase.copyTo(chargeSettingParams, newChargeSettingParams);
                newTransitionParams = newChargeSettingParams;
                break;
            }
            case TOP_CHARGE:
            case TOP_CHARGE_BANK_SETTING: {
                SsoSelectState.ChargeParameter chargeParams = (SsoSelectState.ChargeParameter) nextTransitionParameter;
                SsoInputState.ChargeParameter newChargeParams = new SsoInputState.ChargeParameter();
                // TOP_CHARGE and TOP_CHARGE_BANK_SETTING share the ChargeParameter type. The
                // incoming origin is copied so the input screen can still branch between the two.
                newChargeParams.origin = nextTransitionParameter.origin;
                newChargeParams.chargeMethodResult = null;
                newChargeParams.chargeFlag = false;
                TransitionParameterBase.copyTo(chargeParams, newChargeParams);
                newTransitionParams = newChargeParams;
                break;
            }
            default: {
                SsoInputState.TransitionParameter newTopParams = new SsoInputState.TransitionParameter();
                // Here copyTo runs first and origin and requestCode are set after it, so those two
                // always take the select parameter's values. For example, TOP_LOGIN and NOT_FELICA
                // continue as a plain TransitionParameter.
                TransitionParameterBase.copyTo(nextTransitionParameter, newTopParams);
                newTopParams.origin = nextTransitionParameter.origin;
                newTopParams.requestCode = nextTransitionParameter.requestCode;
                newTransitionParams = newTopParams;
                break;
            }
        }

        // ログイン画面へ遷移する.
        SsoRakutenIdInput.start(this, newTransitionParams);
        // Finishing right after starting the input screen keeps this screen out of the back stack.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate restores from, for the case where the system saves
        // this screen before finish takes effect.
        outState.putSerializable("SAVED_INSTANCE_SSO_RAKUTEN_ID_SELECT", pendingState);
    }
}
