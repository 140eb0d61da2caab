/*
 * Exercises the merchant search on the home screen, run over the merchants synced from
 * StandInServer at launch. A search is set up either by typing a name and location and picking a
 * category in the ddlCountry spinner, or by tapping a country button. The results are read back as
 * rows through AppRun.resultRows. Each row is then checked for its contact links, which start
 * dial, mail and view intents, and for its merchant box, which opens a CustomDialogDetail card.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import melvero.common.entity.CustomDialogDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import webservice.StandInServer;

/** Searching the stored merchants, the result rows and the detail card. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * A fresh activity for each test, after the server data is reset, so results depend only on
     * the seeded merchants.
     */
    private MainActivity main;

    @Before
    public void launch() {
        StandInServer.fresh();
        main = AppRun.launch();
    }

    private View home() {
        // Re-read after every back press, since the view held before a search may no longer be the
        // one shown.
        return AppRun.shown(main, MerchantSearchFragment.class).getView();
    }

    private List<View> quickSearch(int countryButton) {
        // A country button runs the search at once, with no name or category entered, and the rows
        // shown afterwards are returned.
        AppRun.tap(home().findViewById(countryButton));
        return AppRun.resultRows(main);
    }

    @Test
    public void searchByNameCategoryAndLocationListsTheMatches() {
        View home = home();
        ((EditText) home.findViewById(R.id.editText1)).setText("Books");
        Spinner category = (Spinner) home.findViewById(R.id.ddlCountry);
        // Position 0 is the Category placeholder, so the real categories start at 1 and position 2
        // is Retail.
        assertEquals("Category", category.getItemAtPosition(0).toString());
        category.setSelection(2);
        // settle runs before getSelectedItem is read back, so the check sees the selection after
        // any pending work.
        AppRun.settle();
        assertEquals("Retail", category.getSelectedItem().toString());
        ((EditText) home.findViewById(R.id.txtLocation)).setText("Germany");
        AppRun.tap(home.findViewById(R.id.btn2));
        // The name Books, category Retail and location Germany together narrow the data to one
        // merchant; names gives the rows' merchant names in list order.
        assertEquals(Arrays.asList("Berlin Books"), AppRun.names(AppRun.resultRows(main)));

        AppRun.back(main);
        home = home();
        ((EditText) home.findViewById(R.id.editText1)).setText("Nowhere Shop");
        AppRun.tap(home.findViewById(R.id.btn2));
        List<View> rows = AppRun.resultRows(main);
        assertEquals(1, rows.size());
        // With no match the list still holds one row, which carries the no-records text instead of
        // a merchant.
        assertEquals("No records found", AppRun.text(rows.get(0), R.id.txtNoRecordFound).trim());

        AppRun.back(main);
        home = home();
        ((EditText) home.findViewById(R.id.editText1)).setText("");
        category = (Spinner) home.findViewById(R.id.ddlCountry);
        // getCount() - 1 picks the last category whatever the list's length; the assertion message
        // says that list is read from the cache.
        category.setSelection(category.getCount() - 1);
        AppRun.settle();
        assertEquals("the last category, read from the cache", "Electronics", category.getSelectedItem().toString());
        AppRun.tap(home.findViewById(R.id.btn2));
        // An empty name with only a category matches merchants in every country, in the order the
        // list shows them.
        assertEquals(Arrays.asList("Ljubljana IT Repair", "Shoreditch Phones"), AppRun.names(AppRun.resultRows(main)));
    }

    @Test
    public void quickSearchByCountryListsThatCountrysMerchants() {
        assertEquals(Arrays.asList("Berlin Books", "Munich Beer Garden"), AppRun.names(quickSearch(R.id.btnGermany)));
    }

    @Test
    public void resultRowLinksStartTheirIntents() {
        List<View> rows = quickSearch(R.id.btnGermany);
        View berlin = rows.get(0);

        // Tapping the email area shows the email text and hides the phone text, so the row shows
        // one contact detail at a time.
        AppRun.tap(berlin.findViewById(R.id.ll_email));
        assertEquals(View.VISIBLE, berlin.findViewById(R.id.tv_email).getVisibility());
        assertEquals(View.GONE, berlin.findViewById(R.id.tv_phone).getVisibility());

        AppRun.tap(berlin.findViewById(R.id.tv_phone));
        Intent dial = AppRun.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number keeps its spaces inside the tel: URI.
        assertEquals("tel:+49 30 2222222", dial.getData().toString());

        AppRun.tap(berlin.findViewById(R.id.tv_email));
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser intent does, so
        // the SENDTO action and mailto address are read from that inner intent.
        Intent mail = AppRun.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("books@berlin.example", mail.getData().getSchemeSpecificPart());

        // links and urls pair by index and the loop runs over links.length; the URLs must match
        // the stored ones exactly, http or https included.
        int[] links = {R.id.btn_facebook, R.id.btn_twitter, R.id.btn_linkedin};
        String[] urls = {"https://www.facebook.com/berlinbooks", "http://twitter.com/berlinbooks",
                "http://www.linkedin.com/company/berlinbooks"};
        for (int i = 0; i < links.length; i++) {
            AppRun.tap(berlin.findViewById(links[i]));
            Intent view = AppRun.nextIntent();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getData().toString());
        }
        // The second German merchant has no Facebook page, so its button is GONE rather than shown
        // empty.
        assertEquals("a merchant without a Facebook page has no such link", View.GONE,
                rows.get(1).findViewById(R.id.btn_facebook).getVisibility());
    }

    @Test
    public void merchantBoxOpensTheDetailCard() {
        AppRun.tap(quickSearch(R.id.btnGermany).get(0).findViewById(R.id.merchant_box));
        // The tap opens a dialog rather than a screen; getLatestDialog returns the most recent
        // one, which must be row 0's CustomDialogDetail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogDetail);
        assertTrue(dialog.isShowing());
        assertEquals("Berlin Books", AppRun.text(dialog.getWindow().getDecorView(), R.id.txt_merchant_name));
        // The country line joins city and country with a comma and a space.
        assertEquals("Berlin, Germany", AppRun.text(dialog.getWindow().getDecorView(), R.id.txt_merchant_country));
        assertEquals("New and used books", AppRun.text(dialog.getWindow().getDecorView(), R.id.txt_merchant_desc));
    }
}
