package ifs.ra.adapters;

import android.content.Context;

import ifs.ra.obj.TrackingReason;

/**
 * Spinner adapter of the unproductive time reasons, by description.
 */
public class TrackingReasonAdapter extends TextSpinnerAdapter<TrackingReason> {

    public TrackingReasonAdapter(Context context) {
        super(context);
    }

    @Override
    String getText(TrackingReason item) {
        return item.getDescription();
    }
}
