/*
 * Holds a rental record with an id, an integer status, a branch, start and end dates, a workfile
 * id and an employee id. It is passed between Android components as a Parcelable. Dates cross the
 * parcel as epoch milliseconds, with -1 marking a null date, and the private Parcel constructor
 * decodes them in the same order they were written. The nested Status enum lists the named stages,
 * while the status field itself is kept and exposed as a plain int.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Rentacar implements Parcelable {
	public enum Status {
		Booking,
		StartPickup,
		PickedUp,
		StartDropOff,
		DroppedOff,
		InRevision,
		Revised
	}

	private long		id;
	private int			status;
	private long		branch_id;
	private Date		startDate;
	private Date		endDate;
	private long		rentacar_workfile_id = 0;
	private long		employee_id = 0;

	public Rentacar() { }

	/****************************************************************************************************************************
	 ****************************************************************************************************************************
	 PARCELATION
	 ****************************************************************************************************************************
	 ****************************************************************************************************************************/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeInt(this.status);
		dest.writeLong(this.branch_id);
		// getTime gives milliseconds since the epoch, and a null date is written as -1. For
		// example, a start date of new Date(1000) writes 1000, and no start date writes -1.
		dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1L);
		dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1L);
		// The written sequence is id, status, branch_id, startDate, endDate, rentacar_workfile_id.
		// The constructor below must read the same sequence.
		dest.writeLong(this.rentacar_workfile_id);
	}

	private Rentacar(Parcel in) {
		this.id = in.readLong();
		this.status = (short) in.readInt();
		this.branch_id = in.readLong();
		long tmpStartDate = in.readLong();
		// The -1 sentinel turns back into null, and any other value builds a new Date with those
		// milliseconds, so a date sent as 1000 returns as new Date(1000).
		this.startDate = tmpStartDate == -1L ? null : new Date(tmpStartDate);
		long tmpEndDate = in.readLong();
		this.endDate = tmpEndDate == -1L ? null : new Date(tmpEndDate);
		this.rentacar_workfile_id = in.readLong();
	}

	/**
	 * Used by the platform to rebuild single instances and arrays when a Rentacar is read from an
	 * Intent or Bundle.
	 */
	public static final Creator<Rentacar> CREATOR = new Creator<Rentacar>() {
		public Rentacar createFromParcel(Parcel source) {
			return new Rentacar(source);
		}

		public Rentacar[] newArray(int size) {
			return new Rentacar[size];
		}
	};

	/****************************************************************************************************************************
	 ****************************************************************************************************************************
	 PUBLIC
	 ****************************************************************************************************************************
	 ****************************************************************************************************************************/
	public long getBranch_id() {
		return this.branch_id;
	}

	public long getEmployee_id() {
		return this.employee_id;
	}

	public Date getEndDate() {
		return this.endDate;
	}

	public long getId() {
		return this.id;
	}

	public long getRentacar_workfile_id() {
		return this.rentacar_workfile_id;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	public int getStatus() {
		return this.status;
	}

	public void setBranch_id(long branch_id) {
		this.branch_id = branch_id;
	}

	public void setEmployee_id(long employee_id) {
		this.employee_id = employee_id;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRentacar_workfile_id(long rentacar_workfile_id) {
		this.rentacar_workfile_id = rentacar_workfile_id;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Accepts any int. Nothing here checks it against the Status constants.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
}
