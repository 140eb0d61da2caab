/*
 * Checks the merchant map against a fresh StandInServer, one fresh launch per test. Each test
 * searches from MerchantSearchFragment and switches results to the map, then reads the BaiduMap's
 * markers, camera target and info window. Tapping a marker fills the window's views. Close and
 * List View hide the window or the map again. Location fixes go in through Robolectric's
 * LocationManager shadow, and settle delivers them.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.StandInServer;

/** The merchants on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Set anew by launch before every test.
     */
    private MainActivity main;

    @Before
    public void launch() {
        // Called before the app is launched, so every test starts from the same server state and
        // the same search screen.
        StandInServer.fresh();
        main = AppRun.launch();
    }

    private View mapScreen() {
        View screen = null;
        // Takes the last visible MerchantMapFragment among all fragments, so hidden map fragments
        // left in the manager are ignored.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MerchantMapFragment && fragment.isVisible()) screen = fragment.getView();
        }
        assertNotNull("no map shown", screen);
        return screen;
    }

    private static BaiduMap map(View screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    private static Marker marker(BaiduMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            // Calling equals on the wanted title, rather than on the marker's, skips cluster
            // markers, whose title is null.
            if (title.equals(marker.getTitle())) return marker;
        }
        throw new AssertionError("no marker " + title);
    }

    private static List<String> titles(BaiduMap map) {
        List<String> titles = new ArrayList<String>();
        // Cluster markers add null to the list.
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void mapViewShowsTheFoundMerchantsAndTheirWindows() {
        View home = AppRun.shown(main, MerchantSearchFragment.class).getView();
        AppRun.type(home, R.id.txtLocation, "London");
        AppRun.tap(home.findViewById(R.id.btn2));
        // The London search must show nine result rows before the map is opened.
        assertEquals(9, AppRun.resultRows(main).size());
        AppRun.tap(AppRun.shown(main, MerchantSearchResultFragment.class).getView().findViewById(R.id.btnMapView));

        View screen = mapScreen();
        BaiduMap map = map(screen);
        // At the starting zoom the nine merchants are drawn as one marker without a title.
        assertEquals("the nine London shops lie close together: one cluster marker", 1, map.getMarkers().size());
        assertNull(map.getMarkers().get(0).getTitle());

        // At zoom 17 the cluster splits into one titled marker per merchant, nine in all.
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17).build()));
        assertEquals(9, map.getMarkers().size());
        map.tapMarker(marker(map, "Borough Deli"));
        View window = screen.findViewById(R.id.info_layout);
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals("Borough Deli", AppRun.text(screen, R.id.txtBusinessName));
        assertEquals("London", AppRun.text(screen, R.id.txtBCategory));
        // The window's views are checked by content: the category view holds the city, and the
        // email view holds the city and country joined by a comma.
        assertEquals("London,United Kingdom", AppRun.text(screen, R.id.txtEmail));
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView)).getDrawable());
        // This merchant has no Facebook link, so the link stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.fb_link).getVisibility());
        AppRun.tap(screen.findViewById(R.id.btn_close_window));
        assertEquals(View.GONE, window.getVisibility());

        // Back on the list, the same nine results must still be there.
        AppRun.tap(screen.findViewById(R.id.btnListView));
        assertEquals(9, AppRun.resultRows(main).size());
    }

    @Test
    public void windowShowsTheLinksOfEachTappedMerchant() {
        AppRun.tap(AppRun.shown(main, MerchantSearchFragment.class).getView().findViewById(R.id.btnGermany));
        AppRun.tap(AppRun.shown(main, MerchantSearchResultFragment.class).getView().findViewById(R.id.btnMapView));
        View screen = mapScreen();
        // The tapped merchants are found by title without zooming, so the Germany results must not
        // be clustered at the starting zoom.
        map(screen).tapMarker(marker(map(screen), "Munich Beer Garden"));
        assertEquals(View.GONE, screen.findViewById(R.id.fb_link).getVisibility());
        // The window is refilled for each marker: links hidden for one merchant show for the next.
        map(screen).tapMarker(marker(map(screen), "Berlin Books"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fb_link).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.twitter_link).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linkedin_link).getVisibility());
    }

    @Test
    public void viewOnMapCentresOnThatMerchantWhoseWindowLinksOut() {
        AppRun.tap(AppRun.shown(main, MerchantSearchFragment.class).getView().findViewById(R.id.btnGermany));
        AppRun.tap(AppRun.resultRows(main).get(0).findViewById(R.id.btn_map));
        View screen = mapScreen();
        BaiduMap map = map(screen);
        // LatLng is compared with equals, so the map must be centred exactly on this sum.
        assertEquals(new LatLng(52.517 + 0.00575, 13.3889 + 0.00668), map.getMapStatus().target);
        // View on Map shows only the chosen merchant's marker.
        assertEquals(java.util.Arrays.asList("Berlin Books"), titles(map));

        map.tapMarker(marker(map, "Berlin Books"));
        AppRun.tap(screen.findViewById(R.id.fb_link));
        // The link leaves the app as an ACTION_VIEW intent for the page's address.
        Intent page = AppRun.nextIntent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/berlinbooks", page.getData().toString());

        // Back from the map returns to the result list.
        AppRun.back(main);
        AppRun.shown(main, MerchantSearchResultFragment.class);
    }

    @Test
    public void mapViewOfANameSearchShowsThatMerchantAndFollowsTheDevicesFixUntilClosed() {
        View home = AppRun.shown(main, MerchantSearchFragment.class).getView();
        // A name typed in editText1 narrows the Germany search to a single merchant.
        AppRun.type(home, R.id.editText1, "Munich");
        AppRun.tap(home.findViewById(R.id.btnGermany));
        assertEquals(1, AppRun.resultRows(main).size());
        AppRun.tap(AppRun.shown(main, MerchantSearchResultFragment.class).getView().findViewById(R.id.btnMapView));
        View screen = mapScreen();
        assertEquals(java.util.Arrays.asList("Munich Beer Garden"), titles(map(screen)));
        LatLng before = map(screen).getMapStatus().target;
        AppRun.tap(screen.findViewById(R.id.current_loc));
        // Before any fix has arrived, the current-location button leaves the camera target
        // unchanged.
        assertEquals("without a fix the map stays where it is", before, map(screen).getMapStatus().target);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.2082);
        fix.setLongitude(16.3738);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        // settle delivers the simulated fix to the app's listener on the main looper.
        AppRun.settle();
        assertEquals("the fix that arrives centres the map", new LatLng(48.2082, 16.3738), map(screen).getMapStatus().target);
        AppRun.tap(screen.findViewById(R.id.current_loc));
        assertEquals(new LatLng(48.2082, 16.3738), map(screen).getMapStatus().target);
        // The current-location button centres on the fix and sets zoom 15.
        assertEquals(15, map(screen).getMapStatus().zoom, 0);

        // The map object is kept because, once the list is shown, mapScreen would find no visible
        // map.
        BaiduMap closed = map(screen);
        AppRun.tap(screen.findViewById(R.id.btnListView));
        fix.setLatitude(59.3293);
        // A second fix, with latitude 59.3293, sent after the map is closed must leave the kept
        // map at the first fix.
        shadowOf(locations).simulateLocation(fix);
        AppRun.settle();
        assertEquals("a closed map hears no more fixes", new LatLng(48.2082, 16.3738), closed.getMapStatus().target);
    }
}
