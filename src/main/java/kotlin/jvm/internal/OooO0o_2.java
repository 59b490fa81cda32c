/*
 * An interface that extends DeclarationContainer with one method returning a Class.
 */
package kotlin.jvm.internal;

import reflection.DeclarationContainer;

public interface OooO0o_2 extends DeclarationContainer {
    Class OooO00o();
}
