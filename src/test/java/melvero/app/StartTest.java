/*
 * Checks that a logged-out start reaches the home screen with eight drawer rows, and that every
 * row after Home opens its own fragment, from which back returns home.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashGoesOnToTheHomeScreenWithTheLoggedOutDrawer() {
        MainActivity main = AppRun.launch();
        AppRun.shown(main, MerchantSearchFragment.class);
        assertEquals(Arrays.asList("Home", "About LEOcoin", "Merchant Program", "Get Started",
                "Video Tutorial", "Merchant Signup", "Merchant Login", "Download Wallet"),
                AppRun.drawerRows(main));
    }

    @Test
    public void eachLoggedOutDrawerRowOpensItsScreenAndBackReturnsHome() {
        MainActivity main = AppRun.launch();
        List<Class<?>> screens = Arrays.<Class<?>>asList(MerchantSearchFragment.class, AboutFragment.class,
                ProgramFragment.class, GetStartedFragment.class, VideoTutorialFragment.class,
                HomeFragment.class, LoginFragment.class, GetStartedFragment.class);
        // Starts at 1 because row 0 is Home itself; Merchant Signup opens HomeFragment and
        // Download Wallet opens GetStartedFragment again.
        for (int row = 1; row < screens.size(); row++) {
            AppRun.tapDrawerRow(main, row);
            AppRun.shown(main, screens.get(row));
            AppRun.back(main);
            AppRun.shown(main, MerchantSearchFragment.class);
        }
    }
}
