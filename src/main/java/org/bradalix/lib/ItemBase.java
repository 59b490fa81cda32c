/*
 * Declares an empty abstract base type with no members or behavior.
 */
package org.bradalix.lib;

public abstract class ItemBase
{

}
