// Stands in for the app's servers: the GraphQL APIs (feeds, tabs, installation, feedback, zip
// codes, subscriptions, article detail, related articles), the map server, the in-house ad
// server with its log endpoint, the published Remote Config values, and a sink for the Kinesis
// stand-in.
// One HTTP server on 127.0.0.1 answers from the data files in stubs/server/data (another
// directory through the system property welverix.server.data); writes are kept in memory and
// change later answers. The app reaches it through the system property welverix.server.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServer {
    public static final String DATA_PROPERTY = "welverix.server.data";
    private static final String DEFAULT_DATA_DIRECTORY = "stubs/server/data";
    private static final Pattern ADS_PATH = Pattern.compile("^/placements/([^/]+)/ads$");

    private final HttpServer server;
    private final ExecutorService executor;
    private final ServerData data;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Installations by uuid, in upsert order. */
    private final Map<String, JsonObject> installations = new LinkedHashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final List<JsonObject> adLogs = new ArrayList<>();
    private final List<JsonObject> kinesisRecords = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    private LocalServer(int port, Path dataDirectory) throws IOException {
        data = new ServerData(dataDirectory);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static LocalServer start(int port) throws IOException {
        String directory = System.getProperty(DATA_PROPERTY, DEFAULT_DATA_DIRECTORY);
        return new LocalServer(port, Paths.get(directory).toAbsolutePath());
    }

    /** "http://127.0.0.1:PORT/", the value for the system property welverix.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Publishes a Remote Config value: the app activates it on its next fetch. */
    public void publishRemoteConfig(String key, String value) {
        data.publishRemoteConfig(key, value);
    }

    public synchronized List<JsonObject> installations() {
        return copies(installations.values());
    }

    public synchronized List<JsonObject> feedbacks() {
        return copies(feedbacks);
    }

    /** The ad log lines received on /logs, each {v, seq, pid, ev, id, op, uid}. */
    public synchronized List<JsonObject> adLogs() {
        return copies(adLogs);
    }

    /** Each record received on /kinesis as {stream, data}. */
    public synchronized List<JsonObject> kinesisRecords() {
        return copies(kinesisRecords);
    }

    /** "METHOD /path" for each request, followed by the GraphQL field names where there are any. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Local server at " + server.baseUrl());
    }

    private static List<JsonObject> copies(Iterable<JsonObject> source) {
        List<JsonObject> result = new ArrayList<>();
        source.forEach(item -> result.add(item.deepCopy()));
        return result;
    }

    private record Answer(int status, JsonElement body) {
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            URI uri = exchange.getRequestURI();
            byte[] body = exchange.getRequestBody().readAllBytes();
            answer = route(exchange.getRequestMethod(), uri.getRawPath(), queryParameters(uri.getRawQuery()),
                    new String(body, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException | UnsupportedOperationException e) {
            answer = new Answer(400, errors(String.valueOf(e.getMessage())));
        } catch (RuntimeException e) {
            answer = new Answer(500, errors(e.toString()));
        }
        byte[] bytes = gson.toJson(answer.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status(), bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }

    private Answer route(String method, String path, Map<String, String> parameters, String body) {
        Matcher adsPath = ADS_PATH.matcher(path);
        String expected = switch (path) {
            case "/v1/graphql" -> method;
            case "/logs", "/kinesis" -> "POST";
            default -> "GET";
        };
        if (!method.equals(expected) || !(method.equals("GET") || method.equals("POST"))) {
            log(method + " " + path);
            return new Answer(405, errors("method " + method + " not allowed on " + path));
        }
        if (path.equals("/v1/graphql")) {
            return graphql(method, parameters, body);
        }
        log(method + " " + path);
        switch (path) {
            case "/incidents":
                return new Answer(200, data.geoJson(path.substring(1), intParameter(parameters, "before"),
                        intParameter(parameters, "after")));
            case "/stats": {
                Integer code = intParameter(parameters, "prefecture_code");
                return new Answer(200, data.stats(code == null ? 0 : code));
            }
            case "/remote-config":
                return new Answer(200, data.remoteConfig());
            case "/logs":
                return adLogs(body);
            case "/kinesis":
                return kinesis(body);
            default:
                break;
        }
        if (adsPath.matches()) {
            String placementId = URLDecoder.decode(adsPath.group(1), StandardCharsets.UTF_8);
            return new Answer(200, data.ads(placementId, intParameter(parameters, "hash"), parameters.get("age"),
                    parameters.get("gender")));
        }
        return new Answer(404, errors("no such path " + path));
    }

    // ---- GraphQL ----

    private Answer graphql(String method, Map<String, String> parameters, String body) {
        String query;
        JsonElement variables;
        // GraphQL over HTTP allows only queries over GET and answers a mutation sent that way with
        // 405; here a mutation sent by GET runs just like one sent by POST.
        if (method.equals("GET")) {
            query = parameters.get("query");
            String text = parameters.get("variables");
            variables = text == null || text.isBlank() ? null : JsonParser.parseString(text);
        } else {
            JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            query = json.has("query") && !json.get("query").isJsonNull() ? json.get("query").getAsString() : null;
            variables = json.get("variables");
            if (variables != null && variables.isJsonPrimitive()) {
                variables = JsonParser.parseString(variables.getAsString());
            }
        }
        if (query == null || query.isBlank()) {
            log(method + " /v1/graphql");
            return new Answer(400, errors("Must provide query string."));
        }
        GraphQLRequest request;
        try {
            request = GraphQLRequest.parse(query,
                    variables == null || !variables.isJsonObject() ? null : variables.getAsJsonObject());
        } catch (IllegalArgumentException e) {
            log(method + " /v1/graphql");
            return new Answer(400, errors("Syntax Error: " + e.getMessage()));
        }
        List<String> names = new ArrayList<>();
        request.fields.forEach(field -> names.add(field.name()));
        log(method + " /v1/graphql " + String.join(",", names));

        JsonObject result = new JsonObject();
        JsonArray errors = new JsonArray();
        for (GraphQLRequest.Field field : request.fields) {
            try {
                JsonElement value = request.mutation ? mutate(field) : answer(field);
                // A GraphQL server answers with only the selected fields under their response
                // names; here the whole stored object comes back, and each aliased sub-field is
                // added beside its original name rather than replacing it.
                applyAliases(value, field.subAliases());
                result.add(field.alias(), value);
            } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
                result.add(field.alias(), JsonNull.INSTANCE);
                JsonObject error = new JsonObject();
                error.addProperty("message", String.valueOf(e.getMessage()));
                JsonArray path = new JsonArray();
                path.add(field.alias());
                error.add("path", path);
                errors.add(error);
            }
        }
        JsonObject response = new JsonObject();
        response.add("data", result);
        if (!errors.isEmpty()) {
            response.add("errors", errors);
        }
        return new Answer(200, response);
    }

    private JsonElement answer(GraphQLRequest.Field field) {
        if (field.name().equals("subscriptions")) {
            return subscriptions(field.args().get("instanceId"));
        }
        return data.query(field);
    }

    /** The topics (channels and schedules) of the installation with this instance id. */
    private synchronized JsonArray subscriptions(JsonElement instanceId) {
        Set<String> topics = new LinkedHashSet<>();
        if (instanceId != null && !instanceId.isJsonNull()) {
            for (JsonObject installation : installations.values()) {
                JsonElement id = installation.get("instanceId");
                if (id != null && !id.isJsonNull() && id.getAsString().equals(instanceId.getAsString())) {
                    topics.clear();
                    addStrings(topics, installation.get("channels"));
                    addStrings(topics, installation.get("schedules"));
                }
            }
        }
        JsonArray result = new JsonArray();
        topics.forEach(result::add);
        return result;
    }

    private static void addStrings(Set<String> target, JsonElement values) {
        if (values != null && values.isJsonArray()) {
            values.getAsJsonArray().forEach(value -> target.add(value.getAsString()));
        }
    }

    private synchronized JsonElement mutate(GraphQLRequest.Field field) {
        JsonObject args = field.args().deepCopy();
        switch (field.name()) {
            case "upsertInstallation": {
                JsonElement uuid = args.get("uuid");
                if (uuid == null || uuid.isJsonNull() || uuid.getAsString().isEmpty()) {
                    throw new IllegalArgumentException("Argument \"uuid\" of required type \"String!\" was not provided.");
                }
                args.addProperty("updatedAt", ServerData.isoDate(System.currentTimeMillis()));
                installations.remove(uuid.getAsString());
                installations.put(uuid.getAsString(), args);
                break;
            }
            case "createFeedback": {
                JsonElement text = args.get("text");
                if (text == null || text.isJsonNull()) {
                    throw new IllegalArgumentException("Argument \"text\" of required type \"String!\" was not provided.");
                }
                args.addProperty("createdAt", ServerData.isoDate(System.currentTimeMillis()));
                feedbacks.add(args);
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot query field \"" + field.name() + "\" on type \"Mutation\".");
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        return ok;
    }

    /** Copies each aliased sub-field (e.g. `cityCode: code`) under its alias. */
    private static void applyAliases(JsonElement value, Map<String, String> aliases) {
        if (aliases.isEmpty() || value == null) {
            return;
        }
        if (value.isJsonArray()) {
            value.getAsJsonArray().forEach(element -> applyAliases(element, aliases));
        } else if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            aliases.forEach((alias, name) -> {
                JsonElement field = object.get(name);
                object.add(alias, field == null ? JsonNull.INSTANCE : field.deepCopy());
            });
        }
    }

    // ---- writes from the ad SDK and the Kinesis stand-in ----

    /** The body is Base64 of JSON lines. */
    private Answer adLogs(String body) {
        String text = new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8);
        List<JsonObject> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.isBlank()) {
                lines.add(JsonParser.parseString(line).getAsJsonObject());
            }
        }
        synchronized (this) {
            adLogs.addAll(lines);
        }
        return ok(lines.size());
    }

    /** {"stream": name, "records": [record JSON text or object, ...]} */
    private Answer kinesis(String body) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        JsonElement stream = json.get("stream");
        JsonArray records = json.getAsJsonArray("records");
        if (stream == null || stream.isJsonNull() || records == null) {
            return new Answer(400, errors("stream and records are required"));
        }
        List<JsonObject> received = new ArrayList<>();
        for (JsonElement record : records) {
            JsonElement parsed = record;
            if (record.isJsonPrimitive()) {
                try {
                    parsed = JsonParser.parseString(record.getAsString());
                } catch (JsonParseException e) {
                    parsed = record;
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("stream", stream.deepCopy());
            entry.add("data", parsed);
            received.add(entry);
        }
        synchronized (this) {
            kinesisRecords.addAll(received);
        }
        return ok(received.size());
    }

    // ---- helpers ----

    private synchronized void log(String line) {
        requests.add(line);
    }

    private static Answer ok(int count) {
        JsonObject result = new JsonObject();
        result.addProperty("ok", true);
        result.addProperty("count", count);
        return new Answer(200, result);
    }

    private static JsonObject errors(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject result = new JsonObject();
        result.add("errors", errors);
        return result;
    }

    private static Integer intParameter(Map<String, String> parameters, String key) {
        String value = parameters.get(key);
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    private static Map<String, String> queryParameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return parameters;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            parameters.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return parameters;
    }
}
