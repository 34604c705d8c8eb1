/*
 * Robolectric tests that drive the vehicle delivery screens from two entry points: the workshop
 * user's home or an advisor's agenda. Helpers create a finished reception and its delivery, then
 * open the delivery the way the chosen home would. The helpers record state in the fields: the
 * activity controller, the preview intent, the reception id, the home and the agenda. openDelivery
 * picks its route by whether the agenda field is set, so the agenda must be opened before the
 * delivery is created and opened. Sync handlers run through TestSupport.Reply read server state
 * back and seed it, so each test can check what the screens saved.
 */
package ifs.ra.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ifs.ra.SigningSupport.draw;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.DatePicker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ifs.ra.R;
import ifs.ra.ReceptionSupport;
import ifs.ra.ServerTest;
import ifs.ra.SigningSupport;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.Media;
import ifs.ra.sync.SyncHandlerAddMedia;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerGetDeliveryInfo;
import ifs.ra.sync.SyncHandlerGetWorkfileComment;
import ifs.ra.sync.SyncHandlerUpdateDelivery;
import ifs.ra.sync.SyncHandlerUpdateRecepcion;

/** Vehicle delivery: open it, its data, checklist, preview, signatures, acceptance link, view it finished (its close and poll: PollScreenTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeliveryJobsTest extends ServerTest {

    /**
     * Set by openDelivery; tests later drive this delivery screen's lifecycle through it or hand
     * the preview's result back to controller.get().
     */
    private ActivityController<DeliveryActivity> controller;
    /**
     * Recorded by openPreview, so a test can return the preview's result to the delivery screen
     * under the same intent that started it.
     */
    private Intent previewIntent;
    /**
     * Filled by deliveryFor1234ABC from the new reception; promiseAt1800 and the photo test use it
     * to attach data to that reception.
     */
    private long receptionId;
    /**
     * Only set when workshopHome runs; the workshop route of openDelivery taps rows on it.
     */
    private ExScheduler home;
    /**
     * Left null on the workshop route; once advisorAgenda sets it, openDelivery opens deliveries
     * from the agenda instead of the home.
     */
    private Agenda agenda;

    /** The workshop user's home, which loads the session's settings. */
    private void workshopHome() {
        home = TestSupport.home(ExScheduler.class, "taller", "taller1");
        // Waiting for the progress dialog to clear means the session's settings have loaded before
        // any delivery is created or any row is tapped.
        TestSupport.waitFor(() -> home.progressDialog == null);
    }

    /** The advisor's agenda, as MainActivity opens it after the login. */
    private Agenda advisorAgenda() {
        return advisorAgenda("asesor", "asesor1");
    }

    /** The agenda of an advisor of the README, whose settings pick the signature screen. */
    private Agenda advisorAgenda(String user, String password) {
        // The assignment matters as much as the return: a non-null agenda switches openDelivery to
        // the agenda route.
        return agenda = ReceptionSupport.agenda(TestSupport.login(user, password));
    }

    private Delivery newDelivery() {
        // The home must be open first, so the agenda stays null and openDelivery takes the
        // workshop route.
        workshopHome();
        return deliveryFor1234ABC();
    }

    /** A workfile for 1234ABC (its reception made from appointment 1, finished) and its new delivery, as the homes create it. */
    private Delivery deliveryFor1234ABC() {
        SyncHandlerAddRA reception = SigningSupport.receptionOf1234ABC();
        // The handler gives the id as a string; it is kept as a long for later handlers that
        // attach records to the reception.
        receptionId = Long.parseLong(reception.getId());
        WorkshopSupport.finishReception(reception, 1);
        // The delivery is made for the finished reception's workfile, so its id is what
        // openDelivery later checks the opened screen against.
        return SigningSupport.newDelivery(reception.getWorkfileId());
    }

    /** Opens the delivery as the advisor's agenda (the plate's new reception) or the workshop home (its row, status ticked) does. */
    private DeliveryActivity openDelivery(Delivery delivery) {
        Intent intent;
        // Which screen opens the delivery depends only on whether an agenda was opened earlier in
        // the test.
        if (agenda != null) {
            intent = SigningSupport.deliveryFromTheAgenda(agenda);
        } else {
            // Ticks the home's status filter row and waits until the list holds exactly one row,
            // the delivery just created; making that row shown first gives performItemClick a
            // laid-out child to hit.
            TestSupport.tap(WorkshopSupport.statusRow(home, 5));
            ListView list = home.findViewById(R.id.lvlistarecepciones);
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
            TestSupport.shown(list.getChildAt(0));
            shadowOf(list).performItemClick(0);
            intent = TestSupport.started(DeliveryActivity.class);
        }
        // setup() takes the screen through create, start and resume; the wait lets its first load
        // finish before getDelivery is read.
        controller = Robolectric.buildActivity(DeliveryActivity.class, intent).setup();
        DeliveryActivity screen = controller.get();
        TestSupport.waitFor(() -> screen.progressDialog == null);
        // Comparing ids proves the tap or agenda route opened this test's delivery and not another
        // one.
        assertEquals(delivery.getId(), screen.getDelivery().getId());
        return screen;
    }

    @Test
    public void openADeliveryForAWorkfile() {
        // The header fields come from the reception and client seeded by the helpers.
        DeliveryActivity screen = openDelivery(newDelivery());
        assertEquals("1234ABC", text(screen, R.id.tvMatricula));
        assertEquals("Carlos Martin Lopez", text(screen, R.id.tvCliente));
        assertEquals("Talleres Centro", text(screen, R.id.tvEmpresa));
        // The OR number shows in its field, under its own label.
        assertEquals("NÚMERO DE OR:", text(screen, R.id.tvLabelNor));
        // Compared with the reception's own number rather than a literal, so the check holds
        // whatever number the server assigns.
        assertEquals(screen.getReception().getNor(), text(screen, R.id.etnor));
    }

    @Test
    public void commentAndNextVisitDate() {
        DeliveryActivity screen = openDelivery(newDelivery());
        // Captured before any comment exists, so its bounds can be compared with the list once the
        // list is shown.
        View empty = TestSupport.shown(screen, R.id.tvEmptyComment);
        TestSupport.type(screen, R.id.etCommentMain, "Lavado incluido");
        TestSupport.tap(screen, R.id.btnAddComment);
        LinearLayout comments = screen.findViewById(R.id.llCommentsContatiner);
        // Waiting for both the new row and the closed dialog means the save has finished before
        // the row is read.
        TestSupport.waitFor(() -> comments.getChildCount() == 1 && screen.progressDialog == null);
        // The comment was typed in lower case and is shown in upper case.
        assertEquals("LAVADO INCLUIDO", ((TextView) comments.getChildAt(0).findViewById(R.id.etComment)).getText().toString());
        // The list, shown once there are comments, covers "Sin comentarios".
        Rect hidden = new Rect(), list = new Rect();
        empty.getGlobalVisibleRect(hidden);
        TestSupport.shown(screen, R.id.svComments).getGlobalVisibleRect(list);
        assertTrue(list.contains(hidden));

        TestSupport.tap(screen, R.id.etNextVisit);
        Intent dateIntent = TestSupport.started(FechaEntrega.class);
        // Robolectric does not start activities on its own, so the picker is built from the
        // recorded intent and its result is handed back with receiveResult.
        FechaEntrega date = Robolectric.buildActivity(FechaEntrega.class, dateIntent).setup().get();
        Calendar visit = Calendar.getInstance();
        // Six months ahead is at least 181 days, so the check below, at 150 days in seconds (150 *
        // 24 * 3600 = 12,960,000), leaves a wide margin for month lengths.
        visit.add(Calendar.MONTH, 6);
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(visit.get(Calendar.YEAR), visit.get(Calendar.MONTH), visit.get(Calendar.DAY_OF_MONTH));
        TestSupport.tap(date, R.id.btnaceptar);
        shadowOf(screen).receiveResult(dateIntent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
        long nextVisit = screen.getDelivery().getNextVisit();
        // getNextVisit is in seconds, hence currentTimeMillis divided by 1000; the L suffix keeps
        // the arithmetic in long.
        assertTrue(nextVisit > System.currentTimeMillis() / 1000 + 150L * 24 * 3600);
        // Leaving the screen saves the delivery.
        controller.pause().stop();

        // Reads the delivery back from the server, retrying until the stored next visit matches,
        // since the save on stop may not have reached the server yet.
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetDeliveryInfo read = new SyncHandlerGetDeliveryInfo(screen, reply);
        read.setId(screen.getDelivery().getId());
        TestSupport.waitFor(() -> reply.run(read) && read.getDelivery().getNextVisit() == nextVisit);
        SyncHandlerGetWorkfileComment stored = new SyncHandlerGetWorkfileComment(screen, reply);
        // The workfile's comments are stored separately from the delivery, so they are fetched by
        // the delivery's workfile id.
        stored.workfile_id = screen.getDelivery().getWorkfileId();
        assertTrue(reply.run(stored));
        assertEquals("LAVADO INCLUIDO", stored.comments.get(0).getComment());
    }

    /** Backing out of the next-visit picker leaves the field working: the picker opens again. */
    @Test
    public void backingOutOfTheNextVisitPicker() {
        DeliveryActivity screen = openDelivery(newDelivery());
        TestSupport.tap(screen, R.id.etNextVisit);
        Intent opened = TestSupport.started(FechaEntrega.class);
        FechaEntrega date = Robolectric.buildActivity(FechaEntrega.class, opened).setup().get();
        // Backing out gives the picker no accepted date; returnResult passes whatever result it
        // set back to the delivery screen.
        date.onBackPressed();
        ReceptionSupport.returnResult(screen, opened, date);
        TestSupport.tap(screen, R.id.etNextVisit);
        // The check is that a second picker starts; the test has no other assertion.
        TestSupport.started(FechaEntrega.class);
    }

    /** A comment being typed is still in its box when the screen comes back (from speech input, say) and reloads the comments. */
    @Test
    public void aCommentBeingTypedOutlivesLeavingTheScreen() {
        DeliveryActivity screen = openDelivery(newDelivery());
        TestSupport.type(screen, R.id.etCommentMain, "LAVADO INCLUIDO");
        // Pausing and resuming makes the screen reload its comments, which must not wipe the
        // unsent text.
        controller.pause().resume();
        TestSupport.waitFor(() -> screen.progressDialog == null);
        assertEquals("LAVADO INCLUIDO", text(screen, R.id.etCommentMain));
    }

    @Test
    public void checklistItemStatusAndRemark() {
        DeliveryActivity screen = openDelivery(newDelivery());
        TestSupport.tap(screen, R.id.rlChecklist);
        // The checklist is a fragment found by its tag; its rows are read only after the dialog
        // closes.
        TestSupport.waitFor(() -> screen.getFragmentManager().findFragmentByTag("fragment-checklist") != null && screen.progressDialog == null);
        ListView items = screen.findViewById(R.id.lvdetalle);
        // Two items are seeded; the first is the one ticked below.
        assertEquals(2, items.getAdapter().getCount());
        TestSupport.shown(items);
        View row = items.getChildAt(0);
        assertEquals("Vehiculo limpio", ((TextView) row.findViewById(R.id.tvdescrip)).getText().toString());
        // The green marker sets status 1, which the loop below reads back from the server.
        TestSupport.tap(row.findViewById(R.id.detalle_green));
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetDeliveryInfo read = new SyncHandlerGetDeliveryInfo(screen, reply);
        read.setId(screen.getDelivery().getId());
        // detail() reads the first item of the first checklist, which is the row just ticked.
        TestSupport.waitFor(() -> reply.run(read) && detail(read).getStatus() == 1);

        // A remark on the item goes through the information screen.
        TestSupport.tap(row.findViewById(R.id.imgobser));
        Intent remark = TestSupport.started(Informacion.class);
        // The information screen's result is supplied directly with its COMEN extra, so only the
        // delivery screen's handling of that result is exercised.
        shadowOf(screen).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra("COMEN", "Aspirado interior"));
        TestSupport.waitFor(() -> reply.run(read) && "Aspirado interior".equals(detail(read).getObservaciones()));
        // Saving a remark leaves the status set earlier unchanged.
        assertEquals(1, detail(read).getStatus());
    }

    @Test
    public void roadTestAndClientDataOpenFromTheDelivery() {
        DeliveryActivity screen = openDelivery(newDelivery());
        TestSupport.tap(screen, R.id.btnTrack);
        Intent tracks = TestSupport.started(Recorridos.class);
        // The route screen receives the delivery id as a string under the key id_recepcion, with
        // source 5.
        assertEquals(String.valueOf(screen.getDelivery().getId()), tracks.getStringExtra("id_recepcion"));
        assertEquals(5, tracks.getIntExtra("source", 0));
        // A cancelled result returns the delivery screen to normal before the next button is
        // tapped.
        shadowOf(screen).receiveResult(tracks, Activity.RESULT_CANCELED, null);

        TestSupport.tap(screen, R.id.btnClient);
        Intent client = TestSupport.started(Infodatoscliente.class);
        assertEquals(1L, client.getLongExtra("IDCLIENTE", 0));
        assertEquals("12345678Z", client.getStringExtra("ClientCif"));
        // The client screen is opened read-only, with the vehicle client's id and tax id.
        assertTrue(client.getBooleanExtra("readonly", false));
    }

    @Test
    public void aPendingMandatoryItemShowsTheWarningsBeforeThePreview() {
        DeliveryActivity screen = openDelivery(newDelivery());
        // The mandatory checklist item is still pending, so the sign button opens the warnings
        // first instead of the preview.
        TestSupport.tap(screen, R.id.btnFirma);
        Intent warningsIntent = TestSupport.started(Warnings.class);
        ArrayList<?> pending = (ArrayList<?>) warningsIntent.getSerializableExtra("ipvs");
        // The pending list holds Ipv objects; its first detail is the mandatory item not yet
        // answered.
        assertEquals("Documentacion entregada", ((Ipv) pending.get(0)).getMaestros().get(0).getDetalles().get(0).getDescripcion());
        Warnings warnings = Robolectric.buildActivity(Warnings.class, warningsIntent).setup().get();
        TestSupport.tap(warnings, R.id.btnaceptar);
        shadowOf(screen).receiveResult(warningsIntent, shadowOf(warnings).getResultCode(), shadowOf(warnings).getResultIntent());
        Intent preview = TestSupport.started(DeliveryPreview.class);
        // Defaults of true make a missing extra fail: after the warnings are accepted the preview
        // opens, but it may not close the delivery.
        assertEquals(false, preview.getBooleanExtra("can_close", true));
        assertEquals(false, preview.getBooleanExtra("mandatory_checklists_answered", true));
    }

    @Test
    public void aNextVisitThatHasPassedStopsThePreview() {
        Delivery delivery = newDelivery();
        TestSupport.Reply reply = new TestSupport.Reply();
        // Seeds a next visit one day in the past (now in seconds minus 86,400) before the screen
        // opens.
        SyncHandlerUpdateDelivery saved = new SyncHandlerUpdateDelivery(RuntimeEnvironment.getApplication(), reply);
        saved.setId(delivery.getId());
        saved.setNextVisit(System.currentTimeMillis() / 1000 - 24 * 3600);
        assertTrue(reply.run(saved));
        DeliveryActivity screen = openDelivery(delivery);
        TestSupport.tap(screen, R.id.btnFirma);
        // The sign button shows the date warning instead of starting anything.
        assertTrue(TestSupport.dialogText().contains(screen.getString(R.string.title_next_visit_date_earlier_than_current_date)));
        assertEquals(null, screen.progressDialog);
        // Idling the looper two seconds lets any delayed start run; none may follow.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void theNextMonthButtonReturnsTheDateThePickerShows() {
        DeliveryActivity screen = openDelivery(newDelivery());
        TestSupport.tap(screen, R.id.etNextVisit);
        Intent dateIntent = TestSupport.started(FechaEntrega.class);
        FechaEntrega date = Robolectric.buildActivity(FechaEntrega.class, dateIntent).setup().get();
        // The picker's own state after the next-month tap is the expected value, so the check does
        // not depend on today's date.
        TestSupport.tap(date, R.id.btnNextMonth);
        TestSupport.tap(date, R.id.btnaceptar);
        DatePicker picker = date.findViewById(R.id.datePicker);
        // Built as dd/MM/yyyy with the month plus one because DatePicker months count from zero:
        // day 5 of month index 2 must come back as 05/03 followed by the year.
        assertEquals(String.format("%02d/%02d/%d", picker.getDayOfMonth(), picker.getMonth() + 1, picker.getYear()),
                shadowOf(date).getResultIntent().getStringExtra("fecha"));
    }

    /** A delivery whose mandatory checklist item is done, opened, and its preview as the delivery screen opens it. */
    private DeliveryPreview openPreview(Delivery delivery) {
        // Marking the mandatory item done first makes the sign button go straight to the preview
        // instead of the warnings.
        SigningSupport.checklistDone(delivery);
        DeliveryActivity screen = openDelivery(delivery);
        TestSupport.tap(screen, R.id.btnFirma);
        previewIntent = TestSupport.started(DeliveryPreview.class);
        // A default of false makes a missing can_close fail; here the preview may close the
        // delivery.
        assertTrue(previewIntent.getBooleanExtra("can_close", false));
        return SigningSupport.preview(previewIntent);
    }

    /** At 16:10 the preview takes its wide layout (the other tests open it at 4:3). */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void previewTheDeliveryReport() {
        DeliveryPreview preview = openPreview(newDelivery());
        // The plate and client name must be shown in the wide layout this qualifier selects.
        assertEquals("1234ABC", ((TextView) TestSupport.shown(preview, R.id.tvVehiculoMatricula)).getText().toString());
        TestSupport.shown(preview, R.id.tvClienteNombre);
    }

    /** Accepts the delivery's legal texts on the screen the preview opens and hands them back. */
    private void acceptLegalTexts(DeliveryPreview preview) {
        // The preview opens the legal texts screen; it must finish with RESULT_OK, and its result
        // is handed back to the preview so signing can go on.
        Intent legalIntent = TestSupport.started(LegalTextGroup.class);
        LegalTextGroup legal = SigningSupport.acceptLegalTexts(legalIntent);
        assertEquals(Activity.RESULT_OK, shadowOf(legal).getResultCode());
        shadowOf(preview).receiveResult(legalIntent, Activity.RESULT_OK, shadowOf(legal).getResultIntent());
    }

    @Test
    public void signOnTheRenreriaPadWhoseLicenceIsRefused() {
        // The advisor signs: opened from the workshop (from_ta) the preview hides its sign button.
        advisorAgenda();
        // The agenda is opened before the delivery is created, so openDelivery opens the delivery
        // from the agenda.
        DeliveryPreview preview = openPreview(deliveryFor1234ABC());
        // The sign button is tapped only once the legal texts have loaded.
        TestSupport.waitFor(() -> TestSupport.loaded(preview, "textoslegales"));
        TestSupport.tap(preview, R.id.btnfirma);
        acceptLegalTexts(preview);
        Intent signIntent = TestSupport.started(DeliveryRenreriaSignature.class);
        // The signature screen is told which client signs through owner_id.
        assertEquals(1L, signIntent.getLongExtra("owner_id", 0));
        DeliveryRenreriaSignature sign = Robolectric.buildActivity(DeliveryRenreriaSignature.class, signIntent).setup().get();
        View pad = TestSupport.shown(sign, R.id.signatureCanvas);
        // Strokes are drawn so the pad has a signature to accept.
        draw(pad);
        TestSupport.tap(sign, R.id.btncorrecto);
        // The pad's licence check refuses the placeholder licence: the screen still accepts, with no signature image.
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        assertEquals(null, shadowOf(sign).getResultIntent().getStringExtra("signature"));
        // No dialog is left open after the refused licence.
        assertTrue(!TestSupport.dialogShowing());
    }

    /** The car was promised for 18:00 today: the agenda shows its delivery then. */
    private void promiseAt1800() {
        TestSupport.Reply reply = new TestSupport.Reply();
        // Uses the agenda as context, so advisorAgenda must have run; the reception id links the
        // promise to this test's reception.
        SyncHandlerUpdateRecepcion promise = new SyncHandlerUpdateRecepcion(agenda, reply);
        promise.setId_ra_recepcion(String.valueOf(receptionId));
        // Today's date, formatted in the default time zone, with an 18:00 time so the agenda draws
        // the delivery on today's calendar.
        promise.setFechaentrega(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()));
        promise.setHoraentrega("18:00");
        promise.setRunningHours(0.0);
        assertTrue(reply.run(promise));
    }

    /** The advisor opens the agenda again and taps the car's delivery (drawn after Carlos's 9:00 appointment): the preview it opens. */
    private DeliveryPreview previewFromCalendar(Delivery delivery) {
        // A new agenda built from the first one's intent reloads its data, so the promise saved
        // afterwards appears.
        Agenda again = Robolectric.buildActivity(Agenda.class, agenda.getIntent()).setup().get();
        TestSupport.waitFor(() -> again.progressDialog == null);
        // Taps the calendar entry matched by the client's name, which opens the delivery preview.
        AgendaJobsTest.tap(again, AgendaJobsTest.calendar(again), "Carlos");
        Intent intent = TestSupport.started(DeliveryPreview.class);
        // The preview must receive this test's delivery as its parcelable extra.
        assertEquals(delivery.getId(), ((Delivery) intent.getParcelableExtra("delivery")).getId());
        DeliveryPreview preview = Robolectric.buildActivity(DeliveryPreview.class, intent).setup().get();
        // The preview's loading dialogs must close before its views are read.
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        return preview;
    }

    /** Legacy canvas for AgendaJobsTest.calendar (the home's status filter opens only when drawn natively). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void viewAFinishedDeliveryAndPrintIt() {
        Agenda first = advisorAgenda();
        Delivery delivery = deliveryFor1234ABC();
        promiseAt1800();
        TestSupport.Reply reply = new TestSupport.Reply();
        // Closes the delivery directly through the server with status 2 and the signer's name and
        // id document, so the agenda opens it as finished.
        SyncHandlerUpdateDelivery close = new SyncHandlerUpdateDelivery(first, reply);
        close.setId(delivery.getId());
        close.setStatus((short) 2);
        close.setNomFirma("Carlos Martin");
        close.setDniFirma("12345678Z");
        assertTrue(reply.run(close));

        DeliveryPreview preview = previewFromCalendar(delivery);
        // The displayed signer name carries a leading space.
        assertEquals(" Carlos Martin", text(preview, R.id.tvClienteFirmaName));
        // A finished delivery offers no sign button.
        assertEquals(View.GONE, preview.findViewById(R.id.btnfirma).getVisibility());
        // The accepted legal texts are listed once their call answers.
        TestSupport.waitFor(() -> ((LinearLayout) preview.findViewById(R.id.llTextoLegalContainer)).getChildCount() > 0);

        // Printing is offered for the finished delivery; the print screen finishes once confirmed.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btnPrint).getVisibility());
        TestSupport.tap(preview, R.id.btnPrint);
        Intent printIntent = TestSupport.started(Print.class);
        Print print = Robolectric.buildActivity(Print.class, printIntent).setup().get();
        TestSupport.tap(print, R.id.btncorrecto);
        TestSupport.waitFor(print::isFinishing);
    }

    /** Legacy canvas for AgendaJobsTest.calendar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void sendTheAcceptanceLinkByMail() {
        // The advisor whose branch asks for remote acceptance sends the delivery to the client's acceptance by mail, unsigned.
        advisorAgenda("aceptacion", "aceptacion1");
        // The agenda was opened first, so openPreview below reaches the delivery screen through
        // the agenda.
        Delivery delivery = deliveryFor1234ABC();
        promiseAt1800();
        DeliveryPreview sent = openPreview(delivery);
        // Waits for the client's mail to be filled in before the acceptance choices are used.
        TestSupport.waitFor(() -> text(sent, R.id.etSignatureClientEmail).length() > 0);
        // Before the delivery is sent for acceptance, the preview has no acceptance button.
        assertEquals(View.GONE, sent.findViewById(R.id.btnAcceptance).getVisibility());
        // Ticking mail acceptance makes the sign button send the delivery unsigned; nothing is
        // drawn on the pad.
        TestSupport.tap(sent, R.id.chkAcceptanceMail);
        TestSupport.tap(sent, R.id.btnfirma);
        Intent signIntent = TestSupport.started(DeliveryRenreriaSignature.class);
        DeliveryRenreriaSignature sign = Robolectric.buildActivity(DeliveryRenreriaSignature.class, signIntent).setup().get();
        TestSupport.tap(sign, R.id.btncorrecto);
        // Results go back up the chain: signature screen to preview, then preview to the delivery
        // screen under previewIntent, which then finishes.
        shadowOf(sent).receiveResult(signIntent, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        shadowOf(controller.get()).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(sent).getResultIntent());
        TestSupport.waitFor(controller.get()::isFinishing);

        // Awaiting acceptance, the agenda's delivery offers the acceptance link instead of the signature.
        DeliveryPreview preview = previewFromCalendar(delivery);
        assertEquals(View.GONE, preview.findViewById(R.id.btnfirma).getVisibility());
        TestSupport.tap(preview, R.id.btnAcceptance);
        // The acceptance screen is built from the intent the acceptance button started.
        DeliveryAcceptance acceptance = Robolectric.buildActivity(DeliveryAcceptance.class, TestSupport.started(DeliveryAcceptance.class)).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        // The vehicle's client fills in the signer's data; the link goes by mail, as chosen.
        assertEquals("carlos.martin@correo.example", ((TextView) acceptance.findViewById(R.id.etSignatureClientEmail)).getText().toString());
        // The mail box's tag is 1, the same contact method the result and the stored delivery
        // carry below.
        assertEquals("1", acceptance.findViewById(R.id.chkAcceptanceMail).getTag());
        // An incomplete address keeps the accept button disabled; a complete one enables it.
        TestSupport.type(acceptance, R.id.etSignatureClientEmail, "carlos.martin@");
        assertTrue(!acceptance.findViewById(R.id.ivAccept).isEnabled());
        TestSupport.type(acceptance, R.id.etSignatureClientEmail, "carlos@nuevo.example");
        assertTrue(acceptance.findViewById(R.id.ivAccept).isEnabled());
        TestSupport.tap(acceptance, R.id.ivAccept);
        // The mail differs from the client's: keep it for this delivery only.
        assertTrue(TestSupport.dialogText().contains(acceptance.getString(R.string.title_save_data_to_client_delivery)));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
        // After the cancel, the screen confirms that the acceptance was sent.
        TestSupport.waitFor(() -> TestSupport.dialogText().contains(acceptance.getString(R.string.title_delivery_acceptance_sent)));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue));
        assertEquals(Activity.RESULT_OK, shadowOf(acceptance).getResultCode());
        // The mail method comes back as a short extra with value 1.
        assertEquals(1, shadowOf(acceptance).getResultIntent().getShortExtra("acceptance_contact_method", (short) 0));

        TestSupport.Reply reply = new TestSupport.Reply();
        // Reads the delivery back to prove the contact method was stored on the server, not only
        // returned.
        SyncHandlerGetDeliveryInfo read = new SyncHandlerGetDeliveryInfo(preview, reply);
        read.setId(delivery.getId());
        assertTrue(reply.run(read));
        assertEquals(1, read.getDelivery().acceptance_contact_method);
    }

    /** The preview of a delivery for an advisor without vehicle clients: the signer types his data on the signature screen. */
    private DeliveryPreview previewWithoutVehicleClients(String user, String password) {
        // Which signature screen opens depends on this user's settings.
        advisorAgenda(user, password);
        DeliveryPreview preview = openPreview(deliveryFor1234ABC());
        // The preview asks for the legal texts as it opens; the signer starts once they are there.
        TestSupport.waitFor(() -> TestSupport.loaded(preview, "textoslegales"));
        TestSupport.tap(preview, R.id.btnfirma);
        acceptLegalTexts(preview);
        return preview;
    }

    @Test
    public void theSignerTypesHisDataAndSigns() {
        DeliveryPreview preview = previewWithoutVehicleClients("entregasur", "entregasur1");
        // This user's settings open the signature screen where the signer types his own data.
        Intent signIntent = TestSupport.started(DeliverySignatureNoClients.class);
        DeliverySignatureNoClients sign = Robolectric.buildActivity(DeliverySignatureNoClients.class, signIntent).setup().get();
        TestSupport.type(sign, R.id.etNom, "Lucia Martin");
        TestSupport.type(sign, R.id.etDni, "87654321X");
        draw(TestSupport.shown(sign, R.id.dlcFirma));
        // Without a valid mail the signature can't be accepted.
        TestSupport.type(sign, R.id.email, "lucia@");
        assertTrue(!sign.findViewById(R.id.btncorrecto).isEnabled());
        TestSupport.type(sign, R.id.email, "lucia@correo.example");
        TestSupport.tap(sign, R.id.btncorrecto);
        // The mail differs from the client's, so the screen asks whether to save it to the client.
        assertTrue(TestSupport.dialogText().contains(sign.getString(R.string.title_save_data_to_client)));
        // Cancelling keeps the data for this delivery only, which shows as save_client_data false
        // below.
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
        // The preview receives the signature screen's result and sets its own result from it.
        shadowOf(preview).receiveResult(signIntent, Activity.RESULT_OK, shadowOf(sign).getResultIntent());

        Intent signed = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals("Lucia Martin", signed.getStringExtra("nomfirma"));
        assertEquals("87654321X", signed.getStringExtra("dnifirma"));
        assertEquals("lucia@correo.example", signed.getStringExtra("mail"));
        // This screen returns a signature image, unlike the pad whose licence is refused.
        assertTrue(signed.getStringExtra("signature").length() > 0);
        assertEquals(false, signed.getBooleanExtra("save_client_data", true));
    }

    @Test
    public void theSignerTypesHisDataOnTheRenreriaPadWhoseLicenceIsRefused() {
        // This user's settings open the pad variant of the no-clients signature screen.
        DeliveryPreview preview = previewWithoutVehicleClients("entrega", "entrega1");
        Intent signIntent = TestSupport.started(DeliveryRenreriaSignatureNoClients.class);
        DeliveryRenreriaSignatureNoClients sign = Robolectric.buildActivity(DeliveryRenreriaSignatureNoClients.class, signIntent).setup().get();
        draw(TestSupport.shown(sign, R.id.signatureCanvas));
        TestSupport.tap(sign, R.id.btncorrecto);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        assertEquals(null, shadowOf(sign).getResultIntent().getStringExtra("signature"));
        // With nothing typed, the signer's name comes from the vehicle's client; trim drops
        // surrounding spaces.
        assertEquals("Carlos Martin Lopez", shadowOf(sign).getResultIntent().getStringExtra("nomfirma").trim());
        assertTrue(!TestSupport.dialogShowing());
    }

    @Test
    public void addTheClientWhoCollectsTheCar() {
        advisorAgenda();
        DeliveryPreview preview = openPreview(deliveryFor1234ABC());
        Spinner clients = preview.findViewById(R.id.spVehicleClients);
        // The vehicle has one client before the new one is added.
        TestSupport.waitFor(() -> clients.getAdapter() != null && clients.getAdapter().getCount() == 1);
        TestSupport.tap(preview, R.id.btnAddVehicleClient);
        Intent clientIntent = TestSupport.started(Client.class);
        // The client screen is opened for vehicle 1, so the new client is tied to the car.
        assertEquals(1L, clientIntent.getLongExtra("vehicle_id", 0));
        Client client = Robolectric.buildActivity(Client.class, clientIntent).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.type(client, R.id.etName, "Lucia");
        TestSupport.type(client, R.id.etLastname, "Martin");
        TestSupport.type(client, R.id.etMail, "lucia@correo.example");
        // Accepting saves the client; the screen finishes with RESULT_OK once the save returns.
        TestSupport.tap(client, R.id.ivAccept);
        TestSupport.waitFor(client::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(client).getResultCode());
        shadowOf(preview).receiveResult(clientIntent, Activity.RESULT_OK, shadowOf(client).getResultIntent());

        // The preview lists the vehicle's clients again, the new one chosen to sign.
        TestSupport.waitFor(() -> clients.getAdapter() != null && clients.getAdapter().getCount() == 2);
        // The new client's mail fills the signer's mail field.
        assertEquals("lucia@correo.example", text(preview, R.id.etSignatureClientEmail));
    }

    @Test
    public void enlargeAPhotoOfTheCar() {
        Delivery delivery = newDelivery();
        // A photo taken at reception.
        TestSupport.Reply reply = new TestSupport.Reply();
        // A photo is attached to the reception through ref_id before the preview opens, so the
        // preview loads it.
        SyncHandlerAddMedia photo = new SyncHandlerAddMedia(RuntimeEnvironment.getApplication(), reply);
        photo.media = new Media("frontal.jpg");
        photo.media.ref_id = receptionId;
        assertTrue(reply.run(photo));
        DeliveryPreview preview = openPreview(delivery);
        RecyclerView photos = preview.findViewById(R.id.recyclerView);
        // The preview lists exactly the one photo seeded above.
        assertEquals(1, photos.getAdapter().getItemCount());
        TestSupport.shown(photos);
        TestSupport.tap(photos.getChildAt(0));
        Intent enlarge = TestSupport.started(AmpliarFoto.class);
        // The viewer opens read-only, so its edit button is hidden.
        assertEquals(false, enlarge.getBooleanExtra("edit", true));
        AmpliarFoto viewer = Robolectric.buildActivity(AmpliarFoto.class, enlarge).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.btnEditar).getVisibility());
        // Closing the viewer finishes it.
        TestSupport.tap(viewer, R.id.btnCloseDialog);
        assertTrue(viewer.isFinishing());
    }

    private static IpvMaestroDetalle detail(SyncHandlerGetDeliveryInfo info) {
        // Goes to the first detail of the first master of the first checklist; an empty list at
        // any step throws IndexOutOfBoundsException.
        return info.checklists.get(0).getMaestros().get(0).getDetalles().get(0);
    }

    private static String text(Activity a, int id) {
        // Casts the view to TextView; an id whose view is not a TextView throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
