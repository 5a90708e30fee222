/*
 * Before each test, takes the Robolectric application and starts a router running as the
 * subclass's model; after each test, stops it. The static helpers let tests poll for results that
 * worker threads deliver, and find and press dialogs by title. A null model gives a test with no
 * router answering.
 */
package com.dalvirix.jiofi_manager;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RouterStub;

import static org.junit.Assert.fail;

/** Starts the router stand-in as the given model (none: no router answers) around each test. */
public abstract class StubTestBase {
    /**
     * A null model means no router: startRouter starts and then stops it at once.
     */
    protected final String model;
    protected RouterStub router;
    protected Application app;

    protected StubTestBase(String model) {
        this.model = model;
    }

    @Before
    public void startRouter() throws Exception {
        app = RuntimeEnvironment.getApplication();
        router = new RouterStub();
        router.model = model;
        router.start();
        if (model == null) router.stop();
    }

    @After
    public void stopRouter() {
        // Skipped for a null model because startRouter already stopped that router.
        if (model != null) router.stop();
    }

    /** Runs the main looper until the condition holds, while the app's worker threads go on. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 600 passes with 20 ms sleeps give about 12 s of real time. Each pass first runs due
        // main-looper work, so results posted by worker threads are delivered before the condition
        // is checked.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The latest showing dialog with this title, or null. */
    public static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so when a title was shown more than once the latest dialog
        // still showing wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing()) {
                // The title is read from the appcompat alertTitle view; a dialog without one is
                // skipped.
                TextView t = d.findViewById(android.support.v7.appcompat.R.id.alertTitle);
                if (t != null && t.getText().toString().trim().equals(title)) return (AlertDialog) d;
            }
        }
        return null;
    }

    public static AlertDialog awaitDialog(String title) throws InterruptedException {
        waitFor("dialog " + title, () -> dialog(title) != null);
        return dialog(title);
    }

    public static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    public static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs what the click posted there before the test goes on.
        ShadowLooper.idleMainLooper();
    }
}
