/*
 * Fetches kits page by page and keeps the last reply in memory. Callers set the filter, paging and
 * selection fields through the setters. fillRequestParams copies each of them into the request
 * after the superclass adds its own parameters. processJSON rebuilds the kit and category lists
 * from the reply's result object and updates the totals. This handler owns the lists and empties
 * them on every processed reply, so a caller that needs to keep a page must copy it first.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.CategoriaKit;
import ifs.ra.obj.IpvMaestroDetalleKit;

import java.util.ArrayList;

public class SyncHandlerGetKits extends SyncHandler {

	private String id, filtro;
	private ArrayList<IpvMaestroDetalleKit> kits;
	private ArrayList<CategoriaKit> categorias_kits;
	/**
	 * limit starts at SERVER_PAGE_LIMIT and start at 0, and both are sent unchanged; total and
	 * total_selected are written only from replies.
	 */
	private int limit, start, total, total_selected, categories, fleet, closed, source;
	private long id_categoria;

	public SyncHandlerGetKits(Context context, SyncHandlerDelegate delegate) {

		super(context, delegate);
		kits = new ArrayList<>();
		categorias_kits = new ArrayList<>();
		limit = SERVER_PAGE_LIMIT;
		start = 0;
		id = "";
		filtro = "";
		total = 0;
		total_selected = 0;
		categories = 0;
		id_categoria = 0;
		fleet = 0;
		closed = 0;
		source = 0;
	}

	public ArrayList<CategoriaKit> getCategoriasKits() {
		return categorias_kits;
	}

	public int getCategories() {
		return categories;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int _closed) {
		closed = _closed;
	}

	public String getFiltro() {
		return filtro;
	}

	public int getFleet() {
		return fleet;
	}

	public String getId() {
		return id;
	}

	public long getIdCategoria() {
		return id_categoria;
	}

	public ArrayList<IpvMaestroDetalleKit> getKits() {
		return kits;
	}

	public int getLimit() {
		return limit;
	}

	protected String getMethod() {
		return "getKits";
	}

	public int getSource() {
		return source;
	}

	public int getStart() {
		return start;
	}

	public int getTotal() {
		return total;
	}

	public int getTotalSelected() {
		return total_selected;
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode paramsNode) {

		super.fillRequestParams(mapper, paramsNode);
		// Every field is sent on each request, so defaults such as an empty filter or an
		// id_categoria of 0 are still sent rather than left out.
		paramsNode.put("id", getId());
		paramsNode.put("filter",  getFiltro());
		paramsNode.put("limit", getLimit());
		paramsNode.put("start", getStart());
		paramsNode.put("categories", getCategories());
		paramsNode.put("id_categoria", getIdCategoria());
		paramsNode.put("fleet", getFleet());
		paramsNode.put("closed", getClosed());
		paramsNode.put("source", getSource());
	}

	@Override
	protected boolean processJSON(JsonNode response) {

		IpvMaestroDetalleKit kit;
		Double pvp, pvp_oferta, op_price, ref_price;

		// Expects a result object in the response. The totals are read only when their keys are
		// present, so a reply without total keeps the value from the previous page.
		JsonNode result = response.get("result");

		if (result.has("total")) setTotal(intFromJSON("total", result));
		if (result.has("total_selected")) setTotalSelected(intFromJSON("total_selected", result));

		// Clearing instead of allocating keeps the same list instance, so a list passed in through
		// setKits or held from getKits is emptied and refilled here.
		getKits().clear();
		if (result.has("items")) {
			for (JsonNode node : result.get("items")) {

				kit = new IpvMaestroDetalleKit();
				// The workflow kit id comes from the ra_kit key here, while the kits-by-type
				// handler reads it from wf_kit_id.
				kit.wf_kit_id = longFromJSON("ra_kit",node);
				kit.setId(longFromJSON("id", node));
				kit.setCodigo(stringFromJSON("codigo",node));
				kit.setDesCorta(stringFromJSON("des_corta",node));
				kit.setMarca(stringFromJSON("brand", node));
				kit.setModelo(stringFromJSON("model", node));
				// Prices arrive as strings and go through Utils.parseDouble, whereas vat_value
				// below is read directly with doubleFromJSON.
				pvp = Utils.parseDouble(stringFromJSON("pvp",node));
				pvp_oferta = Utils.parseDouble(stringFromJSON("pvp_oferta",node));
				kit.setPvp(pvp);
				kit.setPvpOferta(pvp_oferta);
				kit.setUnidades(intFromJSON("unidades",node));
				kit.setImportador(longFromJSON("importador",node));
				kit.setIdKit(intFromJSON("id_kit",node));
				op_price = Utils.parseDouble(stringFromJSON("op_price",node));
				ref_price = Utils.parseDouble(stringFromJSON("ref_price",node));
				kit.setOpPrice(op_price);
				kit.setRefPrice(ref_price);
				kit.setId_ra_ipv_detalle(longFromJSON("id_ra_ipv_detalle",node));
				kit.setEditablePrice(intFromJSON("editable_price",node));
				kit.vat_id = longFromJSON("vat_type_id", node);
				kit.vat_value = doubleFromJSON("vat_value", node);
				getKits().add(kit);
			}
		}

		// Categories are rebuilt the same way, so a reply without categories leaves the list empty
		// rather than keeping the previous set.
		getCategoriasKits().clear();
		if (result.has("categories")) {
			for (JsonNode node : result.get("categories")) {
				CategoriaKit categoria = new CategoriaKit();
				categoria.setId(longFromJSON("id",node));
				categoria.setDescription(stringFromJSON("description",node));
				getCategoriasKits().add(categoria);
			}
		}

		// Reports success on every path; nothing here returns false.
		return true;
	}

	public void setCategoriasKits(ArrayList<CategoriaKit> categorias) {
		this.categorias_kits = categorias; 
	}

	public void setCategories(int categories) {
		this.categories = categories;
	}

	public void setFiltro(String filtro) {
		this.filtro = filtro;
	}

	public void setFleet(int fleet) {
		this.fleet = fleet;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdCategoria(long id_categoria) {
		this.id_categoria = id_categoria;
	}

	public void setKits(ArrayList<IpvMaestroDetalleKit> kits) {
		this.kits = kits; 
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSource (int source) { this.source = source; }

	public void setStart(int start) {
		this.start = start;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTotalSelected(int total_selected) {
		this.total_selected = total_selected;
	}
}
