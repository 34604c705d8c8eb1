/*
 * Static helpers shared by the app's screens: fragment navigation, date and time parsing and
 * formatting, money and decimal parsing and formatting, themed dialogs and loading indicators,
 * keyboard and screen metrics, bitmap decoding, rotation and compression, file cleanup, and
 * redirection to the login screen when a result or server message signals denied access. Most
 * locale-sensitive methods read the locale, language, currency and country strings held in
 * Globals, so their output changes as soon as those values change. Date parsers and formatters
 * build their patterns from getStringDateFormat, so text written by one method can be read back by
 * another. The mutable FORMAT_DATE and FORMAT_DATETIME fields are rewritten by setFormatDate and
 * getFormatDate, and the encrypted preferences are created once and cached in prefs.
 */
package ifs.ra;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.graphics.ColorUtils;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import ifs.ra.activities.BaseActivity;
import ifs.ra.activities.BaseAppCompatActivity;
import ifs.ra.activities.DeliveryActivity;
import ifs.ra.activities.ExActivity;
import ifs.ra.activities.Login;
import ifs.ra.activities.MainActivity;
import ifs.ra.activities.RentacarActivity;
import ifs.ra.common.DecimalDigitsInputFilter;
import ifs.ra.common.InputFilterDecimalDigitsOnly;
import ifs.ra.fragments.BaseFragment;
import ifs.ra.obj.Vat;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerGetLastTrackingInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.IllformedLocaleException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Day-first default; setFormatDate and getFormatDate overwrite it from the Globals language,
	 * and getDateTimeFormat() and getDateFormat() call setFormatDate before reading it.
	 */
	public static String FORMAT_DATE = "dd/MM/yyyy";
	public static String FORMAT_TIME = "HH:mm";
	/**
	 * Built once at class load from the defaults; after FORMAT_DATE changes it stays stale until
	 * setFormatDate or getFormatDate rebuilds it at their end.
	 */
	public static String FORMAT_DATETIME = FORMAT_DATE + " " + FORMAT_TIME;
	/**
	 * Compared by both activeDendity overloads against one fixed string; while it stays empty that
	 * comparison is non-zero and the density override is skipped.
	 */
	public static String MODEL_DISPOSITIVE = "";

	/**
	 * With apilar true the new fragment is added on top, the fragment currently in the container
	 * is hidden rather than removed, and a back-stack entry is recorded, so Back slides the
	 * previous screen back in with its state intact. With apilar false the whole back stack is
	 * cleared and the container's content is replaced, leaving nothing to go back to.
	 * commitAllowingStateLoss lets the call run after the activity has saved its state instead of
	 * throwing, at the cost of the change being lost if the activity is recreated.
	 */
	public static void FragmentTransition(final BaseActivity activity, int containerViewId, Fragment fragment, String tag, boolean apilar) {

		if (!apilar) {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is queued and
			// runs before the transaction committed below.
			activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		if (apilar) {

			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);

			// add your fragment
			ft.add(containerViewId, fragment, tag);
			ft.show(fragment);
			// Looked up before the commit, so this finds the fragment currently shown in the
			// container, not the one just added.
			Fragment auxFragment = activity.getFragmentManager().findFragmentById(containerViewId);

			if (auxFragment != null) {
				ft.hide(auxFragment);
			}

			// The entry is named after the container id printed as decimal text, so entries for
			// different containers can be told apart by name.
			ft.addToBackStack(String.format("%d", containerViewId));

		} else {

			// replace removes the fragments added to this container; the one found here is also
			// removed explicitly in the same transaction.
			ft.replace(containerViewId, fragment, tag);
			ft.show(fragment);
			Fragment auxFragment = activity.getFragmentManager().findFragmentById(containerViewId);
			if (auxFragment != null) {
				ft.remove(auxFragment);
			}
		}
		// Commits asynchronously; the new fragment is not attached until the fragment manager runs
		// its pending transactions.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Same flow as the BaseActivity overload, except an IllegalStateException from clearing the
	 * back stack is swallowed and the replacement still goes ahead.
	 */
	public static void FragmentTransition(final BaseAppCompatActivity activity, int containerViewId, Fragment fragment, String tag, boolean apilar) {
		if (!apilar) {
			try {
				activity.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (IllegalStateException ise) {
			}
		}

		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

		if (apilar) {

			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
					R.anim.slide_in_left, R.anim.slide_out_right);

			// add your fragment
			ft.add(containerViewId, fragment, tag);
			ft.show(fragment);
			Fragment auxFragment = activity.getFragmentManager().findFragmentById(containerViewId);

			if (auxFragment != null) {
				ft.hide(auxFragment);
			}

			ft.addToBackStack(String.format("%d", containerViewId));

		} else {

			ft.replace(containerViewId, fragment, tag);
			ft.show(fragment);
			Fragment auxFragment = activity.getFragmentManager().findFragmentById(containerViewId);
			if (auxFragment != null) {
				ft.remove(auxFragment);
			}
		}
		ft.commitAllowingStateLoss();
	}

	// Fecha en formato corto segun el locale configurado
	public static String getDateTimeFormat(Date date, Activity context) {
		// Globals locale text such as "es_ES" is split on "_"; only the language is kept, except
		// that a GB region yields en_GB, so "en_US" formats with plain "en". A null date returns
		// "".
		String[] locale_ = Globals.getvLocale().split("_");
		Locale language = new Locale(locale_[0]);
		if ((locale_.length > 1 && locale_[1].toUpperCase().compareTo("GB") == 0))
			language = new Locale("en", "GB");
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, language);
		if (date != null) {
			return dateFormat.format(date);
		}
		return "";
	}

	/**
	 * Fixed 24-hour hour and minute in the device time zone; a null date returns "".
	 */
	public static String getTimeFormat(Date date) {
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("HH:mm");
		if (date != null) {
			return simpleDateformat.format(date);
		}
		return "";
	}

	// Fecha y hora en formato corto segun el locale configurado
	public static String getDateTimeFormatTime(Date date, Activity context) {
		// Same locale derivation as the date-only overload, but both the date and the time use the
		// SHORT style.
		String[] locale_ = Globals.getvLocale().split("_");
		Locale language = new Locale(locale_[0]);
		if ((locale_.length > 1 && locale_[1].toUpperCase().compareTo("GB") == 0))
			language = new Locale("en", "GB");
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, language);
		if (date != null) {
			return dateFormat.format(date);
		}
		return "";
	}

	/**
	 * Guards null and empty input here, since geDateFromString dereferences the string and returns
	 * null on empty text.
	 */
	public static String getDateTimeFormat(String fechaExpiracion, Activity context) {
		if (fechaExpiracion == null || fechaExpiracion.isEmpty())
			return "";
		return getDateTimeFormat(fechaExpiracion, context, Globals.getvLocale());
	}

	/**
	 * The string is parsed with geDateFromString, whose pattern follows the Globals locale; text
	 * it cannot parse gives a null date and therefore "".
	 */
	private static String getDateTimeFormat(String fechaExpiracion, Activity context, String localization) {
		Date date = geDateFromString(fechaExpiracion);
		String[] locale_ = localization.split("_");
		Locale language = new Locale(locale_[0]);
		if ((locale_.length > 1 && locale_[1].toUpperCase().compareTo("GB") == 0))
			language = new Locale("en", "GB");
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, language);
		if (date != null) {
			return dateFormat.format(date);
		}
		return "";
	}

	/**
	 * No null guard: a null string throws NullPointerException inside geDateFromString, while an
	 * empty one returns "".
	 */
	public static String getTimeFormat(String fechaExpiracion) {
		Date date = geDateFromString(fechaExpiracion);
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("HH:mm");
		if (date != null) {
			return simpleDateformat.format(date);
		}
		return "";
	}

	/**
	 * Takes the text after the first space and pads a one-digit hour, so "x 9:30" returns "09:30"
	 * and "x 10:05" returns "10:05".
	 */
	public static String getTimeFromDate(String fechaExpiracion) {
		if (fechaExpiracion == null || fechaExpiracion.isEmpty())
			return "";
		String[] dayHour = fechaExpiracion.split(" ");
		try {
			// compareTo("") > 0 just means the token is non-empty; a token without ':' makes
			// substring(0, -1) throw, which the catch below handles.
			if ((dayHour[1].compareTo("") > 0) && (dayHour[1].substring(0, dayHour[1].indexOf(':')).length() == 1)) {
				return "0" + dayHour[1];
			} else
				return dayHour[1];
		} catch (Exception ex) {
			// With no space the split has one element and "" is returned; a time token without a
			// colon comes back unchanged.
			return dayHour.length > 1 ? dayHour[1] : "";
		}
	}

	/**
	 * Uses the device resource locale rather than the Globals one; Spanish, French and German get
	 * the app's own FORMAT_DATETIME pattern, the rest get the platform SHORT date-time style.
	 * Unparsable text returns "".
	 */
	public static String getDateTimeFormatTime(String fechaExpiracion, Activity context) {
		Date date = geDateTimeFromString(fechaExpiracion);
		Locale locale = context.getResources().getConfiguration().locale;

		// getDateTimeFormat() refreshes FORMAT_DATE from the Globals language first, so the
		// pattern here follows the app setting even though the branch is chosen by the device
		// language.
		if (locale.getLanguage().equalsIgnoreCase("es") || locale.getLanguage().equalsIgnoreCase("fr") || locale.getLanguage().equalsIgnoreCase("de")) {
			DateFormat dateFormat = getDateTimeFormat();
			if (date != null) {
				return dateFormat.format(date);
			}
		} else {
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
			if (date != null) {
				return dateFormat.format(date);
			}
		}
		return "";
	}

	/**
	 * The pattern comes from the caller and the current instant is formatted in whatever time zone
	 * the caller's formatter carries.
	 */
	public static String getCurrentDateTimeFormat(SimpleDateFormat simpleDateformat) {
		Date date = new Date();
		return simpleDateformat.format(date);
	}

	public static String getFormatedDateTime(SimpleDateFormat simpleDateformat, Date date) {
		return simpleDateformat.format(date);
	}

	/**
	 * Builds a yyyymmdd number as text: Calendar.MONTH is zero-based, so month 3 and day 5 add 305
	 * to year×10000, giving eight digits for four-digit years.
	 */
	public static String getTodayDate() {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
		return String.valueOf(today);
	}

	/**
	 * Formats the current instant in UTC with the locale's short date pattern, so near midnight
	 * the day can differ from the device's local date.
	 */
	public static String getTodayDateFormated() {
		String stringDateFormat = Utils.getStringDateFormat();
		long timestamp = System.currentTimeMillis();
		return Utils.formatDateTimeNoTimeZone(stringDateFormat, new Date(timestamp));
	}

	/**
	 * dMonth is one-based, hence the minus one; the selected midnight is compared with today's
	 * local midnight, so today or any later day is valid.
	 */
	public static boolean checkDateValidity(int dYear, int dMonth, int dDay) {
		Calendar calendar0 = new GregorianCalendar(dYear, dMonth - 1, dDay, 0, 0);
		long selected = calendar0.getTimeInMillis();

		long timestamp = System.currentTimeMillis();
		Date date = new Date((timestamp));
		// Date.getYear counts years since 1900 and getMonth is already zero-based, so only the
		// year needs adjusting before building the calendar.
		int tYear = date.getYear();
		int tMonth = date.getMonth();
		int tDay = date.getDate();
		Calendar calendar1 = new GregorianCalendar(tYear + 1900, tMonth, tDay, 0, 0);
		long today = calendar1.getTimeInMillis();
		return selected >= today;
	}

	/**
	 * Setting UTC on the calendars does not change their millisecond values, so the result is
	 * simply dateTo >= dateFrom, with equal values accepted.
	 */
	public static boolean checkDateValidity(long dateFrom, long dateTo) {
		Calendar calendario1 = Calendar.getInstance();
		Calendar calendario2 = Calendar.getInstance();
		calendario1.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendario2.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendario1.setTimeInMillis(dateFrom);
		calendario2.setTimeInMillis(dateTo);
		long from = calendario1.getTimeInMillis();
		long to = calendario2.getTimeInMillis();

		return to >= from;
	}

	/**
	 * Precision is one minute: the current seconds are dropped, so a time chosen within the
	 * current minute still counts as valid.
	 */
	public static boolean checkDateTimeValidity(int dYear, int dMonth, int dDay, int dHours, int dMinutes) {
		Calendar calendar0 = new GregorianCalendar(dYear, dMonth - 1, dDay, dHours, dMinutes);
		long selected = calendar0.getTimeInMillis();

		long timestamp = System.currentTimeMillis();
		Date date = new Date((timestamp));
		int tYear = date.getYear();
		int tMonth = date.getMonth();
		int tDay = date.getDate();
		int tHours = date.getHours();
		int tMinutes = date.getMinutes();
		Calendar calendar1 = new GregorianCalendar(tYear + 1900, tMonth, tDay, tHours, tMinutes);
		long today = calendar1.getTimeInMillis();
		return selected >= today;
	}

	/**
	 * Mirror of checkDateValidity: true when the chosen day is today or earlier.
	 */
	public static boolean checkDateValidityLater(int dYear, int dMonth, int dDay) {
		Calendar calendar0 = new GregorianCalendar(dYear, dMonth - 1, dDay, 0, 0);
		long selected = calendar0.getTimeInMillis();

		long timestamp = System.currentTimeMillis();
		Date date = new Date((timestamp));
		int tYear = date.getYear();
		int tMonth = date.getMonth();
		int tDay = date.getDate();
		Calendar calendar1 = new GregorianCalendar(tYear + 1900, tMonth, tDay, 0, 0);
		long today = calendar1.getTimeInMillis();
		return selected <= today;
	}

	/**
	 * dateTo is in seconds; it is formatted with the locale pattern plus time and parsed straight
	 * back to get the start instant. If that parse fails, posterior stays null and the subtraction
	 * below throws NullPointerException.
	 */
	public static String getTimeDifference(Long dateTo) {
		String template = Utils.getStringDateFormat() + " HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(template);
		Date currentTime = new Date();
		Date posterior = null;
		String startDate = Utils.getStringDateFromTimestamp(dateTo, template);
		try {
			posterior = format.parse(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Positive when dateTo lies in the past; a future dateTo gives a negative value, no branch
		// below fires, and the result is "0 h.  0 m.".
		long different = currentTime.getTime() - posterior.getTime();
		int secondsInMilli = 1000;
		int daysInt = 0;
		int hoursInt = 0;
		int minutesInt = 0;
		int secondsInt = (int) (different / secondsInMilli);
		// calcular los dias
		if (secondsInt > 86400) {
			// Days are taken only when strictly more than 86400 seconds remain, so exactly one day
			// shows as "24 h.  0 m."; 90061 seconds become 1 day with 3661 left over.
			daysInt = (int) Math.floor(secondsInt / (24 * 60 * 60));
			secondsInt = secondsInt - (24 * 60 * 60 * daysInt);
		}
		// calcular las horas
		if (secondsInt > 3600) {
			// Continuing that example, 3661 seconds give 1 hour and leave 61; the leftover seconds
			// are finally dropped after the minutes are taken.
			hoursInt = (int) Math.floor(secondsInt / (60 * 60));
			secondsInt = secondsInt - (60 * 60 * hoursInt);
		}
		// calcular los minutos
		if (secondsInt > 60) {
			minutesInt = (int) Math.floor(secondsInt / (60));
		}

		// Days appear only when at least one was counted, so 90061 seconds print "1 d.  1 h.  1
		// m." and 7260 seconds print "2 h.  1 m.".
		if (daysInt > 0)
			return daysInt + " d.  " + hoursInt + " h.  " + minutesInt + " m.";
		else
			return hoursInt + " h.  " + minutesInt + " m.";
	}

	/**
	 * The start text is produced in UTC but parsed by a formatter in the device zone, so posterior
	 * is the UTC wall-clock time of dateTo read as local time. A non-positive dateTo yields "",
	 * the parse fails and the later subtraction throws NullPointerException.
	 */
	public static String getTimeDifferenceNoTimezone(Long dateTo, Long ClientRendAt) {
		String template = Utils.getStringDateFormat() + " HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(template);
		Date currentTime = new Date();
		Date posterior = null;
		String startDate = Utils.getStringDateFromTimestampNoTimeZone(dateTo);
		try {
			posterior = format.parse(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long different = 0;
		// ClientRendAt is in milliseconds; when positive, the seconds elapsed since it are added
		// to those elapsed since dateTo, so 600 s plus 120 s gives 720 s, shown as "0 h.  12 m.".
		if (ClientRendAt > 0) {
			different = (currentTime.getTime() - posterior.getTime())/1000 + (currentTime.getTime() - ClientRendAt)/1000;
		}
		else
			different = (currentTime.getTime() - posterior.getTime())/1000;
		int daysInt = 0;
		int hoursInt = 0;
		int minutesInt = 0;
		int secondsInt = (int) (different);
		// calcular los dias
		if (secondsInt > 86400) {
			daysInt = (int) Math.floor(secondsInt / (24 * 60 * 60));
			secondsInt = secondsInt - (24 * 60 * 60 * daysInt);
		}
		// calcular las horas
		if (secondsInt > 3600) {
			hoursInt = (int) Math.floor(secondsInt / (60 * 60));
			secondsInt = secondsInt - (60 * 60 * hoursInt);
		}
		// calcular los minutos
		if (secondsInt > 60) {
			minutesInt = (int) Math.floor(secondsInt / (60));
		}

		if (daysInt > 0)
			return daysInt + " d.  " + hoursInt + " h.  " + minutesInt + " m.";
		else
			return hoursInt + " h.  " + minutesInt + " m.";
	}

	/**
	 * First argument minus second, truncated toward zero to whole days: 36 hours give 1, and an
	 * earlier first date gives a negative count. A null argument lands in the catch and returns 0.
	 */
	public static long getDaysDifference(Date fechaInicial, Date fechaFinal) {
		long diferencia = 0;
		try {
			long diffEnMils = fechaInicial.getTime() - fechaFinal.getTime();
			diferencia = TimeUnit.DAYS.convert(diffEnMils, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
		}
		return diferencia;
	}

	/**
	 * Formato tiempo para tracking
	 */
	public static Date getTimeFromDouble(Double value) {
		// Treats value as hours with a decimal fraction and returns now minus that span. The first
		// three fraction digits are thousandths of an hour: 1.5 reads "500" and subtracts 1 h 30
		// m, 2.25 reads "250" and subtracts 2 h 15 m.
		int hours = 0;
		int minutes = 0;
		Date date = new Date();
		try {
			hours = value.intValue();
			String param = String.valueOf(value);
			int indexOf = param.indexOf(".");
			// Padding with "000" before cutting to three digits makes "5" mean 500 thousandths; a
			// scientific-notation string such as "1.0E-4" fails parseInt and the unmodified
			// current time is returned.
			String sub = (param.substring(indexOf + 1) + "000").substring(0, 3);
			int parseInt = Integer.parseInt(sub);
			minutes = (60 * parseInt) / 1000;
			// Date.setHours with a negative or overflowing value rolls the calendar back into the
			// previous day instead of failing.
			date.setHours(date.getHours() - hours);
			date.setMinutes(date.getMinutes() - minutes);
		} catch (NumberFormatException ex) {
		}
		return date;
	}

	/**
	 * Formato tiempo para tracking
	 */
	public static String getTimeFromDoubleToString(Double value) {
		// Reads two fraction digits as hundredths of an hour: 1.5 gives "1 h. 30 m.", 1.75 gives
		// "1 h. 45 m.", and digits past the second are cut, not rounded.
		String result = "";

		int hours = 0;
		int minutes = 0;
		// Unboxes value, so a null argument throws NullPointerException here.
		if (value == 0.0)
			return "0 h. 0 m.";
		try {
			hours = value.intValue();
			String param = String.valueOf(value);
			int indexOf = param.indexOf(".");
			// A NumberFormatException, for example from a scientific-notation string, is caught
			// below and "" is returned.
			String sub = param.substring(indexOf + 1);
			if (sub.length() == 1) {
				sub = sub + "0";
			} else if (sub.length() > 2) {
				sub = sub.substring(0, 2);
			}
			int subInt = Integer.parseInt(sub);
			minutes = (60 * subInt) / 100;
			result = hours + " h. " + minutes + " m.";
		} catch (NumberFormatException ex) {
		}
		return result;
	}

	/**
	 * Parsear fecha para enviar al web service
	 */
	public static String parseJSONSendDate(String date) {
		// Chooses a pattern from the separators present, then rebuilds the value as zero-padded
		// day/month/year hour:minute with seconds fixed at 00. Empty input returns "", and null
		// throws NullPointerException.
		SimpleDateFormat objSDF;
		if (date.isEmpty())
			return "";
		else if (date.contains("/") && date.contains(":"))
			objSDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		else if (date.contains("/"))
			objSDF = new SimpleDateFormat("dd/MM/yyyy");
		else if (date.contains(".000"))
			objSDF = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss.000");
		else if (date.contains("."))
			objSDF = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		else
			objSDF = new SimpleDateFormat("HH:mm:ss");

		try {

			// The parser is lenient by default, so trailing text after a matching prefix is
			// accepted.
			Date d = objSDF.parse(date);
			int day = d.getDate();
			int month = d.getMonth();
			int year = d.getYear();
			int hours = d.getHours();
			int minutes = d.getMinutes();

			// getYear counts from 1900, so values below 1000 are shifted back to the calendar
			// year.
			if (year < 1000)
				year = year + 1900;
			month = month + 1;
			String monthStr;
			monthStr = ((month < 10) ? String.format("0%d", month) : String.format("%d", month));

			String dayStr;
			dayStr = ((day < 10) ? String.format("0%d", day) : String.format("%d", day));

			String hoursStr;
			hoursStr = ((hours < 10) ? String.format("0%d", hours) : String.format("%d", hours));

			String minsStr;
			minsStr = ((minutes < 10) ? String.format("0%d", minutes) : String.format("%d", minutes));

			// For day 7, month 3, hour 9 and minute 5 this gives "07/03/<year> 09:05:00"; any
			// seconds in the input are replaced by 00.
			return String.format("%s/%s/%d %s:%s:00", dayStr, monthStr, year, hoursStr, minsStr);

		} catch (ParseException e) {
			// Second attempt with a one-digit month; here the day is printed unpadded, the month
			// padded to two digits, the time is fixed at 00:00:00 and the year comes straight from
			// getYear.
			SimpleDateFormat objSDF1 = new SimpleDateFormat("dd/M/yyyy");
			Date d1 = null;
			try {
				d1 = objSDF1.parse(date);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			if (d1 != null) {
				int day = d1.getDate();
				int month = d1.getMonth();
				int year = d1.getYear();
				month = month + 1;
				return ((month < 10) ? String.format("%d/0%d/%d 00:00:00", day, month, year) : String.format("%d/%d/%d 00:00:00", day, month, year));
			}
		}
		return "";
	}

	/**
	 * Parsear fecha para enviar al web service
	 */
	public static String parseJSONSendDate(Date d) {

		// Formats in the device time zone; a null date returns "" through formatDateTime.
		return formatDateTime("dd/MM/yyyy HH:mm:ss", d);
	}

	/**
	 * Formatear fecha del calendario para un campo de texto
	 */
	public static String parseCalendarEditText(int day, int month, int year) {

		// month is zero-based, as from a date picker, so day 5, month 0 gives "05/01/<year>"; a
		// year below 1000 is treated as years since 1900.
		month = month + 1;
		String monthStr;
		monthStr = ((month < 10) ? String.format("0%d", month) : String.format("%d", month));

		if (year < 1000)
			year = year + 1900;

		String dayStr;
		dayStr = ((day < 10) ? String.format("0%d", day) : String.format("%d", day));

		return String.format("%s/%s/%d", dayStr, monthStr, year);
	}

	/**
	 * Obtener fecha de un texto
	 */
	public static Date geDateFromString(String dateStr) {
		// Pattern chosen by content: '/' plus a space uses the locale short pattern with seconds,
		// '/' alone the short pattern, a '.' a dotted day-first pattern with a trailing dot and
		// hours:minutes, anything else a bare time. Empty text returns null; null throws
		// NullPointerException.
		SimpleDateFormat objSDF;
		// GMT Local
		if (dateStr.isEmpty())
			return null;
		else if (dateStr.contains("/") && dateStr.contains(" "))
			objSDF = new SimpleDateFormat(Utils.getStringDateFormat() + " HH:mm:ss");
		else if (dateStr.contains("/"))
			objSDF = new SimpleDateFormat(Utils.getStringDateFormat() + "");
		else if (dateStr.contains("."))
			objSDF = new SimpleDateFormat("dd.MM.yyyy. HH:mm");
		else
			objSDF = new SimpleDateFormat("HH:mm:ss");
		try {
			return objSDF.parse(dateStr);
		} catch (ParseException e) {
			// Fallback for slash dates that do not fit the locale pattern; null is returned when
			// this also fails.
			SimpleDateFormat objSDF1 = new SimpleDateFormat("dd/M/yyyy");
			try {
				return objSDF1.parse(dateStr);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Obtener fecha de un texto en UTC
	 */
	public static Date geDateFromStringUTC(String dateStr) {
		// Same pattern selection as geDateFromString, but parsed as UTC, so the returned instant
		// is that wall time in UTC rather than local time.
		SimpleDateFormat objSDF;
		if (dateStr.isEmpty())
			return null;
		else if (dateStr.contains("/") && dateStr.contains(" "))
			objSDF = new SimpleDateFormat(Utils.getStringDateFormat() + " HH:mm:ss");
		else if (dateStr.contains("/"))
			objSDF = new SimpleDateFormat("" + Utils.getStringDateFormat());
		else if (dateStr.contains("."))
			objSDF = new SimpleDateFormat("dd.MM.yyyy. HH:mm");
		else
			objSDF = new SimpleDateFormat("HH:mm:ss");

		try {
			// The zone is set before parsing; a formatter parses in the zone it carries at parse
			// time.
			objSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
			return objSDF.parse(dateStr);
		} catch (ParseException e) {
			SimpleDateFormat objSDF1 = new SimpleDateFormat("dd/M/yyyy");
			objSDF1.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return objSDF1.parse(dateStr);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Obtener fecha y hora de un texto
	 */
	public static Date geDateTimeFromString(String dateStr) {
		// Differs from geDateFromString in two patterns: a slash date with a space expects
		// hours:minutes without seconds, and dotted text expects seconds and no trailing dot after
		// the year.
		SimpleDateFormat objSDF;
		// GMT Local
		if (dateStr.isEmpty())
			return null;
		else if (dateStr.contains("/") && dateStr.contains(" "))
			objSDF = new SimpleDateFormat(Utils.getStringDateFormat() + " HH:mm");
		else if (dateStr.contains("/"))
			objSDF = new SimpleDateFormat(Utils.getStringDateFormat() + "");
		else if (dateStr.contains("."))
			objSDF = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		else
			objSDF = new SimpleDateFormat("HH:mm:ss");

		try {
			return objSDF.parse(dateStr);
		} catch (ParseException e) {
			SimpleDateFormat objSDF1 = new SimpleDateFormat("dd/M/yyyy");
			try {
				return objSDF1.parse(dateStr);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Devuelve solo la fecha de un texto con fecha y hora
	 *
	 * @param fecha
	 * @return
	 */

	public static String getStringFromDateTime(String fecha) {
		// Returns only the date part in the locale short pattern; null and "" return "". Text that
		// fits neither the date-time nor the date-only pattern is replaced by today's date.
		if (fecha == null)
			return "";
		if (fecha.equalsIgnoreCase(""))
			return "";
		long timestamp = System.currentTimeMillis();
		SimpleDateFormat objSDF = new SimpleDateFormat(Utils.getStringDateFormat() + " HH:mm");

		Date d = null;
		// Set when the date-time parse failed, so the date-only pattern is tried next.
		Boolean mi = false;
		try {
			d = objSDF.parse(fecha);
		} catch (ParseException ex) {
			d = new Date((timestamp));
			mi = true;
		}

		// The same formatter both retries the parse and produces the output, so successful results
		// keep the locale pattern.
		SimpleDateFormat objSDF1 = new SimpleDateFormat(Utils.getStringDateFormat());
		if (mi) {
			try {
				d = objSDF1.parse(fecha);
			} catch (ParseException ex) {
				d = new Date((timestamp));
			}
		}

		return objSDF1.format(d);
	}

	/**
	 * Refreshes FORMAT_DATE from the Globals language first, then builds a new formatter, so each
	 * caller gets its own instance following the current language.
	 */
	public static SimpleDateFormat getDateTimeFormat() {
		setFormatDate();
		return new SimpleDateFormat(FORMAT_DATETIME);
	}

	public static SimpleDateFormat getDateFormat() {
		setFormatDate();
		return new SimpleDateFormat(FORMAT_DATE);
	}

	/**
	 * Does not call setFormatDate; the time pattern is not changed by any language setting.
	 */
	public static SimpleDateFormat getTimeFormat() {
		return new SimpleDateFormat(FORMAT_TIME);
	}

	// Comprueba si hoy esta dentro del rango de fechas
	public static boolean todayIsInRange(Long dateFrom, Long dateTo) {
		// Both bounds are Unix seconds; the current instant counts as inside when strictly between
		// them or exactly equal to either, so both ends are inclusive to the millisecond.
		Date from = Utils.getDateFromTimestamp(dateFrom);
		Date to = Utils.getDateFromTimestamp(dateTo);
		long currentTime = System.currentTimeMillis();
		Date date = new Date((currentTime));

		// && binds tighter than ||, so this reads (after from and before to) or equals from or
		// equals to.
		return date.compareTo(from) > 0 && date.compareTo(to) < 0 || date.compareTo(from) == 0 || date.compareTo(to) == 0;
	}

	/**
	 * Matches against the platform's email pattern; a null argument throws NullPointerException.
	 */
	public static boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Removes the device grouping separator only when both device separators appear, then
	 * normalises commas by currency: MXN and USD drop them, others turn them into dots. On an es
	 * device "1.234,5" becomes "1234,5" then "1234.5". Any failure returns 0.0 and is logged.
	 */
	public static Double parseDouble(String value) {

		Double result = 0.0;
		Locale locale = Locale.getDefault();
		NumberFormat format = NumberFormat.getInstance(locale);
		char decimalSeparator = '.';
		char groupingSeparatos = ',';
		if (format instanceof DecimalFormat) {
			DecimalFormatSymbols symbols = ((DecimalFormat) format).getDecimalFormatSymbols();
			groupingSeparatos = symbols.getGroupingSeparator();
			decimalSeparator = symbols.getDecimalSeparator();
		}

		// Without the decimal separator present a single separator is kept, so "1,5" can still be
		// read as a decimal in the next step.
		if (value.contains(String.valueOf(groupingSeparatos)) && value.contains(String.valueOf(decimalSeparator))) {
			value = value.replace(String.valueOf(groupingSeparatos), "");
		}

		// These two currencies use '.' for decimals, so a comma can only be grouping and is
		// removed; "1,234.5" becomes 1234.5.
		if (Globals.getvCurrency().equalsIgnoreCase("MXN") || Globals.getvCurrency().equalsIgnoreCase("USD")) {

			//Estos idiomas tienen el separador decimal "." y el separador de miles ","
			value = value.replace(",", "");
		} else {
			//Parseamos el separador decimal "," por "."
			value = value.replace(",", ".");
		}
		try {
			result = Double.parseDouble(value);
		} catch (Exception ex) {
			result = 0.0;
			dlog("parseDouble exception : " + ex.getMessage());
		}
		return result;
	}

	/**
	 * Same comma rule as parseDouble but without grouping removal, so "1.234,5" in EUR becomes
	 * "1.234.5", fails to parse and returns 0.0.
	 */
	public static Double parseDoubleNoGrouping(String value) {

		Double result = 0.0;

		if (Globals.getvCurrency().equalsIgnoreCase("MXN") || Globals.getvCurrency().equalsIgnoreCase("USD")) {

			//Estos idiomas tienen el separador decimal "." y el separador de miles ","
			value = value.replace(",", "");
		} else {
			//Parseamos el separador decimal "," por "."
			value = value.replace(",", ".");
		}
		try {
			result = Double.parseDouble(value);
		} catch (Exception ex) {
			result = 0.0;
		}
		return result;
	}

	/**
	 * Only the text "1" is true; null, "0", "true" and anything else are false.
	 */
	public static Boolean parseJsonBoolean(String param) {
		if (param != null && param.equalsIgnoreCase("1"))
			return true;
		return false;
	}

	public static boolean checkInternetConnection(Context context) {
		return checkInternetConnection(context, true);
	}

	/**
	 * Checks only that the active network reports connected or connecting, not that a server is
	 * reachable. When showMessage is true the context is cast to Activity, so a non-Activity
	 * context throws ClassCastException on that path.
	 */
	public static boolean checkInternetConnection(Context context, boolean showMessage) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// A null result means no network is active, which falls through to the message and false.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}

		if (showMessage) {
			showMessage(context.getString(R.string.title_error_connection),
					context.getString(R.string.title_ok), (Activity) context);
		}
		return false;
	}

	/**
	 * Runs one system ping to Globals.vPingHost and blocks the calling thread until it exits; exit
	 * code 0 means a reply arrived. I/O failure or interruption returns false.
	 */
	public static boolean hasInternetAccess() {
		boolean hasInternet = false;

		Runtime runtime = Runtime.getRuntime();
		try {
			// The host is concatenated into a single command string that Runtime.exec splits on
			// whitespace.
			Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + Globals.vPingHost);
			int     exitValue = ipProcess.waitFor();
			hasInternet = (exitValue == 0);
		}
		catch (IOException e)          { e.printStackTrace(); }
		catch (InterruptedException e) { e.printStackTrace(); }
		return hasInternet;
	}

	/**
	 * Funcion para obtener el locale de la moneda previamente guardada
	 *
	 * @return
	 */
	public static Locale getLocaleCurrency() {
		// "lang_COUNTRY" values become that Locale directly; otherwise a fixed list of currency
		// codes maps to a representative locale. Codes outside the list give null, which callers
		// treat as the signal to fall back on Currency.getInstance with the raw code.
		Locale Loc = null;

		if (Globals.getvCurrency().contains("_")) {
			String[] local_ = Globals.getvCurrency().split("_");
			// A value like "es_" splits to one element, so local_[1] throws
			// ArrayIndexOutOfBoundsException.
			Loc = new Locale(local_[0], local_[1]);
		} else if (Globals.getvCurrency().equalsIgnoreCase("PYG"))
			Loc = new Locale("es", "PY");
		else if (Globals.getvCurrency().equalsIgnoreCase("EUR"))
			Loc = new Locale("es", "ES");
		else if (Globals.getvCurrency().equalsIgnoreCase("GBP"))
			Loc = new Locale("en", "GB");
		else if (Globals.getvCurrency().equalsIgnoreCase("MXN"))
			Loc = new Locale("es", "MX");
		else if (Globals.getvCurrency().equalsIgnoreCase("USD"))
			Loc = new Locale("en", "US");
		else if (Globals.getvCurrency().equalsIgnoreCase("CDF"))
			Loc = new Locale("fr", "CD");
		else if (Globals.getvCurrency().equalsIgnoreCase("MAD"))
			Loc = new Locale("ar", "MA");
		else if (Globals.getvCurrency().equalsIgnoreCase("PLN"))
			Loc = new Locale("pl", "PL");
		else if (Globals.getvCurrency().equalsIgnoreCase("BAM"))
			Loc = new Locale("bs", "BA");
		else if (Globals.getvCurrency().equalsIgnoreCase("HRK"))
			Loc = new Locale("hr", "HR");
		else if (Globals.getvCurrency().equalsIgnoreCase("RSD"))
			Loc = new Locale("sr", "RS");
		else if (Globals.getvCurrency().equalsIgnoreCase("PEN"))
			Loc = new Locale("es", "PE");
		else if (Globals.getvCurrency().equalsIgnoreCase("ILS"))
			Loc = new Locale("he", "IL");
		else if (Globals.getvCurrency().equalsIgnoreCase("BRL"))
			Loc = new Locale("pt", "BR");
		else if (Globals.getvCurrency().equalsIgnoreCase("ARS"))
			Loc = new Locale("es", "AR");
		else if (Globals.getvCurrency().equalsIgnoreCase("PAB"))
			Loc = new Locale("es", "PA");

		return Loc;
	}

	/**
	 * Returns {decimal, grouping} for the currency's locale, or the device locale when unmapped.
	 * GBP, PYG, BRL and devices in Paraguay are overridden, so EUR and PYG both yield ',' then
	 * '.'.
	 */
	public static char[] getCurrencyFormatSeparators() {
		Locale locale = getLocaleCurrency();

		if (locale == null) {
			locale = Locale.getDefault();
		}

		// These overrides run after the mapping and replace its result.
		if (Globals.getvCurrency().equalsIgnoreCase("GBP")) {
			locale = Locale.UK;
		} else if (Globals.getvCurrency().equalsIgnoreCase("PYG")) {
			locale = new Locale("es", "ES");
		} else if (Globals.getvCurrency().equalsIgnoreCase("BRL")) {
			locale = new Locale("pt", "BR");
		} else if (Locale.getDefault().getCountry().equalsIgnoreCase("PY")) {
			locale = new Locale("es", "ES");
		}

		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		return new char[]{symbols.getDecimalSeparator(), symbols.getGroupingSeparator()};
	}

	/**
	 * Formatea un importe con la moneda configurada
	 */
	public static String getCurrencyFormat(Double value, Activity activity) {
		// A null value becomes 0.0. Mapped currencies are formatted by their locale with special
		// cases for GBP, PYG, BRL and MAD; unmapped codes use the device locale with the currency
		// set, rounded to whole units for Chile. Any exception returns the two-decimal text
		// followed by the code, such as "12.50 code".
		try {

			if (value == null)
				value = 0.0;

			Locale locale = getLocaleCurrency();

			if (locale != null) {
				if (Globals.getvCurrency().equalsIgnoreCase("GBP")) {
					return NumberFormat.getCurrencyInstance(Locale.UK).format(value);
				}

				// Keeps the Paraguayan currency symbol but borrows the Spanish (Spain) number
				// layout and separators.
				if (Globals.getvCurrency().equalsIgnoreCase("PYG")) {
					String symbol = Currency.getInstance(locale).getSymbol(locale);
					Locale spainLocale = new Locale("es", "ES");
					NumberFormat format = NumberFormat.getCurrencyInstance(spainLocale);
					DecimalFormatSymbols symbols = new DecimalFormatSymbols(spainLocale);
					symbols.setCurrencySymbol(symbol);
					((DecimalFormat) format).setDecimalFormatSymbols(symbols);
					return format.format(value);
				}

				if (Globals.getvCurrency().equalsIgnoreCase("BRL")) {
					return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value);
				}

				// MAD output has its separators swapped through a '#' placeholder, so "1,234.50"
				// becomes "1.234,50".
				if (Globals.getvCurrency().equalsIgnoreCase("MAD")) {
					NumberFormat format = NumberFormat.getCurrencyInstance(locale);
					DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
					((DecimalFormat) format).setDecimalFormatSymbols(symbols);
					// Intercambia los separadores decimal y de miles
					return format.format(value).replace(',', '#').replace('.', ',').replace('#', '.');
				}

				// The symbol is taken as written in the currency's own locale and installed into
				// the symbols that are set on the formatter below.
				String symbol = Currency.getInstance(locale).getSymbol(locale);
				NumberFormat format = NumberFormat.getCurrencyInstance(locale);
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
				symbols.setCurrencySymbol(symbol);

				// A device set to Paraguay gets the Spanish (Spain) layout while keeping the
				// symbol chosen above.
				if (Locale.getDefault().getCountry().equalsIgnoreCase("PY")) {
					Locale spainLocale = new Locale("es", "ES");
					format = NumberFormat.getCurrencyInstance(spainLocale);
					symbols = new DecimalFormatSymbols(spainLocale);
					symbols.setCurrencySymbol(symbol);
				}

				((DecimalFormat) format).setDecimalFormatSymbols(symbols);
				return format.format(value);
			}

			// Throws IllegalArgumentException for a code that is not an ISO currency, which ends
			// in the fallback text in the catch.
			Currency currency = Currency.getInstance(Globals.getvCurrency());
			NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
			format.setCurrency(currency);

			if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
				// The value is rounded half-up before formatting, so 1234.5 shows as 1235 rather
				// than the formatter's half-even result of 1234.
				format.setMaximumFractionDigits(0);
				value = (double) Math.round(value);
			}

			return format.format(value);

		} catch (Exception ex) {
			dlog(ex.getMessage());
			// getDoubleFormat2Decimals uses the device decimal separator, so the fallback can
			// differ from the currency's convention.
			return getDoubleFormat2Decimals(value) + " " + Globals.getvCurrency();
		}
	}

	public static String getLocaleDecimalFormat(Double value, Activity activity) {
		try {

			if (value == null)
				value = 0.0;

			if (Globals.getvCurrency().contains("_")) {
				String[] local_ = Globals.getvCurrency().split("_");
				new Locale(local_[0], local_[1]);
			} else if (Globals.getvCurrency().equalsIgnoreCase("PYG"))
				new Locale("es", "PY");
			else if (Globals.getvCurrency().equalsIgnoreCase("EUR"))
				new Locale("es", "ES");
			else if (Globals.getvCurrency().equalsIgnoreCase("GBP"))
				new Locale("en", "GB");
			else if (Globals.getvCurrency().equalsIgnoreCase("MXN"))
				new Locale("es", "MX");
			else if (Globals.getvCurrency().equalsIgnoreCase("USD"))
				new Locale("en", "US");
			else if (Globals.getvCurrency().equalsIgnoreCase("CDF"))
				new Locale("fr", "CD");
			else if (Globals.getvCurrency().equalsIgnoreCase("MAD"))
				new Locale("ar", "MA");
			else if (Globals.getvCurrency().equalsIgnoreCase("PLN"))
				new Locale("pl", "PL");
			else if (Globals.getvCurrency().equalsIgnoreCase("BAM"))
				new Locale("bs", "BA");
			else if (Globals.getvCurrency().equalsIgnoreCase("HRK"))
				new Locale("hr", "HR");
			else if (Globals.getvCurrency().equalsIgnoreCase("RSD"))
				new Locale("sr", "RS");
			else if (Globals.getvCurrency().equalsIgnoreCase("PEN"))
				new Locale("es", "PE");
			else if (Globals.getvCurrency().equalsIgnoreCase("ILS"))
				new Locale("he", "IL");
			else if (Globals.getvCurrency().equalsIgnoreCase("BRL"))
				new Locale("pt", "BR");
			else if (Globals.getvCurrency().equalsIgnoreCase("ARS"))
				new Locale("es", "AR");
			else if (Globals.getvCurrency().equalsIgnoreCase("PAB"))
				new Locale("es", "PA");

			// Only the activity's resource locale shapes the output; a plain number format keeps
			// at most three fraction digits, so 1234.5678 under German prints "1.234,568".
			Locale locale = activity.getResources().getConfiguration().locale;

			if (locale != null) {
				NumberFormat format = NumberFormat.getNumberInstance(locale);
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
				((DecimalFormat) format).setDecimalFormatSymbols(symbols);

				return format.format(value);
			} else
				return NumberFormat.getNumberInstance(Locale.getDefault()).format(value);

		} catch (Exception ex) {
			dlog(ex.getMessage());
			// On any failure returns two decimals with the device decimal separator and no
			// currency text.
			return getDoubleFormat2Decimals(value);
		}
	}

	/**
	 * Funcion para obtener los simbolos de la moneda
	 *
	 * @return
	 */
	public static String getCurrencySymbol() {
		// Delegates with a null activity.
		return getCurrencySymbol(null);
	}

	/**
	 * Funcion para obtener los simbolos de la moneda
	 *
	 * @return
	 */
	public static String getCurrencySymbol(Activity activity) {
		// Maps the currency to a locale as getLocaleCurrency does and returns that currency's
		// symbol in that locale, trimmed; USD gives "$". Unmapped codes take the symbol for the
		// device locale, and failures return the raw code.
		try {
			Locale locale = null;
			if (Globals.getvCurrency().contains("_")) {
				String[] local_ = Globals.getvCurrency().split("_");
				locale = new Locale(local_[0], local_[1]);
			} else if (Globals.getvCurrency().equalsIgnoreCase("PYG"))
				locale = new Locale("es", "PY");
			else if (Globals.getvCurrency().equalsIgnoreCase("EUR"))
				locale = new Locale("es", "ES");
			else if (Globals.getvCurrency().equalsIgnoreCase("GBP"))
				locale = new Locale("en", "GB");
			else if (Globals.getvCurrency().equalsIgnoreCase("MXN"))
				locale = new Locale("es", "MX");
			else if (Globals.getvCurrency().equalsIgnoreCase("USD"))
				locale = new Locale("en", "US");
			else if (Globals.getvCurrency().equalsIgnoreCase("CDF"))
				locale = new Locale("fr", "CD");
			else if (Globals.getvCurrency().equalsIgnoreCase("MAD"))
				locale = new Locale("ar", "MA");
			else if (Globals.getvCurrency().equalsIgnoreCase("PLN"))
				locale = new Locale("pl", "PL");
			else if (Globals.getvCurrency().equalsIgnoreCase("BAM"))
				locale = new Locale("bs", "BA");
			else if (Globals.getvCurrency().equalsIgnoreCase("HRK"))
				locale = new Locale("hr", "HR");
			else if (Globals.getvCurrency().equalsIgnoreCase("RSD"))
				locale = new Locale("sr", "RS");
			else if (Globals.getvCurrency().equalsIgnoreCase("PEN"))
				locale = new Locale("es", "PE");
			else if (Globals.getvCurrency().equalsIgnoreCase("ILS"))
				locale = new Locale("he", "IL");
			else if (Globals.getvCurrency().equalsIgnoreCase("BRL"))
				locale = new Locale("pt", "BR");
			else if (Globals.getvCurrency().equalsIgnoreCase("ARS"))
				locale = new Locale("es", "AR");
			else if (Globals.getvCurrency().equalsIgnoreCase("PAB"))
				locale = new Locale("es", "PA");

			// A mapped locale without an ISO currency makes Currency.getInstance throw, which
			// returns the code from the catch.
			if (locale != null) {
				String strReturn = Currency.getInstance(locale).getSymbol(locale);
				if (strReturn != null)
					strReturn = strReturn.trim();
				return strReturn;
			} else {
				Currency currencySymbol = Currency.getInstance(Globals.getvCurrency());
				return currencySymbol.getSymbol();
			}
		} catch (Exception ex) {
			dlog(ex.getMessage());
			return Globals.getvCurrency();
		}
	}

	/**
	 * A lone separator means an empty entry and returns 0.0. Text with the currency symbol or a
	 * comma is cleaned and parsed locale-aware; anything else goes to Double.parseDouble, which is
	 * not guarded here.
	 */
	public static Double getDoubleFromCurrencyFormat(String value) {

		// Checks value before any cleaning; a null argument throws NullPointerException here.
		if (value.equals(".") || value.equals(","))
			return 0.0;

		boolean isCurrency = false;

		// A comma marks text formatted by a locale, so "12,50 €" in EUR takes the locale path and
		// yields 12.5.
		if (value.contains(Utils.getCurrencySymbol()) || value.contains(","))
			isCurrency = true;

		value = cleanStringFromCurrency(value);

		if (isCurrency) {
			return getDoubleFormatFromPriceString(value);
		}
		// Plain text such as "12.5" is parsed directly; unparsable text throws
		// NumberFormatException to the caller.
		return Double.parseDouble(value);
	}

	public static String cleanStringFromCurrency(String value) {
		// Strips percent signs, the configured currency symbol, whitespace and dollar signs,
		// leaving digits, separators and a possible minus sign.
		value = value.replaceAll("%", "");
		value = value.replaceAll(Pattern.quote(Utils.getCurrencySymbol()), "");
		value = value.replaceAll("\\s", ""); // Blank characters
		value = value.replaceAll("\\$", "");


		// Removes control and format characters, such as directional marks some locales put around
		// amounts, that would stop number parsing.
		value = value.replaceAll("\\p{C}", "");
		/*
		 * \p{L} - matches a single code point in the category "letter".
		 * \p{M} - matches a character intended to be combined with another character.
		 * \p{N} - matches any kind of numeric character in any script.
		 * \p{P} - matches any kind of punctuation character.
		 * \p{S} - matches symbols.
		 * \p{Z} - matches any kind of whitespace or invisible separator.
		 * \p{C} - matches invisible control characters and unused code points.
		 */

		return value;
	}

	/**
	 * Every comma and dot becomes the device decimal separator, so on a comma-decimal device "1.5"
	 * becomes "1,5" and "1,234.5" becomes "1,234,5".
	 */
	public static String getDoubleFormat(String text) {
		NumberFormat format = NumberFormat.getInstance();
		char decimalSeparator = '.';

		if (format instanceof DecimalFormat) {
			DecimalFormatSymbols symbols = ((DecimalFormat) format).getDecimalFormatSymbols();
			decimalSeparator = symbols.getDecimalSeparator();
		}
		// Replacing ',' first and then '.' means both end up as the device separator regardless of
		// order.
		return text.replace(',', decimalSeparator).replace('.', decimalSeparator);
	}

	public static String getDoubleFormat(Double param) {
		return getDoubleFormat(param.toString());
	}

	/**
	 * Parses locale-formatted text using the currency's locale, or the device locale when
	 * unmapped; ARS is absent from this list, so it uses the device locale. Any exception returns
	 * 0.
	 */
	public static Double getDoubleFormatFromPriceString(String priceFormat) {

		Double output = (double) 0;
		try {

			Locale locale = Locale.getDefault();
			if (Globals.getvCurrency().contains("_")) {
				String[] local_ = Globals.getvCurrency().split("_");
				locale = new Locale(local_[0], local_[1]);
			} else if (Globals.getvCurrency().equalsIgnoreCase("PYG"))
				locale = new Locale("es", "PY");
			else if (Globals.getvCurrency().equalsIgnoreCase("EUR"))
				locale = new Locale("es", "ES");
			else if (Globals.getvCurrency().equalsIgnoreCase("GBP"))
				locale = new Locale("en", "GB");
			else if (Globals.getvCurrency().equalsIgnoreCase("MXN"))
				locale = new Locale("es", "MX");
			else if (Globals.getvCurrency().equalsIgnoreCase("USD"))
				locale = new Locale("en", "US");
			else if (Globals.getvCurrency().equalsIgnoreCase("CDF"))
				locale = new Locale("fr", "CD");
			else if (Globals.getvCurrency().equalsIgnoreCase("MAD"))
				locale = new Locale("ar", "MA");
			else if (Globals.getvCurrency().equalsIgnoreCase("PLN"))
				locale = new Locale("pl", "PL");
			else if (Globals.getvCurrency().equalsIgnoreCase("BAM"))
				locale = new Locale("bs", "BA");
			else if (Globals.getvCurrency().equalsIgnoreCase("HRK"))
				locale = new Locale("hr", "HR");
			else if (Globals.getvCurrency().equalsIgnoreCase("RSD"))
				locale = new Locale("sr", "RS");
			else if (Globals.getvCurrency().equalsIgnoreCase("PEN"))
				locale = new Locale("es", "PE");
			else if (Globals.getvCurrency().equalsIgnoreCase("ILS"))
				locale = new Locale("he", "IL");
			else if (Globals.getvCurrency().equalsIgnoreCase("BRL"))
				locale = new Locale("pt", "BR");
			else if (Globals.getvCurrency().equalsIgnoreCase("PAB"))
				locale = new Locale("es", "PA");

			// NumberFormat.parse reads as far as it can: under es_ES the dot is grouping, so
			// "12.50" parses as 1250, and "12,50" as 12.5.
			return NumberFormat.getInstance(locale).parse(priceFormat).doubleValue();
		} catch (Exception ex) {
			output = (double) 0;
		}
		return output;
	}

	/**
	 * parseDouble catches its own parse errors; a null value throws inside it, lands here and
	 * returns 0.
	 */
	public static Double getDoubleFormatFromString(String value) {
		Double output = (double) 0;
		try {
			return Utils.parseDouble(value);
		} catch (Exception ex) {
			output = (double) 0;
		}
		return output;
	}

	/**
	 * Parses with the device resource locale and stops at the first character it cannot use; null
	 * or wholly unparsable text returns 0.
	 */
	public static Double getDoubleFormatFromStringLocale(Context context, String value) {
		Double output = (double) 0;
		try {
			return NumberFormat.getInstance(context.getResources().getConfiguration().locale).parse(value).doubleValue();
		} catch (Exception ex) {
			output = (double) 0;
		}
		return output;
	}

	public static String getDoubleFormatOptionalDecimals(Double param) {
		// At most two decimals and no grouping, half-even rounding, device separator: 3.0 gives
		// "3" and 2.5 gives "2.5".
		DecimalFormat formato = new DecimalFormat("#.##");
		formato.format(param);

		return formato.format(param);
	}

	/**
	 * Fixed two decimals rounded half-up, then any separator replaced by the device one; 3.14159
	 * gives "3.14". A null argument prints "null".
	 */
	public static String getDoubleFormat2Decimals(Double param) {

		String formatter = "%.2f";

		String text = String.format(formatter, param);

		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
			// Chile switches to the default six decimals, so 12.5 becomes "12.500000".
			text = String.format("%f", param);
		}

		char decimalSeparator = '.';
		NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
		if (format instanceof DecimalFormat) {
			DecimalFormatSymbols symbols = ((DecimalFormat) format).getDecimalFormatSymbols();
			decimalSeparator = symbols.getDecimalSeparator();
		}
		return text.replace(',', decimalSeparator).replace('.', decimalSeparator);
	}

	/**
	 * Same as getDoubleFormat2Decimals with three decimals and no Chile case; 2.0 gives "2.000".
	 */
	public static String getDoubleFormat3Decimals(Double param) {

		String formatter = "%.3f";

		String text = String.format(formatter, param);

		char decimalSeparator = '.';
		NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
		if (format instanceof DecimalFormat) {
			DecimalFormatSymbols symbols = ((DecimalFormat) format).getDecimalFormatSymbols();
			decimalSeparator = symbols.getDecimalSeparator();
		}
		return text.replace(',', decimalSeparator).replace('.', decimalSeparator);
	}

	/**
	 * Globals locale "de_DE" becomes the tag "de-DE" and the value is printed as a grouped
	 * integer, 1234567 as "1.234.567".
	 */
	public static String getLongFormat3Decimals(Long param) {

		// Underscores are not valid in language tags, hence the replacement before building the
		// locale.
		String languageToLoad = Globals.getvLocale().replace("_", "-");

		Locale loadLanguage = null;
		try {
			loadLanguage = new Locale.Builder()
					.setLanguageTag(languageToLoad)
					.build();
		} catch (IllformedLocaleException ex) {
			loadLanguage = new Locale.Builder()
					.setLanguageTag(String.valueOf(Locale.getDefault()))
					.build();
		}

		NumberFormat numberFormat = NumberFormat.getNumberInstance(loadLanguage);

		return numberFormat.format(param);
	}

	/**
	 * Depth-first over the whole subtree; a child's matching descendants are added before the
	 * child itself. Tags compare with equals, so only String tags equal to tag match; a null root
	 * gives an empty list.
	 */
	public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> allViews = new ArrayList<View>();
		if (root != null) {
			int childCount = root.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = root.getChildAt(i);
				// Recurses into every nested group, so deeply nested layouts cost one call per
				// level.
				if (child instanceof ViewGroup) {
					allViews.addAll(getViewsByTag(((ViewGroup) child), tag));
				}
				Object strTag = child.getTag();
				if (strTag != null && strTag.equals(tag)) {
					allViews.add(child);
				}
			}
		}
		return allViews;
	}

	/**
	 * Rounds half-up on the exact binary value: 2.675 is stored slightly below 2.675, so
	 * doubleRound(2.675, 2) returns 2.67. Negative places throw IllegalArgumentException.
	 */
	public static double doubleRound(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();

		// new BigDecimal(double) keeps the full binary expansion rather than the shortest decimal
		// text.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Applies the brand colour by view type: icons are tinted, text views get a text colour, and
	 * other views a background colour.
	 */
	public static void setBrandColorToViews(Context context, ArrayList<View> viewList) {
		for (View vw : viewList) {
			// ImageButton is checked before ImageView and EditText before TextView because each is
			// a subclass of the later one; swapping the order would send them to the wrong branch.
			if (vw instanceof ImageButton) {
				Theme.setImageViewEnabled(context, (ImageButton) vw, true, Theme.getBrandColor(), Theme.getDisabledColor());
			} else if (vw instanceof ImageView) {
				Theme.setImageViewEnabled(context, (ImageView) vw, true, Theme.getBrandColor(), Theme.getDisabledColor());
			} else if (vw instanceof EditText) {
				((EditText) vw).setTextColor(Theme.getBrandColor());
			} else if (vw instanceof TextView) {
				((TextView) vw).setTextColor(Theme.getBrandColor());
			} else if (vw instanceof View) {
				vw.setBackgroundColor(Theme.getBrandColor());
			}
		}
	}

	/**
	 * Same dispatch as setBrandColorToViews but with the theme text colour.
	 */
	public static void setBrandTextColorToViews(Context context, ArrayList<View> viewList) {
		for (View vw : viewList) {
			if (vw instanceof ImageButton) {
				Theme.setImageViewEnabled(context, (ImageButton) vw, true, Theme.getTextColor(), Theme.getDisabledColor());
			} else if (vw instanceof ImageView) {
				Theme.setImageViewEnabled(context, (ImageView) vw, true, Theme.getTextColor(), Theme.getDisabledColor());
			} else if (vw instanceof EditText) {
				((EditText) vw).setTextColor(Theme.getTextColor());
			} else if (vw instanceof TextView) {
				((TextView) vw).setTextColor(Theme.getTextColor());
			} else {
				vw.setBackgroundColor(Theme.getTextColor());
			}
		}
	}

	/**
	 * Same dispatch with the theme secondary colour.
	 */
	public static void setSecondaryBrandTextColorToViews(Context context, ArrayList<View> viewList) {
		for (View vw : viewList) {
			if (vw instanceof ImageButton) {
				Theme.setImageViewEnabled(context, (ImageButton) vw, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
			} else if (vw instanceof ImageView) {
				Theme.setImageViewEnabled(context, (ImageView) vw, true, Theme.getSecondaryColor(), Theme.getDisabledColor());
			} else if (vw instanceof EditText) {
				((EditText) vw).setTextColor(Theme.getSecondaryColor());
			} else if (vw instanceof TextView) {
				((TextView) vw).setTextColor(Theme.getSecondaryColor());
			} else {
				vw.setBackgroundColor(Theme.getSecondaryColor());
			}
		}
	}

	/**
	 * Uses the device default locale's case rules.
	 */
	public static void textViewUpperCase(TextView vw) {
		vw.setText(vw.getText().toString().toUpperCase());
	}

	/**
	 * Lowercases everything then uppercases the first character: "hELLO wORLD" becomes "Hello
	 * world". Empty text throws StringIndexOutOfBoundsException.
	 */
	public static void textViewFirstUpperCase(TextView vw) {
		String cadena = vw.getText().toString().toLowerCase();
		cadena = "" + String.valueOf(cadena.charAt(0)).toUpperCase() + cadena.substring(1, cadena.length());
		vw.setText(cadena);
	}

	public static String textFirstUpperCase(String text) {

		String cadena = text.toLowerCase();
		cadena = "" + String.valueOf(cadena.charAt(0)).toUpperCase() + cadena.substring(1, cadena.length());
		return cadena;
	}

	/**
	 * Density factor relative to 160 dpi, for example 2.0 on a 320 dpi screen.
	 */
	public static float getDisplayDensity(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return outMetrics.density;
	}

	/**
	 * Four fifths of the display height, minus the menu line dimension passed through
	 * convertDpToPixel, split into four rows; with 2000 px and a 40 px converted line, (1600 - 40)
	 * / 4 = 390.
	 */
	@SuppressWarnings("deprecation")
	public static int getItemHeight(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int dimLine = (int) act.getResources().getDimension(R.dimen.MenuDimensionLine);
		// size.y / 5 is integer division, so up to four pixels of height can be lost before
		// multiplying.
		int result = ((size.y / 5) * 4 - (int) Utils.convertDpToPixel(dimLine, act)) / 4;

		return result;
	}

	/**
	 * Same as getItemHeight but split into three rows: (1600 - 40) / 3 = 520 for the same screen.
	 */
	@SuppressWarnings("deprecation")
	public static int getRentacarItemHeight(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		int dimLine = (int) act.getResources().getDimension(R.dimen.MenuDimensionLine);
		int result = ((size.y / 5) * 4 - (int) Utils.convertDpToPixel(dimLine, act)) / 3;

		return result;
	}

	/**
	 * Half the display width minus 8 dp, split into four columns: 1080 px at density 2 gives (540
	 * - 16) / 4 = 131.
	 */
	@SuppressWarnings("deprecation")
	public static int getItemWidth(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		float density = getDisplayDensity(act);

		return (((size.x / 8) * 4 - (int) (density * 8)) / 4) /*for margin*/;
	}

	/**
	 * True only for displays wider than 2000 px, denser than 320 dpi and with width/height at most
	 * 1.5, such as 2560×1800 at 360 dpi (ratio about 1.42).
	 */
	public static boolean getSmallDisplay43(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mWidthPixels = dm.widthPixels;
		int densityDpi = dm.densityDpi;
		float aspectRatio = getScreenAspectRatio(context);

		// Portrait displays have a ratio below 1 and so satisfy the ratio test whenever the other
		// two hold.
		return (mWidthPixels > 2000 && densityDpi > 320 && aspectRatio <= 1.5);
	}

	/**
	 * Appends to the existing filters so limits declared in the layout, such as a maximum length,
	 * keep working; calling it twice installs the filter twice.
	 */
	public static void setFilter(EditText txtField, InputFilter pFilter) {

		InputFilter[] filters = txtField.getFilters();
		// getFilters normally returns an empty array rather than null; both cases end with the new
		// filter installed.
		if (filters != null) {
			InputFilter[] newFilters = new InputFilter[filters.length + 1];
			System.arraycopy(filters, 0, newFilters, 0, filters.length);
			newFilters[filters.length] = pFilter;
			txtField.setFilters(newFilters);
		} else {
			txtField.setFilters(new InputFilter[]{pFilter});
		}
	}

	/**
	 * Chile overrides the caller's digit count with six decimals.
	 */
	public static void setDecimalFilter(EditText txtField, int nDigitsBefore, int nDigitsAfter) {

		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL"))
			nDigitsAfter = 6;

		InputFilter filter = new DecimalDigitsInputFilter(nDigitsBefore, nDigitsAfter);
		setFilter(txtField, filter);
	}

	/**
	 * Same as setDecimalFilter but with InputFilterDecimalDigitsOnly, still appended to existing
	 * filters.
	 */
	public static void setDecimalFilterOnly(EditText txtField, int nDigitsBefore, int nDigitsAfter) {

		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL"))
			nDigitsAfter = 6;

		InputFilter filter = new InputFilterDecimalDigitsOnly(nDigitsBefore, nDigitsAfter);

		setFilter(txtField, filter);
	}

	/**
	 * Replaces all existing filters, so layout limits are dropped; a null field is ignored.
	 */
	public static void setUniqueDecimalFilterOnly(EditText txtField, int nDigitsBefore, int nDigitsAfter) {

		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL"))
			nDigitsAfter = 6;

		if (txtField != null)
			txtField.setFilters(new InputFilter[]{new InputFilterDecimalDigitsOnly(nDigitsBefore, nDigitsAfter)});
	}

	/**
	 * Below 1 in portrait, above 1 in landscape.
	 */
	public static float getScreenAspectRatio(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return (float) metrics.widthPixels / (float) metrics.heightPixels;
	}

	public static float getScreenWidth(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static float getScreenHeight(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Capitaliza el primer caracter de un EditText.
	 */
	public static void setCapitalizeTextWatcher(final EditText editText) {
		// After each edit the first character is uppercased. If that changes the text, a one-shot
		// watcher is added to restore the cursor, then setText runs; setText fires the outer
		// watcher again, which now finds the text already capitalised and stops, so there is no
		// endless loop.
		editText.addTextChangedListener(new TextWatcher() {

			int mStart = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Cursor position just after the inserted text, saved because setText moves the
				// cursor to the start.
				mStart = start + count;
			}

			@Override
			public void afterTextChanged(Editable s) {
				String txtString = editText.getText().toString();
				String upperCaseString = "";
				if (txtString.length() > 0)
					upperCaseString = String.valueOf(txtString.charAt(0)).toUpperCase() + txtString.substring(1, txtString.length());
				// Prevents calling setText when nothing changes, which would otherwise trigger
				// this watcher again forever.
				if (!upperCaseString.equals(editText.getText().toString())) {
					// Added before setText so its afterTextChanged runs during that call and
					// repositions the cursor.
					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s,
													  int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
												  int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// setText keeps the same length, so mStart stays within the text.
							editText.setSelection(mStart);
							editText.removeTextChangedListener(this);
						}
					});
					editText.setText(upperCaseString);
				}
			}
		});
	}

	public static void showMessage(String message, String btnName, Activity openedFrom) {
		showMessage(message, btnName, openedFrom, null);
	}

	public static void showMessageMaterial(String message, String btnName, Activity openedFrom) {
		showMessageMaterial(message, btnName, openedFrom, null);
	}

	/**
	 * Returns without showing when the activity is finishing or destroyed, since a dialog on a
	 * dead window cannot be shown. The message dialog takes brand colours; the close icon
	 * dismisses it, and the button calls onOk when given, otherwise dismisses. It stays cancelable
	 * with Back.
	 */
	public static void showMessage(String message, String btnName, Activity openedFrom, final DialogInterface.OnClickListener onOk) {
		final Activity ctx = openedFrom;

		// A null activity also counts as finishing, so nothing is shown.
		if (checkActivityIsFinishing(openedFrom)) return;

		final Dialog dialog = new Dialog(openedFrom, R.style.RADialog);
		dialog.setContentView(R.layout.message_dialog);

		TextView titulo;
		TextView mensaje;

		mensaje = (dialog.findViewById(R.id.tvDialogMessage));
		mensaje.setText(message);

		RelativeLayout clDialogTitlebar = (dialog.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());


		titulo = (dialog.findViewById(R.id.tvDialogTitle));
		titulo.setBackgroundColor(Theme.getBrandColor());
		titulo.setTextColor(Theme.getTextColor());

		ImageView closeButton = (dialog.findViewById(R.id.btnCloseDialog));
		closeButton.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(openedFrom, closeButton, true, Theme.getTextColor(), Theme.getTextColor());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final Button continuar = (dialog.findViewById(R.id.btnContinue));

		continuar.setText(btnName);

		// The cast requires the button background in the layout to be a shape drawable; another
		// drawable type throws ClassCastException. The stroke is 4 pixels wide.
		GradientDrawable drawable = (GradientDrawable) continuar.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// When onOk is supplied the dialog is not dismissed here; the listener receives it
				// with which = 1 and must close it itself.
				if (onOk != null) {
					onOk.onClick(dialog, 1);
				} else if (!checkActivityIsFinishing(ctx) && dialog != null)
					dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Like the four-argument showMessage, but the close icon calls onClose when given and the
	 * dialog cannot be cancelled with Back, leaving the two controls as the only exits.
	 */
	public static void showMessage(String message, String btnName, Activity openedFrom, final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onClose) {

		final Activity ctx = openedFrom;

		if (checkActivityIsFinishing(openedFrom)) return;

		final Dialog dialog = new Dialog(openedFrom, R.style.RADialog);
		dialog.setContentView(R.layout.message_dialog);

		TextView titulo;
		TextView mensaje;

		mensaje = (dialog.findViewById(R.id.tvDialogMessage));
		mensaje.setText(message);

		RelativeLayout clDialogTitlebar = (dialog.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		titulo = (dialog.findViewById(R.id.tvDialogTitle));
		titulo.setBackgroundColor(Theme.getBrandColor());
		titulo.setTextColor(Theme.getTextColor());

		ImageView closeButton = (dialog.findViewById(R.id.btnCloseDialog));
		closeButton.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(openedFrom, closeButton, true, Theme.getTextColor(), Theme.getTextColor());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onClose != null) {
					onClose.onClick(dialog, 1);
				} else if (!checkActivityIsFinishing(ctx) && dialog != null)
					dialog.dismiss();
			}
		});

		final Button continuar = (dialog.findViewById(R.id.btnContinue));

		continuar.setText(btnName);

		GradientDrawable drawable = (GradientDrawable) continuar.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (onOk != null) {
					onOk.onClick(dialog, 1);
				} else if (!checkActivityIsFinishing(ctx) && dialog != null)
					dialog.dismiss();
			}
		});

		// Disables Back and outside taps.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Like showMessage with onOk, but the title tints its existing background instead of replacing
	 * it, and the dialog cannot be cancelled with Back.
	 */
	public static void showMessageMaterial(String message, String btnName, Activity openedFrom, final DialogInterface.OnClickListener onOk) {

		final Activity ctx = openedFrom;

		if (checkActivityIsFinishing(openedFrom)) return;

		final Dialog dialog = new Dialog(openedFrom, R.style.RADialog);
		dialog.setContentView(R.layout.message_dialog);

		TextView titulo;
		TextView mensaje;

		mensaje = (dialog.findViewById(R.id.tvDialogMessage));
		mensaje.setText(message);

		RelativeLayout clDialogTitlebar = (dialog.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		titulo = (dialog.findViewById(R.id.tvDialogTitle));
		// A tint list recolours the title's current background drawable and keeps its shape.
		titulo.setBackgroundTintList(ColorStateList.valueOf(Theme.getBrandColor()));
		titulo.setTextColor(Theme.getTextColor());

		ImageView closeButton = (dialog.findViewById(R.id.btnCloseDialog));
		closeButton.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(openedFrom, closeButton, true, Theme.getTextColor(), Theme.getTextColor());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final Button continuar = (dialog.findViewById(R.id.btnContinue));

		continuar.setText(btnName);

		GradientDrawable drawable = (GradientDrawable) continuar.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (onOk != null) {
					onOk.onClick(dialog, 1);
				} else if (!checkActivityIsFinishing(ctx) && dialog != null)
					dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Shows the arc loader in brand colour and returns it so the caller can dismiss it later; a
	 * finishing context returns oldProgress unchanged. Right-to-left language sessions get the
	 * platform progress dialog instead. The visible text comes from the loading string resource.
	 */
	public static Dialog showNewProgressDialogFix(Context context, Dialog oldProgress, String message) {

		int colors[] = {Theme.getBrandColor(), Theme.getBrandColor()};

		if (checkActivityIsFinishing(context)) return oldProgress;

		// isRTL is true only for Hebrew, so those sessions take the ProgressDialog path.
		if (isRTL())
			return showProgressDialog(context, oldProgress, context.getResources().getString(R.string.title_loading), false, null);

		SimpleArcDialog mDialog = new SimpleArcDialog(context);
		ArcConfiguration configuration = new ArcConfiguration(context);
		configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
		configuration.setText(context.getResources().getString(R.string.title_loading));
		configuration.setColors(colors);
		configuration.setAnimationSpeed(SimpleArcLoader.SPEED_MEDIUM);
		mDialog.setConfiguration(configuration);
		// Not cancelable, so Back cannot hide the loader before the caller dismisses it.
		mDialog.setCancelable(false);
		mDialog.show();

		return mDialog;
	}

	/**
	 * Same as showNewProgressDialogFix except setCancelable is not called, so the loader keeps the
	 * dialog's default cancelable state.
	 */
	public static Dialog showNewProgressDialog(Context context, Dialog oldProgress, String message) {

		int colors[] = {Theme.getBrandColor(), Theme.getBrandColor()};

		if (checkActivityIsFinishing(context)) return oldProgress;

		if (isRTL())
			return showProgressDialog(context, oldProgress, context.getResources().getString(R.string.title_loading), false, null);

		SimpleArcDialog mDialog = new SimpleArcDialog(context);
		ArcConfiguration configuration = new ArcConfiguration(context);
		configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
		configuration.setText(context.getResources().getString(R.string.title_loading));
		configuration.setColors(colors);
		configuration.setAnimationSpeed(SimpleArcLoader.SPEED_MEDIUM);
		mDialog.setConfiguration(configuration);
		// Shown without a cancel setting, so Back may close it while the work continues.
		mDialog.show();

		return mDialog;
	}

	/**
	 * Same content and behaviour as showNewProgressDialogFix: arc loader, not cancelable, platform
	 * dialog under Hebrew.
	 */
	public static Dialog showNoCancellableProgressDialog(Context context, Dialog oldProgress, String message) {

		int colors[] = {Theme.getBrandColor(), Theme.getBrandColor()};

		if (checkActivityIsFinishing(context)) return oldProgress;

		if (isRTL())
			return showProgressDialog(context, oldProgress, context.getResources().getString(R.string.title_loading), false, null);

		SimpleArcDialog mDialog = new SimpleArcDialog(context);
		ArcConfiguration configuration = new ArcConfiguration(context);
		configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
		configuration.setText(context.getResources().getString(R.string.title_loading));
		configuration.setColors(colors);
		configuration.setAnimationSpeed(SimpleArcLoader.SPEED_MEDIUM);
		mDialog.setConfiguration(configuration);
		mDialog.setCancelable(false);
		mDialog.show();

		return mDialog;
	}

	/**
	 * Shows a platform ProgressDialog, then swaps its content for the app's progress layout with a
	 * brand-coloured, empty title bar and no close icon. canCancel decides whether Back closes it;
	 * a finishing context returns oldProgress.
	 */
	public static Dialog showProgressDialog(Context context, Dialog oldProgress, String message, boolean canCancel, DialogInterface.OnCancelListener onCancel) {

		if (checkActivityIsFinishing(context)) return oldProgress;

		// Without a listener a cancel simply cancels the dialog, giving callers a non-null
		// listener to pass on.
		if (onCancel == null) {
			onCancel = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.cancel();
				}
			};
		}
		// Indeterminate, so no progress value is tracked.
		final Dialog progress = ProgressDialog.show(context, context.getString(R.string.comentario1), context.getString(R.string.comentario3), true, canCancel, onCancel);
		// Replacing the content after show means the title and message passed to
		// ProgressDialog.show are not displayed.
		progress.setContentView(R.layout.progress_dialog);
		final TextView mensaje = progress.findViewById(R.id.tvDialogMessage);

		RelativeLayout clDialogTitlebar = (progress.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		ImageView closeButton = (progress.findViewById(R.id.btnCloseDialog));
		// Hides the close icon so the user cannot dismiss the loader from the title bar.
		closeButton.setVisibility(View.GONE);

		TextView titulo = (progress.findViewById(R.id.tvDialogTitle));
		titulo.setText("");
		titulo.setBackgroundColor(Theme.getBrandColor());

		return progress;
	}

	/**
	 * Both the close icon and the cancel button call btnCancelOnClickListener, and no control
	 * dismisses the dialog itself, so the listeners must. A null listener throws
	 * NullPointerException on click; cancelable decides whether Back closes it.
	 */
	public static void showTwoButtonsMessage(Context openedFrom, String message, String okName, final DialogInterface.OnClickListener btnContinuaOnClickListener,
											 final String cancelName, final DialogInterface.OnClickListener btnCancelOnClickListener, boolean cancelable) {
		final Dialog dialog = new Dialog(openedFrom, R.style.RADialog);
		dialog.setContentView(R.layout.message_dialog_two_buttons);

		TextView titulo;
		TextView mensaje;

		titulo = (dialog.findViewById(R.id.tvDialogTitle));
		titulo.setBackgroundColor(Theme.getBrandColor());
		titulo.setTextColor(Theme.getTextColor());

		RelativeLayout clDialogTitlebar = (dialog.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		ImageView closeButton = (dialog.findViewById(R.id.btnCloseDialog));
		closeButton.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(openedFrom, closeButton, true, Theme.getTextColor(), Theme.getTextColor());
		// The close icon routes to the cancel listener, so closing behaves like pressing cancel.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCancelOnClickListener.onClick(dialog, 1);
			}
		});

		mensaje = dialog.findViewById(R.id.tvDialogMessage);
		mensaje.setText(message);

		final Button continuar = (dialog.findViewById(R.id.btnContinue));
		continuar.setText(okName);
		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnContinuaOnClickListener.onClick(dialog, 1);
			}
		});

		GradientDrawable drawable = (GradientDrawable) continuar.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		final Button atras = (dialog.findViewById(R.id.btnCancel));
		atras.setText(cancelName);
		atras.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnCancelOnClickListener.onClick(dialog, 1);
			}
		});

		drawable = (GradientDrawable) atras.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		// With cancelable true Back closes the dialog without calling either listener.
		dialog.setCancelable(cancelable);

		dialog.show();
	}

	/**
	 * Material variant: the title tints its background, the close icon dismisses directly without
	 * calling the cancel listener, and the dialog is made non-cancelable whatever is passed as
	 * cancelable.
	 */
	public static void showTwoButtonsMessageMaterial(Context openedFrom, String message, String okName, final DialogInterface.OnClickListener btnContinuaOnClickListener,
													 final String cancelName, final DialogInterface.OnClickListener btnCancelOnClickListener, boolean cancelable) {
		final Dialog dialog = new Dialog(openedFrom, R.style.RADialog);
		dialog.setContentView(R.layout.message_dialog_two_buttons);

		TextView titulo;
		TextView mensaje;

		titulo = (dialog.findViewById(R.id.tvDialogTitle));
		// Tints the title's existing background drawable rather than replacing it with a flat
		// colour.
		titulo.setBackgroundTintList(ColorStateList.valueOf(Theme.getBrandColor()));
		titulo.setTextColor(Theme.getTextColor());

		RelativeLayout clDialogTitlebar = (dialog.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		mensaje = dialog.findViewById(R.id.tvDialogMessage);
		mensaje.setText(message);

		ImageView closeButton = (dialog.findViewById(R.id.btnCloseDialog));
		closeButton.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(openedFrom, closeButton, true, Theme.getTextColor(), Theme.getTextColor());
		// Dismisses directly, so neither callback learns that the dialog was closed from the title
		// bar.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final Button continuar = (dialog.findViewById(R.id.btnContinue));
		continuar.setText(okName);
		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnContinuaOnClickListener.onClick(dialog, 1);
			}
		});

		GradientDrawable drawable = (GradientDrawable) continuar.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		final Button atras = (dialog.findViewById(R.id.btnCancel));
		atras.setText(cancelName);
		atras.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnCancelOnClickListener.onClick(dialog, 1);
			}
		});

		drawable = (GradientDrawable) atras.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		// Back never closes this dialog.
		dialog.setCancelable(false);

		dialog.show();
	}

	/**
	 * Same as showTwoButtonsMessageMaterial plus a caller-supplied title text.
	 */
	public static void showTwoButtonsMessageMaterialWithTitle(Context openedFrom, String message, String okName, final DialogInterface.OnClickListener btnContinuaOnClickListener,
															  final String cancelName, final DialogInterface.OnClickListener btnCancelOnClickListener, boolean cancelable,
															  String title) {
		final Dialog dialog = new Dialog(openedFrom, R.style.RADialog);
		dialog.setContentView(R.layout.message_dialog_two_buttons);

		TextView titulo;
		TextView mensaje;

		titulo = (dialog.findViewById(R.id.tvDialogTitle));
		titulo.setBackgroundTintList(ColorStateList.valueOf(Theme.getBrandColor()));
		titulo.setTextColor(Theme.getTextColor());
		// Overrides the title text from the layout.
		titulo.setText(title);

		RelativeLayout clDialogTitlebar = (dialog.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		mensaje = dialog.findViewById(R.id.tvDialogMessage);
		mensaje.setText(message);

		ImageView closeButton = (dialog.findViewById(R.id.btnCloseDialog));
		closeButton.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(openedFrom, closeButton, true, Theme.getTextColor(), Theme.getTextColor());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final Button continuar = (dialog.findViewById(R.id.btnContinue));
		continuar.setText(okName);
		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnContinuaOnClickListener.onClick(dialog, 1);
			}
		});

		GradientDrawable drawable = (GradientDrawable) continuar.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		final Button atras = (dialog.findViewById(R.id.btnCancel));
		atras.setText(cancelName);
		atras.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnCancelOnClickListener.onClick(dialog, 1);
			}
		});

		drawable = (GradientDrawable) atras.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		dialog.setCancelable(false);

		dialog.show();
	}

	/**
	 * Uses the cancelable two-button layout and a third listener for the close icon, so closing,
	 * continuing and cancelling can each be handled; none of the three dismisses the dialog
	 * itself.
	 */
	public static void showTwoButtonsMessageClosable(Context openedFrom, String message, String okName, final DialogInterface.OnClickListener btnContinuaOnClickListener,
													 final String cancelName, final DialogInterface.OnClickListener btnCancelOnClickListener, final DialogInterface.OnClickListener closeOnClickListener) {
		final Dialog dialog = new Dialog(openedFrom, R.style.RADialog);
		dialog.setContentView(R.layout.message_dialog_two_buttons_cancelable);

		TextView titulo;
		TextView mensaje;

		titulo = (dialog.findViewById(R.id.tvDialogTitle));
		titulo.setBackgroundColor(Theme.getBrandColor());
		titulo.setTextColor(Theme.getTextColor());

		RelativeLayout clDialogTitlebar = (dialog.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		ImageView closeButton = (dialog.findViewById(R.id.btnCloseDialog));
		closeButton.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(openedFrom, closeButton, true, Theme.getTextColor(), Theme.getTextColor());
		// closeOnClickListener must be non-null or a tap throws NullPointerException.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOnClickListener.onClick(dialog, 1);
			}
		});

		mensaje = dialog.findViewById(R.id.tvDialogMessage);
		mensaje.setText(message);

		final Button continuar = (dialog.findViewById(R.id.btnContinue));
		continuar.setText(okName);
		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnContinuaOnClickListener.onClick(dialog, 1);
			}
		});

		GradientDrawable drawable = (GradientDrawable) continuar.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		final Button atras = (dialog.findViewById(R.id.btnCancel));
		atras.setText(cancelName);
		atras.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnCancelOnClickListener.onClick(dialog, 1);
			}
		});

		drawable = (GradientDrawable) atras.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		dialog.setCancelable(false);

		dialog.show();
	}

	/**
	 * Fills the tracking dialog from the last tracking record. Globals.getvTracking chooses the
	 * panel: 1 shows action details and status, 2 shows work-order details, delivery date and
	 * status; any other value leaves both panels as the layout defines them. All three callbacks
	 * receive the dialog and must dismiss it.
	 */
	public static void showTrackingMessage(Activity context, final SyncHandlerGetLastTrackingInput tracking, final DialogInterface.OnClickListener btnContinuaOnClickListener,
										   final DialogInterface.OnClickListener btnCancelOnClickListener, final DialogInterface.OnClickListener closeOnClickListener) {
		final Dialog dialog = new Dialog(context, R.style.RADialog);
		dialog.setContentView(R.layout.tracking_dialog);

		TextView titulo;

		LinearLayout contenedor = dialog.findViewById(R.id.content);
		LinearLayout contenedor2 = dialog.findViewById(R.id.content2);

		titulo = (dialog.findViewById(R.id.tvDialogTitle));
		titulo.setBackgroundColor(Theme.getBrandColor());
		titulo.setTextColor(Theme.getTextColor());

		RelativeLayout clDialogTitlebar = (dialog.findViewById(R.id.clDialogTitlebar));
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		ImageView closeButton = (dialog.findViewById(R.id.btnCloseDialog));
		closeButton.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(context, closeButton, true, Theme.getTextColor(), Theme.getTextColor());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOnClickListener.onClick(dialog, 1);
			}
		});

		titulo.setText(context.getResources().getString(R.string.title_Informacion));

		// Only one of the two containers is made visible, so views of the other panel are never
		// filled.
		if (Globals.getvTracking(context) == 1) {

			contenedor.setVisibility(View.VISIBLE);
			contenedor2.setVisibility(View.GONE);

			TextView tvTitle = dialog.findViewById(R.id.tvTitle);
			TextView tvPlate = dialog.findViewById(R.id.tvPlate);
			TextView tvOr = dialog.findViewById(R.id.tvOr);
			TextView tvClient = dialog.findViewById(R.id.tvClient);
			TextView tvAction = dialog.findViewById(R.id.tvAction);
			CardView cvStatus = dialog.findViewById(R.id.cvStatus);
			TextView tvStatus = dialog.findViewById(R.id.tvStatus);
			View line = (dialog.findViewById(R.id.line));
			line.setBackgroundColor(Theme.getBrandColor());

			tvTitle.setText(context.getResources().getString(R.string.title_tracking_ac_dialog));
			tvAction.setText(tracking.action_description);
			tvOr.setText(tracking.nor);

			String plateVin = tracking.plate;

			// vin must be non-null; a non-empty VIN goes on a second line under the plate.
			if (tracking.vin.length() > 0) {
				plateVin += "\n";
				plateVin += tracking.vin;
			}

			String ownerDriver = tracking.client_firstname + " " + tracking.client_lastname;

			tvPlate.setText(plateVin);
			tvClient.setText(ownerDriver);

			// action_status is unboxed in the switch, so it is null-checked first; codes outside 1
			// to 7 leave the layout's status text and card colour.
			if (tracking.action_status != null) {
				switch (tracking.action_status) {
					case 1:
						tvStatus.setText(R.string.action_status_1);
						cvStatus.setCardBackgroundColor(Color.parseColor("#80fcb285"));
						break;
					case 2:
						tvStatus.setText(R.string.action_status_2);
						cvStatus.setCardBackgroundColor(Color.parseColor("#80fcb285"));
						break;
					case 3:
						tvStatus.setText(R.string.action_status_3);
						cvStatus.setCardBackgroundColor(Color.parseColor("#8028a745"));
						break;
					case 4:
						tvStatus.setText(R.string.action_status_4);
						cvStatus.setCardBackgroundColor(Color.parseColor("#8028a745"));
						break;
					case 5:
						tvStatus.setText(R.string.action_status_5);
						cvStatus.setCardBackgroundColor(Color.parseColor("#800047ba"));
						break;
					case 6:
						tvStatus.setText(R.string.action_status_6);
						cvStatus.setCardBackgroundColor(Color.parseColor("#80F31717"));
						break;
					case 7:
						tvStatus.setText(R.string.action_status_7);
						cvStatus.setCardBackgroundColor(Color.parseColor("#80F4D825"));
						break;

				}
			}

		} else if (Globals.getvTracking(context) == 2) {
			// Work-order panel: the separator line uses the secondary colour, unlike the brand
			// colour in the action panel.
			contenedor.setVisibility(View.GONE);
			contenedor2.setVisibility(View.VISIBLE);

			TextView tvTitle2 = dialog.findViewById(R.id.tvTitle2);
			TextView tvPlate2 = dialog.findViewById(R.id.tvPlate2);
			TextView tvOr2 = dialog.findViewById(R.id.tvOr2);
			TextView tvDate2 = dialog.findViewById(R.id.tvDate2);
			TextView tvClient2 = dialog.findViewById(R.id.tvClient2);
			CardView cvStatus2 = dialog.findViewById(R.id.cvStatus2);
			TextView tvStatus2 = dialog.findViewById(R.id.tvStatus2);
			View line2 = (dialog.findViewById(R.id.line2));
			line2.setBackgroundColor(Theme.getSecondaryColor());

			tvTitle2.setText(context.getResources().getString(R.string.title_tracking_or_dialog));
			tvOr2.setText(tracking.nor);

			String dateHour = tracking.delivery_date;
			// Date from getDateTimeFormat(String) plus the padded hour from getTimeFromDate, so "x
			// 9:30" ends with "09:30".
			String deliveryDateFormat = Utils.getDateTimeFormat(dateHour, context) + " " + Utils.getTimeFromDate(dateHour);

			String plateVin = tracking.plate;

			if (tracking.vin.length() > 0) {
				plateVin += "\n";
				plateVin += tracking.vin;
			}

			tvPlate2.setText(plateVin);
			tvDate2.setText(deliveryDateFormat);
			tvClient2.setText(tracking.client_firstname + " " + tracking.client_lastname);

			// Statuses 4 and 5 share the same text and colour; codes outside the listed ones leave
			// the layout defaults.
			switch (tracking.workfile_status) {
				case 2:
					tvStatus2.setText(R.string.workfile_status_2);
					cvStatus2.setCardBackgroundColor(Color.parseColor("#A9D0F5"));
					break;
				case 3:
					tvStatus2.setText(R.string.workfile_status_3);
					cvStatus2.setCardBackgroundColor(Color.parseColor("#F8E0E0"));
					break;
				case 5:
					tvStatus2.setText(R.string.workfile_status_4);
					cvStatus2.setCardBackgroundColor(Color.parseColor("#F6CECE"));
					break;
				case 4:
					tvStatus2.setText(R.string.workfile_status_4);
					cvStatus2.setCardBackgroundColor(Color.parseColor("#F6CECE"));
					break;
				case 6:
					tvStatus2.setText(R.string.workfile_status_6);
					cvStatus2.setCardBackgroundColor(Color.parseColor("#F78181"));
					break;
				case 16:
					tvStatus2.setText(R.string.workfile_status_16);
					cvStatus2.setCardBackgroundColor(Color.parseColor("#28a745"));
					break;
			}
		}

		// This layout sets no button texts, so both labels come from the layout.
		final Button continuar = (dialog.findViewById(R.id.btnContinue));
		continuar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnContinuaOnClickListener.onClick(dialog, 1);
			}
		});

		int alfa = ColorUtils.setAlphaComponent(Theme.getSecondaryColor(), 50);
		GradientDrawable drawable = (GradientDrawable) continuar.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		final Button atras = (dialog.findViewById(R.id.btnCancel));
		atras.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btnCancelOnClickListener.onClick(dialog, 1);
			}
		});

		drawable = (GradientDrawable) atras.getBackground();
		drawable.setStroke(4, Theme.getSecondaryColor()); // set stroke width and stroke color

		dialog.setCancelable(false);

		dialog.show();
	}

	/**
	 * Hides the keyboard for the focused view; with no focused view there is no window token and
	 * nothing happens.
	 */
	public static void hideKeyboard(Activity context) {

		View view = context.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Flags 0 hide the keyboard even when it was opened explicitly.
	 */
	public static void forceHideKeyboard(Activity context) {

		View view = context.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Still needs a focused view; use forceHideKeyboardView when focus may be absent.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Takes the window token from the given view, so it works without focus; a null view does
	 * nothing.
	 */
	public static void forceHideKeyboardView(Activity context, View edittext) {

		if (edittext != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}

	/**
	 * toggleSoftInput shows the keyboard when hidden and hides it when already visible.
	 */
	public static void showKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * Reaches NumberPicker's private divider field by name through reflection and sets a
	 * brand-coloured drawable; if no field of that name exists the loop ends without changing
	 * anything.
	 */
	public static void setDividerColor(NumberPicker picker, Activity context) {
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			// Stops at the first match; reflection errors are only printed.
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(picker, new ColorDrawable(Theme.getBrandColor()));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * PNG is lossless, so the quality argument 0 is ignored by the encoder.
	 */
	public static byte[] getBytes(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}

	/**
	 * Returns null when the bytes are not a decodable image; a null array throws
	 * NullPointerException.
	 */
	public static Bitmap getImage(byte[] image) {

		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/**
	 * Decodes a downsampled bitmap (sides kept at least 700 px) and re-encodes it as JPEG at
	 * quality 100; a missing or unreadable file makes the bitmap null, the compress call throws,
	 * and null is returned.
	 */
	public static byte[] getImageFromFile(Context act, String url) {

		byte[] imagen = null;

		try {
			Bitmap imageBmp = decodeFile(new File(url), 700);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			imageBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			imagen = stream.toByteArray();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return imagen;
	}

	/**
	 * Same as the path overload but reads through the content resolver, so content URIs work.
	 */
	public static byte[] getImageFromFile(Context act, Uri url) {

		byte[] imagen = null;

		try {
			Bitmap imageBmp = decodeFile(act, url, 700);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			imageBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			imagen = stream.toByteArray();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return imagen;
	}

	/**
	 * First pass reads only the dimensions, then the sample size doubles while halving keeps both
	 * sides at least minImageSize. For 4000×3000 and 700: 2000×1500 gives scale 2, 1000×750 gives
	 * 4, the next halving drops below 700, so it decodes at scale 4 to about 1000×750.
	 */
	public static Bitmap decodeFile(File f, int minImageSize) {
		try {
			// Decode just the boundaries
			BitmapFactory.Options o = new BitmapFactory.Options();
			// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// An unreadable image leaves the sizes at -1, the loop breaks at once and scale stays
			// 1.
			while (true) {
				if (width_tmp / 2 < minImageSize || height_tmp / 2 < minImageSize)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with a sample size
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize is applied as a power of two, which the doubling guarantees.
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	/**
	 * Same sampling as the File overload, reading through the content resolver.
	 */
	public static Bitmap decodeFile(Context act, Uri url, int minImageSize) {
		try {

			InputStream input = act.getContentResolver().openInputStream(url);
			// Decode just the boundaries
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, o);

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < minImageSize || height_tmp / 2 < minImageSize)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with a sample size
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// Opens a second stream because the bounds pass consumed the first.
			return BitmapFactory.decodeStream(act.getContentResolver().openInputStream(url), null, o2);
		} catch (FileNotFoundException e) {
			dlog("Error : " + e.getMessage());
		}
		return null;
	}

	/**
	 * Delete a file
	 *
	 * @param sPath
	 */
	public static void deleteFile(String sPath) {
		// Nothing happens when the file is missing; a failed delete is only printed to standard
		// output.
		File file = new File(sPath);
		if (file.exists() && !file.delete()) {
			System.out.println("Failed to delete " + file);
		}
	}

	/**
	 * In the app's pictures folder, deletes regular files whose names contain no dot; files with
	 * an extension and directories are kept.
	 */
	public static void deleteTemporalFiles(Activity act) {
		File destDir = new File(GetMediaFolder(act));
		if (destDir.exists()) {
			String files[] = destDir.list();
			for (int i = 0; i < files.length; i++) {
				File file = new File(destDir, files[i]);
				// Only names with no dot at all count as temporary, so "a.tmp" stays.
				int extIdx = files[i].lastIndexOf('.');
				if (extIdx == -1) {
					if (file.isFile())
						file.delete();
				}
			}
		}
	}

	/**
	 * Same cleanup as deleteTemporalFiles for any Context.
	 */
	public static void deleteTemporalFilesFromContext(Context act) {
		File destDir = new File(GetMediaFolder(act));
		if (destDir.exists()) {
			String files[] = destDir.list();
			for (int i = 0; i < files.length; i++) {
				File file = new File(destDir, files[i]);
				int extIdx = files[i].lastIndexOf('.');
				if (extIdx == -1) {
					if (file.isFile())
						file.delete();
				}
			}
		}
	}

	/**
	 * Renders the view into a new ARGB bitmap of the given size and returns it as JPEG bytes at
	 * the given quality. Zero width or height makes createBitmap throw IllegalArgumentException.
	 */
	public static byte[] loadBitmapFromView(View view, int width, int height, int quality) {
		Bitmap mBitmap = Bitmap.createBitmap(
				width,
				height,
				Bitmap.Config.ARGB_8888
		);
		Canvas canvas = new Canvas(mBitmap);
		// Lays the view out at exactly the requested size before drawing, which changes its
		// current bounds.
		view.layout(0, 0, width, height);
		Drawable bgDrawable = view.getBackground();
		// With no background the canvas is filled white first, so transparent areas come out white
		// in the JPEG.
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

		byte[] imagen = stream.toByteArray();

		// The bitmap is recycled once the bytes exist; it must not be reused after this.
		mBitmap.recycle();

		return imagen;
	}

	/**
	 * Returns the view as JPEG bytes at its current size, or null when the view is null or
	 * rendering fails, for example before layout when its size is still 0.
	 */
	public static byte[] getImagenThumbnail(View vw, int quality) {

		if (vw == null)
			return null;

		View view = vw;

		try {
			view.setDrawingCacheEnabled(true);
			// Uses the view's current width and height, so it must already have been laid out.
			byte[] imagen = loadBitmapFromView(view, view.getWidth(), view.getHeight(), quality);
			view.setDrawingCacheEnabled(false);

			return imagen;
		} catch (Exception ex) {
		}

		return null;
	}

	public static byte[] getImagenThumbnail(View vw) {


		// Full JPEG quality.
		return getImagenThumbnail(vw, 100);
	}

	public static byte[] getImagenThumbnailLow(View vw) {


		// Quality 70 gives smaller byte arrays than the 100 used by getImagenThumbnail(View).
		return getImagenThumbnail(vw, 70);
	}

	/**
	 * Decodes the bytes, re-encodes them as JPEG at quality 70 and returns Base64 text;
	 * undecodable bytes leave the bitmap null and throw NullPointerException.
	 */
	public static String stringToByte(byte[] image) {

		Bitmap bitmap = Utils.getImage(image);

		//Paso de imagen a JPEG codificado en Base64
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

		// Base64.DEFAULT inserts line breaks into long output, so the receiver must accept them.
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Same as stringToByte with JPEG quality 90.
	 */
	public static String stringToByteLowCompress(byte[] image) {

		Bitmap bitmap = Utils.getImage(image);

		//Paso de imagen a JPEG codificado en Base64
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Doubles the sample size while the next halving still meets both limits: 4000×3000 with
	 * limits 1000×1000 stops at scale 2 because 3000/2/2 = 750 is below 1000. Any failure returns
	 * null.
	 */
	public static Bitmap decodeFile(byte[] image, int width_limit, int height_limit) {
		try {
			// Decode just the boundaries
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new ByteArrayInputStream(image), null, o);

			int scale = 1;
			while (true) {
				// Dividing the original size by scale each time avoids keeping separate halved
				// copies, unlike the File overload.
				if (o.outWidth / scale / 2 < width_limit || o.outHeight / scale / 2 < height_limit)
					break;
				scale *= 2;
			}

			// Decode with a sample size
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new ByteArrayInputStream(image), null, o2);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Downloads and decodes an image on the calling thread; I/O failures and non-image bodies
	 * return null.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			// On Android's main thread the connection throws NetworkOnMainThreadException, which
			// is not an IOException and is not caught here.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns a representative frame of the video file, or null on any failure.
	 */
	public static Bitmap retrieveVideoFrame(String videoPath) {

		Bitmap bitmap = null;

		try {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(videoPath);
			bitmap = mediaMetadataRetriever.getFrameAtTime();
		} catch (Exception ex) {
		}

		return bitmap;

	}

	/**
	 * Vibrates for the given milliseconds when the device has a vibrator; otherwise nothing
	 * happens.
	 */
	public static void vibrate(Context context, int milliseconds) {

		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator())
			vibrator.vibrate(milliseconds);
	}

	/**
	 * A fixed subfolder of the external storage root.
	 */
	public static String getMainDirectory() {
		return Environment.getExternalStorageDirectory() + "/recepcion";
	}

	/**
	 * Casts the hosting activity; a fragment hosted by another activity type throws
	 * ClassCastException, and a null or detached fragment gives null.
	 */
	public static MainActivity getMainActivity(BaseFragment fragment) {
		if (fragment != null) {
			return (MainActivity) fragment.getActivity();
		} else
			return null;
	}

	public static ExActivity getExActivity(BaseFragment fragment) {
		if (fragment == null)
			return null;
		return (ExActivity) fragment.getActivity();
	}

	public static DeliveryActivity getDeliveryActivity(BaseFragment fragment) {
		if (fragment == null)
			return null;
		return (DeliveryActivity) fragment.getActivity();
	}

	public static RentacarActivity getRentacarActivity(BaseFragment fragment) {
		if (fragment == null)
			return null;
		return (RentacarActivity) fragment.getActivity();
	}

	/**
	 * On either access error code from the handler, the activity finishes with
	 * RESULT_CODE_ACCESS_DENIED and an extra "accion" set to "datos", so the caller's result
	 * handling can pass it on through checkResultAndSendClose or send the user to login through
	 * checkResult.
	 */
	public static void checkAccess(final Activity act, final SyncHandler handler) {
		if (handler.getErrorMessage() != null && (handler.getErrorMessage().equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || handler.getErrorMessage().equalsIgnoreCase("ACCESS_DENIED"))) {
			if (act != null && !act.isFinishing()) {

				Bundle bundle = new Bundle();
				bundle.putString("accion", "datos");
				// Make an Intent to pass param into where you want
				Intent intent = new Intent();
				// Pass the data into your Bundle
				intent.putExtras(bundle);
				// The result must be set before finish so the calling activity receives it.
				act.setResult(Globals.RESULT_CODE_ACCESS_DENIED, intent);
				act.finish();
			}
		}
	}

	/**
	 * Passes an access-denied result one level further up: the same code and extra are set on this
	 * activity, which then finishes. Other result codes are ignored.
	 */
	public static void checkResultAndSendClose(final BaseActivity act, int resultCode, boolean finishAnyway) {
		Utils.dlog("checkResult resultCode : " + resultCode);

		if (act != null && resultCode == Globals.RESULT_CODE_ACCESS_DENIED) {
			Bundle bundle = new Bundle();
			bundle.putString("accion", "datos");
			// Make an Intent to pass param into where you want
			Intent intent = new Intent();
			// Pass the data into your Bundle
			intent.putExtras(bundle);
			// Set even when the activity is already finishing, so the code still reaches its
			// caller.
			act.setResult(Globals.RESULT_CODE_ACCESS_DENIED, intent);

			if (!act.isFinishing()) {
				act.finish();
			}
		}
	}

	/**
	 * An access-denied result sends the user to the login screen.
	 */
	public static void checkResult(final BaseActivity act, int resultCode, boolean finishAnyway) {
		Utils.dlog("checkResult resultCode : " + resultCode);

		if (act != null && resultCode == Globals.RESULT_CODE_ACCESS_DENIED) {
			Utils.goToLogin(act);
		}
	}

	public static void checkResult(final BaseAppCompatActivity act, int resultCode, boolean finishAnyway) {
		Utils.dlog("checkResult resultCode : " + resultCode);

		if (act != null && resultCode == Globals.RESULT_CODE_ACCESS_DENIED) {
			Utils.goToLogin(act);
		}
	}

	/**
	 * Hides the loading indicator of a BaseActivity, starts Login as the only activity of a fresh
	 * task and finishes the current one; null does nothing.
	 */
	public static void goToLogin(Activity act) {

		if (act != null) {
			if (act instanceof BaseActivity)
				((BaseActivity) act).hideLoading();

			Utils.dlog("gotologin");

			Intent intent = new Intent(act, Login.class);
			// CLEAR_TASK with NEW_TASK removes every activity from the task, so Back cannot return
			// to screens behind the login.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			act.startActivity(intent);
			if (!act.isFinishing())
				act.finish();
		}
	}

	/**
	 * Logs at info level under "debuglog" with the current time appended.
	 */
	public static void dlog(String param) {
		// hh is a 12-hour clock without an AM/PM marker, so morning and afternoon times look the
		// same.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss.SSS");
		String logTime = sdf.format(new Date());
		Log.i("debuglog", param + ": " + logTime);
	}

	/**
	 * Replaces "user id" with "userid" and spaces with %20; no other characters are encoded.
	 */
	public static String getImageUrlEncode(String url) {
		String finalUrl = url;

		finalUrl = finalUrl.replace("user id", "userid");
		finalUrl = finalUrl.replace(" ", "%20");
		return finalUrl;
	}

	/**
	 * Formats in the device time zone; a null date gives "".
	 */
	public static String formatDateTime(String dateFormat, Date date) {
		if (date == null)
			return "";

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

		return sdf.format(date);
	}

	// Patron de fecha corta segun el locale configurado
	public static String getStringDateFormat() {
		// Derives the locale as the other date helpers do and returns the SHORT date pattern for
		// it; most parsers and formatters in this class append a time pattern to this result.
		String[] locale_ = Globals.getvLocale().split("_");
		Locale language = new Locale(locale_[0]);
		if ((locale_.length > 1 && locale_[1].toUpperCase().compareTo("GB") == 0))
			language = new Locale("en", "GB");
		return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, language)).toLocalizedPattern();
	}

	/**
	 * Formats in UTC; a null date gives "". Same behaviour as formatDateTimeNoTimeZone.
	 */
	public static String formatDateTimeNoTimezone(String dateFormat, Date date) {
		if (date == null)
			return "";

		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		return sdf.format(date);
	}

	/**
	 * Three decimals in the device locale followed by the unit in lower case; any units system
	 * above 0 selects miles, so 12.3456 prints "12.346" and the unit.
	 */
	public static String formatDistance(Context context, double distance) {

		String kms = context.getString(R.string.Kms);
		String units = kms;

		if (Globals.getvUnitsSystem(context) > 0)
			units = context.getString(R.string.mi);

		// The distance is not converted; only the label changes with the units system.
		return String.format("%.3f", distance) + " " + units.toLowerCase();
	}

	/**
	 * Whole values lose the ".0": 3.0 gives "3" and 3.5 gives "3.5".
	 */
	public static String formatToPrettyDouble(double value) {
		// valores enteros sin decimales, el resto con String.valueOf
		String newFormat = "";

		// The int cast saturates, so 1e10 does not equal intValue and prints as "1.0E10".
		int intValue = (int) value;
		if (value == intValue) {
			newFormat = String.valueOf(intValue);
		} else {
			newFormat = String.valueOf(value);
		}

		return newFormat;
	}

	/**
	 * Adds the Globals VAT percentage: 100 at 21 gives 121. Chile rounds the price to whole units
	 * first; a VAT of 0 or less returns the price (rounded for Chile).
	 */
	public static Double getTaxPrice(Double price) {
		Double finalPrice = price;

		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
			finalPrice = (double) Math.round(finalPrice);
			price = (double) Math.round(price);
		}

		// price / 100 * vat keeps fractional results, so 10 at 21 gives 12.1.
		if (Globals.getvIva() > 0.0D)
			return price + price / 100 * Globals.getvIva();
		else
			return finalPrice;
	}

	/**
	 * Same as the one-argument overload with the VAT passed in; a null iva throws
	 * NullPointerException when unboxed.
	 */
	public static Double getTaxPrice(Double price, Double iva) {
		Double finalPrice = price;

		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
			finalPrice = (double) Math.round(finalPrice);
			price = (double) Math.round(price);
		}

		if (iva > 0.0D)
			return price + (price / 100 * iva);
		else
			return finalPrice;

	}

	/**
	 * Removes the Globals VAT from a gross price: 121 at 21 gives 121 / 121 * 100 = 100.
	 */
	public static Double getPriceDiscountTax(Double price) {

		if (Globals.getvIva() > 0.0D)
			return price / (Globals.getvIva() + 100) * 100;
		else
			return price;
	}

	/**
	 * Same reverse calculation with the VAT passed in.
	 */
	public static Double getPriceDiscountTax(Double price, Double iva) {

		if (iva > 0.0D)
			return price / (iva + 100) * 100;
		else
			return price;
	}

	/**
	 * Initial of the first two space-separated words with dots: "first second third" gives "f.
	 * s.".
	 */
	public static String getInitialsFromName(String clientName) {
		String result = "";
		// The limit -1 keeps empty tokens, so a leading space leaves the first token empty and the
		// result starts with " " and the second initial.
		String[] temp = clientName.split(" ", -1);

		if (temp.length > 0 && temp[0].length() > 0)
			result += (String.valueOf(temp[0].charAt(0)) + ".");

		if (temp.length > 1 && temp[1].length() > 0)
			result += " " + (String.valueOf(temp[1].charAt(0)) + ".");

		return result;
	}

	public static String parseUrlDesperfectos(String url) {
		String finalUrl = "";
		String[] arFirstSplit = url.split("\\?");

		// Only the template's path part is used; its own query is discarded in favour of the
		// incoming one.
		String final_url = "/wsaux/Service.svc/GetImage?action=desperfectos&id=%d&width=%d&validation_key=%s";
		// Result is the Globals host, the template path and the incoming query:
		// "anything?id=1&width=2" yields host + path + "?id=1&width=2". Input without '?' makes
		// arFirstSplit[1] throw.
		String[] arTemplateSplit = final_url.split("\\?");

		// ruta de la plantilla con los parametros de la url recibida
		finalUrl = String.format("%s%s?%s", Globals.getvHost(), arTemplateSplit[0], arFirstSplit[1]);

		return finalUrl;
	}

	/**
	 * A null context counts as finishing; non-Activity contexts are never considered finishing.
	 */
	public static boolean checkActivityIsFinishing(Context context) {
		if (context == null) return true;

		if (context instanceof Activity) {
			Activity ctx = (Activity) context;

			if (ctx.isFinishing() || ctx.isDestroyed()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns whether the navigation bar takes space, not its size: usable size smaller than the
	 * real display in either direction means a bar is present.
	 */
	public static Boolean getNavigationBarSize(Context context) {
		Point appUsableSize = getAppUsableScreenSize(context);
		Point realScreenSize = getRealScreenSize(context);

		// navigation bar on the side
		if (appUsableSize.x < realScreenSize.x) {
			return true;
		}

		// navigation bar at the bottom
		if (appUsableSize.y < realScreenSize.y) {
			return true;
		}

		// navigation bar is not present
		return false;
	}

	/**
	 * Area available to the app, which excludes system bars.
	 */
	public static Point getAppUsableScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Full physical display size including system bars.
	 */
	public static Point getRealScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		return size;
	}

	/**
	 * Returns width and height in pixels plus the diagonal in inches: 1080×1920 at 480 dpi is 2.25
	 * by 4 inches, about 4.59 diagonally.
	 */
	public static Double[] getScreenDimension(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mWidthPixels = displayMetrics.widthPixels;
		int mHeightPixels = displayMetrics.heightPixels;
		int densityDpi = displayMetrics.densityDpi;
		// Pixels divided by dots per inch give inches along each side.
		double widthDpi = (double) mWidthPixels / densityDpi;
		double heightDpi = (double) mHeightPixels / densityDpi;
		double dpi = Math.sqrt(Math.pow(widthDpi, 2) + Math.pow(heightDpi, 2));

		Double[] result = {(double) mWidthPixels, (double) mHeightPixels, dpi};
		return result;
	}

	/**
	 * Sizes the activity window to 90% of the screen less 10% of that width and 25% of that
	 * height: 1000×2000 becomes 900×1800, then 810×1350, centred. Failures are swallowed.
	 */
	public static void setDimensions(final Activity activity) {
		try {
			int DIALOG_WIDTH = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.90);
			int DIALOG_HEIGHT = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.90);

			// Integer arithmetic truncates each step.
			int granWidth = (DIALOG_WIDTH * 10) / 100;
			int granHeight = (DIALOG_HEIGHT * 25) / 100;

			Window window = activity.getWindow();

			window.setLayout(DIALOG_WIDTH - granWidth, DIALOG_HEIGHT - granHeight);
			window.setGravity(Gravity.CENTER);
		} catch (Exception ex) {

		}
	}


	/**
	 * Same base sizing with a preset: 1 removes 30% width and 30% height, 2 removes 30% and 20%, 3
	 * removes 10% and 20%; any other value keeps 10% and 25%. For 1000×2000, preset 1 gives
	 * 630×1260.
	 */
	public static void setDimensions(final Activity activity, int size) {
		try {
			int DIALOG_WIDTH = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.90);
			int DIALOG_HEIGHT = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.90);

			int granWidth = (DIALOG_WIDTH * 10) / 100;
			int granHeight = (DIALOG_HEIGHT * 25) / 100;

			// Presets replace the default reductions rather than adding to them.
			switch (size) {
				case 1:
					granWidth = (DIALOG_WIDTH * 30) / 100;
					granHeight = (DIALOG_HEIGHT * 30) / 100;
					break;
				case 2:
					granWidth = (DIALOG_WIDTH * 30) / 100;
					granHeight = (DIALOG_HEIGHT * 20) / 100;
					break;
				case 3:
					granWidth = (DIALOG_WIDTH * 10) / 100;
					granHeight = (DIALOG_HEIGHT * 20) / 100;
					break;
			}

			Window window = activity.getWindow();


			window.setLayout(DIALOG_WIDTH - granWidth, DIALOG_HEIGHT - granHeight);
			window.setGravity(Gravity.CENTER);
		} catch (Exception ex) {

		}
	}

	/**
	 * Sets 10 dp start and 30 dp end padding with top and bottom cleared; relative padding swaps
	 * sides in right-to-left layouts.
	 */
	public static void setViewPaddings(final View layout, final Activity activity) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: at density 2.625, 10 dp gives
		// 26 px and 30 dp gives 79 px.
		int dpLeft = (int) (10 * scale + 0.5f);

		int dpRight = (int) (30 * scale + 0.5f);
		layout.setPaddingRelative(dpLeft, 0, dpRight, 0);
	}

	/**
	 * Imperial (units system 1) shows 32nds truncated: 0.25 gives "8/32", 0.26 gives "8/32" too.
	 * Other systems give two decimals.
	 */
	public static String tyresUnitFormat(Context context, Double value) {
		String result = "";
		if (Globals.getvUnitsSystem(context) == 1) {// 1 means imperial
			int tyreFormat32 = 32;
			// A null value throws NullPointerException when unboxed.
			result = String.format("%d/32", (int) (value * tyreFormat32));
		} else {
			result = getDoubleFormat2Decimals(value);
		}
		return result;
	}

	/**
	 * Inverse of tyresUnitFormat: "8/32" gives 0.25, plain text is parsed as a double, and null or
	 * unparsable text returns 0.
	 */
	public static Double parseTyreValue(String text) {
		Double result = (double) 0;

		try {
			if (text != null && text.contains("/")) {//imperial value
				String[] split = text.split("/");
				String val = split[0];
				if (val != null && split[1] != null)
					result = Double.parseDouble(split[0]) / Double.parseDouble(split[1]);
			} else if (text != null){ // metric value
				result = Double.parseDouble(text);
			}
		} catch (Exception e) {

		}
		return result;
	}


	/**
	 * Replaces every ';' with '/'; null is returned unchanged.
	 */
	public static String parseNOR(String text) {

		return text != null ? text.replace(";", "/") : text;
	}

	/* Obtencion de fecha en formato String de un timestamp */
	public static String getStringDateFromTimestamp(long timeStamp) {
		// Input is in Unix seconds; the output uses the locale short pattern plus seconds in the
		// device time zone.
		String format = Utils.getStringDateFormat() + " HH:mm:ss";
		return getStringDateFromTimestamp(timeStamp, format);
	}

	/* Obtencion de fecha en formato String de un timestamp */
	public static String getStringDateFromTimestamp(Long timeStamp, String format) {
		// A null timestamp gives "".
		String recStrDate = "";
		if (timeStamp != null)
			recStrDate = formatDateTime(format, new Date(timeStamp * 1000));//1000 multiplicado por para obtener los milisegundos
		return recStrDate;
	}

	/* Obtencion de fecha en formato String de un timestamp */
	public static String getStringDateFromTimestampNoTimeZone(long timeStamp) {
		// Zero or negative timestamps give ""; the output is in UTC.
		String recStrDate = "";
		if (timeStamp > 0) {
			Date actDate = new Date(timeStamp * 1000);//1000 multiplicado por para obtener los milisegundos
			String format = Utils.getStringDateFormat() + " HH:mm:ss";
			return formatDateTimeNoTimeZone(format, actDate);
		}
		return recStrDate;
	}

	/**
	 * Formats in UTC, so the same instant prints the same text on every device.
	 */
	public static String formatDateTimeNoTimeZone(String dateFormat, Date date) {
		if (date == null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}

	/* Obtencion de fecha sin tiempo en formato String de un timestamp */
	public static String getStringDateWithoutTimeFromTimestampNoTimeZone(long timeStamp) {
		// Date only, in UTC, with the locale short pattern; non-positive timestamps give "".
		String recStrDate = "";
		if (timeStamp > 0) {
			Date actDate = new Date(timeStamp * 1000);//1000 multiplicado por para obtener los milisegundos
			return formatDateTimeNoTimeZone(getStringDateFormat(), actDate);
		}
		return recStrDate;
	}

	/* Obtencion de fecha en formato String de un timestamp */
	public static String getStringDateFromTimestampBefore1970(long timeStamp) {
		// No positivity check, so times before 1970 are printed; the output uses the device time
		// zone.
		Date actDate = new Date(timeStamp * 1000);//1000 multiplicado por para obtener los milisegundos
		return formatDateTime(getStringDateFormat() + " HH:mm:ss", actDate);
	}

	/* Obtencion de fecha en formato Date de un timestamp */
	public static Date getDateFromTimestamp(long timeStamp) {
		// Seconds are multiplied by 1000 because Date works in milliseconds.
		Date actDate = new Date(timeStamp * 1000);//1000 multiplicado por para obtener los milisegundos
		return actDate;
	}

	/* Almacenar fecha en un timestamp */
	public static Long getLongTimestampFromString(String strDate) {
		// Parses a date in the locale short pattern as UTC midnight and returns Unix seconds.
		Long rec = 0L;
		try {
			SimpleDateFormat objSDF = new SimpleDateFormat(getStringDateFormat());
			objSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dt = objSDF.parse(strDate);
			Timestamp ts = new Timestamp(dt.getTime());
			rec = ts.getTime() / 1000; //1000 para devolver en segundos y no milisegundos
		} catch (ParseException e) {
			System.out.println("Exception :" + e);
			// Unparsable text returns null, not 0, so callers must handle null.
			return null;
		}
		return rec;
	}

	/* Almacenar fecha y hora en un timestamp */
	public static Long getLongTimestampFromStringWithTime(String strDate) {
		// Same as getLongTimestampFromString with hours and minutes, still read as UTC.
		Long rec = 0L;
		try {
			SimpleDateFormat objSDF = new SimpleDateFormat(getStringDateFormat() + " HH:mm");
			objSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date dt = objSDF.parse(strDate);
			Timestamp ts = new Timestamp(dt.getTime());
			rec = ts.getTime() / 1000; //1000 para devolver en segundos y no milisegundos
		} catch (ParseException e) {
			System.out.println("Exception :" + e);
			return null;
		}
		return rec;
	}

	/**
	 * Maps a two-letter code to a Locale, with English for unknown codes, makes it the JVM default
	 * and returns a new Context carrying it. The passed context is not changed, so callers must
	 * use the returned one.
	 */
	public static Context updateResources(Context context, String language) {

		Locale locale;
		String country = language.toUpperCase();

		if (country.equalsIgnoreCase("ES")) {
			locale = new Locale("ES");
		} else if (country.equalsIgnoreCase("MX")) {
			locale = new Locale("es", "MX");
		} else if (country.equalsIgnoreCase("PY")) {
			locale = new Locale("es", "PY");
		} else if (country.equalsIgnoreCase("FR")) {
			locale = new Locale("FR");
		} else if (country.equalsIgnoreCase("US")) {
			locale = new Locale("EN");
		} else if (country.equalsIgnoreCase("DE")) {
			locale = new Locale("DE");
		} else if (country.equalsIgnoreCase("CA")) {
			locale = new Locale("CA");
		} else if (country.equalsIgnoreCase("ZH")) {
			locale = new Locale("ZH");
		} else if (country.equalsIgnoreCase("HR")) {
			locale = new Locale("hr", "HR");
		} else if (country.equalsIgnoreCase("BA")) {
			locale = new Locale("bs", "BA");
		} else if (country.equalsIgnoreCase("RS")) {
			locale = new Locale("sr", "RS");
		} else if (country.equalsIgnoreCase("ME")) {
			locale = new Locale("sr", "ME");
		} else if (country.equalsIgnoreCase("PL")) {
			locale = new Locale("pl", "PL");
		} else if (country.equalsIgnoreCase("PE")) {
			locale = new Locale("es", "PE");
		} else if (country.equalsIgnoreCase("IT")) {
			locale = new Locale("it", "IT");
		} else if (country.equalsIgnoreCase("HE")) {
			locale = new Locale("he", "IL");
		} else if (country.equalsIgnoreCase("PT")) {
			locale = new Locale("pt", "PT");
		} else if (country.equalsIgnoreCase("BR")) {
			locale = new Locale("pt", "BR");
		} else if (country.equalsIgnoreCase("GB")) {
			locale = new Locale("en", "GB");
		} else {
			locale = new Locale("EN");
		}

		// Changes the default locale for the whole process, which also affects every formatter in
		// this class built without an explicit locale.
		Locale.setDefault(locale);

		Resources res = context.getResources();
		Configuration config = new Configuration();
		config.setLocale(locale);
		// The new Configuration starts empty apart from the locale, so only the locale differs
		// from defaults.
		context = context.createConfigurationContext(config);
		return context;
	}

	/**
	 * Shows the invalid-version message; pressing OK closes it, hides any loading indicator and
	 * restarts Login as the only activity of a new task.
	 */
	public static void updateApplicationDialog(final Activity ctx) {
		final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				if (ctx instanceof BaseActivity)
					((BaseActivity) ctx).hideLoading();

				Intent intent = new Intent(ctx, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Login receives EXIT set to true.
				intent.putExtra("EXIT", true);
				ctx.startActivity(intent);

				if (!ctx.isFinishing())
					ctx.finish();
			}
		};
		Utils.showMessage(ctx.getString(R.string.title_invalid_apk_version), ctx.getString(R.string.title_ok), ctx, onOk);
	}

	/**
	 * "OLD_APK_VERSION" opens the version dialog, the two access error codes go to login, and
	 * anything else, including null, does nothing.
	 */
	public static void parseHandlerMessage(Activity act, String message) {
		if (act != null) {
			if (message != null && message.equalsIgnoreCase("OLD_APK_VERSION")) {
				updateApplicationDialog(act);
			} else if (message != null && (message.equalsIgnoreCase("00001_INVALID_VALIDATION_KEY") || message.equalsIgnoreCase("ACCESS_DENIED"))) {
				Utils.goToLogin(act);
			}
		}
	}

	/**
	 * Non-numeric text and null return 0; a non-String value throws ClassCastException, which is
	 * not caught.
	 */
	public static Integer integerTryParse(Object value) {
		int retVal;
		try {
			retVal = Integer.parseInt((String) value);
		} catch (NumberFormatException nfe) {
			retVal = 0;
		}

		return retVal;
	}

	/**
	 * Writes the pixels to a memory-mapped temporary file on external storage, recycles the
	 * original, creates a new bitmap of the same size and config and copies the pixels back, then
	 * deletes the file. On I/O failure the input reference is returned.
	 */
	public static Bitmap convertToMutable(Bitmap imgIn) {
		try {
			//this is the file going to use temporally to save the bytes.
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

			//Open an RandomAccessFile
			//Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
			//into AndroidManifest.xml file
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

			// get the width and height of the source bitmap.
			int width = imgIn.getWidth();
			int height = imgIn.getHeight();
			Bitmap.Config type = imgIn.getConfig();

			//Copy the byte to the file
			//Assume source bitmap loaded using options.inPreferredConfig = Config.ARGB_8888;
			FileChannel channel = randomAccessFile.getChannel();
			// The mapped size is bytes per row times height, matching what copyPixelsToBuffer
			// writes.
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
			imgIn.copyPixelsToBuffer(map);
			//recycle the source bitmap, this will be no longer used.
			imgIn.recycle();
			// Asks for garbage collection so the recycled pixels can be released before allocating
			// the replacement.
			System.gc();// try to force the bytes from the imgIn to be released

			//Create a new bitmap to load the bitmap again. Probably the memory will be available.
			imgIn = Bitmap.createBitmap(width, height, type);
			map.position(0);
			//load it back from temporary
			imgIn.copyPixelsFromBuffer(map);
			//close the temporary file and channel , then delete that also
			channel.close();
			randomAccessFile.close();

			// delete the temp file
			file.delete();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return imgIn;
	}

	/**
	 * Checks the Globals host for markers in order ws4, ws3, ws2, ws1, returning "dev", "qa",
	 * "prep" or "www"; anything else also returns "www".
	 */
	public static String getHostSubdomain() {

		if (Globals.getvHost().contains("ws4"))
			return "dev";
		else if (Globals.getvHost().contains("ws3"))
			return "qa";
		else if (Globals.getvHost().contains("ws2"))
			return "prep";
		else if (Globals.getvHost().contains("ws1")) {
			return "www";
		} else {
			return "www";
		}
	}

	/* Formatea los kilometros con separador de miles y decimal segun el idioma */
	public static String getFormatedKms(Context context, String kmsToFormat) {
		// Groups thousands and keeps decimals only when the input contains the decimal separator:
		// with '.' decimals, "12345" gives "12,345" and "12345.5" gives "12,345.5". Parse failures
		// return "".
		String kmsFormated = "";
		DecimalFormat formatter;
		DecimalFormat formatterAux;
		// Portuguese forces ',' for decimals and '.' for grouping; other languages use the device
		// defaults.
		if (context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("pt")) {
			DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(new Locale("pt_PT"));
			decimalFormatSymbols.setDecimalSeparator(',');
			decimalFormatSymbols.setGroupingSeparator('.');
			formatter = new DecimalFormat("#,###.##", decimalFormatSymbols);
			formatter.setDecimalSeparatorAlwaysShown(true);
			formatterAux = new DecimalFormat("#,###", decimalFormatSymbols);
		} else {
			formatter = new DecimalFormat("#,###.##");
			formatter.setDecimalSeparatorAlwaysShown(true);
			formatterAux = new DecimalFormat("#,###");
		}
		try {
			// Detects decimals in the original text before grouping separators are removed.
			int decSeparator = kmsToFormat.contains(String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator())) ? 1 : 0;
			kmsToFormat = kmsToFormat.toString().replace(String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator()), "");
			// setDecimalSeparatorAlwaysShown means a decimal input with no digits after the point
			// keeps the trailing separator.
			kmsFormated = decSeparator == 1 ? formatter.format(formatter.parse(kmsToFormat)) : formatterAux.format(formatter.parse(kmsToFormat));
		} catch (NumberFormatException | ParseException e) {
		}
		return kmsFormated;
	}

	/* Elimina el formateo de los kilometros y los deja en un numero */
	public static String removeFormatedKms(String kmsToFormat) {
		// Removes every non-digit, so "12.345,6" becomes "123456" and the decimal digits join the
		// integer part.
		kmsToFormat = kmsToFormat.replaceAll("[^\\d]", "");
		return kmsToFormat;
	}

	/**
	 * Removes both break tag forms, joining the lines.
	 */
	public static String cleanStringHtmlLines(String stringToClean) {
		stringToClean = stringToClean.toString().replace("<br/>", "");
		stringToClean = stringToClean.toString().replace("<br>", "");
		return stringToClean;
	}

	/**
	 * Rewrites self-closing break tags to the plain form.
	 */
	public static String fixHtmlLines(String stringToClean) {
		stringToClean = stringToClean.toString().replace("<br/>", "<br>");
		return stringToClean;
	}

	/**
	 * US and EN get month-first dates; ES, MX, FR, GB and CA get day-first with slashes; HR, BA,
	 * RS and ME get dots with a trailing dot. Other languages keep whatever FORMAT_DATE held
	 * before, then FORMAT_DATETIME is rebuilt.
	 */
	public static void setFormatDate() {
		String locale = Globals.getvLanguage();

		// Comparisons are case-insensitive, so the toUpperCase calls do not change the result.
		if (locale.toUpperCase().equalsIgnoreCase("ES") ||
				locale.toUpperCase().equalsIgnoreCase("MX") ||
				locale.toUpperCase().equalsIgnoreCase("FR") ||
				locale.toUpperCase().equalsIgnoreCase("EN") ||
				locale.toUpperCase().equalsIgnoreCase("US") ||
				locale.toUpperCase().equalsIgnoreCase("GB") ||
				locale.toUpperCase().equalsIgnoreCase("CA")) {
			if (locale.toUpperCase().equalsIgnoreCase("US") || locale.toUpperCase().equalsIgnoreCase("EN")) {
				FORMAT_DATE = "MM/dd/yyyy";
			} else {
				FORMAT_DATE = "dd/MM/yyyy";
			}
		} else if (locale.toUpperCase().equalsIgnoreCase("HR") || locale.toUpperCase().equalsIgnoreCase("BA") || locale.toUpperCase().equalsIgnoreCase("RS") || locale.toUpperCase().equalsIgnoreCase("ME")) {
			// "HR" produces a date-time pattern of day.month.year. followed by a space and HH:mm.
			FORMAT_DATE = "dd.MM.yyyy.";
		}
		// Must run after FORMAT_DATE changes, otherwise getDateTimeFormat() would keep the old
		// combined pattern.
		FORMAT_DATETIME = FORMAT_DATE + " " + FORMAT_TIME;
	}

	/**
	 * Same updates as setFormatDate, then returns the rebuilt date-time pattern.
	 */
	public static String getFormatDate() {
		String locale = Globals.getvLanguage();

		if (locale.toUpperCase().equalsIgnoreCase("ES") ||
				locale.toUpperCase().equalsIgnoreCase("MX") ||
				locale.toUpperCase().equalsIgnoreCase("FR") ||
				locale.toUpperCase().equalsIgnoreCase("EN") ||
				locale.toUpperCase().equalsIgnoreCase("US") ||
				locale.toUpperCase().equalsIgnoreCase("GB") ||
				locale.toUpperCase().equalsIgnoreCase("CA")) {
			if (locale.toUpperCase().equalsIgnoreCase("US") || locale.toUpperCase().equalsIgnoreCase("EN")) {
				FORMAT_DATE = "MM/dd/yyyy";
			} else {
				FORMAT_DATE = "dd/MM/yyyy";
			}
		} else if (locale.toUpperCase().equalsIgnoreCase("HR") || locale.toUpperCase().equalsIgnoreCase("BA") || locale.toUpperCase().equalsIgnoreCase("RS") || locale.toUpperCase().equalsIgnoreCase("ME")) {
			FORMAT_DATE = "dd.MM.yyyy.";
		}
		FORMAT_DATETIME = FORMAT_DATE + " " + FORMAT_TIME;
		return FORMAT_DATETIME;
	}

	/**
	 * Density independent pixels times densityDpi / 160: 10 dp at 480 dpi gives 30 px.
	 */
	public static float convertDpToPixel(float dp, Activity context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The 160f literal keeps the division in floating point, so 420 dpi gives 2.625 rather
		// than 2.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Draws the bitmap into a new ARGB copy through a zero-saturation filter; the original is left
	 * untouched.
	 */
	public static Bitmap convertBitmapToGrayScale(Bitmap bmpOriginal) {
		Bitmap bmpGrayScale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bmpGrayScale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps every colour to its grey luminance.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);

		c.save();
		c.restore();

		return bmpGrayScale;
	}

	/**
	 * Returns a rotated copy; for angles other than multiples of 90 the bounds grow to fit, and
	 * filtering smooths the result.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * When outputFileName names an existing file it is deleted and the bitmap is written into the
	 * media folder under that name; otherwise it is written to outputFileName as given. Written as
	 * PNG; write errors are printed and the File is returned regardless.
	 */
	public static File saveBitmapToFile(Context context, Bitmap rotatedBitmap, String outputFileName) {

		String outputLocation = GetMediaFolder(context).toString();
		File outputFile = new File(outputFileName);
		// Existence is checked on the name as given, relative to the process working directory
		// when not absolute.
		if (outputFile.exists()) {
			outputFile.delete();
			outputFile = new File(outputLocation, outputFileName);
		}

		try {
			FileOutputStream outFile = new FileOutputStream(outputFile);
			rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outFile);
			outFile.flush();
			outFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outputFile;
	}

	/**
	 * Uppercases only the first character; null or empty returns "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Avoids repeating the maker when the model already starts with it: maker "acme" with model
	 * "acme X1" gives "Acme X1", with model "X1" also "Acme X1".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Returns a new random UUID on every call, so the value is not stable across calls.
	 */
	public static String getDeviceToken(Context context) {
		try {
			return UUID.randomUUID().toString();
		} catch (SecurityException ex) {
			dlog("getDeviceToken error : " + ex.getMessage());
			return "";
		}
	}


	/**
	 * Decodes the file at full size, rotates it, writes it to newpath as JPEG quality 85 and
	 * returns the rotated bitmap; an undecodable source makes the bitmap null and throws
	 * NullPointerException.
	 */
	public static Bitmap saveimage(String oldpath, String newpath, int rotate) {
		Bitmap newBitmap = BitmapFactory.decodeFile(oldpath);

		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);

		// Rotation by a multiple of 90 swaps width and height for 90 and 270.
		newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);

		File file = new File(newpath);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ee) {
			ee.printStackTrace();
		}

		return newBitmap;
	}

	/**
	 * Decodes at one eighth of each side and returns a copy; failures return null.
	 */
	public static Bitmap loadimage(String path) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Sample size 8 cuts each side to an eighth, so memory drops to about one
			// sixty-fourth.
			opt.inSampleSize = 8;
			Bitmap bitmapNew = BitmapFactory.decodeFile(path, opt);

			Matrix matrix = new Matrix();
			bitmap = Bitmap.createBitmap(bitmapNew, 0, 0, bitmapNew.getWidth(), bitmapNew.getHeight(), matrix, true);

		} catch (Exception ee) {

		}

		return bitmap;
	}

	public static void handleException(Context context, String msg, java.lang.Exception ex) {
	}

	/**
	 * True only when the Globals language is "HE".
	 */
	public static boolean isRTL() {

		if (Globals.getvLanguage().equalsIgnoreCase("HE"))
			return true;
		else
			return false;

	}

	/*
		Given any name of R.string returns the value of the resource
	 */
	public static String getTranslation(Activity act, String resource) {
		// Null or empty names return "".
		if (resource == null || resource.isEmpty()) {
			return "";
		}

		try {
			// Looks up the R.string field with that name by reflection; an unknown name throws and
			// returns "".
			Field field = R.string.class.getField(resource);
			return act.getResources().getString(field.getInt(null));

		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * When MODEL_DISPOSITIVE matches a fixed string, overwrites the activity's configuration and
	 * display metrics with values stored in the encrypted preferences, using the literals as
	 * defaults. Otherwise nothing changes.
	 */
	public static void activeDendity(Activity act) {

		// compareTo equals 0 only for an exact, case-sensitive match.
		if (MODEL_DISPOSITIVE.compareTo("SM-N975F") == 0) {

			DisplayMetrics displayMetrics = new DisplayMetrics();
			DisplayMetrics displayMetrics1 = new DisplayMetrics();

			Configuration mConfig = act.getResources().getConfiguration();

			act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			act.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics1);

			SharedPreferences preferences = new_EncryptedSharedPreferences(act);
			mConfig.smallestScreenWidthDp = preferences.getInt("smallestScreenWidthDp", 500);
			mConfig.screenWidthDp = preferences.getInt("screenWidthDp", 1400);
			mConfig.screenHeightDp = preferences.getInt("screenHeightDp", 1200);
			mConfig.densityDpi = preferences.getInt("densityDpi", 270);
			displayMetrics.density = preferences.getFloat("edensity1", 1.5f);
			displayMetrics.densityDpi = preferences.getInt("edensityDpi1", 270);
			displayMetrics.heightPixels = preferences.getInt("eheightPixels1", 1080);
			displayMetrics.widthPixels = preferences.getInt("ewidthPixels1", 2109);
			displayMetrics.scaledDensity = preferences.getFloat("escaledDensity1", 1.5f);
			displayMetrics.xdpi = preferences.getFloat("exdpi1", 375.78076f);
			displayMetrics.ydpi = preferences.getFloat("eydpi1", 373.62527f);

			// setTo edits the live Configuration and DisplayMetrics objects held by the activity's
			// Resources, so later layout and dimension lookups see the stored values.
			act.getResources().getConfiguration().setTo(mConfig);
			act.getResources().getDisplayMetrics().setTo(displayMetrics);
		}
	}

	/**
	 * Inflater variant of activeDendity: reads the same stored values and writes the configuration
	 * back into the inflater context's resources.
	 */
	public static void activeDendity(LayoutInflater inflater) {

		if (MODEL_DISPOSITIVE.compareTo("SM-N975F") == 0) {

			DisplayMetrics displayMetrics = new DisplayMetrics();
			DisplayMetrics displayMetrics1 = new DisplayMetrics();

			Configuration mConfig = inflater.getContext().getResources().getConfiguration();

			SharedPreferences preferences = new_EncryptedSharedPreferences(inflater.getContext());
			mConfig.smallestScreenWidthDp = preferences.getInt("smallestScreenWidthDp", 500);
			mConfig.screenWidthDp = preferences.getInt("screenWidthDp", 1400);
			mConfig.screenHeightDp = preferences.getInt("screenHeightDp", 1200);
			mConfig.densityDpi = preferences.getInt("densityDpi", 270);
			displayMetrics.density = preferences.getFloat("edensity1", 1.5f);
			displayMetrics.densityDpi = preferences.getInt("edensityDpi1", 270);
			displayMetrics.heightPixels = preferences.getInt("eheightPixels1", 1080);
			displayMetrics.widthPixels = preferences.getInt("ewidthPixels1", 2109);
			displayMetrics.scaledDensity = preferences.getFloat("escaledDensity1", 1.5f);
			displayMetrics.xdpi = preferences.getFloat("exdpi1", 375.78076f);
			displayMetrics.ydpi = preferences.getFloat("eydpi1", 373.62527f);

			final float fontScale = mConfig.fontScale;

			inflater.getContext().getResources().getConfiguration().setTo(mConfig);
		}
	}

	/**
	 * Removes the device grouping separator ('.' forced for Portuguese) and parses an integer: on
	 * an English device "1,234" gives 1234. Decimal text such as "12.5" fails and returns 0, as do
	 * null and "".
	 */
	public static Integer parseIntegerFromDoubleString(Context context, String text) {

		Locale borrar = context.getResources().getConfiguration().locale;

		if (text == null || text.isEmpty())
			return 0;

		NumberFormat format = NumberFormat.getInstance();
		char groupingSeparatos = ',';

		if (format instanceof DecimalFormat) {
			DecimalFormatSymbols symbols = ((DecimalFormat) format).getDecimalFormatSymbols();
			groupingSeparatos = symbols.getGroupingSeparator();
		}

		// Portuguese uses '.' for grouping even when the device format reports another separator.
		if (context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("pt")) {
			groupingSeparatos = '.';
		}

		if (text.contains(String.valueOf(groupingSeparatos))) {
			text = text.replace(String.valueOf(groupingSeparatos), "");
		}

		Integer result = 0;
		try {
			// Integer.valueOf also rejects values beyond the int range, which return 0.
			result = Integer.valueOf(text);
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * serversDown is a comma list; the second entry is shown when present and non-empty, otherwise
	 * the first. With null input the message is an empty string.
	 */
	public static void showMaintenanceMessage(Activity host, String serversDown) {
		String downServer = "";
		if (serversDown != null) {
			String[] parts = serversDown.split(",");
			String part1 = parts[0]; // primer server
			// "a," splits to one element, so the first entry is used.
			if (parts.length > 1 && !parts[1].isEmpty()) {
				part1 = parts[1];
			}
			downServer = String.format(host.getString(R.string.title_error_server_maintenance), part1);
		}
		String buttonTitle = host.getString(R.string.title_ok);
		Utils.showMessage(downServer, buttonTitle, host);
	}

	/* Obtencion de url del manual segun el idioma */
	public static String GetPDFManualURL() {
		// Chooses a manual address by language: mx, br, pt, ca and es share one, fr has its own,
		// and every other language gets the default.
		String baseURL = "";
		String language = Globals.getvLanguage().toLowerCase();
		switch (language) {
			case "mx":
			case "br":
			case "pt":
			case "ca":
			case "es":
				baseURL = "https://manuals.example/wiki/spaces/CAPP/overview";
				break;
			case "fr":
				baseURL = "https://manuals.example/wiki/spaces/FCA/overview";
				break;
			default:
				baseURL = "https://manuals.example/wiki/spaces/ECA/overview";
		}

		return baseURL;
	}

	/**
	 * Creates missing parent directories and the destination, then copies all bytes through
	 * channels; copy errors are swallowed, and only closing errors propagate as IOException.
	 */
	public static void copyFile(File source, File dest) throws IOException {

		FileChannel inChannel = null;
		FileChannel outChannel = null;

		if (!dest.getParentFile().exists())
			dest.getParentFile().mkdirs();

		if (!dest.exists()) {
			dest.createNewFile();
		}

		try {
			inChannel = new FileInputStream(source).getChannel();
			outChannel = new FileOutputStream(dest).getChannel();
			// A single transferFrom call copies up to the source size from position 0.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} catch (Exception ex) {

		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Accepts '#' followed by 3, 6 or 8 lowercase hex digits: "#fff" and "#80ffffff" match, "#FFF"
	 * does not.
	 */
	public static boolean isColor(String color) {
		Pattern pattern;

		// The pattern is compiled on every call.
		String string = "#([0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8})";
		Matcher matcher;
		pattern = Pattern.compile(string);
		matcher = pattern.matcher(color);

		return matcher.matches();
	}

	/**
	 * Drops commas and dots before parsing: "1.234" gives 1234 and "12.5" gives 125. Null, "" or
	 * other invalid text returns null.
	 */
	public static Long parseLong(String value) {
		try {
			return value == null || value.equals("") ? null : Long.parseLong(value.replace(",", "").replace(".", ""));

		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Adds the zone's raw offset plus, in summer time, the daylight saving amount: in a zone one
	 * hour ahead of UTC with one hour of DST, a summer instant moves forward two hours.
	 */
	public static Date convertToGMT(Date date) {
		Date ret = date;
		TimeZone tz = TimeZone.getDefault();
		// getRawOffset excludes daylight saving, which the block below adds separately.
		ret = new Date(ret.getTime() + tz.getRawOffset());
		// if we are now in DST, back off by the delta.  Note that we are checking
		// the GMT time, this is the trick.
		if (tz.inDaylightTime(ret)) {
			Date dstDate = new Date(ret.getTime() + tz.getDSTSavings());
			// check to make sure we have not crossed back into standard time
			// this happens when we are on the cusp of DST
			if (tz.inDaylightTime(dstDate)) {
				ret = dstDate;
			}
		}
		return ret;
	}

	// Funcion que solicita la carpeta de imagenes
	public static String GetMediaFolder(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, and
		// getAbsolutePath then throws NullPointerException.
		return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}


	//"devolviendo" la imagen con la rotacion correcta.
	public static String getRightAngleImage(String photoPath) {
		// Reads the EXIF orientation, converts it to degrees and passes them to rotateImage, which
		// rewrites the file in place; errors return the path unchanged.
		try {
			ExifInterface ei = new ExifInterface(photoPath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// Orientations outside the listed cases, such as mirrored ones, keep this default of
			// 90.
			int degree = 90;

			switch (orientation) {
				case ExifInterface.ORIENTATION_UNDEFINED:
				case ExifInterface.ORIENTATION_NORMAL:
					degree = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}

			return rotateImage(degree, photoPath);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return photoPath;
	}

	/**
	 * Rotates only landscape images; portrait ones are written back unrotated. Only png, jpg and
	 * jpeg files are rewritten, at quality 100, and angles of 0 or less return at once.
	 */
	public static String rotateImage(int angle, String imagePath) {
		if (angle <= 0) return imagePath;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			Matrix matrix = new Matrix();
			// The check runs before rotating, so an image already taller than wide is never
			// rotated whatever the angle.
			if (bitmap.getHeight() < bitmap.getWidth()) {// if is landscape we rotate it.
				matrix.setRotate(angle);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
						matrix, true);
			}

			//verificar el formato de imagen
			String imgName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
			String ext = imgName.substring(imgName.lastIndexOf(".") + 1);
			// The extension is the text after the last dot of the file name, compared
			// case-insensitively.
			if (!ext.equalsIgnoreCase("png") && !ext.equalsIgnoreCase("jpeg") && !ext.equalsIgnoreCase("jpg")) {
				bitmap.recycle();
				return imagePath;
			}
			FileOutputStream out = new FileOutputStream(imagePath);
			if (ext.equalsIgnoreCase("png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}

			out.flush();
			out.close();
			bitmap.recycle();
			return imagePath;

		} catch (Exception e) {
			e.printStackTrace();
			return imagePath;
		}
	}

	/**
	 * Substring test: any text containing "BEV" or "FCEV" counts as electric; null is false.
	 */
	public static Boolean IsVehicleElectric(String tipoPropulsor) {
		return tipoPropulsor != null && (tipoPropulsor.indexOf("BEV") > -1 || tipoPropulsor.indexOf("FCEV") > -1);
	}

	/**
	 * "PHEV" contains "HEV", so the second test never adds matches beyond the first; null is
	 * false.
	 */
	public static Boolean IsVehicleHybrid(String tipoPropulsor) {
		return tipoPropulsor != null && (tipoPropulsor.indexOf("HEV") > -1 || tipoPropulsor.indexOf("PHEV") > -1);
	}

	/**
	 * Shorter screen side in dp: 1200×1920 px at density 2 gives 600.
	 */
	public static float getTabletWidth(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return Math.min((metrics.widthPixels / metrics.density), (metrics.heightPixels / (metrics.density)));
	}

	/**
	 * Process-wide cache: the context of the first successful call decides which store every later
	 * caller gets.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * Creates the encrypted preferences file on first use with a master key from the key store,
	 * then returns the cached instance. On key or file errors the cache is cleared and
	 * IllegalStateException is thrown, so the next call retries.
	 */
	public static SharedPreferences new_EncryptedSharedPreferences(Context context) {
		if (prefs == null) {
			// Holds the default preferences only until the encrypted store replaces them or an
			// error clears them; callers never receive this value.
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			String masterKeyAlias = null;
			try {
				masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
			} catch (GeneralSecurityException e) {
				// Reset before throwing so a failed attempt is not remembered.
				prefs = null;
				throw new IllegalStateException(e);
			} catch (IOException e) {
				prefs = null;
				throw new IllegalStateException(e);
			}
			try {
				prefs = EncryptedSharedPreferences.create(
						"secret_shared_prefs",
						masterKeyAlias,
						context,
						EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
						EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
				);
			} catch (GeneralSecurityException e) {
				prefs = null;
				throw new IllegalStateException(e);
			} catch (IOException e) {
				prefs = null;
				throw new IllegalStateException(e);
			}
		}
		return prefs;
	}

	/**
	 * Double.toString keeps '.' whatever the locale: 1234.5 gives "1234.5", and very large or
	 * small values use exponent notation such as "1.0E7".
	 */
	public static String getDoubleFormatForJson(Double param) {

		// todos los parametros se deberían enviar con "." decimal

		String text = param.toString();

		// Chile uses six-decimal "%f" output, which follows the device locale, so any comma is
		// turned back into a dot.
		if (Globals.getvCountry() != null && Globals.getvCountry().equalsIgnoreCase("CL")) {
			text = String.format("%f", param);

			if (text.contains(","))
				text = text.replace(',', '.');
		}
		return text;
	}

	/**
	 * True when anything exists at the path, directory or file.
	 */
	public static boolean existsFile(String path) {
		File file = new File(path);
		if (file.exists())
			return true;
		else {
			return false;
		}
	}

	/**
	 * Accepts UTC timestamps with or without milliseconds ending in a literal Z and returns
	 * day/month/year. The Z is matched as text, not as a zone, so the time is read as local. ""
	 * returns ""; other unparsable text throws RuntimeException.
	 */
	public static String formatOCWDate(String dt) {
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		if (dt.equals(""))
			return "";
		Date dateOCW = null;
		try {
			dateOCW = formatter2.parse(dt);
		} catch (ParseException e) {
			try {
				dateOCW = formatter3.parse(dt);
			} catch (ParseException parseException) {
				// Only the second parse failure propagates; the first is swallowed to allow the
				// fallback pattern.
				throw new RuntimeException(parseException);
			}
		}
		SimpleDateFormat formatter4 = new SimpleDateFormat("dd/MM/yyyy");
		return formatter4.format(dateOCW);
	}

	public static String formatDateWithouTime(String date) {
		Date d;
		// Patterns are tried in order, two-digit-year slash first, and the first one that parses
		// wins; input matching none is returned unchanged.
		for (SimpleDateFormat sdf : Arrays.asList(
				new SimpleDateFormat("dd/MM/yy HH:mm:ss"),
				new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"),
				new SimpleDateFormat("dd.MM.yy HH:mm:ss"),
				new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"))) {
			try {
				d = sdf.parse(date);
				sdf = new SimpleDateFormat("dd/MM/yyyy");
				return sdf.format(d);

			} catch (ParseException ex) {
			}
		}
		return date;
	}

	/**
	 * Moves vats whose action types include actionTypeScope to the front: each match is inserted
	 * at index 0, so matches end up in reverse order while others keep theirs. [A*, B, C*] becomes
	 * [C*, A*, B].
	 */
	public static ArrayList<Vat> setOrderVatForActionType(ArrayList<Vat> tempVatList, Long actionTypeScope) {
		ArrayList<Vat> ordered = new ArrayList<Vat>();
		for (int i = 0; i < tempVatList.size(); i++) {
			if (tempVatList.get(i).getActionTypeList().contains(actionTypeScope)) {
				// contains compares with equals, so the list must hold Long values for a Long
				// scope to match.
				ordered.add(0, tempVatList.get(i));
			} else
				ordered.add(tempVatList.get(i));
		}
		return ordered;
	}

	/**
	 * Decomposes accents, strips the combining marks and lowercases, so "Ñandú" becomes "nandu".
	 */
	public static String normalizer_text(String text) {
		String temp = Normalizer.normalize(text, Normalizer.Form.NFD);
		Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		String new_text = pattern.matcher(temp).replaceAll("");
		new_text = new_text.toLowerCase();
		return new_text;
	}

	/**
	 * Launches another installed app when its version code is above a fixed minimum, passing the
	 * launch workfile id in braces under "car_app" in a new cleared task, and returns true;
	 * otherwise returns false.
	 */
	public static Boolean ReturnIlexius(Activity activity) {
		PackageInfo pInfo = null;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
				pInfo = activity.getPackageManager().getPackageInfo("de.ilexius.att", 0);
			else
				pInfo = activity.getPackageManager().getPackageInfo("de.ilexius.att", PackageManager.PackageInfoFlags.of(0));
		} catch (Exception ex) {
			pInfo = null;
		}
		long versionCode = 115L;
		// A missing package and any lookup error both leave pInfo null and return false.
		if (pInfo == null || PackageInfoCompat.getLongVersionCode(pInfo) <= versionCode) {
			return false;
		}
		Intent i2 = activity.getPackageManager().getLaunchIntentForPackage("de.ilexius.att");
		// Wrapping the id in braces is part of the extra's value.
		i2.putExtra("car_app", "{" + Globals.get_launch_WorkfileId(activity) + "}");
		i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i2);
		return true;
	}

	/**
	 * Looks the package up with no flags; only NameNotFoundException means absent.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Statuses not listed in the comment, such as 12 to 15 or above 16, also return 0, the same as
	 * statuses 1 and 2.
	 */
	public static short getSourceFromWorkfileStatus(short workfile_status) {
		/*	El estado es 1 o 2 el origen es 0 y por lo tanto no se debe asignar categoria
			El estado es desde 3 a 6 o 16 el origen es 1
			El estado es 7 o 8 el origen es 2
			El estado es 0 (desconocido) se toma el tipo de origen 2
			El estado es desde 9 a 11 el origen es 5
*/
		if (workfile_status == 1 || workfile_status == 2)
			return 0;
		else if (workfile_status >= 3 && workfile_status <= 6 || workfile_status == 16)
			return 1;
		else if (workfile_status == 7 || workfile_status == 8 || workfile_status == 0)
			return 2;
		else if (workfile_status >= 9 && workfile_status <= 11)
			return 5;
		else
			return 0;
	}
}
