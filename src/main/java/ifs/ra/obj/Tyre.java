/*
 * Describes one tyre line: catalogue data (reference, brand, size figures, load and speed index,
 * EPREL code), pricing (price, discount, final amount, tax and VAT), units and stock, rejection
 * and offer data, and an optional related action. The no-argument constructor sets zero defaults
 * for the boxed fields that writeToParcel sends with primitive writers, so a fresh tyre can be
 * parceled once its id is set. Optional boxed values go out through writeValue so nulls survive,
 * and the private Parcel constructor reads everything back in the same order. The modified flag is
 * never parceled and restarts as false.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Tyre implements Parcelable {
	private Long id;				// Identificador del Neumático -------------------------------
	private String reference;		// Referencia del Neumático (código)
	private String brand;		    // Marca del Neumático
	private Integer gamma;			// Gamma del Neumático
	private Integer width;			// Ancho del Neumático
	private Integer aspect_ratio;	// Altura del Neumático
	private Integer diameter;		// Diámetro del Neumático
	private Integer load_index;		// Índice de carga del Neumático
	private String speed_rating;	// Índice de velocidad del Neumático
	private String comercial_name;	// Nombre comercial del Neumático
	private Double price;			// Precio del Neumático
	private int units;				// Unidades a comprar del Neumático --------------------------
	/**
	 * Numeric status with no interpretation in this class; parceled as an int right after units.
	 */
	private int status;
	private Double discount;		// Descuento aplicado al Neumático
	private Double final_amount;	// Cantidad final del Neumático
	private Double tax_value;  	 	// Tax del Neumático
	public Long vat_id; 			// id vat base
	public Double vat_value; 		// value vat
	private String sale_date;		// Fecha de venta de los neumáticos --------------------------------
	private Integer id_rejection;	// Identificador del motivo de rechazo
	private Double offer_price;		// Precio ofertado al importador
	private Double stock;			// Stock del Neumático
	private Boolean modified;       // true si el neumático ha sido modificado y aún no se ha grabado en base de datos
	private long importer_id;		// Almacena el ID del importador
	private Integer action_id;  	// Identificador de la acción que se realizó sobre el neumático (optional)
	private Integer action_type;  	// Tipo de acción que se realizó sobre el neumático (optional)
	public Integer wf_tyre_id;  	// Identificador del neumático de la acción (optional)
	private Integer eprel;			// Código Eprel del neumatic
	private int action_base_element;		//Si es baseElement o dropInElement es sin calcular

	public int stock_wyz;			// Si se tiene que restar el stock o no

	//---------------------------------------------------------------------------------------------------------------------
	// CREATE
	//---------------------------------------------------------------------------------------------------------------------
	public Tyre() {
		// These zeros are required for parceling. id_rejection, action_id, action_type, wf_tyre_id
		// and eprel are Integer but written with writeInt, and tax_value, vat_id and vat_value are
		// boxed but written with writeDouble or writeLong. A null in any of them would fail
		// unboxing in writeToParcel.
		this.id_rejection = 0;
		this.modified = false;
		// stock stays null until set and is written with writeValue, so a missing stock figure
		// stays distinct from a stock of 0.0 across a Parcel.
		this.stock = null;
		this.action_id = 0;
		this.action_type=0;
		this.wf_tyre_id =0;
		this.eprel=0;
		this.action_base_element = 0;
		this.tax_value = 0.0;
		this.vat_id = 0L;
		this.vat_value = 0.0;
		this.stock_wyz = 0;
	}
	//---------------------------------------------------------------------------------------------------------------------
	// GETTERS
	//---------------------------------------------------------------------------------------------------------------------
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public Integer getGamma() {
		return gamma;
	}
	public void setGamma(Integer gamma) {
		this.gamma = gamma;
	}
	public Integer getWidth() {
		return width;
	}
	public void setWidth(Integer width) {
		this.width = width;
	}
	public Integer getAspectRatio() {
		return aspect_ratio;
	}
	public void setAspectRatio(Integer aspectRatio) {
		this.aspect_ratio = aspectRatio;
	}
	public Integer getDiameter() {
		return diameter;
	}
	public void setDiameter(Integer diameter) {
		this.diameter = diameter;
	}
	public Integer getLoadIndex() {
		return load_index;
	}
	public void setLoadIndex(Integer loadIndex) {
		this.load_index = loadIndex;
	}
	public String getSpeedRating() {
		return speed_rating;
	}
	public void setSpeedRating(String speedRating) {
		this.speed_rating = speedRating;
	}
	public String getComercialName() {
		return comercial_name;
	}
	public void setComercialName(String comercialName) {
		this.comercial_name = comercialName;
	}
	public Double getPrice() {
		return price;
	}
	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getDiscount() {
		return discount;
	}
	
	public void setDiscount(Double discount) {
		this.discount = discount;
	}
	public int getUnits() {
		return units;
	}
	
	public void setUnits(int units) {
		this.units = units;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
		
	public Double getFinalAmount() {
		return final_amount;
	}
	
	public void setFinalAmount(Double final_amount) {
		this.final_amount = final_amount;
	}
	
	public String getSaleDate() {
		return sale_date;
	}
	
	public void setSaleDate(String saleDate) {
		this.sale_date = saleDate;
	}
	
	public Integer getIdRejection() {
		return id_rejection;
	}
	
	public void setIdRejection(Integer id_rejection) {
		this.id_rejection = id_rejection;
	}
	
	public Double getOfferPrice() {
		return offer_price;
	}
	
	public void setOfferPrice(Double offer_price) {
		this.offer_price = offer_price;
	}
	
	public Double getStock() {
		return this.stock;
	}

	/**
	 * Stores the argument as given, including null, which getStock then returns unchanged.
	 */
	public void setStock(Double stock) {
		if (stock == null) {
			this.stock = null;
		} else {
			this.stock = stock;
		}
	}

	public Boolean getModified() {
		return modified;
	}

	public void setModified(Boolean modified) {
		this.modified = modified;
	}
	public long getImporterId() {
		return importer_id;
	}
	public void setImporterId(long importerId) {
		this.importer_id = importerId;
	}
	public Integer getActionId() {
		return action_id;
	}

	public void setActionId(Integer action_id) {
		this.action_id = action_id;
	}

	public Integer getActionType() {
		return action_type;
	}

	public void setActionType(Integer action_type) {
		this.action_type = action_type;
	}
	public Integer getEprel() { return eprel; }
	public void setEprel(Integer eprel) { this.eprel = eprel; }
	public int getAction_base_element() {	return action_base_element;	}
	public void setAction_base_element(int action_base_element) {	this.action_base_element = action_base_element;	}
	public Double getTax_value() {
		return tax_value;
	}
	public void setTax_value(Double tax_value) {
		this.tax_value = tax_value;
	}

	//---------------------------------------------------------------------------------------------------------------------
	// Para PARCELABLE
	//---------------------------------------------------------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id is written with writeLong, so it must be non-null here; a tyre from the no-argument
		// constructor needs setId first.
		dest.writeLong(this.id);
		dest.writeString(this.reference);
		dest.writeString(this.brand);
		// writeValue tags each value with its type, so a null gamma or price comes back as null,
		// and a width of 205 comes back as Integer 205.
		dest.writeValue(this.gamma);
		dest.writeValue(this.width);
		dest.writeValue(this.aspect_ratio);
		dest.writeValue(this.diameter);
		dest.writeValue(this.load_index);
		dest.writeString(this.speed_rating);
		dest.writeString(this.comercial_name);
		dest.writeValue(this.price);
		dest.writeInt(this.units);
		dest.writeInt(this.status);
		dest.writeValue(this.discount);
		dest.writeValue(this.final_amount);
		dest.writeString(this.sale_date);
		dest.writeInt(this.id_rejection);
		dest.writeValue(this.offer_price);
		dest.writeValue(this.stock);
		// importer_id is a primitive long but goes out through writeValue as a boxed Long,
		// matching the (Long) cast on the read side; changing only one side breaks the read.
		dest.writeValue(this.importer_id);
		dest.writeInt(this.action_id);
		dest.writeInt(this.action_type);
		dest.writeInt(this.wf_tyre_id);
		dest.writeInt(this.eprel);
		dest.writeInt(this.action_base_element);
		// New fields belong at the end of both this method and the Parcel constructor, so the two
		// keep the same order.
		dest.writeDouble(tax_value);
		dest.writeLong(vat_id);
		dest.writeDouble(vat_value);
		dest.writeInt(stock_wyz);
	}
	//---------------------------------------------------------------------------------------------------------------------
	private Tyre(Parcel source) {
		this.modified = false;
		this.id   = source.readLong();
		this.reference  = source.readString();
		this.brand  = source.readString();
		this.gamma = (Integer) source.readValue(null);
		this.width = (Integer) source.readValue(null);
		this.aspect_ratio = (Integer) source.readValue(null);
		this.diameter = (Integer) source.readValue(null);
		this.load_index = (Integer) source.readValue(null);
		this.speed_rating = source.readString();
		this.comercial_name = source.readString();
		this.price  = (Double) source.readValue(null);
		this.units = source.readInt();
		this.status = source.readInt();
		this.discount  = (Double) source.readValue(null);
		this.final_amount  = (Double) source.readValue(null);
		this.sale_date = source.readString();
		this.id_rejection = source.readInt();
		this.offer_price = (Double) source.readValue(null);
		this.stock = (Double) source.readValue(null);
		// The Long read here is unboxed into the primitive field.
		this.importer_id = (Long) source.readValue(null);
		this.action_id = source.readInt();
		this.action_type = source.readInt();
		this.wf_tyre_id = source.readInt();
		this.eprel = source.readInt();
		this.action_base_element = source.readInt();
		this.tax_value = source.readDouble();
		this.vat_id = source.readLong();
		this.vat_value= source.readDouble();
		this.stock_wyz= source.readInt();
	}
	//---------------------------------------------------------------------------------------------------------------------
	public static final Parcelable.Creator<Tyre> CREATOR = new Parcelable.Creator<Tyre>() {
		
		@Override
		public Tyre createFromParcel(Parcel source) {
			return new Tyre(source);
		}

		@Override
		public Tyre[] newArray(int size) {
			return new Tyre[size];
		}
		
	};

}
