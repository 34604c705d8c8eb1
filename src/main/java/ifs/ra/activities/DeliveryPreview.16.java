package ifs.ra.activities;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.PrintConfig;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {


    private String sMailClient;
    private String sCifClient;
    private String sNombreClient;
    private String sNombreClient_f;
    private String sTextoLegal;
    private long vehicle_id;


    private long owner_id;
    private long vehicle_client_id;
    private PrintConfig printConfig;
    public CarMailConfig carMailConfig;
    private Delivery delivery;


    private Boolean bNoSignature;
    private ArrayList<ifs.ra.obj.Client> clients;
    private Short client_type;
    private String client_signature_name;
    private String client_signature_document;
    private String client_signature_email;
    private String client_signature_mobile;
    private String agreement_number;
    private EditText etSignatureClientDocumentNumber, etSignatureClientName, etSignatureClientEmail, etSignatureClientMobile, etAgreementNumber;
    private CountryCodePicker ccpSignatureClientMobile;
    private int read_only_client;
    private Spinner spVehicleClients;

    private short acceptance_contact_method;
    private String code;



    /**
     * Funcion para guardar los datos de firma del cliente introducidos en el formulario
     **/
    private void saveClientSignatureOptions() {

        // Views are looked up lazily, so this can run before they are cached.
        if (etSignatureClientEmail == null)
            etSignatureClientEmail = findViewById(R.id.etSignatureClientEmail);

        if (etSignatureClientDocumentNumber == null)
            etSignatureClientDocumentNumber = findViewById(R.id.etSignatureClientDocumentNumber);

        if (etSignatureClientName == null)
            etSignatureClientName = findViewById(R.id.etSignatureClientName);

        if (etSignatureClientMobile == null)
            etSignatureClientMobile = findViewById(R.id.etSignatureClientMobile);

        // Empty fields never overwrite a value already stored. Clearing a field keeps the previous
        // email, document or name.
        if (!etSignatureClientEmail.getText().toString().equals(""))
            client_signature_email = etSignatureClientEmail.getText().toString();
        if (!etSignatureClientDocumentNumber.getText().toString().equals(""))
            client_signature_document = etSignatureClientDocumentNumber.getText().toString();
        if (!etSignatureClientName.getText().toString().equals("")) {
            client_signature_name = etSignatureClientName.getText().toString();
        }
        if (ccpSignatureClientMobile != null && !ccpSignatureClientMobile.getFullNumberWithPlus().equals(""))
            client_signature_mobile = ccpSignatureClientMobile.getFullNumberWithPlus();

        // Unlike the fields above, the agreement number is overwritten even when empty.
        if (etAgreementNumber != null)
            agreement_number = etAgreementNumber.getText().toString();

        // Falls back to 0 when there is no client list, vehicle clients are off, or the selected
        // position is not below the list size. spVehicleClients must be set whenever clients is
        // non-null and the setting is 1.
        if (clients != null && Globals.getvVehicleClients() == 1 && clients.size() > 0 && clients.size() > spVehicleClients.getSelectedItemPosition())
            vehicle_client_id = clients.get(spVehicleClients.getSelectedItemPosition()).getId();
        else
            vehicle_client_id = 0;
    }


    private void showSignature() {
        // The checks run in priority order: an existing signature activity always wins over the
        // Renreria setting, and the plain signature screen is the fallback. Results come back under
        // request code 1.
        if (hasSignatureActivity()) {
            showOldSignature();
        } else if (Globals.getvRenreriaSignature() == 1) {
            Intent intent;
            intent = new Intent(this, DeliveryRenreriaSignature.class);
            Bundle extras = new Bundle();
            // With vehicle clients enabled, the name comes from the signature form, so
            // client_signature_name must be non-null before trim().
            if (Globals.getvVehicleClients() == 0)
                extras.putString("client_name", sNombreClient.trim());
            else
                extras.putString("client_name", client_signature_name.trim());
            extras.putString("client_mail", sMailClient);
            extras.putString("client_dni", sCifClient);
            extras.putString("textolegal", sTextoLegal);
            extras.putParcelable("print_config", printConfig);
            extras.putParcelable("car_mail_config", carMailConfig);
            // client_id carries owner_id, not vehicle_client_id.
            extras.putLong("client_id", owner_id);
            extras.putLong("vehicle_id", vehicle_id);
            extras.putLong("owner_id", owner_id);
            extras.putBoolean("no_signature", bNoSignature);
            extras.putInt("acceptance_contact_method", acceptance_contact_method);

            intent.putExtras(extras);
            startActivityForResult(intent, 1);
        } else {

            Intent intent = new Intent(this, DeliverySignature.class);

            Bundle extras = new Bundle();
            extras.putString("MAIL", sMailClient);
            extras.putString("DNI", sCifClient);
            extras.putString("NOM", sNombreClient);
            extras.putString("textolegal", sTextoLegal);
            extras.putParcelable("print_config", printConfig);
            extras.putParcelable("car_mail_config", carMailConfig);
            extras.putLong("client_id", owner_id);
            extras.putLong("vehicle_id", vehicle_id);
            extras.putLong("owner_id", owner_id);
            extras.putBoolean("no_signature", bNoSignature);
            extras.putInt("acceptance_contact_method", acceptance_contact_method);

            intent.putExtras(extras);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The results come back under request code 104, not 1, so the result handler can tell this
     * flow apart. Both branches need non-null client_type and delivery, because putShort unboxes
     * client_type.
     */
    private void showOldSignature() {

        if (Globals.getvRenreriaSignature() == 1) {
            Intent intent;
            intent = new Intent(this, DeliveryRenreriaSignatureNoClients.class);
            Bundle extras = new Bundle();
            extras.putString("MAIL", sMailClient);
            extras.putString("DNI", sCifClient);
            // Only the Renreria variant sends sNombreClient_f. The non-Renreria variant sends
            // sNombreClient.
            extras.putString("NOM", sNombreClient_f);
            extras.putString("textolegal", sTextoLegal);
            extras.putParcelable("print_config", printConfig);
            extras.putParcelable("car_mail_config", carMailConfig);

            extras.putLong("vehicle_id", vehicle_id);
            extras.putLong("owner_id", owner_id);
            extras.putString("client_mobile", client_signature_mobile);

            // This is sent as a short here but as an int from showSignature. The receiving screen
            // must read it with the matching getter.
            extras.putShort("acceptance_contact_method", acceptance_contact_method);

            extras.putShort("client_type", client_type);
            extras.putInt("read_only_client", read_only_client);
            extras.putLong("branch_id", delivery.getBranch_Id());

            intent.putExtras(extras);
            startActivityForResult(intent, 104);
        } else {

            Intent intent = new Intent(this, DeliverySignatureNoClients.class);

            Bundle extras = new Bundle();
            extras.putString("MAIL", sMailClient);
            extras.putString("DNI", sCifClient);
            extras.putString("NOM", sNombreClient);
            extras.putString("textolegal", sTextoLegal);
            extras.putParcelable("print_config", printConfig);
            extras.putParcelable("car_mail_config", carMailConfig);
            extras.putLong("vehicle_id", vehicle_id);
            extras.putLong("owner_id", owner_id);
            extras.putString("client_mobile", client_signature_mobile);

            extras.putShort("acceptance_contact_method", acceptance_contact_method);

            extras.putShort("client_type", client_type);
            extras.putInt("read_only_client", read_only_client);
            extras.putLong("branch_id", delivery.getBranch_Id());

            intent.putExtras(extras);
            startActivityForResult(intent, 104);
        }
    }

    /**
     * Funcion para detectar si una entrega requiere de firma del cliente
     **/
    private boolean isAcceptancePending()
    {
        // All four must hold: status below 2, a non-empty code (code must be non-null), a contact
        // method above 0, and mandatory signature level 2 or higher.
        return delivery.getStatus() < 2 && !code.isEmpty() && acceptance_contact_method > 0 && Globals.getvMandatorySignature()>=2;
    }


    /**Funcion para comprobar que los datos porporcionados para enviar la aceptacion sean validos**/
    private boolean checkAcceptanceData()
    {
        // The method values are 1 for email, 2 for mobile and 3 for both. Returns true whenever
        // this check does not apply.
        if (Globals.getvMandatorySignature()>=2 && !hasSignatureActivity() && acceptance_contact_method != 0)
        {
            int status_error=0;

            // Email is checked first, so with method 3 and both fields missing only the email
            // error is shown.
            if ((acceptance_contact_method == 3 || acceptance_contact_method == 1) && etSignatureClientEmail.getText().toString().isEmpty())
                status_error = 1; //Email
            else if ((acceptance_contact_method == 3 || acceptance_contact_method == 2) && (ccpSignatureClientMobile.getFullNumberWithPlus().isEmpty() || !ccpSignatureClientMobile.isValid()))
                status_error = 2; //Movil

            if (status_error>0)
                return showAcceptanceDataError(status_error);

        }
        return true;
    }

    /** Error de datos mal proporcionados para realizar el envio al cliente **/
    private boolean showAcceptanceDataError(int error_type) {
        // Any type other than 2 shows the mail message.
        String dialog_text = getString(R.string.title_invalid_acceptance_mail);
        if (error_type == 2)
            dialog_text = getString(R.string.title_invalid_acceptance_mobile);

        Utils.showMessage(dialog_text, "OK", this);
        // Always false, so the caller can return this result directly.
        return false;
    }
}
