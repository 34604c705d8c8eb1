/*
 * Describes a country by id, ISO code and two names, and can travel through Parcel or Java
 * serialization. A static helper sorts a country list. The Parcel constructor at the end must read
 * the fields in the order writeToParcel writes them.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Country implements Parcelable, java.io.Serializable {
    private Long id;
    private String iso;
    private String country_name;
    private String nice_name;

    public Country(Long id, String iso, String CountryName, String NiceName){
        this.id = id;
        this.iso = iso;
        this.country_name = CountryName;
        this.nice_name = NiceName;
    }

    public Long getId() {
        return this.id;
    }

    public String getIso() {
        return this.iso;
    }

    public String getCountryName() {
        return this.country_name;
    }

    public String getNiceName() {
        return this.nice_name;
    }

    public static final Parcelable.Creator<Country> CREATOR
            = new Parcelable.Creator<Country>() {
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public int describeContents(){
        return 0;
    }
    /**
     * writeLong unboxes id, so id must not be null.
     */
    public void writeToParcel(Parcel out, int flags){
        out.writeLong(this.id);
        out.writeString(this.iso);
        out.writeString(this.country_name);
        out.writeString(this.nice_name);
    }


    /**
     * Sorts the given list in place and returns that same list, or returns a new empty list for
     * null input. Entries whose ISO code is ES, ignoring case, go first; the rest are ordered by
     * nice name, ignoring case. Example: FR/france, ES, DE/Germany comes out as ES, france,
     * Germany. getIso and getNiceName must be non-null for every entry.
     */
    public static ArrayList<Country> reoderCountryList(ArrayList<Country> countryArrayList){
        if (countryArrayList == null) {
            return new ArrayList<Country>();
        }
        Collections.sort(countryArrayList, new Comparator<Country>() {
            public int compare(Country s1, Country s2) {
                String iso1 = s1.getIso();
                String iso2 = s2.getIso();
                if (iso1.equalsIgnoreCase("ES")) return -1;
                if (iso2.equalsIgnoreCase("ES")) return 1;
                if (iso1.equalsIgnoreCase(iso2)) return 0;
                return s1.getNiceName().compareToIgnoreCase(s2.getNiceName());
            }
        });
        return countryArrayList;
    }

    private Country(Parcel in) {
        this.id = in.readLong();
        this.iso = in.readString();
        this.country_name = in.readString();
        this.nice_name = in.readString();
    }
}
