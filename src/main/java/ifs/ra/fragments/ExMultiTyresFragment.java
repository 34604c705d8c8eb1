/*
 * Shows a vehicle's wheels as an absolutely positioned drawing, grouped by axle and slot, next to
 * a side bar with buttons for the tyre type, a warning date, clearing tyre data and launching
 * another app. On each resume, loadData copies the tyre type code and the warning date from
 * reparation_obj into fields, repaints the buttons and calls loadWheels to rebuild the drawing.
 * Axle edits start sync handlers with this fragment as delegate, and syncDone or
 * catchHandlerMessage re-arm the tap guards and redraw. On pause and stop, saveData writes the
 * fields back into the activity's reparation.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import ifs.ra.activities.ExActivity;
import ifs.ra.activities.WheelData;
import ifs.ra.common.EAbsoluteLayout;
import ifs.ra.obj.CaRoolObject;
import ifs.ra.obj.CheckDealerType;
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
 * Acts as its own scroll listener, so the tyre menu follows the type button. It is also the click
 * listener for every wheel image and the delegate that receives results from all three wheel sync
 * handlers.
 */
public class ExMultiTyresFragment extends ExBaseFragment implements ScrollViewListener, OnClickListener, SyncHandlerDelegate {

    private RelativeLayout     clLeftBar;

    /**
     * The tyre type selection. loadData sets at most one of these from the stored code 1 to 4.
     * saveData turns them back into a single code, checking bInvierno, bSand, bMud and bAllSeasons
     * in that order, so the first true flag wins.
     */
    private boolean          bInvierno = false,
                              bSand = false,
                              bMud = false,
                              bAllSeasons = false;

    /**
     * tyreBrand and tyreBrands are only stored in and restored from the instance state;
     * setTyreBrands replaces the list.
     */
    private String          tyreBrand = "";
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<TyreBrand>();

    /**
     * Set to this at the end of onViewCreated. saveData returns early while it is null, and it is
     * passed to every sync handler as the delegate.
     */
    private ExMultiTyresFragment frg = null;

    /**
     * Only carried through the saved instance state; nothing else reads it.
     */
    private boolean bLoadingTyreValues = true;

    /**
     * Set in onCreateView from the screen and overwritten by the saved value in onActivityCreated.
     */
    private float aspectRatio = 2f;
    /**
     * Warning date as a formatted string; an empty string means no date is set. It is filled from
     * the stored reparation in loadData and from the date selector result, and written back by
     * saveTyresStatusData.
     */
    private String sFechaAviso = "";

    private ConstraintLayout clTyres, llMenuTyres;
    private RelativeLayout rlTyres;

    private ConstraintLayout rlMenuTyresWinter, rlMenuTyresSand, rlMenuTyresMud, rlMenuTyresAllSeasons;
    private TextView tvBtnMenuTyresWinter, tvBtnMenuTyresSand, tvBtnMenuTyresMud, tvBtnMenuTyresAllSeasons;

    private ConstraintLayout clKits;
    private RelativeLayout rlKits;

    private ConstraintLayout clWinter;
    private RelativeLayout rlInvierno;
    private ConstraintLayout clBorrar;
    private RelativeLayout rlBorrar;

    private ConstraintLayout clWarningDate;
    private RelativeLayout rlWarningDate;

    private ConstraintLayout clCarool;

    /**
     * True when at least one type besides all seasons is enabled. In that case the tyre button
     * opens the llMenuTyres dropdown instead of toggling a type directly.
     */
    private boolean bShowTyresMenu = false;
    /**
     * Raised only for the body of loadData; while it is true, saveTyresStatusData does not write
     * the warning date.
     */
    private boolean bLoading = false;
    /**
     * Public switch: when false, saveData returns at once and the reparation's tyre fields are
     * left as they are.
     */
    public boolean bSave = true;

    private ImageView btnWinter, btnKits, btnTyres, btnWarningDate, btnRemove;
    private TextView tvBtnInvierno, tvBtnTyres, tvBtnKits, tvBtnWarningDate;

    /**
     * Display density, capped at 2 in onViewCreated. All pixel sizes derived from it stop growing
     * past that value.
     */
    private float density = 1;

    private EAbsoluteLayout wheels_container = null;
    /**
     * Maps each drawn wheel image to its wheel, so onClick can find the tapped wheel. loadWheels
     * clears it together with the container, so it only holds views that are still shown.
     */
    private final HashMap<ImageView, WFWheel> wheelsImages = new HashMap<>();

    private ExtendedScrollView svItemsContainer;
    private ImageView svFooter;
    private ImageView svHeader;

    private boolean is600Layout = false;

    private View vbFirst, vbSecond, vbThird, vbFourth, vbLast;

    private TextView tvAddAxel;

    /**
     * Each handler is kept so syncDone and catchHandlerMessage can tell which request finished by
     * comparing references. Each one is nulled once its result arrives.
     */
    private SyncHandlerWFWheelAdd handlerWFWheelAdd = null;
    private SyncHandlerWFWheelDelete handlerWFWheelDelete = null;
    private SyncHandlerWFWheelUpdate handlerWFWheelUpdate = null;

    /**
     * Pixel spacing of the drawing. axis_lenght is the vertical gap between the two wheel sides,
     * and axis_separation is the x where slot 1 axles start. onViewCreated rescales both by the
     * capped density.
     */
    private double axis_lenght = 200, axis_separation = 174;
    /**
     * Extents of the current wheels, recomputed by loadWheels before any view is added;
     * addAxelView reads them to choose which arrows and buttons an axle gets.
     */
    private short max_axel = -1, max_position = 0, first_slot_axel = 0, first_slot_max_axel = 0;
    private boolean tyre_data_shown = false;
    /**
     * Largest axle number that has a slot 1 wheel; loadWheels only ever raises it.
     */
    private short max_axel_last_slot = -1;

    /**
     * One-tap guards. openfirst blocks a second delete dialog until one of its buttons is pressed.
     * The other two block further move or add/remove taps until the matching sync reports back.
     */
    private boolean openfirst = true, moveWheelAxel_accec = true, addDelWheelAxel_acces = true;

    /**
     * Width factor for wheel and axle icons in the 600dp layout; for example, a 60 px icon becomes
     * 54 px.
     */
    private float b600Offset = 0.9f;

    /**
     * Brand colour with alpha set to 50 of 255, used as the background of selected side-bar
     * buttons. It is computed once, when the fragment is constructed.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen aspect ratio is read once here; later reads come from the saved state.
        Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(getActivity());

        return inflater.inflate(R.layout.fragment_multi_tyres_cl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up before the axis sizes are scaled, and frg is set last. saveData and
        // the sync handlers therefore only see a fragment whose views exist.
        super.onViewCreated(view, savedInstanceState);

        // Asks Globals to load tread depth data before any wheel dialog can open.
        Globals.loadTyreTreadDepths((long)2);

        density = Utils.getDisplayDensity(getActivity());
        // Capping keeps the drawing bounded: at density 3, axis_lenght becomes 400 px instead of
        // 600.
        if (density >= 2f) density = 2f;

        getViews(view);

        // Base sizes scaled by the capped density; for example, at density 1.5 the values are 300
        // and 261 px.
        axis_lenght = 200 * density;
        axis_separation = 174 * density;

        frg = this;
    }

    @Override
    public void toggleViews(Boolean isEditable) {
        // Only the clear and tyre type buttons follow the editable flag. The other controls check
        // reparation_obj.isEditable on their own.
        clBorrar.setEnabled(isEditable);
        clWinter.setEnabled(isEditable);
    }
    @Override
    public void getViews(View view) {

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

        wheels_container = view.findViewById(R.id.wheels_container);

        clCarool = view.findViewById(R.id.clCarool);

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

        // The all seasons option is always counted
        int countTyresMenu = 1;
        // Each enabled optional type adds one to the count. For example, winter and mud enabled
        // gives 3, which turns on the dropdown; with none enabled the count stays at 1 and the
        // button toggles directly.
        if (Globals.getvTyresWinter() == 1)
            countTyresMenu++;
        if (Globals.getvTyresSand() == 1)
            countTyresMenu++;
        if (Globals.getvTyresMud() == 1)
            countTyresMenu++;

        bShowTyresMenu = (countTyresMenu > 1) ? true : false;

        if (countTyresMenu == 0)
            clWinter.setVisibility(View.GONE);
        else
            clWinter.setVisibility(View.VISIBLE);

        // Casting requires the host activity to be an ExActivity; the 600dp flag then switches
        // drawing sizes throughout the fragment.
        if (((ExActivity)getActivity()).is600dp) is600Layout = true;

        rlMenuTyresWinter = view.findViewById(R.id.rlMenuTyresWinter);
        rlMenuTyresSand = view.findViewById(R.id.rlMenuTyresSand);
        rlMenuTyresMud = view.findViewById(R.id.rlMenuTyresMud);
        rlMenuTyresAllSeasons = view.findViewById(R.id.rlMenuTyresAllSeasons);

        // Each optional menu entry is shown together with its divider view only when Globals
        // enables that type. The all seasons entry is not hidden here.
        if (Globals.getvTyresWinter() == 1) {
            rlMenuTyresWinter.setVisibility(View.VISIBLE);
            vbFirst.setVisibility(View.VISIBLE);
        }
        else {
            rlMenuTyresWinter.setVisibility(View.GONE);
            vbFirst.setVisibility(View.GONE);
        }

        if (Globals.getvTyresSand() == 1) {
            rlMenuTyresSand.setVisibility(View.VISIBLE);
            vbSecond.setVisibility(View.VISIBLE);
        }
        else {
            rlMenuTyresSand.setVisibility(View.GONE);
            vbSecond.setVisibility(View.GONE);
        }

        if (Globals.getvTyresMud() == 1) {
            rlMenuTyresMud.setVisibility(View.VISIBLE);
            vbThird.setVisibility(View.VISIBLE);
        }
        else {
            rlMenuTyresMud.setVisibility(View.GONE);
            vbThird.setVisibility(View.GONE);
        }

        tvBtnInvierno = view.findViewById(R.id.tvBtnInvierno);
        // llMenuTyres is assigned further down in this method. This listener can only run after
        // getViews returns, so it is set by then.
        clWinter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the menu, a tap toggles the first enabled type in the order winter,
                // sand, mud, and also flips bAllSeasons.
                if (! bShowTyresMenu) {
                    if (Globals.getvTyresWinter() == 1) {
                        setInviernoState(! bInvierno);
                        bInvierno = ! bInvierno;
                    } else if (Globals.getvTyresSand() == 1) {
                        setMenuTyresState(! bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                        bSand = ! bSand;
                    } else if (Globals.getvTyresMud() == 1) {
                        setMenuTyresState(! bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                        bMud = ! bMud;
                    }
                    bAllSeasons = !bAllSeasons;
                }
                else {
                    // Before the menu is shown, onScrollChanged is called twice with made-up
                    // coordinates. Only its final step matters here: it moves llMenuTyres level
                    // with the tyre button.
                    if (llMenuTyres.getVisibility() == View.INVISIBLE) {
                        llMenuTyres.setVisibility(View.VISIBLE);
                        onScrollChanged(svItemsContainer, 1, 1, 0, 0);
                        onScrollChanged(svItemsContainer, 0, 0, 1, 1);
                    } else {
                        llMenuTyres.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        tvBtnMenuTyresWinter = view.findViewById(R.id.tvBtnMenuTyresWinter);
        tvBtnMenuTyresSand = view.findViewById(R.id.tvBtnMenuTyresSand);
        tvBtnMenuTyresMud = view.findViewById(R.id.tvBtnMenuTyresMud);
        tvBtnMenuTyresAllSeasons = view.findViewById(R.id.tvBtnMenuTyresAllSeasons);

        // The top drawables of the menu entries get explicit bounds, so setCompoundDrawables can
        // draw them.
        changeViewDrawable(tvBtnMenuTyresWinter);
        changeViewDrawable(tvBtnMenuTyresSand);
        changeViewDrawable(tvBtnMenuTyresMud);
        changeViewDrawable(tvBtnMenuTyresAllSeasons);

        // Every menu entry follows the same steps. It clears all four entries, toggles and
        // repaints its own flag, clears the other three flags and closes the menu. Tapping the
        // entry that is already selected therefore leaves no type chosen.
        rlMenuTyresWinter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableMenuTyresState();

                setMenuTyresState(! bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                bInvierno = ! bInvierno;

                bSand = false;
                bMud = false;
                bAllSeasons = false;

                llMenuTyres.setVisibility(View.INVISIBLE);
            }
        });

        // Same steps as the winter entry, for sand.
        rlMenuTyresSand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableMenuTyresState();

                setMenuTyresState(! bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                bSand = ! bSand;

                bInvierno = false;
                bMud = false;
                bAllSeasons = false;

                llMenuTyres.setVisibility(View.INVISIBLE);
            }
        });

        // Same steps as the winter entry, for mud.
        rlMenuTyresMud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableMenuTyresState();

                setMenuTyresState(! bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                bMud = ! bMud;

                bInvierno = false;
                bSand = false;
                bAllSeasons = false;

                llMenuTyres.setVisibility(View.INVISIBLE);
            }
        });

        // Same steps as the winter entry, for all seasons.
        rlMenuTyresAllSeasons.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableMenuTyresState();

                setMenuTyresState(! bAllSeasons, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
                bAllSeasons = ! bAllSeasons;

                bInvierno = false;
                bSand = false;
                bMud = false;

                llMenuTyres.setVisibility(View.INVISIBLE);
            }
        });

        // The external app button appears only when Globals reports the feature enabled for this
        // activity.
        if (Globals.getvCarool(getActivity()) == 1)
            clCarool.setVisibility(View.VISIBLE);
        else
            clCarool.setVisibility(View.GONE);

        clCarool.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The app is checked by its package name before an intent is sent. If it is
                // missing, a message is shown and nothing is launched.
                boolean installed = Utils.isPackageInstalled(getActivity(), "com.carooltruck");
                if (!installed)
                    Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
                else {
                    openCaroolApp();
                }


            }
        });
        clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getExActivity(this), btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));

        clBorrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // openfirst stays false until either dialog button resets it, so repeated taps
                // open only one dialog.
                if (openfirst) {
                    openfirst = false;
                    if (bShowTyresMenu) {
                        if (llMenuTyres.getVisibility() == View.VISIBLE)
                            llMenuTyres.setVisibility(View.INVISIBLE);
                    }
                    showDeleteDialog();
                }
            }
        });

        tvBtnWarningDate = view.findViewById(R.id.tvBtnWarningDate);
        tvBtnKits = view.findViewById(R.id.tvBtnKits);
        tvBtnTyres = view.findViewById(R.id.tvBtnTyres);
        clWarningDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bShowTyresMenu) {
                    if (llMenuTyres.getVisibility() == View.VISIBLE)
                        llMenuTyres.setVisibility(View.INVISIBLE);
                }
                // Globals.CODE_DATE_SELECTOR_FLAG is a shared guard against opening a second date
                // selector. onActivityResult sets it back to true when the selector returns.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;

                    Intent intDateSelector = new Intent(getActivity(), DateSelector.class);
                    Bundle b = new Bundle();
                    b.putBoolean("VISIBLEBORRAR", true);

                    String sVal = sFechaAviso;
                    // With no stored date, the selector opens on today plus 30 days; a tap on the
                    // 1st of a 31-day month proposes the 31st.
                    if (sVal.equals("")) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH,30);
                        Date newDate = calendar.getTime();
                        sVal = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), newDate);
                    }
                    b.putString("fecha", sVal);
                    b.putString("title", getString(R.string.title_fecha_aviso));
                    b.putInt("code", 75);
                    // The selector gets the editable state, so it can show the date read-only.
                    b.putBoolean("editable", reparation_obj.isEditable());
                    intDateSelector.putExtras(b);
                    startActivityForResult(intDateSelector, Globals.CODE_DATE_SELECTOR);

                }
            }
        });

        Utils.getScreenAspectRatio(Utils.getExActivity(this));

        llMenuTyres = view.findViewById(R.id.llMenuTyres);

        int width = Utils.getItemWidth(Utils.getExActivity(this));
        int height = Utils.getItemHeight(Utils.getExActivity(this)) - 1;

        // When the dealer-type check passes and both the tyre and kit buttons are hidden by the
        // layout, the tyre type button is hidden as well.
        if (CheckDealerType.Companion.IsAurgi(getActivity()) && clTyres.getVisibility() == View.GONE && clKits.getVisibility() == View.GONE) {
            ConstraintLayout clWinter = view.findViewById(R.id.clWinter);
            clWinter.setVisibility(View.GONE);
        }

        // A height of zero or less leaves the side-bar buttons at their layout sizes; otherwise
        // all six get the same row height, one pixel under the item height.
        if (height > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height);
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

        // The left bar takes its height from the activity's bar height, so it lines up with the
        // host layout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
        layoutParams.height = Utils.getExActivity(this).getBarHeight();
        clLeftBar.setLayoutParams(layoutParams);

        // Menu entries are one separator line shorter than a side-bar row. The all seasons entry
        // gets a fixed size, and the others get minimums.
        int socketDim = height - (int) getResources().getDimension(R.dimen.MenuDimensionLine);

        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) rlMenuTyresAllSeasons.getLayoutParams();
        layoutParams3.width = width;
        layoutParams3.height = socketDim;

        llMenuTyres.setMinWidth(width);
        llMenuTyres.setMinHeight(socketDim);
        rlMenuTyresWinter.setMinHeight(socketDim);
        rlMenuTyresWinter.setMinWidth(width);

        rlMenuTyresSand.setMinHeight(socketDim);
        rlMenuTyresSand.setMinWidth(width);

        rlMenuTyresMud.setMinWidth(width);
        rlMenuTyresMud.setMinHeight(socketDim);

        rlMenuTyresAllSeasons.setLayoutParams(layoutParams3);
        rlMenuTyresAllSeasons.requestLayout();

        svFooter = view.findViewById(R.id.svFooter);
        svHeader = view.findViewById(R.id.svHeader);

        svFooter.setVisibility(View.GONE);
        svHeader.setVisibility(View.GONE);

        svItemsContainer = view.findViewById(R.id.svItemsContainer);
        // The fragment's onScrollChanged runs on every scroll, which keeps the dropdown aligned
        // with the tyre button.
        svItemsContainer.setScrollViewListener(this);

        tvAddAxel = view.findViewById(R.id.tvAddAxel);
        tvAddAxel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the add sync finishes, so one tap adds only one
                // axle.
                view.setEnabled(false);
                addAxel();
            }
        });

        // The add icon is tinted with the brand colour and sized at 32 dp using the capped
        // density; at density 1.5 that is 48 px.
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.add);
        drawable.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
        drawable.setBounds(0,0, (int)(32 * density), (int)(32 * density));
        tvAddAxel.setCompoundDrawables(drawable, null, null, null);
        tvAddAxel.setCompoundDrawablePadding(4);

        // Kit and tyre buttons are hidden here, after the dealer check above has read their layout
        // visibility.
        clKits.setVisibility(View.GONE);
        clTyres.setVisibility(View.GONE);

        setBrandColor();
    }


    @Override
    public void loadData() {
        // Resets the winter and date buttons first. With no valid vehicle or reparation, the side
        // bar then stays in its cleared state.
        initializeData();
        bLoading = true;
        // Requires a vehicle with a positive id and a reparation whose id is not 0. Otherwise the
        // editable buttons are disabled and no wheels are drawn.
        if (mat_obj != null && mat_obj.getId() > 0 && reparation_obj != null && reparation_obj.getId().compareTo(0L) != 0) {
            toggleViews(reparation_obj.isEditable());
            // Codes 1 to 4 select one flag each; any other code, such as 0, leaves all four false.
            this.bInvierno = (reparation_obj.getTyreType() == 1) ? true : false;
            this.bSand = (reparation_obj.getTyreType() == 2) ? true : false;
            this.bMud = (reparation_obj.getTyreType() == 3) ? true : false;
            this.bAllSeasons = (reparation_obj.getTyreType() == 4) ? true : false;

            sFechaAviso = Utils.getStringFromDateTime(reparation_obj.getWarningDate());

            setInviernoState(bInvierno);
            // The date button is highlighted when the stored warning date is a non-empty string.
            setWarningDateState(reparation_obj.getWarningDate().compareTo("") != 0);

            // Each setMenuTyresState call also repaints the main tyre button. An unselected entry
            // resets it to the generic wheel, so the order matters. If bSand is set, the fourth
            // call (all seasons, false) resets the button, and the branch below applies sand
            // again.
            if (bShowTyresMenu) {
                setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                setMenuTyresState(bAllSeasons, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));

                if (Globals.getvTyresWinter() == 1 && bInvierno) {
                    setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                }
                else if (Globals.getvTyresSand() == 1 && bSand) {
                    setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                }
                else if (Globals.getvTyresMud() == 1 && bMud) {
                    setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                }
                else if (bAllSeasons) {
                    setMenuTyresState(bAllSeasons, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
                }
                else if (is600Layout) {
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda_7), getString(R.string.title_btn_tyres_special));
                }
                else {
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }
            }
            else {
                // Without the menu, only the first enabled type drives the main button. When none
                // is enabled, it shows the generic icon.
                if (Globals.getvTyresWinter() == 1)
                    setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));

                else if (Globals.getvTyresSand() == 1)
                    setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                else if (Globals.getvTyresMud() == 1)
                    setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                else if (((ExActivity)getActivity()).is600dp)
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda_7), getString(R.string.title_btn_tyres_special));
                else
                    setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            }

            loadWheels();

        } else {
            toggleViews(false);
        }
        bLoading = false;

    }

    @Override
    public void initializeData() {
        // Only bInvierno is reset here; loadData sets the other flags afterwards from the
        // reparation.
        this.bInvierno = false;

        setInviernoState(false);

        setWarningDateState(false);
    }

    @Override
    public void onStop(){
        super.onStop();
        // The fields are written into the activity's reparation before the activity persists it,
        // so the saved copy includes this screen's edits.
        saveData();
        Utils.getExActivity(this).saveReparation();
    }

    @Override
    public void saveData() {

        if (!bSave)
            return;

        // Both guards cover calls that arrive before onViewCreated has run or after the fragment
        // has lost its activity.
        if (frg == null)
            return;

        if (Utils.getExActivity(frg) == null)
            return;

        saveTyresStatusData();

        // Compares each flag with the stored code and marks the data changed on the first
        // mismatch; one mismatch is enough, so the chain stops there.
        if (bInvierno != (Utils.getExActivity(frg).reparation.getTyreType() == 1 ? true : false))
            Utils.getExActivity(frg).setDataHasChanged(true);
        else if (bSand != (Utils.getExActivity(frg).reparation.getTyreType() == 2 ? true : false))
            Utils.getExActivity(frg).setDataHasChanged(true);
        else if (bMud != (Utils.getExActivity(frg).reparation.getTyreType() == 3 ? true : false))
            Utils.getExActivity(frg).setDataHasChanged(true);
        else if (bAllSeasons != (Utils.getExActivity(frg).reparation.getTyreType() == 4 ? true : false))
            Utils.getExActivity(frg).setDataHasChanged(true);

        // Writes one code, with the earlier flag winning. For example, bSand and bAllSeasons both
        // true store 2, and no flag stores 0.
        if (bInvierno) {
            Utils.getExActivity(frg).reparation.setTyreType(1);
        }
        else if (bSand) {
            Utils.getExActivity(frg).reparation.setTyreType(2);
        }
        else if (bMud) {
            Utils.getExActivity(frg).reparation.setTyreType(3);
        }
        else if (bAllSeasons) {
            Utils.getExActivity(frg).reparation.setTyreType(4);
        }
        else {
            Utils.getExActivity(frg).reparation.setTyreType(0);
        }

        // The tyre-data-filled state is recomputed on every save from the current wheel list.
        Utils.getExActivity(frg).reparation.setTyreDataFilled(checkTyreDimensionsInputs());
    }

    /**
     * Called from saveData; the bLoading check keeps it from writing while loadData is still
     * filling the fields.
     */
    public void saveTyresStatusData() {
        if (!bLoading)
            Utils.getExActivity(this).reparation.setWarningDate(this.sFechaAviso);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so wheel and date changes made in child activities or elsewhere
        // are shown.
        loadData();
    }

    private void setInviernoState(Boolean bInvierno) {
        // Selected state: highlight background and a grey icon tint. Unselected: the report grey
        // background and a white tint. The parameter shadows the field of the same name.
        if (bInvierno) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        }
        else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    private void setWarningDateState(Boolean bWarningDate) {
        // Same two looks as setInviernoState, applied to the warning date button.
        if (bWarningDate) {
            clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        }
        else {
            clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    private void showDeleteDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes resets the tyre values on reparation_obj in memory and redraws; no sync
                // handler is started here.
                openfirst = true;
                reparation_obj.resetTyresValues();
                loadWheels();
                dialog.cancel();
                return;
            }
        };
        DialogInterface.OnClickListener dialogClickListenerNo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // No only re-arms the delete button.
                openfirst = true;
                dialog.cancel();
                return;
            }
        };
        Utils.showTwoButtonsMessage(
                Utils.getExActivity(this),
                getString(R.string.title_confirm_delete_datos_ruedas),
                getString(R.string.si),
                dialogClickListener,
                getString(R.string.no),
                dialogClickListenerNo,
                false);
    }

    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldx, int oldy){

        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // diff is how far the last child's bottom lies below the visible area; 0 means the view is
        // scrolled to the end.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // if diff is zero, then the bottom has been reached
        if( diff == 0 ) {
            if (svFooter != null)
                svFooter.setVisibility(View.GONE);
        }
        else {
            if (svFooter != null)
                svFooter.setVisibility(View.VISIBLE);
        }

        if(y > 0){
            if (svHeader != null)
                svHeader.setVisibility(View.VISIBLE);
        }
        else{
            if (svHeader != null)
                svHeader.setVisibility(View.GONE);
        }

        // Whatever the branches above chose, both views end hidden.
        svFooter.setVisibility(View.GONE);
        svHeader.setVisibility(View.GONE);

        // The dropdown is placed at the tyre button's on-screen y minus the activity header
        // height. For example, a button at 400 px under a 120 px header puts the menu at 280.
        int[] location = new int[2];
        clWinter.getLocationOnScreen(location);

        float fY = location[1] - Utils.getExActivity(this).getHeaderHeight();
        llMenuTyres.setY(fY);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones read back in onActivityCreated. Of the four type flags, only
        // bInvierno is kept, and loadData overwrites it on resume when a reparation is present.
        savedInstanceState.putBoolean("bInvierno", bInvierno);
        savedInstanceState.putString("tyreBrand", tyreBrand);
        savedInstanceState.putParcelableArrayList("tyreBrands", tyreBrands);
        savedInstanceState.putBoolean("bLoadingTyreValues", bLoadingTyreValues);
        savedInstanceState.putFloat("aspectRatio", aspectRatio);
        savedInstanceState.putString("sFechaAviso", sFechaAviso);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores only when state was saved; on a first start the field initial values remain.
        if (savedInstanceState != null) {
            bInvierno = savedInstanceState.getBoolean("bInvierno");
            tyreBrand = savedInstanceState.getString("tyreBrand");
            tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
            bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");
            sFechaAviso = savedInstanceState.getString("sFechaAviso");
        }
    }


    private void changeMenuTyresYPosition(float fYPos) {
        // Places the menu 5 dp below the given y.
        float fYMenu = fYPos + Utils.convertDpToPixel(5, getActivity());
        llMenuTyres.setY(fYMenu);
    }

    /**
     * Paints one menu entry and then the main tyre button. When selected, the main button takes
     * the given icon and text. When unselected in menu mode, it falls back to the generic wheel
     * and text; without the menu, it keeps the given icon unhighlighted.
     */
    private void setMenuTyresState(Boolean bState, ConstraintLayout clControl, TextView tvText, Drawable drawable, String sText) {
        if (bState) {
            clControl.setBackgroundColor(selectedColor);
            // Index 1 is the top compound drawable; it gets the secondary colour tint in both
            // branches.
            Drawable t = tvText.getCompoundDrawables()[1];
            if (t != null)
                t.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            setMainMenuTyresState(true, drawable, sText);
        }
        else {
            clControl.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Drawable t = tvText.getCompoundDrawables()[1];
            if (t != null)
                t.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            if (bShowTyresMenu)
                setMainMenuTyresState(bState, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            else
                setMainMenuTyresState(bState, drawable, sText);
        }
    }

    private void disableMenuTyresState() {
        // Passes a null drawable and empty text. In menu mode these are swapped for the generic
        // icon and text, so the main button ends unselected and generic.
        setMenuTyresState(false, rlMenuTyresWinter, tvBtnMenuTyresWinter, null, "");
        setMenuTyresState(false, rlMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState(false, rlMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState(false, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
    }

    private void setMainMenuTyresState(boolean bState, Drawable draw, String sText) {
        // Text is always replaced. A null drawable keeps the current image and only updates the
        // background and tint.
        tvBtnInvierno.setText(sText);

        if (draw != null) {
            float wDP = Utils.getTabletWidth(getActivity());
            // Tablets from 600 up to but not including 720 dp get a fixed 50 by 50 px icon. For
            // example, 650 dp gives 50 px, and 800 dp keeps the intrinsic size.
            if (wDP < 720.0F && wDP >= 600.0F)
                draw.setBounds(0, 0, 50, 50);
            else {
                int h = draw.getIntrinsicHeight();
                int w = draw.getIntrinsicWidth();
                draw.setBounds(0, 0, w, h);
            }

            btnWinter.setImageDrawable(draw);
        }
        if (bState) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        }
        else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getExActivity(this), btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden and data saved before super.onPause, while the activity is still
        // reachable.
        Utils.forceHideKeyboard(getActivity());
        saveData();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Globals.CODE_WHEEL_DATA) {
            // Cleared for any result, so wheel taps work again even after a cancel.
            tyre_data_shown = false;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        ArrayList<WFWheel> wheels = b.getParcelableArrayList("wheels");
                        if (wheels != null) {
                            // The returned list replaces the wheels, is sent with an update sync,
                            // and is drawn at once without waiting for the sync.
                            reparation_obj.setWheels(wheels);
                            updateWheels();
                            loadWheels();
                        }
                    }
                }
            }
        } else if (requestCode == Globals.CODE_DATE_SELECTOR) {

            // The shared selector guard is re-armed before the editable check, so read-only
            // screens can open the selector again.
            Globals.CODE_DATE_SELECTOR_FLAG = true;

            if (!reparation_obj.isEditable())
                return;

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        // The new date goes into both the field and the activity's reparation, and
                        // marks the data changed.
                        this.sFechaAviso = b.getString("fecha");
                        Utils.getExActivity(frg).reparation.setWarningDate(this.sFechaAviso);
                        Utils.getExActivity(frg).setDataHasChanged(true);

                        setWarningDateState(true);
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel carries no new date. Unless "VACIO" is set or a "fecha" key is present,
                // the button returns to the state of the stored date.
                Bundle b = (data != null) ? data.getExtras() : null;
                if (b != null) {
                    // With "VACIO" true, or a "fecha" key present, the button is left as it is;
                    // otherwise it follows sFechaAviso.
                    if (! b.getBoolean("VACIO")) {
                        if (b.containsKey("fecha"))
                            return;
                        else {
                            if (sFechaAviso.equals("")) {
                                setWarningDateState(false);
                            } else
                                setWarningDateState(true);
                        }
                    }
                }
            }
        }
    }

    private void loadWheels() {

        // The container and the view-to-wheel map are both emptied, so stale views cannot be
        // tapped after a redraw.
        wheels_container.removeAllViews();

        wheelsImages.clear();

        max_axel = -1;
        max_position = 0;
        // 100 works as a start value above any axle number, so the smallest slot 1 axle replaces
        // it. If it stays 100, no slot 1 wheel exists.
        first_slot_axel = 100;
        first_slot_max_axel = 0;
        ArrayList<Integer> axels = new ArrayList<>();

        int wheelsNr = reparation_obj.getWheels().size();

        // The first pass measures extents over every wheel whose type is not 1; max_position
        // counts only type 0 wheels.
        for (int i = 0; i < wheelsNr; i++) {
            WFWheel wheel = reparation_obj.getWheels().get(i);
            if (wheel.getType() != 1) {
                if (wheel.getType() == 0 && wheel.getPosition() > max_position)
                    max_position = wheel.getPosition();
                // The else branch only sees slot 0 wheels, so first_slot_max_axel is the highest
                // slot 0 axle.
                if (wheel.getSlot() == 1 && wheel.getAxel() < first_slot_axel)
                    first_slot_axel = wheel.getAxel();
                else if (wheel.getSlot() == 0 && wheel.getAxel() > first_slot_max_axel)
                    first_slot_max_axel = wheel.getAxel();
                if (wheel.getAxel() > max_axel)
                    max_axel = wheel.getAxel();
                if (wheel.getSlot() == 1 && wheel.getAxel() > max_axel_last_slot)
                    max_axel_last_slot = wheel.getAxel();
            }
        }

        // The second pass draws only type 0 wheels and adds one axle view before the first wheel
        // of each new axle. For axles 0, 0, 1 the calls are axle 0, wheel, wheel, axle 1, wheel.
        for (int i = 0; i < wheelsNr; i++) {
            WFWheel wheel = reparation_obj.getWheels().get(i);
            if (wheel.getType() == 0) {
                if (!axels.contains((int) wheel.getAxel())) {
                    axels.add((int) wheel.getAxel());
                    // An axle is drawn in the slot of the first of its wheels met in list order.
                    addAxelView((int) wheel.getAxel(), wheel.getSlot());
                }

                addWheelView(wheel);
            }
        }

        if (reparation_obj.isEditable()) {
            // Adding stops once the highest axle is 4 or more; for example, axles 0 to 4 hide the
            // add button. Read-only reparations never show it.
            if (max_axel >= 4) {
                tvAddAxel.setVisibility(View.GONE);
            } else {
                tvAddAxel.setVisibility(View.VISIBLE);
            }
        }
        else {
            tvAddAxel.setVisibility(View.GONE);
        }

        wheels_container.invalidate();
    }


    private void addWheelView(WFWheel wheel) {
        // Starts from the normal wheel image. Statuses 0, 1 and 2 replace it with green, orange or
        // red; any other status keeps the normal image.
        ImageView wheel_view = createImageView(getActivity());
        if (wheel_view == null) return;

        if(wheel.getStatus() == 0) {
            wheel_view.setImageResource(R.drawable.rueda_green);
        } else if(wheel.getStatus() == 1) {
            wheel_view.setImageResource(R.drawable.rueda_orange);
        } else if(wheel.getStatus() == 2) {
            wheel_view.setImageResource(R.drawable.rueda_red);
        }

        wheel_view.setOnClickListener(this);

        // Layout uses the intrinsic size of the chosen image, scaled by b600Offset on the 600dp
        // layout.
        int iconW = wheel_view.getDrawable().getIntrinsicWidth();
        int iconH = wheel_view.getDrawable().getIntrinsicHeight();

        if (is600Layout) iconW = (int)(iconW * b600Offset);

        double margin_width = 20.0;
        double margin_height = 6.0;

        double offset_x =  iconW;

        // The base y leaves room above for the deepest outer wheel: with iconH 50 and max_position
        // 2, the base is 2 × 56 − 6 = 106.
        double x = offset_x, y = max_position * (iconH + margin_height) - 6;

        // Slot 1 axles start at axis_separation, and slot 0 axles at one icon width. With iconW 60
        // and axis_separation 348, axle 2 sits at 348 + 80 × 2 = 508 in slot 1, or 60 + 160 = 220
        // in slot 0.
        if (wheel.getSlot() > 0) {
            x = axis_separation + (iconW + margin_width) * wheel.getAxel();
        }
        else {
            if (wheel.getAxel() > 0)
                x = offset_x + (iconW + margin_width) * wheel.getAxel();
        }

        // Side 0 is drawn below the axis gap and grows downward by position; the other side grows
        // upward from the base. With base 106 and iconH 50, a position 2 wheel on the other side
        // lands at 106 − 112 = −6.
        if (wheel.getSide() == 0) {
            y = y + axis_lenght;
            if (wheel.getPosition() > 0) {
                y = y + wheel.getPosition() * (iconH + margin_height);
            }
        } else {
            if (wheel.getPosition() > 0) {
                y = y - wheel.getPosition() * (iconH + margin_height);
            }
        }

        // On the 600dp layout, the width is replaced by a fixed 145 or 105 px after the position
        // has been computed from the scaled width.
        if (is600Layout) {
            if (density >= 2f)
                iconW= 145;
            else
                iconW = 105;
        }

        wheels_container.addView(
                wheel_view,
                new EAbsoluteLayout.LayoutParams(iconW, iconH, (int) x, (int) y));
        // Only the image is registered in the map; the label added next is not.
        wheelsImages.put(wheel_view, wheel);


        int cmTextWidth = iconW;
        int cmTextHeight = iconH;

        TextView et = new TextView(getActivity());

        // The label shows depth and pads, formatted by Utils, centred over the wheel in the same
        // rectangle.
        et.setText(Utils.getDoubleFormat(String.valueOf(wheel.getDepth())) + "/" + Utils.getDoubleFormat(String.valueOf(wheel.getPads())));
        et.setTextColor(Color.BLACK);
        et.setGravity(Gravity.CENTER);

        wheels_container.addView(et,
            new EAbsoluteLayout.LayoutParams(cmTextWidth, cmTextHeight, (int) x, (int) y)
        );
    }

    private void addAxelView(Integer axel, short slot) {
        // The image only supplies the default wheel size, so axles line up with their wheels; it
        // is never added to the container.
        ImageView wheel_view = createImageView(getActivity());

        int iconW = wheel_view.getDrawable().getIntrinsicWidth();
        int iconH = wheel_view.getDrawable().getIntrinsicHeight();

        if (is600Layout) iconW = (int)(iconW * b600Offset);

        double margin_width = 20.0;
        double margin_height = 6.0;

        double offset_x =  iconW;

        // Uses the same base y and x rules as addWheelView, so axle parts line up with the wheels
        // of that axle.
        double y = max_position * (iconH + margin_height) - 6;

        double x = offset_x;
        if (slot > 0)
            x = axis_separation + (iconW + margin_width) * axel;
        else
            if (axel > 0)
                x = offset_x + (iconW + margin_width) * axel;

        // The axle line is centred on the icon; integer division gives 27 for a 60 px icon.
        double fix_x = iconW / 2 - 3;

        double line_x = x + fix_x;

        // TRUCK
        if (axel == 0 && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRAILER) {

            // TOP TRUCK
            View truck_front = new View(getActivity());
            truck_front.setBackgroundDrawable(getResources().getDrawable(R.drawable.truck_top));
            int truck_w = (int)(offset_x * 2.5), truck_h = (int)(axis_lenght + iconH);
            // When a slot 1 wheel sits on axle 0, the cab drawing is 50 px wider to reach across.
            if (first_slot_axel == 0) truck_w +=50;
            wheels_container.addView(
                    truck_front,
                    new EAbsoluteLayout.LayoutParams(
                            truck_w,
                            truck_h,
                            0,
                            (int)y));

            // BOTTOM TRUCK
            View trailer_bottom = new View(getActivity());
            trailer_bottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.remol0));
            wheels_container.addView(
                    trailer_bottom,
                    new EAbsoluteLayout.LayoutParams(
                            (int)(axis_separation - iconW / 2 - 26),
                            (int)(axis_lenght - iconH),
                            (int)(offset_x * 2.5),
                            (int)y + iconH));
        }
        else {
            // For trailers, axle 0 gets a top piece instead of a cab.
            if (axel == 0 && mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {
                // TRAILER TOP
                int trailer_top_h = (int)(axis_lenght - iconH);

                View trailer_top = new View(getActivity());
                trailer_top.setBackgroundDrawable(getResources().getDrawable(R.drawable.trailer_top));
                wheels_container.addView(
                        trailer_top,
                        new EAbsoluteLayout.LayoutParams(
                                (int)(offset_x * 2.5) + 50,
                                trailer_top_h,
                                0,
                                (int)y + iconH));
            }


            // AXEL ICON
            View trailer = new View(getActivity());

            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {
                trailer.setBackgroundDrawable(getResources().getDrawable(R.drawable.trailer));
            }
            else {
                trailer.setBackgroundDrawable(getResources().getDrawable(R.drawable.remol));
            }

            int offW = 0;

            // Axle 0, when it is also the first slot 1 axle, gets a shorter axle bar. Off the
            // 600dp layout, density 1.5 gives −15 − 9 = −24; on it, density 2 gives −35.
            if (axel == first_slot_axel && axel == 0) {

                offW = -15;
                if (! is600Layout)
                    offW = offW - (int)(density * 6);
                else if (density >= 2f)
                    offW = -35;
            }

            // The last slot 0 axle gets a wider bar that spans towards the slot 1 group; other
            // axles get a bar just over one icon wide.
            if (axel == first_slot_max_axel) {
                wheels_container.addView(
                    trailer,
                    new EAbsoluteLayout.LayoutParams(
                        (int)(offset_x * 2.5) + offW,
                        (int)(axis_lenght - iconH),
                        (int)line_x,
                        (int)y + iconH)
                );
            }
            else {
                wheels_container.addView(
                        trailer,
                        new EAbsoluteLayout.LayoutParams(
                            iconW + 19,
                            (int)(axis_lenght - iconH),
                            (int)line_x,
                            (int)y + iconH)
                );
            }

            // LINE
            View line = new View(getActivity());
            // The cast applies before the multiply, so density 1.5 still gives a 6 px line.
            line.setBackgroundColor(Color.GRAY);
            wheels_container.addView(
                    line,
                    new EAbsoluteLayout.LayoutParams((int)density * 6,
                            (int)(axis_lenght - iconH),
                            (int)line_x,
                            (int)y + iconH));
        }


        // Read-only reparations get the drawing only; every move, add and remove control below
        // needs editing rights.
        if (! reparation_obj.isEditable())
            return;

        double move_arrow_w;
        double move_arrow_h;

        // The left arrow appears on the lowest slot 1 axle when it is not the highest axle. On a
        // non-trailer, axle 0 qualifies too.
        if (axel == first_slot_axel && axel >= 0 && axel != max_axel && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRAILER ||
                axel == first_slot_axel && (axel > 0 || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) && axel != max_axel
        ) {
            // MOVE ARROW LEFT
            ImageView arrow = new ImageView(getActivity());
            arrow.setScaleType(ImageView.ScaleType.CENTER);
            arrow.setImageResource(R.drawable.arrow_left);
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared guard blocks every move arrow until the update sync reports back;
                    // disabling the tapped view blocks repeat taps on it.
                    if (moveWheelAxel_accec) {
                        moveWheelAxel_accec = false;
                        view.setEnabled(false);
                        // Slot 0 moves the whole axle back to the front group.
                        moveWheelAxel(axel, (short)0);
                    }
                }
            });

            move_arrow_w = arrow.getDrawable().getIntrinsicWidth();
            move_arrow_h = arrow.getDrawable().getIntrinsicHeight();

            wheels_container.addView(arrow,
                new EAbsoluteLayout.LayoutParams(
                    (int)move_arrow_w,
                    (int)move_arrow_h,
                    (int)line_x - (int) move_arrow_w - 6,
                    (int)y + (int)(axis_lenght / 2) + (int)(move_arrow_h / 2) - 10
                )
            );
        }

        // ADD ARROW
        ImageView remove_add_wheel = new ImageView(getActivity());
        remove_add_wheel.setScaleType(ImageView.ScaleType.CENTER);
        remove_add_wheel.setImageResource(R.drawable.ruedas_selector_add);
        remove_add_wheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addDelWheelAxel_acces) {
                    addDelWheelAxel_acces = false;
                    view.setEnabled(false);
                    // The add request uses this axle's number, so the sync adds a wheel to the
                    // existing axle rather than a new one.
                    addWheelAxel(axel);
                }
            }
        });

        int add_arrow_w = remove_add_wheel.getDrawable().getIntrinsicWidth();
        int add_arrow_h = remove_add_wheel.getDrawable().getIntrinsicHeight();

        int add_wheel_y = (int)y + (int)(axis_lenght / 2) - (add_arrow_h / 2) - 20;

        if (getAxelMaxPosition(axel.shortValue()) <= 2)
            wheels_container.addView(remove_add_wheel, new EAbsoluteLayout.LayoutParams(add_arrow_w, add_arrow_h, (int)line_x + 18, add_wheel_y));

        // The remove button is withheld when the axle has only position 0 wheels and is axle 0, or
        // axle 1 while 1 is the highest axle, or both the lowest and highest slot 1 axle.
        if (!((axel == 0 && getAxelMaxPosition(axel.shortValue()) == 0) ||
              (axel == 1 && max_axel == 1 && getAxelMaxPosition(axel.shortValue()) == 0) ||
                    (max_axel_last_slot == first_slot_axel && first_slot_axel == axel && getAxelMaxPosition(axel.shortValue()) == 0)
            )) {
            // DELETE SOCKET
            ImageView remove_add_socket = new ImageView(getActivity());
            remove_add_socket.setScaleType(ImageView.ScaleType.CENTER);
            remove_add_socket.setImageResource(R.drawable.ruedas_selector_minus);
            remove_add_socket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addDelWheelAxel_acces) {
                        addDelWheelAxel_acces = false;
                        view.setEnabled(false);
                        deleteWheelAxel(axel);
                    }
                }
            });

            int delete_socket_w = remove_add_socket.getDrawable().getIntrinsicWidth();
            int delete_socket_h = remove_add_socket.getDrawable().getIntrinsicHeight();

            // The remove button sits below the axle's midpoint and the add button above it, both
            // 18 px right of the line.
            int delete_socket_y = (int)y + (int)(axis_lenght / 2) + (delete_socket_h / 2) + 4;

            wheels_container.addView(remove_add_socket, new EAbsoluteLayout.LayoutParams(delete_socket_w, delete_socket_h, (int)line_x + 18, delete_socket_y));

        }


        // The right arrow appears on the last slot 0 axle: above axle 0 on other vehicles, or not
        // also the first slot 1 axle on trailers. Tapping moves that axle to slot 1.
        if ((axel == first_slot_max_axel && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRAILER) && axel > 0 ||
                (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER && axel == first_slot_max_axel && first_slot_axel != axel)
            )  {
            // MOVE ARROW RIGHT
            ImageView arrowl = new ImageView(getActivity());
            arrowl.setScaleType(ImageView.ScaleType.CENTER);
            arrowl.setImageResource(R.drawable.arrow_right);
            arrowl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (moveWheelAxel_accec) {
                        moveWheelAxel_accec = false;
                        view.setEnabled(false);
                        moveWheelAxel(axel, (short)1);
                    }
                }
            });

            move_arrow_w = arrowl.getDrawable().getIntrinsicWidth();
            move_arrow_h = arrowl.getDrawable().getIntrinsicHeight();

            wheels_container.addView(arrowl,
                    new EAbsoluteLayout.LayoutParams(
                            (int)move_arrow_w,
                            (int)move_arrow_h,
                            (int)line_x + 18 + add_arrow_w + 6,
                            (int)y + (int)(axis_lenght / 2) + (int)(move_arrow_h / 2) - 10
                    )
            );
        }
    }

    /**
     * Static helper whose default image gives callers the intrinsic size used for layout.
     */
    private static ImageView createImageView(Context activity) {
        ImageView wheel_view = new ImageView(activity);
        wheel_view.setScaleType(ImageView.ScaleType.CENTER);
        wheel_view.setImageResource(R.drawable.rueda_normal);
        return wheel_view;
    }

    @Override
    public void onClick(View v) {

        // The flag blocks a second wheel screen while one is open; onActivityResult clears it.
        if (tyre_data_shown) return;

        tyre_data_shown = true;

        WFWheel wheel = wheelsImages.get(v);
        if (wheel != null)
            openWheelData(wheel);

    }


    public void openWheelData(WFWheel wheel) {

        Intent intent = new Intent(getActivity(), WheelData.class);
        Bundle b = new Bundle();
        // The 600dp flag, the tapped wheel's axle and the full wheel list go to the wheel screen,
        // which sends back an edited list under "wheels".
        if (((ExActivity)getActivity()).is600dp)
            b.putBoolean("B600", true);
        else
            b.putBoolean("B600", false);
        b.putShort("axel", wheel.getAxel());
        b.putParcelableArrayList("wheels", reparation_obj.getWheels());
        intent.putExtras(b);
        startActivityForResult(intent, Globals.CODE_WHEEL_DATA);
    }


    private void addAxel() {
        // The next free axle number. With no wheels, max_axel stays −1, so the first axle added is
        // 0.
        addWheelAxel(max_axel + 1);
    }

    private void addWheelAxel(Integer axel) {
        // The handler starts at once; syncDone gets the result and reads the new wheel list from
        // this same handler.
        handlerWFWheelAdd = new SyncHandlerWFWheelAdd(getActivity(), frg);
        handlerWFWheelAdd.setAxel(axel.shortValue());
        handlerWFWheelAdd.setRefId(reparation_obj.getId());
        handlerWFWheelAdd.setSource((short)1);
        handlerWFWheelAdd.start();
    }

    private void deleteWheelAxel(Integer axel) {

        handlerWFWheelDelete = new SyncHandlerWFWheelDelete(getActivity(), frg);
        handlerWFWheelDelete.setAxel(axel.shortValue());
        handlerWFWheelDelete.setRefId(reparation_obj.getId());
        handlerWFWheelDelete.setSource((short)1);
        // Removes the outermost wheel of the axle; for positions 0, 1 and 2, position 2 is sent.
        short max_pos = getAxelMaxPosition(axel.shortValue());
        handlerWFWheelDelete.setPosition(max_pos);
        handlerWFWheelDelete.start();

    }

    private void moveWheelAxel(Integer axel, short slot) {

        int wheelsNr = reparation_obj.getWheels().size();
        // Changes the slot of every wheel on the axle in place, before the update sync sends the
        // whole list.
        for (int i = 0; i < wheelsNr; i++) {
            WFWheel wheel = reparation_obj.getWheels().get(i);
            if (wheel.getAxel() == axel) {
                wheel.setSlot(slot);
            }
        }

        updateWheels();
    }

    private void updateWheels() {
        handlerWFWheelUpdate = new SyncHandlerWFWheelUpdate(getActivity(), frg);
        handlerWFWheelUpdate.setWheels(reparation_obj.getWheels());
        handlerWFWheelUpdate.start();
    }

    /**
     * Unlike loadWheels, this counts wheels of every type; an axle with no wheels returns 0.
     */
    private short getAxelMaxPosition(short axel) {
        short pos = 0;
        int wheelsNr = reparation_obj.getWheels().size();
        for (int i = 0; i < wheelsNr; i++) {
            WFWheel wheel = reparation_obj.getWheels().get(i);
            if (wheel.getAxel() == axel && wheel.getPosition() > pos) {
                pos = wheel.getPosition();
            }
        }

        return pos;
    }

    @Override
    public void syncDone(boolean success, SyncHandler origin) {

        if (success) {
            // The handler's wheel list is read before the reference is cleared below, since
            // clearing it first would lose the result.
            if (origin == handlerWFWheelAdd) {
                addDelWheelAxel_acces = true;
                reparation_obj.setWheels(handlerWFWheelAdd.getWheels());
            }
            else if (origin == handlerWFWheelDelete) {
                addDelWheelAxel_acces = true;
                reparation_obj.setWheels(handlerWFWheelDelete.getWheels());
            }

            // Any successful sync, including an update, redraws from the current list and
            // re-enables the add-axle button.
            loadWheels();

            tvAddAxel.setEnabled(true);
        }
        // Runs on success and on failure, so the tap guards are re-armed even when a request
        // fails.
        if (origin == handlerWFWheelAdd) {
            addDelWheelAxel_acces = true;
            handlerWFWheelAdd = null;
            tvAddAxel.setEnabled(true);
        }
        else if (origin == handlerWFWheelDelete) {
            addDelWheelAxel_acces = true;
            handlerWFWheelDelete = null;
        }
        else if (origin == handlerWFWheelUpdate) {
            moveWheelAxel_accec = true;
            handlerWFWheelUpdate = null;
        }

        // The activity may be gone by the time the result arrives, hence the null check before
        // hiding the loading view.
        if (Utils.getExActivity(this) != null)
            Utils.getExActivity(this).hideLoading();
    }

    @Override
    public void catchHandlerMessage(SyncHandler origin) {
        // Error path: re-arms the same guards as syncDone and shows the handler's message, without
        // redrawing.
        if (origin == handlerWFWheelAdd) {
            addDelWheelAxel_acces = true;
            handlerWFWheelAdd = null;
            tvAddAxel.setEnabled(true);
        }
        else if (origin == handlerWFWheelDelete) {
            addDelWheelAxel_acces = true;
            handlerWFWheelDelete = null;
        }
        else if (origin == handlerWFWheelUpdate) {
            moveWheelAxel_accec = true;
            handlerWFWheelUpdate = null;
        }
        Utils.parseHandlerMessage(getActivity(), origin.getErrorMessage());
    }

    private void changeViewDrawable(TextView tvBtn) {
        // setCompoundDrawables draws only with bounds already set, so the top drawable is sized
        // first: 50 by 50 px on the 600dp layout, intrinsic size otherwise.
        Drawable t = tvBtn.getCompoundDrawables()[1];
        if (t != null) {
            if (is600Layout)
                t.setBounds(0, 0, 50, 50);
            else {
                int h = t.getIntrinsicHeight();
                int w = t.getIntrinsicWidth();
                t.setBounds(0, 0, w, h);
            }
        }
        tvBtn.setCompoundDrawables(null, t, null, null);
    }

    @Override
    public void setBrandColor() {
    }

    /**
     * True only if at least one wheel whose type is not 1 exists and every such wheel has non-zero
     * depth, pads, width, aspect ratio and diameter plus a non-empty load index and speed rating.
     * An empty list, or one holding only type 1 wheels, gives false.
     */
    public boolean checkTyreDimensionsInputs() {
        boolean bChecked = false;

        for (int i = 0; i < reparation_obj.getWheels().size(); i++) {
            WFWheel wheel = reparation_obj.getWheels().get(i);
            if (wheel.getType() == 1) {
                continue;
            }

            if (wheel.getDepth() == null || wheel.getDepth().doubleValue() == 0) {
                return false;
            }
            if (wheel.getPads() == null || wheel.getPads().doubleValue() == 0) {
                return false;
            }
            if (wheel.getWidth() == null || wheel.getWidth().doubleValue() == 0) {
                return false;
            }
            if (wheel.getAspectRatio() == null || wheel.getAspectRatio().doubleValue() == 0) {
                return false;
            }
            if (wheel.getDiameter() == null || wheel.getDiameter().doubleValue() == 0.0) {
                return false;
            }
            if (wheel.getLoadIndex().equalsIgnoreCase("")) {
                return false;
            }
            if (wheel.getSpeedRating().equalsIgnoreCase("")) {
                return false;
            }
            bChecked = true;
        }

        return bChecked;
    }

    private void openCaroolApp() {
        // The vehicle's plate, country, maker, model, year and workfile id are serialised with
        // Gson. The result is sent as the "json" extra of a VIEW intent on a custom-scheme URI,
        // which the installed app handles.
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        CaRoolObject caRoolObject = new CaRoolObject();
        caRoolObject.setLicense(mat_obj.getPlate());
        caRoolObject.setLicenseCountry(Globals.getvCountry());
        caRoolObject.setMaker(mat_obj.getBrand());
        caRoolObject.setModel(mat_obj.getModel());
        caRoolObject.setYear((short)mat_obj.getModelYear());
        caRoolObject.setExternalId(Long.toString(recepcion_obj.getWorkfileId()));
        Gson gson = new Gson();
        String data = gson.toJson(caRoolObject);
        appIntent.setData(Uri.parse("caroolapp://connected-diagnosis/data"));
        appIntent.putExtra("json", data);
        startActivity(appIntent);
    }

    public void setTyreBrands(ArrayList<TyreBrand> tyreBrands) {
        // Replaces the list reference; the list is only used when saving instance state.
        this.tyreBrands = tyreBrands;
    }
}
