// Stands in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): no sharing service here,
// start and stop do nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
