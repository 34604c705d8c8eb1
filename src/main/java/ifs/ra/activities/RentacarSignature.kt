/*
 * Collects a customer's signature, or a choice to go without one, for a rental pickup or dropoff,
 * along with ID, name, email and mobile, and returns them to the calling activity as an intent
 * result. onCreate reads the intent extras, places a drawing view inside the content layout, and
 * wires text watchers and checkboxes that all lead into checkEnable, which decides whether the
 * accept button is active. The print and mail panels flip flags in printConfig and
 * reportMailConfig, and both are passed back on accept. When vehicle clients are enabled, a sync
 * handler fetches the vehicle's clients into a spinner, and choosing one fills the fields.
 * doAccept snapshots the content layout into a bitmap, PNG-encodes it as Base64 and finishes with
 * RESULT_OK.
 */
package ifs.ra.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import ifs.ra.Globals
import ifs.ra.R
import ifs.ra.Theme
import ifs.ra.Utils
import ifs.ra.adapters.PrinterAdapter
import ifs.ra.adapters.VehicleClientAdapter
import ifs.ra.obj.CarMailConfig
import ifs.ra.obj.CheckDealerType
import ifs.ra.obj.Dni
import ifs.ra.obj.FieldDefinition
import ifs.ra.obj.PrintConfig
import ifs.ra.obj.Printer
import ifs.ra.obj.ReportMailConfig
import ifs.ra.sync.SyncHandler
import ifs.ra.sync.SyncHandlerDelegate
import ifs.ra.sync.SyncHandlerGetVehicleClients

import java.io.ByteArrayOutputStream

import kotlin.math.max
import kotlin.math.min

class RentacarSignature : BaseActivity(), SyncHandlerDelegate {
	/**
	 * Drawing pad added into mContent in onCreate. It must exist before checkEnable runs, because
	 * checkEnable reads its hasSigned flag.
	 */
	private lateinit var mfirma_view: firma_view
	private val btnCloseDialog by lazy { findViewById<ImageView>(R.id.btnCloseDialog) }
	private val tvDialogTitle by lazy { findViewById<TextView>(R.id.tvDialogTitle) }
	private val mContent by lazy { findViewById<ConstraintLayout>(R.id.linearLayout) }
	private val clSignature by lazy { findViewById<ConstraintLayout>(R.id.rlSignature) }
	private val btncorrecto by lazy { findViewById<ImageView>(R.id.btncorrecto) }
	private val btnlimpiar by lazy { findViewById<ImageView>(R.id.btnlimpiar) }
	private val btnEditClient by lazy { findViewById<ImageView>(R.id.btnEditClient) }
	private val btnAddClient by lazy { findViewById<ImageView>(R.id.btnAddClient) }
	private val btnlogo by lazy { findViewById<ImageView>(R.id.btnlogo) }
	/**
	 * Whether printing is requested. It starts as printConfig.print == 1, ckPrint toggles it, and
	 * doAccept writes it back into printConfig.print and the "print" extra.
	 */
	private var bPrint = false
	/**
	 * Set by the save-to-client dialog on accept and returned as "save_client_data". It stays
	 * false when no data changed or the user is a rentacar user.
	 */
	private var bSaveClientData = false
	/**
	 * Snapshot of the content layout. It is created on the first save at mContent's size and
	 * reused after that. While it is null, doAccept sends the agreement number instead of a
	 * signature.
	 */
	private var mBitmap: Bitmap? = null
	private lateinit var mView: View
	private var printConfig: PrintConfig? = null
	private var carMailConfig: CarMailConfig? = null
	private var vehicle_id: Long = 0
	private var client_id: Long = 0
	private var owner_id: Long = 0
	/**
	 * Passed to Dni.verifyDni when the ID is checked.
	 */
	private var client_type: Short = 0
	private var receptionAceptanceTv: TextView? = null
	/**
	 * 0 means a drawn signature. Any positive value hides the pad. In checkEnable, 1 or 3 also
	 * require a valid non-empty email, and 2 or 3 require a valid mobile.
	 */
	private var acceptance_contact_method: Short = 0
	/**
	 * The recipient flags actually returned. They are copied from carMailConfig in onCreate, the
	 * mail checkboxes toggle them, and they go back as "report_mail_config".
	 */
	private var reportMailConfig: ReportMailConfig? = ReportMailConfig()
	private val tvNom by lazy { findViewById<TextView>(R.id.tvNom) }
	private val etNom by lazy { findViewById<EditText>(R.id.etNom) }
	private val tvAgreementNumber by lazy { findViewById<TextView>(R.id.tvAgreementNumber) }
	private val etAgreementNumber by lazy { findViewById<EditText>(R.id.etAgreementNumber) }
	private val chkNoSignature by lazy { findViewById<ImageView>(R.id.chkNoSignature) }
	private var bNoSignature = false
	private val ckPrint by lazy { findViewById<ImageView>(R.id.ckPrint) }
	private val ckMail by lazy { findViewById<ImageView>(R.id.ckMail) }
	private val tvNoSignature by lazy { findViewById<TextView>(R.id.tvNoSignatureText) }
	private val tvClient by lazy { findViewById<TextView>(R.id.tvClient) }
	private val spClients by lazy { findViewById<Spinner>(R.id.spClients) }
	private val tvDni by lazy { findViewById<TextView>(R.id.tvDni) }
	private val etDni by lazy { findViewById<EditText>(R.id.etDni) }
	private val tvEmail by lazy { findViewById<TextView>(R.id.tvEmail) }
	private val etEmail by lazy { findViewById<EditText>(R.id.etEmail) }
	private val tvMobile by lazy { findViewById<TextView>(R.id.tvMobile) }
	private val etMobile by lazy { findViewById<EditText>(R.id.etMobile) }
	private val ccpMobile by lazy { findViewById<CountryCodePicker>(R.id.ccpMobile) }
	private val btnMailOptions by lazy { findViewById<Button>(R.id.btnMailOptions) }
	private val chkMailClient by lazy { findViewById<ImageView>(R.id.chkMailClient) }
	private val chkMailAdvisor by lazy { findViewById<ImageView>(R.id.chkMailAdvisor) }
	private val chkMailWarehouse by lazy { findViewById<ImageView>(R.id.chkMailWarehouse) }
	private val tvMailClient by lazy { findViewById<TextView>(R.id.tvMailClient) }
	private val tvMailAdvisor by lazy { findViewById<TextView>(R.id.tvMailAdvisor) }
	private val tvMailWharehouse by lazy { findViewById<TextView>(R.id.tvMailWharehouse) }
	private val btnPrintOptions by lazy { findViewById<Button>(R.id.btnPrintOptions) }
	private val chkPrintClient by lazy { findViewById<ImageView>(R.id.chkPrintClient) }
	private val chkPrintAdvisor by lazy { findViewById<ImageView>(R.id.chkPrintAdvisor) }
	private val chkPrintWarehouse by lazy { findViewById<ImageView>(R.id.chkPrintWarehouse) }
	private val tvPrintClient by lazy { findViewById<TextView>(R.id.tvPrintClient) }
	private val tvPrintAdvisor by lazy { findViewById<TextView>(R.id.tvPrintAdvisor) }
	private val tvPrintWarehouse by lazy { findViewById<TextView>(R.id.tvPrintWarehouse) }
	private val spClientPrinter by lazy { findViewById<Spinner>(R.id.spClientPrinter) }
	private val spAdvisorPrinter by lazy { findViewById<Spinner>(R.id.spAdvisorPrinter) }
	private val spWarehousePrinter by lazy { findViewById<Spinner>(R.id.spWarehousePrinter) }
	/**
	 * vMail, vDni, vNom and client_mobile are the baseline values that dataHasChanged compares the
	 * fields against. loadClientData overwrites them, so a freshly picked client counts as
	 * unchanged.
	 */
	private var vMail = ""
	private var vDni = ""
	private var vNom = ""
	private var client_mobile = ""
	private var rentacar_type: Short = 0
	private var user_rentacar = false
	/**
	 * These two flags mirror whether the print and mail panels are open. Only the matching
	 * SetVisibility methods update them.
	 */
	private var isPrinterConfigVisible = false
	private var isMailConfigVisible = false
	/**
	 * Views tagged "horizontal_line" under clMain, painted in the brand color. They must be
	 * gathered before setBrandColor, which dereferences this list with !!.
	 */
	private var hlviews: ArrayList<View>? = null
	/**
	 * A value of 1 disables the four client fields at the end of onCreate.
	 */
	private var read_only_client = 0
	private var branch_id: Long = 0
	private val tvNoSignatureText by lazy { findViewById<TextView>(R.id.tvNoSignatureText) }
	private var vehicle_client_adapter: VehicleClientAdapter? = null
	private var clDialogTitlebar: RelativeLayout? = null
	/**
	 * The client fetch in flight, used in syncDone to recognise which handler finished. It is
	 * cleared once that handler reports back.
	 */
	private var handlerGetVehicleClients: SyncHandlerGetVehicleClients? = null
	/**
	 * Null until a fetch returns a non-empty list. It is reset to null after the client screen
	 * returns, so the list is fetched again.
	 */
	private var clients: ArrayList<ifs.ra.obj.Client>? = null
	/**
	 * When nonzero, it takes precedence over client_id in choosing the initial spinner row.
	 */
	private var driver_client_id: Long = 0

	/**
	 * Builds the whole dialog from the intent extras. Order matters here: the pad is created
	 * before any listener can call checkEnable, hlviews is filled before setBrandColor, and
	 * user_rentacar is read before setClientsSpinner. The last calls recompute the acceptance mode
	 * and the accept button.
	 */
	public override fun onCreate(savedInstanceState: Bundle?) {
		setFinishOnTouchOutside(false)
		super.onCreate(savedInstanceState)
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.rentacar_signature)
		val context = this
		// The activity needs extras; an intent without them throws here.
		val extras = intent.extras!!
		acceptance_contact_method = extras.getShort("acceptance_contact_method")
		// A missing email leaves the field empty. A missing DNI or name key gives the text "null"
		// through toString(), and that text then fills the field.
		vMail = extras.getString("MAIL") ?: ""
		vDni = extras.getString("DNI").toString()
		vNom = extras.getString("NOM").toString()
		// May be absent. A null printConfig, or one with no printers, hides all print controls
		// below.
		printConfig = extras.getParcelable("print_config")
		if (intent.hasExtra("car_mail_config")) {
			carMailConfig = extras.getParcelable("car_mail_config")
		}
		vehicle_id = extras.getLong("vehicle_id")
		client_id = extras.getLong("client_id")
		owner_id = extras.getLong("owner_id")
		client_type = extras.getShort("client_type")
		client_mobile = extras.getString("client_mobile").toString()
		rentacar_type = extras.getShort("rentacar_type")
		read_only_client = extras.getInt("read_only_client")
		branch_id = extras.getLong("branch_id")
		driver_client_id = extras.getLong("driver_client_id")
		if (printConfig != null) {
			bPrint = printConfig!!.print == 1
		}
		// The flags are copied, so the mail checkboxes later change reportMailConfig while
		// carMailConfig only provides their initial images.
		if (carMailConfig != null) {
			reportMailConfig!!.client = carMailConfig!!.client
			reportMailConfig!!.advisor = carMailConfig!!.advisor
			reportMailConfig!!.warehouse = carMailConfig!!.warehouse
		}
		mContent.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
		mfirma_view = firma_view(context, null)
		mfirma_view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
		// The pad fills the content layout, and doAccept later snapshots that whole layout through
		// mView.
		mContent.addView(mfirma_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		// Paraguay and Panama relabel the ID field as "RUC"; GB hides the ID field and its label.
		if (Globals.isParaguay() || Globals.isPanama()) {
			tvDni.text = "RUC"
		} else if (Globals.isGb()) {
			etDni.visibility = View.GONE
			tvDni.visibility = View.GONE
		}
		etDni.setText(vDni)
		etNom.setText(vNom)
		etEmail.setText(vMail)
		// Accept starts disabled and becomes enabled only through checkEnable or a touch on the
		// pad.
		btncorrecto.isEnabled = false
		etDni.setSingleLine(true)
		Utils.setFilter(etDni, InputFilter.AllCaps())
		etNom.setSingleLine(true)
		etEmail.setSingleLine(true)
		etMobile.setSingleLine(true)
		// The picker is bound to the mobile field and reset to the configured country before the
		// stored number is applied, so validation uses that number's own prefix.
		ccpMobile.registerPhoneNumberTextView(etMobile)
		ccpMobile.setDefaultCountryUsingNameCode(Globals.getvCountry())
		ccpMobile.resetToDefaultCountry()
		ccpMobile.fullNumber = client_mobile
		ckPrint.setImageResource(R.drawable.print)
		ckMail.setImageResource(R.drawable.mail)
		mView = mContent
		Theme.setImageViewEnabled(context, btnlimpiar, false)
		if (rentacar_type.toInt() == 0) {
			tvDialogTitle.text = getString(R.string.title_rentacar_signature_pickup)
		} else {
			tvDialogTitle.text = getString(R.string.title_rentacar_signature_dropoff)
		}
		clDialogTitlebar = findViewById<RelativeLayout>(R.id.include3)
		// Clearing empties the pad and greys out both accept and clear. Accept stays off until the
		// next touch or text edit runs checkEnable again.
		btnlimpiar.setOnClickListener {
			mfirma_view.clear()
			btncorrecto.isEnabled = false
			Theme.setImageViewEnabled(context, btncorrecto, false)
			Theme.setImageViewEnabled(context, btnlimpiar, false)
		}
		btncorrecto.setOnClickListener {
			// When email, mobile or ID differs from the baseline and the user is not a rentacar
			// user, the user is asked whether to save to the client. "Yes" requires an empty or
			// valid mobile and a valid document, otherwise the dialog just closes or shows an
			// error. "No" accepts without saving. Otherwise the dialog accepts at once.
			if (dataHasChanged() && !user_rentacar) {
				Utils.showTwoButtonsMessage(context, getString(R.string.title_save_data_to_client_rentacar), getString(R.string.si), DialogInterface.OnClickListener { dialog, which ->
					dialog.cancel()
					if (etMobile.text.toString().isEmpty() || ccpMobile.isValid) {
						if (!isDocumentValid()) {
							return@OnClickListener
						}
						bSaveClientData = true
						doAccept()
					} else {
						Utils.showMessage(getString(R.string.title_wrong_mobile), getString(R.string.title_ok), context)
					}
				}, getString(R.string.no), DialogInterface.OnClickListener { dialog, which ->
					dialog.cancel()
					bSaveClientData = false
					doAccept()
				}, false)
			} else {
				doAccept()
			}
		}
		// Closing returns RESULT_CANCELED with status "cancel" and no field data.
		btnCloseDialog.setOnClickListener {
			val bundle = Bundle()
			bundle.putString("status", "cancel")
			val intent = Intent()
			intent.putExtras(bundle)
			setResult(RESULT_CANCELED, intent)
			finish()
		}
		// Each field watcher re-runs checkEnable after every edit, so the button tracks the
		// current text.
		etDni.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {
				checkEnable()
			}

			override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
			override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
		})
		etNom.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {
				checkEnable()
			}

			override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
			override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
		})
		etEmail.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {
				checkEnable()
			}

			override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
			override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
		})
		// The mobile watcher also recolors the number red or black before the enable check.
		etMobile.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {
				checkMobile()
				checkEnable()
			}

			override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
			override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
		})
		// Toggling print updates its icon, shows or hides the options button, and closes the panel
		// when printing is turned off.
		ckPrint.setOnClickListener {
			bPrint = !bPrint
			checkPrintControl(bPrint)
		}
		printerConfigSetVisibility(View.GONE)
		val drawables = btnPrintOptions.compoundDrawables
		// Index 2 of compoundDrawables is the end-side arrow; it is tinted with the secondary
		// color.
		drawables[2]?.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
		btnPrintOptions.setOnClickListener {
			if (isPrinterConfigVisible) {
				printerConfigSetVisibility(View.GONE)
			} else {
				printerConfigSetVisibility(View.VISIBLE)
			}
			closeMailOptions()
			checkPrintOptionsButton()
		}
		// Without printers the print icon is hidden, printing is forced off, and the mail icon's
		// margins are cleared.
		if (printConfig != null && printConfig!!.printers != null && printConfig!!.printers.size > 0) {
			ckPrint.visibility = View.VISIBLE
		} else {
			bPrint = false
			ckPrint.visibility = View.GONE
			checkPrintControl(false)
			val params = ckMail.layoutParams as ConstraintLayout.LayoutParams
			params.setMargins(0, 0, 0, 0)
			ckMail.layoutParams = params
		}
		// With printers, three spinners (client, advisor, warehouse) each get their own adapter
		// over the same printer list in the same order.
		if (printConfig == null || printConfig!!.printers == null || printConfig!!.printers.size <= 0) {
			checkPrintControl(false)
		} else {
			checkPrintControl(printConfig!!.print == 1)
			val printerAdapter = PrinterAdapter(context)
			printerAdapter.setNotifyOnChange(true)
			printerAdapter.clear()
			val sPrinterSize = printConfig!!.printers.size
			var i = 0
			while (i < sPrinterSize) {
				printerAdapter.add(printConfig!!.printers[i])
				i++
			}
			printerAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
			spClientPrinter.adapter = printerAdapter
			spClientPrinter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
				// The adapter keeps the printers' order, so pos indexes printConfig.printers
				// directly and the chosen printer's id is stored for the client role.
				override fun onItemSelected(parent: AdapterView<*>?, v: View, pos: Int, id: Long) {
					if (printConfig!!.printers.size > 0) {
						printConfig!!.client_printer_id = (printConfig!!.printers[pos] as Printer).id
					}
				}

				override fun onNothingSelected(parent: AdapterView<*>?) {}
			}
			// The stored id picks the starting row. An id not in the list falls back to row 0
			// through getPrinterPosition.
			spClientPrinter.setSelection(getPrinterPosition(printConfig!!.client_printer_id))
			val printerAdapter2 = PrinterAdapter(context)
			printerAdapter2.setNotifyOnChange(true)
			printerAdapter2.clear()
			val sPrinterSize2 = printConfig!!.printers.size
			var j = 0
			while (j < sPrinterSize2) {
				printerAdapter2.add(printConfig!!.printers[j])
				j++
			}
			printerAdapter2.setDropDownViewResource(R.layout.main_spinner_dropdown_item_small)
			spAdvisorPrinter.adapter = printerAdapter2
			spAdvisorPrinter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
				override fun onItemSelected(parent: AdapterView<*>?, v: View, pos: Int, id: Long) {
					if (printConfig!!.printers.size > 0) {
						printConfig!!.advisor_printer_id = (printConfig!!.printers[pos] as Printer).id
					}
				}

				override fun onNothingSelected(parent: AdapterView<*>?) {}
			}
			spAdvisorPrinter.setSelection(getPrinterPosition(printConfig!!.advisor_printer_id))
			val printerAdapter3 = PrinterAdapter(context)
			printerAdapter3.setNotifyOnChange(true)
			printerAdapter3.clear()
			val sPrinterSize3 = printConfig!!.printers.size
			var k = 0
			while (k < sPrinterSize3) {
				printerAdapter3.add(printConfig!!.printers[k])
				k++
			}
			printerAdapter3.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
			spWarehousePrinter.adapter = printerAdapter3
			spWarehousePrinter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
				override fun onItemSelected(parent: AdapterView<*>?, v: View, pos: Int, id: Long) {
					if (printConfig!!.printers.size > 0) {
						printConfig!!.warehouse_printer_id = (printConfig!!.printers[pos] as Printer).id
					}
				}

				override fun onNothingSelected(parent: AdapterView<*>?) {}
			}
			spWarehousePrinter.setSelection(getPrinterPosition(printConfig!!.warehouse_printer_id))
			// Each role checkbox flips its printConfig flag between 0 and 1 and redraws to match.
			val chkPrint1 = findViewById<View>(R.id.chkPrintClient) as ImageView
			checkControl(chkPrint1, printConfig!!.print_client == 1)
			chkPrint1.setOnClickListener {
				printConfig!!.print_client = if (printConfig!!.print_client == 1) 0 else 1
				checkControl(chkPrint1, printConfig!!.print_client == 1)
			}
			val chkPrint2 = findViewById<View>(R.id.chkPrintAdvisor) as ImageView
			checkControl(chkPrint2, printConfig!!.print_advisor == 1)
			chkPrint2.setOnClickListener {
				printConfig!!.print_advisor = if (printConfig!!.print_advisor == 1) 0 else 1
				checkControl(chkPrint2, printConfig!!.print_advisor == 1)
			}
			val chkPrint3 = findViewById<View>(R.id.chkPrintWarehouse) as ImageView
			checkControl(chkPrint3, printConfig!!.print_warehouse == 1)
			chkPrint3.setOnClickListener {
				printConfig!!.print_warehouse = if (printConfig!!.print_warehouse == 1) 0 else 1
				checkControl(chkPrint3, printConfig!!.print_warehouse == 1)
			}
		}
		// The mail panel starts closed, and opening either panel closes the other.
		mailConfigSetVisibility(View.GONE)
		val drawables2 = btnMailOptions.compoundDrawables
		drawables2[2]?.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
		btnMailOptions.setOnClickListener {
			if (isMailConfigVisible) {
				mailConfigSetVisibility(View.GONE)
			} else {
				mailConfigSetVisibility(View.VISIBLE)
			}
			closePrintOptions()
			checkMailOptionsButton()
		}
		// The mail checkboxes show carMailConfig's flags when it exists; clicks toggle
		// reportMailConfig.
		Theme.setImageViewEnabled(context, chkMailClient, true)
		Theme.setImageViewEnabled(context, chkMailAdvisor, true)
		Theme.setImageViewEnabled(context, chkMailWarehouse, true)
		if (carMailConfig != null) {
			checkControl(chkMailClient, carMailConfig!!.client == 1)
		}
		chkMailClient.setOnClickListener {
			if (reportMailConfig != null) {
				reportMailConfig!!.client = if (reportMailConfig!!.client == 1) 0 else 1
				checkControl(chkMailClient, reportMailConfig!!.client == 1)
			}
		}
		if (carMailConfig != null) {
			checkControl(chkMailAdvisor, carMailConfig!!.advisor == 1)
		}
		chkMailAdvisor.setOnClickListener {
			if (reportMailConfig != null) {
				reportMailConfig!!.advisor = if (reportMailConfig!!.advisor == 1) 0 else 1
				checkControl(chkMailAdvisor, reportMailConfig!!.advisor == 1)
			}
		}
		if (carMailConfig != null) {
			checkControl(chkMailWarehouse, carMailConfig!!.warehouse == 1)
		}
		chkMailWarehouse.setOnClickListener {
			if (reportMailConfig != null) {
				reportMailConfig!!.warehouse = if (reportMailConfig!!.warehouse == 1) 0 else 1
				checkControl(chkMailWarehouse, reportMailConfig!!.warehouse == 1)
			}
		}
		hlviews = Utils.getViewsByTag(findViewById<ConstraintLayout>(R.id.clMain) as ViewGroup, "horizontal_line")
		// Mandatory-signature settings 0 and 2 offer the no-signature checkbox, with the agreement
		// number hidden at first. Any other value hides the checkbox, so a signature or acceptance
		// method is needed.
		if (Globals.getvMandatorySignature() == 0 || Globals.getvMandatorySignature() == 2) {
			chkNoSignature.setOnClickListener {
				bNoSignature = !bNoSignature
				checkEnable()
				checkNoSignatureControl(bNoSignature)
			}
			noSignatureSetVisibility(View.VISIBLE)
			agreeementNumberSetVisibility(View.GONE)
		} else {
			noSignatureSetVisibility(View.GONE)
		}
		etAgreementNumber.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {
				checkEnable()
			}

			override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
			override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
		})
		setBrandColor()
		// A DMS setting of 1 applies the client field definitions, which currently limit only the
		// email length.
		if (Globals.getvDMS(context) == 1) {
			changeFieldProperties()
		}
		// Called only to color the preset email red or black.
		isEmailValid()
		user_rentacar = extras.getBoolean("user_rentacar")
		// With vehicle clients on and no list yet, this starts the fetch; the spinner fills in
		// syncDone.
		setClientsSpinner()
		// Edit opens the client behind the selected row when the list covers that row, otherwise
		// the current client_id.
		btnEditClient.setOnClickListener {
			if (clients != null && clients!!.size > 0 && clients!!.size > spClients.selectedItemPosition) {
				client_id = clients!![spClients.selectedItemPosition].id!!
			}
			openClientActivity()
		}
		// Adding opens the client screen with id 0.
		btnAddClient.setOnClickListener {
			client_id = 0
			openClientActivity()
		}
		Theme.setImageViewEnabled(context, btnEditClient, true)
		acceptance_contact_method = extras.getShort("acceptance_contact_method")
		// Hides the acceptance container and applies the acceptance method, which may hide the pad
		// and reset the no-signature flag.
		loadAcceptanceView()
		checkNoSignatureControl(bNoSignature)
		checkEnable()
		// The same flag is also read before setClientsSpinner, so that call sees it.
		user_rentacar = extras.getBoolean("user_rentacar")
		// setClientsSpinner leaves the spinner visible when the feature is off; this hides the
		// whole client row in that case and for rentacar users.
		if (Globals.getvVehicleClients() == 0 || user_rentacar) {
			vehicleClientVisibility(View.GONE)
		}
		if (read_only_client == 1) {
			lockFields(false)
		}
	}

	/**
	 * False disables and true enables the ID, name, email and mobile fields together.
	 */
	private fun lockFields(enabled: Boolean) {
		etDni.isEnabled = enabled
		etNom.isEnabled = enabled
		etEmail.isEnabled = enabled
		etMobile.isEnabled = enabled
	}

	/**
	 * Returns the result. The pad is snapshotted only for acceptance method 0. The bundle carries
	 * the fields, the full mobile with "+", the flags and both configs. "vehicle_client_id" is
	 * added only once a client list exists: the selected row's id when the feature is on and the
	 * row is in range, else client_id if positive, else 0. For example, clients [7, 9, 12] with
	 * row 1 selected gives 9.
	 */
	private fun doAccept() {
		if (acceptance_contact_method.toInt() == 0) {
			mView.isDrawingCacheEnabled = true
			mfirma_view.save(mView)
		}
		val bundle = Bundle()
		bundle.putString("status", "done")
		bundle.putString("email", etEmail.text.toString())
		bundle.putString("dnifirma", etDni.text.toString())
		bundle.putString("nomfirma", etNom.text.toString())
		bundle.putString("client_mobile", ccpMobile.fullNumberWithPlus)
		if (clients != null) {
			if (Globals.getvVehicleClients() != 0 && clients!!.size > 0 && clients!!.size > spClients.selectedItemPosition) {
				bundle.putLong("vehicle_client_id", clients!![spClients.selectedItemPosition].id!!)
			} else if (client_id > 0) {
				bundle.putLong("vehicle_client_id", client_id)
			} else {
				bundle.putLong("vehicle_client_id", 0)
			}
		}
		bundle.putShort("acceptance_contact_method", acceptance_contact_method)
		bundle.putBoolean("print", bPrint)
		bundle.putBoolean("save_client_data", bSaveClientData)
		if (printConfig != null) {
			// Keeps the parcelled config consistent with the separate "print" extra.
			printConfig!!.print = if (bPrint) 1 else 0
		}
		bundle.putParcelable("print_config", printConfig)
		bundle.putParcelable("report_mail_config", reportMailConfig)
		// With no signature chosen, or no snapshot taken (method > 0), the agreement number is
		// sent instead of an image.
		if (bNoSignature || mBitmap == null) {
			bundle.putString("agreement_number", etAgreementNumber.text.toString())
		} else {
			// The snapshot goes through a byte round trip and PNG compression. PNG is lossless, so
			// the 70 has no effect. Base64.DEFAULT inserts line breaks into the string.
			val firmaBitmap = Utils.getImage(Utils.getBytes(mBitmap))
			val baos = ByteArrayOutputStream()
			firmaBitmap.compress(Bitmap.CompressFormat.PNG, 70, baos)
			val signatureBytes = baos.toByteArray()
			bundle.putString("signature", Base64.encodeToString(signatureBytes, Base64.DEFAULT))
		}
		val intent = Intent()
		intent.putExtras(bundle)
		setResult(RESULT_OK, intent)
		finish()
	}

	private fun dataHasChanged(): Boolean {
		return !vMail.equals(etEmail.text.toString(), true) || !ccpMobile.sameNumbers(client_mobile) || !vDni.equals(etDni.text.toString(), true)
	}

	/**
	 * Turning printing off also closes the printer panel. The options button is shown only while
	 * printing is on.
	 */
	fun checkPrintControl(bPrint: Boolean) {
		if (bPrint) {
			ckPrint.setImageResource(R.drawable.print_ok)
		} else {
			ckPrint.setImageResource(R.drawable.print)
			printerConfigSetVisibility(View.GONE)
		}
		btnPrintOptions.visibility = if (bPrint) View.VISIBLE else View.GONE
		checkPrintOptionsButton()
	}

	/**
	 * Shows a down arrow while the printer panel is closed and an up arrow while open, both tinted
	 * with the secondary color.
	 */
	fun checkPrintOptionsButton() {
		if (!isPrinterConfigVisible) {
			val printOnBackgrounds = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
			printOnBackgrounds.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
			btnPrintOptions.setCompoundDrawablesWithIntrinsicBounds(null, null, printOnBackgrounds, null)
		} else {
			val printOnBackgrounds = ContextCompat.getDrawable(this, R.drawable.arrow_up)!!
			printOnBackgrounds.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
			btnPrintOptions.setCompoundDrawablesWithIntrinsicBounds(null, null, printOnBackgrounds, null)
		}
	}

	/**
	 * Does nothing when the mail panel is already closed; otherwise closes it and resets its
	 * arrow.
	 */
	private fun closeMailOptions() {
		if (isMailConfigVisible) {
			mailConfigSetVisibility(View.GONE)
			val printOnBackgrounds = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
			printOnBackgrounds.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
			btnMailOptions.setCompoundDrawablesWithIntrinsicBounds(null, null, printOnBackgrounds, null)
		}
	}

	private fun checkMailOptionsButton() {
		if (!isMailConfigVisible) {
			val printOnBackgrounds = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
			printOnBackgrounds.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
			btnMailOptions.setCompoundDrawablesWithIntrinsicBounds(null, null, printOnBackgrounds, null)
		} else {
			val printOnBackgrounds = ContextCompat.getDrawable(this, R.drawable.arrow_up)!!
			printOnBackgrounds.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
			btnMailOptions.setCompoundDrawablesWithIntrinsicBounds(null, null, printOnBackgrounds, null)
		}
	}

	/**
	 * Sets the accept button in two passes. First: no-signature at a VGF branch with an empty
	 * agreement number disables it. A missing signature (method 0, no-signature off), an empty
	 * name or an invalid email also disables it, unless the pad was touched and vehicle clients
	 * are off. Otherwise it is enabled. Second, the contact method can still disable it.
	 */
	private fun checkEnable() {
		val userName = etNom.text.toString()
		val agreementNumber = etAgreementNumber.text.toString()
		if (bNoSignature && CheckDealerType.IsVGF(this, branch_id) && agreementNumber.isEmpty()) {
			btncorrecto.isEnabled = false
			Theme.setImageViewEnabled(this, btncorrecto, false)
		} else if ((!mfirma_view.hasSigned && !bNoSignature && acceptance_contact_method <= 0) || userName == "" || !isEmailValid()) {
			if (mfirma_view.hasSigned && Globals.getvVehicleClients() == 0) {
				btncorrecto.isEnabled = true
				Theme.setImageViewEnabled(this, btncorrecto, true)
			} else {
				btncorrecto.isEnabled = false
				Theme.setImageViewEnabled(this, btncorrecto, false)
			}
		} else {
			btncorrecto.isEnabled = true
			Theme.setImageViewEnabled(this, btncorrecto, true)
		}
		// Example: method 2 with name "Ana", empty email and an invalid mobile passes the first
		// block but is disabled here. Method 3 with a bad email stops at the email check, so the
		// mobile is not recolored.
		if ((acceptance_contact_method.toInt() == 1 || acceptance_contact_method.toInt() == 3) && (!isEmailValid() || etEmail.text.toString() == "")) {
			btncorrecto.isEnabled = false
			Theme.setImageViewEnabled(this, btncorrecto, false)
		} else if ((acceptance_contact_method.toInt() == 2 || acceptance_contact_method.toInt() == 3) && !checkMobile()) {
			btncorrecto.isEnabled = false
			Theme.setImageViewEnabled(this, btncorrecto, false)
		}
	}

	/**
	 * The visibility flag is set from the argument, so open/closed state stays tied to what is
	 * shown.
	 */
	private fun mailConfigSetVisibility(visibility: Int) {
		isMailConfigVisible = visibility == View.VISIBLE
		chkMailClient.visibility = visibility
		chkMailAdvisor.visibility = visibility
		chkMailWarehouse.visibility = visibility
		tvMailClient.visibility = visibility
		tvMailAdvisor.visibility = visibility
		tvMailWharehouse.visibility = visibility
	}

	/**
	 * Shows or hides all nine printer controls and records the open state for the arrow and toggle
	 * logic.
	 */
	private fun printerConfigSetVisibility(visibility: Int) {
		isPrinterConfigVisible = visibility == View.VISIBLE
		chkPrintClient.visibility = visibility
		chkPrintAdvisor.visibility = visibility
		chkPrintWarehouse.visibility = visibility
		tvPrintClient.visibility = visibility
		tvPrintAdvisor.visibility = visibility
		tvPrintWarehouse.visibility = visibility
		spClientPrinter.visibility = visibility
		spAdvisorPrinter.visibility = visibility
		spWarehousePrinter.visibility = visibility
	}

	private fun noSignatureSetVisibility(visibility: Int) {
		chkNoSignature.visibility = visibility
		tvNoSignature.visibility = visibility
	}

	private fun agreeementNumberSetVisibility(visibility: Int) {
		tvAgreementNumber.visibility = visibility
		etAgreementNumber.visibility = visibility
	}

	/**
	 * Hides or shows the pad, its container, the content layout and the clear button together.
	 */
	private fun signatureSetVisibility(visibility: Int) {
		mfirma_view.visibility = visibility
		mContent.visibility = visibility
		btnlimpiar.visibility = visibility
		clSignature.visibility = visibility
	}

	private fun vehicleClientVisibility(visibility: Int) {
		tvClient.visibility = visibility
		spClients.visibility = visibility
		btnEditClient.visibility = visibility
		btnAddClient.visibility = visibility
	}

	/**
	 * Only acts when the printer panel is open: closes it and resets its arrow to down.
	 */
	private fun closePrintOptions() {
		if (isPrinterConfigVisible) {
			printerConfigSetVisibility(View.GONE)
			val printOnBackgrounds = ContextCompat.getDrawable(this, R.drawable.arrow_down)!!
			printOnBackgrounds.setColorFilter(Theme.getSecondaryColor(), PorterDuff.Mode.SRC_IN)
			btnPrintOptions.setCompoundDrawablesWithIntrinsicBounds(null, null, printOnBackgrounds, null)
			isPrinterConfigVisible = false
		}
	}

	/**
	 * Linear search for the printer's list index. It returns 0 when the id is missing or the list
	 * is empty, and needs a non-null printConfig.
	 */
	fun getPrinterPosition(printer_id: Long): Int {
		var i = 0
		val size = printConfig!!.printers.size
		while (i < size) {
			if (printer_id == (printConfig!!.printers[i] as Printer).id) {
				return i
			}
			i++
		}
		return 0
	}

	/**
	 * Applies brand and secondary colors. The two option buttons' backgrounds are cast to
	 * GradientDrawable, so their layouts must use shape drawables or the cast throws. Strokes are
	 * 4 px.
	 */
	private fun setBrandColor() {
		clDialogTitlebar!!.setBackgroundColor(Theme.getBrandColor())
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor())
		tvDialogTitle.setTextColor(Theme.getTextColor())
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor())
		val context = this
		Theme.setImageViewEnabled(context, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor())
		val background = btnPrintOptions.background as GradientDrawable
		background.setStroke(4, Theme.getSecondaryColor())
		val background2 = btnMailOptions.background as GradientDrawable
		background2.setStroke(4, Theme.getSecondaryColor())
		Theme.setImageViewEnabled(context, chkNoSignature, true)
		Theme.setImageViewEnabled(context, ckMail, true)
		for (view in hlviews!!) {
			view.setBackgroundColor(Theme.getBrandColor())
		}
	}

	/**
	 * An empty email counts as valid. A non-empty one failing Utils.isEmailValid turns red and
	 * returns false. Otherwise the text turns black and the result is true.
	 */
	private fun isEmailValid(): Boolean {
		if (!etEmail.text.toString().equals("", ignoreCase = true) && !Utils.isEmailValid(etEmail.text.toString())) {
			if (!Utils.isEmailValid(etEmail.text.toString())) {
				etEmail.setTextColor(ContextCompat.getColor(this, R.color.red))
				return false
			}
			if (acceptance_contact_method.toInt() != 3 && acceptance_contact_method.toInt() != 1) {
				etEmail.setTextColor(ContextCompat.getColor(this, R.color.red))
				return false
			}
		}
		etEmail.setTextColor(ContextCompat.getColor(this, R.color.black))
		return true
	}

	/**
	 * An empty ID fails when the required-id setting is 1 or 3. A non-empty ID must pass
	 * Dni.verifyDni for the client type and country. Each failure shows a message and focuses the
	 * field.
	 */
	private fun isDocumentValid(): Boolean {
		if (etDni.text.toString().compareTo("") == 0 && (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)) {
			Utils.showMessage(getString(R.string.comentario2), "OK", this)
			etDni.requestFocus()
			return false
		}
		if (etDni.text.toString().compareTo("") != 0) {
			if (!Dni.verifyDni(etDni.text.toString(), 0, client_type.toInt(), Globals.getvCountry())) {
				Utils.showMessage(getString(R.string.title_error_dni), getString(R.string.title_ok), this)
				etDni.requestFocus()
				return false
			}
		}
		return true
	}

	/**
	 * Validity comes from the country picker bound to etMobile, and the text color mirrors it.
	 */
	private fun checkMobile(): Boolean {
		return if (!ccpMobile.isValid) {
			etMobile.setTextColor(ContextCompat.getColor(this, R.color.red))
			false
		} else {
			etMobile.setTextColor(ContextCompat.getColor(this, R.color.black))
			true
		}
	}

	/**
	 * The pad is hidden when no-signature is checked or any acceptance method is set. The checkbox
	 * itself is hidden only for a method without no-signature. The agreement number appears only
	 * at VGF branches. Otherwise the checkbox shows unchecked and the pad returns.
	 */
	private fun checkNoSignatureControl(bNoSignature: Boolean) {
		if (bNoSignature || acceptance_contact_method > 0) {
			if (bNoSignature) {
				chkNoSignature.setImageResource(R.drawable.checkbox_checked)
				chkNoSignature.visibility = View.VISIBLE
			} else if (acceptance_contact_method > 0) {
				chkNoSignature.visibility = View.GONE
			}
			signatureSetVisibility(View.GONE)
			if (CheckDealerType.IsVGF(this, branch_id)) {
				agreeementNumberSetVisibility(View.VISIBLE)
			}
		} else {
			chkNoSignature.setImageResource(R.drawable.checkbox)
			agreeementNumberSetVisibility(View.GONE)
			signatureSetVisibility(View.VISIBLE)
		}
	}

	/**
	 * Sets the checked or unchecked image and refreshes the enabled styling.
	 */
	fun checkControl(check: ImageView, checked: Boolean) {
		if (checked) {
			check.setImageResource(R.drawable.checkbox_checked)
		} else {
			check.setImageResource(R.drawable.checkbox)
		}
		Theme.setImageViewEnabled(this, check, true)
	}

	/**
	 * Starts fetching this vehicle's clients and shows the inherited progress dialog. syncDone
	 * stores the list and dismisses the dialog.
	 */
	fun getClients() {
		val context = this
		handlerGetVehicleClients = SyncHandlerGetVehicleClients(context, this)
		handlerGetVehicleClients!!.vehicle_id = vehicle_id
		handlerGetVehicleClients!!.start()
		val pdOnCancelListener = DialogInterface.OnCancelListener { dialog -> dialog.cancel() }
		progressDialog = Utils.showNewProgressDialog(context, progressDialog, getString(R.string.titulo6))
	}

	/**
	 * Only a successful client-screen result reloads. Clearing clients makes setClientsSpinner
	 * fetch again, and a returned client_id becomes the row to select.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == Globals.CODE_CLIENTES && resultCode == RESULT_OK) {
			clients = null
			if (data != null && data.extras != null && data.hasExtra("client_id")) {
				val extras = data.extras
				client_id = extras!!.getLong("client_id")
			}
			setClientsSpinner()
		}
	}

	/**
	 * Sends vehicle, client and owner ids to the client screen; the result returns through
	 * onActivityResult.
	 */
	private fun openClientActivity() {
		val intent = Intent(this, Client::class.java)
		val bundle = Bundle()
		bundle.putLong("vehicle_id", vehicle_id)
		bundle.putLong("client_id", client_id)
		bundle.putLong("owner_id", owner_id)
		intent.putExtras(bundle)
		startActivityForResult(intent, Globals.CODE_CLIENTES)
	}

	/**
	 * With the feature off, it hides the label and buttons and returns. With no list, it starts a
	 * fetch (unless the user is a rentacar user), drops the adapter and returns. Otherwise it
	 * builds the adapter once per list and preselects driver_client_id's row if nonzero, else
	 * client_id's. For example, ids [7, 9, 12] with client_id 9 select row 1. An unmatched id
	 * leaves row 0.
	 */
	private fun setClientsSpinner() {
		val tvClient = findViewById<TextView>(R.id.tvClient)
		if (Globals.getvVehicleClients() == 0) {
			tvClient.visibility = View.GONE
			spClients.visibility = View.VISIBLE
			btnEditClient.visibility = View.GONE
			btnAddClient.visibility = View.GONE
			return
		}
		tvClient.visibility = View.VISIBLE
		spClients.visibility = View.VISIBLE
		btnEditClient.visibility = View.VISIBLE
		btnAddClient.visibility = View.VISIBLE
		var selection = 0
		if (clients == null || clients!!.size == 0) {
			if (!user_rentacar) {
				getClients()
				vehicle_client_adapter = null
			}
			return
		}
		if (vehicle_client_adapter == null) {
			vehicle_client_adapter = VehicleClientAdapter(this)
			vehicle_client_adapter!!.setNotifyOnChange(true)
			vehicle_client_adapter!!.clear()
			var client_select = client_id
			if (driver_client_id != 0L) {
				client_select = driver_client_id
			}
			for (i in clients!!.indices) {
				if (clients!![i].id == client_select) {
					selection = i
				}
				vehicle_client_adapter!!.add(clients!![i])
			}
		}
		vehicle_client_adapter!!.setDropDownViewResource(R.layout.main_spinner_dropdown_item)
		spClients.adapter = vehicle_client_adapter
		// Each selection copies that client into the fields and baselines.
		spClients.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
				if (clients!!.size > 0) {
					loadClientData(position)
				}
			}

			override fun onNothingSelected(parent: AdapterView<*>?) {
			}
		}
		spClients.setSelection(selection)
		vehicle_client_adapter!!.notifyDataSetChanged()
	}

	/**
	 * Ignores positions past the list. It sets the ID, name and email and their baselines, and
	 * locks the fields for read-only clients. In GB the field omits the second last name while the
	 * vNom baseline keeps it.
	 */
	private fun loadClientData(pos: Int) {
		if (pos >= clients!!.size) {
			return
		}
		val client = clients!![pos]
		vDni = client.vat_number
		etDni.setText(client.vat_number)
		vNom = client.firstname + " " + client.lastname + " " + client.secondlastname
		if (Globals.isGb()) {
			etNom.setText(client.firstname + " " + client.lastname)
		} else {
			etNom.setText(client.firstname + " " + client.lastname + " " + client.secondlastname)
		}
		vMail = client.mail
		etEmail.setText(client.mail)
		if (client.readOnly == 1) {
			lockFields(false)
		} else {
			lockFields(true)
		}
	}

	/**
	 * For a definition named "mail" (any case), it limits the email length; that definition's
	 * length must be non-null.
	 */
	fun changeFieldProperties() {
		for (i in Globals.getvClientDefinitions().indices) {
			val definition = Globals.getvClientDefinitions()[i] as FieldDefinition
			if (definition.name.equals("mail", ignoreCase = true)) {
				Utils.setFilter(etEmail, InputFilter.LengthFilter(definition.length!!))
			}
		}
	}

	/**
	 * A successful fetch with a non-empty list stores it and rebuilds the spinner; an empty list
	 * leaves clients null. A failure that was not cancelled goes to Utils.checkAccess. Then the
	 * handler reference is dropped and the progress dialog dismissed unless the activity is
	 * finishing. The handler must be non-null.
	 */
	override fun syncDone(success: Boolean, handler: SyncHandler?) {
		if (success) {
			if (handler == handlerGetVehicleClients) {
				if (handlerGetVehicleClients!!.clients != null && handlerGetVehicleClients!!.clients.size > 0) {
					clients = handlerGetVehicleClients!!.clients
					setClientsSpinner()
				}
			}
		} else {
			if (!handler!!.cancelled) {
				Utils.checkAccess(this, handler)
			}
		}
		if (handler == handlerGetVehicleClients) {
			handlerGetVehicleClients = null
		}
		if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
			progressDialog.dismiss()
			progressDialog = null
		}
		// A duplicate vat_number error also shows the "CIF exists" message.
		if (handler!!.errorMessage != null && handler.errorMessage.equals("00010_ELEMENT_ALREADY_EXISTS", ignoreCase = true) && handler.field.equals("vat_number", ignoreCase = true)) {
			if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
				progressDialog.dismiss()
				progressDialog = null
			}
			Utils.showMessage(getString(R.string.title_cif_exists), "OK", this)
		}
	}

	/**
	 * Drops the reference to a finished fetch and passes the handler's error text to
	 * Utils.parseHandlerMessage.
	 */
	override fun catchHandlerMessage(handler: SyncHandler?) {
		if (handler == handlerGetVehicleClients) {
			handlerGetVehicleClients = null
		}
		Utils.parseHandlerMessage(this, handler!!.errorMessage)
	}

	/**
	 * Hides the acceptance container; only the method already read from the extras drives the
	 * layout.
	 */
	private fun loadAcceptanceView() {
		findViewById<ConstraintLayout>(R.id.includeAcceptance).visibility = View.GONE
		checkAcceptance()
	}

	/**
	 * A positive method swaps in the acceptance wording, clears the pad and turns no-signature
	 * off, then the controls and button are refreshed.
	 */
	private fun checkAcceptance() {
		if (acceptance_contact_method > 0) {
			tvNoSignatureText.text = getString(R.string.title_reception_acceptance_no_signature)
			mfirma_view.clear()
			bNoSignature = false
		} else {
			tvNoSignatureText.text = getString(R.string.title_no_signature)
		}
		checkNoSignatureControl(bNoSignature)
		checkEnable()
	}

	// Back navigation is disabled; the dialog is closed through its own buttons.
	override fun onBackPressed() {}

	/**
	 * The signature pad. Touches build one Path that onDraw strokes in black at 5 px, and redraws
	 * cover only the region the stroke changed. As an inner class it writes the activity's mBitmap
	 * and updates the accept and clear buttons.
	 */
	inner class firma_view(context: Context, attrs: AttributeSet?) : View(context, attrs) {
		/**
		 * True after any touch, even a single tap, until clear resets it. checkEnable reads it to
		 * tell whether a signature was given.
		 */
		var hasSigned = false
		/**
		 * The previous touch point, used as one corner of the next dirty rectangle.
		 */
		private var lastTouchX = 0f
		private var lastTouchY = 0f
		private val paint = Paint()
		private val path = Path()
		private val dirtyRect = RectF()
		/**
		 * Half the stroke width pads the redraw area, so line edges on the rectangle's border are
		 * repainted.
		 */
		private val STROKE_WIDTH = 5f
		private val HALF_STROKE_WIDTH = STROKE_WIDTH / 2

		init {
			paint.isAntiAlias = true
			paint.color = Color.BLACK
			paint.style = Paint.Style.STROKE
			paint.strokeJoin = Paint.Join.ROUND
			paint.strokeWidth = STROKE_WIDTH
		}

		/**
		 * Draws the given view (the content layout holding this pad) into mBitmap, which is sized
		 * from mContent on first use. mContent must be laid out, since a zero width or height
		 * makes createBitmap throw. Drawing errors are swallowed, leaving the bitmap as it was.
		 */
		fun save(v: View) {
			if (mBitmap == null) {
				mBitmap = Bitmap.createBitmap(mContent.width, mContent.height, Bitmap.Config.ARGB_4444)
			}
			val canvas = Canvas(mBitmap!!)
			try {
				v.draw(canvas)
			} catch (e: Exception) {
			}
		}

		/**
		 * Empties the path and marks the pad unsigned; invalidate repaints it blank.
		 */
		fun clear() {
			hasSigned = false
			path.reset()
			invalidate()
		}

		override fun onDraw(canvas: Canvas) {
			canvas.drawPath(path, paint)
		}

		/**
		 * Calls through to the base click handling and reports it handled.
		 */
		override fun performClick(): Boolean {
			super.performClick()
			return true
		}

		/**
		 * Every event marks the pad signed and enables clear, then reruns checkEnable. A down
		 * event starts a new subpath at the touch point. Move and up events first add the batched
		 * historical points, then the current one. Other actions return false. Example: last point
		 * (10,10), event (30,20), history (35,5) gives rect 10..35 by 5..20, so the redraw covers
		 * 7,2 to 37,22.
		 */
		override fun onTouchEvent(event: MotionEvent): Boolean {
			val eventX = event.x
			val eventY = event.y
			hasSigned = true
			Theme.setImageViewEnabled(this@RentacarSignature, btnlimpiar, true)
			// This enables accept directly, and checkEnable then applies the email and mobile
			// rules on top.
			if (!etNom.text.toString().equals("", ignoreCase = true) || Globals.getvVehicleClients() == 0) {
				btncorrecto.isEnabled = true
				Theme.setImageViewEnabled(this@RentacarSignature, btncorrecto, true)
			}
			checkEnable()
			when (event.action) {
				MotionEvent.ACTION_DOWN -> {
					path.moveTo(eventX, eventY)
					lastTouchX = eventX
					lastTouchY = eventY
					// There is no end point yet, so don't waste cycles invalidating.
					return true
				}
				MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
					resetDirtyRect(eventX, eventY)
					val historySize = event.historySize
					for (i in 0 until historySize) {
						val historicalX = event.getHistoricalX(i)
						val historicalY = event.getHistoricalY(i)
						expandDirtyRect(historicalX, historicalY)
						path.lineTo(historicalX, historicalY)
					}
					path.lineTo(eventX, eventY)
				}
				else -> {
					return false
				}
			}
			invalidate((dirtyRect.left - HALF_STROKE_WIDTH).toInt(),
					(dirtyRect.top - HALF_STROKE_WIDTH).toInt(),
					(dirtyRect.right + HALF_STROKE_WIDTH).toInt(),
					(dirtyRect.bottom + HALF_STROKE_WIDTH).toInt())
			lastTouchX = eventX
			lastTouchY = eventY
			return true
		}

		/**
		 * Grows the rectangle to include a point. else-if is enough because left never exceeds
		 * right, nor top bottom.
		 */
		private fun expandDirtyRect(historicalX: Float, historicalY: Float) {
			if (historicalX < dirtyRect.left) {
				dirtyRect.left = historicalX
			} else if (historicalX > dirtyRect.right) {
				dirtyRect.right = historicalX
			}
			if (historicalY < dirtyRect.top) {
				dirtyRect.top = historicalY
			} else if (historicalY > dirtyRect.bottom) {
				dirtyRect.bottom = historicalY
			}
		}

		/**
		 * Starts the rectangle as the box spanned by the previous and current touch points.
		 */
		private fun resetDirtyRect(eventX: Float, eventY: Float) {
			dirtyRect.left = min(lastTouchX, eventX)
			dirtyRect.right = max(lastTouchX, eventX)
			dirtyRect.top = min(lastTouchY, eventY)
			dirtyRect.bottom = max(lastTouchY, eventY)
		}
	}
}
