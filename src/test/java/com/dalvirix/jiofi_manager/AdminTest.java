/*
 * Drives the router admin features through the real screens, once for each router model, while the
 * base class's router object supplies the data and records what the app changes. Each test builds
 * an activity with Robolectric and waits for the background call to fill a list or open a dialog.
 * It then presses buttons and asserts both the UI and the router's state: its block list, ssid and
 * key. Most tests first store the router's own credentials in preferences so the app logs in
 * without asking. The login test instead starts with refused ones to force the prompt. Block list
 * entries are String pairs of MAC and name.
 */
package com.dalvirix.jiofi_manager;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.Options.BlockedDevices;
import com.dalvirix.jiofi_manager.Options.ConnectedDevices;
import com.dalvirix.jiofi_manager.helper.basics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.RouterStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 4 to 9 for each router model: login prompt, block lists, block, add, unblock, Wi-Fi. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdminTest extends StubTestBase {
    /**
     * MAC of the device the tests put on, or expect in, the block list; the list row shows it in
     * this colon form.
     */
    private static final String TABLET = "AA:BB:CC:00:11:09";

    /**
     * Runs every test once per model from DashboardTest's list, with the model as the test's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> models() {
        return DashboardTest.models();
    }

    /**
     * Hands the runner's model to the base class, where the tests read it back as model.
     */
    public AdminTest(String model) {
        super(model);
    }

    /**
     * Saves the router's current user and password under the keys the app reads for its admin
     * login.
     */
    private void storeLogin() {
        basics.SETSP(app, "login_username", router.user);
        basics.SETSP(app, "login_password", router.password);
    }

    /**
     * MACs of the router's block list in order, for comparing with what the app sent.
     */
    private List<String> blockedMacs() {
        List<String> macs = new ArrayList<>();
        for (String[] b : router.blocked) macs.add(b[0]);
        return macs;
    }

    /**
     * Both the login and the Wi-Fi dialogs keep their two fields under ET_1 and ET_2.
     */
    private static EditText field(AlertDialog d, int id) {
        return d.findViewById(id);
    }

    /**
     * The list is filled by a background call, so this waits until the screen has set an adapter
     * and made the list visible, then returns that adapter.
     */
    private static ListAdapter awaitList(ListView list) throws InterruptedException {
        waitFor("list", () -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list.getAdapter();
    }

    @Test
    public void loginPromptRefusesEmptyAndWrongThenStoresRightOnes() throws Exception {
        // One blocked device, so a successful login ends in a one-row list.
        router.blocked.add(new String[]{TABLET, "Tablet"});
        // Stored credentials that the router refuses, which sends the screen to the login prompt.
        basics.SETSP(app, "login_username", "someone");
        basics.SETSP(app, "login_password", "stale-password");
        BlockedDevices a = Robolectric.buildActivity(BlockedDevices.class).setup().get();
        AlertDialog login = awaitDialog("Admin Panel Login");
        // The first press, with the fields as the dialog opened them, leaves an error on ET_1.
        click(login, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(field(login, R.id.ET_1).getError());

        field(login, R.id.ET_1).setText(router.user);
        field(login, R.id.ET_2).setText("wrong-password");
        // A wrong password brings an error dialog on top; once it is dismissed, the login dialog
        // is still open for another try.
        click(login, DialogInterface.BUTTON_POSITIVE);
        click(awaitDialog("Invalid Username or Password"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isShowing());

        // The right password closes the prompt, replaces the stored password, and the block list
        // then loads its one entry.
        field(login, R.id.ET_2).setText(router.password);
        click(login, DialogInterface.BUTTON_POSITIVE);
        waitFor("login", () -> !login.isShowing());
        assertEquals(router.password, basics.GETSP(app, "login_password", ""));
        assertEquals(1, awaitList(a.findViewById(R.id.LV)).getCount());
    }

    @Test
    public void blockedDevicesShowsTheBlockListOrTheEmptyText() throws Exception {
        // With no blocked devices, the screen shows TV_Empty instead of a list.
        storeLogin();
        BlockedDevices a = Robolectric.buildActivity(BlockedDevices.class).setup().get();
        waitFor("empty text", () -> a.findViewById(R.id.TV_Empty).getVisibility() == View.VISIBLE);

        // A device added on the router after the first load only appears after a refresh from the
        // menu.
        router.blocked.add(new String[]{TABLET, "Tablet"});
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        ListView list = a.findViewById(R.id.LV);
        // Builds the first row through the adapter to read its MAC and name views.
        View row = awaitList(list).getView(0, null, list);
        assertEquals(TABLET, ((TextView) row.findViewById(R.id.TV_mac)).getText().toString());
        // JMR1140 gives only MACs: the name is the one the app stored when it blocked the device.
        assertEquals(model.equals(RouterStub.JMR1140) ? "" : "Tablet", ((TextView) row.findViewById(R.id.TV_name)).getText().toString());
    }

    @Test
    public void blockAConnectedDevice() throws Exception {
        storeLogin();
        ConnectedDevices a = Robolectric.buildActivity(ConnectedDevices.class).setup().get();
        ListView list = a.findViewById(R.id.LV);
        ListAdapter adapter = awaitList(list);
        // Row 1 is the client whose MAC ends in 02; the confirm dialog must name it Laptop.
        adapter.getView(1, null, list).findViewById(R.id.BTN_BLOCK).performClick();
        AlertDialog confirm = awaitDialog("Block Device ?");
        assertTrue(message(confirm).contains("Laptop"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Device Blocked !");
        // Only that MAC reaches the router, and its row is removed from the list, leaving one.
        assertEquals(List.of("AA:BB:CC:00:11:02"), blockedMacs());
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void addADeviceByHand() throws Exception {
        storeLogin();
        BlockedDevices a = Robolectric.buildActivity(BlockedDevices.class).setup().get();
        waitFor("empty text", () -> a.findViewById(R.id.TV_Empty).getVisibility() == View.VISIBLE);
        // The add item opens a dialog with the name in ET_1 and the MAC in ET_2.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        AlertDialog add = awaitDialog("Block Device");
        field(add, R.id.ET_1).setText("Tablet");
        // Five octets are refused with an error on the MAC field, and nothing is sent.
        field(add, R.id.ET_2).setText("70:1C:E2:A1:C5");
        click(add, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(field(add, R.id.ET_2).getError());

        // Six octets are accepted, and the router receives them with dashes: 70:1C:E2:A1:C5:3B
        // arrives as 70-1C-E2-A1-C5-3B.
        field(add, R.id.ET_2).setText("70:1C:E2:A1:C5:3B");
        click(add, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Device Blocked !");
        assertEquals(List.of("70-1C-E2-A1-C5-3B"), blockedMacs());
    }

    @Test
    public void unblockADevice() throws Exception {
        storeLogin();
        router.blocked.add(new String[]{TABLET, "Tablet"});
        BlockedDevices a = Robolectric.buildActivity(BlockedDevices.class).setup().get();
        ListView list = a.findViewById(R.id.LV);
        ListAdapter adapter = awaitList(list);
        // Unblock row 0 and confirm; afterwards both the router's list and the adapter must be
        // empty.
        adapter.getView(0, null, list).findViewById(R.id.BTN_UNBLOCK).performClick();
        click(awaitDialog("Unblock Device ?"), DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Device Unlocked !");
        assertTrue(router.blocked.isEmpty());
        assertEquals(0, adapter.getCount());
    }

    /**
     * The Wi-Fi icon on the dashboard opens the dialog, filled with the router's current SSID and
     * key.
     */
    private AlertDialog openWifiDialog(MainActivity a) throws InterruptedException {
        a.findViewById(R.id.IV_WifiSetting).performClick();
        return awaitDialog("Chnage WiFi Settings");
    }

    @Test
    public void changeTheWifiNameAndPassword() throws Exception {
        storeLogin();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog wifi = openWifiDialog(a);
        assertEquals("JioFi_Home", field(wifi, R.id.ET_1).getText().toString());
        assertEquals("secret123", field(wifi, R.id.ET_2).getText().toString());
        // Home gets an error on ET_1 and is not sent, while NewHome passes that check.
        field(wifi, R.id.ET_1).setText("Home");
        click(wifi, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(field(wifi, R.id.ET_1).getError());
        field(wifi, R.id.ET_1).setText("NewHome");
        // The key short, five characters, is refused, while newpass99, nine characters, is
        // accepted.
        field(wifi, R.id.ET_2).setText("short");
        click(wifi, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(field(wifi, R.id.ET_2).getError());

        field(wifi, R.id.ET_2).setText("newpass99");
        click(wifi, DialogInterface.BUTTON_POSITIVE);
        // Both values reach the router, and the result dialog repeats the new SSID.
        AlertDialog done = awaitDialog("JioFi Wifi SSID and Password changed !");
        assertTrue(message(done).contains("NewHome"));
        assertEquals("NewHome", router.ssid);
        assertEquals("newpass99", router.key);
        click(done, DialogInterface.BUTTON_POSITIVE);

        // Ticking CB_NoPassword disables the key field, and saving then leaves the router with a
        // null key. The next open shows the box ticked again because the router has no key.
        wifi = openWifiDialog(a);
        ((AppCompatCheckBox) wifi.findViewById(R.id.CB_NoPassword)).setChecked(true);
        assertFalse(field(wifi, R.id.ET_2).isEnabled());
        click(wifi, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("JioFi Wifi SSID and Password changed !");
        assertNull(router.key);
        wifi = openWifiDialog(a);
        assertTrue(((AppCompatCheckBox) wifi.findViewById(R.id.CB_NoPassword)).isChecked());
    }

    @Test
    public void wifiChangeAsksForTheLoginWhenTheStoredOneIsRefused() throws Exception {
        storeLogin();
        // An open network, so the dialog is submitted without a key.
        router.key = null;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog wifi = openWifiDialog(a);
        // The password changes after the dialog opened, so the stored login fails mid-save. The
        // app must prompt, then finish the same save with the credentials typed in.
        router.password = "changed-on-the-router";
        field(wifi, R.id.ET_1).setText("OpenHome");
        click(wifi, DialogInterface.BUTTON_POSITIVE);
        AlertDialog login = awaitDialog("Admin Panel Login");
        field(login, R.id.ET_1).setText(router.user);
        field(login, R.id.ET_2).setText(router.password);
        click(login, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("JioFi Wifi SSID and Password changed !");
        assertEquals("OpenHome", router.ssid);
        assertNull(router.key);
    }
}
