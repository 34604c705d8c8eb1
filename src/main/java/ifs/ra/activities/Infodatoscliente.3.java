package ifs.ra.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.ClientTypeAdapter;
import ifs.ra.adapters.LanguageAdapter;
import ifs.ra.obj.Country;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerAddClientMatricula;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateClient;
import java.util.ArrayList;

public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener {


	private EditText enombre, eapellido1, eapellido2, edireccion, epoblacion, eprovincia, etelefono;
	private EditText eContactMethod;
	private EditText emovil, ecorreo1, edni, ecp;
	private ImageView btnbuscar;
	private ImageView ckbSendCommercial;
	private Spinner splang, spCountry, spClientType;
	private EditText ematricula, emodtectaller, ebastidor, ecolor, efiltro, eempresa, ecodigomotor, emodelyear, ebirth_date, eaddress_extension;
	private AutoCompleteTextView emodelo;
	private EditText etClientComments, etVehicleComments;
	private String id_matricula;
	private CountryCodePicker ccpmovil;
	private Dialog progressDialog;
	private SyncHandlerUpdateClient handlerUpdateClient;
	private SyncHandlerAddClientMatricula handlerAddClientMatricula;
	private boolean bCheckedSendCommercial, bCheckedFleet;
	private long warranty_date, warranty_extension_date, birth_date, license_plate_date, license_production_date,
	brand_id, model_id;
	public short contact_method_mail, contact_method_sms, contact_method_telephone, contact_method_postal_mail;
	public short contact_method_whatsapp;
	private LanguageAdapter language_adapter;
	private ClientTypeAdapter client_type_adapter;
	private boolean readOnlyClient;
	private boolean openfirst;
	private ArrayList<ifs.ra.obj.ContactMethod> contact_methods;
	private ArrayList<FieldDefinition> extra_fields;
	private ImageButton btnScanDni;


	// ID document scanning is only offered for Spain and Portugal
	private void CheckBtnScanDniVisibility()
	{
		try {
			// With no selected country, the button's visibility is left as it was. The name match
			// is exact and case-sensitive.
			if (spCountry.getSelectedItem()!=null) {
				String temp = ((Country) spCountry.getSelectedItem()).getCountryName();
				if (temp.equals("SPAIN") || temp.equals("PORTUGAL")) btnScanDni.setVisibility(View.VISIBLE);
				else btnScanDni.setVisibility(View.GONE);
			}
		} catch(Exception ignored){}
	}



	/**
	 * lockit enables or disables the client fields. bAllowSearch separately enables or disables
	 * the search filter and the search and scan buttons, so searching can stay available on a
	 * locked form. Plate, model, VIN and color are never touched here.
	 */
	private void lockFieldsReadOnly(boolean lockit, boolean bAllowSearch) {
		edni.setEnabled(!lockit);
		eempresa.setEnabled(!lockit);
		enombre.setEnabled(!lockit);
		eapellido1.setEnabled(!lockit);
		eapellido2.setEnabled(!lockit);
		edireccion.setEnabled(!lockit);
		eaddress_extension.setEnabled(!lockit);
		ecp.setEnabled(!lockit);
		epoblacion.setEnabled(!lockit);
		etelefono.setEnabled(!lockit);
		emovil.setEnabled(!lockit);
		ccpmovil.setEnabled(!lockit);
		ecorreo1.setEnabled(!lockit);
		eprovincia.setEnabled(!lockit);
		spCountry.setEnabled(!lockit);
		splang.setEnabled(!lockit);
		eContactMethod.setEnabled(!lockit);
		ecodigomotor.setEnabled(!lockit);
		spClientType.setEnabled(!lockit);
		ckbSendCommercial.setEnabled(!lockit);
		etClientComments.setEnabled(!lockit);
		etVehicleComments.setEnabled(!lockit);
		ebirth_date.setEnabled(!lockit);
		ccpmovil.setClickable(!lockit);

		if (bAllowSearch) {
			efiltro.setEnabled(true);
			// Both buttons are null-checked here, unlike the fields above.
			if (btnbuscar != null) {
				btnbuscar.setEnabled(true);
				Theme.setImageViewEnabled(this,btnbuscar,true);
			}
			if (btnScanDni != null) {
				btnScanDni.setEnabled(true);
				Theme.setImageViewEnabled(this,btnScanDni,true);
			}
		}
		else {
			efiltro.setEnabled(false);
			if (btnbuscar != null) {
				btnbuscar.setEnabled(false);
				Theme.setImageViewEnabled(this,btnbuscar,false);
			}
			if (btnScanDni != null) {
				btnScanDni.setEnabled(false);
				Theme.setImageViewEnabled(this,btnScanDni,false);
			}
		}

		// The read-only notice is shown on every call while readOnlyClient is set, whatever lockit
		// is.
		if (readOnlyClient)
			Utils.showMessage(getString(R.string.title_read_only_client),getString(R.string.title_ok),this);
	}

	private void addClientVehicle()
	{
		handlerAddClientMatricula = new SyncHandlerAddClientMatricula(this, this);
		handlerAddClientMatricula.setVat_Number(edni.getText().toString());
		handlerAddClientMatricula.setMatricula(ematricula.getText().toString().toUpperCase());
		handlerAddClientMatricula.setId_marca(brand_id);
		handlerAddClientMatricula.setModelo(emodelo.getText().toString());
		handlerAddClientMatricula.setId_modelo(model_id);
		handlerAddClientMatricula.setModtaller(emodtectaller.getText().toString());
		handlerAddClientMatricula.setBastidor(ebastidor.getText().toString().toUpperCase());
		handlerAddClientMatricula.setColor(ecolor.getText().toString());
		handlerAddClientMatricula.setObservaciones("");
		// The client id comes from handlerUpdateClient, so that handler must already exist when a
		// vehicle is added. A null handler throws here.
		handlerAddClientMatricula.setClient_id(handlerUpdateClient.getId());
		handlerAddClientMatricula.setFirstname(enombre.getText().toString());
		handlerAddClientMatricula.setLastname(eapellido1.getText().toString());
		handlerAddClientMatricula.setSecondlastname(eapellido2.getText().toString());
		handlerAddClientMatricula.setAddress(edireccion.getText().toString());
		handlerAddClientMatricula.setAddress_extension(eaddress_extension.getText().toString());
		handlerAddClientMatricula.setTelephone(etelefono.getText().toString());

		handlerAddClientMatricula.setCity(epoblacion.getText().toString());
		handlerAddClientMatricula.setState(eprovincia.getText().toString());

		// The country spinner must have a selection. A null item fails on the cast's first use,
		// and the same item is read three times for name, id and ISO code.
		handlerAddClientMatricula.setCountry(((Country) spCountry.getSelectedItem()).getCountryName());
		handlerAddClientMatricula.setCountryId(((Country) spCountry.getSelectedItem()).getId());
		handlerAddClientMatricula.setCountryIso(((Country) spCountry.getSelectedItem()).getIso());
		handlerAddClientMatricula.setMobile(ccpmovil.getFullNumberWithPlus());
		handlerAddClientMatricula.setMail(ecorreo1.getText().toString());
		handlerAddClientMatricula.setCompany(eempresa.getText().toString());
		handlerAddClientMatricula.setPostal_code(ecp.getText().toString());
		handlerAddClientMatricula.license_plate_date = license_plate_date;
		handlerAddClientMatricula.license_production_date = license_production_date;
		handlerAddClientMatricula.setWarrantyDate(warranty_date);
		handlerAddClientMatricula.setWarrantyExtensionDate(warranty_extension_date);
		handlerAddClientMatricula.setBirth_date(birth_date);
		handlerAddClientMatricula.setCodigo_motor(ecodigomotor.getText().toString());
		handlerAddClientMatricula.setModelYear(emodelyear.getText().toString());
		handlerAddClientMatricula.setExtras(extra_fields);
		handlerAddClientMatricula.lang = language_adapter.getItem(splang.getSelectedItemPosition()).getAbbrevation();
		// Checkbox states are sent as 1 or 0.
		handlerAddClientMatricula.send_commercial = (short) (bCheckedSendCommercial ? 1: 0);
		handlerAddClientMatricula.contact_method_mail = contact_method_mail;
		handlerAddClientMatricula.contact_method_telephone = contact_method_telephone;
		handlerAddClientMatricula.contact_method_sms = contact_method_sms;
		handlerAddClientMatricula.contact_method_postal_mail = contact_method_postal_mail;
		handlerAddClientMatricula.contact_method_whatsapp = contact_method_whatsapp;
		handlerAddClientMatricula.client_type = (short) client_type_adapter.getItem(spClientType.getSelectedItemPosition()).getId();
		handlerAddClientMatricula.client_comments = etClientComments.getText().toString();
		handlerAddClientMatricula.vehicle_comments = etVehicleComments.getText().toString();



		if (bCheckedFleet)
			handlerAddClientMatricula.setFleet(1);
		else
			handlerAddClientMatricula.setFleet(0);
		// id_matricula must hold a decimal number. A null, empty or non-numeric value throws
		// NumberFormatException here, before start() runs and before the progress dialog is shown.
		handlerAddClientMatricula.setIdMatricula(Long.parseLong(id_matricula));
		handlerAddClientMatricula.start();
		loading();
	}


	private void openTextRecognizerActivity(int REQUEST_SPEECH_RECOGNIZER) {

		try {

			// Only the first call launches the recognizer. openfirst is cleared before
			// startActivityForResult, so it stays false even when the launch throws, and later
			// calls do nothing until it is set true again.
			if (openfirst) {
				openfirst = false;
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, REQUEST_SPEECH_RECOGNIZER);
			}
		} catch (ActivityNotFoundException e) {
			// No speech recognizer installed: point the user to the Google app in the store
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.google.android.googlequicksearchbox"));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri
								.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"));
				startActivity(intent);
			}
		}

	}

	/**
	 * Builds a comma-separated list of the enabled contact-method names, in the order of
	 * contact_methods. Ids 1 to 5 map to mail, telephone, SMS, postal mail and WhatsApp, and a
	 * method counts only when its flag is exactly 1. Example: with mail=1 and sms=1, the list
	 * [1,2,3] gives "<name 1>,<name 3>". With no flags set, the field is cleared to an empty
	 * string. contact_methods must be non-null whenever eContactMethod exists.
	 */
	private void ProcessContactMethods()
	{
		if (eContactMethod!=null)
		{
			String temp = "";
			for (int i=0;i<contact_methods.size();i++)
			{
				ifs.ra.obj.ContactMethod sel_contactMethod = contact_methods.get(i);
				if (sel_contactMethod.getId()==1 && contact_method_mail==1)
				{
					// The comma is added only between names, so the result never starts or ends
					// with one.
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
				else if (sel_contactMethod.getId()==2 && contact_method_telephone==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
				else if (sel_contactMethod.getId()==3 && contact_method_sms==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
				else if (sel_contactMethod.getId()==4 && contact_method_postal_mail==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
				else if (sel_contactMethod.getId()==5 && contact_method_whatsapp==1)
				{
					if (!temp.isEmpty())
						temp+=",";
					temp+=sel_contactMethod.getName();
				}
			}

			eContactMethod.setText(temp.trim());
		}
	}


	private void loading() {
		new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		};
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.infocli));
	}

}
