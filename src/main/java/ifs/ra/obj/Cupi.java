/*
 * Holds one record with code, description, price, units, discount, final amount and status, plus
 * nested lists of CupiAction and CupiEquipment, and passes it through Parcel. The nested lists are
 * written with writeTypedList and rebuilt with each element class's CREATOR, so the element
 * classes' own write and read orders must also stay in step. The modified flag lives only in
 * memory.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Cupi implements Parcelable {
	public static final Parcelable.Creator<Cupi> CREATOR = new Parcelable.Creator<Cupi>() {
		public Cupi createFromParcel(Parcel in) {
			return new Cupi(in);
		}

		public Cupi[] newArray(int size) {
			return new Cupi[size];
		}
	};

	/**
	 * The public constructor leaves id null, and writeLong unboxes it, so set id before parceling.
	 */
	private Long id;
	private String code;
	private String description;
	/**
	 * price, discount and final_amount are boxed and parceled with writeValue, so they may be
	 * null.
	 */
	private Double price;
	private int units;
	private int status = 0;
	private Double discount;
	private Double final_amount;
	private String sale_date;
	/**
	 * Boxed but parceled with writeInt, so it must stay non-null; it starts at 0.
	 */
	private Integer id_rejection = 0;
    /**
     * Both lists start empty so the Parcel constructor can fill them with readTypedList, which
     * fills a list it is given rather than creating one.
     */
    private ArrayList<CupiAction> actions = new java.util.ArrayList<>();
    private String action = "";
    private long action_id = 0;
    private int action_type = 0;
    private ArrayList<CupiEquipment> equipment = new ArrayList<>();
	/**
	 * modified is not written to the Parcel, so an unparceled Cupi always has modified set to
	 * false.
	 */
	private Boolean modified = false;

	public Cupi() {
		super();
	}

	private Cupi(Parcel in) {
		super();
		this.id = in.readLong();
		this.code = in.readString();
		this.description = in.readString();
		// Each value written with writeValue is read back with readValue and cast to the same
		// boxed type.
		this.price = (Double) in.readValue(null);
		this.units = in.readInt();
		this.status = in.readInt();
		this.discount = (Double) in.readValue(null);
		this.final_amount = (Double) in.readValue(null);
        this.sale_date = in.readString();
        this.id_rejection = in.readInt();
        in.readTypedList(this.actions, CupiAction.CREATOR);
        this.action = in.readString();
        this.action_id = in.readLong();
        this.action_type = in.readInt();
        in.readTypedList(this.equipment, CupiEquipment.CREATOR);

	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.id);
		out.writeString(this.code);
		out.writeString(this.description);
		out.writeValue(this.price);
		out.writeInt(this.units);
		out.writeInt(this.status);
		out.writeValue(this.discount);
		out.writeValue(this.final_amount);
		out.writeString(this.sale_date);
        out.writeInt(this.id_rejection);
        out.writeTypedList(this.actions);
        out.writeString(this.action);
        out.writeLong(this.action_id);
        out.writeInt(this.action_type);
        out.writeTypedList(this.equipment);
    }

	@Override
	public int describeContents() {
		return 0;
	}

    public String getAction() {
        return this.action;
    }

    public long getActionId() {
        return this.action_id;
    }

    public int getActionType() {
        return this.action_type;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes also change this object.
     */
    public ArrayList<CupiAction> getActions() {
        return this.actions;
    }

	public String getCode() {
		return this.code;
	}

	public String getDescription() {
		return this.description;
	}

	public Double getDiscount() {
		return this.discount;
	}

	public ArrayList<CupiEquipment> getEquipment() {
		return this.equipment;
	}

	public Double getFinalAmount() {
		return this.final_amount;
	}

	public Long getId() {
		return this.id;
	}

	public Integer getIdRejection() {
		return this.id_rejection;
	}

	public Boolean getModified() {
		return this.modified;
	}

	public Double getPrice() {
		return this.price;
	}

	public String getSaleDate() {
		return this.sale_date;
	}

	public int getStatus() {
		return this.status;
	}

	public int getUnits() {
		return this.units;
	}

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionId(long action_id) {
        this.action_id = action_id;
    }

    public void setActionType(int action_type) {
        this.action_type = action_type;
    }

    public void setActions(ArrayList<CupiAction> actions) {
        this.actions = actions;
    }

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public void setEquipment(ArrayList<CupiEquipment> equipment) {
		this.equipment = equipment;
	}

	public void setFinalAmount(Double final_amount) {
		this.final_amount = final_amount;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIdRejection(Integer id_rejection) {
		this.id_rejection = id_rejection;
	}

	public void setModified(Boolean modified) {
		this.modified = modified;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setSaleDate(String sale_date) {
		this.sale_date = sale_date;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUnits(int units) {
		this.units = units;
	}
}
