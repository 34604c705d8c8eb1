/*
 * Shows Brand names in a spinner. The closed spinner uses listitem_simple_nobackground and each
 * dropdown row uses listitem_simple, and both write getBrand() into tvName.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.Brand;

public class BrandAdapter extends ArrayAdapter<Brand> {

    public BrandAdapter(Context context) {
        super(context, R.layout.spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse, so one is inflated without a parent.
        // Otherwise only the text of the reused row is overwritten.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_simple_nobackground, null);
        }

        Brand datum = getItem(position);

        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(datum.getBrand());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_simple, null);
        }

        TextView label = (TextView) convertView.findViewById(R.id.tvName);

        Brand datum = getItem(position);

        label.setText(datum.getBrand());

        return convertView;
    }
}
