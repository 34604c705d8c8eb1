/*
 * Shows a full-screen closing screen with no title bar, colours its title and each view tagged
 * "horizontal_line" with the brand colour, and after ten seconds opens AutoRecScheduler and
 * finishes. The "mail" extra only decides whether the mail line is shown, and the back key does
 * nothing, so the timer is the exit shown here.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.util.ArrayList;

public class AutoReceptionClose extends BaseActivity {
	private ArrayList<View> hlviews;
	private TextView tvDialogTitle;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that a touch outside the window does not finish the
        // activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.autor_close);
		String correo = getIntent().getExtras().getString("mail");

		tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
		TextView tvClosingText = (TextView)findViewById(R.id.tvClosingText);
		TextView tvClosingMailText = (TextView)findViewById(R.id.tvClosingMailText);
		ImageView btnlogo = (ImageView)findViewById(R.id.btnlogo);
		// A null extra also shows the line, because "".equals(null) is false; only an exact empty
		// string hides it.
		if (!"".equals(correo)) {
			tvClosingMailText.setVisibility(View.VISIBLE);
		}else{
			tvClosingMailText.setVisibility(View.GONE);
		}
		LinearLayout llmain = (LinearLayout)findViewById(R.id.linearLayout1);
		hlviews = Utils.getViewsByTag(llmain, "horizontal_line");

		setBrandColor();

		// Vuelve al planificador tras 10 segundos
		Handler handler = new Handler();
		// The delay is 10000 ms. Calling finish() after startActivity removes this screen from the
		// back stack, so leaving the scheduler does not return here.
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent i = new Intent(AutoReceptionClose.this, AutoRecScheduler.class);
				startActivity(i);
				finish();
			}
		}, 10000);
    }

	private void setBrandColor(){
		tvDialogTitle.setBackgroundColor(Theme.getBrandColor());

		for(View view : hlviews) {
			view.setBackgroundColor(Theme.getBrandColor());
		}
	}

	// disable back button
	@Override
	public void onBackPressed() {}
}
