package link;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import java.util.HashMap;
import java.util.Map;

import app.analytics.params.Analytics;
import login.MemberLoginHelper;

/** The point link's sign-in: the screen's launcher of the sign-in screen, and the record of a link attempt. */
public final class LinkLauncherHelper {
    private LinkLauncherHelper() {
    }

    public static ActivityResultLauncher<Intent> createLauncher(ComponentActivity activity,
            ActivityResultCallback<ActivityResult> callback) {
        return MemberLoginHelper.registerLoginLauncher(activity, callback);
    }

    /** Records that the member was asked to confirm a point link (with the attempt's session and transaction). */
    public static void logAttempt(Activity activity, String sessionId, String transactionId, String detail) {
        Map<String, Object> params = new HashMap<>();
        params.put("session_id", sessionId);
        params.put("transaction_id", transactionId);
        params.put("detail", detail);
        Analytics.logEvent("[Android_app]point:rakuten:link", params, null, "point_link_confirm");
    }
}
