/*
 * An abstract subclass of o000oOoO that passes all five constructor arguments on unchanged.
 */
package kotlin.jvm.internal;

public abstract class o0OoOo0 extends o000oOoO {
    public o0OoOo0(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
