/*
 * Drives a workfile's tabs in ExActivity against the test server, logged in as a workshop user.
 * Each test opens a received workfile, switches tabs by tapping the activity's buttons, and acts
 * on the tab's views. It then polls the server's copy of the reparation through WorkshopSupport
 * until the change appears, because the sending happens on leaving a tab or the workfile. The home
 * dates are reset after every test.
 */
package ifs.ra.fragments;

import static ifs.ra.WorkshopSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ifs.ra.R;
import ifs.ra.ReceptionSupport;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import ifs.ra.activities.DateSelector;
import ifs.ra.activities.ExActivity;
import ifs.ra.sync.SyncHandlerAddRA;

/** The workfile's other tabs in ExActivity: checklist, damages, levels, history, tyres. */
@RunWith(RobolectricTestRunner.class)
public class ExTabsJobsTest extends ServerTest {
    /**
     * Set by each test before it calls tab(), which taps buttons on this activity.
     */
    private ExActivity workfile;
    private Intent home;

    @Before
    public void setUp() throws Exception {
        // The home intent that a logged-in user gets; WorkshopSupport.openWorkfile starts from it.
        home = TestSupport.login("taller", "taller1");
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passes or fails.
        WorkshopSupport.resetHomeDates();
    }

    private Fragment tab(int button, String tag) {
        TestSupport.tap(workfile, button);
        // All three conditions are needed. Right after the tap, the container may still hold the
        // previous tab's fragment, or a new fragment whose view is not built yet, and the callers
        // call getView().findViewById.
        TestSupport.waitFor(() -> workfile.getFragmentManager().findFragmentById(R.id.container) != null
                && tag.equals(workfile.getFragmentManager().findFragmentById(R.id.container).getTag())
                && workfile.getFragmentManager().findFragmentById(R.id.container).getView() != null);
        return workfile.getFragmentManager().findFragmentById(R.id.container);
    }

    private ListView list(Fragment f, int id, int count) {
        ListView list = f.getView().findViewById(id);
        // Waits for an exact row count, so a list that ends up with more or fewer rows than
        // expected times out rather than passing.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The workfile's own checklist; checking an item is kept by the server, so the close check no longer asks for it. */
    @Test
    public void checksAnItemOfTheWorkfileChecklist() {
        workfile = WorkshopSupport.openWorkfile(home, WorkshopSupport.receivedWorkfile(1, "Cambiar aceite"));
        // Before ticking, the server still reports one required check for this reparation.
        assertEquals(1, WorkshopSupport.requiredChecks(workfile.reparation.getId()).size());
        Fragment checklist = tab(R.id.clChecklist, "fragment-checklist");
        ListView details = list(checklist, R.id.lvdetalle, 1);
        // An adapter's count does not mean its rows have been laid out, and getChildAt(0) needs a
        // built row.
        TestSupport.waitFor(() -> details.getChildCount() > 0);
        View item = details.getChildAt(0);
        assertTrue(WorkshopSupport.text(item).contains("Prueba en carretera"));
        // Ticking the green mark is enough to clear the check; nothing else is saved first.
        TestSupport.tap(item.findViewById(R.id.detalle_green));
        TestSupport.waitFor(() -> WorkshopSupport.requiredChecks(workfile.reparation.getId()).isEmpty());
    }

    /** A damage marked on the diagram is sent with the extension when leaving the tab. */
    @Test
    public void marksADamageOnTheDiagram() {
        workfile = WorkshopSupport.openWorkfile(home, WorkshopSupport.receivedWorkfile(1, "Cambiar aceite"));
        Fragment damages = tab(R.id.clDamage, "fragment-car");
        // Tapping clRojo comes before the touch on the diagram; the last assert expects the damage
        // to have tipo 1.
        TestSupport.tap(damages.getView().findViewById(R.id.clRojo));
        View car = damages.getView().findViewById(R.id.car_points);
        long now = SystemClock.uptimeMillis();
        // The down event and the up event 50 ms later fall at the same point (200, 200) in the
        // view's coordinates, which makes a tap on car_points.
        car.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        car.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        // Leaving the tab is what sends the damage, so the wait below depends on this tap.
        TestSupport.tap(workfile, R.id.clMain);
        long id = workfile.reparation.getId();
        TestSupport.waitFor(() -> WorkshopSupport.reparation(id).getDamages().size() == 1);
        assertEquals(1, WorkshopSupport.reparation(id).getDamages().get(0).getTipo().intValue());
    }

    /** The kilometres typed in the levels tab are saved with the extension (Extension/EDIT) on leaving the workfile. */
    @Test
    public void savesTheKilometresOfTheLevelsTab() {
        workfile = WorkshopSupport.openWorkfile(home, WorkshopSupport.receivedWorkfile(1, "Cambiar aceite"));
        // The levels tab is opened by the clHistory button and carries the tag "fragment-levels".
        Fragment levels = tab(R.id.clHistory, "fragment-levels");
        ((EditText) levels.getView().findViewById(R.id.ekm)).setText("46100");
        // Tapping rlUser leaves the workfile, and the kilometres are saved on leaving.
        TestSupport.tap(workfile, R.id.rlUser);
        long id = workfile.reparation.getId();
        // Integer.valueOf(...).equals stays false, rather than throwing, while getKm() is still
        // null.
        TestSupport.waitFor(() -> Integer.valueOf(46100).equals(WorkshopSupport.reparation(id).getKm()));
    }

    /** The vehicle's history lists the work of its visits. */
    @Test
    public void showsTheVehicleHistory() {
        SyncHandlerAddRA ra = WorkshopSupport.receivedWorkfile(1, "Cambiar aceite");
        // The added kit gives the vehicle the past work that the history row shows below.
        WorkshopSupport.addKit(ra, 1L);
        workfile = WorkshopSupport.openWorkfile(home, ra);
        Fragment levels = tab(R.id.clHistory, "fragment-levels");
        // This clHistory is looked up inside the levels fragment's view, and tapping it replaces
        // the container with "fragment-history".
        TestSupport.tap(levels.getView().findViewById(R.id.clHistory));
        TestSupport.waitFor(() -> "fragment-history".equals(workfile.getFragmentManager().findFragmentById(R.id.container).getTag())
                && workfile.getFragmentManager().findFragmentById(R.id.container).getView() != null);
        ListView history = list(workfile.getFragmentManager().findFragmentById(R.id.container), R.id.lvlistahistoria, 1);
        assertTrue(WorkshopSupport.row(history, 0).contains("Cambio de aceite y filtro"));
    }

    /** The car's tyres: the size and a wheel's tread depth go with the extension (Extension/EDIT) when leaving the tab. */
    @Test
    public void savesTheTyreSizeAndATreadDepth() {
        workfile = WorkshopSupport.openWorkfile(home, WorkshopSupport.receivedWorkfile(1, "Cambiar aceite"));
        Fragment tyres = tab(R.id.clTyres, "fragment-ruedas");
        assertTrue(tyres instanceof ExTyresFragment);
        ((EditText) tyres.getView().findViewById(R.id.etWidth)).setText("205");
        LinearLayout wheel = tyres.getView().findViewById(R.id.rueda1_view);
        // The green light sets the typical depth of a tyre in good state.
        TestSupport.tap(((LinearLayout) wheel.getChildAt(0)).getChildAt(0));
        String depth = ((EditText) ((LinearLayout) wheel.getChildAt(1)).getChildAt(1)).getText().toString();
        // The depth may be written with a decimal comma, so the comma is swapped for a point
        // before parsing. The text itself is the message shown on failure.
        assertTrue(depth, Double.parseDouble(depth.replace(',', '.')) > 0);
        TestSupport.tap(workfile, R.id.clChecklist);
        long id = workfile.reparation.getId();
        // Tapping the checklist tab leaves the tyres tab, which sends the width and the depth.
        TestSupport.waitFor(() -> WorkshopSupport.reparation(id).getTyreWidth() == 205);
        // An exact double comparison works because the server keeps the value parsed from the same
        // text.
        TestSupport.waitFor(() -> WorkshopSupport.reparation(id).getWheels().stream().anyMatch(w -> w.getDepth() == Double.parseDouble(depth.replace(',', '.'))));
    }

    /** A two-wheeler gets the moto tyres tab, whose front tread depth goes with the extension too. */
    @Test
    public void savesTheFrontTreadDepthOfATwoWheeler() {
        // Vehicle type 8 makes a two-wheeler, so ExMotoTyresFragment is expected instead of
        // ExTyresFragment.
        workfile = WorkshopSupport.openWorkfile(home, WorkshopSupport.receivedWorkfile(8, "Cambiar aceite"));
        Fragment tyres = tab(R.id.clTyres, "fragment-ruedas");
        assertTrue(tyres instanceof ExMotoTyresFragment);
        LinearLayout wheel = tyres.getView().findViewById(R.id.rueda1_view);
        TestSupport.tap(((LinearLayout) wheel.getChildAt(0)).getChildAt(0));
        String depth = ((EditText) ((LinearLayout) wheel.getChildAt(1)).getChildAt(1)).getText().toString();
        TestSupport.tap(workfile, R.id.clChecklist);
        long id = workfile.reparation.getId();
        TestSupport.waitFor(() -> WorkshopSupport.reparation(id).getWheels().stream().anyMatch(w -> w.getDepth() == Double.parseDouble(depth.replace(',', '.'))));
    }

    /** Backing out of the two-wheeler's warning-date selector leaves the tyres tab working: the selector opens again. */
    @Test
    public void backingOutOfTheWarningDateSelector() {
        workfile = WorkshopSupport.openWorkfile(home, WorkshopSupport.receivedWorkfile(8, "Cambiar aceite"));
        Fragment tyres = tab(R.id.clTyres, "fragment-ruedas");
        TestSupport.tap(tyres.getView().findViewById(R.id.clWarningDate));
        // Gets the intent that ExActivity started, so the DateSelector can be built from it by
        // hand.
        Intent opened = TestSupport.started(DateSelector.class);
        DateSelector dates = Robolectric.buildActivity(DateSelector.class, opened).setup().get();
        dates.onBackPressed();
        // The cancelled result goes back to the workfile, just as the real return would.
        ReceptionSupport.returnResult(workfile, opened, dates);
        TestSupport.tap(tyres.getView().findViewById(R.id.clWarningDate));
        // The test passes only if this second tap starts DateSelector again.
        TestSupport.started(DateSelector.class);
    }
}
