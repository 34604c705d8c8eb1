/*
 * Holds an item's code, description, price, units, discount, final amount, sale date, status,
 * rejection id and chosen action, with its lists of CupiAction and CupiEquipment, and carries them
 * through an Android Parcel. A Parcel is read back by position, so writeToParcel and the private
 * Parcel constructor must keep the same field order. Android rebuilds the object through CREATOR,
 * which calls that private constructor.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DATDVN implements Parcelable {
    /**
     * The three amounts are boxed and go through writeValue/readValue, so a null price, discount
     * or final amount comes back as null after a round trip.
     */
    private Double                      price,discount,final_amount;
    private Integer                     id;
    /**
     * Only action starts as an empty string. code, description and sale_date start null, and
     * writeString carries null through unchanged.
     */
    private String                      code, description,sale_date,action = "";
    private int                         status = 0,units,action_type;
    private Integer                     id_rejection = 0;
    /**
     * modified is not written to the Parcel, so a copy rebuilt from a Parcel always starts with
     * false.
     */
    private Boolean                     modified = false;
    /**
     * Both lists exist before any constructor body runs, because field initializers run first.
     * This lets the Parcel constructor fill them directly with readTypedList.
     */
    private ArrayList<CupiAction>       actions = new ArrayList<>();
    private long                        action_id = 0;
    private ArrayList<CupiEquipment>    equipment = new ArrayList<>();

    public DATDVN(){
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on one side only would shift every later read.
     */
    private DATDVN(Parcel p){
        // readInt returns a primitive, so id and id_rejection always come back non-null even
        // though both fields are Integer.
        this.id = p.readInt();
        this.code = p.readString();
        this.description = p.readString();
        this.price = (Double)p.readValue(null);
        this.units = p.readInt();
        this.status = p.readInt();
        this.discount = (Double)p.readValue(null);
        this.final_amount = (Double)p.readValue(null);
        this.sale_date = p.readString();
        this.id_rejection = p.readInt();
        p.readTypedList(this.actions, CupiAction.CREATOR);
        this.action = p.readString();
        this.action_id = p.readLong();
        this.action_type = p.readInt();
        p.readTypedList(this.equipment, CupiEquipment.CREATOR);
    }

    /**
     * writeInt unboxes id and id_rejection, so both must be non-null here. id has no default, so
     * an object made with the no-argument constructor needs setId before it is parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeValue(this.price);
        dest.writeInt(this.units);
        dest.writeInt(this.status);
        dest.writeValue(this.discount);
        dest.writeValue(this.final_amount);
        dest.writeString(this.sale_date);
        dest.writeInt(this.id_rejection);
        dest.writeTypedList(this.actions);
        dest.writeString(this.action);
        dest.writeLong(this.action_id);
        dest.writeInt(this.action_type);
        dest.writeTypedList(this.equipment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DATDVN> CREATOR = new Creator<DATDVN>() {
        @Override
        public DATDVN createFromParcel(Parcel in) {
            return new DATDVN(in);
        }

        @Override
        public DATDVN[] newArray(int size) {
            return new DATDVN[size];
        }
    };

    public String getAction() {
        return action;
    }

    public long getActionId() {
        return action_id;
    }

    public int getActionType() {
        return action_type;
    }

    /**
     * Returns the live list, not a copy. Adding to it changes this object and what it writes to a
     * Parcel; getEquipment behaves the same way.
     */
    public ArrayList<CupiAction> getActions() {
        return actions;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Double getDiscount() {
        return discount;
    }

    public ArrayList<CupiEquipment> getEquipment() {
        return equipment;
    }

    public Double getFinalAmount() {
        return final_amount;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdRejection(){
        return id_rejection;
    }

    public Boolean getModified() {
        return modified;
    }

    public Double getPrice() {
        return price;
    }

    public String getSaleDate() {
        return sale_date;
    }

    public int getStatus() {
        return status;
    }

    public int getUnits() {
        return units;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionId(long id) {
        this.action_id = id;
    }

    public void setActionType(int id) {
        this.action_type = id;
    }

    public void setActions(ArrayList<CupiAction> actions) {
        this.actions = actions;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setEquipment(ArrayList<CupiEquipment> equipment) {
        this.equipment = equipment;
    }

    public void setFinalAmount(Double final_amount) {
        this.final_amount = final_amount;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdRejection(Integer id_rejection){
        this.id_rejection = id_rejection;
    }

    public void setModified(Boolean modified) {
        this.modified = modified;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setSaleDate(String sale_date) {
        this.sale_date = sale_date;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnits(int units) {
        this.units = units;
    }
}
