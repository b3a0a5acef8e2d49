/*
 * Posts status-bar notifications for a balance amount, card messages, payments and charges. Each
 * public show method fills a NotificationRequest and passes it to showNotification, which picks
 * the channel and tap intent from the request type, cancels the earlier notification held under
 * the same ID, and builds the new one with NotificationCompat. Before building, ensureChannel
 * registers the chosen channel on Android 8.0 and later, where a notification sent to a missing
 * channel is not shown. showNotification also writes the timestamp and ongoing flag back into the
 * request it receives.
 */
package app.charge;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Locale;

import felica.model.CardDetails;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.common.activity.NotificationExecuteDummyActivity;
import app.format.NumberFormatter;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.top.TopPage;
import setup.ChannelSetup;

/**
 * 通知ユーティリティクラス
 *
 */
public final class NotificationHelper {

    /**
     *  チャンネルの種類を定義
     */
    public enum ChannelType {
        /**
         * Each constant pairs the channel ID registered with the system and the string resource
         * used as the channel's visible name; showNotification picks one by request type and
         * ensureChannel creates it on first use.
         */
        OSHIRASE    ("jp.belvevio.edyapp_01_OSHIRASE", R.string.ChannelName_01),
        CHARGE      ("jp.belvevio.edyapp_02_CHARGE", R.string.ChannelName_02_3),
        OTHER_SYSTEM("jp.belvevio.edyapp_09_OTHER_SYSTEM", R.string.ChannelName_2_5),
        ;

        public final String channelId;
        public final int channelNameId;

        ChannelType(String id, int nameId){
            channelId = id;
            channelNameId = nameId;
        }
    }

    // -----------------------------------------------------------------------------------------
    // パブリックメソッド
    // -----------------------------------------------------------------------------------------

    /**
     * 金額を通知する
     * @param context context
     * @param balance 金額
     */
    public static void showAmountNotification(Context context, int balance) {
        // Type 4 selects the OTHER_SYSTEM channel and a tap intent for the other-system link page;
        // expanded puts the text in big-text style so all of it shows when the notification is
        // expanded. The balance is formatted by NumberFormatter before going into the sys_0014
        // template.
        NotificationRequest request = new NotificationRequest();
        request.context = context;
        request.title = context.getString(R.string.sys_0010);
        request.message = context.getString(R.string.sys_0014,
                NumberFormatter.formatNumber(balance));
        request.iconResId = R.drawable.appicon_notify;
        request.type = 4;
        request.expanded = true;

        showNotification(request);
    }

    /**
     * メッセージを通知する
     * @param context context
     * @param errorId 通知するメッセージ
     */
    public static void showCardNotification(Context context, String errorId) {
        // Same setup as the amount notification but the given string is shown unchanged; because
        // both use type 4 they share one notification ID, so each replaces the other.
        NotificationRequest request = new NotificationRequest();
        request.context = context;
        request.title = context.getString(R.string.sys_0010);
        request.message = errorId;
        request.iconResId = R.drawable.appicon_notify;
        request.type = 4;
        request.expanded = true;

        showNotification(request);
    }

    /**
     * チャージのチャンネルでメッセージを通知する
     * @param context context
     * @param paymentStore 通知するメッセージ
     */
    public static void showPaymentNotification(Context context,
                                        String paymentStore) {

        // Type 1 with no url set means a tap opens TopPage through a launcher intent; expanded
        // stays false, so no big-text style is applied.
        NotificationRequest request = new NotificationRequest();
        request.context = context;
        Locale.getDefault();
        request.title = context.getString(R.string.sys_0010) + " " + context.getString(R.string.sys_0011);
        request.message = paymentStore;
        request.iconResId = R.drawable.appicon_notify;
        request.type = 1;

        showNotification(request);
    }

    /**
     * チャージのチャンネルでメッセージを通知する
     * @param context context
     * @param chargeSource 通知するメッセージ
     */
    public static void showChargeNotification(Context context, String chargeSource) {

        // Builds the same request as showPaymentNotification, so charge and payment notifications
        // share the type-1 ID and replace each other.
        NotificationRequest request = new NotificationRequest();
        request.context = context;
        Locale.getDefault();
        request.title = context.getString(R.string.sys_0010) + " " + context.getString(R.string.sys_0011);
        request.message = chargeSource;
        request.iconResId = R.drawable.appicon_notify;
        request.type = 1;

        showNotification(request);
    }

    /**
     * 通知を表示する
     *
     * @param request
     *            通知内容
     */
    public static void showNotification(NotificationRequest request) {
        Context context = request.context;
        int type = request.type;
        String url = request.url;
        CardDetails cardInfo = request.cardInfo;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager cancelManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ID scales with the type, so each type has its own ID: type 1 uses the sys_0010
        // resource value itself and type 4 four times it. Cancelling first removes the previous
        // notification of that type before the new one is posted under the same ID.
        int notifyId = R.string.sys_0010 * type;
        cancelManager.cancel(notifyId);

        // 通知をタップしたときのインテント
        PendingIntent contentIntent;
        Intent intent;
        ChannelType channelType;
        // Type selects both channel and tap target: 1 and 2 use CHARGE, 4 uses OTHER_SYSTEM, and
        // any other value is reported to ErrorReporter and falls back to OTHER_SYSTEM with no
        // intent.
        switch (type) {
        case 1:
            channelType = ChannelType.CHARGE;
            if (url == null) {
                intent = new Intent(context, TopPage.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            } else {
                intent = new Intent(context, NotificationExecuteDummyActivity.class);
                intent.putExtra("NOTIFICATION_EXECUTE_MODE", url.startsWith("edylink") ? 3 : 2);
                intent.putExtra("NOTIFICATION_EXECUTE_URL", url);
            }
            break;
        case 2:
            channelType = ChannelType.CHARGE;
            // Type 2 reads cardInfo.edyNo, so the caller must set cardInfo for this type; none of
            // the public show methods here builds a type-2 request.
            intent = new Intent(context, NotificationExecuteDummyActivity.class);
            intent.putExtra("NOTIFICATION_EXECUTE_MODE", 4);
            intent.putExtra("NOTIFICATION_EXECUTE_URL", context.getString(R.string.url_auto_charge_history));
            intent.putExtra("edyNo", cardInfo.edyNo);
            intent.putExtra("isBackToTop", false);
            break;
        case 4:
            channelType = ChannelType.OTHER_SYSTEM;
            intent = new Intent(context, NotificationExecuteDummyActivity.class);
            intent.putExtra("NOTIFICATION_EXECUTE_MODE", 2);
            intent.putExtra("NOTIFICATION_EXECUTE_URL", context.getString(R.string.url_card_other_system_link));
            break;
        default:
            ErrorReporter.getInstance().recordException(new UnexpectedCaseException("unexpected notification request"));
            channelType = ChannelType.OTHER_SYSTEM;
            intent = null;
            break;
        }
        int flags = EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.S) ? 304087040 : 270532608;
        // The flag set depends on whether the device runs Android 12 (S) or later; request code 0
        // is used for every type.
        contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

        // These assignments replace whatever the caller set, so every notification is ongoing and
        // stamped with the moment it is posted.
        request.timestamp = System.currentTimeMillis();
        request.ongoing = true;

        // Must run before notify so that the channel named in the builder exists on Android 8.0
        // and later.
        ensureChannel(context, channelType);
        context = request.context;
        final String contentTitle = request.title;
        final String contentText = request.message;
        String tickerText = request.tickerText;
        // ティッカーが未指定の場合は本文を使う
        if (StringHelper.isEmpty(tickerText)) {
            tickerText = contentText;
        }

        androidx.core.app.NotificationCompat.Builder builder;
        builder = new androidx.core.app.NotificationCompat.Builder(context, channelType.channelId);

        // When no PendingIntent is available, a blank Intent is wrapped instead so the builder
        // always gets a content intent.
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        } else {
            int flag = EnvironmentUtil.isSdkAtLeast(Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), flag));
        }

        // Title
        if (contentTitle != null) {
            builder.setContentTitle(contentTitle);
        }

        if (contentText != null) {
            // Big-text style applies only when expanded is set; the plain content text is set
            // either way and is what shows when collapsed.
            if (request.expanded) {
                androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
                style.bigText(contentText);
                builder.setStyle(style);
            }
            builder.setContentText(contentText);
        }


        // tickerText
        if (tickerText != null) {
            builder.setTicker(tickerText);
        }

        // small Icon
        builder.setSmallIcon(request.iconResId);

        final boolean ongoing = request.ongoing;
        final long timeStamp = request.timestamp;
        builder.setWhen(timeStamp);
        builder.setOngoing(ongoing);

        builder.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary));
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * Android 8.0 以上でチャンネルが生成されていないときにチャンネルを作成する
     */
    @SuppressLint("NewApi")
    public static void ensureChannel(Context context, ChannelType channelType) {
        // Channels exist only from Android 8.0 (O), so nothing is created on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing system service is reported instead of thrown, and no channel is created.
        if (notificationManager == null) {
            ErrorReporter.getInstance().recordException(new UnexpectedCaseException("notificationManager == null"));
            return;
        }
        // An existing channel is left as it is, so its name and importance stay as first created
        // even if the string resource changes.
        NotificationChannel channel = notificationManager.getNotificationChannel(channelType.channelId);
        if(channel != null) {
            return;
        }
        ChannelSetup.prepare();
        String channelName = context.getString(channelType.channelNameId);
        // The name comes from the constant's string resource at creation time, and ChannelFactory
        // gives the channel low importance.
        channel = ChannelFactory.createChannel(channelType.channelId, channelName);
        notificationManager.createNotificationChannel(channel);
    }

    // -----------------------------------------------------------------------------------------
    // ヘルパークラス
    // -----------------------------------------------------------------------------------------

    /** 通知の内容 */
    public static final class NotificationRequest {
        /**
         * Mutable holder filled by the show methods; context and type must be set, url is read
         * only for type 1 and cardInfo only for type 2, while ongoing and timestamp are
         * overwritten by showNotification.
         */
        public Context context;
        public String tickerText;
        public String title;
        public String message;
        public int iconResId;
        /** 通知の種類 (1, 2, 4) */
        public int type;
        public CardDetails cardInfo;
        public String url;
        public boolean ongoing;
        public long timestamp;
        public boolean expanded;
    }

}
