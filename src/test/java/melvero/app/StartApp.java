/*
 * Runs the app's start once and reports what it shows instead of asserting anything: it resets
 * StandInServer, launches through AppRun, prints the content_frame fragment's name, the action bar
 * title and the drawer rows, then draws the window into a PNG.
 */
package melvero.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import webservice.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README gives it: starts the web-service stand-in, launches SplashScreen
 * (which syncs the merchants from it), goes on to the home screen,
 * prints the action bar title and the drawer's rows, and saves a screenshot as
 * target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.fresh();
        MainActivity main = AppRun.launch();
        System.out.println("Screen: " + main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getClass().getSimpleName());
        System.out.println("Action bar title: \"" + main.getActionBar().getTitle() + "\"");
        System.out.println("Drawer rows: " + AppRun.drawerRows(main));

        View decor = main.getWindow().getDecorView();
        // The qualifiers fix the screen at 360 by 640 dp at xhdpi, so the bitmap takes the decor
        // view's laid-out pixel size; NATIVE graphics mode makes draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
