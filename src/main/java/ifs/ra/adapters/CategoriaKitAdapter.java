/*
 * Renders CategoriaKit descriptions in a spinner, using listitem_tipo_averia for the closed view
 * and for the dropdown rows. In the dropdown, when the constructor's flag is true, a description
 * that does not start with a hyphen is wrapped in bold via HtmlCompat. Every dropdown row's text
 * size is set from the EditTextSize dimension.
 */
package ifs.ra.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import ifs.ra.R;
import ifs.ra.obj.CategoriaKit;

public class CategoriaKitAdapter extends ArrayAdapter<CategoriaKit> {
    private Context ctx;
    private boolean isMainCategoryBold;

    public CategoriaKitAdapter(Context context, boolean isMainCategoryBold) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        this.ctx = context;
        this.isMainCategoryBold = isMainCategoryBold;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_tipo_averia, null);
        }

        CategoriaKit datum = getItem(position);

        TextView label = (TextView) convertView.findViewById(R.id.tvName);

        label.setText(datum.getDescription());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_tipo_averia, null);
        }

        TextView label = (TextView) convertView.findViewById(R.id.tvName);

        CategoriaKit datum = getItem(position);

        label.setText(datum.getDescription());

        // The check reads the text just set, so it tests the description itself. Because setText
        // runs first, a recycled row loses any earlier bold.
        if (!label.getText().toString().startsWith("-") && isMainCategoryBold){
            label.setText(HtmlCompat.fromHtml("<b>"+label.getText().toString()+"</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        // getDimension returns pixels, hence COMPLEX_UNIT_PX. The default unit would scale the
        // value a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,ctx.getResources().getDimension(R.dimen.EditTextSize));

        return convertView;
    }
}
