/*
 * Runs a dialog-style form for editing one vehicle record from the launching intent. The form is
 * filled from the "plate" extra, an optional "schedule" event and the "marcas" brand list; the
 * brand is picked from that local list and the model from server results, and accept sends
 * everything to the server. Each server call is a SyncHandler subclass, and syncDone tells them
 * apart by comparing the finished handler with the stored fields, then nulls that field and clears
 * its busy flag. A VIN lookup, whether typed, triggered by Enter or read by camera OCR, can
 * prefill the form or offer an existing vehicle, which finishes with RESULT_OK and its id. Code
 * that writes emodelo itself raises bSearchingModel first, so the model watcher does not start a
 * server search.
 */
package ifs.ra.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Brand;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.Model;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetBastidor;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerGetModelos;
import ifs.ra.sync.SyncHandlerGetSyncDmsExtraFieldsData;
import ifs.ra.sync.SyncHandlerUpdateMatricula;
import ifs.ra.views.WeekViewEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the accept and close buttons and as the delegate that receives
 * syncDone and catchHandlerMessage from every handler it starts. It also provides the photo path,
 * reader type and reader instance that the OCR helper reads and writes through OCRListener.
 */
public class PlateData extends BaseActivity implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {

	/**
	 * Image used as a checkbox; the real state is bCheckedFleet, and the image is swapped to match
	 * it.
	 */
	private ImageView ckbFleet;
	private EditText ebastidor,emodtectaller,eFechaMatriculacion,ematricula,ecolor,ecodigomotor,emodelyear,eproduction_date;
	private AutoCompleteTextView emarcas, emodelo;

	/**
	 * While true, failed VIN lookups stay silent. Enter in the VIN field and onFinishOCR set it to
	 * false before searching, so only searches the user asked for report "not found".
	 */
	private boolean bFirstSearch = true;

	/**
	 * Plate text returned in the result intent and checked by checkPlateField; onClick refreshes
	 * it from the field before validation.
	 */
	private String vmatricula = "";
	private String vbastidor = "";
	/**
	 * sFechaMatriculacion and sProduction_date are the starting values handed to the two
	 * DateSelector launches.
	 */
	private String vmarca,vmodelo,vmodtectaller,sFechaMatriculacion = "",vcolor,vCodigoMotor, sProduction_date = "";
	/**
	 * Brand id resolved from listamarca, where 0 means no brand recognised and accept refuses to
	 * save. id_modelo is 0 when the model was typed rather than picked, or was cleared.
	 */
	private Long marca = 0l, id_modelo = 0l;

	private TextView tvDialogTitle;
	/**
	 * listamarca comes from the "marcas" extra and is the only source for brand names and ids.
	 * listamodelos is the last server model list and is indexed by dropdown position in
	 * onItemClick.
	 */
	private ArrayList<Brand> listamarca = new ArrayList<>();
	private ArrayList<Model> listamodelos = new ArrayList<>();
	private Pedirdatos.ModelAdapter<Model> adapter;
	private Pedirdatos.MarcaAdapter<Brand> adapter_marca;

	private LinearLayout llMatricula,llbastidor;
	/**
	 * Each field holds the request in flight of its kind. syncDone and catchHandlerMessage match
	 * the finished handler against these fields by identity, then set the field back to null.
	 */
	private SyncHandlerUpdateMatricula handlerUpdateMatricula = null;
	private SyncHandlerGetModelos handlerGetModelos = null;
	private SyncHandlerGetBastidor handlerGetBastidor = null;
	private SyncHandlerGetMatricula handlerGetMatricula = null;
	private SyncHandlerGetSyncDmsExtraFieldsData handlerGetSyncDmsExtraFieldsData = null;

	/**
	 * Busy flag shared by getBastidor and getMatricula, so only one VIN or plate lookup runs at a
	 * time; it is cleared when that handler finishes.
	 */
	private Boolean vBuscarBastidor = false;
	/**
	 * Raised while a model search is pending or while code fills emodelo on a delay; the model
	 * watcher starts no search while it is set.
	 */
	private Boolean bSearchingModel = false;

	/**
	 * getMatricula starts a plate lookup only when this equals 1.
	 */
	private Integer bastidorws = 0;
	Vehicle plate;
	/**
	 * Parity counter that gates both date-picker results in onActivityResult; the two pickers
	 * share it.
	 */
	private int noOfTimesCalled = 0;
	/**
	 * Updated by the global layout listener; onActivityResult opens the soft keyboard after a date
	 * pick only when this is false.
	 */
	private boolean keyboardIsShown = false;
	private boolean bFromSchedule = false;
	/**
	 * Request code of the camera permission request, matched in onRequestPermissionsResult.
	 */
	private static final int CAR_PERMISSION_CAMERA = 1235;
	private WeekViewEvent schedule;
	private boolean bCheckedFleet = false;
	private long id_plate = 0;
	private long model_year = 0;
	private ImageButton btnScanVin;

	private String fechaMatriculacion = "";
	private String production_date = "";
	/**
	 * When true, an "element not found" error from any handler takes the plate-retry path in
	 * syncDone. It goes false after a plate-based VIN result fills the form for a schedule, and
	 * back to true when handlerGetMatricula finishes.
	 */
	private boolean bGetMatriculaError = true;
	/**
	 * Starts with the plate definitions flagged as extra. It is then replaced by the server data,
	 * then by what ExtraFields returns, and saveData sends it with the save request.
	 */
	private ArrayList<FieldDefinition> extra_fields = new ArrayList<>();
	private OCR ocrReader = null;
	/**
	 * Both are read and written by the OCR helper through the listener methods below. They are
	 * saved in the instance state so a camera round trip survives the activity being recreated.
	 */
	public String filePhotoPath = "";
	public Integer reader_type = 0;
	/**
	 * The progress dialog currently shown, if any; every syncDone exit dismisses it and sets it to
	 * null.
	 */
	private Dialog progressDialog;
	private RelativeLayout clDialogTitlebar;
	/**
	 * Seconds since the epoch of the last accepted registration and production dates from the
	 * pickers.
	 */
	public long license_plate_date = 0;
	public long license_production_date = 0;
	/**
	 * Branch passed to CheckDealerType.IsVGF to decide the dealer-specific fields and the
	 * production date check.
	 */
	private long branch_id = 0;
	/**
	 * GetIdMarca clears the model after a brand change only when this is false.
	 */
	private boolean initialize = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		double aspectRatio = Utils.getScreenAspectRatio(this);

		// Narrow screens get the alternate layout with a wrap-content height; for example a ratio
		// of 1.33 uses plate_data_43, while 1.78 uses plate_data.
		if(aspectRatio <= 1.5)
		{
			setContentView(R.layout.plate_data_43);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else
		{
			setContentView(R.layout.plate_data);
		}
		
		// getViews must run before getBundle, because getBundle writes into the views it finds.
		// Any exception is only printed, so a missing extra leaves the form partly filled instead
		// of closing the activity.
		try{

			getViews();
			getBundle();

			// In DMS mode 1 the extra fields are fetched and the plate field definitions set
			// required markers and length limits.
			if(Globals.getvDMS(this) == 1) {
				getExtraFieldData();
				changeFieldProperties();
			}

			checkPermision();

		} catch(Exception e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the plate field ends up showing vmatricula, replacing a
		// "plateString" value set earlier in getBundle.
		ematricula.setText(vmatricula);
	}

	/**
	 * Reads the launch extras: "plate" and "marcas" are expected, and "schedule", "plateString"
	 * and "branch_id" are optional. Schedule data is loaded after the plate data, so its values
	 * overwrite the plate's where both are set.
	 */
	private void getBundle() {

		Bundle extras = getIntent().getExtras();

		plate = extras.getParcelable("plate");
		if(plate != null)
		{
			vmatricula = plate.getPlate();
			vbastidor = plate.getVin();
			emodtectaller.setText(plate.getTechnicalModel());
			ecodigomotor.setText(plate.getMotorCode());
			// The raw date string goes into fechaMatriculacion for saveData, and the field shows
			// the formatted version of it.
			if(!plate.getPlateDate().isEmpty()) {
				eFechaMatriculacion.setText(Utils.getDateTimeFormat(plate.getPlateDate(), PlateData.this));
				fechaMatriculacion = plate.getPlateDate();
			}
			ecolor.setText(plate.getColor());
			if(!plate.getProduction_date().isEmpty()) {
				eproduction_date.setText(Utils.getDateTimeFormat(plate.getProduction_date(), PlateData.this));
			}

			// Fleet value 1 starts the checkbox checked; any other value leaves it unchecked.
			if(plate.getFleet() == 1) {
				bCheckedFleet = true;
				ckbFleet.setImageResource(R.drawable.checkbox_checked);
			}

			// Zero ids and years are treated as "not set" and keep the defaults.
			if(plate.getModelYear() > 0)
				emodelyear.setText(String.valueOf(plate.getModelYear()));

			if(plate.getModelId() > 0)
				id_modelo = plate.getModelId();

			if(plate.getBrandId() > 0)
				marca = plate.getBrandId();


		}
		ebastidor.setText(vbastidor);
		ematricula.setEnabled(true);
		emodtectaller.setEnabled(true);
		emodelo.setEnabled(true);
		emarcas.setEnabled(true);


		listamarca = (ArrayList<Brand>) extras.getSerializable("marcas");

		// Shows the brand name whose id equals the plate's brand id; Long.equals compares the
		// values, and the first match wins.
		for(int i = 0; i < listamarca.size(); i++)
		{
			Brand marca_obj = listamarca.get(i);

			if(marca_obj.getId().equals(plate.getBrandId())) {
				emarcas.setText(marca_obj.getBrand());
				break;
			}
		}

		// With a schedule, the VIN row is revealed when no VIN came with the plate, and the
		// schedule's data is loaded over the plate's.
		if(extras.getParcelable("schedule") != null) {
			schedule = extras.getParcelable("schedule");
			bFromSchedule = true;

			if(vbastidor.length() == 0) {
				llbastidor.setVisibility(View.VISIBLE);
			}

			loadDataFromSchedule(schedule);
		}

		if(extras.containsKey("plateString")) {
			ematricula.setText(extras.getString("plateString"));
		}

		// A plate with no model id only has a free-text model, so that text is shown with the
		// cursor at its end.
		if(plate.getModelId() == 0) {
			emodelo.setText(plate.getModel());
			emodelo.setSelection(plate.getModel().length());
		}

		if(getIntent().hasExtra("branch_id"))
		{
			branch_id = extras.getLong("branch_id");
		}
		tvDialogTitle.setText(getString(R.string.title_plate_data));
	}

	/**
	 * Finds every view and wires the listeners that drive the brand and model autocomplete, the
	 * date pickers, VIN search, the fleet toggle and OCR scanning.
	 */
	private void getViews() {
		tvDialogTitle = findViewById(R.id.tvDialogTitle);
		clDialogTitlebar = findViewById(R.id.dialog_titlebar_cl);

		ematricula = findViewById(R.id.ematricula);
		emarcas = findViewById(R.id.emarcas);
		// With a threshold of 2 the brand dropdown opens once two characters are typed.
		emarcas.setThreshold(2);
		emarcas.setSingleLine(true);
		adapter_marca = new Pedirdatos.MarcaAdapter<>(this);
		emarcas.setAdapter(adapter_marca);
		// Empty text matches every brand in filter_marca.
		filter_marca("");
		emarcas.addTextChangedListener(new TextWatcher() {
			int mStart = 0;
			private final long DELAY = 500; // in ms
			private Timer timer = new Timer();

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cursor position just after the edit; for example, inserting one character at
				// index 3 gives 4.
				mStart = start + count;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Capitalises the first letter, for example "ford" becomes "Ford". An empty brand
				// also clears the model text and id_modelo.
				String typed = emarcas.getText().toString();
				String i = typed;

				if(i.length() > 0)
					i = String.valueOf(i.charAt(0)).toUpperCase() + i.substring(1, i.length());
				else {
					emodelo.setText("");
					id_modelo = 0l;
				}

				String mCurrentText = i;
				// setText below calls this watcher again; on that second pass the text already
				// matches, so there is no loop. The one-shot watcher puts the cursor back at
				// mStart and then removes itself.
				if (!mCurrentText.equals(emarcas.getText().toString())) {
					emarcas.addTextChangedListener(new TextWatcher() {

						public void afterTextChanged(Editable s) {
							emarcas.setSelection(mStart);
							emarcas.removeTextChangedListener(this);
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}
					});

					emarcas.setText(i);
					marca = GetIdMarca(i);
				}
				// True while the AutoCompleteTextView writes in a chosen dropdown item; the brand
				// id is then resolved and focus moves on to the model.
				if(emarcas.isPerformingCompletion()) {
					// An item has been selected from the list
					if(typed.compareTo("") != 0) {

						emodelo.requestFocus();
						marca = GetIdMarca(mCurrentText);
					}
					return;
				}

				// Under two characters the model id is reset; from two characters on, the brand
				// list is filtered to match.
				if(s.length() < 2) {
					id_modelo = 0l;
				} else {
					filter_marca(typed);
				}
			}
		});

		emarcas.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Tab moves on to the model field
				if (keyCode == KeyEvent.KEYCODE_TAB) {
					emodelo.requestFocus();
					return true;
				}
				return false;
			}
		});

		// Any editor action moves to the model field, and returning true consumes the action.
		emarcas.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				emodelo.requestFocus();
				return true;
			}
		});

		emodelo = findViewById(R.id.emodelo);
		// Same capitalisation and cursor-restore scheme as the brand field, but the model list
		// comes from the server instead.
		emodelo.setThreshold(2);
		emodelo.setSingleLine(true);

		emodelyear = findViewById(R.id.emodelyear);
		emodelyear.setSingleLine(true);
		adapter = new Pedirdatos.ModelAdapter<>(this);
		emodelo.setAdapter(adapter);
		emodelo.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			int mStart = 0;

			// delay before the models are requested from the server
			private final long DELAY = 500; // in ms

			private Timer timer = new Timer();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mStart = start + count;
			}

			@Override
			public void afterTextChanged(Editable s) {
				String i = emodelo.getText().toString();
				String mCurrentText = "";

				if (i.length() > 0)
					mCurrentText = String.valueOf(i.charAt(0)).toUpperCase() + i.substring(1, i.length());

				if (!mCurrentText.equals(emodelo.getText().toString())) {
					emodelo.addTextChangedListener(new TextWatcher() {

						public void afterTextChanged(Editable s) {
							emodelo.setSelection(mStart);
							emodelo.removeTextChangedListener(this);
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}
					});

					emodelo.setText(mCurrentText);
				}

				if (emodelo.isPerformingCompletion())
					return;

				// Fewer than two characters never starts a model search.
				if (s.length() < 2)
					return;

				// Only one model request is allowed at a time. The flag is cleared when the model
				// request ends, with or without a list. Code that sets emodelo on purpose also
				// raises the flag, so that its own setText does not start a search.
				if (!bSearchingModel) {
					// The flag is raised at once, so keys typed within the 500 ms window skip this
					// block, and the request uses the text as it is when the timer fires. For
					// example, typing "Gol" starts the timer at "Go", and the request is sent with
					// "Gol".
					adapter.clear();
					bSearchingModel = true;
					timer.cancel();
					timer = new Timer();

					TimerTask timerTask = new TimerTask() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									String filter = emodelo.getText().toString();

									handlerGetModelos = new SyncHandlerGetModelos(PlateData.this, PlateData.this);
									handlerGetModelos.setFiltro(filter);
									// The brand id narrows the server search; it is 0 when no
									// brand has been recognised.
									handlerGetModelos.setBrand_id(marca);
									handlerGetModelos.start();
								}
							});
						}
					};

					timer.schedule(timerTask, DELAY);
				}
			}
		});


		// position indexes listamodelos, which matches the dropdown because syncDone adds the
		// model names in list order.
		emodelo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView < ? > parent, View view, int position, long id){
				id_modelo = listamodelos.get(position).getId();
			}
		});


		emodtectaller = findViewById(R.id.emodtectaller);
		emodtectaller.setSingleLine(true);
		Utils.setCapitalizeTextWatcher(emodtectaller);

		ecolor = findViewById(R.id.ecolor);
		ecolor.setSingleLine(true);
		Utils.setCapitalizeTextWatcher(ecolor);

		// Next on the colour field opens the registration date picker by clicking that field.
		ecolor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					v.clearFocus();
					eFechaMatriculacion.performClick();
				}
				return true;
			}
		});


		ebastidor = findViewById(R.id.ebastidor);
		ebastidor.setSingleLine(true);
		// onKey fires for both key down and key up; the vBuscarBastidor guard in getBastidor keeps
		// the second call from starting another lookup while the first is running.
		ebastidor.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter starts the VIN search
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					bFirstSearch = false;
					getBastidor();
					return true;
				}
				return false;
			}
		});

		// Next on the VIN field hides the keyboard and moves focus to the brand field.
		ebastidor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT) {

					Utils.hideKeyboard(PlateData.this);
					v.clearFocus();
					emarcas.requestFocus();
					emarcas.performClick();
				}
				return true;
			}
		});

		Utils.setFilter(ebastidor, new InputFilter.AllCaps());

		ecodigomotor = findViewById(R.id.ecodigomotor);
		ecodigomotor.setSingleLine(true);
		Utils.setCapitalizeTextWatcher(ecodigomotor);

		eFechaMatriculacion = findViewById(R.id.eFechaMatriculacion);
		// The global CODE_DATE_SELECTOR_FLAG stops a second picker from opening while one is
		// pending. onActivityResult sets it back to true for both date request codes, whatever the
		// result.
		eFechaMatriculacion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(Globals.CODE_DATE_SELECTOR_FLAG) {
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent intent  = new Intent(PlateData.this, DateSelector.class);
					Bundle bundle  = new Bundle();

					bundle.putString("fecha", sFechaMatriculacion);
					bundle.putString("title", getString(R.string.title_fecha_matriculacion));
					bundle.putInt("code", 63);
					bundle.putBoolean("editable", true);

					intent.putExtras(bundle);
					startActivityForResult(intent, Globals.CODE_DATE_SELECTOR);
				}
			}
		});

		eproduction_date = findViewById(R.id.eproduction_date);
		eproduction_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(Globals.CODE_DATE_SELECTOR_FLAG) {
					Globals.CODE_DATE_SELECTOR_FLAG = false;
					Intent intent = new Intent(PlateData.this, DateSelector.class);
					Bundle bundle = new Bundle();

					bundle.putString("fecha", sProduction_date);
					bundle.putString("title", getString(R.string.title_production_date));
					bundle.putInt("code", 63);
					bundle.putBoolean("editable", true);

					intent.putExtras(bundle);
					startActivityForResult(intent, Globals.CODE_DATE_SELECTOR_RODUCTIONDATE);
				}
			}
		});

		// The production date row and the fleet row are shown only for branches that IsVGF
		// accepts.
		if (!CheckDealerType.Companion.IsVGF(this, branch_id)) {
			LinearLayout llproduction_date = findViewById(R.id.llproduction_date);
			llproduction_date.setVisibility(View.GONE);
		}

		LinearLayout llfleet = findViewById(R.id.llfleet);
		if (llfleet != null && CheckDealerType.Companion.IsVGF(this, branch_id))
			llfleet.setVisibility(View.VISIBLE);
		else if (llfleet != null)
			llfleet.setVisibility(View.GONE);

		Utils.textViewUpperCase((TextView) findViewById(R.id.tvFleet));
		Utils.textViewUpperCase((TextView) findViewById(R.id.tvmodelyear));

		ckbFleet = findViewById(R.id.ckbFleet);
		ckbFleet.setImageResource(R.drawable.checkbox);
		Theme.setImageViewEnabled(this, ckbFleet, true);
		// Toggles bCheckedFleet and swaps the image; saveData sends 1 or 0 from this flag.
		ckbFleet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bCheckedFleet = !bCheckedFleet;

				if(bCheckedFleet)
				{
					ckbFleet.setImageResource(R.drawable.checkbox_checked);
				} else
				{
					ckbFleet.setImageResource(R.drawable.checkbox);

				}
			}
		});

		TextView tvematricula = findViewById(R.id.tvematricula);
		TextView tvemarca = findViewById(R.id.tvemarca);
		TextView tvemodelo = findViewById(R.id.tvemodelo);
		TextView tvemodtectaller = findViewById(R.id.tvemodtectaller);
		TextView tvBastidor = findViewById(R.id.tvBastidor);
		Utils.textViewUpperCase(tvBastidor);
		// An asterisk marks a required field: the VIN in DMS modes 1 and 4, the brand and model
		// always, and the plate and technical model in DMS mode 1, matching the checks in onClick.
		if(Globals.getvDMS(this) == 4 || Globals.getvDMS(this) == 1) {
			tvBastidor.setText("* " + tvBastidor.getText().toString());
		}

		Utils.textViewUpperCase(tvematricula);

		tvemarca.setText("* " + tvemarca.getText().toString());
		Utils.textViewUpperCase(tvemarca);

		tvemodelo.setText("* " + tvemodelo.getText().toString());
		Utils.textViewUpperCase(tvemodelo);
		Utils.textViewUpperCase(tvemodtectaller);

		Utils.textViewUpperCase((TextView) findViewById(R.id.tvColor));
		Utils.textViewUpperCase((TextView) findViewById(R.id.tvFechaMatriculacion));
		Utils.textViewUpperCase((TextView) findViewById(R.id.tvproduction_date));
		Utils.textViewUpperCase((TextView) findViewById(R.id.tvcodigomotor));

		if(Globals.getvDMS(this) == 1) {
			tvematricula.setText("* " + tvematricula.getText().toString());
			tvemodtectaller.setText("* " + tvemodtectaller.getText().toString());
		}

		ImageView baceptar = findViewById(R.id.baceptar);
		Theme.setImageViewEnabled(this, baceptar, true);
		ImageView btnClose = findViewById(R.id.btnCloseDialog);
		baceptar.setOnClickListener(this);
		btnClose.setOnClickListener(this);

		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		btnClose.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnClose, true, Theme.getTextColor(), Theme.getTextColor());

		final View activityRootView = findViewById(R.id.llmain);
		// Compares the root view height with the content height, in pixels. For example, 1920
		// minus 1100 gives 820, which is over 100, so the keyboard counts as shown.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

						// a large height difference means the soft keyboard is open
						keyboardIsShown = heightDiff > 100;
					}
				});

		llMatricula = findViewById(R.id.llmatricula);
		llbastidor = findViewById(R.id.llbastidor);
		// Next on the plate field hides the keyboard and moves focus to the brand field.
		ematricula.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT) {

					Utils.hideKeyboard(PlateData.this);
					v.clearFocus();
					emarcas.requestFocus();
					emarcas.performClick();
				}
				return true;
			}
		});


		Utils.setFilter(ematricula, new InputFilter.AllCaps());

		btnScanVin = findViewById(R.id.btnScanVin);
		Theme.setImageButtonEnabled(this, btnScanVin, true);
		// Records the VIN reader type so the OCR round trip knows what it is reading, and
		// onFinishOCR handles the result.
		btnScanVin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				OCR.startReader(PlateData.this);
				reader_type = Globals.CODE_VIN_READER;
			}
		});

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if(id == R.id.baceptar) {
				Boolean valid_marca = false;

				// The brand text must equal a brand name in listamarca exactly, including case.
				if(emarcas.getText().toString().compareTo("") != 0) {

					for(int i = 0; i < listamarca.size(); i++){
						if(listamarca.get(i).getBrand().compareTo(emarcas.getText().toString()) == 0){
							valid_marca = true;
							break;
						}
					}
				}

				// vmatricula takes the field text when the field is not empty, and also whenever a
				// VIN came with the plate, even if the field is empty.
				if(ematricula.getText().toString().compareTo("") != 0)

					vmatricula = ematricula.getText().toString();

				if(vbastidor.length()>0) {
					vmatricula = ematricula.getText().toString();
				}

				if(!valid_marca)
				{
					Utils.showMessage(getString(R.string.title_brand_not_found), getString(R.string.title_ok), PlateData.this);
				}
				else if(Globals.getvVehicle_mandatory_vin(getApplicationContext()) == 1 && ebastidor.getText().toString().trim().compareTo("") == 0)
				{
					Utils.showMessage(getString(R.string.title_vin_mandatory), getString(R.string.title_ok), PlateData.this);
				}else if (ematricula.getText().toString().compareTo("") == 0 && ebastidor.getText().toString().compareTo("") == 0) {
					Utils.showMessage(getString(R.string.title_vin_plate_is_required), getString(R.string.title_ok), PlateData.this);
				} else
				if(marca == 0) {
					Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), PlateData.this);
				} else
				if(emodelo.getText().toString().isEmpty()) {
					Utils.showMessage(getString(R.string.title_plate_date_model_empty), getString(R.string.title_ok), PlateData.this);
				} else if(ebastidor.getText().toString().length() != 17 &&
						   ebastidor.getText().toString().compareTo("") != 0 &&
						   plate.getVehicleTypeId() != Globals.VEHICLE_TYPE_TRACTOR &&
						   plate.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER &&
						   plate.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE)
				{
					Utils.showMessage(getString(R.string.title_bastidor_incorrecto), getString(R.string.title_ok), PlateData.this);
				} else if(Globals.getvDMS(this) == 1 && (ebastidor.getText().toString().equals("")  ||
												         ematricula.getText().toString().equals("") ||
												         emodelo.getText().toString().equals("")    ||
												         emodtectaller.getText().toString().equals("")))
				{
					Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), PlateData.this);
				} else if(Globals.getvDMS(this) == 4 && (ebastidor.getText().toString().equals("")  ||
						emodelo.getText().toString().equals("")))
				{
					Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), PlateData.this);
				} else {

					boolean production_date_in_future = false;

					// For IsVGF branches a production date later than now blocks saving. If the
					// date text fails to parse, for example an empty field, the flag stays false.
					if(CheckDealerType.Companion.IsVGF(this, branch_id)) {
						String format = Utils.getStringDateFormat();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

						try {
							Date date = simpleDateFormat.parse(eproduction_date.getText().toString());
							Date current = new Date();

							production_date_in_future = current.before(date);

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					// In DMS mode 1, checkDmsValues must pass first. When there are extra fields,
					// ExtraFields is opened, and saveData then runs from onActivityResult once it
					// returns RESULT_OK.
					if(Globals.getvDMS(this) == 1) {
						if(checkDmsValues())
						{
							if(extra_fields.size() > 0) {
								openExtraFieldsActivity();
							} else {
								if(production_date_in_future)
								{
									Utils.showMessage(getString(R.string.title_max_production_date), getString(R.string.title_ok), PlateData.this);
								} else {
									saveData();
								}
							}
						}
					} else
					{
						if(production_date_in_future)
						{
							Utils.showMessage(getString(R.string.title_max_production_date), getString(R.string.title_ok), PlateData.this);
						} else {
							saveData();
						}

					}

				}
		} else if(id == R.id.btnCloseDialog) {
				checkChanges();
		}

	}

	/**
	 * Closes at once only when every listed field is empty; the plate and brand fields are not
	 * part of this check. Otherwise a yes/no dialog asks before discarding.
	 */
	private void checkChanges() {

		if( emodtectaller.getText().toString().compareTo("") == 0 &&
			ecolor.getText().toString().compareTo("") == 0			&&
			ebastidor.getText().toString().compareTo("") == 0		&&
				eFechaMatriculacion.getText().toString().compareTo("") == 0 &&
				eproduction_date.getText().toString().compareTo("") == 0 &&
			ecodigomotor.getText().toString().compareTo("") == 0	&&
			emodelo.getText().toString().compareTo("") == 0			&&
			emodelyear.getText().toString().compareTo("") == 0)
		{
			close();
		} else {
			DialogInterface.OnClickListener dialogClickListenerYesCancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
					close();
				}
			};

			DialogInterface.OnClickListener dialogClickListenerCancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			};

			Utils.showTwoButtonsMessage(PlateData.this, getString(R.string.title_salir_sin_guardar), getString(R.string.si), dialogClickListenerYesCancel,
					getString(R.string.no), dialogClickListenerCancel, false);
		}

	}

	@Override
	public void onBackPressed() {
		// back is ignored; the dialog is closed with its own button
	}

	/**
	 * Cancels with an empty intent, so the caller gets no vehicle data back.
	 */
	private void close() {

		setResult(RESULT_CANCELED, new Intent());
		this.finish();
	}

	@Override
	public void syncDone(boolean success, SyncHandler handler) {
		if(success)
		{
			if(handler == handlerGetModelos) {

				// The adapter is rebuilt in server order and listamodelos is kept in that same
				// order, so that onItemClick positions line up with the entries.
				adapter.clear();

				for(int i = 0; i < handlerGetModelos.getModel().size(); i++){
					adapter.add(handlerGetModelos.getModel().get(i).getModel());
				}
				listamodelos = handlerGetModelos.getModel();
				adapter.notifyDataSetChanged();
				emodelo.showDropDown();
				bSearchingModel = false;

			} else if(handler == handlerGetBastidor) {

				vBuscarBastidor = false;

				// A positive id means the VIN already belongs to a stored vehicle. "Yes" returns
				// that vehicle with RESULT_OK, updating the schedule's plate id and text if there
				// is a schedule; "no" leaves the form as it is.
				if(handlerGetBastidor.getMat().getId() > 0)
				{
					final String matricula = handlerGetBastidor.getMat().getPlate();
					final long id_matricula = handlerGetBastidor.getMat().getId();
					final String vin = handlerGetBastidor.getBastidor();

					if(!Utils.checkActivityIsFinishing(this))
					{
						if(progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

					DialogInterface.OnClickListener dialogClickListenerYesCancel = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
							Intent intent = new Intent();
							if(schedule != null) {
								schedule.setIdPlate(id_matricula);
								schedule.setMatricula(matricula);
							}
							intent.putExtra("schedule", schedule);
							intent.putExtra("vin", vin);
							intent.putExtra("matricula", matricula);
							intent.putExtra("id_matricula", id_matricula);

							setResult(RESULT_OK, intent);
							PlateData.this.finish();

						}
					};

					DialogInterface.OnClickListener dialogClickListenerCancel = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					};

					Utils.showTwoButtonsMessage(PlateData.this, getString(R.string.title_plate_exists_for_this_vin), getString(R.string.si).toUpperCase(), dialogClickListenerYesCancel, getString(R.string.no).toUpperCase(), dialogClickListenerCancel, false);
				} else if(handlerGetBastidor.getMatricula() != null && handlerGetBastidor.getMatricula().compareTo("") != 0 && schedule != null)
				{
					if(!Utils.checkActivityIsFinishing(this))
					{
						if(progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

					getVinData(handlerGetBastidor);
					bGetMatriculaError = false;
				} else {
					getVinData(handlerGetBastidor);
				}

			} else if(handler == handlerUpdateMatricula) {

				if(!Utils.checkActivityIsFinishing(this))
				{
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}

				Intent intent = new Intent();
				intent.putExtra("schedule", schedule);
				intent.putExtra("matricula", vmatricula);
				intent.putExtra("id_matricula", handlerUpdateMatricula.getIdMatricula());
				intent.putExtra("vin", ebastidor.getText().toString());

				setResult(RESULT_OK, intent);
				finish();

			} else if(handler == handlerGetMatricula) {

				if(handlerGetMatricula.getMat() != null)
				{
					// An id of 0 or less means the plate is not stored yet. The form is filled
					// from the returned data and then locked with setReadonlyMatricula(true).
					if(handlerGetMatricula.getMat().getId() <= 0)
					{
						Vehicle matInfo = handlerGetMatricula.getMat();
						id_plate = handlerGetMatricula.getMat().getId();
						vmatricula = ematricula.getText().toString();
						ebastidor.setText(matInfo.getVin());
						emodtectaller.setText(matInfo.getTechnicalModel());
						fechaMatriculacion = matInfo.getPlateDate();
						eFechaMatriculacion.setText(Utils.getDateTimeFormat(matInfo.getPlateDate(), PlateData.this));
						production_date = matInfo.getPlateDate();
						eproduction_date.setText(Utils.getDateTimeFormat(matInfo.getProduction_date(), PlateData.this));
						id_modelo = matInfo.getModelId();
						marca = matInfo.getBrandId();
						vCodigoMotor = matInfo.getMotorCode();
						ecolor.setText(matInfo.getColor());
						ecodigomotor.setText(matInfo.getMotorCode());

						if(matInfo.getModelYear() > 0)
							emodelyear.setText(String.valueOf(matInfo.getModelYear()));

						for(int i = 0; i < listamarca.size(); i++)
						{
							Brand marca_obj = listamarca.get(i);

							if(marca_obj.getId().equals(marca)) {
								emarcas.setText(marca_obj.getBrand());
								break;
							}
						}

						// The flag stops the model watcher from searching when the delayed setText
						// writes the model name 500 ms later.
						bSearchingModel = true;
						String sModelo = matInfo.getModel();



						new Timer().cancel();
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										emodelo.setText(sModelo);
										bSearchingModel = false;
									}
								});
							}
						};

						new Timer().schedule(timerTask, 500);


						fechaMatriculacion = matInfo.getPlateDate();
						eFechaMatriculacion.setText(Utils.getDateTimeFormat(matInfo.getPlateDate(), PlateData.this));
						production_date = matInfo.getPlateDate();
						eproduction_date.setText(Utils.getDateTimeFormat(matInfo.getProduction_date(), PlateData.this));
						setReadonlyMatricula(true);

					} else
					{
						final String matricula = handlerGetMatricula.getMat().getPlate();
						final long id_matricula = handlerGetMatricula.getMat().getId();
						final String vin = handlerGetMatricula.getMat().getVin();

						if(!Utils.checkActivityIsFinishing(this))
						{
							if(progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}

						DialogInterface.OnClickListener dialogClickListenerYesCancel = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.cancel();

								Intent intent = new Intent();
								if(schedule != null) {
									schedule.setIdPlate(id_matricula);
									schedule.setMatricula(matricula);
								}
								intent.putExtra("schedule", schedule);
								intent.putExtra("vin", vin);
								intent.putExtra("matricula", matricula);
								intent.putExtra("id_matricula", id_matricula);

								setResult(RESULT_OK, intent);
								PlateData.this.finish();


							}
						};

						DialogInterface.OnClickListener dialogClickListenerCancel = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.cancel();
							}
						};

						Utils.showTwoButtonsMessage(PlateData.this, getString(R.string.title_plate_exists), getString(R.string.si).toUpperCase(), dialogClickListenerYesCancel, getString(R.string.no).toUpperCase(), dialogClickListenerCancel, false);
					}
				} else
				{
					// No vehicle data came back, so the fields are unlocked for manual entry.
					setReadonlyMatricula(false);
				}

			} else if(handler == handlerGetSyncDmsExtraFieldsData) {
				extra_fields = handlerGetSyncDmsExtraFieldsData.getFields();
			}

		}
		else
		{
			// Cancelled handlers show nothing. Utils.checkAccess sees every other failure first,
			// and several error checks below can each show a message for the same failure.
			if(!handler.getCancelled())
			{
				Utils.checkAccess(this, handler);

				if(handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00010_ELEMENT_ALREADY_EXISTS") && handler.getField().equalsIgnoreCase("vin"))
				{
					if(!Utils.checkActivityIsFinishing(this))
					{
						if(progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					Utils.showMessage(getString(R.string.title_bastidor_exists), getString(R.string.title_ok), PlateData.this);
				}

				if(handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00010_ELEMENT_ALREADY_EXISTS") && handler.getField().equalsIgnoreCase("vat_number"))
				{
					if(!Utils.checkActivityIsFinishing(this))
					{
						if(progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					Utils.showMessage(getString(R.string.title_cif_exists), getString(R.string.title_ok), PlateData.this);
				}

				if(handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00008_ELEMENT_NOT_FOUND") && handler.getField().equalsIgnoreCase("client_id"))
				{
					if(!Utils.checkActivityIsFinishing(this))
					{
						if(progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					Utils.showMessage(getString(R.string.title_cliente_no_existe), getString(R.string.title_ok), PlateData.this);
				}

				if(handler == handlerGetBastidor)
				{
					if(!Utils.checkActivityIsFinishing(this))
					{
						if(progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

					// Messages are shown only after the user has searched on purpose; the first
					// automatic failure just switches bFirstSearch off.
					if(!bFirstSearch && handlerGetBastidor.getMatricula().compareTo("") == 0)
					{
						if(!bFirstSearch && handlerGetBastidor.getMatricula().compareTo("") == 0)
						{
							Utils.showMessage(getString(R.string.title_vin_not_found), getString(R.string.title_ok), PlateData.this);
						}	else if(!bFirstSearch)
						{
							Utils.showMessage(getString(R.string.title_plate_not_found), getString(R.string.title_ok), PlateData.this);
						}
					}

					bFirstSearch = false;
				}

				// "Element not found" with bGetMatriculaError still true: with a plate handler
				// stored, the plate is retried through getMatricula; otherwise "plate not found"
				// is shown, the schedule data is reloaded and the fields are unlocked.
				if(handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00008_ELEMENT_NOT_FOUND") && bGetMatriculaError) {
					if(handlerGetMatricula != null) {
						vmatricula = handlerGetMatricula.getMatricula();

						if(!Utils.checkActivityIsFinishing(this))
						{
							if(progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}

						getMatricula();
					} else {
						Utils.showMessage(getString(R.string.title_plate_not_found), getString(R.string.title_ok), PlateData.this);
						loadDataFromSchedule(schedule);
						setReadonlyMatricula(false);
					}

				} else if(handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("06036_INVALID_LICENSE_PLATE_DATA"))
				{
					Utils.showMessage(getString(R.string.title_matricula_invalida), getString(R.string.title_ok), PlateData.this);

				} else if(handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00010_ELEMENT_ALREADY_EXISTS") && handler.getField().equalsIgnoreCase("plate"))
				{
					Utils.showMessage(getString(R.string.title_plate_already_exists), getString(R.string.title_ok), PlateData.this);
				} else if(handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("technical_model"))
				{
					Utils.showMessage(getString(R.string.title_invalid_technical_model_format), getString(R.string.title_ok), PlateData.this);
				} else if(handler.getErrorMessage() != null && handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER") && handler.getField().equalsIgnoreCase("motor_code"))
				{
					Utils.showMessage(getString(R.string.title_invalid_motor_code_format), getString(R.string.title_ok), PlateData.this);
				}


			}

		}

		// Runs after both success and failure. Nulling the field means a late duplicate callback
		// no longer matches it, and resetting the busy flags allows the next request.
		if(handler == handlerUpdateMatricula)
		{
			handlerUpdateMatricula = null;
		} if(handler == handlerGetModelos)
		{
			handlerGetModelos = null;
			bSearchingModel = false;
		} if(handler == handlerGetBastidor)
		{
			handlerGetBastidor = null;
			vBuscarBastidor = false;
		} if(handler == handlerGetMatricula)
		{
			handlerGetMatricula = null;
			bGetMatriculaError = true;
		}
		if(handler == handlerGetSyncDmsExtraFieldsData)
		{
			handlerGetSyncDmsExtraFieldsData = null;
		}

		if(!Utils.checkActivityIsFinishing(this))
		{
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Starts only when the VIN field has text and no lookup is running; the VIN is sent in upper
	 * case. The current dialog is passed to Utils.showNewProgressDialog, and the dialog it returns
	 * is kept.
	 */
	private void getBastidor() {
		if(ebastidor.getText().toString().compareTo("") != 0 && !vBuscarBastidor) {
			vBuscarBastidor = true;

			handlerGetBastidor = new SyncHandlerGetBastidor(PlateData.this, PlateData.this);
			handlerGetBastidor.setBastidor(ebastidor.getText().toString().toUpperCase());
			handlerGetBastidor.start();

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}};

			progressDialog = Utils.showNewProgressDialog(PlateData.this, progressDialog, getString(R.string.title_buscandor_bastidor));
		}
	}

	/**
	 * Looks up by plate through the same VIN handler, with the same busy flag, and only when
	 * bastidorws equals 1; syncDone tells the two apart by whether getMatricula() is empty.
	 */
	private void getMatricula() {
		if(vmatricula.compareTo("") != 0 && !vBuscarBastidor && bastidorws.equals(1)) {
			vBuscarBastidor = true;

			handlerGetBastidor = new SyncHandlerGetBastidor(PlateData.this, PlateData.this);
			handlerGetBastidor.setMatricula(vmatricula);
			handlerGetBastidor.start();

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}};

				progressDialog = Utils.showNewProgressDialog(PlateData.this, progressDialog, getString(R.string.titulo6));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// ExtraFields returns the edited extra fields, and the save that onClick deferred happens
		// here.
		if(requestCode == Globals.CODE_EXTRA_FIELDS && resultCode == RESULT_OK && data != null) {

			extra_fields = (ArrayList<FieldDefinition>) data.getExtras().getSerializable("extras");
			saveData();
		}

		if(requestCode == Globals.CODE_DATE_SELECTOR) {

			// Set before checking the result so that a cancelled picker can still be opened again.
			Globals.CODE_DATE_SELECTOR_FLAG = true;
			if(resultCode == RESULT_OK) {

				if(data != null) {
					Bundle bundle = data.getExtras();
					if(bundle != null) {
						// Results are handled only while noOfTimesCalled is even. An accepted date
						// sets it to 1 and the increment below makes it 2, so the next result is
						// handled too. A rejected date is reset the same way.
						if(noOfTimesCalled % 2 == 0) {
							Date date = Utils.geDateFromString(bundle.getString("fecha"));

							String text = (String) DateFormat.format("dd", date);
							int day = Integer.parseInt(text);

							// Date.getYear counts from 1900 and getMonth from 0, so the check gets
							// month plus 1, while parseCalendarEditText gets the raw values. For
							// example, 5 March 2020 gives year 120 and month 2, and the check
							// receives (120, 3, 5).
							if(Utils.checkDateValidityLater(date.getYear(), date.getMonth() + 1, day)) {
								// Stored in seconds; for example, 1583366400000 ms becomes
								// 1583366400.
								license_plate_date = date.getTime()/1000;

								fechaMatriculacion = Utils.parseCalendarEditText(day, date.getMonth(), date.getYear());
								eFechaMatriculacion.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), PlateData.this));

								eFechaMatriculacion.clearFocus();
								if (!keyboardIsShown)
									Utils.showKeyboard(PlateData.this);

								// After a registration date is accepted, focus moves on to the
								// engine code field.
								ecodigomotor.setFocusableInTouchMode(true);
								ecodigomotor.requestFocus();

								noOfTimesCalled = 1;
							} else {
								Utils.showMessage(getString(R.string.title_fecha_superior_actual), getString(R.string.title_ok), PlateData.this);
								noOfTimesCalled = 1;
							}
						}
						noOfTimesCalled++;
					}
				}
			}
		} else if(requestCode == Globals.CODE_DATE_SELECTOR_RODUCTIONDATE) {

			Globals.CODE_DATE_SELECTOR_FLAG = true;
			if(resultCode == RESULT_OK) {

				if(data != null) {
					Bundle bundle = data.getExtras();
					if(bundle != null) {
						// Same parity gate as the registration date, and it shares noOfTimesCalled
						// with it.
						if(noOfTimesCalled % 2 == 0) {
							Date date = Utils.geDateFromString(bundle.getString("fecha"));

							String text = (String) DateFormat.format("dd", date);
							int day = Integer.parseInt(text);

							if(Utils.checkDateValidityLater(date.getYear(), date.getMonth() + 1, day)) {
								license_production_date = date.getTime()/1000;

								production_date = Utils.parseCalendarEditText(day, date.getMonth(), date.getYear());
								eproduction_date.setText(Utils.getDateTimeFormat(Utils.parseCalendarEditText(day, date.getMonth(), date.getYear()), PlateData.this));

								eproduction_date.clearFocus();
								if (!keyboardIsShown)
									Utils.showKeyboard(PlateData.this);

								noOfTimesCalled = 1;
							} else {
								Utils.showMessage(getString(R.string.title_fecha_superior_actual), getString(R.string.title_ok), PlateData.this);
								noOfTimesCalled = 1;
							}
						}
						noOfTimesCalled++;
					}
				}
			}
		}

		// A finished camera shot is handed to the OCR helper, which reports back through
		// onFinishOCR.
		if(requestCode == Globals.CODE_CAMERA_SHOT_REQUEST && resultCode == Activity.RESULT_OK)
		{
			OCR.readerProcess(this);
		}

	}

	/**
	 * Locks or unlocks the descriptive fields; the plate and VIN fields are not touched. A locked
	 * field gets the disabled background, and the brand field gets the spinner drawable when
	 * unlocked.
	 */
	private void setReadonlyMatricula(Boolean readonly) {

		emodtectaller.setEnabled(!readonly);
		eFechaMatriculacion.setEnabled(!readonly);
		ecolor.setEnabled(!readonly);
		ecodigomotor.setEnabled(!readonly);
		emarcas.setEnabled(!readonly);
		emodelo.setEnabled(!readonly);
		emodelyear.setEnabled(!readonly);

		Drawable drawable = null;
		Drawable drawable_spinner = null;

		if(readonly)
		{
			drawable = getResources().getDrawable(R.drawable.textview_disabled);
			drawable_spinner = getResources().getDrawable(R.drawable.textview_disabled);
		} else {

			drawable = getResources().getDrawable(R.drawable.edittext);
			drawable_spinner = getResources().getDrawable(R.drawable.spinner);
		}

		emodtectaller.setBackgroundDrawable(drawable);
		eFechaMatriculacion.setBackgroundDrawable(drawable);
		ecolor.setBackgroundDrawable(drawable);
		ecodigomotor.setBackgroundDrawable(drawable);
		emarcas.setBackgroundDrawable(drawable_spinner);
		emodelo.setBackgroundDrawable(drawable);
		emodelyear.setBackgroundDrawable(drawable);

		// Setting a background drawable can replace the view's padding, so the horizontal padding
		// is applied again after each swap.
		setViewPaddings(emodtectaller);
		setViewPaddings(eFechaMatriculacion);
		setViewPaddings(ecolor);
		setViewPaddings(ecodigomotor);
		setViewPaddings(emarcas);
		setViewPaddings(emodelo);
		setViewPaddings(emodelyear);
	}

	private void setViewPaddings(View view)
	{
		int left_padding;
		int right_padding;

		float scale = getResources().getDisplayMetrics().density;

		// 10 dp in pixels, rounded to the nearest whole pixel: density 2.0 gives 20.5, cast to 20;
		// density 1.5 gives 15.5, cast to 15.
		left_padding = (int) (10 * scale + 0.5f);
		right_padding = (int) (10 * scale + 0.5f);

		view.setPadding(left_padding,0,right_padding,0);
	}

	/**
	 * Copies the schedule's vehicle data into the form and returns at once when the schedule is
	 * null. The brand is set only when the schedule has a positive brand id that is found in
	 * listamarca.
	 */
	private void loadDataFromSchedule(WeekViewEvent schedule) {

		if(schedule == null)
			return;

		ematricula.setText(schedule.getMatricula());

				ematricula.setText(schedule.getMatricula());
				vmatricula = schedule.getMatricula();

		emodtectaller.setText(schedule.getTechnicalModel());
		ecolor.setText(schedule.getCarColor());
		ebastidor.setText(schedule.getVin());
		ecodigomotor.setText(schedule.getMotorCode());

		// The schedule keeps the date in milliseconds; it is formatted with the app date format
		// into fechaMatriculacion, which saveData parses again later.
		if(schedule.getiPlateRegistrationDate() > 0l) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(schedule.getiPlateRegistrationDate());

			SimpleDateFormat dateFormat = new SimpleDateFormat(Utils.getStringDateFormat());
			fechaMatriculacion = dateFormat.format(cal.getTime());
			eFechaMatriculacion.setText(Utils.getDateTimeFormat(fechaMatriculacion, PlateData.this));
		}

		//Add marca
		if(this.schedule.getIdBrand() > 0) {
			marca = schedule.getIdBrand();

			for(int i = 0; i < listamarca.size(); i++)
			{
				Brand marca_obj = listamarca.get(i);

				if(marca_obj.getId().equals(marca)) {
					emarcas.setText(marca_obj.getBrand());
					break;
				}
			}
		}

		if(schedule.getIdModel() > 0)
			id_modelo = schedule.getIdModel();

		// The model name is written after 500 ms with bSearchingModel raised, so the watcher does
		// not search for it; the Runnable clears the flag afterwards.
		if(schedule.getModel().length() > 0) {

			bSearchingModel = true;
			String sModelo = schedule.getModel();

			new Timer().cancel();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							emodelo.setText(sModelo);
							bSearchingModel = false;
						}
					});
				}
			}, 500);
		}

		// With no VIN in the schedule, focus starts in the VIN field.
		if(schedule.getVin().length() == 0) {
			ebastidor.requestFocus();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("marca", marca);
		outState.putLong("id_modelo", id_modelo);
		outState.putString("vmatricula", vmatricula);
		outState.putString("vbastidor", vbastidor);
		outState.putString("vmarca", vmarca);
		outState.putString("vmodelo", vmodelo);
		outState.putString("vmodtectaller", vmodtectaller);
		outState.putString("vcolor", vcolor);
		outState.putString("vCodigoMotor", vCodigoMotor);
		outState.putBoolean("vBuscarBastidor", vBuscarBastidor);
		outState.putBoolean("bSearchingModel", bSearchingModel);
		outState.putInt("bastidorws", bastidorws);
		outState.putParcelable("schedule", schedule);
		outState.putInt("noOfTimesCalled", noOfTimesCalled);
		outState.putBoolean("keyboardIsShown", keyboardIsShown);
		outState.putBoolean("bFromSchedule", bFromSchedule);
		outState.putBoolean("bCheckedFleet", bCheckedFleet);
		outState.putLong("id_plate", id_plate);
		outState.putLong("model_year", model_year);
		outState.putString("filePhotoPath", filePhotoPath);
		outState.putInt("reader_type", reader_type);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if(savedInstanceState != null) {
			Bundle extras = savedInstanceState;
			marca = extras.getLong("marca");
			id_modelo = extras.getLong("id_modelo");

			vmatricula = extras.getString("vmatricula");
			vbastidor = extras.getString("vbastidor");

			vmarca = extras.getString("vmarca");
			vmodelo = extras.getString("vmodelo");
			vmodtectaller = extras.getString("vmodtectaller");

			vcolor = extras.getString("vcolor");
			vCodigoMotor = extras.getString("vCodigoMotor");
			vBuscarBastidor = extras.getBoolean("vBuscarBastidor");
			bSearchingModel = extras.getBoolean("bSearchingModel");
			bastidorws = extras.getInt("bastidorws");
			schedule = extras.getParcelable("schedule");

			noOfTimesCalled = extras.getInt("noOfTimesCalled");
			keyboardIsShown = extras.getBoolean("keyboardIsShown");
			bFromSchedule = extras.getBoolean("bFromSchedule");
			bCheckedFleet = extras.getBoolean("bCheckedFleet");
			id_plate = extras.getLong("id_plate");
			model_year = extras.getLong("model_year");

			filePhotoPath = extras.getString("filePhotoPath");
			reader_type = extras.getInt("reader_type");
		}
	}

	/**
	 * A lookup by plate fills in the VIN, and a lookup by VIN fills in the plate; the other fields
	 * are copied either way. The brand is set only for a positive brand id found in listamarca,
	 * and the model is written 500 ms later under bSearchingModel.
	 */
	private void getVinData(SyncHandlerGetBastidor handler) {

		if(handler.getMatricula() != null && handler.getMatricula().compareTo("") != 0) {
			ebastidor.setText(handler.getMat().getVin());
		} else {
			ematricula.setText(handler.getMat().getPlate());
		}

		emodtectaller.setText(handler.getMat().getTechnicalModel());
		fechaMatriculacion = handler.getMat().getPlateDate();
		eFechaMatriculacion.setText(Utils.getDateTimeFormat(handler.getMat().getPlateDate(), PlateData.this));
		id_modelo = handler.getMat().getModelId();
		vCodigoMotor = handler.getMat().getMotorCode();
		ecolor.setText(handler.getMat().getColor());
		ecodigomotor.setText(handler.getMat().getMotorCode());
		Long value = handler.getMat().getBrandId();

		if(value > 0) {
			marca = value;

			for(int i = 0; i < listamarca.size(); i++)
			{
				Brand marca_obj = listamarca.get(i);

				if(marca_obj.getId().equals(marca)) {
					emarcas.setText(marca_obj.getBrand());
					break;
				}
			}
		}

		bSearchingModel = true;
		String sModelo = handler.getMat().getModel();



		new Timer().cancel();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						emodelo.setText(sModelo);
						bSearchingModel = false;
					}
				});
			}
		};

		new Timer().schedule(timerTask, 500);


		fechaMatriculacion = handler.getMat().getPlateDate();
		eFechaMatriculacion.setText(Utils.getDateTimeFormat(handler.getMat().getPlateDate(), PlateData.this));

	}

	/**
	 * A definition whose name is one of the four handled fields passes only if its value is 1 to
	 * getLength() characters long. For example, with length 10, "1234ABC" passes, while "" and an
	 * 11-character value fail and focus moves to that field. The plate check uses vmatricula
	 * rather than the field text. Any other name passes.
	 */
	public boolean checkPlateField(FieldDefinition field) {
		if(field.getName().equalsIgnoreCase("matricula")){
			String value = vmatricula;

			if(value.length() > field.getLength() || value.length() == 0) {
				Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), PlateData.this);
				ematricula.requestFocus();
				return false;
			}
		} else if(field.getName().equalsIgnoreCase("modtectaller")){
			String value = emodtectaller.getText().toString();

			if(value.length() > field.getLength() || value.length() == 0) {
				Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), PlateData.this);
				emodtectaller.requestFocus();
				return false;
			}
		} else if(field.getName().equalsIgnoreCase("bastidor")){
			String value = ebastidor.getText().toString();

			if(value.length() > field.getLength() || value.length() == 0) {
				Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), PlateData.this);
				ebastidor.requestFocus();
				return false;
			}
		} else if(field.getName().equalsIgnoreCase("color")){
			String value = ecolor.getText().toString();

			if(value.length() > field.getLength() || value.length() == 0) {
				Utils.showMessage(getString(R.string.comentario2), getString(R.string.title_ok), PlateData.this);
				ecolor.requestFocus();
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks only the definitions marked required, in list order, and stops at the first failure,
	 * whose message has already been shown.
	 */
	public boolean checkDmsValues() {
		for(int i = 0; i < Globals.getvPlateDefinitions().size(); i++) {
			FieldDefinition field = Globals.getvPlateDefinitions().get(i);

			if(field.getRequired()) {
				if(!checkPlateField(field))
					return false;
			}

		}

		return true;
	}

	/**
	 * Adds the asterisk for required fields, and a length filter only when the definition's length
	 * is below 10 for the plate, 20 for the technical model and colour, or 17 for the VIN. For
	 * example, a plate length of 8 limits input to 8 characters.
	 */
	public void changeFieldProperties() {
		for(int i = 0; i < Globals.getvPlateDefinitions().size(); i++)
		{
			FieldDefinition field = Globals.getvPlateDefinitions().get(i);

			if(field.getName().equalsIgnoreCase("matricula")) {
				TextView matricula_tv = findViewById(R.id.tvematricula);

				if(field.getRequired())
					matricula_tv.setText("* " + matricula_tv.getText().toString());

				if(field.getLength() < 10)
					Utils.setFilter(ematricula, new InputFilter.LengthFilter(field.getLength()));
			} else if(field.getName().equalsIgnoreCase("modtectaller")) {
				TextView modtectaller_tv = findViewById(R.id.tvemodtectaller);

				if(field.getRequired())
					modtectaller_tv.setText("* " + modtectaller_tv.getText().toString());

				if(field.getLength() < 20)
					Utils.setFilter(emodtectaller, new InputFilter.LengthFilter(field.getLength()));
			} else if(field.getName().equalsIgnoreCase("bastidor")) {

				TextView bastidor_tv = findViewById(R.id.tvBastidor);

				if(field.getRequired())
					bastidor_tv.setText("* " + bastidor_tv.getText().toString());

				if(field.getLength() < 17)
					Utils.setFilter(ebastidor, new InputFilter.LengthFilter(field.getLength()));

			} else if(field.getName().equalsIgnoreCase("color")) {

				TextView color_tv = findViewById(R.id.tvColor);

				if(field.getRequired())
					color_tv.setText("* " + color_tv.getText().toString());

				if(field.getLength() < 20)
					Utils.setFilter(ecolor, new InputFilter.LengthFilter(field.getLength()));

			}
		}
	}

	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		if(handler == handlerUpdateMatricula)
		{
			handlerUpdateMatricula = null;
		}

		if(handler == handlerGetModelos)
		{
			handlerGetModelos = null;
			bSearchingModel = false;
		}

		if(handler == handlerGetBastidor)
		{
			handlerGetBastidor = null;
			vBuscarBastidor = false;
		}

		if(handler == handlerGetMatricula)
		{
			handlerGetMatricula = null;
			bGetMatriculaError = true;
		}

		Utils.parseHandlerMessage(PlateData.this, handler.getErrorMessage());
	}

	/**
	 * Starts from the definitions flagged as extra and asks the server for their data; syncDone
	 * replaces extra_fields with the result.
	 */
	private void getExtraFieldData() {

		for(int i = 0; i < Globals.getvPlateDefinitions().size(); i++) {
			FieldDefinition field = Globals.getvPlateDefinitions().get(i);
			if (field.getExtra()){
				extra_fields.add(field);
			}
		}

		handlerGetSyncDmsExtraFieldsData = new SyncHandlerGetSyncDmsExtraFieldsData(this, PlateData.this);
		handlerGetSyncDmsExtraFieldsData.setFields(extra_fields);
		handlerGetSyncDmsExtraFieldsData.start();
	}

	/**
	 * Sends every field in one update request for the plate's id, with the plate and VIN in upper
	 * case. Dates are sent as epoch seconds, and a date string that fails to parse is simply not
	 * set.
	 */
	private void saveData() {
		handlerUpdateMatricula = new SyncHandlerUpdateMatricula(this, PlateData.this);
		handlerUpdateMatricula.setMatricula(ematricula.getText().toString().toUpperCase());
		handlerUpdateMatricula.setId_marca(marca);
		handlerUpdateMatricula.setModelo(emodelo.getText().toString());
		handlerUpdateMatricula.setId_modelo(id_modelo);
		handlerUpdateMatricula.setModtaller(emodtectaller.getText().toString());
		handlerUpdateMatricula.setBastidor(ebastidor.getText().toString().toUpperCase());
		handlerUpdateMatricula.setColor(ecolor.getText().toString());
		handlerUpdateMatricula.setModelYear(Utils.integerTryParse(emodelyear.getText().toString()));

		try {

			Date fMatricula = Utils.geDateFromString(fechaMatriculacion);
			// Only the registration date is converted to GMT before being divided down to seconds;
			// the production date is sent without that step.
			fMatricula = Utils.convertToGMT(fMatricula);
			long millis = fMatricula.getTime() / 1000L;
			handlerUpdateMatricula.setFechaMatriculacion(String.valueOf(millis));

		} catch (Exception ex) {

		}

		try {

			Date fProductionDate = Utils.geDateFromString(production_date);
			long millis = fProductionDate.getTime() / 1000L;
			handlerUpdateMatricula.setProduction_date(String.valueOf(millis));

		} catch (Exception ex) {}

		handlerUpdateMatricula.setCodigo_motor(ecodigomotor.getText().toString());
		handlerUpdateMatricula.setExtras(extra_fields);
		handlerUpdateMatricula.setClientId(plate.getClientId());
		handlerUpdateMatricula.setVehicleComments(plate.vehicle_comments);

		if(bCheckedFleet) {
			handlerUpdateMatricula.setFleet(1);
		} else {
			handlerUpdateMatricula.setFleet(0);
		}

		handlerUpdateMatricula.setIdMatricula(plate.getId());
		handlerUpdateMatricula.start();

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}};

		// The result arrives in syncDone, which returns the new plate id with RESULT_OK, or shows
		// the mapped error message.
		progressDialog = Utils.showNewProgressDialog(PlateData.this, progressDialog, getString(R.string.title_guardando_datos));
	}

	private void openExtraFieldsActivity() {

		Intent intent = new Intent(PlateData.this, ExtraFields.class);
		intent.putExtra("extras", extra_fields);
		startActivityForResult(intent, Globals.CODE_EXTRA_FIELDS);
	}

	@Override
	public void onFinishOCR() {
		// Acts only on a reader whose type is 48. A read longer than 17 characters keeps
		// characters 1 to 17, skipping the first; for example, 18 characters lose their first one.
		// Exactly 17 fills the VIN field; any other length asks whether to confirm the text or
		// retry with a new reader.
		if(ocrReader != null && ocrReader.getReaderType() == 48)
		{

			String vinText = ocrReader.getVinText();

			if(vinText.length() > 17) {
				vinText = vinText.substring(1, 18);
			}

			if(vinText.length() == 17) {
				ebastidor.setText(vinText);
			} else
			{
				final String code_search = vinText;

				DialogInterface.OnClickListener dialogConfirm = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						ebastidor.setText(code_search);
					}
				};

				DialogInterface.OnClickListener dialogRetry = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						ocrReader = new OCR(PlateData.this, PlateData.this, 48);
					}
				};

				Utils.showTwoButtonsMessage(PlateData.this, String.format(getString(R.string.title_vin_found), vinText), getString(R.string.title_confirm).toUpperCase(), dialogConfirm, getString(R.string.title_retry).toUpperCase(), dialogRetry, false);
			}

			bFirstSearch = false;
			getBastidor();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Only a grant for the camera request enables the scan button; any other result, including
		// a different request code, disables it.
		if (requestCode == CAR_PERMISSION_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			btnScanVin.setEnabled(true);
		} else {
			btnScanVin.setEnabled(false);
		}
	}

	/**
	 * The permission is requested only when it is not yet granted; if it is already granted, the
	 * scan button keeps the state set in getViews.
	 */
	private void checkPermision() {

		if (checkSelfPermission(Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {

			requestPermissions(
					new String[]{Manifest.permission.CAMERA},
					CAR_PERMISSION_CAMERA);
		}
	}

	@Override
	public int getReader_type() {
		return reader_type;
	}

	@Override
	public void setReader_type(int reader_type) {
		this.reader_type = reader_type;
	}


	/**
	 * Adapter whose filter does not narrow anything. It reports the current item count, and it
	 * refreshes only when that count is above zero, so the list shows the entries exactly as
	 * added.
	 */
	public class ModelosAdapter<T> extends ArrayAdapter<String> implements Filterable {

		private final Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence filter) {
				FilterResults filterResults = new FilterResults();
				if (filter != null) {
					filterResults.count = getCount();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence contraint, FilterResults results) {
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				}
			}
		};

		public ModelosAdapter(Context context) {
			super(context, R.layout.models_spinner_dropdown_item);
		}

		@Override
		public Filter getFilter() {
			return filter;
		}

	}

	/**
	 * Rebuilds the brand dropdown from listamarca, keeping names that contain the typed text after
	 * both go through Utils.normalizer_text. Empty text keeps every brand.
	 */
	private void filter_marca(String text) {

		adapter_marca.clear();

		for (int i = 0; i < listamarca.size(); i++)
			if (Utils.normalizer_text(listamarca.get(i).getBrand()).indexOf(Utils.normalizer_text(text)) > -1 || text.compareTo("") == 0)
				adapter_marca.add(listamarca.get(i).getBrand());
	}

	/**
	 * Returns the id of the brand whose name equals the text exactly, or 0 when nothing matches or
	 * the list is empty. A brand other than the current marca moves focus to the model field, and
	 * the schedule's model text is kept when it matches the field.
	 */
	private Long GetIdMarca(String brand_marca) {
		int size = listamarca.size();

		if (size > 0) {

			for (int i = 0; i < listamarca.size(); i++) {

				if (listamarca.get(i).getBrand().equals(brand_marca)) {

					if(marca.equals(listamarca.get(i).getId()) == false) {

						emodelo.requestFocus();
						emodelo.setFocusableInTouchMode(true);
						emodelo.requestFocus();
					}

					if(schedule != null && schedule.getModel() != null &&
							   schedule.getModel().equalsIgnoreCase(emodelo.getText().toString())) {
						emodelo.setText(schedule.getModel());
					} else {
						if(initialize == false) {
							emodelo.setText("");
							id_modelo = 0l;
						}
					}

					return listamarca.get(i).getId();
				}
			}
		}

		return 0l;
	}


	@Override
	public String getFilePhotoPath() {
		return filePhotoPath;
	}

	@Override
	public Activity getOCRListenerActivity() {
		return this;
	}

	@Override
	public OCR getOcrReader() {
		return ocrReader;
	}

	@Override
	public void setFilePhotoPath(String filePhotoPath) {
		this.filePhotoPath = filePhotoPath;
	}

	@Override
	public void setOcrReader(OCR ocrReader)
	{
		this.ocrReader = ocrReader;
	}
}
