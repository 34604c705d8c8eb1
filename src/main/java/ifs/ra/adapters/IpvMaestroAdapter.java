/*
 * Renders list rows for IpvMaestro items, reusing each inflated row through a ViewHolder stored in
 * the row's tag. Each row shows the title, and shows a star and a mandatory label when the item
 * has mandatory entries. A row gets a tinted background when its id matches the selected id, and a
 * top bar when its id was registered through setfirstIpvMaestro. Callers set the selected id, the
 * row height and the first ids; getView reads all three each time it binds a row, so a change
 * shows only when rows are bound again.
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
import ifs.ra.obj.IpvMaestro;

import java.util.ArrayList;

public class IpvMaestroAdapter extends ArrayAdapter<IpvMaestro> {

    Activity context;
    /**
     * Written into every row container's height at bind time; until setItemHeight is called it
     * stays 0, which ConstraintLayout reads as a match-constraint height.
     */
    private int _itemheight =0;
    /**
     * Ids whose rows show the top bar; only membership is checked, so adding an id twice changes
     * nothing, and this class never removes ids.
     */
    private ArrayList<Long> id_first_ipv_maestro = new ArrayList<Long>();

    /**
     * Defaults to 0, so no row is highlighted unless an item's id equals 0.
     */
    private long id_selected_maestro;

    private int selectedColor;

    public IpvMaestroAdapter(Activity context) {
        super(context, R.layout.listitem_visual_mae_cl);
        this.context = context;
        // Alpha 50 of 255 gives the brand colour at about 20% opacity for the selected row's
        // background.
        selectedColor = ColorUtils.setAlphaComponent(Theme.getBrandColor(), 50);
    }

    public void setfirstIpvMaestro(long id_first_item_maestro) {
        // Adds to the set of first ids rather than replacing it.
        this.id_first_ipv_maestro.add(id_first_item_maestro);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ViewHolder holder = null;

        // Inflation and view lookups happen only for new rows; a recycled row returns its cached
        // holder from the tag.
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.listitem_visual_mae_cl, null);
            holder = new ViewHolder();
            holder.loadView(item);
            item.setTag(holder);
        } else {
            holder = (ViewHolder) item.getTag();
        }
        IpvMaestro maestro = getItem(position);

        holder.tv1.setText(maestro.getTitulo());
        if (maestro.getHasObligatorios()) {
            holder.imgstar.setVisibility(View.VISIBLE);
            holder.tvObligatorio.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the star's space in the layout, while GONE collapses the label and
            // its text is cleared.
            holder.imgstar.setVisibility(View.INVISIBLE);
            holder.tvObligatorio.setVisibility(View.GONE);
            holder.tvObligatorio.setText("");
        }
        // Both branches must set the background, because a recycled row keeps the colour of the
        // item it showed before; the text colour is the same either way.
        if (maestro.getId().equals(id_selected_maestro)){
            holder.lymaecontainer.setBackgroundColor(selectedColor);
            holder.tvObligatorio.setTextColor(Theme.getSecondaryColor());
        }else {
            holder.lymaecontainer.setBackgroundColor(context.getResources().getColor(R.color.ra_grey_report));
            holder.tvObligatorio.setTextColor(Theme.getSecondaryColor());
        }
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) holder.lymaecontainer.getLayoutParams();

        // The height takes effect only through the setLayoutParams call further down.
        params.height = this._itemheight;

        // Both branches set visibility, so a recycled row never keeps a bar from its previous
        // item.
        if (id_first_ipv_maestro.contains(maestro.getId())){
            holder.vbTop.setVisibility(View.VISIBLE);
        }else {
            holder.vbTop.setVisibility(View.GONE);
        }
        holder.lymaecontainer.setLayoutParams(params);
        return item;
    }


    public long getSelectedIpvMaestro(){
        return id_selected_maestro;
    }
    public void setItemHeight(int _itemheight) {
        this._itemheight = _itemheight;
    }

    public void setSelectedIpvMaestro(long id_selected_ipv_maestro){
        this.id_selected_maestro = id_selected_ipv_maestro;
    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    private class ViewHolder {
        public TextView tv1;
        public TextView tvObligatorio;
        ConstraintLayout lymaecontainer;
        ImageView imgstar;
        View vbTop;

        private void loadView(View V) {
            tv1 = V.findViewById(R.id.tv1);
            tvObligatorio = V.findViewById(R.id.tvObligatorio);
            lymaecontainer = V.findViewById(R.id.lymaecontainer);
            imgstar = V.findViewById(R.id.ivStar);
            vbTop = V.findViewById(R.id.vbTop);
        }
    }
}
