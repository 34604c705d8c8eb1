/*
 * Shows clients in a spinner, each under a text label built by getLabel. The closed view uses
 * listitem_report_string, and the dropdown uses listitem_vehicle_client, or its _43 variant on
 * screens with an aspect ratio of at most 1.5.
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
import ifs.ra.obj.Client;

public class VehicleClientAdapter  extends ArrayAdapter<Client> {
	
	public VehicleClientAdapter(Context context){
		super(context,android.R.layout.simple_spinner_dropdown_item);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null){

			LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listitem_report_string, null);
			
		}
		Client item = getItem(position);
		
		TextView tv = (TextView)view.findViewById(R.id.tvName);
		tv.setText(getLabel(item,getContext()));
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null){

			LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listitem_vehicle_client, null);
			// The cast requires the adapter to be built with an Activity as its context.
			double ratio = Utils.getScreenAspectRatio((Activity)getContext());
			if (ratio <= 1.5) {
				view = inflater.inflate(R.layout.listitem_vehicle_client_43, null);
			}
		}
		
		TextView tv = (TextView)view.findViewById(R.id.tvName);
		tv.setText(getLabel(getItem(position),getContext()));
		return view;
	}
	
	/**
	 * Builds "lastname secondlastname,firstname (mail) (type)", skipping empty parts. For example,
	 * "A", "B", "C" and "m" give "A B,C (m) (type)", and a first name alone gives "C (type)". A
	 * null client yields an empty label. The name and mail getters must return non-null strings,
	 * since isEmpty is called on each, and the type part is always appended.
	 */
	private String getLabel(Client c,Context context){

		String label ="";

		if(c==null)
			return "";

		if(!c.getLastname().isEmpty())
			label += c.getLastname() + " ";

		if(!c.getSecondlastname().isEmpty())
			label += c.getSecondlastname();

		if(!c.getFirstname().isEmpty()){
			if(!label.isEmpty())
				label += ",";

			label += c.getFirstname();
		}

		if(!c.getMail().isEmpty())
			label += " ("+ c.getMail()+")";

		label += " (" +c.getTypeDescription(context) + ")";

		return label;
	}
}
