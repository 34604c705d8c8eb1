package ifs.ra.activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Country;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetSyncDmsExtraFieldsData;
import java.util.ArrayList;

/**
 * Client data screen. It implements SyncHandlerDelegate so the extra-field sync started in
 * getExtraFieldData can report back, and OCR.OCRListener for OCR results.
 */
public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener {
    private EditText enombre, eprovincia, edireccion, ecp, etelefono, emovil, edni, epoblacion, ecorreo1, eempresa;
    private EditText eapellido1, eapellido2, eFechaMatriculacion, eproduction_date, ebirth_date, ecodigomotor;
    private EditText eContactMethod;
    private EditText eaddress_extension;
    private EditText ewarrantydate;
    private EditText ewarranty_extension_date;
    private Spinner spCountry;
    private String vnombre, vdireccion, vcp, vempresa, vlicenseplatedate, vlicense_production_date, vbirth_date, vwarrantydate, vwarranty_extension_date;
    private String vtelefono, vmovil, vdni, vpobla, vcorreo1, vapellido1, vapellido2, vprovincia, vMotorCode, vaddress_extension;
    private CountryCodePicker ccpmovil;
    /**
     * checkChanges compares firstCountry with country_id to detect a change of country.
     */
    private long country_id, company_id, firstCountry;
    private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData;
    private Dialog DMSprogressDialog;
    private ArrayList<FieldDefinition> extra_fields;
    /**
     * checkChanges treats any difference between bOriginalFleet and bCheckedFleet as an unsaved
     * change.
     */
    private boolean bCheckedFleet, bOriginalFleet, bReadOnly;
    public short contact_method_mail, contact_method_sms, contact_method_telephone, contact_method_postal_mail, contact_method_whatsapp;

    /**
     * This resets the contact method text and all five contact flags to 0 together, so the text
     * and flags cannot disagree.
     */
    private void clearContactMethod() {
        eContactMethod.setText("");
        contact_method_mail = 0;
        contact_method_telephone = 0;
        contact_method_sms = 0;
        contact_method_postal_mail = 0;
        contact_method_whatsapp = 0;
    }

    //Método que comprobará si se ha modificado alguna información del cliente antes de cerrar la pantalla
    private void checkChanges() {
        //En sistema Global, únicamente se modifica el código de motor
        if ((Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") || Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) && !bReadOnly){
            // For these DMS types, in an editable screen, the field comparison below is skipped
            // and closeGlobalDms decides how to leave.
            closeGlobalDms();
        }
        else {
            // If no country is selected, neither branch runs and the screen stays open.
            Country cp = (Country) spCountry.getSelectedItem();

            if (cp != null) {
                // This only closes without asking if every field still equals the value it had
                // when loaded. The v* strings must not be null here, because
                // String.compareTo(null) throws a NullPointerException. The production date is
                // only compared for VGF dealers. The mobile number is compared through the picker
                // rather than the text. A change of country or of the fleet flag also counts as a
                // modification.
                if (enombre.getText().toString().compareTo(vnombre) == 0 && edireccion.getText().toString().compareTo(vdireccion) == 0 && eaddress_extension.getText().toString().compareTo(vaddress_extension) == 0 &&
                        ecp.getText().toString().compareTo(vcp) == 0 && etelefono.getText().toString().compareTo(vtelefono) == 0 && ccpmovil.sameNumbers(vmovil) && edni.getText().toString().compareTo(vdni) == 0 &&
                        epoblacion.getText().toString().compareTo(vpobla) == 0 && ecorreo1.getText().toString().compareTo(vcorreo1) == 0 && eapellido1.getText().toString().compareTo(vapellido1) == 0 &&
                        eapellido2.getText().toString().compareTo(vapellido2) == 0 && eprovincia.getText().toString().compareTo(vprovincia) == 0 && country_id == firstCountry &&
                        eempresa.getText().toString().compareTo(vempresa) == 0 && eFechaMatriculacion.getText().toString().compareTo(vlicenseplatedate) == 0 &&
                        (!CheckDealerType.Companion.IsVGF(this, company_id) || eproduction_date.getText().toString().compareTo(vlicense_production_date)== 0) && ebirth_date.getText().toString().compareTo(vbirth_date) == 0 &&
                        ewarrantydate.getText().toString().compareTo(vwarrantydate) == 0 && ewarranty_extension_date.getText().toString().compareTo(vwarranty_extension_date) == 0 &&
                        bOriginalFleet == bCheckedFleet && ecodigomotor.getText().toString().compareTo(vMotorCode) == 0){
                    close();
                }
                else{
                    //Si se han modificado los datos, se muestra una popup para que el usuario confirme que realmente se desean descartar los datos
                    DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            close();
                        }
                    };

                    DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

                    // Yes closes without saving; No only dismisses the popup and keeps the edits
                    // on screen.
                    Utils.showTwoButtonsMessage(this, getString(R.string.title_salir_sin_guardar), getString(R.string.si), listenerYes, getString(R.string.no), listenerNo, false);

                }
            }
        }
    }

    /**
     * This finishes the screen without saving anything.
     */
    private void close(){
        this.finish();
    }

    //Anulamos el botón back
    @Override
    public void onBackPressed() {
       // Back never finishes the activity directly; it always goes through the unsaved-changes
       // check.
       checkChanges();
    }

    private void setViewPaddings(View v) {
        float scale = getResources().getDisplayMetrics().density;
        // This converts 10 dp to pixels, rounded to nearest. At density 2.0 that is 10*2.0+0.5 =
        // 20.5, giving 20 px; at density 1.5 it is 15.5, giving 15 px. Only left and right padding
        // are set; top and bottom become 0.
        int pxpadding = (int) (10 * scale + 0.5f);
        v.setPadding(pxpadding, 0, pxpadding, 0);
    }

    /**
     * A value passes when its length is between 1 and definition.getLength() inclusive; an empty
     * value always fails. Field names not matched below return true without any check. On failure
     * the message is shown and focus moves to the offending field.
     */
    public boolean checkClientField(FieldDefinition definition){
        boolean vreturn = true;

        //Depende del nombre del campo, comprobaremos el valor introducido en el mismo
        if (definition.getName().equalsIgnoreCase("firstname")){
            String mString = enombre.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                enombre.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("address")){
            String mString = edireccion.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                edireccion.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("address_extension")){
            String mString = eaddress_extension.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                eaddress_extension.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("telephone")){
            String mString = etelefono.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                etelefono.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("vat_number")){
            String mString = edni.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                edni.requestFocus();
            }
        }
        else if (definition.getName().equalsIgnoreCase("state")){
            String mString = eprovincia.getText().toString();
            if (mString.length() > definition.getLength() || mString.length() == 0){
                vreturn = false;
                Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), this);
                eprovincia.requestFocus();
            }
        }

        return vreturn;
    }

    /**
     * Only required definitions are checked. The loop stops at the first failing field, so the
     * user sees a single message at a time. A null definitions list counts as valid.
     */
    public boolean checkDmsValues(){
        boolean vreturn = true;

        if (Globals.getvClientDefinitions()!=null){
            for (int i = 0; i < Globals.getvClientDefinitions().size(); i++) {
                FieldDefinition mclientDefinition = Globals.getvClientDefinitions().get(i);
                if (mclientDefinition.getRequired())
                    if (!checkClientField(mclientDefinition)) {
                        vreturn = false;
                        break;
                    }
            }
        }

        return vreturn;
    }

    /**
     * Client extras are appended before plate extras, and that order is what setFields receives.
     * The list is not cleared first, so each call appends the extra fields again.
     */
    private void getExtraFieldData(){
        for (int i = 0; i < Globals.getvClientDefinitions().size(); i++) {
            FieldDefinition mclientDefinition = Globals.getvClientDefinitions().get(i);
            if (mclientDefinition.getExtra())
                extra_fields.add(mclientDefinition);
        }
        for (int i = 0; i < Globals.getvPlateDefinitions().size(); i++) {
            FieldDefinition mplateDefinition = Globals.getvPlateDefinitions().get(i);
            if (mplateDefinition.getExtra())
                extra_fields.add(mplateDefinition);
        }
        handlerGetSyncDmsExtraFieldsData = new SyncHandlerGetSyncDmsExtraFieldsData(this,this);
        handlerGetSyncDmsExtraFieldsData.setFields(extra_fields);
        handlerGetSyncDmsExtraFieldsData.start();

        // A progress dialog is only created if none exists yet. This keeps a second call from
        // stacking dialogs.
        if (DMSprogressDialog == null) {
            DialogInterface.OnCancelListener OnCancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            };
            DMSprogressDialog = Utils.showNewProgressDialog(this, DMSprogressDialog, getString(R.string.titulo6));
        }
    }

    /**
     * Required fields get a "* " prefix on their label, trimmed first. Each call adds the prefix
     * again. Length filters come from the definitions; for VGF dealers most client fields are also
     * locked.
     */
    public void changeFieldProperties(){
        TextView tvenombre = findViewById(R.id.tvenombre);
        TextView tvdireccion = findViewById(R.id.tvdireccion);
        TextView tvaddress_extension = findViewById(R.id.tvaddress_extension);
        TextView tvTelefono = findViewById(R.id.tvTelefono);
        TextView tvedni = findViewById(R.id.tvedni);
        TextView tveapellido1 = findViewById(R.id.tveapellido1);
        TextView tveapellido2 = findViewById(R.id.tveapellido2);
        TextView tvcp = findViewById(R.id.tvcp);
        TextView tvPoblacion = findViewById(R.id.tvPoblacion);
        TextView tvEmail = findViewById(R.id.tvEmail);
        TextView tvempresa = findViewById(R.id.tvempresa);
        TextView tvmovil = findViewById(R.id.tvmovil);
        TextView tvprovincia = findViewById(R.id.tvprovincia);
        TextView tvCountry = findViewById(R.id.tvCountry);

        // This relabel happens before the loop, so a required vat_number still gets its asterisk
        // in front of "RUC".
        if (Globals.isParaguay()||Globals.isPanama())
            tvedni.setText("RUC");

        for (int i = 0; i < Globals.getvClientDefinitions().size(); i++){
            FieldDefinition mclientDefinition = Globals.getvClientDefinitions().get(i);
            if (mclientDefinition.getName().equalsIgnoreCase("firstname")){
                if (mclientDefinition.getRequired())
                    tvenombre.setText("* " + tvenombre.getText().toString().trim());

                // The filter is only added when the definition allows fewer than 80 characters; at
                // 80 or more no filter is added here. Telephone, vat_number, the last names and
                // postal_code use the same pattern with thresholds of 30, 20, 50 and 10. Address,
                // address_extension, city, mail, company, mobile and state always get the filter.
                if (mclientDefinition.getLength() < 80)
                    Utils.setFilter(enombre, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                // For VGF dealers the field is disabled, made non-focusable and given the disabled
                // background, so it cannot be edited or reached by focus.
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    enombre.setEnabled(false);
                    enombre.setFocusable(false);
                    enombre.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("address")){
                if (mclientDefinition.getRequired())
                    tvdireccion.setText("* " + tvdireccion.getText().toString().trim());
                Utils.setFilter(edireccion, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    edireccion.setEnabled(false);
                    edireccion.setFocusable(false);
                    edireccion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("address_extension")){
                if (mclientDefinition.getRequired())
                    tvaddress_extension.setText("* " + tvaddress_extension.getText().toString().trim());
                Utils.setFilter(eaddress_extension, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eaddress_extension.setEnabled(false);
                    eaddress_extension.setFocusable(false);
                    eaddress_extension.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("telephone")){
                if (mclientDefinition.getRequired())
                    tvTelefono.setText("* " + tvTelefono.getText().toString().trim());
                if (mclientDefinition.getLength() < 30)
                    Utils.setFilter(etelefono, new InputFilter.LengthFilter(mclientDefinition.getLength()));
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("vat_number")){
                // The asterisk for vat_number also needs getvRequiredId() to be 0; otherwise the
                // label stays unmarked even when the definition is required.
                if (Globals.getvRequiredId() == 0 && mclientDefinition.getRequired())
                    tvedni.setText("* " + tvedni.getText().toString().trim());
                if (mclientDefinition.getLength() < 20)
                    Utils.setFilter(edni, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    edni.setEnabled(false);
                    edni.setFocusable(false);
                    edni.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("lastname")){
                if (mclientDefinition.getRequired())
                    tveapellido1.setText("* " + tveapellido1.getText().toString().trim());
                if (mclientDefinition.getLength() < 50)
                    Utils.setFilter(eapellido1, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eapellido1.setEnabled(false);
                    eapellido1.setFocusable(false);
                    eapellido1.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("secondlastname")){
                if (mclientDefinition.getRequired())
                    tveapellido2.setText("* " + tveapellido2.getText().toString().trim());
                if (mclientDefinition.getLength() < 50)
                    Utils.setFilter(eapellido2, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eapellido2.setEnabled(false);
                    eapellido2.setFocusable(false);
                    eapellido2.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("postal_code")){
                if (mclientDefinition.getRequired())
                    tvcp.setText("* " + tvcp.getText().toString().trim());
                if (mclientDefinition.getLength() < 10)
                    Utils.setFilter(ecp, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    ecp.setEnabled(false);
                    ecp.setFocusable(false);
                    ecp.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("city")){
                if (mclientDefinition.getRequired())
                    tvPoblacion.setText("* " + tvPoblacion.getText().toString().trim());
                Utils.setFilter(epoblacion, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    epoblacion.setEnabled(false);
                    epoblacion.setFocusable(false);
                    epoblacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("mail")){
                if (mclientDefinition.getRequired())
                    tvEmail.setText("* " + tvEmail.getText().toString().trim());
                Utils.setFilter(ecorreo1, new InputFilter.LengthFilter(mclientDefinition.getLength()));
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("company")){
                if (mclientDefinition.getRequired())
                    tvempresa.setText("* " + tvempresa.getText().toString().trim());
                Utils.setFilter(eempresa, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eempresa.setEnabled(false);
                    eempresa.setFocusable(false);
                    eempresa.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("mobile")){
                if (mclientDefinition.getRequired())
                    tvmovil.setText("* " + tvmovil.getText().toString().trim());
                Utils.setFilter(emovil, new InputFilter.LengthFilter(mclientDefinition.getLength()));
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("state")){
                if (mclientDefinition.getRequired())
                    tvprovincia.setText("* " + tvprovincia.getText().toString().trim());
                Utils.setFilter(eprovincia, new InputFilter.LengthFilter(mclientDefinition.getLength()));
                if (CheckDealerType.Companion.IsVGF(this, company_id)){
                    eprovincia.setEnabled(false);
                    eprovincia.setFocusable(false);
                    eprovincia.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));}
            }
            else if (mclientDefinition.getName().equalsIgnoreCase("country")){
                if (mclientDefinition.getRequired())
                    tvCountry.setText("* " + tvCountry.getText().toString().trim());
            }
        }
    }
}
