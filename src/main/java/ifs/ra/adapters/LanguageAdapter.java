/*
 * Adapts Language objects for a spinner, showing each one's name in two layouts:
 * listitem_simple_nobackground for the closed spinner and listitem_simple for the open drop-down
 * list. Both methods reuse convertView when one is given and inflate otherwise, then look up
 * tvName on every call.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.Language;

public class LanguageAdapter extends ArrayAdapter<Language> {

    public LanguageAdapter(Context context ) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the root layout parameters set in the XML.
            item = inflater.inflate(R.layout.listitem_simple_nobackground, null);
        }
        // A null item at this position would throw when its name is read.
        Language o = getItem(position);
        TextView tv = (TextView) item.findViewById(R.id.tvName);
        tv.setText(o.getName());

        return item;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.listitem_simple, null);

        }
        Language o = getItem(position);
        TextView tv = (TextView) item.findViewById(R.id.tvName);
        tv.setText(o.getName());

        return item;


    }
}
