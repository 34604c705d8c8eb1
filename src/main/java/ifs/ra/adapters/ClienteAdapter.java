/*
 * Fills a client list row with the name, surnames, tax number, phones and email of a Client.
 * getView reuses rows through a ViewHolder in the row's tag. loadView runs only when a row is
 * inflated; it hides the tax number and colours the footer there, so those settings last as long
 * as the row view. Globals.isGb() decides both whether the tax number is hidden and whether the
 * second surname is shown.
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

public class ClienteAdapter extends ArrayAdapter<Client> {

	Activity context;

	public ClienteAdapter(Activity context) {
		super(context, R.layout.listitem_cliente);
		this.context = context;
	}

	/*
	Este metodo se ejecuta cuando creamos las lineas
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.listitem_cliente, null);
			holder = new ViewHolder();

			holder.loadView(convertView);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		Client cliente = getItem(position);

		holder.tvNombre.setText(cliente.getFirstname());

		// When Globals.isGb() is true only the last name is shown. Otherwise the two surnames are
		// joined with a space, so A and B give "A B".
		if (Globals.isGb()) {
			holder.tvApellidos.setText(cliente.getLastname());
		}
		else {
			holder.tvApellidos.setText(cliente.getLastname() + " " + cliente.getSecondlastname());
		}

		// The tax number text is set even when isGb has hidden its view.
		holder.tvNif.setText(cliente.getVat_number());
		holder.tvTelefono.setText(cliente.getTelephone());
		holder.tvMovil.setText(cliente.getMobile());
		holder.tvMail.setText(cliente.getMail());
		
		return convertView;
	}

	private class ViewHolder {

		public TextView tvNombre;
		public TextView tvApellidos;
		public TextView tvNif;
		public TextView tvTelefono;
		public TextView tvMovil;
		public TextView tvMail;

        View hlfooter;

		private void loadView(View vi) {

			tvNombre = (TextView) vi.findViewById(R.id.tvNombre);
			tvApellidos = (TextView) vi.findViewById(R.id.tvApellidos);
			tvNif = (TextView) vi.findViewById(R.id.tvNif);

			// Visibility is set once, at inflation, and bound rows never reset it. This relies on
			// Globals.isGb() not changing while row views are reused.
			if (Globals.isGb()) {
				tvNif.setVisibility(View.GONE);
			}

			tvTelefono = (TextView) vi.findViewById(R.id.tvTelefono);
			tvMovil = (TextView) vi.findViewById(R.id.tvMovil);
			tvMail = (TextView) vi.findViewById(R.id.tvMail);

            hlfooter = vi.findViewById(R.id.hlfooter);
			hlfooter.setBackgroundColor(Theme.getSecondaryColor());
		}
	}
}
