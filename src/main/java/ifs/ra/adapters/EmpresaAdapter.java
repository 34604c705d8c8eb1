/*
 * Supplies Empresa items to a spinner, showing each one's name in a simple row for both the closed
 * spinner and the drop-down list. Each method picks between a standard and a _43 row layout from
 * the screen's aspect ratio when it has to inflate a new view, and reuses a view passed back to it
 * otherwise.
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
import ifs.ra.obj.Empresa;

// Data Adapter for the spinner. Populate data in the items.
public class EmpresaAdapter extends ArrayAdapter<Empresa> {    

    // Constructor.
    public EmpresaAdapter( Context context ) {
        // Only ArrayAdapter's default resource; both overridden methods inflate their own rows.
        super( context, android.R.layout.simple_spinner_dropdown_item );        
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view = convertView;
        
        // Test if the view already exists. (Reuse)
        if( view == null ) {
        	LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate( R.layout.listitem_simple, null );
            // The context must be an Activity for this cast; at a ratio of 1.5 or less, such as
            // 1.33, the _43 row replaces the first inflation.
            if(Utils.getScreenAspectRatio((Activity) this.getContext()) <= 1.5)
            	view = inflater.inflate( R.layout.listitem_simple_43, null );
        }
        
        // The name is rebound on every call, so a reused view always shows the current item.
        Empresa o = this.getItem( position );
        ((TextView)view.findViewById( R.id.tvName )).setText(o.getNombre());
        
        return view;
    }        
    
    @Override
    public View getDropDownView( int position, View convertView, ViewGroup parent ) {
        View view = convertView;
        Empresa o;
        
        if( view == null ) {
        	LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        	view = inflater.inflate( R.layout.listitem_simple, null );
        	// Same layout rule as getView, so drop-down rows match the closed spinner on the same
        	// screen.
        	if(Utils.getScreenAspectRatio((Activity) this.getContext()) <= 1.5)
            	view = inflater.inflate( R.layout.listitem_simple_43, null );
        }
        
        o = this.getItem( position );
        ((TextView)view.findViewById( R.id.tvName )).setText(o.getNombre());
        
        return view;
    }
}
