/*
 * Shows the photos of an offer: the ids in the "photos" extra each become a fixed-size image
 * frame, stacked in lPhotos and loaded with Glide from the server's GetImage endpoint. A
 * horizontal swipe moves posicionactual forward or back through the same list, and a toast appears
 * at either end. Brand colours are applied on each resume to the title, the close button and every
 * view tagged horizontal_line.
 */
package ifs.ra.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.util.ArrayList;

public class VerFotoOferta extends BaseActivity implements View.OnClickListener {
    private ImageView btnCloseDialog;
    private TextView tvDialogTitle;
    private ImageView btnlogo;
    private LinearLayout lPhotos = null;

    /**
     * X position in pixels of the last ACTION_DOWN, compared with the ACTION_UP position to choose
     * a direction.
     */
    private int posiini = 0;
    /**
     * Set by any ACTION_MOVE; a release only navigates once this is true.
     */
    private Boolean moviendo = false;
    private ArrayList<String> listadofotos = new ArrayList<String>();
    /**
     * Index into listadofotos that atras and siguiente step through, kept between 0 and size minus
     * 1.
     */
    private Integer posicionactual = 0;
    private ArrayList<View> hlviews;
    /**
     * Read from the extras and sent as the importador query parameter of every image URL built by
     * addPhoto.
     */
    private long importador = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Crear el layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.verfotooferta);

        //Obtener referencias a los botones de la toolbar
        getViews();

        //Obtener las fotos de la oferta
        getBundle();

        Globals.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBrandColor();
    }

    private void atras() {

        // At index 0 there is nothing before, so only the toast is shown and the index stays at 0.
        if (posicionactual > 0) {
            posicionactual -= 1;
            getPhoto(posicionactual);
        } else
            Toast.makeText(getBaseContext(), getResources().getString(R.string.nohaymasfotos), Toast.LENGTH_LONG).show();
    }

    private void siguiente() {

        // With 3 photos the last index is 2, so from 2 the test 2 < 2 fails and the toast is shown
        // instead.
        if (posicionactual < listadofotos.size() - 1) {
            posicionactual += 1;
            getPhoto(posicionactual);

        } else
            Toast.makeText(getBaseContext(), getResources().getString(R.string.nohaymasfotos), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.btnCloseDialog) {
            finish();
        }
    }

    /**
     * Must run before getBundle, because addPhoto appends frames into lPhotos.
     */
    private void getViews() {
        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        lPhotos = (LinearLayout) findViewById(R.id.lPhotos);

        btnCloseDialog.setOnClickListener(this);
        btnlogo = (ImageView) findViewById(R.id.btnlogo);

        LinearLayout linearLayout = findViewById(R.id.linearLayout1);
        // Collected once so that setBrandColor can recolour these lines on every resume.
        hlviews = Utils.getViewsByTag(linearLayout, "horizontal_line");
    }

    private void getBundle() {
        int count = 0;
        Bundle bundle = getIntent().getExtras();
        importador = bundle.getLong("importador");

        // A missing list leaves count at 0, so no frames are added.
        listadofotos = bundle.getStringArrayList("photos");
        if (listadofotos != null)
            count = listadofotos.size();

        for (int i = 0; i < count; i++) {
            addPhoto(listadofotos.get(i));
        }
    }

    /**
     * Returning true consumes ACTION_DOWN, so the rest of the gesture keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        int x = (int) e.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                posiini = x;
                break;
            case MotionEvent.ACTION_MOVE:
                moviendo = true;
                break;
            case MotionEvent.ACTION_UP:
                if (moviendo) {
                    // Finger pressed at x=400 and lifted at x=100 gives 400 > 100, a leftward
                    // swipe that goes to the next photo; lifting at the same x goes back.
                    if (posiini > x) {
                        siguiente();
                    } else {
                        atras();
                    }
                }
                break;
        }
        return true;
    }

    private void getPhoto(Integer position) {

        String sfoto = listadofotos.get(position);

    }

    private void addPhoto(String foto) {
        float dp = Utils.getDisplayDensity(this);
        // Side of the square image in pixels: at density 2.0 it is 1120 - 24 = 1096.
        int wfoto = (int) ((560 * dp) - (12 * dp));

        LinearLayout lframe = new LinearLayout(this);
        lframe.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 6dp left and right padding adds back the 12dp taken off wfoto, so each frame is
        // 560dp wide.
        lframe.setPadding((int) (6 * dp), (int) (5 * dp), (int) (6 * dp), (int) (6 * dp));

        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setLayoutParams(new ViewGroup.LayoutParams(wfoto, wfoto));
        img.setTag(foto);

        String url = Globals.getvHost() + "/wsaux/Service.svc/GetImage?action=ofertas&id=%s&width=%d&validation_key=%s&importador=%d";
        // Placeholders in order: photo id, width in pixels, validation key, importador.
        url = String.format(url, foto, wfoto, Globals.getvValidation_key(), importador);

        // override makes Glide decode at the square size, and centerInside scales the image down
        // to fit it without cropping.
        Glide.with(this)
                .load(Utils.getImageUrlEncode(url))
                .override(wfoto, wfoto)
                .centerInside()
                .into(img);

        lframe.addView(img);

        lPhotos.addView(lframe);
    }

    private void setBrandColor() {
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());

        for (View hlview : hlviews) {
            hlview.setBackgroundColor(Theme.getBrandColor());
        }
    }
}
