package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;

/**
 * Spinner adapter that shows one text per item: the closed spinner uses the no-background layout
 * and dropdown rows use listitem_simple, so a dropdown resource set by the caller is not used.
 */
abstract class TextSpinnerAdapter<T> extends ArrayAdapter<T> {

    TextSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The text shown for an item.
     */
    abstract String getText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.listitem_simple_nobackground);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.listitem_simple);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        TextView tv = (TextView) item.findViewById(R.id.tvName);
        T o = getItem(position);
        tv.setText(o != null ? getText(o) : "");
        return item;
    }
}
