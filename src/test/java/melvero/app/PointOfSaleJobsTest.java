/*
 * Runs the merchant's point of sale against StandInServer. Each test starts with a fresh server,
 * launches the app and logs in, then waits for the profile. It checks the screens the user sees,
 * and the server's records of orders, payments and mail, through server.state. The shared
 * preferences link one step to the next: the quote and the order leave the customer, the amount
 * and orderid there, and the history's detail button overwrites orderid. Tests that change the
 * default locale or make the server unreachable restore these before they end.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.State;
import webservice.StandInServer;

/** The point of sale, the invoice and the invoice history. */
@RunWith(RobolectricTestRunner.class)
public class PointOfSaleJobsTest {

    /**
     * Kept so a test can read and change the server's state: its orders, outbox, payments,
     * reachability and sessions.
     */
    private StandInServer server;
    private MainActivity main;

    @Before
    public void logIn() {
        server = StandInServer.fresh();
        main = AppRun.launch();
        AppRun.logIn(main, "berlinbooks", "Secret1@");
        // Log-in is followed by a second ProgressDialog for the profile. Its currency is what
        // later totals show, so the tests wait for it.
        AppRun.waitForDialogToClose("the profile");
    }

    /**
     * The message of the latest alert dialog of the test, or null if none has opened. An older
     * alert stays the latest until another opens.
     */
    private static String alert() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void customerIsFoundByUserNameOrIsAWalkInAndAnAmountIsNeeded() {
        View page = AppRun.pointOfSale(main);
        AppRun.tap(page.findViewById(R.id.btnDone));
        // Done with neither a user name nor the walk-in box only warns and starts nothing.
        assertEquals("Please select username or check Walk in Customer to proceed!!!", alert());

        AppRun.type(page, R.id.txtCustomerName, "annsmith");
        AppRun.tap(page.findViewById(R.id.search_username_button));
        AppRun.waitForDialogToClose("the customer");
        assertEquals("Ann Smith", AppRun.text(page, R.id.txtUserName));
        assertEquals("ann.smith@example.com", AppRun.text(page, R.id.txtEmail));
        // A customer found by user name fills the name and email and hides the walk-in checkbox.
        assertEquals(View.GONE, page.findViewById(R.id.is_Walk_in_customer_CheckBox).getVisibility());

        AppRun.tap(page.findViewById(R.id.btnDone));
        assertEquals("Please enter amount.", alert());
        AppRun.type(page, R.id.txtOthers, "12.5");
        // The currency name is what the profile stored: the text before the "-" of "GBP - Pound sterling".
        assertEquals("GBP  12.5", AppRun.text(page, R.id.lblTotal));
        // Done starts ScanCode and stores the customer and the amount in the shared preferences.
        AppRun.tap(page.findViewById(R.id.btnDone));
        assertEquals(ScanCode.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        assertEquals("Ann Smith", AppRun.prefs().getString("customername", null));
        assertEquals("annsmith", AppRun.prefs().getString("customerusername", null));
        assertEquals("12.5", AppRun.prefs().getString("otheramount", null));
    }

    @Test
    public void quoteInCoinsThenNextPlacesThePendingOrder() {
        ScanCode scan = AppRun.quote(main, "Max Muster", "max@example.com", "12.5");
        View screen = scan.getWindow().getDecorView();
        // Each worked case quotes two coins per unit of the amount: 12.5 gives 25 here, and 30
        // gives 60.0 on the invoice.
        assertEquals("GBP 12.5", AppRun.text(screen, R.id.lblTotalAmount));
        assertEquals("25", AppRun.text(screen, R.id.lblTotalLEOcoin));
        String address = AppRun.text(screen, R.id.lblWalletAddress);
        assertTrue(address.startsWith("L"));
        assertEquals("Please pay 25 LEOcoin to the address above.", AppRun.text(screen, R.id.textView1177));
        ImageView qr = (ImageView) screen.findViewById(R.id.imgQRCode);
        assertNotNull(qr.getDrawable());
        // The QR image is loaded through ImageLoader, from a URI that holds the wallet address and
        // the amount as 25.0.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(qr).contains("LEOcoin:" + address + "?amount=25.0&"));

        AppRun.placeOrder(scan);
        // placeOrder leaves the new order's id under orderid, and the server's record is looked up
        // by that id.
        State.Order order = server.state.order(Integer.parseInt(AppRun.prefs().getString("orderid", null)));
        assertEquals("Max Muster (Walk-in-Customer)", order.customerName);
        assertEquals(address, order.walletAddress);
        assertEquals(25, order.totalLeoCoin, 1e-9);
        assertEquals("Pending", order.status);
    }

    @Test
    public void invoiceShowsTheOrderAndCheckStatusSeesThePayment() {
        Invoice invoice = AppRun.placeOrder(AppRun.quote(main, "Max Muster", "max@example.com", "30"));
        View screen = invoice.getWindow().getDecorView();
        int orderId = Integer.parseInt(AppRun.prefs().getString("orderid", null));
        assertEquals("Invoice # " + orderId, AppRun.text(screen, R.id.lblInvoiceNumber));
        assertEquals("Name : Max Muster (Walk-in-Customer)", AppRun.text(screen, R.id.lblCustomerName));
        // 30 quoted at two coins each gives 60.0, in the invoice's own number format.
        assertEquals("60.0", AppRun.text(screen, R.id.lblTotalLeocoin));
        assertEquals("Pending", AppRun.text(screen, R.id.lblPaymentStatus));

        AppRun.tap(screen.findViewById(R.id.btnChechStatus));
        AppRun.waitForDialogToClose("the status");
        assertEquals("Pending", AppRun.text(screen, R.id.lblPaymentStatus));
        // Recording the payment on the server is what lets the next check see Completed.
        server.state.recordPayment(orderId);
        AppRun.tap(screen.findViewById(R.id.btnChechStatus));
        // Polled because the status arrives from a background request.
        AppRun.waitFor("the new status", () -> AppRun.text(screen, R.id.lblPaymentStatus).equals("Completed"), 10000);
    }

    @Test
    public void whereDecimalsTakeACommaTheOrderCarriesTheQuotedCoins() {
        Locale before = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma and groups thousands with a dot; finally
        // restores the default so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            ScanCode scan = AppRun.quote(main, "Max Muster", "max@example.com", "600.5");
            // The 1201 coins quoted for 600.5 show as 1.201 in German grouping, yet the order must
            // carry 1201, not 1.201.
            assertEquals("1.201", AppRun.text(scan.getWindow().getDecorView(), R.id.lblTotalLEOcoin));
            AppRun.placeOrder(scan);
            State.Order order = server.state.order(Integer.parseInt(AppRun.prefs().getString("orderid", null)));
            assertEquals(600.5, order.grandTotal, 1e-9);
            assertEquals(1201, order.totalLeoCoin, 1e-9);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aFailedQuoteOrOrderIsToldAndPlacesNothing() {
        server.state.unreachable = true;
        ScanCode scan = AppRun.quote(main, "Max Muster", "max@example.com", "12.5");
        // With the server unreachable the quote fails with a toast, and Next stays disabled so no
        // order can be placed.
        assertEquals("The amount could not be converted to LEOcoin", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.findViewById(R.id.btnInvoice).isEnabled());

        server.state.unreachable = false;
        scan = AppRun.quote(main, "Max Muster", "max@example.com", "12.5");
        server.state.unreachable = true;
        // Made unreachable only after a good quote, so the failure comes from the order itself.
        AppRun.tap(scan.findViewById(R.id.btnInvoice));
        AppRun.waitForDialogToClose("the order");
        assertEquals("The order could not be placed", ShadowToast.getTextOfLatestToast());
        server.state.unreachable = false;
        server.state.expireSessions();
        AppRun.tap(scan.findViewById(R.id.btnInvoice));
        AppRun.waitForDialogToClose("the order");
        // An expired session has its own toast, and ScanCode stays open so the user can try again.
        assertEquals("Token is invalid or expired", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        // None of the three failures may leave an order on the server.
        assertTrue(server.state.orders.isEmpty());
    }

    @Test
    public void invoiceIsDownloadedUnderLeoCoin() {
        Invoice invoice = AppRun.placeOrder(AppRun.quote(main, "Max Muster", "max@example.com", "30"));
        AppRun.tap(invoice.findViewById(R.id.download_invoice_button));
        AppRun.waitFor("the download", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Invoice has been downloaded", ShadowToast.getTextOfLatestToast());
        // The file name joins the stored orderid to the invoice- prefix, under LeoCoin/files on
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(),
                "LeoCoin/files/invoice-" + AppRun.prefs().getString("orderid", null) + ".html");
        assertTrue(file.isFile());
    }

    @Test
    public void invoiceIsMailedToTheCustomer() {
        Invoice invoice = AppRun.placeOrder(AppRun.quote(main, "Max Muster", "max@example.com", "30"));
        AppRun.tap(invoice.findViewById(R.id.email_invoice_button));
        AppRun.waitFor("the mail", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Invoice has been mailed", ShadowToast.getTextOfLatestToast());
        // The newest mail in the outbox must go to the email typed in the quote.
        State.Mail mail = server.state.outbox.get(server.state.outbox.size() - 1);
        assertEquals("max@example.com", mail.to);
        assertTrue(mail.subject.startsWith("Invoice #" + AppRun.prefs().getString("orderid", null)));
    }

    private List<String> historyNumbers(View page) {
        // Waits for any load of the history first. A list that has no adapter yet has shown
        // nothing, so it counts as empty.
        AppRun.waitForDialogToClose("the history");
        ListView list = (ListView) page.findViewById(R.id.invoiceListPager);
        List<String> numbers = new java.util.ArrayList<String>();
        if (list.getAdapter() == null) return numbers;
        for (View row : AppRun.rows(list)) numbers.add(AppRun.text(row, R.id.lblInvoiceNo));
        return numbers;
    }

    @Test
    public void historyListsTheOrdersByStatusAndByNumberAndOpensTheirInvoice() {
        AppRun.placeOrder(AppRun.quote(main, "First Buyer", "first@example.com", "10"));
        String first = AppRun.prefs().getString("orderid", null);
        AppRun.placeOrder(AppRun.quote(main, "Second Buyer", "second@example.com", "20"));
        String second = AppRun.prefs().getString("orderid", null);
        // Only the first order is paid, so the two status filters tell the orders apart.
        server.state.recordPayment(Integer.parseInt(first));

        AppRun.tapDrawerRow(main, 9);
        View page = AppRun.shown(main, InvoiceHistoryFragment.class).getView();
        AppRun.settle();
        // Unfiltered, the newest order comes first.
        assertEquals(Arrays.asList(second, first), historyNumbers(page));

        Spinner status = (Spinner) page.findViewById(R.id.invoice_history_InvoiceStatus_spinner);
        // Position 1 of the status spinner shows only completed orders, position 2 only pending
        // ones.
        status.setSelection(1);
        AppRun.settle();
        assertEquals(Arrays.asList(first), historyNumbers(page));
        status.setSelection(2);
        AppRun.settle();
        assertEquals(Arrays.asList(second), historyNumbers(page));

        AppRun.type(page, R.id.txtInvoiceNo, first);
        AppRun.tap(page.findViewById(R.id.lblInvoiceText));
        // A search by number stays within the chosen status filter, so the paid order is not found
        // under Pending.
        assertEquals("a pending search does not find a completed order", Arrays.asList(), historyNumbers(page));
        status.setSelection(1);
        AppRun.settle();
        AppRun.waitForDialogToClose("the history");
        AppRun.type(page, R.id.txtInvoiceNo, first);
        AppRun.tap(page.findViewById(R.id.lblInvoiceText));
        AppRun.waitForDialogToClose("the search");
        List<View> rows = AppRun.rows((ListView) page.findViewById(R.id.invoiceListPager));
        assertEquals(first, AppRun.text(rows.get(0), R.id.lblInvoiceNo));
        assertEquals("Completed", AppRun.text(rows.get(0), R.id.lblPaymentStatus));

        // orderid is set to the other order first, so the assertion below proves the detail button
        // overwrites it.
        AppRun.prefs().edit().putString("orderid", second).commit();
        AppRun.tap(rows.get(0).findViewById(R.id.btndetail));
        assertEquals(first, AppRun.prefs().getString("orderid", null));
        assertEquals(Invoice.class.getName(), AppRun.nextIntent().getComponent().getClassName());
    }

    @Test
    public void historyTellsWhatItCannotShow() {
        AppRun.placeOrder(AppRun.quote(main, "First Buyer", "first@example.com", "10"));
        AppRun.tapDrawerRow(main, 9);
        View page = AppRun.shown(main, InvoiceHistoryFragment.class).getView();
        AppRun.settle();
        // The one order placed must be listed before the filter is set to Pending.
        assertEquals(1, historyNumbers(page).size());
        ((Spinner) page.findViewById(R.id.invoice_history_InvoiceStatus_spinner)).setSelection(2);
        AppRun.settle();
        AppRun.waitForDialogToClose("the history");

        // Twenty digits is beyond the range of int and long, and the search is refused with a
        // toast.
        AppRun.type(page, R.id.txtInvoiceNo, "99999999999999999999");
        AppRun.tap(page.findViewById(R.id.lblInvoiceText));
        assertEquals("Please enter a valid invoice number", ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) page.findViewById(R.id.invoiceListPager);
        server.state.unreachable = true;
        AppRun.tap(page.findViewById(R.id.btnRefreshInvoice));
        AppRun.waitForDialogToClose("the history");
        assertEquals("Internet connection failed to load history", ShadowToast.getTextOfLatestToast());
        // After a failed refresh the list must be empty, not still showing the earlier rows.
        assertEquals("the list shows no stale rows", 0, list.getCount());

        server.state.unreachable = false;
        // With the server reachable again but the sessions expired, the refresh gets the token
        // message.
        server.state.expireSessions();
        AppRun.tap(page.findViewById(R.id.btnRefreshInvoice));
        AppRun.waitForDialogToClose("the history");
        assertEquals("Token is invalid or expired", ShadowToast.getTextOfLatestToast());
    }
}
