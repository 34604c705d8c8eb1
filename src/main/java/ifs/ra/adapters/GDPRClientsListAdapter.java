/*
 * Fills recycled client rows with VAT number, client type, first name, surname, phone, mobile and
 * mail. Globals.isGb() changes two things. First, the VAT field is hidden once, when a row's views
 * are looked up. Second, the surname shows only the last name instead of the last name and second
 * last name joined by a space. The footer line takes the theme's secondary colour at inflation and
 * again on every bind.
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
import ifs.ra.obj.Client;

public class GDPRClientsListAdapter extends ArrayAdapter<Client> {

    Activity context;

    public GDPRClientsListAdapter(Activity context) {
        super(context, R.layout.listitem_gdpr_clients_list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated once and their views cached in a ViewHolder kept as the tag.
        // Recycled rows reuse that holder.
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.listitem_gdpr_clients_list, null);
            holder = new ViewHolder();
            holder.loadView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Client client = getItem(position);
        holder.tvVatNumber.setText(client.getVat_number());
        holder.tvClientType.setText(client.dms_client_type);
        holder.tvName.setText(client.getFirstname());

        // Outside GB the two surnames are joined with a single space. In GB only the first surname
        // is shown.
        if (Globals.isGb()) {
            holder.tvSurname.setText(client.getLastname());
        }else{
            holder.tvSurname.setText(client.getLastname()+" "+client.getSecondlastname());

        }

        holder.tvPhone.setText(client.getTelephone());
        holder.tvMobile.setText(client.getMobile());
        holder.tvMail.setText(client.getMail());

        // Repeated on each bind so a recycled row picks up the current secondary colour, not just
        // the one present at inflation.
        holder.hlfooter.setBackgroundColor(Theme.getSecondaryColor());

        return convertView;
    }

    private class ViewHolder {
        public TextView tvVatNumber;
        public TextView tvClientType;
        public TextView tvName;
        public TextView tvSurname;
        public TextView tvPhone;
        public TextView tvMobile;
        public TextView tvMail;
        View hlfooter;

        private void loadView(View view) {
            tvVatNumber = (TextView) view.findViewById(R.id.tvVatNumber);
            tvClientType = (TextView) view.findViewById(R.id.tvClientType);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvSurname = (TextView) view.findViewById(R.id.tvSurname);
            tvPhone = (TextView) view.findViewById(R.id.tvPhone);
            tvMobile = (TextView) view.findViewById(R.id.tvMobile);
            tvMail = (TextView) view.findViewById(R.id.tvMail);

            hlfooter = view.findViewById(R.id.hlFooter);
            hlfooter.setBackgroundColor(Theme.getSecondaryColor());

            // Set only when a row is first inflated and never reset in getView. Rows therefore
            // reflect the value isGb() had when they were created.
            if(Globals.isGb()){
                tvVatNumber.setVisibility(View.GONE);
            }

        }

    }
}
