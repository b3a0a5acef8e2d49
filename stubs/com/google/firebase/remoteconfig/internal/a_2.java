/*
 * Stand-in for Firebase Remote Config (firebase-config), which no registry reachable here serves: only the members
 * that app.config2.RemoteConfigManager, NoticeKey and BlockListKey call. There is no remote server: a fetch brings
 * nothing new, so values come from the defaults the app loads from its XML resource (and from values activated
 * earlier, if any).
 */
package com.google.firebase.remoteconfig.internal;

import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A set of config values (key to string value), with the time it was fetched. */
public final class a_2 {

    /** Builder: values, fetch time, experiments. */
    public static final class a_3 {
        public JSONObject a = new JSONObject();
        public Date b = new Date(0L);
        public JSONArray c = new JSONArray();
    }

    public final JSONObject a;
    public final Date b;
    public final JSONArray c;

    /** As in Firebase, the values are copied through JSON; values that are not valid JSON throw JSONException. */
    public a_2(JSONObject values, Date fetchTime, JSONArray experiments) throws JSONException {
        this.a = values == null ? new JSONObject() : new JSONObject(values.toString());
        this.b = fetchTime == null ? new Date(0L) : fetchTime;
        this.c = experiments == null ? new JSONArray() : experiments;
    }

    public static a_3 b() {
        return new a_3();
    }

    /** The value stored under the key, or null. */
    public String get(String key) {
        return a.has(key) ? a.optString(key, null) : null;
    }
}
