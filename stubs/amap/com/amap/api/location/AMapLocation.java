// Stand-in for the AMap location SDK, whose service and key can't be had here: a fix from
// Android's LocationManager with its address from android.location.Geocoder.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    private final Address address;

    // A location with no fix yet: no coordinates and an empty address.
    public AMapLocation(String provider) {
        super(provider);
        this.address = null;
    }

    AMapLocation(Location location, Address address) {
        super(location);
        this.address = address;
    }

    private String part(String value) {
        return value == null ? "" : value;
    }

    public String getCity() {
        return address == null ? "" : part(address.getLocality());
    }

    public String getDistrict() {
        return address == null ? "" : part(address.getSubLocality());
    }

    public String getStreet() {
        return address == null ? "" : part(address.getThoroughfare());
    }

    public String getAddress() {
        return address == null || address.getMaxAddressLineIndex() < 0 ? "" : part(address.getAddressLine(0));
    }

    public String getCityCode() {
        return address == null ? "" : part(address.getPostalCode());
    }
}
