/*
 * Lets the user pick the date and hour slot when a vehicle re-enters the workshop, and returns the
 * choice to the caller. Five days of advisor availability are shown as a grid. onCreate binds the
 * views, then getBundle reads the stored date, seeds the date picker and requests availability
 * through get_hours. syncDone fills dayshours and Array_hours and refreshes AdapterHours. Tapping
 * a slot sets selected_index_date and selected_index_hour. OK or delete then calls saveFecha,
 * which starts the update handler and finishes with RESULT_OK. All date parsing and formatting
 * here runs in UTC.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.DaysHourOutOfWorkshop;
import ifs.ra.obj.HourOutOfWorkshop;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerGetAdvisorAvailabilityByDates;
import ifs.ra.sync.SyncHandlerGetAdvisorMonthAvailability;
import ifs.ra.sync.SyncHandlerUpdateOutOfWorkshopEntryDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements OnClickListener for the close, OK and delete image buttons, and SyncHandlerDelegate
 * so the availability and update handlers can report back through syncDone and
 * catchHandlerMessage.
 */
public class OutOfWorkshop extends BaseActivity implements OnClickListener, SyncHandlerDelegate {

	private TextView tvDialogTitle,
			         tvtitle,
					 tvselectdate;
	private RelativeLayout clDialogTitlebar;
	private ImageView btnCloseDialog,
				btnok,
				btdelete;
	
	private ListView lvHours;
	private AdapterHours adapter;
	private Dialog progressDialog;
	
	private DatePicker datePicker;
	/**
	 * hour_sel holds a zero-padded "HH:mm" string and date_sel the picker day as built by
	 * Utils.parseCalendarEditText. date_hours_ori joins both for an existing entry, so the adapter
	 * can keep that slot selectable.
	 */
	private String hour_sel = "", date_sel = "", date_hours_ori ="";
	/**
	 * The two selected indices use -1 for no selection. They index dayshours (day column) and that
	 * day's hour list (row), and OK saves only when both are at least 0.
	 */
	private int selHour, selMinute,
			    selected_index_date = -1, selected_index_hour = -1;
	
	/**
	 * out_of_workshop_entry_date is 0 when no date is stored. Otherwise it may hold seconds or
	 * milliseconds, as handled in getBundle.
	 */
	private Long out_of_workshop_entry_date = 0L, out_of_workshop_id = 0l, branch_id=0L;
	
	private int out_of_workshop = 0;
	
	private SyncHandlerGetAdvisorMonthAvailability handlerGetAdvisorMonthAvailability = null;
	private SyncHandlerGetAdvisorAvailabilityByDates handlerGetAdvisorAvailabilityByDates = null;
	private SyncHandlerUpdateOutOfWorkshopEntryDate handlerUpdateOutOfWorkshopEntryDate = null;
	
	/**
	 * dayshours keeps one entry per returned day, and the adapter and header code read indices 0
	 * to 4. Array_hours is the adapter's backing list, so its size sets the number of hour rows.
	 */
	private ArrayList<DaysHourOutOfWorkshop> dayshours = new ArrayList<DaysHourOutOfWorkshop>();
	private ArrayList<HourOutOfWorkshop> Array_hours = new ArrayList<HourOutOfWorkshop>();
	/**
	 * Shared across getView calls and cleared at the start of each one, so it only ever holds the
	 * five buttons of the row built last.
	 */
	private ArrayList<Button> Array_buttons = new ArrayList<Button>();
	private ArrayList<TextView> Array_textview = new ArrayList<TextView>();
	/**
	 * Set to true only around a programmatic datePicker.updateDate, so dateSetListener ignores
	 * that change instead of clearing the selection and refetching.
	 */
	private Boolean not_changed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.out_of_workshop);       	
        Globals.init(this);

		// getViews must run first, because getBundle uses btdelete, datePicker and tvselectdate.
		getViews();
		getBundle();
		
		tvDialogTitle.setText(getString(R.string.vehicle_reentry_date));
	}

	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		// Missing extras read as 0. With no stored date the calendar keeps the current instant, so
		// the picker opens on today.
		out_of_workshop_entry_date = bundle.getLong("out_of_workshop_date", 0L);
		out_of_workshop = bundle.getInt("out_of_workshop");
		out_of_workshop_id = bundle.getLong("workfile_id");
		branch_id = bundle.getLong("branch_id");
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Only an existing entry shows the delete button, which sends an empty date through
		// saveFecha.
		if (out_of_workshop_entry_date>0)
		{
				btdelete.setVisibility(View.VISIBLE);
				// Values with fewer than 11 digits are in seconds, otherwise in milliseconds
				if (out_of_workshop_entry_date.toString().length()<11)
					cal.setTimeInMillis(out_of_workshop_entry_date*1000);
				else 
					cal.setTimeInMillis(out_of_workshop_entry_date);
		}
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);

		selHour = cal.get(Calendar.HOUR_OF_DAY);
		selMinute = cal.get(Calendar.MINUTE);
							
		String hour = "";
		String minute = "";
		
		// Pads to two digits, so 9 hours and 5 minutes become "09:05". This keeps hour_sel
		// comparable with the slot hour strings in syncDone.
		if(selMinute < 10) {
			minute = String.format("0%d", selMinute);
		} else {
			minute = String.format("%d", selMinute);
		}
	
		if(selHour < 10) {
			hour = String.format("0%d", selHour);
		} else {
			hour = String.format("%d", selHour);
		}
		
		hour_sel = String.format("%s:%s", hour, minute);
		date_sel = Utils.parseCalendarEditText(day,(month+1),year);
		// The DatePicker takes a zero-based month while get_hours takes a one-based one, hence the
		// month+1.
		datePicker.init(year,month,day,dateSetListener);
		
		get_hours(year,month+1,day);
		
		if (out_of_workshop_entry_date>0)
		{
			// Recorded only for an existing entry. The adapter compares each occupied slot with
			// this value and re-enables the matching one.
			date_hours_ori = date_sel + " " + hour_sel;
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date strDate;
			CharSequence date_msg;
			try {
				strDate = sdf.parse(date_sel);
				SimpleDateFormat formatter = new SimpleDateFormat(Utils.getStringDateFormat());
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				date_msg = formatter.format(strDate);
				tvselectdate.setText(Html.fromHtml("<b>"+getString(R.string.workfile_status_0)+" : "+date_msg+" "+ hour_sel +"</b>"));
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}
						
		// Array_hours is replaced before the adapter is built, so the adapter holds this instance.
		// Later clear and add calls in syncDone reach the list view only while the field is not
		// reassigned again.
		dayshours = new ArrayList<DaysHourOutOfWorkshop>();
		Array_hours = new ArrayList<HourOutOfWorkshop>();
		adapter = new AdapterHours(this);
		adapter.setNotifyOnChange(true);
		lvHours.setAdapter(adapter);
		
	}
	
	private void getViews() {	
		btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
		btnok = (ImageView) findViewById(R.id.btnok);
		btdelete = (ImageView)findViewById(R.id.btdelete);

		tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
		lvHours = (ListView) findViewById(R.id.lvHours);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvselectdate = (TextView) findViewById(R.id.tvselectdate);
		
		btnCloseDialog.setOnClickListener(this);
		btnok.setOnClickListener(this);
		btdelete.setOnClickListener(this);
		
		Theme.setImageViewEnabled(OutOfWorkshop.this, btnok, true);
		Theme.setImageViewEnabled(OutOfWorkshop.this, btdelete, true);
		
		ImageView btnLogo = (ImageView) findViewById(R.id.btnlogo);
		
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		// Tapping the picker opens SelectYear with the current year, month and day. The chosen
		// date comes back in onActivityResult under CODE_RETURN_YEAR.
		datePicker.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent datepickerIntent = new Intent(OutOfWorkshop.this, 
						SelectYear.class);
				
				datepickerIntent.putExtra("YEAR", datePicker.getYear());
		        datepickerIntent.putExtra("MONTH", datePicker.getMonth());
		        datepickerIntent.putExtra("DAY", datePicker.getDayOfMonth());
				startActivityForResult(datepickerIntent, Globals.CODE_RETURN_YEAR);
				
			}
		});
	
		
		ImageButton btnPrevMonth = (ImageButton) findViewById(R.id.btnPrevMonth);
		Theme.setImageButtonEnabled(OutOfWorkshop.this, btnPrevMonth, true);
		ImageButton btnNextMonth = (ImageButton) findViewById(R.id.btnNextMonth);
		Theme.setImageButtonEnabled(OutOfWorkshop.this, btnNextMonth, true);
		btnPrevMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeCalendarMonth(-1);				
			}
		});
		
		btnNextMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The previous button passes -1 and this one passes 2. changeCalendarMonth builds
				// its base month differently for each sign, so the two values move the picker in
				// opposite directions.
				changeCalendarMonth(2);
				
			}
		});
		
		View vline = findViewById(R.id.vline);
		vline.setBackgroundColor(Theme.getBrandColor());
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Delete skips slot parsing in saveFecha and sends an empty date string.
		if (id == R.id.btdelete)
		{
			Boolean del_fecha = true;
			saveFecha(del_fecha);
		}
		else if (id == R.id.btnCloseDialog)
		{
			// Close returns RESULT_CANCELED with an empty bundle and leaves the stored date
			// unchanged.
			Bundle bundle = new Bundle();
	
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_CANCELED, mIntent);
			finish();		
		}
		else if (id == R.id.btnok)
		{
			// OK does nothing until a slot has been tapped or auto-selected in syncDone.
			if ((selected_index_date>=0)&&(selected_index_hour>=0))
			{
				Boolean del_fecha = false;
				saveFecha(del_fecha);
			}
		}
	}
	private void saveFecha(Boolean del_fecha)
	{
				String Date_send="";
				if (!del_fecha)
				{
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone("UTC"));
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date strDate;
					
					try {
						// Joins the day's "dd/MM/yyyy" date with the slot's hour into one UTC
						// instant; a malformed value ends in a RuntimeException.
						strDate = sdf.parse(dayshours.get(selected_index_date).getDate()+" "+dayshours.get(selected_index_date).getArray_hours().get(selected_index_hour).getHour().toString());
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy/mm/dd");
									
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						// The formatted text is discarded. format loads the parsed instant into
						// the formatter's calendar, so getCalendar().getTimeInMillis() equals
						// strDate's milliseconds whatever the pattern is.
						formatter.format(strDate);
						// A 13-digit millisecond string such as "1700000000000" is cut to its
						// first 10 digits, "1700000000".
						Date_send = String.valueOf(formatter.getCalendar().getTimeInMillis());
						// Keep only the seconds part of the timestamp
						if (Date_send.length()>10)
							Date_send = Date_send.substring(0, 10);
					} catch (ParseException e) {
						throw new RuntimeException(e);
					}
				}
				
				
				// The handler gets the entry id, the out_of_workshop flag and the date string,
				// then starts. The activity sets its result and finishes right away, and syncDone
				// takes no action for this handler.
				handlerUpdateOutOfWorkshopEntryDate = new SyncHandlerUpdateOutOfWorkshopEntryDate(this, this);
				handlerUpdateOutOfWorkshopEntryDate.id = out_of_workshop_id;
				handlerUpdateOutOfWorkshopEntryDate.out_of_workshop = out_of_workshop;
				handlerUpdateOutOfWorkshopEntryDate.out_of_workshop_entry_date = Date_send;
				handlerUpdateOutOfWorkshopEntryDate.start();
				
				Bundle bundle = new Bundle();
				Intent mIntent = new Intent();
				// The caller receives the seconds string, or an empty string after a delete.
				mIntent.putExtra("out_of_workshop_entry_date", Date_send);
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				// Hides the soft keyboard from the focused view before finishing.
				View current_focus = getCurrentFocus();
				if(current_focus != null) {
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(current_focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
		
	}

	@Override
	protected void onResume()  {
		super.onResume();
		setBrandColor();
	}
	
	private void setBrandColor() {
		// Reapplied on each resume, so btnok is drawn in the disabled colour until a slot is
		// selected or an adapter row recolours it.
		Theme.setImageViewEnabled(this, btnok, true,  Theme.getDisabledColor(),Theme.getDisabledColor());
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog,true,Theme.getTextColor(),Theme.getTextColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

	}
	
	private void get_hours(int year,int month, int day) {		
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date strDate;
		
		try {
			
			// Day and month are not zero-padded, for example "5/3/<year> 04:00". SimpleDateFormat
			// still reads one-digit numbers for dd and MM when parsing.
			strDate = sdf.parse(day+"/"+month+"/"+year+" 04:00");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/mm/dd");
						
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			formatter.format(strDate);
			
			// Availability is requested for the selected day and the following four
			cal = formatter.getCalendar();
			Long StartDate = cal.getTimeInMillis();
			// Adding four days makes the end instant the fifth day, matching the five columns of
			// the grid.
			cal.add(Calendar.DATE, 4);
						
			// The progress dialog is shown before the request starts and dismissed by hideLoading
			// in syncDone.
			loading();
			handlerGetAdvisorAvailabilityByDates = new SyncHandlerGetAdvisorAvailabilityByDates(this, this);
			handlerGetAdvisorAvailabilityByDates.setBranch_id(branch_id);
			// The advisor id is the logged-in user id parsed as a long. A non-numeric id throws
			// NumberFormatException here.
			handlerGetAdvisorAvailabilityByDates.setAdvisor_id(Long.parseLong(Globals.getvUserID()));
			handlerGetAdvisorAvailabilityByDates.setStartDate(StartDate);
			handlerGetAdvisorAvailabilityByDates.setEndDate(cal.getTimeInMillis());
			handlerGetAdvisorAvailabilityByDates.start();
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
	}
		
	/**
	 * Moves the picker by sum months from its current day. The base date comes from
	 * Utils.geDateFromString, and today is used if that returns null. Take a picker on day 15 with
	 * getMonth() 2. If the helper reads the middle field as a one-based month, -1 builds
	 * "15/3/..." (index 2) and lands on index 1, while 2 builds "15/2/..." (index 1) and lands on
	 * index 3.
	 */
	private void changeCalendarMonth(int sum) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);

	   String month_string = String.valueOf(datePicker.getMonth());
		if (sum<0)
			month_string = String.valueOf(datePicker.getMonth()+1);
		
		Date date_sel = Utils.geDateFromString(datePicker.getDayOfMonth() +"/"+ month_string +"/"+ datePicker.getYear());
		
		if (date_sel!=null)
		{
			day = date_sel.getDate();
			month = date_sel.getMonth();
			// java.util.Date getters give a zero-based month and a year counted from 1900, which
			// is why 1900 is added.
			year = date_sel.getYear()+1900;
		}
		
		cal.set(year,month,day);
		cal.add(Calendar.MONTH, sum);
		
		// init re-attaches dateSetListener along with the new date.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),dateSetListener);
	}
	
	private final OnDateChangedListener dateSetListener = new OnDateChangedListener() {
		 // A user date change clears the day selection, greys btnok, stores the new date_sel and
		 // fetches five new days. The hour index is kept, but syncDone auto-selects again because
		 // the day index is -1.
		 public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		    	if (!not_changed)
		    	{
		    		selected_index_date = -1;
				     Theme.setImageViewEnabled(OutOfWorkshop.this, btnok, true,  Theme.getDisabledColor(),Theme.getDisabledColor());
			    	 date_sel = Utils.parseCalendarEditText(dayOfMonth,(monthOfYear+1),year);
			    	 get_hours(year,monthOfYear+1,dayOfMonth);
		    	}
		 }
   };
		
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) 
		{
			if  (requestCode == Globals.CODE_RETURN_YEAR) 
			{
				Bundle bundle = data.getExtras();
				// Applies the year, month and day chosen in SelectYear and keeps dateSetListener
				// attached.
				datePicker.init(bundle.getInt("YEAR"), bundle.getInt("MONTH"),bundle.getInt("DAY"), dateSetListener);
			}
		}
	}
   
    /**
     * Each list row is one hour index pos, and holds five buttons, one per day column i. Button i
     * in row pos shows dayshours.get(i).getArray_hours().get(pos), so every day must have at least
     * as many hours as day 0.
     */
    class AdapterHours extends ArrayAdapter {
	        Integer defaultIndex = 0;
	        final Activity context;
	        AdapterHours(Activity context) {
	            super(context, R.layout.listitem_outofworkshop, Array_hours);
	            this.context = context;
	        }
	        @Override
	        public View getView(final int pos, View convertView, ViewGroup parent) {
	            LayoutInflater inflater = context.getLayoutInflater();
	            // A new row is inflated on every call, and convertView is not reused.
	            View rowView = inflater.inflate(R.layout.listitem_outofworkshop, null);
	            Array_buttons.clear();
	            Button btn0 = (Button) rowView.findViewById(R.id.btnhour0);  
	            Button btn1 = (Button) rowView.findViewById(R.id.btnhour1);
	            Button btn2 = (Button) rowView.findViewById(R.id.btnhour2);
	            Button btn3 = (Button) rowView.findViewById(R.id.btnhour3);
	            Button btn4 = (Button) rowView.findViewById(R.id.btnhour4);
	            
	            Array_buttons.add(btn0);
	            Array_buttons.add(btn1);
	            Array_buttons.add(btn2);
	            Array_buttons.add(btn3);
	            Array_buttons.add(btn4);
	            
	            for (int i=0;i<5;i++)
	            {
	                Boolean auto_disabled = false;
	              //Comprobamos si ha pasado la hora de la actualidad
	              Boolean disabled = dayshours.get(i).getArray_hours().get(pos).getOccupied().toString().compareTo("1")==0;
	              if (!disabled)
	              {
	            	  //Comprobar la hora
	            	  Date date_x = Utils.geDateTimeFromString(dayshours.get(i).getArray_hours().get(pos).getDate());
	                  int year = date_x.getYear();
	                  int month = date_x.getMonth() +1;
	                  int day = date_x.getDate();
	                  int hour = date_x.getHours(); 
	                  int minute = date_x.getMinutes(); 

	                  // Date.getYear returns years since 1900, so a value below 1000 gets 1900
	                  // added before validation.
	                  if (year<1000) year +=1900;
	                    if (!Utils.checkDateTimeValidity(year,month,day,hour,minute))
	                    {
	                    	disabled = true;
	                    	auto_disabled = true;
	                    }
	                } else {
	                         // An occupied slot counts as auto-disabled only when its instant is
	                         // already in the past.
	                         auto_disabled = Utils.geDateTimeFromString(dayshours.get(i).getArray_hours().get(pos).getDate()).getTime() < new Date().getTime();
	                }
	              	if (disabled==true)
	              	{
	              		if (!auto_disabled)
	              		{
	              			// An occupied future slot is re-enabled when it equals the stored
	              			// original date and hour. This lets the current assignment be chosen
	              			// again.
	              			if (Utils.parseJSONSendDate(date_hours_ori).compareTo((Utils.parseJSONSendDate(dayshours.get(i).getArray_hours().get(pos).getDate())))==0)
	              				disabled = false;	
	              		}
	              		
	              	}
	                if (disabled==true)
	            	{
	            		Array_buttons.get(i).setTextColor(Theme.getDisabledColor());
	            		Array_buttons.get(i).setBackgroundColor(getResources().getColor(R.color.white));
	            	}
	            	else 
	            	{
	            		// The selected enabled button uses the brand colours, and btnok switches
	            		// to the secondary colour to show it is active.
	            		if ((pos == selected_index_hour)&&(i==selected_index_date))
	            		{
	            			 Theme.setImageViewEnabled(OutOfWorkshop.this, btnok, true,  Theme.getSecondaryColor(),Theme.getSecondaryColor()); 
	            			Array_buttons.get(i).setTextColor(Theme.getTextColor());
	            			Array_buttons.get(i).setBackgroundColor(Theme.getBrandColor());
	            		} else {
	            			Array_buttons.get(i).setTextColor(Color.BLACK);
	            			Array_buttons.get(i).setBackgroundColor(getResources().getColor(R.color.white));
	            		}		
	            			
	            	}		            	
	            	
              	// The tag encodes "day-row", for example "3-7" for day column 3 and hour row 7.
              	// The click handler splits it at the last "-".
              	Array_buttons.get(i).setTag(String.valueOf(i)+"-"+String.valueOf(pos));
              	
              	if (!disabled)
              	{
	              		Array_buttons.get(i).setOnClickListener(new OnClickListener() {		                
		                    @Override
		                    public void onClick(View v) {
		                    		
		                    		String sub_tag = v.getTag().toString().substring(0,v.getTag().toString().lastIndexOf("-"));
		            				selected_index_date =  Integer.valueOf(sub_tag);
		                        	selected_index_hour = Integer.valueOf(v.getTag().toString().replace(sub_tag+"-", ""));
		                        	adapter.notifyDataSetChanged();
		                        	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		        					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		        					Date strDate;
		        					try {
		        						// Moves the picker to the tapped button's day, so the
		        						// picker always shows the day being saved.
		        						strDate = sdf.parse(dayshours.get(selected_index_date).getDate());
		        						Calendar cal = Calendar.getInstance();
		        						cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		        						cal.setTime(strDate); 
		        						// The flag brackets updateDate so dateSetListener ignores
		        						// this change, keeping the new selection and skipping a
		        						// refetch.
		        						not_changed = true;
		        						datePicker.updateDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
		        						not_changed = false;
		        					} catch (ParseException e) {
		        						throw new RuntimeException(e);
		        					}
		        	        
		                    }
		               });
              	   		
              	} 
              	if (disabled==true)
            	{
            		// Disabled slots are shown struck through and enabled ones in bold.
            		Array_buttons.get(i).setText(Html.fromHtml("<del>"+dayshours.get(i).getArray_hours().get(pos).getHour().toString()+"</del>"));
            	} else 
            	{
            		Array_buttons.get(i).setText(Html.fromHtml("<b>"+dayshours.get(i).getArray_hours().get(pos).getHour().toString()+"</b>"));
            	}
	            }
	            return rowView;
	        }  
    } 
	
	/**
	 * Reacts only to a successful availability response. It rebuilds both lists, fills the five
	 * date headers and refreshes the grid.
	 */
	@Override
	public void syncDone(boolean success, SyncHandler caller) {

		if (success) {
			
			if (caller == handlerGetAdvisorAvailabilityByDates) {
				dayshours.clear();
				Array_hours.clear();
				for (int a=0;a<handlerGetAdvisorAvailabilityByDates.getDayshours().size();a++)
				{
					// Auto-selection runs only while no full selection exists. The day equal to
					// date_sel becomes selected_index_date, and a slot equal to hour_sel becomes
					// selected_index_hour when the current time is not before
					// out_of_workshop_entry_date.
					if ((selected_index_date==-1) || (selected_index_hour==-1))
					{
						if (date_sel.compareTo(handlerGetAdvisorAvailabilityByDates.getDayshours().get(a).getDate())==0)
						{
							selected_index_date = a;
							for (int b=0;b<handlerGetAdvisorAvailabilityByDates.getDayshours().get(a).getArray_hours().size();b++)
							{
								if ((hour_sel.compareTo(handlerGetAdvisorAvailabilityByDates.getDayshours().get(a).getArray_hours().get(b).getHour())==0)&&(new Date().getTime()>=out_of_workshop_entry_date))
								{
									selected_index_hour = b;
									Theme.setImageViewEnabled(OutOfWorkshop.this, btnok, true,  Theme.getSecondaryColor(),Theme.getSecondaryColor());
								}	
							}
						}
						
						// The row list is taken from the first day only and is refilled only while
						// auto-selection runs.
						if (a==0)
						{
							for (int c=0;c<handlerGetAdvisorAvailabilityByDates.getDayshours().get(a).getArray_hours().size();c++)
								Array_hours.add(handlerGetAdvisorAvailabilityByDates.getDayshours().get(a).getArray_hours().get(c));	
						}
					}	
					

					// Every returned day is appended whether or not a selection exists.
					dayshours.add(handlerGetAdvisorAvailabilityByDates.getDayshours().get(a));
				}
				
				for (int i=0;i<5;i++)
				{
					// The header views are found by name, "date0" to "date4". Fewer than five
					// returned days makes dayshours.get(i) throw.
					TextView textview = (TextView) findViewById(this.getResources().getIdentifier("date"+String.valueOf(i), "id", this.getPackageName()));
					
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date strDate;
					CharSequence date_msg;
					try {
						strDate = sdf.parse(dayshours.get(i).getDate());
	 					SimpleDateFormat formatter = new SimpleDateFormat(Utils.getStringDateFormat());
	 					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	 					date_msg = formatter.format(strDate);
	 			        textview.setText(date_msg);
									
					} catch (ParseException e) {
						throw new RuntimeException(e);
					}
				}
	
				adapter.notifyDataSetChanged();
				
				hideLoading();
			} 
			
		} 
		
	}
	
	@Override
	public void hideLoading() {
		// Dismisses only while the activity is not finishing. Clearing the field lets the next
		// loading call create a fresh dialog.
		if (! Utils.checkActivityIsFinishing(this))
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
	}
	
	private void loading() {
		final OnCancelListener cancelLoadingListener = new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		};
		
		// The current dialog reference is passed in and the returned one is stored, so hideLoading
		// can dismiss it.
		progressDialog = Utils.showNewProgressDialog(this, progressDialog,  getString(R.string.title_loading_data));
	}
	
	@Override
	public void catchHandlerMessage(SyncHandler caller) {
		// Drops the reference to whichever handler reported.
		if (caller == handlerGetAdvisorAvailabilityByDates)
		{
			handlerGetAdvisorAvailabilityByDates = null;	
		}
		else if (caller == handlerUpdateOutOfWorkshopEntryDate)
		{
			handlerUpdateOutOfWorkshopEntryDate = null;	
			
		}
		
	}
}
