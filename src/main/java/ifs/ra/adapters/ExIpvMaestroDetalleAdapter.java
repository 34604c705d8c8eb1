/*
 * Binds each checklist detail item to a recycled row that shows its description, a mandatory star,
 * icons for video, media, kits and notes, and three status buttons. Clicks are passed to the host
 * ExActivity, which the constructor casts the context to, and to an ExChecklistFragment. That
 * fragment must be set through setFrg before the first getView, because binding and every status
 * click call it. The status buttons toggle: pressing the button for the current status resets it
 * to 0, and any other press sets that button's value, redraws the row image and saves the status
 * by position through the fragment.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.activities.ExActivity;
import ifs.ra.activities.Vervideos;
import ifs.ra.fragments.ExChecklistFragment;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;

public class ExIpvMaestroDetalleAdapter extends ArrayAdapter<IpvMaestroDetalle> {

    Activity context;
    ExActivity activity;
    ExChecklistFragment frg;
    int type = 0;
    /**
     * Latch for the media icon: the first click sets it and later clicks do nothing. No code in
     * this class clears it, which is why the field is public.
     */
    public Boolean bShowMedia = false;

    /**
     * The context must be an ExActivity, or the cast throws ClassCastException. The layout passed
     * to super is the same one getView inflates itself.
     */
    public ExIpvMaestroDetalleAdapter(Activity context) {
        super(context, R.layout.ex_listitem_visual_cl);
        this.context = context;
        this.activity = (ExActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates once per new row and caches the view lookups in a ViewHolder stored as the tag.
        // Recycled rows read the holder back from the tag instead of searching again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ex_listitem_visual_cl, null);
            holder = new ViewHolder();
            holder.loadView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final copy so the status listeners can redraw this row. Every listener is replaced on
        // each bind, so a recycled row always acts on the item it currently shows.
        final View item_tmp = convertView;

        final IpvMaestroDetalle detalle = getItem(position);

        // An empty video reference hides the icon but keeps its space (INVISIBLE). Otherwise the
        // icon is shown in the theme's disabled style.
        if (detalle.getVideo().equals("")) {
            holder.imgvideo.setVisibility(View.INVISIBLE);
        } else {
            holder.imgvideo.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(context, holder.imgvideo, Boolean.valueOf(false));
        }

        holder.hl.setBackgroundColor(Theme.getSecondaryColor());
        holder.include2.setBackgroundColor(Theme.getSecondaryColor());

        holder.imgvideo.setTag("" + detalle.getId());
        holder.imgvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Resolves the stored video reference to a URL. A URL containing any of the
                    // four substrings opens in an external viewer through ACTION_VIEW. Any other
                    // URL opens Vervideos with the detail id and the video reference as extras. If
                    // an exception is thrown during lookup or launch, the click has no effect.
                    String urlvideo = IpvMaestroDetalleVideo.getUrlVideo(context, detalle.getVideo()).trim();
                    if (urlvideo.contains("youtube") || urlvideo.contains("vimeo") || urlvideo.contains("vehiclevisuals") || urlvideo.contains("animation_link")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlvideo));
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, Vervideos.class);
                        intent.putExtra("ID_DETALLE", detalle.getId());
                        intent.putExtra("ID_VIDEO", detalle.getVideo());
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        });
        holder.ivMedia.setTag("" + detalle.getId());
        holder.ivMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bShowMedia) {
                    bShowMedia = true;
                    // The kits and notes clicks follow the same pattern: they record the row
                    // position in the fragment before asking the activity to show the detail.
                    frg.setPosicionActualLvDetalle(position);
                    activity.showMediaDetail(position, detalle.getId());
                }
            }
        });

        if (!detalle.getHasMedia()) {
            Theme.setImageViewEnabled(context, holder.ivMedia, Boolean.valueOf(false));
        } else {
            Theme.setImageViewEnabled(context, holder.ivMedia, Boolean.valueOf(true));
        }

        // Type 3 external kits get the menu-pricing icon. Every other row restores the drawable
        // captured in loadView, so a recycled row does not keep the menu-pricing image.
        if (detalle.getHasExternal_kits() && detalle.getHasTypeExternal_kits() == 3) {// tiene kits MenuPricing
            holder.imgkits.setImageResource(R.drawable.kits_menu_pricing);
        } else {
            holder.imgkits.setImageDrawable(holder.defaultKitsDrawable);
        }

        // Hidden when the item has neither kind of kit, or when the global mechanic kit privilege
        // is 0. The enabled style below then shows whether any kit of either kind is selected.
        if ((!detalle.getHasKits() && !detalle.getHasExternal_kits()) || Globals.getvMechanicKitPrivilege() == 0) {
            holder.imgkits.setVisibility(View.INVISIBLE);
        } else {
            holder.imgkits.setVisibility(View.VISIBLE);
        }

        if (detalle.getHasSelectedKits() || detalle.getHasSelectedExternal_kits()) {
            Theme.setImageViewEnabled(context, holder.imgkits, Boolean.valueOf(true));
        } else {
            Theme.setImageViewEnabled(context, holder.imgkits, Boolean.valueOf(false));
        }



        holder.imgkits.setTag("" + detalle.getId());
        holder.imgkits.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                frg.setPosicionActualLvDetalle(position);
                // Uses the same type-3 test as the icon choice, so a click goes to the screen that
                // matches the icon shown. showkits receives the id as a string.
                if (detalle.getHasExternal_kits() && detalle.getHasTypeExternal_kits() == 3) {//Menu Pricing
                    activity.showMenuPricingKits(0, detalle.getId());
                } else {
                    activity.showkits(detalle.getId().toString());
                }
            }
        });

        // The notes icon looks enabled only when there are observations. The click listener is
        // attached either way, so a disabled-looking icon still opens showInfoDetalle.
        if (detalle.getObservaciones().equals("")) {
            Theme.setImageViewEnabled(context, holder.imgobser, Boolean.valueOf(false));
        } else {
            Theme.setImageViewEnabled(context, holder.imgobser, Boolean.valueOf(true));
        }

        holder.imgobser.setTag("" + detalle.getId());
        holder.imgobser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                frg.setPosicionActualLvDetalle(position);
                activity.showInfoDetalle(position, detalle.getObservaciones());
            }
        });

        // Both branches set the same description; only the star's visibility differs.
        if (detalle.getObligatorio()) {
            holder.imgstar.setVisibility(View.VISIBLE);
            holder.tvdescrip.setText(detalle.getDescripcion());
        } else {
            holder.imgstar.setVisibility(View.INVISIBLE);
            holder.tvdescrip.setText(detalle.getDescripcion());
        }

        holder.detalle_green.setTag("" + detalle.getId());
        holder.detalle_green.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Example: with status 1, pressing green saves 0. With status 2, pressing green
                // saves 1. Orange and red apply the same rule with values 2 and 3.
                if (detalle.getStatus() == 1) {
                    frg.setImageStatus(item_tmp, (short) 0);
                    frg.saveStatus(position, (short) 0);
                } else {
                    frg.setImageStatus(item_tmp, (short) 1);
                    frg.saveStatus(position, (short) 1);
                }
            }
        });

        holder.detalle_orange.setTag("" + detalle.getId());
        holder.detalle_orange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (detalle.getStatus() == 2) {
                    frg.setImageStatus(item_tmp, (short) 0);
                    frg.saveStatus(position, (short) 0);
                } else {
                    frg.setImageStatus(item_tmp, (short) 2);
                    frg.saveStatus(position, (short) 2);
                }
            }
        });

        holder.detalle_red.setTag("" + detalle.getId());
        holder.detalle_red.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (detalle.getStatus() == 3) {
                    frg.setImageStatus(item_tmp, (short) 0);
                    frg.saveStatus(position, (short) 0);
                } else {
                    frg.setImageStatus(item_tmp, (short) 3);
                    frg.saveStatus(position, (short) 3);
                }
            }
        });

        // Applies the item's current status image on every bind, so a recycled row never shows the
        // previous item's status.
        frg.setImageStatus(convertView, detalle.getStatus());

        // Type 1 items show only green and red, and GONE collapses the orange slot. Both branches
        // set all three buttons, so a recycled row is fully reset.
        if (detalle.getType() == 1) {
            holder.detalle_green.setVisibility(View.VISIBLE);
            holder.detalle_orange.setVisibility(View.GONE);
            holder.detalle_red.setVisibility(View.VISIBLE);
        } else {
            holder.detalle_green.setVisibility(View.VISIBLE);
            holder.detalle_orange.setVisibility(View.VISIBLE);
            holder.detalle_red.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public ExChecklistFragment getFrg() {
        return this.frg;
    }

    public int getType() {
        return type;
    }

    public void setFrg(ExChecklistFragment frg) {
        this.frg = frg;
    }

    public void setType(int type) {
        this.type = type;
    }

    private class ViewHolder {
        public TextView tvdescrip;
        public ImageView detalle_green;
        public ImageView detalle_orange;
        public ImageView detalle_red;
        public ImageView imgvideo;
        public ImageView imgkits;
        public Drawable defaultKitsDrawable;
        public ImageView imgobser;
        public ImageView imgstar;
        public ImageView ivMedia;
        public View hl;
        public View include2;


        private void loadView(View view) {
            imgvideo = (ImageView) view.findViewById(R.id.imgvideo);
            imgkits = (ImageView) view.findViewById(R.id.imgkits);
            // Captures the layout's original kits drawable before any bind replaces it. This is
            // the image restored for rows that are not menu-pricing kits.
            defaultKitsDrawable = imgkits.getDrawable();
            imgobser = (ImageView) view.findViewById(R.id.imgobser);
            imgstar = view.findViewById(R.id.ivStar);
            tvdescrip = (TextView) view.findViewById(R.id.tvdescrip);
            detalle_green = (ImageView) view.findViewById(R.id.detalle_green);
            detalle_orange = (ImageView) view.findViewById(R.id.detalle_orange);
            detalle_red = (ImageView) view.findViewById(R.id.detalle_red);
            ivMedia = (ImageView) view.findViewById(R.id.ivMedia);
            hl = view.findViewById(R.id.hl);
            include2 = view.findViewById(R.id.include2);
        }
    }
}
