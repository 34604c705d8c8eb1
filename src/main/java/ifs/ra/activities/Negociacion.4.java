package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.Campana;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFDiscount;
import ifs.ra.obj.WFGT;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetDatosNegociacion;
import ifs.ra.sync.SyncHandlerUpdateDatosNegociacion;
import ifs.ra.sync.SyncHandlerWFDiscount;
import java.util.ArrayList;

/*
Nota: La activity se encarga de visualizar los datos en la pantalla y de
almacenar el resultado para que pueda ser almacenado por la activity anterior.
*/
public class Negociacion extends BaseActivity implements SyncHandlerDelegate {

	private ImageView btnaceptar;
	private LinearLayout llCampanas;
	private LinearLayout llOfertes;
	private LinearLayout llKits;
	private LinearLayout llTotaltaxes;
	private TextView tvTotalTaxe;
    private TextView tvTotalTaxeLabel;
    private ArrayList<Campana> campanas = new ArrayList<Campana>();
    private ArrayList<Oferta> ofertas = new ArrayList<Oferta>();
    private ArrayList<KitTipo> kits = new ArrayList<KitTipo>();
	private ArrayList<KitManual> kitsmanuals = new ArrayList<KitManual>();
	private ArrayList<Tyre> tyres = new ArrayList<Tyre>();
	private ArrayList<WFGT> wfgts = new ArrayList<WFGT>();
	private ArrayList<WFDATIberica> wfdats = new ArrayList<WFDATIberica>();
	private ArrayList<MotivoRechazo> motivos = new ArrayList<MotivoRechazo>();
	private Double Fixe_tax, total_tax, max_value_tax;
	private Boolean exist_tax;
    private WFDiscount workfileDiscount;

	private SyncHandlerUpdateDatosNegociacion handlerUpdateDatosNegociacion;
	private SyncHandlerGetDatosNegociacion handlerGetDatosNegociacion;
	private SyncHandlerWFDiscount handlerWFDiscount;

	private boolean reception_editable;

	private Dialog progressDialog;

	private View item_view;
	private boolean bOrangeDetail;
	private boolean bRedDetail;
	
	private void showDiscounts(Long element_id, short type) {
		Intent intent = new Intent(this, AppliedDiscounts.class);
		intent.putExtra("element_id", element_id);
		intent.putExtra("type", type);
		startActivityForResult(intent, 127);
	}

	@Override
	public void syncDone(boolean success, SyncHandler handler) {

		if (success) {

			// GET DATOS NEGOCIACION ----------------------------------------------------------------------------
			if (handler == handlerGetDatosNegociacion) {

				Utils.dlog("Negociacion handlerGetDatosNegociacion SyncDone");

				int campaña_count = 0;
				int oferta_count = 0;
				int kit_count = 0;
				int kitmanual_count = 0;
				int tyre_count = 0;
				int wfgt_count = 0;
				int wfdat_count = 0;

				campanas.clear();
				campaña_count = handlerGetDatosNegociacion.getCampanas().size();
				for (int i = 0; i < campaña_count; i++) {
					Campana campaña = (Campana) handlerGetDatosNegociacion.getCampanas().get(i);
					campanas.add(campaña);
				}
				if (campanas != null && campanas.size() > 0) {
					loadCampanas();
					llCampanas.setVisibility(View.VISIBLE);
				} else {
					llCampanas.setVisibility(View.GONE);
				}

				exist_tax = handlerGetDatosNegociacion.getExist_tax();
				// Short-circuit means total_tax is read from the handler only when exist_tax is
				// true; otherwise it keeps its previous value and the tax views stay as they were.
				if (exist_tax && (total_tax = handlerGetDatosNegociacion.getTotal_tax()) > 0) {
					Fixe_tax = handlerGetDatosNegociacion.getFixe_tax();
					max_value_tax = handlerGetDatosNegociacion.getMax_value();
					llTotaltaxes.setVisibility(View.VISIBLE);
					tvTotalTaxe.setVisibility(View.VISIBLE);
                    tvTotalTaxeLabel.setVisibility(View.VISIBLE);
					tvTotalTaxeLabel.setText(tvTotalTaxeLabel.getText().toString() + ":");
				}

				ofertas.clear();
				oferta_count = handlerGetDatosNegociacion.getOfertes().size();
				for (int i = 0; i < oferta_count; i++) {
					Oferta oferta = (Oferta) handlerGetDatosNegociacion.getOfertes().get(i);
					ofertas.add(oferta);
				}
				if (ofertas != null && ofertas.size() > 0) {
					loadOfertes();
					llOfertes.setVisibility(View.VISIBLE);
				} else {
					llOfertes.setVisibility(View.GONE);
				}
	
				kits.clear();
				kit_count = handlerGetDatosNegociacion.getKits().size();
				for (int i = 0; i < kit_count; i++) {

					KitTipo kit = (KitTipo) handlerGetDatosNegociacion.getKits().get(i);
					kits.add(kit);

				}

				kitmanual_count = handlerGetDatosNegociacion.getKitsManuals().size();
				for (int i = 0; i < kitmanual_count; i++) {

					KitManual kit = (KitManual) handlerGetDatosNegociacion.getKitsManuals().get(i);
					kitsmanuals.add(kit);

				}

				tyre_count = handlerGetDatosNegociacion.getTyres().size();
				for (int i = 0; i < tyre_count; i++) {

					Tyre tyre = (Tyre) handlerGetDatosNegociacion.getTyres().get(i);
					tyres.add(tyre);

				}

				wfgt_count = handlerGetDatosNegociacion.getWFGT().size();
				for (int i = 0; i < wfgt_count; i++) {

					WFGT wfgt = (WFGT) handlerGetDatosNegociacion.getWFGT().get(i);
					wfgts.add(wfgt);

				}

				wfdat_count = handlerGetDatosNegociacion.dats.size();
				for (int i = 0; i < wfdat_count; i++) {

					WFDATIberica wfdat = handlerGetDatosNegociacion.dats.get(i);
					wfdats.add(wfdat);

				}

				// && binds tighter than ||, so each null/size pair is tested as a unit. The kit
				// section shows if any one of the five lists has entries.
				if (kits != null && kits.size() > 0 || kitsmanuals != null && kitsmanuals.size() > 0 || tyres != null && tyres.size() > 0
					|| wfgts != null && wfgts.size() > 0 || wfdats != null && wfdats.size() > 0) {
					loadKits(true);
					llKits.setVisibility(View.VISIBLE);
				} else {
					llKits.setVisibility(View.GONE);
				}

				// If there were some type of information, populate lists and totals
				workfileDiscount = handlerGetDatosNegociacion.getWorkfileDiscount();
				// The test uses the counts from this response, not the list sizes. With nothing at
				// all to negotiate, the screen closes at once with RESULT_OK and an empty bundle,
				// so the caller gets no "accion" key.
				if (campaña_count == 0 && oferta_count == 0 && kit_count == 0 &&
					kitmanual_count == 0 && tyre_count == 0 && wfgt_count == 0 && wfdat_count == 0) {

					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					loadTotals(true);
				}

			}
			else if (handler == handlerUpdateDatosNegociacion) {

				// Only a response with getWait() true closes the screen. Then the caller receives
				// accion = "datos".
				if (handlerUpdateDatosNegociacion.getWait()) {

					Bundle bundle = new Bundle();
					bundle.putString("accion", "datos");
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					btnaceptar.requestFocus();
					finish();

				}

			}
			else if (handler == handlerWFDiscount) {

				// A disabled discount is replaced by a fresh WFDiscount before totals are
				// recomputed, so its values stop affecting the totals.
				if (workfileDiscount.getDisabled()) {
					workfileDiscount = new WFDiscount();
				}

				loadTotals(false);

			}

		}
		else {
			// Si se canceló, no hay que hacer check-login.
			if (!handler.getCancelled()) {
				Utils.checkAccess(this, handler);
			}
		}

		// Clearing the reference keeps the identity checks above from matching a handler that has
		// already reported.
		if(handler == handlerGetDatosNegociacion){
			handlerGetDatosNegociacion = null;
		}
		if(handler == handlerWFDiscount){
			handlerWFDiscount = null;
		}

		// The dialog is dismissed only while the activity is not finishing.
		if (!Utils.checkActivityIsFinishing(this)) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

	}
	
	/**
	 * Estado 0 and 1 both select green, 2 selects orange and 3 selects red. Any other value leaves
	 * all three unselected. A null view does nothing.
	 */
	private void setImageEstado(View v, int estado) {

		if (v == null) {
			return;
		}

		ImageView imgGreen = ((ImageView)v.findViewById(R.ViewIds.detalle_green));
		ImageView imgOrange = ((ImageView)v.findViewById(R.ViewIds.detalle_orange));
		ImageView imgRed = ((ImageView)v.findViewById(R.ViewIds.detalle_red));

		// Reset images
		imgGreen.setImageResource(R.drawable.green);
		imgOrange.setImageResource(R.drawable.orange);
		imgRed.setImageResource(R.drawable.red);

		// Set proper image
		if (estado == 0) {
			imgGreen.setImageResource(R.drawable.green_sel);
		} else if (estado == 1) {
			imgGreen.setImageResource(R.drawable.green_sel);
		} else if (estado == 2) {
			imgOrange.setImageResource(R.drawable.orange_sel);
		} else if (estado == 3) {
			imgRed.setImageResource(R.drawable.red_sel);
		}

	}

	/**
	 * Applies a percentage discount to quantity × price, e.g. 4 × 25.0 = 100, discount 15 gives
	 * 100 − (100/100)·15 = 85. A negative discount leaves the plain total. For country CL it
	 * rounds with 6 digits instead of 2.
	 */
	private double getImporteFromDescuento(int icant, Double iprice, Double idiscount) {

		Double TOTAL = icant * iprice;

		if (idiscount >= 0) {

			Double sRETAIL_PRICE_WITH_DISCOUNT_VALUE =  TOTAL - (TOTAL / 100) * idiscount;

			TOTAL = sRETAIL_PRICE_WITH_DISCOUNT_VALUE;

		}

		int digits = 2;
		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
			digits = 6;
		}

		return Utils.doubleRound(TOTAL, digits);

	}

	/**
	 * This is the inverse of getImporteFromDescuento, e.g. 4 × 25.0 = 100 with total 85 gives 100
	 * − 85 = 15. With quantity or price zero the Double division gives infinity or NaN instead of
	 * throwing.
	 */
	private double getDescuentoFromImporte(int icant, Double iprice, Double iTOTAL) {

		Double DISCOUNT_PERCENT = 0.0;

		Double sRETAIL_PRICE_VALUE = icant * iprice;

		DISCOUNT_PERCENT = 100 - ( (iTOTAL / sRETAIL_PRICE_VALUE) * 100);

		int digits = 2;
		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
			digits = 6;
		}

		return Utils.doubleRound(DISCOUNT_PERCENT, digits);

	}

	private void showFecha(String fecha, int tipo, int pos) {
		
		Intent intent = new Intent(this, NegociacionFecha.class);
		intent.putExtra("fecha", fecha);
		intent.putExtra("pos", pos);
		intent.putExtra("tipo", tipo);
		intent.putExtra("editable", reception_editable);
		// The picker receives reception_editable and answers under request code 41, handled in
		// onActivityResult.
		startActivityForResult(intent, 41);
		
	}
	
	private void showMotivoRechazo(Integer id_motivo, int tipo, int pos) {
		
		Intent intent = new Intent(this, NegociacionRechazo.class);
		intent.putExtra("id_motivo", id_motivo);
		intent.putExtra("pos", pos);
		intent.putExtra("tipo", tipo);
		intent.putExtra("motivos", motivos);
		// The rejection screen gets the full motivos list and answers under request code 42.
		startActivityForResult(intent, 42);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The date picker result marks the item as sold (estado 2). Tipo 1–7 picks the list, and
		// pos must still index the same entry as when the picker was launched. item_view must
		// still be the row that opened it.
		if (requestCode == 41) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				String fecha = extras.getString("fecha");
				int tipo = extras.getInt("tipo");
				int pos = extras.getInt("pos");
				switch (tipo) {
				case 1:
					campanas.get(pos).setEstado(2); // vendido
					campanas.get(pos).setFechaVenta(fecha);
					setImageEstado(item_view, 2);
					break;
				case 2:
					ofertas.get(pos).setEstado(2); // vendido
					ofertas.get(pos).setFechaVenta(fecha);
					setImageEstado(item_view, 2);
					break;
				case 3:
					kits.get(pos).setEstado(2); // vendido
					kits.get(pos).setFechaVenta(fecha);
					setImageEstado(item_view, 2);
					break;
				case 4:
					kitsmanuals.get(pos).setEstado(2); // vendido
					kitsmanuals.get(pos).setFechaVenta(fecha);
					setImageEstado(item_view, 2);
					break;
				case 5:
					tyres.get(pos).setStatus(2); // vendido
					tyres.get(pos).setSaleDate(fecha);
					setImageEstado(item_view, 2);
					break;
				case 6:
					wfgts.get(pos).setStatus(2); // vendido
                    wfgts.get(pos).setSaleDate(fecha);
					setImageEstado(item_view, 2);
					break;
				case 7:
					wfdats.get(pos).setStatus(2); // vendido
					wfdats.get(pos).setSaleDate(fecha);
					setImageEstado(item_view, 2);
					break;
				}
				// Totals are recomputed even if tipo matched no case.
				loadTotals(true);
			}
			// The flag is cleared whatever the result, including cancel.
			if (bOrangeDetail) {
				bOrangeDetail = false;
			}
		}
		else if (requestCode == 42) {
			// The rejection result marks the item as rejected (estado 3). Bundle.getInt gives 0 if
			// "id_motivo" is absent.
			if (resultCode == Activity.RESULT_OK && data != null) {
					Bundle extras = data.getExtras();
					Integer id_motivo = extras.getInt("id_motivo");
					int tipo = extras.getInt("tipo");
					int pos = extras.getInt("pos");
					switch (tipo) {
					case 1:
						campanas.get(pos).setEstado(3); // rechazado
						campanas.get(pos).setIdRechazo(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 2:
						ofertas.get(pos).setEstado(3); // rechazado
						ofertas.get(pos).setIdRechazo(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 3:
						kits.get(pos).setEstado(3); // rechazado
						kits.get(pos).setIdRechazo(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 4:
						kitsmanuals.get(pos).setEstado(3); // rechazado
						kitsmanuals.get(pos).setIdRechazo(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 5:
						tyres.get(pos).setStatus(3); // rechazado
						tyres.get(pos).setIdRejection(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 6:
						wfgts.get(pos).setStatus(3); // rechazado
						wfgts.get(pos).setIdRejection(id_motivo);
						setImageEstado(item_view, 3);
						break;
					case 7:
						wfdats.get(pos).setStatus(3); // rechazado
						wfdats.get(pos).setIdRejection(id_motivo);
						setImageEstado(item_view, 3);
						break;
					}
					loadTotals(true);
			}
			if (bRedDetail) {
				bRedDetail = false;
			}
		}
		else if (requestCode == 132) {

			// Request 132 returns the edited WFDiscount as a parcelable under "workfileDiscount".
			if (resultCode == Activity.RESULT_OK && data != null) {

				workfileDiscount = (WFDiscount) data.getExtras().getParcelable("workfileDiscount");

				loadTotals(true);

			}
		}

		super.onActivityResult(requestCode, resultCode, data);

		// The keyboard is hidden after every returned result, whatever its request code.
		Utils.forceHideKeyboard(this);

	}

}
