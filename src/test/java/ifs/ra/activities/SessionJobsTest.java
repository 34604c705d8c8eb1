/*
 * Drives the app's session screens against the test server from ServerTest, one user action at a
 * time, under Robolectric. Each test builds an activity, types and taps through TestSupport, and
 * then reads the intent that screen started. Results go back to the caller by hand with
 * receiveResult, because Robolectric only records started activities and never runs them.
 * Server-side effects are checked by running the app's own sync handlers through TestSupport.call,
 * and waitFor polls until asynchronous screens settle. The fields main and agendaRequest are set
 * by openAgenda and read by backToMain, so backToMain only works after openAgenda in the same
 * test.
 */
package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.Utils;
import ifs.ra.obj.Media;
import ifs.ra.sync.SyncHandlerAddMedia;
import ifs.ra.sync.SyncHandlerAddRA;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerGetListaFotos;
import ifs.ra.sync.SyncHandlerGetTotalNotificationsNotSeen;
import ifs.ra.views.WeekViewEvent;

/** Session jobs: log in on to the agenda, server host, password change, deep link, logout, role switch, profile, notifications, info menu. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends ServerTest {

    @Test
    public void hostSetInPreferenciasTakesTheNextRequest() {
        // Seeds a host other than the test server, so reaching MainActivity below proves that the
        // value typed in Preferencias is the one the next request uses.
        Globals.setvHostBD(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TestSupport.tap(login, R.id.btnPreferencias);
        // started asserts that Login asked for Preferencias and returns that intent, which is
        // reused both to build the screen and to route its result back.
        Intent asked = TestSupport.started(Preferencias.class);
        Preferencias preferencias = Robolectric.buildActivity(Preferencias.class, asked).setup().get();
        TestSupport.type(preferencias, R.id.etHost, server.url());
        TestSupport.tap(preferencias, R.id.btnaceptar);
        // Accepting must finish Preferencias, so its result code and intent are final when they
        // are read next.
        assertTrue(preferencias.isFinishing());
        // Robolectric never calls onActivityResult itself, so Login only sees the new host if its
        // result is delivered here by hand.
        shadowOf(login).receiveResult(asked, shadowOf(preferencias).getResultCode(), shadowOf(preferencias).getResultIntent());

        TestSupport.type(login, R.id.etCuenta, "demo");
        TestSupport.type(login, R.id.etUsuario, "asesor");
        TestSupport.type(login, R.id.etPassword, "asesor1");
        TestSupport.tap(login, R.id.btnEntrar);
        // Passes only if the login request went to server.url(), since the seeded host is not the
        // test server.
        TestSupport.started(MainActivity.class);
    }

    @Test
    public void changedPasswordComesBackToLoginWithAccountAndUser() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TestSupport.type(login, R.id.etCuenta, "demo");
        TestSupport.type(login, R.id.etUsuario, "asesor");
        TestSupport.type(login, R.id.etPassword, "asesor1");
        TestSupport.tap(login, R.id.tvCambiarPassword);
        // Built from the intent that Login started, so it carries whatever Login put into it from
        // the fields typed above.
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, TestSupport.started(ChangePassword.class)).setup().get();
        // The old password is typed again because the change is only accepted when it matches, as
        // changePasswordChecks... shows.
        TestSupport.type(change, R.id.etOldPassword, "asesor1");
        setNewPassword(change, "nueva22");
    }

    @Test
    public void recoveryLinkSetsANewPasswordAndComesBackToLogin() {
        // The key parameter names a recovery that the server accepts; the bad-link test uses a key
        // it rejects.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.appdomain.example/cdti/es/newpassword/user/key?key=RECUPERA-ASESOR"));
        // Resolving through the package manager checks that the manifest's intent filter routes
        // this URL to ChangePassword, instead of naming the class directly.
        Intent opened = new Intent(link).setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(ChangePassword.class.getName(), opened.getComponent().getClassName());
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, opened).setup().get();
        // The screen recreates itself once to apply the link's language; its loading shows until
        // the link's account has come.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The change from Login and the change from the link both end in this helper, so both
        // paths must finish the same way.
        setNewPassword(change, "nueva33");
    }

    /** Types the new password twice and accepts: the screen goes back to Login with account and user, and the server now takes the new password. */
    private static void setNewPassword(ChangePassword change, String password) {
        // Both fields get the same value, because a mismatch is refused before any request is
        // made.
        TestSupport.type(change, R.id.etPassword, password);
        TestSupport.type(change, R.id.etPassword2, password);
        TestSupport.tap(change, R.id.btnAccept);
        // The request is asynchronous, so the test waits for the data-modified message, which
        // proves the server answered, before confirming it.
        TestSupport.waitFor(() -> TestSupport.shownMessage().equals(change.getString(R.string.title_data_modified)));
        // Confirming that message is what makes the screen start Login.
        TestSupport.confirm();

        Intent back = TestSupport.started(Login.class);
        assertEquals("demo", back.getStringExtra("account"));
        assertEquals("asesor", back.getStringExtra("user_name"));
        // A fresh login whose started intent names MainActivity shows that the server itself now
        // accepts the new password.
        assertEquals(MainActivity.class.getName(), TestSupport.login("asesor", password).getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksOldPasswordAndRepeatBeforeAskingAndBadLinksGoBack() {
        // Built directly with the extras, so the checks can be tried without going through Login
        // first.
        Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class)
                .putExtra("account", "demo").putExtra("username", "asesor").putExtra("old_password", "asesor1");
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, fromLogin).setup().get();
        // A wrong old password with matching new ones isolates the old-password check.
        TestSupport.type(change, R.id.etOldPassword, "otra");
        TestSupport.type(change, R.id.etPassword, "nueva22");
        TestSupport.type(change, R.id.etPassword2, "nueva22");
        TestSupport.tap(change, R.id.btnAccept);
        // Read at once with no waitFor, so this check has to happen locally, before any request.
        assertEquals(change.getString(R.string.title_password_incorrect), TestSupport.shownMessage());
        TestSupport.type(change, R.id.etOldPassword, "asesor1");
        // etPassword still holds nueva22, so only the repeat differs now and the second check is
        // isolated.
        TestSupport.type(change, R.id.etPassword2, "nueva23");
        TestSupport.tap(change, R.id.btnAccept);
        assertEquals(change.getString(R.string.title_contrasenas_no_coinciden), TestSupport.shownMessage());
        // The server still takes the old password.
        assertEquals(MainActivity.class.getName(), TestSupport.login("asesor", "asesor1").getComponent().getClassName());

        // The server rejects this key, so the screen must report the link as not valid and then
        // return to Login once confirmed.
        Intent badLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.appdomain.example/cdti/es/newpassword/user/key?key=CADUCADA"));
        ChangePassword recovery = Robolectric.buildActivity(ChangePassword.class, badLink).setup().get();
        TestSupport.waitFor(() -> TestSupport.shownMessage().equals(recovery.getString(R.string.title_link_not_valid)));
        TestSupport.confirm();
        TestSupport.started(Login.class);
    }

    @Test
    public void deepLinkOpensTheWorkfileWhereItsStatusBelongs() {
        // Logs in so that the handlers below and LaunchApp run with a session.
        TestSupport.login("asesor", "asesor1");
        SyncHandlerAddRA reception = addReception(1);
        // A second reception, for vehicle 2, so that the two workfiles can end up in different
        // statuses.
        SyncHandlerAddRA repaired = addReception(2);
        // Only the second workfile gets a reparation, so its status differs from the first's and
        // the link is expected to open ExScheduler for it instead of MainActivity.
        TestSupport.call(d -> {
            SyncHandlerAddReparation h = new SyncHandlerAddReparation(RuntimeEnvironment.getApplication(), d);
            h.setWorkfileId(repaired.getWorkfileId());
            return h;
        });

        Intent home = launch(reception.getWorkfileId(), MainActivity.class);
        // MainActivity gets the reception id, not the workfile id, as a long extra. The default of
        // 0 makes an absent extra fail the check.
        assertEquals(Long.parseLong(reception.getId()), home.getLongExtra("launch_reception_id", 0));
        launch(repaired.getWorkfileId(), ExScheduler.class);
    }

    @Test
    public void deepLinkWithoutAWorkfileOnlyShowsTheLaunchScreen() {
        TestSupport.login("asesor", "asesor1");
        // This link has no workfileId parameter.
        Intent link = new Intent("ifs.ra.LAUNCH_CAR_APP", Uri.parse("ifsra://workfile"));
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        LaunchApp launched = Robolectric.buildActivity(LaunchApp.class, link).setup().get();
        // LaunchApp stays open rather than finishing and forwarding the user anywhere.
        assertFalse(launched.isFinishing());
    }

    @Test
    public void deepLinkWithoutSessionLogsInFirstThenOpensTheWorkfile() {
        TestSupport.login("asesor", "asesor1");
        SyncHandlerAddRA reception = addReception(1);
        // Login showing means no session.
        Robolectric.buildActivity(Login.class).setup();

        // With no session, the link is expected to start Login. That same intent builds Login, so
        // it carries the workfile through the login.
        Intent toLogin = launch(reception.getWorkfileId(), Login.class);
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        // Only the password is typed; the rest of the login comes from what Login already holds.
        TestSupport.type(login, R.id.etPassword, "asesor1");
        TestSupport.tap(login, R.id.btnEntrar);
        Intent home = TestSupport.started(MainActivity.class);
        // The reception id arriving after login shows that the pending workfile was forwarded
        // through Login.
        assertEquals(Long.parseLong(reception.getId()), home.getLongExtra("launch_reception_id", 0));
    }

    @Test
    public void logoutFromEachHomeReturnsToLogin() {
        // The advisor's Agenda hands the logout back to MainActivity, which logs out. Without
        // internet access (its ping finds none here) it closes the app at once instead of
        // waiting to open Login; the server still ends the session.
        Agenda agenda = openAgenda();
        // The key is read before logout, so the server can be asked with it after the app has
        // dropped it.
        String key = Globals.getvValidation_key();
        TestSupport.tap(agenda, R.id.btnlogout);
        TestSupport.confirm();
        // backToMain delivers Agenda's result to MainActivity, whose "accion" extra names what
        // main must do next.
        assertEquals("logout", backToMain(agenda).getStringExtra("accion"));
        assertTrue(main.isFinishing());
        Globals.isLoginOut = false; // as the next login does
        // Polls until the server rejects the old key with this error, which proves the session
        // ended on the server even though the app closed first.
        TestSupport.waitFor(() -> "00001_INVALID_VALIDATION_KEY".equals(unseen(key).getErrorMessage()));

        // The workshop and driver homes log out by themselves, with no MainActivity step in
        // between.
        ExScheduler workshop = TestSupport.home(ExScheduler.class, "taller", "taller1");
        TestSupport.tap(workshop, R.id.btnlogout);
        TestSupport.confirm();
        assertLogsOutTo(workshop);

        GeocarMain driver = TestSupport.home(GeocarMain.class, "chofer", "chofer1");
        TestSupport.tap(driver, R.id.btnLogout);
        TestSupport.confirm();
        assertLogsOutTo(driver);
    }

    @Test
    public void advisorSwitchesToTheWorkshopAndBackToTheAgenda() {
        Agenda agenda = openAgenda();
        // The role switch asks for confirmation first; Agenda then finishes with an action for
        // MainActivity.
        TestSupport.tap(agenda, R.id.btnSecondaryRole);
        TestSupport.confirm();
        assertEquals("goToExScheduler", backToMain(agenda).getStringExtra("accion"));
        // MainActivity must answer goToExScheduler by starting ExScheduler.
        Intent toWorkshop = TestSupport.started(ExScheduler.class);

        ExScheduler workshop = Robolectric.buildActivity(ExScheduler.class, toWorkshop).setup().get();
        TestSupport.tap(workshop, R.id.btnSecondaryRole);
        TestSupport.confirm();
        // Switching back goes through MainActivity again, which must reopen the Agenda with the
        // same request code as after login.
        Intent toReception = TestSupport.started(MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, toReception).setup();
        assertEquals(6, TestSupport.startedForResult(Agenda.class).requestCode);
    }

    @Test
    public void profileIsSavedOnceThePasswordIsConfirmedAndItsNfcTagLogsIn() {
        // Makes Robolectric's NFC adapter report hardware, so the screens below offer their NFC
        // path.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // A tag with a UID, as the reader gets it from the system.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[]{0x04, (byte) 0xA1, 0x2B, 0x3C}),
                ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
                ClassParameter.from(long.class, 0L));
        Agenda agenda = openAgenda();
        // The profile screen is started for result with request code 100.
        TestSupport.tap(agenda, R.id.btnrecepcionista);
        Receptor receptor = Robolectric.buildActivity(Receptor.class, nextForResult(Receptor.class, 100)).setup().get();
        TestSupport.type(receptor, R.id.etNombre, "Ana Ruiz Gil");
        TestSupport.tap(receptor, R.id.btnNfc);
        // holdTag runs the reader and returns its answer to the profile screen, which now holds
        // the tag.
        holdTag(receptor, tag);
        // Accepting does not save yet: the profile first asks ReceptorPassword, with request code
        // 1.
        TestSupport.tap(receptor, R.id.btnaceptar);
        Intent askPassword = nextForResult(ReceptorPassword.class, 1);
        ReceptorPassword confirm = Robolectric.buildActivity(ReceptorPassword.class, askPassword).setup().get();
        TestSupport.type(confirm, R.id.epassword, "asesor1");
        TestSupport.tap(confirm, R.id.btnaceptar);
        // Only once the confirmation's result reaches the profile screen does it save and finish
        // with RESULT_OK.
        shadowOf(receptor).receiveResult(askPassword, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        TestSupport.waitFor(receptor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(receptor).getResultCode());

        // The tag now logs the advisor in; the name shown then comes from the server.
        Globals.setvUserNombreCompleto(RuntimeEnvironment.getApplication(), "");
        // A fresh Login, where tapping NFC and holding the same tag must be enough to log in.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TestSupport.tap(login, R.id.btnNfc);
        holdTag(login, tag);
        TestSupport.started(MainActivity.class);
        // The stored name was cleared before this login, so the typed profile name can only have
        // come back from the server.
        assertEquals("Ana Ruiz Gil", Globals.getvUserNombreCompleto(login));
    }

    @Test
    public void aWrongPasswordConfirmsNothing() {
        TestSupport.login("asesor", "asesor1");
        // Built without an intent, after a plain login.
        ReceptorPassword confirm = Robolectric.buildActivity(ReceptorPassword.class).setup().get();
        TestSupport.type(confirm, R.id.epassword, "asesor2");
        TestSupport.tap(confirm, R.id.btnaceptar);
        assertEquals(confirm.getString(R.string.title_password_incorrect), TestSupport.shownMessage());
        // The screen stays open, so another password can be tried.
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void notificationsAreListedAndMarkedSeen() {
        Agenda agenda = openAgenda();
        TextView bell = agenda.findViewById(R.id.tvBell);
        // The count arrives asynchronously; 2 matches the two entries the inbox lists below.
        TestSupport.waitFor(() -> bell.getVisibility() == View.VISIBLE && bell.getText().toString().equals("2"));
        TestSupport.tap(agenda, R.id.btnBell);
        // The inbox is started for result with request code 73.
        Intent asked = nextForResult(Notifications.class, 73);
        Notifications inbox = Robolectric.buildActivity(Notifications.class, asked).setup().get();
        LinearLayout list = inbox.findViewById(R.id.llTextContainer);
        // Entries are added as the list loads, so the test waits for both before reading titles.
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // A message shows its own title; a finished workfile the app's heading.
        assertEquals("Bienvenido", ((TextView) list.getChildAt(0).findViewById(R.id.titleNotification)).getText().toString());
        assertEquals(inbox.getString(R.string.notification), ((TextView) list.getChildAt(1).findViewById(R.id.titleNotification)).getText().toString());

        TestSupport.tap(inbox, R.id.btnaceptar);
        TestSupport.waitFor(inbox::isFinishing);
        // Handing the inbox's result to Agenda is what lets it refresh the bell.
        shadowOf(agenda).receiveResult(asked, shadowOf(inbox).getResultCode(), shadowOf(inbox).getResultIntent());
        assertEquals(View.GONE, bell.getVisibility());
        // The server's own count is 0, so the notifications were marked seen there, not only
        // hidden.
        assertEquals(0, unseen(Globals.getvValidation_key()).getTotalNotSeen());
    }

    @Test
    public void pendingMediaIsUploadedFromTheAgendaMenu() throws Exception {
        Agenda agenda = openAgenda();
        // A reception photo whose upload could not run: the server has its record (status 0) and
        // the media folder keeps the local copy, named after its key, as the gallery leaves it.
        SyncHandlerAddRA reception = addReception(1);
        // The app's add-media call creates the server record, and the keyName it returns gives the
        // local file name.
        SyncHandlerAddMedia add = TestSupport.call(d -> {
            SyncHandlerAddMedia h = new SyncHandlerAddMedia(agenda, d);
            h.media = new Media("foto.jpg");
            h.media.ref_id = Long.parseLong(reception.getId());
            h.media.title = "Frontal";
            return h;
        });
        // Only the part of keyName after the last '/' names the local file; a key "a/b/c.jpg"
        // would give "c.jpg".
        File local = new File(Utils.GetMediaFolder(agenda), add.media.keyName.substring(add.media.keyName.lastIndexOf('/') + 1));
        // The media folder may not exist yet.
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            // A real 320x240 JPEG, so the upload gets a decodable image.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A pending video too, whose name (and so its key and local copy) has no ".mp4".
        SyncHandlerAddMedia video = TestSupport.call(d -> {
            SyncHandlerAddMedia h = new SyncHandlerAddMedia(agenda, d);
            h.media = new Media("clip.mov");
            h.media.type = (short) Media.MediaType.Video.Value;
            h.media.ref_id = Long.parseLong(reception.getId());
            return h;
        });
        // The video's local copy is 64 zero bytes, written under the last segment of its key in
        // the same folder.
        Files.write(new File(local.getParentFile(), video.media.keyName.substring(video.media.keyName.lastIndexOf('/') + 1)).toPath(), new byte[64]);

        // The upload entry is in the menu that btnhelp opens; shownText finds it inside the popup
        // window.
        TestSupport.tap(agenda, R.id.btnhelp);
        TestSupport.tap(shownText(agenda.getString(R.string.title_upload_media)));
        TestSupport.confirm();
        // Uploaded to S3, each media is marked done (status 3) and the photo's local copy removed.
        TestSupport.waitFor(() -> photoStatus(agenda, reception.getId(), 0) == 3 && photoStatus(agenda, reception.getId(), 1) == 3);
        // Only the photo's local copy is checked for removal.
        assertFalse(local.exists());
    }

    @Test
    public void infoMenuOpensManualLegalNoticeAndConsentAndShowsTheVersion() {
        Agenda agenda = openAgenda();
        // Each row pairs a menu title with the address that entry must open.
        String[][] entries = {{agenda.getString(R.string.title_ayuda), "https://manuals.example/wiki/spaces/CAPP/overview"},
                {agenda.getString(R.string.title_textolegal), "https://service.example/aviso-legal"},
                {agenda.getString(R.string.title_consentimiento), "https://service.example/consentimiento-informado"}};
        for (String[] entry : entries) {
            TestSupport.tap(agenda, R.id.btnhelp);
            // The version text must show every time the menu opens.
            assertNotNull(shownText("1.0"));
            TestSupport.tap(shownText(entry[0]));
            ShadowActivity.IntentForResult asked = shadowOf(agenda).getNextStartedActivityForResult();
            // Every entry opens the browser with request code 88.
            assertEquals(88, asked.requestCode);
            Intent browser = asked.intent;
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(entry[1], browser.getDataString());
            // Back from the browser, the menu can be used again.
            shadowOf(agenda).receiveResult(browser, Activity.RESULT_CANCELED, null);
        }
    }

    // ---------------------------------------------------------------------------------------

    private MainActivity main;
    /**
     * Set by openAgenda. backToMain replays its intent to main, so it always belongs to the latest
     * advisor login.
     */
    private ShadowActivity.IntentForResult agendaRequest;

    /** Logs in as the advisor and follows MainActivity on to the Agenda it opens, with its appointments loaded. */
    private Agenda openAgenda() {
        // home logs in with these credentials and builds the MainActivity that the login started.
        main = TestSupport.home(MainActivity.class, "asesor", "asesor1");
        agendaRequest = TestSupport.startedForResult(Agenda.class);
        // After login, MainActivity opens the Agenda with request code 6.
        assertEquals(6, agendaRequest.requestCode);
        Agenda agenda = Robolectric.buildActivity(Agenda.class, agendaRequest.intent).setup().get();
        // Waits for appointments, so every caller starts with the agenda loaded.
        TestSupport.waitFor(() -> !todaysEvents(agenda).isEmpty());
        return agenda;
    }

    /** What the calendar gets from the agenda for this month. */
    private static List<WeekViewEvent> todaysEvents(Agenda agenda) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; in March, get returns 2 and 3 is passed.
        return agenda.onMonthChange(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /** Opens a reception for a seeded vehicle through the app's own call; its workfile is open (status 1). */
    private static SyncHandlerAddRA addReception(long vehicleId) {
        return TestSupport.call(d -> {
            SyncHandlerAddRA h = new SyncHandlerAddRA(RuntimeEnvironment.getApplication(), d);
            // The handler takes the vehicle id as a string.
            h.setId_matricula(String.valueOf(vehicleId));
            h.setId_empresa(Globals.get_idempresa(RuntimeEnvironment.getApplication()));
            h.setForceNoSchedule(true);
            return h;
        });
    }

    /** Another app's deep link to a workfile: LaunchApp as the system resolves it, and the screen it starts. */
    private static Intent launch(long workfileId, Class<? extends Activity> expected) {
        Intent link = new Intent("ifs.ra.LAUNCH_CAR_APP", Uri.parse("ifsra://workfile?workfileId=" + workfileId));
        link.setComponent(link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Robolectric.buildActivity(LaunchApp.class, link).setup();
        // Returns what LaunchApp started, after asserting that it is the expected screen.
        return TestSupport.started(expected);
    }

    /** Agenda closes and MainActivity gets its answer, as Android hands it over. */
    private Intent backToMain(Agenda agenda) {
        // Agenda must have finished before its result is read.
        assertTrue(agenda.isFinishing());
        Intent answer = shadowOf(agenda).getResultIntent();
        // Replays agendaRequest's intent, so main receives the result of the exact request that
        // opened the Agenda.
        shadowOf(main).receiveResult(agendaRequest.intent, shadowOf(agenda).getResultCode(), answer);
        return answer;
    }

    /** The home's logout call is answered and the home goes to Login. */
    private static void assertLogsOutTo(Activity home) {
        TestSupport.started(Login.class);
        assertTrue(home.isFinishing());
    }

    /** The bell's count of unseen notifications, asked through the app's own call with a session key. */
    private static SyncHandlerGetTotalNotificationsNotSeen unseen(String key) {
        return TestSupport.call(d -> {
            SyncHandlerGetTotalNotificationsNotSeen h = new SyncHandlerGetTotalNotificationsNotSeen(RuntimeEnvironment.getApplication(), d);
            // The key is set explicitly, so a key the app has already dropped can still be sent.
            h.setValidationKey(key);
            return h;
        });
    }

    /** The screen of this class that the app asked for, with requestCode. */
    private static Intent nextForResult(Class<? extends Activity> screen, int requestCode) {
        ShadowActivity.IntentForResult asked = TestSupport.startedForResult(screen);
        // A different request code fails the test here, before the intent is used.
        assertEquals(requestCode, asked.requestCode);
        return asked.intent;
    }

    /** Opens the NFC reader that from asked for, holds the tag to it and hands its answer back. */
    private static void holdTag(Activity from, Tag tag) {
        Intent asked = TestSupport.started(NfcOnOff.class);
        // The controller is kept so that newIntent can deliver the tag after setup, the way a
        // running reader receives a discovered tag.
        ActivityController<NfcOnOff> reader = Robolectric.buildActivity(NfcOnOff.class, asked).setup();
        // A TECH_DISCOVERED intent carrying the tag in EXTRA_TAG.
        reader.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        TestSupport.waitFor(() -> reader.get().isFinishing());
        // The reader's result goes back to the screen that started it.
        shadowOf(from).receiveResult(asked, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
    }

    /** The status of the reception's media at index (in the order added), as the gallery's call reads it. */
    private static int photoStatus(Activity screen, String receptionId, int index) {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetListaFotos photos = new SyncHandlerGetListaFotos(screen, reply);
        photos.setId(receptionId);
        // run must report success before getFotos is read.
        assertTrue(reply.run(photos));
        return photos.getFotos().get(index).getStatus();
    }

    /** The view showing text in any window on screen, popup menus included, or null. */
    private static View shownText(String text) {
        // Idles the main looper so that pending work, such as a popup being shown, has run before
        // the windows are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Reads every window's root view by reflection, popups included, which an activity's own
        // view tree does not cover.
        List<View> roots = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        for (View root : roots) {
            View found = find(root, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first match in child order. Only shown TextViews whose
     * text equals the given string exactly count, so a hidden menu item is skipped.
     */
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
