/*
 * Drives the Login screen under Robolectric with a wrong password and checks three outcomes
 * together: the login flag reads "0", a dialog shows the incorrect-password text, and no other
 * activity was started.
 */
package ifs.ra.activities;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {

    @Test
    public void wrongPasswordStaysOnLoginWithTheMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TestSupport.type(login, R.id.etCuenta, "demo");
        TestSupport.type(login, R.id.etUsuario, "asesor");
        TestSupport.type(login, R.id.etPassword, "mala");
        TestSupport.tap(login, R.id.btnEntrar);
        // Polled rather than asserted once, because the flag and the dialog only appear after the
        // tap's login call has answered.
        TestSupport.waitFor(() -> Globals.get_LoginOk(login).equals("0")
                && TestSupport.dialogText().contains(login.getString(R.string.passwordincorrecto)));
        // A null next-started intent shows the screen never moved on to the rest of the app.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
