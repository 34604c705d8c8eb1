package ifs.ra.adapters;

import android.content.Context;

/**
 * Spinner adapter of the GDPR document types, shown by their label.
 */
public class GDPRTypeAdapter extends TextSpinnerAdapter<String> {

    public GDPRTypeAdapter(Context context) {
        super(context);
    }

    @Override
    String getText(String item) {
        return item;
    }
}
