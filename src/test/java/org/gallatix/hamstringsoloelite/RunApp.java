package org.gallatix.hamstringsoloelite;

import android.app.Activity;

import org.junit.Test;

/**
 * Starts the app as Android does (MyApplication, then the launcher activity) and prints the screen
 * it reaches. Run it with the README's start command.
 */
public class RunApp extends AppHarness {

    @Test
    public void run() throws Exception {
        Activity splash = startApp();
        System.out.println("Started " + splash.getClass().getSimpleName());
        System.out.println("Screen reached: " + follow(splash).getClass().getSimpleName());
    }
}
