/*
 * Runs the app in Robolectric up to the main screen, with the GPS fix read from the "fix" system
 * property (default 48.86,2.34). It prints the texts shown on the screen and saves a PNG of it.
 * Native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.ralretra.forecastpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import com.ralretra.forecastpro.service.FetchAddressIntentService;
import com.ralretra.forecastpro.service.LocationService;

/** The start command (README): runs the app in its host here, Robolectric, up to the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRun.startServer();
        // Expects "lat,lng"; a value without a comma makes fix[1] throw.
        String[] fix = System.getProperty("fix", "48.86,2.34").split(",");
        AppRun.setFix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
        MainActivity main = AppRun.toMainScreen();
        // Runs the location and address services the main screen started, so the place and its
        // weather load before the screen is read.
        AppRun.runStartedServices(Arrays.<Class<?>>asList(LocationService.class, FetchAddressIntentService.class));
        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        for (String text : AppRun.visibleText(root)) {
            System.out.println("  " + text);
        }
        // Needs a laid-out root; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative path resolved against the working directory; if target does not exist,
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
