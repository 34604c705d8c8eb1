/*
 * Lists offers page by page with operation LIST_WF, sending an id, filter text, limit and start
 * offset, an auto-reception flag, and workfile and action ids. processJSON records the server's
 * total counts, clears the held list and builds one Oferta per returned item, with its prices,
 * units, importer, tax fields and photo ids. Paging is driven by limit and start; start begins at
 * 0 and limit at the inherited SERVER_PAGE_LIMIT, and getTotal reports how many offers the server
 * counts.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Oferta;

import java.util.ArrayList;

public class SyncHandlerGetOfertes extends SyncHandler
{
    private String id;
    private String filtro;
    private int autoreception;
    private ArrayList<Oferta> ofertes;
    private int limit;
    private int start;
    /**
     * total and total_selected keep their previous values when a response omits the matching key.
     */
    private int total;
    private int total_selected;
    private long workfile_id;
    private long action_id;

    public SyncHandlerGetOfertes(Context context, SyncHandlerDelegate delegate)
    {
        super(context, delegate);

        id = "";
        filtro = "";
        autoreception = 0;
        ofertes = new ArrayList<Oferta>();
        // SERVER_PAGE_LIMIT is not declared in this class, so it comes from the parent type.
        limit = SERVER_PAGE_LIMIT;
        start = 0;
        total = 0;
        total_selected = 0;
        workfile_id = 0;
        action_id = 0;
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode n) {
        super.fillRequestParams(mapper, n);
        n.put("operation", "LIST_WF");
        n.put("id", getId());
        n.put("filter", getFiltro());
        // limit and start go out as sent; with the defaults the first request asks for
        // SERVER_PAGE_LIMIT items from offset 0.
        n.put("limit", getLimit());
        n.put("start", getStart());

        n.put("auto_reception", getAutoreception());
        n.put("workfile_id", getWorkfileId() );
        n.put("action_id", getActionId() );
    }

    @Override
    protected boolean processJSON(JsonNode r) {
        boolean res = true;

        JsonNode jo = r.get("result");

        if (jo.has("total"))
            setTotal(intFromJSON("total", jo));

        if (jo.has("total_selected"))
            setTotalSelected(intFromJSON("total_selected", jo));

        // Cleared after the counts are read and before the items are parsed, so the list holds
        // only the latest page.
        getOfertes().clear();

        if (jo.has("items"))
            for (JsonNode offer : jo.get("items"))
            {
                Long oferta_id = longFromJSON("id", offer);
                String oferta_code = stringFromJSON("code", offer);
                String oferta = stringFromJSON("description", offer);
                String oferta_descri_larga = stringFromJSON("des_larga", offer);
                // Prices arrive as strings and are converted by Utils.parseDouble; the offer price
                // and vat_value are read the same way.
                Double oferta_price = Utils.parseDouble(stringFromJSON("price", offer));
                Double oferta_offer_price = Utils.parseDouble(stringFromJSON("offer_price", offer));
                String fecultimaactu = stringFromJSON("fecultimaactu", offer);
                Integer offer_id = intFromJSON("offer_id", offer);
                Integer oferta_units = intFromJSON("units", offer);
                Long oferta_importer = longFromJSON("importer_id", offer);

                Boolean oferta_media = false;
                ArrayList<String> offer_photos = new ArrayList<>();
                String oferta_media_id = "";
                // With photos [{"id":12},{"id":7}], oferta_media becomes true, oferta_media_id
                // "12" and offer_photos ["12","7"]; with no "photos" key or an empty array the
                // flag stays false and the id stays "".
                if (offer.has("photos"))
                {
                    int counter = 0;
                    for (JsonNode photo: offer.get("photos"))
                    {
                        oferta_media = true;
                        if (counter == 0)
                            oferta_media_id = String.valueOf( intFromJSON("id", photo) );
                        counter++;
                        offer_photos.add( String.valueOf( intFromJSON("id", photo) ) );
                    }
                }
                // Nine values go through the constructor; the photos, offer price, units,
                // importer, wf_offer_id and the VAT fields are set after it.
                Oferta o = new Oferta(oferta_id, oferta_code, oferta, oferta_descri_larga, oferta_price, oferta_media, oferta_media_id, fecultimaactu, offer_id);
                o.setPhotos(offer_photos);
                o.setPvpOferta(oferta_offer_price);
                o.setUnidades(oferta_units);
                o.setImportador(oferta_importer);
                o.wf_offer_id = intFromJSON("wf_offer_id", offer);
                // The "vat_type_id" key is stored as vat_id.
                o.vat_id = longFromJSON("vat_type_id", offer);
                o.vat_value = Utils.parseDouble(stringFromJSON("vat_value", offer));

                getOfertes().add(o);
            }

        return res;
    }

    //////////// GETTERS AND SETTERS
    public long getActionId() {
        return action_id;
    }

    public int getAutoreception() {
        return autoreception;
    }

    public String getFiltro() {
        return filtro;
    }

    public String getId() {
        return id;
    }

    public int getLimit() { return limit; }

    @Override
    protected String getMethod() {
        return "Offer";
    }

    public ArrayList<Oferta> getOfertes() {
        return ofertes;
    }

    public int getStart() {
        return start;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalSelected() { return total_selected; }

    public long getWorkfileId() {
        return workfile_id;
    }

    public void setActionId(long action_id) {
        this.action_id = action_id;
    }

    public void setAutoreception(int autoreception) {
        this.autoreception = autoreception;
    }

    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOfertes(ArrayList<Oferta> ofertes) {
        this.ofertes = ofertes;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalSelected(int total_selected) {
        this.total_selected = total_selected;
    }

    public void setWorkfileId(long workfile_id) {
        this.workfile_id = workfile_id;
    }
}
