// Part of the local stand-in for the app's servers: the data files of stubs/server/data and the
// read-only answers built from them (GraphQL query fields, map GeoJSON, in-house ads).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the JSON data files of a directory once and answers read-only requests from them: GraphQL
 * query fields, map GeoJSON pages and figures, targeted ads, and Remote Config values. While
 * loading, each string value such as "-3h" becomes a time measured back from one clock reading
 * taken at load, written as an ISO date, a Tokyo day or epoch seconds depending on its key, and
 * every item with a uid is indexed so that the first item seen for a uid wins. query sends each
 * field name to a handler built from a few shared steps: filter keeps deep copies of matching
 * items, intersects treats a missing list as nationwide "0", newestFirst sorts by the createdAt
 * string, page cuts a slice, and expand replaces followUp uids with copies of the articles they
 * name. Only the Remote Config methods are synchronized, so a value published with
 * publishRemoteConfig shows up in the copies that later remoteConfig calls return.
 */
final class ServerData {
    /** Relative times in the data files, e.g. "-90m", "-3h", "-2d", resolved at load time. */
    private static final Pattern RELATIVE_TIME = Pattern.compile("^-(\\d+)([smhd])$");
    private static final Set<String> DATE_KEYS = Set.of("createdAt", "publishedAt");
    /** Tabs too broad to relate two articles by. */
    private static final Set<Integer> GENERAL_TABS = Set.of(0, 3, 4);
    private static final int RELATED_LIMIT = 5;

    private final JsonArray tabs;
    private final JsonArray articles;
    private final JsonArray headlines;
    private final JsonArray warnings;
    private final JsonObject lifeline;
    private final JsonArray trainStatuses;
    private final JsonObject zipCodes;
    private final JsonObject map;
    private final JsonArray ads;
    /** The published Remote Config values, key to value. */
    private final JsonObject remoteConfig;
    /** Every item with a uid (articles, headlines, lifeline items, warning contents). */
    private final Map<String, JsonObject> byUid = new HashMap<>();

    ServerData(Path directory) throws IOException {
        long now = System.currentTimeMillis();
        tabs = read(directory, "tabs.json", now).getAsJsonArray();
        articles = read(directory, "articles.json", now).getAsJsonArray();
        JsonObject situation = read(directory, "situation.json", now).getAsJsonObject();
        headlines = situation.getAsJsonArray("headlines");
        warnings = situation.getAsJsonArray("warnings");
        lifeline = read(directory, "lifeline.json", now).getAsJsonObject();
        trainStatuses = read(directory, "train_status.json", now).getAsJsonArray();
        zipCodes = read(directory, "zip_codes.json", now).getAsJsonObject();
        map = read(directory, "map.json", now).getAsJsonObject();
        ads = read(directory, "ads.json", now).getAsJsonObject().getAsJsonArray("ads");
        remoteConfig = read(directory, "remote_config.json", now).getAsJsonObject();
        index(articles);
        index(headlines);
        for (Map.Entry<String, JsonElement> entry : lifeline.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                index(entry.getValue().getAsJsonArray());
            }
        }
        for (JsonElement warning : warnings) {
            JsonArray contents = new JsonArray();
            contents.add(warning.getAsJsonObject().get("contents"));
            index(contents);
        }
    }

    private void index(JsonArray items) {
        for (JsonElement item : items) {
            byUid.putIfAbsent(item.getAsJsonObject().get("uid").getAsString(), item.getAsJsonObject());
        }
    }

    private static JsonElement read(Path directory, String name, long now) throws IOException {
        String text = Files.readString(directory.resolve(name), StandardCharsets.UTF_8);
        JsonElement element = JsonParser.parseString(text);
        resolveTimes(element, now);
        return element;
    }

    /**
     * createdAt/publishedAt become ISO-8601 UTC dates, a weather "date" yyyy-MM-dd (Tokyo), a map
     * "timestamp" epoch seconds.
     */
    private static void resolveTimes(JsonElement element, long now) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(child -> resolveTimes(child, now));
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    Matcher matcher = RELATIVE_TIME.matcher(value.getAsString());
                    if (!matcher.matches()) {
                        continue;
                    }
                    long millis = now - Long.parseLong(matcher.group(1)) * switch (matcher.group(2)) {
                        case "s" -> 1000L;
                        case "m" -> 60_000L;
                        case "h" -> 3_600_000L;
                        default -> 86_400_000L;
                    };
                    if (DATE_KEYS.contains(entry.getKey())) {
                        entry.setValue(new JsonPrimitive(isoDate(millis)));
                    } else if (entry.getKey().equals("date")) {
                        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                        day.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                        entry.setValue(new JsonPrimitive(day.format(new Date(millis))));
                    } else if (entry.getKey().equals("timestamp")) {
                        entry.setValue(new JsonPrimitive(millis / 1000));
                    }
                } else {
                    resolveTimes(value, now);
                }
            }
        }
    }

    static String isoDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // ---- GraphQL query fields ----

    /** The answer to one query field, or IllegalArgumentException for an unknown field. */
    JsonElement query(GraphQLRequest.Field field) {
        JsonObject args = field.args();
        return switch (field.name()) {
            case "tabs" -> tabs(strings(args, "types"));
            case "tab" -> copy(findTab(integer(args, "id", Integer.MIN_VALUE)));
            case "headline" -> headline(integers(args, "prefectures"));
            case "warnings" -> warnings(integers(args, "trainCodes"), strings(args, "cities"));
            case "algorithmFeed", "feed" -> feed(args, "tabIds");
            case "flash" -> feed(args, "tabs");
            case "topicFeed" -> topicFeed(string(args, "pattern"), string(args, "topic"));
            case "campaignFeed" -> campaignFeed();
            case "relativeFeed" -> relativeFeed(string(args, "uid"));
            case "contentDetail" -> contentDetail(strings(args, "uids"));
            case "weather" -> {
                String city = string(args, "city");
                yield city == null ? JsonNull.INSTANCE : copy(lifeline.getAsJsonObject("weather").get(city));
            }
            case "evacuation", "earthquake", "weatherWarning", "downpour", "flood", "landslide", "tornado",
                    "typhoon", "volcano", "tsunami" -> hazard(field.name(), string(args, "city"));
            case "trainStatus" -> trainStatus(args);
            case "cityCodes" -> cityCodes(strings(args, "zipCodes"));
            default -> throw new IllegalArgumentException("Cannot query field \"" + field.name() + "\"");
        };
    }

    private JsonArray tabs(List<String> types) {
        return filter(tabs, tab -> types == null || types.contains(tab.get("type").getAsString()));
    }

    private JsonObject findTab(int id) {
        for (JsonElement tab : tabs) {
            if (tab.getAsJsonObject().get("id").getAsInt() == id) {
                return tab.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement headline(List<Integer> prefectures) {
        JsonArray matches = newestFirst(filter(headlines, item -> intersects(item, "prefectures", prefectures)));
        return matches.isEmpty() ? JsonNull.INSTANCE : expand(matches.get(0).getAsJsonObject());
    }

    private JsonArray warnings(List<Integer> trainCodes, List<String> cities) {
        return filter(warnings, warning -> {
            if (warning.has("trainCode")) {
                return trainCodes != null && trainCodes.contains(warning.get("trainCode").getAsInt());
            }
            return intersects(warning, "cities", cities);
        });
    }

    /** feed, algorithmFeed and flash: tabs, area, city, period, then newest first, paged. */
    private JsonArray feed(JsonObject args, String tabKey) {
        List<Integer> tabIds = integers(args, tabKey);
        List<Integer> prefectures = integers(args, "prefectures");
        List<String> cities = strings(args, "cities");
        int period = integer(args, "period", 0);
        String since = period > 0 ? isoDate(System.currentTimeMillis() - period * 1000L) : null;
        JsonArray matches = newestFirst(filter(articles, item -> intersects(item, "tabs", tabIds)
                && intersects(item, "prefectures", prefectures)
                && intersects(item, "cities", cities)
                && (since == null || item.get("createdAt").getAsString().compareTo(since) >= 0)));
        return expandAll(page(matches, integer(args, "offset", 0), integer(args, "limit", matches.size())));
    }

    private JsonArray topicFeed(String pattern, String topic) {
        String wanted = pattern == null ? "LANDING" : pattern;
        return expandAll(newestFirst(filter(articles, item -> contains(item, "topics", wanted)
                && (topic == null || contains(item, "topics", topic)))));
    }

    /** Each campaign tab with its newest article. */
    private JsonArray campaignFeed() {
        JsonArray result = new JsonArray();
        for (JsonElement element : tabs) {
            JsonObject tab = element.getAsJsonObject();
            if (!tab.get("type").getAsString().equals("CAMPAIGN")) {
                continue;
            }
            List<Integer> id = List.of(tab.get("id").getAsInt());
            JsonArray contents = newestFirst(filter(articles, item -> intersects(item, "tabs", id)));
            if (contents.isEmpty()) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.add("tabInfo", tab.deepCopy());
            entry.add("contents", expand(contents.get(0).getAsJsonObject()));
            result.add(entry);
        }
        return result;
    }

    /** Articles sharing a specific tab with the given one, else the index feed. */
    private JsonArray relativeFeed(String uid) {
        JsonObject source = findArticle(uid);
        if (source == null) {
            return new JsonArray();
        }
        List<Integer> sourceTabs = new ArrayList<>(integersOf(source.get("tabs")));
        sourceTabs.removeAll(GENERAL_TABS);
        if (sourceTabs.isEmpty()) {
            sourceTabs = List.of(0);
        }
        List<Integer> related = sourceTabs;
        JsonArray matches = newestFirst(filter(articles, item -> !item.get("uid").getAsString().equals(uid)
                && intersects(item, "tabs", related)));
        return expandAll(page(matches, 0, RELATED_LIMIT));
    }

    private JsonArray contentDetail(List<String> uids) {
        JsonArray result = new JsonArray();
        if (uids == null) {
            return result;
        }
        for (String uid : uids) {
            JsonObject article = findArticle(uid);
            if (article != null) {
                result.add(expand(article));
            }
        }
        return result;
    }

    /** Hazards with "cities" are local to those cities; the others are nationwide. */
    private JsonArray hazard(String name, String city) {
        JsonArray list = lifeline.getAsJsonArray(name);
        if (list == null) {
            return new JsonArray();
        }
        List<String> cities = city == null ? null : List.of(city, "0");
        return newestFirst(filter(list, item -> intersects(item, "cities", cities)));
    }

    /** By train codes, or by the prefectures of the given cities less removeTrainCodes. */
    private JsonArray trainStatus(JsonObject args) {
        List<Integer> trainCodes = integers(args, "trainCodes");
        if (trainCodes != null) {
            return filter(trainStatuses, status -> trainCodes.contains(status.get("trainCode").getAsInt()));
        }
        List<Integer> removed = integers(args, "removeTrainCodes");
        List<String> cities = strings(args, "cities");
        List<Integer> prefectures = new ArrayList<>();
        if (cities != null) {
            for (String city : cities) {
                if (city.length() == 5) {
                    prefectures.add(Integer.parseInt(city.substring(0, 2)));
                }
            }
        }
        return filter(trainStatuses, status -> (removed == null || !removed.contains(status.get("trainCode").getAsInt()))
                && intersects(status, "prefectures", prefectures));
    }

    private JsonArray cityCodes(List<String> zips) {
        JsonArray result = new JsonArray();
        if (zips == null) {
            return result;
        }
        for (String zip : zips) {
            String normalized = zip.replaceAll("[^0-9]", "");
            JsonElement code = zipCodes.get(normalized);
            if (code != null) {
                JsonObject city = new JsonObject();
                city.addProperty("zipCode", normalized);
                city.add("code", code.deepCopy());
                result.add(city);
            }
        }
        return result;
    }

    /** An array holds the value, or a scalar equals it (numbers by value). */
    private static boolean contains(JsonElement actual, JsonElement value) {
        if (actual.isJsonArray()) {
            for (JsonElement element : actual.getAsJsonArray()) {
                if (contains(element, value)) {
                    return true;
                }
            }
            return false;
        }
        if (actual.isJsonPrimitive() && value.isJsonPrimitive()
                && actual.getAsJsonPrimitive().isNumber() && value.getAsJsonPrimitive().isNumber()) {
            return actual.getAsBigDecimal().compareTo(value.getAsBigDecimal()) == 0;
        }
        return actual.equals(value);
    }

    /**
     * A FeatureCollection of the stored features at positions first..last (inclusive; the app
     * pages with before/after), all of them without both.
     */
    JsonObject geoJson(String name, Integer first, Integer last) {
        JsonArray features = map.getAsJsonArray(name);
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        int from = first == null ? 0 : Math.max(0, first);
        int to = last == null ? features.size() - 1 : Math.min(features.size() - 1, last);
        JsonArray selected = new JsonArray();
        for (int i = from; i <= to; i++) {
            selected.add(features.get(i).deepCopy());
        }
        collection.add("features", selected);
        return collection;
    }

    /** Nationwide figures, with the prefecture's where the code has them. */
    JsonObject stats(int prefectureCode) {
        JsonObject stats = map.getAsJsonObject("stats");
        JsonObject national = stats.getAsJsonObject("national");
        JsonObject prefecture = stats.getAsJsonObject("prefectures").getAsJsonObject(String.valueOf(prefectureCode));
        JsonObject source = prefecture == null ? national : prefecture;
        JsonObject result = new JsonObject();
        result.add("national_infected_people", national.get("infected"));
        result.add("prefecture_infected_people", prefecture == null ? JsonNull.INSTANCE : prefecture.get("infected"));
        result.add("prefecture_infected_people_a_week", source.get("week"));
        result.add("prefecture_infected_people_a_week_per_population", source.get("weekPerPopulation"));
        return result;
    }

    synchronized JsonObject remoteConfig() {
        return remoteConfig.deepCopy();
    }

    /** Publishes a Remote Config value, as its console does: later fetches get it. */
    synchronized void publishRemoteConfig(String key, String value) {
        remoteConfig.addProperty(key, value);
    }

    /** The ads of a placement whose targeting (hash range, ages, genders) admits the request. */
    JsonObject ads(String placementId, Integer hash, String age, String gender) {
        JsonArray selected = new JsonArray();
        for (JsonElement element : ads) {
            JsonObject ad = element.getAsJsonObject();
            if (ad.has("placements") && !contains(ad.get("placements"), new JsonPrimitive(placementId))) {
                continue;
            }
            JsonObject target = ad.has("target") ? ad.getAsJsonObject("target") : new JsonObject();
            if (hash != null && target.has("hash")) {
                JsonArray range = target.getAsJsonArray("hash");
                if (hash < range.get(0).getAsInt() || hash > range.get(1).getAsInt()) {
                    continue;
                }
            }
            if (age != null && target.has("ages") && !contains(target.get("ages"), new JsonPrimitive(age))) {
                continue;
            }
            if (gender != null && target.has("genders") && !contains(target.get("genders"), new JsonPrimitive(gender))) {
                continue;
            }
            JsonObject copy = ad.deepCopy();
            copy.remove("placements");
            copy.remove("target");
            selected.add(copy);
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("ts", System.currentTimeMillis() / 1000);
        collection.add("ads", selected);
        return collection;
    }

    // ---- helpers ----

    private JsonObject findArticle(String uid) {
        return uid == null ? null : byUid.get(uid);
    }

    /** A copy whose followUp uids are replaced by the articles they name. */
    private JsonObject expand(JsonObject item) {
        JsonObject copy = item.deepCopy();
        JsonElement followUp = copy.get("followUp");
        if (followUp != null && followUp.isJsonArray()) {
            JsonArray contents = new JsonArray();
            for (JsonElement uid : followUp.getAsJsonArray()) {
                JsonObject article = uid.isJsonPrimitive() ? findArticle(uid.getAsString()) : null;
                if (article != null) {
                    JsonObject followUpCopy = article.deepCopy();
                    followUpCopy.remove("followUp");
                    contents.add(followUpCopy);
                }
            }
            copy.add("followUp", contents);
        }
        return copy;
    }

    private JsonArray expandAll(JsonArray items) {
        JsonArray result = new JsonArray();
        items.forEach(item -> result.add(expand(item.getAsJsonObject())));
        return result;
    }

    private static JsonElement copy(JsonElement element) {
        return element == null ? JsonNull.INSTANCE : element.deepCopy();
    }

    private static JsonArray filter(JsonArray source, Predicate<JsonObject> predicate) {
        JsonArray result = new JsonArray();
        for (JsonElement element : source) {
            if (predicate.test(element.getAsJsonObject())) {
                result.add(element.getAsJsonObject().deepCopy());
            }
        }
        return result;
    }

    private static JsonArray newestFirst(JsonArray items) {
        List<JsonElement> list = new ArrayList<>();
        items.forEach(list::add);
        list.sort(Comparator.comparing((JsonElement item) -> {
            JsonElement date = item.getAsJsonObject().get("createdAt");
            return date == null ? "" : date.getAsString();
        }).reversed());
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        return result;
    }

    private static JsonArray page(JsonArray items, int offset, int limit) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, offset); i < items.size() && result.size() < limit; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    /**
     * True when no filter values are given, or the item's list (a missing one counts as
     * nationwide, [0] or ["0"]) shares a value with them.
     */
    private static boolean intersects(JsonObject item, String key, List<?> wanted) {
        if (wanted == null) {
            return true;
        }
        JsonElement values = item.get(key);
        Set<String> have = new HashSet<>();
        if (values == null || values.isJsonNull()) {
            have.add("0");
        } else if (values.isJsonArray()) {
            values.getAsJsonArray().forEach(value -> have.add(value.getAsString()));
        } else {
            have.add(values.getAsString());
        }
        for (Object value : wanted) {
            if (have.contains(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonObject item, String key, String value) {
        JsonElement values = item.get(key);
        return values != null && values.isJsonArray() && contains(values, new JsonPrimitive(value));
    }

    private static String string(JsonObject args, String key) {
        JsonElement value = args.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int integer(JsonObject args, String key, int fallback) {
        JsonElement value = args.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    private static List<String> strings(JsonObject args, String key) {
        JsonElement value = args.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        List<String> result = new ArrayList<>();
        if (value.isJsonArray()) {
            value.getAsJsonArray().forEach(element -> result.add(element.getAsString()));
        } else {
            result.add(value.getAsString());
        }
        return result;
    }

    private static List<Integer> integers(JsonObject args, String key) {
        JsonElement value = args.get(key);
        return value == null || value.isJsonNull() ? null : integersOf(value);
    }

    private static List<Integer> integersOf(JsonElement value) {
        Set<Integer> result = new LinkedHashSet<>();
        if (value == null || value.isJsonNull()) {
            return new ArrayList<>();
        }
        if (value.isJsonArray()) {
            value.getAsJsonArray().forEach(element -> result.add(element.getAsInt()));
        } else {
            result.add(value.getAsInt());
        }
        return new ArrayList<>(result);
    }
}
