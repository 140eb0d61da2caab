/*
 * Drives the app through the same steps a user takes, so tests can check what the user would see.
 * It runs from launch to the Merchant Login drawer row, then through the point of sale, quote,
 * order and invoice. Every action (tap, Back, drawer row) ends with settle or waitFor, which let
 * work on other threads finish and its results reach the main looper. Robolectric records new
 * activities but does not start them. quote, placeOrder and open therefore take the next started
 * Intent and build that activity themselves. All helpers share the one Robolectric application,
 * its main looper and the "MyPrefs" preferences.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import melvero.dataaccess.helper.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user does: from the launcher's SplashScreen to MainActivity, waiting for the
 * background work and idling the main looper.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Idles the main looper until done holds, failing after the given time. */
    public static void waitFor(String what, BooleanSupplier done, long millis) {
        // The deadline is wall-clock time, because background threads run in real time while the
        // looper clock moves only when idled.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling comes before the check, so results posted to the main thread are delivered
            // first. Even with millis of 0, done gets one chance to hold.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // The short real sleep lets other threads move on between polls; an interrupt
                // fails the test instead of being swallowed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background work finish and its results reach the main thread. */
    public static void settle() {
        // A fixed ten rounds rather than a condition: about 300 ms of real time and 200 ms of
        // looper time in all. Work that takes longer needs waitFor.
        for (int i = 0; i < 10; i++) {
            // idleFor also advances the looper clock, so main-thread posts delayed by up to 20 ms
            // in each round run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap, then the work it sets off. */
    public static void tap(View view) {
        view.performClick();
        settle();
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView, or a NullPointerException if
     * root has no view with that id.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity that the app started, of any kind. */
    public static Intent nextIntent() {
        // Robolectric removes the intent from its queue, so each call returns the following start,
        // and a second check of the same start fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** The rows of a list as the user sees them. */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh, with no view to reuse, so it reflects the adapter at the
            // time of the call and is not attached to the list.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The rows of the search results, as MerchantList shows them. */
    public static List<View> resultRows(MainActivity activity) {
        View screen = shown(activity, MerchantSearchResultFragment.class).getView();
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.merchantsPager);
        // Requires the pager to hold exactly one child; its first child is then taken as the list
        // of results.
        assertEquals("the result pager shows one page", 1, pager.getChildCount());
        return rows((ListView) pager.getChildAt(0));
    }

    public static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<String>();
        for (View row : rows) names.add(text(row, R.id.lblBusinessName));
        return names;
    }

    /**
     * The preferences the tests read for the values the app leaves behind, such as orderid,
     * customername and otheramount.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Logs in from the drawer's Merchant Login row, as a user does. */
    public static void logIn(MainActivity activity, String username, String password) {
        // Position 6 is taken as the Merchant Login row; if the drawer's order changes, this
        // position must change with it.
        tapDrawerRow(activity, 6);
        View login = shown(activity, LoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.txtUserName)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        tap(login.findViewById(R.id.btnDone));
        // The tap has already settled, so the log-in's ProgressDialog has opened before this wait
        // begins.
        waitForDialogToClose("the answer to the log-in");
    }

    /** Waits until the app closes the dialog it shows while it works. */
    public static void waitForDialogToClose(String what) {
        // Holds as soon as no ProgressDialog is showing, including before one has opened. Callers
        // must have set the work going already, as tap does through settle. Fails after 15 s.
        waitFor(what, () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()), 15000);
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Opens the point of sale from the drawer of a merchant who is logged in. */
    public static View pointOfSale(MainActivity activity) {
        // Position 8 is taken as the point-of-sale row; the page runs a token check behind a
        // ProgressDialog before it can be used.
        tapDrawerRow(activity, 8);
        View page = shown(activity, CustomerInfoFragment.class).getView();
        waitForDialogToClose("the token check");
        return page;
    }

    /** The point of sale's first step for a walk-in customer; answers the quote screen it opens. */
    public static ScanCode quote(MainActivity activity, String name, String email, String amount) {
        View page = pointOfSale(activity);
        ((CheckBox) page.findViewById(R.id.is_Walk_in_customer_CheckBox)).setChecked(true);
        type(page, R.id.txtUserName, name);
        type(page, R.id.txtEmail, email);
        // A fixed mobile number, since the tests check only the name, the email and the amount.
        type(page, R.id.txtMobile, "+49 170 1111111");
        type(page, R.id.txtOthers, amount);
        tap(page.findViewById(R.id.btnDone));
        // setup runs create, start and resume on the ScanCode that Done asked for. Its quote
        // request starts only then, which is why the wait follows.
        ScanCode scan = Robolectric.buildActivity(ScanCode.class, nextIntent()).setup().get();
        waitForDialogToClose("the quote");
        return scan;
    }

    /** Places the quoted order with Next and opens the invoice that follows. */
    public static Invoice placeOrder(ScanCode scan) {
        tap(scan.findViewById(R.id.btnInvoice));
        waitForDialogToClose("the order");
        // Taken from the ScanCode's own queue, so the result must be the Invoice it started after
        // the order was placed.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(Invoice.class.getName(), next.getComponent().getClassName());
        // ScanCode must finish itself once the order is placed.
        assertTrue(scan.isFinishing());
        Invoice invoice = Robolectric.buildActivity(Invoice.class, next).setup().get();
        // The invoice fetches its order after opening; a status text that is no longer empty shows
        // the order has arrived. Fails after 10 s.
        waitFor("the order", () -> text(invoice.getWindow().getDecorView(), R.id.lblPaymentStatus).length() > 0, 10000);
        return invoice;
    }

    /** Presses Back, as a user does. */
    public static void back(Activity activity) {
        // Sends the key straight to onKeyDown, so the activity's own Back handling decides what
        // happens, with no window dispatch in between.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** The next activity that the given one started, which must be of the given class. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        // A one-slot array lets the lambda keep the intent that it takes from the queue.
        Intent[] next = new Intent[1];
        // Polled because the start can come after background work, for example the splash screen's
        // checks.
        waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 15000);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Launches SplashScreen and goes on to the MainActivity that it opens, on a device whose location is on. */
    public static MainActivity launch() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned on so the app sees a device whose location is on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return open(nextStarted(splash, MainActivity.class));
    }

    /** Starts MainActivity with the given intent, as the system would. */
    public static MainActivity open(Intent intent) {
        // setup takes MainActivity to resumed; the settle after it lets the work begun in its
        // start-up finish before the test looks at it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return main.get();
    }

    public static ListView drawer(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.left_drawer);
    }

    public static List<String> drawerRows(MainActivity activity) {
        ListView drawer = drawer(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each drawer item must be a Data; the row text is its getTitle1.
            rows.add(((Data) drawer.getAdapter().getItem(i)).getTitle1());
        }
        return rows;
    }

    /** Taps a drawer row, as a user does. */
    public static void tapDrawerRow(MainActivity activity, int position) {
        ListView drawer = drawer(activity);
        View row = drawer.getAdapter().getView(position, null, drawer);
        // Passes the position as the row id too, and builds the row view as the list would.
        drawer.performItemClick(row, position, position);
        settle();
    }

    public static <T> T shown(MainActivity activity, Class<T> type) {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull("no screen shown", fragment);
        // Compares the exact class, so a subclass of type fails the check.
        assertEquals(type, fragment.getClass());
        return type.cast(fragment);
    }
}
