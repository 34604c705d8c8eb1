/*
 * Spinner adapter for plain strings. It shows each string in the report-string row layout for both
 * the closed spinner and its dropdown, inflating only when no view is offered for reuse.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;

public class StringReportAdapter extends ArrayAdapter<String> {

	public StringReportAdapter(Context context) {
		// The layout passed here is not used for rows, since getView and getDropDownView inflate
		// their own.
		super(context, android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_report_string, null);
		}

		String obj = getItem(position);
		
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		// A null string leaves the row's text empty, because TextView shows null text as "".
		tvName.setText(obj);

    	return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_report_string, null);
		}

    	TextView tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setText(getItem(position));
        
        return v;
	}
}
