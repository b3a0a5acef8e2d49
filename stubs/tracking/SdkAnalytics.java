/*
 * Stand-in for part of the point-card and SMS-check SDKs (not served by any registry): their analytics (the first
 * commit names it analytics.AnalyticsTracker, a name the app's own screen analytics holds; its event sender field
 * also appears as "sender").
 */
package tracking;

import java.util.HashMap;
import java.util.Map;

/** The SDKs' tracker: their event sender and the SMS check's input errors. */
public final class SdkAnalytics {
    public final EventTracker eventTracker = new EventTracker();

    public void trackPhoneNumberError() {
        error("rpc_auth_phone", "phone_number");
    }

    public void trackPinCodeError() {
        error("rpc_auth_pin", "pin_code");
    }

    private void error(String page, String field) {
        Map<String, Object> params = new HashMap<>();
        params.put("pgn", page);
        params.put("error", field);
        eventTracker.sendEvent("_rpc_error_input", params);
    }
}
