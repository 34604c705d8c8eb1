package ifs.ra.location;

import android.location.Location;

/**
 * Receives each location fix that LocationService broadcasts, through
 * LocationUpdatesBroadcastReceiver.
 */
public interface NewLocationCallback {
    void newLocation(Location location);
}
