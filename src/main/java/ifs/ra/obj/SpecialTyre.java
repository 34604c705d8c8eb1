package ifs.ra.obj;

/**
 * An entry of the tyre range (gamma) spinner: 0 normal, 1 winter, 2 sand, 3 mud, 4 all seasons,
 * 5 all types.
 */
public class SpecialTyre {
	private int id = 0;
	private String name;

	public SpecialTyre(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
}
