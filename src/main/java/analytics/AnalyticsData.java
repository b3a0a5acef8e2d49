package analytics;

import java.util.LinkedHashMap;

/**
 * Parameters of one analytics hit (sent with app.analytics.params.Analytics, which merges any Map it is given):
 * the member's status and the card type. A null value leaves its key out. Written for the project (the first commit
 * only imports it).
 */
public final class AnalyticsData extends LinkedHashMap<String, Object> {

    public static final String KEY_USER_STATUS = "user_status";
    public static final String KEY_CARD_TYPE = "card_type";

    /** @param userStatus the member's status (any value; kept as given) */
    public void setUserStatus(Object userStatus) {
        putOrRemove(KEY_USER_STATUS, userStatus);
    }

    /** @param cardType the card type code */
    public void setCardType(String cardType) {
        putOrRemove(KEY_CARD_TYPE, cardType);
    }

    private void putOrRemove(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            put(key, value);
        }
    }
}
