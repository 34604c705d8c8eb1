/*
 * Passes on fixes from LocationService's broadcasts to a single callback given at construction. It
 * must be registered with LocalBroadcastManager, since that is where the service sends.
 */
package ifs.ra.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * Local broadcast receiver for LocationService.ACTION_LOCATION_UPDATES: hands the fix in
 * EXTRA_LOCATION to the callback.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    private final NewLocationCallback callback;

    public LocationUpdatesBroadcastReceiver(NewLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = intent.getParcelableExtra(LocationService.EXTRA_LOCATION);
        // An intent without a Location in the extra is dropped, so the callback never receives
        // null.
        if (location != null) {
            callback.newLocation(location);
        }
    }
}
