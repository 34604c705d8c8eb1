/*
 * Builds the request that edits one vehicle record and reads back its id. The base class's
 * parameters are filled first. Then every vehicle field held here is written under an English key,
 * together with operation EDIT and an extras array. After a response, processJSON stores the
 * returned id. All setters must run before the request is built, because fillRequestParams reads
 * the fields only at that moment.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.obj.FieldDefinition;

import java.util.ArrayList;

public class SyncHandlerUpdateMatricula extends ifs.ra.sync.SyncHandler {
	
	/**
	 * Every field starts as an empty string or zero, so a value that is never set is sent as "" or
	 * 0 rather than left out.
	 */
	private String matricula = "";	
	private String marca = "";
	/**
	 * The boxed Long and Integer fields can be set to null; Jackson's ObjectNode.put writes a JSON
	 * null for a null Long or Integer.
	 */
	private Long id_marca = 0L;
	private Long id_modelo = 0L;
	private String modelo = "";
	private String modtaller = "";
	private String bastidor = "";
	private String color = "";
	private String fechaMatriculacion = "";
	private String production_date = "";
	private String codigo_motor = "";
	private Integer fleet = 0;
	private Long client_id = 0L;
	private Integer model_year = 0;
	private String vehicle_comments = "";
	/**
	 * Sent as "id", and overwritten with the id from the response in processJSON.
	 */
	private long id_matricula = 0;
	
	/**
	 * Each entry becomes one object of name, table and value in the extras array; an empty list
	 * sends an empty array.
	 */
	private ArrayList<FieldDefinition> extras = new ArrayList<FieldDefinition>();
	
	public SyncHandlerUpdateMatricula(Context context, ifs.ra.sync.SyncHandlerDelegate d) {
		super(context, d);
	}

	protected void fillRequestParams(ObjectMapper m, ObjectNode n) {
		super.fillRequestParams(m, n);
			
		n.put("operation", "EDIT");
		n.put("id", getIdMatricula());
		n.put("plate", getMatricula());
		n.put("brand", getMarca());
		n.put("brand_id", getId_marca());
		n.put("model", getModelo());
		n.put("model_id", getId_modelo());
		n.put("technical_model", getModtaller());

		n.put("vin", getBastidor());
		n.put("color", getColor());
		n.put("brand", getMarca());
		n.put("plate_date", getFechaMatriculacion());
		n.put("production_date", getProduction_date());
		n.put("motor_code", getCodigo_motor());
		n.put("fleet", getFleet());
		n.put("client_id", getClientId());
		n.put("model_year", getModelYear());	
		// Read straight from the field, since this value has a setter but no getter.
		n.put("vehicle_comments", vehicle_comments);
				
			
		ArrayNode aextras = m.createArrayNode();
		for(FieldDefinition def : extras) {
			ObjectNode jobj = m.createObjectNode();
			jobj.put("name", def.getName());
			jobj.put("table", def.getTable());
			jobj.put("value", def.getValue());
			aextras.add(jobj);
		}
		n.put("extras", aextras);
	}

	protected boolean processJSON(JsonNode n) {
		// The id is taken from the response's result object, so getIdMatricula afterwards returns
		// the id the server sent back rather than the one that was sent.
		setIdMatricula(intFromJSON("id", n.get("result")));
		return true;
	}
	
	protected String getMethod() {
		return "Vehicle";
	}

	public String getBastidor() {
		return bastidor;
	}

	public Long getClientId() {
		return client_id;
	}

	public String getCodigo_motor() {
		return codigo_motor;
	}

	public String getColor() {
		return color;
	}

	/**
	 * Returns the live list, so items a caller adds to it are sent with the next request;
	 * setExtras swaps in a different list instead.
	 */
	public ArrayList<FieldDefinition> getExtras() {
		return extras;
	}

	public String getFechaMatriculacion() {
		return fechaMatriculacion;
	}

	public Integer getFleet() {
		return fleet;
	}

	public long getIdMatricula() {
		return id_matricula;
	}

	public Long getId_marca() {
		return id_marca;
	}

	public Long getId_modelo() {
		return id_modelo;
	}

	public String getMarca() {
		return marca;
	}

	public String getMatricula() {
		return matricula;
	}

	public Integer getModelYear() {
		return model_year;
	}

	public String getModelo() {
		return modelo;
	}

	public String getModtaller() {
		return modtaller;
	}

	public String getProduction_date() {
		return production_date;
	}

	public void setBastidor(String bastidor) {
		this.bastidor = bastidor;
	}

	public void setClientId(Long client_id) {
		this.client_id = client_id;
	}

	public void setCodigo_motor(String codigo_motor) {
		this.codigo_motor = codigo_motor;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setExtras(ArrayList<FieldDefinition> extras) {
		this.extras = extras;
	}

	public void setFechaMatriculacion(String fechaMatriculacion) {
		this.fechaMatriculacion = fechaMatriculacion;
	}

	public void setFleet(Integer fleet) {
		this.fleet = fleet;
	}

	/**
	 * Also written by processJSON once a response arrives.
	 */
	public void setIdMatricula(long id_matricula) {
		this.id_matricula = id_matricula;
	}

	public void setId_marca(Long id_marca) {
		this.id_marca = id_marca;
	}

	public void setId_modelo(Long id_modelo) {
		this.id_modelo = id_modelo;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public void setModelYear(Integer model_year) {
		this.model_year = model_year;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public void setModtaller(String modtaller) {
		this.modtaller = modtaller;
	}

	public void setProduction_date(String production_date) {
		this.production_date = production_date;
	}

	public void setVehicleComments(String vehicle_comments) {
		this.vehicle_comments = vehicle_comments;
	}

	
}
