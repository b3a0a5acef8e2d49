/*
 * Explains point charging and drives the login and account-link flow that follows the login
 * button, using PointChargeModel built from the intent or restored from saved state.
 * startLoginFlow either uses credentials already in params or asks the user to pick an account. In
 * the account-picker case, LoginCallback exchanges the credentials for a token. Both routes call
 * ChargeRequests.requestLink with ChargeResultCallback, which shows the completion screen or a
 * retry dialog. applyChargeState routes the linkage status either back into the login flow or to
 * one of the ChargeErrorDialogs. Charge errors come back through handleChargeError. The nested
 * callbacks either hold the activity weakly or receive it as an argument and cast it back.
 */
package jp.belvevio.edyapp.android.view.rspexchange;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import base.BaseActivity;
import tracking.TraceHelper;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import app.edy.request.DeviceCardInfoRequester;
import requester.CreditCardChargeRequester;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdInput;
import jp.belvevio.edyapp.android.view.top.TopPage;

import chargeflow.ChargeRequests;
import app.charge2.ChargeErrorDialogs;
import chargeflow.ChargeFlow;

import model.IdInputModel;

import util.LoadingHelper;
import util.ActivityStateChecker;
import util.HtmlTextHelper;

import dialog.ProgressHelper;
import dialog.ChargeRetryDialog;
import dialog.DialogHelper;
import exchangemodel.PointChargeModel;
import point.linkage.ActivePointStatus;
import chargeerror.ChargeErrorInfo;
import payment.model.ChargeSetting;
import chargeresult.ChargeResult;
import chargeresult.ChargeResultParams;
import balance.CardBalanceInfo;
import cache.CardBalanceManager;
import toppage.TopPageParams;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import login.LoginHelper;
import login.LoginResult;
import responses.AuthTokenResponse;
import dialoglistener.DialogDismissListener;
import params.DialogParams;
import params.ConfirmDialogParams;
public class PointChargeExplain extends BaseActivity implements ChargeRetryDialog.Listener {
    /**
     * Join-point descriptor for onCreate, built once in the static block and passed to
     * TraceHelper.trace each time onCreate runs.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint$jp$edy$edyapp$android$view$rspexchange$PointChargeExplain;

    static {
        SignatureFactory factory = new SignatureFactory(PointChargeExplain.class, "PointChargeExplain.java");
        onCreateJoinPoint$jp$edy$edyapp$android$view$rspexchange$PointChargeExplain = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.rspexchange.PointChargeExplain", "android.os.Bundle", "savedInstanceState", "void"), 84);
    }

    /**
     * Shared by every nested callback: it holds the incoming params, the chosen login credentials,
     * the current ActivePointStatus, and the last ChargeResult kept for a retry.
     */
    public PointChargeModel model;

    @Override
    public final void onCreate(Bundle bundle) {
        TraceHelper.trace(SignatureFactory.makeJoinPoint(onCreateJoinPoint$jp$edy$edyapp$android$view$rspexchange$PointChargeExplain, this, this, bundle));
        super.onCreate(bundle);

        setContentView(R.layout.pointcharge_explain);
        PointChargeModel.Params params;
        if (bundle == null) {
            model = new PointChargeModel();
            Intent intent = getIntent();
            params = (PointChargeModel.Params) intent.getSerializableExtra("TRANSITION_PARAMETER");
            model.params = params;
        } else {
            // On restore, the saved model replaces the intent extra, so any state, credentials and
            // chargeResult stored before recreation come back with it.
            model = (PointChargeModel) bundle.getSerializable("SAVED_KEY_MODEL");
            params = model.params;
        }

        TextView tv_explain_03 = (TextView) findViewById(R.id.pch_tv_explain_03);
        // Resource string pchExplainTxt03 is formatted with the asterisk icon string and then
        // rendered as HTML.
        tv_explain_03.setText(HtmlTextHelper.fromHtml(getString(R.string.pchExplainTxt03, getString(R.string.icon_asterisk_jp))));

        Button loginButton = (Button) findViewById(R.id.pch_btn_login);

        // params must be non-null; a launch without "TRANSITION_PARAMETER" fails here.
        if (params.hideLoginButton) {
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setOnClickListener(new LoginClickListener(this));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate reads back; the whole model is serialized,
        // including fields set during the login flow.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * Hands the card number, idm and current state to the Rakuten ID input screen, then finishes
     * this activity, so this screen is replaced rather than left on the back stack.
     */
    public final void openRakutenIdInput() {
        ProgressHelper.hide(this);

        PointChargeModel.Params params = model.params;
        IdInputModel.Parameter intentParams = new IdInputModel.Parameter();
        intentParams.cardNumber = params.cardId;
        intentParams.idm = params.idm;
        intentParams.state = model.state;

        PointChargeRakutenIdInput.launch(this, intentParams);
        finish();
    }

    /**
     * With no loginId in params, the user is asked to choose an account and LoginCallback fetches
     * a token later. Otherwise the stored login id, credential and access token from params are
     * used to request the link straight away.
     */
    public final void startLoginFlow() {
        PointChargeModel.Params params = model.params;
        if (HtmlTextHelper.isEmpty(params.loginId)) {
            LoginHelper.selectAccount(this, new AccountSelectionListener(this, params.idm));
        } else {
            model.loginId = params.loginId;
            model.loginCredential = params.loginCredential;
            String token = params.accessToken;
            PointChargeModel.Params param2 = model.params;
            // model.state is passed both to the request and to the callback, so the callback sees
            // the state that was current when the link was requested.
            ChargeRequests.requestLink(this, param2.cardId, param2.idm, model.loginId, model.loginCredential, token, model.state, new ChargeResultCallback(this, model.state));
        }
    }

    /**
     * Starts the login flow for SET_RAKUTEN, or for CHANGING when an idm is present. Otherwise it
     * shows the dialog for the state and hides the progress indicator.
     */
    public static void applyChargeState(PointChargeExplain explain, ActivePointStatus state) {
        PointChargeModel.Params params = explain.model.params;
        CardGetDeviceCardInfoResultBean.EdyNoType cardType = params.cardType;
        boolean hasIdm = ActivityStateChecker.hasText(params.idm);
        boolean isRetastuForModel = state == ActivePointStatus.SET_RAKUTEN;

        // The model state is stored before branching, so startLoginFlow and the dialogs work with
        // the new state.
        explain.model.state = state;

        boolean isRetastuForThis = hasIdm && ActivePointStatus.CHANGING == state;

        // CHANGING without an idm matches no switch case, so only the progress indicator is
        // hidden.
        if (isRetastuForModel || isRetastuForThis) {
            explain.startLoginFlow();
        } else {
            switch (state) {
                case UNSET:
                    if (hasIdm) {
                        // With an idm, the unset confirmation returns the user to the login flow
                        // when dismissed; without one, the register dialog depends on whether the
                        // card type is MOBILE.
                        ChargeErrorDialogs.showConfirmUnset(explain, new ReturnToLoginListener());
                    } else if (cardType == CardGetDeviceCardInfoResultBean.EdyNoType.MOBILE) {
                        ChargeErrorDialogs.showMobileRegister(explain);
                    } else {
                        ChargeErrorDialogs.showRegister(explain);
                    }
                    break;
                case SET_OTHER:
                    if (hasIdm) {
                        ChargeErrorDialogs.showConfirmSetOther(explain, new ReturnToLoginListener());
                    } else {
                        ChargeErrorDialogs.showSetOther(explain);
                    }
                    break;
                case DELETING:
                    ChargeErrorDialogs.showDeleting(explain);
                    break;
            }
            ProgressHelper.hide(explain);
        }
    }

    @Override
    public final void handleChargeError(ChargeErrorInfo errorResult) {
        PointChargeModel.Params params = model.params;
        if (params.rakutenLinked) {
            LoadingHelper.prepareOverlay(this);
            // The final null argument is passed as is; the error's card number and idm identify
            // the card.
            DeviceCardInfoRequester.execute(this, new CardInfoCallback(this, errorResult), errorResult.cardNo, errorResult.cardIdm, null);
        } else {
            ChargeResult result = model.chargeResult;
            // model.chargeResult is only set by ChargeResultCallback before a retry dialog, so it
            // may still be null here.
            ChargeFlow.handleError(this, errorResult, result);
        }
    }


    /**
     * Receives the account the user picked. accountId holds whatever the caller passed; both
     * callers in this file pass params.idm.
     */
    public static final class AccountSelectionListener implements LoginHelper.Callback {
        public final WeakReference<PointChargeExplain> explainRef;
        public final String accountId;

        public AccountSelectionListener(PointChargeExplain explain, String accountId) {
            explainRef = new WeakReference<>(explain);
            this.accountId = accountId;
        }

        @Override
        public final void onSelected(LoginResult loginResult) {
            PointChargeExplain explain = explainRef.get();
            if (explain != null && !explain.isFinishing()) {
                PointChargeModel model = explain.model;

                // Credentials are stored in the model before the token request, so LoginCallback
                // can read them for requestLink.
                model.loginId = loginResult.loginId;
                model.loginCredential = loginResult.loginCredential;

                ConfirmDialogParams progressParams = new ConfirmDialogParams();
                LoadingHelper.prepareLoginLoading(progressParams, explain);
                ProgressHelper.show(explain, progressParams);

                CreditCardChargeRequester.request(explain, loginResult.loginId, loginResult.loginCredential,
                        new LoginCallback(explain));
            }
        }

        @Override
        public final void onClosed() {
        }

        @Override
        public final void onCancelled() {
            PointChargeExplain explain = explainRef.get();

            if (explain != null && !explain.isFinishing()) {
                ProgressHelper.hide(explain);

                // If an idm is present, cancelling falls back to manual Rakuten ID input;
                // otherwise the user is sent to the top page and this screen finishes.
                if (ActivityStateChecker.hasText(accountId)) {
                    explain.openRakutenIdInput();
                } else {
                    TopPage.start(explain, new TopPageParams.TopPageTransition(), false);
                    explain.finish();
                }
            }
        }
    }

    /**
     * Handles the token request started after account selection; on success it continues into the
     * account-link request.
     */
    public static final class LoginCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<PointChargeExplain> explainRef;

        public LoginCallback(PointChargeExplain explain) {
            explainRef = new WeakReference<PointChargeExplain>(explain);
        }

        @Override
        public final void onStart(Context context, ApiRequest req, ApiAsyncTask task) {
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest req) {
            // The response is cast before the finished check, so a response of another type throws
            // even when the activity is gone.
            AuthTokenResponse res = (AuthTokenResponse) r;
            PointChargeExplain explain = explainRef.get();

            if (ActivityStateChecker.isFinished(explain)) {
                return;
            }

            ProgressHelper.hide(explain);

            String token = res.getAccessToken();

            PointChargeModel model = explain.model;
            PointChargeModel.Params params = model.params;
            // Uses the loginId and credential stored by AccountSelectionListener together with the
            // token just received.
            ChargeRequests.requestLink(explain, params.cardId, params.idm, model.loginId, model.loginCredential,
                    token, model.state, new ChargeResultCallback(explain, model.state));
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest req) {
            AuthTokenResponse res = (AuthTokenResponse) r;
            PointChargeExplain explain = explainRef.get();

            if (ActivityStateChecker.isFinished(explain)) {
                return;
            }

            ProgressHelper.hide(explain);
            // Any token failure is reported with the generic ID and password error message; res is
            // not inspected.
            explain.showMessage(explain.getString(R.string.blDialogIdPwErrorMessage));
        }
    }

    /**
     * Carries the original charge error through the card-info refresh. Both outcomes end in the
     * same ChargeFlow.handleError call, so the refresh result itself is never read.
     */
    public static final class CardInfoCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<PointChargeExplain> explainRef;
        public final ChargeErrorInfo fallbackResult;

        public CardInfoCallback(PointChargeExplain explain, ChargeErrorInfo fallbackResult) {
            explainRef = new WeakReference<PointChargeExplain>(explain);
            this.fallbackResult = fallbackResult;
        }

        @Override
        public final void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask apiTask) {
        }

        @Override
        public final void onSuccess(ApiResponse r, Context context, ApiRequest req) {
            PointChargeExplain explain = explainRef.get();

            if (ActivityStateChecker.isFinished(explain)) {
                return;
            }

            ChargeResult result = explain.model.chargeResult;
            ChargeFlow.handleError(explain, fallbackResult, result);
        }

        @Override
        public final void onFailure(ApiResponse r, Context context, ApiRequest req) {
            PointChargeExplain explain = explainRef.get();

            if (ActivityStateChecker.isFinished(explain)) {
                return;
            }

            ChargeResult result = explain.model.chargeResult;
            ChargeFlow.handleError(explain, fallbackResult, result);
        }
    }

    /**
     * Receives the account-link result and the state it was requested with, which the base
     * callback keeps from the constructor.
     */
    public static final class ChargeResultCallback extends ChargeRequests.Callback {
        public ChargeResultCallback(PointChargeExplain explain, ActivePointStatus oldState) {
            super(explain, oldState);
        }

        @Override
        public final void onResult(FragmentActivity abstractFragment, ChargeResult chargeResult) {
            PointChargeExplain explain = (PointChargeExplain) abstractFragment;
            // A cached balance entry that exists and is not marked beforeCharge counts as a
            // completed charge; a missing entry or a beforeCharge entry leads to the error path.
            CardBalanceInfo balanceInfo = CardBalanceManager.getInstance().find(chargeResult.edyNo);
            if (balanceInfo != null && !balanceInfo.beforeCharge) {
                // Copies the charge fields from the result and adds the idm from this screen's
                // params for the completion screen.
                ChargeResultParams params = new ChargeResultParams();
                params.fromPointCharge = true;
                params.chargeAmount = chargeResult.chargeAmount;
                params.balance = chargeResult.balance;
                params.usedPoints = chargeResult.usedPoints;
                params.chargeDate = chargeResult.chargeDate;
                params.pointBalance = chargeResult.pointBalance;
                params.limitAmount = chargeResult.limitAmount;
                params.message = chargeResult.message;
                params.chargeId = chargeResult.chargeId;
                params.edyNo = chargeResult.edyNo;
                params.idm = explain.model.params.idm;
                ChargeFlow.showComplete(explain, ChargeSetting.NONE, params);
            } else {
                ChargeErrorInfo errorResult = new ChargeErrorInfo(-1, chargeResult.edyNo, explain.model.params.idm);
                // When the error code is -1, the result is kept in the model for a retry and a
                // retry dialog is shown; any other code goes to ChargeFlow.handleError.
                if (errorResult.errorCode == -1) {
                    explain.model.chargeResult = chargeResult;
                    ProgressHelper.hide(explain);
                    ChargeRetryDialog.show(explain.getSupportFragmentManager(), true, true, chargeResult.edyNo);
                } else {
                    ChargeFlow.handleError(explain, errorResult, chargeResult);
                }
            }
        }
    }

    /**
     * Sent back into startLoginFlow when a confirmation dialog shown by applyChargeState is
     * dismissed.
     */
    public static final class ReturnToLoginListener implements DialogDismissListener {
        @Override
        public final void onDismiss(FragmentActivity abstractFragment, DialogInterface dialog) {
            PointChargeExplain explain = (PointChargeExplain) abstractFragment;
            explain.startLoginFlow();
        }
    }

    /**
     * Passes the state the user picks in a ChargeErrorDialogs dialog back into applyChargeState,
     * which may start the login flow or show another dialog.
     */
    public static final class StateChangeListener implements ChargeErrorDialogs.Listener {

        @Override
        public final void onStateSelected(FragmentActivity abstractFragment, ActivePointStatus newState) {
            PointChargeExplain explain = (PointChargeExplain) abstractFragment;
            PointChargeExplain.applyChargeState(explain, newState);
        }
    }


    @Override
    public final void onRequestPermissionsResult(int reqCode, String[] permissions,
                                           int[] grantResults) {
        switch (reqCode) {
            // Account access permission requested before choosing an account
            case 42:
                // Only a single granted result counts as granted; an empty or refused result shows
                // a toast and falls back to manual ID input, which finishes this screen.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries account selection with the same idm that startLoginFlow would have
                    // passed.
                    LoginHelper.selectAccount(this, new AccountSelectionListener(this, model.params.idm));
                } else {
                    Toast.makeText(this, getString(R.string.err_no_get_accounts_permission), Toast.LENGTH_LONG).show();
                    openRakutenIdInput();
                }
                break;
            default:
                super.onRequestPermissionsResult(reqCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public final void onReturn() {
    }

    @Override
    public final void showMessage(String message) {
        // Shows a dialog with a single OK button; LoginCallback uses it for login failures.
        DialogParams dialogParams = new DialogParams();
        dialogParams.message = message;
        dialogParams.positiveLabel = getApplicationContext().getString(R.string.ok_button);
        DialogHelper.show(this, dialogParams);
    }
}
