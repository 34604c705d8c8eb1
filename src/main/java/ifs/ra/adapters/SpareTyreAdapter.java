/*
 * Spinner adapter for SpareTyre items. It shows each tyre's name in the tyre-brand row layout,
 * both in the closed spinner and in its dropdown list. Dropdown rows also get a white background;
 * closed-spinner rows keep the layout's own background.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.SpareTyre;

public class SpareTyreAdapter extends ArrayAdapter<SpareTyre> {
	private Context context;

	public SpareTyreAdapter(Context context) {
		// The built-in dropdown layout given here is never used for rows, because both view
		// methods are overridden to inflate their own layout.
		super(context, android.R.layout.simple_spinner_dropdown_item);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_tyre_brand, null);
		}

		// A null item at this position throws NullPointerException on getName.
		SpareTyre spareTyre = getItem(position);
		
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		tvName.setText(spareTyre.getName());

    	return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_tyre_brand, null);
		}

    	TextView tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setText(getItem(position).getName());

    	RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rlTyreBrand);
    	// Set on every call, reused rows included, so each dropdown row is white whatever the
    	// layout's default.
    	rl.setBackgroundColor(Color.WHITE);
        
        return v;
	}
}
