// Part of the backend's replacement: wallet, saved cards, promo codes, fares and the stand-in payment pages.
// The billing service is a plain stand-in: its pages (/payment/wallet, /payment/trip) answer unpaid, sending the
// browser to the gateway's error address; only a test may replace them to answer paid (the success address).
// Cards are kept from payments made at the billing page with a card (card_no, holder, expiry on the success address).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

class Payments {

    private final Backend backend;
    private final JsonObject data = Backend.data("payments.json");
    private final SecureRandom random = new SecureRandom();
    /** Each passenger's wallet: wallet_amount, reward_points, last_wallet_update, detail (history, newest first). */
    private final Map<String, JsonObject> wallets = new ConcurrentHashMap<>();
    /** Each passenger's saved cards. */
    private final Map<String, JsonArray> cards = new ConcurrentHashMap<>();
    /** The promo code each passenger applied. */
    private final Map<String, String> appliedPromos = new ConcurrentHashMap<>();
    /** Payments sent to the billing page and not finished yet, by token: passenger_id, amount, and trip_id for a trip. */
    private final Map<String, JsonObject> pending = new ConcurrentHashMap<>();
    /** Trips already paid for. */
    private final Set<String> paidTrips = ConcurrentHashMap.newKeySet();
    private int nextCardId = 1;

    Payments(Backend backend) {
        this.backend = backend;
        backend.actions.put("passenger_wallet_history", (body, lang) -> walletHistory(body));
        backend.actions.put("wallet_add_money", (body, lang) -> addMoney(body));
        backend.actions.put("redeem_rewards", (body, lang) -> redeem(body));
        backend.actions.put("get_card_list", (body, lang) -> cardList(body));
        backend.actions.put("view_card", (body, lang) -> viewCard(body));
        backend.actions.put("delete_card", (body, lang) -> deleteCard(body));
        backend.actions.put("added_promocode_list", (body, lang) -> promoList(body));
        backend.actions.put("add_promocode", (body, lang) -> addPromo(body));
        backend.actions.put("get_fare_info", (body, lang) -> fareInfo(body));
        backend.actions.put("wallet_card_list", (body, lang) -> walletCards(body));
        backend.actions.put("tripfare_update", (body, lang) -> payTrip(body));
        backend.trips.onAdvance.add(this::advanced);
        backend.pages.put("/payment/wallet", request -> billingPage(request, "wallet_error"));
        backend.pages.put("/payment/wallet_success", request -> walletPaid(request));
        backend.pages.put("/payment/wallet_error", request -> notPaid(request));
        backend.pages.put("/payment/trip", request -> billingPage(request, "tap_error"));
        backend.pages.put("/payment/tap_success", request -> tripPaid(request));
        backend.pages.put("/payment/tap_error", request -> notPaid(request));
    }

    private JsonObject wallet(String passengerId) {
        return wallets.computeIfAbsent(passengerId, id -> {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("wallet_amount", 0.0);
            wallet.addProperty("reward_points", 0);
            wallet.addProperty("last_wallet_update", "");
            wallet.add("detail", new JsonArray());
            return wallet;
        });
    }

    /** Adds an amount to a passenger's wallet (negative to take it) and writes the history row. */
    synchronized void credit(String passengerId, double amount, String type, boolean paid) {
        JsonObject wallet = wallet(passengerId);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (paid) {
            wallet.addProperty("wallet_amount", Math.round((wallet.get("wallet_amount").getAsDouble() + amount) * 1000) / 1000.0);
            wallet.addProperty("last_wallet_update", now);
        }
        JsonObject row = new JsonObject();
        row.addProperty("created_by", "passenger");
        row.addProperty("paid", paid ? 1 : 0);
        row.addProperty("paid_status", paid ? "Paid" : "Failed");
        row.addProperty("recharge_type", type);
        row.addProperty("created_date", now);
        row.addProperty("change_amount", amount);
        JsonArray history = new JsonArray();
        history.add(row);
        history.addAll(wallet.getAsJsonArray("detail"));
        wallet.add("detail", history);
    }

    /** Reward points a passenger earns for a finished trip (core reward_per_trip). */
    synchronized void tripFinished(String passengerId) {
        JsonObject wallet = wallet(passengerId);
        wallet.addProperty("reward_points", wallet.get("reward_points").getAsInt() + backend.core.get("reward_per_trip").getAsInt());
    }

    private JsonObject walletHistory(JsonObject body) {
        JsonObject wallet = wallet(Backend.text(body, "passenger_id"));
        JsonObject reply = Backend.reply(1, "", null, null);
        wallet.entrySet().forEach(member -> reply.add(member.getKey(), member.getValue().deepCopy()));
        reply.add("wallet_amount_list", data.get("wallet_amount_list"));
        JsonArray page = new JsonArray();
        JsonArray history = wallet.getAsJsonArray("detail");
        int start = body.has("start") ? body.get("start").getAsInt() : 0;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : history.size();
        for (int i = start; i < history.size() && i < start + limit; i++) {
            page.add(history.get(i));
        }
        reply.add("detail", page);
        return reply;
    }

    private JsonObject addMoney(JsonObject body) {
        double amount;
        try {
            amount = Double.parseDouble(Backend.text(body, "amt"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return Backend.reply(0, "Enter an amount above 0", null, null);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("passenger_id", Backend.text(body, "passenger_id"));
        payment.addProperty("amount", amount);
        return Backend.reply(1, "", "detail", billing(payment, "wallet"));
    }

    /** Keeps a payment for the billing page and answers where the app sends the passenger: paymenturl + token. */
    JsonObject billing(JsonObject payment, String page) {
        String token = String.format("%016x", random.nextLong());
        pending.put(token, payment);
        JsonObject detail = new JsonObject();
        detail.addProperty("paymenturl", backend.url() + "payment/" + page + "?token=");
        detail.addProperty("token", token);
        return detail;
    }

    /** The stand-in billing page: it takes no payment, and sends the browser to the gateway's error address. */
    private String billingPage(HttpServletRequest request, String result) {
        String token = request.getParameter("token");
        if (token == null || !pending.containsKey(token)) {
            return "<html><body>Unknown payment</body></html>";
        }
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=/payment/" + result + "?token=" + token
                + "\"></head><body>Payment not taken</body></html>";
    }

    /** The gateway's success address for a wallet top-up: the wallet is credited once, and a card paid with kept. */
    private String walletPaid(HttpServletRequest request) {
        JsonObject payment = paid(request);
        if (payment == null) {
            return "<html><body>Unknown payment</body></html>";
        }
        credit(payment.get("passenger_id").getAsString(), payment.get("amount").getAsDouble(), "Top up", true);
        return "<html><body>Paid</body></html>";
    }

    /** Takes a finished payment off the pending ones, keeping the card it was paid with; null if unknown. */
    JsonObject paid(HttpServletRequest request) {
        JsonObject payment = pending.remove(String.valueOf(request.getParameter("token")));
        String number = request.getParameter("card_no");
        if (payment != null && number != null && number.length() > 4) {
            saveCard(payment.get("passenger_id").getAsString(), number, request.getParameter("holder"), request.getParameter("expiry"));
        }
        return payment;
    }

    private String notPaid(HttpServletRequest request) {
        JsonObject payment = pending.remove(String.valueOf(request.getParameter("token")));
        if (payment != null && !payment.has("trip_id")) {
            credit(payment.get("passenger_id").getAsString(), payment.get("amount").getAsDouble(), "Top up", false);
        }
        return "<html><body>Payment failed</body></html>";
    }

    private JsonObject redeem(JsonObject body) {
        synchronized (this) {
            String passengerId = Backend.text(body, "passenger_id");
            JsonObject wallet = wallet(passengerId);
            int points = body.has("redeem_points") ? body.get("redeem_points").getAsInt() : 0;
            int minimum = backend.core.get("minimum_reward_request").getAsInt();
            if (points < minimum || points <= 0) {
                return Backend.reply(0, "You need at least " + minimum + " points to convert", null, null);
            }
            if (points > wallet.get("reward_points").getAsInt()) {
                return Backend.reply(0, "You do not have that many points", null, null);
            }
            wallet.addProperty("reward_points", wallet.get("reward_points").getAsInt() - points);
            // reward_kwd is what minimum_reward_request points are worth.
            credit(passengerId, Math.round(points * backend.core.get("reward_kwd").getAsDouble() / minimum * 1000) / 1000.0,
                    "Reward points", true);
            return Backend.reply(1, "Your points were added to your wallet", null, null);
        }
    }

    private synchronized void saveCard(String passengerId, String number, String holder, String expiry) {
        JsonArray list = cards.computeIfAbsent(passengerId, id -> new JsonArray());
        String last = number.substring(number.length() - 4);
        String[] date = String.valueOf(expiry).split("/");
        JsonObject card = new JsonObject();
        card.addProperty("passenger_cardid", String.valueOf(nextCardId++));
        card.addProperty("_id", card.get("passenger_cardid").getAsString());
        card.addProperty("plain_creditcard_no", "XXXX XXXX XXXX " + last);
        card.addProperty("creditcard_no", "XXXXXXXXXXXX" + last);
        card.addProperty("card_holder_name", holder == null ? "" : holder);
        card.addProperty("expdatemonth", date[0]);
        card.addProperty("expdateyear", date.length > 1 ? date[1] : "");
        String type = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Card";
        card.addProperty("card_type", type);
        card.addProperty("card_type_description", type);
        card.addProperty("card_nick_name", type + " " + last);
        card.addProperty("default_card", list.size() == 0 ? "1" : "0");
        card.addProperty("createdate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        list.add(card);
    }

    private JsonObject card(JsonObject body) {
        for (JsonElement card : cards.getOrDefault(Backend.text(body, "passenger_id"), new JsonArray())) {
            if (Backend.text(card.getAsJsonObject(), "passenger_cardid").equals(Backend.text(body, "passenger_cardid"))) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject cardList(JsonObject body) {
        JsonArray list = cards.getOrDefault(Backend.text(body, "passenger_id"), new JsonArray());
        return Backend.reply(list.size() > 0 ? 1 : 0, list.size() > 0 ? "" : "No cards saved", "detail", list.deepCopy());
    }

    private JsonObject viewCard(JsonObject body) {
        JsonObject card = card(body);
        if (card == null) {
            return Backend.reply(0, "Card not found", null, null);
        }
        JsonArray detail = new JsonArray();
        detail.add(card.deepCopy());
        return Backend.reply(1, "", "detail", detail);
    }

    private synchronized JsonObject deleteCard(JsonObject body) {
        JsonObject card = card(body);
        if (card == null) {
            return Backend.reply(0, "Card not found", null, null);
        }
        JsonArray list = cards.get(Backend.text(body, "passenger_id"));
        list.remove(card);
        if (list.size() > 0 && "1".equals(Backend.text(card, "default_card"))) {
            list.get(0).getAsJsonObject().addProperty("default_card", "1");
        }
        return Backend.reply(1, "Card deleted", null, null);
    }

    /** A defined promo code with its expiry_status (0 valid, 1 expired), or null. */
    private JsonObject promo(String code) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (JsonElement element : data.getAsJsonArray("promo_codes")) {
            JsonObject promo = element.getAsJsonObject().deepCopy();
            if (promo.get("promo_code").getAsString().equalsIgnoreCase(code.trim())) {
                promo.addProperty("expiry_status", promo.get("expiry_date").getAsString().compareTo(today) < 0 ? 1 : 0);
                return promo;
            }
        }
        return null;
    }

    private JsonObject promoList(JsonObject body) {
        JsonArray list = new JsonArray();
        data.getAsJsonArray("promo_codes").forEach(promo -> list.add(promo(promo.getAsJsonObject().get("promo_code").getAsString())));
        JsonArray applied = new JsonArray();
        String code = appliedPromos.get(Backend.text(body, "passenger_id"));
        if (code != null) {
            applied.add(promo(code));
        }
        JsonObject reply = Backend.reply(1, "", "detail", list);
        reply.add("applied_promo_details", applied);
        return reply;
    }

    private JsonObject addPromo(JsonObject body) {
        JsonObject promo = promo(Backend.text(body, "promo_code"));
        if (promo == null) {
            return Backend.reply(0, "This promo code is not valid", null, null);
        }
        if (promo.get("expiry_status").getAsInt() != 0) {
            return Backend.reply(0, "This promo code has expired", null, null);
        }
        String code = promo.get("promo_code").getAsString();
        if (code.equals(appliedPromos.put(Backend.text(body, "passenger_id"), code))) {
            return Backend.reply(2, "This promo code is already applied", null, null);
        }
        return Backend.reply(1, "Promo code applied", null, null);
    }

    /** The promo code a passenger applied, or null (for the fare of the next trip). */
    String appliedPromo(String passengerId) {
        return appliedPromos.get(passengerId);
    }

    private JsonObject walletCards(JsonObject body) {
        JsonArray all = cards.getOrDefault(Backend.text(body, "passenger_id"), new JsonArray()).deepCopy();
        JsonArray preferred = new JsonArray();
        all.forEach(card -> {
            if ("1".equals(Backend.text(card.getAsJsonObject(), "default_card"))) {
                preferred.add(card);
            }
        });
        JsonObject reply = Backend.reply(1, "", "all_carddetails", all);
        reply.add("default_carddetails", preferred);
        reply.addProperty("wallet_amount", wallet(Backend.text(body, "passenger_id")).get("wallet_amount").getAsDouble());
        return reply;
    }

    private static double number(JsonObject object, String key) {
        String text = Backend.text(object, key);
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.3f", amount);
    }

    /**
     * When a trip ends, its pay details get what the passenger owes: the fare less the applied promo code's share
     * (passenger_discount) and less what the wallet covers (wallet_amount_used), and the ways to pay (gateway_details).
     */
    private void advanced(JsonObject booking, int status) {
        if (status != Trips.COMPLETED) {
            return;
        }
        JsonObject pay = booking.has("trip_pay_details") ? booking.getAsJsonObject("trip_pay_details") : new JsonObject();
        booking.add("trip_pay_details", pay);
        String passengerId = booking.get("passenger_id").getAsString();
        double fare = pay.has("trip_fare") ? number(pay, "trip_fare") : number(booking, "approx_fare");
        JsonObject promo = appliedPromos.containsKey(passengerId) ? promo(appliedPromos.get(passengerId)) : null;
        double discount = promo == null ? 0 : Math.round(fare * number(promo, "passenger_commission") * 10) / 1000.0;
        double used = Math.min(wallet(passengerId).get("wallet_amount").getAsDouble(), fare - discount);
        pay.addProperty("trip_id", booking.get("passengers_log_id").getAsString());
        pay.addProperty("trip_fare", fare);
        pay.addProperty("subtotal_fare", money(fare));
        pay.addProperty("passenger_discount", discount);
        pay.addProperty("wallet_amount_used", used);
        pay.addProperty("passenger_pending_amt", 0.0);
        pay.addProperty("total_fare", money(fare - discount - used));
        pay.addProperty("fare_calculation_type", backend.core.get("fare_calculation_type").getAsInt());
        for (String key : new String[]{"actual_fare", "fare"}) {
            if (!pay.has(key)) {
                pay.addProperty(key, money(fare - discount));
            }
        }
        for (String key : new String[]{"waiting_cost", "waiting_time", "minutes_traveled", "tax_amount"}) {
            if (!pay.has(key)) {
                pay.addProperty(key, "0");
            }
        }
        if (!pay.has("distance")) {
            pay.addProperty("distance", Backend.text(booking, "approx_distance"));
        }
        pay.add("gateway_details", data.get("gateways"));
    }

    private JsonObject gateway(String id) {
        for (JsonElement gateway : data.getAsJsonArray("gateways")) {
            if (Backend.text(gateway.getAsJsonObject(), "_id").equals(id)) {
                return gateway.getAsJsonObject();
            }
        }
        return null;
    }

    /** tripfare_update: the passenger picked a way to pay an ended trip; cash ends it at once, others go to the billing page. */
    private JsonObject payTrip(JsonObject body) {
        String tripId = Backend.text(body, "trip_id");
        JsonObject booking = backend.trips.bookings.get(tripId);
        JsonObject gateway = gateway(Backend.text(body, "pay_mod_id"));
        if (booking == null || !booking.has("trip_pay_details") || paidTrips.contains(tripId)) {
            return Backend.reply(0, "This trip has nothing to pay", null, null);
        }
        if (gateway == null || "6".equals(Backend.text(gateway, "_id"))) {
            return Backend.reply(0, "Choose a way to pay", null, null);
        }
        if ("1".equals(Backend.text(gateway, "_id"))) {
            finishTrip(tripId, gateway);
            JsonObject detail = new JsonObject();
            detail.addProperty("paymenturl", "");
            detail.addProperty("token", "");
            return Backend.reply(1, "Please pay the driver in cash", "detail", detail);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("passenger_id", booking.get("passenger_id").getAsString());
        payment.addProperty("amount", number(booking.getAsJsonObject("trip_pay_details"), "total_fare"));
        payment.addProperty("trip_id", tripId);
        payment.addProperty("pay_mod_id", Backend.text(gateway, "_id"));
        return Backend.reply(1, "", "detail", billing(payment, "trip"));
    }

    /** The gateway's success address for a trip: the trip is paid and finished. */
    private String tripPaid(HttpServletRequest request) {
        JsonObject payment = paid(request);
        if (payment == null || !payment.has("trip_id")) {
            return "<html><body>Unknown payment</body></html>";
        }
        finishTrip(payment.get("trip_id").getAsString(), gateway(payment.get("pay_mod_id").getAsString()));
        return "<html><body>Paid</body></html>";
    }

    /** A paid trip: the wallet share is taken, the promo code used up, reward points earned, and the trip finished (status 5). */
    private void finishTrip(String tripId, JsonObject gateway) {
        JsonObject booking = backend.trips.bookings.get(tripId);
        if (booking == null || !paidTrips.add(tripId)) {
            return;
        }
        JsonObject pay = booking.getAsJsonObject("trip_pay_details");
        String passengerId = booking.get("passenger_id").getAsString();
        if (number(pay, "wallet_amount_used") > 0) {
            credit(passengerId, -number(pay, "wallet_amount_used"), "Trip " + tripId, true);
        }
        if (number(pay, "passenger_discount") > 0) {
            appliedPromos.remove(passengerId);
        }
        tripFinished(passengerId);
        // payment_type is the gateway's code the app reads (1 cash, 2 card, 3 knet); payment_name its name.
        for (JsonObject paid : new JsonObject[]{pay, booking}) {
            paid.addProperty("payment_type", Backend.text(gateway, "_id"));
            paid.addProperty("payment_name", Backend.text(gateway, "pay_mod_name"));
        }
        backend.trips.advance(tripId, Trips.FINISHED, "Thank you for riding with us");
    }

    /** Each model's surge at the pickup: the surge zones of the data file around it. */
    private JsonObject fareInfo(JsonObject body) {
        double lat = body.has("latitude") ? body.get("latitude").getAsDouble() : 0;
        double lng = body.has("longitude") ? body.get("longitude").getAsDouble() : 0;
        JsonArray models = new JsonArray();
        for (JsonElement element : backend.core.getAsJsonArray("model_details")) {
            JsonObject model = element.getAsJsonObject();
            int id = model.get("model_id").getAsInt();
            JsonObject info = new JsonObject();
            info.addProperty("model_id", id);
            info.addProperty("surge_pricing_status", "I");
            JsonArray surge = new JsonArray();
            for (JsonElement zoneElement : data.getAsJsonArray("surge_zones")) {
                JsonObject zone = zoneElement.getAsJsonObject();
                if (zone.getAsJsonArray("models").contains(model.get("model_id")) && distanceKm(lat, lng,
                        zone.get("latitude").getAsDouble(), zone.get("longitude").getAsDouble()) <= zone.get("radius_km").getAsDouble()) {
                    double multiplier = zone.get("multiplier").getAsDouble();
                    JsonObject fare = new JsonObject();
                    fare.addProperty("fare", String.valueOf(Math.round(model.get("base_fare").getAsDouble() * multiplier * 1000) / 1000.0));
                    fare.addProperty("display_fare", "Surge x" + multiplier + " (" + zone.get("name").getAsString() + ")");
                    surge.add(fare);
                    info.addProperty("surge_pricing_status", "A");
                    break;
                }
            }
            info.add("surge_pricing_fare_info", surge);
            models.add(info);
        }
        JsonObject detail = new JsonObject();
        detail.add("model_info", models);
        return Backend.reply(1, "", "detail", detail);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
