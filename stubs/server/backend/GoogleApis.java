// Part of the backend's replacement: Google's web APIs (geocode, place autocomplete and details, directions, distance matrix,
// nearby search), computed from the coordinates and text asked for and a small gazetteer (data/gazetteer.json, whose
// "rules" say how).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

class GoogleApis {

    /** The latest departure_time the API takes (9999-12-31T23:59:59Z); later ones fall back to it. */
    private static final long LAST_SECOND = 253402300799L;
    private final JsonObject gazetteer = Backend.data("gazetteer.json");
    /** The gazetteer's places and the core settings' airport terminals, each with place_id and address. */
    private final List<JsonObject> places = new ArrayList<>();

    GoogleApis(Backend backend) {
        for (JsonElement place : gazetteer.getAsJsonArray("places")) {
            places.add(place(place.getAsJsonObject()));
        }
        for (JsonElement terminal : backend.core.getAsJsonArray("airport_terminals")) {
            JsonObject place = gazetteer.getAsJsonObject("airport_area").deepCopy();
            place.add("name", terminal.getAsJsonObject().get("name"));
            place.addProperty("lat", terminal.getAsJsonObject().get("latitude").getAsDouble());
            place.addProperty("lng", terminal.getAsJsonObject().get("longitude").getAsDouble());
            places.add(place(place));
        }
        page(backend, "geocode", this::geocode);
        page(backend, "place/autocomplete", this::autocomplete);
        page(backend, "place/details", this::details);
        page(backend, "place/nearbysearch", this::nearby);
        page(backend, "directions", this::directions);
        page(backend, "distancematrix", this::distanceMatrix);
    }

    private static void page(Backend backend, String api, Function<HttpServletRequest, JsonObject> handler) {
        // Requests are answered whatever their key parameter holds, even with none, while Google's
        // web services answer REQUEST_DENIED to a request without a valid API key.
        backend.pages.put("/maps/api/" + api + "/json", request -> handler.apply(request).toString());
    }

    private JsonObject place(JsonObject place) {
        place.addProperty("place_id", place.get("name").getAsString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"));
        place.addProperty("address", place.get("name").getAsString() + ", " + place.get("area").getAsString() + ", "
                + gazetteer.get("country").getAsString());
        return place;
    }

    /** Distance in km between two points on the earth (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double km(JsonObject place, double[] point) {
        return km(place.get("lat").getAsDouble(), place.get("lng").getAsDouble(), point[0], point[1]);
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static String parameter(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return value == null ? "" : value.trim();
    }

    /** "lat,lng" as two numbers, else null. */
    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A point given as "lat,lng", "place_id:ID" or an address (its first match), else null. */
    private double[] point(String text) {
        double[] point = latLng(text);
        if (point != null) {
            return point;
        }
        for (JsonObject place : places) {
            if (text.equals("place_id:" + place.get("place_id").getAsString()) || matches(place, text)) {
                return new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()};
            }
        }
        return null;
    }

    /** Every word of the input begins a word of the place's address. */
    private static boolean matches(JsonObject place, String input) {
        List<String> words = Arrays.asList(place.get("address").getAsString().toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
        String[] typed = input.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        return typed.length > 0 && Arrays.stream(typed).allMatch(t -> words.stream().anyMatch(w -> w.startsWith(t)));
    }

    private JsonObject nearest(double[] point, double maxKm) {
        JsonObject best = places.stream().min(Comparator.comparingDouble(place -> km(place, point))).orElse(null);
        return best != null && km(best, point) <= maxKm ? best : null;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        return location;
    }

    private static JsonObject geometry(JsonObject place) {
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(place.get("lat").getAsDouble(), place.get("lng").getAsDouble()));
        return geometry;
    }

    private static JsonObject component(String name, String shortName, String... types) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", shortName);
        JsonArray typeList = new JsonArray();
        Arrays.stream(types).forEach(typeList::add);
        component.add("types", typeList);
        return component;
    }

    /** A geocoding or place-details result for a place. */
    private JsonObject result(JsonObject place) {
        JsonObject result = new JsonObject();
        result.add("place_id", place.get("place_id"));
        result.add("name", place.get("name"));
        result.add("formatted_address", place.get("address"));
        JsonArray components = new JsonArray();
        String name = place.get("name").getAsString(), area = place.get("area").getAsString();
        components.add(component(name, name, "point_of_interest", "establishment"));
        components.add(component(area, area, "sublocality", "sublocality_level_1", "political"));
        String governorate = place.get("governorate").getAsString();
        components.add(component(governorate, governorate, "administrative_area_level_1", "political"));
        components.add(component(gazetteer.get("country").getAsString(), gazetteer.get("country_code").getAsString(), "country", "political"));
        result.add("address_components", components);
        result.add("geometry", geometry(place));
        result.add("types", place.get("types"));
        return result;
    }

    private static JsonObject listed(String name, List<JsonObject> items) {
        JsonObject answer = status(items.isEmpty() ? "ZERO_RESULTS" : "OK");
        JsonArray list = new JsonArray();
        items.forEach(list::add);
        answer.add(name, list);
        return answer;
    }

    /** Reverse (latlng: the nearest place) or forward (address: the places matching it). */
    private JsonObject geocode(HttpServletRequest request) {
        double[] point = latLng(parameter(request, "latlng"));
        String address = parameter(request, "address");
        if (point == null && address.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        JsonObject nearest = point == null ? null : nearest(point, gazetteer.get("max_geocode_km").getAsDouble());
        // Reverse geocoding here gives at most one result, the nearest gazetteer place within
        // max_geocode_km, while Google usually returns several results for a point, from the
        // street address up to the country.
        return listed("results", places.stream().filter(place -> point == null ? matches(place, address) : place == nearest)
                .map(this::result).collect(Collectors.toList()));
    }

    /** Places whose address words begin with the input's words, nearest to location first when it is "lat,lng". */
    private JsonObject autocomplete(HttpServletRequest request) {
        String input = parameter(request, "input");
        if (input.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        String components = parameter(request, "components").toLowerCase(Locale.ROOT);
        double[] location = latLng(parameter(request, "location"));
        // Only input, components and location are read, and a place is found only when each typed
        // word begins a word of its gazetteer address; Google also takes parameters such as types,
        // radius and sessiontoken, and finds places by its own matching.
        List<JsonObject> predictions = places.stream()
                .filter(place -> matches(place, input) && (components.isEmpty()
                        || components.contains("country:" + gazetteer.get("country_code").getAsString().toLowerCase(Locale.ROOT))))
                .sorted(Comparator.comparingDouble(place -> location == null ? 0 : km(place, location)))
                .limit(5).map(place -> {
                    JsonObject prediction = new JsonObject();
                    String description = place.get("address").getAsString();
                    prediction.addProperty("description", description);
                    prediction.add("place_id", place.get("place_id"));
                    JsonArray terms = new JsonArray();
                    int offset = 0;
                    for (String value : description.split(", ")) {
                        JsonObject term = new JsonObject();
                        term.addProperty("offset", offset);
                        term.addProperty("value", value);
                        terms.add(term);
                        offset += value.length() + 2;
                    }
                    prediction.add("terms", terms);
                    prediction.add("types", place.get("types"));
                    return prediction;
                }).collect(Collectors.toList());
        return listed("predictions", predictions);
    }

    private JsonObject details(HttpServletRequest request) {
        String id = parameter(request, "placeid").isEmpty() ? parameter(request, "place_id") : parameter(request, "placeid");
        if (id.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        JsonObject place = places.stream().filter(p -> p.get("place_id").getAsString().equals(id)).findFirst().orElse(null);
        if (place == null) {
            return status("NOT_FOUND");
        }
        JsonObject answer = status("OK");
        answer.add("result", result(place));
        return answer;
    }

    /** Places within radius metres of location, nearest first (20 at most), matching keyword when given. */
    private JsonObject nearby(HttpServletRequest request) {
        double[] location = latLng(parameter(request, "location"));
        String keyword = parameter(request, "keyword");
        double radius;
        try {
            // The radius is not capped here, while Google's nearby search takes at most 50000
            // metres.
            radius = Double.parseDouble(parameter(request, "radius")) / 1000;
        } catch (NumberFormatException e) {
            return status("INVALID_REQUEST");
        }
        if (location == null) {
            return status("INVALID_REQUEST");
        }
        // Results are sorted nearest first and rankby and type are ignored, while Google ranks by
        // prominence unless rankby=distance is asked for; Google also returns a next_page_token
        // when there are more than 20 results, which this code never gives.
        return listed("results", places.stream()
                .filter(place -> km(place, location) <= radius && (keyword.isEmpty() || matches(place, keyword)))
                .sorted(Comparator.comparingDouble(place -> km(place, location))).limit(20).map(place -> {
                    JsonObject result = new JsonObject();
                    result.add("place_id", place.get("place_id"));
                    result.add("name", place.get("name"));
                    result.add("vicinity", place.get("area"));
                    result.add("geometry", geometry(place));
                    result.add("types", place.get("types"));
                    return result;
                }).collect(Collectors.toList()));
    }

    private static JsonObject amount(long value, String text) {
        JsonObject amount = new JsonObject();
        amount.addProperty("value", value);
        amount.addProperty("text", text);
        return amount;
    }

    private static JsonObject distance(double km) {
        long metres = Math.round(km * 1000);
        return amount(metres, metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", km));
    }

    private static JsonObject duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String text = (minutes >= 60 ? minutes / 60 + (minutes < 120 ? " hour " : " hours ") : "")
                + (minutes % 60 == 1 ? "1 min" : minutes % 60 + " mins");
        return amount(seconds, text.replace(" 0 mins", "").trim());
    }

    /** Seconds to drive km at the gazetteer's speed. */
    private long seconds(double km) {
        return Math.round(km / gazetteer.get("speed_kmh").getAsDouble() * 3600);
    }

    /** A straight-line route; departure_time ("now" or seconds since the epoch, not in the past) adds duration_in_traffic. */
    private JsonObject directions(HttpServletRequest request) {
        // The mode parameter is not read, so every route is driven at the gazetteer's speed_kmh,
        // while Google also routes walking, bicycling and transit.
        String origin = parameter(request, "origin"), destination = parameter(request, "destination");
        String departure = parameter(request, "departure_time");
        if (origin.isEmpty() || destination.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        long now = System.currentTimeMillis() / 1000, departs;
        try {
            departs = departure.isEmpty() || departure.equals("now") ? now : Math.min(Long.parseLong(departure), LAST_SECOND);
        } catch (NumberFormatException e) {
            return status("INVALID_REQUEST");
        }
        if (departs < now - 60) {
            JsonObject answer = status("INVALID_REQUEST");
            answer.addProperty("error_message", "departure_time is in the past. Traffic information is only available for future and current times.");
            return answer;
        }
        double[] from = point(origin), to = point(destination);
        if (from == null || to == null) {
            return status("NOT_FOUND");
        }
        double km = km(from[0], from[1], to[0], to[1]);
        JsonObject leg = new JsonObject();
        leg.add("distance", distance(km));
        leg.add("duration", duration(seconds(km)));
        if (!departure.isEmpty()) {
            int hour = Instant.ofEpochSecond(departs).atZone(ZoneId.of(gazetteer.get("time_zone").getAsString())).getHour();
            boolean peak = gazetteer.getAsJsonArray("peak_hours").contains(new JsonPrimitive(hour));
            double factor = gazetteer.get(peak ? "traffic_peak" : "traffic_off_peak").getAsDouble();
            leg.add("duration_in_traffic", duration(Math.round(seconds(km) * factor)));
        }
        leg.addProperty("start_address", address(from));
        leg.addProperty("end_address", address(to));
        leg.add("start_location", location(from[0], from[1]));
        leg.add("end_location", location(to[0], to[1]));
        leg.add("steps", new JsonArray());
        JsonObject route = new JsonObject();
        route.addProperty("summary", "");
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", polyline(from, to, Math.max(1, (int) Math.ceil(km))));
        route.add("overview_polyline", polyline);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = status("OK");
        answer.add("routes", routes);
        return answer;
    }

    private String address(double[] point) {
        JsonObject place = nearest(point, gazetteer.get("max_geocode_km").getAsDouble());
        return place == null ? point[0] + "," + point[1] : place.get("address").getAsString();
    }

    /** The straight line from one point to another in the given number of steps, in Google's encoded polyline format. */
    static String polyline(double[] from, double[] to, int steps) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= steps; i++) {
            long lat = Math.round((from[0] + (to[0] - from[0]) * i / steps) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * i / steps) * 1e5);
            encode(lat - lastLat, encoded);
            encode(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encode(long delta, StringBuilder encoded) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        encoded.append((char) (value + 63));
    }

    /** One row per origin, one element per destination ("|" between places), by straight-line distance. */
    private JsonObject distanceMatrix(HttpServletRequest request) {
        String origins = parameter(request, "origins"), destinations = parameter(request, "destinations");
        if (origins.isEmpty() || destinations.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        JsonObject answer = status("OK");
        JsonArray rows = new JsonArray(), originAddresses = new JsonArray(), destinationAddresses = new JsonArray();
        // The number of origins and destinations is not limited here, while Google answers
        // MAX_DIMENSIONS_EXCEEDED or MAX_ELEMENTS_EXCEEDED when a request goes past its limits.
        for (String destination : destinations.split("\\|")) {
            double[] to = point(destination);
            destinationAddresses.add(to == null ? "" : address(to));
        }
        for (String origin : origins.split("\\|")) {
            double[] from = point(origin);
            originAddresses.add(from == null ? "" : address(from));
            JsonArray elements = new JsonArray();
            for (String destination : destinations.split("\\|")) {
                double[] to = point(destination);
                JsonObject element = status(from == null || to == null ? "NOT_FOUND" : "OK");
                if (from != null && to != null) {
                    double km = km(from[0], from[1], to[0], to[1]);
                    element.add("distance", distance(km));
                    // Distances are straight lines and departure_time is not read, so no element
                    // gets a duration_in_traffic; Google measures along the road network.
                    element.add("duration", duration(seconds(km)));
                }
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        answer.add("origin_addresses", originAddresses);
        answer.add("destination_addresses", destinationAddresses);
        answer.add("rows", rows);
        return answer;
    }
}
