/*
 * Shows and edits the header of a vehicle reception: brand, model, plate, owner, entry and
 * delivery dates, mileage, fuel level in eighths, observations and a list of breakdowns. Vehicle
 * and reception data come from the fields inherited from BaseFragment and from the host
 * AutorActivity's shared recepcion object. loadData runs on every resume and fills the views.
 * saveData runs on pause, on stop and before speech input, and writes mileage back to the activity
 * while flagging changes. getViews must have found the views before loadData, toggleViews or
 * setBrandColor run, since all three dereference them.
 */
package ifs.ra.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.AutorActivity;
import ifs.ra.obj.Averia;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.ClearableEditTextReadonly;
import ifs.ra.views.VerticalSeekBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AutorMainFragment extends BaseFragment implements SyncHandlerDelegate, ClearableEditTextReadonly.ClearableEditTextReadonlyListener {

    private ImageView btspeak;
    private VerticalSeekBar verticalSeekBar;
    private TextView labelPercentage, tvBrand, tvModel, tvPlate, tvName, tvLastName, tvIdNum, tvDate, tvDeliveryDate;
    private EditText etObservaciones, etKms;
    private LinearLayout llAverias;
    private View vbFuel;
    private Dialog match_text_dialog;
    /**
     * Speech recognition candidates, kept in a field because the list click listener reads the
     * chosen entry by position.
     */
    private ArrayList<String> matches_text;
    private ProgressBar vProgressBar;
    /**
     * Divider views tagged "horizontal_line" under the main layout, recoloured in setBrandColor.
     */
    private ArrayList<View> hlviews;
    /**
     * vAvariesChanged is set when a breakdown is marked deleted and read by saveAveries;
     * bLoadCombustible is true while loadData restores the stored fuel value, so the seek bar
     * listener skips any progress callback raised during that restore.
     */
    private boolean vAvariesChanged = false, bLoadCombustible = false, bHasNavBar = false;
    /**
     * Kept as a field so saveData can read its formatter's grouping separator and strip it from
     * the mileage text.
     */
    private NumberTextWatcher kmsWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Utils.getScreenAspectRatio(getActivity());
        Utils.getScreenWidth(getActivity());
        // If the navigation bar check throws, the exception is swallowed and bHasNavBar stays
        // false.
        try {
            bHasNavBar = Utils.getNavigationBarSize(getActivity());
        } catch (Exception e) {
        }

        return inflater.inflate(R.layout.fragment_autor_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set views
        getViews(view);

        // Shows the current date and time until loadData replaces it with the reception's stored
        // entry date.
        tvDate.setText(Utils.getDateTimeFormat(new Date(), getActivity()));

        // Esconder el teclado
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The brand colour is reapplied and all data reloaded on each resume, so the views reflect the
     * activity's current recepcion whenever the fragment returns to the foreground; the super call
     * also reports a screen view through BaseFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        setBrandColor();
        loadData();
    }

    /**
     * Looks up and wires every view and upper-cases the label views through Utils; it runs from
     * onViewCreated, before onResume triggers loadData.
     */
    @Override
    public void getViews(View v) {
        tvBrand = (TextView) v.findViewById(R.id.tvBrand);
        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLabelBrand));

        tvModel = (TextView) v.findViewById(R.id.tvModel);
        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLabelModel));

        tvPlate = (TextView) v.findViewById(R.id.tvPlate);
        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLabelPlate));

        tvName = (TextView) v.findViewById(R.id.tvName);
        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLabelName));

        tvLastName = (TextView) v.findViewById(R.id.tvLastName);
        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLabelLastName));

        tvIdNum = (TextView) v.findViewById(R.id.tvIdNum);
        TextView tvLabelIdNum = (TextView) v.findViewById(R.id.tvLabelIdNum);
        Utils.textViewUpperCase(tvLabelIdNum);

        // For Paraguay or Panama only the label text of the id row changes; for GB both the label
        // and the value of the id row are hidden.
        if (Globals.isParaguay() || Globals.isPanama()) {
            tvLabelIdNum.setText("RUC");
        } else if (Globals.isGb()) {
            tvLabelIdNum.setVisibility(View.GONE);
            tvIdNum.setVisibility(View.GONE);
        }

        tvDate = (TextView) v.findViewById(R.id.tvDate);
        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLabelDate));


        // Delivery date
        tvDeliveryDate = (TextView) v.findViewById(R.id.tvDeliveryDate);
        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLabelDeliveryDate));
        // Tapping the delivery date hands off to the host activity; reloadDeliveryDate later
        // re-reads the value from the activity's recepcion.
        tvDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AutorActivity) getActivity()).showDeliveryDate();
            }
        });

        // KMS
        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLabelKms));
        etKms = (EditText) v.findViewById(R.id.etKms);
        // The watcher reformats the mileage with grouping separators as the user types.
        kmsWatcher = new NumberTextWatcher(etKms);
        etKms.addTextChangedListener(kmsWatcher);


        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvObservaciones));
        etObservaciones = (EditText) v.findViewById(R.id.etObservaciones);


        vbFuel = v.findViewById(R.id.vbFuel);

        hlviews = Utils.getViewsByTag((LinearLayout) v.findViewById(R.id.llfragmentmain), "horizontal_line");

        verticalSeekBar = (VerticalSeekBar) v.findViewById(R.id.VerticalSeekBar);

        // Dragging stores the level through setFuelLevel; for example moving to 3 stores "37.5"
        // and shows "3/8". Progress 0 first resets the bar and label.
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skipped while loadData is restoring the stored value.
                if (!bLoadCombustible) {
                    if (progress == 0) {
                        initializeCombustible();
                    }
                    setFuelLevel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        vProgressBar = (ProgressBar) v.findViewById(R.id.vprogressbar);

        btspeak = (ImageView) v.findViewById(R.id.btspeak);
        btspeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mileage is written to the activity's recepcion before control passes to the
                // activity's speak action.
                saveData();
                ((AutorActivity) getActivity()).showSpeak();
            }
        });


        labelPercentage = (TextView) v.findViewById(R.id.labelPercentage);
        // "-/8" is the label for a level that has not been set.
        labelPercentage.setText("-/8");


        Utils.textViewUpperCase((TextView) v.findViewById(R.id.tvLblActions));
        ScrollView svAverias = (ScrollView) v.findViewById(R.id.svAverias);

        llAverias = (LinearLayout) v.findViewById(R.id.llAveriasContainer);

        etObservaciones.setVisibility(View.VISIBLE);
        svAverias.setVisibility(View.VISIBLE);


        // ROW SIZE (the layout params are built but not applied)
        int rowSize = Utils.getItemHeight(getActivity());
        if (rowSize > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize - 1);
            params.setMargins(0, 0, 0, 1);

            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize);
            llParams.setMargins(0, 0, 0, 1);

        }

        // Set brand color
        setBrandColor();
    }

    /**
     * Hides the activity's loading indicator whether or not the sync succeeded.
     */
    @Override
    public void syncDone(boolean success, SyncHandler handler) {
        ((AutorActivity) getActivity()).hideLoading();
    }

    /**
     * Enables or disables the speak button, mileage, observations and fuel seek bar together; the
     * mileage background is swapped explicitly so its disabled state is visible.
     */
    @Override
    public void toggleViews(Boolean value) {
        // Desactivar views
        btspeak.setEnabled(value);
        etKms.setEnabled(value);
        etObservaciones.setEnabled(value);
        verticalSeekBar.setEnabled(value);


        Theme.setImageViewEnabled(getActivity(), btspeak, value);
        if (!etKms.isEnabled()) {
            etKms.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        } else {
            etKms.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
        }
    }

    /**
     * Clears mileage and fuel first, then fills the views from mat_obj, recepcion_obj and the
     * activity's recepcion, then rebuilds the breakdown list.
     */
    @Override
    public void loadData() {

        initializeData();

        setBrandColor();

        // The header is filled only when the vehicle has a positive id and the reception has a
        // non-empty id; otherwise the controls are disabled and only breakdowns load.
        if (mat_obj != null && mat_obj.getId() > 0 && recepcion_obj != null && !recepcion_obj.getId().equalsIgnoreCase("")) {
            // Disable views
            toggleViews(recepcion_obj.isEditable());


            // Kms


            if (recepcion_obj.getKms().compareTo("0") == 0) {
                // A stored mileage of exactly "0" leaves the field empty instead of showing 0.
                etKms.setText("");
            } else {
                etKms.setText(recepcion_obj.getKms());
            }

            tvBrand.setText(mat_obj.getBrand());
            tvModel.setText(mat_obj.getModel());
            tvPlate.setText(mat_obj.getPlate());


            // Entrada date
            if (recepcion_obj.getFecha().equalsIgnoreCase("")) {
                // With no stored entry date, the current date and time are written to both this
                // fragment's reception and the activity's recepcion, and a localised form is
                // displayed.
                recepcion_obj.setFecha(Utils.getCurrentDateTimeFormat(Utils.getDateTimeFormat()));
                ((AutorActivity) getActivity()).recepcion.setFecha(Utils.getCurrentDateTimeFormat(Utils.getDateTimeFormat()));
                tvDate.setText(Utils.getDateTimeFormat(new Date(), getActivity()));
            } else {
                // The stored date is parsed with the app's date pattern and shown localised; if
                // parsing fails, the raw stored string is shown instead.
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Utils.getStringDateFormat());
                    Date formatedDate = simpleDateFormat.parse(recepcion_obj.getFecha());
                    tvDate.setText(Utils.getDateTimeFormat(formatedDate, getActivity()));
                } catch (Exception e) {
                    tvDate.setText(recepcion_obj.getFecha());
                }
            }

            // Fuel
            bLoadCombustible = true;
            // The flag brackets the restore so the seek bar listener ignores it.
            ActivarCombustible(recepcion_obj.getCombustible());
            bLoadCombustible = false;

            // Delivery date
            String dateTime = ((AutorActivity) getActivity()).recepcion.getHoraEntrega();
            // A delivery time that contains "/" already holds a full date and is shown as is;
            // otherwise the delivery date is prepended with a space, giving date + " " + time.
            if (dateTime.contains("/")) {
                tvDeliveryDate.setText(dateTime);
            } else {
                tvDeliveryDate.setText(((AutorActivity) getActivity()).recepcion.getFechaEntrega() + " " + dateTime);
            }

            // Owner
            tvName.setText(mat_obj.getFirstname());
            tvLastName.setText(mat_obj.getLastname());
            tvIdNum.setText(mat_obj.getVatNumber());

        } else {
            // Without a loaded vehicle and reception, nothing in the header can be edited.
            toggleViews(false);
        }


        // Averias
        loadAveries();

        // Esconder el teclado
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Focus moves to the brand label so that no input field holds focus after loading.
        tvBrand.setFocusableInTouchMode(true);
        tvBrand.requestFocus();
    }

    private void initializeCombustible() {
        vProgressBar.setProgress(0);
        labelPercentage.setText("-/8");
    }

    /**
     * Maps a level from 0 to 8 eighths to a percentage string in steps of 12.5, e.g. 5 gives
     * "62.5". It stores that string in the activity's recepcion, marks the data changed, and
     * updates the bar and label. Values outside 1 to 8 store "0", while the bar and label still
     * get the raw progress.
     */
    private void setFuelLevel(int progress) {

        initializeCombustible();

        String fuelProgress = "0";

        switch (progress) {
            case 1:
                fuelProgress = "12.5";
                break;
            case 2:
                fuelProgress = "25";
                break;
            case 3:
                fuelProgress = "37.5";
                break;
            case 4:
                fuelProgress = "50";
                break;
            case 5:
                fuelProgress = "62.5";
                break;
            case 6:
                fuelProgress = "75";
                break;
            case 7:
                fuelProgress = "87.5";
                break;
            case 8:
                fuelProgress = "100";
                break;
        }
        ((AutorActivity) getActivity()).recepcion.setCombustible(fuelProgress);
        ((AutorActivity) getActivity()).setDataHasChanged(true);

        vProgressBar.setProgress(progress);

        labelPercentage.setText(String.format("%d" + "/8", progress));
    }

    /**
     * Reverses setFuelLevel by exact string comparison. Rounded forms "13", "38", "63" and "88"
     * are accepted alongside the half values, so "63" gives level 5 and "5/8". Each matched branch
     * goes through setFuelLevel, which rewrites the activity's recepcion with the canonical string
     * and flags it changed.
     */
    private void ActivarCombustible(String Combustible) {

        initializeCombustible();

        if ((Combustible.compareTo("12.5") == 0) || (Combustible.compareTo("13") == 0)) {
            setFuelLevel(1);
            verticalSeekBar.setProgressAndThumb(1);
            labelPercentage.setText("1/8");

        } else if (Combustible.compareTo("25") == 0) {
            setFuelLevel(2);
            verticalSeekBar.setProgressAndThumb(2);
            labelPercentage.setText("2/8");

        } else if ((Combustible.compareTo("37.5") == 0) || (Combustible.compareTo("38") == 0)) {
            setFuelLevel(3);
            verticalSeekBar.setProgressAndThumb(3);
            labelPercentage.setText("3/8");

        } else if (Combustible.compareTo("50") == 0) {
            setFuelLevel(4);
            verticalSeekBar.setProgressAndThumb(4);
            labelPercentage.setText("4/8");

        } else if ((Combustible.compareTo("62.5") == 0) || (Combustible.compareTo("63") == 0)) {
            setFuelLevel(5);
            verticalSeekBar.setProgressAndThumb(5);
            labelPercentage.setText("5/8");

        } else if (Combustible.compareTo("75") == 0) {
            setFuelLevel(6);
            verticalSeekBar.setProgressAndThumb(6);
            labelPercentage.setText("6/8");
        } else if ((Combustible.compareTo("87.5") == 0) || (Combustible.compareTo("88") == 0)) {
            setFuelLevel(7);
            verticalSeekBar.setProgressAndThumb(7);
            labelPercentage.setText("7/8");

        } else if (Combustible.compareTo("100") == 0) {
            setFuelLevel(8);
            verticalSeekBar.setProgressAndThumb(8);
            labelPercentage.setText("8/8");

        } else if ((Combustible.compareTo("0.0") == 0) || (Combustible.compareTo("0") == 0)) {
            // Zero, written as "0" or "0.0", shows "0/8", while an unmatched value shows "-/8".
            setFuelLevel(0);
            verticalSeekBar.setProgressAndThumb(0);
            labelPercentage.setText("0/8");
        } else {
            // Any other string, such as "50.0", moves the thumb to 0 without storing anything.
            verticalSeekBar.setProgressAndThumb(0);
            labelPercentage.setText("-/8");

        }
    }

    /**
     * Saves and persists the reception on stop, as onPause also does.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveData();
        ((AutorActivity) getActivity()).saveRecepcion();
    }

    /**
     * Resets mileage and the fuel indicator so values from an earlier load do not remain when the
     * reception has no data.
     */
    @Override
    public void initializeData() {
        // Initialize views
        etKms.setText("");
        initializeCombustible();
    }


    /**
     * Grouping separators are removed so the stored mileage holds plain digits; for example
     * "12,345" becomes "12345" where the comma is the grouping separator.
     */
    @Override
    public void saveData() {
        // Proceso y guardado de los datos de los views

        String kms = etKms.getText().toString().replace(String.valueOf(kmsWatcher.df.getDecimalFormatSymbols().getGroupingSeparator()), "");

        // Data is flagged changed when the mileage or the displayed date text differs from the
        // activity's stored values, compared case-insensitively.
        if (!kms.equalsIgnoreCase(((AutorActivity) getActivity()).recepcion.getKms()) ||
                !tvDate.getText().toString().equalsIgnoreCase(((AutorActivity) getActivity()).recepcion.getFecha())) {
            ((AutorActivity) getActivity()).setDataHasChanged(true);
        }

        ((AutorActivity) getActivity()).recepcion.setKms(kms);

        // Averias
        saveAveries();
    }


    /**
     * Lists the recognition candidates from the result intent in a dialog. Picking one appends it
     * to the observations after a space and trims the result, so an empty field plus "brake" gives
     * "brake". The dialog is then dismissed unless the activity is finishing.
     */
    public void openSpeakDialog(Intent intent) {

        matches_text = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        match_text_dialog = new Dialog(getActivity());
        match_text_dialog.setContentView(R.layout.dialog_matches_frag);
        match_text_dialog.setTitle("Select Matching Text");
        ListView list_view = (ListView) match_text_dialog.findViewById(R.id.list);

        matches_text = intent
                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1,
                matches_text);
        list_view.setAdapter(adapter);
        list_view
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        etObservaciones
                                .setText(etObservaciones.getText().toString()
                                        + " "
                                        + matches_text.get(position));
                        etObservaciones
                                .setText(etObservaciones.getText().toString()
                                        .trim());
                        if (!Utils.checkActivityIsFinishing(getActivity())) {
                            if (match_text_dialog != null)
                                match_text_dialog.dismiss();
                        }
                    }
                });
        match_text_dialog.show();
    }


    /**
     * Saves and persists the reception; BaseFragment's onPause also hides the keyboard.
     */
    @Override
    public void onPause() {
        super.onPause();


        saveData();
        ((AutorActivity) getActivity()).saveRecepcion();

    }


    /**
     * Divider lines, the fuel background and the progress bar use the brand colour. The seek bar
     * thumb and its progress layer switch to the disabled colour when the reception is finished.
     * The casts require the thumb to be a GradientDrawable and the seek bar's progress drawable to
     * be a LayerDrawable whose layer 1 is a ClipDrawable, or they throw.
     */
    @Override
    public void setBrandColor() {
        Theme.setImageViewEnabled(getActivity(), btspeak, true);
        vbFuel.setBackgroundColor(Theme.getBrandColor());

        // Horizontal lines
        for (View v : hlviews) {
            v.setBackgroundColor(Theme.getBrandColor());
        }

        int brandcolor = Theme.getBrandColor();
        if (recepcion_obj != null && recepcion_obj.getFinalizada()) {
            brandcolor = Theme.getDisabledColor();
        }

        vProgressBar.getProgressDrawable().setColorFilter(Theme.getBrandColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        ((GradientDrawable) verticalSeekBar.getThumb()).setStroke(20, brandcolor);
        ((GradientDrawable) verticalSeekBar.getThumb()).setColor(brandcolor);
        ClipDrawable progress = (ClipDrawable) ((LayerDrawable) verticalSeekBar.getProgressDrawable()).getDrawable(1);
        progress.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Rebuilds the breakdown rows from the activity's recepcion and skips entries marked deleted;
     * if that list is null, the existing rows stay.
     */
    private void loadAveries() {
        if (((AutorActivity) getActivity()).recepcion.getAverias() != null) {
            int size = ((AutorActivity) getActivity()).recepcion.getAverias().size();

            if (llAverias.getChildCount() > 0) {
                llAverias.removeAllViews();
            }

            View v = null;
            for (int i = 0; i < size; i++) {
                Averia averia = ((AutorActivity) getActivity()).recepcion.getAverias().get(i);
                if (!averia.getDeleted()) {
                    final LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.listitem_autor_averia, null);

                    ClearableEditTextReadonly et = (ClearableEditTextReadonly) v.findViewById(R.id.etDescripcion);
                    // The index given to the listener is the position in the full list, not the
                    // row number, so didClearText marks the right entry; with entry 0 deleted, the
                    // two visible rows carry 1 and 2.
                    et.setListener(this, i, false);
                    et.setTag(averia);
                    et.setText(String.format("%s", averia.getAveria()));

                    llAverias.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }


    /**
     * Only raises the activity's breakdown flag; it never lowers it.
     */
    private void saveAveries() {
        if (vAvariesChanged) {
            ((AutorActivity) getActivity()).setAveriasHasChanged(true);
        }
    }

    /**
     * Delegates to BaseFragment, which stores the reception and vehicle in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Asks for confirmation. Confirming marks the entry at that full-list index as deleted, so it
     * stays in the list with a flag, records the change and rebuilds the rows; the other button
     * only closes the dialog.
     */
    @Override
    public void didClearText(final int position) {

        DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((AutorActivity) getActivity()).recepcion.getAverias().get(position).setDeleted(true);
                setAveriasChanged(true);
                loadAveries();

            }
        };

        DialogInterface.OnClickListener clickListener2 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        };

        Utils.showTwoButtonsMessage(
                getActivity(),
                getString(R.string.title_autor_delete_action),
                getString(R.string.title_confirm).toUpperCase(),
                clickListener1,
                getString(R.string.no).toUpperCase(),
                clickListener2, false);
    }

    /**
     * Applies the same rule as loadData: a time containing "/" is shown alone, otherwise it is
     * joined to the delivery date with a space.
     */
    public void reloadDeliveryDate() {
        String dateTime = ((AutorActivity) getActivity()).recepcion.getHoraEntrega();
        if (dateTime.contains("/")) {
            tvDeliveryDate.setText(dateTime);
        } else {
            tvDeliveryDate.setText(((AutorActivity) getActivity()).recepcion.getFechaEntrega() + " " + dateTime);
        }
    }

    /**
     * Passes the sync handler's error message to Utils for display.
     */
    @Override
    public void catchHandlerMessage(SyncHandler syncHandler) {
        Utils.parseHandlerMessage(getActivity(), syncHandler.getErrorMessage());
    }

    /**
     * Reformats the mileage field after every edit. When the device language is French it uses the
     * Spanish (Spain) number format; otherwise it uses the patterns "#,###.##" and "#,###" with
     * the default locale symbols. df always shows the decimal separator and is used when the text
     * holds one; dfnd formats whole numbers.
     */
    public class NumberTextWatcher implements TextWatcher {
        private static final String TAG = "NumberTextWatcher";

        private final DecimalFormat df;
        private final DecimalFormat dfnd;
        private final EditText et;
        /**
         * Set in onTextChanged and read in the afterTextChanged call that follows.
         */
        private boolean hasFractionalPart;

        public NumberTextWatcher(final EditText et) {
            Locale l = getResources().getConfiguration().locale;

            String code = l.getLanguage();
            if (code.equalsIgnoreCase("fr")) {
                df = (DecimalFormat) NumberFormat.getInstance(new Locale("es", "ES"));
                df.setDecimalSeparatorAlwaysShown(true);
                dfnd = (DecimalFormat) NumberFormat.getInstance(new Locale("es", "ES"));
            } else {
                df = new DecimalFormat("#,###.##");
                df.setDecimalSeparatorAlwaysShown(true);
                dfnd = new DecimalFormat("#,###");
            }
            this.et = et;
            hasFractionalPart = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher detaches while it calls setText so the reformat does not call it again;
            // it is re-added at the end.
            et.removeTextChangedListener(this);
            try {
                int inilen, endlen;
                inilen = et.getText().length();

                // Separators are stripped before parsing, so "1,2345" becomes "12345" and is shown
                // as "12,345".
                String v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "");
                Number n = df.parse(v);
                int cp = et.getSelectionStart();
                if (hasFractionalPart) {
                    et.setText(df.format(n));
                } else {
                    et.setText(dfnd.format(n));
                }
                endlen = et.getText().length();
                // The cursor shifts by the change in length; typing "1234" with the cursor at 4
                // gives "1,234", and 4 + (5 - 4) = 5 puts the cursor at the end.
                int sel = (cp + (endlen - inilen));
                // A position outside 1 to length places the cursor before the last character; text
                // that fails to parse, such as an empty field, is left unchanged.
                if (sel > 0 && sel <= et.getText().length()) {
                    et.setSelection(sel);
                } else {
                    // otherwise place the cursor before the last character
                    et.setSelection(et.getText().length() - 1);
                }
            } catch (NumberFormatException nfe) {
                // not a number: leave the text as it is
            } catch (ParseException e) {
                // not a number: leave the text as it is
            }

            et.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records whether the new text contains the decimal separator, which makes
            // afterTextChanged use df instead of dfnd.
            hasFractionalPart = s.toString().contains(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()));
        }

    }

    /**
     * Called by didClearText after a breakdown is marked deleted; saveAveries reads the flag.
     */
    public void setAveriasChanged(boolean value) {
        this.vAvariesChanged = value;
    }
}
