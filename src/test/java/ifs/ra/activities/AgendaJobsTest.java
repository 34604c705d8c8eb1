/*
 * Robolectric tests of the advisor's Agenda screen, run against the server that ServerTest
 * provides. Each test logs in, opens the Agenda through ReceptionSupport and drives it with taps
 * and typing. When the Agenda starts another screen, the test builds that activity from the
 * started intent and hands its result back with returnResult. It then checks either the intent the
 * Agenda finishes with, which MainActivity reads, or the server's state, read back through the
 * app's own sync handlers. The calendar helpers at the end draw the week view on a tall canvas and
 * use the recorded y of each drawn text. That y places appointments between hour labels and is
 * where tap() presses.
 */
package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ifs.ra.ReceptionSupport.addReception;
import static ifs.ra.ReceptionSupport.returnResult;
import static ifs.ra.ReceptionSupport.search;
import static ifs.ra.ReceptionSupport.waitForStarted;
import static ifs.ra.TestSupport.dialogText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ifs.ra.R;
import ifs.ra.ReceptionSupport;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Dni;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import ifs.ra.sync.SyncHandlerGetSchedules;
import ifs.ra.sync.SyncHandlerSearchVehiclesAndWorkfiles;
import ifs.ra.sync.SyncHandlerWorkfileUpdate;

/**
 * Legacy graphics mode gives the shadow canvas that records drawn text, which calendar() reads
 * with getTextHistoryCount and getDrawnTextEvent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AgendaJobsTest extends ServerTest {

    /**
     * The intent that the advisor's login leads to. It is set again before each test and passed to
     * ReceptionSupport.agenda by openAgenda.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh login as the advisor, so screens and globals set up by
        // the login exist before any Agenda is built.
        home = TestSupport.login("asesor", "asesor1");
        // Drops the activities the login itself started, so that a later check of started
        // activities cannot pick one of them up in place of the one the test triggered.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The day's appointments show on the calendar at their hour; the next day shows its own. */
    @Test
    public void calendarShowsTheDaysAppointmentsAtTheirHour() {
        // On opening, the Agenda shows today, so the texts drawn now belong to today's
        // appointments.
        Agenda agenda = openAgenda();
        Map<String, Float> today = calendar(agenda);
        assertAtHour(today, "Carlos", 9);
        assertAtHour(today, "Transportes Rio", 11);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero and onMonthChange is given a month counted from one.
        // March, for example, is passed as 2 + 1 = 3. The first event of the current month must
        // carry a registration date.
        assertNotNull(agenda.onMonthChange(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1).get(0).getPlateRegistrationDate());

        // The next-month button is used here to step to the following day, as the assertions on
        // tomorrow show.
        TestSupport.tap(agenda, R.id.btnNextMonth);
        // The Agenda clears progressDialog once its load has answered, so the calendar is only
        // read after the new day's appointments have arrived.
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        Map<String, Float> tomorrow = calendar(agenda);
        assertAtHour(tomorrow, "Carlos", 10);
        assertFalse(tomorrow.containsKey("Transportes Rio"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Tomorrow's header is drawn in the "EEE d MMM" form of the device locale, so the key is
        // built with the same pattern and locale.
        assertTrue(tomorrow.containsKey(new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(day.getTime())));
    }

    /** A day picked in DateSelector shows its appointments. */
    @Test
    public void pickingADayShowsItsAppointments() {
        Agenda agenda = openAgenda();
        // Tapping the header date opens DateSelector for a result rather than changing the day in
        // place.
        TestSupport.tap(agenda, R.id.tvOpenHeaderDate);
        Intent selector = waitForStarted(agenda, DateSelector.class);
        DateSelector dates = Robolectric.buildActivity(DateSelector.class, selector).setup().get();
        Calendar day = Calendar.getInstance();
        // Two days ahead: this test expects Transportes Rio at 12 on that day and no Carlos.
        day.add(Calendar.DATE, 2);
        ((DatePicker) dates.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TestSupport.tap(dates, R.id.btnaceptar);
        // Delivers DateSelector's result to the Agenda, which then reloads the chosen day.
        returnResult(agenda, selector, dates);

        TestSupport.waitFor(() -> agenda.progressDialog == null);
        Map<String, Float> shown = calendar(agenda);
        assertAtHour(shown, "Transportes Rio", 12);
        assertFalse(shown.containsKey("Carlos"));
    }

    /** Tapping an appointment with a known vehicle hands a new reception for it back to MainActivity. */
    @Test
    public void tappingAnAppointmentStartsItsReception() {
        Agenda agenda = openAgenda();
        // Presses where the calendar drew the appointment's name, as found by calendar().
        tap(agenda, calendar(agenda), "Carlos");
        // The Agenda does not start the reception itself. It finishes, and its result intent
        // carries what MainActivity needs.
        TestSupport.waitFor(agenda::isFinishing);
        Intent result = shadowOf(agenda).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(agenda).getResultCode());
        // An "accion" of "+" marks a new reception. The reopening test below shows that an
        // existing reception's id travels in the same extra.
        assertEquals("+", result.getStringExtra("accion"));
        assertEquals(1L, result.getLongExtra("id_schedule", 0));
        assertEquals("1234ABC", ((Vehicle) result.getParcelableExtra("matricula")).getPlate());
    }

    /** A partial plate lists the matching vehicles; the one picked is loaded into the agenda. */
    @Test
    public void searchingAPlatePicksAmongTheMatches() {
        Agenda agenda = openAgenda();
        // A partial plate: the server answers with every vehicle whose plate contains "12", and
        // the Agenda opens the picker when more than one matches.
        TestSupport.type(agenda, R.id.etMatricula, "12");
        TestSupport.tap(agenda, R.id.btnbuscar);
        Intent picker = waitForStarted(agenda, VehiclesAndWorkfiles.class);

        VehiclesAndWorkfiles list = Robolectric.buildActivity(VehiclesAndWorkfiles.class, picker).setup().get();
        ListView vehicles = list.findViewById(R.id.lvVehicles);
        assertEquals(2, vehicles.getAdapter().getCount());
        // The row is looked up by plate, because the test does not rely on the order in which the
        // server lists the matches.
        int row = 0;
        while (!((Vehicle) vehicles.getAdapter().getItem(row)).getPlate().equals("9012GHJ")) row++;
        shadowOf(vehicles).performItemClick(row);
        returnResult(agenda, picker, list);

        // Picking a vehicle makes the Agenda load it from the server, so its brand and client are
        // only shown after the progress dialog clears.
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        assertEquals("Tauro", text(agenda, R.id.tvBrand));
        assertEquals("Transportes Rio", text(agenda, R.id.tvClientName));
    }

    /** A vehicle with a courtesy car on loan hands its rental, with the rental's own workfile, to the new reception. */
    @Test
    public void aNewReceptionKeepsTheWorkfileOfTheVehiclesRental() {
        Agenda agenda = openAgenda();
        search(agenda, "56");
        Intent picker = waitForStarted(agenda, VehiclesAndWorkfiles.class);
        VehiclesAndWorkfiles list = Robolectric.buildActivity(VehiclesAndWorkfiles.class, picker).setup().get();
        ListView vehicles = list.findViewById(R.id.lvVehicles);
        int row = 0;
        while (!((Vehicle) vehicles.getAdapter().getItem(row)).getPlate().equals("5678DEF")) row++;
        shadowOf(vehicles).performItemClick(row);
        returnResult(agenda, picker, list);
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        // Depending on the vehicle's state, the new-reception button either finishes at once or
        // first asks for a confirmation. The wait covers both cases, and the dialog is confirmed
        // only when it appeared.
        TestSupport.tap(agenda, R.id.btnuevo);
        TestSupport.waitFor(() -> agenda.isFinishing() || TestSupport.dialogShowing());
        if (!agenda.isFinishing()) TestSupport.confirm();
        TestSupport.waitFor(agenda::isFinishing);
        Vehicle vehicle = shadowOf(agenda).getResultIntent().getParcelableExtra("matricula");
        // The stand-in's rental of 5678DEF has no workfile yet (0) and employee 1.
        assertEquals(0L, vehicle.getRentacar().getRentacar_workfile_id());
    }

    /**
     * Choosing the "VO" reception type from the popup while no vehicle is loaded must leave the
     * Agenda open instead of finishing it with a result.
     */
    @Test
    public void choosingAReceptionTypeBeforeAnyVehicleKeepsTheAgenda() {
        Agenda agenda = openAgenda();
        TestSupport.tap(agenda, R.id.btnReceptionType);
        WorkshopSupport.choose("VO");
        assertFalse(agenda.isFinishing());
    }

    /** Today's open receptions are listed; picking one hands it back to MainActivity to reopen. */
    @Test
    public void reopeningAnOpenReceptionOfToday() {
        // Creates an open reception of today for vehicle 1234ABC, so that the open list has
        // exactly one entry.
        String id = addReception(1, "1234ABC", 1);
        Agenda agenda = openAgenda();
        TestSupport.tap(agenda, R.id.btnOpen);
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        ListView open = agenda.findViewById(R.id.lvlistaopen);
        assertEquals(1, open.getAdapter().getCount());

        shadowOf(open).performItemClick(0);
        TestSupport.waitFor(agenda::isFinishing);
        Intent result = shadowOf(agenda).getResultIntent();
        // For a reopened reception, "accion" holds its id instead of "+", and the "agenda" flag
        // marks that it came from the Agenda.
        assertEquals(id, result.getStringExtra("accion"));
        assertTrue(result.getBooleanExtra("agenda", false));
        assertEquals("1234ABC", ((Vehicle) result.getParcelableExtra("matricula")).getPlate());
    }

    /** A long press on a vehicle's reception deletes it, on the screen and on the server. */
    @Test
    public void longPressDeletesAReception() {
        String id = addReception(1, "1234ABC", 1);
        Agenda agenda = openAgenda();
        search(agenda, "1234ABC");
        ListView receptions = agenda.findViewById(R.id.lvlistarecepciones);
        assertEquals(1, receptions.getAdapter().getCount());

        // The list is not laid out in the test, so the row view is built through the adapter and
        // the long-click listener is invoked directly with it.
        View row = receptions.getAdapter().getView(0, null, receptions);
        receptions.getOnItemLongClickListener().onItemLongClick(receptions, row, 0, 0);
        // Confirms the delete question. Without this tap nothing is sent to the server.
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue));
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        assertEquals(0, receptions.getAdapter().getCount());
        // Reading the deleted id back fails with the server's not-found code, which proves the
        // delete reached the server and was not only a change to the screen.
        assertEquals("00008_ELEMENT_NOT_FOUND", getReception(id).getErrorMessage());
    }

    /** An unknown plate is registered with its client in Pedirdatos and a reception starts for it. */
    @Test
    public void registeringANewVehicleAndClient() {
        Agenda agenda = openAgenda();
        TestSupport.type(agenda, R.id.etMatricula, "4321XYZ");
        TestSupport.tap(agenda, R.id.btnbuscar);
        // An unknown plate makes the search end with a dialog that offers to register the vehicle.
        // Both the load and the dialog have to be over before the button is tapped.
        TestSupport.waitFor(() -> agenda.progressDialog == null && ShadowDialog.getLatestDialog() != null);
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue));
        // Fills in and sends the Pedirdatos form the way the user does. After that the Agenda
        // finishes with the new vehicle.
        ReceptionSupport.registerVehicle(agenda);

        TestSupport.waitFor(agenda::isFinishing);
        Vehicle added = shadowOf(agenda).getResultIntent().getParcelableExtra("matricula");
        assertEquals("+", shadowOf(agenda).getResultIntent().getStringExtra("accion"));
        assertEquals("4321XYZ", added.getPlate());
        // The brand typed in the form comes back with its capitalised name from the brand list.
        assertEquals("Solara", added.getBrand());
        assertEquals("Perez", added.getLastname());
    }

    /** The new vehicle form sends nothing while the brand is not one of the list or the surname is missing. */
    @Test
    public void newVehicleFormRefusesAnUnknownBrandOrAMissingSurname() {
        Pedirdatos pedir = newVehicleForm(openAgenda());
        // "tesla" is not in the form's brand list, so accepting shows the brand-not-found message
        // and sends nothing.
        TestSupport.type(pedir, R.id.emarcas, "tesla");
        TestSupport.type(pedir, R.id.emodelo, "Cumbre");
        TestSupport.type(pedir, R.id.eapellido1, "Perez");
        TestSupport.tap(pedir, R.id.baceptar);
        assertTrue(dialogText().contains(pedir.getString(R.string.title_brand_not_found)));

        TestSupport.type(pedir, R.id.emarcas, "solara");
        // An empty surname is the second reason for refusal. It is checked with a brand that the
        // first test case showed to be valid.
        TestSupport.type(pedir, R.id.eapellido1, "");
        TestSupport.tap(pedir, R.id.baceptar);
        assertTrue(dialogText().contains(pedir.getString(R.string.comentario2)));
        assertFalse(pedir.isFinishing());
        // Built with a null delegate, because call() sets its own delegate before running it.
        SyncHandlerSearchVehiclesAndWorkfiles lookup = new SyncHandlerSearchVehiclesAndWorkfiles(RuntimeEnvironment.getApplication(), null);
        lookup.filter = "4321XYZ";
        // After both refused attempts the plate is still unknown to the server, so neither attempt
        // saved the vehicle.
        assertEquals("00008_ELEMENT_NOT_FOUND", call(lookup).getErrorMessage());
    }

    /**
     * In the new vehicle form a known client is found by name and picked with their consent and
     * ways to reach them (mail, SMS); mail is dropped; the vehicle is saved under that client, who
     * is now reached by SMS only.
     */
    @Test
    public void pickingAKnownClientForANewVehicle() {
        Pedirdatos pedir = newVehicleForm(openAgenda());
        // A name filter on the form opens Clientes with the matching clients.
        TestSupport.type(pedir, R.id.efiltro, "martin");
        TestSupport.tap(pedir, R.id.btnbuscar);
        Intent matches = waitForStarted(pedir, Clientes.class);

        Clientes clients = Robolectric.buildActivity(Clientes.class, matches).setup().get();
        // The first match is taken. Its name and document then fill the form's fields.
        shadowOf((ListView) clients.findViewById(R.id.lvlistaclientes)).performItemClick(0);
        returnResult(pedir, matches, clients);
        assertEquals("Carlos", text(pedir, R.id.enombre));
        assertEquals("12345678Z", text(pedir, R.id.edni));

        TestSupport.tap(pedir, R.id.eContactMethod);
        Intent methods = waitForStarted(pedir, ContactMethod.class);
        ContactMethod method = Robolectric.buildActivity(ContactMethod.class, methods).setup().get();
        // Tapping the first contact method toggles it. The form afterwards shows SMS alone, and
        // the saved vehicle has mail 0 and SMS 1.
        TestSupport.tap(((LinearLayout) method.findViewById(R.id.llmotivos)).getChildAt(0).findViewById(R.id.tvContactMethod));
        TestSupport.tap(method, R.id.btnaceptar);
        returnResult(pedir, methods, method);
        assertEquals(pedir.getString(R.string.title_contact_method_sms), text(pedir, R.id.eContactMethod));

        TestSupport.type(pedir, R.id.emarcas, "solara");
        TestSupport.type(pedir, R.id.emodelo, "Cumbre");
        TestSupport.tap(pedir, R.id.baceptar);
        TestSupport.waitFor(pedir::isFinishing);
        SyncHandlerSearchVehiclesAndWorkfiles saved = new SyncHandlerSearchVehiclesAndWorkfiles(RuntimeEnvironment.getApplication(), null);
        saved.filter = "4321XYZ";
        // The vehicle is read back by its plate, so the client and contact flags checked next are
        // the ones the server stored.
        Vehicle vehicle = call(saved).vehicle;
        assertEquals(Long.valueOf(1), vehicle.getClientId());
        assertEquals(0, vehicle.contact_method_mail);
        assertEquals(1, vehicle.contact_method_sms);
    }

    /** A vehicle without a brand is completed in PlateData, keeping its comments, before its reception starts. */
    @Test
    public void completingTheDataOfAVehicleWithoutBrand() {
        // Seeds a vehicle with a client and comments but no brand. A search for such a plate makes
        // the Agenda open PlateData instead of finishing.
        SyncHandlerAddClientMatricula add = new SyncHandlerAddClientMatricula(RuntimeEnvironment.getApplication(), null);
        add.setMatricula("7777KLM");
        add.setFirstname("Rosa");
        add.setLastname("Gil");
        add.vehicle_comments = "Llaves en recepcion";
        call(add);
        Agenda agenda = openAgenda();
        TestSupport.type(agenda, R.id.etMatricula, "7777KLM");
        TestSupport.tap(agenda, R.id.btnbuscar);
        Intent form = waitForStarted(agenda, PlateData.class);

        PlateData plate = Robolectric.buildActivity(PlateData.class, form).setup().get();
        // The brand is typed in lower case. The result carries it capitalised, as in the list of
        // brands.
        TestSupport.type(plate, R.id.emarcas, "norvik");
        TestSupport.type(plate, R.id.emodelo, "Polar");
        TestSupport.tap(plate, R.id.baceptar);
        TestSupport.waitFor(plate::isFinishing);
        // PlateData's result makes the Agenda finish with the completed vehicle, ready for a new
        // reception.
        returnResult(agenda, form, plate);

        TestSupport.waitFor(agenda::isFinishing);
        Vehicle completed = shadowOf(agenda).getResultIntent().getParcelableExtra("matricula");
        assertEquals("7777KLM", completed.getPlate());
        assertEquals("Norvik", completed.getBrand());
        assertEquals("Polar", completed.getModel());
        // The save keeps the vehicle's comments on the server.
        SyncHandlerSearchVehiclesAndWorkfiles saved = new SyncHandlerSearchVehiclesAndWorkfiles(RuntimeEnvironment.getApplication(), null);
        saved.filter = "7777KLM";
        assertEquals("Llaves en recepcion", call(saved).vehicle.vehicle_comments);
    }

    /** The client card of the vehicle found is edited and saved; the agenda and the server show the change. */
    @Test
    public void editingTheClientOfAVehicle() {
        Agenda agenda = openAgenda();
        search(agenda, "1234ABC");
        // The client button opens the client card of the vehicle just searched.
        TestSupport.tap(agenda, R.id.btnClient);
        Intent card = waitForStarted(agenda, Infodatoscliente.class);

        Infodatoscliente client = Robolectric.buildActivity(Infodatoscliente.class, card).setup().get();
        assertEquals("Martin", text(client, R.id.eapellido1));
        TestSupport.type(client, R.id.ecorreo1, "carlos@nuevo.example");
        TestSupport.tap(client, R.id.btnaceptar);
        TestSupport.waitFor(client::isFinishing);
        returnResult(agenda, card, client);

        // The card's result updates the Agenda's shown mail at once, without a new search.
        assertEquals("carlos@nuevo.example", text(agenda, R.id.tvClientMail));
        // Searching again reloads the vehicle from the server, so the second check proves the
        // change was saved there and not only shown.
        TestSupport.tap(agenda, R.id.btnbuscar);
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        assertEquals("carlos@nuevo.example", text(agenda, R.id.tvClientMail));
    }

    /** The client card's document check (the stand-in's country ids skip it in the card): a DNI or NIE written with the hyphen it allows before the letter is valid. */
    @Test
    public void aDocumentWithAHyphenBeforeItsLetterIsValid() {
        // Checks the document rule on its own, outside the card. The hyphen may stand before the
        // final letter of a DNI.
        assertTrue(Dni.Companion.verifyDni("12345678-Z", 0, 0, "ES"));
        // The same holds for an NIE, which starts with a letter.
        assertTrue(Dni.Companion.verifyDni("X1234567-L", 0, 0, "ES"));
    }

    /** A new reception for a vehicle with a pending quotation shows it; accepting hands its id to MainActivity. */
    @Test
    public void startingAReceptionFromItsQuotation() {
        Agenda agenda = openAgenda();
        // Vehicle 3456LMN has a pending quotation, so the new-reception button opens Quotation
        // first.
        search(agenda, "3456LMN");
        TestSupport.tap(agenda, R.id.btnuevo);
        Intent shown = waitForStarted(agenda, Quotation.class);

        Quotation quotation = Robolectric.buildActivity(Quotation.class, shown).setup().get();
        LinearLayout actions = quotation.findViewById(R.id.llQuotations);
        assertTrue(actions.getChildCount() > 0);
        assertEquals("Mantenimiento anual", ((TextView) actions.getChildAt(0).findViewById(R.id.tvActionTitle)).getText().toString());
        assertTrue(TestSupport.<TextView>shown(quotation, R.id.tvDialogTitle).getText().toString().startsWith("Presupuesto #1 - "));
        TestSupport.shown(quotation, R.id.tvTotal);
        // A second Quotation built from the same intent is used to try declining. Its result can
        // then be read without touching the instance that is continued below.
        Quotation declined = Robolectric.buildActivity(Quotation.class, shown).setup().get();
        TestSupport.tap(declined, R.id.btnDecline);
        // The default passed here is true, so a false result means declining set the status
        // explicitly.
        assertFalse(shadowOf(declined).getResultIntent().getBooleanExtra("quotation_status", true));
        TestSupport.tap(quotation, R.id.btnContinue);
        returnResult(agenda, shown, quotation);

        TestSupport.waitFor(agenda::isFinishing);
        Intent result = shadowOf(agenda).getResultIntent();
        assertEquals("+", result.getStringExtra("accion"));
        // The accepted quotation's id reaches MainActivity as the "quotation" extra of a new
        // reception.
        assertEquals(1L, result.getLongExtra("quotation", 0));
    }

    /** An appointment without a branch is given one in ScheduleCompany; the server then holds it there. */
    @Test
    public void assigningAnAppointmentToABranch() {
        Agenda agenda = openAgenda();
        // Two steps forward reach the day, two days ahead, on which Transportes Rio has an
        // appointment without a branch.
        for (int i = 0; i < 2; i++) {
            TestSupport.tap(agenda, R.id.btnNextMonth);
            TestSupport.waitFor(() -> agenda.progressDialog == null);
        }
        tap(agenda, calendar(agenda), "Transportes Rio");
        Intent picker = waitForStarted(agenda, ScheduleCompany.class);

        ScheduleCompany branches = Robolectric.buildActivity(ScheduleCompany.class, picker).setup().get();
        LinearLayout rows = branches.findViewById(R.id.llcompanies);
        assertEquals(2, rows.getChildCount());
        // Selects the second of the two branches listed. The server check below expects that
        // branch to have id 2.
        TestSupport.tap(rows.getChildAt(1).findViewById(R.id.tvDescripcion));
        TestSupport.tap(branches, R.id.btnaceptar);
        returnResult(agenda, picker, branches);
        // Once the branch is handled, the Agenda starts its next activity for a result. Waiting
        // for it ensures the assignment has been sent before the server is queried.
        TestSupport.waitFor(() -> shadowOf(agenda).peekNextStartedActivityForResult() != null);

        SyncHandlerGetSchedules norte = new SyncHandlerGetSchedules(RuntimeEnvironment.getApplication(), null);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        norte.setData(day);
        norte.setId_empresa("2");
        // The schedules of branch "2" for that day now begin with the moved appointment, which
        // holds company id 2.
        assertEquals(2L, call(norte).getEvents().get(0).getIdCompany());
    }

    /** A finished reception of the vehicle opens its report, read-only. */
    @Test
    public void viewingTheReportOfAFinishedReception() {
        String id = addReception(1, "1234ABC", 1);
        // Marks the new reception as finished on the server so that it appears in the finished
        // list.
        ReceptionSupport.finishReception(id, 1, 1, 0);
        Agenda agenda = openAgenda();
        search(agenda, "1234ABC");
        // The finished check box switches the list to finished receptions and reloads it.
        TestSupport.tap(agenda, R.id.ckbfinalizada);
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        ListView finished = agenda.findViewById(R.id.lvlistarecepciones);
        assertEquals(1, finished.getAdapter().getCount());

        shadowOf(finished).performItemClick(0);
        Intent shown = waitForStarted(agenda, Report.class);
        assertEquals(id, shown.getStringExtra("ID_RA_RECEPCION"));
        Report report = Robolectric.buildActivity(Report.class, shown).setup().get();
        assertTrue(text(report, R.id.tvVehiculo).startsWith("1234ABC"));
        // A report opened from the Agenda hides its editable part, so it can only be read.
        assertEquals(View.GONE, report.findViewById(R.id.llEditable).getVisibility());
    }

    /** The open reception of a vehicle whose workfile is already in the workshop opens the workfile's preview, read-only. */
    @Test
    public void previewingAWorkfileInTheWorkshop() {
        // The reception's workfile id is read back from the server, because the row is later
        // matched against it.
        long workfile = getReception(addReception(1, "1234ABC", 1)).getRecepcion().getWorkfileId();
        SyncHandlerAddReparation reparation = new SyncHandlerAddReparation(RuntimeEnvironment.getApplication(), null);
        reparation.setWorkfileId(workfile);
        // Opening the workfile's extension puts the workfile in the workshop. From then on its
        // reception opens the preview instead of the reception.
        call(reparation);
        Agenda agenda = openAgenda();
        search(agenda, "1234ABC");
        ListView receptions = TestSupport.shown(agenda, R.id.lvlistarecepciones);
        shadowOf(receptions).performItemClick(0);

        Intent intent = waitForStarted(agenda, WorkfilePreview.class);
        assertEquals(workfile, intent.getLongExtra("id", 0));
        WorkfilePreview preview = Robolectric.buildActivity(WorkfilePreview.class, intent).setup().get();
        TestSupport.waitFor(() -> preview.progressDialog == null);
        assertEquals("1234ABC", text(TestSupport.shown(preview, R.id.tvMatricula)));
        assertTrue(text(TestSupport.shown(preview, R.id.tvCliente)).startsWith("Carlos"));
        assertEquals(preview.getString(R.string.workfile_status_3), text(TestSupport.shown(preview, R.id.tvEstado)));
    }

    /** The workfiles of the day shown open on the web. */
    @Test
    public void browsingTheDaysWorkfilesOnTheWeb() {
        Agenda agenda = openAgenda();
        // One step forward to tomorrow, whose date the web address must end with.
        TestSupport.tap(agenda, R.id.btnNextMonth);
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        TestSupport.tap(agenda, R.id.btnWorkfiles);
        Intent web = waitForStarted(agenda, WebViewer.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String url = web.getStringExtra("url");
        // The date is formatted with Locale.ROOT as year-month-day digits, so the expected address
        // does not depend on the device locale.
        assertTrue(url, url.endsWith("/mp/demo/" + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime())));

        WebViewer viewer = Robolectric.buildActivity(WebViewer.class, web).setup().get();
        // The viewer loads exactly the address it was given.
        assertEquals(url, shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(agenda.getString(R.string.title_mp_workfiles_list), text(viewer, R.id.tvDialogTitle));
    }

    /** A vehicle whose repair is done gets a new delivery, which opens in DeliveryActivity. */
    @Test
    public void creatingTheDeliveryOfARepairedVehicle() {
        // Creates a reception for vehicle 5678DEF and keeps the workfile id that the server
        // assigned to it.
        long workfile = getReception(addReception(2, "5678DEF", 1)).getRecepcion().getWorkfileId();
        SyncHandlerWorkfileUpdate done = new SyncHandlerWorkfileUpdate(RuntimeEnvironment.getApplication(), null);
        done.id = workfile;
        // Sets the workfile to status 16 through the app's workfile update. In that state the
        // new-reception button offers a delivery.
        done.status = 16;
        call(done);
        Agenda agenda = openAgenda();
        search(agenda, "5678DEF");
        TestSupport.tap(agenda, R.id.btnuevo);
        assertTrue(dialogText().contains(agenda.getString(R.string.title_create_delivery)));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue));

        // The delivery is already created on the server when DeliveryActivity starts, so it
        // arrives with a positive id and the workfile it was made for.
        Delivery delivery = waitForStarted(agenda, DeliveryActivity.class).getParcelableExtra("delivery");
        assertTrue(delivery.getId() > 0);
        assertEquals(workfile, delivery.getWorkfileId());
    }

    /** The Agenda that MainActivity, started by the advisor's login, opens. */
    private Agenda openAgenda() {
        // The week view must be visible before any test reads or taps the calendar.
        Agenda agenda = ReceptionSupport.agenda(home);
        TestSupport.shown(agenda, R.id.weekView);
        return agenda;
    }

    /** Searches an unknown plate in the agenda and accepts registering it: the Pedirdatos form the agenda opens. */
    private static Pedirdatos newVehicleForm(Agenda agenda) {
        // The plate 4321XYZ is unknown to the server, so the search ends with the offer to
        // register it.
        search(agenda, "4321XYZ");
        TestSupport.waitFor(TestSupport::dialogShowing);
        TestSupport.confirm();
        // Builds the form from the intent the Agenda started, so it sees the same extras the
        // Agenda passed.
        return Robolectric.buildActivity(Pedirdatos.class, waitForStarted(agenda, Pedirdatos.class)).setup().get();
    }

    /** Draws the calendar as the screen does; returns each text written on it with its height. */
    static Map<String, Float> calendar(Agenda agenda) {
        View cal = agenda.findViewById(R.id.weekView);
        // An exact 800 by 4000 size gives the view room for every hour. All hour labels and
        // appointments are then drawn, including those a phone screen would only show after
        // scrolling.
        cal.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cal.layout(0, 0, 800, 4000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 4000, Bitmap.Config.ARGB_8888));
        // Drawing on a bitmap-backed canvas makes the shadow canvas record each text with the y at
        // which it was drawn.
        cal.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        Map<String, Float> texts = new HashMap<>();
        // Keys are the drawn texts. A text drawn twice keeps only the y of its last drawing,
        // because put replaces the earlier value.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++)
            texts.put(shadow.getDrawnTextEvent(i).text, shadow.getDrawnTextEvent(i).y);
        return texts;
    }

    /**
     * Passes when the text was drawn strictly between the label of its hour and the next one. For
     * hour 9 those are "09:00" and "10:00". A text that was not drawn makes the unboxing throw a
     * NullPointerException.
     */
    private static void assertAtHour(Map<String, Float> calendar, String text, int hour) {
        float y = calendar.get(text);
        assertTrue(text, y > calendar.get(String.format(Locale.getDefault(), "%02d:00", hour))
                && y < calendar.get(String.format(Locale.getDefault(), "%02d:00", hour + 1)));
    }

    /** Taps the calendar where the text is written, as the user taps an appointment. */
    static void tap(Agenda agenda, Map<String, Float> calendar, String text) {
        View cal = agenda.findViewById(R.id.weekView);
        // The recorded y is the text's baseline. Two pixels higher keeps the touch on the
        // appointment drawn around that text, and x 100 lies to the right of the hour labels.
        float y = calendar.get(text) - 2;
        long now = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0));
        // Runs the main looper past the double-tap timeout. A tap that is only confirmed once no
        // second tap can follow is then delivered before the method returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        // Back to the size the screen gives it, after the tall drawing of calendar().
        cal.requestLayout();
    }

    static String text(Activity activity, int id) {
        // Assumes the view with this id is a TextView. Any other type fails the cast.
        return text((TextView) activity.findViewById(id));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Reads a reception by id through the app's call. Tests use its error message to see whether
     * the reception still exists on the server.
     */
    static SyncHandlerGetRecepcio getReception(String id) {
        SyncHandlerGetRecepcio get = new SyncHandlerGetRecepcio(RuntimeEnvironment.getApplication(), null);
        get.setId_ra(id);
        return call(get);
    }

    /** Runs one of the app's server calls and waits for its answer. */
    static <T extends SyncHandler> T call(T handler) {
        // The handlers these tests build are made with a null delegate. Setting the shared Done
        // delegate lets TestSupport.call know when the answer has arrived.
        handler.setDelegate(new TestSupport.Done());
        // Returns once the handler has answered. The caller then reads its fields or its error
        // message.
        TestSupport.call(handler);
        return handler;
    }
}
