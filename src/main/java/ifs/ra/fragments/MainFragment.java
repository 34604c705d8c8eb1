/*
 * Runs the main screen of a vehicle reception: header fields, a fuel gauge set by a vertical seek
 * bar, a column of tiles that open other screens, and a list of action rows built at run time. The
 * data lives in the host MainActivity's recepcion. loadData, run from onResume, fills the widgets
 * from it, and saveData copies them back, which most handlers do before leaving the screen.
 * checkAvaries pads the row list with blank rows and decides whether the add button works, and
 * loadAveries rebuilds every row view after each change. Other screens report back through
 * onActivityResult, and onPause and onStop persist the reception through saveRecepcion.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.ClientStatus;
import ifs.ra.activities.DateSelector;
import ifs.ra.activities.MainActivity;
import ifs.ra.activities.MaintenancePrograms;
import ifs.ra.activities.SearchAction;
import ifs.ra.adapters.AveriaTipoAdapter;
import ifs.ra.adapters.TipoRecepcionAdapter;
import ifs.ra.obj.ActionBaseElement;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Campana;
import ifs.ra.obj.CarLog;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.MaintenanceProgram;
import ifs.ra.obj.Planning;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Section;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.ClearableEditText;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;
import ifs.ra.views.VerticalSeekBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * Acts in three roles. As the SyncHandlerDelegate it receives sync results in syncDone and
 * catchHandlerMessage. As the scroll listener of the tile column, onScrollChanged shows or hides
 * the header and footer images. As the ClearableEditTextListener, didClearText confirms and
 * deletes an action row. The fields below are view references found once in getViews, plus flags
 * that keep loadData, the text watchers and the activity results in step.
 */
@SuppressWarnings({"unchecked","unused"})
public class MainFragment extends BaseFragment implements SyncHandlerDelegate,ScrollViewListener, ClearableEditText.ClearableEditTextListener {
    private ImageView btspeak;
    private TextView tvnumero,tvfecha;
    // Holds section descriptions as plain strings, so getItem returns the shown text. The
    // positions that findTipoPosition and getTipoPosition return refer to this adapter, not to
    // sectionlist. loadSections swaps in a new instance, so any position taken before that call no
    // longer applies.
    private TipoRecepcionAdapter adaptadorsection;
    // Each cl* tile is the clickable container whose background carries the state colour, either
    // selectedColor or the grey report colour. The matching rl* layout sits inside it. Offers is
    // the one tile whose click listener is on the rl* layout instead of the container.
    private ConstraintLayout clOfertas,clKits,clNiveles,clCampanas,clItv,clTachograph_date,clNotification, clDeferred, clMaintenancePrograms;
    private RelativeLayout rlOfertas,rlKits,rlNiveles,rlCampanas,rlItv,rlTachograph_date,rlNotification, rlDeferred, llLeftBar, rlMaintenancePrograms;
    private TextView tvkms;
    private ImageView btscomments;
    private ImageView btnCampaigns;
    private ImageView btnLevels;
    private ImageView btnkitsgeneral;
    private ImageView btnoferta;
    private ImageView btnNotification;
    private ImageView btnItv;
    private ImageView btnTachograph;
    private ImageView btnDeferred;
    private ImageView btnMaintenancePrograms;
    private ImageView ivfuel, ivFuelBackground;
    // Set from outside through setSectionList and replaced wholesale by recoverData. onViewCreated
    // reads it to fill the header spinner and actionsectionlist, so it has to be in place before
    // the view is created.
    private ArrayList<Section> sectionlist=new ArrayList<>();// list for spinner tipo hoja
    public ArrayList<Section> actionsectionlist=new ArrayList<>();// only action type
    // Action types offered in every row's type selector. Position 1 is used as the default type
    // whenever text lands in a row whose type is still 0, so that rule only applies when the list
    // has more than one entry. Position 0 is where a row's selector goes back to when its text is
    // cleared.
    public ArrayList<AveriaTipo> listatipoaveria = new ArrayList<>();
    private ImageView svHeader, svFooter;
    private ImageView btnClientStatus;
    // The sheet type currently chosen in the header spinner, by description and by id. saveData
    // copies both into recepcion, and onSaveInstanceState keeps them under the keys vTipohoja and
    // vSectionId.
    private String vSection="";
    private Long vSectionId=0L;

    private int pbtn0, pbtn25, pbtn50, pbtn75, pbtn100,pbtn125, pbtn375, pbtn625, pbtn875;
    private EditText ekms, etRunningHours;
    private Spinner sptipodehoja;
    private ArrayList<String> matches_text;

    private ImageView btAddAveria;
    private VerticalSeekBar verticalSeekBar;
    // True only while ActivarCombustible moves the seek bar to a stored value. The seek bar
    // listener then skips its own call to setFuelLevel for that programmatic move.
    private boolean bLoadCombustible;
    private LinearLayout llAverias;
    private Dialog match_text_dialog;

    private ProgressBar vProgressBar;
    // Attached to ekms once per view. loadData adds it when bTextWatcher is false or the watcher
    // is null, and onStop removes it and clears both, so repeated resumes never stack two watchers
    // on the field.
    private NumberTextWatcher kmsTextWatcher;
    private EditText etnor;

    // Set to this in getViews. The listeners and dialogs use it to reach the host activity through
    // Utils.getMainActivity(frg).
    private BaseFragment frg=null;
    private ArrayList<String> final_matches_text;
    // Views tagged secondary_color and horizontal_line, collected once from the root layout in
    // getViews. setBrandColor recolours them and treats a null secondaryColors as a sign that the
    // views are not built yet.
    private ArrayList<View> secondaryColors, hlviews;
    private EditText etipodehoja;
    private Group gFuel;
    private TextView labelPercentage,tvBtnCampanas,tvBtnNotification,tvBtnNiveles,tvBtnDeferred,tvBtnItv,tvBtnTachograph_date,tvBtnKits,tvBtnOferta;
    private TextView tvSection, tvBtnMaintenancePrograms;
    private EditText etkeytag;
    private TextView tvObservaciones;
    private ScrollView svAverias;
    private boolean b600 = false; //  >= 600 dp
    // Current ITV and tachograph dates as strings, passed to DateSelector under the key fecha.
    // loadData fills them from mat_obj, and onActivityResult overwrites them with the picked date.
    private String sItvDate = "";
    private String sTachograph_date = "";
    // Latch for the client status screen. It is cleared when the screen is launched and set again
    // when its result comes back, so a second tap before then does nothing.
    private boolean openfirst = true;
    // Local record that action rows changed. saveAveries forwards it to the activity only when it
    // is true, while setAveriasChanged sets both sides to the same value.
    private boolean vAvariesChanged = false;
    private static final String TAG = "MainFragment";
    // Screen aspect ratio from Utils, read in onCreateView. A value of 1.5 or less makes
    // loadAveries inflate the _43 row layout.
    private float aspectRatio = 2;
    private boolean bHasNavBar = false;
    // True for the whole of loadData. The kms watcher then reacts to the text that loadData writes
    // without marking the reception as changed.
    private boolean bLoadingData = false;
    private boolean bTextWatcher = false;
    // Set by loadData and cleared by the first setBrandColor call after it. The seek bar thumb and
    // progress layer are therefore coloured once per load rather than on every call.
    private boolean primeravez = true;
    // True while the SearchAction screen opened from a row is showing. onPause skips saveRecepcion
    // during that time, and the CODE_SEARCH_ACTIONS result clears the flag. The flag is also kept
    // in the saved instance state.
    private boolean bSearchingActions = false;
    private TextView tvReceptionType, tvLabelReceptionType, tvRunningHours;
    private long previous_action_base_id = 0;

    // Restores saved state, records the screen class and aspect ratio, inflates the layout, wires
    // every view through getViews and then picks icon sizes. Restoring comes first because
    // getViews reads recepcion_obj for client status, maintenance programs and workfile type.
    // recepcion_obj must therefore already be non-null, either from the bundle or from earlier
    // setup.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Utils.activeDendity(getActivity());
        if(savedInstanceState!= null){
            recoverData(savedInstanceState);
        }

        // b600 is read only by checkAvaries, where it sets the row target to 5.
        if (((MainActivity)getActivity()).is600dp)
            b600 = true;

        aspectRatio = Utils.getScreenAspectRatio(this.getActivity());
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_main_cl, container, false);
        getViews(v);
        changeIconsSize();

        return v;
    }

    // Runs after getViews. It shows today's date and switches the kms label to miles when the
    // units system is above zero. It then builds the header spinner adapter, splits sectionlist
    // into the header choices and actionsectionlist, and closes the soft keyboard.
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        tvfecha.setText(Utils.getDateTimeFormat(new Date(),getActivity()));
        String kmsText = this.getString(R.string.Kms);
        if(Globals.getvUnitsSystem(this.getActivity()) > 0){
            kmsText = this.getString(R.string.miles);
        }
        tvkms.setText(kmsText.toUpperCase());
        adaptadorsection = new TipoRecepcionAdapter(getActivity());
        adaptadorsection.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        sptipodehoja.setAdapter(adaptadorsection);
        sptipodehoja.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> view,View v, int position, long id){
                // The guard keeps vSection and vSectionId unchanged when no sections were
                // supplied. Otherwise the picked text is mapped back to an id through
                // getSectonIdFromDescription, and saveData later stores both.
                if (sectionlist.size() > 0) {
                    vSection = (String) adaptadorsection.getItem(position);
                    vSectionId = getSectonIdFromDescription(vSection);
                }
                sptipodehoja.requestFocus();
            }
            public void onNothingSelected(AdapterView<?> p) {
            }
        });

        // A section is offered in the header when three things hold: it belongs to the reception's
        // company or to branch 0, the global section type is 1 or 3, and its own type is 1 or 3.
        // Row actions take types 2 or 3 instead, with no check on the global type. Example: a
        // branch 0 section of type 3 goes into both lists, type 1 only into the spinner, and type
        // 2 only into actionsectionlist.
        if(sectionlist != null) {
            int listSize= sectionlist.size();
            adaptadorsection.clear();
            for (int i = 0; i < listSize; i++) {
                if ((sectionlist.get(i).getBranch_id() == recepcion_obj.getIdEmpresa() || sectionlist.get(i).getBranch_id() == 0) && (Globals.getvSectionType() == 1 || Globals.getvSectionType() == 3) && (sectionlist.get(i).getType() == 1 || sectionlist.get(i).getType() == 3))
                    adaptadorsection.add(sectionlist.get(i).getDescription());
            }
            adaptadorsection.notifyDataSetChanged();
            for (int j = 0; j < sectionlist.size(); j++) {
                if ((sectionlist.get(j).getBranch_id() == recepcion_obj.getIdEmpresa() || sectionlist.get(j).getBranch_id() == 0) && (sectionlist.get(j).getType() == 2 || sectionlist.get(j).getType() == 3))
                    actionsectionlist.add(sectionlist.get(j));
            }
        }

        // Closes any keyboard left open so the form appears without one. loadData does the same
        // again once focus settles.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    @Override
    public void onResume(){
        super.onResume();
        // selectedColor must be computed before loadData, because every tile state setter paints
        // with it. It is the brand colour with alpha 50 out of 255, roughly 20 percent opacity,
        // and it is the tint for a tile that has data.
        selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);
        loadData();
    }

    // Looks up every view and attaches the listeners. Most tile and row handlers call saveData
    // first, so typed header values reach recepcion before another screen reads it. The method
    // ends by setting default visibility, the reception type line, the tile column sizing and the
    // brand colours. loadData refines all of these on each resume.
    @Override
    public void getViews(View v){
        ConstraintLayout clMain=(ConstraintLayout)v.findViewById(R.id.clfragmentmain);
        secondaryColors = Utils.getViewsByTag(clMain, "secondary_color");
        hlviews = Utils.getViewsByTag(clMain, "horizontal_line");
        btnoferta = (ImageView)v.findViewById(R.id.btnoferta);
        btnkitsgeneral = (ImageView)v.findViewById(R.id.btnkitsgeneral);
        tvnumero = (TextView)v.findViewById(R.id.tvnumero);
        TextView tbLablelnumero = (TextView)v.findViewById(R.id.tbLablelnumero);
        Utils.textViewUpperCase(tbLablelnumero);
        tvfecha = (TextView)v.findViewById(R.id.tvfecha);
        tvkms = (TextView)v.findViewById(R.id.tkms);
        TextView tbLablefecha = (TextView)v.findViewById(R.id.tvLabelfecha);
        Utils.textViewUpperCase(tbLablefecha);
        tvSection = (TextView)v.findViewById(R.id.tvTipoRecepcion);
        Utils.textViewUpperCase(tvSection);
        etipodehoja = v.findViewById(R.id.etipodehoja);
        // etipodehoja never takes input. toggleViews shows it, holding the section text, in place
        // of the spinner when the reception cannot be edited.
        etipodehoja.setEnabled(false);
        sptipodehoja = v.findViewById(R.id.sptipodehoja);
        TextView tvkms=(TextView)v.findViewById(R.id.tkms);
        Utils.textViewUpperCase(tvkms);
        ekms=(EditText)v.findViewById(R.id.ekms);
        // A freshly inflated ekms has no watcher yet, so the flag is cleared here to make loadData
        // attach one.
        bTextWatcher = false;
        tvObservaciones = (TextView)v.findViewById(R.id.tvObservaciones);
        Utils.textViewUpperCase(tvObservaciones);
        etnor=(EditText)v.findViewById(R.id.etnor);
        TextView tvLabelNor = (TextView)v.findViewById(R.id.tvLabelNor);
        Utils.textViewUpperCase(tvLabelNor);
        TextView tvkeytag = (TextView)v.findViewById(R.id.tvLabelkeytag);
        Utils.textViewUpperCase(tvkeytag);
        etkeytag=(EditText)v.findViewById(R.id.etkeytag);

        frg=this;
        clOfertas = (ConstraintLayout)v.findViewById(R.id.clOfertas);
        rlOfertas = (RelativeLayout)v.findViewById(R.id.rlOfertas);
        clKits = (ConstraintLayout)v.findViewById(R.id.clKits);
        rlKits = (RelativeLayout)v.findViewById(R.id.rlKits);
        gFuel = (Group)v.findViewById(R.id.gFuel);

        btscomments=(ImageView)v.findViewById(R.id.btscomments);

        // Offers open only when getOfertasAvailable is 1; otherwise the tap is dropped without
        // saving. The press is logged through CarLog with the user and the tag.
        rlOfertas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(recepcion_obj.getOfertasAvailable() == 1){
                    saveData();
                    CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: %s ",Globals.getvUser(),TAG,"Offers"),TAG,Utils.getMainActivity(MainFragment.this),Utils.getMainActivity(MainFragment.this));
                    Utils.getMainActivity(frg).showOffers();
                }
            }
        });
        // Unlike offers, kits open on every tap. setKitsState disables clKits when no general kits
        // are available, and a disabled view gets no click.
        clKits.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveData();
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: %s ",Globals.getvUser(),TAG,"Kits"),TAG,Utils.getMainActivity(MainFragment.this),Utils.getMainActivity(MainFragment.this));
                Utils.getMainActivity(frg).showKitsTipo(1);
            }
        });
        clNiveles = (ConstraintLayout)v.findViewById(R.id.clLevels);
        rlNiveles = (RelativeLayout)v.findViewById(R.id.rlLevels);
        rlNiveles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveData();
                Utils.getMainActivity(frg).showNiveles();
            }
        });
        clCampanas = (ConstraintLayout) v.findViewById(R.id.clCampanas);
        rlCampanas = (RelativeLayout) v.findViewById(R.id.rlCampanas);
        clCampanas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveData();
                Utils.getMainActivity(frg).showCampanas();
            }
        });
        clNotification = (ConstraintLayout) v.findViewById(R.id.clNotification);
        rlNotification = (RelativeLayout) v.findViewById(R.id.rlNotification);
        clNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveData();
                Utils.getMainActivity(frg).showCustomNotification();
            }
        });
        clItv = (ConstraintLayout)v.findViewById(R.id.clItv);
        rlItv = (RelativeLayout)v.findViewById(R.id.rlItv);
        // Globals.CODE_DATE_SELECTOR_FLAG is a static latch shared with the tachograph tile. It is
        // cleared as DateSelector starts and set back in onActivityResult, so a double tap on
        // either tile cannot start a second picker. Only this tile passes previousdate as true.
        // The result comes back under CODE_DATE_SELECTOR and is stored in mat_obj.
        clItv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveData();
                if(Globals.CODE_DATE_SELECTOR_FLAG){
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent launcher = new Intent(getActivity(), DateSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fecha", sItvDate);
                    bundle.putString("title", getString(R.string.title_itv));
                    bundle.putInt("code", 75);
                    bundle.putBoolean("previousdate", true);
                    bundle.putBoolean("editable", recepcion_obj.isEditable());
                    launcher.putExtras(bundle);
                    startActivityForResult(launcher, Globals.CODE_DATE_SELECTOR);
                }
            }
        });
        clTachograph_date = (ConstraintLayout)v.findViewById(R.id.clTachograph_date);
        rlTachograph_date = (RelativeLayout)v.findViewById(R.id.rlTachograph_date);
        // Uses the same latch and extras as the ITV tile, without previousdate. The picked date
        // returns under CODE_DATE_SELECTOR_TACHOGRAPH.
        clTachograph_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveData();
                if(Globals.CODE_DATE_SELECTOR_FLAG){
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent launcher = new Intent(getActivity(), DateSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fecha", sTachograph_date);
                    bundle.putString("title", getString(R.string.title_Tachograph_date));
                    bundle.putInt("code", 75);
                    bundle.putBoolean("editable", recepcion_obj.isEditable());
                    launcher.putExtras(bundle);
                    startActivityForResult(launcher, Globals.CODE_DATE_SELECTOR_TACHOGRAPH);
                }
            }
        });
        clDeferred = (ConstraintLayout) v.findViewById(R.id.clDeferred);
        rlDeferred = (RelativeLayout) v.findViewById(R.id.rlDeferred);
        clDeferred.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveData();
                Utils.getMainActivity(frg).showDeferred();
            }
        });
        ivfuel=v.findViewById(R.id.ivgas);
        ivFuelBackground=v.findViewById(R.id.bgvs);
        verticalSeekBar = (VerticalSeekBar) v.findViewById(R.id.VerticalSeekBar);
        // Progress runs in eighths of a tank, from 0 to 8. A user move goes through setFuelLevel,
        // which stores the percentage and flags the reception as changed.
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skipped while bLoadCombustible is set, because ActivarCombustible calls
                // setFuelLevel itself before it moves the thumb.
                if (!bLoadCombustible) {
                    if (progress == 0)
                        initializeCombustible();

                    setFuelLevel(progress);
                }
            }
        });

        vProgressBar = (ProgressBar)v.findViewById(R.id.vprogressbar);
        btspeak =(ImageView)v.findViewById(R.id.btspeak);
        // loadAveries runs first so that checkAvaries can pad the list with blank rows. When a
        // spoken phrase is later picked in openSpeakDialog, it goes into the first row with empty
        // text before any new row is appended.
        btspeak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Press Speak Button
                loadAveries(false, -1);
                saveData();
                Utils.getMainActivity(frg).showSpeak();

            }
        });

        btscomments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveData();
                Utils.getMainActivity(frg).showComments();
            }
        });
        btnClientStatus = (ImageView)v.findViewById(R.id.btnClientStatus);
        btnClientStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (openfirst){
                    openfirst = false;
                    Intent launcher = new Intent(getActivity(), ClientStatus.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("client_status", recepcion_obj.client_status);
                    launcher.putExtras(bundle);
                    startActivityForResult(launcher, Globals.CODE_CLIENT_STATUS);
                }
            }
        });
        // The client status button shows only when the reception carries client status entries.
        // loadData repeats this check after each load.
        if(recepcion_obj.client_status.size() > 0){
            btnClientStatus.setVisibility(View.VISIBLE);
        } else {
            btnClientStatus.setVisibility(View.GONE);
        }
        clMaintenancePrograms = v.findViewById(R.id.clMaintenancePrograms);
        rlMaintenancePrograms = v.findViewById(R.id.rlMaintenancePrograms);
        clMaintenancePrograms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
                Intent launcher = new Intent(getActivity(), MaintenancePrograms.class);
                Bundle bundle = new Bundle();
                bundle.putLong("workfile_id", recepcion_obj.getWorkfileId());
                // Kms is read from recepcion_obj rather than from ekms. The saveData call above
                // writes the typed value into the activity's recepcion, which loadData made
                // recepcion_obj point to.
                bundle.putString("vehicleKms", recepcion_obj.getKms());
                bundle.putLong("brand_id", recepcion_obj.getBrandId());
                launcher.putExtras(bundle);
                startActivityForResult(launcher, Globals.CODE_MAINTENANCE_PROGRAMS);
            }
        });
        labelPercentage = (TextView)v.findViewById(R.id.labelPercentage);
        // -/8 marks an unknown fuel level, as opposed to 0/8 for a level stored as zero.
        labelPercentage.setText("-/8");
        tvBtnOferta = (TextView)v.findViewById(R.id.tvBtnOferta);
        tvBtnKits = (TextView)v.findViewById(R.id.tvBtnKits);
        tvBtnNiveles = (TextView)v.findViewById(R.id.tvBtnLevels);
        btnLevels = (ImageView)v.findViewById(R.id.btnLevels);
        tvBtnCampanas = (TextView)v.findViewById(R.id.tvBtnCampanas);
        tvBtnNotification = (TextView)v.findViewById(R.id.tvBtnNotification);
        btnCampaigns = (ImageView)v.findViewById(R.id.btnCampaigns);
        btnNotification = (ImageView)v.findViewById(R.id.btnNotification);
        tvBtnDeferred = (TextView)v.findViewById(R.id.tvBtnDeferred);
        tvBtnItv = (TextView)v.findViewById(R.id.tvBtnItv);
        btnItv = (ImageView)v.findViewById(R.id.btnItv);
        tvBtnTachograph_date = (TextView)v.findViewById(R.id.tvBtnTachograph_date);
        btnTachograph = (ImageView)v.findViewById(R.id.btnTachograph);
        tvBtnMaintenancePrograms = v.findViewById(R.id.tvBtnMaintenancePrograms);
        btnMaintenancePrograms = v.findViewById(R.id.btnMaintenacePrograms);
        btnDeferred = (ImageView)v.findViewById(R.id.btnDeferred);
        // The campaigns and notification tiles start hidden. loadData shows them only when the
        // reception has campaigns or custom notifications.
        clCampanas.setVisibility(View.GONE);
        clNotification.setVisibility(View.GONE);
        svAverias = (ScrollView)v.findViewById(R.id.svAverias);
        btAddAveria = (ImageView)v.findViewById(R.id.btAddAveria);
        btAddAveria.setVisibility(View.VISIBLE);
        // The ITV tile is hidden for the MX dealer type, and setItvState never tints it in that
        // case.
        if(!CheckDealerType.Companion.IsMX())
            clItv.setVisibility(View.VISIBLE);
        else
            clItv.setVisibility(View.GONE);
        setTachographVisibility();
        // The add-row button starts pale and disabled. Only checkAvaries enables it, once enough
        // rows hold text and none is pending.
        Theme.setImageViewEnabled(getActivity(), btAddAveria, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
        btAddAveria.setEnabled(false);
        llAverias = (LinearLayout)v.findViewById(R.id.llAveriasContainer);
        // New rows start with type 0. addAveria appends only when the reception is editable and
        // then rebuilds the list. The scroll is posted so it runs after the rebuilt rows are laid
        // out, which lets the new last row be reached.
        btAddAveria.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Averia mDMSAveria = new Averia();
                mDMSAveria.setTipo(0);
                addAveria(mDMSAveria);
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        svAverias.scrollTo(0, svAverias.getBottom());
                    }
                };

                if (svAverias != null) {
                    svAverias.post(r);
                }
            }
        });
        svAverias.setVisibility(View.VISIBLE);
        btAddAveria.setVisibility(View.VISIBLE);
        llLeftBar = (RelativeLayout)v.findViewById(R.id.llLeftBar);
        setScrollBarItemsDisposition();
        svFooter=(ImageView)v.findViewById(R.id.svFooter);
        svHeader=(ImageView)v.findViewById(R.id.svHeader);
        svHeader.setVisibility(View.GONE);
        // The footer is shown at start only when both the ITV and deferred tiles are visible.
        // After that, onScrollChanged decides from the scroll position.
        if (clItv.getVisibility() == View.VISIBLE && clDeferred.getVisibility() == View.VISIBLE)
            svFooter.setVisibility(View.VISIBLE);
        else
            svFooter.setVisibility(View.GONE);

        tvRunningHours =  v.findViewById(R.id.tvRunningHours);
        tvRunningHours.setText(tvRunningHours.getText().toString().toUpperCase());
        etRunningHours = v.findViewById(R.id.etRunningHours);
        tvReceptionType = v.findViewById(R.id.tvReceptionType);
        tvLabelReceptionType = v.findViewById(R.id.tvLabelReceptionType);
        loadReceptionType();
        ExtendedScrollView mainScrollView = v.findViewById(R.id.svItemsContainer);
        mainScrollView.setScrollViewListener(this);

        setBrandColor();
    }

    // Shows the reception type line from getWorkfile_type. A value of 0 hides both label and
    // value, and 1 to 3 each pick a text. Any other value leaves both visible, with whatever text
    // the value view already had.
    private void loadReceptionType(){
        tvReceptionType.setVisibility(View.VISIBLE);
        tvLabelReceptionType.setVisibility(View.VISIBLE);
        tvLabelReceptionType.setText(String.format("%s:", getString(R.string.tipohoja)));

        switch(recepcion_obj.getWorkfile_type()){
            case 0:
                tvReceptionType.setVisibility(View.GONE);
                tvLabelReceptionType.setVisibility(View.GONE);
                break;
            case 1:
                tvReceptionType.setText(getString(R.string.reception_VO));
                break;
            case 2:
                tvReceptionType.setText(getString(R.string.reception_VN));
                break;
            case 3:
                tvReceptionType.setText(getString(R.string.reception_inspection));
                break;
        }
    }

    // Gives every tile the row height from Utils.getItemHeight minus one pixel, so 120 becomes
    // 119. When that result is 0 or less, the tiles keep their layout heights. The maintenance
    // tile is resized only while hasMaintenancePrograms is true, which is why
    // setMaintenanceProgramsVisibility calls this again. The left bar always takes the activity's
    // bar height.
    private void setScrollBarItemsDisposition() {
        int height = Utils.getItemHeight(Utils.getMainActivity(this)) -1;
        if (height > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            if (recepcion_obj.hasMaintenancePrograms) {
                clMaintenancePrograms.setLayoutParams(params);
                clMaintenancePrograms.requestLayout();
            }

            clCampanas.setLayoutParams(params);
            clCampanas.requestLayout();

            clNotification.setLayoutParams(params);
            clNotification.requestLayout();

            clOfertas.setLayoutParams(params);
            clOfertas.requestLayout();

            clKits.setLayoutParams(params);
            clKits.requestLayout();

            clNiveles.setLayoutParams(params);
            clNiveles.requestLayout();

            clItv.setLayoutParams(params);
            clItv.requestLayout();

            clTachograph_date.setLayoutParams(params);
            clTachograph_date.requestLayout();

            clDeferred.setLayoutParams(params);
            clDeferred.requestLayout();
        }
        ConstraintLayout.LayoutParams paramsBar = (ConstraintLayout.LayoutParams) llLeftBar.getLayoutParams();
        paramsBar.height = Utils.getMainActivity(this).getBarHeight();
        llLeftBar.setLayoutParams(paramsBar);
    }

    // Shows the tachograph tile only for trucks and buses; without a vehicle it is hidden.
    // onActivityCreated also runs this after restoring state.
    private void setTachographVisibility(){
        if(clTachograph_date != null) {
            if (mat_obj != null && (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS))
                clTachograph_date.setVisibility(View.VISIBLE);
            else
                clTachograph_date.setVisibility(View.GONE);
        }
    }

    // When hasMaintenancePrograms is true the tile is shown and tinted with selectedColor;
    // otherwise it is hidden. The tile column is then resized so that a newly shown tile gets the
    // row height.
    private void setMaintenanceProgramsVisibility() {
        if (rlMaintenancePrograms != null) {
            if (recepcion_obj.hasMaintenancePrograms) {
                clMaintenancePrograms.setVisibility(View.VISIBLE);
                clMaintenancePrograms.setBackgroundColor(selectedColor);
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnMaintenancePrograms, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
                tvBtnMaintenancePrograms.setTextColor(Theme.getSecondaryColor());
            } else {
                clMaintenancePrograms.setVisibility(View.GONE);
            }

            setScrollBarItemsDisposition();
        }
    }

    // Only failed syncs that were not cancelled are passed to Utils.checkAccess. Successes and
    // cancellations need nothing here.
    @Override
    public void syncDone(boolean bUpdateSuccess, SyncHandler handler) {
        if (!bUpdateSuccess && !handler.getCancelled()) {
            Utils.checkAccess(MainFragment.this.getActivity(),handler);
        }
    }
    // Rebuilds the header spinner from a new list, using the same company, branch and type filter
    // as onViewCreated. A null list gives an empty spinner. Neither sectionlist nor
    // actionsectionlist changes, so getSectonIdFromDescription still searches the old sectionlist.
    public void loadSections(ArrayList<Section> list) {
        adaptadorsection = new TipoRecepcionAdapter(getActivity());
        adaptadorsection.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        sptipodehoja.setAdapter(adaptadorsection);

        int listSize = (list!=null)?list.size():0;
        adaptadorsection.clear();
        for (int i = 0; i < listSize; i++) {
            if ((list.get(i).getBranch_id() == recepcion_obj.getIdEmpresa() || list.get(i).getBranch_id() == 0)  && (Globals.getvSectionType(Utils.getMainActivity(this))== 1 || Globals.getvSectionType(Utils.getMainActivity(this))==3) && (list.get(i).getType() == 1 || list.get(i).getType() == 3))
                adaptadorsection.add(list.get(i).getDescription());
        }
        adaptadorsection.notifyDataSetChanged();
    }

    // Turns editing on or off for the header and fuel controls and swaps their drawables to match.
    // With global section type 1 or 3, the spinner shows when editing is on and etipodehoja shows
    // when it is off. Any other section type hides both, and the label, with INVISIBLE, which
    // keeps their space in the layout.
    @Override
    public void toggleViews(Boolean enable) {
        btspeak.setEnabled(enable);
        Drawable spinner;
        sptipodehoja.setEnabled(enable);
        if(enable){
            spinner  = getResources().getDrawable(R.drawable.spinner);
        }else{
            spinner  = getResources().getDrawable(R.drawable.spinner_disabled);
        }
        sptipodehoja.setBackgroundDrawable(spinner);
        Utils.setViewPaddings(sptipodehoja, getActivity());
        if (Globals.getvSectionType(Utils.getMainActivity(this)) == 1 || Globals.getvSectionType(Utils.getMainActivity(this)) == 3) {
            if(enable){
                sptipodehoja.setVisibility(View.VISIBLE);
                etipodehoja.setVisibility(View.GONE);
            }else{
                sptipodehoja.setVisibility(View.GONE);
                etipodehoja.setVisibility(View.VISIBLE);
                etipodehoja.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            }
        }else{
            sptipodehoja.setVisibility(View.INVISIBLE);
            etipodehoja.setVisibility(View.INVISIBLE);
            tvSection.setVisibility(View.INVISIBLE);
        }
        etRunningHours.setEnabled(enable);
        ekms.setEnabled(enable);
        etnor.setEnabled(enable);
        verticalSeekBar.setEnabled(enable);
        etkeytag.setEnabled(enable);

        // The comments and client status icons are only greyed here; enabling leaves them as they
        // are. setCommentsButtonState sets the comments icon from outside.
        if (!enable) {
            Theme.setImageViewEnabled(Utils.getMainActivity(MainFragment.this), btscomments, enable);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnClientStatus, enable);
        }

        // When getvDMS or getvOrGenerator is above zero, the NOR field stays read-only even in
        // edit mode. saveData matches this by neither comparing nor storing NOR in that case.
        if((Globals.getvDMS(getActivity()) > 0) || (Globals.getvOrGenerator(getActivity()) > 0)){
            etnor.setEnabled(false);
        }

        // Backgrounds follow isEnabled after the NOR override, so a forced read-only NOR also gets
        // the disabled drawable.
        if(!(etnor.isEnabled())){
            etnor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        }else{
            etnor.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
        }
        if(!(ekms.isEnabled())){
            ekms.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        }else{
            ekms.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
        }
        if(!(etkeytag.isEnabled())){
            etkeytag.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        }else{
            etkeytag.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
        }

        // Bicycles and scooters hide the fuel group with INVISIBLE, which keeps its space. Without
        // a vehicle, its visibility is left untouched.
        if(mat_obj != null){
            if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER){
                gFuel.setVisibility(View.INVISIBLE);
            }else{
                gFuel.setVisibility(View.VISIBLE);
            }
        }

        loadReceptionType();
    }

    // Refills the screen from the activity's recepcion, and the order of steps matters. Flags go
    // up first so the watchers stay quiet, initializeData blanks the widgets, and setBrandColor
    // resets the tile colours. Only then are values and tile states written. Without a vehicle or
    // a reception id everything is disabled and left blank. The action rows, client status and,
    // when a vehicle exists, the dates and running hours are handled after either branch.
    @Override
    public void loadData(){
        primeravez=true;
        bLoadingData = true;
        initializeData();
        setBrandColor();
        recepcion_obj = Utils.getMainActivity(this).recepcion;
        // Electric motor codes swap the fuel icon for a battery drawable on white. Other codes use
        // the fuel drawable on the grey background.
        if(Utils.IsVehicleElectric(recepcion_obj.getCode_motor_type())) {
            ivFuelBackground.setBackgroundColor(Color.WHITE);
            ivfuel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bateria2));
        } else {
            ivFuelBackground.setBackgroundColor(Color.parseColor("#939598"));
            ivfuel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.fuel_cl));
        }

        // A missing vehicle (null, or id 0 or below) or a blank reception id means nothing can be
        // edited.
        if(mat_obj == null || mat_obj.getId() <= 0 || recepcion_obj == null || recepcion_obj.getId().equalsIgnoreCase("")){
            toggleViews(false);
        }else{
            toggleViews(recepcion_obj.isEditable());
            // A stored kms of exactly "0" shows an empty field. Other values go through
            // Utils.getFormatedKms.
            if(recepcion_obj.getKms().compareTo("0") == 0){
                ekms.setText("");
            }else{
                ekms.setText(Utils.getFormatedKms(getActivity(), recepcion_obj.getKms()));
            }
            // On the first load the watcher is attached after the text is set, so that text is not
            // regrouped. On later loads the watcher is already attached and regroups what was set,
            // while bLoadingData keeps it from marking the reception as changed.
            if (!bTextWatcher || kmsTextWatcher == null) {
                kmsTextWatcher = new NumberTextWatcher(ekms);
                ekms.addTextChangedListener(kmsTextWatcher);
                bTextWatcher = true;
            }

            // Must run after ekms is filled, because it parses the kms from the field text.
            CheckMaintenanceProgramVisibility();
            tvnumero.setText(recepcion_obj.getNumero());
            this.etnor.setText(Utils.parseNOR(recepcion_obj.getNor()));
            this.etnor.setSelection(etnor.getText().length());
            this.etkeytag.setText(recepcion_obj.getKeytag());
            // An unfinished reception, or one never modified, gets the current date written into
            // the reception and shown. A finished one shows its modified time, or the raw string
            // when that time cannot be parsed.
            if (!recepcion_obj.getFinalizada() || recepcion_obj.getModified().equalsIgnoreCase("")) {
                recepcion_obj.setFecha(Utils.getCurrentDateTimeFormat(Utils.getDateTimeFormat()));
                Utils.getMainActivity(this).recepcion.setFecha(Utils.getCurrentDateTimeFormat(Utils.getDateTimeFormat()));
                tvfecha.setText(Utils.getDateTimeFormat(new Date(), getActivity()));
            } else {
                try {
                    tvfecha.setText(Utils.getDateTimeFormat(Utils.geDateTimeFromString(recepcion_obj.getModified()), getActivity()));
                } catch(Exception e) {
                    tvfecha.setText(recepcion_obj.getModified());
                }
            }

            // The stored sheet type is selected by its text, and findTipoPosition gives -1 when
            // the text is missing. For an editable reception the spinner is then left as it is.
            // For a read-only one the text is added to the adapter, and to sectionlist as a new
            // Section carrying the stored id, so the old type still shows. Example: stored "X"
            // with adapter "A", "B" is appended at position 2 and selected.
            vSection = recepcion_obj.getTipoHoja();
            vSectionId = recepcion_obj.getSectionId();
            int index = findTipoPosition(vSection);
            if(index>=0){
                sptipodehoja.setSelection(index);
            }else{
                if (!recepcion_obj.isEditable()){
                    index = findTipoPosition(vSection);
                    if(index>=0){
                        sptipodehoja.setSelection(index);
                    }else{
                        adaptadorsection.add(vSection);
                        Section section = new Section();
                        section.setDescription(vSection);
                        section.setId(vSectionId);
                        sectionlist.add(section);
                        adaptadorsection.notifyDataSetChanged();
                        index = getTipoPosition(vSection);
                        if(index>=0){
                            sptipodehoja.setSelection(index);
                        }
                    }
                }
            }
            if (!recepcion_obj.isEditable())
                etipodehoja.setText(vSection);
            // bLoadCombustible brackets the call so the seek bar listener ignores the thumb moves
            // it makes.
            bLoadCombustible = true;
            ActivarCombustible(recepcion_obj.getCombustible());
            bLoadCombustible = false;
            // The tile setters read recepcion_obj and mat_obj and paint over the grey that
            // setBrandColor has just applied.
            setKitsState();
            setOfertasState();
            setNivelesState();
            setItvState();
            setTachograph_date();
            setDeferredState();

            if (recepcion_obj.getCampanas().size() > 0) {
                clCampanas.setVisibility(View.VISIBLE);
            } else {
                clCampanas.setVisibility(View.GONE);
            }

            if (recepcion_obj.getCustomnotification().size() > 0) {
                clNotification.setVisibility(View.VISIBLE);
            } else {
                clNotification.setVisibility(View.GONE);
            }
            clDeferred.setVisibility(View.VISIBLE);

        }
        // Rows are rebuilt even when no reception is loaded, so the list shows whatever recepcion
        // holds.
        loadAveries(false, -1);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Moving focus to the number view keeps the kms and NOR fields from holding focus and
        // opening the keyboard.
        tvnumero.setFocusableInTouchMode(true);
        tvnumero.requestFocus();

        // These strings seed DateSelector when the ITV or tachograph tile is tapped.
        if (mat_obj != null) {
            sItvDate = Utils.getStringFromDateTime(mat_obj.getItv());
            sTachograph_date = Utils.getStringFromDateTime(mat_obj.getTachograph_date());
        }

        if(recepcion_obj.client_status.size() > 0){
            btnClientStatus.setVisibility(View.VISIBLE);
        } else {
            btnClientStatus.setVisibility(View.GONE);
        }

        // Running hours are shown for tractors, buses and trucks only, and a null or 0 value shows
        // as empty. The focus listener switches between plain digits while editing and the locale
        // format for display.
        if (mat_obj != null) {
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK){
                tvRunningHours.setVisibility(View.VISIBLE);
                etRunningHours.setVisibility(View.VISIBLE);
                etRunningHours.setText("");
                if (recepcion_obj.getRunningHours() != null && recepcion_obj.getRunningHours() != 0){
                    etRunningHours.setText(Utils.getLocaleDecimalFormat(recepcion_obj.getRunningHours(), getActivity()));
                }
                Utils.setDecimalFilter(etRunningHours, 5, Globals.PRICE_DECIMAL_DIGITS);
                etRunningHours.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        formatEtRunningHours(hasFocus);
                    }
                });
            } else {
                tvRunningHours.setVisibility(View.GONE);
                etRunningHours.setVisibility(View.GONE);
            }
        }
        bLoadingData = false;
    }

    // On focus loss the text is parsed with the locale and written back in locale format. On focus
    // gain it becomes Double.toString with a trailing .0 removed, so 250.0 becomes "250" while
    // 12.5 stays "12.5", and the length cap becomes 9. Text that does not parse is logged and left
    // as typed. An empty field is left alone in both directions.
    private void formatEtRunningHours(boolean hasFocus) {
        if (!hasFocus){
            if (etRunningHours.getText() != null && etRunningHours.getText().length() > 0){
                try{
                    Double dbl = Utils.getDoubleFormatFromStringLocale(getActivity(), etRunningHours.getText().toString());
                    // Input filters also apply to setText. So when the plain number fills 9
                    // characters, as 12345.678 does, the cap is raised to 10 before the locale
                    // text is written.
                    if (dbl.toString().length() == 9){
                        etRunningHours.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
                    }
                    etRunningHours.setText(Utils.getLocaleDecimalFormat(dbl, getActivity()));
                } catch (Exception ex){
                    Utils.dlog("MainFragment running hours invalid double : "+ex.getMessage());
                }
            }
        } else {
            if (etRunningHours.getText() != null && etRunningHours.getText().length() > 0){
                try{
                    Double dbl = Utils.getDoubleFormatFromStringLocale(getActivity(), etRunningHours.getText().toString());
                    String format = dbl.toString();
                    if (format.substring(format.indexOf(".")).equals(".0")){
                        format = format.substring(0,format.indexOf("."));
                    }
                    etRunningHours.setText(format);
                    etRunningHours.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
                } catch (Exception ex){
                    Utils.dlog("MainFragment running hours invalid double : "+ex.getMessage());
                }
            }
        }

    }

    // Resets only the fuel display: the nine counters, the progress bar and the label. Neither the
    // seek bar thumb nor the stored fuel value changes.
    private void initializeCombustible() {
        pbtn0 = pbtn25 = pbtn50 = pbtn75 = pbtn100 = pbtn125 = pbtn375 = pbtn625 = pbtn875 = 0;
        vProgressBar.setProgress(0);
        labelPercentage.setText("-/8");
    }

    // Turns an eighth count into the stored percentage string, value times 12.5, with whole
    // numbers written without decimals: 3 gives "37.5" and 4 gives "50". Any value outside 1 to 8,
    // 0 included, stores "0". The string goes to the activity's recepcion, the reception is
    // flagged as changed, and the progress bar and the n/8 label follow.
    private void setFuelLevel(int value){
        initializeCombustible();
        String vcombustible = "0";
        switch (value) {
            case 1:
                vcombustible = "12.5";
                break;
            case 2:
                vcombustible = "25";
                break;
            case 3:
                vcombustible = "37.5";
                break;
            case 4:
                vcombustible = "50";
                break;
            case 5:
                vcombustible = "62.5";
                break;
            case 6:
                vcombustible = "75";
                break;
            case 7:
                vcombustible = "87.5";
                break;
            case 8:
                vcombustible = "100";
                break;
            default:break;
        }

        Utils.getMainActivity(this).recepcion.setCombustible(vcombustible);
        Utils.getMainActivity(this).setDataHasChanged(true);
        vProgressBar.setProgress(value);
        labelPercentage.setText(String.format("%d/8", value));
    }

    // The reverse of setFuelLevel, for a stored string. Odd eighths also accept the rounded forms
    // 13, 38, 63 and 88, so "38" gives 3/8. Only "0" and "0.0" give 0/8. Anything else, such as ""
    // or "50.0", moves the thumb to 0, shows -/8 and leaves the stored value alone. Matched values
    // go through setFuelLevel, so loading also writes the value back and flags a change.
    private void ActivarCombustible(String valor) {
        initializeCombustible();

        if ((valor.compareTo("12.5") == 0) || (valor.compareTo("13") == 0)) {
            setFuelLevel(1);
            verticalSeekBar.setProgressAndThumb(1);
            labelPercentage.setText("1/8");
        } else if (valor.compareTo("25") == 0) {
            setFuelLevel(2);
            verticalSeekBar.setProgressAndThumb(2);
            labelPercentage.setText("2/8");
        } else if ((valor.compareTo("37.5") == 0) || (valor.compareTo("38") == 0)) {
            setFuelLevel(3);
            verticalSeekBar.setProgressAndThumb(3);
            labelPercentage.setText("3/8");
        } else if (valor.compareTo("50") == 0) {
            setFuelLevel(4);
            verticalSeekBar.setProgressAndThumb(4);
            labelPercentage.setText("4/8");
        } else if ((valor.compareTo("62.5") == 0) || (valor.compareTo("63") == 0)) {
            setFuelLevel(5);
            verticalSeekBar.setProgressAndThumb(5);
            labelPercentage.setText("5/8");
        } else if (valor.compareTo("75") == 0) {
            setFuelLevel(6);
            verticalSeekBar.setProgressAndThumb(6);
            labelPercentage.setText("6/8");
        } else if ((valor.compareTo("87.5") == 0) || (valor.compareTo("88") == 0)) {
            setFuelLevel(7);
            verticalSeekBar.setProgressAndThumb(7);
            labelPercentage.setText("7/8");
        } else if (valor.compareTo("100") == 0) {
            setFuelLevel(8);
            verticalSeekBar.setProgressAndThumb(8);
            labelPercentage.setText("8/8");
        } else if ((valor.compareTo("0.0") == 0) || (valor.compareTo("0") == 0)) {
            setFuelLevel(0);
            verticalSeekBar.setProgressAndThumb(0);
            labelPercentage.setText("0/8");
        }else{

            verticalSeekBar.setProgressAndThumb(0);
            labelPercentage.setText("-/8");
        }
    }
    // Persists the reception, then detaches the kms watcher and clears its flag so the next
    // loadData attaches a fresh one to the field.
    @Override
    public void onStop() {
        super.onStop();
        Utils.getMainActivity(this).saveRecepcion(this,false);
        ekms.removeTextChangedListener(kmsTextWatcher);
        kmsTextWatcher = null;
        bTextWatcher = false;
    }

    //Initializing the views to default values.
    @Override
    public void initializeData() {
        // The first entry in sectionlist becomes the default section.
        tvnumero.setText("0");
        // Blanking here keeps values from a previous reception from showing when the new one has
        // no data to write.
        ekms.setText("");
        etnor.setText("");
        etkeytag.setText("");
        // Running hours are cleared only for the vehicle types that show the field, the same three
        // that loadData and saveData test.
        if (mat_obj != null && (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK)) {
            etRunningHours.setText("");
        }

        if(sectionlist != null && sectionlist.size() > 0) {
            vSection = sectionlist.get(0).getDescription();
            vSectionId = sectionlist.get(0).getId();
            sptipodehoja.setSelection(0);
        }
        initializeCombustible();
    }

    @Override
    public void saveData() {
        // '.' and the locale's grouping separator are removed, so "12.345" is stored as "12345".
        String vKms = ekms.getText().toString().replace(".", "").replace(String.valueOf(new DecimalFormatSymbols().getGroupingSeparator()), "");
        // changed becomes true when any header value differs, ignoring case, from the activity's
        // recepcion. NOR counts only when getvDMS and getvOrGenerator are both 0. This can only
        // raise the activity's flag, never clear it.
        boolean changed = false;
        if ((!vKms.equalsIgnoreCase(Utils.getMainActivity(this).recepcion.getKms())) ||
                (!tvfecha.getText().toString().equalsIgnoreCase(Utils.getMainActivity(this).recepcion.getFecha())) ||
                ((!etnor.getText().toString().equalsIgnoreCase(Utils.getMainActivity(this).recepcion.getNor())) &&
                        ((Globals.getvDMS(getActivity()) == 0) && (Globals.getvOrGenerator(getActivity()) == 0))) ||
                (!vSection.equalsIgnoreCase(Utils.getMainActivity(this).recepcion.getTipoHoja())) ||
                (!etkeytag.getText().toString().equalsIgnoreCase(Utils.getMainActivity(this).recepcion.getKeytag()))) {
            changed = true;
        }
        if (changed) {
            Utils.getMainActivity(this).setDataHasChanged(true);
        }
        // Values are written whether or not anything changed.
        Utils.getMainActivity(this).recepcion.setKms(vKms);
        Utils.getMainActivity(this).recepcion.setTipoHoja(vSection);
        Utils.getMainActivity(this).recepcion.setSectionId(vSectionId);
        Utils.getMainActivity(this).recepcion.setKeytag(etkeytag.getText().toString());
        // mat_obj is read without a null check here, so saveData expects a loaded vehicle. Running
        // hours apply only to tractors, buses and trucks.
        if ((mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK)) {
            if (etRunningHours != null && !(etRunningHours.getText().toString().equals(""))) {
                // A focused field still holds plain digits, so it is first put into locale format,
                // the same form the field holds after losing focus, and then parsed. An empty
                // focused field stores 0.0, and an empty unfocused one keeps the stored value.
                if (etRunningHours.hasFocus()) {
                    formatEtRunningHours(false);
                }
                Utils.getMainActivity(this).recepcion.setRunningHours(Utils.getDoubleFormatFromStringLocale(getActivity(), etRunningHours.getText().toString()));
            } else if (etRunningHours.hasFocus()) {
                Utils.getMainActivity(this).recepcion.setRunningHours(0.0);
            }
        }
        if((Globals.getvDMS(getActivity()) == 0) && (Globals.getvOrGenerator(getActivity()) == 0)){
            Utils.getMainActivity(this).recepcion.setNor(etnor.getText().toString());
        }
        // Forwards any pending row change to the activity.
        saveAveries();
    }

    // Shows the speech recognizer's candidate phrases in a dialog; data must carry
    // RecognizerIntent.EXTRA_RESULTS. When getvCapitalLetters is 1, the phrases are upper-cased
    // into a new list; otherwise the recognizer's list is shown as it is. Picking one fills a row
    // and closes the dialog.
    public void openSpeakDialog(Intent data) {
        matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        match_text_dialog = new Dialog(Utils.getMainActivity(this));
        match_text_dialog.setContentView(R.layout.dialog_matches_frag);
        match_text_dialog.setTitle("Select Matching Text");
        ListView mlist = (ListView)match_text_dialog.findViewById(R.id.list);

        matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        final_matches_text = new ArrayList<String>();

        if (Globals.getvCapitalLetters() == 1) {
            if (matches_text != null) {
                for (int i = 0; i < matches_text.size(); i++) {
                    final_matches_text.add(matches_text.get(i).toUpperCase());
                }
            }
        } else {
            final_matches_text = matches_text;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Utils.getMainActivity(this), android.R.layout.simple_list_item_1, final_matches_text);
        mlist.setAdapter(adapter);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int tam = Utils.getMainActivity(frg).recepcion.getAverias().size();

                boolean added = false;
                // The first row whose text is empty takes the phrase, together with the default
                // workshop and, when more than one type exists, the type at position 1. Example:
                // rows "Brakes" and "" put the phrase into the second row. With no empty row, a
                // new Averia is appended through addAveria, which ignores it unless the reception
                // is editable.
                for(int i = 0; i < tam && (!added);i++){
                    if(Utils.getMainActivity(frg).recepcion.getAverias().get(i).getAveria().length() == 0){
                        Utils.getMainActivity(frg).recepcion.getAverias().get(i).setAveria(final_matches_text.get(position));
                        Utils.getMainActivity(frg).recepcion.getAverias().get(i).setWorkshop_id(recepcion_obj.getDefault_workshop_id());
                        added = true;
                        if (listatipoaveria.size() > 1)
                            Utils.getMainActivity(frg).recepcion.getAverias().get(i).setTipo(listatipoaveria.get(1).getId());
                    }
                }

                if(!added){
                    Averia mDMSAveria = new Averia();
                    mDMSAveria.setAveria(final_matches_text.get(position));
                    mDMSAveria.setWorkshop_id(recepcion_obj.getDefault_workshop_id());
                    if (listatipoaveria.size() > 1)
                        mDMSAveria.setTipo(listatipoaveria.get(1).getId());
                    addAveria(mDMSAveria);
                }
                // Flags the activity, pads the list and rebuilds the rows before the dialog
                // closes. The dismiss is skipped while the activity is finishing.
                Utils.getMainActivity(frg).setAveriasHasChanged(true);
                checkAvaries();
                loadAveries(false, -1);
                if(!(Utils.checkActivityIsFinishing(getActivity()))) {
                    if (match_text_dialog !=null)
                        match_text_dialog.dismiss();
                }
            }
        });
        match_text_dialog.show();
    }

    // Gives the kits tile one of three looks. Selected general kits tint it with selectedColor.
    // Available ones leave it grey but clickable. With neither, the icon and label turn #707070
    // and the tile is disabled, which blocks its click listener. The tile is re-enabled first
    // because an earlier call may have disabled it.
    public void setKitsState(){
        clKits.setEnabled(true);
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnkitsgeneral, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        tvBtnKits.setTextColor(Theme.getSecondaryColor());
        if(recepcion_obj.getGeneralKitsSelected() == 1) {
            clKits.setBackgroundColor(selectedColor);
        } else if(recepcion_obj.getGeneralKitsAvailable() == 1) {
            clKits.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        } else {
            clKits.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnkitsgeneral, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            tvBtnKits.setTextColor(Color.parseColor("#707070"));
            clKits.setEnabled(false);
        }
    }

    // Uses the same three states as setKitsState, keyed on getOfertasSelected and
    // getOfertasAvailable. Disabling clOfertas does not disable the rlOfertas child that carries
    // the listener; that listener checks getOfertasAvailable itself.
    public void setOfertasState(){
        btnoferta.setEnabled(true);
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnoferta, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        tvBtnOferta.setTextColor(Theme.getSecondaryColor());
        if(recepcion_obj.getOfertasSelected() == 1) {
            clOfertas.setEnabled(true);
            clOfertas.setBackgroundColor(selectedColor);
        } else if(recepcion_obj.getOfertasAvailable() == 1) {
            clOfertas.setEnabled(true);
            clOfertas.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        } else {
            clOfertas.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnoferta, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            tvBtnOferta.setTextColor(Color.parseColor("#707070"));
            clOfertas.setEnabled(false);
        }
    }

    // Without deferred sales the tile is grey and disabled. With them it is enabled, tinted with
    // selectedColor when getCommercialNotifications is 1 and grey otherwise, and its icon and
    // label take the secondary colour.
    public void setDeferredState() {
        if (!(recepcion_obj.getHasDeferredSales())){
            clDeferred.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnDeferred, true, Color.parseColor("#707070"), Color.parseColor("#707070"));
            clDeferred.setEnabled(false);
        }else{
            clDeferred.setEnabled(true);
            if (recepcion_obj.getCommercialNotifications() == 1) {
                clDeferred.setBackgroundColor(selectedColor);
            } else {
                clDeferred.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            }
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnDeferred, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
            tvBtnDeferred.setTextColor(Theme.getSecondaryColor());
        }
    }

    // Saves on every pause except while the SearchAction screen is open. During that time the
    // CODE_SEARCH_ACTIONS result saves instead, once it finds an editable reception.
    @Override
    public void onPause() {
        super.onPause();
        if(!bSearchingActions){
             Utils.getMainActivity(this).saveRecepcion(this, false);
        }
    }

    // Applies the brand colours. The secondary colour goes on the tagged views, the lines and the
    // progress bar. The levels, deferred, ITV, tachograph and maintenance tiles are then set to
    // grey, and the state setters in loadData repaint them later. The add-row button is disabled
    // until checkAvaries decides again.
    @Override
    public void setBrandColor(){
        // Returns early when getViews has not run yet.
        if(secondaryColors==null) return;
        int disabledColor = Theme.getSecondaryColor();
        Utils.setSecondaryBrandTextColorToViews(getActivity(),  secondaryColors);
        for (View v: hlviews){
            v.setBackgroundColor(Theme.getSecondaryColor());
        }

        // Finished receptions draw the seek bar in the disabled colour instead of the secondary
        // colour.
        if(recepcion_obj != null && recepcion_obj.getFinalizada())
            disabledColor=Theme.getDisabledColor();
        vProgressBar.getProgressDrawable().setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
        // The thumb and progress are coloured once per load, guarded by primeravez. The casts
        // require the layout to give the seek bar a GradientDrawable thumb and a LayerDrawable
        // progress whose layer 1 is a ClipDrawable.
        if (primeravez ){
            primeravez=false;
            ((GradientDrawable) verticalSeekBar.getThumb()).setStroke(20, disabledColor); //set stroke width and stroke color
            ((GradientDrawable) verticalSeekBar.getThumb()).setColor(disabledColor);
            final LayerDrawable layerDrawable = (LayerDrawable)verticalSeekBar.getProgressDrawable();
            final ClipDrawable progressDrawable = (ClipDrawable)layerDrawable.getDrawable(1);
            progressDrawable.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
        }
        changeCampaignsColor();
        changeNotificationColor();
        clNiveles.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        clDeferred.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        clItv.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        clTachograph_date.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        clMaintenancePrograms.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
        btAddAveria.setEnabled(false);
    }
    // Stays 0, a fully transparent colour, until onResume sets it. The tile setters run from
    // loadData after that.
    private int selectedColor = 0;
    // Tints the levels tile when every required reading is set. Motorbikes need getAceite,
    // getBateria and getBrakeFluid; other types also need getRefrigerante and getLimpias. When
    // getvSecFuelTank is 1, non-motorbikes also need getSecFuel. Example: a car with all five set,
    // the setting at 1 and no getSecFuel stays grey.
    private void setNivelesState(){
        Boolean checkBasicFluids = false;
        if((mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO) && (recepcion_obj.getAceite() != null) && (recepcion_obj.getBateria() != null) && (recepcion_obj.getBrakeFluid() != null)){
            checkBasicFluids = true;
        }else if((mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO) && (recepcion_obj.getAceite() != null) && (recepcion_obj.getRefrigerante() != null) && (recepcion_obj.getLimpias() != null) && (recepcion_obj.getBateria() != null) && (recepcion_obj.getBrakeFluid() != null)){
            checkBasicFluids = true;
        }

        Boolean checkFuelTank = false;
        if((mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO) && (Globals.getvSecFuelTank() == 1) && checkBasicFluids){
            if (recepcion_obj.getSecFuel() != null) {
                checkFuelTank = true;
            }
        } else {
            checkFuelTank = checkBasicFluids;
        }

        if(checkFuelTank){
            clNiveles.setBackgroundColor(selectedColor);
        }else{
            clNiveles.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        }
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnLevels, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        tvBtnNiveles.setTextColor(Theme.getSecondaryColor());
    }

    // Shows the tachograph tile for trucks and buses and tints it when the vehicle's tachograph
    // date is not empty; other types hide it. It ends by reapplying the icons, since
    // changeIconsSize also depends on the vehicle type.
    private void setTachograph_date(){
        Boolean checkTachograph = false;
        if((mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) || (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS)) {
            if (!(mat_obj.getTachograph_date().isEmpty())){
                checkTachograph = true;
            }
            clTachograph_date.setVisibility(View.VISIBLE);
            btnTachograph.setVisibility(View.VISIBLE);
        } else {
            clTachograph_date.setVisibility(View.GONE);
        }

        if(checkTachograph){
            clTachograph_date.setBackgroundColor(selectedColor);
        }else{
            clTachograph_date.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        }
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnTachograph, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        tvBtnTachograph_date.setTextColor(Theme.getSecondaryColor());
        changeIconsSize();
    }

    // Tints the ITV tile when the dealer type is not MX and the vehicle has an ITV date. The icon
    // and label always take the secondary colour.
    private void setItvState(){
        Boolean checkItv = false;
        if(!(CheckDealerType.Companion.IsMX()) && !(mat_obj.getItv().isEmpty())){
            checkItv = true;
        }
        if(checkItv){
            clItv.setBackgroundColor(selectedColor);
        }else{
            clItv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        }
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnItv, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        tvBtnItv.setTextColor(Theme.getSecondaryColor());
    }

    // Keeps the row list at a minimum length and decides whether the add-row button works; it does
    // nothing on a read-only reception. The target is Globals.NUM_AVERIES, or 5 when b600 or
    // Utils.getSmallDisplay43 is true.
    public void checkAvaries(){
        if(Utils.getMainActivity(this) == null)
            return;
        if(recepcion_obj.isEditable()) {
            int vnumaverias = Globals.NUM_AVERIES;
            if (b600 || Utils.getSmallDisplay43(getActivity()))
                vnumaverias = 5;
            int filledRows = 0;
            boolean pending = false;
            int tam = Utils.getMainActivity(this).recepcion.getAverias().size();
            // A row is filled when it has text and is not deleted. Any other row is pending when
            // its text is empty, or when isUnnamed is false for its index. A deleted row with text
            // whose index has isUnnamed true counts as neither.
            for(int i = 0; i < tam ; i++){
                Averia ave = Utils.getMainActivity(this).recepcion.getAverias().get(i);
                if((ave.getAveria().length() > 0) && !ave.getDeleted())
                    filledRows ++;
                else if ((ave.getAveria().length() == 0) || !Utils.getMainActivity(frg).isUnnamed(i))
                    pending = true;
            }
            // Add is enabled only with enough filled rows and nothing pending, so blank rows are
            // used up before a new one is offered. Example: a target of 5 with 5 filled rows
            // enables it, but 5 filled rows plus one blank row does not.
            if((filledRows >= vnumaverias) && !pending){
                Theme.setImageViewEnabled(getActivity(), btAddAveria, true, Theme.getSecondaryColor(), Theme.getBrandColor());
                btAddAveria.setEnabled(true);
            }else{
                Theme.setImageViewEnabled(getActivity(), btAddAveria, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                btAddAveria.setEnabled(false);
            }

            // Pads up to the target, counting every row that is not deleted, blank or not.
            // Example: a target of 5 with 3 live rows appends 2 blank rows of type 0; with 6 live
            // rows nothing is added.
            int numAverias = Utils.getMainActivity(this).recepcion.getAverias().size();
            int totalroweddited = 0;
            for(int i=0; i<numAverias; i++){
                if(!(Utils.getMainActivity(this).recepcion.getAverias().get(i).getDeleted())) {
                    totalroweddited++;
                }
            }
            if(totalroweddited < vnumaverias){
                int fillrows = vnumaverias - totalroweddited;
                for(int i=0;i<fillrows;i++) {
                    Averia ave = new Averia();
                    ave.setTipo(0);
                    Utils.getMainActivity(this).recepcion.getAverias().add(ave);
                }
            }
        }
    }
    // Throws away every row view and builds one for each action row in the activity's recepcion,
    // wiring its text, type selector, buttons and listeners. focus is the index of the row whose
    // description should take focus once built, or -1 for none. Each listener holds its row index
    // in uncl, so indices must stay stable between rebuilds; in this class rows are only marked
    // deleted.
    public void loadAveries(Boolean reloaded, int focus) {
        if(Utils.getMainActivity(this).recepcion.getAverias() != null){
            int vnumaverias = Utils.getMainActivity(this).recepcion.getAverias().size();
            checkAvaries();
            if(llAverias.getChildCount() > 0){
                llAverias.removeAllViews();
            }
            EditText etActionDescription = null;

            boolean initial_color = true;
            for(int s=0; s<vnumaverias;s++){
                final int uncl = s;
                Averia ave = Utils.getMainActivity(this).recepcion.getAverias().get(s);
                // Deleted rows are skipped unless isUnnamed is true for their index. A skipped row
                // with empty text still turns initial_color off.
                if(ave.getDeleted() && !Utils.getMainActivity(frg).isUnnamed(s)){
                    if((ave.getAveria().compareTo("") == 0))
                        initial_color = false;
                    continue;
                }
                averia_description = "";
                section_description = "";

                LayoutInflater inflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewAveria = inflater.inflate(R.layout.listitem_averia_non_clearable, null);

                // The _43 layout replaces the default when aspectRatio is 1.5 or less. Both
                // layouts must share the view ids used below.
                if(aspectRatio <= 1.5)
                    viewAveria = inflater.inflate(R.layout.listitem_averia_non_clearable_43, null);

                if (focus > -1) {
                    if (focus == uncl)
                        etActionDescription = viewAveria.findViewById(R.id.etDescripcionNonClearable);
                }

                EditText etDescripcionNonClearable = viewAveria.findViewById(R.id.etDescripcionNonClearable);
                ClearableEditText etDescripcion = viewAveria.findViewById(R.id.etDescripcion);

                // The row object is stored on the field as its tag. Text is rendered from HTML, so
                // stored markup shows formatted. Rows whose index has isUnnamed true are left
                // empty.
                etDescripcionNonClearable.setTag(ave);
                if (!Utils.getMainActivity(frg).isUnnamed(uncl))
                    etDescripcionNonClearable.setText(Html.fromHtml(ave.getAveria(), Html.FROM_HTML_MODE_COMPACT));

                EditText etTipo = viewAveria.findViewById(R.id.etTipo);
                // etTipo gets no keyboard; when it gains focus, the section chooser opens through
                // showActionSectionType.
                etTipo.setShowSoftInputOnFocus(false);

                Spinner spTipo = viewAveria.findViewById(R.id.spTipo);
                ImageView btnKits = viewAveria.findViewById(R.id.btnKits);
                ImageView btnKitsManual = viewAveria.findViewById(R.id.btnKitsManual);
                ImageView btnGT = viewAveria.findViewById(R.id.btnGT);
                ImageView btnDAT = viewAveria.findViewById(R.id.btnDAT);
                ImageView btnActionCampaigns = viewAveria.findViewById(R.id.btnActionCampaigns);
                ImageView btnActionMedia = viewAveria.findViewById(R.id.btnActionMedia);
                ImageView btnActionOffers = viewAveria.findViewById(R.id.btnActionOffers);
                ImageView btnActionTyres = viewAveria.findViewById(R.id.btnActionTyres);
                ImageView btnActionInformation = viewAveria.findViewById(R.id.btnActionInformation);
                ImageView btnPPSKits = viewAveria.findViewById(R.id.btnPPSKits);
                ImageView btnMenuPricingKits = viewAveria.findViewById(R.id.btnMenuPricingKits);

                AveriaTipoAdapter averiaTipoAdapter = new AveriaTipoAdapter(getActivity());
                averiaTipoAdapter.setNotifyOnChange(true);
                averiaTipoAdapter.clear();
                for(int x=0; x<listatipoaveria.size(); x++){
                    averiaTipoAdapter.add(listatipoaveria.get(x));
                }
                averiaTipoAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
                spTipo.setAdapter(averiaTipoAdapter);

                // Each row gets its own adapter over all types and is set to the position whose id
                // equals the row's type. With type 0, or an id that is not in the list, position 0
                // stays selected. Example: ids 0, 7 and 9 with type 9 give position 2.
                int tipo = 0;
                if(ave.getTipo() > 0){
                    for(int r = 0; r<listatipoaveria.size();r++){
                        if(listatipoaveria.get(r).getId().equals(ave.getTipo())){
                            tipo = r;
                        }
                    }
                    spTipo.setSelection(tipo);
                }

                // Hides the keyboard on touch and returns false so the spinner still opens.
                spTipo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        Utils.hideKeyboard(getActivity());
                        return false;
                    }
                });

                // Also fires for the selection made while the row is built. The change flag goes
                // up only when the type really differs and the row has text. The type is stored
                // either way and checkAvaries runs again. The size checks cover a list that
                // changed after this row was built.
                spTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3){
                        if(listatipoaveria != null && listatipoaveria.size() > position && Utils.getMainActivity(frg).recepcion != null && Utils.getMainActivity(frg).recepcion.getAverias() != null){
                            if(Utils.getMainActivity(frg).recepcion.getAverias().size() > uncl){
                                if (!(Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getTipo().equals(listatipoaveria.get(position).getId())) && !(Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getAveria().compareTo("") == 0))
                                    setAveriasChanged(true);
                                Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).setTipo(listatipoaveria.get(position).getId());
                                checkAvaries();
                            }
                        }
                    }
                    public void onNothingSelected(AdapterView<?> p) {
                    }
                });

                // saveData runs before the chooser opens so the header values are kept while
                // another screen is shown.
                etTipo.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            saveData();
                            Utils.getMainActivity(frg).showActionSectionType(uncl);
                        }
                    }
                });

                // With a section type above 1, the row shows etTipo text instead of the spinner:
                // the type description, plus "/" and the action section when one is found.
                // Example: type "Repair" with section "Engine" reads "Repair/Engine".
                if(Globals.getvSectionType(Utils.getMainActivity(this)) > 1){
                    etTipo.setVisibility(View.VISIBLE);
                    spTipo.setVisibility(View.GONE);
                    if(ave.getTipo() > 0){
                        int actiontipo = 0;
                        for(int t = 0; t<listatipoaveria.size();t++){
                            if(listatipoaveria.get(t).getId().equals(ave.getTipo())){
                                actiontipo = t;
                            }
                        }
                        averia_description = listatipoaveria.get(actiontipo).getDescription();

                        // The action section is looked up by the row's section id, falling back to
                        // position 0. A row with section 0 is given the id found here, so building
                        // the view also writes into the row. With an empty actionsectionlist only
                        // the type is shown.
                        int actionsectiontipo = 0;
                        for(int t = 0; t<actionsectionlist.size();t++){
                            if(actionsectionlist.get(t).getId() == ave.getSection()){
                                actionsectiontipo = t;
                            }
                        }
                        if(actionsectionlist.size() > actionsectiontipo){
                            section_description = actionsectionlist.get(actionsectiontipo).getDescription();
                            if(ave.getSection() == 0){
                                ave.setSection(actionsectionlist.get(actionsectiontipo).getId());
                            }
                        }
                        etTipo.setTag(ave);
                        if(section_description == "") {
                            etTipo.setText(String.format("%s", averia_description));
                        }else{
                            etTipo.setText(String.format("%s", averia_description + "/" + section_description));
                        }
                    }else{
                        etTipo.setTag(ave);
                        etTipo.setText(String.format("%s", ""));
                    }
                }else{
                    etTipo.setVisibility(View.GONE);
                    spTipo.setVisibility(View.VISIBLE);
                }

                boolean bDescripcion_last = true;

                btnKits.setVisibility(View.VISIBLE);
                btnKitsManual.setVisibility(View.VISIBLE);
                btnGT.setVisibility(View.VISIBLE);
                btnDAT.setVisibility(View.VISIBLE);
                btnActionCampaigns.setVisibility(recepcion_obj.hasCampaigns() ? View.VISIBLE : View.GONE);
                btnActionOffers.setVisibility(View.VISIBLE);
                btnActionTyres.setVisibility(View.VISIBLE);
                btnActionMedia.setVisibility(View.VISIBLE);
                btnActionInformation.setVisibility(View.VISIBLE);
                btnPPSKits.setVisibility(View.VISIBLE);
                btnMenuPricingKits.setVisibility(View.VISIBLE);

                // bDescripcion_last is false when isUnnamed is true for the previous row's index.
                // The first row always counts as having one.
                if (s > 0) bDescripcion_last = (!Utils.getMainActivity(this).isUnnamed(s -1));

                // The buttons and type selector start disabled on an empty row that is not the
                // first blank row, or on a row that follows an unnamed row. Example: for rows "A",
                // "", "" the second row is enabled and the third disabled, because initial_color
                // turns off after the first empty row. In the enabled case the information button
                // still needs text.
                if(((ave.getAveria().compareTo("") == 0) && !initial_color) || (!bDescripcion_last)){
                    btnKits.setEnabled(false);
                    btnKitsManual.setEnabled(false);
                    btnGT.setEnabled(false);
                    btnDAT.setEnabled(false);
                    btnActionOffers.setEnabled(false);
                    btnActionTyres.setEnabled(false);
                    btnActionCampaigns.setEnabled(false);
                    btnActionMedia.setEnabled(false);
                    btnActionInformation.setEnabled(false);
                    btnPPSKits.setEnabled(false);
                    btnMenuPricingKits.setEnabled(false);
                    if(Globals.getvSectionType(Utils.getMainActivity(this)) < 2) {
                        setSpinnerTipoEnabled(spTipo, false);
                    }else{
                        setEditTextActionSectionEnabled(etTipo, false);
                    }
                }else {
                    btnKits.setEnabled(true);
                    btnKitsManual.setEnabled(true);
                    btnGT.setEnabled(true);
                    btnDAT.setEnabled(true);
                    btnActionOffers.setEnabled(true);
                    btnActionTyres.setEnabled(true);
                    if(!ave.getAveria().equals("")) {
                        btnActionInformation.setEnabled(true);
                    } else {
                        btnActionInformation.setEnabled(false);
                    }
                    btnActionMedia.setEnabled(true);
                    btnActionCampaigns.setEnabled(true);
                    btnPPSKits.setEnabled(true);
                    btnMenuPricingKits.setEnabled(true);
                    if(Globals.getvSectionType(Utils.getMainActivity(this)) < 2) {
                        setSpinnerTipoEnabled(spTipo, true);
                    }else{
                        setEditTextActionSectionEnabled(etTipo, true);
                    }

                }

                // Icon painting below follows one pattern for each button. Content on the row
                // paints it active. Otherwise an editable reception paints it inactive if the
                // button is enabled, or in the fixed #f5f5f5 colours if not. A read-only reception
                // paints it inactive and disables most of these buttons. This only sets the look;
                // whether a tap does anything depends on setEnabled and on the listeners attached
                // further down.
                if(ave.hasComment()) {
                    Theme.setImageViewEnabled(getActivity(), btnActionInformation, true);
                } else {
                    if (recepcion_obj.isEditable()) {
                        if (btnActionInformation.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnActionInformation, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnActionInformation, false, Color.parseColor("#f5f5f5"), Color.parseColor("#f5f5f5"));
                    } else {
                        Theme.setImageViewEnabled(getActivity(), btnActionInformation, false);
                    }
                }

                if(ave.hasKits()){
                    Theme.setImageViewEnabled(getActivity(), btnKits, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnKits.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnKits, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnKits, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnKits.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnKits, false);
                    }
                }

                if(ave.getKitsManual().size() > 0 ){
                    Theme.setImageViewEnabled(getActivity(), btnKitsManual, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnKitsManual.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnKitsManual, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnKitsManual, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnKitsManual.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnKitsManual, false);
                    }
                }

                if(ave.getWFGT() != null &&  ave.getWFGT().getId() > 0){
                    Theme.setImageViewEnabled(getActivity(), btnGT, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnGT.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnGT, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnGT, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnGT.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnGT, false);
                    }
                }
                if((ave.wfdat != null) && ave.wfdat.getId() > 0){
                    Theme.setImageViewEnabled(getActivity(), btnDAT, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnDAT.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnDAT, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnDAT, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnDAT.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnDAT, false);
                    }
                }
                if(ave.hasOffers()){
                    Theme.setImageViewEnabled(getActivity(), btnActionOffers, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnActionOffers.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnActionOffers, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnActionOffers, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnActionOffers.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnActionOffers, false);
                    }
                }
                if(ave.hasTyres()){
                    Theme.setImageViewEnabled(getActivity(), btnActionTyres, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnActionTyres.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnActionTyres, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnActionTyres, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnActionTyres.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnActionTyres, false);
                    }
                }
                if(ave.hasMedia()){
                    Theme.setImageViewEnabled(getActivity(), btnActionMedia, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnActionMedia.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnActionMedia, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnActionMedia, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnActionMedia.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnActionMedia, false);
                    }
                }

                if(ave.hasCampaigns()){
                    Theme.setImageViewEnabled(getActivity(), btnActionCampaigns, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnActionCampaigns.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnActionCampaigns, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnActionCampaigns, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnActionCampaigns.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnActionCampaigns, false);
                    }
                }

                if(ave.hasPPSKits()){
                    Theme.setImageViewEnabled(getActivity(), btnPPSKits, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnPPSKits.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnPPSKits, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnPPSKits, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnPPSKits.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnPPSKits, false);
                    }
                }

                if(ave.hasMenuPricingKits()){
                    Theme.setImageViewEnabled(getActivity(), btnMenuPricingKits, true);
                }else{
                    if (recepcion_obj.isEditable()){
                        if(btnMenuPricingKits.isEnabled())
                            Theme.setImageViewEnabled(getActivity(), btnMenuPricingKits, false);
                        else
                            Theme.setImageViewEnabled(getActivity(), btnMenuPricingKits, false, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                    } else {
                        btnMenuPricingKits.setEnabled(false);
                        Theme.setImageViewEnabled(getActivity(), btnMenuPricingKits, false);
                    }
                }

                // Only editable receptions get a watcher on the description; read-only ones
                // disable the field below.
                if(recepcion_obj.isEditable()){
                    etDescripcionNonClearable.addTextChangedListener(new TextWatcher() {
                        private Timer timer = new Timer();
                        private final long DELAY = 500;
                        boolean bBackKey = false;
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Writes each edit straight into the row at uncl after checking that
                            // the list still has it. The comparison uses the stored text from
                            // before this edit, so a shorter new text sets bBackKey. The cursor
                            // position goes onto the row: a single character inserted at the start
                            // is recorded as 1, and other edits as start.
                            if(Utils.getMainActivity(frg) != null && Utils.getMainActivity(frg).recepcion != null && Utils.getMainActivity(frg).recepcion.getAverias() != null && Utils.getMainActivity(frg).recepcion.getAverias().size() > uncl && Utils.getMainActivity(frg).recepcion.getAverias().get(uncl) != null){
                                if(!Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getAveria().equalsIgnoreCase(s.toString())) {
                                    setAveriasChanged(true);
                                    if(Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getAveria().length() >  s.length())
                                        bBackKey = true;
                                    if(start  == 0 && count == 1) {
                                        Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).setCursorPosition(1);
                                    } else {
                                        Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).setCursorPosition(start);//this is the text cursor position
                                    }
                                }
                                Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).setAveria(s.toString());
                            }
                            // refresh asks afterTextChanged to rebuild all rows when a row goes
                            // from empty to one character or back. Example: typing "A" into an
                            // empty field (start 0, before 0, count 1) refreshes. Deleting "B"
                            // from "AB" does not, since start is 1 and bBackKey is set. Deleting
                            // the last "A" refreshes, since start is 0.
                            if ((((start  == 0 && before == 0 && count == 1) || ((before == 1) && (count == 0))) && !bBackKey)
                                    || (bBackKey && start  == 0)) {
                                refresh = true;
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        // Runs after each edit. It pads the list, then resets the visibility and
                        // enabled state of this row's controls from the new text. Buttons are
                        // hidden again where the global GT, DAT or PPS settings rule them out.
                        // Menu pricing also needs brand id 37 or 43 and menu_pricing 1 on the
                        // reception.
                        @Override
                        public void afterTextChanged(Editable s) {
                            checkAvaries();
                            if (Globals.getvSectionType(Utils.getMainActivity(MainFragment.this)) > 1) {
                                etTipo.setVisibility(View.VISIBLE);
                                spTipo.setVisibility(View.GONE);
                            }else{
                                etTipo.setVisibility(View.GONE);
                                spTipo.setVisibility(View.VISIBLE);
                            }

                            btnKits.setVisibility(View.VISIBLE);
                            btnKitsManual.setVisibility(View.VISIBLE);
                            btnGT.setVisibility(View.VISIBLE);
                            btnDAT.setVisibility(View.VISIBLE);
                            btnPPSKits.setVisibility(View.VISIBLE);
                            btnActionMedia.setVisibility(View.VISIBLE);
                            btnMenuPricingKits.setVisibility(View.VISIBLE);
                            btnActionCampaigns.setVisibility(View.VISIBLE);
                            btnActionOffers.setVisibility(View.VISIBLE);
                            btnActionTyres.setVisibility(View.VISIBLE);
                            btnActionInformation.setVisibility(View.VISIBLE);
                            btnActionCampaigns.setVisibility(recepcion_obj.hasCampaigns() ? View.VISIBLE : View.GONE);
                            if (Globals.getvGT() == 0)
                                btnGT.setVisibility(View.GONE);
                            if (Globals.getvDAT() == 0)
                                btnDAT.setVisibility(View.GONE);
                            if (!(mat_obj.appliesPPS()))
                                btnPPSKits.setVisibility(View.GONE);
                            if ((mat_obj.getBrandId() != 37L && mat_obj.getBrandId() != 43L) || recepcion_obj.menu_pricing != 1)
                                btnMenuPricingKits.setVisibility(View.GONE);

                            // With text present, every button is enabled. The kits, offers and
                            // tyres icons look active when the row has that content. They look
                            // inactive when the reception offers it at all (general kits or offers
                            // available, tyres above 0), and otherwise they look pale and the
                            // button is disabled. GT, DAT, information, PPS and menu pricing look
                            // inactive until the next rebuild.
                            if(s.length() > 0) {
                                btnKits.setEnabled(true);
                                btnKitsManual.setEnabled(true);
                                btnGT.setEnabled(true);
                                btnDAT.setEnabled(true);
                                btnActionOffers.setEnabled(true);
                                btnActionTyres.setEnabled(true);
                                btnActionInformation.setEnabled(true);
                                btnActionMedia.setEnabled(true);
                                btnActionCampaigns.setEnabled(true);
                                btnPPSKits.setEnabled(true);
                                btnMenuPricingKits.setEnabled(true);
                                if(Globals.getvSectionType(Utils.getMainActivity(MainFragment.this))<2) {
                                    setSpinnerTipoEnabled(spTipo, true);
                                }else{
                                    setEditTextActionSectionEnabled(etTipo, true);
                                }
                                // A row still at type 0 gets position 1 selected, and the spinner
                                // listener then stores that type on the row.
                                if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getTipo() == 0){
                                    if (listatipoaveria.size() > 1)
                                        spTipo.setSelection(1);
                                }
                                if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).hasKits())
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnKits, true);
                                else {
                                    if (recepcion_obj.getGeneralKitsAvailable() == 1)
                                        Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnKits, false);
                                    else {
                                        btnKits.setEnabled(false);
                                        Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                    }
                                }
                                if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getKitsManual().size() > 0)
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnKitsManual, true);
                                else
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnKitsManual, false);

                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnGT, false);
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnDAT, false);
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionInformation, false);
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnPPSKits, false);
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnMenuPricingKits, false);

                                if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).hasOffers())
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionOffers, true);
                                else {
                                    if (recepcion_obj.getOfertasAvailable() == 1)
                                        Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionOffers, false);
                                    else {
                                        btnActionOffers.setEnabled(false);
                                        Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionOffers, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                    }
                                }

                                if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).hasTyres())
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionTyres, true);
                                else {
                                    if (recepcion_obj.getTyresAvailable() > 0)
                                        Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionTyres, false);
                                    else {
                                        btnActionTyres.setEnabled(false);
                                        Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionTyres, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                    }
                                }

                                if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).hasMedia())
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionMedia, true);
                                else
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionMedia, false);

                                if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).hasCampaigns())
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionCampaigns, true);
                                else
                                    Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionCampaigns, false);

                            } else {
                                // Empty text disables every button, returns the type selector to
                                // position 0 and paints all icons in the fixed #f5f5f5 colours.
                                btnKits.setEnabled(false);
                                btnKitsManual.setEnabled(false);
                                btnGT.setEnabled(false);
                                btnDAT.setEnabled(false);
                                btnActionOffers.setEnabled(false);
                                btnActionTyres.setEnabled(false);
                                btnActionInformation.setEnabled(false);
                                btnActionMedia.setEnabled(false);
                                btnActionCampaigns.setEnabled(false);
                                btnPPSKits.setEnabled(false);
                                btnMenuPricingKits.setEnabled(false);

                                spTipo.setSelection(0);
                                if(Globals.getvSectionType(Utils.getMainActivity(MainFragment.this))<2) {
                                    setSpinnerTipoEnabled(spTipo, false);
                                }else{
                                    setEditTextActionSectionEnabled(etTipo, false);
                                }

                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnKitsManual, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnGT, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnDAT, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionOffers, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionTyres, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionMedia, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionInformation, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnActionCampaigns, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnPPSKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                                Theme.setImageViewEnabled(Utils.getMainActivity(frg), btnMenuPricingKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                            }
                            // Rebuilds the whole list with focus kept on this row, because the
                            // enabled state of later rows depends on which rows are empty.
                            if(refresh){
                                refresh =  false;
                                loadAveries(false, uncl);
                            }
                        }
                    });

                    // Losing focus re-pads the list. Gaining focus opens SearchAction for this
                    // row. btnFirmaClick is set on the activity, and bSearchingActions stops
                    // onPause from saving in the meantime.
                    etDescripcionNonClearable.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus){
                                checkAvaries();
                            } else {
                                Utils.getMainActivity(frg).btnFirmaClick = true;
                                bSearchingActions = true;
                                showSearchActions(uncl, ave);
                            }
                        }
                    });
                } else {
                    // On a read-only reception the description and type selector are disabled, and
                    // no edit listeners are attached to them.
                    etDescripcionNonClearable.setEnabled(false);
                    etDescripcionNonClearable.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
                    if(Globals.getvSectionType(Utils.getMainActivity(this)) < 2) {
                        setSpinnerTipoEnabled(spTipo, false);
                    }else{
                        setEditTextActionSectionEnabled(etTipo, false);
                    }
                }

                // Row buttons are wired only when the reception is editable or the row already has
                // that content, so read-only receptions can still open what exists. Each handler
                // disables the row's buttons against repeated taps, saves the header and then
                // opens the screen. Most handlers also call unnamedSetName for the row first.
                if(recepcion_obj.isEditable() || ave.hasKits()) {
                    btnKits.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnKits.setEnabled(false);
                            btnKitsManual.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnActionOffers.setEnabled(false);
                            btnActionTyres.setEnabled(false);
                            btnActionMedia.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            Utils.getMainActivity(frg).unnamedSetName(uncl);
                            saveData();
                            // A row with an id above 0 opens its kits directly; an unsaved row
                            // goes through saveActionShowKits instead.
                            if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getId() > 0) {
                                Utils.getMainActivity(frg).showKitsTipoAverias(uncl);
                            } else {
                                Utils.getMainActivity(frg).saveActionShowKits(uncl);
                            }
                        }
                    });
                }

                if(recepcion_obj.isEditable() || ave.getKitsManual().size() > 0) {
                    btnKitsManual.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnKitsManual.setEnabled(false);
                            btnKits.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnActionOffers.setEnabled(false);
                            btnActionTyres.setEnabled(false);
                            btnActionMedia.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            Utils.getMainActivity(frg).unnamedSetName(uncl);
                            saveData();
                            Utils.getMainActivity(frg).showKitsManual(uncl);
                        }
                    });
                }

                // GT and DAT handlers are attached to every row whatever the edit state, and they
                // open their screens without checking the row id.
                btnGT.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        btnGT.setEnabled(false);
                        btnDAT.setEnabled(false);
                        btnKitsManual.setEnabled(false);
                        btnKits.setEnabled(false);
                        btnActionOffers.setEnabled(false);
                        btnActionTyres.setEnabled(false);
                        btnActionMedia.setEnabled(false);
                        btnActionInformation.setEnabled(false);
                        btnActionCampaigns.setEnabled(false);
                        btnPPSKits.setEnabled(false);
                        btnMenuPricingKits.setEnabled(false);
                        Utils.getMainActivity(frg).unnamedSetName(uncl);
                        saveData();
                        Utils.getMainActivity(frg).showGTEstimate(uncl);
                    }
                });
                btnDAT.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        btnDAT.setEnabled(false);
                        btnKitsManual.setEnabled(false);
                        btnKits.setEnabled(false);
                        btnActionOffers.setEnabled(false);
                        btnActionTyres.setEnabled(false);
                        btnActionMedia.setEnabled(false);
                        btnActionInformation.setEnabled(false);
                        btnActionCampaigns.setEnabled(false);
                        btnPPSKits.setEnabled(false);
                        btnMenuPricingKits.setEnabled(false);
                        Utils.getMainActivity(frg).unnamedSetName(uncl);
                        saveData();
                        Utils.getMainActivity(frg).showDAT(uncl);
                    }
                });
                // Unsaved rows set bOfertasShown before calling saveActionShowKits. The tyres,
                // media and campaigns handlers below follow the same pattern with their own flag.
                if(recepcion_obj.isEditable() || ave.hasOffers()) {
                    btnActionOffers.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnActionOffers.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnKitsManual.setEnabled(false);
                            btnKits.setEnabled(false);
                            btnActionTyres.setEnabled(false);
                            btnActionMedia.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            Utils.getMainActivity(frg).unnamedSetName(uncl);
                            saveData();
                            if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getId() > 0) {
                                Utils.getMainActivity(frg).showActionOffers(uncl);
                            } else{
                                Utils.getMainActivity(frg).bOfertasShown = true; // Just show offers
                                Utils.getMainActivity(frg).saveActionShowKits(uncl);
                            }
                        }
                    });
                }
                if(recepcion_obj.isEditable() || ave.hasTyres()) {
                    btnActionTyres.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnActionTyres.setEnabled(false);
                            btnActionOffers.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnKitsManual.setEnabled(false);
                            btnKits.setEnabled(false);
                            btnActionMedia.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            Utils.getMainActivity(frg).unnamedSetName(uncl);
                            saveData();
                            if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getId() > 0) {
                                Utils.getMainActivity(frg).showActionTyres(uncl);
                            } else {
                                Utils.getMainActivity(frg).bTyresShown = true;
                                Utils.getMainActivity(frg).saveActionShowKits(uncl);
                            }
                        }
                    });
                }

                if(recepcion_obj.isEditable() || ave.hasMedia()) {
                    btnActionMedia.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnActionMedia.setEnabled(false);
                            btnActionTyres.setEnabled(false);
                            btnActionOffers.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnKitsManual.setEnabled(false);
                            btnKits.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            // The media and information handlers do not call unnamedSetName,
                            // unlike the other row buttons.
                            saveData();
                            if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getId() > 0) {
                                Utils.getMainActivity(frg).showMediaAction(uncl);
                            } else {
                                Utils.getMainActivity(frg).bMediaShown = true;
                                Utils.getMainActivity(frg).saveActionShowKits(uncl);
                            }
                        }
                    });
                }

                if(recepcion_obj.isEditable()) {
                    btnActionInformation.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnActionTyres.setEnabled(false);
                            btnActionOffers.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnKitsManual.setEnabled(false);
                            btnKits.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnActionMedia.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            saveData();
                            // Information for an unsaved row goes through
                            // saveActionShowInformation with bActionInformationShown set, not
                            // through saveActionShowKits.
                            if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getId() > 0) {
                                Utils.getMainActivity(frg).doShowActionInformation(uncl);
                            }
                            else {
                                Utils.getMainActivity(frg).bActionInformationShown = true;
                                Utils.getMainActivity(frg).saveActionShowInformation(uncl);
                            }
                        }
                    });
                }

                // Campaigns, PPS and menu pricing handlers exist only on editable receptions. PPS
                // and menu pricing open with 0L as the second argument for saved rows and use
                // their own save methods for unsaved ones.
                if(recepcion_obj.isEditable()) {
                    btnActionCampaigns.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnActionTyres.setEnabled(false);
                            btnActionOffers.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnKitsManual.setEnabled(false);
                            btnKits.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnActionMedia.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            Utils.getMainActivity(frg).unnamedSetName(uncl);
                            saveData();
                            if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getId() > 0) {
                                Utils.getMainActivity(frg).showActionCampaigns(uncl);
                            } else {
                                Utils.getMainActivity(frg).bActionCampaignsShown = true;
                                Utils.getMainActivity(frg).saveActionShowKits(uncl);
                            }
                        }
                    });

                    btnPPSKits.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnActionTyres.setEnabled(false);
                            btnActionOffers.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnKitsManual.setEnabled(false);
                            btnKits.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnActionMedia.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            Utils.getMainActivity(frg).unnamedSetName(uncl);
                            saveData();
                            if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getId() > 0) {
                                Utils.getMainActivity(frg).showPPSKits(uncl, 0L);
                            } else {
                                Utils.getMainActivity(frg).bPPSKitsShown = true;
                                Utils.getMainActivity(frg).saveShowPPSKits(uncl);
                            }
                        }
                    });

                    btnMenuPricingKits.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            btnActionTyres.setEnabled(false);
                            btnActionOffers.setEnabled(false);
                            btnGT.setEnabled(false);
                            btnDAT.setEnabled(false);
                            btnKitsManual.setEnabled(false);
                            btnKits.setEnabled(false);
                            btnActionInformation.setEnabled(false);
                            btnActionCampaigns.setEnabled(false);
                            btnActionMedia.setEnabled(false);
                            btnPPSKits.setEnabled(false);
                            btnMenuPricingKits.setEnabled(false);
                            Utils.getMainActivity(frg).unnamedSetName(uncl);
                            saveData();
                            if (Utils.getMainActivity(frg).recepcion.getAverias().get(uncl).getId() > 0) {
                                Utils.getMainActivity(frg).showMenuPricingKits(uncl, 0L);
                            } else {
                                Utils.getMainActivity(frg).bMenuPricingKitsShown = true;
                                Utils.getMainActivity(frg).saveShowMenuPricingKits(uncl);
                            }
                        }
                    });

                    // Icons are painted a second time here, on editable receptions only, and this
                    // pass is the one that stands. It differs from the first pass for a disabled
                    // button with no content, which is now painted with enabled true and the
                    // #f5f5f5 pair.
                    if(ave.hasKits()){
                        Theme.setImageViewEnabled(getActivity(), btnKits, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnKits.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnKits, false);
                            else
                                Theme.setImageViewEnabled(getActivity(), btnKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }

                    if(ave.getKitsManual().size() > 0 ){
                        Theme.setImageViewEnabled(getActivity(), btnKitsManual, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnKitsManual.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnKitsManual, false);
                            else
                                Theme.setImageViewEnabled(getActivity(), btnKitsManual, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnKitsManual, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }

                    if(ave.getWFGT() != null && ave.getWFGT().getId() > 0){
                        Theme.setImageViewEnabled(getActivity(), btnGT, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnGT.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnGT, false);
                            else
                                Theme.setImageViewEnabled(getActivity(), btnGT, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnGT, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }
                    if((ave.wfdat != null) && (ave.wfdat.getId() > 0)){
                        Theme.setImageViewEnabled(getActivity(), btnDAT, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnDAT.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnDAT, false);
                            else
                                Theme.setImageViewEnabled(getActivity(), btnDAT, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnDAT, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }
                    if(ave.hasOffers()){
                        Theme.setImageViewEnabled(getActivity(), btnActionOffers, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnActionOffers.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnActionOffers, false);
                            else
                                Theme.setImageViewEnabled(getActivity(), btnActionOffers, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnActionOffers, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }
                    if(ave.hasTyres()){
                        Theme.setImageViewEnabled(getActivity(), btnActionTyres, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnActionTyres.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnActionTyres, false);
                            else
                                Theme.setImageViewEnabled(getActivity(), btnActionTyres, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnActionTyres, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }
                    if(ave.hasMedia()){
                        Theme.setImageViewEnabled(getActivity(), btnActionMedia, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnActionMedia.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnActionMedia, false);
                            else
                                Theme.setImageViewEnabled(getActivity(), btnActionMedia, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnActionMedia, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }
                    if(ave.hasCampaigns()){
                        Theme.setImageViewEnabled(getActivity(), btnActionCampaigns, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnActionCampaigns.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnActionCampaigns, false);
                            else {
                                Theme.setImageViewEnabled(getActivity(), btnActionCampaigns, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                            }
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnActionCampaigns, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }
                    if(ave.hasPPSKits()){
                        Theme.setImageViewEnabled(getActivity(), btnPPSKits, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnPPSKits.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnPPSKits, false);
                            else {
                                Theme.setImageViewEnabled(getActivity(), btnPPSKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                            }
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnPPSKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }

                    if(ave.hasMenuPricingKits()){
                        Theme.setImageViewEnabled(getActivity(), btnMenuPricingKits, true);
                    }else{
                        if (recepcion_obj.isEditable()){
                            if(btnMenuPricingKits.isEnabled())
                                Theme.setImageViewEnabled(getActivity(), btnMenuPricingKits, false);
                            else {
                                Theme.setImageViewEnabled(getActivity(), btnMenuPricingKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                            }
                        } else {
                            Theme.setImageViewEnabled(getActivity(), btnMenuPricingKits, true, Color.parseColor("#f5f5f5"), Theme.getBrandColor());
                        }
                    }
                }

                // Final visibility rules for this row, the same global and vehicle rules that
                // afterTextChanged applies later.
                if(Globals.getvGT() == 0)
                    btnGT.setVisibility(View.GONE);
                if(Globals.getvDAT() == 0)
                    btnDAT.setVisibility(View.GONE);
                if (!(recepcion_obj.hasCampaigns()))
                    btnActionCampaigns.setVisibility(View.GONE);
                if (!(mat_obj.appliesPPS()))
                    btnPPSKits.setVisibility(View.GONE);
                if ((mat_obj.getBrandId() != 37L && mat_obj.getBrandId() != 43L) || recepcion_obj.menu_pricing != 1)
                    btnMenuPricingKits.setVisibility(View.GONE);
                // When mandatory actions are off, the media button drops to zero width and turns
                // INVISIBLE, so it takes no room while still being part of the layout.
                if (Globals.getvMandatoryActions() == 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnActionMedia.getLayoutParams();
                    params.width = 0;
                    btnActionMedia.setLayoutParams(params);
                    btnActionMedia.requestLayout();
                    btnActionMedia.setVisibility(View.INVISIBLE);
                }
                // Rows are added in list order. Once deleted rows are skipped, a view's index in
                // llAverias no longer equals its uncl.
                llAverias.addView(viewAveria, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // After the first empty row, initial_color stays false for the rest of the list.
                if((ave.getAveria().compareTo("") == 0))
                    initial_color = false;

                // Focus is requested once the chosen row has been added to the container.
                if (focus > -1 && etActionDescription != null) {
                    etActionDescription.requestFocus();
                    etActionDescription = null;
                }
            }
            // Tile colours are refreshed after the rows because the campaigns tile depends on
            // whether rows have campaigns.
            changeCampaignsColor();
            changeNotificationColor();
            Utils.activeDendity(getActivity());
        }
    }

    // Scratch values for the row being built, reset at the start of each row.
    private String averia_description = "";
    private String section_description = "";
    // Shared by all row watchers: set in a watcher's onTextChanged and cleared by the next
    // afterTextChanged that sees it.
    private boolean refresh = false;

    // Opens SearchAction for a row. Saved rows pass action_id with bFromAdd false; unsaved rows
    // pass bFromAdd true. A row without a workshop takes the first planning entry whose action id
    // equals the row id. The result returns under CODE_SEARCH_ACTIONS, and onActivityResult reads
    // the row index back from action_pos.
    public void showSearchActions(int unclPosition, Averia averia) {
        long workshop_id;
        Intent launcher = new Intent(getActivity(), SearchAction.class);
        Bundle bundle = new Bundle();
        if (averia.getId() > 0) { // Action created, can be modified
            bundle.putBoolean("bFromAdd", false);
            bundle.putLong("action_id", averia.getId());
        } else {
            bundle.putBoolean("bFromAdd", true);
        }
        bundle.putInt("action_pos", unclPosition);
        bundle.putString("action_description", averia.getAveria());
        bundle.putLong("workfile_id", getRecepcion().getWorkfileId());
        bundle.putInt("source", 0);
        bundle.putLong("default_workshop_id", getRecepcion().getDefault_workshop_id());
        bundle.putParcelableArrayList("workshopList", getRecepcion().getBranchWorkshops());
        workshop_id = averia.getWorkshop_id();
        if(workshop_id == 0) {
            if (getRecepcion().getPlanningList() != null && getRecepcion().getPlanningList().size() > 0){
                for (int i = 0; i < getRecepcion().getPlanningList().size(); i++){
                    if (getRecepcion().getPlanningList().get(i).getAction_id() == averia.getId()){
                        workshop_id = getRecepcion().getPlanningList().get(i).getWorkshop_id();
                        break;
                    }
                }
            }
        }
        bundle.putLong("action_workshop_id", workshop_id);
        launcher.putExtras(bundle);
        startActivityForResult(launcher, Globals.CODE_SEARCH_ACTIONS);
    }

    // Stores a row's manual kits after dropping entries with empty descriptions. The list passed
    // in is edited in place, and walking it backwards keeps each removal from shifting entries not
    // yet visited. Example: "Oil", "", "Filter" keeps the first and last. unclPosition must be a
    // valid row index.
    public void updateAveries(int unclPosition, ArrayList<KitManual> updatedKitsManuals)
    {
        vAvariesChanged=true;
        int tam = updatedKitsManuals.size();
        for (int i = tam -1; i >=0; i--) {
            KitManual kitManual = updatedKitsManuals.get(i);
            if (kitManual.getDescripcion().isEmpty()) {
                updatedKitsManuals.remove(kitManual);
            }
        }
        if (Utils.getMainActivity(frg).recepcion.getAverias().get(unclPosition) != null)
            Utils.getMainActivity(frg).recepcion.getAverias().get(unclPosition).setKitsManual(updatedKitsManuals);
        saveAveries();
        loadAveries(false, -1);
    }

    // Same flow as updateAveries for the GT estimate: store it on the row, raise vAvariesChanged,
    // forward the flag and rebuild the rows.
    public void updateGT(int unclPosition, WFGT updatedwfgt)
    {
        vAvariesChanged=true;
        if (Utils.getMainActivity(frg).recepcion.getAverias().get(unclPosition) != null)
            Utils.getMainActivity(frg).recepcion.getAverias().get(unclPosition).setWFGT(updatedwfgt);
        saveAveries();
        loadAveries(false, -1);
    }

    // Same flow for the DAT data, stored in the row's wfdat field.
    public void updateDAT(int unclPosition, WFDATIberica updatedIberica)
    {
        vAvariesChanged=true;
        if (Utils.getMainActivity(frg).recepcion.getAverias().get(unclPosition) != null)
            Utils.getMainActivity(frg).recepcion.getAverias().get(unclPosition).wfdat = updatedIberica;
        saveAveries();
        loadAveries(false, -1);
    }

    // One-way: this never clears the activity's flag.
    private void saveAveries() {
        if (vAvariesChanged) Utils.getMainActivity(this).setAveriasHasChanged(true);
    }

    // Sets the flag on both sides, so unlike saveAveries it can also clear it.
    public void setAveriasChanged(boolean has) {
        vAvariesChanged=has;
        Utils.getMainActivity(this).setAveriasHasChanged(has);
    }

    public int getGeneralKitsSelected() {
        return recepcion_obj.getGeneralKitsSelected();
    }

    // Ignored on read-only receptions; otherwise the row is appended to the activity's list and
    // the rows are rebuilt.
    private void addAveria(Averia a) {
        if(recepcion_obj.isEditable()) {
            Utils.getMainActivity(this).recepcion.getAverias().add(a);
            loadAveries(true, -1);
        }
    }


    // The drawable changes with the enabled state so disabled selectors look inactive.
    private void setSpinnerTipoEnabled(Spinner pSpinner, boolean isEnabled) {
        if (isEnabled)
            pSpinner.setBackgroundResource(R.drawable.spinner);
        else
            pSpinner.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);

        pSpinner.setEnabled(isEnabled);
    }

    private void setEditTextActionSectionEnabled(EditText pEditText, boolean isEnabled) {
        if (isEnabled)
            pEditText.setBackgroundResource(R.drawable.edittext);
        else
            pEditText.setBackgroundResource(R.drawable.edittext_disabled);

        pEditText.setEnabled(isEnabled);
    }

    // Runs its checks only when campaigns exist or the ITV tile is visible; otherwise both the
    // header and the footer images are hidden.
    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldx, int oldy) {

        // We take the last child in the scrollview
        if(recepcion_obj.getCampanas().size() > 0 || clItv.getVisibility() == View.VISIBLE) {
            View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
            // diff is the space still hidden below the visible area. Example: with a child bottom
            // of 1200 and a height of 800, scrollY 400 gives 0 and hides the footer, while scrollY
            // 100 gives 300 and shows it. The header appears once the view is scrolled down at
            // all.
            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
            if (diff == 0) {
                if (svFooter != null)
                    svFooter.setVisibility(View.GONE);
            } else {
                if (svFooter != null)
                    svFooter.setVisibility(View.VISIBLE);
            }
            if (y > 0) {
                if (svHeader != null)
                    svHeader.setVisibility(View.VISIBLE);
            } else {
                if (svHeader != null)
                    svHeader.setVisibility(View.GONE);
            }
        } else {
            svHeader.setVisibility(View.GONE);
            svFooter.setVisibility(View.GONE);
        }
    }
    // The keys here must match those read by recoverData. The reception goes in as a Parcelable
    // under reception_obj.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("vTipohoja", vSection);
        savedInstanceState.putLong("vSectionId", vSectionId);
        savedInstanceState.putInt("pbtn0", pbtn0);
        savedInstanceState.putInt("pbtn25", pbtn25);
        savedInstanceState.putInt("pbtn50", pbtn50);
        savedInstanceState.putInt("pbtn50", pbtn50);
        savedInstanceState.putInt("pbtn75", pbtn75);
        savedInstanceState.putInt("pbtn100", pbtn100);
        savedInstanceState.putInt("pbtn125", pbtn125);
        savedInstanceState.putInt("pbtn375", pbtn375);
        savedInstanceState.putInt("pbtn625", pbtn625);
        savedInstanceState.putInt("pbtn875", pbtn875);
        // Both lists are stored as Parcelable lists, so Section and AveriaTipo must stay
        // Parcelable.
        savedInstanceState.putParcelableArrayList("sectionlist", sectionlist);
        savedInstanceState.putParcelableArrayList("listatipoaveria", listatipoaveria);
        savedInstanceState.putBoolean("textWatcher", bTextWatcher);
        savedInstanceState.putString("sItvDate", sItvDate);
        savedInstanceState.putString("sTachograph_date", sTachograph_date);
        savedInstanceState.putParcelable("reception_obj", recepcion_obj);
        savedInstanceState.putBoolean("searching_actions", bSearchingActions);
    }
    // Restores the saved state again now that the view exists, and refills the header spinner.
    // This refill filters by company or branch 0 only, without the type rules used in
    // onViewCreated.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            recoverData(savedInstanceState);
            int listSize = sectionlist.size();
            adaptadorsection.clear();
            for (int i = 0; i < listSize; i++) {
                if (sectionlist.get(i).getBranch_id() == recepcion_obj.getIdEmpresa() || sectionlist.get(i).getBranch_id() == 0)
                    adaptadorsection.add(sectionlist.get(i).getDescription());
            }
            adaptadorsection.notifyDataSetChanged();
            setTachographVisibility();
        }
    }

    // Reads the keys written by onSaveInstanceState. sectionlist, listatipoaveria and
    // recepcion_obj are replaced by the bundle's objects. A missing long or int reads as 0, and a
    // missing boolean as false.
    private void recoverData(Bundle savedInstanceState) {
        vSection = savedInstanceState.getString("vTipohoja");
        vSectionId = savedInstanceState.getLong("vSectionId");
        pbtn0 = savedInstanceState.getInt("pbtn0");
        pbtn25 = savedInstanceState.getInt("pbtn25");
        pbtn50 = savedInstanceState.getInt("pbtn50");
        pbtn75 = savedInstanceState.getInt("pbtn75");
        pbtn100 = savedInstanceState.getInt("pbtn100");
        pbtn125 = savedInstanceState.getInt("pbtn125");
        pbtn375 = savedInstanceState.getInt("pbtn375");
        pbtn625 = savedInstanceState.getInt("pbtn625");
        pbtn875 = savedInstanceState.getInt("pbtn875");
        sectionlist=savedInstanceState.getParcelableArrayList("sectionlist");
        listatipoaveria=savedInstanceState.getParcelableArrayList("listatipoaveria");
        bTextWatcher = savedInstanceState.getBoolean("textWatcher");
        sItvDate = savedInstanceState.getString("sItvDate");
        sTachograph_date = savedInstanceState.getString("sTachograph_date");
        recepcion_obj = (Recepcion) savedInstanceState.getParcelable("reception_obj");
        bSearchingActions = savedInstanceState.getBoolean("searching_actions");
    }

    // Asks for confirmation before deleting the row at position; an out-of-range position does
    // nothing. On confirm, the damage point whose id equals the row's ref_id loses hasKits, the
    // row is marked deleted, and disabled_RA_IPV_DETALLE is called with the row id. The list is
    // then flagged, padded, rebuilt and saved.
    @Override
    public void didClearText(int position) {
        // Action deletion
        if (Utils.getMainActivity(frg) != null
                && Utils.getMainActivity(frg).recepcion != null
                && Utils.getMainActivity(frg).recepcion.getAverias() != null
                && Utils.getMainActivity(frg).recepcion.getAverias().size() > position
                && position >= 0) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if(Utils.getMainActivity(frg).recepcion.getlPuntosDesperfectos() != null) {
                        for(int i = 0; i < Utils.getMainActivity(frg).recepcion.getlPuntosDesperfectos().size(); i++){
                            if(Utils.getMainActivity(frg).recepcion.getlPuntosDesperfectos().get(i).getId().longValue() == (Utils.getMainActivity(frg).recepcion.getAverias().get(position).ref_id)){
                                Utils.getMainActivity(frg).recepcion.getlPuntosDesperfectos().get(i).hasKits = false;
                                break;
                            }
                        }
                    }
                    Utils.getMainActivity(frg).recepcion.getAverias().get(position).setDeleted(true);
                    Utils.getMainActivity(frg).disabled_RA_IPV_DETALLE(Utils.getMainActivity(frg).recepcion.getAverias().get(position).getId());
                    setAveriasChanged(true);
                    checkAvaries();
                    loadAveries(false, -1);
                    Utils.getMainActivity(frg).saveRecepcion(MainFragment.this,false);
                }
            };
            DialogInterface.OnClickListener dialogClickListenerNo = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            // The dialog offers a confirm button and a no button with upper-cased labels; no only
            // closes it.
            Utils.showTwoButtonsMessage(getActivity(), getString(R.string.title_delete_action), getString(R.string.title_confirm).toUpperCase(), dialogClickListener, getString(R.string.no).toUpperCase(), dialogClickListenerNo, false);
        }
    }

    // Like getTipoPosition, but returns -1 when there is no adapter or no match.
    private int findTipoPosition(String sType) {
        // The item is checked again because getTipoPosition returns 0 both for a match at position
        // 0 and for no match.
        int index = getTipoPosition(sType);
        if (adaptadorsection == null || adaptadorsection.getCount() <= index || !adaptadorsection.getItem(index).equalsIgnoreCase(sType))
            return -1;
        return index;
    }

    // Case-insensitive search of the adapter's texts, where the first match wins. It returns 0 for
    // no adapter, for no match, or for a match at position 0.
    public int getTipoPosition(String sType) {
        if (adaptadorsection == null)
            return 0;

        int listSize = adaptadorsection.getCount();
        for (int i = 0; i < listSize; i++) {
            if (adaptadorsection.getItem(i).equalsIgnoreCase(sType)) {
                return i;
            }
        }
        return 0;
    }
    // Sync errors are passed to Utils.parseHandlerMessage together with the handler's error
    // message.
    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        Utils.parseHandlerMessage(Utils.getMainActivity(this), handler.getErrorMessage());
    }

    // Called from outside to paint the comments icon in the secondary colour when bComments is
    // true, and in the disabled colour otherwise.
    public void setCommentsButtonState(boolean bComments) {
        Theme.setImageViewEnabled(MainFragment.this.getActivity(), btscomments, bComments, Theme.getSecondaryColor(), Theme.getDisabledColor());
    }
    // Handles results by request code. The client status result just reopens its latch. Date
    // results reopen the shared date latch before the editable check, so the tiles keep working on
    // read-only receptions, then write the picked date into mat_obj. Search results are applied
    // only to editable receptions, which are then saved whatever the result code.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Globals.CODE_CLIENT_STATUS) {
            openfirst = true;
        } else if (requestCode == Globals.CODE_DATE_SELECTOR) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (!recepcion_obj.isEditable())
                return;

            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    String date = bundle.getString("fecha");
                    sItvDate = date;
                    mat_obj.setItv(sItvDate);
                }
            }
        } else if (requestCode == Globals.CODE_DATE_SELECTOR_TACHOGRAPH) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (!recepcion_obj.isEditable())
                return;

            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    String date = bundle.getString("fecha");
                    sTachograph_date = date;
                    mat_obj.setTachograph_date(sTachograph_date);
                }
            }
        } else if (requestCode == Globals.CODE_SEARCH_ACTIONS) {
            // Cleared before the editable check, so onPause saves again even on a read-only
            // reception.
            bSearchingActions = false;
            if (!recepcion_obj.isEditable())
                return;

            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if(bundle != null) {
                    // workshop_id stays 0 when its key is absent. The other keys read as 0, null
                    // or false when absent.
                    int action_pos = bundle.getInt("action_pos");
                    long action_base_id = bundle.getLong("action_base_id");
                    long importer_id = bundle.getLong("importer_id");
                    String action_description = bundle.getString("action_description");
                    boolean delete_action = bundle.getBoolean("delete_action");
                    boolean bFromAdd = bundle.getBoolean("bFromAdd");
                    long workshop_id = 0;
                    if (bundle.containsKey("workshop_id"))
                        workshop_id = bundle.getLong("workshop_id");

                    // action_pos must still index an existing, non-null row.
                    if (Utils.getMainActivity(frg) != null
                            && Utils.getMainActivity(frg).recepcion != null
                            && Utils.getMainActivity(frg).recepcion.getAverias() != null
                            && Utils.getMainActivity(frg).recepcion.getAverias().size() > action_pos
                            && Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos) != null) {

                        // Deleting from the search screen clears hasKits on the matching damage
                        // point and marks the row deleted. Here disabled_RA_IPV_DETALLE is called
                        // with the row's ref_id.
                        if (delete_action) {
                            if (Utils.getMainActivity(frg).recepcion.getlPuntosDesperfectos() != null) {
                                for (int i = 0; i < Utils.getMainActivity(frg).recepcion.getlPuntosDesperfectos().size(); i++) {
                                    if (Utils.getMainActivity(frg).recepcion.getlPuntosDesperfectos().get(i).getId().longValue() == Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).ref_id) {
                                        Utils.getMainActivity(frg).recepcion.getlPuntosDesperfectos().get(i).hasKits = false;
                                        break;
                                    }
                                }
                            }
                            Utils.getMainActivity(frg).disabled_RA_IPV_DETALLE(Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).ref_id);
                            Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).setDeleted(true);
                            setAveriasChanged(true);
                            checkAvaries();
                            loadAveries(false, -1);
                            Utils.getMainActivity(frg).saveRecepcion(this, false);
                        } else {
                            // The new workshop is stored first, and the old one is kept so that a
                            // change can be detected below.
                            long currentWorkshop_id = Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).getWorkshop_id();
                            Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).setWorkshop_id(workshop_id);

                            ArrayList<Planning> lPlanning =  Utils.getMainActivity(frg).recepcion.getPlanningList();
                            Averia averia =  Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos);
                            // Moves this action's planning entries to the new workshop. Only saved
                            // actions (id > 0) are matched, and every planning entry is
                            // checked.
                            if (Utils.getMainActivity(frg).recepcion.getPlanningList() != null && Utils.getMainActivity(frg).recepcion.getPlanningList().size() > 0 && averia.getId() > 0) {
                                for (int i = 0; i < lPlanning.size(); i++){
                                    if (averia.getId() == lPlanning.get(i).getAction_id() && averia.getId() > 0) {
                                        Utils.getMainActivity(frg).recepcion.getPlanningList().get(i).setWorkshop_id(workshop_id);
                                    }
                                }
                            }
                            // A base action picked for a new row is handed to the activity's
                            // getActionBaseElements with its id, importer, description and
                            // workshop; the row itself is not changed here. Otherwise the
                            // description and base ids are copied onto the row and the rows are
                            // rebuilt.
                            if (action_base_id > 0 && bFromAdd) {
                                ActionBaseElement actionBaseElement = new ActionBaseElement();
                                actionBaseElement.setId(action_base_id);
                                actionBaseElement.setImporter_id(importer_id);
                                actionBaseElement.setDescription(action_description);
                                previous_action_base_id = action_base_id;
                                if (workshop_id >= 0)
                                    actionBaseElement.setWorkshopId(workshop_id);
                                Utils.getMainActivity(this).getActionBaseElements(actionBaseElement, action_pos);
                            } else  {
                                // The change flag goes up when the description differs, ignoring
                                // case, or when the workshop changed.
                                if (!Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).getAveria().equalsIgnoreCase(action_description)
                                        || currentWorkshop_id != workshop_id){
                                    setAveriasChanged(true);
                                }
                                Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).setAveria(action_description);
                                Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).action_base_id = action_base_id;
                                Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).importer_id = importer_id;
                                // action_base_element_available is set to 1 on every row filled
                                // from a search result.
                                Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).action_base_element_available = 1;
                                if (Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).getTipo() == 0){ // autoselect tipo averia
                                    if (listatipoaveria.size() > 1)
                                        Utils.getMainActivity(frg).recepcion.getAverias().get(action_pos).setTipo(listatipoaveria.get(1).getId());
                                }
                                loadAveries(false, -1);
                            }
                        }
                    }
                }
            }
            Utils.getMainActivity(frg).saveRecepcion(this,false);
        }
    }

    // Same flow for a row's campaigns: store the list, raise vAvariesChanged, forward the flag and
    // rebuild the rows.
    public void updateActionCampaigns(int unclPosition, ArrayList<Campana> updatedCampaigns) {
        vAvariesChanged=true;
        if (Utils.getMainActivity(frg).recepcion.getAverias().get(unclPosition) != null)
            Utils.getMainActivity(frg).recepcion.getAverias().get(unclPosition).campaigns = updatedCampaigns;
        saveAveries();
        loadAveries(false, -1);
    }

    // Checks the maintenance programs against the kms typed in ekms and shows the tile when one
    // reports status 0. The scan stops at the first such program, so programs after it are not
    // checked again on this pass. It is called from loadData and from the kms watcher on each
    // edit.
    private void CheckMaintenanceProgramVisibility(){
        recepcion_obj.hasMaintenancePrograms = false;
        Long vkms = Utils.parseLong(ekms.getText().toString());

        for(MaintenanceProgram m : recepcion_obj.maintenance_programs){
            m.checkStatus(vkms);
            if (m.getStatus() == 0) {
                recepcion_obj.hasMaintenancePrograms = true;
                setMaintenanceProgramsVisibility();
                return;
            }
        }
        setMaintenanceProgramsVisibility();
    }

    // Paints the notification icon and label in the secondary colour and sets the label to the
    // deferred-sales title followed by the brand name. Any exception is swallowed, leaving the
    // tile as it was.
    private void changeNotificationColor(){
        try {
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnNotification, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
            tvBtnNotification.setText(getString(R.string.title_modal_deferred_sales)+" "+Utils.getMainActivity(this).getBrand());
            tvBtnNotification.setTextColor(Theme.getSecondaryColor());
        }catch (Exception e){}
    }

    // Tints the campaigns tile when any row, deleted or not, has campaigns; otherwise the tile is
    // grey. Any exception is swallowed.
    private void changeCampaignsColor()
    {
        try {
            int tam = Utils.getMainActivity(this).recepcion.getAverias().size();
            boolean selectedCampanas = false;
            for (int i = 0; i < tam && (!selectedCampanas); i++) {
                if (Utils.getMainActivity(this).recepcion.getAverias().get(i).hasCampaigns()) {
                    selectedCampanas=true;
                    break;
                }
            }

            if(selectedCampanas){
                clCampanas.setBackgroundColor(selectedColor);
            }else{
                clCampanas.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            }
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnCampaigns, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
            tvBtnCampanas.setTextColor(Theme.getSecondaryColor());
        }catch (Exception e){}
    }

    // Returns the id of the first section in sectionlist that matches selectedItem, or 0 when the
    // list is null or nothing matches.
    public long getSectonIdFromDescription(String selectedItem) {
        long id = 0;
        if(sectionlist == null) return id;
        int listSize = sectionlist.size();
        for(int i = 0;i < listSize; i++){
            if(selectedItem ==  sectionlist.get(i).getDescription()){
                id = sectionlist.get(i).getId();
                break;
            }
        }
        return id;
    }

    // Copies the raw kms text into the reception, or "0" when the field is empty. Unlike saveData
    // it keeps any grouping separators, so "12.345" is stored exactly as typed.
    public void getKm(){
        if(ekms != null && ekms != null){
            if (ekms.getText().toString().equals("")) {
                getRecepcion().setKms("0");
            }else {
                String kms = ekms.getText().toString();
                getRecepcion().setKms(kms);
            }
        }
    }

    // Picks the 7" tablet icons and the ITV icon for the vehicle type
    private void changeIconsSize() {

        // Widths from 600 up to, but not including, 720 pick the _7 icons: 719 does and 720 does
        // not. The five tile icons are swapped only in that range and are not set back here.
        float width = Utils.getTabletWidth(getActivity());

        if (width < 720 && width >= 600) {
            btnoferta.setImageResource(R.drawable.btnofertas_big_7);
            btnkitsgeneral.setImageResource(R.drawable.ruedas_kits_7);
            btnLevels.setImageResource(R.drawable.niveles_7);
            btnTachograph.setImageResource(R.drawable.tachograph_7);
            btnDeferred.setImageResource(R.drawable.tyres_warning_7);
        }
        // The ITV icon follows the vehicle type, with a generic icon for other types. With no
        // vehicle it keeps whatever the layout gave it.
        if (mat_obj != null) {
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO){
                if (width < 720 && width >= 600) {
                    btnItv.setImageResource(R.drawable.itv_moto_7);
                } else {
                    btnItv.setImageResource(R.drawable.itv_moto);
                }
            } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR){
                if (width < 720 && width >= 600) {
                    btnItv.setImageResource(R.drawable.itv_tractor_7);
                } else {
                    btnItv.setImageResource(R.drawable.itv_tractor);
                }
            } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK){
                if (width < 720 && width >= 600) {
                    btnItv.setImageResource(R.drawable.itv_truck_7);
                } else {
                    btnItv.setImageResource(R.drawable.itv_truck);
                }
            } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER){
                if (width < 720 && width >= 600) {
                    btnItv.setImageResource(R.drawable.itv_trailer_7);
                } else {
                    btnItv.setImageResource(R.drawable.itv_trailer);
                }
            } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS){
                if (width < 720 && width >= 600) {
                    btnItv.setImageResource(R.drawable.itv_bus_7);
                } else {
                    btnItv.setImageResource(R.drawable.itv_bus);
                }
            } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE){
                if (width < 720 && width >= 600) {
                    btnItv.setImageResource(R.drawable.itv_bicycle_7);
                } else {
                    btnItv.setImageResource(R.drawable.itv_bicycle);
                }
            } else if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER){
                if (width < 720 && width >= 600) {
                    btnItv.setImageResource(R.drawable.itv_scooter_7);
                } else {
                    btnItv.setImageResource(R.drawable.itv_scooter);
                }
            } else {
                if (width < 720 && width >= 600) {
                    btnItv.setImageResource(R.drawable.itv_7);
                } else {
                    btnItv.setImageResource(R.drawable.itv);
                }
            }
        }
    }

    // Stores the list reference. loadAveries reads it on every rebuild, so changes show at the
    // next one.
    public void setListaTipoAveria(ArrayList<AveriaTipo> listatipoaveria){
        this.listatipoaveria = listatipoaveria;
    }
    // Stores the reference. The header spinner is filled from it when the view is created, so it
    // has to be set before then.
    public void setSectionList(ArrayList<Section> sectionlist) {
        this.sectionlist = sectionlist;
    }

    // Regroups the kms digits as they are typed and keeps the cursor in place. A backspace over a
    // grouping separator removes the digit in front of it. df keeps up to two decimals and always
    // shows the decimal separator; dfnd drops decimals.
    public class NumberTextWatcher implements TextWatcher {
        private static final String TAG = "NumberTextWatcher";
        private final DecimalFormat df;
        private final DecimalFormat dfnd;
        private final EditText et;
        private boolean hasFractionalPart;
        private int separatorToDelete = -1;

        public NumberTextWatcher(EditText editText)
        {
            // A Portuguese UI language gets fixed symbols, ',' for decimals and '.' for grouping.
            // Any other language uses the default locale's DecimalFormat symbols.
            if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("pt")){
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt_PT"));
                symbols.setDecimalSeparator( ',');
                symbols.setGroupingSeparator('.');
                df = new DecimalFormat("#,###.##", symbols);
                df.setDecimalSeparatorAlwaysShown(true);
                dfnd = new DecimalFormat("#,###", symbols);
            } else {
                df = new DecimalFormat("#,###.##");
                df.setDecimalSeparatorAlwaysShown(true);
                dfnd = new DecimalFormat("#,###");
            }
            this.et = editText;
            hasFractionalPart = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher detaches itself while rewriting the text so its own setText does not
            // call it again, and it reattaches near the end.
            et.removeTextChangedListener(this);

            try {
                int inilen, endlen;
                inilen = et.getText().length();

                String v=null;
                // Set by beforeTextChanged when a backspace removed a grouping separator; the
                // digit before it is dropped here. Example: backspacing over the comma in "1,234"
                // leaves "1234", the '1' at index 0 is removed, and "234" is shown.
                if (separatorToDelete != -1) {
                    v=s.toString().substring(0,separatorToDelete)+s.toString().substring(separatorToDelete+1,s.toString().length());
                    separatorToDelete = -1;
                } else {
                    v = s.toString();
                }
                // Grouping separators are stripped before parsing so the number is regrouped from
                // scratch. A ParseException, as on empty text, leaves the text as typed.
                v = v.replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                Number n = df.parse(v);
                int cp = et.getSelectionStart();
                // hasFractionalPart picks df so that a trailing separator survives. With '.' as
                // the decimal separator, "12." stays "12.", while more digits are cut to two
                // places, so "12.567" becomes "12.57".
                if (hasFractionalPart) {
                    et.setText(df.format(n));
                } else {
                    et.setText(dfnd.format(n));
                }
                endlen = et.getText().length();
                // The cursor moves by the change in length. Example: typing a fourth digit into
                // "123" gives "1234" with the cursor at 4; it is formatted as "1,234", 5
                // characters against 4, so the cursor goes to 5. A result out of range puts the
                // cursor at the end.
                int sel = (cp + (endlen - inilen));
                if (sel > 0 && sel <= et.getText().length()) {
                    et.setSelection(sel);
                } else {
                    sel = et.getText().length();
                    et.setSelection(sel);
                }
            } catch (NumberFormatException nfe) {
                // do nothing?
            } catch (ParseException e) {
                // do nothing?
            }

            // Marks the reception as changed unless loadData is the one writing the field.
            if (Utils.getMainActivity(MainFragment.this)!= null && !bLoadingData){
                Utils.getMainActivity(MainFragment.this).setDataHasChanged(true);
                // Recalculate selected kits price
                if (Utils.getMainActivity(MainFragment.this).userIsInteracting
                        && Globals.getvCommercialNotifications() == 1){
                    // Runs only for a user-driven edit with commercial notifications on. The
                    // header is saved and the reception persisted before
                    // reloadReceptionSelectedKits reads it.
                    saveData();
                    Utils.getMainActivity(MainFragment.this).saveRecepcion(MainFragment.this, false);
                    Utils.getMainActivity(MainFragment.this).reloadReceptionSelectedKits();
                }
            }

            et.addTextChangedListener(this);

            // Maintenance programs are checked again on each edit when the reception has any.
            if(MainFragment.this.recepcion_obj.maintenance_programs.size() > 0)
                CheckMaintenanceProgramVisibility();

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Detects a deletion whose first removed character is the grouping separator and
            // records the index just before it. At start 0 this gives -1, which means nothing
            // extra is removed.
            if (after==0 && s.length() > 0 && df.getDecimalFormatSymbols().getGroupingSeparator()==(s.charAt(start))) {
                separatorToDelete = start-1;
            }
        }

        /**
         * Recomputed on every change: true when the text contains the decimal separator from df's
         * symbols.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hasFractionalPart = s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()));
        }
    }
}
