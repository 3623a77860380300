// Stands in for the Baidu location SDK's LocationClientOption: only the address type matters here
// ("all" asks for the address of the fix); fixes keep the device's own coordinates.
package com.baidu.location;

public class LocationClientOption {
    String addrType;

    public void setCoorType(String coorType) {
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
