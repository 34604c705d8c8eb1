/*
 * Models a quotation: an id, a creation text, a final amount, a tax value, an optional vat and a
 * list of ActionInfo entries. It is passed between Android components as a Parcelable, and the
 * nested ActionInfo objects are parcelled through their own CREATOR. Callers fill it through
 * public fields or setters after the empty constructor.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Quotation implements Parcelable {
	/**
	 * Starts at 0. rather than null because writeToParcel stores it with writeDouble, which needs
	 * an unboxed value; the same holds for tax_value.
	 */
	public Double			final_amount = 0.;
	public ArrayList<ActionInfo> 	_actions = new ArrayList<>();
	public Double			tax_value = 0.;
	/**
	 * vat starts as null and is parcelled with writeValue, so the difference between "no vat" and
	 * a numeric vat is kept across the parcel.
	 */
	public Double			vat = null;
	private long			id;
	private String			created;
	private long			subdivision_id;
	
	public Quotation() { }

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
		dest.writeString(this.created);
		dest.writeDouble(this.final_amount);
		// writeTypedList writes the list size, then each ActionInfo through its own writeToParcel.
		// The reader must use readTypedList with ActionInfo.CREATOR at the same position.
		dest.writeTypedList(_actions);
		dest.writeValue(this.vat);
		dest.writeDouble(this.tax_value);
	}

	private Quotation(Parcel in) {
		this.id = in.readLong();
		this.created = in.readString();
		this.final_amount = in.readDouble();
		// A fresh list is created before reading because readTypedList fills the list it is given
		// rather than returning a new one.
		this._actions = new ArrayList<>();
		in.readTypedList(_actions, ActionInfo.CREATOR);
		this.vat = (Double) in.readValue(null);
		this.tax_value = in.readDouble();
	}

	public static final Parcelable.Creator<Quotation> CREATOR = new Parcelable.Creator<Quotation>() {
		public Quotation createFromParcel(Parcel source) {
			return new Quotation(source);
		}

		public Quotation[] newArray(int size) {
			return new Quotation[size];
		}
	};

	/**
	 * Returns the same static CREATOR, so code can ask for the creator through a method.
	 */
	public static Parcelable.Creator<Quotation> getCreator() {
		return CREATOR;
	}

	/****************************************************************************************************************************
	 ****************************************************************************************************************************
	 PUBLIC
	 ****************************************************************************************************************************
	 ****************************************************************************************************************************/
	public ArrayList<ActionInfo>	getActions() {
		return this._actions;
	}

	public String getCreated() {
		return this.created;
	}

	public Double getFinalAmount() {
		return this.final_amount;
	}

	public long getId() {
		return this.id;
	}

	public long getSubdivision_id() {
		return this.subdivision_id;
	}

	public Double gettax_value() {
		return this.tax_value;
	}

	/**
	 * Stores the list reference as given, so later changes the caller makes to that list are seen
	 * by this quotation.
	 */
	public void setActions(ArrayList<ActionInfo> _actions) {
		this._actions = _actions;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setFinalAmount(Double final_amount) {
		this.final_amount = final_amount;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSubdivision_id(long subdivision_id) {
		this.subdivision_id = subdivision_id;
	}

	public void settax_value(Double tax_value) {
		this.tax_value = tax_value;
	}
	
}
