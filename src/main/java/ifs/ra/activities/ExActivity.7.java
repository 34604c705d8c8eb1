package ifs.ra.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.ExDamagesFragment;
import ifs.ra.fragments.ExHistoryFragment;
import ifs.ra.fragments.ExLevelsFragment;
import ifs.ra.fragments.ExMainFragment;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetChecklistRA;
import ifs.ra.sync.SyncHandlerGetReparation;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.sync.SyncHandlerUpdateReparation;
import ifs.ra.views.ScrollViewListener;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts four fragments that take turns in R.id.container under the tags "fragment-main",
 * "fragment-history", "fragment-levels" and "fragment-car". It receives the results of the sync
 * handlers it starts as their delegate.
 */
public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener {

    private ArrayList<View> primaryColors;
    private ConstraintLayout lupButtons;
    private BroadcastReceiver mMessageReceiver;
    private ExMainFragment mainFragment = null;
    private ExHistoryFragment historyFragment = null;
    private ExLevelsFragment levelsFragment = null;
    private ExDamagesFragment damagesFragment = null;

    private ImageView btnMain = null;
    private TextView tvBtnMain = null;
    public ImageView btnHistory = null;

    public ImageView btnChecklist = null;

    private TextView tvcliente = null;
    private TextView tvBrand = null;
    private TextView tvmatricula = null;
    private TextView tvModelo = null;
    private ImageView imgMarca = null;
    private Context ctx = null;
    private ArrayList<Brand> listaMarcas = new ArrayList<>();

    private ArrayList<String> listatipohoja = new ArrayList<>();

    public Reparation reparation = null;
    private boolean bDataHasChanged = false;

    private Integer bastidorws = 0;

    private Boolean bFirmaShown = logout;
    private Boolean bKitsTipoShown = logout;
    private Boolean bKitsShown = logout;
    private Boolean bTyresShown = logout;
    private Boolean bOfertasShown = logout;
    private Boolean bRecorridoShown = logout;
    private Boolean bNivelesShown = logout;
    private Boolean bClientDataShown = logout;

    private Boolean bKitsManualShown = logout;
    private Boolean bCampaingsServerError = logout;

    private Boolean bKitsTipoAveriaShown = logout;
    private Boolean bUpdateActionStatus = logout;

    private Boolean bWarehouseRequestsShown = logout;

    private String sIdEmpresa;

    private SyncHandlerAddReparation handlerAddReparation = null;
    private SyncHandlerGetReparation handlerGetReparation = null;
    private SyncHandlerUpdateReparation handlerUpdateReparation = null;

    private SyncHandlerGetChecklistRA handlerGetChecklistRA = null;

    private SyncHandlerUpdateAverias handlerUpdateAverias = null;
    private SyncHandlerUpdateAverias handlerEditActions = null;

    private ArrayList<Ipv> ipvs = new ArrayList<>();
    private Long selectedIPV, selectedMaestro;

    private ArrayList<Ipv> ipvs_obligatorios;
    private ArrayList<Ipv> ipvs_photos;

    private ArrayList<Ipv> ipvs_description;
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;

    private ArrayList<Empresa> empreses;

    private String sIdReceptor;
    private String sNomUsuari;

    private int ipvs_load_position;
    private long workfile_id;
    private boolean bAveriasHasChanged;
    public boolean is600dp;

    /**
     * Text fields read the vehicle from the reparation, but the brand logo id comes from the plate
     * argument. Remote images and damage previews load only when online. Offline, the logo view
     * keeps whatever it already showed.
     */
    private void loadMatriculaData(Vehicle plate) {
        tvmatricula.setText(reparation.getMatricula().getPlate());

        if (Globals.isGb()) {
            tvcliente.setText(String.format("%s %s", reparation.getMatricula().getFirstname(), reparation.getMatricula().getLastname()));
        } else {
            tvcliente.setText(String.format("%s %s %s", reparation.getMatricula().getFirstname(), reparation.getMatricula().getLastname(), reparation.getMatricula().getSecondlastname()));
        }

        tvBrand.setText(reparation.getMatricula().getBrand());
        tvModelo.setText(reparation.getMatricula().getModel());

        if (Utils.checkInternetConnection(this)) {

            imgMarca.setBackgroundColor(Theme.getBrandColor());

            // A non-empty company colour means the company logo is drawn on a white bordered
            // shape. Otherwise official vehicles get the brand logo for their importer, and all
            // others get the default icon.
            if (!Globals.getvColor(this).isEmpty()) {

                imgMarca.setBackgroundResource(R.drawable.background_button);
                // The cast holds only while background_button is a shape drawable. Setting the
                // resource just before replaces the plain colour set above.
                GradientDrawable drawable = (GradientDrawable)imgMarca.getBackground();
                drawable.setStroke(1, android.graphics.Color.WHITE);
                drawable.setColor(Color.WHITE);

                String empresa = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%s&width=%d&validation_key=%s", reparation.getRecepcion().getIdEmpresa(), 400, Globals.getvValidation_key());
                Picasso.with(this).load(Utils.getImageUrlEncode(empresa)).resize(400, 400).centerInside().into(imgMarca);
            } else {
                if (reparation.getMatricula().getOficial()) {
                    String url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=apk_brand&id=%d&width=%d&validation_key=%s&importador=%d", plate.getBrandId(), 400, Globals.getvValidation_key(), reparation.getImporterId());
                    Picasso.with(this).load(Utils.getImageUrlEncode(url)).resize(400, 400).centerInside().into(imgMarca);
                } else {
                    imgMarca.setImageResource(R.drawable.btnmain);
                }
            }

            preloadDesperfectos(reparation.getDamageImageURL());

        }
        imgMarca.setVisibility(View.VISIBLE);

        Vehicle vehicle = reparation.getMatricula();
        // Wide (600dp) and small 4.3-inch displays use the "_7" icon variants. Bus, bicycle and
        // scooter have one icon for all sizes. Any unlisted vehicle type falls back to the car
        // icons.
        Boolean use_icons = (is600dp || Utils.getSmallDisplay43(this))?true:false;

        if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_MOTO) {
            if (use_icons) {
                btnHistory.setImageResource(R.drawable.icon_moto_7);
            }else
                btnHistory.setImageResource(R.drawable.icon_moto);

            btnMain.setImageResource(R.drawable.icon_moto_info);

        }else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRACTOR) {
            if (use_icons)
                btnHistory.setImageResource(R.drawable.icon_tractor_7);
            else
                btnHistory.setImageResource(R.drawable.icon_tractor);

            btnMain.setImageResource(R.drawable.icon_tractor_info);

        }else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRUCK) {
            if (use_icons)
                btnHistory.setImageResource(R.drawable.icon_truck_7);
            else
                btnHistory.setImageResource(R.drawable.icon_truck);

            btnMain.setImageResource(R.drawable.icon_truck_info);

        }else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRAILER) {
            if (use_icons)
                btnHistory.setImageResource(R.drawable.icon_trailer_7);
            else
                btnHistory.setImageResource(R.drawable.icon_trailer);

            btnMain.setImageResource(R.drawable.icon_trailer_info);

        }else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_BUS) {
            btnHistory.setImageResource(R.drawable.icon_bus);
            btnMain.setImageResource(R.drawable.icon_bus_info);
        }
        else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_BICYCLE) {
            btnHistory.setImageResource(R.drawable.icon_bicycle);
            btnMain.setImageResource(R.drawable. icon_bicycle_info);
        }
        else if (vehicle.getVehicleTypeId()==Globals.VEHICLE_TYPE_SCOOTER) {
            btnHistory.setImageResource(R.drawable.icon_scooter);
            btnMain.setImageResource(R.drawable.icon_scooter_info);
        }
        else{
            if (use_icons)
                btnHistory.setImageResource(R.drawable.icon_car_7);
            else
                btnHistory.setImageResource(R.drawable.icon_car);

            btnMain.setImageResource(R.drawable.icon_car_info);
        }

        // Theme colours must be loaded before they are applied to the views.
        loadBrandColors();
        setBrandColor();
    }

    /**
     * Does nothing when offline or when the id is 0 or negative. The reparation arrives later
     * through the delegate callback.
     */
    public void loadReparation(long id) {
        if (Utils.checkInternetConnection(this) && id>0) {

            loading();
            handlerGetReparation = new SyncHandlerGetReparation(this, this);
            handlerGetReparation.setId(id);
            handlerGetReparation.start();

            checkActiveFragment("fragment-main", true);
        }
    }

    public void saveReparation(){
        saveReparation(false,"");
    }
    /**
     * The current fragment first writes its edits through saveData. The reparation is sent only if
     * bDataHasChanged is set. An exception while sending is printed and the averías step below
     * still runs.
     */
    public void saveReparation(boolean bloq, String message){

        checkSaveData();

        if (bDataHasChanged) {

            try {

                reparation.setEndDate(new Date());

                if (reparation.getStatus() == 1) {
                    // Status 1 marks the extension as closed from this tablet. The broadcast
                    // receiver checks this flag so it can skip the closing dialog once for this
                    // device's own close.
                    Globals.setvExtensionClosedFromTablet(this.ctx, (short)1);
                }

                handlerUpdateReparation = new SyncHandlerUpdateReparation(this, this);
                handlerUpdateReparation.setReparation(reparation);
                handlerUpdateReparation.start();

                Globals.in_envia_mail = 0;

                // The blocking dialog opens only if none is showing, so repeated saves never stack
                // dialogs.
                if (bloq && progressDialog == null) loading(message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Averías are sent only when they changed and no earlier averías handler is still set.
        // They are also held back while the manual kits, kits by fault type or warehouse request
        // screens are shown. Those three flags are not cleared in onResume, so once set they keep
        // blocking this step.
        if (handlerUpdateAverias!=null || !bAveriasHasChanged || bKitsManualShown || bKitsTipoAveriaShown || bWarehouseRequestsShown)
            return;

        handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
        handlerUpdateAverias.setId_ra_recepcion(String.valueOf(reparation.getId()));
        handlerUpdateAverias.setSource(1);
        // The actions are attached only when the main fragment is current. From any other fragment
        // the handler starts without them.
        BaseFragment base_fragment = ((BaseFragment) getFragmentManager().findFragmentById(R.id.container));
        if (base_fragment!=null){
            if (base_fragment.getTag().equals("fragment-main")) {
                ExMainFragment fragment = (ExMainFragment) base_fragment;
                handlerUpdateAverias.setAverias(fragment.actions);
            }
        }
        handlerUpdateAverias.start();

        Utils.dlog("MainActivity handlerUpdateAverias start");
    }

    public void updateActions(){
        checkSaveData();

        // Same guard as in saveReparation, but with its own handler. An edit of actions can
        // therefore run alongside a save of averías.
        if (handlerEditActions!=null || !bAveriasHasChanged || bKitsManualShown || bKitsTipoAveriaShown || bWarehouseRequestsShown)
            return;

        handlerEditActions = new SyncHandlerUpdateAverias(this, this);
        handlerEditActions.setId_ra_recepcion(String.valueOf(reparation.getId()));
        handlerEditActions.setSource(1);
        BaseFragment base_fragment = ((BaseFragment) getFragmentManager().findFragmentById(R.id.container));
        if (base_fragment!=null){
            // From the main fragment the list is its edited actions. From the damages screen it is
            // the reparation's own actions. From any other screen none are set.
            if (base_fragment.getTag().equals("fragment-main")) {
                ExMainFragment fragment = (ExMainFragment) base_fragment;
                handlerEditActions.setAverias(fragment.actions);
            }else
            if (base_fragment.getTag().equals("fragment-car")) {
                handlerEditActions.setAverias(this.reparation.getActions());
            }
        }
        handlerEditActions.start();

        loading();
    }

    public void ChecklistButtonEnable(Boolean bEnable){
        btnChecklist.setEnabled(bEnable);
    }

    private void checkSaveData(){
        BaseFragment base_fragment =  ((BaseFragment)getFragmentManager().findFragmentById(R.id.container));
        if (base_fragment!=null){
            base_fragment.saveData();
        }
    }

    /**
     * Each fragment is created once and reused on later visits.
     */
    private void goToMainFragment() {

        ExMainFragment.createting_access = false;

        if (mainFragment==null){
          mainFragment = new ExMainFragment();
        }

        checkActiveFragment("fragment-main", true);

        Utils.FragmentTransition((BaseAppCompatActivity)ctx, R.id.container, mainFragment,"fragment-main", false);
    }

    public void goToHistoryFragment() {

        if (historyFragment==null){
            historyFragment = new ExHistoryFragment();
        }
        historyFragment.context = this;
        checkActiveFragment("fragment-history", true);

        Utils.FragmentTransition((BaseAppCompatActivity)ctx, R.id.container, historyFragment,"fragment-history", false);
    }

    public void goToLevelsFragment()  {

        if (levelsFragment==null){
            levelsFragment = new ExLevelsFragment();
        }
        levelsFragment.context = this;
        checkActiveFragment("fragment-levels", true);

        Utils.FragmentTransition((BaseAppCompatActivity)ctx, R.id.container, levelsFragment,"fragment-levels", false);

    }

    public void goToDamagesFragment()  {

        if (damagesFragment==null){
            damagesFragment = new ExDamagesFragment();
        }
        damagesFragment.context = this;
        // The damage points are passed on every visit so the fragment gets the list currently held
        // here.
        damagesFragment.setlPuntosDesperfectos(lPuntosDesperfectos);
        checkActiveFragment("fragment-car", true);

        Utils.FragmentTransition((BaseAppCompatActivity)ctx, R.id.container, damagesFragment,"fragment-car", false);
    }

    /**
     * Unlike setActivityBrandColor, this leaves the logo background alone when a company colour is
     * set. That keeps the white shape behind the company logo.
     */
    private void setBrandColor() {

        lupButtons = (ConstraintLayout)findViewById(R.id.lupButtons);
        lupButtons.setBackgroundColor(Theme.getBrandColor());


        if (Globals.getvColor(this).isEmpty()) {
            imgMarca.setBackgroundColor(Theme.getBrandColor());
        }

        BaseFragment base_fragment =  ((BaseFragment)getFragmentManager().findFragmentById(R.id.container));
        if (base_fragment!=null)
            base_fragment.setBrandColor();

        tvBtnMain.setTextColor(Theme.getTextColor());
        Theme.setImageViewEnabled(this, btnMain, true, Theme.getTextColor(), Theme.getDisabledColor());

        Utils.setBrandTextColorToViews(this, primaryColors);

    }

    private void setActivityBrandColor() {
        ((ConstraintLayout)findViewById(R.id.lupButtons)).setBackgroundColor(Theme.getBrandColor());

        imgMarca.setBackgroundColor(Theme.getBrandColor());

        tvBtnMain.setTextColor(Theme.getTextColor());
        Theme.setImageViewEnabled(this, btnMain, true, Theme.getTextColor(), Theme.getDisabledColor());
    }

    /**
     * Brand colours come from the vehicle only when no company colour is set. An empty brand
     * colour or one that Color.parseColor rejects falls back to selected_list_item for brand and
     * secondary. A missing secondary colour reuses the brand colour.
     */
    private void loadBrandColors(){
        if (Globals.getvColor(this).isEmpty() && reparation.getMatricula()!=null) {
            if (reparation.getMatricula().getBrandColor().compareTo("") != 0) {
                try {
                    Theme.setBrandColor(Color.parseColor(reparation.getMatricula().getBrandColor()));
                    if (reparation.getMatricula().brand_text_color.compareTo("")!=0) {
                        Theme.setTextColor(Color.parseColor(reparation.getMatricula().brand_text_color));
                    }
                    if (reparation.getMatricula().secondary_brand_color.compareTo("")!=0){
                        Theme.setSecondaryColor(Color.parseColor(reparation.getMatricula().secondary_brand_color));
                    }else{
                        Theme.setSecondaryColor(Color.parseColor(reparation.getMatricula().getBrandColor()));
                    }
                } catch (Exception e) {
                    Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                    Theme.setSecondaryColor(this.getResources().getColor(R.color.selected_list_item));
                }
            } else {
                Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                Theme.setSecondaryColor(this.getResources().getColor(R.color.selected_list_item));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // These "shown" flags go back to false on every resume. The kits manual, kits by fault
        // type, warehouse and campaign error flags keep their values.
        bFirmaShown = false;
        bKitsTipoShown = false;
        bKitsShown = false;
        bOfertasShown = false;
        bTyresShown = false;

        bRecorridoShown = false;
        bNivelesShown = false;
        bClientDataShown = false;

        bUpdateActionStatus = false;


        // This receiver is created and registered on every resume and unregistered on pause, so
        // exactly one is live while the activity is in front. It reacts only to broadcasts for the
        // workfile of the open reparation, compared without regard to case. The close started from
        // this tablet clears its flag and shows nothing. Any other close shows the message, and OK
        // moves to ExScheduler and finishes this activity.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Get extra data included in the Intent
                String message = intent.getStringExtra("message");

                String workfile_id = intent.getStringExtra("workfile_id");

                String currentworkfile_id = reparation.getWorkfileId().toString();

                if (workfile_id.equalsIgnoreCase(currentworkfile_id)) {

                        if (Globals.getvExtensionClosedFromTablet(ExActivity.this)==1){
                            Globals.setvExtensionClosedFromTablet(ExActivity.this, (short)0);
                        }else{
                            DialogInterface.OnClickListener mOk = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                            Intent intent2 = new Intent(ExActivity.this, ExScheduler.class);
                                            ExActivity.this.startActivity(intent2);
                                            ExActivity.this.finish();
                                        }
                            };
                            Utils.showMessage(message
                                                , getString(R.string.ok)
                                                , ExActivity.this
                                                , mOk);
                        }
                }

            }
        };

        // Not exported, so only broadcasts from inside the app with the action "unique_name" reach
        // it.
        ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("unique_name"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Starts at most one checklist request, for the entry at ipvs_load_position. It does nothing
     * once the position reaches the list size, including for an empty list.
     */
    private void loadIpvs() {
        if (ipvs_load_position < ipvs.size()) {

            Ipv maestro = ipvs.get(ipvs_load_position);

            handlerGetChecklistRA = new SyncHandlerGetChecklistRA(this, this);
            handlerGetChecklistRA.setIpv(maestro);
            handlerGetChecklistRA.start();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Keys here must match those read in onRestoreInstanceState. lPuntosDesperfectos, workfile_id
     * and bAveriasHasChanged are not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("selectedIPV", selectedIPV);
        bundle.putLong("selectedMaestro", selectedMaestro);
        bundle.putInt("bastidorws", bastidorws);

        bundle.putString("sIdReceptor", sIdReceptor);
        bundle.putString("sNomUsuari", sNomUsuari);
        bundle.putString("sIdEmpresa", sIdEmpresa);
        bundle.putBoolean("bCampaingsServerError", bCampaingsServerError);

        bundle.putParcelable("reparation", reparation);
        bundle.putStringArrayList("listatipohoja", listatipohoja);

        bundle.putParcelableArrayList("ipvs", ipvs);
        bundle.putParcelableArrayList("listaMarcas", listaMarcas);

        bundle.putParcelableArrayList("ipvs_obligatorios", ipvs_obligatorios);
        bundle.putParcelableArrayList("ipvs_photos", ipvs_photos);

        bundle.putParcelableArrayList("ipvs_description", ipvs_description);

        bundle.putParcelableArrayList("empreses", empreses);
    }


    /**
     * Keys absent from the bundle come back as 0, false or null. The header is redrawn only when
     * the restored reparation has a vehicle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        selectedIPV = inState.getLong("selectedIPV");
        selectedMaestro = inState.getLong("selectedMaestro");
        bastidorws = inState.getInt("bastidorws");

        sIdReceptor = inState.getString("sIdReceptor");
        sNomUsuari = inState.getString("sNomUsuari");
        sIdEmpresa = inState.getString("sIdEmpresa");

        bCampaingsServerError = inState.getBoolean("bCampaingsServerError");

        reparation = (Reparation) inState.getParcelable("reparation");
        listatipohoja = inState.getStringArrayList("listatipohoja");
        ipvs = inState.getParcelableArrayList("ipvs");
        listaMarcas = inState.getParcelableArrayList("listaMarcas");
        ipvs_obligatorios = inState.getParcelableArrayList("ipvs_obligatorios");
        ipvs_photos = inState.getParcelableArrayList("ipvs_photos");

        ipvs_description = inState.getParcelableArrayList("ipvs_description");

        empreses = inState.getParcelableArrayList("empreses");

        if (reparation.getMatricula() != null) {
            loadMatriculaData(reparation.getMatricula());
        }
    }

    /**
     * Creates a reparation from workfile_id. Offline it only prints to standard output and nothing
     * is created.
     */
    private void addReparation() {


        if (Utils.checkInternetConnection(this)) {

            handlerAddReparation = new SyncHandlerAddReparation(this, this);
            handlerAddReparation.setWorkfileId(workfile_id);
            handlerAddReparation.start();

            checkActiveFragment("fragment-main", true);

            loading();
        } else {
            System.out.println("SUCCESS: ");
        }
    }


    /**
     * Same as addReparation, but the reparation is created from a plate id.
     */
    private void addReparationByPlateId(Long plate_id) {

        if (Utils.checkInternetConnection(this)) {
            handlerAddReparation = new SyncHandlerAddReparation(this, this);
            handlerAddReparation.setPlate_id(plate_id);
            handlerAddReparation.start();

            checkActiveFragment("fragment-main", true);

            loading();
        }else
            System.out.println("SUCCESS: ");
    }

}
