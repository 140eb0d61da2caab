/*
 * Drives the app's account screens end to end under Robolectric against the StandInServer: it
 * launches MainActivity, taps drawer rows, types into fields and answers the gallery and crop
 * activities the app starts, then checks toasts, field errors, shared preferences and the
 * merchants the server stored. Native graphics mode lets the tests create, compress and draw real
 * bitmaps. Each test starts from a fresh server state and a newly launched activity, and the
 * merchants berlinbooks, munichbeer and riocafe log in with Secret1@.
 */
package melvero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import melvero.app.helper.WorkaroundMapFragmentBaidu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.StandInServer;

/** Sign-up, registration, log-in, profile, picture, password, log-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void launch() {
        // A fresh state per test keeps changes such as a new password or an ended session from
        // reaching other tests.
        server = StandInServer.fresh();
        main = AppRun.launch();
    }

    /**
     * Returns the error text the form put on the field; a field without an error makes the
     * caller's toString throw.
     */
    private static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    private static void select(View root, int spinnerId, String item) {
        Spinner spinner = (Spinner) root.findViewById(spinnerId);
        // A spinner counts as loaded only when it holds more than one entry; the wait gives up
        // after the 10000 timeout.
        AppRun.waitFor("the choices of " + item, () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1, 10000);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Entries are compared by their trimmed text, so padding around a choice does not
            // matter.
            if (spinner.getAdapter().getItem(i).toString().trim().equals(item)) {
                spinner.setSelection(i);
                // Settling lets the selection listener run, such as the country choice updating
                // the dialling code.
                AppRun.settle();
                return;
            }
        }
        throw new AssertionError(item + " is not a choice");
    }

    /** Picks "Choose from Gallery" in the app's "Add Photo!" dialog and answers as the gallery does. */
    private void pickFromGallery(Uri picture) {
        // The chooser must be the latest alert dialog, and its item 0 is the gallery choice.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Photo!", shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(0);
        AppRun.settle();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // The app starts a chooser, so the pick intent is read from the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, gallery.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // The result is delivered against the chooser's own intent, as the activity would receive
        // it.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        AppRun.settle();
    }

    /** Answers the app's crop request as the crop app does: the cropped picture in the file asked for. */
    private void cropTo(int colour) throws IOException {
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The crop must be the next activity started for a result after the gallery pick.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(320, 356, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        // The JPEG goes to the path named in EXTRA_OUTPUT and the result intent carries no data,
        // so the app must read the picture from the file it asked for.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AppRun.settle();
    }

    private View openSignUpForm(String email) {
        // Drawer row 5 opens HomeFragment, whose btn2 accepts the email in editText1 and moves on
        // to the merchant sign-up form.
        AppRun.tapDrawerRow(main, 5);
        View start = AppRun.shown(main, HomeFragment.class).getView();
        AppRun.type(start, R.id.editText1, email);
        AppRun.tap(start.findViewById(R.id.btn2));
        return AppRun.shown(main, MerchantSignUpFragment.class).getView();
    }

    @Test
    public void signUpStartsWithAValidEmail() {
        AppRun.tapDrawerRow(main, 5);
        View start = AppRun.shown(main, HomeFragment.class).getView();
        AppRun.tap(start.findViewById(R.id.btn2));
        // An empty email is refused before its format is looked at.
        assertEquals("Can not leave blank", error(start, R.id.editText1).toString());
        // This address has no dot-separated ending, so it is refused as malformed.
        AppRun.type(start, R.id.editText1, "shop@example");
        AppRun.tap(start.findViewById(R.id.btn2));
        assertEquals("Wrong email address", error(start, R.id.editText1).toString());

        View form = openSignUpForm("newshop@example.com");
        // The accepted address is carried into the sign-up form's business email field.
        assertEquals("newshop@example.com", AppRun.text(form, R.id.txtBusinessEmail));
    }

    @Test
    public void agreeBoxShowsTheTermsUntilIAgree() {
        View form = openSignUpForm("newshop@example.com");
        // Tapping the box opens the terms as a dialog fragment tagged agreeMerchant.
        AppRun.tap(form.findViewById(R.id.MerchantSighUp_I_agree_checkBox));
        DialogFragment terms = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("agreeMerchant");
        assertTrue(terms.getDialog().isShowing());
        View text = terms.getDialog().getWindow().getDecorView();
        assertEquals("I agree to LEOcoin Merchants Terms and Conditions", AppRun.text(text, R.id.tv_main_text));
        // Only the length of the terms text is checked, not its wording.
        assertTrue(AppRun.text(text, R.id.tv_about_text).length() > 100);
        AppRun.tap(text.findViewById(R.id.ButtonOk));
        // The check passes whether the dialog is gone or only hidden.
        assertFalse(terms.getDialog() != null && terms.getDialog().isShowing());
    }

    /** Fills the sign-up form of a merchant without a sponsor, all but the category and the logo. */
    private void fillSignUpForm(View form) {
        ((CheckBox) form.findViewById(R.id.dont_have_sponsor_click_here_)).setChecked(true);
        AppRun.type(form, R.id.txtUserName, "newshop1");
        // This password has no upper-case letter or symbol, so the form refuses it until a test
        // types a stronger one.
        AppRun.type(form, R.id.txtPassword, "secret12");
        AppRun.type(form, R.id.txtConfirmPassword, "secret12");
        AppRun.type(form, R.id.txtBusinessName, "New Corner Shop");
        AppRun.type(form, R.id.txtBusinessNubmer, "5 Corner Street, London");
        AppRun.type(form, R.id.txtBusinessMobile, "7700900123");
        AppRun.type(form, R.id.txtBusinessDescription, "Groceries and papers");
        // Choosing the country must put the +44 dialling code into the mobile label before the
        // number is sent.
        select(form, R.id.ddlCountry, "United Kingdom");
        AppRun.waitFor("the dialling code", () -> AppRun.text(form, R.id.lblBusinessMobile).endsWith("(+44)"), 10000);
        // The Baidu map sits in a child fragment of the sign-up screen; a tap at 51.52, −0.10 must
        // leave exactly one marker as the chosen position.
        WorkaroundMapFragmentBaidu map = (WorkaroundMapFragmentBaidu) AppRun.shown(main, MerchantSignUpFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.bmapViewchina);
        map.getBaiduMap().tapMap(new LatLng(51.52, -0.10));
        assertEquals(1, map.getBaiduMap().getMarkers().size());
    }

    @Test
    public void registrationLogsTheNewMerchantInAndContinuesToTheProfile() throws IOException {
        View form = openSignUpForm("newshop@example.com");
        fillSignUpForm(form);
        // fillSignUpForm leaves the category out because another test runs with no categories
        // loaded.
        select(form, R.id.ddlBusinessCategory, "Retail");

        AppRun.tap(form.findViewById(R.id.btnChosefile));
        pickFromGallery(Uri.fromFile(new File("/sdcard/DCIM/shop-logo.jpg")));
        // The picked file's name is shown before the crop, and the crop result starts the logo
        // upload that the toast reports.
        assertEquals("shop-logo.jpg", AppRun.text(form, R.id.txtFileChoose));
        cropTo(Color.rgb(200, 40, 40));
        assertEquals("Logo upload successfully", ShadowToast.getTextOfLatestToast());

        ((CheckBox) form.findViewById(R.id.MerchantSighUp_I_agree_checkBox)).setChecked(true);
        AppRun.tap(form.findViewById(R.id.btnDone));
        // The weak password stops the form at its password check, and nothing reaches the server.
        assertEquals("Password does not meet criteria", error(form, R.id.txtPassword).toString());
        assertTrue(server.state.merchantByUsername("newshop1") == null);

        // The new password mixes cases, digits and a symbol and is longer than eight characters.
        AppRun.type(form, R.id.txtPassword, "Pao$Queijo2026");
        AppRun.type(form, R.id.txtConfirmPassword, "Pao$Queijo2026");
        AppRun.tap(form.findViewById(R.id.btnDone));
        AppRun.waitForDialogToClose("the registration");
        AppRun.shown(main, ThankYouFragment.class);
        // 20 drawer rows is the logged-in drawer; the logged-out one has 8.
        assertEquals(20, AppRun.drawerRows(main).size());
        // The merchant is found through the token the app saved, which shows that registration
        // also logged the merchant in.
        webservice.State.Merchant stored = server.state.merchantOf(AppRun.prefs().getString("token", null));
        assertEquals("newshop1", stored.username);
        // The mobile is stored with the +44 dialling code in front of the typed number.
        assertEquals("+447700900123", stored.mobile);
        assertEquals("England", stored.cityName);
        // The map tap at 51.52 is stored as 51.52 − 0.00575 = 51.51425; the profile test expects
        // the same shift in latitude and −0.00668 in longitude.
        assertEquals(51.52 - 0.00575, stored.latitude, 1e-9);
        // The uploaded logo is stored as a file URL on the server.
        assertTrue(stored.pictureUrl.startsWith(StandInServer.BASE + "/files/"));
        assertEquals("without a sponsor the default one is sent", "LEO", stored.sponsor);

        // The continue arrow of the thank-you page leads to the profile.
        AppRun.tap(AppRun.shown(main, ThankYouFragment.class).getView().findViewById(R.id.iv_continue));
        AppRun.shown(main, UpdateProfileFragment.class);
    }

    private boolean listensForLocation(Object fragment) {
        // True only when the fragment itself is registered as the location listener.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(locations).getLocationUpdateListeners().contains(fragment);
    }

    @Test
    public void signUpWithoutItsCategoriesIsToldAndLeavingItStopsTheLocationUpdates() {
        // The server is unreachable only while the form opens, so the categories fail to load but
        // the later submit does reach the server.
        server.state.unreachable = true;
        View form = openSignUpForm("newshop@example.com");
        server.state.unreachable = false;
        MerchantSignUpFragment signUp = AppRun.shown(main, MerchantSignUpFragment.class);
        // No last-known location is set, so the form registers for updates.
        assertTrue("with no fix known, the form asks for updates", listensForLocation(signUp));
        fillSignUpForm(form);
        AppRun.type(form, R.id.txtPassword, "Pao$Queijo2026");
        AppRun.type(form, R.id.txtConfirmPassword, "Pao$Queijo2026");
        ((CheckBox) form.findViewById(R.id.MerchantSighUp_I_agree_checkBox)).setChecked(true);
        AppRun.tap(form.findViewById(R.id.btnDone));
        // Without a category the submit ends in a toast and no merchant is created.
        assertEquals("Registration could not be submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.merchantByUsername("newshop1") == null);

        // Leaving through drawer row 0 must unregister the listener, or updates would keep
        // reaching a closed screen.
        AppRun.tapDrawerRow(main, 0);
        assertFalse(listensForLocation(signUp));
    }

    @Test
    public void logInStoresTheTokenAndOpensTheProfile() {
        // berlinbooks exists, but this is not its password.
        AppRun.logIn(main, "berlinbooks", "Wrong1@pass");
        assertEquals("Username and Password doesn't match", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.prefs().contains("token"));

        View login = AppRun.shown(main, LoginFragment.class).getView();
        // Only the password is retyped; the username that logIn typed stays in the form.
        server.state.unreachable = true;
        AppRun.type(login, R.id.txtPassword, "Secret1@");
        AppRun.tap(login.findViewById(R.id.btnDone));
        AppRun.waitForDialogToClose("the log-in");
        // An unreachable server is reported as no internet connection, and no token is saved.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.prefs().contains("token"));

        server.state.unreachable = false;
        // Clearing the toasts makes the last check mean that the successful log-in showed none.
        ShadowToast.reset();
        AppRun.tap(login.findViewById(R.id.btnDone));
        AppRun.waitForDialogToClose("the log-in");
        assertEquals("berlinbooks", server.state.merchantOf(AppRun.prefs().getString("token", null)).username);
        // The drawer grows to its 20 logged-in rows and the profile opens.
        assertEquals(20, AppRun.drawerRows(main).size());
        AppRun.shown(main, UpdateProfileFragment.class);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private View loggedInProfile(String username) {
        AppRun.logIn(main, username, "Secret1@");
        View profile = AppRun.shown(main, UpdateProfileFragment.class).getView();
        // The profile counts as loaded once the business name is filled and the loading dialog has
        // closed.
        AppRun.waitFor("the profile", () -> AppRun.text(profile, R.id.txtBusinessName).length() > 0, 10000);
        AppRun.waitForDialogToClose("the profile");
        return profile;
    }

    @Test
    public void profileIsLoadedAndUpdatedAndACurrencyOpensThePointOfSale() {
        webservice.State.Merchant berlin = server.state.merchantByUsername("berlinbooks");
        // With currency id 0 the merchant has no currency, so drawer row 8 must refuse to open the
        // point of sale.
        berlin.currencyId = 0;
        View profile = loggedInProfile("berlinbooks");
        assertEquals("books@berlin.example", AppRun.text(profile, R.id.txtEmailAddress));
        assertEquals("+49 30 2222222", AppRun.text(profile, R.id.txtBusinessNubmer));

        AppRun.tapDrawerRow(main, 8);
        // The refusal leaves the profile on screen, which then has to load again.
        assertEquals("Please set your currency to proceed further.", ShadowToast.getTextOfLatestToast());
        profile = loggedInProfileShown();

        AppRun.type(profile, R.id.txtBusinessDescription, "Books, maps and magazines");
        // Choosing GBP - Pound sterling must be saved as currency id 4 on the server and in
        // preferences.
        select(profile, R.id.txtCurrency, "GBP - Pound sterling");
        com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) profile.findViewById(R.id.bmapViewchina);
        // The tap at 52.52, 13.40 is expected on the server as 52.51425, 13.39332.
        map.getMap().tapMap(new LatLng(52.52, 13.40));
        AppRun.tap(profile.findViewById(R.id.btnDone));
        AppRun.waitForDialogToClose("the update");
        assertEquals("Successfully updated record", ShadowToast.getTextOfLatestToast());
        assertEquals("Books, maps and magazines", berlin.description);
        assertEquals(4, berlin.currencyId);
        assertEquals(52.52 - 0.00575, berlin.latitude, 1e-9);
        assertEquals(13.40 - 0.00668, berlin.longitude, 1e-9);
        assertEquals(4, AppRun.prefs().getInt("currencyId", 0));

        AppRun.tapDrawerRow(main, 8);
        AppRun.shown(main, CustomerInfoFragment.class);
    }

    @Test
    public void locatedPositionIsSavedAsTheFixAndStaysOnASecondSave() {
        webservice.State.Merchant berlin = server.state.merchantByUsername("berlinbooks");
        View profile = loggedInProfile("berlinbooks");
        UpdateProfileFragment screen = AppRun.shown(main, UpdateProfileFragment.class);
        // The first locate tap finds no last-known fix and so registers the screen for updates.
        AppRun.tap(profile.findViewById(R.id.current_loc));
        assertTrue("with no fix known, locate asks for updates", listensForLocation(screen));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A network fix is then made the last-known location, and the second tap takes it.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        AppRun.tap(profile.findViewById(R.id.current_loc));
        // Both saves must keep 52.5, 13.4 exactly: a located fix gets no shift like a map tap, and
        // saving again does not shift it.
        for (int save = 0; save < 2; save++) {
            AppRun.tap(profile.findViewById(R.id.btnDone));
            AppRun.waitForDialogToClose("the update");
            assertEquals(52.5, berlin.latitude, 1e-9);
            assertEquals(13.4, berlin.longitude, 1e-9);
        }

        // Leaving the screen must stop its location updates.
        AppRun.tapDrawerRow(main, 0);
        assertFalse(listensForLocation(screen));
    }

    /** A gallery whose answer holds no file path. */
    public static class PathlessGallery extends Gallery {
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has only a display-name column and no rows, so no file path can be read
            // from it.
            return new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
        }
    }

    @Test
    public void aPictureFromAGalleryWithoutPathsGoesOnToTheCrop() {
        Robolectric.setupContentProvider(PathlessGallery.class, "media");
        View profile = loggedInProfile("berlinbooks");
        AppRun.tap(profile.findViewById(R.id.imageProfilePic));
        pickFromGallery(Uri.parse("content://media/external/images/media/42"));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // Even without a path, the picked picture still goes on to the crop activity.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
    }

    private View loggedInProfileShown() {
        View profile = AppRun.shown(main, UpdateProfileFragment.class).getView();
        AppRun.waitFor("the profile", () -> AppRun.text(profile, R.id.txtBusinessName).length() > 0, 10000);
        AppRun.waitForDialogToClose("the profile");
        return profile;
    }

    /** The device's gallery: answers the MediaStore query for a picked picture. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // One row whose DATA path is built from the last URI segment, e.g. /sdcard/DCIM/42.jpg
            // for …/media/42.
            cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newProfilePictureIsUploadedAndShown() throws IOException {
        Robolectric.setupContentProvider(Gallery.class, "media");
        View profile = loggedInProfile("berlinbooks");
        AppRun.tap(profile.findViewById(R.id.imageProfilePic));
        pickFromGallery(Uri.parse("content://media/external/images/media/42"));
        cropTo(Color.rgb(30, 120, 200));
        // Advances the main looper's clock by 600 ms, so work posted with a delay up to that long
        // runs before the upload is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppRun.waitForDialogToClose("the upload");
        AppRun.waitFor("the upload's answer", () -> "Image Upload Successfully".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The URL the server stored must be the one saved in preferences under ImageURL, and the
        // image view must show a picture.
        String url = server.state.merchantByUsername("berlinbooks").pictureUrl;
        assertTrue(url.startsWith(StandInServer.BASE + "/files/picture-"));
        assertEquals(url, AppRun.prefs().getString("ImageURL", null));
        assertNotNull(((android.widget.ImageView) profile.findViewById(R.id.imageProfilePic)).getDrawable());
    }

    @Test
    public void passwordIsChangedWithTheCodeFromTheOutbox() {
        AppRun.logIn(main, "munichbeer", "Secret1@");
        AppRun.tapDrawerRow(main, 7);
        View page = AppRun.shown(main, ChangePasswordFragment.class).getView();
        AppRun.type(page, R.id.txtOldPassword, "Secret1@");
        AppRun.type(page, R.id.txtPassword, "Newpass9#");
        // The retyped password differs by one digit, so the check fails before any code is
        // requested.
        AppRun.type(page, R.id.txtReTypePassword, "Newpass8#");
        // The code only fills the field; the mismatch is caught first.
        AppRun.type(page, R.id.txtVerificationCode, "000000");
        AppRun.tap(page.findViewById(R.id.btnDone));
        assertEquals("Password does not match", error(page, R.id.txtReTypePassword).toString());

        // Get Code makes the server send a code, which the test reads from the server's record of
        // codes sent.
        AppRun.tap(page.findViewById(R.id.btnGetCode));
        AppRun.waitForDialogToClose("the code");
        assertEquals("Your verification code has been sent to your mobile and email address.", ShadowToast.getTextOfLatestToast());
        AppRun.type(page, R.id.txtReTypePassword, "Newpass9#");
        AppRun.type(page, R.id.txtVerificationCode, server.state.lastCodeSentTo("munichbeer"));
        AppRun.tap(page.findViewById(R.id.btnDone));
        AppRun.waitForDialogToClose("the change");
        assertEquals("Change password Successfull", ShadowToast.getTextOfLatestToast());

        // Drawer row 19 logs out, so the following log-ins start from the login form.
        AppRun.tapDrawerRow(main, 19);
        AppRun.waitForDialogToClose("the log-out");
        // The old password must now fail and leave no token, while the new one succeeds.
        AppRun.logIn(main, "munichbeer", "Secret1@");
        assertFalse(AppRun.prefs().contains("token"));
        AppRun.logIn(main, "munichbeer", "Newpass9#");
        assertTrue(AppRun.prefs().contains("token"));
    }

    @Test
    public void logOutEndsTheSessionAndRestoresTheLoggedOutDrawer() {
        AppRun.logIn(main, "riocafe", "Secret1@");
        String token = AppRun.prefs().getString("token", null);
        AppRun.tapDrawerRow(main, 19);
        AppRun.waitForDialogToClose("the log-out");
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        // The drawer falls back to its 8 logged-out rows.
        assertEquals(8, AppRun.drawerRows(main).size());
        assertFalse(AppRun.prefs().contains("token"));
        // The server no longer knows the token, so the session ended on both sides.
        assertTrue(server.state.merchantOf(token) == null);
        // After log-out the app shows the merchant search.
        AppRun.shown(main, MerchantSearchFragment.class);
    }

    @Test
    public void anExpiredSessionLeadsToLogOut() {
        AppRun.logIn(main, "riocafe", "Secret1@");
        AppRun.waitForDialogToClose("the profile");
        // Every session on the server expires, so the next request made with the saved token is
        // refused.
        server.state.expireSessions();
        // Drawer row 6 makes such a request, and the app answers the refusal by logging out.
        AppRun.tapDrawerRow(main, 6);
        // The token's removal is awaited before settling; then the drawer and the toast are
        // checked as after a manual log-out.
        AppRun.waitFor("the log-out", () -> !AppRun.prefs().contains("token"), 10000);
        AppRun.settle();
        assertEquals(8, AppRun.drawerRows(main).size());
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
    }
}
