/*
 * Fetches the legal texts and their options from the "getTextoLegalRA" method. Unlike the other
 * handlers here, it sends no "operation" key. The request carries the branch, brand, reception id,
 * vehicle, source and vehicle client id, so those must be set beforehand. processJSON rebuilds the
 * text list from "items", attaches each item's "opciones", and marks texts and options read-only
 * when the server reports them as already selected.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.OpcionTextoLegal;
import ifs.ra.obj.TextoLegal;

import java.util.ArrayList;

public class SyncHandlerGetTextoLegal extends SyncHandler {
	/**
	 * Has no initial value, so it is null unless setIdRecepcion is called before the request.
	 */
	private Long id_recepcion;
	private String id_marca = "";
	private String textolegal;
	/**
	 * Defaults to 0 and is sent as "branch_id"; the brand id is sent as a string, empty unless
	 * set.
	 */
	private Long id_empresa = (long)0;
	private ArrayList<TextoLegal> textos;
	private String idioma;
	private int source = 0;
  public long vehicle_client_id = 0;
  public long vehicle_id = 0;
  public boolean show = false;

	public SyncHandlerGetTextoLegal(Context context, SyncHandlerDelegate delegate) {
		super(context, delegate);
		this.textolegal = "";
		this.textos = new ArrayList<TextoLegal>();
		this.idioma = "";
	}

	@Override
	protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode requestParams) {
		super.fillRequestParams(objectMapper, requestParams);

		requestParams.put("branch_id", getIdEmpresa());
		requestParams.put("brand_id", getIdMarca());
		requestParams.put("id_ra_recepcion", getIdRecepcion());
		requestParams.put("vehicle_id", this.vehicle_id);
		requestParams.put("source", getSource());
    requestParams.put("vehicle_client_id", this.vehicle_client_id);
	}

	@Override
	protected boolean processJSON(JsonNode response) {
		JsonNode result = response.get("result");

		// Emptied first so the list holds only the latest response's texts.
		getTextos().clear();

		if (result.has("items")) {
			for(JsonNode object : result.get("items")) {
				TextoLegal texto = new TextoLegal();
				texto.setId(longFromJSON("id", object));
				texto.setIdEmpresa(intFromJSON("branch_id",object));
				texto.setTexto(stringFromJSON("texto",object));
				texto.setTipo(intFromJSON("tipo",object));
				texto.setPosicion(intFromJSON("posicion", object));
				texto.setOrden(intFromJSON("orden", object));
				texto.setSeleccionado(intFromJSON("seleccionado", object));// TODO comprobar
				texto.setValores(stringFromJSON("valores", object));
				texto.setGdpr(intFromJSON("gdpr", object));// TODO comprobar
        texto.setQuestion(stringFromJSON("question", object));
        // A text already selected on the server (seleccionado 1) is locked; any other value leaves
        // it editable for now, though its options may still lock it below.
        texto.readonly = (texto.getSeleccionado() == 1); //We set to readonly if it's selected
				texto.setCheckAllOptions(intFromJSON("check_all_options", object));// TODO comprobar
				
				//We get all the options if there are in the JSONObject
				texto.getOpciones().clear();
				if(object.has("opciones")) {
					for(JsonNode opcion : object.get("opciones")) {
						OpcionTextoLegal opcionTextoLegal = new OpcionTextoLegal();
						opcionTextoLegal.setId(longFromJSON("id", opcion));
						opcionTextoLegal.setDescripcion(stringFromJSON("descripcion",opcion));
						opcionTextoLegal.setSeleccionado(intFromJSON("seleccionado",opcion));
						opcionTextoLegal.setValues(stringFromJSON("values",opcion));
            // Each option is locked on its own when it is already selected.
            opcionTextoLegal.readonly = (opcionTextoLegal.getSeleccionado() == 1);

            // For texts of tipo 4, one selected option locks the whole text. For example, options
            // with seleccionado 0, 1, 0 make the text read-only even when the text's own
            // seleccionado was 0.
            if (texto.getTipo() == 4)
              if (opcionTextoLegal.getSeleccionado() == 1)
                texto.readonly = true;

						texto.getOpciones().add(opcionTextoLegal);
					}
				}

				getTextos().add(texto);
			}
		}
		return true;
	}

	@Override
	protected String getMethod() {
		return "getTextoLegalRA";
	}

	public Long getIdEmpresa() {
		return id_empresa;
	}

	public String getIdMarca() {
		return id_marca;
	}

	public Long getIdRecepcion() {
		return id_recepcion;
	}

	public String getIdioma(){
		return idioma;
	}

	public int getSource(){
		return this.source;
	}

	public String getTextolegal() {
		return textolegal;
	}

	/**
	 * Returns the live list, which the next response clears and refills.
	 */
	public ArrayList<TextoLegal> getTextos(){
		return textos;
	}

	public void setIdEmpresa(Long idempresa) {
		this.id_empresa = idempresa;
	}

	public void setIdMarca(String idmarca) {
		this.id_marca = idmarca;
	}

	public void setIdRecepcion(Long idrecepcion) {
		this.id_recepcion = idrecepcion;
	}

	public void setIdioma(String idioma){
		this.idioma = idioma;
	}

	public void setSource(int source){
		this.source = source;
	}

	public void setTextolegal(String textolegal) {
		this.textolegal = textolegal;
	}

	public void setTextos(ArrayList<TextoLegal> textos){
		this.textos = textos;
	}
}
