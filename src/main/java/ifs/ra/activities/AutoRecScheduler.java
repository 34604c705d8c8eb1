/*
 * Runs a full-screen search screen for auto-reception schedules and prepares the next step for the
 * matching vehicle. On creation it opens a progress dialog and, when online, loads auxiliary
 * settings into Globals. Typing a filter starts a schedule search. Exactly one match fills the
 * vehicle and client panel and chains a plate lookup that sets mat. Pressing OK then sends the
 * edited mail and phone to the server, and on success opens AutorActivity and finishes. Each
 * request reports back through syncDone, which tells the requests apart by comparing the handler
 * against the fields holding the running requests.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.TyreTreadDepth;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetAuxiliars;
import ifs.ra.sync.SyncHandlerGetMatricula;
import ifs.ra.sync.SyncHandlerLogout;
import ifs.ra.sync.SyncHandlerSearchAutoReceptionSchedules;
import ifs.ra.sync.SyncHandlerUpdateAutoReceptionClient;
import ifs.ra.views.LowerCasingTextWatcher;
import ifs.ra.views.WeekViewEvent;

import java.util.ArrayList;

public class AutoRecScheduler extends BaseActivity implements SyncHandlerDelegate{

	/**
	 * vBuscar is set true when a search or plate lookup starts and false when a search fails. It
	 * is saved and restored with logout and aspectRatio in the instance state.
	 */
	private Boolean vBuscar = false, logout = false;
	private TextView tvDialogTitle;
	private EditText etSearch,etClientMail,etClientPhone;
	private ImageView btnOk;
	/**
	 * Views tagged "horizontal_line" under linearLayout1, coloured with the brand colour by
	 * setBrandColor.
	 */
	private ArrayList<View> hlviews = null;
	/**
	 * Each handler field holds the request currently running of its kind. syncDone and
	 * catchHandlerMessage match a finished request to its branch by reference, so the field must
	 * point at the handler that was started.
	 */
	private SyncHandlerLogout handlerLogout = null;
	private SyncHandlerGetAuxiliars handlerGetAuxiliars = null;
	private LinearLayout llClientData;
	private SyncHandlerUpdateAutoReceptionClient handlerUpdateAutoReceptionClient = null;
	private SyncHandlerSearchAutoReceptionSchedules handlerSearchAutoReceptionSchedules = null;
	private SyncHandlerGetMatricula handlerGetMatricula = null;
	private float aspectRatio = 2.0F;
	/**
	 * Vehicle returned by the plate lookup. The OK button does nothing until it is set, and
	 * doSearch clears it through resetClientData.
	 */
	private Vehicle mat = null;
	/**
	 * The single schedule found by the last search. It supplies the client id, company, plate and
	 * schedule id for the later requests.
	 */
	private WeekViewEvent wve = null;
	private TextView tvClientDataVehicleLicensePlateLabel;
	private TextView tvClientDataVehicleBrandLabel;
	private TextView tvClientDataVehicleModelLabel;
	private TextView tvClientDataClientNameLabel;
	private TextView tvClientDataclientLastnameLabel;
	private TextView tvClientDataVehicleLicensePlate;
	private TextView tvClientDataVehicleBrand;
	private TextView tvClientDataVehicleModel;
	private TextView tvClientDataClientName;
	private TextView tvClientDataclientLastname;
	private TextView tvClientDataclientMail;
	private TextView tvClientDataclientPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so a touch outside the window cannot close the screen.
		this.setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, otherwise the
		// framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

   		setContentView(R.layout.autor_scheduler);

   		// Set after the content so the window fills the screen even when the theme would size it
   		// otherwise.
   		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		// When the stored colour value is empty, the brand colour falls back to the
		// selected_list_item resource.
		if(Globals.getvColor(this).isEmpty()) {
			Theme.setBrandColor(ContextCompat.getColor(this, R.color.selected_list_item));
		}

		// getViews needs the layout inflated above, and it must run before loading() and any sync
		// callback touch the view fields.
		getViews();
		getBundle();

		//LOAD AUXILIARS
		if(Utils.checkInternetConnection(this)) {
			handlerGetAuxiliars = new SyncHandlerGetAuxiliars(this, this);
			handlerGetAuxiliars.setId(Globals.getvUserID());
			// The company id comes from the first entry of the company list and is left unset when
			// the list is null or empty.
			if((Globals.getvCompanies() != null) && (Globals.getvCompanies().size() > 0)) {
				handlerGetAuxiliars.setId_empresa(((Empresa) Globals.getvCompanies().get(0)).getId().toString());
			}
			handlerGetAuxiliars.start();
		}

		// Opens the progress dialog that hideLoading closes when the auxiliary request reports
		// back.
		loading();
	}

	/**
	 * Left empty so the back key does nothing. Leaving this screen goes through logout or the OK
	 * flow.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Results from started activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void getBundle() {
	}

	/**
	 * Binds the widgets to their fields and attaches the search, help, logout and OK listeners.
	 */
	@SuppressWarnings("unchecked")
	private void getViews() {

		//Logo: a long press asks whether to log the kiosk out
		ImageView btnlogo = (ImageView) findViewById(R.id.btnlogo);
		btnlogo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Logout();
				// Returning true consumes the long press, so the event is not passed on.
				return true;
			}
		});
		TextView tv = (TextView) findViewById(R.id.tvSearch);
		Utils.textViewUpperCase(tv);

		llClientData = (LinearLayout) findViewById(R.id.llClientData);
		llClientData.setVisibility(View.GONE);

		etSearch = (EditText)findViewById(R.id.etSearch);
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String curTx = etSearch.getText().toString();
                // Enter searches with the current text and is consumed. Any other key returns
                // false so normal editing continues.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    doSearch(curTx);
                    return true;
                }
                return false;
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_SEND comes from the soft keyboard's action key, and IME_NULL comes
                // from a hardware Enter.
                if((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_NULL)) {
                    doSearch(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

		ImageButton btnbuscar = (ImageButton) findViewById(R.id.btnbuscar);
		btnbuscar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                doSearch(etSearch.getText().toString());
			}
		});
		Theme.setImageButtonEnabled(this, btnbuscar, true);

		ImageButton btnhelp = (ImageButton) findViewById(R.id.btnhelp);
		Theme.setImageButtonEnabled(this, btnhelp, true);
		btnhelp.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the manual URL from Utils with ACTION_VIEW, so whatever app
							// handles the link displays it.
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.GetPDFManualURL()));
							startActivity(browserIntent);
						}
				});

		tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
		// Focus goes to the title rather than the search field.
		tvDialogTitle.setFocusable(true);
		tvDialogTitle.requestFocus();

		hlviews = Utils.getViewsByTag((LinearLayout) (findViewById(R.id.linearLayout1)), "horizontal_line");

		// Needs tvDialogTitle and hlviews assigned above, or setBrandColor would dereference null.
		setBrandColor();

		TextView tvVehicleLabel = (TextView) findViewById(R.id.tvClientDataVehicleTitle);
		TextView tvClientLabel = (TextView) findViewById(R.id.tvClientDataClientTitle);

		Utils.textViewUpperCase(tvVehicleLabel);
		Utils.textViewUpperCase(tvClientLabel);

		// The Label views show the field captions, and the views below them show the values.
		tvClientDataVehicleLicensePlateLabel = (TextView) findViewById(R.id.tvClientDataVehicleLicensePlateLabel);
		tvClientDataVehicleBrandLabel = (TextView) findViewById(R.id.tvClientDataVehicleBrandLabel);
		tvClientDataVehicleModelLabel = (TextView) findViewById(R.id.tvClientDataVehicleModelLabel);
		tvClientDataClientNameLabel = (TextView) findViewById(R.id.tvClientDataClientNameLabel);
		tvClientDataclientLastnameLabel = (TextView) findViewById(R.id.tvClientDataclientLastnameLabel);

		tvClientDataVehicleLicensePlate = (TextView) findViewById(R.id.tvClientDataVehicleLicensePlate);
		tvClientDataVehicleBrand = (TextView) findViewById(R.id.tvClientDataVehicleBrand);
		tvClientDataVehicleModel = (TextView) findViewById(R.id.tvClientDataVehicleModel);
		tvClientDataClientName = (TextView) findViewById(R.id.tvClientDataClientName);
		tvClientDataclientLastname = (TextView) findViewById(R.id.tvClientDataclientLastname);
		tvClientDataclientMail = (TextView) findViewById(R.id.tvClientDataclientMail);
		tvClientDataclientPhone = (TextView) findViewById(R.id.tvClientDataclientPhone);
		// Mail and phone are editable so the client's contact data can be corrected before
		// confirming.
		etClientMail = (EditText) findViewById(R.id.etClientMail);
		etClientPhone = (EditText) findViewById(R.id.etClientPhone);

		// Attaches a LowerCasingTextWatcher to the mail input.
		etClientMail.addTextChangedListener(new LowerCasingTextWatcher());

		btnOk = (ImageView) findViewById(R.id.btnOk);
		Theme.setImageViewEnabled(this, btnOk,true);
		// Hidden until a search returns exactly one schedule.
		btnOk.setVisibility(View.GONE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// mat is only set after the plate lookup, and resetClientData clears wve together
				// with it, so wve is non-null here. The update sends the schedule's client id with
				// the edited phone and mail.
				if(mat != null) {

					handlerUpdateAutoReceptionClient = new SyncHandlerUpdateAutoReceptionClient(AutoRecScheduler.this, AutoRecScheduler.this);
					handlerUpdateAutoReceptionClient.setId(String.valueOf(wve.getIdClient()));
					handlerUpdateAutoReceptionClient.setTelephone(etClientPhone.getText().toString());
					handlerUpdateAutoReceptionClient.setMail(etClientMail.getText().toString());
					handlerUpdateAutoReceptionClient.start();

					// Shows the saving dialog only when no other progress dialog is open.
					progressSavingData();
				}
			}
		});
	}

	private void loading() {

		// The guard keeps a single dialog open when calls overlap. For example, the search shows
		// the dialog and the chained getMatricula call reuses it.
		if (progressDialog == null) {

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};

			progressDialog = Utils.showNewProgressDialog(this, progressDialog, getResources().getString(R.string.cargandorecepciones));
		}
	}

	private void progressSavingData() {

		if (progressDialog == null) {

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};
			progressDialog = Utils.showNewProgressDialog(this, progressDialog, getResources().getString(R.string.title_guardando_datos));
		}
	}

	@Override
	public void syncDone(boolean sucess, SyncHandler handler) {

		if(sucess) {
			if (handler == handlerLogout) {
				hideLoading();
				// A successful logout returns to Login and finishes this screen so it is not left
				// behind.
				startActivity(new Intent(this, Login.class));
				finish();
			} else if (handler == handlerSearchAutoReceptionSchedules) {
				// Only a result of exactly one event fills the form. A null result, no match or
				// several matches all clear the form and show the not-found message. For example,
				// a filter matching two schedules is reported as not found.
				if((handlerSearchAutoReceptionSchedules.getEvents() != null) && (handlerSearchAutoReceptionSchedules.getEvents().size() == 1)) {
					wve = (WeekViewEvent) handlerSearchAutoReceptionSchedules.getEvents().get(0);

					tvClientDataVehicleLicensePlateLabel.setText(getString(R.string.title_report_license_plate) + " : ");
					tvClientDataVehicleLicensePlate.setText(wve.getMatricula());

					tvClientDataVehicleBrandLabel.setText(getString(R.string.Marca) + " : ");
					tvClientDataVehicleBrand.setText(wve.getMarca());

					tvClientDataVehicleModelLabel.setText(getString(R.string.Modelo) + " : ");
					tvClientDataVehicleModel.setText(wve.getModel());

					tvClientDataClientNameLabel.setText(getString(R.string.nombre) + " : ");
					tvClientDataClientName.setText(wve.getName());

					tvClientDataclientLastnameLabel.setText(getString(R.string.apellido1) + " : ");
					tvClientDataclientLastname.setText(wve.getLastname());

					// For mail and phone these views only carry the caption, and the values go
					// into the editable fields below.
					tvClientDataclientMail.setText(getString(R.string.email) + " : ");
					tvClientDataclientPhone.setText(getString(R.string.telefono) + " : ");

					etClientMail.setText(wve.getMail());
					etClientPhone.setText(wve.getTelephone());

					llClientData.setVisibility(View.VISIBLE);
					btnOk.setVisibility(View.VISIBLE);

					// Chains the plate lookup. The progress dialog stays open until that request
					// reports back.
					getMatricula();

				} else {
					resetClientData();
					Utils.showMessage(getString(R.string.title_no_autoreception_found), getString(R.string.title_ok), this);
					hideLoading();
				}
			} else if (handler == handlerGetAuxiliars) {
				// Copies the auxiliary settings returned by the server into Globals, where other
				// screens read them. Print is always reset to 0 here instead of taken from the
				// response.
				Globals.setvTrackDrivers(handlerGetAuxiliars.getProvadores());
				Globals.setvWorkShops(handlerGetAuxiliars.getWorkShops());
				Globals.setvRejectionReasons(this, handlerGetAuxiliars.getMotivosRechazo());
				Globals.setvActionTypes(this, handlerGetAuxiliars.getTiposAveria());
				Globals.setvDMS(this, handlerGetAuxiliars.getDms());
				Globals.setvCurrency(this, handlerGetAuxiliars.getCurrency());
				Globals.setvAmazonId(this, handlerGetAuxiliars.amazon_id);
				Globals.setvAmazonSecret(this, handlerGetAuxiliars.amazon_secret);
				Globals.setvAmazonBucket(this, handlerGetAuxiliars.getAmazonbucket());
				Globals.setvStock(this, handlerGetAuxiliars.getStock());
				Globals.setvVerOfertas(this, handlerGetAuxiliars.getVerOfertas());
				Globals.setvWsBastidor(this, handlerGetAuxiliars.getBastidorws());
				Globals.setvIva(this, handlerGetAuxiliars.getIva());
				Globals.setvLocale(this, handlerGetAuxiliars.getLocale());
				Globals.setvCountry(this, handlerGetAuxiliars.getCountry());
				Globals.setvFer(this, handlerGetAuxiliars.getFer());
				Globals.setvPrint(this,0);
				Globals.setvLabourTax(this, handlerGetAuxiliars.getLabourTax());
				Globals.setvLabourTaxLimit(this, handlerGetAuxiliars.getLabourTaxLimit());
				Globals.setvLabourTaxMin(this, handlerGetAuxiliars.getLabourTaxMin());
				Globals.setvSecFuelTank(this, handlerGetAuxiliars.getSecFuelTank());
				Globals.setvTyresWinter(this, handlerGetAuxiliars.getTyresWinter());
				Globals.setvTyresSand(this, handlerGetAuxiliars.getTyresSand());
				Globals.setvTyresMud(this, handlerGetAuxiliars.getTyresMud());
				Globals.setvRequiredId(this, handlerGetAuxiliars.getRequiredId());
				Globals.setvSecSpareTyre (this, handlerGetAuxiliars.getSecSpareTyre());
				Globals.setvEditableKitPrice(this, handlerGetAuxiliars.getEditableKitPrice());
				Globals.setvUnitsSystem(this, handlerGetAuxiliars.getUnitsSystem());

				// Tread-depth thresholds: entries of type 0 fill the rodes fields and entries of
				// type 1 fill the Hivern fields. Other types are ignored. A later entry of the
				// same type overwrites an earlier one.
				ArrayList<TyreTreadDepth> ttds_array = handlerGetAuxiliars.getTyreTreadDepths();

				if(ttds_array != null){
					for(int i = 0,size = ttds_array.size();i<size;i++) {
						TyreTreadDepth ttt = ttds_array.get(i);
						if (ttt.getType() == 0) {
							Globals.rodesOrangeMin = ttt.getOrangeMin();
							Globals.rodesGreenMin = ttt.getGreenMin();
							Globals.rodesRedAvg = ttt.getRedAvg();
							Globals.rodesOrangeAvg = ttt.getOrangeAvg();
							Globals.rodesGreenAvg = ttt.getGreenAvg();
						} else if ((ttt.getType() == 1)) {
							Globals.rodesOrangeMinHivern = ttt.getOrangeMin();
							Globals.rodesGreenMinHivern = ttt.getGreenMin();
							Globals.rodesRedAvgHivern = ttt.getRedAvg();
							Globals.rodesOrangeAvgHivern = ttt.getOrangeAvg();
							Globals.rodesGreenAvgHivern = ttt.getGreenAvg();
						}
					}
				}

				hideLoading();
				// The title changes to the search title only once the settings have loaded.
				tvDialogTitle.setText(getString(R.string.title_autoreception_search));
			} else if (handler == handlerGetMatricula) {

				// A null lookup result leaves mat as it was, and the search has already cleared
				// it, so OK stays inactive.
				if (handlerGetMatricula.getMat() != null) {
					mat = handlerGetMatricula.getMat();
				}

				// Moving focus off the inputs and hiding the keyboard leaves the filled panel and
				// the OK button visible.
				tvDialogTitle.setFocusable(true);
				tvDialogTitle.requestFocus();

				// Hide keyboard
				View view = this.getCurrentFocus();
				if (view != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
							Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

				hideLoading();

			} else if (handler == handlerUpdateAutoReceptionClient) {

				// Extras for AutorActivity: the company id as a string, the company name and the
				// schedule id as a long.
				Bundle b = new Bundle();
				b.putString("IDEMPRESA", String.valueOf(wve.getIdCompany()));
				b.putString("NOMEMPRESA", wve.getCompany());
				b.putLong("id_schedule", wve.getId());
				// Copies the edited mail into the vehicle passed on, so the next screen sees the
				// value just saved.
				mat.setMail(etClientMail.getText().toString());

				Intent i = new Intent(AutoRecScheduler.this, AutorActivity.class);
				i.putExtras(b);

				i.putExtra("matricula", mat);
				startActivity(i);

				hideLoading();

   		  		// Finishing means the next screen does not return to this one.
   		  		finish();

			}

			// Runs after every successful branch. An error message equal to either access code is
			// passed to Utils.checkResult with -100.
			if ((handler != null) && (handler.getErrorMessage() != null) &&
					(handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") ||
							handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
				Utils.checkResult(this, -100, false);
			}
		} else { //Sync not done
			// Cancelled requests are ignored completely, including the loading dialog.
			if (!handler.getCancelled()) {
				if (handler == handlerSearchAutoReceptionSchedules) {
					vBuscar = false;
				}
				// An invalid-parameter error on the mail or telephone field closes the progress
				// dialog before the matching message is shown. The dismissal is skipped while the
				// activity is finishing.
				if ((handler.getErrorMessage() != null) && (handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER")) && (handler.getField().equalsIgnoreCase("mail"))) {
					if (!Utils.checkActivityIsFinishing(this)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					Utils.showMessage(getString(R.string.title_email_invalido), getString(R.string.title_ok), this);
				} else if ((handler.getErrorMessage() != null) && (handler.getErrorMessage().equalsIgnoreCase("00003_INVALID_PARAMETER")) && (handler.getField().equalsIgnoreCase("telephone"))) {
					if (!Utils.checkActivityIsFinishing(this)) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					Utils.showMessage(getString(R.string.title_invalid_telephone_number), getString(R.string.title_ok), this);
				}

				// Any other non-cancelled failure just closes the loading dialog.
				hideLoading();
			}
		}

		// Finished search, auxiliary and logout requests are released. The plate lookup and update
		// handlers keep their references until they are replaced.
		if (handler == handlerGetAuxiliars)
			handlerGetAuxiliars = null;

		if (handler == handlerSearchAutoReceptionSchedules)
			handlerSearchAutoReceptionSchedules = null;

		if (handler == handlerLogout)
			handlerLogout = null;

	}

	/**
	 * Sets the logout flag and asks for confirmation. Only the yes button starts the logout
	 * request, and no just closes the dialog.
	 */
	private void Logout() {

		logout = true;

		DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				LogoutStart();
			}
		};

		DialogInterface.OnClickListener noLis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};

		Utils.showTwoButtonsMessage(this, getString(R.string.pregunta_logout), getString(R.string.si), okLis, getString(R.string.no), noLis, false);
	}

    /**
     * Starts the logout request, marks Globals.isLoginOut and shows the closing dialog. syncDone
     * then opens Login on success.
     */
    private void LogoutStart() {
		handlerLogout = new SyncHandlerLogout(this, this);
		handlerLogout.start();
		Globals.isLoginOut = true;
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getResources().getString(R.string.cerrando));
    }

	/**
	 * Paints the title bar and every horizontal line in the current brand colour.
	 */
	private void setBrandColor() {
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        for (View v1 : hlviews)
        	v1.setBackgroundColor(Theme.getBrandColor());
	}

	/**
	 * Only the flags and the aspect ratio survive recreation. Search results, mat and wve are not
	 * saved.
	 */
	@Override protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        savedInstanceState.putBoolean("vBuscar", vBuscar);
        savedInstanceState.putBoolean("logout", logout);
        savedInstanceState.putFloat("aspectRatio", aspectRatio);
     }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
	      super.onRestoreInstanceState(savedInstanceState);
	      // Restore UI state from the savedInstanceState.
	      if (savedInstanceState != null) {
	          vBuscar = savedInstanceState.getBoolean("vBuscar");
	          logout = savedInstanceState.getBoolean("logout");
	          aspectRatio = savedInstanceState.getFloat("aspectRatio");
	      }
	  }

	/**
	 * A null or empty filter is ignored. Otherwise the search starts, previous client data is
	 * cleared so an old vehicle cannot be confirmed against the new search, and the loading dialog
	 * opens.
	 */
	public void doSearch(String filter) {

		if(filter != null) {
			if(filter.length() > 0) {

				handlerSearchAutoReceptionSchedules = new SyncHandlerSearchAutoReceptionSchedules(this,this);
				handlerSearchAutoReceptionSchedules.setFilter(filter);

				handlerSearchAutoReceptionSchedules.start();

				vBuscar = true;

				resetClientData();

				loading();

			}
		}

	}

    /**
     * Hides the panel and OK button, writes only the caption text into the value views, empties
     * both inputs and drops the schedule and vehicle. Until a new lookup finishes, OK therefore
     * has no effect.
     */
    public void resetClientData(){

    	llClientData.setVisibility(View.GONE);
    	btnOk.setVisibility(View.GONE);

    	tvClientDataVehicleLicensePlate.setText(getString(R.string.title_report_license_plate) + " : ");
		tvClientDataVehicleBrand.setText(getString(R.string.Marca) + " : ");
		tvClientDataVehicleModel.setText(getString(R.string.Modelo) + " : ");
		tvClientDataClientName.setText(getString(R.string.nombre) + " : ");
		tvClientDataclientLastname.setText(getString(R.string.apellido1) + " : ");
		tvClientDataclientMail.setText(getString(R.string.email) + " : ");
		tvClientDataclientPhone.setText(getString(R.string.telefono) + " : ");

    	etClientMail.setText("");
		etClientPhone.setText("");

		mat = null;
		wve = null;
    }

    /**
     * Looks up the vehicle for the found schedule. It sends the schedule's plate and company id
     * and a Vehicle holding only the plate id with empty other fields, with setNova(false).
     * Nothing happens when wve is null.
     */
    public void getMatricula(){

		if(wve != null) {
			handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
			handlerGetMatricula.setMatricula(wve.getMatricula());
			handlerGetMatricula.setId_empresa(String.valueOf(wve.getIdCompany()));
			handlerGetMatricula.setMat(new Vehicle(Long.valueOf(wve.getIdPlate()), "", "", "", "", Long.valueOf(0), "", "", false, ""));
			handlerGetMatricula.setNova(false);
			handlerGetMatricula.start();

			vBuscar = true;

			loading();
		}
	}

	/**
	 * Releases the finished search, auxiliary or logout request, then passes the handler's error
	 * message to Utils.parseHandlerMessage.
	 */
	@Override
	public void catchHandlerMessage(SyncHandler handler) {

		if (handler == handlerGetAuxiliars)
			handlerGetAuxiliars = null;

		if (handler == handlerSearchAutoReceptionSchedules)
			handlerSearchAutoReceptionSchedules = null;

		if (handler == handlerLogout)
			handlerLogout = null;

		Utils.parseHandlerMessage(this, handler.getErrorMessage());
	}
}
