/*
 * Lets a user record tread depth for four wheels, front and rear tyre sizes, a special tyre mode
 * and a warning date, and copies them into the recepcion object of the host MainActivity. Depth
 * changes from the indicators, the add and minus buttons, loading and mode switches go through
 * setChangedValue, which colours the wheel against the current mode's thresholds, formats the
 * value in millimetres or 32nds of an inch and writes the depth strings out through
 * saveTyresStatusData. The four mode flags are stored as a single code, 1 to 4, or 0 for none.
 * onResume runs loadData to reset and refill the screen, and onStop runs saveData.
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
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.DateSelector;
import ifs.ra.activities.MainActivity;
import ifs.ra.adapters.TyreBrandAdapter;
import ifs.ra.obj.CaRoolObject;
import ifs.ra.obj.CarLog;
import ifs.ra.obj.TyreBrand;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Lifecycle order matters here: onViewCreated binds every view through getViews, onActivityCreated
 * restores saved fields, onResume rebuilds the screen from recepcion_obj, and onStop writes it
 * back. Many handlers and the save methods go through Utils.getMainActivity, and
 * changeViewDrawable casts getActivity() to MainActivity directly, so the fragment must be hosted
 * by MainActivity.
 */
public class TractorTyresFragment extends BaseFragment implements ScrollViewListener {
    private ConstraintLayout clLeftBar;
    private ConstraintLayout clKits;
    private RelativeLayout rlKits;
    private ConstraintLayout clTyres;
    private RelativeLayout rlTyres;
    private ConstraintLayout clWinter;
    private RelativeLayout rlInvierno;
    private ConstraintLayout clBorrar;
    private RelativeLayout rlBorrar;
    private ConstraintLayout clWarningDate;
    private RelativeLayout rlWarningDate;
    private ConstraintLayout clCarool;
    private ConstraintLayout clMenuTyres;
    private ConstraintLayout clMenuTyresWinter;
    private ConstraintLayout clMenuTyresSand;
    private ConstraintLayout clMenuTyresMud;
    private ConstraintLayout clMenuTyresAllSeasons;

    private ImageView svHeader;
    private ImageView svFooter;
    private ImageView btnKits;
    private TextView tvBtnKits;
    private ImageView btnTyres;
    private TextView tvBtnTyres;
    private ImageView btnWinter;
    private TextView tvBtnInvierno;
    private ImageView btnWarningDate;
    private TextView tvBtnWarningDate;
    private ImageView btnRemove;
    private TextView tvBtnMenuTyresWinter;
    private TextView tvBtnMenuTyresSand;
    private TextView tvBtnMenuTyresMud;
    private TextView tvBtnMenuTyresAllSeasons;

    private View vbFirst;
    private View vbSecond;
    private View vbThird;
    private View vbFourth;
    private View vbLast;

    /**
     * Mode flags. Each popup entry tap clears the other three, loadData derives all four from one
     * stored code, and saveStateInvierno maps them back to 1 (bInvierno), 2 (bSand), 3 (bMud), 4
     * (bAllSeasons) or 0. The flag that is set picks the thresholds in setChangedValue, the
     * averages in setChangedValueAvg and the legend text.
     */
    private boolean bInvierno = false;
    private boolean bSand = false;
    private boolean bMud = false;
    private boolean bAllSeasons = false;

    /**
     * Depth strings for the four wheels plus two extra values, in the form setChangedValue writes
     * them: one decimal in millimetre mode, five decimals when the units system is 1. They start
     * empty, are reset to Globals.vDefaultNeumaticos by initializeData and by the delete dialog,
     * and have any comma turned into a dot before they are written to recepcion.
     */
    private String vRUEDA1 = "";
    private String vRUEDA2 = "";
    private String vRUEDA3 = "";
    private String vRUEDA4 = "";
    private String vRUEDAREC = "";
    private String vRUEDASECREC = "";

    /**
     * Brand name of the selected spinner item; set by the spinner listener and from recepcion_obj
     * in loadData, and kept across recreation in the saved state.
     */
    private String tyreBrand = "";

    /**
     * Brands fed to the spinner adapter. The adapter receives them only once, in onViewCreated, so
     * setTyreBrands must replace this list before that call; a later replacement does not reach
     * the spinner.
     */
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<TyreBrand>();
    private TyreBrandAdapter tyreBrandsAdapter;

    /**
     * Self-reference used by saveData, saveStateInvierno and several listeners. It stays null
     * until the last line of onViewCreated, so code reached before then must not depend on it; the
     * listeners built in getViews only read it when clicked, by which time it is set.
     */
    private TractorTyresFragment frg = null;

    /**
     * Blocks the auto-advance text watchers while loadData fills the dimension fields, so each
     * setText does not jump focus to the next field. It starts true and is cleared in loadData
     * once the stored values are in place.
     */
    private boolean bLoadingTyreValues = true;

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
     * Chooses the width of the two dimension titles in getViews: 1.5 or less gives 200 pixels,
     * anything above gives 150. It starts at 2 and is otherwise changed only when saved state is
     * restored.
     */
    private float aspectRatio = 2f;
    private Spinner spTyreBrand;

    private ImageView rueda_semafor_green_1;
    private ImageView rueda_semafor_orange_1;
    private ImageView rueda_semafor_red_1;
    private ImageView rueda_picker_add_1;
    private EditText etrueda_1_mm;
    private ImageView rueda_picker_minus_1;
    private ImageView rueda_picker_1;

    private ImageView rueda_semafor_green_2;
    private ImageView rueda_semafor_orange_2;
    private ImageView rueda_semafor_red_2;
    private ImageView rueda_picker_add_2;
    private EditText etrueda_2_mm;
    private ImageView rueda_picker_minus_2;
    private ImageView rueda_picker_2;

    private ImageView rueda_semafor_green_3;
    private ImageView rueda_semafor_orange_3;
    private ImageView rueda_semafor_red_3;
    private ImageView rueda_picker_add_3;
    private EditText etrueda_3_mm;
    private ImageView rueda_picker_minus_3;
    private ImageView rueda_picker_3;

    private ImageView rueda_semafor_green_4;
    private ImageView rueda_semafor_orange_4;
    private ImageView rueda_semafor_red_4;
    private ImageView rueda_picker_add_4;
    private EditText etrueda_4_mm;
    private ImageView rueda_picker_minus_4;
    private ImageView rueda_picker_4;

    private TextView tvllegendagreen;
    private TextView tvllegendaorange;
    private TextView tvllegendared;
    /**
     * Warning date as a string; empty means none. Filled from recepcion_obj or from the date
     * selector result, written back by saveTyresStatusData, and its emptiness decides the warning
     * date button state after a cancelled selection.
     */
    private String sFechaAviso = "";

    /**
     * Guard so a second tap on the delete button cannot open a second confirmation dialog; cleared
     * by the tap that opens it and set again by either dialog button.
     */
    private boolean openfirst = true;

    /**
     * True when more than one tyre mode is offered (counted in getViews). Then the mode button
     * opens the clMenuTyres popup; when false, the same tap toggles the single offered mode
     * directly in showTyresMenu.
     */
    private boolean bShowTyresMenu = false;

    private ExtendedScrollView svItemsContainer;

    /**
     * Set for the duration of loadData so saveTyresStatusData does not write half-loaded depth
     * strings back into recepcion while setChangedValue runs for each stored value.
     */
    private boolean bLoading = false;

    /**
     * Public switch checked first in saveData; while it is false, saveData, including the call
     * from onStop, writes nothing to recepcion.
     */
    public boolean bSave = true;

    /**
     * Highlight colour for selected buttons and popup entries: the brand colour with alpha 50 out
     * of 255, about 20 % opacity. It is computed once in the constructor, so Theme.getBrandColor
     * must already be usable when the fragment is created, and a later theme change does not reach
     * it.
     */
    private int selectedColor;

    public TractorTyresFragment() {
        selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(),50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.activeDendity(getActivity());
        View v = inflater.inflate(R.layout.fragment_tractor_tyres, container, false);
        return v;
    }

    /**
     * Takes the size in dp and converts it to pixels for the current activity. It edits the
     * existing LayoutParams object in place, so the new size shows at the view's next layout pass,
     * which here is the first layout after onViewCreated.
     */
    private void changeSizeIv(ImageView iv ,int w, int h){
        iv.getLayoutParams().width = (int) Utils.convertDpToPixel(w,getActivity());
        iv.getLayoutParams().height = (int)Utils.convertDpToPixel(h,getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Globals tread depth data is loaded before getViews wires the listeners that read the
        // Globals thresholds and averages.
        Globals.loadTyreTreadDepths(3);
        getViews(view);

        tyreBrandsAdapter = new TyreBrandAdapter(getActivity());
        tyreBrandsAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spTyreBrand.setAdapter(tyreBrandsAdapter);
        spTyreBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The size check keeps an empty brand list from throwing on get(position) when the
                // spinner reports a selection.
                if (tyreBrands.size() > 0) {
                    tyreBrand = tyreBrands.get(position).getBrand();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Layout tweak for screens whose aspect ratio is 1.5 or less, for example 4:3, which gives
        // 1.33: the logo becomes 466 by 192 dp and the four wheel images 67 by 25 dp, with img1
        // and img2 moved 29 dp down and img3 and img4 moved 29 dp up. Wider screens keep the sizes
        // from the layout.
        float ar = Utils.getScreenAspectRatio(getActivity());
        if(ar <= 1.5){
            int w = 466;
            int h = 192;
            ImageView img = view.findViewById(R.id.imageView2);
            changeSizeIv(img, w, h);

            img = view.findViewById(R.id.img1);
            changeSizeIv(img, 67, 25);
            img.setTranslationY(Utils.convertDpToPixel(29,getActivity()));
            img = view.findViewById(R.id.img2);
            changeSizeIv(img, 67, 25);
            img.setTranslationY(Utils.convertDpToPixel(29,getActivity()));

            img = view.findViewById(R.id.img3);
            changeSizeIv(img, 67, 25);
            img.setTranslationY(Utils.convertDpToPixel(-29,getActivity()));
            img = view.findViewById(R.id.img4);
            changeSizeIv(img, 67, 25);
            img.setTranslationY(Utils.convertDpToPixel(-29,getActivity()));
        }

        // Copies the brand list into the adapter once and refreshes the spinner. Brands set
        // afterwards through setTyreBrands are not added.
        int itemsCount = tyreBrands.size();
        for (int i = 0; i < itemsCount; i++) {
            tyreBrandsAdapter.add(tyreBrands.get(i));
        }
        tyreBrandsAdapter.notifyDataSetChanged();

        // Assigned last, so frg is still null while getViews runs; nothing in getViews reads it
        // until a click.
        frg = this;
    }

    /**
     * Enables or disables the delete and mode buttons, the ten dimension fields and every wheel
     * control. The four depth EditTexts are disabled in every case, so depth can change only
     * through the indicators and the add and minus buttons. The Kits, Tyres and warning date
     * buttons are not touched here; their enabled state comes from setKitsState and setTyresState
     * or stays as laid out.
     */
    @Override
    public void toggleViews(Boolean bEnable) {
        clBorrar.setEnabled(bEnable);
        clWinter.setEnabled(bEnable);
        etWidth.setEnabled(bEnable);
        etAspectRatio.setEnabled(bEnable);
        etDiameter.setEnabled(bEnable);
        etLoadIndex.setEnabled(bEnable);
        etSpeedRating.setEnabled(bEnable);
        etRearWidth.setEnabled(bEnable);
        etRearAspectRatio.setEnabled(bEnable);
        etRearDiameter.setEnabled(bEnable);
        etRearLoadIndex.setEnabled(bEnable);
        etRearSpeedRating.setEnabled(bEnable);
        rueda_semafor_green_1.setEnabled(bEnable);
        rueda_semafor_orange_1.setEnabled(bEnable);
        rueda_semafor_red_1.setEnabled(bEnable);
        rueda_picker_add_1.setEnabled(bEnable);
        rueda_picker_minus_1.setEnabled(bEnable);
        rueda_picker_1.setEnabled(bEnable);
        etrueda_1_mm.setEnabled(false);
        rueda_semafor_green_2.setEnabled(bEnable);
        rueda_semafor_orange_2.setEnabled(bEnable);
        rueda_semafor_red_2.setEnabled(bEnable);
        rueda_picker_add_2.setEnabled(bEnable);
        rueda_picker_minus_2.setEnabled(bEnable);
        rueda_picker_2.setEnabled(bEnable);
        etrueda_2_mm.setEnabled(false);
        rueda_semafor_green_3.setEnabled(bEnable);
        rueda_semafor_orange_3.setEnabled(bEnable);
        rueda_semafor_red_3.setEnabled(bEnable);
        rueda_picker_add_3.setEnabled(bEnable);
        rueda_picker_minus_3.setEnabled(bEnable);
        rueda_picker_3.setEnabled(bEnable);
        etrueda_3_mm.setEnabled(false);
        rueda_semafor_green_4.setEnabled(bEnable);
        rueda_semafor_orange_4.setEnabled(bEnable);
        rueda_semafor_red_4.setEnabled(bEnable);
        rueda_picker_add_4.setEnabled(bEnable);
        rueda_picker_minus_4.setEnabled(bEnable);
        rueda_picker_4.setEnabled(bEnable);
        etrueda_4_mm.setEnabled(false);
    }

    /**
     * Binds every view, wires all listeners and applies sizing. It must run before any method that
     * reads these fields; loadData, toggleViews and the state painters assume they are set. Most
     * lookups cast to a fixed type, so changing a view's type in the layout makes this method
     * throw ClassCastException.
     */
    @Override
    public void getViews(View v) {
        clLeftBar = (ConstraintLayout)v.findViewById(R.id.rlSideBar);

        clKits = (ConstraintLayout)v.findViewById(R.id.clKits);
        rlKits = (RelativeLayout)v.findViewById(R.id.rlKits);

        clTyres = (ConstraintLayout)v.findViewById(R.id.clTyres);
        rlTyres = (RelativeLayout)v.findViewById(R.id.rlTyres);

        clWinter = (ConstraintLayout)v.findViewById(R.id.clWinter);
        rlInvierno = (RelativeLayout)v.findViewById(R.id.rlInvierno);

        clBorrar = (ConstraintLayout)v.findViewById(R.id.clBorrar);
        rlBorrar = (RelativeLayout)v.findViewById(R.id.rlBorrar);

        clWarningDate = (ConstraintLayout)v.findViewById(R.id.clWarningDate);
        rlWarningDate = (RelativeLayout)v.findViewById(R.id.rlWarningDate);

        clCarool = (ConstraintLayout)v.findViewById(R.id.clCarool);

        btnKits = (ImageView)v.findViewById(R.id.btnKits);
        btnTyres = (ImageView)v.findViewById(R.id.btnTyres);
        btnWinter = (ImageView)v.findViewById(R.id.btnWinter);
        btnWarningDate = (ImageView)v.findViewById(R.id.btnWarningDate);
        btnRemove = (ImageView)v.findViewById(R.id.btnRemove);

        vbFirst = v.findViewById(R.id.vbFirst);
        vbSecond = v.findViewById(R.id.vbSecond);
        vbThird = v.findViewById(R.id.vbThird);
        vbFourth = v.findViewById(R.id.vbFourth);
        vbLast = v.findViewById(R.id.vbLast);

        // Counts the offered tyre modes, starting at one for the all-seasons entry and adding one
        // each for winter, sand and mud when their Globals switch is 1. For example winter on with
        // sand and mud off gives 2, so bShowTyresMenu is true and the mode button opens the popup;
        // with all three off the count is 1 and the button toggles a mode directly.
        int tyresMenuItems = Globals.getvTyresWinter() == 1 ? 2 : 1;
        if(Globals.getvTyresSand() == 1)
            tyresMenuItems++;
        if(Globals.getvTyresMud() == 1)
            tyresMenuItems++;
        bShowTyresMenu = tyresMenuItems > 1;

        if(tyresMenuItems == 0) {
            clWinter.setVisibility(View.GONE);
        } else {
            clWinter.setVisibility(View.VISIBLE);
        }

        clMenuTyresWinter = (ConstraintLayout) v.findViewById(R.id.clMenuTyresWinter);
        clMenuTyresSand = (ConstraintLayout) v.findViewById(R.id.clMenuTyresSand);
        clMenuTyresMud = (ConstraintLayout) v.findViewById(R.id.clMenuTyresMud);
        clMenuTyresAllSeasons = (ConstraintLayout) v.findViewById(R.id.clMenuTyresAllSeasons);

        // Each optional popup entry is shown or removed together with its own divider view, so a
        // hidden entry leaves no stray divider.
        if(Globals.getvTyresWinter() == 1) {
            clMenuTyresWinter.setVisibility(View.VISIBLE);
            vbFirst.setVisibility(View.VISIBLE);
        } else {
            clMenuTyresWinter.setVisibility(View.GONE);
            vbFirst.setVisibility(View.GONE);
        }

        if(Globals.getvTyresSand() == 1) {
            clMenuTyresSand.setVisibility(View.VISIBLE);
            vbSecond.setVisibility(View.VISIBLE);
        } else {
            clMenuTyresSand.setVisibility(View.GONE);
            vbSecond.setVisibility(View.GONE);
        }

        if(Globals.getvTyresMud() == 1) {
            clMenuTyresMud.setVisibility(View.VISIBLE);
            vbThird.setVisibility(View.VISIBLE);
        } else {
            clMenuTyresMud.setVisibility(View.GONE);
            vbThird.setVisibility(View.GONE);
        }

        tvBtnInvierno = v.findViewById(R.id.tvBtnInvierno);
        clWinter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTyresMenu();
            }
        });

        tvBtnMenuTyresWinter = v.findViewById(R.id.tvBtnMenuTyresWinter);
        tvBtnMenuTyresSand = v.findViewById(R.id.tvBtnMenuTyresSand);
        tvBtnMenuTyresMud = v.findViewById(R.id.tvBtnMenuTyresMud);
        tvBtnMenuTyresAllSeasons = v.findViewById(R.id.tvBtnMenuTyresAllSeasons);
        changeViewDrawable(tvBtnMenuTyresWinter);
        changeViewDrawable(tvBtnMenuTyresSand);
        changeViewDrawable(tvBtnMenuTyresMud);
        changeViewDrawable(tvBtnMenuTyresAllSeasons);

        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnKits));
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnTyres));
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnInvierno));
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnWarningDate));
        changeViewDrawable((TextView) v.findViewById(R.id.tvBtnRemove));

        // All four popup entry listeners follow the same order: paint every entry unselected,
        // select or deselect the tapped one from its flag's old value, flip that flag and clear
        // the other three, hide the popup, update the legend, recolour the wheels under the new
        // thresholds with reapplyDepths, then store the mode code. Tapping the entry that is
        // already active therefore switches back to no mode, code 0.
        clMenuTyresWinter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setLegend(bInvierno ? 1 : 0);
                setMenuTyresState(!bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                bInvierno = !bInvierno;
                bSand = false;
                bMud = false;
                bAllSeasons = false;

                clMenuTyres.setVisibility(View.INVISIBLE);
                setLegend(bInvierno ? 1 : 0);

                // Update indicators
                reapplyDepths();
                saveStateInvierno();
            }
        });

        clMenuTyresSand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

        clMenuTyresMud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

        clMenuTyresAllSeasons.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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


        // The external app button is shown only when Globals.getvCarool returns 1 for this
        // activity.
        if(Globals.getvCarool(getActivity()) == 1)
            clCarool.setVisibility(View.VISIBLE);
        else
            clCarool.setVisibility(View.GONE);

        // The package check runs before openCaroolApp, so the intent is only started when the
        // receiving app is installed; otherwise a message is shown and nothing else happens.
        clCarool.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!Utils.isPackageInstalled(getActivity(), "com.carooltruck")) {
                    Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
                    return;
                }
                openCaroolApp();
            }
        });


        clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));

        // Each wheel block is read by child position, not by id: child 0 of the wheel layout is a
        // row holding the green, orange and red indicators in that order, child 1 holds the add
        // button, the depth EditText and the minus button. Reordering those children in the layout
        // gives listeners to the wrong controls or makes the casts fail.
        rueda_picker_1 = (ImageView)v.findViewById(R.id.img1);
        LinearLayout rueda_1 = (LinearLayout)v.findViewById((R.id.rueda1_view));

        LinearLayout linearLayout = (LinearLayout)rueda_1.getChildAt(0);
        LinearLayout childLayout = (LinearLayout)rueda_1.getChildAt(1);

        rueda_semafor_green_1 = (ImageView)linearLayout.getChildAt(0);
        rueda_semafor_orange_1 = (ImageView)linearLayout.getChildAt(1);
        rueda_semafor_red_1 = (ImageView)linearLayout.getChildAt(2);

        rueda_picker_add_1 = (ImageView)childLayout.getChildAt(0);
        etrueda_1_mm = (EditText)childLayout.getChildAt(1);
        rueda_picker_minus_1 = (ImageView)childLayout.getChildAt(2);

        // Tapping an indicator sets the wheel to the average depth of that colour for the current
        // mode (1 green, 2 orange, 3 red) and closes the popup if it is open.
        rueda_semafor_green_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(1, 1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(1, 2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(1, 3);
                hideTyresMenu();
            }
        });

        // Add and minus read the wheel's displayed text, step it in loadTyreValue and pass the
        // result to setChangedValue, which redraws the wheel, rewrites the text and marks the data
        // changed even when the value did not move.
        rueda_picker_add_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm, true));
            }
        });

        rueda_picker_minus_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm, false));
            }
        });

        // Wheels 2 to 4 repeat the same child-position layout and listener pattern with their own
        // controls.
        rueda_picker_2 = (ImageView)v.findViewById(R.id.img2);
        LinearLayout rueda_2 = (LinearLayout)v.findViewById((R.id.rueda2_view));
        linearLayout = (LinearLayout)rueda_2.getChildAt(0);
        childLayout = (LinearLayout)rueda_2.getChildAt(1);
        rueda_semafor_green_2 = (ImageView)linearLayout.getChildAt(0);
        rueda_semafor_orange_2 = (ImageView)linearLayout.getChildAt(1);
        rueda_semafor_red_2 = (ImageView)linearLayout.getChildAt(2);
        rueda_picker_add_2 = (ImageView)childLayout.getChildAt(0);
        etrueda_2_mm = (EditText)childLayout.getChildAt(1);
        rueda_picker_minus_2 = (ImageView)childLayout.getChildAt(2);

        rueda_semafor_green_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(2, 1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(2, 2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(2, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm, true));
            }
        });

        rueda_picker_minus_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm, false));
            }
        });

        rueda_picker_3 = (ImageView)v.findViewById(R.id.img3);
        LinearLayout rueda_3 = (LinearLayout)v.findViewById((R.id.rueda3_view));
        linearLayout = (LinearLayout)rueda_3.getChildAt(0);
        childLayout = (LinearLayout)rueda_3.getChildAt(1);
        rueda_semafor_green_3 = (ImageView)linearLayout.getChildAt(0);
        rueda_semafor_orange_3 = (ImageView)linearLayout.getChildAt(1);
        rueda_semafor_red_3 = (ImageView)linearLayout.getChildAt(2);
        rueda_picker_add_3 = (ImageView)childLayout.getChildAt(0);
        etrueda_3_mm = (EditText)childLayout.getChildAt(1);
        rueda_picker_minus_3 = (ImageView)childLayout.getChildAt(2);

        rueda_semafor_green_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(3, 1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(3, 2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(3, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(3, loadTyreValue(etrueda_3_mm, true));
            }
        });

        rueda_picker_minus_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(3, loadTyreValue(etrueda_3_mm, false));
            }
        });

        rueda_picker_4 = (ImageView)v.findViewById(R.id.img4);
        LinearLayout rueda_4 = (LinearLayout)v.findViewById((R.id.rueda4_view));
        linearLayout = (LinearLayout)rueda_4.getChildAt(0);
        childLayout = (LinearLayout)rueda_4.getChildAt(1);
        rueda_semafor_green_4 = (ImageView)linearLayout.getChildAt(0);
        rueda_semafor_orange_4 = (ImageView)linearLayout.getChildAt(1);
        rueda_semafor_red_4 = (ImageView)linearLayout.getChildAt(2);
        rueda_picker_add_4 = (ImageView)childLayout.getChildAt(0);
        etrueda_4_mm = (EditText)childLayout.getChildAt(1);
        rueda_picker_minus_4 = (ImageView)childLayout.getChildAt(2);

        rueda_semafor_green_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(4, 1);
                hideTyresMenu();
            }
        });
        rueda_semafor_orange_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(4, 2);
                hideTyresMenu();
            }
        });
        rueda_semafor_red_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValueAvg(4, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(4, loadTyreValue(etrueda_4_mm, true));
            }
        });

        rueda_picker_minus_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setChangedValue(4, loadTyreValue(etrueda_4_mm, false));
            }
        });

        // The delete button closes the popup first, then opens the confirmation only when
        // openfirst allows it, so a quick second tap does not stack dialogs.
        clBorrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (openfirst) {
                    if(bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE)
                        clMenuTyres.setVisibility(View.INVISIBLE);
                    openfirst = false;
                    showDeleteDialog();
                }
            }
        });

        tvBtnWarningDate = v.findViewById(R.id.tvBtnWarningDate);
        TextView tvDimensions = v.findViewById(R.id.tvDimensions);
        tvDimensions.setText(getResources().getString(R.string.title_front_dimensions));
        Utils.textViewUpperCase(tvDimensions);
        TextView tvRearDimensions = v.findViewById(R.id.tvRearDimensions);
        tvRearDimensions.setText(getResources().getString(R.string.title_rear_dimensions));
        Utils.textViewUpperCase(tvRearDimensions);
        // The field aspectRatio, 2 unless restored from saved state, selects the title width here;
        // a value of 1.5 or less selects 200 pixels.
        if (aspectRatio <= 1.5) {
            tvDimensions.setWidth(200);
            tvRearDimensions.setWidth(200);
        } else {
            tvDimensions.setWidth(150);
            tvRearDimensions.setWidth(150);
        }
        etWidth = (EditText)v.findViewById(R.id.etWidth);
        etAspectRatio = (EditText)v.findViewById(R.id.etAspectRatio);
        etDiameter = (EditText)v.findViewById(R.id.etDiameter);
        etLoadIndex = (EditText)v.findViewById(R.id.etLoadIndex);
        etSpeedRating = (EditText)v.findViewById(R.id.etSpeedRating);
        Utils.setFilter(etSpeedRating, new InputFilter.AllCaps());
        etRearWidth = (EditText)v.findViewById(R.id.etRearWidth);
        etRearAspectRatio = (EditText)v.findViewById(R.id.etRearAspectRatio);
        etRearDiameter = (EditText)v.findViewById(R.id.etRearDiameter);
        etRearLoadIndex = (EditText)v.findViewById(R.id.etRearLoadIndex);
        etRearSpeedRating = (EditText)v.findViewById(R.id.etRearSpeedRating);
        Utils.setFilter(etRearSpeedRating, new InputFilter.AllCaps());

        // Auto-advance chain: once width reaches three characters focus moves to aspect ratio, two
        // characters there move on to diameter, two more to load index, and seven to speed rating.
        // Each watcher checks bLoadingTyreValues so filling the fields in loadData does not move
        // focus. The same chain is built below for the rear fields.
        etWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etWidth.getText().toString().length() == 3 && !bLoadingTyreValues) {
                    etAspectRatio.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

        });
        // Handles the keyboard Next action by moving to the following field. It returns true for
        // every action id, so other actions such as Done are consumed as well and get no default
        // handling.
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

        etAspectRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etAspectRatio.getText().toString().length() == 2 && !bLoadingTyreValues) {
                    etDiameter.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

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

        etDiameter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etDiameter.getText().toString().length() == 2 && !bLoadingTyreValues) {
                    etLoadIndex.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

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

        etLoadIndex.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Load index advances only at exactly seven characters; a shorter entry needs the
                // Next key to move on.
                if (etLoadIndex.getText().toString().length() == 7 && !bLoadingTyreValues) {
                    etSpeedRating.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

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

        // When speed rating loses focus, the first wheel's depth field is made focusable and asked
        // for focus, and the keyboard is hidden so it does not stay open after the last front
        // field.
        etSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    etrueda_1_mm.setFocusable(true);
                    etrueda_1_mm.requestFocus();
                    Utils.forceHideKeyboard(getActivity());
                }
            }
        });

        etRearWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearWidth.getText().toString().length() == 3 && !bLoadingTyreValues) {
                    etRearAspectRatio.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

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
                if (etRearAspectRatio.getText().toString().length() == 2 && !bLoadingTyreValues) {
                    etRearDiameter.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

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

        etRearDiameter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearDiameter.getText().toString().length() == 2 && !bLoadingTyreValues) {
                    etRearLoadIndex.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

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
                if (etRearLoadIndex.getText().toString().length() == 7 && !bLoadingTyreValues) {
                    etRearSpeedRating.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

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

        // Same end-of-chain handling for the rear speed rating: focus goes to the first wheel's
        // depth field and the keyboard is hidden.
        etRearSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    etrueda_1_mm.setFocusable(true);
                    etrueda_1_mm.requestFocus();
                    Utils.forceHideKeyboard(getActivity());
                }
            }
        });

        spTyreBrand = v.findViewById(R.id.spTyreBrand);

        tvBtnKits = v.findViewById(R.id.tvBtnKits);
        // This final local shadows the field frg for the Kits and Tyres listeners below, which
        // capture this instance directly rather than the field that is assigned only at the end of
        // onViewCreated.
        final BaseFragment frg = this;
        // Kits and Tyres navigation: hide the popup, log the press, copy the current input into
        // recepcion with saveData, then ask MainActivity to show the next screen. saveData runs
        // first so recepcion holds the typed values when the next screen opens.
        clKits.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE)
                    clMenuTyres.setVisibility(View.INVISIBLE);
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Kits ", Globals.getvUser(), "TractorTyresFragment"), "TractorTyresFragment", Utils.getMainActivity(TractorTyresFragment.this), Utils.getMainActivity(TractorTyresFragment.this));
                saveData();
                Utils.getMainActivity(frg).showKitsTipo(3);
            }
        });
        tvBtnTyres = v.findViewById(R.id.tvBtnTyres);
        clTyres.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE)
                    clMenuTyres.setVisibility(View.INVISIBLE);
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Tyres ", Globals.getvUser(), "TractorTyresFragment"), "TractorTyresFragment", Utils.getMainActivity(TractorTyresFragment.this), Utils.getMainActivity(TractorTyresFragment.this));
                saveData();
                Utils.getMainActivity(frg).showTyres();
            }
        });
        clTyres.setVisibility(View.VISIBLE);

        // CALENDAR
        clWarningDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE)
                    clMenuTyres.setVisibility(View.INVISIBLE);
                // Globals.CODE_DATE_SELECTOR_FLAG works as a one-at-a-time lock: it is cleared
                // before DateSelector is launched and set again in onActivityResult, so repeated
                // taps do not start several selectors. With no saved date the selector opens on
                // today plus 30 days, formatted with Utils.getStringDateFormat. The extras pass
                // the current date, a title, a code and whether the record is editable.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(getActivity(), DateSelector.class);
                    Bundle b = new Bundle();
                    b.putBoolean("VISIBLEBORRAR", true);
                    String fecha = sFechaAviso;
                    if(fecha.equals("")) {
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.DATE, 30);
                        Date date = c.getTime();
                        fecha = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), date);
                    }
                    b.putString("fecha", fecha);
                    b.putString("title", getString(R.string.title_fecha_aviso));
                    b.putInt("code", 75);
                    b.putBoolean("editable", recepcion_obj.isEditable());
                    intent.putExtras(b);
                    startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
                }
            }
        });


        tvllegendagreen = v.findViewById(R.id.tvllegendagreen);
        tvllegendaorange = v.findViewById(R.id.tvllegendaorange);
        tvllegendared = v.findViewById(R.id.tvllegendared);

        v.findViewById(R.id.hlbottom).setBackgroundColor(Theme.getSecondaryColor());


        /** RESPONSIVE BEHAVIOR **/
        Utils.getScreenAspectRatio(Utils.getMainActivity(this));
        // clMenuTyres is bound only here, after the listeners above refer to it; they read it on
        // click, by which time it is set.
        clMenuTyres = (ConstraintLayout) v.findViewById(R.id.clMenuTyres);

        // Sidebar buttons share one item height from MainActivity, minus 1 pixel; when that height
        // is not positive their layout sizes stay as inflated. The same LayoutParams object is
        // given to all six buttons.
        int iHeight = Utils.getItemHeight(Utils.getMainActivity(this)) - 1;
        int iWidth = Utils.getItemWidth(Utils.getMainActivity(this));
        if(iHeight > 0) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iHeight);
            clKits.setLayoutParams(param);
            clKits.requestLayout();
            clTyres.setLayoutParams(param);
            clTyres.requestLayout();
            clWinter.setLayoutParams(param);
            clWinter.requestLayout();
            clWarningDate.setLayoutParams(param);
            clWarningDate.requestLayout();
            clCarool.setLayoutParams(param);
            clCarool.requestLayout();
            clBorrar.setLayoutParams(param);
            clBorrar.requestLayout();
        }

        // The sidebar takes MainActivity's bar height; in right-to-left layouts it is pushed to
        // the end with horizontal bias 1 and the logo bias is set to 0.7.
        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
        param.height = Utils.getMainActivity(this).getBarHeight();
        clLeftBar.setLayoutParams(param);

        if(Utils.isRTL()){
            param = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
            param.horizontalBias = 1;
            clLeftBar.setLayoutParams(param);
            clLeftBar.requestLayout();

            ImageView ivLogo = v.findViewById(R.id.imageView2);
            param = (ConstraintLayout.LayoutParams) ivLogo.getLayoutParams();
            param.horizontalBias = 0.7f;
            ivLogo.setLayoutParams(param);
            ivLogo.requestLayout();

        }
        // Popup entries get the item height minus the divider dimension, so one entry plus its
        // divider is as tall as one sidebar button. The all-seasons entry gets exact width and
        // height through LayoutParams, the other entries only minimum sizes.
        int iDividerHeight = (int)getResources().getDimension(R.dimen.MenuDimensionLine);
        iHeight -= iDividerHeight;

        param = (ConstraintLayout.LayoutParams) clMenuTyresAllSeasons.getLayoutParams();
        param.width = iWidth;
        param.height = iHeight;

        clMenuTyres.setMinWidth(iWidth);
        clMenuTyres.setMinHeight(iHeight);

        clMenuTyresWinter.setMinHeight((iHeight));
        clMenuTyresWinter.setMinWidth((iWidth));
        clMenuTyresSand.setMinHeight((iHeight));
        clMenuTyresSand.setMinWidth((iWidth));
        clMenuTyresMud.setMinWidth((iWidth));
        clMenuTyresMud.setMinHeight((iHeight));
        clMenuTyresAllSeasons.setLayoutParams(param);
        clMenuTyresAllSeasons.requestLayout();

        svFooter = v.findViewById(R.id.svFooter);
        svHeader = v.findViewById(R.id.svHeader);
        if(tyresMenuItems == 0) {
            svFooter.setVisibility(View.GONE);
            svHeader.setVisibility(View.GONE);
        }

        // The fragment listens to its own scroll view so onScrollChanged can show the scroll hints
        // and keep the popup beside the mode button.
        svItemsContainer = v.findViewById(R.id.svItemsContainer);
        svItemsContainer.setScrollViewListener(this);

        // The brand spinner and its label are hidden on this screen, although the adapter is still
        // filled and the spinner listener still updates tyreBrand.
        spTyreBrand.setVisibility(View.GONE);
        TextView tvBrand = v.findViewById(R.id.tvTyreBrand);
        tvBrand.setVisibility(View.GONE);
        changeIconsSize();
        setBrandColor();
    }

    /**
     * Rebuilds the screen from recepcion_obj. initializeData resets every wheel and button; then,
     * when both mat_obj and recepcion_obj identify a saved record, flags, depths, date,
     * dimensions, brand and button states are applied in that order, and otherwise the controls
     * listed in toggleViews are disabled. bLoading stays true throughout so setChangedValue does
     * not write depth strings back, and focus ends on the first wheel's depth field.
     */
    @Override
    public void loadData() {
        initializeData();

        bLoading = true;

        if (mat_obj != null && mat_obj.getId() > 0 && recepcion_obj != null && !recepcion_obj.getId().equalsIgnoreCase("")) {
            // The mode flags are set before any setChangedValue call because its colour thresholds
            // read them, so a stored winter depth is judged against the winter limits.
            toggleViews(recepcion_obj.isEditable());
            bInvierno = recepcion_obj.getInvierno() == 1;
            bSand = recepcion_obj.getInvierno() == 2;
            bMud = recepcion_obj.getInvierno() == 3;
            bAllSeasons = recepcion_obj.getInvierno() == 4;

            // Null depths become empty strings and commas become dots, for example "3,5" becomes
            // "3.5"; then only values that are neither empty nor "0" are applied, leaving unset
            // wheels in the neutral look from initializeData.
            this.vRUEDA1 = recepcion_obj.getRueda1_mm() == null ? "" : recepcion_obj.getRueda1_mm();
            this.vRUEDA2 = recepcion_obj.getRueda2_mm() == null ? "" : recepcion_obj.getRueda2_mm();
            this.vRUEDA3 = recepcion_obj.getRueda3_mm() == null ? "" : recepcion_obj.getRueda3_mm();
            this.vRUEDA4 = recepcion_obj.getRueda4_mm() == null ? "" : recepcion_obj.getRueda4_mm();
            this.vRUEDAREC = recepcion_obj.getRuedaRec_mm() == null ? "" : recepcion_obj.getRuedaRec_mm();
            this.vRUEDASECREC = recepcion_obj.getSecSpareTyre() == null ? "" : recepcion_obj.getSecSpareTyre();

            this.vRUEDA1 = this.vRUEDA1.replace(",", ".");
            this.vRUEDA2 = this.vRUEDA2.replace(",", ".");
            this.vRUEDA3 = this.vRUEDA3.replace(",", ".");
            this.vRUEDA4 = this.vRUEDA4.replace(",", ".");
            this.vRUEDAREC = this.vRUEDAREC.replace(",", ".");
            this.vRUEDASECREC = this.vRUEDASECREC.replace(",", ".");

            if (!this.vRUEDA1.equalsIgnoreCase("") && !this.vRUEDA1.equalsIgnoreCase("0"))
                setChangedValue(1, Utils.parseTyreValue(this.vRUEDA1));
            if (!this.vRUEDA2.equalsIgnoreCase("") && !this.vRUEDA2.equalsIgnoreCase("0"))
                setChangedValue(2, Utils.parseTyreValue(this.vRUEDA2));
            if (!this.vRUEDA3.equalsIgnoreCase("") && !this.vRUEDA3.equalsIgnoreCase("0"))
                setChangedValue(3, Utils.parseTyreValue(this.vRUEDA3));
            if (!this.vRUEDA4.equalsIgnoreCase("") && !this.vRUEDA4.equalsIgnoreCase("0"))
                setChangedValue(4, Utils.parseTyreValue(this.vRUEDA4));
            // setChangedValue has no branch for 5 or 6, so these two values only mark the data as
            // changed and trigger a save; their strings stay in vRUEDAREC and vRUEDASECREC
            // unchanged.
            if (!this.vRUEDAREC.equalsIgnoreCase("") && !this.vRUEDAREC.equalsIgnoreCase("0"))
                setChangedValue(5, Utils.parseTyreValue(this.vRUEDAREC));
            if (!this.vRUEDASECREC.equalsIgnoreCase("") && !this.vRUEDASECREC.equalsIgnoreCase("0"))
                setChangedValue(6, Utils.parseTyreValue(this.vRUEDASECREC));

            sFechaAviso = Utils.getStringFromDateTime(recepcion_obj.getFechaAviso());

            // A zero numeric dimension or an empty string leaves the field blank instead of
            // showing 0; saveData reads a blank field back as 0 or as an empty string.
            if (recepcion_obj.getTyreWidth() != 0)
                etWidth.setText(String.valueOf(recepcion_obj.getTyreWidth()));
            if (recepcion_obj.getTyreAspectRatio() != 0)
                etAspectRatio.setText(String.valueOf(recepcion_obj.getTyreAspectRatio()));
            if (recepcion_obj.getTyreDiameter() != 0)
                etDiameter.setText(String.valueOf(recepcion_obj.getTyreDiameter()));
            if (!recepcion_obj.getTyreLoadIndex().equalsIgnoreCase(""))
                etLoadIndex.setText(recepcion_obj.getTyreLoadIndex());
            if (!recepcion_obj.getTyreSpeedRating().equalsIgnoreCase(""))
                etSpeedRating.setText(recepcion_obj.getTyreSpeedRating());

            if (recepcion_obj.getRearTyreWidth() != 0)
                etRearWidth.setText(String.valueOf(recepcion_obj.getRearTyreWidth()));
            if (recepcion_obj.getRearTyreAspectRatio() != 0)
                etRearAspectRatio.setText(String.valueOf(recepcion_obj.getRearTyreAspectRatio()));
            if (recepcion_obj.getRearTyreDiameter() != 0)
                etRearDiameter.setText(String.valueOf(recepcion_obj.getRearTyreDiameter()));
            if (!recepcion_obj.getRearTyreLoadIndex().equalsIgnoreCase(""))
                etRearLoadIndex.setText(recepcion_obj.getRearTyreLoadIndex());
            if (!recepcion_obj.getRearTyreSpeedRating().equalsIgnoreCase(""))
                etRearSpeedRating.setText(recepcion_obj.getRearTyreSpeedRating());

            // Looks the stored brand up case-insensitively; if it is missing the loop ends with i
            // equal to the count, which is then reset. Only an index above 0 is passed to
            // setSelection, so both a match on the first item and a miss leave the spinner on its
            // default first item.
            tyreBrand = recepcion_obj.getTyreBrand();
            int i = 0;
            for (i = 0; i < tyreBrandsAdapter.getCount(); i++) {
                if (tyreBrand.compareToIgnoreCase(tyreBrandsAdapter.getItem(i).getBrand()) == 0)
                    break;
            }
            // Brand not found: keep the first item
            if (i >= tyreBrandsAdapter.getCount())
                i = 0;
            if (i > 0)
                spTyreBrand.setSelection(i);

            // From here on, typing in a dimension field may move focus again.
            bLoadingTyreValues = false;

            // The Kits highlight is only turned on here; initializeData has already painted its
            // off state.
            if (recepcion_obj.getRuedasKitsSelected() == 1)
                setKitsState(true);
            setInviernoState(bInvierno);
            setTyresState(recepcion_obj.getTyresSelected() == 1);
            setWarningDateState(recepcion_obj.getFechaAviso().compareTo("") != 0);
            // This call must stay after setInviernoState and setWarningDateState, because both of
            // those set the legend too. Running it last leaves the legend matching the stored mode
            // code.
            setLegend(recepcion_obj.getInvierno());

            // With the popup in use, each entry is painted from its flag; an unselected entry
            // resets the main button to the generic icon, so after the four calls the active
            // entry, checked in order winter, sand, mud, all seasons and only when its Globals
            // switch is on, is painted again to put its icon and text on the main button. With no
            // active mode the generic icon and special title are shown. Without the popup the
            // single offered mode is painted directly.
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
                } else {
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }
            } else if (Globals.getvTyresWinter() == 1) {
                setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
            } else if (Globals.getvTyresSand() == 1) {
                setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
            } else if (Globals.getvTyresMud() == 1) {
                setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
            } else {
                setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            }
        } else {
            // No saved record: the controls are disabled and the reset look from initializeData
            // stays.
            toggleViews(false);
        }

        etrueda_1_mm.setFocusable(true);
        etrueda_1_mm.requestFocus();

        bLoading = false;
    }

    /**
     * Resets the six depth strings to Globals.vDefaultNeumaticos, every wheel to unselected
     * indicators and the neutral wheel image, and the mode, Kits, Tyres and warning date buttons
     * to off. Only bInvierno is cleared here; the other three flags are overwritten by loadData
     * when a record exists.
     */
    @Override
    public void initializeData() {
        this.vRUEDA1 = Globals.vDefaultNeumaticos;
        this.vRUEDA2 = Globals.vDefaultNeumaticos;
        this.vRUEDA3 = Globals.vDefaultNeumaticos;
        this.vRUEDA4 = Globals.vDefaultNeumaticos;
        this.vRUEDAREC = Globals.vDefaultNeumaticos;
        this.vRUEDASECREC = Globals.vDefaultNeumaticos;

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

        bInvierno = false;

        // setInviernoState(false) also resets the legend to the default thresholds.
        setInviernoState(false);
        setKitsState(false);
        setTyresState(false);
        setWarningDateState(false);
    }

    /**
     * Saving in onStop copies the inputs into recepcion whenever the fragment stops, unless bSave
     * is false.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveData();
    }

    /**
     * Copies the screen into recepcion. Each numeric field is read as 0 when empty;
     * Integer.valueOf throws NumberFormatException on text that is not a whole number, so these
     * fields must hold digits only. The data-changed flag is raised only when a value differs from
     * what recepcion holds and is never lowered here. Text fields are compared exactly, so a
     * change of letter case counts as a change.
     */
    @Override
    public void saveData() {
        if(!bSave){
            return;
        }
        // Without a host MainActivity there is no recepcion to write to, so nothing is saved.
        if(Utils.getMainActivity(frg) == null)
            return;
        // Depth strings and the warning date go first; saveTyresStatusData writes nothing while
        // bLoading is true.
        saveTyresStatusData();
        if (etWidth != null && etWidth.getText() != null) {
            int width = 0;
            if (etWidth.getText().toString().length() > 0)
                width = Integer.valueOf(etWidth.getText().toString());
            if (width != Utils.getMainActivity(this).recepcion.getTyreWidth())
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setTyreWidth(width);
        }
        if (etAspectRatio != null && etAspectRatio.getText() != null) {
            int aspectRatio = 0;
            if (etAspectRatio.getText().toString().length() > 0)
                aspectRatio = Integer.valueOf(etAspectRatio.getText().toString());
            if (aspectRatio != Utils.getMainActivity(this).recepcion.getTyreAspectRatio())
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setTyreAspectRatio(aspectRatio);
        }
        if (etDiameter != null && etDiameter.getText() != null) {
            int diameter = 0;
            if (etDiameter.getText().toString().length() > 0)
                diameter = Integer.valueOf(etDiameter.getText().toString());
            if (diameter != Utils.getMainActivity(this).recepcion.getTyreDiameter())
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setTyreDiameter(diameter);
        }
        if (etLoadIndex != null && etLoadIndex.getText() != null) {
            if (etLoadIndex.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getTyreLoadIndex()) != 0)
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setTyreLoadIndex(etLoadIndex.getText().toString());
        }
        if (etSpeedRating != null && etSpeedRating.getText() != null) {
            if (etSpeedRating.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getTyreSpeedRating()) != 0)
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setTyreSpeedRating(etSpeedRating.getText().toString());
        }

        if (etRearWidth != null && etRearWidth.getText() != null) {
            int rearwidth = 0;
            if (etRearWidth.getText().toString().length() > 0)
                rearwidth = Integer.valueOf(etRearWidth.getText().toString());
            if (rearwidth != Utils.getMainActivity(this).recepcion.getRearTyreWidth())
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setRearTyreWidth(rearwidth);
        }
        if (etRearAspectRatio != null && etRearAspectRatio.getText() != null) {
            int rearaspectRatio = 0;
            if (etRearAspectRatio.getText().toString().length() > 0)
                rearaspectRatio = Integer.valueOf(etRearAspectRatio.getText().toString());
            if (rearaspectRatio != Utils.getMainActivity(this).recepcion.getRearTyreAspectRatio())
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setRearTyreAspectRatio(rearaspectRatio);
        }
        if (etRearDiameter != null && etRearDiameter.getText() != null) {
            int rearDiameter = 0;
            if (etRearDiameter.getText().toString().length() > 0)
                rearDiameter = Integer.valueOf(etRearDiameter.getText().toString());
            if (rearDiameter != Utils.getMainActivity(this).recepcion.getRearTyreDiameter())
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setRearTyreDiameter(rearDiameter);
        }
        if (etRearLoadIndex != null && etRearLoadIndex.getText() != null) {
            if (etRearLoadIndex.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getRearTyreLoadIndex()) != 0)
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setRearTyreLoadIndex(etRearLoadIndex.getText().toString());
        }
        if (etRearSpeedRating != null && etRearSpeedRating.getText() != null) {
            if (etRearSpeedRating.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getRearTyreSpeedRating()) != 0)
                Utils.getMainActivity(frg).setDataHasChanged(true);
            Utils.getMainActivity(this).recepcion.setRearTyreSpeedRating(etRearSpeedRating.getText().toString());
        }

        // The else-if chain stops at the first flag that disagrees with the stored code, since one
        // mismatch is enough to raise the changed flag; saveStateInvierno then writes the current
        // code. For example stored code 2 with bSand now false mismatches on the second test.
        if (bInvierno != (Utils.getMainActivity(frg).recepcion.getInvierno() == 1)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bSand != (Utils.getMainActivity(frg).recepcion.getInvierno() == 2)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bMud != (Utils.getMainActivity(frg).recepcion.getInvierno() == 3)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bAllSeasons != (Utils.getMainActivity(frg).recepcion.getInvierno() == 4)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        }
        saveStateInvierno();

        // Tyre data counts as filled only when all fourteen fields checked by
        // checkTyreDimensionsInputs hold text.
        Utils.getMainActivity(frg).recepcion.setTyreDataFilled(checkTyreDimensionsInputs());
    }

    /**
     * Writes the mode code straight into recepcion, testing the flags in the order winter, sand,
     * mud, all seasons, so if more than one were true the first one wins. It does not touch the
     * data-changed flag; callers handle that.
     */
    private void saveStateInvierno() {
        if (bInvierno) {
            Utils.getMainActivity(frg).recepcion.setInvierno(1);
        } else if (bSand) {
            Utils.getMainActivity(frg).recepcion.setInvierno(2);
        } else if (bMud) {
            Utils.getMainActivity(frg).recepcion.setInvierno(3);
        } else if (bAllSeasons) {
            Utils.getMainActivity(frg).recepcion.setInvierno(4);
        } else {
            Utils.getMainActivity(frg).recepcion.setInvierno(0);
        }
    }

    /**
     * Writes the six depth strings and the warning date into recepcion after turning commas into
     * dots. String.format in setChangedValue uses the default locale, so a locale with comma
     * decimals produces text such as "3,5", which is stored as "3.5". Skipped while loadData runs.
     */
    public void saveTyresStatusData() {
        if (!bLoading) {
            this.vRUEDA1 = this.vRUEDA1.replace(",", ".");
            this.vRUEDA2 = this.vRUEDA2.replace(",", ".");
            this.vRUEDA3 = this.vRUEDA3.replace(",", ".");
            this.vRUEDA4 = this.vRUEDA4.replace(",", ".");
            this.vRUEDAREC = this.vRUEDAREC.replace(",", ".");
            this.vRUEDASECREC = this.vRUEDASECREC.replace(",", ".");

            Utils.getMainActivity(this).recepcion.setRueda1_mm(vRUEDA1);
            Utils.getMainActivity(this).recepcion.setRueda2_mm(vRUEDA2);
            Utils.getMainActivity(this).recepcion.setRueda3_mm(vRUEDA3);
            Utils.getMainActivity(this).recepcion.setRueda4_mm(vRUEDA4);
            Utils.getMainActivity(this).recepcion.setRuedaRec_mm(vRUEDAREC);
            Utils.getMainActivity(this).recepcion.setSecSpareTyre(vRUEDASECREC);

            Utils.getMainActivity(this).recepcion.setFechaAviso(sFechaAviso);
        }
    }

    // On activity resumed event
    @Override
    public void onResume() {
        // loadData runs on every resume, so coming back from DateSelector or another screen resets
        // the screen and rebuilds it from recepcion_obj.
        super.onResume();

        // Load data
        loadData();
    }

    /**
     * Paints the mode button as selected or not and sets the legend to the winter limits when
     * state is true, or the default limits otherwise. It only changes appearance; callers flip
     * bInvierno themselves.
     */
    private void setInviernoState(Boolean state) {
        if (state) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
        setLegend(state ? 1 : 0);
    }

    /**
     * In the off state the button's look and enabled state follow recepcion_obj's kits
     * availability: available keeps the secondary icon colour, unavailable greys the icon and
     * disables the button, as does a null recepcion_obj. The on state leaves the enabled state as
     * it was.
     */
    private void setKitsState(Boolean state) {
        if (state) {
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
            clKits.setEnabled(recepcion_obj != null && recepcion_obj.getRuedasKitsAvailable() == 1);
        }
    }

    /**
     * Same pattern as setKitsState, with getTyresAvailable() above 0 counting as available.
     */
    private void setTyresState(Boolean state) {
        if (state) {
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
            clTyres.setEnabled(recepcion_obj != null && recepcion_obj.getTyresAvailable() > 0);
        }
    }

    /**
     * Besides painting the button, it recomputes the legend from the current flags with the same
     * code mapping as saveStateInvierno, so after it runs the legend matches the active mode.
     */
    public void setWarningDateState(Boolean state) {
        if (state) {
            clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
        setLegend(bInvierno ? 1 : bSand ? 2 : bMud ? 3 : bAllSeasons ? 4 : 0);
    }

    /**
     * Maps an indicator tap to a depth: tipo 1, 2 and 3 select the green, orange and red average,
     * and the active mode chooses which Globals value of that colour is used. For example tipo 2
     * with bMud true uses Globals.rodesOrangeAvgMud. Any other tipo does nothing.
     */
    private void setChangedValueAvg(int rueda, int tipo){
        switch(tipo) {
            case 1:
                if(bInvierno){
                    setChangedValue(rueda, Globals.rodesGreenAvgHivern);
                } else if(bSand) {
                    setChangedValue(rueda, Globals.rodesGreenAvgSand);
                } else if(bMud) {
                    setChangedValue(rueda, Globals.rodesGreenAvgMud);
                }  else if(bAllSeasons) {
                    setChangedValue(rueda, Globals.rodesGreenAvgAllSeasons);
                } else {
                    setChangedValue(rueda, Globals.rodesGreenAvg);
                }
                break;
            case 2:
                if(bInvierno){
                    setChangedValue(rueda, Globals.rodesOrangeAvgHivern);
                } else if(bSand) {
                    setChangedValue(rueda, Globals.rodesOrangeAvgSand);
                } else if(bMud) {
                    setChangedValue(rueda, Globals.rodesOrangeAvgMud);
                } else if(bAllSeasons) {
                    setChangedValue(rueda, Globals.rodesOrangeAvgAllSeasons);
                } else {
                    setChangedValue(rueda, Globals.rodesOrangeAvg);
                }
                break;
            case 3:
                if(bInvierno){
                    setChangedValue(rueda, Globals.rodesRedAvgHivern);
                } else if(bSand) {
                    setChangedValue(rueda, Globals.rodesRedAvgSand);
                } else if(bMud) {
                    setChangedValue(rueda, Globals.rodesRedAvgMud);
                } else if(bAllSeasons) {
                    setChangedValue(rueda, Globals.rodesRedAvgAllSeasons);
                } else {
                    setChangedValue(rueda, Globals.rodesRedAvg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Central update for one wheel: marks the data changed, picks the green and orange lower
     * limits of the active mode, sets the indicator and wheel images, writes the display text and
     * depth string, then saves through saveTyresStatusData. Above the green limit is green, above
     * the orange limit orange, otherwise red; a value equal to a limit falls to the lower colour.
     * With example limits of 4 and 2, 3.0 shows orange and 2.0 red. Wheel numbers outside 1 to 4
     * go straight to the save.
     */
    private void setChangedValue(int rueda, Double value) {
        Utils.getMainActivity(frg).setDataHasChanged(true);
        double dGreenLimit = Globals.rodesGreenMin;
        double dOrangeLimit = Globals.rodesOrangeMin;
        if(bInvierno) {
            dGreenLimit = Globals.rodesGreenMinHivern;
            dOrangeLimit = Globals.rodesOrangeMinHivern;
        } else if(bSand) {
            dGreenLimit = Globals.rodesGreenMinSand;
            dOrangeLimit = Globals.rodesOrangeMinSand;
        } else if(bMud) {
            dGreenLimit = Globals.rodesGreenMinMud;
            dOrangeLimit = Globals.rodesOrangeMinMud;
        } else if(bAllSeasons) {
            dGreenLimit = Globals.rodesGreenMinAllSeasons;
            dOrangeLimit = Globals.rodesOrangeMinAllSeasons;
        }
        switch(rueda) {
            case 1:
                if(value > dGreenLimit) {
                    rueda_semafor_green_1.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_1.setImageResource(R.drawable.orange);
                    rueda_semafor_red_1.setImageResource(R.drawable.red);
                    rueda_picker_1.setImageResource(R.drawable.rueda_green);
                } else if(value > dOrangeLimit) {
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

                // Units system 1 shows whole 32nds of an inch, truncated: 0.25 and 0.27 both show
                // 8/32, while the string keeps five decimals, 0.25000 or 0.27000, so the exact
                // value survives. Other systems show and store one decimal, rounded, so 3.46
                // becomes 3.5.
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    etrueda_1_mm.setText(String.format("%d/32", (int)(value * 32)));
                    vRUEDA1 = String.format("%.5f", value);
                } else {
                    etrueda_1_mm.setText(String.format("%.1f", value));
                    vRUEDA1 = String.format("%.1f", value);
                }
                break;
            case 2:
                if(value > dGreenLimit) {
                    rueda_semafor_green_2.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_2.setImageResource(R.drawable.orange);
                    rueda_semafor_red_2.setImageResource(R.drawable.red);
                    rueda_picker_2.setImageResource(R.drawable.rueda_green);
                } else if(value > dOrangeLimit) {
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

                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    etrueda_2_mm.setText(String.format("%d/32", (int)(value * 32)));
                    vRUEDA2 = String.format("%.5f", value);
                } else {
                    etrueda_2_mm.setText(String.format("%.1f", value));
                    vRUEDA2 = String.format("%.1f", value);
                }
                break;
            case 3:
                if(value > dGreenLimit) {
                    rueda_semafor_green_3.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_3.setImageResource(R.drawable.orange);
                    rueda_semafor_red_3.setImageResource(R.drawable.red);
                    rueda_picker_3.setImageResource(R.drawable.rueda_green);
                } else if(value > dOrangeLimit) {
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

                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    etrueda_3_mm.setText(String.format("%d/32", (int)(value * 32)));
                    vRUEDA3 = String.format("%.5f", value);
                } else {
                    etrueda_3_mm.setText(String.format("%.1f", value));
                    vRUEDA3 = String.format("%.1f", value);
                }
                break;
            case 4:
                if(value > dGreenLimit) {
                    rueda_semafor_green_4.setImageResource(R.drawable.green_sel);
                    rueda_semafor_orange_4.setImageResource(R.drawable.orange);
                    rueda_semafor_red_4.setImageResource(R.drawable.red);
                    rueda_picker_4.setImageResource(R.drawable.rueda_green);
                } else if(value > dOrangeLimit) {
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

                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    etrueda_4_mm.setText(String.format("%d/32", (int)(value * 32)));
                    vRUEDA4 = String.format("%.5f", value);
                } else {
                    etrueda_4_mm.setText(String.format("%.1f", value));
                    vRUEDA4 = String.format("%.1f", value);
                }
                break;
        }
        saveTyresStatusData();
    }

    /**
     * Asks for confirmation before clearing depths. Yes resets all six depth strings to
     * Globals.vDefaultNeumaticos, returns every indicator and wheel image to neutral and empties
     * the four depth fields; dimensions, mode and date are kept. Neither button writes to
     * recepcion itself; the cleared strings reach it on the next saveTyresStatusData call, for
     * example from saveData. Both buttons reset openfirst.
     */
    private void showDeleteDialog() {
        MainActivity act = Utils.getMainActivity(this);

        DialogInterface.OnClickListener yesClickListener = new DialogInterface.OnClickListener() {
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

                etrueda_1_mm.setText("");
                etrueda_2_mm.setText("");
                etrueda_3_mm.setText("");
                etrueda_4_mm.setText("");
            }
        };

        DialogInterface.OnClickListener noClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };

        Utils.showTwoButtonsMessage(act, getString(R.string.title_confirm_delete_datos_ruedas), getString(R.string.si), yesClickListener, getString(R.string.no), noClickListener, false);
    }

    /**
     * Fills the three legend lines for a mode code (1 winter, 2 sand, 3 mud, 4 all seasons,
     * anything else default), with the suffix " in" for units system 1 and " mm" otherwise. Green
     * shows "> green limit", orange "> orange limit" and red "< orange limit", the same limits
     * setChangedValue uses.
     */
    private void setLegend(int tipo) {
        String sValues = "";
        if (Globals.getvUnitsSystem(getActivity()) == 1) {
            sValues = " in";
        } else {
            sValues = " mm";
        }

        if(tipo == 1) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinHivern) + sValues);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + sValues);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + sValues);
        } else if(tipo == 2) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinSand) + sValues);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + sValues);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + sValues);
        } else if(tipo == 3) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinMud) + sValues);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + sValues);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + sValues);
        } else if(tipo == 4) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinAllSeasons) + sValues);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + sValues);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + sValues);
        } else {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMin) + sValues);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + sValues);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + sValues);
        }
    }

    /**
     * diff is the distance from the visible bottom to the bottom of the last child; zero means
     * scrolled to the end, so the footer hint is hidden, and any positive y shows the header hint.
     * Both hints are hidden when the mode or Tyres button is gone. Finally the popup is moved to
     * the mode button's screen y minus MainActivity's header height so it stays beside that button
     * while scrolling.
     */
    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (diff == 0) {
            if(svFooter != null)
                svFooter.setVisibility(View.GONE);
        } else {
            if(svFooter != null)
                svFooter.setVisibility(View.VISIBLE);
        }
        if (y > 0) {
            if(svHeader != null)
                svHeader.setVisibility(View.VISIBLE);
        } else {
            if(svHeader != null)
                svHeader.setVisibility(View.GONE);
        }
        if(clWinter.getVisibility() == View.GONE || clTyres.getVisibility() == View.GONE) {
            svFooter.setVisibility(View.GONE);
            svHeader.setVisibility(View.GONE);
        }
        int location[] = new int[2];
        clWinter.getLocationOnScreen(location);
        clMenuTyres.setY(location[1] - Utils.getMainActivity(this).getHeaderHeight());
    }

    @Override
    public void setBrandColor() {
    }

    /**
     * Must be called before onViewCreated; the list is copied into the spinner adapter only there.
     */
    public void setTyreBrands(ArrayList<TyreBrand> tyreBrands) {
        this.tyreBrands = tyreBrands;
    }

    /**
     * Each key saved here is read back under the same name in onActivityCreated, so a field added
     * to one method must be added to the other. Of the four mode flags only bInvierno is kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bInvierno", this.bInvierno);
        outState.putString("vRUEDA1", this.vRUEDA1);
        outState.putString("vRUEDA2", this.vRUEDA2);
        outState.putString("vRUEDA3", this.vRUEDA3);
        outState.putString("vRUEDA4", this.vRUEDA4);
        outState.putString("vRUEDAREC", this.vRUEDAREC);
        outState.putString("vRUEDASECREC", this.vRUEDASECREC);
        outState.putString("tyreBrand", this.tyreBrand);
        outState.putParcelableArrayList("tyreBrands", tyreBrands);
        outState.putBoolean("bLoadingTyreValues", this.bLoadingTyreValues);
        outState.putFloat("aspectRatio", this.aspectRatio);
        outState.putString("sFechaAviso", this.sFechaAviso);
    }

    /**
     * Restores the fields saved above. It runs after onViewCreated, so a restored tyreBrands list
     * is not put into the adapter, and before onResume, whose loadData rebuilds the screen from
     * recepcion_obj.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
        {
            this.bInvierno = savedInstanceState.getBoolean("bInvierno");
            this.vRUEDA1 = savedInstanceState.getString("vRUEDA1");
            this.vRUEDA2 = savedInstanceState.getString("vRUEDA2");
            this.vRUEDA3 = savedInstanceState.getString("vRUEDA3");
            this.vRUEDA4 = savedInstanceState.getString("vRUEDA4");
            this.vRUEDAREC = savedInstanceState.getString("vRUEDAREC");
            this.vRUEDASECREC = savedInstanceState.getString("vRUEDASECREC");
            this.tyreBrand = savedInstanceState.getString("tyreBrand");
            this.tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
            this.bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");
            this.aspectRatio = savedInstanceState.getFloat("aspectRatio");
            this.sFechaAviso = savedInstanceState.getString("sFechaAviso");
        }
    }

    /**
     * Places the popup 5 dp below the given y.
     */
    private void changeMenuTyresYPosition(float toY) {
        clMenuTyres.setY(toY + Utils.convertDpToPixel(5, getActivity()));
    }

    /**
     * Paints one popup entry and the main mode button together. Selected: highlight background,
     * tint the entry's top icon and show drShow and sShowText on the main button. Unselected: grey
     * background, same tint, and the main button falls back to the generic wheel icon and special
     * title when the popup is in use, or shows drShow and sShowText when only one mode is offered.
     * Index 1 of getCompoundDrawables is the top drawable.
     */
    private void setMenuTyresState(Boolean state, ConstraintLayout clMenu, TextView tvMenu, Drawable drShow, String sShowText) {
        if (state) {
            // Background color
            clMenu.setBackgroundColor(selectedColor);
            // Icon color
            Drawable[] d1 = tvMenu.getCompoundDrawables();
            if (d1[1] != null) {
                d1[1].setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }
            // Refresh main menu button
            setMainMenuTyresState(true, drShow, sShowText);
        } else {
            // Background color
            clMenu.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            // Icon color
            Drawable[] d1 = tvMenu.getCompoundDrawables();
            if (d1[1] != null) {
                d1[1].setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }
            if (bShowTyresMenu)
                setMainMenuTyresState(state, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            else
                setMainMenuTyresState(state, drShow, sShowText);
        }
    }

    /**
     * Paints all four entries unselected before one is selected. With the popup in use each call
     * also resets the main button to the generic icon; otherwise each sets the main text to an
     * empty string and keeps its icon, since a null drawable is skipped.
     */
    private void disableMenuTyresState() {
        setMenuTyresState(false, clMenuTyresWinter, tvBtnMenuTyresWinter, null, "");
        setMenuTyresState(false, clMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState(false, clMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState(false, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
    }

    /**
     * Updates the main mode button's text, icon and highlight. Screens whose width from
     * Utils.getTabletWidth lies from 600 up to but not including 720 give the icon 50 by 50
     * bounds; others use its intrinsic size. A null drawable leaves the current icon in place.
     */
    private void setMainMenuTyresState(boolean state, Drawable drChange, String sChangeText) {
        tvBtnInvierno.setText(sChangeText);
        if (drChange != null) {
            float realScreenWidth = Utils.getTabletWidth(getActivity());

            if ((realScreenWidth < 720) && (realScreenWidth >= 600)) {
                drChange.setBounds(0, 0, 50, 50);
            } else {
                int h = drChange.getIntrinsicHeight();
                int w = drChange.getIntrinsicWidth();
                drChange.setBounds( 0, 0, w, h);
            }
            btnWinter.setImageDrawable(drChange);
        }
        if (state) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Returns the displayed depth stepped by one unit, 0.03125 (1/32) for units system 1 and 0.1
     * otherwise; empty text counts as 0. Minus applies only above 0, so 0 stays 0. Plus applies
     * from 0 up to a cap: below 20 in systems 0 and 2, below valor in system 1. For example in
     * millimetres 4.9 plus gives 5.0 and 19.95 gives 20.05, while 20.0 comes back unchanged. When
     * no step applies the parsed value is returned as is.
     */
    public Double loadTyreValue(EditText editText, boolean sum) {
        Double result = 0.00;
        String currentValue = editText.getText().toString();
        // Line breaks are stripped and commas made dots before parsing, so text such as "3,5"
        // reaches Utils.parseTyreValue as "3.5".
        currentValue = currentValue.replaceAll("[\n\r]","");
        currentValue = currentValue.replaceAll(",", ".");
        if (!currentValue.isEmpty()) {
            if (!currentValue.equalsIgnoreCase("")) {
                result = Utils.parseTyreValue(currentValue);
            }
        }

        // A slash means the text is in the 32nds form that setChangedValue writes in inch mode,
        // which raises the inch cap from 1 to 10.
        int valor = currentValue.contains("/") ? 10 : 1;

        // Units system: 0 = millimetres, 1 = inches, 2 = both
        if ( (result > 0.00 && !sum) || (result == 0.00 && sum) ||
                (Globals.getvUnitsSystem(getActivity()) == 1 && result >= 0.00 && result < valor && sum) ||
                (Globals.getvUnitsSystem(getActivity()) == 0 && result >= 0.00 && result < 20 && sum) ||
                (Globals.getvUnitsSystem(getActivity()) == 2 &&
                        (((result >= 0.00 && result < 20) || (result >= 0.00 && result < valor)) && sum) )) {
            if(sum)
                if (Globals.getvUnitsSystem(getActivity()) == 1)
                    result += 0.03125;
                else
                    result += 0.1;
            else
            if (Globals.getvUnitsSystem(getActivity()) == 1)
                result -= 0.03125;
            else
                result -= 0.1;
        }
        return result;
    }

    /**
     * Hides the keyboard before the fragment pauses so it does not stay open over the next screen.
     */
    @Override
    public void onPause() {
        Utils.forceHideKeyboard(getActivity());
        super.onPause();
    }

    /**
     * Swaps the spinner background between the normal and disabled drawables, reapplies paddings
     * through Utils.setViewPaddings after the background change, and sets enabled to match.
     */
    private void setSpinnerSpareEnabled(Spinner spinner, boolean enabled) {
        if(enabled)
            spinner.setBackgroundResource(R.drawable.spinner);
        else
            spinner.setBackgroundResource(R.drawable.spinner_tipo_averias_disabled);
        spinner.setEnabled(enabled);
        Utils.setViewPaddings(spinner, getActivity());
    }

    /**
     * Handles only the DateSelector request. The selector lock is released first, before the
     * editable check, so a read-only record can open the selector again. OK with extras stores the
     * returned fecha, marks the data changed and highlights the button. Cancel with extras whose
     * VACIO is false or absent, and with no fecha key, repaints the button from whether
     * sFechaAviso is empty. Other results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code date selector
        if (requestCode == Globals.CODE_DATE_SELECTOR) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;

            if(!recepcion_obj.isEditable())
                return;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        // The new date is written to recepcion at once as well as kept in
                        // sFechaAviso for the next saveTyresStatusData.
                        sFechaAviso = b.getString("fecha");
                        Utils.getMainActivity(frg).recepcion.setFechaAviso(sFechaAviso);
                        Utils.getMainActivity(frg).setDataHasChanged(true);
                        setWarningDateState(true);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Bundle b = data.getExtras();
                if (b != null && !b.getBoolean("VACIO")) {
                    if(!b.containsKey("fecha"))
                        if(sFechaAviso.equals("")) {
                            setWarningDateState(false);
                        } else {
                            setWarningDateState(true);
                        }
                }
            }
        }
    }

    /**
     * On MainActivity layouts flagged is600dp, resizes the top compound drawable to a
     * RuedasIconSize square and sets it back as the only compound drawable, dropping any left,
     * right or bottom one. Other layouts are left untouched.
     */
    private void changeViewDrawable(TextView tv) {
        Drawable[] d = tv.getCompoundDrawables();
        if(((MainActivity)getActivity()).is600dp){
            if(d[1] != null) {
                d[1].setBounds( 0, 0, (int)getResources().getDimension(R.dimen.RuedasIconSize),
                        (int)getResources().getDimension(R.dimen.RuedasIconSize));
            }
            tv.setCompoundDrawables(null, d[1], null,null);
        }
    }

    /**
     * Without the popup, the tap toggles the single offered mode (winter first, then sand, then
     * mud), flips bAllSeasons as well, stores the code and recolours the wheels. With the popup,
     * it opens or closes clMenuTyres. Opening calls onScrollChanged twice: each call repositions
     * the popup from the button's real screen position and the footer from the real scroll
     * position, and the second call's y of 0 leaves the header hint hidden.
     */
    private void showTyresMenu() {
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
                // Scroll Event manually
                onScrollChanged(svItemsContainer, 1, 1, 0, 0);
                onScrollChanged(svItemsContainer, 0, 0, 1, 1);
            } else {
                clMenuTyres.setVisibility(View.INVISIBLE);
            }
        }
        if (!bShowTyresMenu) {
            // Update indicators
            reapplyDepths();
        }
    }

    /**
     * Re-runs setChangedValue on every wheel whose depth field is not empty, so colours, text and
     * strings follow the thresholds of the mode just chosen. It relies on Utils.parseTyreValue
     * reading back the text setChangedValue wrote, including the n/32 form. Each call marks the
     * data changed and saves the depths.
     */
    private void reapplyDepths() {
        String sRueda = etrueda_1_mm.getText().toString().replace(",", ".");
        if (!sRueda.equalsIgnoreCase(""))
            setChangedValue(1, Utils.parseTyreValue(sRueda));
        sRueda = etrueda_2_mm.getText().toString().replace(",", ".");
        if (!sRueda.equalsIgnoreCase(""))
            setChangedValue(2, Utils.parseTyreValue(sRueda));
        sRueda = etrueda_3_mm.getText().toString().replace(",", ".");
        if (!sRueda.equalsIgnoreCase(""))
            setChangedValue(3, Utils.parseTyreValue(sRueda));
        sRueda = etrueda_4_mm.getText().toString().replace(",", ".");
        if (!sRueda.equalsIgnoreCase(""))
            setChangedValue(4, Utils.parseTyreValue(sRueda));
    }

    /**
     * Closes the popup only when it is in use and not already invisible.
     */
    private void hideTyresMenu() {
        if(bShowTyresMenu) {
            if (clMenuTyres.getVisibility() != View.INVISIBLE)
                clMenuTyres.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For widths from 600 up to but not including 720, the same range as setMainMenuTyresState,
     * swaps in the smaller _7 icon set and bounds the mode icon to a RuedasIconSize square.
     */
    private void changeIconsSize() {
        float realScreenWidth = Utils.getTabletWidth(getActivity());

        if ((realScreenWidth < 720) && (realScreenWidth >= 600)) {
            btnKits.setImageResource(R.drawable.ruedas_kits_7);
            btnTyres.setImageResource(R.drawable.tyres_kits_7);
            Drawable d = btnWinter.getDrawable();
            if(d != null) {
                d.setBounds( 0, 0, (int)getResources().getDimension(R.dimen.RuedasIconSize), (int)getResources().getDimension(R.dimen.RuedasIconSize));
            }
            btnWarningDate.setImageResource(R.drawable.tyres_warning_7);
            btnRemove.setImageResource(R.drawable.ruedas_delete_7);
        }
    }

    /**
     * True only when all four depth fields and all ten front and rear dimension fields hold text;
     * the content itself is not checked.
     */
    public boolean checkTyreDimensionsInputs() {
        return !(etrueda_1_mm.getText().toString().equalsIgnoreCase("") || etrueda_2_mm.getText().toString().equalsIgnoreCase("") ||
                etrueda_3_mm.getText().toString().equalsIgnoreCase("") || etrueda_4_mm.getText().toString().equalsIgnoreCase("") ||
                etWidth.getText().toString().equalsIgnoreCase("") || etAspectRatio.getText().toString().equalsIgnoreCase("") ||
                etDiameter.getText().toString().equalsIgnoreCase("") || etLoadIndex.getText().toString().equalsIgnoreCase("") ||
                etSpeedRating.getText().toString().equalsIgnoreCase("") || etRearWidth.getText().toString().equalsIgnoreCase("") ||
                etRearAspectRatio.getText().toString().equalsIgnoreCase("") || etRearDiameter.getText().toString().equalsIgnoreCase("") ||
                etRearLoadIndex.getText().toString().equalsIgnoreCase("") || etRearSpeedRating.getText().toString().equalsIgnoreCase(""));
    }

    /**
     * Builds a data object from mat_obj (plate, maker, model, model year cast to short), the
     * country from Globals and recepcion_obj's workfile id as external id, serialises it with Gson
     * and sends it as the "json" extra of an ACTION_VIEW intent on a custom URI. Both mat_obj and
     * recepcion_obj must be set. startActivity throws ActivityNotFoundException when nothing
     * handles that URI, which the click listener avoids by checking the package first.
     */
    private void openCaroolApp() {
        //Create an intent
        Intent intent = new Intent(Intent.ACTION_VIEW);

        CaRoolObject objCaRool = new CaRoolObject();
        objCaRool.setLicense(mat_obj.getPlate());
        objCaRool.setLicenseCountry(Globals.getvCountry());
        objCaRool.setMaker(mat_obj.getBrand());
        objCaRool.setModel(mat_obj.getModel());
        objCaRool.setYear((short) mat_obj.getModelYear());
        objCaRool.setExternalId(Long.toString(recepcion_obj.getWorkfileId()));

        String jsonSend = new Gson().toJson(objCaRool);

        //Set the Data and Type (schema/data type)
        intent.setData(Uri.parse("caroolapp://connected-diagnosis/data"));

        //Pass the data (if required)
        intent.putExtra("json", jsonSend);

        //Start the Activity
        startActivity(intent);
    }
}
