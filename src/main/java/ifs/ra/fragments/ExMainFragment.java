/*
 * Shows one reparation's actions (Averia) as cards and sends status and tracking changes to the
 * server. loadElements starts a SyncHandlerGetActionsByStatus; its result in syncDone replaces the
 * list and is handed to the Reparation and the host ExActivity, and loadActions then rebuilds
 * every card from that list. Card listeners open popup menus and confirmation dialogs that call
 * updateActionStatus, addTracking or ExActivity methods by list position, and most successful
 * requests end in another loadElements so the cards follow server state. The static
 * createting_access and creatingActionTracking flags, with per-instance flags such as
 * bShownDetalls, visible_btnElements and openfirst, keep repeated taps from opening the same
 * screen, menu or request twice. Results of started screens come back through onActivityResult,
 * keyed by Globals request codes.
 */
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
import android.app.Activity;
import android.content.Context;
import ifs.ra.Theme;
import ifs.ra.obj.ActionBaseElement;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.Reparation;
import ifs.ra.sync.SyncHandler;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import ifs.ra.activities.CampaignDetail;
import ifs.ra.activities.KitParts;
import ifs.ra.activities.ManualKitLabourSparepart;
import ifs.ra.obj.Campana;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.views.ExpandableTextView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder.ItemHolder;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder.SectionHolder;
import com.tomergoldst.tooltips.ToolTip;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import androidx.core.content.res.ResourcesCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import ifs.ra.activities.ExActivity;
import ifs.ra.activities.ExSearchAction;
import ifs.ra.db.DB_Recep;

/**
 * This fragment shows the actions and details of the current reparation, and sync handlers report
 * their results back to it through SyncHandlerDelegate.
 *
 * Fragment for a reparation's action list. It starts the sync handlers and handles their results
 * in syncDone, telling them apart by comparing the handler with the stored field.
 *
 * Main fragment of an EX reparation.
 *
 * Shows the list of actions of the reparation, each action's status and its
 * offers, kits, tyres, GT/DAT estimates and campaigns.
 *
 * Fragment that lists actions and opens a per-row tracking popup. It passes itself as the delegate
 * of the SyncHandlerGetTotalTime request started in showBeforeActionTrackingMenu.
 *
 * This fragment also acts as a SyncHandlerDelegate.
 *
 * Holds the action list of the current reparation and sends tracking and status changes through
 * sync handlers that report back to this fragment as their delegate.
 *
 * Fragment that holds the list of averías for the current reparation and receives sync results as
 * the delegate of the SyncHandlerAction it starts.
 *
 * Fragment that lists the actions (Averia) of the current repair and changes their status, one at
 * a time or all pending ones together.
 */
@SuppressWarnings("unchecked")
public class ExMainFragment extends BaseFragment implements SyncHandlerDelegate{
    /**
     * Second progress dialog, owned by loading2 and hideLoading2. loading2 creates it only when
     * both it and the activity's own progressDialog are null, and hideLoading2 dismisses it and
     * sets it back to null so the next loading2 can create a new one. It is shown for fetches
     * started with bSendAll_refresh set and hidden in syncDone when the action list arrives, or at
     * the start of a search-screen result.
     */
    public Dialog progressDialog2;

    /**
     * Root layout of the fragment. getViews copies its tag into main_tag and collects the views
     * tagged "horizontal_line" under it, and addActionUsers passes it to ToolTip.Builder as the
     * parent view the user tooltips are laid out in.
     */
    private ConstraintLayout llfragmentmain;
    /**
     * llActionsContainer: Main list container where each action's card is added.
     *
     * llNoActionsContainer: Container shown when the reparation has no declared actions.
     */
    private LinearLayout llActionsContainer, llNoActionsContainer, llTotalTrackingTime;
    /**
     * Scroll view around the card list. The add-action listener posts a scroll to its bottom, so
     * the request runs after the current layout pass instead of during the click.
     */
    private ScrollView svActions;
    /** tvNoActions: Text shown when the reparation has no declared actions. */
    private TextView tvNoActions,  tvExtensionType, tvLabelExtensionType, tvTitleTotalTrackingTime, tvTotalTrackingTime;
    /**
     * Editable key tag and NOR fields of the reception. saveData compares their text with the
     * reception's stored values to raise the activity's data-changed flag and then writes them
     * back into the reparation; NOR is read-only and never written back when the DMS setting is
     * above 0.
     */
    private EditText tvKeyTag, tvNor;
    /**
     * Header buttons. Refresh refetches the list with the secondary progress dialog, send-all
     * moves every pending action at once, and tracking opens the workfile-level tracking menu,
     * which only exists in tracking mode 2.
     */
    private ImageButton BtnRefresh, BtnSendAll, BtnTracking;

    /**
     * Only written by sendAll, which sets it to false when collecting or sending the pending
     * actions throws an exception.
     */
    public Boolean bSendAll;
    /**
     * The chained assignment sets both flags to false. Otherwise bSendAll, being a Boolean, would
     * start as null.
     *
     * Chained assignment. It sets the inherited bSendAll to false and then gives bSendAll_refresh
     * the same value. Field initialisers run in textual order, after the superclass constructor.
     *
     * The chained assignment also sets bSendAll to false.
     */
    public Boolean bSendAll_refresh = bSendAll = false;

    /**
     * Internal list of actions currently displayed.
     *
     * Rows are addressed by position. Menu items read actions.get(pos) once when the menu is built
     * and again when an item is tapped. If the list changes in between, the tap checks whatever
     * now sits at that index.
     *
     * Indexed by the pos values passed to the menu and to updateActionStatus. Any pos used with
     * this list must be within its current size.
     *
     * addAction appends here before the sync starts, so an entry is in the list even while its
     * sync is still running.
     */
    public ArrayList<Averia> actions = new ArrayList<>();
    /**
     * Action types read from Globals on each loadData. When a new action comes back from the
     * search screen with no type, the entry at index 1 of this list supplies the type, and only
     * when the list has more than one entry; with zero or one entry the new action keeps type 0.
     */
    public ArrayList<AveriaTipo> listatipoaveria = new ArrayList<>();

    /**
     * Header icon of the action list; this fragment only tints it, in setBrandColor.
     */
    private ImageView ivActions;
    /**
     * Header media icon, tinted in setBrandColor. Inside loadActions a local variable with the
     * same name shadows this field and refers to each card's own media button.
     */
    private ImageView ivMedia;
    private ImageView ivReport;
    /**
     * Header internal-comments icon. Its click handler sets the static createting_access guard
     * before asking the host activity to show the internal comments, so a second tap does nothing
     * while the guard is set.
     */
    private ImageView ivInternalComments;
    /**
     * Add-action button. It opens the search screen for a position one past the end of the list,
     * and afterTextChanged on any card enables it again whenever that card's description is not
     * empty.
     */
    private ImageView btnAddAction;
    /**
     * Delivery date field. It only opens the FechaEntrega picker when the listener was attached in
     * getViews, and onActivityResult writes the chosen date and hour back into it and into the
     * reparation.
     */
    private TextView tvDeliveryTime;
    private ArrayList<String> matches_text;
    private ArrayList<String> final_matches_text;
    /**
     * Static, so one flag guards all instances of this fragment. Each guarded click handler does
     * nothing while it is true and sets it before acting, so a second tap cannot open the same
     * screen or request twice.
     *
     * createting_access: Static, so it is shared by every instance. The finally block of showActionTrackingMenu sets
     * it back to false 50 ms after the menu is built, even if building failed.
     *
     * creatingActionTracking: Static guard for the start and stop confirmations. It is set to true before the dialog opens
     * and cleared only by that dialog's Yes or No listener. While it is true, the start and stop
     * items do nothing.
     *
     * createting_access: Static, so the value is shared by every instance of this fragment.
     */
    public static boolean createting_access, creatingActionTracking = false;
    private Dialog match_text_dialog;
    /**
     * Screen aspect ratio, set in onCreateView from Utils. At 1.5 or below, loadActions inflates
     * the _43 variants of the card and element layouts; the default of 2 keeps the regular layouts
     * if no ratio has been read yet.
     */
    private float aspectRatio = 2;

    /**
     * Each handler field holds the latest request of its kind. syncDone compares the finished
     * handler with these references to pick its branch and then sets most of them back to null.
     * Starting a new request of the same kind replaces the reference, so a late callback from the
     * earlier request matches no branch and only hides the loading indicator.
     */
    private SyncHandlerGetActionsByStatus handlerGetActionsByStatus = null;
    private SyncHandlerAddTracking handlerAddTracking = null;
    private SyncHandlerUpdateActionStatus handlerUpdateActionStatus = null;
    private SyncHandlerGetLastTrackingInput handlerGetLastTrackingInput = null;
    private SyncHandlerAction handlerAddAction = null;
    /**
     * Set by showBeforeActionTrackingMenu. Unlike most handlers it is not set back to null in
     * syncDone; on failure syncDone re-enables btnTracking_tmp and clears createting_access
     * because the menu will not be built.
     */
    private SyncHandlerGetTotalTime handlerGetTotalTime = null;
    /**
     * Started from the report icon. On success syncDone copies the out-of-workshop type, its id
     * and the workfile status into the reception before the activity shows the reception report.
     */
    private SyncHandlerGetOutOfWorkshop handlerGetOutOfWorkshop = null;
    /**
     * Set to true by every update* method and by setAveriasChanged(true).
     *
     * Indica si la lista de averías ha sido modificada.
     */
    private boolean  vAvariesChanged = false;

    /**
     * Views tagged "horizontal_line" under the root, collected once in getViews and given the
     * secondary color on every setBrandColor call. setBrandColor iterates it directly, so getViews
     * has to run before the first setBrandColor.
     */
    private ArrayList<View> hlviews;
    /**
     * Tag string of the root layout; it stays empty when the root view is not found in getViews.
     */
    public String main_tag = "";

    /**
     * Guards the kit, manual-kit, GT, DAT and campaign detail screens. Each row's click handler
     * opens its screen only while this is false and sets it, and onActivityResult clears it for
     * the three request codes those screens use, so only one detail screen opens until a result
     * comes back.
     */
    private boolean bShownDetalls = false;
    /**
     * pos_tmp: pos_tmp and btnTracking_tmp are saved before the total-time request starts, so the row and
     * the anchor view are still available after it. The direct branch reads them as well.
     */
    private int pos_tmp, action_pos = 0;
    /**
     * Guards the elements menu. The elements button clears it before scheduling the menu, and
     * showElementsMenu or showChangeStatusMenu sets it back to true 180 ms after showing its
     * popup, so taps in between are ignored.
     */
    public boolean visible_btnElements = true;
    /**
     * Manager of tooltips displayed over the actions of the list.
     *
     * Declared after addActionUsers but initialised when the object is built, so it exists before
     * any row is set up.
     */
    private ArrayList<ToolTipsManager> _tooltipManagers = new ArrayList<>();
    /**
     * Saved in onSaveInstanceState and read back in onActivityCreated. When true, the next
     * onResume repaints the cards from the list already held instead of fetching them again, and
     * then clears the flag so only one resume is affected.
     */
    private boolean bWarehouseRequestShown = false;
    /**
     * The first loadElements call shows no progress at all and clears this flag; every later call
     * shows either the secondary dialog or the activity's loading indicator before the fetch
     * starts.
     */
    private Boolean firstLoad = true;
    /**
     * Contact method passed when the action is accepted.
     *
     * Contact method chosen in the send-to-client modal: 0 = none, 4 = mail, 3 = SMS. It is reset
     * to 0 each time the modal opens.
     */
    private short acceptance_contact_method = 0;
    /**
     * True from the add-action tap until an OK search result with extras is handled. While set,
     * that result is treated as a new action: existing cards are not edited from it, and a
     * free-text result is created through addAction. It is cleared at the end of that handling, so
     * a later focus-driven search on an existing card is treated as an edit.
     */
    private boolean bSearchingNewActions = false;
    /**
     * Guard for the send-all button. The click clears it, and it is set again when the
     * confirmation's Yes or No is pressed, or straight after the status menu is shown in
     * validate-action mode.
     */
    private boolean openfirst = true;
    /**
     * Hour chosen in the last FechaEntrega result, passed back as "hora" the next time the picker
     * opens; before any pick it is the empty string.
     */
    private String deliveryTime ="";
    /**
     * Tracked hours for the row whose tracking menu is being built. showBeforeActionTrackingMenu
     * resets it to 0, and syncDone replaces it only when the total-time request returns more than
     * 0.01599; the mode 1 summary row shows it only for an open tracking.
     */
    private double totalTime = 0;
    /**
     * Anchor view saved for the total-time request; syncDone builds the menu on it after success
     * and re-enables it after failure.
     */
    private View btnTracking_tmp;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        Utils.activeDendity(getActivity());
        // The ratio is read once per view creation; loadActions compares it with 1.5 for every
        // card and element row it inflates.
        aspectRatio = Utils.getScreenAspectRatio(getActivity());
        return inflater.inflate(R.layout.cl_ex_fragment_main, container, false);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);

        // Find the views
        getViews(view);

        // The soft keyboard is hidden once the view exists, so the editable key tag and NOR fields
        // do not leave it open when the screen appears.
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
     }

    @Override
    public void onResume() {
        super.onResume();

        // Brand colors are applied on each resume, and loadData applies them once more at its end.
        setBrandColor();

        // A normal resume sets bSendAll_refresh and reloads, so loadElements shows the secondary
        // progress dialog and syncDone hides it when the list arrives. After a restored
        // warehouse-request state, only the list already held is repainted and nothing is fetched.
        if(!bWarehouseRequestShown) {
            bSendAll_refresh = true;
            loadData();
        }else{
            loadActions();
        }
        // The flag is one-shot: after it has skipped one fetch it is cleared, and the following
        // resume fetches again.
        if(bWarehouseRequestShown) bWarehouseRequestShown = false;

    }

    // This method initializes the field variables with the views
    @Override
    public void getViews(View view) {

        // hlviews is filled here, before the setBrandColor call at the end of this method and
        // before any onResume, because setBrandColor loops over it.
        llfragmentmain = view.findViewById(R.id.llfragmentmain);
        hlviews = Utils.getViewsByTag((ConstraintLayout)view.findViewById(R.id.llfragmentmain), "horizontal_line");

        if (llfragmentmain != null)
            main_tag = (String) llfragmentmain.getTag();

        llActionsContainer =  view.findViewById(R.id.llActionsContainer);

        ivMedia = view.findViewById(R.id.ivMedia);
        ivReport = view.findViewById(R.id.ivReport);
        ivInternalComments = view.findViewById(R.id.ivInternalComments);
        svActions = view.findViewById(R.id.svActions);
        llNoActionsContainer = view.findViewById(R.id.llNoActionsContainer);
        tvNoActions = view.findViewById(R.id.tvNoActions);
        BtnRefresh = view.findViewById(R.id.BtnRefresh);
        BtnTracking = view.findViewById(R.id.BtnTracking);
        BtnSendAll = view.findViewById(R.id.BtnSendAll);

        // Sets the static guard before starting the out-of-workshop request, so a second tap while
        // the guard is set starts nothing; the report opens from syncDone after that request
        // succeeds.
        ivReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!createting_access) {
                    createting_access = true;
                    getLastOutOfWorkshopInfo();
                }
            }
        });

        // The report icon is made INVISIBLE, so it keeps its space in the header, for extensions
        // started from scratch or when the host activity's fromTa flag is set.
        if(getReparation().isExtensionFromScratch() || Utils.getExActivity(this).fromTa) {
            ivReport.setVisibility(View.INVISIBLE);
        }
        // Kept in a local so the anonymous listener can pass the fragment itself to
        // Utils.getExActivity.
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

        // Each header label gets a trailing colon and is upper-cased by Utils; this happens once
        // per view creation, not on each resume.
        TextView tvTitleDeliveryTime = view.findViewById(R.id.tvTitleDeliveryTime);
        tvTitleDeliveryTime.setText(tvTitleDeliveryTime.getText().toString() + ":");
        Utils.textViewUpperCase(tvTitleDeliveryTime);
        TextView tvLabelkeytag = view.findViewById(R.id.tvLabelkeytag);
        tvLabelkeytag.setText(tvLabelkeytag.getText().toString() + ":");
        Utils.textViewUpperCase(tvLabelkeytag);
        TextView tvLabelNorTitle = view.findViewById(R.id.tvLabelNorTitle);
        tvLabelNorTitle.setText(tvLabelNorTitle.getText().toString() + ":");
        Utils.textViewUpperCase(tvLabelNorTitle);
        tvDeliveryTime = view.findViewById(R.id.tvDeliveryTime);
        // Desactivem camp data entrega
        try {
            // The field is disabled only when delivery date is not mandatory (value other than 1)
            // and DMS is above 0. When the mandatory-fields object is null but DMS is above 0, the
            // getter call throws inside the try and the catch leaves the field as the layout made
            // it.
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
        TextView tvTitleAdvisor = view.findViewById(R.id.tvTitleAdvisor);
        tvTitleAdvisor.setText(tvTitleAdvisor.getText().toString() + ":");
        Utils.textViewUpperCase(tvTitleAdvisor);
        TextView tvAdvisor = view.findViewById(R.id.tvAdvisor);
        tvKeyTag = view.findViewById(R.id.tvKeyTag);
        tvNor = view.findViewById(R.id.tvLabelNor);
        // The stored delivery_date is shown as Utils' formatted date, a space, and the time Utils
        // extracts from the same string.
        String delivery_time = getReparation().delivery_date;
        tvDeliveryTime.setText(Utils.getDateTimeFormat(delivery_time, getActivity()) + " " + Utils.getTimeFromDate(delivery_time));
        // The picker listener is attached only when the mandatory-fields object exists and either
        // delivery date is mandatory or DMS is 0; in every other case tapping the field does
        // nothing.
        if(Globals.getvExtensionMandatoryFields()!=null) {
            if (Globals.getvExtensionMandatoryFields().getMandatory_delivery_date() == 1 || Globals.getvDMS(getActivity())==0) {
                tvDeliveryTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(Utils.getExActivity(ExMainFragment.this), FechaEntrega.class);
                        Bundle b = new Bundle();

                        // An empty stored date opens the picker on today's date as formatted by
                        // Utils.
                        if (!"".equals(getReparation().delivery_date)) {
                            b.putString("fecha", getReparation().delivery_date);
                        } else {
                            b.putString("fecha", Utils.getTodayDateFormated());
                        }
                        // Passes back the hour chosen in the last result handled by this fragment,
                        // or an empty hour before any pick.
                        if (deliveryTime != "") {
                            b.putString("hora", deliveryTime);

                        } else {
                            b.putString("hora", "");
                        }
                        in.putExtras(b);
                        // The chosen values return in onActivityResult under CODE_FECHA_ENTREGA,
                        // where they are joined and stored.
                        startActivityForResult(in, Globals.CODE_FECHA_ENTREGA);
                    }
                });
            }
        }

        String sRecepcionista = getReparation().getRecepcion().getRecepcionista();
        // The advisor name is shown but disabled, so it cannot be edited here.
        tvAdvisor.setText(sRecepcionista);
        tvAdvisor.setEnabled(false);

        String sKeytag = getReparation().getRecepcion().getKeytag();
        tvKeyTag.setText(sKeytag);

        String sNor = String.valueOf(getReparation().getRecepcion().getNor());
        tvNor.setText(sNor);
        // The cursor is placed after the last character of the NOR text.
        tvNor.setSelection(tvNor.getText().length());
        // NOR is read-only when either DMS or the OR generator setting is above 0; saveData
        // separately skips writing NOR back whenever DMS is above 0.
        if(Globals.getvDMS(getActivity())>0 || Globals.getvOrGenerator(getActivity())>0) {
            tvNor.setEnabled(false);
            tvNor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        }

        btnAddAction = view.findViewById(R.id.btnAddAction);
        ivActions =  view.findViewById(R.id.ivActions);

        TextView tvOutOfWorkshop = view.findViewById(R.id.tvOutOfWorkshop);
        // The out-of-workshop note is only made visible when the reparation's flag is 1; otherwise
        // it keeps the visibility the layout gives it.
        if(getReparation().getOut_of_workshop() == 1) {
            tvOutOfWorkshop.setText("(" + getString(R.string.title_out_of_workshop).toLowerCase() + ")");
            tvOutOfWorkshop.setVisibility(View.VISIBLE);
        }

        btnAddAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the coming search result as a new action. The position passed is one past
                // the last index, e.g. 4 for three actions, so the size check in onActivityResult
                // never matches an existing card for it.
                bSearchingNewActions = true;
                showSearchActions(actions.size() + 1, null);
                Utils.forceHideKeyboard(getActivity());
                if (svActions != null){
                    // The scroll is posted so it runs after the current layout pass rather than
                    // inside the click.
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
                // Setting bSendAll_refresh makes loadElements show the secondary progress dialog,
                // and makes the syncDone branch for the fetched list hide it.
                bSendAll_refresh = true;
                loadData();
            }
        });

        // The workfile tracking button only exists in tracking mode 2. Its icon follows the
        // reparation: tracking id 0 shows tracking_add, an open tracking with no end time shows
        // player_play, and one with an end time shows player_stop. loadActions repeats this choice
        // on every repaint.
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
                    // The button is disabled and the static guard set before the popup is built;
                    // showWorkfileTrackingPopup re-enables both 50 ms after showing, even if
                    // building throws.
                    BtnTracking.setEnabled(false);
                    createting_access = true;
                    showWorkfileTrackingPopup(BtnTracking);
                }
            }
        });

        llTotalTrackingTime = view.findViewById(R.id.llTotalTrackingTime);
        tvTitleTotalTrackingTime = view.findViewById(R.id.tvTitleTotalTrackingTime);
        tvTotalTrackingTime = view.findViewById(R.id.tvTotalTrackingTime);

        BtnSendAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // openfirst blocks a second send-all confirmation while one is open.
                if(openfirst) {
                    openfirst = false;
                    // With action validation on (1) the status menu opens instead of a
                    // confirmation. A blank Averia at position 0 is passed because the menu only
                    // uses them when send_all is false, and openfirst is restored right after the
                    // menu is shown.
                    if(Globals.getvValidateAction()==1){
                        showChangeStatusMenu(BtnSendAll,new Averia(),0,true);
                        openfirst = true;
                    }else {
                        final DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogc, int which) {
                                openfirst = true;
                                dialogc.cancel();
                                // Without validation, Yes moves every pending action to status 1
                                // in one call through sendAll.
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

        // For the dealer type matched by CheckDealerType, the header controls are made invisible;
        // loadActions does the same for each card's controls after building it.
        if(CheckDealerType.Companion.IsAurgi(getActivity())){
            disableFragmentIcons(view);
        }

        tvExtensionType = view.findViewById(R.id.tvExtensionType);
        tvLabelExtensionType = view.findViewById(R.id.tvLabelExtensionType);

        // Called after both extension-type labels are found, since it writes to them and may hide
        // them.
        loadExtensionType();

        // Set the branding colors
        setBrandColor();
    }

    /**
     * Starts the out-of-workshop lookup for this workfile. The report itself is opened in syncDone
     * only after the lookup succeeds, so the reception already holds the fetched type, id and
     * status when it is shown.
     */
    private void getLastOutOfWorkshopInfo() {
        handlerGetOutOfWorkshop = new SyncHandlerGetOutOfWorkshop(getActivity(), this);
        handlerGetOutOfWorkshop.workfileId = getReparation().getWorkfileId();
        handlerGetOutOfWorkshop.start();
    }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        // Callbacks can arrive after the fragment has lost its host activity; then nothing is
        // updated and the handler references are left as they are.
        if (Utils.getExActivity(this)==null)
            return;
        if (success) {
            // Branches are chosen by reference equality with the stored handler fields, in this
            // order; a handler that matches none, such as one replaced by a newer request, only
            // reaches the final hideLoading.
            if (handler == handlerGetTotalTime) {
                //si total es correcto se muestra
                if (handlerGetTotalTime.total >0.01599) {
                    totalTime = handlerGetTotalTime.total;
                }
                // The menu is built for the row and anchor saved before the request, since this
                // callback has no other way to know them.
                showActionTrackingMenu(btnTracking_tmp, pos_tmp);
            } else if (handler == handlerGetActionsByStatus) {
                // The fetched list becomes the list the cards are built from, and is passed on to
                // the reparation here and to the activity below.
                actions = handlerGetActionsByStatus.actions;

                getReparation().setActions(handlerGetActionsByStatus.actions);

                // The workfile tracking fields are only refreshed in tracking mode 2; in other
                // modes the reparation keeps its earlier values.
                if (Globals.getvTracking(getActivity()) == 2) {
                    getReparation().reparation_tracking_end_time = handlerGetActionsByStatus.reparation_tracking_end_time;
                    getReparation().total_tracking_time = handlerGetActionsByStatus.reparation_total_tracking_time;
                    getReparation().reparation_last_tracking_id = handlerGetActionsByStatus.reparation_last_tracking_id;
                }

                // The workfile total is shown only for a closed tracking in mode 2, meaning an id
                // above 0 and an end time set. It has two decimals, e.g. 3.456 prints as 3.46
                // followed by " h", with the decimal separator of the default locale.
                if ((Globals.getvTracking(getActivity()) == 2 && getReparation().reparation_last_tracking_id > 0) && getReparation().reparation_tracking_end_time != null) {
                    llTotalTrackingTime.setVisibility(View.VISIBLE);
                    tvTitleTotalTrackingTime.setText(getText(R.string.title_total_duration) + ":");
                    tvTotalTrackingTime.setText(String.format("%.2f", getReparation().total_tracking_time) + " h");
                } else {
                    llTotalTrackingTime.setVisibility(View.GONE);
                }

                Utils.getExActivity(this).setActions(actions);
                loadActions();

                // Only a fetch started with bSendAll_refresh set hides the secondary dialog, and
                // the flag is cleared so the next plain fetch leaves the activity's own indicator
                // to the final hideLoading.
                if (bSendAll_refresh) {
                    bSendAll_refresh = false;

                    if (Utils.getExActivity(this)!=null)
                        hideLoading2();
                }
            } else if (handler == handlerUpdateActionStatus) {
                // A successful status update, tracking change or new action each start a full
                // refetch, so the cards are rebuilt from what the server returns rather than from
                // local edits.
                loadElements();
            } else if (handler==handlerAddTracking){
                loadElements();
            } else if (handler == handlerGetLastTrackingInput) {
                // Reached after a 73003 error started handlerGetLastTrackingInput below. Its
                // tracking_id is passed to addCloseTracking as close_tracking_id when OK is
                // pressed.
                final Long tracking_id = handlerGetLastTrackingInput.tracking_id;

                DialogInterface.OnClickListener btnOk = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Globals.getvTracking(getActivity()) == 1) {
                            // In mode 1 the reference is the action at action_pos, which is the
                            // row last confirmed in the action tracking menu, with source 0; in
                            // mode 2 it is the reparation with source 2. In any other mode OK only
                            // dismisses the dialog.
                            addCloseTracking(actions.get(action_pos).getId(), 0, tracking_id);
                        } else if (Globals.getvTracking(getActivity()) == 2) {
                            addCloseTracking(getReparation().getId(), 2, tracking_id);
                        }
                    }
                };

                DialogInterface.OnClickListener btnDismiss = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                DialogInterface.OnClickListener btnCancelar = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                Utils.showTrackingMessage(getActivity(), handlerGetLastTrackingInput, btnOk, btnDismiss, btnCancelar);
            } else if (handler == handlerAddAction) {
                loadElements();
            } else if (handler == handlerGetOutOfWorkshop) {
                // The out-of-workshop type is narrowed to short before being stored in the
                // reception.
                getReparation().getRecepcion().out_of_workshop = (short) handlerGetOutOfWorkshop.outOfWorkshopType;
                getReparation().getRecepcion().out_of_workshop_id = handlerGetOutOfWorkshop.outOfWorkshopId;
                getReparation().getRecepcion().setWorkfileStatus(handlerGetOutOfWorkshop.workfile_status);

                Utils.getExActivity(this).showReceptionReport();
            }
        }
        else if (!handler.getCancelled()) {
            // Errors are matched on their text code and on the handler's reported field, both
            // ignoring case. A cancelled handler skips every message but still reaches the cleanup
            // and hideLoading below.
            if (handler.getErrorMessage()!=null && handler.getErrorMessage().equalsIgnoreCase("73001_ACTION_TRACKING_OPENED") && handler.getField().equalsIgnoreCase("status")) {
                Utils.showMessage(getString(R.string.title_user_working_same_action), getString(R.string.title_ok), getActivity());
            } else if (handler.getErrorMessage()!=null && handler.getErrorMessage().equalsIgnoreCase("73003_USER_WORKING_IN_OTHER_ACTION") && handler.getField().equalsIgnoreCase("tracking_user_id")){
                // When the user is already tracking another action, the open tracking is looked
                // up: source 0 in mode 1, source 2 in mode 2, and the handler's default in other
                // modes. Its success branch above then offers an OK that calls addCloseTracking.
                Utils.getExActivity(this).loading();

                handlerGetLastTrackingInput = new SyncHandlerGetLastTrackingInput(getActivity(), this);
                if (Globals.getvTracking(getActivity()) == 1)
                    handlerGetLastTrackingInput.source = 0;
                else if (Globals.getvTracking(getActivity()) == 2)
                    handlerGetLastTrackingInput.source = 2;

                handlerGetLastTrackingInput.start();
            } else if (handler.getErrorMessage()!=null && handler==handlerAddTracking){
                if ((handler.getErrorMessage().equalsIgnoreCase("73002_ACTION_STATUS_WORKFILE_DONE")))
                    Utils.showMessage(getString(R.string.title_workfile_done), getString(R.string.title_ok), getActivity());
                else if ((handler.getErrorMessage().equalsIgnoreCase("57004_OUT_OF_WORKSHOP"))){
                    Utils.showMessage(getString(R.string.out_of_workshop), "OK", Utils.getExActivity(this));
                }
                else {
                    Utils.showMessage(handler.getErrorMessage(), "OK", Utils.getExActivity(this));
                    loadElements();
                }
            } else if (handler.getErrorMessage() != null && handler == handlerUpdateActionStatus) {
                if (handler.getErrorMessage().equalsIgnoreCase("73002_ACTION_STATUS_WORKFILE_DONE"))
                    Utils.showMessage(getString(R.string.title_workfile_done), getString(R.string.title_ok), getActivity());
                else
                    Utils.showMessage(handler.getErrorMessage(), "OK", Utils.getExActivity(this));
            }
            // This check runs after the branches above, not instead of them, so a failed add or
            // status update that carries any message also shows the maximum-description message
            // after its own.
            if (handler.getErrorMessage()!=null && (handler== handlerAddAction || handler== handlerUpdateActionStatus)){
                Utils.showMessage(getString(R.string.error_max_descrip_actions), getString(R.string.title_ok), getActivity());
            }
        }

        // A failed total-time request never builds the menu, so the guard and the anchor are
        // released here instead of by the menu's delayed runnable.
        if (!success && handler == handlerGetTotalTime) {
            createting_access = false;
            btnTracking_tmp.setEnabled(true);
        }
        // Finished handlers are set back to null so a later callback cannot match them; the
        // total-time and out-of-workshop handlers are kept.
        if (handler == handlerGetActionsByStatus) {
            handlerGetActionsByStatus = null;
        } else if (handler==handlerAddTracking){
            handlerAddTracking = null;
        } else if (handler==handlerUpdateActionStatus){
            handlerUpdateActionStatus = null;
        }  else if (handler == handlerGetLastTrackingInput) {
            handlerGetLastTrackingInput = null;
        } else if (handler == handlerAddAction) {
            handlerAddAction = null;
        }

        // The activity's loading indicator is hidden after every callback that gets past the first
        // check, whatever branch ran.
        if (Utils.getExActivity(this)!=null)
            Utils.getExActivity(this).hideLoading();
    }

    @Override
    public void loadData() {
        // Action types are reloaded on each call. initializeData is empty in this class, so the
        // work is loadElements starting the fetch and loadActions painting the current list while
        // the fetch runs.
        listatipoaveria = Globals.getvActionTypes(getActivity());

        initializeData();
        loadElements();
        // Paints the list already held before the fetch returns; syncDone paints again with the
        // fetched list.
        loadActions();

        // The keyboard is hidden from whichever view currently holds focus, if any.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        setBrandColor();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Field values are written into the reparation before the activity persists it, so the
        // saved reparation carries the last key tag and NOR.
        saveData();
        Utils.getExActivity(this).saveReparation();
    }

    @Override
    public void saveData() {

        // The data-changed flag is raised when NOR differs and DMS is 0, or when the key tag
        // differs. Both comparisons ignore case, so changing only the letter case, e.g. "ab1" to
        // "AB1", raises nothing.
        if ((!tvNor.getText().toString().equalsIgnoreCase(Utils.getExActivity(this).reparation.getRecepcion().getNor()) && Globals.getvDMS(getActivity()) == 0) || (!tvKeyTag.getText().toString().equalsIgnoreCase(Utils.getExActivity(this).reparation.getRecepcion().getKeytag()))
            ) {
            Utils.getExActivity(this).setDataHasChanged(true);
        }

        // The key tag is always written back; NOR only when it is not empty and DMS is 0, so
        // clearing the NOR field keeps the previous value.
        Utils.getExActivity(this).reparation.setKeytag(tvKeyTag.getText().toString());
        if (!tvNor.getText().toString().equalsIgnoreCase("") && Globals.getvDMS(getActivity()) == 0)
            Utils.getExActivity(this).reparation.setNor(tvNor.getText().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both call saveData, so edits reach the reparation even when the
        // fragment is paused without being stopped.
        saveData();
    }

    @Override
    public void setBrandColor() {
        // Every horizontal line and header icon gets the secondary color; the same color is passed
        // for both color arguments of each icon.
        for (View v : hlviews) {
            v.setBackgroundColor(Theme.getSecondaryColor());
        }

        Theme.setImageViewEnabled(getActivity(), ivReport, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), ivMedia, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), ivInternalComments, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), ivActions, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

        Theme.setImageViewEnabled(getActivity(), btnAddAction, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), BtnRefresh, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), BtnTracking, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        Theme.setImageViewEnabled(getActivity(), BtnSendAll, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only this flag is saved; after recreation onResume reads it to choose between fetching
        // the list and repainting the one it has.
        outState.putBoolean("bWarehouseRequestShown", bWarehouseRequestShown);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored before onResume, which decides from it whether to fetch.
            bWarehouseRequestShown = savedInstanceState.getBoolean("bWarehouseRequestShown");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the kit, manual-kit or campaign screens clears bShownDetalls, whatever
        // its result code, so another detail screen can be opened.
        if (requestCode == Globals.CODE_KITS_DESPIECE) {
            bShownDetalls = false;
        } else if (requestCode == Globals.CODE_MANUAL_KITS_LABOURS_AND_SPAREPARTS) {
            bShownDetalls = false;
        }
        else if (requestCode == Globals.CODE_CAMPANAS) {
            bShownDetalls = false;
        }
        else if (requestCode == Globals.CODE_SEARCH_ACTIONS) {
            // The secondary dialog is hidden first, even for a cancelled search.
            hideLoading2();
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (null != bundle) {
                        // The search screen returns the position it was opened with, the chosen
                        // base action, importer, description, type, section and workshop, plus a
                        // delete flag and whether it was opened as an add.
                        int actionPos = bundle.getInt("action_pos");
                        long actionBaseId = bundle.getLong("action_base_id");
                        long importerId = bundle.getLong("importer_id");
                        String actionDescription = bundle.getString("action_description");
                        boolean bDeleteAction = bundle.getBoolean("delete_action");
                        int actionTypeId = bundle.getInt("action_type_id");
                        long sectionTypeId = bundle.getLong("section_type_id");
                        boolean bFromAdd = bundle.getBoolean("bFromAdd");
                        // workshopId stays 0 when the key is absent; code below treats only values
                        // above 0 as a chosen workshop.
                        long workshopId = 0;
                        if (bundle.containsKey("workshop_id"))
                            workshopId = bundle.getLong("workshop_id");

                        // Only a position inside the list touches an existing card; a new-action
                        // position, one past the end, skips this block.
                        if (actions != null && actions.size() > actionPos && actions.get(actionPos) != null) {
                            if (bDeleteAction) {
                                // The kit record is keyed by from_id, or by ref_id when from_id is
                                // missing or 0 and ref_id is positive; its HAS_SELECTED_KITS value
                                // is set to "0" for the deleted card.
                                long fromId = 0;
                                if (actions.get(actionPos).from_id != null)
                                    fromId = actions.get(actionPos).from_id;
                                if (fromId == 0 && actions.get(actionPos).ref_id > 0)
                                    fromId = (int) actions.get(actionPos).ref_id;
                                IpvMaestroDetalle.update(fromId, "HAS_SELECTED_KITS", "0", getActivity());

                                // The card is only flagged deleted, not removed, so the positions
                                // of the other cards do not shift; sendAll and
                                // existActionsPendingToSend skip flagged entries.
                                actions.get(actionPos).setDeleted(true);
                                setAveriasChanged(true);
                                loadActions();
                            } else {
                                // The original workshop is read before any field is overwritten,
                                // so the change check below can compare against it.
                                long actionOriginalWorkshopId = actions.get(actionPos).getWorkshop_id();
                                Utils.getExActivity(this).action_workshop_id = workshopId;

                                // For an existing card, a change in description (ignoring case),
                                // type, section or workshop raises the averías-changed flag; the
                                // fields are then overwritten either way. A type of 0 or less
                                // keeps the card's current type.
                                if (!bSearchingNewActions) {
                                    //cambios de averia
                                    if (!actions.get(actionPos).getAveria().equalsIgnoreCase(actionDescription)
                                            || actions.get(actionPos).getTipo() != actionTypeId
                                            || actions.get(actionPos).section_id != sectionTypeId
                                            || actionOriginalWorkshopId != workshopId)
                                        setAveriasChanged(true);
                                    actions.get(actionPos).setAveria(actionDescription);
                                    actions.get(actionPos).action_base_id = actionBaseId;
                                    actions.get(actionPos).importer_id = importerId;
                                    actions.get(actionPos).section_id = sectionTypeId;
                                    actions.get(actionPos).setWorkshop_id(workshopId);
                                    if (actionTypeId > 0)
                                        actions.get(actionPos).setTipo(actionTypeId);
                                    loadActions();
                                }
                            }
                        }

                        // Written again only when a workshop above 0 came back.
                        if (workshopId > 0)
                            Utils.getExActivity(this).action_workshop_id = workshopId;

                        // A chosen base action on an add asks the activity to load that base
                        // action's elements for this position and type instead of creating the
                        // action here. E.g. an add with base id 12 goes to getActionBaseElements,
                        // while an add with base id 0 falls through to addAction below.
                        if (actionBaseId > 0 && !bDeleteAction && bFromAdd) {
                            ActionBaseElement actionBaseElement = new ActionBaseElement();
                            actionBaseElement.setId(actionBaseId);
                            actionBaseElement.setImporter_id(importerId);
                            actionBaseElement.setDescription(actionDescription);
                            if (workshopId >= 0)
                                actionBaseElement.setWorkshopId(workshopId);

                            Utils.getExActivity(this).getActionBaseElements(actionBaseElement, actionPos, actionTypeId);
                        } else if (bSearchingNewActions) {
                            //averia
                            if (!bDeleteAction) {
                                // A free-text new action: its type is the returned one when above
                                // 0, otherwise the second entry of listatipoaveria when there is
                                // one, otherwise 0; the workshop is only set when above 0.
                                Averia auxAveria = new Averia();
                                auxAveria.setTipo(0);
                                auxAveria.setAveria(actionDescription);
                                auxAveria.section_id = sectionTypeId;
                                auxAveria.action_base_id = actionBaseId;
                                auxAveria.importer_id = importerId;
                                if (workshopId>0)
                                    auxAveria.setWorkshop_id(workshopId);
                                if (actionTypeId > 0)
                                    auxAveria.setTipo(actionTypeId);
                                else
                                if (listatipoaveria.size() > 1)
                                    auxAveria.setTipo(listatipoaveria.get(1).getId());
                                addAction(auxAveria);
                            }
                        }

                        // Edits of existing cards are saved at once through the activity with a
                        // wait message; new actions are instead sent by addAction or handled by
                        // the activity.
                        if (!bSearchingNewActions) {
                            Utils.getExActivity(this).setDataHasChanged(true);
                            Utils.getExActivity(this).saveReparation(true, getString(R.string.wait_message));
                        }

                        // Cleared here, so a later focus-driven search on an existing card is
                        // treated as an edit.
                        bSearchingNewActions = false;
                    }
                }
            }
        } else if (requestCode == Globals.CODE_FECHA_ENTREGA && resultCode == Activity.RESULT_OK && data != null) {
            // The new value is stored as the returned date, a space and the returned hour; the
            // data-changed flag is raised only when that string differs from the stored
            // delivery_date.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("fecha") && bundle.containsKey("hora")) {
                    String s_hour = bundle.getString("hora");
                    if (!getReparation().delivery_date.equals(bundle.getString("fecha")+ " " +bundle.getString("hora")))
                        Utils.getExActivity(this).setDataHasChanged(true);
                    deliveryTime = s_hour;
                    getReparation().delivery_date = bundle.getString("fecha")+ " " +bundle.getString("hora");
                    tvDeliveryTime.setText(getReparation().delivery_date);
                }
            }
        }
    }

    public Reparation getReparation() {
        // Not cached: each call reads the reparation from the host activity, so callers always see
        // the object the activity holds at that moment.
        return Utils.getExActivity(this).reparation;
    }

    public void loadElements() {
        // Nothing is fetched while the reparation has no reception.
        if (getReparation().getRecepcion() != null) {
            // Progress display: none on the first call; with bSendAll_refresh the secondary
            // dialog; otherwise the activity's indicator only when the reception's desperfectos
            // text is not blank after trimming.
            if (!firstLoad) {
                if (bSendAll_refresh) {
                    loading2(getString(R.string.title_loading_reparation));
                } else {
                    if (getReparation().getRecepcion().getDesperfectos().trim().compareTo("") != 0) {
                        Utils.getExActivity(this).loading();
                    }
                }
            } else {
                firstLoad = false;
            }

            // The result arrives in syncDone's handlerGetActionsByStatus branch, which replaces
            // the list and repaints.
            handlerGetActionsByStatus = new SyncHandlerGetActionsByStatus(getActivity(), this);
            handlerGetActionsByStatus.setId(this.getReparation().getId());
            handlerGetActionsByStatus.start();
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        // Error text from a handler is passed to Utils to be parsed against the host activity.
        Utils.parseHandlerMessage(Utils.getExActivity(this), handler.getErrorMessage());
    }

    /* ============================================================================
       MAIN LIST OF ACTIONS
       ============================================================================ */

    /**
     * Loads and paints the list of actions of the current reparation.
     *
     * Updates the tracking button and its icon based on the state, shows or
     * hides the container if there are no actions, and iterates over the actions
     * list creating the item card for each one (builds them by code and assigns
     * click listeners).
     */
    public void loadActions() {
        // Dismiss existing tooltips
        dismissAllTooltips();

        // The header tracking icon is refreshed on each repaint so it follows the tracking fields
        // syncDone last copied into the reparation.
        if (Globals.getvTracking(ExMainFragment.this.getActivity()) == 2) {
            BtnTracking.setVisibility(View.VISIBLE);
            if (getReparation().reparation_last_tracking_id == 0)
                BtnTracking.setImageResource(R.drawable.tracking_add);
            else if (getReparation().reparation_tracking_end_time == null)
                BtnTracking.setImageResource(R.drawable.player_play);
            else if (getReparation().reparation_tracking_end_time != null)
                BtnTracking.setImageResource(R.drawable.player_stop);
        } else {
            BtnTracking.setVisibility(View.GONE);
        }

        // All cards are removed and rebuilt, so an expanded card or focus on a description does
        // not survive a repaint.
        if (llActionsContainer.getChildCount() > 0) llActionsContainer.removeAllViews();

        // Verify if there aren't actions
        if (actions.size() == 0){
            llNoActionsContainer.setVisibility(View.VISIBLE);
            String line = getString(R.string.title_no_actions_to_do);
            tvNoActions.setText(line);
        }
        else
            llNoActionsContainer.setVisibility(View.GONE);

        // The managers of the removed cards are dropped; addActionUsers registers a new one for
        // each card that has users.
        if(_tooltipManagers!=null)
            _tooltipManagers.clear();
        else
            _tooltipManagers = new ArrayList<ToolTipsManager>();

        // Verify if there is a pending action on the list to change btnSendAll visibility
        if(existActionsPendingToSend())
            BtnSendAll.setVisibility(View.VISIBLE);
        else
            BtnSendAll.setVisibility(View.GONE);

        // One card per list entry, including entries flagged deleted.
        for(int i = 0; i < actions.size(); i++ ){
            LayoutInflater inflater = (LayoutInflater)  Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The regular layout is inflated first and replaced by the _43 one at aspect ratio 1.5
            // or below, e.g. about 1.33 for a 4:3 screen.
            View rowView = inflater.inflate(R.layout.ex_listitem_action, null);
            if(aspectRatio<=1.5)
                rowView = inflater.inflate(R.layout.ex_listitem_action_43, null);
            // Load layout elements
            final LinearLayout lyAction = (LinearLayout) rowView.findViewById(R.id.lyAction);
            final ImageView ivArrow = (ImageView) rowView.findViewById(R.id.ivArrow);
            final EditText tvActionDescription = (EditText) rowView.findViewById(R.id.tvActionDescription);
            View hlfooter = rowView.findViewById(R.id.hlfooter);
            final LinearLayout llActionElementsContainer = (LinearLayout) rowView.findViewById(R.id.llActionElementsContainer);
            final TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatus);
            final CardView cvStatus = (CardView) rowView.findViewById(R.id.cvStatus);
            final ImageView ibTracking = (ImageView) rowView.findViewById(R.id.ibTracking);
            final ImageView ivMore = (ImageView) rowView.findViewById(R.id.ivMore);
            final ImageView ivMedia = (ImageView) rowView.findViewById(R.id.ivMedia);
            final RelativeLayout rlMedia = (RelativeLayout) rowView.findViewById(R.id.rlMedia);
            final TextView tvBadgeMedia = (TextView) rowView.findViewById(R.id.tvBadgeMedia);
            final LinearLayout llActionTotalTrackingTime= (LinearLayout) rowView.findViewById(R.id.llActionTotalTrackingTime);
            final TextView tvTitleTotalTrackingTime= (TextView) rowView.findViewById(R.id.tvTitleTotalTrackingTime);
            final TextView tvTotalTrackingTime= (TextView) rowView.findViewById(R.id.tvTotalTrackingTime);
            final ImageView btnSend= (ImageView) rowView.findViewById(R.id.btnSend);
            final ImageView btnElements = (ImageView) rowView.findViewById(R.id.btnElements);
            final ImageView btnRequest = (ImageView) rowView.findViewById(R.id.btnRequest);

            // Get the action associated to the item to load
            final Averia action = actions.get(i);
            // Captured per card so each listener reads and writes its own entry in actions.
            final int position = i;

             /*-------------------------- ADD ACTION MEMBERS AREA --------------------*/
            addActionUsers(action, rowView);
            /*----------------------------------------------------------------------*/

            btnSend.setVisibility(View.VISIBLE);
            // Send is enabled for status 0 and 11, the same statuses that sendAll and
            // existActionsPendingToSend treat as pending.
            if(action.status==0 ||
                    action.status==11) {
                btnSend.setEnabled(true);
                Theme.setImageViewEnabled(getActivity(), btnSend, true);
            } else {
                btnSend.setEnabled(false);
                Theme.setImageViewEnabled(getActivity(), btnSend, false);
            }

            // Warehouse Reqeusts enabling
            if(Globals.getvWarehouseRequests()==1) {
                btnRequest.setVisibility(View.VISIBLE);
                btnRequest.setEnabled(true);
            } else {
                btnRequest.setVisibility(View.GONE);
            }

            // The request icon is tinted by whether the action already has warehouse requests,
            // even when the button is hidden.
            if(action.hasWarehouseRequests())
                Theme.setImageViewEnabled(getActivity(), btnRequest, true);
            else
                Theme.setImageViewEnabled(getActivity(), btnRequest, false);


            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In validate mode the guard is released as soon as the menu is shown;
                    // otherwise it stays set until Yes or No is pressed in the confirmation.
                    if(createting_access==false) {
                        createting_access=true;

                        if(Globals.getvValidateAction()==1)
                        {
                            showChangeStatusMenu(btnSend, action, position, false);
                            createting_access=false;
                        }
                        else
                        {
                            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    createting_access=false;
                                    dialog.cancel();

                                    // Status 1 goes through the activity with the card's current
                                    // text, the position, the action id and
                                    // acceptance_contact_method, which holds whatever the last
                                    // send-to-client modal left, 0 if none has opened.
                                    Utils.getExActivity(ExMainFragment.this).updateStatus(position, tvActionDescription.getText().toString(), 1, actions.get(position).getId(), acceptance_contact_method);
                                }
                            };

                            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    createting_access=false;
                                    dialog.cancel();
                                }
                            };
                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.action_change_status), getString(R.string.si), yesListener, getString(R.string.no), noListener, false);
                        }
                    }

                    // Tooltips are closed on each tap, whether or not the guard let it through.
                    dismissAllTooltips();

                }
            });


            // Without the kit privilege the button shows the comments icon and opens the action
            // information directly instead of a menu.
            if(Globals.getvMechanicKitPrivilege()!=1)
                btnElements.setImageResource(R.drawable.checklist_comments);

            btnElements.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideKeyboard(getActivity());
                    // Action without access to kits
                    if(Globals.getvMechanicKitPrivilege()!=1)
                        Utils.getExActivity(ExMainFragment.this).showActionInformation(position);
                    else {
                        // Action with access to kits
                        if(visible_btnElements)
                        {
                            // The flag blocks repeated taps; the menu opens 180 ms later, and
                            // showElementsMenu restores the flag 180 ms after showing it.
                            visible_btnElements=false;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showElementsMenu(btnElements, action, position);
                                        }
                                    },180);

                        }
                    }
                }
            });

            btnRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Warehouse requests need a status other than 0; at status 0 only a toast is
                    // shown.
                    if (action.status == 0) {
                        Toast.makeText(Utils.getExActivity(ExMainFragment.this), R.string.title_toast_warehouse_request_action_validated, Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.getExActivity(ExMainFragment.this).doShowWarehouseRequest(action, position);
                    }
                }
            });

            // If not have offers or kits, remove arrow
            if(!action.hasOffers()
                    && !action.hasKits()
                    && !action.hasPPSKits()
                    && !action.hasMenuPricingKits()
                    && !action.hasTyres()
                    && action.getKitsManual().size()==0
                    && action.getWFGT().getId()==0
                    && action.wfdat.getId()==0
                    && !action.hasCampaigns()) {
                // With no attached elements the arrow and the elements container are hidden,
                // except in tracking mode 1 at status 4, where expanding the card shows the
                // tracked total instead.
                if(Globals.getvTracking(getActivity())==1) {
                    if(action.status!=4) {
                        ivArrow.setVisibility(View.INVISIBLE);
                        llActionElementsContainer.setVisibility(View.GONE);
                    }
                } else {
                    ivArrow.setVisibility(View.INVISIBLE);
                    llActionElementsContainer.setVisibility(View.GONE);
                }
            }

            // Enable the item depends on tracking type
            if(Globals.getvTracking(getActivity())==1) {
                // Mode 1: statuses 3, 5 and 6 show the tracking button with the add, play or stop
                // icon chosen from the tracking id and end time; 4 shows restore and 7 shows the
                // warning icon. Other statuses keep the layout's visibility, and the more button
                // is always hidden in this mode.
                if (action.status == 3 ||
                        action.status == 5 ||
                        action.status == 6) {
                    ibTracking.setVisibility(View.VISIBLE);
                    if (action.last_tracking_id == 0)
                        ibTracking.setImageResource(R.drawable.tracking_add);
                    else {
                        if (action.tracking_end_time == null)
                            ibTracking.setImageResource(R.drawable.player_play);
                        else {
                            if (action.tracking_end_time != null)
                                ibTracking.setImageResource(R.drawable.player_stop);
                        }
                    }
                } else {
                    if (action.status == 4) {
                        ibTracking.setVisibility(View.VISIBLE);
                        ibTracking.setImageResource(R.drawable.tracking_restore);
                    } else {
                        if (action.status == 7) {
                            ibTracking.setVisibility(View.VISIBLE);
                            ibTracking.setImageResource(R.drawable.warning);
                        }
                    }
                }
                ivMore.setVisibility(View.GONE);
            } else {
                // Other modes: the per-card tracking button is hidden, and the more button is
                // visible for statuses 3 and above, with the replay icon at 4; below 3 it is
                // invisible.
                ibTracking.setVisibility(View.GONE);
                if(action.status >= 3
                        && action.status!= 4) {
                    ivMore.setVisibility(View.VISIBLE);
                    ibTracking.setImageResource(R.drawable.more);
                }  else {
                    if(action.status == 4) {
                        ivMore.setVisibility(View.VISIBLE);
                        ivMore.setImageResource(R.drawable.replay);
                    } else
                        ivMore.setVisibility(View.INVISIBLE);
                }
            }

            // Click listener layout action
            lyAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The card expands only when it has elements, or at status 4 in mode 1; since
                    // && binds tighter than ||, the last term reads as (status 4 and mode 1).
                    if (action.hasOffers() || action.hasKits()
                            || action.hasPPSKits() || action.hasMenuPricingKits()
                            || action.hasTyres()
                            || action.getWFGT().getId()>0
                            || action.getKitsManual().size()!=0
                            || action.wfdat.getId()>0
                            || action.hasCampaigns()
                            || action.status==4 && Globals.getvTracking(getActivity())==1)
                    {
                        // Each tap toggles: the first shows the container with an up arrow, the
                        // next hides it, sets the down arrow and hides the total row.
                        if(llActionElementsContainer.getVisibility()==View.GONE) {
                            llActionElementsContainer.setVisibility(View.VISIBLE);
                            ivArrow.setImageResource(R.drawable.arrow_up);

                            if(action.status==4 && Globals.getvTracking(getActivity())==1) {
                                llActionTotalTrackingTime.setVisibility(View.VISIBLE);
                                String total_tracking_time = getText(R.string.title_total_duration)+":";
                                tvTitleTotalTrackingTime.setText(total_tracking_time);
                                // The action's tracked total with two decimals, e.g. 1.5 shows as
                                // 1.50 followed by " h".
                                String total_tracking_time_value = String.format("%.2f", action.total_tracking_time) + " h";
                                tvTotalTrackingTime.setText(total_tracking_time_value);
                            }

                        } else {
                            llActionElementsContainer.setVisibility(View.GONE);
                            ivArrow.setImageResource(R.drawable.arrow_down);
                            llActionTotalTrackingTime.setVisibility(View.GONE);
                        }
                    }

                    dismissAllTooltips();
                };
            });

            // Change theme color from icons
            hlfooter.setBackgroundColor(Theme.getSecondaryColor());
            Theme.setImageViewEnabled(getActivity(), ivArrow, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
            Theme.setImageViewEnabled(getActivity(), ibTracking, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
            Theme.setImageViewEnabled(getActivity(), ivMore, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

            // With the kit privilege the elements icon is tinted as enabled when the action has
            // kits, manual kits, tyres, a GT estimate, PPS or menu-pricing kits, or a comment;
            // without it, the enabled argument is the negation of hasComment.
            if(Globals.getvMechanicKitPrivilege()==1) {
                // Set enabled Kit button
                Theme.setImageViewEnabled(Utils.getExActivity(this), btnElements, actions.get(i).hasKits() || actions.get(i).getKitsManual().size()>0
                                                                                || actions.get(i).hasTyres() || actions.get(i).getWFGT().getId()>0
                                                                                || actions.get(i).hasPPSKits() || actions.get(i).hasMenuPricingKits() || actions.get(i).hasComment());
            } else {
                Theme.setImageViewEnabled(Utils.getExActivity(this), btnElements, !actions.get(i).hasComment());
            }

            // Listener to save text changes
            TextWatcher tvWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                    if(Utils.getExActivity(ExMainFragment.this)!=null)
                        if(actions!=null) {
                            if(actions.get(position)!=null) {
                                if (!actions.get(position).getAveria().equalsIgnoreCase(text.toString())) {
                                    setAveriasChanged(true);
                                }
                                actions.get(position).setAveria(text.toString());
                            }
                        }

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // After each edit both buttons are shown. An empty description disables send
                    // and elements and gives them the fixed light tint; a non-empty one enables
                    // them and the add-action button.
                    btnSend.setVisibility(View.VISIBLE);
                    btnElements.setVisibility(View.VISIBLE);

                    if(editable.length()>0)
                    {
                        btnSend.setEnabled(true);
                        btnElements.setEnabled(true);
                        btnAddAction.setEnabled(true);

                        if(actions.size()>position && (actions.get(position).hasKits() || actions.get(position).getKitsManual().size()>0) ||
                                actions.get(position).hasTyres()  || (actions.get(position).getWFGT().getId()>0)
                                        || actions.get(position).hasPPSKits() || actions.get(position).hasMenuPricingKits() || actions.get(position).hasComment())
                            Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnElements, true);
                        else
                            Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnElements, false);

                        Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnSend, true);

                    }
                    else {
                        btnSend.setEnabled(false);
                        btnElements.setEnabled(false);
                        Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnSend, true, Color.parseColor("#f5f5f5"), Theme.getSecondaryColor());
                        Theme.setImageViewEnabled(Utils.getExActivity(ExMainFragment.this), btnElements, true, Color.parseColor("#f5f5f5"), Theme.getSecondaryColor());
                    }
                }
            };

            // Load text
            tvActionDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(String.format("%s", action.getAveria())))));
            // The watcher is attached after the text is set, so loading the description does not
            // count as an edit.
            tvActionDescription.addTextChangedListener(tvWatcher);
            // Gaining focus opens the search screen for this card instead of editing in place; its
            // result returns as an edit of this position.
            tvActionDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b)
                    {
                        // Start to search action
                        showSearchActions(position, action);
                    }
                }
            });

            // Tracking button of the action
            ibTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In mode 1 this button is only visible for statuses 3 to 7, so the two
                    // branches below cover each visible case: 3, 5, 6 and 7 open the tracking menu
                    // through the total-time check, and 4 asks to restore the action to status 6.
                    if(createting_access==false) {
                        createting_access=true;

                        ibTracking.setEnabled(false);
                        if (action.status >= 3 &&
                                action.status<=7 && action.status!=4) {
                            showBeforeActionTrackingMenu(ibTracking, position);

                        } else {
                            if (action.status == 4) {
                                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        updateActionStatus(6, position);
                                        ibTracking.setEnabled(true);
                                        createting_access=false;
                                    }
                                };

                                DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        ibTracking.setEnabled(true);
                                        createting_access=false;
                                    }
                                };
                                Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_restore_tracking), getString(R.string.si), yesListener, getString(R.string.no), noListener, false);

                            }
                        }
                    }

                    dismissAllTooltips();

                }
            });

            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status 4 asks to restore the action to status 6 without the guard; other
                    // statuses open the change-status menu 180 ms later behind the static guard,
                    // which that menu releases.
                    if(action.status == 4) {
                        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                updateActionStatus(6, position);
                            }
                        };

                        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        };
                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_restore_tracking), getString(R.string.si), yesListener, getString(R.string.no), noListener, false);

                    }
                    else {
                        Utils.hideKeyboard(getActivity());
                        if (!createting_access) {
                            ivMore.setEnabled(false);
                            createting_access = true;
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            showActionChangeStatus(ivMore, position);
                                        }
                                    }, 180);
                        }
                    }
                    dismissAllTooltips();
                }
            });


            // Status label and card background color
            switch(action.status){
                // Each known status gets its own label and card color; any other status keeps the
                // layout's defaults.
                case 0:
                    tvStatus.setText(R.string.title_action_pending_sending);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#70707070"));
                    break;
                case 1:
                    tvStatus.setText(R.string.action_status_1);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80fcb285"));
                    break;
                case 2:
                    tvStatus.setText(R.string.action_status_2);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80fcb285"));
                    break;
                case 3:
                    tvStatus.setText(R.string.action_status_3);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#8028a745"));
                    break;
                case 4:
                    tvStatus.setText(R.string.action_status_4);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#8028a745"));
                    break;
                case 5:
                    tvStatus.setText(R.string.action_status_5);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#800047ba"));
                    break;
                case 6:
                    tvStatus.setText(R.string.action_status_6);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80F31717"));
                    break;
                case 7:
                    tvStatus.setText(R.string.action_status_7);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80F4D825"));
                    break;
                case 11:
                    tvStatus.setText(R.string.action_status_11);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#80F4D825"));
                    break;
            }

            rlMedia.setVisibility(View.VISIBLE);
                // The badge shows the media count when above 0. The icon keeps the same size
                // either way; only its bottom margin changes, 0 px with a badge and 8 px without.
                if (action.media_elements>0) {
                    tvBadgeMedia.setVisibility(View.VISIBLE);
                    tvBadgeMedia.setText(action.media_elements.toString());

                    //scale the view
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.ExBtnCamera),
                            (int) getResources().getDimension(R.dimen.ExBtnCamera));
                    params.setMargins(0, 8, 0, 0);
                    ivMedia.setLayoutParams(params);
                    Theme.setImageViewEnabled(Utils.getExActivity(this), ivMedia, true);
                } else {
                    tvBadgeMedia.setVisibility(View.INVISIBLE);

                    //scale the view
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.ExBtnCamera),
                            (int) getResources().getDimension(R.dimen.ExBtnCamera));
                    params.setMargins(0, 8, 0, 8);
                    ivMedia.setLayoutParams(params);
                    Theme.setImageViewEnabled(getActivity(), ivMedia, false);
                }

            Drawable background = tvBadgeMedia.getBackground();
            // mutate gives this badge its own drawable state, so the color filter does not change
            // other views that share the same background resource.
            background.mutate();
            background.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            tvBadgeMedia.setBackground(background);

            rlMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!createting_access) {
                        // Opening media sets the static guard, and the action's id, from_ra,
                        // from_id and description are passed to the activity.
                        createting_access = true;
                        Utils.getExActivity(ExMainFragment.this).showMediaValidatedAction(action.getId(), action.from_ra, action.from_id, action.getAveria());
                    }
                    dismissAllTooltips();
                }
            });

            // Add offers/kits to the action
            if(llActionElementsContainer.getChildCount()>0)
                llActionElementsContainer.removeAllViews();

            // Element rows are appended in a fixed order: offers, kits, manual kits, tyres, GT,
            // DAT, then campaigns.
            if (action.getOffers().size() > 0) {
                for (int _i = 0; _i < action.getOffers().size(); _i++) {
                    Oferta oferta = (Oferta) action.getOffers().get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);

                    _ivtipo.setImageResource(R.drawable.btnofertas_big);
                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    // The code cell shows the units in brackets before the code, e.g. 2 units of
                    // code X give "(2) X".
                    _tvCode.setText("(" + String.valueOf(oferta.getUnidades()) + ") " + oferta.getcodigo());
                    _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(oferta.getDescripcionC()))));
                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            if (action.getKits().size() > 0) {
                for (int _i = 0; _i < action.getKits().size(); _i++) {
                    final KitTipo kit = (KitTipo) action.getKits().get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    final LinearLayout _ly1 = (LinearLayout) _rowView.findViewById(R.id.ly1);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);

                    _ly1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Kit rows open the kit breakdown with checklist 0, finalizada false,
                            // workfile 0 and source 1; the result clears bShownDetalls under
                            // CODE_KITS_DESPIECE.
                            if(!bShownDetalls) {
                                bShownDetalls=true;
                                Intent i = new Intent(ExMainFragment.this.getActivity(), KitParts.class);
                                // Parameters to pass in the intent
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", kit.getId());
                                bundle.putLong("wf_kit_id", kit.wf_kit_id);
                                bundle.putString("codigo", kit.getCodigo());
                                bundle.putString("descripcion", kit.getDescorta());
                                bundle.putInt("checklist", 0);
                                bundle.putLong("importer", kit.getImportador());
                                bundle.putString("id_reception", getReparation().getId().toString());
                                bundle.putBoolean("finalizada", false);
                                bundle.putLong("workfile_id", 0);
                                bundle.putInt("source", 1);
                                i.putExtras(bundle);
                                ExMainFragment.this.startActivityForResult(i, Globals.CODE_KITS_DESPIECE);
                            }
                        }
                    });

                    // The kit type chooses the icon: types 1 to 5 are mapped and any other keeps
                    // the layout's icon; from_file 2 or 3 then overrides it with the car icon.
                    switch(kit.getTipo()) {
                        case 1:
                            _ivtipo.setImageResource(R.drawable.icon_car);
                            break;
                        case 2:
                            _ivtipo.setImageResource(R.drawable.danys);
                            break;
                        case 3:
                            _ivtipo.setImageResource(R.drawable.icon_roda);
                            break;
                        case 4:
                            _ivtipo.setImageResource(R.drawable.icon_list);
                            break;
                        case 5:
                            _ivtipo.setImageResource(R.drawable.checklist_kits);
                            break;
                    }

                    if(kit.from_file==2 ||
                            kit.from_file==3)
                        _ivtipo.setImageResource(R.drawable.icon_car);

                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    _tvCode.setText("(" + String.valueOf(kit.getUnidades()) + ") " + kit.getCodigo());
                    String _descripcion = kit.getDescorta();
                    String[] _separated_description = null;
                    String _separated_line1 = "";
                    String _separated_line2 = "";

                    if(_descripcion!=null && !_descripcion.isEmpty())
                        _separated_description = _descripcion.split("<br/>");

                    if(_separated_description!=null) {
                        _separated_line1 = _separated_description[0];
                        for(int j = 1; j < _separated_description.length; j++)
                        {
                            if(j>1) _separated_line2 += "\n";
                            _separated_line2 += _separated_description[j];
                        }
                    }

                    if(_separated_line2.length()>0) {
                        String _exKitDescription = _separated_line1 + "\n" + _separated_line2;

                        SpannableString _spannable_descrip = new SpannableString(_exKitDescription);
                        _spannable_descrip.setSpan(new RelativeSizeSpan(0.8f), _separated_line1.length(), _exKitDescription.length(), 0);

                        _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(_spannable_descrip.toString()))));
                    } else
                        _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(_separated_line1))));

                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            if (action.getKitsManual().size() > 0) {
                for (int _i = 0; _i < action.getKitsManual().size(); _i++) {
                    final KitManual kitmanual = (KitManual) action.getKitsManual().get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);
                    final LinearLayout _ly1 = (LinearLayout) _rowView.findViewById(R.id.ly1);

                    // Manual kits show "M" as their code and open the labour and spare-part screen
                    // with manual_kit set and source 3.
                    _ivtipo.setImageResource(R.drawable.calculator);
                    _ly1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!bShownDetalls) {
                                bShownDetalls=true;
                                Intent i = new Intent(ExMainFragment.this.getActivity(), ManualKitLabourSparepart.class);
                                // Parameters to pass in the intent
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", kitmanual.getId());
                                bundle.putString("description", kitmanual.getDescripcion());
                                bundle.putString("reception_id", getReparation().getId().toString());
                                bundle.putLong("workfile_id", getReparation().getWorkfileId());

                                bundle.putBoolean("manual_kit", true);
                                bundle.putInt("source", 3);
                                i.putExtras(bundle);
                                startActivityForResult(i, Globals.CODE_MANUAL_KITS_LABOURS_AND_SPAREPARTS);
                            }
                        }
                    });

                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    _tvCode.setText("M");
                    _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(kitmanual.getDescripcion()))));
                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            if (action.getTyres().size() > 0) {
                for (int _i = 0; _i < action.getTyres().size(); _i++) {
                    Tyre tyre = (Tyre) action.getTyres().get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);

                    _ivtipo.setImageResource(R.drawable.icon_roda);
                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    // Tyres show their units and reference in the code cell and the commercial
                    // name as description; their rows have no click handler.
                    _tvCode.setText("(" + String.valueOf(tyre.getUnits()) + ") " + tyre.getReference());
                    _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(tyre.getComercialName()))));
                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            // GT
            if(action.getWFGT().getId()>0) {
                // The GT row exists only when the estimate id is positive; it opens the same
                // screen as manual kits, with kit_gt set, and its result comes back under
                // CODE_MANUAL_KITS_LABOURS_AND_SPAREPARTS.
                final WFGT kitGT = action.getWFGT();
                LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                if(aspectRatio<=1.5)
                    _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                // Load layout elements
                ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);
                final LinearLayout _ly1 = (LinearLayout) _rowView.findViewById(R.id.ly1);

                _ivtipo.setImageResource(R.drawable.gtestimate);
                _ly1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!bShownDetalls) {
                            bShownDetalls=true;
                            Intent i = new Intent(ExMainFragment.this.getActivity(), ManualKitLabourSparepart.class);
                            // Parameters to pass in the intent
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", kitGT.getId());
                            bundle.putString("description", kitGT.getDescription());
                            bundle.putString("reception_id", getReparation().getId().toString());
                            bundle.putLong("workfile_id", getReparation().getWorkfileId());

                            bundle.putBoolean("kit_gt", true);
                            bundle.putInt("source", 3);
                            i.putExtras(bundle);
                            startActivityForResult(i, Globals.CODE_MANUAL_KITS_LABOURS_AND_SPAREPARTS);
                        }
                    }
                });

                Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                _tvCode.setText("GT");
                _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(kitGT.getDescription()))));
                _tvDescription.setCollapsed(false);
                llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // WF Dat
            if(action.wfdat.getId()>0) {
                // The DAT row follows the GT pattern with kit_dat set and the same result code.
                final WFDATIberica wfDat = action.wfdat;
                LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                if(aspectRatio<=1.5)
                    _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                // Load layout elements
                ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);
                final LinearLayout _ly1 = (LinearLayout) _rowView.findViewById(R.id.ly1);

                _ivtipo.setImageResource(R.drawable.dat);
                _ly1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!bShownDetalls) {
                            bShownDetalls=true;
                            Intent i = new Intent(ExMainFragment.this.getActivity(), ManualKitLabourSparepart.class);
                            // Parameters to pass in the intent
                            Bundle bundle = new Bundle();
                            bundle.putLong("id", wfDat.getId());
                            bundle.putString("description", wfDat.getDescription());
                            bundle.putString("reception_id", getReparation().getId().toString());
                            bundle.putLong("workfile_id", getReparation().getWorkfileId());

                            bundle.putBoolean("kit_dat", true);
                            bundle.putInt("source", 3);
                            i.putExtras(bundle);
                            startActivityForResult(i, Globals.CODE_MANUAL_KITS_LABOURS_AND_SPAREPARTS);
                        }
                    }
                });

                Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                _tvCode.setText("DAT");
                _tvDescription.setText(String.valueOf(Html.fromHtml(Utils.fixHtmlLines(wfDat.getDescription()))));
                _tvDescription.setCollapsed(false);
                llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // Campaigns
            if(action.campaigns.size()>0) {
                for (int _i = 0; _i < action.campaigns.size(); _i++) {
                    final Campana campana = action.campaigns.get(_i);
                    LayoutInflater _inflater = (LayoutInflater) Utils.getExActivity(this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View _rowView = _inflater.inflate(R.layout.ex_listitem_main, null);
                    if(aspectRatio<=1.5)
                        _rowView = _inflater.inflate(R.layout.ex_listitem_main_43, null);
                    // Load layout elements
                    ImageView _ivtipo = (ImageView) _rowView.findViewById(R.id.ivtipo);
                    TextView _tvCode = (TextView) _rowView.findViewById(R.id.tvcodigo);
                    ExpandableTextView _tvDescription = (ExpandableTextView) _rowView.findViewById(R.id.tvdescrip);

                    _ivtipo.setImageResource(R.drawable.warning);

                    // Campaign rows are clickable only when the campaign has parts, and the whole
                    // row is the target rather than ly1.
                    if (campana.hasParts()) {
                        _rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!bShownDetalls) {
                                    bShownDetalls = true;
                                    // Show Campaign details with parts
                                    Intent i = new Intent(ExMainFragment.this.getActivity(), CampaignDetail.class);
                                    // Parameters to pass in the intent
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("campaign", campana);
                                    i.putExtras(bundle);
                                    startActivityForResult(i, Globals.CODE_CAMPANAS);
                                }
                            }
                        });
                    }

                    Theme.setImageViewEnabled(getActivity(), _ivtipo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                    // With a code, the code and the campaign name fill the two cells; without one
                    // the name takes the code cell and the description is blank.
                    if(campana.code!=null && !campana.code.isEmpty()) {
                        _tvCode.setText(campana.code);
                        _tvDescription.setText(campana.getCampana());
                    }
                    else {
                        _tvCode.setText(campana.getCampana());
                        _tvDescription.setText("");
                    }
                    _tvDescription.setCollapsed(false);
                    llActionElementsContainer.addView(_rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            llActionsContainer.addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            llActionsContainer.setVisibility(View.VISIBLE);

            // Dealer-type specific: disable the action icons
            if (CheckDealerType.Companion.IsAurgi(getActivity())) {
                // For that dealer type each card's controls are hidden or disabled after the card
                // is fully built, overriding the visibility set above.
                disableActionsIcons(rowView);
            }
        }

    }

    /**
     * Sets up a card's assigned-users icon. With users, it builds a tooltip with their names,
     * colored with the secondary color when the current user is among them and with the disabled
     * color otherwise, and registers a new ToolTipsManager so dismissAllTooltips can close it.
     * Without users the icon is made invisible.
     */
    private void addActionUsers(final Averia act, View pnlUsers)
    {
        // Botones de asignados
        ImageView ivUser = pnlUsers.findViewById(R.id.ivUser);
        if(act.users.size() > 0)
        {
            String users = act.getUsersNames();
            ToolTip.Builder builder = new ToolTip.Builder(getActivity(), ivUser, llfragmentmain, users, 0);
            builder.setTextAppearance(R.style.TooltipTextAppearance);
            // Long.valueOf throws on a non-numeric user id; the empty catch then leaves the
            // tooltip and the icon with their default colors.
            try
            {
                if(act.hasUser(Long.valueOf(Globals.getvUserID())))
                {
                    builder.setBackgroundColor(Theme.getSecondaryColor());
                    Theme.setImageViewEnabled(getActivity(), ivUser, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
                }
                else
                {
                    builder.setBackgroundColor(Theme.getDisabledColor());
                    Theme.setImageViewEnabled(getActivity(), ivUser, true, Theme.getDisabledColor(), Theme.getDisabledColor());
                }
            }
            catch(Exception e)
            {
            }
            // Configure listener
            final ToolTipsManager mToolTipsManager = new ToolTipsManager();
            _tooltipManagers.add(mToolTipsManager);
            ivUser.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Other cards' tooltips are closed first, so only this card's tooltip shows.
                    dismissAllTooltips();
                    mToolTipsManager.show(builder.build());
                }
            });
        }
        else
        {
            ivUser.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Descarta todos los tooltips visibles
     */
    public void dismissAllTooltips()
    {
        // Reaches only the managers registered since the last repaint, since loadActions clears
        // the list before rebuilding.
        for (int i = 0; i < _tooltipManagers.size(); i++)
            _tooltipManagers.get(i).dismissAll();
    }

    /**
     * Opens the per-action tracking menu. When the action has an open tracking (id above 0, no end
     * time) it first fetches the running total, and syncDone builds the menu from pos_tmp and
     * btnTracking_tmp once the total arrives; otherwise the menu is built at once. totalTime is
     * reset to 0 first, so a previous row's total is never shown.
     */
    private void showBeforeActionTrackingMenu(View btnTracking, int pos)
    {

        btnTracking_tmp = btnTracking;
        pos_tmp = pos;
        totalTime = 0;
        if(actions.get(pos).last_tracking_id > 0 && actions.get(pos).tracking_end_time == null)
        {
            handlerGetTotalTime = new SyncHandlerGetTotalTime(getActivity(), this);
            handlerGetTotalTime.setActionId(actions.get(pos).getId());
            handlerGetTotalTime.start();
        }
        else
        {
            showActionTrackingMenu(btnTracking_tmp, pos_tmp);
        }
    }

    /**
     * Builds a popup with a header, five tracking items and, in mode 1, a tracked-versus-planned
     * row, then shows it on the anchor. Each item's icon color and dismiss behaviour are chosen
     * from actions.get(pos) when the menu is built, and its callback repeats the check when tapped
     * before asking for confirmation. Confirmed items call addTracking, or updateActionStatus with
     * 7, 6 or 4.
     */
    private void showActionTrackingMenu(View btnTracking, int pos)
    {

        try
        {
            MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
            builder.setDropdownGravity(Gravity.END);

            // Encabezado CAG (Actions)
            builder.section(new Function1<SectionHolder, Unit>()
            {
                @Override
                public Unit invoke(SectionHolder section)
                {
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder actions)
                        {
                            actions.setLabel(getString(R.string.cag_actions));

                            actions.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            return null;
                        }
                    });
                    return null;
                }
            });
            // Opciones del tracking
            builder.section(new Function1<SectionHolder, Unit>()
            {
                @Override
                public Unit invoke(SectionHolder section)
                {
                    // Iniciar tracking
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder iniciartracking)
                        {
                            iniciartracking.setLabel(getString(R.string.title_tracking_start));
                            iniciartracking.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            // Each icon is the resource's bitmap scaled to 38 dp square; the cast
                            // needs the resource to load as a BitmapDrawable.
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_play)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            iniciartracking.setIconDrawable(resized);
                            // Start is shown disabled while a tracking is open (id not 0, no end
                            // time) or at status 7; setDismissOnSelect(false) keeps the menu open
                            // when a disabled item is tapped.
                            if((actions.get(pos).last_tracking_id != 0 && actions.get(pos).tracking_end_time == null) || actions.get(pos).status == 7)
                            {
                                iniciartracking.setIconColor(Theme.getDisabledColor());
                                iniciartracking.setDismissOnSelect(false);
                            }
                            else
                            {
                                iniciartracking.setIconColor(Theme.getSecondaryColor());
                            }

                            iniciartracking.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    // creatingActionTracking blocks a second confirmation while
                                    // one is open; start is allowed when no tracking exists or the
                                    // last one has ended, and the status is not 7.
                                    if(!creatingActionTracking)
                                    {
                                        if((actions.get(pos).last_tracking_id == 0 || actions.get(pos).tracking_end_time != null) && actions.get(pos).status != 7)
                                        {
                                            creatingActionTracking = true;
                                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    bSendAll_refresh = true;
                                                    dialog.cancel();
                                                    // Start and stop both send addTracking(pos, 0); the
                                                    // two items differ only in which tracking state lets
                                                    // them through.
                                                    addTracking(pos, 0);
                                                    // action_pos is recorded for the row just confirmed;
                                                    // syncDone reads it only in the later
                                                    // last-tracking-input branch.
                                                    action_pos = pos;
                                                    creatingActionTracking = false;
                                                }
                                            };

                                            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    creatingActionTracking = false;
                                                    dialog.cancel();
                                                }
                                            };

                                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_start_tracking), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                        }
                                    }
                                    return null;
                                }
                            });
                            return null;
                        }
                    });
                    // Parar tracking
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder paraltracking)
                        {
                            paraltracking.setLabel(getString(R.string.title_tracking_stop));
                            paraltracking.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_stop)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            paraltracking.setIconDrawable(resized);
                            // Stop is shown enabled only for an open tracking: id above 0 and no
                            // end time.
                            if(actions.get(pos).last_tracking_id > 0)
                            {
                                if(actions.get(pos).tracking_end_time == null)
                                {
                                    paraltracking.setIconColor(Theme.getSecondaryColor());
                                }
                                else
                                {
                                    paraltracking.setIconColor(Theme.getDisabledColor());
                                    paraltracking.setDismissOnSelect(false);
                                }
                            }
                            else
                            {
                                paraltracking.setIconColor(Theme.getDisabledColor());
                                paraltracking.setDismissOnSelect(false);
                            }

                            paraltracking.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    if(!creatingActionTracking && actions.get(pos).last_tracking_id > 0 && actions.get(pos).tracking_end_time == null)
                                    {
                                        creatingActionTracking = true;
                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                bSendAll_refresh = true;
                                                dialog.cancel();
                                                addTracking(pos, 0);
                                                action_pos = pos;
                                                creatingActionTracking = false;
                                            }
                                        };

                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                creatingActionTracking = false;
                                                dialog.cancel();
                                            }
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_finish_tracking), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                    }

                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                    // Pendiente de material
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder pendientematerial)
                        {
                            pendientematerial.setLabel(getString(R.string.action_status_7));
                            pendientematerial.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.warning)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            pendientematerial.setIconDrawable(resized);

                            // The item labelled action_status_7 is enabled for any status other
                            // than 7 and moves the action to 7.
                            if(actions.get(pos).status != 7)
                            {
                                pendientematerial.setIconColor(Theme.getSecondaryColor());
                            }
                            else
                            {
                                if(actions.get(pos).status == 7)
                                {
                                    pendientematerial.setIconColor(Theme.getDisabledColor());
                                    pendientematerial.setDismissOnSelect(false);
                                }
                            }

                            pendientematerial.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    if(actions.get(pos).status != 7)
                                    {
                                        // Confirm "Sí"
                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                bSendAll_refresh = true;
                                                dialog.cancel();
                                                updateActionStatus(7, pos);
                                            }
                                        };

                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_question_pending_pieces), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                    }
                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                    // Recibida material
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder recibidamaterial)
                        {
                            recibidamaterial.setLabel(getString(R.string.title_received_pieces));
                            recibidamaterial.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_ok)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            recibidamaterial.setIconDrawable(resized);
                            // Received-material is enabled only at status 7 and returns the action
                            // to 6.
                            if(actions.get(pos).status == 7)
                            {
                                recibidamaterial.setIconColor(Theme.getSecondaryColor());
                            }
                            else
                            {
                                recibidamaterial.setIconColor(Theme.getDisabledColor());
                                recibidamaterial.setDismissOnSelect(false);
                            }

                            recibidamaterial.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    if(actions.get(pos).status == 7)
                                    {
                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                bSendAll_refresh = true;
                                                dialog.cancel();
                                                updateActionStatus(6, pos);
                                            }
                                        };

                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_continue), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                    }
                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                    // Acción realizada
                    section.item(new Function1<ItemHolder, Unit>()
                    {
                        @Override
                        public Unit invoke(ItemHolder accionrealizada)
                        {
                            accionrealizada.setLabel(getString(R.string.title_action_performed));
                            accionrealizada.setViewBoundCallback(new Function1<View, Unit>()
                            {
                                @Override
                                public Unit invoke(View view)
                                {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.check)).getBitmap();
                            playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                            accionrealizada.setIconDrawable(resized);
                            // Action performed needs a tracking id above 0 and a status other than
                            // 7, and moves the action to 4.
                            if(actions.get(pos).last_tracking_id > 0 && actions.get(pos).status != 7)
                            {
                                accionrealizada.setIconColor(Theme.getSecondaryColor());
                            }
                            else
                            {
                                accionrealizada.setIconColor(Theme.getDisabledColor());
                                accionrealizada.setDismissOnSelect(false);
                            }

                            accionrealizada.setCallback(new Function0<Unit>()
                            {
                                @Override
                                public Unit invoke()
                                {
                                    if(actions.get(pos).last_tracking_id > 0 && actions.get(pos).status != 7)
                                    {
                                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                bSendAll_refresh = true;
                                                dialog.cancel();
                                                updateActionStatus(4, pos);
                                            }
                                        };

                                        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();
                                            }
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_tracking_action_performed), getString(R.string.si), positiveListener, getString(R.string.no), negativeListener, false);
                                    }

                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                    return null;
                }
            });

            // Encabezado final a izquierda tiempos totales
            if(Globals.getvTracking(getActivity()) == 1)
                builder.section(new Function1<SectionHolder, Unit>()
                {
                    @Override
                    public Unit invoke(SectionHolder section)
                    {
                        section.item(new Function1<ItemHolder, Unit>()
                        {
                            @Override
                            public Unit invoke(ItemHolder actiontime)
                            {

                                actiontime.setLabel("");

                                actiontime.setViewBoundCallback(new Function1<View, Unit>()
                                {
                                    @Override
                                    public Unit invoke(View view)
                                    {
                                        changeFontType(view);
                                        return null;
                                    }
                                });


                                if(actions.get(pos).last_tracking_id > 0 && actions.get(pos).tracking_end_time == null)
                                {

                                    String totalPlanned = "";
                                    String totalTimeTracking = "";
                                    try
                                    {
                                        totalPlanned = Utils.getTimeFromDoubleToString(actions.get(pos).total_planned_time);
                                        totalTimeTracking = Utils.getTimeFromDoubleToString(totalTime);
                                    }
                                    catch(NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    actiontime.setLabel(totalTimeTracking + " / " + totalPlanned);
                                }
                                else
                                {
                                    String totalTracking = Utils.getTimeFromDoubleToString(actions.get(pos).total_tracking_time);
                                    String totalPlanned = Utils.getTimeFromDoubleToString(actions.get(pos).total_planned_time);
                                    actiontime.setLabel(totalTracking + " / " + totalPlanned);
                                }

                                Bitmap playerPlay = ((BitmapDrawable) getResources().getDrawable(R.drawable.tracking_add)).getBitmap();
                                // This icon is scaled to 38 by 35 dp, unlike the square 38 dp
                                // icons of the other items.
                                playerPlay = Bitmap.createScaledBitmap(playerPlay, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(35, getActivity()), true);
                                BitmapDrawable resized = new BitmapDrawable(getResources(), playerPlay);
                                actiontime.setIconDrawable(resized);
                                actiontime.setIconColor(Theme.getSecondaryColor());

                                return null;
                            }
                        });
                        return null;
                    }
                });

            builder.build().show(getActivity(), btnTracking);
        }
        finally
        {
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // release runs on the UI thread after the menu is shown or after building threw.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    createting_access = false;
                    btnTracking.setEnabled(true);

                }
            }, 50);
        }
    }

    /*
     * Builds and shows the tracking popup menu for a workfile, with start and stop
     * tracking actions. The anchor is enabled again shortly afterwards.
     */
    private void showWorkfileTrackingPopup(View anchor) {
        try {
            MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
            builder.setDropdownGravity(Gravity.END);
            builder.section(new Function1<MaterialPopupMenuBuilder.SectionHolder, Unit>() {
                @Override
                public Unit invoke(MaterialPopupMenuBuilder.SectionHolder sectionHolder) {
                    sectionHolder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        @Override
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder itemHolder) {
                            itemHolder.setLabel(getString(R.string.cag_actions));
                            itemHolder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            return Unit.INSTANCE;
                        }
                    });
                    return Unit.INSTANCE;
                }
            });
            builder.section(new Function1<MaterialPopupMenuBuilder.SectionHolder, Unit>() {
                @Override
                public Unit invoke(MaterialPopupMenuBuilder.SectionHolder sectionHolder) {

                    sectionHolder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        @Override
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder itemHolder) {

                            itemHolder.setLabel(getString(R.string.title_tracking_start));
                            itemHolder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Drawable icon = getResources().getDrawable(R.drawable.player_play);
                            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) Utils.convertDpToPixel(38.0F, getActivity()), (int) Utils.convertDpToPixel(38.0F, getActivity()), true);

                            itemHolder.setIconDrawable(new BitmapDrawable(getResources(), resizedBitmap));
                            // Start is shown disabled while the workfile tracking is open: id not
                            // 0 and no end time.
                            if(getReparation().reparation_last_tracking_id != 0 && getReparation().reparation_tracking_end_time == null) {
                                itemHolder.setIconColor(Theme.getDisabledColor());
                                itemHolder.setDismissOnSelect(false);
                            } else {
                                itemHolder.setIconColor(Theme.getSecondaryColor());
                            }
                            itemHolder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    String message;

                                    // The tap re-checks the build-time rule. Start and stop both
                                    // call addTracking(0, 2), where source 2 makes addTracking
                                    // ignore the position and use the reparation's id.
                                    if(getReparation().reparation_last_tracking_id == 0 || getReparation().reparation_tracking_end_time != null) {
                                        message = getString(R.string.title_start_tracking);
                                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                addTracking(0, 2);
                                            }
                                        };

                                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which){dialog.cancel();}
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), message, getString(R.string.si), okListener, getString(R.string.no), cancelListener, false);
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    sectionHolder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        @Override
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder itemHolder) {

                            itemHolder.setLabel(getString(R.string.title_tracking_stop));
                            itemHolder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });
                            Drawable icon = getResources().getDrawable(R.drawable.player_stop);
                            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) Utils.convertDpToPixel(38.0F, getActivity()), (int) Utils.convertDpToPixel(38.0F, getActivity()), true);
                            itemHolder.setIconDrawable(new BitmapDrawable(getResources(), resizedBitmap));
                            // Stop is shown enabled only when a workfile tracking exists and has
                            // no end time.
                            if(getReparation().reparation_last_tracking_id > 0) {
                                if (getReparation().reparation_tracking_end_time == null) {
                                    itemHolder.setIconColor(Theme.getSecondaryColor());
                                } else {
                                    itemHolder.setIconColor(Theme.getDisabledColor());
                                    itemHolder.setDismissOnSelect(false);
                                }
                            } else {
                                itemHolder.setIconColor(Theme.getDisabledColor());
                                itemHolder.setDismissOnSelect(false);
                            }
                            itemHolder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    String message ;

                                    if(getReparation().reparation_last_tracking_id > 0 && getReparation().reparation_tracking_end_time == null) {
                                        message = getString(R.string.title_finish_tracking);
                                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                addTracking(0, 2);
                                            }
                                        };

                                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which){dialog.cancel();}
                                        };

                                        Utils.showTwoButtonsMessage(getActivity(), message, getString(R.string.si), okListener, getString(R.string.no), cancelListener, false);
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    return Unit.INSTANCE;
                }
            });

            MaterialPopupMenu popupMenu = builder.build();
            popupMenu.show(getActivity(), anchor);
        } finally {
            // Releases the header tracking button and the guard its click listener set, 50 ms
            // after the menu is shown or building throws.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    createting_access = false;
                    anchor.setEnabled(true);
                }
            }, 50);
        }
    }

    /**
     * Status menu for the more button, which loadActions only shows outside tracking mode 1. Items
     * move the action to 5, 6, 7, 6 (from 7) or 4 after a confirmation; in mode 2 the first three
     * first require an open workfile tracking and otherwise only show a message. Each item's look
     * is set when the menu is built and re-checked against actions.get(pos) when tapped.
     */
    private void showActionChangeStatus(final View btnMore, final int pos) {
        try {
            final MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
            builder.setDropdownGravity(Gravity.END);

            builder.section(new Function1<MaterialPopupMenuBuilder.SectionHolder, Unit>() {
                public Unit invoke(MaterialPopupMenuBuilder.SectionHolder holder) {
                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.cag_actions));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    return Unit.INSTANCE;
                }
            });

            builder.section(new Function1<MaterialPopupMenuBuilder.SectionHolder, Unit>() {
                public Unit invoke(MaterialPopupMenuBuilder.SectionHolder holder) {
                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.title_tracking_start));

                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_play)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Start (status 5) is shown disabled at 4, 5 and 7; both inner
                            // branches set the same look.
                            if (actions.get(pos).status == 5 || actions.get(pos).status == 7 || actions.get(pos).status == 4) {
                                if (actions.get(pos).status == 4) {
                                    holder.setIconColor(Theme.getDisabledColor());
                                    holder.setDismissOnSelect(false);
                                }else {
                                    holder.setIconColor(Theme.getDisabledColor());
                                    holder.setDismissOnSelect(false);
                                }
                            } else {
                                holder.setIconColor(Theme.getSecondaryColor());
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (actions.get(pos).status == 5 || actions.get(pos).status == 7 || actions.get(pos).status == 4) {

                                    } else {
                                        // Mode 2 needs an open workfile tracking: with no tracking
                                        // (id 0) or an ended one, only a message is shown and the
                                        // status is not changed.
                                        if (Globals.getvTracking(getActivity()) == 2 && (getReparation().reparation_last_tracking_id == 0 || getReparation().reparation_tracking_end_time != null)) {
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };

                                            Utils.showMessage(getString(R.string.title_tracking_open_is_required), getString(R.string.title_ok), getActivity(), cancelListener);
                                        } else {
                                            final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    updateActionStatus(5, pos);
                                                }
                                            };
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };
                                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_continue), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                        }
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.title_tracking_stop));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.player_stop)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Stop is shown enabled only at status 5, and a confirmed tap moves
                            // the action to 6.
                            if (actions.get(pos).status == 5) {
                                holder.setIconColor(Theme.getSecondaryColor());
                            } else if (actions.get(pos).status == 4) {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            } else {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (actions.get(pos).status == 5) {
                                        if (Globals.getvTracking(getActivity()) == 2 && (getReparation().reparation_last_tracking_id == 0 || getReparation().reparation_tracking_end_time != null)) {
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };

                                            Utils.showMessage(getString(R.string.title_tracking_open_is_required), getString(R.string.title_ok), getActivity(), cancelListener);
                                        } else {
                                            final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    updateActionStatus(6, pos);
                                                }
                                            };
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };
                                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_continue), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                        }
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.action_status_7));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.warning)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // The item labelled action_status_7 is enabled for any status except 7
                            // and 4.
                            if (actions.get(pos).status != 7 && actions.get(pos).status != 4) {
                                holder.setIconColor(Theme.getSecondaryColor());
                            } else {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (actions.get(pos).status != 7 && actions.get(pos).status != 4) {
                                        if (Globals.getvTracking(getActivity()) == 2 && (getReparation().reparation_last_tracking_id == 0 || getReparation().reparation_tracking_end_time != null)) {
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };

                                            Utils.showMessage(getString(R.string.title_tracking_open_is_required), getString(R.string.title_ok), getActivity(), cancelListener);
                                        } else {
                                            final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                    updateActionStatus(7, pos);
                                                }
                                            };
                                            final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            };
                                            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_question_pending_pieces), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                        }
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.title_received_pieces));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_ok)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Received-material is enabled only at status 7 and moves the action
                            // to 6 without the workfile tracking check.
                            if (actions.get(pos).status == 7) {
                                holder.setIconColor(Theme.getSecondaryColor());
                            } else {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {

                                    if (actions.get(pos).status == 7) {
                                        final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                updateActionStatus(6, pos);
                                            }
                                        };
                                        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        };
                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_continue), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    holder.item(new Function1<MaterialPopupMenuBuilder.ItemHolder, Unit>() {
                        public Unit invoke(MaterialPopupMenuBuilder.ItemHolder holder) {
                            holder.setLabel(getString(R.string.title_action_performed));
                            holder.setViewBoundCallback(new Function1<View, Unit>() {
                                @Override
                                public Unit invoke(View view) {
                                    changeFontType(view);
                                    return null;
                                }
                            });

                            Bitmap imageBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.check)).getBitmap();
                            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                            BitmapDrawable icon = new BitmapDrawable(getResources(), imageBitmap);

                            holder.setIconDrawable(icon);

                            // Action performed is disabled at 7 and 4 and moves the action to 4
                            // without the workfile tracking check.
                            if (actions.get(pos).status == 7 || actions.get(pos).status == 4) {
                                holder.setIconColor(Theme.getDisabledColor());
                                holder.setDismissOnSelect(false);
                            } else {
                                holder.setIconColor(Theme.getSecondaryColor());
                            }

                            holder.setCallback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    if (actions.get(pos).status != 7 && actions.get(pos).status != 4) {
                                        final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                updateActionStatus(4, pos);
                                            }
                                        };
                                        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        };
                                        Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_tracking_action_performed), getString(R.string.si), confirmListener, getString(R.string.no), cancelListener, false);
                                    }

                                    return null;
                                }
                            });

                            return Unit.INSTANCE;
                        }
                    });

                    return Unit.INSTANCE;
                }
            });

            builder.build();
            builder.build().show(getActivity(), btnMore);
        } finally {
            // Prevent new submissions for 100ms
            new Handler().postDelayed(new Runnable() {
                                                     public void run() {
                                                         // Clears the guard set by the card's more-button
                                                         // listener and re-enables that button, which the
                                                         // listener disabled.
                                                         createting_access = false;
                                                         btnMore.setEnabled(true);
                                                     }
                                                 }, 100
            );
        }
    }

    /**
     * Starts a tracking request. Source 0 uses the action at pos as reference, source 2 uses the
     * reparation and ignores pos, and any other source sends no reference id. The current user id
     * is parsed as a long, so a non-numeric id throws before the request starts.
     */
    public void addTracking(int pos, int source) {
        // source: 0 ACTION, 2 REPARATION
        long id = 0L;
        // actions.get(pos) is only read for source 0, so for source 2 pos can be any value.
        if(source == 0)
            id = actions.get(pos).getId();

            Utils.getExActivity(this).loading();
            handlerAddTracking = new SyncHandlerAddTracking(getActivity(), this);

            if(source == 0){
                handlerAddTracking.setRefId(id);
            }else if(source == 2){
                handlerAddTracking.setRefId(getReparation().getId());
            }

            handlerAddTracking.setWorkfileId(getReparation().getWorkfileId());
            handlerAddTracking.setTrackingUserId(Long.parseLong(Globals.getvUserID()));
            handlerAddTracking.setSource(source);
            handlerAddTracking.start();
    }

    /**
     * Same request as addTracking but with an explicit reference and source, plus
     * close_tracking_id naming the open tracking found by the last-tracking-input lookup;
     * syncDone's OK button calls it.
     */
    public void addCloseTracking(long id, int source, long close_tracking_id) {
        Utils.getExActivity(this).loading();
        handlerAddTracking = new SyncHandlerAddTracking(getActivity(), this);
        handlerAddTracking.setRefId(id);
        handlerAddTracking.setWorkfileId(getReparation().getWorkfileId());
        handlerAddTracking.setTrackingUserId(Long.parseLong(Globals.getvUserID()));
        handlerAddTracking.setSource(source);
        handlerAddTracking.close_tracking_id = close_tracking_id;
        handlerAddTracking.start();
    }

    /**
     * Sends a new status for the action at pos, which must be inside actions. bSendAll_refresh is
     * set so the refetch after a success shows the secondary progress dialog and syncDone hides
     * it.
     */
    public void updateActionStatus(int status, int pos) {
        Long id = actions.get(pos).getId();

        bSendAll_refresh = true;

        Utils.getExActivity(this).loading();
        handlerUpdateActionStatus = new SyncHandlerUpdateActionStatus(getActivity(), this);
        handlerUpdateActionStatus.setId(id);
        handlerUpdateActionStatus.setStatus(status);
        handlerUpdateActionStatus.start();
    }

    /**
     * Stores the flag and forwards it to the activity only when true; passing false never clears
     * the activity's flag.
     */
    public void setAveriasChanged(boolean vAvariesChanged){
        this.vAvariesChanged = vAvariesChanged;
        if(vAvariesChanged){
            Utils.getExActivity(this).setAveriasHasChanged(true);
        }
    }

    /**
     * Replaces the manual kits of the reparation's action at pos after dropping entries with empty
     * descriptions, then flags the change and repaints. pos must be inside the reparation's action
     * list; the null check only covers a null entry, and a null kitsManual leaves the action's
     * kits as they were.
     */
    public void updateAveries(int pos, ArrayList<KitManual> kitsManual){
        vAvariesChanged = true;
        if(kitsManual != null){
            // borrar vacios
            for(int i = kitsManual.size()-1; i >= 0; i--){
                KitManual item = kitsManual.get(i);
                if(item.getDescripcion().isEmpty())
                    kitsManual.remove(item);
            }

            if(getReparation().getActions().get(pos) != null) {
                getReparation().getActions().get(pos).setKitsManual(kitsManual);
            }
        }

        saveAveries();
        loadActions();
    }

    /**
     * Sets the GT estimate on the reparation's action at pos, which must be inside that list, then
     * flags the change and repaints.
     */
    public void updateGT(int pos, WFGT wf){
        vAvariesChanged = true;
        if(getReparation().getActions().get(pos) != null) {
            getReparation().getActions().get(pos).setWFGT(wf);
        }
        saveAveries();
        loadActions();
    }

    /**
     * Sets the DAT estimate on the reparation's action at pos, which must be inside that list,
     * then flags the change and repaints.
     */
    public void updateDAT(int pos, WFDATIberica wf){
        vAvariesChanged = true;
        if(getReparation().getActions().get(pos) != null) {
            getReparation().getActions().get(pos).wfdat = wf;
        }
        saveAveries();
        loadActions();
    }

    /**
     * Forwards vAvariesChanged to the activity; the update methods set the field just before
     * calling it, so from them it always forwards.
     */
    private void saveAveries() {
		if(this.vAvariesChanged) {
			Utils.getExActivity(this).setAveriasHasChanged(true);
		}
	}

    /**
     * Creates a new action on the server with source 1 and the action's reference, type,
     * description, base action, importer and section, sending the workshop only when it is above
     * 0. A success refetches the whole list in syncDone, which replaces the locally appended
     * entry.
     */
    public void addAction(Averia averia) {
		actions.add(averia);
		// The activity's loading indicator is shown before the handler is built; syncDone hides it
		// when the request ends.
		Utils.getExActivity(this).loading();
		handlerAddAction = new SyncHandlerAction(getActivity(), this);
        handlerAddAction.ref_id = this.getReparation().getId();
        handlerAddAction.type = averia.getTipo();
        handlerAddAction.description = averia.getAveria();
        handlerAddAction.action_base_id = averia.action_base_id;
        handlerAddAction.importer_id = averia.importer_id;
        handlerAddAction.section_id = averia.section_id;
        if (averia.getWorkshop_id() > 0) {
            handlerAddAction.workshop_id = averia.getWorkshop_id();
        }
        handlerAddAction.source = 1;
		handlerAddAction.start();
	}

    /**
     * Builds the elements popup for one card: kits, manual kits and tyres with the kit privilege,
     * GT and DAT when also enabled in Globals, PPS and menu-pricing kits under their conditions,
     * and information always. Each icon gets the secondary color when the action has that element
     * and the disabled color otherwise, but every icon gets the secondary color when the anchor
     * button is disabled. Callbacks hand the action and position to the matching ExActivity
     * screen.
     */
    private void showElementsMenu(View btnElements, Averia averia, int pos) {
        MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
        builder.setDropdownGravity(Gravity.END);
        builder.section((s) -> {
            s.item((ItemHolder i) -> {
                i.setLabel(this.getString(R.string.cag_actions));
                i.setViewBoundCallback((View v) -> {
                    changeFontType(v);
                    return null;
                });
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });

        builder.section((s) -> {
            if(Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_kits));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.ruedas_kits)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    // from_id may be null; 0 is used instead, and checkHaveKits only queries the
                    // database for values above 0.
                    Long tmpfrom_id = 0l;
                    if(averia.from_id != null) {
                        tmpfrom_id = averia.from_id;
                    }
                    // Kits count as present when the action holds them or the local database has
                    // kits for its from_id.
                    if(!averia.hasKits() && !checkHaveKits(tmpfrom_id)) {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    } else {
                        i.setIconColor(Theme.getSecondaryColor());
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowKitsTipoAverias(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            if(Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_kits_manuales));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.calculator)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);
                    if (averia.getKitsManual().size() > 0) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowManualKit(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            if(Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_tyres));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.btn_rueda)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    if (averia.hasTyres()) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowActionTyres(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            if(Globals.getvGT() == 1 && Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_gtestimate));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.gtestimate)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);
                    if (averia.getWFGT() != null && averia.getWFGT().getId() > 0) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        // GT, DAT and information call saveData first, so the key tag and NOR
                        // fields reach the reparation before the activity opens the next screen.
                        saveData();
                        Utils.getExActivity(this).doShowGT(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            if(Globals.getvDAT() == 1 && Globals.getvMechanicKitPrivilege() == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_report_dat));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.dat)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    if (averia.wfdat != null && averia.wfdat.getId() > 0) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        saveData();
                        Utils.getExActivity(this).doShowDAT(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            // PPS kits appear only with the kit privilege and when the vehicle's matricula applies
            // PPS.
            if(Globals.getvMechanicKitPrivilege() == 1 && getReparation().getMatricula().appliesPPS()) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_pps_kits));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.kits_pps)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    if (averia.hasPPSKits()) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowPPSKits(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }

            // Menu-pricing kits need the kit privilege, a brand id of 37 or 43, and menu_pricing 1
            // on the reparation.
            if(Globals.getvMechanicKitPrivilege() == 1 && (getReparation().getMatricula().getBrandId() == 37 || getReparation().getMatricula().getBrandId() == 43) && getReparation().menu_pricing == 1) {
                s.item((ItemHolder i) -> {
                    i.setLabel(this.getString(R.string.title_menu_pricing_kits));
                    i.setViewBoundCallback((View v) -> {
                        changeFontType(v);
                        return null;
                    });
                    Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.kits_menu_pricing)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                    Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                    i.setIconDrawable(imgIcon);

                    if (averia.hasMenuPricingKits()) {
                        i.setIconColor(Theme.getSecondaryColor());
                    } else {
                        if (btnElements.isEnabled()) {
                            i.setIconColor(Theme.getDisabledColor());
                        } else {
                            i.setIconColor(Theme.getSecondaryColor());
                        }
                    }

                    i.setCallback(() -> {
                        Utils.getExActivity(this).doShowMenuPricingKits(averia, pos);
                        return null;
                    });

                    return Unit.INSTANCE;
                });
            }
            // The information item is added with or without the kit privilege.
            s.item((ItemHolder i) -> {
                i.setLabel(this.getString(R.string.title_information));
                i.setViewBoundCallback((View v) -> {
                    changeFontType(v);
                    return null;
                });
                Bitmap icon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.checklist_comments)).getBitmap(), (int) Utils.convertDpToPixel(38, getActivity()), (int) Utils.convertDpToPixel(38, getActivity()), true);
                Drawable imgIcon = new BitmapDrawable(getResources(), icon);
                i.setIconDrawable(imgIcon);

                if (averia.hasComment()) {
                    i.setIconColor(Theme.getSecondaryColor());
                } else {
                    if (btnElements.isEnabled()) {
                        i.setIconColor(Theme.getDisabledColor());
                    } else {
                        i.setIconColor(Theme.getSecondaryColor());
                    }
                }

                i.setCallback(() -> {
                    saveData();
                    Utils.getExActivity(this).doShowInformation(averia, pos);
                    return null;
                });

                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });

        MaterialPopupMenu popupMenu = builder.build();
        popupMenu.show(getActivity(), btnElements);

        // The elements guard is restored 180 ms after the menu is shown, not when the menu closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                visible_btnElements = true;
            }
        }, 180);
    }

	/**
	 * Validation menu with two items, status 1 and status 2. Status 1 confirms and then updates
	 * one action through the activity or, for send_all, every pending action through sendAll(1).
	 * Status 2 confirms and goes through sendClientAction, which may open the contact-method
	 * modal. Both dialog buttons clear createting_access.
	 */
	private void showChangeStatusMenu(final View btnElements, final Averia action, final int pos, final boolean send_all) {
		MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();

		builder.setDropdownGravity(Gravity.END);

		builder.section(section -> {
			section.item(item -> {
				item.setLabel(getString(R.string.action_status_1));
				item.setViewBoundCallback(view -> {
					changeFontType(view);
					return null;
				});
				item.setCallback(() -> {
					DialogInterface.OnClickListener o1 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createting_access = false;
							dialog.cancel();
							if (send_all) {
								sendAll((short) 1);
							} else {
								// actions.get(pos) is read when Yes is pressed, so pos must still
								// be inside the list at that moment.
								Utils.getExActivity(ExMainFragment.this).updateStatus(pos, action.getAveria(), 1, actions.get(pos).getId(), acceptance_contact_method);
							}
						}
					};
					DialogInterface.OnClickListener o2 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createting_access = false;
							dialog.cancel();
						}
					};
					Utils.showTwoButtonsMessage(getActivity(), getString(R.string.action_change_status), getString(R.string.si), o1, getString(R.string.no), o2, false);
					return null;
				});
				return Unit.INSTANCE;
			});
			section.item(item -> {
				item.setLabel(getString(R.string.action_status_2));
				item.setViewBoundCallback(view -> {
					changeFontType(view);
					return null;
				});
				item.setCallback(() -> {
					DialogInterface.OnClickListener o1 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createting_access = false;
							dialog.cancel();
							// For send_all the description is not used further;
							// showSendActionModal only uses it for a single action.
							sendClientAction(pos, action.getAveria(), send_all);
						}
					};
					DialogInterface.OnClickListener o2 = new DialogInterface.OnClickListener()  {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							createting_access = false;
							dialog.cancel();
						}
					};
					Utils.showTwoButtonsMessage(getActivity(), getString(R.string.action_change_status), getString(R.string.si), o1, getString(R.string.no), o2, false);
					return null;
				});
				return Unit.INSTANCE;
			});
			return Unit.INSTANCE;
        });

		MaterialPopupMenu popupMenu = builder.build();
		popupMenu.show(getActivity(), btnElements);
		// Re-allow the elements button shortly after the menu is shown
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				visible_btnElements = true;
			}
		}, 180);
    }


	/**
	 * Shows the secondary progress dialog unless it, or the activity's own dialog, already exists,
	 * so this method never stacks a second dialog.
	 */
	private void loading2(String message) {
		if (progressDialog2 == null && Utils.getExActivity(this).progressDialog == null) {
			progressDialog2 = Utils.showNewProgressDialog(Utils.getExActivity(ExMainFragment.this), progressDialog2, message);
		}
	}

	/**
	 * Does nothing once the activity is finishing; otherwise dismisses and drops the dialog, and
	 * calling it with no dialog has no effect.
	 */
	public void hideLoading2() {
		if (Utils.checkActivityIsFinishing(Utils.getExActivity(ExMainFragment.this))) {
			return;
		}
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}

	/**
	 * Asks the local reception database whether kits exist for a positive id; 0 or less returns
	 * false without opening it. A failed open is printed and recorded with Crashlytics, and the
	 * query still runs.
	 */
	private Boolean checkHaveKits(Long workfileId) {
	    Boolean tieneKits = false;
		if (workfileId > 0) {
            DB_Recep db_recep = new DB_Recep(getActivity());
            try {
                db_recep.abrir();
            } catch (Exception e) {
                e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
            }
            tieneKits = db_recep.tieneKits(workfileId);
            db_recep.cerrar();
        }
        return tieneKits;
    }

	/**
	 * Blocks sending to the client while any action in the list, flagged deleted or not, has
	 * status 1, showing the pending-advisor message; otherwise it opens the contact-method modal.
	 */
	public void sendClientAction(int pos, String description, boolean send_all) {
		boolean action_pending = false;

		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i).status == 1) {
				action_pending = true;
				break;
			}
		}
		if (action_pending) {
			Utils.showMessage(getString(R.string.title_action_status_pending_advisor), getString(R.string.title_ok), getActivity());
		} else {
			showSendActionModal(getActivity(), pos, description, send_all);
		}
	}

	/**
	 * Modal that picks how the client is contacted before moving to status 2. Continue starts
	 * disabled and checkAcceptance enables it once mail or SMS is chosen. Mail or SMS is disabled
	 * when the vehicle has no mail or mobile, the SMS row is hidden when the SMS setting is 0, and
	 * an info label appears when both are missing. Continue updates one action or, for send_all,
	 * every pending action through sendAll(2).
	 */
	public void showSendActionModal(Activity activity, int pos, String description, boolean send_all) {
		acceptance_contact_method = 0;
		Dialog dialog = new Dialog(activity, R.style.RADialog);
		dialog.setContentView(R.layout.send_action_dialog);
		TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		RelativeLayout clDialogTitlebar = dialog.findViewById(R.id.clDialogTitlebar);
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		TextView tvInfoLabel = dialog.findViewById(R.id.tvInfoLabel);
        ImageView btnClose = dialog.findViewById(R.id.btnCloseDialog);
        btnClose.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(activity, btnClose, true, Theme.getTextColor(), Theme.getTextColor());
		String title = activity.getResources().getString(R.string.title_Informacion);
		tvDialogTitle.setText(title);
		Button dialogButtonContinue = dialog.findViewById(R.id.btnContinue);
		ImageView chkAcceptanceMail = dialog.findViewById(R.id.chkAcceptanceMail);
		ImageView chkAcceptanceSMS = dialog.findViewById(R.id.chkAcceptanceSMS);
		TextView tvAcceptanceSMS = dialog.findViewById(R.id.tvAcceptanceSMS);
        dialogButtonContinue.setEnabled(false);
        // The button's background is cast to GradientDrawable so its border can be recolored; a 4
        // px stroke in the disabled color marks it inactive, and checkAcceptance recolors the same
        // drawable.
        GradientDrawable drawable = (GradientDrawable) dialogButtonContinue.getBackground();
        drawable.setStroke(4, Theme.getDisabledColor());

        if (Globals.getvSMS() == 0) {
            chkAcceptanceSMS.setVisibility(View.GONE);
            tvAcceptanceSMS.setVisibility(View.GONE);
        }

        // Contact methods: 4 = mail, 3 = SMS
        chkAcceptanceMail.setOnClickListener(view -> checkAcceptance((short) 4, chkAcceptanceMail, chkAcceptanceSMS, dialogButtonContinue));

        chkAcceptanceSMS.setOnClickListener(view -> checkAcceptance((short) 3, chkAcceptanceMail, chkAcceptanceSMS, dialogButtonContinue));

        if (getReparation().getMatricula().getMail().isEmpty()) {
            chkAcceptanceMail.setEnabled(false);
            Theme.setImageViewEnabled(activity, chkAcceptanceMail, false);
        } else {
            chkAcceptanceMail.setEnabled(true);
            Theme.setImageViewEnabled(activity, chkAcceptanceMail, true);
        }

        if (getReparation().getMatricula().getMobile().isEmpty()) {
            chkAcceptanceSMS.setEnabled(false);
            Theme.setImageViewEnabled(activity, chkAcceptanceSMS, false);
        } else {
            chkAcceptanceSMS.setEnabled(true);
            Theme.setImageViewEnabled(activity, chkAcceptanceSMS, true);
        }
        if (getReparation().getMatricula().getMail().isEmpty() && getReparation().getMatricula().getMobile().isEmpty()) {
            tvInfoLabel.setVisibility(View.VISIBLE);
        } else {
            tvInfoLabel.setVisibility(View.GONE);
        }

		dialogButtonContinue.setOnClickListener(view -> {
            dialog.cancel();
            if (send_all) {
                sendAll((short) 2);
            } else {
                Utils.getExActivity(ExMainFragment.this).updateStatus(pos, description, 2, actions.get(pos).getId(), acceptance_contact_method);
            }
        });

		btnClose.setOnClickListener(view -> dialog.cancel());

		// Not cancelable, so only Continue or the close icon dismiss it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Radio-like toggle: tapping the selected method clears it, tapping the other switches to it.
	 * E.g. mail (4) then SMS gives 3 with only SMS checked; SMS again gives 0, both unchecked and
	 * Continue disabled.
	 */
	private void checkAcceptance(short contact_method, ImageView chkAcceptanceMail, ImageView chkAcceptanceSMS, Button dialogButtonContinue) {
        if (acceptance_contact_method == contact_method) {
            acceptance_contact_method = 0;
        } else {
            acceptance_contact_method = contact_method;
        }
        if (acceptance_contact_method == 4) {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox);
            chkAcceptanceMail.setImageResource(R.drawable.checkbox_checked);
            dialogButtonContinue.setEnabled(true);
            GradientDrawable drawable = (GradientDrawable) dialogButtonContinue.getBackground();
            drawable.setStroke(4, Theme.getSecondaryColor());
        } else if (acceptance_contact_method == 3) {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox_checked);
            chkAcceptanceMail.setImageResource(R.drawable.checkbox);
            dialogButtonContinue.setEnabled(true);
            GradientDrawable drawable = (GradientDrawable) dialogButtonContinue.getBackground();
            drawable.setStroke(4, Theme.getSecondaryColor());
        } else {
            chkAcceptanceSMS.setImageResource(R.drawable.checkbox);
            chkAcceptanceMail.setImageResource(R.drawable.checkbox);
            dialogButtonContinue.setEnabled(false);
            ((GradientDrawable) dialogButtonContinue.getBackground()).setStroke(4, Theme.getDisabledColor());
        }
	}

	/**
	 * Collects non-deleted actions with status 0 or 11 and asks the activity to update them all to
	 * newStatus with the current contact method; an empty list is still passed on. Any exception
	 * while collecting or sending only sets bSendAll to false.
	 */
	private void sendAll(short newStatus) {
		try {
			ArrayList<Averia> pending_actions = new ArrayList<>();

			for (int i = 0; i < actions.size(); i++) {
				Averia action = actions.get(i);
                if (!action.getDeleted() && (action.status == 0 || action.status == 11)) {
					pending_actions.add(action);
				}
			}
			if (Utils.getExActivity(this) != null) {
				Utils.getExActivity(this).updateMultipleActionStatus(pending_actions, newStatus, acceptance_contact_method);
			}
		} catch (Exception e) {
			bSendAll = false;
		}
	}

	/**
	 * True when at least one non-deleted action has status 0 or 11; the search runs from the end
	 * and stops at the first match. loadActions uses it to show or hide the send-all button.
	 */
	public boolean existActionsPendingToSend() {
		boolean action_pending = false;

		for (int i = actions.size() - 1; i >= 0; i--) {
			Averia action = actions.get(i);
            if (!action.getDeleted() && (action.status == 0 || action.status == 11)) {
				action_pending = true;
				break;
			}
		}
		return action_pending;
	}

    /**
     * Hides four header controls with INVISIBLE, so their space in the layout stays.
     */
    private void disableFragmentIcons(View rootView) {
        ImageView btnAddAction = rootView.findViewById(R.id.btnAddAction);
        ImageView ivInternalComments = rootView.findViewById(R.id.ivInternalComments);
        ImageButton btnTracking = rootView.findViewById(R.id.BtnTracking);
        ImageView ivReport = rootView.findViewById(R.id.ivReport);

        btnAddAction.setVisibility(View.INVISIBLE);
        ivInternalComments.setVisibility(View.INVISIBLE);
        btnTracking.setVisibility(View.INVISIBLE);
        ivReport.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides a card's controls and disables its description, so the focus listener that opens the
     * search screen cannot be reached from this card.
     */
    private void disableActionsIcons(View rootView) {
        ImageView ivArrow = rootView.findViewById(R.id.ivArrow);
        TextView tvActionDescription = rootView.findViewById(R.id.tvActionDescription);
        ImageView ivUser = rootView.findViewById(R.id.ivUser);
        ImageView btnSend = rootView.findViewById(R.id.btnSend);
        ImageView btnElements = rootView.findViewById(R.id.btnElements);
        ImageView btnRequest = rootView.findViewById(R.id.btnRequest);
        RelativeLayout clMedia = rootView.findViewById(R.id.rlMedia);
        ImageView ivTracking = rootView.findViewById(R.id.ibTracking);
        ImageView ivMore = rootView.findViewById(R.id.ivMore);

        ivArrow.setVisibility(View.INVISIBLE);
        tvActionDescription.setEnabled(false);
        ivUser.setVisibility(View.INVISIBLE);
        btnSend.setVisibility(View.INVISIBLE);
        btnElements.setVisibility(View.INVISIBLE);
        btnRequest.setVisibility(View.INVISIBLE);
        clMedia.setVisibility(View.INVISIBLE);
        ivTracking.setVisibility(View.INVISIBLE);
        ivMore.setVisibility(View.INVISIBLE);
    }

	/**
	 * Applies the theme font to a popup item's label; every menu here calls it from its items'
	 * view-bound callbacks. mpm_popup_menu_item_label is the label id in the popup menu library's
	 * item layout.
	 */
	private void changeFontType(View view) {
		TextView tvSelectText = view.findViewById(R.id.mpm_popup_menu_item_label);
		Typeface font = ResourcesCompat.getFont(getActivity(), Theme.getFontType());
		tvSelectText.setTypeface(font);
	}

	@Override
	public void initializeData() {
	}

	@Override
	public void toggleViews(Boolean enabled) {
	}

	/**
	 * Opens ExSearchAction for an edit when an action is given, or for a new action when it is
	 * null. Edits pass the action's description, status, type, section, base action, importer,
	 * workshop and id, with bFromAdd true only while the id is not above 0. New actions pass an
	 * empty description, section 0, bFromAdd true and a default type. Both carry the default
	 * workshop and the branch's workshop list.
	 */
	public void showSearchActions(int searchPosAction, Averia action) {
		Intent intent = new Intent(getActivity(), ExSearchAction.class);
		Bundle bundle = new Bundle();
		Integer defaultAccountType = 0;

		if (action != null) {
			bundle.putInt("action_pos", searchPosAction);
			bundle.putString("action_description", action.getAveria());
			bundle.putLong("workfile_id", getReparation().getWorkfileId());
			bundle.putInt("source", 1);
			bundle.putInt("status", action.status);
			bundle.putInt("action_type_id", action.getTipo());
			bundle.putLong("branch_id", getReparation().branch_id);
			bundle.putLong("section_type_id", action.section_id);
			bundle.putLong("action_base_id", action.action_base_id);
			bundle.putLong("importer_id", action.importer_id);
			bundle.putLong("action_workshop_id", action.getWorkshop_id());
			bundle.putLong("action_id", action.getId());
			if (action.getId() > 0) {
				bundle.putBoolean("bFromAdd", false);
			} else {
				bundle.putBoolean("bFromAdd", true);
			}
		} else {
			bundle.putInt("action_pos", searchPosAction);
			bundle.putString("action_description", "");
			bundle.putLong("workfile_id", getReparation().getWorkfileId());
			bundle.putInt("source", 1);
			// The default type comes from Globals using the first existing action's type, but only
			// when the position is above 0 and the reparation has actions; otherwise 0 is passed.
			defaultAccountType = searchPosAction > 0 && getReparation().getActions() != null && getReparation().getActions().size() > 0 ? Globals.DefaultValueForAccounting_type(getActivity(), defaultAccountType, getReparation().getActions().get(0).getTipo().intValue()) : defaultAccountType;
			bundle.putInt("action_type_id", defaultAccountType);
			bundle.putLong("branch_id", getReparation().branch_id);
			bundle.putLong("section_type_id", 0);
			bundle.putBoolean("bFromAdd", true);
		}

        bundle.putLong("default_workshop_id", getReparation().getDefault_workshop_id());
        bundle.putParcelableArrayList("workshopList", getReparation().getBranchWorkshops());
		intent.putExtras(bundle);
		startActivityForResult(intent, Globals.CODE_SEARCH_ACTIONS);
	}

	/**
	 * Fills the extension-type label from the workfile type: 1, 2 and 3 select their text, 0 hides
	 * both labels, and any other value leaves both visible with the layout's text.
	 */
	private void loadExtensionType() {
		tvExtensionType.setVisibility(View.VISIBLE);
        tvLabelExtensionType.setVisibility(View.VISIBLE);
		switch (getReparation().getWorkfileType()) {
			case 1:
				tvExtensionType.setText(getString(R.string.extension_VO));
				break;
			case 2:
				tvExtensionType.setText(getString(R.string.extension_VN));
				break;
			case 3:
				tvExtensionType.setText(getString(R.string.extension_inspection));
				break;
            case 0:
                tvExtensionType.setVisibility(View.GONE);
                tvLabelExtensionType.setVisibility(View.GONE);
                break;
		}
	}
}
