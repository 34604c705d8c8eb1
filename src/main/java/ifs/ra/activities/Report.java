/*
 * Shows a vehicle reception as a report built from the intent extras, lets the advisor finish its
 * open choices, and collects the client's signature or a signed move of the vehicle out of or back
 * into the workshop. onCreate reads the extras into fields, binds the views, fills the static
 * sections and starts background requests; syncDone receives every request's answer and tells them
 * apart by comparing the handler with the fields. Signing runs as a chain: sign asks for the NOR
 * first, the NOR answer calls sign again, the legal texts follow, then a signature screen, and
 * onActivityResult ends it through finishSigned. The out-of-workshop move needs two requests in
 * order, add then update. Every exit builds its result from getResultBundle, so the fields always
 * hold the current choices.
 */
package ifs.ra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Mechanic;
import ifs.ra.obj.Planning;
import ifs.ra.obj.PlanningColumn;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.User;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.Workshop;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerAddOutOfWorkshop;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetNor;
import ifs.ra.sync.SyncHandlerGetPaymentMethod;
import ifs.ra.sync.SyncHandlerGetPlanningListAvailableUsersColumns;
import ifs.ra.sync.SyncHandlerGetSelectedKits;
import ifs.ra.sync.SyncHandlerGetSyncDmsNORFieldsData;
import ifs.ra.sync.SyncHandlerGetTextoLegal;
import ifs.ra.sync.SyncHandlerReceptionChecklists;
import ifs.ra.sync.SyncHandlerUpdateClientPaymentMethod;
import ifs.ra.sync.SyncHandlerUpdateOutOfWorkshop;
import ifs.ra.sync.SyncHandlerUpdateTextosLegales;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reception report and signature. MainActivity opens it (request 25) for the reception being
 * received: besides client, vehicle, requested actions, selected items and checklists, the advisor
 * sets the delivery date, replacement car, client waiting, workshop, mechanic and planning column,
 * each action's planning and the payment method, gets the DMS order number (NOR), goes through the
 * legal texts and has the client sign, or chooses remote acceptance (a link sent by mail or SMS).
 * Agenda and ExActivity open it for finished receptions and those sent for acceptance, where the
 * remote acceptance link can be sent again and the vehicle's leaving or coming back to the
 * workshop (out of workshop) is signed. Results go back through setResult as the callers read them.
 */
public class Report extends BaseActivity implements SyncHandlerDelegate
{
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so each must
	 * stay distinct.
	 */
	private static final int LAUNCH_FIRMA_ACTIVITY = 1;
	private static final int LAUNCH_OUT_OF_WORKSHOP_SIGNATURE = 2;
	private static final int LAUNCH_TEXTO_LEGAL_ACTIVITY = 43;
	private static final int LAUNCH_FECHAENTREGA_ACTIVITY = 44;
	private static final int LAUNCH_ASSIGNACION_ACTIVITY = 52;
	private static final int LAUNCH_EXTRA_FIELDS_ACTIVITY = 57;
	private static final int LAUNCH_CLIENT_SIGNATURE_ACTIVITY = 104;
	private static final int LAUNCH_ACCEPTANCE_ACTIVITY = 121;
	private static final int LAUNCH_PLANNING_ACTIVITY = 135;

	private TextView tvFechaEntrega, tvNor, tvWorkshop, tvTotal;
	private CheckBox chkSubstitucion, chkClientWaiting;
	private Spinner spMechanic, spPlanningColumn, spPaymentMethod;
	private LinearLayout lAveries, lKits, lChecklists;
	private ImageView btnfirma;

	/**
	 * The launching intent's extras, read again later for values that are not copied into fields.
	 */
	private Bundle extras;
	/**
	 * Must hold a decimal number: startRequests, the legal-text update and showAcceptance parse it
	 * as a long.
	 */
	private String ID_RA_RECEPCION = "";
	private ArrayList<Averia> averias = new ArrayList<Averia>();
	private ArrayList<AveriaTipo> tipos_averia = new ArrayList<AveriaTipo>();
	/**
	 * True for a finished reception or one already sent for acceptance; it hides the editable
	 * section and skips the requests that only matter before signing.
	 */
	private boolean finalizada = false;
	private String sFechaEntrega = "";
	private String sHoraEntrega = "";
	private String sNOR = "";
	private String sTextoLegal = "";
	private String sNombreClient = "";
	private String sCifClient = "";
	private String sMailClient = "";
	private String sMovilClient = "";
	/**
	 * substitucion and client_waiting are 0 or 1, following their check boxes.
	 */
	private int substitucion = 0;
	private int client_waiting = 0;
	private int texto_legal_aceptado = 0;
	/**
	 * A bit sum: 1 for mail, 2 for SMS, 3 for both, 0 for none.
	 */
	private int acceptance_contact_method = 0;
	private int out_of_workshop_type = 0;
	private long company_id = 0;
	private long owner_id = 0;
	private long workfile_id = 0;
	private long workshop_id = 0;
	private long mechanic_id = 0;
	private long planning_column_id = 0;
	private long vehicle_client_id = 0;
	/**
	 * -1 means no payment method; otherwise a method from 0 to 4, shown in the spinner at position
	 * payment_method + 1.
	 */
	private double payment_method = -1;
	private PrintConfig printConfig = null;
	private ArrayList<Planning> planningList = new ArrayList<Planning>();
	/**
	 * Goes into every result; set to 1 after a remote acceptance or a signed out-of-workshop move.
	 */
	private int refresh = 0;

	private ArrayList<ifs.ra.obj.TextoLegal> textoslegales = new ArrayList<ifs.ra.obj.TextoLegal>();
	private ArrayList<FieldDefinition> orDefinitions = new ArrayList<FieldDefinition>();
	private ArrayList<Mechanic> mechanics = new ArrayList<Mechanic>();
	private ArrayList<PlanningColumn> planningColumns = new ArrayList<PlanningColumn>();
	/**
	 * Sum of the selected items' raw amounts, rebuilt by loadKits; the tax-formatted value is
	 * shown, passed to the legal texts screen and saved with the accepted texts.
	 */
	private Double preu_final = 0.0;
	/**
	 * Holds the pad's result between its return and the end of the add request, because the update
	 * request needs the id that the add request returns.
	 */
	private Bundle outOfWorkshopSignature = null;

	/**
	 * syncDone matches each answer against these fields by identity; isLoaded sets the three
	 * report-data handlers back to null once they have answered.
	 */
	private SyncHandlerGetTextoLegal handlerGetTextoLegal = null;
	private SyncHandlerGetSelectedKits handlerGetSelectedKits = null;
	private SyncHandlerReceptionChecklists handlerReceptionChecklists = null;
	private SyncHandlerGetPlanningListAvailableUsersColumns handlerGetPlanning = null;
	private SyncHandlerGetPaymentMethod handlerGetPaymentMethod = null;
	private SyncHandlerUpdateClientPaymentMethod handlerUpdatePaymentMethod = null;
	private SyncHandlerGetSyncDmsNORFieldsData handlerGetNorFields = null;
	private SyncHandlerGetNor handlerGetNor = null;
	private SyncHandlerUpdateTextosLegales handlerUpdateTextosLegales = null;
	private SyncHandlerAddOutOfWorkshop handlerAddOutOfWorkshop = null;
	private SyncHandlerUpdateOutOfWorkshop handlerUpdateOutOfWorkshop = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The order matters: loadReport needs both the fields from getData and the views from
		// getViews, and startRequests opens the loading dialog that the answers later close.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report);

		Globals.init(this);
		getData();
		getViews();
		loadReport();
		startRequests();
	}

	@SuppressWarnings("unchecked")
	private void getData()
	{
		// getExtras returns null for an intent without extras, and every read below then fails, so
		// callers must always pass extras.
		extras = getIntent().getExtras();
		Serializable serializable = extras.getSerializable("averias");
		// The instanceof checks keep the empty default lists when a key is missing; the element
		// type is not checked.
		if (serializable instanceof ArrayList<?>) averias = (ArrayList<Averia>) serializable;
		serializable = extras.getSerializable("tipos_averia");
		if (serializable instanceof ArrayList<?>) tipos_averia = (ArrayList<AveriaTipo>) serializable;
		serializable = extras.getSerializable("planningList");
		if (serializable instanceof ArrayList<?>) planningList = (ArrayList<Planning>) serializable;

		ID_RA_RECEPCION = extras.getString("ID_RA_RECEPCION");
		// A reception sent for remote acceptance stays unfinished until the client accepts; like a
		// delivery (DeliveryPreview), it opens as a finished one.
		finalizada = extras.getBoolean("Finalizada") || (nonNull(extras.getString("code")).length() > 0 && extras.getInt("acceptance_contact_method") > 0);
		sFechaEntrega = nonNull(extras.getString("FechaEntrega"));
		sHoraEntrega = nonNull(extras.getString("HoraEntrega"));
		sNOR = nonNull(extras.getString("NOR"));
		sTextoLegal = nonNull(extras.getString("textolegal"));
		sCifClient = nonNull(extras.getString("ClientCif"));
		// The mail is lower-cased once here, so every signature screen and result receives the
		// same form.
		sMailClient = nonNull(extras.getString("ClientMail")).toLowerCase();
		sMovilClient = nonNull(extras.getString("ClientMovil"));
		// UK shows only the first surname.
		sNombreClient = nonNull(extras.getString("ClientNombre")) + " " + nonNull(extras.getString("ClientApellido1"));
		if (!Globals.isGb()) sNombreClient += " " + nonNull(extras.getString("ClientApellido2"));
		// A missing part leaves a stray space at one end, for example a null second surname gives
		// "name surname ", and trim removes it.
		sNombreClient = sNombreClient.trim();

		substitucion = extras.getInt("substitucion");
		client_waiting = extras.getInt("client_waiting");
		texto_legal_aceptado = extras.getInt("texto_legal_aceptado");
		acceptance_contact_method = extras.getInt("acceptance_contact_method");
		company_id = extras.getLong("company_id");
		// MainActivity names the vehicle's owner owner_id; Agenda and ExActivity send the
		// reception's client_id.
		owner_id = extras.containsKey("owner_id") ? extras.getLong("owner_id") : extras.getLong("client_id");
		workfile_id = extras.getLong("workfile_id");
		workshop_id = extras.getLong("workshop_id");
		mechanic_id = extras.getLong("mechanic_id");
		planning_column_id = extras.getLong("planning_column_id");
		vehicle_client_id = extras.getLong("vehicle_client_id");
		// -1 is the default here, so a missing key means no payment method.
		payment_method = extras.getDouble("payment_method", -1);
		// May be null; it is passed on to the signature screens as it is.
		printConfig = extras.getParcelable("print_config");
		// 1 means the vehicle is out of the workshop, so the next move brings it back (drop-off,
		// type 1); otherwise the next move takes it out (pick-up, type 0).
		out_of_workshop_type = extras.getInt("out_of_workshop") == 1 ? 1 : 0;
	}

	private void getViews()
	{
		// The title bar and the close button take the brand colours; closing behaves like the back
		// key.
		TextView tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setText(getString(R.string.title_preview));
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		ImageView btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeReport();
			}
		});

		// These views are looked up once and used by later methods, so the layout must contain
		// every one of these ids.
		tvFechaEntrega = (TextView) findViewById(R.id.tvFechaEntrega);
		tvNor = (TextView) findViewById(R.id.tvNor);
		tvWorkshop = (TextView) findViewById(R.id.tvWorkshop);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		chkSubstitucion = (CheckBox) findViewById(R.id.chkSubstitucion);
		chkClientWaiting = (CheckBox) findViewById(R.id.chkClientWaiting);
		spMechanic = (Spinner) findViewById(R.id.spMechanic);
		spPlanningColumn = (Spinner) findViewById(R.id.spPlanningColumn);
		spPaymentMethod = (Spinner) findViewById(R.id.spPaymentMethod);
		lAveries = (LinearLayout) findViewById(R.id.lAveries);
		lKits = (LinearLayout) findViewById(R.id.lKits);
		lChecklists = (LinearLayout) findViewById(R.id.lChecklists);
		btnfirma = (ImageView) findViewById(R.id.btnfirma);
	}

	/** Fills the report from the extras and sets up what can still be edited. */
	private void loadReport()
	{
		((TextView) findViewById(R.id.tvMarcaNombre)).setText(extras.getString("Empresa"));
		((TextView) findViewById(R.id.tvMarcaInfo)).setText(joinLines(extras.getString("CifEmpresa"),
				extras.getString("DireccioEmpresa"),
				joinWords(extras.getString("CPEmpresa"), extras.getString("PoblacioEmpresa")),
				extras.getString("ProvinciaEmpresa"), extras.getString("TelefonEmpresa"), extras.getString("WebEmpresa")));

		// The brand logo, or the company's own for a workshop that is not an official one.
		String sImage = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=brand&id=%d&width=%d&validation_key=%s&importador=%d",
				extras.getLong("IdMarca"), 200, Globals.getvValidation_key(), 0);
		// With "oficial" false or missing, the image is requested by company_id instead of the
		// brand id.
		if (!extras.getBoolean("oficial"))
			sImage = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=empresas&id=%d&width=%d&validation_key=%s",
					company_id, 200, Globals.getvValidation_key());
		// resize and centerInside fit the logo inside 200 by 100 and keep its proportions.
		Picasso.with(this).load(Utils.getImageUrlEncode(sImage)).resize(200, 100).centerInside()
				.into((ImageView) findViewById(R.id.ivEmpresaLogo));

		((TextView) findViewById(R.id.tvRecepcionActiva)).setText(joinWords(extras.getString("Numero"), extras.getString("TipoHoja")));
		((TextView) findViewById(R.id.tvFecha)).setText(Utils.getDateTimeFormatTime(extras.getString("Fecha"), this));
		tvNor.setText(sNOR);

		// Landline and mobile share one line, separated by a space.
		String sTelefonos = joinWords(extras.getString("ClientTelefono"), extras.getString("ClientMovil"));
		((TextView) findViewById(R.id.tvCliente)).setText(joinLines(sNombreClient, sCifClient,
				joinWords(extras.getString("ClientDireccion"), extras.getString("ClientAddress_extension")),
				joinWords(extras.getString("ClientCP"), extras.getString("ClientPoblacion"), extras.getString("ClientProvincia")),
				sTelefonos, sMailClient));

		// A units setting above 0 shows miles, otherwise kilometres; the unit text follows the Kms
		// value, for example the value then the word for kilometres.
		String sKms = getString(Globals.getvUnitsSystem(this) > 0 ? R.string.miles : R.string.kilometros);
		((TextView) findViewById(R.id.tvVehiculo)).setText(joinLines(extras.getString("Matricula"),
				joinWords(extras.getString("Marca"), extras.getString("Modelo")), extras.getString("Bastidor"),
				joinWords(extras.getString("Kms"), sKms)));

		// loadAverias reads finalizada, which getData has already set, to decide whether actions
		// can be tapped.
		loadAverias();
		showFechaEntrega();

		boolean editable = !finalizada;
		View vEditable = findViewById(R.id.llEditable);
		vEditable.setVisibility(editable ? View.VISIBLE : View.GONE);

		// Both buttons start hidden and can appear only in the finished branch below.
		ImageView btnAcceptance = (ImageView) findViewById(R.id.btnAcceptance);
		ImageView btnOutOfWorkshop = (ImageView) findViewById(R.id.btnOutOfWorkshop);
		btnAcceptance.setVisibility(View.GONE);
		btnOutOfWorkshop.setVisibility(View.GONE);

		if (editable)
		{
			loadEditableControls();
		}
		else
		{
			// A finished reception can't be signed again, so the sign button is hidden.
			btnfirma.setVisibility(View.GONE);

			// A finished reception whose client has not yet accepted it remotely can get the
			// acceptance link again.
			if (nonNull(extras.getString("code")).length() > 0 && acceptance_contact_method > 0)
			{
				btnAcceptance.setVisibility(View.VISIBLE);
				btnAcceptance.setImageResource(R.drawable.mail);
				Theme.setImageViewEnabled(this, btnAcceptance, true);
				btnAcceptance.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showAcceptance();
					}
				});
			}

			// Leaving and coming back to the workshop are signed on the Renreria pad, from the
			// agenda or the workfile only.
			boolean fromAgendaOrWorkfile = extras.containsKey("open_report_OutOfWorkshop") || extras.getInt("source") == 1;
			// A workfile must exist and the pad setting must be exactly 1.
			if (fromAgendaOrWorkfile && workfile_id > 0 && Globals.getvRenreriaSignature() == 1)
			{
				btnOutOfWorkshop.setVisibility(View.VISIBLE);
				// Type 0 takes the vehicle out and shows the sign-out icon; type 1 brings it back.
				btnOutOfWorkshop.setImageResource(out_of_workshop_type == 0 ? R.drawable.sign_out : R.drawable.sign_in);
				Theme.setImageViewEnabled(this, btnOutOfWorkshop, true);
				btnOutOfWorkshop.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showOutOfWorkshopSignature();
					}
				});
				// The pad opens straight away only when the flag is true; a key that is present
				// but false only shows the button.
				if (extras.getBoolean("open_report_OutOfWorkshop")) showOutOfWorkshopSignature();
			}
		}
	}

	private void loadEditableControls()
	{
		btnfirma.setImageResource(R.drawable.btn_ok);
		// Signing is possible once the reception has been validated.
		btnfirma.setEnabled(extras.getBoolean("validada"));
		// The button's look follows its enabled state, so an unvalidated reception shows a greyed
		// button.
		Theme.setImageViewEnabled(this, btnfirma, btnfirma.isEnabled());
		btnfirma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sign();
			}
		});

		// With a DMS, a NOR already given for a reception without a scheduled NOR fixes the date.
		boolean dateLocked = Globals.getvDMS(this) > 0 && sNOR.length() > 0 && extras.getInt("schedule_nor") == 0;
		if (!dateLocked)
		{
			// Without this listener a tap on the date does nothing; the chosen values come back
			// through onActivityResult.
			tvFechaEntrega.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Report.this, FechaEntrega.class);
					intent.putExtra("fecha", sFechaEntrega);
					intent.putExtra("hora", sHoraEntrega);
					startActivityForResult(intent, LAUNCH_FECHAENTREGA_ACTIVITY);
				}
			});
		}

		chkSubstitucion.setText(R.string.title_replacement_vehicle);
		chkSubstitucion.setChecked(substitucion == 1);
		// Hidden unless the setting is 1, yet substitucion still goes into every result.
		chkSubstitucion.setVisibility(Globals.getvReplacementVehicle(this) == 1 ? View.VISIBLE : View.GONE);
		chkSubstitucion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				substitucion = checked ? 1 : 0;
			}
		});
		chkClientWaiting.setText(R.string.title_client_waiting);
		chkClientWaiting.setChecked(client_waiting == 1);
		chkClientWaiting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				client_waiting = checked ? 1 : 0;
			}
		});

		// Remote acceptance instead of the signature, as the delivery preview offers it: mail 1, SMS 2, both 3.
		final CheckBox chkAcceptanceMail = (CheckBox) findViewById(R.id.chkAcceptanceMail);
		final CheckBox chkAcceptanceSMS = (CheckBox) findViewById(R.id.chkAcceptanceSMS);
		chkAcceptanceMail.setChecked(acceptance_contact_method == 1 || acceptance_contact_method == 3);
		// A value of 2 or 3 has the SMS bit set.
		chkAcceptanceSMS.setChecked(acceptance_contact_method >= 2);
		// Hiding the SMS box doesn't clear it, so a stored 2 or 3 keeps its SMS part.
		chkAcceptanceSMS.setVisibility(Globals.getvSMS() == 0 ? View.GONE : View.VISIBLE);
		CompoundButton.OnCheckedChangeListener acceptance = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				// Example: mail checked and SMS unchecked gives 1; both checked gives 3; neither
				// gives 0.
				acceptance_contact_method = (chkAcceptanceMail.isChecked() ? 1 : 0) + (chkAcceptanceSMS.isChecked() ? 2 : 0);
			}
		};
		chkAcceptanceMail.setOnCheckedChangeListener(acceptance);
		chkAcceptanceSMS.setOnCheckedChangeListener(acceptance);

		ArrayList<Workshop> workshops = Globals.getvWorkShops(this);
		// Shown only when the workshop list exists and is not empty.
		tvWorkshop.setVisibility(workshops != null && workshops.size() > 0 ? View.VISIBLE : View.GONE);
		// getWorkshopName falls back to a generic title when the id matches no workshop, for
		// example 0.
		tvWorkshop.setText(getWorkshopName(workshop_id));
		tvWorkshop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Report.this, Workshops.class);
				intent.putExtra("workshop_id", workshop_id);
				startActivityForResult(intent, LAUNCH_ASSIGNACION_ACTIVITY);
			}
		});

		boolean planning = Globals.getvPlanning(this) > 0;
		// The spinners stay empty until the planning request answers and loadPlanningSpinners
		// fills them.
		spMechanic.setVisibility(planning ? View.VISIBLE : View.GONE);
		spPlanningColumn.setVisibility(planning ? View.VISIBLE : View.GONE);

		// Entries are "no method" and methods 0 to 4, so position p holds method p - 1.
		String[] methods = new String[] {getString(R.string.title_payment_method_null), getString(R.string.title_payment_method_0),
				getString(R.string.title_payment_method_1), getString(R.string.title_payment_method_2),
				getString(R.string.title_payment_method_3), getString(R.string.title_payment_method_4)};
		spPaymentMethod.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, methods));
		// The selection is set before the listener exists, but the spinner still reports it once
		// laid out, which is why the listener checks the value first.
		showPaymentMethod();
		spPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Skips a selection that matches the stored method, so the initial report sends
				// nothing. Example: payment_method 2 gives position 3, and 3 - 1 equals 2, so it
				// returns.
				if (position - 1 == (int) payment_method) return;
				// Position 0 gives -1, no method.
				payment_method = position - 1;
				// The choice is kept on the client too, for its next receptions.
				if (owner_id > 0)
				{
					handlerUpdatePaymentMethod = new SyncHandlerUpdateClientPaymentMethod(Report.this, Report.this);
					handlerUpdatePaymentMethod.id = owner_id;
					// "No method" is sent as null, not as -1.
					handlerUpdatePaymentMethod.payment_method = payment_method < 0 ? null : (int) payment_method;
					// The handler field is replaced on every change; syncDone has no branch for
					// this request.
					handlerUpdatePaymentMethod.start();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	private void startRequests()
	{
		// Items and checklists are requested for every report; legal texts, planning, NOR fields
		// and payment method only for an unfinished one.
		handlerGetSelectedKits = new SyncHandlerGetSelectedKits(this, this);
		handlerGetSelectedKits.setId(ID_RA_RECEPCION);
		handlerGetSelectedKits.setFleet(extras.getInt("fleet"));
		handlerGetSelectedKits.setSource(extras.getInt("source"));
		handlerGetSelectedKits.start();

		// The reception carries only its id; the handler fills in its checklists, which syncDone
		// reads back from this same object.
		Recepcion recepcion = new Recepcion();
		recepcion.setId(ID_RA_RECEPCION);
		handlerReceptionChecklists = new SyncHandlerReceptionChecklists(this, this);
		handlerReceptionChecklists.reception = recepcion;
		handlerReceptionChecklists.start();

		if (!finalizada)
		{
			handlerGetTextoLegal = new SyncHandlerGetTextoLegal(this, this);
			// Long.valueOf throws NumberFormatException when the id is not numeric.
			handlerGetTextoLegal.setIdRecepcion(Long.valueOf(ID_RA_RECEPCION));
			handlerGetTextoLegal.setIdMarca(String.valueOf(extras.getLong("IdMarca")));
			handlerGetTextoLegal.setIdEmpresa(company_id);
			// Example: a device language "es" is sent as "ES".
			handlerGetTextoLegal.setIdioma(getResources().getConfiguration().locale.getLanguage().toUpperCase());
			handlerGetTextoLegal.start();

			if (Globals.getvPlanning(this) > 0) getPlanning();

			if (Globals.getvDMS(this) > 0)
			{
				// The NOR field definitions are needed only while there is no NOR; getNOR offers
				// the fields screen only when this request has returned some.
				if (sNOR.length() == 0)
				{
					handlerGetNorFields = new SyncHandlerGetSyncDmsNORFieldsData(this, this);
					handlerGetNorFields.start();
				}
				// Without a method on the reception, the client's one in the DMS is proposed.
				if (payment_method == -1 && owner_id > 0)
				{
					handlerGetPaymentMethod = new SyncHandlerGetPaymentMethod(this, this);
					handlerGetPaymentMethod.client_id = owner_id;
					handlerGetPaymentMethod.branch_id = company_id;
					handlerGetPaymentMethod.start();
				}
			}
		}

		// The dialog is shown after all the requests have started and stays up until isLoaded
		// reports the report data complete.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentario9));
	}

	/** The mechanics and planning columns depend on the workshop chosen. */
	private void getPlanning()
	{
		// Called at start and after each workshop change; syncDone then replaces the mechanics and
		// columns and rebuilds both spinners.
		handlerGetPlanning = new SyncHandlerGetPlanningListAvailableUsersColumns(this, this);
		handlerGetPlanning.setBranch_id(company_id);
		handlerGetPlanning.setWorkshop_id(workshop_id);
		handlerGetPlanning.start();
	}

	//ACTIONS

	/** Two actions per row; with planning on, tapping one assigns its mechanics and columns. */
	private void loadAverias()
	{
		// Clearing first keeps repeated calls from adding duplicate rows.
		lAveries.removeAllViews();
		LinearLayout row = null;
		for (int x = 0; x < averias.size(); x++)
		{
			final Averia averia = averias.get(x);
			// A new row starts at each even index, so an odd index always finds the row made one
			// step before. Example: five actions give rows 0-1, 2-3 and 4.
			if (x % 2 == 0)
			{
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				lAveries.addView(row);
			}
			TextView tv = new TextView(this);
			tv.setText(averia.getAveria());
			tv.setTextColor(Color.BLACK);
			// Width 0 with weight 1 splits a full row evenly between its two actions.
			row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			// Tapping is possible only on an unfinished reception with planning on.
			if (!finalizada && Globals.getvPlanning(this) > 0)
			{
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showPlanning(averia);
					}
				});
			}
		}
	}

	private void showPlanning(Averia averia)
	{
		// An existing planning entry for the action preselects its users and columns on the
		// planning screen.
		Planning planning = getPlanning(averia.getId());
		Intent intent = new Intent(this, PlanningUsersColumns.class);
		// Stored as a long, as onActivityResult reads actionId with getLong.
		intent.putExtra("actionId", (long) averia.getId());
		intent.putExtra("actionDescription", nonNull(averia.getAveria()));
		// The action's own workshop, not the report's.
		intent.putExtra("actionWorkshop", getWorkshopName(averia.getWorkshop_id()));
		intent.putExtra("mechanics", mechanics);
		intent.putExtra("planningColumns", planningColumns);
		if (planning != null)
		{
			intent.putExtra("selectedUsers", planning.getUsers());
			intent.putExtra("selectedColumns", planning.getColumns());
		}
		startActivityForResult(intent, LAUNCH_PLANNING_ACTIVITY);
	}

	private Planning getPlanning(long actionId)
	{
		// Linear search; the first match wins, and null means the action has no planning yet.
		for (Planning planning : planningList)
			if (planning.getAction_id() == actionId) return planning;
		return null;
	}

	//SELECTED ITEMS

	private void loadKits()
	{
		// The view and the total are reset together, so the total matches the listed rows.
		lKits.removeAllViews();
		preu_final = 0.0;
		for (KitTipo kit : handlerGetSelectedKits.getKits())
			addKitRow(kit.getDescorta(), kit.getUnidades(), kit.getImporteFinal());
		// Manual items, GT and DAT entries always count as one unit.
		for (KitManual kit : handlerGetSelectedKits.getKitsManuals())
			addKitRow(kit.getDescripcion(), 1, kit.getImporteFinal());
		for (Tyre tyre : handlerGetSelectedKits.getTyres())
			addKitRow(joinWords(tyre.getBrand(), tyre.getComercialName()), tyre.getUnits(), tyre.getFinalAmount());
		for (WFGT gt : handlerGetSelectedKits.getWFGT())
			addKitRow(gt.getDescription(), 1, gt.getFinalAmount());
		for (WFDATIberica dat : handlerGetSelectedKits.dats)
			addKitRow(dat.getDescription(), 1, dat.getFinalAmount());

		// The tax is applied only for display; preu_final keeps the raw sum.
		tvTotal.setText(getString(R.string.title_report_total) + ": " + Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), this));
	}

	/** One line per item; the amounts add up to the total shown and used for ##PRICE##. */
	private void addKitRow(String description, int units, Double amount)
	{
		// A null amount counts as 0. Example: amounts 10.0 and null give a total of 10.0.
		double value = amount == null ? 0.0 : amount;
		preu_final += value;
		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		// Example: description "Oil", units 2 gives "Oil  x2 " followed by the formatted price.
		tv.setText(String.format("%s  x%d  %s", nonNull(description), units, Utils.getCurrencyFormat(Utils.getTaxPrice(value), this)));
		lKits.addView(tv);
	}

	//CHECKLISTS

	/** Checklists marked for the report, with each answered item and its state colour. */
	private void loadChecklists(ArrayList<Ipv> ipvs)
	{
		lChecklists.removeAllViews();
		for (Ipv ipv : ipvs)
		{
			// Only checklists with report equal to 1 are printed.
			if (ipv.getReport() != 1) continue;
			TextView tvTitle = new TextView(this);
			tvTitle.setText(ipv.getTitulo());
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setTypeface(null, Typeface.BOLD);
			lChecklists.addView(tvTitle);

			for (IpvMaestro maestro : ipv.getMaestros())
			{
				for (IpvMaestroDetalle detalle : maestro.getDetalles())
				{
					// Items with status 0 and no remark are skipped; a status 0 item with a remark
					// still shows, with the plain green icon.
					if (detalle.getStatus() == 0 && nonNull(detalle.getObservaciones()).length() == 0) continue;

					LinearLayout row = new LinearLayout(this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					ImageView ivStatus = new ImageView(this);
					// Status 1 is green, 2 orange, 3 red; any other status uses the plain green
					// icon.
					ivStatus.setImageResource(detalle.getStatus() == 1 ? R.drawable.detalle_green_active
							: detalle.getStatus() == 2 ? R.drawable.detalle_orange_active
							: detalle.getStatus() == 3 ? R.drawable.detalle_red_active : R.drawable.detalle_green);
					// 40 by 40 pixels.
					row.addView(ivStatus, new LinearLayout.LayoutParams(40, 40));
					TextView tv = new TextView(this);
					tv.setTextColor(Color.BLACK);
					// joinWords trims " - " + description to "- description", so even an empty
					// description still prints "-".
					tv.setText(joinWords(" - " + nonNull(detalle.getDescripcion()), nonNull(detalle.getObservaciones())));
					row.addView(tv);
					lChecklists.addView(row);
				}
			}
		}
	}

	//DELIVERY DATE, WORKSHOP, PLANNING, PAYMENT

	private void showFechaEntrega()
	{
		// Example: a date formatted by Utils followed by "HH:mm"; an empty time adds nothing.
		tvFechaEntrega.setText(joinWords(Utils.getDateTimeFormat(sFechaEntrega, this), getHoraSinFecha()));
	}

	/** The delivery time alone, as FechaEntrega takes it: "dd/MM/yyyy HH:mm" gives "HH:mm", a reception without a date " " gives "". */
	private String getHoraSinFecha()
	{
		// With no space, lastIndexOf returns -1 and the whole value is kept, so a bare "HH:mm"
		// stays as it is.
		return sHoraEntrega.substring(sHoraEntrega.lastIndexOf(' ') + 1);
	}

	/** A value with a slash is already a date and time; a bare time gets the delivery date. */
	private String getHoraEntrega()
	{
		// Example: "HH:mm" with a delivery date of "dd/MM/yyyy" becomes "dd/MM/yyyy HH:mm".
		return sHoraEntrega.contains("/") ? sHoraEntrega : sFechaEntrega + " " + sHoraEntrega;
	}

	private String getWorkshopName(long id)
	{
		ArrayList<Workshop> workshops = Globals.getvWorkShops(this);
		if (workshops != null)
			for (Workshop ws : workshops)
				if (ws.getId() != null && ws.getId() == id) return ws.getName();
		return getString(R.string.title_report_workshop);
	}

	private void loadPlanningSpinners()
	{
		ArrayList<String> names = new ArrayList<String>();
		// Position 0 is "unassigned", so mechanic i sits at position i + 1.
		names.add(getString(R.string.report_sin_asignar));
		int selected = 0;
		for (int i = 0; i < mechanics.size(); i++)
		{
			names.add(mechanics.get(i).getFull_name());
			// Example: a mechanic_id matching the third mechanic selects position 3; no match
			// selects 0.
			if (mechanics.get(i).getId() == mechanic_id) selected = i + 1;
		}
		spMechanic.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, names));
		spMechanic.setSelection(selected);
		spMechanic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// When the spinner first reports a position 0 selection, mechanic_id becomes 0, so
				// a stored id that is not in the new list is cleared.
				mechanic_id = position == 0 ? 0 : mechanics.get(position - 1).getId();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});

		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.report_sin_asignar));
		selected = 0;
		for (int i = 0; i < planningColumns.size(); i++)
		{
			titles.add(planningColumns.get(i).getTitle());
			// Columns use the same offset of one as the mechanics.
			if (planningColumns.get(i).getId() == planning_column_id) selected = i + 1;
		}
		spPlanningColumn.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, titles));
		spPlanningColumn.setSelection(selected);
		spPlanningColumn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Rebuilding after a workshop change resets the column to whatever the new list
				// and the stored id give.
				planning_column_id = position == 0 ? 0 : planningColumns.get(position - 1).getId();
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	private void showPaymentMethod()
	{
		// Example: -1 gives 0, 4 gives 5; a value outside the six entries, such as 7, falls back
		// to "no method".
		int position = (int) payment_method + 1;
		spPaymentMethod.setSelection(position >= 0 && position < spPaymentMethod.getCount() ? position : 0);
	}

	//SIGNATURE

	/** The NOR comes first where a DMS or an order generator gives one, then the legal texts. */
	private void sign()
	{
		// A missing workfile_type_can_have_nor counts as true.
		boolean norNeeded = (Globals.getvDMS(this) > 0 || Globals.getvOrGenerator(this) > 0)
				&& sNOR.length() == 0 && extras.getBoolean("workfile_type_can_have_nor", true);
		// Once the NOR arrives, syncDone calls sign again; sNOR is then set and the flow goes on
		// to the legal texts.
		if (norNeeded)
		{
			getNOR();
		}
		else if (textoslegales.size() > 0)
		{
			Intent intent = new Intent(this, LegalTextGroup.class);
			intent.putExtra("textoslegales", textoslegales);
			intent.putExtra("preu_final", preu_final);
			intent.putExtra("branch_id", company_id);
			intent.putExtra("company_name", extras.getString("Empresa"));
			startActivityForResult(intent, LAUNCH_TEXTO_LEGAL_ACTIVITY);
		}
		else
		{
			showSignature();
		}
	}

	/** Asks before requesting the NOR; the DMS's order fields are filled in first when it has any. */
	private void getNOR()
	{
		Utils.showTwoButtonsMessage(this, getString(R.string.pregunta_get_not_dms), getString(R.string.si),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.cancel();
						// orDefinitions stays empty until the NOR field request answers, and in
						// that case the NOR is requested without the fields screen.
						if (orDefinitions.size() > 0)
						{
							Intent intent = new Intent(Report.this, ExtraFields.class);
							intent.putExtra("extras", orDefinitions);
							intent.putExtra("action_types", tipos_averia);
							intent.putExtra("actions", averias);
							// Its result comes back as LAUNCH_EXTRA_FIELDS_ACTIVITY, which stores
							// the edited fields and then calls requestNor.
							startActivityForResult(intent, LAUNCH_EXTRA_FIELDS_ACTIVITY);
						}
						else
						{
							requestNor();
						}
					}
				}, getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.cancel();
					}
				}, false);
	}

	private void requestNor()
	{
		// Sends the delivery date, the combined date and time, the field values, the action types
		// and the chosen mechanic.
		handlerGetNor = new SyncHandlerGetNor(this, this);
		handlerGetNor.setId_ra(ID_RA_RECEPCION);
		handlerGetNor.setFechaentrega(sFechaEntrega);
		handlerGetNor.setHoraentrega(getHoraEntrega());
		handlerGetNor.extras = orDefinitions;
		handlerGetNor.action_types = tipos_averia;
		handlerGetNor.vehicle_client_id = vehicle_client_id;
		handlerGetNor.mechanic_id = mechanic_id;
		handlerGetNor.start();
		// syncDone hides this dialog whether the NOR request succeeds or fails.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentario3));
	}

	/** The Renreria pad when its setting is on, else the plain signature screen. */
	private void showSignature()
	{
		if (Globals.getvRenreriaSignature() == 1)
		{
			Intent intent = new Intent(this, RenreriaSignatureNoClients.class);
			// The same base extras go to the out-of-workshop pad.
			intent.putExtras(clientSignatureExtras());
			intent.putExtra("MAIL", sMailClient);
			intent.putExtra("DNI", sCifClient);
			intent.putExtra("NOM", sNombreClient);
			intent.putExtra("client_type", extras.getShort("client_type"));
			intent.putExtra("read_only_client", extras.getInt("read_only"));
			startActivityForResult(intent, LAUNCH_CLIENT_SIGNATURE_ACTIVITY);
		}
		else
		{
			Intent intent = new Intent(this, Firma.class);
			intent.putExtra("MAIL", sMailClient);
			intent.putExtra("DNI", sCifClient);
			intent.putExtra("NOM", sNombreClient);
			// Firma receives the legal text from the launching extras, not the list fetched here.
			intent.putExtra("textolegal", sTextoLegal);
			startActivityForResult(intent, LAUNCH_FIRMA_ACTIVITY);
		}
	}

	private Bundle clientSignatureExtras()
	{
		Bundle b = new Bundle();
		// printConfig may be null.
		b.putParcelable("print_config", printConfig);
		CarMailConfig carMailConfig = extras.getParcelable("car_mail_config");
		if (carMailConfig != null) b.putParcelable("car_mail_config", carMailConfig);
		// Both keys carry the same id.
		b.putLong("client_id", owner_id);
		b.putLong("owner_id", owner_id);
		b.putLong("vehicle_id", extras.getLong("vehicle_id"));
		b.putString("client_mobile", sMovilClient);
		b.putInt("acceptance_contact_method", acceptance_contact_method);
		b.putLong("workfile_id", workfile_id);
		b.putLong("branch_id", company_id);
		return b;
	}

	private void showAcceptance()
	{
		Intent intent = new Intent(this, ReceptionAcceptance.class);
		// parseLong throws NumberFormatException when the id is not numeric.
		intent.putExtra("id", Long.parseLong(ID_RA_RECEPCION));
		intent.putExtra("vehicle_id", extras.getLong("vehicle_id"));
		intent.putExtra("client_id", owner_id);
		intent.putExtra("owner_id", owner_id);
		intent.putExtra("vehicle_client_id", vehicle_client_id);
		intent.putExtra("client_name", sNombreClient);
		intent.putExtra("client_vat_number", sCifClient);
		intent.putExtra("client_mail", sMailClient);
		intent.putExtra("client_mobile", sMovilClient);
		intent.putExtra("acceptance_contact_method", acceptance_contact_method);
		intent.putExtra("client_type", extras.getShort("client_type"));
		startActivityForResult(intent, LAUNCH_ACCEPTANCE_ACTIVITY);
	}

	private void showOutOfWorkshopSignature()
	{
		Intent intent = new Intent(this, RenreriaSignature.class);
		intent.putExtras(clientSignatureExtras());
		intent.putExtra("client_name", sNombreClient);
		intent.putExtra("client_mail", sMailClient);
		intent.putExtra("client_dni", sCifClient);
		intent.putExtra("isFromOutOfWorkshop", true);
		// Tells the pad whether this is a move out (0) or back in (1).
		intent.putExtra("outOfWorkshopType", out_of_workshop_type);
		intent.putExtra("out_of_workshop_date", extras.getLong("out_of_workshop_date"));
		startActivityForResult(intent, LAUNCH_OUT_OF_WORKSHOP_SIGNATURE);
	}

	//RESULTS

	/** What every result carries: the report's current choices. */
	private Bundle getResultBundle()
	{
		Bundle b = new Bundle();
		b.putString("fechaentrega", sFechaEntrega);
		// The time always includes the date, as getHoraEntrega builds it.
		b.putString("horaentrega", getHoraEntrega());
		b.putInt("substitucion", substitucion);
		b.putInt("client_waiting", client_waiting);
		b.putString("nor", sNOR);
		b.putString("textoLegal", sTextoLegal);
		b.putLong("mechanic_id", mechanic_id);
		b.putLong("planning_column_id", planning_column_id);
		b.putLong("vehicle_client_id", vehicle_client_id);
		b.putDouble("payment_method", payment_method);
		// Includes the entries onActivityResult added for actions that had no planning before.
		b.putSerializable("planningList", planningList);
		b.putInt("refresh", refresh);
		return b;
	}

	/** Closing without signing keeps the choices made; MainActivity reads the workshop as a long here. */
	private void closeReport()
	{
		Bundle b = getResultBundle();
		// closeReport and finishOutOfWorkshop put the workshop in as a long.
		b.putLong("workshop_id", workshop_id);
		// The result is RESULT_CANCELED yet still carries every choice made.
		setResult(RESULT_CANCELED, new Intent().putExtras(b));
		finish();
	}

	/** The signed reception; sig holds the signature screen's result. */
	private void finishSigned(Bundle sig)
	{
		Bundle b = getResultBundle();
		b.putString("status", "done");
		b.putString("firma", sig.getString("firma"));
		b.putString("nomfirma", sig.getString("nomfirma"));
		b.putString("dnifirma", sig.getString("dnifirma"));
		b.putString("email", sig.getString("email"));
		// Without a value from the screen, the field is used; it is 1 once the legal texts were
		// accepted.
		b.putInt("texto_legal_aceptado", sig.containsKey("texto_legal_aceptado") ? sig.getInt("texto_legal_aceptado") : texto_legal_aceptado);
		b.putBoolean("print", sig.getBoolean("print"));
		b.putBoolean("save_client_data", sig.getBoolean("save_client_data"));
		b.putString("agreement_number", sig.getString("agreement_number"));
		// Overrides the value from getResultBundle when the signature screen returns one.
		if (sig.containsKey("vehicle_client_id")) b.putLong("vehicle_client_id", sig.getLong("vehicle_client_id"));
		b.putParcelable("print_config", sig.containsKey("print_config") ? sig.getParcelable("print_config") : printConfig);
		if (sig.containsKey("report_mail_config")) b.putParcelable("report_mail_config", sig.getParcelable("report_mail_config"));
		b.putInt("acceptance_contact_method", sig.containsKey("acceptance_contact_method") ? sig.getInt("acceptance_contact_method") : acceptance_contact_method);
		// Stored under client_signature_mobile, taken from the screen's client_mobile when
		// present.
		b.putString("client_signature_mobile", sig.containsKey("client_mobile") ? sig.getString("client_mobile") : sMovilClient);
		b.putString("certification", sig.getString("certification"));
		b.putParcelableArrayList("legaltext", textoslegales);
		// Here the workshop goes in as an int, unlike the two other exits.
		b.putInt("workshop_id", (int) workshop_id);
		setResult(RESULT_OK, new Intent().putExtras(b));
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back behaves like the close button, so the choices are returned.
		closeReport();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// An empty bundle stands in for a missing result, so the reads below return null, 0 or
		// false instead of failing.
		Bundle result = (data != null && data.getExtras() != null) ? data.getExtras() : new Bundle();

		// A result without "fecha" leaves the date unchanged.
		if (requestCode == LAUNCH_FECHAENTREGA_ACTIVITY && resultCode == RESULT_OK && result.containsKey("fecha"))
		{
			sFechaEntrega = nonNull(result.getString("fecha"));
			sHoraEntrega = nonNull(result.getString("hora"));
			showFechaEntrega();
		}
		else if (requestCode == LAUNCH_ASSIGNACION_ACTIVITY && resultCode == RESULT_OK)
		{
			// A result without the key gives workshop 0.
			workshop_id = result.getLong("workshop_id");
			tvWorkshop.setText(getWorkshopName(workshop_id));
			// Mechanics and columns depend on the workshop, so they are requested again.
			if (Globals.getvPlanning(this) > 0) getPlanning();
		}
		else if (requestCode == LAUNCH_PLANNING_ACTIVITY && resultCode == RESULT_OK)
		{
			long actionId = result.getLong("actionId");
			Planning planning = getPlanning(actionId);
			// An action without an entry gets a new one, carrying the workshop of the action with
			// the same id.
			if (planning == null)
			{
				planning = new Planning();
				planning.setAction_id(actionId);
				for (Averia averia : averias)
					if (averia.getId() == actionId) planning.setWorkshop_id(averia.getWorkshop_id());
				planningList.add(planning);
			}
			ArrayList<User> users = (ArrayList<User>) result.getSerializable("alSelectedUsers");
			ArrayList<PlanningColumn> columns = (ArrayList<PlanningColumn>) result.getSerializable("alSelectedColumns");
			// A missing list becomes an empty one, which clears the action's selection.
			planning.setUsers(users != null ? users : new ArrayList<User>());
			planning.setColumns(columns != null ? columns : new ArrayList<PlanningColumn>());
		}
		else if (requestCode == LAUNCH_EXTRA_FIELDS_ACTIVITY && resultCode == RESULT_OK)
		{
			// Each list is replaced only when the result holds one.
			Object o = result.getSerializable("extras");
			if (o instanceof ArrayList<?>) orDefinitions = (ArrayList<FieldDefinition>) o;
			o = result.getSerializable("action_types");
			if (o instanceof ArrayList<?>) tipos_averia = (ArrayList<AveriaTipo>) o;
			// The NOR is requested only after the fields screen returns RESULT_OK.
			requestNor();
		}
		else if (requestCode == LAUNCH_TEXTO_LEGAL_ACTIVITY)
		{
			// Both accept and close return the texts, and both are saved; only accept goes on
			// to the signature.
			Object o = result.getSerializable("textoslegales");
			if (o instanceof ArrayList<?>) textoslegales = (ArrayList<ifs.ra.obj.TextoLegal>) o;
			handlerUpdateTextosLegales = new SyncHandlerUpdateTextosLegales(this, this);
			handlerUpdateTextosLegales.setIdRecepcion(Long.valueOf(ID_RA_RECEPCION));
			handlerUpdateTextosLegales.setTextosLegales(textoslegales);
			handlerUpdateTextosLegales.setFinalPrice(Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final), this));
			handlerUpdateTextosLegales.start();
			if (resultCode == RESULT_OK)
			{
				texto_legal_aceptado = 1;
				showSignature();
			}
		}
		else if ((requestCode == LAUNCH_FIRMA_ACTIVITY || requestCode == LAUNCH_CLIENT_SIGNATURE_ACTIVITY) && resultCode == RESULT_OK)
		{
			finishSigned(result);
		}
		else if (requestCode == LAUNCH_ACCEPTANCE_ACTIVITY && resultCode == RESULT_OK)
		{
			// A missing key gives 0 for the method and for vehicle_client_id.
			acceptance_contact_method = result.getInt("acceptance_contact_method");
			vehicle_client_id = result.getLong("vehicle_client_id");
			refresh = 1;
		}
		else if (requestCode == LAUNCH_OUT_OF_WORKSHOP_SIGNATURE && resultCode == RESULT_OK)
		{
			// The movement is recorded first and then signed with what the pad returned.
			outOfWorkshopSignature = result;
			handlerAddOutOfWorkshop = new SyncHandlerAddOutOfWorkshop(this, this);
			handlerAddOutOfWorkshop.workfileId = workfile_id;
			handlerAddOutOfWorkshop.client_id = owner_id;
			handlerAddOutOfWorkshop.type = out_of_workshop_type;
			handlerAddOutOfWorkshop.start();
			progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_guardando_datos));
		}
	}

	private void updateOutOfWorkshop(long outOfWorkshopId)
	{
		// outOfWorkshopSignature was stored before the add request started, so it is set when this
		// runs.
		Bundle sig = outOfWorkshopSignature;
		handlerUpdateOutOfWorkshop = new SyncHandlerUpdateOutOfWorkshop(this, this);
		handlerUpdateOutOfWorkshop.outOfWorkshopId = outOfWorkshopId;
		handlerUpdateOutOfWorkshop.signature = nonNull(sig.getString("firma"));
		handlerUpdateOutOfWorkshop.certification = nonNull(sig.getString("certification"));
		handlerUpdateOutOfWorkshop.printConfig = sig.getParcelable("print_config");
		handlerUpdateOutOfWorkshop.report_mail_config = sig.getParcelable("report_mail_config");
		handlerUpdateOutOfWorkshop.print = sig.getBoolean("print") ? 1 : 0;
		// The method is narrowed to a short for the handler.
		handlerUpdateOutOfWorkshop.acceptance_contact_method = (short) sig.getInt("acceptance_contact_method");
		// Name, tax id, mail and mobile come from the report, not from the pad.
		handlerUpdateOutOfWorkshop.nomfirma = sNombreClient;
		handlerUpdateOutOfWorkshop.dnifirma = sCifClient;
		handlerUpdateOutOfWorkshop.mail = sMailClient;
		handlerUpdateOutOfWorkshop.client_signature_mobile = sMovilClient;
		handlerUpdateOutOfWorkshop.start();
	}

	/**
	 * After a signed movement the caller refreshes; a vehicle taken out of the workshop closes the
	 * workfile's reparation (status 1), which ExActivity then saves.
	 */
	private void finishOutOfWorkshop()
	{
		// refresh is set before the bundle is built, so the result carries 1.
		refresh = 1;
		Bundle b = getResultBundle();
		b.putLong("workshop_id", workshop_id);
		if (out_of_workshop_type == 0) b.putInt("status", 1);
		setResult(RESULT_OK, new Intent().putExtras(b));
		finish();
	}

	@Override
	public void syncDone(boolean result, SyncHandler handler)
	{
		if (result)
		{
			// A request that was restarted replaces its field, so a late answer from the earlier
			// request no longer matches and is dropped.
			if (handler == handlerGetSelectedKits)
			{
				loadKits();
			}
			else if (handler == handlerReceptionChecklists)
			{
				// The handler has filled in the same reception object that startRequests gave it.
				loadChecklists(handlerReceptionChecklists.reception.getIpvs());
			}
			else if (handler == handlerGetTextoLegal)
			{
				textoslegales = handlerGetTextoLegal.getTextos();
			}
			else if (handler == handlerGetPlanning)
			{
				mechanics = handlerGetPlanning.getMechanics();
				planningColumns = handlerGetPlanning.getPlanningColumns();
				loadPlanningSpinners();
			}
			else if (handler == handlerGetNorFields)
			{
				orDefinitions = handlerGetNorFields.getOrDefinitions();
			}
			else if (handler == handlerGetPaymentMethod)
			{
				try
				{
					// A null or non-numeric answer throws NumberFormatException, which leaves the
					// method unchanged.
					payment_method = Integer.parseInt(handlerGetPaymentMethod.payment_method);
					showPaymentMethod();
				}
				catch (NumberFormatException e)
				{
					// The DMS has no method for this client.
				}
			}
			else if (handler == handlerGetNor)
			{
				sNOR = handlerGetNor.getNor();
				tvNor.setText(sNOR);
				// The NOR is bound to the delivery date, so the date can't change any more.
				tvFechaEntrega.setOnClickListener(null);
				hideLoading();
				// Continues the signing chain, now past the NOR step.
				sign();
			}
			else if (handler == handlerAddOutOfWorkshop)
			{
				// The id returned by the add request selects the record that the update request
				// signs.
				updateOutOfWorkshop(handlerAddOutOfWorkshop.outOfWorkshopId);
			}
			else if (handler == handlerUpdateOutOfWorkshop)
			{
				hideLoading();
				finishOutOfWorkshop();
			}
		}
		else if (!handler.getCancelled())
		{
			Utils.checkAccess(this, handler);
			if (handler == handlerGetNor)
			{
				hideLoading();
				Utils.showMessage(getString(R.string.title_error_num_or), getString(R.string.title_ok), this);
			}
			else if (handler == handlerAddOutOfWorkshop || handler == handlerUpdateOutOfWorkshop)
			{
				hideLoading();
				Utils.showMessage(nonNull(handler.getErrorMessage()), getString(R.string.title_ok), this);
			}
		}

		// Runs after success or failure alike, so a failed request still counts as answered.
		if (handler == handlerGetSelectedKits || handler == handlerReceptionChecklists || handler == handlerGetTextoLegal)
			if (isLoaded(handler)) hideLoading();
	}

	/** The loading dialog stays until the report's own data has arrived. */
	private boolean isLoaded(SyncHandler done)
	{
		// Example: on a finished report no legal-text request is made, so that field is already
		// null and the kits and checklists answers alone close the dialog.
		if (done == handlerGetSelectedKits) handlerGetSelectedKits = null;
		else if (done == handlerReceptionChecklists) handlerReceptionChecklists = null;
		else if (done == handlerGetTextoLegal) handlerGetTextoLegal = null;
		return handlerGetSelectedKits == null && handlerReceptionChecklists == null && handlerGetTextoLegal == null;
	}

	@Override
	public void catchHandlerMessage(SyncHandler handler)
	{
		// Hides the loading dialog first, then passes the handler's message to
		// Utils.parseHandlerMessage.
		hideLoading();
		Utils.parseHandlerMessage(this, handler.getErrorMessage());
	}

	private static String nonNull(String s)
	{
		// Turns null into an empty string for length checks and concatenation.
		return s == null ? "" : s;
	}

	private static String joinWords(String... words)
	{
		StringBuilder sb = new StringBuilder();
		for (String w : words)
			if (w != null && w.trim().length() > 0) sb.append(sb.length() > 0 ? " " : "").append(w.trim());
		return sb.toString();
	}

	private static String joinLines(String... lines)
	{
		StringBuilder sb = new StringBuilder();
		for (String l : lines)
			if (l != null && l.trim().length() > 0) sb.append(sb.length() > 0 ? "\n" : "").append(l.trim());
		return sb.toString();
	}
}
