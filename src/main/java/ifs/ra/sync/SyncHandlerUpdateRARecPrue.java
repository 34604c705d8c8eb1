package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;

import java.util.Date;

/**
 * Sends an EDIT operation to the WFTrack method built from the fields below. It then copies id,
 * number and keyname from the server result back into this handler.
 */
public class SyncHandlerUpdateRARecPrue extends SyncHandler {

	private String id_ra = "";
	private int kmdd = 0;
	private int kmht = 0;
	private Date hdd = null;
	private Date hht = null;
	private int id_probador = 0;
	private String comentarios = "";
	private int id_tipo = 0;
	/**
	 * numero and keyName are never sent. They are only filled from the response.
	 */
	private String numero = "";
	private int distance = 0;
	private int sincronizado = 0;
	private int source = 0;
	public String id_recprue="";
	private String keyName = "";

	public SyncHandlerUpdateRARecPrue(Context context,
			SyncHandlerDelegate delegate) {
		super(context, delegate);
	}

	@Override
	protected void fillRequestParams(ObjectMapper objectMapper,
			ObjectNode node) {
		super.fillRequestParams(objectMapper, node);

		node.put("operation", "EDIT");

		node.put("id_ra", this.id_ra);
		// id_recprue is sent as wf_track_id. processJSON overwrites it with the returned id, so
		// after a completed call it holds the server's value.
		node.put("wf_track_id",this.id_recprue);
		// kmdd and kmht become start_km and finish_km. distance is sent as set and is not computed
		// from them here.
		node.put("start_km", this.kmdd);
		node.put("finish_km", this.kmht);
		// hdd and hht start as null. They are formatted through Utils.parseJSONSendDate rather
		// than sent as raw Date values.
		node.put("start_date", Utils.parseJSONSendDate(this.hdd));
		node.put("finish_date", Utils.parseJSONSendDate(this.hht));
		// id_probador is sent as user_id and id_tipo as type_id.
		node.put("user_id", this.id_probador);
		node.put("comments", this.comentarios);
		node.put("type_id", this.id_tipo);
		// sincronizado is sent under the key "synchronized".
		node.put("synchronized", this.sincronizado);
		node.put("distance", this.distance);
		node.put("source", this.source);
	}
	

	@Override
	protected boolean processJSON(JsonNode node) {
		JsonNode resultNode = node.get("result");

		// All three fields are replaced on every processed response, with no check that the keys
		// are present.
		this.setId_recprue(
				stringFromJSON("id",resultNode));
		this.setNumero(
				stringFromJSON("number",resultNode));
		this.setKeyName(stringFromJSON("keyname", resultNode));

		return true;
	}

	/**
	 * @return the comentarios
	 */
	public String getComentarios() {
		return comentarios;
	}

	/**
	 * @return the distance
	 */
	public int getDistance() {
		return distance;
	}

	/**
	 * @return the hdd
	 */
	public Date getHdd() {
		return hdd;
	}

	/**
	 * @return the hht
	 */
	public Date getHht() {
		return hht;
	}

	/**
	 * @return the id_probador
	 */
	public int getId_probador() {
		return id_probador;
	}

	/**
	 * @return the id_ra
	 */
	public String getId_ra() {
		return id_ra;
	}

	public String getId_recprue() {
		return id_recprue;
	}

	/**
	 * @return the id_tipo
	 */
	public int getId_tipo() {
		return id_tipo;
	}

	/**
	 * @return the keyName
	 */
	public String getKeyName() {
		return keyName;
	}

	/**
	 * @return the kmdd
	 */
	public int getKmdd() {
		return kmdd;
	}

	/**
	 * @return the kmht
	 */
	public int getKmht() {
		return kmht;
	}

	@Override
	protected String getMethod() {
		return "WFTrack";
	}

	/**
	 * @return the numero
	 */
	public String getNumero() {
		return numero;
	}

	/**
	 * @return the sincronizado
	 */
	public int getSincronizado() {
		return sincronizado;
	}

	/**
	 * @return the source
	 */
	public int getSource() {
		return source;
	}

	/**
	 * @param comentarios
	 *            the comentarios to set
	 */
	public void setComentarios(String comentarios) {
		this.comentarios = comentarios;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * @param hdd
	 *            the hdd to set
	 */
	public void setHdd(Date hdd) {
		this.hdd = hdd;
	}

	/**
	 * @param hht
	 *            the hht to set
	 */
	public void setHht(Date hht) {
		this.hht = hht;
	}

	/**
	 * @param id_probador
	 *            the id_probador to set
	 */
	public void setId_probador(int id_probador) {
		this.id_probador = id_probador;
	}

	/**
	 * @param id_ra
	 *            the id_ra to set
	 */
	public void setId_ra(String id_ra) {
		this.id_ra = id_ra;
	}

	public void setId_recprue(String id_recprue) {
		this.id_recprue = id_recprue;
	}

	/**
	 * @param id_tipo
	 *            the id_tipo to set
	 */
	public void setId_tipo(int id_tipo) {
		this.id_tipo = id_tipo;
	}

	/**
	 * @param keyName
	 *            the keyName to set
	 */
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	/**
	 * @param kmdd
	 *            the kmdd to set
	 */
	public void setKmdd(int kmdd) {
		this.kmdd = kmdd;
	}

	/**
	 * @param kmht
	 *            the kmht to set
	 */
	public void setKmht(int kmht) {
		this.kmht = kmht;
	}

	/**
	 * @param numero
	 *            the numero to set
	 */
	public void setNumero(String numero) {
		this.numero = numero;
	}

	/**
	 * @param sincronizado
	 *            the sincronizado to set
	 */
	public void setSincronizado(int sincronizado) {
		this.sincronizado = sincronizado;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(int source) {
		this.source = source;
	}

}
