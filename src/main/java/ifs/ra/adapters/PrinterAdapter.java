/*
 * Spinner adapter that shows each Printer's name at text size 16, inflating listitem_tipo_averia
 * for both the closed spinner view and the dropdown rows.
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
import ifs.ra.obj.Printer;

public class PrinterAdapter extends ArrayAdapter<Printer> {
    public PrinterAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;

        if(v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_tipo_averia, null);
        }

        Printer a = getItem(position);

        TextView tvAveria = (TextView)v.findViewById(R.id.tvName);
        tvAveria.setText(a.getName());

        // getContext() must be an Activity for this cast. On screens with an aspect ratio above
        // 1.5, the name gets 8 px left and 18 px right padding. Narrower screens keep the layout's
        // padding.
        double screenAspectRatio = Utils.getScreenAspectRatio((Activity)getContext());
        if (screenAspectRatio > 1.5) {
            tvAveria.setPadding(8, 0, 18, 0);
        }

        // setTextSize(float) uses scaled pixels, so 16 follows the user's font scale.
        tvAveria.setTextSize(16);
        return v;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        View v = view;

        if(v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_tipo_averia, null);
        }

        TextView tvName = (TextView)v.findViewById(R.id.tvName);

        Printer printer = getItem(position);
        // Unlike getView, the dropdown row sets no padding, and it forces the name visible.
        tvName.setVisibility(View.VISIBLE);
        tvName.setText(printer.getName());
        tvName.setTextSize(16);
        return v;
    }
}
