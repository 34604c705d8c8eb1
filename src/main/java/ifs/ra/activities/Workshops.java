/*
 * Lets the user pick one workshop from the list held in Globals and returns the choice as the
 * "workshop_id" result. The current choice comes from the extra of the same name, and its row is
 * built from the selected layout. loadWorkshops rebuilds every row whenever the choice changes.
 * Tapping an unselected row selects it and returns at once, while tapping the selected row clears
 * the choice to 0 and keeps the screen open.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.obj.Workshop;

public class Workshops extends BaseActivity implements View.OnClickListener {

    private TextView tvDialogTitle;
    private ImageView btnCloseDialog;
    private LinearLayout llworkshops;

    //Variables
    private int pos = 0;
    /**
     * Id of the selected workshop; 0 means none is selected.
     */
    private Long workshop_id = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workshops);

        Globals.init(this);

        getViews();

        getBundle();

        tvDialogTitle.setText(getString(R.string.title_report_workshop));
    }

    private void getBundle() {
        Bundle b = getIntent().getExtras();
        // getLong returns 0 when the extra is missing, so no row starts out selected.
        workshop_id = b.getLong("workshop_id");

        // getViews must already have run, because the rows are added to llworkshops.
        loadWorkshops();
    }

    private void getViews() {
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);

        btnCloseDialog.setOnClickListener(this);

        llworkshops = (LinearLayout) findViewById(R.id.llworkshops);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Both buttons return the current choice with RESULT_OK instead of cancelling.
        if (vId == R.id.btnCloseDialog)
            saveWorkshop();
        else if (vId == R.id.btnaceptar)
            saveWorkshop();
    }

    private void saveWorkshop() {
        Bundle b = new Bundle();

        Intent i = new Intent();
        // The id is stored as a Long extra; the empty Bundle added next contributes nothing.
        i.putExtra("workshop_id", workshop_id);

        i.putExtras(b);
        setResult(RESULT_OK, i);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBrandColor();
    }

    private void setBrandColor() {
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
    }

    private void changeTextViewDrawableColor(TextView tView, int color) {
        // Recupera los diferentes drawable del TextView. Se recupera los situados en el lado izquierdo
        Drawable[] drawables = tView.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 0 is the left icon.
        Drawable drawableLeft = drawables[0];
        if (drawableLeft != null) {
            // SRC_IN keeps the icon's shape but replaces its colours with the given colour.
            drawableLeft.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void loadWorkshops() {
        if (Globals.getvWorkShops() != null) {
            // Existing rows are removed first, so repeated calls do not duplicate the list.
            if (llworkshops.getChildCount() > 0)
                llworkshops.removeAllViews();

            for (int ini = 0; ini < Globals.getvWorkShops().size(); ini++) {
                // Copied into final locals so that each row's click listener reads its own entry.
                final int position = ini;
                final Workshop ws = Globals.getvWorkShops().get(ini);

                LayoutInflater inflaterV = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View vView;

                // The row matching the current choice uses the selected layout, which is how the
                // selection is shown.
                if (ws.getId().equals(workshop_id))
                    vView = inflaterV.inflate(R.layout.listitem_motivo_rechazo_sel, null);
                else
                    vView = inflaterV.inflate(R.layout.listitem_motivo_rechazo, null);

                TextView tDES = (TextView) vView.findViewById(R.id.tvDescripcion);
                tDES.setText(ws.getName());

                tDES.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Tapping the selected row clears the choice and redraws; tapping another
                        // row stores its id, redraws and returns it.
                        if (ws.getId().equals(workshop_id)) {
                            workshop_id = Long.valueOf(0);

                            loadWorkshops();
                        } else {
                            workshop_id = Globals.getvWorkShops().get(position).getId();

                            loadWorkshops();
                            saveWorkshop();
                        }
                    }
                });

                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every row except the first gets a 10-pixel top margin, leaving no gap above the
                // list.
                if (ini > 0)
                    lparams.setMargins(0, 10, 0, 0);
                else
                    lparams.setMargins(0, 0, 0, 0);

                changeTextViewDrawableColor(tDES, Theme.getBrandColor());
                llworkshops.addView(vView, lparams);
            }
        }
    }

}
