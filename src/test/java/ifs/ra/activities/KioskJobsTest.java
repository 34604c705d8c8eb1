package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ifs.ra.R;
import ifs.ra.TestSupport;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetOfertes;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import stubserver.StubServer;

/** Self-reception kiosk: find my appointment, confirm my data, fill, offers, date, sign, finish, log out. */
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest {

    private StubServer server;
    private ActivityController<AutorActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs the kiosk in and finds the appointment of plate 1234ABC (F1). */
    private AutoRecScheduler findAppointment() {
        Intent home = TestSupport.login("kiosco", "kiosco1");
        AutoRecScheduler scheduler = Robolectric.buildActivity(AutoRecScheduler.class, home).setup().get();
        TestSupport.waitFor(() -> scheduler.progressDialog == null);
        TestSupport.type(scheduler, R.id.etSearch, "1234abc");
        scheduler.findViewById(R.id.btnbuscar).performClick();
        TestSupport.waitFor(() -> scheduler.findViewById(R.id.btnOk).getVisibility() == View.VISIBLE && scheduler.progressDialog == null);
        return scheduler;
    }

    /** F1 and F2, then the reception the kiosk opens for the appointment (it shows the offers first). */
    private AutorActivity openMyReception() {
        AutoRecScheduler scheduler = findAppointment();
        scheduler.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(() -> shadowOf(scheduler).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(AutorActivity.class, shadowOf(scheduler).getNextStartedActivity()).setup();
        AutorActivity reception = controller.get();
        TestSupport.waitFor(() -> shadowOf(reception).peekNextStartedActivity() != null);
        return reception;
    }

    @Test
    public void findMyAppointmentAndConfirmMyData() {
        AutoRecScheduler scheduler = findAppointment();
        assertEquals("1234ABC", text(scheduler, R.id.tvClientDataVehicleLicensePlate));
        assertEquals("Martin", text(scheduler, R.id.tvClientDataclientLastname));
        TestSupport.type(scheduler, R.id.etClientPhone, "699000111");
        TestSupport.type(scheduler, R.id.etClientMail, "Carlos@Nuevo.example");
        scheduler.findViewById(R.id.btnOk).performClick();
        TestSupport.waitFor(() -> shadowOf(scheduler).peekNextStartedActivity() != null);

        Intent next = shadowOf(scheduler).getNextStartedActivity();
        assertEquals(AutorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("id_schedule", 0));
        assertEquals("carlos@nuevo.example", ((Vehicle) next.getParcelableExtra("matricula")).getMail());
        assertTrue(scheduler.isFinishing());
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetMatricula vehicle = new SyncHandlerGetMatricula(RuntimeEnvironment.getApplication(), reply);
        vehicle.setMatricula("1234ABC");
        vehicle.setId_empresa("1");
        vehicle.setMat(new Vehicle(1L, "", "", "", "", 0L, "", "", false, ""));
        assertTrue(reply.run(vehicle));
        assertEquals("699000111", vehicle.getMat().getTelephone());
        assertEquals("carlos@nuevo.example", vehicle.getMat().getMail());
    }

    @Test
    public void searchWithoutAMatchSaysSoAndKeepsTheFormHidden() {
        Intent home = TestSupport.login("kiosco", "kiosco1");
        AutoRecScheduler scheduler = Robolectric.buildActivity(AutoRecScheduler.class, home).setup().get();
        TestSupport.waitFor(() -> scheduler.progressDialog == null);
        TestSupport.type(scheduler, R.id.etSearch, "0000ZZZ");
        scheduler.findViewById(R.id.btnbuscar).performClick();
        TestSupport.waitFor(() -> scheduler.progressDialog == null && TestSupport.dialogText().contains(scheduler.getString(R.string.title_no_autoreception_found)));
        assertEquals(View.GONE, scheduler.findViewById(R.id.llClientData).getVisibility());
        scheduler.findViewById(R.id.btnOk).performClick();
        assertEquals(null, shadowOf(scheduler).getNextStartedActivity());
    }

    @Test
    public void fillMyReceptionKmsFuelAndRequestedWork() {
        AutorActivity reception = openMyReception();
        LinearLayout work = reception.findViewById(R.id.llAveriasContainer);
        assertEquals(2, work.getChildCount());
        TestSupport.type(reception, R.id.etKms, "46000");
        ((SeekBar) reception.findViewById(R.id.VerticalSeekBar)).setProgress(4);
        assertEquals("4/8", text(reception, R.id.labelPercentage));
        // The client drops the second requested job with its clear button and confirms.
        work.getChildAt(1).findViewById(R.id.etDescripcion).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        assertEquals(1, work.getChildCount());
        controller.pause();

        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetRecepcio read = new SyncHandlerGetRecepcio(reception, reply);
        read.setId_ra(reception.recepcion.getId());
        TestSupport.waitFor(() -> reply.run(read) && "46000".equals(read.getRecepcion().getKms()) && read.getRecepcion().getAverias().size() == 1);
        assertEquals("50", read.getRecepcion().getCombustible());
        assertEquals("Revision de los 45.000 km", read.getRecepcion().getAverias().get(0).getAveria());
    }

    @Test
    public void chooseAnOffer() {
        AutorActivity reception = openMyReception();
        Intent offersIntent = shadowOf(reception).getNextStartedActivity();
        assertEquals(Ofertas.class.getName(), offersIntent.getComponent().getClassName());
        Ofertas offers = Robolectric.buildActivity(Ofertas.class, offersIntent).setup().get();
        ListView list = offers.findViewById(R.id.lvlistaofertas);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && !TestSupport.dialogShowing());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnAdd).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.etunidades)).getText().toString());
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        offers.findViewById(R.id.btnaceptar).performClick();
        TestSupport.waitFor(offers::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(offers).getResultCode());
        assertEquals("T", shadowOf(offers).getResultIntent().getStringExtra("Ofertas"));

        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetOfertes read = new SyncHandlerGetOfertes(reception, reply);
        read.setId(reception.recepcion.getId());
        read.setAutoreception(1);
        assertTrue(reply.run(read));
        assertEquals(1, read.getTotalSelected());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
