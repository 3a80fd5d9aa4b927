// A stand-in for the fleet's OAuth/CWS servers: the CWS part (the user's settings, live tracking, journeys and their events).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Cws {
    static final String PREFIX = "/connect-webservices/services/public/v1/";
    /** Vehicles per page of tracking/live: the app asks for page 0 only, so one page holds a fleet. */
    static final int LIVE_PAGE_SIZE = 100;
    /** Items per page of the journey calls when the caller gives no pageSize. */
    static final int DEFAULT_PAGE_SIZE = 100;

    private final Fixture fixture;
    private final Fleet fleet;
    private final OAuth oauth;

    Cws(Fixture fixture, Fleet fleet, OAuth oauth) {
        this.fixture = fixture;
        this.fleet = fleet;
        this.oauth = oauth;
    }

    /** path is what follows PREFIX. */
    void handle(HttpExchange exchange, String path) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            Http.error(exchange, 405, "method not allowed");
            return;
        }
        JsonObject user = oauth.userOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            Http.error(exchange, 401, "token expired");
            return;
        }
        if (path.equals("user")) {
            user(exchange, user);
            return;
        }
        String[] parts = path.split("/", 3);
        if (parts.length < 3 || !parts[0].equals("customer")) {
            Http.error(exchange, 404, "not found");
            return;
        }
        if (!Http.decode(parts[1]).equals(fixture.getCustomerId())) {
            Http.error(exchange, 403, "forbidden");
            return;
        }
        Map<String, List<String>> query = Http.query(exchange);
        try {
            switch (parts[2]) {
                case "tracking/live" -> live(exchange, query);
                case "tracking/live/latest" -> latest(exchange, query);
                case "journey/detail/vehicle" -> journeys(exchange, query, fleet.segments, true);
                case "tracking/history/vehicle" -> journeys(exchange, query, fleet.events, false);
                default -> Http.error(exchange, 404, "not found");
            }
        } catch (BadRequest e) {
            Http.error(exchange, 400, e.getMessage());
        }
    }

    private void user(HttpExchange exchange, JsonObject user) throws IOException {
        JsonObject settings = new JsonObject();
        settings.addProperty("customerId", fixture.getCustomerId());
        settings.addProperty("personId", user.get("personId").getAsString());
        settings.addProperty("name", user.get("name").getAsString());
        settings.addProperty("emailAddress", user.get("emailAddress").getAsString());
        settings.add("unitSettings", user.get("unitSettings").deepCopy());
        settings.addProperty("customerName", fixture.customer().get("customerName").getAsString());
        Http.json(exchange, 200, settings);
    }

    /** The customer's vehicles, optionally only the repeated vehicleIds, one page of them. */
    private void live(HttpExchange exchange, Map<String, List<String>> query) throws IOException {
        List<String> ids = query.get("vehicleIds");
        Set<String> wanted = ids == null ? null : new HashSet<>(ids);
        boolean hideSpeed = Boolean.parseBoolean(Http.first(query, "hideSpeedIfSpeedSensitive"));
        List<JsonObject> assets = fleet.reports.stream()
            .filter(r -> wanted == null || wanted.contains(r.assetId()))
            .map(r -> asset(r, hideSpeed)).toList();
        JsonArray page = new JsonArray();
        page(assets, intParam(query, "pageIndex", 0), LIVE_PAGE_SIZE).forEach(page::add);
        Http.json(exchange, 200, page);
    }

    /** The vehicles whose report is newer than fromDateTime (all of them without it). */
    private void latest(HttpExchange exchange, Map<String, List<String>> query) throws IOException {
        String from = Http.first(query, "fromDateTime");
        Instant since = from == null ? Instant.MIN : utc(from, "fromDateTime");
        boolean hideSpeed = Boolean.parseBoolean(Http.first(query, "hideSpeedIfSpeedSensitive"));
        JsonArray items = new JsonArray();
        fleet.reports.stream().filter(r -> r.date().isAfter(since)).forEach(r -> items.add(asset(r, hideSpeed)));
        JsonObject response = new JsonObject();
        response.addProperty("processedDateTime", Fleet.UTC.format(Instant.now()));
        response.addProperty("totalCount", items.size());
        response.add("items", items);
        Http.json(exchange, 200, response);
    }

    /** A vehicle's segments or events between startDate and endDate (both included), one page of them. */
    private void journeys(HttpExchange exchange, Map<String, List<String>> query, Map<String, List<Fleet.Dated>> byVehicle,
                          boolean withProcessedTime) throws IOException {
        String vehicleId = Http.first(query, "vehicleId");
        if (vehicleId == null) {
            throw new BadRequest("vehicleId is required");
        }
        Instant start = utc(Http.first(query, "startDate"), "startDate");
        Instant end = utc(Http.first(query, "endDate"), "endDate");
        int pageSize = intParam(query, "pageSize", DEFAULT_PAGE_SIZE);
        if (pageSize < 1) {
            throw new BadRequest("pageSize must be positive");
        }
        List<JsonObject> matching = byVehicle.getOrDefault(vehicleId, List.of()).stream()
            .filter(d -> !d.at().isBefore(start) && !d.at().isAfter(end))
            .map(Fleet.Dated::json).toList();
        JsonArray items = new JsonArray();
        page(matching, intParam(query, "pageIndex", 0), pageSize).forEach(items::add);
        JsonObject response = new JsonObject();
        response.add("items", items);
        if (withProcessedTime) {
            response.addProperty("processedDateTime", Fleet.UTC.format(Instant.now()));
        }
        response.addProperty("totalCount", matching.size());
        response.addProperty("totalPages", (matching.size() + pageSize - 1) / pageSize);
        Http.json(exchange, 200, response);
    }

    private static JsonObject asset(Fleet.Report report, boolean hideSpeed) {
        JsonObject asset = report.json().deepCopy();
        if (hideSpeed && report.speedSensitive()) {
            asset.remove("speed");
        }
        return asset;
    }

    /** Page pageIndex (from 0); past the last page, an empty list. */
    private static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        if (pageIndex < 0) {
            throw new BadRequest("pageIndex must not be negative");
        }
        long from = (long) pageIndex * pageSize;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + pageSize));
    }

    private static int intParam(Map<String, List<String>> query, String name, int fallback) {
        String value = Http.first(query, name);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " is not a number");
        }
    }

    private static Instant utc(String value, String name) {
        if (value == null) {
            throw new BadRequest(name + " is required");
        }
        try {
            return LocalDateTime.parse(value).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            throw new BadRequest(name + " is not yyyy-MM-dd'T'HH:mm:ss");
        }
    }

    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}
