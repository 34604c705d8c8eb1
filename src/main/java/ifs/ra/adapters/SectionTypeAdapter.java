package ifs.ra.adapters;

import android.content.Context;

import ifs.ra.obj.Section;

/**
 * Spinner adapter of the reception sections, by the section text that getAuxiliars keeps in
 * description.
 */
public class SectionTypeAdapter extends TextSpinnerAdapter<Section> {

    public SectionTypeAdapter(Context context) {
        super(context);
    }

    @Override
    String getText(Section item) {
        return item.getDescription() != null ? item.getDescription() : item.getName();
    }
}
