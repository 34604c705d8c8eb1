/*
 * Sends an "ADD" request to the "Extension" server method and turns the reply into one in-memory
 * work-file graph. The request carries the workfile and plate ids only when they are set, plus the
 * current user id. processJSON reads the reply's "result" object and builds a Reparation holding a
 * Recepcion, actions, damage points, a Vehicle, wheels and branch workshops. It also fills a
 * separate checklist (Ipv) list and an optional VAT rate. Callers set the ids before the request
 * goes out, then read getReparation, getIpvs and vat after processJSON has returned.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleKit;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.WFWheel;
import ifs.ra.obj.Workshop;

import java.util.ArrayList;

/**
 * Adds the request fields and reply parsing on top of SyncHandler. Results are kept in instance
 * fields, so one handler holds the outcome of its latest processJSON call.
 */
public class SyncHandlerAddReparation extends SyncHandler{

    /**
     * Id of the work file the ADD refers to. The default 0 means "not set", and fillRequestParams
     * then leaves it out of the request.
     */
    private long workfile_id;
    /**
     * Stays null until processJSON reaches its last assignment. A reply that fails partway leaves
     * the previous value in place.
     */
    private Reparation reparation;
    /**
     * Checklist items from the reply, kept apart from the Reparation. processJSON clears and
     * refills this same list object, so references held by callers see the new contents.
     */
    private ArrayList<Ipv> ipvs = new ArrayList<>();
    /**
     * Id of the vehicle plate sent with the request. As with workfile_id, 0 means "not sent".
     */
    private long plate_id;
    /**
     * VAT rate from the reply. It stays null until a reply contains "vat". A later reply without
     * "vat" keeps the older value, because processJSON never resets it.
     */
    public Double vat = null;

    public SyncHandlerAddReparation(Context context, SyncHandlerDelegate delegate){
        super(context, delegate);
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode) {
        // The parent's parameters are added first, so the keys below are written after them. A key
        // with the same name set here would replace the parent's value in the ObjectNode.
        super.fillRequestParams(mapper, rootNode);
        rootNode.put("operation", "ADD");
        // Only positive ids are sent. A workfile id of 0 (never set) or a negative one leaves the
        // key out, so the request then rests on the plate id and user alone.
        if (this.getWorkfileId()>0){
            rootNode.put("workfile_id", this.getWorkfileId());
        }
        if (this.getPlate_id()>0){
            rootNode.put("plate_id", this.getPlate_id());
        }
        // The user id is always sent, read from global state when the request is built rather than
        // stored in the handler.
        rootNode.put("user_id", Globals.getvUserID());
    }

    @Override
    protected String getMethod() {
        // Names the server method this handler calls. The ADD operation itself travels as the
        // "operation" field in fillRequestParams.
        return "Extension";
    }

    @Override
    protected boolean processJSON(JsonNode resultNode) {
        // Every value below is read from this "result" object. Only the nested arrays and objects
        // use their own child nodes.
        JsonNode node = resultNode.get("result");

        // A local Reparation is built in full and only stored in the field at the end. This way
        // the field never points at a half-filled object.
        Reparation reparation = new Reparation();
        reparation.setId(longFromJSON("id", node));
        reparation.setCreated(dateTimeFromJSON("created", node));
        reparation.setModified(dateTimeFromJSON("modified", node));
        reparation.setStartDate(dateTimeFromJSON("start_date", node));
        reparation.setEndDate(dateTimeFromJSON("end_date", node));
        reparation.setWorkfileId(longFromJSON("workfile_id", node));
        reparation.setUserId(longFromJSON("user_id", node));
        reparation.setUsername(stringFromJSON("username", node));
        reparation.setImporterId(longFromJSON("importer_id", node));
        reparation.delivery_date = stringFromJSON("delivery_date", node);
        reparation.setCode_motor_type(stringFromJSON("code_motor_type", node));
        reparation.setDirty(intFromJSON("dirty", node));
        // The damage image URL and the damage kit counts are set only when their keys are present.
        // Without the key, whatever value the Reparation starts with is kept.
        if (node.has("url_imagen_desperfectos")){
            reparation.setDamageImageURL(stringFromJSON("url_imagen_desperfectos", node));
        }
        if (node.has("desperfectos_kits_available")){
            reparation.setDamageKitsAvailable(intFromJSON("desperfectos_kits_available", node));
        }
        if (node.has("desperfectos_kits_selected")){
            reparation.setDamageKitsSelected(intFromJSON("desperfectos_kits_selected", node));
        }
        /*
         *      Recepcion
         */
        Recepcion recepcion = new Recepcion();
        // The reception uses the same "numero" value both as its id and as its number.
        recepcion.setId(stringFromJSON("numero", node));
        recepcion.setNumero(stringFromJSON("numero", node));
        recepcion.setKms(stringFromJSON("kms", node));
        recepcion.setNor(stringFromJSON("nor", node));
        recepcion.setCombustible(stringFromJSON("combustible", node));
        recepcion.setKeytag(stringFromJSON("keytag", node));
        recepcion.setSubstitucion(intFromJSON("replacement_vehicle", node));
        recepcion.setTipoHoja(stringFromJSON("tipohoja", node));
        recepcion.setGeneralKitsSelected(intFromJSON("general_kits_selected", node));
        recepcion.setGeneralKitsAvailable(intFromJSON("general_kits_available", node));
        recepcion.setOfertasSelected(intFromJSON("ofertas_selected", node));
        recepcion.setOfertasAvailable(intFromJSON("ofertas_available", node));
        recepcion.setTyresSelected(intFromJSON("tyres_selected", node));
        recepcion.setTyresAvailable(intFromJSON("tyres_available", node));
        recepcion.setTyreWidth(intFromJSON("tyre_width", node));
        recepcion.setTyreAspectRatio(intFromJSON("tyre_aspect_ratio", node));
        recepcion.setTyreDiameter(intFromJSON("tyre_diameter", node));
        recepcion.setTyreLoadIndex(stringFromJSON("tyre_load_index", node));
        recepcion.setTyreSpeedRating(stringFromJSON("tyre_speed_rating", node));
        recepcion.setTyreBrand(stringFromJSON("tyre_brand", node));
        recepcion.setRearTyreWidth(intFromJSON("rear_tyre_width", node));
        recepcion.setRearTyreAspectRatio(intFromJSON("rear_tyre_aspect_ratio", node));
        recepcion.setRearTyreDiameter(intFromJSON("rear_tyre_diameter", node));
        recepcion.setRearTyreLoadIndex(stringFromJSON("rear_tyre_load_index", node));
        recepcion.setRearTyreSpeedRating(stringFromJSON("rear_tyre_speed_rating", node));
        recepcion.setRearTyreBrand(stringFromJSON("rear_tyre_brand", node));
        recepcion.setRecepcionista(stringFromJSON("nombre", node));
        recepcion.setHoraEntrega(stringFromJSON("horaentrega", node));
        recepcion.setFinalizada(intFromJSON("finalizada", node));
        recepcion.setRueda1(stringFromJSON("rueda1", node));
        recepcion.setRueda2(stringFromJSON("rueda2", node));
        recepcion.setRueda3(stringFromJSON("rueda3", node));
        recepcion.setRueda4(stringFromJSON("rueda4", node));
        recepcion.setIdCliente(longFromJSON("id_cliente", node));
        recepcion.setIdEmpresa(longFromJSON("branch_id", node));
        recepcion.setNomEmp(stringFromJSON("branch_name", node));
        recepcion.setDireccioEmp(stringFromJSON("branch_address", node));
        recepcion.setProvinciaEmp(stringFromJSON("branch_state", node));
        recepcion.setPoblacioEmp(stringFromJSON("branch_city", node));
        recepcion.setCPEmp(stringFromJSON("branch_postalcode", node));
        recepcion.setTelefonEmp(stringFromJSON("branch_telephone", node));
        recepcion.setCifEmp(stringFromJSON("branch_idnumber", node));
        recepcion.setWebEmp(stringFromJSON("branch_web", node));
        recepcion.setCompanyTimetable(stringFromJSON("timetable", node));
        // The subdivision, user mail, out-of-workshop fields and payment method are assigned
        // directly to public fields instead of through setters. out_of_workshop is narrowed to
        // short, so only values within the short range survive unchanged.
        recepcion.subdivision_id = longFromJSON("subdivision_id", node);

        recepcion.setSincronizado(stringFromJSON("sincronizado", node));
        recepcion.setFechaCaducidad(stringFromJSON("fechacaducidad", node));
        recepcion.setFechaAviso(stringFromJSON("fechaaviso", node));
        recepcion.setSucio(intFromJSON("sucio", node));
        recepcion.user_mail = stringFromJSON("user_mail", node);
        recepcion.setCode_motor_type(stringFromJSON("code_motor_type", node));
        recepcion.setRueda1_mm(stringFromJSON("rueda1_mm", node));
        recepcion.setRueda2_mm(stringFromJSON("rueda2_mm", node));
        recepcion.setRueda3_mm(stringFromJSON("rueda3_mm", node));
        recepcion.setRueda4_mm(stringFromJSON("rueda4_mm", node));
        recepcion.setRuedaRec_mm(stringFromJSON("ruedarec_mm", node));
        recepcion.setInvierno(intFromJSON("tyre_type", node));
        recepcion.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos", node));
        recepcion.setNor(stringFromJSON("nor", node));
        recepcion.setScheduleNor(intFromJSON("schedule_nor", node));
        recepcion.out_of_workshop = (short)intFromJSON("out_of_workshop", node);
        recepcion.out_of_workshop_id = longFromJSON("out_of_workshop_id", node);
        recepcion.setFechaEntrega(stringFromJSON("fechaentrega", node));
        recepcion.setFecha(stringFromJSON("fecha", node));
        // Each fluid level is read only when its key exists, through the null-aware double helper
        // with a default of 0. Absent keys leave the Recepcion's own default untouched.
        if (node.has("oil")){
            recepcion.setAceite(this.doubleFromJSONNull("oil", node, 0));
        }
        if (node.has("coolant")){
            recepcion.setRefrigerante(this.doubleFromJSONNull("coolant", node, 0));
        }
        if (node.has("windscreen_washer")){
            recepcion.setLimpias(this.doubleFromJSONNull("windscreen_washer", node, 0));
        }
        if (node.has("battery")){
            recepcion.setBateria(this.doubleFromJSONNull("battery", node, 0));
        }
        if (node.has("brake_fluid")){
            recepcion.setBrakeFluid(this.doubleFromJSONNull("brake_fluid", node, 0));
        }
        if (node.has("sec_fuel")){
            recepcion.setSecFuel(this.doubleFromJSONNull("sec_fuel", node, 0));
        }
        if (node.has("adblue")){
            recepcion.setAdblue(this.doubleFromJSONNull("adblue", node, 0));
        }
        // The signer's id number and name are copied only when the reply carries them.
        if (node.has("dnifirma")){
            recepcion.setDniFirma(stringFromJSON("dnifirma", node));
        }
        if (node.has("nomfirma")){
            recepcion.setNomFirma(stringFromJSON("nomfirma", node));
        }
        recepcion.setTyreWidth(intFromJSON("tyre_width", node));
        recepcion.setTyreAspectRatio(intFromJSON("tyre_aspect_ratio", node));
        recepcion.setTyreDiameter(intFromJSON("tyre_diameter", node));
        recepcion.front_tyres_dimensions = stringFromJSON("front_tyres_dimensions", node);
        recepcion.rear_tyres_dimensions = stringFromJSON("rear_tyres_dimensions", node);
        // The payment method goes through the null-aware int helper, unlike most int fields here,
        // which use intFromJSON.
        recepcion.payment_method = intFromJSONNull("payment_method", node);
        // The tyre data, inspection dates, mileage and running hours below are copied onto the
        // Reparation as well. As a result, Reparation and Recepcion each hold their own copy of
        // the same reply values.
        reparation.setTyreType(intFromJSON("tyre_type", node));
        reparation.setWarningDate(stringFromJSON("tyres_warning_date", node));
        reparation.setTyreWidth(intFromJSON("tyre_width", node));
        reparation.setTyreAspectRatio(intFromJSON("tyre_aspect_ratio", node));
        reparation.setTyreDiameter(intFromJSON("tyre_diameter", node));
        reparation.setTyreLoadIndex(stringFromJSON("tyre_load_index", node));
        reparation.setTyreSpeedRating(stringFromJSON("tyre_speed_rating", node));
        reparation.setTyreBrand(stringFromJSON("tyre_brand", node));
        reparation.setRearTyreWidth(intFromJSON("rear_tyre_width", node));
        reparation.setRearTyreAspectRatio(intFromJSON("rear_tyre_aspect_ratio", node));
        reparation.setRearTyreDiameter(intFromJSON("rear_tyre_diameter", node));
        reparation.setRearTyreLoadIndex(stringFromJSON("rear_tyre_load_index", node));
        reparation.setRearTyreSpeedRating(stringFromJSON("rear_tyre_speed_rating", node));
        reparation.setRearTyreBrand(stringFromJSON("rear_tyre_brand", node));
        reparation.setItv_date(stringFromJSON("itv_date", node));
        reparation.setTachograph_date(stringFromJSON("tachograph_date", node));
        reparation.setKm(intFromJSON("km", node));
        reparation.menu_pricing = (short)intFromJSON("menu_pricing", node);
        reparation.setRunningHours(doubleFromJSON("running_hours", node));
        reparation.setVehicleRunningHours(doubleFromJSON("vehicle_running_hours", node));
        // The workfile type arrives as an int and is narrowed to short before storing.
        reparation.setWorkfileType((short)intFromJSON("workfile_type", node));
        // These fluid blocks repeat the Recepcion reads above for the Reparation. Each key is
        // checked separately, so a reply may fill some levels and leave others unset.
        if (node.has("oil")){
            reparation.setOil(this.doubleFromJSONNull("oil", node, 0));
        }
        if (node.has("coolant")){
            reparation.setCoolant(this.doubleFromJSONNull("coolant", node, 0));
        }
        if (node.has("windscreen_washer")){
            reparation.setWindscreen_washer(this.doubleFromJSONNull("windscreen_washer", node, 0));
        }
        if (node.has("battery")){
            reparation.setBattery(this.doubleFromJSONNull("battery", node, 0));
        }
        if (node.has("brake_fluid")){
            reparation.setBrakeFluid(this.doubleFromJSONNull("brake_fluid", node, 0));
        }
        if (node.has("sec_fuel")){
            reparation.setSecFuel(this.doubleFromJSONNull("sec_fuel", node, 0));
        }
        // Fuel is the one level where a null result is replaced. When the helper returns null,
        // fuel is stored as -1 rather than null. For example, a level of 0.5 is stored as 0.5,
        // while a null level is stored as -1.
        if (node.has("fuel")){
            Double level = this.doubleFromJSONNull("fuel", node, 0);
            if (level == null) {
                reparation.setFuel(-1d);
            } else {
                reparation.setFuel(level);
            }
        }
        if (node.has("adblue")){
            reparation.setAdblue(this.doubleFromJSONNull("adblue", node, 0));
        }
        // The steering wheel value is read twice from the same node, once for each object, so both
        // end up with equal values.
        if (node.has("steering_wheel")){
            reparation.setSteeringWheel(this.doubleFromJSONNull("steering_wheel", node, 0));
            recepcion.setSteeringWheel(this.doubleFromJSONNull("steering_wheel", node, 0));
        }

        // The reception's actions are rebuilt from "reception_actions". These Averia objects carry
        // base and importer ids but get emptied kit lists, unlike the kit-bearing actions read
        // from "averias" further down.
        recepcion.getAverias().clear();
        if (node.has("reception_actions")){
            for (JsonNode action: node.get("reception_actions")) {
                Averia averia = new Averia();
                averia.setId(longFromJSON("id", action));
                averia.setAveria(stringFromJSON("descripcion", action));
                averia.setTipo(intFromJSON("tipo", action));
                averia.action_base_id = longFromJSON("action_base_id", action);
                averia.importer_id = longFromJSON("importer_id", action);
                averia.getKits().clear();
                averia.getKitsManual().clear();
                recepcion.getAverias().add(averia);
            }
        }

        /**
         *  Checklist
         */
        this.getIpvs().clear();
        // The checklist is nested four levels deep: each item has maestros, each maestro has
        // detalles, and each detalle has kits and videos. Every level clears its child list before
        // adding to it.
        if (node.has("items")) {
            for (JsonNode n : node.get("items")) {
                Ipv ipv = new Ipv();
                ipv.setId(longFromJSON("id", n));
                ipv.setTitulo(stringFromJSON("titulo", n));
                ipv.setMarca(stringFromJSON("brand", n));
                ipv.setImportador(longFromJSON("importador", n));
                // por_defecto is read as a string and turned into a boolean by
                // Utils.parseJsonBoolean. This allows its own parsing rules to apply to the
                // server's representation.
                ipv.setPorDefecto(Utils.parseJsonBoolean(stringFromJSON("por_defecto", n)));
                ipv.setSource(intFromJSON("source", n));
                ipv.setType(intFromJSON("type", n));
                ipv.setReport(intFromJSON("report", n));
                ipv.setObligatoria(intFromJSON("mandatory", n));
                ipv.getMaestros().clear();
                /**
                 *  Maestro
                 */
                if (n.has("maestros")) {
                    for (JsonNode mNode : n.get("maestros")) {
                        IpvMaestro mIpvMaestro = new IpvMaestro();
                        mIpvMaestro.setId(longFromJSON("id", mNode));
                        mIpvMaestro.setMarca(stringFromJSON("brand", mNode));
                        mIpvMaestro.setTitulo(stringFromJSON("titulo", mNode));
                        mIpvMaestro.setFecultimaactu(stringFromJSON("fecultimaactu", mNode));
                        mIpvMaestro.getDetalles().clear();
                        /**
                         *  Detalle
                         */
                        if (mNode.has("detalles")) {
                            for (JsonNode dNode : mNode.get("detalles")) {
                                IpvMaestroDetalle mIpvMaestroDetalle = new IpvMaestroDetalle();
                                mIpvMaestroDetalle.setID(longFromJSON("id", dNode));
                                mIpvMaestroDetalle.setDescripcion(stringFromJSON("descripcion", dNode));
                                // The status uses the three-argument int reader with 0 as its
                                // fallback, then narrows the result to short.
                                mIpvMaestroDetalle.setStatus((short)intFromJSON("estado", dNode, 0));
                                mIpvMaestroDetalle.setFecultimaactu(stringFromJSON("fecultimaactu", dNode));
                                mIpvMaestroDetalle.setObservaciones(stringFromJSON("obervaciones", dNode));
                                mIpvMaestroDetalle.getKits().clear();
                                /**
                                 * kits
                                 */
                                if (dNode.has("kits")) {
                                    for (JsonNode kNode : dNode.get("kits")) {
                                        IpvMaestroDetalleKit mIpvMaestroDetalleKit = new IpvMaestroDetalleKit();
                                        mIpvMaestroDetalleKit.setId(longFromJSON("id", kNode));
                                        mIpvMaestroDetalleKit.setCodigo(stringFromJSON("codigo", kNode));
                                        mIpvMaestroDetalleKit.setDesCorta(stringFromJSON("des_corta", kNode));
                                        mIpvMaestroDetalleKit.setDesLarga(stringFromJSON("des_larga", kNode));
                                        mIpvMaestroDetalleKit.setMarca(stringFromJSON("brand", kNode));
                                        mIpvMaestroDetalleKit.setModelo(stringFromJSON("model", kNode));
                                        // Kit prices come in as strings and are converted by
                                        // Utils.parseDouble, not read directly as JSON numbers.
                                        mIpvMaestroDetalleKit.setPvp(Utils.parseDouble(stringFromJSON("pvp", kNode)));
                                        mIpvMaestroDetalleKit.setPvpOferta(Utils.parseDouble(stringFromJSON("pvp_oferta", kNode)));
                                        mIpvMaestroDetalle.getKits().add(mIpvMaestroDetalleKit);
                                    }
                                }

                                // The video list is cleared independently of the kit list. A
                                // detalle with kits but no "videos" key ends up with an empty
                                // video list.
                                mIpvMaestroDetalle.getVideos().clear();
                                if (dNode.has("videos")){
                                    for (JsonNode vNode: dNode.get("videos")){
                                        IpvMaestroDetalleVideo video = new IpvMaestroDetalleVideo();
                                        // Video ids are read as int, while every other id in this
                                        // parser is read as long.
                                        video.setId(intFromJSON("id", vNode));
                                        video.setUrl(stringFromJSON("url", vNode));
                                        mIpvMaestroDetalle.getVideos().add(video);
                                    }
                                }

                                // Each detalle is attached only after its kits and videos are
                                // filled, and each maestro only after all its detalles.
                                mIpvMaestro.getDetalles().add(mIpvMaestroDetalle);
                            }
                        }

                        ipv.getMaestros().add(mIpvMaestro);
                    }
                }


                // An item is added to the shared list only once its whole subtree has been built.
                this.getIpvs().add(ipv);
            }
        }

        /**
         *  Averías
         */
        reparation.getActions().clear();
        if (node.has("averias")) {
            for (JsonNode an : node.get("averias")) {
                Averia averia = new Averia();
                averia.setId(longFromJSON("id", an));
                averia.setAveria(stringFromJSON("descripcion", an));
                averia.setTipo(intFromJSON("tipo", an));
                averia.getKits().clear();
                /**
                 *  kits
                 */
                if (an.has("kits")) {
                    for (JsonNode kn : an.get("kits")) {
                        KitTipo kit = new KitTipo();
                        kit.setId(longFromJSON("id", kn));
                        // Each kit gets exactly one unit. If the same kit id appears twice in an
                        // action's "kits", two entries of one unit each are added instead of one
                        // entry with two units.
                        kit.setUnidades(1);
                        averia.getKits().add(kit);
                    }
                }
                averia.getKitsManual().clear();
                /**
                 *  kits manuales
                 */
                if (an.has("kits_manual")) {
                    for (JsonNode kmn : an.get("kits_manual")) {
                        KitManual km = new KitManual();
                        km.setId(longFromJSON("id", kmn));
                        km.setDescripcion(stringFromJSON("descripcion", kmn));
                        // Manual kit material and labour prices are passed through
                        // Utils.getTaxPrice before storing. The stored values are what that helper
                        // returns, not the raw reply numbers.
                        km.setPvpMat(Utils.getTaxPrice(doubleFromJSON("pvp_mat", kmn)));
                        km.setPvpRef(Utils.getTaxPrice(doubleFromJSON("pvp_ref", kmn)));
                        averia.getKitsManual().add(km);
                    }
                }
                reparation.getActions().add(averia);
            }
        }

        /**
         *  Marcas Desperfectos
         */
        if (node.has("puntos_desperfectos")){
            for (JsonNode desp: node.get("puntos_desperfectos")){
                PuntosDesperfectos punto = new PuntosDesperfectos();
                punto.setID(longFromJSON("id", desp));
                punto.setIdRecepcion(longFromJSON("ref_id", desp));
                punto.setTipo(intFromJSON("tipo", desp));
                punto.setX(doubleFromJSON("x", desp));
                punto.setY(doubleFromJSON("y", desp));
                punto.setDeleted(false);
                punto.comments = stringFromJSON("comments", desp);
                // The media and kit flags are true only when the value equals exactly 1. For
                // example, 1 gives true, while 0 or 2 give false.
                punto.hasMedia = intFromJSON("has_media", desp) == 1;
                punto.hasKits = intFromJSON("has_kits", desp) == 1;
                punto.setFromId(longFromJSON("from_id", desp));
                reparation.getDamages().add(punto);
            }

        }

        // The Recepcion is attached before the vehicle and wheels are built. convertFromWheels
        // later receives the same object.
        reparation.setRecepcion(recepcion);

        /**
         * Vehicle
         */
        Vehicle vehicle = new Vehicle(0L, "", "", "", "", 0L, "", "", false, "");
        vehicle.setId(this.longFromJSON("id_matricula", node));
        vehicle.setTechicalModel(stringFromJSON("technical_model", node));
        vehicle.setBrandId(this.longFromJSON("brand_id", node));
        vehicle.setBrand(stringFromJSON("brand", node));
        vehicle.setModel(stringFromJSON("model", node));
        vehicle.setColor(stringFromJSON("color", node));
        vehicle.setVin(stringFromJSON("vin", node));
        vehicle.setLastname(stringFromJSON("lastname", node));
        vehicle.setSecondlastname(stringFromJSON("secondlastname", node));
        vehicle.setFirstname(stringFromJSON("firstname", node));
        vehicle.setAddress(stringFromJSON("address", node));
        vehicle.setAddress_extension(stringFromJSON("address_extension", node));
        vehicle.setTelephone(stringFromJSON("telephone", node));
        vehicle.setMail(stringFromJSON("mail", node));
        vehicle.setClientId(longFromJSON("client_id", node));
        vehicle.setClientType((short)intFromJSON("client_type", node));
        vehicle.setCompany(stringFromJSON("company", node));
        vehicle.setCity(stringFromJSON("city", node));
        vehicle.setState(stringFromJSON("state", node));
        vehicle.setCountry(stringFromJSON("country", node));
        vehicle.setPostalCode(stringFromJSON("postal_code", node));
        vehicle.setMobile(stringFromJSON("mobile", node));
        vehicle.setVatNumber(stringFromJSON("vat_number", node));
        vehicle.setLogoMarca(stringFromJSON("logo_marca", node));
        vehicle.setPlate(stringFromJSON("plate", node));
        vehicle.setPlateDate(stringFromJSON("plate_date", node));
        vehicle.setMotorCode(stringFromJSON("motor_code", node));
        vehicle.setUrlDesperfectos(stringFromJSON("url_imagen_desperfectos", node));
        vehicle.setFleet(intFromJSON("fleet", node));
        vehicle.setSpareTyre(intFromJSON("spare_tyre", node));
        vehicle.setVehicleTypeId(intFromJSON("vehicle_type_id", node));
        vehicle.setItv(stringFromJSON("itv_date", node));
        vehicle.setTachograph_date(stringFromJSON("tachograph_date", node));
        vehicle.setDifferent_wheels((short)intFromJSON("different_wheels", node));
        vehicle.setCodeMotorType(stringFromJSON("code_motor_type", node));
        vehicle.lang = stringFromJSON("lang", node);
        vehicle.contact_method = (short)intFromJSON("contact_method", node);
        vehicle.send_commercial = (short)intFromJSON("send_commercial", node);
        vehicle.setRead_only(intFromJSON("read_only", node));

        // The per-channel contact flags come from a nested object and are set only when that
        // object exists. Each flag is narrowed to short.
        if (node.has("contact_method_config")) {
            JsonNode contactMethodConfig = node.get("contact_method_config");
            vehicle.contact_method_mail = (short) intFromJSON("contact_mail", contactMethodConfig);
            vehicle.contact_method_sms = (short) intFromJSON("sms", contactMethodConfig);
            vehicle.contact_method_telephone = (short) intFromJSON("telephone", contactMethodConfig);
            vehicle.contact_method_postal_mail = (short) intFromJSON("postal_mail", contactMethodConfig);
            vehicle.contact_method_whatsapp = (short) intFromJSON("whatsapp", contactMethodConfig);
        }

        vehicle.setModelYear(intFromJSON("model_year", node));
        vehicle.setWarrantyDate(longFromJSON("warranty_end_date", node));
        vehicle.setProduction_date(stringFromJSON("production_date", node));

        // The brand colours, campaign flag, official flag and comments are set only when their
        // keys are present. Otherwise the Vehicle keeps its defaults.
        if (node.has("brand_color")){
            vehicle.setBrandColor(stringFromJSON("brand_color", node));
        }
        if (node.has("secondary_brand_color")){
            vehicle.secondary_brand_color = stringFromJSON("secondary_brand_color", node);
        }
        if (node.has("brand_text_color")){
            vehicle.brand_text_color = stringFromJSON("brand_text_color", node);
        }
        if (node.has("ws_campanas")) {
            vehicle.setWsCampanas(booleanFromJSON("ws_campanas", node));
        }
        if (node.has("oficial")) {
            vehicle.setOficial(booleanFromJSON("oficial", node));
        }

        if (node.has("client_comments")) {
            vehicle.client_comments = stringFromJSON("client_comments", node);
        }

        if (node.has("vehicle_comments")) {
            vehicle.vehicle_comments = stringFromJSON("vehicle_comments", node);
        }

        vehicle.setModelId(longFromJSON("model_id", node));
        vehicle.setMotorTypeId(longFromJSON("motor_type_id", node));

        // The Vehicle is attached as the Reparation's plate data once all its fields are filled.
        reparation.setMatricula(vehicle);

        /**
         *   Ruedas
         */
        reparation.getWheels().clear();
        if (node.has("wheels")){
            for (JsonNode nWheels : node.get("wheels")){
                WFWheel wheel = new WFWheel();
                wheel.setId(longFromJSON("id", nWheels));
                // Axle, position, side, type, slot and status arrive as ints and are narrowed to
                // short. Measurements are kept as doubles.
                wheel.setAxel((short)intFromJSON("axel", nWheels));
                wheel.setPosition((short)intFromJSON("position", nWheels));
                wheel.setSide((short)intFromJSON("side", nWheels));
                wheel.setType((short)intFromJSON("type", nWheels));
                wheel.setSlot((short)intFromJSON("slot", nWheels));
                wheel.setStatus((short) intFromJSON("status", nWheels));
                wheel.setDepth(doubleFromJSON("depth", nWheels));
                wheel.setPads(doubleFromJSON("pads", nWheels));
                wheel.setWidth(doubleFromJSON("width", nWheels));
                wheel.setAspectRatio(doubleFromJSON("aspect_ratio", nWheels));
                wheel.setDiameter(doubleFromJSON("diameter", nWheels));
                wheel.setLoadIndex(stringFromJSON("load_index", nWheels));
                wheel.setSpeedRating(stringFromJSON("speed_rating", nWheels));
                wheel.setBrand(stringFromJSON("brand", nWheels));
                reparation.getWheels().add(wheel);
            }
        }

        // This has to run after the wheel list is filled and after the Recepcion exists, because
        // it receives both the wheels and that Recepcion.
        reparation.convertFromWheels(recepcion);

        // previous_mileage is set only when present, so without it the Reparation keeps its
        // default mileage.
        if (node.has("previous_mileage")) {
            reparation.setPreviousMileage(this.longFromJSON("previous_mileage", node));
        }

        reparation.setDefault_workshop_id(this.longFromJSON("default_workshop_id", node));
        // The branch workshops are cleared first. If "branch_workshops" is absent, the Reparation
        // ends with an empty list rather than stale entries.
        reparation.getBranchWorkshops().clear();

        if (node.has("branch_workshops")){
            JsonNode workshopsNode = node.get("branch_workshops");
            // The workshops are collected into a new list and handed over with a single setter
            // call once the loop ends.
            ArrayList<Workshop> workshops = new ArrayList<>();
            for (JsonNode wNode : workshopsNode){
                Workshop workshop = new Workshop();

                workshop.setId(longFromJSON("id", wNode));
                workshop.setCode(stringFromJSON("code", wNode));
                workshop.setName(stringFromJSON("name", wNode));

                workshops.add(workshop);
            }
            reparation.setBranchWorkshops(workshops);
        }

        // The field is updated only here, after the whole graph is built. getReparation therefore
        // returns either the previous complete result or this new one.
        this.setReparation(reparation);

        if (node.has("vat")) {
            vat = doubleFromJSON("vat", node);
        }

        // Returns true whenever the parsing code above runs without throwing. No field values are
        // checked before returning.
        return true;
    }

    /**
     *  Getters and Setters
     */

    public long getWorkfileId() {
        // Returns 0 until setWorkfileId is called. In that case fillRequestParams leaves out
        // "workfile_id".
        return workfile_id;
    }

    public void setWorkfileId(long workfile_id) {
        this.workfile_id = workfile_id;
    }

    public Reparation getReparation() {
        // Returns null until processJSON has finished for the first time.
        return reparation;
    }

    public void setReparation(Reparation reparation) {
        this.reparation = reparation;
    }

    public ArrayList<Ipv> getIpvs() {
        // Returns the live list that processJSON clears and refills, not a copy.
        return ipvs;
    }

    public void setIpvs(ArrayList<Ipv> ipvs) {
        // Replaces the list object. Later processJSON calls clear and refill this new list instead
        // of the old one.
        this.ipvs = ipvs;
    }

    public long getPlate_id() {
        // Returns 0 until setPlate_id is called, and 0 leaves "plate_id" out of the request.
        return plate_id;
    }

    public void setPlate_id(long plate_id) {
        // Must be called before the request parameters are built for the plate id to be sent.
        this.plate_id = plate_id;
    }
}
