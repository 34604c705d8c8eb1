/*
 * Holds the data of one vehicle workfile record in memory: identifiers and dates, kilometres, fuel
 * and fluid levels, front and rear tyre sizes, per-wheel depth strings, signature fields, and
 * lists of WFWheel, Averia, Campana, User and other related objects. It implements Android's
 * Parcelable. The private Parcel constructor reads values back in exactly the order writeToParcel
 * writes them, so the two sequences must always be edited together. Fields absent from that
 * sequence come back with their declared defaults. Validation works on the stored levels:
 * checkMandatoryFields applies a MandatoryFields configuration and collects localized messages in
 * mandatory_fields_errors, while CheckLevels demands every level regardless of configuration.
 * convertToWheels copies the depth strings onto the WFWheel objects, and isEditable combines the
 * finished flag with Globals settings and the nor fields.
 */
package ifs.ra.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Every field's initializer runs before either constructor body. Each string field with an
 * initializer starts as "" and each list starts as an empty ArrayList. The Double levels, vin,
 * payment_method, reportMailConfig, rentacar and print_config have no initializer and start as
 * null.
 */
public class Recepcion implements Parcelable {
    private String id = "";
    private String id_matricula = "";
    private String numero = "";
    private String fecha = "";
    private String fechaentrega = "";
    private String tipohoja = "";
    /**
     * Boxed, but writeToParcel passes it to writeLong, which unboxes it, so it must not be null
     * when the object is parcelled. The same rule holds for id_receptor, id_empresa and
     * id_cliente.
     */
    private Long section_id = 0L;
    private String recepcionista = "";
    private String kms = "";
    private String matricula = "";
    private long importer_id;
    /**
     * Not in the parcel sequence, so a copy rebuilt from a Parcel has this reference null until
     * something assigns it.
     */
    public ReportMailConfig reportMailConfig;
    /**
     * Vehicle related
     */
    public String code = "";
    private String brand = "";
    private String model = "";
    /**
     * Stored as a primitive, while getModelId and setModelId use Long. Passing null to setModelId
     * throws a NullPointerException when the value is unboxed.
     */
    private long modelId;
    private long previous_mileage;
    private long brandId;

    private Long id_receptor = 0L;
    private String horaentrega = "";
    private String nombre = "";
    private String rueda1 = "";
    private String rueda2 = "";
    private String rueda3 = "";
    private String rueda4 = "";
    private String combustible = "";
    /**
     * getFinalizada treats only the value 1 as finished, so 0, 2 or any other number reads as not
     * finished. A null here makes both getFinalizada and writeToParcel throw: the first calls
     * equals on it and the second unboxes it for writeInt.
     */
    private Integer finalizada = 0;

    private Long id_empresa = 0L;
    private Long id_cliente = 0L;

    private String sincronizado = "";

    private String fecultimaactu = "";

    /**
     * desperfectos and desperfectos_low are not parcelled and read "" on a copy rebuilt from a
     * Parcel.
     */
    private String desperfectos = "";
    private String desperfectos_low = "";

    private String fechacaducidad = "";
    private String fechaaviso = "";
    private int sucio = 0;

    private String url_desperfectos = "";

    /**
     * The *_mm depth strings become null, not "", when their setters receive an empty string, and
     * convertToWheels treats null as no value and leaves that wheel's depth alone. The
     * initializers and the full constructor set them to "" instead, and convertToWheels does not
     * skip that value.
     */
    private String rueda1_mm = "";
    private String rueda2_mm = "";
    private String rueda3_mm = "";
    private String rueda4_mm = "";
    private int invierno = 0;
    private String ruedaRec_mm = "";
    /**
     * The four signature fields are not in the parcel sequence and read "" after unparcelling.
     */
    private String firma = "";
    private String email_firma = "";
    private String dni_firma = "";
    private String nom_firma = ""; // signature name

    private String nor = "";

    /**
     * Kits
     */
    private int general_kits_selected = 0;
    private int general_kits_available = 0;
    private int desperfectos_kits_selected = 0;
    private int desperfectos_kits_available = 0;
    private int ruedas_kits_selected = 0;
    private int ruedas_kits_available = 0;
    private int ofertas_selected = 0;
    private int ofertas_available = 0;

    private String guid = "";

    private int substitucion = 0;

    private String code_motor_type = "";

    /**
     * Defaults to true in both the initializer and the full constructor. It is not parcelled, so
     * an unparcelled copy reads true whatever the source held.
     */
    private boolean validada = true;
    private ArrayList<CustomNotification> customnotification = new ArrayList<>();
    private ArrayList<Campana> campanas = new ArrayList<>();
    private ArrayList<Ipv> ipvs = new ArrayList<>();
    private ArrayList<PuntosDesperfectos> lPuntosDesperfectos = new ArrayList<>();

    private String nomemp = "";

    private int texto_legal_aceptado = 0;

    private String cifemp = "";
    private String direccioemp = "";
    private String cpemp = "";
    private String poblacioemp = "";
    private String provinciaemp = "";
    private String telefonemp = "";
    private String webemp = "";
    private long default_workshop_id = 0L;

    /**
     * The levels use boxed Double so that null can mean not entered. checkMandatoryFields and
     * CheckLevels reject null where a value is required and reject any negative value. The levels
     * travel through writeValue and readValue, which carry a null intact across a Parcel.
     */
    private Double aceite;
    private Double refrigerante;
    private Double limpias;
    private Double bateria;
    private Double brake_fluid;
    private Double steering_wheel;
    private Double adblue;
    /**
     * runningHours is the value checkMandatoryFields tests, and only for tractors, buses and
     * trucks. vehicleRunningHours is stored and parcelled but not checked by any method here.
     */
    private Double runningHours;
    private Double vehicleRunningHours;

    private int tyres_selected;
    private int tyres_available;

    private int tyre_width;
    private int tyre_aspect_ratio;
    private int tyre_diameter;
    private String tyre_load_index = "";
    private String tyre_speed_rating = "";
    private String tyre_brand = "";

    /**
     * isEditable consults this value. When Globals.getvDMS() or Globals.getvOrGenerator(...) is
     * above 0 and nor is non-empty, a value of 0 makes the record read-only.
     */
    private int schedule_nor;
    private int print;

    private String sec_spare_tyre = "";
    private int rear_tyre_width;
    private int rear_tyre_aspect_ratio;
    private int rear_tyre_diameter;
    private String rear_tyre_load_index = "";
    private String rear_tyre_speed_rating = "";
    private String rear_tyre_brand = "";
    private String tScanReport = "";

    /**
     * CheckLevels tests this value only when its check_sec_fuel argument is true and the motor
     * type is not electric. In that case a null or negative value fails.
     */
    private Double sec_fuel;
    private String keytag = "";
    private String client = "";
    /**
     * Has no initializer, so it stays null on a new object until setVin runs or a Parcel supplies
     * it.
     */
    private String vin;

    /**
     * getUsersNames, getCommaSeparatedUsersNames and hasUser iterate this list directly, so it
     * must not be null when they run.
     */
    public ArrayList<User> users = new ArrayList<>(); //users for a workfile
    private ArrayList<WFWheel> wheels = new ArrayList<>();
    private ArrayList<Averia> averias = new ArrayList<>();
    public long mechanic_id; //by default this will be 0
    /**
     * reparation_id and delivery_id are not parcelled, unlike mechanic_id, so both read 0 on a
     * copy rebuilt from a Parcel.
     */
    private long reparation_id;
    public long delivery_id;
    public String front_tyres_dimensions = "";
    public String rear_tyres_dimensions = "";
    public long vehicle_client_id;
    public String user_mail = "";

    /**
     * Neither tracking time is parcelled; both come back null after unparcelling.
     */
    public Double tracking_start_time;
    public Double tracking_end_time;
    private String modified = "";

    private long workfile_id;
    private long workshop_id;
    private int workfile_status;
    private int client_waiting;

    //Notifications flag
    private int commercial_notifications;

    private int save_client_data;

    private Rentacar rentacar;
    public int pps_available;

    private boolean has_deferred_sales;

    private String company_timetable = "";

    private String agreement_number = "";

    private int poll;
    public short poll_sender;

    public int menu_pricing_available;
    /**
     * Boxed so that null can mean no method set. writeValue and readValue carry that null across a
     * Parcel, and the full constructor assigns null explicitly.
     */
    public Integer payment_method;

    /**
     * Rebuilt on each call of checkMandatoryFields that receives a configuration. It is cleared,
     * or recreated when null, and then filled with one localized message per failed check. It is
     * not parcelled.
     */
    public ArrayList<String> mandatory_fields_errors = new ArrayList<>();
    public ArrayList<ClientStatus> client_status = new ArrayList<>();
    public int acceptance_contact_method;

    public String client_signature_mobile = "";

    public long subdivision_id;

    public String certification = "";
    public ArrayList<MaintenanceProgram> maintenance_programs = new ArrayList<>();
    /**
     * A boxed Boolean, but writeToParcel unboxes it in a conditional expression, so it must not be
     * null when parcelling.
     */
    public Boolean hasMaintenancePrograms = false;

    public short menu_pricing;

    private int client_type;

    /**
     * Defaults to true, so the mandatory-tyres check in checkMandatoryFields fails only after
     * something sets it to false.
     */
    private boolean tyreDataFilled = true;

    /**
     * Separate from the hasCampaigns() method, which looks at the campanas list instead and never
     * reads this int.
     */
    private int hasCampaigns;
    public boolean checkAcceptrear_ok;

    /**
     * isEditable passes this to Globals.getvOrGenerator. It is not parcelled, so on an object
     * rebuilt from a Parcel it is null until assigned again.
     */
    public Context activityContext;

    public short out_of_workshop;
    public long out_of_workshop_id;
    private long out_of_workshop_entry_date;
    private long planning_column_id;
    private ArrayList<Planning> planningList = new ArrayList<>();

    private ArrayList<Workshop> branchWorkshops = new ArrayList<>();
    public short workfile_type;
    public boolean worfile_type_can_have_nor;
    private PrintConfig print_config;

    /**
     * Leaves every field at its declared initializer. The explicit false for checkAcceptrear_ok
     * matches the default an uninitialised boolean field already has.
     */
    public Recepcion() {
        this.checkAcceptrear_ok = false;
    }

    /**
     * Takes the nine identifying values, then assigns the same defaults the field declarations
     * already give. It creates fresh empty lists and sets payment_method to null. section_id is
     * stored as passed, so the writeLong rule on that field applies to the argument.
     */
    public Recepcion(String id, String id_matricula, String numero, String fecha, String fechaentrega, String tipohoja,
                     String recepcionista, String kms, Long section_id) {
        super();
        this.id = id;
        this.id_matricula = id_matricula;
        this.numero = numero;
        this.fecha = fecha;
        this.fechaentrega = fechaentrega;
        this.tipohoja = tipohoja;
        this.recepcionista = recepcionista;
        this.kms = kms;
        this.section_id = section_id;
        this.customnotification = new ArrayList<>();
        this.campanas = new ArrayList<>();
        this.ipvs = new ArrayList<>();
        this.lPuntosDesperfectos = new ArrayList<>();
        this.averias = new ArrayList<>();
        this.code = "";
        this.model = "";
        this.brand = "";

        this.desperfectos = "";
        this.sucio = 0;
        this.url_desperfectos = "";

        this.rueda1_mm = "";
        this.rueda2_mm = "";
        this.rueda3_mm = "";
        this.rueda4_mm = "";

        this.ruedaRec_mm = "";
        this.firma = "";
        this.email_firma = "";
        this.dni_firma = "";
        this.nom_firma = "";
        this.nor = "";
        this.guid = "";
        this.substitucion = 0;
        this.code_motor_type = "";
        this.validada = true;

        this.nomemp = "";

        this.cifemp = "";
        this.direccioemp = "";
        this.cpemp = "";
        this.poblacioemp = "";
        this.provinciaemp = "";
        this.telefonemp = "";
        this.webemp = "";
        this.default_workshop_id = 0;

        this.tyre_width = 0;
        this.tyre_aspect_ratio = 0;
        this.tyre_diameter = 0;
        this.tyre_brand = "";
        this.tyre_load_index = "";
        this.tyre_speed_rating = "";

        this.rear_tyre_width = 0;
        this.rear_tyre_aspect_ratio = 0;
        this.rear_tyre_diameter = 0;
        this.rear_tyre_load_index = "";
        this.rear_tyre_speed_rating = "";
        this.rear_tyre_brand = "";

        this.sec_spare_tyre = "";
        this.keytag = "";
        this.mechanic_id = 0;
        this.reparation_id = 0;
        this.delivery_id = 0;
        front_tyres_dimensions = "";
        rear_tyres_dimensions = "";
        vehicle_client_id = 0;
        user_mail = "";
        this.pps_available = 0;
        this.menu_pricing_available = 0;
        this.payment_method = null;
        this.mandatory_fields_errors = new ArrayList<>();
        this.client_status = new ArrayList<>();
        this.code = "";
        this.acceptance_contact_method = 0;
        this.client_signature_mobile = "";
        this.subdivision_id = 0;
        this.certification = "";
        this.users = new ArrayList<>();
        maintenance_programs = new ArrayList<>();
        this.hasMaintenancePrograms = false;
        this.tyreDataFilled = true;

        this.planningList = new ArrayList<>();
        this.branchWorkshops = new ArrayList<>();
        this.workfile_type = 0;

        this.checkAcceptrear_ok = false;
    }

    /**
     * Stores the level string, replacing four exact inputs: "13" becomes "12.5", "38" becomes
     * "37.5", "63" becomes "62.5" and "88" becomes "87.5". Any other value, such as "50" or
     * "12.5", is kept as given. A null argument throws on the first compareTo.
     */
    public void setCombustible(String combustible) {
        this.combustible = combustible;
        // compareTo(...) == 0 is an exact, case-sensitive match, so inputs such as "13.0" or " 13"
        // are stored unchanged.
        if (combustible.compareTo("13") == 0) {
            this.combustible = "12.5";
        } else {
            if (this.combustible.compareTo("38") == 0) {
                this.combustible = "37.5";
            } else {
                if (this.combustible.compareTo("63") == 0) {
                    this.combustible = "62.5";
                } else {
                    if (this.combustible.compareTo("88") == 0) {
                        this.combustible = "87.5";
                    }
                }
            }
        }
    }

    public boolean getFinalizada() {
        return finalizada.equals(1);
    }

    public void setFinalizada(Integer finalizada) {
        this.finalizada = finalizada;
    }

    public Long getVehicleClientId() {
        return vehicle_client_id;
    }

    /**
     * Unboxes its argument into the primitive field, so a null argument throws a
     * NullPointerException.
     */
    public void setVehicleClientId(Long value) {
        vehicle_client_id = value;
    }

    /**
     * Maps "" to null so that convertToWheels skips this position. Objects.equals also accepts a
     * null argument, which is stored as null. The other depth setters below, including
     * setSecSpareTyre, follow the same rule.
     */
    public void setRueda1_mm(String st) {
        if (Objects.equals(st, "")) {
            rueda1_mm = null;
        } else {
            rueda1_mm = st;
        }
    }

    public void setRueda2_mm(String st) {
        if (Objects.equals(st, "")) {
            rueda2_mm = null;
        } else {
            rueda2_mm = st;
        }
    }

    public void setRueda3_mm(String st) {
        if (Objects.equals(st, "")) {
            rueda3_mm = null;
        } else {
            rueda3_mm = st;
        }
    }

    public void setRueda4_mm(String st) {
        if (Objects.equals(st, "")) {
            rueda4_mm = null;
        } else {
            rueda4_mm = st;
        }
    }

    public void setRuedaRec_mm(String st) {
        if (Objects.equals(st, "")) {
            ruedaRec_mm = null;
        } else {
            ruedaRec_mm = st;
        }
    }

    /**
     * Editable means not finished, with one extra rule. When Globals.getvDMS() or
     * Globals.getvOrGenerator(activityContext) is above 0 and nor is non-empty, schedule_nor must
     * also be non-zero. For example, nor "123" with schedule_nor 0 returns false even for an
     * unfinished record, while the same record returns true when both settings are 0.
     */
    public boolean isEditable() {
        // Turns a null nor into "" so the equalsIgnoreCase test below cannot throw. This call
        // therefore changes the object's state as a side effect.
        if (getNor() == null) {
            setNor("");
        }
        if (Globals.getvDMS() > 0 || Globals.getvOrGenerator(activityContext) > 0) {
            if (!getNor().equalsIgnoreCase("")) {
                //With a NOR set, only a scheduled one stays editable
                if (schedule_nor == 0) {
                    return false;
                } else {
                    return !getFinalizada();
                }
            } else {
                return !getFinalizada();
            }
        } else {
            return !getFinalizada();
        }
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long s) {
        modelId = s;
    }

    /**
     * This value feeds wheels of type 1 whose position is not 0 in convertToWheels.
     */
    public void setSecSpareTyre(String st) {
        if (Objects.equals(st, "")) {
            sec_spare_tyre = null;
        } else {
            sec_spare_tyre = st;
        }
    }

    /**
     * Walks the Averia list and returns true at the first entry whose WFGT object exists with an
     * id above 0. An empty list, missing WFGT objects or ids of 0 or less all give false. The size
     * is read once before the loop, so the list must not shrink while the loop runs.
     */
    public boolean hasGTElements() {
        for (int i = 0, l = getAverias().size(); i < l; i++) {
            Averia averia = getAverias().get(i);
            if (averia.getWFGT() != null) {
                if (averia.getWFGT().getId() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same search as hasGTElements, but on each Averia's wfdat field.
     */
    public boolean hasDATElements() {
        for (int i = 0, l = getAverias().size(); i < l; i++) {
            Averia averia = getAverias().get(i);
            if (averia.wfdat != null) {
                if (averia.wfdat.getId() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies depth strings onto each WFWheel by type, axle and side. Type 1 wheels take
     * ruedaRec_mm at position 0 and sec_spare_tyre at any other position. Other wheels on axle 0
     * take rueda3_mm on side 0 and rueda1_mm otherwise; wheels on any other axle take rueda4_mm on
     * side 0 and rueda2_mm otherwise. A null string leaves that wheel's depth unchanged. For
     * example, a type 0 wheel on axle 1, side 1 with rueda2_mm "4.5" gets whatever
     * Utils.parseDoubleNoGrouping returns for "4.5".
     */
    public void convertToWheels() {
        for (int i = 0, l = getWheels().size(); i < l; i++) {
            WFWheel wfWheel = getWheels().get(i);
            if (wfWheel.getType() == 1) {
                if (wfWheel.getPosition() == 0) {
                    if (ruedaRec_mm != null) {
                        wfWheel.setDepth(Utils.parseDoubleNoGrouping(ruedaRec_mm));
                    }
                } else {
                    if (sec_spare_tyre != null) {
                        wfWheel.setDepth(Utils.parseDoubleNoGrouping(sec_spare_tyre));
                    }
                }
            } else {
                // Every axle other than 0 falls into the else branch, so axle 2 takes the same
                // strings as axle 1. Likewise, any side other than 0 is handled like side 1.
                if (wfWheel.getAxel() == 0) {
                    if (wfWheel.getSide() == 0) {
                        if (rueda3_mm != null) {
                            wfWheel.setDepth(Utils.parseDoubleNoGrouping(rueda3_mm));
                        }
                    } else {
                        if (rueda1_mm != null) {
                            wfWheel.setDepth(Utils.parseDoubleNoGrouping(rueda1_mm));
                        }
                    }
                } else {
                    if (wfWheel.getSide() == 0) {
                        if (rueda4_mm != null) {
                            wfWheel.setDepth(Utils.parseDoubleNoGrouping(rueda4_mm));
                        }
                    } else {
                        if (rueda2_mm != null) {
                            wfWheel.setDepth(Utils.parseDoubleNoGrouping(rueda2_mm));
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads each value in the same order and with the same type that writeToParcel used; a single
     * mismatch shifts every later read. Field initializers run first, so fields not read here keep
     * their declared defaults and the lists being filled start out empty.
     */
    private Recepcion(Parcel parcel) {
        id = parcel.readString();
        id_matricula = parcel.readString();
        numero = parcel.readString();
        fecha = parcel.readString();
        fechaentrega = parcel.readString();
        tipohoja = parcel.readString();
        // readLong returns a primitive that is boxed into the Long field, so section_id,
        // id_receptor, id_empresa and id_cliente are never null after unparcelling.
        section_id = parcel.readLong();
        recepcionista = parcel.readString();
        kms = parcel.readString();
        matricula = parcel.readString();

        id_receptor = parcel.readLong();
        horaentrega = parcel.readString();
        nombre = parcel.readString();
        rueda1 = parcel.readString();
        rueda2 = parcel.readString();
        rueda3 = parcel.readString();
        rueda4 = parcel.readString();
        combustible = parcel.readString();
        finalizada = parcel.readInt();
        id_empresa = parcel.readLong();
        id_cliente = parcel.readLong();
        sincronizado = parcel.readString();
        fecultimaactu = parcel.readString();

        fechacaducidad = parcel.readString();
        fechaaviso = parcel.readString();
        sucio = parcel.readInt();

        url_desperfectos = parcel.readString();

        rueda1_mm = parcel.readString();
        rueda2_mm = parcel.readString();
        rueda3_mm = parcel.readString();
        rueda4_mm = parcel.readString();
        ruedaRec_mm = parcel.readString();
        invierno = parcel.readInt();
        nor = parcel.readString();

        general_kits_selected = parcel.readInt();
        general_kits_available = parcel.readInt();

        desperfectos_kits_selected = parcel.readInt();
        desperfectos_kits_available = parcel.readInt();

        ruedas_kits_selected = parcel.readInt();
        ruedas_kits_available = parcel.readInt();

        ofertas_selected = parcel.readInt();
        ofertas_available = parcel.readInt();

        guid = parcel.readString();

        substitucion = parcel.readInt();

        // For a boxed Double the class loader argument plays no part. readValue returns null where
        // null was written, and the cast restores the Double type.
        aceite = (Double) parcel.readValue(null);
        refrigerante = (Double) parcel.readValue(null);
        limpias = (Double) parcel.readValue(null);
        bateria = (Double) parcel.readValue(null);
        brake_fluid = (Double) parcel.readValue(null);
        steering_wheel = (Double) parcel.readValue(null);

        tyres_selected = parcel.readInt();

        this.tyre_width = parcel.readInt();
        this.tyre_aspect_ratio = parcel.readInt();
        this.tyre_diameter = parcel.readInt();
        this.tyre_load_index = parcel.readString();
        this.tyre_speed_rating = parcel.readString();
        this.tyre_brand = parcel.readString();

        this.schedule_nor = parcel.readInt();
        this.print = parcel.readInt();

        this.webemp = parcel.readString();

        this.sec_spare_tyre = parcel.readString();
        this.sec_fuel = (Double) parcel.readValue(null);
        this.keytag = parcel.readString();
        this.tyres_available = parcel.readInt();
        this.workfile_id = parcel.readLong();
        this.workshop_id = parcel.readLong();
        this.workfile_status = parcel.readInt();
        this.client_waiting = parcel.readInt();
        this.commercial_notifications = parcel.readInt();
        this.importer_id = parcel.readLong();
        this.company_timetable = parcel.readString();
        this.agreement_number = parcel.readString();
        this.poll = parcel.readInt();
        this.rear_tyre_width = parcel.readInt();
        this.rear_tyre_aspect_ratio = parcel.readInt();
        this.rear_tyre_diameter = parcel.readInt();
        this.rear_tyre_load_index = parcel.readString();
        this.rear_tyre_speed_rating = parcel.readString();
        this.rear_tyre_brand = parcel.readString();
        this.vin = parcel.readString();
        // Fills the list that the field initializer already created, using WFWheel.CREATOR for
        // each element. The element count comes from the Parcel.
        parcel.readTypedList(wheels, WFWheel.CREATOR);
        this.mechanic_id = parcel.readLong();
        front_tyres_dimensions = parcel.readString();
        rear_tyres_dimensions = parcel.readString();
        this.vehicle_client_id = parcel.readLong();
        this.user_mail = parcel.readString();
        parcel.readTypedList(this.campanas, Campana.CREATOR);
        this.pps_available = parcel.readInt();
        this.has_deferred_sales = (parcel.readByte() != 0);
        this.payment_method = (Integer) parcel.readValue(null);
        parcel.readTypedList(this.client_status, ClientStatus.CREATOR);
        this.nomemp = parcel.readString();
        this.cifemp = parcel.readString();
        this.direccioemp = parcel.readString();
        this.cpemp = parcel.readString();
        this.poblacioemp = parcel.readString();
        this.provinciaemp = parcel.readString();
        this.telefonemp = parcel.readString();
        this.code = parcel.readString();
        this.acceptance_contact_method = parcel.readInt();
        this.client_signature_mobile = parcel.readString();
        // users and maintenance_programs get fresh lists before being filled, matching the empty
        // lists their initializers already provide.
        this.users = new ArrayList<>();
        parcel.readTypedList(this.users, User.CREATOR);
        maintenance_programs = new ArrayList<>();
        parcel.readTypedList(maintenance_programs, MaintenanceProgram.CREATOR);
        hasMaintenancePrograms = (parcel.readByte() != 0);
        // poll_sender was written as an int; the cast narrows it back to short. menu_pricing,
        // out_of_workshop and workfile_type use the same round trip.
        this.poll_sender = (short) parcel.readInt();
        this.menu_pricing_available = parcel.readInt();
        this.modelId = parcel.readLong();
        this.previous_mileage = parcel.readLong();
        parcel.readTypedList(ipvs, Ipv.CREATOR);
        parcel.readTypedList(averias, Averia.CREATOR);
        this.menu_pricing = (short) parcel.readInt();
        this.code_motor_type = parcel.readString();
        this.adblue = (Double) parcel.readValue(null);
        this.tyreDataFilled = parcel.readByte() != 0;
        // hasCampaigns is an int field, but the value read here is narrowed to short and then
        // widened again. Only values inside the short range come back unchanged; client_type below
        // goes through the same narrowing.
        this.hasCampaigns = (short) parcel.readInt();
        this.brandId = parcel.readLong();
        this.runningHours = (Double) parcel.readValue(null);
        this.vehicleRunningHours = (Double) parcel.readValue(null);
        this.client_type = (short) parcel.readInt();
        parcel.readTypedList(customnotification, CustomNotification.CREATOR);
        this.out_of_workshop = (short) parcel.readInt();
        this.out_of_workshop_id = parcel.readLong();
        this.workfile_type = (short) parcel.readInt();
        this.planning_column_id = parcel.readLong();
        this.default_workshop_id = parcel.readLong();
        parcel.readTypedList(planningList, Planning.CREATOR);
        parcel.readTypedList(branchWorkshops, Workshop.CREATOR);
        this.out_of_workshop_entry_date = parcel.readLong();
    }

    /**
     * Writes every parcelled field in a fixed order that the private Parcel constructor mirrors. A
     * new field must be added at matching positions in both methods. Boxed Long and Integer fields
     * passed to writeLong or writeInt are unboxed here and must hold values.
     */
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {

        outParcel.writeString(id);
        outParcel.writeString(id_matricula);
        outParcel.writeString(numero);
        outParcel.writeString(fecha);
        outParcel.writeString(fechaentrega);
        outParcel.writeString(tipohoja);
        outParcel.writeLong(section_id);
        outParcel.writeString(recepcionista);
        outParcel.writeString(kms);
        outParcel.writeString(matricula);
        outParcel.writeLong(id_receptor);
        outParcel.writeString(horaentrega);
        outParcel.writeString(nombre);
        outParcel.writeString(rueda1);
        outParcel.writeString(rueda2);
        outParcel.writeString(rueda3);
        outParcel.writeString(rueda4);
        outParcel.writeString(combustible);
        outParcel.writeInt(finalizada);
        outParcel.writeLong(id_empresa);
        outParcel.writeLong(id_cliente);
        outParcel.writeString(sincronizado);
        outParcel.writeString(fecultimaactu);

        outParcel.writeString(fechacaducidad);
        outParcel.writeString(fechaaviso);
        outParcel.writeInt(sucio);

        outParcel.writeString(url_desperfectos);

        outParcel.writeString(rueda1_mm);
        outParcel.writeString(rueda2_mm);
        outParcel.writeString(rueda3_mm);
        outParcel.writeString(rueda4_mm);
        outParcel.writeString(ruedaRec_mm);
        outParcel.writeInt(invierno);
        outParcel.writeString(nor);

        outParcel.writeInt(general_kits_selected);
        outParcel.writeInt(general_kits_available);

        outParcel.writeInt(desperfectos_kits_selected);
        outParcel.writeInt(desperfectos_kits_available);

        outParcel.writeInt(ruedas_kits_selected);
        outParcel.writeInt(ruedas_kits_available);

        outParcel.writeInt(ofertas_selected);
        outParcel.writeInt(ofertas_available);

        outParcel.writeString(guid);
        outParcel.writeInt(substitucion);

        outParcel.writeValue(aceite);
        outParcel.writeValue(refrigerante);
        outParcel.writeValue(limpias);
        outParcel.writeValue(bateria);
        outParcel.writeValue(brake_fluid);
        outParcel.writeValue(steering_wheel);

        outParcel.writeInt(tyres_selected);

        outParcel.writeInt(this.tyre_width);
        outParcel.writeInt(this.tyre_aspect_ratio);
        outParcel.writeInt(this.tyre_diameter);
        outParcel.writeString(this.tyre_load_index);
        outParcel.writeString(this.tyre_speed_rating);
        outParcel.writeString(this.tyre_brand);

        outParcel.writeInt(this.schedule_nor);

        outParcel.writeInt(this.print);

        outParcel.writeString(this.webemp);

        outParcel.writeString(this.sec_spare_tyre);
        outParcel.writeValue(sec_fuel);
        outParcel.writeString(this.keytag);

        outParcel.writeInt(this.tyres_available);

        outParcel.writeLong(this.workfile_id);
        outParcel.writeLong(this.workshop_id);

        outParcel.writeInt(this.workfile_status);
        outParcel.writeInt(this.client_waiting);
        outParcel.writeInt(this.commercial_notifications);
        outParcel.writeLong(this.importer_id);
        outParcel.writeString(this.company_timetable);
        outParcel.writeString(this.agreement_number);
        outParcel.writeInt(this.poll);

        outParcel.writeInt(this.rear_tyre_width);
        outParcel.writeInt(this.rear_tyre_aspect_ratio);
        outParcel.writeInt(this.rear_tyre_diameter);
        outParcel.writeString(this.rear_tyre_load_index);
        outParcel.writeString(this.rear_tyre_speed_rating);
        outParcel.writeString(this.rear_tyre_brand);
        outParcel.writeString(vin);
        // writeTypedList stores the list size and then each element through its own writeToParcel.
        // WFWheel, Campana, ClientStatus, User, MaintenanceProgram, Ipv, Averia,
        // CustomNotification, Planning and Workshop are all read back through their CREATOR
        // objects.
        outParcel.writeTypedList(wheels);
        outParcel.writeLong(mechanic_id);
        outParcel.writeString(front_tyres_dimensions);
        outParcel.writeString(rear_tyres_dimensions);
        outParcel.writeLong(vehicle_client_id);
        outParcel.writeString(user_mail);
        outParcel.writeTypedList(campanas);
        outParcel.writeInt(pps_available);
        outParcel.writeByte((byte) (has_deferred_sales ? 1 : 0)); //if myBoolean == true, byte == 1
        outParcel.writeValue(payment_method);
        outParcel.writeTypedList(client_status);
        outParcel.writeString(this.nomemp);
        outParcel.writeString(this.cifemp);
        outParcel.writeString(this.direccioemp);
        outParcel.writeString(this.cpemp);
        outParcel.writeString(this.poblacioemp);
        outParcel.writeString(this.provinciaemp);
        outParcel.writeString(this.telefonemp);
        outParcel.writeString(this.code);
        outParcel.writeInt(acceptance_contact_method);
        outParcel.writeString(client_signature_mobile);
        outParcel.writeTypedList(this.users);
        outParcel.writeTypedList(maintenance_programs);
        // Booleans cross the Parcel as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        outParcel.writeByte((byte) (hasMaintenancePrograms ? 1 : 0));
        // The short fields poll_sender, menu_pricing, out_of_workshop and workfile_type widen to
        // int here, and the reader narrows each one back.
        outParcel.writeInt(this.poll_sender);
        outParcel.writeInt(this.menu_pricing_available);
        outParcel.writeLong(this.modelId);
        outParcel.writeLong(this.previous_mileage);
        outParcel.writeTypedList(ipvs);
        outParcel.writeTypedList(averias);
        outParcel.writeInt(this.menu_pricing);
        outParcel.writeString(this.code_motor_type);
        outParcel.writeValue(adblue);
        outParcel.writeByte((byte) (this.tyreDataFilled ? 1 : 0));
        outParcel.writeInt(this.hasCampaigns);
        outParcel.writeLong(this.brandId);
        outParcel.writeValue(this.runningHours);
        outParcel.writeValue(this.vehicleRunningHours);
        outParcel.writeInt(this.client_type);
        outParcel.writeTypedList(customnotification);
        outParcel.writeInt(this.out_of_workshop);
        outParcel.writeLong(this.out_of_workshop_id);
        outParcel.writeInt(this.workfile_type);
        outParcel.writeLong(this.planning_column_id);
        outParcel.writeLong(this.default_workshop_id);
        outParcel.writeTypedList(planningList);
        outParcel.writeTypedList(branchWorkshops);
        // This is the last value written, so it is also the last value the Parcel constructor
        // reads. Any field appended after it must be appended at the end of both methods.
        outParcel.writeLong(this.out_of_workshop_entry_date);
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the special content this flag
     * reports to Android.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild Recepcion objects from a Parcel.
     * createFromParcel delegates to the private constructor, and newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<Recepcion> CREATOR = new Parcelable.Creator<Recepcion>() {
        public Recepcion createFromParcel(Parcel inParcel) {
            return new Recepcion(inParcel);
        }

        public Recepcion[] newArray(int size) {
            return new Recepcion[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdMatricula() {
        return id_matricula;
    }

    public Long getSectionId() {
        return section_id;
    }

    public void setSectionId(Long section_id) {
        this.section_id = section_id;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaEntrega() {
        return fechaentrega;
    }

    public void setFechaEntrega(String fechaentrega) {
        this.fechaentrega = fechaentrega;
    }

    public String getTipoHoja() {
        return tipohoja;
    }

    public void setTipoHoja(String tipohoja) {
        this.tipohoja = tipohoja;
    }

    public String getRecepcionista() {
        return recepcionista;
    }

    public void setRecepcionista(String recepcionista) {
        this.recepcionista = recepcionista;
    }

    public String getKms() {
        return kms;
    }

    public void setKms(String kms) {
        this.kms = kms;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public Long getIdReceptor() {
        return id_receptor;
    }

    public void setIdReceptor(Long id_receptor) {
        this.id_receptor = id_receptor;
    }

    public String getHoraEntrega() {
        return horaentrega;
    }

    public void setHoraEntrega(String horaentrega) {
        this.horaentrega = horaentrega;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getRueda1() {
        return rueda1;
    }

    public void setRueda1(String rueda1) {
        this.rueda1 = rueda1;
    }

    public String getRueda2() {
        return rueda2;
    }

    public void setRueda2(String rueda2) {
        this.rueda2 = rueda2;
    }

    public String getRueda3() {
        return rueda3;
    }

    public void setRueda3(String rueda3) {
        this.rueda3 = rueda3;
    }

    public String getRueda4() {
        return rueda4;
    }

    public void setRueda4(String rueda4) {
        this.rueda4 = rueda4;
    }

    public String getCombustible() {
        return combustible;
    }

    public Long getIdEmpresa() {
        return id_empresa;
    }

    public void setIdEmpresa(Long id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Long getIdCliente() {
        return id_cliente;
    }

    public void setIdCliente(Long id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(String sincronizado) {
        this.sincronizado = sincronizado;
    }

    public String getFecultimaactu() {
        return fecultimaactu;
    }

    public void setFecultimaactu(String fecultimaactu) {
        this.fecultimaactu = fecultimaactu;
    }

    public String getDesperfectos() {
        return desperfectos;
    }

    public void setDesperfectos(String desperfectos) {
        this.desperfectos = desperfectos;
    }

    public String getDesperfectosLow() {
        return desperfectos_low;
    }

    public void setDesperfectosLow(String desperfectos_low) {
        this.desperfectos_low = desperfectos_low;
    }

    public String getFechaCaducidad() {
        return fechacaducidad;
    }

    public void setFechaCaducidad(String fechacaducidad) {
        this.fechacaducidad = fechacaducidad;
    }

    public String getFechaAviso() {
        return fechaaviso;
    }

    public void setFechaAviso(String fechaaviso) {
        this.fechaaviso = fechaaviso;
    }

    public int getSucio() {
        return sucio;
    }

    public void setSucio(int sucio) {
        this.sucio = sucio;
    }

    public String getUrlDesperfectos() {
        return url_desperfectos;
    }

    public void setUrlDesperfectos(String url_desperfectos) {
        this.url_desperfectos = url_desperfectos;
    }

    public String getRueda1_mm() {
        return rueda1_mm;
    }

    public String getRueda2_mm() {
        return rueda2_mm;
    }

    public String getRueda3_mm() {
        return rueda3_mm;
    }

    public String getRueda4_mm() {
        return rueda4_mm;
    }

    public int getInvierno() {
        return invierno;
    }

    public void setInvierno(int invierno) {
        this.invierno = invierno;
    }

    public String getRuedaRec_mm() {
        return ruedaRec_mm;
    }

    public String getFirma() {
        return firma;
    }

    public void setFirma(String firma) {
        this.firma = firma;
    }

    public String getEmailFirma() {
        return email_firma;
    }

    public void setEmailFirma(String email_firma) {
        this.email_firma = email_firma;
    }

    public String getDniFirma() {
        return dni_firma;
    }

    public void setDniFirma(String dni_firma) {
        this.dni_firma = dni_firma;
    }

    public String getNomFirma() {
        return nom_firma;
    }

    /**
     * Sets signature's name
     */
    public void setNomFirma(String nom_firma) {
        this.nom_firma = nom_firma;
    }

    public String getNor() {
        return nor;
    }

    public void setNor(String nor) {
        this.nor = nor;
    }

    public int getGeneralKitsSelected() { return this.general_kits_selected;}

    /**
     * Stores its argument into general_kits_selected, whatever the parameter is named.
     */
    public void setGeneralKitsSelected(int general_available) { this.general_kits_selected = general_available;}

    public int getGeneralKitsAvailable() { return this.general_kits_available;}

    public void setGeneralKitsAvailable(int general_available) { this.general_kits_available = general_available;}

    public int getDesperfectosKitsSelected() { return this.desperfectos_kits_selected;}

    public void setDesperfectosKitsSelected(int desperfectos_selected) { this.desperfectos_kits_selected = desperfectos_selected;}

    public int getDesperfectosKitsAvailable() { return this.desperfectos_kits_available;}

    public void setDesperfectosKitsAvailable(int desperfectos_available) { this.desperfectos_kits_available = desperfectos_available;}

    public int getRuedasKitsSelected() { return this.ruedas_kits_selected;}

    public void setRuedasKitsSelected(int ruedas_selected) { this.ruedas_kits_selected = ruedas_selected;}

    public int getRuedasKitsAvailable() { return this.ruedas_kits_available;}

    public void setRuedasKitsAvailable(int ruedas_available) { this.ruedas_kits_available = ruedas_available;}

    public int getOfertasSelected() { return this.ofertas_selected;}

    public void setOfertasSelected(int ofertas_selected) { this.ofertas_selected = ofertas_selected;}

    public int getOfertasAvailable() { return this.ofertas_available;}

    public void setOfertasAvailable(int ofertas_available) { this.ofertas_available = ofertas_available;}

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getSubstitucion() {
        return substitucion;
    }

    public void setSubstitucion(int substitucion) {
        this.substitucion = substitucion;
    }

    public String getCode_motor_type() {
        return code_motor_type;
    }

    public void setCode_motor_type(String code_motor_type) {
        this.code_motor_type = code_motor_type;
    }

    public boolean getValidada() {
        return validada;
    }

    public void setValidada(boolean validada) {
        this.validada = validada;
    }

    public ArrayList<CustomNotification> getCustomnotification() {
        return customnotification;
    }

    /**
     * Stores the caller's list itself. A null list is accepted, and hasCustomNotification then
     * returns false.
     */
    public void setCustomNotification(ArrayList<CustomNotification> customnotification) {
        this.customnotification = customnotification;
    }

    /**
     * Looks only at the campanas list: returns true when the list exists and has at least one
     * entry. The int field of the same name, read through getHasCampaigns, is not consulted.
     */
    public boolean hasCampaigns() {
        return !(campanas == null || campanas.size() == 0);
    }

    public boolean hasCustomNotification() {
        return !(customnotification == null || customnotification.size() == 0);
    }

    /**
     * Runs every configured check without stopping at the first failure, so
     * mandatory_fields_errors ends up with one localized message per failed check. The result is
     * false if any check failed. With a null configuration it returns true and leaves the error
     * list untouched. With a null vehicle it returns false after clearing the list.
     * check_client_status gates only the delivery-date check, and context supplies the string
     * resources.
     */
    public boolean checkMandatoryFields(Context context, Vehicle value, MandatoryFields mandatory_fields, boolean check_client_status, boolean save) {
        boolean res = true;

        if (mandatory_fields != null) {
            // Clearing before any check stops messages from an earlier call from being reported
            // again.
            if (mandatory_fields_errors != null) {
                mandatory_fields_errors.clear();
            } else {
                mandatory_fields_errors = new ArrayList<>();
            }

            // A null vehicle fails validation with an empty error list, since the list was cleared
            // just above.
            if (value == null) {
                return false;
            }

            if (check_client_status && mandatory_fields.getMandatory_delivery_date() == 1 && fechaentrega.isEmpty()) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_delivery_date_mandatory));
            }

            if (mandatory_fields.getMandatory_inspection_date() == 1 && value.getItv().isEmpty()) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_inspection_date_mandatory));
            }

            // Applies only to trucks (VEHICLE_TYPE_TRUCK, 4). For any other type a missing tachograph
            // date passes.
            if (mandatory_fields.getMandatory_tachograph_date() == 1 && value.getTachograph_date().isEmpty() && value.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_tachograph_date_mandatory));
            }

            // Only the exact strings "" and "0" count as missing kilometres. For example, "0"
            // fails, while "00" or " 0" passes.
            if (mandatory_fields.getMandatory_kms() == 1 && (kms.isEmpty() || kms.equalsIgnoreCase("0"))) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_kms_mandatory));
            }

            if (mandatory_fields.getMandatory_tyres() == 1 && !tyreDataFilled) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_mandatory_tyres_fields));
            }

            // A negative level is rejected even when the oil check is not mandatory, using the
            // same message. For example, aceite -1.0 fails under a configuration whose mandatory
            // oil flag is 0, while a null aceite passes under that configuration.
            if (mandatory_fields.getMandatory_oil() == 1 && aceite == null) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_oil_mandatory));
            } else if (aceite != null && aceite < 0) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_oil_mandatory));
            }

            // Coolant is skipped entirely for VEHICLE_TYPE_MOTO, VEHICLE_TYPE_BICYCLE and
            // VEHICLE_TYPE_SCOOTER, so neither the mandatory rule nor the negative-value rule
            // applies to them.
            if (value.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO && value.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE && value.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER) {
                if (mandatory_fields.getMandatory_coolant() == 1 && refrigerante == null) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_coolant_mandatory));
                } else if (refrigerante != null && refrigerante < 0) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_coolant_mandatory));
                }
            }

            // The windscreen washer check is skipped for the same three vehicle types, with the
            // same mandatory and negative-value rules for every other type.
            if (value.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO && value.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE && value.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER) {
                if (mandatory_fields.getMandatory_windscreen_washer() == 1 && limpias == null) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_windscreen_washer_mandatory));
                } else if (limpias != null && limpias < 0) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_windscreen_washer_mandatory));
                }
            }

            // The battery level is skipped when Utils.IsVehicleElectric reports the motor type as
            // electric.
            if (!Utils.IsVehicleElectric(getCode_motor_type())) {
                if (mandatory_fields.getMandatory_battery() == 1 && bateria == null) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_battery_mandatory));
                } else if (bateria != null && bateria < 0) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_battery_mandatory));
                }
            }

            // Brake fluid is checked for every vehicle type and motor type.
            if (mandatory_fields.getMandatory_brakes_liquid() == 1 && brake_fluid == null) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_brakes_liquid_mandatory));
            } else if (brake_fluid != null && brake_fluid < 0) {
                res = false;
                mandatory_fields_errors.add(context.getResources().getString(R.string.title_brakes_liquid_mandatory));
            }

            // Steering wheel fluid is skipped for the same three vehicle types as coolant.
            if (value.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO && value.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE && value.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER) {
                if (mandatory_fields.getMandatory_steering_wheel() == 1 && steering_wheel == null) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_steering_wheel_mandatory));
                } else if (steering_wheel != null && steering_wheel < 0) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_steering_wheel_mandatory));
                }
            }

            // Fuel is checked only for presence, with no negative test, because combustible is a
            // string. For electric motor types the battery message is added instead of the fuel
            // message.
            if (mandatory_fields.getMandatory_fuel() == 1 && (combustible == null || combustible.equals(""))) {
                res = false;
                if (Utils.IsVehicleElectric(getCode_motor_type())) {
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_battery_mandatory));
                } else {
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_fuel_mandatory));
                }
            }

            // The adblue level is skipped for the three light vehicle types and also for electric
            // motor types.
            if (value.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO && value.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE && value.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER && !Utils.IsVehicleElectric(getCode_motor_type())) {
                if (mandatory_fields.getMandatory_adblue() == 1 && adblue == null) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_adblue_mandatory));
                } else if (adblue != null && adblue < 0) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_adblue_mandatory));
                }
            }

            // Running hours apply only to VEHICLE_TYPE_TRACTOR, VEHICLE_TYPE_BUS and
            // VEHICLE_TYPE_TRUCK, and only when mandatory. Null, 0 or a negative value fails, so
            // 0.0 is rejected while 0.1 passes.
            if (value.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR || value.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS || value.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                if (mandatory_fields.getMandatory_running_hours() == 1 && (runningHours == null || (runningHours != null && runningHours <= 0))) {
                    res = false;
                    mandatory_fields_errors.add(context.getResources().getString(R.string.title_running_hours_mandatory));
                }
            }
        }

        return res;
    }

    /**
     * Returns false only when all four conditions hold: Globals.getvVehicleClients() is 1,
     * client_type is 1, the configuration marks the entity driver as mandatory, and
     * vehicle_client_id is still 0. mandatory_fields is dereferenced only after the first two
     * conditions pass, so a null configuration throws only in that case.
     */
    public boolean checkMandatoryEntityDriver(MandatoryFields mandatory_fields) {
        if (Globals.getvVehicleClients() == 1) {
            if (client_type == 1) {
                if (mandatory_fields.getMandatory_entity_driver() == 1) {
                    if (vehicle_client_id == 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * A strict presence check that ignores any MandatoryFields configuration. It returns false at
     * the first missing or negative level and records no messages. value is compared with the
     * Globals vehicle type constants. An empty combustible fails, and a null one throws on
     * isEmpty. The adblue level and running hours are not part of this check.
     */
    public boolean CheckLevels(boolean check_sec_fuel, int value) {
        if (combustible.isEmpty()) {
            return false;
        }

        if (aceite == null || (aceite != null && aceite < 0)) {
            return false;
        }

        // The empty branch means the three light vehicle types skip the coolant and washer checks,
        // while every other type must have both.
        if (value == Globals.VEHICLE_TYPE_MOTO || value == Globals.VEHICLE_TYPE_BICYCLE || value == Globals.VEHICLE_TYPE_SCOOTER) {

        } else {
            if (refrigerante == null || (refrigerante != null && refrigerante < 0)) {
                return false;
            }

            if (limpias == null || (limpias != null && limpias < 0)) {
                return false;
            }
        }

        if (!Utils.IsVehicleElectric(code_motor_type)) {
            if (bateria == null || (bateria != null && bateria < 0)) {
                return false;
            }
        }

        if (brake_fluid == null || (brake_fluid != null && brake_fluid < 0)) {
            return false;
        }

        // The null test comes before the comparison, so sec_fuel is never unboxed while null.
        if (check_sec_fuel && (sec_fuel == null || sec_fuel < 0) && !Utils.IsVehicleElectric(code_motor_type)) {
            return false;
        }

        if (value != Globals.VEHICLE_TYPE_MOTO && value != Globals.VEHICLE_TYPE_BICYCLE && value != Globals.VEHICLE_TYPE_SCOOTER) {
            if (steering_wheel == null || (steering_wheel != null && steering_wheel < 0)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Joins user names with newlines and no trailing separator. An empty list gives "".
     */
    public String getUsersNames() {
        String res = "";

        for (int i = 0, l = users.size(); i < l; i++) {
            if (i > 0) {
                res += "\n";
            }
            res += users.get(i).getnombre();
        }

        return res;
    }

    /**
     * Joins names with ", " and starts a new line after each group of three. Tracing A, B, C, D,
     * E: the counter reaches 3 after C, so before D the code appends ", " and then a line break
     * and restarts the count. The first line is "A, B, C, " and the second is "D, E", so the comma
     * ends each line rather than starting the next.
     */
    public String getCommaSeparatedUsersNames() {
        String res = "";

        int items_per_column = 0;

        for (int i = 0, l = users.size(); i < l; i++) {
            if (i > 0) {
                res += ", ";
                // Line break after every third name
                if (items_per_column % 3 == 0) {
                    res += "\n";
                    items_per_column = 0;
                }
            }

            // Counts the name about to be appended, so the modulo test sees 3 exactly when three
            // names sit on the current line.
            items_per_column++;

            res += users.get(i).getnombre();
        }

        return res;
    }

    /**
     * A linear search that compares each user's getId() with user_id. It returns false for an
     * empty list.
     */
    public boolean hasUser(long user_id) {
        for (int i = 0, l = users.size(); i < l; i++) {
            if (users.get(i).getId().compareTo(user_id) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zeroes depth and pads on every WFWheel but leaves the rueda*_mm strings and sec_spare_tyre
     * as they are. A later convertToWheels call therefore writes those depths back onto the
     * wheels.
     */
    public void resetTyresValues() {
        for (int i = 0, l = getWheels().size(); i < l; i++) {
            WFWheel wfWheel = getWheels().get(i);
            wfWheel.setDepth(0.0);
            wfWheel.setPads(0.0);
        }
    }

    public Double getAceite() {
        return aceite;
    }

    public void setAceite(Double aceite) {
        this.aceite = aceite;
    }

    public Double getRefrigerante() {
        return refrigerante;
    }

    public void setRefrigerante(Double refrigerante) {
        this.refrigerante = refrigerante;
    }

    public Double getLimpias() {
        return limpias;
    }

    public void setLimpias(Double limpias) {
        this.limpias = limpias;
    }

    public Double getBrakeFluid() {
        return brake_fluid;
    }

    public void setBrakeFluid(Double brake_fluid) {
        this.brake_fluid = brake_fluid;
    }

    public Double getSteeringWheel() {
        return steering_wheel;
    }

    public void setSteeringWheel(Double steering_wheel) {
        this.steering_wheel = steering_wheel;
    }

    public Double getBateria() {
        return bateria;
    }

    public void setBateria(Double bateria) {
        this.bateria = bateria;
    }

    public int getTyresSelected() {
        return tyres_selected;
    }

    public void setTyresSelected(int tyres_selected) {
        this.tyres_selected = tyres_selected;
    }

    public int getTyresAvailable() {
        return tyres_available;
    }

    public void setTyresAvailable(int tyres_available) {
        this.tyres_available = tyres_available;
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

    public int getScheduleNor() {
        return schedule_nor;
    }

    /**
     * Sets schedule_nor, the flag isEditable reads, not the nor string, despite the parameter
     * name.
     */
    public void setScheduleNor(int nor) {
        this.schedule_nor = nor;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public String getTelefonEmp() {
        return telefonemp;
    }

    public void setTelefonEmp(String telefono) {
        this.telefonemp = telefono;
    }

    public String getWebEmp() {
        return webemp;
    }

    public void setWebEmp(String webemp) {
        this.webemp = webemp;
    }

    public String getProvinciaEmp() {
        return provinciaemp;
    }

    public void setProvinciaEmp(String provinciaemp) {
        this.provinciaemp = provinciaemp;
    }

    public String getPoblacioEmp() {
        return poblacioemp;
    }

    public void setPoblacioEmp(String poblacioemp) {
        this.poblacioemp = poblacioemp;
    }

    public String getCPEmp() {
        return cpemp;
    }

    public void setCPEmp(String CP) {
        this.cpemp = CP;
    }

    public String getDireccioEmp() {
        return direccioemp;
    }

    public void setDireccioEmp(String direccioemp) {
        this.direccioemp = direccioemp;
    }

    public String getNomEmp() {
        return nomemp;
    }

    public void setNomEmp(String nomemp) {
        this.nomemp = nomemp;
    }

    public String getSecSpareTyre() {
        return sec_spare_tyre;
    }

    public Double getSecFuel() {
        return sec_fuel;
    }

    public void setSecFuel(Double sec_fuel) {
        this.sec_fuel = sec_fuel;
    }

    public String getKeytag() {
        return keytag;
    }

    public void setKeytag(String keytag) {
        this.keytag = keytag;
    }

    public long getWorkfileId() {
        return workfile_id;
    }

    public void setWorkfileId(long workfileId) {
        this.workfile_id = workfileId;
    }

    public long getWorkshopId() {
        return workshop_id;
    }

    public void setWorkshopId(long workshopId) {
        this.workshop_id = workshopId;
    }

    public int getWorkfileStatus() {
        return workfile_status;
    }

    public void setWorkfileStatus(int workfile_status) {
        this.workfile_status = workfile_status;
    }

    public int getClientWaiting() {
        return client_waiting;
    }

    public void setClientWaiting(int client_waiting) {
        this.client_waiting = client_waiting;
    }

    /**
     * client is not parcelled and reads "" on a copy rebuilt from a Parcel.
     */
    public String getClient() {
        return client;
    }

    /**
     * brand and model are not parcelled, unlike brandId and modelId. After unparcelling the ids
     * survive while both names read "".
     */
    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String Model) {
        this.model = Model;
    }

    /**
     * modified is not parcelled and reads "" after unparcelling.
     */
    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public long getBrandId() {
        return this.brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Returns the stored list itself, not a copy, so convertToWheels, resetTyresValues and callers
     * all change the same WFWheel objects.
     */
    public ArrayList<WFWheel> getWheels() {
        return wheels;
    }

    /**
     * Replaces the list reference. The caller's list is then shared with this object and is the
     * list writeToParcel writes.
     */
    public void setWheels(ArrayList<WFWheel> wheels) {
        this.wheels = wheels;
    }

    public String getRearTyreBrand() {
        return rear_tyre_brand;
    }

    public void setRearTyreBrand(String rear_tyre_brand) {
        this.rear_tyre_brand = rear_tyre_brand;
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

    public void setReparationId(long reparation_id) {
        this.reparation_id = reparation_id;
    }

    public long getReparationId() {
        return this.reparation_id;
    }

    public int getCommercialNotifications() { return this.commercial_notifications; }

    public void setCommercialNotifications(int value) {
        this.commercial_notifications = value;
    }

    public long getImporterId() { return this.importer_id; }

    public void setImporterId(long value) {
        this.importer_id = value;
    }

    /**
     * save_client_data is not parcelled and reads 0 after unparcelling.
     */
    public int getSaveClientData() { return  this.save_client_data; }

    public void setSaveClientData(int value) {
        this.save_client_data = value;
    }

    public boolean getHasDeferredSales() { return this.has_deferred_sales; }

    public void setHasDeferredSales(boolean value) {
        this.has_deferred_sales = value;
    }

    public String getCompanyTimetable() { return this.company_timetable; }

    public void setCompanyTimetable(String value) {
        this.company_timetable = value;
    }

    public String getAgreementNumber() { return this.agreement_number; }

    public void setAgreementNumber(String value) {
        this.agreement_number = value;
    }

    public int getPoll() { return this.poll; }

    public void setPoll(int value) {
        this.poll = value;
    }
    /**
     * Returns the live list that hasCampaigns() tests.
     */
    public ArrayList<Campana> getCampanas() { return this.campanas; }

    /**
     * Accepts null, and hasCampaigns() then returns false.
     */
    public void setCampanes(ArrayList<Campana> campanas) {
        this.campanas = campanas;
    }

    public String getCifEmp() { return this.cifemp; }

    public void setCifEmp(String value) {
        this.cifemp = value;
    }

    /**
     * texto_legal_aceptado is not parcelled and reads 0 on a copy rebuilt from a Parcel.
     */
    public int getTextoLegalAceptado() { return this.texto_legal_aceptado; }

    public void setTextoLegalAceptado(int value) {
        this.texto_legal_aceptado = value;
    }

    /**
     * rentacar is not parcelled and is null on an unparcelled copy.
     */
    public Rentacar getRentacar() { return this.rentacar; }

    public void setRentacar(Rentacar rentacar) { this.rentacar = rentacar; }

    /**
     * hasGTElements and hasDATElements search this live list, so entries added through the
     * returned reference are seen by both.
     */
    public ArrayList<Averia> getAverias() { return averias; }

    public void setAverias(ArrayList<Averia> averias) { this.averias = averias; }

    public long getPreviousMileage() { return previous_mileage; }

    public void setPreviousMileage(long param) { previous_mileage = param; }

    public ArrayList<Ipv> getIpvs() {
        return ipvs;
    }

    public void setIpvs(ArrayList<Ipv> ipvs) {
        this.ipvs = ipvs;
    }

    /**
     * The mandatory-tyres check in checkMandatoryFields reads this value; it is parcelled as a
     * single byte.
     */
    public boolean isTyreDataFilled() {
        return tyreDataFilled;
    }

    public void setTyreDataFilled(boolean tyreDataFilled) {
        this.tyreDataFilled = tyreDataFilled;
    }

    public Double getAdblue() {
        return adblue;
    }

    public void setAdblue(Double adblue) {
        this.adblue = adblue;
    }

    public Double getVehicleRunningHours() {
        return vehicleRunningHours;
    }

    public void setVehicleRunningHours(Double value) {
        this.vehicleRunningHours = value;
    }

    public int getHasCampaigns() { return hasCampaigns; }

    public void setHasCampaigns(int value) { this.hasCampaigns = value; }

    public Double getRunningHours() { return runningHours; }

    public void setRunningHours(Double value) { this.runningHours = value; }

    /**
     * tScanReport is not parcelled and reads "" after unparcelling.
     */
    public String getTScanReport() { return tScanReport; }

    public void setTScanReport(String tScanReport) { this.tScanReport = tScanReport; }

    /**
     * checkMandatoryEntityDriver reads this value, and 1 is the value that enables the
     * entity-driver rule there.
     */
    public int getClient_type() { return this.client_type; }

    public short getWorkfile_type() { return this.workfile_type; }

    public void setClient_type(int value) { this.client_type = value; }

    public void setWorkfile_type(short value) { this.workfile_type = value; }

    public long getPlanning_column_id() { return this.planning_column_id; }

    public void setPlanning_column_id(long value) {  this.planning_column_id = value; }

    public long getDefault_workshop_id() {  return this.default_workshop_id; }

    public void setDefault_workshop_id(long value) { this.default_workshop_id = value; }

    public ArrayList<Planning> getPlanningList() { return this.planningList; }

    public void setPlanningList(ArrayList<Planning> value) { this.planningList = value; }

    public ArrayList<Workshop> getBranchWorkshops() { return this.branchWorkshops; }

    public void setBranchWorkshops(ArrayList<Workshop> value) { this.branchWorkshops = value; }

    /**
     * print_config is not parcelled and is null on an unparcelled copy.
     */
    public PrintConfig getPrint_config() { return this.print_config; }

    public void setPrint_config(PrintConfig print_config) { this.print_config = print_config; }

    public void setOut_of_workshop_entry_date(long value) { this.out_of_workshop_entry_date = value; }
    public long getOut_of_workshop_entry_date() { return this.out_of_workshop_entry_date;  }
    /**
     * lPuntosDesperfectos is not parcelled, so an object rebuilt from a Parcel starts with an
     * empty list here.
     */
    public ArrayList<PuntosDesperfectos> getlPuntosDesperfectos() {
        return lPuntosDesperfectos;
    }

    public void setlPuntosDesperfectos(ArrayList<PuntosDesperfectos> lPuntosDesperfectos) {
        this.lPuntosDesperfectos = lPuntosDesperfectos;
    }

    /**
     * worfile_type_can_have_nor is not parcelled, so this returns false on an unparcelled copy
     * until the setter runs.
     */
    public boolean getWorfile_type_can_have_nor() { return this.worfile_type_can_have_nor; }
    public void setWorkfile_type_can_have_nor(boolean value) { this.worfile_type_can_have_nor = value; }
}
