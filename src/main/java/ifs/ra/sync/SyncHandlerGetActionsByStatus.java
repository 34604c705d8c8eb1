/*
 * Sends a GET_ACTIONS_BY_STATUS request for one id and turns the reply into a list of Averia
 * objects. Each Averia carries its offers, kits, manual kits, tyres, estimates, campaigns, users
 * and warehouse requests. setId must be called before fillRequestParams, because that method
 * copies the id into the request. processJSON then rebuilds the public actions list from the
 * result object. It also updates three reparation tracking fields, each only when its key is
 * present.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.User;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.WarehouseRequest;

import java.util.ArrayList;

/**
 * Request and response handler for one operation. Callers read the parsed data from its public
 * fields after processJSON returns, not from a return value.
 */
public class SyncHandlerGetActionsByStatus extends SyncHandler {
    /**
     * Only passes the context and delegate to SyncHandler. No field of this class is set here, so
     * id stays null and fleet stays 0 until their setters are called.
     */
    public SyncHandlerGetActionsByStatus(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    private int fleet;
    /**
     * A boxed Long, so it is null until setId is called. fillRequestParams writes whatever it
     * holds into the request's id field.
     */
    private Long id;

    /**
     * Returns the same fixed method name for every request of this handler. The specific operation
     * travels separately, as the operation field added in fillRequestParams.
     */
    @Override
    protected String getMethod() {
        return "Extension";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode) {
        // Runs first so the base class can add its fields to rootNode. ObjectNode.put replaces an
        // existing key, so the operation and id written below win over any same-named keys the
        // base may have added.
        super.fillRequestParams(mapper, rootNode);

        rootNode.put("operation", "GET_ACTIONS_BY_STATUS");
        // Sends the id given to setId. Call setId before the request parameters are built, or the
        // request carries the initial null.
        rootNode.put("id", getId());
    }

    /**
     * Replaced on every processJSON call: cleared first, then filled with one Averia per element
     * of result.actions, in the order the server sent them.
     */
    public ArrayList<Averia> actions = new ArrayList<Averia>();
    /**
     * Stays null until a response contains result.tracking_end_time. After that it keeps the last
     * value read, because a later response without the key does not reset it.
     */
    public Double reparation_tracking_end_time = null;
    /**
     * Overwritten only when result.last_tracking_id is present. Otherwise it keeps 0 or the value
     * from an earlier response.
     */
    public long reparation_last_tracking_id = 0;
    /**
     * Like the other reparation fields, it is overwritten only when the key is present, so stale
     * totals can survive a response that omits it.
     */
    public double reparation_total_tracking_time = 0;

    /**
     * Walks the result object once, building each Averia and its child collections in place before
     * adding it to actions. The method returns true whenever it reaches the end; it has no other
     * return path.
     */
    @Override
    protected boolean processJSON(JsonNode rootNode) {

        // The response must contain a result object. The has() checks that follow are called on
        // this node directly.
        JsonNode node = rootNode.get("result");
        if (node.has("last_tracking_id")) {
            reparation_last_tracking_id = longFromJSON("last_tracking_id", node);
        }

        if (node.has("tracking_end_time")) {
            // Read with doubleFromJSONNull and a default of 0, unlike the other two fields, which
            // use doubleFromJSON. This is the only one of the three fields declared as a nullable
            // Double.
            reparation_tracking_end_time = doubleFromJSONNull("tracking_end_time", node, 0);
        }

        if (node.has("total_tracking_time")) {
            reparation_total_tracking_time = doubleFromJSON("total_tracking_time", node);
        }

        // Clears before the has() check, so a response without an actions key still leaves the
        // list empty rather than holding the previous result.
        actions.clear();
        if (node.has("actions")) {
            JsonNode nodeActions = node.get("actions");
            // Each action element yields a fresh Averia, so child lists start from whatever the
            // Averia constructor provides. The clear() calls below act on those new lists.
            for (JsonNode nodeAction : nodeActions) {
                Averia ai = new Averia();

                // These scalar fields are read unconditionally, whether or not the key exists. The
                // guarded reads further down keep the Averia default when their key is absent.
                ai.setId(longFromJSON("id", nodeAction));
                ai.setAveria(stringFromJSON("description", nodeAction));
                ai.setTipo(intFromJSON("type", nodeAction));
                ai.status = intFromJSON("status", nodeAction);
                // Per-action end time uses the same null-aware read and default of 0 as the
                // top-level value.
                ai.tracking_end_time = doubleFromJSONNull("tracking_end_time", nodeAction, 0);
                ai.last_tracking_id = longFromJSON("last_tracking_id", nodeAction);
                ai.setWorkshop_id(intFromJSON("workshop_id", nodeAction));

                if(nodeAction.has("total_tracking_time")) {
                    // Totals at or below 0.01599 are stored as 0, and anything above is kept as
                    // sent. For example, 0.01 becomes 0 and 0.5 stays 0.5. When the key is
                    // missing, the field keeps its Averia default instead of being zeroed.
                    if (doubleFromJSON("total_tracking_time", nodeAction) > 0.01599) {
                        ai.total_tracking_time = doubleFromJSON("total_tracking_time", nodeAction);
                    } else {
                        ai.total_tracking_time = 0;
                    }
                }

                // Only the value 1 counts as true; 0, 2 or any other integer gives false.
                ai.setHasMedia((intFromJSON("has_media", nodeAction) == 1));

                // Optional: without the key, media_elements keeps the Averia default even if
                // has_media is 1.
                if (nodeAction.has("media_elements")) {
                    ai.media_elements = intFromJSON("media_elements", nodeAction);
                }

                // Same rule as has_media: exactly 1 means true.
                ai.setHasComment((intFromJSON("has_comment", nodeAction) == 1));
                // The int is narrowed to short, so a value outside the short range wraps. For
                // example, 40000 becomes -25536.
                ai.from_ra = (short) intFromJSON("from_ra", nodeAction);
                ai.ref_id = intFromJSON("ref_id", nodeAction);
                ai.action_base_id = longFromJSON("action_base_id", nodeAction);
                ai.importer_id = longFromJSON("importer_id", nodeAction);
                ai.section_id = longFromJSON("section_id", nodeAction);

                if (nodeAction.has("total_operation_time")) {
                    ai.total_operation_time = doubleFromJSON("total_operation_time", nodeAction);
                }

                if (nodeAction.has("tracking_started")) {
                    ai.tracking_started = stringFromJSON("tracking_started", nodeAction);
                }

                if (nodeAction.has("total_planned_time")) {
                    ai.total_planned_time = doubleFromJSON("total_planned_time", nodeAction);
                }

                // A from_id of 0 falls back to ref_id. For example, from_id 0 with ref_id 42
                // stores 42, while from_id 7 stores 7. The second longFromJSON call re-reads the
                // same key.
                if (longFromJSON("from_id", nodeAction) == 0) {
                    ai.from_id = ai.ref_id;
                } else {
                    ai.from_id = longFromJSON("from_id", nodeAction);
                }

                if (nodeAction.has("source")) {
                    // Also narrowed to short, so the same wrap applies as for from_ra. Without the
                    // key, source keeps its default.
                    ai.source = (short) intFromJSON("source", nodeAction);
                }

                // OFERTAS
                ai.getOffers().clear();
                // Each element of offers becomes one Oferta, added in array order to this action's
                // offer list.
                if (nodeAction.has("offers")) {
                    JsonNode nodeOffers = nodeAction.get("offers");
                    for (JsonNode nodeOffer : nodeOffers) {
                        Long id = longFromJSON("id", nodeOffer);
                        String codigoArticulo = stringFromJSON("code", nodeOffer);
                        String descArticulo = stringFromJSON("description", nodeOffer);
                        String des_larga = stringFromJSON("des_larga", nodeOffer);
                        // Both prices arrive through stringFromJSON and are converted by
                        // Utils.parseDouble, unlike kit-manual and part prices, which are read
                        // with doubleFromJSON.
                        Double pvp = Utils.parseDouble(stringFromJSON("price", nodeOffer));
                        Double pvpOferta = Utils.parseDouble(stringFromJSON("offer_price", nodeOffer));
                        String fecha_valida = stringFromJSON("date", nodeOffer);
                        Integer offer_id = intFromJSON("offer_id", nodeOffer);
                        int unidades = intFromJSON("units", nodeOffer);
                        long importador = longFromJSON("importer_id", nodeOffer);

                        // Every Oferta built here gets false for this flag and an empty string as
                        // the seventh constructor argument. Neither value is read from the JSON.
                        Boolean aplicaTaller = false;

                        // Only the constructor arguments are set at creation. Status, discount,
                        // final amount, sale date, rejection, action link and VAT are applied
                        // afterwards through setters and fields.
                        Oferta oferta = new Oferta(id, codigoArticulo, descArticulo, des_larga, pvp, aplicaTaller, "", fecha_valida, offer_id);

                        oferta.setPvpOferta(pvpOferta);
                        oferta.setUnidades(unidades);
                        oferta.setImportador(importador);
                        oferta.setEstado(intFromJSON("status", nodeOffer));
                        oferta.setDescuento(doubleFromJSON("discount", nodeOffer));
                        oferta.setImporteFinal(doubleFromJSON("final_amount", nodeOffer));
                        oferta.setFechaVenta(stringFromJSON("sale_date", nodeOffer));
                        oferta.setIdRechazo(intFromJSON("id_rejection", nodeOffer));
                        oferta.setIdAveria(intFromJSON("action_id", nodeOffer));
                        oferta.setTipoAveria(intFromJSON("action_type", nodeOffer));
                        // The VAT type is read from the vat_type_id key and the rate from
                        // vat_value. Kits, manual kits, tyres and kit-manual parts read the same
                        // two keys.
                        oferta.vat_id = longFromJSON("vat_type_id", nodeOffer);
                        oferta.vat_value = doubleFromJSON("vat_value", nodeOffer);
                        ai.getOffers().add(oferta);
                    }
                }

                // KITS
                ai.getKits().clear();
                // Each element of kits becomes one KitTipo, added in array order.
                if (nodeAction.has("kits")) {
                    JsonNode nodeKits = nodeAction.get("kits");
                    for (JsonNode nodeKit : nodeKits) {
                        KitTipo k = new KitTipo();

                        // The element's own id goes to wf_kit_id, while kit_id goes through setId,
                        // so the kit keeps two separate identifiers.
                        k.wf_kit_id = longFromJSON("id", nodeKit);

                        k.setId(longFromJSON("kit_id", nodeKit));
                        k.setImportador(intFromJSON("importer_id", nodeKit));
                        k.setCodigo(stringFromJSON("code", nodeKit));
                        k.setDescorta(stringFromJSON("description", nodeKit));

                        // Prices are parsed from strings with Utils.parseDouble, the same way as
                        // for offers.
                        Double pvp = Utils.parseDouble(stringFromJSON("price", nodeKit));
                        Double pvpOferta = Utils.parseDouble(stringFromJSON("offer_price", nodeKit));

                        k.setPvp(pvp);
                        k.setPvpOferta(pvpOferta);

                        k.setUnidades(intFromJSON("units", nodeKit));

                        k.setTipo(intFromJSON("type", nodeKit));
                        k.setEstado(intFromJSON("status", nodeKit));
                        k.setDescuento(doubleFromJSON("discount", nodeKit));
                        k.setImporteFinal(doubleFromJSON("final_amount", nodeKit));
                        k.setFechaVenta(stringFromJSON("sale_date", nodeKit));
                        k.setIdRechazo(intFromJSON("id_rejection", nodeKit));
                        k.setIdAveria(intFromJSON("action_id", nodeKit));
                        k.setTipoAveria(intFromJSON("action_type", nodeKit));
                        // editable_price is passed on as the raw integer; no conversion to a
                        // boolean is done here.
                        k.setEditablePrice(intFromJSON("editable_price", nodeKit));

                        // from_file is likewise stored as the raw integer.
                        k.from_file = intFromJSON("from_file", nodeKit);

                        k.vat_id = longFromJSON("vat_type_id", nodeKit);
                        k.vat_value = doubleFromJSON("vat_value", nodeKit);

                        ai.getKits().add(k);
                    }
                }

                // Each kits_manual element becomes a KitManual with its own spare-part and labour
                // lists.
                ai.getKitsManual().clear();
                if (nodeAction.has("kits_manual")) {
                    JsonNode nodeKitsManual = nodeAction.get("kits_manual");
                    for (JsonNode nodeKitManual : nodeKitsManual) {
                        KitManual km = new KitManual();

                        km.setId(longFromJSON("id", nodeKitManual));
                        km.setDescripcion(stringFromJSON("description", nodeKitManual));
                        // labours_price feeds PvpMat and spareparts_price feeds PvpRef, each
                        // passed through Utils.getTaxPrice. The two lines below store the same
                        // JSON values untouched as the NoTax variants.
                        km.setPvpMat(Utils.getTaxPrice(doubleFromJSON("labours_price",nodeKitManual)));
                        km.setPvpRef(Utils.getTaxPrice(doubleFromJSON("spareparts_price",nodeKitManual)));
                        km.setPvpMatNoTax(doubleFromJSON("labours_price",nodeKitManual));
                        km.setPvpRefNoTax(doubleFromJSON("spareparts_price",nodeKitManual));
                        km.setEstado(intFromJSON("status", nodeKitManual));
                        km.setDescuento(doubleFromJSON("discount", nodeKitManual));
                        km.setImporteFinal(doubleFromJSON("final_amount", nodeKitManual));
                        km.setFechaVenta(stringFromJSON("sale_date", nodeKitManual));
                        km.setIdRechazo(intFromJSON("id_rejection", nodeKitManual));
                        // Read as a long here, while offers, kits and tyres read action_id as an
                        // int.
                        km.setIdAveria(longFromJSON("action_id", nodeKitManual));
                        km.setTipoAveria(intFromJSON("action_type", nodeKitManual));

                        km.vat_id = longFromJSON("vat_type_id", nodeKitManual);
                        km.vat_value = doubleFromJSON("vat_value", nodeKitManual);

                        // Cleared before filling, so this kit holds only the parts listed in this
                        // element.
                        km.getSpareparts().clear();

                        if(nodeKitManual.has("spareparts")) {
                            JsonNode nodeSpareParts = nodeKitManual.get("spareparts");

                            for (JsonNode nodeSpare : nodeSpareParts) {
                                // Spare parts are marked with type 1 and labours below with type
                                // 0. Code that reads the shared PartBase lists relies on this
                                // value to tell them apart.
                                PartBase pb = new PartBase();
                                pb.setType((short) 1);
                                pb.setId(intFromJSON("id", nodeSpare));
                                pb.setCode(stringFromJSON("code", nodeSpare));
                                pb.setDescription(stringFromJSON("description", nodeSpare));
                                pb.setPrice(Utils.getTaxPrice(doubleFromJSON("price", nodeSpare)));
                                // The taxed price goes to setPrice and the raw JSON price to
                                // setNoTaxPrice. Kit-manual parts are the only parts here that
                                // keep both prices and VAT fields.
                                pb.setNoTaxPrice(doubleFromJSON("price", nodeSpare));
                                pb.setUnits(doubleFromJSON("units", nodeSpare));
                                pb.setImporterId(intFromJSON("importer_id", nodeSpare));
                                pb.setBrandId(intFromJSON("brand_id", nodeSpare));
                                pb.setWfId(intFromJSON("wf_id", nodeSpare));
                                pb.setMotorcode(stringFromJSON("motorcode", nodeSpare));
                                pb.setModelcode(stringFromJSON("modelcode", nodeSpare));
                                // The value comes from the branch_id key and is stored as the
                                // company id.
                                pb.setCompanyId(intFromJSON("branch_id", nodeSpare));
                                pb.setStock(doubleFromJSON("stock", nodeSpare));
                                pb.vat_id = longFromJSON("vat_type_id", nodeSpare);
                                pb.vat_value = doubleFromJSON("vat_value", nodeSpare);

                                km.getSpareparts().add(pb);
                            }
                        }

                        // Labour lines use the same fields as spare parts, apart from type 0.
                        km.getLabours().clear();

                        if(nodeKitManual.has("labours")) {
                            JsonNode nodeLabors = nodeKitManual.get("labours");

                            for (JsonNode nodeLabor : nodeLabors) {
                                PartBase pb = new PartBase();
                                pb.setType((short) 0);
                                pb.setId(intFromJSON("id", nodeLabor));
                                pb.setCode(stringFromJSON("code", nodeLabor));
                                pb.setDescription(stringFromJSON("description", nodeLabor));
                                pb.setPrice(Utils.getTaxPrice(doubleFromJSON("price", nodeLabor)));
                                pb.setNoTaxPrice(doubleFromJSON("price", nodeLabor));
                                pb.setUnits(doubleFromJSON("units", nodeLabor));
                                pb.setImporterId(intFromJSON("importer_id", nodeLabor));
                                pb.setBrandId(intFromJSON("brand_id", nodeLabor));
                                pb.setWfId(intFromJSON("wf_id", nodeLabor));
                                pb.setMotorcode(stringFromJSON("motorcode", nodeLabor));
                                pb.setModelcode(stringFromJSON("modelcode", nodeLabor));
                                pb.setCompanyId(intFromJSON("branch_id", nodeLabor));
                                pb.setStock(doubleFromJSON("stock", nodeLabor));
                                pb.vat_id = longFromJSON("vat_type_id", nodeLabor);
                                pb.vat_value = doubleFromJSON("vat_value", nodeLabor);

                                km.getLabours().add(pb);
                            }
                        }

                        ai.getKitsManual().add(km);
                    }
                }

                // Each tyres element becomes one Tyre, added in array order.
                ai.getTyres().clear();
                if (nodeAction.has("tyres")) {
                    JsonNode nodeTyres = nodeAction.get("tyres");
                    for (JsonNode nodeTyre : nodeTyres) {
                        Tyre t = new Tyre();

                        // The element's id goes to wf_tyre_id as an int, and tyre_id goes to setId
                        // as a long.
                        t.wf_tyre_id = intFromJSON("id", nodeTyre);
                        t.setId(longFromJSON("tyre_id", nodeTyre));
                        t.setReference(stringFromJSON("reference", nodeTyre));
                        t.setComercialName(stringFromJSON("comercial_name", nodeTyre));
                        t.setUnits(intFromJSON("units", nodeTyre));
                        t.setImporterId(longFromJSON("importer_id", nodeTyre));
                        // Tyre prices are stored exactly as read, with no Utils.getTaxPrice step,
                        // unlike part prices.
                        t.setPrice(doubleFromJSON("price", nodeTyre));
                        t.setOfferPrice(doubleFromJSON("offer_price", nodeTyre));
                        t.setStatus(intFromJSON("status", nodeTyre));
                        t.setDiscount(doubleFromJSON("discount", nodeTyre));
                        t.setFinalAmount(doubleFromJSON("final_amount", nodeTyre));
                        t.setSaleDate(stringFromJSON("sale_date", nodeTyre));
                        t.setIdRejection(intFromJSON("id_rejection", nodeTyre));
                        t.setActionId(intFromJSON("action_id", nodeTyre));
                        t.setActionType(intFromJSON("action_type", nodeTyre));

                        t.vat_id = longFromJSON("vat_type_id", nodeTyre);
                        t.vat_value = doubleFromJSON("vat_value", nodeTyre);


                        ai.getTyres().add(t);
                    }
                }


                // Not cleared beforehand. Each element replaces the action's WFGT through setWFGT,
                // so if the array holds several estimates, only the last one stays on the action.
                if (nodeAction.has("gt_estimate")) {
                    JsonNode nodeESTIMATEs = nodeAction.get("gt_estimate");
                    for (JsonNode nodeESTIMATE : nodeESTIMATEs) {
                        WFGT gt = new WFGT();

                        gt.setId(longFromJSON("id", nodeESTIMATE));
                        gt.setDescription(stringFromJSON("description", nodeESTIMATE));

                        // Three separate price totals are kept, including paint, which the DAT
                        // estimate below does not read.
                        gt.setLaboursPrice(doubleFromJSON("labours_price", nodeESTIMATE));
                        gt.setSparepartsPrice(doubleFromJSON("spareparts_price", nodeESTIMATE));
                        gt.setPaintPrice(doubleFromJSON("paint_price", nodeESTIMATE));
                        gt.setStatus(intFromJSON("status", nodeESTIMATE));
                        gt.setDiscount(doubleFromJSON("discount", nodeESTIMATE));
                        gt.setFinalAmount(doubleFromJSON("final_amount", nodeESTIMATE));
                        gt.setSaleDate(stringFromJSON("sale_date", nodeESTIMATE));
                        gt.setIdRejection(intFromJSON("id_rejection", nodeESTIMATE));
                        gt.setActionId(intFromJSON("action_id", nodeESTIMATE));
                        gt.setActionType(intFromJSON("action_type", nodeESTIMATE));

                        // SPAREPARTS
                        gt.getSpareparts().clear();
                        // Estimate parts store only the taxed price. There is no setNoTaxPrice
                        // call and no VAT fields, unlike kit-manual parts.
                        if(nodeESTIMATE.has("spareparts")) {
                            JsonNode nodeSpareParts = nodeESTIMATE.get("spareparts");

                            for (JsonNode nodeSpare : nodeSpareParts) {
                                PartBase pb = new PartBase();
                                pb.setType((short) 1);
                                pb.setId(intFromJSON("id", nodeSpare));
                                pb.setCode(stringFromJSON("code", nodeSpare));
                                pb.setDescription(stringFromJSON("description", nodeSpare));
                                pb.setPrice(Utils.getTaxPrice(doubleFromJSON("price", nodeSpare)));
                                pb.setUnits(doubleFromJSON("units", nodeSpare));
                                pb.setImporterId(intFromJSON("importer_id", nodeSpare));
                                pb.setBrandId(intFromJSON("brand_id", nodeSpare));
                                pb.setWfId(intFromJSON("wf_id", nodeSpare));
                                pb.setMotorcode(stringFromJSON("motorcode", nodeSpare));
                                pb.setModelcode(stringFromJSON("modelcode", nodeSpare));
                                pb.setCompanyId(intFromJSON("branch_id", nodeSpare));
                                pb.setStock(doubleFromJSON("stock", nodeSpare));
                                // Only the gt_estimate parts and labours read paint, narrowed to
                                // short, so a value outside the short range wraps.
                                pb.setPaint((short)intFromJSON("paint", nodeSpare));

                                gt.getSpareparts().add(pb);
                            }
                        }


                        // LABORS
                        gt.getLabours().clear();
                        if(nodeESTIMATE.has("labours")) {
                            JsonNode nodeLabors = nodeESTIMATE.get("labours");
                            for (JsonNode nodeLabor : nodeLabors) {
                                PartBase pb = new PartBase();
                                pb.setType((short) 0);
                                pb.setId(intFromJSON("id", nodeLabor));
                                pb.setCode(stringFromJSON("code", nodeLabor));
                                pb.setDescription(stringFromJSON("description", nodeLabor));
                                pb.setPrice(Utils.getTaxPrice(doubleFromJSON("price", nodeLabor)));
                                pb.setUnits(doubleFromJSON("units", nodeLabor));
                                pb.setImporterId(intFromJSON("importer_id", nodeLabor));
                                pb.setBrandId(intFromJSON("brand_id", nodeLabor));
                                pb.setWfId(intFromJSON("wf_id", nodeLabor));
                                pb.setMotorcode(stringFromJSON("motorcode", nodeLabor));
                                pb.setModelcode(stringFromJSON("modelcode", nodeLabor));
                                pb.setCompanyId(intFromJSON("branch_id", nodeLabor));
                                pb.setStock(doubleFromJSON("stock", nodeLabor));
                                pb.setPaint((short)intFromJSON("paint", nodeLabor));
                                gt.getLabours().add(pb);
                            }
                        }

                        // Assigned once per loop pass, so the last element processed is the one
                        // the action keeps.
                        ai.setWFGT(gt);
                    }
                }

                // Same structure as gt_estimate, but without paint prices or paint flags. Each
                // element overwrites wfdat, so the last element wins.
                if (nodeAction.has("dat_iberica")) {
                    JsonNode nodeDATs = nodeAction.get("dat_iberica");
                    for (JsonNode nodeDAT : nodeDATs) {
                        WFDATIberica gt = new WFDATIberica();

                        gt.setId(longFromJSON("id", nodeDAT));
                        gt.setDescription(stringFromJSON("description", nodeDAT));
                        gt.setLaboursPrice(doubleFromJSON("labours_price", nodeDAT));
                        gt.setSparepartsPrice(doubleFromJSON("spareparts_price", nodeDAT));
                        gt.setStatus(intFromJSON("status", nodeDAT));
                        gt.setDiscount(doubleFromJSON("discount", nodeDAT));
                        gt.setFinalAmount(doubleFromJSON("final_amount", nodeDAT));
                        gt.setSaleDate(stringFromJSON("sale_date", nodeDAT));
                        gt.setIdRejection(intFromJSON("id_rejection", nodeDAT));
                        gt.setActionId(intFromJSON("action_id", nodeDAT));
                        gt.setActionType(intFromJSON("action_type", nodeDAT));

                        // SPAREPARTS
                        gt.getSpareparts().clear();
                        // Parts are type 1 with taxed price only. Their fields are the same as the
                        // estimate parts, without paint.
                        if(nodeDAT.has("spareparts")) {
                            JsonNode nodeSpareParts = nodeDAT.get("spareparts");

                            for (JsonNode nodeSpare : nodeSpareParts) {
                                PartBase pb = new PartBase();
                                pb.setType((short) 1);
                                pb.setId(intFromJSON("id", nodeSpare));
                                pb.setCode(stringFromJSON("code", nodeSpare));
                                pb.setDescription(stringFromJSON("description", nodeSpare));
                                pb.setPrice(Utils.getTaxPrice(doubleFromJSON("price", nodeSpare)));
                                pb.setUnits(doubleFromJSON("units", nodeSpare));
                                pb.setImporterId(intFromJSON("importer_id", nodeSpare));
                                pb.setBrandId(intFromJSON("brand_id", nodeSpare));
                                pb.setWfId(intFromJSON("wf_id", nodeSpare));
                                pb.setMotorcode(stringFromJSON("motorcode", nodeSpare));
                                pb.setModelcode(stringFromJSON("modelcode", nodeSpare));
                                pb.setCompanyId(intFromJSON("branch_id", nodeSpare));
                                pb.setStock(doubleFromJSON("stock", nodeSpare));
                                gt.getSpareparts().add(pb);
                            }
                        }


                        // LABORS
                        gt.getLabours().clear();
                        // Labours are type 0. They are read the same way as the DAT spare parts.
                        if(nodeDAT.has("labours")) {
                            JsonNode nodeLabors = nodeDAT.get("labours");
                            for (JsonNode nodeLabor : nodeLabors) {
                                PartBase pb = new PartBase();
                                pb.setType((short) 0);
                                pb.setId(intFromJSON("id", nodeLabor));
                                pb.setCode(stringFromJSON("code", nodeLabor));
                                pb.setDescription(stringFromJSON("description", nodeLabor));
                                pb.setPrice(Utils.getTaxPrice(doubleFromJSON("price", nodeLabor)));
                                pb.setUnits(doubleFromJSON("units", nodeLabor));
                                pb.setImporterId(intFromJSON("importer_id", nodeLabor));
                                pb.setBrandId(intFromJSON("brand_id", nodeLabor));
                                pb.setWfId(intFromJSON("wf_id", nodeLabor));
                                pb.setMotorcode(stringFromJSON("motorcode", nodeLabor));
                                pb.setModelcode(stringFromJSON("modelcode", nodeLabor));
                                pb.setCompanyId(intFromJSON("branch_id", nodeLabor));
                                pb.setStock(doubleFromJSON("stock", nodeLabor));
                                gt.getLabours().add(pb);
                            }
                        }

                        // Assigned directly to the field rather than through a setter. It is
                        // replaced on every loop pass.
                        ai.wfdat = gt;
                    }
                }

                // Campaigns are appended to ai.campaigns without a clear() first. The list
                // therefore starts from the Averia constructor's state and then gains one Campana
                // per element.
                if (nodeAction.has("campaigns")) {
                    JsonNode nodeCampaigns = nodeAction.get("campaigns");
                    for (JsonNode nodeCampaign : nodeCampaigns) {
                        Campana c = new Campana();

                        c.setId(longFromJSON("id", nodeCampaign));
                        c.code = stringFromJSON("code", nodeCampaign);
                        c.setCampana(stringFromJSON("campana", nodeCampaign));

                        // Both campaign part lists are cleared before filling, so each Campana
                        // holds only what its own element lists.
                        c.spareparts.clear();
                        if(nodeCampaign.has("spareparts")) {
                            JsonNode nodeSpareParts = nodeCampaign.get("spareparts");

                            for (JsonNode nodeSpare : nodeSpareParts) {
                                PartBase pb = new PartBase();
                                pb.setType((short) 1);
                                pb.setId(intFromJSON("id", nodeSpare));
                                pb.setCode(stringFromJSON("code", nodeSpare));
                                pb.setDescription(stringFromJSON("description", nodeSpare));
                                // Campaign parts use the taxed price only and carry no VAT fields.
                                pb.setPrice(Utils.getTaxPrice(doubleFromJSON("price", nodeSpare)));
                                pb.setUnits(doubleFromJSON("units", nodeSpare));
                                pb.setImporterId(intFromJSON("importer_id", nodeSpare));
                                pb.setBrandId(intFromJSON("brand_id", nodeSpare));
                                pb.setWfId(intFromJSON("wf_id", nodeSpare));
                                pb.setMotorcode(stringFromJSON("motorcode", nodeSpare));
                                pb.setModelcode(stringFromJSON("modelcode", nodeSpare));
                                pb.setCompanyId(intFromJSON("branch_id", nodeSpare));
                                pb.setStock(doubleFromJSON("stock", nodeSpare));
                                c.spareparts.add(pb);
                            }
                        }

                        c.labours.clear();
                        if(nodeCampaign.has("labours")) {
                            JsonNode nodeLabors = nodeCampaign.get("labours");
                            for (JsonNode nodeLabor : nodeLabors) {
                                PartBase pb = new PartBase();
                                // Type 0 marks labour lines, the same as in the other part lists.
                                pb.setType((short) 0);
                                pb.setId(intFromJSON("id", nodeLabor));
                                pb.setCode(stringFromJSON("code", nodeLabor));
                                pb.setDescription(stringFromJSON("description", nodeLabor));
                                pb.setPrice(Utils.getTaxPrice(doubleFromJSON("price", nodeLabor)));
                                pb.setUnits(doubleFromJSON("units", nodeLabor));
                                pb.setImporterId(intFromJSON("importer_id", nodeLabor));
                                pb.setBrandId(intFromJSON("brand_id", nodeLabor));
                                pb.setWfId(intFromJSON("wf_id", nodeLabor));
                                pb.setMotorcode(stringFromJSON("motorcode", nodeLabor));
                                pb.setModelcode(stringFromJSON("modelcode", nodeLabor));
                                pb.setCompanyId(intFromJSON("branch_id", nodeLabor));
                                pb.setStock(doubleFromJSON("stock", nodeLabor));

                                c.labours.add(pb);
                            }
                        }

                        // Appended in array order, so campaign order follows the response.
                        ai.campaigns.add(c);
                    }
                }

                // Users are appended without clearing ai.users first. Each one gets only id and
                // full name from the JSON.
                if (nodeAction.has("users")) {
                    JsonNode nodeUsers = nodeAction.get("users");
                    for (JsonNode nodeUser : nodeUsers) {
                        // The last two constructor arguments are fixed at false and an empty
                        // string for every user built here.
                        User u = new User(longFromJSON("id", nodeUser), stringFromJSON("full_name", nodeUser), false, "");
                        ai.users.add(u);
                    }
                }

                // Cleared before filling, then one WarehouseRequest per element is added in array
                // order.
                ai.warehouse_requests.clear();
                if(nodeAction.has("warehouse_requests")) {
                    JsonNode nodeWhRequests = nodeAction.get("warehouse_requests");
                    for (JsonNode nodeWhRequest : nodeWhRequests) {
                        WarehouseRequest wr = new WarehouseRequest();

                        wr.setId(longFromJSON("id", nodeWhRequest));
                        // created is read as a long and passed on unchanged; no date conversion is
                        // done here.
                        wr.setCreated(longFromJSON("created", nodeWhRequest));
                        wr.setDescription(stringFromJSON("description", nodeWhRequest));
                        wr.setWorkfile_id(longFromJSON("workfile_id", nodeWhRequest));
                        wr.setAction_id(longFromJSON("action_id", nodeWhRequest));
                        wr.setSparepart_id(longFromJSON("sparepart_id", nodeWhRequest));
                        wr.setImporter_id(longFromJSON("importer_id", nodeWhRequest));
                        // status is narrowed to short, so a value outside the short range wraps.
                        wr.setStatus((short) intFromJSON("status", nodeWhRequest));

                        ai.warehouse_requests.add(wr);
                    }
                }


                // The action is added only after all its child collections are filled, so readers
                // of actions never see a partly built Averia from this pass.
                actions.add(ai);
            }
        }

        // True is returned even when result has no actions key. In that case actions is simply
        // left empty.
        return true;
    }

    /**
     * Only stored and returned: neither fillRequestParams nor processJSON reads fleet.
     */
    public int getFleet() {
        return fleet;
    }

    public void setFleet(int fleet) {
        this.fleet = fleet;
    }

    /**
     * Returns the boxed value, which is null when setId was never called.
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the id that fillRequestParams sends. It must be called before the request is built to
     * take effect.
     */
    public void setId(Long id) {
        this.id = id;
    }
}
