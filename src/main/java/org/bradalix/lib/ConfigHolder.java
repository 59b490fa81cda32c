/*
 * Pairs a volatile status code, visible across threads, with a message string.
 */
package org.bradalix.lib;

public class ConfigHolder
{
	public volatile int 	status;
	public String 			message;
}
