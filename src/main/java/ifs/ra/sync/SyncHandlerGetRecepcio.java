/*
 * Fetches one Recepcion from the server by its id and rebuilds it as a Recepcion object graph.
 * setId_ra supplies the id, and fillRequestParams adds it to the request parameters as "id_ra"
 * next to whatever the SyncHandler base adds. getMethod supplies "getRecepcion" as the method
 * name. processJSON reads the response's "result" object and copies its flat fields onto a new
 * Recepcion. It then rebuilds each nested collection (campaigns, inspecciones,
 * puntos_desperfectos, averias with their kits, offers, tyres and estimates, wheels, planning and
 * branch workshops), stores the result for getRecepcion and, when a "vat" key is present, writes
 * it to the public vat field.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Campana;
import ifs.ra.obj.ClientStatus;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.MaintenanceProgram;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PartBase;
import ifs.ra.obj.Planning;
import ifs.ra.obj.PlanningColumn;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Rentacar;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.User;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.WFWheel;
import ifs.ra.obj.Workshop;

import java.util.ArrayList;

/**
 * Results live in instance fields, so after processJSON returns they stay readable through
 * getRecepcion, getlPuntosDesperfectos and vat until the next processJSON call on the same
 * instance replaces or clears them.
 */
public class SyncHandlerGetRecepcio extends SyncHandler {

    /**
     * Sent as the "id_ra" request parameter. It must be set through setId_ra before the request
     * parameters are filled; otherwise the initial value is sent.
     */
    private String id_ra = "";

    /**
     * Owned by the handler and refilled on every processJSON call, then handed to the new
     * Recepcion. Because it is the same field each time, the next call clears it at the start of
     * its puntos_desperfectos step.
     */
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos=new ArrayList<PuntosDesperfectos>();

    /**
     * processJSON calls this once, after every nested list of the new object has been filled. The
     * stored object is therefore swapped only when its graph is complete.
     */
    public void setRecepcion(Recepcion rec) {
        recepcion = rec;
    }

    /**
     * Null until processJSON or setRecepcion stores an object.
     */
    Recepcion recepcion = null;
    /**
     * Public and nullable. It stays null until a response carries a "vat" key, and a later
     * response without that key leaves the previous value in place.
     */
    public Double vat = null;

    /**
     * Context and delegate go straight to SyncHandler; this class adds no setup of its own.
     */
    public SyncHandlerGetRecepcio(Context context, SyncHandlerDelegate _delegate) {
        super(context, _delegate);
    }

    /**
     * Keeps the base parameters and then adds the Recepcion id under "id_ra". The base call runs
     * first, so if it also wrote "id_ra", this value replaces it, because ObjectNode.put
     * overwrites an existing key.
     */
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode params) {
        super.fillRequestParams(mapper, params);
        params.put("id_ra", getId_ra());
    }

    /**
     * Requires a "result" object in the response, since every later read goes through jData. All
     * work is done on a freshly built Recepcion that is published only at the end. The method
     * returns true whenever parsing gets that far.
     */
    @Override
    protected boolean processJSON(JsonNode jNode) {
        JsonNode jData = null;
        jData = jNode.get("result");

        // These nine values feed the Recepcion constructor; every other field is applied with a
        // setter after construction.
        String id = stringFromJSON("id", jData);
        String matricula = stringFromJSON("id_matricula", jData);
        String num = stringFromJSON("numero", jData);
        String fecha = stringFromJSON("fecha", jData);
        String fecEntrega = stringFromJSON("fechaentrega", jData);
        String tipo = stringFromJSON("tipohoja", jData);
        Long idReceptor = longFromJSON("id_receptor", jData);
        String nombreClient = stringFromJSON("nombre", jData);
        String kilometros = stringFromJSON("kms", jData);
        Long section_id = longFromJSON("section_id", jData);

        Recepcion rec = new Recepcion(id, matricula, num, fecha, fecEntrega, tipo, nombreClient, kilometros, section_id);
        rec.setOut_of_workshop_entry_date(longFromJSON("out_of_workshop_entry_date", jData));
        rec.setCombustible(stringFromJSON("combustible", jData));
        rec.setFinalizada(intFromJSON("finalizada", jData));
        rec.setRueda1(stringFromJSON("rueda1", jData));
        rec.setRueda2(stringFromJSON("rueda2", jData));
        rec.setRueda3(stringFromJSON("rueda3", jData));
        rec.setRueda4(stringFromJSON("rueda4", jData));
        rec.setIdCliente(longFromJSON("id_cliente", jData));
        rec.setIdEmpresa(longFromJSON("branch_id", jData));
        rec.setFechaCaducidad(stringFromJSON("fechacaducidad", jData));
        rec.setFechaAviso(stringFromJSON("fechaaviso", jData));
        rec.setSucio(intFromJSON("sucio", jData));
        rec.setKms(kilometros);
        rec.setRueda1_mm(stringFromJSON("rueda1_mm", jData));
        rec.setRueda2_mm(stringFromJSON("rueda2_mm", jData));
        rec.setRueda3_mm(stringFromJSON("rueda3_mm", jData));
        rec.setRueda4_mm(stringFromJSON("rueda4_mm", jData));
        rec.setRuedaRec_mm(stringFromJSON("ruedarec_mm", jData));
        rec.setInvierno(intFromJSON("invierno", jData));
        rec.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos", jData));
        rec.setIdReceptor(idReceptor);
        rec.setNor(stringFromJSON("nor", jData));
        rec.setScheduleNor(intFromJSON("schedule_nor", jData));

        rec.setGeneralKitsSelected(intFromJSON("general_kits_selected", jData));
        rec.setGeneralKitsAvailable(intFromJSON("general_kits_available", jData));
        rec.setDesperfectosKitsSelected(intFromJSON("desperfectos_kits_selected", jData));
        rec.setDesperfectosKitsAvailable(intFromJSON("desperfectos_kits_available", jData));
        rec.setRuedasKitsSelected(intFromJSON("ruedas_kits_selected", jData));
        rec.setRuedasKitsAvailable(intFromJSON("ruedas_kits_available", jData));
        rec.setOfertasSelected(intFromJSON("ofertas_selected", jData));
        rec.setOfertasAvailable(intFromJSON("ofertas_available", jData));
        rec.setHoraEntrega(stringFromJSON("horaentrega", jData));
        rec.setSubstitucion(intFromJSON("substitucion", jData));
        rec.setTextoLegalAceptado(intFromJSON("texto_legal_aceptado", jData));

        rec.setTyresSelected(intFromJSON("tyres_selected", jData));
        rec.setTyresAvailable(intFromJSON("tyres_available", jData));
        rec.setTyresSelected(intFromJSON("tyres_selected", jData));
        rec.setTyreWidth(intFromJSON("tyre_width", jData));
        rec.setTyreAspectRatio(intFromJSON("tyre_aspect_ratio", jData));
        rec.setTyreDiameter(intFromJSON("tyre_diameter", jData));
        rec.setTyreLoadIndex(stringFromJSON("tyre_load_index", jData));
        rec.setTyreSpeedRating(stringFromJSON("tyre_speed_rating", jData));
        rec.setSecSpareTyre(stringFromJSON("sec_spare_tyre", jData));
        rec.setTyreBrand(stringFromJSON("tyre_brand", jData));
        rec.setRearTyreBrand(stringFromJSON("rear_tyre_brand", jData));
        rec.setKeytag(stringFromJSON("keytag", jData));
        rec.setWorkshopId(intFromJSON("workshop_id", jData));
        rec.setCommercialNotifications(intFromJSON("commercial_notifications", jData));
        rec.setImporterId(longFromJSON("importer_id", jData));
        rec.setModified(stringFromJSON("modified", jData));
        rec.setWorkfileId(longFromJSON("workfile_id", jData));
        rec.setPoll(intFromJSON("poll", jData));
        // A cast to short keeps only the low 16 bits, so a value outside -32768..32767 wraps; for
        // example, 70000 becomes 4464. The same applies to every (short) cast in this method.
        rec.poll_sender = (short) intFromJSON("poll_sender", jData);
        rec.setRearTyreWidth(intFromJSON("rear_tyre_width", jData));
        rec.setRearTyreAspectRatio(intFromJSON("rear_tyre_aspect_ratio", jData));
        rec.setRearTyreDiameter(intFromJSON("rear_tyre_diameter", jData));
        rec.setRearTyreLoadIndex(stringFromJSON("rear_tyre_load_index", jData));
        rec.setRearTyreSpeedRating(stringFromJSON("rear_tyre_speed_rating", jData));
        rec.setVehicleClientId(longFromJSON("vehicle_client_id", jData));
        rec.payment_method = intFromJSONNull("payment_method",jData);
        rec.code = stringFromJSON("code",jData);
        rec.acceptance_contact_method = intFromJSONNull("acceptance_contact_method",jData);

        rec.setDniFirma(stringFromJSON("dnifirma", jData));
        rec.setNomFirma(stringFromJSON("nomfirma", jData));

        rec.setPreviousMileage(longFromJSON("previous_mileage", jData));

        rec.menu_pricing = (short) intFromJSON("menu_pricing", jData);

        rec.setTScanReport(stringFromJSON("TScanReport", jData));

        rec.setRunningHours(doubleFromJSON("running_hours",jData));
        rec.setVehicleRunningHours(doubleFromJSON("vehicle_running_hours", jData));
        rec.out_of_workshop = (short) intFromJSON("out_of_workshop", jData);
        rec.out_of_workshop_id = longFromJSON("out_of_workshop_id", jData);
        rec.setWorkfile_type((short) intFromJSON("workfile_type", jData));
        // Only the exact value 1 gives true; 0, 2 or any other number gives false.
        // has_deferred_sales, has_media and has_kits below follow the same rule.
        rec.setWorkfile_type_can_have_nor(intFromJSON("workfile_type_can_have_nor", jData) == 1);

        rec.setWorkfileStatus(intFromJSON("workfile_status", jData));

        // Each of these eight levels is set only when its key is present. An absent key leaves the
        // Recepcion's own value untouched instead of overwriting it. When the key is present, the
        // Null variant is called with 0 as its last argument.
        if (jData.has("aceite")) {
            rec.setAceite(doubleFromJSONNull("aceite", jData,0));
        }
        if (jData.has("refrigerante")) {
            rec.setRefrigerante(doubleFromJSONNull("refrigerante",jData,0));
        }
        if (jData.has("limpias")) {
            rec.setLimpias(doubleFromJSONNull("limpias",jData,0));
        }
        if (jData.has("bateria")) {
            rec.setBateria(doubleFromJSONNull("bateria",jData,0));
        }

        if (jData.has("brake_fluid")) {
            rec.setBrakeFluid(doubleFromJSONNull("brake_fluid",jData,0));
        }
        if (jData.has("sec_fuel")) {
            rec.setSecFuel(doubleFromJSONNull("sec_fuel",jData,0));
        }
        if (jData.has("steering_wheel")) {
            rec.setSteeringWheel(doubleFromJSONNull("steering_wheel",jData,0));
        }
        if (jData.has("adblue")) {
            rec.setAdblue(doubleFromJSONNull("adblue",jData,0));
        }

        // Most company details come from keys ending in "_empresa", but the name is read from
        // "nomemp".
        rec.setCode_motor_type(stringFromJSON("code_motor_type", jData));

        rec.setNomEmp(stringFromJSON("nomemp", jData));
        rec.setCifEmp(stringFromJSON("cif_empresa", jData));
        rec.setDireccioEmp(stringFromJSON("direccio_empresa", jData));
        rec.setCPEmp(stringFromJSON("cp_empresa", jData));
        rec.setPoblacioEmp(stringFromJSON("poblacio_empresa", jData));
        rec.setProvinciaEmp(stringFromJSON("provincia_empresa", jData));
        rec.setTelefonEmp(stringFromJSON("telefon_empresa", jData));
        rec.setWebEmp(stringFromJSON("web_empresa", jData));

        rec.subdivision_id=intFromJSON("subdivision_id",jData);
        rec.setClientWaiting(intFromJSON("client_waiting", jData));

        if (jData.has("has_deferred_sales")) {
            rec.setHasDeferredSales(intFromJSON("has_deferred_sales", jData) == 1);
        }

        // This list is cleared only when the key exists. client_status below, by contrast, is
        // cleared first in every case.
        if (jData.has("maintenance_programs")) {
            rec.maintenance_programs.clear();
            JsonNode dd = jData.get("maintenance_programs");
            for (JsonNode ddd : dd) {

                MaintenanceProgram objMP=new MaintenanceProgram();
                objMP.setId( longFromJSON("id", ddd));
                objMP.setCode(stringFromJSON("code", ddd));
                objMP.setDescription(stringFromJSON("description", ddd));
                objMP.setDate_from( longFromJSON("date_from", ddd));
                objMP.setDate_until( longFromJSON("date_until", ddd));
                objMP.setMileage_from( longFromJSON("mileage_from", ddd));
                objMP.setMileage_until( longFromJSON("mileage_until",ddd));
                objMP.setData(stringFromJSON("data",ddd));
                rec.maintenance_programs.add(objMP);
            }
        }

        rec.setCompanyTimetable(stringFromJSON("timetable", jData));
        rec.setDefault_workshop_id(longFromJSON("default_workshop_id", jData));
        rec.mechanic_id = longFromJSON("mechanic_id", jData);
        rec.setPlanning_column_id(longFromJSON("planning_column_id", jData));

        // The front and rear dimension strings are written only when their keys are present;
        // otherwise the fields keep the values the Recepcion already holds.
        if (jData.has("front_tyres_dimensions")) {
            rec.front_tyres_dimensions = stringFromJSON("front_tyres_dimensions",jData);
        }

        if (jData.has("rear_tyres_dimensions")) {
            rec.rear_tyres_dimensions = stringFromJSON("rear_tyres_dimensions",jData);
        }

        rec.client_status.clear();
        if (jData.has("client_status")) {
            JsonNode dd = jData.get("client_status");
            for (JsonNode ddd : dd) {
                ClientStatus objCS=new ClientStatus();
                objCS.setId( intFromJSON("id", ddd));
                objCS.setClient_id(intFromJSON("client_id", ddd));
                objCS.setType(intFromJSON("type", ddd));
                objCS.setDescription(stringFromJSON("description", ddd));
                rec.client_status.add(objCS);
            }
        }

        // has_campaigns and brand_id are likewise applied only when present, with has_campaigns
        // narrowed to short.
        if (jData.has("has_campaigns")) {
            rec.setHasCampaigns((short) intFromJSON("has_campaigns", jData));
        }

        if (jData.has("brand_id")) {
            rec.setBrandId(longFromJSON("brand_id", jData));
        }

        if (jData.has("TScanReport")) {
            rec.setTScanReport(stringFromJSON("TScanReport", jData));
        }

        // For top-level campaigns, spare parts are stored as PartBase type 1 and labours as type
        // 0, the same codes used in manual kits. gt_estimate and dat use 3 and 2 instead. Every
        // price here passes through Utils.getTaxPrice.
        rec.getCampanas().clear();
        JsonNode jCA=null;
        JsonNode jCB=null;
        if(jData.has("campaigns")){
            jCA = jData.get("campaigns");
            for(JsonNode jC: jCA){
                Campana objC= new Campana();

                objC.setId(longFromJSON("id", jC));
                objC.code = stringFromJSON("code",jC);
                objC.setCampana(stringFromJSON("description",jC));
                objC.setType(stringFromJSON("type",jC));
                // "aceptada" is read as text and turned into a boolean by Utils.parseJsonBoolean.
                // The inspecciones below handle "por_defecto" the same way.
                objC.setAceptada(Utils.parseJsonBoolean(stringFromJSON("aceptada",jC)));

                // Parts and labours are cleared before filling. If a campaign has no "spareparts"
                // or "labours" key, its list therefore stays empty.
                objC.spareparts.clear();
                if (jC.has("spareparts")) {
                    JsonNode dd = jC.get("spareparts");
                    for (JsonNode ddd : dd) {
                        PartBase objR= new PartBase();

                        objR.setType((short) 1);
                        objR.setId(intFromJSON("id",ddd));
                        objR.setCode(stringFromJSON("code",ddd));
                        objR.setDescription(stringFromJSON("description",ddd));
                        objR.setPrice(Utils.getTaxPrice(doubleFromJSON("price",ddd)));
                        objR.setUnits(doubleFromJSON("units",ddd));
                        objR.setImporterId(intFromJSON("importer_id",ddd));
                        objR.setBrandId(intFromJSON("brand_id",ddd));
                        objR.setWfId(intFromJSON("wf_id",ddd));
                        objR.setMotorcode(stringFromJSON("motorcode",ddd));
                        objR.setModelcode(stringFromJSON("modelcode",ddd));
                        objR.setCompanyId(intFromJSON("branch_id",ddd));
                        objR.setStock(doubleFromJSON("stock",ddd));

                        objC.spareparts.add(objR);
                    }
                }
                objC.labours.clear();
                if (jC.has("labours")) {
                    JsonNode dd = jC.get("labours");
                    for (JsonNode ddd : dd) {
                        PartBase objR= new PartBase();

                        objR.setType((short) 0);
                        objR.setId(intFromJSON("id",ddd));
                        objR.setCode(stringFromJSON("code",ddd));
                        objR.setDescription(stringFromJSON("description",ddd));
                        objR.setPrice(Utils.getTaxPrice(doubleFromJSON("price",ddd)));
                        objR.setUnits(doubleFromJSON("units",ddd));
                        objR.setImporterId(intFromJSON("importer_id",ddd));
                        objR.setBrandId(intFromJSON("brand_id",ddd));
                        objR.setWfId(intFromJSON("wf_id",ddd));
                        objR.setMotorcode(stringFromJSON("motorcode",ddd));
                        objR.setModelcode(stringFromJSON("modelcode",ddd));
                        objR.setCompanyId(intFromJSON("branch_id",ddd));
                        objR.setStock(doubleFromJSON("stock",ddd));

                        objC.labours.add(objR);
                    }
                }
                rec.getCampanas().add(objC);
            }
        }

        //get inspections
        rec.getIpvs().clear();
        if (jData.has("inspecciones")) {
            jCB = jData.get("inspecciones");
            for (JsonNode jb : jCB) {

                // Response keys do not always match the setter names here: "brand" feeds setMarca
                // and "mandatory" feeds setObligatoria.
                Ipv objC = new Ipv();
                objC.setId(longFromJSON("id", jb));
                objC.setTitulo(stringFromJSON("titulo", jb));
                objC.setMarca(stringFromJSON("brand", jb));
                objC.setPorDefecto(Utils.parseJsonBoolean(stringFromJSON("por_defecto", jb)));
                objC.setImportador(longFromJSON("importador", jb));
                objC.setSource(intFromJSON("source", jb));
                objC.setType(intFromJSON("type", jb));
                objC.setReport(intFromJSON("report", jb));
                objC.setObligatoria(intFromJSON("mandatory", jb));

                rec.getIpvs().add(objC);
            }
        }

        // The handler's own list is emptied and refilled here. A caller still holding it from an
        // earlier getlPuntosDesperfectos call sees its contents change.
        getlPuntosDesperfectos().clear();
        if(jData.has("puntos_desperfectos")) {
            JsonNode pdf = jData.get("puntos_desperfectos");
            for(JsonNode pf : pdf){
                PuntosDesperfectos obj = new PuntosDesperfectos();

                obj.setID(longFromJSON("id", pf));
                obj.setIdRecepcion(longFromJSON("id_ra_recepcion", pf));
                // "fecha" arrives as a string and is parsed by Utils.geDateFromString. Each point
                // loaded here starts with deleted set to false.
                obj.setFecha(Utils.geDateFromString(stringFromJSON("fecha",pf)));
                obj.setTipo(intFromJSON("tipo", pf));
                obj.setX(doubleFromJSON("x", pf));
                obj.setY(doubleFromJSON("y", pf));
                obj.setDeleted(false);
                obj.comments = stringFromJSON("comments", pf);
                obj.hasMedia = intFromJSON("has_media",pf) == 1;
                obj.hasKits = intFromJSON("has_kits",pf) == 1;

                getlPuntosDesperfectos().add(obj);
            }
        }
        // rec receives the handler's list itself rather than a new list. This runs even when
        // "puntos_desperfectos" is absent, in which case rec gets the emptied list.
        rec.setlPuntosDesperfectos(getlPuntosDesperfectos());

        // Each averia is rebuilt with its own nested data: catalogue kits, manual kits with their
        // parts, at most one gt_estimate and one dat estimate, offers, tyres and campaigns. The id
        // and tipo are set first because the estimates copy them.
        rec.getAverias().clear();
        if(jData.has("averias")) {
            JsonNode ava=jData.get("averias");
            for(JsonNode av : ava){
                Averia obj=new Averia();
                obj.setId(longFromJSON("id", av));
                obj.setAveria(stringFromJSON("descripcion", av));
                obj.setTipo(intFromJSON("tipo", av));
                obj.ref_id=longFromJSON("ref_id", av);
                obj.source = (short) intFromJSON("source", av);

                // has_media and has_comment are applied only when present, so the Averia keeps its
                // own values for any key the response omits.
                if (av.has("has_media")) {
                    obj.setHasMedia(booleanFromJSON("has_media", av));
                }

                if (av.has("has_comment")) {
                    obj.setHasComment(booleanFromJSON("has_comment", av));
                }
                obj.action_base_id=longFromJSON("action_base_id", av);
                obj.importer_id=longFromJSON("importer_id", av);
                obj.section_id=longFromJSON("section_id", av);

                obj.setWorkshop_id(longFromJSON("workshop_id", av));

                obj.getKits().clear();
                if (av.has("kits")) {
                    JsonNode dk = av.get("kits");
                    // Catalogue kits always get one unit, because no units key is read. Apart from
                    // from_file, only the id, importer and VAT fields come from the response.
                    for (JsonNode k : dk) {
                        KitTipo objC=new KitTipo();
                        objC.setId(longFromJSON("id",k));
                        objC.setUnidades(1);
                        objC.setImportador(longFromJSON("importer_id",k));
                        objC.from_file = intFromJSON("from_file",k);
                        objC.vat_id = longFromJSON("vat_type_id",k);
                        objC.vat_value = doubleFromJSON("vat_value",k);
                        obj.getKits().add(objC);
                    }
                }
                obj.getKitsManual().clear();
                if (av.has("kits_manual")) {
                    JsonNode dk = av.get("kits_manual");
                    // Manual kits store each price twice from the same key: once through
                    // Utils.getTaxPrice and once raw as the NoTax value. The kit-level "pvp_mat"
                    // and "pvp_ref" prices and the part prices below are all handled this way.
                    for (JsonNode k : dk) {
                        KitManual objC=new KitManual();
                        objC.setId(longFromJSON("id",k));
                        objC.setDescripcion( stringFromJSON("descripcion",k));
                        objC.setPvpMat(Utils.getTaxPrice(doubleFromJSON("pvp_mat",k)));
                        objC.setPvpRef(Utils.getTaxPrice(doubleFromJSON("pvp_ref",k)));
                        objC.setPvpMatNoTax(doubleFromJSON("pvp_mat",k));
                        objC.setPvpRefNoTax(doubleFromJSON("pvp_ref",k));
                        objC.vat_id = longFromJSON("vat_type_id",k);
                        objC.vat_value = doubleFromJSON("vat_value",k);

                        objC.getSpareparts().clear();
                        if (k.has("spareparts")) {
                            JsonNode dd = k.get("spareparts");
                            for (JsonNode ddd : dd) {
                                // Parts and labours inside manual kits keep the raw price through
                                // setNoTaxPrice and carry their own VAT id and value, alongside
                                // the type 1 and type 0 codes.
                                PartBase objCC = new PartBase();
                                objCC.setType((short) 1);
                                objCC.setId(intFromJSON("id", ddd));
                                objCC.setCode(stringFromJSON("code", ddd));
                                objCC.setDescription(stringFromJSON("description", ddd));
                                objCC.setPrice(Utils.getTaxPrice(doubleFromJSON("price", ddd)));
                                objCC.setNoTaxPrice(doubleFromJSON("price", ddd));
                                objCC.setUnits(doubleFromJSON("units", ddd));
                                objCC.setImporterId(intFromJSON("importer_id", ddd));
                                objCC.setBrandId(intFromJSON("brand_id", ddd));
                                objCC.setWfId(intFromJSON("wf_id", ddd));
                                objCC.setMotorcode(stringFromJSON("motorcode", ddd));
                                objCC.setModelcode(stringFromJSON("modelcode", ddd));
                                objCC.setCompanyId(intFromJSON("branch_id", ddd));
                                objCC.setStock(doubleFromJSON("stock", ddd));
                                objCC.vat_id = longFromJSON("vat_type_id",ddd);
                                objCC.vat_value = doubleFromJSON("vat_value",ddd);

                                objC.getSpareparts().add(objCC);
                            }

                        }

                        objC.getLabours().clear();
                        if (k.has("labours")) {
                            JsonNode dd = k.get("labours");
                            for (JsonNode ddd : dd) {
                                PartBase objCC = new PartBase();
                                objCC.setType((short) 0);
                                objCC.setId(intFromJSON("id", ddd));
                                objCC.setCode(stringFromJSON("code", ddd));
                                objCC.setDescription(stringFromJSON("description", ddd));
                                objCC.setPrice(Utils.getTaxPrice(doubleFromJSON("price", ddd)));
                                objCC.setNoTaxPrice(doubleFromJSON("price", ddd));
                                objCC.setUnits(doubleFromJSON("units", ddd));
                                objCC.setImporterId(intFromJSON("importer_id", ddd));
                                objCC.setBrandId(intFromJSON("brand_id", ddd));
                                objCC.setWfId(intFromJSON("wf_id", ddd));
                                objCC.setMotorcode(stringFromJSON("motorcode", ddd));
                                objCC.setModelcode(stringFromJSON("modelcode", ddd));
                                objCC.setCompanyId(intFromJSON("branch_id", ddd));
                                objCC.setStock(doubleFromJSON("stock", ddd));
                                objCC.vat_id = longFromJSON("vat_type_id",ddd);
                                objCC.vat_value = doubleFromJSON("vat_value",ddd);

                                objC.getLabours().add(objCC);
                            }
                        }

                        obj.getKitsManual().add(objC);
                    }
                }

                // gt_estimate is iterated as an array, but setWFGT is called once per element, so
                // with several entries only the last stays on the Averia. The estimate is linked
                // back through actionId and actionType, which is why obj's id and tipo must
                // already be set.
                if (av.has("gt_estimate")) {
                    JsonNode z = av.get("gt_estimate");
                    for (JsonNode zz : z) {
                        WFGT objCC = new WFGT();

                        objCC.setId( longFromJSON("id", zz));
                        objCC.setActionId(obj.getId());
                        objCC.setActionType(obj.getTipo());
                        objCC.setDescription(stringFromJSON("description", zz));
                        objCC.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price",zz)));
                        objCC.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price",zz)));
                        objCC.setPaintPrice(Utils.getTaxPrice(doubleFromJSON("paint_price",zz)));
                        objCC.vat_id = longFromJSON("vat_type_id", zz);
                        objCC.vat_value = doubleFromJSON("vat_value", zz);

                        objCC.getSpareparts().clear();
                        if (zz.has("spareparts")) {
                            JsonNode dd = zz.get("spareparts");
                            for (JsonNode ddd : dd) {
                                PartBase objCCC = new PartBase();
                                // In this estimate, spare parts are type 3 and labours are type 2,
                                // and each also carries a "paint" flag narrowed to short. Their
                                // prices pass through Utils.getTaxPrice, but no NoTax price is
                                // kept.
                                objCCC.setType((short) 3);
                                objCCC.setId(intFromJSON("id", ddd));
                                objCCC.setCode(stringFromJSON("code", ddd));
                                objCCC.setDescription(stringFromJSON("description", ddd));
                                objCCC.setPrice(Utils.getTaxPrice(doubleFromJSON("price", ddd)));
                                objCCC.setUnits(doubleFromJSON("units", ddd));
                                objCCC.setImporterId(intFromJSON("importer_id", ddd));
                                objCCC.setBrandId(intFromJSON("brand_id", ddd));
                                objCCC.setWfId(intFromJSON("wf_id", ddd));
                                objCCC.setMotorcode(stringFromJSON("motorcode", ddd));
                                objCCC.setModelcode(stringFromJSON("modelcode", ddd));
                                objCCC.setCompanyId(intFromJSON("branch_id", ddd));
                                objCCC.setStock(doubleFromJSON("stock", ddd));

                                objCCC.setPaint((short) intFromJSON("paint",ddd));

                                objCC.getSpareparts().add(objCCC);
                            }
                        }

                        objCC.getLabours().clear();
                        if (zz.has("labours")) {
                            JsonNode dd = zz.get("labours");
                            for (JsonNode ddd : dd) {
                                PartBase objCCC = new PartBase();
                                objCCC.setType((short) 2);
                                objCCC.setId(intFromJSON("id", ddd));
                                objCCC.setCode(stringFromJSON("code", ddd));
                                objCCC.setDescription(stringFromJSON("description", ddd));
                                objCCC.setPrice(Utils.getTaxPrice(doubleFromJSON("price", ddd)));
                                objCCC.setUnits(doubleFromJSON("units", ddd));
                                objCCC.setImporterId(intFromJSON("importer_id", ddd));
                                objCCC.setBrandId(intFromJSON("brand_id", ddd));
                                objCCC.setWfId(intFromJSON("wf_id", ddd));
                                objCCC.setMotorcode(stringFromJSON("motorcode", ddd));
                                objCCC.setModelcode(stringFromJSON("modelcode", ddd));
                                objCCC.setCompanyId(intFromJSON("branch_id", ddd));
                                objCCC.setStock(doubleFromJSON("stock", ddd));

                                objCCC.setPaint((short) intFromJSON("paint",ddd));

                                objCC.getLabours().add(objCCC);
                            }
                        }

                        obj.setWFGT(objCC);
                    }
                }

                obj.getOffers().clear();
                if (av.has("offers")) {
                    JsonNode ofN = av.get("offers");
                    // price and offer_price arrive as text and are converted by Utils.parseDouble
                    // without Utils.getTaxPrice. Each Oferta is built with false and an empty
                    // string for two constructor arguments, and its units are fixed at 1.
                    for (JsonNode o : ofN) {
                        Long offer_id = longFromJSON("id",o);
                        String code = stringFromJSON("code",o);
                        String nombre= stringFromJSON("description",o);
                        String desc = stringFromJSON("des_larga",o);
                        Double precio = Utils.parseDouble(stringFromJSON("price",o));
                        Double precio_oferta = Utils.parseDouble(stringFromJSON("offer_price",o));
                        String fechaOferta = stringFromJSON("fecultimaactu",o);
                        Integer offer = intFromJSON("offer_id",o);
                        Integer unidades = intFromJSON("units",o);
                        Long importer_id = longFromJSON("importer_id",o);
                        Oferta objC = new Oferta(offer_id, code, nombre, desc, precio, false, "", fechaOferta, offer);
                        objC.setPvpOferta(precio_oferta);
                        objC.setUnidades(1);
                        objC.setImportador(importer_id);
                        objC.vat_id = longFromJSON("vat_type_id",o);
                        objC.vat_value = doubleFromJSON("vat_value",o);
                        obj.getOffers().add(objC);
                    }
                }

                obj.getTyres().clear();
                if (av.has("tyres")) {
                    JsonNode ofN = av.get("tyres");
                    // Tyres are also fixed at one unit. price and offer_price are stored as read,
                    // without Utils.getTaxPrice. Stock uses doubleFromJSONNull with 0 as its last
                    // argument, unlike the other numeric reads in this loop.
                    for (JsonNode o : ofN) {
                        Tyre objC = new Tyre();

                        objC.setId(longFromJSON("id",o));
                        objC.setReference(stringFromJSON("reference",o));
                        objC.setBrand(stringFromJSON("brand",o));
                        objC.setWidth(intFromJSON("width",o));
                        objC.setAspectRatio(intFromJSON("aspect_ratio",o));
                        objC.setDiameter(intFromJSON("diameter",o));
                        objC.setLoadIndex(intFromJSON("load_index",o));
                        objC.setSpeedRating(stringFromJSON("speed_rating",o));
                        objC.setComercialName(stringFromJSON("comercial_name",o));
                        objC.setPrice(doubleFromJSON("price",o));
                        objC.setOfferPrice(doubleFromJSON("offer_price",o));
                        objC.setUnits(1);
                        objC.setStock(doubleFromJSONNull("stock",o,0));
                        objC.setImporterId(longFromJSON("importer_id",o));
                        objC.vat_id = longFromJSON("vat_type_id",o);
                        objC.vat_value = doubleFromJSON("vat_value",o);

                        obj.getTyres().add(objC);
                    }
                }

                // dat follows the same pattern as gt_estimate: each element replaces obj.wfdat, so
                // the last one is kept. Its parts use the same 3 and 2 type codes but carry no
                // paint flag and no VAT fields, and the estimate itself has no VAT.
                if(av.has("dat")) {
                    JsonNode ad=av.get("dat");
                    for (JsonNode adi : ad) {
                        WFDATIberica wfd=new WFDATIberica();
                        wfd.setId( longFromJSON("id", adi));
                        wfd.setActionId(obj.getId());
                        wfd.setActionType(obj.getTipo());
                        wfd.setDescription(stringFromJSON("description", adi));
                        wfd.setLaboursPrice(Utils.getTaxPrice(doubleFromJSON("labours_price", adi)));
                        wfd.setSparepartsPrice(Utils.getTaxPrice(doubleFromJSON("spareparts_price", adi)));

                        wfd.getSpareparts().clear();
                        if (adi.has("spareparts")) {
                            JsonNode dd = adi.get("spareparts");
                            for (JsonNode ddd : dd) {
                                PartBase objCCC = new PartBase();
                                objCCC.setType((short) 3);
                                objCCC.setId(intFromJSON("id",ddd));
                                objCCC.setCode(stringFromJSON("code", ddd));
                                objCCC.setDescription(stringFromJSON("description",ddd));
                                objCCC.setPrice(Utils.getTaxPrice(doubleFromJSON("price",ddd)));
                                objCCC.setUnits(doubleFromJSON("units", ddd));
                                objCCC.setImporterId(intFromJSON("importer_id",ddd));
                                objCCC.setBrandId(intFromJSON("brand_id",ddd));
                                objCCC.setWfId(intFromJSON("wf_id",ddd));
                                objCCC.setMotorcode(stringFromJSON("motorcode",ddd));
                                objCCC.setModelcode(stringFromJSON("modelcode",ddd));
                                objCCC.setCompanyId(intFromJSON("branch_id",ddd));
                                objCCC.setStock(doubleFromJSON("stock",ddd));

                                wfd.getSpareparts().add(objCCC);
                            }
                        }

                        wfd.getLabours().clear();
                        if (adi.has("labours")) {
                            JsonNode dd = adi.get("labours");
                            for (JsonNode ddd : dd) {
                                PartBase objCCC = new PartBase();
                                objCCC.setType((short) 2);
                                objCCC.setId(intFromJSON("id",ddd));
                                objCCC.setCode(stringFromJSON("code", ddd));
                                objCCC.setDescription(stringFromJSON("description",ddd));
                                objCCC.setPrice(Utils.getTaxPrice(doubleFromJSON("price",ddd)));
                                objCCC.setUnits(doubleFromJSON("units", ddd));
                                objCCC.setImporterId(intFromJSON("importer_id",ddd));
                                objCCC.setBrandId(intFromJSON("brand_id",ddd));
                                objCCC.setWfId(intFromJSON("wf_id",ddd));
                                objCCC.setMotorcode(stringFromJSON("motorcode",ddd));
                                objCCC.setModelcode(stringFromJSON("modelcode",ddd));
                                objCCC.setCompanyId(intFromJSON("branch_id",ddd));
                                objCCC.setStock(doubleFromJSON("stock",ddd));

                                wfd.getLabours().add(objCCC);
                            }
                        }
                        obj.wfdat = wfd;
                    }

                }

                // Averia campaigns read only the id and the name. The name comes from "campana",
                // whereas top-level campaigns take it from "description".
                obj.campaigns.clear();
                if (av.has("campaigns")) {
                    JsonNode bc=av.get("campaigns");
                    for (JsonNode bci : bc){
                        Campana objC=new Campana();
                        objC.setId( longFromJSON("id", bci));
                        objC.setCampana( stringFromJSON("campana", bci));
                        obj.campaigns.add(objC);
                    }
                }


                rec.getAverias().add(obj);
            }
        }

        // Wheels are processed after the flat rueda*_mm and sec_spare_tyre fields, so each wheel's
        // depth overwrites the value set earlier for its slot.
        rec.getWheels().clear();
        if (jData.has("wheels")) {
            JsonNode vd=jData.get("wheels");
            for (JsonNode vde : vd){
                WFWheel wheel=new WFWheel();
                wheel.setId(longFromJSON("id", vde));
                wheel.setAxel((short) intFromJSON("axel",vde));
                wheel.setPosition((short) intFromJSON("position",vde));
                wheel.setSide((short) intFromJSON("side", vde));
                wheel.setType((short) intFromJSON("type",vde));
                wheel.setSlot((short) intFromJSON("slot", vde));
                wheel.setStatus((short) intFromJSON("status", vde));

                wheel.setDepth(doubleFromJSON("depth",vde));
                wheel.setPads(doubleFromJSON("pads", vde));
                wheel.setWidth(doubleFromJSON("width", vde));
                wheel.setAspectRatio(doubleFromJSON("aspect_ratio",vde));
                wheel.setDiameter(doubleFromJSON("diameter",vde));
                wheel.setLoadIndex(stringFromJSON("load_index", vde));
                wheel.setSpeedRating(stringFromJSON("speed_rating", vde));
                wheel.setBrand(stringFromJSON("brand", vde));

                rec.getWheels().add(wheel);
                // Type 1 wheels are spares: position 0 feeds RuedaRec_mm, and any other position
                // feeds SecSpareTyre. For other types, axel and side pick the slot: axel 0 with
                // side 0 gives rueda3, axel 0 with another side gives rueda1, another axel with
                // side 0 gives rueda4, and otherwise rueda2. For example, type 0, axel 1, side 0
                // writes the depth text to rueda4_mm. The depth is re-read as a string rather than
                // taken from the double on the wheel.
                if(wheel.getType()==1){
                    if(wheel.getPosition()==0){
                        rec.setRuedaRec_mm(stringFromJSON("depth", vde));
                    } else {
                        rec.setSecSpareTyre(stringFromJSON("depth", vde));
                    }
                } else {
                    if(wheel.getAxel()==0){
                        if(wheel.getSide()==0) rec.setRueda3_mm(stringFromJSON("depth",vde));
                        else rec.setRueda1_mm(stringFromJSON("depth",vde));
                    } else {
                        if(wheel.getSide()==0) rec.setRueda4_mm(stringFromJSON("depth",vde));
                        else rec.setRueda2_mm(stringFromJSON("depth",vde));
                    }
                }
            }
        }

        //get current rentacar
        if (jData.has("current_rentacar")) {
            // The rentacar is set only when "current_rentacar" is present. start_date and end_date
            // arrive as numeric timestamps and are converted by Utils.getDateFromTimestamp.
            JsonNode o = jData.get("current_rentacar");

            Rentacar re = new Rentacar();
            re.setId(longFromJSON("id",o));
            re.setStatus(intFromJSON("status",o));
            re.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date",o)));
            re.setEndDate(Utils.getDateFromTimestamp(longFromJSON("end_date",o)));

            rec.setRentacar(re);
        }

        // get planning data
        rec.getPlanningList().clear();
        // The planning list is cleared first and replaced only when the key exists; otherwise it
        // stays empty. Plans are gathered in a new list and set on rec in one step after the loop,
        // and any plan whose action_id is 0 is dropped.
        if (jData.has("planning")) {
            JsonNode oplann = jData.get("planning");

            ArrayList<Planning> aplann = new ArrayList<>();

            for (JsonNode oplan : oplann) {
                Planning plann = new Planning();
                plann.setAction_id(longFromJSON("action_id", oplan));
                plann.setWorkshop_id(longFromJSON("workshop_id", oplan));

                JsonNode users=oplan.get("users");
                plann.getUsers().clear();
                // A missing "users" key, for which JsonNode.get returns null, is skipped. So is an
                // array whose text is exactly "[{}]", a single empty object. Any user with an id
                // of 0 or less is also ignored. The columns below follow the same three rules.
                if(users!=null && !users.toString().equals("[{}]")) {
                    for (JsonNode ouser : users) {
                        if (longFromJSON("id",ouser)>0) {
                            User user = new User();
                            user.setId(longFromJSON("id",ouser));
                            plann.getUsers().add(user);
                        }
                    }
                }

                JsonNode columns=oplan.get("columns");
                plann.getColumns().clear();
                if(columns!=null && !columns.toString().equals("[{}]")) {
                    for (JsonNode ocolumn : columns) {
                        if (longFromJSON("id",ocolumn)>0) {
                            PlanningColumn column = new PlanningColumn();
                            column.setId(longFromJSON("id", ocolumn));
                            plann.getColumns().add(column);
                        }
                    }
                }
                if (plann.getAction_id() != 0) {
                    aplann.add(plann);
                }
            }
            rec.setPlanningList(aplann);
        }

        // get branch workshops
        rec.getBranchWorkshops().clear();
        // Branch workshops keep only id, code and name. The list is replaced only when the key
        // exists; otherwise it stays cleared.
        if (jData.has("branch_workshops")) {
            JsonNode oworkshops = jData.get("branch_workshops");
            ArrayList<Workshop> workshops = new ArrayList<>();
            for (JsonNode o : oworkshops) {
                Workshop w = new Workshop();
                w.setId(longFromJSON("id",o));
                w.setCode(stringFromJSON("code",o));
                w.setName(stringFromJSON("name",o));

                workshops.add(w);
            }
            rec.setBranchWorkshops(workshops);
        }

        // The object is published only now, after every nested list is filled. vat is read
        // afterwards and does not touch rec.
        setRecepcion(rec);

        if (jData.has("vat")) {
            vat = doubleFromJSON("vat",jData);
        }

        return true;
    }

    public String getId_ra() {
        return id_ra;
    }

    @Override
    protected String getMethod() {
        // The method name handed to the SyncHandler base for this request.
        return "getRecepcion";
    }

    /**
     * Returns the last stored Recepcion, or null before any processJSON or setRecepcion has stored
     * one.
     */
    public Recepcion getRecepcion() {
        return recepcion;
    }

    /**
     * Returns the handler's list itself, not a copy made here, so its contents change on the next
     * processJSON call.
     */
    public ArrayList<PuntosDesperfectos> getlPuntosDesperfectos() {
        return lPuntosDesperfectos;
    }

    /**
     * Must be called before the request parameters are filled for this id to be sent as "id_ra".
     */
    public void setId_ra(String id_ra) {
        this.id_ra = id_ra;
    }

}
