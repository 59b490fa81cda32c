/*
 * Builds a list from JsonTokener text: the opening character picks the closing one, then values
 * and separators alternate until that closing character. Each element is whatever nextValue
 * returns.
 */
package json;

import java.util.ArrayList;

/**
 * A JSON array read by JsonTokener. Its values are the elements of the list.
 */
public class JSONArray extends ArrayList<Object> {
    /**
     * Reads [value, ...] or (value, ...). The closing bracket must match the opening one, and
     * values may also be separated by ;.
     */
    public JSONArray(JsonTokener x) throws JSONException {
        char open = x.nextClean();
        if (open != '[' && open != '(') {
            throw x.syntaxError("A JSONArray text must begin with '['");
        }
        char close = open == '[' ? ']' : ')';
        while (true) {
            char c = x.nextClean();
            // nextClean gives 0 at the end of the text, so input such as "[1," fails here instead
            // of looping.
            if (c == 0) {
                throw x.syntaxError("Expected a '" + close + "'");
            } else if (c == close) {
                return;
            }
            // back un-reads the first character so nextValue sees the whole value.
            x.back();
            add(x.nextValue());
            c = x.nextClean();
            if (c == close) {
                return;
            } else if (c != ',' && c != ';') {
                throw x.syntaxError("Expected a ',' or '" + close + "'");
            }
        }
    }
}
