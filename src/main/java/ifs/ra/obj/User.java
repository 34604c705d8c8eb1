package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user of the dealer: driver, mechanic or the user on a workfile or courtesy car. Parcelled
 * inside receptions, actions and plannings, and Serializable because Globals keeps the driver and
 * mechanic lists in preferences through ObjectSerializer. Empresa is not Serializable, so branches
 * is transient and comes back null from preferences.
 */
public class User implements Parcelable, Serializable {
	private Long id = 0L;
	public String nombre = "";
	private Boolean deleted = false;
	private String deleted_date = "";
	private String telephone = "";
	private String mail = "";
	public transient ArrayList<Empresa> branches = new ArrayList<>();

	public User() {
	}

	public User(Long id, String nombre, Boolean deleted, String deleted_date) {
		this.id = id;
		this.nombre = nombre;
		this.deleted = deleted;
		this.deleted_date = deleted_date;
	}

	private User(Parcel in) {
		id = in.readLong();
		nombre = in.readString();
		deleted = in.readInt() == 1;
		deleted_date = in.readString();
		telephone = in.readString();
		mail = in.readString();
		in.readTypedList(branches, Empresa.CREATOR);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getnombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(nombre);
		dest.writeInt(deleted != null && deleted ? 1 : 0);
		dest.writeString(deleted_date);
		dest.writeString(telephone);
		dest.writeString(mail);
		dest.writeTypedList(branches);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
