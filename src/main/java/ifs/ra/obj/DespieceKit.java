/*
 * Holds a kit with its code, description, parent and kit ids, type, stock, units and a list of
 * DespieceKitMaterial entries, and carries them all through an Android Parcel. writeToParcel and
 * the private Parcel constructor use the same fixed order, with the material list between id_kit
 * and tipo, so a change on one side must be made on the other. Each material is written and
 * rebuilt through its own CREATOR.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DespieceKit implements Parcelable{
    /**
     * id is a boxed Long written with writeLong, so it must be non-null before parcelling. It
     * always reads back non-null.
     */
    private Long id;
    private String codigo,descripcion;
    private long id_parent,id_kit;
    private ArrayList<DespieceKitMaterial> materiales = new ArrayList<>();
    private int tipo=0;
    private Double stock;
    /**
     * units is public and has no accessor. It starts at 0.0 and, like stock, goes through
     * writeValue, so a null value survives a round trip.
     */
    public Double units=0.0;

    public DespieceKit() {
    }

    private DespieceKit(Parcel p){
        this.id = p.readLong();
        this.codigo = p.readString();
        this.descripcion = p.readString();
        this.id_parent = p.readLong();
        this.id_kit = p.readLong();
        // The list is replaced before readTypedList, so the read always starts from a fresh empty
        // list.
        this.materiales= new ArrayList<>();
        p.readTypedList(this.materiales, DespieceKitMaterial.CREATOR);
        this.tipo = p.readInt();
        this.stock = (Double)p.readValue(null);
        this.units = (Double)p.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(this.id);
        dest.writeString(this.codigo);
        dest.writeString(this.descripcion);
        dest.writeLong(this.id_parent);
        dest.writeLong(this.id_kit);
        dest.writeTypedList(this.materiales);
        dest.writeInt(this.tipo);
        dest.writeValue(this.stock);
        dest.writeValue(this.units);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DespieceKit> CREATOR = new Creator<DespieceKit>() {
        @Override
        public DespieceKit createFromParcel(Parcel in) {
            return new DespieceKit(in);
        }

        @Override
        public DespieceKit[] newArray(int size) {
            return new DespieceKit[size];
        }
    };

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public Long getId() {
        return id;
    }

    public long getIdKit(){
        return this.id_kit;
    }

    public long getIdParent() {
        return id_parent;
    }

    public ArrayList<DespieceKitMaterial> getMateriales() {
        return materiales;
    }

    public Double getStock(){ return this.stock; }

    public int getTipo() {
        return tipo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdKit(long id){
        this.id_kit = id;
    }
    public void setIdParent(long id_parent) {
        this.id_parent = id_parent;
    }

    public void setMateriales(ArrayList<DespieceKitMaterial> materiales) {
        this.materiales = materiales;
    }

    public void setStock(Double stock){ this.stock = stock; }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
