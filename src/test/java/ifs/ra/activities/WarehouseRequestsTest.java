/*
 * Tests warehouse part requests made from a workfile with one action. The request helper taps that
 * action's request button and builds the WarehouseRequestDetail it started. It types and sends a
 * description and then hands the detail's result code and intent back to the workfile by hand. One
 * test opens the request list for the workfile and looks for the sent text. The other reopens the
 * sent request from its result extras, writes a message on a separate screen and expects the
 * request to show a message count of one.
 */
package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import ifs.ra.fragments.ExMainFragment;

/** Spare parts requested from the warehouse for an action of the workfile. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseRequestsTest extends ServerTest {
    /**
     * Opened in setUp for every test and read by the request helper for its fragment, intents and
     * reparation ids.
     */
    private ExActivity workfile;

    @Before
    public void setUp() throws Exception {
        Intent home = TestSupport.login("taller", "taller1");
        workfile = WorkshopSupport.openWorkfile(home, WorkshopSupport.receivedWorkfile(1, "Revisar frenos"));
    }

    @After
    public void tearDown() {
        WorkshopSupport.resetHomeDates();
    }

    /** Asks for the action's warehouse request (WarehouseRequestDetail, 111), types it and sends it. */
    private WarehouseRequestDetail request(String text) {
        ExMainFragment main = (ExMainFragment) workfile.getFragmentManager().findFragmentById(R.id.container);
        LinearLayout rows = main.getView().findViewById(R.id.llActionsContainer);
        // The workfile was received with one action, so one row is awaited before its request
        // button is tapped.
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        TestSupport.tap(rows.getChildAt(0).findViewById(R.id.btnRequest));
        // Robolectric's getNextStartedActivityForResult removes the intent from the queue, so it
        // is read once and reused below for receiveResult.
        Intent detail = shadowOf(workfile).getNextStartedActivityForResult().intent;
        assertEquals(WarehouseRequestDetail.class.getName(), detail.getComponent().getClassName());
        // The detail must carry the id of the first action; a missing extra reads as 0 and fails
        // the check.
        assertEquals(main.actions.get(0).getId().longValue(), detail.getLongExtra("action_id", 0));
        WarehouseRequestDetail screen = Robolectric.buildActivity(WarehouseRequestDetail.class, detail).setup().get();
        TestSupport.type(screen, R.id.etDescription, text);
        TestSupport.tap(screen, R.id.btnAccept);
        // The result code and intent are read only after the screen finishes. They are then passed
        // to the workfile through receiveResult, because each screen here is built by the test.
        TestSupport.waitFor(screen::isFinishing);
        shadowOf(workfile).receiveResult(detail, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void requestsPartsForAnActionAndListsTheRequest() {
        request("Pastillas de freno delanteras");
        // The list is opened directly with workfile_id, ref_id and source 1 rather than through a
        // button on the workfile.
        Intent i = new Intent(workfile, WarehouseRequests.class).putExtra("workfile_id", workfile.reparation.getWorkfileId())
                .putExtra("ref_id", workfile.reparation.getId()).putExtra("source", 1);
        WarehouseRequests list = Robolectric.buildActivity(WarehouseRequests.class, i).setup().get();
        ListView requests = list.findViewById(R.id.lvWarehouseRequests);
        // The adapter is null-checked first because the condition is evaluated before the list has
        // loaded.
        TestSupport.waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
        assertTrue(WorkshopSupport.row(requests, 0).contains("Pastillas de freno delanteras"));
    }

    @Test
    public void writesAMessageOnTheRequest() {
        WarehouseRequestDetail sent = request("Pastillas de freno delanteras");
        // Reuses every extra of the sent request's result and adds the workfile id, so the same
        // request is shown again.
        Intent reopen = new Intent(workfile, WarehouseRequestDetail.class).putExtras(shadowOf(sent).getResultIntent().getExtras())
                .putExtra("workfile_id", workfile.reparation.getWorkfileId());
        WarehouseRequestDetail detail = Robolectric.buildActivity(WarehouseRequestDetail.class, reopen).setup().get();
        // The messages link is tapped only after it becomes visible.
        TestSupport.waitFor(() -> detail.findViewById(R.id.tvMessages).getVisibility() == android.view.View.VISIBLE);
        TestSupport.tap(detail, R.id.tvMessages);
        Intent messages = shadowOf(detail).getNextStartedActivityForResult().intent;
        WarehouseRequestMessageDetail write = Robolectric.buildActivity(WarehouseRequestMessageDetail.class, messages).setup().get();
        TestSupport.type(write, R.id.etMessage, "Llegan manana");
        // The button takes the focus on the first touch, and taking it sends.
        android.view.View accept = write.findViewById(R.id.btnAccept);
        // A down event at time 0 and an up event at time 10 at the same point, 5,5, inside the
        // button.
        accept.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        accept.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.waitFor(write::isFinishing);
        // A second detail is built from the same reopen intent, so the count comes from a fresh
        // load rather than from the screen opened earlier.
        WarehouseRequestDetail again = Robolectric.buildActivity(WarehouseRequestDetail.class, reopen).setup().get();
        // With one message written, the text must equal wr_messages formatted with 1.
        TestSupport.waitFor(() -> ((android.widget.TextView) again.findViewById(R.id.tvMessages)).getText().toString()
                .equals(again.getString(R.string.wr_messages, 1)));
    }
}
