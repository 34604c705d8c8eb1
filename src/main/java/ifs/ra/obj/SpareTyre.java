package ifs.ra.obj;

/**
 * An entry of the spare wheel spinner: -1 none, 0 repair kit, 1 and 2 the number of spare wheels.
 */
public class SpareTyre {
	private Integer id = 0;
	private String name;

	public SpareTyre(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
}
