/*
 * Shows a dialog-style list of companies passed in by the caller and returns the one the user
 * picks. The caller supplies a position, a serializable list of companies and optionally a
 * schedule event. Each row tap stores that company's id in id_company, copies it into the schedule
 * if there is one, and rebuilds the list so the chosen row uses the selected layout. Accept
 * returns pos, id_company and schedule with RESULT_OK once an id above 0 is chosen, and close
 * returns RESULT_CANCELED.
 */
package ifs.ra.activities;

import android.content.Context;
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
import ifs.ra.Utils;
import ifs.ra.obj.Empresa;
import ifs.ra.views.WeekViewEvent;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleCompany extends BaseActivity implements View.OnClickListener {

    private ImageView btnaceptar, btnCloseDialog;

    /**
     * Position from the caller, handed back unchanged in the OK result.
     */
    private int pos = 0;
    /**
     * Starts at 0, meaning nothing is selected; saveCompany accepts only values above 0.
     */
    private Long id_company = 0L;

    private TextView tvDialogTitle;
    private View hl1;
    private LinearLayout llcompanies;
    private ArrayList<Empresa> companies = new ArrayList<>();
    private WeekViewEvent schedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the dialog-styled window from closing on an outside touch, so the user must leave
        // through close or accept.
        this.setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.schedule_company);

        Globals.init(this);

        // Views must be looked up before getBundle, because getBundle calls loadCompanies, which
        // fills llcompanies.
        getViews();
        getBundle();
        tvDialogTitle.setText(getString(R.string.title_branch));
    }

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        // getInt gives 0 when the key is missing.
        pos = bundle.getInt("pos");

        Serializable serializable = bundle.getSerializable("companies");
        // Only the list type is checked here, and its elements are cast to Empresa without a
        // check; a missing or non-list value leaves the empty list in place.
        if (serializable != null && serializable instanceof ArrayList<?>) {
            companies = (ArrayList<Empresa>) serializable;
        }

        // Without a schedule extra the field stays null, and the OK result then carries a null
        // schedule.
        if (bundle.getParcelable("schedule") != null) {
            schedule = (WeekViewEvent) bundle.getParcelable("schedule");
        }

        loadCompanies();
    }

    private void getViews() {
        btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnaceptar = findViewById(R.id.btnaceptar);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);

        btnCloseDialog.setOnClickListener(this);
        btnaceptar.setOnClickListener(this);
        Theme.setImageViewEnabled(this, btnaceptar, true);

        ImageView logo = findViewById(R.id.btnlogo);
        llcompanies = findViewById(R.id.llcompanies);
        hl1 = findViewById(R.id.hl1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCloseDialog:
                // The cancel result carries an empty extras bundle, so the caller receives no
                // selection data.
                Bundle bundle = new Bundle();
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_CANCELED, mIntent);
                finish();
                break;
            case R.id.btnaceptar:
                saveCompany();
                break;
            default:
                break;
        }
    }

    private void saveCompany() {
        // Example: if no row has been tapped, id_company is still 0, so accepting shows the
        // mandatory-company message and the dialog stays open.
        if (id_company > 0) {
            Bundle bundle = new Bundle();
            Intent mIntent = new Intent();
            mIntent.putExtra("pos", pos);
            mIntent.putExtra("id_company", id_company);
            mIntent.putExtra("schedule", schedule);
            mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            Utils.showMessage(getString(R.string.title_schedule_empresa_obligatoria), getString(R.string.title_ok), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brand colours are reapplied on every resume, so the title, divider and buttons use the
        // theme colour current at that moment.
        setBrandColor();
    }

    private void setBrandColor() {
        Theme.setImageViewEnabled(this, btnaceptar, true, Theme.getBrandColor(), Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        hl1.setBackgroundColor(Theme.getBrandColor());

    }

    private void changeTextViewDrawableColor(TextView v, int color) {
        // Only the left compound drawable is tinted
        Drawable drawable = v.getCompoundDrawables()[0];
        if (drawable != null) {
            // SRC_IN replaces the drawable's colours with the given colour while keeping its alpha
            // shape.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

    }

    private void loadCompanies() {
        if (companies != null) {

            // Rows are rebuilt from scratch on every selection, so the old rows are cleared first.
            if (llcompanies.getChildCount() > 0)
                llcompanies.removeAllViews();

            for (int i = 0; i < companies.size(); i++) {
                // This local shadows the field pos, so the click listener captures the list index
                // and not the caller's position.
                final int pos = i;
                Empresa empresa = companies.get(i);

                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v;
                // The row whose id equals id_company gets the selected layout. For example, after
                // the third row is tapped, the rebuild gives index 2 the _sel layout and every
                // other row the plain one.
                if (empresa.getId().equals(id_company))
                    v = inflater.inflate(R.layout.listitem_motivo_rechazo_sel, null);
                else
                    v = inflater.inflate(R.layout.listitem_motivo_rechazo, null);

                TextView descripcion_motivo = v.findViewById(R.id.tvDescripcion);

                descripcion_motivo.setText(empresa.getNombre());

                descripcion_motivo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilding the whole list after the id is set is what moves the
                        // highlight to the tapped row.
                        id_company = companies.get(pos).getId();
                        if (schedule != null)
                            schedule.setIdCompany(id_company);
                        loadCompanies();
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first row has no top margin and each later row gets 10 pixels, which spaces
                // the rows without adding a gap above the list.
                if (i > 0)
                    lp.setMargins(0, 10, 0, 0);
                else
                    lp.setMargins(0, 0, 0, 0);

                // The tint is applied when the row is created, so rows take the brand colour that
                // was current when the list was last built.
                changeTextViewDrawableColor(descripcion_motivo, Theme.getBrandColor());

                llcompanies.addView(v, lp);
            }
        }
    }
}
