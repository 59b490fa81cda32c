package kotlin.jvm.internal;

/**
 * Null-safe equality: two nulls are equal, and null equals nothing else.
 */
public abstract class OooOo_2 {
    public static boolean OooO00o(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
