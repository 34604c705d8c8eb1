/*
 * Holds a record with an acceptance state, amounts, status, action type, source and two PartBase
 * lists, spareparts and labours. Only part of it is parcelled. writeToParcel and the private
 * Parcel constructor share one field order, and CREATOR builds instances through that constructor.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Campana implements Parcelable{
	private Boolean aceptada;
	private String campana;
	public String code;
	private String type;
	private String fecha_venta;
	private Double importe_final;
	private Double descuento;
	private int estado;
	private Integer id_rechazo;
	private Long id;
	public Integer action_type;
	public long ref_id;
	public short source;
	public ArrayList<PartBase> spareparts;
	public ArrayList<PartBase> labours;
	
	public Campana(){
		aceptada = false;
		estado = 0;
		id_rechazo=0;
		action_type = 0;
		source = 0;
		spareparts = new ArrayList<>();
		labours = new ArrayList<>();
	}
	
	/**
	 * True when either list has at least one element. A null list counts as empty.
	 */
	public boolean hasParts(){
		if ((labours != null) && (labours.size() > 0)) return true;
		if ((spareparts != null) && (spareparts.size() > 0)) return true;
		return false;
	}
	
	public Boolean getAceptada() {
		return aceptada;
	}
	public String getCampana() {
		return campana;
	}

	public Double getDescuento() {
		return descuento;
	}
	
	public int getEstado() {
		return estado;
	}

	public String getFechaVenta() {
		return fecha_venta;
	}

	public Long getId() {
		return id;
	}
	
	public Integer getIdRechazo() {
		return id_rechazo;
	}
	
	public Double getImporteFinal() {
		return importe_final;
	}
	
	public void setAceptada(Boolean d) {
		this.aceptada = d;	
	}
	
	public void setCampana(String c) {
		this.campana = c;	
	}
	
	public void setDescuento(Double d) {
		this.descuento = d;	
	}
	
	public void setEstado(int c) {
		this.estado = c;	
	}
	
	public void setFechaVenta(String d) {
		this.fecha_venta = d;	
	}
	
	public void setId(Long c) {
		this.id = c;	
	}
	
	public void setIdRechazo(Integer c) {
		this.id_rechazo = c;	
	}
	
	public void setImporteFinal(Double d) {
		this.importe_final = d;	
	}
	
	
	public static final Parcelable.Creator<Campana> CREATOR = new Parcelable.Creator<Campana>()
	{
	public Campana createFromParcel(Parcel p)
	{
	return new Campana(p);
	}
	public Campana[] newArray(int size)
	{
	return(new Campana[size]);
	}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    // Only id, campana, aceptada, action_type, ref_id, source, both lists, code and type are
	    // written. On the receiving side, estado, id_rechazo and action_type's neighbours keep the
	    // constructor defaults, and fecha_venta, importe_final and descuento stay null.
	    dest.writeLong(id);
	    dest.writeString(campana);
	    // writeValue tags the Boolean, so a null aceptada comes back as null.
	    dest.writeValue(aceptada);
	    dest.writeInt(action_type);
	    // ref_id is boxed to Long here and cast back from readValue on read.
	    dest.writeValue(ref_id);
	    dest.writeInt(source);
	    dest.writeTypedList(spareparts);
	    dest.writeTypedList(labours);
	    dest.writeString(code);
	    dest.writeString(type);
	}
	
	private Campana(Parcel in){
		// Fields start from the same defaults as the public constructor. The parcel then
		// overwrites only the fields it carries.
		aceptada = false;
		estado = 0;
		id_rechazo=0;
		action_type = 0;
		source = 0;
		spareparts = new ArrayList<>();
		labours = new ArrayList<>();
		id = in.readLong();
		campana = in.readString();
		aceptada = (Boolean)in.readValue(null);
		action_type = in.readInt();
		ref_id = (Long)in.readValue(null);
		// source is sent as an int and cast back to short.
		source = (short)in.readInt();
		in.readTypedList(spareparts, PartBase.CREATOR);
		in.readTypedList(labours, PartBase.CREATOR);
		code = in.readString();
		type = in.readString();
	}
	
	@Override
	public int describeContents() {
	return(0);
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType(){
		return this.type;
	}
	
}
