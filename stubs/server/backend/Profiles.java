// Part of the backend's replacement: the passenger's profile and photo (served from backend.files), and the
// notifications sent to every passenger with each one's read logs (update_notify_logs) and what it has seen in the
// banner (update_notifications).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Profiles {

    private final Backend backend;
    /** The notifications sent to every passenger, newest first (notifications.json). */
    public final JsonArray notifications = Backend.data("notifications.json").getAsJsonArray("notifications");
    /** The read logs: the notifications each passenger has opened, in order, by passenger id. */
    private final Map<String, List<Integer>> reads = new ConcurrentHashMap<>();
    /** The newest notification each passenger has closed the banner on, by passenger id. */
    private final Map<String, Integer> bannerSeen = new ConcurrentHashMap<>();
    private int nextPhoto = 1;

    Profiles(Backend backend) {
        this.backend = backend;
        backend.actions.put("edit_passenger_profile", (body, lang) -> editProfile(body));
        backend.actions.put("get_passenger_notifications", (body, lang) -> notifications.size() == 0
                ? Backend.reply(0, "You have no notifications yet", "detail", new JsonArray())
                : Backend.reply(1, "", "detail", notifications));
        backend.actions.put("update_notify_logs", (body, lang) -> logRead(body));
        backend.actions.put("update_notifications", (body, lang) -> closeBanner(body));
    }

    /** The read log of a passenger: the ids of the notifications it opened, once each time. */
    public List<Integer> readBy(String passengerId) {
        return reads.getOrDefault(passengerId, List.of());
    }

    /** The notifications the passenger's banner shows: those newer than the last one it was closed on. */
    public JsonArray banner(String passengerId) {
        JsonArray banner = new JsonArray();
        for (JsonElement notification : notifications) {
            if (id(notification) > bannerSeen.getOrDefault(passengerId, 0)) {
                banner.add(notification);
            }
        }
        return banner;
    }

    private synchronized JsonObject editProfile(JsonObject body) {
        JsonObject passenger = null;
        for (JsonObject p : backend.accounts.passengers.values()) {
            if (Backend.text(p, "_id").equals(Backend.text(body, "passenger_id"))) {
                passenger = p;
            }
        }
        if (passenger == null) {
            return Backend.reply(0, "Passenger not found", null, null);
        }
        String name = Backend.text(body, "firstname").trim();
        String email = Backend.text(body, "email").trim();
        if (name.isEmpty()) {
            return Backend.reply(0, "Enter your name", null, null);
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Backend.reply(0, "Enter a valid email address", null, null);
        }
        String image = Backend.text(body, "profile_image");
        if (!image.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            // a JPEG or a PNG, by its first bytes
            boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            boolean png = bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            if (!jpeg && !png) {
                return Backend.reply(0, "The photo is not an image", null, null);
            }
            String id = Backend.text(passenger, "_id");
            String path = "/photos/" + id + "-" + nextPhoto++ + (jpeg ? ".jpg" : ".png");
            backend.files.put(path, bytes);
            passenger.addProperty("profile_image", backend.url() + path.substring(1));
        }
        passenger.addProperty("name", name);
        passenger.addProperty("email", email);
        passenger.addProperty("lastname", Backend.text(body, "lastname"));
        passenger.addProperty("salutation", Backend.text(body, "salutation"));
        JsonElement photo = passenger.get("profile_image");
        return Backend.reply(1, "Your profile is updated", "profile_image", photo != null ? photo : new JsonPrimitive(""));
    }

    private JsonObject logRead(JsonObject body) {
        int id = body.has("notification_id") ? body.get("notification_id").getAsInt() : 0;
        if (find(id) == null) {
            return Backend.reply(0, "No such notification", null, null);
        }
        reads.computeIfAbsent(Backend.text(body, "passenger_id"), k -> new CopyOnWriteArrayList<>()).add(id);
        return Backend.reply(1, "", null, null);
    }

    private JsonObject closeBanner(JsonObject body) {
        String latest = Backend.text(body, "notification_id");
        if (!latest.matches("\\d+") || find(Integer.parseInt(latest)) == null) {
            return Backend.reply(0, "No such notification", null, null);
        }
        bannerSeen.merge(Backend.text(body, "passenger_id"), Integer.parseInt(latest), Math::max);
        return Backend.reply(1, "", null, null);
    }

    private JsonElement find(int id) {
        for (JsonElement notification : notifications) {
            if (id(notification) == id) {
                return notification;
            }
        }
        return null;
    }

    private static int id(JsonElement notification) {
        return notification.getAsJsonObject().get("_id").getAsInt();
    }
}
