/*
 * Hosts the three tab fragments over one shared RentacarEntry and runs all of their server
 * requests. Fragments change the entry through getRentacarEntry and call saveData, updateDamages
 * and the show methods. saveData sends the plain fields only when the lastSaved snapshot differs
 * or a fragment flagged a change. Damage points use their own handler, so a menu opened on a point
 * waits for the answer. Signing runs checkMileageAndSign, showSignature, then signRentacar from
 * onActivityResult; bClosing carries that close to syncDone, which sets status 1 and returns the
 * result. Each handler field is non-null only while its request runs.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.fragments.RentacarChecklistFragment;
import ifs.ra.fragments.RentacarDamagesFragment;
import ifs.ra.fragments.RentacarMainFragment;
import ifs.ra.obj.Client;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.RentacarEntry;
import ifs.ra.obj.ReportMailConfig;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerRentacarEntryUpdate;
import ifs.ra.sync.SyncHandlerRentacarEntryUpdateDamages;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Check-out (pickup) or check-in (drop-off) of a courtesy car: the entry passed as
 * "rentacar_entry" is edited in three tabs (mileage, fuel and comments; checklists; damages) and
 * closed with the client's signature through RentacarEntry/EDIT. The caller gets the entry's
 * status and type back as rentacarStatus and rentacarType.
 */
public class RentacarActivity extends BaseAppCompatActivity implements SyncHandlerDelegate {

	/** Set by a fragment that must skip its save on the next stop. */
	public boolean bCloseRentacar = false;

	/**
	 * The one entry object that every fragment reads and edits; updates are built from its current
	 * fields.
	 */
	private RentacarEntry rentacarEntry;
	/**
	 * Passed to the signature screen, and sent on close when that screen returns no print config
	 * of its own.
	 */
	private PrintConfig printConfig;
	/**
	 * From the intent; sent with every entry update and passed to the signature screen.
	 */
	private long branch_id = 0;

	/**
	 * Held here because each tab switch builds a new fragment, so state kept in a fragment would
	 * be lost.
	 */
	private Long selectedIPV = 0L;
	private Long selectedMaestro = 0L;

	/**
	 * bDataHasChanged forces the next saveData even when the snapshot matches; lastSaved is the
	 * mileage, fuel, comments and dirty snapshot last sent.
	 */
	private boolean bDataHasChanged = false;
	private boolean bDamagesHasChanged = false;
	private String lastSaved = "";
	/**
	 * bClosing is true from signRentacar until its answer and blocks saveData meanwhile;
	 * bFirmaShown stops a second signature screen until the first returns.
	 */
	private boolean bClosing = false;
	private boolean bFirmaShown = false;

	// Damage menu requests wait for the damage points to be saved, so new points have an id.
	private boolean bShowDamageMedia = false;
	private boolean bShowDamageComments = false;
	/**
	 * Index of the damage point whose media or comments screen is waiting; -1 when none.
	 */
	private int damage_pos = -1;
	private String menu_title = "";
	private String damage_obs = "";

	private LinearLayout menuButtons;
	private RelativeLayout rlMain, rlChecklist, rlDamages;
	private ImageView btnMain, btnChecklist, btnDamages, btnFirma;
	private TextView tvBtnMain, tvBtnChecklist, tvBtnDamages;

	/**
	 * Non-null while the matching request runs; updateDamages starts no second damages request
	 * while its handler is set.
	 */
	private SyncHandlerRentacarEntryUpdate handlerRentacarEntryUpdate = null;
	private SyncHandlerRentacarEntryUpdateDamages handlerRentacarEntryUpdateDamages = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rentacar_activity);
		Globals.init(this);

		Bundle bundle = getIntent().getExtras();
		rentacarEntry = bundle.getParcelable("rentacar_entry");
		printConfig = bundle.getParcelable("print_config");
		branch_id = bundle.getLong("branch_id");
		// Baseline taken before any fragment runs, so the first saveData sends only what changed.
		lastSaved = getSavedState();

		getViews();
		loadHeader();
		// On recreation the fragment manager restores the shown fragment, so only the first
		// creation adds the main tab.
		if (savedInstanceState == null) {
			goToFragment(new RentacarMainFragment(), "fragment-main");
		}
	}

	private void getViews() {
		menuButtons = findViewById(R.id.menuButtons);
		menuButtons.setBackgroundColor(Theme.getBrandColor());
		findViewById(R.id.lupButtons).setBackgroundColor(Theme.getBrandColor());
		rlMain = findViewById(R.id.rlMain);
		rlChecklist = findViewById(R.id.rlChecklist);
		rlDamages = findViewById(R.id.rlDamages);
		btnMain = findViewById(R.id.btnMain);
		btnChecklist = findViewById(R.id.btnChecklist);
		btnDamages = findViewById(R.id.btnDamages);
		btnFirma = findViewById(R.id.btnFirma);
		tvBtnMain = findViewById(R.id.tvBtnMain);
		tvBtnChecklist = findViewById(R.id.tvBtnChecklist);
		tvBtnDamages = findViewById(R.id.tvBtnDamages);

		// These tags are matched again by selectTab and by the damages code that looks for
		// "fragment-car".
		rlMain.setOnClickListener(v -> goToFragment(new RentacarMainFragment(), "fragment-main"));
		rlChecklist.setOnClickListener(v -> goToFragment(new RentacarChecklistFragment(), "fragment-checklist"));
		rlDamages.setOnClickListener(v -> goToFragment(new RentacarDamagesFragment(), "fragment-car"));
		// The checklist fragment builds its lists on its first load, while this icon is still
		// disabled, and then enables it.
		ChecklistButtonEnable(false);

		// A closed entry shows the sign icon greyed and ignores taps.
		Theme.setImageViewEnabled(this, btnFirma, rentacarEntry.isEditable(), Theme.getTextColor(), Theme.getDisabledColor());
		btnFirma.setEnabled(rentacarEntry.isEditable());
		btnFirma.setOnClickListener(v -> checkMileageAndSign());
		// The user area leaves the screen the same way as back.
		findViewById(R.id.rlUser).setOnClickListener(v -> closeRentacar());
		((TextView) findViewById(R.id.tvReceptor)).setText(Globals.getvUser());
	}

	private void loadHeader() {
		Vehicle vehicle = rentacarEntry.getVehicle();
		((TextView) findViewById(R.id.tvMatricula)).setText(vehicle.getPlate());
		((TextView) findViewById(R.id.tvBrand)).setText(vehicle.getBrand());
		((TextView) findViewById(R.id.tvModelo)).setText(vehicle.getModel());
		((TextView) findViewById(R.id.tvCliente)).setText(getSignerName());
		((TextView) findViewById(R.id.tvEmpresa)).setText(rentacarEntry.getBranch_name());
	}

	/** The client's full name, or the employee's when the car goes to a user of the branch. */
	private String getSignerName() {
		// A branch user with id above 0 is the signer, and the client's name is not used.
		if (rentacarEntry.getUser() != null && rentacarEntry.getUser().getId() > 0) {
			return rentacarEntry.getUser().nombre;
		}
		Client client = rentacarEntry.getClient();
		String name = "";
		// Joins only the non-empty parts with one space: "A", null, "C" gives "A C"; all empty
		// gives "".
		for (String part : new String[]{client.getFirstname(), client.getLastname(), client.getSecondlastname()}) {
			if (part != null && !part.isEmpty()) name += (name.isEmpty() ? "" : " ") + part;
		}
		return name;
	}

	private void goToFragment(BaseFragment fragment, String tag) {
		BaseFragment active = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
		// Tapping the visible tab does nothing, so its fragment and unsaved state are not rebuilt.
		if (active != null && tag.equals(active.getTag())) {
			return;
		}
		Utils.FragmentTransition(this, R.id.container, fragment, tag, false);
		// The tab bar is recoloured for the new fragment.
		selectTab(tag);
	}

	private void selectTab(String tag) {
		RelativeLayout[] tabs = {rlMain, rlChecklist, rlDamages};
		ImageView[] icons = {btnMain, btnChecklist, btnDamages};
		TextView[] labels = {tvBtnMain, tvBtnChecklist, tvBtnDamages};
		String[] tags = {"fragment-main", "fragment-checklist", "fragment-car"};
		for (int i = 0; i < tabs.length; i++) {
			boolean selected = tags[i].equals(tag);
			int color = selected ? Theme.getSecondaryColor() : Theme.getTextColor();
			// The selected tab gets the grey report background and the secondary colour; the
			// others stay in brand and text colours.
			tabs[i].setBackgroundColor(selected ? getResources().getColor(R.color.ra_grey_report) : Theme.getBrandColor());
			labels[i].setTextColor(color);
			Theme.setImageViewEnabled(this, icons[i], true, color, Theme.getDisabledColor());
		}
	}

	//region Members used by the fragments and the checklist adapter

	public RentacarEntry getRentacarEntry() {
		return rentacarEntry;
	}

	public Long getSelectedIPV() {
		return selectedIPV;
	}

	public void setSelectedIPV(Long selectedIPV) {
		this.selectedIPV = selectedIPV;
	}

	public Long getSelectedMaestro() {
		return selectedMaestro;
	}

	public void setSelectedMaestro(Long selectedMaestro) {
		this.selectedMaestro = selectedMaestro;
	}

	public ImageView getBtnChecklist() {
		return btnChecklist;
	}

	public void ChecklistButtonEnable(boolean enable) {
		btnChecklist.setEnabled(enable);
	}

	/** Height of the tab bar; 0 before the first layout. */
	public int getBarHeight() {
		// menuButtons is null until getViews runs.
		return menuButtons != null ? menuButtons.getHeight() : 0;
	}

	public void loading() {
		// Creates a dialog only when none is up, so repeated calls reuse it.
		if (progressDialog == null) {
			progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
		}
	}

	public void setDataHasChanged(boolean dataHasChanged) {
		this.bDataHasChanged = dataHasChanged;
	}

	public void setDamagesHasChanged(boolean damagesHasChanged) {
		this.bDamagesHasChanged = damagesHasChanged;
	}

	/**
	 * Stores mileage, fuel, comments and dirtiness when they changed since the last save. The
	 * entry stays open: no status or signature goes with it and nothing is printed.
	 */
	public void saveData() {
		String state = getSavedState();
		// Skipped for a closed entry, during a close, or when nothing is flagged and the snapshot
		// matches; mileage 1200 changed to 1250 turns "1200|…" into "1250|…", so it sends.
		if (!rentacarEntry.isEditable() || bClosing || (!bDataHasChanged && state.equals(lastSaved))) {
			return;
		}
		// The snapshot and flag are reset as the request starts, not when its answer arrives.
		lastSaved = state;
		bDataHasChanged = false;
		handlerRentacarEntryUpdate = newEntryUpdate();
		// A plain save goes out with the entry's own status, shows no progress dialog, and
		// syncDone does nothing else with its answer.
		handlerRentacarEntryUpdate.start();
	}

	private String getSavedState() {
		return rentacarEntry.getMileage() + "|" + rentacarEntry.getFuel() + "|" + rentacarEntry.getComments() + "|" + rentacarEntry.getDirty();
	}

	/**
	 * Builds an update from the entry's current values; signRentacar starts from it and adds the
	 * status and signature fields.
	 */
	private SyncHandlerRentacarEntryUpdate newEntryUpdate() {
		SyncHandlerRentacarEntryUpdate h = new SyncHandlerRentacarEntryUpdate(this, this);
		h.id = rentacarEntry.getId();
		h.status = rentacarEntry.getStatus();
		h.type = rentacarEntry.getType();
		h.comments = rentacarEntry.getComments();
		h.mileage = rentacarEntry.getMileage();
		h.fuel = rentacarEntry.getFuel();
		h.dirty = rentacarEntry.getDirty();
		h.vehicle_id = rentacarEntry.getVehicle().getId();
		h.branch_id = branch_id;
		// A client with no id is sent as 0.
		h.client_id = rentacarEntry.getClient().getId() != null ? rentacarEntry.getClient().getId() : 0;
		h.damages = rentacarEntry.getDamages();
		return h;
	}

	/**
	 * Sends the damage points when they changed. A damage menu request waiting for them opens once
	 * the server has answered with the points' ids.
	 */
	public void updateDamages(boolean saveImage) {
		// Sends only when no damages request is running, points changed and the entry is editable.
		if (handlerRentacarEntryUpdateDamages == null && bDamagesHasChanged && rentacarEntry.isEditable()) {
			BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
			// When the damages tab is shown, its list is copied into the entry first so the newest
			// points go out.
			if (f != null && "fragment-car".equals(f.getTag())) {
				rentacarEntry.setDamages(((RentacarDamagesFragment) f).getlPuntosDesperfectos());
			}
			handlerRentacarEntryUpdateDamages = new SyncHandlerRentacarEntryUpdateDamages(this, this);
			handlerRentacarEntryUpdateDamages.setId(rentacarEntry.getId());
			handlerRentacarEntryUpdateDamages.setDamagePoints(rentacarEntry.getDamages());
			handlerRentacarEntryUpdateDamages.start();
		} else if (handlerRentacarEntryUpdateDamages == null) {
			openPendingDamageScreen();
		}
	}

	private void openPendingDamageScreen() {
		ArrayList<PuntosDesperfectos> points = rentacarEntry.getDamages();
		// Media opens only for an index inside the point list, since the id is read from the
		// entry's points; comments need only a non-negative index.
		if (bShowDamageMedia && damage_pos >= 0 && damage_pos < points.size()) {
			doShowMediaDamage(damage_pos, points.get(damage_pos).getId(), menu_title);
		} else if (bShowDamageComments && damage_pos >= 0) {
			doShowInfoDamage(damage_pos, damage_obs);
		}
		// Both requests are cleared whichever screen opened.
		bShowDamageMedia = false;
		bShowDamageComments = false;
	}

	/**
	 * Only records the request; the screen opens after updateDamages has stored the points.
	 */
	public void showMediaDamage(int pos, Long damage_id, String title) {
		damage_pos = pos;
		menu_title = title;
		bShowDamageMedia = true;
		updateDamages(false);
	}

	public void doShowMediaDamage(int pos, Long damage_id, String title) {
		Intent media = new Intent(this, MediaGallery.class);
		media.putExtra("infopicture", getinfopicture());
		media.putExtra("ref_id", damage_id);
		media.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		// FINALIZADA is true for a closed entry.
		media.putExtra("FINALIZADA", !rentacarEntry.isEditable());
		media.putExtra("Position", pos);
		media.putExtra("title", title);
		// The source value tells the gallery whether ref_id is a damage point or a checklist mark.
		media.putExtra("source", Globals.MediaSource.RentacarDamage.Value);
		startActivityForResult(media, Globals.CODE_SHOW_MEDIA);
		bShowDamageMedia = false;
	}

	public void showInfoDamage(int pos, String comments) {
		damage_pos = pos;
		damage_obs = comments;
		bShowDamageComments = true;
		updateDamages(false);
	}

	public void doShowInfoDamage(int pos, String comments) {
		Intent info = new Intent(this, Informacion.class);
		info.putExtra("COMEN", comments);
		info.putExtra("pos", pos);
		info.putExtra("FINALIZADA", !rentacarEntry.isEditable());
		startActivityForResult(info, Globals.CODE_DAMAGE_COMMENTS);
		bShowDamageComments = false;
	}

	/** Media of a checklist mark. */
	public void showMediaDetail(int pos, Long id) {
		Intent media = new Intent(this, MediaGallery.class);
		media.putExtra("infopicture", getinfopicture());
		media.putExtra("ref_id", id);
		media.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		media.putExtra("FINALIZADA", !rentacarEntry.isEditable());
		media.putExtra("Position", pos);
		media.putExtra("title", getString(R.string.title_checklist_media_mark));
		media.putExtra("source", Globals.MediaSource.Rentacar.Value);
		startActivityForResult(media, Globals.CODE_SHOW_MEDIA);
	}

	/** Comments of a checklist mark. */
	public void showInfoDetalle(int pos, String comments) {
		Intent info = new Intent(this, Informacion.class);
		info.putExtra("COMEN", comments);
		info.putExtra("Position", pos);
		info.putExtra("FINALIZADA", !rentacarEntry.isEditable());
		// Answered under request code 8, which onActivityResult passes to the checklist fragment.
		startActivityForResult(info, 8);
	}

	/** Plate and VIN in upper case, as the media gallery labels its pictures. */
	public String getinfopicture() {
		Vehicle vehicle = rentacarEntry.getVehicle();
		// A null plate gives ""; plate "ab12" with VIN "x9" gives "AB12 / X9", and with no VIN
		// just "AB12".
		String info = vehicle.getPlate() != null ? vehicle.getPlate().toUpperCase(Locale.getDefault()) : "";
		if (vehicle.getVin() != null && !vehicle.getVin().isEmpty()) {
			info += " / " + vehicle.getVin().toUpperCase(Locale.getDefault());
		}
		return info;
	}

	//endregion

	//region Signature and close

	private void checkSaveData() {
		// Asks the shown fragment to store its own fields before signing or leaving.
		BaseFragment active = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
		if (active != null) {
			active.saveData();
		}
	}

	/** A mileage lower than the vehicle's previous one is confirmed before signing. */
	private void checkMileageAndSign() {
		// A signature screen is already open.
		if (bFirmaShown) return;
		BaseFragment active = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
		// Only the main tab checks mileage; on the other tabs signing goes straight on. Yes opens
		// the signature, No just closes the dialog.
		if (active instanceof RentacarMainFragment && ((RentacarMainFragment) active).checkMileage()) {
			Utils.showTwoButtonsMessage(this, getString(R.string.previous_mileage_info), getString(R.string.si),
					(dialog, which) -> { dialog.cancel(); showSignature(); },
					getString(R.string.no), (dialog, which) -> dialog.cancel(), false);
		} else {
			showSignature();
		}
	}

	/**
	 * Renreria pad when that setting is on (with the client data form when vehicle clients are
	 * off), otherwise the plain signature screen. All of them answer under request code 1.
	 */
	private void showSignature() {
		// Fragment edits are stored before the signer sees the entry.
		checkSaveData();
		// Cleared in onActivityResult on any signature result, including a cancel.
		bFirmaShown = true;
		Client client = rentacarEntry.getClient();
		String name = getSignerName();
		String mail = client.getMail() != null ? client.getMail() : "";
		String dni = client.getVat_number() != null ? client.getVat_number() : "";
		long clientId = client.getId() != null ? client.getId() : 0;
		boolean userRentacar = rentacarEntry.getUser() != null && rentacarEntry.getUser().getId() > 0;

		Intent intent;
		Bundle extras = new Bundle();
		// Renreria setting 1 with vehicle clients non-zero opens RentacarRenreriaSignature with
		// the short extras; setting 1 with vehicle clients 0 opens the no-clients screen, and any
		// other setting the plain one.
		if (Globals.getvRenreriaSignature() == 1 && Globals.getvVehicleClients() != 0) {
			intent = new Intent(this, RentacarRenreriaSignature.class);
			extras.putString("client_name", name);
			extras.putString("client_mail", mail);
			extras.putString("client_dni", dni);
			extras.putString("client_mobile", client.getMobile());
			// This branch puts acceptance_contact_method as an int and the other as a short;
			// signRentacar reads either as a Number.
			extras.putInt("acceptance_contact_method", 0);
		} else {
			intent = new Intent(this, Globals.getvRenreriaSignature() == 1 ? RentacarRenreriaSignatureNoClients.class : RentacarSignature.class);
			extras.putString("NOM", name);
			extras.putString("DNI", dni);
			extras.putString("MAIL", mail);
			extras.putString("client_mobile", client.getMobile() != null ? client.getMobile() : "");
			extras.putLong("client_id", clientId);
			extras.putLong("owner_id", clientId);
			extras.putLong("vehicle_id", rentacarEntry.getVehicle().getId());
			// A null client type is sent as 0.
			extras.putShort("client_type", client.getType() != null ? client.getType() : 0);
			extras.putInt("read_only_client", client.getReadOnly());
			extras.putLong("branch_id", branch_id);
			extras.putLong("driver_client_id", rentacarEntry.getDriver_client_id());
			extras.putBoolean("user_rentacar", userRentacar);
			extras.putShort("acceptance_contact_method", (short) 0);
		}
		// Both screens get the entry type and the print config.
		extras.putShort("rentacar_type", rentacarEntry.getType());
		extras.putParcelable("print_config", printConfig);
		intent.putExtras(extras);
		startActivityForResult(intent, Globals.CODE_FIRMA);
	}

	/** Closes the entry with the signature and what the signature screen returned. */
	private void signRentacar(Bundle result) {
		// Set first so saveData and the fragment save in closeRentacar stay out, and syncDone
		// knows this answer should close.
		bClosing = true;
		SyncHandlerRentacarEntryUpdate h = newEntryUpdate();
		// Status 1 is the value syncDone writes into the entry after success.
		h.status = 1;
		h.signature = result.getString("signature", "");
		h.certification = result.getString("certification", "");
		h.nomfirma = result.getString("nomfirma", "");
		h.dnifirma = result.getString("dnifirma", "");
		h.mail = result.getString("email", "");
		h.agreement_number = result.getString("agreement_number", "");
		h.client_signature_mobile = result.getString("client_mobile", "");
		// The boolean is sent as 1 or 0.
		h.saveClientData = result.getBoolean("save_client_data") ? 1 : 0;
		// A client chosen on the signature screen replaces the entry's client only when its id is
		// above 0.
		if (result.containsKey("vehicle_client_id") && result.getLong("vehicle_client_id") > 0) {
			h.client_id = result.getLong("vehicle_client_id");
		}
		Object method = result.get("acceptance_contact_method");
		if (method instanceof Number) {
			h.acceptance_contact_method = ((Number) method).shortValue();
		}
		PrintConfig pc = result.getParcelable("print_config");
		// The print config returned by the signature screen wins; otherwise the one from the
		// intent is used.
		h.printConfig = pc != null ? pc : printConfig;
		h.report_mail_config = result.getParcelable("report_mail_config");
		handlerRentacarEntryUpdate = h;
		progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_guardando_datos));
		h.start();
	}

	private void closeRentacar() {
		// During a close the fragment save is skipped, since the entry is already being sent with
		// the signature.
		if (!bClosing) {
			checkSaveData();
		}
		Bundle bundle = new Bundle();
		// The caller gets the current status, 1 after a successful signing.
		bundle.putShort("rentacarStatus", rentacarEntry.getStatus());
		bundle.putShort("rentacarType", rentacarEntry.getType());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		// Set before finish so the fragment stopping with this screen skips its save.
		bCloseRentacar = true;
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back returns the same result as the user area.
		closeRentacar();
	}

	//endregion

	@Override
	public void syncDone(boolean success, SyncHandler handler) {
		// Damages answer: on success the flag is cleared, the damages tab reloads from the entry's
		// points, and any waiting menu opens.
		if (handler == handlerRentacarEntryUpdateDamages) {
			handlerRentacarEntryUpdateDamages = null;
			if (success) {
				bDamagesHasChanged = false;
				BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
				if (f != null && "fragment-car".equals(f.getTag())) {
					((RentacarDamagesFragment) f).setlPuntosDesperfectos(rentacarEntry.getDamages());
					f.loadData();
				}
				openPendingDamageScreen();
			}
		} else if (handler == handlerRentacarEntryUpdate) {
			// Entry answer: only a successful signing close closes the screen; plain saves end
			// here too.
			handlerRentacarEntryUpdate = null;
			hideLoading();
			if (success && bClosing) {
				rentacarEntry.setStatus((short) 1);
				closeRentacar();
			}
			// Reset on every answer, so a failed close lets the user sign again.
			bClosing = false;
		}
		// A failure that was not cancelled hides the dialog and goes to checkAccess with the
		// handler.
		if (!success && !handler.getCancelled()) {
			hideLoading();
			Utils.checkAccess(this, handler);
		}
	}

	@Override
	public void catchHandlerMessage(SyncHandler handler) {
		// Clears whichever request failed and any close, so both saving and signing can be
		// retried.
		if (handler == handlerRentacarEntryUpdate) handlerRentacarEntryUpdate = null;
		if (handler == handlerRentacarEntryUpdateDamages) handlerRentacarEntryUpdateDamages = null;
		bClosing = false;
		hideLoading();
		Utils.parseHandlerMessage(this, handler.getErrorMessage());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BaseFragment fr = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
		Bundle extras = data != null ? data.getExtras() : null;
		if (requestCode == Globals.CODE_FIRMA) {
			// Any signature result frees the button; only OK with extras goes on to close the
			// entry.
			bFirmaShown = false;
			if (resultCode == Activity.RESULT_OK && extras != null) {
				signRentacar(extras);
			}
		} else if (requestCode == Globals.CODE_SHOW_MEDIA && resultCode == Activity.RESULT_OK && extras != null) {
			int media = extras.getInt("media");
			if (fr instanceof RentacarChecklistFragment) {
				((RentacarChecklistFragment) fr).refreshMediaDetalle(media);
			} else if (fr instanceof RentacarDamagesFragment) {
				((RentacarDamagesFragment) fr).refreshDamageMedia(extras.getInt("position"), media);
			}
		} else if (requestCode == Globals.CODE_DAMAGE_COMMENTS && resultCode == Activity.RESULT_OK && extras != null && rentacarEntry.isEditable()) {
			bDamagesHasChanged = true;
			if (fr instanceof RentacarDamagesFragment) {
				((RentacarDamagesFragment) fr).refreshDamageComments(extras.getInt("pos"), extras.getString("COMEN"));
			}
		} else if (requestCode == 8 && extras != null && fr instanceof RentacarChecklistFragment) {
			((RentacarChecklistFragment) fr).refreshKitsObs(extras.getString("COMEN", ""));
		}
	}
}
