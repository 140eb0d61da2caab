/*
 * Covers the work that runs outside the screens: SplashScreen's first sync of merchants and
 * translations, the MerchantUpdatingService refresh, and the boot receiver that starts it. Tests
 * change StandInServer's state directly, by adding listings or making it unreachable. They read
 * the results back through MerchantDAO and TranslationDAO on the test application. Timed behaviour
 * is checked by idling the main looper for set durations and then settling.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Locale;

import melvero.app.helper.MerchantUpdatingService;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import webservice.StandInServer;

/** The start-up sync, the refresh service and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

    private StandInServer server;
    /**
     * The application the app's DAOs and started services use, so shadowOf(app) sees the services
     * it starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn() {
        server = StandInServer.fresh();
    }

    private int storedMerchants() {
        // Four empty filters match every stored merchant, so this counts them all.
        return new MerchantDAO(app).getAllMerchantsBy("", "", "", "").size();
    }

    @Test
    @Config(qualifiers = "de")
    public void startUpStoresTheMerchantsAndTheDeviceLanguagesTranslations() {
        // The de qualifier makes the device language German, so the splash fetches German
        // translations and the first drawer row reads Startseite.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent main = AppRun.nextStarted(splash, MainActivity.class);
        // The translations may still be loading when MainActivity is started, so the test polls
        // for page 1's rows before counting merchants.
        AppRun.waitFor("translations", () -> !new TranslationDAO(app).getTranslationByPageId(1).isEmpty(), 10000);
        // Only approved merchants are stored, so unapproved listings on the server are left out of
        // the expected count.
        assertEquals(server.state.merchants.stream().filter(m -> m.approved).count(), storedMerchants());

        MainActivity activity = AppRun.open(main);
        AppRun.shown(activity, MerchantSearchFragment.class);
        assertEquals("Startseite", AppRun.drawerRows(activity).get(0));
    }

    @Test
    public void refreshServiceStoresTheMerchantsAddedSinceAfterItsDelay() {
        MainActivity main = AppRun.launch();
        MerchantSearchFragment home = AppRun.shown(main, MerchantSearchFragment.class);
        int before = storedMerchants();
        server.state.addListing("Hamburg Harbour Cafe", 1, "Hamburg", "Germany", 53.54, 9.99);

        // Launch started MerchantUpdatingService, which Robolectric only records, so the test
        // builds the service from that intent and runs onStartCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MerchantUpdatingService.class.getName(), started.getComponent().getClassName());
        ServiceController<MerchantUpdatingService> service =
                Robolectric.buildService(MerchantUpdatingService.class, started).create().startCommand(0, 1);
        // After 29 idle minutes no sync has run, so the count is unchanged; one more minute below
        // reaches 30 and the sync runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        AppRun.settle();
        assertEquals(before, storedMerchants());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppRun.waitFor("the new merchant", () -> storedMerchants() == before + 1, 10000);
        assertEquals(1, new MerchantDAO(app).getAllMerchantsBy("Hamburg", "", "", "").size());
        // After the sync the content_frame shows a different MerchantSearchFragment instance than
        // the one captured earlier.
        AppRun.waitFor("the home screen rebuilt", () -> AppRun.shown(main, MerchantSearchFragment.class) != home, 10000);

        // Once the service is destroyed, no sync runs any more.
        service.destroy();
        server.state.addListing("Hamburg Fish Market", 1, "Hamburg", "Germany", 53.55, 9.95);
        // A full 30 minutes after destroy adds nothing, which shows that no delayed sync outlives
        // the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        AppRun.settle();
        assertEquals(before + 1, storedMerchants());
    }

    @Test
    @Config(qualifiers = "de")
    public void aStartThatCannotReachTheServiceGoesOnAndTheNextStartSyncs() {
        server.state.unreachable = true;
        // With the service unreachable the splash still starts MainActivity, and nothing is
        // stored.
        AppRun.nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get(), MainActivity.class);
        assertEquals(0, storedMerchants());

        server.state.unreachable = false;
        AppRun.nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get(), MainActivity.class);
        AppRun.waitFor("translations", () -> !new TranslationDAO(app).getTranslationByPageId(1).isEmpty(), 10000);
        assertEquals(server.state.merchants.stream().filter(m -> m.approved).count(), storedMerchants());

        // The language changes while the service can't be reached: the splash still goes on.
        Locale before = Locale.getDefault();
        // Locale.setDefault changes the JVM default for later tests too, so the finally block
        // restores the old one even if the splash check fails.
        Locale.setDefault(Locale.FRENCH);
        try {
            server.state.unreachable = true;
            AppRun.nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get(), MainActivity.class);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void bootReceiverStartsTheRefreshService() {
        // settle delivers the BOOT_COMPLETED broadcast to the receiver before the started service
        // is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MerchantUpdatingService.class.getName(), started.getComponent().getClassName());
    }
}
