/*
 * Shows the gift list for an unregistered card and runs a gift purchase. onViewCreated takes the
 * card's CardDetails from the activity-scoped TransitionViewModel, shows number and balance, and
 * calls loadGifts; GiftListLoadCallback then shows a blocking progress dialog, keeps the task in
 * pendingRequest for cancelling, and fills or refreshes the GiftListAdapter. A gift tap leads to
 * startGiftPurchase, whose GiftPurchaseCallback drives NFC reader mode and dialogs and, once the
 * trade history arrives, updates card details and balance and calls loadGifts again. The callbacks
 * hold the fragment weakly and stop when it or its activity is gone.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard;

import app.aspect.DoubleTapAspect;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.charge.ViewHelpers;
import app.dialog.ProgressDialogFragment;
import app.dialog.ReadCardDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogDismissListener;
import app.autocharge3.SdkInitializer;
import app.error.DucErrorHandler;
import felica.model.CardDetails;
import felica.model.EdyHistoryEntry;
import app.format.NumberFormatter;
import gifttype.GiftDisplayFilter;
import giftstart.GiftStartCallbacks;
import app.navigation.TransitionViewModel;
import app.nfc3.NfcHelper;
import params.ConfirmDialogParams;
import params.DialogParams;
import payment.model.ChargeLimit;
import payment.model.Transaction;
import app.dialog3.DialogStep;
import reader.CardReadFlow;
import app.crash.ErrorReporter;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ChargeMethodHost;
import edy.net.request.TaskHandler;
import review.ReviewPrompt;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.util2.ToastHelper;
import app.util.ClientFactory;
import app.util.TransactionState;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.internal.common.NfcCardStep;

import java.lang.invoke.MethodHandles;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.UnregisteredCardGiftShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.UnregisteredCardGiftStartRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean.GiftInfo;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;

public class GiftListFragment extends Fragment implements TaskHandler {

    // Butter Knife unbinders
    public Unbinder unbinder;

    @BindView(R.id.gift_list) ListView giftListView;
    @BindView(R.id.gift_edy_no) TextView edyNoTextView;
    @BindView(R.id.gift_edy_balance) TextView balanceTextView;
    @BindView(R.id.gift_empty_text) TextView emptyTextView;
    @BindView(R.id.gift_close_button) Button closeButton;

    /**
     * Set by GiftListLoadCallback.onStart to the running gift-list task, and by setHandler;
     * ChargeCancelListener calls cancel on it when the progress dialog is cancelled.
     */
    public ChargeMethodHost pendingRequest;
    /**
     * Activity-scoped, so it is shared with the host activity and any other fragment in it;
     * currentParameter() supplies the card data used throughout this class.
     */
    public TransitionViewModel viewModel;

    public static final int NO_FLAGS = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_gift, container, false);
        // The returned Unbinder is kept for onDestroyView, which is the only place the bound views
        // are released.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the view references bound in onCreateView, so the fragment does not keep the
        // destroyed view tree.
        unbinder.unbind();
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //ActivityとFragment間でデータ共有
        viewModel = new ViewModelProvider(requireActivity()).get(TransitionViewModel.class);
        // The empty text shows whenever the list has no adapter or the adapter holds no rows.
        giftListView.setEmptyView(emptyTextView);
        // 閉じるボタン
        closeButton.setOnClickListener(new View.OnClickListener() {
            public static final Invocation.InvocationTarget joinPoint;

            static {
                // lookupClass() here is this anonymous listener class
                final SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(), "GiftListFragment.java");
                joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.unregisteredcard.GiftListFragment$1", "android.view.View", "v", "void"));
            }

            @Override
            public final void onClick(final View view) {
                SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, (Object)this, (Object)this, (Object)view));
                try {
                    // ignore taps that come too soon after the previous one
                    if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                        // Close finishes the whole host activity, not just this fragment.
                        GiftListFragment.this.getActivity().finish();
                    }
                    else {
                        final long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                            DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                        }
                    }
                }
                catch (Throwable t) {
                    ErrorReporter.getInstance().report(t);
                }
            }
        });
        // Close stays hidden until a gift-list response arrives; GiftListLoadCallback.onSuccess
        // shows it only when the list is null or empty.
        closeButton.setVisibility(View.GONE);
        final CardDetails currentParameter = viewModel.currentParameter();
        final String edyNo = currentParameter.edyNo;
        final String issuerId = currentParameter.issuerId;
        final long recordIndex = currentParameter.recordIndex;
        this.edyNoTextView.setText((CharSequence)AppUtils.formatWithSpaces(edyNo));
        // recordIndex is the value shown as the balance; onTradeHistoryLoaded later stores card
        // balances into it and redraws this label the same way.
        this.balanceTextView.setText((CharSequence)this.getString(R.string.EA_7810_viewcontroller_link_edy_balance, new Object[] { recordIndex }));
        loadGifts(edyNo, issuerId);
    }

    /**
     * Starts one gift-list request for the given card on the shared thread pool, so it can run
     * alongside other AsyncTasks instead of waiting on the serial default executor. Each call
     * creates a new task and a fresh response bean, and GiftListLoadCallback handles start,
     * failure and success for this fragment.
     */
    public final void loadGifts(final String edyNo, final String issuerId) {
        final GiftListLoadCallback callbacks = new GiftListLoadCallback(this);
        final GiftShowResultBean response = new GiftShowResultBean();
        final Context context = this.getContext();
        final String id = issuerId;
        final String no = edyNo;
        final UnregisteredCardGiftShowRequestBean bean = new UnregisteredCardGiftShowRequestBean(context, id, no, 0, 0);
        new ApiAsyncTask<>(context, bean, new ApiTransformer(), response, callbacks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])new Void[0]);
    }

    @Override
    public final void setHandler(final ChargeMethodHost pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    @Override
    public final ChargeMethodHost getHandler() {
        return this.pendingRequest;
    }

    /**
     * Row holder kept in each row view's tag so recycled rows skip the id lookups; Butter Knife
     * fills its fields from the field_gift layout.
     */
    public static class CardInfoViewHolder
    {
        @BindView(R.id.gift_description) TextView description;
        @BindView(R.id.gift_date) TextView date;
        @BindView(R.id.gift_amount) TextView amount;
        @BindView(R.id.gift_button) Button button;
    }

    /**
     * Row adapter for the gift list; its listener is read by GiftItemClickListener.onGiftClicked
     * to reach this fragment.
     */
    public final class GiftListAdapter extends ArrayAdapter<GiftInfo>
    {
        public final GiftItemListener listener;

        public GiftListAdapter(final FragmentActivity activity, final List<GiftInfo> list, final GiftFragmentListener listener) {
            // The list is handed to ArrayAdapter as its backing data, so clear and addAll in
            // onSuccess change the rows shown.
            super((Context)activity, R.layout.field_gift, (List)list);
            this.listener = listener;
            new ArrayList<GiftInfo>(list);
        }

        @Override
        public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
            final CardInfoViewHolder cardInfoViewHolder;
            // A null convertView means there is no row to recycle: one is inflated, a new holder
            // is bound and kept in the tag; otherwise the holder from the earlier binding is
            // reused.
            if (inflate == null) {
                inflate = LayoutInflater.from(this.getContext()).inflate(R.layout.field_gift, viewGroup, false);
                cardInfoViewHolder = new CardInfoViewHolder();
                ButterKnife.bind((Object)cardInfoViewHolder, (View)inflate);
                inflate.setTag((Object)cardInfoViewHolder);
            }
            else {
                cardInfoViewHolder = (CardInfoViewHolder)inflate.getTag();
            }
            final GiftInfo giftInfo = (GiftInfo)this.getItem(n);
            cardInfoViewHolder.description.setText((CharSequence)giftInfo.getGiftTitle());
            final String effectiveDate = giftInfo.getEffectiveDate();
            // Turns an eight-character effective date into slash form, e.g. "12345678" becomes
            // "1234/56/78"; a string shorter than eight characters makes append throw
            // IndexOutOfBoundsException, and characters past the eighth are dropped.
            cardInfoViewHolder.date.setText((CharSequence)new StringBuilder(10).append(effectiveDate, 0, 4).append("/").append(effectiveDate, 4, 6).append("/").append(effectiveDate, 6, 8).toString());
            cardInfoViewHolder.amount.setText((CharSequence)NumberFormatter.formatNumber(giftInfo.getAmount()));
            // A new listener is set on every bind, so a recycled button always points at the gift
            // of its current position.
            cardInfoViewHolder.button.setOnClickListener((View.OnClickListener)new GiftItemClickListener(this, giftInfo));
            return inflate;
        }
    }

    /**
     * Marker type with no methods; onGiftClicked casts it to GiftFragmentListener to get at the
     * fragment.
     */
    public interface GiftItemListener {
    }

    public static final class GiftFragmentListener implements GiftItemListener
    {
        /**
         * Weak, so rows and their listeners do not keep a destroyed fragment alive; get() returns
         * null once it is collected.
         */
        public final WeakReference<GiftListFragment> fragmentRef;

        public GiftFragmentListener(final GiftListFragment referent) {
            this.fragmentRef = new WeakReference<GiftListFragment>(referent);
        }
    }

    /**
     * Sends the gift start request for the chosen gift using the card data held in the view model:
     * the charge and retention limits are narrowed to int and packed into a ChargeLimit,
     * executionId is sent as a string, and the gift supplies the lot numbers. GiftStartCallbacks
     * gets the response together with the card details and a GiftPurchaseCallback holding the same
     * NfcCardStep, so later callbacks update the step shown here.
     */
    public static void startGiftPurchase(final GiftListFragment giftListFragment, final GiftDisplayFilter giftDisplayFilter, final GiftInfo giftInfo) {
        final FragmentActivity activity = giftListFragment.getActivity();
        final NfcCardStep dialogStep = new NfcCardStep();
        if (giftDisplayFilter == GiftDisplayFilter.NORMAL) {
            dialogStep.showError(activity);
        }
        else {
            dialogStep.showError(activity);
        }
        final CardDetails currentParameter = giftListFragment.viewModel.currentParameter();
        final GiftStartCallbacks callbacks = new GiftStartCallbacks(currentParameter, new GiftPurchaseCallback(giftListFragment, dialogStep));
        final String edyNo = currentParameter.edyNo;
        final String issuerId = currentParameter.issuerId;
        final int recordIndex = currentParameter.recordIndex;
        final int n = (int)currentParameter.chargeLimit;
        final int n2 = (int)currentParameter.retentionLimit;
        final String s = String.valueOf(currentParameter.executionId);
        final String lotNo = giftInfo.getLotNo();
        final String lotSubNo = giftInfo.getLotSubNo();
        final ChargeLimit object = new ChargeLimit();
        object.setChargeMaximum(n);
        object.setMaximum(n2);
        final UnregisteredCardGiftStartRequestBean request = new UnregisteredCardGiftStartRequestBean(activity, issuerId, edyNo, lotNo, lotSubNo, recordIndex, object, s);
        new ApiAsyncTask<>(activity, request, new ApiTransformer(), new GiftStartResultBean(), callbacks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])new Void[0]);
    }

    /**
     * Turns each stage of a gift purchase into UI on the fragment's activity: reader mode and
     * progress steps while the card is read, error dialogs on failures, and a list refresh once
     * the new trade history arrives. Each callback first checks the activity through the weak
     * reference and returns without acting when it is gone.
     */
    public static final class GiftPurchaseCallback implements CardReadFlow.CardReadListener
    {
        public final WeakReference<GiftListFragment> fragmentRef;
        public final DialogStep progressHelper;

        public GiftPurchaseCallback(final GiftListFragment referent, final NfcCardStep progressHelper) {
            this.fragmentRef = new WeakReference<GiftListFragment>(referent);
            this.progressHelper = progressHelper;
        }

        /**
         * Returns null once the fragment has been collected, otherwise the fragment's current
         * activity, which is itself null while the fragment is detached.
         */
        public final FragmentActivity currentActivity() {
            final GiftListFragment giftListFragment = this.fragmentRef.get();
            if (giftListFragment == null) {
                return null;
            }
            return giftListFragment.getActivity();
        }

        @Override
        public final boolean onConfirmRequested(final ClientFactory.StorageMode storageMode) {
            final FragmentActivity currentActivity = this.currentActivity();
            if (NfcUtils.isActivityGone(currentActivity)) {
                return false;
            }
            NfcHelper.enableReaderMode(currentActivity);
            this.progressHelper.showNotice(currentActivity);
            return true;
        }

        @Override
        public final void onDismissed() {
            final FragmentActivity currentActivity = this.currentActivity();
            if (NfcUtils.isActivityGone(currentActivity)) {
                return;
            }
            this.progressHelper.showCaution(currentActivity);
        }

        @Override
        public final void onCancelled() {
            final FragmentActivity currentActivity = this.currentActivity();
            if (NfcUtils.isActivityGone(currentActivity)) {
                return;
            }
            ReadCardDialogFragment.show(currentActivity, false, false);
        }

        @Override
        public final void onMessage(final String s) {
            final FragmentActivity currentActivity = this.currentActivity();
            if (NfcUtils.isActivityGone(currentActivity)) {
                return;
            }
            FelicaHelper.showDialog(currentActivity, s, null);
        }

        @Override
        public final void onFinished() {
            final FragmentActivity currentActivity = this.currentActivity();
            if (NfcUtils.isActivityGone(currentActivity)) {
                return;
            }
            ReadCardDialogFragment.dismissIfShowing(currentActivity);
            this.progressHelper.showInfo(currentActivity);
        }

        /**
         * Tears down in order: the progress dialog, a scheduled end to reader mode and the
         * read-card dialog, then shows an error dialog for the transaction state.
         */
        @Override
        public final void onStepError(final TransactionState transactionState, final ClientFactory.StorageMode storageMode) {
            final FragmentActivity currentActivity = this.currentActivity();
            if (NfcUtils.isActivityGone(currentActivity)) {
                return;
            }
            ProgressDialogFragment.dismissIfShowing(currentActivity);
            NfcHelper.scheduleDisableReaderMode(currentActivity);
            ReadCardDialogFragment.dismissIfShowing(currentActivity);
            FelicaHelper.showErrorDialog(currentActivity, transactionState);
        }

        @Override
        public final void onStartResult(final GiftStartResultBean bean) {
            final GiftListFragment giftListFragment = this.fragmentRef.get();
            if (giftListFragment == null) {
                return;
            }
            final FragmentActivity activity = giftListFragment.getActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            giftListFragment.viewModel.getClass();
            // With a deeplink present the error is shown in the cancellable form, otherwise
            // through the standard error dialog; onFssResult and GiftListLoadCallback.onFailure
            // choose the same way.
            if (TransitionViewModel.hasDeeplink(activity)) {
                ErrorHandler.showCancellableError(activity, null, bean);
            }
            else {
                ErrorHandler.showErrorWithDialog(activity, bean, null, null);
            }
        }

        @Override
        public final void onFssResult(final ClientFactory.StorageMode storageMode, final FssGetFssResultResultBean bean, final boolean b) {
            final GiftListFragment giftListFragment = this.fragmentRef.get();
            if (giftListFragment == null) {
                return;
            }
            final FragmentActivity activity = giftListFragment.getActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Progress and reader mode are closed before either error path runs.
            ProgressDialogFragment.dismissIfShowing(activity);
            NfcHelper.scheduleDisableReaderMode(activity);
            giftListFragment.viewModel.getClass();
            if (TransitionViewModel.hasDeeplink(activity)) {
                final DialogParams dialogParams = new DialogParams();
                ErrorHandler.setErrorDialog(dialogParams, bean, activity.getApplicationContext());
                StandardAlertDialogFragment.showDialog(activity, dialogParams);
            }
            else {
                DucErrorHandler.handle(activity, bean, null);
            }
        }

        @Override
        public final void onTradeHistoryLoaded(final ClientFactory.StorageMode storageMode, final FssGetFssResultResultBean bean) {
            final FragmentActivity currentActivity = this.currentActivity();
            if (NfcUtils.isActivityGone(currentActivity)) {
                return;
            }
            final GiftListFragment giftListFragment;
            final CardDetails currentParameter = (giftListFragment = this.fragmentRef.get()).viewModel.currentParameter();
            if (currentParameter == null) {
                return;
            }
            // Reader mode and progress are closed before loadGifts, whose onStart opens a new
            // blocking progress dialog.
            NfcHelper.scheduleDisableReaderMode(currentActivity);
            ProgressDialogFragment.dismissIfShowing(currentActivity);
            final List tradeHistoryList = bean.getTradeHistoryList();
            final ArrayList<Transaction> list = new ArrayList<Transaction>();
            final Iterator<EdyHistoryEntry> iterator = tradeHistoryList.iterator();
            while (iterator.hasNext()) {
                list.add(FelicaHelper.convertTradeLog(iterator.next()));
            }
            currentParameter.historyList = list;
            CardDetails cardDetails;
            if (tradeHistoryList.isEmpty()) {
                cardDetails = currentParameter;
                cardDetails.recordIndex = (int)bean.getBalance();
            }
            else {
                // The first entry alone drives the update, e.g. balance 1500 and amount 500 give a
                // balance label of 1500 and a toast for 500.
                final EdyHistoryEntry edyHistoryEntry = (EdyHistoryEntry)tradeHistoryList.get(0);
                currentParameter.executionId = (int)edyHistoryEntry.getTradeNo();
                edyHistoryEntry.getTradeNo();
                cardDetails = currentParameter;
                cardDetails.recordIndex = (int)edyHistoryEntry.getBalance();
            }
            if (!tradeHistoryList.isEmpty()) {
                ToastHelper.show(giftListFragment.getContext(), giftListFragment.getString(R.string.EA_7110_textfield_gift_toast, new Object[] { NumberFormatter.formatNumber((int)((EdyHistoryEntry)tradeHistoryList.get(0)).getAmount()) }));
            }
            giftListFragment.balanceTextView.setText((CharSequence)giftListFragment.getString(R.string.EA_7810_viewcontroller_link_edy_balance, new Object[] { cardDetails.recordIndex }));
            ReviewPrompt.recordGift(currentActivity);
            // Card data is read again so the reload uses whatever is current in the view model.
            final CardDetails latestParameter = giftListFragment.viewModel.currentParameter();
            giftListFragment.loadGifts(latestParameter.edyNo, latestParameter.issuerId);
        }
    }

    /**
     * Holds the fragment weakly so a slow request cannot keep it alive.
     */
    public static final class GiftListLoadCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks
    {
        public final WeakReference<GiftListFragment> fragmentRef;

        public GiftListLoadCallback(final GiftListFragment referent) {
            this.fragmentRef = new WeakReference<GiftListFragment>(referent);
        }

        @Override
        public final void onStart(final Context context, final ApiRequest apiRequest, final ApiAsyncTask apiAsyncTask) {
            final UnregisteredCardGiftShowRequestBean unregisteredCardGiftShowRequestBean = (UnregisteredCardGiftShowRequestBean)apiRequest;
            final GiftListFragment giftListFragment = (GiftListFragment)this.fragmentRef.get();
            if (giftListFragment == null) {
                return;
            }
            final FragmentActivity activity = giftListFragment.getActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            final ConfirmDialogParams confirmDialogParams = new ConfirmDialogParams();
            confirmDialogParams.cancelListener = new ChargeCancelListener();
            ErrorHandler.setBlockingProgress(confirmDialogParams, activity);
            ProgressDialogFragment.showReplacing(activity, confirmDialogParams);
            giftListFragment.pendingRequest = apiAsyncTask;
        }

        @Override
        public final void onFailure(final ApiResponse apiResponse, final Context context, final ApiRequest apiRequest) {
            final GiftShowResultBean giftShowResultBean = (GiftShowResultBean)apiResponse;
            final UnregisteredCardGiftShowRequestBean unregisteredCardGiftShowRequestBean = (UnregisteredCardGiftShowRequestBean)apiRequest;
            final GiftListFragment giftListFragment = (GiftListFragment)this.fragmentRef.get();
            if (giftListFragment == null) {
                return;
            }
            final FragmentActivity activity = giftListFragment.getActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // The error dialog's dismiss listener finishes the activity when the tagged fragment
            // is present, so a failed load closes the screen.
            final DialogParams dialogParams = new DialogParams();
            dialogParams.dismissListener = new ChargeDismissListener();
            giftListFragment.viewModel.getClass();
            if (TransitionViewModel.hasDeeplink(activity)) {
                ErrorHandler.showCancellableError(activity, dialogParams, giftShowResultBean);
            }
            else {
                ErrorHandler.showErrorWithDialog(activity, giftShowResultBean, dialogParams, null);
            }
        }

        @Override
        public final void onSuccess(final ApiResponse apiResponse, final Context context, final ApiRequest apiRequest) {
            final GiftShowResultBean giftShowResultBean = (GiftShowResultBean)apiResponse;
            final UnregisteredCardGiftShowRequestBean unregisteredCardGiftShowRequestBean = (UnregisteredCardGiftShowRequestBean)apiRequest;
            final GiftListFragment giftListFragment = (GiftListFragment)this.fragmentRef.get();
            if (giftListFragment == null) {
                return;
            }
            final FragmentActivity activity = giftListFragment.getActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            ProgressDialogFragment.dismissIfShowing(activity);
            final List<GiftInfo> giftList = giftShowResultBean.getGiftList();
            // Close is shown only when there is nothing to pick, e.g. a null or zero-length gift
            // list.
            if (giftList == null || giftList.isEmpty()) {
                giftListFragment.closeButton.setVisibility(View.VISIBLE);
            }
            else {
                giftListFragment.closeButton.setVisibility(View.GONE);
            }
            final GiftListAdapter giftListAdapter = (GiftListAdapter)giftListFragment.giftListView.getAdapter();
            // The first response creates the adapter; later ones, such as the reload after a
            // purchase, replace its rows in place so the list view keeps the same adapter.
            if (giftListAdapter == null) {
                final GiftListAdapter adapter = giftListFragment.new GiftListAdapter(giftListFragment.getActivity(), giftList, new GiftFragmentListener(giftListFragment));
                giftListFragment.giftListView.setAdapter(adapter);
            }
            else {
                giftListAdapter.clear();
                new ArrayList<GiftInfo>(giftList);
                giftListAdapter.addAll(giftList);
                giftListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Has no fields and finds the fragment through the activity's FragmentManager by the tag
     * GIFT_CHARGE_FRAGMENT_TAG when acted on; with no such fragment the cancel does nothing.
     */
    public static final class ChargeCancelListener implements SerializableDialogAction
    {
        @Override
        public final void onAction(final FragmentActivity activity, final DialogInterface dialogInterface) {
            int noFlags = GiftListFragment.NO_FLAGS;
            final GiftListFragment giftListFragment = (GiftListFragment)activity.getSupportFragmentManager().findFragmentByTag("GIFT_CHARGE_FRAGMENT_TAG");
            if (giftListFragment != null) {
                giftListFragment.pendingRequest.cancel();
            }
        }
    }

    /**
     * On dismissal, finishes the activity only if the fragment with that tag is still in its
     * FragmentManager.
     */
    public static final class ChargeDismissListener implements SerializableDialogDismissListener
    {
        @Override
        public final void onDismiss(final FragmentActivity activity, final DialogInterface dialogInterface) {
            int noFlags = GiftListFragment.NO_FLAGS;
            if ((GiftListFragment)activity.getSupportFragmentManager().findFragmentByTag("GIFT_CHARGE_FRAGMENT_TAG") != null) {
                activity.finish();
            }
        }
    }
}
