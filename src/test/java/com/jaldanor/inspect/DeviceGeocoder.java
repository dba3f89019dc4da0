package com.jaldanor.inspect;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder: every Geocoder answers the address a test gives the device (Robolectric's
 * own keeps one per Geocoder object, which the app creates itself).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Shared by every Geocoder the app creates; a test fills it before the app asks for an
     * address.
     */
    static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        // Reported present on every device the tests run on.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // At most maxResults entries, first ones first, in a new list: for example three set and
        // maxResults 1 gives only the first. None set gives an empty list.
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
