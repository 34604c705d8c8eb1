/*
 * Shows a list of Reparation records in ListView rows, inflating ex_listitem_recepciones or, on
 * screens with aspect ratio at most 1.5, its _43 variant. Child views are cached in a ViewHolder
 * kept as the row tag. Each bind writes the item's nor, key tag, plate and VIN, modification date
 * and time, and user name into those views.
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
import ifs.ra.obj.Reparation;

public class OpenReparationsAdapter extends ArrayAdapter<Reparation>
{
    Activity context = null;
    
    public OpenReparationsAdapter(Activity context) 
    {
		super(context, R.layout.ex_listitem_recepciones);
		this.context = context;
	}

    private class ViewHolder
    {
    	TextView tvfecha;
    	TextView tvfechaentrega;
    	TextView tvnumero;
        TextView tvrecepcionista;
        TextView tvkms;

    	private void loadView(View view)
        {
    		tvnumero = (TextView)view.findViewById(R.id.tvnumero);
    		tvfecha = (TextView)view.findViewById(R.id.tvfecha);
    		tvfechaentrega = (TextView)view.findViewById(R.id.tvfechaentrega);
    		tvrecepcionista = (TextView)view.findViewById(R.id.tvrecepcionista);
    		tvkms = (TextView)view.findViewById(R.id.tvkms);
    	}
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
    	ViewHolder holder = null;
    	View v = view;
    	
	    if(v == null)
	    {
	        LayoutInflater inflater =
	            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(R.layout.ex_listitem_recepciones, null);

            // A ratio at or below 1.5 swaps in the _43 layout, and the ViewHolder is built from
            // the final view so its lookups match the layout shown. The cast requires the
            // adapter's context to be an Activity.
            double screenAspectRatio = Utils.getScreenAspectRatio((Activity) getContext());
            if (screenAspectRatio <= 1.5) {
                v = inflater.inflate(R.layout.ex_listitem_recepciones_43, null);
            }
	        holder = new ViewHolder();
	        holder.loadView(v);

	        v.setTag(holder);
	    }
	    else
	    {
	    	holder = (ViewHolder)v.getTag();
	    }

	     Reparation r = getItem(position);

	     holder.tvnumero.setText(r.getNor());
	     holder.tvfecha.setText(r.getKeytag());
	     // The separator appears only when both plate and VIN are non-empty. For example, plate
	     // "P" with an empty VIN yields just "P".
	     String t = (r.getMatricula().getPlate().length() > 0 && r.getMatricula().getVin().length() > 0 ? " / " : "");
         holder.tvfechaentrega.setText(r.getMatricula().getPlate() + t + r.getMatricula().getVin());
         // The date part is formatted with the activity's settings and the time part follows after
         // a space, both from the same modification timestamp.
         holder.tvrecepcionista.setText(Utils.getDateTimeFormat(r.getModified(), context) + " " + Utils.getTimeFormat(r.getModified()));
         holder.tvkms.setText(r.getUsername());

    	 return v;
    }
}
