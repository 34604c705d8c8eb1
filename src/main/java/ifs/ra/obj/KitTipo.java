/*
 * Holds a kit definition: codes, brand and model, short and long descriptions, list and offer
 * prices, discount and final amount, stock, photo data, tax settings and a list of DespieceKit
 * entries. Most members are plain accessors. The logic lies in the constructors, which all reset
 * the same defaults, and in Parcelable support. writeToParcel and the Parcel constructor exchange
 * only a subset of the fields in one fixed order, so a copy sent through a Parcel has every other
 * field at its default.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class KitTipo implements Parcelable {
	/**
	 * id has no initializer and stays null after the no-argument constructor. writeToParcel
	 * unboxes it with writeLong, so it must be set before the object is parceled, or a
	 * NullPointerException is thrown.
	 */
	private Long id;
	public Long wf_kit_id = 0L;
	private String codigo;
	private Long id_ra_ipv_detalle = 0L;
	private String marca;
	private String modelo;
	private String descorta;
	private Double pvp = 0.0;
	private Double pvpOferta = 0.0;
	private String tienefotos;
	private String idfoto_kits;
	private Double descuento = 0.0;
	private Double importe_final = 0.0;
	private String large_description;
	private Boolean modified = false;
	private String fecha_venta;
	private int estado = 0; //indica si está bloqueado o pendiente
	private Integer id_rechazo = 0;
	private Integer id_averia = 0;
	private Integer tipo_averia = 0;
	/**
	 * update has no initializer, but each constructor sets it to false.
	 */
	private Boolean update;
	private int unidades;
		public int getUnidades() { return this.unidades; }
		public void setUnidades(int newValue) { this.unidades = newValue; }
	/**
	 * importador is a primitive long, yet it travels through the Parcel as a boxed value via
	 * writeValue and readValue.
	 */
	private long importador;
		public long getImportador() { return this.importador; }
		public void setImportador(long newValue) { this.importador = newValue; }
	private int tipo;
		public int getTipo() { return this.tipo; }
		public void setTipo(int newValue) { this.tipo = newValue; }
	private int editable_price = 0;
		public int getEditablePrice() { return this.editable_price; }
		public void setEditablePrice(int newValue) { this.editable_price = newValue; }
	public ArrayList<DespieceKit> despieces;
		public ArrayList<DespieceKit> getDespieces() { return this.despieces; }
		public void setDespieces(ArrayList<DespieceKit> newValue) { this.despieces = newValue; }
	/**
	 * stock, op_price and ref_price start null and are not parceled, so code that unboxes their
	 * getters must handle null.
	 */
	private Double stock;
		public Double getStock() { return this.stock; }
		public void setStock(Double newValue) { this.stock = newValue; }
	private Double op_price;
		public Double getOpPrice() { return this.op_price; }
		public void setOpPrice(Double newValue) { this.op_price = newValue; }
	private Double ref_price;
		public Double getRefPrice() { return this.ref_price; }
		public void setRefPrice(Double newValue) { this.ref_price = newValue; }
	public int has_stock = 0;   //para saber si tiene stock o no
	public int from_file = 0;   //para saber si vienen desde los proporcionados por la api o archivo txt
	private Double tax_value = 0.0; //determina el valor en % del iva
		public Double getTax_value() { return this.tax_value; }
		public void setTax_value(Double newValue) { this.tax_value = newValue; }
	private int tax_has_spareparts = 0; //determina si se debe sumar el iva al kit de forma individual o no
		public int getTax_has_spareparts() { return this.tax_has_spareparts; }
		public void setTax_has_spareparts(int newValue) { this.tax_has_spareparts = newValue; }
	private int action_base_element = 0; //determina si añadir o no los componentes del kit 1- se añaden 0-no
		public int getAction_base_element() { return this.action_base_element; }
		public void setAction_base_element(int newValue) { this.action_base_element = newValue; }

	/**
	 * photos is created empty by each constructor but is not parceled, so a copy received through
	 * a Parcel always has an empty list.
	 */
	public ArrayList<String> photos;
		public ArrayList<String> getPhotos() { return this.photos; }
		public void setPhotos(ArrayList<String> newValue) { this.photos = newValue; }

    /**
     * Kit-level VAT type and rate, defaulting to 0L and 0.0; both are the last two values
     * parceled.
     */
    public Long vat_id = 0L;
        
    public Double vat_value = 0.0;

	/**
	 * Repeats the defaults the field initializers already set and creates the empty despieces and
	 * photos lists. id, codigo and the descriptive strings stay null.
	 */
	public KitTipo() {
		despieces = new ArrayList<DespieceKit>();
		photos = new ArrayList<String>();
        vat_id = 0L;
        vat_value = 0.0;
        wf_kit_id = 0L;
        id_ra_ipv_detalle = 0L;
        pvp = 0.0;
        pvpOferta = 0.0;
        descuento = 0.0;
        importe_final = 0.0;
        modified = false;
        estado = 0;
        id_rechazo = 0;
        id_averia = 0;
        tipo_averia = 0;
        editable_price = 0;
        data = "";
        has_stock = 0;
        from_file = 0;
        update = false;
        tax_value = 0.0;
        action_base_element = 0;
	}
	
	/**
	 * Applies the same defaults as the no-argument constructor, then stores id, codigo, marca,
	 * modelo, descorta, pvp, pvpOferta, tienefotos and idfoto_kits from the arguments. pvp and
	 * pvpOferta are zeroed first and then replaced.
	 */
	public KitTipo(Long id, String codigo, String marca, String modelo, String descorta, String large_description, Double pvp, Double pvpOferta, String tienefotos, String idfoto_kits){
		despieces = new ArrayList<DespieceKit>();
		photos = new ArrayList<String>();

        vat_id = 0L;
        vat_value = 0.0;

        wf_kit_id = 0L;
        id_ra_ipv_detalle = 0L;
        this.pvp = 0.0;
        this.pvpOferta = 0.0;
        descuento = 0.0;
        importe_final = 0.0;
        modified = false;
        estado = 0;
        id_rechazo = 0;
        id_averia = 0;
        tipo_averia = 0;
        editable_price = 0;
        data = "";
        has_stock = 0;
        from_file = 0;
        update = false;
        tax_value = 0.0;
        action_base_element = 0;

		this.id = id;
	    this.codigo = codigo;
	    this.marca = marca;
	    this.modelo = modelo;
	    this.descorta = descorta;	    
	    this.pvp = pvp;
	    this.pvpOferta = pvpOferta;
	    this.tienefotos = tienefotos;
		this.idfoto_kits= idfoto_kits;
	}
	
	/**
	 * Resets every default first, so fields absent from the stream (marca, modelo, tienefotos,
	 * stock, photos, estado and others) end at their initial values. It then reads the parceled
	 * fields in writeToParcel's order.
	 */
	private KitTipo(Parcel in) {
		despieces = new ArrayList<DespieceKit>();
		photos = new ArrayList<String>();

        vat_id = 0L;
        vat_value = 0.0;

        wf_kit_id = 0L;
        id_ra_ipv_detalle = 0L;
        pvp = 0.0;
        pvpOferta = 0.0;
        descuento = 0.0;
        importe_final = 0.0;
        modified = false;
        estado = 0;
        id_rechazo = 0;
        id_averia = 0;
        tipo_averia = 0;
        editable_price = 0;
        data = "";
        has_stock = 0;
        from_file = 0;
        update = false;
        tax_value = 0.0;
        action_base_element = 0;

		this.id = in.readLong();
	    this.codigo = in.readString();
	    this.descorta = in.readString();
	    this.large_description = in.readString();
	    // Assigns a fresh list and fills it in one step, because readTypedList needs an existing
	    // list to fill.
	    in.readTypedList(this.despieces = new ArrayList<DespieceKit>(), DespieceKit.CREATOR);
	    this.unidades = in.readInt();
	    // Matches writeValue on the write side; the returned Long is unboxed into the primitive
	    // importador.
	    this.importador = (Long) in.readValue(null);
	    this.editable_price = in.readInt();
        this.wf_kit_id = in.readLong();
        this.descuento = in.readDouble();
        this.pvpOferta = in.readDouble();
        this.pvp = in.readDouble();
        this.importe_final = in.readDouble();
        // econ and data are declared at the end of the class but travel here, between
        // importe_final and from_file.
        this.econ = in.readInt();
        this.data = in.readString();
        this.from_file = in.readInt();
        this.tax_value = in.readDouble();

        this.tax_has_spareparts = in.readInt();
		this.action_base_element = in.readInt();

        this.vat_id = in.readLong();
        this.vat_value = in.readDouble();
	}
	
	/**
	 * Returns true for any non-empty string. A null tienefotos, which is the case for objects
	 * built by the no-argument or Parcel constructor, returns false.
	 */
	public Boolean gettienefotos() {
		return (tienefotos == null || tienefotos.compareTo("")==0?false:true);
	}
	
	/**
	 * Android uses this to rebuild kits, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<KitTipo> CREATOR
		= new Parcelable.Creator<KitTipo>() {
		
			@Override
			public KitTipo createFromParcel(Parcel source) {
				return new KitTipo(source);
			}

		@Override
		public KitTipo[] newArray(int size) {
			return new KitTipo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order here must match the Parcel constructor exactly; a field added to the stream needs its
	 * matching read at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
	    dest.writeString(this.codigo);
	    dest.writeString(this.descorta);
	    dest.writeString(this.large_description);
	    dest.writeTypedList(this.despieces);
	    dest.writeInt(this.unidades);
	    // writeValue boxes the primitive long, so the reader casts the result back to Long.
	    dest.writeValue(this.importador);
	    dest.writeInt(this.editable_price);
        dest.writeLong(this.wf_kit_id);
        dest.writeDouble(this.descuento);
        dest.writeDouble(this.pvpOferta);
        dest.writeDouble(this.pvp);
        dest.writeDouble(this.importe_final);
        dest.writeInt(this.econ);
        dest.writeString(this.data);
        dest.writeInt(this.from_file);
        dest.writeDouble(this.tax_value);

        dest.writeInt(this.tax_has_spareparts);
		dest.writeInt(this.action_base_element);

        dest.writeLong(this.vat_id);
        dest.writeDouble(this.vat_value);
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long newID) {
		this.id = newID;
	}

	public String getCodigo() {
		return this.codigo;
	}

	public void setCodigo(String newValue) {
		this.codigo = newValue;
	}
    
	public String getMarca() {
		return this.marca;
	}

	public void setMarca(String newValue) {
		this.marca = newValue;
	}

	public String getModelo() {
		return this.modelo;
	}

	public void setModelo(String newValue) {
		this.modelo = newValue;
	}
	
	public String getDescorta() {
		return this.descorta ;
	}

	public void setDescorta(String newValue) {
		this.descorta = newValue;
	}
	
	public Double getPvp() {
		return this.pvp;
	}

	public void setPvp(Double newValue) {
		this.pvp = newValue;
	}

	public Double getPvpOferta() {
		return this.pvpOferta;
	}

	public void setPvpOferta(Double newValue) {
		this.pvpOferta = newValue;
	}
	
	public String getidfoto_kits() {
		return this.idfoto_kits;
	}

	public void setidfoto_kits(String newValue) {
		this.idfoto_kits = newValue;
	}
	
	public Long getId_ra_ipv_detalle() {
		return this.id_ra_ipv_detalle;
	}
	
	public void setId_ra_ipv_detalle(Long newValue) {
		this.id_ra_ipv_detalle = newValue;
	}
	
	public Double getDescuento() {
		return this.descuento;
	}
	
	public void setDescuento(Double newValue) {
		this.descuento = newValue;
	}
	
	public Double getImporteFinal() {
		return this.importe_final;
	}
	
	public void setImporteFinal(Double newValue) {
		this.importe_final = newValue;
	}
	
	public String getLargeDescription() {
		return this.large_description;
	}
	
	public void setLargeDescription(String newValue) {
		this.large_description = newValue;
	}
	
	/**
	 * modified is not parceled, so a received copy reports false.
	 */
	public Boolean getModified() {
		return this.modified;
	}
	
	public void setModified(Boolean newValue) {
		this.modified = newValue;
	}

    /**
     * fecha_venta, estado, id_rechazo, id_averia and tipo_averia are not parceled, so a received
     * copy has null or 0 in them.
     */
    public String getFechaVenta() { return this.fecha_venta; }
    
    public void setFechaVenta(String newValue) { this.fecha_venta = newValue; }

    public int getEstado() { return this.estado; }
    
    public void setEstado(int newValue) { this.estado = newValue; }

    public Integer getIdRechazo() { return this.id_rechazo; }
    
    public void setIdRechazo(Integer newValue) { this.id_rechazo = newValue; }

	public Integer getTipoAveria() { return this.tipo_averia; }
	
	public void setTipoAveria(Integer newValue) { this.tipo_averia = newValue; }
	
	public Integer getIdAveria() { return this.id_averia; }
	
	public void setIdAveria(Integer newValue) { this.id_averia = newValue; }

	/**
	 * update is not parceled, so a received copy reports false.
	 */
	public Boolean getUpdate() { return this.update; }
	
	public void setUpdate(Boolean newValue) { this.update = newValue; }

	/**
	 * Field initializers run before any constructor body, wherever they are declared, so econ and
	 * data are already set when the constructors assign them again.
	 */
	public int econ = 0; //indica si se ha cambiado el precio o no
	public String data = ""; //almacena el importe proporcionado por el usuario

}
