package ifs.ra.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.OpenReceptionsAdapter;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerDeleteRecepcion;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.views.WeekView;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Agenda extends BaseActivity implements SyncHandlerDelegate, WeekView.EventClickListener,
        WeekView.MonthChangeListener, WeekView.EventLongPressListener, OCR.OCRListener {
    private Boolean eliminado;
    private String vidrecepcion = "";
    private Boolean vBuscar;
    private ListView lvlistarecepciones;
    private EditText etMatricula;
    private TextView tvMatricula;
    private ArrayList<Recepcion> datos;
    private AdaptadorRecepciones adaptador;
    private Integer posicionactual;
    private Boolean bChecked;
    private ImageButton btnbuscar;
    private ImageButton btnRentacar;
    private ImageButton btnuevo;
    private ImageButton btnSecondaryRole;
    private ImageButton btnlogout;
    private ImageButton btnrecepcionista;
    private ImageButton btnrefresh;
    private ImageButton btnhelp;
    private ImageButton btnCalendar;
    private ImageButton btnScan;
    private ImageButton btnScanQr;
    private TextView tvTitleHeader;
    private LinearLayout llListHeader;
    private LinearLayout llListFooter;
    private LinearLayout llListHeaderOpen;
    private RelativeLayout rlAgenda;
    private ConstraintLayout clHeader;
    private SyncHandlerGetMatricula handlerGetMatricula;
    private SyncHandlerDeleteRecepcion handlerDeleteRecepcion;
    private Vehicle mat;
    private WeekView mWeekView;
    private String vmatricula;
    private Spinner spempreses;
    private ArrayList<Empresa> empreses;
    private TextView tvInfoEmpresa;
    private String vidempresa;
    private ImageView ckbfinalizada;
    private String vFinalizada = "F";
    private ArrayList<String> recepciones_deleted;
    private boolean openfirst;
    private RelativeLayout openHeader;
    private ImageButton btnOpen;
    private ImageButton btnWorkfiles;
    private ImageButton btnPrevMonth, btnNextMonth;
    private ImageButton btnReceptionType;
    private OpenReceptionsAdapter openReceptionsAdapter;
    private ArrayList<Recepcion> open;
    private TextView tvOpenHeaderDate;
    private ImageView chkAll;
    private Boolean bCheckedAll;
    private TextView tvCheckAll;
    private Calendar dataEvents;
    private RelativeLayout rlBtnBell;
    private ImageButton btnBell;
    private TextView tvBell;
    private TextView tvBrand;
    private ImageView imgBrand;

    private Boolean bloadReceptionAcceptance;
    private Boolean bloadReceptionAgenda;
    private long id_recepcion;
    private Boolean open_report_OutOfWorkshop;
    private long id_schedule;

    private List<WeekViewEvent> events;

    private Boolean bFirstLoad;
    private Boolean bOpenReceptions;
    private Boolean bloadMatriculaAgenda;
    private Boolean bshowRentacar;
    private float aspectRatio;
    private Boolean bClientDataShown;
    public boolean intentQr;

    private Boolean bRentacarFromDelivery;

    private View vClientDataScheduleLine;
    private TextView tvClientDataVehicleBrand;
    private TextView tvClientDataVehicleModel;
    private TextView tvModel;

    private TextView tvClientDataClientName;
    private TextView tvClientName;
    private TextView tvClientDataclientMail;
    private TextView tvClientMail;

    private TextView tvClientDataclientLastname;
    private TextView tvClientLastname;
    private TextView tvClientDataclientPhone;
    private TextView tvClientPhone;
    private TextView tvClientDataVehicleSchedule;
    private TextView tvClientDataScheduleTitle;
    private TextView tvScheduleDate;
    private ArrayList<View> hlviews;
    private String sFecha;
    private boolean b600;
    private ArrayList<View> secondaryColors;
    private short workfile_type;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Tapping outside the window must not close the agenda.
        this.setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Colour precedence: a company colour wins over the user colour, and the default list
        // colour is used when neither is set. Color.parseColor throws on a malformed string.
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
            // In the user branch, the text and secondary colours are only set when a user text
            // colour exists.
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

        aspectRatio = Utils.getScreenAspectRatio(this);
        setContentView(R.layout.agenda);
        // Makes the window fill the screen whatever window size the theme declares.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dataEvents = Calendar.getInstance();
        loading();

        llListHeader = (LinearLayout) findViewById(R.id.llListHeader);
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
        // The "all schedules" box starts checked only when the global setting equals 1.
        bCheckedAll = false;
        if(Globals.getvShowAllSchedules() == 1)
            bCheckedAll = true;
        chkAll.setImageResource(bCheckedAll == true ? R.drawable.checkbox_checked : R.drawable.checkbox);
        chkAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bCheckedAll = !bCheckedAll;
                if(bCheckedAll == true)
                    chkAll.setImageResource(R.drawable.checkbox_checked);
                else chkAll.setImageResource(R.drawable.checkbox);
                if(bOpenReceptions)
                    loadOpen();
                else syncAgenda();
            }
        });
        // When showing all reparations is not allowed, the toggle is hidden and forced off, and
        // the data is reloaded without it.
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
                // Steps the shown date back by one day. The header text is updated before the
                // reload so it shows the new date.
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
                // Steps the shown date forward by one day, in the same order as the previous
                // button.
                dataEvents.add(Calendar.DATE,1);
                tvOpenHeaderDate.setText(Utils.getDateTimeFormat(dataEvents.getTime(), Agenda.this));
                if(bOpenReceptions)
                    loadOpen();
                else syncAgenda();
            }
        });
        lvlistarecepciones = (ListView) findViewById(R.id.lvlistarecepciones);
        adaptador = new AdaptadorRecepciones(this);
        adaptador.setNotifyOnChange(true);
        lvlistarecepciones.setAdapter(adaptador);
        int colorEnabled = Theme.getSecondaryColor();
        // Alpha 20 of 255 is roughly 8% opacity, a faint press highlight. Only the pressed state
        // is drawn.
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
        ckbfinalizada.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // vFinalizada mirrors the box as "T" or "F" and is kept in step with bChecked
                // here.
                bChecked = !bChecked;
                if (bChecked){
                    vFinalizada = "T";
                    ckbfinalizada.setImageResource(R.drawable.checkbox_checked);
                }
                else {
                    vFinalizada = "F";
                    ckbfinalizada.setImageResource(R.drawable.checkbox);
                }
                if(!Globals.getvUserTextcolor(Agenda.this).isEmpty())
                    Theme.setImageViewEnabled(Agenda.this, ckbfinalizada, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
                else Theme.setImageViewEnabled(Agenda.this, ckbfinalizada, true);

                loading();

                CarregarRecepcions(bChecked);
            }
        });
        ckbfinalizada.setImageResource(R.drawable.checkbox);
        bFirstLoad = true;
        getBundle();
        // Reset after getBundle, so the finished filter always starts as "F", matching the
        // unchecked icon set above.
        vFinalizada = "F";
        tvTitleHeader = (TextView) findViewById(R.id.tvTitleHeader);
        lvlistarecepciones.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Finished receptions, or those with a code, open as closed receptions. A row with
                // a reparation id above 0 opens its workfile preview. Any other row is returned to
                // the caller along with the selected company, and the activity finishes.
                if (datos.get(position).getFinalizada() || !datos.get(position).code.isEmpty()) {
                    String idDocument = datos.get(position).getId();
                    loadClosedReceptions(idDocument);
                } else {
                    if (datos.get(position).getReparationId() > 0) {
                        loadWorkfilePreview(datos.get(position).getWorkfileId(), datos.get(position).getWorkfileStatus());
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("agenda", false);
                    bundle.putString("accion", datos.get(position).getId());
                    bundle.putBoolean("ELIMINADO", false);
                    bundle.putStringArrayList("deleted", recepciones_deleted);
                    // empreses is read at the spinner's selected position, so the list and the
                    // spinner entries must stay in the same order.
                    int pos = spempreses.getSelectedItemPosition();
                    bundle.putString("IDEMPRESA", String.valueOf(empreses.get(pos).getId()));
                    bundle.putString("NOMEMPRESA", empreses.get(pos).getNombre());
                    bundle.putString("DIREMPRESA", empreses.get(pos).getDireccion());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.putExtra("matricula", mat);
                    setResult(RESULT_OK, intent);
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
                // The row is kept in a field because the dialog callbacks run later, after this
                // method has returned.
                posicionactual = position;
                // While finished receptions are listed, long-press deletion is disabled and only
                // the selection is cleared.
                if (bChecked) {
                    unSelectListView();
                    return true;
                }
                DialogInterface.OnClickListener dialogClickListenerDelete = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Flags that the reception this screen was opened with is the one being
                        // deleted.
                        if (datos.get(posicionactual).getId().compareTo(vidrecepcion) == 0) {
                            eliminado = true;
                        }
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
                if(open != null && open.size() != 0)
                {
                    open_report_OutOfWorkshop = false;
                    // Open reception ids must be numeric, because parseLong throws on anything
                    // else.
                    id_recepcion = Long.parseLong(open.get(position).getId());

                    // Marks which flow the asynchronous plate lookup below belongs to. Finished
                    // receptions, or those with a code, go to acceptance; the rest go to the
                    // agenda flow.
                    if(open.get(position).getFinalizada() || !open.get(position).code.isEmpty())
                        bloadReceptionAcceptance =  true;
                    else
                        bloadReceptionAgenda = true;

                    // The reception list is emptied before the lookup, so rows from an earlier
                    // search are not shown meanwhile.
                    datos.clear();
                    adaptador.notifyDataSetChanged();
                    handlerGetMatricula = new SyncHandlerGetMatricula(Agenda.this, Agenda.this);
                    handlerGetMatricula.setMatricula(open.get(position).getMatricula());
                    handlerGetMatricula.setId_empresa(vidempresa);
                    // A null or empty vehicle id falls back to a Vehicle with id 0. A non-numeric
                    // id throws inside the try and is ignored, so setMat is not called from here.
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
                    // vBuscar marks a lookup in progress. The search button, the Enter key and the
                    // IME action all refuse to start another while it is true.
                    vBuscar = true;
                    loading();
                }
            }

        });
        btnRentacar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkInternetConnection(Agenda.this)) {
                    bRentacarFromDelivery = false;
                    LoadRentacar(mat.getRentacar().getId());
                }
            }
        });
        btnReceptionType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A schedule id of 0 means the reception type is not tied to an existing schedule
                // slot.
                id_schedule = 0;
                if (isReceptionTypesAvailable())
                    showReceptionTypes();
            }
        });
        btnbuscar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String matricula = etMatricula.getText().toString();
                btnRentacar.setVisibility(View.GONE);
                bshowRentacar = true;
                // The raw text must be non-empty. Spaces and dashes are stripped before searching,
                // so "AB 12-CD" is searched as "AB12CD".
                if (!matricula.equalsIgnoreCase("") && !vBuscar) {
                    vBuscar = true;
                    bloadMatriculaAgenda = false;
                    bloadReceptionAgenda = false;
                    String vmatricula = etMatricula.getText().toString().replace(" ", "").replace("-", "");
                    doBuscarMatricula(vmatricula);
                }
            }
        });

        // onKey fires on both key down and key up for Enter. The vBuscar check keeps the second
        // event from starting another lookup while the first is pending.
        etMatricula.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String vmatricula = etMatricula.getText().toString();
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
                // IME_NULL covers keyboards that report Enter without a specific action, besides
                // the explicit Send action.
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
            // Any disallowed character makes the filter return "", which drops the whole inserted
            // chunk rather than only the bad character. Pasting "AB-12" is kept as is, while
            // pasting "AB_12" inserts nothing. Returning null keeps the source unchanged.
            for (int i = start; i < end; i++) {
                if (source.charAt(i) == ' ') {
                    if (!Globals.getvLocale().equalsIgnoreCase("en_GB")) return "";
                } else if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '-')
                    return "";
            }
            return null;
        };
        // setFilters replaces the view's whole filter array, so any length or caps filter set in
        // the layout no longer applies.
        etMatricula.setFilters(new InputFilter[]{filter});
        //BOTON AÑADIR NUEVA ENTRADA MANUAL
        btnuevo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.checkInternetConnection(Agenda.this)) {
                    // A manual entry starts with no schedule and workfile type 0.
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
                id_schedule = 0;
                showCalendar();
            }

        });
        //BOTON LOGOUT
        btnlogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // openfirst gates the navigation buttons. It is cleared before navigating, so
                // further taps are ignored until something sets it back to true.
                if (openfirst) {
                    openfirst = false;
                    Logout();
                }
            }
        });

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
                if (openfirst) {
                    openfirst = false;
                    Intent intent = new Intent(Agenda.this, Receptor.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    // Request codes 100, 73, 21 and 77 tell apart the screens whose results come
                    // back to this activity.
                    startActivityForResult(intent, 100);
                }

            }

        });

        //BOTON NOTIFICACIONES
        btnBell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openfirst) {
                    openfirst = false;
                    Intent intent = new Intent(Agenda.this, Notifications.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 73);
                }
            }
        });

        btnhelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowOptionsMenu(v, true);
            }
        });
        btnScan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkPermision();
            }
        });
        btnScanQr = (ImageButton) findViewById(R.id.btnScanQr);
        // QR scanning is offered only when the country is PT. intentQr tells the shared scan flow
        // to read a QR code, and opening an open reception resets it to false.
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
                if(bOpenReceptions)
                    loadOpen();
                else syncAgenda();
            }
        });
        btnOpen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between the day agenda and the open receptions list. The icon shrinks
                // from 32dp to 28dp in list mode; at density 2.0 that is 64px versus 56px.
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
                // The flag flips only after the branch above has read it, so each branch works
                // from the mode that was showing when the button was tapped.
                bOpenReceptions = !bOpenReceptions;
            }
        });

        btnWorkfiles = (ImageButton) findViewById(R.id.btnWorkfiles);
        if(Globals.getvMP() == 1)
        {
            btnWorkfiles.setVisibility(View.VISIBLE);
            btnWorkfiles.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWorkfiles();
                }
            });
            // With the workfiles button shown on screens of aspect ratio 1.5 or less, the company
            // spinner is narrowed to 230dp.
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
        // The hour separator is 1dp thick, converted to pixels.
        mWeekView.setHourSeparatorHeight((int) Utils.convertDpToPixel(1, this));
        mWeekView.setHourSeparatorColor(Theme.getSecondaryColor());

        int hInicio = 0;
        int hFin = 24;
        // A start of 0 and an end of 24 both mean the full day. Only other values override the
        // 0..24 defaults.
        if (Globals.getvStartTime() != null && Globals.getvStartTime() != 0)
            hInicio = Globals.getvStartTime();
        // The configured end hour counts as a shown hour, so one is added. For example, an end of
        // 19 gives a last hour of 20, which keeps the 19:00–20:00 row. The default of 24 is left
        // as is, because 24 + 1 would go past the day.
        if (Globals.getvEndTime() != null && Globals.getvEndTime() != 24)
            hFin = Globals.getvEndTime() + 1;
        mWeekView.setLastHour(hFin);
        mWeekView.setFirstHour(hInicio);

        // 20sp is converted to pixels, so the text follows the user's font scale.
        mWeekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        // Alto en pixeles de cada hora
        if (hasShortSlotDuration())
            mWeekView.setHourHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,240,getResources().getDisplayMetrics()));
        else
            mWeekView.setHourHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,120,getResources().getDisplayMetrics()));
        //Desplegar al inicio la hora actual

        Calendar calendarNow = Calendar.getInstance();
        int hour = calendarNow.get(Calendar.HOUR_OF_DAY);
        // Scrolls to the start of the current hour, so at 14:45 the view opens at 14:00.
        mWeekView.goToHour(Double.valueOf(String.valueOf(hour)));
        //Sin desplazamiento horizontal, el calendario se desplazará verticalmente
        mWeekView.setHorizontalScroll(false);

        //Actualizar la vista del calendario
        mWeekView.invalidate();

        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.clMain);
        hlviews = Utils.getViewsByTag(layout, "horizontal_line");
        secondaryColors = Utils.getViewsByTag(layout, "secondary_color");
        if(layout != null)
        {
            // A layout tagged "sw600dp" marks the large-screen variant.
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
        // Any units value above 0 labels distances in miles instead of kilometres.
        tvkms.setText(Globals.getvUnitsSystem(this) > 0 ? getResources().getString(R.string.miles) : kms);

        btnClient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // bClientDataShown stops a double tap from opening the client screen twice.
                // Nothing opens until a vehicle has been loaded into mat.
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
                // A read-only vehicle sets both read-only extras for the client screen.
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
                // vidempresa must hold a numeric id by the time this is tapped, because
                // Long.valueOf throws otherwise.
                bundle.putLong("company_id", Long.valueOf(vidempresa));
                bundle.putString("vehicle_comments", mat.vehicle_comments);
                bundle.putLong("ClientCountryId", mat.country_id);
                intent.putExtras(bundle);
                startActivityForResult(intent, 21);
            }

        });

        tvOpenHeaderDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This global flag is cleared before launching, so repeated taps cannot open
                // several date selectors. DateSelector is given code 76 while the result comes
                // back under request code 77.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(Agenda.this, DateSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fecha", sFecha);
                    bundle.putString("title", getString(R.string.title_schedule_date));
                    bundle.putBoolean("editable", true);
                    bundle.putInt("code", 76);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 77);
                }
            }
        });
        Theme.setImageViewEnabled(this, btnClient, true);

        imgBrand = (ImageView) findViewById(R.id.imgBrand);
        imgBrand.setBackgroundColor(Theme.getBrandColor());
        if(Utils.checkInternetConnection(this))
        {
            if(!Globals.getvUserLogo(this).isEmpty())
            {
                String noBrandTexture = Globals.getvUserLogo(this);
                // centerInside keeps the aspect ratio within 400x400, so an 800x200 logo becomes
                // 400x100. Without a connection nothing is loaded and the layout's own image
                // stays.
                Picasso.with(this).load(Utils.getImageUrlEncode(noBrandTexture)).resize(400, 400).centerInside().into(imgBrand);
                if(!Globals.getvColor(this).isEmpty())
                {
                    imgBrand.setBackgroundResource(R.drawable.background_button);
                    // The cast requires background_button to be a shape drawable, since any other
                    // type throws ClassCastException. With a company colour set, the logo sits on
                    // a white fill with a 1px white stroke.
                    GradientDrawable draw = (GradientDrawable) imgBrand.getBackground();
                    draw.setStroke(1, Color.WHITE);
                    draw.setColor(Color.WHITE);

                }
            }
            else imgBrand.setImageResource(R.drawable.btnmain);
        }
        imgBrand.setVisibility(View.VISIBLE);
        setBrandColor();

    }
}
