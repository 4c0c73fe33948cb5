/*
 * Stand-in for the convention endpoints of the app's backend server (see BackendServer): a
 * convention, its time slots in pages, its background image and an organiser's edit of a slot.
 */
package backend;

import static backend.BackendServer.bytes;
import static backend.BackendServer.changed;
import static backend.BackendServer.file;
import static backend.BackendServer.found;
import static backend.BackendServer.notFound;
import static backend.BackendServer.ok;
import static backend.BackendServer.parameter;
import static backend.BackendServer.read;
import static backend.BackendServer.readArray;
import static backend.BackendServer.write;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * <pre>
 * GET conventions/{key}                          convention (days, venues, search helps, style, image)
 * GET conventions/{key}/timeslots[?nextToken=k]  {"timeSlots":[…],"nextToken":k} in pages of PAGE_SIZE
 * GET conventions/{key}/background               the background image (conventions/{key}.png)
 * PUT conventions/{key}/timeslots/{slotKey} {…}  adds or replaces the slot and reports the change
 * </pre>
 * Folders: conventions/ ({key}.json and {key}.png), timeslots/ (one array per convention).
 */
final class ConventionRoutes implements BackendServer.Routes {

    /** Time slots per page. */
    static final int PAGE_SIZE = 3;

    @Override
    public BackendServer.Reply route(String method, String[] segments, String query, HttpExchange exchange) throws IOException {
        if (!segments[0].equals("conventions") || segments.length < 2) return null;
        String key = segments[1];
        if (segments.length == 2 && method.equals("GET")) return found(read("conventions", key));
        if (segments.length == 3 && segments[2].equals("timeslots") && method.equals("GET")) {
            return timeSlots(key, parameter(query, "nextToken"));
        }
        if (segments.length == 3 && segments[2].equals("background") && method.equals("GET")) {
            File image = new File(file("conventions", key).getParentFile(), key + ".png");
            return image.isFile() ? bytes(Files.readAllBytes(image.toPath()), "image/png") : notFound();
        }
        if (segments.length == 4 && segments[2].equals("timeslots") && method.equals("PUT")) {
            return putTimeSlot(key, segments[3], BackendServer.body(exchange));
        }
        return notFound();
    }

    private static BackendServer.Reply timeSlots(String key, String nextToken) throws IOException {
        JsonArray all = readArray("timeslots", key);
        if (all == null) return notFound();
        int from = nextToken == null ? 0 : Integer.parseInt(nextToken);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) page.add(all.get(i));
        JsonObject answer = new JsonObject();
        answer.add("timeSlots", page);
        if (to < all.size()) answer.addProperty("nextToken", String.valueOf(to));
        return ok(answer);
    }

    private static BackendServer.Reply putTimeSlot(String key, String slotKey, JsonObject slot) throws IOException {
        JsonArray all = readArray("timeslots", key);
        if (all == null) return notFound();
        slot.addProperty("key", slotKey);
        slot.addProperty("conventionKey", key);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (slotKey.equals(all.get(i).getAsJsonObject().get("key").getAsString())) all.remove(i);
        }
        all.add(slot);
        write("timeslots", key, all);
        changed("conventions/" + key);
        return ok(slot);
    }
}
