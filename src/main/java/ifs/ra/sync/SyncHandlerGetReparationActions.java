/*
 * Builds a GET_REPARATION_ACTIONS request for one id and turns the reply into a list of Averia
 * objects. The inherited SyncHandler calls getMethod and fillRequestParams to form the request,
 * and processJSON with the parsed reply. Callers set the id before the request is built and read
 * getActions after processJSON has run. Each entry of result.actions is rebuilt from scratch with
 * its offers, kits, manual kits, tyres and an optional WFGT estimate. Most amounts pass through
 * Utils.getTaxPrice on the way in.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.WFGT;

import java.util.ArrayList;

public class SyncHandlerGetReparationActions extends SyncHandler
{
    /**
     * Identifier sent as the request's id; it stays 0 unless setId is called before the request is
     * built.
     */
    private long                id = 0;
    /**
     * Filled by processJSON and handed out by reference through getActions, so a caller holding
     * the list sees it cleared and refilled on each reply; setIpvs can put another list in its
     * place.
     */
    private ArrayList<Averia>  actions = new ArrayList<Averia>();;


    public SyncHandlerGetReparationActions(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);
    }

    @Override
    protected String getMethod()
    {
        return "Extension";
    }

    @Override
    protected void fillRequestParams(ObjectMapper objectMapper, ObjectNode rootNode)
    {
        // Base parameters go in first. ObjectNode.put replaces an existing key, so the two entries
        // below win over any same-named key the base class adds.
        super.fillRequestParams(objectMapper, rootNode);
        rootNode.put("operation", "GET_REPARATION_ACTIONS");
        rootNode.put("id", getId());
    }

    @Override
    protected boolean processJSON(JsonNode data)
    {
        JsonNode result = data.get("result");

        // Cleared before parsing, so a reply without an actions key leaves an empty list rather
        // than the previous reply's actions.
        getActions().clear();
        if (result.has("actions"))
        {
            for (JsonNode action : result.get("actions"))
            {
                Averia    averia = new Averia();

                averia.setId(longFromJSON("id", action));
                averia.setAveria(stringFromJSON("description", action));
                averia.setTipo(intFromJSON("type", action));
                averia.setHasMedia(booleanFromJSON("has_media", action));
                averia.status = intFromJSON("status", action);
                // Each nested list on the fresh Averia is emptied before filling, so it holds
                // exactly the entries from this reply; an absent key leaves it empty.
                averia.getOffers().clear();
                if (action.has("offers"))
                {
                    for (JsonNode offer : action.get("offers"))
                    {
                        Long          id = longFromJSON("id", offer);
                        String        code = stringFromJSON("code", offer);
                        String        desc = stringFromJSON("description", offer);
                        String        desLarga = stringFromJSON("des_larga", offer);
                        // These two prices arrive as strings and go through Utils.parseDouble
                        // before Utils.getTaxPrice, unlike the other amounts in this method, which
                        // are read with doubleFromJSON.
                        Double        pvp = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("price", offer)));
                        Double        pvpOferta = Utils.getTaxPrice(Utils.parseDouble(stringFromJSON("offer_price", offer)));
                        String        fechaOferta = stringFromJSON("date", offer);
                        Integer       idOfer = intFromJSON("offer_id", offer);
                        Integer       unidades = intFromJSON("units", offer);
                        Long          idImportador = longFromJSON("importer_id", offer);

                        // Fields the constructor doesn't take are filled by the setters that
                        // follow; final_amount goes through getTaxPrice while discount is stored
                        // as received.
                        Oferta        o = new Oferta(id, code, desc, desLarga, pvp, false, "", fechaOferta, idOfer);

                        o.setPvpOferta(pvpOferta);
                        o.setUnidades(unidades);
                        o.setImportador(idImportador);

                        o.setEstado(intFromJSON("status", offer));
                        o.setDescuento(doubleFromJSON("discount", offer));
                        o.setImporteFinal(Utils.getTaxPrice(doubleFromJSON("final_amount", offer)));
                        o.setFechaVenta(stringFromJSON("sale_date", offer));
                        o.setIdRechazo(intFromJSON("id_rejection", offer));
                        o.setIdAveria(intFromJSON("action_id", offer));
                        o.setTipoAveria(intFromJSON("action_type", offer));

                        averia.getOffers().add(o);
                    }
                }
                averia.getKits().clear();
                if (action.has("kits"))
                {
                    for (JsonNode kit : action.get("kits"))
                    {
                        KitTipo   kitTipo = new KitTipo();

                        kitTipo.setId( longFromJSON("id", kit));
                        // Only the kit id is read from the reply and every kit is given one unit,
                        // so a kit listed twice gives two entries of one unit each.
                        kitTipo.setUnidades(1);
                        averia.getKits().add(kitTipo);
                    }
                }
                averia.getKitsManual().clear();
                if (action.has("kits_manual"))
                {
                    for (JsonNode manualkit : action.get("kits_manual"))
                    {
                        KitManual km = new KitManual();

                        km.setId(longFromJSON("id", manualkit));
                        km.setDescripcion(stringFromJSON("description", manualkit));
                        // pvp_mat and pvp_ref are each read twice: once through getTaxPrice for
                        // the plain setters and once unchanged for the NoTax setters, so both
                        // figures are kept.
                        km.setPvpMat(Utils.getTaxPrice(doubleFromJSON("pvp_mat", manualkit)));
                        km.setPvpRef(Utils.getTaxPrice(doubleFromJSON("pvp_ref", manualkit)));
                        km.setPvpMatNoTax(doubleFromJSON("pvp_mat", manualkit));
                        km.setPvpRefNoTax(doubleFromJSON("pvp_ref", manualkit));
                        averia.getKitsManual().add(km);
                    }
                }
                averia.getTyres().clear();
                if (action.has("tyres"))
                {
                    for (JsonNode node : action.get("tyres"))
                    {
                        Tyre    tyre = new Tyre();

                        tyre.setId(longFromJSON("id", node));
                        tyre.setReference(stringFromJSON("reference", node));
                        tyre.setComercialName(stringFromJSON("comercial_name", node));
                        tyre.setUnits(intFromJSON("units", node));
                        tyre.setPrice(Utils.getTaxPrice(doubleFromJSON("price", node)));
                        tyre.setOfferPrice(Utils.getTaxPrice(doubleFromJSON("offer_price", node)));
                        tyre.setStatus(intFromJSON("status", node));
                        tyre.setDiscount(doubleFromJSON("discount", node));
                        tyre.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", node)));
                        tyre.setSaleDate(stringFromJSON("sale_date", node));
                        tyre.setIdRejection(intFromJSON("id_rejection", node));
                        tyre.setActionId(intFromJSON("action_id", node));
                        tyre.setActionType(intFromJSON("action_type", node));

                        averia.getTyres().add(tyre);
                    }
                }
                // Unlike the lists above, the estimate is a single value: setWFGT is called for
                // each element, so with several elements the last one is kept, and when the key is
                // absent setWFGT is not called at all.
                if (action.has("gt_estimate"))
                {
                    for (JsonNode node : action.get("gt_estimate"))
                    {
                        WFGT    g = new WFGT();


                        g.setId(longFromJSON("id", node));
                        g.setDescription(stringFromJSON("description", node));
                        g.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", node)));
                        g.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", node)));
                        g.setPaintPrice(Utils.getTaxPrice(doubleFromJSON("paint_price", node)));
                        g.setStatus(intFromJSON("status", node));
                        g.setDiscount(doubleFromJSON("discount", node));
                        g.setFinalAmount(Utils.getTaxPrice(doubleFromJSON("final_amount", node)));
                        g.setSaleDate(stringFromJSON("sale_date", node));
                        g.setIdRejection(intFromJSON("id_rejection", node));
                        g.setActionId(intFromJSON("action_id", node));
                        g.setActionType(intFromJSON("action_type", node));
                        averia.setWFGT(g);
                    }
                }
                // The action is appended only after all its nested parts are filled, and the list
                // keeps the order of result.actions.
                getActions().add(averia);
            }
        }

        // Always reports success; a reply without result.actions yields an empty list rather than
        // a failure.
        return true;
    }

    public ArrayList<Averia> getActions()
    {
        return actions;
    }

    /**
     * Replaces the list that getActions returns and that processJSON clears and refills.
     */
    public void setIpvs(ArrayList<Averia> actions)
    {
        this.actions = actions;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }
}
