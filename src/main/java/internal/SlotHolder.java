/*
 * Keeps a private Slot array that subclasses can read through getSlots but cannot reassign.
 */
package internal;

public abstract class SlotHolder {
    private Slot[] slots;

    protected final Slot[] getSlots() {
        return this.slots;
    }
}
