/*
 * Creates three distinct named Symbol markers once, at class load, and exposes them as shared
 * constants.
 */
package internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class Sentinels {
    public static final Symbol DONE_SENTINEL;
    public static final Symbol NULL_SENTINEL;
    public static final Symbol UNINITIALIZED_SENTINEL;

    static {
        NULL_SENTINEL = new Symbol("NULL");
        UNINITIALIZED_SENTINEL = new Symbol("UNINITIALIZED");
        DONE_SENTINEL = new Symbol("DONE");
    }
}
