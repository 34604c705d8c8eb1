/*
 * Drives the wheels screen of a reception: a side bar of toggle buttons (kits, tyres, a
 * special-tyre selector, warning date, an external-app launcher, delete) and a drawing of axles
 * and wheels placed on an absolute-position container. loadData reads recepcion_obj into boolean
 * flags and button states, then calls loadWheels, which scans the wheel list for axle and slot
 * extremes before placing axle, frame and wheel views by pixel arithmetic. Wheel taps open
 * WheelData and the date button opens DateSelector; both answers arrive in onActivityResult. Axle
 * add, delete and move buttons start sync handlers that report back in syncDone or
 * catchHandlerMessage, which redraw the wheels and release per-action click guards. saveData runs
 * on stop and before navigating away; it folds the special-tyre flags into one invierno code on
 * the activity's recepcion and records whether any of them changed.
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
 * Acts as its own click listener for wheel images (onClick looks the view up in wheelsImages), its
 * own scroll listener for the side bar, and the delegate every wheel sync handler reports back to.
 */
public class MultiTyresFragment extends BaseFragment implements ScrollViewListener, OnClickListener, SyncHandlerDelegate {

    /**
     * After a submenu click at most one of bInvierno, bSand, bMud and bAllSeasons is set; saveData
     * turns them into recepcion invierno codes 1, 2, 3 and 4 in that priority order, or 0 when all
     * are false.
     */
    private boolean bInvierno = false;
    private boolean bSand = false;
    private boolean bMud = false;
    private boolean bAllSeasons = false;
    /**
     * tyreBrand and tyreBrands are carried through the saved-instance bundle and setTyreBrands; no
     * drawing code here reads them.
     */
    private String tyreBrand = "";
    private ArrayList<TyreBrand> tyreBrands = new ArrayList<>();
    /**
     * Set to this in onViewCreated; saveData and the date-result path reach MainActivity through
     * it, so they rely on onViewCreated having run.
     */
    private MultiTyresFragment frg = null;
    private boolean bLoadingTyreValues = true;
    /**
     * Screen aspect ratio measured in onCreateView and kept across recreation through the
     * instance-state bundle.
     */
    private float aspectRatio = 2f;
    /**
     * Warning date as a string in Utils' date format; the empty string means no date, which paints
     * the warning button inactive and makes the date picker open 30 days ahead.
     */
    private String sFechaAviso = "";

    private TextView tvAddAxel, tvBtnInvierno, tvBtnKits, tvBtnWarningDate, tvBtnTyres, tvBtnMenuTyresWinter, tvBtnMenuTyresSand, tvBtnMenuTyresMud, tvBtnMenuTyresAllSeasons;
    private ConstraintLayout clKits, clTyres, clWinter, clWarningDate, clCarool, clBorrar, rlMenuTyresWinter, rlMenuTyresSand, rlMenuTyresMud, rlMenuTyresAllSeasons, llMenuTyres;
    private RelativeLayout rlKits, rlTyres, rlInvierno, rlWarningDate, rlBorrar;
    private RelativeLayout clLeftBar;
    private ImageView btnKits, btnTyres, btnWinter, btnWarningDate, btnRemove;
    /**
     * True when getViews' flag sum is above 1; clWinter then shows or hides the llMenuTyres
     * dropdown instead of toggling a tyre kind directly.
     */
    private boolean bShowTyresMenu = false;
    /**
     * Raised for the duration of loadData so saveTyresStatusData does not copy a half-loaded
     * sFechaAviso back to the activity.
     */
    private boolean bLoading = false;
    /**
     * When false, saveData returns at once, so onStop and the kits and tyres buttons write nothing
     * back to the activity.
     */
    public boolean bSave = true;

    /**
     * Display density, capped at 2.0 in onViewCreated; the axle sizes, the add-axel icon and the
     * axle bar width all multiply by it.
     */
    private float density = 1.0f;

    // Wheel container and the wheel shown by each image
    private EAbsoluteLayout wheels_container = null;
    private final HashMap<ImageView, WFWheel> wheelsImages = new HashMap<>();
    /**
     * Set from MainActivity.is600dp; on such screens wheel widths are scaled by b600Offset for
     * placement, drawn at a fixed 145 or 105 px, and submenu icons use 50 px bounds.
     */
    private boolean b600 = false;

    /**
     * Kept so syncDone and catchHandlerMessage can tell which request finished by reference
     * comparison; each is nulled once its handler reports.
     */
    private SyncHandlerWFWheelAdd handlerWFWheelAdd = null;
    private SyncHandlerWFWheelDelete handlerWFWheelDelete = null;
    private SyncHandlerWFWheelUpdate handlerWFWheelUpdate = null;

    /**
     * Both are rescaled by density in onViewCreated: at density 2 the axle line is 400 px tall and
     * the second slot starts 348 px from the left.
     */
    private double axis_lenght = 200;
    private double axis_separation = 174;
    /**
     * Highest axel among wheels whose type is not 1, rebuilt by loadWheels; -1 means no such
     * wheel, so addAxel then requests axel 0.
     */
    private short max_axel = -1;
    /**
     * Highest position among type 0 wheels; it sets the base row of the drawing, so wheels stacked
     * upward on the non-zero side end no higher than y = -6.
     */
    private short max_position = 0;

    /**
     * first_slot_axel is the lowest axel holding a slot 1 wheel (100 while none is found) and
     * first_slot_max_axel the highest axel holding a slot 0 wheel; together they mark the boundary
     * between the two slots, where the move arrows and the wider frame segment go.
     */
    private short first_slot_axel = 0;
    private short first_slot_max_axel = 0;

    /**
     * Blocks further wheel taps while WheelData is open; cleared when its result comes back.
     */
    private boolean tyre_data_shown = false;
    /**
     * Highest axel seen with a slot 1 wheel, read by the remove-button rule in addAxelView.
     */
    private short max_axel_last_slot = -1;
    /**
     * openfirst stops a second delete dialog while one is open; the two access flags stop
     * overlapping move syncs and overlapping add or delete syncs, each released when its handler
     * reports.
     */
    private boolean openfirst = true;
    private boolean moveWheelAxel_accec = true, addDelWheelAxel_acces = true;

    private View vbFirst, vbSecond, vbThird, vbFourth, vbLast;
    /**
     * Multiplier for intrinsic wheel widths on b600 screens; the int compound assignment
     * truncates, so a 60 px wheel becomes 54.
     */
    private float b600Offset = 0.9f;
    private ExtendedScrollView svItemsContainer;
    private ImageView svFooter, svHeader;
    /**
     * Brand color with alpha 50 of 255, used as the highlight background of every active button
     * and submenu row.
     */
    private int selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.activeDendity(getActivity());
        // The ratio measured here is the value later written to the saved-instance bundle.
        this.aspectRatio = Utils.getScreenAspectRatio(getActivity());
        return inflater.inflate(R.layout.fragment_multi_tyres_cl, container, false);
    }

    /**
     * Density must be capped before getViews, which sizes the add-axel icon with it; the axle
     * sizes are scaled afterwards from the capped value.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Globals.loadTyreTreadDepths(2L);
        this.density = Utils.getDisplayDensity(getActivity());
        // A density-3 device therefore draws as if it were density 2, keeping the wheel drawing
        // within the sizes computed for 2.0.
        if (this.density >= 2.0f) {
            this.density = 2.0f;
        }
        getViews(view);
        this.axis_lenght = 200 * this.density;

        this.axis_separation = 174 * this.density;
        this.frg = this;
    }

    /**
     * Only the delete and special-tyre buttons follow editability; the other side-bar buttons keep
     * the enabled state their own setters give them.
     */
    public void toggleViews(Boolean bShow) {
        this.clBorrar.setEnabled(bShow);
        this.clWinter.setEnabled(bShow);
    }

    /**
     * Binds every side-bar view, decides which tyre-kind options exist from the Globals flags,
     * attaches all click handlers and sizes the rows; it expects the host activity to be
     * MainActivity and density to be already capped.
     */
    public void getViews(View rootView) {
        this.clLeftBar = rootView.findViewById(R.id.rlSideBar);
        this.clKits = rootView.findViewById(R.id.clKits);
        this.rlKits = rootView.findViewById(R.id.rlKits);
        this.clTyres = rootView.findViewById(R.id.clTyres);
        this.rlTyres = rootView.findViewById(R.id.rlTyres);
        this.clWinter = rootView.findViewById(R.id.clWinter);
        this.rlInvierno = rootView.findViewById(R.id.rlInvierno);
        this.clBorrar = rootView.findViewById(R.id.clBorrar);
        this.rlBorrar = rootView.findViewById(R.id.rlBorrar);
        this.clWarningDate = rootView.findViewById(R.id.clWarningDate);
        this.rlWarningDate = rootView.findViewById(R.id.rlWarningDate);
        this.wheels_container = rootView.findViewById(R.id.wheels_container);

        this.clCarool = rootView.findViewById(R.id.clCarool);

        this.btnKits = rootView.findViewById(R.id.btnKits);
        this.btnTyres = rootView.findViewById(R.id.btnTyres);
        this.btnWinter = rootView.findViewById(R.id.btnWinter);
        this.btnWarningDate = rootView.findViewById(R.id.btnWarningDate);
        this.btnRemove = rootView.findViewById(R.id.btnRemove);
        this.vbFirst = rootView.findViewById(R.id.vbFirst);
        this.vbSecond = rootView.findViewById(R.id.vbSecond);
        this.vbThird = rootView.findViewById(R.id.vbThird);
        this.vbFourth = rootView.findViewById(R.id.vbFourth);
        this.vbLast = rootView.findViewById(R.id.vbLast);
        // A disabled winter option adds 1 and an enabled one adds 2, then sand and mud add 1 each
        // when enabled. Winter alone gives 2 and sand alone gives 1 + 1 = 2, so either opens the
        // dropdown; all three off gives 1, which keeps clWinter as a single toggle.
        int flagSum = 0;

        flagSum = Globals.getvTyresWinter() != 1 ? flagSum + 1 : flagSum + 2;
        flagSum = Globals.getvTyresSand() != 1 ? flagSum : flagSum + 1;
        flagSum = Globals.getvTyresMud() != 1 ? flagSum : flagSum + 1;
        this.bShowTyresMenu = flagSum > 1;
        if (flagSum == 0) {
            this.clWinter.setVisibility(View.GONE);
        } else {
            this.clWinter.setVisibility(View.VISIBLE);
        }

        // The cast assumes the fragment is hosted by MainActivity; b600 must be known before
        // changeViewDrawable runs further down.
        if (((MainActivity) getActivity()).is600dp) {
            b600 = true;
        }

        this.rlMenuTyresWinter = rootView.findViewById(R.id.rlMenuTyresWinter);
        this.rlMenuTyresSand = rootView.findViewById(R.id.rlMenuTyresSand);
        this.rlMenuTyresMud = rootView.findViewById(R.id.rlMenuTyresMud);
        this.rlMenuTyresAllSeasons = rootView.findViewById(R.id.rlMenuTyresAllSeasons);

        // Each enabled kind shows its submenu row and the separator view next to it (vbFirst,
        // vbSecond or vbThird); a disabled kind hides both.
        if (Globals.getvTyresWinter() == 1) {
            this.rlMenuTyresWinter.setVisibility(View.VISIBLE);
            this.vbFirst.setVisibility(View.VISIBLE);
        } else {
            this.rlMenuTyresWinter.setVisibility(View.GONE);
            this.vbFirst.setVisibility(View.GONE);
        }
        if (Globals.getvTyresSand() == 1) {
            this.rlMenuTyresSand.setVisibility(View.VISIBLE);
            this.vbSecond.setVisibility(View.VISIBLE);
        } else {
            this.rlMenuTyresSand.setVisibility(View.GONE);
            this.vbSecond.setVisibility(View.GONE);
        }
        if (Globals.getvTyresMud() == 1) {
            this.rlMenuTyresMud.setVisibility(View.VISIBLE);
            this.vbThird.setVisibility(View.VISIBLE);
        } else {
            this.rlMenuTyresMud.setVisibility(View.GONE);
            this.vbThird.setVisibility(View.GONE);
        }

        this.tvBtnInvierno = rootView.findViewById(R.id.tvBtnInvierno);
        // Without the dropdown the click toggles the first enabled kind in winter, sand, mud
        // order; with it, the click only shows or hides llMenuTyres.
        this.clWinter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!bShowTyresMenu) {
                    if (Globals.getvTyresWinter() == 1) {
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
                } else if (llMenuTyres.getVisibility() == View.INVISIBLE) {
                    llMenuTyres.setVisibility(View.VISIBLE);
                    // The two synthetic scroll events move llMenuTyres to clWinter's current
                    // screen position and redo the header and footer visibility; the second, with
                    // t of 0, leaves the header hidden.
                    onScrollChanged(svItemsContainer, 1, 1, 0, 0);
                    onScrollChanged(svItemsContainer, 0, 0, 1, 1);
                } else {
                    llMenuTyres.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.tvBtnMenuTyresWinter = rootView.findViewById(R.id.tvBtnMenuTyresWinter);
        this.tvBtnMenuTyresSand = rootView.findViewById(R.id.tvBtnMenuTyresSand);
        this.tvBtnMenuTyresMud = rootView.findViewById(R.id.tvBtnMenuTyresMud);
        this.tvBtnMenuTyresAllSeasons = rootView.findViewById(R.id.tvBtnMenuTyresAllSeasons);
        // Resizes each submenu row's top icon now that b600 is known.
        changeViewDrawable(this.tvBtnMenuTyresWinter);
        changeViewDrawable(this.tvBtnMenuTyresSand);
        changeViewDrawable(this.tvBtnMenuTyresMud);
        changeViewDrawable(this.tvBtnMenuTyresAllSeasons);
        // Each submenu row first clears all four rows, then toggles its own kind and forces the
        // other three flags false, so at most one kind stays selected; picking the already
        // selected kind turns it off, and the dropdown closes after every pick.
        this.rlMenuTyresWinter.setOnClickListener(new OnClickListener() {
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

        this.rlMenuTyresSand.setOnClickListener(new OnClickListener() {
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

        this.rlMenuTyresMud.setOnClickListener(new OnClickListener() {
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

        this.rlMenuTyresAllSeasons.setOnClickListener(new OnClickListener() {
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


        // The external-app button appears only when Globals reports the option as 1 for this
        // activity.
        if (Globals.getvCarool(getActivity()) == 1) {
            this.clCarool.setVisibility(View.VISIBLE);
        } else {
            this.clCarool.setVisibility(View.GONE);
        }

        this.clCarool.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // openCaroolApp runs only once the package is found installed; otherwise the user
                // gets a single-button message and nothing is launched.
                if (!Utils.isPackageInstalled(getActivity(), "com.carooltruck")) {
                    Utils.showMessage(getString(R.string.title_app_not_installed), getString(R.string.title_ok), getActivity());
                } else {
                    openCaroolApp();
                }

            }

        });
        this.clCarool.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        this.clBorrar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        // The delete icon uses fixed grey and white instead of the theme's secondary color used by
        // the other buttons.
        Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnRemove, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
        this.clBorrar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // openfirst is cleared here and set back only by the dialog's yes or no handler,
                // so taps made while the dialog is up do nothing.
                if (openfirst) {
                    openfirst = false;
                    if (bShowTyresMenu && llMenuTyres.getVisibility() == View.VISIBLE) {
                        llMenuTyres.setVisibility(View.INVISIBLE);
                    }
                    showDeleteDialog();
                }
            }

        });

        this.tvBtnWarningDate = rootView.findViewById(R.id.tvBtnWarningDate);
        this.tvBtnKits = rootView.findViewById(R.id.tvBtnKits);
        // Shadows the frg field inside the listeners below; both refer to this fragment.
        final MultiTyresFragment frg = this;

        this.clKits.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (bShowTyresMenu && llMenuTyres.getVisibility() == View.VISIBLE) {
                    llMenuTyres.setVisibility(View.INVISIBLE);
                }
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Kits ", Globals.getvUser(), "MultiTyresFragment"),
                        "MultiTyresFragment", Utils.getMainActivity(MultiTyresFragment.this), Utils.getMainActivity(MultiTyresFragment.this));
                // Saving before switching screens puts the current tyre-kind code and tyre-data
                // flag on the activity's recepcion before the switch.
                saveData();
                Utils.getMainActivity(frg).showKitsTipo(3);
            }
        });

        this.tvBtnTyres = rootView.findViewById(R.id.tvBtnTyres);
        this.clTyres.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (bShowTyresMenu && llMenuTyres.getVisibility() == View.VISIBLE) {
                    llMenuTyres.setVisibility(View.INVISIBLE);
                }
                CarLog.Companion.LogInfo(String.format("[%s] - [%s] - Button pressed: Tyres ", Globals.getvUser(), "MultiTyresFragment"),
                        "MultiTyresFragment", Utils.getMainActivity(MultiTyresFragment.this), Utils.getMainActivity(MultiTyresFragment.this));
                saveData();
                Utils.getMainActivity(frg).showTyres();
            }
        });
        this.clTyres.setVisibility(View.VISIBLE);
        this.clWarningDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (bShowTyresMenu && llMenuTyres.getVisibility() == View.VISIBLE) {
                    llMenuTyres.setVisibility(View.INVISIBLE);
                }
                // The global flag blocks a second DateSelector while one is open; onActivityResult
                // sets it back for any result code.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(getActivity(), DateSelector.class);
                    Bundle b = new Bundle();

                    b.putBoolean("VISIBLEBORRAR", true);
                    String s_fecha = sFechaAviso;
                    // With no date stored, the picker opens on today plus 30 days, formatted
                    // without timezone in Utils' date format.
                    if (s_fecha.equals("")) {
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.DATE, 30);
                        Date d = cal.getTime();

                        s_fecha = Utils.formatDateTimeNoTimezone(Utils.getStringDateFormat(), d);

                    }

                    b.putString("fecha", s_fecha);
                    b.putString("title", getString(R.string.title_fecha_aviso));
                    b.putInt("code", 75);
                    // The picker receives the reception's editability; results are also discarded
                    // in onActivityResult when the reception is not editable.
                    b.putBoolean("editable", recepcion_obj.isEditable());

                    intent.putExtras(b);
                    startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
                }
            }
        });

        Utils.getScreenAspectRatio((Utils.getMainActivity(this)));
        this.llMenuTyres = rootView.findViewById(R.id.llMenuTyres);
        // Row height comes from the activity minus 1 px; when it is not positive the rows keep
        // their layout-file sizes.
        int itemHeight = Utils.getItemHeight((Utils.getMainActivity(this))) - 1;
        int itemWidth = Utils.getItemWidth((Utils.getMainActivity(this)));
        if (itemHeight > 0) {
            // One LayoutParams instance is shared by all six rows, so they all end up the same
            // height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, itemHeight);
            this.clKits.setLayoutParams(lp);
            this.clKits.requestLayout();
            this.clTyres.setLayoutParams(lp);
            this.clTyres.requestLayout();
            this.clWinter.setLayoutParams(lp);
            this.clWinter.requestLayout();
            this.clWarningDate.setLayoutParams(lp);
            this.clWarningDate.requestLayout();
            this.clCarool.setLayoutParams(lp);
            this.clCarool.requestLayout();
            this.clBorrar.setLayoutParams(lp);
            this.clBorrar.requestLayout();
        }

        // The side bar is given the activity's bar height.
        ConstraintLayout.LayoutParams leftParams = (ConstraintLayout.LayoutParams) this.clLeftBar.getLayoutParams();
        leftParams.height = Utils.getMainActivity(this).getBarHeight();
        this.clLeftBar.setLayoutParams(leftParams);

        // Submenu rows are shorter than side-bar rows by the divider dimension; All Seasons gets
        // an exact width and height, the other rows only minimums.
        itemHeight -= (int) getResources().getDimension(R.dimen.MenuDimensionLine);
        ConstraintLayout.LayoutParams lpLayout = (ConstraintLayout.LayoutParams) this.rlMenuTyresAllSeasons.getLayoutParams();
        lpLayout.width = itemWidth;
        lpLayout.height = itemHeight;
        this.llMenuTyres.setMinWidth(itemWidth);
        this.llMenuTyres.setMinHeight(itemHeight);
        this.rlMenuTyresWinter.setMinHeight(itemHeight);
        this.rlMenuTyresWinter.setMinWidth(itemWidth);
        this.rlMenuTyresSand.setMinHeight(itemHeight);
        this.rlMenuTyresSand.setMinWidth(itemWidth);
        this.rlMenuTyresMud.setMinWidth(itemWidth);
        this.rlMenuTyresMud.setMinHeight(itemHeight);
        this.rlMenuTyresAllSeasons.setLayoutParams(lpLayout);
        this.rlMenuTyresAllSeasons.requestLayout();


        this.svFooter = rootView.findViewById(R.id.svFooter);
        this.svHeader = rootView.findViewById(R.id.svHeader);
        // With no tyre-kind options, the scroll hints are removed.
        if (flagSum == 0) {
            this.svFooter.setVisibility(View.GONE);
            this.svHeader.setVisibility(View.GONE);
        }
        this.svItemsContainer = rootView.findViewById(R.id.svItemsContainer);
        // Registering makes onScrollChanged run on each scroll of the side bar, which also keeps
        // the dropdown aligned.
        this.svItemsContainer.setScrollViewListener(this);

        this.tvAddAxel = rootView.findViewById(R.id.tvAddAxel);
        this.tvAddAxel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The button stays disabled until the add sync finishes, whether or not it succeeds.
                v.setEnabled(false);
                addAxel();
            }
        });

        // The add-axel icon is tinted with the theme's secondary color and sized to 32 px times
        // the capped density, e.g. 64 px at density 2.
        Drawable add = getActivity().getResources().getDrawable(R.drawable.add);
        add.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
        add.setBounds(0, 0, (int) (32 * this.density), (int) (32 * this.density));
        this.tvAddAxel.setCompoundDrawables(add, null, null, null);
        this.tvAddAxel.setCompoundDrawablePadding(4);
        // Runs last because changeIconsSize swaps images bound above.
        changeIconsSize();
        setBrandColor();
    }

    @Override
    public void loadData() {
        // Called from onResume. Resets the buttons first, then either disables editing when the
        // vehicle or reception is missing or unsaved, or restores button states and the wheel
        // drawing from recepcion_obj.
        initializeData();
        bLoading = true;

        // An id of 0 or less on mat_obj, or an empty reception id, means nothing to edit; the
        // wheel drawing is then left as it was.
        if (this.mat_obj == null || this.mat_obj.getId() <= 0 || this.recepcion_obj == null || recepcion_obj.getId().equalsIgnoreCase("")) {
            toggleViews(false);
        } else {
            toggleViews(recepcion_obj.isEditable());
            // Decodes the invierno code: 1 winter, 2 sand, 3 mud, 4 all seasons; 0 or any other
            // value leaves all four false.
            bInvierno = (recepcion_obj.getInvierno() == 1);
            bSand = (recepcion_obj.getInvierno() == 2);
            bMud = (recepcion_obj.getInvierno() == 3);
            bAllSeasons = (recepcion_obj.getInvierno() == 4);
            sFechaAviso = Utils.getStringFromDateTime(this.recepcion_obj.getFechaAviso());
            if (this.recepcion_obj.getRuedasKitsSelected() == 1) {
                this.setKitsState(true);
            }
            this.setInviernoState(bInvierno);
            this.setTyresState((this.recepcion_obj.getTyresSelected() == 1) ? true : false);

            // An empty stored date keeps the warning button inactive.
            this.setWarningDateState(this.recepcion_obj.getFechaAviso().compareTo("") != 0);

            // Each inactive setMenuTyresState call resets the main button to the generic wheel, so
            // after painting all four rows the main button may be generic; the chain below
            // re-applies the active kind so the main button shows it, or the generic icon sized
            // for b600 when none is active.
            if (this.bShowTyresMenu) {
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
                    if (b600) {
                        setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda_7), getString(R.string.title_btn_tyres_special));
                    } else {
                        setMainMenuTyresState(false, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
                    }
                }
            } else {
                if (Globals.getvTyresWinter() == 1) {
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
            }

            // Wheels are drawn only for a valid reception, since loadWheels reads recepcion_obj's
            // list and editability.
            loadWheels();
        }
        // Cleared after every path so later saveTyresStatusData calls copy the date again.
        bLoading = false;
    }


    @Override
    public void initializeData() {
        this.bInvierno = false;
        this.setInviernoState(bInvierno);
        this.setKitsState(bInvierno);
        this.setTyresState(bInvierno);
        this.setWarningDateState(bInvierno);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on stop keeps the activity's recepcion current when the fragment leaves the
        // screen.
        this.saveData();
    }

    @Override
    public void saveData() {
        // Change detection compares each flag with the stored code before it is overwritten.
        // Example: stored code 1 and bSand now true makes bInvierno false differ from (1 == 1)
        // true, so data is marked changed and then code 2 is written.
        if (!this.bSave) {
            return;
        }
        // Returns when Utils.getMainActivity yields null, so nothing below runs without an
        // activity.
        if (Utils.getMainActivity(frg) == null) {
            return;
        }

        this.saveTyresStatusData();

        if (bInvierno != (Utils.getMainActivity(frg).recepcion.getInvierno() == 1)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bSand != (Utils.getMainActivity(frg).recepcion.getInvierno() == 2)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bMud != (Utils.getMainActivity(frg).recepcion.getInvierno() == 3)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        } else if (bAllSeasons != (Utils.getMainActivity(frg).recepcion.getInvierno() == 4)) {
            Utils.getMainActivity(frg).setDataHasChanged(true);
        }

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

        // Tyre data counts as filled only under checkTyreDimensionsInputs' rule covering every
        // relevant wheel.
        Utils.getMainActivity(frg).recepcion.setTyreDataFilled(checkTyreDimensionsInputs());
    }


    /**
     * Copies the warning date to the activity's recepcion, except while loadData runs.
     */
    public void saveTyresStatusData() {
        if (!this.bLoading) {
            Utils.getMainActivity(this).recepcion.setFechaAviso(this.sFechaAviso);
        }
    }

    public void onResume() {
        super.onResume();
        // Reloading on every resume repaints the buttons and wheels from recepcion_obj after
        // returning from another screen.
        loadData();
    }

    /**
     * Active and inactive differ in background (selectedColor versus the report grey) and in the
     * icon's second color; the winter button stays enabled both ways.
     */
    private void setInviernoState(Boolean bActive) {
        if (bActive) {
            this.clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            this.clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Only the inactive branch touches enabled state: the kits button is clickable when
     * recepcion_obj reports kits available as 1, and its icon turns fully grey otherwise. An
     * active state leaves enabled as it was.
     */
    private void setKitsState(Boolean bActive) {
        if (bActive) {
            this.clKits.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            if (this.recepcion_obj != null && this.recepcion_obj.getRuedasKitsAvailable() == 1) {
                this.clKits.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnKits, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            } else {
                this.clKits.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnKits, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            }
            this.clKits.setEnabled((this.recepcion_obj != null && this.recepcion_obj.getRuedasKitsAvailable() == 1 ? true : false));
        }
    }

    /**
     * Same pattern as setKitsState, but tyres count as available for any value above 0.
     */
    private void setTyresState(Boolean bActive) {
        if (bActive) {
            this.clTyres.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnTyres, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            if (this.recepcion_obj != null && this.recepcion_obj.getTyresAvailable() > 0) {
                this.clTyres.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnTyres, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            } else {
                this.clTyres.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
                Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnTyres, true, Color.parseColor("#707070"), Color.parseColor("#FFFFFF"));
            }
            this.clTyres.setEnabled((this.recepcion_obj != null && this.recepcion_obj.getTyresAvailable() > 0 ? true : false));
        }
    }

    /**
     * Unlike kits and tyres, the warning button's enabled state is never changed here.
     */
    public void setWarningDateState(Boolean bActive) {
        if (bActive) {
            this.clWarningDate.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            this.clWarningDate.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnWarningDate, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    private void showDeleteDialog() {
        // Yes resets the reception's tyre values and redraws the wheels from them; both buttons
        // set openfirst back so the delete button works again.
        DialogInterface.OnClickListener confirmDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                recepcion_obj.resetTyresValues();
                loadWheels();
                dialog.cancel();
            }
        };
        DialogInterface.OnClickListener cancelDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openfirst = true;
                dialog.cancel();
            }
        };

        Utils.showTwoButtonsMessage(Utils.getMainActivity(this), getString(R.string.title_confirm_delete_datos_ruedas),
                getString(R.string.si), confirmDialogClickListener,
                getString(R.string.no), cancelDialogClickListener, false);
    }


    @Override
    public void onScrollChanged(ExtendedScrollView v, int l, int t, int oldl, int oldt) {
        // The footer hides exactly when the last child's bottom equals visible height plus scroll
        // offset, which is the end of the scroll; otherwise it shows.
        if (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()) == 0) {
            if (this.svFooter != null) {
                this.svFooter.setVisibility(View.GONE);
            }
        } else {
            if (this.svFooter != null) {
                this.svFooter.setVisibility(View.VISIBLE);
            }
        }
        // The header shows whenever the reported top offset is above 0.
        if (t > 0) {
            if (this.svHeader != null) {
                this.svHeader.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.svHeader != null) {
                this.svHeader.setVisibility(View.GONE);
            }
        }
        // If clWinter or clTyres is gone, both scroll hints hide whatever the scroll position.
        if (this.clWinter.getVisibility() == View.GONE || this.clTyres.getVisibility() == View.GONE) {
            this.svFooter.setVisibility(View.GONE);
            this.svHeader.setVisibility(View.GONE);
        }

        // llMenuTyres is pinned to clWinter's screen y minus the activity header height, so the
        // dropdown follows its button while scrolling: clWinter at 500 with a 120 px header puts
        // it at 380.
        int[] winPos = new int[2];
        this.clWinter.getLocationOnScreen(winPos);
        this.llMenuTyres.setY(winPos[1] - Utils.getMainActivity(this).getHeaderHeight());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys written here must match those read back in onActivityCreated.
        outState.putBoolean("bInvierno", this.bInvierno);
        outState.putString("tyreBrand", this.tyreBrand);
        outState.putParcelableArrayList("tyreBrands", this.tyreBrands);
        outState.putBoolean("bLoadingTyreValues", this.bLoadingTyreValues);
        outState.putFloat("aspectRatio", this.aspectRatio);
        outState.putString("sFechaAviso", this.sFechaAviso);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadData on resume later recomputes bInvierno and, for a valid reception, sFechaAviso
        // from recepcion_obj.
        if (savedInstanceState != null) {
            this.bInvierno = savedInstanceState.getBoolean("bInvierno");
            this.tyreBrand = savedInstanceState.getString("tyreBrand");
            this.tyreBrands = savedInstanceState.getParcelableArrayList("tyreBrands");
            this.bLoadingTyreValues = savedInstanceState.getBoolean("bLoadingTyreValues");
            this.aspectRatio = savedInstanceState.getFloat("aspectRatio");
            this.sFechaAviso = savedInstanceState.getString("sFechaAviso");
        }
    }

    private void changeMenuTyresYPosition(float y) {
        // Places the dropdown 5 dp below y, converted to pixels for this activity.
        this.llMenuTyres.setY(y + Utils.convertDpToPixel(5, this.getActivity()));
    }


    /**
     * Paints one submenu row and keeps the main clWinter button in step: an active row highlights
     * itself and shows its kind's icon and title on the main button.
     */
    private void setMenuTyresState(Boolean bActive, ConstraintLayout rlMenuTyres, TextView tvBtnMenuTyres, Drawable dDrawable, String title) {
        if (bActive) {
            rlMenuTyres.setBackgroundColor(selectedColor);
            // Index 1 of getCompoundDrawables is the top drawable; it gets the same tint in both
            // branches.
            Drawable d = tvBtnMenuTyres.getCompoundDrawables()[1];
            if (d != null) {
                d.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }

            setMainMenuTyresState(true, dDrawable, title);
        } else {

            rlMenuTyres.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));

            Drawable d = tvBtnMenuTyres.getCompoundDrawables()[1];
            if (d != null) {
                d.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN);
            }

            // In dropdown mode an unselected row resets the main button to the generic wheel and
            // special-tyres title; in single-toggle mode the main button keeps the kind's own icon
            // and title, only unhighlighted.
            if (bShowTyresMenu) {
                setMainMenuTyresState(bActive, getResources().getDrawable(R.drawable.btn_rueda), getString(R.string.title_btn_tyres_special));
            } else {
                setMainMenuTyresState(bActive, dDrawable, title);
            }
        }
    }

    private void disableMenuTyresState() {
        // Null drawable and empty title are replaced by the generic icon and title in dropdown
        // mode; in single-toggle mode the image is left alone and the title blanked.
        setMenuTyresState(false, rlMenuTyresWinter, tvBtnMenuTyresWinter, null, "");
        setMenuTyresState(false, rlMenuTyresSand, tvBtnMenuTyresSand, null, "");
        setMenuTyresState(false, rlMenuTyresMud, tvBtnMenuTyresMud, null, "");
        setMenuTyresState(false, rlMenuTyresAllSeasons, tvBtnMenuTyresAllSeasons, null, "");
    }

    private void setMainMenuTyresState(boolean bActive, Drawable dDrawable, String title) {
        // The title is set even when the drawable is null, in which case the current icon stays.
        this.tvBtnInvierno.setText(title);
        if (dDrawable != null) {
            float screenWidth = Utils.getTabletWidth(getActivity());
            // Tablet widths from 600 up to but not including 720 get a fixed 50 x 50 icon; other
            // widths use the drawable's intrinsic size.
            if (screenWidth < 720 && screenWidth >= 600) {
                dDrawable.setBounds(0, 0, 50, 50);
            } else {
                int height = dDrawable.getIntrinsicHeight();
                int width = dDrawable.getIntrinsicWidth();
                dDrawable.setBounds(0, 0, width, height);
            }
            this.btnWinter.setImageDrawable(dDrawable);
        }
        if (bActive) {
            this.clWinter.setBackgroundColor(selectedColor);
            Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#707070"));
        } else {
            this.clWinter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
            Theme.setImageViewEnabled(Utils.getMainActivity(this), this.btnWinter, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        }
    }

    public void onPause() {
        // Hides the soft keyboard before the fragment pauses.
        Utils.forceHideKeyboard(getActivity());
        super.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == Globals.CODE_WHEEL_DATA) {
            // Cleared for any result, including cancel, so wheels can be tapped again.
            tyre_data_shown = false;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    ArrayList<WFWheel> wheels = b.getParcelableArrayList("wheels");
                    if (wheels != null) {
                        // The returned list replaces the reception's wheels, is sent through an
                        // update sync and is redrawn at once without waiting for that sync.
                        recepcion_obj.setWheels(wheels);
                        updateWheels();
                        loadWheels();
                    }
                }
            }
        } else if (requestCode == Globals.CODE_DATE_SELECTOR) {

            // Released before the editability check so a read-only reception can still reopen the
            // picker.
            Globals.CODE_DATE_SELECTOR_FLAG = true;
            if (!this.recepcion_obj.isEditable()) {
                return;
            }

            // OK stores the picked date both here and on the activity's recepcion and marks data
            // changed.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        this.sFechaAviso = b.getString("fecha");
                        Utils.getMainActivity(frg).recepcion.setFechaAviso(this.sFechaAviso);
                        Utils.getMainActivity(frg).setDataHasChanged(true);

                        this.setWarningDateState(true);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED && intent != null) {
                // A cancel that carries extras without the "fecha" key, and whose "VACIO" value is
                // false, repaints the button from the date kept here.
                Bundle b = intent.getExtras();
                if (b != null) {
                    if (!b.getBoolean("VACIO")) {
                        if (!b.containsKey("fecha")) {
                            if (this.sFechaAviso.equals("")) {
                                this.setWarningDateState(false);
                            } else {
                                this.setWarningDateState(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Load depths / pressures image views
     */
    private void loadWheels() {
        // Rebuilds everything in the container from recepcion_obj's wheels: one pass gathers
        // extremes, a second adds each axle once and each type 0 wheel. Clearing the map drops
        // lookups for views that were just removed.
        this.wheels_container.removeAllViews();
        wheelsImages.clear();
        this.max_axel = -1;
        this.max_position = 0;
        // 100 acts as not-found for the lowest slot 1 axel; any real axel below it replaces it.
        this.first_slot_axel = 100;
        this.first_slot_max_axel = 0;
        ArrayList<Integer> axel_list = new ArrayList<>();
        int wheels_objs_count = this.recepcion_obj.getWheels().size();
        for (int i = 0; i < wheels_objs_count; i++) {
            WFWheel wheel = this.recepcion_obj.getWheels().get(i);
            // Wheels of type 1 are left out of every extreme, and max_position counts only type 0
            // wheels.
            if (wheel.getType() != 1) {
                if (wheel.getType() == 0 && wheel.getPosition() > this.max_position) {
                    max_position = wheel.getPosition();
                }
                // Example: wheels on axels 0 and 1 in slot 0 and axels 2 and 3 in slot 1 give
                // first_slot_max_axel 1, first_slot_axel 2, max_axel 3 and max_axel_last_slot 3.
                if (wheel.getSlot() == 1 && wheel.getAxel() < this.first_slot_axel) {
                    this.first_slot_axel = wheel.getAxel();
                } else if (wheel.getSlot() == 0 && wheel.getAxel() > this.first_slot_max_axel) {
                    this.first_slot_max_axel = wheel.getAxel();
                }
                if (wheel.getAxel() > this.max_axel) {
                    this.max_axel = wheel.getAxel();
                }
                if (wheel.getSlot() == 1 && wheel.getAxel() > this.max_axel_last_slot) {
                    this.max_axel_last_slot = wheel.getAxel();
                }
            }
        }
        // The second pass needs the extremes, since addAxelView and addWheelView position from
        // max_position and choose buttons from the axel bounds; axel_list makes sure each axle is
        // drawn once, before its first wheel.
        for (int i = 0; i < wheels_objs_count; i++) {
            WFWheel wheel = this.recepcion_obj.getWheels().get(i);
            if (wheel.getType() == 0) {
                if (!axel_list.contains((int) wheel.getAxel())) {
                    axel_list.add((int) wheel.getAxel());
                    addAxelView((int) wheel.getAxel(), wheel.getSlot());
                }
                addWheelView(wheel);
            }
        }
        // Adding stops once an axel index 4 exists: with max_axel 3 the button still shows, and
        // its press requests axel 4.
        if (recepcion_obj.isEditable()) {
            if (this.max_axel >= 4) {
                this.tvAddAxel.setVisibility(View.GONE);
            } else {
                this.tvAddAxel.setVisibility(View.VISIBLE);
            }
        } else {
            this.tvAddAxel.setVisibility(View.GONE);
        }

        // Forces the container to redraw with the newly added views.
        this.wheels_container.invalidate();
    }

    /**
     * Adds the image of a wheel and its depth / pads label.
     *
     * @param wheel wheel to show
     */
    private void addWheelView(WFWheel wheel) {
        ImageView wheelImage = null;
        // Without an activity nothing is drawn for this wheel.
        if (getActivity() != null) {
            wheelImage = createImageView(getActivity());
        }
        if (wheelImage != null) {
            // Status 0, 1 and 2 pick the green, orange and red wheel; any other status keeps the
            // plain wheel from createImageView.
            if (wheel.getStatus() == 0) {
                wheelImage.setImageResource(R.drawable.rueda_green);
            } else if (wheel.getStatus() == 1) {
                wheelImage.setImageResource(R.drawable.rueda_orange);
            } else if (wheel.getStatus() == 2) {
                wheelImage.setImageResource(R.drawable.rueda_red);
            }
            wheelImage.setOnClickListener(this);
            int w = wheelImage.getDrawable().getIntrinsicWidth();
            int h = wheelImage.getDrawable().getIntrinsicHeight();
            if (this.b600) {
                w *= this.b600Offset;
            }

            // Horizontal placement: slot 0 axels start one wheel width in and step by w + 20; slot
            // 1 axels start at axis_separation. With w 54 and density 2, axel 2 lands at 54 + 2 *
            // 74 = 202 in slot 0 and 348 + 148 = 496 in slot 1.
            double rueda_x = w;
            double rueda_y = (this.max_position * (h + 6)) - 6;

            if (wheel.getSlot() > 0) {
                rueda_x = this.axis_separation + (wheel.getAxel() * (w + 20));
            } else if (wheel.getAxel() > 0) {
                rueda_x = w + (wheel.getAxel() * (w + 20));
            }

            // Side 0 wheels sit below the axle line, axis_lenght under the base row and stepping
            // down h + 6 per position; other sides step up from the base row. With max_position 1,
            // h 60 and density 2, the base row is 60, a side 0 position 1 wheel is at 60 + 400 +
            // 66 = 526 and the opposite one at 60 - 66 = -6.
            if (wheel.getSide() == 0) {
                rueda_y += this.axis_lenght;
                if (wheel.getPosition() > 0) {
                    rueda_y += wheel.getPosition() * (h + 6);
                }
            } else {
                if (wheel.getPosition() > 0) {
                    rueda_y = rueda_y - (wheel.getPosition() * (h + 6));
                }
            }

            // On b600 the drawn width replaces the scaled width only after positions were
            // computed: 145 px at capped density 2, otherwise 105 px.
            if (this.b600) {
                if (this.density >= 2.0f) {
                    w = 145;
                } else {
                    w = 105;
                }
            }

            this.wheels_container.addView(wheelImage, new EAbsoluteLayout.LayoutParams(w, h, (int) rueda_x, (int) rueda_y));
            // The map lets onClick find which wheel an image shows.
            this.wheelsImages.put(wheelImage, wheel);


            // The label shares the image's bounds and is centered, so depth/pads sits over the
            // wheel; it has no click listener, so taps reach onClick only through the image.
            TextView text = new TextView(getActivity());
            text.setText(Utils.getDoubleFormat(String.valueOf(wheel.getDepth())) + "/" + Utils.getDoubleFormat(String.valueOf(wheel.getPads())));
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            this.wheels_container.addView(text, new EAbsoluteLayout.LayoutParams(w, h, (int) rueda_x, (int) rueda_y));
        }
    }

    /**
     * Add axel images
     *
     * @param axel axel index
     * @param slot slot of the axel
     */
    private void addAxelView(Integer axel, short slot) {
        // A throwaway wheel image supplies the wheel's intrinsic size, so the axle lines up with
        // the wheel columns computed the same way in addWheelView.
        ImageView axelImageView = null;
        if (getActivity() != null) {
            axelImageView = createImageView(getActivity());
        }
        if (axelImageView != null) {

            int w = axelImageView.getDrawable().getIntrinsicWidth();
            int h = axelImageView.getDrawable().getIntrinsicHeight();

            if (this.b600) {
                w *= this.b600Offset;
            }

            double rueda_x = w;
            double rueda_y = (this.max_position * (h + 6)) - 6;

            if (slot > 0) {
                rueda_x = this.axis_separation + (axel * (w + 20));
            } else if (axel > 0) {
                rueda_x = w + (axel * (w + 20));
            }

            // eje_x is the middle of the wheel column less 3 px: with rueda_x 54 and w 54 it is 54
            // + 27 - 3 = 78.
            double eje_x = rueda_x + (w / 2) - 3;
            // For a non-trailer, axel 0 draws the cab top at the far left and the engine piece
            // between it and the second slot, instead of a frame segment and axle bar.
            if (axel == 0 && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRAILER) {
                View top = new View(getActivity());
                top.setBackgroundDrawable(getResources().getDrawable(R.drawable.truck_top));
                this.wheels_container.addView(top, new EAbsoluteLayout.LayoutParams((int) (2.5 * w), (int) (this.axis_lenght + h), 0, (int) rueda_y));

                View engine = new View(getActivity());
                engine.setBackgroundDrawable(getResources().getDrawable(R.drawable.remol0));
                this.wheels_container.addView(engine, new EAbsoluteLayout.LayoutParams((int) (this.axis_separation - (w / 2) - 26), (int) (this.axis_lenght - h), (int) (2.5 * w), (int) rueda_y + h));
            } else {
                // Trailer axel 0 draws its top, 50 px wider when slot 1 begins at axel 0.
                if (axel == 0 && mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {
                    int topWidth = (int) (2.5 * w);
                    if (this.first_slot_axel == 0) {
                        topWidth += 50;
                    }
                    View top = new View(getActivity());
                    top.setBackgroundDrawable(getResources().getDrawable(R.drawable.trailer_top));
                    this.wheels_container.addView(top, new EAbsoluteLayout.LayoutParams(topWidth, (int) (this.axis_lenght - h), 0, (int) rueda_y + h));
                }

                View trailer = new View(getActivity());
                int id = R.drawable.remol;
                int offset = 0;
                // For a trailer whose axel 0 is also the first slot 1 axel, offset shortens the
                // wider segment: by 35 or 15 px on b600 depending on density, otherwise by 15 + 6
                // * density, e.g. 27 at density 2.
                if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {
                    id = R.drawable.trailer;
                    if (axel == this.first_slot_axel && axel == 0) {
                        if (this.b600) {
                            if (this.density >= 2.0f) {
                                offset = -35;
                            } else {
                                offset = -15;
                            }
                        } else {
                            offset = -15 - (int) (6 * this.density);
                        }
                    }
                }
                trailer.setBackgroundDrawable(getResources().getDrawable(id));
                // The highest slot 0 axel gets a segment 2.5 wheels wide reaching toward the other
                // slot; other axles get w + 19, one px short of the w + 20 step to the next axel.
                if (axel == this.first_slot_max_axel) {
                    this.wheels_container.addView(trailer, new EAbsoluteLayout.LayoutParams((int) (2.5 * w) + offset, (int) (this.axis_lenght - h), (int) eje_x, (int) rueda_y + h));
                } else {
                    this.wheels_container.addView(trailer, new EAbsoluteLayout.LayoutParams(w + 19, (int) (this.axis_lenght - h), (int) eje_x, (int) rueda_y + h));
                }

                View axis = new View(getActivity());
                axis.setBackgroundColor(Color.GRAY);
                // The cast applies to density before the multiply, so density 1.5 gives a 6 px bar
                // and 2.0 gives 12 px.
                this.wheels_container.addView(axis, new EAbsoluteLayout.LayoutParams((int) this.density * 6, (int) (this.axis_lenght - h), (int) eje_x, (int) rueda_y + h));
            }

            // Editing controls (left arrow, add, remove, right arrow) appear only for editable
            // receptions, each guarded by a flag so repeated taps start one sync.
            if (recepcion_obj.isEditable()) {
                // Left arrow: shown on the first slot 1 axel when it is not the highest axel, and
                // for an axel of 0 or above on a non-trailer, above 0, or on a trailer; it moves
                // the axle to slot 0.
                if ((axel == this.first_slot_axel && axel >= 0 && axel != this.max_axel && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRAILER)
                        || (axel == this.first_slot_axel && (axel > 0 || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) && axel != this.max_axel)) {

                    ImageView ewa = new ImageView(getActivity());
                    ewa.setScaleType(ImageView.ScaleType.CENTER);
                    ewa.setImageResource(R.drawable.arrow_left);
                    ewa.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (moveWheelAxel_accec) {
                                moveWheelAxel_accec = false;
                                v.setEnabled(false);
                                // The slot change is applied locally then synced; a successful
                                // sync redraws, which recreates this arrow enabled.
                                moveWheelAxel(axel, (short) 0);
                            }
                        }
                    });
                    int w2 = ewa.getDrawable().getIntrinsicWidth();
                    int h2 = ewa.getDrawable().getIntrinsicHeight();
                    this.wheels_container.addView(ewa, new EAbsoluteLayout.LayoutParams(w2, h2, (int) eje_x - w2 - 6, (int) rueda_y + ((int) this.axis_lenght / 2) + h2 / 2 - 10));
                }
                ImageView add = new ImageView(getActivity());
                add.setScaleType(ImageView.ScaleType.CENTER);
                add.setImageResource(R.drawable.ruedas_selector_add);
                add.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (addDelWheelAxel_acces) {
                            addDelWheelAxel_acces = false;
                            v.setEnabled(false);
                            addWheelAxel(axel);
                        }
                    }
                });
                int w2 = add.getDrawable().getIntrinsicWidth();
                int h2 = add.getDrawable().getIntrinsicHeight();
                // cu_x holds a y coordinate: add sits above the axle's midpoint by half its height
                // plus 20 px, and remove, set further down, sits 4 px below the midpoint plus half
                // its height.
                int cu_x = (int) rueda_y + ((int) this.axis_lenght / 2) - h2 / 2 - 20;
                // Add shows only while the axel's highest wheel position is 2 or less.
                if (this.getAxelMaxPosition(axel.shortValue()) <= 2) {
                    this.wheels_container.addView(add, new EAbsoluteLayout.LayoutParams(w2, h2, (int) eje_x + 18, cu_x));
                }

                // Remove is hidden when the axel has no wheel above position 0 and it is axel 0,
                // or axel 1 as the highest axel, or the only slot 1 axel (first slot 1 axel equal
                // to the highest slot 1 axel).
                if (!((axel == 0 && this.getAxelMaxPosition(axel.shortValue()) == 0)
                        || (axel == 1 && this.max_axel == 1 && this.getAxelMaxPosition(axel.shortValue()) == 0)
                        || (this.max_axel_last_slot == this.first_slot_axel && this.first_slot_axel == axel && this.getAxelMaxPosition(axel.shortValue()) == 0))) {

                    ImageView remove = new ImageView(getActivity());
                    remove.setScaleType(ImageView.ScaleType.CENTER);
                    remove.setImageResource(R.drawable.ruedas_selector_minus);
                    remove.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (addDelWheelAxel_acces) {
                                addDelWheelAxel_acces = false;
                                v.setEnabled(false);
                                deleteWheelAxel(axel);
                            }
                        }
                    });
                    int w3 = remove.getDrawable().getIntrinsicWidth();
                    int h3 = remove.getDrawable().getIntrinsicHeight();
                    cu_x = (int) rueda_y + ((int) this.axis_lenght / 2) + h3 / 2 + 4;
                    this.wheels_container.addView(remove, new EAbsoluteLayout.LayoutParams(w3, h3, (int) eje_x + 18, cu_x));
                }
                // Right arrow: shown on the highest slot 0 axel, when above 0 for a non-trailer
                // and, for a trailer, only when slot 1 does not start at that same axel; it moves
                // the axle to slot 1.
                if ((axel == this.first_slot_max_axel && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRAILER && axel > 0) || (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER && axel == this.first_slot_max_axel && this.first_slot_axel != axel)) {

                    ImageView ewa2 = new ImageView(getActivity());
                    ewa2.setScaleType(ImageView.ScaleType.CENTER);
                    ewa2.setImageResource(R.drawable.arrow_right);
                    ewa2.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (moveWheelAxel_accec) {
                                moveWheelAxel_accec = false;
                                v.setEnabled(false);
                                moveWheelAxel(axel, (short) 1);
                            }
                        }
                    });
                    int w22 = ewa2.getDrawable().getIntrinsicWidth();
                    int h22 = ewa2.getDrawable().getIntrinsicHeight();
                    // Its x reuses w2 from the add icon, putting the arrow 6 px past the add
                    // button.
                    this.wheels_container.addView(ewa2, new EAbsoluteLayout.LayoutParams(w22, h22, (int) eje_x + 18 + w2 + 6, (int) rueda_y + ((int) this.axis_lenght / 2) + h22 / 2 - 10));
                }
            }
        }
    }

    /**
     * Creates an image view showing a plain wheel.
     *
     * @param context context of the view
     * @return the new image view
     */
    private static ImageView createImageView(Context context) {
        // A plain wheel centered without scaling; callers read its intrinsic size before any
        // status image is set.
        ImageView wheel = new ImageView(context);
        wheel.setScaleType(ImageView.ScaleType.CENTER);
        wheel.setImageResource(R.drawable.rueda_normal);
        return wheel;
    }

    @Override
    public void onClick(View v) {

        // Any view using this listener lands here, but only images in wheelsImages open WheelData;
        // the guard is set before the lookup.
        if (this.tyre_data_shown) {
            return;
        }
        this.tyre_data_shown = true;
        WFWheel wheel = this.wheelsImages.get(v);
        if (wheel != null) {
            this.openWheelData(wheel);
        }
    }

    public void openWheelData(WFWheel wheel) {
        // Sends the whole wheel list and the tapped axel; the edited list comes back in
        // onActivityResult under the "wheels" key.
        Intent intent = new Intent(getActivity(), WheelData.class);
        Bundle b = new Bundle();
        if (((MainActivity) getActivity()).is600dp) {
            b.putBoolean("B600", true);
        } else {
            b.putBoolean("B600", false);
        }
        b.putShort("axel", wheel.getAxel());
        b.putParcelableArrayList("wheels", this.recepcion_obj.getWheels());

        intent.putExtras(b);
        startActivityForResult(intent, Globals.CODE_WHEEL_DATA);
    }

    /**
     * Adds an axel to the current reception.
     */
    private void addAxel() {
        // With no wheels max_axel is -1, so the first request is axel 0; otherwise it is one past
        // the highest axel.
        this.addWheelAxel(this.max_axel + 1);
    }

    /**
     * Adds wheels on the given axel of the current reception.
     *
     * @param axel axel index
     */
    private void addWheelAxel(Integer axel) {
        // The reception id is parsed as a long, so a non-numeric id throws NumberFormatException
        // before the sync starts.
        this.handlerWFWheelAdd = new SyncHandlerWFWheelAdd(this.getActivity(), this);
        this.handlerWFWheelAdd.setAxel(axel.shortValue());
        this.handlerWFWheelAdd.setRefId(Long.parseLong(this.recepcion_obj.getId()));
        this.handlerWFWheelAdd.setSource((short) 0);
        this.handlerWFWheelAdd.start();
    }

    /**
     * Deletes wheels from the given axel of the current reception.
     *
     * @param axel axel index
     */
    private void deleteWheelAxel(Integer axel) {
        this.handlerWFWheelDelete = new SyncHandlerWFWheelDelete(this.getActivity(), this);
        this.handlerWFWheelDelete.setAxel(axel.shortValue());
        this.handlerWFWheelDelete.setRefId(Long.parseLong(this.recepcion_obj.getId()));
        this.handlerWFWheelDelete.setSource((short) 0);
        // The handler is given the axel's highest position, found over all wheels on that axel.
        short position = this.getAxelMaxPosition(axel.shortValue());
        this.handlerWFWheelDelete.setPosition(position);
        this.handlerWFWheelDelete.start();
    }

    /**
     * Update a axel to another side
     *
     * @param a    axel index
     * @param slot new slot
     */
    private void moveWheelAxel(Integer a, short slot) {

        // Every wheel on the axel, of any type, gets the new slot in place; the full list is then
        // sent by updateWheels, and the drawing changes only when syncDone calls loadWheels.
        int wheels_objs_count = this.recepcion_obj.getWheels().size();
        for (int i = 0; i < wheels_objs_count; i++) {
            WFWheel wheel = this.recepcion_obj.getWheels().get(i);
            if (wheel.getAxel() == a) {
                wheel.setSlot(slot);
            }
        }
        this.updateWheels();
    }

    /**
     * Syncs the current wheels of the reception.
     */
    private void updateWheels() {
        this.handlerWFWheelUpdate = new SyncHandlerWFWheelUpdate(this.getActivity(), this);
        // Sends the whole current list, not only the changed wheels.
        this.handlerWFWheelUpdate.setWheels(this.recepcion_obj.getWheels());
        this.handlerWFWheelUpdate.start();
    }

    /**
     * Get axel maximum position
     *
     * @param a axel index
     * @return highest wheel position on the axel
     */
    private short getAxelMaxPosition(short a) {
        // Scans all wheels, including type 1, and returns 0 when the axel has none.
        int max_position = 0;
        int wheels_objs_count = this.recepcion_obj.getWheels().size();
        for (int i = 0; i < wheels_objs_count; i++) {
            WFWheel wheel = this.recepcion_obj.getWheels().get(i);
            if (wheel.getAxel() == a) {
                if (wheel.getPosition() > max_position) {
                    max_position = wheel.getPosition();
                }
            }
        }
        return (short) max_position;
    }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        // On success, add and delete replace the wheel list with the handler's result, and every
        // handler type leads to a redraw.
        if (success) {
            if (handler == this.handlerWFWheelAdd) {
                this.addDelWheelAxel_acces = true;
                this.recepcion_obj.setWheels(this.handlerWFWheelAdd.getWheels());
            } else if (handler == this.handlerWFWheelDelete) {
                this.addDelWheelAxel_acces = true;
                this.recepcion_obj.setWheels(this.handlerWFWheelDelete.getWheels());
            }
            this.loadWheels();
            this.tvAddAxel.setEnabled(true);
        }
        // Success or not, the matching guard is released and its handler field cleared; identity
        // checks mean an older handler cannot release a newer request's guard.
        if (handler == this.handlerWFWheelAdd) {
            this.addDelWheelAxel_acces = true;
            this.handlerWFWheelAdd = null;
            this.tvAddAxel.setEnabled(true);
        } else if (handler == this.handlerWFWheelDelete) {
            this.addDelWheelAxel_acces = true;
            this.handlerWFWheelDelete = null;
        } else if (handler == this.handlerWFWheelUpdate) {
            this.moveWheelAxel_accec = true;
            this.handlerWFWheelUpdate = null;
        }
        // The loading indicator is hidden for any handler whenever an activity is reachable.
        if (Utils.getMainActivity(this) != null) {
            Utils.getMainActivity(this).hideLoading();
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        // Releases the same guards as syncDone without redrawing, then passes the handler's error
        // text to Utils.parseHandlerMessage.
        if (handler == this.handlerWFWheelAdd) {
            this.addDelWheelAxel_acces = true;
            this.handlerWFWheelAdd = null;
            this.tvAddAxel.setEnabled(true);
        } else if (handler == this.handlerWFWheelDelete) {
            this.addDelWheelAxel_acces = true;
            this.handlerWFWheelDelete = null;
        } else if (handler == this.handlerWFWheelUpdate) {
            this.moveWheelAxel_accec = true;
            this.handlerWFWheelUpdate = null;
        }
        Utils.parseHandlerMessage(this.getActivity(), handler.getErrorMessage());
    }

    private void changeViewDrawable(TextView tv) {
        // New bounds only take effect once the drawable is set again through setCompoundDrawables;
        // b600 uses 50 x 50, others the intrinsic size. Left, right and bottom drawables are
        // dropped.
        Drawable d = tv.getCompoundDrawables()[1];
        if (d != null) {
            if (b600) {
                d.setBounds(0, 0, 50, 50);
            } else {
                int height = d.getIntrinsicHeight();
                int width = d.getIntrinsicWidth();
                d.setBounds(0, 0, width, height);
            }
        }
        tv.setCompoundDrawables(null, d, null, null);
    }

    private void changeIconsSize() {
        // Screen widths from 600 up to but not including 720 swap in the _7 icon set; btnWinter
        // keeps its drawable with RuedasIconSize bounds.
        float screenWidth = Utils.getTabletWidth(getActivity());
        if (screenWidth < 720 && screenWidth >= 600) {
            this.btnKits.setImageResource(R.drawable.ruedas_kits_7);
            this.btnTyres.setImageResource(R.drawable.tyres_kits_7);
            Drawable d = this.btnWinter.getDrawable();
            if (d != null) {
                d.setBounds(0, 0, (int) getResources().getDimension(R.dimen.RuedasIconSize), (int) getResources().getDimension(R.dimen.RuedasIconSize));
            }
            this.btnWarningDate.setImageResource(R.drawable.tyres_warning_7);
            this.btnRemove.setImageResource(R.drawable.ruedas_delete_7);
        }
    }

    public boolean checkTyreDimensionsInputs() {
        // True only when at least one wheel of a type other than 1 exists and every such wheel has
        // non-null, non-zero depth, pads, width, aspect ratio and diameter plus a non-empty load
        // index and speed rating. An empty list or only type 1 wheels give false, and the first
        // incomplete wheel returns false at once.
        boolean bResult = false;

        for (int i = 0; i < this.recepcion_obj.getWheels().size(); i++) {
            WFWheel wheel = this.recepcion_obj.getWheels().get(i);
            if (wheel.getType() != 1) {
                if (wheel.getDepth() == null || wheel.getDepth() == 0 || wheel.getPads() == null || wheel.getPads() == 0 || wheel.getWidth() == null || wheel.getWidth() == 0 || wheel.getAspectRatio() == null || wheel.getAspectRatio() == 0 || wheel.getDiameter() == null || wheel.getDiameter() == 0 || wheel.getLoadIndex().equalsIgnoreCase("") || wheel.getSpeedRating().equalsIgnoreCase("")) {
                    return false;
                }
                bResult = true;
            }
        }
        return bResult;
    }

    private void openCaroolApp() {
        // Packs plate, country, brand, model, model year (cast to short) and the workfile id into
        // an object, serializes it with Gson and sends it as the "json" extra of a VIEW intent on
        // the app's custom URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        CaRoolObject caRoolObject = new CaRoolObject();
        caRoolObject.setLicense(this.mat_obj.getPlate());
        caRoolObject.setLicenseCountry(Globals.getvCountry());
        caRoolObject.setMaker(this.mat_obj.getBrand());
        caRoolObject.setModel(this.mat_obj.getModel());
        caRoolObject.setYear((short) this.mat_obj.getModelYear());
        caRoolObject.setExternalId(Long.toString(this.recepcion_obj.getWorkfileId()));

        Gson gson = new Gson();
        String jsonCaroolInfo = gson.toJson(caRoolObject);
        intent.setData(Uri.parse("caroolapp://connected-diagnosis/data"));
        intent.putExtra("json", jsonCaroolInfo);
        startActivity(intent);
    }

    @Override
    public void setBrandColor() {
    }

    public void setTyreBrands(ArrayList<TyreBrand> tyreBrands) {
        // Replaces the list reference; it is then kept for instance-state saving.
        this.tyreBrands = tyreBrands;
    }

}
