package ifs.ra.activities;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MotionEventCompat;

import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.ExDamagesFragment;
import ifs.ra.fragments.ExMainFragment;
import ifs.ra.obj.Averia;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Reparation;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerBranchVatTypes;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerExtensionUpdateDamages;
import ifs.ra.sync.SyncHandlerGetActionBaseElements;
import ifs.ra.sync.SyncHandlerUpdateMultipleActionStatus;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Hosts the extension screens for one Reparation. Sync handlers report back to this activity as
 * their delegate, and scrolling of the left item bar drives the header and footer shadows.
 */
public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener{

    private ConstraintLayout lupButtons;
    private RelativeLayout rlLeftBar;
    private ImageView svFooter;
    private ImageView svHeader;
    private ExtendedScrollView svItemsContainer = null;
    private ImageView btnMain = null;
    private ConstraintLayout clMain = null;
    private ConstraintLayout clHistory = null;
    public ImageView btnHistory = null;
    private ConstraintLayout clChecklist = null;
    public ImageView btnChecklist = null;
    private ConstraintLayout clTyres = null;
    private ImageView btnTyres = null;
    private ConstraintLayout clDamage = null;
    private ConstraintLayout cllaunch = null;
    private Context ctx = null;
    public Reparation reparation = null;

    private Boolean bFirmaShown = logout;
    private SyncHandlerUpdateMultipleActionStatus handlerUpdateMultipleActionStatus = null;
    private SyncHandlerExtensionUpdateDamages handlerExtensionUpdateDamages = null;
    private SyncHandlerGetActionBaseElements handlerGetActionBaseElements = null;
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos;
    private SyncHandlerBranchVatTypes handlerBranchVatTypes = null;


    private SyncHandlerAction handlerAddAction = null;

    private Long selectedIPV,selectedMaestro;

    public boolean is600dp;
    boolean checkRunningHours;
    private boolean bShowDamageMedia;
    private boolean bShowDamageComments;
    private int damage_pos;
    private long damage_id;
    private String damage_obs;
    private String actionBaseElementDescription;
    private int action_pos_Ab;
    private int selected_action_type_id;
    private String menu_title;
    public ArrayList<Averia> actions;

    private void showMileageDialog(){
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both answers clear checkMileage. Yes goes on to closing, and no leaves the
                // repair open and resets bFirmaShown.
                ExActivity.this.checkMileage = false;
                // Tractors, buses and trucks also get their running hours checked before closing
                if (ExActivity.this.reparation.getMatricula().getVehicleTypeId() != Globals.VEHICLE_TYPE_TRACTOR
                        && ExActivity.this.reparation.getMatricula().getVehicleTypeId() != Globals.VEHICLE_TYPE_BUS
                        && ExActivity.this.reparation.getMatricula().getVehicleTypeId() != Globals.VEHICLE_TYPE_TRUCK) {
                    ExActivity.this.closeReparation();
                }
                else if (ExActivity.this.checkRunningHours) {
                    ExActivity.this.showRunningHoursDialog();
                }
                else {
                    ExActivity.this.closeReparation();
                }
                dialog.cancel();
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExActivity.this.checkMileage = false;
                ExActivity.this.bFirmaShown = false;
                dialog.cancel();
            }
        };
        Utils.showTwoButtonsMessage(this, getString(R.string.previous_mileage_info), getString(R.string.si), yesListener,
                getString(R.string.no), noListener, false);
    }

    /**
     * Second confirmation after mileage. Yes closes the repair, and no clears checkRunningHours
     * and bFirmaShown without closing.
     */
    private void showRunningHoursDialog(){
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExActivity.this.checkRunningHours = false;
                ExActivity.this.closeReparation();
                dialog.cancel();
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExActivity.this.checkRunningHours = false;
                ExActivity.this.bFirmaShown = false;
                dialog.cancel();
            }
        };
        Utils.showTwoButtonsMessage(this, getString(R.string.lower_vehicle_running_hours), getString(R.string.si), yesListener,
                getString(R.string.no), noListener, false);
    }

    private void getBranchVatTypes()
    {
        this.handlerBranchVatTypes = new SyncHandlerBranchVatTypes(this, this);
        // Falls back to the reception's company id when the repair has no positive branch_id.
        this.handlerBranchVatTypes.branch_id = reparation.branch_id >0 ? reparation.branch_id : reparation.getRecepcion().getIdEmpresa();
        this.handlerBranchVatTypes.start();


    }

    


    /**
     * Shows the loading indicator before the request starts. workshop_id is set only when
     * positive, so zero or negative leaves the handler's own value.
     */
    public void addAction(Averia a){

        loading();
        this.handlerAddAction = new SyncHandlerAction(this, this);
        this.handlerAddAction.ref_id = reparation.getId();
        this.handlerAddAction.type = a.getTipo();
        this.handlerAddAction.description = a.getAveria();
        this.handlerAddAction.action_base_id = a.action_base_id;
        this.handlerAddAction.importer_id = a.importer_id;
        this.handlerAddAction.section_id = a.section_id;
        if (a.getWorkshop_id() > 0){
            this.handlerAddAction.workshop_id = a.getWorkshop_id();
        }

        this.handlerAddAction.source = 1;
        this.handlerAddAction.start();
    }


    private boolean isSw600dp(){
        float dpWidth = Utils.getTabletWidth(this);

        // Width in dp, lower bound inclusive and upper bound exclusive: 600 gives true, while 599
        // and 720 give false.
        return dpWidth < 720 && dpWidth >= 600;
    }

    /**
     * Hides the damage, launch and footer items before measuring, so the left bar's WRAP_CONTENT
     * height is taken without them. After the first layout pass, those items are shown again and
     * the bar is pinned to the measured height.
     */
    private void setItemsHeight(){
        this.cllaunch.setVisibility(View.GONE);
        this.clDamage.setVisibility(View.GONE);
        this.svFooter.setVisibility(View.GONE);

        int height = Utils.getItemHeight(this);

        // Each item is one pixel shorter than Utils.getItemHeight; for example, 120 becomes 119.
        --height;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

        this.clMain.setLayoutParams(lp);
        this.clMain.requestLayout();

        this.clTyres.setLayoutParams(lp);
        this.clTyres.requestLayout();

        this.clChecklist.setLayoutParams(lp);
        this.clChecklist.requestLayout();

        this.clHistory.setLayoutParams(lp);
        this.clHistory.requestLayout();

        this.clDamage.setLayoutParams(lp);
        this.clDamage.requestLayout();

        this.cllaunch.setLayoutParams(lp);
        this.cllaunch.requestLayout();

        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.rlLeftBar.getLayoutParams();
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        this.rlLeftBar.setLayoutParams(layoutParams);

        this.rlLeftBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the height is pinned only on the first layout; otherwise
                // every later layout pass would run this again.
                ExActivity.this.rlLeftBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Measured while damage, launch and footer are still GONE.
                int layoutHeight = rlLeftBar.getHeight();
                if (CheckDealerType.Companion.IsAurgi(ctx)){
                    RelativeLayout rl = findViewById(R.id.rlTracking);
                    rl.setVisibility(View.GONE);
                }

                ExActivity.this.clDamage.setVisibility(View.VISIBLE);
                ExActivity.this.svFooter.setVisibility(View.VISIBLE);
                // The launch item becomes visible only when the Ilexius flag is exactly 1;
                // otherwise it stays GONE.
                if (Globals.getIlexius_active(ExActivity.this) == 1){
                ExActivity.this.cllaunch.setVisibility(View.VISIBLE);
                }

                layoutParams.height = layoutHeight;
                ExActivity.this.rlLeftBar.setLayoutParams(layoutParams);
            }
        });
    }

    private void changeIconsSize(){
        if(this.is600dp){
            this.btnMain.setImageResource(R.drawable.itv_7);
            this.btnTyres.setImageResource(R.drawable.btn_rueda_7);
            this.btnChecklist.setImageResource(R.drawable.icon_list_7);
            this.btnHistory.setImageResource(R.drawable.icon_car_7);
        }
    }

    @Override
    public void onBackPressed() {


    }

    public int getBarHeight(){
        // Returns 0 until the view is bound.
        return (this.svItemsContainer != null) ? this.svItemsContainer.getHeight() : 0;
    }

    public int getHeaderHeight(){
        return (this.lupButtons != null) ? this.lupButtons.getHeight() : 0;
    }

    //region ScrollViewListener Methods

    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldx, int oldy){
        // We take the last child in the scrollview
        View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Distance from the visible bottom to the last child's bottom. For example, with a child
        // bottom of 1500, a view height of 800 and scrollY of 700, diff is 0 and the footer is
        // hidden.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // if diff is zero, then the bottom has been reached
        if (diff == 0) {
            if(this.svFooter != null)
                this.svFooter.setVisibility(View.GONE);

        }
        else{
            if(this.svFooter != null)
                this.svFooter.setVisibility(View.VISIBLE);

        }

        // The header shows once the bar has scrolled away from the top at all.
        if(y > 0){
            if(this.svHeader != null)
                this.svHeader.setVisibility(View.VISIBLE);
        }
        else{
            if(this.svHeader != null)
                this.svHeader.setVisibility(View.GONE);
        }
    }

    //endregion

    //region Customer Satisfaction

    public void updateMultipleActionStatus(ArrayList<Averia> arr, short status, short acceptance_contact_method){
        // A null or empty list does nothing.
        if(arr != null){
            if(arr.size() != 0){
                this.acceptance_contact_method = acceptance_contact_method;
                // Only one handler is created. While the field is set, later calls are ignored,
                // since nothing here resets it.
                if(this.handlerUpdateMultipleActionStatus == null){
                    this.handlerUpdateMultipleActionStatus = new SyncHandlerUpdateMultipleActionStatus(this, this);
                    this.handlerUpdateMultipleActionStatus.ref_id = reparation.getId();
                    this.handlerUpdateMultipleActionStatus.source = 1;
                    this.handlerUpdateMultipleActionStatus.status = status;
                    this.handlerUpdateMultipleActionStatus.actions = arr;
                    this.handlerUpdateMultipleActionStatus.acceptance_contact_method = this.acceptance_contact_method;
                    this.handlerUpdateMultipleActionStatus.start();
                    this.loading(getString(R.string.comentario3));
                }
            }
        }
    }

    //endregion

    //region Touch Event

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);

        switch(action) {
            case (MotionEvent.ACTION_DOWN) :
                break;
            case (MotionEvent.ACTION_MOVE) :
                break;
            case (MotionEvent.ACTION_UP) :
                BaseFragment f = (BaseFragment)getFragmentManager().findFragmentById(R.id.container);
                if(f != null && f.getTag().equals("fragment-main")){((ExMainFragment) f).dismissAllTooltips();}
                break;
        }

        // Always consumes the event. Only ACTION_UP acts, and it dismisses tooltips when the main
        // fragment is in the container.
        return true;
    }

    //endregion

    //region Private Methods

    private void showDeliveryDateMessage(){
        Utils.showMessage(getString(R.string.title_fecha_entrega_inferior_actual), "OK", this);
        this.bFirmaShown = false;
    }

    //endregion

    //region Extension Updates
    private boolean bAveriasHasChanged, bDesperfectosHasChanged;

    private boolean bDataHasChanged = false;
    boolean checkMileage;
    private short acceptance_contact_method;


    public void setDamagesHasChanged(boolean value){
        this.bDesperfectosHasChanged = value;
    }

    public void setAveriasHasChanged(boolean value){
        this.bAveriasHasChanged = value;
    }

    public void setDataHasChanged(boolean value){
        this.bDataHasChanged = value;
    }

    /**
     * With download set and damages changed, the damage image is uploaded first. The damage points
     * are then synced when no sync handler exists yet, damages changed and the repair already has
     * an id.
     */
    public void updateDamages(boolean download)
    {

        if(download && this.bDesperfectosHasChanged){

            BaseFragment f = (BaseFragment)getFragmentManager().findFragmentById(R.id.container);
            String desperfectos;

            // The damages fragment, while shown, holds the current drawing; otherwise the value
            // stored on the repair is used.
            if(f != null && f.getTag().equals("fragment-car")) {
                desperfectos = ((ExDamagesFragment) f).getDesperfectos();
            }
            else {
                desperfectos = reparation.getDamages_image();
            }

            uploadDamages(desperfectos);
        }

        // The handler is created once; while the field is non-null, later calls skip the point
        // sync.
        if (this.handlerExtensionUpdateDamages == null && this.bDesperfectosHasChanged && this.reparation.getId() != null)
        {
            this.handlerExtensionUpdateDamages = new SyncHandlerExtensionUpdateDamages(this, this);
            this.handlerExtensionUpdateDamages.setId(this.reparation.getId());

            BaseFragment f = (BaseFragment)getFragmentManager().findFragmentById(R.id.container);

            if(f != null && f.getTag().equals("fragment-car"))
            {
                ArrayList<PuntosDesperfectos> lPuntosDesperfectos =  ((ExDamagesFragment)f).getlPuntosDesperfectos();
                this.lPuntosDesperfectos = lPuntosDesperfectos;
            }
            else{
                this.lPuntosDesperfectos = reparation.getDamages();
            }

            this.handlerExtensionUpdateDamages.setDamagePoints(this.lPuntosDesperfectos);
            this.handlerExtensionUpdateDamages.start();
        }
    }

    /**
     * Decodes the Base64 damage image, writes it to the media folder and queues it for upload. A
     * null, empty or undecodable input returns without writing, and any exception is only logged.
     */
    public void uploadDamages(String base64){
        try{

            if(base64 == null || base64.isEmpty()){
                return;
            }

            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            if(decodedString == null || decodedString.length == 0){return;}

            // Remote key, for example "dealer/{account}/workfile/7/extension/42_damages.jpg" for
            // workfile 7 and repair 42. It is the same for every upload of this repair.
            String mediaLocation = "dealer" + "/" + Globals.getvAccount() + "/workfile" + "/" + reparation.getWorkfileId() + "/" + "extension" + "/" + reparation.getId() + "_damages" + ".jpg";

            /* We try to save the file */
            File fileDir = new File(Utils.GetMediaFolder(this));
            if (!fileDir.exists()){fileDir.mkdir();}

            // The local name carries the date and current millis, so each call normally gets a new
            // file.
            String mediaName = "damages" + "_"+ Utils.getTodayDate() + "_" + Long.toString(System.currentTimeMillis()) + ".jpg";

            File file = new File(fileDir, mediaName);
            // A file left under the same name is deleted before writing.
            if (file.exists()) {
                file.delete();
                file = new File(fileDir, mediaName);
            }
            FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
            out.write(decodedString);

            AmazonHelper.add(mediaLocation, file, true);


        }catch(Exception e){
            Utils.dlog("ExActivity.uploadDamages : " + e.getMessage());
        }


    }

    public void doShowMediaDamage(int position, Long damage_id, String menu_title){
        Intent iMultiMedia = new Intent(this, MediaGallery.class);
        iMultiMedia.putExtra("infopicture", this.getinfopicture());
        iMultiMedia.putExtra("ref_id", damage_id);
        iMultiMedia.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/" + "temporal");
        iMultiMedia.putExtra("FINALIZADA", !this.reparation.isEditable());
        iMultiMedia.putExtra("Position", position);
        iMultiMedia.putExtra("title", menu_title);
        iMultiMedia.putExtra("source", Globals.MediaSource.ExtensionDamage.Value);
        // Request code 54 identifies the gallery result.
        this.startActivityForResult(iMultiMedia, 54);

        bShowDamageMedia= false;


    }

    /**
     * Stores the position, id and title and sets bShowDamageMedia, then syncs damage points
     * without uploading the image. The gallery itself is opened by doShowMediaDamage, which clears
     * the flag.
     */
    public void showMediaDamage(int position, Long damage_id, String menu_title)
    {

        this.damage_pos = position;
        this.damage_id = damage_id;
        this.menu_title = menu_title;
        bShowDamageMedia = true;
        updateDamages(false);
    }

    public void doShowInfoDamage(int position, String observations)
    {
        Intent iInfo = new Intent(this,Informacion.class);
        iInfo.putExtra("COMEN", observations);
        iInfo.putExtra("pos", position);
        iInfo.putExtra("FINALIZADA", !this.reparation.isEditable());
        // Request code 83 identifies the comments result.
        startActivityForResult(iInfo, 83);


        bShowDamageComments = false;
    }
    /**
     * Same pattern as showMediaDamage, using bShowDamageComments and doShowInfoDamage.
     */
    public void showInfoDamage(int position, String observations)
    {
        damage_pos = position;
        damage_obs = observations;
        bShowDamageComments = true;
        updateDamages(false);
    }

    /**
     * Warms Picasso's cache with the damage image at 900x565 without displaying it.
     */
    private void preloadDesperfectos(String desperfectos){
        if(!desperfectos.equals("") && desperfectos.length() > 0){
            Picasso.with(this)
                    .load(Utils.getImageUrlEncode(Utils.parseUrlDesperfectos(desperfectos)))
                    .resize(900, 565)
                    .centerInside()
                    .fetch();
        }
    }
    //endregion

    //region ActionBase Element


    public void getActionBaseElements(ifs.ra.obj.ActionBaseElement ab, int selected_ab_pos, int action_type_id){
        this.handlerGetActionBaseElements = new SyncHandlerGetActionBaseElements(this, this);
        this.handlerGetActionBaseElements.action_base_id = ab.getId();
        // Throws NumberFormatException if the stored user id is not numeric.
        this.handlerGetActionBaseElements.user_id = Long.parseLong(Globals.getvUserID());
        this.handlerGetActionBaseElements.workfile_id = this.reparation.getWorkfileId();
        this.handlerGetActionBaseElements.branch_id = this.reparation.getRecepcion().getIdEmpresa();
        this.handlerGetActionBaseElements.vehicle_id = this.reparation.getMatricula().getId();
        this.handlerGetActionBaseElements.brand_id = this.reparation.getMatricula().getBrandId();
        // importer_id is sent only when positive, but workshop_id is sent when zero or above.
        if(ab.getImporter_id() > 0){
            this.handlerGetActionBaseElements.importer_id = ab.getImporter_id();
        }
        if(ab.getWorkshopId() >= 0){
            this.handlerGetActionBaseElements.workshop_id = ab.getWorkshopId();
        }
        actionBaseElementDescription = ab.getDescription();
        this.selected_action_type_id = action_type_id;
        this.action_pos_Ab = selected_ab_pos;
        this.loading();
        this.handlerGetActionBaseElements.start();
    }


    //endregion

    //region Dashboard

    public String getinfopicture() {
        // Builds "plate / VIN - nor". For plate "1234ABC", VIN "wvw123" and nor "N5", the result
        // is "1234ABC / WVW123 - N5". For VGF branches the plate is left out, giving "WVW123 -
        // N5".
        String resultado = "";
        if (!CheckDealerType.Companion.IsVGF(this, this.reparation.getBranch_id())) {

            resultado = this.reparation.getMatricula().getPlate();
        }
        if (!this.reparation.getMatricula().getVin().equals("") && !CheckDealerType.Companion.IsVGF(this, this.reparation.getBranch_id())) {
            resultado += " / ";
        }
        resultado = resultado + this.reparation.getMatricula().getVin().toUpperCase();

        if (this.reparation.getNor() != null && !this.reparation.getNor().equals("")) {

            // " - " is added when the VIN is non-empty, or when the plate is non-empty and the
            // branch is not VGF.
            if (!this.reparation.getMatricula().getVin().equals("") || !this.reparation.getMatricula().getPlate().equals("") && !CheckDealerType.Companion.IsVGF(this, this.reparation.getBranch_id())) {
                resultado += " - ";
            }
            resultado += this.reparation.getNor();
        }
        return resultado;
    }

    //endregion

    public Long getSelectedIPV() {
        return selectedIPV;
    }

    public Long getSelectedMaestro() {
        return selectedMaestro;
    }

    public void setActions(ArrayList<Averia> actions) {
        this.actions = actions;
    }

    public void setSelectedIPV(Long selectedIPV) {
        this.selectedIPV = selectedIPV;
    }

    public void setSelectedMaestro(Long selectedMaestro) {
        this.selectedMaestro = selectedMaestro;
    }
}
