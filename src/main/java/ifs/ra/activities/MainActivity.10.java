package ifs.ra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.db.DB_Recep;
import ifs.ra.obj.ActionBaseElement;
import ifs.ra.obj.Averia;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Vat;
import ifs.ra.obj.Vehicle;
import ifs.ra.sync.SyncHandlerBranchVatTypes;
import ifs.ra.sync.SyncHandlerCheckPoll;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetActionBaseElements;
import ifs.ra.sync.SyncHandlerGetOCWEnrolLink;
import ifs.ra.sync.SyncHandlerGetOCWVehicleStatus;
import ifs.ra.sync.SyncHandlerRentacarGetCurrentEntry;
import ifs.ra.sync.SyncHandlerUpdateAverias;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements SyncHandlerDelegate {

	private ConstraintLayout lupButtons;
	private LinearLayout menuButtons;
	private ImageView 
		btnMain = null,
		btnRuedas = null,
		btnCar = null;
	public ImageView btnChecklist = null;
	private ImageView btnOCW = null;
	private Vehicle mat_obj;
	public Recepcion recepcion;
	private boolean bDesperfectosHasChanged, bDataHasChanged, bAveriasHasChanged;

	public Boolean bActionInformationShown,	bActionCampaignsShown,	bPPSKitsShown, bMenuPricingKitsShown;
	private SyncHandlerUpdateAverias handlerUpdateAverias;
	private SyncHandlerCheckPoll handlerCheckPoll;
	private SyncHandlerRentacarGetCurrentEntry handlerRentacarEntry;
	private SyncHandlerGetActionBaseElements handlerGetActionBaseElements;
	private SyncHandlerBranchVatTypes handlerBranchVatTypes;
	private SyncHandlerGetOCWVehicleStatus handlerGetOCWVehicleStatus;
	private SyncHandlerGetOCWEnrolLink handlerGetOCWEnrolLink;

	private Long selectedIPV, selectedMaestro;

	private int action_pos;
	public Boolean btnFirmaClick;
	boolean checkMileage;
	public boolean is600dp;
	private String actionBaseElementDescription;
	private int action_pos_tmp;
	private boolean checkRunningHours;
	private String OCWEnrolLink;
	private ArrayList<Vat> branchVatTypes;

	/**
	 * The flag is set before launching, so a second tap cannot open a duplicate screen. It has to
	 * be reset to false before this can open again.
	 */
	public void doShowActionInformation(int pos) {
		if (!bActionInformationShown) {

			bActionInformationShown = true;

			Intent i = new Intent(this, CommentActivity.class);
			i.putExtra("source", 0);
			i.putExtra("editable", recepcion.isEditable());
			i.putExtra("position", pos);
			i.putExtra("ref_id", recepcion.getAverias().get(pos).getId());
			i.putExtra("action_comment", true);
			i.putExtra("branch_id", recepcion.getBrandId());
			startActivityForResult(i, 93);
		}
	}

	public void showActionCampaigns(int pos) {
		if (!bActionCampaignsShown) {

			bActionCampaignsShown = true;

			Intent i = new Intent(this, Campaigns.class);
			i.putExtra("position", pos);
			i.putExtra("editable", recepcion.isEditable());
			i.putExtra("id", recepcion.getId());
			i.putExtra("vin", mat_obj.getVin());
			i.putExtra("brand_id", mat_obj.getBrandId().longValue());
			i.putExtra("action_id", recepcion.getAverias().get(pos).getId().longValue());
			i.putExtra("source", 0);
			startActivityForResult(i, 98);
		}
	}

	public void showPPSKits(int pos, Long detalle_id) {
		if (!bPPSKitsShown) {

			bPPSKitsShown = true;

			Intent i = new Intent(this, PPSKits.class);
			i.putExtra("position", pos);
			i.putExtra("detail_id", detalle_id);
			i.putExtra("closed", !recepcion.isEditable());
			i.putExtra("ref_id", recepcion.getId());
			i.putExtra("vin", mat_obj.getVin());
			i.putExtra("vehicle_id", mat_obj.getId().longValue());
			i.putExtra("brand_id", mat_obj.getBrandId().longValue());
			i.putExtra("action_id", recepcion.getAverias().get(pos).getId().longValue());
			i.putExtra("source", 0);
			i.putExtra("isActionBase", recepcion.getAverias().get(pos).action_base_id);
			i.putExtra("branchVatTypes", branchVatTypes);
			startActivityForResult(i, 102);
		}
	}

	/**
	 * action_pos is set before start(), so it already holds pos whenever the handler reports back.
	 * All averias of the reception are sent, not only the one at pos.
	 */
	public void saveShowPPSKits(int pos) {
		action_pos = pos;

		handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
		handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
		handlerUpdateAverias.setAverias(recepcion.getAverias());
		handlerUpdateAverias.start();
	}

	public void showMenuPricingKits(int pos, Long detalle_id) {
		if (!bMenuPricingKitsShown) {

			bMenuPricingKitsShown = true;

			Intent i = new Intent(this, MenuPricingKits.class);
			i.putExtra("detail_id", detalle_id);
			i.putExtra("position", pos);
			i.putExtra("closed", !recepcion.isEditable());
			// A detalle_id of 0 means no existing detail, so the kit screen gets the reception and
			// action ids. Otherwise detail_id alone identifies it.
			if(detalle_id == 0) {
				i.putExtra("ref_id", recepcion.getId());
			}
			i.putExtra("vin", mat_obj.getVin());
			i.putExtra("vehicle_id", mat_obj.getId().longValue());
			i.putExtra("brand_id", mat_obj.getBrandId().longValue());
			if(detalle_id == 0) {
				i.putExtra("action_id", recepcion.getAverias().get(pos).getId().longValue());
			}
			i.putExtra("source", 0);
			i.putExtra("workfile_id", recepcion.getWorkfileId());
			i.putExtra("isActionBase", recepcion.getAverias().get(pos).action_base_id);
			i.putExtra("branchVatTypes", branchVatTypes);
			startActivityForResult(i, 124);
		}
	}

	public void saveShowMenuPricingKits(int pos) {
		action_pos = pos;

		handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
		handlerUpdateAverias.setId_ra_recepcion(recepcion.getId());
		handlerUpdateAverias.setAverias(recepcion.getAverias());
		handlerUpdateAverias.start();
	}

	/**
	 * Source 0 is the value this screen passes everywhere, matching the "source" extra in its
	 * intents.
	 */
	private void checkPoll() {
		handlerCheckPoll = new SyncHandlerCheckPoll(this, this);
		handlerCheckPoll.workfile_id = recepcion.getWorkfileId();
		handlerCheckPoll.source = 0;
		handlerCheckPoll.brand_id = mat_obj.getBrandId();
		handlerCheckPoll.branch_id = recepcion.getIdEmpresa();
		handlerCheckPoll.start();
	}

	private void checkRentacar() {

		// A rentacar whose id is 0 or negative loads nothing: neither the rentacar entry nor the
		// receptions.
		if(recepcion.getRentacar() != null) {
			if (recepcion.getRentacar().getId() > 0) {
				LoadRentacar(recepcion.getRentacar().getId());
			}
		} else {
			loadReceptions();
		}
	}

	public void canviarconfig() {
		Intent i = new Intent(this, ChangeConfigDpi.class);
		startActivity(i);
	}

	public void uploadDamages(String base64) {
		byte[] bytes;
		String path;
		File   folder, file;
		String name;
		String s3key, timestamp;

		try {
			// A null or empty string, or one that decodes to zero bytes, uploads nothing.
			if(base64 != null && !base64.isEmpty()) {
				// Base64 flag 0 is DEFAULT. Malformed input makes decode throw; the catch below
				// logs it and nothing is written or uploaded.
				bytes = Base64.decode(base64, 0);
				if(bytes != null && bytes.length != 0) {
					// The S3 key depends only on the account, workfile and reception, so each
					// upload for a reception targets the same object. The local file name is
					// timestamped instead.
					s3key = "dealer/" + Globals.getvAccount() + "/workfile/" + recepcion.getWorkfileId() + "/reception/"
							+ recepcion.getId() + "_damages.jpg";

					path   = Utils.GetMediaFolder(MainActivity.this);
					folder = new File(path);
					// mkdir creates only the last folder level. If a parent is missing, the write
					// below fails and is logged.
					if (!folder.exists())
						folder.mkdir();

					timestamp = Utils.getTodayDate()+"_"+Long.toString(System.currentTimeMillis());
					name    = "damages_"+timestamp+".jpg";
					file    = new File(folder, name);
					// The name carries the current millisecond, so it only exists already if two
					// calls land in the same millisecond. The old file is then deleted and
					// replaced.
					if(file.exists()) {
						file.delete();
						file = new File(folder, name);
					}

					FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
					out.write(bytes);
					out.close();

					AmazonHelper.add(s3key, file, true);
				}
			}
		}
		catch(Exception e) {
			Utils.dlog("MainActivity.uploadDamages : "+e.getMessage());
		}
	}

	private void LoadRentacar (long id) {
		handlerRentacarEntry = new SyncHandlerRentacarGetCurrentEntry(this, this);
		handlerRentacarEntry.rentacarId = id;
		handlerRentacarEntry.start();
		// The loading indicator is shown after the request has started.
		loading(getString(R.string.comentario3));
	}

	private void showMileageDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkMileage = false;
				// Only tractors, buses and trucks go on to the running-hours check, and only while
				// it is still pending. After that, negotiation is shown if it has data, else the
				// report.
				if(mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR ||  mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || mat_obj.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
					if (checkRunningHours){
						showRunningHoursDialog();
					} else {
						if (hasNegocioacionDatos())
							showNegociacion();
						else {
							showReport();
						}
					}
				} else {
					if (hasNegocioacionDatos())
						showNegociacion();
					else {
						showReport();
					}
				}
				dialog.cancel();
			}
		};

		// "No" clears checkMileage and btnFirmaClick, so the flow stops here and the signature tap
		// can be started again.
		DialogInterface.OnClickListener ignoreListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkMileage = false;
				btnFirmaClick = false;
				dialog.cancel();
			}
		};
		Utils.showTwoButtonsMessage(this, getString(R.string.previous_mileage_info), getString(R.string.si),listener, getString(R.string.no), ignoreListener, false);
	}
	
	private void showRunningHoursDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkRunningHours = false;
				if (hasNegocioacionDatos())
					showNegociacion();
				else {
					showReport();
				}
				dialog.cancel();
			}
		};

		DialogInterface.OnClickListener ignoreListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkRunningHours = false;
				btnFirmaClick = false;
				dialog.cancel();
			}
		};
		Utils.showTwoButtonsMessage(this, getString(R.string.lower_vehicle_running_hours), getString(R.string.si),listener, getString(R.string.no), ignoreListener, false);
	}
	
	/**
	 * True only for widths from 600 up to, but not including, 720. For example, 600 gives true and
	 * 720 gives false.
	 */
	private boolean isSw600dp(){
		float ancho = Utils.getTabletWidth(this);
		return (ancho < 720 && ancho >= 600);
	}
	
	private void changeIconsSize() {
		if(is600dp) {
			btnMain.setImageResource(R.drawable.dades_generals_7);
			btnRuedas.setImageResource(R.drawable.btn_rueda_7);
			btnCar.setImageResource(R.drawable.danys_7);
			btnChecklist.setImageResource(R.drawable.icon_list_7);
		}
	}
	/**
	 * Returns 0 while the view is null, and also before layout, when getHeight() is still 0.
	 */
	public int getBarHeight() {
		return menuButtons != null ? menuButtons.getHeight() : 0;
	}

	public int getHeaderHeight() {
		return lupButtons != null ? lupButtons.getHeight() : 0;
	}

	public void getActionBaseElements(ActionBaseElement actionBaseElement, int pos) {
		handlerGetActionBaseElements = new SyncHandlerGetActionBaseElements(this, this);

		handlerGetActionBaseElements.action_base_id = actionBaseElement.getId();
		// Long.parseLong throws NumberFormatException if the stored user id is not numeric.
		handlerGetActionBaseElements.user_id = Long.parseLong(Globals.getvUserID());
		handlerGetActionBaseElements.workfile_id = recepcion.getWorkfileId();
		handlerGetActionBaseElements.branch_id = recepcion.getIdEmpresa();
		handlerGetActionBaseElements.vehicle_id = mat_obj.getId();
		handlerGetActionBaseElements.brand_id = mat_obj.getBrandId();

		// The importer id is sent only when positive. The workshop id is sent when zero or more,
		// so 0 counts as a workshop. In other cases the handler's own value is kept.
		if(actionBaseElement.getImporter_id() > 0) {
			handlerGetActionBaseElements.importer_id = actionBaseElement.getImporter_id();
		}

		if(actionBaseElement.getWorkshopId() >= 0) {
			handlerGetActionBaseElements.workshop_id = actionBaseElement.getWorkshopId();
		}

		// The description and position are kept in fields so they are still available after the
		// asynchronous request starts.
		actionBaseElementDescription = actionBaseElement.getDescription();
		action_pos_tmp = pos;

		loading();
		handlerGetActionBaseElements.start();
	}

	/**
	 * Builds "PLATE / VIN - NOR". For plate "ab12", VIN "v1" and nor "7" this gives "AB12 / V1 -
	 * 7". For VGF dealers the plate is left out. Nor is not upper-cased.
	 */
	public String getinfopicture(){
		String text="";

		if(!CheckDealerType.Companion.IsVGF(MainActivity.this,recepcion.getIdEmpresa()))
			text += mat_obj.getPlate().toUpperCase();


		if((!mat_obj.getVin().equals("")) && (!CheckDealerType.Companion.IsVGF(MainActivity.this,recepcion.getIdEmpresa())))
			text += " / ";

		text+= mat_obj.getVin().toUpperCase();

		if(recepcion.getNor() != null && !recepcion.getNor().equals("")){

			if(!mat_obj.getVin().equals("")||(!mat_obj.getPlate().equals(""))&& (!CheckDealerType.Companion.IsVGF(MainActivity.this,recepcion.getIdEmpresa())))
				text += " - ";

			text+= recepcion.getNor();
		}

		return text;
	}

	/**
	 * Both kit flags of the detail are set to "0". A failure is only printed, and cerrar is still
	 * called afterwards.
	 */
	public void disabled_RA_IPV_DETALLE(Long detalle_id){

		DB_Recep db = new DB_Recep(this);
		try {
			db.abrir();
			db.updateIpvMaestroDetalle(detalle_id,"HAS_SELECTED_KITS","0");
			db.updateIpvMaestroDetalle(detalle_id,"HAS_SELECTED_EXTERNAL_KITS","0");
		} catch (Exception e) {
			e.printStackTrace();
		}

		db.cerrar();
	}

	private void getBranchVatTypes() {
		handlerBranchVatTypes = new SyncHandlerBranchVatTypes(this, this);
		handlerBranchVatTypes.branch_id = recepcion.getIdEmpresa();
		handlerBranchVatTypes.start();
	}

	private void getOCWData() {
		handlerGetOCWVehicleStatus = new SyncHandlerGetOCWVehicleStatus(this, this);

		handlerGetOCWVehicleStatus.vehicle_id = recepcion.getIdMatricula();
		handlerGetOCWVehicleStatus.vin = mat_obj.getVin();
		handlerGetOCWVehicleStatus.brand = recepcion.getBrand();
		handlerGetOCWVehicleStatus.brand_id = recepcion.getBrandId();
		handlerGetOCWVehicleStatus.branch_id = recepcion.getIdEmpresa();
		handlerGetOCWVehicleStatus.mail = mat_obj.getMail();
		loading();
		handlerGetOCWVehicleStatus.start();
	}

	private void showOCWData(SyncHandlerGetOCWVehicleStatus syncHandlerGetOCWVehicleStatus) {
		Intent intent = new Intent(this, OCWData.class);
		Bundle extras = new Bundle();

		intent.putExtra("enrolled", syncHandlerGetOCWVehicleStatus.enrolled);
		intent.putExtra("connectedCapabilities", syncHandlerGetOCWVehicleStatus.connectedCapabilities);
		intent.putExtra("serviceAppointmentActivation", syncHandlerGetOCWVehicleStatus.serviceAppointmentActivation);
		intent.putExtra("preferredDealer", syncHandlerGetOCWVehicleStatus.preferredDealer);
		intent.putExtra("workshopMode", syncHandlerGetOCWVehicleStatus.workshopMode);
		// The mileage and capture-date extras are only added when the workshop mode object and
		// each value are present.
		if(syncHandlerGetOCWVehicleStatus.OCWWorkshopMode != null) {
			if(syncHandlerGetOCWVehicleStatus.OCWWorkshopMode.mileageKm != null) {
				intent.putExtra("OCWWorkshopModeMileageValue", syncHandlerGetOCWVehicleStatus.OCWWorkshopMode.mileageKm);
			}

			if(syncHandlerGetOCWVehicleStatus.OCWWorkshopMode.carCapturedTimestamp != null) {
				intent.putExtra("OCWWorkshopModeDateValue", syncHandlerGetOCWVehicleStatus.OCWWorkshopMode.carCapturedTimestamp);
			}
		}
		intent.putExtra("OCWErrorsList", syncHandlerGetOCWVehicleStatus.OCWErrorsList);
		intent.putExtra("OCWLicenseList", syncHandlerGetOCWVehicleStatus.OCWLicenseList);
		intent.putExtra("OCWFunctionsOnDemandList", syncHandlerGetOCWVehicleStatus.OCWFunctionsOnDemandList);

		intent.putExtra("OCWVehicleVin", mat_obj.getVin());
		intent.putExtra("OCWVehiclePlate", mat_obj.getPlate());
		intent.putExtra("OCWVehicleBrandId", mat_obj.getBrandId());

		intent.putExtra("OCWEnrolLink", OCWEnrolLink);
		intent.putExtra("branch_id", recepcion.getIdEmpresa());


		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * No call to super, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}

	/**
	 * With no vehicle loaded, the button is left as it is. It is hidden when the mail or VIN is
	 * empty. It is also hidden unless the brand id is in the list and both OCW globals equal 1.
	 */
	private void checkOCWVisibility () {
		if(mat_obj != null){
			if (mat_obj.getMail().equals("") || mat_obj.getVin().equals("")) {
				btnOCW.setVisibility(View.GONE);
			} else {
				// OCW is only offered for these brand ids and when OCW is active with credentials
				long brandId = mat_obj.getBrandId().longValue();
				if ((brandId != 7L && brandId != 66L && brandId != 67L &&
						brandId != 77L && brandId != 97L && brandId != 187L) ||
						Globals.getvRwilBrandOCWCredentials() != 1 || Globals.getvOcw_Active(this) != 1) {
					btnOCW.setVisibility(View.GONE);
				} else {
					// The button stays visible but disabled, then getOCWData requests the vehicle
					// status.
					btnOCW.setEnabled(false);
					getOCWData();
				}
			}
		}
	}
	private void getOCWEnrolLink() {
		handlerGetOCWEnrolLink = new SyncHandlerGetOCWEnrolLink(this, this);

		handlerGetOCWEnrolLink.vehicle_id = recepcion.getIdMatricula();
		handlerGetOCWEnrolLink.vin = mat_obj.getVin();
		handlerGetOCWEnrolLink.brand = recepcion.getBrand();
		handlerGetOCWEnrolLink.brand_id = recepcion.getBrandId();
		handlerGetOCWEnrolLink.branch_id = recepcion.getIdEmpresa();
		handlerGetOCWEnrolLink.mail = mat_obj.getMail();
		loading();
		handlerGetOCWEnrolLink.start();
	}

    public Long getSelectedIPV() {
        return selectedIPV;
    }

    public Long getSelectedMaestro() {
        return selectedMaestro;
    }

    public void setAveriasHasChanged(boolean averiasHasChanged) {
        this.bAveriasHasChanged = averiasHasChanged;
    }

    public void setDataHasChanged(boolean dataHasChanged) {
        this.bDataHasChanged = dataHasChanged;
    }

    public void setDesperfectosHasChanged(boolean desperfectosHasChanged) {
        this.bDesperfectosHasChanged = desperfectosHasChanged;
    }

    public void setSelectedIPV(Long selectedIPV) {
        this.selectedIPV = selectedIPV;
    }

    public void setSelectedMaestro(Long selectedMaestro) {
        this.selectedMaestro = selectedMaestro;
    }
}
