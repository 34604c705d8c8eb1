/*
 * Holds one rental-car pickup or drop-off record (client, vehicles, mileage, fuel, damage marks
 * and images, checklists, branch and dates) and passes it between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must write and read the same fields
 * in the same order and with the same primitive widths, because Parcel data carries no field
 * names. The public constructor fills the nested objects with empty instances, while the Parcel
 * path rebuilds them from the stream, and rentacar is not part of that stream. isEditable decides
 * editability from the numeric status alone.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class RentacarEntry implements Parcelable {

	/**
	 * Named kinds of entry; the record itself keeps its kind in the short field type, not as this
	 * enum.
	 */
	public enum Type {
		Pickup,
		DropOff
	}

	public enum Status {
		Open,
		Closed
	}

	private long id;
	/**
	 * Numeric status; isEditable treats 1 as not editable and every other value as editable.
	 */
	private short status;
	private short type;
	private String comments;
	private long mileage;
	/**
	 * Boxed, but writeToParcel unboxes it with writeDouble, so it must hold a value whenever the
	 * entry is parceled; the 0.0 default covers entries built with the public constructor.
	 */
	private Double fuel = 0.0;
	private int dirty;
	/**
	 * Initialized here so that the Parcel constructor's readTypedList has an existing empty list
	 * to append into; the same holds for checklists.
	 */
	private ArrayList<PuntosDesperfectos> damages= new ArrayList<>();
	private String damages_image="";
	private String damages_image_low="";
	private String damageImageURL;
	private Date startDate;
	private Date endDate;
	private Client client;
	private Rentacar rentacar;
	private Vehicle vehicle;
	public ArrayList<Ipv> checklists = new ArrayList<>();
	private String branch_name;
	private long branch_id;
	private long importer_id;
	//WorkFile data
	private Vehicle workfileVehicle;
	private long previous_mileage;
	private long driver_client_id;
	private User user;


	/**
	 * Creates empty nested Rentacar, Client, User and two Vehicle objects so their getters return
	 * non-null objects for a new entry; other fields keep Java defaults or their initializers.
	 */
	public RentacarEntry() {
		this.rentacar = new Rentacar();
		this.client = new Client();
		this.user =new User();
		this.vehicle = new Vehicle();
		this.workfileVehicle = new Vehicle();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; status and type travel as ints
	 * and are narrowed back to short here. rentacar is not read, so it stays null on an unparceled
	 * entry.
	 */
	private RentacarEntry(Parcel source) {
		id = source.readLong();
		status = (short) source.readInt();
		type = (short) source.readInt();
		comments = source.readString();
		mileage = source.readLong();
		fuel = source.readDouble();
		dirty = (short) source.readInt();
		damageImageURL = source.readString();
		client = source.readParcelable(Client.class.getClassLoader());
		vehicle = source.readParcelable(Vehicle.class.getClassLoader());
		workfileVehicle = source.readParcelable(Vehicle.class.getClassLoader());
		source.readTypedList(damages,PuntosDesperfectos.CREATOR);
		damages_image = source.readString();
		damages_image_low = source.readString();
		source.readTypedList(checklists,Ipv.CREATOR);
		branch_name=source.readString();
		branch_id = source.readLong();
		importer_id = source.readLong();
		// Dates travel as epoch milliseconds with -1 meaning no date: a null startDate is written
		// as -1 and comes back as null here, while a date of 1000 ms comes back as new Date(1000).
		long aux = source.readLong();
		startDate = (aux != -1 ? new Date(aux) : null);
		aux = source.readLong();
		endDate = (aux != -1 ? new Date(aux) : null);
		previous_mileage=source.readLong();
		driver_client_id=source.readLong();
		user = source.readParcelable(User.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to the field order here needs the same change in the Parcel constructor, or
		// every later read lands on the wrong bytes.
		dest.writeLong(id);
		dest.writeInt(status);
		dest.writeInt(type);
		dest.writeString(comments);
		dest.writeLong(mileage);
		dest.writeDouble(fuel);
		dest.writeInt(dirty);
		dest.writeString(damageImageURL);
		dest.writeParcelable(client, flags);
		dest.writeParcelable(vehicle, flags);
		dest.writeParcelable(workfileVehicle, flags);
		dest.writeTypedList(damages);
		dest.writeString(damages_image);
		dest.writeString(damages_image_low);
		dest.writeTypedList(checklists);
		dest.writeString(branch_name);
		dest.writeLong(branch_id);
		dest.writeLong(importer_id);
		dest.writeLong(startDate != null ? startDate.getTime() : -1);
		dest.writeLong(endDate != null ? endDate.getTime() : -1);
		dest.writeLong(previous_mileage);
		dest.writeLong(driver_client_id);
		dest.writeParcelable(user,flags);
	}

	/**
	 * Returns false only when status equals 1; status 0 or 2, for example, both give true.
	 */
	public boolean isEditable() {
		if(this.status == 1)
			return false;
		return true;
	}

	/**
	 * Used by Parcel readers to rebuild entries through the private constructor and to create
	 * typed arrays.
	 */
	public static final Parcelable.Creator<RentacarEntry> CREATOR = new Parcelable.Creator<RentacarEntry>() {

		@Override
		public RentacarEntry createFromParcel(Parcel source) {
			return new RentacarEntry(source);
		}

		@Override
		public RentacarEntry[] newArray(int size) {
			return new RentacarEntry[size];
		}

	};

	public long getBranch_id() {
		return branch_id;
	}
	public String getBranch_name() {
		return branch_name;
	}
	public Client getClient() {
		return client;
	}
	public String getComments() {
		return comments;
	}
	public String getDamageImageURL() {
		return damageImageURL;
	}
	public ArrayList<PuntosDesperfectos> getDamages() {
		return damages;
	}
	public String getDamages_image() {
		return damages_image;
	}
	public String getDamages_image_low() {
		return damages_image_low;
	}
	public int getDirty() {
		return dirty;
	}
	public long getDriver_client_id() {
		return driver_client_id;
	}
	public Date getEndDate() {
		return endDate;
	}
	public Double getFuel() {
		return fuel;
	}
	public long getId() {
		return id;
	}
	public long getImporter_id() {
		return importer_id;
	}
	public long getMileage() {
		return mileage;
	}
	public Rentacar getRentacar() {
		return rentacar;
	}
	public Date getStartDate() {
		return startDate;
	}
	public short getStatus() {
		return status;
	}
	public short getType() {
		return type;
	}
	public User getUser() {
		return user;
	}
	public Vehicle getVehicle() {
		return vehicle;
	}
	public Vehicle getWorkfileVehicle() {
		return workfileVehicle;
	}
	public void setBranch_id(long branch_id) {
		this.branch_id = branch_id;
	}
	public void setBranch_name(String branch_name) {
		this.branch_name = branch_name;
	}
	public void setClient(Client client) {
		this.client = client;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public void setDamageImageURL(String damageImageURL) {
		this.damageImageURL = damageImageURL;
	}
	public void setDamages(ArrayList<PuntosDesperfectos> damages) {
		this.damages = damages;
	}
	public void setDamages_image(String damages_image) {
		this.damages_image = damages_image;
	}
	public void setDamages_image_low(String damages_image_low) {
		this.damages_image_low = damages_image_low;
	}
	public void setDirty(int dirty) {
		this.dirty = dirty;
	}
	public void setDriver_client_id(long driver_client_id) {
		this.driver_client_id = driver_client_id;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public void setFuel(Double fuel) {
		this.fuel = fuel;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setImporter_id(long importer_id) {
		this.importer_id = importer_id;
	}
	public void setMileage(long mileage) {
		this.mileage = mileage;
	}
	public void setRentacar(Rentacar rentacar) {
		this.rentacar = rentacar;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public void setStatus(short status) {
		this.status = status;
	}
	public void setType(short type) {
		this.type = type;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
	public void setWorkfileVehicle(Vehicle workfileVehicle) {
		this.workfileVehicle = workfileVehicle;
	}
	
}
