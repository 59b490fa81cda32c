/*
 * A checked exception for JSON reading, made either from a message about bad text or from a cause.
 */
package json;

/**
 * Thrown by JsonTokener and the JSON values it builds, for malformed text or a failed read.
 */
public class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause);
    }
}
