/*
 * Lists the parts of a kit, showing each DespieceKit's description on its own row with a leading
 * dash. Inflated rows keep a ViewHolder in their tag, so a reused row skips the view lookup and
 * only has its text replaced, which keeps rebinding cheap while the list scrolls.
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
import ifs.ra.obj.DespieceKit;

// Data Adapter. Populate data in the items.
public class DespieceKitAdapter extends ArrayAdapter<DespieceKit> {
	
	/**
	 * Kept as the Activity given to the constructor; getView itself inflates through getContext().
	 */
	Activity context;
		
	// Constructor.
    public DespieceKitAdapter(Activity context) {
        super(context, R.layout.listitem_despiece_kit);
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
            // Inflated with no parent, so the row gets its layout parameters from the list.
            view = inflater.inflate( R.layout.listitem_despiece_kit, null );
        	
        	holder = new ViewHolder();
        	holder.loadView( view );
        	
        	view.setTag( holder );                
        } else {
            holder = (ViewHolder)view.getTag();            
        }
        
        DespieceKit despieceKit = this.getItem( position );
        
                
        // A description "Filtro" is shown as "- Filtro".
        holder.tvDescripcion	
        	.setText( String.format("- %s", 
  		  		  		despieceKit.getDescripcion()
  		  ));
                
        return view;
    }
                       
    // Clase almacenadora de los elementos de la vista que extrae los
    // objetos (view) tan solo una vez.
    private class ViewHolder {
    	
    	/**
    	 * Found once in loadView and reused while the row view is recycled.
    	 */
    	public TextView tvDescripcion;        
                
        private void loadView( View view ) {
        	tvDescripcion = (TextView)view.findViewById( R.id.tvDescripcion );       
        	        	
        }
	}   
    
}
