/*
 * AppCompat base activity. attachBaseContext applies the saved language to resources, onCreate
 * fixes the orientation, and onAttachedToWindow picks right-to-left or left-to-right layout from
 * that language. It stores no fallback language, so whatever Globals.getvLanguage() returns goes
 * straight to Utils.updateResources. applyOverrideConfiguration keeps only the uiMode of any
 * override AppCompat requests.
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

public class BaseAppCompatActivity  extends AppCompatActivity {
	public Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leaves an explicit sensor-landscape request alone; API 26 (O) gets UNSPECIFIED, and
		// every other level gets SENSOR_LANDSCAPE.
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
		// setTo copies the configuration of the context passed to attachBaseContext, so the
		// language resources built there are not replaced by the override. Only its uiMode is put
		// back. A null override is passed through unchanged.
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

		newBase = Utils.updateResources(newBase, Globals.getvLanguage());
		super.attachBaseContext(newBase);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only the exact string "HE" selects right-to-left; any other value, including null, gives
		// left-to-right.
		if("HE".equals(Globals.getvLanguage())) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		} else {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
	}

	public void hideLoading() {
		if (Utils.checkActivityIsFinishing(this)) return;

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
