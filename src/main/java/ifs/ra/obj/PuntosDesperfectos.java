/*
 * Holds one point record tied to a reception, with a date, an integer type and x/y coordinates,
 * plus flags and free comments. It travels between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must walk the fields in exactly the same order.
 * The public setters and fields let callers fill the object after the empty constructor.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PuntosDesperfectos implements Parcelable {

	private Long		id;
	private Long		id_recepcion;
	private Date		fecha;
	private Integer		tipo;
	private Double		x;
	private Double		y;
	/**
	 * Set through setDeleted and carried through the parcel, so a copy sent to another component
	 * keeps the mark.
	 */
	private boolean 	deleted = false; 
	public String		comments = "";
	public boolean		hasMedia = false;
	public boolean		hasKits = false;
	public WFGT			wfgt = new WFGT();

	/**
	 * fromId is a primitive and defaults to 0, so a point that never had setFromId called parcels
	 * and reads back as 0.
	 */
	private long		fromId = 0;
	
	public PuntosDesperfectos() { }

	/****************************************************************************************************************************
	 ****************************************************************************************************************************
	 PARCELATION
	 ****************************************************************************************************************************
	 ****************************************************************************************************************************/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The nullable wrapper fields go through writeValue, which tags each value with its type
		// so nulls survive. Date uses writeSerializable, which also accepts null. The order must
		// match the constructor below field by field.
		dest.writeValue(this.id);
		dest.writeValue(this.id_recepcion);
		dest.writeSerializable(this.fecha);
		dest.writeValue(this.tipo);
		dest.writeValue(this.x);
		dest.writeValue(this.y);
		dest.writeValue(this.deleted);
		dest.writeString(this.comments);
		dest.writeValue(this.hasMedia);
		dest.writeValue(this.hasKits);
		// fromId is written last as a raw long. The reader must take it with readLong at the same
		// position.
		dest.writeLong(this.fromId);
	}

	private PuntosDesperfectos(Parcel in) {
		this.id = (Long) in.readValue(null);
		this.id_recepcion = (Long) in.readValue(null);
		this.fecha = (Date) in.readSerializable();
		this.tipo = (Integer) in.readValue(null);
		this.x = (Double) in.readValue(null);
		this.y = (Double) in.readValue(null);
		// The Boolean read back is unboxed into the primitive flag, and the same pattern is used
		// for hasMedia and hasKits.
		this.deleted = (boolean) in.readValue(null);
		this.comments = in.readString();
		this.hasMedia = (boolean) in.readValue(null);
		this.hasKits = (boolean) in.readValue(null);
		this.fromId = in.readLong();
	}

	public static final Parcelable.Creator<PuntosDesperfectos> CREATOR = new Parcelable.Creator<PuntosDesperfectos>() {
		public PuntosDesperfectos createFromParcel(Parcel source) {
			return new PuntosDesperfectos(source);
		}

		public PuntosDesperfectos[] newArray(int size) {
			return new PuntosDesperfectos[size];
		}
	};

	/****************************************************************************************************************************
	 ****************************************************************************************************************************
	 PUBLIC
	 ****************************************************************************************************************************
	 ****************************************************************************************************************************/
	public Long getId() {
		return this.id;
	}

	public boolean isDeleted() {
		return deleted;
	}


	public Long getIdRecepcion() {
		return this.id_recepcion;
	}

	public Date getFecha() {
		return this.fecha;
	}

	public Integer getTipo() {
		return this.tipo;
	}

	public Double getX() {
		return this.x;
	}

	public Double getY() {
		return this.y;
	}

	public long getFromId() {
		return this.fromId;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public void setID(Long id) {
		this.id = id;
	}


	public void setIdRecepcion(Long id_recepcion) {
		this.id_recepcion = id_recepcion;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public void setY(Double y) {
		this.y = y;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}
	
}
