/*
 * Date-and-time picker dialog that takes optional "fecha", "hora", "title", "VISIBLEBORRAR" and
 * "tracking" extras and returns the chosen date and time. getBundle seeds the shared selection
 * fields and the fecha/hora strings. After that, the picker listeners, the month arrows and the
 * SelectYear result keep them current. selMonth is kept 1-based while the DatePicker works with
 * 0-based months, so every path that reads a month from the picker adds one. On accept, saveFecha
 * returns the strings plus millisecond timestamps, after a validity check that is skipped when
 * tracking code 92 was passed.
 */
package ifs.ra.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.util.Calendar;
import java.util.Date;

public class FechaEntrega extends BaseActivity implements View.OnClickListener {

	private int selYear;
	/**
	 * Holds 1..12 after getBundle or any picker change, while calls into DatePicker and
	 * parseCalendarEditText are given the 0-based value.
	 */
	private int selMonth;
	private int selDay;
	private int selHour;
	private int selMinute;
	/**
	 * fecha is always rebuilt by Utils.parseCalendarEditText from the picker values. hora is kept
	 * as zero-padded "HH:mm".
	 */
	private String fecha = "";
	private String hora = "";
	private ImageView btnCloseDialog, btnaceptar, btborrar;
	private TimePicker timePicker;
	private DatePicker datePicker;
	private RelativeLayout clDialogTitlebar;
	private TextView tvDialogTitle;
	/**
	 * True only when the "tracking" extra equals 92. It lets accept skip the past-date check.
	 */
	private boolean codeTracking;
	private String title;
	/**
	 * A new receiver is created on every onResume and unregistered in onPause.
	 */
	private BroadcastReceiver mMessageReceiver;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datetime_selector);
		Globals.init(this);
		getViews();
		// getBundle must run after getViews because it uses btborrar, datePicker and timePicker.
		getBundle();
		tvDialogTitle.setText(title);
	}

	// Obtengo los parametros
	private void getBundle() {

		Bundle extras = getIntent().getExtras();
		fecha = extras.getString("fecha");
		hora = extras.getString("hora");
		// A hora with a space keeps only the second token, so "D 14:30" becomes "14:30". Three or
		// more tokens clear it to "".
		if (hora != null) {
			if (hora.contains(" ")) {
				String[] aux = hora.split(" ");
				if (aux.length == 2) {
					hora = aux[1];
				} else {
					hora = "";
				}
			}
		}
		this.title = getString(R.string.title_fecha_entrega);
		if (getIntent().hasExtra("title")) {
			// A present but empty "title" extra keeps the default title.
			if (!extras.getString("title").isEmpty()) {
				this.title = extras.getString("title");
			}
		}
		// getBoolean defaults to false when the key is absent, so the clear button keeps its
		// layout visibility unless explicitly requested.
		if (extras.getBoolean("VISIBLEBORRAR")) {
			btborrar.setVisibility(View.VISIBLE);
		}
		Calendar c = Calendar.getInstance();
		selYear = c.get(Calendar.YEAR);
		selMonth = c.get(Calendar.MONTH);
		selDay = c.get(Calendar.DAY_OF_MONTH);
		if (getIntent().hasExtra("tracking")) {
			if (extras.getInt("tracking") == 92) {
				this.codeTracking = true;
			}
		}
		// Date.getMonth is 0-based and getYear counts from 1900. If fecha does not parse, today's
		// values from the Calendar stay in place. Either way fecha is re-formatted from the
		// fields.
		if (fecha != null && !fecha.equals("") && fecha.length() > 0) {
			Date date = Utils.geDateFromString(fecha);
			if (date != null) {
				selDay = date.getDate();
				selMonth = date.getMonth();
				selYear = date.getYear() + 1900;
			}
			datePicker.init(selYear, selMonth, selDay, dateSetListener);
			fecha = Utils.parseCalendarEditText(selDay, selMonth, selYear);
			selMonth = selMonth + 1;
		} else {
			fecha = Utils.parseCalendarEditText(selDay, selMonth, selYear);
			datePicker.init(selYear, selMonth, selDay, dateSetListener);
			selMonth = selMonth + 1;
		}
		// Hora por defecto: una hora después de la actual; a medianoche pasa al día siguiente si no se recibió fecha
		selHour = c.get(Calendar.HOUR_OF_DAY);
		selMinute = c.get(Calendar.MINUTE);
		// Calendar.add handles month and year rollover. At 23:40 on the last day of a year with no
		// fecha passed, the hour becomes 0 and the date moves to the first day of the next year.
		selHour = selHour + 1;
		if (selHour == 24){
			selHour = 0;
			String fechaExtra = extras.getString("fecha");
			if (fechaExtra == null || fechaExtra.equals("")) {
				c.add(Calendar.DATE, 1);
				selYear = c.get(Calendar.YEAR);
				selMonth = c.get(Calendar.MONTH);
				selDay = c.get(Calendar.DAY_OF_MONTH);
				datePicker.init(selYear, selMonth, selDay, dateSetListener);
				fecha = Utils.parseCalendarEditText(selDay, selMonth, selYear);
				selMonth = selMonth + 1;
			}
		}
		if (hora != null && !hora.equals("") && hora.length() > 0) {
			// ":00" supplies the seconds the parser expects. If parsing fails, the default hour
			// and minute stay, but hora keeps the text that was passed in.
			Date date = Utils.geDateTimeFromString(hora + ":00");
			if (date != null) {
				selHour = date.getHours();
				selMinute = date.getMinutes();
			}
		} else {
			String mintes;
			if (selMinute < 10) {
				// The default hora is padded by hand, e.g. hour 9 and minute 5 give "09:05".
				mintes = String.format("0%d", selMinute);
			} else {
				mintes = String.format("%d", selMinute);
			}
			String horas;
			if (selHour < 10) {
				horas = String.format("0%d", selHour);
			} else {
				horas = String.format("%d", selHour);
			}
			hora = String.format("%s:%s", horas, mintes);
		}
		// The listener is attached after the initial values are set. Otherwise this setup could
		// fire timeSetListener and overwrite a hora that was passed in.
		timePicker.setCurrentHour(selHour);
		timePicker.setCurrentMinute(selMinute);
		timePicker.setOnTimeChangedListener(timeSetListener);

	}

	// Obtengo las referencias de los objetos del layout
	private void getViews() {

		btnCloseDialog = findViewById(R.id.btnCloseDialog);
		clDialogTitlebar = findViewById(R.id.clDialogTitlebar);

		btnaceptar = findViewById(R.id.btnaceptar);
		btborrar = findViewById(R.id.btborrar);

		tvDialogTitle = findViewById(R.id.tvDialogTitle);

		btnCloseDialog.setOnClickListener(this);
		btnaceptar.setOnClickListener(this);
		btborrar.setOnClickListener(this);
		Theme.setImageViewEnabled(this, btnaceptar, true);
		Theme.setImageViewEnabled(this, btborrar, true);

		ImageView btnlogo = findViewById(R.id.btnlogo);
		datePicker = findViewById(R.id.datePicker);
		timePicker = findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// Tapping the calendar opens SelectYear with the picker's current year, 0-based month and
		// day. The reply arrives in onActivityResult under Globals.CODE_RETURN_YEAR.
		datePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FechaEntrega.this, SelectYear.class);
				i.putExtra("YEAR", datePicker.getYear());
				i.putExtra("MONTH", datePicker.getMonth());
				i.putExtra("DAY", datePicker.getDayOfMonth());
				startActivityForResult(i, Globals.CODE_RETURN_YEAR);
			}
		});

		ImageButton btnPrevMonth = findViewById(R.id.btnPrevMonth);
		Theme.setImageButtonEnabled(this, btnPrevMonth, true);
		ImageButton btnNextMonth = findViewById(R.id.btnNextMonth);
		Theme.setImageButtonEnabled(this, btnNextMonth, true);

		// The arrows move the calendar one month back or forward from the date in fecha.
		btnPrevMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCalendarMonth(-1);
			}
		});

		btnNextMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCalendarMonth(1);
			}
		});

	}

	// Listener de los botones
	@Override
	public void onClick(View v) {

		Bundle bun = new Bundle();
		int id = v.getId();

		if (id == R.id.btnCloseDialog) {
			Intent result = new Intent();
			result.putExtras(bun);
			// Close returns RESULT_CANCELED with an empty bundle and no date.
			this.setResult(RESULT_CANCELED, result);

			this.finish();

		} else if (id == R.id.btnaceptar) {
			// With tracking, any date including a past one is accepted. Otherwise
			// checkDateTimeValidity gets the 1-based month, and a failure shows a message while
			// keeping the dialog open.
			if (codeTracking) {
				saveFecha();
			} else {
				if (Utils.checkDateTimeValidity(selYear, selMonth, selDay,
						selHour, selMinute)) {
					saveFecha();
				} else {
					Utils.showMessage(
							getString(R.string.title_fecha_inferior_actual),
							getString(R.string.title_ok), this);
				}

			}

		} else if (id == R.id.btborrar) {

			Intent result = new Intent();
			// Clear returns RESULT_OK with "empty" set to true and no fecha or hora, so callers
			// must check "empty" before reading the date.
			result.putExtra("empty", true);
			result.putExtras(bun);
			this.setResult(RESULT_OK, result);
			this.finish();
		}
	}

	private void saveFecha(){

		Bundle bun = new Bundle();

		Intent result = new Intent();
		result.putExtra("fecha", fecha);
		result.putExtra("hora", hora);
		// Both values stay 0 if parsing or GMT conversion throws, because the catch swallows the
		// exception. Callers therefore see 0 rather than an error.
		long time_gmt, timestamp;
		time_gmt = timestamp = 0;
		try {
			// The parsed string joins the two parts with a space, as in "<fecha> 14:30".
			Date date = Utils.geDateTimeFromString(String.format("%s %s", fecha, hora));
			time_gmt = Utils.convertToGMT(date).getTime();
			timestamp = date.getTime();
		} catch (Exception e) { }
		result.putExtra("time_gmt", time_gmt);
		result.putExtra("timestamp", timestamp);

		result.putExtras(bun);
		this.setResult(RESULT_OK, result);

		// The keyboard is hidden before finishing so it does not linger over the calling screen.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		this.finish();
	}

	private final DatePicker.OnDateChangedListener dateSetListener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			selYear = year;
			// onDateChanged delivers a 0-based monthOfYear. It is stored plus one, while the
			// unchanged value goes to parseCalendarEditText, as in getBundle.
			selMonth = monthOfYear + 1;
			selDay = dayOfMonth;
			fecha = Utils.parseCalendarEditText(dayOfMonth, monthOfYear, year);
		}
	};

	private final TimePicker.OnTimeChangedListener timeSetListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			String mintes;
			// Zero-pads both parts, so 7 and 3 become "07:03", matching the format getBundle
			// builds.
			if (minute < 10) {
				mintes = String.format("0%d", minute);
			} else {
				mintes = String.format("%d", minute);
			}
			String horas;
			if (hourOfDay < 10) {
				horas = String.format("0%d", hourOfDay);
			} else {
				horas = String.format("%d", hourOfDay);
			}
			hora = String.format("%s:%s", horas, mintes);
			selHour = hourOfDay;
			selMinute = minute;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for the "unique_name" action, registered as not exported to other apps. The
		// receiver acts only when the "workfile_id" extra matches the stored workfile id.
		mMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String messages = intent.getStringExtra("message");
				String workfileId = intent.getStringExtra("workfile_id");
				// Concatenating with "" turns the stored id into a string, so the case-insensitive
				// comparison works on text.
				if ((Globals.getvExtensionWorkfileId(FechaEntrega.this)+"").equalsIgnoreCase(workfileId)) {
					// A closed-from-tablet flag of 1 is reset to 0 and the broadcast is ignored
					// once. Otherwise the message is shown, and OK opens ExScheduler and closes
					// this dialog.
					if (Globals.getvExtensionClosedFromTablet(FechaEntrega.this) == 1) {
						Globals.setvExtensionClosedFromTablet(FechaEntrega.this, (short) 0);
						return;
					}
					DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Intent intent = new Intent(FechaEntrega.this, ExScheduler.class);
							startActivity(intent);
							finish();
						}
					};
					Utils.showMessage(messages, getString(R.string.ok), FechaEntrega.this, positiveListener);
				}
			}
		};
		// Registering BroadcastReceiver
		registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
		// The brand colors are reapplied on every resume, so theme changes made while the dialog
		// was paused show up.
		setBrandColor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters the receiver created in the matching onResume, so each resume/pause pair
		// registers and removes exactly one.
		unregisterReceiver(mMessageReceiver);
	}

	private void setBrandColor() {
		Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
	}

	/**
	 * Starts from fecha, or from today if fecha is empty or unparsable, and shifts by steps
	 * months. Calendar clamps the day, so the 31st plus one month gives that month's last day.
	 * updateDate notifies dateSetListener, which refreshes fecha and the selection fields.
	 */
	private void changeCalendarMonth(int steps) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		if (fecha != null && !fecha.equals("") && fecha.length() > 0) {
			Date date = Utils.geDateFromString(fecha);
			if (date != null) {
				day = date.getDate();
				month = date.getMonth();
				year = date.getYear() + 1900;
			}
		}
		c.set(year, month, day);
		c.add(Calendar.MONTH, steps);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		datePicker.updateDate(year, month, day);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK replies are handled, so cancelling SelectYear leaves the current
		// selection untouched.
		if (resultCode == RESULT_OK) {
			// SelectYear's MONTH is 0-based like the picker's; selMonth keeps it 1-based afterwards.
			if (requestCode == Globals.CODE_RETURN_YEAR) {
				Bundle extras = intent.getExtras();
				selYear = extras.getInt("YEAR");
				selMonth = extras.getInt("MONTH");
				selDay = extras.getInt("DAY");
				// init re-registers dateSetListener, because init replaces whatever listener the
				// picker had.
				datePicker.init(selYear, selMonth, selDay, dateSetListener);
				fecha = Utils.parseCalendarEditText(selDay, selMonth, selYear);
				selMonth = selMonth + 1;
			}
		}
	}
}
