/*
 * Carries a description, labour, spare-part and paint prices, PartBase line lists, tax and VAT
 * values, and status, rejection, action and sale fields, and passes them between Android
 * components as a Parcelable. The Parcel carries id, description, the labour and spare-part
 * prices, both lists, action_id, the two tax fields, paint_price and the two VAT fields. The
 * Parcel constructor gives status, id_rejection, modified and action_type the no-arg defaults and
 * leaves sale_date, discount and final_amount null. writeToParcel and the Parcel constructor must
 * list the carried fields in the same order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WFGT implements Parcelable {

    private Long id;                     // ID
    private String description;          // Description
    private Double labours_price;           // Value for described labours
    private Double spareparts_price;         // Value for spare parts
    /**
     * Getters hand out these list references and setters store the given list as is, so changes
     * made through either are visible to both sides.
     */
    private ArrayList<PartBase> labours;       // Labours needed
    private ArrayList<PartBase> spareparts;    // Spare parts needed
    /**
     * It is written after the two tax fields rather than next to the other prices, so the Parcel
     * constructor reads it after tax_has_spareparts.
     */
    private Double paint_price;
    private int status;                  // Status
    private Integer id_rejection;        // If rejected = id
    private long action_id;              // Associated Action ID
    private Integer action_type;         // Associated Action type
    private Boolean modified;            // Whether the workflow was changed

    /**
     * No constructor sets these three and they are not written to the Parcel, so they are null
     * both in new objects and in rebuilt ones.
     */
    private String  sale_date;
    private Double  discount;
    private Double  final_amount;

    // Tax
    private Double tax_value;
    /**
     * The no-arg constructor leaves this at the int default 0. Only the Parcel constructor and
     * setTax_has_spareparts assign it.
     */
    private int tax_has_spareparts;
    /**
     * These two are public and have no accessors, so callers use them directly. Both are parceled
     * as the last two values.
     */
    public Long vat_id;
    public Double vat_value;

    /**
     * Every boxed field except discount, final_amount and sale_date gets a non-null start value.
     * writeToParcel needs this because it unboxes id, the prices, tax_value, vat_id and vat_value.
     */
    public WFGT() {
        id = (long) 0;
        description = "";
        labours_price = 0.0;
        spareparts_price = 0.0;
        paint_price = 0.0;
        status = 0;
        id_rejection = 0;
        modified = false;
        action_id = 0;
        action_type = 0;
        tax_value = 0.0;
        vat_id = (long) 0;
        vat_value = 0.0;

        labours = new ArrayList<>();
        spareparts = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong and writeDouble unbox their arguments, so a null id, price, tax_value, vat_id
        // or vat_value set through a setter or the public VAT fields throws here.
        dest.writeLong(this.id);
        dest.writeString(this.description);
        dest.writeDouble(this.labours_price);
        dest.writeDouble(this.spareparts_price);
        dest.writeTypedList(this.spareparts);
        dest.writeTypedList(this.labours);
        dest.writeLong(this.action_id);
        dest.writeDouble(this.tax_value);
        dest.writeInt(this.tax_has_spareparts);
        dest.writeDouble(this.paint_price);
        dest.writeLong(this.vat_id);
        dest.writeDouble(this.vat_value);
    }

    /**
     * Sets the uncarried fields to the no-arg defaults first, then reads every carried field in
     * exactly the write order.
     */
    private WFGT(Parcel in) {
        this.id = in.readLong();
        this.description = in.readString();
        this.labours_price = in.readDouble();
        this.spareparts_price = in.readDouble();
        this.status = 0;
        this.id_rejection = 0;
        this.modified = false;
        this.action_id = 0;
        this.action_type = 0;
        // The reads below overwrite these three defaults. paint_price and tax_has_spareparts get
        // no default here and take their values only from those reads.
        this.tax_value = 0.0;
        this.vat_id = (long) 0;
        this.vat_value = 0.0;

        labours = new ArrayList<>();
        // readTypedList fills an existing list, so both lists must be created before the reads
        // below.
        spareparts = new ArrayList<>();

        in.readTypedList(this.spareparts, PartBase.CREATOR);
        in.readTypedList(this.labours, PartBase.CREATOR);
        // action_id comes after both lists and before the tax block, matching writeToParcel. Any
        // reordering would put every later value into the wrong field.
        this.action_id = in.readLong();

        this.tax_value = in.readDouble();
        this.tax_has_spareparts = in.readInt();
        this.paint_price = in.readDouble();
        this.vat_id = in.readLong();
        this.vat_value = in.readDouble();
    }

    /**
     * Android locates this CREATOR by name to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WFGT> CREATOR = new Parcelable.Creator<WFGT>() {
        public WFGT createFromParcel(Parcel source) {
            return new WFGT(source);
        }

        public WFGT[] newArray(int size) {
            return new WFGT[size];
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

    public Double getPaintPrice() {
        return paint_price;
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

    public int getTax_has_spareparts() {
        return tax_has_spareparts;
    }

    public Double getTax_value() {
        return tax_value;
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

    public void setPaintPrice(Double paint_price) {
        this.paint_price = paint_price;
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

    public void setTax_has_spareparts(int tax_has_spareparts) {
        this.tax_has_spareparts = tax_has_spareparts;
    }

    public void setTax_value(Double tax_value) {
        this.tax_value = tax_value;
    }
}
