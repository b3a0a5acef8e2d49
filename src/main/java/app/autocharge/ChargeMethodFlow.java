/*
 * Drives the charge-method lookup that precedes an auto charge and routes its outcome.
 * fetchChargeMethods sends the request with a ChargeMethodCallback built from a
 * ChargeRequestState, which carries a weak reference to the screen, the charge parameters and a
 * ChargeMethodHandler that the caller supplies. When the request starts, the callback shows the
 * auto-charge dialog and registers the task with the activity, so dismissing that dialog cancels
 * it. On success it switches on the returned method type and either passes the result straight to
 * the handler or shows a dialog whose buttons call the handler later. startChargeMethodSelect
 * opens the method-selection screen with the charge parameters and the lookup result.
 */
package app.autocharge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ChargeMethodHost;
import edy.net.request.TaskHandler;

import base.BaseActivity;

import app.charge2.ChargeErrorDialogs;
import app.charge2.ChargeFlow;
import app.charge2.ChargeMethodHelper;

import payment.model.BankSettingStatus;
import payment.model.ChargeSetting;
import payment.model.ResultLevel;

import app.charge.NfcUtils;

import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;

import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogButtonClickListener;

import params.DialogParams;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean.BankChargeInfo;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean.CreditCardChargeInfo;
import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod;

import app.model2.BaseRecord;

import app.edy.request.BankChargeRequester;

import model.ChargeMethodHolder;

public final class ChargeMethodFlow {

    /**
     * Bundles what every step of the lookup needs. The activity is weak so a running request does
     * not keep a closed screen alive, while the record and the handler are held strongly.
     */
    public static final class ChargeRequestState {
        @NonNull
        public final WeakReference<FragmentActivity> activityRef;
        @NonNull
        public final BaseRecord chargeParams;
        @NonNull
        public final ChargeMethodHandler handler;

        public ChargeRequestState(
                @NonNull BaseActivity activity, @NonNull BaseRecord chargeParams, @NonNull ChargeMethodHandler handler) {
            this.activityRef = new WeakReference<FragmentActivity>(activity);
            this.chargeParams = chargeParams;
            this.handler = handler;
        }
    }

    /**
     * Starts the lookup for the record's label and idm, asking for ChargeSetting.ALL_CHARGE_INFO.
     * The host is read from the weak reference and may already be null if the screen has gone.
     */
    public static void fetchChargeMethods(@NonNull ChargeRequestState state) {
        FragmentActivity host = state.activityRef.get();
        ApiAsyncTaskCallbacks callback = new ChargeMethodCallback(state);
        BaseRecord chargeParams = state.chargeParams;
        BankChargeRequester
                .requestChargeMethod(
                        host,
                        callback,
                        chargeParams.getLabel(),
                        chargeParams.getIdm(),
                        ChargeSetting.ALL_CHARGE_INFO,
                        null,
                        null);
    }

    /**
     * Each callback method re-reads the activity and returns early when NfcUtils.isActivityGone
     * reports it gone, so no dialog or handler call happens for a dead screen.
     */
    public static final class ChargeMethodCallback implements ApiAsyncTaskCallbacks {

        @NonNull
        public final ChargeRequestState state;

        public ChargeMethodCallback(@NonNull ChargeRequestState state) {
            super();
            this.state = state;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask handler) {
            FragmentActivity activity = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // The DismissListener passed here is what cancels the request when the user dismisses
            // this dialog.
            AutoChargeFlow.showAutoChargeDialog(activity, new DismissListener());

            // チャージキャンセル制御
            if (activity instanceof TaskHandler) {
                // Registering the task on a TaskHandler activity is what lets DismissListener find
                // and cancel it later. For activities that are not TaskHandlers, dismissing the
                // dialog cancels nothing.
                TaskHandler requester = (TaskHandler) activity;
                requester.setHandler(handler);
            }
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeGetChargeMethodResultBean rs = (ChargeGetChargeMethodResultBean) response;

            FragmentActivity activity = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // Dispatches on the ordinal of the returned charge method type
            switch (rs.getChargeMethodType().ordinal()) {
            // Ordinal 0 needs no checks here: the result goes straight to
            // handleDefaultChargeMethod, and the progress dialog is not dismissed in this branch.
            case 0: {
                ChargeMethodHandler chargeHandler = this.state.handler;
                chargeHandler.handleDefaultChargeMethod(rs);
                break;
            }
            // Ordinal 3 reads the bank charge info and branches on its condition code. Only OK
            // continues the charge; each other listed code dismisses the progress dialog and shows
            // an alert, and unlisted codes do nothing.
            case 3: {
                // ★ 銀行から預け入れ
                BankChargeInfo bank = rs.getBankChargeInfo();
                BankSettingStatus cond = bank.getConditionCode();
                DialogParams dp = new DialogParams();

                switch (cond) {
                case OK: {
                    ChargeMethodHandler chargeHandler = this.state.handler;
                    // OK continues at once with the current activity; the progress dialog is not
                    // dismissed on this path.
                    chargeHandler.continueCharge(activity, rs);
                    break;
                }
                case NG_NO_BANK_SETTING: {
                    ProgressDialogFragment.dismissIfShowing(activity);
                    Context appContext = activity.getApplicationContext();
                    String fMessage = appContext.getString(R.string.common_dialog_autocharge_retry);
                    // The Confirm button of this retry dialog calls handleDefaultChargeMethod
                    // through a NoMemberDialogListener.
                    fillRetryDialog(dp, appContext, fMessage, rs, this.state.handler);
                    StandardAlertDialogFragment.showReplacing(activity, dp);
                    break;
                }
                case NG_RPP_IN_MAINTENANCE: {
                    ProgressDialogFragment.dismissIfShowing(activity);
                    // The default alert is filled first, and then its message and button label are
                    // overwritten, so only the other fields it sets are kept.
                    ChargeErrorDialogs.fillDefaultAlert(dp, activity);
                    String fMessage = activity.getString(R.string.common_dialog_autocharge_rpp_maintenance);
                    String fOkText = activity.getString(R.string.common_ok);
                    dp.message = fMessage;
                    dp.positiveLabel = fOkText;
                    StandardAlertDialogFragment.showReplacing(activity, dp);
                    break;
                }
                case NG_NO_RPP_SETTING: {
                    ProgressDialogFragment.dismissIfShowing(activity);
                    // Unlike the maintenance case, this one does not start from the default alert;
                    // only the message and the OK label are set.
                    Context applicationContext = activity.getApplicationContext();
                    String fMessage = applicationContext.getString(R.string.common_dialog_autocharge_rpp);
                    String fOkText = applicationContext.getString(R.string.common_ok);
                    dp.message = fMessage;
                    dp.positiveLabel = fOkText;
                    StandardAlertDialogFragment.showReplacing(activity, dp);
                    break;
                }
                case NG_NO_REGISTERED_BANK_SETTING: {
                    ProgressDialogFragment.dismissIfShowing(activity);
                    // Both WITHOUT_BANK_NAME warning types ask the user to register a bank name,
                    // and every other warning type gets the no-bank-entered message. In both
                    // branches the Confirm button retries through handleDefaultChargeMethod.
                    ChargeErrorDialogs.ChargeWarningType chargeWarningType = ChargeErrorDialogs
                            .getChargeWarningType(bank);

                    switch (chargeWarningType) {
                    case WITHOUT_BANK_NAME_USABLE_ANOTHER_WAY:
                    case WITHOUT_BANK_NAME_UNUSABLE_ANOTHER_WAY: {
                        // 登録依銀行なしのエラーメッセージ
                        Context appContext = activity.getApplicationContext();
                        String fMessage = appContext.getString(
                                R.string.common_dialog_autocharge_retry_need_bank_name_registration);
                        fillRetryDialog(dp, appContext, fMessage, rs, this.state.handler);
                        break;
                    }
                    default: {
                        // 登録依銀行なしのエラーメッセージ
                        Context appContext = activity.getApplicationContext();
                        String fMessage = appContext.getString(R.string.common_dialog_no_bank_entried);
                        fillRetryDialog(dp, appContext, fMessage, rs, this.state.handler);
                        break;
                    }
                    }

                    StandardAlertDialogFragment.showReplacing(activity, dp);
                    break;
                }
                default:
                    break;
                }

                break;
            }
            // Ordinal 1 reads the credit card info. The progress dialog is dismissed before any
            // branch, so even the path that ends in handleCreditCardIssue leaves it closed.
            case 1:
                ProgressDialogFragment.dismissIfShowing(activity);
                CreditCardChargeInfo credit = rs.getCreditCardChargeInfo();
                DialogParams dp = new DialogParams();

                switch (credit.getConditionCode()) {
                // For both no-member codes the OK button has no listener, and only the Cancel
                // button is wired to NoMemberDialogListener, so pressing Cancel continues through
                // handleDefaultChargeMethod.
                case NG_NO_MEMBER:
                case NG_NO_MEMBER_CREDITCARD:
                    Context appContext = activity.getApplicationContext();
                    ChargeMethodHandler chargeHandler = this.state.handler;
                    NoMemberDialogListener listener = new NoMemberDialogListener(rs, chargeHandler);

                    String fMessage = appContext.getString(R.string.common_dialog_nomember_titile_no_creditcard);
                    String fOkText = appContext.getString(R.string.common_ok);
                    String fCancelText = appContext.getString(R.string.common_cancel);
                    dp.message = fMessage;
                    dp.positiveLabel = fOkText;
                    dp.negativeLabel = fCancelText;
                    dp.negativeListener = listener;

                    StandardAlertDialogFragment.showReplacing(activity, dp);
                    break;
                // Other condition codes are checked in order: initial lockout first, then an NG
                // expiration status. Only a card that passes both goes to handleCreditCardIssue;
                // for example, a locked card that has also expired shows just the lock dialog.
                default:
                    // ロックアウトされていたらアラートだして終わる
                    if (credit.isInitialLockOut()) {
                        // クレカロックの場合
                        ChargeFlow.setLockedDialogMessages(dp, activity);
                        StandardAlertDialogFragment.showReplacing(activity, dp);
                        break;
                    }
                    // 有効期限切れであればアラートを
                    if (ResultLevel.NG == credit.getCreditCardExpirationStatus()) {
                        // 有効期限切れ案内
                        appContext = activity.getApplicationContext();
                        // appContext, chargeHandler and fCancelText must be assigned again here
                        // because they were declared, but only initialised, in the no-member case
                        // of the same switch block.
                        chargeHandler = this.state.handler;
                        String expiredMessage = appContext.getString(R.string.common_dialog_creditcard_expired);
                        fCancelText = appContext.getString(R.string.common_cancel);
                        String credCard = appContext.getString(R.string.credit_card);

                        // Here too only the Cancel button is wired, and it falls back to
                        // handleDefaultChargeMethod; this dialog sets no positive label.
                        CardExpiredDialogListener expiredListener = new CardExpiredDialogListener(rs, chargeHandler);
                        dp.message = expiredMessage;
                        dp.title = credCard;
                        dp.negativeLabel = fCancelText;
                        dp.negativeListener = expiredListener;
                        dp.showIcon = true;
                        dp.icon = android.R.drawable.ic_dialog_alert;
                        StandardAlertDialogFragment.showReplacing(activity, dp);
                        break;
                    }
                    ChargeMethodHandler creditHandler = this.state.handler;
                    creditHandler.handleCreditCardIssue(rs);
                    break;
                }

                break;
            // Ordinal 2 continues the charge directly, like the bank OK case, without dismissing
            // the progress dialog.
            case 2: {
                ChargeMethodHandler chargeHandler = this.state.handler;
                chargeHandler.continueCharge(activity, rs);
                break;
            }
            // Any other ordinal does nothing, which leaves the progress dialog in place.
            default:
                break;
            }
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            // The response is cast before the activity check and is passed on to
            // handleChargeMethodError together with the original charge parameters.
            ChargeGetChargeMethodResultBean rs = (ChargeGetChargeMethodResultBean) response;

            FragmentActivity activity = this.state.activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // プログレスダイアログを消す
            ProgressDialogFragment.dismissIfShowing(activity);

            ChargeMethodHelper.handleChargeMethodError(activity, this.state.chargeParams, rs);
        }
    }

    /**
     * Fills dp as a single-button retry prompt: the given message, a Confirm label and a
     * NoMemberDialogListener, so pressing Confirm calls handleDefaultChargeMethod with the same
     * lookup result. Only these three fields are set, and the caller shows the dialog.
     */
    public static void fillRetryDialog(@NonNull DialogParams dp, @NonNull Context appContext,
            @NonNull String fMessage, @NonNull ChargeGetChargeMethodResultBean rs,
            @NonNull ChargeMethodHandler chargeHandler) {
        ChargeMethodFlow.NoMemberDialogListener listener = new ChargeMethodFlow.NoMemberDialogListener(rs,
                chargeHandler);

        String fConfirmText = appContext.getString(R.string.common_confirm);
        dp.message = fMessage;
        dp.positiveLabel = fConfirmText;
        dp.positiveListener = listener;
    }

    /**
     * Keeps the lookup result and the handler so that the Cancel button on the expired-card dialog
     * can continue with handleDefaultChargeMethod. The button index and the dialog are ignored.
     */
    public static final class CardExpiredDialogListener implements SerializableDialogButtonClickListener {

        @NonNull
        public final ChargeGetChargeMethodResultBean chargeMethod;
        @NonNull
        public final ChargeMethodHandler handler;

        public CardExpiredDialogListener(
                @NonNull ChargeGetChargeMethodResultBean chargeMethod, @NonNull ChargeMethodHandler handler) {
            super();
            this.chargeMethod = chargeMethod;
            this.handler = handler;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            this.handler.handleDefaultChargeMethod(this.chargeMethod);
        }
    }

    /**
     * Behaves exactly like CardExpiredDialogListener. It serves both the Cancel button of the
     * no-member dialog and the Confirm button of the retry dialogs.
     */
    public static final class NoMemberDialogListener implements SerializableDialogButtonClickListener {

        @NonNull
        public final ChargeGetChargeMethodResultBean chargeMethod;
        @NonNull
        public final ChargeMethodHandler handler;

        public NoMemberDialogListener(
                @NonNull ChargeGetChargeMethodResultBean chargeMethod, @NonNull ChargeMethodHandler handler) {
            super();
            this.chargeMethod = chargeMethod;
            this.handler = handler;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            this.handler.handleDefaultChargeMethod(this.chargeMethod);
        }
    }

    /**
     * Cancels the request that onStart registered on a TaskHandler activity when the auto-charge
     * dialog is dismissed. If the activity is not a TaskHandler or has no handler set, nothing
     * happens.
     */
    public static final class DismissListener implements SerializableDialogAction {

        @Override
        public void onAction(FragmentActivity activity, DialogInterface dialog) {
            if (activity instanceof TaskHandler) {
                TaskHandler requester = (TaskHandler) activity;
                ChargeMethodHost handler = requester.getHandler();
                if (handler != null) {
                    handler.cancel();
                }
            }
        }
    }

    /**
     * Implemented by the caller to receive the three outcomes: default handling, a credit card
     * issue, or continuing the charge with the current activity.
     */
    public interface ChargeMethodHandler {

        void handleDefaultChargeMethod(@NonNull ChargeGetChargeMethodResultBean rs);

        void handleCreditCardIssue(@NonNull ChargeGetChargeMethodResultBean rs);

        void continueCharge(@NonNull FragmentActivity activity, @NonNull ChargeGetChargeMethodResultBean rs);
    }

    /**
     * Copies the base record's fields into a new ChargeMethodBody, attaches the lookup result and
     * a count of 0, and passes it under TRANSITION_PARAMETER. The same count 0 is used as the
     * request code, so the result comes back to the calling activity with requestCode 0.
     */
    public static void startChargeMethodSelect(
            @NonNull Activity activity, @NonNull BaseRecord base, @NonNull ChargeGetChargeMethodResultBean rs) {
        ChargeMethodHolder.ChargeMethodBody tr = new ChargeMethodHolder.ChargeMethodBody();
        BaseRecord.copyFrom(base, tr);
        tr.chargeMethod = rs;
        tr.count = 0;
        Intent i = new Intent(activity, LeadToSelectChargeMethod.class);
        i.putExtra("TRANSITION_PARAMETER", tr);
        activity.startActivityForResult(i, tr.count);
    }
}
