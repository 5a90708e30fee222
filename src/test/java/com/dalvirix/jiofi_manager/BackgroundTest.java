/*
 * Exercises the parts that run without the user: the settings switches, RefreshService's status
 * notification, the anti-lost alarm and its Sound_AntiLost follow-up, the boot and connectivity
 * receivers, and the dashboard's update check. Every test uses the M2S model. Services and
 * receivers are started the way the system would start them. Their effects are read back from
 * preferences, from the shadow notification manager, and from the shadow application's queues of
 * started and stopped services. Timed steps are driven by idling the main looper for set spans,
 * and router answers are awaited with waitFor.
 */
package com.dalvirix.jiofi_manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.dalvirix.jiofi_manager.Options.Sound_AntiLost;
import com.dalvirix.jiofi_manager.helper.JioFi;
import com.dalvirix.jiofi_manager.helper.NotificationHelper;
import com.dalvirix.jiofi_manager.helper.basics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.RouterStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 to 15, started as Android starts them: settings, notification, anti-lost, receivers, update check. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends StubTestBase {
    public BackgroundTest() {
        super(RouterStub.M2S);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification(int id) {
        return notifications().getNotification(id);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowApplication shadowApp() {
        return shadowOf(app);
    }

    /**
     * Idles the main looper for five seconds, which reaches the service's next check of the
     * router.
     */
    private static void nextPing() {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    /**
     * The intent must exist and name the service class inside the app's package.
     */
    private static void assertStarted(Class<?> service, Intent started) {
        assertNotNull(service.getSimpleName() + " not started", started);
        assertEquals(new ComponentName("com.dalvirix.jiofi_manager", service.getName()), started.getComponent());
    }

    @Test
    public void settingsSwitchesStoreAndStartOrStopTheService() {
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        SwitchCompat notification = s.findViewById(R.id.Settings_SW_NS_SN), antiLost = s.findViewById(R.id.Settings_SW_AL_SN),
                forceRing = s.findViewById(R.id.Settings_SW_AL_REOSM);
        // The defaults follow the Default_Setting_ constants: notification on, anti-lost off,
        // force-ring off.
        assertTrue(notification.isChecked());
        assertFalse(antiLost.isChecked());
        assertFalse(forceRing.isChecked());

        // The service runs while notification or anti-lost is on. Turning notification off while
        // anti-lost is off stores spn false and stops the service.
        notification.setChecked(false);
        assertFalse(basics.GETSP(app, "spn", true));
        assertStarted(RefreshService.class, shadowApp().getNextStoppedService());
        // Anti-lost on starts the service again; turning notification back on then starts nothing,
        // because the service is already running.
        antiLost.setChecked(true);
        assertTrue(basics.GETSP(app, "antilost_service", false));
        assertStarted(RefreshService.class, shadowApp().getNextStartedService());
        notification.setChecked(true);
        assertNull("both on: already running", shadowApp().getNextStartedService());
        // Force-ring only stores its preference.
        forceRing.setChecked(true);
        assertTrue(basics.GETSP(app, "antilost_forcering", false));
        // With both switches off, the service is stopped.
        notification.setChecked(false);
        antiLost.setChecked(false);
        assertStarted(RefreshService.class, shadowApp().getNextStoppedService());
    }

    @Test
    public void statusNotificationFollowsTheRouter() throws Exception {
        // Started directly, the service posts the ongoing status notification on its first router
        // read.
        Robolectric.buildService(RefreshService.class).create().startCommand(0, 1);
        waitFor("notification", () -> notification(NotificationHelper.NOTIFICATION_ID_DEVICESTATUS) != null);
        Notification n = notification(NotificationHelper.NOTIFICATION_ID_DEVICESTATUS);
        // At 80% and charging, with two clients and a strong signal, the title, the text and the
        // icon c0_80 follow the router, and a tap opens the dashboard.
        assertEquals("JioFi ( 80% | Charging )", title(n));
        assertEquals("Devices : 2 | Network : Strong", text(n));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.c0_80, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // New battery, charge state and client count show on the next check, and the icon switches
        // to c0_55.
        router.battery = 55;
        router.charge = "Discharging";
        router.clients.remove(0);
        nextPing();
        waitFor("update", () -> title(notification(NotificationHelper.NOTIFICATION_ID_DEVICESTATUS)).equals("JioFi ( 55% | Discharging )"));
        assertEquals("Devices : 1 | Network : Strong", text(notification(NotificationHelper.NOTIFICATION_ID_DEVICESTATUS)));
        assertEquals(R.drawable.c0_55, notification(NotificationHelper.NOTIFICATION_ID_DEVICESTATUS).getSmallIcon().getResId());

        // With the router stopped, the notification is removed; the router is started again for
        // what follows.
        router.stop();
        nextPing();
        waitFor("hidden", () -> notification(NotificationHelper.NOTIFICATION_ID_DEVICESTATUS) == null);
        router.start();
    }

    @Test
    public void networkWordThresholds() throws Exception {
        // RSRP values around the word boundaries: -103 gives Strong, -104 and -122 give Good, and
        // -123 gives Weak. The extra last pass uses -80 with the modem not attached and expects No
        // Signal, so attachment wins over strength.
        int[] rsrp = {-103, -104, -122, -123};
        String[] words = {"Strong", "Good", "Good", "Weak"};
        // The <= runs one pass past the array, for the unattached case.
        for (int i = 0; i <= rsrp.length; i++) {
            router.rsrp = i < rsrp.length ? rsrp[i] : -80;
            router.attached = i < rsrp.length;
            AtomicReference<JioFi> probed = new AtomicReference<>();
            // A new JioFi reads the router and reports through the callback; with an empty failure
            // branch, a failed read only shows as a waitFor timeout.
            new JioFi(new JioFi.CustomBacklistner() {
                public void CallEnd_Success(JioFi jiofi) {
                    probed.set(jiofi);
                }

                public void CallEnd_Failed() {
                }
            });
            waitFor("probe", () -> probed.get() != null);
            // The text is built straight from the probed object, without the service.
            NotificationHelper.DeviceStatus_ShowNotification(app, probed.get());
            assertEquals("Devices : 2 | Network : " + (i < rsrp.length ? words[i] : "No Signal"),
                    text(notification(NotificationHelper.NOTIFICATION_ID_DEVICESTATUS)));
        }
    }

    /** Runs the service until the router answered once, then takes the router away. */
    private Intent loseTheRouter(boolean alarm) throws Exception {
        // Anti-lost on and status notification off, so only the anti-lost path can post anything.
        basics.SETSP(app, "antilost_service", true);
        basics.SETSP(app, "spn", false);
        Robolectric.buildService(RefreshService.class).create().startCommand(0, 1);
        // Waits until the service has stored isjiofi true, so the router was seen before it goes
        // away.
        waitFor("router seen", () -> basics.GETSP(app, "isjiofi", false));
        router.stop();
        nextPing();
        // When an alarm is expected, this waits for a started service. Otherwise it waits for
        // isjiofi to turn false, then allows 300 ms more in which a stray alarm would show up.
        if (alarm) {
            waitFor("alarm", () -> shadowApp().peekNextStartedService() != null);
        } else {
            waitFor("router lost", () -> !basics.GETSP(app, "isjiofi", true));
            Thread.sleep(300);
        }
        // The router is restarted before returning; the caller asserts on the started service, or
        // on null.
        router.start();
        return shadowApp().getNextStartedService();
    }

    @Test
    public void antiLostRingsWhenTheRouterGoesAway() throws Exception {
        // Force-ring with the phone silenced: the final notification must set the ringer back to
        // normal.
        basics.SETSP(app, "antilost_forcering", true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Intent sound = loseTheRouter(true);
        Notification first = notification(NotificationHelper.NOTIFICATION_ID_ANTILOST);
        // The first notification announces the ring within 10 seconds, and Sound_AntiLost is
        // started with it.
        assertTrue(text(first).contains("ring within 10 Seconds"));
        assertStarted(Sound_AntiLost.class, sound);

        // Sound_AntiLost waits Wait_For_Ring_on_AntiLost seconds. After 9 the first notification
        // is still there, and after the tenth the ringing one has replaced it.
        Robolectric.buildService(Sound_AntiLost.class, sound).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(first, notification(NotificationHelper.NOTIFICATION_ID_ANTILOST));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Notification ring = notification(NotificationHelper.NOTIFICATION_ID_ANTILOST);
        assertEquals("JioFi Router Disconnected", title(ring));
        // The ring plays raw resource r and uses a vibration pattern of more than 100 entries.
        assertEquals("android.resource://" + app.getPackageName() + "/raw/r", ring.sound.toString());
        assertTrue(ring.vibrate.length > 100);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void tappingTheFirstNotificationCancelsTheRing() throws Exception {
        Intent sound = loseTheRouter(true);
        // The first notification's tap goes to NotificationActionService, which removes it.
        // Sound_AntiLost then posts nothing even after its full 10 seconds.
        Intent tap = shadowOf(notification(NotificationHelper.NOTIFICATION_ID_ANTILOST).contentIntent).getSavedIntent();
        Robolectric.buildIntentService(NotificationHelper.NotificationActionService.class, tap).create().handleIntent();
        assertNull(notification(NotificationHelper.NOTIFICATION_ID_ANTILOST));
        Robolectric.buildService(Sound_AntiLost.class, sound).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(notification(NotificationHelper.NOTIFICATION_ID_ANTILOST));
    }

    @Test
    public void noAlarmWhenTheRouterBatteryWasUnderTwoPercent() throws Exception {
        // At 1%, below the two-percent floor, losing the router raises no alarm: no service starts
        // and nothing is posted.
        router.battery = 1;
        assertNull(loseTheRouter(false));
        assertNull(notification(NotificationHelper.NOTIFICATION_ID_ANTILOST));
    }

    @Test
    public void bootProbesAndStartsTheService() throws Exception {
        // A boot broadcast probes the router and starts RefreshService when the router answers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("service", () -> shadowApp().peekNextStartedService() != null);
        assertStarted(RefreshService.class, shadowApp().getNextStartedService());

        // With the router down, the boot probe only stores isjiofi false and starts nothing.
        router.stop();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("no router", () -> !basics.GETSP(app, "isjiofi", true));
        assertNull(shadowApp().getNextStartedService());
        router.start();
    }

    @Test
    public void wifiBroadcastsProbeOrRecordTheDisconnect() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the connectivity receiver probe and start the service;
        // with no active network it stores isjiofi false instead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("service", () -> shadowApp().peekNextStartedService() != null);
        assertStarted(RefreshService.class, shadowApp().getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("disconnect", () -> !basics.GETSP(app, "isjiofi", true));
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        // A newer version under listing 3 makes the dashboard offer the update. Accepting opens
        // the market details page the test expects, and the dashboard finishes.
        router.newestVersion = "3.70";
        router.listing = 3;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(awaitDialog("Good News !"), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=insta.page.tool3", store.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateCheckSaysNothingWhenCurrent() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("dashboard", () -> a.findViewById(R.id.SV_Connected).getVisibility() == View.VISIBLE
                && ((TextView) a.findViewById(R.id.TV_Battery)).length() > 0);
        // After the dashboard has filled, a short wait and an idle of the main looper give a late
        // dialog time to appear before the test checks that none did.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(dialog("Good News !"));
    }
}
