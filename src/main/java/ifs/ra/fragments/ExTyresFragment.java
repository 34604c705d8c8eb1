/*
 * Shows and edits tyre data for one reparation and writes it into the reparation held by the
 * hosting ExActivity: a value for each of four wheels and up to two spare slots, front and
 * optional rear dimensions, a tyre type, a warning date and the spare choice. Tapping a wheel's
 * green, orange or red light stores a type-specific average from Globals, and the plus or minus
 * buttons step the shown value. Both paths end in setChangedValue, which recolours that wheel
 * against the active type's minimums and copies every slot value into the reparation. The type is
 * held in four flags (bInvierno, bSand, bMud, bAllSeasons), tested in that order wherever a
 * threshold, legend or stored code (1 to 4, else 0) is chosen. onViewCreated wires the views
 * through getViews and fills the spinners, onResume rebuilds the screen from reparation_obj with
 * loadData, and onPause and onStop write the fields back through saveData.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.DateSelector;
import ifs.ra.activities.ExActivity;
import ifs.ra.adapters.SpareTyreAdapter;
import ifs.ra.adapters.TyreBrandAdapter;
import ifs.ra.obj.CaRoolObject;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.SpareTyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Registered in getViews as the scroll listener of svItemsContainer. onScrollChanged therefore
 * runs on every scroll and keeps the floating tyre-type popup clMenuTyres level with the clWinter
 * row.
 */
public class ExTyresFragment extends ExBaseFragment implements ScrollViewListener {
    private ExtendedScrollView svItemsContainer;
    private ImageView svFooter;
    private ImageView svHeader;
    private View vbFirst;
    private View vbSecond;
    private View vbThird;
    private View vbFourth;
    private View vbLast;
    /**
     * Plus and minus buttons, one pair per slot. setChangedValue, setChangedValueAvg and
     * reapplyDepths number the slots 1 to 4 for the wheels (pictures img1 to img4), 5 for rec and
     * 6 for sec_rec. A new slot must keep this numbering in all of them.
     */
    private ImageView rueda_picker_add_1;
    private ImageView rueda_picker_minus_1;
    private ImageView rueda_picker_add_2;
    private ImageView rueda_picker_minus_2;
    private ImageView rueda_picker_add_3;
    private ImageView rueda_picker_minus_3;
    private ImageView rueda_picker_add_4;
    private ImageView rueda_picker_minus_4;
    private ImageView rueda_picker_add_rec;
    private ImageView rueda_picker_minus_rec;
    private ImageView rueda_picker_add_sec_rec;
    private ImageView rueda_picker_minus_sec_rec;
    /**
     * The second spare slot has lights and step buttons but no picture of its own, so
     * setChangedValue case 6 only swaps light images.
     */
    private ImageView rueda_semafor_green_sec_rec;
    private ImageView rueda_semafor_orange_sec_rec;
    private ImageView rueda_semafor_red_sec_rec;
    /**
     * Front dimension fields. The text watchers in getViews chain them so that focus moves from
     * width to aspect ratio, diameter, load index and speed rating. The rear set below repeats the
     * chain and is required by checkTyreDimensionsInputs only while llrear is visible.
     */
    private EditText etWidth;
    private EditText etAspectRatio;
    private EditText etDiameter;
    private EditText etLoadIndex;
    private EditText etSpeedRating;
    private EditText etRearWidth;
    private EditText etRearAspectRatio;
    private EditText etRearDiameter;
    private EditText etRearLoadIndex;
    private EditText etRearSpeedRating;
    /**
     * Wheel pictures. setChangedValue switches them to green, orange or red variants, and
     * initializeData and the delete dialog put the normal image back.
     */
    private ImageView rueda_picker_1;
    private ImageView rueda_picker_rec;
    private ImageView rueda_picker_2;
    private ImageView rueda_picker_3;
    private ImageView rueda_picker_4;
    /**
     * Three light images per slot, each found by its child position inside the wheel row in
     * getViews. setChangedValue shows exactly one of the three in its _sel variant and the other
     * two plain.
     */
    private ImageView rueda_semafor_green_1;
    private ImageView rueda_semafor_orange_1;
    private ImageView rueda_semafor_red_1;
    private ImageView rueda_semafor_green_2;
    private ImageView rueda_semafor_orange_2;
    private ImageView rueda_semafor_red_2;
    private ImageView rueda_semafor_green_3;
    private ImageView rueda_semafor_orange_3;
    private ImageView rueda_semafor_red_3;
    private ImageView rueda_semafor_green_4;
    private ImageView rueda_semafor_orange_4;
    private ImageView rueda_semafor_red_4;
    private ImageView rueda_semafor_green_rec;
    private ImageView rueda_semafor_orange_rec;
    private ImageView rueda_semafor_red_rec;
    /**
     * Value fields for the six slots. toggleViews and checkEnableSpareTyres disable them in every
     * case, so they only display what setChangedValue writes. reapplyDepths, loadTyreValue and
     * checkTyreDimensionsInputs read their text back.
     */
    private EditText etrueda_1_mm;
    private EditText etrueda_2_mm;
    private EditText etrueda_3_mm;
    private EditText etrueda_4_mm;
    private EditText etrueda_rec_mm;
    private EditText etrueda_sec_rec_mm;
    /**
     * Legend texts. setLegend fills them with the thresholds of the chosen type code.
     */
    private TextView tvllegendagreen;
    private TextView tvllegendaorange;
    private TextView tvllegendared;
    /**
     * Sidebar rows. getViews gives them one shared height and hides clKits and clTyres.
     */
    private ConstraintLayout clLeftBar;
    private ConstraintLayout clCarool;
    private ConstraintLayout clKits;
    private ConstraintLayout clTyres;
    private ConstraintLayout clWinter;
    private ConstraintLayout clWarningDate;
    private ConstraintLayout clBorrar;
    private RelativeLayout rlKits;
    private RelativeLayout rlTyres;
    private RelativeLayout rlInvierno;
    private RelativeLayout rlBorrar;
    private RelativeLayout rlWarningDate;
    private TextView tvBtnKits;
    private TextView tvBtnTyres;
    private TextView tvBtnInvierno;
    private TextView tvBtnWarningDate;
    private TextView tvBtnMenuTyresWinter;
    private TextView tvBtnMenuTyresSand;
    private TextView tvBtnMenuTyresMud;
    private TextView tvBtnMenuTyresAllSeasons;
    /**
     * Popup that lists the tyre types. It is used only when bShowTyresMenu is true; otherwise a
     * tap on clWinter toggles the single offered type directly.
     */
    private ConstraintLayout clMenuTyres;
    private ConstraintLayout clMenuTyresWinter;
    private ConstraintLayout clMenuTyresSand;
    private ConstraintLayout clMenuTyresMud;
    private ConstraintLayout clMenuTyresAllSeasons;
    private ImageView btnKits;
    private ImageView btnTyres;
    private ImageView btnWinter;
    private ImageView btnWarningDate;
    private ImageView btnRemove;
    /**
     * Whole rows for the first and second spare slots. The spare spinner sets their visibility,
     * and checkTyreDimensionsInputs treats a spare slot as required only while its row is VISIBLE.
     */
    private LinearLayout rl_rueda_rec;
    private LinearLayout rl_rueda_sec_rec;
    private TextView tvAcceptanceMail;
    /**
     * Rear-dimension switch, flipped by taps on chkAcceptrear. checkAcceptrear copies it into
     * reparation_obj.checkAcceptrear_ok and shows or hides llrear to match.
     */
    private boolean acceptance_rear_method = false;
    private Spinner spTyreBrand;
    private Spinner spSpareTyre;
    private LinearLayout llrear;
    private ImageView chkAcceptrear;
    /**
     * Tyre type flags. The popup item handlers and loadData leave at most one of them set.
     * setChangedValue, setChangedValueAvg, saveStateInvierno and setWarningDateState test them in
     * the order winter, sand, mud, all-seasons, so the first true flag decides.
     */
    private boolean bInvierno = false;
    private boolean bSand = false;
    private boolean bMud = false;
    private boolean bAllSeasons = false;
    /**
     * Slot values kept as text. saveTyresStatusData parses these strings into the reparation, not
     * the EditTexts. After a reset they hold Globals.vDefaultNeumaticos. Commas are turned into
     * dots before parsing because String.format can write a comma decimal separator in some
     * locales.
     */
    private String vRUEDA1 = "";
    private String vRUEDA2 = "";
    private String vRUEDA3 = "";
    private String vRUEDA4 = "";
    private String vRUEDAREC = "";
    private String vRUEDASECREC = "";
    /**
     * Brand picked in spTyreBrand or read from the reparation in loadData; getViews hides the
     * spinner itself.
     */
    private String tyreBrand = "";
    private TyreBrandAdapter tyreBrandsAdapter;
    private SpareTyreAdapter spareTyreAdapter;
    /**
     * Brand list supplied through setTyreBrands. onViewCreated copies it into tyreBrandsAdapter in
     * order, so an adapter position is also an index into this list for the brand listener.
     */
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();
    /**
     * Set to this as the last step of onViewCreated. saveData returns early while it is null, so a
     * save that comes before the views are wired does nothing. Many writes go through
     * Utils.getExActivity(frg).
     */
    private ExTyresFragment frg = null;
    /**
     * Stays true until loadData has filled the fields of a saved reparation. Until then the
     * auto-advance watchers do not move focus while setText runs during loading. It is also kept
     * across recreation in the saved instance state.
     */
    private boolean bLoadingTyreValues = true;
    /**
     * Screen aspect ratio, read in onCreateView. At 1.5 or below, getViews gives the dimension
     * titles the wider 230 px width.
     */
    private float aspectRatio = 2;
    /**
     * Spare options, kept in the same order as spareTyreAdapter so that a spinner position indexes
     * this list directly. Their ids are -1, 0 and 1, plus 2 when a second spare is enabled.
     */
    private final ArrayList<SpareTyre> spareTyres = new ArrayList<>();
    /**
     * Warning date as formatted text. Empty means no date, and the date row then offers a default
     * 30 days ahead.
     */
    private String sFechaAviso = "";
    /**
     * True when more than one tyre type can be chosen. In that case clWinter opens the popup
     * instead of toggling one type.
     */
    private boolean bShowTyresMenu = false;
    /**
     * Set for the duration of loadData. saveTyresStatusData, which each setChangedValue call
     * reaches, skips writing while it is set, so the reparation is not rewritten while it is being
     * read.
     */
    private boolean bLoading = false;
    /**
     * Keeps the delete dialog from opening twice. It is cleared when the dialog opens and set
     * again by either of the dialog's buttons.
     */
    private boolean openfirst = true;
    /**
     * When false, saveData does nothing. It is public, so callers outside the fragment can switch
     * saving off.
     */
    public boolean bSave = true;
    /**
     * Text length at which the aspect-ratio and diameter fields pass focus on. It is 2 by default
     * and 4 for trucks, where a diameter such as 22.5 has four characters.
     */
    private int longetdiameter = 2;
    /**
     * Highlight colour for selected rows: the brand colour with its alpha set to 50 out of 255. It
     * is read once, when the fragment is created.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(),50);


    /**
     * Reads the screen aspect ratio before inflating, because getViews, called later from
     * onViewCreated, uses it to size the dimension titles.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(getActivity());
        View v = inflater.inflate(R.layout.fragment_tyres, vg, false);
        return v;
    }

    /**
     * Converts the given dp sizes to pixels and writes them into the image's existing layout
     * params without calling requestLayout, so the new size shows on the next layout pass. The
     * image must already have layout params from inflation.
     */
    private void changeSizeIv(ImageView v,int width,int height){
        v.getLayoutParams().width = (int)Utils.convertDpToPixel(width, getActivity());
        v.getLayoutParams().height = (int)Utils.convertDpToPixel(height, getActivity());
    }

    /**
     * Runs once per created view. getViews assigns every field and listener, then the spinners get
     * adapters, compact sizing is applied, the spare list is filled and frg is set last. loadData,
     * run from onResume, needs all of this to be done.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

       Globals.loadTyreTreadDepths(1L);

        // Must come before everything below, which uses spTyreBrand, spSpareTyre, chkAcceptrear
        // and the spare rows that getViews assigns.
        getViews(v);

        tyreBrandsAdapter = new TyreBrandAdapter(getActivity());
        tyreBrandsAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spTyreBrand.setAdapter(tyreBrandsAdapter);

        // Updates tyreBrand from the list entry at the selected position. The size check covers an
        // empty list, where the adapter has no item either.
        spTyreBrand.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                if (tyreBrands.size() > 0){
                    tyreBrand = tyreBrands.get(pos).getBrand();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // state_rear reads mat_obj and reparation_obj, so it is skipped when no vehicle is set.
        // For cars it may restore the rear switch and show it.
        if(this.mat_obj!=null){
        state_rear();
        }
        // Each tap flips the rear switch through checkAcceptrear(false), which shows or hides the
        // rear dimension block.
        chkAcceptrear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAcceptrear(false);
            }
        });

        // Load tyre brands
        for (int i = 0; i < tyreBrands.size(); i++) {
            tyreBrandsAdapter.add(tyreBrands.get(i));
        }
        // The brands were added in list order, so adapter positions equal tyreBrands indexes.
        tyreBrandsAdapter.notifyDataSetChanged();

        // Load spare tyres
        spareTyreAdapter = new SpareTyreAdapter(getActivity());
        spareTyreAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spSpareTyre.setAdapter(spareTyreAdapter);

        // Compact sizing for screens whose aspect ratio is 1.5 or less. The vehicle and wheel
        // images get fixed dp sizes, img1 and img2 are moved 18 dp down, and img3 and img4 are
        // moved 18 dp up.
        if(Utils.getScreenAspectRatio(getActivity())<=1.5){
            ImageView ivVehicleDisplay = v.findViewById(R.id.ivVehicleDisplay);
            changeSizeIv(ivVehicleDisplay,466,192);

            ImageView imgRec = v.findViewById(R.id.imgRec);
            changeSizeIv(imgRec,61,61);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imgRec.getLayoutParams();
            // A bias of 0.99 places imgRec almost at the end of its constrained space.
            // setLayoutParams then applies the changed params.
            layoutParams.horizontalBias = 0.99f;
            // Apply modifications to my view
            imgRec.setLayoutParams(layoutParams);
            imgRec.requestLayout();

            ImageView img1 = v.findViewById(R.id.img1);
            changeSizeIv(img1,67,25);
            img1.setTranslationY(Utils.convertDpToPixel(18, getActivity()));

            ImageView img2 = v.findViewById(R.id.img2);
            changeSizeIv(img2,67,25);
            img2.setTranslationY(Utils.convertDpToPixel(18, getActivity()));

            ImageView img3 = v.findViewById(R.id.img3);
            changeSizeIv(img3,67,25);
            img3.setTranslationY(Utils.convertDpToPixel(-18, getActivity()));

            ImageView img4 = v.findViewById(R.id.img4);
            changeSizeIv(img4,67,25);
            img4.setTranslationY(Utils.convertDpToPixel(-18, getActivity()));

        }

        // Reacts to the spare choice. It stores the chosen id on mat_obj and shows the second
        // spare row only for ids above 1 (only id 2 exists). For -1 and 0 it disables and clears
        // the spare slots. It then updates the spare picture and, when a spare exists, re-applies
        // the value already shown so its lights match.
        spSpareTyre.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                if (spareTyres.size() > 0)

                {
                    Integer selectedsparetyre = spareTyres.get(pos).getId();
                    if(mat_obj!=null) {
                        mat_obj.setSpareTyre(selectedsparetyre);
                    }
                    if (selectedsparetyre > 1) {
                        if (rl_rueda_sec_rec != null)
                            rl_rueda_sec_rec.setVisibility(View.VISIBLE);
                    } else {
                        if (rl_rueda_sec_rec != null)
                            rl_rueda_sec_rec.setVisibility(View.GONE);
                    }

                    // Ids below 1 are the no-spare and kit entries. INVISIBLE rather than GONE
                    // keeps the row's space, and checkTyreDimensionsInputs then treats the first
                    // spare as not required.
                    if (selectedsparetyre < 1) {
                        checkEnableSpareTyres(false);
                        rl_rueda_rec.setVisibility(View.INVISIBLE);
                    }  else {
                        checkEnableSpareTyres(true);
                        rl_rueda_rec.setVisibility(View.VISIBLE);
                    }

                    changeSpareTyreImage(selectedsparetyre);

                    // Parses the current text, with a comma turned into a dot, and sends it
                    // through setChangedValue as slot 5. That also marks the reparation as changed
                    // and saves the slot values.
                    if (selectedsparetyre > 0) {
                        String val_2 = etrueda_rec_mm.getText().toString();
                        val_2 = val_2.replace(",", ".");
                        if (val_2.equalsIgnoreCase("") == false) {
                            setChangedValue(5, Utils.parseTyreValue(val_2));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Needs spareTyreAdapter, created just above, and fills it in the order the spinner
        // listener relies on.
        LoadSpareTyres();

        // Set last. Until this point saveData returns without saving.
        frg = this;
    }

    /**
     * Builds the spare options in a fixed order: a capitalised "no" entry with id -1, the kit with
     * id 0, one spare with id 1 and, when Globals.getvSecSpareTyre() is 1, a second spare with id
     * 2. Each entry is added to spareTyres and to the adapter together, so positions stay aligned.
     */
    private void LoadSpareTyres()
    {

    // Load spare tyres
    String no = getString(R.string.no).toLowerCase();
    // Capitalises only the first letter: a resource text of NO is lowered to no and becomes No.
    no = String.valueOf(no.charAt(0)).toUpperCase() + no.substring(1, no.length());
    SpareTyre mSpareTyre = new SpareTyre(no);
    mSpareTyre.setId(-1);
    spareTyres.add(mSpareTyre);
    spareTyreAdapter.add(mSpareTyre);

    SpareTyre mKit = new SpareTyre(getString(R.string.title_tyres_spare_kit));
    mKit.setId(0);
    spareTyres.add(mKit);
    spareTyreAdapter.add(mKit);

    SpareTyre mSpareTyre1 = new SpareTyre("1");
    mSpareTyre1.setId(1);
    spareTyres.add(mSpareTyre1);
    spareTyreAdapter.add(mSpareTyre1);

    if (Globals.getvSecSpareTyre() == 1) {
        SpareTyre mSpareTyre2 = new SpareTyre("2");
        mSpareTyre2.setId(2);
        spareTyres.add(mSpareTyre2);
        spareTyreAdapter.add(mSpareTyre2);

        spareTyreAdapter.notifyDataSetChanged();
    }



        // Puts the cursor on the first front dimension field once the lists are filled.
        if (etWidth != null) {
            etWidth.requestFocus();
        }

    }

    /**
     * Applies the reparation's editable state to the type button, the dimension fields and every
     * slot's controls. The slot value fields are disabled in every case, so values change only
     * through the lights and the plus and minus buttons.
     */
    @Override
    public void toggleViews(Boolean state) {
        clBorrar.setEnabled(state);

        clWinter.setEnabled(state);

        etWidth.setEnabled(state);
        etAspectRatio.setEnabled(state);
        etDiameter.setEnabled(state);
        etLoadIndex.setEnabled(state);
        etSpeedRating.setEnabled(state);

        etRearWidth.setEnabled(state);
        etRearAspectRatio.setEnabled(state);
        etRearDiameter.setEnabled(state);
        etRearLoadIndex.setEnabled(state);
        etRearSpeedRating.setEnabled(state);

        rueda_semafor_green_1.setEnabled(state);
        rueda_semafor_orange_1.setEnabled(state);
        rueda_semafor_red_1.setEnabled(state);
        rueda_picker_add_1.setEnabled(state);
        rueda_picker_minus_1.setEnabled(state);
        rueda_picker_1.setEnabled(state);
        etrueda_1_mm.setEnabled(false);

        rueda_semafor_green_2.setEnabled(state);
        rueda_semafor_orange_2.setEnabled(state);
        rueda_semafor_red_2.setEnabled(state);
        rueda_picker_add_2.setEnabled(state);
        rueda_picker_minus_2.setEnabled(state);
        rueda_picker_2.setEnabled(state);
        etrueda_2_mm.setEnabled(false);

        rueda_semafor_green_3.setEnabled(state);
        rueda_semafor_orange_3.setEnabled(state);
        rueda_semafor_red_3.setEnabled(state);
        rueda_picker_add_3.setEnabled(state);
        rueda_picker_minus_3.setEnabled(state);
        rueda_picker_3.setEnabled(state);
        etrueda_3_mm.setEnabled(false);

        rueda_semafor_green_4.setEnabled(state);
        rueda_semafor_orange_4.setEnabled(state);
        rueda_semafor_red_4.setEnabled(state);
        rueda_picker_add_4.setEnabled(state);
        rueda_picker_minus_4.setEnabled(state);
        rueda_picker_4.setEnabled(state);
        etrueda_4_mm.setEnabled(false);

        rueda_semafor_green_rec.setEnabled(state);
        rueda_semafor_orange_rec.setEnabled(state);
        rueda_semafor_red_rec.setEnabled(state);
        rueda_picker_add_rec.setEnabled(state);
        rueda_picker_minus_rec.setEnabled(state);
        rueda_picker_rec.setEnabled(state);
        etrueda_rec_mm.setEnabled(false);

        // The second spare's controls follow state only when mat_obj records a spare id above 1.
        // The same test decides whether its row is shown, in line with the spinner listener.
        if (mat_obj!=null && mat_obj.getSpareTyre()>1) {
            rueda_semafor_green_sec_rec.setEnabled(state);
            rueda_semafor_orange_sec_rec.setEnabled(state);
            rueda_semafor_red_sec_rec.setEnabled(state);
            rueda_picker_add_sec_rec.setEnabled(state);
            rueda_picker_minus_sec_rec.setEnabled(state);
            etrueda_sec_rec_mm.setEnabled(false);

            if (rl_rueda_sec_rec != null)
                rl_rueda_sec_rec.setVisibility(View.VISIBLE);
        } else {
            if (rl_rueda_sec_rec != null)
                rl_rueda_sec_rec.setVisibility(View.GONE);
        }

        // Swaps the spinner background between the enabled and disabled drawables and also sets
        // its enabled flag.
        setSpinnerSpareEnabled(spSpareTyre, state);
    }

    /**
     * Finds every view, configures the tyre-type menu from the Globals switches, attaches all
     * click, text and focus listeners, and sizes the sidebar and the popup for the device. Wheel
     * controls are found by child position, so the order of views inside each wheel row is part of
     * the contract with the layout.
     */
    @Override
    public void getViews(View v) {

        clLeftBar = v.findViewById(R.id.rlSideBar);
        clKits = v.findViewById(R.id.clKits);
        rlKits = v.findViewById(R.id.rlKits);
        clTyres = v.findViewById(R.id.clTyres);
        rlTyres = v.findViewById(R.id.rlTyres);
        clWinter = v.findViewById(R.id.clWinter);
        rlInvierno = v.findViewById(R.id.rlInvierno);
        clBorrar = v.findViewById(R.id.clBorrar);
        rlBorrar = v.findViewById(R.id.rlBorrar);
        clWarningDate = v.findViewById(R.id.clWarningDate);
        rlWarningDate = v.findViewById(R.id.rlWarningDate);
        clCarool = v.findViewById(R.id.clCarool);

        btnKits = v.findViewById(R.id.btnKits);
        btnTyres = v.findViewById(R.id.btnTyres);
        btnWinter = v.findViewById(R.id.btnWinter);
        btnWarningDate = v.findViewById(R.id.btnWarningDate);
        btnRemove = v.findViewById(R.id.btnRemove);

        vbFirst = v.findViewById(R.id.vbFirst);
        vbSecond = v.findViewById(R.id.vbSecond);
        vbThird = v.findViewById(R.id.vbThird);
        vbFourth = v.findViewById(R.id.vbFourth);
        vbLast = v.findViewById(R.id.vbLast);

        // Check if menu tyres should be shown
        int visibleMenuTyreItems = 0;
        // Counts the offered tyre types: one for each of winter, sand and mud switched on in
        // Globals, plus one that is always counted. With only winter on, the count is 2 and the
        // popup is used. With none of the three on, the count is 1, bShowTyresMenu is false and
        // clWinter toggles directly.
        if(Globals.getvTyresWinter()==1){
            visibleMenuTyreItems+=1;
        }
        visibleMenuTyreItems+=1;
        if(Globals.getvTyresSand()==1){
            visibleMenuTyreItems+=1;
        }
        if(Globals.getvTyresMud()==1){
            visibleMenuTyreItems+=1;
        }
        bShowTyresMenu = (visibleMenuTyreItems>1);
        if (visibleMenuTyreItems == 0){
            clWinter.setVisibility(View.GONE);
        } else {
            clWinter.setVisibility(View.VISIBLE);
        }

        clMenuTyres = v.findViewById(R.id.clMenuTyres);
        clMenuTyresWinter = v.findViewById(R.id.clMenuTyresWinter);
        clMenuTyresSand = v.findViewById(R.id.clMenuTyresSand);
        clMenuTyresMud = v.findViewById(R.id.clMenuTyresMud);
        clMenuTyresAllSeasons = v.findViewById(R.id.clMenuTyresAllSeasons);

        // Each popup item and its separator view (vbFirst, vbSecond, vbThird) follow the same
        // Globals switch. The all-seasons item has no switch here and keeps the visibility set in
        // the layout.
        if (Globals.getvTyresWinter() == 1) {
            clMenuTyresWinter.setVisibility(View.VISIBLE);
            vbFirst.setVisibility(View.VISIBLE);
        } else {
            clMenuTyresWinter.setVisibility(View.GONE);
            vbFirst.setVisibility(View.GONE);
        }

        if (Globals.getvTyresSand() == 1) {
            clMenuTyresSand.setVisibility(View.VISIBLE);
            vbSecond.setVisibility(View.VISIBLE);
        } else {
            clMenuTyresSand.setVisibility(View.GONE);
            vbSecond.setVisibility(View.GONE);
        }

        if (Globals.getvTyresMud() == 1) {
            clMenuTyresMud.setVisibility(View.VISIBLE);
            vbThird.setVisibility(View.VISIBLE);
        } else {
            clMenuTyresMud.setVisibility(View.GONE);
            vbThird.setVisibility(View.GONE);
        }

        tvBtnInvierno = v.findViewById(R.id.tvBtnInvierno);
        // The type button either opens and closes the popup or, with a single type, toggles that
        // type directly; showTyresMenu decides which.
        clWinter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTyresMenu();
            }
        });

        tvBtnMenuTyresWinter = v.findViewById(R.id.tvBtnMenuTyresWinter);
        tvBtnMenuTyresSand = v.findViewById(R.id.tvBtnMenuTyresSand);
        tvBtnMenuTyresMud = v.findViewById(R.id.tvBtnMenuTyresMud);
        tvBtnMenuTyresAllSeasons = v.findViewById(R.id.tvBtnMenuTyresAllSeasons);

        // Resizes the top icon of each popup item and sidebar label on 600dp layouts.
        changeViewDrawable(tvBtnMenuTyresWinter);
        changeViewDrawable(tvBtnMenuTyresSand);
        changeViewDrawable(tvBtnMenuTyresMud);
        changeViewDrawable(tvBtnMenuTyresAllSeasons);
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnKits));
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnTyres));
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnInvierno));
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnWarningDate));
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnRemove));

        // Clears all four item highlights, then highlights winter unless it was already active.
        // Because !bInvierno is read before the flag flips, a second tap on the active item turns
        // it off and the stored type returns to 0. The other flags are cleared and the popup is
        // hidden.
        clMenuTyresWinter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setLegend(bInvierno ? 1 : 0);
                setMenuTyresState(!bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern) , getString(R.string.title_btn_tyres_winter));

                bInvierno = !bInvierno;
                bSand = false;
                bMud = false;
                bAllSeasons = false;
                clMenuTyres.setVisibility(View.INVISIBLE);
                setLegend(bInvierno ? 1 : 0);

                // Recolours every filled slot against the new type's minimums. Without this, the
                // lights would keep the old type's colours until the next change.
                reapplyDepths();

                // Writes the type code, 1 here or 0 when turned off, straight into the activity's
                // reparation.
                saveStateInvierno();
            }
        });

        // Same sequence as the winter item, for sand with code 2. The legend switches to the sand
        // minimums or back to the default ones.
        clMenuTyresSand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setMenuTyresState(!bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand) , getString(R.string.title_btn_tyres_sand));

                bSand = !bSand;
                bInvierno = false;
                bMud = false;
                bAllSeasons = false;
                clMenuTyres.setVisibility(View.INVISIBLE);
                setLegend(bSand ? 2 : 0);
                reapplyDepths();

                saveStateInvierno();
            }
        });

        // Same sequence for mud, with code 3.
        clMenuTyresMud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setMenuTyresState(!bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud) , getString(R.string.title_btn_tyres_mud));

                bMud = !bMud;
                bInvierno = false;
                bSand = false;
                bAllSeasons = false;
                clMenuTyres.setVisibility(View.INVISIBLE);
                setLegend(bMud ? 3 : 0);
                reapplyDepths();

                saveStateInvierno();
            }
        });

        // Same sequence for all-seasons, with code 4.
        clMenuTyresAllSeasons.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setMenuTyresState(!bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons) , getString(R.string.title_btn_tyres_all_seasons));

                bAllSeasons = !bAllSeasons;
                bInvierno = false;
                bSand = false;
                bMud = false;
                clMenuTyres.setVisibility(View.INVISIBLE);
                setLegend(bAllSeasons ? 4 : 0);
                reapplyDepths();

                saveStateInvierno();
            }
        });

        // The external app button is shown only when Globals enables it for this activity.
        if (Globals.getvCarool(getActivity())==1){
            clCarool.setVisibility(View.VISIBLE);
        } else {
            clCarool.setVisibility(View.GONE);
        }

        // Launches the external app only when its package is installed; otherwise it shows a
        // message and does nothing else.
        clCarool.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String caroolpackage = "com.carooltruck";
                if (!Utils.isPackageInstalled(getActivity(), caroolpackage)) {
                    Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
                }
                else {
                    openCaroolApp();
                }
            }
        });

        clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        // Tints the remove icon, passing grey and white as the two colours to Theme.
        Theme.setImageViewEnabled(Utils.getExActivity(this), btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));

        // Wheel 1's controls are taken by position. Child 0 of rueda1_view is the light row with
        // green, orange and red in that order; child 1 holds plus, the value field and minus. If
        // the layout changes this child order, these casts fail or bind the wrong control.
        rueda_picker_1 = v.findViewById(R.id.img1);
        LinearLayout rueda1_view = v.findViewById(R.id.rueda1_view);
        LinearLayout ll_rueda1_green_orange_red = (LinearLayout) rueda1_view.getChildAt(0);
        LinearLayout ll_rueda1_add_mm_minus = (LinearLayout) rueda1_view.getChildAt(1);

        rueda_semafor_green_1 = (ImageView) ll_rueda1_green_orange_red.getChildAt(0);
        rueda_semafor_orange_1 = (ImageView) ll_rueda1_green_orange_red.getChildAt(1);
        rueda_semafor_red_1 = (ImageView) ll_rueda1_green_orange_red.getChildAt(2);
        rueda_picker_add_1 =  (ImageView) ll_rueda1_add_mm_minus.getChildAt(0);
        etrueda_1_mm = (EditText) ll_rueda1_add_mm_minus.getChildAt(1);
        rueda_picker_minus_1 = (ImageView)ll_rueda1_add_mm_minus.getChildAt(2);

        // A light tap stores the active type's average for that colour as slot 1 (1 green, 2
        // orange, 3 red) and closes the popup if it is open.
        rueda_semafor_green_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(1,1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(1,2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(1,3);
                hideTyresMenu();
            }
        });
        // Plus and minus read the shown text, step it through loadTyreValue and pass the result to
        // setChangedValue, which redraws and saves. Unlike the lights, they leave the popup as it
        // is.
        rueda_picker_add_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm,true));
            }
        });
        rueda_picker_minus_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm,false));
            }
        });

        // Wheel 2, slot 2, wired the same way as wheel 1.
        rueda_picker_2 = v.findViewById(R.id.img2);
        LinearLayout rueda2_view = v.findViewById(R.id.rueda2_view);
        LinearLayout ll_rueda2_green_orange_red = (LinearLayout) rueda2_view.getChildAt(0);
        LinearLayout ll_rueda2_add_mm_minus = (LinearLayout) rueda2_view.getChildAt(1);
        rueda_semafor_green_2 = (ImageView) ll_rueda2_green_orange_red.getChildAt(0);
        rueda_semafor_orange_2 = (ImageView) ll_rueda2_green_orange_red.getChildAt(1);
        rueda_semafor_red_2 = (ImageView) ll_rueda2_green_orange_red.getChildAt(2);
        rueda_picker_add_2 =  (ImageView)ll_rueda2_add_mm_minus.getChildAt(0);
        etrueda_2_mm = (EditText) ll_rueda2_add_mm_minus.getChildAt(1);
        rueda_picker_minus_2 = (ImageView) ll_rueda2_add_mm_minus.getChildAt(2);
        rueda_semafor_green_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(2,1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(2,2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(2,3);
                hideTyresMenu();
            }
        });
        rueda_picker_add_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm,true));
            }
        });
        rueda_picker_minus_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm,false));
            }
        });

        // Wheel 3, slot 3, with the same row structure.
        rueda_picker_3 = v.findViewById(R.id.img3);
        LinearLayout rueda3_view = v.findViewById(R.id.rueda3_view);
        LinearLayout ll_rueda3_green_orange_red = (LinearLayout) rueda3_view.getChildAt(0);
        LinearLayout ll_rueda3_add_mm_minus = (LinearLayout) rueda3_view.getChildAt(1);
        rueda_semafor_green_3 = (ImageView) ll_rueda3_green_orange_red.getChildAt(0);
        rueda_semafor_orange_3 = (ImageView) ll_rueda3_green_orange_red.getChildAt(1);
        rueda_semafor_red_3 = (ImageView) ll_rueda3_green_orange_red.getChildAt(2);
        rueda_picker_add_3 =  (ImageView)ll_rueda3_add_mm_minus.getChildAt(0);
        etrueda_3_mm = (EditText) ll_rueda3_add_mm_minus.getChildAt(1);
        rueda_picker_minus_3 = (ImageView) ll_rueda3_add_mm_minus.getChildAt(2);
        rueda_semafor_green_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(3,1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(3,2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(3,3);
                hideTyresMenu();
            }
        });
        rueda_picker_add_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(3, loadTyreValue(etrueda_3_mm,true));
            }
        });
        rueda_picker_minus_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(3, loadTyreValue(etrueda_3_mm,false));
            }
        });

        // Wheel 4, slot 4, with the same row structure.
        rueda_picker_4 = v.findViewById(R.id.img4);
        LinearLayout rueda4_view = v.findViewById(R.id.rueda4_view);
        LinearLayout ll_rueda4_green_orange_red = (LinearLayout) rueda4_view.getChildAt(0);
        LinearLayout ll_rueda4_add_mm_minus = (LinearLayout) rueda4_view.getChildAt(1);
        rueda_semafor_green_4 = (ImageView) ll_rueda4_green_orange_red.getChildAt(0);
        rueda_semafor_orange_4 = (ImageView) ll_rueda4_green_orange_red.getChildAt(1);
        rueda_semafor_red_4 = (ImageView) ll_rueda4_green_orange_red.getChildAt(2);
        rueda_picker_add_4 =  (ImageView)ll_rueda4_add_mm_minus.getChildAt(0);
        etrueda_4_mm = (EditText) ll_rueda4_add_mm_minus.getChildAt(1);
        rueda_picker_minus_4 = (ImageView) ll_rueda4_add_mm_minus.getChildAt(2);
        rueda_semafor_green_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(4,1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(4,2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(4,3);
                hideTyresMenu();
            }
        });
        rueda_picker_add_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(4, loadTyreValue(etrueda_4_mm,true));
            }
        });
        rueda_picker_minus_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(4, loadTyreValue(etrueda_4_mm,false));
            }
        });

        // First spare, slot 5. rl_rueda_rec is the whole row that the spare spinner shows or
        // hides, and its two children are read by position as for the wheels.
        rueda_picker_rec = v.findViewById(R.id.imgRec);
        rl_rueda_rec = v.findViewById(R.id.ruedaRec_view);
        LinearLayout ll_ruedarec_green_orange_red = (LinearLayout) rl_rueda_rec.getChildAt(0);
        LinearLayout ll_ruedarec_add_mm_minus = (LinearLayout) rl_rueda_rec.getChildAt(1);

        rueda_semafor_green_rec = (ImageView) ll_ruedarec_green_orange_red.getChildAt(0);
        rueda_semafor_orange_rec = (ImageView) ll_ruedarec_green_orange_red.getChildAt(1);
        rueda_semafor_red_rec = (ImageView) ll_ruedarec_green_orange_red.getChildAt(2);
        rueda_picker_add_rec =  (ImageView)ll_ruedarec_add_mm_minus.getChildAt(0);
        etrueda_rec_mm = (EditText) ll_ruedarec_add_mm_minus.getChildAt(1);
        rueda_picker_minus_rec = (ImageView) ll_ruedarec_add_mm_minus.getChildAt(2);
        rueda_semafor_green_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(5,1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(5,2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(5,3);
                hideTyresMenu();
            }
        });
        rueda_picker_add_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(5, loadTyreValue(etrueda_rec_mm,true));
            }
        });
        rueda_picker_minus_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(5, loadTyreValue(etrueda_rec_mm,false));
            }
        });

        // Second spare, slot 6, with the same row structure but no picture of its own.
        rl_rueda_sec_rec = v.findViewById(R.id.ruedaSecRec_view);

        LinearLayout ll_ruedasecrec_green_orange_red = (LinearLayout) rl_rueda_sec_rec.getChildAt(0);
        LinearLayout ll_ruedasecrec_add_mm_minus = (LinearLayout) rl_rueda_sec_rec.getChildAt(1);
        rueda_semafor_green_sec_rec = (ImageView) ll_ruedasecrec_green_orange_red.getChildAt(0);
        rueda_semafor_orange_sec_rec= (ImageView) ll_ruedasecrec_green_orange_red.getChildAt(1);
        rueda_semafor_red_sec_rec= (ImageView) ll_ruedasecrec_green_orange_red.getChildAt(2);
        rueda_picker_add_sec_rec =  (ImageView)ll_ruedasecrec_add_mm_minus.getChildAt(0);
        etrueda_sec_rec_mm = (EditText) ll_ruedasecrec_add_mm_minus.getChildAt(1);
        rueda_picker_minus_sec_rec = (ImageView) ll_ruedasecrec_add_mm_minus.getChildAt(2);
        rueda_semafor_green_sec_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(6,1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_sec_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(6,2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_sec_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(6,3);
                hideTyresMenu();
            }
        });
        rueda_picker_add_sec_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(6, loadTyreValue(etrueda_sec_rec_mm,true));
            }
        });
        rueda_picker_minus_sec_rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(6, loadTyreValue(etrueda_sec_rec_mm,false));
            }
        });

        // openfirst drops taps while the dialog is open, and both dialog buttons set it back. An
        // open popup is closed first so it does not stay over the dialog.
        clBorrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(openfirst) {
                    openfirst = false;
                    if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE){
                        clMenuTyres.setVisibility(View.INVISIBLE);
                    }
                    showDeleteDialog();
                }
            }
        });

        /*
         * Warning date
         */
        tvBtnWarningDate = v.findViewById(R.id.tvBtnWarningDate);

        // Dimension titles
        TextView tvDimensions = v.findViewById(R.id.tvDimensions);
        // Both titles are upper-cased after their text is set.
        tvDimensions.setText(getResources().getString(R.string.title_dimensions));
        Utils.textViewUpperCase(tvDimensions);

        TextView tvRearDimensions = v.findViewById(R.id.tvRearDimensions);
        tvRearDimensions.setText(getResources().getString(R.string.title_rear_dimensions));
        Utils.textViewUpperCase(tvRearDimensions);

        // setWidth takes pixels: 230 on screens with an aspect ratio of 1.5 or less, 180
        // otherwise.
        if(aspectRatio<=1.5){
            tvDimensions.setWidth(230);
            tvRearDimensions.setWidth(230);
        } else {
            tvDimensions.setWidth(180);
            tvRearDimensions.setWidth(180);
        }

        etWidth = v.findViewById(R.id.etWidth);
        etAspectRatio = v.findViewById(R.id.etAspectRatio);
        etDiameter = v.findViewById(R.id.etDiameter);
        etLoadIndex = v.findViewById(R.id.etLoadIndex);
        etSpeedRating = v.findViewById(R.id.etSpeedRating);

        tvAcceptanceMail= v.findViewById(R.id.tvAcceptanceMail);
        llrear = v.findViewById(R.id.rear_tyres);
        chkAcceptrear = v.findViewById(R.id.chkAcceptrear);

        etRearWidth = v.findViewById(R.id.etRearWidth);
        etRearAspectRatio = v.findViewById(R.id.etRearAspectRatio);
        etRearDiameter = v.findViewById(R.id.etRearDiameter);
        etRearLoadIndex = v.findViewById(R.id.etRearLoadIndex);
        etRearSpeedRating = v.findViewById(R.id.etRearSpeedRating);

        // Speed rating letters are forced to upper case as they are typed.
        Utils.setFilter(etSpeedRating, new InputFilter.AllCaps());

        // Trucks get a decimal diameter field and longetdiameter 4, so a value such as 22.5 fills
        // the field and moves focus on. Without mat_obj the defaults stay.
        if (mat_obj != null) {
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                longetdiameter = 4;
                Utils.setDecimalFilterOnly(etDiameter, 2, 1);
                etDiameter.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                etDiameter.setMaxWidth(2);
            }
        }

        // Moves focus to aspect ratio once width reaches three characters, such as 205. It does
        // not do this while loadData is filling the field.
        etWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etWidth.getText().toString().length() == 3 && bLoadingTyreValues == false) {
                    etAspectRatio.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Next moves focus along the chain. Returning true for every action also stops the
        // keyboard's default handling of other actions on this field.
        etWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    etAspectRatio.requestFocus();
                }
                return true;
            }
        });

        // Advances at longetdiameter characters: 55 moves on for cars, while trucks need four
        // characters.
        etAspectRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etAspectRatio.getText().toString().length() == longetdiameter && bLoadingTyreValues == false) {
                    etDiameter.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etAspectRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    etDiameter.requestFocus();
                }
                return true;
            }
        });

        // For vehicles other than trucks, a single edit that inserts more than two characters is
        // cut to the first two characters of the whole text, so pasting 1755 leaves 17. The
        // setText inside re-enters this watcher with count 2, which is not cut again, and the
        // length check then moves focus to load index.
        etDiameter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mat_obj != null) {
                    if (mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRUCK) {
                        if (count > 2) {
                            etDiameter.setText(s.subSequence(0, 2));
                        }
                    }
                }
                if (etDiameter.getText().toString().length() == longetdiameter && bLoadingTyreValues == false) {
                    etLoadIndex.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etDiameter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    etLoadIndex.requestFocus();
                }
                return true;
            }
        });

        // Load index moves focus on only at seven characters.
        etLoadIndex.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etLoadIndex.getText().toString().length() == 7 && bLoadingTyreValues == false) {
                    etSpeedRating.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etLoadIndex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    etSpeedRating.requestFocus();
                }
                return true;
            }
        });

        // When speed rating loses focus, focus goes to the first wheel field, which is made
        // focusable first, and the keyboard is hidden.
        etSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    etrueda_1_mm.setFocusable(true);
                    etrueda_1_mm.requestFocus();
                    Utils.forceHideKeyboard(getActivity());
                }
            }
        });

        // The rear fields repeat the front chain with the same lengths and the same loading guard.
        etRearWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearWidth.getText().toString().length() == 3 && bLoadingTyreValues == false) {
                    etRearAspectRatio.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etRearWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    etRearAspectRatio.requestFocus();
                }
                return true;
            }
        });

        etRearAspectRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearAspectRatio.getText().toString().length() == longetdiameter && bLoadingTyreValues == false) {
                    etRearDiameter.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etRearAspectRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    etRearDiameter.requestFocus();
                }
                return true;
            }
        });

        // Same two-character cut and focus move as the front diameter.
        etRearDiameter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mat_obj != null) {
                    if (mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRUCK) {
                        if (count > 2) {
                            etRearDiameter.setText(s.subSequence(0, 2));
                        }
                    }
                }
                if (etRearDiameter.getText().toString().length() == longetdiameter && bLoadingTyreValues == false) {
                    etRearLoadIndex.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etRearDiameter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    etRearLoadIndex.requestFocus();
                }
                return true;
            }
        });

        etRearLoadIndex.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearLoadIndex.getText().toString().length() == 7 && bLoadingTyreValues == false) {
                    etRearSpeedRating.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etRearLoadIndex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    etRearSpeedRating.requestFocus();
                }
                return true;
            }
        });

        // Same hand-off to the first wheel field as the front speed rating.
        etRearSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    etrueda_1_mm.setFocusable(true);
                    etrueda_1_mm.requestFocus();
                    Utils.forceHideKeyboard(getActivity());
                }
            }
        });

        /*
         * TYRE BRAND + SPARE TYRES
         */
        spTyreBrand = v.findViewById(R.id.spTyreBrand);
        spSpareTyre = v.findViewById(R.id.spSpareTyre);

        tvBtnKits = v.findViewById(R.id.tvBtnKits);
        tvBtnTyres = v.findViewById(R.id.tvBtnTyres);

        // The kits and tyres rows are hidden on every screen; the dealer-type test below depends
        // on both being GONE.
        clKits.setVisibility(View.GONE);
        clTyres.setVisibility(View.GONE);

        // Opens the date selector unless one is already open. CODE_DATE_SELECTOR_FLAG is cleared
        // here and set again in onActivityResult. An open popup is closed first.
        rlWarningDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /*********** Logica del DIALOG ***********/
                if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE){
                    clMenuTyres.setVisibility(View.INVISIBLE);
                }
                if (Globals.CODE_DATE_SELECTOR_FLAG == true) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(getActivity(), DateSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("VISIBLEBORRAR", true);
                    String date = sFechaAviso;
                    // With no stored date, the selector starts 30 days after today, formatted with
                    // the app's date format.
                    if (date.equals("")) {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DAY_OF_MONTH, 30);
                        Date fecha_aviso = c.getTime();
                        date = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), fecha_aviso);
                    }
                    bundle.putString("fecha", date);
                    bundle.putString("title", getString(R.string.title_fecha_aviso));
                    // The selector also receives the title, the code 75 as given, and whether the
                    // reparation may be edited.
                    bundle.putInt("code", 75);
                    bundle.putBoolean("editable", reparation_obj.isEditable());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
                }
            }
        });


        /*
         * LEGEND
         */
        tvllegendagreen = v.findViewById(R.id.tvllegendagreen);
        tvllegendaorange = v.findViewById(R.id.tvllegendaorange);
        tvllegendared = v.findViewById(R.id.tvllegendared);


        /*********** Asigamos colores ***********/
        View lb = v.findViewById(R.id.hlbottom);
        lb.setBackgroundColor(Theme.getSecondaryColor());


        //Altura de componentes en  dependencia del tamaño del dispositivo
        int menuItemHeight = Utils.getItemHeight(Utils.getExActivity(this)) - 1;
        int menuItemWidth = Utils.getItemWidth(Utils.getExActivity(this));

        LinearLayout rlEmpty2 = v.findViewById(R.id.rlEmpty2);

        // For the dealer type checked here, the inner test always holds, because kits and tyres
        // were set GONE above. The type button is therefore hidden, and rlEmpty2 becomes an
        // invisible placeholder that keeps its height.
        if (CheckDealerType.Companion.IsAurgi(getActivity())) {
            if (clTyres.getVisibility() == View.GONE && clKits.getVisibility() == View.GONE) {

                ConstraintLayout clWinter = v.findViewById(R.id.clWinter);
                clWinter.setVisibility(View.GONE);
                rlEmpty2.setVisibility(View.INVISIBLE);
            }
        }

        // A shared params object gives each sidebar row full width and the item height. rlEmpty2
        // takes it only while it is the invisible placeholder. A height of zero or less leaves the
        // layout sizes unchanged.
        if (menuItemHeight > 0) {
            LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, menuItemHeight);
            clKits.setLayoutParams(lLP);
            clKits.requestLayout();
            clTyres.setLayoutParams(lLP);
            clTyres.requestLayout();
            clWinter.setLayoutParams(lLP);
            clWinter.requestLayout();
            clWarningDate.setLayoutParams(lLP);
            clWarningDate.requestLayout();
            clCarool.setLayoutParams(lLP);
            clCarool.requestLayout();
            clBorrar.setLayoutParams(lLP);
            clBorrar.requestLayout();
            if (rlEmpty2.getVisibility() == View.INVISIBLE) {
                rlEmpty2.setLayoutParams(lLP);
                rlEmpty2.requestLayout();
            }
        }

        // The sidebar takes the activity's bar height.
        ConstraintLayout.LayoutParams leftBarLp = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
        leftBarLp.height = Utils.getExActivity(this).getBarHeight();
        clLeftBar.setLayoutParams(leftBarLp);
        // Right-to-left layouts: the sidebar moves to the end and the vehicle image gets a bias of
        // 0.9. The first spare container is re-anchored between guideline5 and the vehicle image
        // through a ConstraintSet applied to clMain.
        if (Utils.isRTL()) {
            ConstraintLayout.LayoutParams cslp = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
            cslp.horizontalBias = 1f;
            clLeftBar.setLayoutParams(cslp);
            clLeftBar.requestLayout();

            ImageView img1 = v.findViewById(R.id.ivVehicleDisplay);
            ConstraintLayout.LayoutParams cslp2 = (ConstraintLayout.LayoutParams) img1.getLayoutParams();
            cslp2.horizontalBias = (float) 0.9;
            img1.setLayoutParams(cslp2);
            img1.requestLayout();

            View clRuedaRec = v.findViewById(R.id.clRuedaRec);
            ConstraintLayout.LayoutParams lprec = (ConstraintLayout.LayoutParams) clRuedaRec.getLayoutParams();
            lprec.horizontalBias = (float) 1;
            lprec.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            clRuedaRec.setLayoutParams(lprec);
            clRuedaRec.requestLayout();

            ConstraintLayout constraintLayout = v.findViewById(R.id.clMain);
            Guideline gd = v.findViewById(R.id.guideline5);
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(R.id.clRuedaRec, ConstraintSet.END, img1.getId(), ConstraintSet.START);
            set.connect(R.id.clRuedaRec, ConstraintSet.START, gd.getId(), ConstraintSet.END);
            set.applyTo(constraintLayout);
        }

        // Popup items are one divider thinner than the sidebar rows. With an item height of 99 px
        // and a 2 px divider, they get 97 px.
        menuItemHeight -= (int) getResources().getDimension(R.dimen.MenuDimensionLine);
        // These are the layout params of clMenuTyresAllSeasons. That item alone gets a fixed width
        // and height; the other items get only minimums.
        ConstraintLayout.LayoutParams menuTyresWinterLp = (ConstraintLayout.LayoutParams) clMenuTyresAllSeasons.getLayoutParams();
        menuTyresWinterLp.width = menuItemWidth;
        menuTyresWinterLp.height = menuItemHeight;

        clMenuTyres.setMinWidth(menuItemWidth);
        clMenuTyres.setMinHeight(menuItemHeight);

        clMenuTyresWinter.setMinHeight(menuItemHeight);
        clMenuTyresWinter.setMinWidth(menuItemWidth);

        clMenuTyresSand.setMinHeight(menuItemHeight);
        clMenuTyresSand.setMinWidth(menuItemWidth);

        clMenuTyresMud.setMinWidth(menuItemWidth);
        clMenuTyresMud.setMinHeight(menuItemHeight);

        clMenuTyresAllSeasons.setLayoutParams(menuTyresWinterLp);
        clMenuTyresAllSeasons.requestLayout();

        // Initial popup position: one item height plus 5 dp from the top. onScrollChanged later
        // moves it level with clWinter.
        changeMenuTyresYPosition(menuItemHeight);


        svFooter = v.findViewById(R.id.svFooter);
        svHeader = v.findViewById(R.id.svHeader);
        // The scroll hints start hidden.
        svFooter.setVisibility(View.GONE);
        svHeader.setVisibility(View.GONE);

        svItemsContainer = v.findViewById(R.id.svItemsContainer);
        svItemsContainer.setScrollViewListener(this);


        // Ocultar marca de neumaticos
        spTyreBrand.setVisibility(View.GONE);
        // The brand spinner and its label are hidden, so tyreBrand keeps whatever loadData read.
        TextView tvTyreBrand = v.findViewById(R.id.tvTyreBrand);
        tvTyreBrand.setVisibility(View.GONE);

        setBrandColor();

        if (etWidth != null) {
            etWidth.requestFocus();
        }

    }

    @Override
    public void setBrandColor() {
    }

    /**
     * Rebuilds the screen on every resume. initializeData first resets the lights and slot values.
     * Stored values are then replayed through setChangedValue, the dimension fields and spinners
     * are filled, and the type, date and menu highlights are set. bLoading is held for the whole
     * run.
     */
    @Override
    public void loadData() {
        initializeData();

        // Keeps saveTyresStatusData from writing while setChangedValue replays the stored values
        // slot by slot.
        bLoading = true;

        // Only an existing vehicle (id above 0) with a reparation whose id is not 0 is loaded. Its
        // controls follow its editable state, and stored type codes 1 to 4 each set one flag,
        // while any other code sets none. In every other case all controls are disabled.
        if (mat_obj != null && mat_obj.getId() > 0L && reparation_obj != null && reparation_obj.getId().compareTo(0L) != 0) {
            //Habilitar o deshabilitar vistas segun fase del circuito
            toggleViews(reparation_obj.isEditable());

            // Tipo de neumatico
            bInvierno = (reparation_obj.getTyreType() == 1);
            bSand = (reparation_obj.getTyreType() == 2);
            bMud = (reparation_obj.getTyreType() == 3);
            bAllSeasons = (reparation_obj.getTyreType() == 4);

            // A negative stored value means no value (the delete dialog and saveTyresStatusData
            // write -1.0), so the default text is kept.
            if (reparation_obj.getTyre1mm() >= 0) {
                vRUEDA1 = String.valueOf(reparation_obj.getTyre1mm());
            }
            if (reparation_obj.getTyre2mm() >= 0) {
                vRUEDA2 = String.valueOf(reparation_obj.getTyre2mm());
            }
            if (reparation_obj.getTyre3mm() >= 0) {
                vRUEDA3 = String.valueOf(reparation_obj.getTyre3mm());
            }
            if (reparation_obj.getTyre4mm() >= 0) {
                vRUEDA4 = String.valueOf(reparation_obj.getTyre4mm());
            }
            if (reparation_obj.getSpareTyremm() >= 0) {
                vRUEDAREC = String.valueOf(reparation_obj.getSpareTyremm());
            }
            if (reparation_obj.getSecSpareTyre() >= 0) {
                vRUEDASECREC = String.valueOf(reparation_obj.getSecSpareTyre());
            }

            // Replace , by .
            vRUEDA1 = vRUEDA1.replace(",", ".");
            vRUEDA2 = vRUEDA2.replace(",", ".");
            vRUEDA3 = vRUEDA3.replace(",", ".");
            vRUEDA4 = vRUEDA4.replace(",", ".");
            vRUEDAREC = vRUEDAREC.replace(",", ".");
            vRUEDASECREC = vRUEDASECREC.replace(",", ".");

            // Empty texts and texts that are exactly 0 are skipped. A stored 4.5 arrives as 4.5
            // and is drawn through setChangedValue like a tap.
            if (!vRUEDA1.equalsIgnoreCase("") && !vRUEDA1.equalsIgnoreCase("0")) {
                setChangedValue(1, Utils.parseTyreValue(vRUEDA1));
            }
            if (!vRUEDA2.equalsIgnoreCase("") && !vRUEDA2.equalsIgnoreCase("0")) {
                setChangedValue(2, Utils.parseTyreValue(vRUEDA2));
            }
            if (!vRUEDA3.equalsIgnoreCase("") && !vRUEDA3.equalsIgnoreCase("0")) {
                setChangedValue(3, Utils.parseTyreValue(vRUEDA3));
            }
            if (!vRUEDA4.equalsIgnoreCase("") && !vRUEDA4.equalsIgnoreCase("0")) {
                setChangedValue(4, Utils.parseTyreValue(vRUEDA4));
            }
            if (!vRUEDAREC.equalsIgnoreCase("") && !vRUEDAREC.equalsIgnoreCase("0")) {
                setChangedValue(5, Utils.parseTyreValue(vRUEDAREC));
            }
            if (!vRUEDASECREC.equalsIgnoreCase("") && !vRUEDASECREC.equalsIgnoreCase("0")) {
                setChangedValue(6, Utils.parseTyreValue(vRUEDASECREC));
            }

            // Sets the spare picture for the stored spare id. The picture is left alone when the
            // spare text is already filled.
            if (mat_obj != null) {
                changeSpareTyreImage(mat_obj.getSpareTyre());
            }

            // Fecha de aviso para el cambio de neumaticos
            sFechaAviso = Utils.getStringFromDateTime(reparation_obj.getWarningDate());

            // Zero stands for an empty number field and is not written, so the field stays empty.
            if (reparation_obj.getTyreWidth() != 0) {
                etWidth.setText(String.valueOf(reparation_obj.getTyreWidth()));
            }
            if (reparation_obj.getRearTyreWidth() != 0) {
                etRearWidth.setText(String.valueOf(reparation_obj.getRearTyreWidth()));
            }
            if (etWidth != null) {
                etWidth.requestFocus();
            }

            if (reparation_obj.getTyreAspectRatio() != 0) {
                etAspectRatio.setText(String.valueOf(reparation_obj.getTyreAspectRatio()));
            }
            if (reparation_obj.getTyreDiameter() != 0) {
                etDiameter.setText(String.valueOf(reparation_obj.getTyreDiameter()));
            }
            // Load index and speed rating are strings; empty ones are skipped.
            if (reparation_obj.getTyreLoadIndex().equalsIgnoreCase("") == false) {
                etLoadIndex.setText(reparation_obj.getTyreLoadIndex());
            }
            if (reparation_obj.getTyreSpeedRating().equalsIgnoreCase("") == false) {
                etSpeedRating.setText(reparation_obj.getTyreSpeedRating());
            }
            if (reparation_obj.getRearTyreAspectRatio() != 0) {
                etRearAspectRatio.setText(String.valueOf(reparation_obj.getRearTyreAspectRatio()));
            }
            if (reparation_obj.getRearTyreDiameter() != 0) {
                etRearDiameter.setText(String.valueOf(reparation_obj.getRearTyreDiameter()));
            }
            if (reparation_obj.getRearTyreLoadIndex().equalsIgnoreCase("") == false) {
                etRearLoadIndex.setText(reparation_obj.getRearTyreLoadIndex());
            }
            if (reparation_obj.getRearTyreSpeedRating().equalsIgnoreCase("") == false) {
                etRearSpeedRating.setText(reparation_obj.getRearTyreSpeedRating());
            }

            // Marca neumaticos. Comprobar en lista
            tyreBrand = reparation_obj.getTyreBrand();
            // Looks up the stored brand, ignoring case. Index 0 covers both no match and the first
            // brand, and in either case the selection is left as it is.
            int idx = 0;

            for (int i = 0; i < tyreBrandsAdapter.getCount(); i++) {
                if (tyreBrand.compareToIgnoreCase(tyreBrandsAdapter.getItem(i).getBrand()) == 0) {
                    idx = i;
                    break;
                }
            }
            if (idx > 0) {
                spTyreBrand.setSelection(idx);
            }

            // Finds the spinner position of mat_obj's spare id: with entries -1, 0, 1 and 2, an id
            // of 1 is position 2. Position 0, the no-spare entry, is never set here. Setting the
            // selection fires the spare listener, which rebuilds the spare rows.
            idx = 0;
            for (int i = 0; i < spareTyreAdapter.getCount(); i++) {
                if (mat_obj != null) {
                    if (mat_obj.getSpareTyre().equals(spareTyreAdapter.getItem(i).getId())) {
                        idx = i;
                        break;
                    }
                }
            }
            if (idx > 0) {
                spSpareTyre.setSelection(idx);
            }

            // The fields are filled, so from here on the auto-advance watchers may move focus.
            bLoadingTyreValues = false;
            // Invierno
            setInviernoState(bInvierno);
            // With the type button already set from bInvierno, the date row is highlighted when a
            // date is stored, and the legend follows the raw type code.
            setWarningDateState((reparation_obj.getWarningDate().compareTo("") == 0) ? false : true);
            setLegend(reparation_obj.getTyreType());

            // Menu de neumaticos
            if (bShowTyresMenu){
                // Each of these four calls rewrites the main type button. The active type is
                // therefore applied once more at the end, so its icon and title stay on the
                // button. With no type set, the button gets the generic icon and title.
                setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern) , getString(R.string.title_btn_tyres_winter));
                setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand) , getString(R.string.title_btn_tyres_sand));
                setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud) , getString(R.string.title_btn_tyres_mud));
                setMenuTyresState(bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons) , getString(R.string.title_btn_tyres_all_seasons));

                if(Globals.getvTyresWinter()==1 && bInvierno){
                    setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern) , getString(R.string.title_btn_tyres_winter));
                } else if(Globals.getvTyresSand()==1 && bSand){
                    setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand) , getString(R.string.title_btn_tyres_sand));
                }else if(Globals.getvTyresMud()==1 && bMud){
                    setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud) , getString(R.string.title_btn_tyres_mud));
                }else if(bAllSeasons){
                    setMenuTyresState(bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons) , getString(R.string.title_btn_tyres_all_seasons));
                } else {
                    //set All as default
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }
            } else {
                // Only one tyre type is available, read status
                if(Globals.getvTyresWinter()==1){
                    // Without the popup, only the single offered type's state is applied, using
                    // the first enabled switch in the order winter, sand, mud.
                    setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern) , getString(R.string.title_btn_tyres_winter));
                } else if(Globals.getvTyresSand()==1){
                    setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand) , getString(R.string.title_btn_tyres_sand));
                }else if(Globals.getvTyresMud()==1){
                    setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud) , getString(R.string.title_btn_tyres_mud));
                } else {
                    //set All as default
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }
            }

        } else {
            // New or unsaved data: every control is disabled.
            toggleViews(false);
        }

        // Focus ends on the first wheel field, which is made focusable first.
        etrueda_1_mm.setFocusable(true);
        etrueda_1_mm.requestFocus();

        // Slot values may be saved again.
        bLoading = false;
    }

    /**
     * Resets the six slot values to Globals.vDefaultNeumaticos, every light to its plain image and
     * every picture to normal. It also clears bInvierno and its highlight.
     */
    @Override
    public void initializeData() {
        vRUEDA1 = Globals.vDefaultNeumaticos;
        vRUEDA2 = Globals.vDefaultNeumaticos;
        vRUEDA3 = Globals.vDefaultNeumaticos;
        vRUEDA4 = Globals.vDefaultNeumaticos;
        vRUEDAREC = Globals.vDefaultNeumaticos;
        vRUEDASECREC = Globals.vDefaultNeumaticos;

        rueda_semafor_green_1.setImageResource(R.drawable.green);
        rueda_semafor_orange_1.setImageResource(R.drawable.orange);
        rueda_semafor_red_1.setImageResource(R.drawable.red);
        rueda_picker_1.setImageResource(R.drawable.rueda_normal);

        rueda_semafor_green_2.setImageResource(R.drawable.green);
        rueda_semafor_orange_2.setImageResource(R.drawable.orange);
        rueda_semafor_red_2.setImageResource(R.drawable.red);
        rueda_picker_2.setImageResource(R.drawable.rueda_normal);

        rueda_semafor_green_3.setImageResource(R.drawable.green);
        rueda_semafor_orange_3.setImageResource(R.drawable.orange);
        rueda_semafor_red_3.setImageResource(R.drawable.red);
        rueda_picker_3.setImageResource(R.drawable.rueda_normal);

        rueda_semafor_green_4.setImageResource(R.drawable.green);
        rueda_semafor_orange_4.setImageResource(R.drawable.orange);
        rueda_semafor_red_4.setImageResource(R.drawable.red);
        rueda_picker_4.setImageResource(R.drawable.rueda_normal);

        rueda_semafor_green_rec.setImageResource(R.drawable.green);
        rueda_semafor_orange_rec.setImageResource(R.drawable.orange);
        rueda_semafor_red_rec.setImageResource(R.drawable.red);
        rueda_picker_rec.setImageResource(R.drawable.rueda_rec_normal);

        rueda_semafor_green_sec_rec.setImageResource(R.drawable.green);
        rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange);
        rueda_semafor_red_sec_rec.setImageResource(R.drawable.red);

        bInvierno = false;
        setInviernoState(bInvierno);
        // bInvierno was just cleared, so this call also removes the warning-date highlight.
        setWarningDateState(bInvierno);

        if (etWidth != null) {
            etWidth.requestFocus();
        }
    }

    /**
     * saveData also runs in onPause, which comes before onStop. Here it is followed by the
     * activity's saveReparation, which persists the reparation.
     */
    @Override
    public void onStop(){
        super.onStop();
        saveData();

        Utils.getExActivity(this).saveReparation();
    }

    /**
     * Copies each field into the activity's reparation and marks the data as changed whenever a
     * value differs from the stored one. Nothing happens when bSave is false, when frg is still
     * null, or when there is no ExActivity.
     */
    @Override
    public void saveData() {

        if(bSave) {

            if (frg == null || Utils.getExActivity(this.frg) == null) {
                return;
            } else {

                // Slot values are written first; the dimension fields follow one by one.
                saveTyresStatusData();

                // Empty text stores 0, the same 0 that loadData treats as empty; 205 stores 205.
                if (etWidth != null && etWidth.getText() != null){
                    int tyre_width = 0;
                    if (etWidth.getText().toString().length() > 0) {
                        tyre_width = Integer.valueOf(etWidth.getText().toString());
                    }
                    if (tyre_width != Utils.getExActivity(this).reparation.getTyreWidth()) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setTyreWidth(tyre_width);
                }

                if (etAspectRatio != null && etAspectRatio.getText() != null){
                    int tyre_aspect_ratio = 0;
                    if (etAspectRatio.getText().toString().length() > 0) {
                        tyre_aspect_ratio = Integer.valueOf(etAspectRatio.getText().toString());
                    }
                    if (tyre_aspect_ratio != Utils.getExActivity(this).reparation.getTyreAspectRatio()) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setTyreAspectRatio(tyre_aspect_ratio);
                }

                if (etDiameter != null && etDiameter.getText() != null){
                    int tyre_diameter = 0;
                    if (etDiameter.getText().toString().length() > 0) {
                        // The diameter is parsed as a decimal and then truncated, so 22.5 is
                        // stored as 22.
                        tyre_diameter = Utils.parseDoubleNoGrouping(etDiameter.getText().toString()).intValue();
                    }
                    if (tyre_diameter != Utils.getExActivity(this).reparation.getTyreDiameter()) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setTyreDiameter(tyre_diameter);
                }

                // Text fields are compared as strings and stored as typed.
                if (etLoadIndex != null && etLoadIndex.getText() != null){
                    if (etLoadIndex.getText().toString().compareTo(Utils.getExActivity(this).reparation.getTyreLoadIndex()) != 0) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setTyreLoadIndex(etLoadIndex.getText().toString());
                }

                if (etSpeedRating != null && etSpeedRating.getText() != null){
                    if (etSpeedRating.getText().toString().compareTo(Utils.getExActivity(this).reparation.getTyreSpeedRating()) != 0) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setTyreSpeedRating(etSpeedRating.getText().toString());
                }

                if (etRearWidth != null && etRearWidth.getText() != null){
                    int tyre_width = 0;
                    if (etRearWidth.getText().toString().length() > 0) {
                        tyre_width = Integer.valueOf(etRearWidth.getText().toString());
                    }
                    if (tyre_width != Utils.getExActivity(this).reparation.getRearTyreWidth()) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setRearTyreWidth(tyre_width);
                }

                if (etRearAspectRatio != null && etRearAspectRatio.getText() != null){
                    int tyre_aspect_ratio = 0;
                    if (etRearAspectRatio.getText().toString().length() > 0) {
                        tyre_aspect_ratio = Integer.valueOf(etRearAspectRatio.getText().toString());
                    }
                    if (tyre_aspect_ratio != Utils.getExActivity(this).reparation.getRearTyreAspectRatio()) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setRearTyreAspectRatio(tyre_aspect_ratio);
                }

                if (etRearDiameter != null && etRearDiameter.getText() != null){
                    int tyre_diameter = 0;
                    if (etRearDiameter.getText().toString().length() > 0) {
                        tyre_diameter = Utils.parseDoubleNoGrouping(etRearDiameter.getText().toString()).intValue();
                    }
                    if (tyre_diameter != Utils.getExActivity(this).reparation.getRearTyreDiameter()) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setRearTyreDiameter(tyre_diameter);
                }

                if (etRearLoadIndex != null && etRearLoadIndex.getText() != null){
                    if (etRearLoadIndex.getText().toString().compareTo(Utils.getExActivity(this).reparation.getRearTyreLoadIndex()) != 0) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setRearTyreLoadIndex(etRearLoadIndex.getText().toString());
                }

                if (etRearSpeedRating != null && etRearSpeedRating.getText() != null){
                    if (etRearSpeedRating.getText().toString().compareTo(Utils.getExActivity(this).reparation.getRearTyreSpeedRating()) != 0) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                    Utils.getExActivity(this).reparation.setRearTyreSpeedRating(etRearSpeedRating.getText().toString());
                }

                if (spSpareTyre != null && spSpareTyre.getSelectedItem() != null
                        && spSpareTyre.getSelectedItem().toString() != null) {
                    if (spSpareTyre.getSelectedItem().toString().compareTo(String.valueOf(Utils.getExActivity(this).reparation.getSecSpareTyre())) != 0) {
                        Utils.getExActivity(this.frg).setDataHasChanged(true);
                    }
                }

                // Marks a change if any flag disagrees with the stored code, checking winter,
                // sand, mud and all-seasons in turn. saveStateInvierno then stores the current
                // code.
                if (bInvierno != (Utils.getExActivity(this.frg).reparation.getTyreType() == 1)) {
                    Utils.getExActivity(this.frg).setDataHasChanged(true);
                } else if (bSand != (Utils.getExActivity(this.frg).reparation.getTyreType() == 2)) {
                    Utils.getExActivity(this.frg).setDataHasChanged(true);
                } else if (bMud != (Utils.getExActivity(this.frg).reparation.getTyreType() == 3)) {
                    Utils.getExActivity(this.frg).setDataHasChanged(true);
                } else if (bAllSeasons != (Utils.getExActivity(this.frg).reparation.getTyreType() == 4)) {
                    Utils.getExActivity(this.frg).setDataHasChanged(true);
                }
                saveStateInvierno();

                if (etWidth != null) {
                    etWidth.requestFocus();
                }

                // Records whether every required tyre field is filled, as decided by
                // checkTyreDimensionsInputs.
                Utils.getExActivity(this.frg).reparation.setTyreDataFilled(checkTyreDimensionsInputs());
            }
        }
    }

    /**
     * Maps the flags to the stored code by priority: winter 1, sand 2, mud 3, all-seasons 4, none
     * 0.
     */
    private void saveStateInvierno(){
        if(bInvierno) {
            Utils.getExActivity(this.frg).reparation.setTyreType(1);
        } else if (bSand){
            Utils.getExActivity(this.frg).reparation.setTyreType(2);
        } else if (bMud){
            Utils.getExActivity(this.frg).reparation.setTyreType(3);
        } else if (bAllSeasons){
            Utils.getExActivity(this.frg).reparation.setTyreType(4);
        }  else {
            Utils.getExActivity(this.frg).reparation.setTyreType(0);
        }
    }

    /**
     * Writes the six slot values into the activity's reparation. Each is first reset to -1.0, then
     * set to the parsed value unless its text is empty or exactly 0. A vRUEDA1 of 4,5 becomes 4.5
     * after the comma swap, while an empty one stays -1.0. Nothing is written while loadData runs.
     */
    public void saveTyresStatusData() {
        if(bLoading==false) {
            // Replace , by .
            vRUEDA1 = vRUEDA1.replace(",", ".");
            vRUEDA2 = vRUEDA2.replace(",", ".");
            vRUEDA3 = vRUEDA3.replace(",", ".");
            vRUEDA4 = vRUEDA4.replace(",", ".");
            vRUEDAREC = vRUEDAREC.replace(",", ".");
            vRUEDASECREC = vRUEDASECREC.replace(",", ".");

            // Las variables vRUEDA1..x deben ser numericas. Comprobar
            Utils.getExActivity(this.frg).reparation.setTyre1mm(-1.0);
            Utils.getExActivity(this.frg).reparation.setTyre2mm(-1.0);
            Utils.getExActivity(this.frg).reparation.setTyre3mm(-1.0);
            Utils.getExActivity(this.frg).reparation.setTyre4mm(-1.0);
            Utils.getExActivity(this.frg).reparation.setSpareTyremm(-1.0);
            Utils.getExActivity(this.frg).reparation.setSecSpareTyre(-1.0);

            if (!vRUEDA1.equalsIgnoreCase("") && !vRUEDA1.equalsIgnoreCase("0")) {
                Utils.getExActivity(this).reparation.setTyre1mm(Utils.parseDoubleNoGrouping(vRUEDA1));
            }
            if (!vRUEDA2.equalsIgnoreCase("") && !vRUEDA2.equalsIgnoreCase("0")) {
                Utils.getExActivity(this).reparation.setTyre2mm(Utils.parseDoubleNoGrouping(vRUEDA2));
            }
            if (!vRUEDA3.equalsIgnoreCase("") && !vRUEDA3.equalsIgnoreCase("0")) {
                Utils.getExActivity(this).reparation.setTyre3mm(Utils.parseDoubleNoGrouping(vRUEDA3));
            }
            if (!vRUEDA4.equalsIgnoreCase("") && !vRUEDA4.equalsIgnoreCase("0")) {
                Utils.getExActivity(this).reparation.setTyre4mm(Utils.parseDoubleNoGrouping(vRUEDA4));
            }
            if (!vRUEDAREC.equalsIgnoreCase("") && !vRUEDAREC.equalsIgnoreCase("0")) {
                Utils.getExActivity(this).reparation.setSpareTyremm(Utils.parseDoubleNoGrouping(vRUEDAREC));
            }
            if (!vRUEDASECREC.equalsIgnoreCase("") && !vRUEDASECREC.equalsIgnoreCase("0")) {
                Utils.getExActivity(this).reparation.setSecSpareTyre(Utils.parseDoubleNoGrouping(vRUEDASECREC));
            }

        }
    }

    /**
     * loadData runs on every resume, so returning from the date selector or another screen redraws
     * the fragment from reparation_obj.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();

    }

    /**
     * In the on state, highlights clWinter with selectedColor and tints btnWinter; in the off
     * state, greys them. It then shows legend 1 or the default legend.
     */
    private void setInviernoState(Boolean state) {
        if (state) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
        setLegend(state ? 1 : 0);
    }

    /**
     * Highlights or greys the warning-date row, then sets the legend from the flags; for example,
     * bSand alone gives legend 2.
     */
    public void setWarningDateState(Boolean state) {
        if (state) {
            clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
        setLegend(bInvierno ? 1 : bSand ? 2 : bMud ? 3 : bAllSeasons ? 4 : 0);
    }

    /**
     * Picks the average for the tapped colour (1 green, 2 orange, 3 red) from the first true type
     * flag, or the plain averages when no flag is set, and applies it to slot idx. Any other tipo
     * does nothing.
     */
    private void setChangedValueAvg(int idx, int tipo) {
        switch (tipo) {
            case 1:
                if(bInvierno){
                    setChangedValue(idx, Globals.rodesGreenAvgHivern);
                } else if(bSand){
                    setChangedValue(idx, Globals.rodesGreenAvgSand);
                } else if(bMud){
                    setChangedValue(idx, Globals.rodesGreenAvgMud);
                } else if(bAllSeasons){
                    setChangedValue(idx, Globals.rodesGreenAvgAllSeasons);
                } else {
                    setChangedValue(idx, Globals.rodesGreenAvg);
                }
                break;
            case 2:
                if(bInvierno){
                    setChangedValue(idx, Globals.rodesOrangeAvgHivern);
                } else if (bSand){
                    setChangedValue(idx, Globals.rodesOrangeAvgSand);
                } else if(bMud){
                    setChangedValue(idx, Globals.rodesOrangeAvgMud);
                } else if(bAllSeasons){
                    setChangedValue(idx, Globals.rodesOrangeAvgAllSeasons);
                } else {
                    setChangedValue(idx, Globals.rodesOrangeAvg);
                }
                break;
            case 3:
                if(bInvierno){
                    setChangedValue(idx, Globals.rodesRedAvgHivern);
                } else if (bSand){
                    setChangedValue(idx, Globals.rodesRedAvgSand);
                } else if(bMud){
                    setChangedValue(idx, Globals.rodesRedAvgMud);
                } else if(bAllSeasons){
                    setChangedValue(idx, Globals.rodesRedAvgAllSeasons);
                } else{
                    setChangedValue(idx, Globals.rodesRedAvg);
                }
                break;
        }
    }

    /**
     * Shows val on slot idx and saves it. The data is marked as changed first. Thresholds come
     * from the first true type flag, or the plain ones. The tests are strict: with a green minimum
     * of 4 and an orange minimum of 2, 4.5 is green, 4.0 is orange and 2.0 is red.
     */
    private void setChangedValue(int idx, Double val) {
        Utils.getExActivity(this.frg).setDataHasChanged(true);

        double rodesGreenMin = Globals.rodesGreenMin;
        double rodesOrangeMin = Globals.rodesOrangeMin;

        if(bInvierno){
            rodesGreenMin = Globals.rodesGreenMinHivern;
            rodesOrangeMin = Globals.rodesOrangeMinHivern;
        } else if (bSand) {
            rodesGreenMin = Globals.rodesGreenMinSand;
            rodesOrangeMin = Globals.rodesOrangeMinSand;
        } else if (bMud) {
            rodesGreenMin = Globals.rodesGreenMinMud;
            rodesOrangeMin = Globals.rodesOrangeMinMud;
        } else if (bAllSeasons){
            rodesGreenMin = Globals.rodesGreenMinAllSeasons;
            rodesOrangeMin = Globals.rodesOrangeMinAllSeasons;
        }

        switch (idx) {
            case 1:
                if (val > rodesGreenMin) {
                    rueda_semafor_green_1.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_1.setImageResource(R.drawable.orange);
                    rueda_semafor_red_1.setImageResource(R.drawable.red);
                    rueda_picker_1.setImageResource(R.drawable.rueda_green);
                } else if (val > rodesOrangeMin) {
                    rueda_semafor_green_1.setImageResource(R.drawable.green);
                    rueda_semafor_orange_1.setImageResource(R.drawable.orange_sel);
                    rueda_semafor_red_1.setImageResource(R.drawable.red);
                    rueda_picker_1.setImageResource(R.drawable.rueda_orange);
                } else {
                    rueda_semafor_green_1.setImageResource(R.drawable.green);
                    rueda_semafor_orange_1.setImageResource(R.drawable.orange);
                    rueda_semafor_red_1.setImageResource(R.drawable.red_sel);
                    rueda_picker_1.setImageResource(R.drawable.rueda_red);
                }
                // Unit system 1 shows whole 32nds, truncated, so both 0.15625 and 0.16 display as
                // 5/32, while vRUEDA1 keeps five decimals. The other systems show and keep one
                // decimal, so 4.56 becomes 4.6.
                if(Globals.getvUnitsSystem(getActivity())==1) {
                    etrueda_1_mm.setText(String.format("%d/32",(int)(32*val)));
                    vRUEDA1 = String.format("%.5f", val);
                } else {
                    etrueda_1_mm.setText(String.format("%.1f", val));
                    vRUEDA1 = String.format("%.1f", val);
                }
                break;
            // Slot 2 repeats slot 1 with wheel 2's views.
            case 2:
                if (val > rodesGreenMin) {
                    rueda_semafor_green_2.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_2.setImageResource(R.drawable.orange);
                    rueda_semafor_red_2.setImageResource(R.drawable.red);
                    rueda_picker_2.setImageResource(R.drawable.rueda_green);
                } else if (val > rodesOrangeMin) {
                    rueda_semafor_green_2.setImageResource(R.drawable.green);
                    rueda_semafor_orange_2.setImageResource(R.drawable.orange_sel);
                    rueda_semafor_red_2.setImageResource(R.drawable.red);
                    rueda_picker_2.setImageResource(R.drawable.rueda_orange);
                } else {
                    rueda_semafor_green_2.setImageResource(R.drawable.green);
                    rueda_semafor_orange_2.setImageResource(R.drawable.orange);
                    rueda_semafor_red_2.setImageResource(R.drawable.red_sel);
                    rueda_picker_2.setImageResource(R.drawable.rueda_red);
                }

                if(Globals.getvUnitsSystem(getActivity())==1) {
                    etrueda_2_mm.setText(String.format("%d/32",(int)(32*val)));
                    vRUEDA2 = String.format("%.5f", val);
                } else {
                    etrueda_2_mm.setText(String.format("%.1f", val));
                    vRUEDA2 = String.format("%.1f", val);
                }
                break;
            case 3:
                if (val > rodesGreenMin) {
                    rueda_semafor_green_3.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_3.setImageResource(R.drawable.orange);
                    rueda_semafor_red_3.setImageResource(R.drawable.red);
                    rueda_picker_3.setImageResource(R.drawable.rueda_green);
                } else if (val > rodesOrangeMin) {
                    rueda_semafor_green_3.setImageResource(R.drawable.green);
                    rueda_semafor_orange_3.setImageResource(R.drawable.orange_sel);
                    rueda_semafor_red_3.setImageResource(R.drawable.red);
                    rueda_picker_3.setImageResource(R.drawable.rueda_orange);
                } else {
                    rueda_semafor_green_3.setImageResource(R.drawable.green);
                    rueda_semafor_orange_3.setImageResource(R.drawable.orange);
                    rueda_semafor_red_3.setImageResource(R.drawable.red_sel);
                    rueda_picker_3.setImageResource(R.drawable.rueda_red);
                }

                if(Globals.getvUnitsSystem(getActivity())==1) {
                    etrueda_3_mm.setText(String.format("%d/32",(int)(32*val)));
                    vRUEDA3 = String.format("%.5f", val);
                } else {
                    etrueda_3_mm.setText(String.format("%.1f", val));
                    vRUEDA3 = String.format("%.1f", val);
                }
                break;
            case 4:
                if (val > rodesGreenMin) {
                    rueda_semafor_green_4.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_4.setImageResource(R.drawable.orange);
                    rueda_semafor_red_4.setImageResource(R.drawable.red);
                    rueda_picker_4.setImageResource(R.drawable.rueda_green);
                } else if (val > rodesOrangeMin) {
                    rueda_semafor_green_4.setImageResource(R.drawable.green);
                    rueda_semafor_orange_4.setImageResource(R.drawable.orange_sel);
                    rueda_semafor_red_4.setImageResource(R.drawable.red);
                    rueda_picker_4.setImageResource(R.drawable.rueda_orange);
                } else {
                    rueda_semafor_green_4.setImageResource(R.drawable.green);
                    rueda_semafor_orange_4.setImageResource(R.drawable.orange);
                    rueda_semafor_red_4.setImageResource(R.drawable.red_sel);
                    rueda_picker_4.setImageResource(R.drawable.rueda_red);
                }

                if(Globals.getvUnitsSystem(getActivity())==1) {
                    etrueda_4_mm.setText(String.format("%d/32",(int)(32*val)));
                    vRUEDA4 = String.format("%.5f", val);
                } else {
                    etrueda_4_mm.setText(String.format("%.1f", val));
                    vRUEDA4 = String.format("%.1f", val);
                }
                break;
            // The first spare uses its own picture set, the rueda_rec variants.
            case 5:
                if (val > rodesGreenMin) {
                    rueda_semafor_green_rec.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_rec.setImageResource(R.drawable.orange);
                    rueda_semafor_red_rec.setImageResource(R.drawable.red);
                    rueda_picker_rec.setImageResource(R.drawable.rueda_rec_green);
                } else if (val > rodesOrangeMin) {
                    rueda_semafor_green_rec.setImageResource(R.drawable.green);
                    rueda_semafor_orange_rec.setImageResource(R.drawable.orange_sel);
                    rueda_semafor_red_rec.setImageResource(R.drawable.red);
                    rueda_picker_rec.setImageResource(R.drawable.rueda_rec_orange);
                } else {
                    rueda_semafor_green_rec.setImageResource(R.drawable.green);
                    rueda_semafor_orange_rec.setImageResource(R.drawable.orange);
                    rueda_semafor_red_rec.setImageResource(R.drawable.red_sel);
                    rueda_picker_rec.setImageResource(R.drawable.rueda_rec_red);
                }

                if(Globals.getvUnitsSystem(getActivity())==1) {
                    etrueda_rec_mm.setText(String.format("%d/32",(int)(32*val)));
                    vRUEDAREC = String.format("%.5f", val);
                } else {
                    etrueda_rec_mm.setText(String.format("%.1f", val));
                    vRUEDAREC = String.format("%.1f", val);
                }
                break;
            // The second spare has no picture, so only its lights change.
            case 6:
                if (val > rodesGreenMin) {
                    rueda_semafor_green_sec_rec.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange);
                    rueda_semafor_red_sec_rec.setImageResource(R.drawable.red);
                } else if (val > rodesOrangeMin) {
                    rueda_semafor_green_sec_rec.setImageResource(R.drawable.green);
                    rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange_sel);
                    rueda_semafor_red_sec_rec.setImageResource(R.drawable.red);
                } else {
                    rueda_semafor_green_sec_rec.setImageResource(R.drawable.green);
                    rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange);
                    rueda_semafor_red_sec_rec.setImageResource(R.drawable.red_sel);
                }

                if(Globals.getvUnitsSystem(getActivity())==1) {
                    etrueda_sec_rec_mm.setText(String.format("%d/32",(int)(32*val)));
                    vRUEDASECREC = String.format("%.5f", val);
                } else {
                    etrueda_sec_rec_mm.setText(String.format("%.1f", val));
                    vRUEDASECREC = String.format("%.1f", val);
                }
                break;
        }
        // Copies all six slot values into the reparation, unless loadData is running.
        saveTyresStatusData();
    }

    /**
     * Asks for confirmation, then clears all six slots. Both reparation_obj and the activity's
     * reparation get -1.0, the vRUEDA strings get the default, and the lights, pictures and texts
     * are reset. Either button re-arms openfirst.
     */
    private void showDeleteDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();

                // The values are cleared in both objects because saveData writes to the activity's
                // reparation while loadData reads reparation_obj.
                reparation_obj.setTyre1mm(-1.0);
                reparation_obj.setTyre2mm(-1.0);
                reparation_obj.setTyre3mm(-1.0);
                reparation_obj.setTyre4mm(-1.0);
                reparation_obj.setSpareTyremm(-1.0);
                reparation_obj.setSecSpareTyre(-1.0);

                Utils.getExActivity(frg).reparation.setTyre1mm(-1.0);
                Utils.getExActivity(frg).reparation.setTyre2mm(-1.0);
                Utils.getExActivity(frg).reparation.setTyre3mm(-1.0);
                Utils.getExActivity(frg).reparation.setTyre4mm(-1.0);
                Utils.getExActivity(frg).reparation.setSpareTyremm(-1.0);
                Utils.getExActivity(frg).reparation.setSecSpareTyre(-1.0);

                vRUEDA1 = Globals.vDefaultNeumaticos;
                vRUEDA2 = Globals.vDefaultNeumaticos;
                vRUEDA3 = Globals.vDefaultNeumaticos;
                vRUEDA4 = Globals.vDefaultNeumaticos;
                vRUEDAREC = Globals.vDefaultNeumaticos;
                vRUEDASECREC = Globals.vDefaultNeumaticos;

                rueda_semafor_green_1.setImageResource(R.drawable.green);
                rueda_semafor_orange_1.setImageResource(R.drawable.orange);
                rueda_semafor_red_1.setImageResource(R.drawable.red);
                rueda_picker_1.setImageResource(R.drawable.rueda_normal);

                rueda_semafor_green_2.setImageResource(R.drawable.green);
                rueda_semafor_orange_2.setImageResource(R.drawable.orange);
                rueda_semafor_red_2.setImageResource(R.drawable.red);
                rueda_picker_2.setImageResource(R.drawable.rueda_normal);

                rueda_semafor_green_3.setImageResource(R.drawable.green);
                rueda_semafor_orange_3.setImageResource(R.drawable.orange);
                rueda_semafor_red_3.setImageResource(R.drawable.red);
                rueda_picker_3.setImageResource(R.drawable.rueda_normal);

                rueda_semafor_green_4.setImageResource(R.drawable.green);
                rueda_semafor_orange_4.setImageResource(R.drawable.orange);
                rueda_semafor_red_4.setImageResource(R.drawable.red);
                rueda_picker_4.setImageResource(R.drawable.rueda_normal);

                rueda_semafor_green_rec.setImageResource(R.drawable.green);
                rueda_semafor_orange_rec.setImageResource(R.drawable.orange);
                rueda_semafor_red_rec.setImageResource(R.drawable.red);
                rueda_picker_rec.setImageResource(R.drawable.rueda_rec_normal);

                rueda_semafor_green_sec_rec.setImageResource(R.drawable.green);
                rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange);
                rueda_semafor_red_sec_rec.setImageResource(R.drawable.red);

                etrueda_1_mm.setText("");
                etrueda_2_mm.setText("");
                etrueda_3_mm.setText("");
                etrueda_4_mm.setText("");
                etrueda_rec_mm.setText("");
                etrueda_sec_rec_mm.setText("");
            }
        };

        DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };

        Utils.showTwoButtonsMessage(Utils.getExActivity(this), getString(R.string.title_confirm_delete_datos_ruedas), getString(R.string.si), dialogClickListener, getString(R.string.no), dialogClickListener2, false);
    }



    /**
     * Fills the three legend lines for a type code: 1 winter, 2 sand, 3 mud, 4 all-seasons, any
     * other value plain. Green is shown above the green minimum, orange above the orange minimum
     * and red below the orange minimum, with " in" for unit system 1 and " mm" otherwise.
     */
    private void setLegend(int TipoNeumatico) {
        String patch;
        if(Globals.getvUnitsSystem(getActivity())==1) patch = " in";
        else patch = " mm";

        if (TipoNeumatico == 1) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinHivern) + patch);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + patch);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + patch);
        } else if (TipoNeumatico == 2) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinSand) + patch);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + patch);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + patch);
        } else if (TipoNeumatico == 3) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinMud) + patch);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + patch);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + patch);
        } else if (TipoNeumatico == 4) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinAllSeasons) + patch);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + patch);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + patch);
        } else if (TipoNeumatico == 4) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinAllSeasons) + patch);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + patch);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + patch);
        }  else {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMin) + patch);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + patch);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + patch);
        }
    }


    /**
     * Aligns clMenuTyres with clWinter on every scroll. The popup's Y is clWinter's screen Y minus
     * the activity header height, so a row at 420 px under an 80 px header puts the popup at 340.
     */
    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldX, int oldY) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // The offset is the gap between the last child's bottom and the bottom of the visible
        // area; 0 means the view is scrolled to the end.
        int offset = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        if (offset == 0) {
            if (svFooter != null) {
                svFooter.setVisibility(View.GONE);
            }
        } else {
            if (svFooter != null) {
                svFooter.setVisibility(View.VISIBLE);
            }
        }

        if (y > 0){
            if (svHeader != null) {
                svHeader.setVisibility(View.VISIBLE);
            }

        } else {
            if (svHeader != null) {
                svHeader.setVisibility(View.GONE);
            }
        }


        svFooter.setVisibility(View.GONE);
        svHeader.setVisibility(View.GONE);
        int[] loc = new int[2];
        clWinter.getLocationOnScreen(loc);
        clMenuTyres.setY(loc[1] - Utils.getExActivity(this).getHeaderHeight());
    }

    /**
     * Keeps the slot values, brand data, loading flag, aspect ratio and warning date across
     * recreation. TyreBrand has to be Parcelable for the list to be stored. onActivityCreated
     * reads the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("bInvierno", bInvierno);
        savedInstanceState.putString("vRUEDA1", vRUEDA1);
        savedInstanceState.putString("vRUEDA2", vRUEDA2);
        savedInstanceState.putString("vRUEDA3", vRUEDA3);
        savedInstanceState.putString("vRUEDA4", vRUEDA4);
        savedInstanceState.putString("vRUEDAREC", vRUEDAREC);
        savedInstanceState.putString("vRUEDASECREC", vRUEDASECREC);
        savedInstanceState.putString("tyreBrand", tyreBrand);
        savedInstanceState.putParcelableArrayList("tyreBrands", tyreBrands);
        savedInstanceState.putBoolean("bLoadingTyreValues", bLoadingTyreValues);
        savedInstanceState.putFloat("aspectRatio", aspectRatio);
        savedInstanceState.putString("sFechaAviso", sFechaAviso);
    }

    /**
     * Restores the keys written in onSaveInstanceState when the fragment is recreated; on a first
     * start nothing changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            /*********** Invierno ***********/
            bInvierno = savedInstanceState.getBoolean("bInvierno");

            /*********** Rueda 1 ***********/
            vRUEDA1 = savedInstanceState.getString("vRUEDA1");

            /*********** Rueda 2 ***********/
            vRUEDA2 = savedInstanceState.getString("vRUEDA2");

            /*********** Rueda 3 ***********/
            vRUEDA3 = savedInstanceState.getString("vRUEDA3");

            /*********** Rueda 4 ***********/
            vRUEDA4 = savedInstanceState.getString("vRUEDA4");

            /*********** Rueda de rec ***********/
            vRUEDAREC = savedInstanceState.getString("vRUEDAREC");

            /*********** Rueda sec de rec ***********/
            vRUEDASECREC = savedInstanceState.getString("vRUEDASECREC");

            /*************	MARCA DE NEUMATICOS *****************/
            tyreBrand = savedInstanceState.getString("tyreBrand");

            /*************	Lista de marcas de neumaticos *****************/
            tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");

            /*********** Carga de valores de neumaticos ***********/
            bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");

            /*********** Aspect ratio pantalla ***********/
            aspectRatio = savedInstanceState.getFloat("aspectRatio");

            /*********** Fecha para aviso de cambio de neumaticos ************/
            sFechaAviso = savedInstanceState.getString("sFechaAviso");
        }
    }

    /**
     * Acts only on editable reparations. Turning spares off resets both spare values to the
     * default, shows their plain lights and normal picture, and empties their text. Both spare
     * rows are then enabled or disabled, with their value fields kept disabled.
     */
    private void checkEnableSpareTyres(boolean state) {
        if (reparation_obj.isEditable()) {

            if (state == false){
                vRUEDAREC = Globals.vDefaultNeumaticos;
                vRUEDASECREC = Globals.vDefaultNeumaticos;

                rueda_semafor_green_rec.setImageResource(R.drawable.green);
                rueda_semafor_orange_rec.setImageResource(R.drawable.orange);
                rueda_semafor_red_rec.setImageResource(R.drawable.red);
                rueda_picker_rec.setImageResource(R.drawable.rueda_rec_normal);

                rueda_semafor_green_sec_rec.setImageResource(R.drawable.green);
                rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange);
                rueda_semafor_red_sec_rec.setImageResource(R.drawable.red);

                etrueda_rec_mm.setText("");
                etrueda_sec_rec_mm.setText("");
            }

            rueda_semafor_green_rec.setEnabled(state);
            rueda_semafor_orange_rec.setEnabled(state);
            rueda_semafor_red_rec.setEnabled(state);
            rueda_picker_add_rec.setEnabled(state);
            rueda_picker_minus_rec.setEnabled(state);
            rueda_picker_rec.setEnabled(state);
            etrueda_rec_mm.setEnabled(false);

            rueda_semafor_green_sec_rec.setEnabled(state);
            rueda_semafor_orange_sec_rec.setEnabled(state);
            rueda_semafor_red_sec_rec.setEnabled(state);
            rueda_picker_add_sec_rec.setEnabled(state);
            rueda_picker_minus_sec_rec.setEnabled(state);
            etrueda_sec_rec_mm.setEnabled(false);
        }
    }

    /**
     * Places the popup one item height plus 5 dp from the top.
     */
    private void changeMenuTyresYPosition(float itemHeight) {
        clMenuTyres.setY(itemHeight + Utils.convertDpToPixel(5, getActivity()));
    }

    /**
     * Highlights or greys one popup item and keeps the main type button in step. When on, the item
     * gets selectedColor and the button takes the given icon and title. When off, the item turns
     * grey; with the popup in use the button returns to the generic icon and title, otherwise the
     * given ones are kept.
     */
    private void setMenuTyresState(Boolean state,  ConstraintLayout typeTyresConstraintLayout, TextView tvBtnMenuTyresWinter, Drawable btnImageMainMenuTyres, String btnTextMainMenuTyres) {
        if (state){
            // Index 1 of getCompoundDrawables is the top drawable. It is tinted with the secondary
            // colour in both states.
            Drawable compoundDrawable = tvBtnMenuTyresWinter.getCompoundDrawables()[1];
            if (compoundDrawable != null) {
                compoundDrawable.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }
            typeTyresConstraintLayout.setBackgroundColor(selectedColor);
            setMainMenuTyresState(true, btnImageMainMenuTyres, btnTextMainMenuTyres);

        } else {
            typeTyresConstraintLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Drawable compoundDrawable = tvBtnMenuTyresWinter.getCompoundDrawables()[1];
            if (compoundDrawable != null) {
                compoundDrawable.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }

            if (bShowTyresMenu){
                setMainMenuTyresState(state, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            } else {
                setMainMenuTyresState(state, btnImageMainMenuTyres, btnTextMainMenuTyres);
            }
        }

    }

    /**
     * Greys all four items before one is highlighted; with the popup in use, this also resets the
     * main button.
     */
    private void disableMenuTyresState() {
        setMenuTyresState(false, clMenuTyresWinter, tvBtnMenuTyresWinter, null,  "");
        setMenuTyresState(false, clMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState(false, clMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState(false, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
    }

    /**
     * Sets the main button's title and, when an icon is given, the icon's bounds and image. Bounds
     * are 50 by 50 px on tablets whose width is from 600 up to but not including 720 (a width of
     * 640 gives 50 by 50), and the intrinsic size otherwise. A null icon keeps the current image.
     */
    private void setMainMenuTyresState(boolean state, Drawable btnImage, String btnText) {
        tvBtnInvierno.setText(btnText);

        if(btnImage!=null) {
            float screenWidth = Utils.getTabletWidth(getActivity());
            if(screenWidth<720 && screenWidth>=600){
                btnImage.setBounds(0,0, 50, 50);
            } else {
                btnImage.setBounds(0, 0, btnImage.getIntrinsicWidth(), btnImage.getIntrinsicHeight());
            }

            btnWinter.setImageDrawable(btnImage);
        }

        if (state) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Spare id -1 shows the warning image and id 0 the kit image, both tinted grey and white. For
     * other ids, the normal spare picture is set only while the spare text is empty, so a coloured
     * picture from setChangedValue is kept.
     */
    private void changeSpareTyreImage(int spareTyre) {
        if (spareTyre == -1) {
            rueda_picker_rec.setImageResource(R.drawable.warning);
            Theme.setImageViewEnabled(getActivity(), rueda_picker_rec, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
        } else if (spareTyre == 0) {
            rueda_picker_rec.setImageResource(R.drawable.ruedas_kits);
            Theme.setImageViewEnabled(getActivity(), rueda_picker_rec, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
        } else if (etrueda_rec_mm.getText().toString().compareTo("") == 0) {
            rueda_picker_rec.setImageResource(R.drawable.rueda_rec_normal);
            rueda_picker_rec.clearColorFilter();
        }
    }

    /**
     * Returns the value read from the edit text, increased or decreased by one step
     * (1/32 for units system 1, 0.1 otherwise) when the current value allows it
     *
     * @param edittext The edittext to read from
     * @param up The condition to increase or decrease
     * */
    public Double loadTyreValue(EditText edittext, boolean up) {
        String sValue = edittext.getText().toString();
        // Newlines are stripped and a comma becomes a dot, so 4,5 is parsed the same way as 4.5.
        sValue = sValue.replaceAll("[\n\r]", "");
        sValue = sValue.replaceAll(",", ".");
        Double value = Double.valueOf(0);

        if (!sValue.isEmpty() && !sValue.equalsIgnoreCase("")) {
            value = Utils.parseTyreValue(sValue);
        }

        // Upper limit for stepping up in unit system 1: 1, or 10 when the text is a fraction such
        // as 5/32.
        int max_antiguo = 1;
        if (sValue.contains("/")){
            max_antiguo = 10;
        }
        // Steps down only from a positive value, and up from 0 or while below the cap: 20 in unit
        // systems 0 and 2, max_antiguo in system 1. In system 0, 12.0 with up gives 12.1, while
        // 20.0 with up comes back unchanged. In all other cases the parsed value is returned as it
        // is.
        if ( (value > 0 && up == false) || (value == 0 && up == true) || (Globals.getvUnitsSystem(getActivity()) == 1 && value >= 0 && value < max_antiguo && up == true) || (Globals.getvUnitsSystem(getActivity()) == 0 && value >= 0 && value < 20 && up == true) || (Globals.getvUnitsSystem(getActivity()) == 2 && ((value >= 0 && value < 20) || (value >= 0 && value < max_antiguo)) && up == true) )
        {
            if (up) {
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    value = value+0.03125;
                } else {
                    value = value+0.1;
                }
            } else {
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    value = value-0.03125;
                } else {
                    value = value-0.1;
                }
            }
        }
        return  value;
    }

    /**
     * Hides the keyboard and saves before the fragment pauses.
     */
    @Override
    public void onPause() {
        Utils.forceHideKeyboard(getActivity());

        saveData();
        super.onPause();
    }

    /**
     * setBackground can replace a view's padding with the drawable's own, so the paddings are set
     * again after the swap.
     */
    private void setSpinnerSpareEnabled(Spinner edtText, boolean state) {
        if (state) {
            edtText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.spinner));
        } else {
            edtText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.spinner_tipo_averias_disabled));
        }
        edtText.setEnabled(state);
        Utils.setViewPaddings(edtText, getActivity());
    }

    /**
     * Handles the date selector result. The flag is reset first, so the row can open the selector
     * again, even for a read-only reparation where nothing else happens. OK with VACIO clears the
     * date, and OK without it stores the returned fecha; both mark the data as changed and
     * highlight the row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Globals.CODE_DATE_SELECTOR) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (reparation_obj.isEditable() == false) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        boolean vacio = bundle.getBoolean("VACIO");
                        if (vacio == true) {
                            sFechaAviso = "";
                            Utils.getExActivity(this.frg).reparation.setWarningDate(sFechaAviso);
                            Utils.getExActivity(frg).setDataHasChanged(true);
                            setWarningDateState(true);
                        } else {
                            sFechaAviso = bundle.getString("fecha");
                            Utils.getExActivity(this.frg).reparation.setWarningDate(sFechaAviso);
                            Utils.getExActivity(frg).setDataHasChanged(true);
                            setWarningDateState(true);
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel that carries no bundle, reports a clear, or carries a date leaves
                // everything as it is. Otherwise the highlight follows whether a date is stored.
                Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle == null || bundle.getBoolean("VACIO") || bundle.containsKey("fecha")) {
                    return;
                } else {
                    if (sFechaAviso.equals("")) {
                        setWarningDateState(false);
                    } else {
                        setWarningDateState(true);
                    }
                }
            }
        }
    }

    /**
     * On 600dp layouts, resizes the label's top icon to a RuedasIconSize square.
     * setCompoundDrawablesRelative uses the drawable's current bounds, so it is called after
     * setBounds. This assumes the hosting activity is an ExActivity.
     */
    private void changeViewDrawable(TextView textView){
        Drawable drawable = textView.getCompoundDrawablesRelative()[1];
        if (((ExActivity) getActivity()).is600dp) {
            if (drawable != null) {
                drawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.RuedasIconSize), (int)getResources().getDimension(R.dimen.RuedasIconSize));
            }
            textView.setCompoundDrawablesRelative(null, drawable, null, null);

        }
    }

    /**
     * With a single type on offer, toggles that type in place, winter through setInviernoState and
     * sand or mud through setMenuTyresState, then writes the code. With the popup in use, it opens
     * or closes the popup instead.
     */
    private void showTyresMenu() {
        if(bShowTyresMenu==false) {
            if(Globals.getvTyresWinter()==1){
                setInviernoState(!bInvierno);
                bInvierno = !bInvierno;
            } else if (Globals.getvTyresSand()==1){
                setMenuTyresState(!bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand) , getString(R.string.title_btn_tyres_sand));

                bSand = !bSand;
            }else if (Globals.getvTyresMud()==1){
                setMenuTyresState(!bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud) , getString(R.string.title_btn_tyres_mud));

                bMud = !bMud;
            }
            bAllSeasons = !bAllSeasons;
            saveStateInvierno();

        } else {
            if (clMenuTyres.getVisibility() == View.INVISIBLE) {
                clMenuTyres.setVisibility(View.VISIBLE);
                // Two synthetic scroll calls run the positioning in onScrollChanged, so the popup
                // opens level with clWinter.
                onScrollChanged(svItemsContainer, 1, 1,0,0);
                onScrollChanged(svItemsContainer, 0, 0,1,1);
            } else {
                clMenuTyres.setVisibility(View.INVISIBLE);
            }
        }

        // Entered depths are re-applied when the button itself toggled the type.
        if(bShowTyresMenu == false) {
            reapplyDepths();
        }
    }

    // Re-applies each entered depth so the lights follow the active tyre type's thresholds.
    private void reapplyDepths() {
        // Array position n is slot n + 1, so etrueda_rec_mm at index 4 is slot 5. Empty fields are
        // skipped; each filled one marks the data as changed and saves.
        EditText[] wheels = {etrueda_1_mm, etrueda_2_mm, etrueda_3_mm, etrueda_4_mm, etrueda_rec_mm, etrueda_sec_rec_mm};
        for (int n = 0; n < wheels.length; n++) {
            String val = wheels[n].getText().toString().replace(",", ".");
            if (val.equalsIgnoreCase("") == false) {
                setChangedValue(n + 1, Utils.parseTyreValue(val));
            }
        }
    }

    /**
     * Hides the popup only when it is in use and showing.
     */
    private void hideTyresMenu(){
        if (bShowTyresMenu && clMenuTyres.getVisibility() != View.INVISIBLE){
            clMenuTyres.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Cars only. Turns the rear switch back on when reparation_obj says it was on, and shows the
     * switch and tvAcceptanceMail when mat_obj has different_wheels set to 1.
     */
    private void state_rear(){

            if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_CAR){
                if(reparation_obj.checkAcceptrear_ok){
                    checkAcceptrear(true);
                }
                if(mat_obj.getDifferent_wheels() == 1){
                    chkAcceptrear.setVisibility(View.VISIBLE);
                    tvAcceptanceMail.setVisibility(View.VISIBLE);
                }
            }

    }
    /**
     * true forces the rear switch on, for restoring; false flips it, for a tap. The result is
     * stored on reparation_obj and drives the checkbox image and llrear.
     */
    private void checkAcceptrear(boolean check){
        if(check) {
            acceptance_rear_method = true;
        }
        else {
            acceptance_rear_method = !acceptance_rear_method;
        }
        reparation_obj.checkAcceptrear_ok = acceptance_rear_method;
        if(acceptance_rear_method){
            chkAcceptrear.setImageResource(R.drawable.checkbox_checked);
            llrear.setVisibility(View.VISIBLE);
        }else{
            chkAcceptrear.setImageResource(R.drawable.checkbox);
            llrear.setVisibility(View.GONE);
        }

    }


    /**
     * True only when all four wheel values, the required spare values and the front dimensions are
     * filled, plus the rear dimensions while llrear is visible. Only emptiness is checked, not the
     * values themselves.
     */
    public boolean checkTyreDimensionsInputs(){
        boolean tyreInputs = false;

        // All four tyres must have a value
        if(etrueda_1_mm.getText().toString().equalsIgnoreCase("")==false
                && etrueda_2_mm.getText().toString().equalsIgnoreCase("")==false
                && etrueda_3_mm.getText().toString().equalsIgnoreCase("")==false
                && etrueda_4_mm.getText().toString().equalsIgnoreCase("")==false){

            // The first spare counts as filled unless its row is VISIBLE and empty, so the
            // INVISIBLE row used for no spare or a kit passes.
            boolean filled_rec = !(rl_rueda_rec.getVisibility()==View.VISIBLE
                    && etrueda_rec_mm.getText().toString().equalsIgnoreCase(""));

            boolean spareTyres;
            // While the second spare row is shown, its text decides the spare result; otherwise
            // the first spare's result is used.
            if(rl_rueda_sec_rec.getVisibility()==View.VISIBLE){
                spareTyres = etrueda_sec_rec_mm.getText().toString().equalsIgnoreCase("")==false;
            } else {
                spareTyres = filled_rec;
            }

            boolean filledDimensions = etWidth.getText().toString().equalsIgnoreCase("")==false
                    && etAspectRatio.getText().toString().equalsIgnoreCase("")==false
                    && etDiameter.getText().toString().equalsIgnoreCase("")==false
                    && etAspectRatio.getText().toString().equalsIgnoreCase("")==false
                    && etLoadIndex.getText().toString().equalsIgnoreCase("")==false
                    && etSpeedRating.getText().toString().equalsIgnoreCase("")==false;

            // Rear fields count only while llrear is VISIBLE; hidden rear fields pass.
            boolean filledRearDimensions = llrear.getVisibility()!=View.VISIBLE
                    || (etRearWidth.getText().toString().equalsIgnoreCase("")==false
                    && etRearAspectRatio.getText().toString().equalsIgnoreCase("")==false
                    && etRearDiameter.getText().toString().equalsIgnoreCase("")==false
                    && etRearAspectRatio.getText().toString().equalsIgnoreCase("")==false
                    && etRearLoadIndex.getText().toString().equalsIgnoreCase("")==false
                    && etRearSpeedRating.getText().toString().equalsIgnoreCase("")==false);

            if(spareTyres && filledDimensions && filledRearDimensions){
                tyreInputs = true;
            }
        }

        return tyreInputs;
    }


    /**
     * Sends vehicle data to the external app. The plate, country, brand, model, year (cast to
     * short) and workfile id as text are packed into an object, serialised with Gson, and passed
     * as the json extra of an ACTION_VIEW intent for a fixed custom URI. The only caller runs it
     * after the package check in getViews.
     */
    private void openCaroolApp() {
        Intent i = new Intent(Intent.ACTION_VIEW);

        CaRoolObject caroolObject = new CaRoolObject();
        caroolObject.setLicense(mat_obj.getPlate());
        caroolObject.setLicenseCountry(Globals.getvCountry());
        caroolObject.setMaker(mat_obj.getBrand());
        caroolObject.setModel(mat_obj.getModel());
        caroolObject.setYear((short)mat_obj.getModelYear());
        caroolObject.setExternalId(Long.toString(recepcion_obj.getWorkfileId()));

        String jsonData =  new Gson().toJson(caroolObject);

        Uri uri = Uri.parse("caroolapp://connected-diagnosis/data");
        i.setData(uri);
        i.putExtra("json", jsonData);
        startActivity(i);
    }

    /**
     * Stores the list reference that onViewCreated uses to fill the brand adapter; it has to be
     * called before the view is created for the brands to appear.
     */
    public void setTyreBrands(ArrayList<TyreBrand> tyreBrands) {
        this.tyreBrands = tyreBrands;
    }
}
