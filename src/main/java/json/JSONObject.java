/*
 * Fills the map from JsonTokener text: each round reads a key, a separator and then a value, and
 * the object ends at }. A repeated key keeps its last value, since put replaces the earlier one.
 */
package json;

import java.util.HashMap;

/**
 * A JSON object read by JsonTokener. Its keys and values are the entries of the map.
 */
public class JSONObject extends HashMap<String, Object> {
    /**
     * The value JsonTokener.nextValue returns for an unquoted null. It prints as "null".
     */
    public static final Object NULL = new Object() {
        @Override
        public String toString() {
            return "null";
        }
    };

    /**
     * Reads {key: value, ...}. A key is read as a value and taken as its text. A key may also be
     * followed by = or =>, and pairs may also be separated by ;, as JsonTokener stops unquoted
     * text at those characters.
     */
    public JSONObject(JsonTokener x) throws JSONException {
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        while (true) {
            char c = x.nextClean();
            if (c == 0) {
                throw x.syntaxError("A JSONObject text must end with '}'");
            } else if (c == '}') {
                return;
            }
            // Un-reads the key's first character so nextValue gets the key whole; toString lets a
            // quoted string, a number or any other value serve as the key text.
            x.back();
            String key = x.nextValue().toString();
            c = x.nextClean();
            if (c == '=') {
                // After =, a following > is consumed so => works; any other character is pushed
                // back to become the value's first character.
                if (x.next() != '>') {
                    x.back();
                }
            } else if (c != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            put(key, x.nextValue());
            c = x.nextClean();
            if (c == '}') {
                return;
            } else if (c != ',' && c != ';') {
                throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }
}
