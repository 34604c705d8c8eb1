package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ifs.ra.R;
import ifs.ra.TestSupport;
import ifs.ra.obj.Delivery;
import ifs.ra.sync.SyncHandlerAddDelivery;
import ifs.ra.sync.SyncHandlerAddRA;
import stubserver.StubServer;

/** Vehicle delivery: open it, its data, checklist, preview, signatures, acceptance link, close, view it finished. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest {

    private StubServer server;
    private ActivityController<DeliveryActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A workshop user's workfile for 1234ABC (its reception made from appointment 1) and its new delivery, as ExScheduler creates it. */
    private Delivery newDelivery() {
        TestSupport.login("taller", "taller1");
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerAddRA reception = new SyncHandlerAddRA(RuntimeEnvironment.getApplication(), reply);
        reception.setMatricula("1234ABC");
        reception.setId_matricula("1");
        reception.setId_empresa("1");
        reception.setId_cliente("1");
        reception.setId_receptor("1");
        reception.setId_schedule(1L);
        assertTrue(reply.run(reception));
        SyncHandlerAddDelivery add = new SyncHandlerAddDelivery(RuntimeEnvironment.getApplication(), reply);
        add.workfile_id = reception.getWorkfileId();
        assertTrue(reply.run(add));
        Delivery delivery = new Delivery();
        delivery.setId(add.id);
        delivery.setStatus(1);
        return delivery;
    }

    /** Opens the delivery screen as ExScheduler does and waits for the delivery's data. */
    private DeliveryActivity openDelivery(Delivery delivery) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryActivity.class)
                .putExtra("delivery", delivery).putExtra("from_ta", true);
        controller = Robolectric.buildActivity(DeliveryActivity.class, intent).setup();
        DeliveryActivity screen = controller.get();
        TestSupport.waitFor(() -> screen.progressDialog == null);
        return screen;
    }

    @Test
    public void openADeliveryForAWorkfile() {
        DeliveryActivity screen = openDelivery(newDelivery());
        assertEquals("1234ABC", text(screen, R.id.tvMatricula));
        assertEquals("Carlos Martin Lopez", text(screen, R.id.tvCliente));
        assertEquals("Talleres Centro", text(screen, R.id.tvEmpresa));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
