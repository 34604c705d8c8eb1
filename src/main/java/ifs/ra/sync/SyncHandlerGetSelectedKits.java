/*
 * Requests the kits, manual kits, tyres, estimates and tax lines selected for one record from the
 * getSelectedKitsRA server method, and turns the JSON reply into model lists. The base SyncHandler
 * drives the exchange: fillRequestParams adds the lookup keys to the request body, getMethod names
 * the remote call, and processJSON parses the reply. Every parsed reply clears each list and
 * rebuilds it in place, so a caller that keeps a list reference from a getter sees its contents
 * replaced. Set id, tipo, fleet and source before the request is built, because fillRequestParams
 * reads them at that point.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.TaxInfo;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;

import java.util.ArrayList;

public class SyncHandlerGetSelectedKits extends SyncHandler {
    /**
     * Key sent as the id parameter; set through setId before the request is built.
     */
    private String id = "";
    private int tipo = 0;
    private String filtro = "";
    private ArrayList<KitTipo> kits = new ArrayList<>();
    private ArrayList<KitManual> kitsmanuals = new ArrayList<>();
    private ArrayList<Tyre> tyres = new ArrayList<>();
    private ArrayList<WFGT> wfgts = new ArrayList<>();
    /**
     * Public, with no getter or setter, so callers read the field directly; processJSON clears and
     * refills this same list object on each reply.
     */
    public ArrayList<WFDATIberica> dats = new ArrayList<>();

    private ArrayList<TaxInfo> taxesInfo = new java.util.ArrayList<>();

    /**
     * fleet and source are sent as integer parameters next to id and tipo, and both default to 0.
     */
    private int fleet=0;
    private int source=0;

    /**
     * Becomes true when a reply carries a wf_tax node; read through getExist_tax.
     */
    private Boolean Exist_Tax = false;
    /**
     * Holds wf_tax.value from the last reply, or 0.0 when that reply had no wf_tax node.
     */
    private Double total_tax = 0.0;

    public SyncHandlerGetSelectedKits(Context context, SyncHandlerDelegate delegate) { super(context, delegate); }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        // Base parameters go in first and the four keys below are then added to the same node, so
        // ObjectNode.put would overwrite any base key with the same name.
        super.fillRequestParams(mapper, params);

        params.put("id", getId());
        params.put("tipo", getTipo());
        params.put("fleet", getFleet());
        params.put("source", getSource());
    }

    @Override
    protected String getMethod() { return "getSelectedKitsRA"; }

    @Override
    protected boolean processJSON(JsonNode jnRoot) {
        // Every section hangs off the result node, and jnResult is used with no null check, so the
        // reply is expected to contain it.
        JsonNode jnResult = jnRoot.get("result");

        // wf_tax is an object, and its value field holds the total.
        if(jnResult.has("wf_tax")) {
            Exist_Tax = true;
            setTotal_tax(doubleFromJSON("value", jnResult.get("wf_tax")));
        } else {setTotal_tax((double) 0);}

        // The catalogue kit list is cleared before the has check, so a reply without kits empties
        // it.
        this.getKits().clear();
        if(jnResult.has("kits")) {
            for(JsonNode jnItem : jnResult.get("kits")) {
                KitTipo kit = new KitTipo();
                kit.setId(longFromJSON("id", jnItem));
                kit.setCodigo(stringFromJSON("codigo", jnItem));
                kit.setDescorta(stringFromJSON("des_corta", jnItem));
                kit.setLargeDescription(stringFromJSON("large_description", jnItem));
                // pvp and pvp_oferta are read as strings and converted with Utils.parseDouble,
                // while descuento and importe_final below are read directly by doubleFromJSON.
                Double pvp = Utils.parseDouble(stringFromJSON("pvp", jnItem));
                Double pvpoferta = Utils.parseDouble(stringFromJSON("pvp_oferta", jnItem));
                kit.setPvp(pvp);
                kit.setPvpOferta(pvpoferta);
                kit.setUnidades(intFromJSON("unidades", jnItem));
                kit.setTipo(intFromJSON("tipo", jnItem));
                kit.setEstado(intFromJSON("estado", jnItem));
                kit.setDescuento(doubleFromJSON("descuento", jnItem));
                kit.setImporteFinal(doubleFromJSON("importe_final", jnItem));
                kit.setFechaVenta(stringFromJSON("fecha_venta", jnItem));
                kit.setIdRechazo(intFromJSON("id_rechazo", jnItem));
                kit.setIdAveria(intFromJSON("id_averia", jnItem));
                kit.setTipoAveria(intFromJSON("tipo_averia", jnItem));
                // vat_id and vat_value are public fields assigned directly; the same two keys are
                // read for manual kits, their parts and labours, tyres and estimates.
                kit.vat_id=longFromJSON("vat_type_id", jnItem);
                kit.vat_value=doubleFromJSON("vat_value", jnItem);

                // op_price and ref_price take the same string-then-parse path as pvp.
                Double op_price = Utils.parseDouble(stringFromJSON("op_price", jnItem));
                Double ref_price = Utils.parseDouble(stringFromJSON("ref_price", jnItem));

                kit.setOpPrice(op_price);
                kit.setRefPrice(ref_price);

                this.getKits().add(kit);
            }
        }

        // The manual kit section nests two arrays per kit, spareparts and labours, each turned
        // into PartBase entries on that kit.
        this.getKitsManuals().clear();
        if(jnResult.has("kits_manual")) {
            for(JsonNode jnItem : jnResult.get("kits_manual")) {
                KitManual kit = new KitManual();
                kit.setId(longFromJSON("id", jnItem));
                kit.setDescripcion(stringFromJSON("descripcion", jnItem));
                kit.setPvpMat(doubleFromJSON("pvp_mat", jnItem));
                kit.setPvpRef(doubleFromJSON("pvp_ref", jnItem));
                kit.setEstado(intFromJSON("estado", jnItem));
                kit.setDescuento(doubleFromJSON("descuento", jnItem));
                kit.setImporteFinal(doubleFromJSON("importe_final", jnItem));
                kit.setFechaVenta(stringFromJSON("fecha_venta", jnItem));
                kit.setIdRechazo(intFromJSON("id_rechazo", jnItem));
                // Manual kits read id_averia as a long, where catalogue kits read it as an int.
                kit.setIdAveria(longFromJSON("id_averia", jnItem));
                kit.setTipoAveria(intFromJSON("tipo_averia", jnItem));
                kit.vat_id=longFromJSON("vat_type_id", jnItem);
                kit.vat_value=doubleFromJSON("vat_value", jnItem);

                // The list belongs to the freshly built KitManual; clearing it makes its content
                // depend only on this item's spareparts array.
                kit.getSpareparts().clear();
                if(jnItem.has("spareparts")) {
                    for(JsonNode jnSparePart : jnItem.get("spareparts")) {
                        PartBase part = new PartBase();
                        // Type 1 marks a spare part and type 0 a labour line; both are PartBase
                        // objects with the same fields, so this value is what tells them apart.
                        part.setType((short) 1);
                        part.setId(intFromJSON("id", jnSparePart));
                        part.setCode(stringFromJSON("code", jnSparePart));
                        part.setDescription(stringFromJSON("description", jnSparePart));
                        // price is stored twice: the figure returned by Utils.getTaxPrice becomes
                        // the price, and the raw server value becomes the no-tax price.
                        part.setPrice(Utils.getTaxPrice(doubleFromJSON("price", jnSparePart)));
                        part.setNoTaxPrice(doubleFromJSON("price", jnSparePart));
                        part.setUnits(doubleFromJSON("units", jnSparePart));
                        part.setImporterId(intFromJSON("importer_id", jnSparePart));
                        part.setBrandId(intFromJSON("brand_id", jnSparePart));
                        part.setWfId(intFromJSON("wf_id", jnSparePart));
                        part.setMotorcode(stringFromJSON("motorcode", jnSparePart));
                        part.setModelcode(stringFromJSON("modelcode", jnSparePart));
                        part.setCompanyId(intFromJSON("branch_id", jnSparePart));
                        part.setStock(doubleFromJSON("stock", jnSparePart));
                        part.vat_id=longFromJSON("vat_type_id", jnSparePart);
                        part.vat_value=doubleFromJSON("vat_value", jnSparePart);

                        kit.getSpareparts().add(part);
                    }
                }

                // Labours are cleared and filled the same way as spare parts, from the item's
                // labours array.
                kit.getLabours().clear();
                if(jnItem.has("labours")) {
                    for(JsonNode jnLabor : jnItem.get("labours")) {
                        PartBase labor = new PartBase();
                        // Labours use the same keys and price handling as spare parts; only the
                        // type differs.
                        labor.setType((short) 0);
                        labor.setId(intFromJSON("id", jnLabor));
                        labor.setCode(stringFromJSON("code", jnLabor));
                        labor.setDescription(stringFromJSON("description", jnLabor));
                        labor.setPrice(Utils.getTaxPrice(doubleFromJSON("price", jnLabor)));
                        labor.setNoTaxPrice(doubleFromJSON("price", jnLabor));
                        labor.setUnits(doubleFromJSON("units", jnLabor));
                        labor.setImporterId(intFromJSON("importer_id", jnLabor));
                        labor.setBrandId(intFromJSON("brand_id", jnLabor));
                        labor.setWfId(intFromJSON("wf_id", jnLabor));
                        labor.setMotorcode(stringFromJSON("motorcode", jnLabor));
                        labor.setModelcode(stringFromJSON("modelcode", jnLabor));
                        labor.setCompanyId(intFromJSON("branch_id", jnLabor));
                        labor.setStock(doubleFromJSON("stock", jnLabor));
                        labor.vat_id=longFromJSON("vat_type_id", jnLabor);
                        labor.vat_value=doubleFromJSON("vat_value", jnLabor);

                        kit.getLabours().add(labor);
                    }
                }

                this.getKitsManuals().add(kit);
            }
        }

        // tyres
        getTyres().clear();
        // The node is fetched before the has check but is iterated only when the tyres key exists.
        JsonNode jsonTyres = jnResult.get("tyres");
        if(jnResult.has("tyres")) {
            for(JsonNode jnTyre : jsonTyres) {
                Tyre tyre = new Tyre();
                tyre.setId(longFromJSON("id", jnTyre));
                tyre.setReference(stringFromJSON("reference", jnTyre));
                tyre.setBrand(stringFromJSON("brand", jnTyre));
                tyre.setWidth(intFromJSON("width", jnTyre));
                tyre.setAspectRatio(intFromJSON("aspect_ratio", jnTyre));
                tyre.setDiameter(intFromJSON("diameter", jnTyre));
                tyre.setLoadIndex(intFromJSON("load_index", jnTyre));
                tyre.setSpeedRating(stringFromJSON("speed_rating", jnTyre));
                tyre.setComercialName(stringFromJSON("comercial_name", jnTyre));
                tyre.setPrice(doubleFromJSON("price", jnTyre));
                tyre.setOfferPrice(doubleFromJSON("offer_price", jnTyre));
                tyre.setUnits(intFromJSON("units", jnTyre));
                tyre.setStatus(intFromJSON("status", jnTyre));
                tyre.setDiscount(doubleFromJSON("discount", jnTyre));
                tyre.setFinalAmount(doubleFromJSON("final_amount", jnTyre));
                tyre.setSaleDate(stringFromJSON("sale_date", jnTyre));
                tyre.setIdRejection(intFromJSON("id_rejection", jnTyre));
                // For tyres, id_averia and tipo_averia map to action id and action type.
                tyre.setActionId(intFromJSON("id_averia", jnTyre));
                tyre.setActionType(intFromJSON("tipo_averia", jnTyre));
                tyre.vat_id=longFromJSON("vat_type_id", jnTyre);
                tyre.vat_value=doubleFromJSON("vat_value", jnTyre);

                this.getTyres().add(tyre);
            }
        }

        // gt estimates
        this.getWFGT().clear();
        // gt_estimate entries carry a paint_price in addition to the labour and spare part prices
        // that dat entries also have.
        JsonNode jsonGTEstimates = jnResult.get("gt_estimate");
        if(jnResult.has("gt_estimate")) {
            for(JsonNode jnEstimate: jsonGTEstimates) {
                WFGT wfgt = new WFGT();
                wfgt.setId(longFromJSON("id",jnEstimate));
                wfgt.setDescription(stringFromJSON("description",jnEstimate));
                wfgt.setLaboursPrice(doubleFromJSON("labours_price",jnEstimate));
                wfgt.setSparepartsPrice(doubleFromJSON("spareparts_price",jnEstimate));
                wfgt.setPaintPrice(doubleFromJSON("paint_price",jnEstimate));
                wfgt.setStatus(intFromJSON("status",jnEstimate));
                wfgt.setDiscount(doubleFromJSON("discount",jnEstimate));
                wfgt.setFinalAmount(doubleFromJSON("final_amount",jnEstimate));
                wfgt.setSaleDate(stringFromJSON("sale_date",jnEstimate));
                wfgt.setIdRejection(intFromJSON("id_rejection",jnEstimate));
                wfgt.setActionId(intFromJSON("id_averia",jnEstimate));
                wfgt.setActionType(intFromJSON("tipo_averia",jnEstimate));
                wfgt.vat_id=longFromJSON("vat_type_id", jnEstimate);
                wfgt.vat_value=doubleFromJSON("vat_value", jnEstimate);

                this.getWFGT().add(wfgt);
            }
        }

        // dat entries go into the public dats list, and no vat fields are read for them.
        this.dats.clear();
        JsonNode jsonDATs = jnResult.get("dat");
        if(jnResult.has("dat")) {
            for(JsonNode jnDAT: jsonDATs) {
                WFDATIberica wfdat = new WFDATIberica();
                wfdat.setId(longFromJSON("id",jnDAT));
                wfdat.setDescription(stringFromJSON("description",jnDAT));
                wfdat.setLaboursPrice(doubleFromJSON("labours_price",jnDAT));
                wfdat.setSparepartsPrice(doubleFromJSON("spareparts_price",jnDAT));
                wfdat.setStatus(intFromJSON("status",jnDAT));
                wfdat.setDiscount(doubleFromJSON("discount",jnDAT));
                wfdat.setFinalAmount(doubleFromJSON("final_amount",jnDAT));
                wfdat.setSaleDate(stringFromJSON("sale_date",jnDAT));
                wfdat.setIdRejection(intFromJSON("id_rejection",jnDAT));
                wfdat.setActionId(intFromJSON("id_averia",jnDAT));
                wfdat.setActionType(intFromJSON("tipo_averia",jnDAT));
                this.dats.add(wfdat);
            }
        }

        // Each tax_info row gives a tax's code, value, value with VAT and description.
        getTaxesInfo().clear();
        if(jnResult.has("tax_info")) {
            for(JsonNode item : jnResult.get("tax_info")) {
                TaxInfo tax = new TaxInfo();
                tax.setCode(stringFromJSON("code", item));
                tax.setValue(doubleFromJSON("value", item));
                tax.setValue_with_vat(doubleFromJSON("value_with_vat", item));
                tax.setDescription(stringFromJSON("description", item));
                getTaxesInfo().add(tax);
            }
        }

        // Returned even when the reply has none of the sections, in which case every list is left
        // empty.
        return true;
    }

    /**
     * Getters return the live lists that processJSON clears and refills.
     */
    public ArrayList<KitTipo> getKits() { return kits; }
    public ArrayList<KitManual> getKitsManuals() { return kitsmanuals; }
    public String getId() { return id; }
    public int getFleet() { return fleet; }
    public int getSource() { return source; }

    public int getTipo() { return tipo; }
    public String getFiltro() { return filtro; }
    public Boolean getExist_tax() { return Exist_Tax; }
    public Double getTotal_tax() { return total_tax; }

    /**
     * Setters replace the list object; later replies clear and refill whichever list was set last.
     */
    public void setKits(ArrayList<KitTipo> kits) { this.kits = kits; }
    public void setKitsManuals(ArrayList<KitManual> kitsmanuals) { this.kitsmanuals = kitsmanuals; }
    public void setId(String id) { this.id = id; }
    public void setFleet(int fleet) { this.fleet = fleet; }
    public void setSource(int source) { this.source = source;}

    public void setTipo(int tipo) { this.tipo = tipo; }
    public void setFiltro(String filtro) { this.filtro = filtro; }
    public void setTotal_tax(Double total_tax) { this.total_tax = total_tax; }

    public ArrayList<TaxInfo> getTaxesInfo() {
        return taxesInfo;
    }

    public void setTaxesInfo(ArrayList<TaxInfo> taxesInfo) {
        this.taxesInfo = taxesInfo;
    }

    public ArrayList<Tyre> getTyres() {
        return tyres;
    }

    public void setTyres(ArrayList<Tyre> tyres) {
        this.tyres = tyres;
    }

    public ArrayList<WFGT> getWFGT() {
        return wfgts;
    }

    public void setWFGT(ArrayList<WFGT> wfgts) {
        this.wfgts = wfgts;
    }
}
