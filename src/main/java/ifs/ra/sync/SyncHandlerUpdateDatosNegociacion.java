/*
 * Sends the negotiation outcome of one reception to "updateDatosNegociacion". Each of seven item
 * lists (campaigns, offers, type kits, manual kits, tyres, WFGT and WFDAT items) is turned into a
 * JSON array of objects with the same six keys: id, estado, descuento, importe_final, fecha_venta
 * and id_rechazo. Lists start empty, so a category with no items is still sent as an empty array.
 * The response is ignored and processJSON always reports success.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.Campana;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;

import java.util.ArrayList;

public class SyncHandlerUpdateDatosNegociacion extends SyncHandler {
	
	/**
	 * Boxed and null until setId is called; a null id is written as JSON null under
	 * id_ra_recepcion.
	 */
	private Long id;
	/**
	 * Each list is serialized in its own order into its own array key.
	 */
	private ArrayList<Campana> campanas = new ArrayList<Campana>();
	private ArrayList<Oferta> ofertes = new ArrayList<Oferta>();
	private ArrayList<KitTipo> kits = new ArrayList<KitTipo>();
	private ArrayList<KitManual> kitsmanuals = new ArrayList<KitManual>();
	private ArrayList<Tyre> tyres = new ArrayList<Tyre>();
	private ArrayList<WFGT> wfgts = new ArrayList<WFGT>();
	/**
	 * Public, with no setter here; callers add to this list directly.
	 */
	public ArrayList<WFDATIberica> wfdats = new ArrayList<WFDATIberica>();
	private boolean wait = false;

	public SyncHandlerUpdateDatosNegociacion(Context context, SyncHandlerDelegate delegate) {
		super(context, delegate);
	}
	
	@Override
	protected String getMethod() {

		return "updateDatosNegociacion";
	}
	
	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);

		// Every list below is read at the moment the request is built, so items added after this
		// point are not sent.
		params.put("id_ra_recepcion",this.getId());
		ArrayNode nodes = mapper.createArrayNode();

		//Campanas
		for (Campana camp : campanas ) {
			ObjectNode itemNode = mapper.createObjectNode();
			itemNode.put("id", camp.getId());
			itemNode.put("estado", camp.getEstado());
			itemNode.put("descuento", Utils.getDoubleFormatForJson(camp.getDescuento()));
			// Campaign amounts drop the tax inline instead of going through
			// Utils.getPriceDiscountTax. For example, importe_final 121 with an IVA of 21 gives
			// 121 / 121 * 100 = 100.0, which is sent as a raw double.
			double amount = (camp.getImporteFinal() / (100+Globals.getvIva())) * 100.0;
			itemNode.put("importe_final", amount);
			itemNode.put("fecha_venta", camp.getFechaVenta());
			itemNode.put("id_rechazo", camp.getIdRechazo());
			nodes.add(itemNode);
		}
		params.put("campanas", nodes);

		//Ofertes
		ArrayNode offerArray = mapper.createArrayNode();
		for (Oferta ofer : ofertes ) {
			ObjectNode itemNode = mapper.createObjectNode();
			itemNode.put("id", ofer.getId());
			itemNode.put("estado", ofer.getEstado());
			itemNode.put("descuento", Utils.getDoubleFormatForJson(ofer.getDescuento()));
			// Offers, both kit kinds, tyres, WFGT and WFDAT items all send importe_final through
			// Utils.getPriceDiscountTax.
			itemNode.put("importe_final", Utils.getPriceDiscountTax(ofer.getImporteFinal()));
			itemNode.put("fecha_venta", ofer.getFechaVenta());
			itemNode.put("id_rechazo", ofer.getIdRechazo());
			offerArray.add(itemNode);
		}
		params.put("ofertas", offerArray);

		//Kits
		ArrayNode kitArray = mapper.createArrayNode();
		for (KitTipo ofer : kits ) {
			ObjectNode itemNode = mapper.createObjectNode();
			itemNode.put("id", ofer.getId());
			itemNode.put("estado", ofer.getEstado());
			itemNode.put("descuento", Utils.getDoubleFormatForJson(ofer.getDescuento()));
			itemNode.put("importe_final", Utils.getPriceDiscountTax(ofer.getImporteFinal()));
			itemNode.put("fecha_venta", ofer.getFechaVenta());
			itemNode.put("id_rechazo", ofer.getIdRechazo());
			kitArray.add(itemNode);
		}
		params.put("kits", kitArray);

		//Kits manuales
		ArrayNode arrayKitsManual = mapper.createArrayNode();
		for (KitManual ofer : kitsmanuals ) {
			ObjectNode itemNode = mapper.createObjectNode();
			itemNode.put("id", ofer.getId());
			itemNode.put("estado", ofer.getEstado());
			itemNode.put("descuento", Utils.getDoubleFormatForJson(ofer.getDescuento()));
			itemNode.put("importe_final", Utils.getPriceDiscountTax(ofer.getImporteFinal()));
			itemNode.put("fecha_venta", ofer.getFechaVenta());
			itemNode.put("id_rechazo", ofer.getIdRechazo());
			arrayKitsManual.add(itemNode);
		}
		params.put("kits_manual", arrayKitsManual);

		//Tyres
		ArrayNode tyreArray = mapper.createArrayNode();
		// Tyres, WFGT and WFDAT items read English-named getters but write the same Spanish keys
		// as the other lists.
		for (Tyre tyre : tyres ) {
			ObjectNode itemNode = mapper.createObjectNode();
			itemNode.put("id", tyre.getId());
			itemNode.put("estado", tyre.getStatus());
			itemNode.put("descuento", Utils.getDoubleFormatForJson(tyre.getDiscount()));
			itemNode.put("importe_final", Utils.getPriceDiscountTax(tyre.getFinalAmount()));
			itemNode.put("fecha_venta", tyre.getSaleDate());
			itemNode.put("id_rechazo", tyre.getIdRejection());
			tyreArray.add(itemNode);
		}
		params.put("tyres", tyreArray);

		//WFGT
		ArrayNode gtArray = mapper.createArrayNode();
		for (WFGT gt : wfgts ) {
			ObjectNode itemNode = mapper.createObjectNode();
			itemNode.put("id", gt.getId());
			itemNode.put("estado", gt.getStatus());
			itemNode.put("descuento", Utils.getDoubleFormatForJson(gt.getDiscount()));
			itemNode.put("importe_final", Utils.getPriceDiscountTax(gt.getFinalAmount()));
			itemNode.put("fecha_venta", gt.getSaleDate());
			itemNode.put("id_rechazo", gt.getIdRejection());
			gtArray.add(itemNode);
		}
		// The WFGT items go under "gt_estimate", and WFDAT items under "dat" below.
		params.put("gt_estimate", gtArray);

		//WFDAT
		ArrayNode datArray = mapper.createArrayNode();
		for (WFDATIberica dat : wfdats ) {
			ObjectNode itemNode = mapper.createObjectNode();
			itemNode.put("id", dat.getId());
			itemNode.put("estado", dat.getStatus());
			itemNode.put("descuento", Utils.getDoubleFormatForJson(dat.getDiscount()));
			itemNode.put("importe_final", Utils.getPriceDiscountTax(dat.getFinalAmount()));
			itemNode.put("fecha_venta", dat.getSaleDate());
			itemNode.put("id_rechazo", dat.getIdRejection());
			datArray.add(itemNode);
		}
		params.put("dat", datArray);
	}

	/**
	 * Any response counts as success; nothing is read back.
	 */
	@Override
	protected boolean processJSON(JsonNode node) {

		return true;
	}

	public ArrayList<Campana> getCampanas() {
		return campanas;
	}

	public Long getId() {
		return id;
	}

	public ArrayList<KitTipo> getKits() {
		return kits;
	}

	public ArrayList<KitManual> getKitsmanuals() {
		return kitsmanuals;
	}

	public ArrayList<Oferta> getOfertes() {
		return ofertes;
	}

	public ArrayList<Tyre> getTyres() {
		return tyres;
	}

	public ArrayList<WFGT> getWFGT() {
		return wfgts;
	}

	public boolean getWait() {
		return wait;
	}

	/**
	 * Setters keep the caller's list reference, so later changes to that list show up in the next
	 * request built.
	 */
	public void setCampanas(ArrayList<Campana> campanas) {
		this.campanas = campanas;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKits(ArrayList<KitTipo> kits) {
		this.kits = kits;
	}

	public void setKitsmanuals(ArrayList<KitManual> kitsmanuals) {
		this.kitsmanuals = kitsmanuals;
	}

	public void setOfertes(ArrayList<Oferta> ofertes) {
		this.ofertes = ofertes;
	}

	public void setTyres(ArrayList<Tyre> tyres) {
		this.tyres = tyres;
	}

	public void setWFGT(ArrayList<WFGT> wfgts) {
		this.wfgts = wfgts;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

}
