/*
 * Lets a user view and edit a vehicle check held by the host ExActivity: nine fluid and fuel
 * levels on vertical bars in eighths, the odometer reading, running hours, and ITV and tachograph
 * dates. onCreateView inflates the layout. onViewCreated then runs getViews to bind widgets,
 * attach listeners and size rows by vehicle type and screen shape, and loadData copies the
 * Reparation into fields and widgets. Bar listeners, the date picker results and the km text
 * watcher update the fields while the screen is live. onStop writes the fields back through
 * saveData before asking the activity to save the reparation, and a static flag in Globals keeps
 * the two date pickers from opening twice at once.
 */
package ifs.ra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.DateSelector;
import ifs.ra.activities.ExActivity;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Reparation;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.VerticalSeekBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Also acts as a SyncHandlerDelegate, so sync errors arrive in catchHandlerMessage and sync
 * completion in syncDone.
 */
public class ExLevelsFragment extends BaseFragment implements SyncHandlerDelegate {

    private TextView tvBtnLevels, tvBtnHistory,tvFuel, tvItv,tvRunningHours;
    @Override
    public void toggleViews(Boolean enable) {
    }

    /**
     * Context passed to the date-selector intents, to the tinting of the level icons, to getKm's
     * parsing and to the message shown for a rejected date.
     */
    public Activity context;

    private EditText ekm,etRunningHours,eitv,etachograph;
    private ImageView btnLevels,btnHistory;
    ImageView ivFuel;
    private RelativeLayout rlLevels,rlHistory;
    private ConstraintLayout clLevels,clHistory,clLeftBar;
    private TextView tvPercentageAceite,tvPercentageRefrigerante,tvPercentageLimpias,tvPercentageBateria,tvPercentageBrakes,tvPercentageAdblue,tvPercentageSecFuel,tvPercentageFuel,tvPercentageSteeringWheel;
    private VerticalSeekBar vbAceite,vbRefrigerante,vbLimpias,vbBateria,vbBrakes,vbAdblue,vbSecFuel,vbFuel,vbSteeringWheel;
    RelativeLayout rlAceite,rlRefrigerante,rlLimpias,rlBateria,rlBrakes,rlAdblue,rlSecFuel,rlFuel,rlSteeringWheel;
    /**
     * Each level is a percentage in steps of 12.5. -1.0 is the unset value, which setValue shows
     * as "-/8" with an empty bar. load replaces these values with the reparation's values, and the
     * bar listeners replace them with the chosen step.
     */
    private Double aceite                   = -1.0;
    private Double refrigerante             = -1.0;
    private Double limpias                  = -1.0;
    private Double bateria                  = -1.0;
    private Double brakes                   = -1.0;
    private Double adblue                   = -1.0;
    private Double fuel                     = -1.0;
    private Double sec_fuel                 = -1.0;
    private Double steering_wheel           = -1.0;
    /**
     * Copied from the reparation in load. False disables the nine bars and makes setBrandColor2
     * use the disabled color.
     */
    private Boolean isEditable             = true;
    private Double runningHours          = -1.0;
    /**
     * Screen aspect ratio from onCreateView. A value of 1.5 or less switches getViews to fixed dp
     * sizes for the level columns and load to another margin set for two-wheelers. The 2.0 default
     * only applies until onCreateView runs.
     */
    float aspectRatio = 2.0f;

    /**
     * Date as shown in the field and passed to DateSelector under "fecha". It is set from the
     * stored date in load or from the picker result.
     */
    private String sdateItv ="";
    private String sdateTachograph ="";
    /**
     * Date written back to the reparation by saveData: either the stored string as loaded, or the
     * picked date with " 00:00:00" appended.
     */
    private String dateItv ="";
    private String dateTachograph ="";


    /**
     * Set to this fragment in getViews. The history click handler and the saveData guard use it to
     * reach the ExActivity, so saveData writes nothing before getViews has run.
     */
    private BaseFragment frg = null;

    /**
     * Kept so onStop can detach the same instance from ekm.
     */
    private NumberTextWatcher kmsTextWatcher;

    private boolean bTextWatcher = false;

    /**
     * Brand color with alpha 50 of 255 (about 20% opacity), used as the background of the selected
     * levels tab. It is computed once, when the fragment object is created.
     */
    private int selectedColor =  ColorUtils.setAlphaComponent(Theme.getBrandColor(),50);


    /**
     * Reads the screen aspect ratio before inflating, so getViews and load (which run later from
     * onViewCreated) see the real value instead of the 2.0 default.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Utils.activeDendity(getActivity());

        aspectRatio =   Utils.getScreenAspectRatio(getActivity());

        return inflater.inflate(R.layout.fragment_levels_cl, container, false);
    }

    /**
     * Order matters here. getViews binds every widget and resolves mat_obj before load reads the
     * reparation into those widgets. If loadData ran first, it would hit unbound views, and load's
     * catch would swallow the exception, leaving the screen empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getViews(view);
        setBrandColor();
        loadData();


    }

    @Override
    public void onResume() {
        super.onResume();
        setBrandColor();
    }

    /**
     * Binds all views and listeners and adapts the layout to the vehicle and screen. It reads the
     * reparation's matricula through ExActivity, so the activity must already hold a reparation.
     */
    @Override
    public void getViews(View v) {

        frg = this;

        clLeftBar       = v.findViewById(R.id.rlSideBar);

        clHistory       = v.findViewById(R.id.clHistory);
        rlHistory       = v.findViewById(R.id.rlHistory);
        clLevels        = v.findViewById(R.id.clLevels);
        rlLevels        = v.findViewById(R.id.rlLevels);
        tvBtnHistory    = v.findViewById(R.id.tvBtn_History);
        tvBtnLevels     = v.findViewById(R.id.tvBtn_Levels);
        btnLevels       = v.findViewById(R.id.btn_Levels);
        btnHistory      = v.findViewById(R.id.btn_History);
        tvItv           = v.findViewById(R.id.tvItv);
        // The history tab leaves this screen by asking the ExActivity to show its history
        // fragment.
        clHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.getExActivity(frg).goToHistoryFragment() ;
            }
        });

        LinearLayout llTachograph     = v.findViewById(R.id.lltachograph);
        // The tachograph row is shown only for trucks and buses. Any exception, such as a missing
        // matricula, is swallowed and the row keeps its layout visibility.
        try {
            if (getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK || getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS)
                llTachograph.setVisibility(View.VISIBLE);
            else
                llTachograph.setVisibility(View.GONE);
        }
        catch (Exception ex){
        }

        // Both tab buttons get the activity's item height minus one. A result of zero or less
        // leaves the layout heights in place.
        int height = Utils.getItemHeight(Utils.getExActivity(this)) -1;
        Utils.getItemWidth(Utils.getExActivity(this));

        if (height > 0) {

            LinearLayout.LayoutParams lparam = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            clHistory.setLayoutParams(lparam);
            clHistory.requestLayout();
            clLevels.setLayoutParams(lparam);
            clLevels.requestLayout();
        }

        // The side bar takes its height from ExActivity.getBarHeight. The params object is changed
        // and set back so the new height is applied.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) clLeftBar.getLayoutParams();
        layoutParams.height = Utils.getExActivity(this).getBarHeight();

        clLeftBar.setLayoutParams(layoutParams);

        // This screen's tab is marked as selected with the translucent brand color, while the
        // history tab gets the grey report color. Both icons and both labels use the secondary
        // color.
        clLevels.setBackgroundColor(selectedColor);
        Theme.setImageViewEnabled(Utils.getExActivity(this),btnLevels,true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        tvBtnLevels.setTextColor(Theme.getSecondaryColor());


        clHistory.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ra_grey_report));
        Theme.setImageViewEnabled(Utils.getExActivity(this),btnHistory,true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
        tvBtnHistory.setTextColor(Theme.getSecondaryColor());

        TextView tvKms = v.findViewById(R.id.tvKms);
        String strKms = getResources().getString(R.string.Kms);

        // A units setting above zero means miles, so only the label switches. saveData parses the
        // typed km value without any unit conversion.
        tvKms.setText( (Globals.getvUnitsSystem(getActivity()) > 0) ? getResources().getString(R.string.miles) :strKms );


        ekm = v.findViewById(R.id.ekm);
        eitv = v.findViewById(R.id.eitv);
        etachograph = v.findViewById(R.id.etachograph);

        // Opens DateSelector for the ITV date, seeded with the currently shown date. The result
        // comes back in onActivityResult under CODE_DATE_SELECTOR.
        eitv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is cleared before launching and set again in onActivityResult,
                // so further taps on either date field are ignored until the picker returns.
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(context, DateSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fecha", sdateItv);
                    bundle.putString("title",getString(R.string.title_itv));
                    bundle.putInt("code", 75);
                    bundle.putBoolean("editable", true);
                    // Only the ITV picker passes "previousdate"; the tachograph picker leaves it
                    // out.
                    bundle.putBoolean("previousdate",true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
                }
            }
        });


        // Same flow as the ITV field but with its own request code, so onActivityResult can tell
        // the two results apart.
        etachograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                    Globals.CODE_DATE_SELECTOR_FLAG = false;
                    Intent intent = new Intent(context, DateSelector.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fecha", sdateTachograph);
                    bundle.putString("title",getString(R.string.title_Tachograph_date));
                    bundle.putInt("code", 75);
                    bundle.putBoolean("editable", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Globals.CODE_DATE_SELECTOR_TACHOGRAPH);
                }
            }
        });
        tvPercentageAceite = v.findViewById(R.id.tvPercentageAceite);
        tvPercentageRefrigerante = v.findViewById(R.id.tvPercentageRefrigerante);
        tvPercentageLimpias = v.findViewById(R.id.tvPercentageLimpias);
        tvPercentageBateria = v.findViewById(R.id.tvPercentageBateria);
        tvPercentageBrakes = v.findViewById(R.id.tvPercentageBrakes);
        tvPercentageAdblue = v.findViewById(R.id.tvPercentageAdblue);
        tvPercentageSecFuel = v.findViewById(R.id.tvPercentageSecFuel);
        tvPercentageFuel = v.findViewById(R.id.tvPercentageFuel);
        tvPercentageSteeringWheel = v.findViewById(R.id.tvPercentageSteeringWheel);

        vbAceite = v.findViewById(R.id.vbAceite);
        // Each bar's listener maps the 0–8 progress to a percentage, refreshes the "n/8" label
        // through setValue and stores the percentage in the matching field, which saveData later
        // copies to the reparation. Example: progress 3 gives 37.5 and the label "3/8".
        vbAceite.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbAceite, tvPercentageAceite, getPercentageFromSeekBar(progress));
                        aceite = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        vbRefrigerante = v.findViewById(R.id.vbRefrigerante);
        vbRefrigerante.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbRefrigerante, tvPercentageRefrigerante, getPercentageFromSeekBar(progress));
                        refrigerante = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        vbLimpias = v.findViewById(R.id.vbLimpias);
        vbLimpias.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbLimpias, tvPercentageLimpias, getPercentageFromSeekBar(progress));
                        limpias = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        vbBateria = v.findViewById(R.id.vbBateria);
        vbBateria.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbBateria, tvPercentageBateria, getPercentageFromSeekBar(progress));
                        bateria = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        vbBrakes = v.findViewById(R.id.vbBrakes);
        vbBrakes.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbBrakes, tvPercentageBrakes, getPercentageFromSeekBar(progress));
                        brakes = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        vbAdblue = v.findViewById(R.id.vbAdblue);
        vbAdblue.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbAdblue, tvPercentageAdblue, getPercentageFromSeekBar(progress));
                        adblue = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        // The fuel bar also stands for the battery charge on electric vehicles, where load
        // relabels this row; the value is still kept in fuel.
        vbFuel = v.findViewById(R.id.vbFuel);
        vbFuel.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbFuel, tvPercentageFuel, getPercentageFromSeekBar(progress));
                        fuel = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        // Feeds sec_fuel, which saveData stores even when the second-tank row is hidden.
        vbSecFuel = v.findViewById(R.id.vbSecFuel);
        vbSecFuel.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbSecFuel, tvPercentageSecFuel, getPercentageFromSeekBar(progress));
                        sec_fuel = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        vbSteeringWheel = v.findViewById(R.id.vbSteeringWheel);
        vbSteeringWheel.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        setValue(vbSteeringWheel, tvPercentageSteeringWheel, getPercentageFromSeekBar(progress));
                        steering_wheel = getPercentageFromSeekBar(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        // Row containers and icons are local because they are only needed for the size and tint
        // changes below; the fuel icon and label are kept as fields for load's electric-vehicle
        // case.
        LinearLayout llAceite = v.findViewById(R.id.llAceite);
        ImageView ivAceite = v.findViewById(R.id.ivAceite);
        LinearLayout llRefrigerante = v.findViewById(R.id.llRefrigerante);
        ImageView ivRefrigerante = v.findViewById(R.id.ivRefrigerante);
        LinearLayout llLimpias = v.findViewById(R.id.llLimpias);
        ImageView ivLimpias = v.findViewById(R.id.ivLimpias);
        LinearLayout llBateria = v.findViewById(R.id.llBateria);
        ImageView ivBateria = v.findViewById(R.id.ivBateria);
        LinearLayout llBrakes = v.findViewById(R.id.llBrakes);
        ImageView ivBrakes = v.findViewById(R.id.ivBrakes);
        LinearLayout llAdblue = v.findViewById(R.id.llAdblue);
        ImageView ivAdblue = v.findViewById(R.id.ivAdblue);
        LinearLayout llSteeringWheel = v.findViewById(R.id.llSteeringWheel);
        ImageView ivSecFuel = v.findViewById(R.id.ivSecFuel);

        LinearLayout llFuel = v.findViewById(R.id.llFuel);
        ivFuel = v.findViewById(R.id.ivFuel);
        LinearLayout llSecFuel = v.findViewById(R.id.llSecFuel);
        tvFuel = v.findViewById(R.id.tvFuel);
        ImageView ivSteeringWheel = v.findViewById(R.id.ivSteeringWheel);
        // Both color arguments are the disabled color, so every level icon gets the same neutral
        // tint.
        Theme.setImageViewEnabled(context, ivAceite, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(context, ivRefrigerante, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(context, ivLimpias, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(context, ivBateria, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(context, ivBrakes, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(context, ivAdblue, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(context, ivSecFuel, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(context, ivFuel, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(context, ivSteeringWheel, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        rlSecFuel = v.findViewById(R.id.rlSecFuel);
        // mat_obj is resolved here and reused by the rest of getViews and by load. A null
        // matricula skips every vehicle-type rule that checks it.
        mat_obj = getReparation().getMatricula();
        try {
            if (mat_obj != null){
                // The second-tank row needs the global second-tank setting to equal 1 and a
                // vehicle other than a motorbike. With no matricula, the row keeps its layout
                // visibility.
                if (Globals.getvSecFuelTank() == 1 && mat_obj.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO)
                    rlSecFuel.setVisibility(View.VISIBLE);
                else
                    rlSecFuel.setVisibility(View.GONE);
            }
        }catch ( Exception ex){}



        rlAceite = v.findViewById(R.id.rlAceite);
        rlLimpias = v.findViewById(R.id.rlLimpias);
        rlRefrigerante = v.findViewById(R.id.rlRefrigerante);
        rlBateria = v.findViewById(R.id.rlBateria);
        rlBrakes = v.findViewById(R.id.rlBrakes);
        rlAdblue = v.findViewById(R.id.rlAdblue);
        rlSteeringWheel = v.findViewById(R.id.rlSteeringWheel);
        rlFuel = v.findViewById(R.id.rlFuel);

        // Runs after all nine bars are bound, because it casts and tints each bar's thumb and
        // progress drawable.
        setBrandColor2();

        // The km watcher reformats ekm with grouping separators as the user types. It is added
        // once here and removed in onStop.
        bTextWatcher = false;
        kmsTextWatcher = new NumberTextWatcher(ekm);
        ekm.addTextChangedListener(kmsTextWatcher);
        bTextWatcher = true;

        // The fuel row starts visible; further down it is hidden only for bicycles and scooters.
        rlFuel.setVisibility(View.VISIBLE);

        // The _7 icon variants are used when the activity's is600dp is set or
        // Utils.getSmallDisplay43 returns true.
        Boolean tambien600 = ((ExActivity) this.getActivity()).is600dp || Utils.getSmallDisplay43(this.getActivity());
         if (mat_obj != null) {

            // Picks the levels tab icon from the vehicle type. Bus, bicycle and scooter have a
            // single icon for every screen, and any unmatched type falls back to the car icon.
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO){
                    if (tambien600) btnLevels.setImageResource(R.drawable.icon_moto_7);
                    else btnLevels.setImageResource(R.drawable.icon_moto);
                }
            else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR){
                    if (tambien600) btnLevels.setImageResource(R.drawable.icon_tractor_7);
                    else btnLevels.setImageResource(R.drawable.icon_tractor);
                }
            else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK){
                    if (tambien600) btnLevels.setImageResource(R.drawable.icon_truck_7);
                    else btnLevels.setImageResource(R.drawable.icon_truck);
                }
            else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER) {
                    if (tambien600) btnLevels.setImageResource(R.drawable.icon_trailer_7);
                    else btnLevels.setImageResource(R.drawable.icon_trailer);

                }
            else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS)
                btnLevels.setImageResource(R.drawable.icon_bus);
            else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE)
                btnLevels.setImageResource(R.drawable.icon_bicycle);
            else if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER)
               btnLevels.setImageResource(R.drawable.icon_scooter);
            else {
                if (tambien600) btnLevels.setImageResource(R.drawable.icon_car_7);
                else btnLevels.setImageResource(R.drawable.icon_car);



            }

            // Bicycles and scooters have no fuel level, so the fuel row is removed from the
            // layout.
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER)
                rlFuel.setVisibility(View.GONE);
         }

        // For the dealer type checked by CheckDealerType, the container frame is made INVISIBLE,
        // which hides it but still keeps its space in the layout.
        if (CheckDealerType.Companion.IsAurgi(getActivity())) {
            FrameLayout flContainer = v.findViewById(R.id.container);
            flContainer.setVisibility(View.INVISIBLE);
        }

        // On screens with an aspect ratio of 1.5 or less, each level column is set to 160dp wide
        // and its icon to a fixed square: 90dp for oil, 70dp for battery and 78dp for the others.
        // TypedValue.applyDimension turns dp into pixels, so 160dp at density 2.0 becomes 320px.
        if (aspectRatio <= 1.5 ){

            llAceite.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llAceite.requestLayout();
            ivAceite.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
            ivAceite.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
            ivAceite.requestLayout();

            llRefrigerante.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llRefrigerante.requestLayout();
            ivRefrigerante.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivRefrigerante.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivRefrigerante.requestLayout();
            llLimpias.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llLimpias.requestLayout();
            ivLimpias.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivLimpias.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivLimpias.requestLayout();
            llBateria.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llBateria.requestLayout();
            ivBateria.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            ivBateria.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            ivBateria.requestLayout();
            llBrakes.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llBrakes.requestLayout();
            ivBrakes.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivBrakes.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivBrakes.requestLayout();
            llAdblue.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llAdblue.requestLayout();
            // The AdBlue column is set to 160dp by 160dp, and its icon keeps the layout size.
            llAdblue.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llAdblue.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llAdblue.requestLayout();
            llSteeringWheel.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llSteeringWheel.requestLayout();
            ivSteeringWheel.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivSteeringWheel.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivSteeringWheel.requestLayout();
            llFuel.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llFuel.requestLayout();
            ivFuel.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivFuel.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivFuel.requestLayout();
            llSecFuel.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
            llSecFuel.requestLayout();
            ivSecFuel.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivSecFuel.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
            ivSecFuel.requestLayout();


        }

        // Running hours are hidden by default and shown only for tractors, buses and trucks with a
        // known matricula.
        tvRunningHours = v.findViewById(R.id.tvRunningHours);
        etRunningHours = v.findViewById(R.id.etRunningHours);

        tvRunningHours.setVisibility(View.GONE);
        etRunningHours.setVisibility(View.GONE);


        if (mat_obj != null)
            if (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS|| mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                tvRunningHours.setVisibility(View.VISIBLE);
                etRunningHours.setVisibility(View.VISIBLE);

            }


        setBrandColor();
    }

    /**
     * Moves a bar and its label to the eighth that matches a stored percentage. Both the exact
     * steps and their rounded forms are accepted, so 37.5 and 38 both give progress 3 and "3/8".
     * Any other value, such as 20, matches no branch and leaves the bar and label as they were; in
     * load, that means the cleared state from resetValues.
     */
    private void setValue(VerticalSeekBar v, TextView tv, Double value) {
        // Null or negative means unset: the bar shows empty and the label reads "-/8", unlike a
        // real 0, which reads "0/8".
        if (value == null || value < 0){
            v.setProgress(0);
            tv.setText("-/8");
            return;
        }
        if (value == 0){
            v.setProgress(0);
            tv.setText("0/8");
        }
        else if (value == 12.5 || value == 13){
            v.setProgress(1);
            tv.setText("1/8");
        }
        else if (value  == 25){
            v.setProgress(2);
            tv.setText("2/8");
        }
        else if (value == 37.5 || value == 38){
            v.setProgress(3);
            tv.setText("3/8");
        }
        else if (value== 50){
            v.setProgress(4);
            tv.setText("4/8");
        }
        else if (value == 62.5 || value == 63){
            v.setProgress(5);
            tv.setText("5/8");
        }
        else if (value == 75){
            v.setProgress(6);
            tv.setText("6/8");
        }
        else if (value == 87.5 || value == 88) {
            v.setProgress(7);
            tv.setText("7/8");
        }
        else if (value == 100){
            v.setProgress(8);
            tv.setText("8/8");
        }
    }

    /**
     * Inverse of setValue for the nine steps: progress times 12.5, so 0 gives 0.0, 4 gives 50.0
     * and 8 gives 100.0. Anything outside 0–8 gives 0.0.
     */
    private Double getPercentageFromSeekBar(int prg){
        Double percentage = 0.0;

        switch (prg){
            case 0: percentage = 0.0;
                break;
            case 1: percentage = 12.5;
                break;
            case 2: percentage = 25.0;
                break;
            case 3: percentage = 37.5;
                break;
            case 4: percentage = 50.0;
                break;
            case 5: percentage = 62.5;
                break;
            case 6: percentage = 75.0;
                break;
            case 7: percentage = 87.5;
                break;
            case 8: percentage = 100.0;
                break;
            default: percentage = 0.0;
        }

        return percentage;
    }

    /**
     * Refills the screen from the reparation; all of the work happens in load.
     */
    @Override
    public void loadData() {
        load();
    }

    @Override
    public void syncDone(boolean success, SyncHandler handler) {

        if (!success) {
            handler.getCancelled();
        }

    }


    @Override
    public void initializeData() {

    }

    public void onBackPressed() {
    }

    @Override
    public void setBrandColor() {
    }
    /**
     * Tints every bar with the secondary color, or with the disabled color when isEditable is
     * false. Each thumb must be a GradientDrawable, and each progress drawable a LayerDrawable
     * whose layer 1 is a ClipDrawable; any other drawable type throws ClassCastException here, and
     * nothing on the getViews path catches it.
     */
    public void setBrandColor2() {
        int color = Theme.getSecondaryColor();

        if (!isEditable)
            color = Theme.getDisabledColor();


        ((GradientDrawable)vbAceite.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbAceite.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbAceite.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((GradientDrawable)vbRefrigerante.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbRefrigerante.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbRefrigerante.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((GradientDrawable)vbLimpias.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbLimpias.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbLimpias.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((GradientDrawable)vbBateria.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbBateria.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbBateria.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((GradientDrawable)vbBrakes.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbBrakes.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbBrakes.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((GradientDrawable)vbAdblue.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbAdblue.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbAdblue.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((GradientDrawable)vbSecFuel.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbSecFuel.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbSecFuel.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((GradientDrawable)vbFuel.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbFuel.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbFuel.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((GradientDrawable)vbSteeringWheel.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbSteeringWheel.getThumb()).setColor(color);
        ((ClipDrawable) ((LayerDrawable)vbSteeringWheel.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);

    }

    /**
     * Every read and write goes to the reparation object held by the ExActivity, so saveData's
     * writes land on the object the activity saves in onStop.
     */
    public Reparation getReparation(){

        return  Utils.getExActivity(this).reparation ;
    }
    /**
     * Copies every level field, both dates, the km and (for tractors, buses and trucks) the
     * running hours into the reparation, and marks the activity's data as changed.
     */
    @Override
    public void saveData() {

        // Needs getViews to have set frg and an ExActivity to be reachable; otherwise nothing is
        // written.
        if (frg != null   && Utils.getExActivity(frg)  != null && Utils.getExActivity(this)  != null)
        {
            Utils.getExActivity(this).setDataHasChanged(true);
            // A level that was never loaded or moved is written as -1.0, its unset value.
            getReparation().setFuel(fuel);
            getReparation().setOil(aceite);
            getReparation().setBattery(bateria);
            getReparation().setWindscreen_washer(limpias);
            getReparation().setCoolant(refrigerante);
            getReparation().setBrakeFluid(brakes);
            getReparation().setAdblue(adblue);
            getReparation().setSecFuel(sec_fuel);

            // dateItv holds either the loaded string or the picked date with " 00:00:00", so this
            // replaces the formatted value that onActivityResult set on the reparation.
            getReparation().setItv_date(dateItv);
            // dateTachograph is loaded from the matricula but saved on the reparation.
            getReparation().setTachograph_date(dateTachograph);

            getReparation().setSteeringWheel(steering_wheel);


            // The km text is handed to Utils.parseIntegerFromDoubleString as typed, including the
            // grouping separators the watcher inserted.
            if (ekm != null && getActivity() != null) {

                String strKmActuales = ekm.getText().toString();
                getReparation().setKm(Utils.parseIntegerFromDoubleString(getActivity(), strKmActuales));
            }


            // For tractors, buses and trucks with text in the field, the value is parsed with the
            // locale-aware parser. A field that still has focus holds the plain editing form, so
            // it is first reformatted into the locale display form, the same form load writes.
            if(getReparation().getMatricula() != null && (getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS|| getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) && etRunningHours != null && !etRunningHours.getText().toString().equals("")){
                if(etRunningHours.hasFocus()){
                    formatEtRunningHours(false);
                }
                getReparation().setRunningHours(Utils.getDoubleFormatFromStringLocale(getActivity(),etRunningHours.getText().toString()));
            }else if(getReparation().getMatricula() != null && (getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS|| getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK)){
                if(etRunningHours.hasFocus())
                    getReparation().setRunningHours(0.0);
            }


        }

    }

    /**
     * Sync errors are passed straight to Utils.parseHandlerMessage with the host activity.
     */
    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        Utils.parseHandlerMessage(getActivity(), handler.getErrorMessage());
    }



    /**
     * Routes the two DateSelector results by request code. Each branch re-arms the static picker
     * flag first, even when the user cancelled, so the date fields respond to taps again.
     */
    @Override
    public void onActivityResult(int codigoPeticion, int codigoResultado, Intent intent) {

        if (codigoPeticion == Globals.CODE_DATE_SELECTOR) {

            Globals.CODE_DATE_SELECTOR_FLAG = true;

            if (codigoResultado == Activity.RESULT_OK && intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String date = extras.getString("fecha");
                    this.sdateItv = date;
                    // The reparation gets the date through Utils.getDateTimeFormat, while dateItv
                    // keeps the plain "date 00:00:00" string that saveData later writes over it.
                    getReparation().setItv_date(Utils.getDateTimeFormat(date  + " 00:00:00", null) );
                    Date dateFirstRegistration= Utils.geDateFromString(date);
                    dateItv = date + " 00:00:00";

                    // The day of the month is read by formatting the parsed date with the pattern
                    // "dd" and parsing that text back to an int.
                    int day = Integer.parseInt((String) DateFormat.format("dd", dateFirstRegistration));

                    // Date.getYear counts from 1900 and getMonth from 0; only the month is shifted
                    // before the check. The reparation and the fields were already updated above,
                    // so a failed check only keeps the date out of the text field and shows a
                    // message.
                    if (Utils.checkDateValidityLater(dateFirstRegistration.getYear(), dateFirstRegistration.getMonth()+1, day)) {
                        eitv.setText(date);
                    } else {
                        String msg = getString(R.string.title_fecha_superior_actual);
                        Utils.showMessage(msg, "OK", context);
                    }
                }
            }
        }
        if (codigoPeticion == Globals.CODE_DATE_SELECTOR_TACHOGRAPH) {

            Globals.CODE_DATE_SELECTOR_FLAG = true;

            if (codigoResultado == Activity.RESULT_OK && intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String date = extras.getString("fecha");
                    // Same steps as the ITV branch, but stored in the tachograph fields.
                    getReparation().setTachograph_date(Utils.getDateTimeFormat(date  + " 00:00:00", null) );
                    this.sdateTachograph = date;
                    Date dateFirstRegistration= Utils.geDateFromString(date);
                    dateTachograph = date + " 00:00:00";

                    int day = Integer.parseInt((String) DateFormat.format("dd", dateFirstRegistration));

                    if (Utils.checkDateValidityLater(dateFirstRegistration.getYear(), dateFirstRegistration.getMonth()+1, day)) {
                        etachograph.setText(date);
                    } else {
                        String msg = getString(R.string.title_fecha_superior_actual);
                        Utils.showMessage(msg, "OK", context);
                    }
                }
            }
        }
    }

    /**
     * Clears the nine labels and puts every bar at 0 through VerticalSeekBar.setProgressAndThumb,
     * so a level with no match in setValue shows blank rather than an earlier value.
     */
    private void resetValues(){
        tvPercentageAceite.setText("");
        tvPercentageRefrigerante.setText("");
        tvPercentageLimpias.setText("");
        tvPercentageBateria.setText("");
        tvPercentageBrakes.setText("");
        tvPercentageAdblue.setText("");
        tvPercentageSecFuel.setText("");
        tvPercentageFuel.setText("");
        tvPercentageSteeringWheel.setText("");

        vbAceite.setProgressAndThumb(0);
        vbRefrigerante.setProgressAndThumb(0);
        vbLimpias.setProgressAndThumb(0);
        vbBateria.setProgressAndThumb(0);
        vbBrakes.setProgressAndThumb(0);
        vbAdblue.setProgressAndThumb(0);
        vbSecFuel.setProgressAndThumb(0);
        vbFuel.setProgressAndThumb(0);
        vbSteeringWheel.setProgressAndThumb(0);
    }

    /**
     * Everything runs in one try, so an exception part way (for example no matricula) skips all
     * later steps. The bars then stay at their reset state and
     * editability is not applied.
     */
    private void load() {

        try {
            // Reset comes first so nothing from an earlier load remains if a later step throws.
            resetValues();
            // A km of zero or less leaves the field empty instead of showing 0.
            if (getReparation().getKm() != null && getReparation().getKm().intValue() > 0)
                ekm.setText(String.valueOf(getReparation().getKm()));

            // Running-hours input is prepared for tractors, buses, trucks and trailers: the field
            // is cleared, limited by Utils.setDecimalFilter, then filled in the locale format when
            // the stored value is above zero.
            if(mat_obj != null && (mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRAILER)){
                etRunningHours.setText("");
                Utils.setDecimalFilter(etRunningHours, 5, Globals.PRICE_DECIMAL_DIGITS);
               if (getReparation().getRunningHours() > 0)
                    etRunningHours.setText(Utils.getLocaleDecimalFormat(getReparation().getRunningHours(),getActivity()));

                // Focus switches the field between a plain number while editing and the locale
                // format once the user leaves it; see formatEtRunningHours.
                etRunningHours.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        formatEtRunningHours(hasFocus);
                    }
                });
            }

            // An empty or blank stored date leaves the field untouched. Otherwise the date is
            // parsed and shown in the pattern from Utils.getStringDateFormat, and that shown form
            // also seeds the picker.
            dateItv = getReparation().getItv_date();
            if (dateItv != null && dateItv.trim().compareTo("")!= 0) {
                try {
                    Date itvDate = Utils.geDateFromString(dateItv);
                    // A time at or before the epoch counts as no date. Parse failures are only
                    // printed, so the later steps still run.
                    if (itvDate.getTime() > 0) {
                        sdateItv = Utils.getFormatedDateTime(new SimpleDateFormat(Utils.getStringDateFormat()), itvDate);
                        eitv.setText(sdateItv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The tachograph date is read from the matricula rather than from the reparation.
            dateTachograph = getReparation().getMatricula().getTachograph_date();
            if (dateTachograph != null && dateTachograph.trim().compareTo("")!= 0) {
                try {
                    Date datetachograph = Utils.geDateFromString(dateTachograph);
                    if (datetachograph.getTime() > 0) {
                        sdateTachograph = Utils.getFormatedDateTime(new SimpleDateFormat(Utils.getStringDateFormat()), datetachograph);
                        etachograph.setText(sdateTachograph);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Fields are replaced by the stored values before the bars are moved, so saveData
            // writes them back unchanged unless the user moves a bar.
            aceite     = getReparation().getOil();
            refrigerante     = getReparation().getCoolant();
            limpias     = getReparation().getWindscreen_washer();
            bateria     = getReparation().getBattery();
            // Editability comes from the reparation and, in this method, only enables or disables
            // the nine bars; the other inputs are not touched here.
            isEditable  = getReparation().isEditable();
            brakes      = getReparation().getBrakeFluid();
            adblue      = getReparation().getAdblue();
            sec_fuel      = getReparation().getSecFuel();
            fuel      = getReparation().getFuel();
            steering_wheel = getReparation().getSteeringWheel();
            setValue(vbAceite, tvPercentageAceite, aceite);
            setValue(vbRefrigerante, tvPercentageRefrigerante, refrigerante);
            setValue(vbLimpias, tvPercentageLimpias, limpias);
            setValue(vbBateria, tvPercentageBateria, bateria);
            setValue(vbBrakes, tvPercentageBrakes, brakes);
            setValue(vbAdblue, tvPercentageAdblue, adblue);
            setValue(vbSecFuel, tvPercentageSecFuel, sec_fuel);
            setValue(vbFuel, tvPercentageFuel, fuel);
            setValue(vbSteeringWheel, tvPercentageSteeringWheel, steering_wheel);

            vbAceite.setEnabled(isEditable);
            vbRefrigerante.setEnabled(isEditable);
            vbLimpias.setEnabled(isEditable);
            vbBateria.setEnabled(isEditable);
            vbBrakes.setEnabled(isEditable);
            vbAdblue.setEnabled(isEditable);
            vbSecFuel.setEnabled(isEditable);
            vbFuel.setEnabled(isEditable);
            vbSteeringWheel.setEnabled(isEditable);

            // Components hidden for motorbikes, bicycles and scooters.
            if (getReparation().getMatricula() != null && (getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO || getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_BICYCLE || getReparation().getMatricula().getVehicleTypeId() == Globals.VEHICLE_TYPE_SCOOTER)) {
                // Two-wheelers keep oil, battery, brakes and fuel. Battery is re-anchored after
                // oil at the top, brakes after battery, and fuel below oil, with their start
                // margins cleared.
                rlLimpias.setVisibility(View.GONE);
                rlRefrigerante.setVisibility(View.GONE);
                rlSteeringWheel.setVisibility(View.GONE);
                rlAdblue.setVisibility(View.GONE);
                rlSecFuel.setVisibility(View.GONE);


                RelativeLayout.LayoutParams paramsBat = (RelativeLayout.LayoutParams) rlBateria.getLayoutParams();
                paramsBat.addRule(RelativeLayout.END_OF, rlAceite.getId());
                paramsBat.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paramsBat.removeRule(RelativeLayout.ALIGN_PARENT_END);
                paramsBat.setMarginStart(0);


                RelativeLayout.LayoutParams paramsBrakes = (RelativeLayout.LayoutParams) rlBrakes.getLayoutParams();
                paramsBrakes.addRule(RelativeLayout.END_OF, rlBateria.getId());
                paramsBrakes.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paramsBrakes.setMarginStart(0);

                RelativeLayout.LayoutParams paramsFuel = (RelativeLayout.LayoutParams) rlFuel.getLayoutParams();
                paramsFuel.addRule(RelativeLayout.BELOW, rlAceite.getId());
                paramsFuel.removeRule(RelativeLayout.END_OF);
                paramsFuel.setMarginStart(0);


                // setMargins takes pixels, so the left gap is picked per case: 250 or 270 px (by
                // aspect ratio) at density 1 or less, and 400 px otherwise.
                if (aspectRatio <= 1.5) {
                    float aux = getResources().getDisplayMetrics().density;
                    if (aux <= 1){
                        paramsBat.setMargins(250, 0, 0, 0);
                        paramsBrakes.setMargins(250, 0, 0, 0);
                    }else{
                        paramsBat.setMargins(400, 0, 0, 0);
                        paramsBrakes.setMargins(400, 0, 0, 0);
                    }
                }
                else{
                    float aux = getResources().getDisplayMetrics().density;
                    if (aux <= 1) {
                        paramsBat.setMargins(270, 0, 0, 0);
                        paramsBrakes.setMargins(270, 0, 0, 0);
                    }
                    else{
                        paramsBat.setMargins(400, 0, 0, 0);
                        paramsBrakes.setMargins(400, 0, 0, 0);
                    }
                }


            }else{
                rlLimpias.setVisibility(View.VISIBLE);
                rlRefrigerante.setVisibility(View.VISIBLE);
                rlSteeringWheel.setVisibility(View.VISIBLE);
                rlAdblue.setVisibility(View.VISIBLE);
                // Without a second tank, AdBlue is placed after battery and takes the brakes row's
                // start margin.
                if (Globals.getvSecFuelTank() != 1 || mat_obj == null || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_MOTO)
                    {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlBrakes.getLayoutParams();
                    RelativeLayout.LayoutParams paramsAdb = (RelativeLayout.LayoutParams) rlAdblue.getLayoutParams();

                    paramsAdb.addRule(RelativeLayout.END_OF, rlBateria.getId());
                    paramsAdb.setMarginStart(params.getMarginStart());

                }
            }

            // For electric motor types the fuel row becomes the battery row: its title and icon
            // switch, and the separate battery, AdBlue and second-tank rows are hidden. The bar
            // still feeds fuel, which saveData stores with setFuel.
            if (Utils.IsVehicleElectric(getReparation().getCode_motor_type())){
                tvFuel.setText(getString(R.string.title_bateria) );
                ivFuel.setBackgroundColor(Color.WHITE);
                ivFuel.setImageDrawable(getResources().getDrawable(R.drawable.bateria));
                rlSecFuel.setVisibility(View.GONE);
                rlBateria.setVisibility(View.GONE);
                rlAdblue.setVisibility(View.GONE);
                RelativeLayout.LayoutParams paramsBrakes = (RelativeLayout.LayoutParams) rlBrakes.getLayoutParams();
                paramsBrakes.setMarginStart(0);
                rlBrakes.setLayoutParams(paramsBrakes);

                // Steering wheel takes the coolant row's start margin. Fuel gets new params that
                // place it below the washer row and after the steering wheel, using the steering
                // wheel's top margin and the same start margin.
                RelativeLayout.LayoutParams paramsRef = (RelativeLayout.LayoutParams) rlRefrigerante.getLayoutParams();
                RelativeLayout.LayoutParams paramsSteering = (RelativeLayout.LayoutParams) rlSteeringWheel.getLayoutParams();
                int top = paramsSteering.topMargin;
                int sm = paramsRef.getMarginStart();
                paramsSteering.setMarginStart(sm);
                rlSteeringWheel.setLayoutParams(paramsSteering);

                RelativeLayout.LayoutParams paramsFuel = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsFuel.addRule(RelativeLayout.BELOW, R.id.rlLimpias);
                paramsFuel.addRule(RelativeLayout.END_OF, R.id.rlSteeringWheel);
                paramsFuel.topMargin = top;
                paramsFuel.setMarginStart(sm);
                rlFuel.setLayoutParams(paramsFuel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the running-hours text between two forms. On leaving the field, it parses the text
     * with Utils.getDoubleFormatFromString and shows it in the locale format. On entering, it
     * parses the locale text and shows Double.toString without a trailing ".0". Empty text is left
     * as is, and parse errors are only logged.
     */
    private void formatEtRunningHours(boolean hasFocus) {
        if(!hasFocus){
            if(etRunningHours.getText() == null || etRunningHours.getText().length() <= 0)
                return;
            Double auxRhValue = null;
            try{
                auxRhValue = Utils.getDoubleFormatFromString(etRunningHours.getText().toString());
                // A value whose Double string has 9 characters, such as 123456.78, gets a
                // 10-character limit before the locale form is set. setText passes through the
                // length filter, which the focus branch sets to 9.
                if(auxRhValue.toString().length() == 9){
                    etRunningHours.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }
                etRunningHours.setText(Utils.getLocaleDecimalFormat(auxRhValue,getActivity()));
            }catch(Exception e){
                Utils.dlog("ExLevelsFragment running hours invalid double : " + e.getMessage());
            }
        }else{
            if(etRunningHours.getText() == null || etRunningHours.getText().length() <= 0)
                return ;
            Double auxRhValue = null;
            try{
                auxRhValue = Utils.getDoubleFormatFromStringLocale(getActivity(),etRunningHours.getText().toString());
                // Example: 1234.0 prints as "1234.0", the part from the dot is ".0", and the field
                // shows "1234"; 1234.5 is shown as "1234.5".
                String doubleString = auxRhValue.toString();
                String decimal = doubleString.substring(doubleString.indexOf("."));
                String rhString = doubleString.substring(0,doubleString.indexOf("."));
                if(decimal.equals(".0"))
                    etRunningHours.setText(rhString);
                else
                    etRunningHours.setText(doubleString);
                // While editing, the field is limited to 9 characters.
                etRunningHours.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            }catch(Exception e){
                Utils.dlog("MainFragment running hours invalid double : " + e.getMessage());
            }
        }
    }

    /**
     * Writes the fields into the reparation, detaches the km watcher, then has the activity save
     * the reparation. Saving before saveData would miss this screen's changes.
     */
    @Override
    public void onStop() {

        saveData();

        ekm.removeTextChangedListener(kmsTextWatcher);
        kmsTextWatcher = null;
        bTextWatcher = false;
        Utils.getExActivity(this).saveReparation();
        super.onStop();
    }
    /**
     * Stores the km field on the reparation: empty text or "0" gives 0, and other text is parsed
     * by Utils.parseIntegerFromDoubleString. Nothing happens before ekm is bound.
     */
    public void getKm() {
        if (ekm != null) {

            if (!ekm.getText().toString().equals("") && !ekm.getText().toString().equals("0")) {
                String strKmActuales = ekm.getText().toString();
                getReparation().setKm(Utils.parseIntegerFromDoubleString(context, strKmActuales));
            }
            else
                getReparation().setKm(0);
        }
    }
    /**
     * Keeps ekm formatted with grouping separators while typing and handles the deletion of a
     * separator. It reads the separators from its own DecimalFormat, so the grouping character it
     * strips matches the one it inserts.
     */
    public class NumberTextWatcher implements TextWatcher {

        private static final String TAG = "NumberTextWatcher";
        private final DecimalFormat df;
        private final DecimalFormat dfnd;
        private final EditText et;
        /**
         * Set by onTextChanged when the text holds the decimal separator. afterTextChanged then
         * formats with df, keeping the fraction, instead of dfnd.
         */
        private boolean hasFractionalPart;

        /**
         * Index of the digit before a grouping separator that is being deleted, or -1 when there
         * is none. It is set in beforeTextChanged and used once in afterTextChanged.
         */
        private int separatorToDelete = -1;


        public NumberTextWatcher(EditText et) {

            // For Portuguese, the separators are fixed to ',' for decimals and '.' for grouping;
            // other languages use the default locale's symbols.
            if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("pt")){
                Locale currentLocale = new Locale("pt_PT");
                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(currentLocale);
                decimalFormatSymbols.setDecimalSeparator(',');
                decimalFormatSymbols.setGroupingSeparator('.');

                // df keeps up to two fraction digits and always shows the decimal separator, so a
                // trailing separator such as "1234," survives as "1.234,".
                df = new DecimalFormat("#,###.##", decimalFormatSymbols);
                df.setDecimalSeparatorAlwaysShown(true);

                // without the decimal format
                dfnd = new DecimalFormat("#,###", decimalFormatSymbols);


            }else {
                // Same two patterns, built with the default locale's symbols.
                df = new DecimalFormat("#,###.##");
                df.setDecimalSeparatorAlwaysShown(true);

                // without the decimal format
                dfnd = new DecimalFormat("#,###");
            }
            this.et = et;
            hasFractionalPart = false;


        }

        /**
         * Rebuilds the text from a number: drops a pending digit, strips grouping separators,
         * parses and reformats, then restores the cursor. Example with ',' grouping: typing 5
         * after "1,234" gives "1,2345", which is reformatted to "12,345".
         */
        @Override
        public void afterTextChanged(Editable s) {
            // The watcher detaches itself while it calls setText; otherwise its own change would
            // trigger afterTextChanged again.
            et.removeTextChangedListener(this);

            try {


                int inilen, endlen;
                // The length is taken after the user's edit but before reformatting, so the cursor
                // shift below counts only separators that were added or removed.
                inilen = et.getText().length();


                String v ;

                    // Backspace on a separator also removes the digit before it. With ','
                    // grouping, deleting the comma in "1,234" leaves "1234"; start was 1, so index
                    // 0 is cut and the text becomes "234".
                    if (separatorToDelete != -1) {
                        v = s.toString().substring(0, separatorToDelete) + s.toString().substring(separatorToDelete + 1);
                        separatorToDelete = -1;
                    }
                    else
                        v = s.toString();

                    // Grouping separators are stripped so the number is rebuilt from its digits
                    // alone and regrouped by the format.
                    String v2 = v.replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                    // Text that does not parse, such as an empty field after the last digit is
                    // deleted, throws ParseException. The text is then left as is, and the watcher
                    // is re-attached below.
                    Number n = df.parse(v2);

                    int cp = et.getSelectionStart();
                    // The choice of format uses the flag that onTextChanged set for this edit.
                    if (hasFractionalPart) {
                        et.setText(df.format(n));
                    } else {
                        et.setText(dfnd.format(n));
                    }

                    endlen = et.getText().length();
                    // The cursor moves by the change in length. In the "12,345" example the cursor
                    // was at 6 and the length stayed at 6, so it stays at 6, at the end. An
                    // out-of-range result puts the cursor at the end.
                    int sel = cp + (endlen - inilen);
                    if (sel > 0 && sel <= et.getText().length()) {
                        et.setSelection(sel);
                    } else {
                        // place cursor at the end
                        et.setSelection(et.getText().length() );
                    }

            } catch (NumberFormatException nfe) {
                // do nothing
            } catch (ParseException e) {
                // do nothing
            }

            // Re-attached even after a parse failure, since both exceptions are caught above.
            et.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // A deletion (after == 0) of a grouping separator records the position before it.
            if (after == 0 && s.length() > 0) {
                if (String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()).charAt(0) == s.charAt(start))
                    separatorToDelete = start - 1;
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks the whole text for the decimal separator on every change.
            hasFractionalPart = s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()));
        }
    }


}
