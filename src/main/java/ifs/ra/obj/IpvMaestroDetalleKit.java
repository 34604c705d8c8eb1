/*
 * Holds one kit attached to a detail row, with its catalogue text, prices, photos, VAT and
 * breakdown data. A static insert opens a DB_Recep connection, writes the kit's catalogue fields
 * and closes it. The instance side is a plain holder: the full constructor sets identity, text,
 * price and VAT fields, and everything else is filled through setters or public fields.
 */
package ifs.ra.obj;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ifs.ra.db.DB_Recep;

import java.util.ArrayList;

public class IpvMaestroDetalleKit {
	
	private Long id;
	private Long id_ra_ipv_detalle;
	private String codigo;
	private String marca;
	private String modelo;
	private String desCorta;
	private String desLarga;
	private Double pvp;
	private Double pvp_oferta;
	private String tienefotos;
	private String idfoto_kits;
	/**
	 * tipo, unidades, importador, op_price, ref_price and id_kit are not set by the full
	 * constructor. They stay 0 or null until their setters run.
	 */
	private int tipo;
	private int unidades;
	private long importador; 
	private Double op_price;
	private Double ref_price;
	private Integer id_kit;
	/**
	 * wf_kit_id, vat_id and vat_value are public and start at 0, so reads before any assignment
	 * see 0 rather than null.
	 */
	public Long wf_kit_id = 0L;
	/**
	 * Both lists start empty and are returned by reference from their getters, so callers edit
	 * them in place.
	 */
	private ArrayList<String> photos = new ArrayList<>();
	private ArrayList<DespieceKit> despieces = new ArrayList<>();
	/**
	 * modified starts false and editable_price starts 0 until their setters run.
	 */
	private Boolean modified = false;
	private int editable_price = 0;
	public Long vat_id = 0L;
	public Double vat_value = 0D;
		
	/**
	 * Opens its own connection, writes one kit row for the detail with the given catalogue fields,
	 * and closes the connection. tipo, unidades, VAT and the other instance-only values are not
	 * part of this write. A failure to open is recorded in Crashlytics. pvp and pvp_oferta are
	 * primitive doubles, so a caller holding Double values must pass non-null ones.
	 */
	public static void insert(Integer id_ipv_detalle, Integer id_kit, String codigo, String marca,
		 String modelo, String desCorta, String desLarga,double pvp, double pvp_oferta, String tienefotos, String idfoto_kits, Activity activity) {
		DB_Recep db = new DB_Recep(activity);
		
		try {
			db.abrir();
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		db.insertIpvMaestroDetalleKit(id_ipv_detalle, id_kit, codigo, marca, modelo, desCorta, desLarga, pvp, pvp_oferta, tienefotos, idfoto_kits);
		db.cerrar();
	}
	
	public IpvMaestroDetalleKit(){
		
	}
	
	/**
	 * Assigns vat_id and vat_value from the arguments, replacing their 0 defaults, so passing null
	 * leaves them null. The fields this constructor does not set keep their defaults.
	 */
	public IpvMaestroDetalleKit(Long id, Long id_ra_ipv_detalle, String codigo, String marca, String modelo, String desCorta, 
			 String desLarga, Double pvp, Double pvp_oferta, String tienefotos, String idfoto_kits, Long vat_id, Double vat_value) {
		this.id = id;
		this.codigo = codigo;
		this.marca = marca;
		this.modelo = modelo;
		this.desCorta = desCorta;
		this.desLarga = desLarga;
		this.pvp = pvp;
		this.pvp_oferta = pvp_oferta;
		this.tienefotos = tienefotos;
		this.idfoto_kits = idfoto_kits;
		this.id_ra_ipv_detalle = id_ra_ipv_detalle;
		this.vat_id = vat_id;
		this.vat_value = vat_value;
	}
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	public String getCodigo() {
		return codigo;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getMarca() {
		return marca;
	}
	
	public void setMarca(String marca) {
		this.marca = marca;
	}
	public String getModelo() {
		return modelo;
	}
	
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
	public String getDesCorta() {
		return desCorta;
	}
	
	public void setDesCorta(String desCorta) {
		this.desCorta = desCorta;
	}
	public String getDesLarga() {
		return desLarga;
	}
	
	public void setDesLarga(String desLarga) {
		this.desLarga = desLarga;
	}
	public Double getPvp() {
		return pvp;
	}
	
	public void setPvp(Double pvp) {
		this.pvp = pvp;
	}
	public Double getPvpOferta() {
		return pvp_oferta;
	}
	
	public void setPvpOferta(Double pvp_oferta) {
		this.pvp_oferta = pvp_oferta;
	}
	
	public String getTienefotos() {
		return tienefotos;
	}
	
	public void setTienefotos(String tienefotos) {
		this.tienefotos = tienefotos;
	}
	
	public Long getId_ra_ipv_detalle() {
		return id_ra_ipv_detalle;
	}
	
	public void setId_ra_ipv_detalle(Long id_ra_ipv_detalle) {
		this.id_ra_ipv_detalle = id_ra_ipv_detalle;
	}
	
	public String getIdFotoKits() {
		return idfoto_kits;
	}
	
	public void setIdFotoKits(String idfoto_kits) {
		this.idfoto_kits = idfoto_kits;
	}
	
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getUnidades() {
		return unidades;
	}

	public void setUnidades(int unidades) {
		this.unidades = unidades;
	}

	public long getImportador() {
		return importador;
	}

	public void setImportador(long importador) {
		this.importador = importador;
	}

	public Integer getIdKit() {
		return id_kit;
	}

	public void setIdKit(Integer id_kit) {
		this.id_kit = id_kit;
	}
	public Double getOpPrice() {
		return op_price;
	}

	public void setOpPrice(Double op_price) {
		this.op_price = op_price;
	}

	public Double getRefPrice() {
		return ref_price;
	}

	public void setRefPrice(Double ref_price) {
		this.ref_price = ref_price;
	}

	/**
	 * Returns the live list. setPhotos stores the caller's list by reference rather than copying
	 * it.
	 */
	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	public ArrayList<DespieceKit> getDespieces() {
		return despieces;
	}

	public void setDespieces(ArrayList<DespieceKit> despieces) {
		this.despieces = despieces;
	}

	public Boolean getModified() {
		return modified;
	}

	public void setModified(Boolean modified) {
		this.modified = modified;
	}

	public int getEditablePrice() {
		return editable_price;
	}

	public void setEditablePrice(int editable_price) {
		this.editable_price = editable_price;
	}
	
}
