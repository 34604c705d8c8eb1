package ifs.ra.obj;

import java.io.Serializable;

/**
 * Engine type of a brand and model, as listed by motortype/GET_MOTOR_TYPES. Serializable because
 * the list travels in a Bundle ("motortype").
 */
public class MotorType implements Serializable {
	private Long id;
	private String code;
	private String description;

	public MotorType(long id, String code, String description) {
		this.id = id;
		this.code = code;
		this.description = description;
	}

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
