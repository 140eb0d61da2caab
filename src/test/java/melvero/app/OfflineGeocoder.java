/*
 * Replaces the device geocoder in the tests: both look-ups at once return a new, empty list, so
 * the app finds no address.
 */
package melvero.app;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for the tests: one that finds no place, at once. Robolectric's own lets
 * a look-up by name wait for a service that it doesn't have.
 */
@Implements(Geocoder.class)
public class OfflineGeocoder {

    /**
     * Returning at once, with no results, keeps a search by place name from waiting.
     */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<Address>();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<Address>();
    }
}
