// Stands in for the Baidu map SDK's engine manager (com.baidu.mapapi.BMapManager): no map engine
// here, init accepts the key and succeeds; it keeps the app's context for the search stand-in.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final Context context;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }

    /** The context it was made with (the search stand-in reads the bus-line file through it). */
    public Context getContext() {
        return context;
    }
}
