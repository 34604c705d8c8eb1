package ifs.ra.activities;

import android.content.Intent;
import android.view.View;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Utils;
import ifs.ra.obj.WFDiscount;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerWFDiscount;

public class Negociacion extends BaseActivity implements SyncHandlerDelegate {


    private Long id_recepcion;
    private boolean IsVGF = false;
    private long subdivision_id;
    private Double total_without_discount;
    private Double total_elements_discount;
    //amount without document discount
    private Double totalWithoutDocumentDiscount = null;
    private WFDiscount workfileDiscount;

    private Double calculatedTax = 0.0;
    private SyncHandlerWFDiscount handlerWFDiscount;

    private View item_view;


    public void setView(View item_view) {
        this.item_view = item_view;
    }

    private void showTotalDiscounts() {
        Intent intent = new Intent(this, WorkfileTotalDiscounts.class);
        intent.putExtra("element_id", this.id_recepcion);
        intent.putExtra("total_element_discounts", this.total_elements_discount);
        intent.putExtra("total_without_discounts", this.total_without_discount);
        intent.putExtra("total_tax", calculatedTax);
        intent.putExtra("total_without_document_discount", totalWithoutDocumentDiscount);
        if (workfileDiscount != null) {
            // These setters change this activity's own workfileDiscount before it goes into the
            // intent.
            workfileDiscount.setElement_type((short) 6);
            workfileDiscount.setElement_id(this.id_recepcion);
            intent.putExtra("workfileDiscount", workfileDiscount);
        }
        intent.putExtra("withoutTaxText", getWithoutTaxText());
        startActivityForResult(intent, 132);
    }

    private String getWithoutTaxText() {
        // The subdivision checks run before the country check, so these subdivisions get their
        // label whatever the country is.
        if (this.subdivision_id == 5) {
            return getString(R.string.title_sin_IGIC);
        } else if ((this.subdivision_id == 18) || (this.subdivision_id == 19)) {
            return getString(R.string.title_sin_IPSI);
        } else {
            if (Globals.getvCountry().toUpperCase().equals("AD"))
                return getString(R.string.title_sin_IGI);
            return getString(R.string.title_sin_iva);
        }
    }

    private void ChangeWorkfileDiscount(double price) {
        //If ChangeWorkfileDiscount isn't needed
        if (workfileDiscount == null)
            return;
        // A missing or zero discount amount, or a zero price, leaves the discount unchanged and
        // starts no sync.
        if (workfileDiscount.getAmount() == null || workfileDiscount.getAmount() == 0 || price == 0)
            return;
        //Only a negative price reduces the workfile discount
        if (price > 0)
            return;


        // The price is negative here, so adding it lowers the amount: 10 + (-4) gives 6, while 10
        // + (-12) gives -2, which disables the discount.
        Double newAmount = workfileDiscount.getAmount() + price;
        //If the new amount is 0 or negative, simply disable the original workfile discount
        if (newAmount <= 0)
            workfileDiscount.setDisabled(true);
        else//else we remove the previous discount amount plus the product price
            workfileDiscount.setAmount(newAmount);


        updateWorkfileDiscount();
    }

    private void updateWorkfileDiscount() {
        // Each update replaces handlerWFDiscount with a new handler.
        handlerWFDiscount = new SyncHandlerWFDiscount(this, this);
        handlerWFDiscount.workfileDiscount = workfileDiscount;
        handlerWFDiscount.start();
        loading(getString(R.string.comentariokits));
    }

    private String with_Vat(Double iva, Double precio) {
        // Tax is added only for IsVGF with a positive rate: 100 at 21 shows 121. Otherwise the
        // price appears unchanged under the same VAT label.
        if (IsVGF && iva > 0)
            return Utils.getCurrencyFormat(precio + (precio * iva) / 100, this) + " (" + getResources().getString(R.string.title_negotiation_vat) + ")";
        return Utils.getCurrencyFormat(precio, this) + " (" + getResources().getString(R.string.title_negotiation_vat) + ")";
    }

}
