package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.MainFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vat;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import java.util.ArrayList;

/**
 * Hosts the reception screen. It opens each sub-screen for a result under its own request code,
 * and receives sync callbacks as the SyncHandlerDelegate.
 */
public class MainActivity extends BaseActivity implements
        SyncHandlerDelegate {

    /* reference data objects */

    private Vehicle mat_obj;
    public Recepcion recepcion;
    private boolean bDesperfectosHasChanged;
    private Boolean bNivelesShown;
    private Boolean bCampanasShown;
    private Boolean bCustomnotificationShown;
    private Boolean bKitsManualShown;
    public Boolean bTyresShown;
    private Boolean bCampaingsServerError;
    private Boolean bDeferredShown;
    private Boolean bGTShown;
    private Boolean bDATShown;
    private Boolean bActionSectionTypeShown;
    private SyncHandlerLogout handlerLogout;
    private SyncHandlerUpdateAverias handlerUpdateAverias;
    private ArrayList<Ipv> ipvs_obligatorios;
    private ArrayList<Ipv> ipvs_photos;
    private ArrayList<Ipv> ipvs_description;
    private ArrayList<KitTipo> stocks;
    private ArrayList<KitManual> manual_kits_stocks;
    private ArrayList<Tyre> tyreStocks;
    private ArrayList<CommercialNotification> commercialNotifications;
    private boolean bStockHasNulls;
    public int averia_pos; // position of the pressed action
    private int action_pos;

    private boolean bShowDamageGT;
    private boolean bShowDamageDAT;
    private int damage_pos;
    private long damage_id;
    private boolean openfirst;
    private String damage_title;
    private ArrayList<Vat> branchVatTypes;
    private ArrayList<TyreBrand> tyreBrands;

    public void showNiveles() {
        // The flag is set before launching, so repeated calls do nothing until it is cleared.
        // Being a Boolean, it must be non-null before this runs, or the negation throws.
        if (!bNivelesShown && this.mat_obj != null) {
            bNivelesShown = true;

            final Intent intent = new Intent(this, Niveles.class);
            final Bundle bundle = new Bundle();

            bundle.putParcelable("recepcion", recepcion);

            if (mat_obj != null) {
                bundle.putInt("vehicle_type", mat_obj.getVehicleTypeId());
            } else {
                bundle.putInt("vehicle_type", 1);
            }

            intent.putExtras(bundle);

            startActivityForResult(intent, 31);
        }
    }

    public void showCustomNotification() {

        if (!bCustomnotificationShown) {
            bCustomnotificationShown = true;
            final Intent intent = new Intent(this, Custom_notifications.class);
            intent.putParcelableArrayListExtra("customnotification", recepcion.getCustomnotification());
            // Unlike showNiveles, there is no null check on mat_obj here; it and its brand must be
            // set.
            intent.putExtra("title", getString(R.string.title_modal_deferred_sales) + " " + mat_obj.getBrand().toString());
            startActivityForResult(intent, 134);
        }

    }

    public void showCampanas() {
        if (!bCampanasShown) {
            bCampanasShown = true;

            final Intent intent = new Intent(this, Campanas.class);
            intent.putExtra("campanas", recepcion.getCampanas());
            startActivityForResult(intent, 34);
        }
    }

    /**
     * There is no shown-flag guard, so every call opens a new warnings screen with the current
     * lists.
     */
    private void showWarnings() {
        final Intent intent = new Intent(MainActivity.this, Warnings.class);
        intent.putExtra("campanas", recepcion.getCampanas());
        intent.putExtra("custom_notifications", recepcion.getCustomnotification());
        intent.putExtra("ipvs", ipvs_obligatorios);
        intent.putExtra("ipvs_photos", ipvs_photos);
        intent.putExtra("ipvs_description", ipvs_description);
        intent.putExtra("stocks", stocks);
        intent.putExtra("manual_kits_stocks", manual_kits_stocks);
        intent.putExtra("tyreStocks", tyreStocks);
        intent.putExtra("commercial_notifications", commercialNotifications);
        intent.putExtra("campanesError", bCampaingsServerError);
        intent.putExtra("hasNulls", bStockHasNulls);
        intent.putExtra("mandatory_fields_errors", recepcion.mandatory_fields_errors);
        intent.putExtra("client_status", recepcion.client_status);
        startActivityForResult(intent, 35);
    }

    public void unnamedSetName(final int action_index) {

        if (recepcion.getAverias().get(action_index).getAveria().equals("")) {
            // Empty names get a placeholder built from the index, e.g. index 3 becomes
            // "Action:@3". isUnnamed relies on this exact text. getAveria() must not be null here,
            // since equals is called on it.
            recepcion.getAverias().get(action_index).setAveria("Action:@" + Integer.toString(action_index));
        }

    }

    public boolean isUnnamed(final int action_index) {

        boolean was_unnamed;

        // Matches only while the action still sits at the index it had when named, e.g.
        // "Action:@3" counts as unnamed at index 3 but not after the list shifts it to 2.
        was_unnamed = (recepcion.getAverias().get(action_index).getAveria().equals("Action:@" + Integer.toString(action_index)));

        return was_unnamed;
    }

    public void showKitsManual(int pos) {
        if (!bKitsManualShown) {

            bKitsManualShown = true;
            averia_pos = pos;

            // Nothing is launched here. The method only records the position and starts the action
            // update sync. If a handler already exists, no new sync starts and the flag stays set.
            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
                handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
                handlerUpdateAverias.setAverias(recepcion.getAverias());
                handlerUpdateAverias.start();
            }
        }
    }

    public void showDamageGT(final Integer pos, final String damage_title) {
        damage_pos = pos;
        this.damage_title = damage_title;
        bShowDamageGT = true;
        bDesperfectosHasChanged = true;
        // Only records which damage to open. updateDamages decides when the damage screen runs.
        updateDamages(false);
    }

    public void showGTEstimate(int pos) {
        if (!bGTShown) {
            bGTShown = true;
            averia_pos = pos;

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
                handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
                handlerUpdateAverias.setAverias(recepcion.getAverias());
                handlerUpdateAverias.start();
            }
        }
    }

    public void showDamageDAT(final Integer pos, final String damage_title) {
        damage_pos = pos;
        this.damage_title = damage_title;
        bShowDamageDAT = true;
        bDesperfectosHasChanged = true;
        updateDamages(false);
    }

    public void showDAT(int pos) {
        if (!bDATShown) {
            bDATShown = true;
            averia_pos = pos;

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
                handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
                handlerUpdateAverias.setAverias(recepcion.getAverias());
                handlerUpdateAverias.start();
            }
        }
    }

    private void doShowDamageGT() {
        // openfirst is cleared before launching, so one arming of openfirst opens at most one
        // estimate screen.
        if (openfirst) {
            openfirst = false;
            final Intent gt = new Intent(this, GTEstimateV2.class);
            gt.putExtra("damage_action_name", damage_title);
            gt.putExtra("finalizada", !recepcion.isEditable());
            // The reception id is held as a String and parsed here, so a non-numeric id throws
            // NumberFormatException. Screens opened with getId() directly receive the String
            // instead.
            gt.putExtra("ref_id", Long.valueOf(recepcion.getId()));
            gt.putExtra("damage_id", damage_id);
            // The accounting type comes from the first action, not the damage; -1 is sent when the
            // reception has no actions.
            gt.putExtra("tipo", (recepcion.getAverias().size() > 0) ? Globals.DefaultValueForAccounting_type(MainActivity.this, 0, recepcion.getAverias().get(0).getTipo()) : -1);
            gt.putExtra("source", 6);
            gt.putExtra("subdivision_id", recepcion.subdivision_id);
            // In the damage flow the VAT list is ordered for action type 1. The action flows order
            // it by the selected action's type.
            gt.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(1L)));
            gt.putExtra("branch_id", recepcion.getIdEmpresa());
            WFGT obj = new WFGT();
            obj.setSparepartsPrice(0);
            obj.setLaboursPrice(0);
            obj.setPaintPrice(0);
            gt.putExtra("wfgt", obj);

            startActivityForResult(gt, 56);
        }

    }

    public void doShowGT(final long action_id) {
        final Intent gt = new Intent(this, GTEstimateV2.class);
        gt.putExtra("pos", averia_pos);
        gt.putExtra("finalizada", !recepcion.isEditable());
        gt.putExtra("ref_id", Long.valueOf(recepcion.getId()));
        gt.putExtra("action_id", action_id);
        gt.putExtra("Averias", averia_pos);
        gt.putExtra("fromAverias", true);
        gt.putExtra("source", 0);
        gt.putExtra("subdivision_id", recepcion.subdivision_id);
        gt.putExtra("branch_id", recepcion.getIdEmpresa());
        gt.putExtra("tipo", (recepcion.getAverias().size() > 0) ? Globals.DefaultValueForAccounting_type(MainActivity.this, 0, recepcion.getAverias().get(0).getTipo()) : -1);

        // An existing estimate is reused only once it has a server id (> 0). Otherwise a
        // zero-priced one bound to action_id is sent.
        if (recepcion.getAverias().get(averia_pos) != null && recepcion.getAverias().get(averia_pos).getWFGT() != null && recepcion.getAverias().get(averia_pos).getWFGT().getId() > 0) {
            gt.putExtra("wfgt", recepcion.getAverias().get(averia_pos).getWFGT());
        } else {
            WFGT obj = new WFGT();
            obj.setSparepartsPrice(0);
            obj.setLaboursPrice(0);
            obj.setPaintPrice(0);
            obj.setActionId(action_id);
            gt.putExtra("wfgt", obj);
        }

        gt.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(recepcion.getAverias().get(averia_pos).getTipo().longValue())));

        // Shares request code 56 with doShowDamageGT, so both results arrive under the same code.
        startActivityForResult(gt, 56);
    }

    public void doShowDAT(final long action_id) {
        final Intent intent = new Intent(this, DATIberica.class);
        intent.putExtra("pos", averia_pos);
        intent.putExtra("finalizada", !recepcion.isEditable());
        intent.putExtra("vehicle_id", Long.valueOf(mat_obj.getId()));
        intent.putExtra("ref_id", Long.valueOf(recepcion.getId()));
        intent.putExtra("action_id", action_id);
        intent.putExtra("Averias", averia_pos);
        intent.putExtra("fromAverias", true);
        intent.putExtra("source", 0);
        intent.putExtra("subdivision_id", recepcion.subdivision_id);
        intent.putExtra("branch_id", recepcion.getIdEmpresa());
        intent.putExtra("tipo", (recepcion.getAverias().size() > 0) ? Globals.DefaultValueForAccounting_type(MainActivity.this, 0, recepcion.getAverias().get(0).getTipo()) : -1);

        // Same rule as the GT flow: reuse the DAT record only when its id is above 0.
        if (recepcion.getAverias().get(averia_pos) != null && recepcion.getAverias().get(averia_pos).wfdat != null && recepcion.getAverias().get(averia_pos).wfdat.getId() > 0) {
            intent.putExtra("wfdat", recepcion.getAverias().get(averia_pos).wfdat);
        } else {
            WFDATIberica obj = new WFDATIberica();
            obj.setSparepartsPrice(0);
            obj.setLaboursPrice(0);
            obj.setActionId(action_id);
            intent.putExtra("wfdat", obj);
        }

        // Shares request code 96 with doShowDamageDAT.
        startActivityForResult(intent, 96);
    }

    private void doShowDamageDAT() {
        if (openfirst) {
            openfirst = false;
            final Intent gt = new Intent(this, DATIberica.class);
            gt.putExtra("damage_action_name", damage_title);
            gt.putExtra("finalizada", !recepcion.isEditable());
            gt.putExtra("ref_id", Long.valueOf(recepcion.getId()));
            gt.putExtra("damage_id", damage_id);
            gt.putExtra("source", 6);
            gt.putExtra("subdivision_id", recepcion.subdivision_id);
            gt.putExtra("branch_id", recepcion.getIdEmpresa());
            gt.putExtra("tipo", (recepcion.getAverias().size() > 0) ? Globals.DefaultValueForAccounting_type(MainActivity.this, 0, recepcion.getAverias().get(0).getTipo()) : -1);
            WFDATIberica obj = new WFDATIberica();
            obj.setSparepartsPrice(0);
            obj.setLaboursPrice(0);
            gt.putExtra("wfdat", obj);

            startActivityForResult(gt, 96);
        }

    }

    private void doShowManualKit(int pos, Long actionId, Long actionType) {
        final Intent kits = new Intent(this, ManualKits.class);
        kits.putExtra("pos", pos);
        kits.putExtra("action_id", actionId);
        kits.putExtra("finalizada", !recepcion.isEditable());
        kits.putExtra("ref_id", Long.valueOf(recepcion.getId()));
        kits.putExtra("source", 0);
        kits.putExtra("subdivision_id", recepcion.subdivision_id);
        kits.putExtra("workfile_id", Long.valueOf(recepcion.getWorkfileId()));
        kits.putExtra("branch_id", recepcion.getIdEmpresa());
        kits.putExtra("action_type", actionType);

        // An action with an empty kit list gets a new zero-priced kit tied to actionId. Otherwise
        // only the first kit in the list is passed.
        if (recepcion.getAverias().get(pos) != null && recepcion.getAverias().get(pos).getKitsManual() != null && recepcion.getAverias().get(pos).getKitsManual().size() == 0) {
            final KitManual obj = new KitManual();
            obj.setPvpMat(0f);
            obj.setPvpRef(0f);

            // Placeholder names are not copied into the kit description, so a new kit never shows
            // the "Action:@" text.
            if (!this.isUnnamed(pos)) {
                obj.setDescripcion(recepcion.getAverias().get(pos).getAveria());
            }

            obj.setIdAveria(actionId);
            kits.putExtra("manual_kit", obj);
        } else {
            kits.putExtra("manual_kit", recepcion.getAverias().get(pos).getKitsManual().get(0));
        }

        kits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(recepcion.getAverias().get(pos).getTipo().longValue())));

        startActivityForResult(kits, 39);
    }

    public void showActionSectionType(final int pos) {

        if (!bActionSectionTypeShown) {
            bActionSectionTypeShown = true;

            // Saved actions (id > 0) are used at the given position. An unsaved one maps to the
            // first action with id 0, which need not be pos. If none has id 0, averia_pos and
            // action_pos keep their previous values.
            if (recepcion.getAverias().get(pos).getId() > 0) {
                averia_pos = pos;
                action_pos = pos;
            } else {
                /* has no id (yet) */

                for (int idx1 = 0, size = recepcion.getAverias().size(); idx1 < size; idx1++) {

                    if (recepcion.getAverias().get(idx1).getId() == 0) {
                        averia_pos = idx1;
                        action_pos = idx1;
                        break;
                    }
                }
            }

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(MainActivity.this, MainActivity.this);
                handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
                handlerUpdateAverias.setAverias(recepcion.getAverias());
                handlerUpdateAverias.start();
            }

        }
    }

    private void doShowActionSectionType(final int pos) {
        final Intent intent = new Intent(this, ActionSectionType.class);
        final Bundle bundle = new Bundle();
        Averia action = recepcion.getAverias().get(pos);
        // The action type and section lists are added only when the main fragment is the one in
        // the container. Otherwise the screen gets only the position, type and optional section.
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);

        if (fragment != null) {
            if (fragment.getTag().equals("fragment-main")) {
                MainFragment mainFragment = (MainFragment) fragment;
                bundle.putParcelableArrayList("tipos_averia", mainFragment.listatipoaveria);
                bundle.putParcelableArrayList("sections", mainFragment.actionsectionlist);
            }
        }

        bundle.putInt("action_pos", pos);
        bundle.putInt("tipo_averia_id", action.getTipo());

        // The key is left out when the action has no section, instead of storing a default.
        if (action.getSection() != null) {
            bundle.putLong("section_type_id", action.getSection());
        }

        intent.putExtras(bundle);

        startActivityForResult(intent, 122);
    }

    private void showNegociacion() {
        // Both negotiation screens reply under request code 40. Only the non-mandatory one also
        // receives subdivision, branch and VAT data.
        if (Globals.getvMandatoryActions() == 1) {
            showActionsNegotiation();
        } else {
            final Intent intent = new Intent(this, Negociacion.class);
            intent.putExtra("id_recepcion", recepcion.getId());
            intent.putExtra("motivos", Globals.getvRejectionReasons(this));
            intent.putExtra("tipos_averia", Globals.getvActionTypes(this));
            intent.putExtra("fleet", mat_obj.getFleet());
            intent.putExtra("reception_editable", recepcion.isEditable());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("id_empresa", recepcion.getIdEmpresa());
            intent.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intent, 40);
        }

    }

    private void showActionsNegotiation() {
        final Intent intent = new Intent(this, ActionsNegotiation.class);
        intent.putExtra("ref_id", recepcion.getId());
        intent.putExtra("rejection_reasons", Globals.getvRejectionReasons(this));
        intent.putExtra("action_types", Globals.getvActionTypes(this));
        intent.putExtra("fleet", mat_obj.getFleet());
        intent.putExtra("reception_editable", recepcion.isEditable());
        startActivityForResult(intent, 40);
    }

    public void showTyres() {
        if (!bTyresShown) {
            bTyresShown = true;
            final Intent intent = new Intent(this, Tyres.class);
            intent.putExtra("id_reception", recepcion.getId());
            intent.putExtra("finalizada", !recepcion.isEditable());
            intent.putExtra("width", recepcion.getTyreWidth());
            intent.putExtra("aspect_ratio", recepcion.getTyreAspectRatio());
            intent.putExtra("diameter", recepcion.getTyreDiameter());
            intent.putExtra("invierno", recepcion.getInvierno());
            intent.putExtra("load_index", recepcion.getTyreLoadIndex());
            intent.putExtra("speed_rating", recepcion.getTyreSpeedRating());
            intent.putExtra("tyre_brand", recepcion.getTyreBrand());
            intent.putExtra("tyreBrands", tyreBrands);
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("reception_actions", recepcion.getAverias());
            // truck is true only for vehicle type id 4.
            intent.putExtra("truck", (mat_obj.getVehicleTypeId() == 4));
            intent.putExtra("no_filter_brand", (recepcion.getTyresAvailable() == 2));
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intent, 45);

        }
    }

    public void showDeferred() {
        if (!bDeferredShown) {
            bDeferredShown = true;

            final Intent intent = new Intent(this, DeferredSales.class);
            intent.putExtra("id_recepcion", recepcion.getId());
            // Parsing throws NumberFormatException if the plate id is not numeric.
            intent.putExtra("vehicle_id", Long.parseLong(recepcion.getIdMatricula()));
            intent.putExtra("finalizada", !recepcion.isEditable());
            intent.putExtra("motivos", Globals.getvRejectionReasons(this));
            intent.putExtra("tipos_averia", Globals.getvActionTypes(this));
            intent.putExtra("editable", recepcion.isEditable());
            startActivityForResult(intent, 46);
        }
    }

    private void LogoutStart() {
        handlerLogout = new SyncHandlerLogout(MainActivity.this, MainActivity.this);
        // The stored notification token is handed to the logout sync before it starts.
        handlerLogout.setNotificationToken(Globals.getvFirebaseNotificationToken(MainActivity.this));
        handlerLogout.start();
        Globals.isLoginOut = true;
        progressDialog = Utils.showNewProgressDialog(MainActivity.this, progressDialog, getResources().getString(R.string.cerrando));
    }

    /**
     * Rejects a missing reception, a null or empty id, and the literal id "0". The id is compared
     * as text, so "00" passes.
     */
    private Boolean CheckValidData(String info) {
        if (recepcion == null || recepcion.getId() == null || recepcion.getId().isEmpty() || recepcion.getId().compareTo("0") == 0) {
            return false;
        }
        return true;
    }
}
