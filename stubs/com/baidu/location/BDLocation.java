// Stands in for the Baidu location SDK's BDLocation: a device fix with the address found for it.
package com.baidu.location;

import android.location.Address;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private String province;
    private String city;
    private String district;
    private String addrStr;

    /**
     * Latitude and longitude are the Android fix unchanged in this stub, whereas the Baidu SDK
     * reports them converted into its own coordinate system.
     */
    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        if (address != null) {
            province = address.getAdminArea();
            city = address.getLocality();
            district = address.getSubLocality();
            addrStr = address.getAddressLine(0);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
