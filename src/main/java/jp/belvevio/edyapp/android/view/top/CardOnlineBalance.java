/*
 * Runs the card-based online balance check. A tap on the check button, throttled through the
 * shared ClickTimer, opens the card-reading dialog, and this activity receives its results as the
 * ReadCardListener. A successful read shows a confirm dialog whose positive button shows a
 * progress dialog and starts the Edy request with the card's issuer id and Edy number. A read
 * error shows a close-only alert carrying the message. BalanceErrorHandler.dispatchEvent turns
 * step codes into dialog changes: 30 swaps the card dialog for the balance progress dialog, 20
 * brings the card dialog back and hides progress, and any other code is posted to the progress
 * dialog.
 */
package jp.belvevio.edyapp.android.view.top;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import app.aspect.DoubleTapAspect;
import app.balance.BalanceStartCallback;
import app.balance.BalanceViewCallback;
import click.ClickTimer;
import app.dialog.ProgressDialogFragment;
import app.dialog.ReadCardDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import felica.model.CardDetails;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.R;
import lifecycle.ActivityCreateAspect;
import params.ConfirmDialogParams;
import params.DialogParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;
import app.edy.request.ErrorNotifier;
import app.steps.ProgressMessageUpdater;
import app.steps.ProgressStepUpdater;
import base.BaseActivity;

public class CardOnlineBalance extends BaseActivity implements ReadCardDialogFragment.ReadCardListener {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(CardOnlineBalance.class, "CardOnlineBalance.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.CardOnlineBalance", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_online_balance);

        final Button checkButton = findViewById(R.id.balance_check_btn);

        checkButton.setOnClickListener(new CheckClickListener(this));
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    public final void onReadSuccess(CardDetails details) {

        DialogParams dialogParams = new DialogParams();
        dialogParams.message = getString(R.string.check_transition_dialog_message);
        dialogParams.positiveLabel = getString(R.string.check_transition_dialog_positive);
        // The read details travel inside the positive listener, so the request started from the
        // dialog uses exactly this card.
        dialogParams.positiveListener = new BalanceDialogListener(details);

        StandardAlertDialogFragment.showDialog(this, dialogParams);
    }

    @Override
    public final void onError(String errorMessage) {
        DialogParams dialogParams = new DialogParams();
        dialogParams.message = errorMessage;
        // Only a positive Close button is set, so the dialog offers no retry from here.
        dialogParams.positiveLabel = getString(R.string.btn_close);

        StandardAlertDialogFragment.showDialog(this, dialogParams);
    }

    /**
     * A static nested listener holds the activity in an explicit field instead of an implicit
     * outer reference.
     */
    public static final class CheckClickListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget ON_CLICK_PART;

        static {
            SignatureFactory factory = new SignatureFactory(CheckClickListener.class, "CardOnlineBalance.java");
            // The join point is described under the type name CardOnlineBalance$1, and the aspect
            // receives that string rather than this class's name.
            ON_CLICK_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.top.CardOnlineBalance$1", "android.view.View", "v", "void"));
        }

        private final CardOnlineBalance activity;

        CheckClickListener(CardOnlineBalance activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // The aspect is called before the throttle check, so it runs on every tap, whether or
            // not the tap is accepted.
            DoubleTapAspect.beforeClick(SignatureFactory.createInvocation(ON_CLICK_PART, this, this, view));
            try {
                // The timestamp is static and shared with the other click handlers that use
                // ClickTimer. A tap here also holds off taps there until the interval passes.
                if (ViewHelpers.hasElapsed(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    // The read results come back through onReadSuccess, onError or onCancelled on
                    // the activity.
                    ReadCardDialogFragment.show(activity, true, true);
                } else {
                    // The clock went backwards: move the last click time so later taps are accepted
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        // Example: the stored time is 10,000 ms and the clock now reads 9,000 ms,
                        // so the stored time becomes 8,500. Later taps are then measured from a
                        // time in the past instead of one in the future.
                        ClickTimer.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable throwable) {
                // A failure inside the try, including one while showing the dialog, is reported
                // and not passed on to the click dispatch.
                ErrorReporter.getInstance().report(throwable);
            }
        }
    }

    public static final class BalanceDialogListener implements SerializableDialogButtonClickListener {
        /**
         * Despite its name, this field holds the card details; its issuerId and edyNo feed the
         * request.
         */
        public final CardDetails callback;

        public BalanceDialogListener(CardDetails callback) {
            this.callback = callback;
        }

        @Override
        public final void onButtonClick(FragmentActivity owner, DialogInterface dialog, int which) {
            // The cast requires the dialog owner to be a CardOnlineBalance; any other owner throws
            // ClassCastException here.
            CardOnlineBalance activity = (CardOnlineBalance) owner;
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setRetryProgress(params, owner);
            params.message = owner.getString(R.string.progress_message);
            params.fallbackUpdater = new ProgressMessageUpdater();
            params.updater = new ProgressStepUpdater();
            // The progress dialog is shown before the request starts, so step updates posted later
            // have a dialog to reach.
            ProgressDialogFragment.show(owner, params);

            BalanceErrorHandler errorHandler = new BalanceErrorHandler(activity);
            BalanceStartCallback startCallback = new BalanceStartCallback(owner, errorHandler);

            // The request is keyed by the issuer id and Edy number from the successful read. The
            // start callback wraps the BalanceErrorHandler built above.
            ErrorNotifier.startEdyRequest(owner, startCallback, callback.issuerId, callback.edyNo, "AndNFC");
        }
    }

    public static final class BalanceErrorHandler extends BalanceViewCallback<CardOnlineBalance> {
        public BalanceErrorHandler(FragmentActivity activity) {
            // The cast requires a CardOnlineBalance; a different FragmentActivity fails at
            // construction.
            super((CardOnlineBalance) activity);
        }

        /** Moves the balance screen's progress to the given step (see dispatchEvent). */
        public static void setProgress(CardOnlineBalance activity, int step) {
            // setProgress is dispatchEvent with no extras, so codes 30 and 20 get their special
            // handling through this path too.
            dispatchEvent(activity, step);
        }

        public static void dispatchEvent(CardOnlineBalance activity, int what, Object... extras) {
            // The default branch is written first, but it runs only for codes other than 30 and
            // 20. For example, code 25 is passed to postProgress together with its extras.
            switch (what) {
                default:
                    ProgressDialogFragment.postProgress(false, activity, what, extras);

                    break;
                case 30:
                    // The card dialog is closed first so that it and the balance progress dialog
                    // are never on screen together.
                    ReadCardDialogFragment.dismissIfShowing(activity);

                    ConfirmDialogParams params = new ConfirmDialogParams();
                    ErrorHandler.setProgressConfig(params, activity.getString(R.string.progress));
                    params.message = activity.getString(R.string.progress_balance);
                    params.fallbackUpdater = new ProgressMessageUpdater();
                    params.updater = new ProgressStepUpdater();
                    // The progress value is the step code itself, which is always 30 on this
                    // branch.
                    params.progress = what;
                    ProgressDialogFragment.show(activity, params);

                    break;
                case 20:
                    // The card dialog reopens with both flags false, unlike the tap path, and only
                    // then is the progress dialog hidden.
                    ReadCardDialogFragment.show(activity, false, false);
                    ProgressDialogFragment.dismissIfShowing(activity);

                    break;
            }
        }
    }
}
