/*
 * Builds the request for the remote getDatosNegociacion call and turns its JSON reply into model
 * objects, which callers then read through the getters. fillRequestParams adds the reception id
 * and fleet to the base parameters. processJSON reads the "result" object: first tax figures and a
 * workfile discount, then top-level campaigns, then one of two reply shapes chosen by
 * Globals.getvMandatoryActions(). When that flag is 1, items arrive nested under each action and
 * land in actions; otherwise they arrive as flat lists and land in ofertes, kits, kitsmanuals,
 * tyres, wfgts and dats.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFDiscount;
import ifs.ra.obj.WFGT;

import java.util.ArrayList;

/**
 * Extends SyncHandler through three overrides: the request parameters, the reply parser and the
 * method name. The rest is plain state that the parser fills and callers read, so one instance
 * holds all results of one call until it is parsed again.
 */
public class SyncHandlerGetDatosNegociacion extends SyncHandler {

    /**
     * Sent as id_recepcion in the request; it has no default and stays null until setId is called.
     */
    private Long id;
    /**
     * Sent as fleet in the request; as a plain int it defaults to 0 until setFleet is called.
     */
    private int fleet;
    /**
     * Top-level campaigns, filled in both reply shapes; the list is cleared at the start of each
     * parse, so it holds only the latest reply's campaigns.
     */
    private ArrayList<Campana> campanas = new ArrayList<Campana>();
    /**
     * Flat offers list. It is cleared on every parse but filled only when the mandatory-actions
     * flag is not 1, so after an action-grouped parse it is empty.
     */
    private ArrayList<Oferta> ofertes = new ArrayList<Oferta>();
    /**
     * kits, kitsmanuals and tyres are filled only in the flat shape. In the action-grouped shape
     * they are neither cleared nor filled, so they keep whatever an earlier flat parse put there.
     */
    private ArrayList<KitTipo> kits = new ArrayList<KitTipo>();
    private ArrayList<KitManual> kitsmanuals = new ArrayList<KitManual>();
    private ArrayList<Tyre> tyres = new ArrayList<Tyre>();
    /**
     * Flat-shape gt_estimate entries; items are appended without a clear first, so repeated parses
     * on one instance add to the earlier entries.
     */
    private ArrayList<WFGT> wfgts = new ArrayList<>();
    /**
     * Filled only in the action-grouped shape. Each Averia carries its own offers, kits, manual
     * kits, tyres, GT estimate and campaigns, so nothing in this mode goes into the flat lists.
     */
    public ArrayList<Averia> actions = new ArrayList<Averia>();
    /**
     * Flat-shape dat entries; like wfgts, this list is appended to without being cleared first.
     */
    public ArrayList<WFDATIberica> dats = new ArrayList<>();
    /**
     * Becomes true once a reply contains wf_tax; nothing in this class sets it back to false.
     */
    private Boolean Exist_Tax= false;
    /**
     * Set from fix_value inside wf_tax. The constructor starts it at 0.0, so getFixe_tax returns
     * 0.0, not null, before any parse that carries wf_tax.
     */
    private Double  Fixe_tax;

    /**
     * processJSON updates this single object in place rather than replacing it, so a caller that
     * already holds the reference sees the new values after a parse.
     */
    private WFDiscount workfileDiscount;

    /**
     * Copied from wf_tax value; it stays 0.0 when the reply has no wf_tax block.
     */
    private Double total_tax = 0.0;
    /**
     * Copied from wf_tax max_value; like total_tax, it stays 0.0 when wf_tax is absent.
     */
    private Double max_value = 0.0;

    //Constructor de la clase
    //-----------------------
    public SyncHandlerGetDatosNegociacion(Context c, SyncHandlerDelegate sd) {
        // The tax figures and discount are reset after super, so they read as 0.0 and a fresh
        // WFDiscount even if the reply never contains wf_tax or workfile_discount.
        super(c, sd);
        this.Fixe_tax = 0.0;
        this.total_tax = 0.0;
        this.max_value = 0.0;
        this.workfileDiscount = new WFDiscount();
        return;
    }


    /**
     * Starts from the base parameters and adds id_recepcion and fleet. It reads the fields when it
     * runs, so setId and setFleet must be called before the request is built.
     */
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode parent) {
        super.fillRequestParams(mapper, parent);
        parent.put("id_recepcion", getId());
        parent.put("fleet", getFleet());
    }

    /**
     * Fills this handler's fields from node.result and always returns true. Every value is read
     * through the base helpers longFromJSON, intFromJSON, doubleFromJSON and stringFromJSON, and
     * every key except result is checked with has before use.
     */
    @Override
    protected boolean processJSON(JsonNode node) {

        // The reply must contain result; unlike every key read below, it is used without a has
        // check.
        JsonNode result = node.get("result");
        JsonNode data=null;

        // Tax block: value, max_value and fix_value are copied as received. Without wf_tax, the
        // earlier or constructor values stay and Exist_Tax is left as it was.
        if(result.has("wf_tax")){
            Exist_Tax = true;
            data = result.get("wf_tax");
            setTotal_tax(doubleFromJSON("value",data));
            setMax_value(doubleFromJSON("max_value",data));
            this.Fixe_tax = doubleFromJSON("fix_value",data);
        }
        // Each element writes into the same workfileDiscount, so with several entries the last
        // one's amount and percentage win, while id only changes for ids above 0. Example: entries
        // {id 5, amount 10} then {id 0, amount 20} leave id 5 and amount 20.
        if(result.has("workfile_discount")){
            for(JsonNode data1:result.get("workfile_discount")) {
                if(longFromJSON("id",data1)>0)this.workfileDiscount.setId(longFromJSON("id",data1));
                this.workfileDiscount.setAmount(doubleFromJSON("amount",data1));
                this.workfileDiscount.setPercentage(doubleFromJSON("percentage",data1));
            }
        }
        // Top-level campaigns are parsed in both modes. Only here is code read; the per-action
        // campaigns below set ref_id and action_type instead.
        getCampanas().clear();
        if (result.has("campanas")) {
            for (JsonNode data1 : result.get("campanas")) {
                Campana c;
                c = new Campana();
                c.setId(longFromJSON("id", data1));
                c.code = stringFromJSON("code", data1);
                c.setCampana(stringFromJSON("campana", data1));
                c.setEstado(intFromJSON("estado", data1));
                c.setDescuento(doubleFromJSON("descuento", data1));
                // importe_final is stored after Utils.getTaxPrice, like the prices and final
                // amounts throughout this method, while discounts are stored exactly as received.
                c.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("importe_final", data1)));
                c.setFechaVenta(stringFromJSON("fecha_venta", data1));
                c.setIdRechazo(intFromJSON("id_rechazo", data1));
                getCampanas().add(c);
            }
        }

        // Cleared before the mode branch but refilled only in the flat branch, which is why
        // getOfertes is empty after an action-grouped parse.
        getOfertes().clear();
        //Con la preferencia de acciones obligatorias a 1 el JSON llega agrupado por acciones
        if(Globals.getvMandatoryActions() == 1){
            // Only this mode clears actions; the flat branch leaves the list untouched.
            actions.clear();
        if (result.has("actions")) {
            for (JsonNode data1 : result.get("actions")) {
                // One Averia per element of actions. Its id, description and type come from id,
                // description and type, and its child lists are filled from the nested arrays
                // below.
                Averia averia = new Averia();

                averia.setId(longFromJSON("id", data1));
                averia.setAveria(stringFromJSON("description",data1));
                averia.setTipo(intFromJSON("type",data1));

                averia.getOffers().clear();
                if(data1.has("offers")){
                    for (JsonNode data2 : data1.get("offers")) {

                        // Action-grouped offers use English keys (code, description, price,
                        // offer_price, status, action_id), whereas the flat branch uses Spanish
                        // ones (codigo, des_corta, pvp, pvp_oferta, estado, id_averia). A server
                        // key change must be mirrored in the matching branch.
                        Long id = longFromJSON("id", data2);
                        String codigo = stringFromJSON("code", data2);
                        String descorta = stringFromJSON("description", data2);
                        String deslarga = stringFromJSON("des_larga", data2);
                        // price and offer_price are read as strings and converted by
                        // Utils.parseDouble before Utils.getTaxPrice, while final_amount below is
                        // read directly with doubleFromJSON.
                        Double priceReference = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("price", data2)));
                        Double priceReference_Offer = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("offer_price", data2)));
                        String fecultimaactu = stringFromJSON("date", data2);
                        Integer id_oferta = intFromJSON("offer_id", data2);
                        Integer unidades = intFromJSON("units", data2);
                        Long importador = longFromJSON("importer_id", data2);

                        // The constructor gets the list price together with the fixed false and
                        // empty-string arguments; the offer price, units and importer are set on
                        // the object afterwards.
                        Oferta o = new Oferta(id, codigo, descorta,deslarga, priceReference,false,"",fecultimaactu,id_oferta);
                        o.setPvpOferta(priceReference_Offer);
                        o.setUnidades(unidades);

                        o.setImportador(importador);
                        o.setEstado(intFromJSON("status", data2));
                        o.setDescuento(doubleFromJSON("discount",data2));
                        o.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("final_amount",data2)));
                        o.setFechaVenta(stringFromJSON("sale_date", data2));
                        o.setIdRechazo(intFromJSON("id_rejection", data2));
                        // action_id and action_type also store the owning action on the offer by
                        // value, although the offer already sits inside that action's list.
                        o.setIdAveria(intFromJSON("action_id", data2));
                        o.setTipoAveria(intFromJSON("action_type", data2));
                        // vat_id and vat_value are public fields assigned directly, as on every
                        // item type parsed here except the dat entries.
                        o.vat_id = longFromJSON("vat_type_id", data2);
                        o.vat_value = doubleFromJSON("vat_value", data2);


                        averia.getOffers().add(o);
                    }
                }
                averia.getKits().clear();
                if(data1.has("kits")) {
                    for (JsonNode data2 : data1.get("kits")) {
                        KitTipo k;
                        k = new KitTipo();
                        k.setId(longFromJSON("id", data2));
                        k.setCodigo(stringFromJSON("code", data2));
                        k.setDescorta(stringFromJSON("description", data2));
                        Double priceReference = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("price", data2)));
                        Double priceReference_Offer = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("offer_price", data2)));
                        k.setPvp(priceReference);
                        k.setPvpOferta(priceReference_Offer);
                        k.setUnidades(intFromJSON("units", data2));
                        k.setTipo(intFromJSON("type", data2));
                        k.setEstado(intFromJSON("status", data2));
                        k.setDescuento(doubleFromJSON("discount", data2));
                        k.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("final_amount", data2)));
                        k.setFechaVenta(stringFromJSON("sale_date", data2));
                        k.setIdRechazo(intFromJSON("id_rejection", data2));
                        k.setIdAveria(intFromJSON("action_id", data2));
                        k.setTipoAveria(intFromJSON("action_type", data2));
                        // editable_price and from_file are read only for kits, and in both
                        // branches.
                        k.setEditablePrice(intFromJSON("editable_price", data2));
                        k.from_file = intFromJSON("from_file", data2);
                        k.setTax_value(doubleFromJSON("tax_value", data2));
                        k.vat_id = longFromJSON("vat_type_id", data2);
                        k.vat_value = doubleFromJSON("vat_value", data2);
                        averia.getKits().add(k);
                    }
                }
                averia.getKitsManual().clear();
                if(data1.has("kits_manual")) {
                    for (JsonNode data2 : data1.get("kits_manual")) {
                        KitManual km = new KitManual();
                        km.setId(longFromJSON("id", data2));
                        km.setDescripcion(stringFromJSON("description", data2));
                        // labours_price and spareparts_price are each read twice: once through
                        // Utils.getTaxPrice for PvpMat and PvpRef, and once raw for the NoTax
                        // setters. The flat branch reads pvp_mat and pvp_ref instead and sets no
                        // NoTax values.
                        km.setPvpMat(Utils.getTaxPrice(doubleFromJSON("labours_price", data2)));
                        km.setPvpRef(Utils.getTaxPrice(doubleFromJSON("spareparts_price", data2)));
                        km.setPvpMatNoTax(doubleFromJSON("labours_price", data2));
                        km.setPvpRefNoTax(doubleFromJSON("spareparts_price", data2));
                        km.setEstado(intFromJSON("status", data2));
                        km.setDescuento(doubleFromJSON("discount", data2));
                        km.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("final_amount", data2)));
                        km.setFechaVenta(stringFromJSON("sale_date", data2));
                        km.setIdRechazo(intFromJSON("id_rejection", data2));
                        // action_id is read as a long here, while offers and kits read it with
                        // intFromJSON.
                        km.setIdAveria(longFromJSON("action_id", data2));
                        km.setTipoAveria(intFromJSON("action_type", data2));
                        km.setTax_value(doubleFromJSON("tax_value", data2));
                        km.vat_id = longFromJSON("vat_type_id", data2);
                        km.vat_value = doubleFromJSON("vat_value", data2);
                        km.getSpareparts().clear();
                        if(data2.has("spareparts")){
                            for (JsonNode dataItem : data2.get("spareparts")) {
                                PartBase p = new PartBase();
                                // Spare parts and labours share PartBase and differ only in type:
                                // 1 for spare parts, 0 for labours. units is read as a double
                                // here, while offers, kits and tyres read units as int.
                                p.setType((short) 1);
                                p.setId(intFromJSON("id", dataItem));
                                p.setCode(stringFromJSON("code",dataItem));
                                p.setDescription(stringFromJSON("description",dataItem));
                                // price is read twice, once through Utils.getTaxPrice for the
                                // price and once unchanged for the no-tax price.
                                p.setPrice(Utils.getTaxPrice(doubleFromJSON("price",dataItem)));
                                p.setNoTaxPrice(doubleFromJSON("price",dataItem));
                                p.setUnits(doubleFromJSON("units",dataItem));
                                p.setImporterId(intFromJSON("importer_id",dataItem));
                                p.setBrandId(intFromJSON("brand_id",dataItem));
                                p.setWfId(intFromJSON("wf_id",dataItem));
                                p.setMotorcode(stringFromJSON("motorcode",dataItem));
                                p.setModelcode(stringFromJSON("modelcode",dataItem));
                                // branch_id is what fills companyId.
                                p.setCompanyId(intFromJSON("branch_id",dataItem));
                                p.setStock(doubleFromJSON("stock",dataItem));
                                p.vat_id = longFromJSON("vat_type_id", dataItem);
                                p.vat_value = doubleFromJSON("vat_value", dataItem);
                                km.getSpareparts().add(p);
                            }
                        }
                        km.getLabours().clear();
                        if(data2.has("labours")){
                            for (JsonNode dataItem : data2.get("labours")) {
                                PartBase p = new PartBase();
                                // Same fields as the spare-part loop above; only the type differs
                                // (0).
                                p.setType((short) 0);
                                p.setId(intFromJSON("id", dataItem));
                                p.setCode(stringFromJSON("code",dataItem));
                                p.setDescription(stringFromJSON("description",dataItem));
                                p.setPrice(Utils.getTaxPrice(doubleFromJSON("price",dataItem)));
                                p.setNoTaxPrice(doubleFromJSON("price",dataItem));
                                p.setUnits(doubleFromJSON("units",dataItem));
                                p.setImporterId(intFromJSON("importer_id",dataItem));
                                p.setBrandId(intFromJSON("brand_id",dataItem));
                                p.setWfId(intFromJSON("wf_id",dataItem));
                                p.setMotorcode(stringFromJSON("motorcode",dataItem));
                                p.setModelcode(stringFromJSON("modelcode",dataItem));
                                p.setCompanyId(intFromJSON("branch_id",dataItem));
                                p.setStock(doubleFromJSON("stock",dataItem));
                                p.vat_id = longFromJSON("vat_type_id", dataItem);
                                p.vat_value = doubleFromJSON("vat_value", dataItem);

                                km.getLabours().add(p);
                            }
                        }
                        averia.getKitsManual().add(km);
                    }
                }
                // Tyres use English keys in both branches, so this loop matches the flat tyre loop
                // field for field.
                averia.getTyres().clear();
                if(data1.has("tyres")) {
                    for (JsonNode data2 : data1.get("tyres")) {
                        Tyre t = new Tyre();
                        t.setId(longFromJSON("id", data2));
                        t.setReference(stringFromJSON("reference", data2));
                        t.setComercialName(stringFromJSON("comercial_name", data2));
                        t.setUnits(intFromJSON("units", data2));
                        t.setPrice(Utils.getTaxPrice(doubleFromJSON("price", data2)));
                        t.setOfferPrice(Utils.getTaxPrice(doubleFromJSON("offer_price", data2)));
                        t.setStatus(intFromJSON("status", data2));
                        t.setDiscount(doubleFromJSON("discount", data2));
                        t.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", data2)));
                        t.setSaleDate(stringFromJSON("sale_date", data2));
                        t.setIdRejection(intFromJSON("id_rejection", data2));
                        t.setActionId(intFromJSON("action_id", data2));
                        t.setActionType(intFromJSON("action_type", data2));
                        t.setTax_value(doubleFromJSON("tax_value", data2));
                        t.vat_id = longFromJSON("vat_type_id", data2);
                        t.vat_value = doubleFromJSON("vat_value", data2);
                        averia.getTyres().add(t);
                    }
                }
                // gt_estimate sets a single WFGT on the action instead of filling a list. With
                // several entries, each setWFGT call replaces the previous one, so the last entry
                // is kept. Only this branch reads paint_price.
                if(data1.has("gt_estimate")) {
                    for (JsonNode data2 : data1.get("gt_estimate")) {
                        WFGT w = new WFGT();
                        w.setId(longFromJSON("id", data2));
                        w.setDescription(stringFromJSON("description", data2));
                        w.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", data2)));
                        w.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", data2)));
                        w.setPaintPrice(Utils.getTaxPrice(doubleFromJSON("paint_price",data2)));
                        w.setStatus(intFromJSON("status", data2));
                        w.setDiscount(doubleFromJSON("discount", data2));
                        w.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", data2)));
                        w.setSaleDate(stringFromJSON("sale_date", data2));
                        w.setIdRejection(intFromJSON("id_rejection", data2));
                        w.setActionId(intFromJSON("action_id", data2));
                        w.setActionType(intFromJSON("action_type", data2));
                        w.setTax_value(doubleFromJSON("tax_value", data2));
                        w.vat_id = longFromJSON("vat_type_id", data2);
                        w.vat_value = doubleFromJSON("vat_value", data2);
                        averia.setWFGT(w);
                    }
                }
                // Per-action campaigns keep the Spanish keys of the top-level campaigns but add
                // ref_id and action_type from action_id and action_type; no code is read.
                averia.campaigns.clear();
                if(data1.has("campanas")) {
                    for (JsonNode data2 : data1.get("campanas")) {
                        Campana c = new Campana();
                        c.setId(longFromJSON("id", data2));
                        c.setCampana(stringFromJSON("campana", data2));
                        c.setEstado(intFromJSON("estado", data2));
                        c.setDescuento(doubleFromJSON("descuento", data2));
                        c.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("importe_final", data2)));
                        c.setFechaVenta(stringFromJSON("fecha_venta", data2));
                        c.setIdRechazo(intFromJSON("id_rechazo", data2));
                        c.ref_id=intFromJSON("action_id", data2);
                        c.action_type=intFromJSON("action_type", data2);
                        averia.campaigns.add(c);
                    }
                }
                // Each Averia is added only after all of its child collections are built.
                this.actions.add(averia);
            }
        }
        }
        else {

            // Flat shape: offers use Spanish keys and go into ofertes, which was already cleared
            // above the mode branch.
            if (result.has("ofertas")) {
                for (JsonNode data1 : result.get("ofertas")) {
                    Oferta o;
                    Long id = longFromJSON("id", data1);
                    String codigo = stringFromJSON("codigo", data1);
                    String descorta = stringFromJSON("des_corta", data1);
                    String deslarga = stringFromJSON("des_larga", data1);
                    Double priceReference = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("pvp", data1)));
                    Double priceReference_Offer = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("pvp_oferta", data1)));
                    String fecultimaactu = stringFromJSON("fecultimaactu", data1);
                    Integer id_oferta = intFromJSON("id_oferta", data1);
                    Integer unidades = intFromJSON("unidades", data1);
                    Long importador = longFromJSON("importador", data1);

                    o = new Oferta(id, codigo, descorta,deslarga, priceReference,false,"",fecultimaactu,id_oferta);
                    o.setPvpOferta(priceReference_Offer);
                    o.setUnidades(unidades);

                    o.setImportador(importador);
                    o.setEstado(intFromJSON("estado", data1));
                    o.setDescuento(doubleFromJSON("descuento", data1));
                    o.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("importe_final", data1)));
                    o.setFechaVenta(stringFromJSON("fecha_venta", data1));
                    o.setIdRechazo(intFromJSON("id_rechazo", data1));
                    o.setIdAveria(intFromJSON("id_averia", data1));
                    o.setTipoAveria(intFromJSON("tipo_averia", data1));
                    o.vat_id = longFromJSON("vat_type_id", data1);
                    o.vat_value = doubleFromJSON("vat_value", data1);
                    getOfertes().add(o);
                }
            }
            // Flat kits use the Spanish key set (codigo, des_corta, pvp, tipo, id_averia) but keep
            // the English editable_price, from_file and tax_value keys.
            getKits().clear();
            if (result.has("kits")) {
                for (JsonNode data1 : result.get("kits")) {
                    KitTipo k;
                    k = new KitTipo();
                    k.setId(longFromJSON("id", data1));
                    k.setCodigo(stringFromJSON("codigo", data1));
                    k.setDescorta(stringFromJSON("des_corta", data1));
                    Double priceReference = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("pvp", data1)));
                    Double priceReference_Offer = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("pvp_oferta", data1)));
                    k.setPvp(priceReference);
                    k.setPvpOferta(priceReference_Offer);
                    k.setUnidades(intFromJSON("unidades", data1));
                    k.setTipo(intFromJSON("tipo", data1));
                    k.setEstado(intFromJSON("estado", data1));
                    k.setDescuento(doubleFromJSON("descuento", data1));
                    k.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("importe_final", data1)));
                    k.setFechaVenta(stringFromJSON("fecha_venta", data1));
                    k.setIdRechazo(intFromJSON("id_rechazo", data1));
                    k.setIdAveria(intFromJSON("id_averia", data1));
                    k.setTipoAveria(intFromJSON("tipo_averia", data1));
                    k.setEditablePrice(intFromJSON("editable_price", data1));
                    k.from_file = intFromJSON("from_file", data1);
                    k.setTax_value(doubleFromJSON("tax_value", data1));
                    k.vat_id = longFromJSON("vat_type_id", data1);
                    k.vat_value = doubleFromJSON("vat_value", data1);
                    getKits().add(k);
                }
            }
            // Flat manual kits read pvp_mat and pvp_ref and set only the tax-applied prices. Their
            // nested spareparts and labours use the same English keys as in the action-grouped
            // branch.
            getKitsManuals().clear();
            if (result.has("kits_manual")) {
                for (JsonNode data1 : result.get("kits_manual")) {
                    KitManual km = new KitManual();
                    km.setId(longFromJSON("id", data1));
                    km.setDescripcion(stringFromJSON("descripcion", data1));
                    km.setPvpMat(Utils.getTaxPrice(doubleFromJSON("pvp_mat", data1)));
                    km.setPvpRef(Utils.getTaxPrice(doubleFromJSON("pvp_ref", data1)));
                    km.setEstado(intFromJSON("estado", data1));
                    km.setDescuento(doubleFromJSON("descuento", data1));
                    km.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("importe_final", data1)));
                    km.setFechaVenta(stringFromJSON("fecha_venta", data1));
                    km.setIdRechazo(intFromJSON("id_rechazo", data1));
                    km.setIdAveria(longFromJSON("id_averia", data1));
                    km.setTipoAveria(intFromJSON("tipo_averia", data1));
                    km.setTax_value(doubleFromJSON("tax_value", data1));
                    km.vat_id = longFromJSON("vat_type_id", data1);
                    km.vat_value = doubleFromJSON("vat_value", data1);

                    km.getSpareparts().clear();

                    if(data1.has("spareparts")){

                        for (JsonNode dataItem : data1.get("spareparts")) {
                            PartBase p = new PartBase();
                            // Type 1 marks a spare part, matching the action-grouped branch.
                            p.setType((short) 1);
                            p.setId(intFromJSON("id", dataItem));
                            p.setCode(stringFromJSON("code",dataItem));
                            p.setDescription(stringFromJSON("description",dataItem));
                            p.setPrice(Utils.getTaxPrice(doubleFromJSON("price",dataItem)));
                            p.setNoTaxPrice(doubleFromJSON("price",dataItem));
                            p.setUnits(doubleFromJSON("units",dataItem));
                            p.setImporterId(intFromJSON("importer_id",dataItem));
                            p.setBrandId(intFromJSON("brand_id",dataItem));
                            p.setWfId(intFromJSON("wf_id",dataItem));
                            p.setMotorcode(stringFromJSON("motorcode",dataItem));
                            p.setModelcode(stringFromJSON("modelcode",dataItem));
                            p.setCompanyId(intFromJSON("branch_id",dataItem));
                            p.setStock(doubleFromJSON("stock",dataItem));

                            p.vat_id = longFromJSON("vat_type_id", dataItem);
                            p.vat_value = doubleFromJSON("vat_value", dataItem);
                            km.getSpareparts().add(p);
                        }
                    }

                    km.getLabours().clear();
                    if(data1.has("labours")){

                        for (JsonNode dataItem : data1.get("labours")) {
                            PartBase p = new PartBase();
                            // Type 0 marks a labour line, matching the action-grouped branch.
                            p.setType((short) 0);
                            p.setId(intFromJSON("id", dataItem));
                            p.setCode(stringFromJSON("code",dataItem));
                            p.setDescription(stringFromJSON("description",dataItem));
                            p.setPrice(Utils.getTaxPrice(doubleFromJSON("price",dataItem)));
                            p.setNoTaxPrice(doubleFromJSON("price",dataItem));
                            p.setUnits(doubleFromJSON("units",dataItem));
                            p.setImporterId(intFromJSON("importer_id",dataItem));
                            p.setBrandId(intFromJSON("brand_id",dataItem));
                            p.setWfId(intFromJSON("wf_id",dataItem));
                            p.setMotorcode(stringFromJSON("motorcode",dataItem));
                            p.setModelcode(stringFromJSON("modelcode",dataItem));
                            p.setCompanyId(intFromJSON("branch_id",dataItem));
                            p.setStock(doubleFromJSON("stock",dataItem));

                            p.vat_id = longFromJSON("vat_type_id", dataItem);
                            p.vat_value = doubleFromJSON("vat_value", dataItem);
                            km.getLabours().add(p);
                        }
                    }

                    getKitsManuals().add(km);
                }
            }
            // Flat tyres read the action link from action_id and action_type, not from id_averia
            // and tipo_averia as flat offers and kits do.
            getTyres().clear();
            if (result.has("tyres")) {
                for (JsonNode data1 : result.get("tyres")) {
                    Tyre t = new Tyre();
                    t.setId(longFromJSON("id", data1));
                    t.setReference(stringFromJSON("reference", data1));
                    t.setComercialName(stringFromJSON("comercial_name", data1));
                    t.setUnits(intFromJSON("units", data1));
                    t.setPrice(Utils.getTaxPrice(doubleFromJSON("price", data1)));
                    t.setOfferPrice(Utils.getTaxPrice(doubleFromJSON("offer_price", data1)));
                    t.setStatus(intFromJSON("status", data1));
                    t.setDiscount(doubleFromJSON("discount", data1));
                    t.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", data1)));
                    t.setSaleDate(stringFromJSON("sale_date", data1));
                    t.setIdRejection(intFromJSON("id_rejection", data1));
                    t.setActionId(intFromJSON("action_id", data1));
                    t.setActionType(intFromJSON("action_type", data1));
                    t.setTax_value(doubleFromJSON("tax_value", data1));
                    t.vat_id = longFromJSON("vat_type_id", data1);
                    t.vat_value = doubleFromJSON("vat_value", data1);
                    getTyres().add(t);
                }
            }

            // Flat GT estimates are appended to wfgts without a clear. Action id and type come
            // from id_averia and tipo_averia, and no paint_price is read.
            if (result.has("gt_estimate")) {
                for (JsonNode data1 : result.get("gt_estimate")) {
                    WFGT w = new WFGT();
                    w.setId(longFromJSON("id", data1));
                    w.setDescription(stringFromJSON("description", data1));
                    w.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", data1)));
                    w.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", data1)));
                    w.setStatus(intFromJSON("status", data1));
                    w.setDiscount(doubleFromJSON("discount", data1));
                    w.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", data1)));
                    w.setSaleDate(stringFromJSON("sale_date", data1));
                    w.setIdRejection(intFromJSON("id_rejection", data1));
                    w.setActionId(intFromJSON("id_averia", data1));
                    w.setActionType(intFromJSON("tipo_averia", data1));
                    w.setTax_value(doubleFromJSON("tax_value", data1));
                    w.vat_id = longFromJSON("vat_type_id", data1);
                    w.vat_value = doubleFromJSON("vat_value", data1);
                    getWFGT().add(w);
                }
            }
            // dat entries read no tax_value, vat_type_id or vat_value. They are appended to dats
            // without clearing it first.
            if (result.has("dat")) {
                for (JsonNode data1 : result.get("dat")) {
                    WFDATIberica w = new WFDATIberica();
                    w.setId(longFromJSON("id", data1));
                    w.setDescription(stringFromJSON("description", data1));
                    w.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", data1)));
                    w.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", data1)));
                    w.setStatus(intFromJSON("status", data1));
                    w.setDiscount(doubleFromJSON("discount", data1));
                    w.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", data1)));
                    w.setSaleDate(stringFromJSON("sale_date", data1));
                    w.setIdRejection(intFromJSON("id_rejection", data1));
                    w.setActionId(intFromJSON("id_averia", data1));
                    w.setActionType(intFromJSON("tipo_averia", data1));

                    this.dats.add(w);
                }
            }
        }

        // There is no false return: a missing optional key only leaves its list empty or
        // unchanged.
        return true;
    }

    /**
     * Name of the remote call this handler answers, supplied to SyncHandler through this override.
     */
    @Override
    protected String getMethod() {
        return "getDatosNegociacion";
    }

    /**
     * Getters return the live lists, not copies, so a caller that changes them changes what this
     * handler holds and what the next parse clears.
     */
    public ArrayList<Campana> getCampanas() {
        return campanas;
    }

    /**
     * Setters swap in a new list; later parses clear and refill the new list, not the one it
     * replaced.
     */
    public void setCampanas(ArrayList<Campana> campanas) {
        this.campanas = campanas;
    }

    public ArrayList<Oferta> getOfertes() {
        return ofertes;
    }

    public void setOfertes(ArrayList<Oferta> ofertes) {
        this.ofertes = ofertes;
    }

    public ArrayList<KitTipo> getKits() {
        return kits;
    }

    public void setKits(ArrayList<KitTipo> kits) {
        this.kits = kits;
    }

    public ArrayList<KitManual> getKitsManuals() {
        return kitsmanuals;
    }

    public void setKitsManuals(ArrayList<KitManual> kitsmanuals) {
        this.kitsmanuals = kitsmanuals;
    }

    public ArrayList<Tyre> getTyres() {
        return tyres;
    }

    public void setTyres(ArrayList<Tyre> tyres) {
        this.tyres = tyres;
    }

    /**
     * This holds the flat list of GT estimates; in the action-grouped shape each Averia instead
     * keeps a single WFGT.
     */
    public ArrayList<WFGT> getWFGT() {
        return wfgts;
    }

    public void setWFGT(ArrayList<WFGT> wfgts) {
        this.wfgts = wfgts;
    }

    public int getFleet() {
        return fleet;
    }

    public void setFleet(int fleet) {
        this.fleet = fleet;
    }

    /**
     * A Long, so it is null if setId was never called, and fillRequestParams sends it as it
     * stands.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * True after any parse whose reply contained wf_tax.
     */
    public Boolean getExist_tax() {
        return Exist_Tax;
    }

    /**
     * fix_value from the latest wf_tax, or 0.0 before any.
     */
    public Double getFixe_tax() {
        return Fixe_tax;
    }

    public Double getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(Double total_tax) {
        this.total_tax = total_tax;
    }

    public Double getMax_value() {
        return max_value;
    }

    public void setMax_value(Double max_value) {
        this.max_value = max_value;
    }

    /**
     * Returns the object processJSON updates in place; after setWorkfileDiscount, later parses
     * write into the replacement instead.
     */
    public WFDiscount getWorkfileDiscount(){
 return this.workfileDiscount;
    }

    public void setWorkfileDiscount(WFDiscount workfileDiscount){
this.workfileDiscount=workfileDiscount;
    }



}
