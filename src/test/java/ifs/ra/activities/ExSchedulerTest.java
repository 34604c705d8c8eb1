/*
 * Tests the workshop home screen under Robolectric against the test server. Each test logs in as
 * the workshop user, seeds two received workfiles and waits for both rows before acting. The tests
 * filter the list by status checkbox and by plate search, then follow the add-extension flow:
 * searchPlate opens the plate search from the home, and openExtension hands its result back to the
 * home and builds the workfile screen the home starts. platesIntent is set by searchPlate and read
 * by openExtension and the registration test, so searchPlate has to run first in each of those
 * tests.
 */
package ifs.ra.activities;

import static ifs.ra.WorkshopSupport.row;
import static ifs.ra.WorkshopSupport.statusRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;

/** The workshop's home lists the workfiles received at reception, by status and date, and finds one by plate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExSchedulerTest extends ServerTest {
    /**
     * Rebuilt for every test in setUp; list is the home's list of workfiles.
     */
    private ExScheduler home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Intent intent = TestSupport.login("taller", "taller1");
        // Seeds workfiles 1 and 3 as received; these are the two rows setUp waits for.
        WorkshopSupport.receivedWorkfile(1);
        WorkshopSupport.receivedWorkfile(3);
        // setup() drives the activity through create, start and resume, so the home starts loading
        // its list.
        home = Robolectric.buildActivity(ExScheduler.class, intent).setup().get();
        list = home.findViewById(R.id.lvlistarecepciones);
        // The list loads asynchronously; polling until the adapter holds both seeded workfiles
        // gives every test a known starting count of 2.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        // Runs after each test, even a failed one, so the next test's home starts from reset
        // dates.
        WorkshopSupport.resetHomeDates();
    }

    @Test
    public void listsReceivedWorkfilesAndFindsOneByPlate() {
        // The first row carries the label of status 2, the received status of the seeded
        // workfiles.
        assertTrue(row(list, 0).contains(home.getString(R.string.workfile_status_2)));
        // The plate is typed with a space, while the row found shows it without one.
        TestSupport.type(home, R.id.etSearch, "9012 GHJ");
        TestSupport.tap(home, R.id.btnbuscar);
        // The search narrows the two rows to one.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // The row text joins the vehicle description and the plate with a newline.
        assertTrue(row(list, 0).contains("Tauro - Carga 3.5\n9012GHJ"));
    }

    @Test
    public void untickingAStatusLeavesItsWorkfilesOut() {
        // The first status checkbox; the next line checks that it is the received status.
        CheckBox received = statusRow(home, 0);
        assertEquals(home.getString(R.string.workfile_status_2), received.getText().toString());
        // Unticking received hides both seeded workfiles, so the list empties.
        TestSupport.tap(received);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        // Ticking it again must bring back the same two rows, so the filter can be undone.
        TestSupport.tap(statusRow(home, 0));
        assertTrue(statusRow(home, 0).isChecked());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
    }

    /** A plate with no workfile gets a workfile extension of its own. */
    @Test
    public void addsAnExtensionForAPlateFoundInTheSearch() {
        // 5678DEF has a vehicle but no workfile, so the search ends on a single row.
        Plates plates = searchPlate("5678DEF");
        ListView found = plates.findViewById(R.id.lvPlates);
        // Picking the row finishes Plates with the vehicle as its result, which openExtension
        // checks.
        shadowOf(found).performItemClick(0);
        ExActivity workfile = openExtension(plates);
        assertEquals("5678DEF", ((TextView) workfile.findViewById(R.id.tvMatricula)).getText().toString());
    }

    /** A plate whose reception has ended is offered to extend that workfile. */
    @Test
    public void aPlateWithAFinishedReceptionExtendsItsWorkfile() {
        // Picking this plate raises a dialog instead of finishing Plates at once.
        Plates plates = searchPlate("1234ABC");
        shadowOf((ListView) plates.findViewById(R.id.lvPlates)).performItemClick(0);
        // The title has placeholders: after ##NOR## becomes "--", splitting on "##" keeps only the
        // text before the next placeholder. For example, "A ##NOR## B ##X## C" gives "A -- B ".
        // The check therefore does not depend on values filled in later.
        assertTrue(TestSupport.dialogText().contains(plates.getString(R.string.title_plate_reception_ended)
                .replace("##NOR##", "--").split("##")[0]));
        // Continue accepts extending the existing workfile, and Plates finishes.
        WorkshopSupport.press(R.id.btnContinue);
        ExActivity workfile = openExtension(plates);
        // The new reparation belongs to workfile 1, the one seeded in setUp.
        assertEquals(1L, workfile.reparation.getWorkfileId().longValue());
    }

    /** An unknown plate goes to the registration form first, and the registered vehicle gets the extension. */
    @Test
    public void anUnknownPlateIsRegisteredBeforeItsExtension() {
        // 0000XYZ matches no vehicle, so searchPlate's wait ends on the not-found dialog rather
        // than on a row.
        Plates plates = searchPlate("0000XYZ");
        // Accepting with no row picked, then pressing Continue on the dialog, finishes Plates.
        // Robolectric does not pass results between separately built activities, so the home is
        // given that result by hand.
        TestSupport.tap(plates, R.id.btnaceptar);
        WorkshopSupport.press(R.id.btnContinue);
        Intent returned = shadowOf(plates).getResultIntent();
        // platesIntent is the request the home issued, so receiveResult can match it to its
        // original request code.
        shadowOf(home).receiveResult(platesIntent, shadowOf(plates).getResultCode(), returned);
        // The home answers by opening Pedirdatos for a result, with the plate in MATRICULA.
        Intent form = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Pedirdatos.class.getName(), form.getComponent().getClassName());
        assertEquals("0000XYZ", form.getStringExtra("MATRICULA"));
        // Acts as the registration form returning the new vehicle id 2 under id_matricula.
        shadowOf(home).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("id_matricula", 2L));
        Intent next = shadowOf(home).getNextStartedActivity();
        // The home then starts the next screen with that id as plate_id, not for a result.
        assertEquals(2L, next.getLongExtra("plate_id", 0));
    }

    /** At 16:10, where the plate search picks its wide layout: the match shows and is picked. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void findsAPlateOnAWideScreen() {
        // The qualifiers give a 1280 by 800 dp landscape screen.
        Plates plates = searchPlate("5678DEF");
        // Both the list and its first child go through TestSupport.shown, so the match is checked
        // in the wide layout as displayed.
        ListView found = TestSupport.shown(plates, R.id.lvPlates);
        TestSupport.shown(found.getChildAt(0));
        shadowOf(found).performItemClick(0);
        // Picking the match finishes Plates, as on the narrow layout.
        assertTrue(plates.isFinishing());
    }

    /** After a search that found one plate, a search that finds several hands back the row tapped. */
    @Test
    public void aSecondSearchHandsBackTheTappedPlate() {
        // The first search leaves one row; the second runs on the same Plates screen.
        Plates plates = searchPlate("5678DEF");
        // "330" matches several plates, and the wait below expects four rows.
        TestSupport.type(plates, R.id.etAddExSearch, "330");
        TestSupport.tap(plates, R.id.ivAddExSearch);
        ListView found = plates.findViewById(R.id.lvPlates);
        TestSupport.waitFor(() -> found.getAdapter().getCount() == 4);
        shadowOf(found).performItemClick(0);
        assertTrue(plates.isFinishing());
        // The result intent carries the picked Vehicle as a Parcelable under "plate"; row 0 is
        // 3301TRC.
        assertEquals("3301TRC", ((ifs.ra.obj.Vehicle) shadowOf(plates).getResultIntent().getParcelableExtra("plate")).getPlate());
    }

    /**
     * The last Plates request of the current test, kept so its result can be delivered to the home
     * under the same request.
     */
    private Intent platesIntent;

    /**
     * Taps the home's add button and captures the intent it started for a result. It then builds
     * Plates from that intent and searches for the plate. The wait ends on exactly one row, or on
     * a shown dialog that contains the not-found title; && binds tighter than ||, so the dialog
     * branch needs both.
     */
    private Plates searchPlate(String plate) {
        TestSupport.tap(home, R.id.btnAddEx);
        platesIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Plates plates = Robolectric.buildActivity(Plates.class, platesIntent).setup().get();
        TestSupport.type(plates, R.id.etAddExSearch, plate);
        TestSupport.tap(plates, R.id.ivAddExSearch);
        ListView found = plates.findViewById(R.id.lvPlates);
        TestSupport.waitFor(() -> found.getAdapter().getCount() == 1 || ShadowDialog.getLatestDialog() != null
                && TestSupport.dialogText().contains(plates.getString(R.string.title_plate_not_found)));
        return plates;
    }

    /**
     * Plates must already be finishing. Its result goes to the home, and the ExActivity the home
     * started is built and awaited until its reparation has a positive id.
     */
    private ExActivity openExtension(Plates plates) {
        assertTrue(plates.isFinishing());
        shadowOf(home).receiveResult(platesIntent, shadowOf(plates).getResultCode(), shadowOf(plates).getResultIntent());
        ExActivity workfile = Robolectric.buildActivity(ExActivity.class, TestSupport.started(ExActivity.class)).setup().get();
        // Checks for null before comparing, because unboxing a null Long in the comparison would
        // throw.
        TestSupport.waitFor(() -> workfile.reparation.getId() != null && workfile.reparation.getId() > 0);
        return workfile;
    }

    /** A workfile whose repair is finished is offered for delivery; declining opens its preview (WorkfilePreview, 25). */
    @Test
    public void previewsAFinishedWorkfileWhenNoDeliveryIsWanted() {
        // Adds a third workfile, number 2, whose repair is finished; it stays out of the list
        // until its status is ticked.
        WorkshopSupport.repairedWorkfile(2, "Cambiar escobillas");
        // The fifth status checkbox is status 16. It starts unticked, since ticking it raises the
        // count from 2 to 3.
        CheckBox finished = statusRow(home, 4);
        assertEquals(home.getString(R.string.workfile_status_16), finished.getText().toString());
        TestSupport.tap(finished);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // The finished row's place among the three is not fixed, so the loop scans for the row
        // with the status 16 label.
        int row = 0;
        while (!row(list, row).contains(home.getString(R.string.workfile_status_16))) row++;
        shadowOf(list).performItemClick(row);
        // Clicking a finished workfile asks whether to create a delivery.
        assertTrue(TestSupport.dialogText().contains(home.getString(R.string.title_create_delivery)));
        // Declining sends the home to the preview instead.
        WorkshopSupport.press(R.id.btnCancel);
        Intent preview = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(WorkfilePreview.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries the workfile's status code, 16.
        assertEquals(16, preview.getIntExtra("workfile_status", 0));
        WorkfilePreview screen = Robolectric.buildActivity(WorkfilePreview.class, preview).setup().get();
        ListView actions = screen.findViewById(R.id.lvAcciones);
        // The adapter can be null until the actions load, so it is checked before the count;
        // exactly one action is expected.
        TestSupport.waitFor(() -> actions.getAdapter() != null && actions.getAdapter().getCount() == 1);
        // 5678DEF is the plate of workfile 2, seeded at the start of this test.
        assertEquals("5678DEF", ((TextView) screen.findViewById(R.id.tvMatricula)).getText().toString());
        assertEquals(home.getString(R.string.workfile_status_16), ((TextView) screen.findViewById(R.id.tvEstado)).getText().toString());
    }
}
