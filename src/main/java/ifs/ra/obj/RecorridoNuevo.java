/*
 * Builds a run in progress by collecting RecorridoPunto points, a growing distance and descriptive
 * fields. It can store the whole object as JSON in the app cache, keyed by recepcionId, and load
 * or delete it again. It can also export the points as a small GPX file, and loadGpxData parses
 * such a file back into LatLng points. The offline helpers all resolve the path through
 * getOfflineFile, so save, exists, load and delete agree on the same file for a given recepcionId.
 */
package ifs.ra.obj;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import ifs.ra.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecorridoNuevo {
	/**
	 * Joined after the recepcionId and a dash. For recepcionId "123", the file name is
	 * "123-RecorridoNuevo.json".
	 */
	public  final static String	FILENAME = "RecorridoNuevo.json";
	private String					recepcionId = "";
	private Date					fechaIni = null;
	private Date					fechaFin = null;
	private double					kmIni = 0;
	private double					distancia = 0;
	private String					probador = "";
	private long					probadorId = 0;
	private int						tipoRecorridoId = 0;
	private String					tipoRecorridoDesc = "";
	private String					comentarios = "";
	private ArrayList<RecorridoPunto>	puntos = new ArrayList<>();
	private Date					fechaGuardado = null;
	
	
	
	/**
	 * Stamps the start time at creation. When Jackson rebuilds an object from JSON it also uses
	 * this constructor, then overwrites fechaIni from the stored value through setFechaIni.
	 */
	public RecorridoNuevo() {
		this.fechaIni = new Date();
	}

	public void addPunto(RecorridoPunto p) {
		this.puntos.add(p);
	}

	/**
	 * fechaGuardado is set before writing so the saved JSON holds the time of this save.
	 * ObjectMapper serialises the object through its public getters. Any exception is printed and
	 * turned into a false result rather than thrown.
	 */
	public boolean saveOffline(Context context) {
		this.fechaGuardado = new Date();

		ObjectMapper om = new ObjectMapper();
		try {
			File tf = getOfflineFile(context,this.recepcionId);
			om.writeValue(tf,this);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Deletes any earlier file of the same name first, so each call produces a fresh GPX file in
	 * the cache directory. Returns null if writing fails. For index 2 at lat 40.5 and lon -3.7, it
	 * writes <wpt lat="40.5" lon="-3.7" name="2"/>.
	 */
	public File savePointsToFile(Context context,String filename) {
		File f = new File(context.getCacheDir(), filename + Globals.RECORRIDO_FILE_EXT);
		if (f.exists()) f.delete();
		try {
			FileOutputStream fos = new FileOutputStream(f.getAbsolutePath());
			try {
				// getBytes uses the platform default charset while the header declares UTF-8. Only
				// numbers and fixed ASCII tags are written, so the two agree for this content.
				fos.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx>".getBytes());
				for(int k = 0; k < this.puntos.size(); k++) {
					RecorridoPunto p = this.puntos.get(k);
					fos.write(("<wpt lat=\"" + p.getLatitude() + "\" lon=\"" + p.getLongitude() + "\" name=\"" + k + "\"/>").getBytes());
				}
				fos.write("</gpx>".getBytes());
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return f;
	}

	public static File getOfflineFile(Context context,String recepcionId) {
		return new File(context.getCacheDir(),recepcionId + "-" + FILENAME);
	}

	public static boolean existsOffline(Context context,String recepcionId) {
		File tf = getOfflineFile(context,recepcionId);
		return tf.exists();
	}

	/**
	 * Returns null both when the file is missing and when its JSON cannot be mapped, so callers
	 * that need to tell these apart should check existsOffline first.
	 */
	public static RecorridoNuevo loadOffline(Context context,String recepcionId) {
		RecorridoNuevo r = null;

		ObjectMapper om = new ObjectMapper();
		try {
			File tf = getOfflineFile(context,recepcionId);
			r = om.readValue(tf,RecorridoNuevo.class);
		} catch (Exception e) {
			e.printStackTrace();
			r = null;
		}
		return r;
	}
	
	public static void deleteOffline(Context context,String recepcionId) {
		try {
			File tf = getOfflineFile(context, recepcionId);
			if (tf.exists()) tf.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * nextTag moves to the root element, then the loop steps through events until END_DOCUMENT. It
	 * turns every wpt start tag into a LatLng from its lat and lon attributes, in document order.
	 * A wpt without a numeric lat or lon makes Double.valueOf throw, and the whole call fails. It
	 * reads the format written by savePointsToFile.
	 */
	public static List<LatLng> loadGpxData(XmlPullParser parser, InputStream is) throws XmlPullParserException, IOException {
		List<LatLng> points = new ArrayList<>();
		parser.setInput(is, null);
		parser.nextTag();
		for(;;) {
			parser.next();
			if(parser.getEventType() == XmlPullParser.END_DOCUMENT)
				break;
			if(parser.getEventType() == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if(tag.equals("wpt")) {
					String slat = parser.getAttributeValue(null,"lat");
					String slon = parser.getAttributeValue(null,"lon");
					points.add(new LatLng(Double.valueOf(slat), Double.valueOf(slon)));
				}
			}
		}
		return points;
	}

	public String getComentarios() {
		return comentarios;
	}

	public double getDistancia() {
		return distancia;
	}

	public Date getFechaFin() {
		return fechaFin;
	}

	public Date getFechaGuardado() {
		return fechaGuardado;
	}

	public Date getFechaIni() {
		return fechaIni;
	}

	public double getKmIni() {
		return kmIni;
	}

	public String getProbador() {
		return probador;
	}

	public long getProbadorId() {
		return probadorId;
	}

	public ArrayList<RecorridoPunto> getPuntos() {
		return puntos;
	}

	public String getRecepcionId() {
		return recepcionId;
	}

	public String getTipoRecorridoDesc() {
		return tipoRecorridoDesc;
	}

	public int getTipoRecorridoId() {
		return tipoRecorridoId;
	}

	/**
	 * Adds a step to the running total. Callers add each segment here instead of setting the
	 * distance directly.
	 */
	public void incDistancia(double inc) {
		this.distancia += inc;
	}

	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}

	public void setDistancia(double distancia) {
		this.distancia = distancia;
	}

	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}

	public void setFechaGuardado(Date fechaGuardado) {
		this.fechaGuardado = fechaGuardado;
	}

	public void setFechaIni(Date fechaIni) {
		this.fechaIni = fechaIni;
	}

	public void setKmIni(double kmIni) {
		this.kmIni = kmIni;
	}

	public void setProbador(String probador) {
		this.probador = probador;
	}

	public void setProbadorId(long probadorId) {
		this.probadorId = probadorId;
	}

	public void setRecepcionId(String recepcionId) {
		this.recepcionId = recepcionId;
	}

	public void setTipoRecorridoDesc(String tipoRecorridoDesc) {
		this.tipoRecorridoDesc = tipoRecorridoDesc;
	}

	public void setTipoRecorridoId(int id) {
		this.tipoRecorridoId = id;
	}
}
