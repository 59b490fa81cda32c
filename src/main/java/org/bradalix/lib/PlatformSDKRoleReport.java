/*
 * Public fields only, set by the engine with no checks; type tells which of the three reports the
 * other fields describe.
 */
package org.bradalix.lib;

/**
 * Role data the engine hands to PlatformSDKNativeInterface.roleReport; type 1 is a new role,
 * 2 an entry into the game and 3 a level up.
 */
public class PlatformSDKRoleReport {
    public int type;
    public int zoneId;
    public long srvOpenTime;
    public String zoneName;
    public long roleId;
    public String roleName;
    public int roleLevel;
    public long balance;
    public String partyName;
    public int vipLevel;
    public long roleCreateTime;
    public long roleUpdateTime;
}
