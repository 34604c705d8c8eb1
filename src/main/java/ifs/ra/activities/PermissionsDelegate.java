package ifs.ra.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ifs.ra.R;

/**
 * Checks and requests the camera permission for one activity, using request code 10 to recognise
 * its own result.
 */
class PermissionsDelegate {
    private static final int REQUEST_CODE = 10;
    private final Activity activity;

    PermissionsDelegate(Activity activity) {
        this.activity = activity;
    }

    boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    void requestCameraPermission() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
    }

    /**
     * Returns true only for this request code when the first result is a granted CAMERA
     * permission. On denial it asks again while the system still offers the dialog, and shows the
     * no_permission view, which the activity must contain.
     */
    boolean resultGranted(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // An empty result comes from an interrupted request and counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        if (!permissions[0].equals(Manifest.permission.CAMERA)) {
            return false;
        }

        View v = activity.findViewById(R.id.no_permission);

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            v.setVisibility(View.GONE);
            return true;
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {
                requestCameraPermission();
            }
            v.setVisibility(View.VISIBLE);
            return false;
        }

    }

}
