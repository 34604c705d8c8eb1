/*
 * Carries one option with an id, a description, an int selection value, a values string and a
 * readonly flag, and passes it between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the five fields in the same order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class OpcionTextoLegal implements Parcelable {
	private Long id;
	private String descripcion;
	private int seleccionado;
	private String values;
	/**
	 * Public with no accessor. It is written with writeValue, so a null here survives the Parcel
	 * round trip.
	 */
	public Boolean readonly=false;
	
	public OpcionTextoLegal() {
		
	}
	
	private OpcionTextoLegal(Parcel in) {
		  // Order is very important!
		  this.id = in.readLong();
		  this.descripcion = in.readString();
		  this.seleccionado = in.readInt();
		  this.values = in.readString();
		  // readValue restores the Boolean written by writeValue, including null. The cast matches
		  // because writeToParcel always writes a Boolean here.
		  this.readonly = (Boolean) in.readValue(null);

	}
		
	public Long getId() {
		return id;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	public int getSeleccionado() {
		return seleccionado;
	}	
	
	public String getValues() {
		return values;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public void setSeleccionado(int seleccionado) {
		this.seleccionado = seleccionado;
	}
	
	public void setValues(String values){
		this.values=values;
	}
	
	@Override
	public int describeContents() {
		  return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		  // id is unboxed by writeLong, so it must be set before parcelling or a
		  // NullPointerException is thrown.
		  dest.writeLong(id); 
		  dest.writeString(descripcion);
		  dest.writeInt(seleccionado);
		  dest.writeString(values);
		  dest.writeValue(readonly);
		}
	 	 
	 public static final Parcelable.Creator<OpcionTextoLegal> CREATOR = new Parcelable.Creator<OpcionTextoLegal>() {
		 public OpcionTextoLegal createFromParcel(Parcel source) {
			 return new OpcionTextoLegal(source);
		 }

		 public OpcionTextoLegal[] newArray(int size) {
			 return new OpcionTextoLegal[size];
		 }
    };
	  	  
}
