package ifs.ra.activities;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.RecyclerImageAdapter;
import ifs.ra.obj.Averia;
import ifs.ra.obj.Oferta;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

/**
 * Activity that previews a delivery. The part shown here builds the offers table and adds each
 * offer's amounts to the running totals held in the Double fields.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {

    private ArrayList<Oferta> ofertes = new ArrayList<>();

    /**
     * These are boxed Doubles that loadOfertas adds to with "+" and "+=". They must be non-null
     * before it runs, or the unboxing throws a NullPointerException.
     */
    private Double finalPriceWithTax, finalPriceWithoutTax, vatPrice, preu_final_ofertes, total_wo_discount;
    private int num_ofertas;
    private LinearLayout lofertasTitle;

    private boolean showOfertasDiscount;
    private long subdivision_id;

    /**
     * Fills ofertesLayout with a single header row, one row per offer and a closing totals row.
     * The header and every row must use the same column weights in the same order (2, 4, 2, 1, 1,
     * 2, optional 2 for discount, 2) so the columns line up. A column added to one must be added
     * to the other with the same weight.
     */
    @SuppressLint("SetTextI18n")
    private void loadOfertas(LinearLayout ofertesLayout) {

        // The header is built on the first pass only. An empty offer list therefore adds neither
        // header nor rows.
        boolean show_header = true;
        for (int i = 0; i < ofertes.size(); i++) {
            Oferta ofertaC = ofertes.get(i);
            // num_ofertas is a field and is not reset here. The totals row depends on it being
            // above zero after the loop.
            num_ofertas++;

            if (show_header) {
                show_header = false;

                LinearLayout headerLL = new LinearLayout(this);
                LinearLayout.LayoutParams params;
                headerLL.setOrientation(LinearLayout.HORIZONTAL);

                TextView code = new TextView(this);
                code.setText(getResources().getString(R.string.codigo));
                code.setTextColor(Color.BLACK);
                code.setGravity(Gravity.BOTTOM | Gravity.START);
                Typeface fontText = ResourcesCompat.getFont(this, Theme.getFontType());
                code.setTypeface(fontText, Typeface.BOLD);
                // Header cells are MATCH_PARENT tall with BOTTOM gravity, so labels that wrap to
                // different heights still share a baseline at the bottom of the row.
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(4, 4, 0, 0);
                code.setLayoutParams(params);

                headerLL.addView(code, params);

                TextView description = new TextView(this);
                description.setText(getResources().getString(R.string.descripcion));
                description.setTextColor(Color.BLACK);
                description.setGravity(Gravity.BOTTOM | Gravity.START);
                description.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4);
                // The 18 px left margin matches the description cell in each offer row, which
                // keeps that column aligned.
                params.setMargins(18, 4, 0, 0);
                description.setLayoutParams(params);

                headerLL.addView(description, params);


                TextView sin_cargo = new TextView(this);
                sin_cargo.setText(getResources().getString(R.string.title_sincargo_abr));
                sin_cargo.setTextColor(Color.BLACK);
                sin_cargo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                sin_cargo.setVisibility(View.VISIBLE);
                sin_cargo.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(4, 4, 0, 0);
                sin_cargo.setLayoutParams(params);

                headerLL.addView(sin_cargo, params);

                TextView units = new TextView(this);
                units.setText(getResources().getString(R.string.title_report_units));
                units.setTextColor(Color.BLACK);
                units.setGravity(Gravity.END | Gravity.BOTTOM);
                units.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(4, 4, 0, 0);
                units.setLayoutParams(params);

                headerLL.addView(units, params);

                TextView vat_value = new TextView(this);
                vat_value.setText(getResources().getString(R.string.title_vat_type));
                vat_value.setTextColor(Color.BLACK);
                vat_value.setGravity(Gravity.END | Gravity.BOTTOM);
                vat_value.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(4, 4, 0, 0);
                vat_value.setLayoutParams(params);

                headerLL.addView(vat_value, params);

                TextView price = new TextView(this);
                // The price label is chosen in order: subdivision 5, then subdivisions 18 or 19,
                // then country "AD". The country is compared upper-cased and is checked only when
                // no subdivision rule matched.
                if (subdivision_id == 5L)
                    price.setText(getResources().getString(R.string.price_IGIC));
                else if ((subdivision_id == 18L) || (subdivision_id == 19L))
                    price.setText(getResources().getString(R.string.price_IPSI));
                else if (Globals.getvCountry().toUpperCase().equals("AD"))
                    price.setText(getResources().getString(R.string.price_IGI));
                else
                    price.setText(getResources().getString(R.string.precio));
                price.setTextColor(Color.BLACK);
                price.setGravity(Gravity.END | Gravity.BOTTOM);
                price.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                params.setMargins(4, 4, 0, 0);
                price.setLayoutParams(params);

                headerLL.addView(price, params);

                // The discount column is added here and in each row under the same flag, so the
                // column count stays equal.
                if (showOfertasDiscount) {
                    TextView descuento = new TextView(this);
                    descuento.setText(getResources().getString(R.string.title_descuento));
                    descuento.setTextColor(Color.BLACK);
                    descuento.setGravity(Gravity.END | Gravity.BOTTOM);
                    descuento.setTypeface(fontText, Typeface.BOLD);
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    params.setMargins(4, 4, 0, 0);
                    descuento.setLayoutParams(params);

                    headerLL.addView(descuento, params);
                }

                TextView final_price = new TextView(this);
                final_price.setText(getResources().getString(R.string.title_report_final_price));
                final_price.setTextColor(Color.BLACK);
                final_price.setGravity(Gravity.END | Gravity.BOTTOM);
                final_price.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(4, 4, 0, 0);
                final_price.setLayoutParams(params);

                headerLL.addView(final_price, params);

                ofertesLayout.addView(headerLL, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout ll_oferta = new LinearLayout(this);
            LinearLayout.LayoutParams params;
            ll_oferta.setOrientation(LinearLayout.HORIZONTAL);

            TextView code = new TextView(this);
            code.setText(String.format("%s", ofertaC.getcodigo()));
            code.setTextColor(Color.BLACK);
            code.setGravity(Gravity.START);
            Typeface fontText = ResourcesCompat.getFont(this, Theme.getFontType());
            code.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            code.setLayoutParams(params);

            ll_oferta.addView(code, params);

            String descripcio = String.format("%s", ofertaC.getDescripcionC());
            TextView description = new TextView(this);
            description.setText(descripcio);
            description.setTextColor(Color.BLACK);
            description.setGravity(Gravity.START);
            description.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            params.setMargins(18, 4, 0, 0);
            description.setLayoutParams(params);

            ll_oferta.addView(description, params);

            String tipo = Averia.getTipoAveria(Globals.getvActionTypes(this), ofertaC.getTipoAveria());
            // Exact, case-sensitive match on the type text. Only these two types get the checked
            // box in the free-of-charge column.
            if ((tipo.compareTo("Garantía") == 0) || (tipo.compareTo("Nota interna") == 0)) {
                ImageView sin_cargo = new ImageView(this);
                // The height is 24 raw pixels, not dp, so the icon's size changes with screen
                // density.
                params = new LinearLayout.LayoutParams(0, 24, 2);
                params.setMargins(4, 4, 0, 0);
                sin_cargo.setImageResource(R.drawable.checkbox_checked);
                sin_cargo.setLayoutParams(params);

                ll_oferta.addView(sin_cargo, params);
            } else {
                TextView sin_cargo = new TextView(this);
                sin_cargo.setText("");
                sin_cargo.setTextColor(Color.BLACK);
                sin_cargo.setGravity(Gravity.END);
                sin_cargo.setTypeface(fontText, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                params.setMargins(4, 4, 0, 0);
                sin_cargo.setLayoutParams(params);

                ll_oferta.addView(sin_cargo, params);
            }

            String units = String.format("%s", String.valueOf(ofertaC.getUnidades()));
            TextView units_txt = new TextView(this);
            units_txt.setText(units);
            units_txt.setTextColor(Color.BLACK);
            units_txt.setGravity(Gravity.END | Gravity.BOTTOM);
            units_txt.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 0, 0);
            units_txt.setLayoutParams(params);

            ll_oferta.addView(units_txt, params);


            String vat_value_string = String.format("%s", ofertaC.vat_value);
            TextView vat_value = new TextView(this);
            vat_value.setText(vat_value_string + "%");
            vat_value.setTextColor(Color.BLACK);
            vat_value.setGravity(Gravity.END | Gravity.BOTTOM);
            vat_value.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 0, 0);
            vat_value.setLayoutParams(params);

            ll_oferta.addView(vat_value, params);

            // A non-positive offer price falls back to the list price. For example, getPvpOferta 0
            // with getPvp 10 shows 10 before tax.
            double price = ofertaC.getPvpOferta(); // Si tiene oferta le aplicamos descuento
            if (price <= 0) price = ofertaC.getPvp();

            String price3 = Utils.getCurrencyFormat(Utils.getTaxPrice(price, ofertaC.vat_value), this);

            TextView price_txt = new TextView(this);
            price_txt.setText(price3);
            price_txt.setTextColor(Color.BLACK);
            price_txt.setGravity(Gravity.END | Gravity.BOTTOM);
            price_txt.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            price_txt.setLayoutParams(params);

            ll_oferta.addView(price_txt, params);

            if (showOfertasDiscount) {
                TextView descuento_txt = new TextView(this);
                descuento_txt.setText(ofertaC.getDescuento() + "%");
                descuento_txt.setTextColor(Color.BLACK);
                descuento_txt.setGravity(Gravity.END | Gravity.BOTTOM);
                descuento_txt.setTypeface(fontText);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                params.setMargins(4, 4, 0, 0);
                descuento_txt.setLayoutParams(params);

                ll_oferta.addView(descuento_txt, params);
            }

            // This uses getPvpOferta directly, without the fallback to getPvp above, so an offer
            // with price 0 adds nothing to this total.
            total_wo_discount = total_wo_discount + Utils.getTaxPrice((double) (ofertaC.getUnidades() * ofertaC.getPvpOferta()), ofertaC.vat_value);
            double finalPrice = ofertaC.getImporteFinal();
            // finalPriceWithTax and preu_final_ofertes receive the same amount here. Only
            // preu_final_ofertes is shown in this table's totals row.
            finalPriceWithTax = finalPriceWithTax + Utils.getTaxPrice(finalPrice, ofertaC.vat_value);
            preu_final_ofertes = preu_final_ofertes + Utils.getTaxPrice(finalPrice, ofertaC.vat_value);
            // VAT is taken from the untaxed final amount. For example, finalPrice 50 at vat_value
            // 21 adds 10.5 here and 50 to finalPriceWithoutTax.
            vatPrice += (finalPrice / 100.0) * ofertaC.vat_value;
            finalPriceWithoutTax = finalPriceWithoutTax + finalPrice;

            String final_price_item = Utils.getCurrencyFormat(Utils.getTaxPrice(finalPrice, ofertaC.vat_value), this);
            TextView final_price_item_txt = new TextView(this);
            final_price_item_txt.setText(final_price_item);
            final_price_item_txt.setTextColor(Color.BLACK);
            final_price_item_txt.setGravity(Gravity.END | Gravity.BOTTOM);
            final_price_item_txt.setTypeface(fontText);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            final_price_item_txt.setLayoutParams(params);

            ll_oferta.addView(final_price_item_txt, params);

            ofertesLayout.addView(ll_oferta, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
        // The section title shows only when at least one offer was counted, and is hidden
        // otherwise.
        if (num_ofertas > 0) {
            lofertasTitle.setVisibility(View.VISIBLE);

            LinearLayout ll_total_oferta = new LinearLayout(this);
            LinearLayout.LayoutParams params2;
            ll_total_oferta.setOrientation(LinearLayout.HORIZONTAL);
            ll_total_oferta.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            ll_total_oferta.setGravity(Gravity.RIGHT);

            TextView total = new TextView(this);
            total.setText(getString(R.string.title_total_ofertas).toUpperCase() + ":");
            total.setTextColor(Color.BLACK);
            total.setTextSize(16);
            total.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            total.setGravity(Gravity.END | Gravity.BOTTOM);
            Typeface fontText = ResourcesCompat.getFont(this, Theme.getFontType());
            total.setTypeface(fontText);
            params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, 0, 0);
            total.setLayoutParams(params2);

            ll_total_oferta.addView(total, params2);

            // The totals row formats the sum already gathered from getTaxPrice per row, passed
            // through the one-argument getTaxPrice.
            String totalFinal = Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final_ofertes), this);

            TextView price = new TextView(this);
            price.setText(totalFinal);
            price.setTextColor(Color.BLACK);
            price.setTextSize(16);
            price.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            price.setGravity(Gravity.END | Gravity.BOTTOM);
            price.setTypeface(fontText, Typeface.BOLD);
            // A fixed 200 dp converted to pixels gives the total its own width. For example, at
            // density 2.0 it becomes 400 px.
            int title_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            params2 = new LinearLayout.LayoutParams(title_size, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, 0, 0);
            price.setLayoutParams(params2);

            ll_total_oferta.addView(price, params2);

            LinearLayout.LayoutParams ll_total_ofertaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_total_ofertaLayoutParams.setMargins(0, 0, 0, 0);
            ll_total_oferta.setLayoutParams(ll_total_ofertaLayoutParams);

            ofertesLayout.addView(ll_total_oferta, ll_total_ofertaLayoutParams);
        } else {
            lofertasTitle.setVisibility(View.GONE);
        }
    }

}
