package ifs.ra.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.Group;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.adapters.BrandAdapter;
import ifs.ra.adapters.ClientTypeAdapter;
import ifs.ra.adapters.MotorTypeAdapter;
import ifs.ra.obj.Brand;
import ifs.ra.obj.ClientType;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.MotorType;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetSyncDmsMultipleFieldsData;
import java.util.ArrayList;

public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener {

    /**
     * onRequestPermissionsResult checks this code, so the two must stay equal.
     */
    private static final int PERMISSION_REQUEST_CODE = 1235;
    private Pedirdatos.MarcaAdapter<Brand> adapter_marca;

    private ClientTypeAdapter client_type_adapter;

    private EditText edni;
    private EditText enombre;
    private TextView tvenombre;
    private EditText eapellido1;
    private TextView tveapellido1;
    private EditText eapellido2;
    private EditText ebastidor;
    private EditText ematricula;
    private AutoCompleteTextView emodelo;
    private AutoCompleteTextView emarcas;
    private TextView etMarcas;
    private EditText ecolor;
    private EditText emodtectaller;
    private EditText ecodigomotor;
    private EditText emodelyear;
    private EditText eFechaMatriculacion;
    private EditText ebirth_date;
    private TextView tvbirth_date;
    private EditText eempresa;
    private EditText efiltro;
    private BroadcastReceiver mMessageReceiver;
    private SyncHandlerGetSyncDmsMultipleFieldsData handlerGetSyncDmsMultipleFieldsData;
    private Dialog DMSprogressDialog;

    private ArrayList<Brand> brandsList = null;
    private BrandAdapter brandAdapter;
    private ArrayList<MotorType> listamotortype = new ArrayList<MotorType>();
    private MotorTypeAdapter motortype_adapter;
    private String CodeMotorType;

    private boolean bReadOnly;

    private TextView etmotortype;
    private String vModelo;
    private long brand_id;
    private long model_id;
    private String vspmarca;
    private int vehicle_type_id;
    private Boolean bFirstTime;
    private ArrayList<FieldDefinition> extra_fields;

    private long motorTypeId;

    private Spinner spmotortype;
    private Spinner spClientType;

    private ImageButton btnScanDni;
    public OCR ocrReader;
    public String filePhotoPath;
    public Integer reader_type;


    private void getMutipleFields(){
        // Cached definitions are used only when the client definitions list is non-empty and the
        // extra fields are non-null. Otherwise they are loaded by the sync handler while a
        // progress dialog is shown.
        if (Globals.getvClientDefinitions() != null && Globals.getvClientDefinitions().size() > 0
                && Globals.getvClientVehicleExtraFields() != null) {
            extra_fields = Globals.getvClientVehicleExtraFields();
            changeFieldProperties();
        } else {
            handlerGetSyncDmsMultipleFieldsData = new SyncHandlerGetSyncDmsMultipleFieldsData(Infodatoscliente.this, this);
            handlerGetSyncDmsMultipleFieldsData.start();
            DialogInterface.OnCancelListener canceldmslistener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };
            DMSprogressDialog = Utils.showNewProgressDialog(Infodatoscliente.this, DMSprogressDialog, getString(R.string.titulo6));
        }
    }



    /**
     * Builds the client type spinner with two fixed entries, so a position equals its id: 0 is an
     * individual and 1 an entity. selectedType is unboxed in the check below, so it must not be
     * null. A negative value leaves the spinner on its default row.
     */
    private void ProcessClientTypes(Short selectedType) {

        client_type_adapter = new ClientTypeAdapter(Infodatoscliente.this);
        client_type_adapter.setNotifyOnChange(true);

        client_type_adapter.clear();
        ClientType ct_1 = new ClientType();
        ct_1.setId(0L);
        ct_1.setDescription(getString(R.string.title_client_individual));
        client_type_adapter.add(ct_1);

        ClientType ct_2 = new ClientType();
        ct_2.setId(1L);
        ct_2.setDescription(getString(R.string.title_client_entity));
        client_type_adapter.add(ct_2);

        client_type_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spClientType.setAdapter(client_type_adapter);
        client_type_adapter.notifyDataSetChanged();


        spClientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                checkClientTypeViews(pos);
                // Child 0 is the view shown for the current selection. The cast assumes that row
                // layout has a RelativeLayout root whose first child is the TextView. getDimension
                // already returns pixels, which is why the unit is COMPLEX_UNIT_PX and the size is
                // not scaled a second time.
                if (parent.getChildAt(0) != null) {
                    TextView tv = (TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Infodatoscliente.this.getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (selectedType >= 0)
            spClientType.setSelection(selectedType, true);

    }

    // 0 = individual client, 1 = entity
    private void checkClientTypeViews(final int selectedType) {
        eempresa = findViewById(R.id.eempresa);
        eempresa.setSingleLine(true);
        enombre = findViewById(R.id.enombre);
        enombre.setSingleLine(true);
        eapellido1 = findViewById(R.id.eapellido1);
        eapellido1.setSingleLine(true);
        eapellido2 = findViewById(R.id.eapellido2);
        eapellido2.setSingleLine(true);

        Group gEmpresa = findViewById(R.id.gEmpresa);
        Group gApellido1 = findViewById(R.id.gApellido1);
        Group gApellido2 = findViewById(R.id.gApellido2);
        if (selectedType == 0) {
            gEmpresa.setVisibility(View.VISIBLE);
            gEmpresa.setFocusable(true);
            gEmpresa.setFocusableInTouchMode(true);

            gApellido1.setVisibility(View.VISIBLE);
            gApellido1.setFocusable(true);
            gApellido1.setFocusableInTouchMode(true);

            // In this mode an individual has no DNI field and no second surname.
            if (Globals.isGb()) {
                ((TextView) findViewById(R.id.tvedni)).setVisibility(View.GONE);
                edni.setVisibility(View.GONE);
                gApellido2.setVisibility(View.GONE);
            } else {
                gApellido2.setVisibility(View.VISIBLE);
                gApellido2.setFocusable(true);
                gApellido2.setFocusableInTouchMode(true);
            }

            tvbirth_date.setVisibility(View.VISIBLE);
            ebirth_date.setVisibility(View.VISIBLE);

            tvenombre.setText(getString(R.string.nombre).trim());
            Utils.textViewUpperCase(tvenombre);

            // The leading asterisk marks the required field: the first surname for an individual,
            // and the name for an entity.
            tveapellido1.setText("* " + getString(R.string.apellido1).trim());
            Utils.textViewUpperCase(tveapellido1);
        } else if (selectedType == 1) {
            gEmpresa.setVisibility(View.GONE);
            gEmpresa.setFocusable(false);

            gApellido1.setVisibility(View.GONE);
            gApellido1.setFocusable(false);
            gApellido2.setVisibility(View.GONE);
            gApellido2.setFocusable(false);
            tvbirth_date.setVisibility(View.GONE);
            ebirth_date.setVisibility(View.GONE);

            tvenombre.setText("* " + getString(R.string.nombre).trim());
            Utils.textViewUpperCase(tvenombre);

            tveapellido1.setText(getString(R.string.apellido1).trim());
            Utils.textViewUpperCase(tveapellido1);
        }
    }

    @Override
    public void onFinishOCR() {
           // Only reader type 101 fills the search filter. The trimmed text is searched right
           // away.
           if (ocrReader != null && ocrReader.getReaderType() == 101) {
                efiltro.setText(ocrReader.getDniText().trim());
                searchClient();
           }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The button stays enabled only when this request code comes back with its first result
        // granted. Any other result disables it.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            btnScanDni.setEnabled(true);
        } else {
            btnScanDni.setEnabled(false);
        }
    }

    private void checkPermision() {
        // Permission is requested only when it is missing. The answer comes back through
        // onRequestPermissionsResult.
        int result = checkSelfPermission(Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            //If the permission is not granted, request it.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public int getReader_type() {
        // reader_type is an Integer, so unboxing it throws while it is still null.
        // onSaveInstanceState unboxes it the same way.
        return reader_type;
    }

    @Override
    public void setReader_type(int reader_type) {
        this.reader_type = reader_type;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("filePhotoPath", filePhotoPath);
        savedInstanceState.putInt("reader_type", reader_type);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String message = intent.getStringExtra("message");
                String workfile_id = intent.getStringExtra("workfile_id");
                // The extra is compared as a string with the current extension workfile id. A
                // broadcast without "workfile_id" would throw here.
                if (workfile_id.equalsIgnoreCase(Globals.getvExtensionWorkfileId(Infodatoscliente.this) + "")) {
                    // A flag value of 1 means the close was already handled on this device. The
                    // message is skipped once and the flag is reset to 0.
                    if (Globals.getvExtensionClosedFromTablet(Infodatoscliente.this) != 1) {
                        DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Accepting the message leaves this screen for ExScheduler and
                                // finishes it, so the closed workfile cannot be edited further.
                                Intent intent = new Intent(Infodatoscliente.this, ExScheduler.class);
                                startActivity(intent);
                                Infodatoscliente.this.finish();
                            }
                        };
                        Utils.showMessage(message, Infodatoscliente.this.getString(R.string.ok), Infodatoscliente.this, onclicklistener);
                    } else
                        Globals.setvExtensionClosedFromTablet(Infodatoscliente.this, (short) 0);
                }
            }
        };
        // A new receiver is registered on every resume and unregistered in onPause, so each
        // registration has a matching removal.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            filePhotoPath = savedInstanceState.getString("filePhotoPath");
            // The keys match those written in onSaveInstanceState. getInt gives 0 when the key is
            // absent.
            this.reader_type = savedInstanceState.getInt("reader_type");
        }
    }

    private void setGlobalDmsFields() {

        // The list and its adapter are replaced together, so a spinner position always indexes the
        // current list.
        listamotortype = new ArrayList<MotorType>();
        motortype_adapter = new MotorTypeAdapter(Infodatoscliente.this);
        motortype_adapter.setNotifyOnChange(true);
        motortype_adapter.clear();


        // Fields are editable only for the "GLOBAL DMS" and "INDUMOTORA" DMS types, and only when
        // the screen is not read-only. In every other case, read-only text views take the place of
        // the brand box and the motor type spinner.
        if (!(Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) || this.bReadOnly) {
            edni.setEnabled(false);
            edni.setFocusable(false);
            edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            enombre.setEnabled(false);
            enombre.setFocusable(false);
            enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            eapellido1.setEnabled(false);
            eapellido1.setFocusable(false);
            eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            eapellido2.setEnabled(false);
            eapellido2.setFocusable(false);
            eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            emodelo.setEnabled(false);
            emodelo.setFocusable(false);
            emodelo.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            ematricula.setEnabled(false);
            ematricula.setFocusable(false);
            ematricula.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            emarcas.setVisibility(View.GONE);
            emarcas.setFocusable(false);

            spmotortype.setVisibility(View.GONE);
            spmotortype.setFocusable(false);
            etMarcas.setVisibility(View.VISIBLE);
            etMarcas.setFocusable(true);
            etMarcas.setFocusableInTouchMode(true);
            // The motor type text stays hidden when vehicle_type_id is 8.
            if (vehicle_type_id != 8) {
                etmotortype.setVisibility(View.VISIBLE);
                etmotortype.setFocusable(true);
                etmotortype.setFocusableInTouchMode(true);
            }
            ecolor.setEnabled(false);
            ecolor.setFocusable(false);
            ecolor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
            emodtectaller.setEnabled(false);
            emodtectaller.setFocusable(false);
            emodtectaller.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        } else {
            // Only INDUMOTORA also unlocks the VIN field and the client type spinner.
            if (Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
                ebastidor.setEnabled(true);
                ebastidor.setFocusableInTouchMode(true);
                ebastidor.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

                spClientType.setEnabled(true);
                spClientType.setFocusable(true);
                spClientType.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            }

            // En las ES GlobalDMS deja modificar el dni y el nombre
            edni.setEnabled(true);
            edni.setFocusable(true);
            edni.setFocusableInTouchMode(true);
            edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            enombre.setEnabled(true);
            enombre.setFocusable(true);
            enombre.setFocusableInTouchMode(true);
            enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            eapellido1.setEnabled(true);
            eapellido1.setFocusable(true);
            eapellido1.setFocusableInTouchMode(true);
            eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            eapellido2.setEnabled(true);
            eapellido2.setFocusable(true);
            eapellido2.setFocusableInTouchMode(true);
            eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            emodelo.setEnabled(true);
            emodelo.setFocusable(true);
            emodelo.setFocusableInTouchMode(true);
            emodelo.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));
            ematricula.setEnabled(true);
            ematricula.setFocusable(true);
            ematricula.setFocusableInTouchMode(true);
            ematricula.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            ecolor.setEnabled(true);
            ecolor.setFocusable(true);
            ecolor.setFocusableInTouchMode(true);
            ecolor.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            emodtectaller.setEnabled(true);
            emodtectaller.setFocusable(true);
            emodtectaller.setFocusableInTouchMode(true);
            emodtectaller.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            ecodigomotor.setEnabled(true);
            ecodigomotor.setFocusable(true);
            ecodigomotor.setFocusableInTouchMode(true);
            ecodigomotor.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            emodelyear.setEnabled(true);
            emodelyear.setFocusable(true);
            emodelyear.setFocusableInTouchMode(true);
            emodelyear.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext));

            eFechaMatriculacion.setEnabled(true);

            emarcas.setEnabled(true);
            emarcas.setFocusable(true);
            emarcas.setFocusableInTouchMode(true);

            spmotortype.setEnabled(true);
            spmotortype.setFocusable(true);
            spmotortype.setFocusableInTouchMode(true);
            spmotortype.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner));

            etmotortype.setVisibility(View.GONE);
            etmotortype.setFocusable(false);
            spmotortype.setVisibility(View.VISIBLE);
            spmotortype.setFocusable(true);
            spmotortype.setFocusableInTouchMode(true);


            etMarcas.setVisibility(View.GONE);
            etMarcas.setFocusable(false);
            emarcas.setVisibility(View.VISIBLE);
            emarcas.setFocusable(true);
            emarcas.setFocusableInTouchMode(true);

            brandsList = Globals.getvBrands();

            motortype_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
            spmotortype.setAdapter(motortype_adapter);
            spmotortype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The spinner can report a position while the list is still empty. pos indexes
                    // listamotortype directly, so the adapter must hold the same items in the same
                    // order.
                    if (listamotortype.size() > 0) {
                        CodeMotorType = listamotortype.get(pos).getCode().toString();
                        motorTypeId = listamotortype.get(pos).getId();
                        etmotortype.setText(listamotortype.get(pos).getDescription());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            // The brand adapter is built only once. Later calls keep the existing adapter and do
            // not reload brandsList into it.
            if (brandAdapter == null) {
                brandAdapter = new BrandAdapter(Infodatoscliente.this);
                brandAdapter.setNotifyOnChange(true);
                brandAdapter.clear();
                if (brandsList != null) {

                    for (int i = 0; i < brandsList.size(); i++) {
                        brandAdapter.add(brandsList.get(i));
                        // This match ignores case. brand_id is taken from vspmarca only while it
                        // is still 0, so an id already set is kept and the first matching brand
                        // wins.
                        if (brandsList.get(i).getBrand().equalsIgnoreCase(vspmarca)) {
                            if (brand_id == 0)
                                brand_id = brandsList.get(i).getId();
                        }
                    }
                }
            }


            setModelAdapter();

            setMarcaAdapter();

            emodelo.setText(vModelo);
        }
        Utils.hideKeyboard(this);
    }

    /**
     * Looks up a brand by its exact, case-sensitive name and returns its id, or 0 when there is no
     * match. brandsList must not be null, and bFirstTime must be set, since it is unboxed below.
     */
    private Long GetIdMarca(String marcas) {
        int i = 0;

        if (brandsList.size() > 0) {
            for (i = 0; i < brandsList.size(); i++) {
                if (brandsList.get(i).getBrand().equals(marcas)) {
                    // Picking a different brand moves focus to the model field.
                    if (brand_id != brandsList.get(i).getId()) {
                        emodelo.requestFocus();
                        emodelo.setFocusableInTouchMode(true);
                        emodelo.requestFocus();
                    }
                    // The first call only adopts the brand id and loads its motor types, keeping
                    // the model already shown. Every later match clears the model text and
                    // model_id, but brand_id is assigned only on that first call.
                    if (!bFirstTime) {
                        emodelo.setText("");
                        model_id = 0;
                    } else {
                        brand_id = brandsList.get(i).getId();
                        getMotorType();
                        bFirstTime = false;
                    }
                    return brandsList.get(i).getId();
                }
            }
        }
        return 0L;
    }

    /**
     * Refills the brand suggestions with every brand whose normalized name contains the normalized
     * input. An empty value lists all brands. For example, "eat" matches "Seat" once both sides
     * are normalized the same way.
     */
    private void filter_marca(String value) {
        adapter_marca.clear();
        for (int i = 0; i < brandsList.size(); i++) {
            if (Utils.normalizer_text(brandsList.get(i).getBrand()).indexOf(Utils.normalizer_text(value)) > -1 || value.compareTo("") == 0) {
                adapter_marca.add(brandsList.get(i).getBrand());
            }
        }
    }

}
