/*
 * Collects a delivery signature together with print and mail choices and returns them as the
 * screen's result. onCreate fixes the order: the layout from getLayout(), then getBundle() reads
 * the extras, then getViews() wires the buttons, the pad and the options. Three fields gate the
 * accept button and decide whether the pad shows at all: hasSigned, bNoSignature and
 * acceptance_contact_method. The print and mail checkboxes edit printConfig, bPrint and
 * reportMailConfig in place. doAccept() copies them into the result. The protected methods are
 * hooks that subclasses override to swap the pad or add signer fields while keeping this flow.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.adapters.PrinterAdapter;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.ReportMailConfig;

import java.io.ByteArrayOutputStream;

/**
 * Delivery signature on the plain drawing pad (DrawLineCanvas), used by DeliveryPreview when the
 * Renreria pad is off. Besides the signature it sets the print and mail options of the delivery
 * report. The result goes back under request code 1: signature (Base64 PNG), print, print_config,
 * report_mail_config, acceptance_contact_method.
 */
public class DeliverySignature extends BaseActivity
{
	/**
	 * These three are copied from the extras and may be null, since getString returns null for a
	 * missing key.
	 */
	protected String vMail = "";
	protected String vDni = "";
	protected String vNom = "";
	/**
	 * Null when the caller sends no print_config, which hides printing altogether.
	 */
	protected PrintConfig printConfig = null;
	protected ReportMailConfig reportMailConfig = new ReportMailConfig();
	/**
	 * Starts as printConfig's print flag and is forced off when there are no printers. doAccept
	 * writes it back into printConfig.
	 */
	protected boolean bPrint = false;
	protected boolean bNoSignature = false;
	/**
	 * Set by any pad touch and cleared by the clear button; both enabling and capture depend on
	 * it.
	 */
	protected boolean hasSigned = false;
	/**
	 * 0 means acceptance by signing on the pad; any positive value means remote acceptance, which
	 * hides the pad.
	 */
	protected int acceptance_contact_method = 0;
	protected long owner_id = 0;
	protected long vehicle_id = 0;

	protected ImageView btncorrecto, btnlimpiar, btnCloseDialog, ckPrint, ckMail;
	protected TextView tvDialogTitle, tvNoSignatureText;
	protected RelativeLayout rlSignature;
	protected LinearLayout llPrintConfig, llMailConfig;
	/**
	 * Stays empty here; doAccept adds a certification key only once a subclass fills it.
	 */
	protected String signatureCertification = "";

	private DrawLineCanvas dlcFirma;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Only the close and accept buttons end the screen, each with a result.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before getViews(), which looks up views by id.
		setContentView(getLayout());

		// Extras are required; getBundle reads from b without a null check.
		getBundle(getIntent().getExtras());
		// The views come after the bundle because their visibility and enabled state reflect the
		// extras' values.
		getViews();
	}

	/**
	 * Subclasses return another layout, which must still carry every id that getViews() looks up.
	 */
	protected int getLayout()
	{
		return R.layout.delivery_signature;
	}

	protected void getBundle(Bundle b)
	{
		vMail = b.getString("MAIL");
		vDni = b.getString("DNI");
		vNom = b.getString("NOM");
		// getParcelable returns null when the key is absent; printConfig is checked for null
		// wherever it is used.
		printConfig = b.getParcelable("print_config");
		owner_id = b.getLong("owner_id");
		vehicle_id = b.getLong("vehicle_id");
		bNoSignature = b.getBoolean("no_signature");
		acceptance_contact_method = b.getInt("acceptance_contact_method");

		// The mail flags start from the caller's configuration; the checkboxes edit this copy.
		CarMailConfig carMailConfig = b.getParcelable("car_mail_config");
		if (carMailConfig != null)
		{
			reportMailConfig.setClient(carMailConfig.getClient());
			reportMailConfig.setAdvisor(carMailConfig.getAdvisor());
			reportMailConfig.setWarehouse(carMailConfig.getWarehouse());
		}

		// Only 1 counts as printing, e.g. a print value of 2 leaves bPrint false.
		if (printConfig != null) bPrint = printConfig.getPrint() == 1;
	}

	protected void getViews()
	{
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setText(getString(R.string.title_delivery_signature));
		tvNoSignatureText = (TextView) findViewById(R.id.tvNoSignatureText);
		rlSignature = (RelativeLayout) findViewById(R.id.rlSignature);

		btnlimpiar = (ImageView) findViewById(R.id.btnlimpiar);
		btnlimpiar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearPad();
				hasSigned = false;
				Theme.setImageViewEnabled(DeliverySignature.this, btnlimpiar, false);
				checkEnable();
			}
		});
		// Clearing is unavailable until the first touch enables it.
		Theme.setImageViewEnabled(this, btnlimpiar, false);

		btncorrecto = (ImageView) findViewById(R.id.btncorrecto);
		btncorrecto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAccept();
			}
		});

		btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling still returns a bundle, with status cancel, so the caller can tell it
				// from a completed signature.
				Bundle b = new Bundle();
				b.putString("status", "cancel");
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

		// A subclass hook, so a different pad can be set up without changing the rest of this
		// wiring.
		setupPad();
		loadPrintAndMailOptions();

		findViewById(R.id.clDialogTitlebar).setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

		// Both calls rely on btncorrecto and the layouts found above, so they must run last.
		checkNoSignatureControl();
		checkEnable();
	}

	/** The pad marks the screen as signed on its first touch; the touch still draws. */
	protected void setupPad()
	{
		dlcFirma = (DrawLineCanvas) findViewById(R.id.dlcFirma);
		dlcFirma.asignarlinea(Color.BLACK);
		dlcFirma.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				onPadTouched();
				return false;
			}
		});
	}

	/**
	 * Runs on every touch, not just the first; repeating it only sets the same state again.
	 */
	protected void onPadTouched()
	{
		hasSigned = true;
		Theme.setImageViewEnabled(this, btnlimpiar, true);
		checkEnable();
	}

	/**
	 * Resets the canvas flag and contents, then redraws, so captureSignature sees nothing drawn
	 * until the next stroke.
	 */
	protected void clearPad()
	{
		dlcFirma.pintado = false;
		if (dlcFirma.b != null) dlcFirma.b.eraseColor(Color.TRANSPARENT);
		dlcFirma.asignarlinea(Color.BLACK);
		dlcFirma.invalidate();
	}

	/** Returns the drawn signature as a Base64 PNG, or "" when nothing was drawn. */
	protected String captureSignature()
	{
		// Every one of the three checks must pass; touching the pad without leaving a stroke still
		// returns "".
		if (!hasSigned || !dlcFirma.pintado || dlcFirma.b == null) return "";

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect here.
		dlcFirma.b.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Base64.DEFAULT breaks the output into lines, so callers receive multi-line text.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Subclasses override this to add signer fields or a confirmation step before doAccept.
	 */
	protected void onAccept()
	{
		doAccept(new Bundle());
	}

	/** Adds the common result keys to b and finishes with RESULT_OK. */
	protected void doAccept(Bundle b)
	{
		b.putString("status", "done");
		b.putBoolean("print", bPrint);
		b.putInt("acceptance_contact_method", acceptance_contact_method);
		// Keeps the returned config in step with the toggle, e.g. switching printing off stores 0.
		if (printConfig != null) printConfig.setPrint(bPrint ? 1 : 0);
		b.putParcelable("print_config", printConfig);
		b.putParcelable("report_mail_config", reportMailConfig);

		// The signature counts only when the pad is the acceptance itself.
		if (!bNoSignature && acceptance_contact_method == 0)
		{
			String signature = captureSignature();
			// An empty capture adds no signature key at all, rather than an empty string.
			if (signature.length() > 0)
			{
				b.putString("signature", signature);
				if (signatureCertification.length() > 0) b.putString("certification", signatureCertification);
			}
		}

		Intent intent = new Intent();
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected void checkEnable()
	{
		// With method 2 the button is enabled without any touch; with method 0 and no opt-out, a
		// touch is needed.
		boolean enabled = hasSigned || bNoSignature || acceptance_contact_method > 0;
		btncorrecto.setEnabled(enabled);
		Theme.setImageViewEnabled(this, btncorrecto, enabled);
	}

	/** Without a signature, or with a remote acceptance, the pad is replaced by a message. */
	protected void checkNoSignatureControl()
	{
		boolean noPad = bNoSignature || acceptance_contact_method > 0;
		rlSignature.setVisibility(noPad ? View.GONE : View.VISIBLE);
		tvNoSignatureText.setVisibility(noPad ? View.VISIBLE : View.GONE);
		// The message depends on the reason: remote acceptance gets one text, opting out of the
		// signature gets the other.
		tvNoSignatureText.setText(getString(acceptance_contact_method > 0
				? R.string.title_delivery_acceptance_no_signature : R.string.title_signature_no_signature_message));
	}

	private void loadPrintAndMailOptions()
	{
		ckPrint = (ImageView) findViewById(R.id.ckPrint);
		ckMail = (ImageView) findViewById(R.id.ckMail);
		ckMail.setImageResource(R.drawable.mail);
		Theme.setImageViewEnabled(this, ckMail, true);
		llPrintConfig = (LinearLayout) findViewById(R.id.llPrintConfig);
		llMailConfig = (LinearLayout) findViewById(R.id.llMailConfig);
		// The mail options start collapsed; the mail icon toggles them.
		llMailConfig.setVisibility(View.GONE);

		// Without printers there is nothing to print on, so printing is off and its icon hidden.
		if (printConfig == null || printConfig.getPrinters() == null || printConfig.getPrinters().size() == 0)
		{
			bPrint = false;
			ckPrint.setVisibility(View.GONE);
		}
		else
		{
			final Spinner spClientPrinter = (Spinner) findViewById(R.id.spClientPrinter);
			final Spinner spAdvisorPrinter = (Spinner) findViewById(R.id.spAdvisorPrinter);
			// Each spinner opens on its stored printer.
			loadPrinters(spClientPrinter, printConfig.getClient_printer_id());
			loadPrinters(spAdvisorPrinter, printConfig.getAdvisor_printer_id());
			AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the printers list directly, which holds because
					// loadPrinters adds the printers in list order.
					long printerId = printConfig.getPrinters().get(position).getId();
					if (parent == spClientPrinter) printConfig.setClient_printer_id(printerId);
					else printConfig.setAdvisor_printer_id(printerId);
				}

				public void onNothingSelected(AdapterView<?> parent) {}
			};
			spClientPrinter.setOnItemSelectedListener(listener);
			spAdvisorPrinter.setOnItemSelectedListener(listener);

			final ImageView chkPrintClient = (ImageView) findViewById(R.id.chkPrintClient);
			final ImageView chkPrintAdvisor = (ImageView) findViewById(R.id.chkPrintAdvisor);
			checkControl(chkPrintClient, printConfig.getPrint_client() == 1);
			checkControl(chkPrintAdvisor, printConfig.getPrint_advisor() == 1);
			View.OnClickListener printCopies = new View.OnClickListener() {
				public void onClick(View v) {
					if (v == chkPrintClient)
					{
						// Toggles between 0 and 1; any stored value other than 1 becomes 1.
						printConfig.setPrint_client(printConfig.getPrint_client() == 1 ? 0 : 1);
						checkControl(chkPrintClient, printConfig.getPrint_client() == 1);
					}
					else
					{
						printConfig.setPrint_advisor(printConfig.getPrint_advisor() == 1 ? 0 : 1);
						checkControl(chkPrintAdvisor, printConfig.getPrint_advisor() == 1);
					}
				}
			};
			chkPrintClient.setOnClickListener(printCopies);
			chkPrintAdvisor.setOnClickListener(printCopies);

			ckPrint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bPrint = !bPrint;
					checkPrintControl();
				}
			});
		}
		// Runs in both branches, so the icon and the options panel always match bPrint.
		checkPrintControl();

		ckMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				llMailConfig.setVisibility(llMailConfig.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		final ImageView chkMailClient = (ImageView) findViewById(R.id.chkMailClient);
		final ImageView chkMailAdvisor = (ImageView) findViewById(R.id.chkMailAdvisor);
		final ImageView chkMailWarehouse = (ImageView) findViewById(R.id.chkMailWarehouse);
		checkControl(chkMailClient, reportMailConfig.getClient() == 1);
		checkControl(chkMailAdvisor, reportMailConfig.getAdvisor() == 1);
		checkControl(chkMailWarehouse, reportMailConfig.getWarehouse() == 1);
		View.OnClickListener mailCopies = new View.OnClickListener() {
			public void onClick(View v) {
				// One listener serves all three checkboxes; anything that is neither the client
				// nor the advisor box is treated as the warehouse box.
				if (v == chkMailClient)
				{
					reportMailConfig.setClient(reportMailConfig.getClient() == 1 ? 0 : 1);
					checkControl(chkMailClient, reportMailConfig.getClient() == 1);
				}
				else if (v == chkMailAdvisor)
				{
					reportMailConfig.setAdvisor(reportMailConfig.getAdvisor() == 1 ? 0 : 1);
					checkControl(chkMailAdvisor, reportMailConfig.getAdvisor() == 1);
				}
				else
				{
					reportMailConfig.setWarehouse(reportMailConfig.getWarehouse() == 1 ? 0 : 1);
					checkControl(chkMailWarehouse, reportMailConfig.getWarehouse() == 1);
				}
			}
		};
		chkMailClient.setOnClickListener(mailCopies);
		chkMailAdvisor.setOnClickListener(mailCopies);
		chkMailWarehouse.setOnClickListener(mailCopies);
	}

	private void loadPrinters(Spinner spinner, long selectedId)
	{
		PrinterAdapter adapter = new PrinterAdapter(this);
		int selected = 0;
		// When selectedId is not in the list, position 0 stays selected.
		for (int i = 0; i < printConfig.getPrinters().size(); i++)
		{
			adapter.add(printConfig.getPrinters().get(i));
			if (printConfig.getPrinters().get(i).getId() == selectedId) selected = i;
		}
		adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
	}

	/** The printer options are shown only while printing is on. */
	private void checkPrintControl()
	{
		// Only the icon and the panel change; bPrint itself is changed by the callers.
		ckPrint.setImageResource(bPrint ? R.drawable.print_ok : R.drawable.print);
		Theme.setImageViewEnabled(this, ckPrint, true);
		llPrintConfig.setVisibility(bPrint ? View.VISIBLE : View.GONE);
	}

	protected void checkControl(ImageView check, boolean checked)
	{
		check.setImageResource(checked ? R.drawable.checkbox_checked : R.drawable.checkbox);
		Theme.setImageViewEnabled(this, check, true);
	}

	/**
	 * super is not called, so the back key does nothing here.
	 */
	@Override
	public void onBackPressed()
	{
		// The screen is left through its own buttons only.
	}
}
