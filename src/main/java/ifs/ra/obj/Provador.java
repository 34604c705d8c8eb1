/*
 * Carries one record of an id, a name, a baja flag and a baja_fh text between Android components
 * as a Parcelable. Its fields can be set only through the constructor or the parcel, and its
 * getters only read them.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Provador implements Parcelable {
	private Long		id;
	private String		nombre;
	private Boolean		baja;
	private String		baja_fh;

	public Provador(Long id,String nombre,Boolean baja,String baja_fh) {
		this.id = id;
		this.nombre = nombre;
		this.baja = baja;
		this.baja_fh = baja_fh;
	}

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
		// The write order here is the parcel layout. The private Parcel constructor reads the same
		// four values in the same order, so any field added or moved must change in both places.
		dest.writeLong(this.id);
		dest.writeString(this.nombre);
		// writeValue stores a type tag with the value, so a null baja comes back as null.
		dest.writeValue(this.baja);
		dest.writeString(this.baja_fh);
	}

	private Provador(Parcel in) {
		this.id = in.readLong();
		this.nombre = in.readString();
		// readValue with a null loader is enough for a Boolean, which the platform decodes without
		// a class loader.
		this.baja = (Boolean) in.readValue(null);
		this.baja_fh = in.readString();
	}

	public static final Parcelable.Creator<Provador> CREATOR = new Parcelable.Creator<Provador>() {
		public Provador createFromParcel(Parcel source) {
			return new Provador(source);
		}

		public Provador[] newArray(int size) {
			return new Provador[size];
		}
	};


	public Long getId() {
		return this.id;
	}

	public Boolean getbaja() {
		return this.baja;
	}

	public String getbaja_fh() {
		return this.baja_fh;
	}

	public String getnombre() {
		return this.nombre;
	}
}
