/*
 * Renders AveriaTipo entries in a spinner. It uses listitem_tipo_averia, or
 * listitem_action_type_small when the two-argument constructor gets small as true. Both getView
 * and getDropDownView inflate that layout and write the description into tvName. The closed view
 * adds horizontal padding on wide screens, and the dropdown hides the label of an entry whose id
 * is 0.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.AveriaTipo;

public class AveriaTipoAdapter extends ArrayAdapter<AveriaTipo> {

    private int resource_view = R.layout.listitem_tipo_averia;

    public AveriaTipoAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
    }

    public AveriaTipoAdapter(Context context, boolean small) {
        super(context, android.R.layout.simple_spinner_dropdown_item);

        if (small) {
            resource_view = R.layout.listitem_action_type_small;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(this.resource_view, null);
        }

        AveriaTipo datum = getItem(position);

        TextView label = (TextView) convertView.findViewById(R.id.tvName);

        label.setText(datum.getDescription());
        // getContext() is cast to Activity, so the adapter must be created with an Activity. The
        // padding values are pixels and apply when Utils.getScreenAspectRatio reports more than
        // 1.5.
        if (Utils.getScreenAspectRatio((Activity)getContext())>1.5){
            label.setPadding(8, 0, 18, 0);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(this.resource_view, null);
        }

        TextView label = (TextView) convertView.findViewById(R.id.tvName);

        AveriaTipo datum = getItem(position);

        // An id of 0 collapses the label with GONE, so that entry shows as an empty dropdown row.
        // Other entries reset the label to VISIBLE because a recycled row may have been hidden.
        if (datum.getId() == 0) {
            label.setVisibility(View.GONE);
        } else {

            label.setVisibility(View.VISIBLE);
            label.setText(datum.getDescription());

        }


        return convertView;
    }
}
