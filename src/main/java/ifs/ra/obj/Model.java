package ifs.ra.obj;

/**
 * A vehicle model of a brand, as listed by Model/LIST.
 */
public class Model {
	private Long id;
	private String model;
	private Long brand_id;

	public Model(Long id, String model, Long brand_id) {
		this.id = id;
		this.model = model;
		this.brand_id = brand_id;
	}

	public Long getId() {
		return id;
	}

	public String getModel() {
		return model;
	}
}
