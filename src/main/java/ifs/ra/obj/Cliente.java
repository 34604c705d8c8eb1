/*
 * Holds one customer record as plain fields and moves it between Android components through
 * Parcel. writeToParcel and the private Parcel constructor must handle the same fields in the same
 * order, because a Parcel carries no field names. CREATOR is what the platform calls to rebuild an
 * instance. The lang and contact fields are public and have no accessors; the rest go through
 * getters and setters.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Cliente implements Parcelable {
	/**
	 * The platform calls this to unparcel; it delegates to the private constructor, so the read
	 * order lives in one place.
	 */
	public static final Parcelable.Creator<Cliente> CREATOR = new Parcelable.Creator<Cliente>() {
		public Cliente createFromParcel(Parcel in) {
			return new Cliente(in);
		}

		public Cliente[] newArray(int size) {
			return new Cliente[size];
		}
	};
	/**
	 * Every field starts with a non-null default, so an object built with the no-argument
	 * constructor parcels without error. id must stay non-null, because writeToParcel unboxes it
	 * with writeInt.
	 */
	private Integer id = 0;
	private String codigo = "";
	private String nombre = "";
	private String apellido1 = "";
	private String apellido2 = "";
	private String empresa = "";
	private String direccion = "";
	private String codigo_postal = "";
	private String poblacion = "";
	private String provincia = "";
	private String telefono = "";
	private String movil = "";
	private String mail = "";
	private String cif = "";
	/**
	 * Boxed, so it can hold null; writeValue keeps a null through a round trip.
	 */
	private Boolean baja = false;
	private String baja_fh = "";
	private String observaciones = "";
    public String lang = "";
    public short send_commercial = 0;
    /**
     * contact_method starts at 1 and the other short flags start at 0; a new object parcels with
     * these values unless the public fields are set directly.
     */
    public short contact_method = (short) 1;
    public short contact_method_mail = (short) 0;
    public short contact_method_sms = (short) 0;
    public short contact_method_telephone = (short) 0;
    public short contact_method_postal_mail = (short) 0;

	public Cliente() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
	 * field in one method but not the other shifts every later read and assigns wrong values.
	 */
	private Cliente(Parcel in) {
		super();
		this.id = in.readInt();
		this.codigo = in.readString();
		this.nombre = in.readString();
		this.apellido1 = in.readString();
		this.apellido2 = in.readString();
		this.empresa = in.readString();
		this.direccion = in.readString();
		this.codigo_postal = in.readString();
		this.poblacion = in.readString();
		this.provincia = in.readString();
		this.telefono = in.readString();
		this.movil = in.readString();
		this.mail = in.readString();
		this.cif = in.readString();
        this.lang = in.readString();
        // Each short travels as an int and is cast back; it was a short when written, so the cast
        // loses nothing.
        this.send_commercial = (short) in.readInt();
        this.contact_method = (short) in.readInt();
        this.contact_method_mail = (short) in.readInt();
        this.contact_method_sms = (short) in.readInt();
        this.contact_method_telephone = (short) in.readInt();
        this.contact_method_postal_mail = (short) in.readInt();
        // Read with the Boolean class loader to match the writeValue call; the result may be null.
        this.baja = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.baja_fh = in.readString();
        this.observaciones = in.readString();
	}

	/**
	 * Sets only the sixteen listed fields. observaciones, lang and the contact fields keep their
	 * declared defaults: empty strings, contact_method 1 and 0 for the other shorts. A null String
	 * argument still parcels, but a null id makes writeToParcel throw.
	 */
	public Cliente(Integer id, String codigo, String nombre, String apellido1,
			String apellido2, String empresa, String direccion,
			String codigo_postal, String poblacion, String provincia,
			String telefono, String movil, String mail, String cif, Boolean baja, String baja_fh) {
		super();
		this.id = id;
		this.codigo = codigo;
		this.nombre = nombre;
		this.apellido1 = apellido1;
		this.apellido2 = apellido2;
		this.empresa = empresa;
		this.direccion = direccion;
		this.codigo_postal = codigo_postal;
		this.poblacion = poblacion;
		this.provincia = provincia;
		this.telefono = telefono;
		this.movil = movil;
		this.mail = mail;
		this.cif = cif;
		this.baja = baja;
		this.baja_fh = baja_fh;
	}

	/**
	 * This field order is the wire format that the Parcel constructor reads back, so keep the two
	 * in step. flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.codigo);
		out.writeString(this.nombre);
		out.writeString(this.apellido1);
		out.writeString(this.apellido2);
		out.writeString(this.empresa);
		out.writeString(this.direccion);
		out.writeString(this.codigo_postal);
		out.writeString(this.poblacion);
		out.writeString(this.provincia);
		out.writeString(this.telefono);
		out.writeString(this.movil);
		out.writeString(this.mail);
		out.writeString(this.cif);
        out.writeString(this.lang);
        out.writeInt(this.send_commercial);
        out.writeInt(this.contact_method);
        out.writeInt(this.contact_method_mail);
        out.writeInt(this.contact_method_sms);
        out.writeInt(this.contact_method_telephone);
        out.writeInt(this.contact_method_postal_mail);
        // writeValue tags the value with its type, so a null baja is preserved; id above is
        // unboxed instead.
        out.writeValue(this.baja);
        out.writeString(this.baja_fh);
        out.writeString(this.observaciones);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getApellido1() {
		return apellido1;
	}

	public String getApellido2() {
		return apellido2;
	}

	public Boolean getBaja() {
		return baja;
	}

	public String getBaja_fh() {
		return baja_fh;
	}

	public String getNombre() {
		return nombre;
	}

	public String getCif() {
		return cif;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getCodigoPostal() {
		return codigo_postal;
	}

	public String getEmpresa() {
		return empresa;
	}

	public Integer getId() {
		return id;
	}

	public String getMail() {
		return mail;
	}

	public String getMovil() {
		return movil;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public String getPoblacion() {
		return poblacion;
	}

	public String getProvincia() {
		return provincia;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getdireccion() {
		return direccion;
	}

	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}

	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}

	public void setBaja(Boolean baja) {
		this.baja = baja;
	}

	public void setBaja_fh(String baja_fh) {
		this.baja_fh = baja_fh;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * Sets codigo_postal, which is read back through getCodigoPostal.
	 */
	public void setCp(String codigo_postal) {
		this.codigo_postal = codigo_postal;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public void setMovil(String movil) {
		this.movil = movil;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

}
