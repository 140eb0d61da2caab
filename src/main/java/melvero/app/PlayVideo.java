/*
 * A full-screen activity without a title bar that loads one URL in a WebView. The URL comes from
 * the launch intent's "STRING_I_NEED" extra, or from saved state when the activity is recreated,
 * and onSaveInstanceState stores it again under the same key.
 */
package melvero.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class PlayVideo extends Activity {

    private WebView webView;
    /** The URL shown, saved for a recreation. */
    private String videoUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_player);

        String url;
        // A fresh start reads the intent; with no extras the URL stays null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                url= null;
            } else {
                url= extras.getString("STRING_I_NEED");
            }
        } else {
            url= savedInstanceState.getString("STRING_I_NEED");
        }
        webView = (WebView) findViewById(R.id.webView);

        videoUrl = url;
        // The URL is kept in videoUrl so onSaveInstanceState can store it.
        webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the one read in onCreate, so a recreation loads the same URL.
        outState.putString("STRING_I_NEED", videoUrl);
    }
}
