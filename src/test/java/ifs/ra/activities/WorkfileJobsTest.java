/*
 * Exercises the mechanic's work on a workfile's actions across ExActivity's tabs. setUp logs in,
 * opens a workfile received with two actions and waits for both rows in the main fragment. The
 * tests start and stop action times, add and send actions, pick elements, fill in the checklist
 * and kilometres, and try to close the workfile. They then check row text, drawables, dialogs or
 * the reparation read back from the server. Each started screen is built by the test, and its
 * result is handed back to the workfile with receiveResult. The main fragment is looked up again
 * after each tab switch.
 */
package ifs.ra.activities;

import static ifs.ra.WorkshopSupport.image;
import static ifs.ra.WorkshopSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import ifs.ra.fragments.ExMainFragment;

/** The mechanic works on a workfile's actions in ExActivity's main tab. */
@RunWith(RobolectricTestRunner.class)
public class WorkfileJobsTest extends ServerTest {
    /**
     * Opened in setUp and shared by every helper and test.
     */
    private ExActivity workfile;
    /**
     * Row container of the main fragment. checkRoadTest reassigns it after returning to the main
     * tab, so row() reads the container shown at that time.
     */
    private LinearLayout rows;

    @Before
    public void setUp() throws Exception {
        Intent home = TestSupport.login("taller", "taller1");
        workfile = WorkshopSupport.openWorkfile(home, WorkshopSupport.receivedWorkfile(1, "Cambiar aceite", "Revisar frenos"));
        rows = main().getView().findViewById(R.id.llActionsContainer);
        // Two actions were given, so two rows: row 0 is the oil change and row 1 the brake check,
        // the order the later tests rely on.
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
    }

    @After
    public void tearDown() {
        WorkshopSupport.resetHomeDates();
    }

    /**
     * Looked up on every call instead of kept in a field, because switching tabs changes what the
     * container holds.
     */
    private ExMainFragment main() {
        return (ExMainFragment) workfile.getFragmentManager().findFragmentById(R.id.container);
    }

    private View row(int i) {
        // Index 0 and 1 are the setUp actions; added actions follow from index 2.
        return rows.getChildAt(i);
    }

    /** Opens the action's time menu and confirms the item. */
    private void track(int i, int item) {
        // Each menu choice is followed by a confirmation that btnContinue accepts, so every item
        // passed to track must raise one.
        TestSupport.tap(row(i).findViewById(R.id.ibTracking));
        TestSupport.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        WorkshopSupport.choose(workfile.getString(item));
        press(R.id.btnContinue);
    }

    @Test
    public void startsAndStopsTheTimeOfAnActionAndMarksItDone() {
        // Before tracking, the button shows tracking_add and the user icon is hidden.
        assertEquals(R.drawable.tracking_add, image(row(0).findViewById(R.id.ibTracking)));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.ivUser).getVisibility());
        // Starting swaps the icon to player_play and shows the user icon; stopping swaps it to
        // player_stop.
        track(0, R.string.title_tracking_start);
        TestSupport.waitFor(() -> image(row(0).findViewById(R.id.ibTracking)) == R.drawable.player_play);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivUser).getVisibility());
        track(0, R.string.title_tracking_stop);
        TestSupport.waitFor(() -> image(row(0).findViewById(R.id.ibTracking)) == R.drawable.player_stop);
        // Marking done after stopping is accepted, and the row's text changes to action_status_4.
        track(0, R.string.title_action_performed);
        TestSupport.waitFor(() -> WorkshopSupport.text(row(0)).contains(workfile.getString(R.string.action_status_4)));
    }

    /** Adds an action through the operation search (ExSearchAction, 110) with free text. */
    private void addAction(String text) {
        // The count is taken first, so the wait expects exactly one more row however many were
        // added before.
        int before = rows.getChildCount();
        TestSupport.tap(main().getView().findViewById(R.id.btnAddAction));
        Intent search = shadowOf(workfile).getNextStartedActivityForResult().intent;
        assertEquals(ExSearchAction.class.getName(), search.getComponent().getClassName());
        ExSearchAction screen = Robolectric.buildActivity(ExSearchAction.class, search).setup().get();
        TestSupport.type(screen, R.id.etSearch, text);
        // The typed text is accepted as is, with no result picked from the list.
        TestSupport.tap(screen, R.id.btnaceptar);
        shadowOf(workfile).receiveResult(search, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestSupport.waitFor(() -> rows.getChildCount() == before + 1);
    }

    /** An action added in the workshop waits to be sent to the advisor. */
    @Test
    public void addsAnActionAndSendsItToTheAdvisor() {
        addAction("Cambiar escobillas");
        // The new action follows the two from setUp at index 2. Its text is its name, a newline
        // and the pending-sending label.
        assertTrue(WorkshopSupport.text(row(2)).contains("Cambiar escobillas\n" + workfile.getString(R.string.title_action_pending_sending)));
        assertEquals(View.VISIBLE, main().getView().findViewById(R.id.BtnSendAll).getVisibility());
        // Sending one row asks for confirmation, after which the row reads action_status_1.
        TestSupport.tap(row(2).findViewById(R.id.btnSend));
        press(R.id.btnContinue);
        TestSupport.waitFor(() -> WorkshopSupport.text(row(2)).contains(workfile.getString(R.string.action_status_1)));
    }

    /** A base operation found in the search brings its suggested elements (ActionBaseElement, 130) into the new action. */
    @Test
    public void aBaseOperationAddsItsSuggestedElements() {
        TestSupport.tap(main().getView().findViewById(R.id.btnAddAction));
        Intent search = shadowOf(workfile).getNextStartedActivityForResult().intent;
        ExSearchAction screen = Robolectric.buildActivity(ExSearchAction.class, search).setup().get();
        // The search for "manten" is expected to return one base operation, which is selected by
        // an item click before accepting.
        TestSupport.type(screen, R.id.etSearch, "manten");
        TestSupport.tap(screen, R.id.btnSearch);
        android.widget.ListView found = screen.findViewById(R.id.lvActions);
        TestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        TestSupport.tap(screen, R.id.btnaceptar);
        shadowOf(workfile).receiveResult(search, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // After the search result, the workfile starts ActionBaseElement without any further tap,
        // so its start is awaited.
        TestSupport.waitFor(() -> shadowOf(workfile).peekNextStartedActivityForResult() != null);
        Intent elements = shadowOf(workfile).getNextStartedActivityForResult().intent;
        assertEquals(ActionBaseElement.class.getName(), elements.getComponent().getClassName());
        ActionBaseElement pick = Robolectric.buildActivity(ActionBaseElement.class, elements).setup().get();
        android.widget.ListView suggested = pick.findViewById(R.id.lvActionBaseElements);
        // Two elements are suggested for the operation, and only the first is added.
        assertEquals(2, suggested.getAdapter().getCount());
        TestSupport.tap(suggested.getChildAt(0).findViewById(R.id.btnAdd));
        TestSupport.tap(pick, R.id.btnAccept);
        TestSupport.waitFor(() -> pick.isFinishing());
        shadowOf(workfile).receiveResult(elements, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        TestSupport.waitFor(() -> rows.getChildCount() == 3);
        assertTrue(WorkshopSupport.text(row(2)).startsWith("Mantenimiento periodico\n"));
        // The workfile saves its actions (updateAverias) after the addition; the server keeps the element.
        long id = workfile.reparation.getId();
        // The server copy is checked by action name and by a single kit, the one element added.
        TestSupport.waitFor(() -> WorkshopSupport.reparation(id).getActions().stream()
                .anyMatch(a -> "Mantenimiento periodico".equals(((ifs.ra.obj.Averia) a).getAveria()) && ((ifs.ra.obj.Averia) a).getKits().size() == 1));
    }

    /** Every action waiting to be sent goes to the advisor at once. */
    @Test
    public void sendsAllPendingActionsAtOnce() {
        // The two additions take rows 2 and 3, both pending.
        addAction("Cambiar escobillas");
        addAction("Revisar luces");
        TestSupport.tap(main().getView().findViewById(R.id.BtnSendAll));
        press(R.id.btnContinue);
        TestSupport.waitFor(() -> WorkshopSupport.text(row(2)).contains(workfile.getString(R.string.action_status_1))
                && WorkshopSupport.text(row(3)).contains(workfile.getString(R.string.action_status_1)));
        // Once nothing is pending the send-all button is gone, and the setUp actions still read
        // action_status_3.
        assertEquals(View.GONE, main().getView().findViewById(R.id.BtnSendAll).getVisibility());
        assertTrue(WorkshopSupport.text(row(0)).contains(workfile.getString(R.string.action_status_3)));
    }

    /** The promised date picked in FechaEntrega (44) is saved with the workfile when leaving it. */
    @Test
    public void keepsThePromisedDateWhenLeavingTheWorkfile() {
        TestSupport.tap(main().getView().findViewById(R.id.tvDeliveryTime));
        Intent picker = shadowOf(workfile).getNextStartedActivityForResult().intent;
        assertEquals(FechaEntrega.class.getName(), picker.getComponent().getClassName());
        // The picker's result is supplied directly with fecha "20/12/2030" and hora "18:30". The
        // server is expected to store them joined by a space.
        shadowOf(workfile).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("fecha", "20/12/2030").putExtra("hora", "18:30"));
        // The date is saved on leaving the workfile for ExScheduler, not when it is picked.
        TestSupport.tap(workfile, R.id.rlUser);
        TestSupport.started(ExScheduler.class);
        long id = workfile.reparation.getId();
        TestSupport.waitFor(() -> "20/12/2030 18:30".equals(WorkshopSupport.reparation(id).delivery_date));
    }

    /** An action cannot be marked done while its time is running: the server refuses and the mechanic is told. */
    @Test
    public void aRunningTimeKeepsTheActionFromBeingMarkedDone() {
        track(0, R.string.title_tracking_start);
        TestSupport.waitFor(() -> image(row(0).findViewById(R.id.ibTracking)) == R.drawable.player_play);
        // Marking done while the time runs is refused by the server.
        track(0, R.string.title_action_performed);
        // Every shown dialog is scanned, not only the latest.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && WorkshopSupport.text(d.getWindow().getDecorView()).contains(workfile.getString(R.string.title_user_working_same_action))));
        // The refused action keeps action_status_3.
        assertTrue(WorkshopSupport.text(row(0)).contains(workfile.getString(R.string.action_status_3)));
    }

    /** Starting the time of a second action while the first runs offers to stop the first, then starts the second. */
    @Test
    public void startingAnotherActionStopsTheRunningOne() {
        track(0, R.string.title_tracking_start);
        TestSupport.waitFor(() -> image(row(0).findViewById(R.id.ibTracking)) == R.drawable.player_play);
        track(1, R.string.title_tracking_start);
        // A second start while row 0 runs asks first, and the dialog names the running action.
        TestSupport.waitFor(() -> TestSupport.dialogText().contains(workfile.getString(R.string.title_tracking_ac_dialog)));
        assertTrue(TestSupport.dialogText().contains("Cambiar aceite"));
        press(R.id.btnContinue);
        // After confirming, the two icons swap: row 1 runs and row 0 is stopped.
        TestSupport.waitFor(() -> image(row(1).findViewById(R.id.ibTracking)) == R.drawable.player_play
                && image(row(0).findViewById(R.id.ibTracking)) == R.drawable.player_stop);
    }

    /** Opens the action's elements menu and taps the item. */
    private Intent elements(int i, int item) {
        // The main looper is idled for 200 ms before and after the tap, letting delayed work
        // posted on it run before the popup is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.tap(row(i).findViewById(R.id.btnElements));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        WorkshopSupport.choose(workfile.getString(item));
        // The intent is consumed here, so the caller gets the one this item started.
        Intent started = shadowOf(workfile).getNextStartedActivityForResult().intent;
        // The popup is dismissed so that the next call's wait cannot be met by this popup still
        // showing.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return started;
    }

    /** The action's elements menu opens the kit catalogues, manual kits and tyres for that action of the workfile. */
    @Test
    public void theElementsMenuOpensTheCataloguesForTheAction() {
        // The id of row 1's action. Each catalogue started below must carry it.
        long actionId = main().actions.get(1).getId();
        Intent kits = elements(1, R.string.title_kits);
        assertEquals(KitsTipo.class.getName(), kits.getComponent().getClassName());
        assertEquals(actionId, kits.getLongExtra("action_id", 0));
        assertEquals(String.valueOf(workfile.reparation.getId()), kits.getStringExtra("ID_RA_RECEPCION"));
        assertEquals(1, kits.getIntExtra("Averias", -1));
        // Each catalogue is answered as cancelled before the next menu is opened.
        shadowOf(workfile).receiveResult(kits, Activity.RESULT_CANCELED, null);
        Intent manual = elements(1, R.string.title_kits_manuales);
        assertEquals(ManualKits.class.getName(), manual.getComponent().getClassName());
        assertEquals(actionId, manual.getLongExtra("action_id", 0));
        // Manual kits take source 1, and the kit catalogue takes Averias 1 together with the
        // reparation id as a string.
        assertEquals(1, manual.getIntExtra("source", 0));
        shadowOf(workfile).receiveResult(manual, Activity.RESULT_CANCELED, null);
        Intent tyres = elements(1, R.string.title_tyres);
        assertEquals(Tyres.class.getName(), tyres.getComponent().getClassName());
        assertEquals(actionId, tyres.getLongExtra("action_id", 0));
    }

    /** Checks the workfile checklist's required road test in its tab, then goes back to the actions. */
    private void checkRoadTest() {
        TestSupport.tap(workfile, R.id.clChecklist);
        // The tag and the view are both awaited, because the container fragment changes before its
        // view exists.
        TestSupport.waitFor(() -> "fragment-checklist".equals(workfile.getFragmentManager().findFragmentById(R.id.container).getTag())
                && workfile.getFragmentManager().findFragmentById(R.id.container).getView() != null);
        android.widget.ListView details = workfile.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.lvdetalle);
        // The checklist has one required item. Its row views are awaited separately from the
        // adapter, since the green button is found on a drawn row.
        TestSupport.waitFor(() -> details.getAdapter() != null && details.getAdapter().getCount() == 1);
        TestSupport.waitFor(() -> details.getChildCount() > 0);
        TestSupport.tap(details.getChildAt(0).findViewById(R.id.detalle_green));
        long id = workfile.reparation.getId();
        // The check counts as done only once the server lists no required checks for the
        // reparation.
        TestSupport.waitFor(() -> WorkshopSupport.requiredChecks(id).isEmpty());
        TestSupport.tap(workfile, R.id.clMain);
        TestSupport.waitFor(() -> "fragment-main".equals(workfile.getFragmentManager().findFragmentById(R.id.container).getTag())
                && main().getView() != null);
        rows = main().getView().findViewById(R.id.llActionsContainer);
        // The container is re-read from the new main fragment, and the two rows are awaited again.
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        // Back on the actions, no description takes the focus and opens the operation search on its own.
        org.junit.Assert.assertNull(shadowOf(workfile).peekNextStartedActivityForResult());
    }

    /** Types the kilometres in the levels tab, which stays shown. */
    private void typeKilometres(String kms) {
        TestSupport.tap(workfile, R.id.clHistory);
        // The kilometre field is in the levels fragment, so its tag and view are awaited before
        // the text is set.
        TestSupport.waitFor(() -> "fragment-levels".equals(workfile.getFragmentManager().findFragmentById(R.id.container).getTag())
                && workfile.getFragmentManager().findFragmentById(R.id.container).getView() != null);
        ((android.widget.EditText) workfile.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.ekm)).setText(kms);
    }

    /** With its checks and kilometres done the workfile closes (Extension/EDIT status 1) and the mechanic is back home. */
    @Test
    public void closesTheWorkfileOnceItsChecksAreDone() {
        // The checklist and kilometres are both done, so the tap asks to close instead of starting
        // Warnings.
        checkRoadTest();
        typeKilometres("46100");
        TestSupport.tap(workfile, R.id.btnFirma);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.dialogText().contains(workfile.getString(R.string.title_close_reparation_question)));
        press(R.id.btnContinue);
        TestSupport.waitFor(() -> workfile.isFinishing());
        TestSupport.started(ExScheduler.class);
        // Closing sets the server status to 1, and the user is taken back to ExScheduler.
        assertEquals(1, WorkshopSupport.reparation(workfile.reparation.getId()).getStatus().intValue());
    }

    /** A required check still open and the missing kilometres are listed in the warnings (Warnings, 35) before closing. */
    @Test
    public void anOpenRequiredCheckIsListedInTheWarnings() {
        // With neither the checklist nor the kilometres done, the tap starts Warnings with an open
        // check and a missing kilometre error.
        TestSupport.tap(workfile, R.id.btnFirma);
        TestSupport.waitFor(() -> shadowOf(workfile).peekNextStartedActivityForResult() != null);
        Intent warnings = shadowOf(workfile).getNextStartedActivityForResult().intent;
        assertEquals(Warnings.class.getName(), warnings.getComponent().getClassName());
        java.util.ArrayList<ifs.ra.obj.Ipv> checks = warnings.getParcelableArrayListExtra("ipvs");
        assertEquals("Control de taller", checks.get(0).getTitulo());
        // The first mandatory-field error is the kilometre message.
        assertEquals(workfile.getString(R.string.title_kms_mandatory), warnings.getStringArrayListExtra("mandatory_fields_errors").get(0));
    }

    /** An action not yet sent to the advisor keeps the workfile open. */
    @Test
    public void anActionWaitingToBeSentKeepsTheWorkfileOpen() {
        checkRoadTest();
        // An addition left unsent after the checks and kilometres are done is enough to block
        // closing.
        addAction("Cambiar escobillas");
        typeKilometres("46100");
        TestSupport.tap(workfile, R.id.btnFirma);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.dialogText().contains(workfile.getString(R.string.actions_pending_to_send)));
        // The server status stays 0 while an action is still waiting to be sent.
        assertEquals(0, WorkshopSupport.reparation(workfile.reparation.getId()).getStatus().intValue());
    }

    /** Kilometres below the vehicle's previous reading are questioned before closing. */
    @Test
    public void kilometresBelowThePreviousReadingAreQuestioned() {
        checkRoadTest();
        // 20000 is expected to be below the vehicle's previous reading, whereas 46100 in the
        // closing tests passes.
        typeKilometres("20000");
        TestSupport.tap(workfile, R.id.btnFirma);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestSupport.dialogText().contains(workfile.getString(R.string.previous_mileage_info)));
    }
}
