/*
 * Holds a callable reference's owner, name, signature and bound receiver, and caches the reflected
 * member that a subclass computes. compute fills the cache on its first call, and getReflected
 * goes through compute but rejects the case where the reference stands for itself.
 */
package kotlin.jvm.internal;

import reflection.ReflectedMember;

/**
 * A reference to a callable: its owner class, name and JVM signature, and the receiver it is
 * bound to (NO_RECEIVER when unbound). The reflected member is computed once, on first use.
 */
public abstract class OooO0OO_2 implements ReflectedMember {
    /**
     * A shared marker compared by identity; a fresh Object equals nothing else.
     */
    public static final Object NO_RECEIVER = new Object();

    private final Object receiver;
    private final Class owner;
    private final String name;
    private final String signature;
    /**
     * Null until compute runs, which is why it is not final; if computeReflected returns null, the
     * next compute call asks it again.
     */
    private ReflectedMember reflected;

    /**
     * isTopLevel only tells a package member from a class member to reflection, which is not
     * available here, so it is not kept.
     */
    public OooO0OO_2(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    public Class getOwner() {
        return this.owner;
    }

    public String getName() {
        return this.name;
    }

    public String getSignature() {
        return this.signature;
    }

    public Object getBoundReceiver() {
        return this.receiver;
    }

    public ReflectedMember compute() {
        if (this.reflected == null) {
            this.reflected = computeReflected();
        }
        return this.reflected;
    }

    protected abstract ReflectedMember computeReflected();

    /**
     * Throws when compute returns this reference itself, which means no reflected member could be
     * found.
     */
    protected ReflectedMember getReflected() {
        ReflectedMember result = compute();
        // This is an identity test, so a subclass whose computeReflected returns this makes every
        // getReflected call throw.
        if (result == this) {
            throw new UnsupportedOperationException("Kotlin reflection is not available");
        }
        return result;
    }
}
