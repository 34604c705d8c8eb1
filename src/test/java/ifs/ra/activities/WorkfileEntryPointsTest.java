/*
 * Checks where a workfile's buttons lead by reading the intents ExActivity starts and their
 * extras. Apart from Report, the target screens are not built. setUp logs in and prepares a
 * received workfile with one action. Each test opens that workfile itself, so changes such as an
 * added kit or the external-app flag are made before it opens. The external-app test turns the
 * account flag on, and tearDown sets it back to 0 and resets the home dates.
 */
package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import ifs.ra.fragments.ExMainFragment;
import ifs.ra.sync.SyncHandlerAddRA;

/** The screens a workfile opens for its photos, comments, client, road tests, reception report and the external app. */
@RunWith(RobolectricTestRunner.class)
public class WorkfileEntryPointsTest extends ServerTest {
    /**
     * Login intent and prepared workfile from setUp. Each test passes them to openWorkfile after
     * its own changes.
     */
    private Intent home;
    private SyncHandlerAddRA ra;
    /**
     * Set by each test when it opens the workfile, and read by started().
     */
    private ExActivity workfile;

    @Before
    public void setUp() throws Exception {
        home = TestSupport.login("taller", "taller1");
        ra = WorkshopSupport.receivedWorkfile(1, "Revisar frenos");
    }

    @After
    public void tearDown() {
        Globals.setIlexius_active(RuntimeEnvironment.getApplication(), 0);
        WorkshopSupport.resetHomeDates();
    }

    /**
     * Each call consumes one queued for-result intent. It must therefore follow the tap that
     * started it, in the same order.
     */
    private Intent started() {
        return shadowOf(workfile).getNextStartedActivityForResult().intent;
    }

    /** Photos of an action, internal comments, client data and road tests, each for this workfile. */
    @Test
    public void opensPhotosCommentsClientAndRoadTests() {
        workfile = WorkshopSupport.openWorkfile(home, ra);
        ExMainFragment main = (ExMainFragment) workfile.getFragmentManager().findFragmentById(R.id.container);
        LinearLayout rows = main.getView().findViewById(R.id.llActionsContainer);
        TestSupport.waitFor(() -> rows.getChildCount() == 1);

        TestSupport.tap(rows.getChildAt(0).findViewById(R.id.rlMedia));
        Intent photos = started();
        assertEquals(MediaGallery.class.getName(), photos.getComponent().getClassName());
        assertEquals(main.actions.get(0).getId().longValue(), photos.getLongExtra("ref_id", 0));
        // The gallery's start is answered as cancelled before the next button is tapped. The later
        // starts are only read and left unanswered.
        shadowOf(workfile).receiveResult(photos, android.app.Activity.RESULT_CANCELED, null);

        TestSupport.tap(main.getView().findViewById(R.id.ivInternalComments));
        Intent comments = started();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // Comments are opened for the workfile's id, not the action's.
        assertEquals(ra.getWorkfileId(), comments.getLongExtra("ref_id", 0));

        TestSupport.tap(workfile, R.id.btnClient);
        Intent client = started();
        assertEquals(Infodatoscliente.class.getName(), client.getComponent().getClassName());
        assertEquals(1L, client.getLongExtra("IDCLIENTE", 0));

        TestSupport.tap(workfile, R.id.btnRecorrido);
        Intent roadTests = started();
        assertEquals(Recorridos.class.getName(), roadTests.getComponent().getClassName());
        // Road tests take the reparation id as a string, together with source 1.
        assertEquals(String.valueOf(workfile.reparation.getId()), roadTests.getStringExtra("id_recepcion"));
        assertEquals(1, roadTests.getIntExtra("source", 0));
    }

    /** The report of the workfile's reception (Report, 25), with the reception's own lines. */
    @Test
    public void opensTheReceptionReport() {
        // The kit is added before openWorkfile, so the workfile opens with it.
        WorkshopSupport.addKit(ra, 1);
        workfile = WorkshopSupport.openWorkfile(home, ra);
        ExMainFragment main = (ExMainFragment) workfile.getFragmentManager().findFragmentById(R.id.container);
        TestSupport.tap(main.getView().findViewById(R.id.ivReport));
        // The report is started after the tap and not at once, so it is awaited with peek, which
        // leaves the intent queued for started().
        TestSupport.waitFor(() -> shadowOf(workfile).peekNextStartedActivityForResult() != null);
        Intent report = started();
        assertEquals(Report.class.getName(), report.getComponent().getClassName());
        assertEquals(ra.getId(), report.getStringExtra("ID_RA_RECEPCION"));
        Report shown = Robolectric.buildActivity(Report.class, report).setup().get();
        LinearLayout lines = shown.findViewById(R.id.lKits);
        TestSupport.waitFor(() -> lines.getChildCount() > 0);
        TestSupport.shown(lines);
        // The report's lines must begin with the kit's text followed by its count.
        assertTrue(WorkshopSupport.text(lines).startsWith("Cambio de aceite y filtro  x1"));
    }

    /** With the external app enabled for the account, its button launches that app (tested up to the intent). */
    @Test
    public void launchesTheExternalAppOnlyWhenAFitVersionIsInstalled() {
        // Flag 1 is expected to make the launch button visible; tearDown restores 0.
        Globals.setIlexius_active(RuntimeEnvironment.getApplication(), 1);
        workfile = WorkshopSupport.openWorkfile(home, ra);
        assertEquals(android.view.View.VISIBLE, workfile.findViewById(R.id.cllaunch).getVisibility());
        TestSupport.tap(workfile, R.id.cllaunch);
        // With no matching package installed, the first tap must show the not-found dialog instead
        // of starting anything.
        assertTrue(TestSupport.dialogText().contains(workfile.getString(R.string.title_app_not_found)));

        // The external app's package is registered with version code 116, a main activity and a
        // MAIN/LAUNCHER filter on that activity.
        PackageInfo app = new PackageInfo();
        app.packageName = "de.ilexius.att";
        app.setLongVersionCode(116);
        shadowOf(workfile.getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName("de.ilexius.att", "de.ilexius.att.Main");
        shadowOf(workfile.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(workfile.getPackageManager()).addIntentFilterForActivity(main, launcher);
        TestSupport.tap(workfile, R.id.cllaunch);
        // The launch is a plain startActivity, not one for result. It must target the external
        // package and carry the car_app extra.
        Intent launched = shadowOf(workfile).getNextStartedActivity();
        assertEquals("de.ilexius.att", launched.getComponent().getPackageName());
        assertTrue(launched.hasExtra("car_app"));
    }
}
