/*
 * Robolectric tests for the last stages of a reception: road tests, comments, kit negotiation,
 * report signing, poll, courtesy car, connected-car data, DMS sections, planning, acceptance links
 * and return dates. Each step follows one pattern: tap a button, get the started Intent with
 * ReceptionSupport.waitForStarted, build that activity from it, act on it, then hand its result
 * back with ReceptionSupport.returnResult. This is needed because Robolectric records started
 * activities but does not run them. Each test then reads what was saved through the app's own sync
 * handlers, run with TestSupport.Reply. The fields lastReportIntent and finishedId carry state
 * between helpers inside one test, so openReport must run before acceptSignature, and finishedId
 * must be set before finishedReception.
 */
package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.ReceptionEndSupport;
import ifs.ra.ReceptionSupport;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.Utils;
import ifs.ra.location.LocationService;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Recorrido;
import ifs.ra.obj.User;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import ifs.ra.sync.SyncHandlerRentacarGetCurrentEntry;
import ifs.ra.sync.SyncHandlerGetDatosNegociacion;
import ifs.ra.sync.SyncHandlerGetListaWFTrack;
import ifs.ra.sync.SyncHandlerGetWorkfileComment;

/** Reception flow C, its end: road test, comments, OCW, negotiation, report and signature, poll, courtesy car. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionEndJobsTest extends ServerTest {

    @Test
    public void addAReceptionComment() {
        // A fresh reception has no comments yet, so the empty-comment label must show before one
        // is added.
        MainActivity main = ReceptionSupport.newReception("5519CMT");
        TestSupport.tap(main, R.id.btscomments);
        Intent opened = ReceptionSupport.waitForStarted(main, CommentActivity.class);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened).setup().get();
        // The screen loads its comments on open; typing before progressDialog clears and the
        // dialogs close could race that load.
        TestSupport.waitFor(() -> comments.progressDialog == null && !TestSupport.dialogShowing());
        TestSupport.shown(comments, R.id.tvEmptyComment);
        TestSupport.type(comments, R.id.etCommentMain, "Ruido en la suspension delantera");
        TestSupport.tap(comments, R.id.btnAddComment);
        LinearLayout rows = comments.findViewById(R.id.llCommentsContatiner);
        // Exactly one child row proves the add produced a single comment and not a duplicate.
        TestSupport.waitFor(() -> rows.getChildCount() == 1 && !TestSupport.dialogShowing());
        // Both sides are upper-cased, so the check holds whatever letter case the screen applies
        // to the entry.
        assertEquals("RUIDO EN LA SUSPENSION DELANTERA",
                ((TextView) TestSupport.shown(rows.getChildAt(0).findViewById(R.id.etComment))).getText().toString().toUpperCase());
        // The row also carries the author name that the fixture's user is expected to have.
        assertEquals("Ana Ruiz", ((TextView) TestSupport.shown(rows.getChildAt(0).findViewById(R.id.tvUser))).getText().toString());

        // The screen alone could show an unsaved row, so the comment is read back by workfile id
        // through the same handler the app uses.
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetWorkfileComment stored = new SyncHandlerGetWorkfileComment(RuntimeEnvironment.getApplication(), reply);
        stored.workfile_id = main.recepcion.getWorkfileId();
        // reply.run executes the handler and returns whether its call succeeded.
        assertTrue(reply.run(stored));
        assertEquals(1, stored.comments.size());
        assertEquals("RUIDO EN LA SUSPENSION DELANTERA", stored.comments.get(0).getComment().toUpperCase());
    }

    /** A new reception with an action line that holds the oil-change kit (K-ACE). */
    private MainActivity receptionWithAKit(String plate) {
        // Chains newReception and withAKit, so the returned screen already holds one action line
        // with one kit.
        return withAKit(ReceptionSupport.newReception(plate));
    }

    /**
     * Takes an open reception screen, adds the oil-change action, and passes through the kit
     * picker until the saved reception holds exactly one kit.
     */
    private MainActivity withAKit(MainActivity main) {
        ReceptionSupport.addAction(main, "Cambio de aceite");
        // Opens the kit picker from the row of the action just added; the returned Intent is the
        // one KitsTipo was started with.
        Intent opened = ReceptionSupport.tapItemButton(main, "Cambio de aceite", R.id.btnKits, KitsTipo.class);
        KitsTipo kits = Robolectric.buildActivity(KitsTipo.class, opened).setup().get();
        ReceptionSupport.addFirstKit(kits, "70");
        TestSupport.tap(kits, R.id.btnaceptar);
        // The picker must finish, and so set its result, before that result is handed back to the
        // reception.
        TestSupport.waitFor(kits::isFinishing);
        // Without returnResult the reception screen never sees the picked kit, and the wait below
        // would time out.
        ReceptionSupport.returnResult(main, opened, kits);
        // The reception saves the line with its kit and reads which kits it now holds.
        TestSupport.waitFor(() -> main.recepcion.getGeneralKitsSelected() == 1 && heldKits(main) == 1);
        return main;
    }

    /** The reception's negotiation as the stand-in now holds it (getDatosNegociacion). */
    private SyncHandlerGetDatosNegociacion negotiation(MainActivity main) {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetDatosNegociacion held = new SyncHandlerGetDatosNegociacion(RuntimeEnvironment.getApplication(), reply);
        // The reception keeps its id as a String; parseLong throws on a non-numeric id, which
        // fails the test early.
        held.setId(Long.parseLong(main.recepcion.getId()));
        assertTrue(reply.run(held));
        return held;
    }

    /**
     * Counts kits in both places one can be read back, top level and under each action. One kit in
     * either place gives 1, which is the value withAKit waits for.
     */
    private int heldKits(MainActivity main) {
        SyncHandlerGetDatosNegociacion held = negotiation(main);
        // A branch that negotiates action by action reads the kits back under their actions.
        return held.getKits().size() + held.actions.stream().mapToInt(a -> a.getKits().size()).sum();
    }

    /** Taps the signature button and accepts the warnings of a reception whose header is still empty. */
    private void signAndPassTheWarnings(MainActivity main) {
        TestSupport.tap(main, R.id.btnFirma);
        Intent warningsIntent = ReceptionSupport.waitForStarted(main, Warnings.class);
        Warnings warnings = Robolectric.buildActivity(Warnings.class, warningsIntent).setup().get();
        TestSupport.tap(warnings, R.id.btnaceptar);
        // Handing back the Warnings result lets the reception continue to its next screen, which
        // is the negotiation when kits are held and the report otherwise.
        ReceptionSupport.returnResult(main, warningsIntent, warnings);
    }

    @Test
    public void rejectAKitInTheNegotiation() {
        // The kit matters: a reception holding one makes the signature button lead to Negociacion
        // instead of straight to the report.
        MainActivity main = receptionWithAKit("5522NEG");
        signAndPassTheWarnings(main);
        Intent negIntent = ReceptionSupport.waitForStarted(main, Negociacion.class);
        Negociacion neg = Robolectric.buildActivity(Negociacion.class, negIntent).setup().get();
        LinearLayout kits = neg.findViewById(R.id.llKitsContainer);
        // Waits for the single kit row to be built and for any loading dialog to close before
        // reading it.
        TestSupport.waitFor(() -> kits.getChildCount() == 1 && !TestSupport.dialogShowing());
        assertEquals("K-ACE", ((TextView) TestSupport.shown(kits.getChildAt(0).findViewById(R.id.tvcodigo))).getText().toString());
        // The red detail button on the kit row opens the rejection-reason picker.
        TestSupport.tap(kits.getChildAt(0).findViewById(R.id.detalle_red));
        Intent reasonIntent = ReceptionSupport.waitForStarted(neg, NegociacionRechazo.class);
        NegociacionRechazo reasons = Robolectric.buildActivity(NegociacionRechazo.class, reasonIntent).setup().get();
        LinearLayout rows = reasons.findViewById(R.id.llmotivos);
        // Taps the description of the first listed reason; that reason's id is what the rejection
        // id is checked against below.
        TestSupport.tap(rows.getChildAt(0).findViewById(R.id.tvDescripcion));
        ReceptionSupport.returnResult(neg, reasonIntent, reasons);
        TestSupport.tap(neg, R.id.btnaceptar);
        TestSupport.waitFor(neg::isFinishing);

        // What the negotiation saved (read before the reception screen syncs its own action lines).
        SyncHandlerGetDatosNegociacion stored = negotiation(main);
        KitTipo kit = stored.getKits().get(0);
        // Both numbers are the state and rejection id that a rejection with the first reason is
        // expected to store.
        assertEquals(3, kit.getEstado());
        assertEquals(1, (int) kit.getIdRechazo());
        // The reception gets the negotiation's result only after the saved data has been read.
        ReceptionSupport.returnResult(main, negIntent, neg);
        // Then the report follows.
        ReceptionSupport.waitForStarted(main, Report.class);
    }

    /** From the reception's signature button to the report (no negotiation: the reception holds no kits). */
    private Report openReport(MainActivity main) {
        signAndPassTheWarnings(main);
        Intent reportIntent = ReceptionSupport.waitForStarted(main, Report.class);
        // Puts "validada" back explicitly with its own value, so an absent extra becomes an
        // explicit false before Report is built from the Intent.
        reportIntent.putExtra("validada", reportIntent.getBooleanExtra("validada", false));
        Report report = Robolectric.buildActivity(Report.class, reportIntent).setup().get();
        // Report is used only after its legal texts have loaded, because the signature step relies
        // on them.
        TestSupport.waitFor(() -> !TestSupport.dialogShowing() && TestSupport.loaded(report, "textoslegales"));
        // Kept so the report's result can later be returned to the reception that started it.
        lastReportIntent = reportIntent;
        return report;
    }

    /**
     * Set by openReport and read when the report's result goes back to MainActivity. It stays
     * null, and those hand-backs have no Intent, until openReport has run in the same test.
     */
    private Intent lastReportIntent;

    /** Accepts each legal text the report shows before the signature. */
    private void acceptLegalTexts(Report report) {
        Intent legalIntent = ReceptionSupport.waitForStarted(report, LegalTextGroup.class);
        // SigningSupport builds the legal-text screen from the Intent and accepts its texts; the
        // returned activity carries the result handed back.
        LegalTextGroup legal = ifs.ra.SigningSupport.acceptLegalTexts(legalIntent);
        ReceptionSupport.returnResult(report, legalIntent, legal);
    }

    private static void draw(View pad) {
        // shown checks that the pad is displayed and returns it, so nothing is drawn on a hidden
        // view.
        ifs.ra.SigningSupport.draw(TestSupport.shown(pad));
    }

    /**
     * Each call is a fresh read of the saved reception by id, which lets waitFor poll it until
     * finishing has been saved.
     */
    private Recepcion stored(MainActivity main) {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetRecepcio get = new SyncHandlerGetRecepcio(RuntimeEnvironment.getApplication(), reply);
        get.setId_ra(main.recepcion.getId());
        assertTrue(reply.run(get));
        return get.getRecepcion();
    }

    @Test
    public void signTheReportOnTheRenreriaPadUpToItsLicenceRefusal() {
        MainActivity main = ReceptionSupport.newReception("5523REN");
        Report report = openReport(main);
        // The vehicle label holds several lines; only the first, the plate, is compared.
        assertEquals("5523REN", ((TextView) TestSupport.shown(report, R.id.tvVehiculo)).getText().toString().split("\n")[0]);
        TestSupport.tap(report, R.id.btnfirma);
        acceptLegalTexts(report);
        Intent padIntent = ReceptionSupport.waitForStarted(report, RenreriaSignatureNoClients.class);
        RenreriaSignatureNoClients pad = Robolectric.buildActivity(RenreriaSignatureNoClients.class, padIntent).setup().get();
        // The pad loads the client data on open; reading the name before that finishes could see
        // an empty field.
        TestSupport.waitFor(() -> pad.progressDialog == null && !TestSupport.dialogShowing());
        // The signer's name is prefilled from the reception's client; trim removes padding from
        // the field.
        assertEquals("Lucia Perez", ((TextView) TestSupport.shown(pad, R.id.etNom)).getText().toString().trim());
        draw(pad.findViewById(R.id.signatureCanvas));
        TestSupport.tap(pad, R.id.btncorrecto);
        // The pad's licence check refuses the placeholder licence: the pad answers with no signature image.
        TestSupport.waitFor(pad::isFinishing);
        assertEquals(null, org.robolectric.Shadows.shadowOf(pad).getResultIntent().getStringExtra("firma"));
        ReceptionSupport.returnResult(report, padIntent, pad);
        TestSupport.waitFor(report::isFinishing);
        // The report's result reaches the reception through the Intent openReport kept.
        ReceptionSupport.returnResult(main, lastReportIntent, report);
        // Finishing is saved after the report result is handled, so it is polled rather than read
        // once.
        TestSupport.waitFor(() -> stored(main).getFinalizada());
        assertEquals("Lucia Perez", stored(main).getNomFirma().trim());
    }

    /** Signs the report on the plain pad (user firma: its branch has no Renreria pad); returns the signature sent. */
    private void signOnThePlainPad(MainActivity main) {
        // The plain Firma pad opens here instead of the Renreria one because of the branch of the
        // user the caller logged in with.
        Report report = openReport(main);
        TestSupport.tap(report, R.id.btnfirma);
        acceptLegalTexts(report);
        Intent padIntent = ReceptionSupport.waitForStarted(report, Firma.class);
        Firma pad = Robolectric.buildActivity(Firma.class, padIntent).setup().get();
        assertEquals("Lucia Perez", ((TextView) TestSupport.shown(pad, R.id.etNombre)).getText().toString());
        draw(pad.findViewById(R.id.dlcFirma));
        // The pad, the report and the reception are then walked back in that order.
        acceptSignature(main, report, padIntent, pad);
    }

    /** Signs the report on the Renreria pad (its licence refused, it answers with no image) and hands the report back. */
    private void signOnTheRenreriaPad(MainActivity main, Report report) {
        TestSupport.tap(report, R.id.btnfirma);
        acceptLegalTexts(report);
        Intent padIntent = ReceptionSupport.waitForStarted(report, RenreriaSignatureNoClients.class);
        RenreriaSignatureNoClients pad = Robolectric.buildActivity(RenreriaSignatureNoClients.class, padIntent).setup().get();
        // Waits for the pad's own loading to finish before drawing, so the drawing is not lost.
        TestSupport.waitFor(() -> pad.progressDialog == null && !TestSupport.dialogShowing());
        draw(pad.findViewById(R.id.signatureCanvas));
        acceptSignature(main, report, padIntent, pad);
    }

    /**
     * Accepts the drawn signature on the pad (and saving the changed client data, if it asks) and hands the pad's
     * result to the report and the report's to the reception.
     */
    private void acceptSignature(MainActivity main, Report report, Intent padIntent, android.app.Activity pad) {
        // Written against the base Activity type, so the same steps serve Firma and both Renreria
        // pads.
        TestSupport.tap(pad, R.id.btncorrecto);
        // After accepting, the pad either closes or first asks whether to save changed client
        // data; waiting for either keeps both branches working.
        TestSupport.waitFor(() -> pad.isFinishing() || TestSupport.dialogShowing());
        // A pad still open at this point is showing that question, so it is confirmed.
        if (!pad.isFinishing()) TestSupport.confirm();
        TestSupport.waitFor(pad::isFinishing);
        ReceptionSupport.returnResult(report, padIntent, pad);
        // The report closes on its own once the signed pad's result arrives, and its result is
        // only handed back after that.
        TestSupport.waitFor(report::isFinishing);
        ReceptionSupport.returnResult(main, lastReportIntent, report);
    }

    @Test
    public void signOnThePlainPadAndAnswerThePoll() {
        // Unlike newReception with a plate alone, this logs in as the "firma" user, whose branch
        // has the plain pad.
        MainActivity main = ReceptionEndSupport.newReception("firma", "firma1", "5524FIR");
        signOnThePlainPad(main);
        TestSupport.waitFor(() -> stored(main).getFinalizada());
        assertEquals("Lucia Perez", stored(main).getNomFirma());

        // Once signed, the poll is offered.
        TestSupport.waitFor(() -> TestSupport.dialogText().contains(main.getString(R.string.answer_poll))
                || TestSupport.dialogText().contains(main.getString(R.string.title_poll_available_without_contact_method)));
        // Confirming the prompt starts the poll module's own MainActivity, a different class from
        // the reception's.
        TestSupport.confirm();
        Intent pollIntent = ReceptionSupport.waitForStarted(main, ifs.polls.views.activities.MainActivity.class);
        ifs.polls.views.activities.MainActivity poll = Robolectric.buildActivity(ifs.polls.views.activities.MainActivity.class, pollIntent).setup().get();
        // The question list may be created after setup, so the view is first polled for until it
        // exists.
        TestSupport.waitFor(() -> poll.findViewById(ifs.polls.R.id.listaquestions) != null);
        android.widget.ListView questions = poll.findViewById(ifs.polls.R.id.listaquestions);
        // The fixture poll has two questions: a free-text one first and a choice one second.
        TestSupport.waitFor(() -> questions.getChildCount() == 2);
        android.widget.EditText opinion = TestSupport.shown(questions.getChildAt(0).findViewById(ifs.polls.R.id.editTextQuestion));
        opinion.setText("Muy buena");
        LinearLayout yesNo = questions.getChildAt(1).findViewById(ifs.polls.R.id.llAnswers);
        // Picks the first answer of the second question, so exactly one answer value is expected
        // back for it.
        TestSupport.tap(yesNo.getChildAt(0).findViewById(ifs.polls.R.id.radioButton));
        TestSupport.tap(poll, ifs.polls.R.id.btnaceptar);
        // The first confirm answers the send prompt; the thanks dialog then needs its own confirm
        // before the poll closes.
        TestSupport.confirm();
        TestSupport.waitFor(() -> TestSupport.dialogText().contains("Gracias por su opinion"));
        TestSupport.confirm();
        TestSupport.waitFor(poll::isFinishing);

        // The stand-in holds the answers: the poll module's own read gives them back.
        java.util.concurrent.atomic.AtomicReference<Boolean> done = new java.util.concurrent.atomic.AtomicReference<>();
        // The poll module's handler reports through a delegate instead of TestSupport.Reply, so
        // the result is caught in done.
        ifs.polls.sync.SyncHandlerGetPoll read = new ifs.polls.sync.SyncHandlerGetPoll(poll, new ifs.polls.sync.SyncHandlerDelegate() {
            public void syncDone(boolean ok, ifs.polls.sync.SyncHandler h) {
                done.set(ok);
            }

            public void catchHandlerMessage(ifs.polls.sync.SyncHandler h) {
                // A handler message also ends the wait, and it counts as failure.
                done.set(false);
            }
        });
        read.setWorkfileId(main.recepcion.getWorkfileId());
        read.setSource(0);
        read.setBrandId(1);
        read.setCompanyId(main.recepcion.getIdEmpresa());
        // start runs the call without blocking, so the result is awaited through done.
        read.start();
        TestSupport.waitFor(() -> done.get() != null);
        assertTrue(done.get());
        // Reads back the free-text answer typed into the first question.
        assertEquals("Muy buena", read.getPoll().getQuestions().get(0).getAnswerValue().get(0).getAnswerValueText());
        assertEquals(1, read.getPoll().getQuestions().get(1).getAnswerValue().size());
    }

    @Test
    public void checkOutTheCourtesyCarAfterSigning() {
        // cortesia has the rent-a-car setting; 5678DEF's client has a courtesy car booked.
        MainActivity main = ReceptionEndSupport.existingReception("cortesia", "cortesia1", "5678DEF");
        Report report = openReport(main);
        signOnTheRenreriaPad(main, report);

        // The courtesy car is offered once the reception is signed.
        TestSupport.waitFor(() -> TestSupport.dialogText().contains(main.getString(R.string.si)) && !TestSupport.dialogText().contains("encuesta"));
        TestSupport.confirm();
        Intent carIntent = ReceptionSupport.waitForStarted(main, RentacarActivity.class);
        RentacarActivity car = Robolectric.buildActivity(RentacarActivity.class, carIntent).setup().get();
        // The rental screen loads the booking on open; its fields are only read after that.
        TestSupport.waitFor(() -> car.progressDialog == null && !TestSupport.dialogShowing());
        assertEquals("5678DEF", ((TextView) TestSupport.shown(car, R.id.tvMatricula)).getText().toString());
        // The typed mileage is the value later read back from the rental entry as 18250L.
        TestSupport.type(car, R.id.etKms, "18250");
        TestSupport.shown(car, R.id.etKms);
        TestSupport.tap(car, R.id.btnFirma);
        Intent signIntent = ReceptionSupport.waitForStarted(car, RentacarRenreriaSignature.class);
        RentacarRenreriaSignature sign = Robolectric.buildActivity(RentacarRenreriaSignature.class, signIntent).setup().get();
        draw(sign.findViewById(R.id.signatureCanvas));
        TestSupport.tap(sign, R.id.btncorrecto);
        // Waits for the signature pad to finish before returning its result to the rental screen,
        // which then closes.
        TestSupport.waitFor(sign::isFinishing);
        ReceptionSupport.returnResult(car, signIntent, sign);
        TestSupport.waitFor(car::isFinishing);

        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerRentacarGetCurrentEntry entry = new SyncHandlerRentacarGetCurrentEntry(RuntimeEnvironment.getApplication(), reply);
        // Reads the current entry of rental car 1 to check the saved status and mileage.
        entry.rentacarId = 1;
        assertTrue(reply.run(entry));
        assertEquals(1, entry.rentacarEntry.getStatus());
        assertEquals(18250L, entry.rentacarEntry.getMileage());
    }

    @Test
    public void connectedCarStatusAndEnrolmentLink() {
        // ocw has the OCW settings; 7007OCW is a Volta (brand 7) whose owner has a mail.
        MainActivity main = ReceptionEndSupport.existingReception("ocw", "ocw1", "7007OCW");
        View ocw = main.findViewById(R.id.btnOCW);
        // The OCW button is made usable only after the reception's data arrives, so visibility,
        // enabled state and the closed dialogs are all awaited.
        TestSupport.waitFor(() -> ocw.getVisibility() == View.VISIBLE && ocw.isEnabled() && !TestSupport.dialogShowing());
        TestSupport.tap(main, R.id.btnOCW);
        // TestSupport.started is used here in place of ReceptionSupport.waitForStarted to get the
        // OCWData Intent.
        Intent opened = TestSupport.started(OCWData.class);
        OCWData data = Robolectric.buildActivity(OCWData.class, opened).setup().get();
        // Not enrolled yet: the screen offers the enrolment link the stand-in generated.
        TestSupport.shown(data, R.id.tvEnrolled);
        // The seed has 7007OCW in workshop mode.
        TestSupport.shown(data, R.id.tvWorkshopModeStatus);
        assertEquals(data.getString(R.string.title_workshop_status_active), TestSupport.<TextView>shown(data, R.id.tvWorkshopModeStatusValue).getText().toString());
        TestSupport.tap(data, R.id.clEnroll);
        // Tapping enrolment starts an outside view of the link; the next started activity is that
        // Intent, checked by action and path.
        Intent link = org.robolectric.Shadows.shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().contains("/ocw/enrol/"));
    }

    @Test
    public void postponeAnActionsKitWhenActionsAreNegotiated() {
        // firma's branch negotiates action by action (mandatory actions).
        MainActivity main = withAKit(ReceptionEndSupport.newReception("firma", "firma1", "5522ACT"));
        signAndPassTheWarnings(main);
        Intent negIntent = ReceptionSupport.waitForStarted(main, ActionsNegotiation.class);
        ActionsNegotiation neg = Robolectric.buildActivity(ActionsNegotiation.class, negIntent).setup().get();
        LinearLayout actions = neg.findViewById(R.id.llActionsContainer);
        // One action row is expected, and the kit sits inside its llElements container, not in a
        // kits list.
        TestSupport.waitFor(() -> actions.getChildCount() == 1 && !TestSupport.dialogShowing());
        TestSupport.shown(actions.getChildAt(0).findViewById(R.id.tvaction));
        View kit = ((LinearLayout) actions.getChildAt(0).findViewById(R.id.llElements)).getChildAt(0);
        assertEquals("K-ACE", ((TextView) TestSupport.shown(kit.findViewById(R.id.tvcodigo))).getText().toString());
        // The orange detail button on the kit opens the date picker used to postpone it.
        TestSupport.tap(kit.findViewById(R.id.detalle_orange));
        Intent dateIntent = ReceptionSupport.waitForStarted(neg, NegociacionFecha.class);
        NegociacionFecha date = Robolectric.buildActivity(NegociacionFecha.class, dateIntent).setup().get();
        // Picks the three-month option; the saved sale date checked below must then be non-empty.
        TestSupport.tap(date, R.id.tv3Meses);
        TestSupport.tap(date, R.id.btnaceptar);
        ReceptionSupport.returnResult(neg, dateIntent, date);
        TestSupport.tap(neg, R.id.btnaceptar);
        TestSupport.waitFor(neg::isFinishing);

        // What the negotiation saved (read before the reception screen syncs its own action lines).
        SyncHandlerGetDatosNegociacion stored = negotiation(main);
        // Negotiated by action: the postponed kit is read back under its action.
        KitTipo postponed = stored.actions.stream().filter(a -> !a.getKits().isEmpty()).findFirst().get().getKits().get(0);
        // The state stored for a postponed kit, along with the date the picker set.
        assertEquals(2, postponed.getEstado());
        assertTrue(postponed.getFechaVenta() != null && !postponed.getFechaVenta().isEmpty());
        // As in the rejection test, the reception gets the negotiation's result only after the
        // saved data has been read.
        ReceptionSupport.returnResult(main, negIntent, neg);
        ReceptionSupport.waitForStarted(main, Report.class);
    }

    @Test
    public void planTheActionsMechanicAndColumnFromTheReport() {
        // planifica has the planning setting: the report's action lines open the planning.
        MainActivity main = ReceptionEndSupport.newReception("planifica", "planifica1", "5523PLA");
        // One action line gives the report a row to plan; without it lAveries would have no child
        // to tap.
        ReceptionSupport.addAction(main, "Cambio de aceite");
        Report report = openReport(main);
        // The report hands on the mechanics and columns its planning call brought.
        TestSupport.waitFor(() -> TestSupport.loaded(report, "mechanics") && TestSupport.loaded(report, "planningColumns"));
        LinearLayout actions = report.findViewById(R.id.lAveries);
        // The first child of the first action row is the view that opens the planning.
        TestSupport.tap(((LinearLayout) actions.getChildAt(0)).getChildAt(0));
        Intent planIntent = ReceptionSupport.waitForStarted(report, PlanningUsersColumns.class);
        PlanningUsersColumns plan = Robolectric.buildActivity(PlanningUsersColumns.class, planIntent).setup().get();
        LinearLayout users = plan.findViewById(R.id.llUsers);
        LinearLayout columns = plan.findViewById(R.id.llColumns);
        // The screen fills both lists after loading; tapping before that could find no rows.
        TestSupport.waitFor(() -> users.getChildCount() > 0 && columns.getChildCount() > 0);
        // The name is kept only to check it is non-empty once the planning is saved.
        String mechanic = ((TextView) users.getChildAt(0).findViewById(R.id.tvDescription)).getText().toString();
        TestSupport.tap(users.getChildAt(0));
        TestSupport.tap(columns.getChildAt(0));
        TestSupport.tap(plan, R.id.btnAccept);
        TestSupport.waitFor(plan::isFinishing);
        // Handing the planning back puts it on the report before signing, so it is saved with the
        // reception.
        ReceptionSupport.returnResult(report, planIntent, plan);

        signOnTheRenreriaPad(main, report);
        // Both conditions are needed: finishing and the planning list may not be saved at the same
        // moment.
        TestSupport.waitFor(() -> stored(main).getFinalizada() && !stored(main).getPlanningList().isEmpty());
        ifs.ra.obj.Planning planned = stored(main).getPlanningList().get(0);
        assertEquals(1, planned.getUsers().size());
        // The saved user needs a positive id, which shows a real mechanic was stored and not an
        // empty entry.
        assertTrue(!mechanic.isEmpty() && planned.getUsers().get(0).getId() > 0);
        assertEquals(1, planned.getColumns().size());
    }

    @Test
    public void roadTestRecordedAndCommented() throws Exception {
        MainActivity main = ReceptionSupport.newReception("5518REC");
        // Needed so the upload work queued when the track is accepted actually runs and can reach
        // SUCCEEDED.
        ReceptionSupport.startWorkManager();
        TestSupport.tap(main, R.id.btnRecorrido);
        Intent listIntent = ReceptionSupport.waitForStarted(main, Recorridos.class);
        // The controller is kept so the list screen can be paused while NewTrack is in front and
        // resumed afterwards.
        ActivityController<Recorridos> listScreen = Robolectric.buildActivity(Recorridos.class, listIntent).setup();
        Recorridos tracks = listScreen.get();
        // The drivers are loaded with the list; NewTrack's driver spinner depends on them.
        TestSupport.waitFor(() -> tracks.progressDialog == null && !TestSupport.dialogShowing() && TestSupport.loaded(tracks, "company_drivers"));
        ListView list = TestSupport.shown(tracks, R.id.lvlista);
        // A new reception starts with no road tests.
        assertEquals(0, list.getCount());

        // The tablet's user lets the app use the location, which is switched on.
        Application app = RuntimeEnvironment.getApplication();
        // Permission and location are granted before tapping new, since NewTrack starts
        // LocationService on open, as the checks below show.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        TestSupport.tap(tracks, R.id.btnuevo);
        Intent newIntent = ReceptionSupport.waitForStarted(tracks, NewTrack.class);
        // Pausing mirrors the list screen going to the background; the later resume is followed by
        // waiting for the new track to show.
        listScreen.pause();
        NewTrack track = Robolectric.buildActivity(NewTrack.class, newIntent).setup().get();
        Spinner drivers = TestSupport.shown(track, R.id.spDriver);
        assertEquals("Pedro Sanz", ((User) drivers.getSelectedItem()).getnombre());
        // NewTrack's open start is the next service recorded on the application, with the start
        // action.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(LocationService.ACTION_START, service.getAction());

        // The test plays the GPS: each fix arrives as LocationService broadcasts it.
        fix(40.4168);
        TextView gps = TestSupport.shown(track, R.id.tvGps);
        TestSupport.waitFor(() -> gps.getText().toString().equals(track.getString(R.string.title_gps_location_adquired)));
        TestSupport.tap(track, R.id.fabStart);
        // Three fixes 0.002° of latitude apart. Measured from the first to the last of them,
        // 0.004° is about 0.44 km, which is the range the stored arrival distance is checked
        // against below.
        for (int i = 1; i <= 3; i++) fix(40.4168 + i * 0.002);
        TextView distance = TestSupport.shown(track, R.id.tvDistance);
        TestSupport.waitFor(() -> TestSupport.shown(track, R.id.btnAccept).isEnabled()
                && !distance.getText().toString().equals(Utils.formatDistance(track, 0.0)));
        TestSupport.tap(track, R.id.fabStop);
        TestSupport.shown(track, R.id.fabStart);
        TestSupport.tap(track, R.id.btnAccept);
        // Accepting asks for a confirmation before the track is saved and the screen closes.
        TestSupport.confirm();
        TestSupport.waitFor(track::isFinishing);
        // The track's upload is queued as work; the worker's tag finds its state once the uploads
        // have run.
        ReceptionSupport.waitForUploads();
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfosByTag("ifs.ra.amazon.UploadWorker").get().get(0).getState());
        // Closing the track stops LocationService, recorded as the next started service with the
        // stop action.
        assertEquals(LocationService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        ReceptionSupport.returnResult(tracks, newIntent, track);
        listScreen.resume();
        TestSupport.waitFor(() -> list.getCount() == 1 && !TestSupport.dialogShowing());

        Recorrido stored = storedTracks(main).get(0);
        assertEquals("Pedro Sanz", stored.getNombreProbador());
        // Checked against 0.4–0.5 km, the distance the fixes make (about 0.44 km).
        assertTrue(stored.getKmLlegada() > 0.4 && stored.getKmLlegada() < 0.5);

        // Clicking the first row opens that track's summary screen.
        list.performItemClick(TestSupport.shown(list.getChildAt(0)), 0, 0);
        Intent summaryIntent = ReceptionSupport.waitForStarted(tracks, SummaryTrack.class);
        SummaryTrack summary = Robolectric.buildActivity(SummaryTrack.class, summaryIntent).setup().get();
        // The details header unfolds the comment under the map.
        TestSupport.tap(summary, R.id.headerBottom);
        TestSupport.type(summary, R.id.etComments, "Vibra a 90 km/h");
        TestSupport.tap(summary, R.id.btnAccept);
        TestSupport.waitFor(summary::isFinishing);
        // The comment is read back from the saved track, not from the screen.
        assertEquals("Vibra a 90 km/h", storedTracks(main).get(0).getComentarios());
    }

    /** Sends one GPS fix as LocationService does (a local broadcast with the Location). */
    private static void fix(double latitude) {
        // The provider name is only a label here; longitude stays fixed so only latitude changes
        // the distance.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(-3.7038);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(LocationService.ACTION_LOCATION_UPDATES).putExtra(LocationService.EXTRA_LOCATION, location));
        // The condition is already met; the call is made for the single pass of waitFor between
        // fixes.
        TestSupport.waitFor(() -> true);
    }

    /** The reception's road tests the stand-in holds, read through the app's own list call. */
    private static java.util.ArrayList<Recorrido> storedTracks(MainActivity main) {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetListaWFTrack read = new SyncHandlerGetListaWFTrack(RuntimeEnvironment.getApplication(), reply);
        read.setIdRa(main.recepcion.getId());
        // Source is passed as the string "0" here, while the poll handler takes an int.
        read.setSource("0");
        assertTrue(reply.run(read));
        return read.getRecorridos();
    }

    /** The workfile's DMS section is chosen for each action type that holds items; accepting hands the choice back. */
    @Test
    @SuppressWarnings("unchecked")
    public void chooseTheDmsSectionOfEachActionType() {
        MainActivity main = receptionWithAKit("5591SEC");
        // OrSections is built from a hand-made Intent: the reception id as a long and the action
        // types as Globals holds them.
        Intent intent = new Intent(main, OrSections.class).putExtra("reception_id", Long.parseLong(main.recepcion.getId()))
                .putExtra("action_types", Globals.getvActionTypes(main));
        OrSections sections = Robolectric.buildActivity(OrSections.class, intent).setup().get();
        LinearLayout rows = sections.findViewById(R.id.llItems);
        // One row is expected, for the single action type that holds the kit.
        TestSupport.waitFor(() -> rows.getChildCount() == 1 && !TestSupport.dialogShowing());
        Spinner section = TestSupport.shown(rows.getChildAt(0).findViewById(R.id.sp_section));
        // Index 1 is the option labelled "Carroceria", the value checked after the selection is
        // applied.
        section.setSelection(1);
        // Spinner selection is applied through the main looper; idling it lets the selected view
        // update before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Carroceria", ((TextView) section.getSelectedView()).getText().toString());
        TestSupport.tap(sections, R.id.btnaceptar);
        TestSupport.waitFor(sections::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(sections).getResultCode());
        // The extra comes back as an untyped Serializable; this cast is why the method suppresses
        // unchecked warnings.
        ArrayList<AveriaTipo> chosen = (ArrayList<AveriaTipo>) shadowOf(sections).getResultIntent().getSerializableExtra("action_types");
        // Only the action type with elements is compared, since that is the one the row stood for.
        assertEquals("Carroceria", chosen.stream().filter(at -> !at.elements.isEmpty()).findFirst().get().section);
    }

    /** At 16:10 the road test list and the negotiation take their own layouts. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void roadTestsAndNegotiationOpenAt1280x800() {
        MainActivity main = receptionWithAKit("5580WID");
        TestSupport.tap(main, R.id.btnRecorrido);
        Intent listIntent = ReceptionSupport.waitForStarted(main, Recorridos.class);
        Recorridos tracks = Robolectric.buildActivity(Recorridos.class, listIntent).setup().get();
        TestSupport.waitFor(() -> tracks.progressDialog == null && !TestSupport.dialogShowing());
        // The new-track button showing proves the wide list layout built; the dialog is then
        // closed without adding a track.
        TestSupport.shown(tracks, R.id.btnuevo);
        TestSupport.tap(tracks, R.id.btnCloseDialog);
        // The list's result must go back before signing, or the reception would not be back in
        // front for the signature button.
        ReceptionSupport.returnResult(main, listIntent, tracks);

        signAndPassTheWarnings(main);
        Intent negIntent = ReceptionSupport.waitForStarted(main, Negociacion.class);
        Negociacion neg = Robolectric.buildActivity(Negociacion.class, negIntent).setup().get();
        LinearLayout kits = neg.findViewById(R.id.llKitsContainer);
        TestSupport.waitFor(() -> kits.getChildCount() == 1 && !TestSupport.dialogShowing());
        // Only checks that the kit row and the accept button exist in the wide layout; nothing is
        // accepted.
        TestSupport.shown(kits.getChildAt(0).findViewById(R.id.detalle_green));
        TestSupport.shown(neg, R.id.btnaceptar);
    }
    /**
     * Logs in as the advisor with a reception of 1234ABC (Carlos) saved finished, as MainActivity saves a
     * signed one; the agenda's list of finished receptions opens its report.
     */
    private Report finishedReceptionReport() {
        Intent home = TestSupport.login("asesor", "asesor1");
        // The reception is inserted and finished directly, without going through the screens, so
        // the agenda has one to list.
        finishedId = ReceptionSupport.addReception(1, "1234ABC", 1);
        ReceptionSupport.finishReception(finishedId, 1, 1, 0);
        // Searches the plate, switches to the finished list with its checkbox and opens the first
        // row's report.
        return reportFromTheAgenda(home, "1234ABC", R.id.ckbfinalizada, R.id.lvlistarecepciones);
    }

    /**
     * From the advisor's home, opens the agenda (searching the plate, if one is given), shows one of its lists with
     * the button given and opens the report of the list's first reception.
     */
    private Report reportFromTheAgenda(Intent home, String plate, int listButton, int list) {
        Agenda agenda = ReceptionSupport.agenda(home);
        // A null plate skips the search and uses the list as it loads.
        if (plate != null) ReceptionSupport.search(agenda, plate);
        TestSupport.tap(agenda, listButton);
        // Switching lists reloads them; rows are read only after the progress dialog clears and at
        // least one row shows.
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        ListView rows = TestSupport.shown(agenda, list);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        // The click goes through the list's shadow, which calls its item listener for position 0.
        org.robolectric.Shadows.shadowOf(rows).performItemClick(0);
        Intent shown = ReceptionSupport.waitForStarted(agenda, Report.class);
        Report report = Robolectric.buildActivity(Report.class, shown).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        return report;
    }

    /**
     * Id of the reception finishedReception reads. finishedReceptionReport sets it, and so does
     * the acceptance test, which reuses it for a reception it signed itself.
     */
    private String finishedId;

    /**
     * Uses the given screen as the context instead of the application; otherwise the same read as
     * stored.
     */
    private Recepcion finishedReception(android.app.Activity screen) {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetRecepcio get = new SyncHandlerGetRecepcio(screen, reply);
        get.setId_ra(finishedId);
        assertTrue(reply.run(get));
        return get.getRecepcion();
    }

    /**
     * A reception without a delivery date signed for acceptance by mail reopens from the agenda;
     * its report sends the link again, now by SMS too.
     */
    @Test
    public void resendTheReceptionAcceptanceLinkFromTheReport() {
        MainActivity main = ReceptionSupport.newReception("5523ACE");
        Report signing = openReport(main);
        // Ticking acceptance by mail makes the reception wait for acceptance instead of being
        // finished outright.
        TestSupport.tap(signing, R.id.chkAcceptanceMail);
        TestSupport.tap(signing, R.id.btnfirma);
        acceptLegalTexts(signing);
        Intent padIntent = ReceptionSupport.waitForStarted(signing, RenreriaSignatureNoClients.class);
        RenreriaSignatureNoClients pad = Robolectric.buildActivity(RenreriaSignatureNoClients.class, padIntent).setup().get();
        TestSupport.waitFor(() -> pad.progressDialog == null && !TestSupport.dialogShowing());
        TestSupport.type(pad, R.id.email, "lucia.perez@correo.example");
        acceptSignature(main, signing, padIntent, pad);
        // Saving for acceptance stores contact method 1 and a non-empty code; both are awaited
        // before the agenda is opened.
        TestSupport.waitFor(() -> stored(main).acceptance_contact_method == 1 && !stored(main).code.isEmpty());
        // finishedId is pointed at this reception so finishedReception can read it after the
        // agenda reopens it.
        finishedId = main.recepcion.getId();

        // Sent for acceptance, the reception waits among today's open ones; its report offers the link again.
        Report report = reportFromTheAgenda(TestSupport.login("asesor", "asesor1"), null, R.id.btnOpen, R.id.lvlistaopen);
        TestSupport.tap(report, R.id.btnAcceptance);
        Intent sent = ReceptionSupport.waitForStarted(report, ReceptionAcceptance.class);
        ReceptionAcceptance acceptance = Robolectric.buildActivity(ReceptionAcceptance.class, sent).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        // The email entered on the pad comes back prefilled on the acceptance screen.
        assertEquals("lucia.perez@correo.example", ((TextView) TestSupport.shown(acceptance, R.id.etSignatureClientEmail)).getText().toString());
        TestSupport.type(acceptance, R.id.etSignatureClientMobile, "600123456");
        TestSupport.tap(acceptance, R.id.chkAcceptanceSMS);
        TestSupport.tap(acceptance, R.id.ivAccept);
        // The new mobile is kept on the client.
        TestSupport.waitFor(TestSupport::dialogShowing);
        TestSupport.confirm();
        // After the mobile-saving prompt, a second dialog confirms the link was sent; it needs its
        // own confirm before the screen closes.
        TestSupport.waitFor(() -> TestSupport.dialogText().contains(acceptance.getString(R.string.title_reception_acceptance_sent)));
        TestSupport.confirm();
        TestSupport.waitFor(acceptance::isFinishing);
        ReceptionSupport.returnResult(report, sent, acceptance);
        // With SMS ticked as well as mail, the stored contact method moves from 1 to 3.
        assertEquals(3, (int) finishedReception(report).acceptance_contact_method);
    }

    /** From the agenda's report of a finished reception, the vehicle's return date is picked among the advisor's free hours on the out-of-workshop pad. */
    @Test
    public void pickTheOutOfWorkshopReturnDateFromTheReport() {
        Report report = finishedReceptionReport();
        TestSupport.tap(report, R.id.btnOutOfWorkshop);
        Intent padIntent = ReceptionSupport.waitForStarted(report, RenreriaSignature.class);
        RenreriaSignature pad = Robolectric.buildActivity(RenreriaSignature.class, padIntent).setup().get();
        TestSupport.tap(pad, R.id.btnOutOfWorkshop);
        Intent picked = ReceptionSupport.waitForStarted(pad, OutOfWorkshop.class);
        OutOfWorkshop hours = Robolectric.buildActivity(OutOfWorkshop.class, picked).setup().get();
        ListView slots = TestSupport.shown(hours, R.id.lvHours);
        // More than two rows must show before the hours are searched, so more than one day is
        // listed.
        TestSupport.waitFor(() -> slots.getChildCount() > 2 && !TestSupport.dialogShowing());
        // The first free hour of tomorrow (the second day shown): free hours take a tap, taken ones none.
        View free = null;
        // Stops at the first row whose hour button has a click listener, the rule the screen uses
        // to tell free hours from taken ones.
        for (int r = 0; free == null && r < slots.getChildCount(); r++) {
            View hour = slots.getChildAt(r).findViewById(R.id.btnhour1);
            if (hour.hasOnClickListeners()) free = hour;
        }
        TestSupport.tap(free);
        TestSupport.tap(hours, R.id.btnok);
        TestSupport.waitFor(hours::isFinishing);
        // The picked date comes back as a string extra; the saved entry date is compared against
        // its long value.
        String date = org.robolectric.Shadows.shadowOf(hours).getResultIntent().getStringExtra("out_of_workshop_entry_date");
        ReceptionSupport.returnResult(pad, picked, hours);
        // Saving happens after the pad gets the result, so the stored date is polled until it
        // matches.
        TestSupport.waitFor(() -> finishedReception(report).getOut_of_workshop_entry_date() == Long.parseLong(date));
    }
}
