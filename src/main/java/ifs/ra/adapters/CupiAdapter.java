/*
 * Renders each Cupi as a list row showing its code, its description, a price field and a spinner
 * of its actions, and lets the user pick an action per row. Row views are reused through a
 * ViewHolder stored in the view tag. Taps on the text fields are passed to the parent ListView as
 * item clicks. Picking a different action writes the action code back into the Cupi, sets its
 * units to 1 or 0, marks it modified and asks the hosting GTEstimate to refresh that position. The
 * finalizada flag, set through setFinalizada, turns rows read-only for every row bound after it
 * changes.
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
import ifs.ra.activities.GTEstimate;
import ifs.ra.obj.Cupi;
import ifs.ra.obj.CupiAction;

public class CupiAdapter extends ArrayAdapter<Cupi> {
	/**
	 * Kept as an Activity because getView needs it for the aspect-ratio check, for resources and
	 * for the cast to GTEstimate when an action changes.
	 */
	Activity context;		
		
    /**
     * When true, getView disables the spinner and skips the click and selection listeners, so the
     * user cannot change any item.
     */
    boolean finalizada = false;   
    
       
    public CupiAdapter(Activity context) {
        // The layout passed here is only ArrayAdapter's default, because getView inflates its own
        // layouts.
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
        	// The first inflation is thrown away when the screen ratio is 1.5 or less; a ratio of
        	// 1.33, for example, switches the row to the listitem_cupies_43 layout.
        	if(Utils.getScreenAspectRatio(context) <= 1.5)
        		view = inflater.inflate( R.layout.listitem_cupies_43, null );
            
        	holder = new ViewHolder();
        	holder.loadView( view );
        	
        	view.setTag( holder );                
        } else {
            // A recycled view already carries its holder, so no findViewById lookups are repeated.
            holder = (ViewHolder)view.getTag();            
        }
        
        final Cupi cupi = this.getItem( position );
        // Copied into a final variable so the anonymous listeners below can capture the row
        // position.
        final Integer pos = position;
        
        // Colors are set on every call because a recycled row keeps whatever colors its previous
        // item had; units above zero mark the item as chosen.
        if(cupi.getUnits() > 0) {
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

        holder.tvcodigo.setText(cupi.getCode());
        holder.tvdescrip.setText(cupi.getDescription());
        holder.hlfooter.setBackgroundColor(Theme.getBrandColor());
        
        
        final TextView tvcodigo = holder.tvcodigo;
        final TextView tvdescrip = holder.tvdescrip;
        final TextView tvprecio = holder.tvprecio;        
        
        if(!finalizada) {        	        	        
	        // Each TextView consumes its own tap, so the click is forwarded as performItemClick
	        // with this position and id 0, letting the ListView's item listener handle it; the
	        // parent must be a ListView or the cast throws.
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
        
        // The amount is formatted only when the item has both a positive price and units;
        // otherwise the field is emptied so a recycled row shows no old amount.
        if(cupi.getPrice() > 0 && cupi.getUnits() > 0) {
	        holder.tvprecio.setText(Utils.getCurrencyFormat(cupi.getPrice(), context));
        } else {
        	holder.tvprecio.setText("");
        }
        holder.tvprecio.setOnClickListener(new View.OnClickListener() {	        	
        	public void onClick(View view) {
        		((ListView) parent).performItemClick(view, pos, 0);	        		
			}
        });
        
        // A fresh action adapter is built on each bind and filled with this item's actions, in
        // list order.
        CupiActionAdapter cupiactionAdapter = new CupiActionAdapter(this.context);
        cupiactionAdapter.setNotifyOnChange(true);
        cupiactionAdapter.clear();
        
        for(int j = 0; j < cupi.getActions().size(); j++) {
        	cupiactionAdapter.add(cupi.getActions().get(j));
        }
        cupiactionAdapter.setDropDownViewResource(R.layout.main_spinner_dropdown_item);
        
        holder.spAction.setAdapter(cupiactionAdapter);
        
        holder.spAction.setEnabled(!finalizada);
        
        if(cupi.getAction() != "") {
        	// The selection is the last index whose code equals the stored action, or 0 when none
        	// matches; with codes "", "R", "S" and action "S" it becomes 2.
        	int selactionpos = 0;
	        for(int w = 0; w < cupi.getActions().size(); w++) {
	        	if(cupi.getActions().get(w).getCode().equals(cupi.getAction())) {
	        		selactionpos = w;
	        	}
	        }
	        
	        holder.spAction.setSelection(selactionpos);
        }                
        
        // Removes any listener left by the item this recycled row showed before, so a finalized
        // row has no listener at all.
        holder.spAction.setOnItemSelectedListener(null);
        if(!finalizada) {
	        final View main_view = view;
	        holder.spAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> spinner, View view, int positionInList, long rowId) {
					if(cupi.getActions().size() > 0) {
						// Spinner also reports its initial selection, so only a real change of
						// code, ignoring case, goes on to update units and notify the host.
						boolean chng = !cupi.getAction().equalsIgnoreCase(cupi.getActions().get(positionInList).getCode());
						cupi.setAction(cupi.getActions().get(positionInList).getCode());
						int tmp = 0;
						// A non-empty code counts as a chosen action: the row turns brand-colored
						// and units become 1; an empty code restores the unselected look and units
						// 0.
						if(cupi.getActions().get(positionInList).getCode().length() > 0) {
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
						// The host activity must be a GTEstimate or this cast throws.
						if(chng) {
							cupi.setUnits(tmp);
							cupi.setModified(true);
							((GTEstimate) context).updateData(pos);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapter) {
					
				}
	        });        	        
        }

        

        // The price field is hidden but still takes its space in the row layout.
        holder.tvprecio.setVisibility(View.INVISIBLE);
        
        return view;
    }
           
    
    /**
     * Only rows bound after this call see the new value, so the list must be redrawn for it to
     * show.
     */
    public void setFinalizada(boolean fin) {
    	this.finalizada = fin;
    }
    
    
    /**
     * Holds the row's child views after one lookup in loadView, and is reused for as long as the
     * row view is recycled.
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
