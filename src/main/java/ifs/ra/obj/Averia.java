/*
 * A parcelable action record with its id, averia text, tipo, source and status, several element
 * lists (catalogue kits, manual kits, estimate lines, offers, tyres, campaigns, warehouse
 * requests, users) and tracking data. Query helpers test the kits list by units and by its
 * from_file code. Static helpers look up descriptions in AveriaTipo and Section lists, and
 * calculateActionStatus folds every element's status into elements_status. writeToParcel and the
 * private Parcel constructor must stay field-for-field aligned. Fields they skip, such as wfgt,
 * wfdat, has_media, elements_status, cursorPosition and the time totals, come back with their
 * initializer defaults after a round trip.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Averia implements Parcelable {

	private Long id = 0L;
	private String averia = "";
	private boolean deleted;
	private Integer tipo = 1;
	public short source; // 0 (RECEPTION), 1 (EXTENSION), 2 (SCHEDULE), 3 (ACTION)
	public int status;

	// Elements
	private ArrayList<KitTipo> kits = new ArrayList<>();
	/**
	 * This list is parceled on its own; getMenuPricingKits, hasPPSKits and hasMenuPricingKits
	 * never read it or menu_pricing_kits, because they filter kits by from_file.
	 */
	public ArrayList<PPSKit> pps_kits = new ArrayList<>();
	public ArrayList<MenuPricingKit> menu_pricing_kits = new ArrayList<>();
	private ArrayList<KitManual> kits_manual = new ArrayList<>();
	private ArrayList<Cupi> gtestimate = new ArrayList<>();
	private ArrayList<Oferta> offers = new ArrayList<>();
	private ArrayList<Tyre> tyres = new ArrayList<>();
	public ArrayList<Campana> campaigns = new ArrayList<>();
	public ArrayList<WarehouseRequest> warehouse_requests = new ArrayList<>();
	
	// WFGTs
	private WFGT wfgt = new WFGT();
	/**
	 * Like wfgt above, it is not parceled, and calculateActionStatus counts it only when its id is
	 * positive.
	 */
	public WFDATIberica wfdat = new WFDATIberica();;
	
	private boolean has_media = false;
	/**
	 * Holds the result of calculateActionStatus: the status shared by all elements, or -1 when
	 * they differ or there are none. It is stale until that method is called again.
	 */
	public int elements_status = 0;
	
	public Integer id_rejection = 0;
	public long ref_id = 0;
	
	public String tracking_started;
	public Double tracking_end_time = null;
	public long last_tracking_id = 0;
	public Integer media_elements = 0;
	public double total_tracking_time = 0;
	public short from_ra = 0;
	public Long from_id = null;
	public boolean has_comment = false;
	public String sale_date;
	public boolean editable = false;
	public ArrayList<User> users = new ArrayList<>();
	public long action_base_id = 0;
	public long section_id = 0;
	public long importer_id;
	public double total_operation_time = 0;
	public double total_planned_time = 0;
	public int action_base_element_available = 0;
	
	/**
	 * Not parceled, so it resets to 0 after a Parcel round trip.
	 */
	private int cursorPosition = 0;
	private long workshop_id = 0;

	/**
	 * _tipo must not be null by the time writeToParcel unboxes it with writeInt.
	 */
	public Averia(String _averia, Integer _tipo) {
		averia = _averia;
		tipo = _tipo;
	}

	public Averia() {

	}

	public Long getId() {
		return id;
	}
	public void setId(Long _id) {
		id = _id;
	}
	public String getAveria() {
		return averia;
	}
	public void setAveria(String _averia) {
		averia = _averia;
	}
	public boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(boolean _deleted) {
		deleted = _deleted;
	}

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer _tipo) {
		tipo = _tipo;
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this action.
	 */
	public ArrayList<KitTipo> getKits() {
		return kits;
	}
	
	// Returns only menu pricing kits with units > 0.
	public ArrayList<KitTipo> getMenuPricingKits() {
		// Builds a new list on each call; its items are the same objects held in kits, and only
		// kits with from_file 3 are added.
		ArrayList<KitTipo> menu_pricing_kits = new ArrayList<>();
		for (int i = 0; i < kits.size(); i++) {
			if (kits.get(i).getUnidades() > 0) {
				if (kits.get(i).from_file == 3) {
					menu_pricing_kits.add(kits.get(i));
				}
			}
		}
		return menu_pricing_kits;
	}
	
	// TRUE if there is any kit with units > 0 and from_file < 2
	public boolean hasKits() {
		for (int i = 0; i < kits.size(); i++) {
			if (kits.get(i).getUnidades() > 0) {
				// from_file values 2 and 3 are left to hasPPSKits and hasMenuPricingKits, and kits
				// with 0 units count in none of the three.
				if (kits.get(i).from_file < 2) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Stops at the first offer with units above 0, and an empty list gives false; hasTyres follows
	 * the same rule.
	 */
	public boolean hasOffers() {
		for (int i = 0; i < offers.size(); i++) {
			if (offers.get(i).getUnidades() > 0) {
					return true;
			}
		}
		return false;
	}


	public boolean hasTyres() {
		for (int i = 0; i < tyres.size(); i++) {
			if (tyres.get(i).getUnits() > 0) {
				return true;
			}
		}
		return false;
	}

	public void setKits(ArrayList<KitTipo> _kits) {
		kits = _kits;
	}
	
	public ArrayList<KitManual> getKitsManual() {
		return kits_manual;
	}

	public void setKitsManual(ArrayList<KitManual> _kits_manual) {
		kits_manual = _kits_manual;
	}
	
	public ArrayList<Cupi> getGTEstimate() {
		return gtestimate;
	} 

	public void setGTEstimate(ArrayList<Cupi> _gt) {
		gtestimate = _gt;
	} 
	
	public WFGT getWFGT() {
		return wfgt;
	}
	
	public void setWFGT(WFGT _wf) {
		wfgt = _wf;
	}
	
	public ArrayList<Oferta> getOffers() {
		return offers;
	}

	public void setOffers(ArrayList<Oferta> _offers) {
		offers = _offers;
	}
	
	public ArrayList<Tyre> getTyres() {
		return tyres;
	}

	public void setTyres(ArrayList<Tyre> _tyres) {
		tyres = _tyres;
	}
	
	public boolean hasComment() {
		return has_comment;
	}
	
	public void setHasComment(boolean _has) {
		has_comment = _has;
	}
	
	public boolean hasCampaigns() {
		return campaigns != null && campaigns.size() != 0;
	}
	
	/**
	 * section_id is a primitive long, so this getter boxes it and setSection throws on a null
	 * argument when unboxing it.
	 */
	public Long getSection() {
		return section_id;
	}
	
	public void setSection(Long _section) {
		section_id = _section;
	}

	public boolean hasMedia() {
		return has_media;
	}

	public void setHasMedia(boolean media) {
		this.has_media = media;
	}
	
	/**
	 * Scans the entries and returns true as soon as one with actionId also reports getSincargo; a
	 * null list or no such entry gives false.
	 */
	public static boolean hasGarantia(ArrayList<AveriaTipo> actions, Integer actionId) {
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				AveriaTipo averia = actions.get(i);
				if (averia.getId() == actionId) {
					if (averia.getSincargo()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the description of the first entry that matches actionId and reports getSincargo,
	 * and an empty string otherwise, including for a null list.
	 */
	public static String getTipoAveria(ArrayList<AveriaTipo> actions, Integer actionId) {
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				AveriaTipo averia = actions.get(i);
				if (averia.getId() == actionId) {
					if (averia.getSincargo()) {
						return averia.getDescription();
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Unlike getTipoAveria, the first entry that matches actionId wins whatever its getSincargo
	 * value; getAllTipoAveria does the same lookup.
	 */
	public static String getActionType(ArrayList<AveriaTipo> actions, Integer actionId) {
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				AveriaTipo averia = actions.get(i);
				if (averia.getId() == actionId) {
						return averia.getDescription();
				}
			}
		}
		return "";
	}
	
	public static String getAllTipoAveria(ArrayList<AveriaTipo> actions, Integer actionId) {
		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				AveriaTipo averia = actions.get(i);
				if (averia.getId() == actionId) {
					return averia.getDescription();
				}
			}
		}
		return "";
	}
	
	/**
	 * The same first-match lookup over sections by id, giving an empty string for a null list or
	 * no match.
	 */
	public static String getAllSections(ArrayList<Section> sections, Long sectionId) {
		if (sections != null) {
			for (int i = 0; i < sections.size(); i++) {
				Section section = sections.get(i);
				if (section.getId() == sectionId) {
					return section.getDescription();
				}
			}
		}
		return "";
	}
	
	/**
	 * Folds the statuses of all kits, manual kits, offers and tyres, then wfgt and wfdat when
	 * their id is positive, into elements_status. The first status seen becomes the reference, and
	 * any element that differs sets different_status; from then on the value is frozen, and at the
	 * end it is forced to -1. Units are not checked, so kits with 0 units still count. Example:
	 * kits at 2 and 2 plus a tyre at 2 give 2, a kit at 2 and an offer at 3 give -1, and no
	 * elements at all also give -1.
	 */
	public void calculateActionStatus() {
		boolean different_status = false;
		elements_status = -1; // By default
		for (int i = 0; i < kits.size(); i++) {
			if (elements_status < 0) {
				elements_status = kits.get(i).getEstado();
			}
			if (elements_status != kits.get(i).getEstado()) {
				different_status = true;
			}
			if (!different_status) {
				elements_status = kits.get(i).getEstado();
			}
		}
		for (int i = 0; i < kits_manual.size(); i++) {
			if (elements_status < 0) {
				elements_status = kits_manual.get(i).getEstado();
			}
			if (elements_status != kits_manual.get(i).getEstado()) {
				different_status = true;
			}
			if (!different_status) {
				elements_status = kits_manual.get(i).getEstado();
			}
		}
		for (int i = 0; i < offers.size(); i++) {
			if (elements_status < 0) {
				elements_status = offers.get(i).getEstado();
			}
			if (elements_status != offers.get(i).getEstado()) {
				different_status = true;
			}
			if (!different_status) {
				elements_status = offers.get(i).getEstado();
			}
		}
		for (int i = 0; i < tyres.size(); i++) {
			if (elements_status < 0) {
				elements_status = tyres.get(i).getStatus();
			}
			if (elements_status != tyres.get(i).getStatus()) {
				different_status = true;
			}
			if (!different_status) {
				elements_status = tyres.get(i).getStatus();
			}
		}
		if (wfgt.getId() > 0) {
			if (elements_status < 0) {
				elements_status = wfgt.getStatus();
			}
			if (elements_status != wfgt.getStatus()) {
				different_status = true;
			}
			if (!different_status) {
				elements_status = wfgt.getStatus();
			}
		}
		if (wfdat.getId() > 0) {
			if (elements_status < 0) {
				elements_status = wfdat.getStatus();
			}
			if (elements_status != wfdat.getStatus()) {
				different_status = true;
			}
			if (!different_status) {
				elements_status = wfdat.getStatus();
			}
		}
		if(different_status){
			elements_status = -1;
		}
	}

	/**
	 * True only for a kit with units above 0 and from_file 2; hasMenuPricingKits is the same test
	 * with from_file 3.
	 */
	public boolean hasPPSKits() {
		for (int i = 0; i < kits.size(); i++) {
			if (kits.get(i).getUnidades() > 0) {
				if (kits.get(i).from_file == 2) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean hasMenuPricingKits() {
		for (int i = 0; i < kits.size(); i++) {
			if (kits.get(i).getUnidades() > 0) {
				if (kits.get(i).from_file == 3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Joins names with newlines and adds no trailing separator, so users named a and b give a, a
	 * newline, then b; an empty list gives an empty string.
	 */
	public String getUsersNames() {
		String names = "";
		for (int i = 0; i < users.size(); i++) {
			if (i > 0) {
				names += "\n";
			}
			names += users.get(i).getnombre();
		}
		return names;
	}

	/**
	 * Matches when compareTo returns 0 against a user's id, and stops at the first match.
	 */
	public boolean hasUser(Long id) {
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getId().compareTo(id) == 0) {
				return true;
			}
		}
		return false;
	}
	
	public int getCursorPosition(){
		return this.cursorPosition;
	}
	
	public void setCursorPosition(int position){
		this.cursorPosition = position;
	}
	
	/**
	 * A null or empty list gives false, as in hasCampaigns.
	 */
	public boolean hasWarehouseRequests() {
		return warehouse_requests != null && warehouse_requests.size() != 0;
	}
	
	public long getWorkshop_id(){
		return this.workshop_id;
	}
	
	public void setWorkshop_id(long id){
		this.workshop_id = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the private Parcel constructor exactly. The booleans and the long
	 * fields action_base_id, importer_id and section_id go through writeValue and are read back by
	 * casting. source and from_ra are widened to int. id and tipo are unboxed, so neither may be
	 * null. wfgt, wfdat and the other fields not listed are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(averia);
		dest.writeValue(deleted);
		dest.writeInt(tipo);
		dest.writeInt(source);
		dest.writeInt(status);
		dest.writeTypedList(kits);
		dest.writeTypedList(kits_manual);
		dest.writeTypedList(gtestimate);
		dest.writeTypedList(offers);
		dest.writeTypedList(tyres);
		dest.writeValue(tracking_end_time);
		dest.writeLong(last_tracking_id);
		dest.writeInt(from_ra);
		dest.writeValue(from_id);
		dest.writeValue(has_comment);
		dest.writeTypedList(campaigns);
		dest.writeTypedList(pps_kits);
		dest.writeValue(editable);
		dest.writeTypedList(users);
		dest.writeValue(action_base_id);
		dest.writeValue(importer_id);
		dest.writeTypedList(warehouse_requests);
		dest.writeValue(section_id);
		dest.writeTypedList(menu_pricing_kits);
		dest.writeLong(workshop_id);
	}

    public static final Parcelable.Creator<Averia> CREATOR = new Parcelable.Creator<Averia>() {
        public Averia createFromParcel(Parcel in) {
            return new Averia(in);
        }

        public Averia[] newArray(int size) {
            return new Averia[size];
        }
    };

    /**
     * Reads the fields in writeToParcel's order. The field initializers have already run, so
     * fields that are not parceled keep their defaults.
     */
    private Averia(Parcel in) {
        this.id = in.readLong();
        this.averia = in.readString();
        this.deleted = (Boolean) in.readValue(null);
        this.tipo = in.readInt();
        // source and from_ra were widened to int when written and are narrowed back to short here.
        this.source = (short) in.readInt();
        this.status = in.readInt();
        this.kits = new ArrayList<>();
        in.readTypedList(this.kits, KitTipo.CREATOR);
        this.kits_manual = new ArrayList<>();
        in.readTypedList(this.kits_manual, KitManual.CREATOR);
        this.gtestimate = new ArrayList<>();
        in.readTypedList(this.gtestimate, Cupi.CREATOR);
        this.offers = new ArrayList<>();
        in.readTypedList(this.offers, Oferta.CREATOR);
        this.tyres = new ArrayList<>();
        in.readTypedList(this.tyres, Tyre.CREATOR);
        this.tracking_end_time = (Double) in.readValue(null);
        this.last_tracking_id = in.readLong();
        this.from_ra = (short) in.readInt();
        this.from_id = (Long) in.readValue(null);
        this.has_comment = (Boolean) in.readValue(null);
        this.campaigns = new ArrayList<>();
        in.readTypedList(this.campaigns, Campana.CREATOR);
        this.pps_kits = new ArrayList<>();
        in.readTypedList(this.pps_kits, PPSKit.CREATOR);
		this.editable = (Boolean) in.readValue(null);
		this.users = new ArrayList<>();
		in.readTypedList(this.users, User.CREATOR);
		// action_base_id and importer_id are primitives written as boxed Longs, so the cast and
		// the unboxing succeed; section_id below works the same way.
		this.action_base_id = (Long) in.readValue(null);
		this.importer_id = (Long) in.readValue(null);
		// Unlike the other lists, warehouse_requests is not replaced; readTypedList fills the list
		// that the field initializer created.
		in.readTypedList(this.warehouse_requests, WarehouseRequest.CREATOR);
		this.section_id = (Long) in.readValue(null);
		this.menu_pricing_kits = new ArrayList<>();
		in.readTypedList(this.menu_pricing_kits, MenuPricingKit.CREATOR);
		this.workshop_id = in.readLong();
    }
}
