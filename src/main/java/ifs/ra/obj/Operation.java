/*
 * Holds one operation with an id, a status, sale and deferred-sale dates, rejection, deferred and
 * importer ids, and a description in six language variants. getDescription picks the variant that
 * matches the device's default Locale. writeToParcel and the private Parcel constructor must keep
 * the same field order so the object can pass between Android components.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Operation implements Parcelable {
    private Long id;
    private String description_es;
    private String description_us;
    private String description_fr;
    private String description_de;
    private String description_ca;
    /**
     * Only getDescription reads this field, as there is no getDescriptionMx. It is still written
     * to and read from the Parcel.
     */
    private String description_mx;
    private int status;
    private String sale_date;

    /**
     * These three default to 0 because writeToParcel unboxes them with writeInt. Setting any of
     * them to null makes writeToParcel throw.
     */
    private Integer id_rejection = 0;
    private Integer deferred_id = 0;
    private Integer importer_id = 0;
    private String deferred_sale_date;


    public Operation() {

    }

    /**
     * deferred_sale_date is read before importer_id, which matches writeToParcel. Both methods
     * must change together if the order changes.
     */
    private Operation(Parcel in) {
        // Order is very important!
        this.id = in.readLong();
        this.description_es = in.readString();
        this.description_us = in.readString();
        this.description_fr = in.readString();
        this.description_de = in.readString();
        this.description_ca = in.readString();
        this.description_mx = in.readString();
        this.status = in.readInt();
        this.sale_date = in.readString();
        this.id_rejection = in.readInt();
        this.deferred_id = in.readInt();
        this.deferred_sale_date = in.readString();
        this.importer_id = in.readInt();

    }

    /**
     * Starts from the Spanish text and replaces it only on a match. The language is checked first,
     * and the country only when the language is none of en, fr, de or ca. For example, es_MX gives
     * description_mx, en_MX gives description_us, and it_IT keeps description_es. A matched
     * variant that was never set returns null even when description_es is filled.
     */
    public String getDescription() {

        String description = this.description_es;
        Locale l = Locale.getDefault();
        String local = Locale.getDefault().getLanguage();

        if (local.equalsIgnoreCase("en") ) {
            description = this.description_us;
        } else if (local.equalsIgnoreCase("fr")) {
            description = this.description_fr;
        } else if (local.equalsIgnoreCase("de")){
            description = this.description_de;
        } else if (local.equalsIgnoreCase("ca")) {
            description = this.description_ca;
        } else if(l.getCountry().equalsIgnoreCase("mx")){
            description = this.description_mx;
        }

        return description;
    }

    /**
     * Returns the same CREATOR instance declared below.
     */
    public static Parcelable.Creator<Operation> getCreator() {
        return CREATOR;
    }

    public Long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getDescriptionEs() {
        return description_es;
    }

    public String getDescriptionUs() {
        return description_us;
    }

    public String getDescriptionFr() {
        return description_fr;
    }

    public String getDescriptionDe() {
        return description_de;
    }

    public String getDescriptionCa() {
        return description_ca;
    }

    public Integer getIdRejection() {
return id_rejection;
}

    public String getSaleDate() {
        return sale_date;
    }

    public String getDeferredSaleDate() {
        return deferred_sale_date;
    }

    public Integer getDeferredId() {
        return deferred_id;
    }

    public Integer getImporterId() {
        return importer_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDescriptionEs(String description) {
        this.description_es = description;
    }

    public void setDescriptionUs(String description) {
        this.description_us = description;
    }

    public void setDescriptionFr(String description) {
        this.description_fr = description;
    }

    public void setDescriptionDe(String description) {
        this.description_de = description;
    }

    public void setDescriptionCa(String description) {
        this.description_ca = description;
    }

    public void setDescriptionMx(String description) {
        this.description_mx = description;
    }



    public void setIdRejection(Integer id_rejection) {
        this.id_rejection = id_rejection;
    }

    public void setSaleDate(String sale_date) {
        this.sale_date = sale_date;
    }


    public void setDeferredSaleDate(String deferred_sale_date) {
        this.deferred_sale_date = deferred_sale_date;
    }

    public void setDeferredId(Integer deferred_id) {
        this.deferred_id = deferred_id;
    }

    public void setImporterId(Integer importer_id) {
        this.importer_id = importer_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * id is unboxed by writeLong and must be non-null. The string fields may be null, because
     * writeString accepts null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(description_es);
        dest.writeString(description_us);
        dest.writeString(description_fr);
        dest.writeString(description_de);
        dest.writeString(description_ca);
        dest.writeString(description_mx);
        dest.writeInt(status);
        dest.writeString(sale_date);
        dest.writeInt(id_rejection);
        dest.writeInt(deferred_id);
        dest.writeString(deferred_sale_date);
        dest.writeInt(importer_id);
    }

    public static final Parcelable.Creator<Operation> CREATOR = new Parcelable.Creator<Operation>() {
        public Operation createFromParcel(Parcel source) {
            return new Operation(source);
        }

        public Operation[] newArray(int size) {
            return new Operation[size];
        }
    };
}
