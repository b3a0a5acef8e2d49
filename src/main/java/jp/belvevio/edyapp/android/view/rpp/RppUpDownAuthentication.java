/*
 * Asks the user for a password to authorize moving a value up or down, using parameters passed in
 * the launching intent under "TRANSITION_PARAMETER". onCreate builds or restores an
 * RppUpDownModel, wires the next button to OnClickRppUpDownListener, and gives
 * PasswordInputStateListener to the embedded RakutenPasswordInputFragment so that input validity
 * drives the button. A click copies the password from the fragment into the model and starts
 * RakutenAuthRequester with AuthenticationCallback. That callback either opens RppUpDownComplete
 * with a computed balance, reports an error, or clears the password after a rejected attempt. The
 * nested listeners hold the activity through a WeakReference and do nothing once it is gone or
 * finishing.
 */
package jp.belvevio.edyapp.android.view.rpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import base.BaseActivity;
import tracking.TraceHelper;
import analytics.AnalyticsTracker;
import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;

import rppapi.RakutenAuthRequester;

import util.ClickGuard;
import util.LoadingHelper;

import auth.PasswordVerifier;

import dialog.ProgressHelper;
import rppmodel.RppUpDownModel;
import app.model.store.UsageStats;
import payment.model.ChargeLimit;
import params.ConfirmDialogParams;
import click.ClickTimer;
import app.crash.ErrorReporter;

public class RppUpDownAuthentication extends BaseActivity {
    /**
     * Join-point descriptor for onCreate, built once in the static block and handed to
     * TraceHelper.trace on every onCreate call.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint$jp$edy$edyapp$android$view$rpp$RppUpDownAuthentication;

    static {
        // Describes onCreate (declaring type, Bundle parameter, void return) so tracing can
        // identify the call without reflection at run time.
        SignatureFactory factory = new SignatureFactory(RppUpDownAuthentication.class, "RppUpDownAuthentication.java");
        onCreateJoinPoint$jp$edy$edyapp$android$view$rpp$RppUpDownAuthentication = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.rpp.RppUpDownAuthentication", "android.os.Bundle", "savedInstanceState", "void"), 48);
    }

    /**
     * Enabled and disabled from three places: the fragment's validity listener, the click handler
     * before a request, and onError after a failed request.
     */
    public Button nextButton;
    /**
     * Holds the transition params and the typed password, and is the object saved to and restored
     * from the instance-state bundle.
     */
    public RppUpDownModel inputModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, so it also fires on recreation after a configuration
        // change.
        TraceHelper.trace(SignatureFactory.makeJoinPoint(onCreateJoinPoint$jp$edy$edyapp$android$view$rpp$RppUpDownAuthentication, this, this, savedInstanceState));
        // The analytics event is sent only on a fresh start, so rotation or process restore does
        // not count a second page view.
        if (savedInstanceState == null) {
            AnalyticsTracker.sendEvent(null, "[Android_app]reo:input:pw", null);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.redy_online_input_rpw);

        nextButton = (Button) findViewById(R.id.id_btn_rpw_next);
        FragmentManager manager = getSupportFragmentManager();
        RakutenPasswordInputFragment fragment = (RakutenPasswordInputFragment) manager.findFragmentById(R.id.roir_f_rpif);

        final RppUpDownModel.Params params;
        if (savedInstanceState == null) {
            inputModel = new RppUpDownModel();
            Intent intent = getIntent();
            params = (RppUpDownModel.Params) intent.getSerializableExtra("TRANSITION_PARAMETER");
            inputModel.params = params;
        } else {
            // On restore the model saved in onSaveInstanceState is used and the intent extra is
            // ignored. Whatever was last stored in the model, except the password, comes back.
            inputModel = (RppUpDownModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            params = inputModel.params;
        }

        // params must be non-null here; on a fresh start it comes only from the intent extra, so a
        // launch without "TRANSITION_PARAMETER" fails at this line.
        fragment.setRakutenId(params.accountId);
        nextButton.setOnClickListener(new RppUpDownAuthentication.OnClickRppUpDownListener(this));

        // The fragment reports input validity through this listener, which enables or disables
        // nextButton.
        fragment.listener = new RppUpDownAuthentication.PasswordInputStateListener();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Blanking the password also clears it in the live model, not only in the saved copy. A
        // request already in flight is unaffected, because startAuthentication passed the password
        // by value.
        inputModel.password = "";
        // The key matches the one read back in onCreate; a different key would leave inputModel
        // null after restore.
        outState.putSerializable("SAVED_KEY_MODEL", inputModel);
    }

    /**
     * Listener for the next button; it holds the activity weakly so a pending click cannot keep a
     * destroyed activity alive.
     */
    public static final class OnClickRppUpDownListener implements android.view.View.OnClickListener {
        public final WeakReference<RppUpDownAuthentication> authenticationRef;

        public static Invocation.InvocationTarget onClickJoinPoint$jp$edy$edyapp$android$view$rpp$RppUpDownAuthentication$OnClickRppUpDownListener;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickRppUpDownListener.class, "RppUpDownAuthentication.java");
            onClickJoinPoint$jp$edy$edyapp$android$view$rpp$RppUpDownAuthentication$OnClickRppUpDownListener = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.rpp.RppUpDownAuthentication$OnClickRppUpDownListener", "android.view.View", "v", "void"), 104);
        }

        public OnClickRppUpDownListener(RppUpDownAuthentication authentication) {
            authenticationRef = new WeakReference<>(authentication);
        }

        @Override
        public final void onClick(View v) {
            // Click advice runs before the guard, so it records taps that the guard then rejects.
            ClickAdvice.beforeClick(SignatureFactory.makeJoinPoint(onClickJoinPoint$jp$edy$edyapp$android$view$rpp$RppUpDownAuthentication$OnClickRppUpDownListener, this, this, v));
            try {
                // ClickTimer.lastClickTime is static and shared by every screen that uses it, so a
                // recent tap on another screen can block this one.
                if (ClickGuard.isAllowed(ClickTimer.lastClickTime)) {
                    // The time is stamped before the request starts, so the guard sees this tap
                    // even if startAuthentication throws.
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    startAuthentication(this);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Clock moved backwards: pull the stored click time back
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        // For example, if the stored time is 10,000 and now reads 9,000, the
                        // stored time becomes 8,500, so a backward clock cannot leave the guard
                        // comparing against a future time.
                        ClickTimer.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Every failure in the click path, including a missing fragment, is recorded
                // instead of crashing the activity.
                ErrorReporter.getInstance().recordError(e);
            }
        }

        /**
         * Static and given the listener, so it reads the activity only through the weak reference.
         * It returns silently when the activity is collected, finishing, or has no model.
         */
        public static final void startAuthentication(RppUpDownAuthentication.OnClickRppUpDownListener listener) {
            RppUpDownAuthentication authentication = listener.authenticationRef.get();
            if (authentication != null && !authentication.isFinishing()) {
                RppUpDownModel inputModel = authentication.inputModel;
                if (inputModel == null) {
                    // This return comes before the button is disabled, so the button stays usable.
                    return;
                } else {
                    // Disabled before the request so a second tap cannot send it twice.
                    // PasswordInputStateListener or an error result enables it again.
                    authentication.nextButton.setEnabled(false);
                    final FragmentManager manager = authentication.getSupportFragmentManager();
                    RakutenPasswordInputFragment fragment = (RakutenPasswordInputFragment) manager.findFragmentById(R.id.roir_f_rpif);
                    String password = fragment.getPassword();
                    // The password is written into the model. It is cleared before the model
                    // goes into the saved-instance bundle.
                    authentication.inputModel.password = password;

                    ConfirmDialogParams progressParams = new ConfirmDialogParams();
                    // The loading dialog is shown before the request starts and is hidden by
                    // onSuccess or onAuthenticationFailed in the callback.
                    LoadingHelper.prepareLoading(progressParams, authentication);
                    ProgressHelper.show(authentication, progressParams);

                    RppUpDownModel.Params params = inputModel.params;
                    // Copies the two maximum values from params into a ChargeLimit, which is
                    // passed alongside the separate params.chargeLimit argument.
                    ChargeLimit chargeLimits = new ChargeLimit();
                    chargeLimits.setChargeMaximum(params.chargeMaximum);
                    chargeLimits.setMaximum(params.maximum);
                    RakutenAuthRequester.start(authentication,
                            new RppUpDownAuthentication.AuthenticationCallback(authentication),
                            params.cardIdm,
                            params.serviceCode,
                            params.direction,
                            params.amount,
                            "",
                            params.accountId,
                            inputModel.password,
                            params.balance,
                            params.chargeLimit,
                            chargeLimits
                    );
                }
            }
        }
    }

    /**
     * Receives the password check result. Each method re-reads the activity from the weak
     * reference and ignores results that arrive after the activity has gone or started finishing.
     */
    public static final class AuthenticationCallback implements PasswordVerifier.Listener {
        public final WeakReference<RppUpDownAuthentication> authenticationRef;

        public AuthenticationCallback(RppUpDownAuthentication authentication) {
            authenticationRef = new WeakReference<>(authentication);
        }

        @Override
        public final void onSuccess(EdyOnlineShowResultBean result) {
            RppUpDownAuthentication authentication = authenticationRef.get();
            if (authentication != null && !authentication.isFinishing()) {
                ProgressHelper.hide(authentication);

                // The params are read from the activity's current model, which may be a restored
                // copy, not the instance the request was started with.
                RppUpDownModel.Params paramsFromBack = authentication.inputModel.params;

                UsageStats.UsageCounters completeParams = new UsageStats.UsageCounters();

                long amount = paramsFromBack.amount;
                long balance = paramsFromBack.balance;

                // The balance expected after the move: UP subtracts the amount and DOWN adds it.
                // With balance 5,000 and amount 1,000, UP gives 4,000 and DOWN gives 6,000. Any
                // other direction leaves 5,000.
                switch (paramsFromBack.direction) {
                    case UP:
                        balance -= amount;
                        break;
                    case DOWN:
                        balance += amount;
                        break;
                }

                // firstCount takes the balance from the server result, while secondCount is the
                // locally computed value, so the next screen receives both.
                completeParams.firstCount = result.getBalance();
                completeParams.secondCount = balance;
                completeParams.thirdCount = amount;

                Intent completeIntent = new Intent(authentication, RppUpDownComplete.class);
                completeIntent.putExtra("TRANSITION_PARAMETER", completeParams);
                // nextButton is left disabled on success; the completion screen is started for a
                // result with the request code taken from completeParams.
                authentication.startActivityForResult(completeIntent, completeParams.getRequestCode());
            }
        }

        @Override
        public final void onError(int errorCodeId) {
            RppUpDownAuthentication authentication = authenticationRef.get();
            if (authentication != null && !authentication.isFinishing()) {
                ProgressHelper.showError(false, authentication, errorCodeId);
                // Re-enabling the button lets the user retry with the same password still in the
                // field.
                authentication.nextButton.setEnabled(true);
            }
        }

        @Override
        public final void onAuthenticationFailed() {
            RppUpDownAuthentication authentication = authenticationRef.get();
            if (authentication != null && !authentication.isFinishing()) {
                ProgressHelper.hide(authentication);

                FragmentManager manager = authentication.getSupportFragmentManager();
                RakutenPasswordInputFragment fragment = (RakutenPasswordInputFragment) manager.findFragmentById(R.id.roir_f_rpif);
                // The rejected password is dropped from the model as well as the field, so a
                // restore or retry never reuses it. The button is not re-enabled here.
                authentication.inputModel.password = "";
                try {
                    // Any RuntimeException from reaching or clearing the field, such as a missing
                    // fragment or view, is swallowed so the failure path still completes.
                    fragment.passwordInput.setText("");
                } catch (RuntimeException e) {
                    // Clearing the field is best effort
                }
            }
        }
    }

    /**
     * The cast assumes the fragment is always hosted by RppUpDownAuthentication; under any other
     * activity it throws ClassCastException.
     */
    public static final class PasswordInputStateListener implements RakutenPasswordInputFragment.Listener {
        @Override
        public final void setNextEnabled(FragmentActivity activity, boolean isValid) {
            ((RppUpDownAuthentication) activity).nextButton.setEnabled(isValid);
        }
    }
}
