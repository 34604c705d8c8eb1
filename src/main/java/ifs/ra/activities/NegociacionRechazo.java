/*
 * Shows a titled dialog that lists rejection reasons passed in by the launching activity and
 * returns the one the user picks. onCreate binds the views, then reads the launch extras, which
 * fills `motivos` and draws one row per reason that is not deleted into `llmotivos`. Tapping a row
 * stores its id in `id_motivo`, redraws the list so that row shows as selected, and then finishes
 * with RESULT_OK. The result echoes back the `tipo`, `pos`, `action_id` and `action_pos` values it
 * was given, so the caller can match the answer to its request. The close button finishes with
 * RESULT_CANCELED instead.
 */
package ifs.ra.activities;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.obj.MotivoRechazo;

import java.io.Serializable;
import java.util.ArrayList;

public class NegociacionRechazo extends BaseActivity implements View.OnClickListener{
    private ImageView btnCloseDialog;
    private ImageView btnaceptar;
    private TextView  tvDialogTitle;
    private RelativeLayout clDialogTitlebar;
    private LinearLayout llmotivos;
    private Integer id_motivo = 0;
    private int tipo = 0;
    private int pos = 0;
    private Integer action_id = 0;
    private int action_pos = 0;
    private ArrayList<MotivoRechazo> motivos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getViews must run before getBundle, because getBundle calls loadMotivos, which adds rows
        // to `llmotivos`.
        setContentView(R.layout.negociacion_rechazo);

        Globals.init(this);
        this.getViews();
        this.getBundle();

        this.tvDialogTitle.setText(getString(R.string.title_negociacion_rechazo));
    }
    /**
     * The launching intent is expected to carry extras. Bundle.getInt returns 0 for any key that
     * is absent, so those fields fall back to 0.
     */
    private  void getBundle(){
        Bundle bundle = getIntent().getExtras();
        tipo = bundle.getInt("tipo");
        pos = bundle.getInt("pos");
        id_motivo = bundle.getInt("id_motivo");
        action_id = bundle.getInt("action_id");
        action_pos = bundle.getInt("action_pos");
        Serializable fmotivos = bundle.getSerializable("motivos");

        // Only an ArrayList payload replaces the list. Any other serializable leaves `motivos` as
        // the empty list set at construction, so no rows are drawn.
        if (fmotivos!=null && fmotivos instanceof  ArrayList){
            motivos = (ArrayList<MotivoRechazo>) fmotivos;
        }
        loadMotivos();
    }

    private void getViews(){
        btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnaceptar = findViewById(R.id.btnaceptar);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        btnCloseDialog.setOnClickListener(this);
        btnaceptar.setOnClickListener(this);
        Theme.setImageViewEnabled(this, btnaceptar, true);
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar);
        llmotivos = findViewById(R.id.llmotivos);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if(id == R.id.btnCloseDialog) {
            Bundle bund = new Bundle();
            Intent resultado = new Intent();
            // The extras bundle is empty, so the caller gets RESULT_CANCELED with no values.
            resultado.putExtras(bund);
            setResult(Activity.RESULT_CANCELED, resultado);
            finish();
        } else if(id== R.id.btnaceptar) {
            saveMotivo();
        }
    }

    private void saveMotivo(){
        Bundle bund = new Bundle();
        Intent resultado = new Intent();

        // All values are passed back unchanged from the launch extras except `id_motivo`, which
        // holds the last reason tapped, or the launch value if none was tapped.
        resultado.putExtra("pos", pos);
        resultado.putExtra("id_motivo", id_motivo);
        resultado.putExtra("tipo", tipo);
        resultado.putExtra("action_pos", action_pos);
        resultado.putExtra("action_id", action_id);

        resultado.putExtras(bund);
        setResult(Activity.RESULT_OK, resultado);
        finish();
    }

    @Override
    protected void onResume() {//Se ejecuta al reanudarse el Activity
        super.onResume();
        // Runs on every resume, so the theme colours set in setBrandColor replace the plain
        // enabled state applied in getViews.
        this.setBrandColor();
    }
    private void setBrandColor(){
        Theme.setImageViewEnabled(this, this.btnaceptar, true, Theme.getSecondaryColor(), Theme.getSecondaryColor());
        this.btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, this.btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        this.tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        this.tvDialogTitle.setTextColor(Theme.getTextColor());
        this.clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
    }
    private void changeTextViewDrawableColor(TextView tv, int color){
        Drawable img = tv.getCompoundDrawablesRelative()[0]; //start icon
        if(img!=null){
            // SRC_IN keeps the icon's shape (alpha) and fills it with the given colour.
            img.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void loadMotivos(){
        if(motivos==null) return;

        LayoutInflater inflater = null;
        View motivorow;
        MotivoRechazo motivo;
        TextView tvdescripcion;

        // Clearing first lets the method be called again after a tap without duplicating rows.
        if(llmotivos.getChildCount() > 0) {
            llmotivos.removeAllViews();
        }
        for (int i = 0; i < motivos.size(); i++) {
            // Captures this index for the click listener. It shadows the `pos` field, so the value
            // returned in saveMotivo is still the field from the launch extras.
            final int pos = i;
            motivo = motivos.get(i);
            // Entries with a non-zero deleted flag are skipped, but they keep their index, so
            // `pos` still points at the right element of `motivos`.
            if(motivo.getDeleted() != 0)continue;

            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The reason whose id equals `id_motivo` is inflated with the selected-row layout; the
            // others use the normal row layout.
            if(motivo.getId().equals(id_motivo)){
                motivorow = inflater.inflate(R.layout.listitem_motivo_rechazo_sel, null);
            }else {
                motivorow = inflater.inflate(R.layout.listitem_motivo_rechazo, null);
            }

            tvdescripcion = motivorow.findViewById(R.id.tvDescripcion);
            tvdescripcion.setText(motivo.getDescription());
            tvdescripcion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    id_motivo = motivos.get(pos).getId();
                    loadMotivos();
                    // Redraws the list to show the new selection, then finishes right away with
                    // RESULT_OK.
                    saveMotivo();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The top margin (10 px) depends on the index in `motivos`, not on the number of rows
            // added. If element 0 is deleted, the first visible row still gets the 10 px gap.
            if(i > 0){
                layoutParams.setMargins(0, 10, 0, 0);
            }else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            changeTextViewDrawableColor(tvdescripcion, Theme.getSecondaryColor());
            llmotivos.addView(motivorow, layoutParams);

        }
    }
}
