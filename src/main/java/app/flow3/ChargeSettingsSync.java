/*
 * Takes over a user's charge settings at the end of initial setting. startInitialSettingFlow
 * either opens the completion screen at once or sends a take-over info request, whose
 * TakeOverCallback restores notification prefs and picks the next screen from the charge method.
 * For bank charge it chains an eKYC status request through RcashEkycCallback, which opens bank
 * authorization or saves auto-charge and opens the device-change completion screen. A
 * TakeOverParams instance is shared by both callbacks and carries the eKYC status between them.
 */
package app.flow3;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.charge.WorkScheduler;
import app.charge.state.ChargeStateHolder;
import app.charge.state.EkycStatusHolder;
import app.charge.state.TakeOverState;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.edy.request.EdyOnlineRequests;
import app.edy.request.RcashEkycRequests;
import app.notification.charge.MinimumBalanceSetting;
import app.push.PushNotificationRegistrar;
import autocharge.schedule.ChargeScheduler;
import params.DialogParams;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequestExecutor;
import app.initerror.ErrorType;
import app.initerror.ErrorWrapper;
import initsettingmodel.InitialSettingModel;
import payment.model.AccountInfo;
import payment.model.BankType;
import payment.model.ChargeSetting;
import push.notify.NotifyPermission;
import screen.BaseScreen;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineSettingTakeOverInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.RcashEkycGetEkycAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RcashEkycGetEkycAuthResultBean;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete;
import jp.belvevio.edyapp.android.view.melmebex.InitialSettingRakutenBankAuth;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingComplete;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingError;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class ChargeSettingsSync {

    /**
     * The activity is held weakly so a pending request does not keep a closed screen alive; both
     * callbacks do nothing once it is gone.
     */
    public static final class TakeOverCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<EdyOnlineSettingTakeOverInfoRequestBean, EdyOnlineSettingTakeOverInfoResultBean> {

        public final TakeOverParams params;
        public final WeakReference<FragmentActivity> activityRef;

        public TakeOverCallback(FragmentActivity context, TakeOverParams params) {
            this.activityRef = new WeakReference<>(context);
            this.params = params;
        }

        @Override
        public final void onStart(Context context, EdyOnlineSettingTakeOverInfoRequestBean requestBean, ApiAsyncTask task) {
        }

        @Override
        public final void onFailure(EdyOnlineSettingTakeOverInfoResultBean resultBean, Context context, EdyOnlineSettingTakeOverInfoRequestBean requestBean) {
            FragmentActivity activity = this.activityRef.get();
            if (!NfcUtils.isActivityGone(activity)) {
                // A network error gets a default error dialog whose button opens the top page; any
                // other failure goes to a maintenance screen or the type E initial-setting error
                // screen.
                if (resultBean.getCommunicateErrorKind().equals(ApiRequestExecutor.ErrorKind.NETWORK_ERROR)) {
                    DialogParams params = new DialogParams();
                    ErrorHandler.setDefaultErrorDialog(params, activity);
                    // Not cancelable, so the dialog can only be left through the button listener
                    // set next.
                    params.cancelable = false;
                    params.positiveListener = new OpenMainPageListener();
                    StandardAlertDialogFragment.showReplacing(activity, params);
                    return;
                }
                ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(resultBean);
                switch (action) {
                    case MOVE_TO_MAINTENANCE_SCREEN:
                    case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
                        ErrorHandler.moveToMaintenanceScreen(activity, action);
                        return;
                    default:
                        InitialSettingError.launch(activity, new ErrorWrapper(ErrorType.ERROR_TYPE_E));
                        return;
                }
            }
        }

        @Override
        public final void onSuccess(EdyOnlineSettingTakeOverInfoResultBean resultBean, Context context, EdyOnlineSettingTakeOverInfoRequestBean requestBean) {
            FragmentActivity activity = this.activityRef.get();
            if (!NfcUtils.isActivityGone(activity)) {
                // Push registration runs with the server's push setting; the listener stores that
                // setting only if registration reports success.
                NotifyPermission setting = NotifyPermission.getValue(resultBean.getPushMsgSetting());

                PushNotifySettingListener callback = new PushNotifySettingListener(activity, setting);
                PushNotificationRegistrar.registerPushNotification(activity, this.params.edyNumber, callback, setting);

                boolean isAppNoticeOn = resultBean.getChargeNotifySetting();
                Integer appNoticeAmount = resultBean.getChargeNotifyAmount();

                AppPrefs prefs = AppPrefs.getInstance(activity);
                AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().set(isAppNoticeOn, prefs);
                // A null notification amount from the server is stored as threshold 0.
                AppPrefs.PrefKey.CHARGE_NOTIFICATION_THRESHOLD.getManipulator().set(appNoticeAmount == null ? 0 : appNoticeAmount.intValue(), prefs);

                // The minimum balance setting is refreshed only when charge notifications are on,
                // and only after both prefs above are written.
                if (isAppNoticeOn) {
                    MinimumBalanceSetting.updateMinimumBalanceSetting(activity);
                }

                ChargeSetting paymentMethod = ChargeSetting.getEnum(resultBean.getChargeMethodType());
                // Dismissed before branching, including on the bank route, which then starts a
                // second request.
                ProgressDialogFragment.dismissIfShowing(activity);

                // Rakuten credit card and every other non-bank method open the balance migration
                // complete screen with a ChargeState; bank charge first fetches the eKYC status.
                if (paymentMethod.equals(ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE)) {
                    ChargeStateHolder.ChargeState state = new ChargeStateHolder.ChargeState();
                    state.paymentMethod = ChargeSetting.getEnum(resultBean.getChargeMethodType());
                    state.chargeSetting = resultBean.getAcChargeSettingInfo();
                    state.cardInfo = resultBean.getUucCardInfo();
                    state.label = this.params.edyNumber;
                    state.name = this.params.userId;
                    // confirmed is true exactly when the server returned auto-charge settings.
                    state.confirmed = (resultBean.getAcChargeSettingInfo() != null);
                    // Holds the card's last four digits with a resource-string prefix; this route
                    // needs getUucCardInfo to be non-null.
                    state.transactionId = AppUtils.prefixWithResString(activity, resultBean.getUucCardInfo().getLast4Digits());

                    BalanceMigrationComplete.start(activity, state);
                } else if (!paymentMethod.equals(ChargeSetting.BANK_CHARGE)) {
                    ChargeStateHolder.ChargeState state = new ChargeStateHolder.ChargeState();
                    state.paymentMethod = ChargeSetting.getEnum(resultBean.getChargeMethodType());
                    state.chargeSetting = resultBean.getAcChargeSettingInfo();
                    // requestInfo is cleared and no card info is set on this route.
                    state.requestInfo = null;
                    state.label = this.params.edyNumber;
                    state.name = this.params.userId;

                    BalanceMigrationComplete.start(activity, state);
                } else {
                    // The take-over result is kept in the callback because the bank route still
                    // needs its bank list and settings once the eKYC answer arrives.
                    RcashEkycCallback ekycCallback = new RcashEkycCallback(activity, resultBean, this.params);
                    RcashEkycRequests.getRcashEkycAuth(activity.getApplicationContext(), ekycCallback, this.params.userId, this.params.edyNumber, this.params.email, Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Failure and success both continue the bank-charge flow; failure records the eKYC status as
     * UNKNOWN.
     */
    public static final class RcashEkycCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<RcashEkycGetEkycAuthRequestBean, RcashEkycGetEkycAuthResultBean> {
        public final WeakReference<FragmentActivity> activityRef;
        public final EdyOnlineSettingTakeOverInfoResultBean bankInfo;

        public final TakeOverParams params;

        public RcashEkycCallback(FragmentActivity context, EdyOnlineSettingTakeOverInfoResultBean bankInfo, TakeOverParams params) {
            this.activityRef = new WeakReference<>(context);
            this.bankInfo = bankInfo;
            this.params = params;
        }

        @Override
        public final void onStart(Context context, RcashEkycGetEkycAuthRequestBean requestBean, ApiAsyncTask task) {
        }

        @Override
        public final void onFailure(RcashEkycGetEkycAuthResultBean resultBean, Context context, RcashEkycGetEkycAuthRequestBean requestBean) {
            FragmentActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                this.params.ekycStatus = RcashEkycGetEkycAuthResultBean.EkycAuthStatus.UNKNOWN;
                navigateAfterCharge(activity, this.bankInfo);
            }
        }

        @Override
        public final void onSuccess(RcashEkycGetEkycAuthResultBean resultBean, Context context, RcashEkycGetEkycAuthRequestBean requestBean) {
            FragmentActivity activity = this.activityRef.get();
            // Stored before the activity check, so TakeOverParams gets the status even when the
            // screen is gone.
            this.params.ekycStatus = resultBean.getEkycAuthStatus();
            if (activity != null && !activity.isFinishing()) {
                navigateAfterCharge(activity, this.bankInfo);
            }
        }

        /**
         * The first bank entry whose payment way ID equals the registered one and whose type is
         * RAKUTEN or RAKUTEN_FIRST_TIME opens bank authorization and returns. With no such entry,
         * auto-charge is saved and the device-change completion screen opens. Example: registered
         * ID "A" with list [A as another bank, B as RAKUTEN] matches nothing, so it goes to
         * completion.
         */
        public final void navigateAfterCharge(FragmentActivity context, EdyOnlineSettingTakeOverInfoResultBean bankInfo) {
            // The bank charge info and its registered ID must be non-null; a list entry with a
            // null payment way ID simply does not match.
            String registeredPaymentWayId = bankInfo.getBankChargeInfo().getRegisteredPaymentWayId();
            Iterator<AccountInfo> it = bankInfo.getBankChargeInfo().getBankInfoList().iterator();
            while (it.hasNext()) {
                AccountInfo rcashBankInfo = it.next();
                String paymentWayId = rcashBankInfo.getPaymentWayId();
                if (registeredPaymentWayId.equals(paymentWayId) && (rcashBankInfo.getBankType() == BankType.RAKUTEN || rcashBankInfo.getBankType() == BankType.RAKUTEN_FIRST_TIME)) {
                    TakeOverState.TakeOverDetail takeOverParams = new TakeOverState.TakeOverDetail();
                    takeOverParams.settings = bankInfo.getAcChargeSettingInfo();
                    takeOverParams.verified = (bankInfo.getAcChargeSettingInfo() != null);
                    takeOverParams.requestInfo = rcashBankInfo;
                    takeOverParams.label = this.params.edyNumber;
                    takeOverParams.name = this.params.userId;
                    takeOverParams.transactionId = this.params.phone;
                    takeOverParams.ekycStatus = this.params.ekycStatus;
                    BaseScreen.Launcher launcher = InitialSettingRakutenBankAuth.launcher;
                    Intent intent = new Intent(context, InitialSettingRakutenBankAuth.class);
                    // The detail goes under the "TRANSITION_PARAMETER" key, the same key the
                    // completion intent below uses.
                    intent.putExtra("TRANSITION_PARAMETER", takeOverParams);
                    context.startActivity(intent);
                    return;
                }
            }
            // isRakutenFlow is false, so no one-day-later job is scheduled; null settings make
            // this call do nothing.
            ChargeSettingsSync.applyAutoCharge(context.getApplicationContext(), bankInfo.getChargeMethodType(), bankInfo.getAcChargeSettingInfo(), false);
            EkycStatusHolder.EkycStatusDetail ekycParams = new EkycStatusHolder.EkycStatusDetail();
            ekycParams.status = this.params.ekycStatus;
            BaseScreen.Launcher completeLauncher = DeviceChangeProcedureComplete.launcher;
            Intent completeIntent = new Intent(context, DeviceChangeProcedureComplete.class);
            completeIntent.putExtra("TRANSITION_PARAMETER", ekycParams);
            context.startActivity(completeIntent);
        }
    }

    /**
     * Only when taboutdRequired and chargeNotifySetting are both true is take-over info fetched;
     * otherwise completion opens with just the Edy number and user ID. Example: true and false
     * goes straight to completion.
     */
    public static void startInitialSettingFlow(FragmentActivity context, String edyNo, String userId, String customerId, String pointFamilyId, String phoneNumber, boolean chargeNotifySetting, boolean taboutdRequired, String mobilePhoneCarrierCode) {
        // customerId fills TakeOverParams.email, and chargeNotifySetting is passed as isTakeover,
        // which the constructor does not store.
        TakeOverParams params = new TakeOverParams(edyNo, userId, phoneNumber, customerId, chargeNotifySetting);
        if (taboutdRequired && chargeNotifySetting) {
            TakeOverCallback callback = new TakeOverCallback(context, params);
            EdyOnlineRequests.settingTakeOverInfo(context.getApplicationContext(), callback, edyNo, userId, customerId, pointFamilyId, phoneNumber, false, mobilePhoneCarrierCode);
            return;
        }
        InitialSettingModel.InitialSettingParams initParams = new InitialSettingModel.InitialSettingParams();
        initParams.edyNo = edyNo;
        initParams.userId = userId;
        InitialSettingComplete.start(context, initParams);
    }

    /**
     * Null settings leave everything untouched; otherwise auto-charge is saved as enabled with the
     * server's threshold, charge amount and limit.
     */
    public static void applyAutoCharge(Context context, String chargeMethod, EdyOnlineSettingTakeOverInfoResultBean.AcChargeSettingInfo acChargeSettingInfo, boolean isRakutenFlow) {
        if (acChargeSettingInfo == null) {
            return;
        }
        // The auto-charge task is enqueued and the stored next alarm cleared before the new
        // settings are saved.
        WorkScheduler.enqueueTask("TAG_AUTO_CHARGE");

        AppPrefs prefs = AppPrefs.getInstance(context);
        AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().set(null, prefs);

        AutoChargeSettings.saveAutoChargeSettings(context, Boolean.TRUE, acChargeSettingInfo.getThreshold(), chargeMethod, acChargeSettingInfo.getChargeAmount(), acChargeSettingInfo.getLimitAmount());
        // Only the Rakuten flow schedules the one-day-later auto-charge job.
        if (isRakutenFlow) {
            ChargeScheduler.scheduleIfNeeded(context, ChargeScheduler.ChargeJob.AUTO_CHARGE_1DAY_LATER, true);
        }
    }

    /**
     * ekycStatus is the only mutable field, written by RcashEkycCallback before it builds screen
     * parameters.
     */
    public static final class TakeOverParams {
        public RcashEkycGetEkycAuthResultBean.EkycAuthStatus ekycStatus;
        public final String edyNumber;
        public final String phone;
        public final String email;
        public final String userId;

        public TakeOverParams(String edyNo, String userId, String phoneNumber, String customerId, boolean isTakeover) {
            this.edyNumber = edyNo;
            this.userId = userId;
            this.phone = phoneNumber;
            this.email = customerId;
        }
    }
}
