package ifs.ra.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.constraintlayout.widget.Group;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.Model;
import ifs.ra.obj.MotorType;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetMotorType;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {

    private EditText ematricula;      // Edit text de la matricula
    private EditText eMatriculaSearch;
    private EditText ecolor;
    private EditText ebastidor;
    private EditText ecodigomotor;
    private EditText emodtectaller;
    private EditText emodelyear;
    private String vidcli;
    private Long marca;
    private EditText edni;
    private EditText enombre;
    private EditText edireccion;
    private EditText eaddress_extension;
    private EditText ecp;
    private EditText epoblacion;
    private EditText eprovincia;
    private EditText ecorreo1;
    private EditText etelefono;
    private CountryCodePicker ccpmovil;
    private EditText eapellido1;
    private EditText eapellido2;
    private String sapellido2;
    private EditText eempresa;

    private long country_id;
    private String vCodigoMotor;
    private String production_date;
    private EditText eproduction_date;

    private AutoCompleteTextView emarcas;
    private AutoCompleteTextView emodelo;
    private Long id_modelo;

    private ImageButton btnAddReceptionType;

    private Spinner spCountry;
    private Spinner spmotortype;
    private String vmatricula;

    private int[] workfile_types;
    private short workfile_type;

    private MarcaAdapter<Brand> adapter_marca;

    private ArrayList<MotorType> listamotortype;
    private ArrayList<Brand> listamarca;
    private ArrayList<Country> country_list;
    private ArrayList<Model> listModel;
    private Boolean bSearchingModel;
    private WeekViewEvent schedule;
    private Vehicle dms_vehicle;
    private EditText ebirth_date;
    private long birth_date;
    private long license_plate_date;
    private long license_production_date;
    private long id_plate;
    private EditText eFechaMatriculacion;
    private String fechaMatriculacion;

    private ImageButton btnScanPlate, btnScanDni,
            btnScanVin;
    private Integer vehicle_type;
    private SyncHandlerGetMotorType handlerGetMotorType;
    private Long motor_type_id;
    private OCR ocrReader;
    public String filePhotoPath;
    public Integer reader_type;
    private String dms_vehicle_id;
    private String dms_client_id;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1235 is the one used in checkPermision. Any denial, or an empty result, disables
        // all three scan buttons.
        if (requestCode == 1235 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btnScanDni.setEnabled(true);
                    btnScanPlate.setEnabled(true);
                    btnScanVin.setEnabled(true);
        } else {
            btnScanDni.setEnabled(false);
            btnScanPlate.setEnabled(false);
            btnScanVin.setEnabled(false);
        }
    }

    /* Solicitud de permisos
     * En el caso del OCR, es necesario acceder a la camara */
    private void checkPermision() {
        if (checkSelfPermission(android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult with request code 1235.
            requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                    1235);
        }
    }

    @Override
    public int getReader_type() {
        // reader_type is an Integer, so reading it before it is set throws a NullPointerException
        // on unboxing.
        return reader_type;
    }

    @Override
    public void setReader_type(int reader_type) {
        this.reader_type = reader_type;
    }

    /**
     * Copies the DMS vehicle and its client into the form fields. Nothing changes unless the
     * vehicle has a non-empty dms_id.
     */
    private void loadDMSVehicle() {
        // If there is not vehicle o is empty, return
        if (dms_vehicle == null || dms_vehicle.dms_id == null || dms_vehicle.dms_id.isEmpty()){
            return;
        }

        // Load all vehicle data into widgets
        id_plate = dms_vehicle.getId();
        vmatricula = dms_vehicle.getPlate();
        eMatriculaSearch.setText(vmatricula);
        // vmatricula is re-read from the widget so it always equals the shown text. A null plate
        // therefore ends up as "".
        ematricula.setText(eMatriculaSearch.getText().toString());
        vmatricula = eMatriculaSearch.getText().toString();
        ebastidor.setText(dms_vehicle.getVin());
        emodtectaller.setText(dms_vehicle.getTechnicalModel());

        fechaMatriculacion = dms_vehicle.getPlateDate();
        eFechaMatriculacion.setText(Utils.getDateTimeFormat(dms_vehicle.getPlateDate(),this));
        Date date = Utils.geDateFromString(dms_vehicle.getPlateDate());
        if (date != null){
            // Stored in seconds since the epoch, truncated, e.g. 1600000000999 ms gives
            // 1600000000. If the date does not parse, the previous value is kept.
            license_plate_date = date.getTime() / 1000;
        }

        production_date = dms_vehicle.getProduction_date();
        eproduction_date.setText(Utils.getDateTimeFormat(dms_vehicle.getProduction_date(),this));
        date = Utils.geDateFromString(dms_vehicle.getProduction_date());
        if (date != null){
            license_production_date = date.getTime() / 1000;
        }
        id_modelo=dms_vehicle.getModelId();
        marca=dms_vehicle.getBrandId();
        vCodigoMotor = dms_vehicle.getMotorCode();
        ecolor.setText(dms_vehicle.getColor());
        ecodigomotor.setText(dms_vehicle.getMotorCode());

        // A model year of 0 or less leaves the field as it was.
        if (dms_vehicle.getModelYear() > 0) {
            emodelyear.setText(String.valueOf(dms_vehicle.getModelYear()));
        }

        // The brand name is shown only when its id equals marca. Otherwise emarcas keeps its
        // current text.
        for(int i=0;i<listamarca.size();i++){
            Brand brand = listamarca.get(i);
            if ( brand.getId().equals(marca)){
                emarcas.setText(brand.getBrand());
                break;
            }
        }

        // Stays true until the deferred model text is set, 500 ms later.
        bSearchingModel = true;
        final String sModelo = dms_vehicle.getModel();
        // A Timer runs its task on its own thread, so the text change is posted back with
        // runOnUiThread. Views may only be touched on the UI thread.
        Timer timer = new Timer();
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emodelo.setText(sModelo);
                        bSearchingModel=false;
                    }
                });
            }
        }, 500);

        // Client Data
        birth_date = dms_vehicle.getBirth_date();
        // A birth date of 0 or less leaves the field as it was.
        if (birth_date > 0 ){
            ebirth_date.setText(Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(birth_date),this));
        }

        fechaMatriculacion = dms_vehicle.getPlateDate();
        eFechaMatriculacion.setText(Utils.getDateTimeFormat(dms_vehicle.getPlateDate(),this));

        production_date = dms_vehicle.getProduction_date();
        eproduction_date.setText(Utils.getDateTimeFormat(dms_vehicle.getProduction_date(),this));

        vidcli = String.valueOf(dms_vehicle.getClientId());
        edni.setText(dms_vehicle.getVatNumber());
        enombre.setText(dms_vehicle.getFirstname());
        edireccion.setText(dms_vehicle.getAddress());
        eaddress_extension.setText(dms_vehicle.getAddress_extension());
        ecp.setText(dms_vehicle.getPostalCode());
        etelefono.setText(dms_vehicle.getTelephone());
        ccpmovil.setFullNumber(dms_vehicle.getMobile());
        epoblacion.setText(dms_vehicle.getCity());
        eprovincia.setText(dms_vehicle.getState());
        ecorreo1.setText(dms_vehicle.getMail());
        eapellido1.setText(dms_vehicle.getLastname());
        eapellido2.setText(dms_vehicle.getSecondlastname());
        sapellido2 = dms_vehicle.getSecondlastname();
        eempresa.setText(dms_vehicle.getCompany());

        dms_vehicle_id = dms_vehicle.dms_id;
        dms_client_id = dms_vehicle.client_dms_id;

        // Country
        int iCountrySearch=0;
        if (country_list != null) {
            for (int i=0;i < country_list.size();i++){
                Country country = country_list.get(i);
                // The first country matching by name (ignoring case) or by id wins. If none
                // matches, index 0 is selected.
                if (country.getNiceName().equalsIgnoreCase(dms_vehicle.getCountry())
                        || country.getId().longValue() == dms_vehicle.country_id) {
                    iCountrySearch = i;
                    country_id = ((Country)spCountry.getSelectedItem()).getId();
                    break;
                }
            }
            // Set spinner
            spCountry.setSelection(iCountrySearch, true);
            CheckBtnScanDniVisibility();

            // country_id is taken from the spinner after the selection is set, so it matches what
            // is shown. With no selected item it keeps its previous value.
            if ((Country) spCountry.getSelectedItem() != null) {
                country_id = ((Country) spCountry.getSelectedItem()).getId();
            }
        }

        // Type of client
        ProcessClientTypes(dms_vehicle.client_type);
    }

    /**
     * Starts a motor type request for the current brand, model and language. The activity is
     * passed as both constructor arguments.
     */
    private void getMotorType() {
        handlerGetMotorType = new SyncHandlerGetMotorType(this, this);
        handlerGetMotorType.setBrand_id(marca);
        handlerGetMotorType.setModel_id(id_modelo);
        handlerGetMotorType.setLang(Globals.getvLanguage());
        handlerGetMotorType.start();
    }

    /**
     * Returns the id of the first model whose name matches exactly and case-sensitively. Returns
     * 0L when none matches or the list is empty.
     */
    private Long GetIdModel(String vModel) {
        if (listModel.size() > 0) {
            for (int i = 0; i < listModel.size(); i++) {
                if (listModel.get(i).getModel().equals(vModel)) {
                     return listModel.get(i).getId();
                }
            }
        }
        return 0L;
    }

    /**
     * Returns the id of the first brand whose name matches exactly and case-sensitively, or 0L
     * when none matches or the list is empty. On a match it also updates focus, vehicle_type, the
     * motor type group and the model field. marca must be non-null here.
     */
    private Long GetIdMarca(String vMarca) {
        if (listamarca.size() > 0) {
            for (int i = 0; i < listamarca.size(); i++) {
                if (listamarca.get(i).getBrand().equals(vMarca)) {
                    if (!marca.equals(listamarca.get(i).getId())) {
                        // In touch mode a view that is not focusable in touch mode cannot take
                        // focus. The second requestFocus, made after enabling it, is the one that
                        // can succeed.
                        emodelo.requestFocus();
                        emodelo.setFocusableInTouchMode(true);
                        emodelo.requestFocus();
                    }
                    vehicle_type = listamarca.get(i).vehicle_type_id;
                    Group groupmt = findViewById(R.id.gmotortype);
                    // The comparison unboxes vehicle_type, so vehicle_type_id must not be null.
                    // For type 8 the motor type is hidden and reset to 0 and the first entry.
                    if (vehicle_type == 8) {
                        groupmt.setVisibility(View.GONE);
                        motor_type_id=0L;
                        if (listamotortype != null) {
                            if (listamotortype.size() > 0) {
                                spmotortype.setSelection(0);
                            }
                        }
                    } else {
                        groupmt.setVisibility(View.VISIBLE);
                    }
                    // The model text is kept only when it equals the scheduled model, ignoring
                    // case, and it takes the schedule's casing. Otherwise the model is cleared and
                    // id_modelo is reset to 0.
                    if(schedule != null && schedule.getModel() != null && schedule.getModel().equalsIgnoreCase(emodelo.getText().toString()))
                    {
                        emodelo.setText(schedule.getModel());
                    }
                    else
                    {
                        emodelo.setText("");
                        id_modelo=0L;
                    }
                    return listamarca.get(i).getId();
                }
            }
        }
        return 0L;
    }

    private void showReceptionTypes()
    {
        MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
        builder.setDropdownGravity(Gravity.END);
        // The first section holds only a title item with no callback.
        builder.section(new Function1() {
            @Override
            public Object invoke(Object section)
            {
                MaterialPopupMenuBuilder.SectionHolder sectionHolder = (MaterialPopupMenuBuilder.SectionHolder) section;
                sectionHolder.item(new Function1() {
                    @Override
                    public Object invoke(Object item)
                    {
                        MaterialPopupMenuBuilder.ItemHolder itemHolder = (MaterialPopupMenuBuilder.ItemHolder) item;
                        itemHolder.setLabel(getString(R.string.title_report_ra_type));
                        return itemHolder;
                    }
                });

                return sectionHolder;
            }
        });

        builder.section(new Function1() {
            @Override
            public Object invoke(Object section) {
                MaterialPopupMenuBuilder.SectionHolder sectionHolder = (MaterialPopupMenuBuilder.SectionHolder) section;
                // workfile_types must be non-null. Only 1, 2 and 3 produce items, other values are
                // ignored, and a repeated value adds a repeated item.
                for (int type : workfile_types)
                {
                    switch (type)
                    {
                        case 1:
                            sectionHolder.item(new Function1() {
                                @Override
                                public Object invoke(Object item)
                                {
                                    MaterialPopupMenuBuilder.ItemHolder itemHolder = (MaterialPopupMenuBuilder.ItemHolder) item;
                                    itemHolder.setLabel("VO");
                                    itemHolder.setCallback(new Function0() {
                                        @Override
                                        public Object invoke() {
                                            // workfile_type is set before addReception so that it
                                            // sees the chosen type.
                                            workfile_type = 1;
                                            addReception();
                                            return null;
                                        }
                                    });
                                    return itemHolder;
                                }
                            });
                            break;
                        case 2:
                            sectionHolder.item(new Function1() {
                                @Override
                                public Object invoke(Object item) {
                                    MaterialPopupMenuBuilder.ItemHolder itemHolder = (MaterialPopupMenuBuilder.ItemHolder) item;
                                    itemHolder.setLabel("VN");
                                    itemHolder.setCallback(new Function0() {
                                        @Override
                                        public Object invoke() {
                                            workfile_type = 2;
                                            addReception();
                                            return null;
                                        }
                                    });
                                    return itemHolder;
                                }
                            });
                            break;
                        case 3:
                            sectionHolder.item(new Function1() {
                                @Override
                                public Object invoke(Object item)
                                {
                                    MaterialPopupMenuBuilder.ItemHolder itemHolder = (MaterialPopupMenuBuilder.ItemHolder) item;
                                    itemHolder.setLabel("Inspection");
                                    itemHolder.setCallback(new Function0() {
                                        @Override
                                        public Object invoke() {
                                            workfile_type = 3;
                                            addReception();
                                            return null;
                                        }
                                    });
                                    return itemHolder;
                                }
                            });
                            break;
                    }
                }

                return sectionHolder;
            }
        });
        MaterialPopupMenu popupMenu = builder.build();
        // The popup is anchored to the add-reception button and opens toward the end side.
        popupMenu.show(Pedirdatos.this, btnAddReceptionType);
    }

    /**
     * Rebuilds the brand adapter with the brands whose normalized name contains the normalized
     * query, in list order. An empty query lists every brand.
     */
    private void filter_marca(String cadena) {
        adapter_marca.clear();
        for (int i = 0; i < listamarca.size(); i++) {
            if (Utils.normalizer_text(listamarca.get(i).getBrand())
                    .indexOf(Utils.normalizer_text(cadena)) > -1 || cadena.compareTo("") == 0) {
                adapter_marca.add(listamarca.get(i).getBrand());
            }
        }
    }

    @Override
    public String getFilePhotoPath() {
        return filePhotoPath;
    }

    @Override
    public Activity getOCRListenerActivity() {
        return this;
    }

    @Override
    public OCR getOcrReader() {
        return this.ocrReader;
    }

    @Override
    public void setFilePhotoPath(String filePhotoPath) {
        this.filePhotoPath = filePhotoPath;
    }

    @Override
    public void setOcrReader(OCR ocrReader) {
        this.ocrReader = ocrReader;
    }

    public static class ModelAdapter<T> extends ArrayAdapter<String> implements Filterable {

        private final Filter filter;

        public ModelAdapter(final Context context) {
            super(context, R.layout.models_spinner_dropdown_item);

            // This filter never narrows the list: it reports how many items the adapter already
            // holds, so the dropdown shows exactly what was put in. The real narrowing is done by
            // rebuilding the contents, as filter_marca does for brands.
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(final CharSequence constraint) {
                    final FilterResults results = new FilterResults();

                    if (constraint != null) {
                        results.count = getCount();
                    }

                    return results;
                }

                @Override
                protected void publishResults(final CharSequence constraint, final FilterResults results) {
                    // With a null constraint the count stays 0, so no refresh is sent. A refresh
                    // is also skipped when the adapter is empty.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }

    public static class MarcaAdapter<T> extends ArrayAdapter<String> implements Filterable {

        private final Filter filter;

        public MarcaAdapter(final Context context) {
            super(context, R.layout.models_spinner_dropdown_item);

            // Same pass-through filter as ModelAdapter: the items shown are whatever filter_marca
            // last added.
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(final CharSequence constraint) {
                    final FilterResults results = new FilterResults();

                    if (constraint != null) {
                        results.count = getCount();
                    }

                    return results;
                }

                @Override
                protected void publishResults(final CharSequence constraint, final FilterResults results) {
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }
}
