/*
 * Carries a description, labour and spare-part prices with their PartBase line lists, plus status,
 * rejection, action and sale fields, and passes them between Android components as a Parcelable.
 * Only id, description, the two prices, the two lists and action_id travel through the Parcel. The
 * Parcel constructor resets status, id_rejection, modified and action_type to the same defaults as
 * the no-arg constructor, and it leaves sale_date, discount and final_amount null. writeToParcel
 * and the Parcel constructor must keep one shared field order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WFDATIberica implements Parcelable {

    private Long id;                     // ID
    private String description;          // Description
    private Double labours_price;           // Value for described labours
    private Double spareparts_price;         // Value for spare parts
    /**
     * Getters return these list references directly and setters store the list they are given, so
     * the caller and this object share and can change the same list.
     */
    private ArrayList<PartBase> labours;       // Labours needed
    private ArrayList<PartBase> spareparts;    // Spare parts needed
    private int status;                  // Status
    private Integer id_rejection;        // If rejected = id
    private long action_id;              // Associated Action ID
    private Integer action_type;         // Associated Action type
    private Boolean modified;            // Whether the workflow was changed

    /**
     * No constructor assigns these three, so they stay null until their setters run. They are not
     * written to the Parcel, so a parceled copy has them null again.
     */
    private String  sale_date;
    private Double  discount;
    private Double  final_amount;


    /**
     * Gives every field except the sale fields a non-null starting value. writeToParcel relies on
     * this when it unboxes id and the two prices.
     */
    public WFDATIberica() {
        id = (long) 0;
        description = "";
        labours_price = 0.0;
        spareparts_price = 0.0;
        status = 0;
        id_rejection = 0;
        modified = false;
        action_id = 0;
        action_type = 0;

        labours = new ArrayList<>();
        spareparts = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong and writeDouble unbox id, labours_price and spareparts_price, so setting any
        // of them to null makes this throw. spareparts is written before labours, and the reader
        // takes them in that same order.
        dest.writeLong(this.id);
        dest.writeString(this.description);
        dest.writeDouble(this.labours_price);
        dest.writeDouble(this.spareparts_price);
        dest.writeTypedList(this.spareparts);
        dest.writeTypedList(this.labours);
        dest.writeLong(this.action_id);
    }

    /**
     * Starts from the same defaults as the no-arg constructor for the fields the Parcel does not
     * carry. It then reads the carried fields in write order.
     */
    private WFDATIberica(Parcel in) {
        this.id = in.readLong();
        this.description = in.readString();
        this.labours_price = in.readDouble();
        this.spareparts_price = in.readDouble();
        this.status = 0;
        this.id_rejection = 0;
        this.modified = false;
        this.action_id = 0;
        this.action_type = 0;

        // Both lists must exist before readTypedList, which fills the list it is given rather than
        // creating one. PartBase.CREATOR rebuilds each element.
        labours = new ArrayList<>();
        spareparts = new ArrayList<>();

        in.readTypedList(this.spareparts, PartBase.CREATOR);
        in.readTypedList(this.labours, PartBase.CREATOR);
        // Replaces the 0 set above with the parceled value. It is read after the two lists because
        // that is where writeToParcel placed it.
        this.action_id = in.readLong();
    }

    /**
     * Android finds this CREATOR by name. createFromParcel goes through the private Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<WFDATIberica> CREATOR = new Parcelable.Creator<WFDATIberica>() {
        public WFDATIberica createFromParcel(Parcel source) {
            return new WFDATIberica(source);
        }

        public WFDATIberica[] newArray(int size) {
            return new WFDATIberica[size];
        }
    };

    public long getActionId() {
        return action_id;
    }

    public Integer getActionType() {
        return action_type;
    }

    public String getDescription() {
        return description;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getFinalAmount() {
        return final_amount;
    }

    public Long getId() {
        return id;
    }

    public Integer getIdRejection() {
        return id_rejection;
    }

    public ArrayList<PartBase> getLabours() {
        return labours;
    }

    public Double getLaboursPrice() {
        return labours_price;
    }

    public Boolean getModified() {
        return modified;
    }

    public String getSaleDate() {
        return sale_date;
    }

    public ArrayList<PartBase> getSpareparts() {
        return spareparts;
    }

    public Double getSparepartsPrice() {
        return spareparts_price;
    }

    public int getStatus() {
        return status;
    }

    public void setActionId(long action_id) {
        this.action_id = action_id;
    }

    public void setActionType(Integer action_type) {
        this.action_type = action_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setFinalAmount(Double final_amount) {
        this.final_amount = final_amount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdRejection(Integer id_rejection) {
        this.id_rejection = id_rejection;
    }

    public void setLabours(ArrayList<PartBase> labours) {
        this.labours = labours;
    }

    public void setLaboursPrice(Double labours_price) {
        this.labours_price = labours_price;
    }

    public void setModified(Boolean modified) {
        this.modified = modified;
    }

    public void setSaleDate(String sale_date) {
        this.sale_date = sale_date;
    }

    public void setSpareparts(ArrayList<PartBase> spareparts) {
        this.spareparts = spareparts;
    }

    public void setSparepartsPrice(Double spareparts_price) {
        this.spareparts_price = spareparts_price;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
