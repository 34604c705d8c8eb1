/*
 * Lists inspection entries, each showing a title and a mandatory star. The entry whose id matches
 * the selected id gets a translucent brand-colour background, and the others get a grey one. The
 * caller sets the row height through setItemHeight, the highlighted entry through setSelectedIpv
 * and the entry that gets a top bar through setfirstIpv. Until set, the height and first id are 0.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.obj.Ipv;

public class IpvAdapter extends ArrayAdapter<Ipv> {

    Activity context;

    /**
     * Row height applied on every bind. It stays 0 until setItemHeight is called.
     */
    private int _itemheight = 0;
    private long id_selected_ipv;
    private long id_first_ipv = 0;
    private int selectedColor;

    public IpvAdapter(Activity context) {
        super(context, R.layout.listitem_visual_insp_cl);

        // Alpha 50 out of 255 is roughly 20% opacity. It is computed once in the constructor, so a
        // later brand colour change is not picked up.
        selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated once and their views cached in a ViewHolder tag. Recycled rows
        // reuse it.
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_visual_insp_cl, null);
            holder = new ViewHolder();
            holder.loadView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Ipv ipv = getItem(position);

        holder.tv1.setText(ipv.getTitulo());

        if (ipv.getObligatoria())
            holder.imgstar.setVisibility(View.VISIBLE);
        else
            holder.imgstar.setVisibility(View.INVISIBLE);

        // Text colour is the same in both branches; only the container background marks the
        // selection.
        if ((getCount() > position) && ipv != null && ipv.getId().equals(this.id_selected_ipv)) {

            holder.lymaecontainer.setBackgroundColor(selectedColor);
            holder.tv1.setTextColor(Theme.getSecondaryColor());

        } else {

            holder.lymaecontainer.setBackgroundColor(context.getResources().getColor(R.color.ra_grey_report));
            holder.tv1.setTextColor(Theme.getSecondaryColor());

        }

        // The container's layout params must be ConstraintLayout params, or the cast fails. The
        // height is overwritten on every bind and only takes effect once the params are set back
        // below.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.lymaecontainer.getLayoutParams();
        params.height = this._itemheight;

        // Compares against the id given to setfirstIpv. Every row is re-evaluated, so a recycled
        // row drops a top bar it no longer needs.
        if (ipv.getId() == this.id_first_ipv)
            holder.vbTop.setVisibility(View.VISIBLE);
        else
            holder.vbTop.setVisibility(View.GONE);


        holder.lymaecontainer.setLayoutParams(params);

        return convertView;
    }

    private class ViewHolder {

        public TextView tv1;
        ConstraintLayout lymaecontainer;
        ImageView imgstar;
        View vbTop;

        private void loadView(View view) {
            tv1 = (TextView) view.findViewById(R.id.tv1);
            lymaecontainer = view.findViewById(R.id.lymaecontainer);
            imgstar = view.findViewById(R.id.ivStar);
            vbTop = view.findViewById(R.id.vbTop);
        }
    }

    public long getSelectedIpv() {
        return this.id_selected_ipv;
    }

    public void setItemHeight(int itemheight) {
        this._itemheight = itemheight;
    }

    /**
     * Only stores the id. The adapter does not redraw itself, so the highlight moves only when the
     * list next rebinds its rows.
     */
    public void setSelectedIpv(long selectedIpv) {
        this.id_selected_ipv = selectedIpv;
    }

    public void setfirstIpv(long selectedIpv) {
        this.id_first_ipv = selectedIpv;
    }
}
