/*
 * Links detail rows to videos and keeps each video's URL in the VIDEO table, keyed by its id. The
 * static helpers query or write through DB_Recep. Overloads taking a DB_Recep reuse the caller's
 * open connection, while the others open and close their own.
 */
package ifs.ra.obj;

import android.app.Activity;
import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ifs.ra.db.DB_Recep;

public class IpvMaestroDetalleVideo {
	
	private Integer id;
	private String url;
	
	/**
	 * Returns the URL column of the VIDEO row with this id. It returns an empty string when no row
	 * matches or the query throws. The id arrives as text and is placed into the SQL as is.
	 */
	public static String getUrlVideo(Activity activity, String id_ra_ipv_detalle_kits_videos) {
		
		String url = "";
		
		Cursor c;
		DB_Recep db = new DB_Recep(activity);
		
		try {
			db.abrir();
			c = db.Select("Select URL from VIDEO where ID = " + id_ra_ipv_detalle_kits_videos);
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				url = c.getString(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		
		db.cerrar();
		
		return url;
	}

	/**
	 * Returns true only when a VIDEO row with this id exists. An exception is recorded in
	 * Crashlytics and gives false.
	 */
	public static boolean exists(Activity activity, Integer id_video) {
		
		boolean exists = false;	
		Cursor c;
		
		DB_Recep db = new DB_Recep(activity);
		
		try {
			db.abrir();
			c = db.Select("select ID from VIDEO where ID = " + id_video);
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				exists = true;
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
			exists = false;
		}
		
		db.cerrar();
		
		return exists;
	}
	
	/**
	 * Runs the same check on the caller's open connection, without opening, closing or catching.
	 */
	public static boolean exists(Activity activity, Integer id_video, DB_Recep db) {
		
		boolean exists = false;	
		Cursor c;
		
			c = db.Select("select ID from VIDEO where ID = " + id_video);
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				exists = true;
			} 

		return exists;
	}
	
	/**
	 * First adds the detail-to-video link, then inserts the VIDEO row or, if the id is already
	 * present, updates its URL. As a result, a video shared by several details keeps one row
	 * holding the latest URL. exists here opens and closes a second connection while db stays
	 * open.
	 */
	public static void insert(Long id_ra_ipv_detalle, Integer id_video, String url, Activity activity) {
		DB_Recep db = new DB_Recep(activity);
		
		try {
			db.abrir();
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		db.insertIpvMaestroDetalleVideo(id_ra_ipv_detalle, id_video);
		
		if (!exists(activity, id_video)) 
			db.insertVideo(id_video, url);
		else 
			db.updateVideo(id_video, url);
		
		db.cerrar();
	}

	/**
	 * Runs the same link-then-insert-or-update sequence on the caller's connection, which stays
	 * open afterwards.
	 */
	public static void insert(Long id_ra_ipv_detalle, Integer id_video, String url, Activity activity, DB_Recep db) {
		db.insertIpvMaestroDetalleVideo(id_ra_ipv_detalle, id_video);
		
		if (!exists(activity, id_video,db)) 
			db.insertVideo(id_video, url);
		else 
			db.updateVideo(id_video, url);
	}
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
