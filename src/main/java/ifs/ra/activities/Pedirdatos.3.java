package ifs.ra.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Brand;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Model;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetModelos;
import ifs.ra.views.WeekViewEvent;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Form activity for client and vehicle data. It receives model lookup results as a
 * SyncHandlerDelegate and scan results as an OCR listener.
 */
public class Pedirdatos extends BaseActivity
                implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {

        private EditText enombre, eapellido1, eapellido2, edni, emovil, edireccion, eaddress_extension,
                        epoblacion, eprovincia, ecorreo1, ematricula, efiltro, emodtectaller, emodelyear,
                  ecolor, ebastidor, ecodigomotor, eFechaMatriculacion, ecp, eMatriculaSearch,
                  eproduction_date, ewarrantydate, ebirth_date, ewarranty_extension_date, eempresa, etelefono,
                  etVehicleComments, etClientComments;

        private TextView tvenombre;
        private TextView tveapellido1;
        private TextView tveapellido2;
        private TextView tvbirth_date;
        private TextView tvDialogTitle;
        private Long id_modelo;
        private Long marca;

        private String sFechaMatriculacion, sProductionDate, sWarrantyDate, sWarranty_extension_Date, sbirth_date;
        private long warranty_extension_date;
        private long birth_date;

        private AutoCompleteTextView emodelo;
        private AutoCompleteTextView emarcas;
        private WeekViewEvent schedule;
        private Group gBastidor, gMatriculaSearch;
        private SyncHandlerGetModelos handlerGetModelos;
        public Integer reader_type;
        private Spinner splang, spmotortype, spCountry, spClientType;
        private ImageView ckbSendCommercial, ckbFleet, btnbuscar, btnbastidor,
                          btVehicleCommentsSpeak, btClientCommentsSpeak;
        private ImageButton btnScanVin, btnScanPlate, btnScanDni, btnAddReceptionType;

        private CountryCodePicker ccpmovil;

        private boolean bCheckedFleet;
        private boolean bGetMatriculaError;
        private long branch_id;

        private Boolean bSearchingModel;
        private boolean keyboardIsShown;
        private boolean bFirstSearch;

        private ModelAdapter<Model> adapter;
        private MarcaAdapter<Brand> adapter_marca;

        private int REQUEST_CODE_VEHICLE_COMMENTS_SPEAK, REQUEST_CODE_CLIENT_COMMENTS_SPEAK;

        /**
         * Adaptador para el AutoComplete de Modelos
         */
        public static class ModelAdapter<T> extends ArrayAdapter<String> implements Filterable {
                public ModelAdapter(Context context) {
                        super(context, R.layout.models_spinner_dropdown_item);
                }

                /**
                 * The filter never narrows the list: it reports the adapter's current item count
                 * and, when that is above zero, only refreshes the view. Narrowing happens before
                 * the items arrive, so the dropdown shows exactly what was loaded. A null
                 * constraint gives a count of 0, and nothing is published.
                 */
                private final Filter filter = new Filter() {
                        @Override
                        protected FilterResults performFiltering(CharSequence sequence) {
                                final FilterResults results = new FilterResults();
                                if (sequence != null) {
                                        results.count = getCount();
                                }
                                return results;
                        }

                        @Override
                        protected void publishResults(CharSequence sequence, FilterResults results) {
                                if (results != null && results.count > 0) {
                                        notifyDataSetChanged();
                                }
                        }
                };

                @Override
                public Filter getFilter() {
                        return filter;
                }
        }

        public static class MarcaAdapter<T> extends ArrayAdapter<String> implements Filterable {
                public MarcaAdapter(Context context) {
                        super(context, R.layout.models_spinner_dropdown_item);
                }

                /**
                 * Same pass-through filter as ModelAdapter: it reports the current item count and
                 * refreshes only when the count is above zero. The brand list is narrowed by
                 * filter_marca, not here.
                 */
                private final Filter filter = new Filter() {
                        @Override
                        protected FilterResults performFiltering(CharSequence sequence) {
                                final FilterResults results = new FilterResults();
                                if (sequence != null) {
                                        results.count = getCount();
                                }
                                return results;
                        }

                        @Override
                        protected void publishResults(CharSequence sequence, FilterResults results) {
                                if (results != null && results.count > 0) {
                                        notifyDataSetChanged();
                                }
                        }
                };

                @Override
                public Filter getFilter() {
                        return filter;
                }
        }

        /**
         * Binds every view and wires its listeners. Group visibility and required markers depend
         * on country, DMS, dealer type and branch_id as they stand when this runs.
         */
        private void getViews() {

                tvDialogTitle = findViewById(R.ViewIds.tvDialogTitle);

                edni = findViewById(R.ViewIds.edni);
                edni.setSingleLine(true);
                Utils.setFilter(edni, new InputFilter.AllCaps());

                enombre = findViewById(R.ViewIds.enombre);
                enombre.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(enombre);

                eapellido1 = findViewById(R.ViewIds.eapellido1);
                eapellido1.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eapellido1);

                eapellido2 = findViewById(R.ViewIds.eapellido2);
                eapellido2.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eapellido2);

                edireccion = findViewById(R.ViewIds.edireccion);
                edireccion.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(edireccion);

                eaddress_extension = findViewById(R.ViewIds.eaddress_extension);
                eaddress_extension.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eaddress_extension);

                ecp = findViewById(R.ViewIds.ecp);
                ecp.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(ecp);

                etelefono = findViewById(R.ViewIds.etelefono);
                etelefono.setSingleLine(true);

                emovil = findViewById(R.ViewIds.emovil);
                emovil.setSingleLine(true);
                ccpmovil = findViewById(R.ViewIds.ccpmovil);
                ccpmovil.registerPhoneNumberTextView(emovil);

                // The default country is set first, then reset applies it, so the number field
                // starts with the configured country.
                ccpmovil.setDefaultCountryUsingNameCode(Globals.getvCountry());
                ccpmovil.resetToDefaultCountry();

                epoblacion = findViewById(R.ViewIds.epoblacion);
                epoblacion.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(epoblacion);

                eprovincia = findViewById(R.ViewIds.eprovincia);
                eprovincia.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eprovincia);

                spCountry = (Spinner) findViewById(R.ViewIds.spCountry);

                ecorreo1 = findViewById(R.ViewIds.ecorreo1);
                ecorreo1.setSingleLine(true);

                ematricula = findViewById(R.ViewIds.ematricula);

                spmotortype = (Spinner) findViewById(R.ViewIds.spmotortype);
                splang = (Spinner) findViewById(R.ViewIds.splang);
                ckbSendCommercial = (ImageView) findViewById(R.ViewIds.ckbSendCommercial);

                emarcas = findViewById(R.ViewIds.emarcas);
                // Suggestions appear from 2 characters on, in step with the length check in the
                // watcher.
                emarcas.setThreshold(2);
                emarcas.setSingleLine(true);
                adapter_marca = new MarcaAdapter<Brand>(this);
                emarcas.setAdapter(adapter_marca);

                // Loads the brand list once with an empty filter. It runs before the watcher is
                // attached, so this first load does not pass through it.
                filter_marca("");

                emarcas.addTextChangedListener(new TextWatcher() {
                        private final long DELAY = 500;
                        int mStart = 0;

                        private Timer timer = new Timer();

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Position just after the inserted text, where the cursor is put
                                // back after recapitalising. Typing "x" at index 3 gives 3 + 1 =
                                // 4.
                                mStart = start + count;
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                                String data = Pedirdatos.this.emarcas.getText().toString();
                                String value = "";

                                if (data.length() > 0) {
                                        // Only the first character is upper-cased; the rest stays
                                        // as typed. "seat" becomes "Seat" and "SEat" stays "SEat".
                                        // The setText below re-enters this method, but then value
                                        // equals the text, so the recursion stops after one pass.
                                        value = String.valueOf(data.charAt(0)).toUpperCase()
                                                        + data.substring(1, data.length());
                                } else {
                                        // An empty brand also empties the model and resets
                                        // id_modelo to 0, so no model from the old brand stays
                                        // selected. This watcher uses emodelo, which is assigned
                                        // further down in getViews, so no text may be set into
                                        // emarcas before that point.
                                        Pedirdatos.this.emodelo.setText("");
                                        id_modelo = 0L;
                                }

                                if (!value.equals(Pedirdatos.this.emarcas.getText().toString())) {
                                        // setText below fires this watcher and moves the cursor.
                                        // This one-shot listener is added first so it runs during
                                        // that setText, puts the cursor back at mStart, then
                                        // removes itself. Adding it after setText would leave the
                                        // cursor wherever setText placed it.
                                        Pedirdatos.this.emarcas.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
                                                @Override
                                                public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                        Pedirdatos.this.emarcas.setSelection(mStart);
                                                        Pedirdatos.this.emarcas.removeTextChangedListener(this);
                                                }
                                        });

                                        Pedirdatos.this.emarcas.setText(value);
                                        marca = GetIdMarca(value);
                                }
                                // True only while the text is being replaced by a picked dropdown
                                // entry. Then focus moves on to the model and the brand id is
                                // resolved. Typed text goes to the else branch.
                                if (Pedirdatos.this.emarcas.isPerformingCompletion()) {
                                        if (data.compareTo("") != 0) {
                                                Pedirdatos.this.emodelo.requestFocus();
                                                marca = GetIdMarca(value);
                                        }
                                } else {
                                        // The limit of 2 matches the threshold set on the field.
                                        // Shorter text resets id_modelo, and only from 2
                                        // characters on is the brand list reloaded.
                                        if (s.length() < 2) {
                                                id_modelo = 0L;
                                        } else {
                                                filter_marca(data);
                                        }
                                }
                        }
                });

                emarcas.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // TAB is consumed and moves focus to the model field. Other keys
                                // go on to the field.
                                if (keyCode == KeyEvent.KEYCODE_TAB) {
                                        Pedirdatos.this.emodelo.requestFocus();
                                        return true;
                                } else
                                        return false;
                        }
                });

                emarcas.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Every editor action, not only NEXT, moves to the model field and
                                // is consumed.
                                Pedirdatos.this.emodelo.requestFocus();
                                return true;
                        }
                });

                emodelo = findViewById(R.ViewIds.emodelo);
                emodelo.setThreshold(2);
                emodelo.setSingleLine(true);

                efiltro = findViewById(R.ViewIds.efiltro);
                efiltro.setSingleLine(true);

                adapter = new ModelAdapter<>(this);
                emodelo.setAdapter(adapter);

                // Ahora se procesa con un delay
                emodelo.addTextChangedListener(new TextWatcher() {
                        private final long DELAY = 500;
                        int mStart = 0;

                        private Timer timer = new Timer();

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                mStart = start + count;
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                                String data = Pedirdatos.this.emodelo.getText().toString();
                                String value = "";

                                if (data.length() > 0) {
                                        value = String.valueOf(data.charAt(0)).toUpperCase()
                                                        + data.substring(1, data.length());
                                }

                                if (!value.equals(Pedirdatos.this.emodelo.getText().toString())) {
                                        // Same one-shot cursor restore as in the brand field. It
                                        // must be registered before the setText that triggers it.
                                        Pedirdatos.this.emodelo.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}
                                                @Override
                                                public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                        Pedirdatos.this.emodelo.setSelection(mStart);
                                                        Pedirdatos.this.emodelo.removeTextChangedListener(this);
                                                }
                                        });

                                        Pedirdatos.this.emodelo.setText(value);
                                        GetIdModel(value);
                                }

                                // A picked model moves focus to the workshop model field, resolves
                                // id_modelo and refreshes the motor type.
                                if (Pedirdatos.this.emodelo.isPerformingCompletion()) {
                                        if (data.compareTo("") != 0) {
                                                Pedirdatos.this.emodtectaller.requestFocus();
                                                id_modelo = GetIdModel(value);
                                                getMotorType();
                                        }
                                } else {
                                        // Below the 2-character threshold the model id is reset
                                        // and the motor type is refreshed for the cleared
                                        // selection.
                                        if (s.length() < 2) {
                                                id_modelo = 0L;
                                                getMotorType();
                                        } else {
                                                // Only one lookup is scheduled while bSearchingModel
                                                // is true. The flag is set here and never cleared in
                                                // this watcher, so further keystrokes start no new
                                                // search until it is cleared. Being a Boolean, it
                                                // must hold a value before the first edit reaches
                                                // this line.
                                                if (!bSearchingModel) {
                                                        // Old suggestions are cleared before the new lookup
                                                        // so the dropdown never shows models from the
                                                        // previous filter.
                                                        adapter.clear();
                                                        bSearchingModel = true;
                                                        // A cancelled Timer cannot schedule again, so it is
                                                        // replaced after cancel. Each call drops any pending
                                                        // task and restarts the 500 ms wait, so only a pause
                                                        // in typing fires the lookup.
                                                        timer.cancel();
                                                        timer = new Timer();
                                                        // Wait DELAY millis
                                                        timer.schedule(new TimerTask() {
                                                                public void run() {
                                                                        // TimerTask runs off the UI thread. The text read
                                                                        // and the handler start are posted back to it. The
                                                                        // filter is read when the timer fires, not when the
                                                                        // key was typed, so it carries all characters
                                                                        // entered during the wait.
                                                                        runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {

                                                                                        String sFilter =
                                                                                                        Pedirdatos.this.emodelo
                                                                                                                        .getText()
                                                                                                                        .toString();

                                                                                        handlerGetModelos =
                                                                                                        new SyncHandlerGetModelos(
                                                                                                                        Pedirdatos.this,
                                                                                                                        Pedirdatos.this);

                                                                                        // The lookup sends both the typed text and the
                                                                                        // current brand id, so results depend on the brand
                                                                                        // resolved in the brand watcher.
                                                                                        handlerGetModelos.setFiltro(
                                                                                                        sFilter);
                                                                                        handlerGetModelos.setBrand_id(
                                                                                                        marca);
                                                                                        handlerGetModelos.start();
                                                                                }
                                                                        });
                                                                }
                                                        }, DELAY);
                                                }
                                        }
                                }
                        }
                });

                emodelo.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // TAB is consumed and moves focus to the workshop model field.
                                if (keyCode == KeyEvent.KEYCODE_TAB) {
                                        Pedirdatos.this.emodtectaller.requestFocus();
                                        return true;
                                } else
                                        return false;
                        }
                });
                emodelo.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Every editor action moves to the workshop model field and is
                                // consumed.
                                Pedirdatos.this.emodtectaller.requestFocus();
                                return true;
                        }
                });

                // Modelo (Taller)
                emodtectaller = findViewById(R.ViewIds.emodtectaller);
                emodtectaller.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(emodtectaller);

                ecolor = findViewById(R.ViewIds.ecolor);
                ecolor.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(ecolor);
                ecolor.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // NEXT opens the registration date picker, not just the next
                                // field.
                                if(actionId==EditorInfo.IME_ACTION_NEXT) {
                                        v.clearFocus();
                                        eFechaMatriculacion.performClick();
                                }
                                return true;
                        }
                });

                emodelyear = findViewById(R.ViewIds.emodelyear);
                emodelyear.setSingleLine(true);

                ebastidor = findViewById(R.ViewIds.ebastidor);
                ebastidor.setSingleLine(true);
                ebastidor.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                        // ENTER and the search button both clear bFirstSearch
                                        // before looking up the VIN.
                                        bFirstSearch = false;
                                        getBastidor();
                                        return true;
                                }
                                return false;
                        }
                });

                ebastidor.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // NEXT moves on to the plate search. Every action is consumed, so
                                // the default IME handling never runs.
                                if(actionId==EditorInfo.IME_ACTION_NEXT) {
                                        v.clearFocus();
                                        eMatriculaSearch.requestFocus();
                                }
                                return true;
                        }
                });

                Utils.setFilter(ebastidor, new InputFilter.AllCaps());

                btnbastidor = findViewById(R.ViewIds.btnbastidor);
                btnbastidor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                                bFirstSearch = false;
                                getBastidor();
                        }
                });

                btnScanVin = findViewById(R.ViewIds.btnScanVin);
                Theme.setImageButtonEnabled(this, btnScanVin, true);
                btnScanVin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { 
                                OCR.startReader(Pedirdatos.this);
                                // reader_type tells the OCR result apart by scan kind. Each scan
                                // button, and the PT-only QR button, sets its own value. It is
                                // assigned right after startReader, so the result must arrive
                                // later than this line.
                                reader_type = 48;
                        }
                });

                btnAddReceptionType = findViewById(R.ViewIds.btnAddReceptionType);
                Theme.setImageButtonEnabled(this, btnAddReceptionType, true);
                btnAddReceptionType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                showReceptionTypes();
                        }
                });

                // The QR scan button is shown and wired only when the country is PT, case ignored.
                // Elsewhere it keeps its layout visibility and has no listener.
                if (Globals.getvCountry(this).equalsIgnoreCase("PT")) {
                        ImageView img_barcode = findViewById(R.ViewIds.btnScanQr);
                        img_barcode.setVisibility(View.VISIBLE);
                        Theme.setImageViewEnabled(this, img_barcode, true);
                        img_barcode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        OCR.startReader(Pedirdatos.this);
                                        reader_type = 128;
                                }
                        });
                }

                btnScanDni = findViewById(R.ViewIds.btnScanDni);
                Theme.setImageButtonEnabled(this, btnScanDni, true);
                btnScanDni.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                OCR.startReader(Pedirdatos.this);
                                reader_type = 101;
                        }
                });

                btnScanPlate = findViewById(R.ViewIds.btnScanPlate);
                Theme.setImageButtonEnabled(this, btnScanPlate, true);
                btnScanPlate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                OCR.startReader(Pedirdatos.this);
                                reader_type = 100;
                        }
                });

                ecodigomotor = findViewById(R.ViewIds.ecodigomotor);
                ecodigomotor.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(ecodigomotor);

                eFechaMatriculacion = findViewById(R.ViewIds.eFechaMatriculacion);
                eFechaMatriculacion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        //disable button to avoid it is pressed several times
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent intent =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("fecha", sFechaMatriculacion);
                                        bundle.putString("title",
                                                        getString(R.string.title_fecha_matriculacion));
                                        bundle.putInt("code", 63);
                                        bundle.putBoolean("editable", true);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 77);
                                }

                        }
                });

                eproduction_date = findViewById(R.ViewIds.eproduction_date);
                eproduction_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        //disable button to avoid it is pressed several times
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent intent =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("fecha", sProductionDate);
                                        bundle.putString("title", getString(
                                                R.string.title_production_date));
                                        bundle.putInt("code", 63);
                                        bundle.putBoolean("editable", true);
                                        intent.putExtras(bundle);
                                        // Request code 120 marks a production date result.
                                        startActivityForResult(intent, 120);
                                }

                        }
                });

                ebirth_date = findViewById(R.ViewIds.ebirth_date);
                ebirth_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent intent =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("fecha", sbirth_date);
                                        bundle.putString("title",
                                                        getString(R.string.birth_date));
                                        bundle.putInt("code", 116);
                                        bundle.putBoolean("editable", true);
                                        intent.putExtras(bundle);
                                        // Birth date picker. It sends its own "code" value and
                                        // returns under request code 117.
                                        startActivityForResult(intent, 117);
                                }
                        }
                });

                ewarrantydate = findViewById(R.ViewIds.ewarrantydate);
                ewarrantydate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        //disable button to avoid it is pressed several times
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent editDB =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("fecha", sWarrantyDate);
                                        bundle.putString("title", getString(R.string.title_warranty_end_date));
                                        bundle.putInt("code", 63);
                                        bundle.putBoolean("editable", true);
                                        editDB.putExtras(bundle);
                                        // Request code 78 marks a warranty end date result.
                                        startActivityForResult(editDB, 78);
                                }
                        }
                });

                ewarranty_extension_date = findViewById(R.ViewIds.ewarranty_extension_date);
                ewarranty_extension_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                //disable button to avoid it is pressed several times
                                if (Globals.CODE_DATE_SELECTOR_FLAG) {
                                        Globals.CODE_DATE_SELECTOR_FLAG = false;
                                        Intent intent =
                                                        new Intent(
                                                                        Pedirdatos.this,
                                                                        DateSelector.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("code", 75);
                                        bundle.putString("fecha", sWarranty_extension_Date);
                                        bundle.putString("title",
                                                getString(R.string.warranty_extension_date));
                                        bundle.putBoolean("editable", true);
                                        // This is the only picker that sends previousdate as
                                        // false. Its result comes back under request code 133.
                                        bundle.putBoolean("previousdate", false);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 133);
                                }
                        }
                });

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvwarranty_extension_date));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvwarrantydate));
                Group gWarrantyDate = (Group) findViewById(R.ViewIds.gWarrantyDate);
                // The warranty date group is shown only when the DMS value is 1. A missing group
                // is skipped.
                if (gWarrantyDate != null && Globals.getvDMS(this) == 1) {
                        gWarrantyDate.setVisibility(View.VISIBLE);
                        gWarrantyDate.setFocusable(true);
                        gWarrantyDate.setFocusableInTouchMode(true);
                } else if (gWarrantyDate != null) {
                        gWarrantyDate.setVisibility(View.GONE);
                        gWarrantyDate.setFocusable(false);
                }

                // Production Date
                if (!CheckDealerType.Companion.IsVGF(this, branch_id)) {
                        Group gProductionDate =
                                        (Group) findViewById(R.ViewIds.gProductionDate);
                        gProductionDate.setVisibility(View.GONE);
                        gProductionDate.setFocusable(false);
                }

                // Fleet
                Group gFleet = (Group) findViewById(R.ViewIds.gFleet);
                // The fleet option is shown and focusable only for VGF dealers; otherwise it is
                // hidden.
                if (gFleet != null && CheckDealerType.Companion.IsVGF(this, branch_id)) {
                        gFleet.setVisibility(View.VISIBLE);
                        gFleet.setFocusable(true);
                        gFleet.setFocusableInTouchMode(true);
                } else if (gFleet != null) {
                        gFleet.setVisibility(View.GONE);
                        gFleet.setFocusable(false);
                }

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvFleet));
                ckbFleet = (ImageView) findViewById(R.ViewIds.ckbFleet);
                ckbFleet.setImageResource(R.drawable.checkbox);

                Theme.setImageViewEnabled(this, ckbFleet, true);
                ckbFleet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                                // bCheckedFleet is the only record of the choice. The image is
                                // swapped to match, starting unchecked.
                                bCheckedFleet =
                                                !bCheckedFleet;
                                if (bCheckedFleet)
                                        ckbFleet.setImageResource(R.drawable.checkbox_checked);
                                else
                                        ckbFleet.setImageResource(R.drawable.checkbox);
                        }
                });

                eempresa = findViewById(R.ViewIds.eempresa);
                eempresa.setSingleLine(true);
                Utils.setCapitalizeTextWatcher(eempresa);

                TextView tvMatriculaSearch =
                                (TextView) findViewById(R.ViewIds.tvMatriculaSearch);
                TextView tvemarca = (TextView) findViewById(R.ViewIds.tvemarca);
                TextView tvemodelo = (TextView) findViewById(R.ViewIds.tvemodelo);
                TextView tvemodtectaller = (TextView) findViewById(R.ViewIds.tvemodtectaller);
                tvenombre = (TextView) findViewById(R.ViewIds.tvenombre);
                tveapellido1 = (TextView) findViewById(R.ViewIds.tveapellido1);
                tveapellido2 = (TextView) findViewById(R.ViewIds.tveapellido2);
                tvbirth_date = (TextView) findViewById(R.ViewIds.tvbirth_date);
                TextView tvedni = (TextView) findViewById(R.ViewIds.tvedni);
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvefiltro));

                // The label is changed to RUC before the required-field marker and upper-casing
                // below, so those apply to RUC as well.
                if (Globals.isParaguay() || Globals.isPanama())
                        tvedni.setText("RUC");

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvLang));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvContactMethod));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvSendCommercial));

                TextView tvbastidor = (TextView) findViewById(R.ViewIds.tvBastidor);
                Utils.textViewUpperCase(tvbastidor);
                Utils.textViewUpperCase(tvbirth_date);

                if (Globals.getvDMS(this) == 4 || Globals.getvDMS(this) == 5)
                        tvbastidor.setText("* " + tvbastidor.getText().toString());

                Utils.textViewUpperCase(tvMatriculaSearch);
                tvemarca.setText("* " + tvemarca.getText().toString());
                Utils.textViewUpperCase(tvemarca);
                tvemodelo.setText("* " + tvemodelo.getText().toString());
                Utils.textViewUpperCase(tvemodelo);
                Utils.textViewUpperCase(tvemodtectaller);

                // A "* " prefix marks a required field. The ID is required only when
                // getvRequiredId is 1 or 3. Brand, model and first surname are always marked. The
                // VIN is marked only for DMS values 4 and 5.
                if (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)
                        tvedni.setText("* " + tvedni.getText().toString());
                Utils.textViewUpperCase(tvedni);
                tvenombre.setText(tvenombre.getText().toString());
                Utils.textViewUpperCase(tvenombre);
                tveapellido1.setText("* " + tveapellido1.getText().toString());
                Utils.textViewUpperCase(tveapellido1);
                Utils.textViewUpperCase(tveapellido2);

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvColor));

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tveempresa));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvDireccion));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvAddress_extension));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvCP));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.TextViewPoblacion));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvprovincia));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvCountry));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.TextViewTelefono));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvMovil));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvMail));

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvFechaMatriculacion));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvmotortype));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvproduction_date));
                Utils.textViewUpperCase(
                                (TextView) findViewById(R.ViewIds.tvcodigomotor));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvmodelyear));

                ImageView baceptar = (ImageView) findViewById(R.ViewIds.baceptar),
                                btnCancelar = (ImageView) findViewById(R.ViewIds.btnCloseDialog);

                btnbuscar = (ImageView) findViewById(R.ViewIds.btnbuscar);

                Theme.setImageViewEnabled(this, baceptar, true);
                Theme.setImageViewEnabled(this, btnbuscar, true);

                baceptar.setOnClickListener(this);
                btnbuscar.setOnClickListener(this);
                btnCancelar.setOnClickListener(this);

                tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
                tvDialogTitle.setTextColor(Theme.getTextColor());

                btnCancelar.setBackgroundColor(Theme.getBrandColor());
                Theme.setImageViewEnabled(this,
                        btnCancelar, true, Theme.getTextColor(), Theme.getTextColor());

                RelativeLayout rlTitleBar = (RelativeLayout) findViewById(R.ViewIds.dialog_titlebar_cl);
                rlTitleBar.setBackgroundColor(Theme.getBrandColor());

                // The keyboard is considered shown when the root view is noticeably taller than the content
                final View activityRootView = findViewById(R.ViewIds.llmain);
                activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                                // Any difference above 100 px is taken as the
                                                // keyboard. A 1920 px root with 1100 px content
                                                // gives 820, so keyboardIsShown is true.
                                                int heightDiff =
                                                        activityRootView.getRootView().getHeight()
                                                             - activityRootView.getHeight();
                                                keyboardIsShown = heightDiff > 100;
                                        }
                                });

                gMatriculaSearch = (Group) findViewById(R.ViewIds.gMatriculaSearch);
                gBastidor = (Group) findViewById(R.ViewIds.gBastidor);

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvMatriculaSearch));

                eMatriculaSearch = (EditText) findViewById(R.ViewIds.eMatriculaSearch);
                eMatriculaSearch.setSingleLine(true);
                eMatriculaSearch.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                String data = eMatriculaSearch.getText().toString();
                                // ENTER searches only when the field is not empty. The button
                                // below searches without that check. Both set bGetMatriculaError
                                // to true before the search.
                                if (keyCode == KeyEvent.KEYCODE_ENTER
                                                && !data.equalsIgnoreCase("")) {

                                        bGetMatriculaError = true;
                                        searchMatricula();
                                        return true;
                                }
                                return false;
                        }
                });

                eMatriculaSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                        @Override
                        public boolean  onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // NEXT hides the keyboard and moves to the brand field. Any other
                                // action is consumed and does nothing.
                                if(actionId==EditorInfo.IME_ACTION_NEXT) {
                                        Utils.hideKeyboard(Pedirdatos.this);
                                        v.clearFocus();
                                        emarcas.requestFocus();
                                        emarcas.performClick();
                                }
                                return true;
                        }
                });

                // Plates allow letters, digits and '-'; spaces only with the en_GB locale
                InputFilter filter = (source, start, end, dest, dstart, dend) -> {
                    for (int i = start; i < end; i++) {
                        // A space is accepted only when the locale is exactly en_GB, case ignored.
                        // Letters, digits and '-' are always accepted. Returning "" drops the
                        // whole inserted chunk when any character fails, not just that character.
                        // Pasting "AB 12" with es_ES inserts nothing. Returning null keeps the
                        // input unchanged.
                        if (source.charAt(i) == ' ') {
                            if (!Globals.getvLocale().equalsIgnoreCase("en_GB"))
                                return "";
                        } else if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '-') {
                            return "";
                        }
                    }
                    return null;
                };

                Utils.setFilter(eMatriculaSearch, new InputFilter.AllCaps());
                Utils.setFilter(eMatriculaSearch, filter);

                ImageView btnMatriculaSearch = (ImageView) findViewById(R.ViewIds.btnMatriculaSearch);
                btnMatriculaSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                bGetMatriculaError = true;
                                searchMatricula();
                        }
                });

                Theme.setImageViewEnabled(this, btnMatriculaSearch, true);

                Group gSendCommercial =
                                (Group) findViewById(R.ViewIds.gSendCommercial);

                Group gProvincia = (Group) findViewById(R.ViewIds.gProvincia);
                // The province group is the reverse of the fleet group: hidden for VGF dealers,
                // shown otherwise.
                if (CheckDealerType.Companion.IsVGF(this, branch_id)) {
                        gProvincia.setVisibility(View.GONE);
                        gProvincia.setFocusable(false);
                } else {
                        gProvincia.setVisibility(View.VISIBLE);
                        gProvincia.setFocusable(true);
                        gProvincia.setFocusableInTouchMode(true);
                }

                // The commercial-consent group is hidden only in Mexico when the GDPR setting is
                // 1.
                if (CheckDealerType.Companion.IsMX() && Globals.getvGDPR() == 1) {
                        gSendCommercial.setVisibility(View.GONE);
                        gSendCommercial.setFocusable(false);
                }

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvClientType));
                spClientType = (Spinner) findViewById(R.ViewIds.spClientType);

                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvClientComments));
                Utils.textViewUpperCase((TextView) findViewById(R.ViewIds.tvVehicleComments));

                etClientComments = (EditText) findViewById(R.ViewIds.etClientComments);
                etVehicleComments = (EditText) findViewById(R.ViewIds.etVehicleComments);
                btVehicleCommentsSpeak = findViewById(R.ViewIds.btVehicleCommentsSpeak);
                Theme.setImageViewEnabled(this, btVehicleCommentsSpeak, true);
                btVehicleCommentsSpeak.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                openTextRecognizerActivity(REQUEST_CODE_VEHICLE_COMMENTS_SPEAK);
                        }
                });
                btClientCommentsSpeak = findViewById(R.ViewIds.btClientCommentsSpeak);
                Theme.setImageViewEnabled(this, btClientCommentsSpeak, true);

                btClientCommentsSpeak.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                openTextRecognizerActivity(REQUEST_CODE_CLIENT_COMMENTS_SPEAK);
                        }
                });

                ProcessContactMethods();
                // Client types are loaded with 0 passed as a short.
                ProcessClientTypes(Short.valueOf("0"));

                View h2 = findViewById(R.ViewIds.h2);
                h2.setBackgroundColor(Theme.getBrandColor());
        }
}
