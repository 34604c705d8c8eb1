/*
 * Holds one vehicle together with its owner's contact details, brand styling, workshop status
 * counters and linked records, and moves it between Android components as a Parcelable. The empty
 * constructor replaces every string with "" and every boxed number or flag with 0 or false, so a
 * fresh object has no null strings or null boxed numbers; spare_tyre alone starts at 1. The
 * parametrized constructor does the same apart from its ten arguments. writeToParcel and the
 * private Parcel constructor form a pair that must stay in step: each value is written and read in
 * the same position with matching calls, and CREATOR is the entry point Android uses to run the
 * reading side. logoMarca, recepciones, quotation, delivery, autoreception and ares_vehicle are
 * not written, so a vehicle rebuilt from a Parcel carries defaults for them. appliesPPS is the
 * only method that reads state outside the object, combining brand_id with a value from Globals.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.Globals;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class Vehicle es POJO para un Vehicle de un Cliente con Id client_id
 *
 */
public class Vehicle implements Parcelable {

    /**
     * Boxed ids such as this one, client_id, brand_id, model_id and schedule_id are unboxed by
     * writeLong in writeToParcel, so each must hold a value, not null, whenever the vehicle is
     * parcelled; the empty constructor starts them all at 0.
     */
    private Long id;
    private String plate;
    private String brand;
    private String model;
    private String technical_model;
    private Long client_id;
    private String color;
    private String vin;
    /**
     * Nullable flags like this one are parcelled with writeValue, which records a type tag before
     * the value, so a null here survives the round trip as null instead of failing.
     */
    private Boolean deleted;
    private String deleted_date;
    private String firstname;
    private String lastname;
    private String secondlastname;
    private String telephone;
    private String address;
    private String address_extension;
    private String mail;
    private String company;
    private String postal_code;
    private String city;
    private String state;
    private String country;
    private String mobile;
    private String vat_number;
    /**
     * Not parcelled: a vehicle rebuilt from a Parcel has "" here until setLogoMarca is called on
     * it again.
     */
    private String logoMarca;
    private Long brand_id;

    private Long model_id;
    private String plate_date;
    private String production_date;
    private String motor_code;
    private String brandColor;  // Color corporativo de la marca a la que pertenece el vehículo
    private Boolean ws_campanas;
    private String urlDesperfectos;
    private Boolean oficial;
    /**
     * fleet and spare_tyre are Integer but are written with writeInt, which unboxes them, so
     * neither may be null when the vehicle is parcelled.
     */
    private Integer fleet;
    private Integer spare_tyre;
    private Long schedule_id;
    /**
     * Unlike the other ids this one is a primitive long, so it can never be null and its getter
     * and setter take and return long.
     */
    private long importer_id;

    private Boolean black_list;

    private int model_year;
    private int vehicle_type_id;

    /**
     * These three are kept as long numbers, unlike plate_date, production_date and
     * tachograph_date, which are kept as String; each kind goes into the Parcel with its own type
     * unchanged.
     */
    private long warranty_date;
    private long warranty_extension_date;
    private long birth_date;
    public String lang;

    /**
     * These short codes travel through the Parcel as ints and are cast back to short when read,
     * which returns each value unchanged because it started as a short.
     */
    public short send_commercial;
    public short contact_method;
    public short contact_method_mail;
    public short contact_method_sms;
    public short contact_method_telephone;
    public short contact_method_postal_mail;
    public short contact_method_whatsapp;

    /**
     * Parcelled element by element with writeTypedList and rebuilt on the reading side with
     * Client.CREATOR into a new list.
     */
    public ArrayList< Client > clients;

    public short client_type;

    private String itv;
    private String tachograph_date;
    private String code_motor_type;
    private long motorTypeId;
    private short different_wheels;

    /**
     * Not parcelled; the Parcel constructor gives the rebuilt vehicle a new empty list instead.
     */
    private ArrayList< Recepcion > recepciones;
    /**
     * quotation, delivery and autoreception stay in memory only: they are never written to the
     * Parcel, so they are null on a rebuilt vehicle.
     */
    private Quotation quotation;
    private Delivery delivery;

    private Autoreception autoreception;
    /**
     * Unlike the three links above, this one is parcelled, nested through writeParcelable, and may
     * be null.
     */
    private Rentacar rentacar;

    public String vehicle_comments;
    public String client_comments;

    public short last_workfile_status;
    public long last_workfile_id;
    public long last_workfile_date;
    public long last_workfile_nor;
    public long last_reparation_id;

    public short last_geocar_status;
    public long last_geocar_id;
    public Boolean link_geocar;

    public String dms_id;
    public String client_dms_id;
    public long country_id;

    public long previous_mileage;

    public long kms;

    /**
     * Not written to the Parcel, so a rebuilt vehicle has 0 here whatever the source held.
     */
    public int ares_vehicle;

    private int read_only;

    public String brand_text_color;
    public String secondary_brand_color;
    /**
     * The last value in the Parcel layout; any new parcelled field goes after it on both the
     * writing and the reading side.
     */
    private Boolean from_vin_decoder;

    /**
     * Neither public constructor sets this, so it stays null until setStartDate; in the Parcel it
     * travels as epoch milliseconds, with -1 standing for null.
     */
    private Date start_date;

    /**
     * Constructor vacío de un Vehicle
     */
    public Vehicle() {
        // Strings start as "" and boxed numbers and flags as 0 or false, so getters return no null
        // on a fresh object and writeToParcel can unbox every numeric field.
        this.id = 0L;
        this.plate = "";
        this.brand = "";
        this.model = "";
        this.technical_model = "";
        this.client_id = 0L;
        this.color = "";
        this.vin = "";
        this.deleted = false;
        this.deleted_date = "";
        this.ws_campanas=false;
        this.firstname="";
        this.lastname="";
        this.secondlastname="";
        this.telephone="";
        this.address="";
        this.address_extension = "";
        this.mail="";
        this.company="";
        this.postal_code = "";
        this.city="";
        this.state = "";
        this.country="";
        this.mobile="";
        this.vat_number="";
        this.logoMarca="";
        this.brand_id=0L;
        this.model_id=0L;
        this.plate_date="";
        this.production_date="";
        this.motor_code="";
        this.brandColor="";
        this.oficial=false;
        this.urlDesperfectos="";
        this.fleet=0;
        // spare_tyre is the only counter that defaults to 1 rather than 0; the parametrized
        // constructor uses the same value.
        this.spare_tyre=1;
        this.schedule_id = 0L;
        this.importer_id = 0L;
        this.black_list = false;

        this.model_year=0;
        this.vehicle_type_id=0;

        this.warranty_date = 0L;
        this.warranty_extension_date = 0L;
        this.birth_date = 0L;

        this.read_only = 0;

        this.itv = "";
        this.tachograph_date = "";

        this.code_motor_type = "";
        this.motorTypeId = 0;

        this.different_wheels = 0;

        // Each instance gets its own new lists, so two vehicles never share recepciones or
        // clients.
        this.recepciones = new ArrayList<>();
        // These links stay null until their setters run; none of them is needed for parcelling
        // except rentacar, which writeParcelable accepts as null.
        this.quotation = null;
        this.delivery = null;

        this.autoreception = null;
        this.rentacar = null;

        this.lang = "";
        this.send_commercial = 0;
        this.contact_method = 0;
        this.contact_method_mail = 0;
        this.contact_method_sms = 0;
        this.contact_method_telephone = 0;
        this.contact_method_postal_mail = 0;
        this.contact_method_whatsapp = 0;

        this.clients = new ArrayList<>();
        this.client_type = 0;

        this.vehicle_comments = "";
        this.client_comments = "";

        this.last_workfile_status = 0;
        this.last_workfile_id = 0;
        this.last_workfile_date = 0;
        this.last_workfile_nor = 0;

        this.last_reparation_id = 0;

        this.last_geocar_status = 0;
        this.last_geocar_id = 0;
        this.link_geocar = false;

        this.dms_id = "";
        this.client_dms_id = "";

        this.country_id = 0;

        this.previous_mileage = 0;

        this.kms = 0;

        this.ares_vehicle = 0;

        this.brand_text_color = "";
        this.secondary_brand_color = "";

        this.from_vin_decoder = false;
    }

    /**
     * Constructor parametrizado de un Vehicle
     * @param plate Matrícula del vehículo
     * @param brand Marca del vehículo
     * @param model Modelo del vehículo
     * @param technical_model Modelo técnico del vehículo
     * @param client_id Id del cliente del vehículo
     * @param color Color del vehículo
     * @param vin Vin del vehículo
     * @param deleted Indica (true/false) si el vehículo está eliminado
     * @param deleted_date Fecha de eliminación del vehículo
     * 
     */
    public Vehicle(Long id,
                   String plate,
                   String brand,
                   String model,
                   String technical_model,
                   Long client_id,
                   String color,
                   String vin,
                   Boolean deleted,
                   String deleted_date) {

        // Apart from the ten arguments, the object ends in the same state as one built by the
        // empty constructor: fields not assigned here, such as send_commercial, the last_workfile
        // and last_geocar counters, last_reparation_id, country_id, previous_mileage and the
        // linked records, are primitives or references whose Java defaults equal the values
        // assigned there.
        this.id = id;
        this.plate = plate;
        this.brand = brand;
        this.model = model;
        this.technical_model = technical_model;
        // id and client_id are stored as given; a null in either is accepted here but makes
        // writeToParcel throw when it unboxes them.
        this.client_id = client_id;
        this.color = color;
        this.vin = vin;
        // deleted is stored as given, so a null argument stays null; writeValue in writeToParcel
        // accepts that.
        this.deleted = deleted;
        this.deleted_date = deleted_date;
        this.ws_campanas=false;
        this.firstname="";
        this.lastname="";
        this.secondlastname = "";
        this.telephone="";
        this.address="";
        this.address_extension = "";
        this.mail="";
        this.company="";
        this.postal_code = "";
        this.city="";
        this.country="";
        this.state = "";
        this.mobile="";
        this.vat_number="";
        this.logoMarca="";
        this.brand_id=0L;
        this.model_id=0L;
        this.plate_date="";
        this.production_date="";
        this.motor_code="";
        this.brandColor="";
        this.oficial=false;
        this.urlDesperfectos="";
        this.fleet=0;
        this.spare_tyre=1;
        this.schedule_id = 0L;
        this.importer_id = 0L;
        this.black_list = false;

        this.model_year=0;
        this.vehicle_type_id=0;

        this.warranty_date = 0L;
        this.warranty_extension_date = 0L;

        this.birth_date = 0L;

        this.itv = "";
        this.tachograph_date = "";

        this.code_motor_type = "";
        this.motorTypeId = 0;

        this.different_wheels = 0;

        this.recepciones = new ArrayList<>();

        this.read_only = 0;

        this.lang = "";

        this.contact_method = 0;
        this.contact_method_mail = 0;
        this.contact_method_sms = 0;
        this.contact_method_telephone = 0;
        this.contact_method_postal_mail = 0;
        this.contact_method_whatsapp = 0;

        this.clients = new ArrayList<>();
        this.client_type = 0;

        this.vehicle_comments = "";
        this.client_comments = "";

        this.link_geocar = false;

        this.dms_id = "";
        this.client_dms_id = "";

        this.kms = 0;

        this.ares_vehicle = 0;

        this.brand_text_color = "";
        this.secondary_brand_color = "";

        this.from_vin_decoder = false;
    }

    /**
     * Boxes the primitive country_id, so the result is never null; 0 means it was never set.
     */
    public Long getCountryId() {
        return country_id;
    }
    /**
     * Unboxes the argument into the primitive field, so passing null throws NullPointerException.
     */
    public void setCountryId(Long country_id) {
        this.country_id = country_id;
    }

    // Parcelling part
    private Vehicle(Parcel in){

        // Campos que no viajan en el Parcel
        this.logoMarca = "";
        this.recepciones = new ArrayList<>();

        // Reads must follow writeToParcel in the same order with matching types, since a Parcel
        // carries no field names; a read added or moved on one side only shifts every later value.
        // Besides logoMarca and recepciones, quotation, delivery, autoreception and ares_vehicle
        // are never read and keep their Java defaults of null and 0.
        this.id = in.readLong();
        this.plate = in.readString();
        this.brand = in.readString();
        this.model = in.readString();
        this.technical_model = in.readString();
        this.client_id = in.readLong();
        this.color = in.readString();
        this.vin = in.readString();
        // readValue with a null class loader is enough for the Boolean written by writeValue, and
        // the cast accepts a null that was written.
        this.deleted = (Boolean) in.readValue(null);
        this.deleted_date = in.readString();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.secondlastname = in.readString();
        this.telephone = in.readString();
        this.address = in.readString();
        this.mail = in.readString();
        this.vat_number = in.readString();
        this.plate_date = in.readString();
        this.production_date = in.readString();
        this.company = in.readString();
        this.city = in.readString();
        this.postal_code = in.readString();
        this.mobile = in.readString();
        this.motor_code = in.readString();
        this.brandColor = in.readString();
        this.brand_id = in.readLong();
        this.model_id = in.readLong();
        this.ws_campanas = (Boolean) in.readValue(null);
        this.urlDesperfectos = in.readString();
        this.oficial = (Boolean) in.readValue(null);
        this.fleet = in.readInt();
        this.spare_tyre = in.readInt();
        this.schedule_id = in.readLong();

        // -1 marks a start_date that was null when written; any other value is epoch milliseconds,
        // so 1000 becomes new Date(1000).
        long auxDate = in.readLong();
        this.start_date = (auxDate == -1 ? null : new Date(auxDate));

        this.importer_id = in.readLong();
        this.black_list = (Boolean) in.readValue(null);

        this.model_year = in.readInt();
        this.vehicle_type_id = in.readInt();

        this.state = in.readString();
        this.country = in.readString();

        this.warranty_date = in.readLong();

        this.itv = in.readString();
        this.tachograph_date = in.readString();

        this.lang = in.readString();
        // Each short was widened to int by writeInt, so the cast back restores it exactly.
        this.send_commercial = (short) in.readInt();
        this.contact_method = (short) in.readInt();
        this.contact_method_mail = (short) in.readInt();
        this.contact_method_sms = (short) in.readInt();
        this.contact_method_telephone = (short) in.readInt();
        this.contact_method_postal_mail = (short) in.readInt();
        this.contact_method_whatsapp = (short) in.readInt();

        // A new list is created first because readTypedList fills a list it is given; each element
        // is built with Client.CREATOR.
        this.clients = new ArrayList<Client>();
        in.readTypedList(this.clients, Client.CREATOR);
        this.client_type = (short) in.readInt();

        this.vehicle_comments = in.readString();
        this.client_comments = in.readString();

        this.last_workfile_status = (short) in.readInt();
        this.last_workfile_id = in.readLong();

        this.last_geocar_status = (short) in.readInt();
        this.last_geocar_id = in.readLong();
        this.link_geocar = (Boolean) in.readValue(null);

        this.dms_id = in.readString();
        this.client_dms_id = in.readString();

        // Uses Rentacar's class loader so the nested object can be rebuilt; a null written by
        // writeParcelable comes back as null.
        this.rentacar = in.readParcelable(Rentacar.class.getClassLoader());

        this.country_id = in.readLong();
        this.previous_mileage = in.readLong();

        this.kms = in.readLong();

        this.last_workfile_date = in.readLong();
        this.last_workfile_nor = in.readLong();

        this.last_reparation_id = in.readLong();

        this.code_motor_type = in.readString();
        this.brand_text_color = in.readString();
        this.secondary_brand_color = in.readString();
        this.different_wheels = (short) in.readInt();
        this.motorTypeId = in.readLong();
        // read_only is a plain int in both directions, so no cast is needed here.
        this.read_only = in.readInt();

        this.birth_date = in.readLong();

        this.address_extension = in.readString();

        this.warranty_extension_date = in.readLong();

        // Last value read, matching the last one written; new fields go after it on both sides.
        this.from_vin_decoder = (Boolean) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with the read in the same position of the Parcel constructor. Boxed
        // numbers written with writeLong or writeInt, such as id, client_id, brand_id, model_id,
        // fleet, spare_tyre and schedule_id, are unboxed here, so a null in any of them throws
        // NullPointerException.
        dest.writeLong(id);
        dest.writeString(plate);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(technical_model);
        dest.writeLong(client_id);
        dest.writeString(color);
        dest.writeString(vin);
        // writeValue, used for every Boolean, writes a type tag and then the value, which lets
        // null pass through.
        dest.writeValue(deleted);
        dest.writeString(deleted_date);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(secondlastname);
        dest.writeString(telephone);
        dest.writeString(address);
        dest.writeString(mail);
        dest.writeString(vat_number);
        dest.writeString(plate_date);
        dest.writeString(production_date);
        dest.writeString(company);
        dest.writeString(city);
        dest.writeString(postal_code);
        dest.writeString(mobile);
        dest.writeString(motor_code);
        dest.writeString(brandColor);
        dest.writeLong(brand_id);
        dest.writeLong(model_id);
        dest.writeValue(ws_campanas);
        dest.writeString(urlDesperfectos);
        dest.writeValue(oficial);
        dest.writeInt(fleet);
        dest.writeInt(spare_tyre);
        dest.writeLong(schedule_id);
        // A null start_date is encoded as -1; otherwise its epoch milliseconds are written.
        dest.writeLong((start_date != null ? start_date.getTime() : -1));
        dest.writeLong(importer_id);
        dest.writeValue(black_list);
        dest.writeInt(model_year);
        dest.writeInt(vehicle_type_id);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeLong(warranty_date);
        dest.writeString(itv);
        dest.writeString(tachograph_date);
        dest.writeString(lang);
        // The short fields are widened to int for writeInt and narrowed again on reading.
        dest.writeInt(send_commercial);
        dest.writeInt(contact_method);
        dest.writeInt(contact_method_mail);
        dest.writeInt(contact_method_sms);
        dest.writeInt(contact_method_telephone);
        dest.writeInt(contact_method_postal_mail);
        dest.writeInt(contact_method_whatsapp);
        // Writes the count and then each Client through its own writeToParcel.
        dest.writeTypedList(clients);
        dest.writeInt(client_type);
        dest.writeString(vehicle_comments);
        dest.writeString(client_comments);
        dest.writeInt(last_workfile_status);
        dest.writeLong(last_workfile_id);
        dest.writeInt(last_geocar_status);
        dest.writeLong(last_geocar_id);
        dest.writeValue(link_geocar);
        dest.writeString(dms_id);
        dest.writeString(client_dms_id);
        // Passes flags on to Rentacar's own writeToParcel; a null rentacar is written as a null
        // marker that readParcelable turns back into null.
        dest.writeParcelable(rentacar, flags);
        dest.writeLong(country_id);
        dest.writeLong(previous_mileage);
        dest.writeLong(kms);
        dest.writeLong(last_workfile_date);
        dest.writeLong(last_workfile_nor);
        dest.writeLong(last_reparation_id);
        dest.writeString(code_motor_type);
        dest.writeString(brand_text_color);
        dest.writeString(secondary_brand_color);
        dest.writeInt(different_wheels);
        dest.writeLong(motorTypeId);
        dest.writeInt(read_only);
        dest.writeLong(birth_date);
        dest.writeString(address_extension);
        dest.writeLong(warranty_extension_date);
        // Last value written; keep this order in step with the Parcel constructor.
        dest.writeValue(from_vin_decoder);
    }

    /**
     * Returns true only when brand_id is 66 and Globals.getvPPS() returns 1. For example brand_id
     * 66 with getvPPS() at 0 gives false, and any other brand gives false without the global being
     * read at all. brand_id is unboxed in the comparison, so it must not be null.
     */
    public boolean appliesPPS(){

        boolean applies = false;

        // Comprobar la marca del vehículo
        if (this.brand_id == 66) {
            // Comprobar propiedad de PPS
            if (Globals.getvPPS() == 1) {
                applies = true;
            }
        }

        return applies;
    }

    /**
     * 0 tells Android that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents(){
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_extension() {
        return address_extension;
    }

    public Autoreception getAutoreception() {
        return autoreception;
    }

    public long getBirth_date() {
        return birth_date;
    }

    /**
     * Returns the stored Boolean, which is false on a fresh object but null if setBlackList(null)
     * was called.
     */
    public Boolean getBlackList() {
        return black_list;
    }

    public String getBrand() {
        return brand;
    }

    public String getBrandColor() {
        return brandColor;
    }

    /**
     * Returns null only after setBrandId(null); appliesPPS compares this value with 66.
     */
    public Long getBrandId() {
        return brand_id;
    }

    public String getCity() {
        return city;
    }

    public Long getClientId() {
        return client_id;
    }

    public short getClientType() { return client_type; }

    public String getCodeMotorType() {
        return code_motor_type;
    }

    public String getColor() {
        return color;
    }

    public String getCompany() {
        return company;
    }

    public String getCountry() {
        return country;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getDeleted_date() {
        return deleted_date;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    public short getDifferent_wheels() {
        return different_wheels;
    }

    public String getFirstname() {
        return firstname;
    }

    public Integer getFleet() {
        return fleet;
    }

    /**
     * false on a fresh object; a rebuilt vehicle gets whatever value was written, including null.
     */
    public Boolean getFrom_vin_decoder() {
        return from_vin_decoder;
    }

    public Long getId() {
        return id;
    }

    public long getImporterId() {
        return importer_id;
    }

    public String getItv() {
        return itv;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * On a vehicle rebuilt from a Parcel this returns "" until setLogoMarca is called.
     */
    public String getLogoMarca() {
        return logoMarca;
    }

    public String getMail() {
        return mail;
    }

    public String getMobile() {
        return mobile;
    }

    public String getModel() {
        return model;
    }

    public Long getModelId() {
        return model_id;
    }

    public int getModelYear() {
        return model_year;
    }

    public String getMotorCode() {
        return motor_code;
    }

    public long getMotorTypeId() {
        return motorTypeId;
    }

    public Boolean getOficial() {
        return oficial;
    }

    public String getPlate(){
        return plate;
    }

    public String getPlateDate() {
        return plate_date;
    }

    public String getPostalCode() {
        return postal_code;
    }

    public String getProduction_date() {
        return production_date;
    }

    /**
     * Returns null on a fresh or rebuilt vehicle until setQuotation is called.
     */
    public Quotation getQuotation() {
        return quotation;
    }

    public int getRead_only() {
        return read_only;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds to it changes this
     * vehicle's recepciones.
     */
    public ArrayList<Recepcion> getRecepciones() {
        return recepciones;
    }

    public Rentacar getRentacar() {
        return rentacar;
    }

    public Long getScheduleId() {
        return schedule_id;
    }

    public String getSecondlastname() {
        return secondlastname;
    }

    /**
     * 1 unless changed, since both public constructors set spare_tyre to 1.
     */
    public Integer getSpareTyre() {
        return spare_tyre;
    }

    /**
     * Returns the stored Date object itself, so changing it changes this vehicle's start date;
     * null when never set.
     */
    public Date getStartDate() {
        return start_date;
    }

    public String getState() {
        return state;
    }

    public String getTachograph_date() {
        return tachograph_date;
    }

    public String getTechnicalModel() {
        return technical_model;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUrlDesperfectos() {
        return urlDesperfectos;
    }

    public String getVatNumber() {
        return vat_number;
    }

    public int getVehicleTypeId() {
        return vehicle_type_id;
    }

    public String getVin(){
        return vin;
    }

    public long getWarrantyDate() {
        return warranty_date;
    }

    public long getWarrantyExtensionDate() {
        return warranty_extension_date;
    }

    public Boolean getWsCampanas() {
        return ws_campanas;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_extension(String address_extension) {
        this.address_extension = address_extension;
    }

    public void setAutoreception(Autoreception autoreception) {
        this.autoreception = autoreception;
    }

    public void setBirth_date(long birth_date) {
        this.birth_date = birth_date;
    }

    public void setBlackList(Boolean black_list) {
        this.black_list = black_list;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandColor(String brandColor) {
        this.brandColor = brandColor;
    }

    /**
     * Changing this can switch the result of appliesPPS; null is stored but then makes appliesPPS
     * and writeToParcel throw.
     */
    public void setBrandId(Long brand_id) {
        this.brand_id = brand_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClientId(Long client_id) {
        this.client_id = client_id;
    }

    public void setClientType(short client_type) { this.client_type = client_type; }

    public void setCodeMotorType(String code_motor_type) {
        this.code_motor_type = code_motor_type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeleted_date(String deleted_date) {
        this.deleted_date = deleted_date;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    public void setDifferent_wheels(short different_wheels) {
        this.different_wheels = different_wheels;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    /**
     * Stored as given; null makes writeToParcel throw when it unboxes fleet.
     */
    public void setFleet(Integer fleet) {
        this.fleet = fleet;
    }

    public void setFrom_vin_decoder(Boolean from_vin_decoder) {
        this.from_vin_decoder = from_vin_decoder;
    }

    /**
     * Stored as given; null makes writeToParcel throw when it unboxes id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setImporterId(long importer_id) {
        this.importer_id = importer_id;
    }

    public void setItv(String itv) {
        this.itv = itv;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setLogoMarca(String logoMarca) {
        this.logoMarca = logoMarca;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelId(Long model_id) {
        this.model_id = model_id;
    }

    public void setModelYear(int model_year) {
        this.model_year = model_year;
    }

    public void setMotorCode(String motor_code) {
        this.motor_code = motor_code;
    }

    public void setMotorTypeId(long motorTypeId) {
        this.motorTypeId = motorTypeId;
    }

    public void setOficial(Boolean oficial) {
        this.oficial = oficial;
    }

    public void setPlate(String plate){
        this.plate = plate;
    }

    public void setPlateDate(String plate_date) {
        this.plate_date = plate_date;
    }

    public void setPostalCode(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setProduction_date(String production_date) {
        this.production_date = production_date;
    }

    public void setQuotation(Quotation quotation) {
        this.quotation = quotation;
    }

    public void setRead_only(int read_only) {
        this.read_only = read_only;
    }

    /**
     * Keeps the given list reference, so later changes to that list show up here; the list is not
     * parcelled.
     */
    public void setRecepciones(ArrayList<Recepcion> recepciones) {
        this.recepciones = recepciones;
    }

    public void setRentacar(Rentacar rentacar) {
        this.rentacar = rentacar;
    }

    public void setScheduleId(Long schedule_id) {
        this.schedule_id = schedule_id;
    }

    public void setSecondlastname(String secondlastname) {
        this.secondlastname = secondlastname;
    }

    public void setSpareTyre(Integer spare_tyre) {
        this.spare_tyre = spare_tyre;
    }

    /**
     * Keeps the given Date reference; null is allowed and is written to the Parcel as -1.
     */
    public void setStartDate(Date start_date) {
        this.start_date = start_date;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTachograph_date(String tachograph_date) {
        this.tachograph_date = tachograph_date;
    }

    /**
     * Sets technical_model, the value returned by getTechnicalModel.
     */
    public void setTechicalModel(String technical_model) {
        this.technical_model = technical_model;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUrlDesperfectos(String urlDesperfectos) {
        this.urlDesperfectos = urlDesperfectos;
    }

    public void setVatNumber(String vat_number) {
        this.vat_number = vat_number;
    }

    public void setVehicleTypeId(int vehicle_type_id) {
        this.vehicle_type_id = vehicle_type_id;
    }

    public void setVin(String vin){
        this.vin = vin;
    }

    public void setWarrantyDate(long warranty_date) {
        this.warranty_date = warranty_date;
    }

    public void setWarrantyExtensionDate(long warranty_extension_date) {
        this.warranty_extension_date = warranty_extension_date;
    }

    public void setWsCampanas(Boolean ws_campanas) {
        this.ws_campanas = ws_campanas;
    }

    /**
     * Android looks up this static field by name when unparcelling; createFromParcel hands the
     * Parcel to the private constructor, which code outside the class cannot call directly.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when Android unparcels arrays
            // of vehicles.
            return new Vehicle[size];
        }
    };
}
