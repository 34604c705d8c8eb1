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

import org.junit.After;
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
import ifs.ra.TestSupport;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.Recepcion;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerGetListaFotos;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceptionJobsTest extends ifs.ra.ServerTest {

    public ReceptionJobsTest() {
        super(true);
    }

    /**
     * C1: kms, key tag and fuel set in the header are saved with the reception when the advisor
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
        LinearLayout rows = TestSupport.shown(plan, R.id.llList);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        assertTrue(text(TestSupport.shown(rows.getChildAt(0))).contains("MP45"));
        TestSupport.tap(plan, R.id.btnAccept);
        assertTrue(plan.isFinishing());
    }

    /** C2: an operation picked in SearchAction offers its suggested elements; the one taken is added with the action. */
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
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.btnAdd));
        TestSupport.tap(elements, R.id.btnAccept);
        TestSupport.waitFor(elements::isFinishing);
        ReceptionSupport.returnResult(main, offered, elements);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        Averia action = action(main, "Mantenimiento periodico");
        assertEquals("MANTENIMIENTO PERIODICO", action.getAveria().toUpperCase());
        assertEquals(1L, action.action_base_id);
    }

    /** C2, gated (user secciones, sections on): an action line's type and section are picked in ActionSectionType and saved. */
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
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        assertEquals(Long.valueOf(301), action(main, "Revisar luces").getSection());
    }

    /** C3: a damage marked on the diagram with its type is saved with the reception. */
    @Test
    public void damageMarkedOnTheDiagram() {
        MainActivity main = ReceptionSupport.newReception("7003RCP");
        TestSupport.tap(main, R.id.rlCar);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(main, R.id.clVerde);
        touch(TestSupport.shown(main, R.id.car_points), 0.5f, 0.5f);
        TestSupport.tap(main, R.id.rlMain);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        java.util.List<ifs.ra.obj.PuntosDesperfectos> damages = reception(main.recepcion.getId()).getlPuntosDesperfectos();
        assertEquals(1, damages.size());
        assertEquals(Integer.valueOf(3), damages.get(0).getTipo());
    }

    /** C4: an inspection item rated red in the checklist tab is stored on the server. */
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

    /** C5: a wheel rated red on the tyres tab is saved with its depth. */
    @Test
    public void tyreDepthIsSaved() {
        MainActivity main = ReceptionSupport.newReception("7005RCP");
        TestSupport.tap(main, R.id.rlRuedas);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        LinearLayout lights = (LinearLayout) ((LinearLayout) TestSupport.shown(main, R.id.rueda1_view)).getChildAt(0);
        TestSupport.tap(lights.getChildAt(2));
        TestSupport.tap(main, R.id.rlMain);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());

        // Red stands for the lowest depths: the wheel is saved with the depth that red stands for.
        assertEquals(1.6, Double.parseDouble(reception(main.recepcion.getId()).getRueda1_mm()), 0.01);
    }

    /** C5: a truck's tyres tab draws its axles; an axle added there is held by the server, and a wheel opens WheelData for its axle. */
    @Test
    public void truckAxles() {
        MainActivity main = ReceptionSupport.receptionFor("3302CAM");
        TestSupport.tap(main, R.id.rlRuedas);
        TestSupport.waitFor(() -> main.findViewById(R.id.wheels_container) != null);
        ViewGroup axles = TestSupport.shown(main, R.id.wheels_container);
        TestSupport.waitFor(() -> axles.getChildCount() > 0 && !TestSupport.dialogShowing());
        int before = wheels(main).size();
        TestSupport.tap(main, R.id.tvAddAxel);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing() && main.findViewById(R.id.tvAddAxel).isEnabled());
        assertTrue(wheels(main).size() > before);

        // The wheels are the images the tab itself listens to (the axle arrows have their own listeners).
        Object tab = main.getFragmentManager().findFragmentById(R.id.container);
        View wheel = null;
        for (int i = 0; i < axles.getChildCount() && wheel == null; i++)
            if (shadowOf(axles.getChildAt(i)).getOnClickListener() == tab) wheel = axles.getChildAt(i);
        TestSupport.tap(wheel);
        Intent opened = ReceptionSupport.waitForStarted(main, WheelData.class);
        assertTrue(opened.getParcelableArrayListExtra("wheels").size() > 0);
    }

    /** C5: a bus shows its axles and a tractor its four wheels on the tyres tab. */
    @Test
    public void busAndTractorTyreTabs() {
        MainActivity bus = ReceptionSupport.receptionFor("3303BUS");
        TestSupport.tap(bus, R.id.rlRuedas);
        TestSupport.waitFor(() -> bus.findViewById(R.id.wheels_container) != null);
        ViewGroup axles = TestSupport.shown(bus, R.id.wheels_container);
        TestSupport.waitFor(() -> axles.getChildCount() > 0 && !TestSupport.dialogShowing());
        bus.finish();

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

    /** C6: an oil level set in Niveles is saved with the reception. */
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

    /** C7: a photo taken with the camera, kept in Savephoto, is uploaded to the reception's gallery and opens in AmpliarFoto. */
    @Test
    public void photoTakenKeptAndEnlarged() {
        MainActivity main = ReceptionSupport.newReception("7007RCP");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // The tablet has its storage mounted, as the camera's files need.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ReceptionSupport.startWorkManager();
        TestSupport.tap(main, R.id.btnCamara);
        Intent opened = ReceptionSupport.waitForStarted(main, MediaGallery.class);
        MediaGallery gallery = Robolectric.buildActivity(MediaGallery.class, opened).setup().get();
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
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

        grid.performItemClick(TestSupport.shown(grid.getChildAt(0)), 0, 0);
        Intent enlarged = ReceptionSupport.waitForStarted(gallery, AmpliarFoto.class);
        AmpliarFoto photo = Robolectric.buildActivity(AmpliarFoto.class, enlarged).setup().get();
        android.widget.ImageView enlargedPhoto = TestSupport.shown(photo, R.id.ivFoto);
        TestSupport.waitFor(() -> enlargedPhoto.getDrawable() != null);
        TestSupport.tap(photo, R.id.btnCloseDialog);
        assertTrue(photo.isFinishing());
        ReceptionSupport.waitForUploads();
    }

    /** C21: signing a reception that lacks its mandatory data shows the warnings first. */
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
}
