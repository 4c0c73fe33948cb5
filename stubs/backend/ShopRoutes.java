/*
 * Stand-in for the shop side of the app's backend (shops and purchases of the Belsatro REST API), an
 * area of the BackendServer stand-in.
 */
package backend;

import static backend.BackendServer.body;
import static backend.BackendServer.caller;
import static backend.BackendServer.changed;
import static backend.BackendServer.found;
import static backend.BackendServer.message;
import static backend.BackendServer.notFound;
import static backend.BackendServer.ok;
import static backend.BackendServer.read;
import static backend.BackendServer.readArray;
import static backend.BackendServer.time;
import static backend.BackendServer.workDir;
import static backend.BackendServer.write;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <pre>
 * GET  shops/{key}                    the shop: shopType, texts, packages (key, title, price, priceString,
 *                                     period of a subscription, votes of a vote package)
 * POST shops/{key}/purchases {packageKey, purchaseToken, paid, contestKey, participantKey}
 *                                     records the caller's purchase: status "paid" or "pending", key = the
 *                                     contest key of a vote shop, else the shop key; a paid package with a
 *                                     period gets subscriptionData (expiration now + period, auto-renew); a
 *                                     paid vote package for a participant gives it the package's votes as the
 *                                     caller's paid votes (a record in votes/{contestKey}.json, as ContestRoutes
 *                                     keeps them); answers the purchase
 * GET  shops/{key}/subscription       the caller's paid subscription of the shop that expires last (404: none)
 * </pre>
 * Folders: shops/{key}.json, purchases/{id}.json (each with its "caller").
 */
final class ShopRoutes implements BackendServer.Routes {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    @Override
    public BackendServer.Reply route(String method, String[] segments, String query, HttpExchange exchange) throws IOException {
        if (segments.length < 2 || !segments[0].equals("shops")) return null;
        JsonObject shop = read("shops", segments[1]);
        if (shop == null) return notFound();
        if (segments.length == 2 && method.equals("GET")) return ok(shop);
        String user = caller(exchange);
        if (user == null) return new BackendServer.Reply(401, message("no caller"));
        if (segments.length == 3 && segments[2].equals("purchases") && method.equals("POST")) {
            return buy(shop, user, body(exchange));
        }
        if (segments.length == 3 && segments[2].equals("subscription") && method.equals("GET")) {
            JsonObject latest = null;
            for (JsonObject purchase : purchases(user)) {
                if (purchase.get("key").getAsString().equals(segments[1]) && purchase.has("subscriptionData")
                        && (latest == null || time(expiry(purchase), "expiration").isAfter(time(expiry(latest), "expiration")))) {
                    latest = purchase;
                }
            }
            return found(latest);
        }
        return null;
    }

    private static BackendServer.Reply buy(JsonObject shop, String user, JsonObject form) throws IOException {
        JsonObject pack = null;
        for (JsonElement element : shop.getAsJsonArray("packages")) {
            if (element.getAsJsonObject().get("key").getAsString().equals(form.get("packageKey").getAsString())) {
                pack = element.getAsJsonObject();
            }
        }
        if (pack == null) return notFound();
        boolean paid = form.get("paid").getAsBoolean();
        String contestKey = text(form, "contestKey");
        String participantKey = text(form, "participantKey");
        String key = "vote".equals(shop.get("shopType").getAsString()) && contestKey != null ? contestKey : shop.get("key").getAsString();
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);

        JsonObject purchase = new JsonObject();
        purchase.addProperty("id", UUID.randomUUID().toString());
        purchase.addProperty("key", key);
        purchase.addProperty("shopKey", shop.get("key").getAsString());
        purchase.addProperty("packageKey", pack.get("key").getAsString());
        purchase.addProperty("purchaseToken", form.get("purchaseToken").getAsString());
        purchase.addProperty("status", paid ? "paid" : "pending");
        purchase.addProperty("date", DATE.format(now));
        purchase.addProperty("caller", user);
        if (participantKey != null) purchase.addProperty("participantKey", participantKey);
        if (pack.has("votes")) purchase.add("votes", pack.get("votes"));
        if (paid && pack.has("period")) {
            JsonObject subscription = new JsonObject();
            subscription.addProperty("expiration", DATE.format(now.plus(Period.parse(pack.get("period").getAsString()))));
            subscription.addProperty("autoRenew", true);
            purchase.add("subscriptionData", subscription);
        }
        if (paid && pack.has("votes") && participantKey != null && read("contests", key) != null) {
            JsonArray votes = readArray("votes", key);
            if (votes == null) votes = new JsonArray();
            JsonObject record = new JsonObject();
            record.addProperty("user", user);
            record.addProperty("participantKey", participantKey);
            record.addProperty("time", now.toInstant().toString());
            record.add("votes", pack.get("votes"));
            record.addProperty("free", false);
            votes.add(record);
            write("votes", key, votes);
            changed("contests/" + key);
        }
        write("purchases", purchase.get("id").getAsString(), purchase);
        changed("purchases/" + key);
        return ok(purchase);
    }

    /** Every purchase of the caller, in no order. */
    static List<JsonObject> purchases(String user) throws IOException {
        List<JsonObject> mine = new ArrayList<>();
        File[] files = new File(workDir(), "purchases").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            JsonObject purchase = read("purchases", files[i].getName().replaceAll("\\.json$", ""));
            if (purchase.get("caller").getAsString().equals(user)) mine.add(purchase);
        }
        return mine;
    }

    private static JsonObject expiry(JsonObject purchase) {
        return purchase.getAsJsonObject("subscriptionData");
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
