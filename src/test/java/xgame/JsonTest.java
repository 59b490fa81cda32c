/*
 * Checks JsonTokener.nextValue on lenient input and the JSONException messages it gives for broken
 * text.
 */
package xgame;

import json.JSONArray;
import json.JSONException;
import json.JSONObject;
import json.JsonTokener;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The JSON tokener (plain JVM classes, no Android needed). */
public class JsonTest {
    @Test
    public void readsObjectsArraysStringsNullAndHexNumbers() throws JSONException {
        // The input uses unquoted keys, a single-quoted string and a hex number; 0x1F must come
        // back as the Integer 31.
        Object value = new JsonTokener("{a:[1,'x',null],b:{c:0x1F}}").nextValue();
        assertTrue(value instanceof JSONObject);
        Map<?, ?> object = (Map<?, ?>) value;
        assertTrue(object.get("a") instanceof JSONArray);
        assertTrue(object.get("b") instanceof JSONObject);
        // Comparing against Map.of and List.of works because JSONObject is a Map and JSONArray a
        // List, compared element by element. Numbers must be Integer to match, and the JSON null
        // must be JSONObject.NULL.
        assertEquals(Map.of("a", List.of(1, "x", JSONObject.NULL), "b", Map.of("c", 31)), object);
    }

    @Test
    public void malformedTextRaisesJsonException() {
        JSONException missing = assertThrows(JSONException.class, () -> new JsonTokener("{a:}").nextValue());
        // The message is passed as the assertion text, so a failure shows what was actually
        // thrown.
        assertTrue(missing.getMessage(), missing.getMessage().startsWith("Missing value"));
        JSONException open = assertThrows(JSONException.class, () -> new JsonTokener("['abc").nextValue());
        assertTrue(open.getMessage(), open.getMessage().startsWith("Unterminated string"));
    }
}
