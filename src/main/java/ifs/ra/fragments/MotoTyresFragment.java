/*
 * Records tyre data for a two-wheeled vehicle. It covers the tread depth of each wheel, shown as a
 * green, orange or red traffic light, plus front and rear dimension fields, a spare-tyre choice, a
 * tyre-type toggle (none, winter, sand, mud, all seasons) and a warning date. getViews finds every
 * view and attaches every listener once after inflation. onResume calls loadData, which fills the
 * views from recepcion_obj and mat_obj, and onStop calls saveData, which writes the fields back
 * into the host activity's recepcion and raises its data-changed flag whenever a value differs.
 * Depth changes pass through setChangedValue, which picks thresholds from the active type flag,
 * recolours the wheel, formats the value into the read-only text field and the vRUEDA strings, and
 * pushes them to recepcion through saveTyresStatusData. The menu handlers clear the other type
 * flags, and saveStateInvierno stores the first set flag as a single code from 0 to 4.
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
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.DateSelector;
import ifs.ra.activities.MainActivity;
import ifs.ra.adapters.SpareTyreAdapter;
import ifs.ra.adapters.TyreBrandAdapter;
import ifs.ra.obj.CaRoolObject;
import ifs.ra.obj.CarLog;
import ifs.ra.obj.SpareTyre;
import ifs.ra.obj.TyreBrand;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MotoTyresFragment extends BaseFragment implements ScrollViewListener {

    /**
     * Tyre-type flags. saveStateInvierno turns them into code 1 (winter), 2 (sand), 3 (mud), 4
     * (all seasons) or 0, checking them in that order, so winter wins if more than one is set.
     * setChangedValue and setChangedValueAvg read them to choose thresholds.
     */
    private boolean bInvierno = false;
    private boolean bSand = false;
    private boolean bMud = false;
    private boolean bAllSeasons = false;
    /**
     * Depth strings for wheel 1, wheel 2 and the spare wheel (wheel code 5). setChangedValue
     * writes them with "%.1f" in metric or "%.5f" when the units system is 1, and
     * saveTyresStatusData swaps commas for dots before copying them into recepcion.
     */
    private String vRUEDA1 = "";
    private String vRUEDA2 = "";
    private String vRUEDAREC = "";
    /**
     * Brand name taken from the brand spinner's selection and kept across instance-state saves.
     */
    private String tyreBrand = "";
    private TyreBrandAdapter tyreBrandsAdapter;
    /**
     * Source list for the brand adapter. onViewCreated copies it into tyreBrandsAdapter once, so
     * setTyreBrands has to be called before the view is created for the brands to appear.
     */
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();
    private Spinner spTyreBrand;
    /**
     * This fragment, used by listeners and the save helpers when asking Utils.getMainActivity for
     * the host; it is assigned at the end of onViewCreated.
     */
    private MotoTyresFragment frg = null;
    private TextView tvBtnKits;
    private TextView tvBtnTyres;
    private TextView tvBtnInvierno;
    private TextView tvBtnWarningDate;
    /**
     * Stays true until loadData has filled the dimension fields. While it is true the text
     * watchers don't move focus, so the setText calls made during loading don't make the cursor
     * jump from field to field.
     */
    private boolean bLoadingTyreValues = true;
    /**
     * Screen aspect ratio from Utils; a value of 1.5 or less gives the dimension labels a width of
     * 230 instead of 180.
     */
    private float aspectRatio = 2;
    private ConstraintLayout clKits;
    private ConstraintLayout clMenuTyres;
    private ConstraintLayout clWinter;
    private ConstraintLayout clLeftBar;
    private ConstraintLayout clTyres;
    private ConstraintLayout clMenuTyresWinter;
    private ConstraintLayout clMenuTyresSand;
    private ConstraintLayout clMenuTyresMud;
    private ConstraintLayout clMenuTyresAllSeasons;
    private ConstraintLayout clCarool;
    private ConstraintLayout clWarningDate;
    private ConstraintLayout clBorrar;
    private RelativeLayout rlWarningDate;
    private RelativeLayout rlKits;
    private RelativeLayout rlInvierno;
    private RelativeLayout rlBorrar;
    private RelativeLayout rlTyres;
    private ImageView ivVehicleDisplay;
    private ImageView btnKits;
    private ImageView btnTyres;
    private ImageView btnWinter;
    private ImageView btnWarningDate;
    private ImageView btnRemove;
    private Spinner spSpareTyre;
    private SpareTyreAdapter spareTyreAdapter;
    /**
     * Spare choices in spinner order, so spinner position i maps to spareTyres.get(i);
     * LoadSpareTyres puts id -1 (none) at position 0 and id 0 (kit) at position 1.
     */
    private final ArrayList<SpareTyre> spareTyres = new ArrayList<>();
    private TextView tvBtnMenuTyresWinter;
    private TextView tvBtnMenuTyresSand;
    private TextView tvBtnMenuTyresMud;
    private TextView tvBtnMenuTyresAllSeasons;
    /**
     * Warning date as text, where an empty string means no date. saveTyresStatusData and
     * onActivityResult copy it into recepcion, and the date button falls back to today plus 30
     * days when it is empty.
     */
    private String sFechaAviso = "";
    /**
     * Brand colour with its alpha set to 50 out of 255, used as the background of every selected
     * button.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);
    /**
     * Dividers that go with the optional menu items: vbFirst with winter, vbSecond with sand and
     * vbThird with mud. getViews shows or hides each one together with its item.
     */
    private View vbFirst;
    private View vbSecond;
    private View vbThird;
    private View vbFourth;
    private View vbLast;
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
     * True when more than one tyre-type option exists. clWinter then opens the clMenuTyres popup
     * instead of toggling a type directly.
     */
    private boolean bShowTyresMenu = false;
    /**
     * Set for the whole of loadData, so that saveTyresStatusData does not write the vRUEDA strings
     * and the date into recepcion while the views are being filled.
     */
    private boolean bLoading = false;
    /**
     * Lets only one delete dialog open at a time; the Yes and No handlers of the dialog both set
     * it back to true.
     */
    private boolean openfirst = true;

    /**
     * Public switch. When it is false, saveData returns at once, so neither onStop nor the
     * navigation buttons write anything back.
     */
    public boolean bSave = true;

    /**
     * Scroll hints: the footer shows while more content lies below and the header shows once the
     * list has scrolled down; onScrollChanged keeps them updated.
     */
    private ImageView svFooter;
    private ImageView svHeader;

    private ExtendedScrollView svItemsContainer;

    //wheels
    private ImageView img1;
    private ImageView img2;
    private ImageView imgRec;
    private EditText etrueda_1_mm;
    private EditText etrueda_2_mm;
    private EditText etrueda_rec_mm;
    private LinearLayout rl_rueda_rec;
    private TextView tvllegendagreen;
    private TextView tvllegendaorange;
    private TextView tvllegendared;

    private ImageView semaforo1Verde_img1;
    private ImageView semaforo1Naranja_img1;
    private ImageView semafororojo_img1;
    private ImageView rueda_picker_add_1;
    private ImageView rueda_picker_minus_1;

    private ImageView semaforo1Verde_img2;
    private ImageView semaforo1Naranja_img2;
    private ImageView semafororojo_img2;
    private ImageView rueda_picker_add_2;
    private ImageView rueda_picker_minus_2;

    private ImageView semaforo1Verde_imgRec;
    private ImageView semaforo1Naranja_imgRec;
    private ImageView semafororojo_imgRec;
    private ImageView rueda_picker_add_rec;
    private ImageView rueda_picker_minus_rec;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Density and aspectRatio are set before inflating, because getViews reads aspectRatio to
        // size the dimension labels.
        Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(getActivity());
        View view = inflater.inflate(R.layout.fragment_moto_tyres, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, since both spinners and every wheel view are looked up inside getViews.
        getViews(view);

        tyreBrandsAdapter = new TyreBrandAdapter(getActivity());
        tyreBrandsAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spTyreBrand.setAdapter(tyreBrandsAdapter);

        spTyreBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes tyreBrands directly, which works because the loop below adds the
                // brands to the adapter in list order; the size check covers an empty list.
                if (tyreBrands.size() > 0) {
                    tyreBrand = tyreBrands.get(pos).getBrand();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // A one-time copy into the adapter. A list passed to setTyreBrands after this point does
        // not reach the spinner.
        int cont = tyreBrands.size();
        for (int i = 0; i < cont; ++i) {
            tyreBrandsAdapter.add(tyreBrands.get(i));
        }
        tyreBrandsAdapter.notifyDataSetChanged();

        //load spare tyre spinner
        spareTyreAdapter = new SpareTyreAdapter(getActivity());
        spareTyreAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spSpareTyre.setAdapter(spareTyreAdapter);

        spSpareTyre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Position i maps to spareTyres.get(i). For example, picking "kit" at position 1
                // gives id 0, which is stored on mat_obj, hides the spare row and shows the kit
                // image.
                if (spareTyres.size() > 0) {
                    Integer spareTyreId = spareTyres.get(i).getId();
                    if (mat_obj != null) {
                        mat_obj.setSpareTyre(spareTyreId);
                    }
                    // Ids below 1 (-1 for none, 0 for kit) hide the spare wheel row and, when the
                    // workfile is editable, reset its depth through checkEnableSpareTyres; only
                    // ids above 0 carry a depth.
                    if (spareTyreId < 1){
                        //hide spare tyre images
                        checkEnableSpareTyres(false);
                        rl_rueda_rec.setVisibility(View.INVISIBLE);
                    }else{
                        //show spare tyre images
                        checkEnableSpareTyres(true);
                        rl_rueda_rec.setVisibility(View.VISIBLE);
                    }
                    changeSpareTyreImage(spareTyreId);

                    // A spare depth already typed in is applied again, so that its colour and
                    // vRUEDAREC follow the current thresholds; an empty field is left unset.
                    if (spareTyreId > 0) {
                        String rueda_rec_mm = etrueda_rec_mm.getText().toString().replace(",", ".");
                        if(!rueda_rec_mm.equalsIgnoreCase("")){
                            setChangedValue(5, Utils.parseTyreValue(rueda_rec_mm));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // The options are added after the listener is attached, so the spinner's first selection
        // event goes through the handler above.
        LoadSpareTyres();
        frg = this;

    }

    private void LoadSpareTyres() {
        //add empty tyre
        String spareText = getString(R.string.no).toLowerCase();
        // Turns the "no" string into lowercase and then capitalises its first letter, so "NO"
        // becomes "No". The string must not be empty, since charAt(0) is read.
        String capitalizedWord = String.valueOf(spareText.charAt(0)).toUpperCase() + spareText.substring(1, spareText.length());
        // Both entries go into spareTyres and the adapter in the same order, which keeps spinner
        // positions and list indexes aligned for the selection handler and loadData.
        SpareTyre aux = new SpareTyre(capitalizedWord);
        aux.setId(-1);
        spareTyres.add(aux);
        spareTyreAdapter.add(aux);
        //add kit tyre
        aux = new SpareTyre(getString(R.string.title_tyres_spare_kit));
        aux.setId(0);
        spareTyres.add(aux);
        spareTyreAdapter.add(aux);
    }

    @Override
    public void toggleViews(Boolean editable) {
        rlBorrar.setEnabled(editable);
        rlInvierno.setEnabled(editable);
        etWidth.setEnabled(editable);
        etAspectRatio.setEnabled(editable);
        etDiameter.setEnabled(editable);
        etLoadIndex.setEnabled(editable);
        etSpeedRating.setEnabled(editable);
        etRearWidth.setEnabled(editable);
        etRearAspectRatio.setEnabled(editable);
        etRearDiameter.setEnabled(editable);
        etRearLoadIndex.setEnabled(editable);
        etRearSpeedRating.setEnabled(editable);

        semaforo1Verde_img1.setEnabled(editable);
        semaforo1Naranja_img1.setEnabled(editable);
        semafororojo_img1.setEnabled(editable);
        rueda_picker_add_1.setEnabled(editable);
        rueda_picker_minus_1.setEnabled(editable);
        img1.setEnabled(editable);
        // Each depth text field stays disabled even when editable is true, so depths change only
        // through the traffic-light and plus/minus buttons, which write the field themselves.
        etrueda_1_mm.setEnabled(false);

        semaforo1Verde_img2.setEnabled(editable);
        semaforo1Naranja_img2.setEnabled(editable);
        semafororojo_img2.setEnabled(editable);
        rueda_picker_add_2.setEnabled(editable);
        rueda_picker_minus_2.setEnabled(editable);
        img2.setEnabled(editable);
        etrueda_2_mm.setEnabled(false);

        semaforo1Verde_imgRec.setEnabled(editable);
        semaforo1Naranja_imgRec.setEnabled(editable);
        semafororojo_imgRec.setEnabled(editable);
        rueda_picker_add_rec.setEnabled(editable);
        rueda_picker_minus_rec.setEnabled(editable);
        imgRec.setEnabled(editable);
        etrueda_rec_mm.setEnabled(false);
        setSpinnerSpareEnabled(spSpareTyre, editable);
    }

    @Override
    public void getViews(@NonNull View view) {
        ivVehicleDisplay = (ImageView) view.findViewById(R.id.ivVehicleDisplay);
        clLeftBar = view.findViewById(R.id.rlSideBar);
        clKits = view.findViewById(R.id.clKits);
        rlKits = view.findViewById(R.id.rlKits);
        clTyres = view.findViewById(R.id.clTyres);
        rlTyres = view.findViewById(R.id.rlTyres);
        clWinter = view.findViewById(R.id.clWinter);
        rlInvierno = view.findViewById(R.id.rlInvierno);
        clBorrar = view.findViewById(R.id.clBorrar);
        rlBorrar = view.findViewById(R.id.rlBorrar);
        clWarningDate = view.findViewById(R.id.clWarningDate);
        rlWarningDate = view.findViewById(R.id.rlWarningDate);
        btnKits = view.findViewById(R.id.btnKits);
        btnTyres = view.findViewById(R.id.btnTyres);
        btnWinter = view.findViewById(R.id.btnWinter);
        btnWarningDate = view.findViewById(R.id.btnWarningDate);
        btnRemove = view.findViewById(R.id.btnRemove);
        vbFirst = view.findViewById(R.id.vbFirst);
        vbSecond = view.findViewById(R.id.vbSecond);
        vbThird = view.findViewById(R.id.vbThird);
        vbFourth = view.findViewById(R.id.vbFourth);
        vbLast = view.findViewById(R.id.vbLast);

        // Counts type options, always starting at 1 for all-seasons and adding one for each global
        // option set to 1. Winter and mud enabled, for example, gives 3, which turns the popup
        // menu on; with none enabled the count stays 1 and clWinter toggles directly.
        int nTires = 0;

        nTires++;

        if (Globals.getvTyresWinter() == 1) {
            nTires++;
        }

        if (Globals.getvTyresSand() == 1) {
            nTires++;
        }

        if (Globals.getvTyresMud() == 1) {
            nTires++;
        }

        if (nTires > 1) {
            bShowTyresMenu = true;
        } else {
            bShowTyresMenu = false;
        }

        if (nTires == 0) {
            clWinter.setVisibility(LinearLayout.GONE);
        } else {
            clWinter.setVisibility(LinearLayout.VISIBLE);
        }

        clMenuTyresWinter = view.findViewById(R.id.clMenuTyresWinter);
        clMenuTyresSand = view.findViewById(R.id.clMenuTyresSand);
        clMenuTyresMud = view.findViewById(R.id.clMenuTyresMud);
        clMenuTyresAllSeasons = view.findViewById(R.id.clMenuTyresAllSeasons);
        clCarool = view.findViewById(R.id.clCarool);


        // Each optional menu item and its divider appear only when the matching global option is
        // 1, while the all-seasons item is always visible.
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

        clMenuTyresAllSeasons.setVisibility(View.VISIBLE);
        tvBtnInvierno = view.findViewById(R.id.tvBtnInvierno);
        // The main type button either toggles a type or opens the popup, depending on
        // bShowTyresMenu; see showTyresMenu.
        clWinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTyresMenu();
            }
        });

        tvBtnMenuTyresWinter = view.findViewById(R.id.tvBtnMenuTyresWinter);
        tvBtnMenuTyresSand = view.findViewById(R.id.tvBtnMenuTyresSand);
        tvBtnMenuTyresMud = view.findViewById(R.id.tvBtnMenuTyresMud);
        tvBtnMenuTyresAllSeasons = view.findViewById(R.id.tvBtnMenuTyresAllSeasons);


        // On 600dp screens, each menu label's top icon is resized to the RuedasIconSize dimension.
        changeViewDrawable(tvBtnMenuTyresWinter);
        changeViewDrawable(tvBtnMenuTyresSand);
        changeViewDrawable(tvBtnMenuTyresMud);
        changeViewDrawable(tvBtnMenuTyresAllSeasons);

        changeViewDrawable(view.findViewById(R.id.tvBtnKits));
        changeViewDrawable(view.findViewById(R.id.tvBtnTyres));
        changeViewDrawable(view.findViewById(R.id.tvBtnInvierno));
        changeViewDrawable(view.findViewById(R.id.tvBtnWarningDate));
        changeViewDrawable(view.findViewById(R.id.tvBtnRemove));


        // First greys out all four items, then toggles winter, clears the other flags, hides the
        // popup, and finally applies the depths again and stores the type code. The flags must
        // change before reapplyDepths, because setChangedValue reads them to choose thresholds.
        clMenuTyresWinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableMenuTyresState();
                // setLegend runs both before and after the toggle; the later call, which uses the
                // new flag, decides what the legend shows.
                setLegend((bInvierno ? 1 : 0));
                setMenuTyresState(!bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                bInvierno = !bInvierno;
                bSand = false;
                bMud = false;
                bAllSeasons = false;
                clMenuTyres.setVisibility(View.INVISIBLE);
                setLegend((bInvierno ? 1 : 0));

                reapplyDepths();
                saveStateInvierno();
            }
        });

        // Works like the winter item for sand (legend code 2), with the legend set only once,
        // after the flag flips.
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
                setLegend((bSand ? 2 : 0));
                reapplyDepths();
                saveStateInvierno();
            }
        });

        // Works like the sand item for mud, using legend code 3.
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
                setLegend((bMud ? 3 : 0));
                reapplyDepths();
                saveStateInvierno();
            }
        });

        // Works like the sand item for all seasons, using legend code 4.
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
                setLegend((bAllSeasons ? 4 : 0));
                reapplyDepths();
                saveStateInvierno();
            }
        });


        // The external diagnosis button appears only when the global option for it is 1.
        if (Globals.getvCarool(getActivity()) == 1) {
            clCarool.setVisibility(View.VISIBLE);
        } else {
            clCarool.setVisibility(View.GONE);
        }

        clCarool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks that the target package is installed before launching it; otherwise the
                // user gets a message and nothing starts.
                if (!Utils.isPackageInstalled(getActivity(), "com.carooltruck")) {
                    Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
                    return;
                } else {
                    openCaroolApp();
                }
            }
        });
        clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));

        // The delete icon is tinted with fixed colours instead of theme colours.
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));

        // Wheel views are reached by child index, so the layout must keep this structure: child 0
        // holds the green, orange and red lights in that order, and child 1 holds plus, the depth
        // text and minus. Reordering them in XML breaks these casts.
        img1 = (ImageView) view.findViewById(R.id.img1);
        LinearLayout rl_rueda_1 = view.findViewById(R.id.rueda1_view);
        LinearLayout ll_semaforo1_img1 = (LinearLayout) rl_rueda_1.getChildAt(0);
        LinearLayout ll_picker_rueda_img1 = (LinearLayout) rl_rueda_1.getChildAt(1);
        semaforo1Verde_img1 = (ImageView) ll_semaforo1_img1.getChildAt(0);
        semaforo1Naranja_img1 = (ImageView) ll_semaforo1_img1.getChildAt(1);
        semafororojo_img1 = (ImageView) ll_semaforo1_img1.getChildAt(2);

        rueda_picker_add_1 = (ImageView) ll_picker_rueda_img1.getChildAt(0);
        etrueda_1_mm = (EditText) ll_picker_rueda_img1.getChildAt(1);
        rueda_picker_minus_1 = (ImageView) ll_picker_rueda_img1.getChildAt(2);

        // Each light sets wheel 1 to the average depth of its level (1 green, 2 orange, 3 red) for
        // the active type, then closes the popup.
        semaforo1Verde_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(1, 1);
                hideTyresMenu();
            }
        });

        semaforo1Naranja_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(1, 2);
                hideTyresMenu();
            }
        });

        semafororojo_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(1, 3);
                hideTyresMenu();
            }
        });

        // Plus and minus step the current depth one unit up or down through loadTyreValue, and
        // setChangedValue then redraws it.
        rueda_picker_add_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm, true));
            }
        });

        rueda_picker_minus_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValue(1, loadTyreValue(etrueda_1_mm, false));
            }
        });


        // Same structure and wiring as wheel 1, for wheel 2.
        img2 = (ImageView) view.findViewById(R.id.img2);
        LinearLayout rl_rueda_2 = view.findViewById(R.id.rueda2_view);
        LinearLayout ll_semaforo1_img2 = (LinearLayout) rl_rueda_2.getChildAt(0);
        LinearLayout ll_picker_rueda_img2 = (LinearLayout) rl_rueda_2.getChildAt(1);
        semaforo1Verde_img2 = (ImageView) ll_semaforo1_img2.getChildAt(0);
        semaforo1Naranja_img2 = (ImageView) ll_semaforo1_img2.getChildAt(1);
        semafororojo_img2 = (ImageView) ll_semaforo1_img2.getChildAt(2);

        rueda_picker_add_2 = (ImageView) ll_picker_rueda_img2.getChildAt(0);
        etrueda_2_mm = (EditText) ll_picker_rueda_img2.getChildAt(1);
        rueda_picker_minus_2 = (ImageView) ll_picker_rueda_img2.getChildAt(2);

        semaforo1Verde_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(2, 1);
                hideTyresMenu();
            }
        });

        semaforo1Naranja_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(2, 2);
                hideTyresMenu();
            }
        });

        semafororojo_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(2, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm, true));
            }
        });

        rueda_picker_minus_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValue(2, loadTyreValue(etrueda_2_mm, false));
            }
        });


        // Same structure for the spare wheel, which setChangedValue handles as wheel code 5; this
        // row is also kept so the spare spinner can hide it.
        imgRec = (ImageView) view.findViewById(R.id.imgRec);
        rl_rueda_rec = view.findViewById(R.id.ruedaRec_view);
        LinearLayout ll_semaforo1_imgRec = (LinearLayout)rl_rueda_rec.getChildAt(0);
        LinearLayout ll_picker_rueda_imgRec = (LinearLayout)rl_rueda_rec.getChildAt(1);
        semaforo1Verde_imgRec = (ImageView) ll_semaforo1_imgRec.getChildAt(0);
        semaforo1Naranja_imgRec = (ImageView) ll_semaforo1_imgRec.getChildAt(1);
        semafororojo_imgRec = (ImageView) ll_semaforo1_imgRec.getChildAt(2);

        rueda_picker_add_rec = (ImageView) ll_picker_rueda_imgRec.getChildAt(0);
        etrueda_rec_mm = (EditText) ll_picker_rueda_imgRec.getChildAt(1);
        rueda_picker_minus_rec = (ImageView) ll_picker_rueda_imgRec.getChildAt(2);

        semaforo1Verde_imgRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(5, 1);
                hideTyresMenu();
            }
        });

        semaforo1Naranja_imgRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(5, 2);
                hideTyresMenu();
            }
        });

        semafororojo_imgRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValueAvg(5, 3);
                hideTyresMenu();
            }
        });

        rueda_picker_add_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValue(5, loadTyreValue(etrueda_rec_mm, true));
            }
        });

        rueda_picker_minus_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChangedValue(5, loadTyreValue(etrueda_rec_mm, false));
            }
        });

        // Closes the popup if it is open, then asks for confirmation before clearing all depths;
        // openfirst blocks a second dialog until the first is answered.
        clBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(openfirst == true) {
                    openfirst = false;
                    if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE) {
                        clMenuTyres.setVisibility(View.INVISIBLE);
                    }
                    showDeleteDialog();
                }
            }
        });

        tvBtnWarningDate = view.findViewById(R.id.tvBtnWarningDate);

        TextView tvDimensions = view.findViewById(R.id.tvDimensions);
        tvDimensions.setText(getResources().getString(R.string.title_front_dimensions));
        Utils.textViewUpperCase(tvDimensions);
        //rear deimension label
        TextView tvRearDimensions = view.findViewById(R.id.tvRearDimensions);
        tvRearDimensions.setText(getResources().getString(R.string.title_rear_dimensions));
        Utils.textViewUpperCase(tvRearDimensions);
        //set label width depending on screen aspect ratio
        if (aspectRatio <= 1.5) {
            tvDimensions.setWidth(230);
            tvRearDimensions.setWidth(230);
        }else{
            tvDimensions.setWidth(180);
            tvRearDimensions.setWidth(180);
        }
        //front dimensions views
        etWidth = (EditText) view.findViewById(R.id.etWidth);
        etAspectRatio = (EditText) view.findViewById(R.id.etAspectRatio);
        etDiameter = (EditText) view.findViewById(R.id.etDiameter);
        etLoadIndex = (EditText) view.findViewById(R.id.etLoadIndex);
        etSpeedRating = (EditText) view.findViewById(R.id.etSpeedRating);
        //sets caps filter for speed rating edittext
        Utils.setFilter(etSpeedRating, new InputFilter.AllCaps());
        //rear dimensions views
        etRearWidth = (EditText) view.findViewById(R.id.etRearWidth);
        etRearAspectRatio = (EditText) view.findViewById(R.id.etRearAspectRatio);
        etRearDiameter = (EditText) view.findViewById(R.id.etRearDiameter);
        etRearLoadIndex = (EditText) view.findViewById(R.id.etRearLoadIndex);
        etRearSpeedRating = (EditText) view.findViewById(R.id.etRearSpeedRating);
        //sets caps filter for speed rating edittext
        Utils.setFilter(etRearSpeedRating, new InputFilter.AllCaps());
        //sets listeners to go to next fields
        etWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etWidth.getText().toString().length() == 3) {
                    if (!bLoadingTyreValues) {
                        etAspectRatio.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 5 is the value of EditorInfo.IME_ACTION_NEXT, which moves focus on by hand.
                // Returning true consumes every editor action, not only Next.
                if (actionId == 5) {
                    v.clearFocus();
                    etAspectRatio.requestFocus();
                }
                return true;
            }
        });
        etAspectRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Aspect ratio advances at 2 characters, as in "55".
                if (etAspectRatio.getText().toString().length() == 2) {
                    if (!bLoadingTyreValues) {
                        etDiameter.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etAspectRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 5) {
                    v.clearFocus();
                    etDiameter.requestFocus();
                }
                return true;
            }
        });
        etDiameter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Diameter advances to the load index at 2 characters.
                if (etDiameter.getText().toString().length() == 2) {
                    if (!bLoadingTyreValues) {
                        etLoadIndex.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etDiameter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 5) {
                    v.clearFocus();
                    etLoadIndex.requestFocus();
                }
                return true;
            }
        });
        etLoadIndex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Load index advances to speed rating only once its text reaches 7 characters.
                if (etLoadIndex.getText().toString().length() == 7) {
                    if (!bLoadingTyreValues) {
                        etSpeedRating.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etLoadIndex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 5) {
                    v.clearFocus();
                    etSpeedRating.requestFocus();
                }
                return true;
            }
        });
        // When speed rating loses focus, focus moves to wheel 1's read-only depth field and the
        // keyboard is hidden, which ends the front-dimension sequence.
        etSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    etrueda_1_mm.setFocusable(true);
                    etrueda_1_mm.requestFocus();
                    Utils.forceHideKeyboard(getActivity());
                }
            }
        });
        // The rear dimension fields repeat the front chain with the same lengths (3, 2, 2, 7) and
        // the same Next handling.
        etRearWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearWidth.getText().toString().length() == 3) {
                    if (!bLoadingTyreValues) {
                        etRearAspectRatio.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etRearWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 5) {
                    v.clearFocus();
                    etRearAspectRatio.requestFocus();
                }
                return true;
            }
        });
        etRearAspectRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearAspectRatio.getText().toString().length() == 2) {
                    if (!bLoadingTyreValues) {
                        etRearDiameter.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etRearAspectRatio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 5) {
                    v.clearFocus();
                    etRearDiameter.requestFocus();
                }
                return true;
            }
        });
        etRearDiameter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearDiameter.getText().toString().length() == 2) {
                    if (!bLoadingTyreValues) {
                        etRearLoadIndex.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etRearDiameter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 5) {
                    v.clearFocus();
                    etRearLoadIndex.requestFocus();
                }
                return true;
            }
        });
        etRearLoadIndex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etRearLoadIndex.getText().toString().length() == 7) {
                    if (!bLoadingTyreValues) {
                        etRearSpeedRating.requestFocus();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etRearLoadIndex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 5) {
                    v.clearFocus();
                    etRearSpeedRating.requestFocus();
                }
                return true;
            }
        });
        // Leaving the rear speed rating also moves focus to wheel 1's depth field and hides the
        // keyboard.
        etRearSpeedRating.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    etrueda_1_mm.setFocusable(true);
                    etrueda_1_mm.requestFocus();
                    Utils.forceHideKeyboard(getActivity());
                }
            }
        });

        spTyreBrand = view.findViewById(R.id.spTyreBrand);
        spSpareTyre = view.findViewById(R.id.spSpareTyre);

        tvBtnKits = view.findViewById(R.id.tvBtnKits);
        // Closes the popup, logs the press, calls saveData so that recepcion holds the current
        // values, and then asks the host to show the kits screen with argument 3.
        clKits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE) {
                    clMenuTyres.setVisibility(View.INVISIBLE);
                }
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Kits ", Globals.getvUser(), "MotoTyresFragment"), "MotoTyresFragment", Utils.getMainActivity(MotoTyresFragment.this), Utils.getMainActivity(MotoTyresFragment.this));

                saveData();
                Utils.getMainActivity(frg).showKitsTipo(3);
            }
        });

        tvBtnTyres = view.findViewById(R.id.tvBtnTyres);
        // Same sequence as the kits button, but it opens the host's tyres screen.
        clTyres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE) {
                    clMenuTyres.setVisibility(View.INVISIBLE);
                }
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Tyres ", Globals.getvUser(), "MotoTyresFragment"), "MotoTyresFragment", Utils.getMainActivity(MotoTyresFragment.this), Utils.getMainActivity(MotoTyresFragment.this));

                saveData();
                Utils.getMainActivity(frg).showTyres();
            }
        });

        clTyres.setVisibility(View.VISIBLE);

        clWarningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (bShowTyresMenu && clMenuTyres.getVisibility() == View.VISIBLE) {
                    clMenuTyres.setVisibility(View.INVISIBLE);
               }

                // The shared static flag stops a second DateSelector from starting;
                // onActivityResult sets it back to true when the request returns.
                if (Globals.CODE_DATE_SELECTOR_FLAG == true) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;

                    Intent myIntent = new Intent(getActivity(), DateSelector.class);

                    Bundle b = new Bundle();
                    b.putBoolean("VISIBLEBORRAR", true);
                    String aux = sFechaAviso;
                    // With no stored date, the selector opens on today plus 30 days, formatted
                    // with the app's date format and no time zone.
                    if (aux.equals("")) {
                        Calendar ultimaFecha = Calendar.getInstance();
                        ultimaFecha.add(Calendar.DATE, 30);
                        Date date = ultimaFecha.getTime();
                        aux = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), date);
                    }
                    b.putString("fecha", aux);
                    b.putString("title", getString(R.string.title_fecha_aviso));
                    b.putInt("code", 75);
                    // The selector receives the workfile's editable state, request code 75 in the
                    // bundle, and a flag that lets it offer deletion.
                    b.putBoolean("editable", recepcion_obj.isEditable());
                    myIntent.putExtras(b);

                    startActivityForResult(myIntent, Globals.CODE_DATE_SELECTOR);
                }
            }
        });


        tvllegendagreen = (TextView) view.findViewById(R.id.tvllegendagreen);
        tvllegendaorange = (TextView) view.findViewById(R.id.tvllegendaorange);
        tvllegendared = (TextView) view.findViewById(R.id.tvllegendared);
        view.findViewById(R.id.hlbottom).setBackgroundColor(Theme.getSecondaryColor());

        clMenuTyres = view.findViewById(R.id.clMenuTyres);

        // Dynamic item size
        int itemHeight = Utils.getItemHeight(Utils.getMainActivity(this)) - 1;
        int itemWidth = Utils.getItemWidth(Utils.getMainActivity(this));
        if (itemHeight > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            clKits.setLayoutParams(params);
            clKits.requestLayout();
            clTyres.setLayoutParams(params);
            clTyres.requestLayout();
            clWinter.setLayoutParams(params);
            clWinter.requestLayout();

            clWarningDate.setLayoutParams(params);
            clWarningDate.requestLayout();
            clCarool.setLayoutParams(params);
            clCarool.requestLayout();
            clBorrar.setLayoutParams(params);
            clBorrar.requestLayout();

        }

        ConstraintLayout.LayoutParams layoutLeftBarParams = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
        // The side bar takes its height from the host activity's bar height.
        layoutLeftBarParams.height = Utils.getMainActivity(this).getBarHeight();
        clLeftBar.setLayoutParams(layoutLeftBarParams);

        // RTL: reposition buttons bar, vehicle display and spare tyre view
        if(Utils.isRTL()){
            ConstraintLayout.LayoutParams leftBarParams = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
            // For right-to-left layouts the side bar moves to the far end (bias 1), the vehicle
            // image to bias 0.8 and the spare wheel view to bias 1.
            leftBarParams.horizontalBias = 1f;
            clLeftBar.setLayoutParams(leftBarParams);
            clLeftBar.requestLayout();
            ImageView ivdisplay = view.findViewById(R.id.ivVehicleDisplay);
            ConstraintLayout.LayoutParams displayParams = (ConstraintLayout.LayoutParams)ivdisplay.getLayoutParams();
            displayParams.horizontalBias = .8f;
            ivdisplay.setLayoutParams(displayParams);
            ivdisplay.requestLayout();
            ConstraintLayout.LayoutParams rearWheelParams = (ConstraintLayout.LayoutParams)view.findViewById(R.id.ruedaRec_view).getLayoutParams();
            rearWheelParams.horizontalBias = 1f;
            view.findViewById(R.id.ruedaRec_view).setLayoutParams(rearWheelParams);
            view.findViewById(R.id.ruedaRec_view).requestLayout();
            //sets constraints
            ConstraintLayout constraintLayout = view.findViewById(R.id.clMain);
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            //connect moved spare tyre view
            set.connect(R.id.ruedaRec_view, ConstraintSet.END, ivdisplay.getId(), ConstraintSet.START);
            set.connect(R.id.ruedaRec_view, ConstraintSet.START, constraintLayout.getId(), ConstraintSet.END);
            set.applyTo(constraintLayout);
        }

        float nMenuDimensionLine = getResources().getDimension(R.dimen.MenuDimensionLine);

        // Popup item height is the side-bar item height minus the divider dimension. For example,
        // a helper value of 121 and a 1-pixel divider give itemHeight 120 and height 119.
        int height = itemHeight - (int) nMenuDimensionLine;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) clMenuTyresAllSeasons.getLayoutParams();
        params.width = itemWidth;
        params.height = height;
        // The winter, sand and mud items only get minimum sizes, while all-seasons gets exact
        // width and height through its layout params.
        clMenuTyres.setMinWidth(itemWidth);
        clMenuTyres.setMinHeight(height);


        clMenuTyresWinter.setMinHeight(height);
        clMenuTyresWinter.setMinWidth(itemWidth);

        clMenuTyresSand.setMinHeight(height);
        clMenuTyresSand.setMinWidth(itemWidth);

        clMenuTyresMud.setMinWidth(itemWidth);
        clMenuTyresMud.setMinHeight(height);

        clMenuTyresAllSeasons.setLayoutParams(params);
        clMenuTyresAllSeasons.requestLayout();

        svFooter = (ImageView) view.findViewById(R.id.svFooter);
        svHeader = (ImageView) view.findViewById(R.id.svHeader);

        if (nTires == 0) {
            svFooter.setVisibility(View.GONE);
            svHeader.setVisibility(View.GONE);
        }

        svItemsContainer = view.findViewById(R.id.svItemsContainer);
        // This fragment receives scroll callbacks so it can toggle the header and footer hints and
        // keep the popup aligned.
        svItemsContainer.setScrollViewListener(this);

        // The brand picker and its label are hidden, though the spinner is still filled and
        // loadData still selects the stored brand.
        spTyreBrand.setVisibility(View.GONE);
        TextView tvTyreBrand = view.findViewById(R.id.tvTyreBrand);
        tvTyreBrand.setVisibility(View.GONE);

        if (mat_obj != null) {
            // The vehicle type picks the picture, loads the tread-depth thresholds for that type,
            // and moves the wheel pickers for bicycles and scooters.
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO) {
                Globals.loadTyreTreadDepths(2L);
                ivVehicleDisplay.setImageResource(R.drawable.moto_tyres);
            }
            else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE) {
                Globals.loadTyreTreadDepths(Globals.VEHICLE_TYPE_BICYCLE);
                setBicycleSettings();
            }
            else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER) {
                Globals.loadTyreTreadDepths(Globals.VEHICLE_TYPE_SCOOTER);
                setScooterSettings();
            }
        }

        changeIconsSize();
        setBrandColor();
    }

    @Override
    public void loadData() {
        // Resets the images and buttons to their defaults first, so any stored value left unset
        // keeps its neutral look.
        initializeData();

        bLoading = true;

        // Loads only for a saved vehicle (id above 0) and a workfile with a non-empty id;
        // otherwise every input is disabled.
        if (mat_obj != null && mat_obj.getId() > 0 && recepcion_obj != null && !recepcion_obj.getId().equalsIgnoreCase("")) {
            toggleViews(recepcion_obj.isEditable());
            //load tyres data
            bInvierno = (recepcion_obj.getInvierno() == 1);
            bSand = (recepcion_obj.getInvierno() == 2);
            bMud = (recepcion_obj.getInvierno() == 3);
            bAllSeasons = (recepcion_obj.getInvierno() == 4);

            // A null depth becomes empty and commas become dots, so parseTyreValue gets a dot
            // decimal.
            vRUEDA1 = (recepcion_obj.getRueda1_mm() == null ? "" : recepcion_obj.getRueda1_mm());
            vRUEDA2 = (recepcion_obj.getRueda2_mm() == null ? "" : recepcion_obj.getRueda2_mm());
            vRUEDAREC = (recepcion_obj.getRuedaRec_mm() == null ? "" : recepcion_obj.getRuedaRec_mm());
            vRUEDA1 = vRUEDA1.replace(",", ".");
            vRUEDA2 = vRUEDA2.replace(",", ".");
            vRUEDAREC = vRUEDAREC.replace(",", ".");

            // An empty string or "0" means unset, and that wheel keeps the neutral images from
            // initializeData.
            if (!vRUEDA1.equalsIgnoreCase("") && !vRUEDA1.equalsIgnoreCase("0")) {
                setChangedValue(1, Utils.parseTyreValue(vRUEDA1));
            }
            if (!vRUEDA2.equalsIgnoreCase("") && !vRUEDA2.equalsIgnoreCase("0")) {
                setChangedValue(2, Utils.parseTyreValue(vRUEDA2));
            }
            if (!vRUEDAREC.equalsIgnoreCase("") && !vRUEDAREC.equalsIgnoreCase("0")) {
                setChangedValue(5, Utils.parseTyreValue(vRUEDAREC));
            }
            //checks if spare tyre is present
            if (mat_obj != null){
                changeSpareTyreImage(mat_obj.getSpareTyre());
            }

            //carga fecha aviso
            sFechaAviso = Utils.getStringFromDateTime(recepcion_obj.getFechaAviso());
            //load tyre dimensions
            if(recepcion_obj.getTyreWidth() != 0){
                // A zero number or an empty string means unset, and the field is left as it was.
                etWidth.setText(String.valueOf(recepcion_obj.getTyreWidth()));
            }
            if(recepcion_obj.getTyreAspectRatio() != 0){
                etAspectRatio.setText(String.valueOf(recepcion_obj.getTyreAspectRatio()));
            }
            if(recepcion_obj.getTyreDiameter() != 0){
                etDiameter.setText(String.valueOf(recepcion_obj.getTyreDiameter()));
            }if(!recepcion_obj.getTyreLoadIndex().equalsIgnoreCase("")){
                etLoadIndex.setText(recepcion_obj.getTyreLoadIndex());
            }
            if(!recepcion_obj.getTyreSpeedRating().equalsIgnoreCase("")){
                etSpeedRating.setText(recepcion_obj.getTyreSpeedRating());
            }
            //load rear tyre dimensions if present
            if(recepcion_obj.getRearTyreWidth() != 0){
                etRearWidth.setText(String.valueOf(recepcion_obj.getRearTyreWidth()));
            }
            if(recepcion_obj.getRearTyreAspectRatio() != 0){
                etRearAspectRatio.setText(String.valueOf(recepcion_obj.getRearTyreAspectRatio()));
            }
            if(recepcion_obj.getRearTyreDiameter() != 0){
                etRearDiameter.setText(String.valueOf(recepcion_obj.getRearTyreDiameter()));
            }
            if(!recepcion_obj.getRearTyreLoadIndex().equalsIgnoreCase("")){
                etRearLoadIndex.setText(recepcion_obj.getRearTyreLoadIndex());
            }
            if(!recepcion_obj.getRearTyreSpeedRating().equalsIgnoreCase("")){
                etRearSpeedRating.setText(recepcion_obj.getRearTyreSpeedRating());
            }

            // Finds the stored brand with a case-insensitive match. Position 0 is never selected
            // on purpose, so a brand at index 0 or no match leaves the spinner where it is.
            tyreBrand = recepcion_obj.getTyreBrand();
            int position = 0;
            for (int i = 0; i < tyreBrandsAdapter.getCount(); ++i) {
                if (tyreBrand.compareToIgnoreCase(tyreBrandsAdapter.getItem(i).getBrand()) == 0) {
                    position = i;
                    break;
                }
            }

            if (position > 0) {
                spTyreBrand.setSelection(position);
            }

            //load spare tyre data
            int spinnerPosition = 0;
            // Matches mat_obj's spare id to an entry's id. Position 0 (id -1, none) is not set
            // explicitly, so only the kit or later entries call setSelection.
            for (int i = 0; i < spareTyreAdapter.getCount(); ++i) {
                if (mat_obj != null && mat_obj.getSpareTyre().equals(spareTyreAdapter.getItem(i).getId())) {
                    spinnerPosition = i;
                    break;
                }
            }

            if (spinnerPosition > 0) {
                spSpareTyre.setSelection(spinnerPosition);
            }

            // The fields are filled, so typing from now on triggers auto-advance.
            bLoadingTyreValues = false;

            if (recepcion_obj.getRuedasKitsSelected() == 1)
                setKitsState(true);

            setInviernoState(bInvierno);

            setTyresState(recepcion_obj.getTyresSelected() == 1);

            setWarningDateState(recepcion_obj.getFechaAviso().compareTo("") != 0);

            // This must stay after setInviernoState and setWarningDateState. Both of those also
            // call setLegend, and setInviernoState uses 1 or 0, so only this last call shows the
            // stored tyre type's thresholds.
            setLegend(recepcion_obj.getInvierno());

            if (bShowTyresMenu == true) {
                // All four items are painted from the flags. Each unpressed call resets the main
                // button to the generic wheel, so the chain below repaints the active item last to
                // leave its icon and title on the main button. With no active type the generic
                // icon stays.
                setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                setMenuTyresState(bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));

                if (Globals.getvTyresWinter() == 1 && bInvierno == true) {
                    setMenuTyresState(bInvierno, clMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                } else if (Globals.getvTyresSand() == 1 && bSand == true) {
                    setMenuTyresState(bSand, clMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                } else if (Globals.getvTyresMud() == 1 && bMud == true) {
                    setMenuTyresState(bMud, clMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                } else if (bAllSeasons == true) {
                    setMenuTyresState(bAllSeasons, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
                } else {
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }
            } else {
                // Without the popup only one optional type can be enabled, and its state is shown
                // on the main button; with none enabled the main button shows the generic wheel,
                // unselected.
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
        }
        else{
            //disable views
            toggleViews(false);
        }
        // Focus is parked on wheel 1's read-only depth field instead of a dimension field.
        etrueda_1_mm.setFocusable(true);
        etrueda_1_mm.requestFocus();
        bLoading = false;
    }

    @Override
    public void initializeData() {
        vRUEDA1 = Globals.vDefaultNeumaticos;
        vRUEDA2 = Globals.vDefaultNeumaticos;
        vRUEDAREC = Globals.vDefaultNeumaticos;

        semaforo1Verde_img1.setImageResource(R.drawable.green);
        semaforo1Naranja_img1.setImageResource(R.drawable.orange);
        semafororojo_img1.setImageResource(R.drawable.red);

        img1.setImageResource(R.drawable.rueda_normal);

        semaforo1Verde_img2.setImageResource(R.drawable.green);
        semaforo1Naranja_img2.setImageResource(R.drawable.orange);
        semafororojo_img2.setImageResource(R.drawable.red);

        img2.setImageResource(R.drawable.rueda_normal);

        semaforo1Verde_imgRec.setImageResource(R.drawable.green);
        semaforo1Naranja_imgRec.setImageResource(R.drawable.orange);
        semafororojo_imgRec.setImageResource(R.drawable.red);

        imgRec.setImageResource(R.drawable.rueda_rec_normal);

        bInvierno = false;
        setInviernoState(bInvierno);
        setKitsState(false);
        setTyresState(false);
        setWarningDateState(false);
    }

    @Override
    public void onStop() {
        // Leaving the screen always tries to save, which depends on bSave and on the host being
        // available.
        super.onStop();
        saveData();
    }

    @Override
    public void saveData() {
        if (!bSave)
            return;

        if(Utils.getMainActivity(frg) == null)
            return;

        // Depths and the date are written first; saveTyresStatusData skips this while bLoading is
        // set.
        saveTyresStatusData();

        if (etWidth != null){
            if (etWidth.getText() != null) {
                int aux = 0;
                // An empty field counts as 0. With a stored width of 205 and a cleared field, 0
                // differs, so the change flag is set and 0 is stored.
                if (etWidth.getText().toString().length()>0) {
                    aux = Integer.valueOf(etWidth.getText().toString());
                }
                if (aux != Utils.getMainActivity(this).recepcion.getTyreWidth())
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                Utils.getMainActivity(this).recepcion.setTyreWidth(aux);
            }
        }
        if (etAspectRatio != null){
            if (etAspectRatio.getText() != null) {
                int aux = 0;
                if (etAspectRatio.getText().toString().length()>0) {
                    aux = Integer.valueOf(etAspectRatio.getText().toString());
                }
                if (aux != Utils.getMainActivity(this).recepcion.getTyreAspectRatio())
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                Utils.getMainActivity(this).recepcion.setTyreAspectRatio(aux);
            }
        }
        if (etDiameter != null){
            if (etDiameter.getText() != null) {
                int aux = 0;
                if (etDiameter.getText().toString().length()>0) {
                    aux = Integer.valueOf(etDiameter.getText().toString());
                }
                if (aux != Utils.getMainActivity(this).recepcion.getTyreDiameter()) {
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                }
                Utils.getMainActivity(this).recepcion.setTyreDiameter(aux);
            }
        }

        if (etLoadIndex != null){
            if (etLoadIndex.getText() != null) {
                // Text fields are compared exactly, case included, and stored as typed.
                if (etLoadIndex.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getTyreLoadIndex()) != 0) {
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                }
                Utils.getMainActivity(this).recepcion.setTyreLoadIndex(etLoadIndex.getText().toString());
            }
        }
        if (etSpeedRating != null){
            if (etSpeedRating.getText() != null) {
                if (etSpeedRating.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getTyreSpeedRating()) != 0) {
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                }
                Utils.getMainActivity(this).recepcion.setTyreSpeedRating(etSpeedRating.getText().toString());
            }
        }

        if (etRearWidth != null){
            if (etRearWidth.getText() != null) {
                int aux = 0;
                if (etRearWidth.getText().toString().length()>0) {
                    aux = Integer.valueOf(etRearWidth.getText().toString());
                }
                if (aux != Utils.getMainActivity(this).recepcion.getRearTyreWidth())
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                Utils.getMainActivity(this).recepcion.setRearTyreWidth(aux);
            }
        }
        if (etRearAspectRatio != null){
            if (etRearAspectRatio.getText() != null) {
                int aux = 0;
                if (etRearAspectRatio.getText().toString().length()>0) {
                    aux = Integer.valueOf(etRearAspectRatio.getText().toString());
                }
                if (aux != Utils.getMainActivity(this).recepcion.getRearTyreAspectRatio())
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                Utils.getMainActivity(this).recepcion.setRearTyreAspectRatio(aux);
            }
        }
        if (etRearDiameter != null){
            if (etRearDiameter.getText() != null) {
                int aux = 0;
                if (etRearDiameter.getText().toString().length()>0) {
                    aux = Integer.valueOf(etRearDiameter.getText().toString());
                }
                if (aux != Utils.getMainActivity(this).recepcion.getRearTyreDiameter()) {
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                }
                Utils.getMainActivity(this).recepcion.setRearTyreDiameter(aux);
            }
        }
        if (etRearLoadIndex != null){
            if (etRearLoadIndex.getText() != null) {
                if (etRearLoadIndex.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getRearTyreLoadIndex()) != 0) {
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                }
                Utils.getMainActivity(this).recepcion.setRearTyreLoadIndex(etRearLoadIndex.getText().toString());
            }
        }
        if (etRearSpeedRating != null){
            if (etRearSpeedRating.getText() != null) {
                if (etRearSpeedRating.getText().toString().compareTo(Utils.getMainActivity(this).recepcion.getRearTyreSpeedRating()) != 0) {
                    Utils.getMainActivity(frg).setDataHasChanged(true);
                }
                Utils.getMainActivity(this).recepcion.setRearTyreSpeedRating(etRearSpeedRating.getText().toString());
            }
        }


        //sets spare tyre type
        if (spSpareTyre != null){
            if (spSpareTyre.getSelectedItem() != null ){
                if (spSpareTyre.getSelectedItem().toString() != null){
                    if (spSpareTyre.getSelectedItem().toString().compareTo(Utils.getMainActivity(this).recepcion.getSecSpareTyre()) != 0) {
                        Utils.getMainActivity(frg).setDataHasChanged(true);
                    }
                    Utils.getMainActivity(this).recepcion.setSecSpareTyre(spSpareTyre.getSelectedItem().toString());
                }
            }
        }

        // The first flag that disagrees with the stored code marks the data changed; after that,
        // the current code is written.
        if ((bInvierno != (Utils.getMainActivity(frg).recepcion.getInvierno() == 1))) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        }
        else if  ((bSand != (Utils.getMainActivity(frg).recepcion.getInvierno() == 2))) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        }
        else if  ((bMud != (Utils.getMainActivity(frg).recepcion.getInvierno() == 3))) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        }
        else if  ((bAllSeasons != (Utils.getMainActivity(frg).recepcion.getInvierno() == 4))) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        }
        saveStateInvierno();
        //checks valid dimension inputs
        Utils.getMainActivity(frg).recepcion.setTyreDataFilled(checkTyreDimensionsInputs());
    }

    private void saveStateInvierno(){
        // Checked in a fixed order, so if more than one flag is set, the earliest one (winter,
        // then sand, then mud) decides the code.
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

    public void saveTyresStatusData() {
        // Skipped while loadData runs. Commas become dots because String.format can produce a
        // comma decimal in some locales.
        if (!bLoading) {
            vRUEDA1 = vRUEDA1.replace(",", ".");
            vRUEDA2 = vRUEDA2.replace(",", ".");
            vRUEDAREC = vRUEDAREC.replace(",", ".");
            Utils.getMainActivity(this).recepcion.setRueda1_mm(vRUEDA1);
            Utils.getMainActivity(this).recepcion.setRueda2_mm(vRUEDA2);
            Utils.getMainActivity(this).recepcion.setRuedaRec_mm(vRUEDAREC);

            Utils.getMainActivity(this).recepcion.setFechaAviso(sFechaAviso);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the views show whatever recepcion_obj holds at that moment.
        loadData();
    }

    private void setInviernoState(Boolean enabled)
    {
        if (enabled) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
        setLegend(enabled? 1:0);
    }

    private void setKitsState(Boolean enabled)
    {
        if (enabled == true) {
            clKits.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            if (recepcion_obj != null && recepcion_obj.getRuedasKitsAvailable() == 1 ) {
                clKits.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            } else {
                clKits.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnKits, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            }
            clKits.setEnabled(recepcion_obj != null && recepcion_obj.getRuedasKitsAvailable() == 1);
        }
    }

    private void setTyresState(Boolean enabled)
    {
        if (enabled == true) {
            clTyres.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnTyres, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {

            if (recepcion_obj != null && recepcion_obj.getTyresAvailable() > 0)	 {
                clTyres.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnTyres, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            } else {
                clTyres.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), btnTyres, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            }

            clTyres.setEnabled(recepcion_obj != null && recepcion_obj.getTyresAvailable() > 0);
        }
    }

    public void setWarningDateState(Boolean enabled)
    {
        // This also refreshes the legend for the active tyre type, so any later call must come
        // before the final setLegend in loadData.
        if (enabled ) {
            clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
        setLegend(bInvierno ? 1 : bSand ? 2 : bMud ? 3 : bAllSeasons ? 4 : 0);
    }

    private void setChangedValueAvg(int ruedaToChange, int ruedaValue)
    {
        switch(ruedaValue)
        {
            case 1: {
                if (bInvierno)
                    setChangedValue(ruedaToChange, Globals.rodesGreenAvgHivern);
                else if (bSand)
                    setChangedValue(ruedaToChange, Globals.rodesGreenAvgSand);
                else if (bMud)
                    setChangedValue(ruedaToChange, Globals.rodesGreenAvgMud);
                else if (bAllSeasons)
                    setChangedValue(ruedaToChange, Globals.rodesGreenAvgAllSeasons);
                else
                    setChangedValue(ruedaToChange, Globals.rodesGreenAvg);
            } break;

            case 2: {
                if (bInvierno)
                    setChangedValue(ruedaToChange, Globals.rodesOrangeAvgHivern);
                else if (bSand)
                    setChangedValue(ruedaToChange, Globals.rodesOrangeAvgSand);
                else if (bMud)
                    setChangedValue(ruedaToChange, Globals.rodesOrangeAvgMud);
                else if (bAllSeasons)
                    setChangedValue(ruedaToChange, Globals.rodesOrangeAvgAllSeasons);
                else
                    setChangedValue(ruedaToChange, Globals.rodesOrangeAvg);
            } break;

            case 3: {
                if (bInvierno)
                    setChangedValue(ruedaToChange, Globals.rodesRedAvgHivern);
                else if (bSand)
                    setChangedValue(ruedaToChange, Globals.rodesRedAvgSand);
                else if (bMud)
                    setChangedValue(ruedaToChange, Globals.rodesRedAvgMud);
                else if (bAllSeasons)
                    setChangedValue(ruedaToChange, Globals.rodesRedAvgAllSeasons);
                else
                    setChangedValue(ruedaToChange, Globals.rodesRedAvg);
            } break;
        }
    }

    private void setChangedValue(int ruedaToChange, Double ruedaValue)
    {
        Utils.getMainActivity(frg).setDataHasChanged(true);

        double rodesGreenMinAux = Globals.rodesGreenMin;
        double rodesOrangeMinAux = Globals.rodesOrangeMin;

        if (bInvierno) {
            rodesGreenMinAux = Globals.rodesGreenMinHivern;
            rodesOrangeMinAux = Globals.rodesOrangeMinHivern;
        }
        else if (bSand) {
            rodesGreenMinAux = Globals.rodesGreenMinSand;
            rodesOrangeMinAux = Globals.rodesOrangeMinSand;
        }
        else if (bMud) {
            rodesGreenMinAux = Globals.rodesGreenMinMud;
            rodesOrangeMinAux = Globals.rodesOrangeMinMud;
        }
        else if (bAllSeasons) {
            rodesGreenMinAux = Globals.rodesGreenMinAllSeasons;
            rodesOrangeMinAux = Globals.rodesOrangeMinAllSeasons;
        }

        switch (ruedaToChange) {
            case 1:{
                // Both comparisons are strict. With a green minimum of 4.0 and an orange minimum
                // of 2.0, 4.5 shows green, 3.0 orange, and 2.0 or less red.
                if (ruedaValue > rodesGreenMinAux) {
                    semaforo1Verde_img1.setImageResource(R.drawable.green_sel);
                    semaforo1Naranja_img1.setImageResource(R.drawable.orange);
                    semafororojo_img1.setImageResource(R.drawable.red);
                    img1.setImageResource(R.drawable.rueda_green);
                } else if (ruedaValue > rodesOrangeMinAux) {
                    semaforo1Verde_img1.setImageResource(R.drawable.green);
                    semaforo1Naranja_img1.setImageResource(R.drawable.orange_sel);
                    semafororojo_img1.setImageResource(R.drawable.red);
                    img1.setImageResource(R.drawable.rueda_orange);
                } else {
                    semaforo1Verde_img1.setImageResource(R.drawable.green);
                    semaforo1Naranja_img1.setImageResource(R.drawable.orange);
                    semafororojo_img1.setImageResource(R.drawable.red_sel);
                    img1.setImageResource(R.drawable.rueda_red);
                }
                // With units system 1 the value is shown in 32nds, truncated: 0.28125 times 32
                // gives "9/32", and the full value is kept to five decimals. Other systems show
                // and keep one decimal.
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    etrueda_1_mm.setText(String.format("%d/32", (int) (ruedaValue * 32)));
                    vRUEDA1 = String.format("%.5f", ruedaValue);
                } else {
                    etrueda_1_mm.setText(String.format("%.1f", ruedaValue));
                    vRUEDA1 = String.format("%.1f", ruedaValue);
                }
            }break;
            case 2: {
                if (ruedaValue > rodesGreenMinAux) {
                    semaforo1Verde_img2.setImageResource(R.drawable.green_sel);
                    semaforo1Naranja_img2.setImageResource(R.drawable.orange);
                    semafororojo_img2.setImageResource(R.drawable.red);
                    img2.setImageResource(R.drawable.rueda_green);
                } else if (ruedaValue > rodesOrangeMinAux) {
                    semaforo1Verde_img2.setImageResource(R.drawable.green);
                    semaforo1Naranja_img2.setImageResource(R.drawable.orange_sel);
                    semafororojo_img2.setImageResource(R.drawable.red);
                    img2.setImageResource(R.drawable.rueda_orange);
                } else {
                    semaforo1Verde_img2.setImageResource(R.drawable.green);
                    semaforo1Naranja_img2.setImageResource(R.drawable.orange);
                    semafororojo_img2.setImageResource(R.drawable.red_sel);
                    img2.setImageResource(R.drawable.rueda_red);
                }
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    etrueda_2_mm.setText(String.format("%d/32", (int) (ruedaValue * 32)));
                    vRUEDA2 = String.format("%.5f", ruedaValue);
                } else {
                    etrueda_2_mm.setText(String.format("%.1f", ruedaValue));
                    vRUEDA2 = String.format("%.1f", ruedaValue);
                }
            }break;
            case 5: {
                if (ruedaValue > rodesGreenMinAux) {
                    semaforo1Verde_imgRec.setImageResource(R.drawable.green_sel);
                    semaforo1Naranja_imgRec.setImageResource(R.drawable.orange);
                    semafororojo_imgRec.setImageResource(R.drawable.red);
                    imgRec.setImageResource(R.drawable.rueda_rec_green);
                } else if (ruedaValue > rodesOrangeMinAux) {
                    semaforo1Verde_imgRec.setImageResource(R.drawable.green);
                    semaforo1Naranja_imgRec.setImageResource(R.drawable.orange_sel);
                    semafororojo_imgRec.setImageResource(R.drawable.red);
                    imgRec.setImageResource(R.drawable.rueda_rec_orange);
                } else {
                    semaforo1Verde_imgRec.setImageResource(R.drawable.green);
                    semaforo1Naranja_imgRec.setImageResource(R.drawable.orange);
                    semafororojo_imgRec.setImageResource(R.drawable.red_sel);
                    imgRec.setImageResource(R.drawable.rueda_rec_red);
                }

                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    etrueda_rec_mm.setText(String.format("%d/32", (int) (ruedaValue * 32)));
                    vRUEDAREC = String.format("%.5f", ruedaValue);
                } else {
                    etrueda_rec_mm.setText(String.format("%.1f", ruedaValue));
                    vRUEDAREC = String.format("%.1f", ruedaValue);
                }
            }break;
        }

        // The new value reaches recepcion at once unless loadData is running.
        saveTyresStatusData();
    }

    private void showDeleteDialog() {

        DialogInterface.OnClickListener dialogClickListenerSave = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
                vRUEDA1 = Globals.vDefaultNeumaticos;
                vRUEDA2 = Globals.vDefaultNeumaticos;
                vRUEDAREC = Globals.vDefaultNeumaticos;

                semaforo1Verde_img1.setImageResource(R.drawable.green);
                semaforo1Naranja_img1.setImageResource(R.drawable.orange);
                semafororojo_img1.setImageResource(R.drawable.red);
                img1.setImageResource(R.drawable.rueda_normal);

                semaforo1Verde_img2.setImageResource(R.drawable.green);
                semaforo1Naranja_img2.setImageResource(R.drawable.orange);
                semafororojo_img2.setImageResource(R.drawable.red);
                img2.setImageResource(R.drawable.rueda_normal);

                semaforo1Verde_imgRec.setImageResource(R.drawable.green);
                semaforo1Naranja_imgRec.setImageResource(R.drawable.orange);
                semafororojo_imgRec.setImageResource(R.drawable.red);
                imgRec.setImageResource(R.drawable.rueda_rec_normal);

                //changes spare tyre image
                if (mat_obj != null){
                    // The spare image was just set to neutral, so it is switched back to the kit
                    // image or hidden according to the spare id.
                    changeSpareTyreImage(mat_obj.getSpareTyre());
                }

                etrueda_1_mm.setText("");
                etrueda_2_mm.setText("");
                etrueda_rec_mm.setText("");
            }
        };

        DialogInterface.OnClickListener dialogClickListenerCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };

        Utils.showTwoButtonsMessage(Utils.getMainActivity(this), getString(R.string.title_confirm_delete_datos_ruedas), getString(R.string.si), dialogClickListenerSave, getString(R.string.no), dialogClickListenerCancel, false);
    }

    private void setLegend(int typeRueda) {
        // The legend shows "> green minimum" for green, "> orange minimum" for orange and "<
        // orange minimum" for red, for the given type code, with " in" when the units system is 1
        // and " mm" otherwise; any code outside 1 to 4 uses the base thresholds.
        String legendUnits = Globals.getvUnitsSystem(getActivity()) == 1 ? " in" : " mm";

        if (typeRueda == 1) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinHivern)+legendUnits);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern)+legendUnits);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinHivern)+legendUnits);
        }
        else if (typeRueda == 2) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinSand)+legendUnits);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand)+legendUnits);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinSand)+legendUnits);
        }
        else if (typeRueda == 3) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinMud)+legendUnits);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud)+legendUnits);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinMud)+legendUnits);
        }
        else if (typeRueda == 4) {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMinAllSeasons)+legendUnits);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons)+legendUnits);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMinAllSeasons)+legendUnits);
        }
        else {
            tvllegendagreen.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesGreenMin)+legendUnits);
            tvllegendaorange.setText("> " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin)+legendUnits);
            tvllegendared.setText("< " + Utils.tyresUnitFormat(getActivity(), Globals.rodesOrangeMin)+legendUnits);
        }
    }

    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldx, int oldy) {
        // diff is the gap between the bottom of the last child and the bottom of the visible area.
        // It is 0 only at the very end, which hides the footer; any positive gap shows it.
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (diff == 0) {
            if (svFooter != null) {
                svFooter.setVisibility(View.GONE);
            }
        } else {
            if (svFooter != null) {
                svFooter.setVisibility(View.VISIBLE);
            }
        }

        // Header visibility follows the y passed in, not the live scroll position, so callers can
        // force it.
        if (y > 0) {
            if (svHeader != null) {
                svHeader.setVisibility(View.VISIBLE);
            }
        } else {
            if (svHeader != null) {
                svHeader.setVisibility(View.GONE);
            }
        }

        // no scroll indicators when a menu item is hidden
        if (clWinter.getVisibility() == View.GONE || clTyres.getVisibility() == View.GONE) {
            svFooter.setVisibility(View.GONE);
            svHeader.setVisibility(View.GONE);
        }
        // keep the tyres menu aligned with the winter button
        int[] location = new int[2];
        clWinter.getLocationOnScreen(location);
        // The popup's y is the winter button's screen y minus the host header height; a button at
        // screen y 500 with a 120 header puts the menu at 380.
        clMenuTyres.setY(location[1] - Utils.getMainActivity(this).getHeaderHeight());
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bInvierno", bInvierno);
        outState.putString("vRUEDA1", vRUEDA1);
        outState.putString("vRUEDA2", vRUEDA2);
        outState.putString("vRUEDAREC", vRUEDAREC);
        outState.putString("tyreBrand", tyreBrand);
        outState.putParcelableArrayList("tyreBrands", tyreBrands);
        outState.putBoolean("bLoadingTyreValues", bLoadingTyreValues);
        outState.putFloat("aspectRatio", aspectRatio);
        outState.putString("sFechaAviso", sFechaAviso);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            bInvierno = savedInstanceState.getBoolean("bInvierno");
            vRUEDA1 = savedInstanceState.getString("vRUEDA1");
            vRUEDA2 = savedInstanceState.getString("vRUEDA2");
            vRUEDAREC = savedInstanceState.getString("vRUEDAREC");
            tyreBrand = savedInstanceState.getString("tyreBrand");
            tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
            bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");
            sFechaAviso = savedInstanceState.getString("sFechaAviso");
        }
    }

    private void checkEnableSpareTyres(boolean enabled){
        // Does nothing for read-only workfiles. Disabling resets the spare depth to the default
        // and clears its images and text; the text field stays disabled in both cases.
        if ((!recepcion_obj.isEditable())) {
            return;
        }
        if (enabled == false) {
            vRUEDAREC = Globals.vDefaultNeumaticos;
            semaforo1Verde_imgRec.setImageResource(R.drawable.green);
            semaforo1Naranja_imgRec.setImageResource(R.drawable.orange);
            semafororojo_imgRec.setImageResource(R.drawable.red);
            imgRec.setImageResource(R.drawable.rueda_rec_normal);
            etrueda_rec_mm.setText("");
        }
        semaforo1Verde_imgRec.setEnabled(enabled);
        semaforo1Naranja_imgRec.setEnabled(enabled);
        semafororojo_imgRec.setEnabled(enabled);
        rueda_picker_add_rec.setEnabled(enabled);
        rueda_picker_minus_rec.setEnabled(enabled);
        imgRec.setEnabled(enabled);
        etrueda_rec_mm.setEnabled(false);

    }

    private void setMenuTyresState(Boolean pressed, ConstraintLayout clMenuTyresType, TextView tvBtnMenuTyresType, Drawable drawable, String text)
    {
        Drawable dr;
        if (pressed == true) {
            clMenuTyresType.setBackgroundColor(selectedColor);
            dr = tvBtnMenuTyresType.getCompoundDrawables()[1];
            if(dr!=null) {
                dr.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }
            setMainMenuTyresState(true, drawable, text);
        } else {
            clMenuTyresType.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
            dr = tvBtnMenuTyresType.getCompoundDrawables()[1];
            if(dr!=null) {
                dr.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }
            if (bShowTyresMenu)
                setMainMenuTyresState(pressed, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            else
                setMainMenuTyresState(pressed, drawable, text);
        }
    }

    private void disableMenuTyresState()
    {
        setMenuTyresState(false, clMenuTyresWinter, tvBtnMenuTyresWinter, null, "");
        setMenuTyresState(false, clMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState(false, clMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState(false, clMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
    }

    private void setMainMenuTyresState(boolean pressed, Drawable drawable, String text)
    {
        tvBtnInvierno.setText(text);
        if (drawable != null) {
            float tabletSize = Utils.getTabletWidth(getActivity());
            if (tabletSize < 720 && tabletSize >= 600) {
                drawable.setBounds(0, 0, 50, 50);
            } else {
                int imageHeight = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), imageHeight);
            }
            btnWinter.setImageDrawable(drawable);
        }
        if (pressed) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }


    private void changeSpareTyreImage(int spareTyreId){
        // Spare id -1 hides the spare image, 0 shows the tinted kit image, and any other id shows
        // the plain spare wheel with its colour filter removed.
        if (spareTyreId == (-1)) {
            imgRec.setVisibility(View.GONE);
        } else if (spareTyreId == 0){
            imgRec.setVisibility(View.VISIBLE);
            imgRec.setImageResource(R.drawable.ruedas_kits);
            Theme.setImageViewEnabled(getActivity(), imgRec, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
        } else {
            imgRec.setVisibility(View.VISIBLE);
            imgRec.setImageResource(R.drawable.rueda_rec_normal);
            imgRec.clearColorFilter();
        }
    }

    public Double loadTyreValue(EditText rueda, boolean sum){
        // Parses the current text and steps it by one unit, 1/32 when the units system is 1 and
        // 0.1 otherwise. The result is returned unchanged when no rule allows the step.
        Double ruedaValue = 0.0;
        String aux = rueda.getText().toString().replaceAll("[\n\r]", "");
        aux = aux.replaceAll(",", ".");
        if (!aux.isEmpty() && (!aux.equalsIgnoreCase(""))) {
            ruedaValue = Utils.parseTyreValue(aux);
        }

        // Text containing "/" (a 32nds display) allows steps up while the value is below 10;
        // otherwise units stays 1.
        int units = 1;
        if (aux.contains("/")) {
            units = 10;
        } else {
            units = 1;
        }

        // A step down needs a value above 0, and a step up from 0 is always allowed. Metric steps
        // up only below 20: 5.0 plus gives 5.1, while 20.0 stays 20.0. With units system 1 and a
        // value of 0.25, plus gives 0.28125.
        if (((ruedaValue > 0) && (!sum))
                || ((ruedaValue == 0) && (sum))
                || ((Globals.getvUnitsSystem(getActivity()) == 1) && ((ruedaValue >= 0) && (ruedaValue < units)) && (sum))
                || ((Globals.getvUnitsSystem(getActivity()) == 0) && ((ruedaValue >= 0) && (ruedaValue < 20)) && (sum))
                || ((Globals.getvUnitsSystem(getActivity()) == 2) && (((ruedaValue >= 0) && (ruedaValue < 20)) || ((ruedaValue >= 0) && (ruedaValue < units))) && (sum))) {
            if (sum == true) {
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    ruedaValue = ruedaValue + (1 / 32.0);
                } else {
                    ruedaValue = ruedaValue + 0.1;
                }
            } else {
                if (Globals.getvUnitsSystem(getActivity()) == 1) {
                    ruedaValue = ruedaValue - (1 / 32.0);
                } else {
                    ruedaValue = ruedaValue - 0.1;
                }
            }
        }

        return ruedaValue;
    }

    @Override
    public void onPause() {
        // Hides the keyboard so it does not stay open over the next screen.
        Utils.forceHideKeyboard(getActivity());
        super.onPause();
    }

    private void setSpinnerSpareEnabled(Spinner spinner,boolean state){
        // Switches the spinner between its normal and disabled backgrounds before changing its
        // enabled state, then reapplies padding, since a new background can change it.
        if (state) {
            spinner.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.spinner));
        } else {
            spinner.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.spinner_tipo_averias_disabled));
        }
        spinner.setEnabled(state);
        Utils.setViewPaddings(spinner, getActivity());
    }

    //called when returning from Date Selector activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The shared flag is set back first, so the date button works again even when the result
        // is ignored for a read-only workfile.
        if (requestCode == Globals.CODE_DATE_SELECTOR) {
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (!recepcion_obj.isEditable()) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    // A confirmed date is stored in both the field and the host's recepcion, the
                    // data is marked changed, and the button shows as selected.
                    if (b != null && recepcion_obj != null && recepcion_obj.isEditable()) {
                        sFechaAviso = b.getString("fecha");
                        //saves workfile
                        Utils.getMainActivity(frg).recepcion.setFechaAviso(sFechaAviso);
                        Utils.getMainActivity(frg).setDataHasChanged(true);
                        setWarningDateState(true);
                    }
                }
            } else {
                // A cancel with extras leaves the date unchanged; only in the case below is the
                // button repainted from sFechaAviso.
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    Bundle b = data.getExtras();
                    //if problem with date check last saved
                    if (b != null) {
                        // On cancel, a bundle without "VACIO" set and without a "fecha" key
                        // restores the button from the last saved date.
                        if (!b.getBoolean("VACIO")) {
                            if (!b.containsKey("fecha")) {
                                if (sFechaAviso.equals("")) {
                                    setWarningDateState(false);
                                } else {
                                    setWarningDateState(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void changeViewDrawable(@NonNull TextView tv){
        // Casts the host to MainActivity, so the fragment has to sit in that activity. Only 600dp
        // layouts resize the top icon, to RuedasIconSize.
        Drawable icon = tv.getCompoundDrawables()[1];
        if (((MainActivity) getActivity()).is600dp) {
            if (icon != null){
                icon.setBounds(0, 0, (int)getResources().getDimension(R.dimen.RuedasIconSize), (int)getResources().getDimension(R.dimen.RuedasIconSize));
            }
            tv.setCompoundDrawables(null, icon, null, null);
        }
    }

    private void showTyresMenu(){
        // Without the popup, the first enabled optional type is toggled directly and the code is
        // stored. With the popup, clicking switches its visibility, and opening it runs
        // onScrollChanged twice with made-up offsets to place it beside clWinter.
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
            if (clMenuTyres.getVisibility() == View.INVISIBLE){
                clMenuTyres.setVisibility(View.VISIBLE);
                onScrollChanged(svItemsContainer,1,1,0,0);
                onScrollChanged(svItemsContainer,0,0,1,1);
            } else {
                clMenuTyres.setVisibility(View.INVISIBLE);
            }
        }
        // After a toggle, each filled wheel value is applied again, so its colour follows the new
        // type's thresholds.
        if (!bShowTyresMenu) {

            reapplyDepths();
        }
    }

    // Applies the filled wheel values again so their colours follow the active type's thresholds.
    private void reapplyDepths() {
        // Every non-empty depth field is parsed again with dot decimals and sent back through
        // setChangedValue, which also rewrites the vRUEDA strings and marks the data changed.
        String rueda_1_mm = etrueda_1_mm.getText().toString().replace(",", ".");
        if(!rueda_1_mm.equalsIgnoreCase("")){
            setChangedValue(1, Utils.parseTyreValue(rueda_1_mm));
        }

        String rueda_2_mm = etrueda_2_mm.getText().toString().replace(",", ".");
        if(!rueda_2_mm.equalsIgnoreCase("")){
            setChangedValue(2, Utils.parseTyreValue(rueda_2_mm));
        }

        String rueda_rec_mm = etrueda_rec_mm.getText().toString().replace(",", ".");
        if(!rueda_rec_mm.equalsIgnoreCase("")){
            setChangedValue(5, Utils.parseTyreValue(rueda_rec_mm));
        }
    }

    private void hideTyresMenu(){
        // Only popup mode has a menu to hide; the state is checked so an already hidden menu is
        // not touched.
        if (bShowTyresMenu && clMenuTyres.getVisibility() != View.INVISIBLE) {
            clMenuTyres.setVisibility(View.INVISIBLE);
        }
    }

    private void setBicycleSettings(){
        // Shows the bicycle picture scaled 1.5 times and moved up 20 pixels (60 / 3 in integer
        // division). Both wheel images are placed under it, 60dp wide and 12dp below, at bias 0.15
        // and 0.85, and stretched 2.5 times horizontally. At density 2.0 the width is 120 pixels
        // and the margin 24.
        final int PICKER_SIZE = 60;
        final float MARGIN_CORRECTION = 12f;
        ivVehicleDisplay.setImageResource(R.drawable.bicycle_tyres);
        ivVehicleDisplay.setScaleX(1.5f);
        ivVehicleDisplay.setScaleY(1.5f);
        ivVehicleDisplay.setY(ivVehicleDisplay.getY() - PICKER_SIZE / 3);
        float pixelDensity = Utils.getDisplayDensity(getActivity());
        //set image params
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams((int)(pixelDensity * PICKER_SIZE), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int)(pixelDensity * MARGIN_CORRECTION), 0, 0);
        params.topToBottom = ivVehicleDisplay.getId();
        params.endToEnd = ivVehicleDisplay.getId();
        params.startToStart = ivVehicleDisplay.getId();
        params.horizontalBias = 0.15f;
        img1.setLayoutParams(params);
        img1.setScaleX(2.5f);

        params = new ConstraintLayout.LayoutParams((int)(pixelDensity * PICKER_SIZE), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int)(MARGIN_CORRECTION * pixelDensity), 0, 0);
        params.topToBottom = ivVehicleDisplay.getId();
        params.endToEnd = ivVehicleDisplay.getId();
        params.startToStart = ivVehicleDisplay.getId();
        params.horizontalBias = 0.85f;
        img2.setLayoutParams(params);
        img2.setScaleX(2.5f);

        // Thresholds are loaded again from the vehicle's own type id.
        Globals.loadTyreTreadDepths(mat_obj.getVehicleTypeId());
    }

    public boolean checkTyreDimensionsInputs(){
        // True only when both wheel depths, all ten dimension fields and, if its row is visible,
        // the spare depth are filled. Whitespace counts as filled.
        return !(etrueda_1_mm.getText().toString().equalsIgnoreCase("") ||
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
                etRearSpeedRating.getText().toString().equalsIgnoreCase(""));
    }

    private void setScooterSettings(){
        // Works like setBicycleSettings with the scooter picture, but places the wheels at bias
        // 0.24 and 0.74 and does not stretch them.
        final int PICKER_SIZE = 60;
        final float MARGIN_CORRECTION = 12f;
        ivVehicleDisplay.setImageResource(R.drawable.scooter_tyres);
        ivVehicleDisplay.setScaleX(1.5f);
        ivVehicleDisplay.setScaleY(1.5f);
        ivVehicleDisplay.setY(ivVehicleDisplay.getY() - PICKER_SIZE / 3); //shifts display for picker
        float pixelDensity = Utils.getDisplayDensity(getActivity());

        //set image params
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams((int)(pixelDensity * PICKER_SIZE), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int)(pixelDensity * MARGIN_CORRECTION), 0, 0);
        params.topToBottom = ivVehicleDisplay.getId();
        params.endToEnd = ivVehicleDisplay.getId();
        params.startToStart = ivVehicleDisplay.getId();
        params.horizontalBias = 0.24f;
        img1.setLayoutParams(params);

        params = new ConstraintLayout.LayoutParams((int)(pixelDensity * PICKER_SIZE), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, (int)(MARGIN_CORRECTION * pixelDensity), 0, 0);
        params.topToBottom = ivVehicleDisplay.getId();
        params.endToEnd = ivVehicleDisplay.getId();
        params.startToStart = ivVehicleDisplay.getId();
        params.horizontalBias = 0.74f;
        img2.setLayoutParams(params);

        Globals.loadTyreTreadDepths(mat_obj.getVehicleTypeId());
    }

    private void changeIconsSize(){
        // For tablet widths from 600 up to but not including 720, swaps in the smaller button
        // images and resizes the current type icon to RuedasIconSize.
        float tabletSize = Utils.getTabletWidth(getActivity());
        if (tabletSize < 720 && tabletSize >= 600) {
            btnKits.setImageResource(R.drawable.ruedas_kits_7);
            btnTyres.setImageResource(R.drawable.tyres_kits_7);
            Drawable winterDrawable = btnWinter.getDrawable();
            if (winterDrawable != null){
                winterDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.RuedasIconSize), (int)getResources().getDimension(R.dimen.RuedasIconSize));
            }
            btnWarningDate.setImageResource(R.drawable.tyres_warning_7);
            btnRemove.setImageResource(R.drawable.ruedas_delete_7);
        }
    }

    @Override
    public void setBrandColor(){
    }

    private void openCaroolApp() {
        // Packs the plate, country, make, model, year (cast to short) and workfile id into an
        // object, serialises it to JSON with Gson, and sends it as the "json" extra of a view
        // intent on the app's custom URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        CaRoolObject auxobj = new CaRoolObject();
        auxobj.setLicense(mat_obj.getPlate());
        auxobj.setLicenseCountry(Globals.getvCountry());
        auxobj.setMaker(mat_obj.getBrand());
        auxobj.setModel(mat_obj.getModel());
        auxobj.setYear((short) mat_obj.getModelYear());
        auxobj.setExternalId(Long.toString(recepcion_obj.getWorkfileId()));
        Gson gson = new Gson();
        String json = gson.toJson(auxobj);
        intent.setData(Uri.parse("caroolapp://connected-diagnosis/data"));
        intent.putExtra("json", json);
        startActivity(intent);
    }

    /**
     * Replaces the reference only, without touching the adapter, so it has an effect only if
     * called before onViewCreated copies the list.
     */
    public void setTyreBrands(ArrayList<TyreBrand> tyreBrands) {
        this.tyreBrands = tyreBrands;
    }

}
