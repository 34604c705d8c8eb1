/*
 * Shows a dialog-style list of vehicles passed in by the caller and returns the user's choice as
 * an activity result: a listed vehicle, a request for a new plate, or a plate found by searching.
 * onCreate binds the views through getViews, which creates the adapter, and then getBundle fills
 * that adapter from the "plates" extra and reads the fromTA flag. A search in getPlate starts a
 * SyncHandlerGetMatricula and a progress dialog, and syncDone replaces the list with what the
 * handler found. When fromTA is 1, a row click checks the vehicle's brand, blacklist and last
 * workfile status before finishing.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.PlateAdapter;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetMatricula;

import java.util.ArrayList;

/**
 * Implements SyncHandlerDelegate so the plate search handler reports back through syncDone on this
 * activity.
 */
public class Plates extends BaseActivity implements SyncHandlerDelegate {

	private RelativeLayout clDialogTitlebar;
	private TextView tvDialogTitle;
	private ImageView btnlogo;
	private ImageView btnaceptar;

	/**
	 * Set when a search returns a single vehicle through getMat instead of a list; while it is
	 * non-null, every row click uses it whatever the position.
	 */
	private Vehicle vehicleFromHandler;

	private LinearLayout llAddExSearch;
	private ImageView ivAddExSearch;
	private EditText etAddExSearch;

	/**
	 * Views tagged "horizontal_line" under llmain; setBrandColor recolours them.
	 */
	private ArrayList<View> hlviews;
	/**
	 * Backing list for row clicks by position; replaced by the intent extra, by search results and
	 * by restored state.
	 */
	private ArrayList<Vehicle> plates = new ArrayList<Vehicle>();
	private PlateAdapter adaptador;
	/**
	 * Returned with a selection; only changed from the search field when the user confirms a new
	 * plate.
	 */
	private String plateString = "";

	private SyncHandlerGetMatricula handlerGetMatricula;
	private Dialog progressDialog;

	// SI 0 HE VENIDO DE UNA RECEPCION NO FINALIZADA, 1 DE TALLER AVANZADO
	private int fromTA = 0;

	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so touches outside the dialog window do not close it.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ratio of 1.33, as for 1024x768, picks plates_43; 1.78, as for 1920x1080, picks plates.
		if (Utils.getScreenAspectRatio(this) <= 1.5) {
			setContentView(R.layout.plates_43);
		} else {
			setContentView(R.layout.plates);
		}

		Globals.init(this);

		// Must run before getBundle, which adds rows to the adapter created here and toggles
		// llAddExSearch.
		this.getViews();

		this.getBundle();

		if (fromTA == 1)
			tvDialogTitle.setText(getString(R.string.title_create_extension));
		else
			tvDialogTitle.setText(getString(R.string.title_plates));
	}

	protected void onResume() {
		super.onResume();
		if (adaptador == null) {
			if (fromTA == 1) {
				adaptador = new PlateAdapter(this);
				if (plates != null) {
					for (int i = 0; i < plates.size(); i++) {
						adaptador.add(plates.get(i));
					}
					adaptador.notifyDataSetChanged();
				}
			}
		}

		// Reapplies the theme colours on every resume.
		this.setBrandColor();
	}

	/**
	 * Utils.showNewProgressDialog is given the previous dialog, and its return replaces
	 * progressDialog, which syncDone later dismisses.
	 */
	private void loading() {
		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		};

		progressDialog = Utils.showNewProgressDialog(this, progressDialog,
				getString(R.string.title_loading_plates));
	}

	private void getViews() {

		btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
		ListView lvPlates = (ListView) findViewById(R.id.lvPlates);
		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);

		// Para poder utilizar disparadores por teclas.
		btnaceptar.setFocusableInTouchMode(true);

		btnaceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Plates.this.showNovaMatricula();
			}
		});

		// Gaining focus counts as a click, so a key that moves focus onto the button opens the
		// new-plate question.
		btnaceptar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.performClick();
				}
			}
		});

		LinearLayout mainView = (LinearLayout) findViewById(R.id.llmain);
		hlviews = Utils.getViewsByTag(mainView, "horizontal_line");
		btnlogo = (ImageView) findViewById(R.id.btnlogo);
		clDialogTitlebar = (RelativeLayout) findViewById(R.id.dialog_titlebar_cl);

		adaptador = new PlateAdapter(this);
		lvPlates.setAdapter(adaptador);
		// Checks run in order: deleted first; then, with fromTA 1, a missing or zero brand or a
		// blacklisted vehicle; then status groups 0/7/8, 2, and 3 to 6 or 15. For example, with
		// fromTA 1, brand 5, not blacklisted and status 4, the extension-exists question is shown;
		// status 9, or any vehicle not deleted while fromTA is 0, returns the vehicle directly.
		lvPlates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle datos = new Bundle();

				Vehicle vehicle = null;
				// After a single-vehicle search the list holds one row, so the stored vehicle is
				// used instead of indexing plates.
				if (vehicleFromHandler != null) {
					vehicle = vehicleFromHandler;
				} else {
					vehicle = plates.get(position);
				}

				if (vehicle.getDeleted()) {
					Plates.this.showLicensePlateDeleted();
				} else if (fromTA == 1
						&& (vehicle.getBrandId() == null || vehicle.getBrandId() == 0 || vehicle.getBlackList())) {
					Plates.this.showPlateData(datos, vehicle);
				} else if (fromTA == 1
						&& (vehicle.last_workfile_status == 0 || vehicle.last_workfile_status == 7 || vehicle.last_workfile_status == 8)) {
					String msg = Plates.this
							.getString(R.string.title_plate_extension_schedule_exists);
					Plates.this.loadExtension(datos, vehicle, msg);
				} else if (fromTA == 1 && (vehicle.last_workfile_status == 2)) {
					String msg = Plates.this
							.getString(R.string.title_plate_reception_ended);
					Plates.this.loadExtension(datos, vehicle, msg);
				} else if (fromTA == 1
						&& ((vehicle.last_workfile_status >= 3 && vehicle.last_workfile_status <= 6) || vehicle.last_workfile_status == 15)) {
					String msg = Plates.this
							.getString(R.string.title_plate_extension_exists);
					Plates.this.loadExtension(datos, vehicle, msg);
				} else {

					Intent mIntent = new Intent();
					mIntent.putExtras(datos);
					mIntent.putExtra("plate", vehicle);
					mIntent.putExtra("plateString", plateString);
					setResult(Activity.RESULT_OK, mIntent);
					finish();
				}
			}
		});

		// Alpha 20 of 255 gives a faint tint of the secondary colour, shown only while a row is
		// pressed.
		int selectorColor = ColorUtils.setAlphaComponent(
				Theme.getSecondaryColor(), 20);
		StateListDrawable selectedItem = new StateListDrawable();
		int[] pressed = new int[] { android.R.attr.state_pressed };
		selectedItem.addState(pressed, new ColorDrawable(selectorColor));
		lvPlates.setSelector(selectedItem);

		ImageView btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		// Closing returns RESULT_CANCELED with an empty extras bundle.
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Bundle datos = new Bundle();

				Intent mIntent = new Intent();
				mIntent.putExtras(datos);
				setResult(Activity.RESULT_CANCELED, mIntent);
				finish();
			}
		});
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true,
				Theme.getTextColor(), Theme.getTextColor());

		llAddExSearch = (LinearLayout) findViewById(R.id.llAddExSearch);
		ivAddExSearch = (ImageView) findViewById(R.id.ivAddExSearch);
		etAddExSearch = (EditText) findViewById(R.id.etAddExSearch);

		// The search icon is wired only when getvExtensionFromScratch is 1, and an empty field
		// starts no search.
		if (Globals.getvExtensionFromScratch(this) == 1) {
			Theme.setImageViewEnabled(this, ivAddExSearch, true,
					Theme.getSecondaryColor(), Theme.getSecondaryColor());
			ivAddExSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!etAddExSearch.getText().toString().equalsIgnoreCase("")) {
						Plates.this.getPlate();
					}
				}
			});
		}

	}

	/**
	 * The handler reference is kept so syncDone can tell its callback apart from any other
	 * handler.
	 */
	private void getPlate() {
		handlerGetMatricula = new SyncHandlerGetMatricula(this, this);
		handlerGetMatricula.setMatricula(etAddExSearch.getText().toString());
		handlerGetMatricula.setNova(false);

		// The handler gets a Vehicle with zero ids, empty strings and a false flag before it
		// starts.
		handlerGetMatricula.setMat(new Vehicle(0L, "", "", "", "", 0L, "", "",
				false, ""));

		handlerGetMatricula.start();

		this.loading();
	}

	private void getBundle() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The list must be a serializable ArrayList of Vehicle, because the cast is unchecked.
			if (bundle.containsKey("plates")) {
				plates = (ArrayList<Vehicle>) bundle.getSerializable("plates");
			}
			// Only the presence of the key matters; its value is ignored.
			if (bundle.containsKey("fromTA"))
				fromTA = 1;
		}
		// With no plates the count stays 0 and the adapter is only notified.
		int count = 0;
		if (plates != null) {
			count = plates.size();
		}
		for (int i = 0; i < count; i++) {
			adaptador.add(plates.get(i));
		}
		adaptador.notifyDataSetChanged();

		// The search bar shows only when extensions from scratch are on and the screen was opened
		// with fromTA.
		if (Globals.getvExtensionFromScratch(this) == 1 && fromTA == 1) {
			llAddExSearch.setVisibility(View.VISIBLE);
		} else {
			llAddExSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * The result is set before super.onBackPressed finishes, so the caller gets RESULT_CANCELED.
	 */
	public void onBackPressed() {
		Bundle datos = new Bundle();

		Intent mIntent = new Intent();
		mIntent.putExtras(datos);
		setResult(Activity.RESULT_CANCELED, mIntent);
		btnaceptar.requestFocus();
		super.onBackPressed();
	}

	private void setBrandColor() {
		Theme.setImageViewEnabled(this, btnaceptar, true,
				Theme.getSecondaryColor(), Theme.getSecondaryColor());

		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());

		for (View v : hlviews) {
			v.setBackgroundColor(Theme.getSecondaryColor());
		}
	}

	/**
	 * Yes returns RESULT_OK with "new" set to "1" and plateString, taken from the search field
	 * when it is not empty and otherwise left as it was; No only closes the question and the list
	 * stays open.
	 */
	private void showNovaMatricula() {

		DialogInterface.OnClickListener dialogReiniciar = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				Bundle datos = new Bundle();
				datos.putString("new", "1");

				if (!etAddExSearch.getText().toString().equals("")) {
					plateString = etAddExSearch.getText().toString();
				}
				datos.putString("plateString", plateString);

				Intent mIntent = new Intent();
				mIntent.putExtras(datos);
				setResult(Activity.RESULT_OK, mIntent);
				btnaceptar.requestFocus();
				finish();
			}
		};

		DialogInterface.OnClickListener dialogNoReiniciar = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		};

		Utils.showTwoButtonsMessage(this, getString(R.string.pregunta2),
				getString(R.string.si), dialogReiniciar, getString(R.string.no),
				dialogNoReiniciar, false);
	}

	private void showLicensePlateDeleted() {
		Utils.showMessage(getString(R.string.title_matricula_baja), getString(R.string.title_ok), this);
	}

	/**
	 * Part of SyncHandlerDelegate; this screen does its work in syncDone.
	 */
	public void catchHandlerMessage(SyncHandler handler) {

	}

	/**
	 * On success, a non-empty list from getMatricules wins: it fills the adapter, becomes plates
	 * and clears vehicleFromHandler so clicks go by position. Otherwise the single getMat vehicle
	 * is shown and stored in vehicleFromHandler. On failure the dialog is dismissed and a
	 * not-found message is shown, unless the handler was cancelled.
	 */
	@Override
	public void syncDone(boolean ok, SyncHandler handler) {

		if (ok) {
			if (handler == handlerGetMatricula
					&& (handlerGetMatricula.getMatricules() != null
							|| handlerGetMatricula.getMat() != null)) {

				adaptador.clear();

				if (handlerGetMatricula.getMatricules() != null
						&& handlerGetMatricula.getMatricules().size() > 0) {
					vehicleFromHandler = null;
					for (int i = 0; i < handlerGetMatricula.getMatricules()
							.size(); i++) {
						Vehicle vehicle = handlerGetMatricula.getMatricules()
								.get(i);
						adaptador.add(vehicle);
					}
					plates = handlerGetMatricula.getMatricules();
				} else {
					Vehicle vehicle = handlerGetMatricula.getMat();
					vehicleFromHandler = vehicle;
					adaptador.add(vehicle);
				}
				adaptador.notifyDataSetChanged();
				progressDialog.dismiss();
			}
		} else {
			if (!handler.getCancelled()) {
				progressDialog.dismiss();
				String pTitle = getString(R.string.title_plate_not_found);
				String pMessage = getString(R.string.title_ok);
				Utils.showMessage(pTitle, pMessage, this);
			}
		}

		// The reference is dropped after each callback, so the next search builds a new handler.
		if (handler == handlerGetMatricula) {
			handlerGetMatricula = null;
		}

	}

	/**
	 * Saves plates and fromTA so onRestoreInstanceState can rebuild the adapter after the activity
	 * is recreated.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList("plates", plates);
		outState.putInt("fromTA", fromTA);

	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			plates = savedInstanceState.getParcelableArrayList("plates");
			fromTA = savedInstanceState.getInt("fromTA");
			adaptador.clear();
			if (plates != null) {
				for (int i = 0; i < plates.size(); i++) {
					adaptador.add(plates.get(i));
				}
			}
			adaptador.notifyDataSetChanged();
		}

	}

	/**
	 * Finishes with RESULT_CANCELED but still carries the vehicle, its blacklist flag and its
	 * brand id.
	 */
	private void showPlateData(Bundle datos, Vehicle vehicle) {
		Intent mIntent = new Intent();
		mIntent.putExtras(datos);
		mIntent.putExtra("plate", vehicle);
		mIntent.putExtra("plate_review_blacklist", vehicle.getBlackList());
		mIntent.putExtra("plate_review_brand_id", vehicle.getBrandId());
		setResult(Activity.RESULT_CANCELED, mIntent);
		finish();
	}

	/**
	 * The message's ##DATE## becomes the formatted last_workfile_date, and ##NOR## becomes
	 * last_workfile_nor when it is above 0, otherwise "--"; for example, nor 12 gives "12" and nor
	 * 0 gives "--".
	 */
	private void loadExtension(final Bundle datos,
			final Vehicle matricula, String message) {
		String toastMsg = message;
		toastMsg = toastMsg.replace("##DATE##",
				Utils.getStringDateFromTimestampNoTimeZone(matricula.last_workfile_date));
		if (matricula.last_workfile_nor > 0)
			toastMsg = toastMsg.replace("##NOR##", matricula.last_workfile_nor
					+ "");
		else
			toastMsg = toastMsg.replace("##NOR##", "--");

		// Yes returns the vehicle with last_reparation_id as "id" and last_workfile_id as
		// "workfile_id".
		DialogInterface.OnClickListener dialogSi = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				Intent mIntent = new Intent();
				mIntent.putExtras(datos);
				mIntent.putExtra("plate", matricula);
				mIntent.putExtra("id", matricula.last_reparation_id);
				mIntent.putExtra("workfile_id", matricula.last_workfile_id);
				setResult(Activity.RESULT_OK, mIntent);
				finish();

			}
		};

		// No also returns RESULT_OK, but with the vehicle's plate text as plateString instead of
		// the workfile ids.
		DialogInterface.OnClickListener dialogNo = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Intent mIntent = new Intent();
				mIntent.putExtras(datos);
				mIntent.putExtra("plate", matricula);
				mIntent.putExtra("plateString", matricula.getPlate());
				setResult(Activity.RESULT_OK, mIntent);
				finish();
			}
		};

		Utils.showTwoButtonsMessage(this, toastMsg,
				getString(R.string.si), dialogSi, getString(R.string.no),
				dialogNo, true);
	}

}
