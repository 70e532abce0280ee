/*
 * Checks how GeocodingUtil turns coordinates into an address string and a prefecture and city pair
 * into coordinates, using only the places given to GeocoderStandIn. Each test replaces those
 * places with Address objects built by place and then changed with setters.
 */
package jp.co.dalvaren.common.location;

import static host.GeocoderStandIn.place;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Arrays;

import host.GeocoderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeocodingUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LatLng point = new LatLng(35.6812, 139.7671);

    @Test
    public void addressLineSkipsCountryAndPostalLines() {
        Address address = place("東京都", "千代田区", 35.6812, 139.7671, "日本");
        address.setAddressLine(1, "〒100-0005");
        address.setAddressLine(2, "東京都千代田区丸の内１丁目");
        GeocoderStandIn.setPlaces(Arrays.asList(address));
        assertEquals("東京都千代田区丸の内１丁目", GeocodingUtil.latLng2Address(context, point));
    }

    @Test
    public void partsAreJoinedWhenNoLineIsLeftSkippingPlacesWithoutPrefecture() {
        // This place has a null prefecture and is passed over, even though it is listed first.
        Address noPrefecture = place(null, "千代田区", 35.6812, 139.7671, "千代田区丸の内");
        Address address = place("東京都", "千代田区", 35.6813, 139.7671, "日本");
        address.setAddressLine(1, "〒100-0005");
        address.setThoroughfare("丸の内");
        address.setSubThoroughfare("１");
        address.setFeatureName("9");
        GeocoderStandIn.setPlaces(Arrays.asList(noPrefecture, address));
        assertEquals("東京都千代田区丸の内１‐9", GeocodingUtil.latLng2Address(context, point));
        address.setSubThoroughfare("1");
        // With an ASCII "1" no separator is inserted, giving "丸の内19".
        assertEquals("東京都千代田区丸の内19", GeocodingUtil.latLng2Address(context, point));
    }

    @Test
    public void address2LatLngFindsThePlaceOrThrows() throws Exception {
        GeocoderStandIn.setPlaces(Arrays.asList(place("大阪府", "大阪市北区", 34.7025, 135.496, "大阪府大阪市北区")));
        assertEquals(34.7025, GeocodingUtil.address2LatLng(context, new String[] {"大阪府", "大阪市北区"}).latitude, 1e-9);
        try {
            GeocodingUtil.address2LatLng(context, new String[] {"東京都", "港区"});
            throw new AssertionError("no IOException");
        } catch (IOException e) {
            // When no place matches, an IOException is thrown whose message is the prefecture and
            // city joined inside "geocoder fail.[...]".
            assertEquals("geocoder fail.[東京都港区]", e.getMessage());
        }
    }
}
