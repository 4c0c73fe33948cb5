/*
 * Stand-in for the contest side of the app's backend (contests, participants, votes, uploads and
 * purchases of the Belsatro REST API), an area of the BackendServer stand-in.
 */
package backend;

import static backend.BackendServer.body;
import static backend.BackendServer.caller;
import static backend.BackendServer.changed;
import static backend.BackendServer.message;
import static backend.BackendServer.notFound;
import static backend.BackendServer.ok;
import static backend.BackendServer.parameter;
import static backend.BackendServer.read;
import static backend.BackendServer.readArray;
import static backend.BackendServer.time;
import static backend.BackendServer.token;
import static backend.BackendServer.write;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * <pre>
 * GET    contests/{key}                the contest with its counts (voteCountData, the caller's myVotes)
 * GET    contests/{key}/participants[?order=running_number|most_voted][&amp;continuationKey=k]
 *                                      {"participants":[…],"nextPageKey":k} in pages, with counts and "mine"
 * POST   contests/{key}/votes {"votes":[{participantKey, votes, subRatings:{id:n}}], "type"}
 *                                      a rating or a "voteonly" vote replaces the caller's last one, a plain vote
 *                                      is a free one; 401
 *                                      signed out, 403 not running or no free vote left; answers the counts
 *                                      [contest's, each participant's…]
 * POST   contests/{key}/participants {"image": base64}  the caller's entry in a running "participate" contest
 * DELETE participants/{key}            deletes the caller's own entry (its votes stay counted)
 * GET    contests/{key}/purchases      the caller's purchases for the contest (kept by ShopRoutes)
 * </pre>
 * Folders: contests/, participants/, votes/ (an array per contest; a participant keeps its "owner", a vote
 * with "free": false is a paid one from ShopRoutes); an entry's image is images/{key}.jpg.
 */
final class ContestRoutes implements BackendServer.Routes {

    @Override
    public BackendServer.Reply route(String method, String[] segments, String query, HttpExchange exchange) throws IOException {
        String user = caller(exchange);
        if (segments.length == 2 && segments[0].equals("participants") && method.equals("DELETE")) return delete(segments[1], user);
        if (segments.length < 2 || !segments[0].equals("contests")) return null;
        String key = segments[1];
        JsonObject contest = read("contests", key);
        if (contest == null) return notFound();
        JsonArray votes = array("votes", key);
        String what = segments.length == 3 ? segments[2] + method : method;
        if (what.equals("GET")) {
            JsonObject view = contest.deepCopy();
            view.add("voteCountData", counts(contest, key, null, votes, user));
            return ok(view);
        }
        if (what.equals("participantsGET")) return participants(contest, key, votes, user, parameter(query, "order"), parameter(query, "continuationKey"));
        if (what.equals("purchasesGET")) {
            JsonArray mine = new JsonArray();
            for (JsonObject purchase : ShopRoutes.purchases(user)) {
                if (key.equals(text(purchase, "key"))) mine.add(purchase);
            }
            return ok(mine);
        }
        if (!what.equals("votesPOST") && !what.equals("participantsPOST")) return null;
        JsonObject profile = token(exchange) == null ? null : read("profiles", token(exchange));
        if (profile == null) return new BackendServer.Reply(401, message("sign-up required"));
        JsonObject config = contest.getAsJsonObject("contestConfig");
        Instant now = Instant.now();
        if (!config.has("start") || now.isBefore(time(config, "start")) || config.has("end") && !now.isBefore(time(config, "end"))) {
            return new BackendServer.Reply(403, message("the contest is not running"));
        }
        if (what.equals("votesPOST")) {
            JsonObject sent = body(exchange);
            return vote(contest, key, votes, user, sent.getAsJsonArray("votes"), "voteonly".equals(text(sent, "type")));
        }
        if (!"participate".equals(text(contest, "contestType"))) return new BackendServer.Reply(403, message("not a participate contest"));
        return participate(key, user, profile, Base64.getDecoder().decode(text(body(exchange), "image")), exchange);
    }

    private static BackendServer.Reply vote(JsonObject contest, String key, JsonArray votes, String user, JsonArray sent, boolean voteOnly) throws IOException {
        JsonObject config = contest.getAsJsonObject("contestConfig");
        List<String> voted = new ArrayList<>();
        for (JsonElement element : sent) {
            JsonObject vote = element.getAsJsonObject();
            String participantKey = text(vote, "participantKey");
            JsonObject record = new JsonObject();
            record.addProperty("user", user);
            record.addProperty("participantKey", participantKey);
            record.addProperty("time", Instant.now().toString());
            if (voteOnly) {
                record.add("votes", vote.get("votes"));
                votes.asList().removeIf(v -> user.equals(text(v, "user")) && participantKey.equals(text(v, "participantKey")));
            } else if (config.has("rating")) {
                int total = vote.has("votes") ? vote.get("votes").getAsInt() : 0;
                JsonObject subRatings = vote.getAsJsonObject("subRatings");
                for (String id : subRatings == null ? new HashSet<String>() : subRatings.keySet()) total += subRatings.get(id).getAsInt();
                if (subRatings != null) record.add("subRatings", subRatings);
                record.addProperty("votes", Math.max(0, Math.min(total, config.getAsJsonObject("rating").get("maxPerParticipant").getAsInt())));
                votes.asList().removeIf(v -> user.equals(text(v, "user")) && participantKey.equals(text(v, "participantKey")));
            } else {
                int used = counts(contest, key, null, votes, user).getAsJsonObject("myVotes").get("freeCount").getAsInt();
                if (used >= config.getAsJsonObject("free").get("maxContest").getAsInt()) return new BackendServer.Reply(403, message("no free vote left"));
                record.addProperty("votes", 1);
                record.addProperty("free", true);
            }
            votes.add(record);
            voted.add(participantKey);
        }
        write("votes", key, votes);
        changed("contests/" + key);
        JsonArray answer = new JsonArray();
        answer.add(counts(contest, key, null, votes, user));
        for (String participantKey : voted) answer.add(counts(contest, participantKey, participantKey, votes, user));
        return ok(answer);
    }

    /**
     * The counts of a participant (of the contest when participantKey is null) recomputed from the
     * votes; on the contest, freeCount is the free votes still counting against the limit and
     * freeRenewTime when the oldest of them comes back.
     */
    private static JsonObject counts(JsonObject contest, String key, String participantKey, JsonArray votes, String user) {
        long total = 0;
        int free = 0, paid = 0, mine = 0;
        Set<String> voters = new HashSet<>();
        JsonArray subRatings = new JsonArray();
        JsonObject renew = contest.getAsJsonObject("contestConfig").getAsJsonObject("renewFreeVote");
        long cooldown = renew == null || !contest.has("renewEnabled") || !contest.get("renewEnabled").getAsBoolean() ? 0
                : renew.has("cooldown") && renew.get("cooldown").getAsLong() > 0 ? renew.get("cooldown").getAsLong()
                : Duration.ofDays(renew.get("daysBetween").getAsLong()).toMillis();
        Instant oldestFree = null;
        for (JsonElement element : votes) {
            JsonObject vote = element.getAsJsonObject();
            if (participantKey != null && !participantKey.equals(text(vote, "participantKey"))) continue;
            int count = vote.get("votes").getAsInt();
            total += count;
            voters.add(text(vote, "user"));
            if (!text(vote, "user").equals(user)) continue;
            mine += count;
            Instant time = Instant.parse(text(vote, "time"));
            if (!vote.has("free")) {
                JsonObject given = vote.getAsJsonObject("subRatings");
                for (String id : given == null ? new HashSet<String>() : given.keySet()) {
                    JsonObject value = new JsonObject();
                    value.addProperty("subratingId", id);
                    value.add("value", given.get(id));
                    subRatings.add(value);
                }
            } else if (!vote.get("free").getAsBoolean()) {
                paid += count;
            } else if (participantKey != null || cooldown == 0 || time.plusMillis(cooldown).isAfter(Instant.now())) {
                free += count;
                if (oldestFree == null || time.isBefore(oldestFree)) oldestFree = time;
            }
        }
        JsonObject myVotes = new JsonObject();
        myVotes.addProperty("freeCount", free);
        myVotes.addProperty("paidCount", paid);
        myVotes.addProperty("totalCount", mine);
        myVotes.add("subRatings", participantKey == null ? new JsonArray() : subRatings);
        if (participantKey == null && cooldown > 0 && oldestFree != null) {
            myVotes.addProperty("freeRenewTime", oldestFree.plusMillis(cooldown).plusSeconds(1).truncatedTo(ChronoUnit.SECONDS).toString());
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("key", key);
        counts.addProperty("totalVoteCount", total);
        counts.addProperty("uniqueVoterCount", voters.size());
        counts.add("myVotes", myVotes);
        return counts;
    }

    private static BackendServer.Reply participants(JsonObject contest, String key, JsonArray votes, String user, String order, String continuationKey) throws IOException {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : array("participants", key)) {
            JsonObject participant = element.getAsJsonObject().deepCopy();
            participant.addProperty("mine", user != null && user.equals(text(participant, "owner")));
            participant.remove("owner");
            participant.add("voteCountData", counts(contest, text(participant, "key"), text(participant, "key"), votes, user));
            all.add(participant);
        }
        Comparator<JsonObject> byNumber = Comparator.comparingInt(o -> o.get("runningNumber").getAsInt());
        all.sort("most_voted".equals(order) ? Comparator.<JsonObject>comparingLong(o -> -o.getAsJsonObject("voteCountData")
                .get("totalVoteCount").getAsLong()).thenComparing(byNumber) : byNumber);
        int from = continuationKey == null ? 0 : Integer.parseInt(continuationKey);
        int to = Math.min(all.size(), from + BackendServer.PAGE_SIZE);
        JsonObject answer = new JsonObject();
        JsonArray page = new JsonArray();
        all.subList(from, to).forEach(page::add);
        answer.add("participants", page);
        if (to < all.size()) answer.addProperty("nextPageKey", String.valueOf(to));
        return ok(answer);
    }

    private static BackendServer.Reply participate(String key, String user, JsonObject profile, byte[] image, HttpExchange exchange) throws IOException {
        JsonArray participants = array("participants", key);
        int number = 0;
        for (JsonElement other : participants) number = Math.max(number, other.getAsJsonObject().get("runningNumber").getAsInt());
        String participantKey = key + "-" + UUID.randomUUID().toString().substring(0, 8);
        File file = new File(BackendServer.workDir(), "images/" + participantKey + ".jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
        JsonObject participant = new JsonObject();
        participant.addProperty("key", participantKey);
        participant.addProperty("contestKey", key);
        participant.addProperty("title", text(profile, "fullName"));
        participant.addProperty("runningNumber", number + 1);
        participant.add("image", new JsonObject());
        participant.getAsJsonObject("image").addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + participantKey);
        participant.addProperty("owner", user);
        participants.add(participant);
        write("participants", key, participants);
        changed("contests/" + key);
        return ok(message("added"));
    }

    private static BackendServer.Reply delete(String participantKey, String user) throws IOException {
        String[] files = new File(BackendServer.workDir(), "participants").list();
        for (int i = 0; files != null && i < files.length; i++) {
            String key = files[i].replace(".json", "");
            JsonArray participants = array("participants", key);
            for (JsonElement participant : participants) {
                if (!participantKey.equals(text(participant, "key"))) continue;
                if (user == null || !user.equals(text(participant, "owner"))) return new BackendServer.Reply(403, message("not your entry"));
                participants.remove(participant);
                write("participants", key, participants);
                changed("contests/" + key);
                return ok(message("deleted"));
            }
        }
        return notFound();
    }

    private static String text(JsonElement item, String field) {
        JsonElement value = item.getAsJsonObject().get(field);
        return value == null ? null : value.getAsString();
    }

    private static JsonArray array(String folder, String key) throws IOException {
        JsonArray array = readArray(folder, key);
        return array == null ? new JsonArray() : array;
    }
}
