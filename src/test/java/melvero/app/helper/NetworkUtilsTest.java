/*
 * Pins down the static rules of NetworkUtils: which e-mail and password strings pass, the SHA-256
 * hex digest, the auth hash built on it, and the connectivity checks. The password cases are split
 * between isValidPassword and isPasswordValid, and the test holds both names to one rule. The
 * connectivity test runs under Robolectric and turns the network off through the shadow of
 * ConnectivityManager.
 */
package melvero.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void emailRule() {
        assertTrue(NetworkUtils.isValidEmail("shop@example.com"));
        assertTrue(NetworkUtils.isValidEmail("first.last+tag@mail.example.co.uk"));
        // A domain without a dot after the @ is rejected, as are a missing @, a space, and the
        // empty string.
        assertFalse(NetworkUtils.isValidEmail("shop@example"));
        assertFalse(NetworkUtils.isValidEmail("shop.example.com"));
        assertFalse(NetworkUtils.isValidEmail("shop @example.com"));
        assertFalse(NetworkUtils.isValidEmail(""));
    }

    @Test
    public void passwordRuleAsTheSignUpScreenStatesIt() {
        assertTrue(NetworkUtils.isValidPassword("Secret1@"));
        assertTrue(NetworkUtils.isPasswordValid("Longer_Pass9"));
        // "Sec1@ab" has every required kind of character but only 7 of them. The minimum length is
        // therefore expected to be 8, which "Secret1@" meets exactly.
        assertFalse("too short", NetworkUtils.isValidPassword("Sec1@ab"));
        assertFalse("no upper case", NetworkUtils.isValidPassword("secret1@"));
        assertFalse("no lower case", NetworkUtils.isValidPassword("SECRET1@"));
        assertFalse("no digit", NetworkUtils.isValidPassword("Secrets@"));
        assertFalse("no special", NetworkUtils.isValidPassword("Secret12"));
        assertFalse("special outside the set", NetworkUtils.isPasswordValid("Secret1!"));
    }

    @Test
    public void hashIsSha256Hex() {
        // This is the SHA-256 digest of "test", written as 64 lowercase hex digits with no
        // separators.
        assertEquals("9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08",
                NetworkUtils.computeHash("test"));
        // getAuthHash is expected to add nothing to the name before hashing, so it equals
        // computeHash of the same text.
        assertEquals(NetworkUtils.computeHash("ann"), NetworkUtils.getAuthHash("ann"));
    }

    @Test
    public void offlineWhenNoActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's default ConnectivityManager reports an active, connected network, so this
        // first check is expected to pass.
        assertTrue(NetworkUtils.isConnected(context));
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, both isNetworkAvailable and isOnline must report offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.isOnline(context));
    }
}
