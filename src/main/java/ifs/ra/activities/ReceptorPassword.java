/*
 * Asks the user to re-enter their password in a dialog-style screen and reports a match to the
 * caller. Pressing Enter in the field or tapping accept runs validatePassword, which compares the
 * text with the password held in Globals. A match returns it as the "password" extra with
 * RESULT_OK and closes the screen. A mismatch shows a message and leaves the screen open. The
 * close button finishes without a result, so the caller gets Android's default RESULT_CANCELED.
 */
package ifs.ra.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

public class ReceptorPassword extends BaseActivity implements View.OnClickListener {

    private TextView tvDialogTitle;
    private RelativeLayout clDialogTitlebar;
    private EditText epassword;
    private LinearLayout llUserPassword;
    private ArrayList<View> hlviews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.receptor_password);

        getViews();
        // Set after getViews, since tvDialogTitle is assigned there.
        tvDialogTitle.setText(getString(R.string.title_receptor_validar_contrasena));
    }

    private void getViews() {
        llUserPassword = findViewById(R.id.llUserPassword);
        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
        ImageView btnaceptar = findViewById(R.id.btnaceptar);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        // Theme colours are applied here as each view is found rather than in a separate method.
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        epassword  = findViewById(R.id.epassword);
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar);
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

        btnCloseDialog.setOnClickListener(this);
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        // The close icon gets the theme text colour for both colour arguments, so it stands out
        // against the brand-coloured title bar.
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        btnaceptar.setOnClickListener(this);
        Theme.setImageViewEnabled(this, btnaceptar, true);

        // Enter validates and the event is consumed; other keys return false and reach the field.
        epassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        validatePassword();
                        return true;
                }
                return false;
            }
        });

        ImageView btnLogo = findViewById(R.id.btnlogo);
        // Every view tagged "horizontal_line" inside llUserPassword gets the brand colour.
        hlviews = Utils.getViewsByTag(llUserPassword, "horizontal_line");

        for(View hl : hlviews) {
            hl.setBackgroundColor(Theme.getBrandColor());
        }
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnCloseDialog) {
            finish();
        }
        else if (id == R.id.btnaceptar) {
            validatePassword();
        }
    }

    private void validatePassword() {
        // String.equals needs an exact, case-sensitive match; a null stored password never
        // matches, so the incorrect-password message is shown.
        if (!epassword.getText().toString().equals(Globals.getvUserPassword())) {
            Utils.showMessage(getString(R.string.title_password_incorrect), getString(R.string.title_ok), this);           
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("password", epassword.getText().toString());
            Intent mIntent = new Intent();
            mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);

            // The keyboard is hidden only when some view holds focus, since getCurrentFocus can
            // return null.
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            
            finish();
        }
    }
}
