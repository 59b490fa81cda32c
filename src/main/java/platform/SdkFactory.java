/*
 * Supplies the platform SDK: each call to create returns a new XGameSdk.
 */
package platform;

import org.bradalix.lib.PlatformSdkApi;

/**
 * 工厂类，创建平台SDK实例
 */
public abstract class SdkFactory {
    /**
     * 创建新的平台SDK接口实例。
     *
     * @return 新创建的平台SDK接口实例。
     */
    public static PlatformSdkApi create() {
        return new platform.XGameSdk();
    }
}
