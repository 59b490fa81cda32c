/*
 * An interface that extends FunctionBase and adds getArity, which returns an int.
 */
package kotlin.jvm.internal;

import function.FunctionBase;

public interface OooOOO0_2 extends FunctionBase {
    int getArity();
}
