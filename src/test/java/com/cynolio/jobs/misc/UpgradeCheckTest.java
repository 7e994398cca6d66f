/*
 * Checks the automatic update check when the server has no newer build. The first check records a
 * last-check time and shows no dialog. A second check soon after must leave that time unchanged,
 * which the test reads as the six-hour wait being honoured.
 */
package com.cynolio.jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynolio.activity.SelectCountryActivity;
import com.cynolio.service.viewmodel.SettingsViewModel;
import com.cynolio.upgrade.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** U1: the home screen's automatic update check asks the stand-in, which has no newer build, once every 6 hours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.cynolio.base.BaseApplication.class)
public class UpgradeCheckTest {

    @Test
    public void noNewerBuildShowsNothingAndWaitsSixHours() throws Exception {
        Backend.newUser("Ann");
        // A signed-in screen supplies the SettingsViewModel that holds the last-check time, and is
        // the context passed to checkUpgrade.
        SelectCountryActivity screen = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        SettingsViewModel settings = screen.getViewModel(SettingsViewModel.class);
        // A fresh user has never checked, so the time starts at 0.
        assertEquals(0, settings.getLastCheckUpgradeTime());

        UpgradeManager.getInstance().checkUpgrade(screen);
        Backend.until(() -> settings.getLastCheckUpgradeTime() > 0);
        long checked = settings.getLastCheckUpgradeTime();
        assertNull(ShadowDialog.getLatestDialog());

        // The short sleep makes any second write carry a later time, so a repeated check would
        // show up in the comparison.
        Thread.sleep(50);
        UpgradeManager.getInstance().checkUpgrade(screen);
        long end = System.currentTimeMillis() + 1000;
        // The second check would run asynchronously, so the looper is run for a full second before
        // the time is compared.
        Backend.until(() -> System.currentTimeMillis() > end);
        assertEquals(checked, settings.getLastCheckUpgradeTime());
        assertTrue(checked <= System.currentTimeMillis());
    }
}
