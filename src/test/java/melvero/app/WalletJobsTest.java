/*
 * Tests the logged-in merchant screens against StandInServer: attaching and verifying a wallet,
 * the statement, a transfer with its code check, the transfer queue, the back-office links and My
 * Listing. Each test logs in through AppRun and opens screens by drawer row: 10 Attach Wallet, 11
 * statement, 12 transfer, 13 queue, 14 and 16 back office, 15 My Listing. Before reading a screen
 * it waits for the loading dialog to close. Server-side steps such as verifying a wallet,
 * recording a payment or expiring sessions are done on server.state between taps. paidSale leaves
 * a balance of 60 coins.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import melvero.app.helper.MerchantUpdatingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webservice.StandInServer;

/** Wallet, statement, transfer, queue, back-office links and My Listing. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * A full-length address that the attach screen accepts, unlike the short L123 rejected below.
     */
    private static final String WALLET = "LbW9zQ7xK2mP4nR8sT3vY6cE1gH5jN2aZ";

    private StandInServer server;
    private MainActivity main;

    @Before
    public void launch() {
        server = StandInServer.fresh();
        main = AppRun.launch();
    }

    private void logIn(String username) {
        // All accounts here share this password, and the profile dialog shown after login must
        // close before the next step.
        AppRun.logIn(main, username, "Secret1@");
        AppRun.waitForDialogToClose("the profile");
    }

    /** A sale of 30 pounds (60 coins) that the customer has paid. */
    private void paidSale() {
        AppRun.placeOrder(AppRun.quote(main, "Max Muster", "max@example.com", "30"));
        // recordPayment takes the order id that placeOrder stored under orderid, so the server
        // marks exactly the order just placed as paid.
        server.state.recordPayment(Integer.parseInt(AppRun.prefs().getString("orderid", null)));
    }

    private View open(int row, Class<?> screen) {
        AppRun.tapDrawerRow(main, row);
        View page = ((android.support.v4.app.Fragment) AppRun.shown(main, screen)).getView();
        // Waits for the loading dialog, so fields read afterwards hold the server's data.
        AppRun.waitForDialogToClose("the screen's data");
        return page;
    }

    private void attachedAndVerifiedWallet() {
        View page = open(10, AttachWalletFragment.class);
        AppRun.type(page, R.id.et_wallet_id, WALLET);
        AppRun.tap(page.findViewById(R.id.btnAttach));
        AppRun.waitForDialogToClose("the attachment");
        server.state.verifyWallet("berlinbooks");
        // Reopened after verifyWallet, so the screen reloads and reads the verified status.
        open(10, AttachWalletFragment.class);
    }

    @Test
    public void attachedWalletIsPendingThenVerifiedWhichOpensTransferAndQueue() {
        logIn("berlinbooks");
        View page = open(10, AttachWalletFragment.class);
        AppRun.type(page, R.id.et_wallet_id, "L123");
        AppRun.tap(page.findViewById(R.id.btnAttach));
        // A too-short address fails the field check, and the error is set on the input itself.
        assertEquals("Enter Wallet Address", ((TextView) page.findViewById(R.id.et_wallet_id)).getError().toString());

        AppRun.type(page, R.id.et_wallet_id, WALLET);
        AppRun.tap(page.findViewById(R.id.btnAttach));
        AppRun.waitForDialogToClose("the attachment");
        // The server keeps the wallet under the merchant's id, not under the username.
        assertEquals(WALLET, server.state.wallets.get(server.state.merchantByUsername("berlinbooks").id).address);
        assertTrue(AppRun.text(page, R.id.lbl_second).contains("verified automatically in next 10 minutes"));
        // Before verification the transfer row refuses with a toast and leaves Attach Wallet on
        // screen.
        AppRun.tapDrawerRow(main, 12);
        assertEquals("Your Wallet verification is required", ShadowToast.getTextOfLatestToast());
        AppRun.shown(main, AttachWalletFragment.class);

        server.state.verifyWallet("berlinbooks");
        page = open(10, AttachWalletFragment.class);
        assertEquals("Your wallet is attached and verified.", AppRun.text(page, R.id.lbl_first));
        // walletStatus is stored as the string true, not as a boolean.
        assertEquals("true", AppRun.prefs().getString("walletStatus", null));
        open(12, TransferFragment.class);
        open(13, TransferQueueFragment.class);
    }

    @Test
    public void pendingWalletCountdownGoesOnWhenTheScreenIsOpenedAgain() {
        logIn("berlinbooks");
        View page = open(10, AttachWalletFragment.class);
        AppRun.type(page, R.id.et_wallet_id, WALLET);
        AppRun.tap(page.findViewById(R.id.btnAttach));
        AppRun.waitForDialogToClose("the attachment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The screen takes up the minutes left, and counts them down.
        View again = open(10, AttachWalletFragment.class);
        // replaceAll strips every non-digit, so a label such as 9 minutes left becomes 9; any
        // other digits in the text would be joined into the number.
        int shown = Integer.parseInt(AppRun.text(again, R.id.lbl_first).replaceAll("\\D+", ""));
        // The range allows for rounding after one of the 10 announced minutes has passed.
        assertTrue(shown >= 8 && shown <= 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // One more idle minute on the same view must lower the number by exactly one, so the
        // countdown keeps running on the reopened screen.
        assertEquals(shown - 1, Integer.parseInt(AppRun.text(again, R.id.lbl_first).replaceAll("\\D+", "")));
    }

    @Test
    public void anExpiredSessionClosesTheWalletScreensDialog() {
        logIn("berlinbooks");
        // After sessions expire the wallet request fails, and the test only requires the screen's
        // dialog to close rather than hang.
        server.state.expireSessions();
        AppRun.tapDrawerRow(main, 10);
        AppRun.waitForDialogToClose("the wallet");
    }

    /** Attaches another wallet from the Attach Wallet screen of a verified one. */
    private void changeWallet(String address) {
        View page = open(10, AttachWalletFragment.class);
        // On a verified wallet the address input is reached through the change link, which is
        // clicked before typing.
        page.findViewById(R.id.lbl_change_wallet).performClick();
        AppRun.type(page, R.id.et_wallet_id, address);
        AppRun.tap(page.findViewById(R.id.btnAttach));
        AppRun.waitForDialogToClose("the attachment");
    }

    private void waitForAttachWallet() {
        AppRun.waitFor("Attach Wallet", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof AttachWalletFragment, 10000);
    }

    @Test
    public void aWalletNoLongerVerifiedSendsTransferAndQueueToAttachWallet() {
        logIn("berlinbooks");
        attachedAndVerifiedWallet();
        // A new, unverified address makes the transfer row send the user back to Attach Wallet
        // with the toast below.
        changeWallet("LcX8yR6wJ3nQ5mT9pV2kZ7dF4hG1sB3aE");
        AppRun.tapDrawerRow(main, 12);
        waitForAttachWallet();
        assertEquals("Wallet is not attached or verified", ShadowToast.getTextOfLatestToast());

        // Verifying the second address and then switching back to WALLET leaves an unverified
        // address again, and the queue row shows its own message.
        server.state.verifyWallet("berlinbooks");
        changeWallet(WALLET);
        AppRun.tapDrawerRow(main, 13);
        waitForAttachWallet();
        assertEquals("Wallet is not attached", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statementListsTheRowsAndBalances() {
        logIn("berlinbooks");
        View empty = open(11, MerchantLedgerFragment.class);
        assertEquals("No records found", AppRun.text(empty, R.id.norecord).trim());

        paidSale();
        View page = open(11, MerchantLedgerFragment.class);
        // 60 is the 60 coins from paidSale.
        assertEquals("60", AppRun.text(page, R.id.Merchant_Leocoin_account_balance_textView).trim());
        List<View> rows = AppRun.rows((ListView) page.findViewById(R.id.listView1));
        assertEquals(1, rows.size());
        assertTrue(AppRun.text(rows.get(0), R.id.detail).startsWith("Payment of invoice #"));
        assertEquals("60", AppRun.text(rows.get(0), R.id.Balance));
    }

    @Test
    public void transferToTheWalletNeedsTheCodeAndTheBalance() {
        logIn("berlinbooks");
        paidSale();
        attachedAndVerifiedWallet();
        View page = open(12, TransferFragment.class);
        assertEquals("60", AppRun.text(page, R.id.Merchant_LeoCoin_account_balance_textView));

        // 100 is more than the 60 balance, so the transfer is refused before any code is checked.
        AppRun.type(page, R.id.et_trasfer_coin, "100");
        AppRun.type(page, R.id.et_code, "123456");
        AppRun.tap(page.findViewById(R.id.btnTransfer));
        assertEquals("Invalid transfer value", ShadowToast.getTextOfLatestToast());

        AppRun.tap(page.findViewById(R.id.btnGetCode));
        AppRun.waitForDialogToClose("the code");
        String code = server.state.lastCodeSentTo("berlinbooks");
        AppRun.type(page, R.id.et_trasfer_coin, "20");
        // Picks a code certain to differ from the one sent: if that code is 000000 it types
        // 111111, otherwise 000000.
        AppRun.type(page, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        AppRun.tap(page.findViewById(R.id.btnTransfer));
        AppRun.waitForDialogToClose("the transfer");
        assertEquals("Verification code is wrong", ShadowToast.getTextOfLatestToast());

        AppRun.type(page, R.id.et_trasfer_coin, "20");
        AppRun.type(page, R.id.et_code, code);
        AppRun.tap(page.findViewById(R.id.btnTransfer));
        // The success toast may come after the request, so the test polls for it; the balance then
        // reads 60 - 20 = 40.
        AppRun.waitFor("the transfer", () -> "LC sent successfully".equals(ShadowToast.getTextOfLatestToast()), 10000);
        AppRun.waitForDialogToClose("the balance");
        assertEquals("40", AppRun.text(page, R.id.Merchant_LeoCoin_account_balance_textView));

        View queue = open(13, TransferQueueFragment.class);
        AppRun.waitFor("the queue", () -> ((ListView) queue.findViewById(R.id.listView1)).getAdapter() != null, 10000);
        List<View> rows = AppRun.rows((ListView) queue.findViewById(R.id.listView1));
        assertEquals(1, rows.size());
        assertEquals(WALLET, AppRun.text(rows.get(0), R.id.detail));
        // The queue shows the amount as a decimal, 20.0, while the balances show whole numbers.
        assertEquals("20.0", AppRun.text(rows.get(0), R.id.Invoicetotal));
        assertEquals("Pending", AppRun.text(rows.get(0), R.id.Eight));
        assertEquals("40", AppRun.text(queue, R.id.Merchant_LeoCoin_account_balance_textView));
    }

    @Test
    public void transferRefusesAnAmountItCannotCheck() {
        logIn("berlinbooks");
        paidSale();
        attachedAndVerifiedWallet();
        // With the server unreachable the balance never loads, so even 20, within the real 60, is
        // refused.
        server.state.unreachable = true;
        View page = open(12, TransferFragment.class);
        AppRun.type(page, R.id.et_trasfer_coin, "20");
        AppRun.type(page, R.id.et_code, "123456");
        AppRun.tap(page.findViewById(R.id.btnTransfer));
        assertEquals("with no balance known, no amount passes", "Invalid transfer value", ShadowToast.getTextOfLatestToast());

        server.state.unreachable = false;
        page = open(12, TransferFragment.class);
        AppRun.type(page, R.id.et_trasfer_coin, ".");
        // A lone dot is not a number; the toast shadow is reset so the assertion can only pass on
        // a toast from this tap.
        ShadowToast.reset();
        AppRun.tap(page.findViewById(R.id.btnTransfer));
        assertEquals("Invalid transfer value", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOfficePagesTellWhyTheyHaveNoLink() {
        logIn("berlinbooks");
        server.state.unreachable = true;
        View page = open(16, SupportFragment.class);
        // Without a connection the page shows a toast and hides the label that would hold the
        // link.
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.lbl_first).getVisibility());

        server.state.unreachable = false;
        // Reachable again but with an expired session, the page shows the server's token message
        // as the toast.
        server.state.expireSessions();
        open(16, SupportFragment.class);
        assertEquals("Token doesn't exist or expired", ShadowToast.getTextOfLatestToast());
    }

    private String backOfficeLink(int row) {
        View page = open(row, SupportFragment.class);
        CharSequence text = ((TextView) page.findViewById(R.id.lbl_first)).getText();
        // The label's text must be a Spanned holding exactly one URLSpan; plain String text would
        // fail the cast.
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        return links[0].getURL();
    }

    @Test
    public void membershipAndSupportPagesLinkToTheBackOffice() {
        logIn("berlinbooks");
        // Both links carry the member's username; only the prefix is compared, so later parameters
        // may vary.
        assertTrue(backOfficeLink(14).startsWith(StandInServer.BASE + "/backoffice/ActivateFree?member=berlinbooks"));
        assertTrue(backOfficeLink(16).startsWith(StandInServer.BASE + "/backoffice/Support?member=berlinbooks"));
    }

    @Test
    public void myListingShowsTheApprovalMessageUntilTheListingIsApproved() {
        // hamburghats owns a listing that is not yet approved, so My Listing shows the message row
        // instead of a merchant.
        logIn("hamburghats");
        AppRun.tapDrawerRow(main, 15);
        List<View> rows = AppRun.resultRows(main);
        assertTrue(AppRun.text(rows.get(0), R.id.txtNoRecordFound).contains("Your listing has not been approved yet."));

        server.state.approve(server.state.merchantByUsername("hamburghats"));
        // The approval appears only after the refresh service syncs, so the test runs the service
        // from its recorded intent and idles the 30 minutes it waits.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MerchantUpdatingService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        AppRun.settle();
        AppRun.tapDrawerRow(main, 15);
        assertEquals(java.util.Arrays.asList("Hamburg Hat Shop"), AppRun.names(AppRun.resultRows(main)));
    }
}
