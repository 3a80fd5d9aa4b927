// A stand-in for the fleet's OAuth/CWS servers: the OAuth part (sign-in page, PKCE codes, tokens, Google id-token exchange).
package standin.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OAuth {
    private record Code(String username, String redirectUri, String challenge) {}

    private record AccessToken(String username, Instant expires) {}

    private final Fixture fixture;
    private final long accessTokenSeconds;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();
    /** Refresh token to user name; a revoked token is no longer here. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    OAuth(Fixture fixture) {
        this.fixture = fixture;
        this.accessTokenSeconds = fixture.root().get("accessTokenSeconds").getAsLong();
    }

    /** The user of an Authorization header "Bearer <token>" (any case) with a known, unexpired token; else null. */
    JsonObject userOf(String authorization) {
        if (authorization == null) {
            return null;
        }
        String[] parts = authorization.trim().split("\\s+", 2);
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer")) {
            return null;
        }
        AccessToken token = accessTokens.get(parts[1]);
        if (token == null || !Instant.now().isBefore(token.expires())) {
            return null;
        }
        return user(token.username());
    }

    void expireAccessTokens() {
        accessTokens.replaceAll((value, token) -> new AccessToken(token.username(), Instant.EPOCH));
    }

    void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    private JsonObject user(String username) {
        JsonObject user = fixture.user();
        return user.get("username").getAsString().equals(username) ? user : null;
    }

    // --- GET and POST /oauth2/authorize

    void authorize(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, List<String>> params = post ? Http.params(Http.body(exchange)) : Http.query(exchange);
        String problem = checkAuthorizeRequest(params);
        if (problem != null) {
            Http.send(exchange, 400, "text/html; charset=utf-8", page("Sign-in request refused: " + problem, null));
            return;
        }
        if (!post) {
            Http.send(exchange, 200, "text/html; charset=utf-8", page(null, params));
            return;
        }
        JsonObject user = user(Http.first(params, "username"));
        if (user == null || !user.get("password").getAsString().equals(Http.first(params, "password"))) {
            Http.send(exchange, 401, "text/html; charset=utf-8", page("Wrong user name or password.", params));
            return;
        }
        String redirectUri = Http.first(params, "redirect_uri");
        String code = newCode(user, redirectUri, Http.first(params, "code_challenge"));
        String state = Http.first(params, "state");
        Http.redirect(exchange, redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + Http.encode(code)
            + (state == null ? "" : "&state=" + Http.encode(state)));
    }

    private String checkAuthorizeRequest(Map<String, List<String>> params) {
        if (!fixture.client().get("clientId").getAsString().equals(Http.first(params, "client_id"))) {
            return "unknown client_id";
        }
        if (isEmpty(Http.first(params, "redirect_uri"))) {
            return "redirect_uri missing";
        }
        if (isEmpty(Http.first(params, "code_challenge")) || !"S256".equals(Http.first(params, "code_challenge_method"))) {
            return "a code_challenge with code_challenge_method S256 is required";
        }
        return null;
    }

    /** The sign-in form carrying the request's parameters, or only a message when params is null. */
    private String page(String message, Map<String, List<String>> params) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>Sign in</title></head><body>\n<h1>Connect Rapide sign-in</h1>\n");
        if (message != null) {
            html.append("<p class=\"error\">").append(Http.escapeHtml(message)).append("</p>\n");
        }
        if (params != null) {
            html.append("<form method=\"post\" action=\"/oauth2/authorize\">\n");
            params.forEach((name, values) -> {
                if (!name.equals("username") && !name.equals("password")) {
                    html.append("<input type=\"hidden\" name=\"").append(Http.escapeHtml(name))
                        .append("\" value=\"").append(Http.escapeHtml(values.get(0))).append("\">\n");
                }
            });
            html.append("<label>User name <input name=\"username\" autocomplete=\"username\"></label>\n")
                .append("<label>Password <input name=\"password\" type=\"password\" autocomplete=\"current-password\"></label>\n")
                .append("<button type=\"submit\">Sign in</button>\n</form>\n");
            String state = Http.first(params, "state");
            html.append("<p><a id=\"google\" href=\"/oauth2/authorize/google")
                .append(state == null ? "" : "?state=" + Http.escapeHtml(Http.encode(state)))
                .append("\">Sign in with Google</a></p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    // --- GET /oauth2/authorize/google: the page's Google link, handed back to the app

    void googleLink(HttpExchange exchange) throws IOException {
        String state = Http.first(Http.query(exchange), "state");
        Http.redirect(exchange, fixture.client().get("googleRedirectUri").getAsString()
            + (state == null ? "" : "?state=" + Http.encode(state)));
    }

    // --- POST /oauth2/token

    void token(HttpExchange exchange) throws IOException {
        if (!clientAuthenticated(exchange.getRequestHeaders().getFirst("Authorization"))) {
            Http.error(exchange, 401, "invalid_client");
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(Http.body(exchange)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            Http.error(exchange, 400, "invalid_request");
            return;
        }
        String grant = string(request, "grant_type");
        String username = null;
        String refreshToken = null;
        if ("authorization_code".equals(grant)) {
            String code = string(request, "code");
            Code issued = code == null ? null : codes.get(code);
            String verifier = string(request, "code_verifier");
            if (issued != null && issued.redirectUri().equals(string(request, "redirect_uri"))
                && verifier != null && s256(verifier).equals(issued.challenge()) && codes.remove(code, issued)) {
                username = issued.username();
                refreshToken = newToken();
                refreshTokens.put(refreshToken, username);
            }
        } else if ("refresh_token".equals(grant)) {
            refreshToken = string(request, "refresh_token");
            username = refreshToken == null ? null : refreshTokens.get(refreshToken);
        } else {
            Http.error(exchange, 400, "unsupported_grant_type");
            return;
        }
        if (username == null) {
            Http.error(exchange, 400, "invalid_grant");
            return;
        }
        String accessToken = newToken();
        accessTokens.put(accessToken, new AccessToken(username, Instant.now().plusSeconds(accessTokenSeconds)));
        JsonObject response = new JsonObject();
        response.addProperty("access_token", accessToken);
        response.addProperty("expires_in", accessTokenSeconds);
        response.addProperty("refresh_token", refreshToken);
        response.addProperty("success", true);
        response.addProperty("token_type", "bearer");
        Http.json(exchange, 200, response);
    }

    private boolean clientAuthenticated(String authorization) {
        if (authorization == null) {
            return false;
        }
        String[] parts = authorization.trim().split("\\s+", 2);
        if (parts.length != 2 || !parts[0].equalsIgnoreCase("basic")) {
            return false;
        }
        String expected = fixture.client().get("tokenClientId").getAsString() + ":"
            + fixture.client().get("tokenClientSecret").getAsString();
        try {
            return expected.equals(new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.ISO_8859_1));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // --- GET /oauth2/google: a Google id token for a redirect URL that carries a code

    void google(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = Http.query(exchange);
        JsonObject user = fixture.user();
        String error = null;
        if (!fixture.client().get("clientId").getAsString().equals(Http.first(params, "client_id"))) {
            error = "invalid_client";
        } else if (!user.get("googleIdToken").getAsString().equals(Http.first(params, "id_token"))) {
            error = "invalid_token";
        } else if (isEmpty(Http.first(params, "redirect_uri")) || isEmpty(Http.first(params, "code_challenge"))
            || !"S256".equals(Http.first(params, "code_challenge_method"))) {
            error = "invalid_request";
        }
        JsonObject response = new JsonObject();
        if (error == null) {
            String redirectUri = Http.first(params, "redirect_uri");
            // A redirect given without its scheme (":/oauth2redirect") is the client's own,
            // under the scheme the client is registered with.
            if (redirectUri.startsWith(":")) {
                String registered = fixture.client().get("googleRedirectUri").getAsString();
                redirectUri = registered.substring(0, registered.indexOf(':')) + redirectUri;
            }
            String state = Http.first(params, "state");
            String code = newCode(user, redirectUri, Http.first(params, "code_challenge"));
            response.addProperty("OAuthRedirectUrl", redirectUri + (redirectUri.contains("?") ? "&" : "?")
                + (state == null ? "" : "state=" + Http.encode(state) + "&") + "code=" + Http.encode(code));
            response.addProperty("ReturnCode", 0);
            response.add("ErrorCode", JsonNull.INSTANCE);
        } else {
            response.add("OAuthRedirectUrl", JsonNull.INSTANCE);
            response.addProperty("ReturnCode", 1);
            response.addProperty("ErrorCode", error);
        }
        Http.jsonWithNulls(exchange, 200, response);
    }

    private String newCode(JsonObject user, String redirectUri, String challenge) {
        String code = newToken();
        codes.put(code, new Code(user.get("username").getAsString(), redirectUri, challenge));
        return code;
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** BASE64URL-no-padding(SHA-256(verifier)), as RFC 7636 defines S256. */
    static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
