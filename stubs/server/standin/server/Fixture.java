// A stand-in for the fleet's OAuth/CWS servers: the fixture (fixture.json beside this class) that every answer is computed from.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The fixture as parsed JSON. It is mutable until the server starts: a test may change a value,
 * for example {@code getConfig().addProperty("android_min_supported_version", "130")}.
 */
public final class Fixture {
    private final JsonObject root;

    private Fixture(JsonObject root) {
        this.root = root;
    }

    /** The fixture shipped with the server (standin/server/fixture.json on the class path). */
    public static Fixture load() {
        try (InputStream in = Fixture.class.getResourceAsStream("fixture.json")) {
            if (in == null) {
                throw new IllegalStateException("standin/server/fixture.json is not on the class path");
            }
            return fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Fixture fromJson(String json) {
        return new Fixture(JsonParser.parseString(json).getAsJsonObject());
    }

    public String getUsername() {
        return user().get("username").getAsString();
    }

    public String getPassword() {
        return user().get("password").getAsString();
    }

    public String getGoogleIdToken() {
        return user().get("googleIdToken").getAsString();
    }

    public String getPersonId() {
        return user().get("personId").getAsString();
    }

    public String getCustomerId() {
        return customer().get("customerId").getAsString();
    }

    /** The remote-config values (all strings) besides the environment JSONs, which the server adds. */
    public JsonObject getConfig() {
        return root.getAsJsonObject("config");
    }

    public JsonObject root() {
        return root;
    }

    JsonObject user() {
        return root.getAsJsonObject("user");
    }

    JsonObject customer() {
        return root.getAsJsonObject("customer");
    }

    JsonObject client() {
        return root.getAsJsonObject("client");
    }
}
