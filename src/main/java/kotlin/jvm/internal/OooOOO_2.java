/*
 * Adds a fixed parameter count to the callable reference and passes its flags on as isTopLevel.
 */
package kotlin.jvm.internal;

/**
 * A callable reference to a function that takes arity parameters. As in o00O0O, only the lowest
 * flag bit reaches the superclass.
 */
public abstract class OooOOO_2 extends OooO0OO_2 implements OooOOO0_2 {
    private final int arity;

    public OooOOO_2(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        // Example: flags 3 gives 3&1 = 1, so true; flags 2 gives 0, so false.
        super(receiver, owner, name, signature, (flags&1)==1);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }
}
