/*
 * Two static methods that take an int and have empty bodies.
 */
package kotlin.jvm.internal;

public abstract class OooOo00_2 {
    public static void OooO00o(int i) {}

    public static void OooO0O0(int i) {}
}
