package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ifs.ra.R;
import ifs.ra.ReceptionSupport;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.adapters.VehicleClientAdapter;
import ifs.ra.obj.Client;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.Recepcion;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerGetListaFotos;
import ifs.ra.sync.SyncHandlerGetRecepcio;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceptionJobsTest extends ServerTest {

    /**
     * Kms, key tag and fuel set in the header are saved with the reception when the advisor
     * moves on; the campaigns tile lists the car's campaigns.
     */
    @Test
    public void headerValuesAreSaved() {
        MainActivity main = ReceptionSupport.newReception("7001RCP");
        TestSupport.shown(main, R.id.ekms);
        TestSupport.type(main, R.id.ekms, "45210");
        TestSupport.shown(main, R.id.etkeytag);
        TestSupport.type(main, R.id.etkeytag, "L12");
        drag(TestSupport.shown(main, R.id.VerticalSeekBar), 0.5f);
        TestSupport.tap(main, R.id.clCampanas);
        Intent listed = ReceptionSupport.waitForStarted(main, Campanas.class);
        Campanas campaigns = Robolectric.buildActivity(Campanas.class, listed).setup().get();
        ListView list = TestSupport.shown(campaigns, R.id.lvlistacampanas);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertTrue(text(TestSupport.shown(list.getChildAt(0))).contains("CMP-01"));
        TestSupport.tap(campaigns, R.id.btnAccept);
        ReceptionSupport.returnResult(main, listed, campaigns);
        TestSupport.tap(main, R.id.rlCar);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        Recepcion saved = reception(main.recepcion.getId());
        assertEquals("45210", saved.getKms());
        assertEquals("L12", saved.getKeytag());
        assertEquals("50", saved.getCombustible());

        // Back on the header, the kms typed bring up the maintenance programs tile and its list.
        TestSupport.tap(main, R.id.rlMain);
        TestSupport.waitFor(() -> main.findViewById(R.id.clMaintenancePrograms) != null
                && main.findViewById(R.id.clMaintenancePrograms).isShown());
        TestSupport.tap(main, R.id.clMaintenancePrograms);
        Intent programs = ReceptionSupport.waitForStarted(main, MaintenancePrograms.class);
        MaintenancePrograms plan = Robolectric.buildActivity(MaintenancePrograms.class, programs).setup().get();
        LinearLayout rows = plan.findViewById(R.id.llList);
        TestSupport.waitFor(() -> rows.getChildCount() > 0 && !TestSupport.dialogShowing());
        assertTrue(text(TestSupport.shown(rows.getChildAt(0))).contains("MP45"));
        TestSupport.tap(plan, R.id.btnAccept);
        assertTrue(plan.isFinishing());
    }

    /** An operation picked in SearchAction offers its suggested elements; the one taken is added with the action. */
    @Test
    public void actionLineWithItsSuggestedElements() {
        MainActivity main = ReceptionSupport.newReception("7002RCP");
        LinearLayout rows = ReceptionSupport.actionRows(main);
        int before = rows.getChildCount();
        TestSupport.tap(main, R.id.btAddAveria);
        TestSupport.waitFor(() -> rows.getChildCount() > before);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        ((EditText) TestSupport.shown(row.findViewById(R.id.etDescripcionNonClearable))).requestFocus();
        Intent search = ReceptionSupport.waitForStarted(main, SearchAction.class);
        SearchAction searching = Robolectric.buildActivity(SearchAction.class, search).setup().get();
        TestSupport.type(searching, R.id.etSearch, "Mantenimiento");
        TestSupport.tap(searching, R.id.btnSearch);
        ListView found = TestSupport.shown(searching, R.id.lvActions);
        TestSupport.waitFor(() -> found.getChildCount() > 0);
        found.performItemClick(TestSupport.shown(found.getChildAt(0)), 0, 0);
        TestSupport.tap(searching, R.id.btnaceptar);
        ReceptionSupport.returnResult(main, search, searching);

        Intent offered = ReceptionSupport.waitForStarted(main, ActionBaseElement.class);
        ActionBaseElement elements = Robolectric.buildActivity(ActionBaseElement.class, offered).setup().get();
        ListView list = TestSupport.shown(elements, R.id.lvActionBaseElements);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertEquals(elements.getString(R.string.title_kits), ((TextView) TestSupport.shown(list.getChildAt(0).findViewById(R.id.tvCategory))).getText().toString());
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.btnAdd));
        TestSupport.tap(elements, R.id.btnAccept);
        TestSupport.waitFor(elements::isFinishing);
        ReceptionSupport.returnResult(main, offered, elements);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        Averia action = action(main, "Mantenimiento periodico");
        assertEquals("MANTENIMIENTO PERIODICO", action.getAveria().toUpperCase());
        assertEquals(1L, action.action_base_id);
        assertEquals(1, action.getKits().size());
    }

    /** Gated (user secciones, sections on): an action line's type and section are picked in ActionSectionType and saved. */
    @Test
    public void actionSectionPicked() {
        MainActivity main = ReceptionSupport.newReception("secciones", "secciones1", "7012RCP");
        ReceptionSupport.closeOffers(main);
        View row = ReceptionSupport.addAction(main, "Revisar luces");
        EditText type = TestSupport.shown(row.findViewById(R.id.etTipo));
        type.requestFocus();
        Intent opened = ReceptionSupport.waitForStarted(main, ActionSectionType.class);
        ActionSectionType picking = Robolectric.buildActivity(ActionSectionType.class, opened).setup().get();
        android.widget.Spinner sections = TestSupport.shown(picking, R.id.spSectionType);
        TestSupport.shown(picking, R.id.spActionType);
        assertEquals("Electricidad", ((ifs.ra.obj.Section) sections.getSelectedItem()).getDescription());
        TestSupport.tap(picking, R.id.btnAccept);
        ReceptionSupport.returnResult(main, opened, picking);
        TestSupport.tap(main, R.id.rlCar);

        // Leaving the tab saves the lines on their own thread: read back until the server holds the section.
        TestSupport.waitFor(() -> Long.valueOf(301).equals(action(main, "Revisar luces").getSection()));
    }

    /** A damage marked on the diagram with its type is saved with the reception. */
    @Test
    public void damageMarkedOnTheDiagram() {
        MainActivity main = ReceptionSupport.newReception("7003RCP");
        TestSupport.tap(main, R.id.rlCar);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(main, R.id.clVerde);
        touch(TestSupport.shown(main, R.id.car_points), 0.5f, 0.5f);
        TestSupport.tap(main, R.id.rlMain);

        // The damages are sent on their own thread: read back until the server holds the one marked.
        TestSupport.waitFor(() -> reception(main.recepcion.getId()).getlPuntosDesperfectos().size() == 1);
        assertEquals(Integer.valueOf(3), reception(main.recepcion.getId()).getlPuntosDesperfectos().get(0).getTipo());
    }

    /** An inspection item rated red in the checklist tab is stored on the server. */
    @Test
    public void checklistItemRated() {
        MainActivity main = ReceptionSupport.newReception("7004RCP");
        TestSupport.tap(main, R.id.rlChecklist);
        ListView items = TestSupport.shown(main, R.id.lvdetalle);
        TestSupport.waitFor(() -> items.getChildCount() > 0 && !TestSupport.dialogShowing());
        TestSupport.tap(items.getChildAt(0).findViewById(R.id.detalle_red));
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        Ipv checklist = main.recepcion.getIpvs().get(0);
        SyncHandlerGetChecklistRA get = new SyncHandlerGetChecklistRA(RuntimeEnvironment.getApplication(), null);
        TestSupport.Reply reply = new TestSupport.Reply();
        get.setDelegate(reply);
        Ipv asked = new Ipv();
        asked.setId(checklist.getId());
        asked.setImportador(checklist.getImportador());
        get.setIpv(asked);
        // The rating is sent on its own call: read the checklist back until the server holds it.
        TestSupport.waitFor(() -> reply.run(get) && get.getIpv().getMaestros().get(0).getDetalles().get(0).getStatus() == 3);
    }

    /** A wheel rated red on the tyres tab is saved with its depth. */
    @Test
    public void tyreDepthIsSaved() {
        MainActivity main = ReceptionSupport.newReception("7005RCP");
        TestSupport.tap(main, R.id.rlRuedas);
        // The tab reloads the wheels when it resumes: a light tapped before that reply is overwritten.
        TestSupport.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof ifs.ra.fragments.RuedasFragment
                && main.getFragmentManager().findFragmentById(R.id.container).isResumed() && !TestSupport.dialogShowing());
        LinearLayout lights = (LinearLayout) ((LinearLayout) TestSupport.shown(main, R.id.rueda1_view)).getChildAt(0);
        TestSupport.tap(lights.getChildAt(2));
        TestSupport.tap(main, R.id.rlMain);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        // Red stands for the lowest depths: the wheel is saved with the depth that red stands for
        // (the save goes on its own thread: read back until the server holds it).
        TestSupport.waitFor(() -> Math.abs(Double.parseDouble(reception(main.recepcion.getId()).getRueda1_mm()) - 1.6) < 0.01);
    }

    /** A tractor shows its four wheels on the tyres tab. */
    @Test
    public void tractorTyreTab() {
        MainActivity tractor = ReceptionSupport.receptionFor("3301TRC");
        TestSupport.tap(tractor, R.id.rlRuedas);
        TestSupport.waitFor(() -> tractor.findViewById(R.id.rueda1_view) != null && !TestSupport.dialogShowing());
        TestSupport.shown(tractor, R.id.rueda1_view);
        TestSupport.shown(tractor, R.id.rueda4_view);
    }

    private static java.util.ArrayList<ifs.ra.obj.WFWheel> wheels(MainActivity main) {
        ifs.ra.sync.SyncHandlerWFWheelList list = new ifs.ra.sync.SyncHandlerWFWheelList(RuntimeEnvironment.getApplication(), null);
        TestSupport.Reply reply = new TestSupport.Reply();
        list.setDelegate(reply);
        list.setRefId(Long.parseLong(main.recepcion.getId()));
        list.setSource((short) 0);
        assertTrue(reply.run(list));
        return list.getWheels();
    }

    /** An oil level set in Niveles is saved with the reception. */
    @Test
    public void fluidLevelsAreSaved() {
        MainActivity main = ReceptionSupport.newReception("7006RCP");
        TestSupport.tap(main, R.id.rlLevels);
        Intent opened = ReceptionSupport.waitForStarted(main, Niveles.class);
        Niveles levels = Robolectric.buildActivity(Niveles.class, opened).setup().get();
        drag(TestSupport.shown(levels, R.id.vbAceite), 0.75f);
        TestSupport.tap(levels, R.id.btnaceptar);
        ReceptionSupport.returnResult(main, opened, levels);
        TestSupport.tap(main, R.id.rlCar);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        assertEquals(75.0, reception(main.recepcion.getId()).getAceite(), 0.01);
    }

    /** A photo taken with the camera, kept in Savephoto, is uploaded to the reception's gallery and opens in AmpliarFoto. */
    @Test
    public void photoTakenKeptAndEnlarged() {
        MainActivity main = ReceptionSupport.newReception("7007RCP");
        MediaGallery gallery = openGallery(main);
        TestSupport.tap(gallery, R.id.imgfoto);
        Intent shooting = ReceptionSupport.waitForStarted(gallery, Fotoapparat_c.class);
        Fotoapparat_c camera = Robolectric.buildActivity(Fotoapparat_c.class, shooting).setup().get();
        TestSupport.tap(camera, R.id.btnCapturar);
        Intent review = ReceptionSupport.waitForStarted(camera, Savephoto.class);
        Savephoto kept = Robolectric.buildActivity(Savephoto.class, review).setup().get();
        TestSupport.tap(kept, R.id.ivguardar);
        TestSupport.waitFor(kept::isFinishing);
        ReceptionSupport.returnResult(camera, review, kept);
        TestSupport.waitFor(camera::isFinishing);
        ReceptionSupport.returnResult(gallery, shooting, camera);
        GridView grid = TestSupport.shown(gallery, R.id.gridView);
        TestSupport.waitFor(() -> grid.getChildCount() == 1 && !TestSupport.dialogShowing());

        SyncHandlerGetListaFotos held = new SyncHandlerGetListaFotos(RuntimeEnvironment.getApplication(), null);
        TestSupport.Reply reply = new TestSupport.Reply();
        held.setDelegate(reply);
        held.setId(main.recepcion.getId());
        held.setSource(0);
        assertTrue(reply.run(held));
        assertEquals(1, held.getFotos().size());

        // The cell shows its progress until the photo has its id on the server and is uploaded.
        TestSupport.waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.ivImage).isShown());
        ReceptionSupport.waitForUploads();
        grid.performItemClick(TestSupport.shown(grid.getChildAt(0)), 0, 0);
        Intent enlarged = ReceptionSupport.waitForStarted(gallery, AmpliarFoto.class);
        AmpliarFoto photo = Robolectric.buildActivity(AmpliarFoto.class, enlarged).setup().get();
        android.widget.ImageView enlargedPhoto = TestSupport.shown(photo, R.id.ivFoto);
        TestSupport.waitFor(() -> enlargedPhoto.getDrawable() != null);
        TestSupport.tap(photo, R.id.btnCloseDialog);
        assertTrue(photo.isFinishing());
    }

    /** Signing a reception that lacks its mandatory data shows the warnings first. */
    @Test
    public void validationShowsTheWarnings() {
        MainActivity main = ReceptionSupport.newReception("7021RCP");
        TestSupport.tap(main, R.id.btnFirma);
        Intent opened = ReceptionSupport.waitForStarted(main, Warnings.class);
        Warnings warnings = Robolectric.buildActivity(Warnings.class, opened).setup().get();
        LinearLayout missing = TestSupport.shown(warnings, R.id.llMandatoryFieldsContainer);
        assertTrue(TestSupport.shown(missing.getChildAt(0)) != null);
        assertTrue(text(missing).contains(warnings.getString(R.string.title_kms_mandatory)));
        TestSupport.tap(warnings, R.id.btnaceptar);
        assertTrue(warnings.isFinishing());
    }

    /** At 1280x800 the reception takes its 16:10 layouts: the action rows, Niveles and Warnings show. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void receptionScreensAt1280x800() {
        MainActivity main = ReceptionSupport.newReception("7080RCP");
        View row = ReceptionSupport.addAction(main, "Cambio de escobillas");
        TestSupport.shown(row.findViewById(R.id.btnKits));
        TestSupport.tap(main, R.id.rlLevels);
        Intent levels = ReceptionSupport.waitForStarted(main, Niveles.class);
        Niveles niveles = Robolectric.buildActivity(Niveles.class, levels).setup().get();
        TestSupport.shown(niveles, R.id.vbAceite);
        TestSupport.shown(niveles, R.id.btnaceptar);
        TestSupport.tap(main, R.id.btnFirma);
        Intent opened = ReceptionSupport.waitForStarted(main, Warnings.class);
        Warnings warnings = Robolectric.buildActivity(Warnings.class, opened).setup().get();
        TestSupport.shown(warnings, R.id.llMandatoryFieldsContainer);
        TestSupport.shown(warnings, R.id.btnaceptar);
        // The acceptance screens' list of the vehicle's clients takes its 16:10 row too.
        VehicleClientAdapter clients = new VehicleClientAdapter(warnings);
        clients.add(new Client());
        assertTrue(text(clients.getDropDownView(0, null, null)).contains(warnings.getString(R.string.title_vehicle_client_owner)));
    }

    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        return all.toString();
    }

    /** Taps the view at the given share of its width and height, as a finger does (raw coordinates on the screen). */
    private static void touch(View view, float across, float down) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() * across, y = at[1] + view.getHeight() * down;
        long now = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent lift = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        press.offsetLocation(-at[0], -at[1]);
        lift.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(press);
        view.dispatchTouchEvent(lift);
        TestSupport.waitFor(() -> true);
    }

    /** Touches the fuel bar at the given share of its height from the bottom, as the advisor's finger does. */
    private static void drag(View bar, float fromBottom) {
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        float x = bar.getWidth() / 2f, y = bar.getHeight() * (1 - fromBottom);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.waitFor(() -> true);
    }

    /** The action line of the reception, as the stand-in server now holds it, with this description. */
    private static Averia action(MainActivity main, String description) {
        for (Averia a : reception(main.recepcion.getId()).getAverias())
            if (a.getAveria().equalsIgnoreCase(description)) return a;
        throw new AssertionError("no action " + description);
    }

    /** The reception as the stand-in server now holds it, read through the app's own call. */
    private static Recepcion reception(String id) {
        SyncHandlerGetRecepcio get = new SyncHandlerGetRecepcio(RuntimeEnvironment.getApplication(), null);
        get.setId_ra(id);
        TestSupport.Reply reply = new TestSupport.Reply();
        get.setDelegate(reply);
        assertTrue(reply.run(get));
        return get.getRecepcion();
    }

    /**
     * The rest of the header (user cabecera, header sections on; seeded truck 55H1CAM of a client with a status
     * and a custom notification): the client status and custom notification screens list them;
     * running hours, the section picked and the ITV date picked in DateSelector are saved.
     */
    @Test
    public void truckHeaderWithClientStatusNoticesItvAndSection() {
        MainActivity main = ReceptionSupport.receptionFor("cabecera", "cabecera1", "55H1CAM", () -> { });
        TestSupport.shown(main, R.id.etnor);
        TestSupport.tap(main, R.id.btnClientStatus);
        Intent status = ReceptionSupport.waitForStarted(main, ClientStatus.class);
        ClientStatus statusScreen = Robolectric.buildActivity(ClientStatus.class, status).setup().get();
        assertTrue(text(TestSupport.shown(statusScreen, R.id.llClientStatus)).contains("Pago a 30 dias"));
        TestSupport.tap(statusScreen, R.id.btnAccept);
        ReceptionSupport.returnResult(main, status, statusScreen);

        TestSupport.waitFor(() -> main.findViewById(R.id.clNotification).isShown());
        TestSupport.tap(main, R.id.clNotification);
        Intent notices = ReceptionSupport.waitForStarted(main, Custom_notifications.class);
        Custom_notifications noticesScreen = Robolectric.buildActivity(Custom_notifications.class, notices).setup().get();
        ListView list = TestSupport.shown(noticesScreen, R.id.lvlistnotification);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertTrue(text(TestSupport.shown(list.getChildAt(0))).contains("Precinto del tacografo"));
        TestSupport.tap(noticesScreen, R.id.btnCloseDialog);
        ReceptionSupport.returnResult(main, notices, noticesScreen);

        TestSupport.type(main, R.id.etRunningHours, "1250");
        TestSupport.<android.widget.Spinner>shown(main, R.id.sptipodehoja).setSelection(1);
        TestSupport.tap(main, R.id.clItv);
        Intent itv = ReceptionSupport.waitForStarted(main, DateSelector.class);
        DateSelector picker = Robolectric.buildActivity(DateSelector.class, itv).setup().get();
        TestSupport.tap(picker, R.id.btnNextMonth);
        TestSupport.tap(picker, R.id.btnaceptar);
        String picked = shadowOf(picker).getResultIntent().getStringExtra("fecha");
        ReceptionSupport.returnResult(main, itv, picker);
        TestSupport.tap(main, R.id.rlCar);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        Recepcion saved = reception(main.recepcion.getId());
        assertEquals(1250.0, saved.getRunningHours(), 0.001);
        assertEquals(Long.valueOf(5501), saved.getSectionId());
        ifs.ra.sync.SyncHandlerGetMatricula vehicle = new ifs.ra.sync.SyncHandlerGetMatricula(RuntimeEnvironment.getApplication(), null);
        vehicle.setMat(new ifs.ra.obj.Vehicle());
        vehicle.setMatricula("55H1CAM");
        TestSupport.Reply reply = new TestSupport.Reply();
        vehicle.setDelegate(reply);
        assertTrue(reply.run(vehicle));
        assertEquals(picked, ifs.ra.Utils.formatDateWithouTime(vehicle.getMat().getItv()));
    }

    /** The motorbike's tyres tab is MotoTyresFragment; the depth a wheel's light gives it and the winter tyre type are saved with the reception. */
    @Test
    public void motorbikeTyreDepth() {
        MainActivity main = ReceptionSupport.receptionFor("4550MTO");
        TestSupport.tap(main, R.id.rlRuedas);
        TestSupport.waitFor(() -> main.findViewById(R.id.ruedaRec_view) != null && !TestSupport.dialogShowing());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ifs.ra.fragments.MotoTyresFragment);
        LinearLayout wheel = TestSupport.shown(main, R.id.rueda2_view);
        TestSupport.tap(((LinearLayout) wheel.getChildAt(0)).getChildAt(1));
        TestSupport.tap(((LinearLayout) wheel.getChildAt(1)).getChildAt(0));
        String depth = ((EditText) ((LinearLayout) wheel.getChildAt(1)).getChildAt(1)).getText().toString();
        // The tyre type: winter, from the menu the special tyres tile opens.
        TestSupport.tap(main, R.id.clWinter);
        TestSupport.tap(main, R.id.clMenuTyresWinter);
        TestSupport.tap(main, R.id.rlMain);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        // Orange and one step up: the rear wheel is saved with the depth the tab shows.
        assertTrue(depth, Double.parseDouble(depth.replace(",", ".")) > 0);
        TestSupport.waitFor(() -> reception(main.recepcion.getId()).getInvierno() == 1);
        assertEquals(Double.parseDouble(depth.replace(",", ".")), Double.parseDouble(reception(main.recepcion.getId()).getRueda2_mm()), 0.01);
    }

    /** A bus's tyres tab adds an axle and deletes it again; the server holds each change. (A trailer's or truck's tab, MultiTyresFragment, is in wheelDataSaved.) */
    @Test
    public void busAxles() {
        MainActivity main = ReceptionSupport.receptionFor("3303BUS");
        ViewGroup axles = tyresTab(main);
        int before = wheels(main).size();
        TestSupport.tap(main, R.id.tvAddAxel);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing() && main.findViewById(R.id.tvAddAxel).isEnabled());
        java.util.List<ifs.ra.obj.WFWheel> added = wheels(main);
        assertEquals(before + 2, added.size());
        assertEquals(2, added.get(added.size() - 1).getAxel());

        // The new axle is drawn last: its minus button takes it away.
        View remove = null;
        for (int i = 0; i < axles.getChildCount(); i++)
            if (axles.getChildAt(i) instanceof android.widget.ImageView
                    && shadowOf(((android.widget.ImageView) axles.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.ruedas_selector_minus)
                remove = axles.getChildAt(i);
        TestSupport.tap(remove);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing() && wheels(main).size() == before);
        for (ifs.ra.obj.WFWheel w : wheels(main)) assertTrue(w.getAxel() < 2);

        // Re-created with the tab showing (the tablet turned), the bus is drawn at the laid-out size.
        android.os.Bundle state = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        assertTrue(((ViewGroup) again.findViewById(R.id.wheels_container)).getChildAt(0).getLayoutParams().width > 0);
    }

    /** WheelData sets an axle's state and size for all its wheels; they are saved and handed back to the tab. */
    @Test
    public void wheelDataSaved() {
        MainActivity main = ReceptionSupport.receptionFor("3304REM");
        ViewGroup axles = tyresTab(main);
        Object tab = main.getFragmentManager().findFragmentById(R.id.container);
        View wheel = null;
        for (int i = 0; i < axles.getChildCount() && wheel == null; i++)
            if (shadowOf(axles.getChildAt(i)).getOnClickListener() == tab) wheel = axles.getChildAt(i);
        TestSupport.tap(wheel);
        Intent opened = ReceptionSupport.waitForStarted(main, WheelData.class);
        short axle = opened.getShortExtra("axel", (short) -1);
        WheelData data = Robolectric.buildActivity(WheelData.class, opened).setup().get();
        TestSupport.tap(data, R.id.iv_axel_status_red);
        TestSupport.type(data, R.id.etWidth, "385");
        TestSupport.type(data, R.id.etAspectRatio, "65");
        TestSupport.type(data, R.id.et_axel_depth, "3.5");
        TestSupport.tap(data, R.id.btn_all);
        TestSupport.tap(data, R.id.btnaceptar);
        TestSupport.waitFor(data::isFinishing);
        ReceptionSupport.returnResult(main, opened, data);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        int saved = 0;
        for (ifs.ra.obj.WFWheel w : wheels(main)) {
            if (w.getAxel() != axle) continue;
            saved++;
            assertEquals(385.0, w.getWidth(), 0.01);
            assertEquals(65.0, w.getAspectRatio(), 0.01);
            assertEquals(3.5, w.getDepth(), 0.01);
            assertEquals(2, (int) w.getStatus());
        }
        assertTrue(saved > 0);
    }

    /** At 16:10, WheelData takes its wide layout, with the axle's values, its wheels and accept showing. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void wheelDataAt1610() {
        MainActivity main = ReceptionSupport.receptionFor("3304REM");
        ViewGroup axles = tyresTab(main);
        Object tab = main.getFragmentManager().findFragmentById(R.id.container);
        for (int i = 0; i < axles.getChildCount(); i++)
            if (shadowOf(axles.getChildAt(i)).getOnClickListener() == tab) {
                TestSupport.tap(axles.getChildAt(i));
                break;
            }
        WheelData data = Robolectric.buildActivity(WheelData.class, ReceptionSupport.waitForStarted(main, WheelData.class)).setup().get();
        TestSupport.shown(data, R.id.btn_all);
        LinearLayout wheels = TestSupport.shown(data, R.id.llWheelsList);
        TestSupport.shown(wheels.getChildAt(wheels.getChildCount() - 1).findViewById(R.id.et_depth));
        TestSupport.shown(data, R.id.btnaceptar);
    }

    /** The warning date picked in DateSelector from the tyres tab is saved with the reception. */
    @Test
    public void tyreWarningDate() {
        MainActivity main = ReceptionSupport.receptionFor("4550MTO");
        TestSupport.tap(main, R.id.rlRuedas);
        TestSupport.waitFor(() -> main.findViewById(R.id.clWarningDate) != null && !TestSupport.dialogShowing());
        TestSupport.tap(main, R.id.clWarningDate);
        Intent opened = ReceptionSupport.waitForStarted(main, DateSelector.class);
        DateSelector dates = Robolectric.buildActivity(DateSelector.class, opened).setup().get();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DATE, 45);
        ((android.widget.DatePicker) TestSupport.shown(dates, R.id.datePicker)).updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        TestSupport.tap(dates, R.id.btnaceptar);
        ReceptionSupport.returnResult(main, opened, dates);
        TestSupport.tap(main, R.id.rlMain);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        String picked = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(day.getTime());
        TestSupport.waitFor(() -> String.valueOf(reception(main.recepcion.getId()).getFechaAviso()).startsWith(picked));
    }

    /** Backing out of the warning-date selector of a car's tyres tab leaves the tab working: the selector opens again. */
    @Test
    public void tyreWarningDateBackedOutOf() {
        MainActivity main = ReceptionSupport.newReception("7009RCP");
        TestSupport.tap(main, R.id.rlRuedas);
        TestSupport.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof ifs.ra.fragments.RuedasFragment
                && main.getFragmentManager().findFragmentById(R.id.container).isResumed() && !TestSupport.dialogShowing());
        TestSupport.tap(main, R.id.clWarningDate);
        Intent opened = ReceptionSupport.waitForStarted(main, DateSelector.class);
        DateSelector dates = Robolectric.buildActivity(DateSelector.class, opened).setup().get();
        dates.onBackPressed();
        ReceptionSupport.returnResult(main, opened, dates);
        TestSupport.tap(main, R.id.clWarningDate);
        ReceptionSupport.waitForStarted(main, DateSelector.class);
    }

    /** Opens the tyres tab of a truck or trailer and waits until its axles are drawn. */
    private static ViewGroup tyresTab(MainActivity main) {
        TestSupport.tap(main, R.id.rlRuedas);
        TestSupport.waitFor(() -> main.findViewById(R.id.wheels_container) != null);
        ViewGroup axles = TestSupport.shown(main, R.id.wheels_container);
        TestSupport.waitFor(() -> axles.getChildCount() > 0 && !TestSupport.dialogShowing());
        return axles;
    }

    /** An audio recorded from the reception's gallery is saved, uploaded as the reception's media and listed in the gallery. */
    @Test
    public void audioRecordedKeptInTheGallery() throws Exception {
        MainActivity main = ReceptionSupport.newReception("55M0001");
        MediaGallery gallery = openGallery(main);
        TestSupport.tap(gallery, R.id.imgAudio);
        Intent recording = ReceptionSupport.waitForStarted(gallery, AudioRecorder.class);
        AudioRecorder recorder = Robolectric.buildActivity(AudioRecorder.class, recording).setup().get();
        TestSupport.tap(recorder, R.id.btnStartRecord);
        // The microphone fills the recorder's file while it records (Robolectric's recorder writes nothing).
        byte[] sound = "ftypM4A audio of the advisor".getBytes();
        java.nio.file.Files.write(recorder.audioFile.toPath(), sound);
        TestSupport.tap(recorder, R.id.btnStopRecord);
        TestSupport.waitFor(recorder::isFinishing);
        ReceptionSupport.returnResult(gallery, recording, recorder);
        GridView grid = TestSupport.shown(gallery, R.id.gridView);
        TestSupport.waitFor(() -> grid.getChildCount() == 1 && !TestSupport.dialogShowing());

        ifs.ra.obj.Foto held = uploadedMedia(main);
        assertTrue(held.getIsAudio());
        assertTrue(held.getKeyname().endsWith(".mp3"));
        assertTrue(java.util.Arrays.equals(sound, read(held.getUrlVideo())));
    }

    /**
     * A shot is annotated before it is kept: Savephoto's edit opens Modificarfoto, Colores gives
     * blue, a stroke is drawn, and the edited picture is the one the reception's gallery uploads.
     */
    @Test
    public void photoAnnotatedBeforeKept() throws Exception {
        MainActivity main = ReceptionSupport.newReception("55M0002");
        MediaGallery gallery = openGallery(main);
        TestSupport.tap(gallery, R.id.imgfoto);
        Intent shooting = ReceptionSupport.waitForStarted(gallery, Fotoapparat_c.class);
        Fotoapparat_c camera = Robolectric.buildActivity(Fotoapparat_c.class, shooting).setup().get();
        TestSupport.tap(camera, R.id.btnCapturar);
        Intent review = ReceptionSupport.waitForStarted(camera, Savephoto.class);
        Savephoto kept = Robolectric.buildActivity(Savephoto.class, review).setup().get();
        TestSupport.tap(kept, R.id.iveditar);
        Intent editing = ReceptionSupport.waitForStarted(kept, Modificarfoto.class);
        Modificarfoto editor = Robolectric.buildActivity(Modificarfoto.class, editing).setup().get();
        TestSupport.waitFor(() -> editor.ivBackground.getDrawable() != null);
        TestSupport.tap(editor, R.id.ipintar);
        Intent picking = ReceptionSupport.waitForStarted(editor, Colores.class);
        Colores colours = Robolectric.buildActivity(Colores.class, picking).setup().get();
        TestSupport.tap(colours, R.id.imbazul);
        ReceptionSupport.returnResult(editor, picking, colours);
        stroke(TestSupport.shown(editor, R.id.dlc));
        TestSupport.tap(editor, R.id.iguardar);
        ReceptionSupport.returnResult(kept, editing, editor);
        String edited = shadowOf(editor).getResultIntent().getStringExtra("FOTO");
        assertTrue(new java.io.File(edited).exists());
        TestSupport.tap(kept, R.id.ivguardar);
        TestSupport.waitFor(kept::isFinishing);
        assertEquals(edited, shadowOf(kept).getResultIntent().getStringExtra("PATH"));
        ReceptionSupport.returnResult(camera, review, kept);
        TestSupport.waitFor(camera::isFinishing);
        ReceptionSupport.returnResult(gallery, shooting, camera);
        GridView grid = TestSupport.shown(gallery, R.id.gridView);
        TestSupport.waitFor(() -> grid.getChildCount() == 1 && !TestSupport.dialogShowing());

        ifs.ra.obj.Foto held = uploadedMedia(main);
        assertTrue(held.getKeyname().endsWith("_editar.jpeg"));
        byte[] uploaded = read(held.getUrlVideo());
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertTrue("the blue stroke is in the uploaded picture", hasBlue(picture));
    }

    /**
     * A video filmed with the tablet's camera app from the reception's gallery is uploaded with
     * its first frame, listed, and opens in Vervideos (its playback needs a renderer Robolectric
     * lacks, so only the screen is checked).
     */
    @Test
    public void videoFilmedKeptAndOpened() throws Exception {
        // The tablet's camera app, which films for the gallery.
        android.content.pm.ResolveInfo camcorder = new android.content.pm.ResolveInfo();
        camcorder.activityInfo = new android.content.pm.ActivityInfo();
        camcorder.activityInfo.packageName = "com.android.camera2";
        camcorder.activityInfo.name = "com.android.camera.VideoCamera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE), camcorder);
        MainActivity main = ReceptionSupport.newReception("55M0003");
        MediaGallery gallery = openGallery(main);
        TestSupport.tap(gallery, R.id.imgVideo);
        TestSupport.waitFor(() -> shadowOf(gallery).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult filming = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, filming.intent.getAction());
        // The camera app films into the file the gallery gave it; its first frame is what Android reads back.
        byte[] film = "ftypmp42 video of the car".getBytes();
        java.nio.file.Files.write(gallery.videoFile.toPath(), film);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.GRAY);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(gallery.videoFile.getAbsolutePath(), 1L, frame);
        shadowOf(gallery).receiveResult(filming.intent, android.app.Activity.RESULT_OK, null);
        GridView grid = TestSupport.shown(gallery, R.id.gridView);
        TestSupport.waitFor(() -> grid.getChildCount() == 1 && !TestSupport.dialogShowing());

        ifs.ra.obj.Foto held = uploadedMedia(main);
        assertTrue(held.getIsVideo());
        assertTrue(java.util.Arrays.equals(film, read(held.getUrlVideo())));

        grid.performItemClick(TestSupport.shown(grid.getChildAt(0)), 0, 0);
        Intent watching = ReceptionSupport.waitForStarted(gallery, Vervideos.class);
        Vervideos video = Robolectric.buildActivity(Vervideos.class, watching).setup().get();
        // Uploaded, the local copy is gone: the player gets the film as downloaded back from S3.
        org.robolectric.shadows.ShadowVideoView player = shadowOf((android.widget.VideoView) TestSupport.shown(video, R.id.video));
        TestSupport.waitFor(() -> player.getVideoURIString() != null);
        assertTrue(java.util.Arrays.equals(film, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(player.getVideoURIString()))));
        TestSupport.tap(video, R.id.btnCloseDialog);
        assertTrue(video.isFinishing());
    }

    /**
     * Each test has its own folders, but FileProvider keeps the roots it first read for the whole
     * run (a static cache): forgets them, so the gallery's camera and video files resolve in this test.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the reception's gallery from its media button, with the tablet's storage, camera and microphone allowed. */
    private static MediaGallery openGallery(MainActivity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ReceptionSupport.startWorkManager();
        TestSupport.tap(main, R.id.btnCamara);
        Intent opened = ReceptionSupport.waitForStarted(main, MediaGallery.class);
        MediaGallery gallery = Robolectric.buildActivity(MediaGallery.class, opened).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        return gallery;
    }

    /** The reception's only media, as the stand-in server holds it once the app reports it uploaded (status 3). */
    private static ifs.ra.obj.Foto uploadedMedia(MainActivity main) {
        ifs.ra.obj.Foto[] media = new ifs.ra.obj.Foto[1];
        TestSupport.waitFor(() -> {
            SyncHandlerGetListaFotos held = new SyncHandlerGetListaFotos(RuntimeEnvironment.getApplication(), null);
            TestSupport.Reply reply = new TestSupport.Reply();
            held.setDelegate(reply);
            held.setId(main.recepcion.getId());
            held.setSource(0);
            assertTrue(reply.run(held));
            assertTrue(held.getFotos().size() <= 1);
            media[0] = held.getFotos().isEmpty() ? null : held.getFotos().get(0);
            return media[0] != null && media[0].getStatus() == 3;
        });
        ReceptionSupport.waitForUploads();
        return media[0];
    }

    /** The file the S3 stand-in holds at this address. */
    private static byte[] read(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Draws a finger stroke across the middle of the view. */
    private static void stroke(View view) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.2f, y, 0));
        for (int step = 1; step < 10; step++)
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, view.getWidth() * (0.2f + step * 0.06f), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y, 0));
        TestSupport.waitFor(() -> true);
    }

    /** Whether the picture holds a plainly blue pixel (the upload may recompress it). */
    private static boolean hasBlue(android.graphics.Bitmap picture) {
        for (int x = 0; x < picture.getWidth(); x++)
            for (int y = 0; y < picture.getHeight(); y++) {
                int c = picture.getPixel(x, y);
                if (android.graphics.Color.blue(c) > 200 && android.graphics.Color.red(c) < 60 && android.graphics.Color.green(c) < 60) return true;
            }
        return false;
    }
}
