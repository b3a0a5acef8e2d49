/*
 * Turns each analytics event into a JSON line prefixed with "$A$:" and queues it as a task on the
 * Crashlytics controller taken from the stored report. onReport must run first to store the
 * report; until then events are dropped.
 */
package analytics.events;

import android.os.Bundle;

import app.report2.ReportCallback;

import com.google.firebase.crashlytics.internal.common.H_2;
import com.google.firebase.crashlytics.internal.common.M_2;
import com.google.firebase.crashlytics.internal.common.m_2;
import com.google.firebase.crashlytics.internal.common.v_2;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashlyticsEventLogger implements ConnectorListener, ReportCallback {
    public H_2 report;

    @Override
    public final void onReport(H_2 report) {
        this.report = report;
    }

    @Override
    public final void onEvent(String name, Bundle bundle) {
        H_2 report = this.report;
        if (report != null) {
            try {
                String json = bundleToJson(bundle, name);
                String message = "$A$:" + json;
                M_2 core = report.a;
                // Subtracts core.c from the current time in milliseconds and passes the difference
                // to the task with the message.
                long elapsedMillis = System.currentTimeMillis() - core.c;
                v_2 controller = core.f;
                m_2 task = new m_2(controller, elapsedMillis, message);
                controller.f.a(task);
            } catch (JSONException e) {
                // Ignored.
            }
        }
    }

    /**
     * Example: event "_ae" with key "x" mapped to 1 gives {"name":"_ae","parameters":{"x":1}}.
     */
    public static String bundleToJson(Bundle bundle, String eventName) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject params = new JSONObject();
        for (String key : bundle.keySet()) {
            // Values go in as they are. A value JSONObject rejects, such as a non-finite double,
            // throws JSONException, and onEvent then drops the event.
            params.put(key, bundle.get(key));
        }
        event.put("name", eventName);
        event.put("parameters", params);
        return event.toString();
    }
}
