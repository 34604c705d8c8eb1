/*
 * Android fragment for the tyre screen of a motorcycle, bicycle or scooter. It records tread depth
 * for two wheels and an optional spare, the front and rear tyre size fields, a tyre type and a
 * warning date, and writes them into the reparation held by the host activity. getViews binds
 * views and wires listeners during onViewCreated. onResume calls loadData to copy the stored
 * reparation into the widgets, and onPause and onStop call saveData to copy them back. Every depth
 * change goes through setChangedValue, which grades the value green, orange or red against the
 * thresholds for the active tyre type, formats it and stores it in vRUEDA1, vRUEDA2 or vRUEDAREC.
 * saveTyresStatusData then copies those strings into the reparation.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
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
 * Implements ScrollViewListener so the floating tyre-type menu (clMenuTyres) can be moved to
 * follow the sidebar button as the item list scrolls. The fragment gets its vehicle, reparation
 * and reception objects (mat_obj, reparation_obj, recepcion_obj) from ExBaseFragment.
 */
public class ExMotoTyresFragment extends ExBaseFragment implements ScrollViewListener {

    private ImageView ivVehicleDisplay;
    /**
     * Sidebar buttons. Each cl* container is a clickable cell whose height is forced to the
     * activity's item height in getViews; clWinter is the main tyre-type button and also anchors
     * the popup menu.
     */
    private ConstraintLayout clLeftBar, clWarningDate, clWinter, clBorrar, clKits, clTyres, clCarool;
    private RelativeLayout rlInvierno, rlBorrar, rlWarningDate, rlKits, rlTyres;
    /**
     * The wheel-1 controls are found by child position inside rueda1_view, not by id: three
     * traffic-light images, a plus and a minus image, and a large wheel picker whose drawable
     * shows the current colour.
     */
    private ImageView rueda_semafor_green_1, rueda_semafor_orange_1, rueda_semafor_red_1, rueda_picker_add_1, rueda_picker_minus_1;
    private ImageView rueda_picker_1;
    private ImageView rueda_semafor_green_2, rueda_semafor_orange_2, rueda_semafor_red_2, rueda_picker_add_2, rueda_picker_minus_2;
    private ImageView rueda_picker_2;
    /**
     * The "_rec" set mirrors the wheel-1 and wheel-2 sets and is driven by the spare-tyre spinner,
     * which can hide it or disable it.
     */
    private ImageView rueda_semafor_green_rec, rueda_semafor_orange_rec, rueda_semafor_red_rec, rueda_picker_add_rec, rueda_picker_minus_rec;
    private ImageView btnWinter,btnRemove,btnWarningDate, btnKits, btnTyres;
    private ImageView rueda_picker_rec;
    private LinearLayout rl_rueda_rec;
    /**
     * Depth fields are for display only: toggleViews and checkEnableSpareTyres always pass false
     * to setEnabled, so their text changes only through setChangedValue or when it is cleared.
     */
    private EditText etrueda_1_mm, etrueda_2_mm, etrueda_rec_mm;
    private TextView tvBtnWarningDate, tvBtnInvierno;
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
    private Spinner spTyreBrand, spSpareTyre;
    private TextView tvllegendagreen, tvllegendaorange, tvllegendared;
    private View vbKits, vbTyres;

    /**
     * Tyre-type flags: winter, sand, mud and all seasons. saveStateInvierno maps them to codes 1
     * to 4, with 0 meaning none, and each menu handler clears the other three when it sets one.
     */
    private boolean bInvierno = false;
    private boolean bSand = false;
    private boolean bMud = false;
    private boolean bAllSeasons = false;
    /**
     * Last depths as strings with '.' as the decimal separator. An empty string or "0" means no
     * reading, and saveTyresStatusData then writes -1.0 into the reparation instead.
     */
    private String vRUEDA1 = "";
    private String vRUEDA2 = "";
    private String vRUEDAREC = "";
    private String tyreBrand = "";

    private TextView tvBtnMenuTyresWinter, tvBtnMenuTyresSand, tvBtnMenuTyresMud, tvBtnMenuTyresAllSeasons;
    private ConstraintLayout clMenuTyres, clMenuTyresWinter, clMenuTyresSand, clMenuTyresMud, clMenuTyresAllSeasons;
    private View vbFirst, vbSecond, vbThird;

    private ExtendedScrollView svItemsContainer;
    private ImageView svHeader, svFooter;
    private TyreBrandAdapter tyreBrandsAdapter;
    private SpareTyreAdapter spareTyreAdapter;
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();
    /**
     * Set to this only at the end of onViewCreated; saveData returns early while it is null, so
     * nothing is written back before the views exist.
     */
    private ExMotoTyresFragment frg = null;
    /**
     * Starts true so that setText calls made while loading do not trigger the auto-advance focus
     * watchers; loadData clears it once the stored values are in the fields.
     */
    private boolean bLoadingTyreValues = true;
    /**
     * Screen aspect ratio from Utils; getViews uses 1.5 as the cut-off that picks the dimension
     * label width.
     */
    private float aspectRatio = 2.0f;
    /**
     * Kept in the same order as spareTyreAdapter so the spinner position can index this list
     * directly.
     */
    private final ArrayList<SpareTyre> spareTyres = new ArrayList<>();

    /**
     * Warning date as text from the date selector; an empty string means no date is set, and that
     * is what loadData and onActivityResult test for.
     */
    private String sFechaAviso = "";
    /**
     * bShowTyresMenu picks popup mode over direct toggle for the tyre-type button. bLoading stops
     * saveTyresStatusData while loadData fills the widgets. openfirst is a latch so only one
     * delete dialog opens at a time.
     */
    private boolean bShowTyresMenu = false, bLoading = false, openfirst = true;
    /**
     * Public switch checked first in saveData; when false, pausing or stopping writes nothing back
     * to the reparation.
     */
    public boolean bSave = true;
    /**
     * Highlight colour for selected buttons: the brand colour with alpha 50 out of 255, so the
     * grey background shows through.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Screen metrics are read before inflation; aspectRatio is used later in getViews to size
        // the dimension labels.
        Utils.activeDendity (getActivity ());
        aspectRatio = Utils.getScreenAspectRatio (getActivity ());
        return inflater.inflate (R.layout.fragment_moto_tyres, container, false);
    }

    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getViews must run first because it finds spTyreBrand and spSpareTyre, which the adapter
        // setup below dereferences.
        getViews (view);

        this.tyreBrandsAdapter = new TyreBrandAdapter (this.getActivity ());
        tyreBrandsAdapter.setDropDownViewResource (R.layout.main_spinner_dropdown_item);
        spTyreBrand.setAdapter (tyreBrandsAdapter);
        spTyreBrand.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                // The guard skips selections made before any brand is loaded; otherwise position
                // indexes tyreBrands, which is filled into the adapter in the same order.
                if (tyreBrands.size () > 0) {
                    tyreBrand = tyreBrands.get (position).getBrand ();
                }
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {

            }
        });
        // Copies whatever list setTyreBrands supplied before the view was created into the
        // adapter. A list set later reaches only the field, not the spinner.
        int itemsSize = this.tyreBrands.size ();
        for (int i = 0; i < itemsSize; i++) {
            this.tyreBrandsAdapter.add (this.tyreBrands.get (i));
        }
        tyreBrandsAdapter.notifyDataSetChanged ();

        this.spareTyreAdapter = new SpareTyreAdapter (this.getActivity ());
        spareTyreAdapter.setDropDownViewResource (R.layout.main_spinner_dropdown_item);
        spSpareTyre.setAdapter (spareTyreAdapter);
        spSpareTyre.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
            @Override
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
                // Position indexes spareTyres, which LoadSpareTyres fills in step with the
                // adapter, so both lists must stay in the same order.
                if (spareTyres.size () > 0) {
                    Integer spareTyreId = spareTyres.get (position).getId ();
                    // The selected id is written straight into the vehicle object, so changing the
                    // spinner changes mat_obj even before saveData runs.
                    if (mat_obj != null) {
                        mat_obj.setSpareTyre (spareTyreId);
                    }
                    // Ids below 1 (the "No" entry at -1 and the kit entry at 0) disable and hide
                    // the spare depth controls. INVISIBLE keeps the row's space in the layout, and
                    // disabling in checkEnableSpareTyres also clears any spare depth.
                    if (spareTyreId < 1) {
                        checkEnableSpareTyres (false);
                        rl_rueda_rec.setVisibility (View.INVISIBLE);
                    } else {
                        checkEnableSpareTyres (true);
                        rl_rueda_rec.setVisibility (View.VISIBLE);
                    }

                    changeSpareTyreImage(spareTyreId);

                    // For a real spare (id above 0) the depth already shown is applied again, so
                    // the lights and the stored value match the field after the row reappears.
                    if (spareTyreId > 0) {
                        String sLastDepth = etrueda_rec_mm.getText ().toString ().replace (",", ".");

                        if (!sLastDepth.equalsIgnoreCase ("")) {
                            setChangedValue(5, Utils.parseTyreValue(sLastDepth));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected (AdapterView<?> parent) {

            }
        });
        // frg is assigned last, which keeps saveData inactive until the spinners and their
        // adapters are fully wired.
        LoadSpareTyres ();
        this.frg = this;
    }

    /**
     * Adds the two fixed spare choices to spareTyres and the adapter in the same order: a "No"
     * entry with id -1 and a kit entry with id 0. The spinner listener and changeSpareTyreImage
     * rely on these two ids.
     */
    private void LoadSpareTyres () {
        String no = getString (R.string.no).toLowerCase ();
        // Capitalises only the first letter of the localized word, for example "NO" becomes "no"
        // and then "No".
        no = String.valueOf (no.charAt (0)).toUpperCase () + no.substring (1, no.length ());
        SpareTyre noSpareTyre = new SpareTyre (no);
        noSpareTyre.setId (-1);
        spareTyres.add (noSpareTyre);
        spareTyreAdapter.add (noSpareTyre);
        SpareTyre kit = new SpareTyre (getString (R.string.title_tyres_spare_kit));
        kit.setId (0);
        spareTyres.add (kit);
        spareTyreAdapter.add (kit);
    }

    @Override
    public void toggleViews (Boolean enable) {
        rlBorrar.setEnabled (enable);
        rlInvierno.setEnabled (enable);
        etWidth.setEnabled (enable);
        etAspectRatio.setEnabled (enable);
        etDiameter.setEnabled (enable);
        etLoadIndex.setEnabled (enable);
        etSpeedRating.setEnabled (enable);
        etRearWidth.setEnabled (enable);
        etRearAspectRatio.setEnabled (enable);
        etRearDiameter.setEnabled (enable);
        etRearLoadIndex.setEnabled (enable);
        etRearSpeedRating.setEnabled (enable);

        rueda_semafor_green_1.setEnabled (enable);
        rueda_semafor_orange_1.setEnabled (enable);
        rueda_semafor_red_1.setEnabled (enable);
        rueda_picker_add_1.setEnabled (enable);
        rueda_picker_minus_1.setEnabled (enable);
        rueda_picker_1.setEnabled (enable);
        // The depth field stays disabled even when enable is true, so depth can only be changed
        // with the light, plus and minus buttons.
        etrueda_1_mm.setEnabled (false);

        rueda_semafor_green_2.setEnabled (enable);
        rueda_semafor_orange_2.setEnabled (enable);
        rueda_semafor_red_2.setEnabled (enable);
        rueda_picker_add_2.setEnabled (enable);
        rueda_picker_minus_2.setEnabled (enable);
        rueda_picker_2.setEnabled (enable);
        etrueda_2_mm.setEnabled (false);

        rueda_semafor_green_rec.setEnabled (enable);
        rueda_semafor_orange_rec.setEnabled (enable);
        rueda_semafor_red_rec.setEnabled (enable);
        rueda_picker_add_rec.setEnabled (enable);
        rueda_picker_minus_rec.setEnabled (enable);
        rueda_picker_rec.setEnabled (enable);
        etrueda_rec_mm.setEnabled (false);

        // Also swaps the spinner background between its enabled and disabled drawables.
        this.setSpinnerSpareEnabled (this.spSpareTyre, enable);
    }

    @Override
    public void getViews (View view) {
        this.ivVehicleDisplay = view.findViewById (R.id.ivVehicleDisplay);

        clLeftBar = view.findViewById (R.id.rlSideBar);
        clKits = view.findViewById (R.id.clKits);
        rlKits = view.findViewById (R.id.rlKits);
        clTyres = view.findViewById (R.id.clTyres);
        rlTyres = view.findViewById (R.id.rlTyres);
        clWinter = view.findViewById (R.id.clWinter);
        rlInvierno = view.findViewById (R.id.rlInvierno);
        clBorrar = view.findViewById (R.id.clBorrar);
        rlBorrar = view.findViewById (R.id.rlBorrar);
        clWarningDate = view.findViewById (R.id.clWarningDate);
        rlWarningDate = view.findViewById (R.id.rlWarningDate);
        clCarool = view.findViewById (R.id.clCarool);
        btnKits = view.findViewById (R.id.btnKits);
        btnTyres = view.findViewById (R.id.btnTyres);
        btnWinter = view.findViewById (R.id.btnWinter);
        btnWarningDate = view.findViewById (R.id.btnWarningDate);
        btnRemove = view.findViewById (R.id.btnRemove);
        vbTyres = view.findViewById (R.id.vbTyres);
        vbKits = view.findViewById (R.id.vbKits);
        vbFirst = view.findViewById (R.id.vbFirst);
        vbSecond = view.findViewById (R.id.vbSecond);
        vbThird = view.findViewById (R.id.vbThird);

        // Counts tyre-type choices: one for each of the winter, sand and mud settings in Globals
        // that equals 1, plus one for all seasons, which is always offered.
        int visibleMenusCount = 0;
        if (Globals.getvTyresWinter() == 1) {
            visibleMenusCount = visibleMenusCount + 1;
        }
        if (Globals.getvTyresSand() == 1) {
            visibleMenusCount = visibleMenusCount + 1;
        }
        if (Globals.getvTyresMud() == 1) {
            visibleMenusCount = visibleMenusCount + 1;
        }

        // The all seasons option is always available
        visibleMenusCount++;

        // With more than one choice the main button opens a popup menu; with only all seasons it
        // toggles directly. Example: winter on and sand and mud off gives a count of 2, so the
        // popup is used.
        bShowTyresMenu = visibleMenusCount > 1;

        // The count starts at one because of all seasons, so clWinter is made visible here; the
        // dealer-type check further down can still hide it.
        if (visibleMenusCount == 0) {
            clWinter.setVisibility (View.GONE);
        } else {
            clWinter.setVisibility (View.VISIBLE);
        }
        clMenuTyresWinter = view.findViewById (R.id.clMenuTyresWinter);
        clMenuTyresSand = view.findViewById (R.id.clMenuTyresSand);
        clMenuTyresMud = view.findViewById (R.id.clMenuTyresMud);
        clMenuTyresAllSeasons = view.findViewById (R.id.clMenuTyresAllSeasons);

        if (Globals.getvTyresWinter() == 1) {
            clMenuTyresWinter.setVisibility (View.VISIBLE);
            vbFirst.setVisibility (View.VISIBLE);
        } else {
            clMenuTyresWinter.setVisibility (View.GONE);
            vbFirst.setVisibility (View.GONE);
        }
        if (Globals.getvTyresSand() == 1) {
            clMenuTyresSand.setVisibility (View.VISIBLE);
            vbSecond.setVisibility (View.VISIBLE);
        } else {
            clMenuTyresSand.setVisibility (View.GONE);
            vbSecond.setVisibility (View.GONE);
        }
        if (Globals.getvTyresMud() == 1) {
            clMenuTyresMud.setVisibility (View.VISIBLE);
            vbThird.setVisibility (View.VISIBLE);
        } else {
            clMenuTyresMud.setVisibility (View.GONE);
            vbThird.setVisibility (View.GONE);
        }
        clMenuTyresAllSeasons.setVisibility (View.VISIBLE);

        tvBtnInvierno = view.findViewById (R.id.tvBtnInvierno);
        // The main tyre-type button either opens or closes the popup or toggles the type directly;
        // showTyresMenu decides which from bShowTyresMenu.
        clWinter.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                showTyresMenu ();
            }
        });

        tvBtnMenuTyresWinter = view.findViewById (R.id.tvBtnMenuTyresWinter);
        tvBtnMenuTyresSand = view.findViewById (R.id.tvBtnMenuTyresSand);
        tvBtnMenuTyresMud = view.findViewById (R.id.tvBtnMenuTyresMud);
        tvBtnMenuTyresAllSeasons = view.findViewById (R.id.tvBtnMenuTyresAllSeasons);

        // Resizes the top icons of the menu and sidebar labels on 600dp layouts; on other layouts
        // changeViewDrawable leaves them as inflated.
        changeViewDrawable(tvBtnMenuTyresWinter);
        changeViewDrawable(tvBtnMenuTyresSand);
        changeViewDrawable(tvBtnMenuTyresMud);
        changeViewDrawable(tvBtnMenuTyresAllSeasons);
        changeViewDrawable(view.findViewById(R.id.tvBtnKits));
        changeViewDrawable(view.findViewById(R.id.tvBtnTyres));
        changeViewDrawable(view.findViewById(R.id.tvBtnInvierno));
        changeViewDrawable(view.findViewById(R.id.tvBtnWarningDate));
        changeViewDrawable(view.findViewById(R.id.tvBtnRemove));

        // Winter item: all items are first reset to unselected, then this item is set to the
        // opposite of its previous state. Tapping the selected item again clears the type to 0,
        // and the popup closes after the choice.
        this.clMenuTyresWinter.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                disableMenuTyresState ();
                setLegend(bInvierno ? 1 : 0);
                setMenuTyresState (!bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources ().getDrawable (R.drawable.hivern), getString (R.string.title_btn_tyres_winter));
                bInvierno = !bInvierno;
                bSand = false;
                bMud = false;
                bAllSeasons = false;
                clMenuTyres.setVisibility (View.INVISIBLE);
                setLegend(bInvierno ? 1 : 0);

                // The colour thresholds depend on the active type, so each non-empty depth field
                // is graded again with the new thresholds, and the values are saved through
                // setChangedValue.
                reapplyDepths();

                // Writes the type code to the activity's reparation at once, not only at the next
                // saveData.
                saveStateInvierno();
            }
        });
        // Sand item, same flow as winter. The legend here is set only after the flags change, so
        // it shows code 2 or 0.
        this.clMenuTyresSand.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                disableMenuTyresState ();

                setMenuTyresState (!bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources ().getDrawable (R.drawable.tyres_sand), getString (R.string.title_btn_tyres_sand));
                bSand = !bSand;
                bInvierno = false;
                bMud = false;
                bAllSeasons = false;
                clMenuTyres.setVisibility (View.INVISIBLE);
                setLegend(bSand ? 2 : 0);
                reapplyDepths ();
                saveStateInvierno();
            }
        });
        this.clMenuTyresMud.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                disableMenuTyresState ();

                setMenuTyresState (!bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources ().getDrawable (R.drawable.tyres_mud), getString (R.string.title_btn_tyres_mud));
                bMud = !bMud;
                bInvierno = false;
                bSand = false;
                bAllSeasons = false;
                clMenuTyres.setVisibility (View.INVISIBLE);
                setLegend(bMud ? 3 : 0);
                reapplyDepths ();
                saveStateInvierno();
            }
        });
        this.clMenuTyresAllSeasons.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                disableMenuTyresState ();

                setMenuTyresState (!bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources ().getDrawable (R.drawable.tyres_all_seasons), getString (R.string.title_btn_tyres_all_seasons));
                bAllSeasons = !bAllSeasons;
                bInvierno = false;
                bSand = false;
                bMud = false;
                clMenuTyres.setVisibility (View.INVISIBLE);
                setLegend(bAllSeasons ? 4 : 0);
                reapplyDepths ();
                saveStateInvierno();
            }
        });

        // The external-app button is shown only when the Globals setting returns 1 for this
        // activity.
        if (Globals.getvCarool(getActivity()) == 1) {
            this.clCarool.setVisibility(View.VISIBLE);
        } else {
            this.clCarool.setVisibility(View.GONE);
        }

        this.clCarool.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                // The app is opened only if its package is installed; otherwise a message is shown
                // and nothing else happens.
                if (!Utils.isPackageInstalled(getActivity(), "com.carooltruck")) {
                    Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
                    return;
                }

                openCaroolApp();
            }
        });

        // The button backgrounds start in the unselected grey, and the delete icon is given fixed
        // colours through Theme.setImageViewEnabled.
        this.clCarool.setBackgroundColor (ContextCompat.getColor (this.getActivity (), R.color.ra_grey_report));
        this.clBorrar.setBackgroundColor (ContextCompat.getColor (this.getActivity (), R.color.ra_grey_report));
        Theme.setImageViewEnabled(this.getActivity(), btnRemove, true, Color.parseColor("#707070"), Color.parseColor ("#FFFFFF"));

        // Wheel-1 controls are taken by child index, so the layout must keep this order: row 0
        // holds the green, orange and red lights, and row 1 holds the plus button, the depth field
        // and the minus button. The casts fail if the order changes.
        rueda_picker_1 = view.findViewById(R.id.img1);
        LinearLayout rueda1_view = view.findViewById(R.id.rueda1_view);
        LinearLayout btns_linear_view_1 = (LinearLayout) rueda1_view.getChildAt(0);
        LinearLayout btns_linear_view_2_1 = (LinearLayout) rueda1_view.getChildAt(1);
        rueda_semafor_green_1 = (ImageView) btns_linear_view_1.getChildAt(0);
        rueda_semafor_orange_1 = (ImageView) btns_linear_view_1.getChildAt(1);
        rueda_semafor_red_1 = (ImageView) btns_linear_view_1.getChildAt(2);

        rueda_picker_add_1 = (ImageView) btns_linear_view_2_1.getChildAt(0);
        etrueda_1_mm = (EditText) btns_linear_view_2_1.getChildAt(1);
        rueda_picker_minus_1 = (ImageView) btns_linear_view_2_1.getChildAt(2);

        // Each light applies the preset average depth for that colour and the active tyre type
        // through setChangedValueAvg (1 green, 2 orange, 3 red), then closes the popup if it is
        // open.
        rueda_semafor_green_1.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(1, 1);
                hideTyresMenu ();
            }
        });
        rueda_semafor_orange_1.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(1, 2);
                hideTyresMenu ();
            }
        });
        rueda_semafor_red_1.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(1, 3);
                hideTyresMenu ();
            }
        });

        // Plus and minus read the current field text, step it in loadTyreValue by 0.1 or by 1/32
        // depending on the unit system, and apply the result to wheel 1.
        rueda_picker_add_1.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm, true));
            }
        });
        rueda_picker_minus_1.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm, false));
            }
        });

        // Wheel 2 uses the same child-index layout and handlers as wheel 1, with wheel id 2.
        rueda_picker_2 = view.findViewById(R.id.img2);
        LinearLayout rueda2_view = view.findViewById(R.id.rueda2_view);
        LinearLayout btns_linear_view_2_2 = (LinearLayout) rueda2_view.getChildAt(0);
        LinearLayout btns_linear_view_2_3 = (LinearLayout) rueda2_view.getChildAt(1);
        rueda_semafor_green_2 = (ImageView) btns_linear_view_2_2.getChildAt(0);
        rueda_semafor_orange_2 = (ImageView) btns_linear_view_2_2.getChildAt(1);
        rueda_semafor_red_2 = (ImageView) btns_linear_view_2_2.getChildAt(2);

        rueda_picker_add_2 = (ImageView) btns_linear_view_2_3.getChildAt(0);
        etrueda_2_mm = (EditText) btns_linear_view_2_3.getChildAt(1);
        rueda_picker_minus_2 = (ImageView) btns_linear_view_2_3.getChildAt(2);

        rueda_semafor_green_2.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(2, 1);
                hideTyresMenu ();
            }
        });
        rueda_semafor_orange_2.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(2, 2);
                hideTyresMenu ();
            }
        });
        rueda_semafor_red_2.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(2, 3);
                hideTyresMenu ();
            }
        });

        rueda_picker_add_2.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm, true));
            }
        });
        rueda_picker_minus_2.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm, false));
            }
        });

        // The spare uses wheel id 5 in setChangedValue and setChangedValueAvg; ids 3 and 4 are not
        // handled there.
        rueda_picker_rec = view.findViewById(R.id.imgRec);
        rl_rueda_rec = view.findViewById(R.id.ruedaRec_view);
        LinearLayout btns_linear_view_3_1 = (LinearLayout) rl_rueda_rec.getChildAt(0);
        LinearLayout btns_linear_view_3_2 = (LinearLayout) rl_rueda_rec.getChildAt(1);
        rueda_semafor_green_rec = (ImageView) btns_linear_view_3_1.getChildAt(0);
        rueda_semafor_orange_rec = (ImageView) btns_linear_view_3_1.getChildAt(1);
        rueda_semafor_red_rec = (ImageView) btns_linear_view_3_1.getChildAt(2);

        rueda_picker_add_rec = (ImageView) btns_linear_view_3_2.getChildAt(0);
        etrueda_rec_mm = (EditText) btns_linear_view_3_2.getChildAt(1);
        rueda_picker_minus_rec = (ImageView) btns_linear_view_3_2.getChildAt(2);

        rueda_semafor_green_rec.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(5, 1);
                hideTyresMenu ();
            }
        });
        rueda_semafor_orange_rec.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(5, 2);
                hideTyresMenu ();
            }
        });
        rueda_semafor_red_rec.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValueAvg(5, 3);
                hideTyresMenu ();
            }
        });

        rueda_picker_add_rec.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValue(5, loadTyreValue(etrueda_rec_mm, true));
            }
        });
        rueda_picker_minus_rec.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setChangedValue(5, loadTyreValue(etrueda_rec_mm, false));
            }
        });

        clBorrar.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // openfirst blocks a second dialog while one is open; both dialog buttons set it
                // back to true. Any open popup menu is closed first so it does not cover the
                // dialog.
                if (openfirst) {
                    openfirst = false;
                    if (bShowTyresMenu) {
                        if (clMenuTyres.getVisibility () == View.VISIBLE) {
                            clMenuTyres.setVisibility (View.INVISIBLE);
                        }
                    }
                    showDeleteDialog();
                }
            }
        });

        tvBtnWarningDate = view.findViewById (R.id.tvBtnWarningDate);

        TextView tvFrontDimensions = view.findViewById (R.id.tvDimensions);
        tvFrontDimensions.setText (this.getResources ().getString (R.string.title_front_dimensions));
        Utils.textViewUpperCase (tvFrontDimensions);

        TextView tvRearDimensions = view.findViewById (R.id.tvRearDimensions);
        tvRearDimensions.setText (this.getResources ().getString (R.string.title_rear_dimensions));
        Utils.textViewUpperCase (tvRearDimensions);

        // Label widths are in pixels: 230 for aspect ratios up to 1.5 and 180 for narrower, taller
        // screens.
        if (aspectRatio <= 1.5) {
            tvFrontDimensions.setWidth (230);
            tvRearDimensions.setWidth (230);
        } else {
            tvFrontDimensions.setWidth (180);
            tvRearDimensions.setWidth (180);
        }

        etWidth = view.findViewById (R.id.etWidth);
        etAspectRatio = view.findViewById (R.id.etAspectRatio);
        etDiameter = view.findViewById (R.id.etDiameter);
        etLoadIndex = view.findViewById (R.id.etLoadIndex);
        etSpeedRating = view.findViewById (R.id.etSpeedRating);
        // Speed ratings are forced to upper case as they are typed.
        Utils.setFilter (etSpeedRating, new InputFilter.AllCaps ());

        etRearWidth = view.findViewById (R.id.etRearWidth);
        etRearAspectRatio = view.findViewById (R.id.etRearAspectRatio);
        etRearDiameter = view.findViewById (R.id.etRearDiameter);
        etRearLoadIndex = view.findViewById (R.id.etRearLoadIndex);
        etRearSpeedRating = view.findViewById (R.id.etRearSpeedRating);
        Utils.setFilter (etRearSpeedRating, new InputFilter.AllCaps ());

        // Auto-advance: when the front width reaches 3 characters, for example "120", focus moves
        // to the aspect ratio. This is skipped while bLoadingTyreValues is true so that filling
        // fields in loadData does not move focus.
        etWidth.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                if (etWidth.getText ().toString ().length () == 3 && !bLoadingTyreValues) {
                    etAspectRatio.requestFocus ();
                }
            }

            @Override
            public void afterTextChanged (Editable editable) { }
        });
        etWidth.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int i, KeyEvent keyEvent) {
                // Returns true for every editor action, so the keyboard never runs its default
                // action here; only NEXT also moves focus.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus ();
                    etAspectRatio.requestFocus ();
                }
                return true;
            }
        });

        etAspectRatio.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                // Aspect ratio advances at 2 characters, for example "70", and diameter does the
                // same below.
                if (etAspectRatio.getText ().toString ().length () == 2 && !bLoadingTyreValues) {
                    etDiameter.requestFocus ();
                }
            }

            @Override
            public void afterTextChanged (Editable editable) { }
        });
        etAspectRatio.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus ();
                    etDiameter.requestFocus ();
                }
                return true;
            }
        });

        etDiameter.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                if (etDiameter.getText ().toString ().length () == 2 && !bLoadingTyreValues) {
                    etLoadIndex.requestFocus ();
                }
            }

            @Override
            public void afterTextChanged (Editable editable) { }
        });
        etDiameter.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus ();
                    etLoadIndex.requestFocus ();
                }
                return true;
            }
        });

        etLoadIndex.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                // The load index advances to the speed rating only at 7 characters; shorter
                // entries need the NEXT key.
                if (etLoadIndex.getText ().toString ().length () == 7 && !bLoadingTyreValues) {
                    etSpeedRating.requestFocus ();
                }
            }

            @Override
            public void afterTextChanged (Editable editable) { }
        });
        etLoadIndex.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus ();
                    etSpeedRating.requestFocus ();
                }
                return true;
            }
        });

        // When the speed rating loses focus, focus moves to the wheel-1 depth field and the
        // keyboard is hidden. That field is disabled, so it receives focus without opening an
        // editor.
        etSpeedRating.setOnFocusChangeListener (new View.OnFocusChangeListener () {
            @Override
            public void onFocusChange (View view, boolean b) {
                if (b == false) {
                    etrueda_1_mm.setFocusable (true);
                    etrueda_1_mm.requestFocus ();
                    Utils.forceHideKeyboard (getActivity ());
                }
            }
        });

        // The rear size fields repeat the front chain: width 3, aspect ratio 2, diameter 2, load
        // index 7, then speed rating, with the same loading guard.
        etRearWidth.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                if (etRearWidth.getText ().toString ().length () == 3 && !bLoadingTyreValues) {
                    etRearAspectRatio.requestFocus ();
                }
            }

            @Override
            public void afterTextChanged (Editable editable) { }
        });
        etRearWidth.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus ();
                    etRearAspectRatio.requestFocus ();
                }
                return true;
            }
        });

        etRearAspectRatio.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                if (etRearAspectRatio.getText ().toString ().length () == 2 && !bLoadingTyreValues) {
                    etRearDiameter.requestFocus ();
                }
            }

            @Override
            public void afterTextChanged (Editable editable) { }
        });
        etRearAspectRatio.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus ();
                    etRearDiameter.requestFocus ();
                }
                return true;
            }
        });

        etRearDiameter.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                if (etRearDiameter.getText ().toString ().length () == 2 && !bLoadingTyreValues) {
                    etRearLoadIndex.requestFocus ();
                }
            }

            @Override
            public void afterTextChanged (Editable editable) { }
        });
        etRearDiameter.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus ();
                    etRearLoadIndex.requestFocus ();
                }
                return true;
            }
        });

        etRearLoadIndex.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged (CharSequence charSequence, int i, int i1, int i2) {
                if (etRearLoadIndex.getText ().toString ().length () == 7 && !bLoadingTyreValues) {
                    etRearSpeedRating.requestFocus ();
                }
            }

            @Override
            public void afterTextChanged (Editable editable) { }
        });
        etRearLoadIndex.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    textView.clearFocus ();
                    etRearSpeedRating.requestFocus ();
                }
                return true;
            }
        });

        etRearSpeedRating.setOnFocusChangeListener (new View.OnFocusChangeListener () {
            @Override
            public void onFocusChange (View view, boolean b) {
                if (b == false) {
                    etrueda_1_mm.setFocusable (true);
                    etrueda_1_mm.requestFocus ();
                    Utils.forceHideKeyboard (getActivity ());
                }
            }
        });

        this.spTyreBrand = view.findViewById (R.id.spTyreBrand);
        this.spSpareTyre = view.findViewById (R.id.spSpareTyre);
        // The kits and tyres cells and their separators are always hidden on this screen. The
        // dealer-type check below depends on this.
        this.clKits.setVisibility (View.GONE);
        this.vbKits.setVisibility (View.GONE);
        this.clTyres.setVisibility (View.GONE);
        this.vbTyres.setVisibility (View.GONE);

        clWarningDate.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                if (bShowTyresMenu) {
                    if (clMenuTyres.getVisibility () == View.VISIBLE) {
                        clMenuTyres.setVisibility (View.INVISIBLE);
                    }
                }

                // Globals.CODE_DATE_SELECTOR_FLAG is a latch across the app: it is cleared here
                // before the selector is launched and set again in onActivityResult, so repeated
                // taps cannot open the selector twice.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent (ExMotoTyresFragment.this.getActivity (), DateSelector.class);
                    Bundle extras = new Bundle ();
                    extras.putBoolean ("VISIBLEBORRAR", true);
                    String sDate = sFechaAviso;
                    // With no date stored, the selector opens at today plus 30 days, formatted
                    // with the app's date format and no timezone.
                    if (sDate.equals ("")) {
                        Calendar calendar = Calendar.getInstance ();
                        calendar.add (Calendar.DATE, 30);
                        Date date = calendar.getTime ();
                        sDate = Utils.formatDateTimeNoTimezone (Utils.getStringDateFormat (), date);
                    }
                    extras.putString ("fecha", sDate);
                    extras.putString ("title", ExMotoTyresFragment.this.getString (R.string.title_fecha_aviso));
                    extras.putInt ("code", 75);
                    // The selector is told whether the reparation is editable; onActivityResult
                    // also ignores results for a non-editable reparation.
                    extras.putBoolean("editable", ExMotoTyresFragment.this.reparation_obj.isEditable());
                    intent.putExtras (extras);
                    startActivityForResult (intent, Globals.CODE_DATE_SELECTOR);
                }
            }
        });

        tvllegendagreen = view.findViewById (R.id.tvllegendagreen);
        tvllegendaorange = view.findViewById (R.id.tvllegendaorange);
        tvllegendared = view.findViewById (R.id.tvllegendared);

        view.findViewById (R.id.hlbottom).setBackgroundColor (Theme.getBrandColor ());

        this.clMenuTyres = view.findViewById (R.id.clMenuTyres);

        // Cell height is the activity's item height minus one pixel, used as the height of every
        // sidebar cell when it is positive.
        int leftbarHeight = Utils.getItemHeight (Utils.getExActivity (this)) - 1;
        int itemsWidth = Utils.getItemWidth (Utils.getExActivity (this));

        if (leftbarHeight > 0) {
            LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, leftbarHeight);
            clKits.setLayoutParams (clParams);
            clKits.requestLayout ();
            clTyres.setLayoutParams (clParams);
            clTyres.requestLayout ();
            clWinter.setLayoutParams (clParams);
            clWinter.requestLayout ();
            clWarningDate.setLayoutParams (clParams);
            clWarningDate.requestLayout ();
            clCarool.setLayoutParams (clParams);
            clCarool.requestLayout ();
            clBorrar.setLayoutParams (clParams);
            clBorrar.requestLayout ();
        }

        // The sidebar is as tall as the activity's bar height.
        ConstraintLayout.LayoutParams clLeftBarParams = (ConstraintLayout.LayoutParams)clLeftBar.getLayoutParams ();
        clLeftBarParams.height = Utils.getExActivity (this).getBarHeight ();
        clLeftBar.setLayoutParams (clLeftBarParams);

        // For this dealer type the main tyre button is hidden when both the tyres and kits cells
        // are gone, which always holds because both were set to GONE above.
        if (CheckDealerType.Companion.IsAurgi (this.getActivity ())) {
            if (clTyres.getVisibility () == View.GONE && clKits.getVisibility () == View.GONE) {
                ConstraintLayout clWinter = view.findViewById(R.id.clWinter);
                clWinter.setVisibility(View.GONE);
            }
        }

        // Popup items are as wide as a sidebar item and as tall as a cell minus the divider line.
        // Only the all-seasons item gets exact layout params; the others get minimum sizes.
        int menuItemHeight = leftbarHeight - (int) getResources ().getDimension (R.dimen.MenuDimensionLine);

        ConstraintLayout.LayoutParams clMenuTyresOptionsParams = (ConstraintLayout.LayoutParams)clMenuTyresAllSeasons.getLayoutParams ();
        clMenuTyresOptionsParams.width = itemsWidth;
        clMenuTyresOptionsParams.height = menuItemHeight;
        clMenuTyres.setMinWidth (itemsWidth);
        clMenuTyres.setMinHeight (menuItemHeight);
        clMenuTyresWinter.setMinHeight (menuItemHeight);
        clMenuTyresWinter.setMinWidth (itemsWidth);
        clMenuTyresSand.setMinHeight (menuItemHeight);
        clMenuTyresSand.setMinWidth (itemsWidth);
        clMenuTyresMud.setMinWidth (itemsWidth);
        clMenuTyresMud.setMinHeight (menuItemHeight);
        clMenuTyresAllSeasons.setLayoutParams (clMenuTyresOptionsParams);
        clMenuTyresAllSeasons.requestLayout ();

        // Header and footer scroll hints start hidden; onScrollChanged hides them again on each
        // scroll.
        this.svFooter = view.findViewById (R.id.svFooter);
        this.svHeader = view.findViewById (R.id.svHeader);
        this.svFooter.setVisibility (View.GONE);
        this.svHeader.setVisibility (View.GONE);
        this.svItemsContainer = view.findViewById (R.id.svItemsContainer);
        this.svItemsContainer.setScrollViewListener (this);

        // The brand spinner and its label are hidden, so the brand is only restored in loadData
        // and never picked by the user here.
        spTyreBrand.setVisibility(View.GONE);
        TextView tvTyreBrand = view.findViewById(R.id.tvTyreBrand);
        tvTyreBrand.setVisibility(View.GONE);

        // The vehicle type picks the picture and wheel positions. Bicycle and scooter also reload
        // tread depths for their type; any other type keeps the layout as inflated.
        if (mat_obj != null) {
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO) {
                ivVehicleDisplay.setImageResource(R.drawable.moto_tyres);
            } else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE) {
                setBicycleSettings();
            } else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER) {
                setScooterSettings();
            }
        }

        // Icon sizing runs after all images are set, so the 7-inch drawables it swaps in are not
        // overwritten.
        changeIconsSize();
        setBrandColor();
    }

    @Override
    public void loadData () {
        // Resets lights and flags first, then fills from the stored reparation. bLoading stays
        // true meanwhile, so the setChangedValue calls below do not write back through
        // saveTyresStatusData.
        initializeData ();
        bLoading = true;
        // A reparation is only loaded for a saved vehicle (id above 0) and a reparation whose id
        // is not 0; otherwise every control is disabled.
        if (mat_obj != null && mat_obj.getId () > 0 && reparation_obj != null && reparation_obj.getId ().compareTo (Long.valueOf (0)) != 0) {
            toggleViews(reparation_obj.isEditable ());

            // Decodes the stored type code into the four flags, for example 3 sets only bMud; a
            // code outside 1 to 4 leaves all four false.
            bInvierno = (reparation_obj.getTyreType () == 1) ? true : false;
            bSand = (reparation_obj.getTyreType () == 2) ? true : false;
            bMud = (reparation_obj.getTyreType () == 3) ? true : false;
            bAllSeasons = (reparation_obj.getTyreType () == 4) ? true : false;

            // Negative stored depths mean no reading, so the default from initializeData is kept.
            if (reparation_obj.getTyre1mm () >= 0) {
                vRUEDA1 = String.valueOf (reparation_obj.getTyre1mm ());
            }

            if (reparation_obj.getTyre2mm () >= 0) {
                vRUEDA2 = String.valueOf (reparation_obj.getTyre2mm ());
            }

            if (reparation_obj.getSpareTyremm () >= 0) {
                vRUEDAREC = String.valueOf (reparation_obj.getSpareTyremm ());
            }

            // String.valueOf on a double never produces a comma, but the replace keeps the strings
            // in the same form as those written by setChangedValue.
            vRUEDA1 = vRUEDA1.replace(",", ".");
            vRUEDA2 = vRUEDA2.replace(",", ".");
            vRUEDAREC = vRUEDAREC.replace(",", ".");

            // "0" and empty are treated as no reading, so a zero depth is never shown or coloured.
            if (!vRUEDA1.equalsIgnoreCase ("") && !vRUEDA1.equalsIgnoreCase ("0")) {
                setChangedValue(1, Utils.parseTyreValue(vRUEDA1));
            }
            if (!vRUEDA2.equalsIgnoreCase ("") && !vRUEDA2.equalsIgnoreCase ("0")) {
                setChangedValue(2, Utils.parseTyreValue(vRUEDA2));
            }
            if (!vRUEDAREC.equalsIgnoreCase ("") && !vRUEDAREC.equalsIgnoreCase ("0")) {
                setChangedValue(5, Utils.parseTyreValue(vRUEDAREC));
            }

            if (mat_obj != null) {
                // The spare image follows the vehicle's spare id (-1 hidden, 0 kit, otherwise a
                // normal wheel).
                changeSpareTyreImage(mat_obj.getSpareTyre());
            }

            // A stored empty date gives an empty sFechaAviso, which the warning button treats as
            // unset.
            sFechaAviso = Utils.getStringFromDateTime (reparation_obj.getWarningDate ());

            // Zero size values and empty strings leave the field empty rather than showing 0.
            if (reparation_obj.getTyreWidth () != 0) {
                etWidth.setText (String.valueOf (reparation_obj.getTyreWidth ()));
            }
            if (reparation_obj.getTyreAspectRatio () != 0) {
                etAspectRatio.setText (String.valueOf (reparation_obj.getTyreAspectRatio ()));
            }
            if (reparation_obj.getTyreDiameter () != 0) {
                etDiameter.setText (String.valueOf (reparation_obj.getTyreDiameter ()));
            }
            if (!reparation_obj.getTyreLoadIndex ().equalsIgnoreCase ("")) {
                etLoadIndex.setText (reparation_obj.getTyreLoadIndex ());
            }
            if (!reparation_obj.getTyreSpeedRating ().equalsIgnoreCase ("")) {
                etSpeedRating.setText (reparation_obj.getTyreSpeedRating ());
            }

            if (reparation_obj.getRearTyreWidth () != 0) {
                etRearWidth.setText (String.valueOf (reparation_obj.getRearTyreWidth ()));
            }
            if (reparation_obj.getRearTyreAspectRatio () != 0) {
                etRearAspectRatio.setText (String.valueOf (reparation_obj.getRearTyreAspectRatio ()));
            }
            if (reparation_obj.getRearTyreDiameter () != 0) {
                etRearDiameter.setText (String.valueOf (reparation_obj.getRearTyreDiameter ()));
            }
            if (!reparation_obj.getRearTyreLoadIndex ().equalsIgnoreCase ("")) {
                etRearLoadIndex.setText (reparation_obj.getRearTyreLoadIndex ());
            }
            if (!reparation_obj.getRearTyreSpeedRating ().equalsIgnoreCase ("")) {
                etRearSpeedRating.setText (reparation_obj.getRearTyreSpeedRating ());
            }

            // Finds the stored brand by case-insensitive match in the adapter. A match at position
            // 0 or no match leaves the spinner's current selection as it is.
            tyreBrand = reparation_obj.getTyreBrand ();
            int iPosition = 0;
            for (int i = 0; i < tyreBrandsAdapter.getCount (); i++) {
                if (tyreBrand.compareToIgnoreCase (tyreBrandsAdapter.getItem (i).getBrand ()) == 0) {
                    iPosition = i;
                    break;
                }
            }
            if (iPosition > 0) {
                spTyreBrand.setSelection (iPosition);
            }

            // Selects the spinner entry whose id equals the vehicle's spare id. For example, id 0
            // matches the kit at position 1. Position 0 ("No") is never set here, so it stays
            // whatever was selected before.
            int iPosRec = 0;
            for (int i = 0; i < spareTyreAdapter.getCount (); i++) {
                if (mat_obj != null && mat_obj.getSpareTyre ().equals (spareTyreAdapter.getItem (i).getId ())) {
                    iPosRec = i;
                    break;
                }
            }
            if (iPosRec > 0) {
                spSpareTyre.setSelection (iPosRec);
            }

            // From here on, typing in the size fields moves focus automatically.
            bLoadingTyreValues = false;

            // The order matters: setInviernoState and setWarningDateState each reset the legend,
            // so the setLegend call after them, with the stored type code, decides what is finally
            // shown.
            setInviernoState(bInvierno);
            setWarningDateState(reparation_obj.getWarningDate ().compareTo ("") == 0 ? false : true);

            setLegend(reparation_obj.getTyreType ());

            // Each setMenuTyresState call also rewrites the main button, so after these four the
            // button reflects the all-seasons call. The chain below then applies the selected item
            // again so the button shows it. Example: with bSand true, the all-seasons call resets
            // the button to the generic wheel and the chain restores the sand icon and title.
            if (bShowTyresMenu) {
                setMenuTyresState (bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources ().getDrawable (R.drawable.hivern), getString (R.string.title_btn_tyres_winter));
                setMenuTyresState (bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources ().getDrawable (R.drawable.tyres_sand), getString (R.string.title_btn_tyres_sand));
                setMenuTyresState (bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources ().getDrawable (R.drawable.tyres_mud), getString (R.string.title_btn_tyres_mud));
                setMenuTyresState (bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources ().getDrawable (R.drawable.tyres_all_seasons), getString (R.string.title_btn_tyres_all_seasons));

                if (Globals.getvTyresWinter() == 1 && bInvierno) {
                    setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources ().getDrawable (R.drawable.hivern), getString (R.string.title_btn_tyres_winter));
                } else if (Globals.getvTyresSand() == 1 && bSand) {
                    setMenuTyresState (bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources ().getDrawable (R.drawable.tyres_sand), getString (R.string.title_btn_tyres_sand));
                } else if (Globals.getvTyresMud() == 1 && bMud) {
                    setMenuTyresState (bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources ().getDrawable (R.drawable.tyres_mud), getString (R.string.title_btn_tyres_mud));
                } else if (bAllSeasons) {
                    setMenuTyresState (bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources ().getDrawable (R.drawable.tyres_all_seasons), getString (R.string.title_btn_tyres_all_seasons));
                } else {
                    setMainMenuTyresState(false, getResources ().getDrawable (R.drawable.btn_rueda), getString (R.string.title_btn_tyres_special));
                }
            } else {
                // In direct mode none of the three type settings were 1 in getViews, so this
                // normally reaches the final branch and shows the generic wheel unselected.
                if (Globals.getvTyresWinter() == 1) {
                    setMenuTyresState (bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources ().getDrawable (R.drawable.hivern), getString (R.string.title_btn_tyres_winter));
                } else if (Globals.getvTyresSand() == 1) {
                    setMenuTyresState (bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources ().getDrawable (R.drawable.tyres_sand), getString (R.string.title_btn_tyres_sand));
                } else if (Globals.getvTyresMud() == 1) {
                    setMenuTyresState (bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources ().getDrawable (R.drawable.tyres_mud), getString (R.string.title_btn_tyres_mud));
                } else {
                    setMainMenuTyresState(false, getResources ().getDrawable (R.drawable.btn_rueda), getString (R.string.title_btn_tyres_special));
                }
            }
        } else {
            toggleViews (false);
        }

        // Focus is parked on the wheel-1 depth field, which is disabled, so no keyboard opens for
        // a size field.
        etrueda_1_mm.setFocusable (true);
        etrueda_1_mm.requestFocus ();

        bLoading = false;
    }

    @Override
    public void initializeData () {
        // Returns each wheel to the default depth from Globals and to neutral images, then clears
        // the winter flag and the highlights of the type and warning buttons. The other three type
        // flags are not reset here; loadData sets them from the stored type.
        vRUEDA1 = Globals.vDefaultNeumaticos;
        vRUEDA2 = Globals.vDefaultNeumaticos;
        vRUEDAREC = Globals.vDefaultNeumaticos;

        rueda_semafor_green_1.setImageResource (R.drawable.green);
        rueda_semafor_orange_1.setImageResource (R.drawable.orange);
        rueda_semafor_red_1.setImageResource (R.drawable.red);
        rueda_picker_1.setImageResource (R.drawable.rueda_normal);

        rueda_semafor_green_2.setImageResource (R.drawable.green);
        rueda_semafor_orange_2.setImageResource (R.drawable.orange);
        rueda_semafor_red_2.setImageResource (R.drawable.red);
        rueda_picker_2.setImageResource (R.drawable.rueda_normal);

        rueda_semafor_green_rec.setImageResource (R.drawable.green);
        rueda_semafor_orange_rec.setImageResource (R.drawable.orange);
        rueda_semafor_red_rec.setImageResource (R.drawable.red);
        rueda_picker_rec.setImageResource (R.drawable.rueda_rec_normal);

        bInvierno = false;

        setInviernoState(false);
        setWarningDateState(false);
    }

    @Override
    public void onStop () {
        super.onStop ();

        saveData ();
        Utils.getExActivity (this).saveReparation ();
    }

    @Override
    public void saveData () {
        if (!bSave) return;

        if (this.frg == null || Utils.getExActivity (this.frg) == null)
            return;

        // Depths and the warning date are written first; saveTyresStatusData returns early while a
        // load is in progress.
        saveTyresStatusData ();

        // An empty field is stored as 0. Text that is not an integer makes Integer.valueOf throw
        // NumberFormatException. The change flag is raised before the setter, so it is compared
        // against the old value.
        if (etWidth != null && etWidth.getText () != null) {
            int iValue = 0;
            if (etWidth.getText ().toString ().length () > 0) {
                iValue = Integer.valueOf (etWidth.getText ().toString ());
            }
            if (iValue != Utils.getExActivity (this).reparation.getTyreWidth ()) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setTyreWidth (iValue);
        }
        if (etAspectRatio != null && etAspectRatio.getText () != null) {
            int iValue = 0;
            if (etAspectRatio.getText ().toString ().length () > 0) {
                iValue = Integer.valueOf (etAspectRatio.getText ().toString ());
            }
            if (iValue != Utils.getExActivity (this).reparation.getTyreAspectRatio ()) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setTyreAspectRatio (iValue);
        }
        if (etDiameter != null && etDiameter.getText () != null) {
            int iValue = 0;
            if (etDiameter.getText ().toString ().length () > 0) {
                iValue = Integer.valueOf (etDiameter.getText ().toString ());
            }
            if (iValue != Utils.getExActivity (this).reparation.getTyreDiameter ()) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setTyreDiameter (iValue);
        }
        // Load index and speed rating are compared and stored as text. An empty field stores an
        // empty string, which loadData treats as no value.
        if (etLoadIndex != null && etLoadIndex.getText () != null) {
            if (etLoadIndex.getText ().toString ().compareTo (Utils.getExActivity (this).reparation.getTyreLoadIndex ()) != 0) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setTyreLoadIndex (etLoadIndex.getText ().toString ());
        }
        if (etSpeedRating != null && etSpeedRating.getText () != null) {
            if (etSpeedRating.getText ().toString ().compareTo (Utils.getExActivity (this).reparation.getTyreSpeedRating ()) != 0) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setTyreSpeedRating (etSpeedRating.getText ().toString ());
        }

        if (etRearWidth != null && etRearWidth.getText () != null) {
            int iValue = 0;
            if (etRearWidth.getText ().toString ().length () > 0) {
                iValue = Integer.valueOf (etRearWidth.getText ().toString ());
            }
            if (iValue != Utils.getExActivity (this).reparation.getRearTyreWidth ()) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setRearTyreWidth (iValue);
        }
        if (etRearAspectRatio != null && etRearAspectRatio.getText () != null) {
            int iValue = 0;
            if (etRearAspectRatio.getText ().toString ().length () > 0) {
                iValue = Integer.valueOf (etRearAspectRatio.getText ().toString ());
            }
            if (iValue != Utils.getExActivity (this).reparation.getRearTyreAspectRatio ()) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setRearTyreAspectRatio (iValue);
        }
        if (etRearDiameter != null && etRearDiameter.getText () != null) {
            int iValue = 0;
            if (etRearDiameter.getText ().toString ().length () > 0) {
                iValue = Integer.valueOf (etRearDiameter.getText ().toString ());
            }
            if (iValue != Utils.getExActivity (this).reparation.getRearTyreDiameter ()) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setRearTyreDiameter (iValue);
        }
        if (etRearLoadIndex != null && etRearLoadIndex.getText () != null) {
            if (etRearLoadIndex.getText ().toString ().compareTo (Utils.getExActivity (this).reparation.getRearTyreLoadIndex ()) != 0) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setRearTyreLoadIndex (etRearLoadIndex.getText ().toString ());
        }
        if (etRearSpeedRating != null && etRearSpeedRating.getText () != null) {
            if (etRearSpeedRating.getText ().toString ().compareTo (Utils.getExActivity (this).reparation.getRearTyreSpeedRating ()) != 0) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
            Utils.getExActivity (this).reparation.setRearTyreSpeedRating (etRearSpeedRating.getText ().toString ());
        }

        // The spare spinner's label text is compared with the stored secondary spare value only to
        // raise the change flag; the spare id itself was already written to mat_obj by the spinner
        // listener.
        if (spSpareTyre != null && spSpareTyre.getSelectedItem () != null && spSpareTyre.getSelectedItem ().toString () != null) {
            if (spSpareTyre.getSelectedItem ().toString ().compareTo (String.valueOf (Utils.getExActivity (this).reparation.getSecSpareTyre ())) != 0) {
                Utils.getExActivity (this.frg).setDataHasChanged (true);
            }
        }

        // Compares the flags with the stored type code one at a time; the first mismatch marks the
        // data as changed, and saveStateInvierno below then stores the current code.
        if (bInvierno !=  (Utils.getExActivity (this.frg).reparation.getTyreType () == 1 ? true : false)) {
            Utils.getExActivity (this.frg).setDataHasChanged (true);
        } else if (bSand !=  (Utils.getExActivity (this.frg).reparation.getTyreType () == 2 ? true : false)) {
            Utils.getExActivity (this.frg).setDataHasChanged (true);
        } else if (bMud !=  (Utils.getExActivity (this.frg).reparation.getTyreType () == 3 ? true : false)) {
            Utils.getExActivity (this.frg).setDataHasChanged (true);
        } else if (bAllSeasons !=  (Utils.getExActivity (this.frg).reparation.getTyreType () == 4 ? true : false)) {
            Utils.getExActivity (this.frg).setDataHasChanged (true);
        }

        saveStateInvierno();

        // Stores whether every required tyre field is filled; see checkTyreDimensionsInputs.
        Utils.getExActivity (this.frg).reparation.setTyreDataFilled(checkTyreDimensionsInputs());
    }

    /**
     * Writes the type code, checking the flags in a fixed order: winter 1, sand 2, mud 3, all
     * seasons 4, otherwise 0. If two flags were ever set together, the earlier one in this order
     * wins.
     */
    private void saveStateInvierno() {
        if (bInvierno) {
            Utils.getExActivity (this.frg).reparation.setTyreType (1);
        } else if (bSand) {
            Utils.getExActivity (this.frg).reparation.setTyreType (2);
        } else if (bMud) {
            Utils.getExActivity (this.frg).reparation.setTyreType (3);
        } else if (bAllSeasons) {
            Utils.getExActivity (this.frg).reparation.setTyreType (4);
        } else {
            Utils.getExActivity (this.frg).reparation.setTyreType (0);
        }
    }

    /*
     *  Estatus
     */

    public void saveTyresStatusData () {
        // Skipped while loadData runs, so partly filled state is never written back.
        if (bLoading) return;

        // Depth strings formatted with a locale that uses a decimal comma, such as "3,5", become
        // "3.5" here before parsing.
        this.vRUEDA1 = this.vRUEDA1.replace(",", ".");
        this.vRUEDA2 = this.vRUEDA2.replace(",", ".");
        this.vRUEDAREC = this.vRUEDAREC.replace(",", ".");

        // All three depths are reset to -1.0 (no reading) first, so a wheel whose string is empty
        // or "0" ends up stored as missing rather than keeping an old value.
        Utils.getExActivity (this.frg).reparation.setTyre1mm (-1.0);
        Utils.getExActivity (this.frg).reparation.setTyre2mm (-1.0);
        Utils.getExActivity (this.frg).reparation.setSpareTyremm (-1.0);

        if (!vRUEDA1.equalsIgnoreCase ("") && !vRUEDA1.equalsIgnoreCase ("0")) {
            Utils.getExActivity (this).reparation.setTyre1mm (Utils.parseDoubleNoGrouping(vRUEDA1));
        }
        if (!vRUEDA2.equalsIgnoreCase ("") && !vRUEDA2.equalsIgnoreCase ("0")) {
            Utils.getExActivity (this).reparation.setTyre2mm (Utils.parseDoubleNoGrouping(vRUEDA2));
        }
        if (!vRUEDAREC.equalsIgnoreCase ("") && !vRUEDAREC.equalsIgnoreCase ("0")) {
            Utils.getExActivity (this).reparation.setSpareTyremm (Utils.parseDoubleNoGrouping(vRUEDAREC));
        }

        // The warning date is copied on every depth save as well, not only when the date selector
        // returns.
        Utils.getExActivity(this).reparation.setWarningDate(sFechaAviso);
    }

    @Override
    public void onResume() {
        // Reloading on every resume makes the widgets match the reparation after the date selector
        // or any other activity returns.
        super.onResume();

        loadData();
    }

    /**
     * Highlights or resets the main tyre-type button for the winter state and sets the legend to
     * winter (1) or default (0).
     */
    private void setInviernoState(Boolean bState) {
        if (bState) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(this.getActivity(), btnWinter, true, Theme.getBrandColor(), Color.parseColor ("#707070"));
        } else {
            clWinter.setBackgroundColor (ContextCompat.getColor (this.getActivity (), R.color.ra_grey_report));
            Theme.setImageViewEnabled(this.getActivity(), btnWinter, true, Theme.getBrandColor(), Color.parseColor ("#FFFFFF"));
        }

        setLegend(bState ? 1 : 0);
    }

    /**
     * Highlights the warning-date button when a date is set. This also refreshes the legend for the
     * active tyre type.
     */
    private void setWarningDateState(Boolean bState) {
        if (bState) {
            clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(this.getActivity(), btnWarningDate, true, Theme.getBrandColor(), Color.parseColor("#707070"));
        } else {
            clWarningDate.setBackgroundColor(ContextCompat.getColor(this.getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(this.getActivity(), btnWarningDate, true, Theme.getBrandColor(), Color.parseColor ("#FFFFFF"));
        }

        // Picks the legend code from the first flag set in the same order saveStateInvierno uses,
        // for example only bSand true gives 2.
        setLegend(bInvierno ? 1 : bSand ? 2 : bMud ? 3 : bAllSeasons ? 4 : 0);
    }

    /**
     * Maps a light tap to the preset average depth for that colour under the active tyre type
     * (state 1 green, 2 orange, 3 red) and applies it. Any other state does nothing.
     */
    private void setChangedValueAvg(int idRuedaChange, int state) {
        switch (state) {
            case 1:
                if (bInvierno) {
                    setChangedValue(idRuedaChange, Globals.rodesGreenAvgHivern);
                } else if (bSand) {
                    setChangedValue(idRuedaChange, Globals.rodesGreenAvgSand);
                } else if (bMud) {
                    setChangedValue(idRuedaChange, Globals.rodesGreenAvgMud);
                } else if (bAllSeasons) {
                    setChangedValue(idRuedaChange, Globals.rodesGreenAvgAllSeasons);
                } else {
                    setChangedValue(idRuedaChange, Globals.rodesGreenAvg);
                }
                break;
            case 2:
                if (bInvierno) {
                    setChangedValue(idRuedaChange, Globals.rodesOrangeAvgHivern);
                } else if (bSand) {
                    setChangedValue(idRuedaChange, Globals.rodesOrangeAvgSand);
                } else if (bMud) {
                    setChangedValue(idRuedaChange, Globals.rodesOrangeAvgMud);
                } else if (bAllSeasons) {
                    setChangedValue(idRuedaChange, Globals.rodesOrangeAvgAllSeasons);
                } else {
                    setChangedValue(idRuedaChange, Globals.rodesOrangeAvg);
                }
                break;
            case 3:
                if (bInvierno) {
                    setChangedValue(idRuedaChange, Globals.rodesRedAvgHivern);
                } else if (bSand) {
                    setChangedValue(idRuedaChange, Globals.rodesRedAvgSand);
                } else if (bMud) {
                    setChangedValue(idRuedaChange, Globals.rodesRedAvgMud);
                } else if (bAllSeasons) {
                    setChangedValue(idRuedaChange, Globals.rodesRedAvgAllSeasons);
                } else {
                    setChangedValue(idRuedaChange, Globals.rodesRedAvg);
                }
                break;
        }
    }

    /**
     * Grades one wheel's depth and stores it. Wheel id 1 and 2 are the road wheels, 5 is the
     * spare, and other ids only mark the data as changed and save. The activity is marked changed
     * on every call, including calls from loadData and reapplyDepths.
     */
    private void setChangedValue(int idRuedaChange, Double dValue) {
        Utils.getExActivity(frg).setDataHasChanged(true);

        // Default thresholds apply when no tyre type is set; otherwise the pair for the active
        // type is used, checked in the same flag order as saveStateInvierno.
        double greenMin = Globals.rodesGreenMin;
        double orangeMin = Globals.rodesOrangeMin;
        if (bInvierno) {
            greenMin = Globals.rodesGreenMinHivern;
            orangeMin = Globals.rodesOrangeMinHivern;
        } else if (bSand) {
            greenMin = Globals.rodesGreenMinSand;
            orangeMin = Globals.rodesOrangeMinSand;
        } else if (bMud) {
            greenMin = Globals.rodesGreenMinMud;
            orangeMin = Globals.rodesOrangeMinMud;
        } else if (bAllSeasons) {
            greenMin = Globals.rodesGreenMinAllSeasons;
            orangeMin = Globals.rodesOrangeMinAllSeasons;
        }

        switch (idRuedaChange) {
            case 1:
                // Strictly above greenMin is green, strictly above orangeMin is orange, and
                // anything else is red. For example, with thresholds 4 and 2, a depth of 3.0 is
                // orange and exactly 2.0 is red.
                if (dValue > greenMin) {
                    rueda_semafor_green_1.setImageResource (R.drawable.green_sel);
                    rueda_semafor_orange_1.setImageResource (R.drawable.orange);
                    rueda_semafor_red_1.setImageResource (R.drawable.red);
                    rueda_picker_1.setImageResource (R.drawable.rueda_green);
                } else if (dValue > orangeMin) {
                    rueda_semafor_green_1.setImageResource (R.drawable.green);
                    rueda_semafor_orange_1.setImageResource (R.drawable.orange_sel);
                    rueda_semafor_red_1.setImageResource (R.drawable.red);
                    rueda_picker_1.setImageResource (R.drawable.rueda_orange);
                } else {
                    rueda_semafor_green_1.setImageResource (R.drawable.green);
                    rueda_semafor_orange_1.setImageResource (R.drawable.orange);
                    rueda_semafor_red_1.setImageResource (R.drawable.red_sel);
                    rueda_picker_1.setImageResource (R.drawable.rueda_red);
                }

                // In unit system 1 the field shows whole 32nds, truncated: 0.1 gives (int)3.2 = 3,
                // shown as "3/32", while vRUEDA1 keeps five decimals ("0.10000"). Other systems
                // show and store one decimal, for example 3.0 as "3.0". String.format uses the
                // default locale, so a comma may appear; the callers replace it before parsing.
                if (Globals.getvUnitsSystem (getActivity ()) == 1) {
                    etrueda_1_mm.setText (String.format ("%d/32", (int) (dValue * 32)));
                    vRUEDA1 = String.format ("%.5f", dValue);
                } else {
                    etrueda_1_mm.setText (String.format ("%.1f", dValue));
                    vRUEDA1 = String.format ("%.1f", dValue);
                }
                break;
            case 2:
                if (dValue > greenMin) {
                    rueda_semafor_green_2.setImageResource (R.drawable.green_sel);
                    rueda_semafor_orange_2.setImageResource (R.drawable.orange);
                    rueda_semafor_red_2.setImageResource (R.drawable.red);
                    rueda_picker_2.setImageResource (R.drawable.rueda_green);
                } else if (dValue > orangeMin) {
                    rueda_semafor_green_2.setImageResource (R.drawable.green);
                    rueda_semafor_orange_2.setImageResource (R.drawable.orange_sel);
                    rueda_semafor_red_2.setImageResource (R.drawable.red);
                    rueda_picker_2.setImageResource (R.drawable.rueda_orange);
                } else {
                    rueda_semafor_green_2.setImageResource (R.drawable.green);
                    rueda_semafor_orange_2.setImageResource (R.drawable.orange);
                    rueda_semafor_red_2.setImageResource (R.drawable.red_sel);
                    rueda_picker_2.setImageResource (R.drawable.rueda_red);
                }

                if (Globals.getvUnitsSystem (getActivity ()) == 1) {
                    etrueda_2_mm.setText (String.format ("%d/32", (int) (dValue * 32)));
                    vRUEDA2 = String.format ("%.5f", dValue);
                } else {
                    etrueda_2_mm.setText (String.format ("%.1f", dValue));
                    vRUEDA2 = String.format ("%.1f", dValue);
                }
                break;
            case 5:
                if (dValue > greenMin) {
                    rueda_semafor_green_rec.setImageResource (R.drawable.green_sel);
                    rueda_semafor_orange_rec.setImageResource (R.drawable.orange);
                    rueda_semafor_red_rec.setImageResource (R.drawable.red);
                    rueda_picker_rec.setImageResource (R.drawable.rueda_rec_green);
                } else if (dValue > orangeMin) {
                    rueda_semafor_green_rec.setImageResource (R.drawable.green);
                    rueda_semafor_orange_rec.setImageResource (R.drawable.orange_sel);
                    rueda_semafor_red_rec.setImageResource (R.drawable.red);
                    rueda_picker_rec.setImageResource (R.drawable.rueda_rec_orange);
                } else {
                    rueda_semafor_green_rec.setImageResource (R.drawable.green);
                    rueda_semafor_orange_rec.setImageResource (R.drawable.orange);
                    rueda_semafor_red_rec.setImageResource (R.drawable.red_sel);
                    rueda_picker_rec.setImageResource (R.drawable.rueda_rec_red);
                }

                if (Globals.getvUnitsSystem (getActivity ()) == 1) {
                    etrueda_rec_mm.setText (String.format ("%d/32", (int) (dValue * 32)));
                    vRUEDAREC = String.format ("%.5f", dValue);
                } else {
                    etrueda_rec_mm.setText (String.format ("%.1f", dValue));
                    vRUEDAREC = String.format ("%.1f", dValue);
                }
                break;
        }

        // Saves after every change, so a single tap on a light or a plus or minus button already
        // updates the reparation.
        saveTyresStatusData ();
    }

    /**
     * Asks for confirmation before clearing all depth readings. "Yes" resets depths, images and
     * fields; "No" only releases the openfirst latch.
     */
    private void showDeleteDialog() {
        DialogInterface.OnClickListener dialogClickListenerSi = new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel ();

                // All four tyre depths and the spare are set to -1.0 on both the fragment's
                // reparation_obj and the activity's reparation, so a later saveData cannot restore
                // the old depths. Sizes, type and warning date are left untouched.
                reparation_obj.setTyre1mm (-1.0);
                reparation_obj.setTyre2mm (-1.0);
                reparation_obj.setTyre3mm (-1.0);
                reparation_obj.setTyre4mm (-1.0);
                reparation_obj.setSpareTyremm (-1.0);

                Utils.getExActivity (frg).reparation.setTyre1mm (-1.0);
                Utils.getExActivity (frg).reparation.setTyre2mm (-1.0);
                Utils.getExActivity (frg).reparation.setTyre3mm (-1.0);
                Utils.getExActivity (frg).reparation.setTyre4mm (-1.0);
                Utils.getExActivity (frg).reparation.setSpareTyremm (-1.0);

                vRUEDA1 = Globals.vDefaultNeumaticos;
                vRUEDA2 = Globals.vDefaultNeumaticos;
                vRUEDAREC = Globals.vDefaultNeumaticos;

                rueda_semafor_green_1.setImageResource (R.drawable.green);
                rueda_semafor_orange_1.setImageResource (R.drawable.orange);
                rueda_semafor_red_1.setImageResource (R.drawable.red);
                rueda_picker_1.setImageResource (R.drawable.rueda_normal);

                rueda_semafor_green_2.setImageResource (R.drawable.green);
                rueda_semafor_orange_2.setImageResource (R.drawable.orange);
                rueda_semafor_red_2.setImageResource (R.drawable.red);
                rueda_picker_2.setImageResource (R.drawable.rueda_normal);

                rueda_semafor_green_rec.setImageResource (R.drawable.green);
                rueda_semafor_orange_rec.setImageResource (R.drawable.orange);
                rueda_semafor_red_rec.setImageResource (R.drawable.red);
                // After a reset the spare picker shows the kit image rather than the normal spare
                // wheel used by initializeData.
                rueda_picker_rec.setImageResource (R.drawable.ruedas_kits);

                // Empty fields make reapplyDepths skip these wheels and make
                // checkTyreDimensionsInputs return false.
                etrueda_1_mm.setText ("");
                etrueda_2_mm.setText ("");
                etrueda_rec_mm.setText ("");
            }
        };

        DialogInterface.OnClickListener dialogClickListenerNo = new DialogInterface.OnClickListener () {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel ();
            }
        };

        Utils.showTwoButtonsMessage (Utils.getExActivity (this), this.getString (R.string.title_confirm_delete_datos_ruedas), this.getString (R.string.si), dialogClickListenerSi, this.getString (R.string.no), dialogClickListenerNo, false);
    }

    /**
     * Legend code 1 to 4 follows the type codes, and anything else shows the defaults. Green shows
     * "> greenMin", orange "> orangeMin" and red "< orangeMin", each formatted by
     * Utils.tyresUnitFormat and suffixed " in" for unit system 1 or " mm" otherwise.
     */
    private void setLegend(int legend) {
        String mmInUnit = " mm";
        if (Globals.getvUnitsSystem (getActivity ()) == 1) {
            mmInUnit = " in";
        }

        if (legend == 1) {
            tvllegendagreen.setText ("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinHivern) + mmInUnit);
            tvllegendaorange.setText ("> "  + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + mmInUnit);
            tvllegendared.setText ("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern) + mmInUnit);
        } else if (legend == 2) {
            tvllegendagreen.setText ("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinSand) + mmInUnit);
            tvllegendaorange.setText ("> "  + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + mmInUnit);
            tvllegendared.setText ("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand) + mmInUnit);
        } else if (legend == 3) {
            tvllegendagreen.setText ("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinMud) + mmInUnit);
            tvllegendaorange.setText ("> "  + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + mmInUnit);
            tvllegendared.setText ("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud) + mmInUnit);
        } else if (legend == 4) {
            tvllegendagreen.setText ("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinAllSeasons) + mmInUnit);
            tvllegendaorange.setText ("> "  + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + mmInUnit);
            tvllegendared.setText ("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons) + mmInUnit);
        } else {
            tvllegendagreen.setText ("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMin) + mmInUnit);
            tvllegendaorange.setText ("> "  + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + mmInUnit);
            tvllegendared.setText ("< " +  Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin) + mmInUnit);
        }
    }

    @Override
    public void onScrollChanged (ExtendedScrollView scrollView, int x, int y, int oldx, int oldy) {
        View view = scrollView.getChildAt (scrollView.getChildCount () - 1);
        int diff = (view.getBottom () - (scrollView.getHeight () + scrollView.getScrollY ()));

        if (diff == 0) {
            if (svFooter != null)
                svFooter.setVisibility (View.GONE);
        } else {
            if (svFooter != null)
                svFooter.setVisibility (View.VISIBLE);
        }

        if (y > 0) {
            if (svHeader != null)
                svHeader.setVisibility (View.VISIBLE);
        } else {
            if (svHeader != null)
                svHeader.setVisibility (View.GONE);
        }

        // Whatever the branches above chose, both hints end up hidden after every scroll.
        svFooter.setVisibility (View.GONE);
        svHeader.setVisibility (View.GONE);

        int[] loc = new int[2];
        // Moves the popup menu to the screen Y of the main tyre button minus the activity header
        // height, so the menu stays level with the button while the list scrolls.
        clWinter.getLocationOnScreen (loc);
        clMenuTyres.setY (loc[1] - Utils.getExActivity (this).getHeaderHeight ());
    }

    /**
     * Rotación de pantalla
     */

    @Override
    public void onSaveInstanceState (@NonNull Bundle outState) {
        // Keeps the winter flag, the depth strings, the brand data, the loading flag, the aspect
        // ratio and the warning date across recreation. The other three type flags are not saved;
        // loadData sets all four from the reparation on resume.
        super.onSaveInstanceState (outState);

        outState.putBoolean ("bInvierno", bInvierno);
        outState.putString ("vRUEDA1", vRUEDA1);
        outState.putString ("vRUEDA2", vRUEDA2);
        outState.putString ("vRUEDAREC", vRUEDAREC);
        outState.putString ("tyreBrand", tyreBrand);
        outState.putParcelableArrayList ("tyreBrands", this.tyreBrands);
        outState.putBoolean ("bLoadingTyreValues", bLoadingTyreValues);
        outState.putFloat ("aspectRatio", aspectRatio);
        outState.putString("sFechaAviso", sFechaAviso);
    }

    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState) {
        // Restores the saved values. Fragments receive onActivityCreated after onViewCreated, so
        // the views already exist, and onResume's loadData runs after this.
        super.onActivityCreated (savedInstanceState);

        if (savedInstanceState != null) {
            bInvierno = savedInstanceState.getBoolean ("bInvierno");
            vRUEDA1 = savedInstanceState.getString ("vRUEDA1");
            vRUEDA2 = savedInstanceState.getString ("vRUEDA2");
            vRUEDAREC = savedInstanceState.getString ("vRUEDAREC");
            tyreBrand = savedInstanceState.getString ("tyreBrand");
            this.tyreBrands = savedInstanceState.getParcelableArrayList ("tyreBrands");
            bLoadingTyreValues = savedInstanceState.getBoolean ("bLoadingTyreValues");
            this.aspectRatio = savedInstanceState.getFloat ("aspectRatio");
            this.sFechaAviso = savedInstanceState.getString("sFechaAviso");
        }
    }

    @Override
    public void setBrandColor () {

    }

    public void setTyreBrands (ArrayList<TyreBrand> tyreBrands) {
        // Must be called before the view is created for the brands to reach the spinner, since
        // onViewCreated copies this list into the adapter only once.
        this.tyreBrands = tyreBrands;
    }

    private void checkEnableSpareTyres (boolean enable) {
        // Only acts on an editable reparation. Disabling also clears the spare depth back to the
        // default and resets its images, so a hidden spare leaves no stale reading for
        // saveTyresStatusData.
        if (this.reparation_obj.isEditable()) {
            if (!enable) {
                vRUEDAREC = Globals.vDefaultNeumaticos;
                rueda_semafor_green_rec.setImageResource (R.drawable.green);
                rueda_semafor_orange_rec.setImageResource (R.drawable.orange);
                rueda_semafor_red_rec.setImageResource (R.drawable.red);
                rueda_picker_rec.setImageResource (R.drawable.rueda_rec_normal);
                etrueda_rec_mm.setText ("");
            }
            rueda_semafor_green_rec.setEnabled (enable);
            rueda_semafor_orange_rec.setEnabled (enable);
            rueda_semafor_red_rec.setEnabled (enable);
            rueda_picker_add_rec.setEnabled (enable);
            rueda_picker_minus_rec.setEnabled (enable);
            rueda_picker_rec.setEnabled (enable);
            etrueda_rec_mm.setEnabled (false);
        }
    }

    /**
     * Sets one popup item's highlight and updates the main button to match. When selected, the
     * main button takes this item's icon and title. When deselected in popup mode, it falls back
     * to the generic wheel and the special-tyres title; in direct mode it uses the given drawable
     * and title.
     */
    private void setMenuTyresState (Boolean bState, ConstraintLayout clMenu, TextView tvMenu, Drawable drawable, String title) {
        if (bState) {
            clMenu.setBackgroundColor (selectedColor);
            // Index 1 of getCompoundDrawables is the top drawable; both branches tint it with the
            // brand colour.
            Drawable icon = tvMenu.getCompoundDrawables()[1];
            if (icon != null) {
                icon.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
            }
            setMainMenuTyresState (true, drawable, title);
        } else {
            clMenu.setBackgroundColor (ContextCompat.getColor (this.getActivity (), R.color.ra_grey_report));
            Drawable icon = tvMenu.getCompoundDrawables()[1];
            if (icon != null) {
                icon.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
            }
            if (bShowTyresMenu) {
                setMainMenuTyresState (bState, getResources ().getDrawable(R.drawable.btn_rueda), getString (R.string.title_btn_tyres_special));
            } else {
                setMainMenuTyresState (bState, drawable, title);
            }
        }
    }

    /**
     * Sets the main button's title and icon and its highlight. A null drawable keeps the current
     * icon.
     */
    private void setMainMenuTyresState(boolean state, Drawable drawable, String text) {
        tvBtnInvierno.setText(text);

        if (drawable != null) {
            float tabWidth = Utils.getTabletWidth (getActivity ());

            // On tablets between 600 and 720 wide the icon is forced to 50 by 50 pixels; other
            // widths use the drawable's own size.
            if (tabWidth < 720 && tabWidth >= 600) {
                drawable.setBounds (0, 0, 50, 50);
            } else {
                int height = drawable.getIntrinsicHeight();
                int width = drawable.getIntrinsicWidth();
                drawable.setBounds(0, 0, width, height);
            }

            btnWinter.setImageDrawable(drawable);
        }

        if (state) {
            clWinter.setBackgroundColor (selectedColor);
            Theme.setImageViewEnabled(this.getActivity(), btnWinter, true, Theme.getBrandColor(), Color.parseColor ("#707070"));
        } else {
            clWinter.setBackgroundColor (ContextCompat.getColor (this.getActivity (), R.color.ra_grey_report));
            Theme.setImageViewEnabled(this.getActivity(), btnWinter, true, Theme.getBrandColor(), Color.parseColor ("#FFFFFF"));
        }
    }

    /**
     * Resets all four popup items before a new choice. Null drawables and empty titles are passed;
     * in popup mode the deselect path replaces them with the generic wheel icon and title.
     */
    private void disableMenuTyresState () {
        setMenuTyresState (false, clMenuTyresWinter, tvBtnMenuTyresWinter, null, "");
        setMenuTyresState (false, clMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState (false, clMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState (false, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
    }

    /**
     * Spare id -1 hides the spare picker, 0 shows the kit image tinted through Theme, and any
     * other id shows the plain spare wheel with any tint removed.
     */
    private void changeSpareTyreImage (int sRecol) {
        if (sRecol == -1) {
            rueda_picker_rec.setVisibility (View.GONE);
        } else if (sRecol == 0) {
            rueda_picker_rec.setVisibility (View.VISIBLE);
            rueda_picker_rec.setImageResource (R.drawable.ruedas_kits);
            Theme.setImageViewEnabled(this.getActivity(), rueda_picker_rec, true, Color.parseColor("#707070"), Color.parseColor ("#FFFFFF"));
        } else {
            rueda_picker_rec.setVisibility (View.VISIBLE);
            rueda_picker_rec.setImageResource (R.drawable.rueda_rec_normal);
            rueda_picker_rec.clearColorFilter();
        }
    }

    /**
     * Returns the field's depth after one plus or minus step. Line breaks are stripped, commas
     * become dots, and an empty field counts as 0. The value is returned unchanged when the step
     * is not allowed, for example minus at 0, or plus at 20 or more in unit system 0.
     */
    public Double loadTyreValue (EditText tyreEditText, boolean add) {
        String sLastDepth = tyreEditText.getText ().toString ().replaceAll ("[\n\r]", "").replaceAll (",", ".");
        Double dLastDepth = Double.valueOf (0);

        if (!sLastDepth.isEmpty() && sLastDepth.equalsIgnoreCase ("") == false) {
            dLastDepth = Utils.parseTyreValue(sLastDepth);
        }

        // Text with a "/" is in 32nds; in unit system 1 it gets an upper limit of 10 for adding
        // instead of 1.
        int minValue = 1;
        if (sLastDepth.contains("/")) {
            minValue = 10;
        }

        // Minus is allowed above 0, and plus is allowed from 0 or below the limit for the unit
        // system: minValue for system 1, 20 for system 0, and 20 for system 2 since minValue is
        // never above 10. For example, in system 0, "3.0" plus gives 3.1 and "3.0" minus gives
        // 2.9.
        if ((dLastDepth > 0 && !add)   ||
                (dLastDepth == 0 && add)  ||
                (Globals.getvUnitsSystem(getActivity()) == 1 && dLastDepth >= 0 && dLastDepth < minValue && add) ||
                (Globals.getvUnitsSystem(getActivity()) == 0 && dLastDepth >= 0 && dLastDepth < 20 && add) ||
                ((Globals.getvUnitsSystem(getActivity()) == 2 && ((dLastDepth >= 0 && dLastDepth < 20) || (dLastDepth >= 0 && dLastDepth < minValue))) && add)
        ) {
            if (add) {
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    // Unit system 1 steps by 1/32 (0.03125); every other system steps by 0.1.
                    dLastDepth = dLastDepth + (double)1 / 32;
                } else {
                    dLastDepth = dLastDepth + 0.1;
                }
            } else { // -
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    dLastDepth = dLastDepth - (double)1 / 32;
                } else {
                    dLastDepth = dLastDepth - 0.1;
                }
            }
        }

        return dLastDepth;
    }

    @Override
    public void onPause() {
        Utils.forceHideKeyboard (getActivity ());
        saveData();
        super.onPause();
    }

    /**
     * Swaps the spinner background for the enabled or disabled look and reapplies paddings, since
     * a new background can change the padding.
     */
    private void setSpinnerSpareEnabled (Spinner spinner, boolean field) {
        if (field) {
            spinner.setBackground (ContextCompat.getDrawable (this.getActivity (), R.drawable.spinner));
        } else {
            spinner.setBackground (ContextCompat.getDrawable (this.getActivity (), R.drawable.spinner_tipo_averias_disabled));
        }
        spinner.setEnabled (field);
        Utils.setViewPaddings (spinner, this.getActivity ());
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == Globals.CODE_DATE_SELECTOR) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (!this.reparation_obj.isEditable ()) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras ();
                    if (extras != null) {
                        if (this.reparation_obj != null && this.reparation_obj.isEditable ()) {
                            // The chosen date goes into both sFechaAviso and the activity's
                            // reparation at once, marks the data as changed and highlights the
                            // warning button.
                            this.sFechaAviso = extras.getString ("fecha");
                            Utils.getExActivity (frg).reparation.setWarningDate (this.sFechaAviso);
                            Utils.getExActivity (frg).setDataHasChanged (true);
                            setWarningDateState (true);
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Bundle extras = data != null ? data.getExtras () : null;
                // On cancel, when "VACIO" is false and there is no "fecha" extra, an existing date
                // stays selected. With no date, the button is cleared.
                if (extras != null && extras.getBoolean ("VACIO") == false) {
                    if (!extras.containsKey ("fecha")) {
                        if (this.sFechaAviso.equals ("")) {
                            setWarningDateState (false);
                        } else {
                            setWarningDateState (true);
                        }
                    }
                }
            }
        }
    }

    private void changeViewDrawable(TextView view) {
        // On 600dp layouts the top icon is resized to RuedasIconSize and set back on the view,
        // since changing bounds alone does not relayout the compound drawable.
        Drawable drawable = view.getCompoundDrawablesRelative()[1];
        boolean is600dp = ((ExActivity)getActivity()).is600dp;

        if (is600dp) {
            if (drawable != null) {
                int width = (int)getResources().getDimension(R.dimen.RuedasIconSize);
                int height = (int)getResources().getDimension(R.dimen.RuedasIconSize);
                drawable.setBounds (0, 0, width, height);
            }

            view.setCompoundDrawablesRelative(null, drawable, null, null);
        }
    }

    /**
     * Handles a tap on the main tyre button. In direct mode it toggles the type itself and saves
     * the code; in popup mode it only shows or hides the menu.
     */
    private void showTyresMenu() {
        // In direct mode none of the three type settings were 1 when getViews counted them, so
        // unless those settings change later, only bAllSeasons flips here.
        if (!bShowTyresMenu) {
            if (Globals.getvTyresWinter() == 1) {
                setInviernoState(!bInvierno);
                bInvierno = !bInvierno;
            } else if (Globals.getvTyresSand() == 1) {
                setMenuTyresState (!bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources ().getDrawable (R.drawable.tyres_sand), getString (R.string.title_btn_tyres_sand));
                bSand = !bSand;
            } else if (Globals.getvTyresMud() == 1) {
                setMenuTyresState (!bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources ().getDrawable (R.drawable.tyres_mud), getString (R.string.title_btn_tyres_mud));
                bMud = !bMud;
            }

            bAllSeasons = !bAllSeasons;

            saveStateInvierno();
        } else {
            if (clMenuTyres.getVisibility() == View.INVISIBLE) {
                clMenuTyres.setVisibility(View.VISIBLE);
                // A scroll down and back is simulated so onScrollChanged places the menu beside
                // the button before it appears.
                onScrollChanged(svItemsContainer, 1, 1, 0, 0);
                onScrollChanged(svItemsContainer, 0, 0, 1, 1);
            } else {
                clMenuTyres.setVisibility(View.INVISIBLE);
            }
        }

        // When the button itself toggled the type, depths are applied again so the lights follow
        // the current flags.
        if (!bShowTyresMenu) {
            reapplyDepths();
        }
    }

    /**
     * Applies the depths in the fields again so the lights follow the active tyre type. Empty
     * fields are skipped.
     */
    private void reapplyDepths () {
        // Commas are turned into dots before parsing, matching the text that setChangedValue may
        // write under a decimal-comma locale.
        String sLastDepth = etrueda_1_mm.getText ().toString ().replace (",", ".");
        if (!sLastDepth.equalsIgnoreCase ("")) {
            setChangedValue(1, Utils.parseTyreValue(sLastDepth));
        }
        sLastDepth = etrueda_2_mm.getText ().toString ().replace (",", ".");
        if (!sLastDepth.equalsIgnoreCase ("")) {
            setChangedValue(2, Utils.parseTyreValue(sLastDepth));
        }
        sLastDepth = etrueda_rec_mm.getText ().toString ().replace (",", ".");
        if (!sLastDepth.equalsIgnoreCase ("")) {
            setChangedValue(5, Utils.parseTyreValue(sLastDepth));
        }
    }

    /**
     * Closes the popup after a light is tapped, if popup mode is on and the menu is showing.
     */
    private void hideTyresMenu() {
        if (bShowTyresMenu) {
            if (clMenuTyres.getVisibility() != View.INVISIBLE) {
                clMenuTyres.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Bicycle layout: the picture is enlarged 1.5 times and raised 20 pixels, and the two wheel
     * pickers are placed under it at 15% and 85% across, 60dp wide, 12dp below, stretched 2.5
     * times horizontally.
     */
    private void setBicycleSettings() {
        ivVehicleDisplay.setImageResource(R.drawable.bicycle_tyres);
        ivVehicleDisplay.setScaleX(1.5f); ivVehicleDisplay.setScaleY(1.5f);
        ivVehicleDisplay.setY(ivVehicleDisplay.getY() - 20f);

        float density = Utils.getDisplayDensity(getActivity());
        ConstraintLayout.LayoutParams buttons = new ConstraintLayout.LayoutParams((int) (60 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        buttons.setMargins(0, (int)(12 * density), 0, 0);

        buttons.topToBottom = ivVehicleDisplay.getId();
        buttons.endToEnd = ivVehicleDisplay.getId();
        buttons.startToStart = ivVehicleDisplay.getId();
        buttons.horizontalBias = 0.15f;
        rueda_picker_1.setLayoutParams(buttons);
        rueda_picker_1.setScaleX(2.5f);

        ConstraintLayout.LayoutParams buttons2 = new ConstraintLayout.LayoutParams((int) (60 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        buttons2.setMargins(0, (int)(12 * density), 0, 0);

        buttons2.topToBottom = ivVehicleDisplay.getId();
        buttons2.endToEnd = ivVehicleDisplay.getId();
        buttons2.startToStart = ivVehicleDisplay.getId();
        buttons2.horizontalBias = 0.85f;
        rueda_picker_2.setLayoutParams(buttons2);
        rueda_picker_2.setScaleX(2.5f);

        // Asks Globals to load tread depths for this vehicle type. This runs from getViews, which
        // precedes the loadData call in onResume that applies stored depths.
        Globals.loadTyreTreadDepths(mat_obj.getVehicleTypeId());
    }

    /**
     * Scooter layout: same enlargement and 20-pixel lift as the bicycle, with the wheel pickers at
     * 24% and 74% across and no horizontal stretch.
     */
    private void setScooterSettings() {
        ivVehicleDisplay.setImageResource(R.drawable.scooter_tyres);
        ivVehicleDisplay.setScaleX(1.5f); ivVehicleDisplay.setScaleY(1.5f);
        ivVehicleDisplay.setY(ivVehicleDisplay.getY() - 20f);

        float density = Utils.getDisplayDensity(getActivity());
        ConstraintLayout.LayoutParams buttons = new ConstraintLayout.LayoutParams((int) (60 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        buttons.setMargins(0, (int)(12 * density), 0, 0);

        buttons.topToBottom = ivVehicleDisplay.getId();
        buttons.endToEnd = ivVehicleDisplay.getId();
        buttons.startToStart = ivVehicleDisplay.getId();
        buttons.horizontalBias = 0.24f;
        rueda_picker_1.setLayoutParams(buttons);

        ConstraintLayout.LayoutParams buttons2 = new ConstraintLayout.LayoutParams((int) (60 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        buttons2.setMargins(0, (int)(12 * density), 0, 0);

        buttons2.topToBottom = ivVehicleDisplay.getId();
        buttons2.endToEnd = ivVehicleDisplay.getId();
        buttons2.startToStart = ivVehicleDisplay.getId();
        buttons2.horizontalBias = 0.74f;
        rueda_picker_2.setLayoutParams(buttons2);

        Globals.loadTyreTreadDepths(mat_obj.getVehicleTypeId());
    }

    /**
     * On tablets between 600 and 720 wide, the sidebar icons are swapped for their smaller
     * variants and the current tyre-type icon gets RuedasIconSize bounds.
     */
    private void changeIconsSize() {
        float dpiWidth = Utils.getTabletWidth(getActivity());
        if (dpiWidth < 720 && dpiWidth >= 600) {
            btnKits.setImageResource(R.drawable.ruedas_kits_7);
            btnTyres.setImageResource(R.drawable.tyres_kits_7);
            Drawable drawable = btnWinter.getDrawable();
            if (drawable != null) {
                int width = (int)getResources().getDimension(R.dimen.RuedasIconSize);
                int height = (int)getResources().getDimension(R.dimen.RuedasIconSize);
                drawable.setBounds(0, 0, width, height);
            }

            btnWarningDate.setImageResource(R.drawable.tyres_warning_7);
            btnRemove.setImageResource(R.drawable.ruedas_delete_7);
        }
    }

    /**
     * True only when both wheel depths, every front and rear size field and, when the spare row is
     * visible, the spare depth are non-empty. A spare hidden by the spinner is not required.
     */
    public boolean checkTyreDimensionsInputs(){
        if (etrueda_1_mm.getText().toString().equalsIgnoreCase("") ||
            etrueda_2_mm.getText().toString().equalsIgnoreCase("") ||
            (rl_rueda_rec.getVisibility() == View.VISIBLE && etrueda_rec_mm.getText().toString().equalsIgnoreCase("")) ||
            etWidth.getText().toString().equalsIgnoreCase("") ||
            etAspectRatio.getText().toString().equalsIgnoreCase("") ||
            etDiameter.getText().toString().equalsIgnoreCase("") ||
            etLoadIndex.getText().toString().equalsIgnoreCase("") ||
            etSpeedRating.getText().toString().equalsIgnoreCase("") ||
            etRearWidth.getText().toString().equalsIgnoreCase("") ||
            etRearAspectRatio.getText().toString().equalsIgnoreCase("") ||
            etRearDiameter.getText().toString().equalsIgnoreCase("") ||
            etRearLoadIndex.getText().toString().equalsIgnoreCase("") ||
            etRearSpeedRating.getText().toString().equalsIgnoreCase("")
        )  return false;

        return true;
    }

    /**
     * Opens the external app through an ACTION_VIEW intent with the vehicle's plate, country,
     * make, model, year and the workfile id serialized to JSON by Gson in the "json" extra. Any
     * app that handles the URI scheme can receive it.
     */
    private void openCaroolApp() {
        Intent caroolIntent = new Intent(Intent.ACTION_VIEW);
        CaRoolObject carool = new CaRoolObject();
        carool.setLicense(mat_obj.getPlate());
        carool.setLicenseCountry(Globals.getvCountry());
        carool.setMaker(mat_obj.getBrand());
        carool.setModel(mat_obj.getModel());
        // The model year is narrowed to a short, which holds any four-digit year.
        carool.setYear((short)mat_obj.getModelYear());
        carool.setExternalId(Long.toString(recepcion_obj.getWorkfileId ()));

        Gson gson = new Gson();
        String gsonString = gson.toJson(carool);

        caroolIntent.setData(Uri.parse("caroolapp://connected-diagnosis/data"));
        caroolIntent.putExtra("json", gsonString);

        startActivity(caroolIntent);
    }
}
