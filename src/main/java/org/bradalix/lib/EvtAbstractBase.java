/*
 * Declares an empty abstract class that has no fields or methods.
 */
package org.bradalix.lib;

public abstract class EvtAbstractBase {}
