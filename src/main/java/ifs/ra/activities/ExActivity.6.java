package ifs.ra.activities;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.ExChecklistFragment;
import ifs.ra.fragments.ExDamagesFragment;
import ifs.ra.fragments.ExMainFragment;
import ifs.ra.obj.ActionBase;
import ifs.ra.obj.Averia;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MenuPricingKit;
import ifs.ra.obj.PPSKit;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.WarehouseRequest;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.ScrollViewListener;
import java.util.ArrayList;

/**
 * Screen that hosts the fragments shown in R.id.container and applies the results of the
 * sub-screens it launches. The fragments are told apart by tag: "fragment-main" is an
 * ExMainFragment, "fragment-checklist" an ExChecklistFragment and "fragment-car" an
 * ExDamagesFragment. The casts below rely on this pairing.
 */
public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate,
        DownloaderListener, ScrollViewListener {
    private String sEmpresa;
    private String sIdEmpresa;
    private TextView tvempresa;
    private boolean openfirst = true;
    private Boolean logout = false;
    public Reparation reparation = null;

    private boolean bDataHasChanged = false;
    /**
     * Java runs field initialisers in textual order, and logout is already false here. So every
     * "shown" flag initialised from it starts as false, not null.
     */
    private Boolean bFirmaShown = logout;
    private Boolean bKitsTipoShown = logout;
    private Boolean bKitsShown = logout;
    private Boolean bTyresShown = logout;
    private Boolean bOfertasShown = logout;
    private Boolean bRecorridoShown = logout;
    private Boolean bNivelesShown = logout;
    private Boolean bClientDataShown = logout;
    private Boolean bKitsManualShown = logout;
    private Boolean bDeferredShown = logout;
    private Boolean bKitsTipoAveriaShown = logout;

    /// <summary>
    /// Flag to indicate media photo activity status
    /// </summary>
    private Boolean bMediaShow = logout;

    /// <summary>
    /// Flag to indicate action information activity status
    /// </summary>
    private Boolean bActionInformationShown = logout;

    /// <summary>
    /// Flag to indicate PPS Kits activity status
    /// </summary>
    private Boolean bPPSKitsShown = logout;

    /// <summary>
    /// Flag to indicate Menu Pricing Kits activity status
    /// </summary>
    private Boolean bMenuPricingKitsShown = logout;

    private Boolean bWarehouseRequestsShown = logout;

    private ArrayList<KitManual> manual_kits;
    /**
     * bGTShown and bDATShown have no initialiser and stay null until their result branches assign
     * false.
     */
    private Boolean bGTShown;
    private Boolean bDATShown;
    private boolean bAveriasHasChanged;
    private boolean bCheckAveriaStatus;
    private boolean bDesperfectosHasChanged;
    private boolean bShowDamageGT;
    private boolean bShowDamageDAT;
    public  boolean fromMedia;
    /**
     * Passed unchanged to every updateStatus and changeActionStatusToPendingToSend call in this
     * handler.
     */
    private short acceptance_contact_method;
    /**
     * Type given to every action created or edited from a request 130 result. A value of 0 falls
     * back to the second entry of listatipoaveria when one exists.
     */
    private int selected_action_type_id;
    public ArrayList<Averia> actions;
    /**
     * Workshop for the next action created from a request 130 result. It is reset to 0 right after
     * use, so it applies to a single new action only.
     */
    public long action_workshop_id;

    /**
     * Dispatches each returning screen by request code. Most branches reset the "shown" flag of
     * that screen and then merge the returned extras into the current action list. Results
     * arriving while the container holds a fragment with a different tag are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code before any branch, including cancelled results.
        Utils.checkResult(this, resultCode, logout);

        // When resultCode is -1 or 0
        if (((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && bFirmaShown)) {
            bFirmaShown = false;
            bRecorridoShown = false;
        }

        // Only one branch runs per result. A request code listed twice is handled by its first
        // branch alone.
        if (requestCode == 21) {
            bClientDataShown = false;

        } else if (requestCode == 25) {
            // Reparation has been closed
            ExMainFragment.createting_access = false; // enable again opening accesses

            // With null data, bFirmaShown is left as the check above set it.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();

                    // The status is applied only when the extra is present. getInt would otherwise
                    // yield 0.
                    if (data.hasExtra("status")) {
                        reparation.setStatus(bundle.getInt("status"));
                        bDataHasChanged = true;

                        // Offline, the new status stays in memory and bDataHasChanged stays true.
                        // The user is only told to check the connection.
                        if (!Utils.checkInternetConnection(this)) {
                            Utils.showMessage(getString(R.string.title_no_connection_data_check_connection), getString(R.string.title_ok), this);
                        } else {
                            saveReparation(true, getString(R.string.title_closing_reparation));
                        }
                    }

                    bFirmaShown = false;
                } else {
                    bFirmaShown = false;
                }
            }

        } else if (requestCode == 3) {
            bOfertasShown = false;

        } else if (requestCode == 26 || requestCode == 7) {
            bRecorridoShown = false;
            // An OK result with data leaves this screen open. A cancel, or a result without data,
            // saves when online and then finishes this activity with RESULT_OK and accion "0" for
            // its caller.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String accion = data.getExtras().getString("accion");
                if (accion != null) {
                    accion.equalsIgnoreCase("OBSER");
                }
            } else {
                // Save recorrido
                if (Utils.checkInternetConnection(this)) {
                    saveReparation();
                }

                // Copy data to Activity result and request finish
                Bundle bundle = new Bundle();
                bundle.putString("accion", "0");

                Intent dataResult = new Intent();
                dataResult.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dataResult.putExtras(bundle);

                // setResult must come before finish() so that the caller receives this Intent.
                setResult(Activity.RESULT_OK, dataResult);
                finish();
            }

        } else if (requestCode == 23) {
            bKitsShown = false;

            if (data != null) {
                Bundle extras = data.getExtras();
                String kits = extras.getString("KITS");
                extras.getInt("vid_ipv_detalle");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fr != null && fr.getTag().equals("fragment-checklist")) {
                    ((ExChecklistFragment) fr).refreshKitsDetalle(kits);
                    reloadNewActions();
                }
            }

        } else if (requestCode == 8) {
            openfirst = true;
            if (data != null) {
                String comment = data.getExtras().getString("COMEN");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fr != null && fr.getTag().equals("fragment-checklist")) {
                    ((ExChecklistFragment) fr).refreshKitsObs(comment);
                }
            }

        } else if (requestCode == 24) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String id_empresa = extras.getString("IDEMPRESA");
                    // An empty or "0" company id is ignored, and the previous company and its
                    // label are kept.
                    if (id_empresa != null && !id_empresa.equalsIgnoreCase("") && !id_empresa.equalsIgnoreCase("0")) {
                        sIdEmpresa = extras.getString("IDEMPRESA");
                        sEmpresa = extras.getString("NOMEMPRESA");
                        tvempresa.setText(sEmpresa);
                    }
                }
            }

        } else if (requestCode == 27) {
            bKitsTipoShown = false;
            openfirst = true;

            if (data != null) {
                Bundle extras = data.getExtras();

                if (extras != null) {
                    String type = extras.getString("KITS");
                    extras.getBoolean("refresh");
                    extras.getInt("TIPO");

                    // Missing extras read as false or 0. With no extension_damage_id the extension
                    // block further down is skipped.
                    boolean fromAverias = extras.getBoolean("fromAverias");
                    long extension_damage_id = extras.getLong("extension_damage_id");
                    boolean extension_kits_changed = extras.getBoolean("kitsHasChanged");

                    bKitsTipoAveriaShown = false;

                    //Info from averia
                    if (fromAverias) {
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null && fr.getTag().equals("fragment-main")) {

                            int posicion_averia = extras.getInt("Averias");
                            ArrayList<KitTipo> arrayKits = (ArrayList<KitTipo>) extras.getSerializable("kitsAveria");
                            int tamanoArray = arrayKits != null ? arrayKits.size() : 0;
                            // Only the kits present before this result are compared
                            int tamanopos = ((ExMainFragment) fr).actions.get(posicion_averia).getKits().size();

                            // tamanoArray is 0 when no kit list was returned, so a null
                            // "kitsAveria" adds nothing.
                            for (int i = 0; i < tamanoArray; i++) {

                                KitTipo kit = arrayKits.get(i);

                                boolean isUpdated = false;

                                for (int j = 0; j < tamanopos; j++) {
                                    KitTipo kit_aux = (KitTipo) ((ExMainFragment) fr).actions.get(posicion_averia).getKits().get(j);
                                    //comprobamos si coinciden id, importador y unidades para saber si hay que modificar o añadir
                                    if (kit.getId().equals(kit_aux.getId())
                                            && kit.getImportador() == kit_aux.getImportador()
                                            && kit.getUnidades() == kit_aux.getUnidades()) {
                                        isUpdated = true;
                                        ((KitTipo) ((ExMainFragment) fr).actions.get(posicion_averia).getKits().get(j)).setUnidades(kit.getUnidades());
                                        break;
                                    }
                                }
                                if (!isUpdated) {
                                    //si es diferente recuperamos el objeto de dentro del array de kits de la avería
                                    KitTipo kittipo = new KitTipo();
                                    kittipo.setId(kit.getId());
                                    kittipo.setUnidades(kit.getUnidades());
                                    ((ExMainFragment) fr).actions.get(posicion_averia).getKits().add(kittipo);
                                    setAveriasHasChanged(true);
                                    updateActions();
                                    // Actions with status 0 keep it. Any other status is moved
                                    // with code 11 through updateStatus.
                                    if (((ExMainFragment) fr).actions.get(posicion_averia).status != 0)
                                        updateStatus(posicion_averia, ((ExMainFragment) fr).actions.get(posicion_averia).getAveria(),
                                                11, ((ExMainFragment) fr).actions.get(posicion_averia).getId(), acceptance_contact_method);

                                }
                            }
                        }
                    } else if (extras.containsKey("added_action") || Globals.getvMandatoryActions() == 1
                            || extension_damage_id > 0) {
                        bAveriasHasChanged = true;
                        reloadNewActions();
                    }

                    // This runs whether or not the result came from averias.
                    if (extension_damage_id > 0) {
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null && fr.getTag().equals("fragment-car")) {
                            ((ExDamagesFragment) fr).refreshDamageKits(extension_damage_id, type.equalsIgnoreCase("T"));
                        }
                        if (reparation.getActions().size() > 0) {
                            for (int i = 0; i < reparation.getActions().size(); i++) {
                                // Only the first action meeting all three conditions is reset,
                                // because of the break below. Its index i is used both in
                                // reparation.getActions() and in actions, so the two lists must
                                // stay aligned position by position.
                                if (((Averia) reparation.getActions().get(i)).ref_id == extension_damage_id
                                        && ((Averia) reparation.getActions().get(i)).source == 9
                                        && extension_kits_changed) {
                                    changeActionStatusToPendingToSend(i, ((Averia) reparation.getActions().get(i)).getAveria(),
                                            0, ((Averia) reparation.getActions().get(i)).getId(), acceptance_contact_method);
                                    ((Averia) reparation.getActions().get(i)).status = 0;
                                    actions.get(i).status = 0;
                                    bAveriasHasChanged = true;
                                    updateActions();
                                    break;

                                }
                            }
                        }
                    }
                }
            }

        } else if (requestCode == 31) {
            bNivelesShown = false;

        } else if (requestCode == 39) {
            openfirst = true;
            // Data captured
            if (data != null && resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                if (extras != null) {

                    // "pos" defaults to 0 when missing, which targets the first action.
                    int position = (int) extras.getInt("pos");
                    // manual_kits must be non-null on entry, because clear() runs before it is
                    // replaced by the returned list.
                    manual_kits.clear();
                    manual_kits = (ArrayList<KitManual>) extras.getSerializable("kitsmanual");

                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {
                        if (fr.getTag().equals("fragment-main")) {
                            // "accion" must be present. "CLEAR" replaces the action's manual kits
                            // with the returned list without any comparison.
                            if (extras.getString("accion").contentEquals("CLEAR")) {
                                ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                updateActions();

                            } else {
                                //buscamos mano de obra para cada kit añadido
                                for (int i = 0; i < manual_kits.get(0).getLabours().size(); i++) {
                                    PartBase labour = (PartBase) manual_kits.get(0).getLabours().get(i);
                                    //Evitamos que se junten repetidos
                                    if(((ExMainFragment) fr).actions.get(position).getKitsManual().isEmpty() ) {
                                        ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                    else {
                                        boolean agregado = false;
                                        for (int j = 0; j < ((KitManual) ((ExMainFragment) fr).actions.get(position).getKitsManual().get(0)).getLabours().size(); j++) {
                                            PartBase manual = (PartBase) ((KitManual) ((ExMainFragment) fr).actions.get(position).getKitsManual().get(0)).getLabours().get(j);
                                            if (labour.getId() == manual.getId() && labour.getImporterId() == manual.getImporterId()
                                                    && labour.getUnits().equals(manual.getUnits()))
                                                agregado = true;
                                        }
                                        if(!agregado){
                                            ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                            updateActions();
                                            if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                                updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                        11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                            }
                                        }
                                    }
                                }
                                // Spare parts follow the same rule as labours against the first
                                // kit's spare parts.
                                for (int i = 0; i < manual_kits.get(0).getSpareparts().size(); i++) {
                                    PartBase instrumental = (PartBase) manual_kits.get(0).getSpareparts().get(i);
                                    if(((ExMainFragment) fr).actions.get(position).getKitsManual().isEmpty() ) {
                                        ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                    else {
                                        boolean agregado = false;
                                        for (int j = 0; j < ((KitManual) ((ExMainFragment) fr).actions.get(position).getKitsManual().get(0)).getSpareparts().size(); j++) {
                                            PartBase manual = (PartBase) ((KitManual) ((ExMainFragment) fr).actions.get(position).getKitsManual().get(0)).getSpareparts().get(j);
                                            if (instrumental.getId() == manual.getId() && instrumental.getImporterId() == manual.getImporterId()
                                                    && instrumental.getUnits().equals(manual.getUnits()))
                                                agregado = true;
                                        }
                                        if(!agregado){
                                            ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                            updateActions();
                                            if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                                updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                        11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                            }
                                        }
                                    }
                                }

                                // A returned kit with neither labours nor spare parts is stored
                                // only if the action has no manual kits yet.
                                if(manual_kits.get(0).getLabours().isEmpty() && manual_kits.get(0).getSpareparts().isEmpty()){
                                    if(((ExMainFragment) fr).actions.get(position).getKitsManual().isEmpty() ) {
                                        ((ExMainFragment) fr).actions.get(position).setKitsManual(manual_kits);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
            // Reset after processing, whatever the result code.
            bKitsManualShown = false;

        } else if (requestCode == 46) {
            bDeferredShown = false;

        } else if (requestCode == 54) {
            bKitsShown = false;

            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();

                // getInt yields 0 when "media" is absent.
                Integer media = bundle.getInt("media");
                int pos = bundle.getInt("position");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fr != null && fr.getTag().equals("fragment-checklist")) {
                    ((ExChecklistFragment) fr).refreshMediaDetalle(media);
                    reloadNewActions();
                } else if (fr != null && fr.getTag().equals("fragment-car")) {
                    ((ExDamagesFragment) fr).refreshDamageMedia(pos, media);
                }
            }

        } else if (requestCode == 55) {
            bMediaShow = false;
            ExMainFragment.createting_access = false; // enable again opening accesses

            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();

                Integer extens_media_id = extras.getInt("media");
                Integer position = extras.getInt("position");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                // A missing "media" reads as 0 and fails the > 0 test, so nothing is marked or
                // saved.
                if (position >= 0 && extens_media_id > 0 && fr != null
                        && fr.getTag().equals("fragment-main")) {
                    ((ExMainFragment) fr).actions.get(position).setHasMedia(true);

                    saveReparation();
                }

                // Cleared on every OK result with data, even when the checks above skip the save.
                fromMedia = false; // DO not show hint as media is saved already
            }

        } else if (requestCode == 56) {
            openfirst = true;
            // Kits evidence activity has returned the results
            bShowDamageGT = false;
            if (data != null && resultCode == Activity.RESULT_OK) {

                //component (GT) id gets selected from index
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = (int) extras.getInt("pos");
                    WFGT wfgt = extras.getParcelable("wfgt");

                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {
                        if (fr.getTag().equals("fragment-main")) {
                            // The returned lists are null-checked, but the action's own getWFGT()
                            // must be non-null for the comparison.
                            if (wfgt.getLabours() != null) {
                                for (int i = 0; i < wfgt.getLabours().size(); i++) {
                                    PartBase labour = (PartBase) wfgt.getLabours().get(i);
                                    //Evitamos que se junten repetidos
                                    boolean agregado = false;
                                    for (int j = 0; j < ((ExMainFragment) fr).actions.get(position).getWFGT().getLabours().size(); j++) {
                                        PartBase manual = (PartBase) ((ExMainFragment) fr).actions.get(position).getWFGT().getLabours().get(j);
                                        if (labour.getId() == manual.getId() && labour.getImporterId() == manual.getImporterId()
                                                && labour.getUnits().equals(manual.getUnits()))
                                            agregado = true;
                                    }
                                    if (!agregado) {
                                        ((ExMainFragment) fr).actions.get(position).setWFGT(wfgt);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                            if (wfgt.getSpareparts() != null) {
                                for (int i = 0; i < wfgt.getSpareparts().size(); i++) {
                                    PartBase instrumental = (PartBase) wfgt.getSpareparts().get(i);
                                    //Evitamos que se junten repetidos
                                    boolean agregado = false;
                                    for (int j = 0; j < ((ExMainFragment) fr).actions.get(position).getWFGT().getSpareparts().size(); j++) {
                                        PartBase manual = (PartBase) ((ExMainFragment) fr).actions.get(position).getWFGT().getSpareparts().get(j);
                                        if (instrumental.getId() == manual.getId() && instrumental.getImporterId() == manual.getImporterId()
                                                && instrumental.getUnits().equals(manual.getUnits()))
                                            agregado = true;
                                    }
                                    if (!agregado) {
                                        ((ExMainFragment) fr).actions.get(position).setWFGT(wfgt);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reset after processing, whatever the result code.
            bGTShown = false;

        } else if (requestCode == 96) {
            openfirst = true;
            bShowDamageDAT = false;
            if (data != null && resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = (int) extras.getInt("pos");
                    WFDATIberica wfdat = extras.getParcelable("wfdat");

                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {
                        if (fr.getTag().equals("fragment-main")) {
                            //labours
                            if (wfdat.getLabours() != null) {
                                for (int i = 0; i < wfdat.getLabours().size(); i++) {
                                    PartBase labour = (PartBase) wfdat.getLabours().get(i);
                                    //Evitamos que se junten repetidos
                                    boolean agregado = false;
                                    // The action's wfdat must be non-null. Only the returned lists
                                    // are null-checked.
                                    for (int j = 0; j <  ((ExMainFragment) fr).actions.get(position).wfdat.getLabours().size(); j++) {
                                        PartBase manual = (PartBase) ((ExMainFragment) fr).actions.get(position).wfdat.getLabours().get(j);
                                        if (labour.getId() == manual.getId() && labour.getImporterId() == manual.getImporterId()
                                                && labour.getUnits().equals(manual.getUnits()))
                                            agregado = true;
                                    }
                                    if (!agregado) {
                                        ((ExMainFragment) fr).actions.get(position).wfdat = wfdat;
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                            if (wfdat.getSpareparts() != null) {
                                for (int i = 0; i < wfdat.getSpareparts().size(); i++) {
                                    PartBase instrumental = (PartBase) wfdat.getSpareparts().get(i);
                                    //Evitamos que se junten repetidos
                                    boolean agregado = false;
                                    for (int j = 0; j < ((ExMainFragment) fr).actions.get(position).wfdat.getSpareparts().size(); j++) {
                                        PartBase manual = (PartBase) ((ExMainFragment) fr).actions.get(position).wfdat.getSpareparts().get(j);
                                        if (instrumental.getId() == manual.getId() && instrumental.getImporterId() == manual.getImporterId()
                                                && instrumental.getUnits().equals(manual.getUnits()))
                                            agregado = true;
                                    }
                                    if (!agregado) {
                                        ((ExMainFragment) fr).actions.get(position).wfdat = wfdat;
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(position).status != 0) {
                                            updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            bDATShown = false;

        } else if (requestCode == 45) {
            openfirst = true;
            bTyresShown = false;
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    boolean fromAverias = extras.getBoolean("fromAverias");
                    bKitsTipoAveriaShown = false;
                    if (fromAverias) {
                        int posicion_averia = extras.getInt("Averias");
                        ArrayList<Tyre> arrayNeumaticos = extras.getParcelableArrayList("action_tyres");
                        int tamanoArray = arrayNeumaticos != null ? arrayNeumaticos.size() : 0;
                        // Both loops run from the end, so remove(j) below does not shift entries
                        // that are still to be visited.
                        for (int i = tamanoArray - 1; i >= 0; i--) {
                            Tyre tyre = arrayNeumaticos.get(i);

                            BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                            if (fr != null) {
                                if (fr.getTag().equals("fragment-main")){

                                    boolean isUpdated = false;

                                    for (int j = ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().size()-1; j >= 0; j--) {
                                        Tyre action_tyre = (Tyre) ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().get(j);
                                        //comprobamos si coinciden id, importer id y unidades para saber si hay que modificar o añadir
                                        if (tyre.getId().equals(action_tyre.getId())
                                        && tyre.getImporterId() == action_tyre.getImporterId()
                                        && tyre.getUnits() == action_tyre.getUnits()){
                                            isUpdated = true;

                                            ((Tyre) ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().get(j)).setUnits(tyre.getUnits());
                                            if (tyre.getUnits() == 0) {
                                                ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().remove(j);

                                                if (((ExMainFragment) fr).actions.get(posicion_averia).status != 0)
                                                    updateStatus(posicion_averia, ((ExMainFragment) fr).actions.get(posicion_averia).getAveria(),
                                                            11, ((ExMainFragment) fr).actions.get(posicion_averia).getId(), acceptance_contact_method);

                                            }
                                            break;
                                        }
                                    }

                                    // Returned tyres with 0 units are never added. Those with
                                    // positive units and no match are added as new entries.
                                    if (tyre.getUnits() > 0 && !isUpdated) {
                                        //si es diferente recuperamos el objeto de dentro del array de neumaticos de la avería

                                        Tyre tyre_aux = new Tyre();
                                        tyre_aux.setId(tyre.getId());
                                        tyre_aux.setComercialName(tyre.getComercialName());
                                        tyre_aux.setUnits(tyre.getUnits());
                                        tyre_aux.setImporterId(tyre.getImporterId());
                                        ((ExMainFragment) fr).actions.get(posicion_averia).getTyres().add(tyre_aux);
                                        setAveriasHasChanged(true);
                                        updateActions();
                                        if (((ExMainFragment) fr).actions.get(posicion_averia).status != 0)
                                            updateStatus(posicion_averia, ((ExMainFragment) fr).actions.get(posicion_averia).getAveria(),
                                                    11, ((ExMainFragment) fr).actions.get(posicion_averia).getId(), acceptance_contact_method);

                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else if (requestCode == 35) {
            if(resultCode == Activity.RESULT_OK){
                bAveriasHasChanged = true;
                bCheckAveriaStatus = true;
                // Saving with both flags set. A non-OK result only clears the signature flag.
                saveReparation();
            }else{
                bFirmaShown = false;
            }

        } else if (requestCode == 90) {
            openfirst = true;
            ExMainFragment.createting_access = false; // enable again opening accesses

        } else if (requestCode == 93) {
            openfirst = true;
            bActionInformationShown = false;

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {

                    int position = extras.getInt("position");

                    setAveriasHasChanged(true);
                    ((Averia) reparation.getActions().get(position)).setHasComment(true);

                }
            }

        } else if (requestCode == 102) {
            openfirst = true;
            bPPSKitsShown = false;

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = (int) extras.getInt("position");
                    int tamanoArray;
                    ArrayList<PPSKit> arrayKits = (ArrayList<PPSKit>) extras.getSerializable("kitsAveria");

                    tamanoArray = arrayKits != null ? arrayKits.size() : 0;

                    for (int i = tamanoArray - 1; i >= 0; i--) {

                        PPSKit kit = arrayKits.get(i);
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null) {
                            if (fr.getTag().equals("fragment-main")) {
                                boolean isUpdated = false;

                                // Runs backwards for the same reason as the tyre loop. A kit with
                                // 0 units that matches is removed.
                                for( int j = ((ExMainFragment) fr).actions.get(position).pps_kits.size()-1; j >= 0; j--){
                                    if(kit.getId().equals  (((ExMainFragment) fr).actions.get(position).pps_kits.get(j).getId())
                                    && kit.getImporter_id() == ((ExMainFragment) fr).actions.get(position).pps_kits.get(j).getImporter_id()
                                    && kit.getUnits() == ((ExMainFragment) fr).actions.get(position).pps_kits.get(j).getUnits()){
                                        isUpdated = true;
                                        (((ExMainFragment) fr).actions.get(position).pps_kits.get(j)).setUnits (kit.getUnits());
                                        if(kit.getUnits() == 0 ){
                                            ((ExMainFragment) fr).actions.get(position).pps_kits.remove(j);

                                            if (((ExMainFragment) fr).actions.get(position).status != 0)
                                                updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                        11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);

                                        }
                                        break;
                                    }
                                }

                                // Only kits with positive units are added, carrying id, units and
                                // importer.
                                if (kit.getUnits() > 0 && !isUpdated) {
                                    //si es diferente recuperamos el objeto de dentro del array de kits de la avería
                                    PPSKit pps_kit = new PPSKit();
                                    pps_kit.setId(kit.getId());
                                    pps_kit.setUnits(kit.getUnits());
                                    pps_kit.setImporter_id(kit.getImporter_id());
                                    ((ExMainFragment) fr).actions.get(position).pps_kits.add(pps_kit);
                                    setAveriasHasChanged(true);
                                    updateActions();

                                    if (((ExMainFragment) fr).actions.get(position).status != 0)
                                        updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);

                                }
                            }
                        }

                    }

                }

            }

        } else if (requestCode == 124) {
            openfirst = true;
            bMenuPricingKitsShown = false;

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = (int) extras.getInt("position");
                    int tamanoArray;
                    ArrayList<MenuPricingKit> arrayKits = (ArrayList<MenuPricingKit>) extras.getSerializable("kitsAveria");

                    tamanoArray = arrayKits != null ? arrayKits.size() : 0;

                    for (int i = tamanoArray - 1; i >= 0; i--) {

                        MenuPricingKit kit = arrayKits.get(i);
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null) {
                            if (fr.getTag().equals("fragment-main")) {

                                boolean isUpdated = false;

                                for (int j = ((ExMainFragment) fr).actions.get(position).getMenuPricingKits().size()-1; j >= 0; j--) {
                                    //estos kits de menu pricing los añadimos directamente en la averia.kits
                                    KitTipo kit_aux = (KitTipo) ((ExMainFragment) fr).actions.get(position).getMenuPricingKits().get(j);
                                    // Importer and units are compared with equals(), so both sides
                                    // must be non-null.
                                    if(kit.getId().equals(kit_aux.getId())
                                        && kit.getImporter_id().equals(kit_aux.getImportador())
                                            && kit.getUnits().equals(kit_aux.getUnidades())){
                                        isUpdated = true;
                                        ((KitTipo) ((ExMainFragment) fr).actions.get(position).getMenuPricingKits().get(j)).setUnidades(kit.getUnits())  ;
                                        if(kit.getUnits() == 0 ) {
                                            ((ExMainFragment) fr).actions.get(position).getMenuPricingKits().remove(j);

                                            if (((ExMainFragment) fr).actions.get(position).status != 0)
                                                updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                        11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);

                                        }
                                            break;
                                    }
                                }

                                if (kit.getUnits() > 0 && !isUpdated) {
                                    //si es diferente recuperamos el objeto de dentro del array de kits de la avería

                                    KitTipo kittipo = new KitTipo();
                                    kittipo.setId(kit.getId());
                                    kittipo.setUnidades(kit.getUnits());
                                    kittipo.setImportador(kit.getImporter_id());
                                    kittipo.from_file = 3;
                                    ((ExMainFragment) fr).actions.get(position).getKits().add(kittipo);
                                    setAveriasHasChanged(true);
                                    updateActions();

                                    if (((ExMainFragment) fr).actions.get(position).status != 0)
                                        updateStatus(position, ((ExMainFragment) fr).actions.get(position).getAveria(),
                                                11, ((ExMainFragment) fr).actions.get(position).getId(), acceptance_contact_method);

                                }
                            }
                        }

                    }
                    //Check if the kits list has been modified
                    Boolean kit_mod = extras.getBoolean("modified", false);

                    // The checklist refresh needs both an editable reparation and a reported
                    // modification.
                    if(reparation.isEditable() && kit_mod) {
                        String type;
                        type = extras.getString("kits");
                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null) {
                            if (fr.getTag().equals("fragment-checklist")) {
                                ((ExChecklistFragment) fr).refreshKitsExternalDetalle(type);
                            }
                        }
                    }
                }

            }

        } else if (requestCode == 29) {
            bRecorridoShown = false;
            bFirmaShown = false;

        } else if (requestCode == 111) {
            openfirst = true;
            // Warehouse activity has returned the results
            if (data != null && resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                if (extras != null) {
                    // "duplicated" defaults to false. When true, nothing is stored and a message
                    // is shown instead.
                    if (!extras.getBoolean("duplicated",false)) {

                        int position = (int) extras.getInt("position");
                        WarehouseRequest wr = extras.getParcelable("warehouse_request");

                        BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                        if (fr != null) {
                            if (fr.getTag().equals("fragment-main")) {
                                //add new warehouse request
                                ((ExMainFragment) fr).actions.get(position).warehouse_requests.clear();
                                ((ExMainFragment) fr).actions.get(position).warehouse_requests.add(wr);
                                updateActions();
                                ((ExMainFragment) fr).loadActions();
                            }
                        }
                    }
                    else{
                        Utils.showMessage(getString(R.string.element_already_exists), "OK", this);
                    }
                }
            }
            // Reset after processing, whatever the result code.
            bWarehouseRequestsShown = false;

        } else if (requestCode == 83) {
            // On an OK result from an editable reparation, data must be non-null, since its extras
            // are read without a check.
            if (resultCode == Activity.RESULT_OK && this.reparation.isEditable()) {
                Bundle bundle = data.getExtras();

                String comment = bundle.getString("COMEN");
                int pos = bundle.getInt("pos");
                bDesperfectosHasChanged = true;
                if (this.reparation.isEditable()) {
                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {
                        if (fr.getTag().equals("fragment-car")) {
                            ((ExDamagesFragment) fr).refreshDamageComments(pos, comment );
                        }
                    }
                }
            }

        } else if (requestCode == 54) {
            bKitsShown = false;

            if (resultCode == Activity.RESULT_OK && this.reparation.isEditable()) {
                Bundle bundle = data.getExtras();

                Integer media = bundle.getInt("media");
                int pos = bundle.getInt("position");

                BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                if (fr != null) {
                    if(fr.getTag().equals("fragment-car")){
                        ((ExDamagesFragment) fr).refreshDamageMedia(pos, media);
                    }

                }
            }

        } else if (requestCode == 130) {
            // A read-only reparation ignores this result completely, including the cancel path
            // below.
            if (!reparation.isEditable()) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        int position = extras.getInt("action_pos");
                        long action_id = extras.getLong("action_id");
                        long action_base_id = extras.getLong("action_base_id");
                        long importer_id = extras.getLong("importer_id");
                        long section_type_id = extras.getLong("section_type_id");
                        String action_description = extras.getString("action_description");

                        if (reparation != null && reparation.getActions() != null) {

                            BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                            if (fr != null && fr.getTag().equals("fragment-main")) {

                                // Position 0, or a position past the end of reparation's list,
                                // appends a new action. Any other position overwrites that entry
                                // in the fragment's list. For example, with 3 actions, position 4
                                // appends and position 2 edits the third. The bound is taken from
                                // reparation.getActions() while the edit indexes the fragment's
                                // actions, so both lists must have the same length.
                                if (position == 0 || reparation.getActions().size() < position) {
                                    // One action is being added here, create averia object

                                    Averia averia = new Averia();

                                    averia.setId(action_id);
                                    averia.setAveria(action_description);
                                    averia.action_base_id = action_base_id;
                                    averia.importer_id = importer_id;
                                    averia.setTipo(selected_action_type_id);
                                    averia.setSection(section_type_id);
                                    // New and edited actions are both marked as Extension source.
                                    averia.source = (short) ActionBase.Source.Extension.Value;
                                    averia.setWorkshop_id(action_workshop_id);
                                    // Cleared so that a later action does not inherit this
                                    // workshop.
                                    action_workshop_id = 0L;

                                    // A type of 0 falls back to the id of the second entry in
                                    // listatipoaveria, and only when that list has more than one
                                    // entry.
                                    if (averia.getTipo() == 0 && ((ExMainFragment) fr).listatipoaveria.size() > 1)
                                        averia.setTipo(((ExMainFragment) fr).listatipoaveria.get(1).getId());

                                    ((ExMainFragment) fr).actions.add(averia);

                                } else {

                                    ((ExMainFragment) fr).actions.get(position).setId(action_id);
                                    ((ExMainFragment) fr).actions.get(position).setAveria(action_description);
                                    ((ExMainFragment) fr).actions.get(position).action_base_id = action_base_id;
                                    ((ExMainFragment) fr).actions.get(position).importer_id = importer_id;
                                    ((ExMainFragment) fr).actions.get(position).setTipo(selected_action_type_id);
                                    ((ExMainFragment) fr).actions.get(position).setSection(section_type_id);
                                    ((ExMainFragment) fr).actions.get(position).setWorkshop_id(((ExMainFragment) fr).actions.get(position).getWorkshop_id());
                                    ((ExMainFragment) fr).actions.get(position).source = (short) ActionBase.Source.Extension.Value;

                                    if (((ExMainFragment) fr).actions.get(position).getTipo() == 0 && ((ExMainFragment) fr).listatipoaveria.size() > 1)
                                        ((ExMainFragment) fr).actions.get(position).setTipo(((ExMainFragment) fr).listatipoaveria.get(1).getId());
                                }

                                ((ExMainFragment) fr).setAveriasChanged(true);
                            }

                            // These run even when the container does not hold the main fragment.
                            setDataHasChanged(true);
                            updateActions();
                            reloadNewActions();
                        }
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {

                // A cancel that still carries data reopens the action search for the same
                // position.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int position = extras.getInt("action_pos");

                    BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
                    if (fr != null) {

                        if (fr.getTag().equals("fragment-main")) {
                            ((ExMainFragment) fr).showSearchActions(position, null);
                        }
                    }
                }
            }

        }

    }
}
