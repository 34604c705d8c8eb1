/*
 * Holds one material of a kit, with its id, code, description, parent id, type, stock and units,
 * and carries it through an Android Parcel. DespieceKit rebuilds its material list from a Parcel
 * through this class's CREATOR.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class DespieceKitMaterial implements Parcelable{
    private Integer id;
    private String codigo,descripcion;
    /**
     * id_kit is not parcelled. It can be set and read locally, but a copy rebuilt from a Parcel
     * has id_kit 0.
     */
    private long id_parent,id_kit;
    private int tipo=0;
    private Double stock;
    /**
     * units is public with no getter or setter, and starts at 0.0.
     */
    public Double units=0.0;

    public DespieceKitMaterial() {
    }

    /**
     * Reads in the order writeToParcel writes: id, codigo, descripcion, id_parent, tipo, stock,
     * units.
     */
    private DespieceKitMaterial(Parcel p){
        this.id = p.readInt();
        this.codigo = p.readString();
        this.descripcion = p.readString();
        this.id_parent = p.readLong();
        this.tipo = p.readInt();
        this.stock = (Double)p.readValue(null);
        this.units = (Double)p.readValue(null);
    }

    /**
     * id is a boxed Integer unboxed by writeInt, so it must be set before parcelling. stock and
     * units use writeValue and may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.id);
        dest.writeString(this.codigo);
        dest.writeString(this.descripcion);
        dest.writeLong(this.id_parent);
        dest.writeInt(this.tipo);
        dest.writeValue(this.stock);
        dest.writeValue(this.units);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DespieceKitMaterial> CREATOR = new Creator<DespieceKitMaterial>() {
        @Override
        public DespieceKitMaterial createFromParcel(Parcel in) {
            return new DespieceKitMaterial(in);
        }

        @Override
        public DespieceKitMaterial[] newArray(int size) {
            return new DespieceKitMaterial[size];
        }
    };

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public Integer getId() {
        return id;
    }
    public long getIdKit(){
        return this.id_kit;
    }
    public long getIdParent() {
        return id_parent;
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

    public void setId(Integer id) {
        this.id = id;
    }
    public void setIdKit(long id){
        this.id_kit = id;
    }
    public void setIdParent(long id_parent) {
        this.id_parent = id_parent;
    }

    public void setStock(Double stock){
        this.stock = stock;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
