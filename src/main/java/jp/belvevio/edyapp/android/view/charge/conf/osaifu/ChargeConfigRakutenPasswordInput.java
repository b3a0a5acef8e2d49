/*
 * Sets up Rakuten credit-card auto-charge for the phone's Edy card once the member has entered
 * their Rakuten password. The activity builds or restores a RakutenPasswordInputModel, puts the
 * Rakuten ID into the embedded password fragment, and enables the setup button only when that
 * fragment reports valid input. A click sends a login request; each callback then starts the next
 * request: login, then charge method, then auto-charge settings. Each step shares state only
 * through the activity's model, which it reaches through a weak reference. Success ends on the
 * auto-charge completion screen. A failure clears the password field and shows an error dialog.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import android.content.Intent;

import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.charge.AppPrefs;
import app.charge.WorkScheduler;
import app.charge2.BankChargeHelper;
import app.crash.ErrorReporter;
import app.edy.request.AutoChargeRequester;
import app.edy.request.BankChargeRequester;
import app.model2.BaseRecord;
import autocharge.schedule.ChargeScheduler;
import charge.state.ChargeResult;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import model.ResponseHolder;
import payment.model.ChargeSetting;
import request.CreditCardChargeRequester;
import util.ActivityStateChecker;
import util.ClickGuard;
import dialoglistener.DialogButtonListener;
import dialogs.AlertDialogs;
import util.ProgressDialogs;
import params.DialogParams;
import params.ConfirmDialogParams;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import app.charge.AppUtils;
import base.client.core.android.view.charge.config.password.RakutenPasswordInputModel;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CoopRakutenLoginRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenLoginResultBean;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The request callbacks are static nested classes, so none of them holds the activity directly;
 * each looks it up again when a response arrives.
 */
public class ChargeConfigRakutenPasswordInput extends AppCompatActivity {

    /**
     * Static join-point description of onCreate, built once by the class initializer at the end of
     * the class and handed to EventTracker on every onCreate call.
     */
    public static JoinPoint.StaticPart onCreateJoinPoint;

    /**
     * Holds the screen's parameter, the typed password and the login tokens. Callbacks bail out
     * when it is null, and after a restore only its parameter is set.
     */
    public RakutenPasswordInputModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        EventTracker.aspectOf().beforeOnCreate(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_setting_rpassword_input);

        final RakutenPasswordInputModel.Parameter stateData;
        // On a first launch the parameter comes from the launching intent; on a re-creation the
        // whole model comes back from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            this.model = new RakutenPasswordInputModel();
            stateData = (RakutenPasswordInputModel.Parameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.parameter = stateData;
        } else {
            // A restored model carries no password or tokens, so a submit after re-creation starts
            // again from the login request.
            this.model = (RakutenPasswordInputModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            stateData = model.parameter;
        }

        // The fragment is declared in the layout, so it exists right after setContentView; the
        // cast and the calls below rely on that.
        RakutenPasswordInputFragment fragment = (RakutenPasswordInputFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ccrpi_f_rpif);
        fragment.setRakutenId(stateData.rakutenId);
        // The fragment calls this listener as input changes, and the listener enables or disables
        // the setup button.
        fragment.listener = new PasswordStateListener();

        ((Button) findViewById(R.id.id_btn_csri_setup)).setOnClickListener(
                new PasswordSubmitListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate. Only the parameter is saved; the password
        // and tokens stay in memory.
        RakutenPasswordInputModel saved = new RakutenPasswordInputModel();
        // The parameter object is shared with the live model, not copied, before it is serialized
        // into the bundle.
        saved.parameter = this.model.parameter;
        outState.putSerializable("SAVED_KEY_MODEL", saved);
    }

    /**
     * Every failure path calls this so the member must type the password again before retrying.
     */
    public static void refreshPasswordFragment(ChargeConfigRakutenPasswordInput inst) {
        ((RakutenPasswordInputFragment) inst.getSupportFragmentManager().findFragmentById(
                R.id.ccrpi_f_rpif)).clearPassword();
    }

    /**
     * Positive-button handler of the error dialog shown when the auto-charge request fails. The
     * charge method has already been set by then, so it still moves on to a completion screen.
     */
    public static class ChargeCompleteListener implements DialogButtonListener {

        @Override
        public void onButtonClicked(FragmentActivity activity, DialogInterface di) {
            ChargeConfigRakutenPasswordInput inst = (ChargeConfigRakutenPasswordInput) activity;
            RakutenPasswordInputModel.Parameter stateData = inst.model.parameter;

            // Members that need an initial lock go to the init-lock completion screen; all others
            // get the charge completion screen, built from the parameter's fields.
            if (stateData.requiresInitLock) {
                inst.startActivity(new Intent(inst, ChargeConfigRidCompleteInitLock.class));
            } else {
                final ChargeResult.ChargeResultDetail next = new ChargeResult.ChargeResultDetail();
                // The card goes on to the completion; the member's token stays on this screen's model.
                BaseRecord.copyFrom(stateData, next);
                // The count is reset after the copy so the completion screen starts from zero
                // whatever the parameter held.
                next.count = 0;
                ChargeConfigComplete.start(inst, next);
            }
        }
    }

    /**
     * Looks the button up through the activity it is given, so the listener keeps no reference of
     * its own.
     */
    public static class PasswordStateListener implements RakutenPasswordInputFragment.Listener {

        @Override
        public void setNextEnabled(FragmentActivity activity, boolean isOK) {
            Button btn = (Button) activity.findViewById(R.id.id_btn_csri_setup);
            btn.setEnabled(isOK);
        }

    }

    /**
     * Click handler of the setup button. It holds the activity weakly, so a click that arrives
     * after the activity is gone does nothing.
     */
    public static class PasswordSubmitListener implements View.OnClickListener {

        public static JoinPoint.StaticPart onClickJoinPoint;

        static {
            Factory factory;
            // Built once per class load and passed to EventTracker on every click.
            onClickJoinPoint = (factory = new Factory("ChargeConfigRakutenPasswordInput.java", PasswordSubmitListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                    "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenPasswordInput$OnClickFinishListener",
                    "android.view.View", "view", "", "void"), 132);
        }

        @Override
        public void onClick(View view) {
            EventTracker.aspectOf().logExecution(Factory.makeJP(onClickJoinPoint, this, this, view));
            try {
                // ClickGuard.lastClickTime is a static field, so the throttle is shared with any
                // other code that reads it, not just this button.
                if (AppUtils.isClickAllowed(ClickGuard.lastClickTime)) {
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    // The timestamp is stored before the request starts, so a second tap during
                    // the login is throttled.
                    submitPassword(this);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // The clock went backwards; move the last click time back so clicks are accepted again
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        // For example, with a stored time of 10000 and a current time of 9000, the
                        // stored time becomes 8500, back below the current clock.
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any throwable from the click path is reported and swallowed, so a failing submit
                // never reaches the UI thread's handler.
                ErrorReporter.getInstance().recordException(e);
            }
        }

        /**
         * Static so the click handler can pass itself. The chain of requests starts here, and only
         * when the activity and its model are still alive.
         */
        public static final void submitPassword(final PasswordSubmitListener lstnr) {
            ChargeConfigRakutenPasswordInput inst = lstnr.inputRef.get();
            // A collected or finishing activity means the user left the screen, so no request is
            // sent.
            if (inst == null || inst.isFinishing()) {
                return;
            }

            if (inst.model == null) {
                return;
            }
            RakutenPasswordInputModel.Parameter stateData = inst.model.parameter;

            final Context ctx = inst.getApplicationContext();
            RakutenPasswordInputFragment fragment = (RakutenPasswordInputFragment) inst
                    .getSupportFragmentManager().findFragmentById(R.id.ccrpi_f_rpif);
            // The password is kept on the model before the request; it is not saved with it.
            String inputRakutenPassword = fragment.getPassword();
            // The login request gets the parameter's Rakuten ID together with this password.
            inst.model.password = inputRakutenPassword;

            // the phone's card (stateData's Edy number and IDm) signs the member in
            CreditCardChargeRequester.requestLogin(ctx, stateData.rakutenId, inputRakutenPassword,
                    new ChargeConfigRakutenPasswordInput.CoopLoginCallback(inst));
        }

        /**
         * Weak so that a pending listener does not keep a destroyed activity in memory.
         */
        private final WeakReference<ChargeConfigRakutenPasswordInput> inputRef;

        public PasswordSubmitListener(ChargeConfigRakutenPasswordInput input) {
            super();

            this.inputRef = new WeakReference<>(input);
        }

    }

    /**
     * Handles the login response. On success it stores the tokens and starts the charge-method
     * request.
     */
    public static class CoopLoginCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        @Override
        public void onFailure(ApiResponse result, Context context, ApiRequest param) {
            CoopRakutenLoginResultBean response = (CoopRakutenLoginResultBean) result;
            CoopRakutenLoginRequestBean request = (CoopRakutenLoginRequestBean) param;

            // The activity may have been collected or be closing by the time the response arrives;
            // then the result is dropped.
            final ChargeConfigRakutenPasswordInput inst = inputRef.get();
            if (inst == null || inst.isFinishing()) {
                return;
            }

            // Clears the password before the error dialog appears, so a retry needs fresh input.
            refreshPasswordFragment(inst);

            ErrorHandler.showErrorWithDialog(inst, response, null, null);
        }

        @Override
        public void onStart(Context context, ApiRequest param, ApiAsyncTask callback) {
            CoopRakutenLoginRequestBean request = (CoopRakutenLoginRequestBean) param;

            final ChargeConfigRakutenPasswordInput inst = inputRef.get();
            if (inst == null || inst.isFinishing()) {
                return;
            }

            // Shows a progress dialog with the common message while the login runs. Its last
            // cancelable value is false.
            ConfirmDialogParams nextDialog = new ConfirmDialogParams();
            nextDialog.message = context.getString(R.string.common_progress_dialog_message);
            nextDialog.cancelable = true;
            nextDialog.cancelable = false;
            // This dialog stays up through the next two requests; on success it is dismissed only
            // in AutoChargeSetCallback.onSuccess.
            ProgressDialogs.show(inst, nextDialog);
        }

        @Override
        public void onSuccess(ApiResponse result, Context context, ApiRequest param) {
            CoopRakutenLoginResultBean response = (CoopRakutenLoginResultBean) result;
            CoopRakutenLoginRequestBean request = (CoopRakutenLoginRequestBean) param;

            final ChargeConfigRakutenPasswordInput inst = inputRef.get();
            if (inst == null || inst.isFinishing()) {
                return;
            }

            if (inst.model == null) {
                return;
            }

            // Unused below; the charge-method request takes its Rakuten ID from the parameter
            // through the same path.
            final RakutenPasswordInputModel.Parameter stateData = inst.model.parameter;
            // The tokens are kept on the model so the later requests and ChargeCompleteListener
            // can reuse them. They are not kept across a restart.
            inst.model.accessToken = response.getAccessToken();
            inst.model.tokenSecret = response.getTokenSecret();
            inst.model.keyVersion = response.getKeyVer();

            // The Edy number and IDm come from the login request's header, not from the parameter,
            // so both requests target the same card.
            BankChargeRequester.setChargeMethodWithRaeToken(inst.getApplicationContext(), new ChargeMethodCallback(inst),
                    request.getHeader().getEdyNo(),
                    request.getHeader().getIdm(), ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, stateData.rakutenId,
                    inst.model.accessToken, null, null);
        }

        private final WeakReference<ChargeConfigRakutenPasswordInput> inputRef;

        public CoopLoginCallback(ChargeConfigRakutenPasswordInput input) {
            super();

            this.inputRef = new WeakReference<>(input);
        }

    }

    /**
     * Handles the charge-method response. On success it starts the auto-charge settings request
     * with the same access token.
     */
    public static class ChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        @Override
        public void onFailure(ApiResponse result, Context context, ApiRequest param) {
            final ChargeSetChargeMethodResultBean response = (ChargeSetChargeMethodResultBean) result;
            final ChargeSetChargeMethodRequestBeanNew request = (ChargeSetChargeMethodRequestBeanNew) param;

            final ChargeConfigRakutenPasswordInput inst = inputRef.get();
            if (inst == null) {
                return;
            }
            if (inst.isFinishing()) {
                return;
            }

            refreshPasswordFragment(inst);

            ErrorHandler.showErrorWithDialog(inst, response, null, null);
        }

        /**
         * No dialog is shown here, so whatever the login step displayed is left as it is.
         */
        @Override
        public void onStart(Context context, ApiRequest param, ApiAsyncTask callback) {
            final ChargeSetChargeMethodRequestBeanNew request = (ChargeSetChargeMethodRequestBeanNew) param;
        }

        @Override
        public void onSuccess(ApiResponse result, Context context, ApiRequest param) {
            final ChargeSetChargeMethodResultBean response = (ChargeSetChargeMethodResultBean) result;
            final ChargeSetChargeMethodRequestBeanNew request = (ChargeSetChargeMethodRequestBeanNew) param;

            final ChargeConfigRakutenPasswordInput inst = inputRef.get();
            if (inst == null) {
                return;
            }
            if (inst.isFinishing()) {
                return;
            }

            if (inst.model == null) {
                return;
            }
            final RakutenPasswordInputModel.Parameter stateData = inst.model.parameter;

            // Runs only after the charge method is accepted, before the auto-charge request is
            // sent.
            BankChargeHelper.setCommissionFeeNotified(context);
            // Threshold, amount and condition come unchanged from the screen parameter; the Edy
            // number and IDm here come from the parameter too.
            AutoChargeRequester.setAutoChargeWithRaeToken(inst.getApplicationContext(), new AutoChargeSetCallback(inst),
                    stateData.getEdyNo(), stateData.getIdm(), ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                    stateData.autoChargeThreshold, stateData.autoChargeAmount, stateData.autoChargeCondition, "",
                    inst.model.accessToken, null, 0L);
        }

        private final WeakReference<ChargeConfigRakutenPasswordInput> inputRef;

        public ChargeMethodCallback(ChargeConfigRakutenPasswordInput input) {
            super();

            this.inputRef = new WeakReference<>(input);
        }

    }

    /**
     * Final step of the chain. It saves the auto-charge settings locally and opens the completion
     * screen, or reports the error.
     */
    public static class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        @Override
        public void onFailure(ApiResponse result, Context context, ApiRequest param) {
            final AutoChargeSetResultBean response = (AutoChargeSetResultBean) result;
            final AutoChargeSetRequestBeanNew request = (AutoChargeSetRequestBeanNew) param;

            final ChargeConfigRakutenPasswordInput inst = inputRef.get();
            if (ActivityStateChecker.isUnavailable(inst)) {
                return;
            }

            // The error action is resolved before any state changes, so the branch below can
            // choose between the dialog and the generic dispatch.
            final ErrorHandler.ErrorAction errorType = ErrorHandler.resolveErrorAction(response);
            // Auto-charge is turned off locally on every failure, whatever the error type.
            AutoChargeSettings.setAutoChargeEnabled(context, false);
            refreshPasswordFragment(inst);

            // Only for the plain dialog action is the progress dialog dismissed here, and the
            // dialog's positive button leads on through ChargeCompleteListener.
            if (errorType == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ProgressDialogs.dismiss(inst);
                final DialogParams next = new DialogParams();
                ErrorHandler.setErrorDialog(next, response, context);
                next.positiveListener = new ChargeCompleteListener();
                AlertDialogs.show(inst, next);
            } else {
                // Every other action goes to ErrorHandler, which gets no listeners, so
                // ChargeCompleteListener is not attached on this path.
                ErrorHandler.dispatchError(inst, response, errorType, null, null, null);
            }
        }

        @Override
        public void onStart(Context context, ApiRequest param, ApiAsyncTask callback) {
            final AutoChargeSetRequestBeanNew request = (AutoChargeSetRequestBeanNew) param;
        }

        @Override
        public void onSuccess(ApiResponse result, Context context, ApiRequest param) {
            final AutoChargeSetResultBean response = (AutoChargeSetResultBean) result;
            final AutoChargeSetRequestBeanNew request = (AutoChargeSetRequestBeanNew) param;

            final ChargeConfigRakutenPasswordInput inst = inputRef.get();
            if (ActivityStateChecker.isUnavailable(inst)) {
                return;
            }
            if (inst.model == null) {
                return;
            }

            final RakutenPasswordInputModel.Parameter stateData = inst.model.parameter;

            // Enqueues the auto-charge task before the local settings are written.
            WorkScheduler.enqueueTask("TAG_AUTO_CHARGE");
            // Puts null under the NEXT_ALARM_AC key in the app preferences.
            AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().put(null, AppPrefs.getInstance(context));
            // Stores auto-charge as enabled, with the parameter's threshold, amount and condition
            // and the fixed value "2".
            AutoChargeSettings.saveAutoChargeSettings(
                    context, Boolean.TRUE,
                    stateData.autoChargeThreshold, "2", stateData.autoChargeAmount, stateData.autoChargeCondition);
            // Members that need an initial lock also get the one-day-later auto-charge job,
            // passing true.
            if (stateData.requiresInitLock) {
                ChargeScheduler.scheduleIfNeeded(context, ChargeScheduler.ChargeJob.AUTO_CHARGE_1DAY_LATER, true);
            }
            // Closes the progress dialog opened in the login step's onStart.
            ProgressDialogs.dismiss(inst);

            final RakutenPasswordInputModel.Parameter stateData2 = inst.model.parameter;
            final ResponseHolder.ResponseBody next = new ResponseHolder.ResponseBody();
            // The completion screen's data starts as a field copy of the parameter; the charge
            // type and count are then set over it.
            BaseRecord.copyFrom(stateData2, next);
            next.info = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
            next.count = 0;
            next.done = next.done;
            // Starts the auto-charge completion screen. This activity is not finished here.
            AutoChargeSettingComplete.start(inst, next);
        }

        /**
         * Weak, like the other callbacks, so a pending request does not keep the activity alive.
         */
        private final WeakReference<ChargeConfigRakutenPasswordInput> inputRef;

        public AutoChargeSetCallback(ChargeConfigRakutenPasswordInput input) {
            super();

            this.inputRef = new WeakReference<>(input);
        }

    }

    static {
        // Static initializer that builds onCreateJoinPoint once, when the class is loaded.
        Factory factory;
        onCreateJoinPoint = (factory = new Factory("ChargeConfigRakutenPasswordInput.java", ChargeConfigRakutenPasswordInput.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRakutenPasswordInput",
                "android.os.Bundle", "savedInstanceState", "", "void"), 74);
    }
}
