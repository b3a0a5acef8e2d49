/*
 * Shows the screen where a user updating their charge setup picks a charge method, and sends each
 * pick on to navigation. onCreate builds or restores a ChargeMethodSelection and takes its params
 * and the bean holding the charge-method result. It hands both to the three charge-method
 * listeners in this package, and each of them calls back into selectChargeMethod.
 * selectChargeMethod first asks for confirmation in a dialog when AutoChargeFlow reports that the
 * charge type changed. dispatchChargeMethod then passes the bean and params to the
 * ChargeMethodNavigator call that matches the type. Callers open the screen through
 * launchForResult, which sets the intent extra that onCreate reads.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.R;
import app.autocharge.AutoChargeFlow;
import jp.belvevio.edyapp.android.logic.navigation.ChargeMethodNavigator;
import payment.model.ChargeSetting;
import jp.belvevio.edyapp.android.model.charge.conf.select.ChargeMethodSelection;
import jp.belvevio.edyapp.android.model.charge.conf.select.ChargeMethodSelection.ChargeMethodSelectionParams;
import params.DialogParams;
import jp.belvevio.edyapp.android.common.fragment.launcher.AlertLauncher;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystTracker;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SelectChargeMethod4UpdateUser extends AppCompatActivity {
    /**
     * Key for the saved selection. onSaveInstanceState and onCreate must use the same key, or a
     * recreated activity gets null back.
     */
    private static final String SAVE_INSTANCE_CHARGE_METHOD_SELECT = "SAVE_INSTANCE_CHARGE_METHOD_SELECT";

    /**
     * Holds the tracking annotation of onCreate. The first run finds it by reflection, and later
     * runs of any instance reuse it.
     */
    private static Annotation onCreateAnnotation;
    /**
     * Describes onCreate as a join point. It is built once in the static block and joined with
     * each call's arguments.
     */
    private static final JoinPoint.StaticPart ON_CREATE_STATIC_PART;

    /**
     * Owns the params for this screen. onCreate sets it, and it is the only state written to the
     * saved bundle.
     */
    private ChargeMethodSelection chargeMethodSelect;

    static {
        // Builds the join-point description once, when the class loads, so each onCreate call only
        // adds its own arguments.
        Factory factory = new Factory("SelectChargeMethod4UpdateUser.java", SelectChargeMethod4UpdateUser.class);
        ON_CREATE_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod4UpdateUser",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 54);
    }

    @Override
    @SiteCatalyst(pageName = "[Nok_app]charge:select_option", channel = "charge")
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Crash logging and page tracking run before any setup, so a failure later in onCreate
            // still follows a logged entry.
            JoinPoint joinPoint = Factory.makeJP(ON_CREATE_STATIC_PART, this, this, savedInstanceState);
            CrashReporter.aspectOf();
            CrashReporter.logMethodExecution(joinPoint);
            SiteCatalystTracker.aspectOf();
            // The annotation is looked up once and cached
            Annotation annotation = onCreateAnnotation;
            // Only the first onCreate pays for the reflective lookup.
            if (annotation == null) {
                annotation = SelectChargeMethod4UpdateUser.class.getDeclaredMethod("onCreate", Bundle.class)
                        .getAnnotation(SiteCatalyst.class);
                onCreateAnnotation = annotation;
            }
            SiteCatalystTracker.trackState(joinPoint, (SiteCatalyst) annotation);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.charge_setting_update_user);
            // On a fresh start the params come from the extra set by launchForResult. On
            // recreation the whole saved selection is restored, so the intent is not read again.
            if (savedInstanceState == null) {
                ChargeMethodSelectionParams params = (ChargeMethodSelectionParams) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
                chargeMethodSelect = new ChargeMethodSelection();
                chargeMethodSelect.params = params;
            } else {
                chargeMethodSelect = (ChargeMethodSelection) savedInstanceState.getSerializable(SAVE_INSTANCE_CHARGE_METHOD_SELECT);
            }

            // The listeners capture these two objects. If chargeMethodSelect.params is replaced
            // later, listeners built earlier keep the old ones.
            final ChargeMethodSelectionParams params = chargeMethodSelect.params;
            final ChargeGetChargeMethodResultBean bean = params.chargeMethodResult;
            ((ImageButton) findViewById(R.id.csuu_ib_wht)).setOnClickListener(new SelectChargeMethod4UpdateUserHelpListener(this));

            ((Button) findViewById(R.id.csuu_btn_rakutencreditcard))
                    .setOnClickListener(new SelectChargeMethod4UpdateUserMemberCardListener(this, bean, params));

            ((Button) findViewById(R.id.csuu_btn_servicecreditcard))
                    .setOnClickListener(new SelectChargeMethod4UpdateUserServiceCardListener(this, bean, params));

            ((Button) findViewById(R.id.csuu_btn_bank))
                    .setOnClickListener(new SelectChargeMethod4UpdateUserBankListener(this, bean, params));

            // キャッシュチャージとは？
            TextView tvAboutCashCharge = (TextView) findViewById(R.id.csuu_tv_aboutcashcharge);
            tvAboutCashCharge.setOnClickListener(new SelectChargeMethod4UpdateUserAboutCashChargeListener(this));
        } catch (Throwable thrown) {
            // Lets any throwable leave onCreate unchanged, even a checked one. The throw keyword
            // shows the compiler that the method ends here.
            throw rethrow(thrown);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection goes into the bundle as a Serializable, so the params survive the activity
        // being recreated.
        outState.putSerializable(SAVE_INSTANCE_CHARGE_METHOD_SELECT, chargeMethodSelect);
    }

    /**
     * Handles the confirm dialog's positive button. It keeps the type, bean and params chosen
     * before the dialog opened, so confirming goes on with exactly that choice.
     */
    private static final class ChargeMethodClickListener implements DialogClickListener {
        final ChargeSetting chargeType;
        final ChargeGetChargeMethodResultBean bean;
        final BaseRecord params;

        private ChargeMethodClickListener(ChargeSetting chargeType, ChargeGetChargeMethodResultBean bean, BaseRecord params) {
            this.chargeType = chargeType;
            this.bean = bean;
            this.params = params;
        }

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog, int pos) {
            // The cast needs the dialog to be hosted by this activity. Any other host throws
            // ClassCastException here.
            dispatchChargeMethod((SelectChargeMethod4UpdateUser) activity, chargeType, bean, params);
        }
    }

    // Asks for confirmation first when required, otherwise moves on to the chosen charge method
    static void selectChargeMethod(FragmentActivity activity,
                                   ChargeSetting chargeType,
                                   ChargeGetChargeMethodResultBean bean,
                                   BaseRecord params) {
        // When this check is true, navigation waits for the dialog's positive button. When it is
        // false, navigation happens at once. Example: a bank tap while the check returns true only
        // shows the dialog, and dispatch runs only after the user confirms.
        if (AutoChargeFlow.isChargeTypeChanged(activity.getApplicationContext(), chargeType)) {
            ChargeMethodClickListener clickHandler = new ChargeMethodClickListener(chargeType, bean, params);
            DialogParams dialogParams = new DialogParams();
            // The setup runs before the listener is assigned, so the next line replaces any
            // positive listener the setup may have set.
            ChargeMethodNavigator.setupChargeDialog(dialogParams, activity);
            dialogParams.positiveListener = clickHandler;
            AlertLauncher.show(activity, dialogParams);
        } else {
            dispatchChargeMethod(activity, chargeType, bean, params);
        }
    }

    static void dispatchChargeMethod(FragmentActivity activity,
                                     ChargeSetting chargeType,
                                     ChargeGetChargeMethodResultBean bean,
                                     BaseRecord params) {
        // A null chargeType would throw NullPointerException in this switch. The listeners always
        // pass a constant.
        switch (chargeType) {
            case SERVICE_CREDIT_CARD_CHARGE:
                ChargeMethodNavigator.navigateServiceCreditCard(activity, bean, params);
                break;
            case RAKUTEN_CREDIT_CARD_CHARGE:
                ChargeMethodNavigator.navigateRakutenCreditCard(activity, bean, params);
                break;
            case BANK_CHARGE:
                ChargeMethodNavigator.navigateBank(activity, bean, params);
                break;
            // Any other ChargeSetting value does nothing: no navigation and no error.
            default:
                break;
        }
    }

    /**
     * The requestCode from params comes back to the caller in onActivityResult. The extra key must
     * match the one onCreate reads.
     */
    public static void launchForResult(Activity activity, ChargeMethodSelectionParams params) {
        Intent intent = new Intent(activity, SelectChargeMethod4UpdateUser.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        activity.startActivityForResult(intent, params.requestCode);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so this unchecked cast does nothing at runtime and the original
        // throwable is thrown unchanged. The declared return type lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
