/*
 * Shows ContactMethod names in a spinner. The closed view uses listitem_simple_nobackground and
 * dropdown rows use listitem_simple; both write getName() into tvName and reuse convertView when
 * one is given.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.ContactMethod;

public class ContactMethodAdapter extends ArrayAdapter<ContactMethod> {

    public ContactMethodAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_simple_nobackground, null);
        }

        ContactMethod datum = getItem(position);

        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(datum.getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_simple, null);
        }

        // Only the text is rebound, so a reused row keeps its inflated layout and shows the entry
        // at the new position.
        TextView label = (TextView) convertView.findViewById(R.id.tvName);

        ContactMethod datum = getItem(position);

        label.setText(datum.getName());

        return convertView;
    }
}
