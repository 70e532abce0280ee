/*
 * Tests LocationServiceManager and the LocationService classes through Robolectric's shadow
 * LocationManager, package manager and dialogs. fix pushes a location from one provider at a fixed
 * longitude and runs the main looper, so listeners see it before any assertion. One test records
 * the service's location broadcasts in broadcasts, another reads the newest fix across providers,
 * and a third counts settings dialogs shown while every provider is off.
 */
package jp.co.dalvaren.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import jp.co.dalvaren.aedsearch.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locationManager =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private final List<LatLng> broadcasts = new ArrayList<>();

    /**
     * The longitude is always 139.7, so fixes differ only by provider, latitude and time.
     */
    void fix(String provider, double lat, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(139.7);
        location.setTime(time);
        locationManager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the service by an intent, as the host does, and gives it one fix. */
    ServiceController<LocationServiceManager> start() {
        // The controller is created, then given startCommand with flags 0 and start id 1. Later
        // startCommand calls pass higher ids.
        return Robolectric.buildService(LocationServiceManager.class, new Intent(app, LocationServiceManager.class))
                .create().startCommand(0, 1);
    }

    /** Starts the service as the host does, gives it a fix, destroys it and gives it another. */
    void startAndFix(double lat, double latAfterDestroy) {
        ServiceController<LocationServiceManager> service = start();
        fix(LocationManager.GPS_PROVIDER, lat, System.currentTimeMillis());
        // Destroying the service must stop its updates, so the second fix, one minute later,
        // should not be broadcast by this run.
        service.destroy();
        fix(LocationManager.GPS_PROVIDER, latAfterDestroy, System.currentTimeMillis() + 60000);
    }

    @Test
    public void serviceBroadcastsEveryFixUntilDestroyed() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast must be addressed to this app's package. The receiver is
                // registered as not exported.
                assertEquals(app.getPackageName(), intent.getPackage());
                broadcasts.add((LatLng) intent.getParcelableExtra(LocationServiceManager.INTENT_TAG_LOCATION));
            }
        }, new IntentFilter(LocationServiceManager.ACTION_LOCATION_UPDATE), Context.RECEIVER_NOT_EXPORTED);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The Play services run broadcasts 35.0 but not 36.0, which arrives after destroy.
        startAndFix(35.0, 36.0);  // Play services: LocationServiceForGoogle, with no last fix yet
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        // The second run first hands on the last known GPS fix, 36.0, then 40.0. 41.0 arrives
        // after destroy and is not broadcast, which gives the expected 35.0, 36.0, 40.0.
        startAndFix(40.0, 41.0);  // LocationServiceUsualy, which first hands on the last known fix
        List<Double> latitudes = new ArrayList<>();
        for (LatLng latLng : broadcasts) {
            latitudes.add(latLng.latitude);
        }
        assertEquals(Arrays.asList(35.0, 36.0, 40.0), latitudes);
    }

    @Test
    public void lastLocationIsTheNewestOfAllProviders() {
        // The network provider is enabled so its fix is among the providers the service looks at.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix(LocationManager.NETWORK_PROVIDER, 36.0, 2000);
        // The GPS fix is older (time 1000) than the network fix (time 2000), so the newest fix is
        // the network one at 36.0 even though GPS reported last.
        fix(LocationManager.GPS_PROVIDER, 35.0, 1000);
        final List<Location> handedOn = new ArrayList<>();
        LocationService service = new LocationServiceUsualy(app) {
            @Override
            protected void setLocationAndAddress(Location location) {
                // Collects what the service hands on instead of running the real handling.
                handedOn.add(location);
            }
        };
        service.startLocationTrace();
        assertEquals(36.0, service.getLastLocation().getLatitude(), 0.0);
        // startLocationTrace hands the newest last fix on first.
        assertEquals(36.0, handedOn.get(0).getLatitude(), 0.0);
    }

    @Test
    public void settingsDialogShowsOnceWhileOpen() {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, every start command should ask for the location settings.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ServiceController<LocationServiceManager> service = start();
        service.startCommand(0, 2);
        // The second start command comes while the first dialog is still open, so only one dialog
        // has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.com_disabled_location_alert_title), shadowOf(dialog).getTitle());
        // The negative button only closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        service.startCommand(0, 3);
        // Once the first dialog is closed, the next start command shows a new one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // back from the settings with location still off
        service.startCommand(0, 4);
        // Coming back from the settings with location still off, another start command shows a
        // third dialog.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
