/*
 * Runs the charge flow for a card that has been read. It opens ChargeMethodFragment to load the
 * card's charge method, then ChargeResultListener reads the loaded result and either passes it to
 * a ChargeMethodCallback or shows an alert whose button listener resumes the flow later. The
 * button listeners keep the charge request and the callback in final fields, and all but
 * BankSettingListener also keep the loaded result bean, so a later press continues with the same
 * data. The bank, card and service credit card paths share showTimeoutError and
 * showAmountLimitError; each of these shows its own dialog and returns true to stop the flow. A
 * first-time bank account goes through RbApprovingInfoFragment and BankApprovingListener, which
 * either resume the bank charge or post approval parameters to an internal browser.
 */
package app.charge2;

import app.click.topmenu.TopPageViewModel;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.FelicaControllerFactory;
import app.charge.NfcUtils;
import app.charge.fragments.ChargeMethodFragment;
import app.charge.fragments.RbApprovingInfoFragment;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import params.ConfirmDialogParams;
import params.DialogParams;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogButtonClickListener;
import app.model2.BaseRecord;
import app.model2.ExtendedRecord;
import app.model2.StateHolder;
import felica.model.CardDetails;
import payment.model.AccountInfo;
import payment.model.BankSettingStatus;
import payment.model.BankType;
import payment.model.ChargeSetting;
import payment.model.FirstAuthTrigger;
import payment.model.RegistrationResult;
import payment.model.ResultLevel;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.activity.InternalBrowser;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetRbApprovingInfoResultBean;

public final class ChargeFlow {
    /**
     * Opens ChargeMethodFragment for the card in chargeRequest and attaches a new
     * ChargeResultListener, so the loaded charge method comes back through onChargeMethodLoaded
     * with this entry point, setting and callback. All the work runs inside one fragment
     * transaction committed at the end.
     */
    public static void startCharge(FragmentActivity activity, ExtendedRecord chargeRequest, ChargeEntryPoint entryPoint, ChargeSetting chargeSetting, ChargeMethodCallback callback) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The card id and type sent to the fragment come from the request's name and label fields
        // as they stand.
        String cardId = chargeRequest.name;
        String cardType = chargeRequest.label;
        ChargeSetting restrictSetting;
        // Each listed entry point, and any other value through default, yields ALL_CHARGE_INFO as
        // the restriction passed to the fragment. The caller's chargeSetting is not used here; it
        // travels in the listener as methodSource and only matters on the failure path.
        switch (entryPoint) {
            default:
            case LEAD_CHARGE_SCREEN:
                restrictSetting = ChargeSetting.ALL_CHARGE_INFO;
                break;
            case LEAD_SELECT_CHARGE_METHOD_SCREEN:
                restrictSetting = ChargeSetting.ALL_CHARGE_INFO;
                break;
        }
        String tag = ChargeMethodFragment.class.getName();
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        // When a ChargeMethodFragment is already registered under this tag, its stored
        // INTERNAL_KEY_GET_CHARGE_METHOD_SUCCESS flag is set to false before show is called again.
        // BankSettingListener does the same before reopening the fragment.
        if (existingFragment != null && existingFragment instanceof ChargeMethodFragment) {
            existingFragment.getArguments().putBoolean("INTERNAL_KEY_GET_CHARGE_METHOD_SUCCESS", false);
        }
        ChargeMethodFragment.show(fragmentManager, transaction, cardId, cardType, new ChargeResultListener(chargeRequest, entryPoint, chargeSetting, callback), restrictSetting);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, where a plain commit would throw IllegalStateException. The cost is that the
        // change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Receives the fragment's load result and picks the next step: a callback method, a retry of
     * startCharge, or an alert dialog. entryPoint decides whether the result is checked at all,
     * and methodSource is used only to choose the error dialog variant when the load fails.
     */
    public static final class ChargeResultListener implements ChargeMethodFragment.ChargeMethodListener {
        public final ExtendedRecord chargeRequest;
        public final ChargeEntryPoint entryPoint;
        public final ChargeSetting methodSource;
        public final ChargeMethodCallback callback;

        public ChargeResultListener(ExtendedRecord chargeRequest, ChargeEntryPoint entryPoint, ChargeSetting methodSource, ChargeMethodCallback callback) {
            this.chargeRequest = chargeRequest;
            this.entryPoint = entryPoint;
            this.methodSource = methodSource;
            this.callback = callback;
        }

        @Override
        public void onChargeMethodLoaded(FragmentActivity activity, ChargeGetChargeMethodResultBean result) {
            // A successful load continues by charge type. Any failure dismisses the progress
            // dialog and goes to the error branch at the end of this method.
            if (result.isSuccess()) {
                ChargeSetting chargeType = result.getChargeMethodType();
                ExtendedRecord request = chargeRequest;
                // From the select-method entry point the result is passed on unchecked, so no
                // limit, timeout or lock test is made on this path. NO_CHARGE_SETTING and
                // BankSettingListener both reach this branch by reopening the fragment with this
                // entry point.
                if (entryPoint == ChargeEntryPoint.LEAD_SELECT_CHARGE_METHOD_SCREEN) {
                    ChargeMethodCallback cb = callback;
                    cb.onSelectChargeMethod(activity, result, request);
                } else {
                    ChargeMethodCallback cb = callback;
                    switch (chargeType) {
                        case BANK_CHARGE: {
                            ChargeGetChargeMethodResultBean.BankChargeInfo bankInfo = result.getBankChargeInfo();
                            BankSettingStatus status = bankInfo.getConditionCode();
                            DialogParams params = new DialogParams();
                            // A bank status with a named NG case shows an alert and stops. Only
                            // the default status continues to the account lookup and the checks
                            // that can lead to onBankCharge.
                            switch (status) {
                                case NG_NO_BANK_SETTING: {
                                    // The progress dialog is dismissed before each alert here so
                                    // the alert is not shown underneath it.
                                    ProgressDialogFragment.dismissIfShowing(activity);
                                    ChargeMethodCallback callbackLocal = callback;
                                    // The positive button reopens the charge method load with the
                                    // select-method entry point; the negative button has no
                                    // listener here.
                                    BankSettingListener l = new BankSettingListener(request, callbackLocal);
                                    // fillDefaultAlert runs before the fields are assigned, so the
                                    // message, labels and listener set right after it are the
                                    // values the dialog shows.
                                    ChargeErrorDialogs.fillDefaultAlert(params, activity);
                                    String msg = activity.getString(2131755548);
                                    String positive = activity.getString(2131755546);
                                    String neg = activity.getString(2131755312);
                                    params.message = msg;
                                    params.positiveLabel = positive;
                                    params.negativeLabel = neg;
                                    params.positiveListener = l;
                                    StandardAlertDialogFragment.showReplacing(activity, params);
                                    break;
                                }
                                case NG_NO_RPP_SETTING: {
                                    ProgressDialogFragment.dismissIfShowing(activity);
                                    ChargeMethodCallback callbackLocal = callback;
                                    // The positive button calls onChargeConfirmed with
                                    // Boolean.FALSE, where ChargeConfirmTrueListener passes
                                    // Boolean.TRUE.
                                    ChargeConfirmFalseListener l = new ChargeConfirmFalseListener(request, result, callbackLocal);
                                    ChargeErrorDialogs.fillDefaultAlert(params, activity);
                                    String msg = activity.getString(2131755552);
                                    String positive = activity.getString(2131755545);
                                    String neg = activity.getString(2131755312);
                                    params.message = msg;
                                    params.positiveLabel = positive;
                                    params.positiveListener = l;
                                    params.negativeLabel = neg;
                                    StandardAlertDialogFragment.showReplacing(activity, params);
                                    break;
                                }
                                // Only a positive label is set and no listener, so this alert
                                // offers just one button and does not resume the flow.
                                case NG_RPP_IN_MAINTENANCE: {
                                    ProgressDialogFragment.dismissIfShowing(activity);
                                    ChargeErrorDialogs.fillDefaultAlert(params, activity);
                                    String msg = activity.getString(2131755558);
                                    String positive = activity.getString(2131755312);
                                    params.message = msg;
                                    params.positiveLabel = positive;
                                    StandardAlertDialogFragment.showReplacing(activity, params);
                                    break;
                                }
                                case NG_NO_REGISTERED_BANK_SETTING: {
                                    ProgressDialogFragment.dismissIfShowing(activity);
                                    // The warning type derived from bankInfo picks one of three
                                    // messages. Two of them continue through
                                    // ChargeConfirmTrueListener; the unusable-another-way case
                                    // sends the user back to method selection through
                                    // ChargeRetryDialogListener.
                                    ChargeErrorDialogs.ChargeWarningType warningType = ChargeErrorDialogs.getChargeWarningType(bankInfo);
                                    switch (warningType) {
                                        case WITHOUT_BANK_NAME_USABLE_ANOTHER_WAY: {
                                            ChargeErrorDialogs.fillDefaultAlert(params, activity);
                                            String msg = activity.getString(2131755550);
                                            String positive = activity.getString(2131755547);
                                            String neg = activity.getString(2131755312);
                                            params.message = msg;
                                            params.positiveLabel = positive;
                                            params.negativeLabel = neg;
                                            params.positiveListener = new ChargeConfirmTrueListener(request, result, callback);
                                            break;
                                        }
                                        case WITHOUT_BANK_NAME_UNUSABLE_ANOTHER_WAY: {
                                            ChargeErrorDialogs.fillDefaultAlert(params, activity);
                                            String msg = activity.getString(2131755551);
                                            String ok = activity.getString(2131755340);
                                            String neg = activity.getString(2131755312);
                                            params.message = msg;
                                            params.positiveLabel = ok;
                                            params.negativeLabel = neg;
                                            params.positiveListener = new ChargeRetryDialogListener(request, result, callback);
                                            break;
                                        }
                                        default: {
                                            ChargeErrorDialogs.fillDefaultAlert(params, activity);
                                            String msg = activity.getString(2131755549);
                                            String positive = activity.getString(2131755547);
                                            String neg = activity.getString(2131755312);
                                            params.message = msg;
                                            params.positiveLabel = positive;
                                            params.negativeLabel = neg;
                                            params.positiveListener = new ChargeConfirmTrueListener(request, result, callback);
                                            break;
                                        }
                                    }
                                    // A single show call covers every warning branch, because each
                                    // branch only fills params.
                                    StandardAlertDialogFragment.showReplacing(activity, params);
                                    break;
                                }
                                // Looks up the account whose payment way id matches the registered
                                // one to learn its bank type. The loop does not break, so if
                                // several accounts match, the last one wins; with an empty list or
                                // no match, bankType stays NONE and the first-time dialog is
                                // skipped.
                                default: {
                                    String registerdPeymentWayId = bankInfo.getRegisteredPaymentWayId();
                                    ArrayList<AccountInfo> bankAccountList = bankInfo.getBankInfoList();
                                    BankType bankType = BankType.NONE;
                                    for (AccountInfo account : bankAccountList) {
                                        if (AppUtils.equalsNullSafe(registerdPeymentWayId, account.getPaymentWayId())) {
                                            // type of the registered bank account; the other values are read but unused
                                            bankType = account.getBankType();
                                            account.getBankName();
                                            account.getBranchName();
                                            bankType.getValue();
                                        }
                                    }
                                    // A first-time bank type must go through approval before
                                    // charging. Its positive button opens RbApprovingInfoFragment,
                                    // and the charge resumes from BankApprovingListener.
                                    if (bankType.equals(BankType.RAKUTEN_FIRST_TIME)) {
                                        ProgressDialogFragment.dismissIfShowing(activity);
                                        FirstTimeBankApprovalListener l = new FirstTimeBankApprovalListener(request, result, cb);
                                        String msg = activity.getString(2131755556);
                                        String positive = activity.getString(2131755542);
                                        String neg = activity.getString(2131755309);
                                        params.message = msg;
                                        params.positiveLabel = positive;
                                        params.positiveListener = l;
                                        params.negativeLabel = neg;
                                        StandardAlertDialogFragment.showReplacing(activity, params);
                                    } else if (showTimeoutError(params, activity, request)) {
                                        ProgressDialogFragment.dismissIfShowing(activity);
                                    } else {
                                        // limitChanged compares the limit the server returns with
                                        // the request's startTime value cast to int. For example,
                                        // startTime 30000 and limit 20000 give true; since 20000
                                        // is not below 1000, no dialog appears and onBankCharge
                                        // receives limitChanged true.
                                        int safeLimit = bankInfo.getLimitChargeAmt();
                                        int requestLimit = (int) request.startTime;
                                        boolean limitChanged = safeLimit != requestLimit;
                                        // The && short-circuits, so an unchanged limit never
                                        // reaches showAmountLimitError: limit 500 with startTime
                                        // 500 gives limitChanged false and goes straight to
                                        // onBankCharge. A changed limit of 800 shows the limit
                                        // dialog and stops.
                                        if (limitChanged && showAmountLimitError(params, activity, safeLimit)) {
                                            ProgressDialogFragment.dismissIfShowing(activity);
                                        } else {
                                            // The progress dialog is not dismissed before this
                                            // call, unlike on the dialog paths above.
                                            callback.onBankCharge(activity, result, request, limitChanged);
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        // For a card that NfcUtils reports as registered by its label, the flow
                        // restarts with the select-method entry point and ChargeSetting.NONE. The
                        // next successful load then goes straight to onSelectChargeMethod.
                        case NO_CHARGE_SETTING:
                            if (NfcUtils.isCardRegistered(request.label)) {
                                startCharge(activity, request, ChargeEntryPoint.LEAD_SELECT_CHARGE_METHOD_SCREEN, ChargeSetting.NONE, cb);
                            } else {
                                ProgressDialogFragment.dismissIfShowing(activity);
                                cb.onNoChargeSetting(activity, result, request);
                            }
                            break;
                        // This card charge type first checks for an initial lock, then timeout,
                        // then the amount limit. A card that is registered by label is reported
                        // through onBankCharge, and any other card through onUucCardCharge.
                        case RAKUTEN_CREDIT_CARD_CHARGE: {
                            if (result.getUucCardChargeInfo().isInitialLocked()) {
                                DialogParams params = new DialogParams();
                                // setLockedDialogMessages only fills params; the show call after
                                // the dismiss displays the dialog.
                                setLockedDialogMessages(params, activity);
                                ProgressDialogFragment.dismissIfShowing(activity);
                                StandardAlertDialogFragment.showReplacing(activity, params);
                            } else {
                                DialogParams params = new DialogParams();
                                if (showTimeoutError(params, activity, request)) {
                                    ProgressDialogFragment.dismissIfShowing(activity);
                                } else {
                                    int safeLimit = result.getUucCardChargeInfo().getLimitChargeAmt();
                                    int requestLimit = (int) request.startTime;
                                    boolean limitChanged = safeLimit != requestLimit;
                                    if (limitChanged && showAmountLimitError(params, activity, safeLimit)) {
                                        ProgressDialogFragment.dismissIfShowing(activity);
                                    } else {
                                        if (NfcUtils.isCardRegistered(request.label)) {
                                            callback.onBankCharge(activity, result, request, limitChanged);
                                        } else {
                                            callback.onUucCardCharge(activity, result, request, limitChanged);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case SERVICE_CREDIT_CARD_CHARGE: {
                            // The progress dialog is dismissed once, before the branch, so every
                            // outcome below runs without it, including the timeout and limit
                            // dialogs and the onCharge call.
                            ProgressDialogFragment.dismissIfShowing(activity);
                            ChargeGetChargeMethodResultBean.CreditCardChargeInfo creditInfo = result.getCreditCardChargeInfo();
                            DialogParams params = new DialogParams();
                            RegistrationResult registrationResult = creditInfo.getConditionCode();
                            switch (registrationResult) {
                                // Both no-member conditions share one alert, whose positive button
                                // returns to method selection.
                                case NG_NO_MEMBER:
                                case NG_NO_MEMBER_CREDITCARD: {
                                    ChargeMethodCallback callbackLocal = cb;
                                    ChargeRetryDialogListener l = new ChargeRetryDialogListener(request, result, callbackLocal);
                                    String msg = activity.getString(2131755555);
                                    String positive = activity.getString(2131755310);
                                    String neg = activity.getString(2131755312);
                                    ChargeErrorDialogs.fillDefaultAlert(params, activity);
                                    params.message = msg;
                                    params.negativeLabel = neg;
                                    params.positiveLabel = positive;
                                    params.positiveListener = l;
                                    StandardAlertDialogFragment.showReplacing(activity, params);
                                    break;
                                }
                                default: {
                                    // The lock-out check comes before the expiration check, so a
                                    // locked card shows the locked message even if its card has
                                    // also expired.
                                    if (creditInfo.isInitialLockOut()) {
                                        setLockedDialogMessages(params, activity);
                                        StandardAlertDialogFragment.showReplacing(activity, params);
                                    } else {
                                        ResultLevel safety = creditInfo.getCreditCardExpirationStatus();
                                        // An NG expiration status shows a retry alert; any other
                                        // status continues to the timeout and limit checks.
                                        switch (safety) {
                                            case NG: {
                                                ChargeMethodCallback callbackLocal = cb;
                                                ChargeRetryDialogListener l = new ChargeRetryDialogListener(request, result, callbackLocal);
                                                String msg = activity.getString(2131755559);
                                                String positive = activity.getString(2131755310);
                                                String neg = activity.getString(2131755312);
                                                ChargeErrorDialogs.fillDefaultAlert(params, activity);
                                                params.message = msg;
                                                params.negativeLabel = neg;
                                                params.positiveLabel = positive;
                                                params.positiveListener = l;
                                                StandardAlertDialogFragment.showReplacing(activity, params);
                                                break;
                                            }
                                            default: {
                                                // Both helpers show their own dialog when they
                                                // return true, so the empty branches need no further
                                                // action.
                                                if (showTimeoutError(params, activity, request)) {
                                                    // nothing
                                                } else {
                                                    int safeLimit = creditInfo.getLimitChargeAmt();
                                                    int requestLimit = (int) request.startTime;
                                                    boolean limitChanged = safeLimit != requestLimit;
                                                    if (limitChanged && showAmountLimitError(params, activity, safeLimit)) {
                                                        // nothing
                                                    } else {
                                                        // onCharge is the only callback this credit card
                                                        // path reaches, carrying the limitChanged flag
                                                        // computed just above.
                                                        callback.onCharge(activity, result, request, limitChanged);
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        // For any other charge type, nothing is shown and no callback is made; the
                        // value read from getValue is discarded.
                        default:
                            chargeType.getValue();
                            break;
                    }
                }
            } else {
                ProgressDialogFragment.dismissIfShowing(activity);
                ApiResponse.ErrorInfo info = result.getErrorInfo();
                // With no error info, code stays "" and matches neither listed code, so the result
                // goes to ErrorHandler.
                String code = "";
                if (info != null) {
                    code = info.getErrorCode();
                }
                // These two codes get a charge error dialog whose variant follows methodSource.
                // The rpsSetting value and BANK_CHARGE are passed through as they are, and any
                // other setting, NONE included, is passed as NONE.
                if ("10700002001".equals(code) || "10700002003".equals(code)) {
                    DialogParams params = new DialogParams();
                    ChargeSetting rpsSetting = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
                    ChargeSetting method = methodSource;
                    if (method == rpsSetting) {
                        ChargeErrorDialogs.fillChargeErrorDialog(params, activity, chargeRequest, rpsSetting);
                    } else {
                        ChargeSetting bankSetting = ChargeSetting.BANK_CHARGE;
                        if (method == bankSetting) {
                            ChargeErrorDialogs.fillChargeErrorDialog(params, activity, chargeRequest, bankSetting);
                        } else {
                            ChargeErrorDialogs.fillChargeErrorDialog(params, activity, chargeRequest, ChargeSetting.NONE);
                        }
                    }
                    StandardAlertDialogFragment.showDialog(activity, params);
                } else {
                    // ErrorHandler maps the failed result to an action: either a screen change or
                    // an error dialog. An action with no case here does nothing.
                    ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(result);
                    switch (action) {
                        case MOVE_TO_ISSUE_DELETE_SCREEN:
                            ErrorHandler.moveToIssueDeleteScreen(activity, result);
                            break;
                        case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
                        case MOVE_TO_MAINTENANCE_SCREEN:
                            ErrorHandler.moveToMaintenanceScreen(activity, action);
                            break;
                        case MOVE_TO_COMMON_ERROR_SCREEN:
                            ErrorHandler.moveToCommonErrorScreen(activity, result);
                            break;
                        case ERROR_DIALOG: {
                            DialogParams params = new DialogParams();
                            ErrorHandler.setErrorDialog(params, result, activity);
                            StandardAlertDialogFragment.showDialog(activity, params);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives each outcome of the flow. onSelectChargeMethod comes from the select-method entry
     * point and from ChargeRetryDialogListener. onChargeConfirmed comes from the two confirm
     * listeners. The other methods each end one charge path. Because it extends Serializable, any
     * implementation must be serializable too.
     */
    public interface ChargeMethodCallback extends Serializable {
        void onSelectChargeMethod(FragmentActivity activity, ChargeGetChargeMethodResultBean result, ExtendedRecord chargeRequest);
        void onCharge(FragmentActivity activity, ChargeGetChargeMethodResultBean result, ExtendedRecord request, boolean limitChanged);
        /**
         * LOADING_1 is Boolean.TRUE from ChargeConfirmTrueListener and Boolean.FALSE from
         * ChargeConfirmFalseListener; nothing in this class passes null.
         */
        void onChargeConfirmed
                (FragmentActivity activity, ChargeGetChargeMethodResultBean result, ExtendedRecord request, Boolean LOADING_1);
        void onBankCharge(FragmentActivity activity, ChargeGetChargeMethodResultBean result, ExtendedRecord request, boolean limitChanged);
        void onUucCardCharge(FragmentActivity activity, ChargeGetChargeMethodResultBean result, ExtendedRecord request, boolean limitChanged);
        void onNoChargeSetting(FragmentActivity activity, ChargeGetChargeMethodResultBean result, ExtendedRecord chargeRequest);
    }

    /**
     * Chooses how onChargeMethodLoaded treats a successful result.
     * LEAD_SELECT_CHARGE_METHOD_SCREEN forwards it unchecked to onSelectChargeMethod, and
     * LEAD_CHARGE_SCREEN inspects the charge type and status first.
     */
    public enum ChargeEntryPoint {
        LEAD_CHARGE_SCREEN,
        LEAD_SELECT_CHARGE_METHOD_SCREEN
    }

    /**
     * Card-reading callback: reader messages and errors become alert dialogs, and card details
     * start the charge flow from the charge screen with the stored chargeType.
     */
    public static final class ChargeErrorCallback implements FelicaControllerFactory.FelicaCallback {
        public final ChargeSetting chargeType;
        public final ChargeMethodCallback callback;

        /**
         * The callback argument is declared as TopPageViewModel.ChargeDialogCallback but stored as
         * ChargeMethodCallback, so any value passed here also serves as the flow's callback.
         */
        public ChargeErrorCallback(ChargeSetting type, TopPageViewModel.ChargeDialogCallback callback) {
            this.chargeType = type;
            this.callback = callback;
        }

        @Override
        public void showMessage(Context context, String error) {
            // The context must be a FragmentActivity, or this cast throws ClassCastException.
            // showError does the same cast and the same steps.
            FragmentActivity activity = (FragmentActivity) context;
            ProgressDialogFragment.dismissIfShowing(activity);
            DialogParams params = new DialogParams();
            ErrorHandler.setDialogMessage(activity, error, params);
            StandardAlertDialogFragment.showDialog(activity, params);
        }

        @Override
        public void showError(Context context, String error) {
            FragmentActivity activity = (FragmentActivity) context;
            ProgressDialogFragment.dismissIfShowing(activity);
            DialogParams params = new DialogParams();
            ErrorHandler.setDialogMessage(activity, error, params);
            StandardAlertDialogFragment.showDialog(activity, params);
        }

        @Override
        public void onCardInfo(Context context, CardDetails details) {
            FragmentActivity activity = (FragmentActivity) context;
            // A new ExtendedRecord is filled from the card details, and it becomes the
            // chargeRequest that every later listener in the flow holds.
            ExtendedRecord chargeRequest = new ExtendedRecord();
            ExtendedRecord.populateFrom(chargeRequest, details);
            startCharge(activity, chargeRequest, ChargeFlow.ChargeEntryPoint.LEAD_CHARGE_SCREEN, chargeType, callback);
        }
    }

    /**
     * Positive button of the no-bank-setting alert. It shows a cancellable progress dialog and
     * reloads the charge method with the select-method entry point, so the next successful result
     * goes to onSelectChargeMethod.
     */
    public static final class BankSettingListener implements SerializableDialogButtonClickListener {
        public final ChargeMethodCallback callback;
        public final ExtendedRecord chargeRequest;

        public BankSettingListener(ExtendedRecord chargeRequest, ChargeMethodCallback callback) {
            this.chargeRequest = chargeRequest;
            this.callback = callback;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            ExtendedRecord request = chargeRequest;
            String cardId = request.name;
            String cardType = request.label;
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setDefaultProgress(params, activity.getApplicationContext());
            // Cancelling the progress dialog runs ChargeDismissListener, which calls
            // ChargeMethodFragment.cancelLoading.
            params.cancelListener = new ChargeDismissListener();
            ProgressDialogFragment.show(activity, params);
            String tag = ChargeMethodFragment.class.getName();
            Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
            if (existingFragment != null && existingFragment instanceof ChargeMethodFragment) {
                existingFragment.getArguments().putBoolean("INTERNAL_KEY_GET_CHARGE_METHOD_SUCCESS", false);
            }
            // listener has entryPoint: LEAD_SELECT_CHARGE_METHOD_SCREEN
            ChargeFlow.ChargeMethodCallback cb = callback;
            // methodSource is BANK_CHARGE here, so if this reload fails with either of the two
            // listed error codes, the bank variant of the charge error dialog is shown.
            ChargeMethodFragment.show(fragmentManager, transaction, cardId, cardType, new ChargeResultListener(request, ChargeEntryPoint.LEAD_SELECT_CHARGE_METHOD_SCREEN, ChargeSetting.BANK_CHARGE, cb), ChargeSetting.ALL_CHARGE_INFO);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Cancel action for the progress dialog shown while the charge method loads; it tells
     * ChargeMethodFragment to cancel that load.
     */
    public static final class ChargeDismissListener implements SerializableDialogAction {
        @Override
        public void onAction(FragmentActivity activity, DialogInterface dialog) {
            ChargeMethodFragment.cancelLoading(activity);
        }
    }

    /**
     * Fills params with the locked message and a close label but does not show it; each caller
     * shows the dialog itself, after dismissing the progress dialog where needed.
     */
    public static void setLockedDialogMessages(DialogParams params, Context context) {
        ChargeErrorDialogs.fillDefaultAlert(params, context);
        String msg = context.getString(2131755560);
        String close = context.getString(2131755312);
        params.message = msg;
        params.positiveLabel = close;
    }

    /**
     * Shows the limit alert when safeLimit is below 1000 and returns true so the caller stops. For
     * example, 999 shows the alert and returns true, while 1000 returns false and shows nothing.
     * Callers reach it only when the limit differs from the request's value.
     */
    public static boolean showAmountLimitError(DialogParams params, FragmentActivity activity, int safeLimit) {
        if (safeLimit < 1000) {
            ChargeErrorDialogs.fillDefaultAlert(params, activity);
            String chargeError = activity.getString(2131755543);
            String close = activity.getString(2131755312);
            params.message = chargeError;
            params.positiveLabel = close;
            StandardAlertDialogFragment.showReplacing(activity, params);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the timeout alert and returns true when the request's priority plus 1000 exceeds its
     * endTime. For example, priority 5000 and endTime 5500 give 6000 > 5500, so the alert is
     * shown; endTime 7000 returns false. The addition is done in long because of the 1000L
     * literal.
     */
    public static boolean showTimeoutError(DialogParams params, FragmentActivity activity, ExtendedRecord request) {
        if (request.priority + 1000L > request.endTime) {
            ChargeErrorDialogs.fillDefaultAlert(params, activity);
            String msg = activity.getString(2131755557);
            String close = activity.getString(2131755312);
            params.message = msg;
            params.positiveLabel = close;
            StandardAlertDialogFragment.showReplacing(activity, params);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same body as ChargeDismissListener: cancels the ChargeMethodFragment load.
     */
    public static final class DialogDismissListener implements SerializableDialogAction {
        @Override
        public void onAction(FragmentActivity activity, DialogInterface dialog) {
            ChargeMethodFragment.cancelLoading(activity);
        }
    }

    /**
     * Sends the user back to method selection with the stored result bean, the same target the
     * select-method entry point reaches.
     */
    public static final class ChargeRetryDialogListener implements SerializableDialogButtonClickListener {
        public final ChargeMethodCallback callback;
        public final ChargeGetChargeMethodResultBean bean;
        public final ExtendedRecord chargeRequest;

        public ChargeRetryDialogListener(ExtendedRecord chargeRequest, ChargeGetChargeMethodResultBean bean, ChargeMethodCallback callback) {
            this.chargeRequest = chargeRequest;
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            ExtendedRecord request = chargeRequest;
            callback.onSelectChargeMethod(activity, bean, request);
        }
    }

    /**
     * Confirms the charge with the flag Boolean.TRUE. It is used by the registered-bank warnings
     * that offer another way to charge.
     */
    public static final class ChargeConfirmTrueListener implements SerializableDialogButtonClickListener {
        public final ChargeMethodCallback callback;
        public final ChargeGetChargeMethodResultBean bean;
        public final ExtendedRecord chargeRequest;

        public ChargeConfirmTrueListener(ExtendedRecord chargeRequest, ChargeGetChargeMethodResultBean bean, ChargeMethodCallback callback) {
            this.chargeRequest = chargeRequest;
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            Boolean LOADING_1 = Boolean.TRUE;
            ChargeGetChargeMethodResultBean result = bean;
            ExtendedRecord request = chargeRequest;
            callback.onChargeConfirmed(activity, result, request, LOADING_1);
        }
    }

    /**
     * Confirms the charge with the flag Boolean.FALSE. It is used by the no-setting bank alert.
     */
    public static final class ChargeConfirmFalseListener implements SerializableDialogButtonClickListener {
        public final ChargeMethodCallback callback;
        public final ChargeGetChargeMethodResultBean bean;
        public final ExtendedRecord chargeRequest;

        public ChargeConfirmFalseListener(ExtendedRecord chargeRequest, ChargeGetChargeMethodResultBean bean, ChargeMethodCallback callback) {
            this.chargeRequest = chargeRequest;
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            Boolean LOADING_1 = Boolean.FALSE;
            ChargeGetChargeMethodResultBean result = bean;
            ExtendedRecord request = chargeRequest;
            callback.onChargeConfirmed(activity, result, request, LOADING_1);
        }
    }

    /**
     * Cancel action for the progress dialog shown by FirstTimeBankApprovalListener; it stops the
     * RbApprovingInfoFragment load instead of the charge method load.
     */
    public static final class ApprovingDismissListener implements SerializableDialogAction {
        @Override
        public void onAction(FragmentActivity activity, DialogInterface dialog) {
            RbApprovingInfoFragment.cancelLoading(activity);
        }
    }

    /**
     * Handles the approval info loaded after the first-time bank alert. It keeps the original
     * charge method bean, so a charge that needs no approval can still reach onBankCharge with
     * that bean's bank limit.
     */
    public static final class BankApprovingListener implements RbApprovingInfoFragment.ApprovingInfoListener {
        public final ChargeMethodCallback callback;
        public final ChargeGetChargeMethodResultBean bean;
        public final ExtendedRecord chargeRequest;

        public BankApprovingListener(ExtendedRecord chargeRequest, ChargeGetChargeMethodResultBean bean, ChargeMethodCallback callback) {
            this.chargeRequest = chargeRequest;
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void onInfoLoaded(FragmentActivity activity, ChargeGetRbApprovingInfoResultBean result) {
            // A failed load goes to ErrorHandler.showErrorWithDialog; the progress dialog is
            // dismissed only on the success path below.
            if (!result.isSuccess()) {
                ErrorHandler.showErrorWithDialog(activity, result, null, null);
            } else {
                ProgressDialogFragment.dismissIfShowing(activity);
                // When isResult is false, the same timeout and limit checks used by the main bank
                // path run, reading the limit from the stored bean's bank info rather than from
                // this result.
                if (!result.isResult()) {
                    DialogParams params = new DialogParams();
                    if (ChargeFlow.showTimeoutError(params, activity, chargeRequest)) {
                        // nothing
                    } else {
                        ChargeGetChargeMethodResultBean bean = this.bean;
                        int safeLimit = bean.getBankChargeInfo().getLimitChargeAmt();
                        int requestLimit = (int) chargeRequest.startTime;
                        boolean limitChanged = safeLimit != requestLimit;
                        if (limitChanged && ChargeFlow.showAmountLimitError(params, activity, safeLimit)) {
                            // nothing
                        } else {
                            callback.onBankCharge(activity, bean, chargeRequest, limitChanged);
                        }
                    }
                } else {
                    ChargeGetRbApprovingInfoResultBean.RakutenBankApprovingInfo approvingInfo = result.getRakutenBankApprovingInfo();
                    String url = approvingInfo.getUrl();
                    // Builds the POST body by appending the five approval values as query
                    // parameters to the given URL, with each value encoded. getEncodedQuery then
                    // returns, for a URL with no query of its own, a string such as
                    // CMD=...&CID=...&ID=...&ENCP=...&SESSIONID=... in that order. Any query
                    // already on the URL stays in front.
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    builder.appendQueryParameter("CMD", approvingInfo.getCmd());
                    builder.appendQueryParameter("CID", approvingInfo.getCid());
                    builder.appendQueryParameter("ID", approvingInfo.getId());
                    builder.appendQueryParameter("ENCP", approvingInfo.getEncp());
                    builder.appendQueryParameter("SESSIONID", approvingInfo.getSessionId());
                    Uri uri = builder.build();

                    // The connection state marks the request as registered, carries a new
                    // BaseRecord passed to BaseRecord.copyFrom with the charge request, and puts
                    // the full URL string into edyNumber. The page is opened with launchForPost
                    // using the encoded query as the message body.
                    StateHolder.ConnectionState connectionState = new StateHolder.ConnectionState();
                    BaseRecord baseRecord = new BaseRecord();
                    // This local shadows the field with the same value, so the copy uses the
                    // listener's own request.
                    ExtendedRecord chargeRequest = this.chargeRequest;
                    BaseRecord.copyFrom(chargeRequest, baseRecord);
                    connectionState.registered = true;
                    connectionState.baseRecord = baseRecord;
                    connectionState.edyNumber = url;
                    StateHolder.MessageHolder messageHolder = new StateHolder.MessageHolder();
                    messageHolder.body = uri.getEncodedQuery();
                    InternalBrowser.launchForPost(activity, connectionState, messageHolder);
                }
            }
        }
    }

    /**
     * Positive button of the first-time bank alert. It shows a progress dialog that cancels
     * through ApprovingDismissListener, resets RbApprovingInfoFragment's stored state and loads
     * approval info for the registered payment way id with FirstAuthTrigger.CHARGE.
     */
    public static final class FirstTimeBankApprovalListener implements SerializableDialogButtonClickListener {
        public final ChargeMethodCallback callback;
        public final ChargeGetChargeMethodResultBean bean;
        public final ExtendedRecord chargeRequest;

        public FirstTimeBankApprovalListener(ExtendedRecord chargeRequest, ChargeGetChargeMethodResultBean bean, ChargeMethodCallback callback) {
            this.chargeRequest = chargeRequest;
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            ExtendedRecord request = chargeRequest;
            String cardId = request.name;
            String cardType = request.label;
            // The payment way id comes from the stored bean's bank info, the same id that the
            // account lookup in onChargeMethodLoaded matched against.
            String registeredPaymentWayId = bean.getBankChargeInfo().getRegisteredPaymentWayId();
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setDefaultProgress(params, activity.getApplicationContext());
            params.cancelListener = new ApprovingDismissListener();
            ProgressDialogFragment.show(activity, params);
            // resetInfoState runs before show, so the new load starts from reset info state; all
            // of this happens inside the transaction committed at the end.
            RbApprovingInfoFragment.resetInfoState(fragmentManager);
            RbApprovingInfoFragment.show(fragmentManager, transaction, cardId, cardType, new BankApprovingListener(request, bean, callback), registeredPaymentWayId, FirstAuthTrigger.CHARGE);
            transaction.commitAllowingStateLoss();
        }
    }
}
