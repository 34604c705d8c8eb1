/*
 * Shows photo, video and audio thumbnails in a grid of four per row. For each item it builds a
 * GetImage URL on the host from the item id, width 250, the validation key and, for Action or
 * Checklist media, a source parameter. A video or audio item whose key AmazonHelper reports gets a
 * progress bar. Other audio gets a tinted microphone icon. Everything else is loaded through
 * Picasso, resized and centre-cropped. A screen aspect ratio of at most 1.5 selects the tablet
 * layout and a smaller target size. Cell separators are placed from the item's one-based position.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.amazon.AmazonHelper;
import ifs.ra.obj.Foto;

public class ImageAdapter extends ArrayAdapter<Foto> {
    Context ctx;
    /**
     * Stored through setSource. getView instead uses each item's own source when building the URL.
     */
    int source = 0;
    int column;

    public ImageAdapter(Context ctx) {
        super(ctx, R.layout.listitem_foto);
        this.ctx = ctx;

        column = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Boolean tablet = false;
        double aspectRatio = 1.0;

        // An aspect ratio of 1.5 or less counts as a tablet. ctx must be an Activity, or the cast
        // fails.
        aspectRatio = Utils.getScreenAspectRatio((Activity) ctx);
        if (aspectRatio <= 1.5) {
            tablet = true;
        }

        // The layout is chosen only when a row is first inflated, and a recycled row keeps it.
        // There is no holder, so the view lookups below run on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (tablet) {
                convertView = inflater.inflate(
                        R.layout.listitem_foto_43, null);
            } else {
                convertView = inflater.inflate(
                        R.layout.listitem_foto, null);
            }
        }

        String url = "";
        Foto foto = getItem(position);
        int photos = getCount();
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

        ivImage.setTag("" + foto.getId());
        // The width in the URL is always 250, whatever the display size. The resize below sets the
        // on-screen size.
        url = String.format(Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=fotos&id=%d&width=%d&validation_key=%s",
                foto.getId(), 250, Globals.getvValidation_key());

        if (foto.getSource() == Globals.MediaSource.Action.Value) {
            url += "&source=" + Globals.MediaSource.Action.Value;
        } else if (foto.getSource() == Globals.MediaSource.Checklist.Value) {
            url += "&source=" + Globals.MediaSource.Checklist.Value;
        }

        // Example: at density 2 the phone size 250x188 becomes 500x376 and the tablet size 200x150
        // becomes 400x300. Densities of 1 or less keep the base size. The int cast truncates, so
        // 1.5 × 188 gives 282.
        float dpiFactor = Utils.getDisplayDensity((Activity) ctx);
        int width = 250, height = 188;

        if (tablet) {
            width = 200;
            height = 150;
        }

        if (dpiFactor > 1) {
            width = (int) (width * dpiFactor);
            height = (int) (height * dpiFactor);
        }

        // The checks run in order: video with a stored key, then audio with a stored key, then any
        // other audio, then the image load.
        if ((foto != null) && (foto.getIsVideo()) && AmazonHelper.hasKey(foto.getKeyname())) {
            progressBar.setVisibility(View.VISIBLE);
            ivImage.setVisibility(View.INVISIBLE);
        } else if ((foto != null) && (foto.getIsAudio()) && AmazonHelper.hasKey(foto.getKeyname())) {
            progressBar.setVisibility(View.VISIBLE);
            ivImage.setVisibility(View.INVISIBLE);
        } else if ((foto != null) && (foto.getIsAudio())) {
            ivImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Cancels any pending Picasso load for this recycled view, so an earlier request
            // cannot replace the microphone icon.
            Picasso.with(ctx).cancelRequest(ivImage);
            Drawable micro = ctx.getResources().getDrawable(R.drawable.micro);
            micro.setColorFilter(Theme.getBrandColor(), PorterDuff.Mode.SRC_IN);
            ivImage.setImageDrawable(micro);
        } else {
            ivImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            Picasso.with(ctx).load(Utils.getImageUrlEncode(url)).resize(width, height).centerCrop().into(ivImage);
        }

        View vlImage = convertView.findViewById(R.id.vlImage);
        View hlImage = convertView.findViewById(R.id.hlImage);

        // From here on, position is one-based.
        position++;

        // Example with 6 photos: items 4 and 6 get no vertical separator, because 4 ends a row and
        // 6 is the last item. Items 1 to 3 and 5 show one in the brand colour.
        if (position % 4 == 0 || (position == photos)) {
            vlImage.setVisibility(View.INVISIBLE);
        } else {
            vlImage.setVisibility(View.VISIBLE);
            vlImage.setBackgroundColor(Theme.getBrandColor());
        }

        // position is one-based here: the first row holds items 1 to 4
        if (position <= 4) {
            hlImage.setVisibility(View.INVISIBLE);
        } else {
            hlImage.setVisibility(View.VISIBLE);
            hlImage.setBackgroundColor(Theme.getBrandColor());
        }

        ImageView ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
        // The play overlay appears only for video items.
        if(foto.getIsVideo()){
            ivPlay.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(ctx, ivPlay, Boolean.valueOf(true));
        }else{
            ivPlay.setVisibility(View.GONE);
        }

        TextView tvChecklists = (TextView) convertView.findViewById(R.id.tvChecklists);
        // The title is shown only when it is non-empty and does not contain the local media
        // folder's path string.
        if(!foto.getTitulo().isEmpty() && !foto.getTitulo().contains(Utils.GetMediaFolder(ctx).toString()) ) {
            tvChecklists.setText(foto.getTitulo());
            tvChecklists.setVisibility(View.VISIBLE);
            tvChecklists.setTextColor(Theme.getBrandColor());
        }else{
            tvChecklists.setVisibility(View.GONE);
        }

        return convertView;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int value) {
        this.source = value;
    }

}
