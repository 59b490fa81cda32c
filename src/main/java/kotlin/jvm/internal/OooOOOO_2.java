/*
 * An abstract reference that passes its arguments to OooOOO_2 with OooO0OO_2.NO_RECEIVER as the
 * receiver.
 */
package kotlin.jvm.internal;

public abstract class OooOOOO_2 extends OooOOO_2 {
    public OooOOOO_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, OooO0OO_2.NO_RECEIVER, owner, name, signature, flags);
    }
}
