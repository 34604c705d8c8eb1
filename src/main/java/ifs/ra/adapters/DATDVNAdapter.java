/*
 * Renders each DATDVN as a list row with code, description, a price field and a spinner of its
 * actions, using the same row layouts and action adapter as the Cupi list. Row views are reused
 * through a ViewHolder kept in the tag. Taps on the text fields are forwarded to the parent
 * ListView as item clicks. Choosing a different action stores its code in the DATDVN, sets units
 * to 1 or 0, flags it modified and asks the hosting DATIbericaDvns to update that position. With
 * finalizada set, rows are drawn read-only.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.DATIbericaDvns;
import ifs.ra.obj.CupiAction;
import ifs.ra.obj.DATDVN;

public class DATDVNAdapter extends ArrayAdapter<DATDVN>  {
	/**
	 * An Activity is needed for the aspect-ratio check, the color resource and the cast to
	 * DATIbericaDvns.
	 */
	Activity context;		
		
    /**
     * True makes getView disable the spinner and attach no click or selection listeners.
     */
    boolean finalizada = false;   
    
       
    public DATDVNAdapter(Activity context) {
        // Shares the Cupi row layout; the resource given here is only the ArrayAdapter default,
        // since getView inflates by itself.
        super(context, R.layout.listitem_cupies);
        this.context = context;
    }
     
    
    @Override
    public View getView( int position, View convertView, final ViewGroup parent ) {
    	View view = convertView;
        ViewHolder holder;
        LayoutInflater inflater;
        
        // Test if the view already exists. (Reuse)
        if( view == null ) {
        	inflater = (LayoutInflater) this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        	view = inflater.inflate( R.layout.listitem_cupies, null );
        	// For a screen ratio of 1.5 or less, such as 1.33, the listitem_cupies_43 layout
        	// replaces the first inflation.
        	if(Utils.getScreenAspectRatio(context) <= 1.5)
        		view = inflater.inflate( R.layout.listitem_cupies_43, null );
            
        	holder = new ViewHolder();
        	holder.loadView( view );
        	
        	view.setTag( holder );                
        } else {
            holder = (ViewHolder)view.getTag();            
        }
        
        final DATDVN dvn = this.getItem( position );
        // Final copy of the position for the listeners to capture.
        final Integer pos = position;
        
        // Colors are reset on each bind because recycled rows keep the previous item's look;
        // positive units mean the item is selected.
        if(dvn.getUnits() > 0) {
        	view.setBackgroundColor(Theme.getBrandColor());
        	holder.tvcodigo.setTextColor(Color.parseColor("#FFFFFF"));
        	holder.tvdescrip.setTextColor(Color.parseColor("#FFFFFF"));
        	holder.tvprecio.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
        	view.setBackgroundColor(context.getResources().getColor(R.color.unselected_list_item));        	
        	holder.tvcodigo.setTextColor(Color.parseColor("#000000"));
        	holder.tvdescrip.setTextColor(Color.parseColor("#000000"));
        	holder.tvprecio.setTextColor(Color.parseColor("#000000"));
        }        

        holder.tvcodigo.setText(dvn.getCode());
        holder.tvdescrip.setText(dvn.getDescription());
        holder.hlfooter.setBackgroundColor(Theme.getBrandColor());
        
        
        final TextView tvcodigo = holder.tvcodigo;
        final TextView tvdescrip = holder.tvdescrip;
        final TextView tvprecio = holder.tvprecio;
        
        if(!finalizada) {        	        	        
	        // Forwards the tap to the ListView as an item click for this position with id 0;
	        // parent must be a ListView for the cast to work.
	        holder.tvcodigo.setOnClickListener(new View.OnClickListener() {
	        	
	        	public void onClick(View view) {
	        		((ListView) parent).performItemClick(view, pos, 0);	        		
				}
	        });
	        holder.tvdescrip.setOnClickListener(new View.OnClickListener() {
	        	
	        	public void onClick(View view) {	        		
	        		((ListView) parent).performItemClick(view, pos, 0);	        		
				}
	        });
        }
        
        // An amount appears only when both price and units are positive; else the field is cleared
        // so a recycled row shows no old value.
        if(dvn.getPrice() > 0 && dvn.getUnits() > 0) {
	        holder.tvprecio.setText(Utils.getCurrencyFormat(dvn.getPrice(), context));
        } else {
        	holder.tvprecio.setText("");
        }
        holder.tvprecio.setOnClickListener(new View.OnClickListener() {	        	
        	public void onClick(View view) {
        		((ListView) parent).performItemClick(view, pos, 0);	        		
			}
        });
        
        // Built anew for every bind and filled with this item's actions in order.
        CupiActionAdapter cupiactionAdapter = new CupiActionAdapter(this.context);
        cupiactionAdapter.setNotifyOnChange(true);
        cupiactionAdapter.clear();
        
        for(int j = 0; j < dvn.getActions().size(); j++) {
        	cupiactionAdapter.add(dvn.getActions().get(j));
        }
        cupiactionAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        
        // The old listener is dropped before the new adapter and selection are set, so the DATDVN
        // the recycled row showed before is not changed by them.
        holder.spAction.setOnItemSelectedListener(null);
        holder.spAction.setAdapter(cupiactionAdapter);
        
        holder.spAction.setEnabled(!finalizada);
        
        if(dvn.getAction() != "") {
        	// Ends on the last action whose code equals the stored one, or 0 if none does; codes
        	// "", "A" with action "A" give 1.
        	int selactionpos = 0;
	        for(int w = 0; w < dvn.getActions().size(); w++) {
	        	if(dvn.getActions().get(w).getCode().equals(dvn.getAction())) {
	        		selactionpos = w;
	        	}
	        }
	        
	        holder.spAction.setSelection(selactionpos);
        }                
        
        if(!finalizada) {
	        final View main_view = view;
	        holder.spAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> spinner, View view, int positionInList, long rowId) {
					if(dvn.getActions().size() > 0) {
						// The spinner reports its first selection too; comparing codes
						// case-insensitively means only an actual change updates units and
						// notifies the host.
						boolean chng = !dvn.getAction().equalsIgnoreCase(dvn.getActions().get(positionInList).getCode());
						dvn.setAction(dvn.getActions().get(positionInList).getCode());
						int tmp = 0;
						// An empty action code means no action: units go to 0 and the row goes
						// back to the unselected color; any other code sets units to 1 and the
						// brand color.
						if(dvn.getActions().get(positionInList).getCode().length() > 0) {
							main_view.setBackgroundColor(Theme.getBrandColor());
				        	tvcodigo.setTextColor(Color.parseColor("#FFFFFF"));
				        	tvdescrip.setTextColor(Color.parseColor("#FFFFFF"));
				        	tvprecio.setTextColor(Color.parseColor("#FFFFFF"));
				        	tmp = 1;
						} else {
							main_view.setBackgroundColor(context.getResources().getColor(R.color.unselected_list_item));
				        	tvcodigo.setTextColor(Color.parseColor("#000000"));
				        	tvdescrip.setTextColor(Color.parseColor("#000000"));
				        	tvprecio.setTextColor(Color.parseColor("#000000"));
						}
						// The host must be a DATIbericaDvns or this cast throws.
						if(chng) {
							dvn.setUnits(tmp);
							dvn.setModified(true);
							((DATIbericaDvns) context).updateData(pos);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapter) {
					
				}
	        });        	        
        }

        

        // Hidden, yet the field still keeps its place in the row.
        holder.tvprecio.setVisibility(View.INVISIBLE);
        
        return view;
    }
           
    
    /**
     * Takes effect for rows bound from then on, so the list has to be redrawn afterwards.
     */
    public void setFinalizada(boolean fin) {
    	this.finalizada = fin;
    }
    
    
    /**
     * Caches the row's child views once per inflated row so rebinding avoids findViewById.
     */
    private class ViewHolder {
    	
    	public TextView tvcodigo;
    	public TextView tvdescrip;
    	public TextView tvprecio;
    	public View hlfooter;
    	public Spinner spAction;
        
        private void loadView( View view ) {
        	tvcodigo = (TextView)view.findViewById( R.id.tvcodigo );
        	tvdescrip = (TextView)view.findViewById( R.id.tvdescrip );
        	tvprecio = (TextView)view.findViewById( R.id.tvprecio );
        	hlfooter = view.findViewById( R.id.hlfooter );
        	spAction = (Spinner)view.findViewById( R.id.spAction );
        }
        
    }
}
