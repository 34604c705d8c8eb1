/*
 * Base activity that applies the saved app language to its context before creation, mirrors the
 * layout right-to-left when that language is "HE", requests sensor-driven landscape except on API
 * 26, and can dismiss a progress dialog shown by subclasses.
 */
package ifs.polls.views.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import ifs.polls.utils.Globals;
import ifs.polls.utils.Utils;

public class BaseActivity extends Activity {

    /**
     * Set by subclasses while loading; hideLoading dismisses it and nulls it, so a second call
     * does nothing.
     */
    public ProgressDialog progressDialog;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // Only API 26 exactly gets no fixed orientation; every other version is set to sensor
            // landscape.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Preferences are loaded first so the language read next is the stored one; a null or
        // empty value falls back to the device's system locale language before the context is
        // wrapped.
        Globals.vLanguagePrefs(base);
        if (Globals.getvLanguage() == null || Globals.getvLanguage().length() == 0) {
            Globals.setvLanguage(base, Resources.getSystem().getConfiguration().locale.getLanguage());
        }
        super.attachBaseContext(Utils.updateResources(base, Globals.getvLanguage()));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int layoutDirection = "HE".equals(Globals.getvLanguage()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        getWindow().getDecorView().setLayoutDirection(layoutDirection);
    }


    public void hideLoading() {
        if (Utils.checkActivityIsFinishing(this)) return;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
