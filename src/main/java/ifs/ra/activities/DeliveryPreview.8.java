package ifs.ra.activities;
import android.graphics.Color;
import android.graphics.Typeface;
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
import ifs.ra.obj.Campana;
import ifs.ra.obj.CheckDealerType;
import ifs.ra.obj.Delivery;
import ifs.ra.obj.KitManual;
import ifs.ra.obj.KitTipo;
import ifs.ra.obj.WFDiscount;
import ifs.ra.sync.SyncHandlerDelegate;
import java.util.ArrayList;

/**
 * Preview of a delivery's budget: manual kits, campaigns and totals, with every table row built in
 * code.
 */
public class DeliveryPreview extends BaseActivity implements SyncHandlerDelegate,
        RecyclerImageAdapter.ItemClickListener, DownloaderListener {
    private TextView tvTotalSinIVA, tvTotalIVA, tvTotalOfertas, tvTotalKits, tvTotal, tvTotalDescuento,
            tvTotalSDescuento, tvTotalDescuentoLabel, tvTotalSDescuentoLabel;
    private LinearLayout lpresupuesto,lcampanasTitle, lkitsTitle, lcampanas, lkits;
    private LinearLayout llBudgetContent;
    private ArrayList<KitTipo> kits = new ArrayList<>();
    private ArrayList<KitManual> kitsManuals = new ArrayList<>();
    private ArrayList<Campana> campanas = new ArrayList<>();

    private int num_ofertas,num_campanas, layout;
    /**
     * These running totals are added to with +=, so they must be non-null before the loaders run;
     * unboxing a null Double throws NullPointerException.
     */
    private Double finalPriceWithTax,finalPriceWithoutTax, vatPrice, preu_final_ofertes, preu_final_kits, preu_final_kits_manuals;
    private boolean showKitsManualsDiscount;
    private Double total_wo_discount;
    private Double taxes;
    /**
     * Keeps the VAT on the extra taxes from being added more than once across repeated loadTotals
     * calls.
     */
    private boolean isVatPriceCalculated;
    private Delivery delivery;

    /**
     * Builds the manual kits table in lkits. Each call appends rows and adds to the running
     * totals, so calling it again without clearing lkits and resetting the totals duplicates both.
     */
    private void loadKitsManuals() {
        // The title covers both kit lists, so it shows even when only kits, and no manual kits,
        // are present.
        if (kits.size() > 0 || kitsManuals.size() > 0)
            lkitsTitle.setVisibility(View.VISIBLE);
        else
            lkitsTitle.setVisibility(View.GONE);
        for (int i = 0; i < kitsManuals.size(); i++) {
            LinearLayout l1 = new LinearLayout(this);
            l1.setOrientation(LinearLayout.HORIZONTAL);
            KitManual kit = kitsManuals.get(i);
            // The section title, divider and header go in once, before the first row, so an empty
            // list gets no header. Header weights 2, 4, 2, 2, 2, 2, optional 2, 2 must match the
            // row weights for the columns to line up.
            if (i==0) {
                TextView tvkt = new TextView(this);
                tvkt.setText(getResources().getString(R.string.title_kits_manuales));
                tvkt.setTextColor(Color.BLACK);
                tvkt.setBackgroundColor(getResources().getColor(R.color.ra_grey_report));
                tvkt.setPadding(5, 5, 5, 5);
                Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
                tvkt.setTypeface(typeface, Typeface.BOLD);
                android.widget.LinearLayout.LayoutParams params1 = new
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, 10,0 , 0);
                tvkt.setLayoutParams(params1);
                lkits.addView(tvkt, params1);

                View view = new View(this);
                view.setBackgroundColor(getResources().getColor(R.color.ra_darkgrey_report));
                // This is a one-pixel divider; LayoutParams sizes are in pixels.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
                lkits.addView(view, params);
                LinearLayout header = new LinearLayout(this);
                header.setOrientation(LinearLayout.HORIZONTAL);
                TextView descripcion = new TextView(this);
                descripcion.setText(getResources().getString(R.string.codigo));
                descripcion.setTextColor(Color.BLACK);
                descripcion.setGravity(Gravity.START);
                descripcion.setTypeface(typeface, Typeface.BOLD);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                descripcion.setLayoutParams(layoutParams);
                header.addView(descripcion, layoutParams);
                TextView atributes = new TextView(this);
                atributes.setText(getResources().getString(R.string.descripcion));
                atributes.setTextColor(Color.BLACK);
                atributes.setGravity(Gravity.START);
                atributes.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
                layoutParams.setMargins(18, 4, 0, 0);
                atributes.setLayoutParams(layoutParams);
                header.addView(atributes, layoutParams);
                TextView priceWithoutTax = new TextView(this);
                priceWithoutTax.setText(getResources().getString(R.string.title_sincargo_abr));
                priceWithoutTax.setTextColor(Color.BLACK);
                priceWithoutTax.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                priceWithoutTax.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                priceWithoutTax.setLayoutParams(layoutParams);
                header.addView(priceWithoutTax, layoutParams);
                TextView tax = new TextView(this);
                tax.setText(getResources().getString(R.string.title_vat_type));
                tax.setTextColor(Color.BLACK);
                tax.setGravity(Gravity.BOTTOM | Gravity.END);
                tax.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                tax.setLayoutParams(layoutParams);
                header.addView(tax, layoutParams);
                TextView taxPrice = new TextView(this);
                taxPrice.setText(getResources().getString(R.string.title_report_op_price));
                taxPrice.setTextColor(Color.BLACK);
                taxPrice.setGravity(Gravity.BOTTOM | Gravity.END);
                taxPrice.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                taxPrice.setLayoutParams(layoutParams);
                header.addView(taxPrice, layoutParams);
                taxPrice = new TextView(this);
                taxPrice.setText(getResources().getString(R.string.title_report_ref_price));
                taxPrice.setTextColor(Color.BLACK);
                taxPrice.setGravity(Gravity.BOTTOM | Gravity.END);
                taxPrice.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                taxPrice.setLayoutParams(layoutParams);
                header.addView(taxPrice, layoutParams);
                // The discount column must appear in the header and in each row under the same
                // flag, or the columns shift.
                if (showKitsManualsDiscount) {
                    TextView discountPriceTitle = new TextView(this);
                    discountPriceTitle.setText(getResources().getString(R.string.title_descuento));
                    discountPriceTitle.setTextColor(Color.BLACK);
                    discountPriceTitle.setGravity(Gravity.BOTTOM | Gravity.END);
                    discountPriceTitle.setTypeface(typeface, Typeface.BOLD);
                    layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                    layoutParams.setMargins(4, 4, 0, 0);
                    discountPriceTitle.setLayoutParams(layoutParams);
                    header.addView(discountPriceTitle, layoutParams);
                }
                taxPrice = new TextView(this);
                taxPrice.setText(getResources().getString(R.string.title_report_final_price));
                taxPrice.setTextColor(Color.BLACK);
                taxPrice.setGravity(Gravity.BOTTOM | Gravity.END);
                taxPrice.setTypeface(typeface, Typeface.BOLD);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                layoutParams.setMargins(4, 4, 0, 0);
                taxPrice.setLayoutParams(layoutParams);
                header.addView(taxPrice, layoutParams);
                lkits.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView name3 = new TextView(this);
            name3.setText("M");
            name3.setTextColor(Color.BLACK);
            name3.setGravity(Gravity.START);
            Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
            name3.setTypeface(typeface);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            name3.setLayoutParams(params);
            l1.addView(name3, params);
            name3 = new TextView(this);
            name3.setText(kit.getDescripcion());
            name3.setTextColor(Color.BLACK);
            name3.setGravity(Gravity.START);
            name3.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
            params.setMargins(18, 4, 0, 0);
            name3.setLayoutParams(params);
            l1.addView(name3, params);
            String accion = Averia.getTipoAveria(Globals.getvActionTypes(this), kit.getTipoAveria());
            // The action type name is matched exactly and case-sensitively. These rows get a
            // ticked checkbox; other rows get an empty cell of the same weight so later columns
            // keep their place.
            if (accion.compareTo("Garant\u00eda") == 0 ||
                    accion.compareTo("Nota interna") == 0 ) {
                ImageView iv = new ImageView(this);
                // Fixed height of 24 pixels, not dp.
                params = new LinearLayout.LayoutParams(0, 24, 2);
                params.setMargins(4, 4, 0, 0);
                iv.setImageResource(R.drawable.checkbox_checked);
                iv.setLayoutParams(params);
                l1.addView(iv, params);
            } else {
                TextView op = new TextView(this);
                op.setText("");
                op.setTextColor(Color.BLACK);
                op.setGravity(Gravity.END);
                op.setTypeface(typeface);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                params.setMargins(4, 4, 0, 0);
                op.setLayoutParams(params);
                l1.addView(op, params);
            }
            String vat_value = String.format("%s",kit.vat_value)+"%";
            // A vat_id of 0 shows the multiple-VAT label instead of a single rate.
            if (kit.vat_id==0)
                vat_value = getString(R.string.title_multiple_vat);
            TextView vat = new TextView(this);
            vat.setText(vat_value);
            vat.setTextColor(Color.BLACK);
            vat.setGravity(Gravity.BOTTOM | Gravity.END);
            vat.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            vat.setLayoutParams(params);
            l1.addView(vat, params);
            Double pvpMaterial = kit.getPvpMat();
            String price_material = Utils.getCurrencyFormat(Utils.getTaxPrice(pvpMaterial, kit.vat_value), this);
            TextView op = new TextView(this);
            op.setText(price_material);
            op.setTextColor(Color.BLACK);
            op.setGravity(Gravity.BOTTOM | Gravity.END);
            op.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            op.setLayoutParams(params);
            l1.addView(op, params);
            Double pvpRefacturable = kit.getPvpRef();
            String price_refacturable = Utils.getCurrencyFormat(Utils.getTaxPrice(pvpRefacturable, kit.vat_value), this);
            op = new TextView(this);
            op.setText(price_refacturable);
            op.setTextColor(Color.BLACK);
            op.setGravity(Gravity.BOTTOM | Gravity.END);
            op.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            op.setLayoutParams(params);
            l1.addView(op, params);
            if (showKitsManualsDiscount) {
                TextView discount = new TextView(this);
                discount.setText(kit.getDescuento() + "%");
                discount.setTextColor(Color.BLACK);
                discount.setGravity(Gravity.BOTTOM | Gravity.END);
                discount.setTypeface(typeface);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
                params.setMargins(4, 4, 0, 0);
                discount.setLayoutParams(params);
                l1.addView(discount, params);
            }
            // Material plus refacturable price with the kit's own VAT, with no warranty or
            // discount applied. loadTotals compares this sum against the final total to get the
            // saving it displays.
            total_wo_discount += Utils.getTaxPrice(kit.getPvpMat() + kit.getPvpRef(), kit.vat_value);

            // Warranty kits count as zero. A stored final amount is used whenever it or a discount
            // is set, so a full discount with a final amount of 0 stays at 0 instead of falling
            // back to list price. Otherwise the price is material plus refacturable.
            Double preuFinal = 0.0;
            if (Averia.hasGarantia(Globals.getvActionTypes(this), kit.getTipoAveria()) ) {
                 preuFinal = 0.0;
            }else if (kit.getImporteFinal() > 0 || kit.getDescuento() > 0) {
                preuFinal = kit.getImporteFinal();
            } else {
                preuFinal = kit.getPvpMat() + kit.getPvpRef();
            }
            // The gross totals and the row's own total use getPriceWithTax, not preuFinal. The net
            // totals and the VAT use preuFinal.
            finalPriceWithTax += kit.getPriceWithTax();
            preu_final_kits_manuals += kit.getPriceWithTax();
            preu_final_kits +=  preuFinal;
            // Adds this kit's VAT, for example 10.5 for a preuFinal of 50 at a vat_value of 21.
            vatPrice += preuFinal/100 * kit.vat_value;
            finalPriceWithoutTax += preuFinal;
            String total_price = Utils.getCurrencyFormat(kit.getPriceWithTax(),this);
            TextView op_total = new TextView(this);
            op_total.setText(total_price);
            op_total.setTextColor(Color.BLACK);
            op_total.setGravity(Gravity.BOTTOM | Gravity.END);
            op_total.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
            params.setMargins(4, 4, 0, 0);
            op_total.setLayoutParams(params);
            l1.addView(op_total, params);
            lkits.addView(l1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    /**
     * Builds the campaigns table in lcampanas, appending on each call. num_campanas is recounted
     * from zero. Campaign amounts are displayed but not added to any total here.
     */
    private void loadCampanas() {
        num_campanas = 0;
        boolean first = true;
        for (int i = 0; i < campanas.size(); i++) {
            Campana camp = campanas.get(i);
            num_campanas++;
            // The header is added only before the first campaign; its 3:1 weights match the rows.
            if (first) {
                first = false;
                LinearLayout header = new LinearLayout(this);
                header.setOrientation(LinearLayout.HORIZONTAL);
                TextView descripcion = new TextView(this);
                descripcion.setText(getResources().getString(R.string.descripcion));
                descripcion.setTextColor(Color.BLACK);
                descripcion.setGravity(Gravity.START);
                Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
                descripcion.setTypeface(typeface, Typeface.BOLD);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
                params.setMargins(4, 4, 0, 0);
                descripcion.setLayoutParams(params);
                header.addView(descripcion, params);
                TextView taxPrice = new TextView(this);
                taxPrice.setText(getResources().getString(R.string.title_report_final_price));
                taxPrice.setTextColor(Color.BLACK);
                taxPrice.setGravity(Gravity.BOTTOM | Gravity.END);
                taxPrice.setTypeface(typeface, Typeface.BOLD);
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.setMargins(4, 4, 0, 0);
                taxPrice.setLayoutParams(params);
                header.addView(taxPrice, params);
                lcampanas.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout l1 = new LinearLayout(this);
            l1.setOrientation(LinearLayout.HORIZONTAL);
            String camName = String.format("%s",camp.getCampana());
            // The code is prefixed only when present, for example code "A1" gives "A1 - " followed
            // by the campaign name.
            if (camp.code!=null && !camp.code.isEmpty())
                camName = String.format("%s - %s", camp.code, camp.getCampana());
            TextView name1 = new TextView(this);
            name1.setText(camName);
            name1.setTextColor(Color.BLACK);
            name1.setGravity(Gravity.START);
            Typeface typeface = ResourcesCompat.getFont(this, Theme.getFontType());
            name1.setTypeface(typeface);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
            params.setMargins(4, 4, 0, 0);
            name1.setLayoutParams(params);
            l1.addView(name1, params);
            String importeFinal = Utils.getCurrencyFormat(camp.getImporteFinal(),this);
            TextView op_total = new TextView(this);
            op_total.setText(importeFinal);
            op_total.setTextColor(Color.BLACK);
            op_total.setGravity(Gravity.BOTTOM | Gravity.END);
            op_total.setTypeface(typeface);
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 0, 0);
            op_total.setLayoutParams(params);
            l1.addView(op_total, params);
            lcampanas.addView(l1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The title visibility is decided after the loop, from the count.
        if (num_campanas > 0)
            lcampanasTitle.setVisibility(View.VISIBLE);
        else
            lcampanasTitle.setVisibility(View.GONE);
    }

////
//// Available workfile discount
////
private WFDiscount workfileDiscount;
/**
 * VAT percentage used to gross up the extra taxes and the workfile discount in loadTotals.
 */
private Double defaultVatValue;

    /**
     * The budget panel is hidden first, so it stays hidden when there are no offers, kits, manual
     * kits or campaigns. This method reads the running totals, taxes and defaultVatValue, which
     * must all be non-null.
     */
    private void loadTotals() {
        lpresupuesto.setVisibility(View.GONE);
        if (num_ofertas > 0 || kits.size() > 0 || kitsManuals.size() > 0 || campanas.size()> 0) {
            lpresupuesto.setVisibility(View.VISIBLE);
            double discount = 0.0;
            Double priceDisp =0.0 ;
            if (workfileDiscount!= null) {
                // The workfile discount is normally taken on the net amount, but UK dealers take
                // it on the gross amount. Which base was used decides how the discount is
                // subtracted when the total is built below.
                discount = workfileDiscount.CalculateWorkfileDiscountValue(finalPriceWithoutTax);
                if (CheckDealerType.Companion.IsUK()) {
                    discount = workfileDiscount.CalculateWorkfileDiscountValue(finalPriceWithTax);
                }
            }
            // Outside the UK the extra taxes and the net discount are grossed up with
            // defaultVatValue before they join the gross total. The UK branch subtracts the
            // discount unchanged, because it was already computed on a gross amount.
            Double total = finalPriceWithTax + Utils.getTaxPrice(taxes, defaultVatValue) -
                    Utils.getTaxPrice(discount, defaultVatValue);
            if (CheckDealerType.Companion.IsUK()) {
                total = finalPriceWithTax + Utils.getTaxPrice(taxes, defaultVatValue) -
                        discount;
            }
            // Net total: net kit prices plus extra taxes, minus the workfile discount.
            tvTotalSinIVA.setText(Utils.getCurrencyFormat((finalPriceWithoutTax + taxes - discount), this));
            tvTotalOfertas.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(preu_final_ofertes), this));
            if (taxes > 0 && defaultVatValue > 0 && !isVatPriceCalculated) {
                vatPrice += (taxes/100) * defaultVatValue;
                isVatPriceCalculated = true;
            }
            // The VAT figure is the gross total minus the net total, so the net and VAT rows
            // always add up to the total shown. For example, a total of 127.05 with
            // finalPriceWithoutTax 100, taxes 10 and discount 5 gives a net of 105 and a VAT of
            // 22.05.
            vatPrice = total - (finalPriceWithoutTax + taxes - discount);
            tvTotalIVA.setText(Utils.getCurrencyFormat(vatPrice, this));
            tvTotalKits.setText(Utils.getCurrencyFormat(preu_final_kits, this));
            tvTotal.setText(Utils.getCurrencyFormat(total, this));
            tvTotalSDescuento.setText(Utils.getCurrencyFormat(total_wo_discount, this));
            // A positive dif is the saving against the undiscounted price.
            Double dif = total_wo_discount - total;
            tvTotalDescuento.setText(Utils.getCurrencyFormat(dif,this));
            // The && short-circuits, so delivery is only dereferenced when dif is positive. It
            // must be non-null in that case.
            if (dif > 0 && CheckDealerType.Companion.IsVGF(this,delivery.getBranch_Id())) {
                tvTotalDescuentoLabel.setVisibility(View.VISIBLE);
                tvTotalDescuento.setVisibility(View.VISIBLE);
                tvTotalSDescuentoLabel.setVisibility(View.VISIBLE);
                tvTotalSDescuento.setVisibility(View.VISIBLE);
            }
            else if (discount > 0) {
                // This branch reuses the no-discount row to show the additional discount with tax
                // and replaces that row's label text. The other branches only change visibility,
                // so the replaced text stays.
                llBudgetContent.setVisibility(View.VISIBLE);
                tvTotalDescuentoLabel.setVisibility(View.GONE);
                tvTotalDescuento.setVisibility(View.GONE);
                tvTotalSDescuentoLabel.setVisibility(View.VISIBLE);
                tvTotalSDescuento.setVisibility(View.VISIBLE);
                tvTotalSDescuentoLabel.setText(getResources().getString(R.string.title_report_additional_discount) + ":");
                tvTotalSDescuento.setText(Utils.getCurrencyFormat(Utils.getTaxPrice(discount),this));
            }
            else {
                tvTotalDescuentoLabel.setVisibility(View.GONE);
                tvTotalDescuento.setVisibility(View.GONE);
                tvTotalSDescuentoLabel.setVisibility(View.GONE);
                tvTotalSDescuento.setVisibility(View.GONE);
            }
            // The budget content is shown whenever there is a discount, including on the VGF
            // branch, which does not show it itself.
            if (discount > 0)
                llBudgetContent.setVisibility(View.VISIBLE);
        }
    }

}
