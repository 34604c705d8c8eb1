/*
 * AppCompat base activity. Before the context is attached, it loads the saved language and builds
 * resources for it. On create it requests sensor landscape unless that is already set, and when
 * the window attaches it mirrors the layout for the language "HE". Any configuration override is
 * reduced to its uiMode, and the shared progressDialog is closed through hideLoading.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ifs.ra.Globals;
import ifs.ra.Utils;

public class BaseAppCompatActivityGeocar extends AppCompatActivity {
    public Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only acts when sensor landscape is not already requested. On API 26 (O) it sets
        // UNSPECIFIED rather than landscape.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    // Keep the requested uiMode and take the rest from the base configuration
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The incoming uiMode is saved before setTo overwrites every field with the base context's
        // configuration, then written back. The result is the language-adjusted base configuration
        // carrying only the requested uiMode.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Globals.vLanguagePrefs(newBase);

        // No fallback language is stored here, so the value from vLanguagePrefs, even if empty,
        // decides the resources.
        newBase = Utils.updateResources(newBase, Globals.getvLanguage());
        super.attachBaseContext(newBase);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // "HE" gives right-to-left; any other value, including null, gives left-to-right.
        if("HE".equals(Globals.getvLanguage())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    public void hideLoading() {
        // Returns early while finishing; after dismissing, the field is nulled so repeated calls
        // are harmless.
        if (Utils.checkActivityIsFinishing(this)) return;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
