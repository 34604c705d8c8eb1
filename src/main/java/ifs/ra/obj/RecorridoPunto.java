package ifs.ra.obj;

/**
 * One GPS fix of a road test. Saved by Jackson inside RecorridoNuevo, so it keeps a no-arg
 * constructor and a getter/setter pair per field.
 */
public class RecorridoPunto {
	private double latitude;
	private double longitude;

	public RecorridoPunto() {
	}

	public RecorridoPunto(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
