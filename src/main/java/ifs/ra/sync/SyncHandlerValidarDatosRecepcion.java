/*
 * Asks the server to validate the data of a reception and turns its reply into lists of the things
 * it still needs: required items, mandatory pictures, mandatory descriptions, kit breakdowns with
 * their stock, manual kits, tyres and commercial notifications, plus a client defaulter flag. The
 * caller sets id and source, fillRequestParams sends them, and processJSON rebuilds every list
 * from the reply's result node, which the caller then reads back through the getters. While
 * parsing, any stock field whose text is null raises the shared hasNulls flag.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.CommercialNotification;
import ifs.ra.obj.DespieceKit;
import ifs.ra.obj.DespieceKitMaterial;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Tyre;

import java.util.ArrayList;

public class SyncHandlerValidarDatosRecepcion extends SyncHandler {

    /**
     * Sent as the "id" request parameter, together with source; it is an empty string until setId
     * is called.
     */
    private String id = "";
    private ArrayList<Ipv> ipvs = new ArrayList<>();
    private ArrayList<Ipv> ipvs_photo = new ArrayList<>();
    private ArrayList<Ipv> ipvs_Description = new ArrayList<>();
    private ArrayList<KitTipo> stocks = new ArrayList<>();
    private ArrayList<KitManual> manual_kits_stocks = new ArrayList<>();
    private ArrayList<Tyre> tyreStocks = new ArrayList<>();
    private ArrayList<CommercialNotification> commercialNotifications = new ArrayList<>();
    /**
     * Raised by processJSON when any kit part, kit material, manual kit spare part or tyre has a
     * stock whose text reads "null". Nothing in processJSON clears it, so once true it stays true
     * for later replies handled by the same instance until setHasNulls(false) is called.
     */
    private boolean hasNulls = false;
    /**
     * Passed to the server unchanged as the "source" parameter; it defaults to 0.
     */
    private int source = 0;
    /**
     * Changed only when a reply carries client_status_defaulter; a reply without that key leaves
     * the value from the previous reply in place.
     */
    private boolean hasClientStatusDefaulter = false;

    public SyncHandlerValidarDatosRecepcion(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mm, ObjectNode params) {
        super.fillRequestParams(mm, params);
        params.put("id", this.getId());
        params.put("source", this.getSource());
    }

    @Override
    protected boolean processJSON(JsonNode root) {
        // The reply must contain result: Jackson's get returns null for a missing field, and the
        // has call below would then throw.
        JsonNode result = root.get("result");

        this.getIpvs().clear();
        // Each required_items entry becomes an Ipv that holds maestros, each of which holds
        // detalles; when a maestros or detalles array is absent, that inner list stays empty.
        if (result.has("required_items")) {
            for (JsonNode node_ipv : result.get("required_items")) {
                Ipv ipv = new Ipv();
                ipv.setId(this.longFromJSON("id", node_ipv));
                ipv.setTitulo(this.stringFromJSON("titulo", node_ipv));
                // The new Ipv's list is cleared before filling, so it ends up holding only the
                // entries from this reply.
                ipv.getMaestros().clear();
                if (node_ipv.has("maestros")) {
                    for (JsonNode node_maestro : node_ipv.get("maestros")) {
                        IpvMaestro maestro = new IpvMaestro();
                        maestro.setId(this.longFromJSON("id", node_maestro));
                        maestro.setTitulo(this.stringFromJSON("titulo", node_maestro));

                        maestro.getDetalles().clear();
                        if (node_maestro.has("detalles")) {
                            for (JsonNode node_detalle : node_maestro.get("detalles")) {
                                IpvMaestroDetalle dtl = new IpvMaestroDetalle();
                                dtl.setID(this.longFromJSON("id", node_detalle));
                                dtl.setDescripcion(this.stringFromJSON("descripcion", node_detalle));

                                maestro.getDetalles().add(dtl);
                            }
                        }

                        ipv.getMaestros().add(maestro);
                    }
                }

                this.getIpvs().add(ipv);
            }
        }

        this.getIpvsPhoto().clear();
        // Same three-level Ipv, maestro and detalle shape as required_items, stored in the picture
        // list.
        if (result.has("mandatory_pictures")) {
            for (JsonNode node_ipv : result.get("mandatory_pictures")) {
                Ipv ipv = new Ipv();
                ipv.setId(this.longFromJSON("id", node_ipv));
                ipv.setTitulo(this.stringFromJSON("titulo", node_ipv));
                ipv.getMaestros().clear();
                if (node_ipv.has("maestros")) {
                    for (JsonNode node_maestro : node_ipv.get("maestros")) {
                        IpvMaestro maestro = new IpvMaestro();
                        maestro.setId(this.longFromJSON("id", node_maestro));
                        maestro.setTitulo(this.stringFromJSON("titulo", node_maestro));

                        maestro.getDetalles().clear();
                        if (node_maestro.has("detalles")) {
                            for (JsonNode node_detalle : node_maestro.get("detalles")) {
                                IpvMaestroDetalle dtl = new IpvMaestroDetalle();
                                dtl.setID(this.longFromJSON("id", node_detalle));
                                dtl.setDescripcion(this.stringFromJSON("descripcion", node_detalle));

                                maestro.getDetalles().add(dtl);
                            }
                        }

                        ipv.getMaestros().add(maestro);
                    }
                }

                this.getIpvsPhoto().add(ipv);
            }
        }

        this.getIpvsDescription().clear();
        // Same three-level shape again, stored in the description list.
        if (result.has("mandatory_description")) {
            for (JsonNode node_ipv : result.get("mandatory_description")) {
                Ipv ipv = new Ipv();
                ipv.setId(this.longFromJSON("id", node_ipv));
                ipv.setTitulo(this.stringFromJSON("titulo", node_ipv));
                ipv.getMaestros().clear();
                if (node_ipv.has("maestros")) {
                    for (JsonNode node_maestro : node_ipv.get("maestros")) {
                        IpvMaestro maestro = new IpvMaestro();
                        maestro.setId(this.longFromJSON("id", node_maestro));
                        maestro.setTitulo(this.stringFromJSON("titulo", node_maestro));

                        maestro.getDetalles().clear();
                        if (node_maestro.has("detalles")) {
                            for (JsonNode node_detalle : node_maestro.get("detalles")) {
                                IpvMaestroDetalle dtl = new IpvMaestroDetalle();
                                dtl.setID(this.longFromJSON("id", node_detalle));
                                dtl.setDescripcion(this.stringFromJSON("descripcion", node_detalle));

                                maestro.getDetalles().add(dtl);
                            }
                        }

                        ipv.getMaestros().add(maestro);
                    }
                }

                this.getIpvsDescription().add(ipv);
            }
        }

        // Parsear el despiece de kits
        this.getStocks().clear();
        // Each kit becomes a KitTipo; each of its despiece entries becomes a DespieceKit that
        // takes its idKit from the kit and has idParent fixed at 0, and each material inside a
        // despiece is tied to the same kit id.
        if (result.has("kits")) {
            for (JsonNode node_kiptipo : result.get("kits")) {
                KitTipo stock = new KitTipo();
                stock.setId(this.longFromJSON("id", node_kiptipo));
                stock.setCodigo(this.stringFromJSON("codigo", node_kiptipo));
                stock.setDescorta(this.stringFromJSON("des_corta", node_kiptipo));

                stock.getDespieces().clear();
                if (node_kiptipo.has("despiece")) {
                    for (JsonNode node_dkit : node_kiptipo.get("despiece")) {
                        DespieceKit d = new DespieceKit();
                        d.setId(this.longFromJSON("id", node_dkit));
                        d.setIdKit(stock.getId());
                        d.setCodigo(this.stringFromJSON("codigo", node_dkit));
                        d.setDescripcion(this.stringFromJSON("descripcion", node_dkit));
                        d.setIdParent(0L);
                        // Stock is read as a double with 0 passed as the last argument; it is also
                        // read separately as text below, so that an explicit null can be told
                        // apart from a real number.
                        d.setStock(this.doubleFromJSONNull("stock", node_dkit, 0));

                        // The comparison ignores case, so both "null" and "NULL" raise the flag.
                        if (this.stringFromJSON("stock", node_dkit).equalsIgnoreCase("null")) {
                            this.setHasNulls(true);
                        }

                        if (node_dkit.has("materiales")) {
                            for (JsonNode node_material : node_dkit.get("materiales")) {
                                DespieceKitMaterial m = new DespieceKitMaterial();
                                // Material ids are read with intFromJSON, while kit and despiece
                                // ids use longFromJSON.
                                m.setId(this.intFromJSON("id", node_material));
                                m.setIdKit(stock.getId());
                                m.setCodigo(this.stringFromJSON("codigo", node_material));
                                m.setDescripcion(this.stringFromJSON("descripcion", node_material));
                                // d.getIdKit() was set from stock.getId() above, so every
                                // material's idParent equals the kit id: a kit with id 12 gives
                                // idParent 12 to all of its materials.
                                m.setIdParent(d.getIdKit());
                                m.setStock((this.doubleFromJSONNull("stock", node_material, 0)));

                                if (this.stringFromJSON("stock", node_material).equalsIgnoreCase("null")) {
                                    this.setHasNulls(true);
                                }

                                d.getMateriales().add(m);
                            }
                        }

                        stock.getDespieces().add(d);
                    }
                }

                this.getStocks().add(stock);
            }
        }


        this.getManualKitsStocks().clear();
        // Manual kit entries use English keys: description fills descripcion, and each spareparts
        // entry becomes a PartBase with an int id.
        if (result.has("manual_kits")) {
            for (JsonNode node_manual_kit : result.get("manual_kits")) {
                KitManual kit = new KitManual();
                kit.setId(this.longFromJSON("id", node_manual_kit));
                kit.setDescripcion(this.stringFromJSON("description", node_manual_kit));

                kit.getSpareparts().clear();
                if (node_manual_kit.has("spareparts")) {
                    for (JsonNode node_spare_part : node_manual_kit.get("spareparts")) {
                        PartBase sp = new PartBase();
                        sp.setId(this.intFromJSON("id", node_spare_part));
                        sp.setCode(this.stringFromJSON("code", node_spare_part));
                        sp.setDescription(this.stringFromJSON("description", node_spare_part));
                        sp.setStock(this.doubleFromJSONNull("stock", node_spare_part, 0));

                        // Same null-text rule as for kit stock, so a manual kit spare part with a
                        // null stock also sets hasNulls.
                        if (this.stringFromJSON("stock", node_spare_part).equalsIgnoreCase("null")) {
                            this.setHasNulls(true);
                        }

                        kit.getSpareparts().add(sp);
                    }
                }

                this.getManualKitsStocks().add(kit);
            }
        }

        this.getTyreStocks().clear();
        // Tyres are flat entries with no nested list; their stock follows the same null-text rule.
        if (result.has("tyres")) {
            for (JsonNode node_tyre : result.get("tyres")) {
                Tyre tyre = new Tyre();

                tyre.setId(this.longFromJSON("id", node_tyre));
                tyre.setReference(this.stringFromJSON("reference", node_tyre));
                tyre.setComercialName(this.stringFromJSON("comercial_name", node_tyre));
                tyre.setStock(this.doubleFromJSONNull("stock", node_tyre, 0));

                if (this.stringFromJSON("stock", node_tyre).equalsIgnoreCase("null")) {
                    this.setHasNulls(true);
                }

                this.getTyreStocks().add(tyre);
            }
        }


        this.getCommercialNotifications().clear();
        // Notification id, status and deference are read as ints, and no null check is made on
        // them.
        if (result.has("commercial_notifications")) {
            for (JsonNode node_commercial_notification : result.get("commercial_notifications")) {
                CommercialNotification cn = new CommercialNotification();

                cn.setId(this.intFromJSON("id", node_commercial_notification));
                cn.setNotification(this.stringFromJSON("notification", node_commercial_notification));
                cn.setStatus(this.intFromJSON("status", node_commercial_notification));
                cn.setDeference(this.intFromJSON("deference", node_commercial_notification));

                this.getCommercialNotifications().add(cn);
            }
        }

        if (result.has("client_status_defaulter")) {
            this.setHasClientStatusDefaulter(this.booleanFromJSON("client_status_defaulter", result));
        }

        // Always returns true; this method has no path that reports a parse failure.
        return true;
    }

    public ArrayList<CommercialNotification> getCommercialNotifications() {
        return commercialNotifications;
    }

    public boolean getHasClientStatusDefaulter() {
        return hasClientStatusDefaulter;
    }

    public boolean getHasNulls() {
        return this.hasNulls;
    }

    public String getId() {
        return id;
    }

    /**
     * The getters return the handler's own lists rather than copies, so the next processJSON
     * clears and refills whatever a caller is holding, and any change a caller makes alters the
     * handler's list.
     */
    public ArrayList<Ipv> getIpvs() {
        return this.ipvs;
    }

    public ArrayList<Ipv> getIpvsDescription() {
        return this.ipvs_Description;
    }

    public ArrayList<Ipv> getIpvsPhoto() {
        return this.ipvs_photo;
    }

    public ArrayList<KitManual> getManualKitsStocks() {
        return manual_kits_stocks;
    }

    @Override
    protected String getMethod() {
        // Name of the remote method that this request is sent to.
        return "validarDatosRecepcion";
    }


    public int getSource() {
        return source;
    }

    public ArrayList<KitTipo> getStocks() {
        return stocks;
    }

    public ArrayList<Tyre> getTyreStocks() {
        return tyreStocks;
    }

    public void setCommercialNotifications(ArrayList<CommercialNotification> commercialNotifications) {
        this.commercialNotifications = commercialNotifications;
    }

    public void setHasClientStatusDefaulter(boolean flag) {
        this.hasClientStatusDefaulter = flag;
    }

    public void setHasNulls(boolean v) {
        this.hasNulls = v;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Setters replace the list object itself; processJSON then clears and refills whichever list
     * is set at that moment, so any list passed in here is overwritten by the next reply.
     */
    public void setIpvs(ArrayList<Ipv> ipvs) {
        this.ipvs = ipvs;
    }

    public void setIpvsDescription(ArrayList<Ipv> v) {
        this.ipvs_Description = v;
    }

    public void setIpvsPhoto(ArrayList<Ipv> v) {
        this.ipvs_photo = v;
    }

    public void setManualKitsStocks(ArrayList<KitManual> manualKitsStocks) {
        this.manual_kits_stocks = manualKitsStocks;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Despite its singular name, this replaces the kit list that getStocks returns and processJSON
     * fills.
     */
    public void setStock(ArrayList<KitTipo> stocks) {
        this.stocks = stocks;
    }

    public void setTyreStocks(ArrayList<Tyre> tyreStocks) {
        this.tyreStocks = tyreStocks;
    }
}
