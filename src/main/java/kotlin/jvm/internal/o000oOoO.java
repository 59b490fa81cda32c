/*
 * A zero-argument property reference. invoke() returns get(), and the reflected member comes from
 * passing this object to o00Oo0.OooO0Oo.
 */
package kotlin.jvm.internal;

import reflection.ZeroArgInvokable;
import reflection.ReflectedMember;

public abstract class o000oOoO extends o00O0O implements ZeroArgInvokable {
    public o000oOoO(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    protected ReflectedMember computeReflected() {
        return o00Oo0.OooO0Oo(this);
    }
    @Override
    public Object invoke() {
        return get();
    }
}
