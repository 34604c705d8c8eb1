/*
 * Runs the road test's location updates for as long as the service is started. onStartCommand
 * sends each intent's action to start or stop. The updating flag lets a repeated start do nothing,
 * and lets onDestroy know whether updates still have to be removed. Fixes reach listeners only
 * through the local broadcast sent by locationCallback.
 */
package ifs.ra.location;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import ifs.ra.R;

/**
 * Records the road test's track: started with ACTION_START, it runs in the foreground with a
 * notification and sends each fix of the fused location provider as a local broadcast
 * ACTION_LOCATION_UPDATES with the Location in EXTRA_LOCATION; ACTION_STOP ends the updates and
 * the service. The caller checks the location permission before starting it.
 */
public class LocationService extends Service {
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_LOCATION_UPDATES = "GPSLocationUpdates";
    public static final String EXTRA_LOCATION = "location";

    private static final String CHANNEL_ID = "location_channel";
    /**
     * One fixed id, so the ongoing notification is the same one for the service's whole life.
     */
    private static final int NOTIFICATION_ID = 7001;
    /**
     * Updates are asked for every 5 s, and the provider may deliver them as often as every 2 s,
     * but no faster.
     */
    private static final long INTERVAL_MS = 5000;
    private static final long FASTEST_INTERVAL_MS = 2000;

    private FusedLocationProviderClient fusedClient;
    private boolean updating = false;

    /**
     * A result can hold several fixes, and each one goes out as its own broadcast, in the order
     * given.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            for (Location location : result.getLocations()) {
                Intent intent = new Intent(ACTION_LOCATION_UPDATES);
                intent.putExtra(EXTRA_LOCATION, location);
                LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            start();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        }
        // The system does not restart the service after killing it, so a new track needs a new
        // ACTION_START.
        return START_NOT_STICKY;
    }

    /**
     * The lint warning is suppressed because the caller checks the location permission before
     * starting.
     */
    @SuppressLint("MissingPermission")
    private void start() {
        // A second ACTION_START neither makes a new foreground call nor registers the callback
        // twice.
        if (updating) return;
        Notification notification = buildNotification();
        // From Android 10 a foreground service that uses location must declare the location type
        // when it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, INTERVAL_MS)
                .setMinUpdateIntervalMillis(FASTEST_INTERVAL_MS)
                .build();
        // The callback runs on the main thread, so broadcasts are sent from there.
        fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        updating = true;
    }

    private void stop() {
        // When stop comes before any start, the client is still null; the service is still
        // stopped.
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
        updating = false;
        // true removes the notification along with the foreground state.
        stopForeground(true);
        stopSelf();
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating one that already exists under the same id
        // does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.title_nuevo_recorrido_pruebas), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_app)
                .setContentTitle(getString(R.string.title_nuevo_recorrido_pruebas))
                .setContentText(getString(R.string.title_gps_activo))
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // This covers the service being destroyed without ACTION_STOP, so the callback does not
        // keep getting fixes.
        if (updating && fusedClient != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
