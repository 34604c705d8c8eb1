/*
 * Holds one RA_IPV_DETALLE row in memory, with its kit and video lists, and offers static helpers
 * that open a DB_Recep connection, run one query or write, and close it again. Instances can be
 * passed between Android components as a Parcelable, but only part of their state travels that
 * way. The insert overload that takes a DB_Recep reuses the caller's open connection and leaves
 * opening and closing to the caller.
 */
package ifs.ra.obj;

import android.app.Activity;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ifs.ra.db.DB_Recep;

import java.util.ArrayList;

public class IpvMaestroDetalle implements Parcelable {
	
	private Long id;                //id ra_ipv_detalle
	private Long id_ipv_maestro;
	/**
	 * Stored as a short, but it crosses the parcel as an int and is cast back on read.
	 */
	private short status;
	private String observaciones;
	private String descripcion;
	private String fecultimaactu;
	private String video;
	/**
	 * orden and type start at 0, so a bare instance holds 0 rather than null. orden is not in the
	 * parcel, so an unparcelled instance also holds 0.
	 */
	private Integer orden = 0;
	private Integer type = 0;
	/**
	 * These flags mirror columns that insert writes as 1 or 0. Only obligatorio and has_media
	 * survive parcelling.
	 */
	private boolean obligatorio = false;
	private boolean has_kits = false;
	private boolean has_selected_kits = false;
	private boolean has_media = false;
	private boolean has_external_kits = false;
	private boolean has_selected_external_kits = false;
	private Integer typeexternalkits= 0;
	/**
	 * Kit counts are kept as text. The constructor and setters store "0" in place of an empty
	 * string, and both fields are null after unparcelling.
	 */
	private String numKits;
	private String numKitsExternal;

	/**
	 * Filled by callers through setKits or getKits. It is not written to the parcel, so it is
	 * empty after unparcelling.
	 */
	private ArrayList<IpvMaestroDetalleKit> kits = new ArrayList<IpvMaestroDetalleKit>();
	
	private ArrayList<IpvMaestroDetalleVideo> videos = new ArrayList<IpvMaestroDetalleVideo>();
	
	public IpvMaestroDetalle() {
		
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: id, descripcion, type, status,
	 * observaciones, obligatorio, has_media. Changing one side without the other shifts every
	 * later read. Fields that are not read keep their initializers.
	 */
	private IpvMaestroDetalle(Parcel parcel) {
		this.id = parcel.readLong();
		this.descripcion = parcel.readString();
		this.type = parcel.readInt();
		this.status = (short) parcel.readInt();
		this.observaciones = parcel.readString();
		// readValue yields a boxed Boolean here, which the cast unboxes.
		this.obligatorio = (boolean) parcel.readValue(null);
		this.has_media = (boolean) parcel.readValue(null);
	}
	
	/**
	 * numKits and numKitsExternal must be non-null, because equals is called on them. For example,
	 * numKits "" is stored as "0" and "3" as "3". status, type and orden are stored as given.
	 */
	public IpvMaestroDetalle(Long id, Long idIpvMaestro, short status, String observaciones, String descripcion, String fecultimaactu,String video,String numKits,Integer orden, Integer type, String numKitsExternal){
		this.id = id;
		this.setId_ipv_maestro(idIpvMaestro);
		this.status = status;
		this.observaciones = observaciones;
		this.descripcion = descripcion;
		this.fecultimaactu = fecultimaactu;
		this.video = video;
		this.orden = orden;
		if(numKits.equals(""))
			this.numKits = "0";
		else
			this.numKits = numKits;
		if(numKitsExternal.equals(""))
			this.numKitsExternal = "0";
		else
			this.numKitsExternal = numKitsExternal;
		this.type = type;

	}

	public void setNumKitsExternal(String numKitsExternal){
		if(numKitsExternal.equals(""))
			this.numKitsExternal = "0";
		else
			this.numKitsExternal = numKitsExternal;
	}

	public void setNumKits(String numKits){
		if(numKits.equals(""))
			this.numKits = "0";
		else
			this.numKits = numKits;
	}
	
	/**
	 * Returns true only when a row with this id exists and its HAS_KITS value is above 0. For
	 * example, HAS_KITS 1 gives true and 0 gives false. No matching row, or an exception while
	 * opening or querying, leaves the result false, and the exception goes to Crashlytics. cerrar
	 * runs after the catch, so the connection is closed on both paths.
	 */
	public static boolean detalleHasKits(Activity activity, Integer id_ra_ipv_detalle) {
		
		boolean has_kits = false;
		
		Cursor c;
		DB_Recep db = new DB_Recep(activity);
		
		try {
			db.abrir();
			c = db.Select("select HAS_KITS from RA_IPV_DETALLE where id_ra_ipv_detalle = " + id_ra_ipv_detalle);
			c.moveToFirst();
			
			c.moveToFirst();
			if (!c.isAfterLast()) {
				Integer num_kits = Integer.valueOf(c.getInt(0));
				if (num_kits>0) 
					has_kits = true;
				else
					has_kits = false;
			}  
			
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		db.cerrar();
		
		return has_kits;
	}

	/**
	 * Follows the same steps as detalleHasKits but reads the HAS_EXTERNAL_KITS column. A value
	 * above 0 gives true, and a missing row or an exception gives false.
	 */
	public static boolean detalleHasExternal_kits(Activity activity, Integer id_ra_ipv_detalle) {

		boolean has_external_kits = false;

		Cursor c;
		DB_Recep db = new DB_Recep(activity);

		try {
			db.abrir();
			c = db.Select("select HAS_EXTERNAL_KITS from RA_IPV_DETALLE where id_ra_ipv_detalle = " + id_ra_ipv_detalle);
			c.moveToFirst();

			c.moveToFirst();
			if (!c.isAfterLast()) {
				Integer num_external_kits = Integer.valueOf(c.getInt(0));
				if (num_external_kits>0)
					has_external_kits = true;
				else
					has_external_kits = false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		db.cerrar();

		return has_external_kits;
	}
	
	/**
	 * Opens its own connection, writes one detail row and closes it. Each boolean becomes 1 or 0
	 * before it reaches the database; for example, obligatorio true is stored as 1. Parameter
	 * order differs from the argument order of the insertIpvMaestroDetale call, so check positions
	 * when adding a column.
	 */
	public static void insert(Long id_ipv_maestro, Long id_ipv_detalle, String observation, String descripcion,Integer orden,
							  String video, String fecultimaactu,Integer type, boolean obligatorio, boolean HasKits, boolean HasSelectedKits,Integer typeExternalKits, boolean hasMedia, Activity activity, boolean HasExternalKits, boolean HasSelectedExternalKits,Integer numKits) {
		DB_Recep db = new DB_Recep(activity);
		
		try {
			db.abrir();
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
			// Logs the message and full stack trace as a Crashlytics log line before recording the
			// exception, so the report carries both.
			instance.log("E/CAR: IpvMaestroDetalle insert : " + ex.getMessage() +" stacktrace : " + Log.getStackTraceString(ex));
			instance.recordException(ex);
		}
		db.insertIpvMaestroDetale(id_ipv_maestro, id_ipv_detalle, observation, descripcion,orden, video, fecultimaactu,type, obligatorio ? 1 : 0,HasKits ? 1 : 0,HasSelectedKits? 1 : 0,typeExternalKits, hasMedia ? 1 : 0,HasExternalKits? 1 : 0,HasSelectedExternalKits? 1 : 0, numKits);
		db.cerrar();
	}
	
	/**
	 * Writes through the caller's already open DB_Recep and neither opens nor closes it. This lets
	 * several rows share one connection.
	 */
	public static void insert(Long id_ipv_maestro, Long id_ipv_detalle, String observation, String descripcion,Integer orden,
			String video, String fecultimaactu ,Integer type, boolean obligatorio, boolean HasKits, boolean HasSelectedKits,Integer typeExternalKits, boolean hasMedia, Activity activity, DB_Recep db, boolean HasExternalKits, boolean HasSelectedExternalKits,Integer numKits) {
		db.insertIpvMaestroDetale(id_ipv_maestro, id_ipv_detalle, observation, descripcion,orden, video, fecultimaactu ,type, obligatorio ? 1 : 0,HasKits ? 1 : 0,HasSelectedKits? 1 : 0,typeExternalKits, hasMedia ? 1 : 0,HasExternalKits? 1 : 0,HasSelectedExternalKits? 1 : 0, numKits);
	}
	
	/**
	 * Opens a connection, passes chassi and brand_model to updateIpvMaestroDetalle for the given
	 * detail id, then closes the connection.
	 */
	public static void update(Long id_ipv_detalle, String chassi, String brand_model, Activity activity) {
		DB_Recep db = new DB_Recep(activity);
		
		try {
			db.abrir();
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		db.updateIpvMaestroDetalle(id_ipv_detalle, chassi, brand_model);
		db.cerrar();
	}
	
	/**
	 * Uses the same open, update and close sequence as update, but takes an Integer id and calls
	 * updateIpvMaestroDetalle_ID_RA_IPV_MAESTRO.
	 */
	public static void update_ID_RA_IPV_MAESTRO(Integer id_ipv_detalle, String chassi, String brand_model, Activity activity) {
		DB_Recep db = new DB_Recep(activity);
		
		try {
			db.abrir();
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		db.updateIpvMaestroDetalle_ID_RA_IPV_MAESTRO(id_ipv_detalle, chassi, brand_model);
		db.cerrar();
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes seven fields in the order the Parcel constructor reads them. id and type are unboxed
	 * here, so both must be non-null before parcelling. obligatorio and has_media go through
	 * writeValue as boxed Booleans.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(descripcion);
		dest.writeInt(type);
		dest.writeInt(status);
		dest.writeString(observaciones);
		dest.writeValue(obligatorio);
		dest.writeValue(has_media);
	}

	/**
	 * Android uses this static CREATOR to rebuild instances and arrays from a Parcel. It delegates
	 * to the private Parcel constructor.
	 */
	public static final Parcelable.Creator<IpvMaestroDetalle> CREATOR = new Parcelable.Creator<IpvMaestroDetalle>() {
        @Override
        public IpvMaestroDetalle createFromParcel(Parcel in) {
            return new IpvMaestroDetalle(in);
        }

        @Override
        public IpvMaestroDetalle[] newArray(int size) {
            return new IpvMaestroDetalle[size];
        }
    };
    
	public Long getId() {
		return id;
	}
	
	public void setID(Long id) {
		this.id = id;
	}
	
	public Long getId_ipv_maestro() {
		return id_ipv_maestro;
	}

	public void setId_ipv_maestro(Long id_ipv_maestro) {
		this.id_ipv_maestro = id_ipv_maestro;
	}

	public short getStatus() {
		return this.status;
	}
	
	public void setStatus(short status) {
		this.status = status;
	}
	
	public String getObservaciones() {
		return this.observaciones;
	}
	
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	
	
	public String getDescripcion() {
		return this.descripcion;
	}
	
	public void setDescripcion(String desc) {
		this.descripcion = desc;
	}
	
	public String getFecultimaactu() {
		return this.fecultimaactu;
	}
	public void setFecultimaactu(String fecultimaactu) {
		this.fecultimaactu = fecultimaactu;
	}
	
	public boolean getObligatorio() {
		return this.obligatorio;
	}
	
	public void setObligatorio(boolean obligatorio) {
		this.obligatorio = obligatorio;
	}
	
	public boolean getHasSelectedKits() {
		return this.has_selected_kits;
	}

	/**
	 * Returns the typeexternalkits value, which is 0 until setHasTypeExternal_kits assigns it.
	 */
	public Integer getHasTypeExternal_kits() {
		return this.typeexternalkits;
	}

	public boolean getHasSelectedExternal_kits() {
		return this.has_selected_external_kits;
	}

	public void setHasSelectedExternal_kits(boolean has_selected_external_kits) {
		this.has_selected_external_kits = has_selected_external_kits;
	}

	public void setHasSelectedKits(boolean has_selected_kits) {
		this.has_selected_kits = has_selected_kits;
	}

	public void setHasTypeExternal_kits(Integer typeexternalkits) {
		this.typeexternalkits = typeexternalkits;
	}

	public boolean getHasKits() {
		return this.has_kits;
	}

	public boolean getHasExternal_kits() {
		return this.has_external_kits;
	}

	public void setHasExternal_kits(boolean has_external_kits) {
		this.has_external_kits = has_external_kits;
	}

	public void setHasKits(boolean has_kits) {
		this.has_kits = has_kits;
	}

	public boolean getHasMedia() {
		return this.has_media;
	}
	
	public Integer getOrden() {
		return this.orden;
	}

	public Integer getType() {
		return this.type;
	}
	
	public void setOrden(Integer orden) {
		this.orden = orden;
	}
	public void setType(Integer type) {
		this.type = type;
	}

	public void setHasMedia(boolean has_media) {
		this.has_media = has_media;
	}
	
	public String getVideo() {
		return this.video;
	}
	
	public void setVideo(String video) {
		this.video = video;
	}
	
	/**
	 * Returns the list itself, so a caller's additions change this object's kits.
	 */
	public ArrayList<IpvMaestroDetalleKit> getKits() {
		return this.kits;
	}
	
	public void setKits(ArrayList<IpvMaestroDetalleKit> kits) {
		this.kits = kits;
	}
	
	public ArrayList<IpvMaestroDetalleVideo> getVideos() {
		return this.videos;
	}
	
	public void setVideos(ArrayList<IpvMaestroDetalleVideo> videos) {
		this.videos = videos;
	}

	/**
	 * Returns "0" instead of an empty string when the value was set through the constructor or
	 * setNumKits, and null if it was never set.
	 */
	public String getNumKits() {
		return this.numKits;
	}

	public String getNumKitsExternal() {
		return this.numKitsExternal;
	}
}
