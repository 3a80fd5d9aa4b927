// A stand-in for the fleet's OAuth/CWS servers: the fleet worked out from the fixture at the server's start (times, positions, addresses, journey segments and their events).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Fleet {
    /** The servers' date format: UTC, to the second. */
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    private static final Pattern MINUTES_AGO = Pattern.compile("-(\\d+)m");
    private static final Pattern DAYS_AGO = Pattern.compile("-(\\d+)d (\\d{1,2}):(\\d{2})");
    /** Fixture keys of a vehicle that are not part of the Asset JSON. */
    private static final Set<String> SERVER_ONLY =
        Set.of("driverId", "odometerKm", "speedSensitive", "journeys", "trip", "at");
    private static final double EARTH_RADIUS_KM = 6371.0;
    /** A point this close to a place is at that place (its locationName applies). */
    private static final double AT_PLACE_KM = 0.15;
    private static final double DEFAULT_SPEED_HINT_KMH = 30;

    record Point(double lat, double lng, double speedHint) {}

    record Place(Point point, String address, String locationName) {}

    /** A vehicle's live report; speed is left out of the answer when it is speed sensitive and the caller asks so. */
    record Report(String assetId, Instant date, JsonObject json, boolean speedSensitive) {}

    /** A journey segment or a journey event. */
    record Dated(Instant at, JsonObject json) {}

    final Instant now;
    private final ZoneId zone;
    private final double minuteScale;
    private final double roadFactor;
    private final long pingSeconds;
    private final String coldChainKey;
    private final Map<String, Place> places = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    final Map<String, List<Dated>> segments = new HashMap<>();
    final Map<String, List<Dated>> events = new HashMap<>();

    Fleet(Fixture fixture, Instant now, ZoneId zone) {
        JsonObject root = fixture.root();
        this.now = now.truncatedTo(ChronoUnit.SECONDS);
        this.zone = zone;
        this.roadFactor = root.get("roadFactor").getAsDouble();
        this.pingSeconds = root.get("pingIntervalSeconds").getAsLong();
        this.coldChainKey = fixture.getConfig().get("cold_chain_event_key").getAsString();
        // "-Nm" times are squeezed into the part of today that has passed, so that what the
        // fixture puts today stays today (and in order) whatever the hour.
        long sinceMidnight = Duration.between(LocalDate.ofInstant(this.now, zone).atStartOfDay(zone).toInstant(), this.now).getSeconds();
        long latest = maxMinutesAgo(root) * 60;
        this.minuteScale = latest == 0 ? 1 : Math.min(1.0, 0.9 * sinceMidnight / latest);

        root.getAsJsonObject("places").entrySet().forEach(e -> {
            JsonObject p = e.getValue().getAsJsonObject();
            places.put(e.getKey(), new Place(
                new Point(p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble(), 0),
                string(p, "address"), string(p, "locationName")));
        });
        for (JsonElement element : root.getAsJsonArray("vehicles")) {
            addVehicle(element.getAsJsonObject());
        }
    }

    /** A fixture time: "-45m" (today, scaled) or "-2d 07:40" (local time, days ago). */
    Instant time(String spec) {
        Matcher m = MINUTES_AGO.matcher(spec);
        if (m.matches()) {
            return now.minusSeconds(Math.round(Long.parseLong(m.group(1)) * 60 * minuteScale));
        }
        m = DAYS_AGO.matcher(spec);
        if (m.matches()) {
            return LocalDate.ofInstant(now, zone).minusDays(Long.parseLong(m.group(1)))
                .atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))))
                .atZone(zone).toInstant();
        }
        throw new IllegalArgumentException("fixture time neither -Nm nor -Nd HH:mm: " + spec);
    }

    private static long maxMinutesAgo(JsonElement element) {
        long max = 0;
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                max = Math.max(max, maxMinutesAgo(e.getValue()));
            }
        } else if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                max = Math.max(max, maxMinutesAgo(e));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher m = MINUTES_AGO.matcher(element.getAsString());
            if (m.matches()) {
                max = Long.parseLong(m.group(1));
            }
        }
        return max;
    }

    private void addVehicle(JsonObject v) {
        String id = v.get("assetId").getAsString();
        JsonObject asset = new JsonObject();
        v.entrySet().stream().filter(e -> !SERVER_ONLY.contains(e.getKey()))
            .forEach(e -> asset.add(e.getKey(), e.getValue().deepCopy()));
        Instant date = time(v.get("date").getAsString());
        asset.addProperty("date", UTC.format(date));
        Place position = v.has("at") ? place(v.get("at")) : null;
        if (position != null) {
            asset.addProperty("latitude", position.point().lat());
            asset.addProperty("longitude", position.point().lng());
            if (!asset.has("formattedAddress") && position.address() != null) {
                asset.addProperty("formattedAddress", position.address());
            }
            if (!asset.has("locationName") && position.locationName() != null) {
                asset.addProperty("locationName", position.locationName());
            }
        }
        if (asset.has("inputEvents")) {
            for (JsonElement e : asset.getAsJsonArray("inputEvents")) {
                JsonObject input = e.getAsJsonObject();
                input.addProperty("eventDateTime", UTC.format(time(input.get("eventDateTime").getAsString())));
                if (!input.has("eventKey")) {
                    input.addProperty("eventKey", coldChainKey);
                }
            }
        }
        List<Dated> vehicleSegments = new ArrayList<>();
        List<Dated> vehicleEvents = new ArrayList<>();
        Journeys journeys = new Journeys(v, vehicleSegments, vehicleEvents);
        Double tripHeading = journeys.build(position, date, string(v, "eventType"), number(v, "speed"));
        if (!asset.has("heading") && tripHeading != null) {
            asset.addProperty("heading", Math.round(tripHeading));
        }
        vehicleEvents.sort(Comparator.comparing(Dated::at));
        reports.add(new Report(id, date, asset, v.has("speedSensitive") && v.get("speedSensitive").getAsBoolean()));
        segments.put(id, vehicleSegments);
        events.put(id, vehicleEvents);
    }

    /** A place by name, or [latitude, longitude(, speed hint)] placed at the nearest known address. */
    private Place place(JsonElement ref) {
        if (ref.isJsonPrimitive()) {
            Place p = places.get(ref.getAsString());
            if (p == null) {
                throw new IllegalArgumentException("unknown place in fixture: " + ref);
            }
            return p;
        }
        JsonArray a = ref.getAsJsonArray();
        Point point = new Point(a.get(0).getAsDouble(), a.get(1).getAsDouble(),
            a.size() > 2 ? a.get(2).getAsDouble() : DEFAULT_SPEED_HINT_KMH);
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place p : places.values()) {
            double d = distanceKm(point, p.point());
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest == null ? new Place(point, null, null)
            : new Place(point, nearest.address(), best <= AT_PLACE_KM ? nearest.locationName() : null);
    }

    static double distanceKm(Point a, Point b) {
        double dLat = Math.toRadians(b.lat() - a.lat());
        double dLng = Math.toRadians(b.lng() - a.lng());
        double h = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }

    static double bearing(Point a, Point b) {
        double la1 = Math.toRadians(a.lat());
        double la2 = Math.toRadians(b.lat());
        double dLng = Math.toRadians(b.lng() - a.lng());
        double y = Math.sin(dLng) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double round(double value, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(value * f) / f;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double number(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    /** One vehicle's segments and events, built in time order with its odometer and counters. */
    private final class Journeys {
        private final JsonObject vehicle;
        private final List<Dated> segmentsOut;
        private final List<Dated> eventsOut;
        private double odometer;
        private long runtimeSeconds;
        private long idleSeconds;

        Journeys(JsonObject vehicle, List<Dated> segmentsOut, List<Dated> eventsOut) {
            this.vehicle = vehicle;
            this.segmentsOut = segmentsOut;
            this.eventsOut = eventsOut;
            this.odometer = number(vehicle, "odometerKm");
        }

        /** Builds everything; returns the heading of the trip in progress, if any. */
        Double build(Place position, Instant reportDate, String eventType, double speed) {
            List<JsonObject> journeys = new ArrayList<>();
            if (vehicle.has("journeys")) {
                vehicle.getAsJsonArray("journeys").forEach(j -> journeys.add(j.getAsJsonObject()));
            }
            journeys.sort(Comparator.comparing(j -> time(j.get("start").getAsString())));
            JsonObject trip = vehicle.has("trip") ? vehicle.getAsJsonObject("trip") : null;
            Instant tripStart = trip == null ? null : time(trip.get("start").getAsString());
            for (int i = 0; i < journeys.size(); i++) {
                Instant next = i + 1 < journeys.size() ? time(journeys.get(i + 1).get("start").getAsString()) : tripStart;
                segment(journeys.get(i), next);
            }
            if (trip == null || position == null) {
                return null;
            }
            List<Place> path = path(trip, position);
            long driven = Math.max(1, Duration.between(tripStart, reportDate).getSeconds());
            startEvents(path, tripStart);
            Leg[] legs = drive(path, tripStart, driven);
            Leg last = legs[legs.length - 1];
            double lastSpeed = "driving".equals(eventType) ? speed : 0;
            eventsOut.add(event(reportDate, eventType == null ? "driving" : eventType, path.get(path.size() - 1), lastSpeed, last.heading));
            return last.heading;
        }

        private List<Place> path(JsonObject journey, Place to) {
            List<Place> path = new ArrayList<>();
            path.add(place(journey.get("from")));
            if (journey.has("via")) {
                journey.getAsJsonArray("via").forEach(p -> path.add(place(p)));
            }
            path.add(to);
            return path;
        }

        private void segment(JsonObject journey, Instant nextStart) {
            Instant start = time(journey.get("start").getAsString());
            Instant end = time(journey.get("end").getAsString());
            List<Place> path = path(journey, place(journey.get("to")));
            long total = Duration.between(start, end).getSeconds();
            long idled = journey.has("idledSeconds") ? journey.get("idledSeconds").getAsLong() : 0;
            long driven = Math.max(1, total - idled);
            double startOdometer = odometer;

            startEvents(path, start);
            Leg[] legs = drive(path, start, driven);
            Place to = path.get(path.size() - 1);
            double heading = legs[legs.length - 1].heading;
            if (idled > 0) {
                eventsOut.add(event(start.plusSeconds(driven), "idling", to, 0, heading));
            }
            runtimeSeconds += total - driven;
            idleSeconds += idled;
            eventsOut.add(event(end, "stopped", to, 0, heading));
            eventsOut.add(event(end, "endOfJourney", to, 0, heading));
            eventsOut.add(event(end, "toggleOff", to, 0, heading));

            // Stopped until the next journey, but not past the end of that local day, nor now.
            Instant endOfDay = LocalDate.ofInstant(end, zone).plusDays(1).atStartOfDay(zone).toInstant();
            Instant stopEnd = nextStart != null && nextStart.isBefore(endOfDay) ? nextStart : endOfDay;
            if (stopEnd.isAfter(now)) {
                stopEnd = now;
            }
            double distance = odometer - startOdometer;
            double maxSpeed = 0;
            for (Leg leg : legs) {
                maxSpeed = Math.max(maxSpeed, leg.speed);
            }
            Place from = path.get(0);
            JsonObject s = new JsonObject();
            s.addProperty("averageSpeedKph", round(distance / (driven / 3600.0), 1));
            s.addProperty("distanceKm", round(distance, 2));
            s.addProperty("driverId", string(vehicle, "driverId"));
            s.addProperty("driverName", string(vehicle, "driverName"));
            s.addProperty("endAddress", to.address());
            s.add("endCoordinate", coordinate(to.point()));
            s.addProperty("endDate", UTC.format(end));
            s.addProperty("endOdometer", round(odometer, 1));
            s.addProperty("idlingFidelity", 1.0);
            s.addProperty("maximumSpeedKph", round(maxSpeed, 1));
            s.addProperty("startAddress", from.address());
            s.add("startCoordinate", coordinate(from.point()));
            s.addProperty("startDate", UTC.format(start));
            s.addProperty("startOdometer", round(startOdometer, 1));
            s.addProperty("totalTimeDrivenSeconds", driven);
            s.addProperty("totalTimeIdledSeconds", idled);
            s.addProperty("totalTimeStoppedSeconds", Math.max(0, Duration.between(end, stopEnd).getSeconds()));
            s.addProperty("vehicleGroupName", string(vehicle, "assetGroupName"));
            s.addProperty("vehicleId", string(vehicle, "assetId"));
            s.addProperty("vehicleName", string(vehicle, "assetName"));
            s.addProperty("vehicleRegistration", string(vehicle, "assetRegistration"));
            s.addProperty("startLocationName", from.locationName() == null ? "" : from.locationName());
            s.addProperty("endLocationName", to.locationName() == null ? "" : to.locationName());
            segmentsOut.add(new Dated(start, s));
        }

        private void startEvents(List<Place> path, Instant start) {
            double heading = bearing(path.get(0).point(), path.get(1).point());
            eventsOut.add(event(start, "toggleOn", path.get(0), 0, heading));
            eventsOut.add(event(start, "startOfJourney", path.get(0), 0, heading));
        }

        /**
         * Drives the path from start for the given seconds: each leg takes time in proportion to
         * its length over its speed hint. Adds a "ping" every ping interval and a "driving" event
         * at each via point; advances the odometer and the runtime.
         */
        private Leg[] drive(List<Place> path, Instant start, long drivenSeconds) {
            int n = path.size() - 1;
            Leg[] legs = new Leg[n];
            double weight = 0;
            for (int i = 0; i < n; i++) {
                Point a = path.get(i).point();
                Point b = path.get(i + 1).point();
                double hint = b.speedHint() > 0 ? b.speedHint() : DEFAULT_SPEED_HINT_KMH;
                legs[i] = new Leg(a, b, distanceKm(a, b) * roadFactor, bearing(a, b));
                legs[i].seconds = legs[i].km / hint;
                weight += legs[i].seconds;
            }
            double at = 0;
            for (Leg leg : legs) {
                leg.seconds = weight == 0 ? (double) drivenSeconds / n : leg.seconds / weight * drivenSeconds;
                leg.offset = at;
                leg.speed = leg.km / (leg.seconds / 3600.0);
                at += leg.seconds;
            }
            double startOdometer = odometer;
            long startRuntime = runtimeSeconds;
            List<Dated> moving = new ArrayList<>();
            for (long t = pingSeconds; t < drivenSeconds; t += pingSeconds) {
                moving.add(movingEvent(legs, t, "ping", start, startOdometer, startRuntime));
            }
            for (int i = 0; i + 1 < n; i++) {
                long t = Math.min((long) Math.ceil(legs[i + 1].offset), drivenSeconds);
                moving.add(movingEvent(legs, t, "driving", start, startOdometer, startRuntime));
            }
            moving.sort(Comparator.comparing(Dated::at));
            eventsOut.addAll(moving);
            odometer = startOdometer;
            for (Leg leg : legs) {
                odometer += leg.km;
            }
            runtimeSeconds = startRuntime + drivenSeconds;
            return legs;
        }

        private Dated movingEvent(Leg[] legs, long t, String status, Instant start, double startOdometer, long startRuntime) {
            Leg leg = legs[legs.length - 1];
            double km = 0;
            for (Leg l : legs) {
                if (t <= l.offset + l.seconds) {
                    leg = l;
                    break;
                }
                km += l.km;
            }
            double f = Math.min(1, Math.max(0, (t - leg.offset) / leg.seconds));
            Point p = new Point(leg.from.lat() + (leg.to.lat() - leg.from.lat()) * f,
                leg.from.lng() + (leg.to.lng() - leg.from.lng()) * f, 0);
            JsonArray ref = new JsonArray();
            ref.add(round(p.lat(), 6));
            ref.add(round(p.lng(), 6));
            odometer = startOdometer + km + leg.km * f;
            runtimeSeconds = startRuntime + t;
            return event(start.plusSeconds(t), status, place(ref), leg.speed, leg.heading);
        }

        private Dated event(Instant at, String status, Place where, double speed, double heading) {
            JsonObject e = new JsonObject();
            e.addProperty("eventDate", UTC.format(at));
            e.addProperty("vehicleId", string(vehicle, "assetId"));
            e.addProperty("vehicleRegistration", string(vehicle, "assetRegistration"));
            e.addProperty("vehicleName", string(vehicle, "assetName"));
            e.addProperty("vehicleGroupName", string(vehicle, "assetGroupName"));
            e.addProperty("driverId", string(vehicle, "driverId"));
            e.addProperty("driverName", string(vehicle, "driverName"));
            e.addProperty("driverGroupName", string(vehicle, "assetGroupName"));
            e.addProperty("eventStatus", status);
            e.addProperty("longitude", round(where.point().lng(), 6));
            e.addProperty("latitude", round(where.point().lat(), 6));
            e.addProperty("formattedAddress", where.address());
            e.addProperty("speed", round(speed, 1));
            e.addProperty("heading", Math.round(heading));
            e.addProperty("cumulativeRuntime", runtimeSeconds);
            e.addProperty("cumulativeRuntimeType", "engine");
            e.addProperty("cumulativeIdleTime", idleSeconds);
            e.addProperty("cumulativePtoTime", 0);
            e.addProperty("cumulativeDistance", round(odometer, 2));
            e.addProperty("locationName", where.locationName() == null ? "" : where.locationName());
            return new Dated(at, e);
        }
    }

    private static JsonObject coordinate(Point p) {
        JsonObject c = new JsonObject();
        c.addProperty("latitude", p.lat());
        c.addProperty("longitude", p.lng());
        return c;
    }

    private static final class Leg {
        final Point from;
        final Point to;
        final double km;
        final double heading;
        double seconds;
        double offset;
        double speed;

        Leg(Point from, Point to, double km, double heading) {
            this.from = from;
            this.to = to;
            this.km = km;
            this.heading = heading;
        }
    }
}
