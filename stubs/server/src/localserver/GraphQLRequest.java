// Part of the local stand-in for the app's GraphQL servers: reads the top-level fields of a
// GraphQL document (alias, name, arguments with $variables resolved, first-level sub-field
// aliases); fragments and inline fragments are skipped.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GraphQLRequest {

    /** One top-level field of the operation. */
    record Field(String alias, String name, JsonObject args, Map<String, String> subAliases) {
    }

    final boolean mutation;
    final List<Field> fields;

    private final List<String> tokens;
    private final JsonObject variables;
    private int pos;

    private GraphQLRequest(String query, JsonObject variables) {
        this.tokens = tokenize(query);
        this.variables = variables == null ? new JsonObject() : variables;
        boolean isMutation = false;
        List<Field> operationFields = null;
        while (pos < tokens.size()) {
            String token = peek();
            // Fragment definitions are skipped whole, so their fields never reach the operation;
            // in GraphQL the fields of a spread fragment join the selection that spreads it.
            if (token.equals("fragment")) {
                // fragment Name on Type @directives { ... }
                next();
                next();
                expect("on");
                next();
                skipDirectives();
                skipBlock("{", "}");
            } else if (token.equals("{") || token.equals("query") || token.equals("mutation")
                    || token.equals("subscription")) {
                if (operationFields != null) {
                    // GraphQL allows several operations in one document, with operationName
                    // choosing which one runs; here a second operation is refused.
                    throw new IllegalArgumentException("only one operation is supported");
                }
                if (!token.equals("{")) {
                    isMutation = token.equals("mutation");
                    next();
                    if (!peek().equals("(") && !peek().equals("{") && !peek().equals("@")) {
                        next(); // operation name
                    }
                    if (peek().equals("(")) {
                        // Variable definitions are skipped along with their default values, so a
                        // variable absent from the variables object reads as null in value(),
                        // where GraphQL would use its declared default.
                        skipBlock("(", ")"); // variable definitions
                    }
                    skipDirectives();
                }
                operationFields = selectionSet();
            } else {
                throw new IllegalArgumentException("unexpected '" + token + "'");
            }
        }
        if (operationFields == null) {
            throw new IllegalArgumentException("no operation in the document");
        }
        this.mutation = isMutation;
        this.fields = operationFields;
    }

    static GraphQLRequest parse(String query, JsonObject variables) {
        return new GraphQLRequest(query, variables);
    }

    private List<Field> selectionSet() {
        expect("{");
        List<Field> result = new ArrayList<>();
        while (!peek().equals("}")) {
            // Fragment spreads and inline fragments add no fields here, unlike GraphQL, which
            // merges their fields into the enclosing selection set.
            if (peek().equals("...")) {
                next();
                if (peek().equals("on")) {
                    next();
                    next();
                }
                if (!peek().equals("{") && !peek().equals("@")) {
                    next(); // fragment spread name
                }
                skipDirectives();
                if (peek().equals("{")) {
                    skipBlock("{", "}");
                }
                continue;
            }
            String alias = name();
            String name = alias;
            if (peek().equals(":")) {
                next();
                name = name();
            }
            JsonObject args = new JsonObject();
            if (peek().equals("(")) {
                args = arguments();
            }
            // Directives, @skip and @include among them, are read and ignored, so the field is
            // kept whatever their condition says; GraphQL would drop it when the condition calls
            // for that.
            skipDirectives();
            Map<String, String> subAliases = new LinkedHashMap<>();
            if (peek().equals("{")) {
                // Only aliases directly under this field are kept and deeper selections are
                // skipped, whereas GraphQL applies aliases at every level of the selection.
                subAliases = subFieldAliases();
            }
            result.add(new Field(alias, name, args, subAliases));
        }
        expect("}");
        return result;
    }

    /** Reads `alias: name` pairs directly inside a selection set and skips the rest of it. */
    private Map<String, String> subFieldAliases() {
        Map<String, String> aliases = new LinkedHashMap<>();
        expect("{");
        int depth = 1;
        while (depth > 0) {
            String token = next();
            if (token.equals("{") || token.equals("(")) {
                depth++;
            } else if (token.equals("}") || token.equals(")")) {
                depth--;
            } else if (depth == 1 && isName(token) && peek().equals(":")) {
                next();
                aliases.put(token, name());
            }
        }
        return aliases;
    }

    private JsonObject arguments() {
        expect("(");
        JsonObject args = new JsonObject();
        while (!peek().equals(")")) {
            String key = name();
            expect(":");
            args.add(key, value());
        }
        expect(")");
        return args;
    }

    private JsonElement value() {
        String token = next();
        switch (token) {
            case "$": {
                JsonElement value = variables.get(name());
                return value == null ? JsonNull.INSTANCE : value;
            }
            case "[": {
                JsonArray array = new JsonArray();
                while (!peek().equals("]")) {
                    array.add(value());
                }
                next();
                return array;
            }
            case "{": {
                JsonObject object = new JsonObject();
                while (!peek().equals("}")) {
                    String key = name();
                    expect(":");
                    object.add(key, value());
                }
                next();
                return object;
            }
            case "true":
                return new JsonPrimitive(true);
            case "false":
                return new JsonPrimitive(false);
            case "null":
                return JsonNull.INSTANCE;
            default:
                break;
        }
        if (token.startsWith("\"")) {
            return new JsonPrimitive(token.substring(1));
        }
        char first = token.charAt(0);
        if (first == '-' || Character.isDigit(first)) {
            return new JsonPrimitive(new BigDecimal(token));
        }
        if (isName(token)) {
            return new JsonPrimitive(token); // enum value
        }
        throw new IllegalArgumentException("unexpected '" + token + "' in a value");
    }

    private void skipDirectives() {
        while (peek().equals("@")) {
            next();
            name();
            if (peek().equals("(")) {
                skipBlock("(", ")");
            }
        }
    }

    private void skipBlock(String open, String close) {
        expect(open);
        int depth = 1;
        while (depth > 0) {
            String token = next();
            if (token.equals(open)) {
                depth++;
            } else if (token.equals(close)) {
                depth--;
            }
        }
    }

    private String name() {
        String token = next();
        if (!isName(token)) {
            throw new IllegalArgumentException("expected a name, found '" + token + "'");
        }
        return token;
    }

    private static boolean isName(String token) {
        char first = token.charAt(0);
        return first == '_' || Character.isLetter(first);
    }

    private void expect(String token) {
        String found = next();
        if (!found.equals(token)) {
            throw new IllegalArgumentException("expected '" + token + "', found '" + found + "'");
        }
    }

    private String peek() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("unexpected end of the document");
        }
        return tokens.get(pos);
    }

    private String next() {
        String token = peek();
        pos++;
        return token;
    }

    /** Strings come back as a '"' followed by their unescaped text. */
    private static List<String> tokenize(String text) {
        List<String> result = new ArrayList<>();
        int i = 0;
        int length = text.length();
        while (i < length) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || c == ',' || c == '\uFEFF') {
                i++;
            } else if (c == '#') {
                while (i < length && text.charAt(i) != '\n') {
                    i++;
                }
            } else if (text.startsWith("...", i)) {
                result.add("...");
                i += 3;
            } else if ("!$()[]{}:=@|&".indexOf(c) >= 0) {
                result.add(String.valueOf(c));
                i++;
            } else if (c == '"') {
                StringBuilder builder = new StringBuilder("\"");
                i++;
                while (i < length && text.charAt(i) != '"') {
                    char s = text.charAt(i);
                    if (s == '\\' && i + 1 < length) {
                        char e = text.charAt(++i);
                        switch (e) {
                            case 'n' -> builder.append('\n');
                            case 't' -> builder.append('\t');
                            case 'r' -> builder.append('\r');
                            case 'b' -> builder.append('\b');
                            case 'f' -> builder.append('\f');
                            case 'u' -> {
                                builder.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                                i += 4;
                            }
                            default -> builder.append(e);
                        }
                    } else {
                        builder.append(s);
                    }
                    i++;
                }
                if (i >= length) {
                    throw new IllegalArgumentException("unterminated string");
                }
                i++;
                result.add(builder.toString());
            } else if (c == '-' || Character.isDigit(c)) {
                int start = i++;
                while (i < length && (Character.isDigit(text.charAt(i)) || ".eE+-".indexOf(text.charAt(i)) >= 0)) {
                    i++;
                }
                result.add(text.substring(start, i));
            } else if (c == '_' || Character.isLetter(c)) {
                int start = i++;
                while (i < length && (text.charAt(i) == '_' || Character.isLetterOrDigit(text.charAt(i)))) {
                    i++;
                }
                result.add(text.substring(start, i));
            } else {
                throw new IllegalArgumentException("unexpected character '" + c + "'");
            }
        }
        return result;
    }
}
