/*
 * Robolectric shadow of Geocoder backed by a static list of places that tests add. Reverse lookup
 * returns the nearest added place, and name lookup returns the places whose feature name contains
 * the query. The list is shared across Geocoder instances and is cleared by the resetter between
 * tests.
 */
package treasuremap.treasuremap.map;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoding service in a test (ShadowGeocoder keeps answers per Geocoder, and the AMap
 * stand-in makes one per search): the nearest added place for an address, names holding the words.
 */
@Implements(Geocoder.class)
public class Places {
    /**
     * Static, so every shadow instance sees the same places. Each lookup loops over a copy, so an
     * add made during a lookup cannot disturb the loop.
     */
    private static final List<Address> known = Collections.synchronizedList(new ArrayList<Address>());

    public static Address add(String name, String line, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        known.add(a);
        return a;
    }

    @Resetter
    public static void reset() {
        // Robolectric calls this between tests, so places added in one test never answer lookups
        // in the next.
        known.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        Address best = null;
        for (Address a : new ArrayList<>(known)) {
            // The strict < keeps the earlier place on a tie. With nothing added the result is an
            // empty list, and max is never consulted.
            if (best == null || dist(a, lat, lng) < dist(best, lat, lng)) best = a;
        }
        return best == null ? new ArrayList<Address>() : Collections.singletonList(best);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : new ArrayList<>(known)) {
            // A query that trims to empty is contained in every name, so it returns the first max
            // places.
            if (found.size() < max && a.getFeatureName().contains(name.trim())) found.add(a);
        }
        return found;
    }

    private static double dist(Address a, double lat, double lng) {
        // The distance is in degrees, not metres, and serves only to rank places.
        return Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng);
    }
}
