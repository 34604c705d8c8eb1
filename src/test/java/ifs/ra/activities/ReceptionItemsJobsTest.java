package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ifs.ra.R;
import ifs.ra.ReceptionSupport;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.obj.Averia;
import ifs.ra.obj.KitTipo;
import ifs.ra.sync.SyncHandlerGetDatosNegociacion;
import ifs.ra.sync.SyncHandlerGetRecepcio;

/** Reception items: each item screen, opened from an action row's button, adds its item to the action. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceptionItemsJobsTest extends ServerTest {
    private MainActivity main;
    private View row;

    /** A new reception of the plate with one action line, whose item button is tapped: returns the screen it opens. */
    private <A extends Activity> A open(String plate, int button, Class<A> screen) {
        return open(ReceptionSupport.newReception(plate), button, screen);
    }

    /** The item button of a new action line on the reception shown: returns the screen it opens. */
    private <A extends Activity> A open(MainActivity reception, int button, Class<A> screen) {
        main = reception;
        ReceptionSupport.addAction(main, "Revision general");
        Intent started = ReceptionSupport.tapItemButton(main, "Revision general", button, screen);
        row = ReceptionSupport.actionRow(main, "Revision general");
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
        TestSupport.waitFor(() -> !busy(main));
    }

    /** Whether the screen's own progress dialog shows (a finished item screen may leave its own behind). */
    private static boolean busy(Activity screen) {
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.getOwnerActivity() == screen;
    }

    /** The reception's items as the server now holds them (the negotiation's read, getDatosNegociacion). */
    private SyncHandlerGetDatosNegociacion held() {
        TestSupport.Reply reply = new TestSupport.Reply();
        SyncHandlerGetDatosNegociacion read = new SyncHandlerGetDatosNegociacion(main, reply);
        read.setId(Long.valueOf(main.recepcion.getId()));
        assertTrue(reply.run(read));
        return read;
    }

    /** The id of the action line added last (the one whose button opened the item screen). */
    private long actionId() {
        return main.recepcion.getAverias().get(main.recepcion.getAverias().size() - 1).getId();
    }

    /** On a brand's kit catalogue (PPSKits, MenuPricingKits): takes the first kit, accepts and hands the screen back. */
    private void takeFirstKit(Activity kits) {
        TestSupport.tap(listRow(kits, R.id.lvKits, 0).findViewById(R.id.btnAdd));
        TestSupport.waitFor(() -> !busy(kits));
        TestSupport.tap(kits, R.id.btnAccept);
        back(kits);
    }

    private static View listRow(Activity screen, int list, int position) {
        ListView view = screen.findViewById(list);
        TestSupport.waitFor(() -> view.getChildCount() > position);
        return view.getChildAt(position);
    }

    /** The kits button opens the catalogue; a kit with an editable price asks it (KitPrice) and goes onto the action. */
    @Test
    public void kitsFromTheCatalogue() {
        KitsTipo kits = open("1111KIT", R.id.btnKits, KitsTipo.class);
        // The kit's description opens its labours and parts (KitParts).
        TestSupport.tap(listRow(kits, R.id.lvlistakits, 0).findViewById(R.id.tvdescrip));
        Intent partsShown = ReceptionSupport.waitForStarted(kits, KitParts.class);
        KitParts parts = Robolectric.buildActivity(KitParts.class, partsShown).setup().get();
        TestSupport.waitFor(() -> !busy(parts));
        assertEquals("K-ACE", ((android.widget.TextView) TestSupport.shown(parts, R.id.tvKit)).getText().toString().split(" ")[0]);
        TestSupport.tap(parts, R.id.btn_ok);
        ReceptionSupport.returnResult(kits, partsShown, parts);
        ReceptionSupport.addFirstKit(kits, "70");
        TestSupport.tap(kits, R.id.btnaceptar);
        back(kits);
        KitTipo kit = held().getKits().get(0);
        assertEquals("K-ACE", kit.getCodigo());
        assertEquals(1, kit.getUnidades());
        assertEquals(70.0, kit.getPvp(), 0.001);
    }

    /** A kit whose price screen is left without a price still goes onto the action. */
    @Test
    public void aKitLeftWithoutAPriceIsKept() {
        KitsTipo kits = open("1111KIT", R.id.btnKits, KitsTipo.class);
        TestSupport.tap(listRow(kits, R.id.lvlistakits, 0).findViewById(R.id.btnAdd));
        Intent asked = ReceptionSupport.waitForStarted(kits, KitPrice.class);
        KitPrice price = Robolectric.buildActivity(KitPrice.class, asked).setup().get();
        price.onBackPressed();
        ReceptionSupport.returnResult(kits, asked, price);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(kits, R.id.btnaceptar);
        back(kits);
        assertEquals(1, held().getKits().size());
        KitTipo kit = held().getKits().get(0);
        assertEquals("K-ACE", kit.getCodigo());
        assertEquals(1, kit.getUnidades());
    }

    /** The manual kit button; a labour picked from the catalogue (PartBases) makes the kit, saved on the action and read back whole. */
    @Test
    public void manualKitWithALabour() {
        ManualKits kit = open("2222MAN", R.id.btnKitsManual, ManualKits.class);
        TestSupport.tap(kit, R.id.llAddLabour);
        Intent asked = ReceptionSupport.waitForStarted(kit, PartBases.class);
        PartBases labours = Robolectric.buildActivity(PartBases.class, asked).setup().get();
        TestSupport.tap(listRow(labours, R.id.lvlistaparts, 0).findViewById(R.id.btnAdd));
        ReceptionSupport.returnResult(kit, asked, labours);
        TestSupport.tap(kit, R.id.btnaceptar);
        back(kit);
        ifs.ra.obj.KitManual held = held().getKitsManuals().get(0);
        assertEquals("Revision general", held.getDescripcion());
        assertEquals(48.0, held.getPvpMat(), 0.001);
        // Read again from the server (getRecepcion), the kit's labour keeps its description.
        SyncHandlerGetRecepcio read = new SyncHandlerGetRecepcio(main, null);
        read.setId_ra(main.recepcion.getId());
        TestSupport.Reply reply = new TestSupport.Reply();
        read.setDelegate(reply);
        assertTrue(reply.run(read));
        Averia action = read.getRecepcion().getAverias().get(read.getRecepcion().getAverias().size() - 1);
        assertEquals("Mano de obra mecanica", action.getKitsManual().get(0).getLabours().get(0).getDescription());
    }

    /** The offers button; an offer's photo opens the slider, and one unit of it goes onto the action. */
    @Test
    public void offerWithItsPhoto() {
        Ofertas offers = open("3333OFE", R.id.btnActionOffers, Ofertas.class);
        View first = listRow(offers, R.id.lvlistaofertas, 0);
        TestSupport.tap(first.findViewById(R.id.imgfoto));
        Intent photos = shadowOf(offers).getNextStartedActivity();
        ImageSlider slider = Robolectric.buildActivity(ImageSlider.class, photos).setup().get();
        TestSupport.shown(slider, R.id.viewPager);
        TestSupport.tap(slider, R.id.btnCloseDialog);
        TestSupport.tap(first.findViewById(R.id.btnAdd));
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(offers, R.id.btnaceptar);
        back(offers);
        ifs.ra.obj.Oferta offer = held().getOfertes().get(0);
        assertEquals("OF-LIMP", offer.getcodigo());
        assertEquals(1, offer.getUnidades());
    }

    /** The tyres button lists the catalogue for the car's measures; one tyre goes onto the action. */
    @Test
    public void tyreFromTheCatalogue() {
        Tyres tyres = open("4444NEU", R.id.btnActionTyres, Tyres.class);
        TestSupport.type(tyres, R.id.etWidth, "205");
        TestSupport.type(tyres, R.id.etAspectRatio, "55");
        TestSupport.type(tyres, R.id.etDiameter, "16");
        TestSupport.tap(tyres, R.id.btnbuscar);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        // A tyre without an offer shows its own price.
        android.widget.TextView price = TestSupport.shown(listRow(tyres, R.id.lvlistatyres, 1).findViewById(R.id.tvprecio));
        assertEquals(ifs.ra.Utils.getCurrencyFormat(72.0, tyres), price.getText().toString());
        TestSupport.tap(listRow(tyres, R.id.lvlistatyres, 0).findViewById(R.id.btnAdd));
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(tyres, R.id.btnaceptar);
        back(tyres);
        // The reception files the tyres it gets back on the action (Tyre/UPDATE_WF).
        TestSupport.waitFor(() -> !held().getTyres().isEmpty());
        ifs.ra.obj.Tyre tyre = held().getTyres().get(0);
        assertEquals("RM-2055516V", tyre.getReference());
        assertEquals(1, tyre.getUnits());
    }

    /** The bodywork estimate button; a part picked with its operation (GTEstimate) is rated and filed on the action. */
    @Test
    public void bodyworkEstimate() {
        GTEstimateV2 estimate = open("5555GTM", R.id.btnGT, GTEstimateV2.class);
        TestSupport.tap(estimate, R.id.llAddCupi);
        Intent asked = ReceptionSupport.waitForStarted(estimate, GTEstimate.class);
        GTEstimate parts = Robolectric.buildActivity(GTEstimate.class, asked).setup().get();
        TestSupport.waitFor(() -> !busy(parts));
        ListView lv = parts.findViewById(R.id.lvcupieslist);
        View first = listRow(parts, R.id.lvcupieslist, 0);
        android.widget.Spinner operation = TestSupport.shown(first.findViewById(R.id.spAction));
        operation.setSelection(1);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(parts, R.id.btnaceptar);
        TestSupport.waitFor(parts::isFinishing);
        ReceptionSupport.returnResult(estimate, asked, parts);
        TestSupport.waitFor(() -> !busy(estimate));
        TestSupport.type(estimate, R.id.etDescripcion, "Golpe en el capo");
        TestSupport.tap(estimate, R.id.btnaceptar);
        back(estimate);
        ifs.ra.obj.WFGT held = held().getWFGT().get(0);
        assertEquals(62.92, held.getLaboursPrice(), 0.001);
        assertEquals(254.10, held.getSparepartsPrice(), 0.001);
    }

    /** The DAT button; a labour picked from the DVN catalogue (DATIbericaDvns) goes onto the estimate of the action. */
    @Test
    public void datEstimate() {
        DATIberica estimate = open("6666DAT", R.id.btnDAT, DATIberica.class);
        TestSupport.tap(estimate, R.id.llAddCupi);
        Intent asked = ReceptionSupport.waitForStarted(estimate, DATIbericaDvns.class);
        DATIbericaDvns dvns = Robolectric.buildActivity(DATIbericaDvns.class, asked).setup().get();
        View first = listRow(dvns, R.id.lvcupieslist, 0);
        android.widget.Spinner operation = TestSupport.shown(first.findViewById(R.id.spAction));
        operation.setSelection(1);
        TestSupport.waitFor(() -> !TestSupport.dialogShowing());
        TestSupport.tap(dvns, R.id.btnaceptar);
        TestSupport.waitFor(dvns::isFinishing);
        ReceptionSupport.returnResult(estimate, asked, dvns);
        TestSupport.waitFor(() -> !busy(estimate));
        TestSupport.type(estimate, R.id.etDescripcion, "Faro roto");
        TestSupport.tap(estimate, R.id.btnaceptar);
        back(estimate);
        ifs.ra.obj.WFDATIberica held = held().dats.get(0);
        assertEquals("Faro roto", held.getDescription());
        assertTrue(held.getLaboursPrice() > 0);
    }

    /** The campaigns button lists the campaigns of the car's brand; its detail shows the work, and the campaign taken goes onto the action. */
    @Test
    public void campaignOfTheBrand() {
        Campaigns campaigns = open("7777CAM", R.id.btnActionCampaigns, Campaigns.class);
        View first = listRow(campaigns, R.id.lvCampaigns, 0);
        TestSupport.tap(first.findViewById(R.id.btnParts));
        CampaignDetail detail = Robolectric.buildActivity(CampaignDetail.class, shadowOf(campaigns).getNextStartedActivity()).setup().get();
        TestSupport.tap(detail, R.id.btnAccept);
        TestSupport.tap(listRow(campaigns, R.id.lvCampaigns, 0).findViewById(R.id.tvCampaign));
        TestSupport.waitFor(() -> !busy(campaigns));
        TestSupport.tap(campaigns, R.id.ivAccept);
        back(campaigns);
        assertEquals("CMP-01", held().getCampanas().get(0).code);
    }

    /** A car whose kit was postponed at an earlier visit; the deferred sales tile lists it and the kit is accepted this time. */
    @Test
    public void postponedKitAcceptedNow() {
        main = ifs.ra.ItemsSupport.receptionAfterAPostponedKit(2, "5678DEF", 1);
        TestSupport.tap(main, R.id.clDeferred);
        opened = ReceptionSupport.waitForStarted(main, DeferredSales.class);
        DeferredSales deferred = Robolectric.buildActivity(DeferredSales.class, opened).setup().get();
        android.widget.LinearLayout items = deferred.findViewById(R.id.llDeferredContainer);
        TestSupport.waitFor(() -> items.getChildCount() > 0);
        assertEquals("Cambio de aceite y filtro", ((android.widget.TextView) items.getChildAt(0).findViewById(R.id.tvdescrip)).getText().toString());
        TestSupport.tap(items.getChildAt(0).findViewById(R.id.detalle_green));
        TestSupport.tap(deferred, R.id.btnaceptar);
        assertEquals(1, shadowOf(deferred).getResultIntent().getIntExtra("kits", 0));
        back(deferred);
        // The server no longer holds the kit as postponed (updateDeferredSalesRA).
        TestSupport.waitFor(() -> {
            TestSupport.Reply reply = new TestSupport.Reply();
            ifs.ra.sync.SyncHandlerGetDeferredSalesRA read = new ifs.ra.sync.SyncHandlerGetDeferredSalesRA(main, reply);
            read.setId(Long.valueOf(main.recepcion.getId()));
            return reply.run(read) && read.getDeferredSales().isEmpty();
        });
    }

    /** With brand kits on (user asesorpps), a car of the brand (6606VNT) gets a brand kit on its action. */
    @Test
    public void brandKit() {
        PPSKits kits = open(ReceptionSupport.receptionFor("asesorpps", "asesorpps1", "6606VNT", () -> { }), R.id.btnPPSKits, PPSKits.class);
        takeFirstKit(kits);
        // The brand's catalogue for the action now counts the kit taken (PPS/GET_VEHICLE_KITS).
        TestSupport.waitFor(() -> {
            ifs.ra.obj.PPSKit kit = brandCatalogueKit();
            return kit != null && "PPS-30".equals(kit.getCode()) && Integer.valueOf(1).equals(kit.getUnits());
        });
    }

    /** A brand kit taken and then brought back to no units with the minus button leaves the action. */
    @Test
    public void brandKitTakenBack() {
        PPSKits kits = open(ReceptionSupport.receptionFor("asesorpps", "asesorpps1", "6606VNT", () -> { }), R.id.btnPPSKits, PPSKits.class);
        ListView list = kits.findViewById(R.id.lvKits);
        TestSupport.tap(listRow(kits, R.id.lvKits, 0).findViewById(R.id.btnAdd));
        TestSupport.waitFor(() -> !busy(kits) && ((ifs.ra.obj.PPSKit) list.getAdapter().getItem(0)).getWf_kit_id() > 0);
        TestSupport.tap(listRow(kits, R.id.lvKits, 0).findViewById(R.id.btnMinus));
        TestSupport.waitFor(() -> !busy(kits) && ((ifs.ra.obj.PPSKit) list.getAdapter().getItem(0)).getWf_kit_id() == 0);
        TestSupport.tap(kits, R.id.btnAccept);
        back(kits);
        // The brand's catalogue for the action no longer counts the kit (PPS/GET_VEHICLE_KITS).
        ifs.ra.obj.PPSKit kit = brandCatalogueKit();
        assertEquals("PPS-30", kit.getCode());
        assertEquals(Integer.valueOf(0), kit.getUnits());
    }

    /** The first kit of the brand's catalogue for the action (PPS/GET_VEHICLE_KITS), or null when the call fails. */
    private ifs.ra.obj.PPSKit brandCatalogueKit() {
        TestSupport.Reply reply = new TestSupport.Reply();
        ifs.ra.sync.SyncHandlerPPSGetVehicleKits read = new ifs.ra.sync.SyncHandlerPPSGetVehicleKits(main, reply);
        read.ref_id = actionId();
        read.source = 3;
        read.vehicle_id = 201;
        return reply.run(read) ? read.kits.get(0) : null;
    }

    /** A car of a brand with menu pricing (3707ARC) gets a service menu kit on its action. */
    @Test
    public void menuPricingKit() {
        MenuPricingKits kits = open(ReceptionSupport.receptionFor("asesor", "asesor1", "3707ARC", () -> { }), R.id.btnMenuPricingKits, MenuPricingKits.class);
        takeFirstKit(kits);
        // The service menu for the action now counts the kit taken (MenuPricing/GET_VEHICLE_KITS).
        TestSupport.waitFor(() -> {
            TestSupport.Reply reply = new TestSupport.Reply();
            ifs.ra.sync.SyncHandlerMenuPricingGetVehicleKits read = new ifs.ra.sync.SyncHandlerMenuPricingGetVehicleKits(main, reply);
            read.ref_id = actionId();
            read.source = 3;
            read.vehicle_id = 202;
            return reply.run(read) && "MP-AC".equals(read.kits.get(0).getCode()) && Integer.valueOf(1).equals(read.kits.get(0).getUnits());
        });
    }

    /** The item screens pick other layouts at 16:10: the kit catalogue and its rows (VAT spinner rows too) at 1280x800. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void kitsAtSixteenByTen() {
        KitsTipo kits = open("8888WID", R.id.btnKits, KitsTipo.class);
        View first = listRow(kits, R.id.lvlistakits, 0);
        TestSupport.shown(first.findViewById(R.id.spVatTypes));
        TestSupport.tap(first.findViewById(R.id.btnAdd));
        ReceptionSupport.waitForStarted(kits, KitPrice.class);
        TestSupport.shown(kits, R.id.btnaceptar);
    }
}
