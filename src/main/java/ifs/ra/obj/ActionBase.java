/*
 * A parcelable base action holding an id, a description, an availability flag, an optional
 * importer id, a workshop typology and a nested Workshop, plus a Source enum of numeric origin
 * codes. writeToParcel and the private Parcel constructor that CREATOR calls must handle the six
 * fields in the same order, because a Parcel is read back by position.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionBase implements Parcelable {
	/**
	 * Each constant's Value equals its position in the declaration, from Reception at 0 to
	 * ExtensionDamage at 10.
	 */
	public enum Source {
		Reception(0), Extension(1), Schedule(2), Action(3), Quotation(4), AutoReception(5), Checklist(6), Damage(7), MsuBatch(8), Msu(9), ExtensionDamage(10);

		public final int Value;

		Source(int value) {
			Value = value;
		}
	}

	public long id;
	public String description; 
	public int action_base_element_available;
	public Long importer_id;
	public long active_workshop_typology;
	public Workshop action_base_workshop; 

	/**
	 * _id must not be null, because it is unboxed and widened into the primitive id.
	 */
	public ActionBase(Integer _id, String _description) {
		id = _id;
		description = _description;
	}
	
	public ActionBase() {
		this.active_workshop_typology = 0;
	}

	/**
	 * id and importer_id are written with writeValue as boxed Longs, so a null importer_id
	 * survives the round trip.
	 */
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);    
        dest.writeString(description);
        dest.writeValue(importer_id);
        dest.writeInt(action_base_element_available);
        dest.writeLong(active_workshop_typology);
        dest.writeParcelable(action_base_workshop, flags);
	}

	private ActionBase(Parcel in) {
        this.id = (Long) in.readValue(null);                        
        this.description = in.readString();
        this.importer_id = (Long) in.readValue(null);
        this.action_base_element_available = in.readInt();
        this.active_workshop_typology = in.readLong();
        this.action_base_workshop  = in.readParcelable(Workshop.class.getClassLoader());
        
	}


	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ActionBase> CREATOR = new Parcelable.Creator<ActionBase>() {
        public ActionBase createFromParcel(Parcel in) {
            return new ActionBase(in);
        }
        
        public ActionBase[] newArray(int size) {
            return new ActionBase[size];
        }
    };

}
