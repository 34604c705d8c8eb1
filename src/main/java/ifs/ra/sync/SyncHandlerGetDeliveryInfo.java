/*
 * Builds a Delivery request with operation INFO for one delivery or workfile, then unpacks the
 * JSON reply into the app's model objects. fillRequestParams sends the delivery id when it is
 * positive and otherwise workfile_id, so callers set one of them before the request goes out.
 * processJSON reads the reply's result object into new Recepcion, Delivery, Reparation, Vehicle
 * and Client instances. It then empties and refills every item list, split into accepted, deferred
 * and rejected groups, and builds the print, mail, checklist, rentacar and discount data. Callers
 * read the outcome through getters and public fields, which expose the handler's live objects; the
 * next parse replaces or refills them.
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
import ifs.ra.obj.CarMailConfig;
import ifs.ra.obj.Client;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.Media;
import ifs.ra.obj.Oferta;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Printer;
import ifs.ra.obj.Recepcion;
import ifs.ra.obj.Rentacar;
import ifs.ra.obj.Reparation;
import ifs.ra.obj.TaxInfo;
import ifs.ra.obj.Tyre;
import ifs.ra.obj.Vehicle;
import ifs.ra.obj.WFDATIberica;
import ifs.ra.obj.WFDiscount;
import ifs.ra.obj.WFGT;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The handler holds both the request key and the parsed result, so one instance carries state from
 * the request to the reads that follow. Objects and lists are rebuilt or emptied on every parse.
 * The scalar results vat, vat_value, workfile_pending_payment and Exist_Tax change only when their
 * keys appear, so a reused instance can keep values from an earlier reply.
 */
public class SyncHandlerGetDeliveryInfo extends SyncHandler {

    /**
     * Delivery id that fillRequestParams sends as "id" when it is above zero; at zero or below the
     * request carries workfile_id instead. Only setId writes it, so it keeps its value across
     * parses.
     */
    private long id;
    /**
     * Replaced by a new Recepcion at the start of every processJSON call. A reference taken from
     * getReception before a later parse keeps pointing at the earlier reply's data.
     */
    private Recepcion reception;
    /**
     * Rebuilt on every parse. Besides its scalar fields it can receive the checklists list and a
     * Rentacar near the end of processJSON.
     */
    private Delivery delivery;
    /**
     * Vehicle filled from the plate, brand, model and vehicle keys of the result. It also gets its
     * own copy of the client name fields and is rebuilt on each parse.
     */
    private Vehicle matricula;
    /**
     * Client built from the client_ keys and the address and contact keys of the result. The same
     * client_id also goes to the reception and the vehicle, so all three agree.
     */
    private Client cliente;
    /**
     * Reparation whose km and fluid levels come first from the km and rp_ keys. Any level still
     * null afterwards is copied from the matching reception value.
     */
    private Reparation reparation;
    /**
     * Recreated on every parse after the media step. Its printer list is cleared and refilled from
     * the printers array.
     */
    private PrintConfig printConfig;
    /**
     * Public and recreated on every parse. Client, advisor and warehouse start at 1, and the
     * *_report_mail keys can override each one.
     */
    public CarMailConfig carMailConfig;
    /**
     * Delivery checklists parsed from delivery_checklist. The same list object is handed to
     * delivery.checklist, so the two are one list, not copies, and clearing this field also
     * empties what that Delivery sees.
     */
    public ArrayList<Ipv> checklists  = new ArrayList<Ipv>();
    /**
     * Rebuilt as a new WFDiscount on every parse, then filled from the workfile_discount array
     * when the reply has one.
     */
    public WFDiscount workfileDiscount;

    /**
     * Returns the "value" of the wf_tax object from the last parse, or 0.0 when that reply had no
     * wf_tax key.
     */
    public Double getTotal_tax() {
        return total_tax;
    }

    /**
     * processJSON calls this on every parse with either the wf_tax value or 0.0, so a value set
     * from outside lasts only until the next parse.
     */
    public void setTotal_tax(Double total_tax) {
        this.total_tax = total_tax;
    }

    /**
     * Starts at 0.0, so getTotal_tax has a number to return even before the first parse.
     */
    private Double total_tax = 0.0;

    /**
     * Tells whether any parse on this instance has met a wf_tax key. There is no setter, and
     * processJSON only ever assigns true, so the flag stays true on a reused handler even when
     * later replies lack wf_tax.
     */
    public Boolean getExist_tax() {
        return Exist_Tax;
    }

    private Boolean Exist_Tax = false;

    /**
     * Kits come in three lists. The plain list holds kits found under an action. The deferred and
     * rejected lists take entries both from each action and from top-level arrays of the same
     * name, and both sources append to the same lists.
     */
    private ArrayList<KitTipo> kits = new ArrayList<>();
    private ArrayList<KitTipo> kits_deferred = new ArrayList<>();
    private ArrayList<KitTipo> kits_rejected = new ArrayList<>();

    /**
     * Manual kits follow the same split. The plain list is filled only from actions, while the
     * deferred and rejected lists also take top-level manual_kits_deferred and
     * manual_kits_rejected entries.
     */
    private ArrayList<KitManual> kitsmanuals = new ArrayList<>();
    private ArrayList<KitManual> kitsmanuals_deferred = new ArrayList<>();
    private ArrayList<KitManual> kitsmanuals_rejected = new ArrayList<>();

    /**
     * Tyres use the same pattern. tyres is filled only from actions, while tyres_deferred and
     * tyres_rejected are filled from actions first and then from the top level.
     */
    private ArrayList<Tyre> tyres = new ArrayList<>();
    private ArrayList<Tyre> tyres_deferred = new ArrayList<>();
    private ArrayList<Tyre> tyres_rejected = new ArrayList<>();

    /**
     * Offers work the same way. offers comes only from actions, and offers_deferred and
     * offers_rejected are also extended from top-level arrays.
     */
    private ArrayList<Oferta> offers = new ArrayList<>();
    private ArrayList<Oferta> offers_deferred = new ArrayList<>();
    private ArrayList<Oferta> offers_rejected = new ArrayList<>();

    /**
     * One Averia per entry of the actions array, each appended only after all of that entry's
     * child items have been read.
     */
    private ArrayList<Averia> actions = new ArrayList<>();
    /**
     * Campaigns, in all three groups, are read only from action entries. Unlike kits, tyres,
     * offers, estimates and dat_iberica lines, no top-level campaign arrays are parsed.
     */
    private ArrayList<Campana> campanas = new ArrayList<>();
    public ArrayList<Campana> campaigns_deferred = new ArrayList<>();
    public ArrayList<Campana> campaigns_rejected = new ArrayList<>();

    /**
     * Images, videos and audios from the media array, flattened into one list and told apart by
     * Media.type 0, 1 or 2.
     */
    private ArrayList<Media> medias = new ArrayList<>();

    /**
     * Workshop estimate lines from gt_estimate. The plain list comes only from actions, while the
     * deferred and rejected lists also take top-level gt_estimate_deferred and
     * gt_estimate_rejected entries. All three lists are public.
     */
    public ArrayList<WFGT> wfgts = new ArrayList<WFGT>();
    public ArrayList<WFGT> wfgts_deferred = new ArrayList<WFGT>();
    public ArrayList<WFGT> wfgts_rejected = new ArrayList<WFGT>();

    /**
     * dat_iberica lines, split and filled the same way as the estimate lists: the plain list only
     * from actions, the other two from actions and from the top level.
     */
    public ArrayList<WFDATIberica> wfdat = new ArrayList<WFDATIberica>();
    public ArrayList<WFDATIberica> wfdat_deferred = new ArrayList<WFDATIberica>();
    public ArrayList<WFDATIberica> wfdat_rejected = new ArrayList<WFDATIberica>();

    /**
     * Tax entries from the tax_info array of every action, concatenated in action order into one
     * flat list that keeps no link to the action they came from.
     */
    private ArrayList<TaxInfo> taxesInfo = new ArrayList<TaxInfo>();

    /**
     * Request key used when getId() is zero or below. It is public and processJSON never changes
     * it; the workfile_id in the reply is stored on the reception instead.
     */
    public long workfile_id;
    /**
     * Stays null until a reply carries a vat key, then keeps that value on later parses that omit
     * the key.
     */
    public Double vat = null;
    /**
     * Starts at 0.0 and changes only when a reply has workfile_pending_payment, so an older value
     * can outlive a reply without it.
     */
    public Double workfile_pending_payment = 0.0;
    /**
     * Primitive reply-level VAT value, 0 until a vat_value key arrives. It is separate from the
     * per-line vat_value read into each kit, tyre, offer and estimate line.
     */
    public double vat_value = 0;


    /**
     * Passes context and delegate to SyncHandler unchanged; all state of this handler starts from
     * the field initialisers.
     */
    public SyncHandlerGetDeliveryInfo(Context context, SyncHandlerDelegate delegate) {
        super(context, delegate);
    }

    /**
     * Supplies "Delivery" to the base handler's getMethod hook. The operation inside it, INFO, is
     * added by fillRequestParams.
     */
    @Override
    protected String getMethod() {
        return "Delivery";
    }

    /**
     * Lets the base class add its own parameters first, then adds the operation and exactly one
     * identifying key on top of them.
     */
    @Override
    protected void fillRequestParams(ObjectMapper mapper, ObjectNode jsonRequest) {
        super.fillRequestParams(mapper, jsonRequest);

        jsonRequest.put("operation", "INFO");

        // Only one key is sent. With id 0 and workfile_id 57 the request carries operation INFO
        // plus workfile_id 57. With id 12 it carries id 12, and workfile_id is not sent whatever
        // it holds.
        if (getId() > 0)
            jsonRequest.put("id", getId());
        else
            jsonRequest.put("workfile_id", workfile_id);
    }

    /**
     * Reads root.result in a fixed order. The order is tax, delivery and reception scalars,
     * reparation levels with reception fallbacks, client and vehicle, then clearing and refilling
     * the lists, then print, mail, checklists, poll, rentacar, vat and discount. It returns true
     * once it reaches the end. An exception from any step leaves before that return, with some
     * fields already replaced and the lists possibly half filled.
     */
    @Override
    protected boolean processJSON(JsonNode root) {
        String nor;
        String kms;
        String fecha;
        String itv_date;
        String tachograph_date;

        // root must hold a result object. Jackson's get returns null for a missing key, so the
        // first has call below would then throw NullPointerException.
        JsonNode result = root.get("result");

        // Fresh model objects on each call, so nothing from an earlier reply survives inside them.
        // The null checks further down rely on reparation fields that no km or rp_ key has set.
        reception = new Recepcion();
        delivery = new Delivery();
        reparation = new Reparation();
        matricula = new Vehicle();
        cliente = new Client();

        //region TAX CAR
        if (result.has("wf_tax")){
            // wf_tax is an object whose "value" becomes total_tax. Without it, total_tax is reset
            // to 0.0 while Exist_Tax keeps whatever it held.
            Exist_Tax = true;
            setTotal_tax(doubleFromJSON("value", result.get("wf_tax")));
        }else{
            setTotal_tax(0.0);
        }
        //endregion

        delivery.setId(intFromJSON("id", result));
        delivery.setBranch_Id(longFromJSON("branch_id", result));
        reception.setId(stringFromJSON("reception_id", result));
        reception.setWorkfileId(intFromJSON("workfile_id", result));
        reception.setIdReceptor(longFromJSON("user_id", result));

        {
            // A timestamp of zero or below leaves the start or end date unset rather than passing
            // it to Utils.getDateFromTimestamp. next_visit is stored as the raw long with no such
            // check.
            long v;

            v = longFromJSON("start_date", result);
            if (v > 0)
                delivery.setStartDate(Utils.getDateFromTimestamp(v));

            v = longFromJSON("end_date", result);
            if (v > 0)
                delivery.setEndDate(Utils.getDateFromTimestamp(v));

            delivery.setNextVisit(longFromJSON("next_visit", result));
        }

        // Bill number and bill URL are copied as sent; nothing here checks that one comes with the
        // other.
        delivery.setBill(intFromJSON("bill", result));
        delivery.setBillURL(stringFromJSON("bill_url", result));
        delivery.signature_client_name = stringFromJSON("nomfirma", result);
        delivery.signature_client_id = stringFromJSON("dnifirma", result);
        // acceptance_contact_method is narrowed to short by a cast, so a value outside the short
        // range wraps; 40000, for example, becomes -25536.
        delivery.acceptance_contact_method = (short) intFromJSON("acceptance_contact_method", result);
        delivery.code = stringFromJSON("code", result);
        delivery.vehicle_client_id = longFromJSON("vehicle_client_id", result);
        delivery.setDamages_url(stringFromJSON("damages_url", result));
        // When nomfirma comes back as an empty string, the name and id are both read again from
        // signature_name and signature_id_number, so they switch together. A non-empty nomfirma
        // keeps dnifirma even when dnifirma is empty.
        if (delivery.signature_client_name.compareTo("") == 0) {
            delivery.signature_client_name = stringFromJSON("signature_name", result);
            delivery.signature_client_id = stringFromJSON("signature_id_number", result);
        }
        // Running hours are a double, apart from the km values, which are ints.
        delivery.setRunningHours(doubleFromJSON("running_hours", result));

        // km is read only when present. A later rp_km replaces it, so a reply with km 100 and
        // rp_km 120 leaves the reparation at 120.
        reparation.setStatus(intFromJSON("status", result));
        if (result.has("km"))
            reparation.setKm(intFromJSON("km", result));

        // nor is a reused scratch string: here it carries "nor", and a few steps later it carries
        // the combustible value.
        nor = stringFromJSON("nor", result);
        reception.setNor(nor);

        reception.setCode_motor_type(stringFromJSON("code_motor_type", result));
        reception.setSubstitucion(intFromJSON("replacement_vehicle", result));
        reception.payment_method = intFromJSON("payment_method", result);
        // The tachograph and ITV dates are kept as the raw strings from the reply, not converted
        // like the delivery timestamps.
        tachograph_date = stringFromJSON("tachograph_date_reparation", result);
        reparation.setTachograph_date(tachograph_date);
        itv_date = stringFromJSON("itv_date", result);
        reparation.setItv_date(itv_date);
        kms = stringFromJSON("kms", result);
        reception.setKms(kms);
        // The sheet type string and the reception's dirty flag are copied as sent. The
        // reparation's dirty flag is a separate key, dirty, read just after.
        reception.setTipoHoja(stringFromJSON("tipohoja", result));

        nor = stringFromJSON("combustible", result);
        reception.setCombustible(nor);
        reception.setSucio(intFromJSON("sucio", result));
        reparation.setDirty(intFromJSON("dirty", result));

        fecha = stringFromJSON("fecha_inicio", result);
        fecha = stringFromJSON("fechafin", result);
        reception.setFecha(fecha);
        fecha = stringFromJSON("delivery_date", result);
        reception.setFechaEntrega(fecha);
        reception.setInvierno(intFromJSON("invierno", result));
        // opcionals
        if (result.has("rp_id")) reparation.setId(longFromJSON("rp_id", result));
        if (result.has("rp_km")) reparation.setKm(intFromJSON("rp_km", result));
        if (result.has("rp_oil"))
            reparation.setOil(doubleFromJSONNull("rp_oil", result, 0));
        if (result.has("rp_fuel"))
            reparation.setFuel(doubleFromJSONNull("rp_fuel", result, 0));
        if (result.has("rp_sec_fuel"))
            reparation.setSecFuel(doubleFromJSONNull("rp_sec_fuel", result, 0));
        if (result.has("rp_coolant"))
            reparation.setCoolant(doubleFromJSONNull("rp_coolant", result, 0));
        if (result.has("rp_windscreen_washer"))
            reparation.setWindscreen_washer(doubleFromJSONNull("rp_windscreen_washer", result, 0));
        if (result.has("rp_battery"))
            reparation.setBattery(doubleFromJSONNull("rp_battery", result, 0));
        if (result.has("rp_brake_fluid"))
            reparation.setBrakeFluid(doubleFromJSONNull("rp_brake_fluid", result, 0));
        if (result.has("rp_adblue"))
            reparation.setAdblue(doubleFromJSONNull("rp_adblue", result, 0));
        if (result.has("rp_steering_wheel"))
            reparation.setSteeringWheel(doubleFromJSONNull("rp_steering_wheel", result, 0));
        if (result.has("rp_adblue"))
            reparation.setAdblue(doubleFromJSONNull("rp_adblue", result, 0));

        // Reception fluid levels use the same guard. These are the values the reparation falls
        // back to, so they must be read before the fallback block.
        if (result.has("aceite"))
            reception.setAceite(doubleFromJSONNull("aceite", result, 0));
        if (result.has("refrigerante"))
            reception.setRefrigerante(doubleFromJSONNull("refrigerante", result, 0));
        if (result.has("limpias"))
            reception.setLimpias(doubleFromJSONNull("limpias", result, 0));
        if (result.has("bateria"))
            reception.setBateria(doubleFromJSONNull("bateria", result, 0));
        if (result.has("brake_fluid"))
            reception.setBrakeFluid(doubleFromJSONNull("brake_fluid", result, 0));

        if (result.has("adblue"))
            reception.setAdblue(doubleFromJSONNull("adblue", result, 0));
        if (result.has("sec_fuel"))
            reception.setSecFuel(doubleFromJSONNull("sec_fuel", result, 0));
        if (result.has("steering_wheel"))
            reception.setSteeringWheel(doubleFromJSONNull("steering_wheel", result, 0));


        // load from reception data
        if (reparation.getKm() == null && reception.getKms() != null && !reception.getKms().isEmpty())
            reparation.setKm(Integer.valueOf(reception.getKms()));

        // Each reparation field still null after the rp_ keys takes the reception value. With no
        // rp_oil and aceite 0.5, for example, reparation oil becomes 0.5, while rp_oil 0.8 keeps
        // 0.8. The km step just above uses Integer.valueOf on the kms string: "12345" gives 12345,
        // and text that is not an integer throws NumberFormatException.
        if (reparation.getOil() == null && reception.getAceite() != null)
            reparation.setOil(reception.getAceite());
        // combustible is a string turned into a number with Double.valueOf, so "45.5" gives 45.5.
        // An empty string skips the copy, and other non-numeric text throws NumberFormatException.
        if (reparation.getFuel() == null && !reception.getCombustible().isEmpty())
            reparation.setFuel(Double.valueOf(reception.getCombustible()));
        if (reparation.getSecFuel() == null && reception.getSecFuel() != null)
            reparation.setSecFuel(reception.getSecFuel());
        if (reparation.getCoolant() == null && reception.getRefrigerante() != null)
            reparation.setCoolant(reception.getRefrigerante());
        if (reparation.getWindscreen_washer() == null && reception.getLimpias() != null)
            reparation.setWindscreen_washer(reception.getLimpias());
        if (reparation.getBattery() == null && reception.getBateria() != null)
            reparation.setBattery(reception.getBateria());
        if (reparation.getBrakeFluid()  == null && reception.getBrakeFluid() != null)
            reparation.setBrakeFluid(reception.getBrakeFluid());

        if (reparation.getSteeringWheel()  == null && reception.getSteeringWheel() != null)
            reparation.setSteeringWheel(reception.getSteeringWheel());
        if (reparation.getAdblue()   == null && reception.getAdblue() != null)
            reparation.setAdblue(reception.getAdblue());

        // Remaining reception scalars are copied as they arrive; the timetable key fills the
        // company timetable field.
        reception.setKeytag(stringFromJSON("keytag", result));
        reception.setWorkshopId(intFromJSON("workshop_id", result));
        reception.setClientWaiting(intFromJSON("client_waiting", result));
        reception.setCompanyTimetable(stringFromJSON("timetable", result));
        reception.setAgreementNumber(stringFromJSON("agreement_number", result));

        // Branch keys fill the reception's company block. They are read on every parse without a
        // has guard, unlike the optional level and colour keys.
        reception.setIdEmpresa(longFromJSON("branch_id", result));
        reception.setNomEmp(stringFromJSON("branch_name", result));
        reception.setDireccioEmp(stringFromJSON("branch_address", result));
        reception.setProvinciaEmp(stringFromJSON("branch_state", result));
        reception.setPoblacioEmp(stringFromJSON("branch_city", result));
        reception.setCPEmp(stringFromJSON("branch_postalcode", result));
        reception.setTelefonEmp(stringFromJSON("branch_telephone", result));
        reception.setCifEmp(stringFromJSON("branch_idnumber", result));
        reception.setWebEmp(stringFromJSON("branch_web", result));
        reception.subdivision_id = longFromJSON("subdivision_id", result);

        reception.setRecepcionista(stringFromJSON("advisor", result));
        fecha = stringFromJSON("delivery_date", result);
        reception.setFechaEntrega(fecha);
        fecha = stringFromJSON("fechaaviso", result);
        reception.setFechaAviso(fecha);

        // client_id is read three times, for the reception, the client and the vehicle, so all
        // three models point at the same client.
        reception.setIdCliente(longFromJSON("client_id", result));

        // Globals.isGb() picks the name format. Parts "A" and "B" give "A B" when it holds;
        // otherwise the second last name is appended, as in "A B C". Either way the parts are
        // joined with single spaces.
        if(Globals.isGb()) {
            reception.setClient(stringFromJSON("client_name", result) + " " + stringFromJSON("client_lastname", result));
        } else {
            reception.setClient(
                    stringFromJSON("client_name", result) + " " + stringFromJSON("client_lastname", result) + " " + stringFromJSON("client_secondlastname", result));
        }
        // Plate and brand are copied onto the reception here and onto the vehicle further down
        // from the same keys.
        reception.setMatricula(stringFromJSON("plate", result));

        reception.setBrand(stringFromJSON("brand", result));

        // brand_id goes only to the vehicle; the reception keeps just the brand name string.
        matricula.setBrandId(longFromJSON("brand_id", result));

        // Colour keys are optional and overwrite the vehicle's fields only when present;
        // production_date below follows the same rule.
        if (result.has("brand_color"))
            matricula.setBrandColor(stringFromJSON("brand_color", result));
        if (result.has("secondary_brand_color"))
            matricula.secondary_brand_color = stringFromJSON("secondary_brand_color", result);
        if (result.has("brand_text_color"))
            matricula.brand_text_color = stringFromJSON("brand_text_color", result);

        if (result.has("production_date"))
            matricula.setProduction_date(stringFromJSON("production_date", result));

        // Client fields are copied one to one. client_type is narrowed to short by a cast, and
        // read_only stays an int.
        cliente.setId(longFromJSON("client_id", result));
        cliente.setNombre(stringFromJSON("client_name", result));
        cliente.setLastname(stringFromJSON("client_lastname", result));
        cliente.setSecondlastname(stringFromJSON("client_secondlastname", result));
        cliente.setVat_number(stringFromJSON("client_id_number", result));
        cliente.setCity(stringFromJSON("city", result));
        cliente.setTelephone(stringFromJSON("telephone", result));
        cliente.setMobile(stringFromJSON("mobile", result));
        cliente.setAddress(stringFromJSON("address", result));
        cliente.setAddress_extension(stringFromJSON("address_extension", result));
        cliente.setCountry(stringFromJSON("country", result));
        cliente.setType((short)intFromJSON("client_type", result));
        cliente.setCp(stringFromJSON("postal_code", result));
        cliente.setMail(stringFromJSON("mail", result));
        cliente.setReadOnly(intFromJSON("read_only", result));

        // Vehicle identity and attributes: model_year, fleet, spare_tyre and vehicle_type_id are
        // ints, oficial a boolean and warranty_extension_date a raw long.
        matricula.setId(longFromJSON("plate_id", result));
        matricula.setClientId(longFromJSON("client_id", result));
        matricula.setTechicalModel(stringFromJSON("technical_model", result));
        matricula.setColor(stringFromJSON("color", result));
        matricula.setVin(stringFromJSON("vin", result));
        matricula.setMotorCode(stringFromJSON("motor_code", result));
        matricula.setModelYear(intFromJSON("model_year", result));
        matricula.setFleet(intFromJSON("fleet", result));
        matricula.setSpareTyre(intFromJSON("spare_tyre", result));
        matricula.setVehicleTypeId(intFromJSON("vehicle_type_id", result));
        matricula.setOficial(booleanFromJSON("oficial", result));
        matricula.setWarrantyExtensionDate(longFromJSON("warranty_extension_date", result));
        // A license_plate_date of exactly 0 gives an empty plate date; any other value, negative
        // ones included, is formatted by Utils.getStringDateFromTimestamp.
        long license_plate_timestamp = longFromJSON("license_plate_date", result);
        if (license_plate_timestamp == 0) matricula.setPlateDate("");
        else matricula.setPlateDate(Utils.getStringDateFromTimestamp(license_plate_timestamp));
        matricula.setFirstname(stringFromJSON("client_name", result));
        matricula.setLastname(stringFromJSON("client_lastname", result));
        matricula.setSecondlastname(stringFromJSON("client_secondlastname", result));

        // The vehicle gets plate, brand, model and the ids for model and motor type, next to the
        // owner name fields copied just above.
        matricula.setPlate(stringFromJSON("plate", result));
        matricula.setVin(stringFromJSON("vin", result));
        matricula.setBrand(stringFromJSON("brand", result));
        matricula.setModel(stringFromJSON("model", result));
        matricula.setModelId(longFromJSON("model_id", result));
        matricula.setMotorTypeId(longFromJSON("motor_type_id", result));

        // The reception's importer id is an int here, while catalogue kits and offers read
        // importer_id as a long.
        reception.setImporterId(intFromJSON("importer_id", result));

        reception.setModel(stringFromJSON("model", result));
        // Front tyre size is three ints plus load index, speed rating and brand strings; the rear_
        // keys below fill a matching rear set.
        reception.setTyreWidth(intFromJSON("tyre_width", result));
        reception.setTyreAspectRatio(intFromJSON("tyre_aspect_ratio", result));
        reception.setTyreDiameter(intFromJSON("tyre_diameter", result));
        reception.setTyreLoadIndex(stringFromJSON("tyre_load_index", result));
        reception.setTyreSpeedRating(stringFromJSON("tyre_speed_rating", result));
        reception.setTyreBrand(stringFromJSON("tyre_brand", result));

        reception.setRearTyreWidth(intFromJSON("rear_tyre_width", result));
        reception.setRearTyreAspectRatio(intFromJSON("rear_tyre_aspect_ratio", result));
        reception.setRearTyreDiameter(intFromJSON("rear_tyre_diameter", result));
        reception.setRearTyreLoadIndex(stringFromJSON("rear_tyre_load_index", result));
        reception.setRearTyreSpeedRating(stringFromJSON("rear_tyre_speed_rating", result));
        reception.setRearTyreBrand(stringFromJSON("rear_tyre_brand", result));

        // vat_value is written only when present; otherwise the value from an earlier parse, or 0,
        // remains.
        if(result.has("vat_value")){
            vat_value = doubleFromJSON("vat_value",result);
        }

        // Every item list is emptied before any loop fills one. The per-action loops and the
        // top-level loops both append to the deferred and rejected lists, so clearing between them
        // would drop the first source's items. Clearing goes through the getters, so a list handed
        // in through a setter is the one emptied.
        getActions().clear();

        getKits().clear();
        getKitsManuals().clear();
        getTyres().clear();
        getOffers().clear();
        getCampanas().clear();

        getKitsDeferred().clear();
        getKitsRejected().clear();
        getKitsManualsDeferred().clear();
        getKitsManualsRejected().clear();
        getTyresDeferred().clear();
        getTyresRejected().clear();
        getOffersDeferred().clear();
        getOffersRejected().clear();

        getTaxesInfo().clear();

        // The public estimate, dat_iberica and campaign lists are cleared through their fields
        // directly; campaigns itself goes through getCampanas above.
        wfgts.clear();
        wfgts_deferred.clear();
        wfgts_rejected.clear();

        wfdat.clear();
        wfdat_deferred.clear();
        wfdat_rejected.clear();

        campaigns_deferred.clear();
        campaigns_rejected.clear();

        // Each action entry yields one Averia plus any number of child items. The children go into
        // the shared flat lists rather than into the Averia, and carry their own id_averia from
        // the JSON.
        if (result.has("actions")) {
            Iterator<JsonNode> actionsIt = result.get("actions").iterator();
            while (actionsIt.hasNext()) {
                JsonNode action = actionsIt.next();

                Averia ave = new Averia();
                ave.setId(longFromJSON("id", action));
                ave.setTipo(intFromJSON("type", action));
                ave.setAveria(stringFromJSON("description", action));
                ave.status=intFromJSON("status",action);

                // Accepted kits of this action. Each keeps the id_averia given in the JSON;
                // nothing here sets it from the enclosing action's id.
                if (action.has("kits")) {
                    Iterator<JsonNode> kitsIt = action.get("kits").iterator();
                    while (kitsIt.hasNext()) {
                        JsonNode kit = kitsIt.next();

                        KitTipo tmp = new KitTipo();

                        tmp.setId(longFromJSON("id", kit));
                        tmp.setCodigo(stringFromJSON("code", kit));
                        tmp.setDescorta(stringFromJSON("description", kit));
                        tmp.setLargeDescription(stringFromJSON("large_description", kit));
                        // pvp, offer_price, op_price and ref_price are read as strings and
                        // converted by Utils.parseDouble. discount, final_amount and vat_value go
                        // through doubleFromJSON instead.
                        Double pvp = Utils.parseDouble(stringFromJSON("pvp", kit));
                        Double pvp_offer = Utils.parseDouble(stringFromJSON("offer_price", kit));
                        tmp.setPvp(pvp);
                        tmp.setPvpOferta(pvp_offer);
                        tmp.setUnidades(intFromJSON("units", kit));
                        tmp.setTipo(intFromJSON("type", kit));
                        tmp.setEstado(intFromJSON("status", kit));
                        tmp.setDescuento(doubleFromJSON("discount", kit));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                        tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                        tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                        tmp.setIdAveria(intFromJSON("id_averia", kit));
                        // A kit's action type comes from its own tipo_averia when present,
                        // otherwise from the enclosing action's type. A kit without tipo_averia
                        // under an action of type 3 gets tipoAveria 3.
                        if (!kit.has("tipo_averia"))
                            tmp.setTipoAveria(intFromJSON("type", action));
                        else
                            tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                        tmp.setImportador(longFromJSON("importer_id", kit));

                        Double op_price = Utils.parseDouble(stringFromJSON("op_price", kit));
                        Double ref_price = Utils.parseDouble(stringFromJSON("ref_price", kit));
                        tmp.setOpPrice(op_price);
                        tmp.setRefPrice(ref_price);
                        // vat_type_id and vat_value go straight into public fields. The same
                        // happens for every kit, tyre, offer and estimate line in this method.
                        tmp.vat_id=longFromJSON("vat_type_id",kit);
                        tmp.vat_value=doubleFromJSON("vat_value",kit);

                        getKits().add(tmp);
                    }
                }
                // Deferred kits of this action, mapped exactly like the accepted ones. They go to
                // the same list that the top-level kits_deferred array extends later.
                if (action.has("kits_deferred")) {
                    Iterator<JsonNode> kitsIt = action.get("kits_deferred").iterator();
                    while (kitsIt.hasNext()) {
                        JsonNode kit = kitsIt.next();

                        KitTipo tmp = new KitTipo();

                        tmp.setId(longFromJSON("id", kit));
                        tmp.setCodigo(stringFromJSON("code", kit));
                        tmp.setDescorta(stringFromJSON("description", kit));
                        tmp.setLargeDescription(stringFromJSON("large_description", kit));
                        Double pvp = Utils.parseDouble(stringFromJSON("pvp", kit));
                        Double pvp_offer = Utils.parseDouble(stringFromJSON("offer_price", kit));
                        tmp.setPvp(pvp);
                        tmp.setPvpOferta(pvp_offer);
                        tmp.setUnidades(intFromJSON("units", kit));
                        tmp.setTipo(intFromJSON("type", kit));
                        tmp.setEstado(intFromJSON("status", kit));
                        tmp.setDescuento(doubleFromJSON("discount", kit));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                        tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                        tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                        tmp.setIdAveria(intFromJSON("id_averia", kit));
                        if (!kit.has("tipo_averia"))
                            tmp.setTipoAveria(intFromJSON("type", action));
                        else
                            tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                        tmp.setImportador(longFromJSON("importer_id", kit));

                        Double op_price = Utils.parseDouble(stringFromJSON("op_price", kit));
                        Double ref_price = Utils.parseDouble(stringFromJSON("ref_price", kit));
                        tmp.setOpPrice(op_price);
                        tmp.setRefPrice(ref_price);
                        tmp.vat_id=longFromJSON("vat_type_id",kit);
                        tmp.vat_value=doubleFromJSON("vat_value",kit);

                        getKitsDeferred().add(tmp);
                    }
                }
                // Rejected kits of this action, same mapping, into kits_rejected ahead of any
                // top-level rejected kits.
                if (action.has("kits_rejected")) {
                    Iterator<JsonNode> kitsIt = action.get("kits_rejected").iterator();
                    while (kitsIt.hasNext()) {
                        JsonNode kit = kitsIt.next();

                        KitTipo tmp = new KitTipo();

                        tmp.setId(longFromJSON("id", kit));
                        tmp.setCodigo(stringFromJSON("code", kit));
                        tmp.setDescorta(stringFromJSON("description", kit));
                        tmp.setLargeDescription(stringFromJSON("large_description", kit));
                        Double pvp = Utils.parseDouble(stringFromJSON("pvp", kit));
                        Double pvp_offer = Utils.parseDouble(stringFromJSON("offer_price", kit));
                        tmp.setPvp(pvp);
                        tmp.setPvpOferta(pvp_offer);
                        tmp.setUnidades(intFromJSON("units", kit));
                        tmp.setTipo(intFromJSON("type", kit));
                        tmp.setEstado(intFromJSON("status", kit));
                        tmp.setDescuento(doubleFromJSON("discount", kit));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                        tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                        tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                        tmp.setIdAveria(intFromJSON("id_averia", kit));
                        if (!kit.has("tipo_averia"))
                            tmp.setTipoAveria(intFromJSON("type", action));
                        else
                            tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                        tmp.setImportador(longFromJSON("importer_id", kit));

                        Double op_price = Utils.parseDouble(stringFromJSON("op_price", kit));
                        Double ref_price = Utils.parseDouble(stringFromJSON("ref_price", kit));
                        tmp.setOpPrice(op_price);
                        tmp.setRefPrice(ref_price);
                        tmp.vat_id=longFromJSON("vat_type_id",kit);
                        tmp.vat_value=doubleFromJSON("vat_value",kit);

                        getKitsRejected().add(tmp);
                    }
                }
                // Manual kits carry a description and two prices: op_price becomes pvpMat and
                // ref_price becomes pvpRef. Both are read with doubleFromJSON rather than the
                // string path used for catalogue kits.
                if (action.has("manual_kits")) {
                    Iterator<JsonNode> kitsIt = action.get("manual_kits").iterator();
                    while (kitsIt.hasNext()) {
                        JsonNode kit = kitsIt.next();

                        KitManual tmp = new KitManual();

                        tmp.setId(longFromJSON("id", kit));
                        tmp.setDescripcion(stringFromJSON("description", kit));
                        tmp.setPvpMat(doubleFromJSON("op_price", kit));
                        tmp.setPvpRef(doubleFromJSON("ref_price", kit));
                        tmp.setEstado(intFromJSON("status", kit));
                        tmp.setDescuento(doubleFromJSON("discount", kit));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                        tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                        tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                        // Manual kits read id_averia as a long, while catalogue kits read it as an
                        // int.
                        tmp.setIdAveria(longFromJSON("id_averia", kit));
                        if (!kit.has("tipo_averia"))
                            tmp.setTipoAveria(intFromJSON("type", action));
                        else
                            tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                        tmp.vat_id=longFromJSON("vat_type_id",kit);
                        tmp.vat_value=doubleFromJSON("vat_value",kit);

                        getKitsManuals().add(tmp);
                    }
                }
                // Deferred manual kits of this action, same mapping, appended before any top-level
                // manual_kits_deferred entries.
                if (action.has("manual_kits_deferred")) {
                    Iterator<JsonNode> kitsIt = action.get("manual_kits_deferred").iterator();
                    while (kitsIt.hasNext()) {
                        JsonNode kit = kitsIt.next();

                        KitManual tmp = new KitManual();

                        tmp.setId(longFromJSON("id", kit));
                        tmp.setDescripcion(stringFromJSON("description", kit));
                        tmp.setPvpMat(doubleFromJSON("op_price", kit));
                        tmp.setPvpRef(doubleFromJSON("ref_price", kit));
                        tmp.setEstado(intFromJSON("status", kit));
                        tmp.setDescuento(doubleFromJSON("discount", kit));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                        tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                        tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                        tmp.setIdAveria(longFromJSON("id_averia", kit));
                        if (!kit.has("tipo_averia"))
                            tmp.setTipoAveria(intFromJSON("type", action));
                        else
                            tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                        tmp.vat_id=longFromJSON("vat_type_id",kit);
                        tmp.vat_value=doubleFromJSON("vat_value",kit);

                        getKitsManualsDeferred().add(tmp);
                    }
                }
                // Rejected manual kits of this action, same mapping, into kitsmanuals_rejected.
                if (action.has("manual_kits_rejected")) {
                    Iterator<JsonNode> kitsIt = action.get("manual_kits_rejected").iterator();
                    while (kitsIt.hasNext()) {
                        JsonNode kit = kitsIt.next();

                        KitManual tmp = new KitManual();

                        tmp.setId(longFromJSON("id", kit));
                        tmp.setDescripcion(stringFromJSON("description", kit));
                        tmp.setPvpMat(doubleFromJSON("op_price", kit));
                        tmp.setPvpRef(doubleFromJSON("ref_price", kit));
                        tmp.setEstado(intFromJSON("status", kit));
                        tmp.setDescuento(doubleFromJSON("discount", kit));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                        tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                        tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                        tmp.setIdAveria(longFromJSON("id_averia", kit));
                        if (!kit.has("tipo_averia"))
                            tmp.setTipoAveria(intFromJSON("type", action));
                        else
                            tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                        tmp.vat_id=longFromJSON("vat_type_id",kit);
                        tmp.vat_value=doubleFromJSON("vat_value",kit);

                        getKitsManualsRejected().add(tmp);
                    }
                }
                // Tyres read price and offer_price through doubleFromJSON and importer_id as an
                // int. Tyre lines take no action type, so they carry no tipo_averia fallback.
                if (action.has("tyres")) {
                    Iterator<JsonNode> tyresIt = action.get("tyres").iterator();
                    while (tyresIt.hasNext()) {
                        JsonNode tyre = tyresIt.next();

                        Tyre tmp = new Tyre();

                        tmp.setId(longFromJSON("id", tyre));
                        tmp.setReference(stringFromJSON("reference", tyre));
                        tmp.setComercialName(stringFromJSON("comercial_name", tyre));
                        tmp.setPrice(doubleFromJSON("price", tyre));
                        tmp.setOfferPrice(doubleFromJSON("offer_price", tyre));
                        tmp.setUnits(intFromJSON("units", tyre));
                        tmp.setStatus(intFromJSON("status", tyre));
                        tmp.setDiscount(doubleFromJSON("discount", tyre));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", tyre));
                        tmp.setSaleDate(stringFromJSON("sale_date", tyre));
                        tmp.setIdRejection(intFromJSON("id_rejection", tyre));
                        tmp.setImporterId(intFromJSON("importer_id", tyre));
                        tmp.vat_id=longFromJSON("vat_type_id",tyre);
                        tmp.vat_value=doubleFromJSON("vat_value",tyre);

                        getTyres().add(tmp);
                    }
                }
                // Deferred tyres of this action, same mapping, ahead of any top-level
                // tyres_deferred entries.
                if (action.has("tyres_deferred")) {
                    Iterator<JsonNode> tyresIt = action.get("tyres_deferred").iterator();
                    while (tyresIt.hasNext()) {
                        JsonNode tyre = tyresIt.next();

                        Tyre tmp = new Tyre();

                        tmp.setId(longFromJSON("id", tyre));
                        tmp.setReference(stringFromJSON("reference", tyre));
                        tmp.setComercialName(stringFromJSON("comercial_name", tyre));
                        tmp.setPrice(doubleFromJSON("price", tyre));
                        tmp.setOfferPrice(doubleFromJSON("offer_price", tyre));
                        tmp.setUnits(intFromJSON("units", tyre));
                        tmp.setStatus(intFromJSON("status", tyre));
                        tmp.setDiscount(doubleFromJSON("discount", tyre));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", tyre));
                        tmp.setSaleDate(stringFromJSON("sale_date", tyre));
                        tmp.setIdRejection(intFromJSON("id_rejection", tyre));
                        tmp.setImporterId(intFromJSON("importer_id", tyre));
                        tmp.vat_id=longFromJSON("vat_type_id",tyre);
                        tmp.vat_value=doubleFromJSON("vat_value",tyre);

                        getTyresDeferred().add(tmp);
                    }
                }
                // Rejected tyres of this action, same mapping, into tyres_rejected.
                if (action.has("tyres_rejected")) {
                    Iterator<JsonNode> tyresIt = action.get("tyres_rejected").iterator();
                    while (tyresIt.hasNext()) {
                        JsonNode tyre = tyresIt.next();

                        Tyre tmp = new Tyre();

                        tmp.setId(longFromJSON("id", tyre));
                        tmp.setReference(stringFromJSON("reference", tyre));
                        tmp.setComercialName(stringFromJSON("comercial_name", tyre));
                        tmp.setPrice(doubleFromJSON("price", tyre));
                        tmp.setOfferPrice(doubleFromJSON("offer_price", tyre));
                        tmp.setUnits(intFromJSON("units", tyre));
                        tmp.setStatus(intFromJSON("status", tyre));
                        tmp.setDiscount(doubleFromJSON("discount", tyre));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", tyre));
                        tmp.setSaleDate(stringFromJSON("sale_date", tyre));
                        tmp.setIdRejection(intFromJSON("id_rejection", tyre));
                        tmp.setImporterId(intFromJSON("importer_id", tyre));
                        tmp.vat_id=longFromJSON("vat_type_id",tyre);
                        tmp.vat_value=doubleFromJSON("vat_value",tyre);

                        getTyresRejected().add(tmp);
                    }
                }
                // Offers map price to pvp and offer_price to pvpOferta. offer_id is stored apart
                // from the line's own id.
                if (action.has("offers")) {
                    Iterator<JsonNode> offersIt = action.get("offers").iterator();
                    while (offersIt.hasNext()) {
                        JsonNode offer = offersIt.next();

                        Oferta tmp = new Oferta();

                        tmp.setId(longFromJSON("id", offer));
                        tmp.setCodigo(stringFromJSON("code", offer));
                        tmp.setDescripcionC(stringFromJSON("description", offer));
                        tmp.setPvp(doubleFromJSON("price", offer));
                        tmp.setPvpOferta(doubleFromJSON("offer_price", offer));
                        tmp.setIdOferta(intFromJSON("offer_id", offer));
                        tmp.setUnidades(intFromJSON("units", offer));
                        tmp.setImportador(longFromJSON("importer_id", offer));
                        tmp.setEstado(intFromJSON("status", offer));
                        tmp.setDescuento(doubleFromJSON("discount", offer));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", offer));
                        tmp.setFechaVenta(stringFromJSON("sale_date", offer));
                        tmp.setIdRechazo(intFromJSON("id_rejection", offer));
                        tmp.vat_id=longFromJSON("vat_type_id",offer);
                        tmp.vat_value=doubleFromJSON("vat_value",offer);

                        getOffers().add(tmp);
                    }
                }
                // Deferred offers of this action, same mapping, ahead of any top-level
                // offers_deferred entries.
                if (action.has("offers_deferred")) {
                    Iterator<JsonNode> offersIt = action.get("offers_deferred").iterator();
                    while (offersIt.hasNext()) {
                        JsonNode offer = offersIt.next();

                        Oferta tmp = new Oferta();

                        tmp.setId(longFromJSON("id", offer));
                        tmp.setCodigo(stringFromJSON("code", offer));
                        tmp.setDescripcionC(stringFromJSON("description", offer));
                        tmp.setPvp(doubleFromJSON("price", offer));
                        tmp.setPvpOferta(doubleFromJSON("offer_price", offer));
                        tmp.setIdOferta(intFromJSON("offer_id", offer));
                        tmp.setUnidades(intFromJSON("units", offer));
                        tmp.setImportador(longFromJSON("importer_id", offer));
                        tmp.setEstado(intFromJSON("status", offer));
                        tmp.setDescuento(doubleFromJSON("discount", offer));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", offer));
                        tmp.setFechaVenta(stringFromJSON("sale_date", offer));
                        tmp.setIdRechazo(intFromJSON("id_rejection", offer));
                        tmp.vat_id=longFromJSON("vat_type_id",offer);
                        tmp.vat_value=doubleFromJSON("vat_value",offer);

                        getOffersDeferred().add(tmp);
                    }
                }
                // Rejected offers of this action, same mapping, into offers_rejected.
                if (action.has("offers_rejected")) {
                    Iterator<JsonNode> offersIt = action.get("offers_rejected").iterator();
                    while (offersIt.hasNext()) {
                        JsonNode offer = offersIt.next();

                        Oferta tmp = new Oferta();

                        tmp.setId(longFromJSON("id", offer));
                        tmp.setCodigo(stringFromJSON("code", offer));
                        tmp.setDescripcionC(stringFromJSON("description", offer));
                        tmp.setPvp(doubleFromJSON("price", offer));
                        tmp.setPvpOferta(doubleFromJSON("offer_price", offer));
                        tmp.setIdOferta(intFromJSON("offer_id", offer));
                        tmp.setUnidades(intFromJSON("units", offer));
                        tmp.setImportador(longFromJSON("importer_id", offer));
                        tmp.setEstado(intFromJSON("status", offer));
                        tmp.setDescuento(doubleFromJSON("discount", offer));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", offer));
                        tmp.setFechaVenta(stringFromJSON("sale_date", offer));
                        tmp.setIdRechazo(intFromJSON("id_rejection", offer));
                        tmp.vat_id=longFromJSON("vat_type_id",offer);
                        tmp.vat_value=doubleFromJSON("vat_value",offer);

                        getOffersRejected().add(tmp);
                    }
                }

                /*WORKSHOP ESTIMATE*/
                if(action.has("gt_estimate")){
                    // Estimate lines split their price into labour, spare parts and paint. These
                    // per-action loops read paint_price, but the top-level deferred and rejected
                    // loops further down do not.
                    Iterator <JsonNode> itemsIt = action.get("gt_estimate").iterator();
                    while(itemsIt.hasNext()){
                        JsonNode item = itemsIt.next();
                        WFGT tmp = new WFGT();

                        tmp.setId(longFromJSON("id", item));
                        tmp.setDescription(stringFromJSON("description",item));
                        tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                        tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                        tmp.setPaintPrice(doubleFromJSON("paint_price", item));
                        tmp.setStatus(intFromJSON("status", item));
                        tmp.setDiscount(doubleFromJSON("discount", item));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                        tmp.setSaleDate(stringFromJSON("sale_date", item));
                        tmp.setIdRejection(intFromJSON("id_rejection", item));
                        tmp.setActionId(intFromJSON("id_averia",item));
                        if (!item.has("tipo_averia"))
                            tmp.setActionType(intFromJSON("type", action));
                        else
                            tmp.setActionType(intFromJSON("tipo_averia", item));
                        tmp.vat_id=longFromJSON("vat_type_id",item);
                        tmp.vat_value=doubleFromJSON("vat_value",item);

                        wfgts.add(tmp);
                    }
                }
                // Deferred estimate lines of this action, with paint price and the same
                // tipo_averia fallback to the action's type.
                if(action.has("gt_estimate_deferred")){
                    Iterator <JsonNode> itemsIt = action.get("gt_estimate_deferred").iterator();
                    while(itemsIt.hasNext()){
                        JsonNode item = itemsIt.next();

                        WFGT tmp = new WFGT();

                        tmp.setId(longFromJSON("id", item));
                        tmp.setDescription(stringFromJSON("description",item));
                        tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                        tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                        tmp.setPaintPrice(doubleFromJSON("paint_price", item));
                        tmp.setStatus(intFromJSON("status", item));
                        tmp.setDiscount(doubleFromJSON("discount", item));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                        tmp.setSaleDate(stringFromJSON("sale_date", item));
                        tmp.setIdRejection(intFromJSON("id_rejection", item));
                        tmp.setActionId(intFromJSON("id_averia",item));
                        if (!item.has("tipo_averia"))
                            tmp.setActionType(intFromJSON("type", action));
                        else
                            tmp.setActionType(intFromJSON("tipo_averia", item));
                        tmp.vat_id=longFromJSON("vat_type_id",item);
                        tmp.vat_value=doubleFromJSON("vat_value",item);

                        wfgts_deferred.add(tmp);
                    }
                }
                // Rejected estimate lines of this action, same mapping, into wfgts_rejected.
                if(action.has("gt_estimate_rejected")){
                    Iterator <JsonNode> itemsIt = action.get("gt_estimate_rejected").iterator();
                    while(itemsIt.hasNext()){
                        JsonNode item = itemsIt.next();

                        WFGT tmp = new WFGT();

                        tmp.setId(longFromJSON("id", item));
                        tmp.setDescription(stringFromJSON("description",item));
                        tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                        tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                        tmp.setPaintPrice(doubleFromJSON("paint_price", item));
                        tmp.setStatus(intFromJSON("status", item));
                        tmp.setDiscount(doubleFromJSON("discount", item));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                        tmp.setSaleDate(stringFromJSON("sale_date", item));
                        tmp.setIdRejection(intFromJSON("id_rejection", item));
                        tmp.setActionId(intFromJSON("id_averia",item));
                        if (!item.has("tipo_averia"))
                            tmp.setActionType(intFromJSON("type", action));
                        else
                            tmp.setActionType(intFromJSON("tipo_averia", item));
                        tmp.vat_id=longFromJSON("vat_type_id",item);
                        tmp.vat_value=doubleFromJSON("vat_value",item);

                        wfgts_rejected.add(tmp);
                    }
                }
                /* END WORKSHOP ESTIMATE */

                /* DAT IBERICA */
                if(action.has("dat_iberica")){
                    // dat_iberica lines read labour and spare-parts prices only, and no
                    // vat_type_id or vat_value, unlike the estimate lines.
                    Iterator <JsonNode> itemsIt = action.get("dat_iberica").iterator();
                    while(itemsIt.hasNext()){
                        JsonNode item = itemsIt.next();

                        WFDATIberica tmp = new WFDATIberica();

                        tmp.setId(longFromJSON("id", item));
                        tmp.setDescription(stringFromJSON("description",item));
                        tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                        tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                        tmp.setStatus(intFromJSON("status", item));
                        tmp.setDiscount(doubleFromJSON("discount", item));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                        tmp.setSaleDate(stringFromJSON("sale_date", item));
                        tmp.setIdRejection(intFromJSON("id_rejection", item));
                        tmp.setActionId(intFromJSON("id_averia",item));
                        if (!item.has("tipo_averia"))
                            tmp.setActionType(intFromJSON("type", action));
                        else
                            tmp.setActionType(intFromJSON("tipo_averia", item));


                        wfdat.add(tmp);
                    }
                }
                // Deferred dat_iberica lines of this action, same mapping, ahead of top-level
                // entries.
                if(action.has("dat_iberica_deferred")){
                    Iterator <JsonNode> itemsIt = action.get("dat_iberica_deferred").iterator();
                    while(itemsIt.hasNext()){
                        JsonNode item = itemsIt.next();

                        WFDATIberica tmp = new WFDATIberica();


                        tmp.setId(longFromJSON("id", item));
                        tmp.setDescription(stringFromJSON("description",item));
                        tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                        tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                        tmp.setStatus(intFromJSON("status", item));
                        tmp.setDiscount(doubleFromJSON("discount", item));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                        tmp.setSaleDate(stringFromJSON("sale_date", item));
                        tmp.setIdRejection(intFromJSON("id_rejection", item));
                        tmp.setActionId(intFromJSON("id_averia",item));
                        if (!item.has("tipo_averia"))
                            tmp.setActionType(intFromJSON("type", action));
                        else
                            tmp.setActionType(intFromJSON("tipo_averia", item));

                        wfdat_deferred.add(tmp);
                    }
                }
                // Rejected dat_iberica lines of this action, same mapping, into wfdat_rejected.
                if(action.has("dat_iberica_rejected")){
                    Iterator <JsonNode> itemsIt = action.get("dat_iberica_rejected").iterator();
                    while(itemsIt.hasNext()){
                        JsonNode item = itemsIt.next();

                        WFDATIberica tmp = new WFDATIberica();

                        tmp.setId(longFromJSON("id", item));
                        tmp.setDescription(stringFromJSON("description",item));
                        tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                        tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                        tmp.setStatus(intFromJSON("status", item));
                        tmp.setDiscount(doubleFromJSON("discount", item));
                        tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                        tmp.setSaleDate(stringFromJSON("sale_date", item));
                        tmp.setIdRejection(intFromJSON("id_rejection", item));
                        tmp.setActionId(intFromJSON("id_averia",item));
                        if (!item.has("tipo_averia"))
                            tmp.setActionType(intFromJSON("type", action));
                        else
                            tmp.setActionType(intFromJSON("tipo_averia", item));

                        wfdat_rejected.add(tmp);
                    }
                }
                /* END DAT IBERICA */


                if (action.has("campaigns")) {
                    // Campaigns set code on the public field and the description through
                    // setCampana. They carry no units, prices, type or VAT fields.
                    Iterator<JsonNode> campanasIt = action.get("campaigns").iterator();
                    while (campanasIt.hasNext()) {
                        JsonNode campana = campanasIt.next();

                        Campana tmp = new Campana();

                        tmp.setId(longFromJSON("id", campana));
                        tmp.code = stringFromJSON("code", campana);
                        tmp.setCampana(stringFromJSON("description", campana));
                        tmp.setEstado(intFromJSON("status", campana));
                        tmp.setDescuento(doubleFromJSON("discount", campana));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", campana));
                        tmp.setFechaVenta(stringFromJSON("sale_date", campana));
                        tmp.setIdRechazo(intFromJSON("id_rejection", campana));

                        getCampanas().add(tmp);
                    }
                }
                // Deferred campaigns go straight into the public list; no top-level array adds to
                // it.
                if (action.has("campaigns_deferred")) {
                    Iterator<JsonNode> campanasIt = action.get("campaigns_deferred").iterator();
                    while (campanasIt.hasNext()) {
                        JsonNode campana = campanasIt.next();

                        Campana tmp = new Campana();

                        tmp.setId(longFromJSON("id", campana));
                        tmp.code = stringFromJSON("code", campana);
                        tmp.setCampana(stringFromJSON("description", campana));
                        tmp.setEstado(intFromJSON("status", campana));
                        tmp.setDescuento(doubleFromJSON("discount", campana));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", campana));
                        tmp.setFechaVenta(stringFromJSON("sale_date", campana));
                        tmp.setIdRechazo(intFromJSON("id_rejection", campana));

                        campaigns_deferred.add(tmp);
                    }
                }
                // Rejected campaigns, same mapping, into the public campaigns_rejected list.
                if (action.has("campaigns_rejected")) {
                    Iterator<JsonNode> campanasIt = action.get("campaigns_rejected").iterator();
                    while (campanasIt.hasNext()) {
                        JsonNode campana = campanasIt.next();

                        Campana tmp = new Campana();

                        tmp.setId(longFromJSON("id", campana));
                        tmp.code = stringFromJSON("code", campana);
                        tmp.setCampana(stringFromJSON("description", campana));
                        tmp.setEstado(intFromJSON("status", campana));
                        tmp.setDescuento(doubleFromJSON("discount", campana));
                        tmp.setImporteFinal(doubleFromJSON("final_amount", campana));
                        tmp.setFechaVenta(stringFromJSON("sale_date", campana));
                        tmp.setIdRechazo(intFromJSON("id_rejection", campana));
                        campaigns_rejected.add(tmp);
                    }
                }
                // Each tax entry keeps code, value, value_with_vat and description. Entries from
                // all actions end in taxesInfo in the order the actions arrive.
                if (action.has("tax_info")) {
                    Iterator<JsonNode> tax_infoIt = action.get("tax_info").iterator();
                    while (tax_infoIt.hasNext()) {
                        JsonNode tax_info = tax_infoIt.next();

                        TaxInfo tmp = new TaxInfo();
                        tmp.setCode(stringFromJSON("code",tax_info));
                        tmp.setValue(doubleFromJSON("value", tax_info));
                        tmp.setValue_with_vat(doubleFromJSON("value_with_vat", tax_info));
                        tmp.setDescription(stringFromJSON("description", tax_info));

                        getTaxesInfo().add(tmp);
                    }
                }

                // The Averia is appended after all of its children, so the item lists already hold
                // its items when the action itself lands in actions.
                getActions().add(ave);
            }
        }

        // Top-level deferred and rejected kits have no enclosing action, so a missing tipo_averia
        // falls back to the kit's own type field. A kit with type 2 and no tipo_averia gets
        // tipoAveria 2. These entries append after all per-action entries.
        if (result.has("kits_deferred")) {
            Iterator<JsonNode> kitsIt = result.get("kits_deferred").iterator();
            while (kitsIt.hasNext()) {
                JsonNode kit = kitsIt.next();

                KitTipo tmp = new KitTipo();

                tmp.setId(longFromJSON("id", kit));
                tmp.setCodigo(stringFromJSON("code", kit));
                tmp.setDescorta(stringFromJSON("description", kit));
                tmp.setLargeDescription(stringFromJSON("large_description", kit));
                Double pvp = Utils.parseDouble(stringFromJSON("pvp", kit));
                Double pvp_offer = Utils.parseDouble(stringFromJSON("offer_price", kit));
                tmp.setPvp(pvp);
                tmp.setPvpOferta(pvp_offer);
                tmp.setUnidades(intFromJSON("units", kit));
                tmp.setTipo(intFromJSON("type", kit));
                tmp.setEstado(intFromJSON("status", kit));
                tmp.setDescuento(doubleFromJSON("discount", kit));
                tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                tmp.setIdAveria(intFromJSON("id_averia", kit));
                if (!kit.has("tipo_averia"))
                    tmp.setTipoAveria(intFromJSON("type", kit));
                else
                    tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                tmp.setImportador(longFromJSON("importer_id", kit));

                Double op_price = Utils.parseDouble(stringFromJSON("op_price", kit));
                Double ref_price = Utils.parseDouble(stringFromJSON("ref_price", kit));
                tmp.setOpPrice(op_price);
                tmp.setRefPrice(ref_price);
                tmp.vat_id=longFromJSON("vat_type_id",kit);
                tmp.vat_value=doubleFromJSON("vat_value",kit);

                getKitsDeferred().add(tmp);
            }
        }
        // Top-level rejected kits, same mapping and the same fallback to the kit's own type.
        if (result.has("kits_rejected")) {
            Iterator<JsonNode> kitsIt = result.get("kits_rejected").iterator();
            while (kitsIt.hasNext()) {
                JsonNode kit = kitsIt.next();

                KitTipo tmp = new KitTipo();

                tmp.setId(longFromJSON("id", kit));
                tmp.setCodigo(stringFromJSON("code", kit));
                tmp.setDescorta(stringFromJSON("description", kit));
                tmp.setLargeDescription(stringFromJSON("large_description", kit));
                Double pvp = Utils.parseDouble(stringFromJSON("pvp", kit));
                Double pvp_offer = Utils.parseDouble(stringFromJSON("offer_price", kit));
                tmp.setPvp(pvp);
                tmp.setPvpOferta(pvp_offer);
                tmp.setUnidades(intFromJSON("units", kit));
                tmp.setTipo(intFromJSON("type", kit));
                tmp.setEstado(intFromJSON("status", kit));
                tmp.setDescuento(doubleFromJSON("discount", kit));
                tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                tmp.setIdAveria(intFromJSON("id_averia", kit));
                if (!kit.has("tipo_averia"))
                    tmp.setTipoAveria(intFromJSON("type", kit));
                else
                    tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                tmp.setImportador(longFromJSON("importer_id", kit));

                Double op_price = Utils.parseDouble(stringFromJSON("op_price", kit));
                Double ref_price = Utils.parseDouble(stringFromJSON("ref_price", kit));
                tmp.setOpPrice(op_price);
                tmp.setRefPrice(ref_price);
                tmp.vat_id=longFromJSON("vat_type_id",kit);
                tmp.vat_value=doubleFromJSON("vat_value",kit);

                getKitsRejected().add(tmp);
            }
        }

        // Top-level deferred manual kits also fall back to their own type field when tipo_averia
        // is missing.
        if (result.has("manual_kits_deferred")) {
            Iterator<JsonNode> kitsIt = result.get("manual_kits_deferred").iterator();
            while (kitsIt.hasNext()) {
                JsonNode kit = kitsIt.next();

                KitManual tmp = new KitManual();

                tmp.setId(longFromJSON("id", kit));
                tmp.setDescripcion(stringFromJSON("description", kit));
                tmp.setPvpMat(doubleFromJSON("op_price", kit));
                tmp.setPvpRef(doubleFromJSON("ref_price", kit));
                tmp.setEstado(intFromJSON("status", kit));
                tmp.setDescuento(doubleFromJSON("discount", kit));
                tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                tmp.setIdAveria(longFromJSON("id_averia", kit));
                if (!kit.has("tipo_averia"))
                    tmp.setTipoAveria(intFromJSON("type", kit));
                else
                    tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                tmp.vat_id=longFromJSON("vat_type_id",kit);
                tmp.vat_value=doubleFromJSON("vat_value",kit);


                getKitsManualsDeferred().add(tmp);
            }
        }

        // Top-level rejected manual kits, same mapping, after the per-action ones.
        if (result.has("manual_kits_rejected")) {
            Iterator<JsonNode> kitsIt = result.get("manual_kits_rejected").iterator();
            while (kitsIt.hasNext()) {
                JsonNode kit = kitsIt.next();

                KitManual tmp = new KitManual();

                tmp.setId(longFromJSON("id", kit));
                tmp.setDescripcion(stringFromJSON("description", kit));
                tmp.setPvpMat(doubleFromJSON("op_price", kit));
                tmp.setPvpRef(doubleFromJSON("ref_price", kit));
                tmp.setEstado(intFromJSON("status", kit));
                tmp.setDescuento(doubleFromJSON("discount", kit));
                tmp.setImporteFinal(doubleFromJSON("final_amount", kit));
                tmp.setFechaVenta(stringFromJSON("sale_date", kit));
                tmp.setIdRechazo(intFromJSON("id_rejection", kit));
                tmp.setIdAveria(longFromJSON("id_averia", kit));
                if (!kit.has("tipo_averia"))
                    tmp.setTipoAveria(intFromJSON("type", kit));
                else
                    tmp.setTipoAveria(intFromJSON("tipo_averia", kit));
                tmp.vat_id=longFromJSON("vat_type_id",kit);
                tmp.vat_value=doubleFromJSON("vat_value",kit);

                getKitsManualsRejected().add(tmp);
            }
        }

        // Top-level deferred tyres, mapped like the per-action ones and appended after them.
        if (result.has("tyres_deferred")) {
            Iterator<JsonNode> tyresIt = result.get("tyres_deferred").iterator();
            while (tyresIt.hasNext()) {
                JsonNode tyre = tyresIt.next();

                Tyre tmp = new Tyre();

                tmp.setId(longFromJSON("id", tyre));
                tmp.setReference(stringFromJSON("reference", tyre));
                tmp.setComercialName(stringFromJSON("comercial_name", tyre));
                tmp.setPrice(doubleFromJSON("price", tyre));
                tmp.setOfferPrice(doubleFromJSON("offer_price", tyre));
                tmp.setUnits(intFromJSON("units", tyre));
                tmp.setStatus(intFromJSON("status", tyre));
                tmp.setDiscount(doubleFromJSON("discount", tyre));
                tmp.setFinalAmount(doubleFromJSON("final_amount", tyre));
                tmp.setSaleDate(stringFromJSON("sale_date", tyre));
                tmp.setIdRejection(intFromJSON("id_rejection", tyre));
                tmp.setImporterId(intFromJSON("importer_id", tyre));
                tmp.vat_id=longFromJSON("vat_type_id",tyre);
                tmp.vat_value=doubleFromJSON("vat_value",tyre);


                getTyresDeferred().add(tmp);
            }
        }

        // Top-level rejected tyres, same mapping.
        if (result.has("tyres_rejected")) {
            Iterator<JsonNode> tyresIt = result.get("tyres_rejected").iterator();
            while (tyresIt.hasNext()) {
                JsonNode tyre = tyresIt.next();

                Tyre tmp = new Tyre();

                tmp.setId(longFromJSON("id", tyre));
                tmp.setReference(stringFromJSON("reference", tyre));
                tmp.setComercialName(stringFromJSON("comercial_name", tyre));
                tmp.setPrice(doubleFromJSON("price", tyre));
                tmp.setOfferPrice(doubleFromJSON("offer_price", tyre));
                tmp.setUnits(intFromJSON("units", tyre));
                tmp.setStatus(intFromJSON("status", tyre));
                tmp.setDiscount(doubleFromJSON("discount", tyre));
                tmp.setFinalAmount(doubleFromJSON("final_amount", tyre));
                tmp.setSaleDate(stringFromJSON("sale_date", tyre));
                tmp.setIdRejection(intFromJSON("id_rejection", tyre));
                tmp.setImporterId(intFromJSON("importer_id", tyre));
                tmp.vat_id=longFromJSON("vat_type_id",tyre);
                tmp.vat_value=doubleFromJSON("vat_value",tyre);

                getTyresRejected().add(tmp);
            }
        }

        // Top-level deferred offers, same mapping, after the per-action offers.
        if (result.has("offers_deferred")) {
            Iterator<JsonNode> offersIt = result.get("offers_deferred").iterator();
            while (offersIt.hasNext()) {
                JsonNode offer = offersIt.next();

                Oferta tmp = new Oferta();

                tmp.setId(longFromJSON("id", offer));
                tmp.setCodigo(stringFromJSON("code", offer));
                tmp.setDescripcionC(stringFromJSON("description", offer));
                tmp.setPvp(doubleFromJSON("price", offer));
                tmp.setPvpOferta(doubleFromJSON("offer_price", offer));
                tmp.setIdOferta(intFromJSON("offer_id", offer));
                tmp.setUnidades(intFromJSON("units", offer));
                tmp.setImportador(longFromJSON("importer_id", offer));
                tmp.setEstado(intFromJSON("status", offer));
                tmp.setDescuento(doubleFromJSON("discount", offer));
                tmp.setImporteFinal(doubleFromJSON("final_amount", offer));
                tmp.setFechaVenta(stringFromJSON("sale_date", offer));
                tmp.setIdRechazo(intFromJSON("id_rejection", offer));
                tmp.vat_id=longFromJSON("vat_type_id",offer);
                tmp.vat_value=doubleFromJSON("vat_value",offer);

                getOffersDeferred().add(tmp);
            }
        }

        // Top-level rejected offers, same mapping.
        if (result.has("offers_rejected")) {
            Iterator<JsonNode> offersIt = result.get("offers_rejected").iterator();
            while (offersIt.hasNext()) {
                JsonNode offer = offersIt.next();

                Oferta tmp = new Oferta();

                tmp.setId(longFromJSON("id", offer));
                tmp.setCodigo(stringFromJSON("code", offer));
                tmp.setDescripcionC(stringFromJSON("description", offer));
                tmp.setPvp(doubleFromJSON("price", offer));
                tmp.setPvpOferta(doubleFromJSON("offer_price", offer));
                tmp.setIdOferta(intFromJSON("offer_id", offer));
                tmp.setUnidades(intFromJSON("units", offer));
                tmp.setImportador(longFromJSON("importer_id", offer));
                tmp.setEstado(intFromJSON("status", offer));
                tmp.setDescuento(doubleFromJSON("discount", offer));
                tmp.setImporteFinal(doubleFromJSON("final_amount", offer));
                tmp.setFechaVenta(stringFromJSON("sale_date", offer));
                tmp.setIdRechazo(intFromJSON("id_rejection", offer));
                tmp.vat_id=longFromJSON("vat_type_id",offer);
                tmp.vat_value=doubleFromJSON("vat_value",offer);

                getOffersRejected().add(tmp);
            }
        }

        /*WORKSHOP ESTIMATE*/
        if(result.has("gt_estimate_deferred")){
            // Top-level estimate lines read no paint_price, so their paint price is left as the
            // new WFGT holds it, and the action type falls back to the line's own type.
            Iterator <JsonNode> itemsIt = result.get("gt_estimate_deferred").iterator();
            while(itemsIt.hasNext()){
                JsonNode item = itemsIt.next();

                WFGT tmp = new WFGT();
                tmp.setId(longFromJSON("id", item));
                tmp.setDescription(stringFromJSON("description",item));
                tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                tmp.setStatus(intFromJSON("status", item));
                tmp.setDiscount(doubleFromJSON("discount", item));
                tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                tmp.setSaleDate(stringFromJSON("sale_date", item));
                tmp.setIdRejection(intFromJSON("id_rejection", item));
                tmp.setActionId(intFromJSON("id_averia",item));
                if (!item.has("tipo_averia"))
                    tmp.setActionType(intFromJSON("type", item));
                else
                    tmp.setActionType(intFromJSON("tipo_averia", item));
                tmp.vat_id=longFromJSON("vat_type_id",item);
                tmp.vat_value=doubleFromJSON("vat_value",item);

                wfgts_deferred.add(tmp);
            }
        }
        // Top-level rejected estimate lines, same mapping as the deferred ones just above.
        if(result.has("gt_estimate_rejected")){
            Iterator <JsonNode> itemsIt = result.get("gt_estimate_rejected").iterator();
            while(itemsIt.hasNext()){
                JsonNode item = itemsIt.next();

                WFGT tmp = new WFGT();

                tmp.setId(longFromJSON("id", item));
                tmp.setDescription(stringFromJSON("description",item));
                tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                tmp.setStatus(intFromJSON("status", item));
                tmp.setDiscount(doubleFromJSON("discount", item));
                tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                tmp.setSaleDate(stringFromJSON("sale_date", item));
                tmp.setIdRejection(intFromJSON("id_rejection", item));
                tmp.setActionId(intFromJSON("id_averia",item));
                if (!item.has("tipo_averia"))
                    tmp.setActionType(intFromJSON("type", item));
                else
                    tmp.setActionType(intFromJSON("tipo_averia", item));
                tmp.vat_id=longFromJSON("vat_type_id",item);
                tmp.vat_value=doubleFromJSON("vat_value",item);

                wfgts_rejected.add(tmp);
            }
        }
        /* END WORKSHOP ESTIMATE */

        /* DAT IBERICA */
        if(result.has("dat_iberica_deferred")){
            // Top-level dat_iberica lines, with the fallback to their own type field.
            Iterator <JsonNode> itemsIt = result.get("dat_iberica_deferred").iterator();
            while(itemsIt.hasNext()){
                JsonNode item = itemsIt.next();

                WFDATIberica tmp = new WFDATIberica();

                tmp.setId(longFromJSON("id", item));
                tmp.setDescription(stringFromJSON("description",item));
                tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                tmp.setStatus(intFromJSON("status", item));
                tmp.setDiscount(doubleFromJSON("discount", item));
                tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                tmp.setSaleDate(stringFromJSON("sale_date", item));
                tmp.setIdRejection(intFromJSON("id_rejection", item));
                tmp.setActionId(intFromJSON("id_averia",item));
                if (!item.has("tipo_averia"))
                    tmp.setActionType(intFromJSON("type", item));
                else
                    tmp.setActionType(intFromJSON("tipo_averia", item));

                wfdat_deferred.add(tmp);
            }
        }
        // Top-level rejected dat_iberica lines, same mapping.
        if(result.has("dat_iberica_rejected")){
            Iterator <JsonNode> itemsIt = result.get("dat_iberica_rejected").iterator();
            while(itemsIt.hasNext()){
                JsonNode item = itemsIt.next();

                WFDATIberica tmp = new WFDATIberica();

                tmp.setId(longFromJSON("id", item));
                tmp.setDescription(stringFromJSON("description",item));
                tmp.setLaboursPrice(doubleFromJSON("labours_price", item));
                tmp.setSparepartsPrice(doubleFromJSON("spareparts_price", item));
                tmp.setStatus(intFromJSON("status", item));
                tmp.setDiscount(doubleFromJSON("discount", item));
                tmp.setFinalAmount(doubleFromJSON("final_amount", item));
                tmp.setSaleDate(stringFromJSON("sale_date", item));
                tmp.setIdRejection(intFromJSON("id_rejection", item));
                tmp.setActionId(intFromJSON("id_averia",item));
                if (!item.has("tipo_averia"))
                    tmp.setActionType(intFromJSON("type", item));
                else
                    tmp.setActionType(intFromJSON("tipo_averia", item));

                wfdat_rejected.add(tmp);
            }
        }
        /* END DAT IBERICA */

        getMedias().clear();

        // The media array holds groups, each with optional images, videos and audios arrays.
        // Entries land in one flat list in group order, with images before videos before audios
        // inside each group. The list is emptied just before this loop.
        if (result.has("media")) {
            Iterator<JsonNode> actionsIt = result.get("media").iterator();
            while (actionsIt.hasNext()) {
                JsonNode action = actionsIt.next();

                if (action.has("images")) {
                    Iterator<JsonNode> imagesIt = action.get("images").iterator();
                    while (imagesIt.hasNext()) {
                        JsonNode image = imagesIt.next();

                        // Every Media is constructed with the url key and then has url assigned.
                        // For images both come from "url", and type 0 marks an image.
                        Media m = new Media(stringFromJSON("url", image));
                        m.id = intFromJSON("id", image);

                        m.url = stringFromJSON("url", image);
                        m.type = 0;
                        m.source = (short) intFromJSON("source", image);
                        medias.add(m);
                    }
                }

                if (action.has("videos")) {
                    Iterator<JsonNode> imagesIt = action.get("videos").iterator();
                    while (imagesIt.hasNext()) {
                        JsonNode image = imagesIt.next();

                        Media m = new Media(stringFromJSON("url", image));
                        m.id = intFromJSON("id", image);

                        // Videos keep the url key only for the constructor; the url field is then
                        // taken from url_video, and type 1 marks a video.
                        m.url = stringFromJSON("url_video", image);
                        m.type = 1;
                        m.source = (short) intFromJSON("source", image);
                        medias.add(m);
                    }
                }

                if (action.has("audios")) {
                    Iterator<JsonNode> imagesIt = action.get("audios").iterator();
                    while (imagesIt.hasNext()) {
                        JsonNode image = imagesIt.next();

                        Media m = new Media(stringFromJSON("url", image));
                        m.id = intFromJSON("id", image);

                        // Audios also read url_video into the url field, and type 2 marks them.
                        // source is narrowed to short for all three kinds.
                        m.url = stringFromJSON("url_video", image);
                        m.type = 2;
                        m.source = (short) intFromJSON("source", image);
                        medias.add(m);
                    }
                }

            }

        }

        // Print flags and printer ids are read on every parse without has guards, into a new
        // PrintConfig.
        printConfig = new PrintConfig();
        printConfig.setPrint(intFromJSON("print", result));
        printConfig.setPrint_client(intFromJSON("print_client", result));
        printConfig.setPrint_advisor(intFromJSON("print_advisor", result));
        printConfig.setPrint_warehouse(intFromJSON("print_warehouse", result));

        printConfig.setClient_printer_id(longFromJSON("default_client_printer_id", result));
        printConfig.setAdvisor_printer_id(longFromJSON("advisor_printer_id", result));
        printConfig.setWarehouse_printer_id(longFromJSON("warehouse_printer_id", result));

        printConfig.getPrinters().clear();

        // Mail settings start at 1 and each key overrides one of them. A reply with only
        // client_report_mail 0 ends with client 0, advisor 1 and warehouse 1.
        carMailConfig = new CarMailConfig();
        carMailConfig.setClient(1);
        carMailConfig.setAdvisor(1);
        carMailConfig.setWarehouse(1);

        if (result.has("client_report_mail")) carMailConfig.setClient(intFromJSON("client_report_mail", result));
        if (result.has("advisor_report_mail")) carMailConfig.setAdvisor(intFromJSON("advisor_report_mail", result));
        if (result.has("warehouse_report_mail")) carMailConfig.setWarehouse(intFromJSON("warehouse_report_mail", result));

        // Each printer entry gives only an id and a name, appended to the new PrintConfig's list.
        if (result.has("printers")) {

            Iterator<JsonNode> iterator = result.get("printers").iterator();
            while (iterator.hasNext()) {
                JsonNode item = iterator.next();

                Printer printer = new Printer();
                printer.setId(longFromJSON("id", item));
                printer.setName(stringFromJSON("name", item));

                printConfig.getPrinters().add(printer);
            }
        }

        // Reception checklists nest three levels: checklist, masters, details. Each level's list
        // is cleared before it is filled.
        reception.getIpvs().clear();

        if (result.has("checklists")) {
            Iterator<JsonNode> iterator = result.get("checklists").iterator();
            while (iterator.hasNext()) {
                JsonNode check = iterator.next();

                Ipv ipv = new Ipv();

                // Reception checklists take only id, title and report, while delivery checklists
                // below also read source, por_defecto and mandatory.
                ipv.setId(longFromJSON("id", check));
                ipv.setTitulo(stringFromJSON("title", check));
                ipv.setReport(intFromJSON("report", check));

                ipv.getMaestros().clear();

                if (check.has("masters")) {
                    Iterator<JsonNode> it = check.get("masters").iterator();
                    while (it.hasNext()) {
                        JsonNode maestro = it.next();

                        IpvMaestro im = new IpvMaestro();

                        im.setId(longFromJSON("id", maestro));
                        im.setTitulo(stringFromJSON("title", maestro));

                        im.getDetalles().clear();

                        if (maestro.has("details")) {
                            Iterator<JsonNode> it2 = maestro.get("details").iterator();
                            while (it2.hasNext()) {
                                JsonNode detalle = it2.next();

                                IpvMaestroDetalle imd = new IpvMaestroDetalle();
                                imd.setID(longFromJSON("id", detalle));
                                imd.setDescripcion(stringFromJSON("description", detalle));
                                // check_status is read with the three-argument intFromJSON and 0,
                                // then narrowed to short.
                                imd.setStatus((short) intFromJSON("check_status", detalle, 0));
                                imd.setObservaciones(stringFromJSON("comments", detalle));
                                imd.setType(intFromJSON("type", detalle));

                                im.getDetalles().add(imd);
                            }
                        }

                        ipv.getMaestros().add(im);
                    }
                }

                reception.getIpvs().add(ipv);
            }
        }

        // The Delivery from the previous parse still points at this same list, so clearing it here
        // empties that earlier Delivery's checklist too.
        checklists.clear();
        if (result.has("delivery_checklist")) {
            Iterator<JsonNode> iterator = result.get("delivery_checklist").iterator();
            while (iterator.hasNext()) {
                JsonNode check = iterator.next();

                Ipv ipv = new Ipv();
                ipv.setId(longFromJSON("id", check));
                ipv.setTitulo(stringFromJSON("title", check));
                ipv.setSource(intFromJSON("source", check));
                // por_defecto counts as set only when it is exactly 1, so 2 or -1 give false.
                // mandatory stays an int on the checklist, but at detail level it becomes a
                // boolean under the same equals-1 rule.
                ipv.setPorDefecto(intFromJSON("por_defecto", check) == 1);
                ipv.setObligatoria(intFromJSON("mandatory", check));
                ipv.setReport(intFromJSON("report", check));

                ipv.getMaestros().clear();
                if (check.has("masters")) {
                    Iterator<JsonNode> it = check.get("masters").iterator();
                    while (it.hasNext()) {
                        JsonNode maestro = it.next();

                        IpvMaestro im = new IpvMaestro();
                        im.setId(longFromJSON("id", maestro));
                        im.setTitulo(stringFromJSON("title", maestro));
                        im.getDetalles().clear();

                        if (maestro.has("details")) {
                            Iterator<JsonNode> it2 = maestro.get("details").iterator();
                            while (it2.hasNext()) {
                                JsonNode detalle = it2.next();

                                IpvMaestroDetalle imd = new IpvMaestroDetalle();
                                imd.setID(longFromJSON("id", detalle));
                                imd.setDescripcion(stringFromJSON("description", detalle));
                                imd.setStatus((short) intFromJSON("check_status", detalle, 0));
                                imd.setObservaciones(stringFromJSON("comments", detalle));
                                imd.setType(intFromJSON("type", detalle));
                                imd.setObligatorio(intFromJSON("mandatory", detalle) == 1);

                                // A master's hasObligatorios turns true as soon as any detail is
                                // mandatory. Nothing in this loop sets it back to false.
                                if(imd.getObligatorio())
                                    im.setHasObligatorios(true);

                                // has_media overwrites the detail's flag only when the key is
                                // present.
                                if(detalle.has("has_media"))
                                    imd.setHasMedia(booleanFromJSON("has_media", detalle));

                                // Every video is added to the detail's list. setVideo is called
                                // once per video with its id read as a string, so after the loop
                                // it holds the id of the last video listed.
                                imd.getVideos().clear();
                                if (detalle.has("videos")) {
                                    Iterator<JsonNode> it_v = detalle.get("videos").iterator();
                                    while (it_v.hasNext()) {
                                        JsonNode node_v = it_v.next();

                                        IpvMaestroDetalleVideo video = new IpvMaestroDetalleVideo();
                                        video.setId(intFromJSON("id", node_v));
                                        video.setUrl(stringFromJSON("url", node_v));

                                        imd.getVideos().add(video);
                                        imd.setVideo(stringFromJSON("id", node_v));
                                    }
                                }

                                im.getDetalles().add(imd);
                            }
                        }

                        ipv.getMaestros().add(im);
                    }
                }

                checklists.add(ipv);
            }
            // Assigned only when delivery_checklist is present. The Delivery receives the
            // checklists list itself.
            delivery.checklist = checklists;
        }

        // The poll flag and poll sender are read on every parse; poll_sender is narrowed to short.
        delivery.poll = intFromJSON("active_poll", result);
        delivery.poll_sender = (short) intFromJSON("poll_sender",result);

        // rentacar
        if (result.has("current_rentacar")) {
            // The Rentacar is set only when current_rentacar exists. Its start and end timestamps
            // go to Utils.getDateFromTimestamp without the above-zero check used for the delivery
            // dates.
            JsonNode rentacar = result.get("current_rentacar");

            Rentacar r = new Rentacar();
            r.setId(longFromJSON("id", rentacar));
            r.setStatus(intFromJSON("status", rentacar));
            r.setStartDate(Utils.getDateFromTimestamp(longFromJSON("start_date", rentacar)));
            r.setEndDate(Utils.getDateFromTimestamp(longFromJSON("end_date", rentacar)));

            delivery.setRentacar(r);
        }

        // vat and workfile_pending_payment keep their earlier values when the reply omits them.
        if(result.has("vat")){
            vat = doubleFromJSON("vat",result);
        }
        if(result.has("workfile_pending_payment")){
            workfile_pending_payment = doubleFromJSON("workfile_pending_payment", result);
        }
        // Each element of workfile_discount overwrites amount and percentage, while the id changes
        // only for ids above zero. Elements id 5 amount 10 then id 0 amount 20 end with id 5 and
        // amount 20.
        workfileDiscount = new WFDiscount();
        if (result.has("workfile_discount")){
            Iterator<JsonNode> iterator = result.get("workfile_discount").iterator();
            while(iterator.hasNext()){
                JsonNode discount = iterator.next();
                if (longFromJSON("id", discount) > 0)
                    workfileDiscount.setId(longFromJSON("id", discount));
                workfileDiscount.setAmount(doubleFromJSON("amount", discount));
                workfileDiscount.setPercentage(doubleFromJSON("percentage",discount));
            }
        }

        // There is no path that returns false; failure can only show up as an exception from one
        // of the steps above.
        return true;
    }

    /**
     * The getters return the live lists and objects, not copies. Callers see the handler's state
     * and can change it, and a later processJSON clears and refills the same lists.
     */
    public ArrayList<Averia> getActions() {
        return actions;
    }

    /**
     * Accepted campaigns only; the deferred and rejected ones are the public fields.
     */
    public ArrayList<Campana> getCampanas() {
        return campanas;
    }

    public CarMailConfig getCarMailConfig() {
        return carMailConfig;
    }

    /**
     * Client of the last parse, a new object each time.
     */
    public Client getCliente() {
        return cliente;
    }

    /**
     * Delivery of the last parse, with its checklist shared with the checklists field.
     */
    public Delivery getDelivery() {
        return delivery;
    }

    /**
     * Returns the key that fillRequestParams tests against zero.
     */
    public long getId() {
        return id;
    }

    public ArrayList<KitTipo> getKits() {
        return kits;
    }

    public ArrayList<KitTipo> getKitsDeferred() {
        return kits_deferred;
    }

    public ArrayList<KitManual> getKitsManuals() {
        return kitsmanuals;
    }

    public ArrayList<KitManual> getKitsManualsDeferred() {
        return kitsmanuals_deferred;
    }

    public ArrayList<KitManual> getKitsManualsRejected() {
        return kitsmanuals_rejected;
    }

    public ArrayList<KitTipo> getKitsRejected() {
        return kits_rejected;
    }

    /**
     * Vehicle of the last parse.
     */
    public Vehicle getMatricula() {
        return matricula;
    }

    public ArrayList<Media> getMedias() {
        return medias;
    }

    public ArrayList<Oferta> getOffers() {
        return offers;
    }

    public ArrayList<Oferta> getOffersDeferred() {
        return offers_deferred;
    }

    public ArrayList<Oferta> getOffersRejected() {
        return offers_rejected;
    }

    /**
     * PrintConfig of the last parse, or null before the first one.
     */
    public PrintConfig getPrinterConfig() {
        return printConfig;
    }

    /**
     * Reception of the last parse, including the reception checklists.
     */
    public Recepcion getReception() {
        return reception;
    }

    public Reparation getReparation() {
        return reparation;
    }

    /**
     * Tax entries from every action of the last reply, in action order.
     */
    public ArrayList<TaxInfo> getTaxesInfo() {
        return taxesInfo;
    }

    public ArrayList<Tyre> getTyres() {
        return tyres;
    }

    public ArrayList<Tyre> getTyresDeferred() {
        return tyres_deferred;
    }

    public ArrayList<Tyre> getTyresRejected() {
        return tyres_rejected;
    }

    /**
     * Setters replace the references that processJSON works through. The parser clears and refills
     * lists via the getters, so a list passed to a list setter is the one emptied and refilled by
     * the next parse.
     */
    public void setActions(ArrayList<Averia> actions) {
        this.actions = actions;
    }

    public void setCampanas(ArrayList<Campana> campanas) {
        this.campanas = campanas;
    }

    public void setCliente(Client cliente) {
        this.cliente = cliente;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    /**
     * Pick the request key: a positive id is sent as "id", and anything else makes
     * fillRequestParams send workfile_id.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * The list passed here is cleared and refilled on the next parse, because processJSON goes
     * through getKits.
     */
    public void setKits(ArrayList<KitTipo> kits) {
        this.kits = kits;
    }

    public void setKitsDeferred(ArrayList<KitTipo> kits_deferred) {
        this.kits_deferred = kits_deferred;
    }

    public void setKitsManuals(ArrayList<KitManual> kitsmanuals) {
        this.kitsmanuals = kitsmanuals;
    }

    public void setKitsManualsDeferred(ArrayList<KitManual> kitsmanuals_deferred) {
        this.kitsmanuals_deferred = kitsmanuals_deferred;
    }

    public void setKitsManualsRejected(ArrayList<KitManual> kitsmanuals_rejected) {
        this.kitsmanuals_rejected = kitsmanuals_rejected;
    }

    public void setKitsRejected(ArrayList<KitTipo> kits_rejected) {
        this.kits_rejected = kits_rejected;
    }

    public void setMatricula(Vehicle matricula) {
        this.matricula = matricula;
    }

    public void setMedias(ArrayList<Media> medias) {
        this.medias = medias;
    }

    public void setOffers(ArrayList<Oferta> offers) {
        this.offers = offers;
    }

    public void setOffersDeferred(ArrayList<Oferta> offers_deferred) {
        this.offers_deferred = offers_deferred;
    }

    public void setOffersRejected(ArrayList<Oferta> offers_rejected) {
        this.offers_rejected = offers_rejected;
    }

    /**
     * This overload takes a CarMailConfig and stores it in carMailConfig; Java chooses between the
     * two setPrinterConfig overloads by the argument's static type. processJSON replaces
     * carMailConfig on every parse.
     */
    public void setPrinterConfig(CarMailConfig carMailConfig) {
        this.carMailConfig = carMailConfig;
    }

    /**
     * The PrintConfig overload. processJSON builds a new PrintConfig on every parse, so a value
     * set here lasts only until then.
     */
    public void setPrinterConfig(PrintConfig printConfig) {
        this.printConfig = printConfig;
    }

    /**
     * processJSON replaces the reception, reparation, client, vehicle and delivery at its start,
     * so values set through these setters last only until the next parse.
     */
    public void setReception(Recepcion reception) {
        this.reception = reception;
    }

    public void setReparation(Reparation reparation) {
        this.reparation = reparation;
    }

    public void setTaxesInfo(ArrayList<TaxInfo> taxesInfo) {
        this.taxesInfo = taxesInfo;
    }

    public void setTyres(ArrayList<Tyre> tyres) {
        this.tyres = tyres;
    }

    public void setTyresDeferred(ArrayList<Tyre> tyres_deferred) {
        this.tyres_deferred = tyres_deferred;
    }

    /**
     * The rejected-tyres list set here is cleared at the start of the next parse and refilled from
     * the reply.
     */
    public void setTyresRejected(ArrayList<Tyre> tyres_rejected) {
        this.tyres_rejected = tyres_rejected;

    }
}
