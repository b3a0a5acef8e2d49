package giftlist;

import androidx.lifecycle.ViewModel;

import app.config2.NoticeKey;
import app.config2.RemoteConfigParseEnaviNotificationMessageJson;
import kotlinx.serialization.json.Json;

/**
 * State of the card-issuer gift list: the notice shown above the list, read once from the remote setting
 * enaviNotificationMessage (the first commit's e-Navi system message: "message", HTML, and "url"); null when the
 * setting is empty or not such an object.
 */
public class GiftViewModel extends ViewModel {

    public final RemoteConfigParseEnaviNotificationMessageJson notification;

    public GiftViewModel() {
        this.notification = parse(NoticeKey.ENAVI_NOTIFICATION_MESSAGE.getValueAsString());
    }

    static RemoteConfigParseEnaviNotificationMessageJson parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return Json.Default.decodeFromString(RemoteConfigParseEnaviNotificationMessageJson.Companion.serializer(), json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
