// Stands in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): no sharing service here,
// start and stop do nothing; getPlatform gives the named sign-in target.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
