/*
 * Shows each CustomNotification in a list as a single text line made of its title and its
 * description. Row views are reused through a ViewHolder kept in the view tag, so the TextView is
 * looked up once per inflated row, and its text is set again for every position that row is used
 * for.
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
import ifs.ra.obj.CustomNotification;

// Data Adapter. Populate data in the items.
public class CustomnotificationAdapter extends ArrayAdapter<CustomNotification> {
	
	/**
	 * Kept as the Activity passed in, although getView inflates through getContext().
	 */
	Activity context;
		
	// Constructor.
    public CustomnotificationAdapter(Activity context) {
        super(context, R.layout.listitem_customnotification);
        this.context = context;
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        LayoutInflater inflater;
        
        // Test if the view already exists. (Reuse)
        if( view == null ) {
        	inflater = (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // Inflated without a parent, so the list row takes its layout parameters from the
            // ListView.
            view = inflater.inflate( R.layout.listitem_customnotification, null );
        	
        	holder = new ViewHolder();
        	holder.loadView( view );
        	
        	view.setTag( holder );                
        } else {
            holder = (ViewHolder)view.getTag();            
        }
        
        CustomNotification customnotification = this.getItem( position );
        
                
        // A title "A" with description "B" gives "A - B ", with a trailing space after the
        // description.
        holder.tvCustomnotification	
        	.setText( String.format("%s - %s ", 
  		  		  		customnotification.getTitle(),
  		  		  		customnotification.getDescription()
  		  ));
                
        return view;
    }
                       
    // Clase almacenadora de los elementos de la vista que extrae los
    // objetos (view) tan solo una vez.
    private class ViewHolder {
    	
    	/**
    	 * Set once in loadView and reused for every position this row later shows.
    	 */
    	public TextView tvCustomnotification;        
                
        private void loadView( View view ) {
        	tvCustomnotification = (TextView)view.findViewById( R.id.tvCustomnotification );            
        	        	
        }
	}   
    
}
