// Stands in for Baidu Mobile Statistics (com.baidu.mobstat.StatService): no analytics service here,
// the page-visit calls are accepted and dropped.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
