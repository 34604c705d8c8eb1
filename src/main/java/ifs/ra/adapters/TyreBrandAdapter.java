/*
 * Shows tyre brands in a spinner. Both the closed view and the dropdown inflate
 * listitem_tyre_brand (reusing a recycled view when one is given) and write the brand name into
 * tvName. The resource passed to the constructor is not used by either override.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.TyreBrand;

public class TyreBrandAdapter extends ArrayAdapter<TyreBrand>{

	public TyreBrandAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_dropdown_item);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null){
			LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listitem_tyre_brand, null);
		}
		TyreBrand item = getItem(position);
		TextView tv = (TextView)view.findViewById(R.id.tvName);
		tv.setText(item.getBrand());
		return view;
	}

	/**
	 * Same row as getView, except that the dropdown copy gets a white background on rlTyreBrand;
	 * getView keeps the layout's own background.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null){
			LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listitem_tyre_brand, null);
		}
		TextView tv = (TextView)view.findViewById(R.id.tvName);
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.rlTyreBrand);
		rl.setBackgroundColor(Color.WHITE);
		TyreBrand item = getItem(position);
		tv.setText(item.getBrand());
		return view;
	}
}
