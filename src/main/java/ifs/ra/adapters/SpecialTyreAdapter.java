/*
 * Spinner adapter for SpecialTyre items. It shows each item's name in the listitem_tipo_averia row
 * layout for the closed spinner and the dropdown alike, reusing a convert view when one is given.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.SpecialTyre;

public class SpecialTyreAdapter extends ArrayAdapter<SpecialTyre> {
	
	public SpecialTyreAdapter(Context context) {
		// Both view methods are overridden, so this built-in dropdown layout never draws a row.
		super(context, android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_tipo_averia, null);
		}

		// A null item here throws NullPointerException on getName; the same holds in
		// getDropDownView.
		SpecialTyre specialTyre = getItem(position);
		
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		tvName.setText(specialTyre.getName());

    	return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_tipo_averia, null);
		}

    	TextView tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setText(getItem(position).getName());
        
        return v;
	}
}
