/*
 * Supplies CupiCategory items to a spinner, showing each category's description in a
 * listitem_tipo_averia row both in the closed spinner and in its drop-down list. A view that the
 * spinner passes back is reused, and its text is set again on every call, so a recycled row never
 * shows an old description.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.CupiCategory;

// Data Adapter for the spinner. Populate data in the items.
public class CupiCategoryAdapter extends ArrayAdapter<CupiCategory> {    

    // Constructor.
    public CupiCategoryAdapter( Context context ) {
        // The built-in drop-down layout is only ArrayAdapter's default, because both overridden
        // methods inflate listitem_tipo_averia themselves.
        super( context, android.R.layout.simple_spinner_dropdown_item );        
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view = convertView;
        
        // Test if the view already exists. (Reuse)
        if( view == null ) {
        	LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate( R.layout.listitem_tipo_averia, null );
        }
        
        CupiCategory o = this.getItem( position );        
        ((TextView)view.findViewById( R.id.tvName )).setText(o.getDescription());
        
        return view;
    }        
    
    @Override
    public View getDropDownView( int position, View convertView, ViewGroup parent ) {
        View view = convertView;
        CupiCategory o;
        
        if( view == null ) {
        	LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate( R.layout.listitem_tipo_averia, null );
        }
        
        o = this.getItem( position );
        ((TextView)view.findViewById( R.id.tvName )).setText(o.getDescription());
        
        return view;
    }
}
