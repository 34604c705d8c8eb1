/*
 * Tests the workshop home's unproductive-time clock against the test server. setUp logs in as the
 * workshop user and waits for the play icon. clock() walks the Tracking dialog that the button
 * starts and returns its intent, so tests can read its STOP and TEXT extras. tearDown resets the
 * home's dates after every test.
 */
package ifs.ra.activities;

import static ifs.ra.WorkshopSupport.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Reparation;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerAddTracking;
import ifs.ra.sync.SyncHandlerGetLastTrackingInput;

/** The mechanic clocks unproductive time in and out, with a reason, from the workshop's home (Tracking, 92). */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends ServerTest {
    private ExScheduler home;

    @Before
    public void setUp() throws Exception {
        // TestSupport.login returns the intent the login started, which is used to build
        // ExScheduler.
        home = Robolectric.buildActivity(ExScheduler.class, TestSupport.login("taller", "taller1")).setup().get();
        // The play icon marks that no unproductive time is clocked yet.
        TestSupport.waitFor(() -> image(home.findViewById(R.id.btnTrackingReason)) == R.drawable.tracking_play1);
        // Clears what the home started while loading, so clock reads only the dialog it opens.
        shadowOf(home).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        WorkshopSupport.resetHomeDates();
    }

    /** Taps the clock, waits for the dialog it opens and accepts it with the reason at that position. */
    private Intent clock(int reason) {
        TestSupport.tap(home, R.id.btnTrackingReason);
        // The dialog is started asynchronously, so the test polls for it.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent dialog = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Tracking.class.getName(), dialog.getComponent().getClassName());
        Tracking tracking = Robolectric.buildActivity(Tracking.class, dialog).setup().get();
        Spinner reasons = tracking.findViewById(R.id.spTrackingReason);
        // Reasons are only chosen when clocking in; a stop intent is accepted as it is, and the
        // reason argument is then ignored.
        if (!dialog.getBooleanExtra("STOP", false)) {
            // The three reasons load asynchronously, and the selection is only set once they are
            // there.
            TestSupport.waitFor(() -> reasons.getAdapter().getCount() == 3);
            reasons.setSelection(reason);
        }
        TestSupport.tap(tracking, R.id.btnAccept);
        TestSupport.waitFor(tracking::isFinishing);
        // The dialog's result is handed back by hand so the home updates its icon.
        shadowOf(home).receiveResult(dialog, shadowOf(tracking).getResultCode(), shadowOf(tracking).getResultIntent());
        return dialog;
    }

    @Test
    public void clocksUnproductiveTimeInAndOut() {
        // The default of true means an absent STOP extra fails; this first clock clocks in with
        // reason 1.
        assertFalse(clock(1).getBooleanExtra("STOP", true));
        TestSupport.waitFor(() -> image(home.findViewById(R.id.btnTrackingReason)) == R.drawable.tracking_stop1);
        Intent stop = clock(0);
        assertTrue(stop.getBooleanExtra("STOP", false));
        // The stop dialog carries the reason chosen when clocking in, position 1, not the 0 passed
        // here.
        assertEquals("Limpieza", stop.getStringExtra("TEXT"));
        TestSupport.waitFor(() -> image(home.findViewById(R.id.btnTrackingReason)) == R.drawable.tracking_play1);
    }

    /** Clocking in while the time of an action still runs offers to stop that action's time, and accepting stops it. */
    @Test
    public void clockingInWhileAnActionRunsOffersToStopIt() {
        SyncHandlerAddRA ra = WorkshopSupport.receivedWorkfile(1, "Revisar frenos");
        Reparation extension = WorkshopSupport.call(d -> {
            SyncHandlerAddReparation h = new SyncHandlerAddReparation(RuntimeEnvironment.getApplication(), d);
            h.setWorkfileId(ra.getWorkfileId());
            return h;
        }).getReparation();
        WorkshopSupport.call(d -> {
            SyncHandlerAddTracking h = new SyncHandlerAddTracking(RuntimeEnvironment.getApplication(), d);
            h.setRefId(((Averia) extension.getRecepcion().getAverias().get(0)).getId());
            h.setWorkfileId(ra.getWorkfileId());
            h.setTrackingUserId(2L);
            h.setSource(0);
            return h;
        });
        // Clocking in while the reparation's tracking still runs.
        clock(0);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.dialogText().contains("Revisar frenos"));
        WorkshopSupport.press(R.id.btnContinue);
        // Polls the server until the last tracking input shows status 0 after continuing.
        TestSupport.waitFor(() -> WorkshopSupport.call(d -> new SyncHandlerGetLastTrackingInput(RuntimeEnvironment.getApplication(), d)).tracking_status == 0);
    }
}
