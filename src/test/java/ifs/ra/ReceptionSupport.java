package ifs.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ifs.ra.activities.Agenda;
import ifs.ra.activities.KitPrice;
import ifs.ra.activities.KitsTipo;
import ifs.ra.activities.MainActivity;
import ifs.ra.activities.Pedirdatos;
import ifs.ra.activities.SearchAction;
import ifs.ra.fragments.MainFragment;

/** The reception tests' way in: the advisor's login, the agenda, a new reception on MainActivity. */
public final class ReceptionSupport {

    private ReceptionSupport() {
    }

    /**
     * Logs in as the advisor, lets MainActivity open the agenda, registers the new plate there
     * through Pedirdatos (brand Solara, model Cumbre, client Lucia Perez) and hands the agenda's
     * "new reception" back: returns MainActivity showing the new reception on MainFragment.
     */
    public static MainActivity newReception(String plate) {
        return newReception("asesor", "asesor1", plate);
    }

    /** The same, logged in as another advisor of the README (settings that only that user has on). */
    public static MainActivity newReception(String user, String password, String plate) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(user, password)).setup().get();
        Intent opened = waitForStarted(main, Agenda.class);
        Agenda agenda = searchAgenda(opened, plate);
        TestSupport.waitFor(TestSupport::dialogShowing);
        TestSupport.confirm();
        registerVehicle(agenda);
        return opened(main, opened, agenda);
    }

    /**
     * On the agenda that offered to register the unknown plate: fills the Pedirdatos it started
     * (brand Solara, model Cumbre, client Lucia Perez), sends it and hands its result back.
     */
    public static void registerVehicle(Agenda agenda) {
        Intent form = waitForStarted(agenda, Pedirdatos.class);
        Pedirdatos pedir = Robolectric.buildActivity(Pedirdatos.class, form).setup().get();
        TestSupport.type(pedir, R.id.emarcas, "solara");
        TestSupport.type(pedir, R.id.emodelo, "Cumbre");
        TestSupport.type(pedir, R.id.enombre, "Lucia");
        TestSupport.type(pedir, R.id.eapellido1, "Perez");
        TestSupport.tap(pedir, R.id.baceptar);
        TestSupport.waitFor(pedir::isFinishing);
        returnResult(agenda, form, pedir);
    }

    /** Follows MainActivity, started with the login's home intent, on to the Agenda it opens, once loaded. */
    public static Agenda agenda(Intent home) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Agenda agenda = Robolectric.buildActivity(Agenda.class, waitForStarted(main, Agenda.class)).setup().get();
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        return agenda;
    }

    /** Opens the agenda MainActivity started (its intent) and searches the plate there. */
    public static Agenda searchAgenda(Intent opened, String plate) {
        Agenda agenda = Robolectric.buildActivity(Agenda.class, opened).setup().get();
        TestSupport.waitFor(() -> agenda.progressDialog == null);
        search(agenda, plate);
        return agenda;
    }

    /** Types the plate in the agenda's search box and searches, as the advisor does. */
    public static void search(Agenda agenda, String plate) {
        TestSupport.type(agenda, R.id.etMatricula, plate);
        TestSupport.tap(agenda, R.id.btnbuscar);
        TestSupport.waitFor(() -> agenda.progressDialog == null);
    }

    /** Hands the finished agenda back to MainActivity and waits until it shows the new reception. */
    private static MainActivity opened(MainActivity main, Intent opened, Agenda agenda) {
        TestSupport.waitFor(agenda::isFinishing);
        returnResult(main, opened, agenda);
        TestSupport.waitFor(() -> mainFragment(main) != null && !main.recepcion.getId().isEmpty() && !TestSupport.dialogShowing());
        return main;
    }

    /** Opens a reception for the vehicle, as MainActivity does when the agenda asks for a new one: returns its id. */
    public static String addReception(long plateId, String plate, long clientId) {
        return TestSupport.call(d -> {
            ifs.ra.sync.SyncHandlerAddRA add = new ifs.ra.sync.SyncHandlerAddRA(org.robolectric.RuntimeEnvironment.getApplication(), d);
            add.setMatricula(plate);
            add.setId_matricula(String.valueOf(plateId));
            add.setId_empresa("1");
            add.setId_cliente(String.valueOf(clientId));
            add.setId_receptor(Globals.getvUserID());
            add.setForceNoSchedule(true);
            return add;
        }).getId();
    }

    /** Saves the reception as finished with the remote acceptance method given, as MainActivity does once the report is signed. */
    public static void finishReception(String id, long plateId, long clientId, int acceptanceContactMethod) {
        TestSupport.call(d -> {
            ifs.ra.sync.SyncHandlerUpdateRecepcion finish = new ifs.ra.sync.SyncHandlerUpdateRecepcion(org.robolectric.RuntimeEnvironment.getApplication(), d);
            finish.setId_ra_recepcion(id);
            finish.setId_matricula(String.valueOf(plateId));
            finish.setId_cliente(String.valueOf(clientId));
            finish.setId_empresa("1");
            finish.setFinalizada(true);
            finish.setRunningHours(0d);
            finish.acceptance_contact_method = acceptanceContactMethod;
            return finish;
        });
    }

    /**
     * Starts WorkManager as the app's androidx.startup provider does at launch (Robolectric runs no
     * startup provider); the media uploads go through it.
     */
    public static void startWorkManager() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            androidx.work.WorkManager.getInstance(app);
        } catch (IllegalStateException notYet) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }
    }

    /**
     * Waits until the app has queued media uploads and they have ended, so that their last status
     * reaches the gallery of this test (not a later test's screens).
     */
    public static void waitForUploads() {
        androidx.work.WorkManager work = androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> {
            try {
                java.util.List<androidx.work.WorkInfo> uploads = work.getWorkInfosByTag("ifs.ra.amazon.UploadWorker").get();
                return !uploads.isEmpty() && uploads.stream().allMatch(w -> w.getState().isFinished());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        TestSupport.waitFor(() -> true);
    }

    /**
     * Logs in as the advisor, searches the known plate in the agenda and starts a new reception
     * for it: returns MainActivity showing it on MainFragment.
     */
    public static MainActivity receptionFor(String plate) {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return receptionFor("asesor", "asesor1", plate, () -> { });
    }

    /**
     * Logs in as the user, runs the set-up once the session exists (before the agenda opens),
     * searches the known plate in the agenda and starts a new reception for it with the agenda's
     * new button: returns MainActivity showing it.
     */
    public static MainActivity receptionFor(String user, String password, String plate, Runnable before) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(user, password)).setup().get();
        Intent opened = waitForStarted(main, Agenda.class);
        before.run();
        Agenda agenda = searchAgenda(opened, plate);
        TestSupport.tap(agenda, R.id.btnuevo);
        TestSupport.waitFor(() -> agenda.isFinishing() || TestSupport.dialogShowing());
        if (!agenda.isFinishing()) TestSupport.confirm();
        return opened(main, opened, agenda);
    }

    /**
     * A new reception of a car with offers opens Ofertas first (the stand-in offers its catalogue
     * to every car): leaves it with the tablet's back key as the advisor does, so MainActivity goes
     * on with the reception.
     */
    public static void closeOffers(MainActivity main) {
        Intent offered = waitForStarted(main, ifs.ra.activities.Ofertas.class);
        ifs.ra.activities.Ofertas offers = Robolectric.buildActivity(ifs.ra.activities.Ofertas.class, offered).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        offers.onBackPressed();
        TestSupport.waitFor(offers::isFinishing);
        returnResult(main, offered, offers);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
    }

    /** The reception's main tab, when it shows. */
    public static MainFragment mainFragment(MainActivity main) {
        android.app.Fragment shown = main.getFragmentManager().findFragmentById(R.id.container);
        return shown instanceof MainFragment && shown.isResumed() ? (MainFragment) shown : null;
    }

    /** The action rows MainFragment shows, top first. */
    public static LinearLayout actionRows(MainActivity main) {
        return TestSupport.shown(main, R.id.llAveriasContainer);
    }

    /**
     * Adds an action line as the advisor does: taps the add button, taps the new row's
     * description, which opens SearchAction, types the operation there and takes it; returns the
     * row, showing its item buttons.
     */
    public static View addAction(MainActivity main, String text) {
        LinearLayout rows = actionRows(main);
        int before = rows.getChildCount();
        TestSupport.tap(main, R.id.btAddAveria);
        TestSupport.waitFor(() -> rows.getChildCount() > before);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        EditText description = TestSupport.shown(row.findViewById(R.id.etDescripcionNonClearable));
        // A tap on the field gives it the focus, which opens SearchAction.
        description.requestFocus();
        Intent search = waitForStarted(main, SearchAction.class);
        SearchAction screen = Robolectric.buildActivity(SearchAction.class, search).setup().get();
        TestSupport.type(screen, R.id.etSearch, text);
        TestSupport.tap(screen, R.id.btnaceptar);
        TestSupport.waitFor(screen::isFinishing);
        returnResult(main, search, screen);
        // The lines are saved on their own thread and drawn anew once the new one holds its id.
        TestSupport.waitFor(() -> !TestSupport.dialogShowing() && savedAction(main, text) && actionRow(main, text) != null);
        return actionRow(main, text);
    }

    /**
     * Taps the item button of the action row with this description once the line is saved (the
     * rows are drawn anew then); returns the intent of the item screen it starts.
     */
    public static Intent tapItemButton(MainActivity main, String action, int button, Class<?> screen) {
        TestSupport.waitFor(() -> savedAction(main, action) && actionRow(main, action) != null
                && actionRow(main, action).findViewById(button).isShown());
        TestSupport.tap(actionRow(main, action).findViewById(button));
        return waitForStarted(main, screen);
    }

    private static boolean savedAction(MainActivity main, String action) {
        for (ifs.ra.obj.Averia averia : main.recepcion.getAverias()) {
            if (action.equalsIgnoreCase(averia.getAveria())) return averia.getId() > 0;
        }
        return false;
    }

    /** On the kits catalogue: adds the first kit, gives the price its KitPrice asks, and waits until the kit is sent. */
    public static void addFirstKit(KitsTipo kits, String price) {
        android.widget.ListView list = kits.findViewById(R.id.lvlistakits);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.btnAdd));
        Intent asked = waitForStarted(kits, KitPrice.class);
        KitPrice screen = Robolectric.buildActivity(KitPrice.class, asked).setup().get();
        TestSupport.type(screen, R.id.etPrice, price);
        TestSupport.tap(screen, R.id.btnaceptar);
        returnResult(kits, asked, screen);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
    }

    /** The action row MainFragment now shows with this description (rows are drawn anew after each change), or null. */
    public static View actionRow(MainActivity main, String text) {
        LinearLayout rows = actionRows(main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            EditText description = rows.getChildAt(i).findViewById(R.id.etDescripcionNonClearable);
            if (description != null && description.getText().toString().equalsIgnoreCase(text)) return rows.getChildAt(i);
        }
        return null;
    }

    /** Waits until the screen starts the given one for a result and returns its intent (permission requests aside). */
    public static Intent waitForStarted(Activity from, Class<?> screen) {
        while (true) {
            TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
            Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
            if (started.getComponent() == null) continue;
            if (!screen.getName().equals(started.getComponent().getClassName())) continue;
            return started;
        }
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void returnResult(Activity to, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestSupport.waitFor(() -> true);
    }
}
