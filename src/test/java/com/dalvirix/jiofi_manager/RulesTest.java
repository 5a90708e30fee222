/*
 * Checks single rules of the app's router code against the router's fields. These are M2S uptime
 * and battery-status parsing, the model probe falling through to JMR1140 or failing with no
 * router, and block-table updates on M2S and JMR540. They also cover MAC validation, a refused and
 * an accepted Wi-Fi change, and the dialog that stops this phone blocking itself. The constructor
 * runs the router as M2S, and some tests switch router.model before acting. Tests that need a
 * login write the router's credentials to storage before building a JF, then assert on router
 * state.
 */
package com.dalvirix.jiofi_manager;

import android.content.DialogInterface;
import android.widget.ListView;

import com.dalvirix.jiofi_manager.Devices.DeviceProperties;
import com.dalvirix.jiofi_manager.Devices.JioFi3;
import com.dalvirix.jiofi_manager.Options.ConnectedDevices;
import com.dalvirix.jiofi_manager.Options.ListViewAdapter_Divices;
import com.dalvirix.jiofi_manager.Options.List_Devices;
import com.dalvirix.jiofi_manager.helper.JF;
import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.UrlConnection;
import com.dalvirix.jiofi_manager.helper.basics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.RouterStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the router jobs rest on, through the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends StubTestBase {
    public RulesTest() {
        super(RouterStub.M2S);
    }

    /**
     * A new JioFi3 is built on each call, so values set on the router between calls are not read
     * from an earlier object.
     */
    private DeviceProperties m2s() throws Exception {
        return new JioFi3(new UrlConnection()).FillData();
    }

    /**
     * Both callbacks are left empty, so nothing fails through them; each test asserts on return
     * values and router state instead.
     */
    private JF loggedInJF() {
        basics.SETSP(app, "login_username", router.user);
        basics.SETSP(app, "login_password", router.password);
        return new JF(app, new JF.Main_Backlistner() {
            public void CallEnd_InvalidUsernamePassword() {
            }

            public void CallEnd_NoJioFiDeviceFound() {
            }
        });
    }

    /**
     * Flattens router.blocked to "mac/name" strings in order, so a whole table compares in one
     * assertEquals.
     */
    private List<String> blocked() {
        List<String> rows = new ArrayList<>();
        for (String[] b : router.blocked) rows.add(b[0] + "/" + b[1]);
        return rows;
    }

    @Test
    public void m2sConnectionTimeText() throws Exception {
        // Worked cases: 7260 s is 2 h 1 min 0 s and must read "02 Hours 01 Min 00 Sec ". 190801 s
        // (2 days, 5 h, 1 s) arrives as "2days 05:00:01" and must read "2 Days 05 Hours 00 Mins 01
        // Sec ". Units above one and zero minutes take the plural, days are not zero-padded, and
        // every text ends in a space.
        long[] seconds = {7, 67, 3600, 7260, 86400 + 3600, 2 * 86400 + 5 * 3600 + 1};
        String[] texts = {"07 Sec ", "01 Min 07 Sec ", "01 Hour 00 Mins 00 Sec ", "02 Hours 01 Min 00 Sec ",
                "1 Day 01 Hour 00 Mins 00 Sec ", "2 Days 05 Hours 00 Mins 01 Sec "};
        for (int i = 0; i < seconds.length; i++) {
            router.upSeconds = seconds[i];
            assertEquals(texts[i], m2s().LTE_time);
        }
    }

    @Test
    public void m2sBatteryStatusNumbers() throws Exception {
        // The router sends these states to M2S pages as the numbers 1280, 1100 and 900.
        // DEVICE_batt_st is expected to turn each back into the same text.
        for (String charge : new String[]{"Full Charged", "Charging", "Discharging"}) {
            router.charge = charge;
            assertEquals(charge, m2s().DEVICE_batt_st);
        }
    }

    @Test
    public void probeFallsThroughToTheModelThatAnswers() throws Exception {
        // With the model switched, only JMR1140's pages answer and other models' pages give 404,
        // so a success here means the probe moved past each model that did not answer.
        router.model = RouterStub.JMR1140;
        AtomicReference<String> found = new AtomicReference<>();
        JioFi.CustomBacklistner listener = new JioFi.CustomBacklistner() {
            public void CallEnd_Success(JioFi jiofi) {
                found.set(jiofi.dp.DEVICE_model);
            }

            public void CallEnd_Failed() {
                found.set("none");
            }
        };
        new JioFi(listener);
        waitFor("probe", () -> found.get() != null);
        assertEquals(RouterStub.JMR1140, found.get());
        // With the router stopped nothing answers, so the second probe must end in CallEnd_Failed,
        // seen here as "none".
        router.stop();
        found.set(null);
        new JioFi(listener);
        waitFor("probe", () -> found.get() != null);
        assertEquals("none", found.get());
        // Restarted so that stopRouter after the test has a running router to stop.
        router.start();
    }

    @Test
    public void m2sBlockTableDropsDuplicatesPadsToTenAndReplacesInPlace() {
        // A1 appears at positions 0 and 2. After one BlockDevice the expected table keeps only the
        // later A1, with its name and position, and appends C3. Re-blocking B2 then renames it
        // where it stands. The M2S apply page changes the table only for a post of exactly 31
        // fields: the mode plus ten rows of mac, dsc and sw.
        router.blocked.addAll(Arrays.asList(new String[]{"A1", "one"}, new String[]{"B2", "two"}, new String[]{"A1", "one again"}));
        JF jf = loggedInJF();
        assertTrue(jf.BlockDevice("C3", "three"));
        assertEquals(Arrays.asList("B2/two", "A1/one again", "C3/three"), blocked());
        assertTrue(jf.BlockDevice("B2", "renamed"));
        assertEquals(Arrays.asList("B2/renamed", "A1/one again", "C3/three"), blocked());
        assertTrue(jf.UnBlockDevice("A1"));
        assertEquals(Arrays.asList("B2/renamed", "C3/three"), blocked());
    }

    @Test
    public void jmr540BlockListAndRuleTable() {
        router.model = RouterStub.JMR540;
        router.blocked.addAll(Arrays.asList(new String[]{"A1", "one"}, new String[]{"B2", "two"}));
        JF jf = loggedInJF();
        // JMR540 blocked devices come back as mac, name and "1". Re-blocking A1 must leave the
        // table and A1's name unchanged, while a new MAC is appended at the end.
        assertEquals(Arrays.asList(Arrays.asList("A1", "one", "1"), Arrays.asList("B2", "two", "1")), jf.GetBlockedDevices());
        assertTrue(jf.BlockDevice("A1", "again"));
        assertEquals(Arrays.asList("A1/one", "B2/two"), blocked());
        assertTrue(jf.BlockDevice("C3", "three"));
        assertEquals(Arrays.asList("A1/one", "B2/two", "C3/three"), blocked());
        assertTrue(jf.UnBlockDevice("B2"));
        assertEquals(Arrays.asList("A1/one", "C3/three"), blocked());
    }

    @Test
    public void validateMac() {
        // Accepted: dash or colon separators, upper or lower case, even mixed separators.
        // Rejected: no separators, five or seven groups, the non-hex digit G, and spaces as
        // separators.
        for (String good : new String[]{"70-1C-E2-A1-C5-3B", "70:1c:e2:a1:c5:3b", "70-1C:E2-A1:C5-3B"}) assertTrue(good, JF.validate_mac(good));
        for (String bad : new String[]{"701CE2A1C53B", "70-1C-E2-A1-C5", "70-1C-E2-A1-C5-3G", "70-1C-E2-A1-C5-3B-00", "70 1C E2 A1 C5 3B"}) {
            assertFalse(bad, JF.validate_mac(bad));
        }
    }

    @Test
    public void wifiChangeIsReadBack() {
        JF jf = loggedInJF();
        // The 35-character SSID is over the 32 the router takes, so the router keeps JioFi_Home
        // and the call is expected to return false; the valid change that follows must land the
        // key password1.
        assertFalse(jf.Change_SSID_Password("A name longer than thirty-two chars", "password1"));
        assertEquals("JioFi_Home", router.ssid);
        assertTrue(jf.Change_SSID_Password("Office", "password1"));
        assertEquals("password1", router.key);
    }

    @Test
    public void blockingThisPhoneIsRefused() throws Exception {
        // Only create() runs; the activity serves as the Context for the hand-built adapter and
        // for the parent ListView.
        ConnectedDevices a = Robolectric.buildActivity(ConnectedDevices.class).create().get();
        ListViewAdapter_Divices adapter = new ListViewAdapter_Divices(a, new ArrayList<>(), null, loggedInJF(), null);
        adapter.add(new List_Devices(adapter.Type_ConnectedDevies, "This phone", "AA:BB:CC:00:11:01", "192.168.225.20", "1", true, ""));
        adapter.getView(0, null, new ListView(a)).findViewById(R.id.BTN_BLOCK).performClick();
        click(awaitDialog("You can't Block Yourself !"), DialogInterface.BUTTON_POSITIVE);
        // After the refusal dialog's positive button, the row must still be in the adapter and
        // nothing may have reached the router's block list.
        assertEquals(1, adapter.getCount());
        assertTrue(router.blocked.isEmpty());
    }
}
