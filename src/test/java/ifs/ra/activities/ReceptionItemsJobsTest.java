package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ifs.ra.R;
import ifs.ra.ReceptionSupport;
import ifs.ra.TestSupport;
import ifs.ra.obj.KitTipo;
import ifs.ra.sync.SyncHandlerGetDatosNegociacion;
import stubserver.StubServer;

/** Reception jobs C8–C17: each item screen, opened from an action row's button, adds its item to the action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ReceptionItemsJobsTest {
    private StubServer server;
    private MainActivity main;
    private View row;

    @Before
    public void setUp() throws Exception {
        server = ReceptionSupport.startServer();
    }

    @After
    public void tearDown() {
        ReceptionSupport.stopServer(server);
    }

    /** A new reception of the plate with one action line, whose item button is tapped: returns the screen it opens. */
    private <A extends Activity> A open(String plate, int button, Class<A> screen) {
        main = ReceptionSupport.newReception(plate);
        row = ReceptionSupport.addAction(main, "Revision general");
        TestSupport.tap(row.findViewById(button));
        Intent started = ReceptionSupport.waitForStarted(main, screen);
        A shown = Robolectric.buildActivity(screen, started).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        opened = started;
        return shown;
    }

    private Intent opened;

    /** Hands the finished item screen's result back to the reception and lets it save. */
    private void back(Activity screen) {
        TestSupport.waitFor(screen::isFinishing);
        ReceptionSupport.returnResult(main, opened, screen);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
    }

    /** The reception's items as the server now holds them (the negotiation's read, getDatosNegociacion). */
    private SyncHandlerGetDatosNegociacion held() {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetDatosNegociacion read = new SyncHandlerGetDatosNegociacion(main, reply);
        read.setId(Long.valueOf(main.recepcion.getId()));
        assertTrue(reply.run(read));
        return read;
    }

    private static View listRow(Activity screen, int list, int position) {
        ListView view = screen.findViewById(list);
        TestSupport.waitFor(() -> view.getChildCount() > position);
        return view.getChildAt(position);
    }

    /** C8: the kits button opens the catalogue; a kit with an editable price asks it (KitPrice) and goes onto the action. */
    @Test
    public void kitsFromTheCatalogue() {
        KitsTipo kits = open("1111KIT", R.id.btnKits, KitsTipo.class);
        TestSupport.tap(listRow(kits, R.id.lvlistakits, 0).findViewById(R.id.btnAdd));
        Intent asked = ReceptionSupport.waitForStarted(kits, KitPrice.class);
        KitPrice price = Robolectric.buildActivity(KitPrice.class, asked).setup().get();
        TestSupport.type(price, R.id.etPrice, "70");
        TestSupport.tap(price, R.id.btnaceptar);
        ReceptionSupport.returnResult(kits, asked, price);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(kits, R.id.btnaceptar);
        back(kits);
        KitTipo kit = held().getKits().get(0);
        assertEquals("K-ACE", kit.getCodigo());
        assertEquals(1, kit.getUnidades());
        assertEquals(70.0, kit.getPvp(), 0.001);
    }
}
