package ifs.ra.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vat;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements SyncHandlerDelegate {

    // UI REFERENCES
    private ConstraintLayout llmain;
    private ConstraintLayout clMain = null;
    private ImageView btnMain = null;
    private RelativeLayout rlMain = null;
    private TextView tvBtnMain = null;
    private ConstraintLayout clRuedas = null;
    private ImageView btnRuedas = null;
    private RelativeLayout rlRuedas = null;
    private TextView tvBtnRuedas = null;
    private ConstraintLayout clCar = null;
    private ImageView btnCar = null;
    private RelativeLayout rlCar = null;
    private TextView tvBtnCar = null;
    private ConstraintLayout clChecklist = null;
    public ImageView btnChecklist = null;
    private RelativeLayout rlChecklist = null;
    private TextView tvBtnChecklist = null;
    private ImageView btnRecorrido = null;
    private ImageView btnCamara = null;
    private ImageView btnFirma = null;
    private ImageView btnMainArrow = null;
    private ImageView btnClient = null;
    private ImageView btnOCW = null;
    private LinearLayout menuButtons;


    private ImageView imgMarca = null;
    private TextView tvempresa, tvmatricula, tvcliente, tvBrand, tvmodelo, tvReceptor;

    /**
     * These stay 0 when the launch intent does not include them.
     */
    long launch_workfile_id, launch_reception_id, launch_plate_id;
    private int launch_status;

    private RelativeLayout rlUser;
    private ConstraintLayout lupButtons;

    private ArrayList<View> primaryColors;

    private Vehicle mat_obj;
    public Recepcion recepcion;
    private String sIdReceptor, sIdEmpresa,sNomUsuari, sEmpresa, sRaReceptor,sMatricula;
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;

    private Boolean bKitsTipoShown, bKitsTipoAveriaShown, bGaleriaShown, bShowKitsActionsSaved, bShowOffersActionsSaved;
    public Boolean bOfertasShown, bTyresShown, bMediaShown;
    private ArrayList<Empresa> empreses;

    private boolean bShowDamageKits = false;
    private int damage_pos = 0;
    private String damage_title;


    private ArrayList<Vat> branchVatTypes;
    private ArrayList<TyreBrand> tyreBrands;


    private boolean openfirst;
    /**
     * Returns true without repainting anything only when exit_from_fragment is set and the
     * container already shows the fragment with this exact tag. Otherwise all tabs are reset, the
     * one matching tag (case-insensitive) is highlighted, and false is returned. An unknown tag
     * leaves every tab inactive.
     */
    private boolean checkActiveFragment(String tag, boolean exit_from_fragment) {
        if (exit_from_fragment) {
            BaseFragment bf = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
            if (bf != null && bf.getTag().equals(tag)) return true;
        }
        inactiveAllTabs();
        if (tag.equalsIgnoreCase("fragment-main")) {
            tvBtnMain.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnMain, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            rlMain.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-ruedas")) {
            tvBtnRuedas.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnRuedas, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            rlRuedas.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-car")) {
            tvBtnCar.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnCar, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            rlCar.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        } else if (tag.equalsIgnoreCase("fragment-checklist")) {
            tvBtnChecklist.setTextColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(this, btnChecklist, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
            rlChecklist.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        }
        return false;
    }

    private boolean checkOnlyIfActiveFragment(String tag) {
        BaseFragment bf = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        return bf != null && bf.getTag().equals(tag);
    }

    /**
     * Resets all four tabs to text color on the brand background and hides the main arrow.
     * Highlighting must come after this so that only one tab stays marked.
     */
    private void inactiveAllTabs() {
        Theme.setImageViewEnabled( this,btnMain,true, Theme.getTextColor(),Theme.getDisabledColor());
        Theme.setImageViewEnabled( this,btnRuedas,true, Theme.getTextColor(),Theme.getDisabledColor());
        Theme.setImageViewEnabled( this,btnCar,true, Theme.getTextColor(),Theme.getDisabledColor());
        Theme.setImageViewEnabled( this,btnChecklist,true, Theme.getTextColor(),Theme.getDisabledColor());
        tvBtnMain.setTextColor(Theme.getTextColor());
        rlMain.setBackgroundColor(Theme.getBrandColor());
        tvBtnRuedas.setTextColor(Theme.getTextColor());
        rlRuedas.setBackgroundColor(Theme.getBrandColor());
        tvBtnCar.setTextColor(Theme.getTextColor());
        rlCar.setBackgroundColor(Theme.getBrandColor());
        tvBtnChecklist.setTextColor(Theme.getTextColor());
        rlChecklist.setBackgroundColor(Theme.getBrandColor());
        btnMainArrow.setVisibility(View.GONE);
    }

    public void loading() {
        loading(getString(R.string.title_loading));
    }
    /**
     * Creates a dialog only when none exists. A later call while one is showing keeps the earlier
     * message.
     */
    private void loading(String message) {
        if (progressDialog == null) {
            progressDialog = Utils.showNewProgressDialog(this, progressDialog,message);
        }
    }

    /**
     * Requires the launch intent to carry extras. Missing launch ids and status read as 0.
     * getViews must run first because tvempresa and tvReceptor are written here.
     */
    private void getBundle() {
        Bundle extras=getIntent().getExtras();
        sIdReceptor = extras.getString("IDUSUARIO");
        sIdEmpresa = extras.getString("IDEMPRESA");
        sNomUsuari = extras.getString("NOMBRE");
        sEmpresa = extras.getString("NOMBREEMPRESA");
        // The receptor starts as the logged-in user.
        sRaReceptor = sIdReceptor;
        tvempresa.setText(extras.getString("NOMBREEMPRESA"));
        tvReceptor.setText(sNomUsuari);
        empreses = (ArrayList<Empresa>) extras.getSerializable("empreses");

        launch_workfile_id = extras.getLong("launch_workfile_id");
        launch_reception_id = extras.getLong("launch_reception_id");
        launch_plate_id = extras.getLong("launch_plate_id");
        launch_status = extras.getInt("launch_status");
    }

    private void getViews() {
        clMain = findViewById(R.id.clMain);
        llmain = findViewById(R.id.llmain);
        btnMain = findViewById(R.id.btnMain);
        rlMain = findViewById(R.id.rlMain);
        tvBtnMain = findViewById(R.id.tvBtnMain); tvBtnMain.setText(tvBtnMain.getText().toString());
        // Runs after llmain is assigned, since the tagged views are collected from it.
        primaryColors = Utils.getViewsByTag(llmain,"primary_text_color");
        clRuedas = findViewById(R.id.clRuedas);
        btnRuedas = findViewById(R.id.btnRuedas);
        rlRuedas = findViewById(R.id.rlRuedas);
        tvBtnRuedas = findViewById(R.id.tvBtnRuedas); tvBtnRuedas.setText(tvBtnRuedas.getText().toString());
        clCar = findViewById(R.id.clCar);
        btnCar = findViewById(R.id.btnCar);
        rlCar = findViewById(R.id.rlCar);
        tvBtnCar = findViewById(R.id.tvBtnCar); tvBtnCar.setText(tvBtnCar.getText().toString());
        clChecklist = findViewById(R.id.clChecklist);
        btnChecklist = findViewById(R.id.btnChecklist);
        rlChecklist = findViewById(R.id.rlChecklist);
        tvBtnChecklist = findViewById(R.id.tvBtnChecklist); tvBtnChecklist.setText(tvBtnChecklist.getText().toString());
        btnRecorrido = findViewById(R.id.btnRecorrido);
        btnCamara = findViewById(R.id.btnCamara);
        btnFirma = findViewById(R.id.btnFirma);
        btnMainArrow = findViewById(R.id.btnMainArrow);
        imgMarca = findViewById(R.id.imgMarca);
        tvempresa = findViewById(R.id.tvEmpresa);
        tvmatricula = findViewById(R.id.tvMatricula);
        tvcliente = findViewById(R.id.tvCliente);
        tvBrand = findViewById(R.id.tvBrand);
        tvmodelo = findViewById(R.id.tvModelo);
        rlUser = findViewById(R.id.rlUser);
        tvReceptor = findViewById(R.id.tvReceptor);
        btnClient = findViewById(R.id.btnClient);
        btnOCW = findViewById(R.id.btnOCW);
        lupButtons = findViewById(R.id.lupButtons);
        menuButtons=findViewById(R.id.menuButtons);

        // Must run after all four tab rows and menuButtons have been looked up.
        setItemsHeight();
    }
    /**
     * Each of the four tab rows gets the item height minus one pixel, and the four rows share a
     * single LayoutParams instance. The cast requires menuButtons to sit inside a
     * ConstraintLayout.
     */
    private void setItemsHeight () {
        int i = Utils.getItemHeight(this) - 1;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i);
        clMain.setLayoutParams(lp);
        clMain.requestLayout();
        clRuedas.setLayoutParams(lp);
        clRuedas.requestLayout();
        clCar.setLayoutParams(lp);
        clCar.requestLayout();
        clChecklist.setLayoutParams(lp);
        clChecklist.requestLayout();
        // menuButtons keeps its other constraints and only its height changes to wrap its content.
        ConstraintLayout.LayoutParams lparams = (ConstraintLayout.LayoutParams) menuButtons.getLayoutParams();
        lparams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        menuButtons.setLayoutParams(lparams);
    }

    /**
     * pos must be a valid action index. The name is uppercased only when the capital-letters
     * setting is 1.
     */
    private void setAveriaName(int pos, String averia_name) {
        String aux = averia_name;
        if (Globals.getvCapitalLetters() == 1) {
            aux = aux.toUpperCase();
        }
        ((Averia) recepcion.getAverias().get(pos)).setAveria(aux);
    }

    /**
     * Disabling also hides the main arrow, but enabling does not show it again. The OCW button
     * ends up disabled in both cases.
     */
    private void toggleViews(Boolean enable) {
        rlMain.setEnabled(enable);
        rlRuedas.setEnabled(enable);
        rlCar.setEnabled(enable);
        rlChecklist.setEnabled(enable);
        btnRecorrido.setEnabled(enable);
        btnCamara.setEnabled(enable);
        btnFirma.setEnabled(enable);
        // Disabled whatever the value of enable.
        btnOCW.setEnabled(false);
        if (!enable) btnMainArrow.setVisibility(View.GONE);
    }

    /**
     * Without a connection nothing opens, and bGaleriaShown is reset so the gallery can be
     * requested again. Invalid data leaves the flag unchanged.
     */
    private void showfotos() {
        if (Utils.checkInternetConnection(this)) {
            if (CheckValidData(sMatricula)) {
                Intent intent = new Intent(this, MediaGallery.class);
                intent.putExtra("infopicture", getinfopicture());
                // The gallery is keyed by the reception id here, while showMediaAction keys it by
                // the action id.
                intent.putExtra("ref_id", Long.valueOf(recepcion.getId()));
                intent.putExtra("DIRECTORIOCARPETA",Utils.getMainDirectory()+"/temporal");
                intent.putExtra("FINALIZADA", !recepcion.isEditable());
                intent.putExtra("source", Globals.MediaSource.Reception.Value);
                intent.putExtra("damages", lPuntosDesperfectos);
                startActivityForResult(intent, 10);
            }
        }
        else bGaleriaShown = false;
    }

    /**
     * Opens offers only for a stored vehicle (id above 0). Under mandatory actions, unsaved
     * actions (id 0) are saved first and bShowOffersActionsSaved marks the pending request instead
     * of opening the screen here.
     */
    public void showOffers() {
        if (mat_obj.getId() > 0 && !bOfertasShown) {
            if (Globals.getvMandatoryActions() == 1) {
                boolean pending_actions = false;
                for (int i = 0; i < recepcion.getAverias().size(); i++) {
                    if (((Averia) recepcion.getAverias().get(i)).getId().longValue() == 0L) {
                        pending_actions = true;
                    }
                }
                if (pending_actions) {
                    bShowOffersActionsSaved = true;
                    saveActionShowKits(-1);
                    return;
                }
            }
            doShowOffers();
        }
    }

    /**
     * Repeats the vehicle-id and open-flag checks, so it can be called directly after a save
     * without opening a second offers screen.
     */
    public void doShowOffers() {
        if (mat_obj.getId() > 0 && !bOfertasShown) {
            bOfertasShown = true;
            Intent intent = new Intent(this, Ofertas.class);
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("reception_actions", recepcion.getAverias());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * A damage_id above 0 orders the VAT list for action type 1. Otherwise the branch list is
     * passed unchanged. Request code 27 is also used by showKitsTipoAverias.
     */
    public void doShowKits(int tipo, Long damage_id, String damage_action_name) {
        if (!bKitsTipoShown) {
            bKitsTipoShown = true;
            Intent intent = new Intent(this, KitsTipo.class);
            intent.putExtra("id_ipv_detalle", 0L);
            intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("IDMATRICULA", mat_obj.getId());
            intent.putExtra("iTipo", tipo);
            intent.putExtra("fleet", mat_obj.getFleet());
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("damage_id", damage_id);
            intent.putExtra("damage_action_name", damage_action_name);
            intent.putExtra("reception_actions", recepcion.getAverias());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            if (damage_id > 0)
                intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(1L)));
            else
                intent.putExtra("branchVatTypes", branchVatTypes);
            startActivityForResult(intent, 27);
            // Clears the request stored by showDamageKits once the kits screen has been launched.
            bShowDamageKits = false;
        }
    }

    /**
     * When mandatory actions are on (setting 1) and any action still has id 0, the actions are
     * saved first and bShowKitsActionsSaved records that kits were requested. The kits screen is
     * not opened on this call.
     */
    public void showKitsTipo(int tipo) {
        if (Globals.getvMandatoryActions() == 1) {
            boolean pending_actions = false;
            for (int i = 0; i < recepcion.getAverias().size(); i++) {
                if (((Averia) recepcion.getAverias().get(i)).getId().longValue() == 0L) {
                    pending_actions = true;
                }
            }
            if (pending_actions) {
                bShowKitsActionsSaved = true;
                saveActionShowKits(-1);
                return;
            }
        }
        doShowKits(tipo, 0L, "");
    }

    /**
     * Stores which damage and title the kits request is for and marks it pending. bShowDamageKits
     * is cleared again in doShowKits.
     */
    public void showDamageKits(Integer position, String title) {
        damage_pos = position;
        damage_title = title;
        bShowDamageKits = true;
        updateDamages(false);
    }

    public void showKitsTipoAverias(int pos) {
        // pos must index an existing action and no kits screen may already be open. Out-of-range
        // positions do nothing.
        if ((pos >= 0 && recepcion.getAverias() != null && pos < recepcion.getAverias().size()) && !bKitsTipoAveriaShown) {
            bKitsTipoAveriaShown = true;
            Intent intent = new Intent(this, KitsTipo.class);
            intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("IDMATRICULA", mat_obj.getId());
            intent.putExtra("id_ipv_detalle", 0L);
            // iTipo is 0 when mandatory actions are on or the action has a source above 0, and 1
            // otherwise.
            intent.putExtra("iTipo",(Globals.getvMandatoryActions() == 1 || ((Averia) recepcion.getAverias().get(pos)).source > 0) ? 0 : 1);
            intent.putExtra("Averias", pos);
            intent.putExtra("fromAverias", true);
            intent.putExtra("fleet", mat_obj.getFleet());
            intent.putExtra("action_id", ((Averia) recepcion.getAverias().get(pos)).getId());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("isActionBase", ((Averia) recepcion.getAverias().get(pos)).action_base_id);
            intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(((Averia) recepcion.getAverias().get(pos)).getTipo().longValue())));
            startActivityForResult(intent, 27);
        }
    }

    /**
     * Shares bOfertasShown and request code 3 with doShowOffers, so only one offers screen is
     * launched at a time. The VAT list is ordered for this action's type.
     */
    public void showActionOffers(int pos) {
        if (!bOfertasShown) {
            bOfertasShown = true;
            Intent intent = new Intent(this, Ofertas.class);
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("ID_RA_RECEPCION", recepcion.getId());
            intent.putExtra("workfile_id", recepcion.getWorkfileId());
            intent.putExtra("Averias", pos);
            intent.putExtra("fromAverias", true);
            intent.putExtra("action_id", ((Averia) recepcion.getAverias().get(pos)).getId());
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(((Averia) recepcion.getAverias().get(pos)).getTipo().longValue())));
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Extra "truck" is set only for vehicle type 4. no_filter_brand is true when tyres-available
     * is 2. The result arrives under request code 45.
     */
    public void showActionTyres(int pos) {
        if (!bTyresShown) {
            bTyresShown = true;
            Intent intent = new Intent(this, Tyres.class);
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
            intent.putExtra("Averias", pos);
            intent.putExtra("fromAverias", true);
            intent.putExtra("action_id", ((Averia) recepcion.getAverias().get(pos)).getId());
            intent.putExtra("no_filter_brand", recepcion.getTyresAvailable() == 2);
            intent.putExtra("subdivision_id", recepcion.subdivision_id);
            intent.putExtra("isActionBase", ((Averia) recepcion.getAverias().get(pos)).action_base_id);
            intent.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(((Averia) recepcion.getAverias().get(pos)).getTipo().longValue())));
            if (mat_obj.getVehicleTypeId() == 4)
                intent.putExtra("truck", true);
            startActivityForResult(intent, 45);
        }
    }

    /**
     * Opens the gallery for one action, with source Action, and passes the position back under
     * request code 55.
     */
    public void showMediaAction(int pos) {
        if (!bMediaShown) {
            bMediaShown = true;
            Intent intent = new Intent(this, MediaGallery.class);
            intent.putExtra("infopicture", getinfopicture());
            intent.putExtra("ref_id", ((Averia) recepcion.getAverias().get(pos)).getId());
            intent.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory()+"/temporal");
            intent.putExtra("FINALIZADA", !recepcion.isEditable());
            intent.putExtra("Position", pos);
            intent.putExtra("source", Globals.MediaSource.Action.Value);
            startActivityForResult(intent, 55);
        }
    }

    public void showSpeak() {
        try {
            // openfirst is cleared before launching, so further calls do nothing until it is set
            // to true again. It also stays false if no recognizer is installed.
            if (openfirst) {
                openfirst=false;
                Intent i = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                i.putExtra("android.speech.extra.LANGUAGE_MODEL",
                        "free_form");
                startActivityForResult(i, 28);
            }
        } catch (ActivityNotFoundException a) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.google.android.googlequicksearchbox")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri
                                .parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
            }
        }
    }
}
