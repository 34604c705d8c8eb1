/*
 * Shows each Campana as one line of text built from its code, type and name. getView reuses rows
 * through a ViewHolder stored in the row's tag and picks the text format by which of those fields
 * are present.
 */
package ifs.ra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.obj.Campana;

public class CampanaAdapter extends ArrayAdapter<Campana> {

    Activity context;

    public CampanaAdapter(Activity context) {
        super(context, R.layout.listitem_campana);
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
            convertView = vi.inflate(R.layout.listitem_campana, null);
            holder = new ViewHolder();

            holder.loadView(convertView);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Campana campana = getItem(position);

        //Cargamos el codigo
        if (campana.code != null && !campana.code.isEmpty() ){
            //Obtenemos el tipo de campaña
            String type = campana.getType();
            // Types "1" to "5" map to string resources. Any other non-empty type leaves typeString
            // empty, so code X, type 9 and name N give "X -  - N".
            String typeString = "";
            if (type != null && !type.equals("")) {
                switch (campana.getType()){
                    case "1":
                        typeString = context.getString(R.string.campaign_type_1);
                        break;
                    case "2":
                        typeString = context.getString(R.string.campaign_type_2);
                        break;
                    case "3":
                        typeString = context.getString(R.string.campaign_type_3);
                        break;
                    case "4":
                        typeString = context.getString(R.string.campaign_type_4);
                        break;
                    case "5":
                        typeString = context.getString(R.string.campaign_type_5);
                        break;
                }

                // Example: code X, type "2" and name N produce X, then the campaign_type_2 text,
                // then N, joined by " - ".
                holder.tvCampana.setText(String.format("%s - %s - %s", campana.code, typeString, campana.getCampana()));
            }
            else {
                // A code with a null or empty type drops the middle part, giving "X - N".
                holder.tvCampana.setText(String.format("%s - %s", campana.code, campana.getCampana()));
            }

        }
        else {
            // Without a code, only the name is shown, whatever the type.
            holder.tvCampana.setText(String.format("%s", campana.getCampana()));
        }

        return convertView;
    }

    private class ViewHolder {

        public TextView tvCampana;

        private void loadView(View vi) {

            tvCampana = (TextView) vi.findViewById(R.id.tvCampana);

        }
    }
}
