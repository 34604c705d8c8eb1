/*
 * Lists PartBase items for the PartBases activity, showing code, description, price and either
 * stock or units, plus add and stock buttons. getView recycles rows through a ViewHolder tag and
 * picks the _43 layout on screens with aspect ratio at most 1.5. It rebuilds every colour and
 * visibility on each bind, since a recycled row may still hold another item's state. Rows whose
 * item has a positive getWfId() and is not in list_delete are drawn as selected, with both buttons
 * hidden. Taps on text fields go to the ListView as item clicks, while the buttons call into the
 * activity unless setFinalizada(true) was called.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.activities.PartBases;
import ifs.ra.obj.PartBase;

import java.util.ArrayList;

public class PartBaseAdapter extends ArrayAdapter<PartBase>
{
    /**
     * Must be a PartBases activity, because the button handlers cast it to call addPart and
     * getStock.
     */
    Activity context = null;
    /**
     * When true, taps on the add and stock buttons do nothing.
     */
    boolean finalizada = false;
    /**
     * String ids of items that count as unselected even when getWfId() is positive.
     */
    public ArrayList<String> list_delete = new ArrayList<String>();

    public PartBaseAdapter(Activity context)
    {
        super(context, R.layout.listitem_partbase);
        this.context = context;

    }

    private class ViewHolder
    {
        public TextView tvcodigo;
        public TextView tvdescrip;
        public TextView tvprecio;
        public TextView tvunits;
        public ImageView btnAdd;
        public ImageView btnStock;

        public View hlfooter;

        private void loadView(View view)
        {
            tvcodigo = (TextView)view.findViewById(R.id.tvcodigo);
            tvdescrip = (TextView)view.findViewById(R.id.tvdescrip);
            tvprecio = (TextView)view.findViewById(R.id.tvprecio);
            tvunits = (TextView)view.findViewById(R.id.tvunits);
            btnAdd   = (ImageView)view.findViewById(R.id.btnAdd);
            btnStock   = (ImageView)view.findViewById(R.id.btnStock);

            hlfooter = view.findViewById(R.id.hlfooter);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
    	ViewHolder holder = null;
    	View v = view;

        if(v == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_partbase, null);

            // At a ratio of 1.5 or below, the _43 layout replaces the one just inflated, before
            // the holder is built from it.
            double screenAspectRatio = Utils.getScreenAspectRatio(this.context);
            if (screenAspectRatio <= 1.5) {
                v = inflater.inflate(R.layout.listitem_partbase_43, null);
            }

            holder = new ViewHolder();
            holder.loadView(v);

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)v.getTag();
        }

        final ImageView btnAdd = holder.btnAdd;
        final ImageView btnStock = holder.btnStock;
        final View mainView = v;

        PartBase p = getItem(position);

        final Integer pos = position;

        // The secondary theme color with alpha 30 out of 255, a faint tint used for selected rows
        // and applied again when a button is tapped.
        final int selectedColor = ColorUtils.setAlphaComponent(
                Theme.getSecondaryColor(),
                30);
        // Both branches set the background and both buttons' visibility, so a recycled row never
        // keeps a previous item's look.
        if(p.getWfId() > 0 && !exist_delete_tmp(String.valueOf(p.getId()))) {
            v.setBackgroundColor(selectedColor);

            btnAdd.setVisibility(View.INVISIBLE);
            btnStock.setVisibility(View.INVISIBLE);
        }else{
            v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unselected_list_item));

            btnAdd.setVisibility(View.VISIBLE);
            Theme.setImageViewEnabled(getContext(), btnAdd, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));

            //Comprobar si es articulo fisico para mostrar el boton "de stock"
            if(Globals.getvStock()==1 && p.getType() == 1) {
                // The stock button is shown only when Globals.getvStock() is exactly 1 and the
                // item's type is 1.
                btnStock.setVisibility(View.VISIBLE);
                Theme.setImageViewEnabled(getContext(), btnStock, true, Theme.getSecondaryColor(), Color.parseColor("#FFFFFF"));
            }else{
                btnStock.setVisibility(View.INVISIBLE);
            }
        }

        holder.tvcodigo.setText(p.getCode());
        holder.tvdescrip.setText(p.getDescription());
        holder.hlfooter.setBackgroundColor(Theme.getSecondaryColor());

        // Sends the tap to the ListView's item click listener with this row's position and id 0,
        // so tapping the text acts like tapping the row. parent must therefore be a ListView.
        holder.tvcodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, pos, 0);
            }
        });

        holder.tvdescrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, pos, 0);
            }
        });

        holder.btnAdd.setTag(String.valueOf(position));
        holder.btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tints the row at once and disables the stock icon through Theme before the
                // activity handles the add.
                if(!finalizada){
                    mainView.setBackgroundColor(selectedColor);
                    Theme.setImageViewEnabled(getContext(), btnStock, false, Theme.getSecondaryColor(), Theme.getSecondaryColor());
                    ((PartBases)context).addPart(pos);
                }
            }
        });

        holder.btnStock.setTag(String.valueOf(position));
        holder.btnStock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Gives the same immediate tint and stock-icon disabling as the add button, then
                // asks the activity for the stock of the item at pos.
                if(!finalizada) {
                    mainView.setBackgroundColor(selectedColor);
                    Theme.setImageViewEnabled(getContext(), btnStock, false, Theme.getSecondaryColor(), Theme.getSecondaryColor());
                    ((PartBases) context).getStock(pos);
                }
            }
        });

        Double price = p.getPrice();
        holder.tvprecio.setText(Utils.getCurrencyFormat(price, this.context));
        holder.tvprecio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, pos, 0);
            }
        });

        // A null stock shows "-". The field is visible only when Globals.getvStock() is above 0, a
        // looser test than the == 1 used for the stock button.
        if(p.getType() == 1){//Si el articulo es fisico, mostramos la cantidad que hay en el stock
            Double quantityStock = p.getStock();
            String quantityStockFormatted = (quantityStock != null) ? Utils.getDoubleFormatOptionalDecimals(quantityStock) : "-";
            holder.tvunits.setText(quantityStockFormatted);
            holder.tvunits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, pos, 0);
                }
            });

            if(Globals.getvStock()>0) {
                holder.tvunits.setVisibility(View.VISIBLE);
            }else{
                holder.tvunits.setVisibility(View.INVISIBLE);
            }
        }else{//Si es otro tipo, mostramos las unidades
            // Other types show units with three decimals, or "-" when units are null. The field is
            // made visible again to undo any hiding carried over from a recycled row.
            String unitsFormatted = (p.getUnits() != null) ? Utils.getDoubleFormat3Decimals(p.getUnits()) : "-";

            holder.tvunits.setText(unitsFormatted);
            holder.tvunits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, pos, 0);
                }
            });

            holder.tvunits.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * True when id is in list_delete. indexOf matches with String.equals, so ids must be in the
     * same text form as String.valueOf(getId()).
     */
    private boolean exist_delete_tmp(String id){
        if(list_delete.indexOf(id) > -1){
            return true;
        }

        return false;
    }

    public void setFinalizada(boolean i){
        finalizada = i;
    }

    /**
     * Keeps the given list itself, and rows bound afterwards check against it.
     */
    public void setList_delete(ArrayList<String> l){
        list_delete = l;
    }
}
