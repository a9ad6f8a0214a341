// Part of the backend's replacement: favourite places, recent places and airport zones.
// Recent places are the drops (place_type 1) or pickups (any other: the app sends 0) of the passenger's bookings
// in Trips, newest first.
// Zones follow data/gazetteer.json's rules: served within service_area.radius_km of its centre (no drop, 0,0, is served);
// an airport zone within airport_zone_km of a terminal of the core settings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class Places {

    private static final int MAX_RECENT = 10;
    private final Backend backend;
    private final JsonObject gazetteer = Backend.data("gazetteer.json");
    /**
     * Favourites by their _id (also sent as p_favourite_id), in the order added: passenger_id, p_favourite_place,
     * p_fav_latitude, p_fav_longtitute (text), fav_loction_type (the name), fav_icon ("1" home, "2" work, "3" other),
     * d_favourite_place, d_fav_latitude, d_fav_longtitute, fav_comments, notes.
     */
    private final Map<String, JsonObject> favourites = new LinkedHashMap<>();
    private int nextId = 1;

    Places(Backend backend) {
        this.backend = backend;
        backend.actions.put("get_favourite_list", (body, lang) -> list(body));
        backend.actions.put("add_favourite", (body, lang) -> save(body, null));
        backend.actions.put("edit_favourite", (body, lang) -> save(body, Backend.text(body, "p_favourite_id")));
        backend.actions.put("delete_favourite", (body, lang) -> delete(body));
        backend.actions.put("get_recent_places", (body, lang) -> recent(body));
        backend.actions.put("check_airport_zone", (body, lang) -> zone(body));
    }

    private synchronized List<JsonObject> favouritesOf(String passengerId) {
        return favourites.values().stream().filter(f -> f.get("passenger_id").getAsString().equals(passengerId))
                .collect(Collectors.toList());
    }

    private JsonObject list(JsonObject body) {
        String passengerId = Backend.text(body, "passenger_id");
        if (backend.trips.passenger(passengerId) == null) {
            return Backend.reply(0, "Passenger not found", null, null);
        }
        JsonArray detail = new JsonArray();
        favouritesOf(passengerId).forEach(detail::add);
        return Backend.reply(detail.size() == 0 ? 0 : 1, detail.size() == 0 ? "You have no favourite places yet" : "Favourite places",
                "detail", detail);
    }

    /** Adds a favourite (id null) or changes the passenger's favourite with that id. */
    private synchronized JsonObject save(JsonObject body, String id) {
        String passengerId = Backend.text(body, "passenger_id");
        String place = Backend.text(body, "p_favourite_place"), name = Backend.text(body, "p_fav_locationtype");
        boolean adding = id == null;
        JsonObject favourite = adding ? new JsonObject() : favourites.get(id);
        if (backend.trips.passenger(passengerId) == null) {
            return Backend.reply(0, "Passenger not found", null, null);
        }
        if (favourite == null || !adding && !favourite.get("passenger_id").getAsString().equals(passengerId)) {
            return Backend.reply(0, "Favourite place not found", null, null);
        }
        if (place.isEmpty() || name.isEmpty()) {
            return Backend.reply(0, "Enter the address and a name for the place", null, null);
        }
        for (JsonObject other : favouritesOf(passengerId)) {
            if (other != favourite && other.get("fav_loction_type").getAsString().equalsIgnoreCase(name)) {
                return Backend.reply(0, "You already have a favourite place named " + name, null, null);
            }
        }
        if (adding) {
            id = String.valueOf(nextId++);
            favourite.addProperty("_id", id);
            favourite.addProperty("p_favourite_id", id);
            favourite.addProperty("passenger_id", passengerId);
            favourites.put(id, favourite);
        }
        favourite.addProperty("p_favourite_place", place);
        favourite.addProperty("p_fav_latitude", Backend.text(body, "p_fav_latitude"));
        favourite.addProperty("p_fav_longtitute", Backend.text(body, "p_fav_longtitute"));
        favourite.addProperty("fav_loction_type", name);
        favourite.addProperty("fav_icon", Backend.text(body, "fav_icon"));
        for (String key : new String[]{"d_favourite_place", "d_fav_latitude", "d_fav_longtitute", "fav_comments", "notes"}) {
            favourite.addProperty(key, Backend.text(body, key));
        }
        return Backend.reply(1, adding ? "Favourite place added" : "Favourite place updated", null, null);
    }

    private synchronized JsonObject delete(JsonObject body) {
        JsonObject favourite = favourites.get(Backend.text(body, "p_favourite_id"));
        if (favourite == null || !favourite.get("passenger_id").getAsString().equals(Backend.text(body, "passenger_id"))) {
            return Backend.reply(0, "Favourite place not found", null, null);
        }
        favourites.remove(favourite.get("_id").getAsString());
        return Backend.reply(1, "Favourite place deleted", null, null);
    }

    private JsonObject recent(JsonObject body) {
        String passengerId = Backend.text(body, "passenger_id");
        String side = Backend.text(body, "place_type").equals("1") ? "drop" : "pickup";
        Map<String, JsonObject> places = new LinkedHashMap<>();
        List<JsonObject> bookings = new ArrayList<>(backend.trips.bookings.values());
        bookings.sort(Comparator.comparing((JsonObject b) -> Backend.text(b, "booked_time"))
                .thenComparing(b -> Integer.parseInt(Backend.text(b, "passengers_log_id"))).reversed());
        for (JsonObject booking : bookings) {
            String loc = Backend.text(booking, side + "_location");
            if (!Backend.text(booking, "passenger_id").equals(passengerId) || loc.isEmpty() || places.containsKey(loc)
                    || places.size() == MAX_RECENT) {
                continue;
            }
            JsonObject place = new JsonObject();
            place.add("log_id", booking.get("passengers_log_id"));
            place.addProperty("loc", loc);
            place.addProperty("lat", Double.parseDouble(Backend.text(booking, side + "_latitude")));
            place.addProperty("lng", Double.parseDouble(Backend.text(booking, side + "_longitude")));
            places.put(loc, place);
        }
        JsonArray detail = new JsonArray();
        places.values().forEach(detail::add);
        return Backend.reply(detail.size() == 0 ? 0 : 1, detail.size() == 0 ? "No recent places" : "Recent places", "detail", detail);
    }

    /** detail: "1" where a point is in an airport zone; zone_details: "1" where it is served, "0" where not. */
    private JsonObject zone(JsonObject body) {
        JsonObject detail = new JsonObject(), zones = new JsonObject();
        for (String side : new String[]{"pickup", "drop"}) {
            double lat = body.has(side + "_latitude") ? body.get(side + "_latitude").getAsDouble() : 0;
            double lng = body.has(side + "_longitude") ? body.get(side + "_longitude").getAsDouble() : 0;
            boolean none = lat == 0 && lng == 0;
            detail.addProperty(side, !none && airport(lat, lng) ? "1" : "0");
            zones.addProperty(side, none || served(lat, lng) ? "1" : "0");
        }
        JsonObject reply = Backend.reply(1, "Zones", "detail", detail);
        reply.add("zone_details", zones);
        return reply;
    }

    private boolean airport(double lat, double lng) {
        for (JsonElement terminal : backend.core.getAsJsonArray("airport_terminals")) {
            JsonObject t = terminal.getAsJsonObject();
            if (GoogleApis.km(t.get("latitude").getAsDouble(), t.get("longitude").getAsDouble(), lat, lng)
                    <= gazetteer.get("airport_zone_km").getAsDouble()) {
                return true;
            }
        }
        return false;
    }

    private boolean served(double lat, double lng) {
        JsonObject area = gazetteer.getAsJsonObject("service_area");
        return GoogleApis.km(area.get("lat").getAsDouble(), area.get("lng").getAsDouble(), lat, lng)
                <= area.get("radius_km").getAsDouble();
    }
}
