/*
 * Shows a bus's wheels axle by axle on an absolute layout and lets the user edit the tyre data
 * that belongs to the current reparation. onResume calls loadData, which reads the tyre type,
 * warning date and wheel list from the inherited reparation_obj and redraws everything through
 * loadWheels. Wheel taps open WheelData for one axle, and the date button opens DateSelector;
 * their results come back through onActivityResult. The add and remove buttons start sync
 * handlers, and syncDone or catchHandlerMessage later swap in the returned wheel list, redraw, and
 * clear the guard flags. onPause and onStop call saveData, which writes the tyre type, warning
 * date and a data-filled flag into the host activity's reparation.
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
import java.util.Date;
import java.util.HashMap;

/**
 * Scroll events reposition the tyre-type menu, wheel images route their taps to onClick, and the
 * fragment receives the results of the add, delete and update wheel syncs as their delegate.
 */
public class ExMultiTyresBusFragment extends ExBaseFragment implements ScrollViewListener, View.OnClickListener, SyncHandlerDelegate {

    /**
     * At most one of these four flags is left true by a menu selection. loadData sets them from
     * tyre types 1 to 4, and saveData turns them back into that number, with 0 meaning that none
     * is set.
     */
    private boolean bInvierno = false;
    private boolean bSand = false;
    private boolean bMud = false;
    private boolean bAllSeasons = false;
    private String tyreBrand = "";
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();
    /**
     * Self-reference assigned at the end of onViewCreated. saveData does nothing while it is null,
     * and every sync handler receives it as its delegate.
     */
    private ExMultiTyresBusFragment frg = null;

    /**
     * Kept only through onSaveInstanceState and onActivityCreated; no other shown code reads it.
     */
    private boolean bLoadingTyreValues = true;


    /**
     * Screen aspect ratio taken in onCreateView. Values of 1.5 or less and 1.7 or more select
     * different horizontal offsets in addWheelView and addAxelView.
     */
    private float aspectRatio = 2f;

    private ConstraintLayout clKits;
    private RelativeLayout rlKits;
    private ConstraintLayout clTyres;
    private RelativeLayout rlTyres;
    private ConstraintLayout clWinter;
    private RelativeLayout rlInvierno;
    private ConstraintLayout clBorrar;
    private RelativeLayout rlBorrar;
    private RelativeLayout clLeftBar;
    private ConstraintLayout clWarningDate;
    private RelativeLayout rlWarningDate;
    private ConstraintLayout clCarool;
    private ImageView btnKits;
    private ImageView btnTyres;
    private ImageView btnWinter;
    private ImageView btnWarningDate;
    /**
     * Warning date in the string form that DateSelector returns. An empty string means no date,
     * and the date button then offers a date 30 days ahead.
     */
    private String sFechaAviso = "";
    private ImageView btnRemove;
    /**
     * True when at least one of the vTyresWinter, vTyresSand or vTyresMud options is enabled.
     * clWinter then opens llMenuTyres instead of toggling a single type directly.
     */
    private boolean bShowTyresMenu = false;
    /**
     * True for the duration of loadData, so that saveTyresStatusData does not write the warning
     * date while views are still being filled in.
     */
    private boolean bLoading = false;
    /**
     * Public switch: when it is false, saveData returns at once, so neither onPause nor onStop
     * writes any tyre data.
     */
    public boolean bSave = true;
    /**
     * Screen density capped at 2 in onViewCreated. It scales axis_lenght and the add-axle icon.
     */
    private float density = 1;
    private View vbTyres;
    private View vbKits;
    private EAbsoluteLayout wheels_container = null;
    /**
     * Maps each drawn wheel ImageView to its WFWheel so that onClick can find the tapped wheel.
     * loadWheels clears and rebuilds it together with the views.
     */
    private final HashMap<ImageView, WFWheel> wheelsImages = new HashMap<>();
    /**
     * Copied from the host ExActivity's is600dp in getViews. It switches to the compact wheel
     * widths, offsets and icon sizes.
     */
    private boolean b600 = false;
    /**
     * Each handler reference is compared by identity in syncDone and catchHandlerMessage to tell
     * which request finished, and is set to null once that request is handled.
     */
    private SyncHandlerWFWheelAdd handlerWFWheelAdd = null;
    private SyncHandlerWFWheelDelete handlerWFWheelDelete = null;
    private SyncHandlerWFWheelUpdate handlerWFWheelUpdate = null;
    /**
     * Replaced in onViewCreated by 200 × density pixels. When b600 is set, addWheelView changes it
     * to 160 × density and addAxelView to 140 × density. Half of it is the vertical gap between
     * the centre line and each side's first wheel.
     */
    private double axis_lenght = 200; // DP
    private double axis_separation = 174;
    /**
     * Highest axle index found by loadWheels, or -1 when there are no wheels. addAxel asks for
     * max_axel + 1, and the add-axle button is hidden once this reaches 2, so axles 0 to 2 can be
     * drawn.
     */
    private short max_axel = -1;
    private short max_position = 0;

    private short first_slot_axel = 0;
    private short first_slot_max_axel = 0;
    /**
     * Blocks a second WheelData screen from opening while one is pending. onClick sets it and the
     * CODE_WHEEL_DATA result clears it.
     */
    private boolean tyre_data_shown = false;
    private short max_axel_last_slot = -1;
    /**
     * Lets only one delete-confirmation dialog open at a time. Either dialog button sets it back
     * to true.
     */
    private boolean openfirst = true;
    private boolean moveWheelAxel_accec = true;
    /**
     * Allows one add-wheel or remove-wheel request at a time. Each button clears it, and it is set
     * back to true when that handler reports through syncDone or catchHandlerMessage.
     */
    private boolean addDelWheelAxel_acces = true;

    /**
     * Size of the wheel drawing area computed in loadWheels. Half of tmp_height is the vertical
     * centre line for wheels and axle buttons.
     */
    private int tmp_width = 0;
    private int tmp_height = 0;

    /**
     * Factor applied to wheel image widths on b600 screens; for example, a width of 100 px becomes
     * 90 px.
     */
    private float b600Offset = 0.9f;

    private ConstraintLayout rlMenuTyresWinter;
    private ConstraintLayout rlMenuTyresSand;
    private ConstraintLayout rlMenuTyresMud;
    private ConstraintLayout rlMenuTyresAllSeasons;
    private TextView tvBtnInvierno;
    private TextView tvBtnKits;
    private TextView tvBtnTyres;
    private TextView tvBtnMenuTyresWinter;
    private TextView tvBtnMenuTyresSand;
    private TextView tvBtnMenuTyresMud;
    private TextView tvBtnMenuTyresAllSeasons;
    private TextView tvBtnWarningDate;
    private TextView tvAddAxel;
    private ConstraintLayout llMenuTyres;

    private View vbFirst;
    private View vbSecond;
    private View vbThird;

    private ImageView svFooter;
    private ImageView svHeader;
    private ExtendedScrollView svItemsContainer;

    /**
     * Brand colour with alpha 50 of 255, about 20 % opacity. Used as the background of every
     * selected button or menu entry.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);


    /**
     * Reads the screen aspect ratio before inflating, so the value is ready before loadWheels
     * positions anything.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Utils.activeDendity(getActivity());
        aspectRatio = Utils.getScreenAspectRatio(getActivity());

        return inflater.inflate(R.layout.fragment_multi_tyres_cl, container, false);

    }

    /**
     * Order matters: density is set before getViews, which sizes the add-axle icon with it, and
     * axis_lenght is scaled afterwards. loadWheels only runs later, from onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Globals.loadTyreTreadDepths(2L);

        density = Utils.getDisplayDensity(getActivity());
        // A density of 3.0, for example, is treated as 2, giving axis_lenght = 400 px.
        if (density >= 2) {
            density = 2;
        }

        getViews(view);

        axis_lenght = 200 * density;
        axis_separation = 174 * density;

        frg = this;

    }

    /**
     * Only the delete and tyre-type buttons follow the enabled state. loadData passes false when
     * no vehicle or reparation is loaded, and the reparation's editability otherwise.
     */
    @Override
    public void toggleViews(Boolean enabled) {

        clBorrar.setEnabled(enabled);
        clWinter.setEnabled(enabled);
    }

    /**
     * Looks up the views, decides which tyre-type entries exist, wires every button and sizes the
     * side bar from the host activity. b600 must be set before changeViewDrawable runs, because
     * that method reads it.
     */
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
        clCarool = view.findViewById(R.id.clCarool);

        wheels_container = view.findViewById(R.id.wheels_container);

        btnKits = view.findViewById(R.id.btnKits);
        btnTyres = view.findViewById(R.id.btnTyres);
        btnWinter = view.findViewById(R.id.btnWinter);
        btnWarningDate = view.findViewById(R.id.btnWarningDate);
        btnRemove = view.findViewById(R.id.btnRemove);
        vbTyres = view.findViewById(R.id.vbTyres);
        vbKits = view.findViewById(R.id.vbKits);

        vbFirst = view.findViewById(R.id.vbFirst);
        vbSecond = view.findViewById(R.id.vbSecond);
        vbThird = view.findViewById(R.id.vbThird);

        // Starts at 1 for the all-seasons entry, which always exists, and adds one for each
        // enabled option. With winter and mud enabled, for example, nCounter is 3 and the menu is
        // used.
        int nCounter = 1;
        if (Globals.getvTyresWinter() == 1) nCounter++;
        if (Globals.getvTyresSand() == 1) nCounter++;
        if (Globals.getvTyresMud() == 1) nCounter++;


        bShowTyresMenu = nCounter > 1;

        if (nCounter == 0)
            clWinter.setVisibility(View.GONE);
        else
            clWinter.setVisibility(View.VISIBLE);

        // Assumes the host is an ExActivity; the cast throws a ClassCastException for any other
        // activity.
        if (((ExActivity) getActivity()).is600dp)
            b600 = true;

        rlMenuTyresWinter = view.findViewById(R.id.rlMenuTyresWinter);
        rlMenuTyresSand = view.findViewById(R.id.rlMenuTyresSand);
        rlMenuTyresMud = view.findViewById(R.id.rlMenuTyresMud);
        rlMenuTyresAllSeasons = view.findViewById(R.id.rlMenuTyresAllSeasons);

        // Each enabled option shows its menu row together with the divider view that goes with it.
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

        tvBtnInvierno = view.findViewById(R.id.tvBtnInvierno);

        // Without the menu, a tap toggles the first enabled option among winter, sand and mud, and
        // bAllSeasons flips on every tap as well. With the menu, a tap shows or hides llMenuTyres.
        // The two onScrollChanged calls move the menu level with clWinter before the user sees it.
        clWinter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!bShowTyresMenu) {

                    if (Globals.getvTyresWinter() == 1) {
                        // The negated flag is passed before the flag itself flips, so the button
                        // shows the new state.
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
                        onScrollChanged(svItemsContainer, 1, 1, 0, 0 );
                        onScrollChanged(svItemsContainer, 0, 0, 1, 1 );
                    } else
                        llMenuTyres.setVisibility(View.INVISIBLE);
                }
            }
        });

        tvBtnMenuTyresWinter = view.findViewById(R.id.tvBtnMenuTyresWinter);
        tvBtnMenuTyresSand = view.findViewById(R.id.tvBtnMenuTyresSand);
        tvBtnMenuTyresMud = view.findViewById(R.id.tvBtnMenuTyresMud);
        tvBtnMenuTyresAllSeasons = view.findViewById(R.id.tvBtnMenuTyresAllSeasons);

        // Resizes the top icon of each menu entry to match the b600 setting.
        changeViewDrawable(tvBtnMenuTyresWinter);
        changeViewDrawable(tvBtnMenuTyresSand);
        changeViewDrawable(tvBtnMenuTyresMud);
        changeViewDrawable(tvBtnMenuTyresAllSeasons);


        // Every entry is cleared first and only this one is toggled, while the other three flags
        // are forced to false, so at most one type is ever selected. Tapping the already selected
        // entry leaves all four false, which saveData stores as type 0.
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


        // The external-app button is shown only when Globals.getvCarool returns 1.
        if (Globals.getvCarool(getActivity()) == 1) {
            clCarool.setVisibility(View.VISIBLE);
        } else {
            clCarool.setVisibility(View.GONE);
        }


        // If the package is not installed, the user sees a message and no intent is sent, so the
        // startActivity call in openCaroolApp is reached only for an installed package.
        clCarool.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                boolean isInstalled = Utils.isPackageInstalled(getActivity(), "com.carooltruck");
                if (!isInstalled) {
                    String message = getString(R.string.title_app_not_installed);
                    Utils.showMessage(message, getString(R.string.title_ok), getActivity());
                    return;
                }

                openCaroolApp();
            }
        });

        clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(getActivity(), btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));

        // openfirst stops repeated taps from stacking dialogs, and the tyre menu is closed first
        // so that it does not stay open over the dialog.
        clBorrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (openfirst) {
                    openfirst = false;
                    if (bShowTyresMenu) {
                        if (llMenuTyres.getVisibility() == View.VISIBLE) {
                            llMenuTyres.setVisibility(View.INVISIBLE);
                        }
                    }

                    showDeleteDialog();
                }
            }
        });

        tvBtnWarningDate = view.findViewById(R.id.tvBtnWarningDate);

        // The kits and tyres buttons and their dividers are always hidden in this layout.
        clKits.setVisibility(View.GONE);
        vbKits.setVisibility(View.GONE);
        clTyres.setVisibility(View.GONE);
        vbTyres.setVisibility(View.GONE);

        // Globals.CODE_DATE_SELECTOR_FLAG is global and is cleared before the launch. Only the
        // CODE_DATE_SELECTOR branch of onActivityResult sets it back to true, so a second
        // DateSelector cannot open in the meantime.
        clWarningDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (bShowTyresMenu) {
                    if (llMenuTyres.getVisibility() == View.VISIBLE) {
                        llMenuTyres.setVisibility(View.INVISIBLE);
                    }
                }


                if (Globals.CODE_DATE_SELECTOR_FLAG == true) {

                    Globals.CODE_DATE_SELECTOR_FLAG = false;

                    Intent i = new Intent(getActivity(), DateSelector.class);
                    Bundle b = new Bundle();
                    b.putBoolean("VISIBLEBORRAR", true);

                    String sDate = sFechaAviso;

                    // Default warning date: 30 days from now
                    if (sDate.equals("")) {
                        java.util.Calendar calendar = java.util.Calendar.getInstance();
                        calendar.add(java.util.Calendar.DATE, 30);
                        Date m30days = calendar.getTime();

                        sDate = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), m30days);
                    }

                    b.putString("fecha", sDate);
                    b.putString("title", getString(R.string.title_fecha_aviso));
                    b.putInt("code", 75);
                    // DateSelector receives the reparation's editability, the current or default
                    // date, a title and the code value.
                    b.putBoolean("editable", reparation_obj.isEditable());

                    i.putExtras(b);
                    startActivityForResult(i, Globals.CODE_DATE_SELECTOR);

                }

            }
        });


        // The click listeners above read llMenuTyres only when they run, which is after this
        // lookup has assigned it.
        llMenuTyres = view.findViewById(R.id.llMenuTyres);

        // Button height taken from the host activity, minus 1 px. If the result is 0 or less, the
        // buttons keep the layout parameters from the XML.
        int nItemHeight = (Utils.getItemHeight(Utils.getExActivity(this)) - 1);
        int nItemWidth = Utils.getItemWidth(Utils.getExActivity(this));


        if (nItemHeight > 0) {

            // One LayoutParams instance is shared by all six buttons, so a change made to it later
            // would affect all of them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nItemHeight);

            clKits.setLayoutParams(layoutParams);
            clKits.requestLayout();

            clTyres.setLayoutParams(layoutParams);
            clTyres.requestLayout();

            clWinter.setLayoutParams(layoutParams);
            clWinter.requestLayout();

            clWarningDate.setLayoutParams(layoutParams);
            clWarningDate.requestLayout();

            clCarool.setLayoutParams(layoutParams);
            clCarool.requestLayout();

            clBorrar.setLayoutParams(layoutParams);
            clBorrar.requestLayout();

        }

        ConstraintLayout.LayoutParams layoutParamsLeftBar = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
        layoutParamsLeftBar.height = Utils.getExActivity(this).getBarHeight();

        clLeftBar.setLayoutParams(layoutParamsLeftBar);

        // Menu entries are shorter than the side buttons by the MenuDimensionLine dimension, which
        // leaves room for the divider lines between them.
        int nMenuHeight = nItemHeight - (int) getResources().getDimension(R.dimen.MenuDimensionLine);

        ConstraintLayout.LayoutParams layoutParamsMenu = (ConstraintLayout.LayoutParams) rlMenuTyresAllSeasons.getLayoutParams();
        layoutParamsMenu.width = nItemWidth;
        layoutParamsMenu.height = nMenuHeight;

        llMenuTyres.setMinWidth(nItemWidth);
        llMenuTyres.setMinHeight(nMenuHeight);
        rlMenuTyresWinter.setMinHeight(nMenuHeight);
        rlMenuTyresWinter.setMinWidth(nItemWidth);
        rlMenuTyresSand.setMinHeight(nMenuHeight);
        rlMenuTyresSand.setMinWidth(nItemWidth);
        rlMenuTyresMud.setMinWidth(nItemWidth);
        rlMenuTyresMud.setMinHeight(nMenuHeight);

        rlMenuTyresAllSeasons.setLayoutParams(layoutParamsMenu);
        rlMenuTyresAllSeasons.requestLayout();

        svFooter = view.findViewById(R.id.svFooter);
        svHeader = view.findViewById(R.id.svHeader);
        svFooter.setVisibility(View.GONE);
        svHeader.setVisibility(View.GONE);

        svItemsContainer = view.findViewById(R.id.svItemsContainer);
        // Scroll events go to onScrollChanged, which keeps llMenuTyres level with clWinter while
        // the side bar scrolls.
        svItemsContainer.setScrollViewListener(this);

        tvAddAxel = view.findViewById(R.id.tvAddAxel);

        tvAddAxel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until the add sync finishes, whether or not it succeeds. This stops a
                // second axle from being requested off the same max_axel.
                view.setEnabled(false);
                addAxel();
            }
        });

        // The add icon is tinted with the brand colour and given explicit bounds, because
        // setCompoundDrawables draws a drawable at its bounds; at density 2 the icon is 64 × 64
        // px.
        Drawable img = getActivity().getResources().getDrawable( R.drawable.add);
        img.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);

        img.setBounds(0, 0, (int)(32 * density), (int)(32 * density));
        tvAddAxel.setCompoundDrawables(img, null, null, null);
        tvAddAxel.setCompoundDrawablePadding(4);

        // Changes icons only on devices that are 600 to 720 wide; see changeIconsSize.
        changeIconsSize();

        setBrandColor();
    }

    @Override
    public void setBrandColor() {
    }

    /**
     * initializeData resets the button states first. When either the vehicle or the reparation is
     * missing, or an id is not set, the views are disabled and the wheels are not drawn. Otherwise
     * the tyre flags, warning date, button states and wheels are rebuilt from reparation_obj.
     */
    @Override
    public void loadData() {
        initializeData();
        bLoading = true;
        if ((mat_obj == null) || (mat_obj.getId() <= 0) || (reparation_obj == null) || (reparation_obj.getId().compareTo(0L) == 0)) {
            toggleViews(false);
        } else {
            toggleViews(reparation_obj.isEditable());

            // For example, tyre type 3 sets only bMud; types outside 1 to 4 leave all four flags
            // false.
            bInvierno = (reparation_obj.getTyreType() == 1);
            bSand = (reparation_obj.getTyreType() == 2);
            bMud = (reparation_obj.getTyreType() == 3);
            bAllSeasons = (reparation_obj.getTyreType() == 4);

            sFechaAviso = Utils.getStringFromDateTime(reparation_obj.getWarningDate());

            setInviernoState(bInvierno);
            // The warning-date button is shown as selected exactly when the stored date string is
            // not empty.
            setWarningDateState(!reparation_obj.getWarningDate().equals(""));

            // Each entry's background is set from its flag. A call with a false flag also resets
            // the main button to the generic icon, and the all-seasons call runs last, so the
            // chain below applies the selected type again so that clWinter shows its icon and
            // title.
            if (bShowTyresMenu) {
                setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                setMenuTyresState(bAllSeasons, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));

                if (Globals.getvTyresWinter() == 1 && bInvierno)
                    setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                else if (Globals.getvTyresSand() == 1 && bSand)
                    setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                else if (Globals.getvTyresMud() == 1 && bMud)
                    setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                else if (bAllSeasons)
                    setMenuTyresState(bAllSeasons, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, getResources().getDrawable(R.drawable.tyres_all_seasons), getString(R.string.title_btn_tyres_all_seasons));
                else {
                    if (b600)
                        setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda_7), getString(R.string.title_btn_tyres_special));
                    else
                        setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }

            } else {

                // Without the menu, the main button takes the icon and selected state of the first
                // enabled option. If no option is enabled, it shows the generic icon, in its _7
                // variant on 600dp screens.
                if (Globals.getvTyresWinter() == 1)
                    setMenuTyresState(bInvierno, rlMenuTyresWinter, tvBtnMenuTyresWinter, getResources().getDrawable(R.drawable.hivern), getString(R.string.title_btn_tyres_winter));
                else if (Globals.getvTyresSand() == 1)
                    setMenuTyresState(bSand, rlMenuTyresSand, tvBtnMenuTyresSand, getResources().getDrawable(R.drawable.tyres_sand), getString(R.string.title_btn_tyres_sand));
                else if (Globals.getvTyresMud() == 1)
                    setMenuTyresState(bMud, rlMenuTyresMud, tvBtnMenuTyresMud, getResources().getDrawable(R.drawable.tyres_mud), getString(R.string.title_btn_tyres_mud));
                else {
                    if (((ExActivity) getActivity()).is600dp)
                        setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda_7), getString(R.string.title_btn_tyres_special));
                    else
                        setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                }
            }

            loadWheels();


        }

        bLoading = false;
    }

    @Override
    public void initializeData() {
        // Only bInvierno is cleared here. The other flags are overwritten by loadData when a
        // reparation is present and are otherwise left as they were.
        bInvierno = false;
        setInviernoState(false);
        setWarningDateState(false);


    }

    @Override
    public void onStop() {
        super.onStop();
        saveData();
        Utils.getExActivity(this).saveReparation();
    }

    @Override
    public void saveData() {
        if (bSave == false)
            return;

        // frg is null before onViewCreated and the activity can be null after the fragment is
        // detached; in both cases nothing is written.
        if (frg != null) {
            if (Utils.getExActivity(frg) != null) {

                saveTyresStatusData();

                // The change check must run before setTyreType below, or it would compare against
                // the new value. For example, with a stored type of 0 and bSand true, the second
                // test differs and the data is marked as changed.
                if (bInvierno != (Utils.getExActivity(frg).reparation.getTyreType() == 1))
                    Utils.getExActivity(frg).setDataHasChanged(true);
                else if (bSand != (Utils.getExActivity(frg).reparation.getTyreType() == 2))
                    Utils.getExActivity(frg).setDataHasChanged(true);
                else if (bMud != (Utils.getExActivity(frg).reparation.getTyreType() == 3))
                    Utils.getExActivity(frg).setDataHasChanged(true);
                else if (bAllSeasons != (Utils.getExActivity(frg).reparation.getTyreType() == 4))
                    Utils.getExActivity(frg).setDataHasChanged(true);

                // When more than one flag is true, the first in the order 1, 2, 3, 4 wins, and 0
                // is stored when none is set.
                if (bInvierno)
                    Utils.getExActivity(frg).reparation.setTyreType(1);
                else if (bSand)
                    Utils.getExActivity(frg).reparation.setTyreType(2);
                else if (bMud)
                    Utils.getExActivity(frg).reparation.setTyreType(3);
                else if (bAllSeasons)
                    Utils.getExActivity(frg).reparation.setTyreType(4);
                else
                    Utils.getExActivity(frg).reparation.setTyreType(0);

                // The filled flag is recomputed on every save from the wheel list of
                // reparation_obj.
                boolean bht = checkTyreDimensionsInputs();

                Utils.getExActivity(frg).reparation.setTyreDataFilled(bht);

            }

        }
    }

    /**
     * Writes sFechaAviso into the host activity's reparation unless loadData is in progress.
     */
    public void saveTyresStatusData() {
        if (bLoading == false)
            Utils.getExActivity(this).reparation.setWarningDate(sFechaAviso);
    }

    @Override
    public void onResume() {
        // Reloads on every resume. Android delivers onActivityResult before onResume, so results
        // from WheelData or DateSelector are shown by this reload.
        super.onResume();
        loadData();
    }

    /**
     * A selected button gets the translucent brand background and the #707070 icon state; an
     * unselected one gets the grey background and the #FFFFFF state.
     */
    private void setInviernoState(Boolean b) {
        if (b) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(getActivity(), btnWinter, true, Theme.getBrandColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(getActivity(), btnWinter, true, Theme.getBrandColor(), Color.parseColor("#FFFFFF"));
        }
    }

    private void setWarningDateState(Boolean b) {
        if (b) {
            clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(getActivity(), btnWarningDate, true, Theme.getBrandColor(), Color.parseColor("#707070"));
        } else {
            clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(getActivity(), btnWarningDate, true, Theme.getBrandColor(), Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Yes resets the tyre values on reparation_obj and redraws the wheels, leaving the tyre-type
     * flags as they are. Both buttons set openfirst back to true so the dialog can open again.
     */
    private void showDeleteDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;

                reparation_obj.resetTyresValues();

                loadWheels();


                dialog.cancel();
            }
        };

        DialogInterface.OnClickListener dialogClickListenerNo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };

        Utils.showTwoButtonsMessage(Utils.getExActivity(this), getString(R.string.title_confirm_delete_datos_ruedas), getString(R.string.si), dialogClickListener, getString(R.string.no), dialogClickListenerNo, false);

    }

    /**
     * diff is 0 when the last child's bottom meets the visible bottom. The menu is then placed at
     * clWinter's screen Y minus the header height; for example, a screen Y of 420 with a header of
     * 120 puts it at 300.
     */
    @Override
    public void onScrollChanged(ExtendedScrollView scrollView, int x, int y, int oldX, int oldY) {

        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (diff == 0) {
            if (svFooter!=null) svFooter.setVisibility(ImageView.GONE);
        } else {
            if (svFooter!=null) svFooter.setVisibility(ImageView.VISIBLE);
        }

        if (y > 0) {
            if (svHeader!=null) svHeader.setVisibility(ImageView.VISIBLE);
        } else {
            if (svHeader!=null) svHeader.setVisibility(ImageView.GONE);
        }


        svFooter.setVisibility(ImageView.GONE);
        svHeader.setVisibility(ImageView.GONE);

        int[] location = new int[2];

        clWinter.getLocationOnScreen(location);

        int nY = location[1] - Utils.getExActivity(this).getHeaderHeight();

        llMenuTyres.setY(nY);

    }


    /**
     * The same six keys are read back in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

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

        if (savedInstanceState != null) {
            bInvierno = savedInstanceState.getBoolean("bInvierno");
            tyreBrand = savedInstanceState.getString("tyreBrand");
            tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
            bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");
            sFechaAviso = savedInstanceState.getString("sFechaAviso");

        }
    }

    private void changeMenuTyresYPosition() {
        llMenuTyres.setY(clLeftBar.getY() + 2);
    }

    /**
     * Selecting paints the entry, tints its top icon and passes d and sValue to the main button as
     * selected. Deselecting paints it grey. With the menu on, the main button then falls back to
     * the generic icon and title; without it, the main button gets d and sValue as unselected.
     * disableMenuTyresState passes null and "", which keeps the icon but sets the title text to
     * "".
     */
    private void setMenuTyresState(Boolean b, ConstraintLayout cl, TextView tv, Drawable d, String sValue) {
        if (b) {
            cl.setBackgroundColor(selectedColor);

            // Index 1 of getCompoundDrawables is the top drawable.
            Drawable img = tv.getCompoundDrawables()[1];

            if (img!=null) img.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);

            setMainMenuTyresState(true, d, sValue);

        }
        else {
            cl.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));

            Drawable img = tv.getCompoundDrawables()[1];
            if (img!=null) img.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);


            if (bShowTyresMenu)
                setMainMenuTyresState(b, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            else
                setMainMenuTyresState(b, d, sValue);
        }
    }

    /**
     * Clears all four entries. With the menu on, the main button is left unselected with the
     * generic icon until the caller selects an entry.
     */
    private void disableMenuTyresState() {
        setMenuTyresState(false, rlMenuTyresWinter, tvBtnMenuTyresWinter, null,"");
        setMenuTyresState(false, rlMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState(false, rlMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState(false, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons,null, "");
    }

    /**
     * Sets the main button's title and, when a drawable is given, its icon. Devices that are 600
     * to 720 wide get a fixed 50 × 50 px bounds; a width of 650, for example, takes that branch,
     * and any other width uses the intrinsic size. The background and tint follow b exactly as in
     * setInviernoState.
     */
    private void setMainMenuTyresState(boolean b, Drawable d, String sValue) {

        tvBtnInvierno.setText(sValue);

        if (d != null) {
            float nDeviceWidth = Utils.getTabletWidth(getActivity());

            if (nDeviceWidth < 720f && nDeviceWidth >= 600f) {
                d.setBounds(0, 0, 50, 50);
            }
            else {
                int nHeight = d.getIntrinsicHeight();
                d.setBounds(0, 0, d.getIntrinsicWidth(), nHeight);
            }

            btnWinter.setImageDrawable(d);
        }


        if (b) {
            clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(getActivity(), btnWinter, true, Theme.getBrandColor(), Color.parseColor("#707070"));
        } else {
            clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(getActivity(), btnWinter, true, Theme.getBrandColor(), Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * The keyboard is hidden and the data saved before the superclass pauses the fragment.
     */
    @Override
    public void onPause() {
        Utils.forceHideKeyboard(getActivity());
        saveData();
        super.onPause();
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
        // The views and the image-to-wheel map are cleared together, so no tap can reach a wheel
        // from an earlier drawing.
        wheels_container.removeAllViews();
        wheelsImages.clear();

        max_axel = -1;
        max_position = 0;

        ArrayList<Integer> axles = new ArrayList<>();

        // The bus outline is added first, so every wheel and button added later is drawn on top of
        // it.
        View rueda = new View(getActivity());
        rueda.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus_tyres_top));

        // The wheel area is the root view's size divided by 1.5, e.g. 1200x1800 gives 800x1200.
        // The root view has been laid out by now, and its height also centres the wheels.
        tmp_width = (int)(wheels_container.getRootView().getWidth()/1.5);
        tmp_height = (int)(wheels_container.getRootView().getHeight()/1.5);

        wheels_container.addView(rueda, new EAbsoluteLayout.LayoutParams(tmp_width, tmp_height, 0,0));

        // First pass: wheels of type 1 are skipped. max_position comes from type 0 wheels only,
        // max_axel from every wheel that is not type 1, and each counted wheel's slot is reset to
        // 0.
        int size = reparation_obj.getWheels().size();
        for (int i = 0; i < size; i++) {

            WFWheel wheel = reparation_obj.getWheels().get(i);

            if (wheel.getType() == 1)
                continue;

            if (wheel.getType() == 0) {
                if (wheel.getPosition() > max_position)
                    max_position = wheel.getPosition();
            }

            if (wheel.getAxel() > max_axel)
                max_axel = wheel.getAxel();

            wheel.setSlot((short) 0);
        }

        // Second pass: the first type 0 wheel found on each axle adds that axle's buttons, using
        // that wheel's position, so list order decides whether the add button appears. Then every
        // type 0 wheel is drawn.
        for (int i = 0; i < size; i++) {

            WFWheel wheel = reparation_obj.getWheels().get(i);

            if (wheel.getType() == 1)
                continue;

            if (wheel.getType() == 0) {

                if (!axles.contains(Integer.valueOf(wheel.getAxel()))) {

                    axles.add(Integer.valueOf(wheel.getAxel()));
                    addAxelView(Integer.valueOf(wheel.getAxel()), wheel.getPosition());


                }

                addWheelView(wheel);
            }

        }

        // The add-axle button shows only for an editable reparation whose highest axle is below 2.
        // With axles 0 and 1 it is visible; once axle 2 is added, it is hidden.
        if (reparation_obj.isEditable()) {
            if (max_axel >= 2)
                tvAddAxel.setVisibility(View.GONE);
            else
                tvAddAxel.setVisibility(View.VISIBLE);

        } else
            tvAddAxel.setVisibility(View.GONE);


        wheels_container.invalidate();
    }

    /**
     * Only wheels at positions 0 and 1 are drawn and clickable; positions of 2 and above are
     * skipped. Status 0, 1 and 2 choose the green, orange and red images, and any other status
     * keeps rueda_normal. Each wheel gets a depth/pads label laid over the same rectangle.
     */
    private void addWheelView(WFWheel wheel) {
        ImageView rueda = createImageView(getActivity());

        if (rueda != null) {
            if (wheel.getPosition() < 2) {

                if (wheel.getStatus() == 0) {
                    rueda.setImageResource(R.drawable.rueda_green);
                } else if (wheel.getStatus() == 1) {
                    rueda.setImageResource(R.drawable.rueda_orange);
                } else if (wheel.getStatus() == 2) {
                    rueda.setImageResource(R.drawable.rueda_red);
                }

                rueda.setOnClickListener(this);

                int rueda_ancho_/*px*/ = rueda.getDrawable().getIntrinsicWidth();
                int rueda_alto_/*px*/ = rueda.getDrawable().getIntrinsicHeight();

                if (b600) {
                    rueda_ancho_/*px*/ = (int) (rueda_ancho_/*px*/ * b600Offset);
                }

                // X starts at one wheel width and is then replaced by an offset for the axle. For
                // example, with an 80 px wheel on axle 1 and no override, x = 80 + (80 + 290) × 2
                // = 820; with an aspect ratio of 1.5 or less it is 80 + 190 × 2 = 460.
                double tmp_x_/*dp*/ = rueda_ancho_/*px*/;
                double tmp_y_/*dp*/ = rueda_alto_/*px*/ + 6/*px*/;

                double martix_y_center = (tmp_height / 2) - /*Deviation*/ 14 /*px*/;
                double martix_x_position = tmp_x_;
                double martix_y_position = 0;

                //Check to which axel belong this wheel
                if (wheel.getAxel() == 0) {
                    martix_x_position = tmp_x_ + 80/*px*/;
                } else if (wheel.getAxel() == 1) {
                    martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 290/*px*/) * 2;

                    if (aspectRatio <= 1.5)
                        martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 110/*px*/) * 2;
                } else if (wheel.getAxel() == 2) {
                    martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 80/*px*/) * wheel.getAxel();

                    if (aspectRatio <= 1.5)
                        martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 15/*px*/) * 2;
                }

                // The b600 override takes priority. Otherwise, an aspect ratio of 1.7 or more
                // comes first and a screen width of 1024 or less second; when neither applies, the
                // values above are kept. In the b600 branch axis_lenght is also changed as a side
                // effect, and the Y positions below then use it.
                if (b600) {
                    this.axis_lenght = (160 * density);

                    if (wheel.getAxel() == 0) {
                        martix_x_position = tmp_x_ + 30/*px*/;
                    } else if (wheel.getAxel() == 1) {
                        martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 160/*px*/) * 2;
                    } else if (wheel.getAxel() == 2) {
                        martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ - 5/*px*/) * wheel.getAxel();
                    }
                } else {
                    if (aspectRatio >= 1.7) {
                        if (wheel.getAxel() == 0) {
                            martix_x_position = tmp_x_ + 20/*px*/;
                        } else if (wheel.getAxel() == 1) {
                            martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 180) * 2;
                        } else if (wheel.getAxel() == 2) {
                            martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ * wheel.getAxel()) + 75/*px*/;
                        }
                    } else if (Utils.getScreenWidth(getActivity()) <= 1024) {
                        if (wheel.getAxel() == 0) {
                            martix_x_position = tmp_x_ + 15/*px*/;
                        } else if (wheel.getAxel() == 1) {
                            martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 120/*px*/) * 2;
                        } else if (wheel.getAxel() == 2) {
                            martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ * wheel.getAxel());
                        }
                    }
                }


                // Side 0 goes below the centre line and the other side above it, each starting
                // half an axle length away and stepping one image height plus 6 px per position.
                // With tmp_height 1200, axis_lenght 400 and a 100 px image, the centre is 586,
                // side 0 gives 786 and 892, and the other side gives 386 and 280.
                if (wheel.getSide() == 0) {
                    if (wheel.getPosition() == 0) {
                        martix_y_center = martix_y_center + (axis_lenght / 2);
                    } else if (wheel.getPosition() > 0) {
                        martix_y_center = martix_y_center + (axis_lenght / 2);
                    }

                    martix_y_position = martix_y_center + (tmp_y_ * wheel.getPosition());
                } else {
                    if (wheel.getPosition() == 0) {
                        martix_y_center = martix_y_center - (axis_lenght / 2);
                    } else if (wheel.getPosition() > 0) {
                        martix_y_center = martix_y_center - (axis_lenght / 2);
                    }

                    martix_y_position = martix_y_center - (tmp_y_ * wheel.getPosition());
                }


                // b600 wheels use a fixed width of 105 px instead of the scaled width.
                if (b600)
                    wheels_container.addView(rueda, new EAbsoluteLayout.LayoutParams(105, rueda_alto_/*px*/, (int) martix_x_position, (int) martix_y_position));
                else
                    wheels_container.addView(rueda, new EAbsoluteLayout.LayoutParams(rueda_ancho_/*px*/, rueda_alto_/*px*/, (int) martix_x_position, (int) martix_y_position));


                // Associate wheel to ImageView
                wheelsImages.put(rueda, wheel);

                // The label is added after the image, so it is drawn over it, and it shares the
                // image's rectangle; it is not entered in wheelsImages.
                TextView text = new TextView(getActivity());
                text.setText(Utils.getDoubleFormat(String.valueOf(wheel.getDepth())) + "/" + Utils.getDoubleFormat(String.valueOf(wheel.getPads())));
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);

                if (b600) {
                    wheels_container.addView(text, new EAbsoluteLayout.LayoutParams(105, rueda_alto_/*px*/, (int) martix_x_position, (int) martix_y_position));
                } else {
                    wheels_container.addView(text, new EAbsoluteLayout.LayoutParams(rueda_ancho_/*px*/, rueda_alto_/*px*/, (int) martix_x_position, (int) martix_y_position));
                }
            }
        }
    }


    /**
     * Adds the add and remove buttons for one axle when the reparation is editable. The wheel
     * image created here only supplies a width and is never added to the layout. X follows the
     * same rules as addWheelView, with an extra 6 px left in the aspect-ratio and narrow-screen
     * branches.
     */
    private void addAxelView(final Integer axel, short position) {

        ImageView rueda = createImageView(getActivity());

        int rueda_ancho_/*px*/ = rueda.getDrawable().getIntrinsicWidth();
        rueda.getDrawable().getIntrinsicHeight();

        if (b600) {
            rueda_ancho_/*px*/ = (int) (rueda_ancho_/*px*/ * b600Offset);
        }

        double martix_x_position = 0;

        double tmp_x_/*dp*/ = rueda_ancho_/*px*/;

        martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ /2) - 3/*px*/;

        if (axel == 0) {
            martix_x_position = tmp_x_ + 80/*px*/;
        } else if (axel == 1) {
            martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 290/*px*/) * 2;
            if (aspectRatio <= 1.5)
                martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 110/*px*/) * 2;

        } else if (axel == 2) {
            martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 80/*px*/) * axel;
            if (aspectRatio <= 1.5)
                martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 15/*px*/) * 2;
        }

        if (b600) {
            // On b600 this sets axis_lenght to 140 × density for the button placement below;
            // addWheelView then sets it to 160 × density before it places wheels.
            this.axis_lenght = (140 * density);

            if (axel == 0) {
                martix_x_position = tmp_x_ + 30/*px*/;
            } else if (axel == 1) {
                martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 160/*px*/) * 2;
            } else if (axel == 2) {
                martix_x_position = tmp_x_ + (rueda_ancho_/*px*/) * axel;
            }
        } else {
            if (aspectRatio >= 1.7) {
                if (axel == 0) {
                    martix_x_position = tmp_x_ + 20/*px*/;

                } else if (axel == 1) {
                    martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 180) * 2;
                } else if (axel == 2) {
                    martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ * axel) + 75/*px*/;
                }
                martix_x_position = martix_x_position - 6;
            } else if (Utils.getScreenWidth(getActivity()) <= 1024) {

                if (axel == 0) {
                    martix_x_position = tmp_x_ + 15/*px*/;
                } else if (axel == 1) {
                    martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ + 120/*px*/) * 2;
                } else if (axel == 2) {
                    martix_x_position = tmp_x_ + (rueda_ancho_/*px*/ * axel);
                }
                martix_x_position = martix_x_position - 6;
            }
        }

        // Add/remove wheel buttons for this axel
        if (reparation_obj.isEditable()) {
            // The add button appears only when the first wheel seen on this axle is at position 0
            // and the axle's highest position is 2 or less.
            if (position < 1) {
                // add button
                ImageView imgAddButton = new ImageView(getActivity());
                imgAddButton.setScaleType(ImageView.ScaleType.CENTER);

                imgAddButton.setImageResource(R.drawable.ruedas_selector_add);

                imgAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The shared flag is cleared before the request starts, so another add or
                        // remove tap does nothing until syncDone or catchHandlerMessage sets it
                        // back.
                        if (addDelWheelAxel_acces) {
                            addDelWheelAxel_acces = false;
                            view.setEnabled(false);
                            addWheelAxel(axel);
                        }
                    }
                });

                int width = imgAddButton.getDrawable().getIntrinsicWidth();
                int height = imgAddButton.getDrawable().getIntrinsicHeight();
                // The add button sits above the centre line. With axis_lenght 400 and a 60 px
                // image, nCy = 200 − 30 + 60 = 230, so y = tmp_height / 2 − 115.
                int centerInt = (int) axis_lenght / 2;
                int nCy = centerInt - (height / 2) + (height);

                if (getAxelMaxPosition(axel.shortValue()) <= 2) {
                    wheels_container.addView(imgAddButton, new EAbsoluteLayout.LayoutParams(width, height, (int) martix_x_position + 30, (tmp_height / 2) - (nCy / 2)));
                }

            }

            // The minus button is left out on axle 0 when it has only position 0, and on axle 1
            // when that is the last axle and it has only position 0. Axle 2 always gets one.
            if (!((axel == 0) && (getAxelMaxPosition(axel.shortValue()) == 0)) && !((axel == 1) && (max_axel == 1) && (getAxelMaxPosition(axel.shortValue()) == 0))) {
                // minus button
                ImageView imgRemoveButton = new ImageView(getActivity());

                imgRemoveButton.setScaleType(ImageView.ScaleType.CENTER);

                imgRemoveButton.setImageResource(R.drawable.ruedas_selector_minus);

                imgRemoveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (addDelWheelAxel_acces) {
                            addDelWheelAxel_acces = false;
                            view.setEnabled(false);
                            deleteWheelAxel(axel);
                        }
                    }
                });

                int width = imgRemoveButton.getDrawable().getIntrinsicWidth();
                int height = imgRemoveButton.getDrawable().getIntrinsicHeight();
                int centerInt = (int) axis_lenght / 2;
                // The minus button sits below the centre line. With axis_lenght 400 and a 60 px
                // image, nCy = 200 + 30 − 60 = 170, so y = tmp_height / 2 + 85, moved up by 20 on
                // b600 and by 30 more at an aspect ratio of 1.5 or less.
                int nCy = centerInt + (height / 2) - (height);

                if (b600) {
                    nCy = nCy - 20;
                }

                if (aspectRatio <= 1.5)
                    nCy = nCy - 30;

                wheels_container.addView(imgRemoveButton, new EAbsoluteLayout.LayoutParams(width, height, (int) martix_x_position + 30, (tmp_height / 2) + (nCy / 2)));
            }
        }
    }


    /**
     * Returns a centred ImageView showing rueda_normal. addWheelView replaces the image according
     * to status, and addAxelView uses it only for measuring.
     */
    private static ImageView createImageView(Context ctx) {
        ImageView ready = new ImageView(ctx);
        ready.setScaleType(ImageView.ScaleType.CENTER);
        ready.setImageResource(R.drawable.rueda_normal);

        return ready;
    }

    /**
     * Only wheel images register this fragment as their click listener. The guard is set before
     * the lookup and is cleared only by the CODE_WHEEL_DATA result.
     */
    @Override
    public void onClick(View view) {

        if (tyre_data_shown)
            return;

        tyre_data_shown = true;

        WFWheel wheel = wheelsImages.get(view);


        if (wheel != null) {
            openWheelData(wheel);
        }
    }

    /**
     * Passes the tapped wheel's axle and the reparation's whole wheel list. WheelData returns a
     * complete list, which replaces the current one.
     */
    public void openWheelData(WFWheel wheel) {

        Intent i = new Intent(getActivity(), WheelData.class);

        Bundle b = new Bundle();

        if (((ExActivity) getActivity()).is600dp)
            b.putBoolean("B600", true);
        else
            b.putBoolean("B600", false);

        b.putShort("axel", wheel.getAxel());
        b.putParcelableArrayList("wheels", reparation_obj.getWheels());

        i.putExtras(b);
        startActivityForResult(i, Globals.CODE_WHEEL_DATA);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The returned list replaces the wheels, is sent to the update handler, and is redrawn at
        // once without waiting for the sync result.
        if (requestCode == Globals.CODE_WHEEL_DATA) {
            tyre_data_shown = false;

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {

                        ArrayList<WFWheel> axel_wheels = b.getParcelableArrayList("wheels");

                        if (axel_wheels != null) {

                            reparation_obj.setWheels(axel_wheels);
                            updateWheels();
                            loadWheels();
                        }
                    }
                }
            }

        } else if (requestCode == Globals.CODE_DATE_SELECTOR) {
            // The date-button lock opens on every date result, before the editability check, so a
            // non-editable reparation can still open the selector again.
            Globals.CODE_DATE_SELECTOR_FLAG = true;

            if (reparation_obj.isEditable() == false)
                return;

            // A confirmed date is stored both in sFechaAviso and in the host activity's
            // reparation, and the reparation is marked as changed.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        sFechaAviso = bundle.getString("fecha");
                        Utils.getExActivity(frg).reparation.setWarningDate(sFechaAviso);
                        Utils.getExActivity(frg).setDataHasChanged(true);
                        setWarningDateState(true);
                    }
                }
            } else if (resultCode == 0) {
                Bundle bundle = data != null ? data.getExtras() : null;
                if (bundle != null) {
                    // A cancel without the VACIO flag or a date leaves the date unchanged. The
                    // button reflects whether a date already exists.
                    if (!bundle.getBoolean("VACIO") && !(bundle.containsKey("fecha"))) {
                        if (sFechaAviso.equals("")) {
                            setWarningDateState(false);
                        } else
                            setWarningDateState(true);
                    }

                }
            }
        }
    }

    /**
     * With no wheels max_axel is -1, so the first axle requested is 0.
     */
    private void addAxel() {
        Integer axel = max_axel + 1;
        addWheelAxel(axel);
    }

    /**
     * Serves both a new axle and an extra wheel on an existing axle. The result arrives through
     * syncDone or catchHandlerMessage, with frg as the delegate.
     */
    private void addWheelAxel(Integer axel) {
        handlerWFWheelAdd = new SyncHandlerWFWheelAdd(getActivity(), frg);
        handlerWFWheelAdd.setAxel(axel.shortValue());
        handlerWFWheelAdd.setRefId(reparation_obj.getId());
        handlerWFWheelAdd.setSource((short) 1);
        handlerWFWheelAdd.start();
    }

    /**
     * Sends the highest position on the axle; for example, an axle holding positions 0 and 1 sends
     * 1.
     */
    private void deleteWheelAxel(Integer axel) {
        handlerWFWheelDelete = new SyncHandlerWFWheelDelete(getActivity(), frg);
        handlerWFWheelDelete.setAxel(axel.shortValue());
        handlerWFWheelDelete.setRefId(reparation_obj.getId());
        handlerWFWheelDelete.setSource((short) 1);

        short position = getAxelMaxPosition(axel.shortValue());

        handlerWFWheelDelete.setPosition(position);
        handlerWFWheelDelete.start();
    }

    private void moveWheelAxel(Integer axel, short slot) {
        int size = reparation_obj.getWheels().size();


        for (int i = 0; i < size; i++) {
            WFWheel wheel = reparation_obj.getWheels().get(i);
            if (wheel.getAxel() == axel) {
                wheel.setSlot(slot);
            }

        }

        updateWheels();
    }

    /**
     * Sends the reparation's whole wheel list; when it finishes, syncDone only redraws and clears
     * the handler.
     */
    private void updateWheels() {
        handlerWFWheelUpdate = new SyncHandlerWFWheelUpdate(getActivity(), frg);
        handlerWFWheelUpdate.setWheels(reparation_obj.getWheels());
        handlerWFWheelUpdate.start();
    }

    /**
     * Every wheel on the axle counts, including type 1, and the result is 0 when the axle has no
     * wheels.
     */
    private short getAxelMaxPosition(short axel) {
        short max_amount = 0;
        int size = reparation_obj.getWheels().size();
        for (int i = 0; i < size; i++) {
            WFWheel wheel = reparation_obj.getWheels().get(i);

            if (wheel.getAxel() == axel) {
                if (wheel.getPosition() > max_amount) {
                    max_amount = wheel.getPosition();
                }
            }
        }

        return max_amount;
    }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {


        // After a successful add or delete, the server's wheel list replaces the local one. Any
        // successful sync redraws and turns the add-axle button back on.
        if (success) {

            if (handler == handlerWFWheelAdd) {
                addDelWheelAxel_acces = true;
                reparation_obj.setWheels(handlerWFWheelAdd.getWheels());

            } else if (handler == handlerWFWheelDelete) {
                addDelWheelAxel_acces = true;
                reparation_obj.setWheels(handlerWFWheelDelete.getWheels());
            }

            loadWheels();

            tvAddAxel.setEnabled(true);
        }


        // Clean-up runs for success and failure alike, so the buttons become usable again and the
        // handler references are dropped.
        if (handler == handlerWFWheelAdd) {
            addDelWheelAxel_acces = true;
            handlerWFWheelAdd = null;
            tvAddAxel.setEnabled(true);
        } else if (handler == handlerWFWheelDelete) {
            addDelWheelAxel_acces = true;
            handlerWFWheelDelete = null;
        } else if (handler == handlerWFWheelUpdate) {
            moveWheelAxel_accec = true;
            handlerWFWheelUpdate = null;
        }


        // The loading indicator is hidden only while the host activity is still reachable.
        if (Utils.getExActivity(this) != null)
            Utils.getExActivity(this).hideLoading();

    }

    /**
     * Does the same per-handler clean-up as syncDone, then lets Utils turn the handler's error
     * message into user feedback.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler) {

        if (handler == handlerWFWheelAdd) {
            addDelWheelAxel_acces = true;
            handlerWFWheelAdd = null;
            tvAddAxel.setEnabled(true);
        } else if (handler == handlerWFWheelDelete) {
            addDelWheelAxel_acces = true;
            handlerWFWheelDelete = null;
        } else if (handler == handlerWFWheelUpdate) {
            moveWheelAxel_accec = true;
            handlerWFWheelUpdate = null;
        }

        String code = handler.getErrorMessage();

        Utils.parseHandlerMessage(getActivity(), code);

    }

    /**
     * Bounds are set explicitly because setCompoundDrawables draws drawables at their bounds: 50 ×
     * 50 px on b600, the intrinsic size otherwise. Only the top drawable is kept.
     */
    private void changeViewDrawable(TextView tv) {

        // Index 1 is the top compound drawable
        Drawable drawable = tv.getCompoundDrawables()[1];

        if (drawable != null) {

            if (b600) {
                drawable.setBounds(0, 0, 50, 50);
            } else {
                int nHeight = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), nHeight);
            }
        }


        tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * On devices 600 to 720 wide, the side buttons get their _7 images and btnWinter's drawable
     * gets RuedasIconSize bounds; other widths leave the XML images.
     */
    private void changeIconsSize() {

        float nDeviceWidth = Utils.getTabletWidth(getActivity());

        if (nDeviceWidth < 720f && nDeviceWidth >= 600f) {
            btnKits.setImageResource(R.drawable.ruedas_kits_7);
            btnTyres.setImageResource(R.drawable.tyres_kits_7);

            Drawable img = btnWinter.getDrawable();

            if (img != null)
                img.setBounds(0, 0, (int) getResources().getDimension(R.dimen.RuedasIconSize), (int) getResources().getDimension(R.dimen.RuedasIconSize));

            btnWarningDate.setImageResource(R.drawable.tyres_warning_7);
            btnRemove.setImageResource(R.drawable.ruedas_delete_7);
        }


    }

    /**
     * Returns true only when there is at least one wheel that is not type 1 and each such wheel
     * has nonzero depth, pads, width, aspect ratio and diameter plus a non-empty load index and
     * speed rating. An empty list, or a list of only type 1 wheels, gives false.
     */
    public boolean checkTyreDimensionsInputs() {
        boolean answer = false;

        int size = reparation_obj.getWheels().size();
        for (int i = 0; i < size; i++) {
            WFWheel wheel = reparation_obj.getWheels().get(i);

            if (wheel.getType() == 1)
                continue;


            // Each numeric getter is checked for null before its comparison with 0, and the first
            // incomplete wheel ends the loop with false.
            if (wheel.getDepth() == null || wheel.getDepth() == 0 || wheel.getPads() == null || wheel.getPads() == 0 || wheel.getWidth() == null || wheel.getWidth() == 0 || wheel.getAspectRatio() == null || wheel.getAspectRatio() == 0 || wheel.getDiameter() == null || wheel.getDiameter() == 0 || wheel.getLoadIndex().equalsIgnoreCase("") || wheel.getSpeedRating().equalsIgnoreCase("")) {
                return false;
            }

            answer = true;
        }

        return answer;

    }

    /**
     * Builds a key object from the vehicle and the workfile id, serialises it to JSON with Gson,
     * and sends it as the "json" extra of an ACTION_VIEW intent for the custom-scheme URI.
     * startActivity throws ActivityNotFoundException if no app handles that URI.
     */
    private void openCaroolApp(){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        CaRoolObject caroolkey = new CaRoolObject();
        caroolkey.setLicense(mat_obj.getPlate());
        caroolkey.setLicenseCountry(Globals.getvCountry());
        caroolkey.setMaker(mat_obj.getBrand());
        caroolkey.setModel(mat_obj.getModel());
        caroolkey.setYear((short) mat_obj.getModelYear());
        caroolkey.setExternalId(Long.toString(recepcion_obj.getWorkfileId()));

        Gson gson = new Gson();
        String json = gson.toJson(caroolkey);

        String path = "connected-diagnosis/data";
        String scheme = "caroolapp";


        intent.setData(Uri.parse(scheme+"://"+path));
        intent.putExtra("json",json);
        startActivity(intent);


    }

    /**
     * Stores the given list reference; in the shown code the list is only written to and read from
     * the saved instance state.
     */
    public void setTyreBrands(ArrayList<TyreBrand> tyreBrands) {
        this.tyreBrands = tyreBrands;
    }

}
