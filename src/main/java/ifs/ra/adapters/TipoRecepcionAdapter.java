/*
 * Spinner adapter for plain strings. It uses the same listitem_tipo_averia row layout as
 * SpecialTyreAdapter for both the closed spinner and the dropdown, reusing convert views where
 * offered.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;

public class TipoRecepcionAdapter extends ArrayAdapter<String> {

	public TipoRecepcionAdapter(Context context) {
		// Both view methods are overridden, so this built-in layout never draws a row.
		super(context, android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_tipo_averia, null);
		}

		String obj = getItem(position);
		
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		// A null entry shows as an empty row, because TextView treats null text as "".
		tvName.setText(obj);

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
        tvName.setText(getItem(position));
        
        return v;
	}
}
