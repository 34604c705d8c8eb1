/*
 * Edits a set of display metrics kept in encrypted shared preferences. On create, each field shows
 * its stored value, or a fixed default if the key was never written. The btnget button overwrites
 * the fields with the device's current DisplayMetrics and Configuration values, changing only the
 * screen. The accept button parses every field back into preferences, commits and closes. A field
 * that does not parse saves nothing.
 */
package ifs.ra.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import ifs.ra.R;
import ifs.ra.Utils;

public class ChangeConfigDpi extends BaseActivity {
	private ImageView btnaceptar;
	//Declaracion dpis
	private EditText edensity;
	private EditText edensityDpi;
	private EditText eheightPixels;
	private EditText ewidthPixels;
	private EditText escaledDensity;
	private EditText exdpi;
	private EditText eydpi;
	/**
	 * This field and the next three are stored under keys without the "1" suffix, unlike the seven
	 * fields above.
	 */
	private EditText smallestScreenWidthDp;
	private EditText screenWidthDp;
	private EditText screenHeightDp;
	private EditText ecdensityDpi;
	private ImageView btnget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changeconfigpdi);
		
		edensity = (EditText) findViewById(R.id.edensity);
		edensityDpi = (EditText) findViewById(R.id.edensityDpi);
		eheightPixels = (EditText) findViewById(R.id.eheightPixels);
		ewidthPixels = (EditText) findViewById(R.id.ewidthPixels);
		escaledDensity = (EditText) findViewById(R.id.escaledDensity);
		exdpi = (EditText) findViewById(R.id.exdpi);
		eydpi = (EditText) findViewById(R.id.eydpi);
		smallestScreenWidthDp = (EditText) findViewById(R.id.smallestScreenWidthDp);
		screenWidthDp = (EditText) findViewById(R.id.screenWidthDp);
		screenHeightDp = (EditText) findViewById(R.id.screenHeightDp);
		ecdensityDpi = (EditText) findViewById(R.id.cdensityDpipi);
		
		// Defaults apply only to keys that were never stored; on a first run, for example, density
		// shows 1.5 and width shows 2109.
		SharedPreferences preferences = Utils.new_EncryptedSharedPreferences(this);
		edensity.setText(String.valueOf(preferences.getFloat("edensity1",1.5f)));
		edensityDpi.setText(String.valueOf(preferences.getInt("edensityDpi1",270)));
		eheightPixels.setText(String.valueOf(preferences.getInt("eheightPixels1",1080)));
		ewidthPixels.setText(String.valueOf(preferences.getInt("ewidthPixels1",2109)));
		escaledDensity.setText(String.valueOf(preferences.getFloat("escaledDensity1",1.5f)));
		exdpi.setText(String.valueOf(preferences.getFloat("exdpi1",375.78076f)));
		eydpi.setText(String.valueOf(preferences.getFloat("eydpi1",373.62527f)));
		// The save handler writes these same key names. Any rename must change both places, or
		// saved values will not be read back.
		smallestScreenWidthDp.setText(String.valueOf(preferences.getInt("smallestScreenWidthDp",500)));
		screenWidthDp.setText(String.valueOf(preferences.getInt("screenWidthDp",1400)));
		screenHeightDp.setText(String.valueOf(preferences.getInt("screenHeightDp",1200)));
		ecdensityDpi.setText(String.valueOf(preferences.getInt("ecdensityDpi",270)));

        //aceptar
        btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new preferences instance is opened here, so it reads the stored values, not
				// the text shown on screen.
				SharedPreferences preferences = Utils.new_EncryptedSharedPreferences(ChangeConfigDpi.this);
				SharedPreferences.Editor editor = preferences.edit();
				// Values are put into the editor one at a time. The first field that fails to
				// parse returns before commit, so nothing is written and the screen stays open.
				// For example, "1,5" in the density field or an empty dpi field throws
				// NumberFormatException.
				try {
				editor.putFloat("edensity1", Float.parseFloat(edensity.getText().toString()));
				editor.putInt("edensityDpi1", Integer.parseInt(edensityDpi.getText().toString()));
				editor.putInt("eheightPixels1", Integer.parseInt(eheightPixels.getText().toString()));
				editor.putInt("ewidthPixels1", Integer.parseInt(ewidthPixels.getText().toString()));
				editor.putFloat("escaledDensity1", Float.parseFloat(escaledDensity.getText().toString()));
				editor.putFloat("exdpi1", Float.parseFloat(exdpi.getText().toString()));
				editor.putFloat("eydpi1", Float.parseFloat(eydpi.getText().toString()));
				editor.putInt("smallestScreenWidthDp", Integer.parseInt(smallestScreenWidthDp.getText().toString()));
				editor.putInt("screenWidthDp", Integer.parseInt(screenWidthDp.getText().toString()));
				editor.putInt("screenHeightDp", Integer.parseInt(screenHeightDp.getText().toString()));
				editor.putInt("ecdensityDpi", Integer.parseInt(ecdensityDpi.getText().toString()));
				} catch (NumberFormatException e) {
					return;
				}
				// commit writes synchronously, so the new values are on disk before finish returns
				// to the caller.
				editor.commit();

				finish();
			}
		});

		btnget = (ImageView) findViewById(R.id.btnget);
        btnget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DisplayMetrics metrics = new DisplayMetrics();
				// getMetrics reports the area available to the app, which can leave out system
				// bars. The width and height shown can therefore be smaller than the physical
				// screen.
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				Configuration config = getResources().getConfiguration();

				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

				// Values are read in the current orientation, so width and height swap if the
				// screen is in portrait.
				edensity.setText(String.valueOf(metrics.density));
				edensityDpi.setText(String.valueOf(metrics.densityDpi));
				eheightPixels.setText(String.valueOf(metrics.heightPixels));
				ewidthPixels.setText(String.valueOf(metrics.widthPixels));
				escaledDensity.setText(String.valueOf(metrics.scaledDensity));
				exdpi.setText (String.valueOf(metrics.xdpi));
				eydpi.setText(String.valueOf(metrics.ydpi));
				// These four come from the resource Configuration: three sizes in dp, plus its own
				// densityDpi, which can differ from the metrics value above.
				smallestScreenWidthDp.setText(String.valueOf(config.smallestScreenWidthDp));
				screenWidthDp.setText(String.valueOf(config.screenWidthDp));
				screenHeightDp.setText(String.valueOf(config.screenHeightDp));
				ecdensityDpi.setText(String.valueOf(config.densityDpi));
			}
		});
	}
}
