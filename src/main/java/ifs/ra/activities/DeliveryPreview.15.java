package ifs.ra.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.adapters.VehicleClientAdapter;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Delivery;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetVehicleClients;
import java.util.ArrayList;

/**
 * Screen that previews a delivery with its client signature, no-signature and acceptance options.
 * It passes itself as the delegate of the vehicle-client fetch started in getClients.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {

    private Spinner spVehicleClients;
    private TextView tvClientSignatureOptionsHeader;
    private TextView tvClientSignatureOptionsHeaderTitle;

    private ImageView btnAddVehicleClient;
    private ImageView btnEditVehicleClient;
    private ImageView chkAcceptanceMail;
    private ImageView chkAcceptanceSMS;
    private ImageView chkNoSignature;
    private ImageView btnfirma;
    private EditText etAgreementNumber;
    private EditText etSignatureClientDocumentNumber;
    private EditText etSignatureClientName;
    private EditText etSignatureClientEmail;
    private EditText etSignatureClientMobile;
    private TextView tvSignatureClientDocumentNumber;
    private CountryCodePicker ccpSignatureClientMobile;

    private TextView tvPaymentMethodTitle = null;
    private TextView tvPaymentMethod = null;
    private String sCifClient;
    private String sNombreClient;
    private String sMailClient;
    private String sMobile;

    private Boolean validada;
    private int layout;
    private Boolean finalizada;
    private long vehicle_id;
    private long company_id;
    private Delivery delivery;
    private Dialog progressDialog;
    private SyncHandlerGetVehicleClients handlerGetVehicleClients;
    private Integer payment_method;

    private Boolean bNoSignature;
    private ArrayList<ifs.ra.obj.Client> clients;

    private Group NoSignatureGroup;
    private Group AgreementNumberGroup;
    private Group VehicleClientGroup;
    private Group SignatureClientDataGroup;
    private Short client_type;
    private long vehicle_client_id;
    private String client_signature_document;
    private String client_signature_email;
    private String client_signature_mobile;
    private boolean bRegenerateLegaltext;
    private long edit_client_id;
    private View preview_reception_acceptance_options;
    private long owner_id;

    private VehicleClientAdapter vehicle_client_adapter;
    private Group DeliveryAcceptanceGroup;
    private Group DeliveryAcceptanceSMSGroup;
    private ConstraintLayout DeliveryAcceptanceLayout;
    private short acceptance_contact_method;
    private boolean bFromTA;

    /**
     * The title and value are always made visible. The null-method text stays unless
     * payment_method is one of the codes 0 to 4.
     */
    private void AddPaymentMethodInfo() {

        tvPaymentMethodTitle = (TextView) findViewById(R.ViewIds.tvPaymentMethodTitle);
        tvPaymentMethod = (TextView) findViewById(R.ViewIds.tvPaymentMethod);
        tvPaymentMethodTitle.setVisibility(TextView.VISIBLE);
        tvPaymentMethod.setVisibility(TextView.VISIBLE);
        tvPaymentMethod.setText(getString(R.string.title_payment_method_null));

        if (payment_method != null) {
            switch (payment_method) {
                case 0:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_0));
                    break;
                case 1:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_1));
                    break;
                case 2:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_2));
                    break;
                case 3:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_3));
                    break;
                case 4:
                    tvPaymentMethod.setText(getString(R.string.title_payment_method_4));
                    break;
            }
        }
    }

    /**
     * True only when the vehicle-clients setting is 0, whatever the method name suggests. The
     * signature-client checks below return early on it.
     */
    private boolean hasSignatureActivity() {
        return Globals.getvVehicleClients() == 0;
    }

    private void loadClientSignatureOptionsView() {
        tvClientSignatureOptionsHeaderTitle = findViewById(R.ViewIds.tvClientSignatureOptionsHeaderTitle);
        tvClientSignatureOptionsHeader = findViewById(R.ViewIds.tvClientSignatureOptionsHeader);
        tvClientSignatureOptionsHeader.setText(R.string.title_delivery_acceptance_options);
        NoSignatureGroup = (Group) findViewById(R.ViewIds.NoSignatureGroup);
        AgreementNumberGroup = (Group) findViewById(R.ViewIds.AgreementNumberGroup);
        VehicleClientGroup = (Group) findViewById(R.ViewIds.VehicleClientGroup);
        SignatureClientDataGroup = (Group) findViewById(R.ViewIds.SignatureClientDataGroup);
        preview_reception_acceptance_options = (View) findViewById(R.ViewIds.preview_reception_acceptance_options);
        // The signature-client options are hidden when the delivery is finalized, vehicle clients
        // are off, the role is 8, or the screen was opened with bFromTA.
        if (finalizada || hasSignatureActivity() || Globals.getvRole() == 8 || bFromTA) {
            NoSignatureGroup.setVisibility(View.GONE);
            AgreementNumberGroup.setVisibility(View.GONE);
            VehicleClientGroup.setVisibility(View.GONE);
            SignatureClientDataGroup.setVisibility(View.GONE);
            tvClientSignatureOptionsHeaderTitle.setVisibility(View.GONE);
        } else {
            // Order matters: loadSignatureClientDataView assigns the signature EditTexts and the
            // country picker, and loadVehicleClientsView and loadOwnerData write to them.
            loadNoSignatureView();
            loadSignatureClientDataView();
            loadVehicleClientsView();
        }
        // The acceptance block is decided separately. A finalized delivery hides it even if the
        // branch above did not.
        if (finalizada) {
            preview_reception_acceptance_options.setVisibility(View.GONE);
        } else {
            loadAcceptanceView();
        }
    }

    private void loadVehicleClientsView() {
        spVehicleClients = findViewById(R.ViewIds.spVehicleClients);
        btnEditVehicleClient = (ImageView) findViewById(R.ViewIds.btnEditVehicleClient);
        btnAddVehicleClient = (ImageView) findViewById(R.ViewIds.btnAddVehicleClient);
        // With vehicle clients off there is no list to pick from, so the owner's data fills the
        // signature fields.
        if (Globals.getvVehicleClients() == 0) {
            VehicleClientGroup.setVisibility(View.GONE);
            loadOwnerData();
        } else {
            VehicleClientGroup.setVisibility(View.VISIBLE);
            btnEditVehicleClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only replaces edit_client_id when the selected position is inside the
                    // list. Otherwise the id from the previous edit is reused.
                    if (clients!=null && clients.size() > 0 && clients.size() > spVehicleClients.getSelectedItemPosition()) {
                        edit_client_id = clients.get(spVehicleClients.getSelectedItemPosition()).getId();
                    }
                    openClientActivity(edit_client_id);
                }
            });
            Theme.setImageViewEnabled(this, btnEditVehicleClient, true);
            btnAddVehicleClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openClientActivity(0);
                }
            });
            Theme.setImageViewEnabled(this, btnAddVehicleClient, true);
            int position = 0;
            // With no clients yet, the fetch is started and the adapter is dropped, so the next
            // call builds a fresh one from the loaded list.
            if (clients == null || clients.size() == 0) {
                getClients();
                vehicle_client_adapter = null;
            } else {
                // An existing adapter is reused as is. The loop is then skipped, and position
                // stays 0, so the first row is selected.
                if (vehicle_client_adapter == null) {
                    vehicle_client_adapter = new VehicleClientAdapter(this);
                    vehicle_client_adapter.setNotifyOnChange(true);
                    vehicle_client_adapter.clear();

                    if (clients != null) {

                        for (int i = 0; i < clients.size(); i++) {
                            ifs.ra.obj.Client client = clients.get(i);
                            // && binds tighter than ||. A vehicle_client_id above 0 selects that
                            // client, and 0 selects the owner. If several match, the last one
                            // wins.
                            if (vehicle_client_id > 0 && client.getId() == vehicle_client_id || vehicle_client_id == 0 && client.getId() == owner_id) {
                                position = i;
                            }
                            vehicle_client_adapter.add(clients.get(i));
                        }
                    }
                }
                vehicle_client_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
                spVehicleClients.setAdapter(vehicle_client_adapter);
                // Selecting a row copies that client into the signature fields through
                // loadClientData.
                spVehicleClients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (clients != null && clients.size() > 0) {
                            loadClientData(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (Globals.getvVehicleClients() == 1 && finalizada) {
                    spVehicleClients.setSelection(position);
                    vehicle_client_adapter.notifyDataSetChanged();
                    spVehicleClients.setEnabled(false);
                    etSignatureClientDocumentNumber.setEnabled(false);
                    etSignatureClientName.setEnabled(false);
                    etSignatureClientEmail.setEnabled(false);
                    ccpSignatureClientMobile.setEnabled(false);
                    etSignatureClientMobile.setEnabled(false);
                    btnEditVehicleClient.setEnabled(false);
                    btnAddVehicleClient.setEnabled(false);
                    Theme.setImageViewEnabled(this, btnEditVehicleClient, false);
                    Theme.setImageViewEnabled(this, btnAddVehicleClient, false);
                } else {
                    spVehicleClients.setSelection(position);
                    vehicle_client_adapter.notifyDataSetChanged();
                }
            }
        }

    }

    public void getClients() {
        handlerGetVehicleClients = new SyncHandlerGetVehicleClients(this, this);
        handlerGetVehicleClients.vehicle_id = vehicle_id;
        handlerGetVehicleClients.start();
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        // Only one progress dialog is created. Repeated fetches do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.titulo6));
        }
    }

    private void loadNoSignatureView() {
        chkNoSignature = (ImageView) findViewById(R.ViewIds.chkNoSignature);
        etAgreementNumber = (EditText) findViewById(R.ViewIds.etAgreementNumber);
        // The agreement number starts hidden. changeNoSignatureViews shows it for VGF dealers once
        // signing is skipped.
        AgreementNumberGroup.setVisibility(View.GONE);
        // Only mandatory-signature modes 0 and 2 offer the no-signature checkbox.
        if (Globals.getvMandatorySignature() == 0 || Globals.getvMandatorySignature() == 2) {
            chkNoSignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bNoSignature is a Boolean and is unboxed here, so it must be set before the
                    // first click.
                    bNoSignature = !bNoSignature;
                    checkNoSignatureControl(bNoSignature);
                    // The argument is inverted: true means the signing views are shown, and false
                    // means signing is skipped.
                    changeNoSignatureViews(!bNoSignature);
                    if (bNoSignature) {
                        Utils.hideKeyboard(DeliveryPreview.this);
                    }
                }
            });
            NoSignatureGroup.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(this, chkNoSignature, true);
        } else {
            NoSignatureGroup.setVisibility(View.GONE);
        }
    }

    private void openClientActivity(long client_id) {
        // Client resolves to the activity in this package. The data class is always written as
        // ifs.ra.obj.Client.
        Intent intent = new Intent(this, Client.class);
        Bundle b = new Bundle();
        b.putLong("vehicle_id", vehicle_id);
        b.putLong("client_id", client_id);
        b.putLong("owner_id", owner_id);
        b.putLong("branch_id", company_id);
        intent.putExtras(b);
        // Request code 38 identifies the result when the client screen returns.
        startActivityForResult(intent, 38);
    }

    private void loadOwnerData() {
        // A vehicle_client_id of 0 stands for the owner, matching the selection rule in
        // loadVehicleClientsView.
        vehicle_client_id = 0;
        etSignatureClientDocumentNumber.setText(sCifClient);
        etSignatureClientName.setText(sNombreClient);
        etSignatureClientEmail.setText(sMailClient);
        ccpSignatureClientMobile.setFullNumber(sMobile);
        client_signature_email = sMailClient;
        client_signature_mobile = sMobile;
    }

    public void checkNoSignatureControl(Boolean state) {
        if (state) {
            chkNoSignature.setImageResource(R.drawable.checkbox_checked);
        } else {
            chkNoSignature.setImageResource(R.drawable.checkbox);
        }
    }

    private void changeNoSignatureViews(boolean state) {
        if (CheckDealerType.Companion.IsVGF(this, delivery.getBranch_Id())) {
            AgreementNumberGroup.setVisibility(state ? View.GONE : View.VISIBLE);
        }
        if (Globals.getvVehicleClients() == 1) {
            VehicleClientGroup.setVisibility(state ? View.VISIBLE : View.GONE);
        }
        SignatureClientDataGroup.setVisibility(state ? View.VISIBLE : View.GONE);
        preview_reception_acceptance_options.setVisibility(state ? View.VISIBLE : View.GONE);
        // Code 0 toggles neither checkbox. It only recomputes acceptance_contact_method from the
        // current tags.
        checkAcceptance((short) 0);
    }

    private void loadSignatureClientDataView() {
        etSignatureClientName = (EditText) findViewById(R.ViewIds.etSignatureClientName);
        etSignatureClientDocumentNumber = (EditText) findViewById(R.ViewIds.etSignatureClientDocumentNumber);
        tvSignatureClientDocumentNumber = (TextView) findViewById(R.ViewIds.tvSignatureClientDocumentNumber);
        etSignatureClientEmail = (EditText) findViewById(R.ViewIds.etSignatureClientEmail);
        etSignatureClientMobile = (EditText) findViewById(R.ViewIds.etSignatureClientMobile);
        if (Globals.isParaguay() || Globals.isPanama()) {
            etSignatureClientMobile.setText("RUC");
        }
        etSignatureClientDocumentNumber.setSingleLine(true);
        // Document numbers are forced to upper case as they are typed.
        Utils.setFilter(etSignatureClientDocumentNumber, new InputFilter.AllCaps());
        etSignatureClientName.setSingleLine(true);
        etSignatureClientEmail.setSingleLine(true);
        etSignatureClientMobile.setSingleLine(true);
        ccpSignatureClientMobile = (CountryCodePicker) findViewById(R.ViewIds.ccpSignatureClientMobile);
        // This links the mobile field to the picker, so setFullNumber on the picker fills that
        // field.
        ccpSignatureClientMobile.registerPhoneNumberTextView(etSignatureClientMobile);
        ccpSignatureClientMobile.setDefaultCountryUsingNameCode(Globals.getvCountry());
        // This applies the default country that was just set.
        ccpSignatureClientMobile.resetToDefaultCountry();
        etSignatureClientDocumentNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-runs the validation that can enable the signature button.
                checkEnableNorButton();
            }
        });
        etSignatureClientName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkEnableNorButton();
            }
        });
        etSignatureClientEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkEnableNorButton();
            }
        });
    }

    private void checkEnableNorButton() {
        // validada is a Boolean and is unboxed here. btnfirma and validada must be set before any
        // watched field changes.
        if (checkEmail() && validada && checkSignatureClient()) {
            btnfirma.setEnabled(true);
            Theme.setImageViewEnabled(this, btnfirma, true);
        }
    }

    private boolean checkEmail() {
        // The email is only checked while signing and with vehicle clients on. An empty email
        // passes, and a non-empty invalid one turns red and fails.
        if (!bNoSignature && !hasSignatureActivity()) {
            if (!(etSignatureClientEmail.getText().toString()).equalsIgnoreCase("")
                    && !Utils.isEmailValid(etSignatureClientEmail.getText().toString())) {
                etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.red));
                return false;
            }
            etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
        return true;
    }

    private boolean checkSignatureClient() {
        if (hasSignatureActivity()) return true;
        // Modes 2 and 3 need no signature-client data.
        if (Globals.getvMandatorySignature() == 2 || Globals.getvMandatorySignature() == 3) {
            return true;
        } else {
            String sClientSignatureName = etSignatureClientName.getText().toString();
            String sAgreementNumber = etAgreementNumber.getText().toString();
            //Si se omite la firma en un concesionario VGF, el número de contrato es obligatorio
            if (bNoSignature && CheckDealerType.Companion.IsVGF(this, delivery.getBranch_Id()) && (sAgreementNumber.isEmpty())) {
                return false;
            }
            // The name must be non-empty. The email is optional but must be valid if given.
            return !sClientSignatureName.equalsIgnoreCase("") && isSignatureClientEmailValid();
        }
    }

    private boolean isSignatureClientEmailValid() {
        if (!(etSignatureClientEmail.getText().toString()).equalsIgnoreCase("")
                && !Utils.isEmailValid(etSignatureClientEmail.getText().toString())) {
            etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.red));
            return false;
        }
        etSignatureClientEmail.setTextColor(ContextCompat.getColor(this, R.color.black));
        return true;
    }

    private void loadAcceptanceView() {
        DeliveryAcceptanceGroup = (Group) findViewById(R.ViewIds.ReceptionAcceptanceGroup);
        DeliveryAcceptanceSMSGroup = (Group) findViewById(R.ViewIds.ReceptionAcceptanceSMSGroup);
        DeliveryAcceptanceLayout = (ConstraintLayout) findViewById(R.ViewIds.ReceptionAcceptanceLayout);
        View view = (View) findViewById(R.ViewIds.preview_reception_acceptance_options);
        chkAcceptanceSMS = (ImageView) findViewById(R.ViewIds.chkAcceptanceSMS);
        chkAcceptanceMail = (ImageView) findViewById(R.ViewIds.chkAcceptanceMail);
        // The acceptance options are shown only in modes 2 and 3, for a delivery that is not
        // finalized, role not 8, and not opened with bFromTA. The layout is hidden if present,
        // otherwise the included view.
        if (finalizada || (Globals.getvMandatorySignature() != 2 && Globals.getvMandatorySignature() != 3) || Globals.getvRole() == 8 || bFromTA) {
            if (DeliveryAcceptanceLayout != null) {
                DeliveryAcceptanceLayout.setVisibility(View.GONE);
            } else if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            chkAcceptanceSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAcceptance((short) 2);
                }
            });
            chkAcceptanceMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAcceptance((short) 1);
                }
            });
            DeliveryAcceptanceGroup.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(this, chkAcceptanceSMS, true);
            Theme.setImageViewEnabled(this, chkAcceptanceMail, true);
            // SMS acceptance is offered only when the SMS setting is not 0.
            if (Globals.getvSMS() == 0) {
                DeliveryAcceptanceSMSGroup.setVisibility(View.GONE);
            }
        }
    }

    private void checkAcceptance(short contact_method) {
        // Each checkbox keeps its state in its tag as "1" or "0". A missing tag counts as
        // unchecked.
        String sMail = "0";
        String sSMS = "0";
        if (chkAcceptanceMail.getTag() != null) {
            sMail = chkAcceptanceMail.getTag().toString();
        }
        if (chkAcceptanceSMS.getTag() != null) {
            sSMS = chkAcceptanceSMS.getTag().toString();
        }
        if (contact_method == 1) {
            if (sMail.equals("0")) {
                sMail = "1";
                chkAcceptanceMail.setImageResource(R.drawable.checkbox_checked);
                chkAcceptanceMail.setTag("1");
            } else {
                sMail = "0";
                chkAcceptanceMail.setImageResource(R.drawable.checkbox);
                chkAcceptanceMail.setTag("0");
            }
        } else if (contact_method == 2) {
            if (sSMS.equals("0")) {
                sSMS = "1";
                chkAcceptanceSMS.setImageResource(R.drawable.checkbox_checked);
                chkAcceptanceSMS.setTag("1");
            } else {
                sSMS = "0";
                chkAcceptanceSMS.setImageResource(R.drawable.checkbox);
                chkAcceptanceSMS.setTag("0");
            }
        }
        //SMS +  mail
        if (sSMS.equals("1") && sMail.equals("1")) {
            acceptance_contact_method = 3;
            //SMS
        } else if (sSMS.equals("1")) {
            acceptance_contact_method = 2;
            //mail
        } else if (sMail.equals("1")) {
            acceptance_contact_method = 1;
            //Ninguno
        } else {
            acceptance_contact_method = 0;
        }
    }

    private void loadClientData(int position) {
        if (clients != null && position < clients.size()) {

            ifs.ra.obj.Client client = clients.get(position);
            // Read-only clients lock the signature fields, and the others unlock them.
            if (client.getReadOnly() == 1) {
                setSignatureCliendFields(false);
            } else {
                setSignatureCliendFields(true);
            }

            if (client != null) {
                vehicle_client_id = client.getId();
                etSignatureClientDocumentNumber.setText(client.getVat_number());
                // For GB the name omits the second last name, and the document number fields are
                // hidden.
                if (Globals.isGb()){
                    String sSignatureClient = client.getFirstname() + " " + client.getLastname();
                    etSignatureClientName.setText(sSignatureClient);
                    tvSignatureClientDocumentNumber.setVisibility(View.GONE);
                    etSignatureClientDocumentNumber.setVisibility(View.GONE);
                }else {
                    String sSignatureClient = client.getFirstname() + " " + client.getLastname() + " " + client.getSecondlastname();
                    etSignatureClientName.setText(sSignatureClient);
                    tvSignatureClientDocumentNumber.setVisibility(View.VISIBLE);
                    etSignatureClientDocumentNumber.setVisibility(View.VISIBLE);
                }
                etSignatureClientEmail.setText(client.getMail());
                ccpSignatureClientMobile.setFullNumber(client.getMobile());
                client_signature_email = client.getMail();
                client_signature_mobile = client.getMobile();
                client_signature_document = client.getVat_number();
                client_type = client.type;
                // Choosing a client marks the legal text to be regenerated.
                bRegenerateLegaltext = true;
            }
        }
    }

    private void setSignatureCliendFields(boolean state) {

        etSignatureClientName.setEnabled(state);
        etSignatureClientDocumentNumber.setEnabled(state);
        ccpSignatureClientMobile.setEnabled(state);
        etSignatureClientMobile.setEnabled(state);
        etSignatureClientEmail.setEnabled(state);

    }
}
