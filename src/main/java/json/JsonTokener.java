package json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public final class JsonTokener {
    /**
     * True when the last character returned should be delivered again by the next read; only one
     * character can be held back.
     */
    private boolean hasPushedBack;
    /**
     * Count of consumed characters, reported by toString in error messages; back decrements it.
     */
    private int index;
    /**
     * Most recent character read, or 0 once input ends; back replays this value.
     */
    private char lastChar;
    private Reader reader;

    /**
     * Readers without mark support are wrapped in a BufferedReader; a StringReader supports mark
     * and is kept as is.
     */
    private JsonTokener(Reader reader) {
        this.reader = reader.markSupported() ? reader : new BufferedReader(reader);
        this.hasPushedBack = false;
        this.index = 0;
    }

    public JsonTokener(String jsonString) {
        this(new StringReader(jsonString));
    }

    /**
     * Reads exactly i characters, starting with the pushed-back one if any. Reader.read may return
     * fewer than requested, so the loop continues until the buffer is full or read returns -1.
     */
    private String readChars(int i) throws JSONException {
        // A zero length returns at once and leaves the pushback state untouched.
        if (i == 0) {
            return "";
        }
        char[] cArr = new char[i];
        int i2 = 0;
        if (this.hasPushedBack) {
            this.hasPushedBack = false;
            i2 = 1;
            cArr[0] = this.lastChar;
        }
        while (i2 < i) {
            try {
                int read = this.reader.read(cArr, i2, i - i2);
                if (read == -1) {
                    break;
                }
                i2 += read;
            } catch (IOException e) {
                throw new JSONException(e);
            }
        }
        // index counts what was actually read, even on the error path, so the message points at
        // where input ran out.
        this.index += i2;
        if (i2 < i) {
            throw syntaxError("Substring bounds error");
        }
        // Recording the final character keeps a later back() consistent: it replays the last char
        // of this block.
        this.lastChar = cArr[i - 1];
        return new String(cArr);
    }

    /**
     * The position is appended to the message, e.g. "Missing value" becomes "Missing value at
     * character 12".
     */
    public final JSONException syntaxError(String str) {
        return new JSONException(str + toString());
    }

    /**
     * Only one step back is allowed: a second back() before the next read, or a back() before
     * anything was read, throws.
     */
    public final void back() throws JSONException {
        if (this.hasPushedBack || this.index <= 0) {
            throw new JSONException("Stepping back two steps is not supported");
        }
        this.index--;
        this.hasPushedBack = true;
    }

    /**
     * A pushed-back character is replayed from lastChar without touching the reader.
     */
    public final char next() throws JSONException {
        if (this.hasPushedBack) {
            this.hasPushedBack = false;
            char c = this.lastChar;
            // The end marker 0 is replayed without being counted as a consumed character.
            if (c != 0) {
                this.index++;
            }
            return c;
        }
        try {
            int read = this.reader.read();
            // Both -1 at end of input and a NUL character come back as 0, which nextClean and
            // nextValue treat as the end.
            if (read <= 0) {
                this.lastChar = 0;
                return 0;
            }
            this.index++;
            char c2 = (char) read;
            this.lastChar = c2;
            return c2;
        } catch (IOException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Dispatches on the first non-blank character: a quote starts a string, [ or ( starts an
     * array, { starts an object, and anything else starts an unquoted token.
     */
    public final Object nextValue() throws JSONException {
        char nextClean = nextClean();
        // Either quote style opens a string, and only the same quote closes it, so 'it"s' keeps
        // the double quote.
        if (nextClean == '\"' || nextClean == '\'') {
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                char next = next();
                // End of input, or a raw newline (10) or carriage return (13) inside a string, is
                // an error.
                if (next == 0 || next == 10 || next == 13) {
                    throw syntaxError("Unterminated string");
                } else if (next == '\\') {
                    char next2 = next();
                    if (next2 != 'b') {
                        if (next2 != 'f') {
                            if (next2 != 'n') {
                                if (next2 != 'r') {
                                    if (next2 != 'x') {
                                        if (next2 == 't') {
                                            next2 = '\t';
                                        } else if (next2 == 'u') {
                                            next2 = (char) Integer.parseInt(readChars(4), 16);
                                        }
                                    } else {
                                        next2 = (char) Integer.parseInt(readChars(2), 16);
                                    }
                                } else {
                                    next2 = '\r';
                                }
                            } else {
                                next2 = '\n';
                            }
                        } else {
                            next2 = '\f';
                        }
                    } else {
                        next2 = '\b';
                    }
                    stringBuffer.append(next2);
                } else if (next == nextClean) {
                    return stringBuffer.toString();
                } else {
                    stringBuffer.append(next);
                }
            }
        } else if (nextClean == '[' || nextClean == '(') {
            back();
            return new JSONArray(this);
        } else if (nextClean != '{') {
            StringBuffer stringBuffer2 = new StringBuffer();
            char c = nextClean;
            // An unquoted token runs until a control character, end of input (0), or any delimiter
            // or comment character in this set.
            while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
                stringBuffer2.append(c);
                c = next();
            }
            // The stop character is pushed back so the caller sees the comma or bracket that ended
            // the token.
            back();
            String trim = stringBuffer2.toString().trim();
            // An empty token, e.g. a "," or "]" where a value is expected, is an error.
            if (trim.equals("")) {
                throw syntaxError("Missing value");
            } else if (trim.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            } else {
                if (trim.equalsIgnoreCase("false")) {
                    return Boolean.FALSE;
                }
                if (trim.equalsIgnoreCase("null")) {
                    return JSONObject.NULL;
                }
                // Only tokens starting with a digit, dot or sign are tried as numbers; other words
                // come back as plain strings.
                if ((nextClean >= '0' && nextClean <= '9') || nextClean == '.' || nextClean == '-' || nextClean == '+') {
                    // A leading 0 selects hex after 0x ("0x1F" gives 31) or octal otherwise ("017"
                    // gives 15). If that parse fails, e.g. for "08" or "0.5", decoding falls
                    // through to the decimal attempts below.
                    if (nextClean == '0') {
                        if (trim.length() > 2 && (trim.charAt(1) == 'x' || trim.charAt(1) == 'X')) {
                            try {
                                return new Integer(Integer.parseInt(trim.substring(2), 16));
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                return new Integer(Integer.parseInt(trim, 8));
                            } catch (Exception e2) {
                            }
                        }
                    }
                    // Tried as Integer, then Long, then Double: "3000000000" overflows Integer and
                    // becomes a Long. A token none of them accepts, such as "1.2.3", is returned
                    // as a string.
                    try {
                        return new Integer(trim);
                    } catch (Exception e3) {
                        try {
                            return new Long(trim);
                        } catch (Exception e4) {
                            try {
                                return new Double(trim);
                            } catch (Exception e5) {
                                return trim;
                            }
                        }
                    }
                } else {
                    return trim;
                }
            }
        } else {
            // The brace is pushed back, as in the array case, because JSONObject reads the opening
            // brace itself.
            back();
            return new JSONObject(this);
        }
    }

    /**
     * Returns the next character that is neither whitespace nor inside a comment, or 0 at end of
     * input.
     */
    public final char nextClean() throws JSONException {
        while (true) {
            char next = next();
            if (next != '/') {
                // # starts a comment that runs to the end of the line; the outer loop then resumes
                // after the newline.
                if (next == '#') {
                    do {
                        next = next();
                        if (next == '\n' || next == '\r') {
                            break;
                        }
                    } while (next != 0);
                } else if (next == 0 || next > ' ') {
                    return next;
                }
            } else {
                char next2 = next();
                if (next2 != '*') {
                    if (next2 != '/') {
                        // A slash that does not start a comment is returned itself, and the
                        // following character is pushed back.
                        back();
                        return '/';
                    }
                    do {
                        next2 = next();
                    } while (next2 != '\n' && next2 != '\r' && next2 != 0);
                } else {
                    while (true) {
                        next = next();
                        if (next == 0) {
                            throw syntaxError("Unclosed comment");
                        } else if (next == '*') {
                            if (next() == '/') {
                                break;
                            }
                            back();
                        }
                    }
                }
            }
        }
    }

    /**
     * Provides the suffix of every syntax error message.
     */
    @Override // java.lang.Object
    public final String toString() {
        return " at character " + this.index;
    }
}
