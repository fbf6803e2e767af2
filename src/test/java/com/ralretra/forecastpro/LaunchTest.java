/*
 * Checks that a first run, from the launcher through the splash and setup, reaches a MainActivity
 * that is not finishing and whose pager has at least one page.
 */
package com.ralretra.forecastpro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherLeadsThroughSetupToMainScreen() throws Exception {
        AppRun.startServer();
        MainActivity main = AppRun.toMainScreen();
        assertFalse(main.isFinishing());
        assertTrue(main.getPagerView().getAdapter().getCount() > 0);
    }
}
