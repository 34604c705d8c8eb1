/*
 * Displays a list of notifications passed in the launching intent, under a title that also comes
 * from the intent. getViews binds the views and attaches an empty CustomnotificationAdapter to the
 * list. getBundle then fills that adapter from the serialized extra, so the two must run in that
 * order. onResume recolours the title bar, buttons and divider lines from Theme and wires the
 * close button.
 */
package ifs.ra.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.adapters.CustomnotificationAdapter;
import ifs.ra.obj.CustomNotification;

import java.util.ArrayList;

public class Custom_notifications extends BaseActivity {
    private RelativeLayout clDialogTitlebar;
    private ImageView btnaceptar;
    private TextView tvDialogTitle;
    private ImageView btnlogo;
    private CustomnotificationAdapter adaptador;
    private Dialog progressDialog;
    private ArrayList<View> hlviews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the window open when the user touches outside it, so it closes only through its
        // buttons or back.
        setFinishOnTouchOutside(false);

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ifs.ra.R.layout.custom_notifications);
        Globals.init(this);
        Utils.setDimensions(this);

        getViews();
        getBundle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBrandColor();
    }

    private void getViews() {
        ListView view = (ListView) findViewById(R.id.lvlistnotification);
        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        // Placeholder title; getBundle overwrites it with the intent's "title" extra.
        tvDialogTitle.setText(getString(R.string.title_button_deferred_sales));

        clDialogTitlebar = (RelativeLayout) findViewById(R.id.dialog_titlebar_cl);

        btnaceptar = (ImageView) findViewById(R.id.btnAccept);
        btnaceptar.setFocusableInTouchMode(true);
        // Accept finishes without calling setResult, so the caller receives RESULT_CANCELED unless
        // a result was set earlier.
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Collects the divider views tagged horizontal_line under clmain so that setBrandColor can
        // tint them.
        hlviews = Utils.getViewsByTag((ConstraintLayout) findViewById(R.id.clmain), "horizontal_line");
        btnlogo = (ImageView) findViewById(R.id.btnlogo);
        adaptador = new CustomnotificationAdapter(this);
        view.setAdapter(adaptador);
    }

    private void getBundle() {
        // Cleared first so that a repeated call does not append duplicate rows.
        adaptador.clear();

        Bundle b = getIntent().getExtras();
        tvDialogTitle.setText(b.getString("title"));

        // A missing extra gives null, which leaves n at 0 and the list empty. For example, three
        // serialized entries yield three adapter rows.
        ArrayList<CustomNotification> custom_notifications = (ArrayList<CustomNotification>)b.getSerializable("customnotification");
        int n = 0;
        if (custom_notifications != null) {
            n = custom_notifications.size();
        }

        for (int i = 0; i < n; i++) {
            adaptador.add(custom_notifications.get(i));
        }

        adaptador.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back and the close button both report RESULT_OK with empty extras, unlike Accept.
        Bundle b = new Bundle();

        Intent i = new Intent();
        i.putExtras(b);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    private void setBrandColor() {
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        ImageView btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        // The listener is set again on each resume, and each call replaces the previous one, so a
        // close tap still fires once.
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();

                Intent i = new Intent();
                i.putExtras(b);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        for (View v: hlviews) {
            v.setBackgroundColor(Theme.getSecondaryColor());
        }
    }
}
