/*
 * Checks the app's BaseApplication as Robolectric creates it: the static self reference, the image
 * loader and the database helper are ready at start. A simulated location fix with a geocoded
 * address then fills CommonData's location fields. Finally, a login reply saved to shared
 * preferences is read back into the logged-in user after the in-memory user is cleared.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app's own Application starts with the stand-ins: image loader, location fix, saved user. */
@RunWith(AppTestRunner.class)
public class ApplicationTest {

    @Test
    public void startsAndTakesTheDevicesFix() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getSelf());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(app.getYGDbHelper());

        AppHarness.device();
        // The fix is resolved asynchronously after device() simulates it, so the looper is pumped
        // until the city appears; province and district come from the same Address.
        AppHarness.idleUntil(() -> "西安市".equals(CommonData.LOCATION_CITY));
        assertEquals("陕西省", CommonData.LOCATION_PROVINCE);
        assertEquals("雁塔区", CommonData.LOCATION_DISTRICT);
        // Latitude and longitude are joined by a comma, and the trailing zero of 108.9480 is
        // dropped in the stored text.
        assertEquals("34.2235,108.948", CommonData.LOCATION_COORDINATE);
    }

    @Test
    public void aLoggedInUserIsRestoredOnTheNextStart() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The test expects no saved user at its start.
        assertFalse(UtilTools.isLogin());
        JSONObject reply = new JSONObject("{\"userid\":\"7\",\"username\":\"kbuser\",\"point\":\"55\",\"sex\":0}");
        UtilTools.setSPFromLoginUserJson(app, reply);

        // Clearing the in-memory user before reloading ensures the restored user can only come
        // from shared preferences.
        BaseApplication.setLoginUserBean(null);
        UtilTools.initLoginUserBeanFromSP(app);
        LoginUserBean user = BaseApplication.getLoginUserBean();
        assertTrue(UtilTools.isLogin());
        assertEquals("kbuser", user.getUsername());
        // point was the string "55" in the reply and comes back as an Integer.
        assertEquals(Integer.valueOf(55), user.getPoint());
    }
}
