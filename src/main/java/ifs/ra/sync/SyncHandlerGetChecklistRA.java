/*
 * Downloads the checklist sections for a given Ipv through the getchecklistra method and writes
 * them into that same Ipv object. The caller must call setIpv first. fillRequestParams reads the
 * Ipv's id and importer as ref_checklist and importador. processJSON then replaces the Ipv's
 * maestros with the parsed sections, each holding its detail lines and their videos.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;

public class SyncHandlerGetChecklistRA extends SyncHandler {
	/**
	 * Owned by the caller and mutated by processJSON; it stays null until setIpv is called.
	 */
	private Ipv ipv = null;

	public SyncHandlerGetChecklistRA(Context context, SyncHandlerDelegate callback) {
		super(context, callback);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
		super.fillRequestParams(mapper, params);
		// Needs ipv set beforehand; with the default null, this call throws NullPointerException.
		params.put("ref_checklist",ipv.getId());
		params.put("importador", ipv.getImportador());
		Utils.dlog("SyncHandlerGetChecklistRA fillrequestparams");
	}

	@Override
	protected boolean processJSON(JsonNode json) {
		Utils.dlog("SyncHandlerGetChecklistRA processJSON inici");
		JsonNode result = json.get("result");

		// The Ipv is shared with the caller, so its maestros are emptied and refilled in place,
		// and sections from earlier replies are dropped.
		getIpv().getMaestros().clear();
		if (result.has("maestros")) {
			for (JsonNode maestro : result.get("maestros")) {
				IpvMaestro ipvMaestro = new IpvMaestro();
				ipvMaestro.setId(Long.valueOf(this.longFromJSON("id", maestro)));
				ipvMaestro.setMarca(stringFromJSON("brand", maestro));
				ipvMaestro.setTitulo(stringFromJSON("titulo",maestro));
				ipvMaestro.setFecultimaactu(stringFromJSON("fecultimaactu",maestro));
				ipvMaestro.setOrden(intFromJSON("orden",maestro));

				ipvMaestro.getDetalles().clear();
				if (maestro.has("detalles")) {
					for (JsonNode detalle : maestro.get("detalles")) {
						IpvMaestroDetalle detail = new IpvMaestroDetalle();
						detail.setID(longFromJSON("id",detalle));
						detail.setDescripcion(stringFromJSON("descripcion",detalle));
						// estado is the only field read with an explicit extra argument of 0, and
						// the result is narrowed to short.
						detail.setStatus((short) intFromJSON("estado",detalle,0));
						detail.setFecultimaactu(stringFromJSON("fecultimaactu",detalle));
						detail.setObservaciones(stringFromJSON("observaciones",detalle));
						detail.setOrden(intFromJSON("orden",detalle));
						detail.setType(intFromJSON("type",detalle));
						// These flags are set only when their key is present, so a missing key
						// leaves the detail's own value untouched instead of overwriting it.
						if(detalle.has("obligatorio"))
							detail.setObligatorio(booleanFromJSON("obligatorio",detalle));
						if(detalle.has("has_kits"))
							detail.setHasKits(booleanFromJSON("has_kits",detalle));
						if(detalle.has("has_external_kits"))
							detail.setHasExternal_kits(booleanFromJSON("has_external_kits",detalle));
						if(detalle.has("typeexternalkit"))
							detail.setHasTypeExternal_kits(intFromJSON("typeexternalkit",detalle));
						if(detalle.has("has_selected_kits"))
							detail.setHasSelectedKits(booleanFromJSON("has_selected_kits",detalle));
						if(detalle.has("has_selected_external_kits"))
							detail.setHasSelectedExternal_kits(booleanFromJSON("has_selected_external_kits",detalle));
						if(detalle.has("has_media"))
							detail.setHasMedia(booleanFromJSON("has_media",detalle));
						// Cleared before filling so the detail holds only the videos listed in
						// this reply.
						detail.getVideos().clear();
						if (detalle.has("videos")) {
							for (JsonNode video : detalle.get("videos")) {
								IpvMaestroDetalleVideo vid = new IpvMaestroDetalleVideo();
								vid.setId(intFromJSON("id",video));
								vid.setUrl(stringFromJSON("url",video));
								detail.getVideos().add(vid);
							}
						}
						ipvMaestro.getDetalles().add(detail);
					}
				}
				getIpv().getMaestros().add(ipvMaestro);
			}
		}

		Utils.dlog("SyncHandlerGetChecklistRA processJSON fi");
		return true;
	}

	@Override
	protected String getMethod() {
		return "getchecklistra";
	}

	public Ipv getIpv() {
		return ipv;
	}

	public void setIpv(Ipv ipv) {
		this.ipv = ipv;
	}
}
