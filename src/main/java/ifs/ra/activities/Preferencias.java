/*
 * Lets the user view and change the server host address in a dialog-style screen and hands the
 * chosen value back to the caller. The field starts with the host held in Globals. Pressing Enter,
 * tapping accept, or tapping one of four preset buttons all end in saveHost, which stores the
 * text, returns it as the "host" extra with RESULT_OK and closes the screen. The close button
 * finishes without setting a result, so the caller gets Android's default RESULT_CANCELED.
 */
package ifs.ra.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.util.ArrayList;

public class Preferencias extends BaseActivity implements View.OnClickListener {

    private Button btnWS1;
    private Button btnWS2;
    private Button btnWS3;
    private Button btnWS4;
    private TextView tvDialogTitle;
    private ImageView btnCloseDialog;
    private RelativeLayout clDialogTitlebar;
    private EditText etHost;
    private ArrayList<View> hlviews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preferencias);
        // Runs before getViews, which reads the stored host from Globals to fill the field.
        Globals.init(this);

        getViews();

        // Set only after getViews, since tvDialogTitle is null until that method assigns it.
        tvDialogTitle.setText(getString(R.string.configini));
    } 

    private void getViews() {
        LinearLayout llcontent = findViewById(R.id.llContent);
        ImageView btnaceptar = findViewById(R.id.btnaceptar);
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        btnCloseDialog = findViewById(R.id.btnCloseDialog);
        etHost = findViewById(R.id.etHost);
        // Gathers every view tagged "horizontal_line" inside llContent so setBrandColor can tint
        // the separators, so this must happen before setBrandColor is called below.
        hlviews = Utils.getViewsByTag(llcontent, "horizontal_line");
        btnWS1 = findViewById(R.id.btnWS1);
        btnWS2 = findViewById(R.id.btnWS2);
        btnWS3 = findViewById(R.id.btnWS3);
        btnWS4 = findViewById(R.id.btnWS4);

        btnCloseDialog.setOnClickListener(this);
        btnaceptar.setOnClickListener(this);
        Theme.setImageViewEnabled(this, btnaceptar, true);
        
        // Enter saves and closes at once; returning true consumes the key so the field does not
        // handle it too, while other keys return false and type normally.
        etHost.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        saveHost();
                        return true;
                }
                return false;
            }
        });

        etHost.setText(Globals.getvHost());

        // Each preset writes its fixed address into the field before saving, because saveHost
        // reads the field; one tap therefore stores the host and closes the screen.
        btnWS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etHost.setText("https://ws1.service-host.example");
                saveHost();
            }
        });

        btnWS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etHost.setText("https://ws2.service-host.example");
                saveHost();
            }
        });

        btnWS3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etHost.setText("https://ws3.service-host.example");
                saveHost();
            }
        });

        btnWS4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etHost.setText("https://ws4.service-host.example");
                saveHost();
            }
        });

        ImageView btnLogo = findViewById(R.id.btnlogo);
        setBrandColor();
    }

    private void setBrandColor(){
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

        // Each preset button's background must be a GradientDrawable or this cast throws; the
        // outline is redrawn 4 pixels wide in the theme's secondary colour.
        GradientDrawable drawable = (GradientDrawable) btnWS1.getBackground();
        drawable.setStroke(4, Theme.getSecondaryColor());
        drawable = (GradientDrawable) btnWS2.getBackground();
        drawable.setStroke(4, Theme.getSecondaryColor());
        drawable = (GradientDrawable) btnWS3.getBackground();
        drawable.setStroke(4, Theme.getSecondaryColor());
        drawable = (GradientDrawable) btnWS4.getBackground();
        drawable.setStroke(4, Theme.getSecondaryColor());

        for(View hl : hlviews) {
            hl.setBackgroundColor(Theme.getBrandColor());
        }
    }

    /**
     * Only the accept and close views use this listener; the preset buttons have their own.
     */
    public void onClick(View v) {
        int id = v.getId(); 

        if (id == R.id.btnaceptar) { 
            saveHost();
        }
        else if (id == R.id.btnCloseDialog) { 
            finish();
        }
    }

    /**
     * Shared end point of every save path: persists the field text through Globals, then puts the
     * same text under "host" in the result intent.
     */
    private void saveHost() {
        Globals.setvHostBD(this, etHost.getText().toString());
        Bundle bundle = new Bundle();
        bundle.putString("host", etHost.getText().toString());
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        // getCurrentFocus can return null, so the keyboard is hidden only when a focused view
        // supplies a window token.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        
        // Finishing delivers the RESULT_OK intent set above to the activity that started this one
        // for a result.
        finish();
    }
}
