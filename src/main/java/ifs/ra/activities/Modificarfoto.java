/*
 * Shows a stored photo as a background under a DrawLineCanvas overlay so the user can draw lines
 * or polygons, pick a line color, stamp a date legend and rotate the picture area. Save snapshots
 * the whole composed layout into a PNG-compressed file and returns its path to the caller. Close,
 * back, or saving with nothing drawn returns an empty result instead. A DownLoadImageTask decodes
 * the file off the UI thread, corrects its EXIF orientation and then hands the view size to the
 * overlay. The overlay's pintado and info flags decide whether saving writes a file and whether a
 * legend can still be added.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class Modificarfoto extends BaseActivity {

    private ArrayList<View> hlviews;
    LinearLayout llmain;

    RelativeLayout rlBackground;
    ImageView iguardar, ilimpiar, iborrar, ipintar, ipintarpoli, iinfo;

    /**
     * Current rotation of rlBackground in degrees, advanced by 90 on each tap of iborrar.
     */
    Integer posrotar = 0;
    String ruta = "";
    Integer rotate = 0;
    private DrawLineCanvas dlc;
    /**
     * True only when the caller passed ROTATE == 1; it is copied into dlc.sizemin when a legend or
     * polygon is started.
     */
    private Boolean infosize = false;
    String pathName = "";
    /**
     * When true, the saved image overwrites the original file at ruta instead of the derived
     * pathName.
     */
    private Boolean changedphoto = false;
    int position = 1;
    Boolean modify = false;
    /**
     * Set on the first save tap and never cleared, so repeated taps before finish() cannot write
     * or return twice.
     */
    Boolean p_iguardar = false;
    /**
     * Reported back as LEGEND: 1 once a legend was requested, reset to 0 by the clear button.
     */
    int legend = 0;
    private String infopicture = "";
    private Boolean enabledlegend = true;
    ImageView btnCloseDialog;
    private TextView tvDialogTitle;
    private ImageView btnlogo;
    private RelativeLayout clDialogTitlebar;
    ImageView ivBackground;
    private Boolean legendgone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modifoto);

        iguardar = (ImageView) findViewById(R.id.iguardar);
        ilimpiar = (ImageView) findViewById(R.id.ilimpiar);
        iborrar = (ImageView) findViewById(R.id.iborrar);
        ipintar = (ImageView) findViewById(R.id.ipintar);
        ipintarpoli = (ImageView) findViewById(R.id.ipintarpoli);
        iinfo = (ImageView) findViewById(R.id.iinfo);
        rlBackground = (RelativeLayout) findViewById(R.id.rlBackground);

        llmain = (LinearLayout) findViewById(R.id.linearLayout1);
        // Collected before setBrandColor runs, which tints every view tagged horizontal_line.
        hlviews = Utils.getViewsByTag(llmain, "horizontal_line");
        btnlogo = (ImageView) findViewById(R.id.btnlogo);
        clDialogTitlebar = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
        ivBackground = (ImageView) findViewById(R.id.ivBackground);

        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salir();
            }
        });

        tvDialogTitle.setText(getString(R.string.title_edit_image));

        Theme.setImageViewEnabled(this, iguardar, true);
        Theme.setImageViewEnabled(this, ilimpiar, true);
        Theme.setImageViewEnabled(this, iborrar, true);
        Theme.setImageViewEnabled(this, ipintar, true);
        Theme.setImageViewEnabled(this, ipintarpoli, true);
        Theme.setImageViewEnabled(this, iinfo, true);

        // The drawing overlay; its pintado, info, b, width and height fields are read and written
        // directly by the handlers below.
        dlc = (DrawLineCanvas) findViewById(R.id.dlc);
        //Verificamos si se modifica la foto
        Bundle b = getIntent().getExtras();
        this.ruta = b.getString("RUTA");
        modify = b.getBoolean("MODIFY");
        // Optional text appended after the timestamp when a legend is stamped.
        if (getIntent().hasExtra("infopicture")) infopicture = b.getString("infopicture");
        // Only the value 1 counts; any other ROTATE value leaves infosize false.
        if (getIntent().hasExtra("ROTATE")) {
            int rotate = b.getInt("ROTATE");
            infosize = rotate == 1;
        }
        // When disabled, the legend button is kept visible but greyed with the theme's disabled
        // color.
        if (getIntent().hasExtra("enabledlegend")) {
            enabledlegend = b.getBoolean("enabledlegend");
            iinfo.setEnabled(enabledlegend);
            if (!enabledlegend)
                Theme.setImageViewEnabled(this, iinfo, true, Theme.getDisabledColor(), Theme.getDisabledColor());
        }
        if (getIntent().hasExtra("LEGENDGONE")) iinfo.setVisibility(View.GONE);

        changedphoto = b.getBoolean("CHANGEDPHOTO", false);


        // Builds the edit file name by stripping a 4-character .png or else a 5-character
        // extension such as .jpeg: "/m/a.png" and "/m/a.jpeg" both become "/m/a_editar.jpeg". ruta
        // must be at least that long or substring throws.
        if (ruta.indexOf(".png") > -1) pathName = ruta.substring(0, ruta.length() - 4);
        else pathName = ruta.substring(0, ruta.length() - 5);

        pathName += "_editar.jpeg";

        setBrandColor();

        // Decoding runs in the background; the overlay size is set only once the image has been
        // shown.
        new DownLoadImageTask().execute(ruta);
        if (rotate != 0) {
            iguardar.setRotation(270);
            ilimpiar.setRotation(270);
            iborrar.setRotation(270);
            ipintar.setRotation(270);
            ipintarpoli.setRotation(270);
            iinfo.setRotation(270);
        }
        // Rotates the picture area by 90 degrees on each tap
        iborrar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps give 90, 180, 270, 360, then 450 exceeds 360 and wraps to 0, so 360 is
                // shown once before the cycle restarts.
                posrotar = posrotar + 90;
                if (posrotar > 360) posrotar = 0;
                rlBackground.setRotation(posrotar);
            }
        });
        // Request code 100 ties the color picker's reply to onActivityResult.
        ipintar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Modificarfoto.this, Colores.class);
                startActivityForResult(intent, 100);
            }
        });
        iinfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags the legend even if the overlay already had one, but loadinfo runs only
                // when dlc.info is false, so a second tap adds no second stamp.
                legend = 1;
                dlc.sizemin = infosize;
                String d = "";
                if (!infopicture.equals(""))
                    d = " - " + infopicture;
                if (!dlc.info) {
                    // The stamp is the current date-time, plus " - " and infopicture when that
                    // text is not empty.
                    dlc.loadinfo(Utils.formatDateTime(Utils.FORMAT_DATETIME, new Date()) + d);
                }
            }
        });
        ipintarpoli.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the overlay into polygon mode with the same size flag as the legend.
                dlc.sizemin = infosize;
                dlc.poliform = true;
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        ilimpiar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the overlay so a later save sees nothing drawn and a new legend can be
                // added.
                dlc.pintado = false;
                dlc.info = false;
                legend = 0;
                if (dlc.b != null)
                    dlc.b.eraseColor(Color.TRANSPARENT);
                // Reloads the photo from disk, which also refreshes the overlay's width and
                // height.
                new DownLoadImageTask().execute(ruta);
            }
        });
        iguardar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap is processed; p_iguardar is never reset because every branch
                // finishes the activity.
                if (!p_iguardar) {
                    p_iguardar = true;
                    if (dlc.pintado) {
                        // In modify mode the target becomes a new name in the media folder built
                        // from today's date and the current millisecond time, with no extension
                        // appended.
                        if (modify) {
                            pathName = Utils.GetMediaFolder(Modificarfoto.this) + "/foto_" + Utils.getTodayDate() + "_" + System.currentTimeMillis();
                        }
                        // Snapshots rlBackground including the photo, the drawing overlay and its
                        // current rotation, so what is saved is what is on screen.
                        Bitmap bitmap = Bitmap.createBitmap(rlBackground.getWidth(), rlBackground.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        rlBackground.draw(canvas);
                        if (modify && rotate != 0)
                            bitmap = Utils.RotateBitmap(bitmap, 90);

                        try {
                            // PNG at quality 100 is written whether the target name ends in .jpeg
                            // or not.
                            if (changedphoto)
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(ruta)));
                            else
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(pathName)));
                        } catch (FileNotFoundException e) {
                            // A failed open is only logged; the result still reports ACCION 1 with
                            // the intended path.
                            e.printStackTrace();
                        }

                        Bundle b = new Bundle();
                        // ACCION 1 marks a saved edit; salir sends 0. FOTO is the file the
                        // bitmap was written to.
                        b.putInt("ACCION", 1);
                        b.putInt("LEGEND", legend);
                        b.putString("FOTO", changedphoto ? ruta : pathName);
                        Intent data = new Intent();
                        data.putExtras(b);
                        setResult(Activity.RESULT_OK, data);

                        finish();
                    } else {
                        salir();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 100) {
            if (data != null) {
                Bundle b = data.getExtras();
                // Codes from the color picker map to line colors; 7 and any unknown code fall to
                // default and leave the line color unchanged.
                int opcion = b.getInt("COLOR");
                switch (opcion) {
                    case 1:
                        dlc.asignarlinea(Color.BLACK);
                        break;
                    case 2:
                        dlc.asignarlinea(Color.WHITE);
                        break;
                    case 3:
                        dlc.asignarlinea(Color.RED);
                        break;
                    case 4:
                        dlc.asignarlinea(Color.BLUE);
                        break;
                    case 5:
                        dlc.asignarlinea(Color.GREEN);
                        break;
                    case 6:
                        dlc.asignarlinea(Color.YELLOW);
                        break;
                    case 8:
                        dlc.asignarlinea(Color.MAGENTA);
                        break;
                    case 9:
                        dlc.asignarlinea(Color.GRAY);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads the EXIF orientation of the file at path and returns a copy of img turned 90, 180 or
     * 270 degrees to match. Any other orientation yields an unrotated copy. Any exception,
     * including a null img from a failed decode, returns img unchanged.
     */
    private Bitmap rotateImage(Bitmap img, String path) {
        Bitmap rotatedImage = img;
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                matrix.postRotate(90);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                matrix.postRotate(180);
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                matrix.postRotate(270);

            // The filter flag smooths pixels when a rotation is applied.
            rotatedImage = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        } catch (Exception exp) { }

        return rotatedImage;
    }

    /**
     * Decodes the file at the given path on a worker thread and publishes it to ivBackground on
     * the UI thread.
     */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        public DownLoadImageTask() {
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try {
                logo = BitmapFactory.decodeFile(urlOfImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null decode result passes through rotateImage unchanged, so onPostExecute receives
            // null.
            Bitmap realImage = rotateImage(logo, urlOfImage);
            return realImage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            BitmapDrawable bd = null;
            // On a null bitmap the previous background stays in place and the overlay size is not
            // touched.
            if (result != null)
                bd = new BitmapDrawable(getResources(), result);
            if (bd != null) {
                ivBackground.setImageDrawable(bd);
                // Posting defers reading the view size until after the next layout pass, so the
                // overlay gets the measured size rather than zero or a stale size.
                ivBackground.post(new Runnable() {
                    @Override
                    public void run() {
                        dlc.width = ivBackground.getWidth();
                        dlc.height = ivBackground.getHeight();
                    }
                });

            }
        }

    }

    /**
     * Returns RESULT_OK with ACCION 0, an empty FOTO and LEGEND 0, which callers read as closed
     * without saving.
     */
    public void salir() {
        Bundle b = new Bundle();
        b.putBoolean("BORRAR", false);
        b.putInt("ACCION", 0);
        b.putInt("LEGEND", 0);
        b.putString("FOTO", "");
        Intent data = new Intent();
        data.putExtras(b);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    // BACK leaves the editor without saving
    @Override
    public void onBackPressed() {
        salir();
    }

    /**
     * Must run after hlviews, the title bar and close button have been looked up in onCreate.
     */
    private void setBrandColor() {
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());

        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

        for (View temp : hlviews) {
            temp.setBackgroundColor(Theme.getBrandColor());
        }
    }

}
