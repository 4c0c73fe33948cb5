/*
 * Stand-in for the profile side of the app's backend (cities and consents of the Belsatro REST API),
 * an area of the BackendServer stand-in.
 */
package backend;

import static backend.BackendServer.body;
import static backend.BackendServer.caller;
import static backend.BackendServer.found;
import static backend.BackendServer.message;
import static backend.BackendServer.notFound;
import static backend.BackendServer.ok;
import static backend.BackendServer.parameter;
import static backend.BackendServer.read;
import static backend.BackendServer.readArray;
import static backend.BackendServer.write;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * <pre>
 * GET cities?search=term           cities whose name contains the term (case ignored), at most MAX_CITIES
 * GET consents/{key}               the consent definitions of the set
 * PUT consents/{key}/answers {consentKey: true|false, …}  stores the caller's answers, answers them all
 * </pre>
 * Folders: cities/all.json (one array), consents/{key}.json ({"consents":[…], "answers":{caller:{…}}}).
 */
final class ProfileRoutes implements BackendServer.Routes {

    static final int MAX_CITIES = 10;

    @Override
    public BackendServer.Reply route(String method, String[] segments, String query, HttpExchange exchange) throws IOException {
        if (segments.length == 1 && segments[0].equals("cities") && method.equals("GET")) {
            String term = parameter(query, "search");
            term = term == null ? "" : term.trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement city : readArray("cities", "all")) {
                String name = city.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT);
                if (name.contains(term) && found.size() < MAX_CITIES) found.add(city);
            }
            return ok(found);
        }
        if (segments.length >= 2 && segments[0].equals("consents")) {
            JsonObject set = read("consents", segments[1]);
            if (set == null) return notFound();
            if (segments.length == 2 && method.equals("GET")) return found(set.get("consents"));
            if (segments.length == 3 && segments[2].equals("answers") && method.equals("PUT")) {
                String user = caller(exchange);
                if (user == null) return new BackendServer.Reply(401, message("no caller"));
                JsonObject answers = set.getAsJsonObject("answers");
                if (!answers.has(user)) answers.add(user, new JsonObject());
                for (Map.Entry<String, JsonElement> answer : body(exchange).entrySet()) {
                    answers.getAsJsonObject(user).addProperty(answer.getKey(), answer.getValue().getAsBoolean());
                }
                write("consents", segments[1], set);
                return ok(answers.get(user));
            }
        }
        return null;
    }
}
