/*
 * A parcelable auto reception record tied to a workfile, with optional start and end dates,
 * comments and an integer status, exposed through getters and setters. Fields go into the Parcel
 * in a fixed order that the private constructor reads back. The public no-argument constructor
 * leaves id, workfile_id and status at 0 and the dates and comments null.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Autoreception implements Parcelable {

	private long id;
	private long workfile_id = 0;
	private Date start_date;
	private Date end_date;
	private String comments;
	private int status = 0;

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(workfile_id);
		// A null date is written as -1 in place of its epoch milliseconds, so a Date whose time is
		// exactly -1 ms would read back as null.
		dest.writeLong(start_date != null ? start_date.getTime() : -1);
		dest.writeLong(end_date != null ? end_date.getTime() : -1);
		dest.writeString(comments);
		dest.writeInt(status);
	}

	public int describeContents() {
		return 0;
	}

	private Autoreception(Parcel in) {
		id = in.readLong();
		workfile_id = in.readLong();
		long _start_date = in.readLong();
		// This undoes the -1 sentinel: a stored 1000 becomes a Date one second after the epoch,
		// while -1 gives null.
		start_date = _start_date == -1 ? null : new Date(_start_date);
		long _end_date = in.readLong();
		end_date = _end_date == -1 ? null : new Date(_end_date);
		comments = in.readString();
		status = in.readInt();
	}

	// CONSTRUCTORS ================================================================================
	public Autoreception() {

	}

	// GETTERS & SETTERS ===========================================================================
	public long getWorkfileId(){
		return this.workfile_id;
	}

	public void setWorkfileId(long workfile_id) {
		this.workfile_id = workfile_id;
	}

	public Date getStartDate() {
		return start_date;
	}

	public void setStartDate(Date start_date) {
		this.start_date = start_date;
	}

	public Date getEndDate() {
		return end_date;
	}

	public void setEndDate(Date end_date) {
		this.end_date = end_date;
	}

	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public static final Creator<Autoreception> CREATOR = new Creator<Autoreception>() {
        @Override
        public Autoreception createFromParcel(Parcel in) {
            return new Autoreception(in);
        }

        @Override
        public Autoreception[] newArray(int size) {
            return new Autoreception[size];
        }
    };

}
