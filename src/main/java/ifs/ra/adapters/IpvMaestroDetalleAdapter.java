/*
 * Binds checklist detail rows for IpvMaestroDetalle items and connects each row's icons to the
 * hosting MainActivity and a ChecklistFragment. Each row shows its description and mandatory star,
 * and it shows or enables the video, media, kits and observation icons from the item's flags.
 * Three status buttons set status 1, 2 or 3, or clear it to 0, through the fragment, but only
 * while the fragment's reception is editable. The constructor casts the Activity to MainActivity,
 * and setFrg must be called before any row is bound, because getView calls frg on every bind. Two
 * adapter-wide flags, bShowMedia and visible_btnElements, stop repeated taps on the media icon and
 * on the combined kits icon.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.MainActivity;
import ifs.ra.activities.Vervideos;
import ifs.ra.fragments.ChecklistFragment;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;

import kotlin.Unit;

public class IpvMaestroDetalleAdapter extends ArrayAdapter<IpvMaestroDetalle> {


    /**
     * Null until setFrg is called; getView uses it for every row.
     */
    ChecklistFragment frg;

    Activity context;

    int type = 0;
    /**
     * Set to true on the first media tap and never reset in this class; until something else sets
     * it back to false, later media taps on any row do nothing.
     */
    public Boolean bShowMedia = false;
    /**
     * Cleared when a combined kits tap schedules the popup, and set back to true 100 ms after the
     * popup is shown, so taps in that window are ignored.
     */
    public boolean visible_btnElements = true;

    MainActivity activity;

    public IpvMaestroDetalleAdapter(Activity context) {
        super(context, R.layout.listitem_visual_cl);
        this.context = context;
        // Throws ClassCastException when the host Activity is not a MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View item = convertView;
        final ViewHolder holder;

        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.ex_listitem_visual_cl, null);
            holder = new ViewHolder();
            holder.loadView(item);
            item.setTag(holder);
        } else {
            holder = (ViewHolder) item.getTag();
        }

        final IpvMaestroDetalle detalle = getItem(pos);


        // An empty string means the item has no video; otherwise the icon is shown and given the
        // disabled look through Theme, but its click listener below is still attached.
        if (detalle.getVideo().equals("")) {
            holder.imgvideo.setVisibility(View.INVISIBLE);
        } else {
            holder.imgvideo.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(context, holder.imgvideo, false);
        }

        holder.hl.setBackgroundColor(Theme.getSecondaryColor());
        holder.include2.setBackgroundColor(Theme.getSecondaryColor());

        holder.imgvideo.setTag(String.valueOf(detalle.getId()));
        // Every bind attaches new listeners, so a recycled row always acts on the item it
        // currently shows; each listener captures detalle and pos rather than reading the tag.
        holder.imgvideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any failure, whether in the URL lookup or because no app can open the link, is
                // swallowed, so the tap does nothing.
                try {

                    String url = (IpvMaestroDetalleVideo.getUrlVideo(context, detalle.getVideo())).trim();

                    // A substring match on any of the four markers sends the URL to an external
                    // viewer through ACTION_VIEW; any other URL opens the Vervideos screen with
                    // the detail id and video id as extras.
                    if (url.contains("youtube") || url.contains("vimeo") || url.contains("vehiclevisuals") || url.contains("animation_link")) { //se verifica que sea un link externo de video
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } else {
                        Intent i = new Intent(context, Vervideos.class);
                        i.putExtra("ID_DETALLE", detalle.getId());
                        i.putExtra("ID_VIDEO", detalle.getVideo());
                        context.startActivity(i);

                    }
                } catch (Exception e) {}

            }
        });


        holder.ivMedia.setTag(String.valueOf(detalle.getId()));
        holder.ivMedia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!bShowMedia) {
                    bShowMedia = true;
                    // The fragment records the row position before the media detail opens.
                    frg.setPosicionActualLvDetalle(pos);
                    activity.showMediaDetail(pos, detalle.getId());
                }
            }
        });

        // The media icon is always visible; only its enabled look follows getHasMedia.
        if (!detalle.getHasMedia()) Theme.setImageViewEnabled(context, holder.ivMedia, false);
        else Theme.setImageViewEnabled(context, holder.ivMedia, true);


        // kit icon depends on the external kit type
        if (detalle.getHasKits() && detalle.getHasExternal_kits()) {
            // Checks run in order: items with both internal and external kits get the tool icon
            // whatever the external type is; otherwise external type 3 gets the menu-pricing icon
            // and type 2 the PPS icon. Anything else, such as internal kits only or an external
            // kit of another type, gets the default kits icon. Example: hasKits true, external
            // true, type 3 gives tool_small.
            holder.imgkits.setImageResource(R.drawable.tool_small);
        } else if (detalle.getHasExternal_kits() && detalle.getHasTypeExternal_kits() == 3) {
            holder.imgkits.setImageResource(R.drawable.kits_menu_pricing);
        } else if (detalle.getHasExternal_kits() && detalle.getHasTypeExternal_kits() == 2) {
            holder.imgkits.setImageResource(R.drawable.kits_pps);
        } else {
            holder.imgkits.setImageResource(R.drawable.checklist_kits);
        }

        // The icon is shown when the item has either kind of kit, and hidden but still taking
        // space otherwise.
        if (detalle.getHasKits() || detalle.getHasExternal_kits())
            holder.imgkits.setVisibility(View.VISIBLE);
        else holder.imgkits.setVisibility(View.INVISIBLE);

        // The enabled look means at least one kit of either kind is selected.
        if (detalle.getHasSelectedKits() || detalle.getHasSelectedExternal_kits())
            Theme.setImageViewEnabled(context, holder.imgkits, true);
        else Theme.setImageViewEnabled(context, holder.imgkits, false);

        holder.imgkits.setTag(String.valueOf(detalle.getId()));
        ViewHolder h = holder;
        holder.imgkits.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // With both kinds of kit, a tap opens a popup to choose between them after a 100
                // ms delay, guarded by visible_btnElements. With one kind, the tap records the
                // position and opens that kind's screen directly, using the same type mapping as
                // the icon.
                if (detalle.getHasKits() && detalle.getHasExternal_kits()) {
                    if (visible_btnElements) {
                        visible_btnElements = false;
                        // The no-argument Handler posts to the looper of the current thread, which
                        // is the UI thread inside a click listener.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                showElementsMenu(h.imgkits, detalle, pos, detalle.getHasKits(), detalle.getHasTypeExternal_kits());
                            }
                        }, 100);
                    }
                } else {

                    frg.setPosicionActualLvDetalle(pos);
                    if (detalle.getHasExternal_kits() && detalle.getHasTypeExternal_kits() == 3) {
                        activity.showMenuPricingKits(0, detalle.getId());
                    } else if (detalle.getHasExternal_kits() && detalle.getHasTypeExternal_kits() == 2) {
                        activity.showPPSKits(0, detalle.getId());

                    } else {
                        // Internal kits receive the id as a string, while the external kit screens
                        // take the id value itself.
                        activity.showkits(detalle.getId().toString());
                    }
                }
            }
        });

        if (detalle.getObservaciones().equals("")) {
            // The disabled look does not remove the listener below, so tapping an empty
            // observation still calls showInfoDetalle.
            Theme.setImageViewEnabled(context, holder.imgobser, false);
        } else Theme.setImageViewEnabled(context, holder.imgobser, true);

        holder.imgobser.setTag(String.valueOf(detalle.getId()));
        holder.imgobser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                frg.setPosicionActualLvDetalle(pos);
                activity.showInfoDetalle(pos, detalle.getObservaciones());
            }
        });

        // Only the star depends on the mandatory flag; the description is set the same way in both
        // branches.
        if (detalle.getObligatorio()) {
            holder.imgstar.setVisibility(View.VISIBLE);
            holder.tvdescrip.setText(detalle.getDescripcion());
        } else {
            holder.imgstar.setVisibility(View.INVISIBLE);
            holder.tvdescrip.setText(detalle.getDescripcion());
        }

        // A final copy of the row view, so the status listeners can pass it to setImageStatus.
        final View item_tmp = item;

        holder.detalle_green.setTag(String.valueOf(detalle.getId()));
        holder.detalle_green.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each status button toggles: if the item already has that button's status, the
                // tap clears it to 0; otherwise it sets that status. Example: with status 2,
                // tapping green gives 1 and tapping orange gives 0. The row image is updated
                // through setImageStatus, and the stored value through saveStatus by position.
                if (frg.getRecepcion().isEditable()) {

                    if (detalle.getStatus() == 1) {
                        frg.setImageStatus(item_tmp, (short) 0);
                        frg.saveStatus(pos, (short) 0);
                    } else {
                        frg.setImageStatus(item_tmp, (short) 1);
                        frg.saveStatus(pos, (short) 1);
                    }
                }

            }
        });

        holder.detalle_orange.setTag(String.valueOf(detalle.getId()));
        holder.detalle_orange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (frg.getRecepcion().isEditable()) {
                    if (detalle.getStatus() == 2) {
                        frg.setImageStatus(item_tmp, (short) 0);
                        frg.saveStatus(pos, (short) 0);
                    } else {
                        frg.setImageStatus(item_tmp, (short) 2);
                        frg.saveStatus(pos, (short) 2);
                    }
                }
            }
        });

        holder.detalle_red.setTag(String.valueOf(detalle.getId()));
        holder.detalle_red.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (frg.getRecepcion().isEditable()) {
                    if (detalle.getStatus() == 3) {
                        frg.setImageStatus(item_tmp, (short) 0);
                        frg.saveStatus(pos, (short) 0);
                    } else {
                        frg.setImageStatus(item_tmp, (short) 3);
                        frg.saveStatus(pos, (short) 3);
                    }
                }
            }
        });

        // Reapplied on every bind, because a recycled row still shows the previous item's status
        // image.
        frg.setImageStatus(item, detalle.getStatus());

        // Type 1 items collapse the orange button, leaving only green and red; every other type
        // shows all three.
        if (detalle.getType() == 1) {
            holder.detalle_green.setVisibility(View.VISIBLE);
            holder.detalle_orange.setVisibility(View.GONE);
            holder.detalle_red.setVisibility(View.VISIBLE);
        } else {
            holder.detalle_green.setVisibility(View.VISIBLE);
            holder.detalle_orange.setVisibility(View.VISIBLE);
            holder.detalle_red.setVisibility(View.VISIBLE);
        }


        return item;
    }

    /**
     * Builds a single-section popup anchored at the end of imgview. It adds a kits entry when
     * HasKits is true, a PPS entry when external_kits is 2 and a menu-pricing entry when it is 3,
     * so any other value leaves only the kits entry. Each entry's callback records the row
     * position before opening its screen. visible_btnElements is set back to true 100 ms after the
     * popup is shown.
     */
    private void showElementsMenu(View imgview, IpvMaestroDetalle ipvMaestroDetalle, int pos, boolean HasKits, int external_kits) {

        MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();

        builder.setDropdownGravity(GravityCompat.END);
        builder.section(sholder -> {
            if (HasKits)
            sholder.item(iholder -> {
                iholder.setLabel(activity.getString(R.string.title_kits));

                // The cast throws ClassCastException if the drawable resource is not a bitmap; the
                // bitmap is scaled with filtering to a square 38 dp in pixels.
                Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.ruedas_kits)).getBitmap(), (int) Utils.convertDpToPixel(38, activity), (int) Utils.convertDpToPixel(38, activity), true);


                Drawable imgKit = new BitmapDrawable(activity.getResources(),bitmap);
                iholder.setIconDrawable(imgKit);
                // The icon is tinted with the secondary colour only when an internal kit is
                // already selected.
                if (ipvMaestroDetalle.getHasSelectedKits()) {
                    iholder.setIconColor(Theme.getSecondaryColor());
                }
                iholder.setCallback(() -> {
                    frg.setPosicionActualLvDetalle(pos);
                            activity.showkits(ipvMaestroDetalle.getId().toString());
                    return null;
                });


                return Unit.INSTANCE;
            });



            if (external_kits == 2) {
                sholder.item(iholder -> {
                    iholder.setLabel(activity.getString(R.string.title_pps_kits));
                    Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.kits_pps)).getBitmap(), (int) Utils.convertDpToPixel(38, activity), (int) Utils.convertDpToPixel(38, activity), true);
                    Drawable imgKitspps = new BitmapDrawable(activity.getResources(),bitmap);
                    iholder.setIconDrawable(imgKitspps);

                    if (ipvMaestroDetalle.getHasSelectedExternal_kits() && ipvMaestroDetalle.getHasTypeExternal_kits() == 2) {
                        iholder.setIconColor(Theme.getSecondaryColor());
                    }
                    iholder.setCallback(() -> {
                        frg.setPosicionActualLvDetalle(pos);
                                activity.showPPSKits(0, ipvMaestroDetalle.getId());
                        return null;
                    });
                    return Unit.INSTANCE;
                });
            }
            if (external_kits == 3) {
                sholder.item(iholder -> {
                    iholder.setLabel(activity.getString(R.string.title_menu_pricing_kits));
                    Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.kits_menu_pricing)).getBitmap(), (int) Utils.convertDpToPixel(38, activity), (int) Utils.convertDpToPixel(38, activity), true);
                    Drawable imgpricing_kits = new BitmapDrawable(activity.getResources(),bitmap);
                    iholder.setIconDrawable(imgpricing_kits);

                    if (ipvMaestroDetalle.getHasSelectedExternal_kits() && ipvMaestroDetalle.getHasTypeExternal_kits()==3) {
                        iholder.setIconColor(Theme.getSecondaryColor());
                    }
                    iholder.setCallback(() -> {
                        frg.setPosicionActualLvDetalle(pos);
                                activity.showMenuPricingKits(0, ipvMaestroDetalle.getId());
                        return null;
                    });
                    return Unit.INSTANCE;
                });
            }


            return Unit.INSTANCE;
        });

        MaterialPopupMenu popupMenu = builder.build();
        popupMenu.show(activity, imgview);
        // Re-enables the combined kits icon 100 ms after the popup appears, ending the window in
        // which repeated taps are ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                visible_btnElements = true;
            }
        }, 100);
    }

    public ChecklistFragment getFrg() {
        return frg;
    }

    public int getType() {
        return type;
    }

    /**
     * Must be called before the list binds any row.
     */
    public void setFrg(ChecklistFragment frg) {
        this.frg = frg;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    private class ViewHolder {

        public ImageView imgvideo, imgobser, imgstar, imgkits;
        public TextView tvdescrip;
        public ImageView detalle_green;
        public ImageView detalle_orange;
        public ImageView detalle_red;
        public ImageView ivMedia;
        public View hl, include2;

        private void loadView(View V) {
            imgvideo = V.findViewById(R.id.imgvideo);
            imgkits = V.findViewById(R.id.imgkits);
            imgobser = V.findViewById(R.id.imgobser);
            imgstar = V.findViewById(R.id.ivStar);
            tvdescrip = V.findViewById(R.id.tvdescrip);
            detalle_green = V.findViewById(R.id.detalle_green);
            detalle_orange = V.findViewById(R.id.detalle_orange);
            detalle_red = V.findViewById(R.id.detalle_red);
            ivMedia = V.findViewById(R.id.ivMedia);
            hl = V.findViewById(R.id.hl);
            include2 = V.findViewById(R.id.include2);

        }

    }

}
