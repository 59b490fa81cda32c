package internal;

/**
 * One entry of the slot array that SlotHolder keeps.
 */
public abstract class Slot {
}
