/*
 * Drives the driver's job screen under Robolectric after a real login, and checks the list, the
 * job card and the status changes the server keeps. Every test starts from the list of two jobs
 * that setUp waits for. Helpers turn the adapter into jobs (job, position, rowText), open a row's
 * card and confirm a status change through its dialog. Other screens are built by hand from the
 * intents main starts, and returnTo hands their results back. Waits rely on loading(), which
 * counts any showing latest dialog as work in flight, so most waitFor conditions pair a row count
 * with !loading().
 */
package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ifs.ra.SigningSupport.draw;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.Utils;
import ifs.ra.obj.Geocar;

/**
 * The driver's day (GeocarMain): seed jobs today for the driver in branch 1 are 1 (pickup, not
 * started) and 2 (pickup, started); 3 is another user's delivery; 4 a transfer in branch 2. The map
 * needs Google Play services, which are not here: it never becomes ready and the list and the
 * job card work without it.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocarJobsTest extends ServerTest {

    /**
     * Built fresh in setUp for each test; text(), open() and changeStatus() all read views from
     * it.
     */
    private GeocarMain main;
    /**
     * The jobs list; job(), position() and rowText() read its adapter, so positions follow adapter
     * order, not job ids.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Granted before the activity is built, so its creation finds the permissions already held
        // and no request has to be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The returned Intent is what GeocarMain is built from, so the screen starts as it would
        // after this user's login.
        Intent home = TestSupport.login("chofer", "chofer1");
        // setup() runs create, start and resume, so the first list load is already under way when
        // get() returns.
        main = Robolectric.buildActivity(GeocarMain.class, home).setup().get();
        list = main.findViewById(R.id.lvGeocar);
        // The branch spinner's first selection loads the list a second time; getAuxiliars
        // answers last of all with the date label.
        TextView date = main.findViewById(R.id.tvDateSelector);
        // A count of 2 alone can hold while the second load is still running; the date label and
        // the closed dialog make both loads finished.
        TestSupport.waitFor(() -> list.getCount() == 2 && date.length() > 0 && !loading());
    }

    @Test
    public void driverSeesTheDaysJobsByDateBranchAndUser() {
        // rowText binds a new row through the adapter, so this checks the adapter's data and not
        // what the ListView happens to have laid out.
        assertEquals("Carlos Martin", rowText(0, R.id.tvClient));
        assertTrue(rowText(0, R.id.tvVehicle).startsWith("5678DEF\nNorvik Fjord"));
        assertEquals(View.GONE, main.findViewById(R.id.tvNoData).getVisibility());

        // The next month has no seed jobs, so the list empties and the empty-state label must show
        // in place of the rows.
        TestSupport.tap(main, R.id.btnNextMonth);
        TestSupport.waitFor(() -> list.getCount() == 0 && !loading());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoData).getVisibility());

        // Back to today through DateSelector.
        TestSupport.tap(main, R.id.tvDateSelector);
        // The tap only queues the start; Robolectric does not launch DateSelector, so the test
        // builds it from the started Intent.
        Intent pick = TestSupport.started(DateSelector.class);
        DateSelector selector = Robolectric.buildActivity(DateSelector.class, pick).setup().get();
        java.util.Calendar today = java.util.Calendar.getInstance();
        ((android.widget.DatePicker) selector.findViewById(R.id.datePicker))
                .updateDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DATE));
        // Accepting finishes the selector; returnTo then delivers its result, and main reloads the
        // list for the chosen day.
        TestSupport.tap(selector, R.id.btnaceptar);
        returnTo(main, pick, selector);
        TestSupport.waitFor(() -> list.getCount() == 2 && !loading());

        // The driver works for two branches: the other one has its own job.
        Spinner branches = main.findViewById(R.id.spBranch);
        // The branch row shows because this driver belongs to more than one branch.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llBranch).getVisibility());
        // Position 1 of the spinner is the other branch, whose single job is 4.
        TestSupport.shown(branches).setSelection(1);
        TestSupport.waitFor(() -> list.getCount() == 1 && !loading());
        assertEquals(4, job(0).getId());

        // All users: the branch's jobs of other drivers too.
        branches.setSelection(0);
        TestSupport.waitFor(() -> list.getCount() == 2 && !loading());
        // Ticking all users adds the branch's jobs of other drivers, so the count rises from 2 to
        // 4.
        TestSupport.tap(main, R.id.chkAll);
        TestSupport.waitFor(() -> list.getCount() == 4 && !loading());
    }

    @Test
    public void driverCallsAndNavigatesOnlyWhereAnAppHandlesIt() {
        open(0);
        // The card shows the first job's address once open() has made it visible.
        assertEquals("Calle Sol 3, Madrid", text(R.id.tvClientAddress));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPhone).getVisibility());

        // No dialer and no Maps app: nothing opens.
        TestSupport.tap(main, R.id.btnPhone);
        // With nothing installed to resolve dial or navigation intents, neither tap may start
        // anything; one null check covers both, since started intents queue.
        TestSupport.tap(main, R.id.btnDirection);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The navigation target uses the first job's coordinates and a fixed package;
        // installAppFor registers this exact Intent so a resolver is found for it.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=40.4168,-3.7038"))
                .setPackage("com.google.android.apps.maps");
        // The dial Intent has no package, so installAppFor gives it the fallback package name.
        installAppFor(new Intent(Intent.ACTION_DIAL));
        installAppFor(maps);
        TestSupport.tap(main, R.id.btnPhone);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data is the job's phone number with the tel: scheme.
        assertEquals("tel:911111111", dial.getDataString());
        TestSupport.tap(main, R.id.btnDirection);
        assertEquals(maps.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void driverStartsAPickup() {
        open(0);
        // A pickup that has not started (status 0, type 0) offers the start label.
        assertEquals(main.getString(R.string.button_geocar_status_0_type_0), text(R.id.tvChangeStatus));
        changeStatus();
        assertEquals(main.getString(R.string.title_geocar_status_1), text(R.id.tvStatus));
        assertEquals(main.getString(R.string.button_geocar_status_1), text(R.id.tvChangeStatus));

        // The server keeps it: the list read again shows the job started.
        TestSupport.tap(main, R.id.closeMapData);
        // Closing the card reloads the list, so the status below comes from the server's copy and
        // not from the open card.
        TestSupport.waitFor(() -> !loading());
        assertEquals(1, job(0).getStatus());
    }

    @Test
    public void pickingUpTakesTheLegalTextsAndTheSignatureWithKmsAndComments() {
        // Row 1 is job 2, the pickup already started; its next change needs legal texts and a
        // signature.
        open(1);
        changeStatus();
        Intent texts = startedFor(LegalTextGroup.class);
        assertEquals(2, ((ArrayList<?>) texts.getSerializableExtra("textoslegales")).size());
        // The legal texts are read for the job's branch, 1.
        assertEquals(1, texts.getLongExtra("branch_id", 0));
        LegalTextGroup legal = Robolectric.buildActivity(LegalTextGroup.class, texts).setup().get();
        // Next moves on through the texts, and the correct button accepts them and finishes the
        // screen.
        TestSupport.tap(legal, R.id.btnNext);
        TestSupport.tap(legal, R.id.btncorrecto);
        returnTo(main, texts, legal);

        Intent sign = startedFor(GeocarSignature.class);
        // ref_id here is a long extra; MediaGallery below gets it as a Serializable Long, hence
        // the boxed 2L comparison.
        assertEquals(2, sign.getLongExtra("ref_id", 0));
        GeocarSignature signature = Robolectric.buildActivity(GeocarSignature.class, sign).setup().get();
        // These kms are later read back from the server as 62150.
        TestSupport.type(signature, R.id.etKms, "62150");

        TestSupport.tap(signature, R.id.btnCamera);
        Intent media = startedFor(signature, MediaGallery.class);
        assertEquals(2L, media.getSerializableExtra("ref_id"));
        // The gallery is told its media belongs to the Geocar source.
        assertEquals(Globals.MediaSource.Geocar.Value, media.getIntExtra("source", -1));

        TestSupport.tap(signature, R.id.btnComments);
        Intent comments = startedFor(signature, Informacion.class);
        Informacion info = Robolectric.buildActivity(Informacion.class, comments).setup().get();
        TestSupport.type(info, R.id.etinformacion, "Rayon en la puerta");
        TestSupport.tap(info, R.id.btnaceptar);
        returnTo(signature, comments, info);

        // The accept button stays disabled until something is drawn on the pad.
        assertTrue(!signature.findViewById(R.id.btncorrecto).isEnabled());
        ViewGroup pad = signature.findViewById(R.id.linearLayout);
        // The pad is the layout's first child; it has to be shown before draw() can trace on it.
        draw(TestSupport.shown(pad.getChildAt(0)));
        TestSupport.tap(signature, R.id.btncorrecto);
        // The signature travels back to main as a string extra of the result.
        assertNotNull(shadowOf(signature).getResultIntent().getStringExtra("signature"));
        returnTo(main, sign, signature);
        TestSupport.waitFor(() -> !loading());
        // Once the signature result arrives and its request ends, the job is picked up (status 2).
        assertEquals(main.getString(R.string.title_geocar_status_2), text(R.id.tvStatus));

        // Picked up: the way now leads to the branch, and the next step ends the job.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=Calle Mayor 10, Madrid"))
                .setPackage("com.google.android.apps.maps");
        installAppFor(maps);
        TestSupport.tap(main, R.id.btnDirection);
        assertEquals(maps.getData(), shadowOf(main).getNextStartedActivity().getData());

        TestSupport.tap(main, R.id.closeMapData);
        TestSupport.waitFor(() -> !loading());
        // The reloaded list may order jobs differently, so job 2 is found by id.
        Geocar picked = job(position(2));
        assertEquals(2, picked.getStatus());
        assertEquals(62150, picked.getKms());
        assertEquals("Rayon en la puerta", picked.getComments());

        // Delivered to the branch: a final status, the card closes.
        open(position(2));
        changeStatus();
        // Status 3 is final: the change button goes away and the whole card closes.
        assertEquals(View.GONE, main.findViewById(R.id.btnChangeStatus).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cvMapData).getVisibility());
        TestSupport.waitFor(() -> !loading());
        assertEquals(3, job(position(2)).getStatus());
    }

    @Test
    public void closingTheLegalTextsDropsTheStatusChange() {
        open(1);
        changeStatus();
        Intent texts = startedFor(LegalTextGroup.class);
        LegalTextGroup legal = Robolectric.buildActivity(LegalTextGroup.class, texts).setup().get();
        TestSupport.tap(legal, R.id.btnCloseDialog);
        returnTo(main, texts, legal);

        // A null here shows the signature screen was never started once the texts were closed.
        assertNull(shadowOf(main).getNextStartedActivity());
        TestSupport.tap(main, R.id.closeMapData);
        TestSupport.waitFor(() -> !loading());
        // The server still holds job 2 at status 1, so the change was dropped.
        assertEquals(1, job(position(2)).getStatus());
    }

    @Test
    public void anotherUsersJobCanBeTakenOnlyBeforeItStarts() {
        TestSupport.tap(main, R.id.chkAll);
        TestSupport.waitFor(() -> list.getCount() == 4 && !loading());
        // Job 5 belongs to another user and is already under way.
        open(position(5));
        // INVISIBLE rather than GONE: the button keeps its space but cannot be pressed, so the job
        // cannot be changed.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btnChangeStatus).getVisibility());
        TestSupport.tap(main, R.id.closeMapData);
        TestSupport.waitFor(() -> list.getCount() == 4 && !loading());

        // A delivery goes 0 -> 4 (on the way) -> 5; the driver who starts it takes it over.
        open(position(3));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnChangeStatus).getVisibility());
        assertEquals(main.getString(R.string.button_geocar_status_0_type_1), text(R.id.tvChangeStatus));
        changeStatus();
        assertEquals(main.getString(R.string.title_geocar_status_4), text(R.id.tvStatus));
        assertEquals(main.getString(R.string.button_geocar_status_4), text(R.id.tvChangeStatus));

        TestSupport.tap(main, R.id.closeMapData);
        TestSupport.waitFor(() -> list.getCount() == 4 && !loading());
        TestSupport.tap(main, R.id.chkAll);
        // Without all users the list holds 3 jobs: the driver's two plus job 3, now the driver's.
        TestSupport.waitFor(() -> list.getCount() == 3 && !loading());
        // Status 4 is the delivery's on-the-way step, kept by the server.
        assertEquals(4, job(position(3)).getStatus());
    }

    @Test
    public void aTransferIsSignedWhenItArrives() {
        // Branch 2 lists only the transfer, job 4.
        TestSupport.<Spinner>shown(main, R.id.spBranch).setSelection(1);
        TestSupport.waitFor(() -> list.getCount() == 1 && !loading());
        open(0);
        assertEquals(main.getString(R.string.button_geocar_status_1_type_3), text(R.id.tvChangeStatus));
        // The first change moves the transfer to status 1; the second, at arrival, asks for the
        // legal texts as a pickup does before its signature.
        changeStatus();
        assertEquals(main.getString(R.string.title_geocar_status_1), text(R.id.tvStatus));
        assertEquals(main.getString(R.string.button_geocar_status_4), text(R.id.tvChangeStatus));
        changeStatus();
        startedFor(LegalTextGroup.class);
    }

    @Test
    public void profileOpensOnceAndLogoutGoesBackToLogin() {
        TestSupport.tap(main, R.id.btnrecepcionista);
        // The second tap comes before any result, so it must not start a second profile screen.
        TestSupport.tap(main, R.id.btnrecepcionista);
        Intent profile = startedFor(Receptor.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A cancelled result frees the button, so the next tap starts the profile again.
        shadowOf(main).receiveResult(profile, Activity.RESULT_CANCELED, null);
        TestSupport.tap(main, R.id.btnrecepcionista);
        startedFor(Receptor.class);

        TestSupport.tap(main, R.id.btnLogout);
        // Logout asks first; the confirm dialog's continue button goes ahead.
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue));
        TestSupport.waitFor(() -> main.isFinishing());
        // After finishing, main has started Login.
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private boolean loading() {
        // null before any dialog was shown; any dialog, not only a progress one, counts as loading
        // while it shows.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private Geocar job(int position) {
        return (Geocar) list.getAdapter().getItem(position);
    }

    private int position(long id) {
        // Linear search over the adapter; a missing id fails the test with that id instead of
        // returning -1.
        for (int i = 0; i < list.getCount(); i++) if (job(i).getId() == id) return i;
        throw new AssertionError("job " + id + " not listed");
    }

    private String rowText(int position, int id) {
        // A null convertView makes the adapter inflate a new row, which works even for rows not
        // laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void open(int position) {
        // The row shows: a person taps it.
        View row = TestSupport.shown(list.getChildAt(position - list.getFirstVisiblePosition()));
        // Clicks with id 0, then the card must be open.
        list.performItemClick(row, position, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cvMapData).getVisibility());
    }

    /** Taps the change button and confirms; the dialog has to ask first. */
    private void changeStatus() {
        // The change always asks first; the assert on the message makes a missing or different
        // dialog fail here.
        TestSupport.tap(main, R.id.btnChangeStatus);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.action_change_status),
                ((TextView) ask.findViewById(R.id.tvDialogMessage)).getText().toString());
        TestSupport.tap(ask.findViewById(R.id.btnContinue));
        // Waits for the status request that follows the confirmation.
        TestSupport.waitFor(() -> !loading());
    }

    private Intent startedFor(Class<?> screen) {
        // Some screens start only after a server answer, so the wait comes before the queue is
        // read.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return startedFor(main, screen);
    }

    private static Intent startedFor(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the Intent from the queue, so each start can be checked
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void returnTo(Activity caller, Intent started, Activity finished) {
        // A screen that did not finish would leave no result, so the test fails here first.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void installAppFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Intents without a package, such as dial, are registered under a made-up dialer package.
        info.activityInfo.packageName = intent.getPackage() == null ? "app.dialer" : intent.getPackage();
        info.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
