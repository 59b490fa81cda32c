/*
 * Public fields only, with no checks or defaults: the strings stay null and the numbers zero until
 * the engine sets them.
 */
package org.bradalix.lib;

/**
 * An order the engine hands to PlatformSDKNativeInterface.pay; the platform SDK reads it in pay2.
 */
public class PlatformSDKPayParams {
    public String order_no;
    public String subject;
    public int sid;
    public String serverName;
    /** Merchant parameter; pay2 fills an empty one with the current time. */
    public String cp_param;
    public long roleId;
    public String roleName;
    public int roleLevel;
    public float money;
    /** Exchange rate of the game currency. */
    public int radio;
}
