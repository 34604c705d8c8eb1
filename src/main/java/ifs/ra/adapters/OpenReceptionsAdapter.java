/*
 * Binds each Recepcion in the adapter's list to a row of listitem_open_receptions_cl for a
 * ListView. getView inflates a row only when no recycled view is passed. It caches the row's child
 * views in a ViewHolder stored as the view tag, then fills the texts from the item at the given
 * position. Brand and model, and plate and VIN, are joined with " - " only when both halves are
 * non-empty. The row's divider takes a Theme color chosen by a Globals setting.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.obj.Recepcion;

public class OpenReceptionsAdapter extends ArrayAdapter<Recepcion> {
    /**
     * Activity passed to Globals when the divider color is chosen on each bind.
     */
    Activity      context = null;

    public OpenReceptionsAdapter(Activity context) {
        super(context, R.layout.listitem_open_receptions_cl);
        this.context = context;
    }

    /**
     * Child views of one row, looked up once per inflation so that recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        public TextView tvNumero;
        public TextView tvNor;
        public TextView tvDate;
        public TextView tvVehicle;
        public TextView tvClient;
        public TextView tvAdvisor;
        public TextView platevin;
        public View hl1;

        private void loadView(View view) {
            tvNumero = (TextView)view.findViewById(R.id.tvNumero);
            tvNor = (TextView)view.findViewById(R.id.tvNor);
            tvDate = (TextView)view.findViewById(R.id.tvDate);
            tvVehicle = (TextView)view.findViewById(R.id.tvVehicle);
            tvClient = (TextView)view.findViewById(R.id.tvClient);
            tvAdvisor = (TextView)view.findViewById(R.id.tvAdvisor);
            platevin = (TextView)view.findViewById(R.id.platevin);
            hl1 = view.findViewById(R.id.hl1);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        View v = view;

        // A recycled view is assumed to come from this adapter and so to carry a ViewHolder tag.
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_open_receptions_cl, null);

            holder = new ViewHolder();
            holder.loadView(v);

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

        Recepcion r = getItem(position);
        holder.tvNumero.setText(r.getNumero());
        holder.tvNor.setText(r.getNor());
        holder.tvDate.setText(r.getModified());
        String concat = "";
        // compareTo("") != 0 tests for a non-empty string. For example, brand "B" with an empty
        // model shows just "B", with no dangling separator. A null brand or model would throw
        // here.
        if((r.getBrand().compareTo("") != 0) && (r.getModel().compareTo("") != 0)) {
            concat = " - ";
        }
        holder.tvVehicle.setText(
            r.getBrand()
            + concat
            + r.getModel());
        holder.tvClient.setText(r.getClient());
        holder.tvAdvisor.setText(r.getRecepcionista());
        concat = "";
        if((r.getMatricula().compareTo("") != 0) && (r.getVin().compareTo("") != 0)) {
            concat = " - ";
        }
        holder.platevin.setText(
                r.getMatricula()
                + concat
                + r.getVin());

        // Uses the secondary theme color when the user has a secondary color stored, otherwise the
        // brand color.
        if(!Globals.getvUserSecondaryColor(context).isEmpty()){
            holder.hl1.setBackgroundColor(Theme.getSecondaryColor());
        }else{
            holder.hl1.setBackgroundColor(Theme.getBrandColor());
        }

        return v;
    }
}
