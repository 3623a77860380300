// Stands in for the Baidu location SDK's LocationClient: hands the registered listeners the
// device's last known fix (network, gps or passive provider) with its address from the Geocoder,
// or null when the device has no fix. Results arrive on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER };
    private final LocationManager locationManager;
    final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = locate();
                // A copy, as listeners may unregister themselves when called.
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        Location fix = null;
        for (int i = 0; fix == null && i < PROVIDERS.length; i++) {
            fix = locationManager.getLastKnownLocation(PROVIDERS[i]);
        }
        if (fix == null) {
            return null;
        }
        Address address = null;
        if ("all".equals(option.addrType)) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (IOException e) {
                // No address service: the fix keeps its coordinates only.
            }
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), address);
    }
}
