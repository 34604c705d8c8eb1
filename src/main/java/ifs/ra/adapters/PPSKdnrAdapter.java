package ifs.ra.adapters;

import android.content.Context;

import ifs.ra.obj.PPSKdnr;

/**
 * Spinner adapter of the PPS kdnr filter: the code, followed by the description when there is
 * one. The first entry, with an empty code, stands for no filter and shows empty.
 */
public class PPSKdnrAdapter extends TextSpinnerAdapter<PPSKdnr> {

    public PPSKdnrAdapter(Context context) {
        super(context);
    }

    @Override
    String getText(PPSKdnr item) {
        if (item.getDescription().isEmpty()) return item.getCode();
        return item.getCode() + " - " + item.getDescription();
    }
}
