package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.List;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.TestSupport;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerGetTotalNotificationsNotSeen;
import ifs.ra.views.WeekViewEvent;
import stubserver.StubServer;

/** Session jobs: log in on to the agenda, server host, password change, deep link, logout, role switch, profile, notifications, info menu. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void advisorLoginGoesOnToTheAgenda() {
        Agenda agenda = openAgenda();
        // Today's seeded appointments, in time order: plates 1 and 3.
        List<WeekViewEvent> events = todaysEvents(agenda);
        assertEquals(2, events.size());
        assertEquals(1, events.get(0).getIdPlate());
        assertEquals(3, events.get(1).getIdPlate());
        assertNotNull(events.get(0).getPlateRegistrationDate());
    }

    @Test
    public void hostSetInPreferenciasTakesTheNextRequest() {
        Globals.setvHostBD(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnPreferencias).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        Preferencias preferencias = Robolectric.buildActivity(Preferencias.class, asked.intent).setup().get();
        TestSupport.type(preferencias, R.id.etHost, server.url());
        preferencias.findViewById(R.id.btnaceptar).performClick();
        assertTrue(preferencias.isFinishing());
        shadowOf(login).receiveResult(asked.intent, shadowOf(preferencias).getResultCode(), shadowOf(preferencias).getResultIntent());
        shadowOf(login).clearNextStartedActivities();

        TestSupport.type(login, R.id.etCuenta, "demo");
        TestSupport.type(login, R.id.etUsuario, "asesor");
        TestSupport.type(login, R.id.etPassword, "asesor1");
        login.findViewById(R.id.btnEntrar).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedPasswordComesBackToLoginWithAccountAndUser() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TestSupport.type(login, R.id.etCuenta, "demo");
        TestSupport.type(login, R.id.etUsuario, "asesor");
        TestSupport.type(login, R.id.etPassword, "asesor1");
        login.findViewById(R.id.tvCambiarPassword).performClick();
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, shadowOf(login).getNextStartedActivity()).setup().get();
        TestSupport.type(change, R.id.etOldPassword, "asesor1");
        TestSupport.type(change, R.id.etPassword, "nueva22");
        TestSupport.type(change, R.id.etPassword2, "nueva22");
        change.findViewById(R.id.btnAccept).performClick();
        TestSupport.waitFor(() -> TestSupport.shownMessage().equals(change.getString(R.string.title_data_modified)));
        TestSupport.confirm();

        Intent back = shadowOf(change).getNextStartedActivity();
        assertEquals(Login.class.getName(), back.getComponent().getClassName());
        assertEquals("demo", back.getStringExtra("account"));
        assertEquals("asesor", back.getStringExtra("user_name"));
        // The server now takes the new password.
        assertEquals(MainActivity.class.getName(), TestSupport.login("asesor", "nueva22").getComponent().getClassName());
    }

    @Test
    public void recoveryLinkSetsANewPasswordAndComesBackToLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.appdomain.example/cdti/es/newpassword/user/key?key=RECUPERA-ASESOR"));
        Intent opened = new Intent(link).setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(ChangePassword.class.getName(), opened.getComponent().getClassName());
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, opened).setup().get();
        // The screen recreates itself once to apply the link's language; its loading shows until
        // the link's account has come.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        TestSupport.type(change, R.id.etPassword, "nueva33");
        TestSupport.type(change, R.id.etPassword2, "nueva33");
        change.findViewById(R.id.btnAccept).performClick();
        TestSupport.waitFor(() -> TestSupport.shownMessage().equals(change.getString(R.string.title_data_modified)));
        TestSupport.confirm();

        Intent back = shadowOf(change).getNextStartedActivity();
        assertEquals("demo", back.getStringExtra("account"));
        assertEquals("asesor", back.getStringExtra("user_name"));
        assertEquals(MainActivity.class.getName(), TestSupport.login("asesor", "nueva33").getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksOldPasswordAndRepeatBeforeAskingAndBadLinksGoBack() {
        Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class)
                .putExtra("account", "demo").putExtra("username", "asesor").putExtra("old_password", "asesor1");
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, fromLogin).setup().get();
        TestSupport.type(change, R.id.etOldPassword, "otra");
        TestSupport.type(change, R.id.etPassword, "nueva22");
        TestSupport.type(change, R.id.etPassword2, "nueva22");
        change.findViewById(R.id.btnAccept).performClick();
        assertEquals(change.getString(R.string.title_password_incorrect), TestSupport.shownMessage());
        TestSupport.type(change, R.id.etOldPassword, "asesor1");
        TestSupport.type(change, R.id.etPassword2, "nueva23");
        change.findViewById(R.id.btnAccept).performClick();
        assertEquals(change.getString(R.string.title_contrasenas_no_coinciden), TestSupport.shownMessage());
        // The server still takes the old password.
        assertEquals(MainActivity.class.getName(), TestSupport.login("asesor", "asesor1").getComponent().getClassName());

        Intent badLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.appdomain.example/cdti/es/newpassword/user/key?key=CADUCADA"));
        ChangePassword recovery = Robolectric.buildActivity(ChangePassword.class, badLink).setup().get();
        TestSupport.waitFor(() -> TestSupport.shownMessage().equals(recovery.getString(R.string.title_link_not_valid)));
        TestSupport.confirm();
        assertEquals(Login.class.getName(), shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinkOpensTheWorkfileWhereItsStatusBelongs() {
        TestSupport.login("asesor", "asesor1");
        SyncHandlerAddRA reception = addReception(1);
        SyncHandlerAddRA repaired = addReception(2);
        TestSupport.call(d -> {
            SyncHandlerAddReparation h = new SyncHandlerAddReparation(RuntimeEnvironment.getApplication(), d);
            h.setWorkfileId(repaired.getWorkfileId());
            return h;
        });

        Intent home = launch(reception.getWorkfileId());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Long.parseLong(reception.getId()), home.getLongExtra("launch_reception_id", 0));
        assertEquals(ExScheduler.class.getName(), launch(repaired.getWorkfileId()).getComponent().getClassName());
    }

    @Test
    public void deepLinkWithoutSessionLogsInFirstThenOpensTheWorkfile() {
        TestSupport.login("asesor", "asesor1");
        SyncHandlerAddRA reception = addReception(1);
        // Login showing means no session.
        Robolectric.buildActivity(Login.class).setup();

        Intent toLogin = launch(reception.getWorkfileId());
        assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        TestSupport.type(login, R.id.etPassword, "asesor1");
        login.findViewById(R.id.btnEntrar).performClick();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Long.parseLong(reception.getId()), home.getLongExtra("launch_reception_id", 0));
    }

    @Test
    public void logoutFromEachHomeReturnsToLogin() {
        // The advisor's Agenda hands the logout back to MainActivity, which logs out. Without
        // internet access (its ping finds none here) it closes the app at once instead of
        // waiting to open Login; the server still ends the session.
        Agenda agenda = openAgenda();
        String key = Globals.getvValidation_key();
        agenda.findViewById(R.id.btnlogout).performClick();
        TestSupport.confirm();
        assertEquals("logout", backToMain(agenda).getStringExtra("accion"));
        assertTrue(main.isFinishing());
        Globals.isLoginOut = false; // as the next login does
        TestSupport.waitFor(() -> "00001_INVALID_VALIDATION_KEY".equals(unseen(key).getErrorMessage()));

        ExScheduler workshop = Robolectric.buildActivity(ExScheduler.class, TestSupport.login("taller", "taller1")).setup().get();
        workshop.findViewById(R.id.btnlogout).performClick();
        TestSupport.confirm();
        assertLogsOutTo(workshop);

        GeocarMain driver = Robolectric.buildActivity(GeocarMain.class, TestSupport.login("chofer", "chofer1")).setup().get();
        driver.findViewById(R.id.btnLogout).performClick();
        TestSupport.confirm();
        assertLogsOutTo(driver);
    }

    @Test
    public void advisorSwitchesToTheWorkshopAndBackToTheAgenda() {
        Agenda agenda = openAgenda();
        agenda.findViewById(R.id.btnSecondaryRole).performClick();
        TestSupport.confirm();
        assertEquals("goToExScheduler", backToMain(agenda).getStringExtra("accion"));
        Intent toWorkshop = shadowOf(main).getNextStartedActivity();
        assertEquals(ExScheduler.class.getName(), toWorkshop.getComponent().getClassName());

        ExScheduler workshop = Robolectric.buildActivity(ExScheduler.class, toWorkshop).setup().get();
        workshop.findViewById(R.id.btnSecondaryRole).performClick();
        TestSupport.confirm();
        Intent toReception = shadowOf(workshop).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toReception.getComponent().getClassName());
        shadowOf(workshop).clearNextStartedActivities();
        MainActivity reception = Robolectric.buildActivity(MainActivity.class, toReception).setup().get();
        TestSupport.waitFor(() -> shadowOf(reception).peekNextStartedActivityForResult() != null);
        assertEquals(Agenda.class.getName(), shadowOf(reception).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void profileIsSavedOnceThePasswordIsConfirmedAndItsNfcTagLogsIn() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // A tag with a UID, as the reader gets it from the system.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{0x04, (byte) 0xA1, 0x2B, 0x3C}),
                ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
                ClassParameter.from(long.class, 0L));
        Agenda agenda = openAgenda();
        agenda.findViewById(R.id.btnrecepcionista).performClick();
        Receptor receptor = Robolectric.buildActivity(Receptor.class, nextForResult(agenda, 100)).setup().get();
        TestSupport.type(receptor, R.id.etNombre, "Ana Ruiz Gil");
        receptor.findViewById(R.id.btnNfc).performClick();
        holdTag(receptor, tag);
        receptor.findViewById(R.id.btnaceptar).performClick();
        Intent askPassword = nextForResult(receptor, 1);
        ReceptorPassword confirm = Robolectric.buildActivity(ReceptorPassword.class, askPassword).setup().get();
        TestSupport.type(confirm, R.id.epassword, "asesor1");
        confirm.findViewById(R.id.btnaceptar).performClick();
        shadowOf(receptor).receiveResult(askPassword, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        TestSupport.waitFor(receptor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(receptor).getResultCode());

        // The tag now logs the advisor in; the name shown then comes from the server.
        Globals.setvUserNombreCompleto(RuntimeEnvironment.getApplication(), "");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btnNfc).performClick();
        holdTag(login, tag);
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ana Ruiz Gil", Globals.getvUserNombreCompleto(login));
    }

    @Test
    public void aWrongPasswordConfirmsNothing() {
        TestSupport.login("asesor", "asesor1");
        ReceptorPassword confirm = Robolectric.buildActivity(ReceptorPassword.class).setup().get();
        TestSupport.type(confirm, R.id.epassword, "asesor2");
        confirm.findViewById(R.id.btnaceptar).performClick();
        assertEquals(confirm.getString(R.string.title_password_incorrect), TestSupport.shownMessage());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void notificationsAreListedAndMarkedSeen() {
        Agenda agenda = openAgenda();
        TextView bell = agenda.findViewById(R.id.tvBell);
        TestSupport.waitFor(() -> bell.getVisibility() == View.VISIBLE && bell.getText().toString().equals("2"));
        agenda.findViewById(R.id.btnBell).performClick();
        Intent asked = nextForResult(agenda, 73);
        Notifications inbox = Robolectric.buildActivity(Notifications.class, asked).setup().get();
        LinearLayout list = inbox.findViewById(R.id.llTextContainer);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // A message shows its own title; a finished workfile the app's heading.
        assertEquals("Bienvenido", ((TextView) list.getChildAt(0).findViewById(R.id.titleNotification)).getText().toString());
        assertEquals(inbox.getString(R.string.notification), ((TextView) list.getChildAt(1).findViewById(R.id.titleNotification)).getText().toString());

        inbox.findViewById(R.id.btnaceptar).performClick();
        TestSupport.waitFor(inbox::isFinishing);
        shadowOf(agenda).receiveResult(asked, shadowOf(inbox).getResultCode(), shadowOf(inbox).getResultIntent());
        assertEquals(View.GONE, bell.getVisibility());
        assertEquals(0, unseen(Globals.getvValidation_key()).getTotalNotSeen());
    }

    @Test
    public void infoMenuOpensManualLegalNoticeAndConsentAndShowsTheVersion() {
        Agenda agenda = openAgenda();
        String[][] entries = {{agenda.getString(R.string.title_ayuda), "https://manuals.example/wiki/spaces/CAPP/overview"},
                {agenda.getString(R.string.title_textolegal), "https://service.example/aviso-legal"},
                {agenda.getString(R.string.title_consentimiento), "https://service.example/consentimiento-informado"}};
        for (String[] entry : entries) {
            agenda.findViewById(R.id.btnhelp).performClick();
            assertNotNull(shownText("1.0"));
            shownText(entry[0]).performClick();
            Intent browser = nextForResult(agenda, 88);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(entry[1], browser.getDataString());
            // Back from the browser, the menu can be used again.
            shadowOf(agenda).receiveResult(browser, Activity.RESULT_CANCELED, null);
        }
    }

    // ---------------------------------------------------------------------------------------

    private MainActivity main;
    private ShadowActivity.IntentForResult agendaRequest;

    /** Logs in as the advisor and follows MainActivity on to the Agenda it opens, with its appointments loaded. */
    private Agenda openAgenda() {
        main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("asesor", "asesor1")).setup().get();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        agendaRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Agenda.class.getName(), agendaRequest.intent.getComponent().getClassName());
        assertEquals(6, agendaRequest.requestCode);
        shadowOf(main).clearNextStartedActivities();
        Agenda agenda = Robolectric.buildActivity(Agenda.class, agendaRequest.intent).setup().get();
        TestSupport.waitFor(() -> !todaysEvents(agenda).isEmpty());
        return agenda;
    }

    /** What the calendar gets from the agenda for this month. */
    private static List<WeekViewEvent> todaysEvents(Agenda agenda) {
        Calendar today = Calendar.getInstance();
        return agenda.onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /** Opens a reception for a seeded vehicle through the app's own call; its workfile is open (status 1). */
    private static SyncHandlerAddRA addReception(long vehicleId) {
        return TestSupport.call(d -> {
            SyncHandlerAddRA h = new SyncHandlerAddRA(RuntimeEnvironment.getApplication(), d);
            h.setId_matricula(String.valueOf(vehicleId));
            h.setId_empresa(Globals.get_idempresa(RuntimeEnvironment.getApplication()));
            h.setForceNoSchedule(true);
            return h;
        });
    }

    /** Another app's deep link to a workfile: LaunchApp as the system resolves it, and the screen it starts. */
    private static Intent launch(long workfileId) {
        Intent link = new Intent("ifs.ra.LAUNCH_CAR_APP", Uri.parse("ifsra://workfile?workfileId=" + workfileId));
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        LaunchApp launchApp = Robolectric.buildActivity(LaunchApp.class, link).setup().get();
        TestSupport.waitFor(() -> shadowOf(launchApp).peekNextStartedActivity() != null);
        return shadowOf(launchApp).getNextStartedActivity();
    }

    /** Agenda closes and MainActivity gets its answer, as Android hands it over. */
    private Intent backToMain(Agenda agenda) {
        assertTrue(agenda.isFinishing());
        Intent answer = shadowOf(agenda).getResultIntent();
        shadowOf(main).receiveResult(agendaRequest.intent, shadowOf(agenda).getResultCode(), answer);
        return answer;
    }

    /** The home's logout call is answered and the home goes to Login. */
    private static void assertLogsOutTo(Activity home) {
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** The bell's count of unseen notifications, asked through the app's own call with a session key. */
    private static SyncHandlerGetTotalNotificationsNotSeen unseen(String key) {
        return TestSupport.call(d -> {
            SyncHandlerGetTotalNotificationsNotSeen h = new SyncHandlerGetTotalNotificationsNotSeen(RuntimeEnvironment.getApplication(), d);
            h.setValidationKey(key);
            return h;
        });
    }

    /** The screen that from just asked for with requestCode. */
    private static Intent nextForResult(Activity from, int requestCode) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        shadowOf(from).clearNextStartedActivities();
        return asked.intent;
    }

    /** Opens the NFC reader that from asked for, holds the tag to it and hands its answer back. */
    private static void holdTag(Activity from, Tag tag) {
        Intent asked = nextForResult(from, shadowOf(from).peekNextStartedActivityForResult().requestCode);
        ActivityController<NfcOnOff> reader = Robolectric.buildActivity(NfcOnOff.class, asked).setup();
        reader.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        TestSupport.waitFor(() -> reader.get().isFinishing());
        // The reader's permission request is no screen of the app.
        shadowOf(from).clearNextStartedActivities();
        shadowOf(from).receiveResult(asked, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
    }

    /** The view showing text in any window on screen, popup menus included, or null. */
    private static View shownText(String text) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<View> roots = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        for (View root : roots) {
            View found = find(root, text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
