/*
 * Tests the two GDPR kiosk homes under Robolectric against the test server. The login picks the
 * home, and the form collects client data and, optionally, vehicle data. Accepting moves to the
 * legal-text screen and then the signature screen. Each is started for a result and handed back to
 * the form by returnTo, because Robolectric does not chain activities. After the record closes,
 * the tests read the data back through the app's own sync handlers and the last request the server
 * saw. Other tests cover the mandatory fields, search by document with one, several or no matches,
 * and opening the profile from each kiosk's menu.
 */
package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ifs.ra.SigningSupport.draw;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.obj.TextoLegal;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetClientsGdprApi;
import ifs.ra.sync.SyncHandlerGetMatricula;

/**
 * The GDPR kiosk: rgpd logs in to GDPR_form, rgpdapi (consents API) to GDPRApi_form. The branch
 * asks for name, surname, document and mail, and signs on the Renreria pad, whose licence here is
 * the placeholder the SDK refuses: the pad then returns no signature.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprJobsTest extends ServerTest {

    @Test
    public void kioskRegistersClientAndVehicleAndClosesTheConsent() {
        // start checks that this login opens GDPR_form and waits until the brands spinner has
        // loaded.
        GDPR_form form = start("rgpd", "rgpd1", GDPR_form.class);
        TestSupport.type(form, R.id.etNif, "87654321X");
        TestSupport.type(form, R.id.etNombre, "Lucia");
        TestSupport.type(form, R.id.etApellido1, "Gomez");
        TestSupport.type(form, R.id.etMail, "lucia@correo.example");
        // Ticking the vehicle box shows the vehicle section, as the next line checks.
        TestSupport.tap(form, R.id.ckVehicle);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llVehicle).getVisibility());
        TestSupport.type(form, R.id.etMatricula, "4321KLM");

        // The model autocomplete of the brand picked: capitalised, searched after a pause.
        TestSupport.<Spinner>shown(form, R.id.spBrand).setSelection(1);
        // Selection 1 stands for brand id 2; the form records it after the selection is handled,
        // so the test polls.
        TestSupport.waitFor(() -> form.getBrand_id() == 2);
        AutoCompleteTextView model = form.findViewById(R.id.acModel);
        model.setText("fj");
        // Lower-case input is capitalised as soon as it is set.
        assertEquals("Fj", model.getText().toString());
        // Suggestions arrive only after a pause; one model matches.
        TestSupport.waitFor(() -> model.getAdapter().getCount() == 1);
        assertEquals("Fjord", model.getAdapter().getItem(0));
        // The listener is called directly, with null views and position 0, so it has to work from
        // the position alone.
        model.getOnItemClickListener().onItemClick(null, null, 0, 0);

        TestSupport.tap(form, R.id.btnAccept);
        // The company name from the account's settings is passed to the legal texts.
        Intent texts = startedFor(form, GDPR_legaltext.class);
        assertEquals("Talleres Centro", texts.getStringExtra("company_name"));
        GDPR_legaltext legal = Robolectric.buildActivity(GDPR_legaltext.class, texts).setup().get();
        // Page 1: the communications consent, signed on its own pad before going on.
        assertFalse(legal.findViewById(R.id.btnNext).isEnabled());
        draw(TestSupport.shown(pad(legal)));
        assertTrue(legal.findViewById(R.id.btnNext).isEnabled());
        TestSupport.tap(legal, R.id.btnNext);
        // Page 2: surveys, yes or no.
        assertFalse(legal.findViewById(R.id.btncorrecto).isEnabled());
        // Choosing option 0 shows up below as getSeleccionado 1 on the first option of the second
        // text.
        choose(legal, 0);
        TestSupport.tap(legal, R.id.btncorrecto);
        @SuppressWarnings("unchecked")
        ArrayList<TextoLegal> answered = (ArrayList<TextoLegal>) shadowOf(legal).getResultIntent().getSerializableExtra("textoslegales");
        assertTrue(answered.get(0).signature.length > 0);
        assertEquals(1, answered.get(1).getOpciones().get(0).getSeleccionado());
        // Once it has this result, the form starts the signature screen.
        returnTo(form, texts, legal);

        // The branch signs on the Renreria pad; its licence check refuses the placeholder licence.
        Intent sign = startedFor(form, GDPR_Renreria_signature.class);
        // The client name is the name and first surname joined by a space.
        assertEquals("Lucia Gomez", sign.getStringExtra("client_name"));
        GDPR_Renreria_signature renreria = Robolectric.buildActivity(GDPR_Renreria_signature.class, sign).setup().get();
        // This kiosk shows the order code field; the consents API kiosk hides it.
        assertEquals(View.VISIBLE, renreria.findViewById(R.id.etOrderCode).getVisibility());
        draw(TestSupport.shown(renreria.findViewById(R.id.signatureCanvas)));
        TestSupport.tap(renreria, R.id.btncorrecto);
        // The screen still finishes with RESULT_OK, but without signature or certification extras.
        Intent signed = shadowOf(renreria).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(renreria).getResultCode());
        assertNull(signed.getStringExtra("signature"));
        assertNull(signed.getStringExtra("certification"));
        returnTo(form, sign, renreria);

        // The record is closed and the form emptied for the next client; the close carries the
        // signature the client drew on the legal texts, as the pad gave none.
        TestSupport.waitFor(() -> dialogShows(form.getString(R.string.gdpr_finished)));
        // The close request must carry a signature of at least one character, so it comes from the
        // legal-text pad.
        assertTrue(closedWithASignature());
        // The server keeps the client's answers, as the consents API reads them back.
        assertEquals(1, consentsOf(form, "87654321X").get(1).getOpciones().get(0).getSeleccionado());
        // After closing, the document field is empty and the vehicle box unticked.
        assertEquals("", text(form, R.id.etNif));
        assertFalse(((CheckBox) form.findViewById(R.id.ckVehicle)).isChecked());

        // The server keeps the client: the search finds it.
        TestSupport.type(form, R.id.etNif, "87654321X");
        TestSupport.tap(form, R.id.btnSearch);
        // The search fills the fields from the server's copy of the client.
        TestSupport.waitFor(() -> text(form, R.id.etNombre).equals("Lucia"));
        assertEquals("lucia@correo.example", text(form, R.id.etMail));
        // and the vehicle, as Vehicle/GET reads it.
        boolean[] done = {false};
        SyncHandlerGetMatricula vehicle = new SyncHandlerGetMatricula(form, new SyncHandlerDelegate() {
            public void syncDone(boolean ok, SyncHandler handler) {
                // done turns true only on success; a failed call leaves the wait polling.
                done[0] = ok;
            }

            public void catchHandlerMessage(SyncHandler handler) {
            }
        });
        vehicle.setMatricula("4321KLM");
        vehicle.setId_empresa("1");
        // The handler fills the Vehicle it is given, so an empty one is set before start.
        vehicle.setMat(new Vehicle(0L, "", "", "", "", 0L, "", "", false, ""));
        vehicle.start();
        TestSupport.waitFor(() -> done[0]);
        assertEquals("Fjord", vehicle.getMat().getModel());
        // The vehicle is stored with the model picked from the suggestions, model id 4.
        assertEquals(4L, (long) vehicle.getMat().getModelId());
    }

    @Test
    public void theBranchsMandatoryFieldsAreAskedForBeforeSending() {
        GDPR_form form = start("rgpd", "rgpd1", GDPR_form.class);
        TestSupport.type(form, R.id.etNif, "87654321X");
        TestSupport.type(form, R.id.etNombre, "Lucia");
        TestSupport.type(form, R.id.etApellido1, "Gomez");
        TestSupport.tap(form, R.id.btnAccept);
        // Without a mail address the form shows the mandatory-fields dialog, moves focus to the
        // mail field and starts no screen.
        assertTrue(dialogShows(form.getString(R.string.gdpr_mandatory_fields)));
        assertTrue(form.findViewById(R.id.etMail).hasFocus());
        assertNull(shadowOf(form).getNextStartedActivity());

        TestSupport.type(form, R.id.etMail, "lucia@correo.example");
        TestSupport.tap(form, R.id.btnAccept);
        // Once the mail is filled in, accepting opens the legal texts.
        startedFor(form, GDPR_legaltext.class);
    }

    @Test
    public void searchFillsTheOneMatchOffersSeveralAndSaysWhenNone() {
        GDPR_form form = start("rgpd", "rgpd1", GDPR_form.class);
        // 12345678Z has exactly one match, so the form fills itself without a list.
        TestSupport.type(form, R.id.etNif, "12345678Z");
        TestSupport.tap(form, R.id.btnSearch);
        TestSupport.waitFor(() -> text(form, R.id.etNombre).equals("Carlos"));
        assertEquals("Martin", text(form, R.id.etApellido1));

        // "600" matches two clients, so the form opens a list to pick from.
        TestSupport.type(form, R.id.etNif, "600");
        TestSupport.tap(form, R.id.btnSearch);
        Intent pick = startedFor(form, GDPRClientsList.class);
        // Globals.country is static; it is saved and restored in finally so no later code sees
        // "PY", even if building the list throws.
        String country = Globals.country;
        Globals.country = "PY"; // as a Paraguayan account's login sets it: the document is the RUC
        GDPRClientsList clients;
        try {
            // The country is read when the list is built, so only the build sits inside the try.
            clients = Robolectric.buildActivity(GDPRClientsList.class, pick).setup().get();
        } finally {
            Globals.country = country;
        }
        assertEquals(clients.getString(R.string.titulo_clientes), ((TextView) clients.findViewById(R.id.tvDialogTitle)).getText().toString());
        // With "PY" as the country, the document column is labelled RUC.
        assertEquals("RUC", ((TextView) TestSupport.shown(clients, R.id.tvVatNumber)).getText().toString());
        ListView rows = clients.findViewById(R.id.llClientsList);
        assertEquals(2, rows.getCount());
        // Clicks the second row, passing its view and position 1.
        rows.performItemClick(TestSupport.shown(rows.getChildAt(1)), 1, 0);
        returnTo(form, pick, clients);
        // The form takes the document and name of the client picked.
        assertEquals("B11111119", text(form, R.id.etNif));
        assertEquals("Transportes Rio", text(form, R.id.etNombre));

        TestSupport.type(form, R.id.etNif, "00000000T");
        TestSupport.tap(form, R.id.btnSearch);
        // A document with no client ends on the not-found dialog.
        TestSupport.waitFor(() -> dialogShows(form.getString(R.string.title_cliente_no_existe)));
    }

    @Test
    public void apiKioskRegistersAClientWhoseAnsweredConsentsItFindsAgain() {
        // start accepts GDPRApi_form because its type bound is GDPR_form; the login must open this
        // class.
        GDPRApi_form form = start("rgpdapi", "rgpdapi1", GDPRApi_form.class);
        TestSupport.type(form, R.id.etNif, "55555555K");
        TestSupport.type(form, R.id.etNombre, "Elena");
        TestSupport.type(form, R.id.etApellido1, "Prieto");
        TestSupport.type(form, R.id.etMail, "elena@correo.example");
        TestSupport.tap(form, R.id.btnAccept);

        Intent open = startedFor(form, GDPRApiConsents.class);
        GDPRApiConsents consents = Robolectric.buildActivity(GDPRApiConsents.class, open).setup().get();
        // A link in a consent opens in WebViewer.
        WebView text = find(consents.findViewById(R.id.llTextContainer), WebView.class);
        // Calls the page's WebViewClient as if the page followed a link; the app opens the address
        // in WebViewer.
        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "https://centro.taller.example/privacidad");
        Intent link = startedFor(consents, WebViewer.class);
        assertEquals("https://centro.taller.example/privacidad", link.getStringExtra("url"));

        // The finish button stays hidden until the last page.
        assertEquals(View.GONE, consents.findViewById(R.id.btncorrecto).getVisibility());
        TestSupport.tap(consents, R.id.btnNext);
        ImageView yes = consents.findViewById(R.id.llTextContainer).findViewById(R.id.chkAceptadoOpcion);
        TestSupport.tap(yes);
        // Tapping the option's image switches it to radio_on, checked through the resource its
        // drawable was made from.
        assertEquals(R.drawable.radio_on, shadowOf(yes.getDrawable()).getCreatedFromResId());
        TestSupport.tap(consents, R.id.btncorrecto);
        returnTo(form, open, consents);

        // The Renreria pad (no order code for the consents API) refuses its licence; the record closes.
        Intent sign = startedFor(form, GDPR_Renreria_signature.class);
        GDPR_Renreria_signature renreria = Robolectric.buildActivity(GDPR_Renreria_signature.class, sign).setup().get();
        // The consents API kiosk hides the order code field.
        assertEquals(View.INVISIBLE, renreria.findViewById(R.id.etOrderCode).getVisibility());
        draw(TestSupport.shown(renreria.findViewById(R.id.signatureCanvas)));
        TestSupport.tap(renreria, R.id.btncorrecto);
        returnTo(form, sign, renreria);
        TestSupport.waitFor(() -> dialogShows(form.getString(R.string.gdpr_finished)));

        // The kiosk finds the client it has just registered, with the answers given.
        TestSupport.confirm();
        TestSupport.type(form, R.id.etNif, "55555555K");
        TestSupport.tap(form, R.id.btnSearch);
        TestSupport.waitFor(() -> text(form, R.id.etNombre).equals("Elena"));
        // The answer given on the consents page reads back as selected (1).
        assertEquals(1, consentsOf(form, "55555555K").get(1).getOpciones().get(0).getSeleccionado());
    }

    @Test
    public void profileOpensFromEitherKiosksMenu() {
        GDPR_form form = start("rgpd", "rgpd1", GDPR_form.class);
        TestSupport.tap(form, R.id.btnMenu);
        tapMenuItem(form.getString(R.string.Recepcionista));
        // The profile is opened for a result with request code 89.
        assertEquals(89, shadowOf(form).getNextStartedActivityForResult().requestCode);
        startedFor(form, Receptor.class);

        // A second login in the same test opens the consents API kiosk.
        GDPRApi_form api = start("rgpdapi", "rgpdapi1", GDPRApi_form.class);
        TestSupport.tap(api, R.id.btnMenu);
        tapMenuItem(api.getString(R.string.Recepcionista));
        Intent profile = shadowOf(api).getNextStartedActivityForResult().intent;
        assertEquals(Receptor.class.getName(), profile.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** The consents the server holds for the client, read through the consents API's own call. */
    private static List<TextoLegal> consentsOf(Activity screen, String nif) {
        // The handler is built around the delegate that TestSupport.call passes in, and the answer
        // is read from the handler it returns.
        SyncHandlerGetClientsGdprApi read = TestSupport.call(d -> {
            SyncHandlerGetClientsGdprApi h = new SyncHandlerGetClientsGdprApi(screen, d);
            h.setVatNumber(nif);
            return h;
        });
        // Takes the first client found; an empty list throws and fails the test.
        return read.getClientes().get(0).getConsents();
    }

    /** Whether the app's last call closed the GDPR record with a signature. */
    private boolean closedWithASignature() {
        // The body is URL-encoded, so it is decoded as UTF-8 before matching.
        String sent = URLDecoder.decode(server.lastRequest().body(), StandardCharsets.UTF_8);
        // (?s) lets the dots span newlines; the pattern needs a "signature" field with at least
        // one non-quote character.
        return sent.contains("CLOSE_CLIENT_GDPR") && sent.matches("(?s).*\"signature\":\"[^\"]+\".*");
    }

    /** Logs in, checks the home the login opens, and waits until the account's settings are in. */
    private static <T extends GDPR_form> T start(String user, String password, Class<T> home) {
        Intent intent = TestSupport.login(user, password);
        assertEquals(home.getName(), intent.getComponent().getClassName());
        T form = Robolectric.buildActivity(home, intent).setup().get();
        Spinner brands = form.findViewById(R.id.spBrand);
        // Three or more brands and no dialog on screen mean the settings are in; any showing
        // dialog counts as still loading.
        TestSupport.waitFor(() -> brands.getCount() >= 3 && !loading());
        return form;
    }

    private static boolean loading() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog stays recorded after it is dismissed, so isShowing tells the two
        // states apart.
        return d != null && d.isShowing();
    }

    private static boolean dialogShows(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return false;
        TextView tv = d.findViewById(R.id.tvDialogMessage);
        // contentEquals compares the message with the view's CharSequence without converting it
        // first.
        return tv != null && message.contentEquals(tv.getText());
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Intent startedFor(Activity from, Class<?> screen) {
        // The unchecked cast fits any class to the Activity class type that TestSupport.started
        // takes.
        return TestSupport.started((Class<? extends Activity>) screen);
    }

    private static void returnTo(Activity caller, Intent started, Activity finished) {
        // The finished screen must have called finish; its result code and intent are then
        // delivered to the caller as the answer to the intent that started it.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void tapMenuItem(String label) {
        // The menu is a PopupWindow; the application's shadow keeps the latest one opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ViewGroup items = (ViewGroup) popup.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            // Rows that are ViewGroups are searched for their first TextView; other rows are
            // skipped.
            TextView tv = row instanceof ViewGroup ? find(row, TextView.class) : null;
            if (tv != null && label.contentEquals(tv.getText())) {
                TestSupport.tap(row);
                return;
            }
        }
        // No matching row fails the test and names the missing label.
        throw new AssertionError("no menu item " + label);
    }

    /** The signature pad of the page shown: the only child of the white container. */
    private static View pad(LegalTextGroup legal) {
        // firma_view is the nested view class of LegalTextGroup, found by type anywhere in the
        // container.
        return find(legal.findViewById(R.id.llTextContainer), LegalTextGroup.firma_view.class);
    }

    /** Taps the check image of the option in the page shown. */
    private static void choose(LegalTextGroup legal, int option) {
        ViewGroup page = legal.findViewById(R.id.llTextContainer);
        int seen = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            // Counts only children that are ViewGroups whose first child is an ImageView. seen++
            // compares before it increments, so for option 1 the first match fails at 0 and the
            // second matches at 1.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof ImageView && seen++ == option) {
                TestSupport.tap(((ViewGroup) child).getChildAt(0));
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // Depth-first, root first, then children in order; the first match wins, and null means
        // none was found.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
