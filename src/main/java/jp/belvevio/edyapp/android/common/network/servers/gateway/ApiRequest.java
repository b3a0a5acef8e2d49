/*
 * Base of gateway API requests. Each instance builds a header from the user agent, platform, card
 * idm and edyNo, the stored UUID and a signature, and JSONIC serializes it under "header" using
 * the JSONHint names. The platform comes from the card's entry in ApplicationShareInfo. The static
 * generateRequestId issues request ids per edyNo and idm pair. It keeps the last id issued in a
 * process-wide map so that repeat calls within one second get the same id.
 */
package jp.belvevio.edyapp.android.common.network.servers.gateway;

import entry.AppEntry;
import app.edy.errors.ApplicationShareInfo;
import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.UrlUtils;

import android.content.Context;
import android.util.Base64;

import java.io.Serializable;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class ApiRequest extends edy.net.request.ApiRequest {
    /**
     * Maps edyNo to a map of idm to the last entry issued. It is touched only inside the
     * synchronized generateRequestId, and entries are replaced but never removed.
     */
    private static final Map<String, Map<String, RequestIdEntry>> requestHistory = new HashMap();
    /**
     * Appended to the hash source so that two ids created in the same millisecond differ. It is
     * incremented only after a successful hash.
     */
    private static int requestIdSerialNo = 0;
    private final RequestHeader header;

    @KeepClassMembers
    public static class RequestHeader implements Serializable {

        private final String userAgent;

        private final String platform;

        private final String idm;

        private final String edyNo;

        private final String uuid;

        private final String aplKey;

        public RequestHeader(String userAgent, String platform, String idm, String edyNo, String uuid, String aplKey) {
            this.userAgent = userAgent;
            this.platform = platform;
            this.idm = idm;
            this.edyNo = edyNo;
            this.uuid = uuid;
            this.aplKey = aplKey;
        }

        @JSONHint(name = "apl_key")
        public String getAplKey() {
            return this.aplKey;
        }

        @JSONHint(name = "edyno")
        public String getEdyNo() {
            return this.edyNo;
        }

        @JSONHint(name = "idm")
        public String getIdm() {
            return this.idm;
        }

        @JSONHint(name = "platform")
        public String getPlatform() {
            return this.platform;
        }

        @JSONHint(name = "user_agent")
        public String getUserAgent() {
            return this.userAgent;
        }

        @JSONHint(name = "uuid")
        public String getUuid() {
            return this.uuid;
        }
    }

    /**
     * Adds request_id to the serialized header. Used only when a non-null requestId reaches the
     * constructor.
     */
    @KeepClassMembers
    public static final class RequestHeaderWithId extends RequestHeader {

        private final String requestId;

        public RequestHeaderWithId(String userAgent, String platform, String idm, String edyNo, String uuid, String aplKey, String requestId) {
            super(userAgent, platform, idm, edyNo, uuid, aplKey);
            this.requestId = requestId;
        }

        @JSONHint(name = "request_id")
        public String getRequestId() {
            return this.requestId;
        }
    }

    /**
     * Derives the platform from edyNo. Throws IllegalArgumentException when no entry exists for
     * that card.
     */
    public ApiRequest(Context context, String idm, String edyNo) {
        this(context, idm, edyNo, getPlatform(edyNo));
    }

    public ApiRequest(Context context, String idm, String edyNo, String platform) {
        this(context, idm, edyNo, platform, null);
    }

    public ApiRequest(Context context, String idm, String edyNo, String platform, String requestId) {
        // The user agent is built with the flag set only for the "AndNFC" platform.
        String userAgent = AppUtils.userAgent(context, "AndNFC".equals(platform));
        AppPrefs instance = AppPrefs.getInstance(context);
        String uuid = (String) AppPrefs.PrefKey.UUID.getManipulator().get(instance);
        // A signature over idm and edyNo, serialized as apl_key.
        String aplKey = UrlUtils.createSignature(context, idm, edyNo);
        if (requestId != null) {
            this.header = new RequestHeaderWithId(userAgent, platform, idm, edyNo, uuid, aplKey, requestId);
        } else {
            this.header = new RequestHeader(userAgent, platform, idm, edyNo, uuid, aplKey);
        }
    }

    @JSONHint(name = "header")
    public RequestHeader getHeader() {
        return this.header;
    }

    public static String getPlatform(String edyNo) {
        AppEntry entry = ApplicationShareInfo.getInstance().getEntry(edyNo);
        if (entry == null) {
            throw new IllegalArgumentException("Api call with unknown EdyInfo");
        } else if (entry.androidPlatform) {
            return "Android";
        } else {
            return "AndNFC";
        }
    }

    public static final class RequestIdEntry {

        public final Long createdAt;

        public final String requestId;

        public RequestIdEntry(String requestId, Long createdAt) {
            this.createdAt = createdAt;
            this.requestId = requestId;
        }
    }

    public static String generateRequestId(String idm, String edyNo) {
        return generateRequestId(idm, edyNo, Long.valueOf(System.currentTimeMillis()));
    }

    public static synchronized String generateRequestId(String idm, String edyNo, Long currentTime) {
        RequestIdEntry requestIdEntry;
        String requestId;
        Map<String, RequestIdEntry> useridMap = null;
        if (!requestHistory.containsKey(edyNo)) {
            requestIdEntry = null;
        } else {
            useridMap = requestHistory.get(edyNo);
            if (useridMap.containsKey(idm)) {
                requestIdEntry = useridMap.get(idm);
            } else {
                requestIdEntry = null;
            }
        }
        // reuse the id issued for the same card within the last second
        if (requestIdEntry != null) {
            // Reuse needs a gap of 0 to 1000 ms inclusive. For an entry created at 5000, now=5800
            // gives 800 and the id is reused. now=6001 gives 1001 and a new id is made. A clock
            // that went back gives a negative gap and also a new id.
            long timeDiff = currentTime.longValue() - requestIdEntry.createdAt.longValue();
            if (0 <= timeDiff && timeDiff <= 1000) {
                return requestIdEntry.requestId;
            }
        }
        Timestamp exhibitTime = new Timestamp(currentTime.longValue());
        // Source is edyNo, a fixed app string, the time to the millisecond and the serial. Each
        // part changes the hash.
        String source = edyNo + "-android-jp.belvevio.edyapp-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(exhibitTime) + String.valueOf(requestIdSerialNo);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset.
            messageDigest.update(source.getBytes());
            // Encodes only the first 16 of the 32 digest bytes. Flags 11 are
            // URL_SAFE|NO_WRAP|NO_PADDING, so the result is 22 characters.
            requestId = Base64.encodeToString(messageDigest.digest(), 0, 16, 11);
            // The inner map is created the first time an edyNo is seen.
            if (useridMap == null) {
                HashMap hashMap = new HashMap();
                requestHistory.put(edyNo, hashMap);
                useridMap = hashMap;
            }
            useridMap.put(idm, new RequestIdEntry(requestId, currentTime));
            requestIdSerialNo++;
        } catch (Exception e) {
            e.toString();
            requestId = null;
        }
        return requestId;
    }
}
