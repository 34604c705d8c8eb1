/*
 * Shows a list of strings, one per row, in the simple checklist layout, inflating a row only when
 * no convert view is supplied for reuse.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;

public class SimpleAdapter extends ArrayAdapter<String> {
	
	public SimpleAdapter(Context context) {
		super(context, R.layout.listitem_simple_checklist);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_simple_checklist, null);
		}

		String obj = getItem(position);
		
		TextView tvSimple = (TextView) v.findViewById(R.id.tvName);
		// Formatting with "%s" shows a null item as the text "null" rather than a blank row.
		String s = "%s";
		tvSimple.setText(String.format(s, obj));
		
    	return v;
	}
}
