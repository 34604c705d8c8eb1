/*
 * Holds a kit record: description, material and labour prices with and without tax, discount,
 * final amount, and two PartBase lists for spare parts and labour. The kit's own vat_id and
 * vat_value drive pricing. setPartsVatType pushes them onto every part. getPriceWithTax taxes a
 * kit-level amount at that rate or, when the kit has no VAT type, sums each part's taxed line
 * total at the part's own rate. Because the class is Parcelable, writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.Utils;

import java.util.ArrayList;

public class KitManual implements Parcelable {
    private Long id = 0L;
        public Long getId() { return this.id; }
        public void setId(Long newID) { this.id = newID; }
    private String descripcion = "";
        public String getDescripcion() { return this.descripcion; }
        public void setDescripcion(String newValue) { this.descripcion = newValue; }
    private Double pvpMat = 0.0;
        public Double getPvpMat() { return this.pvpMat; }
        public void setPvpMat(Double newValue) { this.pvpMat = newValue; }
    private Double pvpRef = 0.0;
        public Double getPvpRef() { return this.pvpRef; }
        public void setPvpRef(Double newValue) { this.pvpRef = newValue; }
    /**
     * Both part lists are created empty by each constructor, so the VAT helpers can iterate them
     * without null checks unless a setter has stored null.
     */
    private ArrayList<PartBase> spareparts;
        public ArrayList<PartBase> getSpareparts() { return this.spareparts; }
        public void setSpareparts( ArrayList<PartBase> newValue) { this.spareparts = newValue; }
    private ArrayList<PartBase> labours;
        public ArrayList<PartBase> getLabours() { return this.labours; }
        public void setLabours( ArrayList<PartBase> newValue) { this.labours = newValue; }
    private Integer tipo_averia = 0;
        public Integer getTipoAveria() { return this.tipo_averia; }
        public void setTipoAveria(Integer newValue) { this.tipo_averia = newValue; }
    private Long id_averia = 0L;
        public Long getIdAveria() { return this.id_averia; }
        public void setIdAveria(Long newValue) { this.id_averia = newValue; }
    private Integer id_rechazo = 0;
        public Integer getIdRechazo() { return this.id_rechazo; }
        public void setIdRechazo(Integer newValue) { this.id_rechazo = newValue; }
	private Double descuento = 0.0;
		public Double getDescuento() { return this.descuento; }
		public void setDescuento(Double newValue) { this.descuento = newValue; }
	private Double importe_final = 0.0;
		public Double getImporteFinal() { return this.importe_final; }
		public void setImporteFinal(Double newValue) { this.importe_final = newValue; }
	private String fecha_venta;
    	public String getFechaVenta() { return this.fecha_venta; }
    	public void setFechaVenta(String newValue) { this.fecha_venta = newValue; }
	private int estado = 0; //indica si está bloqueado o pendiente
    	public int getEstado() { return this.estado; }
    	public void setEstado(int newValue) { this.estado = newValue; }
	private Double tax_value = 0.0;
		public Double getTax_value() { return this.tax_value; }
		public void setTax_value(Double newValue) { this.tax_value = newValue; }
	private int tax_has_spareparts = 0;
		public int getTax_has_spareparts() { return this.tax_has_spareparts; }
		public void setTax_has_spareparts(int newValue) { this.tax_has_spareparts = newValue; }
	private Double pvpMatNoTax = 0.0;
		public Double getPvpMatNoTax() { return this.pvpMatNoTax; }
		public void setPvpMatNoTax(Double newValue) { this.pvpMatNoTax = newValue; }
	private Double pvpRefNoTax = 0.0;
		public Double getPvpRefNoTax() { return this.pvpRefNoTax; }
		public void setPvpRefNoTax(Double newValue) { this.pvpRefNoTax = newValue; }
	/**
	 * Stored as a primitive boolean while the accessors take and return Boolean, so passing null
	 * to the setter throws a NullPointerException on unboxing.
	 */
	private boolean useNotTaxPrices = true; //con este campo se debe elegir el precio sin iva o no
		public Boolean getUseNotTaxPrices() { return this.useNotTaxPrices; }
		public void setUseNotTaxPrices(Boolean newValue) { this.useNotTaxPrices = newValue; }

    /**
     * Kit-level VAT type and rate. A vat_id of 0 means the kit has none: setPartsVatType then does
     * nothing, and getPriceWithTax falls back to the per-part sum.
     */
    public Long vat_id = 0L;
    public Double vat_value = 0.0;
	
	public KitManual() {
		this.spareparts = new ArrayList<PartBase>();
		this.labours = new ArrayList<PartBase>();
        this.vat_id = 0L;
        this.vat_value = 0.0;
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them. The lists are created first
	 * because readTypedList fills the list it is given. tipo_averia, id_rechazo, fecha_venta and
	 * estado are not in the stream, so they keep their defaults (0, 0, null, 0).
	 */
	private KitManual(Parcel in) {
		this.spareparts = new ArrayList<PartBase>();
		this.labours = new ArrayList<PartBase>();
        this.vat_id = 0L;
        this.vat_value = 0.0;
		
		this.id = in.readLong();
		this.descripcion = in.readString();
		this.pvpMat = in.readDouble();
		this.pvpRef = in.readDouble();
		
		in.readTypedList(this.spareparts, PartBase.CREATOR);
		in.readTypedList(this.labours, PartBase.CREATOR);

		this.id_averia = in.readLong();
		this.descuento = in.readDouble();
		this.importe_final = in.readDouble();

        this.tax_value = in.readDouble();
        this.tax_has_spareparts = in.readInt();

        this.pvpMatNoTax = in.readDouble();
        this.pvpRefNoTax = in.readDouble();
        // Read as a generic value to match writeValue on the write side; a boxed Boolean needs no
        // class loader.
        this.useNotTaxPrices = (Boolean)in.readValue(null);

        this.vat_id = in.readLong();
        this.vat_value = in.readDouble();
	}
	
	/**
	 * Copies the kit's vat_id and vat_value onto every spare part and labour, then sets each
	 * part's price to the value its getNoTaxPrice returns. It returns early when the kit's vat_id
	 * is 0.
	 */
	public void setPartsVatType() { //se le pasa el tipo del kit a todas las partes
        if(this.vat_id == 0L) return;
        for (int i = 0; i < this.getSpareparts().size(); i++) {
            this.getSpareparts().get(i).vat_id = this.vat_id;
            this.getSpareparts().get(i).vat_value = this.vat_value;
            this.getSpareparts().get(i).setPrice(this.getSpareparts().get(i).getNoTaxPrice());
        }
        for (int i = 0; i < this.getLabours().size(); i++) {
            this.getLabours().get(i).vat_id = this.vat_id;
            this.getLabours().get(i).vat_value = this.vat_value;
            this.getLabours().get(i).setPrice(this.getLabours().get(i).getNoTaxPrice());
        }
    }

    /**
     * Takes the first nonzero vat_id seen, across spare parts and then labours, as the reference,
     * and returns true as soon as a later part differs from it. Zeros seen before the reference
     * are absorbed: ids [0, 0, 5] give false, while [5, 0] give true. Empty lists give false.
     */
    public boolean havePartsWithDifferentVatType() { //comprueba si hay partes con tipos distintos
        long vatId = 0L;
        for (int i = 0; i < this.getSpareparts().size(); i++) {
            if (vatId == 0L) vatId = this.getSpareparts().get(i).vat_id;
            if (this.getSpareparts().get(i).vat_id != vatId)
                return true;
        }
        for (int i = 0; i < this.getLabours().size(); i++) {
            if (vatId == 0L) vatId = this.getLabours().get(i).vat_id;
            if (this.getLabours().get(i).vat_id != vatId)
                return true;
        }
        return false;
    }

    /**
     * Does not check that the parts agree; use havePartsWithDifferentVatType for that. With both
     * lists empty it returns 0L, the same value that means no VAT type.
     */
    public long getCommonVatTypeId() { //devuelve el tipo de la primera parte
        if (this.getSpareparts().size() > 0) return this.getSpareparts().get(0).vat_id;
        else if (this.getLabours().size() > 0) return this.getLabours().get(0).vat_id;
        else return 0L;
    }

    public Double getPriceWithTax() { //devuelve el precio con iva del kit o la suma del de sus partes
        if (this.vat_id > 0L) {
            // importe_final starts at 0.0, which passes this test, so pvpMat + pvpRef is used only
            // after a negative importe_final has been set.
            if (this.getImporteFinal() >= 0.0) {
                return Utils.getTaxPrice(this.getImporteFinal(), this.vat_value);

            } else {
                return Utils.getTaxPrice(this.getPvpMat() + this.getPvpRef(), this.vat_value);
            }

        } else {
            double tPrice = 0.0;
            for (int i = 0; i < this.getSpareparts().size(); i++) {
                PartBase repuesto = this.getSpareparts().get(i);
                // The line amount is price times units before taxing; for example, price 12.5 and
                // 4 units pass 50.0 to getTaxPrice with the part's vat_value.
                tPrice += Utils.getTaxPrice(repuesto.getPrice() * repuesto.getUnits(), repuesto.vat_value);

            }
            for (int i = 0; i < this.getLabours().size(); i++) {
                PartBase mano_obra = this.getLabours().get(i);
                tPrice += Utils.getTaxPrice(mano_obra.getPrice() * mano_obra.getUnits(), mano_obra.vat_value);

            }
            return tPrice;
        }
    }

	public static final Parcelable.Creator<KitManual> CREATOR
		= new Parcelable.Creator<KitManual>() {
		
			@Override
			public KitManual createFromParcel(Parcel source) {
				return new KitManual(source);
			}

		@Override
		public KitManual[] newArray(int size) {
			return new KitManual[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This field order is the wire format. Any field added, removed or moved here must be changed
	 * the same way in the Parcel constructor, or each later value lands in the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.descripcion);
		dest.writeDouble(this.pvpMat);
		dest.writeDouble(this.pvpRef);
		dest.writeTypedList(this.spareparts);
		dest.writeTypedList(this.labours);
		dest.writeLong(this.id_averia);
		dest.writeDouble(this.descuento);
		dest.writeDouble(this.importe_final);

        dest.writeDouble((this.tax_value));
        dest.writeInt(this.tax_has_spareparts);

        dest.writeDouble(this.pvpMatNoTax);
        dest.writeDouble(this.pvpRefNoTax);
        dest.writeValue(useNotTaxPrices);

        dest.writeLong(this.vat_id);
        dest.writeDouble((this.vat_value));
	}
}
