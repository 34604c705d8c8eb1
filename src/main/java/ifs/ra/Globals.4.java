package ifs.ra;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import ifs.ra.obj.AveriaTipo;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.FieldDefinition;
import ifs.ra.obj.MotivoRechazo;
import ifs.ra.obj.ObjectSerializer;
import ifs.ra.obj.Section;
import ifs.ra.obj.User;
import ifs.ra.obj.Workshop;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Each setting is persisted in the encrypted preferences and mirrored in a public static field.
 * Getters read the stored value again on every call and overwrite the field, so whatever is stored
 * always wins over a direct assignment to the field.
 */
public class Globals {

	/**
	 * Until a getter or setter runs in this process, these fields hold Java's defaults (0.0, 0,
	 * false), not the preference defaults. Reading rodesOrangeAvgHivern directly before any call
	 * gives 0.0, not 2.5.
	 */
	public static double rodesOrangeAvgHivern;
	public static double rodesGreenAvgHivern;
	public static double rodesOrangeMinSand;
	public static double rodesGreenMinSand;
	public static double rodesRedAvgSand;
	public static double rodesOrangeAvgSand;
	public static double rodesGreenAvgSand;
	public static double rodesOrangeMinMud;
	public static double rodesGreenMinMud;
	public static double rodesRedAvgMud;
	public static double rodesOrangeAvgMud;
	public static double rodesGreenAvgMud;
	public static double rodesOrangeMinAllSeasons;
	public static double rodesGreenMinAllSeasons;
	public static double rodesRedAvgAllSeasons;
	public static double rodesOrangeAvgAllSeasons;
	public static double rodesGreenAvgAllSeasons;
	public static int in_envia_mail;
	public static boolean isLoginOut;
	public static int NUM_AVERIES;

	////////// rodesOrangeAvgHivern /////////
	public static Double getRodesOrangeAvgHivern(Context context) {
		// Preferences are obtained afresh on each call; no instance is kept in this class.
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// Doubles are stored as text under keys that start with "v". A getter and its setter must
		// use the same key, or the setter's value is never read back. A missing key yields the
		// default, here 2.5.
		String prodesOrangeAvgHivern = prefs.getString("vrodesOrangeAvgHivern", "2.5");
		// parseDouble throws NumberFormatException if the stored text is not numeric. Nothing here
		// catches it.
		rodesOrangeAvgHivern = Double.parseDouble(prodesOrangeAvgHivern);
		return rodesOrangeAvgHivern;
	}
	public static void setRodesOrangeAvgHivern(Context context, Double prodesOrangeAvgHivern) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// A null argument throws NullPointerException at toString before anything is put, so
		// neither the stored value nor the field changes. Double.toString followed by parseDouble
		// gives back the same double: 2.5 is stored as "2.5" and read back as 2.5.
		edit.putString("vrodesOrangeAvgHivern", prodesOrangeAvgHivern.toString());
		// commit writes synchronously. Its boolean result is ignored, so the field on the next
		// line is updated even if the write did not persist.
		edit.commit();
		rodesOrangeAvgHivern = prodesOrangeAvgHivern;
	}

	////////// rodesGreenAvgHivern /////////
	public static Double getrodesGreenAvgHivern(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// Green averages default to 5.5 and orange averages to 2.5 in every season group. Hivern
		// has only these two averages, with no minimum or red entry.
		String prodesGreenAvgHivern = prefs.getString("vrodesGreenAvgHivern", "5.5");
		rodesGreenAvgHivern = Double.parseDouble(prodesGreenAvgHivern);
		return rodesGreenAvgHivern;
	}
	public static void setrodesGreenAvgHivern(Context context, Double prodesGreenAvgHivern) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenAvgHivern", prodesGreenAvgHivern.toString());
		edit.commit();
		rodesGreenAvgHivern = prodesGreenAvgHivern;
	}

	////////// rodesOrangeMinSand /////////
	public static Double getRodesOrangeMinSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// Orange minimums default to 2.0 and green minimums to 3.0 for sand, mud and all seasons.
		String prodesOrangeMinSand = prefs.getString("vrodesOrangeMinSand", "2.0");
		rodesOrangeMinSand = Double.parseDouble(prodesOrangeMinSand);
		return rodesOrangeMinSand;
	}
	public static void setRodesOrangeMinSand(Context context, Double prodesOrangeMinSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeMinSand", prodesOrangeMinSand.toString());
		edit.commit();
		rodesOrangeMinSand = prodesOrangeMinSand;
	}

	////////// rodesGreenMinSand /////////
	public static Double getRodesGreenMinSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenMinSand = prefs.getString("vrodesGreenMinSand", "3.0");
		rodesGreenMinSand = Double.parseDouble(prodesGreenMinSand);
		return rodesGreenMinSand;
	}
	public static void setRodesGreenMinSand(Context context, Double prodesGreenMinSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenMinSand", prodesGreenMinSand.toString());
		edit.commit();
		rodesGreenMinSand = prodesGreenMinSand;
	}

	////////// rodesRedAvgSand /////////
	public static Double getRodesRedAvgSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// Red averages default to 1.0 and exist only for sand, mud and all seasons.
		String prodesRedAvgSand = prefs.getString("vrodesRedAvgSand", "1.0");
		rodesRedAvgSand = Double.parseDouble(prodesRedAvgSand);
		return rodesRedAvgSand;
	}
	public static void setRodesRedAvgSand(Context context, Double prodesRedAvgSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesRedAvgSand", prodesRedAvgSand.toString());
		edit.commit();
		rodesRedAvgSand = prodesRedAvgSand;
	}

	////////// rodesOrangeAvgSand /////////
	public static Double getRodesOrangeAvgSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeAvgSand = prefs.getString("vrodesOrangeAvgSand", "2.5");
		rodesOrangeAvgSand = Double.parseDouble(prodesOrangeAvgSand);
		return rodesOrangeAvgSand;
	}
	public static void setRodesOrangeAvgSand(Context context, Double prodesOrangeAvgSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeAvgSand", prodesOrangeAvgSand.toString());
		edit.commit();
		rodesOrangeAvgSand = prodesOrangeAvgSand;
	}

	////////// rodesGreenAvgSand /////////
	public static Double getRodesGreenAvgSand(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenAvgSand = prefs.getString("vrodesGreenAvgSand", "5.5");
		rodesGreenAvgSand = Double.parseDouble(prodesGreenAvgSand);
		return rodesGreenAvgSand;
	}
	public static void setRodesGreenAvgSand(Context context, Double prodesGreenAvgSand) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenAvgSand", prodesGreenAvgSand.toString());
		edit.commit();
		rodesGreenAvgSand = prodesGreenAvgSand;
	}

	////////// rodesOrangeMinMud /////////
	public static Double getRodesOrangeMinMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeMinMud = prefs.getString("vrodesOrangeMinMud", "2.0");

		rodesOrangeMinMud = Double.parseDouble(prodesOrangeMinMud);
		return rodesOrangeMinMud;
	}
	public static void setRodesOrangeMinMud(Context context, Double prodesOrangeMinMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeMinMud", prodesOrangeMinMud.toString());
		edit.commit();
		rodesOrangeMinMud = prodesOrangeMinMud;
	}

	////////// rodesGreenMinMud /////////
	public static Double getRodesGreenMinMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenMinMud = prefs.getString("vrodesGreenMinMud", "3.0");
		rodesGreenMinMud = Double.parseDouble(prodesGreenMinMud);
		return rodesGreenMinMud;
	}
	public static void setRodesGreenMinMud(Context context, Double prodesGreenMinMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenMinMud", prodesGreenMinMud.toString());
		edit.commit();
		rodesGreenMinMud = prodesGreenMinMud;
	}

	////////// rodesRedAvgMud /////////
	public static Double getRodesRedAvgMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesRedAvgMud = prefs.getString("vrodesRedAvgMud", "1.0");
		rodesRedAvgMud = Double.parseDouble(prodesRedAvgMud);
		return rodesRedAvgMud;
	}
	public static void setRodesRedAvgMud(Context context, Double prodesRedAvgMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesRedAvgMud", prodesRedAvgMud.toString());
		edit.commit();
		rodesRedAvgMud = prodesRedAvgMud;
	}

	////////// rodesOrangeAvgMud /////////
	public static Double getRodesOrangeAvgMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeAvgMud = prefs.getString("vrodesOrangeAvgMud", "2.5");
		rodesOrangeAvgMud = Double.parseDouble(prodesOrangeAvgMud);
		return rodesOrangeAvgMud;
	}
	public static void setRodesOrangeAvgMud(Context context, Double prodesOrangeAvgMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeAvgMud", prodesOrangeAvgMud.toString());
		edit.commit();
		rodesOrangeAvgMud = prodesOrangeAvgMud;
	}

	////////// rodesGreenAvgMud /////////
	public static Double getRodesGreenAvgMud(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenAvgMud = prefs.getString("vrodesGreenAvgMud", "5.5");
		rodesGreenAvgMud = Double.parseDouble(prodesGreenAvgMud);
		return rodesGreenAvgMud;
	}
	public static void setRodesGreenAvgMud(Context context, Double prodesGreenAvgMud) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenAvgMud", prodesGreenAvgMud.toString());
		edit.commit();
		rodesGreenAvgMud = prodesGreenAvgMud;
	}

	////////// rodesOrangeMinAllSeasons /////////
	public static Double getRodesOrangeMinAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeMinAllSeasons = prefs.getString("vrodesOrangeMinAllSeasons", "2.0");
		rodesOrangeMinAllSeasons = Double.parseDouble(prodesOrangeMinAllSeasons);
		return rodesOrangeMinAllSeasons;
	}
	public static void setRodesOrangeMinAllSeasons(Context context, Double prodesOrangeMinAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeMinAllSeasons", prodesOrangeMinAllSeasons.toString());
		edit.commit();
		rodesOrangeMinAllSeasons = prodesOrangeMinAllSeasons;
	}

	////////// rodesGreenMinAllSeasons /////////
	public static Double getRodesGreenMinAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenMinAllSeasons = prefs.getString("vrodesGreenMinAllSeasons", "3.0");
		rodesGreenMinAllSeasons = Double.parseDouble(prodesGreenMinAllSeasons);
		return rodesGreenMinAllSeasons;
	}
	public static void setRodesGreenMinAllSeasons(Context context, Double prodesGreenMinAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenMinAllSeasons", prodesGreenMinAllSeasons.toString());
		edit.commit();
		rodesGreenMinAllSeasons = prodesGreenMinAllSeasons;
	}

	////////// rodesRedAvgAllSeasons /////////
	public static Double getRodesRedAvgAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesRedAvgAllSeasons = prefs.getString("vrodesRedAvgAllSeasons", "1.0");
		rodesRedAvgAllSeasons = Double.parseDouble(prodesRedAvgAllSeasons);
		return rodesRedAvgAllSeasons;
	}
	public static void setRodesRedAvgAllSeasons(Context context, Double prodesRedAvgAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesRedAvgAllSeasons", prodesRedAvgAllSeasons.toString());
		edit.commit();
		rodesRedAvgAllSeasons = prodesRedAvgAllSeasons;
	}

	////////// rodesOrangeAvgAllSeasons /////////
	public static Double getRodesOrangeAvgAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesOrangeAvgAllSeasons = prefs.getString("vrodesOrangeAvgAllSeasons", "2.5");
		rodesOrangeAvgAllSeasons = Double.parseDouble(prodesOrangeAvgAllSeasons);
		return rodesOrangeAvgAllSeasons;
	}
	public static void setRodesOrangeAvgAllSeasons(Context context, Double prodesOrangeAvgAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesOrangeAvgAllSeasons", prodesOrangeAvgAllSeasons.toString());
		edit.commit();
		rodesOrangeAvgAllSeasons = prodesOrangeAvgAllSeasons;
	}

	////////// rodesGreenAvgAllSeasons /////////
	public static Double getRodesGreenAvgAllSeasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		String prodesGreenAvgAllSeasons = prefs.getString("vrodesGreenAvgAllSeasons", "5.5");
		rodesGreenAvgAllSeasons = Double.parseDouble(prodesGreenAvgAllSeasons);
		return rodesGreenAvgAllSeasons;
	}
	public static void setRodesGreenAvgAllSeasons(Context context, Double prodesGreenAvgAllSeasons) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("vrodesGreenAvgAllSeasons", prodesGreenAvgAllSeasons.toString());
		edit.commit();
		rodesGreenAvgAllSeasons = prodesGreenAvgAllSeasons;
	}

	////////// in_envia_mail /////////
	public static Integer getIn_envia_mail(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// A missing key yields 0. getInt throws ClassCastException if this key holds a value of
		// another type.
		in_envia_mail = prefs.getInt("vin_envia_mail", 0);
		return in_envia_mail;
	}
	public static void setIn_envia_mail(Context context, int pin_envia_mail) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("vin_envia_mail", pin_envia_mail);
		edit.commit();
		in_envia_mail = pin_envia_mail;
	}

	//////getNUM_AVERIES /////////
	public static Integer getNUM_AVERIES(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		// A missing key yields 5.
		NUM_AVERIES = prefs.getInt("vNUM_AVERIES", 5);
		return NUM_AVERIES;
	}
	public static void setNUM_AVERIES(Context context, int pNUM_AVERIES) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("vNUM_AVERIES", pNUM_AVERIES);
		edit.commit();
		NUM_AVERIES = pNUM_AVERIES;
	}

	//////// isloginout /////////
	public static Boolean getIsloginout(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		isLoginOut = prefs.getBoolean("visLoginOut", false);
		return isLoginOut;
	}
	public static void setIsloginout(Context context, Boolean pisloginout) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// The Boolean is unboxed here, so a null argument throws NullPointerException and nothing
		// is written.
		edit.putBoolean("visLoginOut", pisloginout);
		edit.commit();
		isLoginOut = pisloginout;
	}


	//////// Companies /////////
	private static ArrayList<Empresa> vCompanies;
	/**
	 * Companies, action types, sections and rejection reasons are stored as Gson JSON. Drivers,
	 * workshops and both definition lists use ObjectSerializer. Changing a key's format means
	 * values already stored under it no longer read back.
	 */
	public static ArrayList<Empresa> getvCompanies(Context context) {
		// Starting from a non-null list means that if parsing throws, the caller gets the previous
		// cached list, or an empty one, never null.
		if (vCompanies == null) vCompanies = new ArrayList<Empresa>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			Gson gson = new Gson();
			// A missing key passes null to Gson, which returns null, and the next check turns that
			// into an empty list. Malformed JSON is caught, and the field keeps its earlier
			// contents.
			vCompanies = gson.fromJson(prefs.getString("vCompanies", null), new TypeToken<ArrayList<Empresa>>() {}.getType());
		} catch (Exception exception) {exception.printStackTrace();}

		if(vCompanies == null) vCompanies = new ArrayList<Empresa>();

		return vCompanies;
	}
	public static void setvCompanies(Context context, ArrayList<Empresa> pvCompanies) {
		if (vCompanies == null) vCompanies = new ArrayList<Empresa>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vCompanies", new Gson().toJson(pvCompanies));
		} catch (Exception exception){exception.printStackTrace();}
		// commit runs even when toJson threw. In that case the stored key keeps its old value
		// while the field takes the new list, and the next get returns the old stored list.
		edit.commit();
		// The caller's list is kept by reference. Later changes to it show in the field but are
		// not stored until a setter is called again.
		vCompanies = pvCompanies;
	}
	//////// ActionTypes /////////
	private static ArrayList<AveriaTipo> vActionTypes;
	public static ArrayList<AveriaTipo> getvActionTypes(Context context) {
		if (vActionTypes == null) vActionTypes = new ArrayList<AveriaTipo>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			Gson gson = new Gson();
			vActionTypes = gson.fromJson(prefs.getString("vActionTypes", null), new TypeToken<ArrayList<AveriaTipo>>() {}.getType());
		} catch (Exception exception){exception.printStackTrace();}

		if(vActionTypes == null) vActionTypes = new ArrayList<AveriaTipo>();
		return vActionTypes;
	}
	public static void setvActionTypes(Context context, ArrayList<AveriaTipo> pvActionTypes) {
		if (vActionTypes == null) vActionTypes = new ArrayList<AveriaTipo>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vActionTypes", new Gson().toJson(pvActionTypes));
		} catch (Exception exception) {exception.printStackTrace();}
		edit.commit();
		vActionTypes = pvActionTypes;
	}
	//////// Sections /////////
	private static ArrayList<Section> vSections;
	public static ArrayList<Section> getvSections(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			Gson gson = new Gson();
			vSections = gson.fromJson(prefs.getString("vSections", null), new TypeToken<ArrayList<Section>>() {}.getType());
		} catch (Exception exception){exception.printStackTrace();}
		if(vSections == null) vSections = new ArrayList<Section>();
		return vSections;
	}
	public static void setvSections(Context context,ArrayList<Section> pvSections) {
		if (vSections == null) vSections = new ArrayList<Section>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vSections", new Gson().toJson(pvSections));
		} catch (Exception exception) {exception.printStackTrace();}
		edit.commit();
		vSections = pvSections;
	}
	///////// RejectionReason ///////////
	private static ArrayList<MotivoRechazo> vRejectionReasons;
	public static ArrayList<MotivoRechazo> getvRejectionReasons(Context context) {
		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);

		try {
			Gson gson = new Gson();
			vRejectionReasons = gson.fromJson(prefs.getString("vRejectionReasons", null), new TypeToken<ArrayList<MotivoRechazo>>() {}.getType());
		} catch (Exception exception){exception.printStackTrace();}
		if(vRejectionReasons == null) vRejectionReasons = new ArrayList<MotivoRechazo>();
		return vRejectionReasons;
	}
	public static void setvRejectionReasons(Context context,ArrayList<MotivoRechazo> pvRejectionReasons) {
		if (vRejectionReasons == null) vRejectionReasons = new ArrayList<MotivoRechazo>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			edit.putString("vRejectionReasons", new Gson().toJson(pvRejectionReasons));
		} catch (Exception exception) {exception.printStackTrace();}
		edit.commit();
		vRejectionReasons = pvRejectionReasons;
	}

	//////// TrackDrivers /////////
	private static ArrayList<User> vTrackDrivers;
	public static ArrayList<User> getvTrackDrivers(Context context) {
		if (vTrackDrivers == null) vTrackDrivers = new ArrayList<User>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
            // The fallback for a missing key is a serialized empty list, built on every call even
            // when the key exists. Only IOException is caught. A stored object that is not an
            // ArrayList throws ClassCastException. Element types are not checked by the cast, so a
            // wrong element type fails only where an element is used. Unlike the Gson getters,
            // there is no null check after this.
            vTrackDrivers = (ArrayList<User>) ObjectSerializer.deserialize(prefs.getString("vTrackDrivers", ObjectSerializer.serialize(new ArrayList<User>()) ));
		} catch (IOException exception){exception.printStackTrace();}
		return vTrackDrivers;
	}

	public static void setvTrackDrivers(Context context, ArrayList<User> pvTrackDrivers) {

		if (vTrackDrivers == null) vTrackDrivers = new ArrayList<User>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			String java_1dot2_str = ObjectSerializer.serialize(pvTrackDrivers);
			edit.putString("vTrackDrivers", java_1dot2_str);
		} catch (IOException exception) {exception.printStackTrace();}
		edit.commit();
		vTrackDrivers = pvTrackDrivers;
	}
	//////// Workshops /////////
	private static ArrayList<Workshop> vWorkShops;
	public static ArrayList<Workshop> getvWorkShops(Context context) {
		if (vWorkShops == null) vWorkShops = new ArrayList<Workshop>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			vWorkShops = (ArrayList<Workshop>) ObjectSerializer.deserialize(prefs.getString("vWorkShops", ObjectSerializer.serialize(new ArrayList<Workshop>()) ));
		} catch (IOException exception){exception.printStackTrace();}
		return vWorkShops;
	}

	public static void setvWorkShops(Context context, ArrayList<Workshop> pvWorkShops) {

		if (vWorkShops == null) vWorkShops = new ArrayList<Workshop>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			String java_1dot2_str = ObjectSerializer.serialize(pvWorkShops);
			edit.putString("vWorkShops", java_1dot2_str);
		} catch (IOException exception) {exception.printStackTrace();}
		edit.commit();
		vWorkShops = pvWorkShops;
	}
	//////// ClientDefinitions /////////
	private static ArrayList<FieldDefinition> vClientDefinitions;
	/**
	 * Client and plate definitions share the FieldDefinition type but use separate keys and
	 * separate cached lists. Writing one never changes the other.
	 */
	public static ArrayList<FieldDefinition> getvClientDefinitions(Context context) {
		if (vClientDefinitions == null) vClientDefinitions = new ArrayList<FieldDefinition>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			vClientDefinitions = (ArrayList<FieldDefinition>) ObjectSerializer.deserialize(prefs.getString("vClientDefinitions", ObjectSerializer.serialize(new ArrayList<FieldDefinition>()) ));
		} catch (IOException exception){exception.printStackTrace();}
		return vClientDefinitions;
	}

	public static void setvClientDefinitions(Context context, ArrayList<FieldDefinition> pvClientDefinitions) {

		if (vClientDefinitions == null) vClientDefinitions = new ArrayList<FieldDefinition>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			String java_1dot2_str = ObjectSerializer.serialize(pvClientDefinitions);
			edit.putString("vClientDefinitions", java_1dot2_str);
		} catch (IOException exception) {exception.printStackTrace();}
		edit.commit();
		vClientDefinitions = pvClientDefinitions;
	}
	//////// PlateDefinitions /////////
	private static ArrayList<FieldDefinition> vPlateDefinitions;
	public static ArrayList<FieldDefinition> getvPlateDefinitions(Context context) {
		if (vPlateDefinitions == null) vPlateDefinitions = new ArrayList<FieldDefinition>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		try {
			vPlateDefinitions = (ArrayList<FieldDefinition>) ObjectSerializer.deserialize(prefs.getString("vPlateDefinitions", ObjectSerializer.serialize(new ArrayList<FieldDefinition>()) ));
		} catch (IOException exception){exception.printStackTrace();}
		return vPlateDefinitions;
	}

	public static void setvPlateDefinitions(Context context, ArrayList<FieldDefinition> pvPlateDefinitions) {

		if (vPlateDefinitions == null) vPlateDefinitions = new ArrayList<FieldDefinition>();

		SharedPreferences prefs = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		try {
			String java_1dot2_str = ObjectSerializer.serialize(pvPlateDefinitions);
			edit.putString("vPlateDefinitions", java_1dot2_str);
		} catch (IOException exception) {exception.printStackTrace();}
		edit.commit();
		vPlateDefinitions = pvPlateDefinitions;
	}
}
