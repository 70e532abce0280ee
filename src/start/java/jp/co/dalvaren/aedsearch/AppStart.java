/*
 * The start: under Robolectric (the app's host here) this does the host's part, as on a device
 * with Play services and a geocoder, and prints what the screen shows. See README.md.
 */
package jp.co.dalvaren.aedsearch;

import static host.GeocoderStandIn.place;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import host.GeocoderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * A single JUnit test run by RobolectricTestRunner that walks the app through a location fix and a
 * region search, printing GoogleMap log lines, the address text and the latest toast at two
 * points.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The activity checks for a package named com.google.android.gms at startup;
        // AedSearchActivityTest shows that without it an error dialog opens and the activity
        // finishes.
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The geocoder answers from these places only. A prefecture and city picked in the region
        // dialogs that is missing here ends in a "geocoder fail." toast instead of a camera move.
        GeocoderStandIn.setPlaces(Arrays.asList(
                place("東京都", "千代田区", 35.681382, 139.766084, "東京都千代田区丸の内１丁目"),
                place("東京都", "港区", 35.658581, 139.745433, "東京都港区芝公園４丁目"),
                place("大阪府", "大阪市北区", 34.702485, 135.495951, "大阪府大阪市北区梅田３丁目")));

        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        // The fix time is set to now.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // the fix starts the search around it
        waitFor(() -> ShadowToast.getLatestToast() != null || markers() > 0);
        print(activity);
        if (ShadowToast.getLatestToast() != null) {
            return;  // no answer from the API server: the app shows its error
        }

        // the user searches by region: the first prefecture, its first city, then a tap on a marker
        shadowOf(activity).clickMenuItem(R.id.MENU_PLACES_SEARCH_ID);
        // Level 0 is the prefecture dialog and level 1 is the city dialog opened by that pick.
        // Each pass waits until a dialog is showing, prints its items and picks the first one.
        for (int level = 0; level < 2; level++) {
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("dialog: " + Arrays.toString(shadowOf(dialog).getItems()));
            shadowOf(dialog).clickOnItem(0);
        }
        // Only GoogleMap log lines written after the city pick count, so the wait ends once the
        // map has reacted to the picked city.
        int before = ShadowLog.getLogsForTag("GoogleMap").size();
        waitFor(() -> ShadowLog.getLogsForTag("GoogleMap").size() > before);
        ViewGroup map = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.fragmentMap).getView();
        // Marker views are children of the map fragment's view, so the first child is taken as the
        // first marker and clicked to open its info window.
        map.getChildAt(0).performClick();
        // The info window's views exist only while it is open. Clicking the window's container
        // closes it again.
        if (activity.findViewById(R.id.infoTitle) != null) {
            System.out.println("info window: " + ((TextView) activity.findViewById(R.id.infoTitle)).getText()
                    + " / " + ((TextView) activity.findViewById(R.id.infoAddress)).getText());
            ((View) activity.findViewById(R.id.infoTitle).getParent()).performClick();
        }
        print(activity);
    }

    /**
     * Holds how many GoogleMap log lines print has already output, so each call shows only the
     * newer ones.
     */
    private int printed = 0;

    private static long markers() {
        // Marker count, taken from the GoogleMap log lines that start with "marker added".
        return ShadowLog.getLogsForTag("GoogleMap").stream().filter(l -> l.msg.startsWith("marker added")).count();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds, running the main looper and sleeping 50 ms between checks.
        // Unlike ApiServerTest.waitFor it returns on timeout without failing, so callers look at
        // the state themselves afterwards.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs anything posted during the final check before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(AedSearchActivity activity) {
        java.util.List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("GoogleMap");
        log.subList(printed, log.size()).forEach(l -> System.out.println("map: " + l.msg));
        printed = log.size();
        System.out.println("address: " + ((TextView) activity.findViewById(R.id.addressText)).getText());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
