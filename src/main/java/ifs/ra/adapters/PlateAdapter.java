/*
 * Shows Vehicle rows with plate, VIN, brand, model and owner name, choosing the _43 row layout
 * when the screen aspect ratio is at most 1.5. Rows are recycled with a ViewHolder tag, and each
 * bind rewrites every field, the client text's trailing icon and the footer color. The owner name
 * is built from the last names, with the first name in front when present. An events icon marks
 * vehicles with a positive schedule id when Globals.getvMP() is 1.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Vehicle;

public class PlateAdapter extends ArrayAdapter<Vehicle>
{
    Activity context = null;

    public PlateAdapter(Activity context)
    {
        super(context, R.layout.listitem_plate);
        this.context = context;
    }

    private class ViewHolder
    {
        public TextView tvPlate;
        public TextView tvVin;
        public TextView tvBrand;
        public TextView tvModel;
        public TextView tvClient;

        public View hlfooter;

        private void loadView(View view)
        {
            tvPlate = (TextView)view.findViewById(R.id.tvPlate);
            tvVin = (TextView)view.findViewById(R.id.tvVin);
            tvBrand = (TextView)view.findViewById(R.id.tvBrand);
            tvModel = (TextView)view.findViewById(R.id.tvModel);
            tvClient = (TextView)view.findViewById(R.id.tvClient);
            hlfooter = view.findViewById(R.id.hlfooter);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        View v = view;

        if(v == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Utils.activeDendity(context);
            double screenAspectRatio = Utils.getScreenAspectRatio(context);
            if (screenAspectRatio <= 1.5) {
                v = inflater.inflate(R.layout.listitem_plate_43, null);
            } else {
                v = inflater.inflate(R.layout.listitem_plate, null);
            }

            holder = new ViewHolder();
            holder.loadView(v);

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)v.getTag();
        }

        Vehicle u = getItem(position);
        holder.tvPlate.setText(u.getPlate());
        holder.tvVin.setText(u.getVin());
        holder.tvBrand.setText(u.getBrand());
        holder.tvModel.setText(u.getModel());
        // The name is last name, space, second last name, with the first name and a space in front
        // only if it is non-null and non-empty. For example, "A", "B", "C" gives "A B C", and an
        // empty first name gives "B C". A null last name would appear as the text "null".
        String client = u.getLastname() + " " +u.getSecondlastname();

        if(u.getFirstname() != null && !u.getFirstname().equalsIgnoreCase("")){
            client = u.getFirstname() + " " + client;
        }

        if (Globals.getvMP()==1 && u.getScheduleId() > 0) {
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.events);
            // The icon is drawn at half its intrinsic width and height, to the right of the client
            // text, with 10 px padding.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
            holder.tvClient.setCompoundDrawables(null, null, drawable, null);
            holder.tvClient.setCompoundDrawablePadding(10);
        } else {
            // Clearing the drawables is needed because a recycled row may still show the icon from
            // another vehicle.
            holder.tvClient.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.tvClient.setText(client);
        holder.hlfooter.setBackgroundColor(Theme.getSecondaryColor());
        return v;
    }
}
