/*
 * Two public strings with no checks, both null until set.
 */
package org.bradalix.lib;

/**
 * The account a login or account switch gives; uid and token are posted to the engine in that
 * order.
 */
public class PlatformSDKUserInfo {
    public String uid;
    public String token;
}
