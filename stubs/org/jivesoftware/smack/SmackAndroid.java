// Stands in for smack-android's SmackAndroid, which smack-core 4.0.7 lacks: smack-core needs no
// Android set-up here, so init only hands out the one instance.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    private static SmackAndroid instance;

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
