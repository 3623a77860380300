package com.solsano.kbandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.own.push.manager.XmppManager;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.PushXmppServer;
import server.StandInServer;

/** What the tests and the start share: the stand-in server, the device's IMEI and location fix. */
public final class AppHarness {
    public static final String IMEI = "860000000000017";
    private static StandInServer server;
    private static PushXmppServer push;
    private static String store;
    private static Application storeOf;

    private AppHarness() {
    }

    /**
     * Starts the stand-in server once, on a free port, with the push (XMPP) server beside it, and
     * points the app's settings at them (the push server's TLS certificate is in the trust store).
     * Each test (each new Application) starts from the store as loaded.
     */
    public static StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0, new File("stubs/server/data.json"));
            System.setProperty("kbandroid.server", server.baseUrl());
            push = PushXmppServer.start(server, new File("src/test/resources/push/server.jks"), "pushpass");
            System.setProperty(XmppManager.TRUSTSTORE, new File("src/test/resources/push/truststore.p12").getAbsolutePath());
            System.setProperty(XmppManager.TRUSTSTORE_PASSWORD, "pushpass");
            store = server.data().toString();
        }
        if (storeOf != RuntimeEnvironment.getApplication()) {
            storeOf = RuntimeEnvironment.getApplication();
            JSONObject loaded = new JSONObject(store), data = server.data();
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                if (!loaded.has(keys.next())) keys.remove();
            }
            for (Iterator<String> keys = loaded.keys(); keys.hasNext();) {
                String key = keys.next();
                data.put(key, loaded.get(key));
            }
        }
        return server;
    }

    /** The push server beside the stand-in server. */
    public static PushXmppServer push() throws Exception {
        server();
        return push;
    }

    /** Gives the device its IMEI and a fix in 西安 (with its address) as Android would. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(34.2235);
        fix.setLongitude(108.9480);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("陕西省");
        address.setLocality("西安市");
        address.setSubLocality("雁塔区");
        address.setAddressLine(0, "陕西省西安市雁塔区小寨东路");
        Geocoder geocoder = ReflectionHelpers.getField(BaseApplication.mLocationClient, "geocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(address));
    }

    /** Runs a request class as a screen would and waits for the reply it hands its listener. */
    public static JSONObject call(Function<BaseRequestAsyncTask.RequestServerListener, BaseRequestAsyncTask> request,
            Object... params) throws Exception {
        Object[] got = new Object[1];
        request.apply(new BaseRequestAsyncTask.RequestServerListener() {
            @Override
            public void onRequestServerBegin() {
            }

            @Override
            public void onRequestServerEnd(Object result) {
                got[0] = result;
            }
        }).execute(params);
        idleUntil(() -> got[0] != null);
        return (JSONObject) got[0];
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!holds(condition) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the app did not get there in time", holds(condition));
    }

    /** A condition on views that aren't there yet (e.g. a list with no adapter) doesn't hold yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (NullPointerException e) {
            return false;
        }
    }
}
