package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import melvero.app.helper.MerchantUpdatingService;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import webservice.StandInServer;

/** J1–J3: the start-up sync, the refresh service and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIn() {
        server = StandInServer.fresh();
    }

    private int storedMerchants() {
        return new MerchantDAO(app).getAllMerchantsBy("", "", "", "").size();
    }

    @Test
    @Config(qualifiers = "de")
    public void startUpStoresTheMerchantsAndTheDeviceLanguagesTranslations() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent main = AppRun.nextStarted(splash, MainActivity.class);
        AppRun.waitFor("translations", () -> !new TranslationDAO(app).getTranslationByPageId(1).isEmpty(), 10000);
        assertEquals(server.state.merchants.stream().filter(m -> m.approved).count(), storedMerchants());

        MainActivity activity = AppRun.open(main);
        AppRun.shown(activity, MerchantSearchFragment.class);
        assertEquals("Startseite", AppRun.drawerRows(activity).get(0));
    }

    @Test
    public void refreshServiceStoresTheMerchantsAddedSinceAfterItsDelay() {
        AppRun.launch();
        int before = storedMerchants();
        server.state.addListing("Hamburg Harbour Cafe", 1, "Hamburg", "Germany", 53.54, 9.99);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MerchantUpdatingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MerchantUpdatingService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        AppRun.settle();
        assertEquals(before, storedMerchants());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppRun.waitFor("the new merchant", () -> storedMerchants() == before + 1, 10000);
        assertEquals(1, new MerchantDAO(app).getAllMerchantsBy("Hamburg", "", "", "").size());
    }

    @Test
    public void bootReceiverStartsTheRefreshService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MerchantUpdatingService.class.getName(), started.getComponent().getClassName());
    }
}
