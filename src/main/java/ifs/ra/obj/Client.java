/*
 * Holds a client's contact data, consent lists and several short-coded contact preferences, and
 * passes them between Android components as a Parcelable. Both public constructors and the Parcel
 * constructor first set every field to the same defaults: empty strings, zero numbers,
 * contact_method 1 and empty lists. writeToParcel and the private Parcel constructor share one
 * fixed field order, and CREATOR relies on it. getTypeDescription turns vehicle_client_type into a
 * localized label from the app's string resources.
 */
package ifs.ra.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ifs.ra.R;

import java.util.ArrayList;

public class Client implements Parcelable {
		private Long id;
		private String firstname;
		private String lastname;
		private String secondlastname;
		private String company;
		private String address;
		private String address_extension;
		private String postal_code;
		private String city;
		private String state;
		private String country;
		private String telephone;
		private String mobile;
		private String mail;
		private String vat_number;
		private Boolean deleted;
		private String deleted_date;
		private String observaciones;
		/**
		 * A boxed Long parcelled with writeValue, so a null birthDate survives the round trip.
		 */
		private Long birthDate;
		private int numberFamilyMembers;
		public String lang;
		/**
		 * The short preference fields travel as ints and are cast back to short when read.
		 */
		public short send_commercial;
		public short contact_method;
		public short contact_method_mail;
		public short contact_method_sms;
		public short contact_method_telephone;
		public short contact_method_postal_mail;
		public short contact_method_whatsapp;
		public short type;
		/**
		 * Selects the label in getTypeDescription. It is sent as an int and read back through a
		 * short cast, so a round trip keeps values within short range, such as 0 to 4.
		 */
		public long vehicle_client_type;
		public String comments;
		public String dms_id;
		public long country_id;
		/**
		 * An int flag exposed through getReadOnly and setReadOnly and included in the parcel.
		 */
		private int readOnly;
		public String dms_client_type;
		/**
		 * Both lists start empty in every constructor. They are parcelled as typed lists through
		 * the TextoLegal and LegalTextsAuthorizations creators.
		 */
		private ArrayList<TextoLegal> consents;
		private ArrayList<LegalTextsAuthorizations> legalTextsAuthorizations;
	
	/**
	 * Builds an empty client. contact_method is the only preference that starts at 1 rather than
	 * 0.
	 */
	public Client(){
			id = 0L;
			lastname = "";
			firstname = "";
			secondlastname = "";
			company = "";
			address = "";
			address_extension = "";
			postal_code = "";
			city = "";
			state = "";
			country = "";
			telephone = "";
			mobile = "";
			mail = "";
			vat_number = "";
			deleted = false;
			deleted_date = "";
			observaciones = "";
			birthDate = 0L;
			numberFamilyMembers = 0;
			lang = "";
			send_commercial = 0;
			contact_method = 1;
			contact_method_mail = 0;
			contact_method_sms = 0;
			contact_method_telephone = 0;
			contact_method_postal_mail = 0;
			contact_method_whatsapp = 0;
			type = 0;
			vehicle_client_type = 0;
			comments = "";
			dms_id = "";
			country_id=0;
			readOnly=0;
			dms_client_type = "";
			consents = new ArrayList<>();
			legalTextsAuthorizations = new ArrayList<>();
	}
	
	
	/**
	 * Resets every field to its default, then copies the arguments. advanced_address is stored in
	 * address_extension, and the last parameter, address, is stored in address. Fields without a
	 * parameter, such as lang or the contact flags, keep their defaults.
	 */
	public Client(Long id, String firstname, String lastname, String secondlastname, String company, String advanced_address, String postal_code, String city, String state, String country, 
			String telephone, String mobile, String mail, String vat_number, Boolean deleted, String deleted_date, String address){
			this.id = 0L;
			this.lastname = "";
			this.firstname = "";
			this.secondlastname = "";
			this.company = "";
			this.address = "";
			address_extension = "";
			this.postal_code = "";
			this.city = "";
			this.state = "";
			this.country = "";
			this.telephone = "";
			this.mobile = "";
			this.mail = "";
			this.vat_number = "";
			this.deleted = false;
			this.deleted_date = "";
			observaciones = "";
			birthDate = 0L;
			numberFamilyMembers = 0;
			lang = "";
			send_commercial = 0;
			contact_method = 1;
			contact_method_mail = 0;
			contact_method_sms = 0;
			contact_method_telephone = 0;
			contact_method_postal_mail = 0;
			contact_method_whatsapp = 0;
			type = 0;
			vehicle_client_type = 0;
			comments = "";
			dms_id = "";
			country_id=0;
			readOnly=0;
			dms_client_type = "";
			consents = new ArrayList<>();
			legalTextsAuthorizations = new ArrayList<>();
			// Arguments are assigned after the defaults, so a null argument replaces the
			// empty-string default with null.
			this.id = id;
			this.firstname = firstname;
			this.lastname = lastname;
			this.secondlastname = secondlastname;
			this.company = company;
			this.address = address;
			this.address_extension = advanced_address;
			this.postal_code = postal_code;
			this.city = city;
			this.state = state;
			this.country = country;
			this.telephone = telephone;
			this.mobile = mobile;
			this.mail = mail;
			this.vat_number = vat_number;
			this.deleted = deleted;
			this.deleted_date = deleted_date;
			
	}

	/**
	 * Returns the short type boxed as a Short.
	 */
	public Short getType() {
		return type;
	}
	
	/**
	 * The Short is unboxed on store, so a null argument throws NullPointerException.
	 */
	public void setType(Short d){
		this.type = d;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	    // The order here must match the Parcel constructor read for read. deleted, deleted_date
	    // and observaciones are not written, so the receiving side gets false and empty strings
	    // for them.
	    dest.writeLong(id);
	    dest.writeString(firstname);
	    dest.writeString(lastname);
	    dest.writeString(secondlastname);
	    dest.writeString(company);
	    dest.writeString(address);
	    dest.writeString(postal_code);
	    dest.writeString(city);
	    dest.writeString(state);
	    dest.writeString(country);
	    dest.writeString(telephone);
	    dest.writeString(mobile);
	    dest.writeString(mail);
	    dest.writeString(vat_number);
	    dest.writeString(lang);
	    dest.writeInt(send_commercial);
	    dest.writeInt(contact_method);
	    dest.writeInt(contact_method_mail);
	    dest.writeInt(contact_method_sms);
	    dest.writeInt(contact_method_telephone);
	    dest.writeInt(contact_method_postal_mail);
	    dest.writeInt(contact_method_whatsapp);
	    dest.writeInt(type);
	    // The long code is narrowed to int for the parcel.
	    dest.writeInt((int) vehicle_client_type);
	    dest.writeString(comments);
	    dest.writeString(dms_id);
	    // writeValue keeps a null birthDate. The reader casts readValue back to Long.
	    dest.writeValue(birthDate);
	    dest.writeInt(numberFamilyMembers);
	    dest.writeTypedList(consents);
	    dest.writeLong(country_id);
	    dest.writeInt(readOnly);
	    dest.writeTypedList(this.legalTextsAuthorizations);
	    dest.writeString(address_extension);
	    dest.writeString(dms_client_type);
	}
	
	// 0 owner, 1 driver, 2 contact, 3 billing, 4 tenant
	public String getTypeDescription (Context context) {
		// Compares the long code against 0 to 4. Example: 3 returns the billing title, while 5 or
		// any other code returns an empty string, not null.
		if (vehicle_client_type == 0L) {
			return context.getString(R.string.title_vehicle_client_owner);
		}
		if (vehicle_client_type == 1L) {
			return context.getString(R.string.title_vehicle_client_driver);
		}
		if (vehicle_client_type == 2L) {
			return context.getString(R.string.title_vehicle_client_contact);
		}
		if (vehicle_client_type == 3L) {
			return context.getString(R.string.title_vehicle_client_billing);
		}
		if (vehicle_client_type == 4L) {
			return context.getString(R.string.title_vehicle_client_tenant);
		}
		return "";
	}
	
	private Client(Parcel in){
		// Defaults are set first, so fields the parcel does not carry, such as deleted and
		// observaciones, end up as they would in a new client rather than null.
		id = 0L;
		lastname = "";
		firstname = "";
		secondlastname = "";
		company = "";
		address = "";
		address_extension = "";
		postal_code = "";
		city = "";
		state = "";
		country = "";
		telephone = "";
		mobile = "";
		mail = "";
		vat_number = "";
		deleted = false;
		deleted_date = "";
		observaciones = "";
		birthDate = 0L;
		numberFamilyMembers = 0;
		lang = "";
		send_commercial = 0;
		contact_method = 1;
		contact_method_mail = 0;
		contact_method_sms = 0;
		contact_method_telephone = 0;
		contact_method_postal_mail = 0;
		contact_method_whatsapp = 0;
		type = 0;
		vehicle_client_type = 0;
		comments = "";
		dms_id = "";
		country_id=0;
		readOnly=0;
		dms_client_type = "";
		consents = new ArrayList<>();
		legalTextsAuthorizations = new ArrayList<>();
		// Reads must follow writeToParcel's order exactly. Reading one field out of place shifts
		// every later value.
		id = in.readLong();
		firstname = in.readString();
		lastname = in.readString();
		secondlastname = in.readString();
		company = in.readString();
		address = in.readString();
		postal_code = in.readString();
		city = in.readString();
		state = in.readString();
		country = in.readString();
		telephone = in.readString();
		mobile = in.readString();
		mail = in.readString();
		vat_number = in.readString();
		lang = in.readString();
		send_commercial = (short)in.readInt();
		contact_method = (short)in.readInt();
		contact_method_mail = (short)in.readInt();
		contact_method_sms = (short)in.readInt();
		contact_method_telephone = (short)in.readInt();
		contact_method_postal_mail = (short)in.readInt();
		contact_method_whatsapp = (short)in.readInt();
		// These int values are cast to short. vehicle_client_type is then widened back to long.
		type = (short)in.readInt();
		vehicle_client_type = (short)in.readInt();
		comments = in.readString();
		dms_id = in.readString();
		// readValue with a null loader returns the boxed Long that writeValue wrote, or null.
		birthDate = (Long)in.readValue(null);
		numberFamilyMembers = in.readInt();
		// readTypedList fills an existing list, which is why both lists were created above.
		in.readTypedList(consents, TextoLegal.CREATOR);
		country_id = in.readLong();
		readOnly= in.readInt();
		in.readTypedList(this.legalTextsAuthorizations, LegalTextsAuthorizations.CREATOR);
		address_extension = in.readString();
		dms_client_type = in.readString();
	}
	
	@Override
	public int describeContents() {
	return(0);
	}

	public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
		@Override
		public Client createFromParcel(Parcel source) {
			return new Client(source);
		}

		@Override
		public Client[] newArray(int size) {
			return new Client[size];
		}
	};
	
	public Long getBirthDate() {
		return birthDate;
	}
	public String getCity() {
		return city;
	}
	public String getCodigoPostal() {
		return postal_code;
	}
	public String getCompany() {
		return company;
	}
	public ArrayList<TextoLegal> getConsents() {
		return consents;
	}
	public String getCountry() {
		return country;
	}
	public Boolean getDeleted() {
		return deleted;
	}
	public String getDeleted_date() {
		return deleted_date;
	}
	public String getFirstname() {
		return firstname;
	}
	public Long getId() {
		return id;
	}
	public String getLastname() {
		return lastname;
	}
	public ArrayList<LegalTextsAuthorizations> getLegalTextsAuthorizations() {
		return legalTextsAuthorizations;
	}
	public String getMail() {
		return mail;
	}
	public String getMobile() {
		return mobile;
	}
	public int getNumberFamilyMembers() {
		return numberFamilyMembers;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public int getReadOnly(){
		return readOnly;
	}
	public String getSecondlastname() {
		return secondlastname;
	}
	public String getState() {
		return state;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getVat_number() {
		return vat_number;
	}
	public String getaddress_extension() {
		return address_extension;
	}
	/**
	 * getdireccion returns address, while getaddress_extension returns address_extension.
	 */
	public String getdireccion() {
		return address;
	}
	public void setAddress(String d) {
		this.address = d;
	}
	public void setAddress_extension(String direccion_s) {
		this.address_extension = direccion_s;
	}
	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	/**
	 * Stores the given list itself, with no copy. Later changes to it show in this client and in
	 * what writeToParcel writes.
	 */
	public void setConsents(ArrayList<TextoLegal> consents) {
		this.consents = consents;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	/**
	 * setCp stores into postal_code, the field getCodigoPostal reads.
	 */
	public void setCp(String codigo_postal) {
		this.postal_code = codigo_postal;
	}
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
	public void setDeleted_date(String deleted_date) {
		this.deleted_date = deleted_date;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public void setLegalTextsAuthorizations(ArrayList<LegalTextsAuthorizations> arrayList) {
		this.legalTextsAuthorizations = arrayList;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * setNombre stores into firstname, the field getFirstname reads.
	 */
	public void setNombre(String firstname) {
		this.firstname = firstname;
	}
	public void setNumberFamilyMembers(int numberFamilyMembers) {
		this.numberFamilyMembers = numberFamilyMembers;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	public void setReadOnly(int n){
		this.readOnly=n;
	}
	public void setSecondlastname(String secondlastname) {
		this.secondlastname = secondlastname;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setVat_number(String vat_number) {
		this.vat_number = vat_number;
	}
	
	
		
}
