// Part of the backend's replacement: bookings, the stand-in drivers near a pickup and the trip states they move
// through, told over socket.io.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.socketio.server.SocketIoSocket;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

class Trips {

    /**
     * A booking's state, the codes update_trip_status carries to the app (TripHistory gives the lists the REST
     * travel_status codes): waiting for a driver or upcoming, accepted, arrived, started, completed (to pay),
     * finished, cancelled by the passenger, refused or not taken.
     */
    static final int WAITING = 0, ACCEPTED = 1, ARRIVED = 2, STARTED = 3, COMPLETED = 4, FINISHED = 5,
            CANCELLED = 8, REFUSED = -1;
    /** Stand-in drivers per car model. */
    static final int DRIVERS_PER_MODEL = 3;
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] NAMES = {"Ali", "Omar", "Sara", "Yusuf", "Lina", "Karim"};

    private final Backend backend;
    /**
     * Bookings by trip id (its passengers_log_id as text), each with the keys the app's booking lists read:
     * passengers_log_id, passenger_id, pickup_location/_latitude/_longitude, drop_location/_latitude/_longitude
     * (coordinates as text, "0" without a drop), model_id, model_name, pickup_time and booked_time (TIME),
     * approx_fare, approx_distance (km), approx_duration (min), trip_fare (empty until the trip ends), payment_type,
     * wallet_deduction, promo_code, trip_notes, now_after (0 now, 1 later or airport), hourly_booking(_hrs),
     * airport_pickup, airport_type, airport_flight_number, airport_flight_time, sign_plate, no_passengers,
     * max_luggage, surge_price_percentage, travel_status, travel_msg, and once a driver is offered it: driver_id,
     * drivername, driver_phone, taxi_no, taxi_manufacturer.
     */
    final Map<String, JsonObject> bookings = new ConcurrentHashMap<>();
    /** Stand-in drivers by driver_id: driver_id, name, phone, taxi_no, model_id, model_name, latitude, longitude. */
    final Map<Integer, JsonObject> drivers = new ConcurrentHashMap<>();
    /** What other parts add to a booking when it moves (before its passenger is told): the booking and the socket status. */
    final List<BiConsumer<JsonObject, Integer>> onAdvance = new CopyOnWriteArrayList<>();
    private int nextTrip = 5001;

    Trips(Backend backend) {
        this.backend = backend;
        for (JsonElement model : backend.core.getAsJsonArray("model_details")) {
            int modelId = model.getAsJsonObject().get("model_id").getAsInt();
            for (int i = 1; i <= DRIVERS_PER_MODEL; i++) {
                JsonObject driver = new JsonObject();
                driver.addProperty("driver_id", modelId * 100 + i);
                driver.addProperty("name", NAMES[(modelId + i) % NAMES.length]);
                driver.addProperty("phone", "+9655000" + (modelId * 100 + i));
                driver.addProperty("taxi_no", "KW " + (4000 + modelId * 100 + i));
                driver.addProperty("model_id", modelId);
                driver.addProperty("model_name", model.getAsJsonObject().get("model_name").getAsString());
                drivers.put(modelId * 100 + i, driver);
            }
        }
        backend.socketEvents.put("nearest_driver", this::nearestDriver);
        backend.actions.put("savebooking", (body, lang) -> save(body));
        backend.actions.put("check_confirmed_status", (body, lang) -> checkConfirmed(body));
        backend.actions.put("cancel_trip", (body, lang) -> cancel(body));
        backend.actions.put("passenger_later_bookings", (body, lang) -> later(body));
        backend.actions.put("update_language", (body, lang) -> language(body));
    }

    /** The passenger with this _id, or null. */
    JsonObject passenger(String passengerId) {
        for (JsonObject passenger : backend.accounts.passengers.values()) {
            if (passenger.get("_id").getAsString().equals(passengerId)) {
                return passenger;
            }
        }
        return null;
    }

    /** The car model of the core settings with this id, or null. */
    JsonObject model(int modelId) {
        for (JsonElement model : backend.core.getAsJsonArray("model_details")) {
            if (model.getAsJsonObject().get("model_id").getAsInt() == modelId) {
                return model.getAsJsonObject();
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        return Payments.distanceKm(lat1, lng1, lat2, lng2);
    }

    /** Minutes a taxi takes for a distance in town (30 km/h). */
    static double minutes(double km) {
        return km * 2;
    }

    /**
     * A model's fare for a distance and duration: the base fare, each km at below_km up to below_above_km and at
     * above_km beyond it, each minute at per_minutes_fare; never under min_fare.
     */
    static double fare(JsonObject model, double km, double minutes) {
        double limit = model.get("below_above_km").getAsDouble();
        double fare = model.get("base_fare").getAsDouble()
                + Math.min(km, limit) * model.get("below_km").getAsDouble()
                + Math.max(0, km - limit) * model.get("above_km").getAsDouble()
                + minutes * model.get("per_minutes_fare").getAsDouble();
        return Math.max(fare, model.get("min_fare").getAsDouble());
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.3f", amount);
    }

    static String now() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date());
    }

    /** Places a model's stand-in drivers around a pickup and answers them, nearest first flagged, as nearest_driver_emit. */
    private void nearestDriver(SocketIoSocket socket, Object[] args) {
        JsonObject ask = JsonParser.parseString(args[0].toString()).getAsJsonObject();
        double lat = ask.get("latitude").getAsDouble(), lng = ask.get("longitude").getAsDouble();
        int modelId = ask.has("motor_model") ? ask.get("motor_model").getAsInt() : 0;
        JsonArray near = new JsonArray();
        for (JsonObject driver : placeDrivers(lat, lng, modelId)) {
            JsonObject detail = driver.deepCopy();
            double km = km(lat, lng, driver.get("latitude").getAsDouble(), driver.get("longitude").getAsDouble());
            detail.addProperty("distance", km);
            detail.addProperty("distance_miles", km / 1.609);
            detail.addProperty("nearest_driver", near.size() == 0 ? 1 : 0);
            detail.addProperty("status", "F");
            near.add(detail);
        }
        double tripKm = ask.has("drop_lat") ? km(lat, lng, ask.get("drop_lat").getAsDouble(), ask.get("drop_lng").getAsDouble()) : 0;
        // Each model's surge at the pickup is the fare part's (get_fare_info); the fare and the drivers are added here.
        JsonArray models = backend.actions.get("get_fare_info").apply(ask, "en").getAsJsonObject()
                .getAsJsonObject("detail").getAsJsonArray("model_info");
        for (JsonElement element : models) {
            JsonObject info = element.getAsJsonObject();
            int id = info.get("model_id").getAsInt();
            info.addProperty("approx_fare", money(fare(model(id), tripKm, minutes(tripKm))));
            info.addProperty("driver_status", placeDrivers(lat, lng, id).isEmpty() ? 0 : 1);
        }
        JsonObject reply = Backend.reply(near.size() > 0 ? 1 : 0,
                near.size() > 0 ? "" : backend.core.get("drivers_unavailable_msg").getAsString(), "detail", near);
        reply.add("model_info", models);
        reply.addProperty("current_time", now());
        try {
            socket.send("nearest_driver_emit", new JSONObject(reply.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a model's free stand-in drivers a few hundred metres around a point, nearest first. */
    private List<JsonObject> placeDrivers(double lat, double lng, int modelId) {
        List<JsonObject> placed = new ArrayList<>();
        for (int i = 1; i <= DRIVERS_PER_MODEL; i++) {
            JsonObject driver = drivers.get(modelId * 100 + i);
            if (driver == null || busy(driver.get("driver_id").getAsInt())) {
                continue;
            }
            driver.addProperty("latitude", lat + 0.002 * i);
            driver.addProperty("longitude", lng - 0.0015 * i);
            driver.addProperty("bearing", 90 * i);
            placed.add(driver);
        }
        return placed;
    }

    /** Whether a driver has a booking offered or running. */
    private boolean busy(int driverId) {
        for (JsonObject booking : bookings.values()) {
            int status = booking.get("travel_status").getAsInt();
            if (booking.has("driver_id") && booking.get("driver_id").getAsInt() == driverId
                    && status >= WAITING && status <= STARTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * savebooking: keeps the booking; now, the nearest free driver of its model is offered it (it waits until he
     * accepts); later or airport, it is kept as upcoming.
     */
    private synchronized JsonObject save(JsonObject body) {
        JsonObject passenger = passenger(Backend.text(body, "passenger_id"));
        JsonObject model = model(body.has("motor_model") ? body.get("motor_model").getAsInt() : 0);
        if (passenger == null || model == null || Backend.text(body, "pickupplace").isEmpty()) {
            return Backend.reply(0, "Choose a pickup and a car model", null, null);
        }
        double lat = Double.parseDouble(Backend.text(body, "latitude"));
        double lng = Double.parseDouble(Backend.text(body, "longitude"));
        double dropLat = Double.parseDouble(Backend.text(body, "drop_latitude"));
        double dropLng = Double.parseDouble(Backend.text(body, "drop_longitude"));
        double tripKm = dropLat == 0 && dropLng == 0 ? 0 : km(lat, lng, dropLat, dropLng);
        boolean now = "0".equals(Backend.text(body, "now_after"));
        List<JsonObject> free = now ? placeDrivers(lat, lng, model.get("model_id").getAsInt()) : new ArrayList<>();
        if (now && free.isEmpty()) {
            return Backend.reply(0, backend.core.get("drivers_unavailable_msg").getAsString(), null, null);
        }
        String tripId = String.valueOf(nextTrip++);
        JsonObject booking = new JsonObject();
        booking.addProperty("passengers_log_id", Integer.parseInt(tripId));
        booking.addProperty("passenger_id", passenger.get("_id").getAsString());
        booking.addProperty("passenger_name", passenger.get("name").getAsString());
        booking.addProperty("pickup_location", Backend.text(body, "pickupplace"));
        booking.addProperty("pickup_latitude", Backend.text(body, "latitude"));
        booking.addProperty("pickup_longitude", Backend.text(body, "longitude"));
        booking.addProperty("drop_location", Backend.text(body, "dropplace"));
        booking.addProperty("drop_latitude", Backend.text(body, "drop_latitude"));
        booking.addProperty("drop_longitude", Backend.text(body, "drop_longitude"));
        booking.addProperty("model_id", model.get("model_id").getAsInt());
        booking.addProperty("model_name", model.get("model_name").getAsString());
        booking.addProperty("pickup_time", now ? now() : Backend.text(body, "pickup_time"));
        booking.addProperty("booked_time", now());
        booking.addProperty("approx_fare", money(fare(model, tripKm, minutes(tripKm))));
        booking.addProperty("approx_distance", String.format(Locale.US, "%.2f", tripKm));
        booking.addProperty("approx_duration", String.valueOf(Math.round(minutes(tripKm))));
        booking.addProperty("trip_fare", "");
        booking.addProperty("metric", backend.core.get("metric").getAsString());
        for (String key : new String[]{"payment_type", "wallet_deduction", "promo_code", "now_after", "hourly_booking",
                "hourly_booking_hrs", "airport_pickup", "airport_type", "airport_flight_number", "airport_flight_time",
                "sign_plate", "no_passengers", "max_luggage", "surge_price_percentage"}) {
            booking.addProperty(key, Backend.text(body, key));
        }
        booking.addProperty("trip_notes", Backend.text(body, "notes"));
        booking.addProperty("travel_status", WAITING);
        if (now) {
            JsonObject driver = free.get(0);
            booking.addProperty("driver_id", driver.get("driver_id").getAsInt());
            booking.addProperty("drivername", driver.get("name").getAsString());
            booking.addProperty("driver_phone", driver.get("phone").getAsString());
            booking.addProperty("taxi_no", driver.get("taxi_no").getAsString());
            booking.addProperty("taxi_manufacturer", model.get("model_name").getAsString());
            booking.addProperty("travel_msg", "Your request was sent to a driver near you");
        } else {
            booking.addProperty("travel_msg", "Your booking is confirmed for " + booking.get("pickup_time").getAsString());
        }
        bookings.put(tripId, booking);
        JsonObject detail = new JsonObject();
        detail.addProperty("passenger_tripid", Integer.parseInt(tripId));
        detail.addProperty("total_request_time", 60);
        detail.addProperty("approx_fare", booking.get("approx_fare").getAsString());
        detail.addProperty("surge_price_percentage", Backend.text(body, "surge_price_percentage"));
        detail.addProperty("passenger_pickup_time", booking.get("pickup_time").getAsString());
        detail.addProperty("pickup_address", booking.get("pickup_location").getAsString());
        detail.addProperty("drop_address", booking.get("drop_location").getAsString());
        JsonObject reply = Backend.reply(1, "Your booking was saved", "detail", detail);
        reply.addProperty("travel_msg", booking.get("travel_msg").getAsString());
        return reply;
    }

    /**
     * Moves a booking to a state (an update_trip_status code), runs the onAdvance hooks and tells its passenger's socket: the booking's keys with
     * status, trip_id and message. Returns false when there is no such booking.
     */
    synchronized boolean advance(String tripId, int status, String message) {
        JsonObject booking = bookings.get(tripId);
        if (booking == null) {
            return false;
        }
        booking.addProperty("travel_status", status);
        booking.addProperty("travel_msg", message);
        for (BiConsumer<JsonObject, Integer> hook : onAdvance) {
            hook.accept(booking, status);
        }
        SocketIoSocket socket = backend.sockets.get(booking.get("passenger_id").getAsString());
        if (socket != null) {
            JsonObject event = booking.deepCopy();
            event.addProperty("status", status);
            event.addProperty("trip_id", tripId);
            event.addProperty("message", message);
            try {
                socket.send("update_trip_status", new JSONObject(event.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** The driver offered a waiting booking takes it. */
    boolean accept(String tripId) {
        JsonObject booking = bookings.get(tripId);
        if (booking == null || booking.get("travel_status").getAsInt() != WAITING) {
            return false;
        }
        if (!booking.has("driver_id")) {
            // A later booking is taken by the nearest free driver of its model when it comes due.
            JsonObject model = model(booking.get("model_id").getAsInt());
            List<JsonObject> free = placeDrivers(Double.parseDouble(booking.get("pickup_latitude").getAsString()),
                    Double.parseDouble(booking.get("pickup_longitude").getAsString()), booking.get("model_id").getAsInt());
            if (free.isEmpty()) {
                return false;
            }
            booking.addProperty("driver_id", free.get(0).get("driver_id").getAsInt());
            booking.addProperty("drivername", free.get(0).get("name").getAsString());
            booking.addProperty("driver_phone", free.get(0).get("phone").getAsString());
            booking.addProperty("taxi_no", free.get(0).get("taxi_no").getAsString());
            booking.addProperty("taxi_manufacturer", model.get("model_name").getAsString());
        }
        booking.addProperty("driver_reply", "A");
        return advance(tripId, ACCEPTED, booking.get("drivername").getAsString() + " accepted your booking and is on the way");
    }

    /** The driver offered a waiting booking turns it down. */
    boolean refuse(String tripId) {
        JsonObject booking = bookings.get(tripId);
        if (booking == null || booking.get("travel_status").getAsInt() != WAITING) {
            return false;
        }
        booking.addProperty("driver_reply", "C");
        return advance(tripId, REFUSED, "The driver could not take your booking. Please try again.");
    }

    /**
     * check_confirmed_status, asked when a booking is made later and when a request's countdown ends: 2 when a
     * driver took the booking (the app opens the trip), 0 while a later booking waits (the app listens on), 3 when
     * it ended: a request still waiting at the end of its countdown ends unanswered.
     */
    private synchronized JsonObject checkConfirmed(JsonObject body) {
        JsonObject booking = bookings.get(Backend.text(body, "trip_id"));
        if (booking == null || !booking.get("passenger_id").getAsString().equals(Backend.text(body, "passenger_id"))) {
            return Backend.reply(-1, "This booking was not found", null, null);
        }
        int status = booking.get("travel_status").getAsInt();
        if (status >= ACCEPTED && status <= STARTED) {
            return Backend.reply(2, "A driver accepted your booking", null, null);
        }
        if (status == WAITING && "1".equals(Backend.text(booking, "now_after"))) {
            return Backend.reply(0, booking.get("travel_msg").getAsString(), null, null);
        }
        if (status == WAITING) {
            booking.addProperty("travel_status", REFUSED);
            booking.addProperty("travel_msg", "No driver accepted your request");
        }
        return Backend.reply(3, booking.get("travel_msg").getAsString(), null, null);
    }

    /** cancel_trip: a booking not yet started is cancelled (1); a trip under way answers 3, the app opens it. */
    private synchronized JsonObject cancel(JsonObject body) {
        String tripId = Backend.text(body, "trip_id");
        JsonObject booking = bookings.get(tripId);
        if (booking == null) {
            return Backend.reply(0, "This booking was not found", null, null);
        }
        int status = booking.get("travel_status").getAsInt();
        if (status == STARTED) {
            return Backend.reply(3, "Your trip has already started", null, null);
        }
        if (status != WAITING && status != ACCEPTED && status != ARRIVED) {
            return Backend.reply(0, "This booking can no longer be cancelled", null, null);
        }
        booking.addProperty("cancel_remarks", Backend.text(body, "remarks"));
        advance(tripId, CANCELLED, "Your booking was cancelled");
        return Backend.reply(1, "Your booking was cancelled", null, null);
    }

    /**
     * passenger_later_bookings: the passenger's upcoming bookings with their date texts, the trip under way, the
     * passenger's details and wallet, and the banner notifications.
     */
    private JsonObject later(JsonObject body) {
        JsonObject passenger = passenger(Backend.text(body, "passenger_id"));
        if (passenger == null) {
            return Backend.reply(0, "Sign in again", null, null);
        }
        String passengerId = passenger.get("_id").getAsString();
        List<JsonObject> upcoming = new ArrayList<>();
        String current = "";
        for (JsonObject booking : bookings.values()) {
            int status = booking.get("travel_status").getAsInt();
            if (!booking.get("passenger_id").getAsString().equals(passengerId)) {
                continue;
            }
            if (status >= ACCEPTED && status <= COMPLETED) {
                current = booking.get("passengers_log_id").getAsString();
            } else if (status == WAITING && "1".equals(booking.get("now_after").getAsString())) {
                upcoming.add(booking);
            }
        }
        upcoming.sort((a, b) -> a.get("pickup_time").getAsString().compareTo(b.get("pickup_time").getAsString()));
        JsonArray detail = new JsonArray();
        for (JsonObject booking : upcoming) {
            JsonObject row = booking.deepCopy();
            try {
                Date time = new SimpleDateFormat(TIME, Locale.US).parse(booking.get("pickup_time").getAsString());
                row.addProperty("pickup_date_text", new SimpleDateFormat("dd MMM", Locale.US).format(time));
                row.addProperty("pickup_time_text", new SimpleDateFormat("hh:mm a", Locale.US).format(time));
                row.addProperty("pickup_day_text", new SimpleDateFormat("EEE", Locale.US).format(time));
            } catch (ParseException e) {
                row.addProperty("pickup_date_text", booking.get("pickup_time").getAsString());
            }
            detail.add(row);
        }
        JsonObject details = new JsonObject();
        for (String key : new String[]{"name", "phone", "email", "lang", "profile_image", "promo_code"}) {
            details.addProperty(key, passenger.has(key) ? passenger.get(key).getAsString() : "");
        }
        // The wallet is the payment part's; its limit and block are set on the passenger as an admin would.
        JsonObject ask = new JsonObject();
        ask.addProperty("passenger_id", passengerId);
        double wallet = backend.actions.get("wallet_card_list").apply(ask, "en").getAsJsonObject().get("wallet_amount").getAsDouble();
        double limit = passenger.has("wallet_positive_limit") ? passenger.get("wallet_positive_limit").getAsDouble() : 0;
        details.addProperty("wallet_amount", String.valueOf(wallet));
        details.addProperty("wallet_limit_exceeded", wallet < limit ? 1 : 0);
        for (String key : new String[]{"user_vip", "wallet_block"}) {
            details.addProperty(key, passenger.has(key) ? passenger.get(key).getAsInt() : 0);
        }
        JsonObject reply = Backend.reply(1, "", "detail", detail);
        reply.addProperty("current_time", now());
        reply.addProperty("service_status", "1");
        reply.addProperty("complete_trip_available", 0);
        reply.addProperty("current_trip_id", current);
        reply.add("passenger_details", details);
        reply.addProperty("wallet_positive_limit", limit);
        reply.add("notifications_list", backend.profiles.banner(passengerId));
        return reply;
    }

    /** update_language: keeps the passenger's language. */
    private JsonObject language(JsonObject body) {
        JsonObject passenger = passenger(Backend.text(body, "passenger_id"));
        if (passenger == null) {
            return Backend.reply(0, "Sign in again", null, null);
        }
        passenger.addProperty("lang", Backend.text(body, "lang"));
        return Backend.reply(1, "Language updated", null, null);
    }
}
