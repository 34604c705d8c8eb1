package ifs.ra.adapters;

import android.content.Context;

/**
 * Spinner adapter of the workfile discount types, shown by their symbol: "%" or the currency.
 */
public class WorkfileDiscountTypeAdapter extends TextSpinnerAdapter<String> {

    public WorkfileDiscountTypeAdapter(Context context) {
        super(context);
    }

    @Override
    String getText(String item) {
        return item;
    }
}
