/*
 * Finishes a successful charge. It saves the amount and in-app messaging values in AppPrefs, opens
 * the top page, finishes the charge activity and shows a toast with the amount. showCompletion
 * picks the event name and attribute from the activity's concrete class and stores them in static
 * fields, which completeCharge then reads. For CardRakutenIdCharge, completion waits for an
 * asynchronous device card info request; DeviceCardInfoListener may replace attributeValue with
 * the card's type ordinal before calling completeCharge. The statics hold whatever the most recent
 * showCompletion call or listener wrote.
 */
package app.charge2;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import app.charge.AppPrefs;
import app.edy.request.DeviceCardInfoRequester;
import app.format.NumberFormatter;
import toppage.TopPageParams;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge;
import jp.belvevio.edyapp.android.view.charge.CreditCardCharge;
import jp.belvevio.edyapp.android.view.charge.RakutenIdCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class ChargeResultHandler {

    // インアプリメッセージ用の保持値
    public static String analyticsEventName;
    /**
     * Written by showCompletion and possibly by DeviceCardInfoListener, then persisted by
     * completeCharge; the values are not passed as arguments.
     */
    public static String attributeKey;
    public static String attributeValue;

    /**
     * チャージ完了画面を表示し、画面を閉じます。
     *
     * @param charge チャージ画面
     * @param amount チャージ金額
     * @param edyNo Edy番号
     * @param cardKey カードに紐づくキー
     */
    public static void showCompletion(FragmentActivity charge, int amount, String edyNo, String cardKey) {
        // For this screen, completion is deferred until the device card info request succeeds or
        // fails. "dummyValue" remains the attribute value unless a matching card entry is found.
        if (charge instanceof CardRakutenIdCharge) {
            analyticsEventName = "complete-charge";
            attributeKey = "cardtype";
            attributeValue = "dummyValue";
            String requestEdyNo = edyNo;
            // The listener captures the amount and edyNo now, because completeCharge runs later
            // from the request callback rather than here.
            DeviceCardInfoRequester.execute(charge, new DeviceCardInfoListener(charge, amount, edyNo),
                    requestEdyNo, cardKey, null);

        } else if (charge instanceof RakutenIdCharge) {
            analyticsEventName = "complete-charge";
            attributeKey = "screenname";
            attributeValue = "complete-charge";
            completeCharge(charge, amount);

        } else if (charge instanceof BankCharge) {
            analyticsEventName = "complete-bankcharge";
            attributeKey = "screenname";
            attributeValue = "complete-bankcharge";
            completeCharge(charge, amount);

        } else if (charge instanceof CreditCardCharge) {
            analyticsEventName = "complete-sabikurecharge";
            attributeKey = "screenname";
            attributeValue = "complete-sabikurecharge";
            completeCharge(charge, amount);

        } else {
            // Other activity types clear the fields. completeCharge's type check also excludes
            // them, so the previously saved messaging values are left in AppPrefs.
            analyticsEventName = "";
            attributeKey = "";
            attributeValue = "";
            completeCharge(charge, amount);
        }
    }

    /** チャージ完了処理。 */
    public static void completeCharge(FragmentActivity activity, int amount) {
        // チャージの金額の情報をSPに登録する
        AppPrefs appprefs = AppPrefs.getInstance(activity.getApplicationContext());
        // The amount is saved before any navigation, so it is stored even for activity types that
        // skip the messaging values.
        AppPrefs.PrefKey.CHARGE_AMOUNT.getManipulator().set(amount, appprefs);

        // Only these four screen types persist the event name, key and value; the list matches the
        // branches of showCompletion.
        if ((activity instanceof CardRakutenIdCharge) || (activity instanceof RakutenIdCharge) || (activity instanceof BankCharge) || (activity instanceof CreditCardCharge)) {
            // インアプリメッセージ用の値を保存
            String eventName = analyticsEventName;
            String key = attributeKey;
            String value = attributeValue;
            AppPrefs prefs = AppPrefs.getInstance(activity.getApplicationContext());
            AppPrefs.PrefKey.INAPP_MESSAGING_EVENT_NAME.getManipulator().set(
                    eventName, prefs);
            AppPrefs.PrefKey.INAPP_MESSAGING_ATTRIBUTE_KEY.getManipulator().set(
                    key, prefs);
            AppPrefs.PrefKey.INAPP_MESSAGING_ATTRIBUTE_VALUE.getManipulator().set(
                    value, prefs);
        }
        // トップページへ遷移
        TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
        // The activity is finished after the top page is started. The toast then uses the
        // application context, because the activity is going away.
        activity.finish();
        Context appContext = activity.getApplicationContext();
        // The string resource is formatted with the amount as rendered by
        // NumberFormatter.formatNumber.
        String msg = appContext.getString(2131755433, NumberFormatter.formatNumber(amount));
        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * デバイスカード情報取得リスナです。
     */
    public static final class DeviceCardInfoListener implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * Held weakly so the pending request does not keep the activity alive. If it is collected
         * or finishing when the response arrives, completeCharge never runs, and neither the
         * amount nor the messaging values are saved.
         */
        public final WeakReference<FragmentActivity> activityRef;
        public final int amount;
        public final String edyNo;

        public DeviceCardInfoListener(FragmentActivity activity, int amount, String edyNo) {
            activityRef = new WeakReference<>(activity);
            this.amount = amount;
            this.edyNo = edyNo;
        }

        @Override
        public final void onStart(Context context, ApiRequest apiReq, ApiAsyncTask task) {
            // Only a cast; the start event triggers no work.
            final CardGetDeviceCardInfoRequestBean req = (CardGetDeviceCardInfoRequestBean) apiReq;
        }

        @Override
        public final void onSuccess(ApiResponse apiRes, Context context, ApiRequest apiReq) {
            final CardGetDeviceCardInfoResultBean res = (CardGetDeviceCardInfoResultBean) apiRes;
            final CardGetDeviceCardInfoRequestBean req = (CardGetDeviceCardInfoRequestBean) apiReq;
            final FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            List<CardGetDeviceCardInfoResultBean.NfcCardInfo> list = res.getNfcCardInfoList();
            if (list != null) {
                for (CardGetDeviceCardInfoResultBean.NfcCardInfo info : list) {
                    // Every entry whose number equals edyNo overwrites attributeValue, so with
                    // duplicate matches the last one with a non-null type wins. For example, a
                    // type with ordinal 2 stores "2".
                    if (info.getEdyNo().equals(edyNo)) {

                        CardGetDeviceCardInfoResultBean.EdyNoType edyNoType = info.getEdyNoType();
                        if (edyNoType != null) {
                            attributeValue = String.valueOf(edyNoType.ordinal());
                        }
                    }
                }
            }
            // With no entry for edyNo or a null list, the charge completes with the value set in
            // showCompletion.
            completeCharge(activity, amount);
        }

        @Override
        public final void onFailure(ApiResponse apiRes, Context context, ApiRequest apiReq) {
            final CardGetDeviceCardInfoResultBean res = (CardGetDeviceCardInfoResultBean) apiRes;
            final CardGetDeviceCardInfoRequestBean req = (CardGetDeviceCardInfoRequestBean) apiReq;
            final FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A failed lookup still completes the charge; the attribute value stays as
            // showCompletion set it.
            completeCharge(activity, amount);
        }
    }
}
