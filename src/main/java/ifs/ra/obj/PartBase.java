/*
 * Holds one part or labour line with codes, description, price, stock, units, brand and importer
 * ids, a type, a paint value and VAT data, and passes it between Android components as a
 * Parcelable. getPrice applies country-specific rounding by reading Globals. The other accessors
 * return or store fields unchanged. Nullable Double fields go through writeValue and readValue, so
 * a missing price or stock survives the Parcel round trip as null.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.Globals;

public class PartBase implements  Parcelable {
    private long id;
    private long wf_id;
    private String code;
    private String description;
    private Double price;
    private Double stock;
    private Double units;
    private long brand_id;
    private long importer_id;
    private String motorcode;
    private String modelcode;
    private Double no_tax_price;
    /**
     * Defaults to 0, which equals LABOUR below, so a new PartBase counts as labour until setType
     * is called.
     */
    private short type = 0;
    public static final short SPARE_PART = 1;
    public static final short LABOUR = 0;
    public static final short GT_LABOUR = 2;
    public static final short GT_SPARE_PART = 3;

    /**
     * labour_id and company_id are not written to the Parcel, so a copy rebuilt by CREATOR has 0
     * in both.
     */
    private long labour_id;

    private long company_id;

    private short paint = 0;

    /**
     * Written with writeLong, which unboxes it, so it must stay non-null before parcelling.
     */
    public Long vat_id = 0L;
    public Double vat_value = 0.0;

    public PartBase(){

    }


    /**
     * readValue returns whatever type writeValue saw. The Double casts match the Double fields,
     * and the Long casts match because the long ids were autoboxed when written.
     */
    private PartBase(Parcel in) {
        // Order is very important!
        this.id = in.readLong();
        this.wf_id=in.readLong();
        this.code = in.readString();
        this.description = in.readString();
        this.motorcode = in.readString();
        this.modelcode = in.readString();
        this.stock =(Double) in.readValue(null);
        this.units = (Double) in.readValue(null);
        this.price = (Double) in.readValue(null);
        this.brand_id = (Long) in.readValue(null);
        this.importer_id = (Long) in.readValue(null);
        // type and paint travel as ints and are narrowed back to short. That is lossless because
        // they came from short fields.
        this.type = (short) in.readInt();
        this.no_tax_price = (Double) in.readValue(null);
        this.paint = (short) in.readInt();
        this.vat_id = in.readLong();
        this.vat_value = in.readDouble();
    }

    public long getId() {
        return id;
    }

    public String getCode() { return code; }

    public String getMotorcode() { return motorcode; }

    public String getModelcode() { return modelcode; }

    public String getDescription() {
        return description;
    }

    /**
     * For country "CL" the price is rounded to the nearest whole value and stored back into the
     * field, so the unrounded value is lost: 1234.5 becomes 1235.0. A null price stays null, as
     * in any other country.
     */
    public Double getPrice() {

       // Math.round rounds halves toward positive infinity, so -1234.5 becomes -1234 and 1234.5
       // becomes 1235. Globals.getvCountry is checked for null first so equalsIgnoreCase is never
       // called on null.
       if(price != null && Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")){
            price = Double.valueOf(Math.round(this.price));
        }

        return price;
    }

    public Double getStock() {
        return stock;
    }

    public Double getUnits() {
        return units;
    }

    public long getBrandId() {
        return brand_id;
    }

    public long getWfId() { return wf_id; }

    public short getType() { return type; }

    public Double getNoTaxPrice() { return no_tax_price;    }

    public long getCompanyId() {return company_id;}

    public long getLabourId() {return labour_id;}


    public long getImporterId() {
        return importer_id;
    }

    public short getPaint() {
        return paint;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) { this.code=code; }

    public void setMotorcode(String motorcode) { this.motorcode=motorcode; }

    public void setModelcode(String modelcode) { this.modelcode=modelcode; }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setStock(Double stock) {
        this.stock = stock;
    }

    public void setUnits(Double units) {
        this.units = units;
    }

    public void setBrandId(long brand_id) {
        this.brand_id = brand_id;
    }

    public void setWfId(long wf_id) { this.wf_id = wf_id; }

    public void setType(short type) { this.type = type; }

    public void setNoTaxPrice(Double no_tax_price) {
        this.no_tax_price = no_tax_price;
    }


    public void setCompanyId(long company_id) { this.company_id=company_id; }

    public void setLabourId(long labour_id) { this.labour_id=labour_id; }


    public void setImporterId(long importer_id) {
        this.importer_id = importer_id;
    }

    public void setPaint(short paint) {
        this.paint = paint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the private constructor. price is written from the raw field, not
     * through getPrice, so CL rounding reaches the Parcel only if getPrice already ran on this
     * instance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(wf_id);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(motorcode);
        dest.writeString(modelcode);
        dest.writeValue(stock);
        dest.writeValue(units);
        dest.writeValue(price);
        // The primitive long is autoboxed to Long here, which is why the constructor can cast
        // readValue's result to Long.
        dest.writeValue(brand_id);
        dest.writeValue(importer_id);
        dest.writeInt(type);
        dest.writeValue(no_tax_price);
        dest.writeInt(paint);
        dest.writeLong(vat_id);
        dest.writeDouble(vat_value);
    }

    public static final Parcelable.Creator<PartBase> CREATOR = new Parcelable.Creator<PartBase>() {
        public PartBase createFromParcel(Parcel source) {
            return new PartBase(source);
        }

        public PartBase[] newArray(int size) {
            return new PartBase[size];
        }
    };
}
