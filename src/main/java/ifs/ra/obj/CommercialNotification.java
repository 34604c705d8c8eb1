/*
 * Carries one notification record with an id, text, status and deference value across Android
 * components via Parcel. It writes and reads the four fields in the same order.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class CommercialNotification implements Parcelable {

	public static final Parcelable.Creator<CommercialNotification> CREATOR = new Parcelable.Creator<CommercialNotification>() {
		public CommercialNotification createFromParcel(Parcel in) {
			return new CommercialNotification(in);
		}

		public CommercialNotification[] newArray(int size) {
			return new CommercialNotification[size];
		}
	};

	/**
	 * The public constructor leaves id null, and writeToParcel unboxes it with writeInt, so call
	 * setId before parceling or a NullPointerException is thrown.
	 */
	private Integer id;
	private String notification;
	private int status;
	private int deference;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(notification);
		dest.writeInt(status);
		dest.writeInt(deference);
	}

	/**
	 * Mirrors the write order: id, notification, status, deference.
	 */
	private CommercialNotification(Parcel in) {
		this.id = in.readInt();
		this.notification = in.readString();
		this.status = in.readInt();
		this.deference = in.readInt();
	}

	public CommercialNotification() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getDeference() {
		return deference;
	}

	public Integer getId() {
		return id;
	}

	public String getNotification() {
		return notification;
	}

	public int getStatus() {
		return status;
	}

	public void setDeference(int deference) {
		this.deference = deference;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
