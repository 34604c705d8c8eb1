package ifs.ra.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.CheckDealerType;

/**
 * Delivery signature that also takes the signer's data (name, document, mail, mobile), used by
 * DeliveryPreview when vehicle clients are off. It can be signed without the pad, with an
 * agreement number, where the mandatory-signature setting allows it. The result goes back under
 * request code 104: signature, nomfirma, dnifirma, mail, client_mobile, save_client_data,
 * agreement_number, vehicle_client_id, print_config, report_mail_config.
 */
public class DeliverySignatureNoClients extends DeliverySignature
{
	private String client_mobile = "";
	private int read_only_client = 0;
	private long branch_id = 0;

	protected EditText etNom;
	private EditText etDni, etEmail, etMobile, etAgreementNumber;
	private LinearLayout llAgreeementNumber;
	private ImageView chkNoSignature;

	@Override
	protected int getLayout()
	{
		return R.layout.delivery_signature_no_clients;
	}

	@Override
	protected void getBundle(Bundle b)
	{
		super.getBundle(b);
		// The starter sends the contact method as a short here.
		acceptance_contact_method = b.getShort("acceptance_contact_method");
		client_mobile = b.getString("client_mobile", "");
		read_only_client = b.getInt("read_only_client");
		branch_id = b.getLong("branch_id");
	}

	@Override
	protected void getViews()
	{
		etNom = (EditText) findViewById(R.id.etNom);
		etDni = (EditText) findViewById(R.id.etDni);
		etEmail = (EditText) findViewById(R.id.email);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etAgreementNumber = (EditText) findViewById(R.id.etAgreementNumber);
		llAgreeementNumber = (LinearLayout) findViewById(R.id.llAgreeementNumber);
		chkNoSignature = (ImageView) findViewById(R.id.chkNoSignature);

		etNom.setText(vNom);
		etDni.setText(vDni);
		etEmail.setText(vMail);
		etMobile.setText(client_mobile);
		Utils.setFilter(etDni, new InputFilter.AllCaps());

		// Paraguay and Panama label the document RUC; GB has no document field.
		TextView tvDni = (TextView) findViewById(R.id.tvDni);
		if (Globals.isParaguay() || Globals.isPanama()) tvDni.setText("RUC");
		else if (Globals.isGb())
		{
			tvDni.setVisibility(View.GONE);
			etDni.setVisibility(View.GONE);
		}

		if (read_only_client == 1)
		{
			etNom.setEnabled(false);
			etDni.setEnabled(false);
			etEmail.setEnabled(false);
			etMobile.setEnabled(false);
		}

		super.getViews();

		// Signing without the pad is offered only with mandatory-signature settings 0 and 2.
		RelativeLayout llNoSignature = (RelativeLayout) findViewById(R.id.llNoSignature);
		if (Globals.getvMandatorySignature() != 0 && Globals.getvMandatorySignature() != 2)
		{
			llNoSignature.setVisibility(View.GONE);
		}
		else
		{
			chkNoSignature.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bNoSignature = !bNoSignature;
					checkNoSignatureControl();
					checkEnable();
				}
			});
		}

		TextWatcher watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { checkEnable(); }
		};
		etNom.addTextChangedListener(watcher);
		etEmail.addTextChangedListener(watcher);
		etMobile.addTextChangedListener(watcher);
		etAgreementNumber.addTextChangedListener(watcher);
	}

	@Override
	protected void checkNoSignatureControl()
	{
		super.checkNoSignatureControl();
		checkControl(chkNoSignature, bNoSignature);
		llAgreeementNumber.setVisibility(bNoSignature ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needs a signer name, a valid or empty mail and a signature or its replacement. A VGF branch
	 * needs the agreement number when signing without the pad; a remote acceptance by mail (1, 3)
	 * needs a mail and by SMS (2, 3) a mobile.
	 */
	@Override
	protected void checkEnable()
	{
		if (etNom == null) return;

		String mail = etEmail.getText().toString();
		boolean enabled = (hasSigned || bNoSignature || acceptance_contact_method > 0)
				&& etNom.getText().toString().length() > 0
				&& (mail.length() == 0 || Utils.isEmailValid(mail));

		if (bNoSignature && CheckDealerType.Companion.IsVGF(this, branch_id) && etAgreementNumber.getText().toString().length() == 0)
			enabled = false;
		if ((acceptance_contact_method == 1 || acceptance_contact_method == 3) && mail.length() == 0)
			enabled = false;
		if ((acceptance_contact_method == 2 || acceptance_contact_method == 3) && etMobile.getText().toString().length() == 0)
			enabled = false;

		btncorrecto.setEnabled(enabled);
		Theme.setImageViewEnabled(this, btncorrecto, enabled);
	}

	/** A change to the mail, mobile or document asks whether to keep it on the client. */
	@Override
	protected void onAccept()
	{
		boolean changed = !etEmail.getText().toString().equalsIgnoreCase(vMail == null ? "" : vMail)
				|| !etMobile.getText().toString().equals(client_mobile)
				|| !etDni.getText().toString().equalsIgnoreCase(vDni == null ? "" : vDni);
		if (!changed || read_only_client == 1)
		{
			accept(false);
			return;
		}

		Utils.showTwoButtonsMessage(this, getString(R.string.title_save_data_to_client), getString(R.string.si),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						accept(true);
					}
				}, getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						accept(false);
					}
				}, false);
	}

	private void accept(boolean saveClientData)
	{
		Bundle b = new Bundle();
		b.putString("nomfirma", etNom.getText().toString());
		b.putString("dnifirma", etDni.getText().toString());
		b.putString("mail", etEmail.getText().toString());
		b.putString("client_mobile", etMobile.getText().toString());
		b.putBoolean("save_client_data", saveClientData);
		// Vehicle clients are off on this path, so no other client than the owner signs.
		b.putLong("vehicle_client_id", 0L);
		if (bNoSignature) b.putString("agreement_number", etAgreementNumber.getText().toString());
		doAccept(b);
	}
}
