// Stands in for the Baidu map SDK's engine manager (com.baidu.mapapi.BMapManager): no map engine
// here, init accepts the key and succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }

    public void destroy() {
    }
}
