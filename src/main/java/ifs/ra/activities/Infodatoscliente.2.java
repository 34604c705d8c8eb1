package ifs.ra.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.ClientTypeAdapter;
import ifs.ra.adapters.CountryAdapter;
import ifs.ra.adapters.LanguageAdapter;
import ifs.ra.obj.Brand;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.ClientType;
import ifs.ra.obj.Country;
import ifs.ra.obj.Dni;
import ifs.ra.obj.Language;
import ifs.ra.obj.MotorType;
import ifs.ra.obj.OCR;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This dialog-style screen shows a client and one vehicle from intent extras, validates the edits,
 * and sends them through SyncHandlerUpdateClient. It also receives sync callbacks and OCR results.
 */
public class Infodatoscliente extends BaseActivity implements SyncHandlerDelegate, OCR.OCRListener{

	private ImageView btnaceptar, btnbuscar, ckbSendCommercial, ckbFleet;
	private ArrayList<Country> country_list;
	public short contact_method_telephone, contact_method_sms, contact_method_postal_mail, contact_method_mail, contact_method_whatsapp;
	/**
	 * Vehicle fields are mostly styled disabled. Only the engine code, under DMS 2, and the date
	 * pickers can change.
	 */
	private EditText edni, eempresa, enombre, eapellido1, eapellido2, edireccion, eaddress_extension, ecp, etelefono, emovil, ecorreo1, epoblacion, eprovincia, efiltro,ewarrantydate, ewarranty_extension_date, ebirth_date, eContactMethod, ebastidor, ematricula,
	emodtectaller, ecolor, eFechaMatriculacion, ecodigomotor, eproduction_date;
	private AutoCompleteTextView emarcas, emodelo;
	private EditText emodelyear;
	private TextView tvefiltro, etmotortype , etMarcas, tveapellido1, tveapellido2, tvenombre, tvempresa;
	private boolean bCheckedSendCommercial, bCheckedFleet, bOriginalFleet, bReadOnly;
	/**
	 * The date fields hold epoch seconds, with 0 meaning no date.
	 */
	private long reception_id, brand_id, model_id, company_id, country_id, firstCountry, birth_date, warranty_date, warranty_extension_date, license_plate_date, license_production_date;
    private String vIDCLIENTE,sFechaMatriculacion, sproduction_date, sbirth_date, sWarrantyDate, sWarranty_extension_date, vlicenseplatedate, vlicense_production_date, vcorreo1, vdni, vempresa, vnombre, vapellido1, vapellido2, vdireccion, vaddress_extension, vcp, vpobla, vprovincia, vmatricula, vModelo, vspmarca, vtelefono, vMotorCode, vModelYear, vbirth_date, vcountry, fechaMatriculacion, production_date, vwarrantydate, vwarranty_extension_date, id_matricula, id_empresa, vmovil;
    private ImageButton btnScanDni;
    public Integer reader_type;
    private Boolean contactmethod_press;
    private ImageView btVehicleCommentsSpeak, btClientCommentsSpeak;
    private TextView tvbirth_date;
	private Group gproduction_date;
	private ClientTypeAdapter client_type_adapter;
	private LanguageAdapter language_adapter;
	private CountryAdapter country_adapter;
	private List<Language> languages;
	private ArrayList<Brand> brandsList;
	private SyncHandlerUpdateClient handlerUpdateClient;
	private long motorTypeId, client_id;
	private ArrayList<ifs.ra.obj.ContactMethod> contact_methods;
    private boolean keyboardIsShown;
	private Spinner spmotortype, spClientType, splang, spCountry;
	private CountryCodePicker ccpmovil;
	private String CodeMotorType;
    private int vehicle_type_id;
	private EditText etClientComments, etVehicleComments;
	private int REQUEST_CODE_CLIENT_COMMENTS_SPEAK, REQUEST_CODE_VEHICLE_COMMENTS_SPEAK;
    private ArrayList<View> etViews;
    private boolean openfirst;
    private boolean readOnlyClient;
    private Context ctx;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The dialog-style screen stays open when the user touches outside it.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infodatosclienteagenda);
		// The soft keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkPermision();
		ctx=this;

        edni = findViewById(R.id.edni);
        edni.setSingleLine(true);
        Utils.setFilter(edni, new InputFilter.AllCaps());
        eempresa = findViewById(R.id.eempresa);
        eempresa.setSingleLine(true);
		enombre = findViewById(R.id.enombre);
        enombre.setSingleLine(true);
        eapellido1 = findViewById(R.id.eapellido1);
        eapellido1.setSingleLine(true);
        eapellido2 = findViewById(R.id.eapellido2);
        eapellido2.setSingleLine(true);
        edireccion = findViewById(R.id.edireccion);
        edireccion.setSingleLine(true);
        eaddress_extension = findViewById(R.id.eaddress_extension);
        eaddress_extension.setSingleLine(true);
        ecp = findViewById(R.id.ecp);
        ecp.setSingleLine(true);
        etelefono = findViewById(R.id.etelefono);
        etelefono.setSingleLine(true);
		emovil = findViewById(R.id.emovil);
		emovil.setSingleLine(true);
		ccpmovil = findViewById(R.id.ccpmovil);
		ccpmovil.registerPhoneNumberTextView(emovil);
		ccpmovil.setDefaultCountryUsingNameCode(Globals.getvCountry());
		ccpmovil.resetToDefaultCountry();
		ecorreo1 = findViewById(R.id.ecorreo1);
		ecorreo1.setSingleLine(true);
		epoblacion = findViewById(R.id.epoblacion);
        epoblacion.setSingleLine(true);
		eprovincia = findViewById(R.id.eprovincia);
		spCountry = findViewById(R.id.spCountry);
        spCountry.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner));
		efiltro = findViewById(R.id.efiltro);
		efiltro.setSingleLine(true);
		ewarrantydate = findViewById(R.id.ewarrantydate);
		ewarranty_extension_date = findViewById(R.id.ewarranty_extension_date);
		ebirth_date = findViewById(R.id.ebirth_date);
		eContactMethod = findViewById(R.id.eContactMethod);
		ecodigomotor = findViewById(R.id.ecodigomotor);
		spClientType = findViewById(R.id.spClientType);
		splang = findViewById(R.id.splang);
		ckbSendCommercial = findViewById(R.id.ckbSendCommercial);
		Utils.textViewUpperCase(findViewById(R.id.tvLang));
		Utils.textViewUpperCase(findViewById(R.id.tvContactMethod));
		Utils.textViewUpperCase(findViewById(R.id.tvSendCommercial));

		TextView etv = findViewById(R.id.tvDialogTitle);
		etv.setText(getString(R.string.infocli));

		Bundle e=getIntent().getExtras();

		 // A missing IDCLIENTE becomes "0", never an empty string. The string extras below must
		 // all be present, since trim on a null value throws.
		 vIDCLIENTE = String.valueOf(e.getLong("IDCLIENTE"));
		edni.setText(e.getString("ClientCif").trim());
		enombre.setText(e.getString("ClientNombre").trim());
		eapellido1.setText(e.getString("ClientApellido1").trim());
        eapellido2.setText(e.getString("ClientApellido2").trim());
		eempresa.setText(e.getString("ClientEmpresa").trim());
		edireccion.setText(e.getString("ClientDireccion").trim());
		eaddress_extension.setText(e.getString("ClientAddress_extension").trim());
		ecp.setText(e.getString("ClientCP").trim());
		epoblacion.setText(e.getString("ClientPoblacion").trim());
		eprovincia.setText(e.getString("ClientProvincia").trim());
		etelefono.setText(e.getString("ClientTelefono").trim());
		ccpmovil.setFullNumber(e.getString("ClientMovil"));
		ecorreo1.setText(e.getString("ClientMail").trim());
		contact_method_mail = e.getShort("contact_method_mail");
		contact_method_sms = e.getShort("contact_method_sms");
		contact_method_telephone = e.getShort("contact_method_telephone");
		contact_method_postal_mail = e.getShort("contact_method_postal_mail");
		contact_method_whatsapp = e.getShort("contact_method_whatsapp");

		Utils.textViewUpperCase(findViewById(R.id.tvClientComments));
		Utils.textViewUpperCase(findViewById(R.id.tvVehicleComments));
		etClientComments = findViewById(R.id.etClientComments);
		etVehicleComments = findViewById(R.id.etVehicleComments);

		if (getIntent().hasExtra("readOnlyClient")) {
			readOnlyClient = e.getBoolean("readOnlyClient");
		}

		// bReadOnly must be set before the listeners below are registered, because several of them
		// are attached only when it is false.
		if(getIntent().hasExtra("readonly"))
			if(e.getBoolean("readonly")) {
				bReadOnly = true;
				lockFieldsReadOnly(true, false);
			}

		// Any value other than 1 counts as not accepted, and the contact methods are cleared to
		// match.
		if(e.getShort("ClientSendCommercial") == 1) {
			ckbSendCommercial.setImageResource(R.drawable.checkbox_checked);
			bCheckedSendCommercial = true;
		} else {
			ckbSendCommercial.setImageResource(R.drawable.checkbox);
			bCheckedSendCommercial = false;
			clearContactMethod();
		}

		Theme.setImageViewEnabled(this, ckbSendCommercial , true);
		// In MX with GDPR set to 1, the commercial checkbox shows its received state but cannot be
		// toggled.
		if((!bReadOnly) && !(CheckDealerType.Companion.IsMX() && Globals.getvGDPR() == 1)) {
			ckbSendCommercial.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bCheckedSendCommercial = !bCheckedSendCommercial;
					if(bCheckedSendCommercial) {
						ckbSendCommercial.setImageResource(R.drawable.checkbox_checked);
					} else {
						ckbSendCommercial.setImageResource(R.drawable.checkbox);
						clearContactMethod();
					}
				}
			});
		}

		// These keep the extras exactly as received, untrimmed, unlike the field texts set above.
		vnombre = e.getString("ClientNombre");
		vdireccion = e.getString("ClientDireccion");
		vaddress_extension = e.getString("ClientAddress_extension");
		vcp = e.getString("ClientCP");
		vtelefono = e.getString("ClientTelefono");
		vmovil = e.getString("ClientMovil");
		vcorreo1 = e.getString("ClientMail");
		vdni = e.getString("ClientCif");
		vempresa = e.getString("ClientEmpresa");
		vapellido1 = e.getString("ClientApellido1");
		vapellido2 = e.getString("ClientApellido2");
		vpobla = e.getString("ClientPoblacion");
		vprovincia = e.getString("ClientProvincia");
		vcountry = e.getString("ClientCountry");
		country_id = e.getLong("ClientCountryId");

		ematricula = findViewById(R.id.ematricula);

		emarcas = findViewById(R.id.emarcas);
		spmotortype = findViewById(R.id.spmotortype);
		etMarcas = findViewById(R.id.etMarcas);
		etmotortype = findViewById(R.id.etmotortype);

		emodelo = findViewById(R.id.emodelo);
		emodtectaller = findViewById(R.id.emodtectaller);
		ecolor	 = findViewById(R.id.ecolor);
		ebastidor = findViewById(R.id.ebastidor);
		eFechaMatriculacion = findViewById(R.id.eFechaMatriculacion);
		eproduction_date= findViewById(R.id.eproduction_date);
		ecodigomotor.setSingleLine(true);
		emodelyear = findViewById(R.id.emodelyear);
	    tvefiltro = findViewById(R.id.tvefiltro);
	    Utils.textViewUpperCase(tvefiltro);

		id_matricula = e.getString("id_matricula");
		id_empresa = e.getString("id_empresa");

		vmatricula = e.getString("matricula").trim();
		ematricula.setText(e.getString("matricula").trim());

		// Matrícula: solo letras, dígitos y guiones; espacios solo con locale en_GB
		InputFilter filter = (source, start, end, dest, dstart, dend) -> {
			for (int i = start; i < end; ++i) {
				if (source.charAt(i) == ' ') {
					if (!Globals.getvLocale().equalsIgnoreCase("en_GB")) {
						return "";
					}
				} else if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != '-') {
					return "";
				}
			} // end for
			return null;
		};
		Utils.setFilter(ematricula, filter);

		vModelo = e.getString("modelo").trim();
		emodelo.setText(e.getString("modelo").trim());

		emodtectaller.setText(e.getString("modelo_taller").trim());

		ecolor.setText(e.getString("color").trim());
		ebastidor.setText(e.getString("bastidor").trim());

		// The id arrives as a string. It is skipped when empty and must otherwise be numeric, or
		// Long.valueOf throws.
		if (e.containsKey("reception_id") && !e.getString("reception_id").isEmpty())
			reception_id = Long.valueOf(e.getString("reception_id"));
		if(e.containsKey("brand_id"))
			brand_id = e.getLong("brand_id");
		if(e.containsKey("model_id"))
			model_id = e.getLong("model_id");
		// company_id must be put as an int extra. Bundle.getInt returns 0 for a missing key or a
		// value stored as another type.
		if(e.containsKey("company_id"))
			company_id = e.getInt("company_id");
		if (e.containsKey("CodeMotorType"))
			CodeMotorType = e.getString("CodeMotorType");
		if (e.containsKey("MotorTypeId"))
			motorTypeId = e.getLong("MotorTypeId");
        if(e.containsKey("vehicle_type_id"))
            vehicle_type_id = e.getInt("vehicle_type_id");
		// A model year of 0 or less, including a missing extra, leaves the field and vModelYear
		// empty.
		if(e.getInt("model_year") > 0) {
			emodelyear.setText(String.valueOf(e.getInt("model_year")).trim());
			vModelYear = String.valueOf(e.getInt("model_year")).trim();
		}

		fechaMatriculacion = Utils.getDateTimeFormat(e.getString("fechamatriculacion"), this);
		vlicenseplatedate = fechaMatriculacion;
		sFechaMatriculacion = Utils.getStringFromDateTime(e.getString("fechamatriculacion"));
		Date fm;
		try {
			fm = Utils.geDateFromString(e.getString("fechamatriculacion"));
			fm=Utils.convertToGMT(fm);
			// Epoch seconds, with milliseconds truncated. For example, 1,600,000,000,123 ms gives
			// 1,600,000,000. If parsing fails, the value stays 0.
			license_plate_date = (fm.getTime()) / 1000L;
		} catch (Exception exception) { }

		// Marca del cliente
		if (e.containsKey("marca") && e.getString("marca") != null) {
			vspmarca = e.getString("marca").trim();
		}

		etmotortype.setVisibility(View.VISIBLE);
		etmotortype.setFocusable(true);
		etmotortype.setText("");
		etmotortype.setFocusableInTouchMode(true);

		etMarcas.setVisibility(View.VISIBLE);
		etMarcas.setFocusable(true);
		etMarcas.setText(vspmarca);
		etMarcas.setFocusableInTouchMode(true);

		eFechaMatriculacion.setText(fechaMatriculacion.trim());

		eFechaMatriculacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The global flag is cleared before launching, so a second tap cannot open another
				// selector. No date selector opens from any field until something sets the flag
				// back to true.
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putString("fecha", sFechaMatriculacion);
					extras.putString("title", getString(R.string.title_fecha_matriculacion));
					extras.putInt("code", 21);
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, 77);
				}
			}
		});

		vlicense_production_date = Utils.getDateTimeFormat(e.getString("production_date"), this);
		production_date = vlicense_production_date;
		sproduction_date = Utils.getStringFromDateTime(e.getString("production_date"));
		// Unlike the plate date, this value is not converted to GMT before dividing by 1000.
		try {
			Date pd = null;
			pd = Utils.geDateFromString(e.getString("production_date"));
			license_production_date = (pd.getTime()) / 1000L;
		} catch (Exception exception) { }

		eproduction_date.setText(production_date.trim());
		eproduction_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putString("fecha", sproduction_date);
					extras.putString("title", getString(R.string.title_production_date));
					extras.putInt("code", 21);
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, 120);
				}
			}
		});

		gproduction_date = findViewById(R.id.gProductionDate);
		if(!CheckDealerType.Companion.IsVGF(this, company_id)) {
			gproduction_date.setVisibility(View.GONE);
			gproduction_date.setFocusable(false);
		}
		//Code Motor
		vMotorCode = e.getString("codigomotor");
		ecodigomotor.setText(e.getString("codigomotor").trim());

		final ConstraintLayout activityRootView = findViewById(R.id.clmain);
		if(activityRootView != null) {
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Teclado visible si la vista raíz es más de 100 px más alta que el layout
							int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

							// This is re-evaluated on every layout pass of the root view.
							keyboardIsShown = heightDiff > 100;

						}
					});
		}

		// Collected after the layout is set, so every view tagged "input" in the tree is included.
		etViews = Utils.getViewsByTag(activityRootView, "input");

		// Dates arrive as epoch seconds, and 0 means none. In that case the field stays empty and
		// sbirth_date stays null for the selector.
		birth_date = e.getLong("birth_date");
		if(birth_date > 0L) {
			Date d = new Date(birth_date * 1000L);
			vbirth_date = Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(birth_date), this);
			ebirth_date.setText(vbirth_date);
			SimpleDateFormat df = Utils.getDateFormat();
			// The string for the selector is formatted in UTC so the day matches the timestamp
			// whatever the device's time zone.
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			sbirth_date = Utils.getFormatedDateTime(df, d);
		}

		ebirth_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putString("fecha", sbirth_date);
					extras.putString("title", getString(R.string.birth_date));
					extras.putInt("code", 116);
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, 117);
				}
			}
		});

		warranty_date = e.getLong("warranty_date");
		if(warranty_date > 0L) {
			Date d = new Date(warranty_date * 1000L);
			vwarrantydate = Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(warranty_date), this);
			ewarrantydate.setText(vwarrantydate);
			SimpleDateFormat df = Utils.getDateFormat();
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			sWarrantyDate = Utils.getFormatedDateTime(df, d);
		}

		ewarrantydate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putString("fecha", sWarrantyDate);
					extras.putString("title", getString(R.string.title_warranty_end_date));
					extras.putInt("code", 21);
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, 78);
				}
			}
		});

		warranty_extension_date = e.getLong("warranty_extension_date");
		if(warranty_extension_date > 0L) {
			Date d = new Date(warranty_extension_date * 1000L);
			vwarranty_extension_date = Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(warranty_extension_date), this);
			ewarranty_extension_date.setText(vwarranty_extension_date);
			SimpleDateFormat df = Utils.getDateFormat();
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			sWarranty_extension_date = Utils.getFormatedDateTime(df, d);
		}

		ewarranty_extension_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Globals.CODE_DATE_SELECTOR_FLAG){
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent dateSelector = new Intent(Infodatoscliente.this, DateSelector.class);
					Bundle extras = new Bundle();
					extras.putInt("code", 75);
					extras.putString("fecha", sWarranty_extension_date);
					extras.putString("title", getString(R.string.warranty_extension_date));
					extras.putBoolean("editable", !bReadOnly);
					dateSelector.putExtras(extras);
					startActivityForResult(dateSelector, 133);
				}
			}
		});

        // Vehicle type 8 hides the motor type group and its text.
        if(vehicle_type_id == 8){
            final Group gMotorType = (Group) findViewById(R.id.gmotortype);
            gMotorType.setVisibility(View.GONE);
            gMotorType.setFocusable(false);
            etmotortype.setVisibility(View.GONE);
        }

		final Group gWarrantyDate = (Group) findViewById(R.id.gWarrantyDate);
		// Without DMS 1 the warranty group is hidden and the plate date is locked as well. With
		// DMS 1 the plate date is left to the read-only handling below.
		if((gWarrantyDate != null) && (Globals.getvDMS(this) == 1)) {
			gWarrantyDate.setVisibility(View.VISIBLE);
			gWarrantyDate.setFocusable(true);
			gWarrantyDate.setFocusableInTouchMode(true);
		} else {
			if (gWarrantyDate != null) {
				gWarrantyDate.setVisibility(View.GONE);
				gWarrantyDate.setFocusable(false);
				eFechaMatriculacion.setEnabled(false);
				eFechaMatriculacion.setFocusable(false);
				eFechaMatriculacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
			}
		}

		final Group gWarranty_extension_date = (Group) findViewById(R.id.gWarranty_extension_date);

		// Cargar lista paises.
		if(Globals.getvCountry().equalsIgnoreCase("ES")) {
			country_list = Country.reoderCountryList(Globals.getvCountries());
		} else {
			country_list = Globals.getvCountries();
		}

		// Known spellings of Spain are normalised to one name and id. This replaces whatever
		// ClientCountryId carried, before the spinner lookup runs.
		if(vcountry.equalsIgnoreCase("España") || vcountry.equalsIgnoreCase("Espanya") || vcountry.equalsIgnoreCase("Spain")) {
			this.country_id = 199;
			vcountry = "Spain";
		}
		
		if(country_adapter == null) {
			country_adapter = new CountryAdapter(this);
			country_adapter.setNotifyOnChange(true);
			country_adapter.clear();
			if(country_list != null)
				for(int i = 0; i < country_list.size(); i++)
					country_adapter.add(country_list.get(i));
		}

		country_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		spCountry.setAdapter(country_adapter);
		spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Focus is cleared only when the selection moves to a different country.
				if(country_list != null && country_list.size() > 0) {
					if(country_id != country_list.get(position).getId().longValue())
						spCountry.clearFocus();
					country_id = country_list.get(position).getId();
				}
				// The text-size cast assumes the selected row is a RelativeLayout whose first
				// child is a TextView.
				if(parent.getChildAt(0)!= null) {
					TextView text_simple_spinner = (TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0);
					text_simple_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
				}

				CheckBtnScanDniVisibility();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		country_adapter.notifyDataSetChanged();

		// Si no se encuentra el país se selecciona el primero de la lista
		if(country_id > 0) {
			if(country_list != null) {
				int i;
				for(i = 0; i < country_list.size(); i++) {
					Country country = country_list.get(i);
					if(country.getId().longValue() == country_id) {
						country_id =country.getId();
						firstCountry = country_id;
						break;
					}
				}
				if(i >= country_list.size())
					i = 0;
				// Once the spinner reports this selection, the listener overwrites country_id with
				// the chosen entry's id. So an unmatched country ends up as the first entry's id,
				// while firstCountry stays 0.
				spCountry.setSelection(i, true);
			}
		} else if(!vcountry.equals("")) {
			if(country_list != null) {
				int i;
				for(i = 0; i < country_list.size(); i++) {
					Country country = country_list.get(i);
					if(country.getNiceName().equalsIgnoreCase(vcountry)) {
						country_id =country.getId();
						firstCountry = country_id;
						break;
					}
				}
				if(i >= country_list.size())
					i = 0;
				spCountry.setSelection(i, true);
			}

		} else if (country_list != null) {
			int i;
			for(i = 0; i < country_list.size(); i++) {
				Country country = country_list.get(i);
				if(country.getIso().equalsIgnoreCase(Globals.getvCountry())) {
					country_id =country.getId();
					firstCountry = country_id;
					break;
				}
			}
			if(i >= country_list.size())
				i = 0;
			spCountry.setSelection(i, true);
		}

		CheckBtnScanDniVisibility();

		if(bReadOnly) {
			spmotortype.setEnabled(false);
			spmotortype.setFocusable(false);
			spmotortype.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

			eFechaMatriculacion.setEnabled(false);
			eFechaMatriculacion.setFocusable(false);
			eFechaMatriculacion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

			ewarrantydate.setEnabled(false);
			ewarrantydate.setFocusable(false);
			ewarrantydate.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

			ewarranty_extension_date.setEnabled(false);
			ewarranty_extension_date.setFocusable(false);
			ewarranty_extension_date.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

			eproduction_date.setEnabled(false);
			eproduction_date.setFocusable(false);
			eproduction_date.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

		}

		ebastidor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		ematricula.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

	    etMarcas.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        etmotortype.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        emarcas.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		spmotortype.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));

        emodelo.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		ecolor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
        emodtectaller.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		// The engine code stays editable only with DMS 2. The other vehicle fields only get the
		// disabled look here.
		if(Globals.getvDMS(this) != 2){
			ecodigomotor.setEnabled(false);
			ecodigomotor.setFocusable(false);
			ecodigomotor.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
		}
		emodelyear.setEnabled(false);
		emodelyear.setFocusable(false);
		emodelyear.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));



		setViewPaddings(ebastidor);
		setViewPaddings(ematricula);
		setViewPaddings(etMarcas);
		setViewPaddings(etmotortype);
		setViewPaddings(emarcas);
		setViewPaddings(spmotortype);
		setViewPaddings(emodelo);
        setViewPaddings(ecolor);
        setViewPaddings(emodtectaller);
        setViewPaddings(eFechaMatriculacion);
        setViewPaddings(eproduction_date);
        setViewPaddings(ecodigomotor);
        setViewPaddings(emodelyear);

        // Marcar como obligatorio
		tvenombre = findViewById(R.id.tvenombre);
        tveapellido1 = findViewById(R.id.tveapellido1);
        tveapellido2 = findViewById(R.id.tveapellido2);
        tvbirth_date = findViewById(R.id.tvbirth_date);

		TextView tvedni = (TextView) findViewById(R.id.tvedni);
		// In Paraguay and Panama the id label reads RUC. Any required-field asterisk is added
		// after this.
		if (Globals.isParaguay() || Globals.isPanama()) {
			tvedni.setText("RUC");
		}
		if(Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3)
			tvedni.setText("* " + tvedni.getText().toString().trim());
        tvenombre.setText(tvenombre.getText().toString().trim());
		tveapellido1.setText("* " + tveapellido1.getText().toString().trim());

        Utils.textViewUpperCase(findViewById(R.id.tvematricula));
		Utils.textViewUpperCase(findViewById(R.id.tvemarca));
		Utils.textViewUpperCase(findViewById(R.id.tvemodelo));
		Utils.textViewUpperCase(findViewById(R.id.tvemodtectaller));
		Utils.textViewUpperCase(findViewById(R.id.tvmodelyear));
		Utils.textViewUpperCase(findViewById(R.id.tvbastidor));
		Utils.textViewUpperCase(tvbirth_date);
		Utils.textViewUpperCase(findViewById(R.id.tvcolor));
		tvempresa = findViewById(R.id.tvempresa);
        Utils.textViewUpperCase(tvempresa);
        Utils.textViewUpperCase(findViewById(R.id.tvdireccion));
		Utils.textViewUpperCase(findViewById(R.id.tvaddress_extension));
        Utils.textViewUpperCase(findViewById(R.id.tvcp));
        Utils.textViewUpperCase(findViewById(R.id.tvPoblacion));
        Utils.textViewUpperCase(findViewById(R.id.tvprovincia));
        Utils.textViewUpperCase(findViewById(R.id.tvCountry));
        Utils.textViewUpperCase(findViewById(R.id.tvTelefono));
		Utils.textViewUpperCase(findViewById(R.id.tvmovil));
        Utils.textViewUpperCase(findViewById(R.id.tvEmail));
        Utils.textViewUpperCase(tvedni);
        Utils.textViewUpperCase(tvenombre);
        Utils.textViewUpperCase(tveapellido1);
        Utils.textViewUpperCase(tveapellido2);
        Utils.textViewUpperCase(findViewById(R.id.tvFechaMatriculacion));
        Utils.textViewUpperCase(findViewById(R.id.tvmotortype));
		Utils.textViewUpperCase(findViewById(R.id.tvproduction_date));
		Utils.textViewUpperCase(findViewById(R.id.tvwarrantydate));
		Utils.textViewUpperCase(findViewById(R.id.tvwarranty_extension_date));
		Utils.textViewUpperCase(findViewById(R.id.tvcodigomotor));

		final Group gFleet = (Group) findViewById(R.id.gFleet);
		if((gFleet != null) && CheckDealerType.Companion.IsVGF(this, company_id)) {
			gFleet.setVisibility(View.VISIBLE);
			gFleet.setFocusable(true);
			gFleet.setFocusableInTouchMode(true);
		} else {
			if (gFleet != null) {
				gFleet.setVisibility(View.GONE);
				gFleet.setFocusable(false);
			}
		}

		Utils.textViewUpperCase(findViewById(R.id.tvFleet));
		ckbFleet = findViewById(R.id.ckbFleet);

		// bOriginalFleet keeps the received value, while bCheckedFleet follows the checkbox.
		if(e.getInt("fleet") == 1) {
			ckbFleet.setImageResource(R.drawable.checkbox_checked);
			bCheckedFleet = true;
			bOriginalFleet = true;
		} else {
			ckbFleet.setImageResource(R.drawable.checkbox);
			bCheckedFleet = false;
			bOriginalFleet = false;
		}

		Theme.setImageViewEnabled(this, ckbFleet, true);
		if(!bReadOnly) {
			ckbFleet.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bCheckedFleet = !bCheckedFleet;
					if (bCheckedFleet) {
						ckbFleet.setImageResource(R.drawable.checkbox_checked);
					} else {
						ckbFleet.setImageResource(R.drawable.checkbox);

					}
				}
			});
		}

		ImageView btnClose = findViewById(R.id.btnCloseDialog);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an empty country list, closing skips the change check.
				if(spCountry.getCount() == 0) {
					close();
				} else {
					checkChanges();
				}
			}
		});

		btnaceptar = findViewById(R.id.btnaceptar);

		btnaceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean brand_ok = false ,
						no_production_date=false;
				// Production date is checked only for VGF dealers. A date after now blocks saving.
				// Text that cannot be parsed in the app's date pattern is treated as not in the
				// future.
				if((gproduction_date != null)&& CheckDealerType.Companion.IsVGF(ctx,company_id)) {
					if ((eproduction_date.getText().toString().compareTo("") != 0)) {
						SimpleDateFormat sdf = new SimpleDateFormat(Utils.getStringDateFormat());
						Date strDate = null;
						try {
							strDate = sdf.parse(eproduction_date.getText().toString());
							no_production_date = new Date().before(strDate);


						} catch (ParseException e) {
							e.printStackTrace();

						}
					}
				}
				  if(no_production_date){
						Utils.showMessage(getString(R.string.title_max_production_date), getString(R.string.title_ok), Infodatoscliente.this);

					}else{
                short type = (short) ((ClientType)client_type_adapter.getItem(spClientType.getSelectedItemPosition())).getId();
				btnaceptar.requestFocus();
				// This local variable shadows the country_id field. It stays 0 when the spinner
				// has no selection, and it is what the id check uses.
				long country_id = 0;
					 if(spCountry.getSelectedItem() != null) {
						 country_id = ((Country) spCountry.getSelectedItem()).getId();
					 }
				brand_ok = true;
				if(!bReadOnly && emarcas.getText().toString().compareTo("") != 0) {
					// The brand must match an entry of brandsList exactly, case included. An empty
					// brand field skips the check. brandsList must already be loaded when the
					// button is tapped.
					brand_ok = false;
						for(int i = 0; i < brandsList.size(); i++) {
							if(brandsList.get(i).getBrand().compareTo(emarcas.getText().toString()) == 0) {
								brand_ok = true;
								break;
							}
						}
				}
				 if(bReadOnly) {
					close();
                 } else if(!brand_ok) {
					// avisar marca no existe en la lista
					Utils.showMessage(getString(R.string.title_brand_not_found), getString(R.string.title_ok), Infodatoscliente.this);
				} else if((Globals.getvVehicle_mandatory_vin(getApplicationContext()) == 1) && (ebastidor.getText().toString().trim().compareTo("") == 0)) {
					// Bastidor obligatorio
					Utils.showMessage(getString(R.string.title_vin_mandatory), getString(R.string.title_ok), Infodatoscliente.this);
				} else if ((edni.getText().toString().compareTo("") == 0) && (Globals.getvRequiredId() == 1 || Globals.getvRequiredId() == 3) ||
					(eapellido1.getText().toString().compareTo("") == 0 && (type == 0)) ||
					(enombre.getText().toString().compareTo("") == 0 && (type == 1))){
					Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), Infodatoscliente.this);
				}  else if((ebastidor.getText().toString().trim().length() != 17 &&
						ebastidor.getText().toString().trim().compareTo("") != 0) && motorTypeId != 3) {
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto),getString(R.string.title_ok),Infodatoscliente.this);
				} else if ((ebastidor.getText().toString().trim().length() != 17 ) && ((ematricula.getText().toString().trim().compareTo("") == 0) ) && motorTypeId != 3) {
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto),getString(R.string.title_ok),Infodatoscliente.this);
				} else if ((ebastidor.getText().toString().trim().length() > 17 &&
						ebastidor.getText().toString().trim().compareTo("") != 0) && motorTypeId == 3) {
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto),getString(R.string.title_ok),Infodatoscliente.this);
				} else if (ebastidor.getText().toString().trim().length() > 17 && ((ematricula.getText().toString().trim().compareTo("") == 0) ) && motorTypeId == 3) {
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto),getString(R.string.title_ok),Infodatoscliente.this);
				} else if((ecorreo1.getText().toString().compareTo("") != 0)&&!Utils.isEmailValid(ecorreo1.getText().toString())) {
					Utils.showMessage(getString(R.string.title_email_invalido), getString(R.string.title_ok), Infodatoscliente.this);
					ecorreo1.requestFocus();
				} else if (!ccpmovil.getFullNumberWithPlus().isEmpty() && !ccpmovil.isValid()) {
					Utils.showMessage(getString(R.string.title_wrong_mobile), getString(R.string.title_ok), Infodatoscliente.this);
				} else if (edni.getText().toString().compareTo("") != 0 && !Dni.Companion.verifyDni(edni.getText().toString(), country_id, type, Globals.getvCountry())) {
					Utils.showMessage(getString(R.string.title_error_dni), getString(R.string.title_ok), Infodatoscliente.this);
				} else {
					if(Globals.getvDMS(Infodatoscliente.this) == 1 || Globals.getvDMS(Infodatoscliente.this) > 2) {
						if(!checkDmsValues()) {
							return;
						}
					}
					if(Utils.checkInternetConnection(Infodatoscliente.this)) {
						handlerUpdateClient = new SyncHandlerUpdateClient(Infodatoscliente.this, Infodatoscliente.this);

						if (client_id > 0) {
							handlerUpdateClient.setId(String.valueOf(client_id));
						}
						else {
							handlerUpdateClient.setId(vIDCLIENTE);
						}

						if((Country) spCountry.getSelectedItem() != null) {

							// An id of 0 goes to addClientVehicle instead of an update. This
							// covers IDCLIENTE being absent, because getLong then gives 0. A
							// positive client_id takes priority over IDCLIENTE.
							if(Integer.parseInt(handlerUpdateClient.getId()) > 0) {
								handlerUpdateClient.setFirstname(enombre.getText().toString().trim());
								handlerUpdateClient.setLastname(eapellido1.getText().toString().trim());
								handlerUpdateClient.setSecondlastname(eapellido2.getText().toString().trim());
								handlerUpdateClient.setCompany(eempresa.getText().toString().trim());
								handlerUpdateClient.setAddress(edireccion.getText().toString().trim());
								handlerUpdateClient.setAddress_extension(eaddress_extension.getText().toString().trim());
								handlerUpdateClient.setPostal_code(ecp.getText().toString().trim());
								handlerUpdateClient.setCity(epoblacion.getText().toString().trim());
								handlerUpdateClient.setState(eprovincia.getText().toString().trim());
								handlerUpdateClient.setCountry(((Country) spCountry.getSelectedItem()).getNiceName());
								handlerUpdateClient.setCountryId(((Country) spCountry.getSelectedItem()).getId());
								handlerUpdateClient.setTelephone(etelefono.getText().toString().trim());
								handlerUpdateClient.setMobile(ccpmovil.getFullNumberWithPlus());
								handlerUpdateClient.setMail(ecorreo1.getText().toString().trim());
								handlerUpdateClient.setVat_number(edni.getText().toString().trim());
								handlerUpdateClient.setId_matricula(id_matricula);
								handlerUpdateClient.setMatricula(ematricula.getText().toString());
								handlerUpdateClient.setModelo(emodelo.getText().toString().toUpperCase().trim());
								handlerUpdateClient.setModtaller(emodtectaller.getText().toString().toUpperCase().trim());
								handlerUpdateClient.setBastidor(ebastidor.getText().toString().toUpperCase().trim());
								handlerUpdateClient.setColor(ecolor.getText().toString().toUpperCase().trim());
								handlerUpdateClient.setFleet(bCheckedFleet ? 1 : 0);
								handlerUpdateClient.setLicensePlateDate(license_plate_date);
								if(emodelyear.getText().toString().trim() != null && !emodelyear.getText().toString().trim().equals("")) {
									handlerUpdateClient.setModel_year(Integer.parseInt(emodelyear.getText().toString().trim()));
								}
								handlerUpdateClient.setProduction_date(production_date);
								handlerUpdateClient.setLicense_production_date(license_production_date);
								handlerUpdateClient.setBirth_date(birth_date);
								handlerUpdateClient.setWarrantyDate(warranty_date);
								handlerUpdateClient.setWarrantyExtensionDate(warranty_extension_date);
								handlerUpdateClient.setMotorCode(ecodigomotor.getText().toString().trim());
								// A motor type chosen in the spinner wins. Otherwise the received
								// motorTypeId is sent only when it is positive.
								if(spmotortype.getSelectedItem() != null) {
									handlerUpdateClient.setMotorTypeId(((MotorType) spmotortype.getSelectedItem()).getId());
								} else {
									if(motorTypeId > 0) {
										handlerUpdateClient.setMotorTypeId(motorTypeId);
									}
								}
								handlerUpdateClient.lang = ((Language) language_adapter.getItem(splang.getSelectedItemPosition())).getAbbrevation();
								handlerUpdateClient.send_commercial = (short) (bCheckedSendCommercial ? 1 : 0);
								handlerUpdateClient.contact_method_mail = contact_method_mail;
								handlerUpdateClient.contact_method_telephone = contact_method_telephone;
								handlerUpdateClient.contact_method_sms = contact_method_sms;
								handlerUpdateClient.contact_method_postal_mail = contact_method_postal_mail;
								handlerUpdateClient.contact_method_whatsapp = contact_method_whatsapp;
								handlerUpdateClient.setReceptionId(reception_id);

								// For most DMS types the brand sent is the one received in the
								// "marca" extra, so that extra must be present or trim fails.
								// GLOBAL DMS and INDUMOTORA instead send the editable brand text,
								// along with the model id.
								if(!Globals.getvDmsType().equalsIgnoreCase("GLOBAL DMS") &&
										!Globals.getvDmsType().equalsIgnoreCase("INDUMOTORA")) {
									handlerUpdateClient.setMarca(vspmarca.trim());
									handlerUpdateClient.setBrandId(brand_id);
								}
								else {
									handlerUpdateClient.setMatricula(ematricula.getText().toString()); //Se envía la matrícula editable
									handlerUpdateClient.setMarca(emarcas.getText().toString());
									handlerUpdateClient.setBrandId(brand_id);
									handlerUpdateClient.setModelId(model_id);
									handlerUpdateClient.setMotorCode(ecodigomotor.getText().toString());
									if(spmotortype.getSelectedItem() != null) {
										handlerUpdateClient.setMotorTypeId(((MotorType) spmotortype.getSelectedItem()).getId());
									} else {
										if(motorTypeId > 0) {
											handlerUpdateClient.setMotorTypeId(motorTypeId);
										}
									}
								}

								handlerUpdateClient.setCompanyId(company_id);
								handlerUpdateClient.setLanguage(Globals.getvLanguage());
								handlerUpdateClient.type = (short) ((ClientType)client_type_adapter.getItem(spClientType.getSelectedItemPosition())).getId();
								handlerUpdateClient.client_comments = etClientComments.getText().toString();
								handlerUpdateClient.vehicle_comments = etVehicleComments.getText().toString();

								handlerUpdateClient.start();
								loading();
							} else {
								addClientVehicle();
							}
						}
					}
				}}
			}
		});

        // Gaining focus, for example through keyboard navigation, runs the same action as a tap.
        btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					v.performClick();
				}
			}
		});


        ImageView btnhis=(ImageView)findViewById(R.id.btnhis);
        if(btnhis != null) {
            btnhis.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// History opens only while openfirst is true. It is cleared on launch, so a
                	// second tap does nothing.
                	if(openfirst) {
                	openfirst= false;
                    Intent i = new Intent(Infodatoscliente.this, ListHistomat.class);
                    i.putExtra("IDMATRICULA", id_matricula);
                    startActivityForResult(i, 22);}
				}
            });

            if((Globals.getvDMS(this) == 1) && !bReadOnly) {
                Theme.setImageViewEnabled(this, btnhis, true);
                btnhis.setVisibility(View.VISIBLE);
            } else {
                btnhis.setVisibility(View.GONE);
            }

        }

        Theme.setImageViewEnabled(this, btnaceptar, true);

		findViewById(R.id.h2).setBackgroundColor(Theme.getBrandColor());
		etv.setBackgroundColor(Theme.getBrandColor());
		etv.setTextColor(Theme.getTextColor());
		btnClose.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnClose, true, Theme.getTextColor(), Theme.getTextColor());
		RelativeLayout titlebar = findViewById(R.id.dialog_titlebar_cl);
		titlebar.setBackgroundColor(Theme.getBrandColor());

		// With DMS 1 the address lines keep their text but take no typing, because their key
		// listener is removed.
		if(Globals.getvDMS(this) == 1) {
			getMutipleFields();
			if(Globals.getvDMS(this) == 1) {
				edireccion.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
				edireccion.setHorizontallyScrolling(true);
				edireccion.setKeyListener(null);
				eaddress_extension.setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_disabled));
				eaddress_extension.setHorizontallyScrolling(true);
				eaddress_extension.setKeyListener(null);
			}
		}

		if(Globals.getvDMS(this) == 2) {
			disabledFields();
		}

		final Group gProvincia = (Group) findViewById(R.id.gProvincia);
		if(CheckDealerType.Companion.IsVGF(this, company_id)) {
			gProvincia.setVisibility(View.GONE);
			gProvincia.setFocusable(false);
		} else {
			gProvincia.setVisibility(View.VISIBLE);
			gProvincia.setFocusable(true);
			gProvincia.setFocusableInTouchMode(true);
		}

		btnbuscar = findViewById(R.id.btnbuscar);
		Theme.setImageViewEnabled(this, btnbuscar, true);
		btnbuscar.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 searchClient();
			 }
	    });

		// The client search filter is hidden when read-only or with DMS 4.
		if(bReadOnly || Globals.getvDMS(this) == 4) {
			final Group gFiltro = (Group) findViewById(R.id.gFiltro); 
			if(gFiltro != null) {
				gFiltro.setVisibility(View.GONE);
				gFiltro.setFocusable(false);
			}
		}

		languages = Language.CREATOR.getLanguages(this);
		if(language_adapter == null) {
			language_adapter = new LanguageAdapter(this);
			language_adapter.setNotifyOnChange(true);
			language_adapter.clear();
			for(int i = 0; i < languages.size(); i++)
				language_adapter.add(languages.get(i));
		}

		language_adapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
		splang.setAdapter(language_adapter);
		splang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if(parent.getChildAt(0) != null) {
					TextView text_simple_spinner = (TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0);
					text_simple_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.InfoDatosClienteTextSize));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		language_adapter.notifyDataSetChanged();
		int lang_pos = 0;
		// The last matching abbreviation wins. A missing ClientLang never matches, so position 0
		// is selected.
		for(int i = 0; i < languages.size(); i++) {
			if(languages.get(i).getAbbrevation().equalsIgnoreCase(e.getString("ClientLang"))) {
				lang_pos = i;
			}
		}
		splang.setSelection(lang_pos, true);

		contact_methods = ifs.ra.obj.ContactMethod.Companion.getContactMethods(this);


		// TYPE_NULL keeps the keyboard from opening. The field only launches the contact-method
		// screen.
		eContactMethod.setInputType(InputType.TYPE_NULL);
		eContactMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// It opens only when editable and commercial mail is accepted. contactmethod_press
				// blocks a second launch from repeated taps.
				if(!bReadOnly && bCheckedSendCommercial && !contactmethod_press) {
					contactmethod_press = true;
					Intent cmethods = new Intent(Infodatoscliente.this, ContactMethod.class);
					cmethods.putExtra("contact_method_mail", contact_method_mail);
					cmethods.putExtra("contact_method_telephone", contact_method_telephone);
					cmethods.putExtra("contact_method_sms", contact_method_sms);
					cmethods.putExtra("contact_method_postal_mail", contact_method_postal_mail);
					cmethods.putExtra("contact_method_whatsapp", contact_method_whatsapp);
					startActivityForResult(cmethods, 84);
				}
			}
		});

		Utils.textViewUpperCase(findViewById(R.id.tvClientType));
		ProcessContactMethods();
		// This must run before the accept button is used, because saving reads the selected entry
		// of client_type_adapter.
		ProcessClientTypes(e.getShort("client_type"));

		etVehicleComments.setText(e.getString("vehicle_comments").trim());
		etClientComments.setText(e.getString("client_comments").trim());

		btVehicleCommentsSpeak = findViewById(R.id.btVehicleCommentsSpeak);
		Theme.setImageViewEnabled(this, btVehicleCommentsSpeak, !bReadOnly);
		if(!bReadOnly) {
			btVehicleCommentsSpeak.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openTextRecognizerActivity(REQUEST_CODE_VEHICLE_COMMENTS_SPEAK);
				}
			});
		}

		btClientCommentsSpeak = findViewById(R.id.btClientCommentsSpeak);
		Theme.setImageViewEnabled(this, btClientCommentsSpeak, !bReadOnly);
		if(!bReadOnly) {
			btClientCommentsSpeak.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openTextRecognizerActivity(REQUEST_CODE_CLIENT_COMMENTS_SPEAK);
				}
			});
		}

		btnScanDni = findViewById(R.id.btnScanDni);
		Theme.setImageButtonEnabled(this, btnScanDni, true);
        btnScanDni.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OCR.startReader(Infodatoscliente.this);
                // The reader result arrives asynchronously, so setting the type right after
                // starting it is in time.
                reader_type = 101;
            }
        });

        if(!vIDCLIENTE.isEmpty()) hideClientFilter();
		// These run last, after every view and adapter above is bound.
		setGlobalDmsFields();
		getMotorType();

	}

}
