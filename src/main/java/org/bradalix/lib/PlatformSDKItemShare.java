package org.bradalix.lib;

/**
 * An item share request from the engine (handler code 106); no field of it is read yet.
 */
public class PlatformSDKItemShare {
}
