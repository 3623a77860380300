// Stands in for the Gfan statistics SDK (com.gfan.sdk.statitistics.GFAgent): no analytics service
// here, the page-visit calls are accepted and dropped.
package com.gfan.sdk.statitistics;

import android.content.Context;

public class GFAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
