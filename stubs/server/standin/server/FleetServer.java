// A stand-in for the fleet's OAuth/CWS servers (and the remote-config values and Mixpanel endpoints), on 127.0.0.1, answering from its fixture.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (the shipped fixture) or {@link #start(Fixture, int)}; port 0
 * takes a free port. The fixture's relative times are resolved at start, in the JVM's time zone.
 */
public final class FleetServer {
    private final Fixture fixture;
    private final OAuth oauth;
    private final Cws cws;
    private final HttpServer server;
    private final ExecutorService executor;

    private FleetServer(Fixture fixture, int port) {
        this.fixture = fixture;
        this.oauth = new OAuth(fixture);
        this.cws = new Cws(fixture, new Fleet(fixture, Instant.now(), ZoneId.systemDefault()), oauth);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "fleet-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static FleetServer start(int port) {
        return start(Fixture.load(), port);
    }

    public static FleetServer start(Fixture fixture, int port) {
        return new FleetServer(fixture, port);
    }

    /** http://127.0.0.1:port/ : the OAuth and CWS base of the env JSON. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Where the remote-config values are (for the system property remoteconfig.url). */
    public String getRemoteConfigUrl() {
        return getBaseUrl() + "remote-config";
    }

    public Fixture getFixture() {
        return fixture;
    }

    /** Every access token issued so far expires: the next CWS call with one answers 401. */
    public void expireAccessTokens() {
        oauth.expireAccessTokens();
    }

    /** Every refresh token issued so far is refused from now on. */
    public void revokeRefreshTokens() {
        oauth.revokeRefreshTokens();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(Cws.PREFIX)) {
                cws.handle(exchange, path.substring(Cws.PREFIX.length()));
            } else if (path.equals("/oauth2/authorize") && (method.equals("GET") || method.equals("POST"))) {
                oauth.authorize(exchange);
            } else if (path.equals("/oauth2/authorize/google") && method.equals("GET")) {
                oauth.googleLink(exchange);
            } else if (path.equals("/oauth2/token") && method.equals("POST")) {
                oauth.token(exchange);
            } else if (path.equals("/oauth2/google") && method.equals("GET")) {
                oauth.google(exchange);
            } else if (path.equals("/remote-config") && method.equals("GET")) {
                Http.json(exchange, 200, remoteConfig());
            } else if (path.matches("/(track|engage|groups)/?")) {
                // Mixpanel's ingestion: taken and dropped, so that nothing leaves the machine.
                exchange.getRequestBody().readAllBytes();
                Http.send(exchange, 200, "text/plain", "1");
            } else if (path.matches("/decide/?")) {
                exchange.getRequestBody().readAllBytes();
                Http.json(exchange, 200, new JsonObject());
            } else {
                Http.error(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            Http.error(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The fixture's config values plus base_env_config_<ENV> for each environment, pointing here. */
    private JsonObject remoteConfig() {
        JsonObject values = new JsonObject();
        for (Map.Entry<String, JsonElement> e : fixture.getConfig().entrySet()) {
            values.addProperty(e.getKey(), e.getValue().getAsString());
        }
        String base = getBaseUrl();
        fixture.root().getAsJsonArray("environments").forEach(env -> {
            String name = env.getAsString();
            JsonObject auth = new JsonObject();
            auth.addProperty("clientId", fixture.client().get("clientId").getAsString());
            auth.addProperty("comment", name);
            auth.addProperty("loginUrl", base + "oauth2/authorize");
            auth.addProperty("oauthUrl", base);
            JsonObject config = new JsonObject();
            config.add("authService", auth);
            config.addProperty("comment", name);
            config.add("cwsService", service(name, base));
            config.add("testService", service(name, base));
            values.addProperty("base_env_config_" + name, config.toString());
        });
        return values;
    }

    private static JsonObject service(String comment, String url) {
        JsonObject service = new JsonObject();
        service.addProperty("comment", comment);
        service.addProperty("url", url);
        return service;
    }

    /** Runs alone: {@code FleetServer [port]}, port 8089 by default. */
    public static void main(String[] args) {
        FleetServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Fixture f = server.getFixture();
        System.out.println("Fleet server stand-in at " + server.getBaseUrl()
            + " (remote config: " + server.getRemoteConfigUrl() + "; user " + f.getUsername()
            + " / " + f.getPassword() + ", customer " + f.getCustomerId() + ")");
    }
}
