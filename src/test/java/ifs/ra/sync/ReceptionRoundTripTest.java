package ifs.ra.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import ifs.ra.Globals;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.TestSupport.Done;
import ifs.ra.obj.Recepcion;

/** The app's own handlers against the stand-in server: log in, add a reception, read it back. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionRoundTripTest extends ServerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void advisorLogsInAddsAReceptionAndReadsItBack() {
        SyncHandlerLogin login = new SyncHandlerLogin(ctx, new Done());
        login.setAccount("demo");
        login.setUsername("asesor");
        login.setPassword("asesor1");
        assertTrue(TestSupport.call(login).ok);
        assertEquals("Ana Ruiz", login.getNombre());
        // Kept as the Login screen keeps it, so the next calls carry the session.
        Globals.setUserData(ctx, login.getId(), login.getUsername(), login.getAccount(), login.getHost(), login.getValidationKey());

        // The seeded appointment of vehicle 1234ABC, as MainActivity starts a reception from it.
        SyncHandlerAddRA add = new SyncHandlerAddRA(ctx, new Done());
        add.setMatricula("1234ABC");
        add.setId_matricula("1");
        add.setId_empresa("1");
        add.setId_cliente("1");
        add.setId_receptor(login.getId());
        add.setId_schedule(1);
        assertTrue(TestSupport.call(add).ok);
        assertFalse(add.getId().isEmpty());

        SyncHandlerGetRecepcio get = new SyncHandlerGetRecepcio(ctx, new Done());
        get.setId_ra(add.getId());
        assertTrue(TestSupport.call(get).ok);
        Recepcion read = get.getRecepcion();
        assertEquals(add.getId(), read.getId());
        assertEquals(add.getNumero(), read.getNumero());
        assertEquals("1", read.getIdMatricula());

        SyncHandlerGetOpenReceptions open = new SyncHandlerGetOpenReceptions(ctx, new Done());
        open.setData(Calendar.getInstance());
        open.setId_empresa("1");
        open.setIdAdvisor(login.getId());
        assertTrue(TestSupport.call(open).ok);
        assertTrue(open.getReceptions().stream().anyMatch(r -> r.getId().equals(add.getId()) && r.getNumero().equals(add.getNumero())));
    }
}
