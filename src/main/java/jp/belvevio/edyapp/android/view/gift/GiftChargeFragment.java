/*
 * Shows the gifts waiting on one Edy card as a list and redeems the one the user taps.
 * showGiftCharge puts a fragment into a container, with the display filter, Edy number and IDm in
 * its arguments. onCreateView binds the list and sends the gift-list request, and
 * GiftRequestCallback then fills or refills GiftListAdapter, shows an empty-list notice or shows
 * errors. Each row's button gets a GiftItemClickListener, which starts a redemption that reports
 * back to GiftChargeCallback; after success that callback either goes to the top page or sends the
 * same list request again. The callbacks hold the fragment weakly and return early when its
 * activity is gone, and the dialog listeners find the fragment again by GIFT_CHARGE_FRAGMENT_TAG.
 */
package jp.belvevio.edyapp.android.view.gift;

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

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.analytics.params.Analytics;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ChargeMethodHost;
import edy.net.request.TaskHandler;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogDismissListener;
import params.ConfirmDialogParams;
import params.DialogParams;
import app.dialog.ProgressDialogFragment;
import app.dialog.ReadCardDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.error.DucErrorHandler;
import app.util.ClientFactory;
import app.util.TransactionState;
import app.format.NumberFormatter;
import gifttype.GiftDisplayFilter;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import felica.model.EdyHistoryEntry;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftStartResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;
import app.nfc3.NfcHelper;
import redemption.RedemptionLauncher;
import app.edy.request.GiftRequests;
import review.ReviewPrompt;
import app.dialog3.DialogStep;
import app.util2.ToastHelper;
import toppage.TopPageParams;

/**
 * ギフト受け取りフラグメント
 */
public class GiftChargeFragment extends Fragment implements TaskHandler {

    /**
     * ギフト受け取りビューホルダ
     */
    public static class CardInfoViewHolder {

        /** タイトル */
        @BindView(R.id.txt_gift_description)
        TextView description;

        /** 有効期限 */
        @BindView(R.id.txt_gift_date)
        TextView date;

        /** 金額 */
        @BindView(R.id.txt_gift_amount)
        TextView amount;

        /** 受け取る */
        @BindView(R.id.btn_gift_charge)
        Button button;

    }

    /**
     * ギフト受け取り一覧アダプタ
     */
    public final class GiftListAdapter extends ArrayAdapter<GiftShowResultBean.GiftInfo> {

        /** ギフト取り扱い種別 */
        public final GiftDisplayFilter type;
        /** ギフトリスナ */
        public final GiftItemListener listener;

        /**
         * ギフト受け取り一覧アダプタコンストラクタ。
         *
         * @param context    アクティビティ
         * @param type       ギフト取り扱い種別
         * @param objects    ギフト情報リスト
         * @param listener   ギフトリスナ
         */
        public GiftListAdapter(final FragmentActivity context,
                final GiftDisplayFilter type,
                final List<GiftShowResultBean.GiftInfo> objects,
                final GiftItemFragmentListener listener) {
            // Every row is inflated from card_of_gift in the overridden getView, so the layout
            // given here is only ArrayAdapter's own default.
            super(context, R.layout.card_of_gift, objects);
            this.type = type;
            this.listener = listener;
            // ArrayAdapter shows the objects list it is given, while gifts is a separate copy;
            // GiftItemClickListener passes the size of this copy on as the gift count.
            this.gifts = new ArrayList<>(objects);
        }

        /** ギフト情報リスト */
        public ArrayList<GiftShowResultBean.GiftInfo> gifts;

        /**
         * When the list recycles a row, convertView is reused. A new row is inflated once, bound
         * to a new CardInfoViewHolder, and the holder is kept in the view's tag, so a recycled row
         * only has its texts and click listener replaced.
         */
        @Override
        public View getView(final int position,
                final View convertView,
                final ViewGroup parent) {

            CardInfoViewHolder holder;
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.card_of_gift, parent, false);
                holder = new CardInfoViewHolder();
                ButterKnife.bind(holder, view);
                view.setTag(holder);
            } else {
                holder = (CardInfoViewHolder) view.getTag();
            }

            // getItem reads ArrayAdapter's own list, not the gifts copy.
            GiftShowResultBean.GiftInfo info = getItem(position);

            // タイトル
            holder.description.setText(info.getGiftTitle());

            // 有効期限
            String effectiveDate = info.getEffectiveDate();
            // Takes the first eight characters in groups of 4, 2 and 2 joined by slashes, so
            // "12345678" is shown as "1234/56/78". A value shorter than eight characters makes
            // substring throw StringIndexOutOfBoundsException, and anything after the eighth
            // character is dropped.
            StringBuilder date = new StringBuilder(10)
                    .append(effectiveDate.substring(0, 4))
                    .append("/")
                    .append(effectiveDate.substring(4, 6))
                    .append("/")
                    .append(effectiveDate.substring(6, 8));
            holder.date.setText(date.toString());

            // 金額
            holder.amount.setText(NumberFormatter.formatNumber(info.getAmount()));

            // ボタン
            int textResId = type == GiftDisplayFilter.NORMAL
                    ? R.string.card_of_gift_charge_button
                    : R.string.history_of_gift_button;
            // The label depends on the adapter's filter: NORMAL shows the charge label, and every
            // other filter shows the history label.
            holder.button.setText(textResId);
            // A new listener is set on each bind and replaces the one left from the row's previous
            // item, so a recycled button acts on the gift it now shows.
            holder.button.setOnClickListener(new GiftItemClickListener(this, info));

            return view;
        }

    }

    /**
     * ギフト取得リクエスト時のコールバック
     */
    public static final class GiftRequestCallback
            implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /** ギフト受け取りフラグメントの弱参照 */
        public final WeakReference<GiftChargeFragment> fragmentRef;

        /**
         * ギフト取得リクエスト時のコールバックコンストラクタ。
         *
         * @param fragment ギフト受け取りフラグメント
         */
        public GiftRequestCallback(final GiftChargeFragment fragment) {
            // The fragment is held weakly, so it can be collected while the request runs; each
            // callback reads it back and checks its activity first.
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Shows a blocking progress dialog whose cancel action is RetryOnDismissListener, and
         * stores the running task in callback so that listener can cancel it. Both steps are
         * skipped when the activity is gone.
         */
        @Override
        public void onStart(final Context context,
                final ApiRequest apiRequest,
                final ApiAsyncTask apiAsyncTask) {
            GiftShowRequestBean req = (GiftShowRequestBean) apiRequest;
            GiftChargeFragment fragment = fragmentRef.get();
            FragmentActivity activity = fragment.getActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // プログレス表示
            ConfirmDialogParams params = new ConfirmDialogParams();
            // The cancel listener holds no fragment. When the progress dialog is cancelled, it
            // finds the fragment by tag and cancels the task stored below.
            params.cancelListener = new RetryOnDismissListener();
            ErrorHandler.setBlockingProgress(params, activity);
            ProgressDialogFragment.showReplacing(activity, params);

            // キャンセル用にタスクを保持する
            fragment.callback = apiAsyncTask;
        }

        /**
         * Maps the response to an ErrorHandler action. Any action other than ERROR_DIALOG is
         * handed to showError as it is, and the progress dialog is not dismissed here. Only
         * ERROR_DIALOG dismisses progress here and shows an alert whose dismissal finishes the
         * activity through FinishOnDismissListener.
         */
        @Override
        public void onFailure(final ApiResponse apiResponse,
                final Context context,
                final ApiRequest apiRequest) {
            GiftShowResultBean res = (GiftShowResultBean) apiResponse;
            GiftShowRequestBean req = (GiftShowRequestBean) apiRequest;

            GiftChargeFragment fragment = fragmentRef.get();
            FragmentActivity activity = fragment == null ? null : fragment.getActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ErrorHandler.ErrorAction reaction =
                    ErrorHandler.resolveErrorAction(res);
            if (reaction != ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ErrorHandler.showError(activity, res, reaction);
                return;
            }

            ProgressDialogFragment.dismissIfShowing(activity);
            DialogParams params = new DialogParams();
            ErrorHandler.setErrorDialog(params, res, context);
            params.dismissListener = new FinishOnDismissListener();
            StandardAlertDialogFragment.showDialog(activity, params);
        }

        /**
         * Dismisses progress and then branches on the returned list. An empty list shows a
         * non-cancelable notice that finishes the activity when it is dismissed. The first
         * non-empty result creates and sets the adapter, using the filter from the fragment's
         * arguments. A later result, such as the reload after a redemption, refills the existing
         * adapter.
         */
        @Override
        public void onSuccess(final ApiResponse apiResponse,
                final Context context,
                final ApiRequest apiRequest) {
            GiftShowResultBean res = (GiftShowResultBean) apiResponse;
            GiftShowRequestBean req = (GiftShowRequestBean) apiRequest;
            GiftChargeFragment fragment = fragmentRef.get();
            FragmentActivity activity = fragment == null ? null : fragment.getActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // プログレス非表示
            ProgressDialogFragment.dismissIfShowing(activity);

            // ギフトがなければ画面を閉じる
            List<GiftShowResultBean.GiftInfo> gifts = res.getGiftList();
            if (gifts.isEmpty()) {
                DialogParams params = new DialogParams();
                params.message =
                        context.getString(R.string.mg1526E_no_history);
                params.positiveLabel =
                        context.getString(R.string.mg1526E_no_history_ok);
                params.cancelable = false;
                params.dismissListener = new FinishOnDismissListener();
                StandardAlertDialogFragment.showDialog(activity, params);
                return;
            }

            GiftListAdapter adapter =
                    (GiftListAdapter) fragment.giftListView.getAdapter();
            // The adapter is null only before the first successful load, because this is the only
            // place the list gets an adapter.
            if (adapter == null) {
                // ギフト一覧
                Bundle parameters = fragment.getArguments();
                GiftDisplayFilter type =
                        (GiftDisplayFilter) parameters.getSerializable(
                                GIFT_CHARGE_TYPE);
                adapter = fragment.new GiftListAdapter(
                        fragment.getActivity(),
                        type,
                        gifts,
                        new GiftItemFragmentListener(fragment));
                fragment.giftListView.setAdapter(adapter);
                return;
            }

            // アダプタ再構築
            adapter.clear();
            // gifts is replaced by a fresh copy, and clear and addAll refill ArrayAdapter's own
            // list, so the count passed to the next redemption matches the rows now shown.
            adapter.gifts = new ArrayList<>(gifts);
            adapter.addAll(gifts);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * ギフト受け取りアイテムリスナ
     */
    public interface GiftItemListener {
    }

    /**
     * ギフト受け取りアイテムフラグメントリスナ
     */
    public static final class GiftItemFragmentListener
            implements GiftItemListener {

        /** ギフト受け取りフラグメントの弱参照 */
        public final WeakReference<GiftChargeFragment> fragmentRef;

        /**
         * ギフト受け取りアイテムフラグメントリスナコンストラクタ。
         *
         * @param fragment ギフト受け取りフラグメント
         */
        public GiftItemFragmentListener(final GiftChargeFragment fragment) {
            // The listener carries the fragment weakly; GiftItemClickListener.performClick casts
            // the adapter's listener to this class to reach the fragment.
            fragmentRef = new WeakReference<>(fragment);
        }

    }

    /**
     * ギフト受け取りコールバック
     */
    public static final class GiftChargeCallback
            implements RedemptionLauncher.Callback {

        /** ギフト受け取りフラグメントの弱参照 */
        public final WeakReference<GiftChargeFragment> fragmentRef;

        /** 案内表示 */
        public final DialogStep action;
        /** ギフト数 */
        public final int count;

        /**
         * ギフト受け取りコールバックコンストラクタ。
         *
         * @param fragment ギフト受け取りフラグメント
         * @param count    ギフト数
         * @param action   案内表示
         */
        public GiftChargeCallback(final GiftChargeFragment fragment,
                final int count,
                final DialogStep action) {
            // count is the number of gifts listed when the redemption began, and onFssSuccess uses
            // it to choose between going to the top page and reloading. action is the step object
            // that shows the touch notice, info and caution screens.
            fragmentRef = new WeakReference<>(fragment);
            this.count = count;
            this.action = action;
        }

        /**
         * Returns false and does nothing when the activity is gone. Otherwise it turns NFC reader
         * mode on for EXTERNAL storage, shows the touch notice and returns true. onFssError,
         * onFssSuccess and the non-INTERNAL branch of onTransactionError later schedule reader
         * mode off again.
         */
        @Override
        public boolean onStart(final ClientFactory.StorageMode mode) {
            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return false;
            }

            if (mode == ClientFactory.StorageMode.EXTERNAL) {
                // Reader/Writeモードの有効化
                NfcHelper.enableReaderMode(activity);
            }

            // FeliCaタッチ画面
            action.showNotice(activity);
            return true;
        }

        @Override
        public void onInfo() {
            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // FeliCaタッチ画面
            action.showInfo(activity);
        }

        /**
         * Shows the card-read dialog; onCaution and the non-INTERNAL error path dismiss it.
         */
        @Override
        public void onShowReadDialog() {
            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ReadCardDialogFragment.show(
                    activity,
                    false,
                    false);
        }

        /**
         * Hands the start response to ErrorHandler.showErrorWithDialog with no extra listeners.
         */
        @Override
        public void onStartResult(final GiftStartResultBean res) {
            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ErrorHandler.showErrorWithDialog(activity, res, null, null);
        }

        /**
         * The read dialog is dismissed before the caution step is shown, so the two are not on
         * screen together.
         */
        @Override
        public void onCaution() {
            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // 警告表示
            ReadCardDialogFragment.dismissIfShowing(activity);
            action.showCaution(activity);
        }

        /**
         * The progress dialog is dismissed in both branches. INTERNAL storage errors go to
         * FelicaHelper.showInternalError. Any other mode first schedules reader mode off and
         * closes the read dialog, then shows the error dialog.
         */
        @Override
        public void onTransactionError(final TransactionState state,
                final ClientFactory.StorageMode mode) {
            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ProgressDialogFragment.dismissIfShowing(activity);
            if (mode == ClientFactory.StorageMode.INTERNAL) {
                FelicaHelper.showInternalError(state, activity, null);
            } else {
                NfcHelper.scheduleDisableReaderMode(activity);
                ReadCardDialogFragment.dismissIfShowing(activity);
                FelicaHelper.showErrorDialog(activity, state);
            }
        }

        @Override
        public void onMessage(final String message) {
            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            FelicaHelper.showDialog(activity, message, null);
        }

        /**
         * Reader mode is scheduled off only for EXTERNAL storage, the same mode in which onStart
         * turned it on; the result is then handled by DucErrorHandler.
         */
        @Override
        public void onFssError(final ClientFactory.StorageMode mode,
                FssGetFssResultResultBean res, boolean isReader) {

            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ProgressDialogFragment.dismissIfShowing(activity);
            if (mode == ClientFactory.StorageMode.EXTERNAL) {
                NfcHelper.scheduleDisableReaderMode(activity);
            }
            DucErrorHandler.handle(activity, res, null);
        }

        /**
         * Completes a successful redemption. It schedules reader mode off for EXTERNAL, dismisses
         * progress, records the gift for the review prompt, tracks the redemption and shows a
         * toast with the amount, and then either goes to the top page or reloads the list.
         */
        @Override
        public void onFssSuccess(
                final ClientFactory.StorageMode mode,
                final FssGetFssResultResultBean res) {

            FragmentActivity activity = fragmentActivity();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            GiftChargeFragment fragment = fragmentRef.get();

            if (mode == ClientFactory.StorageMode.EXTERNAL) {
                NfcHelper.scheduleDisableReaderMode(activity);
            }
            ProgressDialogFragment.dismissIfShowing(activity);

            // 本件トランザクションから金額を取得する
            List<EdyHistoryEntry> transactions = res.getTradeHistoryList();
            // The first entry's amount is taken as the amount of this redemption; an empty history
            // has none, and no toast is shown.
            long charge = transactions.isEmpty() ? 0 : transactions.get(0).getAmount();

            // ギフト受け取りを記録する
            ReviewPrompt.recordGift(activity);

            int zero = GiftChargeFragment.zero;

            // ギフト取り扱い種別
            Bundle args = fragment.getArguments();
            GiftDisplayFilter type =
                    (GiftDisplayFilter) args.getSerializable(GIFT_CHARGE_TYPE);

            // 解析
            Context context = fragment.getContext();
            // The NORMAL filter also sends the redemption_done event and uses message mg1736C_ok,
            // while every other filter uses mg1735C_ok. Both format the amount after narrowing it
            // to int.
            if (type == GiftDisplayFilter.NORMAL) {
                Analytics.trackEvent(
                        null,
                        "[Android_app]gift:redemption_done",
                        null);

                // トーストをメッセージを表示する
                String msg = fragment.getString(
                        R.string.mg1736C_ok,
                        NumberFormatter.formatNumber((int) charge));
                if (!transactions.isEmpty()) {
                    ToastHelper.show(context, msg);
                }
            } else {
                // トーストをメッセージを表示する
                String msg = fragment.getString(
                        R.string.mg1735C_ok,
                        NumberFormatter.formatNumber((int) charge));
                if (!transactions.isEmpty()) {
                    ToastHelper.show(context, msg);
                }
            }
            // With count 1, the only listed gift was just taken, so TopPage is started. With count
            // 3, the list request is sent again with the Edy number, IDm and filter from the
            // arguments, and GiftRequestCallback.onSuccess refills the adapter with the returned
            // list.
            if (count == 1) {
                TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
            } else {
                // ギフト一覧を再取得する
                Bundle params = fragment.getArguments();
                GiftDisplayFilter giftChargeType =
                        (GiftDisplayFilter) params.getSerializable(
                                GIFT_CHARGE_TYPE);
                String edyNo = params.getString(GIFT_CHARGE_EDY_NO);
                String idm = params.getString(GIFT_CHARGE_IDM);
                GiftRequests.showGift(
                        fragment.getContext(),
                        new GiftRequestCallback(fragment),
                        edyNo,
                        idm,
                        giftChargeType.getGiftDisplayFilter());
            }
        }

        /**
         * 対応するフラグメントのアクティビティを取得。
         *
         * @return Activity
         */
        public FragmentActivity fragmentActivity() {
            // Returns null when the fragment has been collected or is not attached; each caller in
            // this class passes the result straight to NfcUtils.isActivityGone.
            Fragment fragment = fragmentRef.get();
            return fragment == null ? null : fragment.getActivity();
        }

    }

    /**
     * 完了後にこの画面を閉じるリスナ
     */
    public static final class FinishOnDismissListener
            implements SerializableDialogDismissListener {

        @Override
        public void onDismiss(final FragmentActivity activity,
                final DialogInterface dialog) {
            int zero = GiftChargeFragment.zero;

            // The listener keeps no reference of its own. It finishes the host activity only if
            // the fragment manager still has a fragment registered under GIFT_CHARGE_FRAGMENT_TAG.
            GiftChargeFragment fragment = (GiftChargeFragment) activity
                    .getSupportFragmentManager().findFragmentByTag(GIFT_CHARGE_FRAGMENT_TAG);
            if (fragment != null) {
                activity.finish();
            }
        }

    }

    /**
     * プログレスダイアログの操作で通信をキャンセルするリスナ
     */
    public static final class RetryOnDismissListener
            implements SerializableDialogAction {

        @Override
        public void onAction(final FragmentActivity activity,
                final DialogInterface dialog) {
            int zero = GiftChargeFragment.zero;

            // Finds the fragment by tag and cancels the task that GiftRequestCallback.onStart
            // stored in callback; nothing here sends the request again.
            GiftChargeFragment fragment = (GiftChargeFragment) activity
                    .getSupportFragmentManager().findFragmentByTag(GIFT_CHARGE_FRAGMENT_TAG);
            if (fragment != null) {
                fragment.callback.cancel();
            }
        }

    }

    /**
     * 常に0
     */
    public static final int zero;

    static {
        zero = 0;
    }

    /** フラグメントタグ */
    /* package */ static final String GIFT_CHARGE_FRAGMENT_TAG =
            "GIFT_CHARGE_FRAGMENT_TAG";

    /** ギフト取り扱い種別 */
    static final String GIFT_CHARGE_TYPE = "GIFT_CHARGE_TYPE";

    /** EdyNo */
    static final String GIFT_CHARGE_EDY_NO = "GIFT_CHARGE_EDY_NO";

    /** IDm */
    static final String GIFT_CHARGE_IDM = "GIFT_CHARGE_IDM";

    /** ギフト一覧 */
    @BindView(R.id.list_of_gift)
    /* package */ ListView giftListView;

    /** サービス呼び出し */
    public ChargeMethodHost callback;

    /** Butter Knifeアンバインダ */
    public Unbinder unbinder;

    /**
     * ギフトフラグメント表示。
     *
     * @param activity     アクティビティ
     * @param id           表示する場所（フレームレイアウトのID）
     * @param type        ギフト取り扱い種別
     * @param edyNo        EdyNo
     * @param idm          IDm
     */
    public static void showGiftCharge(
            final FragmentActivity activity,
            final int id,
            final GiftDisplayFilter type,
            final String edyNo,
            final String idm) {

        // 表示パラメータは受け取りボタン表示とカード番号
        FragmentManager manager = activity.getSupportFragmentManager();
        // The filter, Edy number and IDm put into the arguments here are read back by
        // onCreateView, onSuccess and onFssSuccess.
        Fragment fragment = new GiftChargeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GIFT_CHARGE_TYPE, type);
        bundle.putString(GIFT_CHARGE_EDY_NO, edyNo);
        bundle.putString(GIFT_CHARGE_IDM, idm);
        fragment.setArguments(bundle);

        // フラグメントの追加
        FragmentTransaction transaction =
                manager.beginTransaction();
        // Replaces whatever is in the container with this id, and registers the fragment under the
        // tag the dialog listeners look up.
        transaction.replace(
                id,
                fragment,
                GIFT_CHARGE_FRAGMENT_TAG);
        // commitAllowingStateLoss lets this run even after the activity has saved its state, for
        // example from GiftChargeListDetail.onBackPressed. In that case the replacement can be
        // missing after the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * callback holds the running request task, set here or by GiftRequestCallback.onStart, and
     * RetryOnDismissListener cancels whatever it holds.
     */
    @Override
    public void setHandler(final ChargeMethodHost callback) {
        this.callback = callback;
    }

    @Override
    public ChargeMethodHost getHandler() {
        return callback;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // フラグメントの初期化
        View parent = inflater.inflate(
                R.layout.giftlist,
                container,
                false);
        // Views are bound before the request is sent, because the request's onSuccess reads
        // giftListView. Each call, including one that recreates the view after onDestroyView,
        // sends a fresh gift-list request.
        unbinder = ButterKnife.bind(this, parent);

        // ギフト取り扱い種別
        Bundle parameters = getArguments();
        GiftDisplayFilter type =
                (GiftDisplayFilter) parameters.getSerializable(GIFT_CHARGE_TYPE);
        String edyNo = parameters.getString(GIFT_CHARGE_EDY_NO);
        String idm = parameters.getString(GIFT_CHARGE_IDM);

        // EdyNo
        TextView chargeEdyNo = parent.findViewById(R.id.charge_edy_no);
        chargeEdyNo.setText(AppUtils.formatWithSpaces(edyNo));

        // ギフト一覧を取得する
        GiftRequests.showGift(
                getContext(),
                new GiftRequestCallback(this),
                edyNo,
                idm,
                type.getGiftDisplayFilter());
        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears giftListView through the binding. A second unbind throws, so each unbind must
        // match exactly one bind in onCreateView.
        unbinder.unbind();
    }

}
