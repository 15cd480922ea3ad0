// Stand-in for the sharing service's entry point. The sharing service is outside this project:
// its platforms share nothing (see Platform).
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
