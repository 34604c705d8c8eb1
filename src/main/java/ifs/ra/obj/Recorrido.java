/*
 * Records one run, with start and end kilometre readings, start and end times, a probador id and
 * name, a source code, a keyname and comments. It is passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor share one fixed field order.
 * Getters and setters give plain access to each field, and either the empty constructor plus
 * setters or the full constructor can build an instance.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Recorrido implements Parcelable {
	private long   id;
	private double kmsalida;
	private double kmllegada;
	private Date   horasalida;
	private Date   horallegada;
	private String probador;
	private String nombreProbador;
	private int    source;
	private String keyname;
	private String comentarios;


	public Recorrido() {}

	/**
	 * The parameter order is not the field order: keyname comes before nombreProbador, and source
	 * sits between them and comentarios. Positional calls must follow this signature, or two
	 * String arguments can silently swap.
	 */
	public Recorrido(long id, double kmsalida, double kmllegada, Date horasalida, Date horallegada, String probador, String keyname, String nombreProbador, int source, String comentarios) {
		this.id = id;
		this.kmsalida = kmsalida;
		this.kmllegada = kmllegada;
		this.horasalida = horasalida;
		this.horallegada = horallegada;
		this.probador = probador;
		this.source = source;
		this.nombreProbador = nombreProbador;
		this.keyname = keyname;
		this.comentarios = comentarios;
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
		// The layout is id, both kilometre values, both dates, probador, nombreProbador, source,
		// keyname, comentarios. The private constructor reads exactly this sequence, so reordering
		// one side alone shifts every later value.
		dest.writeLong(this.id);
		dest.writeDouble(this.kmsalida);
		dest.writeDouble(this.kmllegada);
		// Dates go through writeSerializable, which accepts null, so a run with no arrival time
		// yet parcels and returns with horallegada still null.
		dest.writeSerializable(this.horasalida);
		dest.writeSerializable(this.horallegada);
		dest.writeString(this.probador);
		dest.writeString(this.nombreProbador);
		// source is a primitive int and is read back with readInt, so it is never null and
		// defaults to 0 when not set.
		dest.writeInt(this.source);
		dest.writeString(this.keyname);
		dest.writeString(this.comentarios);
	}

	private Recorrido(Parcel in) {
		this.id = in.readLong();
		this.kmsalida = in.readDouble();
		this.kmllegada = in.readDouble();
		// readSerializable returns the Date object that was written, or null, and the cast
		// restores the field type.
		this.horasalida = (Date) in.readSerializable();
		this.horallegada = (Date) in.readSerializable();
		this.probador = in.readString();
		this.nombreProbador = in.readString();
		this.source = in.readInt();
		this.keyname = in.readString();
		this.comentarios = in.readString();
	}

	/**
	 * The platform uses this creator to rebuild instances and arrays when a Recorrido is read from
	 * an Intent or Bundle.
	 */
	public static final Creator<Recorrido> CREATOR = new Parcelable.Creator<Recorrido>() {
		public Recorrido createFromParcel(Parcel source) {
			return new Recorrido(source);
		}

		public Recorrido[] newArray(int size) {
			return new Recorrido[size];
		}
	};

	/****************************************************************************************************************************
	 ****************************************************************************************************************************
	 PUBLIC
	 ****************************************************************************************************************************
	 ****************************************************************************************************************************/
	public String getComentarios() {
		return comentarios;
	}

	public Date getHoraLlegada() {
		return horallegada;
	}
	public Date getHoraSalida() {
		return horasalida;
	}
	public long getId() {
		return id;
	}
	public String getKeyname() {
		return keyname;
	}
	public double getKmLlegada() {
		return kmllegada;
	}
	public double getKmSalida() {
		return kmsalida;
	}
	public String getNombreProbador() {
		return nombreProbador;
	}

	public String getProbador() {
		return probador;
	}

	public int getSource() {
		return source;
	}

	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}

	public void setHoraLlegada(Date horallegada) {
		this.horallegada = horallegada;
	}

	public void setHoraSalida(Date horasalida) {
		this.horasalida = horasalida;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setKeyname(String keyname) {
		this.keyname = keyname;
	}

	public void setKmLlegada(double kmllegada) {
		this.kmllegada = kmllegada;
	}

	public void setKmSalida(double kmsalida) {
		this.kmsalida = kmsalida;
	}

	public void setNombreProbador(String nombreProbador) {
		this.nombreProbador = nombreProbador;
	}

	public void setProbador(String probador) {
		this.probador = probador;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
