/*
 * Two no-argument accessors, each returning an Object.
 */
package reflection;

/**
 * A property read without arguments, through get or invoke.
 */
public interface ZeroArgInvokable extends ReflectableProperty {
    Object get();

    Object invoke();
}
