package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import melvero.dataaccess.helper.Data;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a user does: from the launcher's SplashScreen to MainActivity, waiting for the
 * background work and idling the main looper.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Idles the main looper until done holds, failing after the given time. */
    public static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background work finish and its results reach the main thread. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, which must be of the given class. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 15000);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Launches SplashScreen and goes on to the MainActivity that it opens. */
    public static MainActivity launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return open(nextStarted(splash, MainActivity.class));
    }

    /** Starts MainActivity with the given intent, as the system would. */
    public static MainActivity open(Intent intent) {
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
            rows.add(((Data) drawer.getAdapter().getItem(i)).getTitle1());
        }
        return rows;
    }

    /** Taps a drawer row, as a user does. */
    public static void tapDrawerRow(MainActivity activity, int position) {
        ListView drawer = drawer(activity);
        View row = drawer.getAdapter().getView(position, null, drawer);
        drawer.performItemClick(row, position, position);
        settle();
    }

    public static <T> T shown(MainActivity activity, Class<T> type) {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull("no screen shown", fragment);
        assertEquals(type, fragment.getClass());
        return type.cast(fragment);
    }
}
