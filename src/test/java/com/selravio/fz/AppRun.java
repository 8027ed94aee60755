/*
 * Runs the app once under Robolectric to show it, not to check it. It starts the StubServer on
 * port 8866, launches the manifest's launcher activity, prints the class and every visible text,
 * and saves the window as a PNG. The server is stopped in finally, even when the launch or the
 * drawing throws.
 */
package com.selravio.fz;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;

/**
 * README's run command: starts the backend stand-in on the setting's default, opens the app from
 * the manifest's launcher, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(8866);  // the setting's default address
        try {
            Activity activity = AppTestSupport.launch();
            System.out.println("Screen: " + activity.getClass().getName());
            // Because texts is used, hidden views are left out and empty fields print their hint.
            for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            File png = new File("target/screen.png");
            AppTestSupport.screenshot(activity, png);
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
