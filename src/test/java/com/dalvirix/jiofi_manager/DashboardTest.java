/*
 * Runs the dashboard, device-details and connected-devices screens under Robolectric once for each
 * of three router models. Each test checks what the screens show against the router's fields. Each
 * test then changes those fields and expects the screens to follow. Looper time is advanced with
 * ShadowLooper while the app's own threads run in real time. For that reason, every check after a
 * change goes through waitFor until the expected text appears, rather than asserting at once.
 * Request counts read from the router show how often a screen polls, both while it is open and
 * after it is destroyed.
 */
package com.dalvirix.jiofi_manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.Options.ConnectedDevices;
import com.dalvirix.jiofi_manager.Options.List_Details;
import com.dalvirix.jiofi_manager.Options.List_Devices;
import com.dalvirix.jiofi_manager.Options.MoreDetails;
import com.dalvirix.jiofi_manager.helper.basics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import standin.RouterStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 3 for each router model: dashboard, device details, connected devices. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DashboardTest extends StubTestBase {
    /**
     * The name pattern labels each parameterized run with its model string.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> models() {
        return Arrays.asList(new Object[][]{{RouterStub.JMR540}, {RouterStub.M2S}, {RouterStub.JMR1140}});
    }

    /**
     * The model from models() goes to StubTestBase, which runs the router as that model around
     * every test in this class.
     */
    public DashboardTest(String model) {
        super(model);
    }

    /**
     * Trims the shown text, so comparisons ignore leading and trailing spaces.
     */
    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so icons are compared by
     * their R.drawable id rather than by pixels.
     */
    private static int icon(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Router requests made in the next seconds of main looper time, once the battery shows the given value. */
    private int requestsUntil(MainActivity a, int seconds, int battery) throws InterruptedException {
        // Changing the battery gives the screen a new value to show for a refresh in this window.
        // The count is zeroed after it, so the returned number covers only this window.
        router.battery = battery;
        router.requests = 0;
        // With seconds 0, as in the call after the menu refresh, no looper time passes and the
        // method only waits for the new battery value to appear.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        waitFor("refresh", () -> text(a, R.id.TV_Battery).equals(battery + " %"));
        // This is real time, not looper time: requests already handed to other threads get half a
        // second to reach the router before the counter is read.
        Thread.sleep(500);
        return router.requests;
    }

    /** Router requests in the 10 s of main looper time after the screen is destroyed. */
    private int requestsAfterDestroy(ActivityController<?> screen) throws InterruptedException {
        // Takes the activity through its normal pause, stop, destroy order before counting, so any
        // polling that outlives onDestroy shows up as requests in the 10 s that follow.
        screen.pause().stop().destroy();
        router.requests = 0;
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(500);
        return router.requests;
    }

    @Test
    public void dashboardShowsTheRouterAndFollowsItsChanges() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        waitFor("dashboard", () -> text(a, R.id.TV_Battery).equals("80 %"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.SV_Connected).getVisibility());
        assertEquals(R.drawable.ic_battery_c80, icon(a, R.id.IV_Battery));
        assertEquals("Strong", text(a, R.id.TV_Signal));
        assertEquals(R.drawable.ic_signal_90, icon(a, R.id.IV_Signal));
        assertEquals("2 Devices", text(a, R.id.TV_Connection));
        // Default router fields: battery 80 while charging gives ic_battery_c80, -95 dBm reads
        // "Strong" with ic_signal_90, and two clients read "2 Devices". upSeconds 3723 is 1 h 2
        // min 3 s. M2S is expected to show it as "01 Hour 02 Mins 03 Sec", and the other models as
        // "01:02:03".
        assertEquals(model.equals(RouterStub.M2S) ? "01 Hour 02 Mins 03 Sec" : "01:02:03", text(a, R.id.TV_Time));

        // Four fields change before one 5 s looper step, and one refresh is expected to pick up
        // all of them. At 15 % discharging the icon is d20, -110 dBm reads "Good" with
        // ic_signal_50, and one remaining client gives the singular "1 Device".
        router.battery = 15;
        router.charge = "Discharging";
        router.rsrp = -110;
        router.clients.remove(1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor("refresh", () -> text(a, R.id.TV_Battery).equals("15 %"));
        assertEquals(R.drawable.ic_battery_d20, icon(a, R.id.IV_Battery));
        assertEquals("Good", text(a, R.id.TV_Signal));
        assertEquals(R.drawable.ic_signal_50, icon(a, R.id.IV_Signal));
        assertEquals("1 Device", text(a, R.id.TV_Connection));

        // A refresh from the menu joins the 5 s loop: the next 5 s ask the router once, as before.
        int perRefresh = requestsUntil(a, 5, 20);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // Advances no looper time and waits for battery 30 to appear after the menu refresh; the
        // count returned here is not checked.
        requestsUntil(a, 0, 30);
        assertEquals(perRefresh, requestsUntil(a, 5, 40));
        // Once the dashboard is destroyed, the router must see no request at all.
        assertEquals(0, requestsAfterDestroy(screen));
    }

    @Test
    public void deviceDetailsListsTheRouterValues() throws Exception {
        ActivityController<MoreDetails> screen = Robolectric.buildActivity(MoreDetails.class).setup();
        MoreDetails a = screen.get();
        ListView list = a.findViewById(R.id.LV);
        // Rows are only read once the list has an adapter, since the test cannot assume it is set
        // during setup().
        waitFor("details", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List_Details d = (List_Details) list.getAdapter().getItem(i);
            rows.add(d.getName() + "=" + d.getDetail());
        }
        // Expected rows in display order with the router's default fields. "Device Model" uses the
        // parameter, so this also checks which model was detected.
        List<String> expected = new ArrayList<>(Arrays.asList("SSID=JioFi_Home", "Connected Devices=2", "Phone Number=9876543210",
                "Total Uploaded=120 MB", "Total Downloaded=1.5 GB", "Uploading Speed=12 Kbps", "Downloading Speed=256 Kbps",
                "Device Model=" + model, "Device IMEI=356789012345678", "Device IMSI=405861234567890", "Device Battery=80 %",
                "IPV4 Address=10.45.12.7", "IPV6 Address=2409:4060:2d8f::1"));
        // M2S is expected to show no phone-number row and JMR1140 no SSID row; the remaining rows
        // keep their order.
        if (model.equals(RouterStub.M2S)) expected.remove("Phone Number=9876543210");
        if (model.equals(RouterStub.JMR1140)) expected.remove("SSID=JioFi_Home");
        assertEquals(expected, rows);

        router.battery = 42;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // For every model the battery row is third from the end, before the IPv4 and IPv6 rows,
        // hence getCount() - 3. The new 42 % must appear after one looper second.
        waitFor("details refresh", () -> ((List_Details) list.getAdapter().getItem(list.getAdapter().getCount() - 3)).getDetail().equals("42 %"));
        assertEquals(0, requestsAfterDestroy(screen));
    }

    @Test
    public void connectedDevicesListsEveryClient() throws Exception {
        // The stored login matches the router's own user and password, and it is written before
        // setup() creates and resumes the screen.
        basics.SETSP(app, "login_username", router.user);
        basics.SETSP(app, "login_password", router.password);
        ConnectedDevices a = Robolectric.buildActivity(ConnectedDevices.class).setup().get();
        ListView list = a.findViewById(R.id.LV);
        // Waits for both an adapter and a visible list before the per-row checks index the
        // adapter.
        waitFor("clients", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertEquals(router.clients.size(), list.getAdapter().getCount());
        for (int i = 0; i < router.clients.size(); i++) {
            String[] c = router.clients.get(i);
            List_Devices d = (List_Devices) list.getAdapter().getItem(i);
            // Each row must carry name, IP, MAC and lease time in the router's client order, and
            // none of the default clients may be flagged as this phone.
            assertEquals(Arrays.asList(c[0], c[1], c[2], c[3]), Arrays.asList(d.getName(), d.getIP(), d.getMac(), d.getTime()));
            assertFalse(d.getIs_Self());
            // A null convertView makes the adapter inflate a fresh row, so the IP check covers the
            // row layout as well as the data object.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(c[1], ((TextView) row.findViewById(R.id.TV_ip)).getText().toString());
        }
    }
}
