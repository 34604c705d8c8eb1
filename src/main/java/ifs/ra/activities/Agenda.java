package ifs.ra.activities;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.shehabic.droppy.DroppyMenuPopup;
import ifs.ra.R;
import ifs.ra.adapters.EmpresaAdapter;
import ifs.ra.adapters.OpenReceptionsAdapter;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Notification;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Agenda screen. It receives OCR results, sync callbacks and week-view click, long-press and
 * month-change events, so all of them read and write the fields below.
 */
public class Agenda extends BaseActivity implements OCR.OCRListener, SyncHandlerDelegate, WeekView.EventClickListener, WeekView.MonthChangeListener, WeekView.EventLongPressListener {

    /**
     * Permission request codes. Keep the two values different from each other and from any other
     * request code this activity uses, so each result maps back to its own request.
     */
    private static final int CAR_PERMISSION_CAMERA = 1235;
    public static final int CAR_PERMISSION_STORAGE = 1238;

    /**
     * Static, so this one flag is shared by every Agenda instance rather than held per object.
     */
    private static boolean active;

    // Reloads the agenda once the initial sync has finished, if the activity is still active
    private final Runnable mAgendaRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before the active check, so it is reset even when the activity
            // is no longer active and the reload is skipped.
            bStartSyncAgenda = false;
            // Starting the spinner and reloading only while active avoids touching views of an
            // activity that has gone away.
            if (active) {
                loading();
                loadAgenda();
            }
        }
    };
    private Calendar dataEvents;
    private final SyncHandlerLogout handlerLogout = null;
    /**
     * Starts as an empty list, never null, so it can be iterated before the first load.
     */
    private List<WeekViewEvent> events = new ArrayList<>();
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
     * Left null until assigned. Unboxing it to an int before then throws NullPointerException.
     */
    private Integer posicionactual;
    /**
     * Boxed Booleans are given explicit values so that unboxing them in conditions cannot hit
     * null.
     */
    private Boolean eliminado = false;
    private String vFinalizada = "F";
    private String vidrecepcion = "";

    private Boolean vBuscar = false;
    private ImageView ckbfinalizada;
    private String vidmatricula;
    private Boolean logout = false;
    private ImageView chkAll;

    private Boolean bChecked = false;
    private TextView tvCheckAll;
    private AdaptadorRecepciones adaptador;
    private Boolean bloadMatriculaAgenda = false;
    private Boolean bloadReceptionAgenda = false;
    private Boolean bloadReceptionAcceptance = false;
    private Boolean bloadClosedReceptionAgenda = false;
    private Boolean bCheckedAll = false;
    private Boolean bRentacarFromDelivery = false;
    /**
     * The company id is kept as a String, starting at "0", not as a number.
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
     */
    private ArrayList<Recepcion> datos = new ArrayList<Recepcion>(), recepciones = new ArrayList<Recepcion>();
    private ArrayList<String> recepciones_deleted = new ArrayList<>();
    private ArrayList<Empresa> empreses = new ArrayList<Empresa>();
    private ArrayList<Recepcion> open = new ArrayList<Recepcion>();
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
    private long id_recepcion = 0;
    private Boolean open_report_OutOfWorkshop = false;
    private LinearLayout llListHeader, llListHeaderOpen, llListFooter;

    private WeekView mWeekView;
    private WeekViewEvent scheduleTmp;
    private long id_schedule = 0;

    private SyncHandlerGetMatricula handlerGetMatricula = null;
    private SyncHandlerGetSchedules handlerGetEvents = null;
    private SyncHandlerUpdateScheduleCompany handlerUpdateScheduleCompany = null;

    private SyncHandlerGetOpenReceptions handlerGetOpenReceptions = null;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula = null;
    private SyncHandlerGetMatricula handlerCheckMatricula = null;

    private SyncHandlerGetRecepcio handlerGetReceptionClosed = null;
    private SyncHandlerAddDelivery handlerAddDelivery = null;
    private SyncHandlerDeleteRecepcion handlerDeleteRecepcion;

    private SyncHandlerSearchVehiclesAndWorkfiles handlerSearchVehiclesAndWorkfiles = null;
    private SyncHandlerCheckPoll handlerCheckPoll = null;
    private SyncHandlerRentacarGetCurrentEntry handlerRentacarEntry = null;
    private SyncHandlerMediaListFromTemporaryFiles handlerMediaListFromTemporaryFiles = null;
    private SyncHandlerGetTotalNotificationsNotSeen handlerGetTotalNotificationsNotSeen = null;

    private Integer bastidorws = 0;
    private Boolean bFirstLoad = false;
    /**
     * Stays true from creation until mAgendaRunnable runs and clears it.
     */
    private Boolean bStartSyncAgenda = true;
    private Boolean bOpenReceptions = false;

    //Recepcions Open
    private OpenReceptionsAdapter openReceptionsAdapter;
    private Boolean bshowRentacar = true;
    private String url_desperfectos = "";
    private float aspectRatio = 2.0f;
    /**
     * Default row layout for the reception list. It can be swapped for another layout at runtime
     * because the field is not final.
     */
    private int recepciones_layout = R.layout.listitem_receptions_cl;
    private Boolean bClientDataShown = false;
    private boolean bDiscardAppPreparation = false;
    private long workfile_id = 0, brand_id = 0, company_id = 0;
    private long rentacar_id = 0;
    private long rentacarBranchId = 0;
    private String sFecha = "";
    private boolean b600 = false;
    private Boolean bNewClient = false;
    private boolean openfirst = true;

    /**
     * Null until an OCR reader is created. Check it before use.
     */
    private OCR ocrReader = null;
    private boolean bReadingOCR = false;

    private short workfile_type = 0;

    /**
     * These fields are public so code outside this activity can read or set them directly.
     */
    public String filePhotoPath = "";
    public Integer reader_type = 0;
    public boolean bDeliveryShown = false, intentQr = false;
    public long last_geocar_id = 0;
    private long selected_id = 0, out_of_whorkshop = 0;
    private boolean changecolor = false;


}
