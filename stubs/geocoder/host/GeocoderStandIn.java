/*
 * Stand-in for the device's geocoder, for the tests and the start: under Robolectric
 * Geocoder.getFromLocationName has no backend. A Robolectric shadow of android.location.Geocoder
 * (registered in robolectric.properties) that answers both directions from the places its caller
 * sets. See README.md.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class GeocoderStandIn {
    private static List<Address> places_ = new ArrayList<>();

    public static void setPlaces(List<Address> places) {
        places_ = places;
    }

    /** A place as a geocoder gives it: prefecture, city, its point and one address line. */
    public static Address place(String prefecture, String city, double lat, double lng, String line) {
        Address address = new Address(Locale.JAPAN);
        address.setAdminArea(prefecture);
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, line);
        return address;
    }

    @Resetter
    public static void reset() {
        places_ = new ArrayList<>();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The places nearest the point first. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> sorted = new ArrayList<>(places_);
        Collections.sort(sorted, Comparator.comparingDouble(
                a -> Math.pow(a.getLatitude() - latitude, 2) + Math.pow(a.getLongitude() - longitude, 2)));
        return new ArrayList<>(sorted.subList(0, Math.min(maxResults, sorted.size())));
    }

    /** The places whose prefecture and city names are both in the query. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address a : places_) {
            if (found.size() < maxResults && a.getAdminArea() != null && locationName.contains(a.getAdminArea())
                    && (a.getLocality() == null || locationName.contains(a.getLocality()))) {
                found.add(a);
            }
        }
        return found;
    }
}
