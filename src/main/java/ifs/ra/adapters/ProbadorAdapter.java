/*
 * Spinner adapter listing User entries by getnombre(), inflating listitem_tipo_averia for both the
 * selected view and the dropdown rows when no recycled view is given.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.User;

public class ProbadorAdapter extends ArrayAdapter<User>
{
	public ProbadorAdapter(Context context)
	{
		super(context, android.R.layout.simple_spinner_dropdown_item);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		View v = view;
		
		if(v == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.listitem_tipo_averia, null);
		}
	
		User u = getItem(position);
		
		// With no ViewHolder, tvName is looked up on every call, and a recycled view must have the
		// same layout.
		TextView tvAveria = (TextView)v.findViewById(R.id.tvName);
		tvAveria.setText(u.getnombre());
		
		return v;
	}
	
	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) 
	{		
		View v = view;
		
    	if(v == null) 
    	{
    		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	     v = inflater.inflate(R.layout.listitem_tipo_averia, null);
    	}
    	 
    	// The dropdown shows the same text as getView, so the open list and the selected value
    	// match.
    	TextView tvName = (TextView)v.findViewById(R.id.tvName);
		
		User a = getItem(position);
		
		tvName.setText(a.getnombre());
			
		return v;
	}
}
