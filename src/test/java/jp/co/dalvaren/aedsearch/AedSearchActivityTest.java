/*
 * Drives AedSearchActivity under Robolectric against AedApiServer, which ApiServerTest starts, and
 * against the places given to GeocoderStandIn, checking camera, address text, markers, dialogs and
 * toasts. Each test builds the activity, feeds it location fixes through the shadow
 * LocationManager or menu clicks, and runs the main looper; where the answer comes from a
 * background request it polls with waitFor. Markers are read back as the ImageView children of the
 * map fragment's view, and their icons by the drawable resource they were created from. setUp runs
 * before every test, so each one starts with Play services installed and two known places.
 */
package jp.co.dalvaren.aedsearch;

import static host.GeocoderStandIn.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.GeocoderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AedSearchActivityTest extends ApiServerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Starts at construction time. deliverFix adds 60000 ms before each fix, so the first fix is
     * stamped now plus one minute and each later one a further minute on.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void setUp() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Makes Play services look installed. startWithoutPlayServicesShowsErrorAndFinishes
        // removes the package again.
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The first place's coordinates and address line are what the startup camera and address
        // text are checked against. The second serves the fixes at 34.702485, 135.495951.
        GeocoderStandIn.setPlaces(Arrays.asList(
                place("東京都", "千代田区", 35.681382, 139.766084, "東京都千代田区丸の内１丁目"),
                place("大阪府", "大阪市北区", 34.702485, 135.495951, "大阪府大阪市北区梅田３丁目")));
    }

    static GoogleMap map(AedSearchActivity activity) {
        // Uses MapFragment.getMap, which hands back the map right away, so assertions can read the
        // camera at once.
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentMap)).getMap();
    }

    /** The marker views in the map's view, in the order they were added. */
    static List<ImageView> markers(AedSearchActivity activity) {
        ViewGroup view = (ViewGroup) activity.getFragmentManager().findFragmentById(R.id.fragmentMap).getView();
        List<ImageView> markers = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Only ImageView children count, so other views inside the map view are skipped.
            if (view.getChildAt(i) instanceof ImageView) {
                markers.add((ImageView) view.getChildAt(i));
            }
        }
        return markers;
    }

    static int icon(ImageView marker) {
        // Returns the resource id Robolectric recorded for the drawable, to compare with
        // R.drawable ids.
        return shadowOf(marker.getDrawable()).getCreatedFromResId();
    }

    void deliverFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(fixTime += 60000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the fix to any registered listener before the caller
        // checks the camera.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsDefaultPositionAndItsAddress() {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(35.681382, camera.target.latitude, 1e-9);
        assertEquals(139.766084, camera.target.longitude, 1e-9);
        // The startup camera is expected at the first place's coordinates with zoom 15.5, and the
        // address text is that place's address line.
        assertEquals(15.5F, camera.zoom, 0F);
        assertEquals("東京都千代田区丸の内１丁目",
                ((TextView) activity.findViewById(R.id.addressText)).getText().toString());
    }

    @Test
    public void startWithoutPlayServicesShowsErrorAndFinishes() {
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        // A dialog must be showing and the activity must be finishing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutMenuShowsAboutDialog() {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // The about dialog is looked up by the fragment tag "test" under which the activity shows
        // it.
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("test")).getDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pausedActivityIgnoresFixesUntilResumed() {
        ActivityController<AedSearchActivity> controller =
                Robolectric.buildActivity(AedSearchActivity.class).setup();
        GoogleMap map = map(controller.get());
        // While paused, a fix must not move the camera: it stays at the first place's latitude
        // 35.681382.
        controller.pause();
        deliverFix(34.702485, 135.495951);
        assertEquals(35.681382, map.getCameraPosition().target.latitude, 1e-9);
        controller.resume();
        // After resume the same fix moves the camera and rewrites the address from the second
        // place.
        deliverFix(34.702485, 135.495951);
        assertEquals(34.702485, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("大阪府大阪市北区梅田３丁目",
                ((TextView) controller.get().findViewById(R.id.addressText)).getText().toString());
    }

    @Test
    public void firstFixSearchesAroundAndMenuSearchesAgain() {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        deliverFix(35.6812, 139.7671);
        // Three markers stand for the four records of this search.
        waitFor(() -> markers(activity).size() == 3);
        // records 1 (open all day), 2 (office hours), 4 (no hours); the record without an id has none
        List<ImageView> markers = markers(activity);
        // The marker for the all-day record uses ic_marker_e and the one for the record without
        // hours uses ic_marker_u. The office-hours marker between them is not checked.
        assertEquals(R.drawable.ic_marker_e, icon(markers.get(0)));
        assertEquals(R.drawable.ic_marker_u, icon(markers.get(2)));
        assertEquals(View.VISIBLE, markers.get(0).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.MENU_AROUND_SEARCH_ID);
        // An around search from the menu replaces the marker views: three again, and the first old
        // view is no longer among them.
        waitFor(() -> markers(activity).size() == 3 && !markers(activity).contains(markers.get(0)));
    }

    @Test
    public void searchWithoutRecordsShowsNotFound() {
        Robolectric.buildActivity(AedSearchActivity.class).setup();
        deliverFix(43.0621, 141.3544);
        // With no record near this fix, the toast text must equal R.string.data_notfound.
        waitFor(() -> app.getString(R.string.data_notfound).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedSearchShowsErrorAndKeepsMarkers() throws Exception {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        deliverFix(35.6812, 139.7671);
        waitFor(() -> markers(activity).size() == 3);
        // Stopping the shared server makes the next request fail. The finally block opens a new
        // one on the same port, so later tests of the class still get answers.
        server.stop(0);
        try {
            shadowOf(activity).clickMenuItem(R.id.MENU_AROUND_SEARCH_ID);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // The failed search keeps the three markers from the earlier one.
            assertEquals(3, markers(activity).size());
        } finally {
            server = serve();
        }
    }

    static String text(AedSearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks an item of the newest dialog, after checking what it lists. */
    static void pick(List<String> items, int index) {
        // The first idle lets a pending dialog show. The list must match the shown items exactly,
        // in order, and the second idle runs the click's handling.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            shown.add(item.toString());
        }
        assertEquals(items, shown);
        shadowOf(dialog).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void regionSearchShowsTheCityAndMovesThere() {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.MENU_PLACES_SEARCH_ID);
        // The region dialog fragment is shown under the tag "AAA".
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("AAA") != null);
        // The figure after a prefecture counts its cities: 東京都(2) lists two cities and 大阪府(1) one.
        // The figure after a city counts its markers, so 大阪市北区(2) leads to two markers.
        pick(Arrays.asList("東京都(2)", "大阪府(1)"), 1);
        pick(Arrays.asList("大阪市北区(2)"), 0);
        waitFor(() -> markers(activity).size() == 2);
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(34.702485, camera.target.latitude, 1e-9);
        // The camera goes to the geocoded city coordinates at zoom 13.
        assertEquals(13.0F, camera.zoom, 0F);

        // the geocoder does not know the next city: a toast, and the camera stays
        shadowOf(activity).clickMenuItem(R.id.MENU_PLACES_SEARCH_ID);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        pick(Arrays.asList("東京都(2)", "大阪府(1)"), 0);
        pick(Arrays.asList("千代田区(5)", "港区(1)"), 1);
        // The city's single marker is still shown even though geocoding failed.
        waitFor(() -> markers(activity).size() == 1);
        // The toast message is the prefecture and city joined inside "geocoder fail.[...]".
        assertEquals("geocoder fail.[東京都港区]", ShadowToast.getTextOfLatestToast());
        // The camera stays where the previous region search left it.
        assertEquals(camera, map(activity).getCameraPosition());
    }

    @Test
    public void regionDialogIsShownAgainAfterRecreation() {
        ActivityController<AedSearchActivity> controller =
                Robolectric.buildActivity(AedSearchActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.MENU_PLACES_SEARCH_ID);
        waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("AAA") != null);
        // The region dialog must survive recreation: the picks below run on the recreated
        // activity.
        controller.recreate();
        pick(Arrays.asList("東京都(2)", "大阪府(1)"), 1);
        pick(Arrays.asList("大阪市北区(2)"), 0);
        waitFor(() -> markers(controller.get()).size() == 2);
    }

    @Test
    public void markerShowsItsInfoWindowUntilClicked() {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        deliverFix(35.6812, 139.7671);
        waitFor(() -> markers(activity).size() == 3);
        markers(activity).get(0).performClick();
        assertEquals("東京駅 丸の内北口", text(activity, R.id.infoTitle));
        assertEquals("東京都千代田区丸の内１丁目９", text(activity, R.id.infoAddress));
        // every field but the empty extension number
        TableLayout table = (TableLayout) activity.findViewById(R.id.infoTable);
        // The table holds five rows: the record's fields minus the empty extension number.
        assertEquals(5, table.getChildCount());
        ((View) table.getParent()).performClick();
        // Clicking the window's container removes its views, so infoTitle can no longer be found.
        assertNull(activity.findViewById(R.id.infoTitle));
    }

    @Test
    public void cameraChangeRewritesAddressAndShowsMarkersFromZoom12() {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        deliverFix(35.6812, 139.7671);
        waitFor(() -> markers(activity).size() == 3);
        GoogleMap map = map(activity);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(34.702485, 135.495951), 11.9F, 0F)));
        assertEquals("大阪府大阪市北区梅田３丁目", text(activity, R.id.addressText));
        // At zoom 11.9 the address is rewritten from the second place and the markers are hidden
        // with GONE.
        assertEquals(View.GONE, markers(activity).get(0).getVisibility());

        // With no places left the lookup finds nothing and the address text keeps its last value.
        // At zoom 12.0 the markers become visible again, which makes 12 the lowest zoom that shows
        // them.
        GeocoderStandIn.setPlaces(new ArrayList<>());
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(35.6812, 139.7671), 12.0F, 0F)));
        assertEquals("大阪府大阪市北区梅田３丁目", text(activity, R.id.addressText));
        assertEquals(View.VISIBLE, markers(activity).get(0).getVisibility());
    }
}
