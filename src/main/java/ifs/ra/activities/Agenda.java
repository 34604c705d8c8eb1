/*
 * Runs the receptionist's agenda screen. It shows a one-day WeekView of schedules for the company
 * picked in a spinner, can switch to a list of open receptions, and has a plate or VIN search mode
 * that shows vehicle and client data above that vehicle's receptions. Lookups and updates run
 * through SyncHandler objects kept in fields, and each handler reports back to syncDone. syncDone
 * tells results apart by comparing the handler with those fields, and afterwards nulls many of
 * them so the next request of that kind can start. Follow-up screens are opened with
 * startActivityForResult, and onActivityResult routes their answers by request code, often into
 * another lookup. Many paths end by giving the caller a result Intent through setResult and
 * finish, with an "accion" value such as "+", a reception id, "logout" or "goToExScheduler";
 * shared fields such as mat, vBuscar and the bload flags decide what the next result does.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.shehabic.droppy.DroppyMenuCustomItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.squareup.picasso.Picasso;
import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.EmpresaAdapter;
import ifs.ra.adapters.OpenReceptionsAdapter;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.Media;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Notification;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.Workfile;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerAddDelivery;
import ifs.ra.sync.SyncHandlerCheckPoll;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerDeleteRecepcion;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetOpenReceptions;
import ifs.ra.sync.SyncHandlerGetRecepcio;
import ifs.ra.sync.SyncHandlerGetSchedules;
import ifs.ra.sync.SyncHandlerGetTotalNotificationsNotSeen;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerMediaListFromTemporaryFiles;
import ifs.ra.sync.SyncHandlerRentacarGetCurrentEntry;
import ifs.ra.sync.SyncHandlerSearchVehiclesAndWorkfiles;
import ifs.ra.sync.SyncHandlerUpdateScheduleCompany;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Agenda screen. It receives OCR results, sync callbacks and week-view click, long-press and
 * month-change events, so all of them read and write the fields below.
 *
 * Screen that switches between a week-view agenda and a reception list for the selected company,
 * and drives plate lookups and the OCR reader.
 *
 * Agenda screen. It shows a WeekView calendar of schedules for the company picked in spempreses,
 * and a list mode, framed by llListHeader and llListFooter, for plate and VIN searches. It also
 * receives sync, calendar-event and OCR callbacks.
 *
 * This is the week-view agenda screen. It receives every sync result in syncDone and opens
 * follow-up screens with startActivityForResult; the request code tells which screen a result
 * comes from.
 *
 * Weekly agenda screen. Tapping an event either opens its reception, workfile or delivery, or
 * starts a plate lookup. Screens started from here use request code 5 for vehicle data entry and
 * 47 for choosing a company.
 *
 * Agenda screen showing a week view of schedules or a list of open receptions. It handles event
 * clicks, month changes, long presses, OCR results and SyncHandler completions.
 *
 * Screen that shows receptions in a WeekView and answers its click, long-press and month-change
 * callbacks, sync results and OCR results. The listener methods are implemented elsewhere in the
 * class.
 */
@SuppressWarnings("WeakerAccess")
public class Agenda extends BaseActivity implements OCR.OCRListener, SyncHandlerDelegate, WeekView.EventClickListener, WeekView.MonthChangeListener, WeekView.EventLongPressListener {

    /**
     * Request code given to requestPermissions for the camera. onRequestPermissionsResult starts
     * the OCR reader only when the answer carries this code and the first grant result is
     * PERMISSION_GRANTED.
     */
    private static final int CAR_PERMISSION_CAMERA = 1235;
    public static final int CAR_PERMISSION_STORAGE = 1238;

    /**
     * Static, so this one flag is shared by every Agenda instance rather than held per object.
     * Static, so it is shared by every instance. It is true only between onStart and onStop.
     * Set to true in onResume.
     */
    private static boolean active;

    // Reloads the agenda once the initial sync has finished, if the activity is still active
    private final Runnable mAgendaRunnable = new Runnable() {
        @Override
        public void run() {
            bStartSyncAgenda = false;
            // active is static and onStop sets it false, so a post that runs after the screen is
            // hidden only clears bStartSyncAgenda and loads nothing. onResume sets active again
            // and posts a fresh reload.
            if (active) {
                // loading() shows the progress dialog only if none is showing. loadAgenda starts
                // the schedule request only when no other one is pending, and the handlerGetEvents
                // branch of syncDone hides the dialog once events arrive.
                loading();
                loadAgenda();
            }
        }
    };
    /**
     * Day the agenda and the open-receptions list are built for. It starts as the current moment.
     * The previous and next buttons move it by one day, the date selector result overwrites its
     * year, month and day, and schedule requests, open-reception requests and the workfiles web
     * page all read it.
     */
    private Calendar dataEvents;
    private final SyncHandlerLogout handlerLogout = null;
    /**
     * Schedules last received for dataEvents. onMonthChange hands this list to the WeekView, and
     * BuscarMatricula and updateSchedulesPlate search it. loadAgenda clears it before each
     * request, and the handlerGetEvents result replaces the reference with the handler's own list.
     */
    private List<WeekViewEvent> events = new ArrayList<>();
    /**
     * Vehicle the screen is working on, with its client data. Lookup results set it; showCalendar
     * and showLicensePlateDeleted set it to null. AddReception, BuscarMatricula, showReport and
     * the client-data result branch all dereference it, so those paths expect a lookup to have
     * filled it first.
     */
    private Vehicle mat = null;
    private EditText etMatricula;
    private ListView lvlistarecepciones;
    private ImageButton btnScanQr;
    private ImageButton btnbuscar;
    private ImageButton btnuevo;
    private ImageButton btnReceptionType;
    private ImageButton btnCalendar;
    private ImageButton btnNextMonth;
    private ImageButton btnPrevMonth;
    private ImageButton btnSecondaryRole;
    private ImageButton btnOpen;
    private ImageButton btnRentacar;
    private ImageButton btnScan;
    private ImageButton btnWorkfiles;
    private ImageButton btnhelp;
    private ImageButton btnrecepcionista;
    private ImageButton btnlogout;
    private ImageButton btnBell;
    private RelativeLayout rlBtnBell;
    private TextView tvBell;

    private String Listarecepciones;
    private ImageButton btnrefresh;
    private ArrayList<View> hlviews;
    private ArrayList<View> secondaryColors;
    private DroppyMenuPopup droppyMenu;
    /**
     * Row of datos that was long-pressed. The delete dialog's confirm listener reads this field,
     * not a captured position, to find the reception to delete. It is saved with the instance
     * state and restored as 0 when no row was stored.
     */
    private Integer posicionactual;
    /**
     * Becomes true when the reception being deleted has the same id as vidrecepcion, the reception
     * this screen was opened with. showCalendar reloads the agenda only while it is true, and
     * loadAgendaReception puts it back to false before returning a reception.
     */
    private Boolean eliminado = false;
    /**
     * This is compared case-insensitively with "T" when a deletion finishes; any other value
     * counts as false.
     * vFinalizada starts as "F", and resetClosedCheck returns it to "F".
     */
    private String vFinalizada = "F";
    /**
     * Reception id the caller passed as IDRECEPCION. A delete compares against it, and it is sent
     * as reception_id to the client-data screen.
     */
    private String vidrecepcion = "";

    /**
     * True while a plate or VIN lookup is running or its follow-up dialog is open. The search
     * button, the Enter key, the keyboard action and BuscarMatricula do nothing while it is set.
     * Result handlers, dialog cancels and catchHandlerMessage set it back to false.
     */
    private Boolean vBuscar = false;
    private ImageView ckbfinalizada;
    private String vidmatricula;
    /**
     * Set when the logout question is shown; it is only kept in the saved instance state.
     */
    private Boolean logout = false;
    private ImageView chkAll;

    /**
     * Whether the finished-receptions checkbox is ticked. CarregarRecepcions filters datos with
     * it, and while it is true a long press on a row only clears the selection and offers no
     * delete.
     */
    private Boolean bChecked = false;
    private TextView tvCheckAll;
    private AdaptadorRecepciones adaptador;
    /**
     * The four bload flags tell the handlerGetMatricula branch of syncDone what to do with the
     * vehicle it found. They are tested in this order: MatriculaAgenda starts a reception for a
     * schedule, ReceptionAcceptance shows the report of an open-list reception, ReceptionAgenda
     * returns an open reception to the caller, and ClosedReceptionAgenda shows the report of a
     * closed event reception.
     */
    private Boolean bloadMatriculaAgenda = false;
    private Boolean bloadReceptionAgenda = false;
    private Boolean bloadReceptionAcceptance = false;
    private Boolean bloadClosedReceptionAgenda = false;
    /**
     * When false, schedule and open-reception requests are narrowed to the logged-in user's id as
     * advisor; when true they are not. It starts from Globals' show-all setting and chkAll toggles
     * it.
     */
    private Boolean bCheckedAll = false;
    /**
     * Chooses where the rentacar dialog's No button goes. It is false when the rentacar button
     * started the lookup, so No calls loadAgenda; it is true after a delivery or poll, so No calls
     * showCalendar.
     */
    private Boolean bRentacarFromDelivery = false;
    /**
     * vmatricula is the plate of the loaded vehicle, or "" when none is loaded; the spinner
     * listener and CarregarRecepcions read it to decide between agenda and vehicle mode.
     * vidempresa is the selected company id as text: it starts at "0", getBundle sets it from
     * IDEMPRESA, and the spinner sets it from then on.
     */
    private String vmatricula = "", vidempresa = "0";
    private Spinner spempreses;
    private EmpresaAdapter empresa_adapter;
    private ImageView imgBrand = null;
    private ArrayList<Brand> listaMarcas = new ArrayList<Brand>();
    private TextView tvInfoEmpresa, tvMatricula, tvModel, tvBrand;
    private TextView tvClientName, tvClientLastname, tvClientMail, tvClientPhone;
    private TextView tvScheduleDate, tvTitleHeader;
    /**
     * Both lists start empty, so size and iteration work before any sync returns.
     * Subset of recepciones shown by adaptador; CarregarRecepcions rebuilds it.
     */
    private ArrayList<Recepcion> datos = new ArrayList<Recepcion>(), recepciones = new ArrayList<Recepcion>();
    /**
     * Ids of receptions deleted successfully while this screen is open. They go back to the caller
     * under "deleted" in the result intents that open or add a reception.
     */
    private ArrayList<String> recepciones_deleted = new ArrayList<>();
    private ArrayList<Empresa> empreses = new ArrayList<Empresa>();
    /**
     * Open receptions for dataEvents. The open list's click listener indexes into it by row
     * position, so it must stay in the same order as OpenReceptionsAdapter, which syncDone fills
     * from it item by item.
     */
    private ArrayList<Recepcion> open = new ArrayList<Recepcion>();
    /**
     * action_types and rejection_reasons come from the caller's extras when present, and are only
     * forwarded to the delivery preview screen.
     */
    private ArrayList<AveriaTipo> action_types = new ArrayList<AveriaTipo>();
    private ArrayList<MotivoRechazo> rejection_reasons = new ArrayList<MotivoRechazo>();
    private ArrayList<Notification> notifications = new ArrayList<Notification>();

    private ConstraintLayout clHeader;
    private RelativeLayout rlAgenda;
    //Edit client data
    private View vClientDataScheduleLine;
    private TextView tvClientDataScheduleTitle, tvClientDataVehicleSchedule, tvClientDataClientName, tvClientDataclientLastname, tvClientDataVehicleBrand, tvClientDataVehicleModel, tvClientDataclientPhone, tvClientDataclientMail;

    //Open Header
    private RelativeLayout openHeader;
    private TextView tvOpenHeaderDate;
    /**
     * Reception picked from an event or from the open list. Once the vehicle lookup finishes,
     * loadAgendaReception returns it to the caller as "accion", or loadClosedReceptions uses it to
     * fetch the report data.
     */
    private long id_recepcion = 0;
    /**
     * True only when the tapped event has out_of_workshop 1 and type 2. A tap on the open list
     * sets it to false. showReport passes it to the report screen.
     */
    private Boolean open_report_OutOfWorkshop = false;
    private LinearLayout llListHeader, llListHeaderOpen, llListFooter;

    private WeekView mWeekView;
    /**
     * Schedule kept while a vehicle chooser or the new-vehicle form is open, so that the vehicle
     * chosen there can be tied to it. It is sent as "schedule" to Pedirdatos, and the
     * CODE_PLATES_SCHEDULE result reads its id.
     */
    private WeekViewEvent scheduleTmp;
    /**
     * Schedule the next reception belongs to; 0 means none. The new, calendar and reception-type
     * buttons reset it. initializeAddReceptionIntent puts it in the result, and when it is above 0
     * the new-vehicle form also receives scheduleTmp.
     */
    private long id_schedule = 0;

    /**
     * Each request keeps its SyncHandler in its own field, because syncDone and
     * catchHandlerMessage recognise a result only by reference equality with these fields. A field
     * replaced before its earlier handler finishes leaves that earlier result unmatched.
     */
    private SyncHandlerGetMatricula handlerGetMatricula = null;
    private SyncHandlerGetSchedules handlerGetEvents = null;
    private SyncHandlerUpdateScheduleCompany handlerUpdateScheduleCompany = null;

    private SyncHandlerGetOpenReceptions handlerGetOpenReceptions = null;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula = null;
    /**
     * Same type as handlerGetMatricula but a separate field, so that syncDone can route results
     * differently. Lookups started from a complete schedule use this field, and their results lead
     * to a reception, a vehicle chooser or creation of the client and vehicle.
     */
    private SyncHandlerGetMatricula handlerCheckMatricula = null;

    private SyncHandlerGetRecepcio handlerGetReceptionClosed = null;
    private SyncHandlerAddDelivery handlerAddDelivery = null;
    private SyncHandlerDeleteRecepcion handlerDeleteRecepcion;

    private SyncHandlerSearchVehiclesAndWorkfiles handlerSearchVehiclesAndWorkfiles = null;
    private SyncHandlerCheckPoll handlerCheckPoll = null;
    private SyncHandlerRentacarGetCurrentEntry handlerRentacarEntry = null;
    private SyncHandlerMediaListFromTemporaryFiles handlerMediaListFromTemporaryFiles = null;
    private SyncHandlerGetTotalNotificationsNotSeen handlerGetTotalNotificationsNotSeen = null;

    /**
     * Number read from the caller's extras under "bastidorws". It is only forwarded to Pedirdatos
     * and PlateData.
     */
    private Integer bastidorws = 0;
    /**
     * onCreate sets it true just before getBundle, so the first CarregarRecepcions call loads the
     * agenda and keeps the week view instead of switching to list mode. That call clears it, and
     * while it is true the spinner listener skips loading().
     */
    private Boolean bFirstLoad = false;
    private Boolean bStartSyncAgenda = true;
    /**
     * Which main view is showing: false for the week view and true for the open-receptions list.
     * The refresh button, chkAll, the day buttons, the date selector result and onResume read it
     * to choose between loadOpen and syncAgenda.
     */
    private Boolean bOpenReceptions = false;

    //Recepcions Open
    private OpenReceptionsAdapter openReceptionsAdapter;
    /**
     * Whether the rentacar button may be shown. Once checkRentacarVisibility or a rentacar result
     * sets it false, the button stays hidden until the search button or another rentacar result
     * sets it back to true.
     */
    private Boolean bshowRentacar = true;
    private String url_desperfectos = "";
    /**
     * Screen aspect ratio from Utils. When it is 1.5 or less, the company spinner is visible and
     * the workfiles button is enabled, the spinner is narrowed to 230 dp.
     */
    private float aspectRatio = 2.0f;
    /**
     * Row layout for the reception list. The adapter constructor and its inflater both use it, and
     * it is saved with the instance state.
     */
    private int recepciones_layout = R.layout.listitem_receptions_cl;
    /**
     * Keeps the client-data screen from opening twice. btnClient sets it, and the
     * CODE_INFO_CLIENTE result clears it.
     */
    private Boolean bClientDataShown = false;
    /**
     * The answer to the status-7 dialog in checkEventData: Yes sets false and Discard sets true.
     * The next reception intent carries it as discard_app_preparation.
     */
    private boolean bDiscardAppPreparation = false;
    /**
     * Workfile, brand and company ids copied from the last delivery result. checkPoll receives
     * them, and the poll screen started from the poll dialog receives them again.
     */
    private long workfile_id = 0, brand_id = 0, company_id = 0;
    /**
     * Rentacar id from a delivery result, overwritten only when the result holds a non-zero id.
     * After the poll step, checkRentacar opens the entry when it is above 0 and otherwise shows
     * the calendar.
     */
    private long rentacar_id = 0;
    /**
     * Branch of the loaded vehicle's rentacar entry, set by the handlerGetMatricula result.
     * checkRentacarVisibility compares it with the selected company id.
     */
    private long rentacarBranchId = 0;
    /**
     * Date string last chosen in the date selector. The selector receives it back as its starting
     * value.
     */
    private String sFecha = "";
    /**
     * True when the root layout's tag is "sw600dp". It is passed as B600 to each Pedirdatos start.
     */
    private boolean b600 = false;
    /**
     * Set when the vehicle found has no client. When the client screen later returns RESULT_OK,
     * the CODE_INFO_CLIENTE branch clears it and starts the reception.
     */
    private Boolean bNewClient = false;
    /**
     * Keeps header buttons from opening two screens or dialogs at once. Each guarded button sets
     * it false before opening. Dialog answers set it back to true, as do results with request code
     * 100, CODE_LEGAL_TEXT or CODE_NOTIFICATIONS.
     */
    private boolean openfirst = true;

    /**
     * Set by the OCR code through setOcrReader. onFinishOCR and showNovaMatriculaQr read the
     * plate, VIN and client texts from it.
     */
    private OCR ocrReader = null;
    /**
     * True from the start of the reader until the camera-shot result or onFinishOCR. While it is
     * true, checkPermision and the permission result do not start a second reader.
     */
    private boolean bReadingOCR = false;

    /**
     * 0 unless the reception-type menu sets 1, 2 or 3 (labelled VO, VN and Inspection), or the
     * Pedirdatos result supplies a value. It travels in the reception result intent.
     */
    private short workfile_type = 0;

    /**
     * The OCR listener reads and writes filePhotoPath and reader_type through the getters and
     * setters at the end of the class, and both are saved with the instance state.
     */
    public String filePhotoPath = "";
    public Integer reader_type = 0;
    /**
     * bDeliveryShown stops checkEventData opening a second delivery; the delivery result clears
     * it. intentQr records that the scan came from the QR button, which picks the QR reader type
     * and, when the vehicle is not found, the form prefilled from OCR.
     */
    public boolean bDeliveryShown = false, intentQr = false;
    /**
     * Geocar id the user agreed to link. The reception intent carries it, and the
     * schedule-reception path sets mat.link_geocar and then zeroes it.
     */
    public long last_geocar_id = 0;
    /**
     * Workfile id and out-of-workshop value of the last tapped event. When a report result asks
     * for a refresh, the next events result flips that event's value and colour.
     */
    private long selected_id = 0, out_of_whorkshop = 0;
    /**
     * Set by a report result whose refresh extra is above 0, and consumed by the next
     * handlerGetEvents result.
     */
    private boolean changecolor = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Stops the activity from closing when the user touches outside it while it is shown as a
        // dialog window; it is set before super.onCreate.
        this.setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the platform throws if it runs
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Colour priority: the brand colour in Globals first, then the user colour, then the app
        // defaults. The secondary colour falls back to the main one; for example vColor "#112233"
        // with an empty secondary sets both to #112233. In the user branch, text and secondary
        // colours change only when a user text colour exists. Several onActivityResult branches
        // repeat this chain.
        if(!Globals.getvColor(this).isEmpty())
        {
            Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
            if(!Globals.getvSecondaryColor(this).isEmpty())
                Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
            else
                Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));
        }
        else if(!Globals.getvUserColor(this).isEmpty())
        {
            Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
            if(!Globals.getvUserTextcolor(this).isEmpty())
            {
                Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                if(!Globals.getvUserSecondaryColor(this).isEmpty())
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                else
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
            }
        }
        else
        {
            Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
            Theme.setTextColor(Color.WHITE);
            Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
        }

        // Read before setContentView because the workfiles-button block below uses it to decide
        // whether to narrow the spinner.
        aspectRatio = Utils.getScreenAspectRatio(this);
        setContentView(R.layout.agenda);
        // Stretches the window to the full screen after the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Must be set before the day buttons and tvOpenHeaderDate, which format it right away.
        dataEvents = Calendar.getInstance();
        // Shows the progress dialog from the start. The first events result or a failed request
        // hides it.
        loading();

        llListHeader = (LinearLayout) findViewById(R.id.llListHeader);
        // The screen starts in agenda mode, so the list header, footer and open-list header begin
        // hidden.
        llListHeader.setVisibility(View.GONE);
        llListFooter = (LinearLayout) findViewById(R.id.llListFooter);
        llListFooter.setVisibility(View.GONE);
        llListHeaderOpen = (LinearLayout) findViewById(R.id.llListHeaderOpen);
        llListHeaderOpen.setVisibility(View.GONE);
        etMatricula = (EditText) findViewById(R.id.etMatricula);
        tvMatricula = (TextView) findViewById(R.id.tvMatricula);
        Utils.textViewUpperCase(tvMatricula);
        btnRentacar = (ImageButton) findViewById(R.id.btnRentacar);
        btnReceptionType = (ImageButton) findViewById(R.id.btnReceptionType);
        btnbuscar = (ImageButton) findViewById(R.id.btnbuscar);
        btnuevo = (ImageButton) findViewById(R.id.btnuevo);
        btnCalendar = (ImageButton) findViewById(R.id.btnCalendar);
        btnlogout = (ImageButton) findViewById(R.id.btnlogout);
        btnrecepcionista = (ImageButton) findViewById(R.id.btnrecepcionista);
        rlBtnBell = (RelativeLayout) findViewById(R.id.rlBtnBell);
        tvBell = (TextView) findViewById(R.id.tvBell);
        btnBell = (ImageButton) findViewById(R.id.btnBell);
        btnhelp = (ImageButton) findViewById(R.id.btnhelp);
        openHeader = (RelativeLayout) findViewById(R.id.openHeader);
        clHeader = (ConstraintLayout) findViewById(R.id.clHeader);
        rlAgenda = (RelativeLayout) findViewById(R.id.rlAgenda);
        btnScan = (ImageButton) findViewById(R.id.btnScan);
        btnScanQr = (ImageButton) findViewById(R.id.btnScanQr);
        btnrefresh = (ImageButton) findViewById(R.id.btnrefresh);
        btnOpen = (ImageButton) findViewById(R.id.btnOpen);
        tvCheckAll = (TextView) findViewById(R.id.tvCheckAll);
        chkAll = (ImageView) findViewById(R.id.chkAll);
        // Default from Globals: a show-all setting of 1 starts with all advisors included.
        bCheckedAll = false;
        if(Globals.getvShowAllSchedules() == 1)
            bCheckedAll = true;
        chkAll.setImageResource(bCheckedAll == true ? R.drawable.checkbox_checked : R.drawable.checkbox);
        chkAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and reloads whichever view is showing, so the advisor filter
                // takes effect at once.
                bCheckedAll = !bCheckedAll;
                if(bCheckedAll == true)
                    chkAll.setImageResource(R.drawable.checkbox_checked);
                else chkAll.setImageResource(R.drawable.checkbox);
                if(bOpenReceptions)
                    loadOpen();
                else syncAgenda();
            }
        });
        // When settings hide the show-all control, requests are always limited to the current
        // advisor. syncAgenda only posts the reload, so loadAgenda runs after onCreate has filled
        // empreses and the spinner.
        if(Globals.getvShowAllReparationsVisibility(this)==0){
            bCheckedAll = false;
            chkAll.setVisibility(View.INVISIBLE);
            tvCheckAll.setVisibility(View.INVISIBLE);
            if (bOpenReceptions)
                loadOpen();
            else
                syncAgenda();
        }
        btnPrevMonth = (ImageButton) findViewById(R.id.btnPrevMonth);
        btnNextMonth = (ImageButton) findViewById(R.id.btnNextMonth);
        btnPrevMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps dataEvents back one day and reloads the current view for that day.
                dataEvents.add(Calendar.DATE,-1);
                tvOpenHeaderDate.setText(Utils.getDateTimeFormat(dataEvents.getTime(), Agenda.this));
                if(bOpenReceptions)
                    loadOpen();
                else syncAgenda();
            }
        });
        btnNextMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps dataEvents forward one day and reloads the current view for that day.
                dataEvents.add(Calendar.DATE,1);
                tvOpenHeaderDate.setText(Utils.getDateTimeFormat(dataEvents.getTime(), Agenda.this));
                if(bOpenReceptions)
                    loadOpen();
                else syncAgenda();
            }
        });
        lvlistarecepciones = (ListView) findViewById(R.id.lvlistarecepciones);
        // The adapter wraps the datos list object itself, so datos must be changed in place with
        // clear and add, never replaced, or the list stops showing changes.
        adaptador = new AdaptadorRecepciones(this);
        adaptador.setNotifyOnChange(true);
        lvlistarecepciones.setAdapter(adaptador);
        int colorEnabled = Theme.getSecondaryColor();
        // Pressed-state highlight is the secondary colour at alpha 20 out of 255, about 8%
        // opacity. The same drawable is used for both lists.
        int alpha = ColorUtils.setAlphaComponent(colorEnabled, 20);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(alpha));
        lvlistarecepciones.setSelector(stateListDrawable);
        registerForContextMenu(lvlistarecepciones);

        ListView lvOpen = (ListView) findViewById(R.id.lvlistaopen);
        openReceptionsAdapter = new OpenReceptionsAdapter(this);
        openReceptionsAdapter.setNotifyOnChange(true);
        lvOpen.setAdapter(openReceptionsAdapter);
        lvOpen.setSelector(stateListDrawable);
        tvOpenHeaderDate = (TextView) findViewById(R.id.tvOpenHeaderDate);
        tvOpenHeaderDate.setText(Utils.getDateTimeFormat(dataEvents.getTime(), this));
        tvInfoEmpresa = (TextView) findViewById(R.id.tvInfoEmpresa);
        tvInfoEmpresa.setVisibility(View.GONE);
        spempreses = (Spinner) findViewById(R.id.spempreses);
        ckbfinalizada = (ImageView) findViewById(R.id.ckbfinalizada);
        // Toggles between finished and unfinished receptions of the loaded vehicle and refilters
        // the list from recepciones without a new request.
        ckbfinalizada.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bChecked = !bChecked;
                if (bChecked){
                    vFinalizada = "T";
                    ckbfinalizada.setImageResource(R.drawable.checkbox_checked);
                }
                else {
                    vFinalizada = "F";
                    ckbfinalizada.setImageResource(R.drawable.checkbox);
                }
                // Icon tinting follows one rule throughout the class: with a user text colour, the
                // secondary and disabled colours are passed in; without one, Theme's default tint
                // is used.
                if(!Globals.getvUserTextcolor(Agenda.this).isEmpty())
                    Theme.setImageViewEnabled(Agenda.this, ckbfinalizada, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                else Theme.setImageViewEnabled(Agenda.this, ckbfinalizada, true);

                loading();

                CarregarRecepcions(bChecked);
            }
        });
        ckbfinalizada.setImageResource(R.drawable.checkbox);
        // Set before getBundle so that the CarregarRecepcions call at the end of getBundle loads
        // the agenda instead of switching to list mode. vFinalizada is then set back to "F".
        bFirstLoad = true;
        getBundle();
        vFinalizada = "F";
        tvTitleHeader = (TextView) findViewById(R.id.tvTitleHeader);
        lvlistarecepciones.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // A row with a non-empty code is treated like a finished one and opens its report
                // through loadClosedReceptions.
                if (datos.get(position).getFinalizada() || !datos.get(position).code.isEmpty()) {
                    String idDocument = datos.get(position).getId();
                    loadClosedReceptions(idDocument);
                } else {
                    // Rows linked to a reparation open the workfile preview with the row's
                    // workfile id and status instead of being returned to the caller.
                    if (datos.get(position).getReparationId() > 0) {
                        loadWorkfilePreview(datos.get(position).getWorkfileId(), datos.get(position).getWorkfileStatus());
                        return;
                    }
                    // Otherwise the reception id goes back as "accion" together with the selected
                    // company and mat, and the screen finishes. The spinner index matches empreses
                    // because the adapter was filled from empreses in order.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("agenda", false);
                    bundle.putString("accion", datos.get(position).getId());
                    bundle.putBoolean("ELIMINADO", false);
                    bundle.putStringArrayList("deleted", recepciones_deleted);
                    int pos = spempreses.getSelectedItemPosition();
                    bundle.putString("IDEMPRESA", String.valueOf(empreses.get(pos).getId()));
                    bundle.putString("NOMEMPRESA", empreses.get(pos).getNombre());
                    bundle.putString("DIREMPRESA", empreses.get(pos).getDireccion());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.putExtra("matricula", mat);
                    setResult(RESULT_OK, intent);
                    // Clears the checked state and resets the list before finishing, so no row
                    // stays highlighted.
                    lvlistarecepciones.setItemChecked(lvlistarecepciones.getSelectedItemPosition(),
                            false);
                    unSelectListView();
                    adaptador.notifyDataSetChanged();
                    finish();
                }
            }

        });
        lvlistarecepciones.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The row is stored in a field because the confirm listener below runs later and
                // reads posicionactual.
                posicionactual = position;
                // With finished receptions showing, a long press only clears the selection; no
                // delete dialog opens.
                if (bChecked) {
                    unSelectListView();
                    return true;
                }
                DialogInterface.OnClickListener dialogClickListenerDelete = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Deleting the reception this screen was opened with sets eliminado, which
                        // makes showCalendar reload the agenda later.
                        if (datos.get(posicionactual).getId().compareTo(vidrecepcion) == 0) {
                            eliminado = true;
                        }
                        // On success, syncDone calls DeleteRecepcio to remove the row from datos
                        // and recepciones, and adds the id to recepciones_deleted.
                        handlerDeleteRecepcion = new SyncHandlerDeleteRecepcion(Agenda.this, Agenda.this);
                        handlerDeleteRecepcion.setId_ra_recepcion(datos.get(posicionactual).getId());
                        handlerDeleteRecepcion.start();
                        loading();
                        unSelectListView();
                    }
                };

                DialogInterface.OnClickListener dialogClickListenerCancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        unSelectListView();
                    }
                };

                Utils.showTwoButtonsMessage(Agenda.this, getString(R.string.delete_ra), getString(R.string.si),
                        dialogClickListenerDelete, getString(R.string.no), dialogClickListenerCancel, false);
                return true;
            }

        });
        lvOpen.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Ignores taps when the open list has no data, so open.get cannot be called on an
                // empty list.
                if(open != null && open.size() != 0)
                {
                    open_report_OutOfWorkshop = false;
                    id_recepcion = Long.parseLong(open.get(position).getId());

                    // Finished or coded receptions show their report once the vehicle lookup
                    // returns; the others are handed back to the caller through
                    // loadAgendaReception.
                    if(open.get(position).getFinalizada() || !open.get(position).code.isEmpty())
                        bloadReceptionAcceptance =  true;
                    else
                        bloadReceptionAgenda = true;

                    datos.clear();
                    adaptador.notifyDataSetChanged();
                    handlerGetMatricula = new SyncHandlerGetMatricula(Agenda.this, Agenda.this);
                    handlerGetMatricula.setMatricula(open.get(position).getMatricula());
                    handlerGetMatricula.setId_empresa(vidempresa);
                    // A vehicle id that is not a number makes parseLong throw. The empty catch
                    // then leaves setMat uncalled, and the lookup still starts with the plate.
                    try
                    {
                        String matId = open.get(position).getIdMatricula();
                        if (matId != null && !matId.equalsIgnoreCase(""))
                            handlerGetMatricula.setMat(new Vehicle(Long.valueOf(Long.parseLong(open.get(position).getIdMatricula())), "", "", "", "", Long.valueOf(0), "", "", false, ""));
                        else
                            handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", false, ""));
                    }
                    catch (Exception e) {}
                    handlerGetMatricula.setNova(false);
                    handlerGetMatricula.start();
                    intentQr = false;
                    vBuscar = true;
                    loading();
                }
            }

        });
        btnRentacar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the vehicle's current rentacar entry. bRentacarFromDelivery false makes
                // the dialog's No answer go back through loadAgenda.
                if (Utils.checkInternetConnection(Agenda.this)) {
                    bRentacarFromDelivery = false;
                    LoadRentacar(mat.getRentacar().getId());
                }
            }
        });
        btnReceptionType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reception started from the type menu is not tied to a schedule.
                id_schedule = 0;
                if (isReceptionTypesAvailable())
                    showReceptionTypes();
            }
        });
        btnbuscar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String matricula = etMatricula.getText().toString();
                // A new search hides the rentacar button and allows it again; the lookup result
                // decides whether it shows.
                btnRentacar.setVisibility(View.GONE);
                bshowRentacar = true;
                if (!matricula.equalsIgnoreCase("") && !vBuscar) {
                    vBuscar = true;
                    bloadMatriculaAgenda = false;
                    bloadReceptionAgenda = false;
                    // Spaces and dashes are removed, so "12-AB 34" is searched as "12AB34". This
                    // local vmatricula shadows the field, which stays unchanged here.
                    String vmatricula = etMatricula.getText().toString().replace(" ", "").replace("-", "");
                    doBuscarMatricula(vmatricula);
                }
            }
        });

        etMatricula.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String vmatricula = etMatricula.getText().toString();
                // Only the Enter key with a non-empty plate starts a search, and only when none is
                // running. Returning true consumes that key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && !vmatricula.equalsIgnoreCase("") && !vBuscar) {
                    vBuscar = true;
                    bloadMatriculaAgenda = false;
                    bloadReceptionAgenda = false;
                    String plate = etMatricula.getText().toString().replace(" ", "").replace("-", "");
                    doBuscarMatricula(plate);
                    return true;
                }
                return false;
            }
        });
        etMatricula.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String vmatricula = etMatricula.getText().toString();
                // IME_ACTION_SEND comes from the soft keyboard's action key and IME_NULL from a
                // hardware Enter, so both start the same search.
                if ((actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL) && !vmatricula.equalsIgnoreCase("") && !vBuscar) {
                    vBuscar = true;
                    bloadMatriculaAgenda = false;
                    bloadReceptionAgenda = false;
                    String plate = etMatricula.getText().toString().replace(" ", "").replace("-", "");
                    doBuscarMatricula(plate);
                    return true;
                }

                return false;
            }
        });

        // Plates accept only letters, digits and '-', plus spaces for the en_GB locale
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Returning "" drops the whole inserted chunk when any character is rejected, and null
            // keeps it as typed. For example, pasting "AB 12" outside en_GB drops all five
            // characters, while "AB-12" is kept.
            for (int i = start; i < end; i++) {
                if (source.charAt(i) == ' ') {
                    if (!Globals.getvLocale().equalsIgnoreCase("en_GB")) return "";
                } else if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '-')
                    return "";
            }
            return null;
        };
        etMatricula.setFilters(new InputFilter[]{filter});
        //BOTON AÑADIR NUEVA ENTRADA MANUAL
        btnuevo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // BuscarMatricula returns at once while mat is null or a search is running, so the
                // button acts only on a loaded vehicle.
                if (Utils.checkInternetConnection(Agenda.this)) {
                    id_schedule = 0;
                    workfile_type = 0;
                    BuscarMatricula(vmatricula);
                }
            }
        });
        //Mostrar calendario
        btnCalendar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clears the schedule link and returns to agenda mode without a new request unless
                // eliminado is set.
                id_schedule = 0;
                showCalendar();
            }

        });
        //BOTON LOGOUT
        btnlogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The openfirst guard stops a second logout question while one is open; both
                // answers reset it.
                if (openfirst) {
                    openfirst = false;
                    Logout();
                }
            }
        });

        // The switch-role button exists only for users whose secondary_role is non-zero; its
        // dialog returns "goToExScheduler" to the caller.
        if(Globals.secondary_role != 0)
        {
            btnSecondaryRole = (ImageButton)findViewById(R.id.btnSecondaryRole);
            btnSecondaryRole.setVisibility(View.VISIBLE);
            btnSecondaryRole.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openfirst) {
                        openfirst = false;
                        goToExScheduler();
                    }
                }
            });
        }

        //BOTON RECEPTOR
        btnrecepcionista.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 makes onActivityResult set openfirst back to true when the
                // receptor screen returns.
                if (openfirst) {
                    openfirst = false;
                    Intent intent = new Intent(Agenda.this, Receptor.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }

            }

        });

        //BOTON NOTIFICACIONES
        btnBell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RESULT_OK from the notifications screen hides the unread badge.
                if (openfirst) {
                    openfirst = false;
                    Intent intent = new Intent(Agenda.this, Notifications.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Globals.CODE_NOTIFICATIONS);
                }
            }
        });

        btnhelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the help menu and shows it at once, since the second argument is true.
                ShowOptionsMenu(v, true);
            }
        });
        btnScan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for the camera permission if needed and otherwise starts the reader.
                // intentQr keeps its value, so this button only picks the plate reader when
                // intentQr is false.
                checkPermision();
            }
        });
        btnScanQr = (ImageButton) findViewById(R.id.btnScanQr);
        // The QR scan button is shown only when the configured country is "PT".
        if(Globals.getvCountry(this).equalsIgnoreCase("PT"))
        {
            btnScanQr.setVisibility(View.VISIBLE);
            btnScanQr.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    intentQr = true;
                    checkPermision();
                }
            });
        }
        btnrefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads whichever view is showing, for the current dataEvents day.
                if(bOpenReceptions)
                    loadOpen();
                else syncAgenda();
            }
        });
        btnOpen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Branches on the state before the switch, because bOpenReceptions is flipped only
                // at the end. Going back to the agenda shows the calendar icon at 32 dp; opening
                // the list shows the events icon at 28 dp.
                if(bOpenReceptions)
                {
                    tvTitleHeader.setText(getString(R.string.title_agenda).toUpperCase());
                    mWeekView.setVisibility(View.VISIBLE);
                    llListHeaderOpen.setVisibility(View.GONE);
                    syncAgenda();
                    ((ImageButton)v).setImageResource(R.drawable.open_folder);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                    v.setLayoutParams(params);
                }
                else
                {
                    tvTitleHeader.setText(getString(R.string.title_open_receptions).toUpperCase());
                    loadOpen();
                    ((ImageButton)v).setImageResource(R.drawable.events);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
                    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
                    v.setLayoutParams(params);
                }
                if(!Globals.getvUserTextcolor(Agenda.this).isEmpty())
                    Theme.setImageViewEnabled(Agenda.this, btnOpen, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                else Theme.setImageButtonEnabled(Agenda.this, (ImageButton) v, true);
                bOpenReceptions = !bOpenReceptions;
            }
        });

        btnWorkfiles = (ImageButton) findViewById(R.id.btnWorkfiles);
        // The workfiles button shows only when Globals' MP setting is 1. It opens a web page for
        // the dataEvents day.
        if(Globals.getvMP() == 1)
        {
            btnWorkfiles.setVisibility(View.VISIBLE);
            btnWorkfiles.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWorkfiles();
                }
            });
            // For example, a 4:3 screen (about 1.33) narrows the spinner to 230 dp to make room,
            // while a 16:9 screen (about 1.78) keeps its layout width.
            if(spempreses.getVisibility() == View.VISIBLE && aspectRatio <= 1.5)
            {
                int widthDepend = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spempreses.getLayoutParams();
                params.width = widthDepend;
                spempreses.setLayoutParams(params);
            }
        }
        else btnWorkfiles.setVisibility(View.GONE);

        //Create the WeekViewWithEvents control
        //WeekView mWeekView: Determinará con qué objeto se cargan los eventos y qué métodos del listener se ejecutan.
        mWeekView = (WeekView) findViewById(R.id.weekView);

        // SetOn the WeekViewWithEvents View eventlistener
        mWeekView.setOnEventClickListener(this);

        // SetOn the WeekViewWithEvents View ChangeListener
        mWeekView.setMonthChangeListener(this);

        // SetOn the WeekViewWithEvents View LongClickListener
        mWeekView.setEventLongPressListener(this);

        //-------Configuration---------
        mWeekView.setNumberOfVisibleDays(1);
        // Hour separator lines are 1 dp thick, drawn in the secondary colour.
        mWeekView.setHourSeparatorHeight((int) Utils.convertDpToPixel(1, this));
        mWeekView.setHourSeparatorColor(Theme.getSecondaryColor());

        // The visible range defaults to 0–24. A configured end hour that is not 24 gets one more
        // hour so that hour's slot is shown in full; for example, an end of 19 gives a last hour
        // of 20. A start of null or 0 keeps 0.
        int hInicio = 0;
        int hFin = 24;
        if (Globals.getvStartTime() != null && Globals.getvStartTime() != 0)
            hInicio = Globals.getvStartTime();
        if (Globals.getvEndTime() != null && Globals.getvEndTime() != 24)
            hFin = Globals.getvEndTime() + 1;
        mWeekView.setLastHour(hFin);
        mWeekView.setFirstHour(hInicio);

        // Text sizes are 20 sp converted to pixels. The hour height below doubles from 120 dp to
        // 240 dp when hasShortSlotDuration reports slots under 10 minutes, so short events stay
        // tall enough to read.
        mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        // Alto en pixeles de cada hora
        if (hasShortSlotDuration())
            mWeekView.setHourHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,240,getResources().getDisplayMetrics()));
        else
            mWeekView.setHourHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,120,getResources().getDisplayMetrics()));
        //Desplegar al inicio la hora actual

        Calendar calendarNow = Calendar.getInstance();
        // Scrolls the day view to the current hour; the string round trip only turns the int into
        // a Double.
        int hour = calendarNow.get(Calendar.HOUR_OF_DAY);
        mWeekView.goToHour(Double.valueOf(String.valueOf(hour)));
        //Sin desplazamiento horizontal, el calendario se desplazará verticalmente
        mWeekView.setHorizontalScroll(false);

        //Actualizar la vista del calendario
        mWeekView.invalidate();

        // Views tagged "horizontal_line" and "secondary_color" are collected once so setBrandColor
        // can recolour them whenever the theme changes.
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.clMain);
        hlviews = Utils.getViewsByTag(layout, "horizontal_line");
        secondaryColors = Utils.getViewsByTag(layout, "secondary_color");
        // A root tag of "sw600dp" marks the large-screen layout; b600 passes this on to
        // Pedirdatos.
        if(layout != null)
        {
            if(layout.getTag() != null && layout.getTag().toString().equalsIgnoreCase("sw600dp"))
                b600 = true;
        }

        tvTitleHeader.setText(getString(R.string.title_agenda).toUpperCase());

        TextView tvClientDataVehicleTitle = (TextView) findViewById(R.id.tvClientDataVehicleTitle);
        TextView tvClientDataClientTitle = (TextView) findViewById(R.id.tvClientDataClientTitle);
        tvClientDataScheduleTitle = (TextView) findViewById(R.id.tvClientDataScheduleTitle);
        Utils.textViewUpperCase(tvClientDataVehicleTitle);
        Utils.textViewUpperCase(tvClientDataClientTitle);
        Utils.textViewUpperCase(tvClientDataScheduleTitle);

        tvClientDataVehicleBrand = (TextView) findViewById(R.id.tvClientDataVehicleBrand);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvClientDataVehicleModel = (TextView) findViewById(R.id.tvClientDataVehicleModel);
        tvModel = (TextView) findViewById(R.id.tvModel);
        vClientDataScheduleLine =findViewById(R.id.vClientDataScheduleLine);
        tvClientDataVehicleSchedule = (TextView) findViewById(R.id.tvClientDataVehicleSchedule);
        tvScheduleDate = (TextView) findViewById(R.id.tvScheduleDate);
        tvClientDataClientName = (TextView) findViewById(R.id.tvClientDataClientName);
        tvClientName = (TextView) findViewById(R.id.tvClientName);
        tvClientDataclientLastname = (TextView) findViewById(R.id.tvClientDataclientLastname);
        tvClientLastname = (TextView) findViewById(R.id.tvClientLastname);
        tvClientDataclientMail = (TextView) findViewById(R.id.tvClientDataclientMail);
        tvClientMail = (TextView) findViewById(R.id.tvClientMail);
        tvClientDataclientPhone = (TextView) findViewById(R.id.tvClientDataclientPhone);
        tvClientPhone = (TextView) findViewById(R.id.tvClientPhone);
        ImageView btnClient = (ImageView) findViewById(R.id.btnClient);

        TextView tvkms = (TextView) findViewById(R.id.tvkms);
        String kms = getResources().getString(R.string.Kms);
        // The distance label reads miles when Globals' unit system is above 0, and Kms otherwise.
        tvkms.setText(Globals.getvUnitsSystem(this) > 0 ? getResources().getString(R.string.miles) : kms);

        btnClient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a loaded vehicle or while the client screen is already
                // open.
                if(mat == null || bClientDataShown)
                    return;
                bClientDataShown = true;
                Intent intent = new Intent(Agenda.this, Infodatoscliente.class);
                intent.putExtra("IDCLIENTE", mat.getClientId());
                intent.putExtra("ClientNombre", mat.getFirstname());
                intent.putExtra("ClientEmpresa", mat.getCompany());
                intent.putExtra("ClientPoblacion", mat.getCity());
                intent.putExtra("ClientCP", mat.getPostalCode());
                intent.putExtra("ClientProvincia", mat.getState());
                intent.putExtra("ClientCountry", mat.getCountry());
                intent.putExtra("ClientMovil", mat.getMobile());
                intent.putExtra("ClientCif", mat.getVatNumber());
                intent.putExtra("ClientApellido1", mat.getLastname());
                intent.putExtra("ClientApellido2", mat.getSecondlastname());
                intent.putExtra("ClientTelefono", mat.getTelephone());
                intent.putExtra("ClientDireccion", mat.getAddress());
                intent.putExtra("ClientAddress_extension", mat.getAddress_extension());
                intent.putExtra("ClientMail", mat.getMail());
                intent.putExtra("ClientLang", mat.lang);
                intent.putExtra("ClientContactMethod", mat.contact_method);
                intent.putExtra("ClientSendCommercial", mat.send_commercial);
                intent.putExtra("CodeMotorType", mat.getCodeMotorType());
                intent.putExtra("MotorTypeId", mat.getMotorTypeId());
                intent.putExtra("ClientSendCommercial", mat.send_commercial);
                intent.putExtra("contact_method_mail", mat.contact_method_mail);
                intent.putExtra("contact_method_telephone", mat.contact_method_telephone);
                intent.putExtra("contact_method_sms", mat.contact_method_sms);
                intent.putExtra("contact_method_postal_mail", mat.contact_method_postal_mail);
                intent.putExtra("contact_method_whatsapp", mat.contact_method_whatsapp);
                intent.putExtra("client_type", mat.client_type);
                intent.putExtra("client_comments", mat.client_comments);
                // A read-only vehicle opens the client screen with both the readOnlyClient and
                // readonly flags.
                if(mat.getRead_only() == 1)
                {
                    intent.putExtra("readOnlyClient", true);
                    intent.putExtra("readonly", true);
                }
                Bundle bundle = new Bundle();
                bundle.putString("matricula", mat.getPlate());
                bundle.putString("id_matricula", String.valueOf(mat.getId()));
                bundle.putString("modelo_taller", mat.getTechnicalModel());
                bundle.putString("marca", mat.getBrand());
                bundle.putString("modelo", mat.getModel());
                bundle.putLong("model_id", mat.getModelId());
                bundle.putString("bastidor", mat.getVin());
                bundle.putString("color", mat.getColor());
                bundle.putString("fechamatriculacion", mat.getPlateDate());
                bundle.putString("production_date", mat.getProduction_date());
                bundle.putString("codigomotor", mat.getMotorCode());

                bundle.putString("id_empresa", vidempresa);
                bundle.putInt("fleet", mat.getFleet());
                bundle.putInt("vehicle_type_id", mat.getVehicleTypeId());
                bundle.putInt("model_year", mat.getModelYear());
                bundle.putLong("warranty_date", mat.getWarrantyDate());
                bundle.putLong("warranty_extension_date", mat.getWarrantyExtensionDate());
                bundle.putLong("birth_date", mat.getBirth_date());
                bundle.putString("reception_id", vidrecepcion);
                bundle.putLong("brand_id", mat.getBrandId());
                // Long.valueOf needs vidempresa to be numeric text here.
                bundle.putLong("company_id", Long.valueOf(vidempresa));
                bundle.putString("vehicle_comments", mat.vehicle_comments);
                bundle.putLong("ClientCountryId", mat.country_id);
                intent.putExtras(bundle);
                startActivityForResult(intent, Globals.CODE_INFO_CLIENTE);
            }

        });

        tvOpenHeaderDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A static flag in Globals keeps a second date selector from opening; the
                // CODE_DATE_SELECTOR result sets it back.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(Agenda.this, DateSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fecha", sFecha);
                    bundle.putString("title", getString(R.string.title_schedule_date));
                    bundle.putBoolean("editable", true);
                    bundle.putInt("code", 76);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
                }
            }
        });
        Theme.setImageViewEnabled(this, btnClient, true);

        imgBrand = (ImageView) findViewById(R.id.imgBrand);
        imgBrand.setBackgroundColor(Theme.getBrandColor());
        // The logo loads only when the connection check passes. Picasso scales it into 400×400
        // with centerInside, and a brand colour in Globals gives it a white rounded background.
        if(Utils.checkInternetConnection(this))
        {
            if(!Globals.getvUserLogo(this).isEmpty())
            {
                String noBrandTexture = Globals.getvUserLogo(this);
                Picasso.with(this).load(Utils.getImageUrlEncode(noBrandTexture)).resize(400, 400).centerInside().into(imgBrand);
                if(!Globals.getvColor(this).isEmpty())
                {
                    imgBrand.setBackgroundResource(R.drawable.background_button);
                    GradientDrawable draw = (GradientDrawable) imgBrand.getBackground();
                    draw.setStroke(1, Color.WHITE);
                    draw.setColor(Color.WHITE);

                }
            }
            else imgBrand.setImageResource(R.drawable.btnmain);
        }
        imgBrand.setVisibility(View.VISIBLE);
        // Runs last because it recolours clHeader, hlviews, secondaryColors and the header
        // buttons, all looked up above.
        setBrandColor();

    }
    /**
     * Reads the "H:MM" slot duration from Globals and reports true only for slots under ten
     * minutes. For example, "0:05" gives time[0]=0, which is not above 0, then time[1]=5, which is
     * under 10, so true. "0:15" and "1:00" give false, and an unparsable part makes
     * Integer.valueOf throw, which the catch turns into false.
     */
    private boolean hasShortSlotDuration() {
        try {
            if (Globals.getvSlotDuration() != null && !Globals.getvSlotDuration().isEmpty()) {
                String[] time = Globals.getvSlotDuration().split(":");
                if (time.length > 0 && Integer.valueOf(time[0]) > 0)
                    return false;
                if (time.length > 1 && Integer.valueOf(time[1]) < 10)
                    return true;
            }
        } catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * Asks before switching role. Yes dismisses the progress dialog, returns "goToExScheduler" as
     * the result and finishes; both answers reset openfirst.
     */
    public void goToExScheduler() {
        // Mostrar dialog de confirmación
        DialogInterface.OnClickListener doOnClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();

                // The progress dialog is closed before finish so it does not outlive the activity
                // window.
                if (!Utils.checkActivityIsFinishing(Agenda.this) && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                Bundle b = new Bundle();
                b.putString("accion", "goToExScheduler");

                Intent result = new Intent();
                result.putExtras(b);

                setResult(Activity.RESULT_OK, result);
                finish();
            }
        };
        DialogInterface.OnClickListener noOnClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };
        Utils.showTwoButtonsMessage(Agenda.this, getString(R.string.change_to_mechanic), getString(R.string.si), doOnClick, getString(R.string.no), noOnClick, false);
    }
    /**
     * Requests the camera permission when missing; otherwise starts the reader once and records
     * the reader type from intentQr.
     */
    private void checkPermision() {

        if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, CAR_PERMISSION_CAMERA);

        } else {
            // ya lo tiene
            if(!bReadingOCR) {
                OCR.startReader(this);
                bReadingOCR = true;
                if(intentQr)
                    reader_type=Globals.CODE_QR_READER;
                else
                    reader_type=Globals.CODE_VIN_PLATE_READER;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled; a denied or empty result leaves the reader off.
        if (requestCode == CAR_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //se le ha concedido los permisos
                if(!bReadingOCR) {
                    OCR.startReader(this);
                    bReadingOCR = true;
                    if (intentQr)
                        reader_type = Globals.CODE_QR_READER;
                    else
                        reader_type = Globals.CODE_VIN_PLATE_READER;
                }
            }
        }
    }

    /**
     * Loads the caller's extras, fills the company spinner and starts the notification count and
     * first agenda load. Any exception in reading the extras is only printed, so missing extras
     * leave the defaults in place.
     */
    private void getBundle(){
        try {
            Bundle b = getIntent().getExtras();
            vidrecepcion = b.getString("IDRECEPCION");
            vidmatricula = b.getString("IDMATRICULA");
            vidempresa= b.getString("IDEMPRESA");
            if(b.getString("MATRICULA")!=null)
                vmatricula= b.getString("MATRICULA");
            bastidorws= b.getInt("bastidorws");

            // The new-reception button and finished checkbox start disabled; CarregarRecepcions
            // and lookup results enable them once a vehicle is loaded.
            btnuevo.setEnabled(false);
            if (!Globals.getvUserTextcolor(this).isEmpty()) {
                Theme.setImageButtonEnabled(this, btnuevo,false,Theme.getSecondaryColor(), Theme.getDisabledColor());
            } else {
                Theme.setImageButtonEnabled(this, btnuevo,false);
            }
            ckbfinalizada.setEnabled(false);
            if (!Globals.getvUserTextcolor(this).isEmpty()) {
                Theme.setImageViewEnabled(this, ckbfinalizada,false,Theme.getSecondaryColor(), Theme.getDisabledColor());
            } else {
                Theme.setImageViewEnabled(this, ckbfinalizada,false);
            }

            listaMarcas= (ArrayList<Brand>) b.getSerializable("marcas");
            empreses= (ArrayList<Empresa>) b.getSerializable("empreses");

            Serializable serRejectionReasons = b.getSerializable("rejection_reasons");
            // The instanceof check lets a missing or wrongly typed extra keep the empty default
            // list instead of failing the cast.
            if (serRejectionReasons != null && serRejectionReasons instanceof ArrayList<?>) {
                rejection_reasons = (ArrayList<MotivoRechazo>) serRejectionReasons;
            }

            Serializable serActionTypes = b.getSerializable("action_types");
            if (serActionTypes != null && serActionTypes instanceof ArrayList<?>) {
                action_types = (ArrayList<AveriaTipo>) serActionTypes;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Finds the spinner index of the caller's company, defaulting to 0. For example,
        // vidempresa "7" with company ids [3, 7] gives pos 1.
        int pos=0;
            // The adapter is built only once and filled from empreses in order, so spinner
            // positions index straight into empreses.
            if (empresa_adapter  == null) {
                empresa_adapter = new EmpresaAdapter(this);
                empresa_adapter.setNotifyOnChange(true);
                empresa_adapter.clear();

                for (int i = 0; i < empreses.size(); i++) {
                    if (vidempresa.equals(String.valueOf(empreses.get(i).getId())))
                        pos = i;
                    empresa_adapter.add(empreses.get(i));
                }

                // With exactly one company the spinner is hidden and its name is shown as plain
                // text instead.
                if (empreses.size() == 1) {
                    spempreses.setVisibility(View.GONE);
                    tvInfoEmpresa.setVisibility(View.VISIBLE);
                    tvInfoEmpresa.setText(empreses.get(0).getNombre());
                }
            }
            empresa_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
            spempreses.setAdapter(empresa_adapter);

            spempreses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Guards empreses.get against an empty list; the selected row becomes
                    // vidempresa.
                    if (empreses.size() > 0) {
                        vidempresa = String.valueOf(empreses.get(pos).getId());
                        // With no vehicle loaded the view reloads for the new company; with one
                        // loaded only the rentacar button is hidden until checkRentacarVisibility
                        // rechecks it.
                        if(vmatricula.isEmpty()) {
                            if (!bFirstLoad)
                                loading();

                            if(bOpenReceptions)
                                loadOpen();
                            else
                                loadAgenda();
                        }else{
                            btnRentacar.setVisibility(View.GONE);
                        }
                        checkRentacarVisibility();

                        // This second load request does nothing if the first one is still pending,
                        // because loadAgenda and loadOpen start only when their handler field is
                        // null.
                        if(bOpenReceptions)
                            loadOpen();
                        else
                            syncAgenda();

                        // A plate already typed is searched again for the newly selected company,
                        // unless a search is running.
                        if (!etMatricula.getText().toString().equalsIgnoreCase("") && !vBuscar) {
                            vBuscar = true;
                            bloadMatriculaAgenda = false;
                            bloadReceptionAgenda = false;
                            doBuscarMatricula(etMatricula.getText().toString().replace(" ", "").replace("-", ""));
                        }

                        if (isReceptionTypesAvailable())
                            btnReceptionType.setVisibility(View.VISIBLE);
                        else
                            btnReceptionType.setVisibility(View.GONE);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // setSelection makes the listener above run for the caller's company, which loads its
            // schedules.
            spempreses.setSelection(pos);

            empresa_adapter.notifyDataSetChanged();

            if (isReceptionTypesAvailable())
                btnReceptionType.setVisibility(View.VISIBLE);
            else
                btnReceptionType.setVisibility(View.GONE);

        loadNotificationsNotSeen();
        // Called with bFirstLoad true, this loads the agenda and keeps the week view.
        CarregarRecepcions(false);

    }

    /**
     * Shows the receptions progress dialog only when none is showing, so repeated calls keep a
     * single dialog; hideLoading clears it.
     */
    private void loading(){
        if (progressDialog == null) {
            DialogInterface.OnCancelListener cancel_listener=new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };

            progressDialog = Utils.showNewProgressDialog(Agenda.this, progressDialog, this.getResources().getString(R.string.cargandorecepciones));
        }

    }

    /**
     * Filters the loaded vehicle's receptions into datos and switches the screen to list mode. The
     * first call after onCreate only loads the agenda.
     */
    private void CarregarRecepcions(boolean bfinalizadas) {
        // The soft keyboard is hidden so the list is not covered after a search.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Keeps only receptions whose finished flag equals bfinalizadas. For example, finished
        // flags [true, false, false] with bfinalizadas false give two rows.
        if(recepciones!=null && !bFirstLoad) {
            datos.clear();
            for (int i = 0; i < recepciones.size(); i++) {
                Recepcion rr = recepciones.get(i);
                if (bfinalizadas && rr.getFinalizada())
                    datos.add(rr);
                else if (!bfinalizadas && !rr.getFinalizada())
                    datos.add(rr);
            }
            adaptador.notifyDataSetChanged();
        }

        // List mode hides the week view, its day and refresh controls and the open header, and
        // shows the list header and footer.
        if(!bFirstLoad){
            rlAgenda.setVisibility(View.GONE);
            mWeekView.setVisibility(View.GONE);
            btnrefresh.setVisibility(View.GONE);
            btnNextMonth.setVisibility(View.GONE);
            btnPrevMonth.setVisibility(View.GONE);
            tvCheckAll.setVisibility(View.GONE);
            chkAll.setVisibility(View.GONE);
            openHeader.setVisibility(View.GONE);
            llListHeaderOpen.setVisibility(View.GONE);
            llListHeader.setVisibility(View.VISIBLE);
            llListFooter.setVisibility(View.VISIBLE);

            // With a vehicle loaded, the new-reception button and finished checkbox become usable,
            // and the rentacar button is rechecked when mat has a rentacar entry.
            if (!vmatricula.equalsIgnoreCase("")) {
                ckbfinalizada.setEnabled(true);
                btnuevo.setEnabled(true);
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setImageButtonEnabled(this, btnuevo,true,Theme.getSecondaryColor(), Theme.getDisabledColor());
                } else {
                    Theme.setImageButtonEnabled(this, btnuevo,true);
                }
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setImageViewEnabled(this, ckbfinalizada,true,Theme.getSecondaryColor(), Theme.getDisabledColor());
                } else {
                    Theme.setImageViewEnabled(this, ckbfinalizada,true);
                }

                if (mat != null && mat.getRentacar() != null)
                    checkRentacarVisibility();
            }

            hideLoading();
        }else {
            // First call: clears the flag and loads the agenda, leaving the week view in place.
            bFirstLoad=false;
            loadAgenda();
        }
    }

    /**
     * Removes a deleted reception. It finds the first entry of recepciones with that id, drops it
     * from datos only if its finished flag matches the list showing, and then removes that index
     * from recepciones. If the flag does not match, pos stays -1 and recepciones is left as is.
     */
    private void DeleteRecepcio(String idRecepcion, boolean bfinalizadas) {
        if(recepciones!=null) {
            int pos = -1;
            for (int i = 0; i < recepciones.size(); i++) {
                Recepcion rr = recepciones.get(i);
                if (rr.getId().equals(idRecepcion)) {
                    if (bfinalizadas && rr.getFinalizada()) {
                        pos = i;
                        datos.remove(rr);
                        break;
                    } else if (!bfinalizadas && !rr.getFinalizada()) {
                        pos = i;
                        datos.remove(rr);
                        break;
                    }
                    // first matching id decides; no further search
                    break;
                }
            }
            if (pos >= 0 && recepciones.size() > pos)
                recepciones.remove(pos);
            adaptador.notifyDataSetChanged();
        }

        hideLoading();
    }



    /**
     * Starts a lookup by the typed text with no vehicle id. Clearing datos first keeps the old
     * vehicle's receptions from showing while it runs.
     */
    private void getMatricula(Boolean bNueva){
        datos.clear();
        adaptador.notifyDataSetChanged();

        handlerGetMatricula = new SyncHandlerGetMatricula(this,this);
        handlerGetMatricula.setMatricula(etMatricula.getText().toString());
        handlerGetMatricula.setId_empresa(vidempresa);
        handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", false,""));
        handlerGetMatricula.setNova(bNueva);
        handlerGetMatricula.start();
        intentQr = false;
        vBuscar = true;

        loading();
    }

    /**
     * Same lookup, but seeded with a known vehicle id, so the result is that exact vehicle rather
     * than every match for the text.
     */
    private void getMatriculaById(Boolean bNueva, Long id){
        datos.clear();
        adaptador.notifyDataSetChanged();

        handlerGetMatricula = new SyncHandlerGetMatricula(this,this);
        handlerGetMatricula.setMatricula(etMatricula.getText().toString());
        handlerGetMatricula.setId_empresa(vidempresa);
        handlerGetMatricula.setMat(new Vehicle(id, "", "", "", "", Long.valueOf(0), "", "", false,""));
        handlerGetMatricula.setNova(bNueva);
        handlerGetMatricula.start();
        intentQr = false;
        vBuscar = true;

        loading();
    }

    /**
     * Lookup by text with the only-plate flag set to 1; used when the plate data screen returns no
     * vehicle id.
     */
    private void getOnlyMatricula(Boolean bNueva){
        datos.clear();
        adaptador.notifyDataSetChanged();

        handlerGetMatricula = new SyncHandlerGetMatricula(this,this);
        handlerGetMatricula.setMatricula(etMatricula.getText().toString());
        handlerGetMatricula.setId_empresa(vidempresa);
        handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", false,""));
        handlerGetMatricula.setNova(bNueva);
        handlerGetMatricula.setOnlyPlate(1);
        handlerGetMatricula.start();

        intentQr = false;
        vBuscar = true;

        loading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==100){
            openfirst=true;
        }

        // The common check runs for every result before the request-specific branches below.
        Utils.checkResultAndSendClose(this, resultCode,false);

        // After the poll screen, the flow goes on to the rentacar step for the vehicle from the
        // delivery.
        if (requestCode == Globals.CODE_POLLS) {
            id_schedule=0;
            bRentacarFromDelivery = true;
            checkRentacar(rentacar_id);
        }
        if (requestCode == Globals.CODE_LEGAL_TEXT) {
            openfirst=true;
            if (droppyMenu != null) {

                droppyMenu.dismiss(true);
            }
        }

        // Plate data completed: the vehicle is looked up again with nova true, by id when one came
        // back, otherwise by plate only. A cancel goes back to agenda mode.
        if (requestCode == Globals.CODE_PLATE_DATA) {

            if((resultCode) == RESULT_OK) {
                Bundle extras;
                extras = data.getExtras();
                long id_matricula = extras.getLong("id_matricula");
                etMatricula.setText(extras.getString("matricula"));
                if (id_matricula > 0) {

                    etMatricula.setText(extras.getString("matricula"));
                    getMatriculaById(true, id_matricula);
                } else {
                    getOnlyMatricula(true);
                }
            }else {
                vBuscar = false;
                rlAgenda.setVisibility(View.VISIBLE);
                mWeekView.setVisibility(View.VISIBLE);
                btnrefresh.setVisibility(View.VISIBLE);
                btnNextMonth.setVisibility(View.VISIBLE);
                btnPrevMonth.setVisibility(View.VISIBLE);
                tvCheckAll.setVisibility(View.VISIBLE);
                chkAll.setVisibility(View.VISIBLE);

                llListHeader.setVisibility(View.GONE);
                llListFooter.setVisibility(View.GONE);
            }
        }
        // New vehicle form answered. On RESULT_OK with a vehicle id, local schedules with the same
        // plate or VIN get that id before the lookup. nova true makes the lookup result call
        // AddReception when id_schedule is above 0, and BuscarMatricula otherwise.
        if (requestCode == Globals.CODE_ADD_CLIENTE_MATRICULA) {
            if((resultCode) == RESULT_OK) {

                Bundle extras = data.getExtras();
                long id_matricula = extras.getLong("id_matricula");
                workfile_type = extras.getShort("workfile_type");
                if (id_matricula > 0) {
                    String vinU = extras.getString("vin");
                    updateSchedulesPlate(extras.getString("matricula"), vinU, id_matricula);
                }

                if (extras.getParcelable("schedule") != null) {

                    Bundle Bextras = data.getExtras();
                    WeekViewEvent schedule = Bextras.getParcelable("schedule");
                    if (schedule != null) {

                        id_schedule = schedule.getId();
                        etMatricula.setText(schedule.getMatricula());
                        String vin = extras.getString("vin");
                        // A schedule without a plate is searched by the VIN that came back.
                        if (schedule.getMatricula().length() == 0 && !vin.equalsIgnoreCase("")) {
                            etMatricula.setText(vin);
                        }

                        if (id_matricula > 0) {
                            getMatriculaById(true, id_matricula);
                        } else {

                            getOnlyMatricula(true);
                        }
                    }
                }else {
                    etMatricula.setText(extras.getString("matricula"));
                    if (id_matricula > 0) {

                        etMatricula.setText(extras.getString("matricula"));

                        getMatriculaById(true, id_matricula);
                    } else {

                        getOnlyMatricula(true);
                    }
                }

            }else {
                vBuscar = false;

                // On cancel the Theme colours are set again from Globals with the same chain as
                // onCreate, and the screen goes back to agenda mode.
                if (!Globals.getvColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                    if (!Globals.getvSecondaryColor(this).isEmpty())
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                    else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));

                } else if (!Globals.getvUserColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                        Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                        if (!Globals.getvUserSecondaryColor(this).isEmpty())
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                        else
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                    }
                } else {
                    Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                    Theme.setTextColor(Color.WHITE);
                    Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
                }


                setBrandColor();
                adaptador.notifyDataSetChanged();
                if (mat != null && mat.getRentacar() != null) {
                    checkRentacarVisibility();
                }


                rlAgenda.setVisibility(View.VISIBLE);
                mWeekView.setVisibility(View.VISIBLE);
                btnrefresh.setVisibility(View.VISIBLE);
                btnNextMonth.setVisibility(View.VISIBLE);
                btnPrevMonth.setVisibility(View.VISIBLE);
                tvCheckAll.setVisibility(View.VISIBLE);
                chkAll.setVisibility(View.VISIBLE);

                llListHeader.setVisibility(View.GONE);
                llListFooter.setVisibility(View.GONE);
            }
        }else if (requestCode == Globals.CODE_VEHICLES_AND_WORKFILES) {
            if((resultCode) == RESULT_OK) {

                Bundle extras = data.getExtras();

                // A chosen vehicle is looked up by its id, using the VIN as search text when it
                // has no plate.
                if (extras.getParcelable("vehicle") != null) {

                    Bundle Bextras = data.getExtras();
                    Vehicle e = Bextras.getParcelable("vehicle");
                    if (e != null) {

                        if (e.getPlate().compareTo("") == 0) {
                            etMatricula.setText(e.getVin());
                        } else {
                            etMatricula.setText(e.getPlate());
                        }
                        getMatriculaById(false, e.getId());
                    }
                } else if (extras.getParcelable("workfile") != null) {


                    // A chosen workfile is resolved through the current mat, not the workfile
                    // object, so mat must already hold the vehicle.
                    Workfile e = extras.getParcelable("workfile");
                    if (e != null) {
                        if (mat.getPlate().compareTo("") == 0) {
                            etMatricula.setText(mat.getVin());
                        } else {
                            etMatricula.setText(mat.getPlate());
                        }
                        getMatriculaById(false, mat.getId());
                    }

                } else if (extras.getInt("new") == 1) {

                    Intent bb = new Intent(Agenda.this, Pedirdatos.class);
                    Bundle b = new Bundle();
                    b.putBoolean("B600", b600);
                    b.putString("MATRICULA", etMatricula.getText().toString());
                    bb.putExtra("marcas", listaMarcas);
                    bb.putExtra("bastidorws", bastidorws);

                    bb.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                    bb.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                    bb.putExtras(b);
                    // Pedirdatos is started with request code 5, so its answer comes back through
                    // the requestCode == Globals.CODE_ADD_CLIENTE_MATRICULA branch above.
                    Agenda.this.startActivityForResult(bb, Globals.CODE_ADD_CLIENTE_MATRICULA);

                }

            }
        } else if (requestCode == Globals.CODE_PLATES_SCHEDULE) {
            if ((resultCode) == RESULT_OK) {

                Bundle extras = data.getExtras();

                if (extras.getParcelable("plate") != null) {

                    Bundle Bextras = data.getExtras();
                    Vehicle e = Bextras.getParcelable("plate");
                    if (e != null) {

                        if (e.getPlate().compareTo("") == 0) {
                            etMatricula.setText(e.getVin());
                        } else {
                            etMatricula.setText(e.getPlate());
                        }

                        // The vehicle chosen for a schedule is looked up with bloadMatriculaAgenda
                        // set, so its result starts a reception tied to scheduleTmp. Nothing
                        // starts when scheduleTmp is null.
                        bloadMatriculaAgenda = true;
                        if (scheduleTmp != null) {
                            this.id_schedule = scheduleTmp.getId();
                            handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
                            handlerGetMatricula.setMatricula(e.getPlate());
                            handlerGetMatricula.setId_empresa(this.vidempresa);
                            handlerGetMatricula.setMat(new Vehicle(e.getId(), "", "", "", "", 0L, "", "", false, ""));
                            handlerGetMatricula.setNova(false);
                            handlerGetMatricula.start();
                            intentQr = false;
                            vBuscar = true;
                            loading();
                        }
                    }
                } else if (extras.getString("new") != null) {

                    Intent bb = new Intent(Agenda.this, Pedirdatos.class);
                    Bundle b = new Bundle();
                    b.putBoolean("B600", b600);
                    b.putString("MATRICULA", etMatricula.getText().toString());
                    bb.putExtra("marcas", listaMarcas);
                    bb.putExtra("bastidorws", bastidorws);
                    bb.putExtra("schedule", scheduleTmp);
                    bb.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                    bb.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                    bb.putExtras(b);
                    Agenda.this.startActivityForResult(bb, Globals.CODE_ADD_CLIENTE_MATRICULA);

                }
            }

        } else if (requestCode == Globals.CODE_PLATES) {

            if ((resultCode) == RESULT_OK) {

                Bundle extras = data.getExtras();

                // A vehicle chosen from the plate list is loaded by id; a "new" answer opens the
                // new vehicle form instead.
                if (extras.getParcelable("plate") != null) {


                    Bundle Bextras = data.getExtras();
                    Vehicle e = Bextras.getParcelable("plate");
                    if (e != null) {

                        if (e.getPlate().compareTo("") == 0) {
                            etMatricula.setText(e.getVin());
                        } else {
                            etMatricula.setText(e.getPlate());
                        }
                        getMatriculaById(false, e.getId());
                    }

                } else if (extras.getString("new") != null) {

                    Intent bb = new Intent(Agenda.this, Pedirdatos.class);
                    Bundle b = new Bundle();
                    b.putBoolean("B600", b600);
                    b.putString("MATRICULA", etMatricula.getText().toString());
                    bb.putExtra("marcas", listaMarcas);
                    bb.putExtra("bastidorws", bastidorws);

                    bb.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                    bb.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                    bb.putExtras(b);
                    Agenda.this.startActivityForResult(bb, Globals.CODE_ADD_CLIENTE_MATRICULA);

                }

            }
        } else if (requestCode == Globals.CODE_SCHEDULE_COMPANY) {
            // Runs even when resultCode is not RESULT_OK, as long as data carries a schedule.
            if (data != null) {


                Bundle extras;
                extras = data.getExtras();
                if (extras != null && extras.getParcelable("schedule") != null) {

                    Bundle Bextras = data.getExtras();
                    WeekViewEvent schedule = Bextras.getParcelable("schedule");
                    if (schedule != null) {

                        int posempresa = spempreses.getSelectedItemPosition();
                        long empresaid = empreses.get(posempresa).getId();

                        if (empresaid != schedule.getIdCompany()) {
                            // Switches the spinner to the schedule's company; the last match wins,
                            // and rpos stays 0 when no id matches. The update result then calls
                            // checkEventData again with the now-assigned event.
                            int rpos = 0;
                            for (int i = 0; i < empreses.size(); i++) {
                                if (schedule.getIdCompany() == empreses.get(i).getId()) {
                                    rpos = i;
                                }
                            }

                            spempreses.setSelection(rpos);
                        }

                        this.id_schedule = schedule.getId();
                        handlerUpdateScheduleCompany = new SyncHandlerUpdateScheduleCompany(Agenda.this, Agenda.this);
                        handlerUpdateScheduleCompany.setId(schedule.getId());
                        handlerUpdateScheduleCompany.setIdCompany(schedule.getIdCompany());
                        handlerUpdateScheduleCompany.setEvent(schedule);
                        handlerUpdateScheduleCompany.start();
                        loading();
                    }
                }


            }
        }else if(requestCode==Globals.CODE_INFO_CLIENTE){
            // Cleared first so the client button works again whatever came back.
            bClientDataShown=false;
            if (data != null) {
                Bundle extras;
                extras = data.getExtras();
                long client_id = 0;
                // A client id replaces mat's only when it is above 0, so an answer without a new
                // client keeps the existing one.
                if(extras.containsKey("client_id")) {
                    client_id = Long.valueOf(extras.getLong("client_id"));
                    if(client_id>0){
                        mat.setClientId(client_id);
                    }
                }

                mat.setFirstname(extras.getString("vcf1"));
                mat.setLastname(extras.getString("vapellido1"));
                mat.setSecondlastname(extras.getString("vapellido2"));
                mat.setTelephone(extras.getString("vTelefono"));
                mat.setCompany(extras.getString("vEmpresa"));
                mat.setCity(extras.getString("vPoblacion"));
                mat.setPostalCode(extras.getString("vCP"));
                mat.setState(extras.getString("vProvincia"));
                mat.setCountry(extras.getString("vCountry"));
                mat.setCountryId(extras.getLong("vCountryId"));
                mat.setMobile(extras.getString("vMovil"));
                mat.setVatNumber(extras.getString("vNif"));
                mat.setAddress(extras.getString("vDireccion"));
                mat.setAddress_extension(extras.getString("vAddress_extension"));
                mat.setMail(extras.getString("vCorreo"));
                mat.setVin(extras.getString("vbastidor"));
                mat.setFleet(extras.getInt("fleet"));
                mat.setMotorCode(extras.getString("vMotorCode"));
                mat.lang = extras.getString("lang");
                mat.send_commercial = (short) extras.getInt("send_commercial");
                mat.contact_method = (short) extras.getInt("contact_method");
                mat.contact_method_mail = extras.getShort("contact_method_mail");
                mat.contact_method_telephone = extras.getShort("contact_method_telephone");
                mat.contact_method_sms = extras.getShort("contact_method_sms");
                mat.contact_method_postal_mail = extras.getShort("contact_method_postal_mail");
                mat.contact_method_whatsapp = extras.getShort("contact_method_whatsapp");
                mat.client_type = extras.getShort("client_type");
                mat.vehicle_comments = extras.getString("vehicle_comments");
                mat.client_comments = extras.getString("client_comments");

                // The plate date is set only from a positive timestamp; the production date is
                // converted only when the vlicense_production_date string is non-empty.
                long license_plate_date = extras.getLong("license_plate_date");
                if (license_plate_date > 0) {
                    mat.setPlateDate(Utils.getStringDateFromTimestampNoTimeZone(license_plate_date));
                }
                long plate_date = extras.getLong("license_production_date");


                if(extras.getString("vlicense_production_date").compareTo("")!=0){

                    mat.setProduction_date(Utils.getStringDateFromTimestamp(plate_date));
                }

                long warranty_date = extras.getLong("warranty_date");
                mat.setWarrantyDate(warranty_date);

                long warranty_extension_date = extras.getLong("warranty_extension_date");
                mat.setWarrantyExtensionDate(warranty_extension_date);

                long birth_date = extras.getLong("birth_date");
                mat.setBirth_date(birth_date);

                String mmodelyear = extras.getString("vModelYear");
                // A missing or empty model year stores 0; otherwise the string must parse as an
                // int.
                if ((mmodelyear == null) || (mmodelyear.equals(""))) {
                    mat.setModelYear(0);
                } else {
                    mat.setModelYear(Integer.parseInt(extras.getString("vModelYear")));
                }

                //Mostramos los datos desde el pedir datos
                tvClientDataClientName.setText(getResources().getString(R.string.nombre)+" : ");
                tvClientName.setText(mat.getFirstname());

                // For these two DMS types the client screen also edits vehicle fields, so brand,
                // model, plate, colour and motor data are copied back and shown.
                if(Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")){
                    mat.setBrandId(extras.getLong("vBrandId"));
                    mat.setBrand(extras.getString("vMarca"));
                    mat.setModelId(extras.getLong("vModelId"));
                    mat.setModel(extras.getString("vModel"));
                    mat.setPlate(extras.getString("vPlate"));
                    mat.setUrlDesperfectos(extras.getString("url_damages"));



                    tvClientDataVehicleBrand.setText(getString(R.string.Marca)+" : ");
                    tvBrand.setText(extras.getString("vMarca"));

                    tvClientDataVehicleModel.setText(getString(R.string.Modelo)+" : ");
                    tvModel.setText(extras.getString("vModel"));

                    etMatricula.setText(extras.getString("vPlate"));
                    mat.setColor(extras.getString("vcolor"));
                    mat.setTechicalModel(extras.getString("vModelotaller"));
                    mat.setMotorCode(extras.getString("vMotorCode"));

                    mat.setCodeMotorType(extras.getString("vCodeMotorType"));
                    mat.setMotorTypeId(extras.getLong("vMotorTypeId"));

                }

                // client_type 0 shows the last-name row; any other type hides it.
                if(mat.client_type==0){
                    tvClientDataclientLastname.setVisibility(View.VISIBLE);
                    tvClientLastname.setVisibility(View.VISIBLE);
                    tvClientDataclientLastname.setText(getResources().getString(R.string.apellido1)+" : ");
                    tvClientLastname.setText(mat.getLastname());
                }else{
                    tvClientDataclientLastname.setVisibility(View.GONE);
                    tvClientLastname.setVisibility(View.GONE);
                }

                tvClientDataclientMail.setText(getResources().getString(R.string.email)+" : ");
                tvClientMail.setText(mat.getMail());
                tvClientDataclientPhone.setText(getResources().getString(R.string.telefono)+" : ");
                tvClientPhone.setText(mat.getTelephone());
            }

            // When the vehicle had no client, a confirmed client screen continues straight into
            // the reception.
            if(bNewClient){
                if(resultCode == RESULT_OK){
                    bNewClient=false;
                    AddReception(false);
                }
            }
        } else if (requestCode == Globals.CODE_CAMERA_SHOT_REQUEST) {
            // The reader is marked idle before processing, so a new scan can start even if
            // processing fails.
            bReadingOCR=false;
            if(resultCode == RESULT_OK) {
                OCR.readerProcess(this);
            }
        } else if (requestCode == 25) {

            if (!Globals.getvColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                if (!Globals.getvSecondaryColor(this).isEmpty())
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                else
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));

            } else if (!Globals.getvUserColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                    if (!Globals.getvUserSecondaryColor(this).isEmpty())
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                    else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                }
            } else {
                Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                Theme.setTextColor(Color.WHITE);
                Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
            }

            setBrandColor();
            adaptador.notifyDataSetChanged();
            if (mat != null && mat.getRentacar() != null) {
                checkRentacarVisibility();
            }


            if (data != null) {
                Bundle extras;
                extras = data.getExtras();
                // A positive refresh value sets changecolor, so the next events result flips the
                // tapped event's out-of-workshop colour.
                if(extras.containsKey("refresh")) {
                    if (extras.getInt("refresh") > 0) {
                        changecolor=true;
                        syncAgenda();
                    }
                }

            }
        } else if (requestCode == Globals.CODE_DATE_SELECTOR) {
            Globals.CODE_DATE_SELECTOR_FLAG =true;
            if(resultCode == RESULT_OK) {
                Bundle extras;
                if (data != null) {
                    extras = data.getExtras();
                    if(extras != null){

                        String fecha = extras.getString("fecha");

                        Date d =  Utils.geDateFromString(fecha);

                        if (d!=null){
                            int dia = Integer.parseInt((String) DateFormat.format("dd",d));
                            // Date.getYear counts from 1900, hence the +1900; getMonth is 0-based
                            // like Calendar.MONTH, and the day comes from formatting "dd".
                            dataEvents.set(Calendar.YEAR,d.getYear()+1900);
                            dataEvents.set(Calendar.MONTH,d.getMonth());
                            dataEvents.set(Calendar.DAY_OF_MONTH, dia);
                        }
                        tvOpenHeaderDate.setText(Utils.getDateTimeFormat(Utils.geDateFromString(fecha),this));
                        sFecha = fecha;
                        if(bOpenReceptions) {
                            loadOpen();
                        }else {
                            syncAgenda();
                        }
                    }
                }
            }
        }else if (requestCode == Globals.CODE_DELIVERY) {

            if (!Globals.getvColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                if (!Globals.getvSecondaryColor(this).isEmpty())
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                else
                    Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));

            } else if (!Globals.getvUserColor(this).isEmpty()) {
                Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                    if (!Globals.getvUserSecondaryColor(this).isEmpty())
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                    else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                }
            } else {
                Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                Theme.setTextColor(Color.WHITE);
                Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
            }

            // Any delivery result ends the search and allows a new delivery to be opened from the
            // agenda.
            vBuscar=false;
            bDeliveryShown = false;
            if (resultCode == RESULT_OK) {
                syncAgenda();
                Bundle extras = data.getExtras();

                int polls = extras.getInt("polls");
                short poll_sender = extras.getShort("poll_sender");
                workfile_id =extras.getLong("workfile_id");
                brand_id =extras.getLong("brand_id");
                company_id =extras.getLong("company_id");
                short acceptance_contact_method = extras.getShort("acceptance_contact_method");


                // rentacar_id changes only when the result holds a non-zero id; otherwise the
                // earlier value is kept.
                if (extras.getLong("rentacar_id") != 0) {
                    rentacar_id = extras.getLong("rentacar_id");
                }
                // Contact method 0 checks for a poll first, and the poll result then goes on to
                // the rentacar step; any other method skips the poll.
                if (acceptance_contact_method == 0) {
                    checkPoll(workfile_id, brand_id, company_id);
                }else {
                    id_schedule=0;
                    bRentacarFromDelivery = true;
                    checkRentacar(rentacar_id);
                }

            } else {
                // A cancelled delivery goes back to agenda mode without reloading.
                id_schedule=0;
                showCalendar();
            }
        }
        else if (requestCode == Globals.CODE_NOTIFICATIONS) {
            openfirst=true;
            if (resultCode == RESULT_OK) {
                tvBell.setVisibility(View.GONE);
            }
        }
        else if (requestCode == Globals.CODE_QUOTATION) {
            if (data != null) {
                boolean quotation_status = data.getExtras().getBoolean("quotation_status");
                // OK starts the reception from the quotation and passes on the quotation_status
                // flag; a cancel ends the search and hides the dialog.
                if (resultCode == RESULT_OK) {
                    AddReceptionFromQuotation(false, quotation_status);
                } else if (resultCode == RESULT_CANCELED) {
                    hideLoading();
                    vBuscar = false;
                }
            }
        }
        else if (requestCode == Globals.CODE_RENTACAR) {
            if (data != null) {
                if (!Globals.getvColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvColor(this)));
                    if (!Globals.getvSecondaryColor(this).isEmpty())
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvSecondaryColor(this)));
                    else
                        Theme.setSecondaryColor(Color.parseColor(Globals.getvColor(this)));

                } else if (!Globals.getvUserColor(this).isEmpty()) {
                    Theme.setBrandColor(Color.parseColor(Globals.getvUserColor(this)));
                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                        Theme.setTextColor(Color.parseColor(Globals.getvUserTextcolor(this)));
                        if (!Globals.getvUserSecondaryColor(this).isEmpty())
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserSecondaryColor(this)));
                        else
                            Theme.setSecondaryColor(Color.parseColor(Globals.getvUserColor(this)));
                    }
                } else {
                    Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
                    Theme.setTextColor(Color.WHITE);
                    Theme.setSecondaryColor(ContextCompat.getColor(this, R.color.selected_list_item));
                }

                Bundle extras = data.getExtras();

                // A rentacar result of type 1 with status 1 hides the rentacar button and blocks
                // it; any other result shows it. The agenda is reloaded either way.
                if(extras.getShort("rentacarType") == 1  && extras.getShort("rentacarStatus") == 1){
                    btnRentacar.setVisibility(View.GONE);
                    bshowRentacar=false;
                }else{
                    btnRentacar.setVisibility(View.VISIBLE);
                    bshowRentacar=true;
                }

                loadAgenda();
            }
        }
    }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        // A successful result is matched to its request by reference comparison with the handler
        // fields. Each branch reads that handler's output and moves the flow on.
        if (success) {
            if (handler == handlerDeleteRecepcion) {
                // vFinalizada says which list is showing, and DeleteRecepcio removes the row only
                // from that list.
                DeleteRecepcio(handlerDeleteRecepcion.getId_ra_recepcion(), vFinalizada.equalsIgnoreCase("T"));
                recepciones_deleted.add(handlerDeleteRecepcion.getId_ra_recepcion());
            } else if (handler == handlerLogout) {

                hideLoading();
                startActivity(new Intent(this, Login.class));
                finish();
            } else if (handler == handlerUpdateScheduleCompany) {
                // The event now has a company, so checkEventData goes on into processEventData.
                checkEventData(handlerUpdateScheduleCompany.getEvent());
                hideLoading();
            } else if (handler == handlerCheckMatricula) {
                // Several vehicles for the schedule's plate open a chooser; scheduleTmp keeps the
                // schedule so the choice can be tied to it.
                if (handlerCheckMatricula.getMatricules() != null && handlerCheckMatricula.getMatricules().size() > 0) {
                    hideLoading();
                    // Check if the plate matches with several vehicles
                    scheduleTmp = handlerCheckMatricula.getSchedule();
                    Intent intent = new Intent(this, Plates.class);
                    intent.putExtra("plates", handlerCheckMatricula.getMatricules());
                    startActivityForResult(intent, Globals.CODE_PLATES_SCHEDULE);
                    vBuscar = false;
                } else {
                    // One vehicle found: the client panel is filled and a reception starts for the
                    // schedule. None found: the client and vehicle are created from the schedule's
                    // data.
                    if (handlerCheckMatricula.getMat() != null) {
                        mat = handlerCheckMatricula.getMat();
                        recepciones = handlerCheckMatricula.getMat().getRecepciones();
                        vidmatricula = String.valueOf(handlerCheckMatricula.getMat().getId());

                        vmatricula = mat.getPlate();
                        if (vmatricula.equalsIgnoreCase("")) {
                            vmatricula = etMatricula.getText().toString();
                        }

                        tvClientDataVehicleBrand.setText(getString(R.string.Marca) + " : ");
                        tvBrand.setText(mat.getBrand());

                        tvClientDataVehicleModel.setText(getString(R.string.Modelo) + " : ");
                        tvModel.setText(mat.getModel());

                        if (mat.getScheduleId() > 0) {
                            tvClientDataVehicleSchedule.setText(getString(R.string.title_schedule_date) + " : ");
                            tvScheduleDate.setText(Utils.getDateTimeFormatTime(mat.getStartDate(), this));
                            tvClientDataScheduleTitle.setVisibility(View.VISIBLE);
                            vClientDataScheduleLine.setVisibility(View.VISIBLE);
                            tvClientDataVehicleSchedule.setVisibility(View.VISIBLE);
                            tvScheduleDate.setVisibility(View.VISIBLE);
                        } else {
                            tvClientDataVehicleSchedule.setText("");
                            tvScheduleDate.setText("");
                            tvClientDataScheduleTitle.setVisibility(View.GONE);
                            vClientDataScheduleLine.setVisibility(View.GONE);
                            tvClientDataVehicleSchedule.setVisibility(View.GONE);
                            tvScheduleDate.setVisibility(View.GONE);
                        }

                        tvClientDataClientName.setText(getString(R.string.nombre) + " : ");
                        tvClientName.setText(mat.getFirstname());

                        if (mat.client_type == 0) {
                            tvClientDataclientLastname.setVisibility(View.VISIBLE);
                            tvClientLastname.setVisibility(View.VISIBLE);
                            tvClientDataclientLastname.setText(getString(R.string.apellido1) + " : ");
                            tvClientLastname.setText(mat.getLastname());
                        } else {
                            tvClientDataclientLastname.setVisibility(View.GONE);
                            tvClientLastname.setVisibility(View.GONE);
                        }
                        tvClientDataclientMail.setText(getString(R.string.email) + " : ");
                        tvClientMail.setText(mat.getMail());

                        tvClientDataclientPhone.setText(getString(R.string.telefono) + " : ");
                        tvClientPhone.setText(mat.getTelephone());

                        id_schedule = handlerCheckMatricula.getSchedule().getId();
                        AddReception(false);
                    } else {
                        AddClienteMatriculaSchedule(handlerCheckMatricula.getSchedule());
                    }
                }
            } else if (handler == handlerGetMatricula) {
                // Several vehicles for the text open a chooser and end the search here.
                if (handlerGetMatricula.getMatricules() != null && handlerGetMatricula.getMatricules().size() > 0) {
                    hideLoading();
                    // Check if the plate matches with several vehicles
                    Intent intent = new Intent(this, Plates.class);
                    intent.putExtra("plates", handlerGetMatricula.getMatricules());
                    startActivityForResult(intent, Globals.CODE_PLATES);
                    vBuscar = false;
                } else {
                    // showLicensePlateDeleted sets mat back to null, so loadVehicleData then takes
                    // its empty branch: it clears the panel, vmatricula, vidmatricula, id_schedule
                    // and vBuscar and hides the dialog.
                    if (handlerGetMatricula.getMat() != null && handlerGetMatricula.getMat().getDeleted()) {
                        mat = handlerGetMatricula.getMat();
                        vmatricula = handlerGetMatricula.getMatricula();
                        showLicensePlateDeleted();
                        loadVehicleData(mat);
                    } else {
                        // A known vehicle without a client asks the user to link one; the client
                        // screen's OK then continues into a reception through bNewClient.
                        if (handlerGetMatricula.getMat() != null && handlerGetMatricula.getMat().getClientId() == 0 && handlerGetMatricula.getMat().getId() > 0) {
                            mat = handlerGetMatricula.getMat();
                            vBuscar = false;
                            hideLoading();

                            bNewClient = true;
                            // The prompt is skipped only for a blacklisted vehicle with no brand;
                            // for example, a blacklisted vehicle with brand id 4 still gets it.
                            if (!mat.getBlackList() || mat.getBrandId() > 0) {
                                DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        Intent intent = new Intent(Agenda.this, Infodatoscliente.class);
                                        intent.putExtra("IDCLIENTE", mat.getClientId());
                                        intent.putExtra("ClientNombre", mat.getFirstname());
                                        intent.putExtra("ClientEmpresa", mat.getCompany());
                                        intent.putExtra("ClientPoblacion", mat.getCity());
                                        intent.putExtra("ClientCP", mat.getPostalCode());
                                        intent.putExtra("ClientProvincia", mat.getState());
                                        intent.putExtra("ClientCountry", mat.getCountry());
                                        intent.putExtra("ClientMovil", mat.getMobile());
                                        intent.putExtra("ClientCif", mat.getVatNumber());
                                        intent.putExtra("ClientApellido1", mat.getLastname());
                                        intent.putExtra("ClientApellido2", mat.getSecondlastname());
                                        intent.putExtra("ClientTelefono", mat.getTelephone());
                                        intent.putExtra("ClientDireccion", mat.getAddress());
                                        intent.putExtra("ClientAddress_extension", mat.getAddress_extension());
                                        intent.putExtra("ClientMail", mat.getMail());
                                        intent.putExtra("ClientLang", mat.lang);
                                        intent.putExtra("ClientContactMethod", mat.contact_method);
                                        intent.putExtra("ClientSendCommercial", mat.send_commercial);

                                        intent.putExtra("contact_method_mail", mat.contact_method_mail);
                                        intent.putExtra("contact_method_telephone", mat.contact_method_telephone);
                                        intent.putExtra("contact_method_sms", mat.contact_method_sms);
                                        intent.putExtra("contact_method_postal_mail", mat.contact_method_postal_mail);
                                        intent.putExtra("contact_method_whatsapp", mat.contact_method_whatsapp);

                                        intent.putExtra("client_type", mat.client_type);
                                        intent.putExtra("client_comments", mat.client_comments);
                                        intent.putExtra("CodeMotorType", mat.getCodeMotorType());
                                        intent.putExtra("MotorTypeId", mat.getMotorTypeId());
                                        if(mat.getRead_only() == 1) {
                                            intent.putExtra("readonly", true);
                                        }
                                        Bundle extras = new Bundle();
                                        extras.putString("matricula", mat.getPlate());
                                        extras.putString("id_matricula", String.valueOf(mat.getId()));
                                        extras.putString("modelo_taller", mat.getTechnicalModel());
                                        extras.putString("marca", mat.getBrand());
                                        extras.putString("modelo", mat.getModel());
                                        extras.putString("bastidor", mat.getVin());
                                        extras.putString("color", mat.getColor());
                                        extras.putString("fechamatriculacion", mat.getPlateDate());
                                        extras.putString("production_date", mat.getProduction_date());
                                        extras.putString("codigomotor", mat.getMotorCode());
                                        extras.putString("id_empresa", vidempresa);
                                        extras.putInt("fleet", mat.getFleet());
                                        extras.putInt("vehicle_type_id", mat.getVehicleTypeId());
                                        extras.putInt("model_year", mat.getModelYear());
                                        extras.putLong("warranty_date", mat.getWarrantyDate());
                                        extras.putLong("warranty_extension_date", mat.getWarrantyExtensionDate());
                                        extras.putLong("birth_date", mat.getBirth_date());
                                        extras.putString("reception_id", vidrecepcion);
                                        extras.putLong("brand_id", mat.getBrandId());
                                        extras.putLong("model_id", mat.getModelId());
                                        extras.putInt("company_id", Integer.valueOf(vidempresa));
                                        extras.putString("vehicle_comments", mat.vehicle_comments);
                                        extras.putLong("ClientCountryId", mat.getCountryId());

                                        intent.putExtras(extras);
                                        startActivityForResult(intent, Globals.CODE_INFO_CLIENTE);
                                    }
                                };

                                Utils.showMessage(getString(R.string.title_link_vehicle_to_client), getString(R.string.title_ok), this, acceptListener);
                            }
                        } else {
                            vmatricula = handlerGetMatricula.getMatricula();
                            // Vehicles with a DMS id skip this block, so mat is not replaced here
                            // and the id 0 case below can offer to load the DMS data.
                            if (handlerGetMatricula.getMat() != null && (handlerGetMatricula.getMat().dms_id == null || handlerGetMatricula.getMat().dms_id.isEmpty())) {
                                mat = handlerGetMatricula.getMat();
                                // A blacklisted vehicle or one without a brand opens PlateData
                                // first; that result looks the vehicle up again with nova true.
                                if (!handlerGetMatricula.getMat().getBlackList() && handlerGetMatricula.getMat().getBrandId() != 0) {
                                    recepciones = handlerGetMatricula.getMat().getRecepciones();
                                    vidmatricula = String.valueOf(handlerGetMatricula.getMat().getId());

                                    vmatricula = mat.getPlate();
                                    if (handlerGetMatricula.getMat().getRentacar() != null) {
                                        rentacarBranchId = handlerGetMatricula.getMat().getRentacar().getBranch_id();
                                    }

                                    loadVehicleData(mat);
                                } else {
                                    // Blacklisted vehicle or vehicle without brand: complete the plate data first
                                    Intent intent = new Intent(this, PlateData.class);

                                    Bundle extras = new Bundle();
                                    extras.putParcelable("plate", mat);
                                    intent.putExtra("marcas", listaMarcas);
                                    intent.putExtra("bastidorws", bastidorws);
                                    intent.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());

                                    intent.putExtras(extras);
                                    startActivityForResult(intent, Globals.CODE_PLATE_DATA);
                                    hideLoading();
                                    vBuscar = false;
                                    return;
                                }
                            }
                            vBuscar = false;

                            // Only one follow-up runs, chosen in this order: schedule reception,
                            // open-list report, return of the open reception, closed-reception
                            // report, then a plain search.
                            if (bloadMatriculaAgenda) {
                                // A geocar link accepted earlier is marked on mat and consumed, so
                                // it applies to this reception only.
                                if (last_geocar_id > 0) {
                                    mat.link_geocar = true;
                                    last_geocar_id = 0;
                                }
                                AddReception(false);
                            } else if (bloadReceptionAcceptance) {
                                bloadReceptionAcceptance = false;
                                loadClosedReceptions(String.valueOf(id_recepcion));
                                hideLoading();
                            } else if (bloadReceptionAgenda) {
                                loadAgendaReception();
                                hideLoading();
                            } else if (bloadClosedReceptionAgenda) {
                                loadClosedReceptions(String.valueOf(id_recepcion));
                                bloadClosedReceptionAgenda = false;
                            } else {
                                // A vehicle id of 0 means the text matched no stored vehicle, so
                                // the new-vehicle question is asked.
                                if (handlerGetMatricula.getMat() != null && handlerGetMatricula.getMat().getId() == 0) {
                                    showNovaMatricula(handlerGetMatricula.getMat());
                                } else {
                                    btnuevo.setEnabled(true);
                                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                                        Theme.setImageButtonEnabled(this, btnuevo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                                    } else {
                                        Theme.setImageButtonEnabled(this, btnuevo, true);
                                    }
                                    ckbfinalizada.setEnabled(true);
                                    if (!Globals.getvUserTextcolor(this).isEmpty()) {
                                        Theme.setImageViewEnabled(this, ckbfinalizada, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                                    } else {
                                        Theme.setImageViewEnabled(this, ckbfinalizada, true);
                                    }

                                    if (mat != null && mat.getRentacar() != null) {
                                        checkRentacarVisibility();
                                    }

                                    if (bloadMatriculaAgenda) {
                                        AddReception(false);
                                    } else if (handlerGetMatricula.isNova()) {
                                        if (id_schedule > 0) {
                                            AddReception(false);
                                        } else {
                                            BuscarMatricula(handlerGetMatricula.getMat().getPlate().compareTo("") == 0 ? handlerGetMatricula.getMat().getVin() : handlerGetMatricula.getMat().getPlate());
                                        }
                                    } else {
                                        // A plain search shows the vehicle's receptions in list
                                        // mode, with the finished filter reset.
                                        if (handlerGetMatricula.getMat().getPlate().compareTo("") == 0) {
                                            etMatricula.setText(handlerGetMatricula.getMat().getVin());
                                        } else {
                                            etMatricula.setText(handlerGetMatricula.getMat().getPlate());
                                        }
                                        resetClosedCheck();

                                        if (handlerGetMatricula.getMat() != null && handlerGetMatricula.getMat().getId() > 0) {
                                            mat = handlerGetMatricula.getMat();
                                            loadVehicleData(mat);
                                        }

                                        CarregarRecepcions(false);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (handler == handlerSearchVehiclesAndWorkfiles) {
                // The chooser opens when the vehicles list has entries, or when workfiles came
                // back without a single vehicle.
                if ((handlerSearchVehiclesAndWorkfiles.vehicles != null && handlerSearchVehiclesAndWorkfiles.vehicles.size() > 0)
                    || ((handlerSearchVehiclesAndWorkfiles.workfiles != null && handlerSearchVehiclesAndWorkfiles.workfiles.size() > 0) && handlerSearchVehiclesAndWorkfiles.vehicle == null)) {
                    hideLoading();
                    // Check if the plate matches with several vehicles
                    Intent intent = new Intent(this, VehiclesAndWorkfiles.class);
                    intent.putExtra("filter", etMatricula.getText().toString());
                    intent.putExtra("vehicles", handlerSearchVehiclesAndWorkfiles.vehicles);
                    intent.putExtra("workfiles", handlerSearchVehiclesAndWorkfiles.workfiles);
                    startActivityForResult(intent, Globals.CODE_VEHICLES_AND_WORKFILES);
                    vBuscar = false;
                } else {
                    if (handlerSearchVehiclesAndWorkfiles.vehicle != null && handlerSearchVehiclesAndWorkfiles.vehicle.getDeleted()) {
                        mat = handlerSearchVehiclesAndWorkfiles.vehicle;
                        vmatricula = handlerSearchVehiclesAndWorkfiles.filter;
                        showLicensePlateDeleted();
                        loadVehicleData(mat);
                    } else {
                        if (handlerSearchVehiclesAndWorkfiles.vehicle != null && handlerSearchVehiclesAndWorkfiles.vehicle.getClientId() == 0 && handlerSearchVehiclesAndWorkfiles.vehicle.getId() > 0) {
                            mat = handlerSearchVehiclesAndWorkfiles.vehicle;
                            vBuscar = false;
                            hideLoading();
                            bNewClient = true;
                            if (!mat.getBlackList() || mat.getBrandId() > 0) {
                                DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        Intent intent = new Intent(Agenda.this, Infodatoscliente.class);
                                        intent.putExtra("IDCLIENTE", mat.getClientId());
                                        intent.putExtra("ClientNombre", mat.getFirstname());
                                        intent.putExtra("ClientEmpresa", mat.getCompany());
                                        intent.putExtra("ClientPoblacion", mat.getCity());
                                        intent.putExtra("ClientCP", mat.getPostalCode());
                                        intent.putExtra("ClientProvincia", mat.getState());
                                        intent.putExtra("ClientCountry", mat.getCountry());
                                        intent.putExtra("ClientMovil", mat.getMobile());
                                        intent.putExtra("ClientCif", mat.getVatNumber());
                                        intent.putExtra("ClientApellido1", mat.getLastname());
                                        intent.putExtra("ClientApellido2", mat.getSecondlastname());
                                        intent.putExtra("ClientTelefono", mat.getTelephone());
                                        intent.putExtra("ClientDireccion", mat.getAddress());
                                        intent.putExtra("ClientAddress_extension", mat.getAddress_extension());
                                        intent.putExtra("ClientMail", mat.getMail());
                                        intent.putExtra("ClientLang", mat.lang);
                                        intent.putExtra("ClientContactMethod", mat.contact_method);
                                        intent.putExtra("ClientSendCommercial", mat.send_commercial);

                                        intent.putExtra("contact_method_mail", mat.contact_method_mail);
                                        intent.putExtra("contact_method_telephone", mat.contact_method_telephone);
                                        intent.putExtra("contact_method_sms", mat.contact_method_sms);
                                        intent.putExtra("contact_method_postal_mail", mat.contact_method_postal_mail);
                                        intent.putExtra("contact_method_whatsapp", mat.contact_method_whatsapp);

                                        intent.putExtra("client_type", mat.client_type);
                                        intent.putExtra("client_comments", mat.client_comments);
                                        intent.putExtra("CodeMotorType", mat.getCodeMotorType());
                                        intent.putExtra("MotorTypeId", mat.getMotorTypeId());
                                        if(mat.getRead_only() == 1) {
                                            intent.putExtra("readonly", true);
                                        }

                                        Bundle extras = new Bundle();
                                        extras.putString("matricula", mat.getPlate());
                                        extras.putString("id_matricula", String.valueOf(mat.getId()));
                                        extras.putString("modelo_taller", mat.getTechnicalModel());
                                        extras.putString("marca", mat.getBrand());
                                        extras.putString("modelo", mat.getModel());
                                        extras.putString("bastidor", mat.getVin());
                                        extras.putString("color", mat.getColor());
                                        extras.putString("fechamatriculacion", mat.getPlateDate());
                                        extras.putString("production_date", mat.getProduction_date());
                                        extras.putString("codigomotor", mat.getMotorCode());
                                        extras.putString("id_empresa", vidempresa);
                                        extras.putInt("fleet", mat.getFleet());
                                        extras.putInt("vehicle_type_id", mat.getVehicleTypeId());
                                        extras.putInt("model_year", mat.getModelYear());
                                        extras.putLong("warranty_date", mat.getWarrantyDate());
                                        extras.putLong("warranty_extension_date", mat.getWarrantyExtensionDate());
                                        extras.putLong("birth_date", mat.getBirth_date());
                                        extras.putString("reception_id", vidrecepcion);
                                        extras.putLong("brand_id", mat.getBrandId());
                                        extras.putLong("model_id", mat.getModelId());
                                        extras.putInt("company_id", Integer.valueOf(vidempresa));
                                        extras.putString("vehicle_comments", mat.vehicle_comments);
                                        extras.putLong("ClientCountryId", mat.country_id);

                                        intent.putExtras(extras);
                                        startActivityForResult(intent, Globals.CODE_INFO_CLIENTE);
                                    }
                                };

                                Utils.showMessage(getString(R.string.title_link_vehicle_to_client), getString(R.string.title_ok), this, acceptListener);
                            }
                        } else {
                            vmatricula = handlerSearchVehiclesAndWorkfiles.filter;
                            if (handlerSearchVehiclesAndWorkfiles.vehicle != null && (handlerSearchVehiclesAndWorkfiles.vehicle.dms_id == null || handlerSearchVehiclesAndWorkfiles.vehicle.dms_id.isEmpty())) {
                                mat = handlerSearchVehiclesAndWorkfiles.vehicle;
                                if (!handlerSearchVehiclesAndWorkfiles.vehicle.getBlackList() && handlerSearchVehiclesAndWorkfiles.vehicle.getBrandId() != 0) {
                                    recepciones = handlerSearchVehiclesAndWorkfiles.vehicle.getRecepciones();
                                    vidmatricula = String.valueOf(handlerSearchVehiclesAndWorkfiles.vehicle.getId());
                                    vmatricula = mat.getPlate();

                                    loadVehicleData(mat);
                                } else {
                                    // Blacklisted vehicle or vehicle without brand: complete the plate data first
                                    Intent intent = new Intent(this, PlateData.class);

                                    Bundle extras = new Bundle();
                                    extras.putParcelable("plate", mat);
                                    intent.putExtra("marcas", listaMarcas);
                                    intent.putExtra("bastidorws", bastidorws);
                                    intent.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());

                                    intent.putExtras(extras);
                                    startActivityForResult(intent, Globals.CODE_PLATE_DATA);
                                    hideLoading();
                                    vBuscar = false;
                                    return;
                                }
                            }
                            vBuscar = false;
                            // A vehicle with id 0 gets the new-vehicle question without DMS data.
                            if (handlerSearchVehiclesAndWorkfiles.vehicle != null && handlerSearchVehiclesAndWorkfiles.vehicle.getId() == 0) {
                                showNovaMatricula(null);
                            } else {
                                btnuevo.setEnabled(true);
                                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                                    Theme.setImageButtonEnabled(this, btnuevo, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                                } else {
                                    Theme.setImageButtonEnabled(this, btnuevo, true);
                                }
                                ckbfinalizada.setEnabled(true);
                                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                                    Theme.setImageViewEnabled(this, ckbfinalizada, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                                } else {
                                    Theme.setImageViewEnabled(this, ckbfinalizada, true);
                                }

                                if (mat != null && mat.getRentacar() != null) {
                                    checkRentacarVisibility();
                                }

                                // A schedule reception starts at once; otherwise the typed field
                                // is set to the plate, or the VIN if there is no plate, and the
                                // vehicle's receptions are listed.
                                if (bloadMatriculaAgenda) {
                                    AddReception(false);
                                } else {
                                    if (handlerSearchVehiclesAndWorkfiles.vehicle.getPlate().compareTo("") == 0) {
                                        etMatricula.setText(handlerSearchVehiclesAndWorkfiles.vehicle.getVin());
                                    } else {
                                        etMatricula.setText(handlerSearchVehiclesAndWorkfiles.vehicle.getPlate());
                                    }
                                    resetClosedCheck();

                                    CarregarRecepcions(false);
                                }
                            }
                        }
                    }
                }
            } else if (handler == handlerGetEvents) {
                // The received list replaces events outright; loadAgenda clears it before the next
                // request.
                events = handlerGetEvents.getEvents();
                mWeekView.setDateHeader(dataEvents);

                // Flips the tapped event's out-of-workshop state. For example, a stored value of 1
                // sets 0 and the out_of_workshop_0 colour. Only the first event with selected_id
                // changes, and the flag is cleared so later loads do not flip it again.
                if (changecolor) {
                    for (int i = 0; i < events.size(); i++) {
                        if (events.get(i).getWorkfileId() == selected_id) {
                            if (out_of_whorkshop == 1) {
                                events.get(i).setOut_of_workshop(0);
                                events.get(i).setColor(getResources().getColor(R.color.out_of_workshop_0));
                            } else {
                                events.get(i).setOut_of_workshop(1);
                                events.get(i).setColor(getResources().getColor(R.color.out_of_workshop_1));
                            }
                            break;
                        }
                    }
                    changecolor = false;
                }

                mWeekView.notifyDatasetChanged();
                // Hide soft keyboard
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                hideLoading();

            } else if (handler == handlerGetOpenReceptions) {
                // The adapter is refilled item by item from the new list so it matches open by
                // position.
                open.clear();
                open = handlerGetOpenReceptions.getReceptions();
                openReceptionsAdapter.clear();
                for (int i = 0; i < open.size(); i++) {
                    Recepcion m = open.get(i);
                    openReceptionsAdapter.add(m);
                }
                openReceptionsAdapter.notifyDataSetChanged();
                hideLoading();
            } else if (handler == handlerAddClientMatricula) {
                // The dialog is dismissed directly so the lookup below can show a fresh one.
                if (!Utils.checkActivityIsFinishing(this)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                // The created vehicle is loaded by id with nova true; id_schedule is above 0 here,
                // so the result goes straight into AddReception.
                id_schedule = handlerAddClientMatricula.getIdSchedule();
                etMatricula.setText(handlerAddClientMatricula.getMatricula());
                getMatriculaById(true, handlerAddClientMatricula.getIdMatricula());
            } else if (handler == handlerGetTotalNotificationsNotSeen) {
                // The bell badge shows the unseen count only when it is above 0.
                if (handlerGetTotalNotificationsNotSeen.getTotalNotSeen() > 0) {
                    tvBell.setVisibility(View.VISIBLE);
                    tvBell.setText(String.valueOf(handlerGetTotalNotificationsNotSeen.getTotalNotSeen()));
                } else {
                    tvBell.setVisibility(View.GONE);
                }

                // A mandatory notification opens the notifications screen at once.
                if (handlerGetTotalNotificationsNotSeen.getIsMandatoryNotification()) {
                    Intent intent = new Intent(this, Notifications.class);
                    startActivityForResult(intent, Globals.CODE_NOTIFICATIONS);
                }
            } else if (handler == handlerGetReceptionClosed) {
                Recepcion recepcion = handlerGetReceptionClosed.getRecepcion();
                // The report is shown only for a finished reception, or for one with a code and an
                // acceptance contact method above 0; otherwise only the dialog is hidden.
                if (recepcion.getFinalizada() || (!recepcion.code.isEmpty() && recepcion.acceptance_contact_method > 0))
                {
                    // Without a brand colour in Globals, the report takes the vehicle's brand,
                    // text and secondary colours; the request 25 result sets them back.
                    if (Globals.getvColor(this).isEmpty()) {
                        if (mat != null && mat.getBrandColor().compareTo("") != 0) {
                            Theme.setBrandColor(Color.parseColor(mat.getBrandColor()));

                            if (mat.brand_text_color.compareTo("") != 0) {
                                Theme.setTextColor(Color.parseColor(mat.brand_text_color));
                            }

                            if (mat.secondary_brand_color.compareTo("") != 0) {
                                Theme.setSecondaryColor(Color.parseColor(mat.secondary_brand_color));
                            } else {
                                Theme.setSecondaryColor(Color.parseColor(mat.getBrandColor()));
                            }
                        }
                    }

                    if (handlerGetReceptionClosed.vat != null) {
                        Globals.setvIva(this, handlerGetReceptionClosed.vat);
                    }

                    showReport(recepcion);
                }
                hideLoading();
            } else if (handler == handlerAddDelivery) {
                // The created delivery opens with status 1, linked to the vehicle's last workfile.
                Delivery delivery = new Delivery();
                delivery.setId(handlerAddDelivery.id);
                delivery.setWorkfileId(mat.last_workfile_id);
                delivery.setStatus(1);
                OpenDelivery(delivery);
                hideLoading();
            } else if (handler == handlerCheckPoll) {
                // poll_value 0 skips the poll and goes to the rentacar step; 2 changes the
                // question's wording.
                if (handlerCheckPoll.poll_value == 0) {
                    id_schedule = 0;
                    checkRentacar(rentacar_id);
                } else {
                    String message = getString(R.string.answer_poll);
                    if (handlerCheckPoll.poll_value == 2) {
                        message = getString(R.string.title_poll_available_without_contact_method);
                    }

                    DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The poll screen receives the stored workfile, brand and company ids
                            // and the current Theme colours; its result goes on to the rentacar
                            // step.
                            Intent intent = new Intent(Agenda.this, ifs.polls.views.activities.MainActivity.class);
                            intent.putExtra("user_ID", Globals.getvUserID());
                            intent.putExtra("validation_key", Globals.getvValidation_key());
                            intent.putExtra("workfile_id", workfile_id);
                            intent.putExtra("source", 5);
                            intent.putExtra("brand_id", brand_id);
                            intent.putExtra("company_id", company_id);
                            intent.putExtra("primary_color", Theme.getBrandColor());
                            intent.putExtra("secondary_color", Theme.getSecondaryColor());
                            intent.putExtra("text_color", Theme.getTextColor());
                            startActivityForResult(intent, Globals.CODE_POLLS);
                        }
                    };

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            id_schedule = 0;
                            bRentacarFromDelivery = true;
                            checkRentacar(rentacar_id);
                        }
                    };

                    Utils.showTwoButtonsMessage(this, message, getString(R.string.si), acceptListener, getString(R.string.no), cancelListener, false);
                }
            } else if (handler == handlerRentacarEntry) {
                hideLoading();

                // The dialog appears only when Globals' rentacar setting is 1. The accept listener
                // reads handlerRentacarEntry later, so the field must still hold this handler when
                // the user answers.
                if(Globals.getvRentacar() == 1) {
                    DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            Intent intent = new Intent(Agenda.this, RentacarActivity.class);
                            Bundle args = new Bundle();
                            args.putParcelable("rentacar_entry", handlerRentacarEntry.rentacarEntry);
                            args.putParcelable("print_config", handlerRentacarEntry.printConfig);
                            args.putLong("branch_id", handlerRentacarEntry.rentacarEntry.getBranch_id());
                            intent.putExtras(args);
                            startActivityForResult(intent, Globals.CODE_RENTACAR);
                        }
                    };

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if (!bRentacarFromDelivery) {
                                loadAgenda();
                            } else {
                                showCalendar();
                            }
                        }
                    };

                    // Entry type 0 asks about a pickup; any other type asks about a dropoff.
                    if (handlerRentacarEntry.rentacarEntry.getType() == 0) {
                        Utils.showTwoButtonsMessage(this, getString(R.string.rentacar_pickup_available), getString(R.string.si), acceptListener, getString(R.string.no), cancelListener, false);
                    } else {
                        Utils.showTwoButtonsMessage(this, getString(R.string.rentacar_dropoff_available), getString(R.string.si), acceptListener, getString(R.string.no), cancelListener, false);
                    }
                }
            } else if (handler == handlerMediaListFromTemporaryFiles) {
                startProcessMediaTemporaryFiles(handlerMediaListFromTemporaryFiles.medias);
            }

            // Invalid session or denied access: let the common result check handle it
            if (handler != null && handler.getErrorMessage() != null
                    && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY")
                    || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
                Utils.checkResult(this, -100, false);
            }
        } else if (!handler.getCancelled()) {
            String errorMessage = handler.getErrorMessage();
            String field = handler.getField();
            // A schedule whose plate is unknown creates the client and vehicle from the schedule's
            // data.
            if ((handler == handlerCheckMatricula) && (errorMessage != null)
                    && (errorMessage.equalsIgnoreCase("00008_ELEMENT_NOT_FOUND"))
                    && (field.equalsIgnoreCase("plate"))) {
                hideLoading();
                AddClienteMatriculaSchedule(handlerCheckMatricula.getSchedule());
            } else if ((handler.getErrorMessage() != null) && (errorMessage.equalsIgnoreCase("00008_ELEMENT_NOT_FOUND"))
                    && ((field.equalsIgnoreCase("plate") || field.equalsIgnoreCase("id")))) {
                if ((handler == handlerCheckMatricula) && (handlerCheckMatricula.getSchedule() != null)) {
                    scheduleTmp = handlerCheckMatricula.getSchedule();
                }

                // A not-found result of any lookup asks whether to enter a new vehicle. After a QR
                // scan the form is prefilled from the OCR texts.
                if (!intentQr) {
                    showNovaMatricula(null);
                } else {
                    intentQr = false;
                    showNovaMatriculaQr(ocrReader);
                }
            } else if ((handler == handlerDeleteRecepcion) && (errorMessage != null)
                    && (errorMessage.equalsIgnoreCase("00015_ELEMENT_CANNOT_BE_DELETED"))) {
                Utils.showMessage(getString(R.string.title_cannot_delete_reception), getString(R.string.title_ok), this);
            }

            // An invalid plate is handled like a deleted one; invalid plate data shows its own
            // message and disables the new button and the finished checkbox.
            if ((errorMessage != null)
                    && (errorMessage.equalsIgnoreCase("06011_PLATE_IS_NOT_VALID"))
                    && (field.equalsIgnoreCase("plate"))) {
                showLicensePlateDeleted();
            } else if ((errorMessage != null) && (errorMessage.equalsIgnoreCase("06036_INVALID_LICENSE_PLATE_DATA"))) {
                Utils.showMessage(getString(R.string.title_matricula_invalida), getString(R.string.title_ok), this);
                btnuevo.setEnabled(false);
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setImageButtonEnabled(this, btnuevo, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
                } else {
                    Theme.setImageButtonEnabled(this, btnuevo, false);
                }
                ckbfinalizada.setEnabled(false);
                if (!Globals.getvUserTextcolor(this).isEmpty()) {
                    Theme.setImageViewEnabled(this, ckbfinalizada, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
                } else {
                    Theme.setImageViewEnabled(this, ckbfinalizada, false);
                }
            }

            // Only a failed getMatricula lookup ends the search here; the others rely on their own
            // paths to reset vBuscar.
            if (handler == handlerGetMatricula) {
                this.vBuscar = false;
            }
            hideLoading();
        }

        // Clearing the finished handler lets the next request of the same kind start, since
        // loadAgenda and loadOpen require a null field.
        if (handler == handlerDeleteRecepcion) {
            handlerDeleteRecepcion = null;
        }

        if (handler == handlerGetEvents) {
            handlerGetEvents = null;
        }

        if (handler == handlerGetMatricula) {
            handlerGetMatricula = null;
        }

        if (handler == handlerUpdateScheduleCompany) {
            handlerUpdateScheduleCompany = null;
        }

        if (handler == handlerGetOpenReceptions) {
            handlerGetOpenReceptions = null;
        }

        if (handler == handlerCheckMatricula) {
            handlerCheckMatricula = null;
        }

        if (handler == handlerGetReceptionClosed) {
            handlerGetReceptionClosed = null;
        }

        if (handler == handlerAddDelivery) {
            handlerAddDelivery = null;
        }

        if (handler == handlerCheckPoll) {
            handlerCheckPoll = null;
        }

        if (handler == handlerMediaListFromTemporaryFiles) {
            handlerMediaListFromTemporaryFiles = null;
        }
    }

    /**
     * Shows the deleted-plate message, disables the new button and finished checkbox, clears the
     * vehicle and client panel and drops mat.
     */
    private void showLicensePlateDeleted() {
        Utils.showMessage(getString(R.string.title_matricula_baja), getString(R.string.title_ok), this);
        btnuevo.setEnabled(false);
        if (!Globals.getvUserTextcolor(this).isEmpty()) {
            Theme.setImageButtonEnabled(this, btnuevo, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
        } else {
            Theme.setImageButtonEnabled(this, btnuevo, false);
        }
        ckbfinalizada.setEnabled(false);
        if (!Globals.getvUserTextcolor(this).isEmpty()) {
            Theme.setImageViewEnabled(this, ckbfinalizada, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
        } else {
            Theme.setImageViewEnabled(this, ckbfinalizada, false);
        }
        tvClientDataVehicleBrand.setText("");
        tvBrand.setText("");
        tvClientDataVehicleModel.setText("");
        tvModel.setText("");
        tvClientDataVehicleSchedule.setText("");
        tvScheduleDate.setText("");
        tvClientDataScheduleTitle.setVisibility(View.GONE);
        vClientDataScheduleLine.setVisibility(View.GONE);
        tvClientDataVehicleSchedule.setVisibility(View.GONE);
        tvScheduleDate.setVisibility(View.GONE);
        tvClientDataClientName.setText("");
        tvClientName.setText("");
        tvClientDataclientLastname.setText("");
        tvClientLastname.setText("");
        tvClientDataclientMail.setText("");
        tvClientMail.setText("");
        tvClientDataclientPhone.setText("");
        tvClientPhone.setText("");
        mat = null;
    }

    /**
     * Fills the vehicle and client panel from vMat, or clears it and the search state when vMat is
     * null.
     */
    private void loadVehicleData(Vehicle vMat) {
        if (vMat != null) {
            vmatricula = vMat.getPlate();
            // Vehicles known only by VIN have an empty plate, so the typed text stands in for
            // vmatricula.
            if (vmatricula.equalsIgnoreCase("")) {
                vmatricula = etMatricula.getText().toString();
            }
            tvTitleHeader.setText(getString(R.string.title_vehicle_data).toUpperCase());
            tvClientDataVehicleBrand.setText(getString(R.string.Marca) + " : ");
            tvBrand.setText(vMat.getBrand());
            tvClientDataVehicleModel.setText(getString(R.string.Modelo) + " : ");
            tvModel.setText(vMat.getModel());
            // The appointment row shows only when the vehicle has a schedule id above 0.
            if (vMat.getScheduleId() > 0L) {
                tvClientDataVehicleSchedule.setText(getString(R.string.title_schedule_date) + " : ");
                tvScheduleDate.setText(Utils.getDateTimeFormatTime(vMat.getStartDate(), this));
                tvClientDataScheduleTitle.setVisibility(View.VISIBLE);
                vClientDataScheduleLine.setVisibility(View.VISIBLE);
                tvClientDataVehicleSchedule.setVisibility(View.VISIBLE);
                tvScheduleDate.setVisibility(View.VISIBLE);
            } else {
                tvClientDataVehicleSchedule.setText("");
                tvScheduleDate.setText("");
                tvClientDataScheduleTitle.setVisibility(View.GONE);
                vClientDataScheduleLine.setVisibility(View.GONE);
                tvClientDataVehicleSchedule.setVisibility(View.GONE);
                tvScheduleDate.setVisibility(View.GONE);
            }
            tvClientDataClientName.setText(getString(R.string.nombre) + " : ");
            tvClientName.setText(vMat.getFirstname());
            // client_type 0 shows the last-name row; any other type hides it.
            if (vMat.client_type == 0) {
                tvClientDataclientLastname.setVisibility(View.VISIBLE);
                tvClientLastname.setVisibility(View.VISIBLE);
                tvClientDataclientLastname.setText(getString(R.string.apellido1) + " : ");
                tvClientLastname.setText(vMat.getLastname());
            }
            else {
                tvClientDataclientLastname.setVisibility(View.GONE);
                tvClientLastname.setVisibility(View.GONE);
            }
            tvClientDataclientMail.setText(getString(R.string.email) + " : ");
            tvClientMail.setText(vMat.getMail());
            tvClientDataclientPhone.setText(getString(R.string.telefono) + " : ");
            tvClientPhone.setText(vMat.getTelephone());

        } else {
            // The null case also drops the schedule link and ends the search, so a later search
            // can start cleanly.
            id_schedule = 0L;
            vidmatricula = "";
            vBuscar = false;
            vmatricula = "";
            tvClientDataVehicleBrand.setText("");
            tvBrand.setText("");
            tvClientDataVehicleModel.setText("");
            tvModel.setText("");
            tvClientDataVehicleSchedule.setText("");
            tvScheduleDate.setText("");
            tvClientDataScheduleTitle.setVisibility(View.GONE);
            vClientDataScheduleLine.setVisibility(View.GONE);
            tvClientDataVehicleSchedule.setVisibility(View.GONE);
            tvScheduleDate.setVisibility(View.GONE);
            tvClientDataClientName.setText("");
            tvClientName.setText("");
            tvClientDataclientLastname.setText("");
            tvClientDataclientLastname.setVisibility(View.GONE);
            tvClientLastname.setText("");
            tvClientLastname.setVisibility(View.GONE);
            tvClientDataclientMail.setText("");
            tvClientMail.setText("");
            tvClientDataclientPhone.setText("");
            tvClientPhone.setText("");

            hideLoading();
        }
    }

    /**
     * Needs mat to be set. A pending delivery, a quotation or an autoreception is offered first,
     * in that order; otherwise the reception intent is returned at once and the screen finishes.
     */
    private void AddReception(boolean no_schedule_selection) {
        final Intent intent = initializeAddReceptionIntent(no_schedule_selection);

        if (mat.getDelivery() != null && mat.getDelivery().getId() > 0) {
            DialogInterface.OnClickListener sino = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Yes opens the existing delivery instead of a reception; Discard returns the
                    // reception intent and finishes.
                    hideLoading();
                    OpenDelivery(mat.getDelivery());
                }
            };

            DialogInterface.OnClickListener nosino = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    setResult(Activity.RESULT_OK, intent);
                    hideLoading();
                    finish();
                }
            };

            DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideLoading();
                    dialog.cancel();
                    vBuscar = false;
                }
            };

            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_delivery_available), getString(R.string.si), sino,
                    getString(R.string.title_discard), nosino, cancelar);

        } else if (mat.getQuotation() != null && mat.getQuotation().getId() > 0) {
            // A quotation is reviewed first; its result comes back to AddReceptionFromQuotation or
            // ends the search.
            Intent intentquo = new Intent(this, Quotation.class);
            Bundle extras = new Bundle();
            extras.putParcelable("mat_quotation", mat.getQuotation());
            intentquo.putExtras(extras);
            startActivityForResult(intentquo, Globals.CODE_QUOTATION);

        } else if (mat.getAutoreception() != null && mat.getAutoreception().getId() > 0) {
            DialogInterface.OnClickListener si = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes passes the autoreception id and Discard passes 0. Both return the
                    // reception and finish, while closing the dialog only ends the search.
                    intent.putExtra("autoreception", mat.getAutoreception().getId());
                    setResult(Activity.RESULT_OK, intent);
                    hideLoading();
                    finish();
                    dialog.cancel();
                }
            };

            DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent.putExtra("autoreception", 0);
                    setResult(Activity.RESULT_OK, intent);
                    hideLoading();
                    finish();
                    dialog.cancel();
                }
            };

            DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideLoading();
                    dialog.cancel();
                    vBuscar = false;
                }
            };

            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_autoreception_available), getString(R.string.si), si,
                    getString(R.string.title_discard), no, cancel);

        } else {
            setResult(Activity.RESULT_OK, intent);
            hideLoading();
            finish();
        }
    }

    /**
     * The first argument becomes force_no_schedule. is_custom decides whether the quotation id or
     * 0 goes with the reception.
     */
    private void AddReceptionFromQuotation(boolean has_schedule, boolean is_custom) {
        Intent intent = initializeAddReceptionIntent(has_schedule);

        if (is_custom) {
            intent.putExtra("quotation", mat.getQuotation().getId());
        } else {
            intent.putExtra("quotation", 0);
        }

        setResult(Activity.RESULT_OK, intent);
        hideLoading();
        finish();
    }

    /**
     * Builds the "+" result for a new reception: the selected company's id, name and address, mat,
     * the schedule and geocar ids, the workfile type and the deleted ids. empreses must hold the
     * spinner's selected position.
     */
    private Intent initializeAddReceptionIntent(boolean force_no_schedule) {
        Bundle extras = new Bundle();
        extras.putString("accion", "+");
        extras.putBoolean("agenda", false);
        extras.putBoolean("ELIMINADO", false);
        extras.putBoolean("force_no_schedule", force_no_schedule);
        extras.putBoolean("discard_app_preparation", bDiscardAppPreparation);
        extras.putStringArrayList("deleted", recepciones_deleted);
        extras.putShort("workfile_type", workfile_type);
        int pos = spempreses.getSelectedItemPosition();
        extras.putString("IDEMPRESA", String.valueOf(empreses.get(pos).getId()));
        extras.putString("NOMEMPRESA", empreses.get(pos).getNombre());
        extras.putString("DIREMPRESA", empreses.get(pos).getDireccion());
        extras.putLong("id_schedule", id_schedule);
        extras.putLong("last_geocar_id", last_geocar_id);

        Intent intent = new Intent();
        intent.putExtra("matricula", mat);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Asks for confirmation; Yes hands logout to the caller through LogoutStart, and both answers
     * reset openfirst.
     */
    private void Logout() {
        logout = true;
        DialogInterface.OnClickListener sino = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
                LogoutStart();
            }
        };

        DialogInterface.OnClickListener nosino = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };

        Utils.showTwoButtonsMessage(this, getString(R.string.pregunta_logout), getString(R.string.si), sino,
                getString(R.string.no), nosino, false);
    }

    /**
     * Returns "logout" as the result action and finishes; the caller carries out the logout.
     */
    private void LogoutStart() {
        Bundle extras = new Bundle();
        extras.putString("accion", "logout");

        Intent intent = new Intent();
        intent.putExtras(extras);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Decides what a new reception for the loaded vehicle should be. The checks run in order: the
     * last workfile's status 9 or 10, then status 16, then a geocar with status 3, then an
     * unfinished agenda event with the same plate or VIN; a plain reception is the fallback.
     */
    private void BuscarMatricula(String matricula) {

        if (vBuscar || mat == null) return;

        // Set before any dialog so repeated taps cannot start a second search.
        vBuscar = true;

        String sinespacios = matricula.replace(" ", "");
        matricula = sinespacios.replace("-", "");

        boolean encontrado = false;

        // Buscamos en las citaciones de la agenda alguna no finalizada con la misma matricula o VIN.
        WeekViewEvent event = null;
        for (int i=0; i < events.size(); i++) {
            event = events.get(i);
            // Plates are compared without spaces and dashes and ignoring case, so an event plate
            // "12-ab" matches a search for "12 AB". An event with a null plate never matches, not
            // even on VIN.
            String event_matricula = event.getMatricula() != null ? event.getMatricula().replace(" ", "").replace("-", "") : null;
            String event_vin = event.getVin() != null ? event.getVin().replace(" ", "").replace("-", "") : "";
            if ((event_matricula != null) &&
                ((event_matricula.equalsIgnoreCase(matricula)) ||
                 (event_vin.equalsIgnoreCase(matricula))) &&
                 !event.getFinalizada()) {
                encontrado = true;
                break;
            }
        }

        // Estados 9 y 10 del ultimo workfile: ofrecemos abrir el albaran existente.
        if (mat.last_workfile_status == 9 || mat.last_workfile_status == 10) {
            DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    OpenDelivery(mat.last_workfile_id);
                }
            };
            DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    AddReception(true);
                }
            };
            DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_delivery_available), getString(R.string.si), positive_listener, getString(R.string.no), negative_listener, cancel_listener);
            return;
        }

        // Status 16 offers to create a delivery for the last workfile; No starts a reception with
        // no schedule.
        if (mat.last_workfile_status == 16) {
            DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    CreateDelivery(mat.last_workfile_id);
                }
            };
            DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    AddReception(true);
                }
            };
            DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    vBuscar = false;
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_create_delivery), getString(R.string.si), positive_listener, getString(R.string.no), negative_listener, cancel_listener);
            return;
        }

        // A geocar in status 3 offers to link it. Yes sets mat.link_geocar before the reception;
        // No starts the reception without it.
        if ((mat.last_geocar_status == 3) &&
            (mat.last_geocar_id > 0L)) {
            DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    mat.link_geocar = true;
                    AddReception(true);
                }
            };
            DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    AddReception(true);
                }
            };
            DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    vBuscar = false;
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_link_geocar_to_workfile), getString(R.string.si), positive_listener, getString(R.string.no), negative_listener, cancel_listener);
            return;
        }

        // After the loop, event holds the last event examined even when nothing matched, so
        // encontrado is what decides.
        if (encontrado && event != null) {
            // A type 1 event offers to open its delivery; other types offer to load the existing
            // schedule through checkEventData.
            if (event.getType() == 1) {
                final WeekViewEvent added_event = event;
                DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        OpenDelivery(added_event);
                    }
                };
                DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AddReception(true);
                    }
                };
                DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
                Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_delivery_available),
                        getString(R.string.si), positive_listener, getString(R.string.title_discard), negative_listener, cancel_listener);

            } else {
                // Citacion existente para la matricula: ofrecemos cargar sus datos.
                final WeekViewEvent added_event = event;
                DialogInterface.OnClickListener positive_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        vBuscar = false;
                        checkEventData(added_event);
                    }
                };
                DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AddReception(true);
                    }
                };
                DialogInterface.OnClickListener cancel_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        vBuscar = false;
                    }
                };
                String message = getString(R.string.title_plate_schedule_exists);
                // An event with a reception code gets the acceptance wording instead of the plain
                // schedule wording.
                if (!event.ReceptionCode.isEmpty()) {
                    message = getString(R.string.title_plate_reception_acceptance_exists);
                }
                Utils.showTwoButtonsMessageClosable(this, message, getString(R.string.si), positive_listener, getString(R.string.no), negative_listener, cancel_listener);
            }
        }
        else {
            // Sin citacion en la agenda: nueva recepcion con mat.
            AddReception(false);
        }
    }

    /**
     * Empty text just lists the loaded vehicle's receptions; any other text starts a vehicle and
     * workfile search. The three-part condition holds exactly when matricula is empty. With no
     * connection the search flag is released and nothing happens.
     */
    private void doBuscarMatricula(String matricula) {
        if (Utils.checkInternetConnection(this)) {
            if (matricula.equalsIgnoreCase("")
                    && ((vidmatricula != null && vidmatricula.compareTo("") != 0) || matricula.equalsIgnoreCase(""))
                    && ((vidmatricula != null && vidmatricula.compareTo("0") != 0) || matricula.equalsIgnoreCase(""))) {
                vBuscar = false;
                resetClosedCheck();
                CarregarRecepcions(false);
            } else {
                // SearchVehicleData reads the raw text of etMatricula, not the normalized
                // argument.
                SearchVehicleData();
            }
        } else {
            vBuscar = false;
        }
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

        // Stored so a later refresh after the report can flip this event's out-of-workshop colour.
        selected_id = event.getWorkfileId();
        out_of_whorkshop = event.getOut_of_workshop();
        datos.clear();
        adaptador.notifyDataSetChanged();

        checkEventData(event);
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (month != newMonth) {
            return new ArrayList<WeekViewEvent>();
        }
        if (events.size() == 0){
            return new ArrayList<WeekViewEvent>();
        }
        // Populate the week view with the loaded events.
        return events;
    }


    /**
     * Hands the chosen reception back to the caller: its id as "accion", agenda true, the selected
     * company, mat and the deleted ids. The screen then finishes.
     */
    private void loadAgendaReception(){

        Bundle bundle = new Bundle();
        bundle.putString("accion", String.valueOf(this.id_recepcion));
        bundle.putBoolean("agenda", true);

        eliminado =false;
        bundle.putBoolean("ELIMINADO", eliminado);

        bundle.putStringArrayList("deleted", recepciones_deleted);

        int posicion = spempreses.getSelectedItemPosition();
        //Obtenemos el objeto seleccionado
        Empresa empre = empreses.get(posicion);
        bundle.putString("IDEMPRESA", String.valueOf(empre.getId()));
        bundle.putString("NOMEMPRESA", empre.getNombre());
        bundle.putString("DIREMPRESA", empre.getDireccion());

        Intent res = new Intent();
        res.putExtras(bundle);
        res.putExtra("matricula", this.mat);

        setResult(RESULT_OK, res);
        finish();
    }


    /**
     * Starts one schedule request for dataEvents and the selected company; calls while one is
     * pending do nothing. Without bCheckedAll the request is limited to the current advisor.
     */
    private void loadAgenda() {
        if (handlerGetEvents == null) {
            events.clear();

            handlerGetEvents = new SyncHandlerGetSchedules(this, this);

            handlerGetEvents.setData(dataEvents);

            int posicion = spempreses.getSelectedItemPosition();
            handlerGetEvents.setId_empresa(String.valueOf(empreses.get(posicion).getId()));

            if(!bCheckedAll) handlerGetEvents.setIdAdvisor(Globals.getvUserID());

            handlerGetEvents.start();
        }
    }


    /**
     * Recolours the header, tagged lines, header icons and title from the current Theme colours.
     * It runs again after each result that changes Theme.
     */
    private void setBrandColor(){
        clHeader.setBackgroundColor(Theme.getBrandColor());
        for (View view : hlviews)
            view.setBackgroundColor(Theme.getSecondaryColor());
        Theme.setImageViewEnabled(this, btnlogout, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnrecepcionista, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnhelp, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnSecondaryRole, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnBell, true, Theme.getTextColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, btnWorkfiles, true, Theme.getTextColor(), Theme.getDisabledColor());
        tvTitleHeader.setTextColor(Theme.getTextColor());
        Utils.setSecondaryBrandTextColorToViews(this, secondaryColors);
    }


    /**
     * Asks whether to enter a new vehicle. The new button and finished checkbox are disabled while
     * the question is open, and No clears the search state.
     */
    private void showNovaMatricula(final Vehicle newVehicle) {
        hideLoading();

        btnuevo.setEnabled(false);
        if (!Globals.getvUserTextcolor(this).isEmpty()) {
            Theme.setImageButtonEnabled(this, btnuevo, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
        } else {
            Theme.setImageButtonEnabled(this, btnuevo, false);
        }

        ckbfinalizada.setEnabled(false);
        if (!Globals.getvUserTextcolor(this).isEmpty()) {
            Theme.setImageViewEnabled(this, ckbfinalizada, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
        } else {
            Theme.setImageViewEnabled(this, ckbfinalizada, false);
        }

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent in = new Intent(Agenda.this, Pedirdatos.class);
                Bundle b = new Bundle();
                b.putBoolean("B600", b600);
                b.putString("MATRICULA", etMatricula.getText().toString());
                in.putExtra("marcas", listaMarcas);
                in.putExtra("bastidorws", bastidorws);
                in.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                in.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                // A vehicle found in the DMS is passed to the form and changes the question's
                // wording.
                if (newVehicle != null && newVehicle.dms_id != null && !newVehicle.dms_id.isEmpty()) {
                    in.putExtra("dms_vehicle", newVehicle);
                }
                // The schedule goes along only when one is pending, so the form's result can be
                // tied to it.
                if (id_schedule > 0) {
                    in.putExtra("schedule", scheduleTmp);
                }
                in.putExtras(b);
                startActivityForResult(in, Globals.CODE_ADD_CLIENTE_MATRICULA);
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                vBuscar = false;
                vmatricula = "";
                vidmatricula = "";
            }
        };
        String message = getString(R.string.pregunta2);
        if (newVehicle != null && newVehicle.dms_id != null && !newVehicle.dms_id.isEmpty()) {
            message = getString(R.string.title_load_dms_plate_data);
        }
        Utils.showTwoButtonsMessage(this, message, getString(R.string.si), yesListener, getString(R.string.no), noListener, false);
    }


    /**
     * Same question as showNovaMatricula, but the form is prefilled with plate, VIN, client and
     * brand texts read by the OCR reader.
     */
    private void showNovaMatriculaQr(final OCR ocrReader) {

        hideLoading();
        btnuevo.setEnabled(false);
        if (!Globals.getvUserTextcolor(this).isEmpty()) {
            Theme.setImageButtonEnabled(this, btnuevo, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
        } else {
            Theme.setImageButtonEnabled(this, btnuevo, false);
        }

        ckbfinalizada.setEnabled(false);
        if (!Globals.getvUserTextcolor(this).isEmpty()) {
            Theme.setImageViewEnabled(this, ckbfinalizada, false, Theme.getSecondaryColor(), Theme.getDisabledColor());
        } else {
            Theme.setImageViewEnabled(this, ckbfinalizada, false);
        }

        DialogInterface.OnClickListener YesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent in = new Intent(Agenda.this, Pedirdatos.class);
                Bundle b = new Bundle();
                b.putBoolean("B600", b600);
                b.putString("MATRICULA", etMatricula.getText().toString());
                b.putString("plateNumber", ocrReader.getPlateText());
                b.putString("plateVin", ocrReader.getVinText());
                b.putString("clientLastName", ocrReader.getClientLastNameText());
                b.putString("clientName", ocrReader.getClientNameText());
                b.putString("clientAddress", ocrReader.getClientAddressText());
                b.putString("plateBrand", ocrReader.getBrandText());
                in.putExtra("marcas", listaMarcas);
                in.putExtra("bastidorws", bastidorws);
                in.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                in.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                if (id_schedule > 0) {
                    in.putExtra("schedule", scheduleTmp);
                }
                in.putExtras(b);
                intentQr = false;
                startActivityForResult(in, Globals.CODE_ADD_CLIENTE_MATRICULA);
            }
        };
        DialogInterface.OnClickListener NoListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                vBuscar = false;
                vmatricula = "";
                vidmatricula = "";
            }
        };
        String message = getString(R.string.pregunta2);
        Utils.showTwoButtonsMessage(this, message, getString(R.string.si), YesListener, getString(R.string.no), NoListener, false);

    }

    private void syncAgenda() {
        // new Handler() binds to the calling thread's Looper, so the reload runs after the current
        // callback on that thread instead of inside it.
        Handler handler = new Handler();
        handler.post(mAgendaRunnable);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Marks the screen visible, so posted agenda reloads are allowed to run.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posted reloads that run after this point are skipped.
        active = false;
    }

    /**
     * Picks what a tapped or matched event opens. Status 7 first asks about the preparation; 0 or
     * 8 go straight to processing; type 1 events open a delivery preview or an editable delivery;
     * statuses 2–6 or 16 without a reception open the workfile preview; anything else is
     * processed.
     */
    private void checkEventData(final WeekViewEvent event) {
        if (event.getWFstatus() == 7) {
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bDiscardAppPreparation = false;
                    dialog.cancel();
                    // Both answers first offer a pending geocar link when its status is 3 and its
                    // id is set, and then process the event.
                    if (event.last_geocar_status == 3 && event.last_geocar_id > 0) {
                        checkLinkGeocarEvent(event);
                    } else {
                        processEventData(event);
                    }
                }
            };
            DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bDiscardAppPreparation = true;
                    dialog.cancel();
                    if (event.last_geocar_status == 3 && event.last_geocar_id > 0) {
                        checkLinkGeocarEvent(event);
                    } else {
                        processEventData(event);
                    }
                }
            };
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_appointment_in_preparation), getString(R.string.si), yesListener, getString(R.string.title_discard), discardListener, noListener);
        } else if (event.getWFstatus() == 0 || event.getWFstatus() == 8) {
            if (event.last_geocar_status == 3 && event.last_geocar_id > 0) {
                checkLinkGeocarEvent(event);
            } else {
                processEventData(event);
            }
        } else if ((event.getWFstatus() == 11 && event.getType() == 1) || (event.getType() == 1 && !event.ReceptionCode.isEmpty()) || (event.getWFstatus() != 9 && event.getWFstatus() != 10 && event.getWFstatus() != 11 && event.getType() == 1)) {
            OpenDeliveryPreview(event);
        } else if (event.getType() == 1) {
            // bDeliveryShown keeps a second tap from opening another delivery screen until the
            // delivery result clears it.
            if (!bDeliveryShown) {
                bDeliveryShown = true;
                OpenDelivery(event);
            }
        } else if (((event.getWFstatus() >= 2 && event.getWFstatus() <= 6) || event.getWFstatus() == 16) && event.getIdReception() == 0) {
            loadWorkfilePreview(event.getWorkfileId(), event.getWFstatus());
        } else {
            processEventData(event);
        }
    }

    /**
     * Starts the vehicle lookup that matches the event: an existing reception, a schedule with a
     * known vehicle, or a schedule needing data. An event with no company first gets one assigned.
     */
    public void processEventData(final WeekViewEvent event) {
        // This geocar dialog does not block. The code below starts the lookup at once, and Yes
        // only stores last_geocar_id for the reception built later.
        if ((event.getWFstatus() == 7 || event.getWFstatus() == 8) && event.last_geocar_status == 3 && event.last_geocar_id > 0) {
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    last_geocar_id = event.last_geocar_id;
                }
            };

            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            DialogInterface.OnClickListener noCancellable = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_link_geocar_to_workfile), getString(R.string.si), yesListener, getString(R.string.no), noListener, noCancellable);
        }
        if (event.getIdCompany() > 0){
            if (event.getIdReception() > 0) {
                // Unfinished receptions with no code return to the caller after the lookup; the
                // others show their report.
                if (!event.getFinalizada() && event.ReceptionCode.isEmpty()) {
                    bloadReceptionAgenda = true;
                    datos.clear();
                    adaptador.notifyDataSetChanged();
                }else bloadClosedReceptionAgenda = true;

                open_report_OutOfWorkshop = event.getOut_of_workshop() == 1 && event.getType() == 2;

                id_recepcion = event.getIdReception();

                handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
                // The vehicle id is used when known; otherwise the plate, or the VIN when the
                // plate is empty.
                if (event.getIdPlate() > 0) {
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(event.getIdPlate()), "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                } else if (event.getMatricula().equalsIgnoreCase("")) {
                    handlerGetMatricula.setMatricula(event.getVin());
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                } else {
                    handlerGetMatricula.setMatricula(event.getMatricula());
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                }
                handlerGetMatricula.setId_empresa(vidempresa);
                handlerGetMatricula.setNova(false);
                handlerGetMatricula.start();
                intentQr = false;
                vBuscar = true;
                loading();
            } else {
                // A schedule with a known vehicle sets bloadMatriculaAgenda, so its lookup result
                // starts a reception tied to the schedule.
                if (event.getIdPlate() > 0) {
                    bloadMatriculaAgenda = true;

                    id_schedule = event.getId();
                    scheduleTmp = event;

                    Long vid = Long.parseLong(String.valueOf(event.getIdPlate()));

                    handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
                    handlerGetMatricula.setMatricula(event.getMatricula());
                    handlerGetMatricula.setId_empresa(vidempresa);
                    handlerGetMatricula.setMat(new Vehicle(vid, "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                    handlerGetMatricula.setNova(false);
                    handlerGetMatricula.start();
                    intentQr = false;
                    vBuscar = true;
                    loading();
                } else {

                    // Needs model and brand ids, a plate or VIN, and a 17-character VIN when the
                    // plate is empty. For example, an empty plate with a 16-character VIN fails
                    // this check.
                    boolean bConfigurationOk = (event.getIdModel() != 0 && event.getIdBrand() != 0 && (!event.getMatricula().equalsIgnoreCase("") || !event.getVin().equalsIgnoreCase("")) && (!event.getMatricula().equalsIgnoreCase("") || event.getVin().length() == 17));

                    // Also needs a last name, and a VAT number when the required-id setting is 1.
                    // Incomplete schedules open the new vehicle form with the schedule attached.
                    boolean bDataOk = (!event.getLastname().equalsIgnoreCase("") && (event.getVatNumber().compareTo("") != 0 || Globals.getvRequiredId() != 1) && bConfigurationOk);

                    if (!bDataOk) {
                        Intent in = new Intent(this, Pedirdatos.class);
                        Bundle b = new Bundle();
                        b.putBoolean("B600", b600);
                        b.putString("MATRICULA", etMatricula.getText().toString());
                        in.putExtra("marcas", listaMarcas);
                        in.putExtra("bastidorws", bastidorws);
                        in.putExtra("schedule", event);
                        in.putExtra("workfile_types", ((Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition())).getWorkfileTypes());
                        in.putExtra("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
                        in.putExtras(b);
                        startActivityForResult(in, Globals.CODE_ADD_CLIENTE_MATRICULA);
                        return;
                    } else {
                        // Complete schedules are checked with handlerCheckMatricula, whose result
                        // either starts the reception or creates the client and vehicle from the
                        // schedule.
                        handlerCheckMatricula = new SyncHandlerGetMatricula(this, this);
                        if (event.getMatricula().compareTo("") == 0) {
                            handlerCheckMatricula.setMatricula(event.getVin());
                        } else {
                            handlerCheckMatricula.setMatricula(event.getMatricula());
                        }
                        handlerCheckMatricula.setId_empresa(vidempresa);
                        handlerCheckMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "", "", Long.valueOf(0), "", "", Boolean.valueOf(false), ""));
                        handlerCheckMatricula.setNova(false);
                        handlerCheckMatricula.setSchedule(event);
                        handlerCheckMatricula.start();

                        id_schedule = event.getId();
                        scheduleTmp = event;

                        vBuscar = true;
                        loading();
                        return;
                    }
                }
            }
        } else {
            // With several companies the user picks one first. With exactly one it is assigned
            // directly, and the update result calls checkEventData again. With none nothing
            // happens.
            if (empreses != null && empreses.size() > 1){
                Intent in = new Intent(this, ScheduleCompany.class);
                Bundle b = new Bundle();
                in.putExtra("companies", empreses);
                in.putExtra("schedule", event);
                in.putExtras(b);
                startActivityForResult(in, Globals.CODE_SCHEDULE_COMPANY);
            } else if (empreses != null && empreses.size() == 1){
                    event.setIdCompany(empreses.get(0).getId());

                    id_schedule = event.getId();

                    handlerUpdateScheduleCompany = new SyncHandlerUpdateScheduleCompany(this, this);
                    handlerUpdateScheduleCompany.setId(event.getId());
                    handlerUpdateScheduleCompany.setIdCompany(event.getIdCompany());
                    handlerUpdateScheduleCompany.setEvent(event);
                    handlerUpdateScheduleCompany.start();

                    loading();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);

        if (posicionactual != null)
            outState.putInt("posicionactual", posicionactual);

        outState.putString("vidmatricula", vidmatricula);
        outState.putString("vFinalizada", vFinalizada);
        outState.putString("vidrecepcion", vidrecepcion);
        outState.putBoolean("eliminado", eliminado);
        outState.putBoolean("vBuscar", vBuscar);
        outState.putBoolean("logout", logout);
        outState.putBoolean("bChecked", bChecked);
        outState.putBoolean("bloadMatriculaAgenda", bloadMatriculaAgenda);
        outState.putBoolean("bloadReceptionAgenda", bloadReceptionAgenda);
        outState.putBoolean("bCheckedAll", bCheckedAll);
        outState.putString("Listarecepciones", Listarecepciones);
        outState.putString("vmatricula", vmatricula);
        outState.putString("vidempresa", vidempresa);
        outState.putParcelableArrayList("listaMarcas", listaMarcas);
        // Only the filtered rows are saved; recepciones, events and the open list are not stored.
        outState.putParcelableArrayList("datos", datos);
        outState.putStringArrayList("recepciones_deleted", recepciones_deleted);
        outState.putParcelableArrayList("empreses", empreses);
        outState.putParcelable("mat", mat);
        outState.putLong("id_recepcion", id_recepcion);
        outState.putLong("id_schedule", id_schedule);
        outState.putInt("bastidorws", bastidorws);
        outState.putBoolean("bFirstLoad", bFirstLoad);
        outState.putBoolean("bStartSyncAgenda", bStartSyncAgenda);

        // active is static, so restoring it writes the shared flag for every instance.
        outState.putBoolean("active", active);

        outState.putString("url_desperfectos", url_desperfectos);
        outState.putFloat("aspectRatio", aspectRatio);
        outState.putInt("recepciones_layout", recepciones_layout);

        outState.putString("filePhotoPath", filePhotoPath);
        outState.putInt("reader_type", reader_type);

        outState.putLong("last_geocar_id", last_geocar_id);

        outState.putBoolean("open_report_OutOfWorkshop", open_report_OutOfWorkshop);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt gives 0 when no row was saved.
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
            ArrayList<Recepcion> savedDatos = savedInstanceState.getParcelableArrayList("datos");
            // datos is refilled in place because the adapter holds this exact list; replacing it
            // would leave the adapter showing the old one.
            datos.clear();
            if (savedDatos != null)
                datos.addAll(savedDatos);
            adaptador.notifyDataSetChanged();
            recepciones_deleted = savedInstanceState.getStringArrayList("recepciones_deleted");
            empreses = savedInstanceState.getParcelableArrayList("empreses");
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
            reader_type = savedInstanceState.getInt("reader_type");

            last_geocar_id = savedInstanceState.getLong("last_geocar_id");

            open_report_OutOfWorkshop = savedInstanceState.getBoolean("open_report_OutOfWorkshop");
        }
    }

    /**
     * Starts one open-receptions request for dataEvents and the selected company, and switches to
     * the list header; calls while one is pending do nothing.
     */
    private void loadOpen()
    {
        if(handlerGetOpenReceptions == null) {
            open.clear();
            handlerGetOpenReceptions = new SyncHandlerGetOpenReceptions(this, this);
            handlerGetOpenReceptions.setData(dataEvents);
            int position = spempreses.getSelectedItemPosition();
            handlerGetOpenReceptions.setId_empresa(String.valueOf(empreses.get(position).getId()));

            if(!bCheckedAll)
                handlerGetOpenReceptions.setIdAdvisor(Globals.getvUserID());

            handlerGetOpenReceptions.start();
            loading();
            mWeekView.setVisibility(View.GONE);
            llListHeaderOpen.setVisibility(View.VISIBLE);
            tvOpenHeaderDate.setText(Utils.getDateTimeFormat(dataEvents.getTime(), this));
        }
    }

    //CREA UN NOU CLIENT i MATRÍCULA DES D'EL SCHEDULE
    private void AddClienteMatriculaSchedule(WeekViewEvent event)
    {
        // Creates the client and vehicle from the schedule's fields, uppercasing plate and VIN and
        // leaving observations and second last name empty. The result loads the new vehicle and
        // starts the reception.
        handlerAddClientMatricula = new SyncHandlerAddClientMatricula(this, this);
        handlerAddClientMatricula.setVat_Number(event.getVatNumber());
        handlerAddClientMatricula.setMatricula(event.getMatricula().toUpperCase());
        handlerAddClientMatricula.setId_marca(event.getIdBrand());
        handlerAddClientMatricula.setModelo(event.getModel());
        handlerAddClientMatricula.setId_modelo(event.getIdModel());
        handlerAddClientMatricula.setModtaller(event.getTechnicalModel());
        handlerAddClientMatricula.setBastidor(event.getVin().toUpperCase());
        handlerAddClientMatricula.setColor(event.getCarColor());
        handlerAddClientMatricula.setObservaciones("");
        handlerAddClientMatricula.setFirstname(event.getName());
        handlerAddClientMatricula.setLastname(event.getLastname());
        handlerAddClientMatricula.setSecondlastname("");
        handlerAddClientMatricula.setAddress(event.getAddress());
        handlerAddClientMatricula.setAddress_extension(event.getAddress_extension());
        handlerAddClientMatricula.setTelephone(event.getTelephone());
        handlerAddClientMatricula.setCity(event.getCity());
        handlerAddClientMatricula.setMobile(event.getMobile());
        handlerAddClientMatricula.setMail(event.getMail());
        handlerAddClientMatricula.setObservacionesc("");
        handlerAddClientMatricula.setCompany(event.getCompany());
        handlerAddClientMatricula.setPostal_code(event.getPostalCode());
        handlerAddClientMatricula.setCodigo_motor(event.getMotorCode());
        handlerAddClientMatricula.setIdSchedule(event.getId());
        handlerAddClientMatricula.start();
        loading();

    }

    /**
     * Gives the new vehicle id to local schedules that still have none and are unfinished, when
     * their plate or VIN matches after removing spaces and dashes. For example, plate "12 AB"
     * updates an event stored as "12-ab".
     */
    private void updateSchedulesPlate(String p, String vin, long id_plate)
    {
        if(p != null) {
            p = p.replace(" ", "");
            p = p.replace("-", "");
        }

        if(vin != null) {
            vin = vin.replace(" ", "");
            vin = vin.replace("-", "");
        }

        // CHECK LOCAL EVENT ARRAY FOR ANY SCHEDULES WITH THE SAME PLATE AND UPDATE THE id_plate
        for(int i = 0; i < events.size(); i++) {

            WeekViewEvent e = events.get(i);

            String m = e.getMatricula();
            m = m.replace(" ", "");
            m = m.replace("-", "");

            String private_vin = e.getVin();
            private_vin = private_vin.replace(" ", "");
            private_vin = private_vin.replace("-", "");
            if(private_vin == null)
                private_vin = "";


            // Update only scheudules that match the given plate/vin
            if(m != null &&
                (m.equalsIgnoreCase(p) || private_vin.equalsIgnoreCase(vin)) &&
                    !e.getFinalizada() &&
                    e.getIdPlate() == 0)
                events.get(i).setIdPlate(id_plate);
        }
    }

    /**
     * Ends the search and frees several handler fields so new requests can start, then passes the
     * error message to Utils.parseHandlerMessage.
     */
    @Override
    public void catchHandlerMessage(SyncHandler sh) {
        vBuscar = false;

        if (sh == handlerDeleteRecepcion){
            handlerDeleteRecepcion = null;
        }

        if (sh == handlerGetEvents) {
            handlerGetEvents = null;
        }

        if (sh == handlerGetMatricula) {
            handlerGetMatricula = null;
        }

        if (sh == handlerUpdateScheduleCompany) {
            handlerUpdateScheduleCompany = null;
        }

        if(sh == handlerGetOpenReceptions){
            handlerGetOpenReceptions = null;
        }

        if(sh == handlerCheckMatricula){
            handlerCheckMatricula = null;
        }

        Utils.parseHandlerMessage(this, sh.getErrorMessage());
    }

    /**
     * Builds a delivery from the event. Workfile status above 10 gives status 2 and anything else
     * 1, so status 11 becomes 2.
     */
    private void OpenDelivery(WeekViewEvent event)
    {
        Delivery d = new Delivery();
        d.setId(event.getId());
        d.setWorkfileId(event.getWorkfileId());
        d.setStartDate(event.getStartDate());
        d.setEndDate(event.getEndDate());
        d.setStatus(event.getWFstatus() > 10 ? 2 : 1);

        OpenDelivery(d);
    }

    /**
     * Opens a delivery known only by its workfile id.
     */
    private void OpenDelivery(long workfileId)
    {
        Delivery d = new Delivery();
        d.setWorkfileId(workfileId);

        OpenDelivery(d);
    }

    /**
     * Every delivery screen reports back under CODE_DELIVERY, which leads on to the poll and
     * rentacar steps.
     */
    private void OpenDelivery(Delivery d)
    {
        Intent intent = new Intent(this, DeliveryActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("delivery", d);

        intent.putExtras(args);
        startActivityForResult(intent, Globals.CODE_DELIVERY);
    }

    /**
     * Same mapping as OpenDelivery(WeekViewEvent), plus the event's reception code.
     */
    private void OpenDeliveryPreview(WeekViewEvent event)
    {
        Delivery d = new Delivery();
        d.setId(event.getId());
        d.setWorkfileId(event.getWorkfileId());
        d.setStartDate(event.getStartDate());
        d.setEndDate(event.getEndDate());
        d.setStatus(event.getWFstatus() > 10 ? 2 : 1);
        d.code = event.ReceptionCode;

        OpenDeliveryPreview(d, event.getWFstatus());
    }

    private void OpenDeliveryPreview(Delivery d, short wf_status)
    {
        Intent intent = new Intent(this, DeliveryPreview.class);
        Bundle args = new Bundle();
        args.putParcelable("delivery", d);
        args.putParcelableArrayList("action_types", action_types);
        args.putParcelableArrayList("rejection_reasons", rejection_reasons);
        args.putString("code", d.code);

        // Client signature options stay visible only for workfile status 9, 10 or 11.
        if(wf_status == 9 || wf_status == 10 || wf_status == 11)
            args.putBoolean("hideClientSignatureOptions", false);
        else
            args.putBoolean("hideClientSignatureOptions", true);

        // A delivery with status 2 is also flagged as finished for the preview.
        if (d.getStatus() == 2)
            args.putBoolean("finalizada", true);

        intent.putExtras(args);
        startActivityForResult(intent, Globals.CODE_DELIVERY);
    }

    /**
     * The created delivery opens from the handlerAddDelivery branch of syncDone.
     */
    private void CreateDelivery(long workfile_id)
    {
        handlerAddDelivery = new SyncHandlerAddDelivery(this, this);
        handlerAddDelivery.workfile_id = workfile_id;
        handlerAddDelivery.start();
        loading();
    }

    /**
     * Builds the web address from the host subdomain, the lowercase language, the account and the
     * dataEvents day as yyyy-MM-dd, and opens it in WebViewer.
     */
    private void showWorkfiles()
    {
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");
        String url = String.format("https://%s.workshop-cloud.example/cdti/%s/mp/%s/%s",
                Utils.getHostSubdomain(), Globals.getvLanguage().toLowerCase(),
                Globals.getvAccount(), output.format(dataEvents.getTime()));

        Intent intent = new Intent(this, WebViewer.class);
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", getString(R.string.title_mp_workfiles_list));
        intent.putExtras(args);
        startActivityForResult(intent, Globals.CODE_WEBVIEW);
    }

    private void loadNotificationsNotSeen()
    {
        handlerGetTotalNotificationsNotSeen = new SyncHandlerGetTotalNotificationsNotSeen(this, this);
        handlerGetTotalNotificationsNotSeen.setValidationKey(Globals.getvValidation_key());
        handlerGetTotalNotificationsNotSeen.start();
    }

    /**
     * Builds the help menu: a title, help, legal text, consent, an upload entry and the app
     * version. bShow_ decides whether it appears at once; droppyMenu keeps it so later actions can
     * dismiss it.
     */
    private void ShowOptionsMenu(View v, boolean bShow_) {
        DroppyMenuPopup.Builder builder = new DroppyMenuPopup.Builder(this, this.
                btnhelp);
        builder.setXOffset(10);
        DroppyMenuCustomItem subMenuItem = new DroppyMenuCustomItem(
                R.layout.listitem_submenu_tit_gen);
        View vitem = subMenuItem.render(this);
        TextView vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_Informacion));
        builder.addMenuItem(subMenuItem).addSeparator();

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        ImageView vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().getDrawable(R.drawable.sparepart));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_ayuda));
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));
        builder.addMenuItem(subMenuItem);
        vImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().getDrawable(R.drawable.avisolegal));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_textolegal));
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));
        builder.addMenuItem(subMenuItem);
        vImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLegalText();
            }
        });
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLegalText();
            }
        });

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().getDrawable(R.drawable.privacidad));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_consentimiento));
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));
        builder.addMenuItem(subMenuItem);
        vImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsent();
            }
        });
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConsent();
            }
        });

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().
                getDrawable(R.drawable.cloud_upload));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(getResources().getString(R.string.title_upload_media));
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));

        // upload entry only shown when there are pending temporary media files
        if (Media.hasMediaDirectoryTemporaryFiles(this)) {
            builder.addMenuItem(subMenuItem);
        }

        // The listeners are set even when the upload item was not added; they only fire when the
        // item is in the menu.
        vImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMediaTemporaryFiles();
            }
        });
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMediaTemporaryFiles();
            }
        });

        String sVersion = getVersionName(this);

        subMenuItem = new DroppyMenuCustomItem(R.layout.listitem_submenu_generico);
        vitem = subMenuItem.render(this);
        vImageView = (ImageView) vitem.findViewById(R.id.imgfoto);
        Theme.setImageViewEnabled(this, vImageView, true);
        vImageView.setImageDrawable(getResources().getDrawable(R.drawable.dades_generals));
        vTextView = (TextView) vitem.findViewById(R.id.tvcodigo);
        vTextView.setText(sVersion);
        vTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                getDimension(R.dimen.TextViewLabelTextSize));
        // The version row is disabled, so it only shows text.
        vTextView.setEnabled(false);
        builder.addMenuItem(subMenuItem);

        droppyMenu = builder.build();
        if (bShow_)
            droppyMenu.show();
    }

    /**
     * Returns the installed versionName, or "" when the package lookup fails.
     */
    public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Opens the manual address in whatever app handles ACTION_VIEW; openfirst stops a second open.
     */
    private void showHelp() {
        if (openfirst) {
            openfirst = false;

            String m_url = Utils.GetPDFManualURL();

            Intent yt_intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(m_url));
            startActivityForResult(yt_intent, 88);
        }
    }

    private void showLegalText() {
        if (openfirst) {
            openfirst = false;
            Intent yt_intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.title_legal_advice)));
            // The legal page opens only when its address string is non-empty.
            if (!getString(R.string.title_legal_advice).equals(""))
                startActivityForResult(yt_intent, Globals.CODE_LEGAL_TEXT);
        }
    }

    private void showConsent() {
        if (openfirst) {
            openfirst = false;
            Intent yt_intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString
                            (R.string.title_informed_consent)));
            if (!getString(R.string.title_informed_consent).equals(""))
                startActivityForResult(yt_intent, Globals.CODE_LEGAL_TEXT);
        }
    }

    /**
     * Passes the reception and vehicle data to the report screen under request code 25. Its result
     * restores the Theme colours and may refresh the agenda.
     */
    private void showReport(Recepcion recepcion) {
        Intent i = new Intent(this, Report.class);
        i.putExtra("averias", recepcion.getAverias());
        Bundle b = new Bundle();
        b.putString("code_motor_type", recepcion.getCode_motor_type());
        b.putString("Marca", mat.getBrand());
        b.putLong("IdMarca", mat.getBrandId());
        b.putString("Empresa", recepcion.getNomEmp());
        b.putString("DireccioEmpresa", recepcion.getDireccioEmp());
        b.putString("CPEmpresa", recepcion.getCPEmp());
        b.putString("PoblacioEmpresa", recepcion.getPoblacioEmp());
        b.putString("ProvinciaEmpresa", recepcion.getProvinciaEmp());
        b.putString("TelefonEmpresa", recepcion.getTelefonEmp());
        b.putString("CifEmpresa", recepcion.getCifEmp());
        b.putString("WebEmpresa", recepcion.getWebEmp());
        b.putString("timetable", recepcion.getCompanyTimetable());
        b.putLong("company_id", recepcion.getIdEmpresa());
        b.putString("IDUSUARIO", recepcion.getIdReceptor().toString());
        b.putString("ID_RA_RECEPCION", recepcion.getId());
        b.putShort("client_type", mat.getClientType());
        b.putString("ClientNombre", mat.getFirstname());
        b.putString("ClientEmpresa", mat.getCompany());
        b.putString("ClientPoblacion", mat.getCity());
        b.putString("ClientCP", mat.getPostalCode());
        b.putString("ClientProvincia", mat.getState());
        b.putString("ClientMovil", mat.getMobile());
        b.putString("ClientCif", mat.getVatNumber());
        b.putString("ClientApellido1", mat.getLastname());
        b.putString("ClientApellido2", mat.getSecondlastname());
        b.putString("ClientTelefono", mat.getTelephone());
        b.putString("ClientDireccion", mat.getAddress());
        b.putString("ClientAddress_extension", mat.getAddress_extension());
        b.putString("ClientMail", mat.getMail());
        b.putString("Matricula", mat.getPlate());
        b.putString("ModeloTaller", mat.getTechnicalModel());
        b.putString("CodigoMotor", mat.getMotorCode());
        b.putString("FechaMatriculacion", mat.getPlateDate());
        b.putString("Modelo", mat.getModel());
        b.putString("Color", mat.getColor());
        b.putString("Bastidor", mat.getVin());
        b.putString("Kms", recepcion.getKms());
        b.putString("Combustible", recepcion.getCombustible());
        b.putString("Rueda1", recepcion.getRueda1_mm());
        b.putString("Rueda2", recepcion.getRueda2_mm());
        b.putString("Rueda3", recepcion.getRueda3_mm());
        b.putString("Rueda4", recepcion.getRueda4_mm());
        b.putString("RuedaRec", recepcion.getRuedaRec_mm());
        b.putString("RuedaSecRec", recepcion.getSecSpareTyre());
        b.putString("FechaEntrega", recepcion.getFechaEntrega());
        b.putString("HoraEntrega", recepcion.getHoraEntrega());
        b.putString("Numero", recepcion.getNumero());
        b.putString("TipoHoja", recepcion.getTipoHoja());
        b.putString("Fecha", recepcion.getFecha());
        b.putString("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
        b.putString("Recepcionista", recepcion.getRecepcionista());
        b.putString("FechaCaducidad", recepcion.getFechaCaducidad());
        b.putString("FechaAviso", recepcion.getFechaAviso());
        b.putBoolean("Finalizada", recepcion.getFinalizada());
        // Sucio and Invierno become booleans from the value 1; tyres_special keeps the raw winter
        // value.
        b.putBoolean("Sucio", recepcion.getSucio() == 1 ? true : false);
        b.putBoolean("Invierno", recepcion.getInvierno() == 1 ? true : false);
        b.putInt("tyres_special", recepcion.getInvierno());
        b.putString("sUrlDesperfectos", recepcion.getUrlDesperfectos());
        b.putString("NOR", recepcion.getNor());
        b.putInt("substitucion", recepcion.getSubstitucion());
        b.putInt("client_waiting", recepcion.getClientWaiting());
        b.putInt("texto_legal_aceptado", recepcion.getTextoLegalAceptado());
        b.putInt("fleet", mat.getFleet());
        b.putInt("spare_tyre", mat.getSpareTyre());
        b.putInt("schedule_nor", recepcion.getScheduleNor());
        b.putString("keytag", recepcion.getKeytag());
        b.putLong("importer_id", recepcion.getImporterId());
        b.putInt("model_year", mat.getModelYear());

        b.putString("ItvDate", mat.getItv());

        b.putLong("mechanic_id", recepcion.mechanic_id);
        b.putLong("vehicle_client_id", recepcion.vehicle_client_id);

        b.putInt("out_of_workshop", recepcion.out_of_workshop);
        b.putLong("out_of_workshop_id", recepcion.out_of_workshop_id);
        b.putInt("workfile_status", recepcion.getWorkfileStatus());
        b.putLong("out_of_workshop_date", recepcion.getOut_of_workshop_entry_date());

        b.putString("Tachograph_date", mat.getTachograph_date());

        // tachograph date only applies to trucks and buses
        if (mat.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK
                || mat.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS) {
            b.putBoolean("visible_tachograph_date", true);
        } else {
            b.putBoolean("visible_tachograph_date", false);
        }


        // Missing fluid levels are sent as -1, so the report can tell "not recorded" from 0.
        if (recepcion.getAceite() == null) {
            b.putDouble("aceite", -1);
        } else {
            b.putDouble("aceite", recepcion.getAceite());
        }
        if (recepcion.getRefrigerante() == null) {
            b.putDouble("refrigerante", -1);
        } else {
            b.putDouble("refrigerante", recepcion.getRefrigerante());
        }
        if (recepcion.getLimpias() == null) {
            b.putDouble("limpias", -1);
        } else {
            b.putDouble("limpias", recepcion.getLimpias());
        }
        if (recepcion.getBateria() == null) {
            b.putDouble("bateria", -1);
        } else {
            b.putDouble("bateria", recepcion.getBateria());
        }
        if (recepcion.getBrakeFluid() == null) {
            b.putDouble("brakes", -1);
        } else {
            b.putDouble("brakes", recepcion.getBrakeFluid());
        }
        if (recepcion.getSecFuel() == null) {
            b.putDouble("sec_fuel", -1);
        } else {
            b.putDouble("sec_fuel", recepcion.getSecFuel());
        }
        if (recepcion.getSteeringWheel() == null) {
            b.putDouble("steering_wheel", -1);
        } else {
            b.putDouble("steering_wheel", recepcion.getSteeringWheel());
        }
        if (recepcion.getAdblue() == null) {
            b.putDouble("adblue", -1);
        } else {
            b.putDouble("adblue", recepcion.getAdblue());
        }

        b.putInt("vehicle_type", mat.getVehicleTypeId());


        b.putBoolean("validada", recepcion.getValidada());
        b.putBoolean("oficial", mat.getOficial());

        b.putInt("width", recepcion.getTyreWidth());
        b.putInt("aspect_ratio", recepcion.getTyreAspectRatio());
        b.putInt("diameter", recepcion.getTyreDiameter());
        b.putString("load_index", recepcion.getTyreLoadIndex());
        b.putString("speed_rating", recepcion.getTyreSpeedRating());
        b.putString("tyre_brand", recepcion.getTyreBrand());

        b.putLong("workshop_id", recepcion.getWorkshopId());

        b.putString("mail_firma", recepcion.getEmailFirma());

        b.putString("dni_firma", recepcion.getDniFirma());

        b.putString("name_firma", recepcion.getNomFirma());

        b.putString("agreement_number", recepcion.getAgreementNumber());
        b.putInt("rear_width", recepcion.getRearTyreWidth());
        b.putInt("rear_aspect_ratio", recepcion.getRearTyreAspectRatio());
        b.putInt("rear_diameter", recepcion.getRearTyreDiameter());
        b.putString("rear_load_index", recepcion.getRearTyreLoadIndex());
        b.putString("rear_speed_rating", recepcion.getRearTyreSpeedRating());

        b.putString("front_tyres_dimensions", recepcion.front_tyres_dimensions);
        b.putString("rear_tyres_dimensions", recepcion.rear_tyres_dimensions);

        b.putString("code", recepcion.code);
        b.putInt("acceptance_contact_method", recepcion.acceptance_contact_method);

        b.putLong("client_id", recepcion.getIdCliente());
        // The reception's vehicle id must be numeric text for parseLong.
        b.putLong("vehicle_id", Long.parseLong(recepcion.getIdMatricula()));
        b.putLong("vehicle_client_id", recepcion.vehicle_client_id);
        b.putLong("subdivision_id", recepcion.subdivision_id);
        b.putLong("workfile_id", recepcion.getWorkfileId());

        // The lowercase damages text is sent only when the damages text is non-empty.
        b.putString("Desperfectos", (!recepcion.getDesperfectos().equalsIgnoreCase("")) ?
                recepcion.getDesperfectosLow() : "");
        if (recepcion.getlPuntosDesperfectos() != null) {
            b.putInt("num_puntos_desperfectos", recepcion.getlPuntosDesperfectos().size());
        } else {
            b.putInt("num_puntos_desperfectos", 0);
        }

        b.putString("code", recepcion.code);

        i.putExtra("tipos_averia", Globals.getvActionTypes(this));
        i.putExtra("ipvs", recepcion.getIpvs());
        i.putExtra("motivos", Globals.getvRejectionReasons(this));
        i.putExtra("damages", recepcion.getlPuntosDesperfectos());

        if (recepcion.getPrint_config() != null) {
            i.putExtra("print_config", recepcion.getPrint_config());
        }
        // A missing payment method or running-hours value is sent as -1.
        if (recepcion.payment_method == null) {
            b.putDouble("payment_method", -1);
        } else {
            b.putDouble("payment_method", recepcion.payment_method.intValue());
        }

        if (recepcion.getRunningHours() == null) {
            b.putDouble("runningHours", -1);
        } else {
            b.putDouble("runningHours", recepcion.getRunningHours());
        }

        b.putBoolean("open_report_OutOfWorkshop", open_report_OutOfWorkshop);

        i.putExtras(b);

        startActivityForResult(i, 25);
    }

    /**
     * Fetches the full reception; the handlerGetReceptionClosed branch of syncDone shows its
     * report.
     */
    private void loadClosedReceptions(String id_ra_recepcion_) {
        handlerGetReceptionClosed = new SyncHandlerGetRecepcio(this, this);
        handlerGetReceptionClosed.setId_ra(id_ra_recepcion_);
        handlerGetReceptionClosed.start();
        loading();
    }

    /**
     * Row adapter for the receptions list, bound to the datos field.
     */
    class AdaptadorRecepciones extends ArrayAdapter {

        final Activity context;

        AdaptadorRecepciones(Activity context) {

            // The parent ArrayAdapter keeps this datos list, so every change must go through that
            // same list object.
            super(context, recepciones_layout, datos);

            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            View item = convertView;      // Para reutilizar los objetos view existentes
            ViewHolder holder;            // Para almacenar referencias a los objetos usados en el layout del ListView.
                                          // Esto evita tener que hacer un findViewById() cada vez por item:
            /**
             * Si no se puede reutilizar el ListView
             * Crear una nueva instancia del layout a usar, y añadir referencias a los objetos del
             * layout en el objeto ViewHolder
             */
            if (item == null) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                item = inflater.inflate(recepciones_layout, null);
                holder = new ViewHolder();
                holder.loadView(item);
                item.setTag(holder);

                /**
                 * Si se puede reutilizar el ListView, obtener las referencias a sus objetos haciendo
                 * un cast del objeto recuperado ViewHolder
                 */
            } else {
                // Recuperar el tag del item
                holder = (ViewHolder) item.getTag();
           }

            /**
             * Cargar el contenido del item desde la lista de datos segun la posición del mismo.
             */
           if (datos!=null && datos.size()>position)
           {
               // The holder field names differ from what they show: tvfecha gets the number,
               // tvdocumento the date, tvkilometros the delivery date, tvdescripcion the sheet
               // type, tvtipo the receptionist and tvcantidad the kms.
               holder.tvfecha.setText(datos.get(position).getNumero());
               holder.tvnor.setText(datos.get(position).getNor());

               java.util.Date dfecha =  Utils.geDateFromString(datos.get(position).getFecha());
               java.util.Date dfechaentrega =  Utils.geDateFromString(datos.get(position).getFechaEntrega());

               holder.tvdocumento.setText(Utils.getDateTimeFormat(dfecha, Agenda.this));
               holder.tvkilometros.setText(Utils.getDateTimeFormat(dfechaentrega, Agenda.this));

               holder.tvdescripcion.setText(datos.get(position).getTipoHoja());
               holder.tvtipo.setText(datos.get(position).getRecepcionista());
               holder.tvcantidad.setText(Utils.getFormatedKms(Agenda.this,datos.get(position).getKms()));
               // The divider takes the current secondary colour on each bind, so a theme change
               // shows up on the next redraw.
               holder.hl1.setBackgroundColor(Theme.getSecondaryColor());
           }

            return (item);

        }

        private class ViewHolder {
            public TextView tvfecha,tvdocumento,tvnor,tvkilometros,tvtipo,tvcantidad,tvdescripcion;
            public int position;
            public View hl1;

            private void loadView(View item) {

                // Cargar los objetos visuales del item especificando el objeto View dentro del item que
                // lo contiene
                tvfecha = (TextView) item.findViewById(R.id.tvnumero);
                tvnor = (TextView) item.findViewById(R.id.tvnor);
                tvdocumento = (TextView) item.findViewById(R.id.tvfecha);
                tvkilometros = (TextView) item.findViewById(R.id.tvfechaentrega);
                tvdescripcion = (TextView) item.findViewById(R.id.tvtipohoja);
                tvtipo = (TextView) item.findViewById(R.id.tvrecepcionista);
                tvcantidad = (TextView) item.findViewById(R.id.tvkms);
                hl1 = item.findViewById(R.id.hl1);

            }
        }

    }

    /**
     * Sets the same adapter again so the list redraws its rows, dropping the pressed or
     * long-pressed highlight.
     */
    public void unSelectListView() {
        lvlistarecepciones.setAdapter(adaptador);

        adaptador.notifyDataSetChanged();

    }

    /**
     * Returns to agenda mode and clears the vehicle and search state. It reloads only when
     * eliminado is set, and since bOpenReceptions is false here that reload goes through
     * syncAgenda.
     */
    private void showCalendar() {
        bOpenReceptions =false;
        vBuscar = false;
        bloadMatriculaAgenda = false;
        bloadReceptionAgenda = false;
        mat = null;
        vmatricula = "";
        vBuscar = false;
        etMatricula.setText("");
        tvTitleHeader.setText(getString(R.string.title_agenda).toUpperCase());
        btnOpen.setImageResource(R.drawable.open_folder);
        rlAgenda.setVisibility(View.VISIBLE);
        mWeekView.setVisibility(View.VISIBLE);
        openHeader.setVisibility(View.VISIBLE);
        btnrefresh.setVisibility(View.VISIBLE);
        btnNextMonth.setVisibility(View.VISIBLE);
        btnPrevMonth.setVisibility(View.VISIBLE);
        tvCheckAll.setVisibility(View.VISIBLE);
        chkAll.setVisibility(View.VISIBLE);
        llListHeader.setVisibility(View.GONE);
        llListFooter.setVisibility(View.GONE);

        if (eliminado) {
            if(bOpenReceptions) {
                loadOpen();
            }
            else {
                syncAgenda();
            }
        }
    }

    /**
     * Source 5 and the ids are sent to the poll check. Its result either goes on to the rentacar
     * step or asks whether to answer the poll.
     */
    private void checkPoll(long workfile_id, long brand_id, long branch_id) {
        handlerCheckPoll = new SyncHandlerCheckPoll(this,this);
        handlerCheckPoll.workfile_id = workfile_id;
        handlerCheckPoll.source = 5;
        handlerCheckPoll.brand_id = brand_id;
        handlerCheckPoll.branch_id = branch_id;
        handlerCheckPoll.start();
    }
    /**
     * Sets the finished filter back to unfinished and shows the checkbox unticked and disabled.
     */
    public void resetClosedCheck() {
        vFinalizada="F";
        ckbfinalizada.setImageResource(R.drawable.checkbox);
        if (!Globals.getvUserTextcolor(this).isEmpty()) {
            Theme.setImageViewEnabled(this,ckbfinalizada,false,Theme.getSecondaryColor(),Theme.getDisabledColor());
        } else {
            Theme.setImageViewEnabled(this,ckbfinalizada,false);
        }
    }
    @Override
    public void onFinishOCR() {
        bReadingOCR = false;
        if (ocrReader != null) {
            if (ocrReader.getReaderType() == 48 || ocrReader.getReaderType() == 100) {
                if (ocrReader.getPlateText().equals("") && ocrReader.getVinText().equals("")) {
                    Utils.showMessage(getString(R.string.title_ocr_not_found), getString(R.string.ok), this);
                } else {
                    String code_search;
                    String title;
                    if (!ocrReader.getPlateText().equals("")) {
                        code_search = ocrReader.getPlateText();
                        title = getString(R.string.title_plate_detected);
                    } else {
                        code_search = ocrReader.getVinText();
                        title = getString(R.string.title_vin_found);
                        // A VIN text longer than 17 characters is cut to the 17 characters after
                        // the first; for example, an 18-character reading loses its first and
                        // keeps the rest.
                        if (code_search.length() > 17)
                            code_search = code_search.substring(1, 18);
                    }
                    final String code_search_final = code_search;
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            etMatricula.setText(code_search_final);
                            // Confirming puts the code in the search field and looks it up by text
                            // with nova false.
                            getMatricula(false);
                        }
                    };

                    DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Retry starts the reader again in plate and VIN mode.
                            OCR.startReader(Agenda.this);
                            reader_type = Globals.CODE_VIN_PLATE_READER;
                        }
                    };

                    // The title string holds a format placeholder that receives the detected code.
                    String message = String.format(title, code_search);
                    String btnconfirm = getString(R.string.title_confirm).toUpperCase();
                    String btncancel = getString(R.string.title_retry).toUpperCase();

                    Utils.showTwoButtonsMessage(this, message, btnconfirm, dialogClickListener, btncancel, negativeButtonClickListener, false);

                }
            } else if (ocrReader.getReaderType() == 128) {
                handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
                if (ocrReader.getPlateText().equalsIgnoreCase("")) {
                    handlerGetMatricula.setMatricula(ocrReader.getVinText());
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "",
                            "", Long.valueOf(0), "", "", false, ""));
                } else {
                    handlerGetMatricula.setMatricula(ocrReader.getPlateText());
                    handlerGetMatricula.setMat(new Vehicle(Long.valueOf(0), "", "", "",
                            "", Long.valueOf(0), "", "", false, ""));
                }
                handlerGetMatricula.setId_empresa(vidempresa);
                handlerGetMatricula.setNova(false);
                handlerGetMatricula.start();
                vBuscar = true;
                loading();
            }
        }
    }
    @Override
    public int getReader_type() {
        return this.reader_type;
    }

    @Override
    public void setReader_type(int reader_type) {
        this.reader_type = reader_type;
    }
    /**
     * Clears the list and searches vehicles and workfiles by the raw field text; syncDone handles
     * the matches.
     */
    private void SearchVehicleData() {
        datos.clear();
        adaptador.notifyDataSetChanged();
        handlerSearchVehiclesAndWorkfiles = new SyncHandlerSearchVehiclesAndWorkfiles(this, this);
        handlerSearchVehiclesAndWorkfiles.filter = etMatricula.getText().toString();
        handlerSearchVehiclesAndWorkfiles.start();
        vBuscar = true;
        loading();
    }

    /**
     * Same single-dialog rule as loading(), with custom text.
     */
    private void loading(String text) {
        if (progressDialog == null)
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, text);
    }

    /**
     * An id above 0 loads the rentacar entry; otherwise the flow ends back in agenda mode.
     */
    private void checkRentacar(long selectedRentacarId) {
        if (selectedRentacarId > 0) {
            LoadRentacar(selectedRentacarId);
        }
        else {
            showCalendar();
        }
    }

    /**
     * The entry result asks whether to open the rentacar screen, using the rentacar loading text
     * meanwhile.
     */
    private void LoadRentacar(long id) {
        handlerRentacarEntry = new SyncHandlerRentacarGetCurrentEntry(this,this);
        handlerRentacarEntry.rentacarId = id;

        handlerRentacarEntry.start();

        loading(getString(R.string.comentario3));
    }

    /**
     * Acts only when Globals' rentacar setting is 1. A blocked button stays hidden. One company
     * with no rentacar branch shows it. Otherwise it is shown only when the selected company id
     * equals rentacarBranchId; for example, branch 12 with company 7 selected hides it and blocks
     * it.
     */
    private void checkRentacarVisibility() {
        if (Globals.getvRentacar() ==1) {
            if (!bshowRentacar) {
                btnRentacar.setVisibility(View.GONE);
            }
            else if (empreses.size() == 1 && rentacarBranchId == 0) {
                btnRentacar.setVisibility(View.VISIBLE);
                btnRentacar.setEnabled(true);
                bshowRentacar = true;
            } else if (empreses.size() > 0) {
                int idx = spempreses.getSelectedItemPosition();
                Empresa em = (Empresa) spempreses.getItemAtPosition(idx);
                long idempresa = em.getId();

                if (rentacarBranchId >= 0) {
                    if (idempresa != rentacarBranchId) {
                        btnRentacar.setVisibility(View.GONE);
                        bshowRentacar = false;
                    } else {
                        btnRentacar.setVisibility(View.VISIBLE);
                        btnRentacar.setEnabled(true);
                        bshowRentacar = true;
                    }
                }
            }
        }
    }

    /**
     * Asks whether to link the event's geocar. Yes stores its id first and No does not; both then
     * process the event, and closing does nothing.
     */
    private void checkLinkGeocarEvent(WeekViewEvent event) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.cancel();
                last_geocar_id = event.last_geocar_id;
                processEventData(event);
            }
        };

        DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.cancel();
                processEventData(event);
            }
        };

        Utils.showTwoButtonsMessageClosable(this, getString(R.string.title_link_geocar_to_workfile),
                getString(R.string.si), dialogClickListener,
                getString(R.string.no),negativeButtonClickListener,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The week view is reset and redrawn on each resume. The current view is then reloaded:
        // the open list when it is selected and list mode is hidden, otherwise the agenda.
        mWeekView.init();
        mWeekView.notifyDatasetChanged();
        active=true;
        if (bOpenReceptions && llListHeader.getVisibility()==View.GONE) {
            loadOpen();
        }
        else {
            syncAgenda();
        }

    }
    /**
     * The first argument is sent as "id" and the second as "workfile_status". Request code 25
     * restores the Theme colours when the preview closes.
     */
    private void loadWorkfilePreview(long receptionNumero, int receptionType) {
        Intent receptionpreview = new Intent(this, WorkfilePreview.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", receptionNumero);
        bundle.putInt("workfile_status", receptionType);
        bundle.putBoolean("from_ra", true);
        bundle.putLong("branch_id", empreses.get(spempreses.getSelectedItemPosition()).getId());
        receptionpreview.putExtras(bundle);
        startActivityForResult(receptionpreview, 25);
    }

    @Override
    public void onBackPressed() {
    //  RA disable the button back
    }

    /**
     * True whenever the selected company has a workfile-types list, even an empty one.
     */
    private boolean isReceptionTypesAvailable () {
        Empresa emp = (Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition());
        if (emp.getWorkfileTypes() != null) {
            return true;
        }
        return false;
    }

    /**
     * Popup anchored on the new button with a header item and one item per known type of the
     * selected company: 1 VO, 2 VN, 3 Inspection. Other values are skipped. Each item sets
     * workfile_type, clears the schedule link and runs BuscarMatricula.
     */
    private void showReceptionTypes () {
        MaterialPopupMenuBuilder popupMenu = new MaterialPopupMenuBuilder();
        popupMenu.setDropdownGravity(Gravity.END);
        popupMenu.section(sectionHolder -> {
            sectionHolder.item(item -> {
                item.setLabel(getString(R.string.title_report_ra_type));
                return item;
            });
            return sectionHolder;
        });

        popupMenu.section(sectionHolder -> {
            Empresa emp = (Empresa) spempreses.getItemAtPosition(spempreses.getSelectedItemPosition());

            // The type items are added only when the selected company is the one in vidempresa.
            if (emp.getId().toString().equals(vidempresa)) {
                for (int wft_type : emp.getWorkfileTypes()) {
                    switch (wft_type) {
                        case 1:
                            sectionHolder.item(item -> {
                                item.setLabel("VO");
                                item.setCallback(() -> {
                                    id_schedule = 0;
                                    workfile_type = 1;
                                    BuscarMatricula(vmatricula);
                                    return null;
                                });
                                return item;
                            });
                            break;
                        case 2:
                            sectionHolder.item(item -> {
                                item.setLabel("VN");
                                item.setCallback(() -> {
                                    id_schedule = 0;
                                    workfile_type = 2;
                                    BuscarMatricula(vmatricula);
                                    return null;
                                });
                                return item;
                            });
                            break;
                        case 3:
                            sectionHolder.item(item -> {
                                item.setLabel("Inspection");
                                item.setCallback(() -> {
                                    id_schedule = 0;
                                    workfile_type = 3;
                                    BuscarMatricula(vmatricula);
                                    return null;
                                });
                                return item;
                            });
                            break;
                    }
                }
                return sectionHolder;
            }
            return sectionHolder;
        });
        MaterialPopupMenu menu = popupMenu.build();
        menu.show(this, btnuevo);
    }

    /**
     * Collects the pending temporary media into the handler. An empty list just closes the menu;
     * otherwise the user confirms before the upload starts.
     */
    private void processMediaTemporaryFiles () {
        handlerMediaListFromTemporaryFiles = new SyncHandlerMediaListFromTemporaryFiles(this, this);
        Media.getMediaFromMediaDirectoryTemporaryFiles(this, handlerMediaListFromTemporaryFiles);
        if (handlerMediaListFromTemporaryFiles.temporaryFiles.isEmpty()) {
            if (droppyMenu != null) {
                droppyMenu.dismiss(true);
            }
        } else {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.cancel();
                    handlerMediaListFromTemporaryFiles.start();
                    if (droppyMenu != null) {
                        droppyMenu.dismiss(true);
                    }
                    loading();
                }
            };

            DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (droppyMenu != null) {
                        droppyMenu.dismiss(true);
                    }
                    dialog.cancel();
                }
            };

            Utils.showTwoButtonsMessage(this, getString(R.string.title_process_temporal_media_files),
                    getString(R.string.si), dialogClickListener,
                    getString(R.string.no),negativeButtonClickListener,
                    false);
        }
    }

    /**
     * Processes the media list the handler returned, then hides the dialog.
     */
    private void startProcessMediaTemporaryFiles(ArrayList<Media> temporaryFiles) {
        Media.processMediaDirectoryFiles(getApplicationContext(), null, temporaryFiles);
        hideLoading();
    }


    @Override
    public String getFilePhotoPath() {
        return this.filePhotoPath;
    }

    @Override
    public void setFilePhotoPath(String path) {
        filePhotoPath = path;
    }

    @Override
    public OCR getOcrReader() {
        return this.ocrReader;
    }

    @Override
    public void setOcrReader(OCR reader) {
        this.ocrReader = reader;
    }

    @Override
    public Activity getOCRListenerActivity() {
        return this;
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

    }
}
