/*
 * Walks the self-reception kiosk under Robolectric, from the appointment search through the
 * reception form, offers, delivery date, report, legal text and signature to the closing screen
 * and logout. Each started screen is built by hand from the Intent its caller queued, and results
 * go back through receiveResult. What the screens save is then read from the server with the sync
 * handlers run through TestSupport.Reply, whose run returns whether the request succeeded.
 * findAppointment and openMyReception bring each test to its starting point; the reception queues
 * the offers start on arrival, so tests that go further consume it first.
 */
package ifs.ra.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetOfertes;
import ifs.ra.sync.SyncHandlerGetRecepcio;

/** Self-reception kiosk: find my appointment, confirm my data, fill, offers, date, sign, finish, log out. */
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest extends ServerTest {

    /**
     * Kept so a test can move the reception through its lifecycle; the fill test pauses it before
     * reading the saved values back.
     */
    private ActivityController<AutorActivity> controller;

    /** Logs the kiosk in and finds the appointment of plate 1234ABC. */
    private AutoRecScheduler findAppointment() {
        Intent home = TestSupport.login("kiosco", "kiosco1");
        AutoRecScheduler scheduler = Robolectric.buildActivity(AutoRecScheduler.class, home).setup().get();
        // The first wait is for the screen's own loading dialog to go away before anything is
        // typed.
        TestSupport.waitFor(() -> scheduler.progressDialog == null);
        // The plate is typed in lower case; the screen shows it upper case once found.
        TestSupport.type(scheduler, R.id.etSearch, "1234abc");
        TestSupport.tap(scheduler, R.id.btnbuscar);
        // btnOk shows only when the search found an appointment, so this waits for the match.
        TestSupport.waitFor(() -> scheduler.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE && scheduler.progressDialog == null);
        return scheduler;
    }

    /** Finds and confirms the appointment, then the reception the kiosk opens for the appointment (it shows the offers first). */
    private AutorActivity openMyReception() {
        AutoRecScheduler scheduler = findAppointment();
        TestSupport.tap(scheduler, R.id.btnOk);
        // Confirming starts the reception only after a server round trip, hence the wait.
        TestSupport.waitFor(() -> shadowOf(scheduler).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(AutorActivity.class, TestSupport.started(AutorActivity.class)).setup();
        AutorActivity reception = controller.get();
        // The reception starts the offers screen on arrival; waiting for that start shows it has
        // loaded.
        TestSupport.waitFor(() -> shadowOf(reception).peekNextStartedActivity() != null);
        return reception;
    }

    @Test
    public void findMyAppointmentAndConfirmMyData() {
        AutoRecScheduler scheduler = findAppointment();
        // Shown upper case though it was typed in lower case.
        assertEquals("1234ABC", text(scheduler, R.id.tvClientDataVehicleLicensePlate));
        assertEquals("Martin", text(scheduler, R.id.tvClientDataclientLastname));
        TestSupport.type(scheduler, R.id.etClientPhone, "699000111");
        TestSupport.type(scheduler, R.id.etClientMail, "Carlos@Nuevo.example");
        TestSupport.tap(scheduler, R.id.btnOk);
        TestSupport.waitFor(() -> shadowOf(scheduler).peekNextStartedActivity() != null);

        Intent next = TestSupport.started(AutorActivity.class);
        assertEquals(1L, next.getLongExtra("id_schedule", 0));
        // The mail typed with capitals reaches the reception in lower case.
        assertEquals("carlos@nuevo.example", ((Vehicle) next.getParcelableExtra("matricula")).getMail());
        // Confirming closes the search screen.
        assertTrue(scheduler.isFinishing());
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetMatricula vehicle = new SyncHandlerGetMatricula(RuntimeEnvironment.getApplication(), reply);
        vehicle.setMatricula("1234ABC");
        vehicle.setId_empresa("1");
        // The handler is given a vehicle with id 1 and empty fields; the asserts below read the
        // phone and mail filled by the server's reply.
        vehicle.setMat(new Vehicle(1L, "", "", "", "", 0L, "", "", false, ""));
        assertTrue(reply.run(vehicle));
        // The phone and the lower-cased mail were written to the vehicle on the server, not just
        // passed on.
        assertEquals("699000111", vehicle.getMat().getTelephone());
        assertEquals("carlos@nuevo.example", vehicle.getMat().getMail());
    }

    @Test
    public void searchWithoutAMatchSaysSoAndKeepsTheFormHidden() {
        Intent home = TestSupport.login("kiosco", "kiosco1");
        AutoRecScheduler scheduler = Robolectric.buildActivity(AutoRecScheduler.class, home).setup().get();
        TestSupport.waitFor(() -> scheduler.progressDialog == null);
        TestSupport.type(scheduler, R.id.etSearch, "0000ZZZ");
        TestSupport.tap(scheduler, R.id.btnbuscar);
        // Waits for the not-found message in the dialog, with no loading dialog left.
        TestSupport.waitFor(() -> scheduler.progressDialog == null && TestSupport.dialogText().contains(scheduler.getString(R.string.title_no_autoreception_found)));
        // Nothing to confirm: neither the form nor its continue button shows.
        assertEquals(View.GONE, scheduler.findViewById(R.id.llClientData).getVisibility());
        assertEquals(View.GONE, scheduler.findViewById(R.id.btnOk).getVisibility());
    }

    @Test
    public void fillMyReceptionKmsFuelAndRequestedWork() {
        AutorActivity reception = openMyReception();
        LinearLayout work = reception.findViewById(R.id.llAveriasContainer);
        // The appointment brings two requested jobs into the form.
        assertEquals(2, work.getChildCount());
        TestSupport.type(reception, R.id.etKms, "46000");
        ((SeekBar) reception.findViewById(R.id.VerticalSeekBar)).setProgress(4);
        // The seek bar counts eighths of a tank: progress 4 shows 4/8, stored below as "50", that
        // is 4 × 100 / 8.
        assertEquals("4/8", text(reception, R.id.labelPercentage));
        // The client drops the second requested job with its clear button and confirms.
        View clear = TestSupport.shown(work.getChildAt(1).findViewById(R.id.etDescripcion));
        // An up event 4 px from the right edge and 4 px from the top of the field lands on its
        // clear icon.
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, clear.getWidth() - 4, 4, 0));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue));
        // After confirming, one requested job is left.
        assertEquals(1, work.getChildCount());
        // Pausing the reception is what sends the form to the server.
        controller.pause();

        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetRecepcio read = new SyncHandlerGetRecepcio(reception, reply);
        read.setId_ra(reception.recepcion.getId());
        // Saving is asynchronous, so the read is repeated until kms and the single job appear.
        TestSupport.waitFor(() -> reply.run(read) && "46000".equals(read.getRecepcion().getKms()) && read.getRecepcion().getAverias().size() == 1);
        assertEquals("50", read.getRecepcion().getCombustible());
        // The job that remains is the first of the two.
        assertEquals("Revision de los 45.000 km", read.getRecepcion().getAverias().get(0).getAveria());
    }

    @Test
    public void chooseAnOffer() {
        AutorActivity reception = openMyReception();
        Intent offersIntent = TestSupport.started(Ofertas.class);
        Ofertas offers = Robolectric.buildActivity(Ofertas.class, offersIntent).setup().get();
        ListView list = offers.findViewById(R.id.lvlistaofertas);
        // Waits for both offers to load and any loading dialog to close before touching rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && !TestSupport.dialogShowing());
        TestSupport.shown(list);
        // The first laid-out row is the first offer, since shown() made the list lay out its rows.
        View row = list.getChildAt(0);
        TestSupport.tap(row.findViewById(R.id.btnAdd));
        // Adding one puts the offer's units at 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.etunidades)).getText().toString());
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(offers, R.id.btnaceptar);
        TestSupport.waitFor(offers::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(offers).getResultCode());
        // The result tells the reception that an offer was chosen with the "T" flag.
        assertEquals("T", shadowOf(offers).getResultIntent().getStringExtra("Ofertas"));

        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetOfertes read = new SyncHandlerGetOfertes(reception, reply);
        read.setId(reception.recepcion.getId());
        // The offers are read as for a self-reception.
        read.setAutoreception(1);
        assertTrue(reply.run(read));
        // The server counts one selected offer.
        assertEquals(1, read.getTotalSelected());
    }

    /** Picks tomorrow at 10:30 on the date screen the reception opens and hands the result back. */
    private void pickDeliveryDate(AutorActivity reception) {
        // Consumes the queued offers start if any, so the next started screen is the date screen.
        if (shadowOf(reception).peekNextStartedActivity() != null) shadowOf(reception).getNextStartedActivity(); // the offers, shown on arrival
        TestSupport.tap(reception, R.id.tvDeliveryDate);
        Intent dateIntent = TestSupport.started(FechaEntrega.class);
        FechaEntrega date = Robolectric.buildActivity(FechaEntrega.class, dateIntent).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TimePicker time = date.findViewById(R.id.timePicker);
        time.setHour(10);
        time.setMinute(30);
        TestSupport.tap(date, R.id.btnaceptar);
        assertTrue(date.isFinishing());
        // The date screen's result goes back to the reception, which shows and stores it.
        shadowOf(reception).receiveResult(dateIntent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
    }

    @Test
    public void pickTheDeliveryDate() {
        AutorActivity reception = openMyReception();
        shadowOf(reception).getNextStartedActivity(); // the offers, shown on arrival
        // The report can't open before there is a delivery date.
        TestSupport.tap(reception, R.id.btnFirma);
        // Without a delivery date the signature button only shows a warning dialog.
        assertTrue(TestSupport.dialogText().contains(reception.getString(R.string.title_fecha_hora_entrega_obligatorio)));
        // peek leaves the queue as it is, so nothing was started.
        assertEquals(null, shadowOf(reception).peekNextStartedActivity());

        pickDeliveryDate(reception);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Month + 1 turns Calendar's zero-based month into the shown one; %02d pads day and month
        // to two digits, so day 5 shows as "05".
        String day = String.format(Locale.ROOT, "%02d/%02d/%d", tomorrow.get(Calendar.DAY_OF_MONTH), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.YEAR));
        assertEquals(day + " 10:30", text(reception, R.id.tvDeliveryDate));
        // The stored delivery date holds the day only; the time shows just in the label.
        assertEquals(day, reception.recepcion.getFechaEntrega());
    }

    @Test
    public void aDeliveryDateInThePastIsRefused() {
        AutorActivity reception = openMyReception();
        // Drops the offers start queued on arrival.
        shadowOf(reception).getNextStartedActivity();
        TestSupport.tap(reception, R.id.tvDeliveryDate);
        FechaEntrega date = Robolectric.buildActivity(FechaEntrega.class, TestSupport.started(FechaEntrega.class)).setup().get();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        TestSupport.tap(date, R.id.btnaceptar);
        // A date before today is refused with a dialog.
        assertTrue(TestSupport.dialogText().contains(date.getString(R.string.title_fecha_inferior_actual)));
        // The screen stays open so another date can be picked.
        assertTrue(!date.isFinishing());
    }

    @Test
    public void reviewAcceptTheLegalTextSignAndFinish() {
        AutorActivity reception = openMyReception();
        pickDeliveryDate(reception);
        TestSupport.type(reception, R.id.etObservaciones, "Vibra al frenar");
        TestSupport.tap(reception, R.id.btnFirma);
        Intent reportIntent = TestSupport.started(AutorReport.class);
        AutorReport report = Robolectric.buildActivity(AutorReport.class, reportIntent).setup().get();
        // The report loads its legal texts from the server; the wait covers both that and any
        // loading dialog.
        TestSupport.waitFor(() -> !TestSupport.dialogShowing() && TestSupport.loaded(report, "textoslegales"));
        assertEquals("1234ABC", text(report, R.id.tvVehiculoMatricula));
        // The remark is the first entry of the report's comments block.
        assertEquals("Vibra al frenar", ((TextView) ((LinearLayout) report.findViewById(R.id.lComentarios)).getChildAt(0)).getText().toString());
        // The remark is saved with the reception, as the kiosk's reception of the car reads it back.
        TestSupport.Reply saved = new TestSupport.Reply();
        SyncHandlerAddRA open = new SyncHandlerAddRA(reception, saved);
        open.setId_matricula("1");
        // Repeats the request until the saved reception returns the remark.
        TestSupport.waitFor(() -> saved.run(open) && "Vibra al frenar".equals(open.getComentarios()));

        // The legal texts come first, then the signature.
        TestSupport.tap(report, R.id.btnfirma);
        Intent legalIntent = TestSupport.started(TextoLegal.class);
        TextoLegal legal = Robolectric.buildActivity(TextoLegal.class, legalIntent).setup().get();
        while (!legal.isFinishing()) TestSupport.tap(legal, R.id.btncorrecto);
        shadowOf(report).receiveResult(legalIntent, shadowOf(legal).getResultCode(), shadowOf(legal).getResultIntent());

        Intent signIntent = TestSupport.started(Firma.class);
        // The signer's ID number reaches the signature screen as an extra.
        assertEquals("12345678Z", signIntent.getStringExtra("DNI"));
        Firma sign = Robolectric.buildActivity(Firma.class, signIntent).setup().get();
        // No legal text reaches the pad: neither its tick box nor the words that accept it show.
        View box = sign.findViewById(R.id.ckTextoLegal), words = ((android.view.ViewGroup) box.getParent()).getChildAt(1);
        // A height of 0 means the accepting words are collapsed, not just hidden.
        assertTrue(!box.isShown() && words.getHeight() == 0);
        View pad = TestSupport.shown(sign, R.id.dlcFirma);
        ifs.ra.SigningSupport.draw(pad);
        TestSupport.tap(sign, R.id.btncorrecto);
        // Signing after drawing on the pad returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        shadowOf(report).receiveResult(signIntent, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        // Given the signature, the report finishes with RESULT_OK too.
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());

        // The signed report closes the reception and the kiosk says goodbye.
        shadowOf(reception).receiveResult(reportIntent, Activity.RESULT_OK, shadowOf(report).getResultIntent());
        Intent closeIntent = TestSupport.started(AutoReceptionClose.class);
        // The reception finishes once it starts the closing screen.
        assertTrue(reception.isFinishing());
        // The mail given at signing is passed to the closing screen.
        assertEquals(shadowOf(sign).getResultIntent().getStringExtra("email"), closeIntent.getStringExtra("mail"));
        TestSupport.shown(Robolectric.buildActivity(AutoReceptionClose.class, closeIntent).setup().get(), R.id.tvClosingMailText);
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetRecepcio read = new SyncHandlerGetRecepcio(reception, reply);
        read.setId_ra(reception.recepcion.getId());
        // Closing is asynchronous, so the read repeats until the reception is marked finished.
        TestSupport.waitFor(() -> reply.run(read) && read.getRecepcion().getFinalizada());
        // The signer's name and ID number are stored with the reception.
        assertEquals(signIntent.getStringExtra("NOM"), read.getRecepcion().getNomFirma());
        assertEquals("12345678Z", read.getRecepcion().getDniFirma());

        // Opened again once finished, the report shows the legal texts with their options.
        AutorReport done = Robolectric.buildActivity(AutorReport.class, reportIntent.putExtra("Finalizada", true)).setup().get();
        TestSupport.waitFor(() -> TestSupport.loaded(done, "textoslegales"));
        LinearLayout texts = done.findViewById(R.id.llTextoLegalContainer);
        // The first legal text is read from the first child of the container.
        TextView first = TestSupport.shown(texts.getChildAt(0).findViewById(R.id.tvTextoLegal));
        assertEquals("Autorizo al taller a realizar los trabajos indicados.", first.getText().toString());
    }

    @Test
    public void theClosingScreenGoesBackToTheSearchAfterTenSeconds() {
        // An empty mail is enough for the screen to open.
        Intent closeIntent = new Intent(RuntimeEnvironment.getApplication(), AutoReceptionClose.class).putExtra("mail", "");
        AutoReceptionClose close = Robolectric.buildActivity(AutoReceptionClose.class, closeIntent).setup().get();
        assertEquals(close.getString(R.string.title_reception), text(close, R.id.tvDialogTitle));
        // At nine seconds nothing has started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(null, shadowOf(close).getNextStartedActivity());
        // The tenth second passes the closing screen's delay, so it starts the search again and
        // finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.started(AutoRecScheduler.class);
        assertTrue(close.isFinishing());
    }

    @Test
    public void logOutOfTheKiosk() {
        AutoRecScheduler scheduler = TestSupport.home(AutoRecScheduler.class, "kiosco", "kiosco1");
        TestSupport.waitFor(() -> scheduler.progressDialog == null);
        // Logout is a long press on the logo, followed by a confirm dialog.
        TestSupport.shown(scheduler, R.id.btnlogo).performLongClick();
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue));
        // The start of Login may come after the confirmation's work, hence the wait.
        TestSupport.waitFor(() -> shadowOf(scheduler).peekNextStartedActivity() != null);
        TestSupport.started(Login.class);
        assertTrue(scheduler.isFinishing());
    }

    private static String text(Activity a, int id) {
        // Reads a TextView's text from any screen, since the tests here handle several activities.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
