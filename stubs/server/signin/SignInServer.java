/*
 * Stand-in for the member sign-in service (the OpenID Connect service the app's r10.one.auth code
 * talks to), which cannot be had. A small HTTP server on 127.0.0.1 (com.sun.net.httpserver) with
 * one known test member; it issues real Ed25519-signed ID tokens, access and refresh tokens with an
 * expiry, and refuses a wrong password. The app's sign-in URL (string resource service_name in
 * src/main/res/values/login.xml) points here.
 *
 * Endpoints:
 *   GET  /.well-known/openid-configuration   discovery document (endpoints below, artifact endpoint)
 *   GET  /api/v1/discovery/configuration      the service's own discovery (issuer, authorize/token/revoke endpoints)
 *                                             and client configuration (RA cookie service, exchange audiences)
 *   GET  /jwks                                the public key of the ID tokens (OKP / Ed25519)
 *   GET  /authorize?client_id&redirect_uri&state&nonce&login_hint   the browser's sign-in form
 *   POST /authorize (form: username, password, client_id, redirect_uri, state, nonce)
 *        right password: 302 to redirect_uri?code=..&state=..; wrong password: 401 with the form again
 *   POST /token (form) grant_type=authorization_code (code) | password (username, password) | refresh_token
 *        200 {access_token, token_type, expires_in, refresh_token, id_token}: access_token is the session's
 *        refresh token (the app keeps it for artifacts and revoke), expires_in its lifetime;
 *        400 {error: invalid_grant | unsupported_grant_type | invalid_request, error_description}
 *   POST /revoke (form: token, token_type_hint, client_id)   the refresh token and its access tokens end
 *   POST /artifacts, /api/v1/multi (JSON {artifacts: {name: spec}, grant: {type: "token::refresh", value}})
 *        200 {artifacts: {"tokens::exchange": [{access_token, expires_at}], "cookie::ra": {cookie},
 *        "token::refresh": {value, expires_at}}}; an unknown or revoked grant gives 400 invalid_grant;
 *        after throttleArtifacts(n) the next n requests get 429 too_many_requests
 *
 * Settings (system properties): signin.stub.user (default edy.member), signin.stub.password
 * (default pass1234), signin.stub.subject (default member-0001), signin.stub.tokenTtl (seconds an
 * access/ID token lives, default 3600), signin.stub.refreshTtl (seconds a refresh token lives,
 * default 2592000).
 *
 * Start: java server.signin.SignInServer [port]   (default 18081). Tests start it in-process with
 * SignInServer.start(port).
 */
package server.signin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class SignInServer {
    public static final int DEFAULT_PORT = 18081;

    /** A refresh token: whom it was issued to and until when (ms). */
    static final class Grant {
        final String subject;
        final String clientId;
        final long expiresAt;
        final String nonce;

        Grant(String subject, String clientId, long expiresAt, String nonce) {
            this.subject = subject;
            this.clientId = clientId;
            this.expiresAt = expiresAt;
            this.nonce = nonce;
        }
    }

    private final HttpServer http;
    private final String base;
    private final String user = System.getProperty("signin.stub.user", "edy.member");
    private final String password = System.getProperty("signin.stub.password", "pass1234");
    private final String subject = System.getProperty("signin.stub.subject", "member-0001");
    private final long tokenTtl = Long.getLong("signin.stub.tokenTtl", 3600L);
    private final long refreshTtl = Long.getLong("signin.stub.refreshTtl", 2592000L);
    private final KeyPair signingKey;
    private final SecureRandom random = new SecureRandom();
    /** Authorization codes not yet exchanged, by code. */
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    /** Live refresh tokens. */
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    /** Live access tokens: the refresh token they came from and their expiry (ms). */
    private final Map<String, long[]> accessExpiry = new ConcurrentHashMap<>();
    private final Map<String, String> accessParent = new ConcurrentHashMap<>();
    /** Refused sign-ins so far (wrong password). */
    private volatile int refusals;
    /** Artifact requests still to be refused 429, as by a service that throttles for a moment. */
    private volatile int throttledArtifacts;

    private SignInServer(int port) throws IOException {
        try {
            signingKey = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static SignInServer start(int port) throws IOException {
        SignInServer server = new SignInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    public int refusals() {
        return refusals;
    }

    /** The next n artifact requests are refused 429 too_many_requests. */
    public void throttleArtifacts(int n) {
        throttledArtifacts = n;
    }

    /** Whether a refresh token is still live (not revoked, not expired). */
    public boolean isLive(String refreshToken) {
        Grant g = refreshTokens.get(refreshToken);
        return g != null && g.expiresAt > System.currentTimeMillis();
    }

    /** Number of live refresh tokens (sessions). */
    public int sessions() {
        long now = System.currentTimeMillis();
        int n = 0;
        for (Grant g : refreshTokens.values()) {
            if (g.expiresAt > now) {
                n++;
            }
        }
        return n;
    }

    public static void main(String[] args) throws IOException {
        SignInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("sign-in stand-in on " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            switch (path) {
                case "/.well-known/openid-configuration":
                    json(ex, 200, discovery());
                    return;
                case "/api/v1/discovery/configuration":
                    json(ex, 200, clientConfiguration());
                    return;
                case "/jwks":
                    json(ex, 200, jwks());
                    return;
                case "/authorize":
                    if ("POST".equals(method)) {
                        authorize(ex, form(body(ex)));
                    } else {
                        // The sign-in form is shown without checking response_type, scope or
                        // client_id, whereas an OpenID Connect authorization endpoint answers a
                        // request that lacks the required response_type with an invalid_request
                        // error.
                        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                        html(ex, 200, loginPage(q, null));
                    }
                    return;
                case "/token":
                    token(ex, form(body(ex)));
                    return;
                case "/revoke":
                    revoke(ex, form(body(ex)));
                    return;
                case "/artifacts":
                case "/api/v1/multi":
                    artifacts(ex, body(ex));
                    return;
                default:
                    json(ex, 404, error("not_found", path));
            }
        } catch (RuntimeException e) {
            json(ex, 500, error("server_error", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private JsonObject discovery() {
        JsonObject d = new JsonObject();
        d.addProperty("issuer", base);
        d.addProperty("authorization_endpoint", base + "/authorize");
        d.addProperty("token_endpoint", base + "/token");
        d.addProperty("revocation_endpoint", base + "/revoke");
        d.addProperty("jwks_uri", base + "/jwks");
        JsonObject cat = new JsonObject();
        cat.addProperty("artifact_endpoint", base + "/artifacts");
        d.add("cat", cat);
        d.addProperty("artifact_endpoint", base + "/artifacts");
        JsonArray grants = new JsonArray();
        grants.add("authorization_code");
        grants.add("refresh_token");
        grants.add("password");
        d.add("grant_types_supported", grants);
        JsonArray algs = new JsonArray();
        algs.add("EdDSA");
        d.add("id_token_signing_alg_values_supported", algs);
        return d;
    }

    private JsonObject clientConfiguration() {
        JsonObject c = new JsonObject();
        c.addProperty("issuer", base);
        c.addProperty("authorization_endpoint", base + "/authorize");
        c.addProperty("token_endpoint", base + "/token");
        c.addProperty("revocation_endpoint", base + "/revoke");
        JsonObject ra = new JsonObject();
        ra.addProperty("service_id", "edy");
        c.add("ra_cookie", ra);
        JsonArray audiences = new JsonArray();
        audiences.add("edy");
        c.add("exchange_audiences", audiences);
        c.addProperty("password_size", 8);
        c.addProperty("password_expiration_in_days", 90);
        return c;
    }

    private JsonObject jwks() {
        byte[] spki = signingKey.getPublic().getEncoded();
        byte[] raw = java.util.Arrays.copyOfRange(spki, spki.length - 32, spki.length);
        JsonObject key = new JsonObject();
        key.addProperty("kty", "OKP");
        key.addProperty("crv", "Ed25519");
        key.addProperty("kid", "signin-stub");
        key.addProperty("x", b64(raw));
        JsonArray keys = new JsonArray();
        keys.add(key);
        JsonObject set = new JsonObject();
        set.add("keys", keys);
        return set;
    }

    /** The browser step: a right password sends the browser back to the app with a code. */
    private void authorize(HttpExchange ex, Map<String, String> f) throws IOException {
        String redirect = f.get("redirect_uri");
        if (redirect == null || f.get("client_id") == null) {
            html(ex, 400, "<html><body>invalid_request</body></html>");
            return;
        }
        if (!checkPassword(f.get("username"), f.get("password"))) {
            html(ex, 401, loginPage(f, "ユーザIDまたはパスワードが正しくありません"));
            return;
        }
        String code = randomToken();
        codes.put(code, new Grant(subject, f.get("client_id"), System.currentTimeMillis() + 600_000L, f.get("nonce")));
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (f.get("state") != null ? "&state=" + enc(f.get("state")) : "");
        ex.getResponseHeaders().add("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange ex, Map<String, String> f) throws IOException {
        String grantType = f.get("grant_type");
        String clientId = f.getOrDefault("client_id", "edy");
        if ("password".equals(grantType)) {
            if (!checkPassword(f.get("username"), f.get("password"))) {
                json(ex, 400, error("invalid_grant", "Invalid credentials"));
                return;
            }
            json(ex, 200, issue(new Grant(subject, clientId, 0, null)));
        } else if ("authorization_code".equals(grantType)) {
            // The code leaves the map before its expiry is checked, so a code is used at most
            // once. Unlike an OAuth 2.0 token endpoint, this stub does not compare the request's
            // client_id or redirect_uri with those the code was issued for; the Grant does not
            // even keep the redirect_uri.
            Grant g = f.get("code") == null ? null : codes.remove(f.get("code"));
            if (g == null || g.expiresAt < System.currentTimeMillis()) {
                json(ex, 400, error("invalid_grant", "Invalid authorization code"));
                return;
            }
            json(ex, 200, issue(g));
        } else if ("refresh_token".equals(grantType)) {
            String rt = f.get("refresh_token");
            if (rt == null || !isLive(rt)) {
                json(ex, 400, error("invalid_grant", "Invalid session"));
                return;
            }
            Grant g = refreshTokens.remove(rt);
            dropAccessTokensOf(rt);
            json(ex, 200, issue(g));
        } else {
            json(ex, 400, error("unsupported_grant_type", String.valueOf(grantType)));
        }
    }

    private void revoke(HttpExchange ex, Map<String, String> f) throws IOException {
        String token = f.get("token");
        if (token == null) {
            json(ex, 400, error("invalid_request", "token is missing"));
            return;
        }
        // RFC 7009: an unknown token is not an error
        if (refreshTokens.remove(token) != null) {
            dropAccessTokensOf(token);
        } else {
            accessExpiry.remove(token);
            accessParent.remove(token);
        }
        json(ex, 200, new JsonObject());
    }

    private void artifacts(HttpExchange ex, String body) throws IOException {
        if (throttledArtifacts > 0) {
            throttledArtifacts--;
            json(ex, 429, error("too_many_requests", "try again later"));
            return;
        }
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            json(ex, 400, error("invalid_request", "body is not a JSON object"));
            return;
        }
        JsonObject grant = req.has("grant") && req.get("grant").isJsonObject() ? req.getAsJsonObject("grant") : null;
        String value = grant != null && grant.has("value") ? grant.get("value").getAsString() : null;
        if (grant == null || !"token::refresh".equals(grant.has("type") ? grant.get("type").getAsString() : null)
                || value == null || !isLive(value)) {
            json(ex, 400, error("invalid_grant", "Invalid session"));
            return;
        }
        Grant g = refreshTokens.get(value);
        JsonObject wanted = req.has("artifacts") && req.get("artifacts").isJsonObject()
                ? req.getAsJsonObject("artifacts") : new JsonObject();
        JsonObject out = new JsonObject();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : wanted.entrySet()) {
            switch (e.getKey()) {
                case "tokens::exchange": {
                    JsonArray tokens = new JsonArray();
                    int n = e.getValue().isJsonArray() ? e.getValue().getAsJsonArray().size() : 1;
                    for (int i = 0; i < n; i++) {
                        tokens.add(accessTokenJson(value, now));
                    }
                    out.add("tokens::exchange", tokens);
                    break;
                }
                case "cookie::ra": {
                    JsonObject cookie = new JsonObject();
                    cookie.addProperty("cookie", "Ra=" + b64((g.subject + ":" + now).getBytes(StandardCharsets.UTF_8)));
                    out.add("cookie::ra", cookie);
                    break;
                }
                case "token::refresh": {
                    JsonObject rt = new JsonObject();
                    rt.addProperty("value", value);
                    rt.addProperty("expires_at", g.expiresAt / 1000);
                    out.add("token::refresh", rt);
                    break;
                }
                default:
                    json(ex, 400, error("unsupported_artifact", e.getKey()));
                    return;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("artifacts", out);
        json(ex, 200, reply);
    }

    private JsonObject accessTokenJson(String refreshToken, long now) {
        String at = randomToken();
        long exp = now + tokenTtl * 1000;
        accessExpiry.put(at, new long[] {exp});
        accessParent.put(at, refreshToken);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", at);
        t.addProperty("token_type", "Bearer");
        t.addProperty("expires_in", tokenTtl);
        t.addProperty("expires_at", exp / 1000);
        return t;
    }

    private JsonObject issue(Grant g) {
        long now = System.currentTimeMillis();
        String rt = randomToken();
        refreshTokens.put(rt, new Grant(g.subject, g.clientId, now + refreshTtl * 1000, g.nonce));
        // the app keeps the access token of this reply as its session's (refresh) token, for artifacts and revoke
        JsonObject t = new JsonObject();
        t.addProperty("access_token", rt);
        t.addProperty("token_type", "Bearer");
        t.addProperty("expires_in", refreshTtl);
        t.addProperty("refresh_token", rt);
        t.addProperty("id_token", idToken(g, now));
        return t;
    }

    private String idToken(Grant g, long now) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "EdDSA");
        header.addProperty("kid", "signin-stub");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", base);
        claims.addProperty("sub", g.subject);
        claims.addProperty("aud", g.clientId);
        claims.addProperty("iat", now / 1000);
        // auth_time is set to the issue time on every grant, including refresh_token. OpenID
        // Connect requires a refreshed ID token's auth_time to keep the time of the original
        // authentication.
        claims.addProperty("auth_time", now / 1000);
        claims.addProperty("exp", now / 1000 + tokenTtl);
        claims.addProperty("preferred_username", user);
        // Refresh grants carry the nonce from the first sign-in into every new ID token. OpenID
        // Connect says a refreshed ID token should not contain a nonce, and allows one only if it
        // equals the original.
        if (g.nonce != null) {
            claims.addProperty("nonce", g.nonce);
        }
        String signingInput = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature s = Signature.getInstance("Ed25519");
            s.initSign(signingKey.getPrivate());
            s.update(signingInput.getBytes(StandardCharsets.US_ASCII));
            return signingInput + "." + b64(s.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean checkPassword(String u, String p) {
        boolean ok = user.equals(u) && password.equals(p);
        if (!ok) {
            refusals++;
        }
        return ok;
    }

    private void dropAccessTokensOf(String refreshToken) {
        accessParent.entrySet().removeIf(e -> {
            boolean mine = e.getValue().equals(refreshToken);
            if (mine) {
                accessExpiry.remove(e.getKey());
            }
            return mine;
        });
    }

    private String loginPage(Map<String, String> q, String message) {
        StringBuilder b = new StringBuilder("<html><body><form method=\"post\" action=\"/authorize\">");
        if (message != null) {
            b.append("<p class=\"error\">").append(message).append("</p>");
        }
        b.append("<input name=\"username\" value=\"").append(attr(q.getOrDefault("login_hint", q.getOrDefault("username", "")))).append("\"/>");
        b.append("<input name=\"password\" type=\"password\"/>");
        for (String k : new String[] {"client_id", "redirect_uri", "state", "nonce"}) {
            if (q.get(k) != null) {
                b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(attr(q.get(k))).append("\"/>");
            }
        }
        return b.append("<button type=\"submit\">ログイン</button></form></body></html>").toString();
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return b64(b);
    }

    private static JsonObject error(String code, String description) {
        JsonObject e = new JsonObject();
        e.addProperty("error", code);
        e.addProperty("error_description", description);
        return e;
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String attr(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return m;
        }
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString());
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", body);
    }

    /**
     * Only Content-Type is set here, so token replies go out without the Cache-Control: no-store
     * header that OAuth 2.0 requires on responses holding tokens.
     */
    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
