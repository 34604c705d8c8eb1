package ifs.ra.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.constraintlayout.widget.Group;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.adapters.ClientTypeAdapter;
import ifs.ra.obj.Brand;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Country;
import ifs.ra.obj.Dni;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {

    private Integer vehicle_type;
    private ClientTypeAdapter client_type_adapter;
    private long branch_id;
    private boolean addReception_ok;

    // Fields
    //********************
    private EditText eMatriculaSearch;
    private Group gMatriculaSearch;
    private EditText efiltro;
    private EditText ematricula;
    private EditText ebirth_date;
    private EditText eFechaMatriculacion;
    private EditText eproduction_date;
    private EditText ecorreo1;
    private EditText eapellido1;
    private EditText eapellido2;
    private AutoCompleteTextView emarcas;
    private AutoCompleteTextView emodelo;
    private EditText emodelyear;
    private EditText emodtectaller;
    private EditText ecolor;
    private EditText ebastidor;
    private EditText edni;
    private EditText eempresa;
    private EditText emovil;
    private CountryCodePicker ccpmovil;
    private EditText etelefono;
    private EditText enombre;
    private EditText edireccion;
    private EditText eaddress_extension;
    private EditText epoblacion;
    private EditText eprovincia;
    private EditText ecp;
    private EditText ecodigomotor;
    private EditText eContactMethod;

    private Spinner spClientType;
    private Spinner spCountry;

    //**********************

    private String vmatricula;
    private String vidcli;
    private String vbastidor;

    private SyncHandlerGetClient handlerGetClient;

    // Datos de las marcas
    //********************
    private ArrayList<Brand> listamarca;
    private Long marca;
    //********************

    // Campos adicionales
    //********************
    private ArrayList<FieldDefinition> extra_fields;

    public short contact_method_mail;
    public short contact_method_sms;
    public short contact_method_telephone;
    public short contact_method_postal_mail;
    public short contact_method_whatsapp;

    private boolean openfirst;

    /**
     * One-shot launcher: openfirst is cleared before the recognizer starts, so only the first call
     * does anything. If no recognizer is installed, the flag stays false and later calls also do
     * nothing.
     */
    private void openTextRecognizerActivity(int typeResult){
        try {
            if(openfirst){
                openfirst = false;

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                startActivityForResult(intent, typeResult);
            }
        } catch (ActivityNotFoundException a) {
            // With no recognizer, the user is sent to the store page of the search app, via the
            // market scheme first and then the web URL. An ActivityNotFoundException from the
            // second attempt is not caught.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
            } catch (ActivityNotFoundException ignored) {
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
            }
        }
    }

    /**
     * Resets the shown text and every contact-method flag to 0 together, so the text never
     * disagrees with the flags.
     */
    private void clearContactMethod(){
        eContactMethod.setText("");
        contact_method_mail=0;
        contact_method_telephone=0;
        contact_method_sms=0;
        contact_method_postal_mail=0;
        contact_method_whatsapp=0;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnbuscar:
                getClientInfo();
                break;
            case R.id.baceptar:{
                Boolean vencontrada=false;
                // The brand must equal an entry of listamarca exactly, case included. Empty text
                // or a null list counts as not found.
                if (emarcas.getText().toString().compareTo("") != 0 && listamarca != null) {
                    for (int i = 0; i < listamarca.size(); i++) {
                        if (listamarca.get(i).getBrand().compareTo(emarcas.getText().toString()) == 0) {
                            vencontrada = true;
                            break;
                        }
                    }
                }
                if (!vencontrada) {
                    Utils.showMessage(getString(R.string.title_brand_not_found), getString(R.string.title_ok), this);
                } else {
                    // addReception_ok blocks repeated taps. addReception sets it back to true only
                    // when it ends on a message or a failed DMS check; the paths that save, open
                    // extra fields or query the vehicle leave it false.
                    if(addReception_ok) {
                        addReception_ok = false;
                        addReception();
                    }
                }
            }
            break;
            case R.id.btnCloseDialog:
                checkChanges();
                break;
        }
    }

    private void addReception(){
        int pos=spClientType.getSelectedItemPosition();
        // The adapter id is narrowed to short. Types 0 and 1 decide below whether the surname or
        // the name is required.
        short client_type_id=(short)(int)client_type_adapter.getItem(pos).getId();
        if (gMatriculaSearch.getVisibility()==View.VISIBLE){
            ematricula.setText(eMatriculaSearch.getText().toString());
            vmatricula=eMatriculaSearch.getText().toString();
        }

        if (ematricula.getText().toString().trim().compareTo("")==0) {
            ematricula.setText(eMatriculaSearch.getText().toString());
            vmatricula=eMatriculaSearch.getText().toString();

        }
        // When vbastidor is non-empty, the plate is always replaced by the search field's text,
        // even if the user typed one.
        if(vbastidor.length()>0){
            ematricula.setText(eMatriculaSearch.getText().toString());
            vmatricula=eMatriculaSearch.getText().toString();
        }
        if (Globals.getvVehicle_mandatory_vin(getApplicationContext())==1 && ebastidor.getText().toString().trim().compareTo("")==0)
        {
            Utils.showMessage(getString(R.string.title_vin_mandatory), getString(R.string.title_ok), this);
        }else
            if (ematricula.getText().toString().trim().compareTo("")==0 && ebastidor.getText().toString().trim().compareTo("")==0)
            {
                Utils.showMessage(getString(R.string.title_vin_plate_is_required), getString(R.string.title_ok), this);
            }else
                if (ematricula.getText().toString().trim().compareTo("")==0 && ebastidor.getText().toString().trim().compareTo("")==0)
                {
                    Utils.showMessage(getString(R.string.title_vin_plate_is_required), getString(R.string.title_ok), this);
                }else
         if (marca == 0 ||
                                                          emodelo.getText().toString().trim().compareTo("")==0 ||
                                                            (edni.getText().toString().compareTo("")==0 &&
                                                                    (Globals.getvRequiredId()==1 || Globals.getvRequiredId()==3))||
                                                          (eapellido1.getText().toString().trim().compareTo("")==0&&client_type_id==0)
                                                          ||(enombre.getText().toString().trim().compareTo("")==0&&client_type_id==1)){
             Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
         }
        else if(ebastidor.getText().toString().trim().length() != 17 && ebastidor.getText().toString().trim().compareTo("")!=0 && vehicle_type != 3) {
            Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
        }
        else if(ebastidor.getText().toString().trim().length() != 17 && ematricula.getText().toString().trim().compareTo("")==0 && vehicle_type != 3) {
            Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
        }
        else if (ebastidor.getText().toString().trim().length() > 17 && ebastidor.getText().toString().trim().compareTo("")!=0 && vehicle_type == 3) {
            Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
        }
        else if (ebastidor.getText().toString().trim().length() > 17 && ematricula.getText().toString().trim().compareTo("")==0 && vehicle_type == 3) {
            Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
        }
        else if (ecorreo1.getText().toString().trim().compareTo("")!=0 && !Utils.isEmailValid(ecorreo1.getText().toString())) {
            Utils.showMessage(getString(R.string.title_email_invalido), getString(R.string.title_ok), this);
            ecorreo1.requestFocus();
        }
        else if(!ccpmovil.getFullNumberWithPlus().isEmpty() && !ccpmovil.isValid())
                Utils.showMessage(getString(R.string.title_wrong_mobile), getString(R.string.title_ok), this);
        else{

            // The DNI is checked only for a client without an id, or whenever the DMS type is
            // GLOBAL DMS, against the country selected in the spinner.
            if (edni.getText().toString().trim().compareTo("")!=0 && (vidcli.isEmpty() || Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS")) && !Dni.Companion.verifyDni(edni.getText().toString().trim(),
                    ((Country)spCountry.getSelectedItem()).getId(), client_type_id,Globals.getvCountry())){
                Utils.showMessage(getString(R.string.title_error_dni), getString(R.string.title_ok), this);
                edni.requestFocus();
            }else {
                // checkDmsValues failing re-arms the button and stops here. It applies to DMS 1
                // and to every value above 2.
                if((Globals.getvDMS(this)== 1 || Globals.getvDMS(this) > 2) && !checkDmsValues()){
                    addReception_ok = true;
                    return;
                }
                // VGF dealers: the production date may not lie in the future
                Boolean check_maxDate=false;
                if(CheckDealerType.Companion.IsVGF(this,branch_id)){
                    SimpleDateFormat sdf = new SimpleDateFormat(Utils.getStringDateFormat());
                    try {
                        Date maxDate = sdf.parse(eproduction_date.getText().toString());
                        Date today = new Date();
                        // check_maxDate is true only for a production date after now. An empty or
                        // unparsable date throws ParseException and leaves it false, so it never
                        // blocks saving.
                        check_maxDate = today.before(maxDate);
                    }
                    catch (ParseException e){
                        e.printStackTrace();
                    }
                }

                // DMS 4 is tested before the extra-fields branch, so it never opens extra fields
                // here. It continues only with a non-empty VIN.
                if(Globals.getvDMS(this)==4){
                    if(!ebastidor.getText().toString().equals("")) {
                        getQuiterVehicle(marca);
                        return;
                    }
                    else  Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                }
                else if((Globals.getvDMS(this) == 1 || Globals.getvDMS(this)>2) && extra_fields.size() > 0) {
                        openExtraFieldsActivity();
                        return;
                }
                        else if(Globals.getvDMS(this) == 5 && ebastidor.getText().toString().trim().length() ==0) {
                    Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                    ebastidor.requestFocus();
                }else if (Globals.getvDMS(this) == 5 && ebastidor.getText().toString().trim().length() != 17 && vehicle_type != 3) {
                    Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
                }else if(Globals.getvDMS(this) == 5 && ebastidor.getText().toString().trim().length() > 17 && vehicle_type == 3) {
                    Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), this);
                }else {
                   // Saving is the last step, reached only after every check above and only when
                   // the production date is not in the future.
                   if(!check_maxDate) {
                       saveData();
                       return;
                   }
                   else
                       Utils.showMessage(getString(R.string.title_max_production_date), getString(R.string.title_ok), this);
                }
            }
        }
        addReception_ok=true;
    }

    private void getClientInfo(){

        // A new handler is created per search, with the filter text taken at click time. Results
        // arrive through the SyncHandlerDelegate callbacks.
        handlerGetClient = new SyncHandlerGetClient(this,this);
        handlerGetClient.setFiltro(efiltro.getText().toString());
        handlerGetClient.start();
        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_buscando_cliente));
    }

    /**
     * Closes without asking only when every field is empty, the selected country's nice name
     * included. Otherwise it asks before discarding. With no country selected it does nothing.
     */
    private void checkChanges(){
        Country sp_country=(Country)spCountry.getSelectedItem();
        if (sp_country!=null) {
            if (enombre.getText().toString().trim().compareTo("") == 0 &&
                    edireccion.getText().toString().trim().compareTo("") == 0 &&
                    eaddress_extension.getText().toString().trim().compareTo("") == 0 &&
                    ecp.getText().toString().trim().compareTo("") == 0 &&
                    etelefono.getText().toString().trim().compareTo("") == 0 &&
                    emovil.getText().toString().trim().compareTo("") == 0 &&
                    edni.getText().toString().trim().compareTo("") == 0 &&
                    epoblacion.getText().toString().trim().compareTo("") == 0 &&
                    eprovincia.getText().toString().trim().compareTo("") == 0 &&
                    sp_country.getNiceName().compareTo("")==0 &&
                    ecorreo1.getText().toString().compareTo("") == 0 &&
                    eapellido1.getText().toString().trim().compareTo("") == 0 &&
                    eapellido2.getText().toString().trim().compareTo("") == 0 &&
                    emodtectaller.getText().toString().trim().compareTo("") == 0 &&
                    ecolor.getText().toString().trim().compareTo("") == 0 &&
                    ebastidor.getText().toString().trim().compareTo("") == 0 &&
                    eempresa.getText().toString().trim().compareTo("")==0 &&
                    eFechaMatriculacion.getText().toString().compareTo("") == 0 &&
                    ebirth_date.getText().toString().compareTo("") == 0 &&
                    eproduction_date.getText().toString().compareTo("") == 0 &&
                    ecodigomotor.getText().toString().trim().compareTo("") == 0 &&
                    emodelo.getText().toString().trim().compareTo("") == 0 &&
                    emodelyear.getText().toString().compareTo("") == 0) {
                close();
            } else {
                DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        close();
                    }
                };

                DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.si), yes, getString(R.string.no), no, false);
            }
        }
    }

    /**
     * Always reports RESULT_CANCELED with an empty intent, whether or not fields were filled.
     */
    private void close(){

        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }


}
