/*
 * Static helpers for the app's network and form code: connectivity checks through
 * ConnectivityManager, regex checks of email and password input, putting a scheme in front of
 * links, lower-case hex SHA-256 of strings, and the device country's English name. isConnected,
 * isOnline, isPasswordValid and getAuthHash only forward to the main methods.
 */
package melvero.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Connectivity checks, the input rules of the forms, the scheme of outside links, and the hash
 * sent as the authenticationHash header.
 */
public class NetworkUtils {

	/**
	 * A local part of letters, digits, underscores, dots, plus or minus signs, an at sign,
	 * dot-separated domain labels and a letter-only ending of at least two letters; "shop@example"
	 * fails for lack of that ending.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * The rule the sign-up screen shows: at least 8 characters, with a lower-case letter, an
	 * upper-case letter, a digit and one of @#$%^&*()_.
	 */
	private static final Pattern PASSWORD = Pattern.compile(
			"^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@#$%^&*()_]).{8,}$");

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the service or an active network the answer is false rather than an exception.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isOnline(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * The link as it is when it starts with http:// or https://, else with http:// put in front.
	 */
	public static String withScheme(String url) {
		return url.matches("https?://.*") ? url : "http://" + url;
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean isValidPassword(String password) {
		// Not trimmed; "secret12" fails with no upper-case letter or symbol, while a mix of cases,
		// digits and $ of eight or more characters passes.
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean isPasswordValid(String password) {
		return isValidPassword(password);
	}

	/**
	 * SHA-256 of the UTF-8 text, as lower-case hex.
	 */
	public static String computeHash(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(input.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// A Java byte is signed, but %x on a Byte prints its unsigned value, so −1 becomes
				// "ff"; the 32-byte digest yields 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must offer SHA-256, so this is not expected; it is rethrown
			// unchecked so callers need not catch it.
			throw new IllegalStateException(e);
		}
	}

	public static String getAuthHash(String username) {
		return computeHash(username);
	}

	/**
	 * The English name of the device's country, e.g. "China".
	 */
	public static String getCountryName(Context context) {
		// Uses the configuration's locale; a locale without a country gives an empty string.
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getDisplayCountry(Locale.ENGLISH);
	}
}
