/*
 * Runs two chained server calls before a card charge flow continues: a member-info request, then a
 * card-token-list request, each answered by its own callback class. Both callbacks share one
 * FlowHolder, whose State carries the caller's inputs forward and receives the point rank and name
 * from the member-info reply for use when the card list arrives. The member-info call must
 * therefore succeed first, since only its success handler issues the token-list request. Every
 * path ends by calling the caller's ChargeFlowCallback, either with the loaded card list or with
 * onCompleted after an error dialog.
 */
package app.charge2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import params.DialogParams;
import app.autocharge.AutoChargeFlow;
import app.charge.CardUsabilityComparator;
import app.charge.ErrorHandler;
import app.charge.UrlLauncher;
import app.charge.NfcUtils;
import app.charge2.CardChargeFlow.ChargeFlowCallback;
import app.charge2.CardChargeFlow.ChargeFlowMode;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import app.edy.request.BankChargeRequester;
import app.edy.request.MemberInfoRequester;
import app.error.DucErrorHandler;
import app.model2.BaseRecord;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
// DucResultBean is the gateway ApiResponse, named in full below (edy.net.request.ApiResponse is imported)
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetCardTokenListRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CoopRakutenGetMemberInfoRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean.UucCardInfo;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenGetMemberInfoResultBean;
import payment.model.ChargeSetting;

public final class CardTokenLauncher {
    /**
     * Copies every argument into a fresh FlowHolder and starts the member-info request; the result
     * arrives later through MemberInfoCallback, so the method returns before anything is loaded.
     */
    public static void start(FragmentActivity activity, BaseRecord account, String cardName, String memberId, String pointRank, CardChargeFlow.ChargeFlowMode mode, CardChargeFlow.ChargeFlowCallback listener) {
        FlowHolder holder = new FlowHolder();
        // A weak reference lets the activity be released while requests are in flight; each
        // callback later checks whether the activity is gone before touching the UI.
        holder.activity = new WeakReference(activity);
        holder.state.listener = listener;
        State state = holder.state;
        state.account = account;
        state.mode = mode;
        state.cardName = cardName;
        state.memberId = memberId;
        state.pointRank = pointRank;
        // needsConfig ends up true only for CHARGE_CONFIG and AUTO_CHARGE_SETTING; every other
        // mode clears it.
        boolean isSetting = true;
        switch (mode) {
            case CHARGE_CONFIG:
            case AUTO_CHARGE_SETTING:
                break;
            default:
                isSetting = false;
                break;
        }
        holder.state.needsConfig = isSetting;
        MemberInfoRequester.request(activity, holder.state.account.getLabel(), holder.state.account.name, holder.state.cardName, holder.state.memberId, new MemberInfoCallback(holder));
    }

    /**
     * Positive-button handler that opens the URL held in a string resource through UrlLauncher; it
     * implements the serializable listener type so it can travel with the dialog's parameters.
     */
    public static final class ShowMessageDialogListener implements SerializableDialogButtonClickListener {
        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            UrlLauncher.openUrlWithDialog(activity, activity.getString(2131756132), null);
        }
    }

    /**
     * Button handler that only dismisses the dialog it belongs to.
     */
    public static final class DismissDialogListener implements SerializableDialogButtonClickListener {
        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Shared by both callbacks of one flow, so values written by the member-info callback are the
     * ones the token-list callback later reads.
     */
    public static final class FlowHolder {
        public WeakReference<FragmentActivity> activity;
        public final State state = new State();
    }

    /**
     * Handles the card-token-list reply, the second and last request of the flow.
     */
    public static final class CardTokenListCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final FlowHolder state;

        public CardTokenListCallback(FlowHolder state) {
            this.state = state;
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
            ChargeGetCardTokenListRequestBean chargeRequest = (ChargeGetCardTokenListRequestBean) request;
            if (!NfcUtils.isActivityGone((FragmentActivity) this.state.activity.get())) {
                boolean needsConfig = this.state.state.needsConfig;
            }
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse chargeResult = (ChargeGetCardTokenListResultBean) response;
            ChargeGetCardTokenListRequestBean chargeRequest = (ChargeGetCardTokenListRequestBean) request;
            FragmentActivity fragmentActivity = (FragmentActivity) this.state.activity.get();
            // Nothing is shown and the listener is not told when the activity is already gone, so
            // a flow that outlives its screen ends silently.
            if (!NfcUtils.isActivityGone(fragmentActivity)) {
                ProgressDialogFragment.dismissIfShowing(fragmentActivity);
                BaseRecord account = this.state.state.account;
                String errorCode = chargeResult.getErrorInfo().getErrorCode();
                // Three server error codes get their own dialogs; any other code falls through to
                // the generic error dialog in the last branch.
                if ("10502012002".equals(errorCode)) {
                    Context appContext = fragmentActivity.getApplicationContext();
                    DialogParams params = new DialogParams();
                    // The dialog text comes from the server result, with a positive button that
                    // opens a URL and a negative button carrying no listener.
                    ErrorHandler.setErrorDialog(params, chargeResult, appContext);
                    params.positiveLabel = appContext.getString(2131755432);
                    params.positiveListener = new ShowMessageDialogListener();
                    params.negativeLabel = appContext.getString(2131755687);
                    StandardAlertDialogFragment.showDialog(fragmentActivity, params);
                    ProgressDialogFragment.dismissIfShowing(fragmentActivity);
                } else if ("10700002001".equals(errorCode)) {
                    DialogParams params = new DialogParams();
                    // The text here comes from ChargeErrorDialogs for the account rather than from
                    // the server result.
                    ChargeErrorDialogs.fillChargeErrorDialog(params, fragmentActivity.getApplicationContext(), account, ChargeSetting.NONE);
                    StandardAlertDialogFragment.showDialog(fragmentActivity, params);
                    ProgressDialogFragment.dismissIfShowing(fragmentActivity);
                } else if ("10502012011".equals(errorCode)) {
                    Context appContext = fragmentActivity.getApplicationContext();
                    DialogParams params = new DialogParams();
                    ErrorHandler.setErrorDialog(params, chargeResult, appContext);
                    // A dialog that cannot be cancelled and shows only its negative button, whose
                    // listener dismisses it.
                    params.cancelable = false;
                    params.negativeOnly = true;
                    params.negativeLabel = fragmentActivity.getString(2131755687);
                    params.negativeListener = new DismissDialogListener();
                    StandardAlertDialogFragment.showDialog(fragmentActivity, params);
                    ProgressDialogFragment.dismissIfShowing(fragmentActivity);
                } else {
                    ErrorHandler.showErrorWithDialog(fragmentActivity, chargeResult, null, null);
                }
                // Runs after whichever dialog was chosen, so the caller can clean up its own
                // progress state on every failure.
                if (this.state.state.listener != null) {
                    this.state.state.listener.onCompleted(fragmentActivity);
                }
            }
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            ChargeGetCardTokenListResultBean chargeResult = (ChargeGetCardTokenListResultBean) response;
            ChargeGetCardTokenListRequestBean chargeRequest = (ChargeGetCardTokenListRequestBean) request;
            FragmentActivity fragmentActivity = (FragmentActivity) this.state.activity.get();
            if (!NfcUtils.isActivityGone(fragmentActivity)) {
                ArrayList<UucCardInfo> cardList = chargeResult.getUucCardList();
                // The list is sorted in place by CardUsabilityComparator, so the receiver sees
                // cards in that order; a null list is passed on unchanged.
                if (cardList != null) {
                    Collections.sort(cardList, new CardUsabilityComparator());
                }
                ChargeFlowCallback listener = this.state.state.listener;
                String rakutenPointRank = this.state.state.rakutenPointRank;
                String rakutenName = this.state.state.rakutenName;
                // Forwards the point rank and name saved by MemberInfoCallback, not the pointRank
                // given to start, and always reports false for the auto-charge flag.
                if (listener != null) {
                    listener.onCardTokenListLoaded(fragmentActivity, chargeResult, rakutenPointRank, false, rakutenName);
                }
            }
        }
    }

    /**
     * Handles the member-info reply, the first request of the flow, and decides whether to go on
     * to the card-token-list request.
     */
    public static final class MemberInfoCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final FlowHolder state;

        public MemberInfoCallback(FlowHolder state) {
            this.state = state;
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask apiAsyncTask) {
            CoopRakutenGetMemberInfoRequestBeanNew memberRequest = (CoopRakutenGetMemberInfoRequestBeanNew) request;
            if (!NfcUtils.isActivityGone((FragmentActivity) this.state.activity.get())) {
                boolean needsConfig = this.state.state.needsConfig;
            }
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            CoopRakutenGetMemberInfoResultBean memberResult = (CoopRakutenGetMemberInfoResultBean) response;
            CoopRakutenGetMemberInfoRequestBeanNew memberRequest = (CoopRakutenGetMemberInfoRequestBeanNew) request;
            FragmentActivity fragmentActivity = (FragmentActivity) this.state.activity.get();
            // A failed member-info call ends the flow here: the server error is shown and no
            // token-list request is made.
            if (!NfcUtils.isActivityGone(fragmentActivity)) {
                ProgressDialogFragment.dismissIfShowing(fragmentActivity);
                DucErrorHandler.handleError(fragmentActivity, memberResult, null);
                if (this.state.state.listener != null) {
                    this.state.state.listener.onCompleted(fragmentActivity);
                }
            }
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            CoopRakutenGetMemberInfoResultBean memberResult = (CoopRakutenGetMemberInfoResultBean) response;
            CoopRakutenGetMemberInfoRequestBeanNew memberRequest = (CoopRakutenGetMemberInfoRequestBeanNew) request;
            FragmentActivity fragmentActivity = (FragmentActivity) this.state.activity.get();
            if (!NfcUtils.isActivityGone(fragmentActivity)) {
                // Stored before the rank check so that CardTokenListCallback can read them if the
                // flow continues.
                this.state.state.rakutenPointRank = memberResult.getRakutenPointRank();
                this.state.state.rakutenName = memberResult.getRakutenName();
                // Both the threshold and the stored rank must be decimal integer strings, since
                // Integer.parseInt throws otherwise; in CHARGE_EXECUTION the stored rank is never
                // parsed because the mode test comes first. Example: threshold "3" with rank "5"
                // continues, while rank "2" stops with the error for 3 points.
                int requiredPoints = Integer.parseInt(memberResult.getPointRankThreshold());
                // The point rank only limits setup flows, not a charge execution
                if (this.state.state.mode == ChargeFlowMode.CHARGE_EXECUTION || requiredPoints <= Integer.parseInt(this.state.state.rakutenPointRank)) {
                    // The same holder goes to the next callback, keeping the shared state; the
                    // early return skips the error path below.
                    BankChargeRequester.request(fragmentActivity, new CardTokenListCallback(this.state), this.state.state.account.getLabel(), this.state.state.account.name, this.state.state.cardName, this.state.state.pointRank, "0");
                    return;
                }
                // Reached only in setup modes when the rank is below the threshold.
                ProgressDialogFragment.dismissIfShowing(fragmentActivity);
                AutoChargeFlow.showChargeTypeError(fragmentActivity, requiredPoints);
                if (this.state.state.listener != null) {
                    this.state.state.listener.onCompleted(fragmentActivity);
                }
            }
        }
    }

    /**
     * Filled partly by start and partly by MemberInfoCallback.onSuccess; holding the listener here
     * ties every exit path to the same ChargeFlowCallback.
     */
    public static final class State implements Serializable {
        public BaseRecord account;
        public String rakutenName;
        public String cardName;
        public String memberId;
        public String pointRank;
        public String rakutenPointRank;
        public boolean needsConfig;
        public ChargeFlowMode mode;
        public ChargeFlowCallback listener;
    }
}
