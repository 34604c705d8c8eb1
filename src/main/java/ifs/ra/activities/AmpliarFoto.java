/*
 * Works out where the photo comes from, loads it off the main thread, and only then offers
 * editing. onCreate takes the first source that applies among the extras, in a fixed order. It
 * either keeps a local file or builds a url. A background thread runs load(), which downloads a
 * url into a cache file and decodes that file. The result is posted back to the UI thread. The
 * file field links the steps: load() fills it, the edit button passes its path to Modificarfoto,
 * and onActivityResult wraps the editor's answer as this screen's result.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.sync.SyncDefinitions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Full-size view of a photo: a stored media (ruta = its id, with its source), a local file, or an
 * image address (url, SendUrl as bytes, keyname). With edit, the photo opens in Modificarfoto to
 * draw on it or stamp its legend; the edited copy goes back as PHOTOS, with ADD (a new photo was
 * made) and LEGEND (the legend was stamped).
 */
public class AmpliarFoto extends BaseActivity {

    /**
     * Request code for the editor; onActivityResult reacts only to results carrying it.
     */
    private static final int CODE_MODIFICAR = 450;

    private ImageView ivFoto, btnEditar;
    /**
     * Empty unless a remote source is chosen in onCreate; load() downloads only when file is still
     * null.
     */
    private String url = "";
    /**
     * Set either from an existing ruta file or by load(), so by the time the edit button shows, it
     * points at the decoded image.
     */
    private File file;
    private String infopicture = "";
    private boolean enabledlegend = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ampliarfoto);
        Globals.init(this);

        ivFoto = findViewById(R.id.ivFoto);
        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnEditar = findViewById(R.id.btnEditar);
        Theme.setImageViewEnabled(this, btnEditar, true);
        btnEditar.setVisibility(View.GONE);
        btnEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AmpliarFoto.this, Modificarfoto.class);
                intent.putExtra("RUTA", file.getAbsolutePath());
                intent.putExtra("MODIFY", true);
                intent.putExtra("infopicture", infopicture);
                intent.putExtra("enabledlegend", enabledlegend);
                startActivityForResult(intent, CODE_MODIFICAR);
            }
        });

        // The extras bundle must be present; every read below dereferences it.
        Bundle b = getIntent().getExtras();
        final boolean edit = b.getBoolean("edit", false);
        if (b.getString("infopicture") != null) infopicture = b.getString("infopicture");
        enabledlegend = b.getBoolean("enabledlegend", true);

        String ruta = b.getString("ruta", "");
        String keyname = b.getString("keyname", "");
        // Sources are tried in a fixed order, so a url extra wins over SendUrl, keyname and ruta.
        if (b.getString("url") != null) {
            url = b.getString("url");
        } else if (b.getByteArray("SendUrl") != null) {
            url = new String(b.getByteArray("SendUrl"));
        } else if (keyname.startsWith("http")) {
            url = keyname;
        } else if (new File(ruta).isFile()) {
            file = new File(ruta);
        } else if (!ruta.isEmpty()) {
            // As the gallery asks for a thumbnail, at the screen's width; only operation and
            // checklist photos name their source.
            int width = getResources().getDisplayMetrics().widthPixels;
            // In this branch ruta must be numeric; Long.parseLong throws otherwise.
            url = Globals.formatServerUrl(String.format(SyncDefinitions.THUMBNAIL_URL_FOTOS_ACCOUNT,
                    Long.parseLong(ruta), width, Globals.getvValidation_key()));
            // getInt returns 0 when source is absent, which adds no source parameter unless 0
            // matches one of the two checked values.
            int source = b.getInt("source");
            if (source == Globals.MediaSource.Action.Value || source == Globals.MediaSource.Checklist.Value)
                url += "&source=" + source;
        }

        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
        // The download runs on its own thread because Android forbids network access on the main
        // thread.
        new Thread() {
            public void run() {
                final Bitmap bitmap = load();
                // Views may only be touched on the UI thread, so the outcome is posted back there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoading();
                        if (bitmap != null) {
                            ivFoto.setImageBitmap(bitmap);
                            // The edit button appears only after a successful decode, since the
                            // editor needs the file that load() produced.
                            btnEditar.setVisibility(edit ? View.VISIBLE : View.GONE);
                        } else {
                            Utils.showMessage(getString(R.string.ampliarfoto_no_disponible), getString(R.string.title_ok), AmpliarFoto.this);
                        }
                    }
                });
            }
        }.start();
    }

    /** Downloads the photo into a file of its own, which the editor needs, and decodes it. */
    private Bitmap load() {
        try {
            if (file == null) {
                // The timestamp gives each opening its own cache file, so two loads do not
                // overwrite each other.
                file = new File(getCacheDir(), "ampliar_" + System.currentTimeMillis() + ".jpeg");
                HttpURLConnection con = (HttpURLConnection) new URL(Utils.getImageUrlEncode(url)).openConnection();
                InputStream in = con.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                out.close();
                in.close();
            }
            // decodeFile returns null for data it cannot decode, which leads to the not-available
            // message.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, whether network, file or parse, ends as a null bitmap rather than a
            // crash.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Modificarfoto answers ACCION 1 with the saved copy in FOTO, or ACCION 0 when left.
        if (requestCode == CODE_MODIFICAR && data != null && data.getExtras() != null
                && data.getExtras().getInt("ACCION") == 1) {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(data.getExtras().getString("FOTO"));
            Bundle b = new Bundle();
            b.putStringArrayList("PHOTOS", photos);
            b.putBoolean("ADD", true);
            // The editor reports the legend as an int; only 1 counts as stamped.
            b.putBoolean("LEGEND", data.getExtras().getInt("LEGEND") == 1);
            Intent intent = new Intent();
            intent.putExtras(b);
            setResult(RESULT_OK, intent);
            // The screen closes only on a saved edit; any other answer leaves the photo open.
            finish();
        }
    }
}
