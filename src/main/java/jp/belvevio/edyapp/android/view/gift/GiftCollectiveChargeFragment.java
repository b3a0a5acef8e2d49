/*
 * Lets the user pick several gifts for one card and redeem them one after another. onCreateView
 * turns the argument list into rows and preselects gifts in order while the running balance fits
 * the card's retention limit; it marks the rest as filtered. GiftCollectiveItemClickListener keeps
 * the balance and filters current as rows are toggled. The receive button queues the checked gifts
 * in collectiveState and starts the first. Each RedemptionCallback.onComplete counts its gift and
 * starts the next until the queue empties or a stop is requested, then shows a summary and
 * navigates away. collectiveState is saved across recreation.
 */
package jp.belvevio.edyapp.android.view.gift;

import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.aspect.DoubleTapAspect;
import felica.model.CardDetails;
import app.dialog2.SerializableDialogButtonClickListener;
import app.util.ClientFactory;
import app.util.TransactionState;
import app.format.NumberFormatter;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.charge.ViewHelpers;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.model2.StringPair;
import params.ConfirmDialogParams;
import app.dialog.ProgressDialogFragment;
import redemption.RedemptionLauncher;
import app.crash.ErrorReporter;
import review.ReviewPrompt;
import app.edy.errors.ApplicationShareInfo;
import state.CollectiveState;
import app.util2.ToastHelper;
import toppage.TopPageParams;
import trace.ClickTracer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.android.common.error.CommonError;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class GiftCollectiveChargeFragment extends Fragment {

    public static final int defaultMode;
    /**
     * Shared by the fragment, the item click listener and the redemption callbacks. It holds the
     * balance after selection, the gift queue, and the redeemed count and amount.
     */
    public CollectiveState collectiveState;
    /**
     * Set by StopDialogListener and read by onComplete to end the chain after the current gift;
     * pressing receive clears it.
     */
    public boolean stopped;
    /**
     * Set by the item click listener while it rebuilds the rows, so a second tap in that window is
     * rejected.
     */
    public boolean busy;
    /**
     * Filled by ButterKnife in onCreateView and cleared again in onDestroyView.
     */
    @BindView(2131296792)
    ListView giftListView;
    @BindView(2131296789)
    TextView afterBalance;
    @BindView(2131296791)
    Button receiveButton;
    public Unbinder unbinder;

    static {

        defaultMode = 0x0;
    }

    /**
     * Wraps one gift with list flags. selected only sets the initial checked state in
     * onCreateView. filterVisible marks a gift that does not fit the limit; the click listener
     * unchecks such a gift when it is tapped.
     */
    public final class GiftItem {

        public final GiftShowResultBean.GiftInfo info;
        public boolean selected;
        public boolean filterVisible;

        public GiftItem(GiftShowResultBean.GiftInfo info) {

            this.info = info;
        }
    }

    public final class GiftItemAdapter extends ArrayAdapter<GiftItem> {
        // Unusable constructor: ArrayAdapter fails on a null context.
        public GiftItemAdapter() {

            super(null, 0x0);
        }

        public GiftItemAdapter(Context context, int resource, List<GiftItem> objects) {

            super(context, resource, objects);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            CheckableGiftItemLayout v;

            if (convertView == null) {
                // A recycled row is reused as is. The inflated layout must be a
                // CheckableGiftItemLayout, or the cast fails.
                v = (CheckableGiftItemLayout) LayoutInflater.from(this.getContext()).inflate(2131493023, parent, false);
            } else {
                v = (CheckableGiftItemLayout) convertView;
            }
            GiftItem item = this.getItem(position);
            v.setValue(item.info);
            v.setFilterVisible(item.filterVisible);
            return v;
        }
    }

    /**
     * An inner class so that it can reach the fragment's list, state and stop flag.
     */
    public final class OnReceiveClickListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget staticPart;

        static {
            SignatureFactory factory = new SignatureFactory(OnReceiveClickListener.class, "GiftCollectiveChargeFragment.java");
            staticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.gift.GiftCollectiveChargeFragment$OnReceiveClickListener",
                    "android.view.View", "view", "void"));
        }

        @Override
        public final void onClick(View v) {

            ClickTracer.trace(SignatureFactory.makeJoinPoint(staticPart, this, this, v));
            try {
                // Ignore taps that follow the previous one too closely
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    receiveSelectedGifts();
                } else {
                    long now = System.currentTimeMillis();
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Checked state is read from the ListView, not from GiftItem.selected, so the current taps
         * count. With nothing checked it returns before logging or starting anything.
         */
        private void receiveSelectedGifts() {

            ArrayList<GiftShowResultBean.GiftInfo> selectedList = new ArrayList<>();
            GiftItemAdapter adapter = (GiftItemAdapter) giftListView.getAdapter();

            for (int i = 0; i < GiftCollectiveChargeFragment.this.giftListView.getCount(); i++) {
                if (GiftCollectiveChargeFragment.this.giftListView.isItemChecked(i)) {
                    selectedList.add(adapter.getItem(i).info);
                }
            }
            if (selectedList.isEmpty()) {
                return;
            }

            GiftShowResultBean.GiftInfo firstGift = selectedList.get(0);
            // The card number for analytics and TopPage is taken from the first checked gift.
            String edyNo = firstGift.getEdyNo();

            AnalyticsParams appdata = new AnalyticsParams();
            appdata.putCallerApp(ApplicationShareInfo.getInstance().getTaskInfo(GiftCollectiveChargeFragment.this.requireActivity()).app);
            appdata.putEdyNo(edyNo);

            Analytics.logEventWithParams("[Android_app]gift:select_detail", null, appdata, "gift_redemption_all_confirm");

            TopPage.setPendingEdyNo(edyNo);

            // This list is the queue: onComplete removes each finished gift by equality and starts
            // the one now at index 0.
            collectiveState.remainingGifts = selectedList;
            GiftCollectiveChargeFragment.this.stopped = false;
            GiftCollectiveChargeFragment.this.startRedemption(firstGift);
        }
    }

    /**
     * Static and weakly referenced, so a pending redemption does not keep the fragment alive. Each
     * callback returns early when the fragment is gone or its activity is gone, before touching
     * any UI. It carries the one gift it was created for.
     */
    public static final class RedemptionCallback implements RedemptionLauncher.Listener {
        public final WeakReference<GiftCollectiveChargeFragment> fragmentRef;
        public final GiftShowResultBean.GiftInfo info;

        public RedemptionCallback(GiftCollectiveChargeFragment fragment, GiftShowResultBean.GiftInfo info) {

            this.fragmentRef = new WeakReference<>(fragment);
            this.info = info;
        }

        @Override
        public final void onStarted() {

            final GiftCollectiveChargeFragment fragment = this.getFragment();
            if (fragment == null) {
                return;
            }
            final FragmentActivity activity = fragment.getActivity();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            } else {
                ProgressDialogFragment.postProgress(false, activity, 80);
                return;
            }
        }

        @Override
        public final void onTimeout() {

            final GiftCollectiveChargeFragment fragment = this.getFragment();
            if (fragment == null) {
                return;
            }
            final FragmentActivity activity = fragment.getActivity();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            } else {
                ProgressDialogFragment.postProgress(false, activity, 30);
                return;
            }
        }

        @Override
        public final void onCancel() {

        }

        @Override
        public final void onNetworkError(String message) {

            final GiftCollectiveChargeFragment fragment = this.getFragment();
            if (fragment == null) {
                return;
            }
            final FragmentActivity activity = fragment.getActivity();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            } else {

                ProgressDialogFragment.dismissIfShowing(activity);
                fragment.showError(null);
                return;
            }
        }

        @Override
        public final void onTransactionError(TransactionState state, ClientFactory.StorageMode edyLoc) {

            final GiftCollectiveChargeFragment fragment = this.getFragment();
            if (fragment == null) {
                return;
            }
            final FragmentActivity activity = fragment.getActivity();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            } else {

                ProgressDialogFragment.dismissIfShowing(activity);

                FelicaHelper.buildErrorMessage(state, activity, ClientFactory.StorageMode.INTERNAL);

                fragment.showError(FelicaHelper.buildLogCode(state, ClientFactory.StorageMode.INTERNAL));
                return;
            }
        }

        @Override
        public final boolean canProceed(ClientFactory.StorageMode edyLoc) {

            // Always true, so this listener never holds the launcher back for any storage mode.
            return true;
        }

        @Override
        public final void onStartResult(GiftStartResultBean result) {

            // Any start result delivered here is shown as an error; the code is null when the
            // result has no error info.
            final GiftCollectiveChargeFragment fragment = this.getFragment();
            if (fragment == null) {
                return;
            }
            final FragmentActivity activity = fragment.getActivity();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            } else {
                ProgressDialogFragment.dismissIfShowing(activity);
                ApiResponse.ErrorInfo errorInfo = result.getErrorInfo();
                String errorCode = errorInfo == null ? null : errorInfo.getErrorCode();
                fragment.showError(errorCode);
                return;
            }
        }

        @Override
        public final void onResult(ClientFactory.StorageMode edyLoc, FssGetFssResultResultBean rawResult, boolean required) {

            final GiftCollectiveChargeFragment fragment = this.getFragment();
            if (fragment == null) {
                return;
            }
            final FragmentActivity activity = fragment.getActivity();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // When required is true, the gift is counted and dropped from the queue before the
            // error is shown, so the error message's count and amount include it.
            if (required) {

                CollectiveState state = fragment.collectiveState;
                ArrayList<GiftShowResultBean.GiftInfo> remainingGifts = state.remainingGifts;
                state.redeemedCount++;
                state.redeemedAmount = state.redeemedAmount + info.getAmount();
                GiftShowResultBean.GiftInfo pendingInfo = info;
                remainingGifts.remove(pendingInfo);
            }

            ProgressDialogFragment.dismissIfShowing(activity);

            // A result that isSuccess accepts is passed to the common error screen; any other
            // result has its error code shown through showError.
            boolean success = RedemptionLauncher.isSuccess(rawResult);
            if (success) {
                ErrorHandler.moveToCommonErrorScreen(activity, rawResult);
            } else {
                ApiResponse.ErrorInfo errorInfo = rawResult.getErrorInfo();
                String errorCode = errorInfo == null ? null : errorInfo.getErrorCode();
                fragment.showError(errorCode);
            }
        }

        @Override
        public final void onComplete(ClientFactory.StorageMode edyLoc, FssGetFssResultResultBean rawResult) {

            final GiftCollectiveChargeFragment fragment = this.getFragment();
            if (fragment == null) {
                return;
            }
            if (NfcUtils.isActivityGone(fragment.getActivity())) {
                return;
            }

            // This tally feeds both the summary toast and the error message. The receive button
            // never resets it, so it covers every gift redeemed since the state was created.
            CollectiveState state = fragment.collectiveState;
            ArrayList<GiftShowResultBean.GiftInfo> remainingGifts = state.remainingGifts;
            state.redeemedCount++;
            state.redeemedAmount = state.redeemedAmount + info.getAmount();
            remainingGifts.remove(info);

            // The chain continues while gifts remain and no stop was requested. Each later
            // startRedemption sees a count above zero, so it uses show instead of showReplacing.
            if (!remainingGifts.isEmpty() && !fragment.stopped) {
                fragment.startRedemption(remainingGifts.get(0x0));
                return;
            }

            ComponentActivity activity = fragment.getActivity();

            Analytics.logEvent(null, "[Android_app]gift:redemption_done", null);

            ReviewPrompt.recordGift(activity);

            CollectiveState fragmentState = fragment.collectiveState;
            // The toast appears only if something was redeemed. For example, gifts of 500 and 300
            // give count 2 and the formatted amount of 800.
            if (fragmentState.redeemedCount > 0x0) {
                String balanceStr = NumberFormatter.formatNumber(fragmentState.redeemedAmount);
                String message = fragment.getString(2131755696, fragment.collectiveState.redeemedCount, balanceStr);
                ToastHelper.showToast(fragment.getContext(), message);

                ListView listView = fragment.giftListView;
                int totalGiftCount = listView.getCount();
                // The count is compared with every row, filtered rows included. Only when all rows
                // were redeemed does it go to the top page; otherwise the back press returns to
                // the previous screen.
                if (fragment.collectiveState.redeemedCount == totalGiftCount) {
                    TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
                    return;
                }
            }

            activity.onBackPressed();
        }

        public final GiftCollectiveChargeFragment getFragment() {

            return this.fragmentRef.get();
        }
    }

    /**
     * Serializable so it can travel inside the dialog params. It finds the fragment by tag instead
     * of keeping a reference. It only sets the stop flag and shows a blocking progress dialog; the
     * gift already in progress still reaches its callback.
     */
    public static final class StopDialogListener implements SerializableDialogButtonClickListener {
        public final GiftShowResultBean.GiftInfo info;

        public StopDialogListener(GiftShowResultBean.GiftInfo info) {

            this.info = info;
        }

        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {

            AnalyticsParams params = new AnalyticsParams();
            String edyNo = info.getEdyNo();

            params.putCallerApp(ApplicationShareInfo.getInstance().getTaskInfo(activity).app);
            params.putEdyNo(edyNo);

            Analytics.logEventWithParams("[Android_app]gift:redemption_process", null, params, "gift_redemption_all_stop");

            GiftCollectiveChargeFragment fragment = (GiftCollectiveChargeFragment) activity.getSupportFragmentManager().findFragmentByTag("GIFT_COLLECTIVE_LIST_DETAIL_FRAGMENT_TAG");
            fragment.stopped = true;

            ConfirmDialogParams dialogParams = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(dialogParams, activity);
            ProgressDialogFragment.showReplacing(activity, dialogParams);
        }
    }

    /**
     * The message embeds the redeemed count and the formatted amount so far, for example 1 and
     * 500. The error code, which may be null, is passed alongside it.
     */
    public final void showError(String errorCode) {

        FragmentActivity activity = getActivity();
        if (NfcUtils.isActivityGone(activity)) {
            return;
        } else {
            String message = getString(2131755695, collectiveState.redeemedCount, NumberFormatter.formatNumber(collectiveState.redeemedAmount));
            CommonError.start(activity, new StringPair(message, errorCode));
            return;
        }
    }

    /**
     * Requires an attached activity, since getActivity is used without a check. The first gift of
     * a run replaces any open dialog, and later gifts use show. The dialog's button is wired to
     * stop the chain for this gift. A new callback bound to the same gift receives the outcome.
     */
    public final void startRedemption(GiftShowResultBean.GiftInfo giftInfo) {

        Analytics.logEvent(null, "[Android_app]gift:redemption_process", null);

        FragmentActivity activity = getActivity();

        ConfirmDialogParams dialogParams = new ConfirmDialogParams();
        ErrorHandler.setRetryProgress(dialogParams, activity);
        dialogParams.title = activity.getString(2131755699);
        dialogParams.buttonText = activity.getString(2131755700);
        dialogParams.clickListener = new StopDialogListener(giftInfo);

        if (collectiveState.redeemedCount == 0) {
            ProgressDialogFragment.showReplacing(activity, dialogParams);
        } else {
            ProgressDialogFragment.show(activity, dialogParams);
        }
        ProgressDialogFragment.postProgress(false, activity, 0);
        RedemptionLauncher.redeem(activity, giftInfo, new RedemptionCallback(this, giftInfo));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Analytics.logEvent(null, "[Android_app]gift:select_detail", null);

        View view = inflater.inflate(2131493022, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (savedInstanceState == null) {
            collectiveState = new CollectiveState();
        } else {
            // On recreation the saved state replaces the fresh one, keeping the balance and the
            // tallies.
            collectiveState = (CollectiveState) savedInstanceState.getSerializable("SAVE_GIFT_COLLECTIVE_LIST");
        }

        Serializable listExtra = getArguments().getSerializable("GIFT_COLLECTIVE_LIST_GIFT");
        // An argument that is not an ArrayList yields an empty list.
        List giftList = listExtra instanceof ArrayList ? (ArrayList) listExtra : new ArrayList<>();

        String edyNo = getArguments().getString("GIFT_COLLECTIVE_LIST_EDY_NO");
        // An entry for this card number must exist in ApplicationShareInfo; the starting balance
        // comes from its recordIndex.
        CardDetails details = ApplicationShareInfo.getInstance().getEntry(edyNo).details;
        int retentionLimit = (int) details.retentionLimit;
        int balance = details.recordIndex;

        // Preselect gifts in order while the balance stays within the limit
        ArrayList<GiftItem> items = new ArrayList<>();
        for (GiftShowResultBean.GiftInfo giftInfo : (List<GiftShowResultBean.GiftInfo>) giftList) {
            GiftItem item = new GiftItem(giftInfo);
            // This is a greedy pass: a later, smaller gift can still fit after a larger one was
            // filtered. Example with limit 50000 and start 45000, gifts 3000, 4000 and 1000: 48000
            // is selected, 52000 is filtered, and 49000 is selected.
            if (giftInfo.getAmount() + balance > retentionLimit) {
                item.filterVisible = true;
            } else {
                balance = giftInfo.getAmount() + balance;
                item.selected = true;
            }
            items.add(item);
        }

        // Only on a fresh start is the computed balance stored. After recreation the saved balance
        // is kept, while the checks below are reapplied from the preselection.
        if (savedInstanceState == null) {
            collectiveState.balance = balance;
        }
        afterBalance.setText(NumberFormatter.formatNumber(collectiveState.balance));

        giftListView.setAdapter(new GiftItemAdapter(getContext(), 2131493023, items));
        // Multiple choice lets the ListView own the checked state that the receive and item
        // listeners read.
        giftListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        giftListView.setOnItemClickListener(new GiftCollectiveItemClickListener(this));
        for (int i = 0; i < items.size(); i++) {
            GiftItem item = items.get(i);
            giftListView.setItemChecked(i, item.selected);
        }

        receiveButton.setOnClickListener(new OnReceiveClickListener());
        return view;
    }

    @Override
    public final void onDestroyView() {

        super.onDestroyView();
        // Clears the views bound in onCreateView; unbinding twice throws.
        unbinder.unbind();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // collectiveState must be Serializable so it can be saved under this key and read back in
        // onCreateView.
        outState.putSerializable("SAVE_GIFT_COLLECTIVE_LIST", collectiveState);
    }
}
