/*
 * Drives two requests through AppHarness and checks what the server stored or received. The first
 * is a booking sent through AddBookinfoService while the first user in the server's own user list
 * is logged in. The second is the statistics request that UpdateManager.addBaseInfo causes.
 */
package com.solsano.kbandroid;

import static org.junit.Assert.assertEquals;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.request.AddBookinfoService;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.update.UpdateManager;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The calls no screen makes yet: a booking (AddBookinfoService) and the statistics sent with the update check. */
@RunWith(AppTestRunner.class)
public class BookingTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.server();
        AppHarness.device();
    }

    @Test
    public void aBookingIsKeptWithTheUserAndAnswered() throws Exception {
        JSONObject booking = new JSONObject().put("newsid", 100).put("username", "王小明").put("phonenum", "13911112222");
        JSONObject answer;
        try {
            // The login has to be set before the call so that the booking carries that user. The
            // finally block clears it so later tests start logged out, even if the call throws.
            UtilTools.setLoginUserBean(server.data().getJSONArray("users").getJSONObject(0));
            answer = AppHarness.call(l -> new AddBookinfoService(RuntimeEnvironment.getApplication(), l), booking);
        } finally {
            BaseApplication.setLoginUserBean(null);
        }
        assertEquals("1", answer.getString("result"));
        JSONArray kept = server.data().getJSONArray("bookings");
        // The new booking is expected at the end of the stored bookings array, and its id must
        // equal the id the answer reports.
        JSONObject last = kept.getJSONObject(kept.length() - 1);
        assertEquals(answer.getInt("id"), last.getInt("id"));
        assertEquals("王小明", last.getString("username"));
        // The request has no userid, so the 1 must come from the logged-in user set above.
        assertEquals(1, last.getInt("userid"));

        UpdateManager.addBaseInfo();
        // The statistics request is awaited by idling until the server records its params, not
        // checked right after addBaseInfo.
        AppHarness.idleUntil(() -> server.lastParams("AddStatisticsService") != null);
        assertEquals(AppHarness.IMEI, server.lastParams("AddStatisticsService").getString("imei"));
    }
}
