/*
 * Shows and edits the tyre section of a vehicle reception: tread depth for four wheels plus up to
 * two spares, front and optional rear tyre dimensions, a tyre type that picks which depth
 * thresholds apply, and a warning date. onViewCreated binds every view through getViews and wires
 * the listeners, and loadData then restores values from recepcion_obj while bLoading stops
 * saveTyresStatusData from writing back. Every depth change goes through setChangedValue, which
 * colours the wheel, formats its text and caches it in the vRUEDA fields. saveData later copies
 * those fields, the dimension texts and the tyre type code into the main activity's recepcion,
 * flagging a change whenever a value differs. onResume starts a wheel-list sync whose syncDone
 * maps wheel positions onto the reception and then reloads the screen.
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
import ifs.ra.adapters.SpareTyreAdapter;
import ifs.ra.adapters.TyreBrandAdapter;
import ifs.ra.obj.CaRoolObject;
import ifs.ra.obj.CarLog;
import ifs.ra.obj.SpareTyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.WFWheel;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerWFWheelList;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Implements ScrollViewListener so the item container can drive the header and footer arrows and
 * keep the tyre type popup aligned, and SyncHandlerDelegate so syncDone receives the result of the
 * wheel-list sync started in onResume.
 */
public class RuedasFragment extends BaseFragment implements ScrollViewListener, SyncHandlerDelegate {

    /**
     * Side bar whose height is taken from the main activity's bar height in getViews; in
     * right-to-left layouts its horizontal bias is set to 1 so it sits on the other edge.
     */
    private ConstraintLayout clLeftBar;
    private ConstraintLayout clKits;
    private ConstraintLayout clTyres;
    private ConstraintLayout clWinter;
    private ConstraintLayout clBorrar;

    /**
     * Popup holding the tyre type entries. It is used only when bShowTyresMenu is true and is
     * hidden with INVISIBLE, which is the exact value that showTyresMenu and hideTyresMenu test
     * for.
     */
    private ConstraintLayout clMenuTyres;
    private ConstraintLayout clMenuTyresWinter;
    private ConstraintLayout clMenuTyresSand;
    private ConstraintLayout clMenuTyresMud;
    private ConstraintLayout clMenuTyresAllSeasons;

    private ConstraintLayout clTScan;
    private ConstraintLayout clCarool;

    private RelativeLayout rlKits;
    private RelativeLayout rlTyres;
    private RelativeLayout rlInvierno;
    private RelativeLayout rlBorrar;

    private LinearLayout llrear;
    /**
     * Rows holding the spare and second spare depth controls. The spare spinner hides the first
     * with INVISIBLE and the second with GONE, and checkTyreDimensionsInputs reads both
     * visibilities to decide which spare depth is required.
     */
    private LinearLayout rl_rueda_rec, rl_rueda_sec_rec;

    /**
     * Wheel images that setChangedValue swaps to a green, orange or red drawable; the second spare
     * has no image of its own, so only its three colour buttons show its state.
     */
    private ImageView rueda_picker_1, rueda_picker_2,
            rueda_picker_3, rueda_picker_4, rueda_picker_rec;

    private ImageView rueda_picker_add_1, rueda_picker_add_2,
            rueda_picker_add_3, rueda_picker_add_4, rueda_picker_add_rec, rueda_picker_add_sec_rec;

    private ImageView rueda_picker_minus_1, rueda_picker_minus_2,
            rueda_picker_minus_3, rueda_picker_minus_4, rueda_picker_minus_rec, rueda_picker_minus_sec_rec;

    /**
     * Three colour buttons per wheel position; clicking one picks a representative depth for that
     * colour through setChangedValueAvg, and the selected one shows its _sel drawable.
     */
    private ImageView rueda_semafor_green_1, rueda_semafor_green_2,
            rueda_semafor_green_3, rueda_semafor_green_4, rueda_semafor_green_rec, rueda_semafor_green_sec_rec;

    private ImageView rueda_semafor_orange_1, rueda_semafor_orange_2,
            rueda_semafor_orange_3, rueda_semafor_orange_4, rueda_semafor_orange_rec, rueda_semafor_orange_sec_rec;

    private ImageView rueda_semafor_red_1, rueda_semafor_red_2,
            rueda_semafor_red_3, rueda_semafor_red_4, rueda_semafor_red_rec, rueda_semafor_red_sec_rec;

    private TextView tvBtnKits;
    private TextView tvBtnTyres;
    private TextView tvBtnInvierno;
    private TextView tvBtnWarningDate;

    private TextView tvBtnMenuTyresWinter;
    private TextView tvBtnMenuTyresSand;
    private TextView tvBtnMenuTyresMud;
    private TextView tvBtnMenuTyresAllSeasons;

    private TextView tvllegendagreen;
    private TextView tvllegendaorange;
    private TextView tvllegendared;

    private RelativeLayout rlWarningDate;
    private ConstraintLayout clWarningDate;
    private ImageView btnKits;
    private ImageView btnTyres;
    private ImageView btnWinter;
    private ImageView btnWarningDate;
    private ImageView btnRemove;
    private ImageView btnTScan;
    private ImageView btnCarool;

    private ImageView svFooter;
    private ImageView svHeader;

    /**
     * Depth text fields for positions 1 to 6. toggleViews and checkEnableSpareTyres always disable
     * them, so their text changes only through setChangedValue or explicit clears, and
     * loadTyreValue, reapplyDepths and checkTyreDimensionsInputs read it back.
     */
    private EditText etrueda_1_mm, etrueda_2_mm, etrueda_3_mm, etrueda_4_mm, etrueda_rec_mm, etrueda_sec_rec_mm;
    private TextView tvAcceptanceMail;

    /**
     * Front and rear dimension fields; saveData parses width, aspect ratio and diameter as numbers
     * (empty becomes 0) and stores load index and speed rating as plain text.
     */
    private EditText etWidth, etAspectRatio, etDiameter, etLoadIndex, etSpeedRating, etRearWidth, etRearAspectRatio, etRearDiameter, etRearLoadIndex, etRearSpeedRating;
    private ImageView chkAcceptrear;
    private ImageView ivdelete;
    private Spinner spTyreBrand;
    private Spinner spSpareTyre;
    private TyreBrandAdapter tyreBrandsAdapter;
    private SpareTyreAdapter spareTyreAdapter;
    /**
     * Whether the rear dimension block is shown; checkAcceptrear toggles or forces it and mirrors
     * the value into recepcion_obj.checkAcceptrear_ok so state_rear can restore it.
     */
    private boolean acceptance_rear_method = false;

    private View vbFirst;
    private View vbSecond;
    private View vbThird;
    private View vbFourth;
    private View vbLast;
    private ExtendedScrollView svItemsContainer;

    /**
     * Wheel-list sync created on each onResume; syncDone compares the handler it receives with
     * this reference, so a result from any other handler is ignored.
     */
    private SyncHandlerWFWheelList handlerWFWheelList = null;

    /**
     * Tyre type flags. The menu handlers set one and clear the rest, and saveStateInvierno encodes
     * them as 1 winter, 2 sand, 3 mud, 4 all seasons, checked in that order so the first true flag
     * wins.
     */
    private boolean bInvierno = false;
    private boolean bSand = false;
    private boolean bMud = false;
    private boolean bAllSeasons = false;

    /**
     * Cached depth text per position 1 to 6, written by setChangedValue in the format of the
     * active unit system, copied into recepcion by saveTyresStatusData and reset to
     * Globals.vDefaultNeumaticos by the delete dialog.
     */
    private String vRUEDA1 = "", vRUEDA2 = "", vRUEDA3 = "", vRUEDA4 = "", vRUEDAREC = "", vRUEDASECREC = "";

    private String tyreBrand = "";
    /**
     * Brand list that onViewCreated copies into tyreBrandsAdapter once, so setTyreBrands must run
     * before the view is created for the spinner to list any brands.
     */
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();
    /**
     * Assigned at the end of onViewCreated; the many Utils.getMainActivity(frg) calls depend on
     * it, so they are meant for use after that point.
     */
    private RuedasFragment frg = null;

    /**
     * Stays true until loadData has filled the dimension fields, so the text watchers do not jump
     * focus when text is set from code; it becomes false only after that fill.
     */
    private boolean bLoadingTyreValues = true;

    /**
     * Screen aspect ratio; a value of 1.5 or less, for example 1.33 on a 4:3 screen, selects the
     * compact image sizes and label widths.
     */
    private float aspectRatio = 2f;

    /**
     * Kept in the same order as spareTyreAdapter, so a spinner position indexes this list; entries
     * carry ids -1 (no spare), 0 (kit), 1 and optionally 2.
     */
    private final ArrayList<SpareTyre> spareTyres = new ArrayList<>();
    /**
     * Warning date text; an empty string means no date is set and is replaced by a default of
     * today plus 30 days when the date selector opens.
     */
    private String sFechaAviso = "";

    /**
     * True when at least one optional tyre type (winter, sand, mud) is enabled; then the tyre
     * button opens the popup, otherwise a click toggles the type directly.
     */
    private boolean bShowTyresMenu = false;
    /**
     * While true, saveTyresStatusData returns at once, so restoring depths through setChangedValue
     * in loadData does not write them back into recepcion.
     */
    private boolean bLoading = false;
    /**
     * Prevents a second delete dialog from opening; both dialog buttons set it back to true.
     */
    private boolean openfirst = true;

    /**
     * When false, saveData returns at once, so onPause, onStop and the navigation buttons write
     * nothing.
     */
    public boolean bSave = true;
    /**
     * Text length at which the aspect ratio and diameter fields move focus on: 2 by default, 4
     * when the vehicle is a truck.
     */
    private int longetdiameter = 2;
    /**
     * Highlight colour for selected buttons: the brand colour with its alpha component set to 50
     * out of 255, so it renders as a light tint.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);

    /**
     * Reads the screen aspect ratio here, before onViewCreated runs getViews, because getViews
     * uses aspectRatio to choose the dimension label widths.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle savedInstanceState) {

        Utils.activeDendity(getActivity());

        aspectRatio = Utils.getScreenAspectRatio(getActivity());

        View view = inflater.inflate(R.layout.fragment_tyres, group, false);

        return view;

    }

    /**
     * Sets the image's layout width and height from dp values converted by Utils.convertDpToPixel;
     * callers must request a new layout if the view is already laid out.
     */
    private void changeSizeIv(ImageView ivRec, int w, int h) {
        ivRec.getLayoutParams().width = (int) Utils.convertDpToPixel(w, getActivity());
        ivRec.getLayoutParams().height = (int) Utils.convertDpToPixel(h, getActivity());
    }

    /**
     * getViews must run before the adapters are attached, since it is what assigns spTyreBrand,
     * spSpareTyre and every other view field used below.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Globals.loadTyreTreadDepths(1L);

        getViews(view);

        tyreBrandsAdapter = new TyreBrandAdapter(this.getActivity());
        tyreBrandsAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spTyreBrand.setAdapter(tyreBrandsAdapter);
        spTyreBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions match tyreBrands because the adapter is filled from that list
                // in the same order; the size check keeps an empty list from being indexed.
                if (tyreBrands.size() > 0) {
                    tyreBrand = tyreBrands.get(i).getBrand();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ivdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears only the rear dimension fields; saveData later turns the empty width,
                // aspect ratio and diameter into 0 and the empty load index and speed rating into
                // empty strings.
                etRearWidth.setText("");
                etRearAspectRatio.setText("");
                etRearDiameter.setText("");
                etRearLoadIndex.setText("");
                etRearSpeedRating.setText("");

                Utils.forceHideKeyboard(getActivity());

            }
        });

        chkAcceptrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false so each click inverts acceptance_rear_method instead of forcing it
                // on.
                checkAcceptrear(false);
            }
        });

        // Brands are copied into the adapter only here, so later calls to setTyreBrands do not
        // reach the spinner.
        int nTyreBrands = tyreBrands.size();

        for (int i = 0 ; i < nTyreBrands; i++) {
            tyreBrandsAdapter.add(tyreBrands.get(i));
        }
        tyreBrandsAdapter.notifyDataSetChanged();

        // The spare adapter starts empty; LoadSpareTyres fills it during loadData.
        spareTyreAdapter = new SpareTyreAdapter(this.getActivity());
        spareTyreAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spSpareTyre.setAdapter(spareTyreAdapter);

        //Magic números
        if(Utils.getScreenAspectRatio(getActivity())<=1.5){
            // On compact screens the vehicle image shrinks to 466x192 dp and the spare image to
            // 61x61 dp, pushed towards the end with bias 0.99; img1 and img2 move 18 dp down and
            // img3 and img4 18 dp up.
            ImageView imgw = ((ImageView) view.findViewById(R.id.ivVehicleDisplay));
            changeSizeIv(imgw,466,192);
            ImageView imgRec = ((ImageView) view.findViewById(R.id.imgRec));
            changeSizeIv(imgRec,61,61);
            ConstraintLayout.LayoutParams layoutparamsimgrec = (ConstraintLayout.LayoutParams) imgRec.getLayoutParams();
            layoutparamsimgrec.horizontalBias = (float) 0.99;
            imgRec.setLayoutParams(layoutparamsimgrec);
            imgRec.requestLayout();
            ImageView img1 = ((ImageView) view.findViewById(R.id.img1));
            changeSizeIv(img1,67,25);
            img1.setTranslationY(Utils.convertDpToPixel(18,getActivity()));
            ImageView img2 = ((ImageView) view.findViewById(R.id.img2));
            changeSizeIv(img2,67,25);
            img2.setTranslationY(Utils.convertDpToPixel(18,getActivity()));
            ImageView img3 = ((ImageView) view.findViewById(R.id.img3));
            changeSizeIv(img3,67,25);
            img3.setTranslationY(Utils.convertDpToPixel(-18,getActivity()));
            ImageView img4 = ((ImageView) view.findViewById(R.id.img4));
            changeSizeIv(img4,67,25);
            img4.setTranslationY(Utils.convertDpToPixel(-18,getActivity()));
        }

        // Assigned last so every view and adapter exists before code keyed on frg can run.
        frg = this;

    }

    /**
     * Rebuilds the spare options from scratch each load: a capitalised "No" with id -1, the kit
     * with id 0, "1" with id 1, and "2" with id 2 only when Globals.getvSecSpareTyre() is 1, so id
     * always equals position minus 1.
     */
    private void LoadSpareTyres() {

        spareTyreAdapter.clear();
        spareTyres.clear();

        String sNo = this.getString(R.string.no).toLowerCase();
        // Capitalises the first letter of the lower-cased string, for example "NO" becomes "no"
        // and then "No".
        sNo = String.valueOf(sNo.charAt(0)).toUpperCase() + sNo.substring(1,sNo.length());

        SpareTyre spNo = new SpareTyre(sNo);
        spNo.setId(-1);
        spareTyres.add(spNo);
        spareTyreAdapter.add(spNo);

        SpareTyre sp0 = new SpareTyre(this.getString(R.string.title_tyres_spare_kit));
        sp0.setId(0);
        spareTyres.add(sp0);
        spareTyreAdapter.add(sp0);

        SpareTyre sp1 = new SpareTyre("1");
        sp1.setId(1);
        spareTyres.add(sp1);
        spareTyreAdapter.add(sp1);

        if (Globals.getvSecSpareTyre() == 1) {
            SpareTyre sp2 = new SpareTyre("2");
            sp2.setId(2);
            spareTyres.add(sp2);
            spareTyreAdapter.add(sp2);
            spareTyreAdapter.notifyDataSetChanged();
        }

        if (etWidth != null) etWidth.requestFocus();
    }

    /**
     * Enables or disables every editing control; the depth text fields are always disabled
     * whatever the argument, so depths change only through the colour and plus/minus buttons.
     */
    @Override
    public void toggleViews(Boolean enable) {

        clBorrar.setEnabled(enable);
        clWinter.setEnabled(enable);

        etWidth.setEnabled(enable);
        etAspectRatio.setEnabled(enable);
        etDiameter.setEnabled(enable);
        etLoadIndex.setEnabled(enable);
        etSpeedRating.setEnabled(enable);

        etRearWidth.setEnabled(enable);
        etRearAspectRatio.setEnabled(enable);
        etRearDiameter.setEnabled(enable);
        etRearLoadIndex.setEnabled(enable);
        etRearSpeedRating.setEnabled(enable);

        rueda_semafor_green_1.setEnabled(enable);
        rueda_semafor_orange_1.setEnabled(enable);
        rueda_semafor_red_1.setEnabled(enable);

        rueda_picker_add_1.setEnabled(enable);
        rueda_picker_minus_1.setEnabled(enable);

        rueda_picker_1.setEnabled(enable);
        etrueda_1_mm.setEnabled(false);

        rueda_semafor_green_2.setEnabled(enable);
        rueda_semafor_orange_2.setEnabled(enable);
        rueda_semafor_red_2.setEnabled(enable);

        rueda_picker_add_2.setEnabled(enable);
        rueda_picker_minus_2.setEnabled(enable);

        rueda_picker_2.setEnabled(enable);
        etrueda_2_mm.setEnabled(false);

        rueda_semafor_green_3.setEnabled(enable);
        rueda_semafor_orange_3.setEnabled(enable);
        rueda_semafor_red_3.setEnabled(enable);

        rueda_picker_add_3.setEnabled(enable);
        rueda_picker_minus_3.setEnabled(enable);

        rueda_picker_3.setEnabled(enable);
        etrueda_3_mm.setEnabled(false);

        rueda_semafor_green_4.setEnabled(enable);
        rueda_semafor_orange_4.setEnabled(enable);
        rueda_semafor_red_4.setEnabled(enable);

        rueda_picker_add_4.setEnabled(enable);
        rueda_picker_minus_4.setEnabled(enable);

        rueda_picker_4.setEnabled(enable);
        etrueda_4_mm.setEnabled(false);

        rueda_semafor_green_rec.setEnabled(enable);
        rueda_semafor_orange_rec.setEnabled(enable);
        rueda_semafor_red_rec.setEnabled(enable);

        rueda_picker_add_rec.setEnabled(enable);
        rueda_picker_minus_rec.setEnabled(enable);

        rueda_picker_rec.setEnabled(enable);
        etrueda_rec_mm.setEnabled(false);

        // The second spare controls and row are shown only when the vehicle's spare tyre id is
        // above 1, matching the "2" spinner option.
        if (mat_obj != null && mat_obj.getSpareTyre() > 1 ) {

            rueda_semafor_green_sec_rec.setEnabled(enable);
            rueda_semafor_orange_sec_rec.setEnabled(enable);
            rueda_semafor_red_sec_rec.setEnabled(enable);

            rueda_picker_add_sec_rec.setEnabled(enable);
            rueda_picker_minus_sec_rec.setEnabled(enable);

            etrueda_sec_rec_mm.setEnabled(false);

            if (rl_rueda_sec_rec != null ) rl_rueda_sec_rec.setVisibility(View.VISIBLE);
        } else {
            if (rl_rueda_sec_rec != null )rl_rueda_sec_rec.setVisibility(View.GONE);
        }

        // Also swaps the spinner background between its normal and disabled drawables.
        setSpinnerSpareEnabled(spSpareTyre,enable);

    }


    //Añadir nuevos botones aquí
    @Override
    public void getViews(View view) {
        clLeftBar = (ConstraintLayout) view.findViewById(R.id.rlSideBar);

        clKits = (ConstraintLayout) view.findViewById(R.id.clKits);
        rlKits = (RelativeLayout) view.findViewById(R.id.rlKits);
        clTyres = (ConstraintLayout) view.findViewById(R.id.clTyres);
        rlTyres = (RelativeLayout) view.findViewById(R.id.rlTyres);
        clWinter = (ConstraintLayout) view.findViewById(R.id.clWinter);
        rlInvierno = (RelativeLayout) view.findViewById(R.id.rlInvierno);
        clBorrar = (ConstraintLayout) view.findViewById(R.id.clBorrar);
        rlBorrar = (RelativeLayout) view.findViewById(R.id.rlBorrar);
        clWarningDate = (ConstraintLayout) view.findViewById(R.id.clWarningDate);
        rlWarningDate = (RelativeLayout) view.findViewById(R.id.rlWarningDate);

        btnKits = (ImageView) view.findViewById(R.id.btnKits);
        btnTyres = (ImageView) view.findViewById(R.id.btnTyres);
        btnWinter = (ImageView) view.findViewById(R.id.btnWinter);
        btnWarningDate = (ImageView) view.findViewById(R.id.btnWarningDate);
        btnRemove = (ImageView) view.findViewById(R.id.btnRemove);
        btnTScan = (ImageView) view.findViewById(R.id.btnTScan);
        btnCarool = (ImageView) view.findViewById(R.id.btnCarool);

        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnTScan, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        vbFirst = view.findViewById(R.id.vbFirst);
        vbSecond = view.findViewById(R.id.vbSecond);
        vbThird = view.findViewById(R.id.vbThird);
        vbFourth = view.findViewById(R.id.vbFourth);
        vbLast = view.findViewById(R.id.vbLast);

        // The all-seasons option is always counted
        int menuTyresCount = 1;
        if (Globals.getvTyresWinter() == 1) menuTyresCount++;
        if (Globals.getvTyresSand() == 1) menuTyresCount++;
        if (Globals.getvTyresMud() == 1) menuTyresCount++;

        // For example, if only winter is enabled the count is 2 and the popup menu is used; with
        // none enabled the count stays 1 and the tyre button toggles directly.
        this.bShowTyresMenu = (menuTyresCount > 1);

        if (menuTyresCount == 0) clWinter.setVisibility(View.GONE);
        else clWinter.setVisibility(View.VISIBLE);

        clMenuTyres = (ConstraintLayout) view.findViewById(R.id.clMenuTyres);
        clMenuTyresWinter = (ConstraintLayout) view.findViewById(R.id.clMenuTyresWinter);
        clMenuTyresSand = (ConstraintLayout) view.findViewById(R.id.clMenuTyresSand);
        clMenuTyresMud = (ConstraintLayout) view.findViewById(R.id.clMenuTyresMud);
        clMenuTyresAllSeasons = (ConstraintLayout) view.findViewById(R.id.clMenuTyresAllSeasons);

        clTScan = (ConstraintLayout) view.findViewById(R.id.clTScan);
        clCarool = (ConstraintLayout) view.findViewById(R.id.clCarool);

        // Each optional entry is shown or hidden together with its divider view so no orphan
        // separators remain.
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

        tvBtnInvierno = (TextView) view.findViewById(R.id.tvBtnInvierno);
        clWinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showTyresMenu decides between toggling the tyre type directly and opening or
                // closing the popup, based on bShowTyresMenu.
                showTyresMenu();
            }
        });

        tvBtnMenuTyresWinter = (TextView) view.findViewById(R.id.tvBtnMenuTyresWinter);
        tvBtnMenuTyresSand = (TextView) view.findViewById(R.id.tvBtnMenuTyresSand);
        tvBtnMenuTyresMud = (TextView) view.findViewById(R.id.tvBtnMenuTyresMud);
        tvBtnMenuTyresAllSeasons = (TextView) view.findViewById(R.id.tvBtnMenuTyresAllSeasons);

        // Resizes the top compound drawable of each button label, but only on tablets between 600
        // and 720 wide.
        changeViewDrawable(tvBtnMenuTyresWinter);
        changeViewDrawable(tvBtnMenuTyresSand);
        changeViewDrawable(tvBtnMenuTyresMud);
        changeViewDrawable(tvBtnMenuTyresAllSeasons);

        changeViewDrawable((TextView) view.findViewById(R.id.tvBtnKits));
        changeViewDrawable((TextView) view.findViewById(R.id.tvBtnTyres));
        changeViewDrawable((TextView) view.findViewById(R.id.tvBtnInvierno));
        changeViewDrawable((TextView) view.findViewById(R.id.tvBtnWarningDate));
        changeViewDrawable((TextView) view.findViewById(R.id.tvBtnRemove));

        clMenuTyresWinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets every entry first so that setMenuTyresState below leaves only this entry
                // highlighted; it receives the negated flag because the flag is flipped
                // afterwards.
                disableMenuTyresState();
                setLegend(bInvierno ? 1 : 0);
                setMenuTyresState(!bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                bInvierno = !bInvierno;
                bSand = false;
                bMud = false;
                bAllSeasons = false;
                clMenuTyres.setVisibility(View.INVISIBLE);
                // Shows the thresholds for the new state: 1 if winter is now on, otherwise the
                // default legend.
                setLegend(bInvierno ? 1 : 0);
                // Re-runs each non-empty depth through setChangedValue so the wheel colours follow
                // the winter thresholds; this is the same work reapplyDepths does for the other
                // entries.
                String d1_str = etrueda_1_mm.getText().toString().replace(",", ".");
                if (!d1_str.equalsIgnoreCase("")) {
                    double d1 = Utils.parseTyreValue(d1_str);
                    setChangedValue(1, d1);
                }
                String d2_str = etrueda_2_mm.getText().toString().replace(",", ".");
                if (!d2_str.equalsIgnoreCase("")) {
                    double d2 = Utils.parseTyreValue(d2_str);
                    setChangedValue(2, d2);
                }
                String d3_str = etrueda_3_mm.getText().toString().replace(",", ".");
                if (!d3_str.equalsIgnoreCase("")) {
                    double d3 = Utils.parseTyreValue(d3_str);
                    setChangedValue(3, d3);
                }
                String d4_str = etrueda_4_mm.getText().toString().replace(",", ".");
                if (!d4_str.equalsIgnoreCase("")) {
                    double d4 = Utils.parseTyreValue(d4_str);
                    setChangedValue(4, d4);
                }
                String d5_str = etrueda_rec_mm.getText().toString().replace(",", ".");
                if (!d5_str.equalsIgnoreCase("")) {
                    double d5 = Utils.parseTyreValue(d5_str);
                    setChangedValue(5, d5);
                }
                String d6_str = etrueda_sec_rec_mm.getText().toString();
                d6_str = d6_str.replace(",", ".");
                if (!d6_str.equalsIgnoreCase("")) {
                    double d6 = Utils.parseTyreValue(d6_str);
                    setChangedValue(6, d6);
                }
                // Writes the new tyre type code into recepcion immediately rather than waiting for
                // saveData.
                saveStateInvierno();
            }

        });

        // Same sequence as the winter entry with code 2; reapplyDepths recolours the wheels
        // against the sand thresholds.
        clMenuTyresSand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableMenuTyresState();
                setMenuTyresState(!bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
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

        // Same sequence with code 3 and the mud thresholds.
        clMenuTyresMud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableMenuTyresState();
                setMenuTyresState(!bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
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

        // Same sequence with code 4 and the all seasons thresholds.
        clMenuTyresAllSeasons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableMenuTyresState();
                setMenuTyresState(!bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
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

        // Opens the report URL from recepcion_obj.getTScanReport() with an ACTION_VIEW intent;
        // setTSCanVisibility hides this button when the report is an empty string.
        clTScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(recepcion_obj.getTScanReport()));
                startActivity(browserIntent);
            }
        });

        clTScan.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));

        // The button is shown only when Globals.getvCarool returns 1.
        if (Globals.getvCarool(getActivity()) == 1) {
            clCarool.setVisibility(View.VISIBLE);
        } else
        clCarool.setVisibility(View.GONE);

        clCarool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks that the external app's package is installed before launching it;
                // otherwise a message is shown and no intent is sent.
                if (!Utils.isPackageInstalled(getActivity(), "com.carooltruck")) {
                    Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
                } else {
                    openCaroolApp();
                }

            }
        });

        clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));

        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));

        clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));

        // Each wheel group is a LinearLayout whose child 0 holds the green, orange and red buttons
        // and whose child 1 holds plus, depth text and minus, in that order; the casts depend on
        // it.
        rueda_picker_1 = ((ImageView) view.findViewById(R.id.img1));
        LinearLayout rueda1_view = ((LinearLayout) view.findViewById(R.id.rueda1_view));
        LinearLayout rueda1v = ((LinearLayout) rueda1_view.getChildAt(0));
        LinearLayout rueda1v2 = ((LinearLayout) rueda1_view.getChildAt(1));
        rueda_semafor_green_1 = ((ImageView) rueda1v.getChildAt(0));
        rueda_semafor_orange_1 = ((ImageView) rueda1v.getChildAt(1));
        rueda_semafor_red_1 = ((ImageView) rueda1v.getChildAt(2));

        rueda_picker_add_1 = ((ImageView) rueda1v2.getChildAt(0));
        etrueda_1_mm = ((EditText) rueda1v2.getChildAt(1));
        rueda_picker_minus_1 = ((ImageView) rueda1v2.getChildAt(2));

        rueda_semafor_green_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colour buttons pass code 1 for green, 2 for orange and 3 for red;
                // setChangedValueAvg turns that into a depth for the current tyre type.
                setChangedValueAvg(1, 1);
                hideTyresMenu();
            }
        });

        rueda_semafor_orange_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(1, 2);
                hideTyresMenu();
            }
        });

        rueda_semafor_red_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(1, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus and minus compute the stepped value with loadTyreValue from the current
                // text, then setChangedValue recolours the wheel and rewrites the text.
                setChangedValue(1, loadTyreValue(etrueda_1_mm, true));
            }
        });

        rueda_picker_minus_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm, false));
            }
        });

        // Wheel 2 follows the same layout and listener pattern with position 2.
        rueda_picker_2 = ((ImageView) view.findViewById(R.id.img2));
        LinearLayout rueda2_view = ((LinearLayout) view.findViewById(R.id.rueda2_view));
        LinearLayout rueda2v = ((LinearLayout) rueda2_view.getChildAt(0));
        LinearLayout rueda2v2 = ((LinearLayout) rueda2_view.getChildAt(1));
        rueda_semafor_green_2 = ((ImageView) rueda2v.getChildAt(0));
        rueda_semafor_orange_2 = ((ImageView) rueda2v.getChildAt(1));
        rueda_semafor_red_2 = ((ImageView) rueda2v.getChildAt(2));

        rueda_picker_add_2 = ((ImageView) rueda2v2.getChildAt(0));
        etrueda_2_mm = ((EditText) rueda2v2.getChildAt(1));
        rueda_picker_minus_2 = ((ImageView) rueda2v2.getChildAt(2));

        rueda_semafor_green_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(2, 1);
                hideTyresMenu();
            }
        });

        rueda_semafor_orange_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(2, 2);
                hideTyresMenu();
            }
        });

        rueda_semafor_red_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(2, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm, true));
            }
        });

        rueda_picker_minus_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm, false));
            }
        });

        // Wheel 3, position 3.
        rueda_picker_3 = ((ImageView) view.findViewById(R.id.img3));
        LinearLayout rueda3_view = ((LinearLayout) view.findViewById(R.id.rueda3_view));
        LinearLayout rueda3v = ((LinearLayout) rueda3_view.getChildAt(0));
        LinearLayout rueda3v2 = ((LinearLayout) rueda3_view.getChildAt(1));
        rueda_semafor_green_3 = ((ImageView) rueda3v.getChildAt(0));
        rueda_semafor_orange_3 = ((ImageView) rueda3v.getChildAt(1));
        rueda_semafor_red_3 = ((ImageView) rueda3v.getChildAt(2));
        rueda_picker_add_3 = ((ImageView) rueda3v2.getChildAt(0));
        etrueda_3_mm = ((EditText) rueda3v2.getChildAt(1));
        rueda_picker_minus_3 = ((ImageView) rueda3v2.getChildAt(2));

        rueda_semafor_green_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(3, 1);
                hideTyresMenu();
            }
        });

        rueda_semafor_orange_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(3, 2);
                hideTyresMenu();
            }
        });

        rueda_semafor_red_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(3, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(3, loadTyreValue(etrueda_3_mm, true));
            }
        });

        rueda_picker_minus_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(3, loadTyreValue(etrueda_3_mm, false));
            }
        });

        // Wheel 4, position 4.
        rueda_picker_4 = ((ImageView) view.findViewById(R.id.img4));
        LinearLayout rueda4_view = ((LinearLayout) view.findViewById(R.id.rueda4_view));
        LinearLayout rueda4v = ((LinearLayout) rueda4_view.getChildAt(0));
        LinearLayout rueda4v2 = ((LinearLayout) rueda4_view.getChildAt(1));
        rueda_semafor_green_4 = ((ImageView) rueda4v.getChildAt(0));
        rueda_semafor_orange_4 = ((ImageView) rueda4v.getChildAt(1));
        rueda_semafor_red_4 = ((ImageView) rueda4v.getChildAt(2));
        rueda_picker_add_4 = ((ImageView) rueda4v2.getChildAt(0));
        etrueda_4_mm = ((EditText) rueda4v2.getChildAt(1));
        rueda_picker_minus_4 = ((ImageView) rueda4v2.getChildAt(2));

        rueda_semafor_green_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(4, 1);
                hideTyresMenu();
            }
        });

        rueda_semafor_orange_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(4, 2);
                hideTyresMenu();
            }
        });

        rueda_semafor_red_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(4, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(4, loadTyreValue(etrueda_4_mm, true));
            }
        });

        rueda_picker_minus_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(4, loadTyreValue(etrueda_4_mm, false));
            }
        });

        // The spare wheel uses position 5 and its row is kept in rl_rueda_rec so the spinner can
        // hide it.
        rueda_picker_rec = ((ImageView) view.findViewById(R.id.imgRec));
        rl_rueda_rec = ((LinearLayout) view.findViewById(R.id.ruedaRec_view));
        LinearLayout rueda_rec_view = ((LinearLayout) rl_rueda_rec.getChildAt(0));
        LinearLayout rueda_rec_view2 = ((LinearLayout) rl_rueda_rec.getChildAt(1));
        rueda_semafor_green_rec = ((ImageView) rueda_rec_view.getChildAt(0));
        rueda_semafor_orange_rec = ((ImageView) rueda_rec_view.getChildAt(1));
        rueda_semafor_red_rec = ((ImageView) rueda_rec_view.getChildAt(2));
        rueda_picker_add_rec = ((ImageView) rueda_rec_view2.getChildAt(0));
        etrueda_rec_mm = ((EditText) rueda_rec_view2.getChildAt(1));
        rueda_picker_minus_rec = ((ImageView) rueda_rec_view2.getChildAt(2));

        rueda_semafor_green_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(5, 1);
                hideTyresMenu();
            }
        });

        rueda_semafor_orange_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(5, 2);
                hideTyresMenu();
            }
        });

        rueda_semafor_red_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(5, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(5, loadTyreValue(etrueda_rec_mm, true));
            }
        });

        rueda_picker_minus_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(5, loadTyreValue(etrueda_rec_mm, false));
            }
        });

        // The second spare uses position 6; it has no picker image, only the colour buttons, plus,
        // text and minus.
        rl_rueda_sec_rec = ((LinearLayout) view.findViewById(R.id.ruedaSecRec_view));
        LinearLayout rueda_sec_rec_view = ((LinearLayout) rl_rueda_sec_rec.getChildAt(0));
        LinearLayout rueda_sec_rec_view2 = ((LinearLayout) rl_rueda_sec_rec.getChildAt(1));
        rueda_semafor_green_sec_rec = ((ImageView) rueda_sec_rec_view.getChildAt(0));
        rueda_semafor_orange_sec_rec = ((ImageView) rueda_sec_rec_view.getChildAt(1));
        rueda_semafor_red_sec_rec = ((ImageView) rueda_sec_rec_view.getChildAt(2));
        rueda_picker_add_sec_rec = ((ImageView) rueda_sec_rec_view2.getChildAt(0));
        etrueda_sec_rec_mm = ((EditText) rueda_sec_rec_view2.getChildAt(1));
        rueda_picker_minus_sec_rec = ((ImageView) rueda_sec_rec_view2.getChildAt(2));

        rueda_semafor_green_sec_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(6, 1);
                hideTyresMenu();
            }
        });

        rueda_semafor_orange_sec_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(6, 2);
                hideTyresMenu();
            }
        });

        rueda_semafor_red_sec_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValueAvg(6, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_sec_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(6, loadTyreValue(etrueda_sec_rec_mm, true));
            }
        });

        rueda_picker_minus_sec_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChangedValue(6, loadTyreValue(etrueda_sec_rec_mm, false));
            }
        });

        clBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openfirst is cleared before the dialog opens so repeated taps cannot stack
                // dialogs; the popup is closed first if it is showing.
                if (openfirst) {
                    if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE)
                        clMenuTyres.setVisibility(View.INVISIBLE);
                    openfirst = false;
                    showDeleteDialog();
                }
            }
        });

        tvBtnWarningDate = (TextView) view.findViewById(R.id.tvBtnWarningDate);

        TextView tvDimensions = (TextView) view.findViewById(R.id.tvDimensions);
        tvDimensions.setText(getResources().getString(R.string.title_dimensions));
        Utils.textViewUpperCase(tvDimensions);

        TextView tvRearDimensions = (TextView) view.findViewById(R.id.tvRearDimensions);
        tvRearDimensions.setText(getResources().getString(R.string.title_rear_dimensions));
        Utils.textViewUpperCase(tvRearDimensions);

        //Magic numbers
        if (aspectRatio <= 1.5) {
            // setWidth takes pixels here: 250 on compact screens, 240 otherwise.
            tvDimensions.setWidth(250);
            tvRearDimensions.setWidth(250);
        } else {
            tvDimensions.setWidth(240);
            tvRearDimensions.setWidth(240);
        }

        etWidth = (EditText) view.findViewById(R.id.etWidth);
        etAspectRatio = (EditText) view.findViewById(R.id.etAspectRatio);
        etDiameter = (EditText) view.findViewById(R.id.etDiameter);
        etLoadIndex = (EditText) view.findViewById(R.id.etLoadIndex);
        etSpeedRating = (EditText) view.findViewById(R.id.etSpeedRating);
        // Forces typed speed ratings to upper case.
        Utils.setFilter(etSpeedRating,new InputFilter.AllCaps());

        tvAcceptanceMail = (TextView) view.findViewById(R.id.tvAcceptanceMail);
        llrear = (LinearLayout) view.findViewById(R.id.rear_tyres);
        chkAcceptrear = (ImageView) view.findViewById(R.id.chkAcceptrear);
        ivdelete = (ImageView) view.findViewById(R.id.ivdelete);
        etRearWidth = (EditText) view.findViewById(R.id.etRearWidth);
        etRearAspectRatio = (EditText) view.findViewById(R.id.etRearAspectRatio);
        etRearDiameter = (EditText) view.findViewById(R.id.etRearDiameter);
        etRearLoadIndex = (EditText) view.findViewById(R.id.etRearLoadIndex);
        etRearSpeedRating = (EditText) view.findViewById(R.id.etRearSpeedRating);
        Utils.setFilter(etRearSpeedRating,new InputFilter.AllCaps());

        // For trucks the diameter accepts decimals and the aspect ratio and diameter advance focus
        // only after four characters; other vehicles keep the two-character limit enforced in the
        // diameter watchers below.
        if (mat_obj != null){
            state_rear();
            if (mat_obj.getVehicleTypeId()==Globals.VEHICLE_TYPE_TRUCK){
                longetdiameter = 4;
                Utils.setDecimalFilterOnly(etDiameter,2,1);
                etDiameter.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                etDiameter.setMaxWidth(2);
            }
        }

        etWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Moves to the aspect ratio once the width has three characters, for example
                // "205", but not while loadData is setting values.
                if (etWidth.getText().toString().length() == 3 && !bLoadingTyreValues) {
                    etAspectRatio.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etWidth.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus();
                    etAspectRatio.requestFocus();
                }

                // Returning true consumes every editor action, not only Next, so no default IME
                // handling runs for this field.
                return true;
            }
        });

        etAspectRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Advances when the length equals longetdiameter, for example "55" on a car or a
                // four-character value on a truck.
                if (etAspectRatio.getText().toString().length() == longetdiameter && !bLoadingTyreValues) {
                    etDiameter.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etAspectRatio.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus();
                    etDiameter.requestFocus();
                }

                return true;
            }
        });

        etDiameter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // i2 is the number of characters just inserted; on non-trucks an insert of more
                // than two, such as pasting "165", is replaced by its first two characters "16".
                // The replacement fires this watcher again with a count of 2, so it does not loop.
                if (mat_obj != null && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRUCK) {
                    if (i2 > 2) {
                        etDiameter.setText(charSequence.subSequence(0, 2));
                    }
                }

                if (etDiameter.getText().toString().length() == longetdiameter && !bLoadingTyreValues) {
                    etLoadIndex.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etDiameter.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus();
                    etLoadIndex.requestFocus();
                }

                return true;
            }
        });

        etLoadIndex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Moves to the speed rating only when the load index text is exactly seven
                // characters long; shorter entries rely on the keyboard's Next action.
                if (etLoadIndex.getText().toString().length() == 7 && !bLoadingTyreValues) {
                    etSpeedRating.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etLoadIndex.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus();
                    etSpeedRating.requestFocus();
                }

                return true;
            }
        });

        etSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the speed rating loses focus, focus moves to the first depth field and the
                // keyboard is hidden, so the form does not keep a text field active.
                if (!b) {
                    etrueda_1_mm.setFocusable(true);
                    etrueda_1_mm.requestFocus();
                    Utils.forceHideKeyboard(getActivity());
                }
            }
        });

        // The rear dimension fields repeat the front field rules: three characters for width,
        // longetdiameter for aspect ratio and diameter, seven for load index.
        etRearWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (etRearWidth.getText().toString().length() == 3 && !bLoadingTyreValues) {
                    etRearAspectRatio.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etRearWidth.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus();
                    etRearAspectRatio.requestFocus();
                }

                return true;
            }
        });

        etRearAspectRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (etRearAspectRatio.getText().toString().length() == longetdiameter && !bLoadingTyreValues) {
                    etRearDiameter.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etRearAspectRatio.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus();
                    etRearDiameter.requestFocus();
                }

                return true;
            }
        });

        etRearDiameter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same two-character cut as the front diameter, for non-truck vehicles only.
                if (mat_obj != null && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRUCK) {
                    if (i2 > 2) {
                        etRearDiameter.setText(charSequence.subSequence(0, 2));
                    }
                }

                if (etRearDiameter.getText().toString().length() == longetdiameter && !bLoadingTyreValues) {
                    etRearLoadIndex.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etRearDiameter.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus();
                    etRearLoadIndex.requestFocus();
                }

                return true;
            }
        });

        etRearLoadIndex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (etRearLoadIndex.getText().toString().length() == 7 && !bLoadingTyreValues) {
                    etRearSpeedRating.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etRearLoadIndex.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus();
                    etRearSpeedRating.requestFocus();
                }

                return true;
            }
        });

        etRearSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    etrueda_1_mm.setFocusable(true);
                    etrueda_1_mm.requestFocus();
                    Utils.forceHideKeyboard(getActivity());
                }
            }
        });


        // The spinners are bound at the end of getViews; onViewCreated attaches their adapters
        // right after this method returns.
        spTyreBrand = (Spinner) view.findViewById(R.id.spTyreBrand);
        spSpareTyre = (Spinner) view.findViewById(R.id.spSpareTyre);

        tvBtnKits = (TextView) view.findViewById(R.id.tvBtnKits);

        // Local copy of this used inside the click listeners; it shadows the field of the same
        // name.
        final BaseFragment frg = this;
        clKits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE)
                    clMenuTyres.setVisibility(View.INVISIBLE);
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Kits ", Globals.getvUser(), "RuedasFragment"), "RuedasFragment", Utils.getMainActivity(RuedasFragment.this), Utils.getMainActivity(RuedasFragment.this));
                // Saves before navigating so the edits on this screen reach recepcion before the
                // kits screen is shown.
                saveData();
                Utils.getMainActivity(frg).showKitsTipo(3);

            }
        });

        tvBtnTyres = (TextView) view.findViewById(R.id.tvBtnTyres);

        clTyres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE)
                    clMenuTyres.setVisibility(View.INVISIBLE);
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Tyres ", Globals.getvUser(), "RuedasFragment"), "RuedasFragment", Utils.getMainActivity(RuedasFragment.this), Utils.getMainActivity(RuedasFragment.this));
                saveData();
                // Same save-then-navigate order for the tyres screen.
                Utils.getMainActivity(frg).showTyres();

            }
        });

        clTyres.setVisibility(View.VISIBLE);

        clWarningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE)
                    clMenuTyres.setVisibility(View.INVISIBLE);

                // The global flag is cleared when the selector opens and set back in
                // onActivityResult, so a second tap cannot start a second selector.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {

                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(getActivity(), DateSelector.class);
                    Bundle b = new Bundle();
                    b.putBoolean("VISIBLEBORRAR", true);

                    String sDefaultDate = sFechaAviso;

                    if (sDefaultDate.equals("")) {

                        //Default 30 days.
                        Calendar today = Calendar.getInstance();
                        today.add(Calendar.DATE, 30);

                        // The default is formatted with Utils.getStringDateFormat so it uses the
                        // same text form as stored dates.
                        Date newDate = today.getTime();
                        sDefaultDate = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), newDate);

                    }

                    b.putString("fecha", sDefaultDate);
                    b.putString("title", getString(R.string.title_fecha_aviso));
                    b.putInt("code", 75);
                    // Passes whether the reception is editable; onActivityResult also ignores any
                    // result when it is not.
                    b.putBoolean("editable", recepcion_obj.isEditable());
                    intent.putExtras(b);

                    startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
                }

            }
        });

        tvllegendagreen = (TextView) view.findViewById(R.id.tvllegendagreen);
        tvllegendaorange = (TextView) view.findViewById(R.id.tvllegendaorange);
        tvllegendared = (TextView) view.findViewById(R.id.tvllegendared);

        View row = view.findViewById(R.id.hlbottom);
        row.setBackgroundColor(Theme.getSecondaryColor());

        // Each side-bar item gets the activity's item height minus 1 pixel; when that is 0 or less
        // the layout's own heights are kept.
        int iHeight = Utils.getItemHeight(Utils.getMainActivity(this)) - 1;
        int iWidth = Utils.getItemWidth(Utils.getMainActivity(this));

        if (iHeight > 0) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iHeight);

            clKits.setLayoutParams(params);
            clKits.requestLayout();

            clTyres.setLayoutParams(params);
            clTyres.requestLayout();

            clWinter.setLayoutParams(params);
            clWinter.requestLayout();

            clWarningDate.setLayoutParams(params);
            clWarningDate.requestLayout();

            clTScan.setLayoutParams(params);
            clTScan.requestLayout();

            clCarool.setLayoutParams(params);
            clCarool.requestLayout();

            clBorrar.setLayoutParams(params);
            clBorrar.requestLayout();

        }

        ConstraintLayout.LayoutParams paramsClSideBar = (ConstraintLayout.LayoutParams)clLeftBar.getLayoutParams();
        paramsClSideBar.height = Utils.getMainActivity(this).getBarHeight();
        clLeftBar.setLayoutParams(paramsClSideBar);

        // In right-to-left layouts the side bar and vehicle image shift by bias, and the spare
        // wheel block is reconnected between guideline5 and the vehicle image through a
        // ConstraintSet applied to clMain.
        if (Utils.isRTL()){

                ConstraintLayout.LayoutParams layoutparamsParent = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
                layoutparamsParent.horizontalBias = 1;
                clLeftBar.setLayoutParams(layoutparamsParent);
                clLeftBar.requestLayout();

                ImageView ivVehicle = view.findViewById(R.id.ivVehicleDisplay);
                ConstraintLayout.LayoutParams layoutparamsVehicle = (ConstraintLayout.LayoutParams) ivVehicle.getLayoutParams();
                layoutparamsVehicle.horizontalBias = (float) 0.9;
                ivVehicle.setLayoutParams(layoutparamsVehicle);
                ivVehicle.requestLayout();
                ConstraintLayout.LayoutParams layoutparamsRueda = (ConstraintLayout.LayoutParams) view.findViewById(R.id.clRuedaRec).getLayoutParams();
                layoutparamsRueda.horizontalBias = (float) 1;
                layoutparamsRueda.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                view.findViewById(R.id.clRuedaRec).setLayoutParams(layoutparamsRueda);
                view.findViewById(R.id.clRuedaRec).requestLayout();
                ConstraintLayout ctParent = view.findViewById(R.id.clMain);
                Guideline gl = view.findViewById(R.id.guideline5);
                ConstraintSet set = new ConstraintSet();
                set.clone(ctParent);
                set.connect(R.id.clRuedaRec, ConstraintSet.END, ivVehicle.getId() , ConstraintSet.START );
                set.connect(R.id.clRuedaRec, ConstraintSet.START, gl.getId() , ConstraintSet.END );
                set.applyTo(ctParent);
            }

        int menuHeightDecPx = (int)getResources().getDimension(R.dimen.MenuDimensionLine); //Menu height
        // Menu entries use the item height minus the MenuDimensionLine dimension, for example 100
        // - 2 = 98 pixels.
        int finalHeightMenu = iHeight - menuHeightDecPx;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) clMenuTyresAllSeasons.getLayoutParams();
        params.width = iWidth;
        params.height = finalHeightMenu; //Menu height
        clMenuTyres.setMinWidth(iWidth);
        clMenuTyres.setMinHeight(finalHeightMenu); //Menu height
        clMenuTyresWinter.setMinHeight(finalHeightMenu); //Menu height
        clMenuTyresWinter.setMinWidth(iWidth);
        clMenuTyresSand.setMinHeight(finalHeightMenu);
        clMenuTyresSand.setMinWidth(iWidth);
        clMenuTyresMud.setMinWidth(iWidth);
        clMenuTyresMud.setMinHeight(finalHeightMenu);
        clMenuTyresAllSeasons.setLayoutParams(params);
        clMenuTyresAllSeasons.requestLayout();

        svFooter = (ImageView) view.findViewById(R.id.svFooter);
        svHeader = (ImageView) view.findViewById(R.id.svHeader);

        if (menuTyresCount == 0){
            svFooter.setVisibility(View.GONE);
            svHeader.setVisibility(View.GONE);
        }
        svItemsContainer = view.findViewById(R.id.svItemsContainer);
        // Scroll events drive onScrollChanged, which toggles the header and footer and moves the
        // popup with the tyre type button.
        svItemsContainer.setScrollViewListener(this);

        // The brand spinner and its label are hidden, though the selection listener and loadData
        // still keep tyreBrand updated.
        spTyreBrand.setVisibility(View.GONE);
        TextView tvTyreBrand = view.findViewById(R.id.tvTyreBrand);
        tvTyreBrand.setVisibility(View.GONE);

        changeIconsSize();

        setBrandColor();

        if (etWidth != null) etWidth.requestFocus();

    }

    /**
     * Resets the widgets, then, for a saved vehicle and reception, restores spare choice, depths,
     * dimensions, tyre type and button states from recepcion_obj; otherwise it disables editing.
     * bLoading is set just after initializeData and cleared at the end.
     */
    @Override
    public void loadData() {

        initializeData();

        this.bLoading = true;

        if (mat_obj != null && mat_obj.getId() > 0 && recepcion_obj != null && !recepcion_obj.getId().equalsIgnoreCase("")) {

            // Registered here rather than in onViewCreated, so it reacts to the selection set
            // further down as well as to user changes.
            spSpareTyre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (spareTyres.size() > 0) {
                        Integer spareTyreId = spareTyres.get(i).getId();

                        if (mat_obj != null) mat_obj.setSpareTyre(spareTyreId);

                        // Position 2 or higher means spare "1" or "2" is chosen, so the stored
                        // spare depth is restored; position 3 (id 2) also restores the second
                        // spare depth.
                        if (i > 1) { // We have a valid rear spare tyre depth to set
                            if (recepcion_obj.getRuedaRec_mm() != null && !recepcion_obj.getRuedaRec_mm().isEmpty()) {
                                setChangedValue(5, Double.parseDouble(recepcion_obj.getRuedaRec_mm()));
                            }

                            if (i > 2) {
                                if (recepcion_obj.getSecSpareTyre() != null && !recepcion_obj.getSecSpareTyre().isEmpty()) {
                                    setChangedValue(6, Double.parseDouble(recepcion_obj.getSecSpareTyre()));
                                }
                            }
                        }

                        // The second spare row is shown only for id 2; ids -1 and 0 also clear and
                        // disable the spare controls and hide the spare row with INVISIBLE, which
                        // keeps its space.
                        if (spareTyreId > 1) {
                            if (rl_rueda_sec_rec != null)
                                rl_rueda_sec_rec.setVisibility(View.VISIBLE);
                        } else {
                            if (rl_rueda_sec_rec != null)
                                rl_rueda_sec_rec.setVisibility(View.GONE);
                        }

                        if (spareTyreId < 1) {
                            checkEnableSpareTyres(false);
                            rl_rueda_rec.setVisibility(View.INVISIBLE);
                        } else {
                            checkEnableSpareTyres(true);
                            rl_rueda_rec.setVisibility(View.VISIBLE);
                        }
                        changeSpareTyreImage(spareTyreId);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            LoadSpareTyres();
            setTSCanVisibility();

            toggleViews(recepcion_obj.isEditable());

            // Decodes the stored tyre type code; any value other than 1 to 4 leaves every flag
            // false.
            bInvierno = recepcion_obj.getInvierno() == 1;
            bSand = recepcion_obj.getInvierno() == 2;
            bMud = recepcion_obj.getInvierno() == 3;
            bAllSeasons = recepcion_obj.getInvierno() == 4;

            // Null depths become empty strings and commas become dots so parsing and saving see
            // one decimal form, for example "4,5" becomes "4.5".
            vRUEDA1 = recepcion_obj.getRueda1_mm() == null ? "" : recepcion_obj.getRueda1_mm();
            vRUEDA2 = recepcion_obj.getRueda2_mm() == null ? "" : recepcion_obj.getRueda2_mm();
            vRUEDA3 = recepcion_obj.getRueda3_mm() == null ? "" : recepcion_obj.getRueda3_mm();
            vRUEDA4 = recepcion_obj.getRueda4_mm() == null ? "" : recepcion_obj.getRueda4_mm();
            vRUEDAREC = recepcion_obj.getRuedaRec_mm() == null ? "" : recepcion_obj.getRuedaRec_mm();
            vRUEDASECREC = recepcion_obj.getSecSpareTyre() == null ? "" : recepcion_obj.getSecSpareTyre();

            vRUEDA1 = vRUEDA1.replace(",", ".");
            vRUEDA2 = vRUEDA2.replace(",", ".");
            vRUEDA3 = vRUEDA3.replace(",", ".");
            vRUEDA4 = vRUEDA4.replace(",", ".");
            vRUEDAREC = vRUEDAREC.replace(",", ".");
            vRUEDASECREC = vRUEDASECREC.replace(",", ".");

            // An empty or "0" depth leaves the wheel neutral; any other text is parsed and drawn,
            // for example "4.5" gives setChangedValue(1, 4.5).
            if (!vRUEDA1.equalsIgnoreCase("") && !vRUEDA1.equalsIgnoreCase("0")){
                double d1 = Utils.parseTyreValue(vRUEDA1);
                setChangedValue(1, d1);
            }

            if (!vRUEDA2.equalsIgnoreCase("") && !vRUEDA2.equalsIgnoreCase("0")){
                double d2 = Utils.parseTyreValue(vRUEDA2);
                setChangedValue(2, d2);
            }

            if (!vRUEDA3.equalsIgnoreCase("") && !vRUEDA3.equalsIgnoreCase("0")){
                double d3 = Utils.parseTyreValue(vRUEDA3);
                setChangedValue(3, d3);
            }

            if (!vRUEDA4.equalsIgnoreCase("") && !vRUEDA4.equalsIgnoreCase("0")){
                double d4 = Utils.parseTyreValue(vRUEDA4);
                setChangedValue(4, d4);
            }

            if (!vRUEDAREC.equalsIgnoreCase("") && !vRUEDAREC.equalsIgnoreCase("0")){
                double dRec = Utils.parseTyreValue(vRUEDAREC);
                setChangedValue(5, dRec);
            }

            if (!vRUEDASECREC.equalsIgnoreCase("") && !vRUEDASECREC.equalsIgnoreCase("0")) {
                double dRec = Utils.parseTyreValue(vRUEDASECREC);
                setChangedValue(6, dRec);
            }

            // Spare tyre image from the vehicle's spare tyre setting
            if (mat_obj != null) {
                changeSpareTyreImage(mat_obj.getSpareTyre());
            }

            sFechaAviso = Utils.getStringFromDateTime(recepcion_obj.getFechaAviso());

            // Zero means no value was stored, so the field is left empty rather than showing "0".
            if (recepcion_obj.getTyreWidth() != 0) {
                etWidth.setText(String.valueOf(recepcion_obj.getTyreWidth()));
            }

            if (recepcion_obj.getRearTyreWidth() != 0) {
                etRearWidth.setText(String.valueOf(recepcion_obj.getRearTyreWidth()));
            }

            if (etWidth != null) etWidth.requestFocus();

            if (recepcion_obj.getTyreAspectRatio() != 0) {
                etAspectRatio.setText(String.valueOf(recepcion_obj.getTyreAspectRatio()));
            }

            if (recepcion_obj.getTyreDiameter() != 0) {
                etDiameter.setText(String.valueOf(recepcion_obj.getTyreDiameter()));
            }

            // Load index and speed rating are compared as strings; an empty string leaves the
            // field empty.
            if (!recepcion_obj.getTyreLoadIndex().equalsIgnoreCase("")){
                etLoadIndex.setText(recepcion_obj.getTyreLoadIndex());
            }

            if (!recepcion_obj.getTyreSpeedRating().equalsIgnoreCase("")){
                etSpeedRating.setText(recepcion_obj.getTyreSpeedRating());
            }

            if (recepcion_obj.getRearTyreAspectRatio() != 0) {
                etRearAspectRatio.setText(String.valueOf(recepcion_obj.getRearTyreAspectRatio()));
            }

            if (recepcion_obj.getRearTyreDiameter() != 0) {
                etRearDiameter.setText(String.valueOf(recepcion_obj.getRearTyreDiameter()));
            }

            if (!recepcion_obj.getRearTyreLoadIndex().equalsIgnoreCase("")){
                etRearLoadIndex.setText(recepcion_obj.getRearTyreLoadIndex());
            }

            if (!recepcion_obj.getRearTyreSpeedRating().equalsIgnoreCase("")){
                etRearSpeedRating.setText(recepcion_obj.getRearTyreSpeedRating());
            }

            tyreBrand = recepcion_obj.getTyreBrand();

            // Position 0 is both the first brand and the fallback when nothing matches, so
            // setSelection is called only for a later match.
            int iPos = 0;
            for (int i = 0; i < tyreBrandsAdapter.getCount(); i++) {

                TyreBrand brand = tyreBrandsAdapter.getItem(i);

                if (tyreBrand.compareToIgnoreCase(brand.getBrand()) == 0) {
                    iPos = i;
                    break;
                }
            }

            if (iPos > 0) {
                spTyreBrand.setSelection(iPos);
            }

            // Finds the spinner entry whose id equals the vehicle's spare tyre id; position 0
            // ("No") is already the default, so only later positions are selected.
            iPos = 0;
            for (int i = 0; i < spareTyreAdapter.getCount(); i++) {

                if (mat_obj != null && mat_obj.getSpareTyre().equals(spareTyreAdapter.getItem(i).getId())) {
                    iPos = i;
                    break;
                }
            }

            if (iPos > 0) {
                spSpareTyre.setSelection(iPos);
            }

            // From here on the dimension watchers may move focus, because all programmatic setText
            // calls above are done.
            bLoadingTyreValues = false;

            if (recepcion_obj.getRuedasKitsSelected() ==  1) setKitsState(true);

            setInviernoState(bInvierno);
            setTyresState(recepcion_obj.getTyresSelected() ==  1);
            setWarningDateState(recepcion_obj.getFechaAviso().compareTo("") != 0);

            setLegend(recepcion_obj.getInvierno());

            // In popup mode every entry is painted, but a disabled entry resets the main button to
            // the generic icon, so the active type is painted once more afterwards. For example
            // with sand on, painting mud resets the main button and the sand call restores it.
            if (bShowTyresMenu) {

                setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                setMenuTyresState(bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));

                if (Globals.getvTyresWinter() == 1 && bInvierno) {
                    setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                } else if (Globals.getvTyresSand() == 1 && bSand) {
                    setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                } else if (Globals.getvTyresMud() == 1 && bMud) {
                    setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                } else if (bAllSeasons) {
                    setMenuTyresState(bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
                } else
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));

            } else {
                if (Globals.getvTyresWinter() == 1) {
                    setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                } else if (Globals.getvTyresSand() == 1) {
                    setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                } else if (Globals.getvTyresMud() == 1) {
                    setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                } else {
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }
            }

        } else {
            // No saved vehicle or reception: every control stays disabled.
            toggleViews(false);
        }

        etrueda_1_mm.setFocusable(true);
        etrueda_1_mm.requestFocus();

        bLoading = false;
    }

    /**
     * Objects.equals treats a null report as different from "", so a null report also shows the
     * button.
     */
    private void setTSCanVisibility(){
        if (!Objects.equals(recepcion_obj.getTScanReport(), "")) {
            clTScan.setVisibility(View.VISIBLE);
        } else {
            clTScan.setVisibility(View.GONE);
        }
    }

    /**
     * Puts every wheel back to neutral images and every side button to its unselected state;
     * setInviernoState(false) also resets the legend to the default thresholds.
     */
    @Override
    public void initializeData() {

        //Cargamos defaults...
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

        setKitsState(false);
        setTyresState(false);
        setWarningDateState(false);

        if (mat_obj != null) {
            state_rear();
        }

    }

    /**
     * Applies only to cars: a stored acceptance forces the rear block open, and the checkbox with
     * its mail notice appears when the vehicle has different wheels; neither view is hidden here.
     */
    private void state_rear(){
        if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_CAR){

            if(recepcion_obj.checkAcceptrear_ok) checkAcceptrear(true);

            if (mat_obj.getDifferent_wheels() == 1) {
                chkAcceptrear.setVisibility(View.VISIBLE);
                tvAcceptanceMail.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Saves when the fragment stops, in addition to the save in onPause.
     */
    @Override
    public void onStop() {

        super.onStop();
        saveData();

    }

    /**
     * Copies the depth cache, dimensions and tyre type into the main activity's recepcion, setting
     * the data-changed flag whenever a new value differs from the stored one, and finally records
     * whether all required tyre data is filled.
     */
    @Override
    public void saveData() {

        if (!bSave) return;

        if (Utils.getMainActivity(frg) == null) return;

        saveTyresStatusData();

        if (etWidth != null && etWidth.getText() != null) {
            int iTyreWidth = 0;

            // An empty width is saved as 0; otherwise the text is parsed as an integer.
            if (etWidth.getText().toString().length() > 0)
                iTyreWidth = Integer.valueOf(etWidth.getText().toString());

            if (iTyreWidth != Utils.getMainActivity(this).recepcion.getTyreWidth()) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setTyreWidth(iTyreWidth);
        }

        if (etAspectRatio != null && etAspectRatio.getText() != null) {
            int iTyreAspectRatio = 0;

            if (etAspectRatio.getText().toString().length() > 0)
                iTyreAspectRatio = Integer.valueOf(etAspectRatio.getText().toString());

            if (iTyreAspectRatio != Utils.getMainActivity(this).recepcion.getTyreAspectRatio()) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setTyreAspectRatio(iTyreAspectRatio);
        }

        if (etDiameter != null && etDiameter.getText() != null) {
            int iTyreDiameter = 0;

            // The diameter is parsed as a double and truncated, so a truck value of "22.5" is
            // saved as 22.
            if (etDiameter.getText().toString().length() > 0)
                iTyreDiameter = (int) Double.parseDouble(etDiameter.getText().toString());

            if (iTyreDiameter != Utils.getMainActivity(this).recepcion.getTyreDiameter()) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setTyreDiameter(iTyreDiameter);
        }

        if (etLoadIndex != null && etLoadIndex.getText() != null) {
            if (etLoadIndex.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getTyreLoadIndex()) != 0) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setTyreLoadIndex(etLoadIndex.getText().toString());
        }

        if (etSpeedRating != null && etSpeedRating.getText() != null) {
            if (etSpeedRating.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getTyreSpeedRating()) != 0) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setTyreSpeedRating(etSpeedRating.getText().toString());
        }

        if (etRearWidth != null && etRearWidth.getText() != null) {
            int iTyreWidth = 0;

            if (etRearWidth.getText().toString().length() > 0)
                iTyreWidth = Integer.valueOf(etRearWidth.getText().toString());

            if (iTyreWidth != Utils.getMainActivity(this).recepcion.getRearTyreWidth()) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setRearTyreWidth(iTyreWidth);
        }

        if (etRearAspectRatio != null && etRearAspectRatio.getText() != null) {
            int iTyreAspectRatio = 0;

            if (etRearAspectRatio.getText().toString().length() > 0)
                iTyreAspectRatio = Integer.valueOf(etRearAspectRatio.getText().toString());

            if (iTyreAspectRatio != Utils.getMainActivity(this).recepcion.getRearTyreAspectRatio()) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setRearTyreAspectRatio(iTyreAspectRatio);
        }

        if (etRearDiameter != null && etRearDiameter.getText() != null) {
            int iTyreDiameter = 0;

            if (etRearDiameter.getText().toString().length() > 0)
                iTyreDiameter = (int) Double.parseDouble(etRearDiameter.getText().toString());

            if (iTyreDiameter != Utils.getMainActivity(this).recepcion.getRearTyreDiameter()) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setRearTyreDiameter(iTyreDiameter);
        }

        if (etRearLoadIndex != null && etRearLoadIndex.getText() != null) {
            if (etRearLoadIndex.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getRearTyreLoadIndex()) != 0) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setRearTyreLoadIndex(etRearLoadIndex.getText().toString());
        }

        if (etRearSpeedRating != null && etRearSpeedRating.getText() != null) {
            if (etRearSpeedRating.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getRearTyreSpeedRating()) != 0) {
                Utils.getMainActivity(frg).setDataHasChanged(true);
            }

            Utils.getMainActivity(this).recepcion.setRearTyreSpeedRating(etRearSpeedRating.getText().toString());
        }

        if (spSpareTyre != null && spSpareTyre.getSelectedItem() != null && spSpareTyre.getSelectedItem().toString() != null
                && Utils.getMainActivity(this).recepcion.getSecSpareTyre() != null
                && spSpareTyre.getSelectedItem().toString().compareTo(Utils.getMainActivity(this).recepcion.getSecSpareTyre()) != 0) {
                    Utils.getMainActivity(frg).setDataHasChanged(true);
        }

        // Compares each flag with the stored code before saveStateInvierno overwrites it; the
        // else-if chain stops at the first difference since one is enough to mark a change.
        if (bInvierno != (Utils.getMainActivity(frg).recepcion.getInvierno() == 1))
            Utils.getMainActivity(frg).setDataHasChanged(true);
        else if (bSand != (Utils.getMainActivity(frg).recepcion.getInvierno() == 2))
            Utils.getMainActivity(frg).setDataHasChanged(true);
        else if (bMud != (Utils.getMainActivity(frg).recepcion.getInvierno() == 3))
            Utils.getMainActivity(frg).setDataHasChanged(true);
        else if (bAllSeasons != (Utils.getMainActivity(frg).recepcion.getInvierno() == 4))
            Utils.getMainActivity(frg).setDataHasChanged(true);

        // Written after the comparison above so that comparison still sees the previously stored
        // code.
        saveStateInvierno();
        if (etWidth != null) etWidth.requestFocus();

        // checkTyreDimensionsInputs reads the visible fields, so it must run after the views
        // exist.
        boolean tyreDataFilled = checkTyreDimensionsInputs();
        Utils.getMainActivity(frg).recepcion.setTyreDataFilled(tyreDataFilled);
    }

    /**
     * Encodes the flags into the stored tyre type code in priority order winter, sand, mud, all
     * seasons, with 0 when all are false.
     */
    private void saveStateInvierno() {
        if (bInvierno)
            Utils.getMainActivity(frg).recepcion.setInvierno(1);
        else if (bSand)
            Utils.getMainActivity(frg).recepcion.setInvierno(2);
        else if (bMud)
            Utils.getMainActivity(frg).recepcion.setInvierno(3);
        else if (bAllSeasons)
            Utils.getMainActivity(frg).recepcion.setInvierno(4);
        else
            Utils.getMainActivity(frg).recepcion.setInvierno(0);
    }

    /**
     * Writes the six cached depths and the warning date into recepcion with commas turned into
     * dots; it returns without writing while loadData is running.
     */
    public void saveTyresStatusData() {

        if (this.bLoading) return;

        vRUEDA1 = vRUEDA1.replace(",", ".");
        vRUEDA2 = vRUEDA2.replace(",", ".");
        vRUEDA3 = vRUEDA3.replace(",", ".");
        vRUEDA4 = vRUEDA4.replace(",", ".");
        vRUEDAREC = vRUEDAREC.replace(",", ".");
        vRUEDASECREC = vRUEDASECREC.replace(",", ".");

        Utils.getMainActivity(this).recepcion.setRueda1_mm(vRUEDA1);
        Utils.getMainActivity(this).recepcion.setRueda2_mm(vRUEDA2);
        Utils.getMainActivity(this).recepcion.setRueda3_mm(vRUEDA3);
        Utils.getMainActivity(this).recepcion.setRueda4_mm(vRUEDA4);
        Utils.getMainActivity(this).recepcion.setRuedaRec_mm(vRUEDAREC);
        Utils.getMainActivity(this).recepcion.setSecSpareTyre(vRUEDASECREC);
        Utils.getMainActivity(this).recepcion.setFechaAviso(sFechaAviso);
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {

    }

    /**
     * For a reception with an id, starts a wheel-list sync for that id parsed as a long and shows
     * the loading indicator, which syncDone hides on success.
     */
    @Override
    public void onResume() {

        super.onResume();

        if (!recepcion_obj.getId().equalsIgnoreCase("")) {
            handlerWFWheelList = new SyncHandlerWFWheelList(getActivity(), frg);
            handlerWFWheelList.setRefId(Long.parseLong(recepcion_obj.getId()));
            handlerWFWheelList.setSource((short) 0);
            handlerWFWheelList.start();
            Utils.getMainActivity(frg).loading();
        }

    }

    @Override
    public void setBrandColor() {

    }

    /**
     * Highlights or greys the tyre type button and tints its icon, then shows the winter legend
     * when enabled and the default legend otherwise.
     */
    private void setInviernoState(Boolean enabled) {
        if (enabled) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }

        setLegend(enabled ? 1 : 0);

    }

    /**
     * Selected kits use the highlight colour; unselected kits are grey with an icon tint and
     * clickability that depend on whether kits are available (getRuedasKitsAvailable() == 1).
     */
    private void setKitsState(Boolean enabled) {
        if (enabled) {

            clKits.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {

            if (recepcion_obj != null && recepcion_obj.getRuedasKitsAvailable() == 1) {

                clKits.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            } else {

                clKits.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            }

            clKits.setEnabled((recepcion_obj != null && recepcion_obj.getRuedasKitsAvailable() == 1));
        }
    }

    /**
     * Same pattern as the kits button, with availability meaning getTyresAvailable() above 0.
     */
    private void setTyresState(Boolean enabled) {
        if (enabled) {
            clTyres.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnTyres, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {

            if (recepcion_obj != null && recepcion_obj.getTyresAvailable() > 0) {

                clTyres.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnTyres, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            } else {

                clTyres.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnTyres, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            }

            clTyres.setEnabled((recepcion_obj != null && recepcion_obj.getTyresAvailable() > 0));
        }
    }

    /**
     * Highlights the warning date button and refreshes the legend from the current tyre type flags
     * with the same priority as saveStateInvierno.
     */
    public void setWarningDateState(Boolean enabled) {
        if (enabled) {
            clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }

        setLegend(bInvierno ? 1 : bSand ? 2 : bMud ? 3 : bAllSeasons ? 4 : 0);

    }

    /**
     * Turns a colour code into that colour's average depth for the active tyre type and passes it
     * to setChangedValue; codes other than 1, 2 and 3 do nothing.
     */
    private void setChangedValueAvg(int num, int color) {

        switch (color) {
            case 1:
                if (this.bInvierno) {
                    this.setChangedValue(num, Globals.rodesGreenAvgHivern);
                } else if (this.bSand) {
                    this.setChangedValue(num, Globals.rodesGreenAvgSand);
                } else if (this.bMud) {
                    this.setChangedValue(num, Globals.rodesGreenAvgMud);
                } else if (this.bAllSeasons) {
                    this.setChangedValue(num, Globals.rodesGreenAvgAllSeasons);
                } else {
                    this.setChangedValue(num, Globals.rodesGreenAvg);
                }
                break;
            case 2:
                if (this.bInvierno) {
                    this.setChangedValue(num, Globals.rodesOrangeAvgHivern);
                } else if (this.bSand) {
                    this.setChangedValue(num, Globals.rodesOrangeAvgSand);
                } else if (this.bMud) {
                    this.setChangedValue(num, Globals.rodesOrangeAvgMud);
                } else if (this.bAllSeasons) {
                    this.setChangedValue(num, Globals.rodesOrangeAvgAllSeasons);
                } else {
                    this.setChangedValue(num, Globals.rodesOrangeAvg);
                }
                break;
            case 3:
                if (this.bInvierno) {
                    this.setChangedValue(num, Globals.rodesRedAvgHivern);
                } else if (this.bSand) {
                    this.setChangedValue(num, Globals.rodesRedAvgSand);
                } else if (this.bMud) {
                    this.setChangedValue(num, Globals.rodesRedAvgMud);
                } else if (this.bAllSeasons) {
                    this.setChangedValue(num, Globals.rodesRedAvgAllSeasons);
                } else {
                    this.setChangedValue(num, Globals.rodesRedAvg);
                }
                break;
        }

    }

    /**
     * Marks the data as changed, picks the green and orange minimums for the active tyre type,
     * colours position num, writes the formatted text and the cached value, then saves the cache.
     * A depth above the green minimum is green, above the orange minimum orange, otherwise red.
     */
    private void setChangedValue(int num, Double value) {

        Utils.getMainActivity(frg).setDataHasChanged(true);

        double dGreen = Globals.rodesGreenMin;
        double dOrange = Globals.rodesOrangeMin;

        if (this.bInvierno) {
            dGreen = Globals.rodesGreenMinHivern;
            dOrange = Globals.rodesOrangeMinHivern;
        } else if (this.bSand) {
            dGreen = Globals.rodesGreenMinSand;
            dOrange = Globals.rodesOrangeMinSand;
        } else if (this.bMud) {
            dGreen = Globals.rodesGreenMinMud;
            dOrange = Globals.rodesOrangeMinMud;
        } else if (this.bAllSeasons) {
            dGreen = Globals.rodesGreenMinAllSeasons;
            dOrange = Globals.rodesOrangeMinAllSeasons;
        }

        switch (num) {
            case 1:
                // The tests are strict: with a green minimum of 4 and an orange minimum of 2, a
                // depth of 4.0 is orange and 2.0 is red.
                if (value > dGreen) {
                    rueda_semafor_green_1.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_1.setImageResource(R.drawable.orange);
                    rueda_semafor_red_1.setImageResource(R.drawable.red);
                    rueda_picker_1.setImageResource(R.drawable.rueda_green);
                } else if (value > dOrange) {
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
                // In unit system 1 the field shows 32nds truncated towards zero, for example 0.2 *
                // 32 = 6.4 shows "6/32", while the cache keeps five decimals such as "0.20000".
                // String.format uses the default locale, so the decimal separator may be a comma,
                // which is why readers replace commas with dots.
                if (Globals.getvUnitsSystem(getActivity()) == 1){
                    etrueda_1_mm.setText(String.format("%d/32",(int)(value*32)));
                    vRUEDA1 = String.format("%.5f", value);
                } else{
                    // Other unit systems show and cache one decimal, for example 4.56 becomes
                    // "4.6".
                    etrueda_1_mm.setText(String.format("%.1f",value));
                    vRUEDA1 = String.format("%.1f", value);
                }
                break;
            case 2:
                if (value > dGreen) {
                    rueda_semafor_green_2.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_2.setImageResource(R.drawable.orange);
                    rueda_semafor_red_2.setImageResource(R.drawable.red);
                    rueda_picker_2.setImageResource(R.drawable.rueda_green);
                } else if (value > dOrange) {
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

                if (Globals.getvUnitsSystem(getActivity()) == 1){
                    etrueda_2_mm.setText(String.format("%d/32",(int)(value*32)));
                    vRUEDA2 = String.format("%.5f", value);
                } else{
                    etrueda_2_mm.setText(String.format("%.1f",value));
                    vRUEDA2 = String.format("%.1f", value);
                }
                break;
            case 3:
                if (value > dGreen) {
                    rueda_semafor_green_3.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_3.setImageResource(R.drawable.orange);
                    rueda_semafor_red_3.setImageResource(R.drawable.red);
                    rueda_picker_3.setImageResource(R.drawable.rueda_green);
                } else if (value > dOrange) {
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

                if (Globals.getvUnitsSystem(getActivity()) == 1){
                    etrueda_3_mm.setText(String.format("%d/32",(int)(value*32)));
                    vRUEDA3 = String.format("%.5f", value);
                } else{
                    etrueda_3_mm.setText(String.format("%.1f",value));
                    vRUEDA3 = String.format("%.1f", value);
                }
                break;
            case 4:
                if (value > dGreen) {
                    rueda_semafor_green_4.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_4.setImageResource(R.drawable.orange);
                    rueda_semafor_red_4.setImageResource(R.drawable.red);
                    rueda_picker_4.setImageResource(R.drawable.rueda_green);
                } else if (value > dOrange) {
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

                if (Globals.getvUnitsSystem(getActivity()) == 1){
                    etrueda_4_mm.setText(String.format("%d/32",(int)(value*32)));
                    vRUEDA4 = String.format("%.5f", value);
                } else{
                    etrueda_4_mm.setText(String.format("%.1f",value));
                    vRUEDA4 = String.format("%.1f", value);
                }
                break;
            case 5:
                if (value > dGreen) {
                    rueda_semafor_green_rec.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_rec.setImageResource(R.drawable.orange);
                    rueda_semafor_red_rec.setImageResource(R.drawable.red);
                    rueda_picker_rec.setImageResource(R.drawable.rueda_rec_green);
                } else if (value > dOrange) {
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

                if (Globals.getvUnitsSystem(getActivity()) == 1){
                    etrueda_rec_mm.setText(String.format("%d/32",(int)(value*32)));
                    vRUEDAREC = String.format("%.5f", value);
                } else{
                    etrueda_rec_mm.setText(String.format("%.1f",value));
                    vRUEDAREC = String.format("%.1f", value);
                }
                break;
            case 6:
                if (value > dGreen) {
                    rueda_semafor_green_sec_rec.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange);
                    rueda_semafor_red_sec_rec.setImageResource(R.drawable.red);
                } else if (value > dOrange) {
                    rueda_semafor_green_sec_rec.setImageResource(R.drawable.green);
                    rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange_sel);
                    rueda_semafor_red_sec_rec.setImageResource(R.drawable.red);
                } else {
                    rueda_semafor_green_sec_rec.setImageResource(R.drawable.green);
                    rueda_semafor_orange_sec_rec.setImageResource(R.drawable.orange);
                    rueda_semafor_red_sec_rec.setImageResource(R.drawable.red_sel);
                }
                if (Globals.getvUnitsSystem(getActivity()) == 1){
                    etrueda_sec_rec_mm.setText(String.format("%d/32",(int)(value*32)));
                    vRUEDASECREC = String.format("%.5f", value);
                } else{
                    etrueda_sec_rec_mm.setText(String.format("%.1f",value));
                    vRUEDASECREC = String.format("%.1f", value);
                }
                break;
        }

        // Pushes the updated cache into recepcion right away, except while loadData is running.
        saveTyresStatusData();

    }

    /**
     * Asks for confirmation; on yes every depth returns to the default value, the synced wheels
     * lose their depths, and images and texts go back to neutral. Both buttons reset openfirst.
     */
    private void showDeleteDialog() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                openfirst = true;
                dialog.cancel();

                vRUEDA1 = Globals.vDefaultNeumaticos;
                vRUEDA2 = Globals.vDefaultNeumaticos;
                vRUEDA3 = Globals.vDefaultNeumaticos;
                vRUEDA4 = Globals.vDefaultNeumaticos;
                vRUEDAREC = Globals.vDefaultNeumaticos;
                vRUEDASECREC = Globals.vDefaultNeumaticos;

                // Clears the depth on every synced wheel object so the cleared values are not
                // restored from them.
                for (int i = 0; i < recepcion_obj.getWheels().size(); i++) {
                    recepcion_obj.getWheels().get(i).setDepth(null);
                }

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

                // The spare image is chosen again from the vehicle's spare setting, since the
                // neutral image above does not fit the "No" and kit choices.
                if (mat_obj != null) {
                    changeSpareTyreImage(mat_obj.getSpareTyre());
                }

                etrueda_1_mm.setText("");
                etrueda_2_mm.setText("");
                etrueda_3_mm.setText("");
                etrueda_4_mm.setText("");
                etrueda_rec_mm.setText("");
                etrueda_sec_rec_mm.setText("");

            }
        };

        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                openfirst = true;

                dialog.cancel();

            }
        };

        Utils.showTwoButtonsMessage(Utils.getMainActivity(this), getString(R.string.title_confirm_delete_datos_ruedas), getString(R.string.si), dialogClickListener, getString(R.string.no), cancelClickListener, false);

    }

    /**
     * Fills the three legend labels with the green and orange minimums of the given tyre type
     * code, 1 to 4 or default; red is shown as below the orange minimum, with " in" in unit system
     * 1 and " mm" otherwise.
     */
    private void setLegend(int bInvierno) {

        String valueUnit;
        if (Globals.getvUnitsSystem(getActivity()) == 1)
            valueUnit = " in";
        else
            valueUnit = " mm";

        if (bInvierno == 1) {

            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinHivern) + valueUnit);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + valueUnit);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + valueUnit);

        } else if (bInvierno == 2) {

            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinSand) + valueUnit);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + valueUnit);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + valueUnit);

        } else if (bInvierno == 3) {

            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinMud) + valueUnit);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + valueUnit);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + valueUnit);

        } else if (bInvierno == 4) {

            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinAllSeasons) + valueUnit);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + valueUnit);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + valueUnit);

        } else {

            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMin) + valueUnit);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + valueUnit);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + valueUnit);
        }

    }

    /**
     * Shows the footer arrow unless the view is scrolled to the bottom, shows the header arrow
     * once scrolled down, hides both when the tyre type or tyres button is gone, and moves the
     * popup to stay level with the tyre type button.
     */
    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldx, int oldy) {

        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // For example a child bottom of 1200, a view height of 800 and a scroll of 400 give 0,
        // which counts as the bottom.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (diff == 0) {

            // your scrollView is at the bottom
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

        if (clWinter.getVisibility() == View.GONE || clTyres.getVisibility() == View.GONE) {

            svFooter.setVisibility(View.GONE);
            svHeader.setVisibility(View.GONE);

        }

        int[] location = new int[2];
        clWinter.getLocationOnScreen(location);
        // The popup's y is the tyre type button's screen y minus the activity header height, for
        // example 500 - 80 = 420.
        this.clMenuTyres.setY(location[1] - Utils.getMainActivity(this).getHeaderHeight());

    }

    /**
     * Saves only the winter flag among the tyre type flags, together with the depth cache, brand
     * data, load state, aspect ratio, warning date and rear acceptance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bInvierno", bInvierno);

        outState.putString("vRUEDA1", vRUEDA1);
        outState.putString("vRUEDA2", vRUEDA2);
        outState.putString("vRUEDA3", vRUEDA3);
        outState.putString("vRUEDA4", vRUEDA4);
        outState.putString("vRUEDAREC", vRUEDAREC);
        outState.putString("vRUEDASECREC", vRUEDASECREC);
        outState.putString("tyreBrand", tyreBrand);
        outState.putParcelableArrayList("tyreBrands", tyreBrands);
        outState.putBoolean("bLoadingTyreValues", bLoadingTyreValues);
        outState.putFloat("aspectRatio", aspectRatio);
        outState.putString("sFechaAviso", sFechaAviso);
        outState.putBoolean("acceptance_rear_method", acceptance_rear_method);
    }

    /**
     * Restores the fields written in onSaveInstanceState, keyed by the same names.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {

            bInvierno = savedInstanceState.getBoolean("bInvierno");

            vRUEDA1 = savedInstanceState.getString("vRUEDA1");
            vRUEDA2 = savedInstanceState.getString("vRUEDA2");
            vRUEDA3 = savedInstanceState.getString("vRUEDA3");
            vRUEDA4 = savedInstanceState.getString("vRUEDA4");
            vRUEDAREC = savedInstanceState.getString("vRUEDAREC");
            vRUEDASECREC = savedInstanceState.getString("vRUEDASECREC");
            tyreBrand = savedInstanceState.getString("tyreBrand");
            tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
            bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");
            sFechaAviso = savedInstanceState.getString("sFechaAviso");
            acceptance_rear_method = savedInstanceState.getBoolean("acceptance_rear_method");
        }
    }

    /**
     * Acts only on an editable reception. Disabling also resets both spare images and clears their
     * texts; either way the colour and plus/minus controls follow the argument and the text fields
     * stay disabled.
     */
    private void checkEnableSpareTyres(boolean enablenotempty) {
        if (recepcion_obj.isEditable()) {

            if (!enablenotempty) {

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

            rueda_semafor_green_rec.setEnabled(enablenotempty);
            rueda_semafor_orange_rec.setEnabled(enablenotempty);
            rueda_semafor_red_rec.setEnabled(enablenotempty);

            rueda_picker_add_rec.setEnabled(enablenotempty);
            rueda_picker_minus_rec.setEnabled(enablenotempty);

            rueda_picker_rec.setEnabled(enablenotempty);

            etrueda_rec_mm.setEnabled(false);

            rueda_semafor_green_sec_rec.setEnabled(enablenotempty);
            rueda_semafor_orange_sec_rec.setEnabled(enablenotempty);
            rueda_semafor_red_sec_rec.setEnabled(enablenotempty);

            rueda_picker_add_sec_rec.setEnabled(enablenotempty);
            rueda_picker_minus_sec_rec.setEnabled(enablenotempty);

            etrueda_sec_rec_mm.setEnabled(false);
        }
    }

    /**
     * Paints one popup entry as selected or not, tints its top compound drawable, and updates the
     * main tyre button: selected copies this entry's icon and text, unselected shows the generic
     * icon in popup mode or this entry's icon otherwise.
     */
    private void setMenuTyresState(Boolean enabled, ConstraintLayout clMenu, TextView tv, Drawable drawableIcon, String buttonText) {

        if (enabled) {

            clMenu.setBackgroundColor(selectedColor);

            Drawable[] drawables = tv.getCompoundDrawables();
            // Index 1 of getCompoundDrawables is the top drawable.
            Drawable drawableTop = drawables[1];

            if (drawableTop != null)
                drawableTop.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            setMainMenuTyresState(true, drawableIcon, buttonText);

        } else {

            clMenu.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));

            Drawable[] drawables = tv.getCompoundDrawables();
            Drawable drawableTop = drawables[1];

            if (drawableTop != null)
                drawableTop.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);

            if (bShowTyresMenu) {
                setMainMenuTyresState(enabled, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            } else {
                setMainMenuTyresState(enabled, drawableIcon, buttonText);
            }

        }
    }

    /**
     * Paints all four entries unselected; passing a null icon keeps the main button's current
     * image.
     */
    private void disableMenuTyresState() {
        setMenuTyresState(false, clMenuTyresWinter, tvBtnMenuTyresWinter, null, "");
        setMenuTyresState(false, clMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState(false, clMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState(false, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
    }

    /**
     * Sets the main tyre button's text and, when an icon is given, its image; on tablets between
     * 600 and 720 wide the icon bounds are 50x50 pixels, otherwise its intrinsic size. The
     * background and tint then follow enabled.
     */
    private void setMainMenuTyresState(boolean enabled, Drawable drawableIcon, String buttonText) {

        tvBtnInvierno.setText(buttonText);

        if (drawableIcon != null) {
            float iWidth = Utils.getTabletWidth(getActivity());

            int magicNum = 720;
            if (iWidth < magicNum&& iWidth >= 600) {
                drawableIcon.setBounds(0, 0, 50, 50);
            }else{
                drawableIcon.setBounds(0, 0, drawableIcon.getIntrinsicWidth(), drawableIcon.getIntrinsicHeight());
            }

            btnWinter.setImageDrawable(drawableIcon);
        }

        if (enabled) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }

    }

    /**
     * Chooses the spare picture from the spare id: -1 shows a greyed warning icon, 0 the kit icon;
     * other ids reset to the neutral wheel only when no depth is shown, so a colour set by
     * setChangedValue stays.
     */
    private void changeSpareTyreImage(int iType) {

        if (iType == -1) {  // No tyre

            rueda_picker_rec.setImageResource(R.drawable.warning);
            Theme.setImageViewEnabled(getActivity(),rueda_picker_rec,true,Color.parseColor("#707070"),Color.parseColor("#FFFFFF"));

        } else if (iType == 0) { // Spare Kit

            rueda_picker_rec.setImageResource(R.drawable.ruedas_kits);
            Theme.setImageViewEnabled(getActivity(),rueda_picker_rec,true,Color.parseColor("#707070"),Color.parseColor("#FFFFFF"));

        } else if (etrueda_rec_mm.getText().toString().compareTo("") == 0) { // Spare Tyre

            rueda_picker_rec.setImageResource(R.drawable.rueda_rec_normal);
            rueda_picker_rec.clearColorFilter();

        }
    }

    /**
     * Returns the field's value stepped once up or down, or unchanged when outside the allowed
     * range. Unit system 1 steps by 1/32 and increases only below 1, or below 10 when the text
     * contains "/"; the others step by 0.1 and increase only below 20. Decrease needs a value
     * above 0, for example 4.5 minus gives 4.4 and 0 minus stays 0.
     */
    public Double loadTyreValue(EditText txtToUpdate, boolean bIncrease) {
        String sValue = txtToUpdate.getText().toString().replaceAll("[\n\r]", "").replaceAll(",", ".");

        Double fValue = 0.0;

        // An empty field counts as 0, so the first plus press on an empty wheel gives one step,
        // for example 0.1 in millimetres.
        if (!sValue.isEmpty() && !sValue.equalsIgnoreCase("")) {

            fValue = Utils.parseTyreValue(sValue);

        }

        int max_value = 1;

        if (sValue.contains("/")) {
            max_value = 10;
        }

        if ((fValue > 0 && !bIncrease) || (fValue == 0 && bIncrease)
                || (Globals.getvUnitsSystem(getActivity()) == 1 && fValue >= 0 && fValue < max_value && bIncrease)
                || (Globals.getvUnitsSystem(getActivity()) == 0 && fValue >= 0 && fValue < 20 && bIncrease)
                || (Globals.getvUnitsSystem(getActivity()) == 2 && ((fValue >= 0 && fValue < 20) || (fValue >= 0 && fValue < max_value)) && bIncrease)) {
            // UNITS INCREASE & DECREASE FORMAT

            if (bIncrease) {

                if (Globals.getvUnitsSystem(getActivity()) == 1) { // inch
                    fValue += (1. / 32.);

                } else { // mm
                    fValue += 0.1;
                }

            } else {

                if (Globals.getvUnitsSystem(getActivity()) == 1) { // inch
                    fValue -= (1. / 32.);

                } else { // mm
                    fValue -= 0.1;
                }

            }
        }

        return fValue;
    }

    /**
     * Hides the keyboard and saves before the superclass pause runs.
     */
    @Override
    public void onPause() {

        Utils.forceHideKeyboard(getActivity());
        this.saveData();

        super.onPause();
    }

    /**
     * Swaps the background drawable, enables or disables the spinner and reapplies its paddings,
     * because changing the background resource can replace them.
     */
    private void setSpinnerSpareEnabled(Spinner sp, boolean bEnabled) {


        if (bEnabled)
            sp.setBackgroundResource(R.drawable.spinner);
        else
            sp.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);

        sp.setEnabled(bEnabled);

        Utils.setViewPaddings(sp, getActivity());
    }

    /**
     * Handles the date selector result. The global flag is reset first so the selector can open
     * again even when the result is ignored; OK stores either an empty date (VACIO) or the
     * returned date and marks data as changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Globals.CODE_DATE_SELECTOR) {

            Globals.CODE_DATE_SELECTOR_FLAG = true;

            if (!recepcion_obj.isEditable()) return;



            if (resultCode == Activity.RESULT_OK) { // Pulsado Aceptar

                if (data != null) {

                    Bundle b = data.getExtras();

                    if (b != null) {
                        if (b.getBoolean("VACIO")) {

                            sFechaAviso = "";

                            Utils.getMainActivity(frg).recepcion.setFechaAviso(sFechaAviso);
                            Utils.getMainActivity(frg).setDataHasChanged(true);
                            setWarningDateState(true);
                        } else {
                            sFechaAviso = b.getString("fecha");

                            Utils.getMainActivity(frg).recepcion.setFechaAviso(sFechaAviso);
                            Utils.getMainActivity(frg).setDataHasChanged(true);
                            setWarningDateState(true);
                        }

                    }

                }

            } else if (resultCode == Activity.RESULT_CANCELED) {// Pulsado cancelar

                // On cancel, a bundle with neither VACIO nor a date only repaints the button from
                // the current sFechaAviso.
                Bundle b = data != null ? data.getExtras() : null;

                if (b != null) {
                    // A cancel with neither VACIO nor a date leaves the stored date alone. The
                    // button is highlighted only if a date exists.
                    if (!b.getBoolean("VACIO") && !b.containsKey("fecha")) {
                        if(sFechaAviso.equals("")){
                            setWarningDateState(false);
                        }else{
                            setWarningDateState(true);
                        }
                    }
                }

            }

        }
    }


    /**
     * On tablets between 600 and 720 wide, resizes the label's top drawable to RuedasIconSize and
     * sets it back as the only compound drawable.
     */
    private void changeViewDrawable(TextView view) {
        Drawable[] drawables = view.getCompoundDrawables();
        Drawable drawable = drawables[1];

        float iWidth = Utils.getTabletWidth(getActivity());
        int magicNum = 720;
        if (iWidth < magicNum&& iWidth >= 600) {
            if (drawable != null)
                drawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.RuedasIconSize), (int)getResources().getDimension(R.dimen.RuedasIconSize));
            view.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Without the popup, a click toggles the enabled tyre type (all seasons flips on every such
     * click), saves the code and recolours the shown depths. With the popup it only shows or hides
     * it; recolouring then happens in the entry handlers.
     */
    private void showTyresMenu() {
        //Magic number
        if (!bShowTyresMenu) {
            if (Globals.getvTyresWinter() == 1) {
                setInviernoState(!bInvierno);
                bInvierno = !bInvierno;
            } else if (Globals.getvTyresSand() == 1) {
                setMenuTyresState(!bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                bSand = !bSand;
            } else if (Globals.getvTyresMud() == 1) {
                setMenuTyresState(!bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                bMud = !bMud;
            }
            bAllSeasons = !bAllSeasons;
            saveStateInvierno();
        } else {

            if (clMenuTyres.getVisibility() == View.INVISIBLE) {

                clMenuTyres.setVisibility(View.VISIBLE);

                // Two synthetic scroll calls position the popup next to the tyre type button and
                // refresh the arrows; the second, with y = 0, decides the final header state.
                onScrollChanged(svItemsContainer,1,1,0,0);
                onScrollChanged(svItemsContainer,0,0,1,1);

            } else {
                clMenuTyres.setVisibility(View.INVISIBLE);
            }
        }

        String d1_str;
        String d2_str;
        String d3_str;
        String d4_str;
        String d5_str;
        String d6_str;

        if (!bShowTyresMenu) {

            d1_str = etrueda_1_mm.getText().toString().replace(",", ".");
            if (!d1_str.equalsIgnoreCase("")) {
                double d1 = Utils.parseTyreValue(d1_str);
                setChangedValue(1, d1);
            }

            d2_str = etrueda_2_mm.getText().toString().replace(",", ".");
            if (!d2_str.equalsIgnoreCase("")) {
                double d2 = Utils.parseTyreValue(d2_str);
                setChangedValue(2, d2);
            }

            d3_str = etrueda_3_mm.getText().toString().replace(",", ".");
            if (!d3_str.equalsIgnoreCase("")) {
                double d3 = Utils.parseTyreValue(d3_str);
                setChangedValue(3, d3);
            }

            d4_str = etrueda_4_mm.getText().toString().replace(",", ".");
            if (!d4_str.equalsIgnoreCase("")) {
                double d4 = Utils.parseTyreValue(d4_str);
                setChangedValue(4, d4);
            }

            d5_str = etrueda_rec_mm.getText().toString().replace(",", ".");
            if (!d5_str.equalsIgnoreCase("")) {
                double d5 = Utils.parseTyreValue(d5_str);
                setChangedValue(5, d5);
            }

            d6_str = etrueda_sec_rec_mm.getText().toString().replace(",", ".");
            if (!d6_str.equalsIgnoreCase("")) {
                double d6 = Utils.parseTyreValue(d6_str);
                setChangedValue(6, d6);
            }

        }

    }

    // Re-applies each depth shown so the wheels are recoloured against the active tyre type's
    // thresholds.
    private void reapplyDepths() {
        // Array index n maps to setChangedValue position n + 1, so the order must stay wheels 1 to
        // 4, spare, second spare.
        EditText[] wheels = {etrueda_1_mm, etrueda_2_mm, etrueda_3_mm, etrueda_4_mm, etrueda_rec_mm, etrueda_sec_rec_mm};
        for (int n = 0; n < wheels.length; n++) {
            String d_str = wheels[n].getText().toString().replace(",", ".");
            if (!d_str.equalsIgnoreCase("")) {
                setChangedValue(n + 1, Utils.parseTyreValue(d_str));
            }
        }
    }

    /**
     * Closes the popup only in popup mode and only when it is not already INVISIBLE.
     */
    private void hideTyresMenu() {
        if (bShowTyresMenu && clMenuTyres.getVisibility() != View.INVISIBLE) {
            clMenuTyres.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On tablets between 600 and 720 wide, swaps the side-bar icons for their _7 drawables and
     * sizes the tyre type icon to RuedasIconSize.
     */
    private void changeIconsSize(){
        float iWidth = Utils.getTabletWidth(getActivity());
        int magicNum = 720;
        if (iWidth < magicNum&& iWidth >= 600) {
            btnKits.setImageResource(R.drawable.ruedas_kits_7);
            btnTyres.setImageResource(R.drawable.tyres_kits_7);
            Drawable drawable = btnWinter.getDrawable();
            if (drawable != null)
                drawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.RuedasIconSize), (int)getResources().getDimension(R.dimen.RuedasIconSize));
            btnWarningDate.setImageResource(R.drawable.tyres_warning_7);
            btnRemove.setImageResource(R.drawable.ruedas_delete_7);
        }
    }

    /**
     * Forces acceptance on when forced_yes is true and inverts it otherwise, stores the result in
     * recepcion_obj and shows or hides the rear dimensions with a matching checkbox image.
     */
    private void checkAcceptrear(boolean forced_yes){

        if (forced_yes){
            acceptance_rear_method = true;
        }else{
            acceptance_rear_method = !acceptance_rear_method;
        }
        recepcion_obj.checkAcceptrear_ok = acceptance_rear_method;

        if (acceptance_rear_method){
            chkAcceptrear.setImageResource(R.drawable.checkbox_checked);
            llrear.setVisibility(View.VISIBLE);
        } else{
            chkAcceptrear.setImageResource(R.drawable.checkbox);
            llrear.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false when any of the four wheel depths is empty, when the required spare depth is
     * empty, when any front dimension is empty, or when the rear block is visible with any rear
     * dimension empty; only emptiness is checked, not the values.
     */
    public boolean checkTyreDimensionsInputs(){
        boolean tyreDataValid = true;

        if (etrueda_1_mm.getText().toString().equalsIgnoreCase("") || etrueda_2_mm.getText().toString().equalsIgnoreCase("") || etrueda_3_mm.getText().toString().equalsIgnoreCase("") || etrueda_4_mm.getText().toString().equalsIgnoreCase("")) {
            tyreDataValid = false;
        } else {

            // When the second spare tyre is shown only its value is checked
            boolean spareTyresFilled;
            if (rl_rueda_sec_rec.getVisibility() == View.VISIBLE) {
                spareTyresFilled = !etrueda_sec_rec_mm.getText().toString().equalsIgnoreCase("");
            } else {
                // Without the second spare row, the spare counts as filled when its row is hidden
                // or its depth is not empty.
                spareTyresFilled = !(rl_rueda_rec.getVisibility() == View.VISIBLE && etrueda_rec_mm.getText().toString().equalsIgnoreCase(""));
            }

            if (!spareTyresFilled) {
                tyreDataValid = false;
            } else if (etWidth.getText().toString().equalsIgnoreCase("") || etAspectRatio.getText().toString().equalsIgnoreCase("") || etDiameter.getText().toString().equalsIgnoreCase("") || etAspectRatio.getText().toString().equalsIgnoreCase("") || etLoadIndex.getText().toString().equalsIgnoreCase("") || etSpeedRating.getText().toString().equalsIgnoreCase("")) {
                tyreDataValid = false;
            } else if (llrear.getVisibility() == View.VISIBLE && (etRearWidth.getText().toString().equalsIgnoreCase("") || etRearAspectRatio.getText().toString().equalsIgnoreCase("") || etRearDiameter.getText().toString().equalsIgnoreCase("") || etRearAspectRatio.getText().toString().equalsIgnoreCase("") || etRearLoadIndex.getText().toString().equalsIgnoreCase("") || etRearSpeedRating.getText().toString().equalsIgnoreCase(""))) {
                tyreDataValid = false;
            }

        }

        return tyreDataValid;
    }

    /**
     * On a successful wheel-list sync, copies each wheel depth above 0 into the matching reception
     * field, or clears all six when the list is empty, then reloads the screen if still attached
     * and hides the loading indicator. Failed syncs change nothing and leave the indicator up.
     */
    @Override
    public void syncDone(boolean isOk, SyncHandler handler) {

        if (isOk && handler == handlerWFWheelList) {

            recepcion_obj.setWheels(handlerWFWheelList.getWheels());

            if (recepcion_obj.getWheels().size() > 0) {

                for (WFWheel wheel : recepcion_obj.getWheels()) {

                    if (wheel.getDepth() != null && wheel.getDepth() > 0) {

                        // Type 0 wheels map by axle and side: axle 0 with side 0 is position 3,
                        // axle 0 with any other side is 1, another axle with side 0 is 4, and
                        // otherwise 2.
                        if (wheel.getType() == 0) {

                            if (wheel.getAxel() == 0) {

                                if (wheel.getSide() == 0) {

                                    recepcion_obj.setRueda3_mm(wheel.getDepth().toString());

                                } else {

                                    recepcion_obj.setRueda1_mm(wheel.getDepth().toString());
                                }

                            } else {

                                if (wheel.getSide() == 0) {

                                    recepcion_obj.setRueda4_mm(wheel.getDepth().toString());
                                } else {

                                    recepcion_obj.setRueda2_mm(wheel.getDepth().toString());
                                }
                            }
                        } else { // Spare wheels

                            // Other wheel types are spares: position 0 fills the spare depth and
                            // any other position the second spare depth.
                            if (wheel.getPosition() == 0) {

                                recepcion_obj.setRuedaRec_mm(wheel.getDepth().toString());
                            } else {

                                recepcion_obj.setSecSpareTyre(wheel.getDepth().toString());
                            }
                        }
                    }
                }
            } else {

                recepcion_obj.setRueda1_mm(null);
                recepcion_obj.setRueda2_mm(null);
                recepcion_obj.setRueda3_mm(null);
                recepcion_obj.setRueda4_mm(null);
                recepcion_obj.setRuedaRec_mm(null);
                recepcion_obj.setSecSpareTyre(null);
            }

            if (getActivity() != null) {
                this.loadData();
            }

            if (Utils.getMainActivity(this) != null) {
                Utils.getMainActivity(this).hideLoading();
            }
        }
    }

    /**
     * Builds a CaRoolObject from the vehicle's plate, brand, model and model year, the configured
     * country and the workfile id, serialises it with Gson and sends it as the "json" extra of an
     * ACTION_VIEW intent on a custom-scheme URI.
     */
    private void openCaroolApp () {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        CaRoolObject caRoolObj = new CaRoolObject();
        caRoolObj.setLicense(mat_obj.getPlate());
        caRoolObj.setLicenseCountry(Globals.getvCountry());
        caRoolObj.setMaker(mat_obj.getBrand());
        caRoolObj.setModel(mat_obj.getModel());
        caRoolObj.setYear((short)mat_obj.getModelYear());
        caRoolObj.setExternalId(Long.toString(recepcion_obj.getWorkfileId()));

        Gson gson = new Gson();
        String json = gson.toJson(caRoolObj);
        intent.setData(Uri.parse("caroolapp://connected-diagnosis/data"));
        intent.putExtra("json",json);
        startActivity(intent);
    }

    /**
     * Stores the given list reference; it reaches the brand spinner only if this runs before
     * onViewCreated copies the list into the adapter.
     */
    public void setTyreBrands(ArrayList<TyreBrand> list){
        this.tyreBrands = list;
    }
}
