package giftlist;

import androidx.lifecycle.ViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.NoticeKey;

/**
 * State of the card-issuer gift list: the notice shown above the list, read once from the remote setting
 * enaviNotificationMessage (a JSON object with "message", HTML, and "url"); null when the setting is empty or
 * not an object.
 */
public class GiftViewModel extends ViewModel {

    /** A notice: its HTML text and the page it links to. */
    public static final class Notification {
        public final String message;
        public final String url;

        public Notification(String message, String url) {
            this.message = message;
            this.url = url;
        }
    }

    public final Notification notification;

    public GiftViewModel() {
        this.notification = parse(NoticeKey.ENAVI_NOTIFICATION_MESSAGE.getValueAsString());
    }

    static Notification parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new Notification(object.optString("message", null), object.optString("url", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
