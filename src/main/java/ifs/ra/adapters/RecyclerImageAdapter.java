/*
 * Feeds a RecyclerView with thumbnail rows for a list of Foto items. onCreateViewHolder picks one
 * of two row layouts by screen aspect ratio. onBindViewHolder builds a thumbnail URL from the
 * global host, the validation key and the item's id and source. It then shows a fixed icon for PDF
 * documents and audio, or loads the image with Glide at a density-scaled size, and adds a play
 * overlay for videos and a label for some sources. Row clicks pass through the ViewHolder to the
 * optional ItemClickListener with the adapter position.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Foto;

import java.util.ArrayList;

public class RecyclerImageAdapter extends RecyclerView.Adapter<RecyclerImageAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list reference, so the caller's
     * later edits to it show up here after a notify call.
     */
    private ArrayList<Foto> fotos = new ArrayList<Foto>(); 
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Both this context and the parent's context are cast to Activity, so a non-Activity context
     * throws ClassCastException.
     */
    Context ctx;
    
    /**
     * Only stored and returned by setSource and getSource; binding reads each Foto's own source
     * instead.
     */
    int source = 0;

    // data is passed into the constructor
    public RecyclerImageAdapter(Context context, ArrayList<Foto> fotos) {
        this.mInflater = LayoutInflater.from(context);
        this.ctx = context;
        this.fotos = fotos;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	View view;
        // A ratio up to 1.5, such as 4:3 at about 1.33, uses the 4:3 row layout; a wider screen,
        // such as 16:9 at about 1.78, uses the default one.
        if (Utils.getScreenAspectRatio((Activity)parent.getContext()) <= 1.5){
        	view = mInflater.inflate(R.layout.listitem_image_43, parent, false);
        } else {
        	view = mInflater.inflate(R.layout.listitem_image, parent, false);
        }
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Foto foto = fotos.get(position);
        
        // This 250 goes into the URL as the requested thumbnail width before w is reassigned for
        // display, so the server width stays 250 on every screen.
        int w = 250;
        int h;
        float ratio = Utils.getScreenAspectRatio((Activity)ctx);
        int itemCount = this.getItemCount();
        
        // Tags the view with the photo id as a string, so code holding only the view can tell
        // which photo it shows.
        holder.ivImage.setTag(String.valueOf(foto.getId()));
            
		String url = Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=thumbnail&id=%d&width=%d&validation_key=%s";
		url = String.format(url, foto.getId(), w, Globals.getvValidation_key());
			
		// Only the Action, Checklist and Reception sources add a source parameter; other sources
		// request the thumbnail without one.
		if (foto.getSource() == Globals.MediaSource.Action.Value) {
			url += "&source="+ Globals.MediaSource.Action.Value;
		} else if (foto.getSource() == Globals.MediaSource.Checklist.Value) {
			url += "&source="+ Globals.MediaSource.Checklist.Value;
		} else if (foto.getSource() == Globals.MediaSource.Reception.Value) {
			url += "&source="+ Globals.MediaSource.Reception.Value;
		}
		
		float density = Utils.getDisplayDensity((Activity)ctx);
        // Display size: a ratio up to 1.5 gives 200x150, otherwise w stays 250 and h is 188. A
        // density of 2 doubles these to 400x300 or 500x376, and 1.5 truncates 250x188 to 375x282.
        if (ratio <= 1.5){			
            w = 200;
            h = 150;
        } else {
            h = 188;
        }
        if (density > 1) w = (int) (w * density);
        if (density > 1) h = (int) (h * density);
        
        // Cancels any load still pending on a recycled holder, so an older image cannot land over
        // the icon or image set below.
        Glide.with(ctx).clear(holder.ivImage);
        if (foto != null){
            // Matches ".pdf" anywhere in the file name, not only at its end.
            if (foto.getIsDocument() && foto.getFilename().indexOf(".pdf") != -1){
				holder.ivImage.setVisibility(View.VISIBLE);
				holder.ivImage.setImageResource(R.drawable.pdf);
				Theme.setImageViewEnabled(ctx, holder.ivImage, true);
			}else if (foto.getIsAudio()){
				holder.ivImage.setVisibility(View.VISIBLE);
    			holder.ivImage.setImageResource(R.drawable.micro);
				Theme.setImageViewEnabled(ctx, holder.ivImage, true);
			} else {
				holder.ivImage.setVisibility(View.VISIBLE);
		        // Removes a color filter a recycled view may still carry before a photo is drawn
		        // into it.
		        holder.ivImage.clearColorFilter();

		    	// status 3 images may be served from cache
		    	if (foto.getStatus() != 3) {
			        // Photos whose status is not 3 skip both Glide caches, so every bind fetches
			        // the thumbnail from the server again.
			        Glide.with(ctx)
			        .load(Utils.getImageUrlEncode(url))
			        .override(w, h)
			        .centerCrop()
			        .apply(RequestOptions.skipMemoryCacheOf(true))
			        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
			        .into(holder.ivImage);
		    	} else {
			        Glide.with(ctx)
			        .load(Utils.getImageUrlEncode(url))
			        .override(w, h)
			        .centerCrop()
			        .into(holder.ivImage);
		    	}
			}
        }
        
        // Videos keep their thumbnail and get the play overlay on top; every other item hides it
        // so a recycled row loses it.
        if (foto.getIsVideo()) {
        	holder.ivPlay.setVisibility(View.VISIBLE);
			Theme.setImageViewEnabled(ctx, holder.ivPlay, true);
        } else {
        	holder.ivPlay.setVisibility(View.GONE);
        }
        
        // Only Checklist, Damages and Realspection show the label. Each sets its own text, as a
        // recycled holder still holds the text of the item it showed before.
        if (foto.getSource() == Globals.MediaSource.Checklist.Value) {
        	holder.tvChecklists.setText(R.string.title_checklist);
        	holder.tvChecklists.setVisibility(View.VISIBLE);
        	holder.tvChecklists.setTextColor(Theme.getBrandColor());
        } else if (foto.getSource() == Globals.MediaSource.Damages.Value) {
        	holder.tvChecklists.setText(foto.getTitulo());
        	holder.tvChecklists.setVisibility(View.VISIBLE);
        	holder.tvChecklists.setTextColor(Theme.getBrandColor());
        } else if (foto.getSource() == Globals.MediaSource.Realspection.Value) {
        	holder.tvChecklists.setText("(Realspection)");
        	holder.tvChecklists.setVisibility(View.VISIBLE);
        	holder.tvChecklists.setTextColor(Theme.getBrandColor());
        } else {
        	holder.tvChecklists.setVisibility(View.GONE);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return fotos.size();
    }

    /**
     * Has no bounds check; a position outside the list throws IndexOutOfBoundsException.
     */
    public Foto getItem(int id) {
        return fotos.get(id);
    }
    
    public int getSource() {
		return source;
	}

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView ivImage;
        public ImageView ivPlay;
        public TextView tvChecklists;
        
        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
            tvChecklists = (TextView) itemView.findViewById(R.id.tvChecklists);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and that value is still passed on.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
    
    /**
     * Changes no rows and triggers no rebind.
     */
    public void setSource(int source){
    	this.source = source;
    }   
    
}
