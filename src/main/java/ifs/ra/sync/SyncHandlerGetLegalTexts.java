/*
 * Loads the legal texts for a reference id and source with operation GET_WF. processJSON rebuilds
 * legalTexts from the result items. For each text it copies the text's own fields, then fills its
 * option list from the nested options array. The public list is cleared and refilled on every
 * reply.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.OpcionTextoLegal;
import ifs.ra.obj.TextoLegal;

import java.util.ArrayList;

public class SyncHandlerGetLegalTexts extends SyncHandler {

	/**
	 * ref_id is not set in the constructor, so it is 0 until assigned, and it is sent under the
	 * key id.
	 */
	public long ref_id;
	public short source;
	public ArrayList<TextoLegal> legalTexts;
	
	public SyncHandlerGetLegalTexts(Context context, SyncHandlerDelegate delegate) {

		super(context, delegate);
		source = 0;
		legalTexts = new ArrayList<>();
	}

	@Override
	protected String getMethod() {
		return "Legaltext";
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode paramsNode) {

		super.fillRequestParams(mapper, paramsNode);
		paramsNode.put("operation", "GET_WF");
		paramsNode.put("id", ref_id);
		paramsNode.put("source", source);
	}

	@Override
	@SuppressWarnings({ "checked", "unchecked" })
	protected boolean processJSON(JsonNode response) {
		
		JsonNode result = response.get("result");

		// Texts from an earlier request are dropped before the new ones are added.
		legalTexts.clear();
		
		if (result.has("items")) {
			for (JsonNode item : result.get("items")) {

				TextoLegal textoLegal = new TextoLegal();
				textoLegal.setId(longFromJSON("id", item));
				textoLegal.setIdEmpresa(intFromJSON("branch_id", item));
				textoLegal.setIdioma(stringFromJSON("lang", item));
				textoLegal.setOrden(intFromJSON("rank", item));
				textoLegal.setPosicion(intFromJSON("position", item));
				textoLegal.setTexto(stringFromJSON("text", item));
				textoLegal.setTipo(intFromJSON("type", item));
				textoLegal.setValores(stringFromJSON("values",item));
				textoLegal.setSeleccionado(intFromJSON("selected", item));
				textoLegal.setQuestion(stringFromJSON("question", item));
				textoLegal.setCheckAllOptions(intFromJSON("check_all_options", item));
				// The option list is emptied before it is filled, so each text ends up with only
				// the options present in its reply item.
				textoLegal.getOpciones().clear();
				
				// A text without an options array keeps an empty option list.
				if (item.has("options")) {
					for (JsonNode subitem: item.get("options")) {
												
						OpcionTextoLegal opcionTextoLegal = new OpcionTextoLegal();
						opcionTextoLegal.setId(longFromJSON("id", subitem));
						opcionTextoLegal.setDescripcion(stringFromJSON("description", subitem));
						opcionTextoLegal.setSeleccionado(intFromJSON("selected", subitem));

						textoLegal.getOpciones().add(opcionTextoLegal);
					}
				}
								
				legalTexts.add(textoLegal);
			}
		}


		return true;
	}
}
