/*
 * Shows a dialog-styled screen where eight fluid and battery levels are read and edited in eighths
 * on vertical seek bars, then handed back to the caller. onCreate picks a layout by screen aspect
 * ratio. getViews binds views and listeners, getBundle loads the starting levels from a Recepcion
 * extra and hides or rearranges panels by motor and vehicle type, and setBrandColor tints the
 * bars. Each level lives in a Double field where -1.0 means not set, and the seek bar listeners
 * and setValue keep that field, the bar's progress and its "n/8" label in step. close returns all
 * eight fields with RESULT_OK, while back just finishes.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Recepcion;
import ifs.ra.views.VerticalSeekBar;

/** @noinspection FieldCanBeLocal*/
public class Niveles extends BaseActivity {

    private TextView tvDialogTitle;
    /**
     * Each percentage label shows its level as "n/8" or a placeholder; it is written only by
     * setValue, or emptied by resetValues.
     */
    private TextView tvPercentageAceite;
    private TextView tvPercentageRefrigerante;
    private TextView tvPercentageLimpias;
    private TextView tvPercentageBateria;
    private TextView tvPercentageBrakes;
    private TextView tvPercentageAdblue;
    private TextView tvPercentageSecFuel;
    private TextView tvPercentageSteeringWheel;
    /**
     * Bar progress is read as eighths: getPercentageFromSeekBar maps 1 to 8 onto 12.5 to 100
     * percent.
     */
    private VerticalSeekBar vbAceite;
    private VerticalSeekBar vbRefrigerante;
    private VerticalSeekBar vbLimpias;
    private VerticalSeekBar vbBateria;
    private VerticalSeekBar vbBrakes;
    private VerticalSeekBar vbAdblue;
    private VerticalSeekBar vbSecFuel;
    private VerticalSeekBar vbSteeringWheel;

    /**
     * Kept as fields because getViews and getBundle both toggle their visibility, so getViews must
     * bind them before getBundle runs.
     */
    private RelativeLayout rlSecFuel;
    private RelativeLayout rlAdblue;

    /**
     * Levels in percent, in practice multiples of 12.5; -1.0 marks a level as not set, which
     * setValue shows as a placeholder and close returns unchanged.
     */
    private Double aceite = -1.0;
    private Double refrigerante = -1.0;
    private Double limpias = -1.0;
    private Double bateria = -1.0;
    private Double brakes = -1.0;
    private Double adblue = -1.0;
    private Double sec_fuel = -1.0;
    private Double steering_wheel = -1.0;
    /**
     * Taken from the Recepcion; it enables or disables every bar in getBundle and chooses the tint
     * in setBrandColor.
     */
    private Boolean isEditable = true;

    private ImageView btnaceptar;
    /**
     * Replaced by the "vehicle_type" extra; Bundle.getInt yields 0 when that key is absent.
     */
    private int vehicle_type = 0;
    /**
     * Overwritten in onCreate; a value of 1.5 or less selects the niveles_43 layout and the
     * narrower two-wheeler margins in getBundle.
     */
    float aspectRatio = 2.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stops a tap outside the dialog window from finishing the activity, which would skip
        // close() and return no levels.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        aspectRatio = Utils.getScreenAspectRatio(this);

        // Example: a 4:3 screen gives about 1.33 and loads niveles_43, while 16:9 gives about 1.78
        // and loads the default layout.
        if(aspectRatio <= 1.5) {
            setContentView(R.layout.niveles_43);
        } else {
            setContentView(R.layout.niveles);
        }

        // The order matters: getViews binds the fields that getBundle reads, and setBrandColor
        // depends on the isEditable value that getBundle sets.
        getViews();
        getBundle();
        setBrandColor();

        tvDialogTitle.setText(getString(R.string.title_niveles));
    }

    /**
     * Everything runs inside one try, so any exception, such as a NullPointerException when the
     * Intent has no extras, is only printed. The remaining steps are then skipped, which leaves
     * the bars reset and enabled.
     */
    private void getBundle() {
        try {
            Bundle bundle = getIntent().getExtras();
            // Runs before the Recepcion is read so that every label starts empty and every bar
            // starts at 0; a level that stays unset then gets only the placeholder text.
            resetValues();
            Recepcion recepcion = bundle.getParcelable("recepcion");
            vehicle_type = bundle.getInt("vehicle_type");
            // With no Recepcion, the fields keep -1.0 and isEditable stays true, so every label
            // shows the placeholder and every bar can be edited.
            if(recepcion != null) {
                aceite = recepcion.getAceite();
                refrigerante = recepcion.getRefrigerante();
                limpias = recepcion.getLimpias();
                bateria = recepcion.getBateria();
                isEditable = recepcion.isEditable();
                brakes = recepcion.getBrakeFluid();
                adblue = recepcion.getAdblue();
                sec_fuel = recepcion.getSecFuel();
                steering_wheel = recepcion.getSteeringWheel();


                // For an electric motor the battery, secondary fuel and AdBlue panels are hidden,
                // and the brake panel loses its start margin so that it closes the gap. This
                // overrides any visibility that getViews set for rlSecFuel.
                if(Utils.IsVehicleElectric(recepcion.getCode_motor_type())){
                    RelativeLayout rl = findViewById(R.id.rlBateria);
                    rl.setVisibility(View.GONE);

                    rlSecFuel.setVisibility(View.GONE);
                    rlAdblue.setVisibility(View.GONE);

                    RelativeLayout rlBrakes = findViewById(R.id.rlBrakes);
                    RelativeLayout.LayoutParams paramsBrakes = (RelativeLayout.LayoutParams) rlBrakes.getLayoutParams();
                    paramsBrakes.setMarginStart(0);
                    rlBrakes.setLayoutParams(paramsBrakes);
                }
            }

            // setValue moves each bar, and that progress change can fire the bar's listener, which
            // writes the same percentage back into its field.
            setValue(vbAceite, tvPercentageAceite, aceite);
            setValue(vbRefrigerante, tvPercentageRefrigerante, refrigerante);
            setValue(vbLimpias, tvPercentageLimpias, limpias);
            setValue(vbBateria, tvPercentageBateria, bateria);
            setValue(vbBrakes, tvPercentageBrakes, brakes);
            setValue(vbAdblue, tvPercentageAdblue, adblue);
            setValue(vbSecFuel, tvPercentageSecFuel, sec_fuel);
            setValue(vbSteeringWheel, tvPercentageSteeringWheel, steering_wheel);

            // Applied to all eight bars, including any that are hidden.
            vbAceite.setEnabled(isEditable);
            vbRefrigerante.setEnabled(isEditable);
            vbLimpias.setEnabled(isEditable);
            vbBateria.setEnabled(isEditable);
            vbBrakes.setEnabled(isEditable);
            vbAdblue.setEnabled(isEditable);
            vbSecFuel.setEnabled(isEditable);
            vbSteeringWheel.setEnabled(isEditable);

            RelativeLayout rlAceite = findViewById(R.id.rlAceite);
            RelativeLayout rlLimpias = findViewById(R.id.rlLimpias);
            RelativeLayout rlRefrigerante = findViewById(R.id.rlRefrigerante);
            RelativeLayout rlBateria = findViewById(R.id.rlBateria);
            RelativeLayout rlBrakes = findViewById(R.id.rlBrakes);
            RelativeLayout rlAdblue = findViewById(R.id.rlAdblue);
            RelativeLayout rlSteeringWheel = findViewById(R.id.rlSteeringWheel);

            // Motorbikes, bicycles and scooters show only the oil, battery and brake panels. Other
            // types force wipers and coolant visible, and the other panels keep what getViews and
            // the electric check decided.
            if (vehicle_type != Globals.VEHICLE_TYPE_MOTO && vehicle_type != Globals.VEHICLE_TYPE_BICYCLE && vehicle_type != Globals.VEHICLE_TYPE_SCOOTER){
                rlLimpias.setVisibility(View.VISIBLE);
                rlRefrigerante.setVisibility(View.VISIBLE);
            }   else {
                // Ocultar layouts
                rlLimpias.setVisibility(View.GONE);
                rlRefrigerante.setVisibility(View.GONE);
                rlSteeringWheel.setVisibility(View.GONE);
                rlSecFuel.setVisibility(View.GONE);
                rlAdblue.setVisibility(View.GONE);

                // Colocar rlBateria a continuación de rlAceite
                RelativeLayout.LayoutParams paramsBateria = (RelativeLayout.LayoutParams) rlBateria.getLayoutParams();
                // These rules are added to the params already on rlBateria: it is placed at the
                // end of rlAceite, aligned to the parent top, and detached from the parent start.
                paramsBateria.addRule(RelativeLayout.END_OF, rlAceite.getId());
                paramsBateria.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paramsBateria.removeRule(RelativeLayout.ALIGN_PARENT_START);
                paramsBateria.setMarginStart(0);

                // Colocar rlBrakes a continuación de rlBateria
                RelativeLayout.LayoutParams paramsBrakes = (RelativeLayout.LayoutParams) rlBrakes.getLayoutParams();
                paramsBrakes.addRule(RelativeLayout.END_OF, rlBateria.getId());
                paramsBrakes.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paramsBrakes.setMarginStart(0);

                // setMargins takes pixels, chosen by layout and density. Example: aspectRatio 1.33
                // with density 1.0 gives a 250 px left margin, the wide layout at density 1.0
                // gives 270 px, and a density above 1 gives 400 px on either layout.
                if(aspectRatio <= 1.5){
                    if((getResources().getDisplayMetrics().density) <= 1) {
                        paramsBateria.setMargins(250, 0, 0, 0);
                        paramsBrakes.setMargins(250, 0, 0, 0);
                    } else {
                        paramsBateria.setMargins(400, 0, 0, 0);
                        paramsBrakes.setMargins(400, 0, 0, 0);
                }} else {
                    if((getResources().getDisplayMetrics().density) <= 1) {
                        paramsBateria.setMargins(270, 0, 0, 0);
                        paramsBrakes.setMargins(270, 0, 0, 0);
                    } else {
                        paramsBateria.setMargins(400, 0, 0, 0);
                        paramsBrakes.setMargins(400, 0, 0, 0);
                    }
                }
            }
        } catch (Exception ex) {
            // The error is only printed, and the activity stays open with whatever state it has
            // reached.
            ex.printStackTrace();
        }
    }

    /**
     * Both the accept button and the close button call close(), so either one returns RESULT_OK
     * with the current levels.
     */
    private void getViews() {
        btnaceptar = findViewById(R.id.btnaceptar);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);

        btnaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        Theme.setImageViewEnabled(this, btnaceptar, true);

        RelativeLayout clDialogTitlebar = findViewById(R.id.clDialogTitlebar);
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());

        // Checked for null because findViewById returns null when the loaded layout has no view
        // with that id.
        View hl1 = findViewById(R.id.hl1);
        if(hl1 != null)
            hl1.setBackgroundColor(Theme.getSecondaryColor());

        tvPercentageAceite = findViewById(R.id.tvPercentageAceite);
        tvPercentageRefrigerante = findViewById(R.id.tvPercentageRefrigerante);
        tvPercentageLimpias = findViewById(R.id.tvPercentageLimpias);
        tvPercentageBateria = findViewById(R.id.tvPercentageBateria);
        tvPercentageBrakes = findViewById(R.id.tvPercentageBrakes);
        tvPercentageAdblue = findViewById(R.id.tvPercentageAdblue);
        tvPercentageSecFuel = findViewById(R.id.tvPercentageSecFuel);
        tvPercentageSteeringWheel = findViewById(R.id.tvPercentageSteeringWheel);

        vbAceite = findViewById(R.id.vbAceite);
        // Fires for user drags and also for setProgress calls made through setValue. The progress
        // is converted once for the label and once for the field, giving the same value: progress
        // 4 gives 50.0 and "4/8". Any movement replaces -1.0 with a real level, so close then
        // reports it.
        vbAceite.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        // Same pattern as the oil bar, feeding the coolant field.
        vbRefrigerante = findViewById(R.id.vbRefrigerante);
        vbRefrigerante.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        // Same pattern, feeding the wiper fluid field.
        vbLimpias = findViewById(R.id.vbLimpias);
        vbLimpias.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        // Same pattern, feeding the battery field.
        vbBateria = findViewById(R.id.vbBateria);
        vbBateria.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        // Same pattern, feeding the brake fluid field.
        vbBrakes = findViewById(R.id.vbBrakes);
        vbBrakes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        // Same pattern, feeding the AdBlue field.
        vbAdblue = findViewById(R.id.vbAdblue);
        vbAdblue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        // Same pattern, feeding the secondary fuel field.
        vbSecFuel = findViewById(R.id.vbSecFuel);
        vbSecFuel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        // Same pattern, feeding the steering field.
        vbSteeringWheel = findViewById(R.id.vbSteeringWheel);
        vbSteeringWheel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

        ImageView ivAceite = findViewById(R.id.ivAceite);
        ImageView ivRefrigerante = findViewById(R.id.ivRefrigerante);
        ImageView ivLimpias = findViewById(R.id.ivLimpias);
        ImageView ivBateria = findViewById(R.id.ivBateria);
        ImageView ivBrakes = findViewById(R.id.ivBrakes);
        ImageView ivAdblue = findViewById(R.id.ivAdblue);
        ImageView ivSecFuel = findViewById(R.id.ivSecFuel);
        ImageView ivSteeringWheel = findViewById(R.id.ivSteeringWheel);

        // Every icon gets the theme's disabled colour for both colour arguments, whatever the
        // value of isEditable.
        Theme.setImageViewEnabled(this, ivAceite, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, ivRefrigerante, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, ivLimpias, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, ivBateria, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, ivBrakes, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, ivAdblue, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, ivSecFuel, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        Theme.setImageViewEnabled(this, ivSteeringWheel, true, Theme.getDisabledColor(), Theme.getDisabledColor());

        rlSecFuel = findViewById(R.id.rlSecFuel);
        rlAdblue = findViewById(R.id.rlAdblue);

        // A value of 1 shows the secondary fuel panel. Any other value hides it and zeroes the
        // AdBlue start margin, so AdBlue shifts into the freed space. getBundle may hide the panel
        // again afterwards.
        if(Globals.getvSecFuelTank() == 1){
            rlSecFuel.setVisibility(View.VISIBLE);
        }else{
            rlSecFuel.setVisibility(View.GONE);
            RelativeLayout rlAdblue = findViewById(R.id.rlAdblue);
            RelativeLayout.LayoutParams paramsAdblue = (RelativeLayout.LayoutParams) rlAdblue.getLayoutParams();
            paramsAdblue.setMarginStart(0);
            rlAdblue.setLayoutParams(paramsAdblue);
        }

    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED with no level extras and any
     * edits are dropped.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Each level is written under its own key, and a null becomes -1.0, so the caller always finds
     * all eight doubles. A level that was never set also arrives as -1.0.
     */
    private void close() {
        Bundle bundle = new Bundle();

        if(aceite == null)
            bundle.putDouble("aceite", -1.0);
        else
            bundle.putDouble("aceite", aceite);

        if(refrigerante == null)
            bundle.putDouble("refrigerante", -1.0);
        else
            bundle.putDouble("refrigerante", refrigerante);

        if(limpias == null)
            bundle.putDouble("limpias", -1.0);
        else
            bundle.putDouble("limpias", limpias);

        if(bateria == null)
            bundle.putDouble("bateria", -1.0);
        else
            bundle.putDouble("bateria", bateria);

        if(brakes == null)
            bundle.putDouble("brakes", -1.0);
        else
            bundle.putDouble("brakes", brakes);

        if(adblue == null)
            bundle.putDouble("adblue", -1.0);
        else
            bundle.putDouble("adblue", adblue);

        if(sec_fuel == null)
            bundle.putDouble("sec_fuel", -1.0);
        else
            bundle.putDouble("sec_fuel", sec_fuel);

        if(steering_wheel == null)
            bundle.putDouble("steering_wheel", -1.0);
        else
            bundle.putDouble("steering_wheel", steering_wheel);

        // The extras ride on a new empty Intent because only the result data matters to the
        // caller.
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        btnaceptar.requestFocus();
        finish();
    }

    /**
     * Uses the secondary colour, or the disabled colour when the record is read-only. The thumb
     * must be a GradientDrawable, and the progress drawable must be a LayerDrawable with a
     * ClipDrawable at index 1. Otherwise a ClassCastException escapes onCreate, because this
     * method has no try. The stroke width is 20 px, and SRC_IN keeps the fill layer's shape while
     * replacing its colour.
     */
    private void setBrandColor() {
        int color = Theme.getSecondaryColor();
        if(!isEditable)
        color = Theme.getDisabledColor();
        
        ((GradientDrawable) vbAceite.getThumb()).setStroke(20, color);
        ((GradientDrawable) vbAceite.getThumb()).setColor(color);
        ((ClipDrawable)((LayerDrawable)vbAceite.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ((GradientDrawable)vbRefrigerante.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbRefrigerante.getThumb()).setColor(color);
        ((ClipDrawable)((LayerDrawable)vbRefrigerante.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ((GradientDrawable)vbLimpias.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbLimpias.getThumb()).setColor(color);
        ((ClipDrawable)((LayerDrawable)vbLimpias.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);


        ((GradientDrawable)vbBateria.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbBateria.getThumb()).setColor(color);
        ((ClipDrawable)((LayerDrawable)vbBateria.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ((GradientDrawable)vbBrakes.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbBrakes.getThumb()).setColor(color);
        ((ClipDrawable)((LayerDrawable)vbBrakes.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ((GradientDrawable)vbAdblue.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbAdblue.getThumb()).setColor(color);
        ((ClipDrawable)((LayerDrawable)vbAdblue.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ((GradientDrawable)vbSecFuel.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbSecFuel.getThumb()).setColor(color);
        ((ClipDrawable)((LayerDrawable)vbSecFuel.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ((GradientDrawable)vbSteeringWheel.getThumb()).setStroke(20, color);
        ((GradientDrawable)vbSteeringWheel.getThumb()).setColor(color);
        ((ClipDrawable)((LayerDrawable)vbSteeringWheel.getProgressDrawable()).getDrawable(1)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints the whole progress drawable and replaces the thumb with a circle sized 32 times the
     * display density. Example: density 2.0 gives a 64 by 64 px oval. invalidate() makes the bar
     * redraw with the new thumb.
     */
    private void changeVerticalSeekbarColor(int color, VerticalSeekBar vSeekBar){
        vSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        float density = Utils.getDisplayDensity(this);
        int size = 32;

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.setIntrinsicHeight((int)(size * density));
        shapeDrawable.setIntrinsicWidth((int)(size * density));
        shapeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        vSeekBar.setThumb(shapeDrawable);
        vSeekBar.invalidate();
    }

    /**
     * Each step is 12.5 percent, so progress 3 returns 37.5. Progress 0, and any value outside 1
     * to 8, returns 0.0.
     */
    private Double getPercentageFromSeekBar(int progress){

        switch (progress){
            case 1:
                return 12.5;
            case 2:
                return 25.0;
            case 3:
                return 37.5;
            case 4:
                return 50.0;
            case 5:
                return 62.5;
            case 6:
                return 75.0;
            case 7:
                return 87.5;
            case 8:
                return 100.0;
        }

        return 0.0;

    }

    /**
     * The inverse of getPercentageFromSeekBar. For null or negative values the bar is left where
     * it is and a placeholder is shown, mirrored for right-to-left layouts. Exact equality works
     * because multiples of 12.5 are exact in binary floating point. Any other value, such as 30.0,
     * matches no branch, so the bar and the label stay unchanged, and after resetValues the label
     * stays empty.
     */
    private void setValue(VerticalSeekBar vsb, TextView tv, Double value){
        if (value == null || value < 0) {
            if (Utils.isRTL()) {
                tv.setText("8/-");
            } else {
                tv.setText("-/8");
            }
            return;
        }

        // The Double is unboxed for each comparison; the null case has already returned above.
        if(value == 0.0){
            vsb.setProgress(0);
            tv.setText("0/8");
        }

        // Example: 12.5 gives progress 1 and "1/8"; each later branch adds one step of 12.5.
        if(value == 12.5){
            vsb.setProgress(1);
            tv.setText("1/8");
        }

        if(value == 25.0){
            vsb.setProgress(2);
            tv.setText("2/8");
        }

        if(value == 37.5){
            vsb.setProgress(3);
            tv.setText("3/8");
        }

        if(value == 50.0){
            vsb.setProgress(4);
            tv.setText("4/8");
        }

        if(value == 62.5){
            vsb.setProgress(5);
            tv.setText("5/8");
        }

        if(value == 75.0){
            vsb.setProgress(6);
            tv.setText("6/8");
        }

        if(value == 87.5){
            vsb.setProgress(7);
            tv.setText("7/8");
        }

        if(value == 100.0){
            vsb.setProgress(8);
            tv.setText("8/8");
        }

    }

    /**
     * Clears only the views, not the Double fields; getBundle calls it before loading new values.
     */
    private void resetValues(){
        tvPercentageAceite.setText("");
        tvPercentageRefrigerante.setText("");
        tvPercentageLimpias.setText("");
        tvPercentageBateria.setText("");
        tvPercentageBrakes.setText("");
        tvPercentageAdblue.setText("");
        tvPercentageSecFuel.setText("");
        tvPercentageSteeringWheel.setText("");
        vbAceite.setProgressAndThumb(0);
        vbRefrigerante.setProgressAndThumb(0);
        vbLimpias.setProgressAndThumb(0);
        vbBateria.setProgressAndThumb(0);
        vbBrakes.setProgressAndThumb(0);
        vbAdblue.setProgressAndThumb(0);
        vbSecFuel.setProgressAndThumb(0);
        vbSteeringWheel.setProgressAndThumb(0);
    }


}
