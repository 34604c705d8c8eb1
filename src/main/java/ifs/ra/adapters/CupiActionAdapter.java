/*
 * Shows CupiAction descriptions in a spinner, using listitem_tipo_averia for the closed view and
 * for the dropdown rows. The closed view adds horizontal padding when Utils.getScreenAspectRatio
 * exceeds 1.5, and the dropdown label is always visible.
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
import ifs.ra.obj.CupiAction;

public class CupiActionAdapter extends ArrayAdapter<CupiAction> {

    public CupiActionAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_tipo_averia, null);
        }

        CupiAction datum = getItem(position);

        TextView label = (TextView) convertView.findViewById(R.id.tvName);

        label.setText(datum.getDescription());
        // getContext() is cast to Activity, so the adapter must be created with an Activity even
        // though the constructor accepts any Context. The padding values are pixels.
        if (Utils.getScreenAspectRatio((Activity)getContext())>1.5){
            label.setPadding(8, 0, 18, 0);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_tipo_averia, null);
        }

        TextView label = (TextView) convertView.findViewById(R.id.tvName);

        CupiAction datum = getItem(position);

        // The label is made VISIBLE on every binding, so unlike AveriaTipoAdapter no entry is
        // hidden, not even one whose id is 0.
        label.setVisibility(View.VISIBLE);
        label.setText(datum.getDescription());


        return convertView;
    }
}
