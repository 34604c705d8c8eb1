/*
 * Fetches kits filtered by a type and, optionally, by workfile, damage and extension, and holds
 * the latest page of results. Callers set the request fields through setters or the public id
 * fields. fillRequestParams sends them after the superclass parameters, adding the two extension
 * ids only when they are positive. processJSON reads the reply's result object: it refreshes the
 * totals and the suggested-elements flag and refills the kit and category lists in place. Because
 * the lists are reused, each processed reply replaces whatever a caller obtained earlier from the
 * getters.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.CategoriaKit;
import ifs.ra.obj.KitTipo;

import java.util.ArrayList;

public class SyncHandlerGetKitsTipo extends SyncHandler {

	private String id, filtro;
	private ArrayList<KitTipo> kits;
	private ArrayList<CategoriaKit> categorias_kits;
	/**
	 * tipo is sent as its own parameter; every int here starts at 0 except limit, which starts at
	 * SERVER_PAGE_LIMIT.
	 */
	private int tipo, limit, start, total, total_selected, categories, fleet, closed, source;
	private long id_categoria, workfile_id;
	/**
	 * showSuggested is the request flag sent as suggest_elements, while hasSuggestedElements is
	 * set only from the suggested_elements value of a reply.
	 */
	private int showSuggested, hasSuggestedElements;
    /**
     * damage_id and the extension ids are public, so they can be assigned directly as well as
     * through the extension setters.
     */
    public long damage_id;
	public long extension_damage_id, extension_id;

	public SyncHandlerGetKitsTipo(Context context, SyncHandlerDelegate delegate) {

		super(context, delegate);
		kits = new ArrayList<>();
		categorias_kits = new ArrayList<>();
		tipo = 0;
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
		workfile_id = 0;
        damage_id = 0;
		showSuggested = 0;
		hasSuggestedElements = 0;
		extension_id = 0;
		extension_damage_id = 0;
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

	public long getExtension_damage_id() {
		return extension_damage_id;
	}

	public void setExtension_damage_id(long extension_damage_id) {
		this.extension_damage_id = extension_damage_id;
	}

	public long getExtension_id() {
		return extension_id;
	}

	public void setExtension_id(long extension_id) {
		this.extension_id = extension_id;
	}

	public String getFiltro() {
		return filtro;
	}

	public int getFleet() {
		return fleet;
	}

	public int getHasSuggestedElements() {
		return hasSuggestedElements;
	}

	public void setHasSuggestedElements(int _hasSuggestedElements) {
		hasSuggestedElements = _hasSuggestedElements;
	}

	public String getId() {
		return id;
	}

	public long getIdCategoria() {
		return id_categoria;
	}

	public ArrayList<KitTipo> getKits() {
		return kits;
	}

	public int getLimit() {
		return limit;
	}

	protected String getMethod() {
		return "getKitsTipo";
	}

	public int getShowSuggested() {
		return showSuggested;
	}

	public int getSource() {
		return source;
	}

	public int getStart() {
		return start;
	}

	public int getTipo() {
		return tipo;
	}

	public int getTotal() {
		return total;
	}

	public int getTotalSelected() {
		return total_selected;
	}

	public long getWorkfileID() { return workfile_id; }

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode paramsNode) {

		super.fillRequestParams(mapper, paramsNode);
		paramsNode.put("id", getId());
		paramsNode.put("tipo", getTipo());
		paramsNode.put("filter",  getFiltro());
		paramsNode.put("limit", getLimit());
		paramsNode.put("start", getStart());
		paramsNode.put("categories", getCategories());
		paramsNode.put("id_categoria", getIdCategoria());
		paramsNode.put("fleet", getFleet());
		paramsNode.put("closed", getClosed());
		paramsNode.put("source", getSource());
		// workfile_id, damage_id and suggest_elements are always sent, even when they are still 0.
		paramsNode.put("workfile_id", getWorkfileID());
		paramsNode.put("damage_id", damage_id);
		paramsNode.put("suggest_elements", showSuggested);

		// The extension ids are added only when positive. An extension_id of 7 sends extension_id:
		// 7, while the default 0 leaves the key out of the request entirely.
		if (extension_damage_id > 0){
			paramsNode.put("extension_damage_id", extension_damage_id);
		}
		if (extension_id > 0){
			paramsNode.put("extension_id", extension_id);
		}
    }

	@Override
	@SuppressWarnings({ "checked", "unchecked" })
	protected boolean processJSON(JsonNode response) {

		KitTipo kit;
		Double pvp, pvp_oferta, op_price, ref_price;

		JsonNode result = response.get("result");

		if (result.has("total")) setTotal(intFromJSON("total", result));
		if (result.has("total_selected")) setTotalSelected(intFromJSON("total_selected", result));
		// Like the totals, hasSuggestedElements keeps its earlier value when the reply has no
		// suggested_elements key.
		if (result.has("suggested_elements")) setHasSuggestedElements(intFromJSON("suggested_elements", result));

		// The same list instance is emptied and refilled, so references obtained from getKits see
		// the new page.
		getKits().clear();

		if (result.has("items")) {
			for (JsonNode node : result.get("items")) {

				kit = new KitTipo();
				// Here the workflow kit id is read from wf_kit_id, not from ra_kit as in the plain
				// kit handler.
				kit.wf_kit_id = longFromJSON("wf_kit_id", node);
				kit.setId(longFromJSON("id", node));
				kit.setCodigo(stringFromJSON("codigo",node));
				kit.setDescorta(stringFromJSON("des_corta", node));
				kit.setMarca(stringFromJSON("brand", node));
				kit.setModelo(stringFromJSON("model", node));
				kit.setPvp(Utils.parseDouble(stringFromJSON("pvp",node)));
				kit.setPvpOferta(Utils.parseDouble(stringFromJSON("pvp_oferta",node)));
				kit.setUnidades(intFromJSON("unidades",node));
				kit.setImportador(longFromJSON("importador",node));
				kit.setId_ra_ipv_detalle(longFromJSON("id_ra_ipv_detalle",node));
				kit.setOpPrice(Utils.parseDouble(stringFromJSON("op_price", node)));
				kit.setRefPrice(Utils.parseDouble(stringFromJSON("ref_price", node)));
				kit.setEditablePrice(intFromJSON("editable_price",node));
				kit.setAction_base_element(intFromJSON("action_base_element",node));
				kit.vat_id = longFromJSON("vat_type_id", node);
				// Unlike the plain kit handler, vat_value is read as a string and parsed with
				// Utils.parseDouble, the same way as the prices.
				kit.vat_value = Utils.parseDouble(stringFromJSON("vat_value", node));

				getKits().add(kit);
			}
		}

		// A reply without categories leaves the category list empty.
		getCategoriasKits().clear();
		if (result.has("categories")) {
			for (JsonNode node : result.get("categories")) {

				CategoriaKit categoria = new CategoriaKit();
				categoria.setId(longFromJSON("id", node));
				categoria.setDescription(stringFromJSON("description", node));

				getCategoriasKits().add(categoria);
			}
		}

		// Reports success on every path.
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

	public void setKits(ArrayList<KitTipo> kits) {
		this.kits = kits; 
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setShowSuggested(int showSuggested) {
		this.showSuggested = showSuggested;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTotalSelected(int total_selected) {
		this.total_selected = total_selected;
	}

	public void setWorkfileID(long workfile_id) {
		this.workfile_id = workfile_id;
	}
}
