/*
 * Sends a manual kit with its spare-part and labour lines to the "Action" method as ADD_MANUAL_KIT
 * or UPDATE_MANUAL_KIT. setManualKit and setActionId must be called before start.
 * fillRequestParams copies the kit's header prices, VAT and part lists into the args. processJSON
 * writes the server's id back into the same kit object, so a later send of that kit becomes an
 * update.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.PartBase;

public class SyncHandlerActionManualKit extends SyncHandler {

    /**
     * Sent as ref_id, which ties the kit to its action.
     */
    private long action_id = 0;
    private KitManual manual_kit;

    public SyncHandlerActionManualKit(Context ctx, SyncHandlerDelegate delegate) {
        super(ctx, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode request_node)
    {
        // SUPER
        super.fillRequestParams(mapper, request_node);

        // A positive kit id selects UPDATE_MANUAL_KIT; otherwise ADD_MANUAL_KIT is used.
        if (this.manual_kit.getId() > 0) request_node.put("operation", "UPDATE_MANUAL_KIT");
        else request_node.put("operation", "ADD_MANUAL_KIT");
        request_node.put("ref_id", action_id);
        request_node.put("id", manual_kit.getId());
        request_node.put("description", manual_kit.getDescripcion());
        
        Utils.getPriceDiscountTax(manual_kit.getPvpMat());
        Utils.getPriceDiscountTax(manual_kit.getPvpRef());
        manual_kit.getPvpMatNoTax();
        manual_kit.getPvpRefNoTax();
        // When no-tax prices are in use, a positive stored no-tax price is sent as is. Otherwise,
        // or when no-tax prices are off, the gross price goes through Utils.getPriceDiscountTax
        // and then Utils.doubleRound with 2.
        if (manual_kit.getUseNotTaxPrices()){
        	if (manual_kit.getPvpMatNoTax() != null && manual_kit.getPvpMatNoTax() > 0){
        		request_node.put("op_price", manual_kit.getPvpMatNoTax());
        	}
        	else{
        		request_node.put("op_price", Utils.doubleRound(Utils.getPriceDiscountTax(manual_kit.getPvpMat()), 2));
        	}
        	if (manual_kit.getPvpRefNoTax() != null && manual_kit.getPvpRefNoTax() > 0){
        		request_node.put("ref_price", manual_kit.getPvpRefNoTax());
        	}
        	else{
        		request_node.put("ref_price", Utils.doubleRound(Utils.getPriceDiscountTax(manual_kit.getPvpRef()), 2));
        	}
        	      
        }
        else{
        	request_node.put("op_price", Utils.doubleRound(Utils.getPriceDiscountTax(manual_kit.getPvpMat()), 2));
            request_node.put("ref_price", Utils.doubleRound(Utils.getPriceDiscountTax(manual_kit.getPvpRef()), 2));
        }         
        
        // vat_type_id is sent here whatever vat_id holds, unlike the part lines below, where it is
        // left out when vat_id is not positive.
        request_node.put("vat_type_id", manual_kit.vat_id);
 		request_node.put("vat_value", manual_kit.vat_value);

        // ARREGLO
        ArrayNode spareparts = mapper.createArrayNode();
        // Each spare part becomes one object; vat_type_id appears only for a positive vat_id,
        // while vat_value is always sent.
        for (PartBase part : this.manual_kit.getSpareparts()) {

            // RECAMBIO
            ObjectNode sparepart_node = mapper.createObjectNode();
            sparepart_node.put("id", part.getId());
            sparepart_node.put("code", part.getCode());
            sparepart_node.put("description", part.getDescription());
            sparepart_node.put("wf_sparepart_id", part.getWfId());
            sparepart_node.put("importer_id", part.getImporterId());
            sparepart_node.put("units", part.getUnits());
            if (part.vat_id > 0) {
            	sparepart_node.put("vat_type_id", part.vat_id);
            }
    		sparepart_node.put("vat_value", part.vat_value);
    		// Uses the same price rule as the kit header, except the conversion also takes the
    		// part's own vat_value.
    		if (part.getNoTaxPrice() != null && part.getNoTaxPrice() > 0){
    			sparepart_node.put("price", part.getNoTaxPrice());
    		}
    		else{
    			sparepart_node.put("price", Utils.doubleRound(Utils.getPriceDiscountTax(part.getPrice(), part.vat_value), 2));
    		}
            
            spareparts.add(sparepart_node);
        }
        request_node.put("spareparts", spareparts);
        

        // ARREGLO
        ArrayNode labours = mapper.createArrayNode();
        // Labour lines use the same layout and price rule as spare parts, with wf_labour_id in
        // place of wf_sparepart_id.
        for (PartBase part : this.manual_kit.getLabours()) {

            // MANO DE OBRA
            ObjectNode labours_node = mapper.createObjectNode();
            labours_node.put("id", part.getId());
            labours_node.put("code", part.getCode());
            labours_node.put("description", part.getDescription());
            labours_node.put("wf_labour_id", part.getWfId());
            labours_node.put("importer_id", part.getImporterId());
            labours_node.put("units", part.getUnits());
            if (part.vat_id > 0) {
            	labours_node.put("vat_type_id", part.vat_id);
			}
    		labours_node.put("vat_value", part.vat_value);
    		if (part.getNoTaxPrice() != null && part.getNoTaxPrice() > 0){
    			labours_node.put("price", part.getNoTaxPrice());
    		}
    		else{
    			labours_node.put("price", Utils.doubleRound(Utils.getPriceDiscountTax(part.getPrice(), part.vat_value), 2));
    		}
    		
            labours.add(labours_node);
        }
        request_node.put("labours", labours);
    }

    @Override
    protected boolean processJSON(JsonNode dataNode)
    {
        JsonNode result = dataNode.get("result");
        // A missing result.id sets the kit id to 0, so the next send adds it again.
        this.manual_kit.setId(SyncHandler.longFromJSON("id", result));

        return true;
    }

    public long getActionId() {
        return action_id;
    }

    public KitManual getManualKit() {
        return manual_kit;
    }

    public void setActionId(long action_id) {
        this.action_id = action_id;
    }

    public void setManualKit(KitManual manual_kit) {
        this.manual_kit = manual_kit;
    }

    @Override
    protected String getMethod() {
        return "Action";
    }
    
}
