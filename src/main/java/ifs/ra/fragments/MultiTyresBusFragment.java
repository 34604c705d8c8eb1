/*
 * Shows and edits the tyre part of a bus reception. It has a side bar of buttons for kits, tyres,
 * tyre type, warning date, an external diagnosis app and delete, next to a drawing of the bus with
 * its wheels placed by axle, side and position. onResume calls loadData, which reads the inherited
 * recepcion_obj into the four tyre-type flags and the button states and then redraws the wheels
 * with loadWheels. saveData runs on onStop and before switching to the kits or tyres screens; it
 * writes those flags back to the main activity's reception as one code. Adding, removing and
 * updating wheels go through sync handlers whose results return through syncDone or
 * catchHandlerMessage, and wheel details and date picking run as separate activities whose results
 * arrive in onActivityResult.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import ifs.ra.activities.WheelData;
import ifs.ra.common.EAbsoluteLayout;
import ifs.ra.obj.CaRoolObject;
import ifs.ra.obj.CarLog;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.WFWheel;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerWFWheelAdd;
import ifs.ra.sync.SyncHandlerWFWheelDelete;
import ifs.ra.sync.SyncHandlerWFWheelUpdate;
import ifs.ra.views.ExtendedScrollView;
import ifs.ra.views.ScrollViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as the scroll listener of the side bar, the click listener of every wheel image and the
 * delegate of the wheel sync handlers, so all three callbacks meet in this one object.
 */
public class MultiTyresBusFragment extends BaseFragment implements ScrollViewListener, View.OnClickListener, SyncHandlerDelegate {

    private RelativeLayout clLeftBar;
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
    private ImageView btnKits;
    private TextView tvBtnKits;
    private ImageView btnTyres;
    private TextView tvBtnTyres;
    private ImageView btnWarningDate;
    private TextView tvBtnWarningDate;
    private ImageView btnRemove;
    private View vbFirst;
    private View vbSecond;
    private View vbThird;
    private View vbFourth;
    private View vbLast;

    // Valores de ruedas
    private boolean bInvierno = false;
    /**
     * Together with bInvierno these are the tyre-type flags. The menu handlers leave at most one
     * of them true, and saveData turns them into a code checked in this order: 1 winter, 2 sand, 3
     * mud, 4 all seasons, and 0 when none is set.
     */
    private boolean bSand = false;
    private boolean bMud = false;
    private boolean bAllSeasons = false;
    private String tyreBrand = "";
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();
    /**
     * Set to this in onViewCreated and handed to the sync handlers and to Utils.getMainActivity,
     * so it is null until the view exists.
     */
    private MultiTyresBusFragment frg = null;

    /**
     * Only carried through the saved-instance bundle here.
     */
    private boolean bLoadingTyreValues = true;
    /**
     * Screen aspect ratio from Utils; addWheelView and addAxelView pick wheel x offsets with it,
     * using the branches at or below 1.5 and at or above 1.7.
     */
    private float aspectRatio = 2.f;
    /**
     * Warning date as text, where an empty string means no date. It goes to the reception in
     * saveTyresStatusData and when the date picker returns.
     */
    private String sFechaAviso = "";
    /**
     * True when more than one tyre-type option is counted in getViews; the type button then opens
     * the pop-up menu instead of toggling a type.
     */
    private boolean bShowTyresMenu = false;
    /**
     * True only while loadData runs; saveTyresStatusData leaves the stored date alone while it is
     * set.
     */
    private boolean bLoading = false;
    /**
     * When false, saveData returns at once and nothing is written back.
     */
    public boolean bSave = true;
    /**
     * Display density, capped at 2 in onViewCreated; it scales axle spacing and the add icon.
     */
    private float density = 1f;
    /**
     * Brand colour with alpha 50 out of 255, used as the background of every selected button and
     * menu row.
     */
    private int selectedColor;

    private ExtendedScrollView svItemsContainer;
    private ImageView svFooter;
    private ImageView svHeader;
    private TextView tvAddAxel;
    /**
     * Absolute layout into which loadWheels places the bus drawing, the wheels, their labels and
     * the per-axle buttons at pixel coordinates.
     */
    private EAbsoluteLayout wheels_container = null;
    /**
     * Maps each drawn wheel image to its wheel so onClick can tell which wheel was tapped.
     * loadWheels clears and refills it on every redraw.
     */
    private final HashMap<ImageView, WFWheel> wheelsImages = new HashMap<>();
    private ConstraintLayout llMenuTyres;
    /**
     * Set in getViews when the main activity reports is600dp; it selects smaller icons and a
     * separate set of wheel offsets.
     */
    private boolean b600 = false;
    private ConstraintLayout rlMenuTyresWinter;
    private TextView tvBtnMenuTyresWinter;
    private ConstraintLayout rlMenuTyresSand;
    private TextView tvBtnMenuTyresSand;
    private ConstraintLayout rlMenuTyresMud;
    private TextView tvBtnMenuTyresMud;
    private ConstraintLayout rlMenuTyresAllSeasons;
    private TextView tvBtnMenuTyresAllSeasons;

    /**
     * The request in flight for each kind of handler. syncDone and catchHandlerMessage compare the
     * reporting handler with these by identity and then null the matching one.
     */
    private SyncHandlerWFWheelAdd handlerWFWheelAdd = null;
    private SyncHandlerWFWheelDelete handlerWFWheelDelete = null;
    private SyncHandlerWFWheelUpdate handlerWFWheelUpdate = null;

    /**
     * Vertical distance in pixels between the two sides of an axle. onViewCreated scales it by
     * density, and in the 600 dp layout addWheelView and addAxelView overwrite it with density
     * times 160 or 140, so its value depends on which of them ran last.
     */
    private double axis_lenght = 200;
    private double axis_separation = 174;
    /**
     * Highest axle index among wheels whose type is not 1, or -1 when there are none. loadWheels
     * sets it and addAxel uses it to pick the next axle.
     */
    private short max_axel = -1;
    /**
     * Highest position among wheels of type 0, reset and recomputed by loadWheels.
     */
    private short max_position = 0;
    /**
     * Size of the bus drawing, two thirds of the root view, computed in loadWheels; addWheelView
     * and addAxelView place things around its vertical centre.
     */
    private int tmp_width = 0;
    private int tmp_height = 0;
    /**
     * Blocks further wheel taps once WheelData has been opened; onActivityResult clears it when
     * the wheel result comes back.
     */
    private boolean tyre_data_shown = false;
    /**
     * Blocks a second delete dialog; either dialog button sets it back to true.
     */
    private boolean openfirst = true;
    private TextView tvBtnInvierno;
    /**
     * False while an add or delete started from a per-axle button is in flight; syncDone and
     * catchHandlerMessage set it back to true.
     */
    private boolean addDelWheelAxel_acces = true;
    private ImageView btnWinter;
    /**
     * Factor applied to the wheel image width in the 600 dp layout; for example, a 100 px drawable
     * is treated as 90 px wide.
     */
    private float b600Offset = 0.9f;

    public MultiTyresBusFragment() {
        super();
        // Worked out once at construction, so later brand colour changes from Theme do not reach
        // this fragment.
        selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Density and aspect ratio are read before inflating, and aspectRatio later drives wheel
        // placement.
        Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(getActivity());
        return inflater.inflate(R.layout.fragment_multi_tyres_cl, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tread depth values are loaded through Globals before the views are set up.
        Globals.loadTyreTreadDepths(2L);
        float tmp = Utils.getDisplayDensity(getActivity());
        // Caps density at 2: a density of 3 becomes 2 and 1.5 stays 1.5, so axle spacing never
        // goes above 400 and 348 pixels.
        if (tmp >= 2) {
            density = 2f;
        } else {
            density = tmp;
        }
        getViews(view);
        // These scale the base values 200 and 174 by density, e.g. density 1.5 gives 300 and
        // 261.
        axis_lenght = 200 * density;
        axis_separation = 174 * density;
        frg = this;
    }

    @Override
    public void toggleViews(Boolean enable) {
        // Only the delete and tyre-type buttons follow the editable flag. loadData passes
        // isEditable, or false when no reception is loaded.
        clBorrar.setEnabled(enable);
        clWinter.setEnabled(enable);
    }

    /**
     * RECUPERA LAS REFERENCIAS A LAS VISTAS Y LAS INICIALIZA
     */
    @Override
    public void getViews(View contextView) {

        // Every side bar field is looked up here, and the state setters and listeners below all
        // dereference them, so this must run before them.
        clLeftBar = contextView.findViewById(R.id.rlSideBar);
        clKits = contextView.findViewById(R.id.clKits);
        rlKits = contextView.findViewById(R.id.rlKits);
        clTyres = contextView.findViewById(R.id.clTyres);
        rlTyres = contextView.findViewById(R.id.rlTyres);
        clWinter = contextView.findViewById(R.id.clWinter);
        rlInvierno = contextView.findViewById(R.id.rlInvierno);
        clBorrar = contextView.findViewById(R.id.clBorrar);
        rlBorrar = contextView.findViewById(R.id.rlBorrar);
        clWarningDate = contextView.findViewById(R.id.clWarningDate);
        rlWarningDate = contextView.findViewById(R.id.rlWarningDate);
        clCarool = contextView.findViewById(R.id.clCarool);
        wheels_container = contextView.findViewById(R.id.wheels_container);
        btnKits = contextView.findViewById(R.id.btnKits);
        btnTyres = contextView.findViewById(R.id.btnTyres);
        btnWinter = contextView.findViewById(R.id.btnWinter);
        btnWarningDate = contextView.findViewById(R.id.btnWarningDate);
        btnRemove = contextView.findViewById(R.id.btnRemove);
        vbFirst = contextView.findViewById(R.id.vbFirst);
        vbSecond = contextView.findViewById(R.id.vbSecond);
        vbThird = contextView.findViewById(R.id.vbThird);
        vbFourth = contextView.findViewById(R.id.vbFourth);
        vbLast = contextView.findViewById(R.id.vbLast);

        // Counts the tyre-type options. The count starts at 1 and each of winter, sand and mud set
        // to 1 in Globals adds one; for example, winter and mud give 3. Any count above 1 turns on
        // the pop-up menu.
        int iTyresMenu = 1;

        if (Globals.getvTyresWinter() == 1) {
            iTyresMenu++;
        }
        if (Globals.getvTyresSand() == 1) {
            iTyresMenu++;
        }
        if (Globals.getvTyresMud() == 1) {
            iTyresMenu++;
        }

        bShowTyresMenu = (iTyresMenu > 1);
        if (iTyresMenu == 0) {
            clWinter.setVisibility(View.GONE);
        } else {
            clWinter.setVisibility(View.VISIBLE);
        }

        // The cast assumes the host activity is MainActivity.
        if(((MainActivity)getActivity()).is600dp) b600=true;
        rlMenuTyresWinter = contextView.findViewById(R.id.rlMenuTyresWinter);
        rlMenuTyresSand = contextView.findViewById(R.id.rlMenuTyresSand);
        rlMenuTyresMud = contextView.findViewById(R.id.rlMenuTyresMud);
        rlMenuTyresAllSeasons = contextView.findViewById(R.id.rlMenuTyresAllSeasons);

        // Each optional menu row and its separator view are shown or hidden together, so no
        // separator is left without its row.
        if (Globals.getvTyresWinter() == 1) {
            rlMenuTyresWinter.setVisibility(View.VISIBLE);
            vbFirst.setVisibility(View.VISIBLE);
        } else {
            rlMenuTyresWinter.setVisibility(View.GONE);
            vbFirst.setVisibility(View.GONE);
        }
        if (Globals.getvTyresSand() == 1) {
            rlMenuTyresSand.setVisibility(View.VISIBLE);
            vbSecond.setVisibility(View.VISIBLE);
        } else {
            rlMenuTyresSand.setVisibility(View.GONE);
            vbSecond.setVisibility(View.GONE);
        }
        if (Globals.getvTyresMud() == 1) {
            rlMenuTyresMud.setVisibility(View.VISIBLE);
            vbThird.setVisibility(View.VISIBLE);
        } else {
            rlMenuTyresMud.setVisibility(View.GONE);
            vbThird.setVisibility(View.GONE);
        }

        tvBtnInvierno = contextView.findViewById(R.id.tvBtnInvierno);
        // Without the pop-up menu, a tap toggles the first enabled type in the order winter, sand,
        // mud. With the menu, a tap shows or hides it.
        clWinter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!bShowTyresMenu) {
                    if(Globals.getvTyresWinter() == 1) {
                        setInviernoState(!bInvierno);
                        bInvierno = !bInvierno;
                    } else if (Globals.getvTyresSand() == 1) {
                        setMenuTyresState(!bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                        bSand = !bSand;
                    } else if (Globals.getvTyresMud() == 1) {
                        setMenuTyresState(!bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                        bMud = !bMud;
                    }
                    bAllSeasons = !bAllSeasons;
                } else {
                    if (llMenuTyres.getVisibility() == View.INVISIBLE) {
                        llMenuTyres.setVisibility(View.VISIBLE);
                        // Two made-up scroll events make onScrollChanged recompute the header and
                        // footer and move the menu to clWinter's current screen position. Because
                        // t is 0 in the last call, the header ends up hidden.
                        onScrollChanged(svItemsContainer, 1, 1, 0, 0);
                        onScrollChanged(svItemsContainer, 0, 0, 1, 1);
                    } else {
                        llMenuTyres.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        tvBtnMenuTyresWinter = contextView.findViewById(R.id.tvBtnMenuTyresWinter);
        tvBtnMenuTyresSand = contextView.findViewById(R.id.tvBtnMenuTyresSand);
        tvBtnMenuTyresMud = contextView.findViewById(R.id.tvBtnMenuTyresMud);
        tvBtnMenuTyresAllSeasons = contextView.findViewById(R.id.tvBtnMenuTyresAllSeasons);

        // Resizes each menu row's top icon before the rows are used.
        changeViewDrawable(tvBtnMenuTyresWinter);
        changeViewDrawable(tvBtnMenuTyresSand);
        changeViewDrawable(tvBtnMenuTyresMud);
        changeViewDrawable(tvBtnMenuTyresAllSeasons);

        // Each menu row first clears all four rows, then toggles its own flag, clears the other
        // three flags and hides the menu, so at most one type stays selected. Clearing first lets
        // the final setMenuTyresState call decide the main button's icon and title.
        rlMenuTyresWinter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setMenuTyresState(!bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                bInvierno = !bInvierno;
                bSand = false;
                bMud = false;
                bAllSeasons = false;
                llMenuTyres.setVisibility(View.INVISIBLE);
            }
        });
        rlMenuTyresSand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setMenuTyresState(!bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                bSand = !bSand;
                bInvierno = false;
                bMud = false;
                bAllSeasons = false;
                llMenuTyres.setVisibility(View.INVISIBLE);
            }
        });
        rlMenuTyresMud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setMenuTyresState(!bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                bMud = !bMud;
                bInvierno = false;
                bSand = false;
                bAllSeasons = false;
                llMenuTyres.setVisibility(View.INVISIBLE);
            }
        });
        rlMenuTyresAllSeasons.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                disableMenuTyresState();
                setMenuTyresState(!bAllSeasons, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
                bAllSeasons = !bAllSeasons;
                bInvierno = false;
                bSand = false;
                bMud = false;
                llMenuTyres.setVisibility(View.INVISIBLE);
            }
        });

        // The external app button is shown only when Globals enables it for this activity.
        if (Globals.getvCarool(getActivity()) == 1) {
            clCarool.setVisibility(View.VISIBLE);
        } else {
            clCarool.setVisibility(View.GONE);
        }
        // Checks that the external app's package is installed. If it is missing a message is
        // shown; otherwise openCaroolApp starts it.
        clCarool.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.isPackageInstalled(getActivity(), "com.carooltruck")) {
                    Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
                } else {
                    openCaroolApp();
                }
            }
        });
        clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));

        clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getMainActivity(this), btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));

        // openfirst stops repeated taps from stacking dialogs. The open pop-up menu is closed
        // before the dialog appears.
        clBorrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (openfirst) {
                    openfirst = false;
                    if (bShowTyresMenu && llMenuTyres.getVisibility() == View.VISIBLE)
                        llMenuTyres.setVisibility(View.INVISIBLE);
                    showDeleteDialog();
                }
            }
        });

        tvBtnWarningDate = contextView.findViewById(R.id.tvBtnWarningDate);
        tvBtnKits = contextView.findViewById(R.id.tvBtnKits);
        // The current state is saved into the main activity's reception before switching to the
        // kits screen so edits here are kept. The value 3 is passed to showKitsTipo as it stands.
        clKits.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bShowTyresMenu && llMenuTyres.getVisibility() == View.VISIBLE)
                    llMenuTyres.setVisibility(View.INVISIBLE);
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Kits ", Globals.getvUser(), "MultiTyresBusFragment"),
                        "MultiTyresBusFragment", Utils.getMainActivity(MultiTyresBusFragment.this), Utils.getMainActivity(MultiTyresBusFragment.this));
                saveData();
                Utils.getMainActivity(frg).showKitsTipo(3);
            }
        });

        tvBtnTyres = contextView.findViewById(R.id.tvBtnTyres);
        // Same order as the kits button: close the menu, log, save, then switch to the tyres
        // screen.
        clTyres.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(bShowTyresMenu && llMenuTyres.getVisibility() == View.VISIBLE)
                    llMenuTyres.setVisibility(View.INVISIBLE);
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Tyres ", Globals.getvUser(), "MultiTyresBusFragment"),
                        "MultiTyresBusFragment", Utils.getMainActivity(MultiTyresBusFragment.this), Utils.getMainActivity(MultiTyresBusFragment.this));
                saveData();
                Utils.getMainActivity(frg).showTyres();
            }
        });

        clTyres.setVisibility(View.VISIBLE);
        // The Globals flag blocks a second date picker until onActivityResult sets it back to
        // true. With no stored date the picker opens on today plus 30 days, formatted by Utils,
        // and it also receives the code 75 and whether the reception is editable.
        clWarningDate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(bShowTyresMenu && llMenuTyres.getVisibility() == View.VISIBLE) llMenuTyres.setVisibility(View.INVISIBLE);
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent i = new Intent(getActivity(), DateSelector.class);
                    Bundle b = new Bundle();
                    b.putBoolean("VISIBLEBORRAR", true);
                    String date = sFechaAviso;
                    if (date.equals("")) {
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, 30); // sumarle 30 dias
                        Date currentDateAndTime = cal.getTime();
                        date = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), currentDateAndTime);
                    }
                    b.putString("fecha", date);
                    b.putString("title", getString(R.string.title_fecha_aviso));
                    b.putInt("code", 75);
                    b.putBoolean("editable", recepcion_obj.isEditable());
                    i.putExtras(b);
                    startActivityForResult(i, Globals.CODE_DATE_SELECTOR);
                }
            }
        });


        Utils.getScreenAspectRatio(Utils.getMainActivity(this));

        llMenuTyres = contextView.findViewById(R.id.llMenuTyres);
        // Side bar items take the per-item height from Utils minus 1 pixel. When that height is 0
        // or less, the inflated layout parameters are kept.
        int itemHeight = Utils.getItemHeight(Utils.getMainActivity(this)) - 1;
        int itemWidth = Utils.getItemWidth(Utils.getMainActivity(this));
        if (itemHeight > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            clKits.setLayoutParams(params);
            clKits.requestLayout();
            clTyres.setLayoutParams(params);
            clTyres.requestLayout();
            clWinter.setLayoutParams(params);
            clWinter.requestLayout();
            clWarningDate.setLayoutParams(params);
            clWarningDate.requestLayout();
            clWinter.setLayoutParams(params);
            clWinter.requestLayout();
            clCarool.setLayoutParams(params);
            clCarool.requestLayout();
            clBorrar.setLayoutParams(params);
            clBorrar.requestLayout();
        }

        // The side bar gets the main activity's bar height.
        ConstraintLayout.LayoutParams paramsSideBar = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
        paramsSideBar.height = Utils.getMainActivity(this).getBarHeight();
        clLeftBar.setLayoutParams(paramsSideBar);
        // Menu rows are made shorter by the separator line's size, so a row plus its separator
        // spans one side bar item.
        itemHeight -= (int) getResources().getDimension(R.dimen.MenuDimensionLine);

        ConstraintLayout.LayoutParams mainparam = (ConstraintLayout.LayoutParams) rlMenuTyresAllSeasons.getLayoutParams();
        mainparam.width = itemWidth;
        mainparam.height = itemHeight;

        llMenuTyres.setMinWidth(itemWidth);
        llMenuTyres.setMinHeight(itemHeight);
        rlMenuTyresWinter.setMinHeight(itemHeight);
        rlMenuTyresWinter.setMinWidth(itemWidth);
        rlMenuTyresSand.setMinHeight(itemHeight);
        rlMenuTyresSand.setMinWidth(itemWidth);
        rlMenuTyresMud.setMinWidth(itemWidth);
        rlMenuTyresMud.setMinHeight(itemHeight);
        rlMenuTyresAllSeasons.setLayoutParams(mainparam);
        rlMenuTyresAllSeasons.requestLayout();

        // Puts the menu just below the first item, 5 dp lower; later scroll events move it to
        // follow clWinter.
        changeMenuTyresYPosition(itemHeight);

        svFooter = contextView.findViewById(R.id.svFooter);
        svHeader = contextView.findViewById(R.id.svHeader);
        if (iTyresMenu == 0) {
            svFooter.setVisibility(View.GONE);
            svHeader.setVisibility(View.GONE);
        }

        svItemsContainer = contextView.findViewById(R.id.svItemsContainer);
        // Scrolling the side bar calls onScrollChanged, which updates the header and footer images
        // and the menu position.
        svItemsContainer.setScrollViewListener(this);
        tvAddAxel = contextView.findViewById(R.id.tvAddAxel);
        tvAddAxel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabled until the add request ends. syncDone or catchHandlerMessage turns it
                // back on.
                v.setEnabled(false);
                // Two sentences about this step are already in the comment just above this line.
                addAxel();
            }
        });

        // The add icon is tinted with the secondary colour and sized at 32 times density pixels;
        // for example, density 2 gives 64 px.
        Resources resources = getActivity().getResources();
        Drawable drawable = resources.getDrawable(R.drawable.add);
        drawable.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
        drawable.setBounds(0, 0, (int) (32 * density), (int) (32 * density));
        tvAddAxel.setCompoundDrawables(drawable, null, null, null);
        tvAddAxel.setCompoundDrawablePadding(4);
        changeIconsSize();
        setBrandColor();
    }

    /**
     * Load data saved
     */
    @Override
    public void loadData() {
        // initializeData resets the buttons first, so a reception without values shows nothing
        // selected.
        initializeData();
        bLoading = true;
        // Data is read only when there is a vehicle with a positive id and a reception with a
        // non-empty id; otherwise the buttons are disabled.
        if (mat_obj != null && mat_obj.getId() > 0 && recepcion_obj != null && !recepcion_obj.getId().equalsIgnoreCase("")) {
            toggleViews(recepcion_obj.isEditable());
            // One stored code drives all four flags: 1 winter, 2 sand, 3 mud, 4 all seasons. Any
            // other value leaves all of them false.
            bInvierno = (recepcion_obj.getInvierno() == 1);
            bSand = (recepcion_obj.getInvierno() == 2);
            bMud = (recepcion_obj.getInvierno() == 3);
            bAllSeasons = (recepcion_obj.getInvierno() == 4);

            sFechaAviso = Utils.getStringFromDateTime(recepcion_obj.getFechaAviso());

            // The kits button is only marked here, since initializeData has already cleared it.
            if (recepcion_obj.getRuedasKitsSelected() == 1) {
                setKitsState(true);
            }

            setInviernoState(bInvierno);
            setTyresState(recepcion_obj.getTyresSelected() == 1);
            // The warning date button is marked when the stored date is non-empty.
            setWarningDateState(recepcion_obj.getFechaAviso().compareTo("") != 0);

            // With the menu, all four rows are set from the flags. Unselected rows reset the main
            // button to the default wheel, so it is set once more for the first selected type. For
            // example, with bMud true the last row call leaves the default icon, and the mud
            // branch then puts the mud icon back.
            if (bShowTyresMenu) {
                setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                setMenuTyresState(bAllSeasons, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
                if (Globals.getvTyresWinter() == 1 && bInvierno) {
                    setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                } else if (Globals.getvTyresSand() == 1 && bSand) {
                    setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                } else if (Globals.getvTyresMud() == 1 && bMud) {
                    setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                } else if (bAllSeasons) {
                    setMenuTyresState(bAllSeasons, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
                } else {
                    // With no type selected, the main button shows the default wheel icon, picking
                    // the smaller variant in the 600 dp layout.
                    if (b600) {
                        setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda_7), getString(R.string.title_btn_tyres_special));
                    } else {
                        setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                    }
                }
            } else if (Globals.getvTyresWinter() == 1) {
                setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
            } else if (Globals.getvTyresSand() == 1) {
                setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
            } else if (Globals.getvTyresMud() == 1) {
                setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
            } else {
                if (((MainActivity) getActivity()).is600dp) {
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda_7), getString(R.string.title_btn_tyres_special));
                } else {
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }
            }

            loadWheels();

        } else toggleViews(false);
        bLoading = false;
    }

    @Override
    public void initializeData() {
        // Only bInvierno is cleared here; the other flags keep their values until loadData reads
        // them from the reception.
        bInvierno = false;
        setInviernoState(false);
        setKitsState(false);
        setTyresState(false);
        setWarningDateState(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves every time the fragment stops, including when another activity covers it.
        saveData();
    }

    @Override
    public void saveData() {
        if (!bSave) {
            return;
        }
        if (Utils.getMainActivity(frg) == null) {
            return;
        }
        // The warning date is written before the tyre-type code.
        saveTyresStatusData();

        // Marks data as changed on the first flag that disagrees with the stored code. For
        // example, with stored code 1 and only bSand true, the winter check already differs.
        if (bInvierno != (Utils.getMainActivity(frg).recepcion.getInvierno() == 1))//Hasta ahora no se ha actualizado si checkbox ha cambiado
        {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bSand != (Utils.getMainActivity(frg).recepcion.getInvierno() == 2)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bMud != (Utils.getMainActivity(frg).recepcion.getInvierno() == 3)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bAllSeasons != (Utils.getMainActivity(frg).recepcion.getInvierno() == 4)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        }
        // Writes one code in the same order winter, sand, mud, all seasons, or 0 when none is set.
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
        // Also records whether every non-spare wheel has its dimensions filled in.
        Utils.getMainActivity(frg).recepcion.setTyreDataFilled(checkTyreDimensionsInputs());
    }

    /**
     * Guarda los datos de ruedas
     */
    public void saveTyresStatusData() {
        // Skipped while loadData runs, so a save during loading cannot write the date back.
        if (!bLoading) {
            //Actualiza la fecha de aviso
            Utils.getMainActivity(this).recepcion.setFechaAviso(sFechaAviso);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. On Android this runs after onActivityResult, so the view is
        // refreshed after returning from WheelData or the date picker.
        loadData();
    }

    /**
     * The parameter hides the field of the same name; this only colours the button and its icon,
     * and the caller updates the flag.
     */
    private void setInviernoState(Boolean bInvierno) {

        if (bInvierno) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

        }
    }

    /**
     * Selecting only changes colours. Clearing also enables the button only when the reception
     * reports kits available as 1, and tints the icon grey when they are not.
     */
    private void setKitsState(Boolean bKits) {
        if (bKits) {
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
     * Same scheme as setKitsState, but the button counts as available when the available-tyres
     * value is above 0.
     */
    private void setTyresState(Boolean bTyres) {
        if (bTyres) {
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
     * Colours the warning date button only; the date itself lives in sFechaAviso.
     */
    public void setWarningDateState(Boolean bDate) {
        if (bDate) {
            clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Yes resets the tyre values on the reception object and redraws the wheels. Both buttons set
     * openfirst back so the delete button works again.
     */
    private void showDeleteDialog() {
        // Add the buttons
        DialogInterface.OnClickListener dialogClickOK = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                recepcion_obj.resetTyresValues();
                loadWheels();
                dialog.cancel();
            }
        };
        DialogInterface.OnClickListener dialogClickNo = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };

        Utils.showTwoButtonsMessage(Utils.getMainActivity(this), getString(R.string.title_confirm_delete_datos_ruedas), getString(R.string.si), dialogClickOK, getString(R.string.no), dialogClickNo, false);
    }

    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int l, int t, int oldl, int oldt) {

        // Compares the bottom of the last child with the bottom of the visible area; a difference
        // of 0 means the end is reached, so the footer hides. For example, a bottom of 1200 with
        // height 800 and scrollY 400 gives 0.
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
        // The header shows once the content is scrolled away from the top.
        if (t > 0) {
            if (svHeader != null) {
                svHeader.setVisibility(View.VISIBLE);
            }
        } else {
            if (svHeader != null) {
                svHeader.setVisibility(View.GONE);
            }
        }
        // If the type button or the tyres button is gone, both scroll hints are hidden whatever
        // the position.
        if(clWinter.getVisibility()== View.GONE ||clTyres.getVisibility()== View.GONE){
            svFooter.setVisibility(View.GONE);
            svHeader.setVisibility(View.GONE);
    }
        // The menu follows clWinter: its Y is clWinter's screen Y minus the main activity's header
        // height, so 500 with a 120 header gives 380.
        int[] location = new int[2];
        clWinter.getLocationOnScreen (location);

        llMenuTyres.setY(location[1]-Utils.getMainActivity(this).getHeaderHeight());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these six values are kept; the rest is rebuilt by loadData on resume.
        outState.putBoolean("bInvierno", bInvierno);
        outState.putString("tyreBrand", tyreBrand);
        outState.putParcelableArrayList("tyreBrands", tyreBrands);
        outState.putBoolean("bLoadingTyreValues", bLoadingTyreValues);
        outState.putFloat("aspectRatio", aspectRatio);
        outState.putString("sFechaAviso", sFechaAviso);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the values from onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null) {
            bInvierno = savedInstanceState.getBoolean("bInvierno");
            tyreBrand = savedInstanceState.getString("tyreBrand");
            tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
            bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");
            sFechaAviso = savedInstanceState.getString("sFechaAviso");
        }
    }

    private void changeMenuTyresYPosition(float height) {
        // Y is the given height plus 5 dp converted to pixels.
        llMenuTyres.setY(height + Utils.convertDpToPixel(5f, getActivity()));
    }

    /**
     * Selected: the row is tinted and the main button takes the row's icon and title. Unselected:
     * the row turns grey, and the main button gets the default wheel and title when the menu
     * exists, or else the passed icon and title. The row's top icon is tinted with the secondary
     * colour in both cases.
     */
    private void setMenuTyresState(Boolean state, ConstraintLayout constraintLayout, TextView tvButton, Drawable background, String title) {
        if (state) {
            constraintLayout.setBackgroundColor(selectedColor);
            Drawable drawable = tvButton.getCompoundDrawables()[1];
            if (drawable != null) {
                drawable.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }
            setMainMenuTyresState(true, background, title);
        } else {
            constraintLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Drawable drawable = tvButton.getCompoundDrawables()[1];
            if (drawable != null) {
                drawable.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }
            if (bShowTyresMenu) {
                setMainMenuTyresState(state, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            } else {
                setMainMenuTyresState(state, background, title);
            }
        }
    }

    private void disableMenuTyresState() {
        // Passes a null icon and an empty title. With the menu these are replaced by the default
        // wheel; without it the main button keeps its image and its title becomes empty.
        setMenuTyresState(false, rlMenuTyresWinter, tvBtnMenuTyresWinter, null, "");
        setMenuTyresState(false, rlMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState(false, rlMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState(false, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
    }

    private void setMainMenuTyresState(boolean state, Drawable background, String title) {
        // The title is always set. A null icon leaves the current image in place.
        tvBtnInvierno.setText(title);
        if (background != null) {
            float w = Utils.getTabletWidth(getActivity());
            // For tablet widths from 600 up to but not including 720, the icon is forced to 50 by
            // 50 px; otherwise it keeps its intrinsic size.
            if(w < 720f && w >= 600f){
                background.setBounds(0, 0, 50, 50);
            }
            else {
                int height = background.getIntrinsicHeight();
                background.setBounds(0, 0, background.getIntrinsicWidth(), height);
            }
            btnWinter.setImageDrawable(background);
        }
        if (state) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the fragment pauses.
        Utils.forceHideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle b;
        // The tap guard is cleared whatever the result. On OK with a wheel list, the list replaces
        // the reception's wheels, is sent to the update handler and is redrawn.
        if (requestCode == Globals.CODE_WHEEL_DATA) {
            tyre_data_shown = false;

            if (resultCode == Activity.RESULT_OK) {
                // Se cierra la ventana, se actualizan las ruedas
                if (data != null) {
                    b = data.getExtras();
                    if (b != null) {

                        ArrayList<WFWheel> wh = b.getParcelableArrayList("wheels");
                        if (wh != null) {
                            recepcion_obj.setWheels(wh);
                            updateWheels();
                            loadWheels();
                        }
                    }
                }
            }
        } else if (requestCode == Globals.CODE_DATE_SELECTOR) {
            // The picker guard is re-armed first, even when the reception is not editable.
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (recepcion_obj.isEditable()) {
                // On OK the new date goes into the field and the reception, data is marked changed
                // and the button is marked.
                if (resultCode == Activity.RESULT_OK) {
                    // Se cierra la ventana activando el check
                    if (data != null) {
                        b = data.getExtras();
                        if (b != null) {
                            sFechaAviso = b.getString("fecha");
                            Utils.getMainActivity(frg).recepcion.setFechaAviso(sFechaAviso);
                            Utils.getMainActivity(frg).setDataHasChanged(true);
                            setWarningDateState(true);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On cancel, when "VACIO" is false or missing and no date came back, the
                    // button only reflects whether a date is already stored. When "VACIO" is true
                    // nothing changes here.
                    if (data != null) {
                        b = data.getExtras();
                        if (b != null) {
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
    }

    private void loadWheels() {
        // Before the root view is laid out it has no size to draw to, so the drawing runs once the
        // layout has given it one.
        if (wheels_container.getRootView().getWidth() == 0) {
            wheels_container.post(new Runnable() {
                @Override
                public void run() {
                    loadWheels();
                }
            });
            return;
        }
        // Clears the views, the image map and the maxima, so every call rebuilds the drawing from
        // scratch.
        wheels_container.removeAllViews();
        wheelsImages.clear();
        max_axel = -1;
        max_position = 0;
        ArrayList<Integer> axelles = new ArrayList<>();

        View v_top = new View(getActivity());
        v_top.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus_tyres_top));

        // The bus drawing fills two thirds of the root view at the origin; for example, a 1200 by
        // 1920 root gives 800 by 1280.
        tmp_width=(int) (wheels_container.getRootView().getWidth()/1.5);
        tmp_height=(int) (wheels_container.getRootView().getHeight()/1.5);
        wheels_container.addView(v_top, new EAbsoluteLayout.LayoutParams(tmp_width, tmp_height, 0, 0));
        int len = recepcion_obj.getWheels().size();

        //controlamos cual es la rueda con el número de posición mayor
        for (int i = 0; i < len; i++) {
            WFWheel wh = recepcion_obj.getWheels().get(i);
            if (wh.getType() != 1) {
                if(wh.getType()==0 && wh.getPosition()>max_position) max_position=wh.getPosition();
                if (wh.getAxel() > max_axel) max_axel = wh.getAxel();
                wh.setSlot((short)0);
            }
        }

        //pintamos los ejes de parte a parte
        for (int i = 0; i < len; i++) {
            WFWheel wh = recepcion_obj.getWheels().get(i);
            if (wh.getType() == 0) {
                if(!axelles.contains((int)wh.getAxel()))
                {
                    axelles.add((int)wh.getAxel());
                    addAxelView((int)wh.getAxel(),wh.getPosition());
                }
                addWheelView(wh);
            }
        }

        // Adding an axle is offered only when editable and the highest axle is below 2, so axles
        // go up to index 2. With no wheels, max_axel is -1 and the button shows.
        if (recepcion_obj.isEditable()) {
            if (max_axel >= 2) {
                tvAddAxel.setVisibility(View.GONE);
            } else {
                tvAddAxel.setVisibility(View.VISIBLE);
            }
        } else {
            tvAddAxel.setVisibility(View.GONE);
        }
        wheels_container.invalidate();
    }

    private void addWheelView(WFWheel wh) {
        ImageView iv = createImageView(getActivity());
        if (iv == null) return;
        // Wheels at position 2 or above are not drawn and never enter the map, so they cannot be
        // tapped.
        if(wh.getPosition()>=2)return;
        // Status 0, 1 and 2 pick the green, orange and red wheel; any other status keeps the
        // normal wheel.
        if (wh.getStatus() == 0) {
            iv.setImageResource(R.drawable.rueda_green);
        } else if (wh.getStatus() == 1) {
            iv.setImageResource(R.drawable.rueda_orange);
        } else if (wh.getStatus() == 2) {
            iv.setImageResource(R.drawable.rueda_red);
        }
        iv.setOnClickListener(this);
        // Size comes from the drawable; in the 600 dp layout the width is scaled by b600Offset.
        int wt = iv.getDrawable().getIntrinsicWidth();
        int ht = iv.getDrawable().getIntrinsicHeight();
        if(b600){
            wt *=b600Offset;
        }
        // Each step in position moves the wheel by its height plus 6 pixels.
        double x = wt;
        double y = ht + 6;
        double ty;
        // ty starts 14 px above the vertical centre of the bus drawing.
        ty = (int) (tmp_height / 2) - 14;
        // Base x per axle. For example, width 60 on axle 1 gives 60 + 350 * 2 = 760, or 60 + 170 *
        // 2 = 400 when aspectRatio is at most 1.5.
        if (wh.getAxel() == 0) {
            x = wt + 80;
        } else if (wh.getAxel() == 1) {
            x = wt + (wt + 290) * 2;
            if (aspectRatio <= 1.5) {
                x = wt + (wt + 110) * 2;
            }
        } else if (wh.getAxel() == 2) {
            x = wt + (wt + 80) * wh.getAxel();
            if (aspectRatio <= 1.5) {
                x = wt + (wt + 15) * 2;
            }
        }
        // The 600 dp layout overrides x and sets axis_lenght to density times 160. For example,
        // width 54 on axle 1 gives 54 + 214 * 2 = 482.
        if(b600){
            axis_lenght = density * 160;
            if (wh.getAxel() == 0) {
                x = wt +30;
            }
            else if (wh.getAxel() == 1) {
                x = wt + (wt + 160) * 2;
            } else if (wh.getAxel() == 2) {
                x = wt + (wt - 5) * wh.getAxel();
            }
        }
        else if (aspectRatio >= 1.7) {

            if (wh.getAxel() == 0) {
                x = wt + 20;
            } else if (wh.getAxel() == 1) {
                x = wt + (wt + 180) * 2;
            } else if (wh.getAxel() == 2) {
                x = wt + wt* wh.getAxel() + 75;
            }
        } else {
            // Other ratios are overridden only on screens at most 1024 wide; wider screens keep
            // the base x.
            if(Utils.getScreenWidth(getActivity())<=1024f) {
                if (wh.getAxel() == 0) {
                    x = wt + 15 ;
                } else if (wh.getAxel() == 1) {
                    x = wt + (wt + 120) * 2;
                } else if (wh.getAxel() == 2) {
                    x = wt + wt * wh.getAxel();
                }
            }
        }
        // Side 0 goes below the centre line and the other side above it, first by half the axle
        // length and then by one step per position. For example, a height of 1280, an axle length
        // of 400 and a wheel 50 high give 640 - 14 + 200 = 826 for position 0 and 882 for position
        // 1, or 370 for position 1 on the other side.
        if (wh.getSide() == 0) {
            if (wh.getPosition() == 0) {
                ty += axis_lenght/2;
            } else if (wh.getPosition() > 0) {
                ty += axis_lenght/2;
            }
            y = ty + y * wh.getPosition();
        } else {
            if (wh.getPosition() == 0) {
                ty -= axis_lenght/2;
            } else if (wh.getPosition() > 0) {
                ty -= axis_lenght/2;
            }
            y = ty - y * wh.getPosition();
        }
        // In the 600 dp layout the box is 105 px wide, while x was worked out with the scaled
        // width.
        if(b600){
            wt = 105;
        }
        wheels_container.addView(iv, new EAbsoluteLayout.LayoutParams(wt, ht,(int) x, (int) y));
        wheelsImages.put(iv, wh);

        // A label with depth and pads formatted by Utils fills the same box as the wheel image;
        // only the image is mapped for taps.
        TextView tv= new TextView(getActivity());
        tv.setText(Utils.getDoubleFormat(String.valueOf(wh.getDepth()))+"/"+Utils.getDoubleFormat(String.valueOf(wh.getPads())));
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER_VERTICAL+Gravity.CENTER_HORIZONTAL);
        wheels_container.addView(tv, new EAbsoluteLayout.LayoutParams(wt, ht,(int) x, (int) y));

    }

    private void addAxelView(Integer axelle, short position) {
        // This wheel image is used only to measure the drawable; the method adds only the plus and
        // minus buttons to the container.
        ImageView iv = createImageView(getActivity());

        int wt = iv.getDrawable().getIntrinsicWidth();
        int ht = iv.getDrawable().getIntrinsicHeight();
        if(b600){
            wt *=b600Offset;
        }
        // x follows the same axle branches as addWheelView. It differs by this default, by the 6
        // px shift left in the last two branches, and by axle 2 in the 600 dp layout, which drops
        // the -5.
        double x = wt + (wt / 2) - 3;
        if(axelle==0) {
            x = wt + 80;
        }
        if(axelle==1) {
            x = wt + (wt + 290) * 2;
            if (aspectRatio <= 1.5) {
                x = wt + (wt + 110) * 2;
            }
        } else if (axelle==2) {
            x = wt + (wt + 80) * axelle;
            if (aspectRatio <= 1.5) {
                x = wt + (wt + 15) * 2;
            }
        }
        if(b600) {
            axis_lenght = density * 140;
            if (axelle == 0) {
                x=wt+30;
            } else if (axelle == 1) {
                x = wt +  (wt + 160) * 2;
            } else if (axelle == 2) {
                x = wt + wt * axelle;
            }
        }
        else if (aspectRatio >= 1.7) {
            if (axelle == 0) {
                x = wt + 20 ;
            } else if (axelle == 1) {
                x = wt + (wt + 180) * 2;
            } else if (axelle == 2) {
                x = wt + wt * axelle + 75;
            }

            x -=6;
        } else {
            if(Utils.getScreenWidth(getActivity())<=1024f){
                if (axelle == 0) {
                    x = wt + 15;
                } else if (axelle == 1) {
                    x = wt + (wt + 120) * 2;
                } else if (axelle == 2) {
                    x = wt + wt * axelle;
                }
                x -=6;
            }
        }

        // Plus and minus buttons appear only when the reception is editable.
        if (recepcion_obj.isEditable())
        {
            // A plus button is added only when the first wheel met on this axle is at position 0
            // and the axle's highest position is 2 or less. With an axle length of 400 and an icon
            // 40 high, n is 200 - 20 + 40 = 220, so y is 640 - 110 = 530 for a drawing 1280 high.
            if (position < 1) {
                ImageView iv_add = new ImageView(getActivity());
                iv_add.setScaleType(ImageView.ScaleType.CENTER);
                iv_add.setImageResource(R.drawable.ruedas_selector_add);
                iv_add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The shared flag and the disabled view stop repeated add or delete taps
                        // until the handler reports back.
                        if(addDelWheelAxel_acces) {
                            addDelWheelAxel_acces = false;
                            v.setEnabled(false);
                            addWheelAxel(axelle);
                        }
                    }
                });

                int wit = iv_add.getDrawable().getIntrinsicWidth();
                int hit = iv_add.getDrawable().getIntrinsicHeight();
                int n = (int) axis_lenght / 2 - hit / 2 + hit;
                int sep=30;
                if(getAxelMaxPosition(axelle.shortValue())<=2) {
                    wheels_container.addView(iv_add, new EAbsoluteLayout.LayoutParams(wit, hit, (int) x + sep, tmp_height / 2 - n / 2));
                }


            }

            // The minus button is hidden for axle 0 when it has nothing beyond position 0, and for
            // axle 1 when it is the highest axle with nothing beyond position 0. For example, axle
            // 0 with positions 0 and 1 shows it.
            if((axelle!=0 || getAxelMaxPosition(axelle.shortValue())!=0)&& (!(axelle==1 && max_axel==1 && getAxelMaxPosition(axelle.shortValue())==0))) {
                ImageView iv_minus = new ImageView(getActivity());
                iv_minus.setScaleType(ImageView.ScaleType.CENTER);
                iv_minus.setImageResource(R.drawable.ruedas_selector_minus);
                iv_minus.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(addDelWheelAxel_acces) {
                            addDelWheelAxel_acces = false;
                            v.setEnabled(false);
                            deleteWheelAxel(axelle);
                        }
                    }
                });
                int wit = iv_minus.getDrawable().getIntrinsicWidth();
                int hit = iv_minus.getDrawable().getIntrinsicHeight();
                // With an axle length of 400 and an icon 40 high, n is 200 + 20 - 40 = 180,
                // reduced by 20 in the 600 dp layout and by 30 at aspect ratios up to 1.5. y then
                // lies n / 2 below the centre, so 730 for a drawing 1280 high.
                int n = (int) axis_lenght / 2 + hit / 2 - hit;
                int sep=30;
                if(b600)n-=20;
                if(aspectRatio<=1.5)n-=30;

                wheels_container.addView(iv_minus, new EAbsoluteLayout.LayoutParams(wit, hit, (int) x + sep, tmp_height / 2 + n / 2));
            }
        }
    }

    @NonNull
    private static ImageView createImageView(Context context) {
        ImageView imageView;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.rueda_normal);
        return imageView;
    }

    @Override
    public void onClick(View view) {
        WFWheel wh;
        // Once set, further wheel taps are ignored until the WheelData result clears the flag.
        if(tyre_data_shown) return;
        tyre_data_shown=true;
        wh = wheelsImages.get(view);
        if(wh!=null)openWheelData(wh);
    }

    /**
     * Sends the layout flag, the tapped wheel's axle and the whole wheel list. WheelData's edited
     * list comes back under "wheels" in onActivityResult.
     */
    public void openWheelData(WFWheel wh){
        Intent i = new Intent(getActivity(), WheelData.class);
        Bundle b = new Bundle();
        if(((MainActivity)getActivity()).is600dp) b.putBoolean("B600",true);
        else  b.putBoolean("B600",false);
        b.putShort("axel", wh.getAxel());
        b.putParcelableArrayList("wheels", recepcion_obj.getWheels());
        i.putExtras(b);
        startActivityForResult(i, Globals.CODE_WHEEL_DATA);
    }

    private void addAxel() {
        // The next axle index follows the current highest: -1 gives 0 and 1 gives 2.
        addWheelAxel(max_axel + 1);
    }

    private void addWheelAxel(Integer axelle) {
        // The reception id is parsed with Long.parseLong, which throws for text that is not a
        // number. The source is 0, and the result comes back to this fragment through syncDone or
        // catchHandlerMessage.
        handlerWFWheelAdd = new SyncHandlerWFWheelAdd(getActivity(), frg);
        handlerWFWheelAdd.setAxel(axelle.shortValue());
        handlerWFWheelAdd.setRefId(Long.parseLong(recepcion_obj.getId()));
        handlerWFWheelAdd.setSource((short) 0);
        handlerWFWheelAdd.start();
    }

    private void deleteWheelAxel(Integer axelle) {
        handlerWFWheelDelete = new SyncHandlerWFWheelDelete(getActivity(), frg);
        handlerWFWheelDelete.setAxel(axelle.shortValue());
        handlerWFWheelDelete.setRefId(Long.parseLong(recepcion_obj.getId()));
        handlerWFWheelDelete.setSource((short) 0);
        // The delete targets the axle's highest position; for example, an axle with positions 0
        // and 1 sends 1.
        short maxpos = getAxelMaxPosition(axelle.shortValue());
        handlerWFWheelDelete.setPosition(maxpos);
        handlerWFWheelDelete.start();
    }

    private void updateWheels() {
        // Sends the whole current wheel list; syncDone leaves the local list unchanged for this
        // handler.
        handlerWFWheelUpdate = new SyncHandlerWFWheelUpdate(getActivity(), frg);
        handlerWFWheelUpdate.setWheels(recepcion_obj.getWheels());
        handlerWFWheelUpdate.start();
    }

    /**
     * Scans wheels of every type on the axle. It returns 0 both for an empty axle and for one with
     * only position 0.
     */
    private short getAxelMaxPosition(short axelle) {
        short maxpos = 0;

        int len = recepcion_obj.getWheels().size();
        for (int i = 0; i < len; i++) {
            WFWheel wh = recepcion_obj.getWheels().get(i);
            if (wh.getAxel() == axelle) {
                if (wh.getPosition() > maxpos) {
                    maxpos = wh.getPosition();
                }
            }
        }
        return maxpos;
    }

    @Override
    public void syncDone(boolean localhost, SyncHandler handler) {
        // On a local result, the add or delete handler's wheel list replaces the reception's list,
        // the wheels are redrawn and the add-axle button is enabled again.
        if (localhost) {
            if (handler == handlerWFWheelAdd) {
                addDelWheelAxel_acces = true;
                recepcion_obj.setWheels(handlerWFWheelAdd.getWheels());
            } else if (handler == handlerWFWheelDelete) {
                addDelWheelAxel_acces = true;
                recepcion_obj.setWheels(handlerWFWheelDelete.getWheels());
            }
            loadWheels();
            tvAddAxel.setEnabled(true);
        }

        // For any result, the matching handler field is cleared and the tap guards are re-armed,
        // then the main activity's loading indicator is hidden.
        if (handler == handlerWFWheelAdd) {
            addDelWheelAxel_acces = true;
            handlerWFWheelAdd = null;
            tvAddAxel.setEnabled(true);
        } else if (handler == handlerWFWheelDelete) {
            addDelWheelAxel_acces = true;
            handlerWFWheelDelete = null;
        } else if (handler == handlerWFWheelUpdate) {
            handlerWFWheelUpdate = null;
        }
        if (Utils.getMainActivity(this) != null) Utils.getMainActivity(this).hideLoading();
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        // Failure path: the same guards are reset without touching the wheels, and the handler's
        // error text is shown through Utils.
        if (handler == handlerWFWheelAdd) {
            addDelWheelAxel_acces = true;
            handlerWFWheelAdd = null;
            tvAddAxel.setEnabled(true);
        } else if (handler == handlerWFWheelDelete) {
            addDelWheelAxel_acces = true;
            handlerWFWheelDelete = null;
        } else if (handler == handlerWFWheelUpdate) {
            handlerWFWheelUpdate = null;
        }
        Utils.parseHandlerMessage(getActivity(), handler.getErrorMessage());
    }

    @Override
    public void setBrandColor() {
    }

    // mirar de incluir en common utils
    private void changeViewDrawable(TextView textView) {
        // The bounds are set before setCompoundDrawables, which draws with the bounds it is given.
        // The icon is 50 by 50 px in the 600 dp layout and its intrinsic size otherwise; the side
        // and bottom drawables are cleared.
        Drawable drawable = textView.getCompoundDrawables()[1];
        if (drawable != null) {
            if(b600) {
                drawable.setBounds(0, 0, 50, 50);
            }
            else {
                int height = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), height);
            }
        }
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    private void changeIconsSize(){
        // Only for tablet widths from 600 up to but not including 720 are the smaller icons used
        // and the type icon sized from RuedasIconSize; other widths keep the inflated icons.
        float w = Utils.getTabletWidth(getActivity());
        if(w < 720f && w >= 600f){
            btnKits.setImageResource(R.drawable.ruedas_kits_7);
            btnTyres.setImageResource(R.drawable.tyres_kits_7);

            Drawable drawable = btnWinter.getDrawable();
            if (drawable != null) {
                drawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.RuedasIconSize), (int)getResources().getDimension(R.dimen.RuedasIconSize));
            }
            btnWarningDate.setImageResource(R.drawable.tyres_warning_7);
            btnRemove.setImageResource(R.drawable.ruedas_delete_7);
        }
    }

    public boolean checkTyreDimensionsInputs() {
        // true only if there is at least one non-spare wheel and all of them have every dimension filled in
        boolean filled = false;
        for (int i = 0; i < recepcion_obj.getWheels().size(); i++) {
            WFWheel w = ((WFWheel) recepcion_obj.getWheels().get(i));
            if (w.getType() != 1) {
                // Depth, pads, width, aspect ratio and diameter must each be present and nonzero,
                // and the load index and speed rating non-empty. The first wheel that fails ends
                // the scan with false, and an empty list also gives false.
                if (w.getDepth() == null || w.getDepth().doubleValue() == 0.0
                        || w.getPads() == null || w.getPads().doubleValue() == 0.0
                        || w.getWidth() == null || w.getWidth().doubleValue() == 0.0
                        || w.getAspectRatio() == null || w.getAspectRatio().doubleValue() == 0.0
                        || w.getDiameter() == null || w.getDiameter().doubleValue() == 0.0
                        || w.getLoadIndex().equalsIgnoreCase("")
                        || w.getSpeedRating().equalsIgnoreCase("")) {
                    return false;
                }
                filled = true;
            }
        }
        return filled;
    }

    public void setTyreBrands(ArrayList<TyreBrand> tyreBrands) {
        // Keeps the list as given; onSaveInstanceState stores it with the other state.
        this.tyreBrands = tyreBrands;
    }

    /**
     * Opens the CaRool app
     */
    private void openCaroolApp() {
        // Fills an object with the vehicle's plate, make, model and year (cast to short), the
        // country from Globals and the workfile id as text. Gson turns it into JSON, which goes as
        // the "json" extra of a VIEW intent on the app's custom URI; the click handler checks that
        // the package is installed first.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        CaRoolObject obj = new CaRoolObject();
        obj.setLicense(mat_obj.getPlate());
        obj.setLicenseCountry(Globals.getvCountry());
        obj.setMaker(mat_obj.getBrand());
        obj.setModel(mat_obj.getModel());
        obj.setYear((short)mat_obj.getModelYear());
        obj.setExternalId(Long.toString(recepcion_obj.getWorkfileId()));
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        intent.setData(Uri.parse("caroolapp://connected-diagnosis/data"));
        intent.putExtra("json", json);
        startActivity(intent);
    }
}
