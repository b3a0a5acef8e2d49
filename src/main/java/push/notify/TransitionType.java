package push.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Where a push leads when the user taps it (its notification, or the popup's button): the server's
 * "transType" code.
 */
public enum TransitionType {
    /** No destination (such a push is refused). */
    NONE(0),
    /** Opens the app; an edylink:// URL in the push names the screen. */
    EDY_APPLICATION(1),
    /** Opens the push's URL in the browser (the push must carry a URL). */
    STANDARD_BROWSER(2);

    private final int outerIf;

    TransitionType(int outerIf) {
        this.outerIf = outerIf;
    }

    /** Unknown codes map to NONE. */
    public static TransitionType getTransitionType(int code) {
        for (TransitionType type : values()) {
            if (type.outerIf == code) {
                return type;
            }
        }
        return NONE;
    }

    public int getOuterIf() {
        return outerIf;
    }

    /** The intent the tap sends, or null for NONE. */
    public PendingIntent getPendingIntent(Context context, PushNotifyBean bean) {
        Intent intent;
        switch (this) {
            case EDY_APPLICATION:
                String url = bean.getUrl();
                if (url != null && url.startsWith("edylink")) {
                    // the link as the app receives links (EdyLinkReceiver hands it to Start, which opens what it names)
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
                } else {
                    // the app's launcher screen
                    intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(context.getPackageName());
                }
                break;
            case STANDARD_BROWSER:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
                break;
            default:
                return null;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, outerIf, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
