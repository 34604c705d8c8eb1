/*
 * Holds one record of company data and moves it between Android components as a Parcelable. It can
 * also be moved through Java serialization. The public constructor fills nine fields and the rest
 * are filled through setters; the two long fields start at 0 and the two int arrays start at null.
 * writeToParcel and the private Parcel constructor must list the fields in exactly the same order
 * with matching types, because a Parcel has no field names and a mismatch shifts every later read.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Empresa implements Parcelable, java.io.Serializable {
    private Long id;
    private String nomemp;
    private String poblaemp;
    private String cpemp;
    private String telemp;
    private String proemp;
    private byte[] anagrama;
    private String codineemp;
    private String direemp;
    private String cifemp;
    private String webemp;
    private String timetable;
    private String branchLogo;
    private String dmsId;
    /**
     * Primitive longs default to 0 rather than null, so an unset value and an explicit 0 look the
     * same after parcelling.
     */
    private long default_workshop_id = 0;
    private long brandId = 0;
    private int[] workfileTypes = null;
    private int[] officialBrands = null;

    /**
     * Leaves cifemp, webemp, timetable, branchLogo and dmsId null, brandId and default_workshop_id
     * at 0, and both int arrays null until their setters run.
     */
    public Empresa(Long id, String nomemp, String poblaemp, String cpemp,
                   String telemp, String proemp, String codineemp, String direemp,
                   byte[] anagrama) {
        super();
        this.id = id;
        this.nomemp = nomemp;
        this.poblaemp = poblaemp;
        this.cpemp = cpemp;
        this.telemp = telemp;
        this.proemp = proemp;
        this.anagrama = anagrama;
        this.codineemp = codineemp;
        this.direemp = direemp;
    }

    public byte[] getAnagrama() {
        return anagrama;
    }

    public String getBranchLogo() {
        return branchLogo;
    }

    public long getBrand() {
        return brandId;
    }

    public String getCifemp() {
        return cifemp;
    }

    public String getCodIne() {
        return codineemp;
    }

    public String getCp() {
        return cpemp;
    }

    public long getDefault_workshop_id() {
        return default_workshop_id;
    }

    public String getDireccion() {
        return direemp;
    }

    public String getDmsId() {
        return dmsId;
    }

    public Long getId() {
        return id;
    }

    public String getNombre() {
        return nomemp;
    }

    public int[] getOfficialBrands() {
        return officialBrands;
    }

    public String getPoblacion() {
        return poblaemp;
    }

    public String getProvincia() {
        return proemp;
    }

    public String getTelefono() {
        return telemp;
    }

    public String getTimetable() {
        return timetable;
    }

    public String getWebEmp() {
        return webemp;
    }

    /**
     * Returns the stored array reference itself, so changes the caller makes to the array change
     * this object's value.
     */
    public int[] getWorkfileTypes() {
        return workfileTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAnagrama(byte[] anagrama) {
        this.anagrama = anagrama;
    }

    public void setBranchLogo(String branchLogo) {
        this.branchLogo = branchLogo;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public void setCifemp(String cifemp) {
        this.cifemp = cifemp;
    }

    public void setCodIne(String codineemp) {
        this.codineemp = codineemp;
    }

    public void setCp(String cpemp) {
        this.cpemp = cpemp;
    }

    public void setDefault_workshop_id(long default_workshop_id) {
        this.default_workshop_id = default_workshop_id;
    }

    public void setDireccion(String direemp) {
        this.direemp = direemp;
    }

    public void setDmsId(String dmsId) {
        this.dmsId = dmsId;
    }

    public void setNombre(String nomemp) {
        this.nomemp = nomemp;
    }

    public void setOfficialBrands(int[] officialBrands) {
        this.officialBrands = officialBrands;
    }

    public void setPoblacion(String poblaemp) {
        this.poblaemp = poblaemp;
    }

    public void setProvincia(String proemp) {
        this.proemp = proemp;
    }

    public void setTelefono(String telemp) {
        this.telemp = telemp;
    }

    public void setTimetable(String timetable) {
        this.timetable = timetable;
    }

    public void setWebEmp(String webemp) {
        this.webemp = webemp;
    }

    public void setWorkfileTypes(int[] workfileTypes) {
        this.workfileTypes = workfileTypes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong takes a primitive, so id is unboxed here and must be non-null before
        // parcelling, or this throws NullPointerException.
        dest.writeLong(this.id);
        dest.writeString(this.nomemp);
        dest.writeString(this.poblaemp);
        dest.writeString(this.cpemp);
        dest.writeString(this.telemp);
        dest.writeString(this.proemp);
        // The length is written ahead of the bytes so the reader can allocate an array of the
        // right size before calling readByteArray. That method fills a given array and requires
        // its length to match what was written.
        if (this.anagrama != null) {
            dest.writeInt(this.anagrama.length);
        } else {
            dest.writeInt(0);
            // A null logo is replaced by an empty array, both in the parcel and in this object, so
            // getAnagrama returns an empty array rather than null after this call; for example,
            // null gives a written length of 0 and a zero-length array.
            this.anagrama = new byte[]{};
        }
        dest.writeByteArray(this.anagrama);
        dest.writeString(this.codineemp);
        dest.writeString(this.direemp);
        dest.writeString(this.cifemp);
        dest.writeString(this.webemp);
        dest.writeString(this.timetable);
        dest.writeString(this.branchLogo);
        dest.writeString(this.dmsId);
        dest.writeLong(this.default_workshop_id);
        dest.writeLong(this.brandId);
        // Parcel writes a null int array as a marker that createIntArray turns back into null, so
        // these two fields may stay null.
        dest.writeIntArray(this.workfileTypes);
        dest.writeIntArray(this.officialBrands);
    }

    private Empresa(Parcel in) {
        // The id comes back as a boxed primitive, so a deserialized object never has a null id.
        this.id = in.readLong();
        this.nomemp = in.readString();
        this.poblaemp = in.readString();
        this.cpemp = in.readString();
        this.telemp = in.readString();
        this.proemp = in.readString();
        int size = in.readInt();
        // Uses the length written before the bytes; 0 yields an empty array, never null.
        this.anagrama = new byte[size];
        in.readByteArray(anagrama);
        this.codineemp = in.readString();
        this.direemp = in.readString();
        this.cifemp = in.readString();
        this.webemp = in.readString();
        this.timetable = in.readString();
        this.branchLogo = in.readString();
        this.dmsId = in.readString();
        this.default_workshop_id = in.readLong();
        this.brandId = in.readLong();
        this.workfileTypes = in.createIntArray();
        this.officialBrands = in.createIntArray();
    }

    /**
     * Android looks up this static CREATOR field to rebuild Empresa objects from a Parcel, and
     * uses newArray for typed arrays of them.
     */
    public static final Parcelable.Creator<Empresa> CREATOR = new Parcelable.Creator<Empresa>() {
        @Override
        public Empresa createFromParcel(Parcel source) {
            return new Empresa(source);
        }

        @Override
        public Empresa[] newArray(int size) {
            return new Empresa[size];
        }
    };
}
