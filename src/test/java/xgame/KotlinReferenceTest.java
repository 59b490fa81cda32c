/*
 * Builds a property reference on o0OoOo0 and a function reference on OooOOOO_2 and checks their
 * value, equality, hash, text, reflection access, arity and receiver, all on the plain JVM.
 */
package xgame;

import kotlin.jvm.internal.OooO0OO_2;
import kotlin.jvm.internal.OooOOOO_2;
import kotlin.jvm.internal.o0OoOo0;

import org.junit.Test;

import reflection.ReflectedMember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

/** Kotlin property and function references, made as a library's compiled code makes them. */
public class KotlinReferenceTest {
    /** A property reference as the Kotlin compiler emits it for Player::level. */
    static class LevelRef extends o0OoOo0 {
        LevelRef(Object receiver, String name) {
            super(receiver, Player.class, name, "get" + name + "()I", 1);
        }

        @Override
        public Object get() {
            // The value is fixed, so the test can check that invoke returns what get returns.
            return 42;
        }

        ReflectedMember reflected() {
            // Exposes getReflected so the test can check that it throws.
            return getReflected();
        }
    }

    static class Player {
    }

    @Test
    public void propertyReferenceReadsItsValueAndComparesByOwnerNameSignatureAndReceiver() {
        LevelRef level = new LevelRef(OooO0OO_2.NO_RECEIVER, "level");
        assertEquals(42, level.invoke());
        assertEquals(new LevelRef(OooO0OO_2.NO_RECEIVER, "level"), level);
        assertEquals(new LevelRef(OooO0OO_2.NO_RECEIVER, "level").hashCode(), level.hashCode());
        // A different name also changes the signature, so the two references differ.
        assertNotEquals(new LevelRef(OooO0OO_2.NO_RECEIVER, "score"), level);
        LevelRef bound = new LevelRef(new Player(), "level");
        assertNotEquals(bound, level);
        // A bound receiver makes the references unequal but leaves the hash the same, so hashCode
        // does not use the receiver.
        assertEquals(bound.hashCode(), level.hashCode());
        assertEquals("property level (Kotlin reflection is not available)", level.toString());
        assertThrows(UnsupportedOperationException.class, level::reflected);
    }

    @Test
    public void functionReferenceReportsItsArityAndIsUnbound() {
        // No receiver is passed, so getBoundReceiver must report NO_RECEIVER, and the first
        // argument, 2, is the arity.
        OooOOOO_2 move = new OooOOOO_2(2, Player.class, "move", "move(II)V", 0) {
            @Override
            protected ReflectedMember computeReflected() {
                return this;
            }
        };
        assertEquals(2, move.getArity());
        assertSame(OooO0OO_2.NO_RECEIVER, move.getBoundReceiver());
    }
}
