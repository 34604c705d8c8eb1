/*
 * Base for plain activities. Before the context is attached, it loads the saved language, stores
 * the system language if none is saved, and rebuilds resources for that language. The same
 * language then sets the layout direction when the window attaches. onCreate fixes the
 * orientation, and subclasses share progressDialog, which hideLoading clears.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import ifs.ra.Globals;
import ifs.ra.Utils;

public class BaseActivity extends Activity {
	public Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.activeDendity(this);

		// Forces sensor landscape only when it is not already requested; on API 26 (O) the
		// orientation is left unspecified instead.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		Globals.vLanguagePrefs(newBase);
		// A null or empty value means nothing is saved, so the system locale's language code is
		// stored and used from then on.
		if(Globals.getvLanguage() == null || Globals.getvLanguage().length() == 0){
			Globals.setvLanguage(newBase, Resources.getSystem().getConfiguration().locale.getLanguage());
		}
		
		newBase = Utils.updateResources(newBase,  Globals.getvLanguage());
		super.attachBaseContext(newBase);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if("HE".equals(Globals.getvLanguage())) {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		} else {
			getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
	}

	public void hideLoading() {
		// Does nothing once the activity is finishing; otherwise it dismisses the dialog and nulls
		// it, so a second call has no effect.
		if (Utils.checkActivityIsFinishing(this)) return;

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
