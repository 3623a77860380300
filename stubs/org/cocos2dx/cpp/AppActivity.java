// Stands in for the cocos2d-x game's entry screen (org.cocos2dx.cpp.AppActivity): no game engine
// here, an empty Activity.
package org.cocos2dx.cpp;

import android.app.Activity;

public class AppActivity extends Activity {
}
