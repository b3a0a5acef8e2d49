/*
 * Replacement of the point-card partner service's API (the point-card SDK's requests and its SMS check), which
 * cannot be had: answers under /engine/api/ on the server replacement, computed from PointCardState and the
 * member's cards in DucState. Every request names the member by "Authorization: OAuth2 <ID token of the sign-in
 * service>" (the token the SDK holds); none or an expired one is refused with 401
 * {"error": "invalid_token", "error_description": ...}, as RPCSDKBaseRequest reads it.
 *
 * GET  MemberInformation/GetPoint/20160519            {"data": [{"result_code": "0", "valid_point": points}]}
 * GET  MemberInformation/GetLimitedTimePoint/20170516 {"data": [{"result_code": "0", "todays_limited_point": points}]}
 * GET  PointPartner/ListContent/20180525?content_id=bsdk_banner | bsdk_campaign
 *      {"data": [{"content_id", "content_data": JSON text {"data": [banners | campaigns]}, "status": "1"}]}
 * GET  PointPartner/GetBarcode/20180525   {"status": 1, "barcode", "rank", "points_usable"} (2: no point card)
 * GET  PointPartner/GetUserInfo/20180525  {"registration_complete": true | false}
 * POST PointPartner/RegisterMailMagazine/20180525   the member takes the mail magazine; {"result_code": "0"}
 * POST SmsAuth/CheckEligibility | SendPin (phone_number) | ResendPin | VerifyPin (pin_code) /20180525 (form):
 *      {"result_status": {"value": SUCCESS | MAINTENANCE | INVALID_PHONE | NO_PHONE | INVALID_PIN | LOCKED},
 *       "result_detail": {"value"}, "auth_status": AUTHENTICATED | REQUIRED, "lock_countdown", "lock_type"}
 */
package server.duc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class PointCardApi {
    private PointCardApi() {
    }

    static void handle(HttpExchange exchange, DucState state) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/engine/api/".length());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String member = auth != null && auth.startsWith("OAuth2 ") ? DucServer.signInMemberOf(auth.substring(7)) : null;
        if (member == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_token");
            error.addProperty("error_description", "the access token is missing or has expired");
            send(exchange, 401, error);
            return;
        }
        Map<String, String> form = DucServer.formDecode(readBody(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getQuery();
        PointCardState cards = state.pointCard;
        JsonObject reply;
        synchronized (cards) {
            PointCardState.Member m = cards.member(member);
            switch (path.substring(0, Math.max(0, path.lastIndexOf('/')))) {
                case "MemberInformation/GetPoint":
                    reply = data("valid_point", new JsonPrimitive(cards.points(member)));
                    break;
                case "MemberInformation/GetLimitedTimePoint":
                    reply = data("todays_limited_point", new JsonPrimitive(m.limitedPoints));
                    break;
                case "PointPartner/ListContent":
                    reply = listContent(cards, query == null ? "" : query.replaceFirst(".*content_id=", ""));
                    break;
                case "PointPartner/GetBarcode":
                    reply = new JsonObject();
                    String barcode = cards.barcode(member);
                    reply.addProperty("status", barcode != null ? 1 : 2);
                    reply.addProperty("barcode", barcode);
                    reply.addProperty("rank", m.rank);
                    reply.addProperty("points_usable", m.pointsUsable);
                    break;
                case "PointPartner/GetUserInfo":
                    reply = new JsonObject();
                    reply.addProperty("registration_complete", m.infoComplete);
                    break;
                case "PointPartner/RegisterMailMagazine":
                    m.mailMagazine = true;
                    reply = new JsonObject();
                    reply.addProperty("result_code", "0");
                    break;
                case "SmsAuth/CheckEligibility":
                    reply = sms(cards.smsMaintenance ? "MAINTENANCE" : "SUCCESS", m);
                    break;
                case "SmsAuth/SendPin":
                    String phone = form.getOrDefault("phone_number", "");
                    if (!phone.matches("[0-9]{11}")) {
                        reply = sms("INVALID_PHONE", m);
                    } else {
                        cards.sendPin(member, phone);
                        reply = sms("SUCCESS", m);
                    }
                    break;
                case "SmsAuth/ResendPin":
                    if (m.phone == null) {
                        reply = sms("NO_PHONE", m);
                    } else {
                        cards.sendPin(member, m.phone);
                        reply = sms("SUCCESS", m);
                    }
                    break;
                case "SmsAuth/VerifyPin":
                    reply = verifyPin(m, form.getOrDefault("pin_code", ""));
                    break;
                default:
                    send(exchange, 404, new JsonObject());
                    return;
            }
        }
        send(exchange, 200, reply);
    }

    /** A right PIN checks the member's phone; a wrong one costs a try, and the last try locks the PIN. */
    private static JsonObject verifyPin(PointCardState.Member m, String pin) {
        if (m.pin == null || m.pinTries <= 0) {
            return sms(m.pin == null ? "NO_PHONE" : "LOCKED", m);
        }
        if (!m.pin.equals(pin)) {
            m.pinTries--;
            return sms(m.pinTries > 0 ? "INVALID_PIN" : "LOCKED", m);
        }
        m.pin = null;
        m.smsChecked = true;
        return sms("SUCCESS", m);
    }

    private static JsonObject sms(String status, PointCardState.Member m) {
        JsonObject reply = new JsonObject();
        JsonObject value = new JsonObject();
        value.addProperty("value", status);
        reply.add("result_status", value);
        JsonObject detail = new JsonObject();
        detail.addProperty("value", status.toLowerCase(java.util.Locale.US));
        reply.add("result_detail", detail);
        reply.addProperty("auth_status", m.smsChecked ? "AUTHENTICATED" : "REQUIRED");
        reply.addProperty("lock_countdown", m.pin == null ? 0 : m.pinTries);
        reply.addProperty("lock_type", "LOCKED".equals(status) ? "PIN" : "");
        return reply;
    }

    private static JsonObject listContent(PointCardState cards, String contentId) {
        boolean banner = "bsdk_banner".equals(contentId);
        List<String[]> rows = banner ? cards.banners : cards.campaigns;
        String[] names = banner ? new String[]{"image", "url", "type", "description"} : new String[]{"title", "url"};
        JsonArray items = new JsonArray();
        for (String[] row : rows) {
            JsonObject item = new JsonObject();
            for (int i = 0; i < names.length && i < row.length; i++) {
                if (names[i].equals("type")) {
                    item.addProperty("type", Integer.parseInt(row[i]));
                } else {
                    item.addProperty(names[i], row[i]);
                }
            }
            items.add(item);
        }
        JsonObject content = new JsonObject();
        content.add("data", items);
        JsonObject entry = new JsonObject();
        entry.addProperty("content_id", contentId);
        entry.addProperty("content_data", content.toString());
        entry.addProperty("status", "1");
        JsonArray data = new JsonArray();
        if (banner || "bsdk_campaign".equals(contentId)) {
            data.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private static JsonObject data(String name, JsonPrimitive value) {
        JsonObject row = new JsonObject();
        row.addProperty("result_code", "0");
        row.add(name, value);
        JsonArray data = new JsonArray();
        data.add(row);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
