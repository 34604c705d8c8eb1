/*
 * Builds the "addRA" request from values the caller sets (plate, branch, client, schedule,
 * quotation flags and the like) and turns the reply's "result" object into typed fields and object
 * lists. fillRequestParams adds those inputs to the request root after the parameters inherited
 * from SyncHandler. processJSON first overwrites the scalar response fields. It then rebuilds the
 * client status, Ipv, Averia, wheel, campaign, planning and branch workshop collections, nesting
 * kits, manual kits, estimates, offers, tyres, campaigns and parts under each Averia. All state
 * lives in this one mutable instance. List getters return the same list objects that processJSON
 * clears and refills, so callers holding them see each new response.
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
import ifs.ra.obj.Rentacar;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.User;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFGT;
import ifs.ra.obj.WFWheel;
import ifs.ra.obj.Workshop;

import java.util.ArrayList;

/**
 * One instance carries both the request inputs and the last parsed response. Some response fields
 * are written only when their key is present, so a reused instance can keep values from an earlier
 * reply that a later reply leaves out.
 */
public class SyncHandlerAddRA extends SyncHandler {

    /**
     * Request inputs, defaulting to the empty string. fillRequestParams sends matricula as "plate"
     * and id_empresa as "branch_id"; the others go under their own names. processJSON never writes
     * these.
     */
    private String matricula            = "";
    private String id_matricula         = "";
    private String id_empresa           = "";
    private String id_cliente           = "";
    private String id_receptor          = "";
    private String marca                = "";
    /**
     * Response fields that processJSON overwrites on every call, whether or not the key is
     * present. url_desperfectos is read from "url_imagen_desperfectos"; the others are read from
     * keys with their own names.
     */
    private String id                   = "";
    private String numero               = "";
    private String kms                  = "";
    private String id_recprue           = "";
    private String url_desperfectos     = "";
    /**
     * processJSON clears and refills these in place from "items" and "averias". The getters return
     * these exact objects, so a caller's earlier reference sees the new contents.
     */
    private ArrayList<Ipv> ipvs         = new ArrayList<>();
    private ArrayList<Averia>averies    = new ArrayList<>();
    /**
     * Paired selected/available counts, including the two tyre counts below. Each is overwritten
     * from the response on every processJSON call.
     */
    private int general_kits_selected   = 0;
    private int general_kits_available  = 0;
    private int desperfectos_kits_selected  = 0;
    private int desperfectos_kits_available = 0;
    private int ruedas_kits_selected        = 0;
    private int ruedas_kits_available       = 0;
    private int ofertas_selected        = 0;
    private int ofertas_available       = 0;
    private int tyres_available         = 0;
    private int tyres_selected          = 0;
    /**
     * Sent as "id_schedule" on the request. Only a setter changes it; processJSON does not.
     */
    private long id_schedule            = 0;
    /**
     * Tyre size and labelling read from unprefixed keys such as "tyre_width". The rear_ fields
     * further down hold the same set read from "rear_"-prefixed keys.
     */
    private int tyre_width = 0;
    private int tyre_aspect_ratio = 0;
    private int tyre_diameter   = 0;
    private String comentarios     = "";
    private String tyre_load_index      = "";
    private String tyre_speed_rating   = "";
    private String tyre_brand     = "";
    private String nor = "";
    private int schedule_nor = 0;
    private String fechaentrega = "";
    private String horaentrega = "";
    private String fechaaviso = "";
    /**
     * Goes into the request as the integer 1 when true and 0 when false.
     */
    private boolean force_no_schedule   = false;
    private int commercial_notifications = 0;
    /**
     * Replaced only when the response carries an "error" key. Otherwise it keeps its previous
     * value: the empty string on a fresh instance, or an older message on a reused one.
     */
    private String error                 = "";
    /**
     * Becomes true only when "has_deferred_sales" reads as exactly 1, and is left untouched when
     * the key is absent.
     */
    private boolean has_deferred_sales = false;
    private long importer_id = 0;
    private long workfile_id = 0;
    private int poll = 0;
    /**
     * Public and written directly by processJSON through a narrowing int-to-short cast. An
     * incoming 70000 would be stored as 70000 - 65536 = 4464.
     */
    public short poll_sender = 0;
    /**
     * quotation, autoreception, delete_quotation and discard_app_prep are request inputs only,
     * each sent under its own name.
     */
    private long quotation = 0;
    private long autoreception = 0;
    private int delete_quotation = 0;
    private int discard_app_prep = 0;
    /**
     * Rear counterparts of the tyre fields above, overwritten from the "rear_tyre_*" keys on every
     * processJSON call.
     */
    private int rear_tyre_width = 0;
    private int rear_tyre_aspect_ratio = 0;
    private int rear_tyre_diameter = 0;
    private String rear_tyre_load_index = "";
    private String rear_tyre_speed_rating = "";
    private String rear_tyre_brand = "";
    /**
     * Cleared and refilled in place from "wheels". A response without that key leaves the list
     * empty.
     */
    private ArrayList<WFWheel> wheels = new ArrayList<>();
    /**
     * The public fields from here down are assigned directly in processJSON rather than through
     * setters. internal_comments changes only when its key is present.
     */
    public String internal_comments = "";
    /**
     * Boxed and filled through intFromJSONNull, unlike the other int fields, so it is allowed to
     * hold null.
     */
    public Integer payment_method = null;
    public ArrayList<ClientStatus> client_status = new ArrayList<>();
    /**
     * Written on every processJSON call from "vehicle_client_id".
     */
    public long vehicle_client_id = 0;
    /**
     * Sent as "geocar_id" by reading the field directly; processJSON never writes it.
     */
    public long geocar_id = 0;
    public Boolean hasMaintenancePrograms = false;
    /**
     * Cleared and rebuilt only when "maintenance_programs" is present, so a reply without it keeps
     * the previous programs.
     */
    public ArrayList<MaintenanceProgram> maintenance_program = new ArrayList<>();
    /**
     * No initialiser, so these hold Java's default 0 until processJSON writes them; from then on
     * they are overwritten on every call.
     */
    public long subdivision_id;
    public long section_id;
    /**
     * Null until a response carries "vat". A later response without the key keeps the old value.
     */
    public Double vat = null;
    /**
     * Written on every call through a narrowing cast from intFromJSON's int.
     */
    public short menu_pricing = 0;
    private String code_motor_type = "";
    /**
     * Changed only when "has_campaigns" is present. The value passes through a short cast before
     * being stored here.
     */
    private int hasCampaigns = 0;
    private ArrayList<Campana> campaignsList = new ArrayList<>();
    /**
     * Changed only when the response has "brand_id".
     */
    private long brandId = 0;
    /**
     * Changed only when the response has "TScanReport"; the empty string until then.
     */
    private String tscan_report = "";
    /**
     * Boxed values, null on a fresh instance and assigned from doubleFromJSON on every processJSON
     * call.
     */
    private Double runningHours = null;
    private Double vehicleRunningHours = null;
    /**
     * Null until a response contains "current_rentacar". A later reply without the key leaves the
     * old object in place.
     */
    private Rentacar rentacar;
    private long previous_mileage;
    /**
     * Sent on the request and then overwritten with the value the response returns. A second
     * request from the same instance therefore sends the server's last value unless the caller
     * sets it again.
     */
    private short workfile_type    = 0;
    /**
     * True only when "workfile_type_can_have_nor" reads as exactly 1.
     */
    private boolean workfile_type_can_have_nor = false;
    /**
     * Unlike the other lists, processJSON empties these and then swaps in newly built lists when
     * the matching key is present.
     */
    private ArrayList<Planning> planningList = new ArrayList<>();
    private ArrayList<Workshop> branchWorkshops = new ArrayList<>();
    Vehicle mat = null;

    /**
     * Passes context and delegate unchanged to SyncHandler. The request inputs are set afterwards
     * through the setters.
     */
    public SyncHandlerAddRA(Context context, SyncHandlerDelegate delegate){
        super(context, delegate);
    }

    @Override
    protected String getMethod() {
        // Fixed name, returned regardless of any field value.
        return "addRA";
    }

    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode root) {
        // Inherited parameters are written first. Jackson's ObjectNode.put replaces an existing
        // field, so any key below with the same name as an inherited one wins.
        super.fillRequestParams(mapper, root);
        root.put("plate", getMatricula());
        root.put("id_matricula", getId_matricula());
        // The field is named id_empresa, but the request key is "branch_id".
        root.put("branch_id", getId_empresa());
        root.put("id_cliente", getId_cliente());
        root.put("id_receptor", getId_receptor());
        root.put("id_schedule", getId_schedule());
        root.put("autoreception", getAutoreception());
        // Converted from the boolean field to 1 or 0 rather than sent as a JSON boolean.
        root.put("force_no_schedule", getForceNoSchedule() ? 1 : 0);
        root.put("quotation", getQuotation());
        root.put("delete_quotation", getDeleteQuotation());
        root.put("discard_app_prep", getDiscardAppPrep());
        // Reads the public field directly; callers set it by assignment.
        root.put("geocar_id", geocar_id);
        // The short is sent as a number; processJSON later replaces it with the response's value.
        root.put("workfile_type", getWorkfileType());
    }

    @Override
    protected boolean processJSON(JsonNode jsonNode) {
        // Every value below is read from this nested "result" object, not from the top level of
        // the reply.
        JsonNode result = jsonNode.get("result");
        // These scalars are assigned without a has() check, so each takes whatever stringFromJSON
        // or intFromJSON yields for a missing key.
        setId( stringFromJSON("id", result) );
        setNumero( stringFromJSON("numero", result) );
        setKms( stringFromJSON("kms", result) );
        setId_recprue( stringFromJSON("id_recprue", result) );
        setUrl_desperfectos( stringFromJSON("url_imagen_desperfectos", result) );
        setFechaEntrega( stringFromJSON("fechaentrega", result) );
        setHoraEntrega( stringFromJSON("horaentrega", result) );

        setGeneral_kits_selected( intFromJSON("general_kits_selected", result) );
        setGeneral_kits_available( intFromJSON("general_kits_available", result) );

        setDesperfectos_kits_selected( intFromJSON("desperfectos_kits_selected", result) );
        setDesperfectos_kits_available( intFromJSON("desperfectos_kits_available", result) );

        setRuedas_kits_selected( intFromJSON("ruedas_kits_selected", result) );
        setRuedas_kits_available( intFromJSON("ruedas_kits_available", result) );

        setOfertas_selected( intFromJSON("ofertas_selected", result) );
        setOfertas_available( intFromJSON("ofertas_available", result) );

        setTyreWidth( intFromJSON("tyre_width", result) );
        setTyreAspectRatio( intFromJSON("tyre_aspect_ratio", result) );
        setTyreDiameter( intFromJSON("tyre_diameter", result) );
        setComentarios( stringFromJSON("comentarios", result) );
        setTyreLoadIndex( stringFromJSON("tyre_load_index", result) );
        setTyreSpeedRating( stringFromJSON("tyre_speed_rating", result) );
        setTyreBrand( stringFromJSON("tyre_brand", result) );
        setNor( stringFromJSON("nor", result) );
        setScheduleNor( intFromJSON("schedule_nor", result) );
        setTyresAvailable( intFromJSON("tyres_available", result) );
        setTyresSelected( intFromJSON("tyres_selected", result) );
        setCommercialNotifications( intFromJSON("commercial_notifications", result) );
        // Both ids are read as long and overwritten on every call.
        setImporterId( longFromJSON("importer_id", result) );
        setWorkfileId( longFromJSON("workfile_id", result) );
        setPoll( intFromJSON("poll", result) );
        // Narrowing cast: only the low 16 bits of the int survive.
        poll_sender = (short)intFromJSON("poll_sender", result);
        setRearTyreWidth( intFromJSON("rear_tyre_width", result) );
        setRearTyreAspectRatio( intFromJSON("rear_tyre_aspect_ratio", result) );
        setRearTyreDiameter( intFromJSON("rear_tyre_diameter", result) );
        setRearTyreLoadIndex( stringFromJSON("rear_tyre_load_index", result) );
        setRearTyreSpeedRating( stringFromJSON("rear_tyre_speed_rating", result) );
        setRearTyreBrand( stringFromJSON("rear_tyre_brand", result) );
        setFechaAviso( stringFromJSON("fechaaviso", result) );
        // The only field read through the Null variant, which lets the boxed field become null.
        payment_method = intFromJSONNull("payment_method", result);
        vehicle_client_id = longFromJSON("vehicle_client_id", result);
        subdivision_id = longFromJSON("subdivision_id", result);
        section_id = longFromJSON("section_id", result);
        // Same narrowing cast as poll_sender.
        menu_pricing = (short)intFromJSON("menu_pricing", result);
        setCodeMotorType( stringFromJSON("code_motor_type", result) );
        setRunningHours( doubleFromJSON("running_hours", result) );
        setVehicleRunningHours( doubleFromJSON("vehicle_running_hours", result) );
        // Overwrites the value the request sent, so the field ends up holding what the server
        // returned.
        setWorkfileType((short) intFromJSON("workfile_type", result));
        // A strict comparison with 1, so 0, 2 or a negative number all give false.
        setWorkfile_type_can_have_nor(intFromJSON("workfile_type_can_have_nor", result) == 1);
        // Guarded, so an earlier error string survives a reply that has no "error" key.
        if(result.has("error")) {
            setError( stringFromJSON("error", result) );
        }
        // Guarded like "error"; when the key is absent the previous flag stays.
        if(result.has("has_deferred_sales")) {
            setHasDeferredSales(intFromJSON("has_deferred_sales", result) == 1);
        }
        if(result.has("internal_comments")) {
            internal_comments = stringFromJSON("internal_comments", result);
        }
        // The list is cleared inside the guard, not before it, so programs from an earlier reply
        // remain when this key is missing.
        if(result.has("maintenance_programs")) {
            maintenance_program.clear();
            JsonNode programs = result.get("maintenance_programs");
            for (JsonNode program : programs){
                MaintenanceProgram maintenanceProgram = new MaintenanceProgram();
                // Dates and mileages are read as raw longs with no conversion.
                maintenanceProgram.setId(longFromJSON("id", program));
                maintenanceProgram.setCode(stringFromJSON("code", program));
                maintenanceProgram.setDescription(stringFromJSON("description", program));
                maintenanceProgram.setDate_from(longFromJSON("date_from", program));
                maintenanceProgram.setDate_until(longFromJSON("date_until", program));
                maintenanceProgram.setMileage_from(longFromJSON("mileage_from", program));
                maintenanceProgram.setMileage_until(longFromJSON("mileage_until", program));
                maintenanceProgram.setData(stringFromJSON("data", program));
                maintenance_program.add(maintenanceProgram);
            }
        }
        setMaintenance_program(maintenance_program);

        // clear the current list to start accumulating
        client_status.clear();

        // The list was already cleared unconditionally, so a reply without "client_status" leaves
        // it empty, unlike maintenance_program.
        if(result.has("client_status")) {

            JsonNode array = result.get("client_status");

            for (JsonNode cs : array) {
                ClientStatus clientStatus = new ClientStatus();
                // Ids here are read as int, while most other ids in this method are read as long.
                clientStatus.setId(intFromJSON("id", cs));
                clientStatus.setClient_id(intFromJSON("client_id", cs));
                clientStatus.setType(intFromJSON("type", cs));
                clientStatus.setDescription(stringFromJSON("description", cs));
                client_status.add(clientStatus);
            }

        }

        // clear the current list to start accumulating
        getIpvs().clear();
        // Each element of "items" becomes one Ipv appended to the live list that getIpvs returns.
        if(result.has("items")) {

            JsonNode array = result.get("items");

            for (JsonNode item : array) {
                Ipv ipv = new Ipv();
                ipv.setId(longFromJSON("id", item));
                ipv.setTitulo(stringFromJSON("titulo", item));
                ipv.setMarca(stringFromJSON("brand", item));
                ipv.setImportador(longFromJSON("importador", item));
                // "por_defecto" is read as a string and converted by Utils.parseJsonBoolean, not
                // by comparing it with 1 as the integer flags are.
                ipv.setPorDefecto(Utils.parseJsonBoolean(stringFromJSON("por_defecto", item)));
                ipv.setSource(intFromJSON("source", item));
                ipv.setType(intFromJSON("type", item));
                ipv.setReport(intFromJSON("report", item));
                // The "mandatory" key feeds setObligatoria.
                ipv.setObligatoria(intFromJSON("mandatory", item));

                getIpvs().add(ipv);
            }
        }

        // clear the current list to start accumulating
        getAveries().clear();

        // Each "averias" element becomes one Averia. Its kits, manual kits, estimates, offers,
        // tyres, dat data and campaigns are all filled before it is appended at the end of the
        // loop body.
        if(result.has("averias")) {

            JsonNode array = result.get("averias");

            for (JsonNode item : array) {
                Averia averia = new Averia();
                // id and tipo are set first because the gt_estimate and dat blocks below copy them
                // into their estimate objects.
                averia.setId(longFromJSON("id", item));
                averia.setAveria(stringFromJSON("descripcion", item));
                averia.setTipo( intFromJSON("tipo", item) );
                // These are public fields on Averia, assigned directly.
                averia.ref_id = longFromJSON("ref_id", item);
                averia.source = (short)intFromJSON("source", item);
                averia.action_base_id = longFromJSON("action_base_id", item);
                averia.importer_id = longFromJSON("importer_id", item);
                averia.section_id = longFromJSON("section_id", item);
                // True only for exactly 1.
                averia.setHasComment(intFromJSON("has_comment", item) == 1);
                averia.setWorkshop_id(longFromJSON("workshop_id", item));

                // Cleared even though the Averia was just created, so the list holds only what
                // this response supplies.
                averia.getKits().clear();
                if(item.has("kits")){
                    JsonNode kits_array = item.get("kits");
                    for(JsonNode kit : kits_array){
                        KitTipo tipo = new KitTipo();
                        tipo.setId( longFromJSON("id", kit) );
                        // Every kit starts at one unit; no unit count is read from the kit entry.
                        tipo.setUnidades(1);
                        tipo.setImportador( longFromJSON("importer_id", kit) );
                        tipo.from_file = intFromJSON("from_file", kit);
                        averia.getKits().add(tipo);
                    }
                }

                averia.getKitsManual().clear();
                if(item.has("kits_manual")){
                    JsonNode manual_array = item.get("kits_manual");
                    for(JsonNode k_manual : manual_array) {
                        KitManual manual_kit = new KitManual();
                        manual_kit.setId(longFromJSON("id", k_manual));
                        manual_kit.setDescripcion(stringFromJSON("descripcion", k_manual));
                        // Both manual kit prices pass through Utils.getTaxPrice before being
                        // stored, as spare part, labour and estimate prices do throughout this
                        // method.
                        manual_kit.setPvpMat(Utils.getTaxPrice(doubleFromJSON("pvp_mat", k_manual)));
                        manual_kit.setPvpRef(Utils.getTaxPrice(doubleFromJSON("pvp_ref", k_manual)));

                        manual_kit.getSpareparts().clear();
                        if(k_manual.has("spareparts")){
                            JsonNode spareparts = k_manual.get("spareparts");
                            for(JsonNode sparepart : spareparts){
                                PartBase part = new PartBase();
                                // Manual kit spare parts are tagged type 1 and their labours type
                                // 0, the same codes used for campaign parts. The gt and dat
                                // estimate blocks use 3 and 2 instead.
                                part.setType( (short )1 );

                                part.setId( intFromJSON("id", sparepart) );
                                part.setCode( stringFromJSON("code", sparepart) );
                                part.setDescription( stringFromJSON("description", sparepart) );
                                part.setPrice( Utils.getTaxPrice( doubleFromJSON("price", sparepart) ) );
                                part.setUnits( doubleFromJSON("units", sparepart) );
                                part.setImporterId( intFromJSON("importer_id", sparepart) );
                                part.setBrandId( intFromJSON("brand_id", sparepart) );
                                part.setWfId( intFromJSON("wf_id", sparepart) );
                                part.setMotorcode( stringFromJSON("motorcode", sparepart) );
                                part.setModelcode( stringFromJSON("modelcode", sparepart) );
                                // The part's "branch_id" key is stored as its company id.
                                part.setCompanyId( intFromJSON("branch_id", sparepart) );
                                part.setStock( doubleFromJSON("stock", sparepart) );
                                manual_kit.getSpareparts().add(part);
                            }
                        }

                        manual_kit.getLabours().clear();
                        if(k_manual.has("labours")) {
                            JsonNode labours = k_manual.get("labours");
                            for(JsonNode labour : labours) {
                                PartBase part = new PartBase();
                                // Labour entries share PartBase with spare parts; only the type
                                // code 0 tells them apart in this block.
                                part.setType( (short )0 );

                                part.setId( intFromJSON("id", labour) );
                                part.setCode( stringFromJSON("code", labour) );
                                part.setDescription( stringFromJSON("description", labour) );
                                part.setPrice( Utils.getTaxPrice(doubleFromJSON("price", labour)) );
                                part.setUnits( doubleFromJSON("units", labour) );
                                part.setImporterId( intFromJSON("importer_id", labour) );
                                part.setBrandId( intFromJSON("brand_id", labour) );
                                part.setWfId( intFromJSON("wf_id", labour) );
                                part.setMotorcode( stringFromJSON("motorcode", labour) );
                                part.setModelcode( stringFromJSON("modelcode", labour) );
                                part.setCompanyId( intFromJSON("branch_id", labour) );
                                part.setStock( doubleFromJSON("stock", labour) );
                                manual_kit.getLabours().add(part);
                            }
                        }

                        averia.getKitsManual().add(manual_kit);
                    }
                }
                // setWFGT is called once for each "gt_estimate" entry, in array order.
                if(item.has("gt_estimate")) {
                    JsonNode array_gt = item.get("gt_estimate");

                    for(JsonNode gt : array_gt){
                        WFGT wfgt = new WFGT();
                        wfgt.setId( longFromJSON("id", gt ) );
                        // Copies the parent Averia's id and tipo, which were set at the top of
                        // this loop body.
                        wfgt.setActionId( averia.getId() );
                        wfgt.setActionType( averia.getTipo() );
                        wfgt.setDescription( stringFromJSON("description", gt) );
                        // Labour, spare part and paint totals each pass through Utils.getTaxPrice.
                        wfgt.setLaboursPrice( Utils.getTaxPrice(doubleFromJSON("labours_price", gt)) );
                        wfgt.setSparepartsPrice( Utils.getTaxPrice(doubleFromJSON("spareparts_price", gt)) );
                        wfgt.setPaintPrice( Utils.getTaxPrice( doubleFromJSON("paint_price", gt) ) );

                        wfgt.getSpareparts().clear();
                        if(gt.has("spareparts")){
                            JsonNode spareparts = gt.get("spareparts");
                            for(JsonNode sparepart : spareparts){
                                PartBase part = new PartBase();
                                // Type 3 marks spare parts coming from a gt estimate; labours in
                                // the same estimate get 2.
                                part.setType( (short )3 );

                                part.setId( intFromJSON("id", sparepart) );
                                part.setCode( stringFromJSON("code", sparepart) );
                                part.setDescription( stringFromJSON("description", sparepart) );
                                part.setPrice( Utils.getTaxPrice( doubleFromJSON("price", sparepart) ) );
                                part.setUnits( doubleFromJSON("units", sparepart) );
                                part.setImporterId( intFromJSON("importer_id", sparepart) );
                                part.setBrandId( intFromJSON("brand_id", sparepart) );
                                part.setWfId( intFromJSON("wf_id", sparepart) );
                                part.setMotorcode( stringFromJSON("motorcode", sparepart) );
                                part.setModelcode( stringFromJSON("modelcode", sparepart) );
                                part.setCompanyId( intFromJSON("branch_id", sparepart) );
                                part.setStock( doubleFromJSON("stock", sparepart) );
                                // Only gt estimate parts read "paint". Manual kit, dat and
                                // campaign parts leave it unset.
                                part.setPaint( (short)intFromJSON("paint", sparepart) );
                                wfgt.getSpareparts().add(part);
                            }
                        }

                        wfgt.getLabours().clear();
                        if(gt.has("labours")) {
                            JsonNode labours = gt.get("labours");
                            for(JsonNode labour : labours) {
                                PartBase part = new PartBase();
                                // Type 2 marks gt estimate labours, paired with 3 for their spare
                                // parts.
                                part.setType( (short )2 );

                                part.setId( intFromJSON("id", labour) );
                                part.setCode( stringFromJSON("code", labour) );
                                part.setDescription( stringFromJSON("description", labour) );
                                part.setPrice( Utils.getTaxPrice(doubleFromJSON("price", labour)) );
                                part.setUnits( doubleFromJSON("units", labour) );
                                part.setImporterId( intFromJSON("importer_id", labour) );
                                part.setBrandId( intFromJSON("brand_id", labour) );
                                part.setWfId( intFromJSON("wf_id", labour) );
                                part.setMotorcode( stringFromJSON("motorcode", labour) );
                                part.setModelcode( stringFromJSON("modelcode", labour) );
                                part.setCompanyId( intFromJSON("branch_id", labour) );
                                part.setStock( doubleFromJSON("stock", labour) );
                                part.setPaint( (short)intFromJSON("paint", labour) );
                                wfgt.getLabours().add(part);
                            }
                        }
                        averia.setWFGT( wfgt );
                    }
                }

                averia.getOffers().clear();
                if(item.has("offers")){
                    JsonNode ofertas_array = item.get("offers");
                    for(JsonNode oferta : ofertas_array){
                        // Offer values are read into locals first because they are passed through
                        // the Oferta constructor rather than through setters.
                        Long idoferta = longFromJSON("id", oferta);
                        String refoferta = stringFromJSON("code", oferta);
                        String descoferta = stringFromJSON("description", oferta);
                        String deslarga = stringFromJSON("des_larga", oferta);
                        // Offer prices arrive as strings and go through Utils.parseDouble, and
                        // unlike kit and part prices they do not pass through Utils.getTaxPrice.
                        Double pvpmat = Utils.parseDouble(stringFromJSON("price", oferta));
                        Double pvpoferta = Utils.parseDouble(stringFromJSON("offer_price", oferta));
                        String fecultimaactu = stringFromJSON("fecultimaactu", oferta);
                        Integer dispo = intFromJSON("offer_id", oferta);
                        Integer unidades = intFromJSON("units", oferta);
                        Long importer_id = longFromJSON("importer_id", oferta);
                        // The sixth and seventh constructor arguments are the fixed values false
                        // and "" for every offer built here.
                        Oferta off = new Oferta(idoferta, refoferta, descoferta, deslarga, pvpmat, false, "", fecultimaactu, dispo);
                        off.setPvpOferta(pvpoferta);
                        // Units are fixed at 1 for each offer.
                        off.setUnidades(1);
                        off.setImportador(importer_id);
                        averia.getOffers().add(off);
                    }
                }

                // Each "tyres" element becomes one Tyre whose price and offer price are stored
                // raw, without Utils.getTaxPrice.
                averia.getTyres().clear();
                if(item.has("tyres")){
                    JsonNode tyres_array = item.get("tyres");
                    for(JsonNode t : tyres_array) {
                        Tyre tyre = new Tyre();
                        tyre.setId(longFromJSON("id", t));
                        tyre.setReference(stringFromJSON("reference", t));
                        tyre.setBrand(stringFromJSON("brand", t));
                        tyre.setWidth(intFromJSON("width", t));
                        tyre.setAspectRatio(intFromJSON("aspect_ratio", t));
                        tyre.setDiameter(intFromJSON("diameter", t));
                        tyre.setLoadIndex(intFromJSON("load_index", t));
                        tyre.setSpeedRating(stringFromJSON("speed_rating", t));
                        tyre.setComercialName(stringFromJSON("comercial_name", t));
                        tyre.setPrice(doubleFromJSON("price", t));
                        tyre.setOfferPrice(doubleFromJSON("offer_price", t));
                        tyre.setUnits(1);
                        // Stock is read through the Null variant with a 0 argument; the parts
                        // above read stock with plain doubleFromJSON.
                        tyre.setStock(doubleFromJSONNull("stock", t, 0));
                        tyre.setImporterId(longFromJSON("importer_id", t));
                        averia.getTyres().add(tyre);
                    }
                }

                // Each "dat" entry builds a WFDATIberica linked to the parent Averia by id and
                // tipo, with gt-style labour and spare part prices but no paint price.
                if(item.has("dat")){
                    JsonNode array_gt = item.get("dat");
                    for(JsonNode dat : array_gt){
                        WFDATIberica wfdat = new WFDATIberica();
                        wfdat.setId( longFromJSON("id", dat ) );
                        wfdat.setActionId( averia.getId() );
                        wfdat.setActionType( averia.getTipo() );
                        wfdat.setDescription(stringFromJSON("description", dat));
                        wfdat.setLaboursPrice( Utils.getTaxPrice(doubleFromJSON("labours_price", dat)) );
                        wfdat.setSparepartsPrice( Utils.getTaxPrice(doubleFromJSON("spareparts_price", dat)) );
                        wfdat.getSpareparts().clear();
                        if(dat.has("spareparts")) {
                            JsonNode spareparts = dat.get("spareparts");
                            for(JsonNode sparepart : spareparts) {
                                PartBase part = new PartBase();
                                // Same 3/2 type codes as the gt estimate block.
                                part.setType( (short )3 );

                                part.setId( intFromJSON("id", sparepart) );
                                part.setCode( stringFromJSON("code", sparepart) );
                                part.setDescription( stringFromJSON("description", sparepart) );
                                part.setPrice( Utils.getTaxPrice(doubleFromJSON("price", sparepart)) );
                                part.setUnits( doubleFromJSON("units", sparepart) );
                                part.setImporterId( intFromJSON("importer_id", sparepart) );
                                part.setBrandId( intFromJSON("brand_id", sparepart) );
                                part.setWfId( intFromJSON("wf_id", sparepart) );
                                part.setMotorcode( stringFromJSON("motorcode", sparepart) );
                                part.setModelcode( stringFromJSON("modelcode", sparepart) );
                                part.setCompanyId( intFromJSON("branch_id", sparepart) );
                                part.setStock( doubleFromJSON("stock", sparepart) );
                                wfdat.getSpareparts().add(part);
                            }
                        }
                        wfdat.getLabours().clear();
                        if(dat.has("labours")) {
                            JsonNode labours = dat.get("labours");
                            for(JsonNode labour : labours) {
                                PartBase part = new PartBase();
                                part.setType( (short )2 );

                                part.setId( intFromJSON("id", labour) );
                                part.setCode( stringFromJSON("code", labour) );
                                part.setDescription( stringFromJSON("description", labour) );
                                part.setPrice( Utils.getTaxPrice(doubleFromJSON("price", labour)) );
                                part.setUnits( doubleFromJSON("units", labour) );
                                part.setImporterId( intFromJSON("importer_id", labour) );
                                part.setBrandId( intFromJSON("brand_id", labour) );
                                part.setWfId( intFromJSON("wf_id", labour) );
                                part.setMotorcode( stringFromJSON("motorcode", labour) );
                                part.setModelcode( stringFromJSON("modelcode", labour) );
                                part.setCompanyId( intFromJSON("branch_id", labour) );
                                part.setStock( doubleFromJSON("stock", labour) );
                                wfdat.getLabours().add(part);
                            }
                        }
                        // A plain field assignment, so when "dat" holds several entries the Averia
                        // keeps the one that comes last in the array.
                        averia.wfdat = wfdat;
                    }
                }

                // Averia campaigns read their text from "campana". The top-level campaigns further
                // down read "description" and also fill type and aceptada.
                averia.campaigns.clear();
                if(item.has("campaigns")){
                    JsonNode campaigns_array = item.get("campaigns");
                    for(JsonNode cp : campaigns_array){
                        Campana campana = new Campana();
                        campana.setId(longFromJSON("id", cp));
                        campana.code = stringFromJSON("code", cp);
                        campana.setCampana(stringFromJSON("campana", cp));
                        campana.spareparts.clear();
                        if(cp.has("spareparts")) {
                            JsonNode spareparts = cp.get("spareparts");
                            for(JsonNode sparepart : spareparts) {
                                PartBase part = new PartBase();
                                // Campaign spare parts use type 1 and labours type 0, the same as
                                // manual kits.
                                part.setType( (short )1 );

                                part.setId( intFromJSON("id", sparepart) );
                                part.setCode( stringFromJSON("code", sparepart) );
                                part.setDescription( stringFromJSON("description", sparepart) );
                                part.setPrice( Utils.getTaxPrice(doubleFromJSON("price", sparepart)) );
                                part.setUnits( doubleFromJSON("units", sparepart) );
                                part.setImporterId( intFromJSON("importer_id", sparepart) );
                                part.setBrandId( intFromJSON("brand_id", sparepart) );
                                part.setWfId( intFromJSON("wf_id", sparepart) );
                                part.setMotorcode( stringFromJSON("motorcode", sparepart) );
                                part.setModelcode( stringFromJSON("modelcode", sparepart) );
                                part.setCompanyId( intFromJSON("branch_id", sparepart) );
                                part.setStock( doubleFromJSON("stock", sparepart) );
                                campana.spareparts.add(part);
                            }
                        }
                        campana.labours.clear();
                        if(cp.has("labours")) {
                            JsonNode labours = cp.get("labours");
                            for(JsonNode labour : labours) {
                                PartBase part = new PartBase();
                                part.setType( (short )0 );

                                part.setId( intFromJSON("id", labour) );
                                part.setCode( stringFromJSON("code", labour) );
                                part.setDescription( stringFromJSON("description", labour) );
                                part.setPrice( Utils.getTaxPrice(doubleFromJSON("price", labour)) );
                                part.setUnits( doubleFromJSON("units", labour) );
                                part.setImporterId( intFromJSON("importer_id", labour) );
                                part.setBrandId( intFromJSON("brand_id", labour) );
                                part.setWfId( intFromJSON("wf_id", labour) );
                                part.setMotorcode( stringFromJSON("motorcode", labour) );
                                part.setModelcode( stringFromJSON("modelcode", labour) );
                                part.setCompanyId( intFromJSON("branch_id", labour) );
                                part.setStock( doubleFromJSON("stock", labour) );
                                campana.labours.add(part);
                            }
                        }

                        averia.campaigns.add(campana);
                    }
                }

                // Appended only after every nested list has been filled, so anything reading the
                // list sees complete Averia objects.
                getAveries().add(averia);
            }
        }

        // clear the current list to start accumulating
        getWheels().clear();
        // Each "wheels" element becomes one WFWheel appended to the live list.
        if(result.has("wheels")) {

            JsonNode array = result.get("wheels");

            for (JsonNode item : array) {
                WFWheel wheel = new WFWheel();

                wheel.setId(longFromJSON("id", item));
                // The small integer attributes are narrowed to short, so values outside
                // -32768..32767 would wrap.
                wheel.setAxel((short) intFromJSON("axel", item));
                wheel.setPosition((short) intFromJSON("position", item));
                wheel.setSide((short) intFromJSON("side", item));
                wheel.setType((short) intFromJSON("type", item));
                wheel.setSlot((short) intFromJSON("slot", item));
                wheel.setStatus((short) intFromJSON("status", item));

                // Depth, pads and the size values are doubles here, whereas the top-level tyre
                // size fields are ints.
                wheel.setDepth(doubleFromJSON("depth", item));
                wheel.setPads(doubleFromJSON("pads", item));

                wheel.setWidth(doubleFromJSON("width", item));
                wheel.setAspectRatio(doubleFromJSON("aspect_ratio", item));
                wheel.setDiameter(doubleFromJSON("diameter", item));
                wheel.setLoadIndex(stringFromJSON("load_index", item));
                wheel.setSpeedRating(stringFromJSON("speed_rating", item));
                wheel.setBrand(stringFromJSON("brand", item));

                getWheels().add(wheel);
            }
        }
        // Guarded: without the key, the previous report string stays.
        if(result.has("TScanReport"))
            setTScanReport( stringFromJSON("TScanReport", result) );
        // Guarded: vat stays null, or keeps its previous value, when the key is missing.
        if(result.has("vat"))
            vat = doubleFromJSON("vat", result);

        // A new Rentacar is built each time the key is present; its start and end timestamps are
        // turned into dates by Utils.getDateFromTimestamp.
        if(result.has("current_rentacar")){
            JsonNode current_rentacar = result.get("current_rentacar");
            Rentacar current_rentacar_obj = new Rentacar();
            current_rentacar_obj.setId(longFromJSON("id", current_rentacar));
            current_rentacar_obj.setStatus(intFromJSON("status", current_rentacar));
            current_rentacar_obj.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date", current_rentacar)));
            current_rentacar_obj.setEndDate(Utils.getDateFromTimestamp(longFromJSON("end_date", current_rentacar)));
            setRentacar(current_rentacar_obj);
        }
        // Unguarded, so it is overwritten on every call.
        setPreviousMileage(longFromJSON("previous_mileage", result));

        // Guardamos si tiene campañas de fábrica
        if(result.has("has_campaigns"))
            setHasCampaigns((short)intFromJSON("has_campaigns", result));
        // Guardamos la id de la marca
        if(result.has("brand_id"))
            setBrandId(longFromJSON("brand_id", result));

        // clear the current list to start accumulating
        getCampaignsList().clear();
        // Parseamos el json de campaigns
        if(result.has("campaigns")) {
            // Obtenemos las campañas del result
            JsonNode cps = result.get("campaigns");
            // Each top-level campaign gets its text from "description", a type string, and an
            // acceptance flag parsed by Utils.parseJsonBoolean, as por_defecto is.
            for (JsonNode cp : cps) {
                Campana campana = new Campana();
                campana.setId(longFromJSON("id", cp));
                campana.code = stringFromJSON("code", cp);
                campana.setCampana(stringFromJSON("description", cp));
                campana.setType(stringFromJSON("type", cp));
                campana.setAceptada(Utils.parseJsonBoolean(stringFromJSON("aceptada", cp)));

                campana.spareparts.clear();
                if(cp.has("spareparts")) {
                    // Obtenemos los recambios de la campaña
                    JsonNode spareparts = cp.get("spareparts");
                    for (JsonNode sparepart : spareparts) {
                        PartBase part = new PartBase();
                        // Type 1 for spare parts and 0 for labours, matching the Averia-level
                        // campaigns.
                        part.setType((short) 1);
                        part.setId(intFromJSON("id", sparepart));
                        part.setCode(stringFromJSON("code", sparepart));
                        part.setDescription(stringFromJSON("description", sparepart));
                        part.setPrice(Utils.getTaxPrice(doubleFromJSON("price", sparepart)));
                        part.setUnits(doubleFromJSON("units", sparepart));
                        part.setImporterId(intFromJSON("importer_id", sparepart));
                        part.setBrandId( intFromJSON("brand_id", sparepart));
                        part.setWfId(intFromJSON("wf_id", sparepart));
                        part.setMotorcode(stringFromJSON("motorcode", sparepart));
                        part.setModelcode(stringFromJSON("modelcode", sparepart));
                        part.setCompanyId(intFromJSON("branch_id", sparepart));
                        part.setStock( doubleFromJSON("stock", sparepart) );
                        campana.spareparts.add(part);
                    }
                }

                campana.labours.clear();
                if(cp.has("labours")) {
                    // Obtenemos las ManoObras de la campaña
                    JsonNode labours = cp.get("labours");
                    for (JsonNode labour : labours) {
                        PartBase part = new PartBase();
                        // Labour entries get type 0 here, the same code used for manual kit and
                        // Averia campaign labours.
                        part.setType((short) 0);
                        part.setId(intFromJSON("id", labour));
                        part.setCode(stringFromJSON("code", labour));
                        part.setDescription(stringFromJSON("description", labour));
                        part.setPrice(Utils.getTaxPrice(doubleFromJSON("price", labour)));
                        part.setUnits(doubleFromJSON("units", labour));
                        part.setImporterId(intFromJSON("importer_id", labour));
                        part.setBrandId( intFromJSON("brand_id", labour));
                        part.setWfId(intFromJSON("wf_id", labour));
                        part.setMotorcode(stringFromJSON("motorcode", labour));
                        part.setModelcode(stringFromJSON("modelcode", labour));
                        part.setCompanyId(intFromJSON("branch_id", labour));
                        part.setStock( doubleFromJSON("stock", labour) );
                        campana.labours.add(part);
                    }
                }

                // Añadimos la campaña a la lista global de campañas
                getCampaignsList().add(campana);
            }
        }

        // clear the current list to start accumulating
        getPlanningList().clear();

        // Get planning info.
        if(result.has("planning")) {
            // Entries are collected into a new list and swapped in at the end. The list cleared
            // just above is left empty and is no longer the one getPlanningList returns.
            JsonNode planning = result.get("planning");
            ArrayList<Planning> _planning = new ArrayList<>();
            for(JsonNode item : planning) {
                Planning planning_obj = new Planning();
                planning_obj.setAction_id(longFromJSON("action_id", item));
                planning_obj.setWorkshop_id(longFromJSON("workshop_id", item));

                // Get planning users info.
                JsonNode users = item.get("users");
                planning_obj.getUsers().clear();
                // Skips a missing "users" node as well as one whose text is exactly [{}], an array
                // holding a single empty object.
                if(null != users && !users.toString().equals("[{}]")) {
                    for(JsonNode user : users) {
                        // Only users whose id reads above 0 are kept. For [{"id":5},{"id":0}] one
                        // User with id 5 is added.
                        if(longFromJSON("id", user) > 0) {
                            User user_obj = new User();
                            user_obj.setId(longFromJSON("id", user));
                            planning_obj.getUsers().add(user_obj);
                        }
                    }
                }

                // Get planning columns info.
                JsonNode columns = item.get("columns");
                planning_obj.getColumns().clear();
                // Same filtering as users: a missing node or exactly [{}] is skipped, and only ids
                // above 0 are kept.
                if(null != columns && !columns.toString().equals("[{}]")) {
                    for(JsonNode column : columns) {
                        if(longFromJSON("id", column) > 0) {
                            PlanningColumn column_obj = new PlanningColumn();
                            column_obj.setId(longFromJSON("id", column));
                            planning_obj.getColumns().add(column_obj);
                        }
                    }
                }
                // If we have action_id add to planning array or don't add anything.
                if(planning_obj.getAction_id() != 0) {
                    // Entries whose action_id reads as 0 are dropped, even if they carry users or
                    // columns.
                    _planning.add(planning_obj);
                }
            }
            // Replaces the field with the new list, which may be empty if every entry had
            // action_id 0.
            setPlanningList(_planning);
        }

        // clear current data
        getBranchWorkshops().clear();

        // Get branch workshops info.
        if(result.has("branch_workshops")) {
            // Built into a fresh list and swapped in, like planning. A reply without
            // "branch_workshops" leaves the cleared old list in place.
            JsonNode branch_workshops = result.get("branch_workshops");
            ArrayList<Workshop> _branch_workshops = new ArrayList<>();
            for (JsonNode item : branch_workshops) {
                Workshop workshop_obj = new Workshop();
                workshop_obj.setId(longFromJSON("id", item));
                workshop_obj.setCode(stringFromJSON("code", item));
                workshop_obj.setName(stringFromJSON("name", item));

                _branch_workshops.add(workshop_obj);
            }
            setBranchWorkshops(_branch_workshops);
        }

        // No branch returns false, so an empty or partial result still reports true.
        return true;
    }

    /**
     * Request input sent as "plate".
     */
    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getId_matricula() {
        return id_matricula;
    }

    public void setId_matricula(String id_matricula) {
        this.id_matricula = id_matricula;
    }

    public String getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(String id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(String id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getId_receptor() {
        return id_receptor;
    }

    public void setId_receptor(String id_receptor) {
        this.id_receptor = id_receptor;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getKms() {
        return kms;
    }

    public void setKms(String kms) {
        this.kms = kms;
    }

    public String getId_recprue() {
        return id_recprue;
    }

    public void setId_recprue(String id_recprue) {
        this.id_recprue = id_recprue;
    }

    public String getUrl_desperfectos() {
        return url_desperfectos;
    }

    public void setUrl_desperfectos(String url_desperfectos) {
        this.url_desperfectos = url_desperfectos;
    }

    /**
     * Returns the live list that processJSON clears and refills, not a copy.
     */
    public ArrayList<Ipv> getIpvs() {
        return ipvs;
    }

    /**
     * processJSON clears and fills whichever list is stored here, so a list passed in by a caller
     * is emptied by the next response.
     */
    public void setIpvs(ArrayList<Ipv> ipvs) {
        this.ipvs = ipvs;
    }

    /**
     * The same live list processJSON rebuilds from "averias".
     */
    public ArrayList<Averia> getAveries() {
        return averies;
    }

    /**
     * As with setIpvs, the list given here is cleared and refilled by the next processJSON call.
     */
    public void setAveries(ArrayList<Averia> averies) {
        this.averies = averies;
    }

    public int getGeneral_kits_selected() {
        return general_kits_selected;
    }

    public void setGeneral_kits_selected(int general_kits_selected) {
        this.general_kits_selected = general_kits_selected;
    }

    public int getGeneral_kits_available() {
        return general_kits_available;
    }

    public void setGeneral_kits_available(int general_kits_available) {
        this.general_kits_available = general_kits_available;
    }

    public int getDesperfectos_kits_selected() {
        return desperfectos_kits_selected;
    }

    public void setDesperfectos_kits_selected(int desperfectos_kits_selected) {
        this.desperfectos_kits_selected = desperfectos_kits_selected;
    }

    public int getDesperfectos_kits_available() {
        return desperfectos_kits_available;
    }

    public void setDesperfectos_kits_available(int desperfectos_kits_available) {
        this.desperfectos_kits_available = desperfectos_kits_available;
    }

    public int getRuedas_kits_selected() {
        return ruedas_kits_selected;
    }

    public void setRuedas_kits_selected(int ruedas_kits_selected) {
        this.ruedas_kits_selected = ruedas_kits_selected;
    }

    public int getRuedas_kits_available() {
        return ruedas_kits_available;
    }

    public void setRuedas_kits_available(int ruedas_kits_available) {
        this.ruedas_kits_available = ruedas_kits_available;
    }

    public int getOfertas_selected() {
        return ofertas_selected;
    }

    public void setOfertas_selected(int ofertas_selected) {
        this.ofertas_selected = ofertas_selected;
    }

    public int getOfertas_available() {
        return ofertas_available;
    }

    public void setOfertas_available(int ofertas_available) {
        this.ofertas_available = ofertas_available;
    }

    public int getTyresAvailable() {
        return tyres_available;
    }

    public void setTyresAvailable(int tyres_available) {
        this.tyres_available = tyres_available;
    }

    public int getTyresSelected() {
        return tyres_selected;
    }

    public void setTyresSelected(int tyres_selected) {
        this.tyres_selected = tyres_selected;
    }

    /**
     * Input only; it is never read back from the response.
     */
    public long getId_schedule() {
        return id_schedule;
    }

    public void setId_schedule(long id_schedule) {
        this.id_schedule = id_schedule;
    }

    public int getTyreWidth() {
        return tyre_width;
    }

    public void setTyreWidth(int tyre_width) {
        this.tyre_width = tyre_width;
    }

    public int getTyreAspectRatio() {
        return tyre_aspect_ratio;
    }

    public void setTyreAspectRatio(int tyre_aspect_ratio) {
        this.tyre_aspect_ratio = tyre_aspect_ratio;
    }

    public int getTyreDiameter() {
        return tyre_diameter;
    }

    public void setTyreDiameter(int tyre_diameter) {
        this.tyre_diameter = tyre_diameter;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getTyreLoadIndex() {
        return tyre_load_index;
    }

    public void setTyreLoadIndex(String tyre_load_index) {
        this.tyre_load_index = tyre_load_index;
    }

    public String getTyreSpeedRating() {
        return tyre_speed_rating;
    }

    public void setTyreSpeedRating(String tyre_speed_rating) {
        this.tyre_speed_rating = tyre_speed_rating;
    }

    public String getTyreBrand() {
        return tyre_brand;
    }

    public void setTyreBrand(String tyre_brand) {
        this.tyre_brand = tyre_brand;
    }

    public String getNor() {
        return nor;
    }

    public void setNor(String nor) {
        this.nor = nor;
    }

    public int getScheduleNor() {
        return schedule_nor;
    }

    public void setScheduleNor(int schedule_nor) {
        this.schedule_nor = schedule_nor;
    }

    public String getFechaEntrega() {
        return fechaentrega;
    }

    public void setFechaEntrega(String fechaentrega) {
        this.fechaentrega = fechaentrega;
    }

    public String getHoraEntrega() {
        return horaentrega;
    }

    public void setHoraEntrega(String horaentrega) {
        this.horaentrega = horaentrega;
    }

    public String getFechaAviso() {
        return fechaaviso;
    }

    public void setFechaAviso(String fechaaviso) {
        this.fechaaviso = fechaaviso;
    }

    /**
     * Read by fillRequestParams and turned into 1 or 0.
     */
    public boolean getForceNoSchedule() {
        return force_no_schedule;
    }

    public void setForceNoSchedule(boolean force_no_schedule) {
        this.force_no_schedule = force_no_schedule;
    }

    public int getCommercialNotifications() {
        return commercial_notifications;
    }

    public void setCommercialNotifications(int commercial_notifications) {
        this.commercial_notifications = commercial_notifications;
    }

    /**
     * The empty string until a response carries an "error" key.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean getHasDeferredSales() {
        return has_deferred_sales;
    }

    public void setHasDeferredSales(boolean has_deferred_sales) {
        this.has_deferred_sales = has_deferred_sales;
    }

    public long getImporterId() {
        return importer_id;
    }

    public void setImporterId(long importer_id) {
        this.importer_id = importer_id;
    }

    public long getWorkfileId() {
        return workfile_id;
    }

    public void setWorkfileId(long workfile_id) {
        this.workfile_id = workfile_id;
    }

    public int getPoll() {
        return poll;
    }

    public void setPoll(int poll) {
        this.poll = poll;
    }

    /**
     * Input only, sent as "quotation".
     */
    public long getQuotation() {
        return quotation;
    }

    public void setQuotation(long quotation) {
        this.quotation = quotation;
    }

    /**
     * Input only, sent as "autoreception".
     */
    public long getAutoreception() {
        return autoreception;
    }

    public void setAutoreception(long autoreception) {
        this.autoreception = autoreception;
    }

    /**
     * Input only, sent as "delete_quotation".
     */
    public int getDeleteQuotation() {
        return delete_quotation;
    }

    public void setDeleteQuotation(int delete_quotation) {
        this.delete_quotation = delete_quotation;
    }

    /**
     * Input only, sent as "discard_app_prep".
     */
    public int getDiscardAppPrep() {
        return discard_app_prep;
    }

    public void setDiscardAppPrep(int discard_app_prep) {
        this.discard_app_prep = discard_app_prep;
    }

    public int getRearTyreWidth() {
        return rear_tyre_width;
    }

    public void setRearTyreWidth(int rear_tyre_width) {
        this.rear_tyre_width = rear_tyre_width;
    }

    public int getRearTyreAspectRatio() {
        return rear_tyre_aspect_ratio;
    }

    public void setRearTyreAspectRatio(int rear_tyre_aspect_ratio) {
        this.rear_tyre_aspect_ratio = rear_tyre_aspect_ratio;
    }

    public int getRearTyreDiameter() {
        return rear_tyre_diameter;
    }

    public void setRearTyreDiameter(int rear_tyre_diameter) {
        this.rear_tyre_diameter = rear_tyre_diameter;
    }

    public String getRearTyreLoadIndex() {
        return rear_tyre_load_index;
    }

    public void setRearTyreLoadIndex(String rear_tyre_load_index) {
        this.rear_tyre_load_index = rear_tyre_load_index;
    }

    public String getRearTyreSpeedRating() {
        return rear_tyre_speed_rating;
    }

    public void setRearTyreSpeedRating(String rear_tyre_speed_rating) {
        this.rear_tyre_speed_rating = rear_tyre_speed_rating;
    }

    public String getRearTyreBrand() {
        return rear_tyre_brand;
    }

    public void setRearTyreBrand(String rear_tyre_brand) {
        this.rear_tyre_brand = rear_tyre_brand;
    }

    /**
     * The live list rebuilt from "wheels".
     */
    public ArrayList<WFWheel> getWheels() {
        return wheels;
    }

    /**
     * A list stored here is cleared by the next processJSON call before the wheels are added.
     */
    public void setWheels(ArrayList<WFWheel> wheels) {
        this.wheels = wheels;
    }

    public String getCodeMotorType() {
        return code_motor_type;
    }

    public void setCodeMotorType(String code_motor_type) {
        this.code_motor_type = code_motor_type;
    }

    /**
     * Still holds programs from an earlier reply when the latest one had no "maintenance_programs"
     * key.
     */
    public ArrayList<MaintenanceProgram> getMaintenance_program() {
        return maintenance_program;
    }

    public void setMaintenance_program(ArrayList<MaintenanceProgram> maintenance_program) {
        this.maintenance_program = maintenance_program;
    }

    /**
     * 0 until a response carries "has_campaigns".
     */
    public int getHasCampaigns() {
        return hasCampaigns;
    }

    public void setHasCampaigns(int hasCampaigns) {
        this.hasCampaigns = hasCampaigns;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    /**
     * The live list of top-level campaigns, cleared on every processJSON call.
     */
    public ArrayList<Campana> getCampaignsList() {
        return campaignsList;
    }

    public void setCampaignsList(ArrayList<Campana> campaignsList) {
        this.campaignsList = campaignsList;
    }

    public String getTScanReport() {
        return tscan_report;
    }

    public void setTScanReport(String tscan_report) {
        this.tscan_report = tscan_report;
    }

    /**
     * Null on a fresh instance, before any response has been parsed.
     */
    public Double getRunningHours() {
        return runningHours;
    }

    public void setRunningHours(Double runningHours) {
        this.runningHours = runningHours;
    }

    public Double getVehicleRunningHours() {
        return vehicleRunningHours;
    }

    public void setVehicleRunningHours(Double vehicleRunningHours) {
        this.vehicleRunningHours = vehicleRunningHours;
    }

    /**
     * May return null when no response has yet carried "current_rentacar".
     */
    public Rentacar getRentacar() {
        return rentacar;
    }

    public void setRentacar(Rentacar rentacar) {
        this.rentacar = rentacar;
    }

    /**
     * 0 until processJSON runs; afterwards it is overwritten by each response.
     */
    public long getPreviousMileage() {
        return previous_mileage;
    }

    public void setPreviousMileage(long previous_mileage) {  this.previous_mileage = previous_mileage; }

    /**
     * Holds the caller's value before the request and the server's value after processJSON.
     */
    public short getWorkfileType() {
        return workfile_type;
    }

    public void setWorkfileType(short workfile_type) {
        this.workfile_type = workfile_type;
    }

    public boolean getWorkfile_type_can_have_nor() {
        return workfile_type_can_have_nor;
    }

    public void setWorkfile_type_can_have_nor(boolean workfile_type_can_have_nor) {
        this.workfile_type_can_have_nor = workfile_type_can_have_nor;
    }

    /**
     * After a reply containing "planning", this returns the newly built list, not the one a caller
     * may have fetched earlier.
     */
    public ArrayList<Planning> getPlanningList() {
        return planningList;
    }

    /**
     * The list stored here is cleared by the next processJSON call and, when "planning" is
     * present, replaced.
     */
    public void setPlanningList(ArrayList<Planning> planningList) {
        this.planningList = planningList;
    }

    /**
     * Like getPlanningList, this may return a different object after each response that has
     * "branch_workshops".
     */
    public ArrayList<Workshop> getBranchWorkshops() {
        return branchWorkshops;
    }

    /**
     * The list stored here is emptied by the next processJSON call whether or not the key is
     * present.
     */
    public void setBranchWorkshops(ArrayList<Workshop> branchWorkshops) {
        this.branchWorkshops = branchWorkshops;
    }
}
