package ifs.ra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.adapters.ClientTypeAdapter;
import ifs.ra.adapters.LanguageAdapter;
import ifs.ra.obj.Brand;
import ifs.ra.obj.ClientType;
import ifs.ra.obj.Country;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;

public class Pedirdatos extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {

    private String vidcli;


    private String vmatricula;


    private Long id_modelo;

    private String sbirth_date;

    private String sobservaciones;

    private Long marca;

    private boolean bCheckedFleet;
    private boolean bCheckedSendCommercial;

    private long license_plate_date;
    private long license_production_date;
    private String production_date;
    private long birth_date;
    private long warranty_date, warranty_extension_date;
    private Long motor_type_id;
    private ArrayList<FieldDefinition> extra_fields;

    private WeekViewEvent schedule;
    private long id_plate;
    private boolean bFirstSearch;

    private ArrayList<Brand> listamarca;

    public short contact_method_mail;
    public short contact_method_sms;
    public short contact_method_telephone;
    public short contact_method_postal_mail;
    public short contact_method_whatsapp;

    private OCR ocrReader;
    public Integer reader_type;
    private Vehicle dms_vehicle;
    private String dms_vehicle_id;
    private String dms_client_id;

    private EditText                    edni, ecp, ematricula, ebastidor, ecodigomotor, ecolor,
            enombre, eapellido1, eapellido2, edireccion, epoblacion, eprovincia, etelefono, ecorreo1,
            efiltro, emodelyear, eaddress_extension, emodtectaller;
    private TextView                    tveapellido1, tvenombre, tvbirth_date;
    private EditText                    eMatriculaSearch;
    private EditText                    eempresa, ebirth_date;
    private AutoCompleteTextView        emarcas;
    private AutoCompleteTextView        emodelo;
    private CountryCodePicker           ccpmovil;
    private Spinner                     spCountry, splang;
    private Spinner                     spClientType;
    private ClientTypeAdapter           client_type_adapter;
    private LanguageAdapter             language_adapter;
    private EditText                    etClientComments, etVehicleComments;
    private SyncHandlerAddClientMatricula handlerAddClientMatricula;

    private void saveData() {
        // A new handler is built on every save, so nothing from an earlier attempt carries over.
        handlerAddClientMatricula = new SyncHandlerAddClientMatricula(this, this);
        //datos
        handlerAddClientMatricula.setVat_Number(edni.getText().toString().trim());
        // Plate and VIN are trimmed and upper-cased. Model year and both comment fields are sent
        // exactly as typed.
        handlerAddClientMatricula.setMatricula(ematricula.getText().toString().trim().toUpperCase());
        handlerAddClientMatricula.setId_marca(marca);
        handlerAddClientMatricula.setModelo(emodelo.getText().toString().trim());
        handlerAddClientMatricula.setId_modelo(id_modelo);
        handlerAddClientMatricula.setModtaller(emodtectaller.getText().toString().trim());
        handlerAddClientMatricula.setBastidor(ebastidor.getText().toString().trim().toUpperCase());
        handlerAddClientMatricula.setColor(ecolor.getText().toString().trim());
        handlerAddClientMatricula.setObservaciones("");

        //datos cliente
        handlerAddClientMatricula.setClient_id(vidcli);
        handlerAddClientMatricula.setFirstname(enombre.getText().toString().trim());
        handlerAddClientMatricula.setLastname(eapellido1.getText().toString().trim());
        handlerAddClientMatricula.setSecondlastname(eapellido2.getText().toString().trim());
        handlerAddClientMatricula.setAddress(edireccion.getText().toString().trim());
        handlerAddClientMatricula.setAddress_extension(eaddress_extension.getText().toString().trim());
        handlerAddClientMatricula.setTelephone(etelefono.getText().toString().trim());
        handlerAddClientMatricula.setCity(epoblacion.getText().toString().trim());
        handlerAddClientMatricula.setState(eprovincia.getText().toString().trim());
        // The selected spinner item must be a Country, or the cast throws.
        handlerAddClientMatricula.setCountry(((Country) spCountry.getSelectedItem()).getNiceName());
        handlerAddClientMatricula.setCountryId(((Country) spCountry.getSelectedItem()).getId());
        handlerAddClientMatricula.setCountryIso(((Country) spCountry.getSelectedItem()).getIso());
        handlerAddClientMatricula.setMobile(ccpmovil.getFullNumberWithPlus());
        handlerAddClientMatricula.setMail(ecorreo1.getText().toString().trim());
        handlerAddClientMatricula.setObservacionesc(sobservaciones);
        handlerAddClientMatricula.setCompany(eempresa.getText().toString().trim());
        handlerAddClientMatricula.setPostal_code(ecp.getText().toString().trim());
        handlerAddClientMatricula.license_plate_date = license_plate_date;
        handlerAddClientMatricula.license_production_date = license_production_date;
        handlerAddClientMatricula.production_date = production_date;
        handlerAddClientMatricula.setBirth_date(birth_date);
        handlerAddClientMatricula.setWarrantyDate(warranty_date);
        handlerAddClientMatricula.setWarrantyExtensionDate(warranty_extension_date);
        handlerAddClientMatricula.setCodigo_motor(ecodigomotor.getText().toString().trim());
        handlerAddClientMatricula.setModelYear(emodelyear.getText().toString());
        handlerAddClientMatricula.setExtras(extra_fields);
        handlerAddClientMatricula.lang = language_adapter.getItem(splang.getSelectedItemPosition()).getAbbrevation();
        handlerAddClientMatricula.send_commercial = (short) (bCheckedSendCommercial ? 1 : 0);
        handlerAddClientMatricula.contact_method_mail = contact_method_mail;
        handlerAddClientMatricula.contact_method_telephone = contact_method_telephone;
        handlerAddClientMatricula.contact_method_sms = contact_method_sms;
        handlerAddClientMatricula.contact_method_postal_mail = contact_method_postal_mail;
        handlerAddClientMatricula.contact_method_whatsapp = contact_method_whatsapp;
        // Client type ids are 0 or 1, so the cast to short cannot overflow.
        handlerAddClientMatricula.client_type = (short) client_type_adapter.getItem(spClientType.getSelectedItemPosition()).getId();
        handlerAddClientMatricula.client_comments = etClientComments.getText().toString();
        handlerAddClientMatricula.vehicle_comments = etVehicleComments.getText().toString();
        handlerAddClientMatricula.dms_client_id = dms_client_id;
        handlerAddClientMatricula.dms_vehicle_id = dms_vehicle_id;
        handlerAddClientMatricula.setMotor_type_id(motor_type_id);
        if(bCheckedFleet)
            handlerAddClientMatricula.setFleet(1);
        else
            handlerAddClientMatricula.setFleet(0);

        // A plate id is sent only with a schedule and only when it is positive.
        if(schedule != null){
            if(id_plate > 0)
                handlerAddClientMatricula.setIdMatricula(id_plate);
        }

        if(schedule != null && schedule.getId() > 0){
            handlerAddClientMatricula.setIdSchedule(schedule.getId());
        }
        // Also updates the in-memory event with vmatricula, but only for a schedule that already
        // has an id.
        if(schedule != null && schedule.getId() > 0){
            schedule.setMatricula(vmatricula);
        }
        if(dms_vehicle != null){
            handlerAddClientMatricula.kms = dms_vehicle.kms;
        }

        // The sync starts before the progress dialog is shown, and touching outside the dialog
        // does not dismiss it.
        handlerAddClientMatricula.start();
        DialogInterface.OnCancelListener oneventlistener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        progressDialog = Utils.showNewProgressDialog(Pedirdatos.this, progressDialog, getString(R.string.title_guardando_datos));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    //Añade los campos extra
    private void openExtraFieldsActivity() {
        Intent nextIntent = new Intent(this, ExtraFields.class);

        // vidcli must be non-null here.
        if(!vidcli.isEmpty() && !vidcli.equalsIgnoreCase("0"))                           //si entramos con el codigo del cliente cargamos los extras distintos
            nextIntent.putExtra("extras", FieldDefinition.getFieldsByType(extra_fields, (short)1 /*clients*/));
        else
            nextIntent.putExtra("extras", extra_fields);
        // The edited extras come back in onActivityResult under request code 57.
        startActivityForResult(nextIntent, 57);
    }

    private Boolean Establet600() {
        Boolean comprobar = false;

        Bundle extra;
        // The launching intent must carry extras, or getExtras() returns null and this throws. A
        // missing "B600" key reads as false.
        extra = getIntent().getExtras();
        comprobar = extra.getBoolean("B600");

        return comprobar;
    }

    private void ProcessClientTypes(Short sClientType){

        client_type_adapter = new ClientTypeAdapter(this);
        client_type_adapter.setNotifyOnChange(true);
        client_type_adapter.clear();

        ClientType client = new ClientType();
        client.setId(0L);
        client.setDescription(getString(R.string.title_client_individual));
        client_type_adapter.add(client);

        client = new ClientType();
        client.setId(1L);
        client.setDescription(getString(R.string.title_client_entity));
        client_type_adapter.add(client);

        client_type_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        spClientType.setAdapter(client_type_adapter);
        client_type_adapter.notifyDataSetChanged();

        // The listener is set before the initial selection so that selecting the stored type also
        // updates the form fields.
        spClientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                checkClientTypeViews(position);

                // The selected view is taken to be a RelativeLayout whose first child is the
                // TextView. getDimension returns pixels, hence COMPLEX_UNIT_PX.
                if(parent.getChildAt(0) != null) {
                    RelativeLayout l = (RelativeLayout) parent.getChildAt(0);
                    TextView t = (TextView) l.getChildAt(0);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pedirdatos.this.getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The type is used as a spinner position, which lines up with the ids only because the
        // entries are added as id 0 at position 0 and id 1 at position 1. Values above 1 are out
        // of range, and a null Short fails on unboxing.
        if(sClientType >= 0)
            spClientType.setSelection(sClientType, true);
    }

    /**
     * Looks the views up again on every call. checkClientTypeViews relies on position 0 being an
     * individual and position 1 an entity. edni, tvenombre and tveapellido1 must already be bound.
     */
    private void checkClientTypeViews(int position){

        eempresa = (EditText) findViewById(R.id.eempresa);
        eempresa.setSingleLine(true);
        enombre = (EditText) findViewById(R.id.enombre);enombre.setSingleLine(true);
        eapellido1 = (EditText) findViewById(R.id.eapellido1);eapellido1.setSingleLine(true);
        eapellido2 = (EditText) findViewById(R.id.eapellido2);eapellido2.setSingleLine(true);
        tvbirth_date = (TextView) findViewById(R.id.tvbirth_date);
        ebirth_date = (EditText) findViewById(R.id.ebirth_date);

        Group gEmpresa = (Group) findViewById(R.id.gEmpresa);
        Group gApellido1 = (Group) findViewById(R.id.gApellido1);
        Group gApellido2 = (Group) findViewById(R.id.gApellido2);


        // Birth date is hidden first and shown again only for an individual. Any other position
        // leaves it hidden.
        tvbirth_date.setVisibility(View.GONE);
        ebirth_date.setVisibility(View.GONE);
        if(position == 0) {
            gEmpresa.setVisibility(View.VISIBLE);
            gEmpresa.setFocusable(true);
            gEmpresa.setFocusableInTouchMode(true);
            gApellido1.setVisibility(View.VISIBLE);
            gApellido1.setFocusable(true);
            gApellido1.setFocusableInTouchMode(true);
            // For GB, an individual has no DNI field and no second surname.
            if(Globals.isGb()){
                TextView tvedni = (TextView) findViewById(R.id.tvedni);
                tvedni.setVisibility(View.GONE);
                edni.setVisibility(View.GONE);

                gApellido2.setVisibility(View.GONE);
            }
            else {
                gApellido2.setVisibility(View.VISIBLE);
                gApellido2.setFocusable(true);
                gApellido2.setFocusableInTouchMode(true);
            }
            tvbirth_date.setVisibility(View.VISIBLE);
            ebirth_date.setVisibility(View.VISIBLE);
            tvenombre.setText(getString(R.string.nombre));
            Utils.textViewUpperCase(tvenombre);
            // A leading "* " marks the required field: the first surname for an individual, the
            // name for an entity.
            tveapellido1.setText("* " + getString(R.string.apellido1));
            Utils.textViewUpperCase(tveapellido1);
        }
        else if(position == 1) {
            // An entity carries no birth date, so both forms are cleared and saveData sends 0.
            birth_date = 0;
            sbirth_date = "";
            gEmpresa.setVisibility(View.GONE);
            gEmpresa.setFocusable(false);
            gApellido1.setVisibility(View.GONE);
            gApellido1.setFocusable(false);
            gApellido2.setVisibility(View.GONE);
            gApellido2.setFocusable(false);
            tvenombre.setText("* " + getString(R.string.nombre));
            Utils.textViewUpperCase(tvenombre);
            tveapellido1.setText(getString(R.string.apellido1));
            Utils.textViewUpperCase(tveapellido1);
        }
    }

    @Override
    public void onFinishOCR() {
        if(ocrReader != null) {

            if(ocrReader.getReaderType() == 100) {
                if(!ocrReader.getPlateText().equals("")) {
                    String msg = String.format(getString(R.string.title_plate_detected), ocrReader.getPlateText());
                    final String code_search = ocrReader.getPlateText();
                    DialogInterface.OnClickListener dialogClickListenerYes = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // Confirming copies the detected plate into the search field before
                            // the search, so the search uses the OCR text.
                            eMatriculaSearch.setText(code_search);
                            searchMatricula();
                        }
                    };
                    DialogInterface.OnClickListener dialogClickListenerNO = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The retry restarts the reader and sets reader_type back to 100 so
                            // the new result is handled as a plate again.
                            OCR.startReader(Pedirdatos.this);
                            reader_type = 100;
                        }
                    };
                    Utils.showTwoButtonsMessage(this, msg, getString(R.string.title_confirm).toUpperCase(), dialogClickListenerYes, getString(R.string.title_retry).toUpperCase(), dialogClickListenerNO, false);

                } else {
                    Utils.showMessage(getString(R.string.title_ocr_not_found), getString(R.string.ok), this);
                }
            } else if(ocrReader.getReaderType() == 48) {
                String vin = ocrReader.getVinText();
                // A read longer than 17 characters drops the first character and keeps the next
                // 17. From a 19-character read that keeps characters 1 to 17, so the last one is
                // lost as well.
                if(vin.length() > 17) {
                    vin = vin.substring(1, 18);
                }

                // Only a 17-character VIN is accepted as read. Any other length is shown for the
                // user to confirm or to scan again.
                if(vin.length() == 17) {
                    ebastidor.setText(vin);
                } else {
                    final String code_search = vin;
                    DialogInterface.OnClickListener dialogClickListenerYes = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ebastidor.setText(code_search);
                        }
                    };
                    DialogInterface.OnClickListener dialogClickListenerNO = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // A retry builds a new reader of type 48, so the next result comes
                            // back through this same VIN branch.
                            ocrReader = new OCR(Pedirdatos.this, Pedirdatos.this, 48);
                        }
                    };
                    Utils.showTwoButtonsMessage(this, String.format(getString(R.string.title_vin_found), vin), getString(R.string.title_confirm).toUpperCase(), dialogClickListenerYes, getString(R.string.title_retry).toUpperCase(), dialogClickListenerNO, false);


                }
                bFirstSearch = false;
                getBastidor();

            } else if(ocrReader.getReaderType() == 101) {
                efiltro.setText(ocrReader.getDniText());
                getClientInfo();

            } else if(ocrReader.getReaderType() == 128) {  //ocr general
                loadClientVehicleInfo(ocrReader);
            }
        }
    }

    private void loadClientVehicleInfo(OCR _ocr){

        // The reader reports "XXXX" (any case) or an empty string for a field it could not read.
        // Such fields leave the form as it is, so a partial scan never wipes data already entered.
        if(!_ocr.getPlateText().equalsIgnoreCase("XXXX") && !_ocr.getPlateText().isEmpty()){
            eMatriculaSearch.setText("");
            eMatriculaSearch.setText(_ocr.getPlateText());
        }
        if(!_ocr.getVinText().equalsIgnoreCase("XXXX") && !_ocr.getVinText().isEmpty()){
            ebastidor.setText(_ocr.getVinText());
        }
        if(!_ocr.getClientLastNameText().equalsIgnoreCase("XXXX") && !_ocr.getClientLastNameText().isEmpty()){
            eapellido1.setText(_ocr.getClientLastNameText());
        }
        if(!_ocr.getClientNameText().equalsIgnoreCase("XXXX") && !_ocr.getClientNameText().isEmpty()){
            enombre.setText(_ocr.getClientNameText());
        }

        if(!_ocr.getClientAddressText().equalsIgnoreCase("XXXX") && !_ocr.getClientAddressText().isEmpty()){
            String address = _ocr.getClientAddressText();

            ArrayList<Integer> listaposiciones = new ArrayList();
            // Counts the spaces in the address, then records the index of each one from left to
            // right; with no spaces the list stays empty and both address fields keep their
            // values.
            int contchars = (address.length() - address.replaceAll(" ", "").length());
            int index = 0;
            for(int i = 0; i < contchars; i ++){
                index = address.indexOf(" ", index);
                listaposiciones.add(index);
                index += 1;
            }
            int i = listaposiciones.size();
            // Walks the spaces from the last one back and splits at the first whose preceding
            // character is a digit. For "Calle Mayor 12 Madrid" the spaces sit at 5, 11 and 14; at
            // 14 the preceding '2' parses, so the street gets "Calle Mayor 12" and the town gets
            // "Madrid".
            while(i > 0){
                int pos = listaposiciones.get(i-1);  //get position desde el final
                String postcode = address.substring(pos - 1, pos);   //coger el caracter anterior al espacio rompedor
                try{
                    // Parsing one character succeeds only for 0-9, so the check below always
                    // passes once parsing works. A letter throws and the loop tries the next space
                    // to the left, and so does a leading space, where substring(-1, 0) throws.
                    int byz_filter = Integer.parseInt(postcode); //si es numerico (byz)
                    if(byz_filter <= 9) {
                        epoblacion.setText(address.substring(pos + 1));
                        edireccion.setText(address.substring(0, pos));
                        break;
                    }
                }
                catch (Exception ex){
                    //no hay problema en el OCR
                }
                i--;
            }

        }

        if(!_ocr.getBrandText().equalsIgnoreCase("XXXX") && !_ocr.getBrandText().isEmpty()){
            String _brand = _ocr.getBrandText();
            // Brand names match without regard to case and the list's own spelling is written
            // back. The first match wins, and an unknown brand leaves the field untouched.
            for(int i = 0; i < listamarca.size(); i ++){
                Brand lasrca = listamarca.get(i);
                if(lasrca.getBrand().equalsIgnoreCase(_brand)) {
                    emarcas.setText(lasrca.getBrand());
                    break;
                }
            }
        }
    }



}
