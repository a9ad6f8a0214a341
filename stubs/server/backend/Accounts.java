// Part of the backend's replacement: passengers, sign-in by phone and one-time code, registration.
// A code goes where an SMS gateway would send it: the server's log (and codeFor, for tests).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {

    private final SecureRandom random = new SecureRandom();
    /** The last code issued to each phone. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Phones whose code was verified, which may register. */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** Registered passengers by phone: _id, phone, country_code, name, email, ... */
    final Map<String, JsonObject> passengers = new ConcurrentHashMap<>();
    private int nextId = 100;
    /** The site's pages (terms, privacy policy) by name: their HTML. */
    private final JsonObject pages = Backend.data("pages.json");

    Accounts(Backend backend) {
        backend.actions.put("passenger_account_registration_step1", (body, lang) -> sendCode(body));
        backend.actions.put("resend_otp", (body, lang) -> sendCode(body));
        backend.actions.put("passenger_account_registration_step2", (body, lang) -> verify(body));
        backend.actions.put("passenger_account_registration_step3", (body, lang) -> registerStep(body));
        backend.actions.put("dynamic_page", (body, lang) -> page(body));
    }

    String codeFor(String phone) {
        return codes.get(phone);
    }

    private JsonObject sendCode(JsonObject body) {
        String phone = Backend.text(body, "phone");
        if (phone.isEmpty()) {
            return Backend.reply(0, "Enter your mobile number", null, null);
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS to " + Backend.text(body, "country_code") + " " + phone + ": your code is " + code);
        // 1 for a new number, 2 for a registered one, as the app accepts either.
        return Backend.reply(passengers.containsKey(phone) ? 2 : 1, "A verification code was sent to your number", null, null);
    }

    private JsonObject verify(JsonObject body) {
        String phone = Backend.text(body, "phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(Backend.text(body, "verification_code"))) {
            return Backend.reply(0, "The verification code is wrong", null, null);
        }
        codes.remove(phone);
        verified.add(phone);
        JsonObject passenger = passengers.get(phone);
        return Backend.reply(1, "Verified", passenger == null ? null : "details", passenger);
    }

    private JsonObject registerStep(JsonObject body) {
        String phone = Backend.text(body, "phone");
        if (phone.isEmpty() || Backend.text(body, "firstname").isEmpty() || Backend.text(body, "email").isEmpty()) {
            return Backend.reply(0, "Name, email and phone are needed", null, null);
        }
        if (!verified.contains(phone)) {
            return Backend.reply(0, "Verify your number first", null, null);
        }
        JsonObject passenger = register(phone, Backend.text(body, "firstname"), Backend.text(body, "email"));
        passenger.addProperty("country_code", Backend.text(body, "country_code"));
        passenger.addProperty("salutation", Backend.text(body, "salutation"));
        passenger.addProperty("lastname", Backend.text(body, "lastname"));
        return Backend.reply(1, "Registered", "details", passenger);
    }

    /** A page's HTML, answered as the raw body; nothing for a page the site does not have. */
    private JsonElement page(JsonObject body) {
        JsonElement page = pages.get(Backend.text(body, "pagename"));
        return page == null ? JsonNull.INSTANCE : page;
    }

    synchronized JsonObject register(String phone, String name, String email) {
        JsonObject passenger = passengers.get(phone);
        if (passenger == null) {
            passenger = new JsonObject();
            passenger.addProperty("_id", String.valueOf(nextId++));
            passenger.addProperty("phone", phone);
            passenger.addProperty("login_status", "1");
            passengers.put(phone, passenger);
        }
        passenger.addProperty("name", name);
        passenger.addProperty("email", email);
        return passenger;
    }
}
