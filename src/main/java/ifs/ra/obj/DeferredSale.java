/*
 * Describes a deferred sale record, with its ids, type, source, description, status, original and
 * deferred sale dates and a creation string, and moves it across an Android Parcel. Read and write
 * follow one fixed sequence that differs from the field declaration order: id_rejection travels
 * after sale_date and before created. Both methods must change together.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class DeferredSale implements Parcelable {
    /**
     * id, ref_id and deferred_id are boxed, but writeLong/writeInt unbox them, so all three must
     * be non-null before writeToParcel. They always come back non-null.
     */
    private Long id;
    private Integer ref_id;
    private Integer deferred_id;
    /**
     * Starts at 0, so it can be parcelled without ever being set. A null passed to setIdRejection
     * would make writeToParcel fail when unboxing.
     */
    private Integer id_rejection = 0;
    private int type;
    private int source;
    private String description;
    /**
     * The date fields are plain strings. No format is checked or parsed here, and writeString
     * keeps null as null.
     */
    private String deferred_sale_date;
    private int status;
    private String sale_date;
    private String created;

    public DeferredSale(){}

    /**
     * Mirrors writeToParcel field by field. type and source are both ints, so reading them out of
     * step would silently swap their values instead of failing.
     */
    private DeferredSale(Parcel p){
        this.id = p.readLong();
        this.ref_id = p.readInt();
        this.deferred_id = p.readInt();
        this.type = p.readInt();
        this.source = p.readInt();
        this.description = p.readString();
        this.deferred_sale_date = p.readString();
        this.status = p.readInt();
        this.sale_date = p.readString();
        this.id_rejection = p.readInt();
        this.created = p.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(this.id);
        dest.writeInt(this.ref_id);
        dest.writeInt(this.deferred_id);
        dest.writeInt(this.type);
        dest.writeInt(this.source);
        dest.writeString(this.description);
        dest.writeString(this.deferred_sale_date);
        dest.writeInt(this.status);
        dest.writeString(this.sale_date);
        dest.writeInt(this.id_rejection);
        dest.writeString(this.created);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeferredSale> CREATOR = new Creator<DeferredSale>() {
        @Override
        public DeferredSale createFromParcel(Parcel in) {
            return new DeferredSale(in);
        }

        @Override
        public DeferredSale[] newArray(int size) {
            return new DeferredSale[size];
        }
    };

    public String getCreated() {
        return created;
    }

    public Integer getDeferredId() {
        return deferred_id;
    }

    public String getDeferredSaleDate() {
        return deferred_sale_date;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public Integer getIdRejection(){
        return id_rejection;
    }

    public Integer getRefId() {
        return ref_id;
    }

    public String getSaleDate() {
        return sale_date;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDeferredId(Integer deferredId) {
        this.deferred_id = deferredId;
    }

    public void setDeferredSaleDate(String deferredSaleDate) {
        this.deferred_sale_date = deferredSaleDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdRejection(Integer id_rejection){
        this.id_rejection = id_rejection;
    }

    public void setRefId(Integer refId) {
        this.ref_id = refId;
    }

    public void setSaleDate(String saleDate) {
        this.sale_date = saleDate;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
