package ifs.ra.activities;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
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
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

/**
 * Screen that previews a delivery and, in loadKits, builds the kit table and running totals by
 * hand into the lkits container.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate, RecyclerImageAdapter.ItemClickListener, DownloaderListener {

    private LinearLayout lkits, lkitsTitle;
    private ArrayList<KitTipo> kits = new ArrayList<>();
    private ArrayList<KitManual> kitsManuals = new ArrayList<>();
    private Double finalPriceWithTax;
    private Double finalPriceWithoutTax;
    private Double vatPrice;
    private Double preu_final_kits;
    private Double total_wo_discount;

    private int layout;
    private boolean showKitsDiscount;
    private long IdMarca;
    private long subdivision_id;

    /**
     * Appends header, kit rows and a total row to lkits and adds each kit into the price
     * accumulators. Nothing here clears the views or the sums, so a second call repeats every row
     * and counts every kit twice. The Double accumulators must be non-null before this runs,
     * because += unboxes them.
     */
    private void loadKits() {
        // Only the kits list decides whether the title shows; manual kits alone leave it hidden.
        if (kits.size()>0){
            lkitsTitle.setVisibility(View.VISIBLE);
        } else {
            lkitsTitle.setVisibility(View.GONE);
        }

        // Starts at 0 so the first kit always gets a category header, unless its tipo is 0. A
        // header is emitted whenever tipo differs from the previous kit's, so kits must arrive
        // grouped by tipo or the same header repeats.
        int categoria = 0;
        for (int i = 0; i < kits.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            KitTipo r = kits.get(i);
            if (categoria != r.getTipo()) {
                TextView tv_category = new TextView(this);
                // Tipos 1, 2, 3, 5, 7, 8 and 9 have their own titles; any other value falls
                // through to the inspection title.
                String category_name = r.getTipo()==1 ?  getResources().getString(R.string.title_kits_genericos) :
                        r.getTipo()==2 ?  getResources().getString(R.string.title_kits_chapapintura) :
                                r.getTipo()==3 ?  getResources().getString(R.string.title_report_kits_ruedas) :
                                        r.getTipo()==5 ?  getResources().getString(R.string.title_report_tyres) :
                                                r.getTipo()==7 ?  getResources().getString(R.string.title_report_gtestimate) :
                                                        r.getTipo()==8 ?  getResources().getString(R.string.title_report_dat) :
                                                                r.getTipo()==9 ?  getResources().getString(R.string.title_taxes) :
                                                                        getResources().getString(R.string.title_kits_insepeccion);
                categoria = r.getTipo();
                tv_category.setText(category_name);
                tv_category.setTextColor(Color.BLACK);
                tv_category.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tv_category.setPadding(5, 5, 5, 5);
                Typeface typefaceTitle = ResourcesCompat.getFont(this, Theme.getFontType());
                tv_category.setTypeface(typefaceTitle, Typeface.BOLD);

                LinearLayout.LayoutParams params_cat = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params_cat.setMargins(0, 10, 0, 0);
                tv_category.setLayoutParams(params_cat);
                lkits.addView(tv_category, params_cat);

                View lineView = new View(this);
                lineView.setBackgroundColor( getResources().getColor(R.color.ra_darkgrey_report) );

                ViewGroup.LayoutParams mParamsLine = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 1);

                lkits.addView(lineView, mParamsLine);

                LinearLayout json_assist_row = new LinearLayout(this);
                json_assist_row.setOrientation(LinearLayout.HORIZONTAL);

                TextView cod = new TextView(this);
                cod.setText(getResources().getString(R.string.codigo));
                cod.setTextColor(Color.BLACK);
                cod.setTypeface(null, Typeface.BOLD);
                cod.setGravity(Gravity.START | Gravity.BOTTOM);
                cod.setTypeface(typefaceTitle, Typeface.BOLD);
                // Header cells fill the row height and sit at the bottom, so labels that wrap to
                // two lines still line up on their last line. The weights used here (2, 4, 2, 1,
                // 1, 2, optional 2, 2) must match the weights of the data cells below, or the
                // columns drift apart.
                LinearLayout.LayoutParams mParamsCod = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,2);
                mParamsCod.setMargins(4,4,0,0);
                cod.setLayoutParams(mParamsCod);
                json_assist_row.addView(cod, mParamsCod);

                TextView desc = new TextView(this);
                desc.setText(getResources().getString(R.string.descripcion));
                desc.setTextColor(Color.BLACK);
                desc.setGravity(Gravity.START | Gravity.BOTTOM);
                desc.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsDesc = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,4);
                mParamsDesc.setMargins(18,4,0,0);
                desc.setLayoutParams(mParamsDesc);
                json_assist_row.addView(desc, mParamsDesc);

                /* Imputación */
                TextView imputation = new TextView(this);
                // Category 9 keeps the column but blanks its label, so the widths still match the
                // other categories.
                if (categoria!=9)
                    imputation.setText(getResources().getString(R.string.title_imputation));
                else
                    imputation.setText("");
                imputation.setTextColor(Color.BLACK);
                imputation.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                imputation.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsImputation = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,2);
                mParamsImputation.setMargins(4,4,0,0);
                imputation.setLayoutParams(mParamsImputation);
                json_assist_row.addView(imputation, mParamsImputation);

                /* Unidades */
                TextView units = new TextView(this);
                if (categoria==9)
                    units.setText("");
                else
                    units.setText(getResources().getString(R.string.title_report_units));
                units.setTextColor(Color.BLACK);
                units.setGravity(Gravity.END | Gravity.BOTTOM);
                units.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsUnits = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,1);
                mParamsUnits.setMargins(4,4,0,0);
                units.setLayoutParams(mParamsUnits);
                json_assist_row.addView(units, mParamsUnits);

                /* VAT PERCENTAGE */
                TextView vat_percentage = new TextView(this);
                if (categoria==9)
                    vat_percentage.setText("");
                else
                    vat_percentage.setText(getResources().getString(R.string.title_vat_type));
                vat_percentage.setTextColor(Color.BLACK);
                vat_percentage.setGravity(Gravity.END | Gravity.BOTTOM);
                vat_percentage.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsPercentageVat = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,1);
                mParamsPercentageVat.setMargins(4,4,0,0);
                vat_percentage.setLayoutParams(mParamsPercentageVat);
                json_assist_row.addView(vat_percentage, mParamsPercentageVat);


                /* Precio */
                TextView prec = new TextView(this);
                // The if/else-if chain below is the body of this else, so it only runs when
                // categoria is not 9. The subdivision checks come before the country check.
                if (categoria==9)
                    prec.setText("");
                else
                // canarias <- IGIC
                    if (subdivision_id==5L) {
                        prec.setText(getResources().getString(R.string.price_IGIC));
                    }

                // ceuta y melilla <- IPSI
                    else if (subdivision_id == 18L || subdivision_id == 19L) {
                        prec.setText(getResources().getString(R.string.price_IPSI));
                    }

                // andorra <- IGI
                    else if (Globals.getvCountry().toUpperCase().equals("AD")) {
                        prec.setText(getResources().getString(R.string.price_IGI));
                    } else {
                        prec.setText(getResources().getString(R.string.precio));
                    }
                prec.setTextColor(Color.BLACK);
                prec.setGravity(Gravity.END | Gravity.BOTTOM);
                prec.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsPrec = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,2);
                mParamsPrec.setMargins(4,4,0,0);
                prec.setLayoutParams(mParamsPrec);
                json_assist_row.addView(prec, mParamsPrec);

                /* Descuento si lo hay */
                if (showKitsDiscount) {
                    TextView discount = new TextView(this);
                    discount.setText(getResources().getString(R.string.title_descuento));
                    discount.setTextColor(Color.BLACK);
                    discount.setGravity(Gravity.END | Gravity.BOTTOM);
                    discount.setTypeface(typefaceTitle, Typeface.BOLD);
                    LinearLayout.LayoutParams mParamsDiscount = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 2);
                    mParamsDiscount.setMargins(4, 4, 0, 0);
                    discount.setLayoutParams(mParamsDiscount);
                    json_assist_row.addView(discount, mParamsDiscount);
                }

                /* Importe final */
                TextView final_price = new TextView(this);
                final_price.setText(getResources().getString(R.string.title_report_final_price));
                final_price.setTextColor(Color.BLACK);
                final_price.setGravity(Gravity.END | Gravity.BOTTOM);
                final_price.setTypeface(typefaceTitle, Typeface.BOLD);
                LinearLayout.LayoutParams mParamsFinalPrice = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT,2);
                mParamsFinalPrice.setMargins(4,4,0,0);
                final_price.setLayoutParams(mParamsFinalPrice);
                json_assist_row.addView(final_price, mParamsFinalPrice);

                lkits.addView(json_assist_row, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            TextView cod = new TextView(this);
            // The code can carry HTML; it is passed through fixHtmlLines and then rendered, not
            // shown as raw text.
            cod.setText(Html.fromHtml(Utils.fixHtmlLines(r.getCodigo())));
            cod.setTextColor(Color.BLACK);
            cod.setGravity(Gravity.START);
            Typeface typefaceRow = ResourcesCompat.getFont(this, Theme.getFontType());
            cod.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsCod = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,2);
            mParamsCod.setMargins(4,4,0,0);
            cod.setLayoutParams(mParamsCod);
            row.addView(cod, mParamsCod);

            TextView desc = new TextView(this);
            String originalTextDesc = r.getDescorta();
            // Only the text before the first "<br/>" is kept. getDescorta() must not be null here,
            // while the large description may be.
            if (originalTextDesc.contains("<br/>"))
                originalTextDesc = originalTextDesc.substring(0,originalTextDesc.indexOf("<br/>"));
            String originalTextDesc2 = r.getLargeDescription();
            if (originalTextDesc2!=null && originalTextDesc2.contains("<br/>"))
                originalTextDesc2 = originalTextDesc2.substring(0,originalTextDesc2.indexOf("<br/>"));
            // The large description goes on a second line only when it is non-empty and IdMarca is
            // 66.
            if (originalTextDesc2 != null && !originalTextDesc2.isEmpty() && IdMarca == 66L)
                desc.setText(originalTextDesc+"\n"+originalTextDesc2);
            else
                desc.setText(originalTextDesc);
            desc.setTextColor(Color.BLACK);
            desc.setGravity(Gravity.START);
            desc.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsDesc = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,4);
            mParamsDesc.setMargins(18,4,0,0);
            desc.setLayoutParams(mParamsDesc);
            row.addView(desc, mParamsDesc);


                // The match is exact and case-sensitive against these two labels. The image cell
                // is fixed at 24 px high, while the text cell in the other branch fills the row
                // height.
                String claim = Averia.getTipoAveria(Globals.getvActionTypes(DeliveryPreview.this), r.getTipoAveria());
                if (claim.compareTo("Garantía") == 0 || claim.compareTo("Nota interna") == 0) {
                    ImageView imputationImage = new ImageView(this);
                    LinearLayout.LayoutParams mParamsImputation = new LinearLayout.LayoutParams(0,
                            24, 2);
                    mParamsImputation.setMargins(4, 4, 0, 0);
                    imputationImage.setImageResource(R.drawable.checkbox_checked);
                    imputationImage.setLayoutParams(mParamsImputation);
                    row.addView(imputationImage, mParamsImputation);
                } else {
                    TextView imputationImage = new TextView(this);
                    imputationImage.setText("");
                    imputationImage.setTextColor(Color.BLACK);
                    imputationImage.setGravity(Gravity.END);
                    imputationImage.setTypeface(typefaceRow);
                    LinearLayout.LayoutParams mParamsImputation = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT,2);
                    mParamsImputation.setMargins(4,4,0,0);
                    imputationImage.setLayoutParams(mParamsImputation);
                    row.addView(imputationImage, mParamsImputation);
                }

                /******************* UNITS *********************/
            int unit_number = r.getUnidades();
            String unidades = String.format("%s",String.valueOf(unit_number) );
            TextView units = new TextView(this);
            // categoria holds this kit's tipo at this point, since the header step updates it
            // whenever tipo changes.
            if (categoria==9)
                units.setText("");
            else
                units.setText(unidades);
            units.setTextColor(Color.BLACK);
            units.setGravity(Gravity.END | Gravity.BOTTOM);
            units.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsUnits = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,1);
            mParamsUnits.setMargins(4,4,0,0);
            units.setLayoutParams(mParamsUnits);
            row.addView(units, mParamsUnits);

            /******************* VAT PERCENTAGE *********************/
            String vat = String.format("%s",""+r.vat_value);
            TextView vat_row = new TextView(this);
            if (categoria==9)
                vat_row.setText("");
            else
                vat_row.setText(vat+"%");
            vat_row.setTextColor(Color.BLACK);
            vat_row.setGravity(Gravity.END | Gravity.BOTTOM);
            vat_row.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsPercentageVatRow = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,1);
            mParamsPercentageVatRow.setMargins(4,4,0,0);
            vat_row.setLayoutParams(mParamsPercentageVatRow);
            row.addView(vat_row, mParamsPercentageVatRow);

            /******************* PRICE(S) *********************/
            Double price = (r.getPvpOferta() > 0) ? r.getPvpOferta() : r.getPvp();
            String prec = Utils.getCurrencyFormat(Utils.getTaxPrice( price, r.vat_value), this); //IGIC incluido en el Precio
            TextView tv_prec = new TextView(this);
            if (categoria==9)
                tv_prec.setText("");
            else
                tv_prec.setText(prec);
            tv_prec.setTextColor(Color.BLACK);
            tv_prec.setGravity(Gravity.END | Gravity.BOTTOM);
            tv_prec.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsPrecRow = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,2);
            mParamsPrecRow.setMargins(4,4,0,0);
            tv_prec.setLayoutParams(mParamsPrecRow);
            row.addView(tv_prec, mParamsPrecRow);

             //DESCUENTO SI PROCEDE
            if (showKitsDiscount) {
                TextView tv_discount = new TextView(this);
                tv_discount.setText(r.getDescuento() + "%");
                tv_discount.setTextColor(Color.BLACK);
                tv_discount.setGravity(Gravity.END | Gravity.BOTTOM);
                tv_discount.setTypeface(typefaceRow);
                LinearLayout.LayoutParams mParamsDiscount = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                mParamsDiscount.setMargins(4, 4, 0, 0);
                tv_discount.setLayoutParams(mParamsDiscount);
                row.addView(tv_discount, mParamsDiscount);
            }

            // This runs before the warranty check, so warranty lines still add to this total. It
            // always uses the offer price, even when the row shows pvp.
            total_wo_discount += Utils.getTaxPrice(Double.valueOf( r.getUnidades() * r.getPvpOferta() ), r.vat_value);
            Double importe = 0.0;
            /* Calculo del Importe final para el kit en curso */
            // Do not take into account the price when it is a warranty.
            if (Averia.hasGarantia(Globals.getvActionTypes(DeliveryPreview.this), r.getTipoAveria())) {
                importe = 0.0;
            } else if (r.getImporteFinal() > 0 || r.getDescuento() > 0) {
                importe = r.getImporteFinal();
            } else {
                importe = unit_number * price;
            }
            // Sumatorio de los importes finales de los kits.
            finalPriceWithTax += Utils.getTaxPrice(importe, r.vat_value);
            preu_final_kits += Utils.getTaxPrice(importe, r.vat_value);
            // VAT is worked from the pre-tax amount, e.g. 30.0 / 100 × 21 = 6.3.
            vatPrice += importe / 100 * r.vat_value;
            finalPriceWithoutTax += importe;

            // The line total uses the one-argument getTaxPrice, unlike the sums above, which pass
            // this kit's vat_value.
            String subtotal_kits = Utils.getCurrencyFormat(Utils.getTaxPrice(importe),this);
            /************** TOTAL KIT IN LINE *******************/
            TextView total = new TextView(this);
            total.setText(subtotal_kits);
            total.setTextColor(Color.BLACK);
            total.setGravity(Gravity.END | Gravity.BOTTOM);
            total.setTypeface(typefaceRow);
            LinearLayout.LayoutParams mParamsTot = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            mParamsTot.setMargins(4, 4, 0, 0);
            total.setLayoutParams(mParamsTot);
            row.addView(total, mParamsTot);
            lkits.addView(row, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Called after all kit rows and before the total row, so any manual kit rows it adds come
        // first. The total row reads preu_final_kits only after this returns.
        loadKitsManuals();
        if (kits.size() > 0 || kitsManuals.size() > 0) { // Solo mostramos el total si hay algún kit en el presupuesto.
            LinearLayout json_assist_kit_row = new LinearLayout(this);
            json_assist_kit_row.setOrientation(LinearLayout.HORIZONTAL);
            json_assist_kit_row.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));

            json_assist_kit_row.setGravity(Gravity.END);
            TextView ttl_cost_kits = new TextView(this);
            String text_ttl_cost_kits = getString(R.string.title_report_total_kits).toUpperCase() + ":";
            ttl_cost_kits.setText(text_ttl_cost_kits);
            ttl_cost_kits.setTextColor(Color.BLACK);
            ttl_cost_kits.setTextSize(16);
            ttl_cost_kits.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            ttl_cost_kits.setGravity(Gravity.END | Gravity.BOTTOM);
            Typeface typefaceKitCost = ResourcesCompat.getFont(this, Theme.getFontType());
            ttl_cost_kits.setTypeface(typefaceKitCost, Typeface.BOLD);
            LinearLayout.LayoutParams mParamsKitTtl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mParamsKitTtl.setMargins(0, 0, 0, 0);
            ttl_cost_kits.setLayoutParams(mParamsKitTtl);
            json_assist_kit_row.addView(ttl_cost_kits, mParamsKitTtl);

            String text = Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final_kits), DeliveryPreview.this);
            TextView total_kits = new TextView(this);
            total_kits.setText(text);
            total_kits.setTextColor(Color.BLACK);
            total_kits.setTextSize(16);
            total_kits.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
            total_kits.setGravity(Gravity.END | Gravity.BOTTOM);
            total_kits.setTypeface(typefaceKitCost, Typeface.BOLD);
            // 200 dp is converted to pixels, so the total cell keeps the same physical width on
            // every screen density.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, this.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams mParamsTtlCostKit = new LinearLayout.LayoutParams(pixels,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mParamsTtlCostKit.setMargins(0, 0, 0, 0);
            total_kits.setLayoutParams(mParamsTtlCostKit);
            json_assist_kit_row.addView(total_kits, mParamsTtlCostKit);

            LinearLayout.LayoutParams mParamsTtlCost = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mParamsTtlCost.setMargins(0, 4, 0, 0);
            json_assist_kit_row.setLayoutParams(mParamsTtlCost);
            lkits.addView(json_assist_kit_row, mParamsTtlCost);
        }
    }

}
