/*
 * Drives the public, logged-out parts of MainActivity under Robolectric: the language submenu, the
 * search item, the About, Merchant Program, Get Started and Video Tutorial pages, the home
 * screen's link buttons and two rows of the logged-in drawer. Each test starts from
 * StandInServer.fresh() and a new launch. It acts through AppRun helpers or by selecting
 * options-menu items directly. It then checks either the visible text or the next intent the app
 * started. Browser links are checked by reading that intent's action and data URI, so nothing is
 * actually opened.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import webservice.StandInServer;

/** The language menu, the search icon, the public pages and the web links. */
@RunWith(RobolectricTestRunner.class)
public class PublicScreensTest {

    /**
     * Rebuilt before every test, so no test sees another test's fragment stack or menu state; the
     * logged-in test launches its own second activity instead.
     */
    private MainActivity main;

    @Before
    public void launch() {
        StandInServer.fresh();
        main = AppRun.launch();
    }

    private Menu menu() {
        // Robolectric's shadow returns the options menu the activity created, so items can be
        // looked up by id without opening the overflow.
        return shadowOf(main).getOptionsMenu();
    }

    private void choose(MenuItem item) {
        // Delivers the selection the way a tap on the options panel would. AppRun.settle then runs
        // before the caller reads any result, such as the restart intent or the new fragment.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        AppRun.settle();
    }

    private void assertBrowserOpens(String url) {
        // Consumes the next started intent, so calls must follow the order of the taps. Each tap
        // must start one ACTION_VIEW intent whose data string equals url exactly, trailing slash
        // included.
        Intent intent = AppRun.nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getData().toString());
    }

    @Test
    public void pickingALanguageStoresItsTranslationsAndShowsThem() {
        SubMenu languages = menu().findItem(R.id.action_language).getSubMenu();
        // The submenu is filled after launch, so the test polls until it holds exactly three
        // items, with a limit of 10000, instead of reading it at once.
        AppRun.waitFor("the languages", () -> languages.size() == 3, 10000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < languages.size(); i++) names.add(languages.getItem(i).getTitle().toString());
        assertTrue(names.containsAll(Arrays.asList("English", "中文", "Deutsch")));

        // The service lists Deutsch first; its menu item is its language id, 3.
        MenuItem deutsch = null;
        // Searched by title rather than index, because the menu keeps the service's order.
        for (int i = 0; i < languages.size(); i++) if (languages.getItem(i).getTitle().toString().equals("Deutsch")) deutsch = languages.getItem(i);
        choose(deutsch);
        // Picking a language does not switch the text in place. It stores langId 3 in MyPrefs and
        // starts MainActivity again, so the test captures that intent and opens it itself with
        // AppRun.open.
        Intent restart = AppRun.nextIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(3, main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("langId", 0));
        MainActivity again = AppRun.open(restart);
        // Only the reopened activity shows the German texts; drawer row 0 and the home heading and
        // search button prove the translations were stored and applied.
        assertEquals("Startseite", AppRun.drawerRows(again).get(0));
        View home = AppRun.shown(again, MerchantSearchFragment.class).getView();
        assertEquals("LEOcoin-Händler sind überall", AppRun.text(home, R.id.QuickSearchText));
        assertEquals("Suchen", AppRun.text(home, R.id.btn2));
    }

    @Test
    public void searchIconGoesHome() {
        // Leaving home for About first proves the search item navigates back, not merely that home
        // is still showing.
        AppRun.tapDrawerRow(main, 1);
        AppRun.shown(main, AboutFragment.class);
        choose(menu().findItem(R.id.menu_search));
        AppRun.shown(main, MerchantSearchFragment.class);
    }

    @Test
    public void aboutPageShowsItsText() {
        AppRun.tapDrawerRow(main, 1);
        View about = AppRun.shown(main, AboutFragment.class).getView();
        assertEquals("LEOcoin", AppRun.text(about, R.id.lblHeading));
        assertEquals("PRIVATE", AppRun.text(about, R.id.txtHeading1));
    }

    @Test
    public void merchantProgramShowsItsText() {
        AppRun.tapDrawerRow(main, 2);
        View program = AppRun.shown(main, ProgramFragment.class).getView();
        assertEquals("LEOcoin Merchants", AppRun.text(program, R.id.lbl1));
        assertEquals("Why LEOcoin Merchants?", AppRun.text(program, R.id.lbl3));
        // Only the tail of the HTML is compared, so earlier markup and paragraphs may change
        // without failing the test.
        assertTrue(htmlOf(program, R.id.txtHeading1Description).endsWith("No fee to join. No special equipment needed to get started.</p></body></html>"));
    }

    /** The page a description view holds, loaded as HTML (a '#' in it ends a data URL). */
    private static String htmlOf(View page, int id) {
        // The shadow keeps only the last loadDataWithBaseURL call and returns null if the view was
        // filled another way, such as loadUrl; the assertNotNull catches that case.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) page.findViewById(id)).getLastLoadDataWithBaseURL();
        assertNotNull("loaded as HTML", loaded);
        assertEquals("text/html", loaded.mimeType);
        return loaded.data;
    }

    @Test
    public void getStartedLinksToTheWalletAppAndToSearch() {
        AppRun.tapDrawerRow(main, 3);
        View page = AppRun.shown(main, GetStartedFragment.class).getView();
        // The inline style holds a '#' colour, so this check passes only when the page arrived
        // whole as data.
        assertTrue(htmlOf(page, R.id.txtHeading1Description).contains("background-color:#e6ecf4;padding:10px;"));
        // Each tap is checked before the next, because assertBrowserOpens takes intents in order;
        // the last tap starts no intent and swaps the fragment instead.
        AppRun.tap(page.findViewById(R.id.btnDownloadWallet));
        assertBrowserOpens("https://play.google.com/store/apps/details?id=com.example.wallet");
        AppRun.tap(page.findViewById(R.id.btnPinInetrest));
        assertBrowserOpens("http://www.pinterest.com/ExampleOrg/");
        AppRun.tap(page.findViewById(R.id.btnSearchMerchant));
        AppRun.shown(main, MerchantSearchFragment.class);
    }

    @Test
    public void videoTutorialRowPlaysItsVideo() {
        AppRun.tapDrawerRow(main, 4);
        ListView videos = (ListView) AppRun.shown(main, VideoTutorialFragment.class).getView().findViewById(R.id.video_list);
        List<View> rows = AppRun.rows(videos);
        assertEquals(2, rows.size());
        AppRun.tap(rows.get(0).findViewById(R.id.ll1));
        Intent play = AppRun.nextIntent();
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        // PlayVideo receives its URL in the STRING_I_NEED extra; only the prefix is checked, so
        // the video id may vary.
        String url = play.getStringExtra("STRING_I_NEED");
        assertTrue(url.startsWith("http://view.vzaar.com/"));

        // The captured intent is built into a PlayVideo by hand, since Robolectric records started
        // activities without running them.
        ActivityController<PlayVideo> player = Robolectric.buildActivity(PlayVideo.class, play).setup();
        assertEquals(url, shadowOf((WebView) player.get().findViewById(R.id.webView)).getLastLoadedUrl());
        // recreate runs the destroy-and-create path of a configuration change, and the WebView in
        // the new instance must load the same url again.
        player.recreate();
        assertEquals("the video is loaded again after a rotation", url,
                shadowOf((WebView) player.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void homeSocialButtonsOpenTheirPages() {
        View home = AppRun.shown(main, MerchantSearchFragment.class).getView();
        // buttons and urls are parallel arrays: entry i of one pairs with entry i of the other.
        // The loop runs over buttons.length, so both must keep the same length.
        int[] buttons = {R.id.btnTwitter, R.id.btnReddit, R.id.btnFacebook, R.id.lbtnWebURL, R.id.btnGoogle, R.id.btnYoutube};
        String[] urls = {"https://twitter.com/ExampleOrg", "https://www.reddit.com/r/ExampleOrg/",
                "https://www.facebook.com/ExampleOrg", "http://merchants.example/",
                "https://plus.google.com/000000000000000000000", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"};
        for (int i = 0; i < buttons.length; i++) {
            AppRun.tap(home.findViewById(buttons[i]));
            assertBrowserOpens(urls[i]);
        }
    }

    @Test
    public void loggedInDrawerLinksToTradingAndTheWallet() {
        // commit writes the token synchronously, so the launch on the next line already reads a
        // logged-in session; main from launch() stays logged out.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("token", "a-session").commit();
        MainActivity loggedIn = AppRun.launch();
        // Rows 17 and 18 exist only in the logged-in drawer. Row 17 is checked by title before the
        // tap, so a shifted row list fails here instead of opening the wrong link.
        assertEquals("Start Trading", AppRun.drawerRows(loggedIn).get(17));
        AppRun.tapDrawerRow(loggedIn, 17);
        assertBrowserOpens("https://www.exchange.example");
        AppRun.tapDrawerRow(loggedIn, 18);
        assertBrowserOpens("https://www.merchants.example/");
    }
}
