/*
 * Runs the app with a null router model, so no router answers, and checks what works without one.
 * The dashboard must switch to its no-router panel and send the user to the system Wi-Fi settings.
 * Its menu must open About and Settings, and each screen must come up with an AppCompat action
 * bar. Menus are read from the Toolbar that AppCompat puts under the action bar id. RoboMenuItem
 * only invokes the handler and shows nothing about what was inflated.
 */
package com.dalvirix.jiofi_manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.dalvirix.jiofi_manager.Options.BlockedDevices;
import com.dalvirix.jiofi_manager.Options.ChangeWlanSetting;
import com.dalvirix.jiofi_manager.Options.ConnectedDevices;
import com.dalvirix.jiofi_manager.Options.MoreDetails;
import com.dalvirix.jiofi_manager.Options.RouterSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app with no router answering: the dashboard's no-router panel, and every screen opening. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends StubTestBase {
    public AppTest() {
        super(null);
    }

    /** The action bar's menu, as AppCompat inflated it. */
    static Menu menu(Activity a) {
        // The Toolbar's Menu holds the items the activity inflated, with their current visibility.
        return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void dashboardShowsTheNoRouterPanelWithItsWifiLink() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = a.findViewById(R.id.RL_No_Connection);
        // The probe runs in the background, so the panel is awaited; once it shows, the connected
        // view must be gone.
        waitFor("no-router panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.SV_Connected).getVisibility());
        // The link fires an intent with the Wi-Fi settings action, which the shadow records
        // instead of launching.
        a.findViewById(R.id.TV_WifiSettings).performClick();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void menuOpensSettingsAndAbout() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity s = shadowOf(a);
        // With no router, refresh is shown and rate stays hidden.
        assertTrue(menu(a).findItem(R.id.action_refresh).isVisible());
        assertTrue(!menu(a).findItem(R.id.action_rate).isVisible());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Intent about = s.getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
        // About is built from the very intent the dashboard started, so that intent is checked to
        // open a working screen.
        assertNotNull(Robolectric.buildActivity(AboutUs.class, about).setup().get().getSupportActionBar());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(Settings.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyOtherScreenOpensWithItsActionBar() {
        // Each screen is built with no router; the only check is that setup ends with an action
        // bar, and the failure message names the screen.
        Class<?>[] screens = {Settings.class, AboutUs.class, MoreDetails.class, ConnectedDevices.class, BlockedDevices.class,
                ChangeWlanSetting.class, RouterSettings.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            AppCompatActivity a = Robolectric.buildActivity((Class<? extends AppCompatActivity>) screen).setup().get();
            assertNotNull(screen.getSimpleName(), a.getSupportActionBar());
        }
        // Screen-specific items: add on the block list, refresh on the connected list.
        Activity blocked = Robolectric.buildActivity(BlockedDevices.class).setup().get();
        assertNotNull(menu(blocked).findItem(R.id.action_add));
        Activity connected = Robolectric.buildActivity(ConnectedDevices.class).setup().get();
        assertNotNull(menu(connected).findItem(R.id.action_refresh));
    }
}
