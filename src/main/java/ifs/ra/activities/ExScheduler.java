/*
 * Shows the workfiles of the current branch as a searchable list, filtered by a date range, a set
 * of status values and a show-all flag, and routes a tapped row to delivery creation, an existing
 * delivery, a preview or the extension screen. Each server call is a SyncHandler kept in its own
 * field and started; syncDone and catchHandlerMessage find which call finished by comparing the
 * handler against those fields, then clear the field. onCreate sets the theme colours, wires the
 * views, works out the date range, reads the launch extras and, when online, loads branch settings
 * whose completion starts the first search. The openfirst and bDeliveryShown flags stop a second
 * screen or dialog from opening while one is pending. The screen also drives tracking start and
 * stop, barcode search, plate search, the notification badge and the upload of pending media
 * files.
 */
package ifs.ra.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.MotionEventCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.squareup.picasso.Picasso;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.StatusAdapter;
import ifs.ra.obj.Brand;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.Media;
import ifs.ra.obj.Notification;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Status;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddDelivery;
import ifs.ra.sync.SyncHandlerAddReparation;
import ifs.ra.sync.SyncHandlerAddUserTracking;
import ifs.ra.sync.SyncHandlerCheckLastUnproductiveTraking;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetAuxiliars;
import ifs.ra.sync.SyncHandlerGetLastTrackingInput;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetSchedules;
import ifs.ra.sync.SyncHandlerGetTotalNotificationsNotSeen;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerMediaListFromTemporaryFiles;
import ifs.ra.sync.SyncHandlerSearchForReparations;
import ifs.ra.sync.SyncHandlerUpdateDeviceToken;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExScheduler extends BaseActivity implements SyncHandlerDelegate, WeekView.EventClickListener,
        WeekView.MonthChangeListener, OCR.OCRListener {

    /**
     * Static, so it is shared by every instance of this screen; onStop clears it and it travels
     * through the saved instance state.
     */
    private static boolean active;

    private Integer posicionactual;
    private String vidmatricula;

    /**
     * Saved and restored with the instance state; getViews sets it to "F" again on each creation.
     */
    private String vFinalizada = "F";

    private String vidrecepcion = "";
    private String viduser = "";

    /**
     * The Boolean flags from here down are boxed, so the restore path unboxes them through
     * Bundle.getBoolean, which gives false for any missing key.
     */
    private Boolean eliminado = false;
    private Boolean vBuscar = false;
    private Boolean logout = false;
    private Boolean bChecked = false;
    private Boolean bloadMatriculaAgenda = false;
    private Boolean bloadReceptionAgenda = false;
    private Boolean bCheckedAll = false;
    private Boolean bCheckedStartDateFilter = false;
    /**
     * Views tagged "horizontal_line" inside clMain; setBrandColor paints each one with the
     * secondary colour.
     */
    private ArrayList<View> hlviews;
    private String Listarecepciones;
    private String vmatricula = "";
    private String vidempresa = "0";
    /**
     * Vehicle brands from the auxiliaries call; they are passed to the plate registration and
     * plate data screens.
     */
    private ArrayList<Brand> listaMarcas = new ArrayList<Brand>();
    /**
     * Backing list of the list adapter. loadReceptions refills it from recepciones and builds a
     * new adapter each time, so the adapter wraps whatever list this field holds at that moment.
     */
    private ArrayList<Recepcion> datos = new ArrayList<Recepcion>();
    private ArrayList<Status> status = new ArrayList<Status>();
    /**
     * The most recent search result, replaced as a whole in syncDone; datos gets a copy of its
     * elements, not this list.
     */
    private ArrayList<Recepcion> recepciones = new ArrayList<Recepcion>();
    private ArrayList<String> recepciones_deleted = new ArrayList<String>();
    /**
     * Tyre brands from the auxiliaries call, handed to ExActivity whenever a workfile is opened
     * for extension.
     */
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<TyreBrand>();
    private ArrayList<Notification> notifications = new ArrayList<Notification>();
    private Vehicle mat = null;
    private long id_recepcion = 0;
    private long id_schedule = 0;
    /**
     * Schedule events served to the week view by onMonthChange; it is only replaced when
     * handlerGetEvents finishes.
     */
    private List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
    private ListView lvlistarecepciones;
    private AdaptadorRecepciones adaptador;
    /**
     * Value from the auxiliaries call, forwarded to the plate registration screens and also stored
     * in Globals.
     */
    private Integer bastidorws = 0;
    private Boolean bFirstLoad = false;
    private EditText etSearch;
    private Spinner spStatus;
    private StatusAdapter statusAdapter;

    private LinearLayout ly1, llListHeader, datesHeader;
    private ConstraintLayout rlAgenda;
    private ConstraintLayout clHeader;
    private Boolean bStartSyncAgenda = true;

    private String url_desperfectos = "";

    private float aspectRatio = 2f;

    /**
     * Layout resource for one list row. It must be set before getViews, because the adapter built
     * there passes it to ArrayAdapter and inflates it for each row.
     */
    private int recepciones_layout = 0;
    private ImageView chkAll;
    private ImageView chkFilterStartDate;
    private TextView tvCheckAll;
    private ImageButton btnBell;
    private RelativeLayout rlBtnBell;
    private TextView tvBell;
    private ImageView btnTrackingReason;
    private ImageButton btnRefresh;

    /**
     * Calendars handed directly to every search handler as the range bounds; the start-date-only
     * toggle shifts cal_start_date forward and back, so it has to end unchanged.
     */
    private Calendar cal_start_date;
    private Calendar cal_end_date;

    private String sStartDate = "";
    private String sEndDate = "";
    private TextView tvStartDateData;
    private TextView tvEndDateData;

    /**
     * 1 asks the server for all workfiles and 0 for the restricted set; it follows the chkAll
     * checkbox and is passed to setShowAll.
     */
    private int show_all = 0;
    /**
     * 1 makes the search use only the start date; it mirrors chkFilterStartDate and the stored
     * search-only-start-date setting.
     */
    private int filterStartDateOnly = 0;

    /**
     * Date objects behind the two date fields; they hold the same instants as cal_start_date and
     * cal_end_date, and the DateSelector intents and labels are built from them.
     */
    private Date dStartDate;
    private Date dEndDate;

    public String main_tag = "";

    public Reparation reparation = null;

    private ArrayList<Ipv> ipvs = new ArrayList<Ipv>();

    private ImageView btnUserIncentives = null;

    private ImageView imgBrand = null;
    private ImageButton btnLogout;
    private ImageButton btnHelp;

    private Calendar dataEvents;
    private ImageButton btnScan;
    private TextView tvStartDateTitle;
    private DroppyMenuPopup droppyMenu;
    /**
     * Comma separated status values sent with every search. The default matches the four entries
     * that getViews marks as selected in the status list: 2, 3, 4 and 6.
     */
    private String selected_status = "2, 3, 4, 6";
    private ImageButton btnSecondaryRole;
    private int show = 0;
    /**
     * Same object as this, kept so anonymous dialog listeners can pass the activity to Utils
     * without qualifying the outer class.
     */
    private BaseActivity activity = null;
    private ImageView btnAddEx;

    /**
     * This blocks opening a second workfile or delivery while one is already being opened. Results
     * 25 and 69, the cancel button of the delivery prompt, and a failed delivery creation clear it
     * again. Paths that finish this activity leave it set.
     */
    private boolean bDeliveryShown = false;
    /**
     * Single-launch guard. A button clears it before starting its dialog or screen, and the
     * matching dialog button or onActivityResult branch sets it again; while it is false, logout,
     * the bell, the tracking button, the user menu entry and the legal links do nothing.
     */
    private boolean openfirst = true;

    /**
     * OCR listener state; the OCR helper reads and writes these through the getters and setters
     * further down.
     */
    private OCR ocrReader = null;
    public String filePhotoPath = "";

    /**
     * Set to Globals.CODE_VIN_READER each time the reader is started from this screen.
     */
    public Integer reader_type = 0;

    /**
     * Each handler is kept in its own field so syncDone can tell calls apart by reference; when a
     * new call replaces a field, a late result from the old handler no longer matches any branch.
     */
    private SyncHandlerGetMatricula handlerGetMatricula = null;
    private SyncHandlerLogout handlerLogout = null;
    private SyncHandlerGetSchedules handlerGetEvents = null;
    private SyncHandlerGetAuxiliars handlerGetAuxiliars = null;
    private SyncHandlerSearchForReparations handlerSearchForReparation = null;
    /**
     * A second search handler, separate from handlerSearchForReparation, so a barcode result opens
     * the first match through loadOr instead of refilling the list.
     */
    private SyncHandlerSearchForReparations handlerloadOR =null;
    private SyncHandlerUpdateDeviceToken handlerUpdateDeviceToken = null;
    private SyncHandlerAddDelivery handlerAddDelivery = null;
    private SyncHandlerCheckLastUnproductiveTraking handlerCheckLastUnproductiveTraking = null;
    /**
     * Started by the tracking button; on success it refreshes the tracking state and then opens
     * the tracking screen, while the plain handler above only repaints the button.
     */
    private SyncHandlerCheckLastUnproductiveTraking handlerCheckLastUnproductiveTraking_before = null;
    private SyncHandlerGetLastTrackingInput handlerGetLastTrackingInput = null;
    private SyncHandlerAddReparation handlerAddReparation = null;
    private SyncHandlerMediaListFromTemporaryFiles handlerMediaListFromTemporaryFiles = null;
    private SyncHandlerGetTotalNotificationsNotSeen handlerGetTotalNotificationsNotSeen = null;

    /**
     * One tooltip manager per bound list row that has users, so dismissAllTooltips can close every
     * tooltip; each row binding adds another entry.
     */
    private ArrayList<ToolTipsManager> _tooltipManagers = new ArrayList<>();

    private Double tracking_start_time; // timestamp
    /**
     * Null means the last tracking is still open or there is none; a non-null value sends
     * tracking_on_off down the reason-only path.
     */
    private Double tracking_end_time;
    private String tracking_text="";
    /**
     * Returned by the Tracking screen and sent back with the next close or open, so the chosen
     * reason and importer carry over.
     */
    private long tracking_reason_id=0;
    private long importer_id=0;
    private String plateString="";
    private String comments="";


    /**
     * Launch targets read from the intent extras; search_Reparation opens ExActivity directly with
     * them once the auxiliaries have loaded, when launch_reparation_id is above zero.
     */
    private long launch_workfile_id = 0;
    private long launch_reparation_id = 0;
    private long launch_reception_id = 0;
    private long launch_plate_id= 0;
    private int launch_status= 0;
    private SyncHandlerAddUserTracking handlerAddUserTracking;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keeps the activity from finishing when a touch lands outside its window.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.activity = this;

        aspectRatio = Utils.getScreenAspectRatio(this);

        // Both branches pick the same layout and row layout, so the aspect ratio does not change
        // the result.
        if (aspectRatio >= 2) {
            setContentView(R.layout.cl_ex_scheduler);
            recepciones_layout = R.layout.cl_ex_listitem_recepciones;
        } else {
            setContentView(R.layout.cl_ex_scheduler);
            recepciones_layout = R.layout.cl_ex_listitem_recepciones;
        }

        // Minus one is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);

        // Colour cascade: branch colour first, with its secondary colour or the branch colour
        // again as secondary; otherwise user colours, where text and secondary colours only change
        // when a user text colour exists; otherwise the selected_list_item resource with white
        // text. Color.parseColor throws on a malformed stored value.
        if (!Globals.getvColor(this).isEmpty()) {
            Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
            if (!Globals.getvSecondaryColor(this).isEmpty()) {
                Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
            } else {
                Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));
            }
        } else {
            if (!Globals.getvUserColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                    if (!Globals.getvUserSecondaryColor(this).isEmpty()) {
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                    } else {
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                    }
                }
            } else {
                Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                Theme.setTextColor(Color.WHITE);
                Theme.setSecondaryColor(getResources().getColor(R.color.selected_list_item));
            }
        }

        // Must run before the date block below, which writes into tvStartDateData, tvEndDateData
        // and chkFilterStartDate that getViews looks up.
        getViews();

        // A stored start of zero means no range is kept, for example after logout cleared it; the
        // range is then rebuilt around today from day offsets.
        if (Globals.getvStartDate(this) == 0) {
            long start_day_diff;
            long end_day_diff;

                // First login uses a default offset of 15 days, or 30 when the dealer type check
                // passes, on both sides of today; later logins reuse the offsets the date pickers
                // stored. With 15, a range opened on the 20th runs from the 5th to the 5th of the
                // next month.
                if (Globals.getvFirstTimeLogin(this) == 0) {
                    if (CheckDealerType.Companion.IsIvecoES(this, 0L)) {
                        start_day_diff = 30;
                    } else {
                        start_day_diff = 15;
                    }

                    end_day_diff = start_day_diff;

                    Globals.setvStartDayDiff(this, start_day_diff);
                    Globals.setvEndDayDiff(this, end_day_diff);
                } else {
                    start_day_diff = Globals.getvStartDayDiff(this);
                    end_day_diff = Globals.getvEndDayDiff(this);
                }

                // Marks the first login as done, so the next rebuild reads the stored offsets
                // instead of the defaults.
                Globals.setvFirstTimeLogin(this, 1);

            dataEvents = Calendar.getInstance();
            cal_start_date = Calendar.getInstance();
            cal_start_date.add(Calendar.DATE, (int) (-start_day_diff));

            cal_end_date = Calendar.getInstance();
            cal_end_date.add(Calendar.DATE, (int) end_day_diff);

            dStartDate = cal_start_date.getTime();
            dEndDate = cal_end_date.getTime();

            Globals.setvStartDate(dStartDate.getTime());
            Globals.setvEndDate(dEndDate.getTime());
        } else {
            Long start_date = Globals.getvStartDate(this);
            Long end_date = Globals.getvEndDate(this);
            dStartDate = new Date(start_date);
            dEndDate = new Date(end_date);

            String data = "";

            data = Utils.getDateTimeFormat(dStartDate, this) + " - " + Utils.getDateTimeFormat(dEndDate, this);

            if (dStartDate.compareTo(dEndDate) == 0) {
                data = Utils.getDateTimeFormat(dStartDate, this);
            }

            tvStartDateData.setText(Utils.getDateTimeFormat(dStartDate, this));
            tvEndDateData.setText(Utils.getDateTimeFormat(dEndDate, this));

            cal_start_date = Calendar.getInstance();
            cal_start_date.setTime(dStartDate);

            cal_end_date = Calendar.getInstance();
            cal_end_date.setTime(dEndDate);
        }

        // Restores start-date-only mode: the toggle flag starts false, so the negation sets it
        // true, and the end date field is emptied and disabled as the checkbox handler does.
        if (Globals.getvSearchOnlyStartDate(this) == 1) {
            bCheckedStartDateFilter = !bCheckedStartDateFilter;
            chkFilterStartDate.setImageResource(R.drawable.checkbox_checked);
            filterStartDateOnly = 1;
            tvEndDateData.setEnabled(false);
            tvEndDateData.setText("");
            tvEndDateData.setBackground(getResources().getDrawable(R.drawable.textview_disabled));
        }

        // Reads launch extras, starts the unseen-notification count and binds the still empty
        // list.
        getBundle();

        // Offline, the auxiliaries call is skipped, and with it the first search and any launch
        // redirect that its completion triggers.
        if (Utils.checkInternetConnection(ExScheduler.this)) {

            getCloudMessageToken();

            handlerGetAuxiliars = new SyncHandlerGetAuxiliars(this, this);

            handlerGetAuxiliars.setId(Globals.getvUserID(this));
            handlerGetAuxiliars.setId_empresa(vidempresa);
            handlerGetAuxiliars.start();

        }

        // getBundle already hid the dialog through loadReceptions, so this shows a new one that
        // stays until a handler result hides it.
        loading();
    }

    /**
     * Sets up the users icon of one row: a tooltip listing the workfile's users, painted with the
     * secondary colour when the current user is among them and with the disabled colour otherwise.
     */
    private void addWorkfileUsers(Recepcion r, View v) {

        ImageView ivUser = (ImageView) v.findViewById(R.id.ivUser);
        ConstraintLayout clMenu = (ConstraintLayout) v.findViewById(R.id.clWorkfilesListItem);
        String users = "";

        if (r.users.size() > 0) {
            users = r.getCommaSeparatedUsersNames();
            final ToolTip.Builder builder = new ToolTip.Builder(this, ivUser, clMenu, users, 4);
            builder.setTextAppearance(R.style.TooltipTextAppearance);

            try {

                // Long.valueOf throws when the stored user id is not numeric; the catch then
                // leaves the icon with its layout colour, but the tooltip still works.
                if (r.hasUser(Long.valueOf(Globals.getvUserID()))) {
                    builder.setBackgroundColor(Theme.getSecondaryColor());
                    Theme.setImageViewEnabled(this, ivUser, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());

                }
                else{
                    builder.setBackgroundColor(Theme.getDisabledColor());
                    Theme.setImageViewEnabled(this, ivUser, true, Theme.getDisabledColor(), Theme.getDisabledColor());
                }

            } catch (Exception e){

            }


            final ToolTipsManager mToolTipsManager = new ToolTipsManager();
            _tooltipManagers.add(mToolTipsManager);

            ivUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes every other row's tooltip first, so at most one is open at a time.
                    dismissAllTooltips();
                    mToolTipsManager.show(builder.build());
                }
            });

        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so row columns stay aligned.
            ivUser.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Walks every manager registered by addWorkfileUsers; searches, touch releases and tooltip
     * clicks call it.
     */
    private void dismissAllTooltips() {
        for (int t = 0; t < _tooltipManagers.size(); t++) {
            _tooltipManagers.get(t).dismissAll();
        }
    }

    /**
     * Looks up and wires every view of the screen, sets the initial checkbox states, builds the
     * status list and starts the tracking check; onCreate runs the date setup only after this
     * returns.
     */
    private void getViews() {

        final ImageView AutoReg = (ImageView) findViewById(R.id.btnlogo);

        llListHeader = (LinearLayout) findViewById(R.id.llListHeader);
        rlAgenda = (ConstraintLayout) findViewById(R.id.rlAgenda);
        datesHeader = (LinearLayout) findViewById(R.id.datesHeader);

        etSearch = (EditText) findViewById(R.id.etSearch);
        // The Enter key searches with the raw text, while the editor action and the search button
        // strip spaces and dashes first.
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String filter = etSearch.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    doSearch(filter);
                    return true;
                }
                return false;
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                String s = etSearch.getText().toString();


                // IME_NULL is also accepted, so Enter from a hardware keyboard triggers the same
                // stripped search. "12-AB 3" is sent as "12AB3".
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) {

                    String p_search = etSearch.getText().toString();
                    p_search = p_search.replace(" ", "");
                    p_search = p_search.replace("-", "");
                    doSearch(p_search);
                    return true;
                }

                return false;
            }
        });
        final ImageButton btnBuscar = (ImageButton) findViewById(R.id.btnbuscar);

        btnBuscar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String s = etSearch.getText().toString();

                String p_search = etSearch.getText().toString();
                p_search = p_search.replace(" ", "");
                p_search = p_search.replace("-", "");

                doSearch(p_search);
            }

        });


        btnLogout = (ImageButton) findViewById(R.id.btnlogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The guard is set again by either button of the logout dialog.
                if (openfirst) {
                    openfirst = false;
                    Logout();
                }
            }
        });

        Theme.setImageButtonEnabled(this, btnBuscar, true);

        btnHelp = (ImageButton) findViewById(R.id.btnhelp);

        btnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showMenu(v, true);
            }
        });

        // The role switch button exists only for users with a secondary role; setBrandColor is
        // also called when it was never looked up and the field is still null.
        if (Globals.secondary_role != 0) {
            btnSecondaryRole = (ImageButton) findViewById(R.id.btnSecondaryRole);
            btnSecondaryRole.setVisibility(View.VISIBLE);
            Theme.setImageButtonEnabled(this, btnSecondaryRole, true);

            btnSecondaryRole.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    goToAgenda();
                }
            });
        }

        // The incentives button needs the incentive setting, a passing dealer type check and a
        // secondary role other than 8; otherwise it stays null and hidden.
        if (Globals.getvUserIncentive(this) != 0 && CheckDealerType.Companion.IsAurgi(this) && Globals.getSecondary_role(this) != 8) {
            btnUserIncentives = (ImageView) findViewById(R.id.btnUserIncentive);
            btnUserIncentives.setVisibility(View.VISIBLE);
            btnUserIncentives.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showUserIncentiveRecord();
                }
            });
        }

        clHeader = (ConstraintLayout) findViewById(R.id.clHeader);

        chkAll = (ImageView) findViewById(R.id.chkAll);
        tvCheckAll = (TextView) findViewById(R.id.tvCheckAll);
        chkFilterStartDate = (ImageView) findViewById(R.id.chkFilterStartDate);

        btnRefresh = (ImageButton) findViewById(R.id.btnrefresh);

        // A stored show-all preference wins. Without it, users with planning start unchecked and
        // show_all is 0, and everyone else starts checked with show_all 1.
        if (Globals.getvShowAllReparations(this) == 1) {
            bCheckedAll = true;
            chkAll.setImageResource(R.drawable.checkbox_checked);
            show_all = 1;
        } else {
            if (Globals.getvPlanning() > 0) {
                bCheckedAll = false;
                chkAll.setImageResource(R.drawable.checkbox);
                show_all = 0;
            } else {
                bCheckedAll = true;
                chkAll.setImageResource(R.drawable.checkbox_checked);
                show_all = 1;
            }
        }

        Theme.setImageViewEnabled(this, chkAll, true);
        Theme.setImageViewEnabled(this, chkFilterStartDate, true);
        Theme.setImageViewEnabled(this, btnRefresh, true);


        // Toggling stores the choice and searches again with an empty filter, so any text in the
        // search box is not applied to that search.
        chkAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bCheckedAll = !bCheckedAll;

                if (bCheckedAll) {
                    chkAll.setImageResource(R.drawable.checkbox_checked);
                    Globals.setvShowAllReparations(ExScheduler.this, 1);
                    show_all = 1;
                } else {
                    chkAll.setImageResource(R.drawable.checkbox);
                    Globals.setvShowAllReparations(ExScheduler.this, 0);
                    show_all = 0;
                }

                doSearch("");
            }
        });

        // When the checkbox is to be hidden, show-all is forced off and a search starts at once,
        // before onCreate has set up the date calendars.
        if (Globals.getvShowAllReparationsVisibility(this) == 0) {

            bCheckedAll = false;
            show_all = 0;
            chkAll.setVisibility(View.INVISIBLE);
            tvCheckAll.setVisibility(View.INVISIBLE);

            doSearch("");
        }

        // Switching start-date-only off sets the end date to the start date plus 30 days, so a
        // start of 1 March gives an end of 31 March. The end is stored along with its day offset
        // from today, which the first-login path of onCreate reuses.
        chkFilterStartDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bCheckedStartDateFilter = !bCheckedStartDateFilter;
                if (bCheckedStartDateFilter) {
                    chkFilterStartDate.setImageResource(R.drawable.checkbox_checked);
                    filterStartDateOnly = 1;
                    tvEndDateData.setEnabled(false);
                    tvEndDateData.setText("");
                    Globals.setvSearchOnlyStartDate(ExScheduler.this, 1);
                    tvEndDateData.setBackground(getResources().getDrawable(R.drawable.textview_disabled));

                } else {
                    chkFilterStartDate.setImageResource(R.drawable.checkbox);
                    filterStartDateOnly = 0;
                    tvEndDateData.setEnabled(true);
                    tvEndDateData.setTextColor(getResources().getColor(R.color.black));

                    Globals.setvSearchOnlyStartDate(ExScheduler.this, 0);
                    tvEndDateData.setBackground(getResources().getDrawable(R.drawable.edittext));

                    // Adds 30 days to read the end date, then subtracts them again, so
                    // cal_start_date comes back to its original day.
                    cal_start_date.add(Calendar.DATE, 30);
                    dEndDate = cal_start_date.getTime();
                    tvEndDateData.setText(Utils.getDateTimeFormat(dEndDate, ExScheduler.this));
                    cal_start_date.add(Calendar.DATE, -30);
                    Globals.setvEndDate(ExScheduler.this, dEndDate.getTime());

                    long diffInDays = 0;
                    // The offset is counted one way when the end date is before today, minus one,
                    // and as an absolute difference otherwise.
                    if (dEndDate.getTime() < Utils.geDateTimeFromString(Utils.getTodayDateFormated()).getTime()) {
                        diffInDays = Utils.getDaysDifference(dEndDate, Utils.geDateTimeFromString(Utils.getTodayDateFormated()))- 1;
                    }
                    else {
                        diffInDays = Math.abs(Utils.getDaysDifference(Utils.geDateTimeFromString(Utils.getTodayDateFormated()), dEndDate));
                    }
                    cal_end_date.setTime(dEndDate);

                    Globals.setvEndDayDiff(ExScheduler.this, diffInDays);
                }

                doSearch("");

            }

        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doSearch("");
            }
        });

        // The adapter wraps datos; loadReceptions swaps in a new adapter after every search.
        lvlistarecepciones = (ListView) findViewById(R.id.lvlistarecepciones);
        adaptador = new AdaptadorRecepciones(ExScheduler.this);
        adaptador.setNotifyOnChange(true);
        lvlistarecepciones.setAdapter(adaptador);

        // Alpha 20 out of 255 gives about an 8 percent tint of the secondary colour for the
        // pressed row.
        int pressedColor = ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 20);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        lvlistarecepciones.setSelector(stateListDrawable);

        bFirstLoad = true;
        vFinalizada = "F";
        // Row clicks branch on workfile status. 16 offers to create a delivery, 9 opens the
        // existing delivery, and any other status opens ExActivity and finishes this screen.
        lvlistarecepciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View view, final int position, long id) {

                // Captured here because the "no" listener below needs the status after the click
                // has returned.
                int status = datos.get(position).getWorkfileStatus();

                if (!bDeliveryShown) {

                    // "Yes" creates the delivery, and syncDone then opens it. "No" opens the
                    // preview with request 25, whose result clears the guard. Cancel clears the
                    // guard at once.
                    if (datos.get(position).getWorkfileStatus() == 16) {
                        bDeliveryShown = true;
                        DialogInterface.OnClickListener btYesClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                CreateDelivery(datos.get(position).getWorkfileId());
                            }
                        };

                        DialogInterface.OnClickListener btNoClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                loadWorkfile(datos.get(position).getWorkfileId(), status);
                            }
                        };

                        DialogInterface.OnClickListener btCancelClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                bDeliveryShown = false;
                            }
                        };

                        Utils.showTwoButtonsMessageClosable(activity, getString(R.string.title_create_delivery),
                                getString(R.string.si), btYesClickListener,
                                getString(R.string.no), btNoClickListener,
                                btCancelClickListener);
                    } else if (datos.get(position).getWorkfileStatus() == 9) {
                        bDeliveryShown = true;

                        // Opens the delivery already linked to the row, with status 1, under the
                        // CODE_DELIVERY request whose result clears the guard.
                        long delivery_id = datos.get(position).delivery_id;
                        Delivery delivery = new Delivery();

                        delivery.setId(delivery_id);
                        delivery.setWorkfileId(datos.get(position).getWorkfileId());
                        delivery.setStatus(1);
                        OpenDelivery(delivery);
                    } else {
                        // This screen finishes right after, so the guard is never cleared on this
                        // path.
                        bDeliveryShown = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("accion", datos.get(position).getId());
                        Intent i = new Intent(ExScheduler.this, ExActivity.class);
                        i.putExtras(bundle);
                        i.putExtra("workfile_id", datos.get(position).getWorkfileId());
                        i.putExtra("workfile_status", datos.get(position).getWorkfileStatus());
                        i.putExtra("tyreBrands", tyreBrands);
                        i.putExtra("id", datos.get(position).getReparationId());
                        startActivity(i);
                        finish();
                    }
                }
            }
        });


        ConstraintLayout clMain = (ConstraintLayout) findViewById(R.id.clMain);

        if (clMain != null) {
            // The layout tag is read only when the root exists; main_tag stays empty otherwise.
            main_tag = (String) clMain.getTag();
        }

        hlviews = Utils.getViewsByTag(clMain, "horizontal_line");

        imgBrand = (ImageView) findViewById(R.id.imgBrand);
        imgBrand.setBackgroundColor(Theme.getBrandColor());

        // The logo is loaded only when online and a user logo URL is stored; offline the image
        // keeps its layout content over the brand colour background.
        if (Utils.checkInternetConnection(this)) {
            if (!Globals.getvUserLogo(this).isEmpty()) {

                String url = Globals.getvUserLogo(this);
                Picasso.with(this)
                        .load(Utils.getImageUrlEncode(url))
                        .resize(400, 400)
                        .centerInside()
                        .into(imgBrand);

                // With a branch colour, the logo sits on a white shape; the cast needs
                // background_button to inflate as a GradientDrawable.
                if (!Globals.getvColor(this).isEmpty()) {
                    imgBrand.setBackgroundResource(R.drawable.background_button);
                    GradientDrawable bgShape = (GradientDrawable) imgBrand.getBackground();
                    bgShape.setStroke(1, Color.WHITE);
                    bgShape.setColor(Color.WHITE);
                }

            } else {
                imgBrand.setImageResource(R.drawable.btnmain);
            }
        }
        imgBrand.setVisibility(View.VISIBLE);

        tvStartDateTitle = (TextView) findViewById(R.id.tvStartDateTitle);
        tvStartDateData = (TextView) findViewById(R.id.tvStartDateData);
        tvEndDateData = (TextView) findViewById(R.id.tvEndDateData);

        btnScan = (ImageButton) findViewById(R.id.btnScan);

        tvStartDateData.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Globals.CODE_DATE_SELECTOR_FLAG is a shared flag that blocks a second picker;
                // onActivityResult sets it again for both picker request codes whatever the result
                // code.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;

                    Intent i = new Intent(ExScheduler.this, DateSelector.class);
                    Bundle b = new Bundle();
                    b.putString("fecha", Utils.getFormatedDateTime(Utils.getDateFormat(), dStartDate));

                    // In start-date-only mode the picker gets an empty end date, so it has no
                    // upper bound to check.
                    if (bCheckedStartDateFilter == false) {
                        b.putString("endDate", Utils.getFormatedDateTime(Utils.getDateFormat(), dEndDate));
                    } else {
                        b.putString("endDate", "");
                    }

                    b.putString("title", getString(R.string.title_start_date));
                    b.putInt("code", 81);
                    b.putBoolean("editable", true);
                    i.putExtras(b);

                    startActivityForResult(i, Globals.CODE_DATE_SELECTOR_START_DATE);
                }
            }
        });

        tvEndDateData.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent i = new Intent(ExScheduler.this, DateSelector.class);
                    Bundle b = new Bundle();
                    b.putString("startDate", Utils.getFormatedDateTime(Utils.getDateFormat(), dStartDate));
                    b.putString("fecha", Utils.getFormatedDateTime(Utils.getDateFormat(), dEndDate));
                    b.putString("title", getString(R.string.title_end_date));
                    b.putInt("code", 82);
                    b.putBoolean("editable", true);
                    i.putExtras(b);
                    startActivityForResult(i, Globals.CODE_DATE_SELECTOR_END_DATE);
                }
            }
        });

        btnScan.setVisibility(View.VISIBLE);
        btnScan.setEnabled(true);

        Theme.setImageButtonEnabled(this, btnScan, true);

        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scanBarCode();
            }
        });

        status.clear();

        // The loop adds 2, 3, 4 and 6, selected, and skips 5; 16 and 9 follow unselected, giving
        // the order 2, 3, 4, 6, 16, 9.
        for (int i = 2; i < 7; i++) {
            Status item = new Status();

            if (i == 2) {
                item.setDescription(getString(R.string.workfile_status_2));
            } else if (i == 3) {
                item.setDescription(getString(R.string.workfile_status_3));
            } else if (i == 4) {
                item.setDescription(getString(R.string.workfile_status_4));
            } else if (i == 6) {
                item.setDescription(getString(R.string.workfile_status_6));
            }

            if (i != 5) {
                item.setSelected(1);
                item.setValue(i);

                status.add(item);
            }
        }

        Status item = new Status();
        item.setDescription(getString(R.string.workfile_status_16));
        item.setSelected(0);
        item.setValue(16);

        status.add(item);

        item = new Status();
        item.setDescription(getString(R.string.workfile_status_9));
        item.setSelected(0);
        item.setValue(9);

        status.add(item);

        // The adapter is filled only on its first creation, so later calls reuse the same entries.
        if (statusAdapter == null) {
            statusAdapter = new StatusAdapter(ExScheduler.this);
            statusAdapter.setNotifyOnChange(true);
            statusAdapter.clear();

            for (int i = 0; i < status.size(); i++) {
                statusAdapter.add(status.get(i));
            }
        }

        spStatus = (Spinner) findViewById(R.id.spstatus);

        statusAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spStatus.setAdapter(statusAdapter);

        btnBell = (ImageButton) findViewById(R.id.btnBell);
        btnBell.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The guard is set again when the Notifications screen returns under
                // CODE_NOTIFICATIONS.
                if (openfirst) {
                    openfirst = false;
                    Intent i = new Intent(ExScheduler.this, Notifications.class);
                    Bundle b = new Bundle();

                    i.putExtras(b);
                    startActivityForResult(i, Globals.CODE_NOTIFICATIONS);
                }

            }
        });

        rlBtnBell = (RelativeLayout) findViewById(R.id.rlBtnBell);
        tvBell = (TextView) findViewById(R.id.tvBell);

        btnTrackingReason = (ImageView) findViewById(R.id.btnTrackingReason);

        // With tracking on, the last unproductive tracking is fetched so syncDone can paint the
        // button as play or stop; with tracking off the button is removed from the layout.
        if (Globals.getvTracking(this) > 0) {
            handlerCheckLastUnproductiveTraking = new SyncHandlerCheckLastUnproductiveTraking(ExScheduler.this, ExScheduler.this);
            handlerCheckLastUnproductiveTraking.setUserId(Integer.parseInt(Globals.getvUserID(ExScheduler.this)));
            handlerCheckLastUnproductiveTraking.start();
        } else {
            btnTrackingReason.setVisibility(View.GONE);
        }

        // Refreshes the tracking state first; the success branch of the _before handler then opens
        // the tracking screen through tracking_on_off(0).
        btnTrackingReason.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (openfirst) {
                    openfirst = false;
                    handlerCheckLastUnproductiveTraking_before = new SyncHandlerCheckLastUnproductiveTraking(ExScheduler.this, ExScheduler.this);
                    handlerCheckLastUnproductiveTraking_before.setUserId(Integer.parseInt(Globals.getvUserID(ExScheduler.this)));
                    handlerCheckLastUnproductiveTraking_before.start();
                }

            }
        });

        btnAddEx = (ImageView)findViewById(R.id.btnAddEx);
        // Adding an extension from scratch goes through the plate search, whose result arrives
        // under CODE_PLATES.
        if (Globals.getvExtensionFromScratch(this)==1) {
            btnAddEx.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(this, btnAddEx, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
            btnAddEx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showSearchEx();
                }
            });
        }
        else{
            btnAddEx.setVisibility(View.GONE);
        }

        TextView tvNumber = (TextView)findViewById(R.id.tvNumber);
        String text = getString(R.string.title_nor_shorted) + " / " + getString(R.string.title_keytag);

        tvNumber.setText(text);

        // Runs last, because it paints the header, the tagged lines and the buttons looked up
        // above.
        setBrandColor();
    }



    /**
     * Given an id above zero, the tracking is closed on the server with the stored reason and
     * importer, and syncDone refreshes afterwards. With zero, the Tracking screen opens instead;
     * its result comes back under CODE_TRACKING.
     */
    private void tracking_on_off(long close_tracking_id){
        if (close_tracking_id>0){
            // close the given tracking directly
            handlerAddUserTracking=new SyncHandlerAddUserTracking(ExScheduler.this,ExScheduler.this);
            handlerAddUserTracking.setClose_tracking_id(close_tracking_id);
            // The zero values are overwritten at once by the stored reason and importer, so those
            // are what the call sends.
            handlerAddUserTracking.setTrackingReasonId(0L);
            handlerAddUserTracking.setImporterId(0L);
            handlerAddUserTracking.setTrackingReasonId(tracking_reason_id);
            handlerAddUserTracking.setImporterId(importer_id);

            handlerAddUserTracking.start();
        }
        else {
            // A non-null end time means no tracking is running, or the user declined closing the
            // last one, so only the ids go to the dialog.
            if (tracking_end_time!=null){
                Intent trackingDialog = new Intent(this, Tracking.class);
                trackingDialog.putExtra("close_tracking_id",close_tracking_id);
                trackingDialog.putExtra("tracking_reason_id",tracking_reason_id);
                trackingDialog.putExtra("importer_id",importer_id);
                startActivityForResult(trackingDialog, Globals.CODE_TRACKING);
            }
            else{
                Intent trackingDialog = new Intent(this, Tracking.class);
                // Elapsed time text is sent only when a start time exists; STOP true tells the
                // dialog a tracking is running. COMMENTS is added in both cases, since it sits
                // after the if and else.
                if (tracking_start_time!=null) trackingDialog.putExtra("TEXTTIME", Utils.getTimeDifference(tracking_start_time.longValue()));
                trackingDialog.putExtra("DATE", tracking_start_time);
                trackingDialog.putExtra("TEXT", tracking_text);
                trackingDialog.putExtra("close_tracking_id",close_tracking_id);
                trackingDialog.putExtra("tracking_reason_id",tracking_reason_id);
                trackingDialog.putExtra("importer_id",importer_id);
                if (tracking_start_time==null) { trackingDialog.putExtra("STOP", false);
                } else trackingDialog.putExtra("STOP", true);
                    trackingDialog.putExtra("COMMENTS", comments);
                startActivityForResult(trackingDialog, Globals.CODE_TRACKING);
            }
        }
    }


    /**
     * Reads the launch extras. Missing longs and ints come back as 0, which keeps
     * search_Reparation from redirecting. A null bundle throws inside the try, and the exception
     * is caught and printed, leaving every field unchanged.
     */
    private void getBundle() {
        try {
            Intent i = getIntent();

            Bundle bundle = i.getExtras();

            launch_workfile_id = bundle.getLong("launch_workfile_id");
            launch_reparation_id = bundle.getLong("launch_reparation_id");
            launch_reception_id = bundle.getLong("launch_reception_id");
            launch_plate_id= bundle.getLong("launch_plate_id");
            launch_status= bundle.getInt("launch_status");

            viduser = Globals.getvUserID();

            if (bundle.getString("MATRICULA") != null)
                vmatricula = bundle.getString("MATRICULA");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two run even when reading the extras failed.
        loadNotificationsNotSeen();
        loadReceptions();
    }



    /**
     * Asks for confirmation, then opens MainActivity with the user and the first stored company,
     * finishing this screen first. The address is packed as street, then postcode and town,
     * province and phone, each on its own line.
     */
    public void goToAgenda() {
        if (openfirst) {
            openfirst = false;
            DialogInterface.OnClickListener btYesClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openfirst = true;
                    dialog.cancel();
                    Intent i = new Intent(ExScheduler.this, MainActivity.class);
                    Bundle b = new Bundle();
                    b.putString("IDUSUARIO", Globals.getvUserID());
                    b.putString("IDEMPRESA", String.valueOf(Globals.getvCompanyId()));

                    // get(0) throws when the company list is empty.
                    Empresa comp = Globals.getvCompanies().get(0);

                    b.putString("NOMBREEMPRESA", comp.getNombre());
                    b.putString("DIRECCIOEMPRESA", comp.getDireccion() + "\n" + comp.getCp() + " " + comp.getPoblacion() + "\n" + comp.getProvincia() + "\n" + comp.getTelefono() + "\n");
                    b.putString("MAIL", "");
                    i.putExtra("empreses", Globals.getvCompanies());
                    b.putString("NOMBRE", Globals.getvUser());
                    // The progress dialog is dismissed only while the activity is not finishing,
                    // so it is not left attached to a window about to close.
                    if (!Utils.checkActivityIsFinishing(ExScheduler.this)) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }

                    i.putExtras(b);
                    finish();
                    startActivity(i);
                }
            };

            DialogInterface.OnClickListener btNoClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openfirst = true;
                    dialog.cancel();
                }
            };

            Utils.showTwoButtonsMessage(this, getString(R.string.change_to_tablet), getString(R.string.si), btYesClickListener, getString(R.string.no), btNoClickListener, false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        menu.setHeaderTitle(getString(R.string.opciones));
        inflater.inflate(R.menu.menu_recepciones, menu);

    }

    /**
     * Creates the progress dialog only when none exists, so overlapping calls share one dialog,
     * which is hidden when a handler result arrives.
     */
    private void loading() {

        if (progressDialog == null) {

            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {
                    arg0.cancel();
                }
            };

            progressDialog = Utils.showNewProgressDialog(ExScheduler.this, progressDialog, getResources().getString(R.string.cargandorecepciones));
        }
    }

    /**
     * Hides the keyboard, copies recepciones into datos, rebinds a new adapter, shows the list
     * containers and hides the progress dialog.
     */
    private void loadReceptions() {

        View v = getCurrentFocus();

        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


            // 2 is the HIDE_NOT_ALWAYS flag of InputMethodManager.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
        }

        if (recepciones != null) {
            datos.clear();
            for (int i = 0; i < recepciones.size(); i++) {
                Recepcion item = recepciones.get(i);

                datos.add(item);
            }

            adaptador = new AdaptadorRecepciones(ExScheduler.this);
            adaptador.setNotifyOnChange(true);

            lvlistarecepciones.setAdapter(adaptador);
        }

        rlAgenda.setVisibility(View.VISIBLE);
        llListHeader.setVisibility(View.VISIBLE);
        datesHeader.setVisibility(View.VISIBLE);

        hideLoading();
    }

    /**
     * Row adapter over datos. Every getView call inflates a new row without reusing convertView,
     * and it registers a new tooltip manager for that row.
     */
    class AdaptadorRecepciones extends ArrayAdapter {

        final Activity context;

        AdaptadorRecepciones(Activity context) {
            super(context, recepciones_layout, datos);
            this.context = context;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tvnumero, tvfechaentrega;
            TextView tvRecepcionista, tvKms, tvClient;
            CardView cvStatus;
            TextView tvEntrega;

            View item = context.getLayoutInflater().inflate(recepciones_layout, null);

            // The bounds check leaves the inflated layout empty when datos has become shorter than
            // the position asked for.
            if (datos != null && datos.size() > position) {
                tvnumero = (TextView) item.findViewById(R.id.tvnumero);

                String numero = datos.get(position).getNor();

                // The number and key tag share one line break only when both are present: "1234"
                // with "K9" shows "1234" over "K9", and "" with "K9" shows just "K9".
                if (!numero.isEmpty() && !datos.get(position).getKeytag().isEmpty()) {
                    numero = numero + "\n";
                }

                numero = numero + datos.get(position).getKeytag();
                tvnumero.setText(numero);


                tvfechaentrega = (TextView) item.findViewById(R.id.tvfechaentrega);

                String vMarca = datos.get(position).getBrand();

                // Builds brand, " - " and model, then a line break and the plate, then the VIN on
                // its own line when there is one. Brand "X", model "Y", plate "P" and no VIN give
                // "X - Y" over "P".
                if (vMarca.compareTo("") != 0 && datos.get(position).getModel().compareTo("") != 0) {
                    vMarca += " - ";
                }

                vMarca += datos.get(position).getModel();

                if (vMarca.length() > 0) {
                    vMarca += "\n";
                }

                vMarca += datos.get(position).getMatricula();

                if (vMarca.length() > 0 && datos.get(position).getVin().length() > 0) {
                    vMarca += "\n";
                }

                vMarca += datos.get(position).getVin();

                tvfechaentrega.setText(vMarca);

                tvRecepcionista = (TextView) item.findViewById(R.id.tvrecepcionista);
                String fecha = datos.get(position).getFechaEntrega();

                // The delivery date, shown as the formatted date followed by the time.
                fecha = Utils.getDateTimeFormat(fecha, ExScheduler.this) + " " + Utils.getTimeFromDate(fecha);
                tvRecepcionista.setText(fecha);

                tvKms = (TextView) item.findViewById(R.id.tvkms);

                tvKms.setText(datos.get(position).getRecepcionista());

                tvClient = (TextView) item.findViewById(R.id.tvClient);
                tvClient.setText(datos.get(position).getClient());

                View hl = item.findViewById(R.id.hl1);

                hl.setBackgroundColor(ContextCompat.getColor(ExScheduler.this, R.color.main_color));

                cvStatus = (CardView) item.findViewById(R.id.cvStatus);
                tvEntrega = (TextView) item.findViewById(R.id.tvstatus);

                // Status 5 gets the same label and colour as status 4, and a status not listed
                // keeps the layout's default badge.
                if (datos.get(position).getWorkfileStatus() == 2) {
                    tvEntrega.setText(R.string.workfile_status_2);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#A9D0F5"));
                } else if (datos.get(position).getWorkfileStatus() == 3) {
                    tvEntrega.setText(R.string.workfile_status_3);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#F8E0E0"));
                } else if (datos.get(position).getWorkfileStatus() == 4) {
                    tvEntrega.setText(R.string.workfile_status_4);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#F6CECE"));
                } else if (datos.get(position).getWorkfileStatus() == 5) {
                    tvEntrega.setText(R.string.workfile_status_4);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#F6CECE"));
                } else if (datos.get(position).getWorkfileStatus() == 6) {
                    tvEntrega.setText(R.string.workfile_status_6);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#F78181"));
                } else if (datos.get(position).getWorkfileStatus() == 16) {
                    tvEntrega.setText(R.string.workfile_status_16);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#28a745"));
                } else if (datos.get(position).getWorkfileStatus() == 9) {
                    tvEntrega.setText(R.string.workfile_status_9);
                    cvStatus.setCardBackgroundColor(Color.parseColor("#fcb285"));
                }

                ImageView ivreplacement = (ImageView) item.findViewById(R.id.ivstatus);

                // shows the indicator while a tracking is running on this workfile
                if (Globals.getvTracking(ExScheduler.this) > 0) {
                    // The indicator needs a start time and no end time on the row.
                    if (datos.get(position).tracking_start_time != null && datos.get(position).tracking_end_time == null) {
                        ivreplacement.setVisibility(View.VISIBLE);
                    } else {
                        ivreplacement.setVisibility(View.GONE);
                    }
                } else {
                    ivreplacement.setVisibility(View.GONE);
                }

                addWorkfileUsers(datos.get(position), item);

                // The same line was coloured above; this second colour, the secondary colour, is
                // the one that stays.
                hl = item.findViewById(R.id.hl1);

                hl.setBackgroundColor(Theme.getSecondaryColor());
            }

            return (item);
        }
    }

    /**
     * Shows the progress dialog and asks for the last tracking input. Tracking mode 1 sends source
     * 0 and mode 2 sends source 2; any other mode leaves the handler's default source.
     */
    private void openLastTrackingInput() {

        loading();

        handlerGetLastTrackingInput = new SyncHandlerGetLastTrackingInput(ExScheduler.this, ExScheduler.this);

        if (Globals.getvTracking(ExScheduler.this) == 1) {
            handlerGetLastTrackingInput.source = 0;
        } else if (Globals.getvTracking(ExScheduler.this) == 2) {
            handlerGetLastTrackingInput.source = 2;
        }

        handlerGetLastTrackingInput.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The tracking, advisor and date picker checks are separate if statements, so they run
        // before the else-if chain below whatever else matches. With opentrack above zero, the
        // last input is fetched again; otherwise only the button state is refreshed.
        if (requestCode == Globals.CODE_TRACKING) {
            openfirst = true;
            if (data != null) {
                final Bundle bExtras = data.getExtras();

                if (bExtras != null) {
                    tracking_reason_id=bExtras.getLong("tracking_reason_id");
                    importer_id=bExtras.getLong("importer_id");
                    if(bExtras.getLong("opentrack") > 0) {
                        openLastTrackingInput();
                    }
                    else {
                        LastUnproductiveTraking();
                    }
                }
            }
        }

        if (requestCode == Globals.CODE_DATE_SELECTOR_START_DATE) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
        }

        if (requestCode == Globals.CODE_DATE_SELECTOR_END_DATE) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
        }

        if (requestCode == Globals.CODE_ADVISOR) {
            openfirst = true;
            if (droppyMenu != null) {
                droppyMenu.dismiss(true);
            }
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == 91)) {

            if (data != null) {
                final Bundle bExtras = data.getExtras();

                if (bExtras != null) {

                    String data1 = "";

                    Long start_date = bExtras.getLong("startDate");
                    Long end_date = bExtras.getLong("endDate");
                    dStartDate = new Date(start_date);
                    dEndDate = new Date(end_date);

                    data1 = Utils.getDateTimeFormat(dStartDate, this) + " - " + Utils.getDateTimeFormat(dEndDate, this);

                    if (dStartDate.compareTo(dEndDate) == 0) {
                        data1 = Utils.getDateTimeFormat(dStartDate, this);
                    }

                    tvStartDateData.setText(data1);

                    cal_start_date.setTime(dStartDate);
                    cal_end_date.setTime(dEndDate);

                    Globals.setvStartDate(dStartDate.getTime());
                    Globals.setvEndDate(dEndDate.getTime());

                    doSearch("");
                }
            }
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == Globals.CODE_DATE_SELECTOR_START_DATE)) {

            if (data != null) {
                final Bundle bExtras = data.getExtras();

                if (bExtras != null) {
                    String data1 = "";
                    data1 = bExtras.getString("fecha");
                    dStartDate = Utils.geDateTimeFromString(data1);
                    tvStartDateData.setText(Utils.getDateTimeFormat(dStartDate, this));
                    cal_start_date.setTime(dStartDate);
                    Globals.setvStartDate(dStartDate.getTime());

                    // Before today the offset is the absolute difference from the picked date to
                    // today; otherwise it is the difference from today to the picked date.
                    long diffInDays = dStartDate.getTime() < Utils.geDateTimeFromString(Utils.getTodayDateFormated()).getTime() ? Math.abs(Utils.getDaysDifference(Utils.geDateFromString(data1), Utils.geDateTimeFromString(Utils.getTodayDateFormated()))) : Utils.getDaysDifference(Utils.geDateTimeFromString(Utils.getTodayDateFormated()), Utils.geDateFromString(data1));
                    Globals.setvStartDayDiff(this, diffInDays);

                    doSearch("");
                }
            }
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == Globals.CODE_DATE_SELECTOR_END_DATE)) {

            if (data != null) {
                final Bundle bExtras = data.getExtras();

                if (bExtras != null) {
                    long diffInDays = 0;
                    String data1 = "";
                    boolean vacio = bExtras.getBoolean("VACIO");

                    // An empty result only clears the field text: dEndDate, cal_end_date and the
                    // stored end keep their values, and the search still runs.
                    if (vacio == true) {
                        tvEndDateData.setText("");
                    } else {
                        data1 = bExtras.getString("fecha");
                        dEndDate = Utils.geDateTimeFromString(data1);
                        tvEndDateData.setText(Utils.getDateTimeFormat(dEndDate, this));
                        cal_end_date.setTime(dEndDate);
                        Globals.setvEndDate(dEndDate.getTime());
                        diffInDays = dEndDate.getTime() < Utils.geDateTimeFromString(Utils.getTodayDateFormated()).getTime() ? Utils.getDaysDifference(Utils.geDateFromString(data1), Utils.geDateTimeFromString(Utils.getTodayDateFormated())) : Math.abs(Utils.getDaysDifference(Utils.geDateTimeFromString(Utils.getTodayDateFormated()), Utils.geDateFromString(data1)));
                        Globals.setvEndDayDiff(this, diffInDays);
                    }
                    doSearch("");
                }
            }
        }

        else if (requestCode == Globals.CODE_LEGAL_TEXT) {
            openfirst = true;
            if (droppyMenu != null) {
                droppyMenu.dismiss(true);
            }
        }

        else if (requestCode == 25) {
            bDeliveryShown = false;
            doSearch(etSearch.getText().toString());
        }

        else if (requestCode == Globals.CODE_NOTIFICATIONS) {
            openfirst = true;
            // Any return sets the guard again, but the badge is hidden only on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                tvBell.setVisibility(View.GONE);
            }
        }

        else if (requestCode == Globals.CODE_DELIVERY) {
            bDeliveryShown = false;
            if (!Globals.getvColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                if (!Globals.getvSecondaryColor(this).isEmpty()) {
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                } else {
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));
                }
            } else {
                if (!Globals.getvUserColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                        Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                        if (!Globals.getvUserSecondaryColor(this).isEmpty()) {
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                        } else {
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                        }
                    }
                } else {
                    Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                    Theme.setTextColor(Color.WHITE);
                    Theme.setSecondaryColor(getResources().getColor(R.color.selected_list_item));
                }
            }

            doSearch(etSearch.getText().toString());
        }

        else if (requestCode == Globals.CODE_CAMERA_SHOT_REQUEST) {
            // The captured photo is handed to OCR.readerProcess only when the camera returns
            // RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                OCR.readerProcess(ExScheduler.this);
            }
        }

        else if (requestCode == Globals.CODE_PLATES) { // from the plate search
            // -1 is RESULT_OK. A non-zero workfile id with a reparation id opens that workfile for
            // the chosen plate; a plate alone starts a new workfile. A "new" key opens plate
            // registration for the typed text.
            if (resultCode == -1) {
                Bundle bExtras = data.getExtras();
                // check if we got a workfile_id
                if (bExtras.containsKey("workfile_id") && bExtras.containsKey("id")) {
                    if (bExtras.getLong("workfile_id") != 0) {
                        Vehicle v = null;
                        long workfile_id = bExtras.getLong("workfile_id");
                        long reparation_id = bExtras.getLong("id");
                        v = bExtras.getParcelable("plate");
                        if (v != null) addEx(v.getId(), workfile_id, reparation_id);
                    }
                } else if (bExtras.containsKey("plate")) {
                    if (bExtras.getParcelable("plate") != null) {
                        // hay que abrir un nuevo expediente
                        Vehicle v = null;
                        v = (Vehicle) bExtras.getParcelable("plate");
                        if (v != null) addEx(v.getId(), 0, 0);
                    }
                }


                if (bExtras.getString("new") != null) { // plate not found, new plate required
                    Intent plateRegistry = new Intent(ExScheduler.this, Pedirdatos.class);
                    Bundle b = new Bundle();
                    plateString = bExtras.getString("plateString");
                    b.putString("MATRICULA", plateString);
                    plateRegistry.putExtra("marcas", listaMarcas);
                    plateRegistry.putExtra("bastidorws", bastidorws);
                    plateRegistry.putExtra("branch_id", Globals.getvCompanyId());
                    plateRegistry.putExtras(b);

                    startActivityForResult(plateRegistry, Globals.CODE_ADD_CLIENTE_MATRICULA);
                }

            } else if (resultCode == 0) {

                Bundle bExtras = data.getExtras();

                if (bExtras.containsKey("plate_review_blacklist") || bExtras.containsKey("plate_review_brand_id")) { // have to review add plate brand or review blacklist


                    Intent plateRegistry = new Intent(ExScheduler.this, PlateData.class);
                    Bundle b = new Bundle();

                    if (bExtras.getParcelable("plate") != null)
                        b.putParcelable("plate", (Vehicle) bExtras.getParcelable("plate"));


                    plateRegistry.putExtra("marcas", listaMarcas);
                    plateRegistry.putExtra("bastidorws", bastidorws);
                    plateRegistry.putExtra("branch_id", Globals.getvCompanyId());
                    plateRegistry.putExtras(b);

                    startActivityForResult(plateRegistry, Globals.CODE_PLATE_DATA);

                }

            }

        }

        else if (((requestCode == Globals.CODE_ADD_CLIENTE_MATRICULA) || (requestCode == Globals.CODE_PLATE_DATA)) && resultCode == Activity.RESULT_OK) {
            long id_matricula = data.getExtras().getLong("id_matricula");

            if (id_matricula > 0) {
                // we have all plate data, lets register Ex
                addEx(id_matricula, 0, 0);
            }

        }
    }

    /**
     * Refreshes the tracking state only; its success branch repaints the button without opening
     * the tracking screen.
     */
    private void LastUnproductiveTraking() {
        handlerCheckLastUnproductiveTraking = new SyncHandlerCheckLastUnproductiveTraking(ExScheduler.this, ExScheduler.this);
        handlerCheckLastUnproductiveTraking.setUserId(Integer.parseInt(Globals.getvUserID()));
        handlerCheckLastUnproductiveTraking.start();
    }


    /**
     * The condition comes down to "no end time and a start time": that shows the stop icon for a
     * running tracking, and every other case shows the play icon.
     */
    private void repaint_btnTrackingReason(){
        if ((tracking_end_time==null)&&((tracking_end_time!=null)||(tracking_start_time!=null))) btnTrackingReason.setImageResource(R.drawable.tracking_stop1);
        else btnTrackingReason.setImageResource(R.drawable.tracking_play1);
            Theme.setImageViewEnabled(this, btnTrackingReason, true, Theme.getTextColor(),
                    Theme.getDisabledColor());
    }

    /**
     * Success branches match the finished handler by reference; a handler whose field has since
     * been replaced matches none of them. After the branches, a session error is checked, and the
     * handlers listed at the end have their fields cleared.
     */
    @Override
    public void syncDone(boolean success, SyncHandler handler) {

        if (success) {

            if (handler == handlerGetLastTrackingInput) {
                hideLoading();
                final Long tracking_id= (Long)handlerGetLastTrackingInput.tracking_id;

                // Closing asks the server to close that tracking. Declining sets the end time to
                // 0, so the next tracking_on_off(0) takes the reason-only path. The neutral button
                // just closes the dialog.
                DialogInterface.OnClickListener btnPosClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tracking_on_off(tracking_id);
                    }
                };

                DialogInterface.OnClickListener btnNegClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tracking_end_time=Double.valueOf(0);
                    }
                };

                DialogInterface.OnClickListener btnNeutClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                Utils.showTrackingMessage(this, handlerGetLastTrackingInput, btnPosClickListener, btnNegClickListener, btnNeutClickListener);
            }

            else if (handler == handlerAddUserTracking) {
                openfirst=true;
                // With opentrack above zero, the last tracking input is fetched again; otherwise
                // only the button is refreshed.
                tracking_end_time=handlerAddUserTracking.getTrackingEndTime();
                if (handlerAddUserTracking.getOpentrack()>0) {
                    openLastTrackingInput();
                } else{
                    LastUnproductiveTraking();
                }
                handlerAddUserTracking=null;

            } else if (handler == handlerCheckLastUnproductiveTraking_before) {
                tracking_start_time=handlerCheckLastUnproductiveTraking_before.getTrackingStartTime();
                tracking_end_time=handlerCheckLastUnproductiveTraking_before.getTrackingEndTime();
                tracking_text=handlerCheckLastUnproductiveTraking_before.getDescription();
                comments = handlerCheckLastUnproductiveTraking_before.getComments();
                repaint_btnTrackingReason();
                btnTrackingReason.setVisibility(View.VISIBLE);
                handlerCheckLastUnproductiveTraking_before=null;
                // Opens the tracking screen with the state just read, which is why this handler is
                // kept apart from the plain refresh.
                tracking_on_off(0);

            } else if (handler == handlerCheckLastUnproductiveTraking) {
                tracking_start_time=handlerCheckLastUnproductiveTraking.getTrackingStartTime();
                tracking_end_time=handlerCheckLastUnproductiveTraking.getTrackingEndTime();
                tracking_text=handlerCheckLastUnproductiveTraking.getDescription();
                comments = handlerCheckLastUnproductiveTraking.getComments();
                repaint_btnTrackingReason();
                btnTrackingReason.setVisibility(View.VISIBLE);
                handlerCheckLastUnproductiveTraking=null;

            } else if (handler == handlerLogout) {
                hideLoading();
                // Clearing the stored range makes the next onCreate rebuild it from the stored day
                // offsets.
                Globals.setvStartDate(this, 0L);
                Globals.setvEndDate(this, 0L);

                Globals.setvFirebaseNotificationToken(this, "");

                Intent intentLogout = new Intent(this, Login.class);
                startActivity(intentLogout);
                finish();

            } else if (handler == handlerSearchForReparation) {

                // Clears the previous list, then replaces the field with the handler's list; datos
                // keeps its own copies until loadReceptions runs.
                recepciones.clear();
                recepciones = handlerSearchForReparation.getReceptions();
                loadReceptions();

                hideLoading();

            } else if (handler == handlerGetEvents) {

                events = handlerGetEvents.getEvents();

                View v = getCurrentFocus();

                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
                }


                hideLoading();
            } else if (handler == handlerGetAuxiliars) {

                // Copies the branch settings from the auxiliaries result into Globals, many of
                // them with the context as well, and keeps the brands, tyre brands and bastidorws
                // for this screen.
                Globals.setvTrackDrivers(handlerGetAuxiliars.getProvadores());
                Globals.setvWorkShops(handlerGetAuxiliars.getWorkShops());

                listaMarcas.clear();

                for (int i = 0; i < handlerGetAuxiliars.getBrand().size(); i++) {

                    listaMarcas.add(handlerGetAuxiliars.getBrand().get(i));

                }
                Globals.setvRejectionReasons(this, handlerGetAuxiliars.getMotivosRechazo());
                Globals.setvActionTypes(this, handlerGetAuxiliars.getTiposAveria());
                Globals.setvSections(this, handlerGetAuxiliars.getTipos_hoja());
                bastidorws = handlerGetAuxiliars.getBastidorws();
                tyreBrands = handlerGetAuxiliars.getTyreBrands();

                Globals.setvDMS(this, handlerGetAuxiliars.getDms());

                Globals.setvCurrency(this, handlerGetAuxiliars.getCurrency());
                Globals.setvAmazonId(this, handlerGetAuxiliars.amazon_id);
                Globals.setvAmazonSecret(this, handlerGetAuxiliars.amazon_secret);
                Globals.setvAmazonBucket(this, handlerGetAuxiliars.getAmazonbucket());

                Globals.setvStock(this, handlerGetAuxiliars.getStock());
                Globals.setvVerOfertas(this, handlerGetAuxiliars.getVerOfertas());

                Globals.setvWsBastidor(this, handlerGetAuxiliars.getBastidorws());

                Globals.setvIva(this, handlerGetAuxiliars.getIva());

                Globals.setvLocale(this, handlerGetAuxiliars.getLocale());

                Globals.setvCountry(this, handlerGetAuxiliars.getCountry());
                Globals.setvFer(this, handlerGetAuxiliars.getFer());
                Globals.setvPrint(this, handlerGetAuxiliars.getPrint());

                Globals.setvLabourTax(this, handlerGetAuxiliars.getLabourTax());
                Globals.setvLabourTaxLimit(this, handlerGetAuxiliars.getLabourTaxLimit());
                Globals.setvLabourTaxMin(this, handlerGetAuxiliars.getLabourTaxMin());

                Globals.setvSecFuelTank(this, handlerGetAuxiliars.getSecFuelTank());
                Globals.setvTyresWinter(this, handlerGetAuxiliars.getTyresWinter());

                Globals.setvTyresSand(this, handlerGetAuxiliars.getTyresSand());
                Globals.setvTyresMud(this, handlerGetAuxiliars.getTyresMud());

                Globals.setvRequiredId(this, handlerGetAuxiliars.getRequiredId());

                Globals.setvSecSpareTyre(this, handlerGetAuxiliars.getSecSpareTyre());

                Globals.setvWorkShops(handlerGetAuxiliars.getWorkShops());

                Globals.setvGT(this, handlerGetAuxiliars.getGTEstimate());
                Globals.setvMP(this, handlerGetAuxiliars.getMP());
                Globals.setvEditableKitPrice(this, handlerGetAuxiliars.getEditableKitPrice());

                Globals.setvReceptionMandatoryFields(handlerGetAuxiliars.reception_mandatory_fields);
                Globals.setvExtensionMandatoryFields(handlerGetAuxiliars.extension_mandatory_fields);
                Globals.setvDeliveryMandatoryFields(this, handlerGetAuxiliars.delivery_mandatory_fields);

                Globals.setvCapitalLetters(this, handlerGetAuxiliars.capital_letters);
                Globals.setvActionBase(this, handlerGetAuxiliars.action_base);

                Globals.setvRenreriaSignature(this, handlerGetAuxiliars.renreria_signature);

                Globals.setvMandatorySignature(this, handlerGetAuxiliars.getMandatorySignature());

                Globals.setvSMS(handlerGetAuxiliars.sms);

                Globals.setvCountries(handlerGetAuxiliars.getCountries());

                Globals.setvUnitsSystem(this, handlerGetAuxiliars.getUnitsSystem());

                ArrayList<TyreTreadDepth> depths = handlerGetAuxiliars.getTyreTreadDepths();
                Globals.setvTyreTreadDepths(depths);

                // Tread depth thresholds go to one Globals group per type: 0, 1, 2 and 3 each have
                // a set of five fields, and other types are skipped.
                if (depths != null) {

                    for (int i = 0, size = depths.size(); i < size; i++) {
                        TyreTreadDepth d = depths.get(i);
                        if (d.getType() == 0) {
                            Globals.rodesOrangeMin = d.getOrangeMin();
                            Globals.rodesGreenMin = d.getGreenMin();
                            Globals.rodesRedAvg = d.getRedAvg();
                            Globals.rodesOrangeAvg = d.getOrangeAvg();
                            Globals.rodesGreenAvg = d.getGreenAvg();
                        } else if (d.getType() == 1) {
                            Globals.rodesOrangeMinHivern = d.getOrangeMin();
                            Globals.rodesGreenMinHivern = d.getGreenMin();
                            Globals.rodesRedAvgHivern = d.getRedAvg();
                            Globals.rodesOrangeAvgHivern = d.getOrangeAvg();
                            Globals.rodesGreenAvgHivern = d.getGreenAvg();
                        } else if (d.getType() == 2) {
                            Globals.rodesOrangeMinSand = d.getOrangeMin();
                            Globals.rodesGreenMinSand = d.getGreenMin();
                            Globals.rodesRedAvgSand = d.getRedAvg();
                            Globals.rodesOrangeAvgSand = d.getOrangeAvg();
                            Globals.rodesGreenAvgSand = d.getGreenAvg();
                        } else if (d.getType() == 3) {
                            Globals.rodesOrangeMinMud = d.getOrangeMin();
                            Globals.rodesGreenMinMud = d.getGreenMin();
                            Globals.rodesRedAvgMud = d.getRedAvg();
                            Globals.rodesOrangeAvgMud = d.getOrangeAvg();
                            Globals.rodesGreenAvgMud = d.getGreenAvg();
                        }
                    }
                }

                String dates = "";

                dates = Utils.getDateTimeFormat(dStartDate, this) + " - " + Utils.getDateTimeFormat(dEndDate, this);

                if (dStartDate.compareTo(dEndDate) == 0) {
                    dates = Utils.getDateTimeFormat(dStartDate, this);
                }

                tvStartDateData.setText(Utils.getDateTimeFormat(dStartDate, this));

                // In start-date-only mode the end field is left empty.
                if (Globals.getvSearchOnlyStartDate(this) != 1) {
                    tvEndDateData.setText(Utils.getDateTimeFormat(dEndDate, this));
                }

                // Starts the first search with the current status set and search text, then
                // search_Reparation may open a launched workfile and finish this screen.
                doSearchForStatus(selected_status);
                search_Reparation();
            } else if (handler == handlerGetTotalNotificationsNotSeen) {

                if (handlerGetTotalNotificationsNotSeen.getTotalNotSeen() > 0) {
                    tvBell.setVisibility(View.VISIBLE);
                    tvBell.setText(String.valueOf(handlerGetTotalNotificationsNotSeen.getTotalNotSeen()));
                } else {
                    tvBell.setVisibility(View.GONE);
                }

                // A mandatory notification opens the Notifications screen without clearing
                // openfirst.
                if (handlerGetTotalNotificationsNotSeen.getIsMandatoryNotification()) {
                    Intent i = new Intent(this, Notifications.class);
                    startActivityForResult(i, Globals.CODE_NOTIFICATIONS);
                }

            } else if (handler == handlerAddDelivery) {

                // The created delivery is opened with its new id and status 1; its result under
                // CODE_DELIVERY clears the guard.
                Delivery delivery = new Delivery();

                delivery.setId(handlerAddDelivery.id);
                delivery.setStatus(1);
                OpenDelivery(delivery);

                hideLoading();

            } else if(handler == handlerloadOR){
                loadOr(handlerloadOR);
            } else if (handler == handlerGetMatricula) {

                // A null vehicle opens nothing.
                if (handlerGetMatricula.getMat() != null) {
                    addEx(handlerGetMatricula.getMat().getId(),0,0);
                }

            } else if (handler == handlerAddReparation) {
                hideLoading();
                if (handlerAddReparation != null) {
                    addEx(handlerAddReparation.getPlate_id(), 0, 0);
                }
            } else if (handlerMediaListFromTemporaryFiles == handler) {
                startProcessMediaTemporaryFiles(handlerMediaListFromTemporaryFiles.medias);
            }
        } else {

            // A failure on a cancelled handler is ignored without hiding the loading dialog. A
            // failed delivery creation clears the delivery guard, and the out-of-workshop error
            // also shows a message.
            if (!handler.getCancelled()) {
                if (handler == handlerSearchForReparation) {
                    vBuscar = false;
                }

                if (handler == handlerAddDelivery) {
                    bDeliveryShown = false;

                    if (handler.getErrorMessage().equalsIgnoreCase("57004_OUT_OF_WORKSHOP")) {
                        Utils.showMessage(getString(R.string.out_of_workshop), "OK", ExScheduler.this);
                    }
                }

                hideLoading();
            }
        }

        // Checked for successful results too: an invalid validation key or access denied message
        // hands over to Utils.checkResult with -100.
        if (success && handler != null && handler.getErrorMessage() != null && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
            Utils.checkResult(ExScheduler.this, -100, false);
        }

        // Only the handlers below are cleared here; the others keep their reference until they are
        // started again.
        if (handler == handlerGetEvents) {
            handlerGetEvents = null;
        }

        if (handler == handlerGetMatricula) {
            handlerGetMatricula = null;
        }

        if (handler == handlerSearchForReparation) {
            handlerSearchForReparation = null;
        }

        if (handler == handlerUpdateDeviceToken) {
            handlerUpdateDeviceToken = null;
        }

        if (handler == handlerAddDelivery) {
            handlerAddDelivery = null;
        }

        if (handler == handlerloadOR) {
            handlerloadOR = null;
        }

        if (handler == handlerCheckLastUnproductiveTraking) {
            handlerCheckLastUnproductiveTraking = null;
        }

        if (handler == handlerCheckLastUnproductiveTraking_before) {
            handlerCheckLastUnproductiveTraking_before = null;
        }
    }

    /**
     * Sets the logout flag and asks for confirmation; both buttons clear the openfirst guard, and
     * only "yes" starts the logout call.
     */
    private void Logout() {
        logout = true;

        DialogInterface.OnClickListener btYesClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst=true;
                dialog.cancel();
                LogoutStart();
            }
        };

        DialogInterface.OnClickListener btNoClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst=true;
                dialog.cancel();
            }
        };


        Utils.showTwoButtonsMessage(this, getString(R.string.pregunta_logout), getString(R.string.si), btYesClickListener, getString(R.string.no), btNoClickListener, false);
    }

    /**
     * Sends the stored notification token with the logout call and marks the global logging-out
     * flag; syncDone then clears the stored range and token and opens Login.
     */
    private void LogoutStart() {

        handlerLogout = new SyncHandlerLogout(ExScheduler.this, ExScheduler.this);
        handlerLogout.setNotificationToken(Globals.getvFirebaseNotificationToken(this));
        handlerLogout.start();

        Globals.isLoginOut = true;

        progressDialog = Utils.showNewProgressDialog(ExScheduler.this, progressDialog, getResources().getString(R.string.cerrando));
    }


    /**
     * A tapped week-view event empties the list.
     */
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

        datos.clear();
        adaptador.notifyDataSetChanged();
    }

    /**
     * Returns events only for the current month. Calendar.MONTH counts from zero, so May gives 4
     * and becomes 5 for the comparison with newMonth; other months and an empty list give a new
     * empty list.
     */
    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        if (currentMonth != newMonth) {

            return new ArrayList<WeekViewEvent>();
        }

        if (events.size() == 0) {

            return new ArrayList<WeekViewEvent>();
        }

        return events;
    }

    /**
     * hlviews and clHeader must already be found; the two optional buttons are passed even when
     * getViews left them null.
     */
    private void setBrandColor() {

        for (View view : hlviews) {
            view.setBackgroundColor(Theme.getSecondaryColor());
        }

        clHeader.setBackgroundColor(Theme.getBrandColor());

        Theme.setImageViewEnabled(this, btnLogout, true, Theme.getTextColor(),
                Theme.getDisabledColor());

        Theme.setImageViewEnabled(this, btnHelp, true, Theme.getTextColor(),
                Theme.getDisabledColor());

        Theme.setImageViewEnabled(this, btnUserIncentives, true, Theme.getTextColor(),
                Theme.getDisabledColor());

        Theme.setImageViewEnabled(this, btnBell, true, Theme.getTextColor(),
                Theme.getDisabledColor());

        Theme.setImageViewEnabled(this, btnTrackingReason, true, Theme.getTextColor(),
                Theme.getDisabledColor());

        Theme.setImageViewEnabled(this, btnSecondaryRole, true, Theme.getTextColor(),
                Theme.getDisabledColor());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
        active = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // posicionactual is written only when set; on restore, getInt gives 0 for a missing key,
        // so a null comes back as 0.
        if (posicionactual != null) {
            savedInstanceState.putInt("posicionactual", posicionactual);
        }
        savedInstanceState.putString("vidmatricula", vidmatricula);
        savedInstanceState.putString("vFinalizada", vFinalizada);
        savedInstanceState.putString("vidrecepcion", vidrecepcion);
        savedInstanceState.putBoolean("eliminado", eliminado);
        savedInstanceState.putBoolean("vBuscar", vBuscar);
        savedInstanceState.putBoolean("logout", logout);
        savedInstanceState.putBoolean("bChecked", bChecked);
        savedInstanceState.putBoolean("bloadMatriculaAgenda", bloadMatriculaAgenda);
        savedInstanceState.putBoolean("bloadReceptionAgenda", bloadReceptionAgenda);
        savedInstanceState.putBoolean("bCheckedAll", bCheckedAll);
        savedInstanceState.putString("Listarecepciones", Listarecepciones);
        savedInstanceState.putString("vmatricula", vmatricula);
        savedInstanceState.putString("vidempresa", vidempresa);
        savedInstanceState.putParcelableArrayList("listaMarcas", listaMarcas);
        savedInstanceState.putParcelableArrayList("datos", datos);
        savedInstanceState.putStringArrayList("recepciones_deleted", recepciones_deleted);
        savedInstanceState.putParcelable("mat", mat);
        savedInstanceState.putLong("id_recepcion", id_recepcion);
        savedInstanceState.putLong("id_schedule", id_schedule);
        savedInstanceState.putInt("bastidorws", bastidorws);
        savedInstanceState.putBoolean("bFirstLoad", bFirstLoad);
        savedInstanceState.putBoolean("bStartSyncAgenda", bStartSyncAgenda);
        savedInstanceState.putBoolean("active", active);
        savedInstanceState.putString("url_desperfectos", url_desperfectos);
        savedInstanceState.putFloat("aspectRatio", aspectRatio);
        savedInstanceState.putInt("recepciones_layout", recepciones_layout);
        savedInstanceState.putString("filePhotoPath", filePhotoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            posicionactual = savedInstanceState.getInt("posicionactual");
            vidmatricula = savedInstanceState.getString("vidmatricula");
            vFinalizada = savedInstanceState.getString("vFinalizada");
            vidrecepcion = savedInstanceState.getString("vidrecepcion");
            eliminado = savedInstanceState.getBoolean("eliminado");
            vBuscar = savedInstanceState.getBoolean("vBuscar");
            logout = savedInstanceState.getBoolean("logout");
            bChecked = savedInstanceState.getBoolean("bChecked");
            bloadMatriculaAgenda = savedInstanceState.getBoolean("bloadMatriculaAgenda");
            bloadReceptionAgenda = savedInstanceState.getBoolean("bloadReceptionAgenda");
            bCheckedAll = savedInstanceState.getBoolean("bCheckedAll");
            Listarecepciones = savedInstanceState.getString("Listarecepciones");
            vmatricula = savedInstanceState.getString("vmatricula");
            vidempresa = savedInstanceState.getString("vidempresa");
            listaMarcas = savedInstanceState.getParcelableArrayList("listaMarcas");
            // The restored list replaces the field; the list only shows it after the next
            // loadReceptions builds a new adapter.
            datos = savedInstanceState.getParcelableArrayList("datos");
            recepciones_deleted = savedInstanceState.getStringArrayList("recepciones_deleted");
            mat = savedInstanceState.getParcelable("mat");
            id_recepcion = savedInstanceState.getLong("id_recepcion");
            id_schedule = savedInstanceState.getLong("id_schedule");
            bastidorws = savedInstanceState.getInt("bastidorws");
            bFirstLoad = savedInstanceState.getBoolean("bFirstLoad");
            bStartSyncAgenda = savedInstanceState.getBoolean("bStartSyncAgenda");
            active = savedInstanceState.getBoolean("active");
            url_desperfectos = savedInstanceState.getString("url_desperfectos");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");
            recepciones_layout = savedInstanceState.getInt("recepciones_layout");
            filePhotoPath = savedInstanceState.getString("filePhotoPath");
        }
    }

    /**
     * Closes open tooltips, starts a search with the current calendars, status set and flags,
     * shows the list containers and the progress dialog. Each call replaces the handler field, so
     * an earlier search's late result is ignored.
     */
    public void doSearch(String filter) {
        dismissAllTooltips();

        handlerSearchForReparation = new SyncHandlerSearchForReparations(ExScheduler.this, ExScheduler.this);
        handlerSearchForReparation.setFilter(filter);
        handlerSearchForReparation.setStartDate(cal_start_date);
        handlerSearchForReparation.setEndDate(cal_end_date);
        handlerSearchForReparation.setShowAll(show_all);
        handlerSearchForReparation.setFilterStartDateOnly(filterStartDateOnly);
        handlerSearchForReparation.setStatus(selected_status);
        handlerSearchForReparation.start();

        vBuscar = true;
        rlAgenda.setVisibility(View.VISIBLE);
        llListHeader.setVisibility(View.VISIBLE);

        loading();
    }

    /**
     * Stores the status set for later searches too, then searches with the current box text.
     */
    public void doSearchForStatus(String selected_status) {
        this.selected_status = selected_status;
        doSearch(etSearch.getText().toString());
    }

    /**
     * Clears the field of five handlers, so later results from them match no branch, then shows
     * the parsed error message. Handlers not listed keep their field.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler) {

        if (handler == handlerGetEvents) {
            handlerGetEvents = null;
        } else if (handler == handlerGetMatricula) {
            handlerGetMatricula = null;
        } else if (handler == handlerSearchForReparation) {
            handlerSearchForReparation = null;
        } else if (handler == handlerAddDelivery) {
            handlerAddDelivery = null;
        } else if (handler == handlerloadOR) {
            handlerloadOR = null;
        }

        Utils.parseHandlerMessage(ExScheduler.this, handler.getErrorMessage());
    }

    /**
     * Opens the workfile preview under request 25; onActivityResult clears the delivery guard and
     * refreshes the list when it returns.
     */
    private void loadWorkfile(long workfile_id, int status) {

        Intent i;
        Bundle bundle;

        i = new Intent(this, WorkfilePreview.class);

        bundle = new Bundle();

        bundle.putLong("id", workfile_id);
        bundle.putInt("workfile_status", status);
        bundle.putLong("branch_id", Globals.getvCompanyId());

        i.putExtras(bundle);
        startActivityForResult(i, 25);
    }

    /**
     * Rebuilds the help popup on every call, anchored at btnHelp: title, user record, legal text,
     * consent, optional media upload and version. The upload entry is added only when temporary
     * media files exist; its listeners are set either way.
     */
    private void showMenu(View view, boolean show_menu) {

        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(this, btnHelp);
        droppyBuilder.setXOffset(10);

        DroppyMenuCustomItem customItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_tit_gen);

        View customView = customItem.render(this);

        TextView tvTitle = (TextView) customView.findViewById(R.id.tvcodigo);
        tvTitle.setText(getResources().getString(R.string.title_Informacion));

        droppyBuilder.addMenuItem(customItem).addSeparator();

        DroppyMenuCustomItem customItemUser = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);

        View customUserView = customItemUser.render(this);

        final ImageView ivfoto = (ImageView) customUserView.findViewById(R.id.imgfoto);

        Theme.setImageViewEnabled(this, ivfoto, true);

        ivfoto.setImageDrawable(getResources().getDrawable(R.drawable.fitxa_receptor));
        final TextView tvcodigo = (TextView) customUserView.findViewById(R.id.tvcodigo);
        tvcodigo.setText(getResources().getString(R.string.user));
        tvcodigo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

        droppyBuilder.addMenuItem(customItemUser);

        ly1 = (LinearLayout) customUserView.findViewById(R.id.ly1);

        ly1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The guard is set again when the advisor screen returns under CODE_ADVISOR, which
                // also closes the popup.
                if (openfirst) {
                    openfirst = false;
                    Intent nextScreen = new Intent(ExScheduler.this, Receptor.class);

                    Bundle ReceptionList = new Bundle();

                    nextScreen.putExtras(ReceptionList);
                    startActivityForResult(nextScreen, Globals.CODE_ADVISOR);
                }
            }
        });

        DroppyMenuCustomItem customItemDisc = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);

        View customDiscView = customItemDisc.render(this);

        final ImageView ivdisc = (ImageView) customDiscView.findViewById(R.id.imgfoto);

        Theme.setImageViewEnabled(this, ivdisc, true);
        ivdisc.setImageDrawable(getResources().getDrawable(R.drawable.avisolegal));
        final TextView tvldisc = (TextView) customDiscView.findViewById(R.id.tvcodigo);
        tvldisc.setText(getResources().getString(R.string.title_textolegal));
        tvldisc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
        droppyBuilder.addMenuItem(customItemDisc);

        ivdisc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLegalText();
            }
        });
        tvldisc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLegalText();
            }
        });

        DroppyMenuCustomItem customItemPCid = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);

        View customPCidView = customItemPCid.render(this);

        final ImageView ivpCid = (ImageView) customPCidView.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, ivpCid, true);
        ivpCid.setImageDrawable(getResources().getDrawable(R.drawable.privacidad));
        final TextView tvlpCid = (TextView) customPCidView.findViewById(R.id.tvcodigo);
        tvlpCid.setText(getResources().getString(R.string.title_consentimiento));
        tvlpCid.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

        droppyBuilder.addMenuItem(customItemPCid);

        ivpCid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showConsent();
            }
        });
        tvlpCid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showConsent();
            }
        });

        DroppyMenuCustomItem customItemUM = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);

        View customUMView = customItemUM.render(this);

        final ImageView ivuM = (ImageView) customUMView.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, ivuM, true);
        ivuM.setImageDrawable(getResources().getDrawable(R.drawable.cloud_upload));
        final TextView tvlUm = (TextView) customUMView.findViewById(R.id.tvcodigo);
        tvlUm.setText(getResources().getString(R.string.title_upload_media));
        tvlUm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));

        if (Media.hasMediaDirectoryTemporaryFiles(this)) {
            droppyBuilder.addMenuItem(customItemUM);
        }

        ivuM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                processMediaTemporaryFiles();
            }
        });
        tvlUm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                processMediaTemporaryFiles();
            }
        });

        String versionName = getVersionName(this);

        DroppyMenuCustomItem customItemvn = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);

        View customvnView = customItemvn.render(this);

        final ImageView ivfotovn = (ImageView) customvnView.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, ivfotovn, true);
        ivfotovn.setImageDrawable(getResources().getDrawable(R.drawable.dades_generals));
        final TextView tvcodigovn = (TextView) customvnView.findViewById(R.id.tvcodigo);
        tvcodigovn.setText(versionName);
        tvcodigovn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.TextViewLabelTextSize));
        // The version row is disabled, so it is informational only.
        tvcodigovn.setEnabled(false);

        droppyBuilder.addMenuItem(customItemvn);

        droppyMenu = droppyBuilder.build();

        if (show_menu) {
            droppyMenu.show();
        }
    }

    /**
     * Returns the installed version name, or an empty string when the package lookup fails.
     */
    public String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Opens the legal URL from string resources in a viewer under CODE_LEGAL_TEXT, whose return
     * sets the guard again and closes the popup.
     */
    private void showLegalText() {
        if (openfirst) {
            openfirst = false;
            String url = getString(R.string.title_legal_advice);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivityForResult(i, Globals.CODE_LEGAL_TEXT);
        }
    }

    private void showConsent() {

        if (openfirst) {
            openfirst = false;
            String url = getString(R.string.title_informed_consent);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivityForResult(i, Globals.CODE_LEGAL_TEXT);
        }
    }

    /**
     * Fetches the Firebase messaging token, sends it to the server for this user and stores it for
     * the logout call; a failed fetch is only logged.
     */
    private void getCloudMessageToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Login", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        handlerUpdateDeviceToken = new SyncHandlerUpdateDeviceToken(ExScheduler.this, ExScheduler.this);
                        handlerUpdateDeviceToken.setId(Globals.getvUserID());
                        handlerUpdateDeviceToken.setNotificationToken(token);
                        handlerUpdateDeviceToken.start();

                        Globals.setvFirebaseNotificationToken(ExScheduler.this, token);

                    }
                });
    }

    private void loadNotificationsNotSeen() {
        handlerGetTotalNotificationsNotSeen = new SyncHandlerGetTotalNotificationsNotSeen(this, this);
        handlerGetTotalNotificationsNotSeen.setValidationKey(Globals.getvValidation_key());
        handlerGetTotalNotificationsNotSeen.start();
    }

    /**
     * The from_ta flag goes to DeliveryActivity; its result arrives under CODE_DELIVERY.
     */
    private void OpenDelivery(Delivery delivery) {
        Intent i = null;
        Bundle bundle;

        i = new Intent(ExScheduler.this, DeliveryActivity.class);
        bundle = new Bundle();
        bundle.putParcelable("delivery", delivery);
        bundle.putBoolean("from_ta", true);
        i.putExtras(bundle);
        startActivityForResult(i, Globals.CODE_DELIVERY);
    }

    /**
     * Starts creating a delivery for the workfile and shows the progress dialog. Success opens the
     * delivery; failure clears the delivery guard, and for an out-of-workshop error a message is
     * shown.
     */
    private void CreateDelivery(long workfile_id) {
        handlerAddDelivery = new SyncHandlerAddDelivery(ExScheduler.this, this);
        handlerAddDelivery.workfile_id = workfile_id;
        handlerAddDelivery.start();

        loading();
    }

    /**
     * A touch release anywhere the activity receives it closes every tooltip. It returns true for
     * every action, so the event is always consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int maskedAction = MotionEventCompat.getActionMasked(event);
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN: {
            }

            break;
            case MotionEvent.ACTION_MOVE: {
            }

            break;
            case MotionEvent.ACTION_UP: {
                dismissAllTooltips();
            }

            break;
        }
        return true;
    }

    @Override
    public int getReader_type() {
        return reader_type;
    }

    @Override
    public void setReader_type(int reader_type) {
        this.reader_type = reader_type;
    }

    @Override
    public OCR getOcrReader() {
        return ocrReader;
    }

    @Override
    public void setOcrReader(OCR ocrReader) {
        this.ocrReader = ocrReader;
    }

    @Override
    public String getFilePhotoPath() {
        return filePhotoPath;
    }

    @Override
    public void setFilePhotoPath(String filePhotoPath) {
        this.filePhotoPath = filePhotoPath;
    }

    @Override
    public Activity getOCRListenerActivity() {
        return this;
    }

    /**
     * Reader type 48 reads a barcode into the VIN text. An empty read shows a not-found message;
     * otherwise a dialog either confirms the code, putting it in the search box and opening its
     * workfile through searchOr, or restarts the reader.
     */
    @Override
    public void onFinishOCR() {
        if (ocrReader != null) {
            // 48: barcode reader
            if (ocrReader.getReaderType() == 48) {

                String codeSearch = ocrReader.getVinText();

                if(codeSearch.length() == 0){
                    Utils.showMessage(getString(R.string.title_barcode_not_found), getString(R.string.ok), this);
                }
                else{
                    DialogInterface.OnClickListener btYesClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            etSearch.setText(codeSearch);
                            searchOr(codeSearch);
                        }
                    };

                    DialogInterface.OnClickListener btNoClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            OCR.startReader(ExScheduler.this);
                            reader_type = Globals.CODE_VIN_READER;
                        }
                    };

                    String message = String.format(getString(R.string.title_barcode_found), codeSearch);

                    Utils.showTwoButtonsMessage(this, message, getString(R.string.title_confirm).toUpperCase(), btYesClickListener, getString(R.string.title_retry).toUpperCase(), btNoClickListener, false);
                }
            }
        }
    }

    private void scanBarCode() {
        // Request code 1235 ties this permission request to onRequestPermissionsResult, which
        // starts the reader once the camera is granted; a denial does nothing.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA},1235);
        } else {
            OCR.startReader(ExScheduler.this);
            reader_type = Globals.CODE_VIN_READER;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1235 && grantResults.length > 0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                OCR.startReader(ExScheduler.this);
                reader_type = Globals.CODE_VIN_READER;
            }
        }
    }

    /**
     * Searches for one code with the current range, show-all flag and status set; unlike doSearch
     * it does not send the start-date-only flag. The result goes to loadOr instead of the list.
     */
    private void searchOr(String or) {
        dismissAllTooltips();

        handlerloadOR = new SyncHandlerSearchForReparations(ExScheduler.this, ExScheduler.this);
        handlerloadOR.setFilter(or);
        handlerloadOR.setStartDate(cal_start_date);
        handlerloadOR.setEndDate(cal_end_date);
        handlerloadOR.setShowAll(show_all);
        handlerloadOR.setStatus(selected_status);
        handlerloadOR.start();

        vBuscar = true;
        rlAgenda.setVisibility(View.VISIBLE);
        llListHeader.setVisibility(View.VISIBLE);

        loading();
    }

    /**
     * With no match a message is shown. Otherwise only the first match is used, and it is routed
     * with the same status rules and delivery guard as a row click.
     */
    private void loadOr(SyncHandlerSearchForReparations handlerOr) {

        if (handlerOr.getReceptions().size() == 0) {
            Utils.showMessage(getString(R.string.title_error_num_or_workshoporder_not_exists), getString(R.string.ok), this);
            hideLoading();
        } else {
            hideLoading();

            int status = handlerOr.getReceptions().get(0).getWorkfileStatus();
            long workfile_id = handlerOr.getReceptions().get(0).getWorkfileId();

            if (!bDeliveryShown) {

                if (handlerOr.getReceptions().get(0).getWorkfileStatus() == 16) {
                    bDeliveryShown = true;
                    DialogInterface.OnClickListener btYesClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            CreateDelivery(workfile_id);
                        }
                    };

                    DialogInterface.OnClickListener btNoClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            loadWorkfile(workfile_id, status);
                        }
                    };

                    DialogInterface.OnClickListener btCancelClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            bDeliveryShown = false;
                        }
                    };

                    Utils.showTwoButtonsMessageClosable(this.activity, getString(R.string.title_create_delivery),
                            getString(R.string.si), btYesClickListener,
                            getString(R.string.no), btNoClickListener, btCancelClickListener);
                } else if (handlerOr.getReceptions().get(0).getWorkfileStatus() == 9) {
                    bDeliveryShown = true;

                    long delivery_id = handlerOr.getReceptions().get(0).delivery_id;
                    Delivery delivery = new Delivery();

                    delivery.setId(delivery_id);
                    delivery.setWorkfileId(workfile_id);
                    delivery.setStatus(1);
                    OpenDelivery(delivery);
                } else {
                    bDeliveryShown = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("accion", handlerOr.getReceptions().get(0).getId());
                    Intent i = new Intent(ExScheduler.this, ExActivity.class);
                    i.putExtras(bundle);
                    i.putExtra("workfile_id", workfile_id);
                    i.putExtra("workfile_status", handlerOr.getReceptions().get(0).getWorkfileStatus());
                    i.putExtra("tyreBrands", tyreBrands);
                    i.putExtra("id", handlerOr.getReceptions().get(0).getReparationId());
                    startActivity(i);
                    finish();
                }
            }
        }
    }


    /**
     * Opens the plate search; its result under CODE_PLATES leads to addEx or to plate
     * registration.
     */
    private void showSearchEx(){
        Intent intent = new Intent(this, Plates.class);
            intent.putExtra("fromTA",1);
        startActivityForResult(intent, Globals.CODE_PLATES);
    }

    /**
     * Each id is added only when above zero, so ExActivity can tell a new workfile, with the plate
     * only, from an existing one. This screen finishes after starting it.
     */
    private void addEx(long plate_id, long workfile_id, long reparation_id){

        Intent intent = new Intent(this, ExActivity.class);
        if (plate_id>0) intent.putExtra("plate_id", plate_id);
        if (workfile_id>0) intent.putExtra("workfile_id", workfile_id);
        if (reparation_id>0) intent.putExtra("id", reparation_id);
        intent.putExtra("fromTa",true);
        startActivity(intent);
        finish();
    }

    private void showUserIncentiveRecord(){
        Intent nextScreen = new Intent(this, UserIncentive.class);
        startActivity(nextScreen);
    }

    /**
     * Back is ignored on this screen; it is left through logout, the role switch or the screens
     * opened from it.
     */
    @Override
    public void onBackPressed(){
        // disable back button
    }

    /**
     * Media fills the handler's temporary file list first. With none, only the popup closes;
     * otherwise a confirmation starts the upload and shows the progress dialog, and syncDone
     * passes the media list on for processing.
     */
    private void processMediaTemporaryFiles(){
        handlerMediaListFromTemporaryFiles = new SyncHandlerMediaListFromTemporaryFiles(this, this);
        Media.getMediaFromMediaDirectoryTemporaryFiles(this, handlerMediaListFromTemporaryFiles);
        if (handlerMediaListFromTemporaryFiles.temporaryFiles.isEmpty()){

            if (droppyMenu!=null) droppyMenu.dismiss(true);
        }
        else{
            DialogInterface.OnClickListener btPosClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    handlerMediaListFromTemporaryFiles.start();

                    if (droppyMenu!=null) droppyMenu.dismiss(true);
                    loading();
                }
            };

            DialogInterface.OnClickListener btNegClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (droppyMenu!=null) droppyMenu.dismiss(true);
                    dialog.cancel();
                }
            };

            Utils.showTwoButtonsMessage(this, getString(R.string.title_process_temporal_media_files), getString(R.string.si), btPosClickListener, getString(R.string.no), btNegClickListener, false);
        }
    }

    /**
     * Processes the listed media with the application context, then hides the progress dialog.
     */
    private void startProcessMediaTemporaryFiles(ArrayList<Media> medias){
        Media.processMediaDirectoryFiles(getApplicationContext(), null, medias);
        hideLoading();
    }

    /**
     * Runs after the first search starts: a launch reparation id above zero opens ExActivity with
     * the launch ids and finishes this screen, leaving the delivery guard set.
     */
    private void search_Reparation(){
        if (launch_reparation_id>0){
            bDeliveryShown = true;
            Bundle bundle = new Bundle();
            bundle.putString("accion", String.valueOf(launch_reception_id));
            Intent i = new Intent(ExScheduler.this, ExActivity.class);
            i.putExtras(bundle);
            i.putExtra("workfile_id", this.launch_workfile_id);
            i.putExtra("workfile_status", this.launch_status);
            i.putExtra("tyreBrands", tyreBrands);
            i.putExtra("id", this.launch_reparation_id);
            startActivity(i);
            finish();
        }
    }
}
