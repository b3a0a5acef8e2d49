package push.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.push.PushNotifyPopupActivity;

/**
 * How a push is shown to the user: the server's "notiType" code.
 */
public enum NotifyType {
    /** Not shown (such a push is refused). */
    NONE(0),
    /** A status-bar notification on the news channel; a tap follows the push's transition. */
    NOTIFICATION(1),
    /** A dialog over whatever shows ({@link PushNotifyPopupActivity}); its button follows the transition. */
    POPUP(2);

    /** The news channel (the app's channel of notices). */
    public static final String CHANNEL_ID = "jp.belvevio.edyapp_01_OSHIRASE";

    private final int outerIf;

    NotifyType(int outerIf) {
        this.outerIf = outerIf;
    }

    /** Unknown codes map to NONE. */
    public static NotifyType getUserNotifyType(int code) {
        for (NotifyType type : values()) {
            if (type.outerIf == code) {
                return type;
            }
        }
        return NONE;
    }

    public int getOuterIf() {
        return outerIf;
    }

    /** Shows the push the way this type says. */
    public void doUserNotify(Context context, PushNotifyBean bean) {
        switch (this) {
            case NOTIFICATION:
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(bean.getTitle())
                        .setContentText(bean.getMessage())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(bean.getMessage()))
                        .setAutoCancel(true)
                        .setContentIntent(bean.getTransitionType().getPendingIntent(context, bean));
                // one notification per push purpose: a newer push of the same purpose replaces the older
                manager.notify(R.string.push_channel_name + bean.getPurpose().getOuterIf(), builder.build());
                break;
            case POPUP:
                Intent intent = new Intent(context, PushNotifyPopupActivity.class);
                intent.putExtra(PushNotifyBean.KEY, bean);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** Same as {@link #doUserNotify}. */
    public void show(Context context, PushNotifyBean bean) {
        doUserNotify(context, bean);
    }
}
