package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vat;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;
import java.io.Serializable;
import java.util.ArrayList;

public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener {

    private LinearLayout menuButtons;
    private ArrayList<View> primaryColors;
    private RelativeLayout rlLeftBar;
    private ImageView svFooter;
    private ImageView svHeader;
    private ExtendedScrollView svItemsContainer = null;

    private ConstraintLayout clMain = null;
    private RelativeLayout rlMain = null;
    private TextView tvBtnMain = null;

    private ConstraintLayout clHistory = null;
    public ImageView btnHistory = null;
    private RelativeLayout rlHistory = null;
    private TextView tvBtnHistory = null;

    private ConstraintLayout clChecklist = null;
    public ImageView btnChecklist = null;
    private RelativeLayout rlChecklist = null;
    private TextView tvBtnChecklist = null;

    private ConstraintLayout clTyres = null;
    private ImageView btnTyres = null;
    private RelativeLayout rlTyres = null;
    private TextView tvBtnTyres = null;

    private ConstraintLayout clDamage = null;
    private ConstraintLayout cllaunch = null;
    public ImageView btnDamage = null;
    public ImageView btnlaunch = null;
    private RelativeLayout rlDamage = null;
    private RelativeLayout rllaunch = null;
    private TextView tvBtnDamage = null;
    private TextView tvBtnlaunch = null;

    private ImageView btnMain = null;
    private ImageView btnRecorrido = null;
    private ImageView btnFirma = null;
    private ImageView btnClient = null;

    private ImageView imgMarca = null;

    private String sIdReceptor;
    private String sIdEmpresa;
    private String sNomUsuari;
    private String sEmpresa;

    private TextView tvempresa;
    private TextView tvmatricula;
    private TextView tvcliente;
    private TextView tvBrand;
    private TextView tvModelo;
    private RelativeLayout rlUser;
    private TextView tvReceptor;

    private boolean openfirst = true;

    private ArrayList<Vat> branchVatTypes;

    private ArrayList<Empresa> empreses;
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<TyreBrand>();

    public Reparation reparation = null;
    private long workfile_id;
    private int workfile_status;
    private int action_pos;

    private Boolean bKitsTipoShown = logout;
    public boolean fromTa;
    private boolean bDesperfectosHasChanged;
    private boolean bShowDamageKits;
    private boolean bShowDamageGT;
    private boolean bShowDamageDAT;
    private Boolean bShowKitsActionsSaved;

    private int damage_pos;
    private long damage_id;
    private String damage_title;

    private String fragment_activate;

    private SyncHandlerUpdateAverias handlerUpdateAverias = null;

    /**
     * Records the requested tag first, then restyles the tab bar. Returns true only when reset is
     * set and that tag is already the fragment in the container; in that case the tabs are left
     * untouched. Otherwise the matching tab is highlighted and it returns false.
     */
    private boolean checkActiveFragment(final String tag, final boolean reset) {
        fragment_activate = tag;

        if (reset) {
            BaseFragment frag = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);

            if (frag != null) {
                if (frag.getTag().equals(tag)) return true;
            }
        }

        inactiveAllTabs();

        if (tag.equalsIgnoreCase("fragment-main")) {
            tvBtnMain.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnMain, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clMain.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        }  else if (tag.equalsIgnoreCase("fragment-ruedas")) {
            tvBtnTyres.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnTyres, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clTyres.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-checklist")) {
            tvBtnChecklist.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnChecklist, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clChecklist.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-history")) {
            tvBtnHistory.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnHistory, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clHistory.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-levels")) {
            tvBtnHistory.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnHistory, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clHistory.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-car")) {
            tvBtnDamage.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnDamage, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            clDamage.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        }
        // Unknown tags, and the launch tab, leave every tab in the inactive style.
        return false;
    }

    /**
     * Unlike checkActiveFragment, this only reports the state. An empty container gives false.
     */
    private boolean checkOnlyIfActiveFragment(final String tag) {
        BaseFragment frag = (BaseFragment) getFragmentManager().findFragmentById(R.ViewIds.container);
        if (frag != null)
            return frag.getTag().equals(tag);
        else
            return false;
    }

    /**
     * Resets every tab, including launch, to the brand background and text colour before one is
     * highlighted again.
     */
    private void inactiveAllTabs() {
        Theme.setImageViewEnabled(this, btnMain, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnTyres, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnChecklist, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnHistory, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnDamage, true, Theme.getTextColor(), Theme.getDisabledColor());

        tvBtnMain.setTextColor(Theme.getTextColor());
        clMain.setBackgroundColor(Theme.getBrandColor());

        tvBtnTyres.setTextColor(Theme.getTextColor());
        clTyres.setBackgroundColor(Theme.getBrandColor());

        tvBtnChecklist.setTextColor(Theme.getTextColor());
        clChecklist.setBackgroundColor(Theme.getBrandColor());

        tvBtnHistory.setTextColor(Theme.getTextColor());
        clHistory.setBackgroundColor(Theme.getBrandColor());

        tvBtnDamage.setTextColor(Theme.getTextColor());
        clDamage.setBackgroundColor(Theme.getBrandColor());

        tvBtnlaunch.setTextColor(Theme.getTextColor());
        cllaunch.setBackgroundColor(Theme.getBrandColor());
    }

    public void loading() {
        loading(getString(R.string.title_loading_reparation));
    }

    /**
     * A dialog is only created when none exists, so a repeat call keeps the first message.
     */
    private void loading(final String msg) {
        if (progressDialog == null)
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, msg);
    }

    /**
     * Needs extras on the intent and must run after getViews, because it writes to tvempresa and
     * tvReceptor.
     */
    private void getBundle() {
        Bundle b = getIntent().getExtras();

        long plate_id = 0;

        sIdReceptor = Globals.getvUserID();
        sIdEmpresa = b.getString("IDEMPRESA");
        sNomUsuari = Globals.getvUser();
        sEmpresa = b.getString("NOMEMPRESA");

        tvempresa.setText(sEmpresa);
        tvReceptor.setText(sNomUsuari);

        // Llista d'empreses del sistema
        empreses = (ArrayList<Empresa>) b.getSerializable("empreses");
        // plate_id stays 0 when the extra is absent, which rules out the plate branch below.
        if (b.containsKey("plate_id"))
            plate_id = b.getLong("plate_id", 0);

        // Keeps the empty list unless the extra is really an ArrayList.
        final Serializable array = b.getSerializable("tyreBrands");
        if (array != null && array instanceof ArrayList<?>)
            tyreBrands = (ArrayList<TyreBrand>) array;

        if (b.containsKey("fromTa"))
            fromTa = b.getBoolean("fromTa", false);

        workfile_id = b.getLong("workfile_id");
        workfile_status = b.getInt("workfile_status");
        // getLong returns 0 when "id" is absent; an already loaded reparation then supplies the
        // id.
        long ref_id = b.getLong("id");
        if (reparation != null && reparation.getId() > 0 && ref_id == 0)
            ref_id = reparation.getId();

        // fem l'addició segons el tipus que toca
        if (workfile_id > 0 && ref_id > 0)
            // si ja tenim la reparació la carreguem
            loadReparation(ref_id);
        else if (plate_id > 0 && workfile_id == 0)
            addReparationByPlateId(plate_id);
        else
            // añadir nueva reparacion
            addReparation();
    }

    private void getViews() {
        ConstraintLayout llmain = findViewById(R.ViewIds.llmain);
        btnMain = (ImageView) findViewById(R.ViewIds.btnMain);
        clMain = (ConstraintLayout) findViewById(R.ViewIds.clMain);
        rlMain = findViewById(R.ViewIds.rlMain);
        tvBtnMain = findViewById(R.ViewIds.tvBtnMain);
        tvBtnMain.setText(tvBtnMain.getText().toString());

        primaryColors = Utils.getViewsByTag(llmain, "primary_text_color");

        btnTyres = (ImageView) findViewById(R.ViewIds.btnTyres);
        clTyres = (ConstraintLayout) findViewById(R.ViewIds.clTyres);
        rlTyres = findViewById(R.ViewIds.rlTyres);
        tvBtnTyres = findViewById(R.ViewIds.tvBtnTyres);
        tvBtnTyres.setText(tvBtnTyres.getText().toString());

        clHistory = (ConstraintLayout) findViewById(R.ViewIds.clHistory);
        btnHistory = (ImageView) findViewById(R.ViewIds.btnHistory);
        rlHistory = findViewById(R.ViewIds.rlHistory);
        tvBtnHistory = findViewById(R.ViewIds.tvBtnHistory);
        tvBtnHistory.setText(tvBtnHistory.getText().toString());

        clChecklist = (ConstraintLayout) findViewById(R.ViewIds.clChecklist);
        btnChecklist = (ImageView) findViewById(R.ViewIds.btnChecklist);
        rlChecklist = findViewById(R.ViewIds.rlChecklist);
        tvBtnChecklist = findViewById(R.ViewIds.tvBtnChecklist);
        tvBtnChecklist.setText(tvBtnChecklist.getText().toString());

        clDamage = (ConstraintLayout) findViewById(R.ViewIds.clDamage);
        btnDamage = (ImageView) findViewById(R.ViewIds.btnDamage);
        rlDamage = findViewById(R.ViewIds.rlDamage);
        tvBtnDamage = findViewById(R.ViewIds.tvBtnDamage);

        cllaunch  = (ConstraintLayout) findViewById(R.ViewIds.cllaunch);
        btnlaunch = (ImageView) findViewById(R.ViewIds.btnlaunch);
        rllaunch = findViewById(R.ViewIds.rllaunch);
        tvBtnlaunch = findViewById(R.ViewIds.tvBtnlaunch);

        btnRecorrido = (ImageView) findViewById(R.ViewIds.btnRecorrido);
        btnFirma = (ImageView) findViewById(R.ViewIds.btnFirma);

        imgMarca = (ImageView) findViewById(R.ViewIds.imgMarca);

        tvempresa = findViewById(R.ViewIds.tvEmpresa);
        tvmatricula = findViewById(R.ViewIds.tvMatricula);
        tvcliente = findViewById(R.ViewIds.tvCliente);
        tvBrand = findViewById(R.ViewIds.tvBrand);
        tvModelo = findViewById(R.ViewIds.tvModelo);

        rlUser = findViewById(R.ViewIds.rlUser);

        tvReceptor = findViewById(R.ViewIds.tvReceptor);

        btnClient = (ImageView) findViewById(R.ViewIds.btnClient);
        Theme.setImageViewEnabled(this, btnClient, true, Theme.getTextColor(), Theme.getDisabledColor());

        llmain = findViewById(R.ViewIds.llmain);
        menuButtons = (LinearLayout) findViewById(R.ViewIds.menuButtons);
        rlLeftBar = findViewById(R.ViewIds.rlLeftBar);

        svFooter = (ImageView) findViewById(R.ViewIds.svFooter);

        svHeader = (ImageView) findViewById(R.ViewIds.svHeader);
        // The header starts hidden.
        svHeader.setVisibility(View.GONE);

        svItemsContainer = findViewById(R.ViewIds.svItemsContainer);
        // This activity gets the container's scroll callbacks.
        svItemsContainer.setScrollViewListener(this);

        setItemsHeight();
    }

    /**
     * Enables or disables the tab containers and the route and signature buttons together.
     */
    private void toggleViews(Boolean mode) {
        clMain.setEnabled(mode);
        rlTyres.setEnabled(mode);
        rlChecklist.setEnabled(mode);
        rlHistory.setEnabled(mode);
        btnRecorrido.setEnabled(mode);
        btnFirma.setEnabled(mode);
    }

    /**
     * When mandatory actions is 1, any action with id 0 counts as unsaved. One such action sends
     * the flow through a save instead of opening the kits.
     */
    public void showKitsTipo(final int iTipo) {
        int  bShowKits = 0;

        // si la variable es 1 las acciones deben estar guardadas para salir. primero las acciones luego el resto
        if (Globals.getvMandatoryActions() == 1){
            for (int i = 0; i< reparation.getActions().size(); i++)
                if (reparation.getActions().get(i).getId() == 0)
                    bShowKits = 1;

            if (bShowKits == 1) {
                //tengo acciones pendientes de guardar
                bShowKitsActionsSaved = true;
                saveActionShowKits(-1);
            } else {
                doShowKits(iTipo, 0L, "", 0);
            }
        } else
            doShowKits(iTipo, 0L, "", 0);
    }

    /**
     * Always builds a new update handler and replaces any earlier one. pos is stored in
     * action_pos; showKitsTipo passes -1.
     */
    public void saveActionShowKits(final int pos) {
        action_pos = pos;
        handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
        handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
        handlerUpdateAverias.setSource(1);
        handlerUpdateAverias.setAverias(reparation.getActions());
        handlerUpdateAverias.start();
    }

    /**
     * Guarda las acciones de la reparación antes de mostrar la lista de presupuestos
     *
     * @param iSource posición de la acción
     */
    public void showKitsTipoAverias(final int iSource) {
        // Doble seguro para no permitir doble pulsación
        if (!bKitsTipoShown) {
            bKitsTipoShown = true;
            action_pos = iSource;

            if (handlerUpdateAverias == null) {
                handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
                handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
                handlerUpdateAverias.setSource(1);
                handlerUpdateAverias.setAverias(reparation.getActions());
                handlerUpdateAverias.start();
            }
        }
    }

    /**
     * Opens once while bKitsTipoShown is false. The same flag also guards showKitsTipoAverias, so
     * either path blocks the other. id must not be null, because it is unboxed for the comparison.
     */
    public void doShowKits(final int iTipo, final Long id, final String from_action_name, final int source) {
         if (!bKitsTipoShown){
             bKitsTipoShown = true;
             Intent ii = new Intent(this, KitsTipo.class);
             ii.putExtra("id_ipv_detalle", 0L);
             ii.putExtra("ID_RA_RECEPCION", "0");
             ii.putExtra("reparation", 1);
             ii.putExtra("FINALIZADA", !reparation.isEditable());
             ii.putExtra("IDMATRICULA", reparation.getMatricula().getId());
             ii.putExtra("iTipo", iTipo);
             if (source > 0)
                 ii.putExtra("source", source);
             ii.putExtra("fleet", reparation.getMatricula().getFleet());
             ii.putExtra("workfile_id", reparation.getWorkfileId());
             ii.putExtra("damage_action_name", from_action_name);
             ii.putExtra("reception_actions", reparation.getRecepcion().getAverias());
             ii.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
             ii.putExtra("extension_id", reparation.getId());
             // Callers in this class pass 0L, which still passes this test, so extension_damage_id
             // is sent as 0.
             if (id > -1)
                 ii.putExtra("extension_damage_id", id);
             ii.putExtra("branchVatTypes", branchVatTypes);
             // Request code 27 is shared with both doShowKitsTipoAverias overloads.
             this.startActivityForResult(ii, 27);
             // Clears the damage-kit request set by showDamageKits.
             bShowDamageKits = false;
         }
    }

    /**
     * openfirst lets only one estimate screen open. It is not set back to true here.
     */
    private void doShowDamageGT() {
        if (openfirst) {
            openfirst = false;
            Intent i = new Intent(this, GTEstimateV2.class);
            i.putExtra("damage_action_name", damage_title);
            i.putExtra("finalizada", !reparation.isEditable());
            i.putExtra("ref_id", reparation.getId());
            i.putExtra("damage_id", damage_id);
            i.putExtra("source", 15);
            i.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            i.putExtra("branch_id", reparation.branch_id);
            // The estimate starts with zero spare part, labour and paint prices.
            WFGT wfGt = new WFGT();
            wfGt.setSparepartsPrice(0.0);
            wfGt.setLaboursPrice(0.0);
            wfGt.setPaintPrice(0.0);
            i.putExtra("wfgt", wfGt);
            // Request code 56 is used for GT results and 96 for DAT results.
            startActivityForResult(i, 56);
        }
    }

    private void doShowDamageDAT() {
        if (openfirst) {
            openfirst = false;

            Intent i = new Intent(this, DATIberica.class);
            i.putExtra("damage_action_name", damage_title);
            i.putExtra("finalizada", !reparation.isEditable());
            i.putExtra("ref_id", reparation.getId());
            i.putExtra("damage_id", damage_id);
            i.putExtra("source", 15);
            i.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            i.putExtra("branch_id", reparation.branch_id);
            // The DAT estimate carries only spare part and labour prices, both 0.0.
            WFDATIberica dat_iberica = new WFDATIberica();
            dat_iberica.setSparepartsPrice(0.0);
            dat_iberica.setLaboursPrice(0.0);
            i.putExtra("wfdat", dat_iberica);
            startActivityForResult(i, 96);
        }
    }

    /**
     * Only stores the target and sets the flag. The screen itself comes from updateDamages(false).
     */
    public void showDamageKits(final Integer iDamagePosition, final String damage_action_name) {
        damage_pos = iDamagePosition;
        damage_title = damage_action_name;
        bShowDamageKits = true;
        updateDamages(false);
    }

    /**
     * Sets the GT flag without clearing the DAT flag. bDesperfectosHasChanged is set so the
     * damages are treated as changed.
     */
    public void showDamageGT(final Integer iDamagePosition, final String damage_action_name) {
        bShowDamageGT = true;
        damage_pos = iDamagePosition;
        damage_title = damage_action_name;
        bDesperfectosHasChanged = true;

        updateDamages(false);
    }

    public void showDamageDAT(final Integer iDamagePosition, final String damage_action_name) {
        bShowDamageDAT = true;
        // Clears the GT flag so only the DAT estimate is requested.
        bShowDamageGT = false;
        damage_pos = iDamagePosition;
        damage_title = damage_action_name;
        bDesperfectosHasChanged = true;
        updateDamages(false);
    }

    /**
     * iSource must be a valid index into the reparation's actions. The kit list is read-only when
     * the action status is above 0 or the user has no mechanic kit privilege.
     */
    private void doShowKitsTipoAverias(final int iSource, final Long action_id) {
        Intent ii = new Intent(this, KitsTipo.class);
        ii.putExtra("ID_RA_RECEPCION", String.valueOf(reparation.getId()));
        ii.putExtra("action_id", action_id);
        boolean finalizada = (reparation.getActions().get(iSource).status > 0 || Globals.getvMechanicKitPrivilege() == 0);
        // This overload takes id_ipv_detalle from the action's ref_id. The Averia overload uses
        // from_id.
        ii.putExtra("id_ipv_detalle", reparation.getActions().get(iSource).ref_id);
        ii.putExtra("FINALIZADA", finalizada);
        ii.putExtra("IDMATRICULA", reparation.getMatricula().getId());
        ii.putExtra("iTipo", 0);
        ii.putExtra("source", 3);
        ii.putExtra("Averias", iSource);
        ii.putExtra("fromAverias", true);
        ii.putExtra("fleet", reparation.getMatricula().getFleet());
        ii.putExtra("reparation", 1);
        ii.putExtra("workfile_id", workfile_id);
        ii.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
        ii.putExtra("isActionBase", reparation.getActions().get(iSource).action_base_id);
        startActivityForResult(ii, 27);
    }


    /**
     * Shares the openfirst guard with the estimate screens, so only one of them opens. Read-only
     * here depends only on the privilege, not on the action status.
     */
    public void doShowKitsTipoAverias(final Averia action, final int iSourceAverias){
        if (openfirst) {
            openfirst = false;
            Intent ii = new Intent(this, KitsTipo.class);
            ii.putExtra("ID_RA_RECEPCION", String.valueOf(reparation.getId()));
            ii.putExtra("action_id", action.getId());
            boolean finalizada = (Globals.getvMechanicKitPrivilege() == 0);
            ii.putExtra("id_ipv_detalle", action.from_id);
            ii.putExtra("FINALIZADA", finalizada);
            ii.putExtra("IDMATRICULA", reparation.getMatricula().getId());
            ii.putExtra("iTipo", 0);
            ii.putExtra("source", 3);
            ii.putExtra("Averias", iSourceAverias);
            ii.putExtra("fromAverias", true);
            ii.putExtra("fleet", reparation.getMatricula().getFleet());
            ii.putExtra("reparation", 1);
            ii.putExtra("workfile_id", workfile_id);
            ii.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
            // iSourceAverias must index the reparation's actions; action itself is only used for
            // its id and from_id.
            ii.putExtra("isActionBase", reparation.getActions().get(iSourceAverias).action_base_id);
            // The VAT list is reordered for the action's type before it is sent.
            ii.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(reparation.getActions().get(iSourceAverias).getTipo().longValue())));
            this.startActivityForResult(ii, 27);
        }

    }
}
