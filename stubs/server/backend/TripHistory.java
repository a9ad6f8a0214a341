// Part of the backend's replacement: a passenger's booking lists, trip details, ratings, drop changes and invoices.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TripHistory {

    private final Backend backend;
    private final Trips trips;
    private final JsonArray ratingsInfo = Backend.data("ratings.json").getAsJsonArray("ratings_info");
    /** Invoices asked for, by trip id: the address the mail would have gone to. */
    final Map<String, String> invoices = new ConcurrentHashMap<>();

    TripHistory(Backend backend) {
        this.backend = backend;
        this.trips = backend.trips;
        trips.onAdvance.add(this::advanced);
        backend.actions.put("get_trip_detail", (body, lang) -> detail(body));
        backend.actions.put("passenger_inprogress_list", (body, lang) -> list(body, 1));
        backend.actions.put("passenger_upcoming_list", (body, lang) -> list(body, 2));
        backend.actions.put("passenger_completed_list", (body, lang) -> list(body, 3));
        backend.actions.put("update_ratings_comments", (body, lang) -> rate(body));
        backend.actions.put("passenger_update_drop_location", (body, lang) -> changeDrop(body));
        backend.actions.put("email_invoice", (body, lang) -> invoice(body));
    }

    /**
     * The REST travel_status of a booking's state, as the trip screen and the lists read it: 9 accepted, 3 arrived,
     * 2 on the trip, 5 ended (to pay), 1 completed, 4 cancelled, 8 refused, 0 waiting or upcoming.
     */
    private static int travelStatus(int status) {
        switch (status) {
            case Trips.ACCEPTED: return 9;
            case Trips.ARRIVED: return 3;
            case Trips.STARTED: return 2;
            case Trips.COMPLETED: return 5;
            case Trips.FINISHED: return 1;
            case Trips.CANCELLED: return 4;
            case Trips.WAITING: return 0;
            default: return 8;
        }
    }

    /** A member as a number, 0 when empty or not one. */
    private static double number(JsonObject booking, String key) {
        try {
            return Double.parseDouble(Backend.text(booking, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double km(JsonObject booking) {
        if (number(booking, "drop_latitude") == 0) {
            return 0;
        }
        return Trips.km(number(booking, "pickup_latitude"), number(booking, "pickup_longitude"),
                number(booking, "drop_latitude"), number(booking, "drop_longitude"));
    }

    /**
     * Keeps on the booking, as it moves by an update_trip_status code (1 accepted, 2 arrived, 3 started, 4 ended),
     * what that event carries to the trip screens: the driver and where he is (at his
     * place when he accepts, at the pickup once there, at the drop when the trip ends), the waiting timer, and once
     * the trip has ended its fare and the rating choices.
     */
    private void advanced(JsonObject booking, int status) {
        JsonObject driver = booking.has("driver_id") ? trips.drivers.get(booking.get("driver_id").getAsInt()) : null;
        if (driver == null) {
            return;
        }
        String lat = Backend.text(driver, "latitude"), lng = Backend.text(driver, "longitude");
        if (status == Trips.ARRIVED || status == Trips.STARTED) {
            lat = Backend.text(booking, "pickup_latitude");
            lng = Backend.text(booking, "pickup_longitude");
        } else if (status >= Trips.COMPLETED && number(booking, "drop_latitude") != 0) {
            lat = Backend.text(booking, "drop_latitude");
            lng = Backend.text(booking, "drop_longitude");
        }
        booking.addProperty("driver_name", Backend.text(booking, "drivername"));
        booking.addProperty("driver_image", "");
        booking.addProperty("driver_latitute", lat);
        booking.addProperty("driver_longitude", lng);
        booking.addProperty("driver_longtitute", lng);
        booking.addProperty("bearing", driver.has("bearing") ? driver.get("bearing").getAsFloat() : 0);
        booking.addProperty("distance", status >= Trips.COMPLETED ? km(booking) : 0);
        booking.addProperty("passenger_discount", 0);
        if (!booking.has("waiting_start_status")) {
            booking.addProperty("waiting_start_status", 0);
            booking.addProperty("total_waiting_time", 0);
        }
        if (status == Trips.COMPLETED) {
            finish(booking);
        }
    }

    /**
     * The driver of a started trip starts or stops waiting: waiting_start_status 1 while the timer runs (with the
     * time waited before), 2 once stopped, the time waited added to total_waiting_time; told as status 3 again.
     */
    synchronized boolean waiting(String tripId, boolean waiting) {
        JsonObject booking = trips.bookings.get(tripId);
        if (booking == null || booking.get("travel_status").getAsInt() != Trips.STARTED) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (waiting) {
            booking.addProperty("waiting_since", now);
        } else if (booking.has("waiting_since")) {
            booking.addProperty("total_waiting_time", booking.get("total_waiting_time").getAsLong()
                    + now - booking.remove("waiting_since").getAsLong());
        }
        booking.addProperty("waiting_start_status", waiting ? 1 : 2);
        return trips.advance(tripId, Trips.STARTED, waiting ? "Your driver is waiting" : "Your trip goes on");
    }

    /** The fare of an ended trip from its model's rates, the distance, its minutes and waiting, with the surge. */
    private void finish(JsonObject booking) {
        JsonObject model = trips.model(booking.get("model_id").getAsInt());
        double km = km(booking), minutes = Trips.minutes(km);
        double waitingMinutes = booking.get("total_waiting_time").getAsLong() / 60000.0;
        double waitingCost = waitingMinutes / 60 * model.get("waiting_cost_per_hour").getAsDouble();
        double fare = Trips.fare(model, km, minutes) + waitingCost;
        fare += fare * number(booking, "surge_price_percentage") / 100;
        String payment = Backend.text(booking, "payment_type").isEmpty() ? "1" : Backend.text(booking, "payment_type");
        booking.addProperty("trip_fare", Trips.money(fare));
        booking.addProperty("fare", Trips.money(fare));
        booking.addProperty("actual_fare", Trips.money(fare));
        booking.addProperty("payment_type", payment);
        booking.addProperty("journey_date", Trips.now());
        booking.addProperty("drop_time", Trips.now());
        booking.addProperty("trip_minutes", String.valueOf(Math.round(minutes)));
        booking.addProperty("waiting_cost", Trips.money(waitingCost));
        booking.add("ratings_info", ratingsInfo);
        JsonObject pay = new JsonObject();
        pay.addProperty("trip_id", booking.get("passengers_log_id").getAsString());
        for (String key : new String[]{"fare", "actual_fare", "trip_fare", "payment_type", "journey_date", "metric", "waiting_cost"}) {
            pay.add(key, booking.get(key));
        }
        pay.addProperty("total_fare", Trips.money(fare));
        pay.addProperty("base_fare", model.get("base_fare").getAsString());
        pay.addProperty("distance", String.format(java.util.Locale.US, "%.2f", km));
        pay.addProperty("distance_fare", Trips.fare(model, km, 0) - model.get("base_fare").getAsDouble());
        pay.addProperty("minutes_traveled", booking.get("trip_minutes").getAsString());
        pay.addProperty("minutes_fare", Trips.money(minutes * model.get("per_minutes_fare").getAsDouble()));
        pay.addProperty("waiting_time", String.valueOf(Math.round(waitingMinutes)));
        pay.addProperty("passenger_discount", 0);
        pay.addProperty("surge_price", 0);
        pay.addProperty("pickup", Backend.text(booking, "pickup_location"));
        pay.addProperty("drop", Backend.text(booking, "drop_location"));
        pay.add("ratings_info", ratingsInfo);
        pay.add("gateway_details", new JsonArray());
        booking.add("trip_pay_details", pay);
    }

    /** The booking the body's trip_id names, or null. */
    private JsonObject booking(JsonObject body) {
        return trips.bookings.get(Backend.text(body, "trip_id"));
    }

    /**
     * get_trip_detail: the trip as both its readers want it, the trip screen (pickuptime, taxi_no, trip_fare) and the
     * receipt (pickup_time, taxi_number, tripfare).
     */
    private JsonObject detail(JsonObject body) {
        JsonObject booking = booking(body);
        if (booking == null) {
            return Backend.reply(0, "This trip was not found", null, null);
        }
        int status = booking.get("travel_status").getAsInt();
        if (!booking.has("driver_name")) {
            advanced(booking, Trips.ACCEPTED);
        }
        JsonObject detail = row(booking);
        detail.addProperty("_id", booking.get("passengers_log_id").getAsInt());
        detail.addProperty("trip_id", booking.get("passengers_log_id").getAsString());
        detail.addProperty("travel_status", travelStatus(status));
        detail.addProperty("current_location", Backend.text(booking, "pickup_location"));
        detail.addProperty("pickuptime", Backend.text(booking, "pickup_time"));
        detail.addProperty("droptime", Backend.text(booking, "drop_time"));
        detail.addProperty("taxi_number", Backend.text(booking, "taxi_no"));
        detail.addProperty("taxi_model_name", Backend.text(booking, "model_name"));
        detail.addProperty("driver_name", Backend.text(booking, "drivername"));
        detail.addProperty("driver_phone", Backend.text(booking, "driver_phone"));
        detail.addProperty("driver_latitute", Backend.text(booking, "driver_latitute"));
        detail.addProperty("driver_longtitute", Backend.text(booking, "driver_longtitute"));
        detail.addProperty("notes_driver", Backend.text(booking, "trip_notes"));
        detail.addProperty("hourly_booking", (int) number(booking, "hourly_booking"));
        detail.addProperty("airport_type", (int) number(booking, "airport_type"));
        detail.addProperty("surge_price_percentage", number(booking, "surge_price_percentage"));
        detail.addProperty("fare_calculation_type", backend.core.get("fare_calculation_type").getAsInt());
        detail.addProperty("fixed_estimate_fare_type", 1);
        JsonObject estimate = new JsonObject();
        estimate.addProperty("estimate_fare", Backend.text(booking, "approx_fare"));
        detail.add("fixed_estimate_result", estimate);
        detail.addProperty("waiting_start_status", booking.has("waiting_start_status") ? booking.get("waiting_start_status").getAsInt() : 0);
        detail.addProperty("total_waiting_time", booking.has("total_waiting_time") ? booking.get("total_waiting_time").getAsLong() : 0);
        detail.addProperty("tripfare", Backend.text(booking, "trip_fare"));
        detail.addProperty("amt", Backend.text(booking, "trip_fare"));
        detail.addProperty("paid_amt", Backend.text(booking, "trip_fare"));
        detail.addProperty("pay_mod_id", (int) number(booking, "payment_type"));
        detail.addProperty("distance", String.format(java.util.Locale.US, "%.2f", km(booking)));
        detail.addProperty("trip_duration_mins", Backend.text(booking, "trip_minutes"));
        detail.addProperty("waiting_time", booking.has("total_waiting_time") ? String.valueOf(booking.get("total_waiting_time").getAsLong() / 60000) : "0");
        detail.addProperty("waiting_cost", Backend.text(booking, "waiting_cost"));
        detail.addProperty("used_wallet_amount", "0");
        detail.addProperty("passenger_discount", "0");
        detail.addProperty("surge_price", "0");
        if (booking.has("trip_pay_details")) {
            JsonObject pay = booking.getAsJsonObject("trip_pay_details");
            detail.add("trip_pay_details", pay);
            detail.addProperty("distance_fare", pay.get("distance_fare").getAsDouble());
            detail.addProperty("minutes_fare", pay.get("minutes_fare").getAsString());
        }
        if (booking.has("rating")) {
            detail.addProperty("rating", booking.get("rating").getAsInt());
        }
        return Backend.reply(1, "", "detail", detail);
    }

    /** A booking as the lists' rows read it. */
    private JsonObject row(JsonObject booking) {
        JsonObject row = new JsonObject();
        int status = booking.get("travel_status").getAsInt();
        row.addProperty("passengers_id", Backend.text(booking, "passenger_id"));
        row.addProperty("passengers_log_id", Backend.text(booking, "passengers_log_id"));
        row.addProperty("travel_status", String.valueOf(travelStatus(status)));
        row.addProperty("driver_reply", booking.has("driver_id") && status != Trips.WAITING && status != Trips.REFUSED ? "A" : "");
        row.addProperty("taxi_modelid", booking.get("model_id").getAsInt());
        row.addProperty("taxi_manufacturer", booking.has("driver_id") ? Backend.text(booking, "taxi_manufacturer") : "-");
        row.addProperty("driver_image", "");
        row.addProperty("static_map", "");
        row.addProperty("notes", Backend.text(booking, "trip_notes"));
        for (String key : new String[]{"approx_fare", "trip_fare", "model_name", "taxi_no", "pickup_location", "pickup_latitude",
                "pickup_longitude", "drop_location", "drop_latitude", "drop_longitude", "pickup_time", "drop_time",
                "surge_price_percentage", "travel_msg"}) {
            row.addProperty(key, Backend.text(booking, key));
        }
        return row;
    }

    /**
     * The three booking lists, a page of `limit` rows at page `start`: 1 in progress (a driver has it, not yet paid),
     * 2 upcoming (later bookings waiting for their time), 3 completed (paid, cancelled or refused), latest first.
     */
    private JsonObject list(JsonObject body, int tab) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject booking : trips.bookings.values()) {
            int status = booking.get("travel_status").getAsInt();
            boolean upcoming = status == Trips.WAITING && "1".equals(Backend.text(booking, "now_after"));
            boolean running = status >= Trips.ACCEPTED && status <= Trips.COMPLETED;
            boolean done = !running && status != Trips.WAITING;
            if (booking.get("passenger_id").getAsString().equals(Backend.text(body, "passenger_id"))
                    && (tab == 1 ? running : tab == 2 ? upcoming : done)) {
                rows.add(booking);
            }
        }
        rows.sort(Comparator.comparing((JsonObject booking) -> booking.get("passengers_log_id").getAsInt()).reversed());
        int limit = body.get("limit").getAsInt(), start = body.get("start").getAsInt() * limit;
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(rows.size(), start + limit); i++) {
            page.add(row(rows.get(i)));
        }
        return Backend.reply(1, page.size() > 0 ? "" : "No trips", "detail", page);
    }

    /** update_ratings_comments: keeps the passenger's stars, tags and comment on the trip. */
    private JsonObject rate(JsonObject body) {
        JsonObject booking = booking(body);
        if (booking == null) {
            return Backend.reply(0, "This trip was not found", null, null);
        }
        booking.addProperty("rating", Math.round(Float.parseFloat(Backend.text(body, "ratings"))));
        booking.addProperty("driver_tags", Backend.text(body, "driver_tags"));
        booking.addProperty("comments", Backend.text(body, "comments"));
        return Backend.reply(1, "Thank you for rating your trip", null, null);
    }

    /** passenger_update_drop_location: the running trip's new drop and its fare estimate from the pickup. */
    private JsonObject changeDrop(JsonObject body) {
        JsonObject booking = booking(body);
        int status = booking == null ? Trips.WAITING : booking.get("travel_status").getAsInt();
        if (status < Trips.ACCEPTED || status > Trips.STARTED) {
            return Backend.reply(0, "The drop of this trip can no longer be changed", null, null);
        }
        booking.addProperty("drop_location", Backend.text(body, "drop_location"));
        booking.addProperty("drop_latitude", Backend.text(body, "drop_latitude"));
        booking.addProperty("drop_longitude", Backend.text(body, "drop_longitude"));
        double km = km(booking);
        booking.addProperty("approx_fare", Trips.money(Trips.fare(trips.model(booking.get("model_id").getAsInt()), km, Trips.minutes(km))));
        booking.addProperty("approx_distance", String.format(java.util.Locale.US, "%.2f", km));
        JsonObject reply = Backend.reply(1, "Your drop was updated", null, null);
        reply.addProperty("estimate_fare", booking.get("approx_fare").getAsString());
        return reply;
    }

    /** email_invoice: records where the invoice of a completed trip would be mailed, and answers as sent. */
    private JsonObject invoice(JsonObject body) {
        JsonObject booking = booking(body);
        if (booking == null || booking.get("travel_status").getAsInt() != Trips.FINISHED) {
            return Backend.reply(0, "There is no invoice for this trip yet", null, null);
        }
        invoices.put(Backend.text(body, "trip_id"), Backend.text(body, "email"));
        return Backend.reply(1, "The invoice was sent to " + Backend.text(body, "email"), null, null);
    }
}
