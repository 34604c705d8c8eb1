/*
 * Holds one reparation record, including its tyre sizes, tread depths, fluid levels, dates,
 * damages and linked objects, and passes it between Android components as a Parcelable. The public
 * constructor and the private Parcel constructor set the same defaults. A tread depth of -1 means
 * no reading, and an empty string means an unset text field. The Parcel constructor then reads the
 * fields in the exact order that writeToParcel writes them. Tread depths are kept both in the
 * tyre_N_mm fields and in the wheels list, and convertToWheels and convertFromWheels copy values
 * between the two forms. checkMandatoryFields and CheckLevels judge whether the data is complete:
 * the first gathers localized messages in mandatory_fields_errors, and the second stops at the
 * first missing level.
 */
package ifs.ra.obj;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.os.Parcelable;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * To survive parceling, a field must be written in writeToParcel and read at the same position in
 * the Parcel constructor. Any field left out of both returns to its constructor default on a copy
 * made through CREATOR.
 */
public class Reparation implements Parcelable {

    /**
     * Public and not written to the parcel, so a copy rebuilt through CREATOR starts again at 0.
     */
    public double total_tracking_time;

    /**
     * Starts as an empty string. checkMandatoryFields calls isEmpty on it directly, so it must not
     * be null when the delivery date check is on.
     */
    public String delivery_date;

    /**
     * Front tyre size, where 0 and empty strings mean not entered. The rear_ fields below mirror
     * these six, and the parcel stores the rear set right after the front set and sec_spare_tyre.
     */
    private int tyre_width;
    private int tyre_aspect_ratio;
    private int tyre_diameter;
    private String tyre_load_index;
    private String tyre_speed_rating;
    private String tyre_brand;

    private int rear_tyre_width;
    private int rear_tyre_aspect_ratio;
    private int rear_tyre_diameter;
    private String rear_tyre_load_index;
    private String rear_tyre_speed_rating;
    private String rear_tyre_brand;

    private int tyre_type;
    /**
     * The tyre_N_mm fields use -1 for no reading. convertToWheels maps axle 0 side 0 to tyre_3,
     * axle 0 any other side to tyre_1, any other axle side 0 to tyre_4, and the rest to tyre_2.
     */
    private double tyre_1_mm;
    private double tyre_2_mm;
    private double tyre_3_mm;
    private double tyre_4_mm;
    /**
     * A wheel of type 1 at position 0 maps to spare_tyre_mm, and a type 1 wheel at any other
     * position maps to sec_spare_tyre. Both also start at -1.
     */
    private double spare_tyre_mm;
    private double sec_spare_tyre;

    private int out_of_workshop;

    /**
     * Both dates are strings that start empty. checkMandatoryFields calls isEmpty on them, so they
     * must stay non-null while those checks are on. The parcel holds tachograph_date before
     * itv_date.
     */
    private String itv_date;
    private String tachograph_date;

    private long previous_mileage;

    /**
     * Wheel-level view of the tread depths. It must never be null, because convertToWheels,
     * convertFromWheels and resetTyresValues call size() on it without a check.
     */
    private ArrayList<WFWheel> wheels;

    private String warning_date;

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

    /**
     * Returns -1 while no second spare reading has been stored.
     */
    public double getSecSpareTyre() {
        return sec_spare_tyre;
    }

    public void setSecSpareTyre(double sec_spare_tyre) {
        this.sec_spare_tyre = sec_spare_tyre;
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
     * Returns the stored list itself, not a copy, so a caller's changes reach this object and the
     * next conversion.
     */
    public ArrayList<WFWheel> getWheels() {
        return wheels;
    }

    public void setWheels(ArrayList<WFWheel> wheels) {
        // Keeps the given list as is. Passing null makes the three wheel methods throw
        // NullPointerException.
        this.wheels = wheels;
    }

    public int getTyreType() {
        return tyre_type;
    }

    public void setTyreType(int tyre_type) {
        this.tyre_type = tyre_type;
    }

    public double getTyre1mm() {
        return tyre_1_mm;
    }

    public void setTyre1mm(double tyre_1_mm) {
        this.tyre_1_mm = tyre_1_mm;
    }

    public double getTyre2mm() {
        return tyre_2_mm;
    }

    public void setTyre2mm(double tyre_2_mm) {
        this.tyre_2_mm = tyre_2_mm;
    }

    public double getTyre3mm() {
        return tyre_3_mm;
    }

    public void setTyre3mm(double tyre_3_mm) {
        this.tyre_3_mm = tyre_3_mm;
    }

    public double getTyre4mm() {
        return tyre_4_mm;
    }

    public void setTyre4mm(double tyre_4_mm) {
        this.tyre_4_mm = tyre_4_mm;
    }

    public double getSpareTyremm() {
        return spare_tyre_mm;
    }

    public void setSpareTyremm(double spare_tyre_mm) {
        this.spare_tyre_mm = spare_tyre_mm;
    }

    public String getWarningDate() {
        return warning_date;
    }

    public void setWarningDate(String warning_date) {
        this.warning_date = warning_date;
    }

    /**
     * Primitive and starts at 0L. getId boxes it and setId unboxes the argument.
     */
    private long id = 0L;

    /**
     * Nested objects are written with writeParcelable, which records their class. They are read
     * back with each class's own class loader, and a null object comes back as null.
     */
    private Recepcion recepcion;
    /**
     * CheckLevels reads the motor type code from this object when sec_fuel or battery is missing,
     * so it must be set before CheckLevels in those cases.
     */
    private Vehicle matricula;
    private Client client;

    private int status = 0;
    private long user_id = 0;
    private String username;
    /**
     * The four dates are parceled with writeSerializable and cast back to Date on read.
     */
    private Date created;
    private Date modified;
    private Date start_date;
    private Date end_date;

    private long workfile_id = 0;

    /**
     * Created empty here and in the Parcel constructor because readTypedList fills a list it is
     * given and does not create one.
     */
    private ArrayList<Ipv> ipvs;
    private ArrayList<Averia> actions;
    private long importer_id = 0;

    private String keytag;
    private String nor;

    /**
     * Boxed and nullable. writeValue and readValue carry a type tag, so null survives parceling,
     * which a plain writeDouble could not do.
     */
    public Double reparation_tracking_end_time = null;
    public long reparation_last_tracking_id = 0;

    /**
     * checkMandatoryFields treats null and 0 alike as missing.
     */
    private Integer km;

    /**
     * The fluid levels below can be null. checkMandatoryFields counts null or a value of -1 or
     * lower as missing, while CheckLevels counts null or any negative value as missing.
     */
    private Double oil;
    private Double coolant;
    private Double windscreen_washer;
    private Double battery;
    private Double brake_fluid;
    private Double steering_wheel;
    private Double sec_fuel;
    private Double fuel;

    public long branch_id;

    private Double adblue;

    /**
     * Rebuilt by each checkMandatoryFields call that gets a non-null MandatoryFields. It is not
     * parceled, so a copy starts with an empty list.
     */
    public ArrayList<String> mandatory_fields_errors;

    /**
     * A short that is written to the parcel as an int and cast back on read.
     */
    public short menu_pricing;

    /**
     * Parceled as a single byte, 1 for true.
     */
    private boolean extension_from_scratch;

    /**
     * checkMandatoryFields passes this string to Utils.IsVehicleElectric, while CheckLevels uses
     * the code from matricula.
     */
    private String code_motor_type;

    // Damages
    private String damageImageURL;
    private ArrayList <PuntosDesperfectos> damages;
    /**
     * Neither image string is written to the parcel, so both come back empty after a copy.
     * damageImageURL is parceled.
     */
    private String damages_image;
    private String damages_image_low;
    private int dirty;

    // Damage kits
    private int damageKitsAvailable;
    private int damageKitsSelected;

    // Tyres
    private boolean tyreDataFilled;

    /**
     * Public, starts false and is not parceled.
     */
    public boolean checkAcceptrear_ok;

    /**
     * Checked only for tractor, bus and truck type ids, where null or a value of 0 or lower counts
     * as missing.
     */
    private Double runningHours;

    /**
     * Not parceled, so a copy returns to 0.
     */
    private short workfile_type;

    /**
     * Kept apart from runningHours. It is parceled as a nullable value but neither check method
     * reads it.
     */
    private Double vehicleRunningHours;

    private long default_workshop_id;

    /**
     * The last field in the parcel, written and read after default_workshop_id.
     */
    private ArrayList<Workshop> branchWorkshops;

    /**
     * Sets the same defaults as the Parcel constructor, so a new field needs the same default in
     * both. Tread depths start at -1 so that an unmeasured tyre can be told apart from a measured
     * 0.
     */
    public Reparation() {
        mandatory_fields_errors = new ArrayList<>();
        extension_from_scratch = false;
        total_tracking_time = 0;
        ipvs = new ArrayList<>();
        actions = new ArrayList<>();
        importer_id = 0;
        previous_mileage = 0;

        reparation_tracking_end_time = null;
        reparation_last_tracking_id = 0;

        delivery_date = "";

        branch_id = 0L;

        tyre_width = 0;
        tyre_aspect_ratio = 0;
        tyre_diameter = 0;
        tyre_load_index = "";
        tyre_speed_rating = "";
        tyre_brand = "";

        rear_tyre_width = 0;
        rear_tyre_aspect_ratio = 0;
        rear_tyre_diameter = 0;
        rear_tyre_load_index = "";
        rear_tyre_speed_rating = "";
        rear_tyre_brand = "";

        wheels = new ArrayList<>();

        tyre_type = 0;
        tyre_1_mm = -1;
        tyre_2_mm = -1;
        tyre_3_mm = -1;
        tyre_4_mm = -1;
        spare_tyre_mm = -1;
        sec_spare_tyre = -1;

        menu_pricing = 0;

        warning_date = "";

        out_of_workshop = 0;

        itv_date = "";
        tachograph_date = "";

        code_motor_type = "";

        damages = new ArrayList<>();

        damageKitsAvailable = 0;
        damageKitsSelected = 0;

        damages_image = "";
        damages_image_low = "";
        damageImageURL = "";

        dirty = 0;

        // Starts true, so the mandatory tyre check passes until something sets it false.
        tyreDataFilled = true;

        checkAcceptrear_ok = false;
        runningHours = null;

        workfile_type = 0;
        default_workshop_id = 0L;

        branchWorkshops = new ArrayList<>();

        checkAcceptrear_ok = false;
    }

    /**
     * Sets every default first. Fields absent from the parcel, such as total_tracking_time, the
     * damage images, checkAcceptrear_ok and workfile_type, keep those defaults, and every list
     * exists before readTypedList fills it.
     */
    private Reparation(Parcel in) {
        mandatory_fields_errors = new ArrayList<>();
        extension_from_scratch = false;
        total_tracking_time = 0;
        ipvs = new ArrayList<>();
        actions = new ArrayList<>();

        importer_id = 0;
        previous_mileage = 0;

        reparation_tracking_end_time = null;
        reparation_last_tracking_id = 0;

        delivery_date = "";

        branch_id = 0L;

        tyre_width = 0;
        tyre_aspect_ratio = 0;
        tyre_diameter = 0;
        tyre_load_index = "";
        tyre_speed_rating = "";
        tyre_brand = "";

        rear_tyre_width = 0;
        rear_tyre_aspect_ratio = 0;
        rear_tyre_diameter = 0;
        rear_tyre_load_index = "";
        rear_tyre_speed_rating = "";
        rear_tyre_brand = "";

        wheels = new ArrayList<>();

        tyre_type = 0;
        tyre_1_mm = -1;
        tyre_2_mm = -1;
        tyre_3_mm = -1;
        tyre_4_mm = -1;
        spare_tyre_mm = -1;
        sec_spare_tyre = -1;

        menu_pricing = 0;

        warning_date = "";

        out_of_workshop = 0;

        itv_date = "";
        tachograph_date = "";

        code_motor_type = "";

        damages = new ArrayList<>();

        damageKitsAvailable = 0;
        damageKitsSelected = 0;

        damages_image = "";
        damages_image_low = "";
        damageImageURL = "";

        dirty = 0;
        tyreDataFilled = true;

        checkAcceptrear_ok = false;
        runningHours = null;

        workfile_type = 0;
        default_workshop_id = 0L;

        branchWorkshops = new ArrayList<>();

        // From here on, each read must match writeToParcel in order and type. A single read out of
        // step shifts every later field and can throw.
        id = in.readLong();

        recepcion = in.readParcelable(Recepcion.class.getClassLoader());
        matricula = in.readParcelable(Vehicle.class.getClassLoader());
        client = in.readParcelable(Client.class.getClassLoader());

        status = in.readInt();

        user_id = in.readLong();

        username = in.readString();

        created = (Date) in.readSerializable();

        modified = (Date) in.readSerializable();

        start_date = (Date) in.readSerializable();

        end_date = (Date) in.readSerializable();

        workfile_id = in.readLong();

        // Fills the empty list created above with items rebuilt by each class's CREATOR.
        in.readTypedList(ipvs, Ipv.CREATOR);

        in.readTypedList(actions, Averia.CREATOR);

        importer_id = in.readLong();

        keytag = in.readString();

        nor = in.readString();

        // A null class loader is enough here because these entries are boxed numbers, not
        // Parcelables.
        reparation_tracking_end_time = (Double) in.readValue(null);
        reparation_last_tracking_id = in.readLong();

        delivery_date = in.readString();

        tyre_width = in.readInt();
        tyre_aspect_ratio = in.readInt();
        tyre_diameter = in.readInt();
        tyre_load_index = in.readString();
        tyre_speed_rating = in.readString();
        tyre_brand = in.readString();
        // sec_spare_tyre sits between the front and rear tyre sizes in the parcel, not next to
        // spare_tyre_mm. writeToParcel puts it at the same spot.
        sec_spare_tyre = in.readDouble();

        rear_tyre_width = in.readInt();
        rear_tyre_aspect_ratio = in.readInt();
        rear_tyre_diameter = in.readInt();
        rear_tyre_load_index = in.readString();
        rear_tyre_speed_rating = in.readString();
        rear_tyre_brand = in.readString();

        in.readTypedList(wheels, WFWheel.CREATOR);

        tyre_type = in.readInt();
        tyre_1_mm = in.readDouble();
        tyre_2_mm = in.readDouble();
        tyre_3_mm = in.readDouble();
        tyre_4_mm = in.readDouble();
        spare_tyre_mm = in.readDouble();

        warning_date = in.readString();

        // Read before itv_date to match the write order, which is the reverse of the field
        // declarations.
        tachograph_date = in.readString();
        itv_date = in.readString();

        // km comes back as an Integer or null, and the fluid levels as Double or null.
        km = (Integer) in.readValue(null);
        oil = (Double) in.readValue(null);
        coolant = (Double) in.readValue(null);
        windscreen_washer = (Double) in.readValue(null);
        battery = (Double) in.readValue(null);
        brake_fluid = (Double) in.readValue(null);
        steering_wheel = (Double) in.readValue(null);
        sec_fuel = (Double) in.readValue(null);
        fuel = (Double) in.readValue(null);

        branch_id = in.readLong();
        previous_mileage = in.readLong();
        // Narrowed back from the int that writeToParcel wrote.
        menu_pricing = (short) in.readInt();

        // Any nonzero byte reads as true.
        extension_from_scratch = (in.readByte() != 0);
        code_motor_type = in.readString();

        adblue = (Double) in.readValue(null);

        out_of_workshop = in.readInt();

        damageImageURL = in.readString();
        in.readTypedList(damages, PuntosDesperfectos.CREATOR);
        dirty = in.readInt();

        damageKitsAvailable = in.readInt();
        damageKitsSelected = in.readInt();

        tyreDataFilled = (in.readByte() != 0);

        runningHours = (Double) in.readValue(null);

        vehicleRunningHours = (Double) in.readValue(null);

        default_workshop_id = in.readLong();

        // Last read, matching the last write in writeToParcel.
        in.readTypedList(branchWorkshops, Workshop.CREATOR);
    }

    /**
     * The Parcelable machinery uses this static field to rebuild instances. createFromParcel hands
     * the parcel to the private constructor.
     */
    public static final Creator<Reparation> CREATOR = new Creator<Reparation>() {
        @Override
        public Reparation createFromParcel(Parcel in) {
            return new Reparation(in);
        }

        @Override
        public Reparation[] newArray(int size) {
            return new Reparation[size];
        }
    };

    /**
     * Boxes the primitive id. setId unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * The argument is unboxed into an int, so null throws NullPointerException. The same holds for
     * setUserId and setWorkfileId below.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getUserId() { return user_id; }
    public void setUserId(Long userId) { this.user_id = userId; }

    public Long getWorkfileId() { return workfile_id; }
    public void setWorkfileId(Long workfileId) { this.workfile_id = workfileId; }

    /**
     * Returns true whatever state the record is in.
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Copies the tyre_N_mm and spare fields onto each wheel in the list, picking the field by
     * wheel type, position, axle and side. Negative values, including the -1 no-reading marker,
     * become depth 0. Example: tyre_2_mm 6.5 sets a wheel with axle 1 and side 1 to 6.5, and
     * tyre_4_mm -1 sets the wheel with axle 1 and side 0 to 0. Wheels that share a slot all
     * receive the same value.
     */
    public void convertToWheels() {

        int numOfWheels = getWheels().size();

        for (int i = 0; i < numOfWheels; i++) {

            WFWheel wheel = getWheels().get(i);

            // Type 1 is handled as a spare. Every other type is placed by axle and side.
            if (wheel.getType() == 1) {

                if (wheel.getPosition() == 0) {
                    // Clamps a negative stored value to 0. For example, spare_tyre_mm -1 gives the
                    // wheel depth 0.
                    wheel.setDepth(spare_tyre_mm >= 0 ? spare_tyre_mm : 0);

                } else {
                    wheel.setDepth(sec_spare_tyre >= 0 ? sec_spare_tyre : 0);
                }

            } else {

                // Only axle 0 is tested, so every other axle number shares tyre_4_mm and
                // tyre_2_mm.
                if (wheel.getAxel() == 0) {

                    if (wheel.getSide() == 0) {
                        wheel.setDepth(tyre_3_mm >= 0 ? tyre_3_mm : 0);
                    } else {
                        wheel.setDepth(tyre_1_mm >= 0 ? tyre_1_mm : 0);
                    }

                } else {

                    if (wheel.getSide() == 0) {
                        wheel.setDepth(tyre_4_mm >= 0 ? tyre_4_mm : 0);
                    } else {
                        wheel.setDepth(tyre_2_mm >= 0 ? tyre_2_mm : 0);
                    }
                }
            }
        }
    }

    /**
     * Does the reverse of convertToWheels: each wheel's depth is copied unclamped into the field
     * for its slot. A later wheel in the list overwrites an earlier one in the same slot, and a
     * field with no matching wheel keeps its value.
     */
    public void convertFromWheels(Recepcion recepcion) {

        int numOfWheels = getWheels().size();

        for (int i = 0; i < numOfWheels; i++) {

            WFWheel wheel = getWheels().get(i);

            if (wheel.getType() == 1) {

                if (wheel.getPosition() == 0) {
                    // A negative wheel depth is copied as is, so -2 here becomes spare_tyre_mm -2.
                    spare_tyre_mm = wheel.getDepth();
                } else {
                    sec_spare_tyre = wheel.getDepth();
                }

            } else {

                if (wheel.getAxel() == 0) {

                    if (wheel.getSide() == 0) {
                        tyre_3_mm = wheel.getDepth();
                    } else {
                        tyre_1_mm = wheel.getDepth();
                    }

                } else {

                    if (wheel.getSide() == 0) {
                        tyre_4_mm = wheel.getDepth();
                    } else {
                        tyre_2_mm = wheel.getDepth();
                    }
                }
            }
        }

        // A wheel depth of 0 cannot tell "measured as 0" from "no reading", because
        // convertToWheels turns -1 into 0. The reception values decide which it is: where the
        // reception value is empty or "0", a depth of 0 goes back to -1. Example: tyre_1_mm -1
        // becomes wheel depth 0, comes back as 0, and with Rueda1_mm "" returns to -1. With
        // Rueda1_mm "4" the 0 stays. A reception value left empty is held as null and counts as
        // empty.
        if (recepcion != null) {

            // In case of 0 values
            if (TextUtils.isEmpty(recepcion.getRueda1_mm()) || recepcion.getRueda1_mm().equalsIgnoreCase("0")) {
                // Only an exact 0 is reset. A depth such as 0.5 is kept even when the reception
                // value is empty.
                if (tyre_1_mm == 0)
                    tyre_1_mm = -1.0;
            }
            if (TextUtils.isEmpty(recepcion.getRueda2_mm()) || recepcion.getRueda2_mm().equalsIgnoreCase("0")) {
                if (tyre_2_mm == 0)
                    tyre_2_mm = -1.0;
            }
            if (TextUtils.isEmpty(recepcion.getRueda3_mm()) || recepcion.getRueda3_mm().equalsIgnoreCase("0")) {
                if (tyre_3_mm == 0)
                    tyre_3_mm = -1.0;
            }
            if (TextUtils.isEmpty(recepcion.getRueda4_mm()) || recepcion.getRueda4_mm().equalsIgnoreCase("0")) {
                if (tyre_4_mm == 0)
                    tyre_4_mm = -1.0;
            }
            if (TextUtils.isEmpty(recepcion.getRuedaRec_mm()) || recepcion.getRuedaRec_mm().equalsIgnoreCase("0")) {
                if (spare_tyre_mm == 0)
                    spare_tyre_mm = -1.0;
            }
            // The second spare is compared against getSecSpareTyre on the reception.
            if (TextUtils.isEmpty(recepcion.getSecSpareTyre()) || recepcion.getSecSpareTyre().equalsIgnoreCase("0")) {
                if (sec_spare_tyre == 0)
                    sec_spare_tyre = -1.0;
            }
        }
    }

    /**
     * Skips the reception step, so a 0 that convertToWheels produced from -1 stays 0. Example:
     * tyre_1_mm -1 goes out as depth 0 and comes back as 0 through this overload.
     */
    public void convertFromWheels() {
        convertFromWheels(null);
    }

    /**
     * Sets depth and pads to 0.0 on every wheel but leaves the tyre_N_mm fields alone. A later
     * convertFromWheels copies those zeros into them, and only the overload given a reception can
     * turn them back into -1.
     */
    public void resetTyresValues() {

        int numOfWheels = getWheels().size();

        for (int i = 0; i < numOfWheels; i++) {

            WFWheel wheel = getWheels().get(i);

            wheel.setDepth(0.0);
            wheel.setPads(0.0);
        }
    }

    /**
     * 0 tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order and types here define the layout the Parcel constructor reads, so the two must
     * change together. Fields written nowhere here are lost on a copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);

        dest.writeParcelable(recepcion, flags);
        dest.writeParcelable(matricula, flags);
        dest.writeParcelable(client, flags);

        dest.writeInt(status);

        dest.writeLong(user_id);

        dest.writeString(username);

        dest.writeSerializable(created);

        dest.writeSerializable(modified);

        dest.writeSerializable(start_date);

        dest.writeSerializable(end_date);

        dest.writeLong(workfile_id);

        dest.writeTypedList(ipvs);

        dest.writeTypedList(actions);

        dest.writeLong(importer_id);

        dest.writeString(keytag);

        dest.writeString(nor);

        // writeValue tags the type and accepts null, unlike writeDouble or writeInt.
        dest.writeValue(reparation_tracking_end_time);
        dest.writeLong(reparation_last_tracking_id);

        dest.writeString(delivery_date);

        dest.writeInt(tyre_width);
        dest.writeInt(tyre_aspect_ratio);
        dest.writeInt(tyre_diameter);
        dest.writeString(tyre_load_index);
        dest.writeString(tyre_speed_rating);
        dest.writeString(tyre_brand);
        // Written here, before the rear tyre size, to match where the Parcel constructor reads it.
        dest.writeDouble(sec_spare_tyre);

        dest.writeInt(rear_tyre_width);
        dest.writeInt(rear_tyre_aspect_ratio);
        dest.writeInt(rear_tyre_diameter);
        dest.writeString(rear_tyre_load_index);
        dest.writeString(rear_tyre_speed_rating);
        dest.writeString(rear_tyre_brand);

        dest.writeTypedList(wheels);

        dest.writeInt(tyre_type);
        dest.writeDouble(tyre_1_mm);
        dest.writeDouble(tyre_2_mm);
        dest.writeDouble(tyre_3_mm);
        dest.writeDouble(tyre_4_mm);
        dest.writeDouble(spare_tyre_mm);

        dest.writeString(warning_date);

        dest.writeString(tachograph_date);
        dest.writeString(itv_date);

        dest.writeValue(km);
        dest.writeValue(oil);
        dest.writeValue(coolant);
        dest.writeValue(windscreen_washer);
        dest.writeValue(battery);
        dest.writeValue(brake_fluid);
        dest.writeValue(steering_wheel);
        dest.writeValue(sec_fuel);
        dest.writeValue(fuel);

        dest.writeLong(branch_id);
        dest.writeLong(previous_mileage);
        // The short menu_pricing is widened to int here.
        dest.writeInt(menu_pricing);

        // Booleans travel as one byte because Parcel has no plain boolean write used here.
        dest.writeByte((byte) (extension_from_scratch ? 1 : 0));
        dest.writeString(code_motor_type);

        dest.writeValue(adblue);

        dest.writeInt(out_of_workshop);

        dest.writeString(damageImageURL);

        dest.writeTypedList(damages);

        dest.writeInt(dirty);

        dest.writeInt(damageKitsAvailable);
        dest.writeInt(damageKitsSelected);

        dest.writeByte((byte) (tyreDataFilled ? 1 : 0));

        dest.writeValue(runningHours);

        dest.writeValue(vehicleRunningHours);
        dest.writeLong(default_workshop_id);

        // Must stay the last write while the Parcel constructor reads this list last.
        dest.writeTypedList(branchWorkshops);
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Vehicle getMatricula() {
        return matricula;
    }

    public void setMatricula(Vehicle matricula) {
        this.matricula = matricula;
    }

    public Recepcion getRecepcion() {
        return recepcion;
    }

    public void setRecepcion(Recepcion recepcion) {
        this.recepcion = recepcion;
    }

    public ArrayList<Ipv> getIpvs() {
        return ipvs;
    }

    public void setIpvs(ArrayList<Ipv> ipvs) {
        this.ipvs = ipvs;
    }

    public ArrayList<Averia> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Averia> actions) {
        this.actions = actions;
    }

    public long getImporterId() {
        return importer_id;
    }

    public void setImporterId(long importerId) {
        importer_id = importerId;
    }

    public Integer getKm() {
        return km;
    }

    public void setKm(Integer km) {
        this.km = km;
    }

    public Double getOil() {
        return oil;
    }

    public void setOil(Double oil) {
        this.oil = oil;
    }

    public Double getCoolant() {
        return coolant;
    }

    public void setCoolant(Double coolant) {
        this.coolant = coolant;
    }

    public Double getWindscreen_washer() {
        return windscreen_washer;
    }

    public void setWindscreen_washer(Double washer) {
        this.windscreen_washer = washer;
    }

    public Double getBattery() {
        return battery;
    }

    public void setBattery(Double battery) {
        this.battery = battery;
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

    public Double getFuel() {
        return fuel;
    }

    public void setFuel(Double fuel) {
        this.fuel = fuel;
    }

    public Double getSecFuel() {
        return sec_fuel;
    }

    public void setSecFuel(Double sec_fuel) {
        this.sec_fuel = sec_fuel;
    }

    public long getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(long branch_id) {
        this.branch_id = branch_id;
    }

    public String getKeytag() {
        return keytag;
    }

    public void setKeytag(String keytag) {
        this.keytag = keytag;
    }

    public String getNor() {
        return nor;
    }


    public void setNor(String nor) {
        this.nor = nor;
    }

    public long getPreviousMileage() {
        return previous_mileage;
    }

    public void setPreviousMileage(long mileage) {
        previous_mileage = mileage;
    }

    /**
     * Returns true when every check switched on with flag 1 in fields passes. It adds one
     * localized message to mandatory_fields_errors for each failed check instead of stopping at
     * the first failure, so messages follow the order of the checks. With null fields it returns
     * true at once and leaves earlier messages in place. ctx supplies the resources for the
     * message strings.
     */
    public boolean checkMandatoryFields(Context ctx, Vehicle vehicle, MandatoryFields fields, boolean is_extension) {

        boolean result = true;

        if (fields != null) {
            if (mandatory_fields_errors != null)
                mandatory_fields_errors.clear();
            else
                mandatory_fields_errors = new ArrayList<>();

            // The list is cleared before this return, so a null vehicle gives false with an empty
            // error list.
            if (vehicle == null) return false;

            // Delivery date
            if (fields.getMandatory_delivery_date() == 1) {
                // isEmpty throws on null, so delivery_date must hold a string here.
                if (delivery_date.isEmpty()) {
                    String error_message = ctx.getResources().getString(R.string.title_delivery_date_mandatory);
                    mandatory_fields_errors.add(error_message);
                    result = false;
                }
            }

            // Vehicle itv date
            if (fields.getMandatory_inspection_date() == 1) {
                // Reads this record's own itv_date, not a date from the vehicle.
                if (getItv_date().isEmpty()) {
                    String error_message = ctx.getResources().getString(R.string.title_inspection_date_mandatory);
                    mandatory_fields_errors.add(error_message);
                    result = false;
                }
            }

            // Vehicle tachograph date
            if (fields.getMandatory_tachograph_date() == 1) {
                // The tachograph date is required only for trucks (VEHICLE_TYPE_TRUCK, 4).
                if (getTachograph_date().isEmpty() && vehicle.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                    String error_message = ctx.getResources().getString(R.string.title_tachograph_date_mandatory);
                    mandatory_fields_errors.add(error_message);
                    result = false;
                }
            }

            // Kms
            if (fields.getMandatory_kms() == 1) {
                // For an Integer, compareTo(0) == 0 is the same test as a value of 0, so km 0
                // fails just like null.
                if (km == null || km.compareTo(0) == 0) {
                    String error_message = ctx.getResources().getString(R.string.title_kms_mandatory);
                    mandatory_fields_errors.add(error_message);
                    result = false;
                }
            }

            // Tyres
            if (fields.getMandatory_tyres() == 1) {
                // Only the tyreDataFilled flag is consulted. The tread depth values are not
                // inspected.
                if (!tyreDataFilled) {
                    String error_message = ctx.getResources().getString(R.string.title_mandatory_tyres_fields);
                    mandatory_fields_errors.add(error_message);
                    result = false;
                }
            }

            // Oil
            if (fields.getMandatory_oil() == 1) {
                // A level of -1 or lower fails and 0 passes. Example: oil -1 adds the oil message,
                // oil 0 adds nothing, and oil -0.5 passes here but fails CheckLevels.
                if (oil == null || (oil != null && oil <= -1)) {
                    String error_message = ctx.getResources().getString(R.string.title_oil_mandatory);
                    mandatory_fields_errors.add(error_message);
                    result = false;
                }
            }

            // Coolant
            if (vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO &&
                    vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE &&
                    vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER) {
                // The coolant, windscreen washer, steering wheel and adblue checks are skipped for
                // the moto, bicycle and scooter type ids, even when their flag is 1.
                if (fields.getMandatory_coolant() == 1) {
                    if (coolant == null || (coolant != null && coolant <= -1)) {
                        String error_message = ctx.getResources().getString(R.string.title_coolant_mandatory);
                        mandatory_fields_errors.add(error_message);
                        result = false;
                    }
                }
            }

            // Windscreen washer
            if (vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO &&
                    vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE &&
                    vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER) {
                if (fields.getMandatory_windscreen_washer() == 1) {
                    if (windscreen_washer == null || (windscreen_washer != null && windscreen_washer <= -1)) {
                        String error_message = ctx.getResources().getString(R.string.title_windscreen_washer_mandatory);
                        mandatory_fields_errors.add(error_message);
                        result = false;
                    }
                }
            }

            // Battery
            if (!Utils.IsVehicleElectric(getCode_motor_type())) {
                // Skipped when Utils.IsVehicleElectric returns true for code_motor_type.
                if (fields.getMandatory_battery() == 1) {
                    if (battery == null || (battery != null && battery <= -1)) {
                        String error_message = ctx.getResources().getString(R.string.title_battery_mandatory);
                        mandatory_fields_errors.add(error_message);
                        result = false;
                    }
                }
            }

            // Brake liquid
            if (fields.getMandatory_brakes_liquid() == 1) {
                if (brake_fluid == null || (brake_fluid != null && brake_fluid <= -1)) {
                    String error_message = ctx.getResources().getString(R.string.title_brakes_liquid_mandatory);
                    mandatory_fields_errors.add(error_message);
                    result = false;
                }
            }

            // Steering wheel
            if (vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO &&
                    vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE &&
                    vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER) {
                if (fields.getMandatory_steering_wheel() == 1) {
                    if (steering_wheel == null || (steering_wheel != null && steering_wheel <= -1)) {
                        String error_message = ctx.getResources().getString(R.string.title_steering_wheel_mandatory);
                        mandatory_fields_errors.add(error_message);
                        result = false;
                    }
                }
            }

            // Fuel
            if (fields.getMandatory_fuel() == 1) {
                if (fuel == null || (fuel != null && fuel <= -1)) {

                    String error_message;

                    // For an electric motor code a missing fuel value reports the battery message,
                    // so that message can appear even when the battery check above was skipped.
                    if (Utils.IsVehicleElectric(getCode_motor_type())) {
                        error_message = ctx.getResources().getString(R.string.title_battery_mandatory);
                    }
                    else {
                        error_message = ctx.getResources().getString(R.string.title_fuel_mandatory);
                    }

                    mandatory_fields_errors.add(error_message);
                    result = false;
                }
            }

            // Adblue
            if (vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_MOTO &&
                    vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_BICYCLE &&
                    vehicle.getVehicleTypeId() != Globals.VEHICLE_TYPE_SCOOTER) {
                // Adblue is also skipped when Utils.IsVehicleElectric returns true.
                if (!Utils.IsVehicleElectric(getCode_motor_type())) {

                    if (fields.getMandatory_adblue() == 1) {
                        if (adblue == null || (adblue != null && adblue <= -1)) {
                            String error_message = ctx.getResources().getString(R.string.title_adblue_mandatory);
                            mandatory_fields_errors.add(error_message);
                            result = false;
                        }
                    }
                }
            }

            // Running Hours
            if (vehicle.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRACTOR ||
                    vehicle.getVehicleTypeId() == Globals.VEHICLE_TYPE_BUS ||
                    vehicle.getVehicleTypeId() == Globals.VEHICLE_TYPE_TRUCK) {
                if (fields.getMandatory_running_hours() == 1) {
                    // The bound here is 0, not -1, so runningHours 0 fails while a fluid level of
                    // 0 passes.
                    if (runningHours == null || (runningHours != null && runningHours <= 0)) {
                        String error_message = ctx.getResources().getString(R.string.title_running_hours_mandatory);
                        mandatory_fields_errors.add(error_message);
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns false at the first required level that is null or negative and true when all pass.
     * It gathers no messages and ignores MandatoryFields. The moto, bicycle and scooter type ids
     * skip the sec_fuel, washer, coolant and steering wheel checks, and sec_fuel is needed only
     * when is_itv is true. Example: battery null on a non-electric vehicle returns false.
     */
    public boolean CheckLevels(boolean is_itv, int vehicle_type_id) {

        // Fuel is required for every vehicle type and motor type.
        if (fuel == null || fuel < 0.0) return false;

        if (vehicle_type_id != Globals.VEHICLE_TYPE_MOTO &&
                vehicle_type_id != Globals.VEHICLE_TYPE_BICYCLE &&
                vehicle_type_id != Globals.VEHICLE_TYPE_SCOOTER) {

            if (is_itv && (sec_fuel == null || sec_fuel < 0.0)) {
                // matricula is read only when sec_fuel is missing, so it must be non-null in that
                // case. An electric motor code lets the missing sec_fuel pass.
                if (!Utils.IsVehicleElectric(matricula.getCodeMotorType()))
                    return false;
            }

            if (windscreen_washer == null || windscreen_washer < 0.0) return false;

            if (coolant == null || coolant < 0.0) return false;

            if (steering_wheel == null || steering_wheel < 0.0) return false;
        }

        if (oil == null || oil < 0.0) return false;

        // As with sec_fuel, matricula is read only when battery is missing, and an electric motor
        // code excuses it.
        if (battery == null || battery < 0.0) {
            if (!Utils.IsVehicleElectric(matricula.getCodeMotorType()))
                return false;
        }

        if (brake_fluid == null || brake_fluid < 0.0) return false;

        return true;
    }

    public String getItv_date() {
        return itv_date;
    }

    public void setItv_date(String itv_date) {
        this.itv_date = itv_date;
    }

    public String getTachograph_date() {
        return tachograph_date;
    }

    public void setTachograph_date(String tachograph_date) {
        this.tachograph_date = tachograph_date;
    }

    /**
     * Runs a linear search and returns the first non-null action whose id equals the given one. It
     * returns null when none match or the list is empty, and null entries are skipped.
     */
    public Averia getAction(long id) {

        int numActions = this.getActions().size();

        for (int i = 0; i < numActions; i++) {

            Averia action = this.getActions().get(i);

            // compareTo(id) == 0 tests equal values, so a boxed id of the same number matches.
            if (action != null && action.getId().compareTo(id) == 0)
                return action;
        }

        return null;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getStartDate() {
        return this.start_date;
    }

    public void setStartDate(Date start_date) {
        this.start_date = start_date;
    }

    public Date getEndDate() {
        return this.end_date;
    }

    public void setEndDate(Date end_date) {
        this.end_date = end_date;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getCode_motor_type() {
        return code_motor_type;
    }

    public void setCode_motor_type(String code_motor_type) {
        this.code_motor_type = code_motor_type;
    }

    public Double getAdblue() {
        return adblue;
    }

    public void setAdblue(Double adblue) {
        this.adblue = adblue;
    }

    public boolean isExtensionFromScratch() {
        return this.extension_from_scratch;
    }

    public void setExtensionFromScratch(boolean value) {
        this.extension_from_scratch = value;
    }

    public int getOut_of_workshop() {
        return out_of_workshop;
    }

    public void setOut_of_workshop(int out_of_workshop) {
        this.out_of_workshop = out_of_workshop;
    }

    public String getDamageImageURL() {
        return damageImageURL;
    }

    public void setDamageImageURL(String damage_image_url) {
        this.damageImageURL = damage_image_url;
    }

    public ArrayList<PuntosDesperfectos> getDamages() {
        return damages;
    }

    public void setDamages(ArrayList<PuntosDesperfectos> damages) {
        this.damages = damages;
    }

    public String getDamages_image() {
        return damages_image;
    }

    public void setDamages_image(String damages_image) {
        this.damages_image = damages_image;
    }

    public String getDamages_image_low() {
        return damages_image_low;
    }

    public void setDamages_image_low(String damages_image_low) {
        this.damages_image_low = damages_image_low;
    }

    public int getDirty() {
        return dirty;
    }

    public void setDirty(int dirty) {
        this.dirty = dirty;
    }

    public int getDamageKitsAvailable() {
        return damageKitsAvailable;
    }

    public void setDamageKitsAvailable(int damage_kits_available) {
        this.damageKitsAvailable = damage_kits_available;
    }

    public int getDamageKitsSelected() {
        return damageKitsSelected;
    }

    public void setDamageKitsSelected(int damage_kits_selected) {
        this.damageKitsSelected = damage_kits_selected;
    }

    /**
     * Read by checkMandatoryFields when the tyre check is on, and parceled as one byte.
     */
    public boolean isTyreDataFilled() {
        return tyreDataFilled;
    }

    public void setTyreDataFilled(boolean tyre_data_filled) {
        this.tyreDataFilled = tyre_data_filled;
    }

    public Double getRunningHours() {
        return runningHours;
    }

    public void setRunningHours(Double running_hours) {
        this.runningHours = running_hours;
    }

    public short getWorkfileType() {
        return workfile_type;
    }

    public void setWorkfileType(short workfile_type) {
        this.workfile_type = workfile_type;
    }

    public Double getVehicleRunningHours() {
        return vehicleRunningHours;
    }

    /**
     * Kept apart from runningHours, which is the value the mandatory check tests.
     */
    public void setVehicleRunningHours(Double vehicleHours) {
        vehicleRunningHours = vehicleHours;
    }

    public long getDefault_workshop_id() {
        return default_workshop_id;
    }

    public void setDefault_workshop_id(long default_workshop_id) {
        this.default_workshop_id = default_workshop_id;
    }

    public ArrayList<Workshop> getBranchWorkshops() {
        return branchWorkshops;
    }

    public void setBranchWorkshops(ArrayList<Workshop> workshop_list) {
        branchWorkshops = workshop_list;
    }
}
