/*
 * Fetches the offers and campaigns selected for one record through the getSelectedOfertasRA server
 * method and parses them into Oferta and Campana lists. fillRequestParams adds id and source on
 * top of the base parameters, and processJSON rebuilds both lists from the result node on each
 * reply. The lists are cleared in place, so a caller holding a list from getOfertes or getCampanas
 * sees it refilled; a setter swaps in a different list object, which later replies then reuse.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Campana;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PartBase;

import java.util.ArrayList;

public class SyncHandlerGetSelectedOfertes extends SyncHandler {
    private String id = "";
    private ArrayList<Oferta> Ofertes = new ArrayList<>();
    private ArrayList<Campana> Campanas = new ArrayList<>();
    private int source=0;

    public SyncHandlerGetSelectedOfertes(Context context, SyncHandlerDelegate delegate) { super(context, delegate); }


    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        // Base parameters go in first, then id as a string and source as an integer.
        super.fillRequestParams(mapper, params);

        params.put("id", getId());
        params.put("source", getSource());
    }

    @Override
    protected String getMethod() { return "getSelectedOfertasRA"; }


    /**
     * Parses items into offers, then campanas with their spare parts and labours. A missing
     * section leaves its list empty, and the method returns true on every path.
     */
    @Override
    protected boolean processJSON(JsonNode jnRoot) {

        // The reply is expected to carry a result node, which is used here with no check.
        JsonNode jnResult = jnRoot.get("result");

        this.getOfertes().clear();
        if(jnResult.has("items")) {
            for(JsonNode jnItem : jnResult.get("items")) {
                // This local id shadows the id field, so parsing an item never changes the id sent
                // with the next request.
                Long     id = longFromJSON("id", jnItem);
                String   codigo = stringFromJSON("codigo", jnItem);
                String   desCorta = stringFromJSON("des_corta", jnItem);
                String   desLarga = stringFromJSON("des_larga", jnItem);
                // pvp and pvp_oferta arrive as strings and go through Utils.parseDouble, while
                // estado, descuento and importe_final use the typed helpers.
                Double pvp = Utils.parseDouble(stringFromJSON("pvp", jnItem));
                Double pvpOferta = Utils.parseDouble(stringFromJSON("pvp_oferta", jnItem));
                String   fecUltimaActu = stringFromJSON("fecultimaactu", jnItem);
                Integer idOferta = intFromJSON("id_oferta", jnItem);
                Integer  unidades = intFromJSON("unidades", jnItem);
                Long     importador = longFromJSON("importador", jnItem);

                // The constructor receives, in order: id, codigo, the short and long descriptions,
                // pvp, a fixed false and an empty string, then the update date and offer id. The
                // remaining fields are set afterwards.
                Oferta item = new Oferta(id, codigo, desCorta, desLarga, pvp, false , "",fecUltimaActu,idOferta);
                item.setPvpOferta(pvpOferta);
                item.setUnidades(unidades);
                item.setImportador(importador);
                item.setEstado(intFromJSON("estado", jnItem));
                item.setDescuento(doubleFromJSON("descuento", jnItem));
                item.setImporteFinal(doubleFromJSON("importe_final", jnItem));
                item.setFechaVenta(stringFromJSON("fecha_venta", jnItem));
                item.setIdRechazo(intFromJSON("id_rechazo", jnItem));
                item.setIdAveria(intFromJSON("id_averia", jnItem));
                item.setTipoAveria(intFromJSON("tipo_averia", jnItem));
                item.vat_id=longFromJSON("vat_type_id", jnItem);
                item.vat_value=doubleFromJSON("vat_value", jnItem);

                this.getOfertes().add(item);
            }
        }

        this.getCampanas().clear();
        if(jnResult.has("campanas")) {
            for(JsonNode jnCampana : jnResult.get("campanas")) {
                Campana item = new Campana();
                item.setId(longFromJSON("id", jnCampana));
                // code, ref_id and action_type are public fields written directly, and ref_id is
                // taken from action_id.
                item.code=stringFromJSON("code", jnCampana);
                item.setCampana(stringFromJSON("campana", jnCampana));
                item.setEstado(intFromJSON("estado", jnCampana));
                item.setDescuento(doubleFromJSON("descuento", jnCampana));
                item.setImporteFinal(doubleFromJSON("importe_final", jnCampana));
                item.setFechaVenta(stringFromJSON("fecha_venta", jnCampana));
                item.setIdRechazo(intFromJSON("id_rechazo", jnCampana));
                item.ref_id=intFromJSON("action_id", jnCampana);
                item.action_type=intFromJSON("action_type", jnCampana);
                item.setType(stringFromJSON("type", jnCampana));

                // Parts and labours on the new Campana are cleared before filling, so they hold
                // only this item's arrays.
                item.spareparts.clear();
                if(jnCampana.has("spareparts")) {
                    for(JsonNode jnSparePart : jnCampana.get("spareparts")) {
                        PartBase part = new PartBase();
                        // Type 1 marks spare parts and 0 marks labours. For campaign lines only
                        // the price returned by Utils.getTaxPrice is stored, and no no-tax price
                        // or vat fields are read.
                        part.setType((short) 1);
                        part.setId(intFromJSON("id", jnSparePart));
                        part.setCode(stringFromJSON("code", jnSparePart));
                        part.setDescription(stringFromJSON("description", jnSparePart));
                        part.setPrice(Utils.getTaxPrice(doubleFromJSON("price", jnSparePart)));
                        part.setUnits(doubleFromJSON("units", jnSparePart));
                        part.setImporterId(intFromJSON("importer_id", jnSparePart));
                        part.setBrandId(intFromJSON("brand_id", jnSparePart));
                        part.setWfId(intFromJSON("wf_id", jnSparePart));
                        part.setMotorcode(stringFromJSON("motorcode", jnSparePart));
                        part.setModelcode(stringFromJSON("modelcode", jnSparePart));
                        part.setCompanyId(intFromJSON("branch_id", jnSparePart));
                        part.setStock(doubleFromJSON("stock", jnSparePart));

                        item.spareparts.add(part);
                    }
                }

                item.labours.clear();
                if(jnCampana.has("labours")) {
                    for(JsonNode jnLabor : jnCampana.get("labours")) {
                        PartBase labor = new PartBase();
                        // Labours mirror the spare part mapping, with type 0.
                        labor.setType((short) 0);
                        labor.setId(intFromJSON("id", jnLabor));
                        labor.setCode(stringFromJSON("code", jnLabor));
                        labor.setDescription(stringFromJSON("description", jnLabor));
                        labor.setPrice(Utils.getTaxPrice(doubleFromJSON("price", jnLabor)));
                        labor.setUnits(doubleFromJSON("units", jnLabor));
                        labor.setImporterId(intFromJSON("importer_id", jnLabor));
                        labor.setBrandId(intFromJSON("brand_id", jnLabor));
                        labor.setWfId(intFromJSON("wf_id", jnLabor));
                        labor.setMotorcode(stringFromJSON("motorcode", jnLabor));
                        labor.setModelcode(stringFromJSON("modelcode", jnLabor));
                        labor.setCompanyId(intFromJSON("branch_id", jnLabor));
                        labor.setStock(doubleFromJSON("stock", jnLabor));

                        item.labours.add(labor);
                    }
                }

                this.getCampanas().add(item);
            }
        }

        return true;
    }

    public ArrayList<Oferta> getOfertes() {
        return Ofertes;
    }
    public ArrayList<Campana> getCampanas() {
        return Campanas;
    }

    /**
     * id and source are sent with each request, so set them before it is built.
     */
    public String getId() { return id; }
    public int getSource() { return source; }
    public void setOfertes(ArrayList<Oferta> ofertes) { this.Ofertes = ofertes; }
    public void setCampanas(ArrayList<Campana> campanas) {
        this.Campanas = campanas;
    }

    public void setId(String id) { this.id = id; }
    public void setSource(int source) { this.source = source;}

}
