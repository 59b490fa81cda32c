/*
 * An abstract property reference whose identity is its owner, name, signature and bound receiver.
 * equals, hashCode and toString are built on those, and getReflected narrows the superclass result
 * to ReflectableProperty.
 */
package kotlin.jvm.internal;

import reflection.ReflectableProperty;
import reflection.ReflectedMember;

public abstract class o00O0O extends OooO0OO_2 implements ReflectableProperty {
    public o00O0O(Object receiver, Class owner, String name, String signature, int flags) {
        // Only the lowest bit of flags reaches the superclass, as a boolean: flags 3 gives true
        // and flags 2 gives false.
        super(receiver, owner, name, signature, (flags&1)==1);
    }
    @Override
    protected ReflectableProperty getReflected() {
        return (ReflectableProperty) super.getReflected();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof o00O0O) {
            o00O0O other = (o00O0O) obj;
            return getOwner().equals(other.getOwner()) &&
                    getName().equals(other.getName()) &&
                    getSignature().equals(other.getSignature()) &&
                    Intrinsics.areEqual(getBoundReceiver(), other.getBoundReceiver());
        }
        else if (obj instanceof ReflectableProperty) {
            // Any other ReflectableProperty is compared with the reflected object from compute().
            return obj.equals(compute());
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The receiver is left out of the hash, so equal objects still hash alike. References that
        // differ only in receiver share a hash but are not equal.
        return (getOwner().hashCode() * 31 + getName().hashCode()) * 31 + getSignature().hashCode();
    }

    @Override
    public String toString() {
        ReflectedMember reflected = compute();
        // When compute() returns this object, no reflected member exists, so a fixed text that
        // names the property is used.
        if (reflected != this) {
            return reflected.toString();
        }
        else {
            return "property " + getName() + " (Kotlin reflection is not available)";
        }
    }
}
