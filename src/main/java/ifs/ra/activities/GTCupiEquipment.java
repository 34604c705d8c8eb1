/*
 * Shows a dialog of equipment options taken from the launching intent, grouped under headers, and
 * can also ask for a price or time estimate. onCreate binds the views, reads the extras and then
 * builds the list, in that order, because getBundle and checkData use views that getViews binds.
 * Each tap on an option changes the shared equipment list, rebuilds the list views and re-checks
 * whether the accept button is enabled. Accept returns the list, position and prices flag, plus
 * the parsed estimates when prices is set, with RESULT_OK; close returns only position with
 * RESULT_CANCELED.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.common.InputFilterDoubleMinMax;
import ifs.ra.obj.CupiEquipment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GTCupiEquipment extends BaseActivity {

	private ImageView btncorrecto;
	private ImageView btnCloseDialog;
	private RelativeLayout clDialogTitlebar;
	private TextView tvDialogTitle;
	private EditText etTime, etPrice;
	private TextView tvTime, tvPrice;
	private LinearLayout llTextContainer;
	
	/**
	 * Divider views found by their tag; setBrandColor paints them with the secondary color.
	 */
	private ArrayList<View> hlviews;
	
	/**
	 * Replaced by the list from the intent extras, then sorted by loadEquipment and changed in
	 * place by checkOpcion; accept returns it as it stands.
	 */
	private ArrayList<CupiEquipment> equipment = new ArrayList<CupiEquipment>();
	private LinearLayout llPrices;
	/**
	 * Read from the extras and sent back unchanged in both results.
	 */
	private int position = 0;
	/**
	 * When true, the estimate fields are shown and one of them must be filled before accept is
	 * enabled.
	 */
	private boolean prices = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// Touching outside does not close the dialog, and onBackPressed does nothing, so it closes
    	// only through accept or close.
    	setFinishOnTouchOutside(false);
    	super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gt_equipment);
		getViews();
		getBundle();
		loadEquipment();

	}
	
	private void getViews() {

		btncorrecto = (ImageView)findViewById(R.id.btncorrecto);
		clDialogTitlebar = (RelativeLayout)findViewById(R.id.clDialogTitlebar);
		btnCloseDialog = (ImageView)findViewById(R.id.btnCloseDialog);
		
		tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
		tvDialogTitle.setText(getString(R.string.title_gt_equipment));
		
		llTextContainer = (LinearLayout)findViewById(R.id.llTextContainer); 
		llPrices = (LinearLayout)findViewById(R.id.llPrices);
		
		btncorrecto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent();
		        // The list goes back in sorted order with its current selection flags.
		        intent.putExtra("equipment", equipment);
		        intent.putExtra("position", position);
		        intent.putExtra("prices", prices);
		        if (prices) {
		        	Double price_estimate = 0.0, time_estimate = 0.0;
		        	// An empty field gives 0.0. The watchers disable one field once the other has
		        	// text, so normally at most one estimate is non-zero.
		        	if (etPrice.getText().toString().length() > 0) price_estimate = Double.parseDouble(etPrice.getText().toString());
		        	if (etTime.getText().toString().length() > 0) time_estimate = Double.parseDouble(etTime.getText().toString());
		    		intent.putExtra("price", price_estimate);
		    		intent.putExtra("time", time_estimate);
		        }
		        setResult(Activity.RESULT_OK, intent);
		        finish();
			}
		});
		
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent();
		        intent.putExtra("position", position);
		        setResult(Activity.RESULT_CANCELED, intent);
		        finish();
			}
		});
		
		ImageView chkAceptado = (ImageView)findViewById(R.id.chkAceptado);
		chkAceptado.setVisibility(View.GONE);		
		
		LinearLayout container = (LinearLayout)findViewById(R.id.linearLayout1);
		hlviews = Utils.getViewsByTag(container, "horizontal_line");
	
		tvTime = (TextView)findViewById(R.id.tvTime);
		etTime = (EditText)findViewById(R.id.etTime);
		
		tvPrice = (TextView)findViewById(R.id.tvPrice);
		tvPrice.setText( String.format(getString(R.string.title_gt_estimate_amount), Utils.getCurrencySymbol(this)) );
		etPrice = (EditText)findViewById(R.id.etPrice);
		
		// Time is bounded to 0.0–999.99 and price to 0.0–99999.99, each also limited in integer
		// and decimal digits.
		Utils.setFilter(etTime, new InputFilterDoubleMinMax(0.0,999.99));
		Utils.setDecimalFilter(etTime, 3, 2);
		
		Utils.setFilter(etPrice, new InputFilterDoubleMinMax(0.0,99999.99));
		Utils.setDecimalFilter(etPrice, Globals.PRICE_INT_DIGITS, Globals.PRICE_DECIMAL_DIGITS);
		
		// Price and time are mutually exclusive: filling one disables the other
		TextWatcher tw_price = new TextWatcher() {	
	        @Override
	        public void afterTextChanged(Editable s) {
	        	if (etPrice.getText() != null && etPrice.getText().length() > 0) {
	        		// The label of the disabled field is greyed and goes back to black when the
	        		// other field is cleared.
	        		tvTime.setTextColor(Color.parseColor("#707070"));
	        		etTime.setEnabled(false);
	        	}
	        	else {
	        		etTime.setEnabled(true);
	        		tvTime.setTextColor(Color.BLACK);
	        	}
	        	// Re-check here because, with prices set, accept depends on these fields having
	        	// text.
	        	checkData();
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }
	        
	       };
	       
	       etPrice.addTextChangedListener(tw_price); 
		
		
			TextWatcher tw_time = new TextWatcher() {	
		        @Override
		        public void afterTextChanged(Editable s) {
		        	if (etTime.getText() != null && etTime.getText().length() > 0) {
		        		tvPrice.setTextColor(Color.parseColor("#707070"));
		        		etPrice.setEnabled(false);
		        	}
		        	else {
		        		etPrice.setEnabled(true);
		        		tvPrice.setTextColor(Color.BLACK);
		        	}
		        	checkData();
		        }
		        
		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        }
		        
		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		        }
		        
		    };
		    
		    etTime.addTextChangedListener(tw_time);
		
		
		setBrandColor();
	}

	private void getBundle() {
		
		Bundle extras = getIntent().getExtras();
		
		// If the extra is missing or not a list, the empty list from the field initializer is
		// kept.
		Serializable obj = extras.getSerializable("equipment");
		if (obj != null && obj instanceof ArrayList<?>) {
			equipment = (ArrayList<CupiEquipment>) obj;
		}
		
		// getInt gives 0 when the key is absent.
		position = extras.getInt("position");
		if (extras.getBoolean("prices")) {
			prices = true;
			llPrices.setVisibility(View.VISIBLE);
		}
		else {
			prices = false;
			llPrices.setVisibility(View.GONE);
		}
		
		// A non-empty description replaces the default title set in getViews.
		if (extras.getString("description") != null && extras.getString("description").length() > 0) {
			tvDialogTitle.setText(extras.getString("description")); 
		}
		
		checkData();
	}
	
	private void setBrandColor() {

		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
		tvDialogTitle.setTextColor(Theme.getTextColor());
		
		btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
		Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());

		for (View view : hlviews) {
			view.setBackgroundColor(Theme.getSecondaryColor());
		}
		
	}

	private void loadEquipment() {

		// Sorting by group, ignoring case, puts items of the same group next to each other, so a
		// header is needed only where the group changes. The sort is stable, so items keep their
		// order within a group. Ungrouped items, whose group is empty, sort first; for example
		// groups "B", "", "a" become "", "a", "B".
		Collections.sort(equipment, new Comparator<CupiEquipment>() {
	        @Override
	        public int compare(CupiEquipment e1, CupiEquipment e2) {
	        	return e1.getGroup().compareToIgnoreCase(e2.getGroup());
	        }
	    });
		
		String current_group = "";
		
		// loadEquipment runs again after every tap, so the old rows are removed and the list is
		// rebuilt.
		if (llTextContainer.getChildCount() > 0) llTextContainer.removeAllViews();
		
		int size = equipment.size();
		for (int i = 0; i < size; i++) {
			CupiEquipment e = equipment.get(i);

			// With sorted groups "", "A", "A", "B", headers go before items 0, 1 and 3. The first
			// item always gets a header, even when its group is empty.
			if (i == 0 || !current_group.equalsIgnoreCase(e.getGroup())) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.layout_gt_title, null);
				TextView tvGTText = ((TextView)v.findViewById(R.id.tvGTText));
				tvGTText.setText( e.getGroupDescription() );
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				e.getGroupDescription();
				current_group = e.getGroup();
				
				
				llTextContainer.addView(v, params);
			}
			// ADD OPTION
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.layout_gt_opcion, null);

			TextView tvOpcion = ((TextView)v.findViewById(R.id.tvOpcion));
			tvOpcion.setText( e.getDescription() );
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			llTextContainer.addView(v, params);
			
			ImageView check_box = (ImageView) v.findViewById(R.id.chkAceptadoOpcion);
			check_box.setVisibility(View.VISIBLE);
			
			// Items in a group are drawn as radio buttons, and ungrouped items as checkboxes.
			if (e.getSelected()) {
				if (e.getGroup().length() > 0) check_box.setImageResource(R.drawable.radio_on);
				else check_box.setImageResource(R.drawable.checkbox_checked);
				Theme.setImageViewEnabled(this, check_box, true);
			}
			else {
				if (e.getGroup().length() > 0) check_box.setImageResource(R.drawable.radio_off);
				else check_box.setImageResource(R.drawable.checkbox);
				Theme.setImageViewEnabled(this, check_box, true);
			}
			
			// The index points into the sorted list. It stays valid because every rebuild sorts
			// the list again and sets new listeners.
			final int pos = i;
			check_box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkOpcion(pos, (ImageView)v);
				}
				
			});
			
		}
        
	}
	
	/**
	 * The theme styling keeps the button's look in step with its enabled state.
	 */
	private void changeOkButtonState(boolean enable) {

			btncorrecto.setEnabled(enable);
			Theme.setImageViewEnabled(this, btncorrecto, enable);
		
	}
	
	/**
	 * The group and selection counts only go to the log. Accept is always enabled unless prices is
	 * set and both estimate fields are empty.
	 */
	private void checkData() {
		
		boolean enable = false;
		ArrayList<String> control_groups = new ArrayList<String>();
		
		String group = "";
		
		int count_selected = 0;
		
		for (int i = 0; i < equipment.size(); i++) {
			CupiEquipment e = equipment.get(i);
			// A group is recorded each time the group changes between neighbouring items, so the
			// count is only distinct if the list is sorted.
			if (e.getGroup().length() > 0 && !group.equalsIgnoreCase(e.getGroup())) {
				group = e.getGroup();
				control_groups.add(e.getGroup());
			}			
		
			if (e.getGroup().length() > 0 && e.getSelected()) {
				count_selected++;
			}
		}
	
		enable = true;
		
		System.out.println("checkEquipment control_groups.size() : " + control_groups.size() + 
				" count_selected : " + count_selected);

		
		if (prices) {
			if (etPrice.getText().toString().length() == 0 && etTime.getText().toString().length() == 0) enable = false;
		}
		
		changeOkButtonState(enable);

	}
	
	private void checkOpcion(int position, ImageView check_box) {

		CupiEquipment e = equipment.get(position);
		// The old state is read before the group is cleared, because clearing would otherwise
		// change it.
		Boolean selected = e.getSelected();
		// For a grouped item, every item in the same group, ignoring case, is cleared first.
		// Tapping a selected radio therefore leaves the whole group empty, and tapping an
		// unselected one makes it the only choice. Ungrouped items toggle on their own.
		if (!e.getGroup().equalsIgnoreCase("")) {
			String current_group = e.getGroup();
			for (int i = 0; i < equipment.size(); i++) {
				if (equipment.get(i).getGroup().equalsIgnoreCase(current_group))
					equipment.get(i).setSelected(false);
			}
		}
		equipment.get(position).setSelected(!selected);
		
		// The list is rebuilt to redraw every icon, and checkData then updates the accept button.
		loadEquipment();
		
		checkData();
		
	}	
	
	/**
	 * Back is ignored, so a result is set only by accept or close.
	 */
	@Override
	public void onBackPressed() {
	}
	
}
