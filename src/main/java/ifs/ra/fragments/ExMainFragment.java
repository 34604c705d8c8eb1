package ifs.ra.fragments;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.tomergoldst.tooltips.ToolTipsManager;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.R.ViewIds;
import ifs.ra.Utils;
import ifs.ra.activities.FechaEntrega;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.sync.SyncHandlerAction;
import ifs.ra.sync.SyncHandlerAddTracking;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetActionsByStatus;
import ifs.ra.sync.SyncHandlerGetLastTrackingInput;
import ifs.ra.sync.SyncHandlerGetOutOfWorkshop;
import ifs.ra.sync.SyncHandlerGetTotalTime;
import ifs.ra.sync.SyncHandlerUpdateActionStatus;

import java.util.ArrayList;

/**
 * This fragment shows the actions and details of the current reparation, and sync handlers report
 * their results back to it through SyncHandlerDelegate.
 */
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate{
    public Dialog progressDialog2;

    private ConstraintLayout llfragmentmain;
    private LinearLayout llActionsContainer, llNoActionsContainer, llTotalTrackingTime;
    private ScrollView svActions;
    private TextView tvNoActions,  tvExtensionType, tvLabelExtensionType, tvTitleTotalTrackingTime, tvTotalTrackingTime;
    private EditText tvKeyTag, tvNor;
    private ImageButton BtnRefresh, BtnSendAll, BtnTracking;

    public Boolean bSendAll;
    /**
     * The chained assignment sets both flags to false. Otherwise bSendAll, being a Boolean, would
     * start as null.
     */
    public Boolean bSendAll_refresh = bSendAll = false;

    public ArrayList<Averia> actions = new ArrayList<>();
    public ArrayList<AveriaTipo> listatipoaveria = new ArrayList<>();

    private ImageView ivActions;
    private ImageView ivMedia;
    private ImageView ivReport;
    private ImageView ivInternalComments;
    private ImageView btnAddAction;
    private TextView tvDeliveryTime;
    private ArrayList<String> matches_text;
    private ArrayList<String> final_matches_text;
    /**
     * Static, so one flag guards all instances of this fragment. Each guarded click handler does
     * nothing while it is true and sets it before acting, so a second tap cannot open the same
     * screen or request twice.
     */
    public static boolean createting_access, creatingActionTracking = false;
    private Dialog match_text_dialog;
    private float aspectRatio = 2;

    private SyncHandlerGetActionsByStatus handlerGetActionsByStatus = null;
    private SyncHandlerAddTracking handlerAddTracking = null;
    private SyncHandlerUpdateActionStatus handlerUpdateActionStatus = null;
    private SyncHandlerGetLastTrackingInput handlerGetLastTrackingInput = null;
    private SyncHandlerAction handlerAddAction = null;
    private SyncHandlerGetTotalTime handlerGetTotalTime = null;
    private SyncHandlerGetOutOfWorkshop handlerGetOutOfWorkshop = null;
    private boolean  vAvariesChanged = false;

    private ArrayList<View> hlviews;
    public String main_tag = "";

    private boolean bShownDetalls = false;
    private int pos_tmp, action_pos = 0;
    public boolean visible_btnElements = true;
    private ArrayList<ToolTipsManager> _tooltipManagers = new ArrayList<>();
    private boolean bWarehouseRequestShown = false;
    private Boolean firstLoad = true;
    private short acceptance_contact_method = 0;
    private boolean bSearchingNewActions = false;
    private boolean openfirst = true;
    private String deliveryTime ="";
    private double totalTime = 0;
    private View btnTracking_tmp;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        Utils.activeDendity(getActivity());
        // The ratio is read before inflation and replaces the default of 2.
        aspectRatio = Utils.getScreenAspectRatio(getActivity());
        return inflater.inflate(R.layout.cl_ex_fragment_main, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);

        // Find the views
        getViews(view);

        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        // The keyboard is hidden once the views are bound, so no field opens it on entry.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
     }

    @Override
    public void onResume() {
        super.onResume();

        setBrandColor();

        // The full reload runs unless the warehouse request was shown, in which case only the
        // actions reload. The flag is then cleared, so the next resume reloads everything again.
        if(!bWarehouseRequestShown) {
            bSendAll_refresh = true;
            loadData();
        }else{
            loadActions();
        }
        if(bWarehouseRequestShown) bWarehouseRequestShown = false;

    }

    // This method initializes the field variables with the views
    @Override
    public void getViews(View view) {

        llfragmentmain = view.findViewById(ViewIds.llfragmentmain);
        hlviews = Utils.getViewsByTag((ConstraintLayout)view.findViewById(ViewIds.llfragmentmain), "horizontal_line");

        // main_tag keeps its empty default if the root layout is not found.
        if (llfragmentmain != null)
            main_tag = (String) llfragmentmain.getTag();

        llActionsContainer =  view.findViewById(ViewIds.llActionsContainer);

        ivMedia = view.findViewById(ViewIds.ivMedia);
        ivReport = view.findViewById(ViewIds.ivReport);
        ivInternalComments = view.findViewById(ViewIds.ivInternalComments);
        svActions = view.findViewById(ViewIds.svActions);
        llNoActionsContainer = view.findViewById(ViewIds.llNoActionsContainer);
        tvNoActions = view.findViewById(ViewIds.tvNoActions);
        BtnRefresh = view.findViewById(ViewIds.BtnRefresh);
        BtnTracking = view.findViewById(ViewIds.BtnTracking);
        BtnSendAll = view.findViewById(ViewIds.BtnSendAll);

        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!createting_access) {
                    createting_access = true;
                    getLastOutOfWorkshopInfo();
                }
            }
        });

        // No report icon is shown for extensions from scratch or when the activity was opened with
        // fromTa.
        if(getReparation().isExtensionFromScratch() || Utils.getExActivity(this).fromTa) {
            ivReport.setVisibility(View.INVISIBLE);
        }
        final ExMainFragment frg = this;
        ivInternalComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!createting_access) {
                    createting_access = true;
                    Utils.getExActivity(frg).showInternalComments();
                }
            }
        });

        TextView tvTitleDeliveryTime = view.findViewById(ViewIds.tvTitleDeliveryTime);
        // Each label gets a trailing colon and is then upper-cased.
        tvTitleDeliveryTime.setText(tvTitleDeliveryTime.getText().toString() + ":");
        Utils.textViewUpperCase(tvTitleDeliveryTime);
        TextView tvLabelkeytag = view.findViewById(ViewIds.tvLabelkeytag);
        tvLabelkeytag.setText(tvLabelkeytag.getText().toString() + ":");
        Utils.textViewUpperCase(tvLabelkeytag);
        TextView tvLabelNorTitle = view.findViewById(ViewIds.tvLabelNorTitle);
        tvLabelNorTitle.setText(tvLabelNorTitle.getText().toString() + ":");
        Utils.textViewUpperCase(tvLabelNorTitle);
        tvDeliveryTime = view.findViewById(ViewIds.tvDeliveryTime);
        // Desactivem camp data entrega
        try {
            // The field is disabled only when DMS is above 0 and the delivery date is not
            // mandatory (value other than 1). If the mandatory-fields object is null while DMS is
            // above 0, the next line throws, the empty catch swallows it, and the field stays
            // enabled.
            if(Globals.getvExtensionMandatoryFields()!=null || Globals.getvDMS(getActivity())>0){
                if(Globals.getvExtensionMandatoryFields().getMandatory_delivery_date()!=1) {
                    if(Globals.getvDMS(getActivity())>0) {
                        tvDeliveryTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
                        tvDeliveryTime.setEnabled(false);
                    }
                }
            }
        }catch(Exception e){

        }
        TextView tvTitleAdvisor = view.findViewById(ViewIds.tvTitleAdvisor);
        tvTitleAdvisor.setText(tvTitleAdvisor.getText().toString() + ":");
        Utils.textViewUpperCase(tvTitleAdvisor);
        TextView tvAdvisor = view.findViewById(ViewIds.tvAdvisor);
        tvKeyTag = view.findViewById(ViewIds.tvKeyTag);
        tvNor = view.findViewById(ViewIds.tvLabelNor);
        String delivery_time = getReparation().delivery_date;
        // The field shows the formatted date, a space, then the time, both taken from the same
        // stored value.
        tvDeliveryTime.setText(Utils.getDateTimeFormat(delivery_time, getActivity()) + " " + Utils.getTimeFromDate(delivery_time));
        if(Globals.getvExtensionMandatoryFields()!=null) {
            // This is the opposite of the disabling rule above. The picker opens only when the
            // delivery date is mandatory or DMS is 0, and nothing is attached when the
            // mandatory-fields object is null.
            if (Globals.getvExtensionMandatoryFields().getMandatory_delivery_date() == 1 || Globals.getvDMS(getActivity())==0) {
                tvDeliveryTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(Utils.getExActivity(ExMainFragment.this), FechaEntrega.class);
                        Bundle b = new Bundle();

                        // An empty stored delivery date makes the picker start on today's date
                        // instead.
                        if (!"".equals(getReparation().delivery_date)) {
                            b.putString("fecha", getReparation().delivery_date);
                        } else {
                            b.putString("fecha", Utils.getTodayDateFormated());
                        }
                        if (deliveryTime != "") {
                            b.putString("hora", deliveryTime);

                        } else {
                            b.putString("hora", "");
                        }
                        in.putExtras(b);
                        // Request code 44 identifies this picker's result when it comes back to
                        // the fragment.
                        startActivityForResult(in, 44);
                    }
                });
            }
        }

        String sRecepcionista = getReparation().getRecepcion().getRecepcionista();
        tvAdvisor.setText(sRecepcionista);
        tvAdvisor.setEnabled(false);

        String sKeytag = getReparation().getRecepcion().getKeytag();
        tvKeyTag.setText(sKeytag);

        String sNor = String.valueOf(getReparation().getRecepcion().getNor());
        tvNor.setText(sNor);
        // The cursor is placed at the end of the number so that any edit appends.
        tvNor.setSelection(tvNor.getText().length());
        // The NOR is read-only while a DMS or an OR generator is configured, because its value
        // then comes from that source.
        if(Globals.getvDMS(getActivity())>0 || Globals.getvOrGenerator(getActivity())>0) {
            tvNor.setEnabled(false);
            tvNor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        }

        btnAddAction = view.findViewById(ViewIds.btnAddAction);
        ivActions =  view.findViewById(ViewIds.ivActions);

        TextView tvOutOfWorkshop = view.findViewById(ViewIds.tvOutOfWorkshop);
        if(getReparation().getOut_of_workshop() == 1) {
            tvOutOfWorkshop.setText("(" + getString(R.string.title_out_of_workshop).toLowerCase() + ")");
            tvOutOfWorkshop.setVisibility(View.VISIBLE);
        }

        btnAddAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bSearchingNewActions = true;
                // Positions are one-based, so with 3 existing actions the new one is shown as
                // position 4.
                showSearchActions(actions.size() + 1, null);
                Utils.forceHideKeyboard(getActivity());
                if (svActions != null){
                    // The scroll is posted so it runs after the layout pass has placed the new
                    // search row at the bottom.
                    svActions.post(new Runnable() {
                        @Override
                        public void run() {
                            svActions.scrollTo(0, svActions.getBottom());
                        }
                    });
                }
            }
        });

        BtnRefresh.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The refresh button does the same full reload that onResume does.
                bSendAll_refresh = true;
                loadData();
            }
        });

        // The tracking button shows only in tracking mode 2. With no last tracking id it shows
        // "add", with no end time it shows "play", and otherwise it shows "stop".
        if(Globals.getvTracking(getActivity()) == 2) {
            BtnTracking.setVisibility(View.VISIBLE);

            if( getReparation().reparation_last_tracking_id == 0 ) {
                BtnTracking.setImageResource(R.drawable.tracking_add);
            } else {
                if( getReparation().reparation_tracking_end_time == null ) {
                    BtnTracking.setImageResource(R.drawable.player_play);
                } else if( getReparation().reparation_tracking_end_time != null ) {
                    BtnTracking.setImageResource(R.drawable.player_stop);
                }
            }
        } else {
            BtnTracking.setVisibility(View.GONE);
        }

        BtnTracking.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(!createting_access) {
                    // The button is disabled and the shared guard is set before the popup opens,
                    // so repeated taps cannot open several tracking popups.
                    BtnTracking.setEnabled(false);
                    createting_access = true;
                    showWorkfileTrackingPopup(BtnTracking);
                }
            }
        });

        llTotalTrackingTime = view.findViewById(ViewIds.llTotalTrackingTime);
        tvTitleTotalTrackingTime = view.findViewById(ViewIds.tvTitleTotalTrackingTime);
        tvTotalTrackingTime = view.findViewById(ViewIds.tvTotalTrackingTime);

        BtnSendAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // openfirst stops a second tap from stacking dialogs. Both dialog buttons set it
                // back to true, and the validate-action path resets it as soon as the menu is
                // shown.
                if(openfirst) {
                    openfirst = false;
                    if(Globals.getvValidateAction()==1){
                        showChangeStatusMenu(BtnSendAll,new Averia(),0,true);
                        openfirst = true;
                    }else {
                        final DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogc, int which) {
                                openfirst = true;
                                dialogc.cancel();
                                sendAll((short) 1);
                            }
                        };
                        final DialogInterface.OnClickListener o2 = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogc, int which) {
                                openfirst = true;
                                dialogc.cancel();
                            }
                        };

                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.action_change_status), getString(R.string.si), o, getString(R.string.no), o2, false);
                    }
                }
            }
        });

        // For that dealer type the fragment's icons are disabled after their listeners are set.
        if(CheckDealerType.Companion.IsAurgi(getActivity())){
            disableFragmentIcons(view);
        }

        tvExtensionType = view.findViewById(ViewIds.tvExtensionType);
        tvLabelExtensionType = view.findViewById(ViewIds.tvLabelExtensionType);

        loadExtensionType();

        // Set the branding colors
        setBrandColor();
    }

    /**
     * A new handler is created on every call. Its result comes back to this fragment through
     * SyncHandlerDelegate.
     */
    private void getLastOutOfWorkshopInfo() {
        handlerGetOutOfWorkshop = new SyncHandlerGetOutOfWorkshop(getActivity(), this);
        handlerGetOutOfWorkshop.workfileId = getReparation().getWorkfileId();
        handlerGetOutOfWorkshop.start();
    }
}
