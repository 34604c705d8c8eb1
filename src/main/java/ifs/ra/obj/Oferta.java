/*
 * Holds one offer line in memory, carries it between Android components as a Parcelable, and
 * reaches the local database through DB_Recep for insert, existence check and update. The getters
 * and setters expose the fields directly. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order, because a Parcel stores values by position and not by
 * name. The three database methods each open their own DB_Recep, make one call and close it. They
 * use only their arguments and none of this object's fields, so they work the same on any
 * instance.
 */
package ifs.ra.obj;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.db.DB_Recep;

import java.util.ArrayList;

public class Oferta implements Parcelable {
	private Long id;
	private String codigo;
	private String descripcionc;
	private String fecultimaactu;
	/**
	 * Starts at 0 rather than null because writeToParcel unboxes it with writeInt, and a null
	 * there would throw a NullPointerException.
	 */
	private Integer id_oferta = 0;
	private int unidades = 0;	
	
	private long importador;

	private Double pvp = 0.0;
	private Double pvpOferta = 0.0;	
	/**
	 * Not written to the Parcel, so a copy rebuilt by CREATOR has null here.
	 */
	private Boolean tienefotos;	
	private String idfoto_oferta;
	/**
	 * Not written to the Parcel, so a rebuilt copy always starts with false.
	 */
	private Boolean modified = false;
	private int estado = 0;
	private Double descuento = 0.0;
	private Double importe_final = 0.0;
	private String fecha_venta;
	private Integer id_rechazo = 0;
	private Integer id_averia = 0;
	private Integer tipo_averia = 0;
	/**
	 * Public and written to the Parcel, unlike the public-less flags above, so it survives the
	 * trip through CREATOR.
	 */
	public Integer wf_offer_id = 0;

	public Long vat_id = 0L;
	public Double vat_value = 0.0;


	/**
	 * Not written to the Parcel, so a copy rebuilt by CREATOR starts with a new empty list.
	 */
	private ArrayList<String> photos = new ArrayList<String>();

	public Oferta() {
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. Inserting a field in only one of the two
	 * methods shifts every later value into the wrong field, for example a long read where a
	 * double was written.
	 */
	private Oferta(Parcel in) {
		  // Order is very important!
		  this.id = in.readLong();
		  this.codigo = in.readString();
		  this.descripcionc = in.readString();
		  this.fecultimaactu = in.readString();
		  this.id_oferta = in.readInt();
		  this.unidades = in.readInt();
		  this.importador = in.readLong();
		  this.pvp = in.readDouble();
		  this.pvpOferta = in.readDouble();
		  this.estado = in.readInt();
		  this.descuento = in.readDouble();
		  this.importe_final = in.readDouble();
		  this.fecha_venta = in.readString();
		  this.id_rechazo  = in.readInt();
		  this.id_averia = in.readInt();
		  this.tipo_averia = in.readInt();
		  this.wf_offer_id = in.readInt();
		  this.vat_id = in.readLong();
		  this.vat_value = in.readDouble();

	}	
	
	/**
	 * This is the only way to set tienefotos and idfoto_oferta, since neither has a setter.
	 */
	public Oferta(Long id, String codigo, String descripcionc, String fecha_venta, Double precio, Boolean tienefotos, String idfoto_oferta, String fecultimaactu, Integer id_averia) {
		this.id = id;
		this.codigo = codigo;
		this.descripcionc = descripcionc;
		this.fecultimaactu = fecultimaactu;
		this.pvp = precio;		
		this.tienefotos = tienefotos;
		this.idfoto_oferta = idfoto_oferta;
		this.id_oferta = id_averia;
	}
	
	public String getcodigo() {
		return codigo;
	}
	
	public Long getId() {
		return id;
	}
	
	public int getUnidades() {
		return unidades;
	}
	
	public Integer getIdOferta() {
		return this.id_oferta;
	}

	
	public long getImportador() {
		return this.importador;
	}
	
	public String getDescripcionC() {
		return descripcionc;
	}
	
	public String getFecultimaactu() {
		return fecultimaactu;
	}
	
	public Double getPvp() {
		return pvp;
	}
	
	public Double getPvpOferta() {
		return pvpOferta;
	}
	
	public	Boolean getTieneFotos() {
		return tienefotos;
	}

	public	Boolean getModified() { return modified; }
	
	public	String getIdFotoOferta() {
		return idfoto_oferta;
	}
	public	int getEstado() {return estado;	}

	public	Double getDescuento() {return descuento;	}
	public	Double getImporteFinal() {return importe_final;	}

	public	String getFechaVenta() {return fecha_venta;	}

	public	Integer getIdRechazo() {return id_rechazo;	}

	public	Integer getIdAveria() {return id_averia;	}

	public	Integer getTipoAveria() {return tipo_averia;	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setIdOferta(Integer id_oferta) {
		this.id_oferta = id_oferta;
	}
	
	public void setImportador(long id) {
		this.importador = id;
	}
	
	public void setUnidades(int unidades) {
		this.unidades = unidades;
	}
	
	public void setDescripcionC(String descripcion) {
		this.descripcionc = descripcion;
	}

    public void setPvp(Double pvp) {
        this.pvp = pvp;
    }
	
	public void setPvpOferta(Double pvp) { this.pvpOferta = pvp; }

	public void setModified(Boolean modified) {this.modified = modified; }
	public void setEstado(int estado) {
		this.estado = estado;
	}
	public void setDescuento(Double descuento) {
		this.descuento = descuento;
	}
	public void setImporteFinal(Double importe_final) {
		this.importe_final = importe_final;
	}
	public void setFechaVenta(String fecha_venta) {
		this.fecha_venta = fecha_venta;
	}
	public void setIdRechazo(Integer factura_tipo_rechazo_id) {this.id_rechazo = factura_tipo_rechazo_id; }
	public void setIdAveria(Integer factura_averia_id) {this.id_averia = factura_averia_id; }
	public void setTipoAveria(Integer factura_tipo_averia_id) {this.tipo_averia = factura_tipo_averia_id; }

	@Override
	public int describeContents() {
		  return 0;
	}

	/**
	 * Boxed fields written with writeInt, writeLong or writeDouble are unboxed. That means id,
	 * pvp, pvpOferta, descuento, importe_final, id_oferta, id_rechazo, id_averia, tipo_averia,
	 * wf_offer_id, vat_id and vat_value must be non-null here, or a NullPointerException is
	 * thrown. The strings may be null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeLong(id); 
		 dest.writeString(codigo);
		 dest.writeString(descripcionc);
		 dest.writeString(fecultimaactu);
		 dest.writeInt(id_oferta);
		 dest.writeInt(unidades);
		 dest.writeLong(importador);
		 dest.writeDouble(pvp);
		 dest.writeDouble(pvpOferta);
		 dest.writeInt(estado);
		 dest.writeDouble(descuento);
		 dest.writeDouble(importe_final);
		 dest.writeString(fecha_venta);
		 dest.writeInt(id_rechazo);
		 dest.writeInt(id_averia);
		 dest.writeInt(tipo_averia);
		 dest.writeInt(wf_offer_id);
		 dest.writeLong(vat_id);
		 dest.writeDouble(vat_value);
	}
	 	 
	 /**
	  * Android uses this to rebuild an Oferta from a Parcel through the private constructor, and
	  * to allocate typed arrays of the given size.
	  */
	 public static final Creator<Oferta> CREATOR = new Creator<Oferta>() {
		 public Oferta createFromParcel(Parcel source) {
			 return new Oferta(source);
		 }

		 public Oferta[] newArray(int size) {
			 return new Oferta[size];
		 }
    };

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	/**
	 * Opens a DB_Recep on the given Context, inserts one row and closes the database again. It
	 * returns the new row id as text.
	 */
	public String insert(Integer factura_id, Integer recepcion_id, String referencia,String descripcion, String fecha_actualizacion, Double precio, String fecha_pedido, String foto, Integer id_external, String fecha_venta, Integer factura_averia_id, Double descuento, Integer factura_tipo_rechazo_id ,Context con){
        DB_Recep db = new DB_Recep(con);

        try {
			// If opening throws, the stack trace is printed and the insert is still attempted on
			// the unopened database.
			db.abrir();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The arguments follow insertOferta's order, which differs from this method's: fecha_venta
		// goes before foto, and fecha_pedido goes after id_external.
		Long id = db.insertOferta(factura_id, recepcion_id, referencia,descripcion, fecha_actualizacion, precio, fecha_venta, foto, id_external,fecha_pedido, factura_averia_id, descuento, factura_tipo_rechazo_id);

        db.cerrar();

        // The Long is boxed, so String.valueOf picks the Object overload and a null id gives the
        // text "null".
        return String.valueOf(id);
	}


    /**
     * Returns true when a row exists with the given ID and ID_RA_RECEPCION. The values are joined
     * into the SQL text, so a null Integer becomes the word null in the query.
     */
    public Boolean exists(Integer id, Integer factura_id,Context con ){
        DB_Recep db = new DB_Recep(con);
        String sql = "Select ID from RA_OFERTA where ID = "+id+" AND ID_RA_RECEPCION="+factura_id;
        try {
            db.abrir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cursor c = db.Select(sql);

        // On an empty cursor moveToFirst fails and isAfterLast is true, so the result is false.
        // With at least one matching row the result is true.
        c.moveToFirst();

        boolean afterLast = !c.isAfterLast();

        db.cerrar();

        return afterLast;
    }


    /**
     * Opens its own DB_Recep, passes the three values to updateOferta and closes the database. It
     * changes nothing on this object.
     */
    public void update(Long id, String foto, Integer id_external, Context con) {
        DB_Recep db = new DB_Recep(con);

		try {
			db.abrir();
		} catch (Exception e) {
			e.printStackTrace();
		}

		db.updateOferta(id, foto, id_external);

        db.cerrar();
	}

}
