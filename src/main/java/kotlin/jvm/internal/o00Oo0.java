/*
 * Turns a property into its zero-argument reflected form by returning the same object, with no
 * lookup.
 */
package kotlin.jvm.internal;

import reflection.ZeroArgInvokable;

/**
 * Kotlin reflection is not available, so the property is handed back as its own reflected member.
 */
public abstract class o00Oo0 {
    public static ZeroArgInvokable OooO0Oo(o000oOoO property) {
        return property;
    }
}
