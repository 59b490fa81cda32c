package org.bradalix.lib;

/**
 * 占位用的空类
 */
@SuppressWarnings("unused")
public abstract class PlaceholderTwo {
}
