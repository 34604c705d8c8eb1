package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    @Test
    public void advisorLogsInAndGoesToTheReceptionHome() {
        Intent home = TestSupport.login("asesor", "asesor1");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", Globals.get_LoginOk(RuntimeEnvironment.getApplication()));
        assertTrue(Globals.getvValidation_key().length() > 0);
    }

    @Test
    public void eachRoleGoesToItsHome() {
        assertEquals(ExScheduler.class.getName(), TestSupport.login("taller", "taller1").getComponent().getClassName());
        assertEquals(GeocarMain.class.getName(), TestSupport.login("chofer", "chofer1").getComponent().getClassName());
        assertEquals(AutoRecScheduler.class.getName(), TestSupport.login("kiosco", "kiosco1").getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TestSupport.type(login, R.id.etCuenta, "demo");
        TestSupport.type(login, R.id.etUsuario, "asesor");
        TestSupport.type(login, R.id.etPassword, "mala");
        TestSupport.tap(login, R.id.btnEntrar);
        TestSupport.waitFor(() -> Globals.get_LoginOk(login).equals("0")
                && TestSupport.dialogText().contains(login.getString(R.string.passwordincorrecto)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
