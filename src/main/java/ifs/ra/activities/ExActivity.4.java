package ifs.ra.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Brand;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.TyreBrand;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateAverias;
import ifs.ra.views.ScrollViewListener;
import java.util.ArrayList;

public class ExActivity extends BaseAppCompatActivity implements SyncHandlerDelegate, DownloaderListener, ScrollViewListener
{
	private String			sIdEmpresa;
	private ArrayList<Brand>	listaMarcas = new ArrayList<>();
	private Boolean			bTyresShown = logout;
	public 	Reparation		reparation = null;
	private boolean			bDataHasChanged = false;
	private Boolean			bFirmaShown = logout;
	private Boolean			bKitsShown = logout;
	private Boolean			bRecorridoShown = logout;
	private Boolean			bMediaShow = logout;

	private SyncHandlerUpdateAverias handlerUpdateAverias = null;
	private int action_pos;

	public boolean fromMedia;
	boolean checkMileage;
	public boolean canCloseReparation;
	boolean checkRunningHours;
	public ArrayList<Averia> actions;

	private ArrayList<TyreBrand>	tyreBrands = new ArrayList<>();

	private ArrayList<Vat> branchVatTypes;

	public void showActionTyres(int position)
	{
		if(!bTyresShown)
		{
			bTyresShown = true;

			// The position is kept in action_pos because the first call opens nothing here.
			action_pos = position;

			// The first call only starts the action sync and opens no screen. Once the handler
			// exists, later calls open Tyres directly. bTyresShown blocks any further call until
			// it is reset elsewhere.
			if(handlerUpdateAverias==null) {
				handlerUpdateAverias = new SyncHandlerUpdateAverias(this, this);
				handlerUpdateAverias.setId_ra_recepcion(reparation.getId().toString());
				handlerUpdateAverias.setSource(1);
				handlerUpdateAverias.setAverias(reparation.getActions());
				handlerUpdateAverias.start();
			}else{

				Intent iTyre = new Intent(this, Tyres.class);
				iTyre.putExtra("id_reception", reparation.getId().toString());
				iTyre.putExtra("action_id", String.valueOf(reparation.getId()));
				// The action counts as finished, and Tyres opens read-only, when its status is
				// above zero or the mechanic kit privilege is 0.
				iTyre.putExtra("finalizada", ((Averia) reparation.getActions().get(position)).status > 0 || Globals.getvMechanicKitPrivilege()==0 ? true : false);
				iTyre.putExtra("width", reparation.getRecepcion().getTyreWidth());
				iTyre.putExtra("aspect_ratio", reparation.getRecepcion().getTyreAspectRatio());
				iTyre.putExtra("diameter", reparation.getRecepcion().getTyreDiameter());
				iTyre.putExtra("invierno", reparation.getRecepcion().getInvierno());
				iTyre.putExtra("load_index", reparation.getRecepcion().getTyreLoadIndex());
				iTyre.putExtra("speed_rating", reparation.getRecepcion().getTyreSpeedRating());
				iTyre.putExtra("tyre_brand", reparation.getRecepcion().getTyreBrand());
				iTyre.putExtra("tyreBrands", tyreBrands);
				iTyre.putExtra("workfile_id", reparation.getWorkfileId());
				iTyre.putExtra("source", 1);
				iTyre.putExtra("Averias", position);
				iTyre.putExtra("fromAverias", true);
				iTyre.putExtra("no_filter_brand", reparation.getRecepcion().getTyresAvailable() == 2);
				iTyre.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
				iTyre.putExtra("isActionBase", ((Averia) reparation.getActions().get(position)).action_base_id);
				// All three tyre launchers use request code 45, so their results come back through
				// the same path.
				startActivityForResult(iTyre, 45);
			}
		}
	}
	public void doShowActionTyres(int position, Long asId)
	{
		Intent iTyre = new Intent(this, Tyres.class);
		iTyre.putExtra("id_reception", reparation.getId().toString());
		iTyre.putExtra("action_id", asId);
		iTyre.putExtra("finalizada", ((Averia) reparation.getActions().get(position)).status > 0 || Globals.getvMechanicKitPrivilege()==0 ? true : false);
		iTyre.putExtra("width", reparation.getRecepcion().getTyreWidth());
		iTyre.putExtra("aspect_ratio", reparation.getRecepcion().getTyreAspectRatio());
		iTyre.putExtra("diameter", reparation.getRecepcion().getTyreDiameter());
		iTyre.putExtra("invierno", reparation.getRecepcion().getInvierno());
		iTyre.putExtra("load_index", reparation.getRecepcion().getTyreLoadIndex());
		iTyre.putExtra("speed_rating", reparation.getRecepcion().getTyreSpeedRating());
		iTyre.putExtra("tyre_brand", reparation.getRecepcion().getTyreBrand());
		iTyre.putExtra("tyreBrands", tyreBrands);
		iTyre.putExtra("workfile_id", reparation.getWorkfileId());
		iTyre.putExtra("source", 1);
		iTyre.putExtra("Averias", position);
		iTyre.putExtra("fromAverias", true);
		iTyre.putExtra("no_filter_brand", reparation.getRecepcion().getTyresAvailable()==2);
		iTyre.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
		iTyre.putExtra("isActionBase", ((Averia) reparation.getActions().get(position)).action_base_id);
		startActivityForResult(iTyre, 45);
	}

	private boolean			openfirst = true;
	public void doShowActionTyres(Averia action,int position) {
		// openfirst is shared with showInfoDetalle. After either one launches, neither launches
		// again until openfirst is set back to true.
		if (openfirst == true) {
			openfirst = false;
			Intent iTyre = new Intent(this, Tyres.class);
			iTyre.putExtra("id_reception", reparation.getId().toString());
			iTyre.putExtra("action_id", action.getId());
			// Unlike the other tyre launchers, this one ignores the action status. Read-only
			// depends only on the privilege being 0.
			iTyre.putExtra("finalizada", Globals.getvMechanicKitPrivilege() == 0);
			// Each tyre size value comes from the reparation when it is set (non-zero, or a
			// non-empty string) and falls back to the reception otherwise. getTyreLoadIndex and
			// getTyreSpeedRating must not return null.
			if(reparation.getTyreWidth()!=0)
				iTyre.putExtra("width", reparation.getTyreWidth());
			else
				iTyre.putExtra("width", reparation.getRecepcion().getTyreWidth());

			if(reparation.getTyreAspectRatio()!=0)
				iTyre.putExtra("aspect_ratio", reparation.getTyreAspectRatio());
			else
				iTyre.putExtra("aspect_ratio", reparation.getRecepcion().getTyreAspectRatio());

			if(reparation.getTyreDiameter()!=0)
				iTyre.putExtra("diameter", reparation.getTyreDiameter());
			else
				iTyre.putExtra("diameter", reparation.getRecepcion().getTyreDiameter());

			if(!reparation.getTyreLoadIndex().equalsIgnoreCase(""))
				iTyre.putExtra("load_index", reparation.getTyreLoadIndex());
			else
				iTyre.putExtra("load_index", reparation.getRecepcion().getTyreLoadIndex());

			if(!reparation.getTyreSpeedRating().equalsIgnoreCase(""))
				iTyre.putExtra("speed_rating", reparation.getTyreSpeedRating());
			else
				iTyre.putExtra("speed_rating", reparation.getRecepcion().getTyreSpeedRating());

			iTyre.putExtra("invierno", reparation.getRecepcion().getInvierno());
			iTyre.putExtra("tyre_brand", reparation.getRecepcion().getTyreBrand());
			iTyre.putExtra("tyreBrands", tyreBrands);
			iTyre.putExtra("workfile_id", reparation.getWorkfileId());
			iTyre.putExtra("source", 1);
			iTyre.putExtra("Averias", position);
			iTyre.putExtra("fromAverias", true);
			iTyre.putExtra("no_filter_brand", reparation.getRecepcion().getTyresAvailable() == 2);
			iTyre.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
			iTyre.putExtra("isActionBase", ((Averia) reparation.getActions().get(position)).action_base_id);
			// The VAT list is reordered for this action's type before it is passed on.
			iTyre.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(((Averia) reparation.getActions().get(position)).getTipo().longValue())));

			// The truck extra is only added for vehicle type 4. It is never set to false.
			if (reparation.getMatricula().getVehicleTypeId() == 4)
				iTyre.putExtra("truck", true);

			startActivityForResult(iTyre, 45);
		}
	}

	private void checkActions() {

		boolean hasToSend = false;
		boolean hasToClose = false;
		boolean hasStatus_1 = false;
		boolean hasStatus_2 = false;
		boolean hasStatus_11 = false;
		boolean hasStatus_7 = false;

		// A status 3 clears a hasStatus_1 set by an earlier action, but a later status 1 sets it
		// again. The result therefore depends on the order of the list.
		for (int i = 0; i < reparation.getActions().size(); i++) {
			Averia averia = (Averia) reparation.getActions().get(i);

			if (!averia.getAveria().isEmpty() && averia.status == 0) hasToSend = true;
			if (averia.status == 1) hasStatus_1 = true;
			if (averia.status == 2) hasStatus_2 = true;
			if (averia.status == 11) hasStatus_11 = true;
			if (averia.status == 3) hasStatus_1 = false;
			if (averia.status == 7) hasStatus_7 = true;
			if (averia.status == 6) hasToClose = true;
		}

		// The local list is only scanned when it holds more entries than the reparation. That scan
		// never sets hasToClose, because status 6 is not checked there.
		if (actions.size() > reparation.getActions().size()) {

			for (int i = 0; i < actions.size(); i++) {
				Averia averia = actions.get(i);
				
				if (!averia.getAveria().isEmpty() && averia.status == 0) hasToSend = true;
				if (averia.status == 1) hasStatus_1 = true;
				if (averia.status == 2) hasStatus_2 = true;
				if (averia.status == 11) hasStatus_11 = true;
				if (averia.status == 3) hasStatus_1 = false;
				if (averia.status == 7) hasStatus_7 = true;
			}
		}

		boolean hasTrack = false;
		// Open tracking blocks closing only when tracking is enabled (value 1). It counts only
		// when a tracking id exists and has no end time.
		if (Globals.getvTracking(this) == 1) {
			for (int i = 0; i < actions.size(); i++) {
				Averia averia = actions.get(i);
				if(averia.last_tracking_id > 0 && averia.tracking_end_time == null) hasTrack = true;
			}
		}

		bRecorridoShown = false;
		DialogInterface.OnClickListener OkClickListener = null;
		DialogInterface.OnClickListener CancelClickListener = null;

		// The listeners stay null unless some flag blocks the close. Every message that uses them
		// sits behind one of these same flags.
		if(hasTrack || hasToClose || hasToSend || hasStatus_1 || hasStatus_2 || hasStatus_11) {

			OkClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
					bFirmaShown = false;
				}
			};
			CancelClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					// Cancel Clicked
					dialog.cancel();
					bFirmaShown = false;
				}
			};
		}

		// Only the first matching reason is shown, in this priority: open tracking or status 6,
		// unsent text, status 1, status 2, status 11. If nothing blocks and canCloseReparation is
		// false, nothing is shown.
		if(hasTrack || hasToClose){
			Utils.showMessage(getString(R.string.actions_pending_to_close),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if (hasToSend) {
			Utils.showMessage(getString(R.string.actions_pending_to_send),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if (hasStatus_1) {
			Utils.showMessage(getString(R.string.title_actions_pending_advisor),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if (hasStatus_2) {
			Utils.showMessage(getString(R.string.title_actions_pending_client),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if (hasStatus_11) {
			Utils.showMessage(getString(R.string.action_status_11),getString(R.string.ok),this, OkClickListener, CancelClickListener);
		}
		else if(canCloseReparation){

			// When an action has status 7, the user must confirm first. "Yes" then runs the same
			// chain as below, with an extra connection check before closing.
			if(hasStatus_7){

				DialogInterface.OnClickListener OkSignYesNo = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						dialog.cancel();

						// The mileage check comes before the running hours check, and both come
						// before the close question.
						if(checkMileage) showMileageDialog();
						else if(checkRunningHours) showRunningHoursDialog();
						else if(!Utils.checkInternetConnection(ExActivity.this))
							Utils.showMessage(ExActivity.this.getString(R.string.title_no_connection_data_check_connection),ExActivity.this.getString(R.string.title_ok),ExActivity.this);
						else
							closeReparation();
					}
				};

				DialogInterface.OnClickListener CancelClickYnN = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {

						bFirmaShown = false;

						dialog.cancel();
					}
				};

				Utils.showTwoButtonsMessage(this, getString(R.string.title_alert_waiting_pieces),
						getString(R.string.si), OkSignYesNo,
						getString(R.string.no), CancelClickYnN, false);
			}
			else {
				if (checkMileage)
					showMileageDialog();
				else if (checkRunningHours)
					showRunningHoursDialog();
				else
					closeReparation();
			}
		}
	}

	public void closeReparation() {

		DialogInterface.OnClickListener OkClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Close Clicked
				dialog.cancel();

				// The status and the change flag are set before the connection check. When
				// offline, they stay set and nothing is saved.
				reparation.setStatus(1);

				bDataHasChanged = true;

				bFirmaShown = false;

				if(!Utils.checkInternetConnection(ExActivity.this))
					Utils.showMessage(ExActivity.this.getString(R.string.title_no_connection_data_check_connection),ExActivity.this.getString(R.string.title_ok),ExActivity.this);
				else
					saveReparation(true, getString(R.string.title_closing_reparation));
			}
		};

		DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Cancel Clicked
				dialog.cancel();
				bFirmaShown = false;
			}
		};

		Utils.showTwoButtonsMessage(this,
				getString(R.string.title_close_reparation_question),
				getString(R.string.si), OkClickListener,
				getString(R.string.no), CancelClickListener, false);
	}

	/**
	 * bKitsShown blocks a second launch until it is reset elsewhere.
	 */
	public void showkits(String idDetalle) {

		if(!bKitsShown) {
			bKitsShown = true;

			Intent iKits = new Intent(this, Kits.class);
			iKits.putExtra("IDKITS", "0");
			iKits.putExtra("ID_RA_RECEPCION", String.valueOf(reparation.getId()));
			iKits.putExtra("source", 1);
			// Kits opens read-only for any privilege other than 1, while the tyre screens use
			// privilege 0 as the read-only case.
			iKits.putExtra("FINALIZADA", Globals.getvMechanicKitPrivilege() != 1);
			iKits.putExtra("workfile_id", Long.valueOf(reparation.getWorkfileId().longValue()));
			iKits.putExtra("ID_IPV_DETALLE", idDetalle);
			iKits.putExtra("fleet", reparation.getMatricula().getFleet());
			iKits.putExtra("subdivision_id", reparation.getRecepcion().subdivision_id);
			iKits.putExtra("extension_id", reparation.getId());
			// The VAT list is always ordered for action type 1 here.
			iKits.putExtra("branchVatTypes", Utils.setOrderVatForActionType(branchVatTypes, Long.valueOf(1L)));
			startActivityForResult(iKits, 23);
		}
	}

	/**
	 * Informacion always opens editable, whatever the action status.
	 */
	public void showInfoDetalle(int position, String comment) {

		if(openfirst) {
			openfirst = false;

			Intent iInfo = new Intent(this, Informacion.class);
			iInfo.putExtra("COMEN", comment);
			iInfo.putExtra("Position", position);
			iInfo.putExtra("FINALIZADA", false);
			startActivityForResult(iInfo, 8);
		}
	}

	/**
	 * This method has no guard flag, so repeated calls open the gallery repeatedly.
	 */
	public void showMediaDetail(int position, Long refId) {

		Intent iMediaGallery = new Intent(this, MediaGallery.class);
		iMediaGallery.putExtra("infopicture", getinfopicture());
		iMediaGallery.putExtra("ref_id", refId);
		iMediaGallery.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		iMediaGallery.putExtra("FINALIZADA", false);
		iMediaGallery.putExtra("Position", position);
		iMediaGallery.putExtra("title", getResources().getString(R.string.title_checklist_media_mark));
		iMediaGallery.putExtra("source", Globals.MediaSource.Checklist.Value);
		startActivityForResult(iMediaGallery, 54);
	}

	public void showMediaAction(int position, Long refId) {

		if(!bMediaShow) {
			bMediaShow = true;

			Intent iMediaGallery = new Intent(this, MediaGallery.class);
			iMediaGallery.putExtra("infopicture", getinfopicture());
			iMediaGallery.putExtra("ref_id", refId);
			iMediaGallery.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
			iMediaGallery.putExtra("FINALIZADA", ((Averia) reparation.getActions().get(position)).status > 0);
			iMediaGallery.putExtra("Position", position);
			iMediaGallery.putExtra("source", Globals.MediaSource.Action.Value);
			startActivityForResult(iMediaGallery, 55);
		}
	}

	/**
	 * fromMedia is set only by this overload. The position-based overload leaves it unchanged.
	 */
	public void showMediaAction(Averia action, int position) {

		if(bMediaShow)
			return;

		fromMedia = true;
		bMediaShow = true;

		Intent iMediaGallery = new Intent(this, MediaGallery.class);
		iMediaGallery.putExtra("infopicture", getinfopicture());
		iMediaGallery.putExtra("ref_id", action.getId());
		iMediaGallery.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		iMediaGallery.putExtra("FINALIZADA", false);
		iMediaGallery.putExtra("Position", position);
		iMediaGallery.putExtra("source", Globals.MediaSource.Action.Value);
		startActivityForResult(iMediaGallery, 55);
	}

	/**
	 * origin must not be null. Reception media is shown only when fromReception is positive and
	 * origin matches "Reception", ignoring case. Anything else shows the action's media.
	 */
	public void showMediaValidatedAction(Long actionId, short fromReception, Long receptionId, String origin) {

		if(bMediaShow)
			return;

		bMediaShow = true;

		Intent iMediaGallery = new Intent(this, MediaGallery.class);
		iMediaGallery.putExtra("infopicture", getinfopicture());
		iMediaGallery.putExtra("DIRECTORIOCARPETA", Utils.getMainDirectory() + "/temporal");
		iMediaGallery.putExtra("FINALIZADA", false);
		iMediaGallery.putExtra("PDF", true);

		// Media attached to the reception instead of the action
		if(fromReception > 0 && origin.equalsIgnoreCase("Reception")) {
			iMediaGallery.putExtra("ref_id", receptionId);
			iMediaGallery.putExtra("source", Globals.MediaSource.Reception.Value);
		}
		else {
			iMediaGallery.putExtra("ref_id", actionId);
			iMediaGallery.putExtra("source", Globals.MediaSource.Action.Value);
		}

		startActivityForResult(iMediaGallery, 55);
	}
	
	private Boolean bClientDataShown = logout;
	private void showClientData() {
				
		// The shown flag is set only when a plate record exists. A null record opens nothing and
		// leaves the flag clear.
		if(CheckValidData()) {
			if(!bClientDataShown) {
				if(reparation.getMatricula() != null) {
	
					bClientDataShown = true;	
					
					Intent iClientData = new Intent(this, Infodatoscliente.class);
					iClientData.putExtra("IDCLIENTE", reparation.getMatricula().getClientId());
					iClientData.putExtra("ClientNombre", reparation.getMatricula().getFirstname());
					iClientData.putExtra("client_type", reparation.getMatricula().getClientType());
					iClientData.putExtra("ClientEmpresa", reparation.getMatricula().getCompany());
					iClientData.putExtra("ClientPoblacion", reparation.getMatricula().getCity());
					iClientData.putExtra("ClientCP", reparation.getMatricula().getPostalCode());
					iClientData.putExtra("ClientProvincia", reparation.getMatricula().getState());
					iClientData.putExtra("ClientCountry", reparation.getMatricula().getCountry());
					iClientData.putExtra("ClientCountryId", reparation.getMatricula().getCountryId());
					iClientData.putExtra("ClientMovil", reparation.getMatricula().getMobile());
					iClientData.putExtra("ClientCif", reparation.getMatricula().getVatNumber());
					iClientData.putExtra("ClientApellido1", reparation.getMatricula().getLastname());
					iClientData.putExtra("ClientApellido2", reparation.getMatricula().getSecondlastname());
					iClientData.putExtra("ClientTelefono", reparation.getMatricula().getTelephone());
					iClientData.putExtra("ClientDireccion", reparation.getMatricula().getAddress());
					iClientData.putExtra("ClientAddress_extension", reparation.getMatricula().getAddress_extension());
					iClientData.putExtra("ClientMail", reparation.getMatricula().getMail());
					iClientData.putExtra("client_comments", reparation.getMatricula().client_comments);
					iClientData.putExtra("CodeMotorType", reparation.getCode_motor_type());
					iClientData.putExtra("ClientLang", reparation.getMatricula().lang);
					iClientData.putExtra("ClientContactMethod", reparation.getMatricula().contact_method);
					iClientData.putExtra("ClientSendCommercial", reparation.getMatricula().send_commercial);
					iClientData.putExtra("contact_method_mail", reparation.getMatricula().contact_method_mail);
					iClientData.putExtra("contact_method_telephone", reparation.getMatricula().contact_method_telephone);
					iClientData.putExtra("contact_method_sms", reparation.getMatricula().contact_method_sms);
					iClientData.putExtra("contact_method_postal_mail", reparation.getMatricula().contact_method_postal_mail);
					iClientData.putExtra("contact_method_whatsapp", reparation.getMatricula().contact_method_whatsapp);
					
					Bundle bundle = new Bundle();
		            bundle.putString( "matricula", reparation.getMatricula().getPlate());
		            bundle.putString( "id_matricula", String.valueOf(reparation.getMatricula().getId()));
		            bundle.putString( "modelo_taller", reparation.getMatricula().getTechnicalModel());
		            bundle.putString( "marca", reparation.getMatricula().getBrand());
		            bundle.putString( "modelo", reparation.getMatricula().getModel());
		            bundle.putString( "bastidor", reparation.getMatricula().getVin());
		            bundle.putString( "color", reparation.getMatricula().getColor());
		            bundle.putString( "fechamatriculacion", reparation.getMatricula().getPlateDate());
					bundle.putString("production_date", reparation.getMatricula().getProduction_date());
		            bundle.putString( "codigomotor", reparation.getMatricula().getMotorCode());
		            bundle.putString( "id_empresa", sIdEmpresa);
		            bundle.putInt( "fleet", reparation.getMatricula().getFleet());
		            bundle.putInt( "vehicle_type_id", reparation.getMatricula().getVehicleTypeId());
					bundle.putLong( "warranty_date", reparation.getMatricula().getWarrantyDate());
					bundle.putLong( "warranty_extension_date", reparation.getMatricula().getWarrantyExtensionDate());
					bundle.putInt("model_year", reparation.getMatricula().getModelYear());
					bundle.putString("vehicle_comments", reparation.getMatricula().vehicle_comments);
					bundle.putLong("model_id", reparation.getMatricula().getModelId());
					bundle.putLong("MotorTypeId", reparation.getMatricula().getMotorTypeId());
					iClientData.putExtra( "marcas", listaMarcas);
		            iClientData.putExtra("readonly", true);

					// readOnlyClient is added only when read_only is 1. Otherwise the extra is
					// absent rather than false.
					if(reparation.getMatricula().getRead_only()==1) {
						iClientData.putExtra("readOnlyClient", true);
					}

		            // The vehicle values in the bundle are merged into the same intent extras as
		            // the client values, so a key in both places would be overwritten by the
		            // bundle.
		            iClientData.putExtras(bundle);				

					startActivityForResult(iClientData, 21);
				}
			}
		}
	}

}
