package ifs.ra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Country;
import ifs.ra.obj.OCR;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetBastidor;
import ifs.ra.views.WeekViewEvent;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Pedirdatos extends BaseActivity
		implements View.OnClickListener, SyncHandlerDelegate, OCR.OCRListener {
	private EditText
			ematricula,
		eFechaMatriculacion,
		eproduction_date,
	eMatriculaSearch,
			ebastidor,emodtectaller,edireccion,eaddress_extension,
			ecp,epoblacion,eprovincia,
			edni, eapellido1, eapellido2, enombre, etelefono, ecorreo1,
			ecodigomotor,ecolor, emodelyear, ebirth_date, eempresa;
	private CountryCodePicker ccpmovil;
	private Long marca;
	private Long id_modelo;
	private String vmatricula;
	private ArrayList<Brand> listamarca;
	private AutoCompleteTextView emarcas, emodelo;
	private String sapellido2;
	private long id_plate;
	private WeekViewEvent schedule;
	private String vCodigoMotor;
	private String vidcli;
	private ArrayList<Country> country_list;
	private SyncHandlerGetBastidor handlerGetBastidor;
	private Boolean vBuscarBastidor;
	private Integer bastidorws;
	private Boolean bSearchingModel;
	private Boolean bBuscarMatricula;
	private long birth_date;
	private Spinner spCountry;
	private long country_id;
	private String fechaMatriculacion;
	private String production_date;
	private String dms_vehicle_id, dms_client_id;

	/**
	 * Fills the form from a lookup result. A null vehicle unlocks every field. An id above 0 means
	 * the vehicle is already stored, so the user is asked whether to return it to the caller.
	 * Otherwise its data is copied into the form. Plate, technical model, motor code and model
	 * must be non-null, since compareTo is called on them.
	 */
	private void LoadVehicleData(final Vehicle vehicle) {

		Vehicle vehicle_to_load = vehicle;

		// Check for nulls
		if (vehicle_to_load != null){
			// If we get vehicle id > 0, we display a message to notify about vehicle already in DB
			// If we didn't hit close, we close the activity with this id to be used in upper context
			if (vehicle_to_load.getId() > 0){

				// These are copied into finals so the dialog listener can use them after this
				// method has returned.
				final String vin = vehicle_to_load.getVin();
				final String matricula = vehicle_to_load.getPlate();
				final long id_matricula = vehicle_to_load.getId();

				dms_vehicle_id = "";

				// The progress dialog is dismissed before the question dialog is shown, and only
				// while the activity is not finishing.
				if (!Utils.checkActivityIsFinishing(this) && progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Vehicle exists
				DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						Intent returnIntent = new Intent();
						// Before, we check if we have schedule.
						if (schedule != null) {
							schedule.setIdPlate(id_matricula);
							schedule.setMatricula(matricula);
						}
						// schedule may be null here. The caller then gets the extra with no
						// schedule.
						returnIntent.putExtra("schedule", schedule);
						returnIntent.putExtra("vin", vin);// Send vin.
						returnIntent.putExtra("matricula", matricula);
						returnIntent.putExtra("id_matricula", id_matricula);
						// The caller reads the chosen vehicle from the vin, matricula and
						// id_matricula extras.
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				};

				DialogInterface.OnClickListener cancelAction = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				};

				Utils.showTwoButtonsMessage(this, getString(R.string.title_plate_exists),
						getString(R.string.si).toUpperCase(),okAction , getString(R.string.no).toUpperCase(),
						cancelAction, false);
			}
			else {
				// Vehicle does not exists

				id_plate = vehicle_to_load.getId();

				vmatricula = vehicle_to_load.getPlate();
				// An empty plate leaves both plate fields as they were.
				if (vmatricula.compareTo("") != 0) {
					eMatriculaSearch.setText(vmatricula);
					ematricula.setText(vmatricula);
				}

				/***** Vehicle data *////////
				ebastidor.setText(vehicle_to_load.getVin());
				if (vehicle_to_load.getTechnicalModel().compareTo("") != 0) emodtectaller.setText(vehicle_to_load.getTechnicalModel());

				fechaMatriculacion = vehicle_to_load.getPlateDate();
				eFechaMatriculacion.setText(Utils.getDateTimeFormat(vehicle_to_load.getPlateDate(), Pedirdatos.this));

				production_date = vehicle_to_load.getProduction_date();
				eproduction_date.setText(Utils.getDateTimeFormat(vehicle_to_load.getProduction_date(), Pedirdatos.this));

				id_modelo = vehicle_to_load.getModelId();
				marca = vehicle_to_load.getBrandId();
				vCodigoMotor = vehicle_to_load.getMotorCode();

				ecolor.setText(vehicle_to_load.getColor());
				if (vehicle_to_load.getMotorCode().compareTo("") != 0) {
					ecodigomotor.setText(vehicle_to_load.getMotorCode());
				}

				if (vehicle_to_load.getModelYear() > 0) {
					emodelyear.setText(String.valueOf(vehicle_to_load.getModelYear()));
				}

				if (listamarca == null)
					listamarca = Globals.getvBrands();

				if (listamarca != null) {
					for (int position = 0; position < listamarca.size(); position++) {
						Brand brand = listamarca.get(position);
						if (brand.getId().equals(marca)) {
							emarcas.setText(brand.getBrand());
							break;
						}
					}
				}
				// Searching model avoid
				bSearchingModel = true;

				final String sModelo = vehicle_to_load.getModel();
				if (sModelo.compareTo("") != 0) {

					Timer t = new Timer();
					t.cancel();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// TimerTask runs on the timer's own thread, so the view is updated
							// through runOnUiThread.
							Pedirdatos.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Aquí tu código de la interfaz de usuario
									emodelo.setText(sModelo);
									bSearchingModel = false;
								}
							});
						}
					}, 500);


				}
				else bSearchingModel = false;
				////** End Vehicle data **//////


				/***** PlateData */
				fechaMatriculacion = vehicle_to_load.getPlateDate();
				eFechaMatriculacion.setText(Utils.getDateTimeFormat(vehicle_to_load.getPlateDate(), Pedirdatos.this));

				production_date = vehicle_to_load.getProduction_date();
				eproduction_date.setText(Utils.getDateTimeFormat(vehicle_to_load.getProduction_date(), Pedirdatos.this));

				// Plate fields are locked when the vehicle has no Ares flag, no DMS id and is not from the VIN decoder; unlocked for Ares vehicles
				if (vehicle_to_load.ares_vehicle == 0 && (vehicle_to_load.dms_id == null || vehicle_to_load.dms_id.isEmpty()) && !vehicle_to_load.getFrom_vin_decoder()){
					setReadonlyMatricula(true);
				}
				else if (vehicle_to_load.ares_vehicle == 1){
					setReadonlyMatricula(false);
				}

				if (vehicle_to_load.getClientId() > 0) {
					vidcli = String.valueOf(vehicle_to_load.getClientId());
					if (vidcli.compareTo("0") != 0) {

						edni.setText(vehicle_to_load.getVatNumber());

						enombre.setText(vehicle_to_load.getFirstname());

						edireccion.setText(vehicle_to_load.getAddress());
						eaddress_extension.setText(vehicle_to_load.getAddress_extension());
						ecp.setText(vehicle_to_load.getPostalCode());
						etelefono.setText(vehicle_to_load.getTelephone());
						ccpmovil.setFullNumber(vehicle_to_load.getMobile());

						epoblacion.setText(vehicle_to_load.getCity());
						eprovincia.setText(vehicle_to_load.getState());

						ecorreo1.setText(vehicle_to_load.getMail());
						eapellido1.setText(vehicle_to_load.getLastname());
						eapellido2.setText(vehicle_to_load.getSecondlastname());

						sapellido2 = vehicle_to_load.getSecondlastname();

						eempresa.setText(vehicle_to_load.getCompany());
						birth_date = vehicle_to_load.getBirth_date();
						// A birth date of 0 or less leaves the field untouched.
						if (birth_date > 0L)
							ebirth_date.setText(Utils.getDateTimeFormat(Utils.getStringDateFromTimestampNoTimeZone(birth_date), Pedirdatos.this));
					}
				}
				// Same rule for the client fields
				if (vehicle_to_load.ares_vehicle == 0 && (vehicle_to_load.dms_id == null || vehicle_to_load.dms_id.isEmpty()) && !vehicle_to_load.getFrom_vin_decoder()){

					setReadonlyClient(true);
				}
				else if (vehicle_to_load.ares_vehicle == 1){

					setReadonlyClient(false);
				}


				// The DMS ids are copied as they are, including null or empty values.
				this.dms_vehicle_id = vehicle_to_load.dms_id;
				this.dms_client_id = vehicle_to_load.client_dms_id;

				// Select the vehicle's country (Pais) in the spinner
				if (country_list != null) {
					// If no country matches, index 0 stays, so the first country in the list is
					// selected.
					int country_index = 0;
					for (int i = 0; i < country_list.size(); i++) {
						Country country = country_list.get(i);
						// A country matches by name, ignoring case, or by id.
						if (country.getNiceName().equalsIgnoreCase(vehicle_to_load.getCountry()) || country.getId() == vehicle_to_load.country_id) {
							country_index = i;
							country_id = ((Country) spCountry.getSelectedItem()).getId();
							break;
						}
					}

					spCountry.setSelection(country_index, true);
					CheckBtnScanDniVisibility();

					// After the selection, country_id is taken from the spinner. A null selected
					// item keeps the earlier value.
					if ((Country) spCountry.getSelectedItem() != null)
						country_id = ((Country) spCountry.getSelectedItem()).getId();
				}
			}
		}
		else {
			// Send flag to active all fields
			setReadonlyMatricula(false);
			setReadonlyClient(false);
		}
	}

	private void getBastidor(){
		// The lookup runs only for a non-empty VIN while no other lookup is in flight. The flag is
		// set before start so a second call does not launch another lookup. vBuscarBastidor must
		// be non-null, because unboxing null throws.
		if (ebastidor.getText().toString().compareTo("") != 0 && !vBuscarBastidor) {
			vBuscarBastidor = true;
			handlerGetBastidor = new SyncHandlerGetBastidor(Pedirdatos.this, this);
			// The VIN is sent in upper case.
			handlerGetBastidor.setBastidor(ebastidor.getText().toString().toUpperCase());
			handlerGetBastidor.start();
			DialogInterface.OnCancelListener cancelAction = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};

			// A new progress dialog is created only if none is showing.
			if (progressDialog == null)
				progressDialog = Utils.showNewProgressDialog(Pedirdatos.this, progressDialog,
						getString(R.string.title_buscandor_bastidor));
		}
	}

	private void getMatricula(){
		// The plate lookup runs only when bastidorws is 1. Both vmatricula and bastidorws must be
		// non-null.
		if (vmatricula.compareTo("") != 0 && !vBuscarBastidor && bastidorws.equals(1)) {
			vBuscarBastidor = true;
			handlerGetBastidor = new SyncHandlerGetBastidor(Pedirdatos.this, this);
			handlerGetBastidor.setMatricula(vmatricula);
			handlerGetBastidor.start();
			DialogInterface.OnCancelListener cancelAction = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};

			progressDialog = Utils.showNewProgressDialog(Pedirdatos.this, progressDialog,
					getString(R.string.titulo6));
		}
		else if (bBuscarMatricula){
			Utils.showMessage(getString(R.string.title_plate_not_found),
					getString(R.string.title_ok), Pedirdatos.this);

			loadDataFromSchedule(schedule);

			// Send flag to active all fields
			setReadonlyMatricula(false);
			setReadonlyClient(false);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back only leaves the screen if checkChanges does so.
		checkChanges();
	}
}
