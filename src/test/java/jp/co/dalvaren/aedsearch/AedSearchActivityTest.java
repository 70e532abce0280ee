package jp.co.dalvaren.aedsearch;

import static host.GeocoderStandIn.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Arrays;

import host.GeocoderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AedSearchActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private long fixTime = System.currentTimeMillis();

    @Before
    public void setUp() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        GeocoderStandIn.setPlaces(Arrays.asList(
                place("東京都", "千代田区", 35.681382, 139.766084, "東京都千代田区丸の内１丁目"),
                place("大阪府", "大阪市北区", 34.702485, 135.495951, "大阪府大阪市北区梅田３丁目")));
    }

    static GoogleMap map(AedSearchActivity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentMap)).getMap();
    }

    void deliverFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(fixTime += 60000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsDefaultPositionAndItsAddress() {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(35.681382, camera.target.latitude, 1e-9);
        assertEquals(139.766084, camera.target.longitude, 1e-9);
        assertEquals(15.5F, camera.zoom, 0F);
        assertEquals("東京都千代田区丸の内１丁目",
                ((TextView) activity.findViewById(R.id.addressText)).getText().toString());
    }

    @Test
    public void startWithoutPlayServicesShowsErrorAndFinishes() {
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutMenuShowsAboutDialog() {
        AedSearchActivity activity = Robolectric.buildActivity(AedSearchActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("test")).getDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pausedActivityIgnoresFixesUntilResumed() {
        ActivityController<AedSearchActivity> controller =
                Robolectric.buildActivity(AedSearchActivity.class).setup();
        GoogleMap map = map(controller.get());
        controller.pause();
        deliverFix(34.702485, 135.495951);
        assertEquals(35.681382, map.getCameraPosition().target.latitude, 1e-9);
        controller.resume();
        deliverFix(34.702485, 135.495951);
        assertEquals(34.702485, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("大阪府大阪市北区梅田３丁目",
                ((TextView) controller.get().findViewById(R.id.addressText)).getText().toString());
    }
}
