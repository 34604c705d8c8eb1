/*
 * Edits the current user's profile and saves it through two other screens. onCreate fills the
 * fields from Globals and keeps the stored NFC key in nfc. The tag button sends that key to
 * NfcOnOff and reads the returned key under CODE_NFC. The accept button only opens
 * ReceptorPassword; its OK result under CODE_PASSWORD picks the password and calls save, which
 * fills and starts a SyncHandlerUpdateReceptor. syncDone copies the sent values into Globals only
 * after a successful answer, so a failed save leaves the stored profile as it was.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerUpdateReceptor;

import java.io.ByteArrayOutputStream;

/**
 * The logged-in user's profile: full name, mail, a new password, the advisor's signature and the
 * NFC tag used to log in. Saving asks for the current password (ReceptorPassword) and sends the
 * profile with User/EDIT. The callers only wait for it to close.
 */
public class Receptor extends BaseActivity implements SyncHandlerDelegate {

    /**
     * Request codes that tell the two child results apart in onActivityResult.
     */
    private static final int CODE_PASSWORD = 1;
    private static final int CODE_NFC = 2;

    private EditText etNombre, etMail, etPassword;
    private TextView tvNfc;
    private DrawLineCanvas dlcFirma;
    /**
     * Working copy of the tag key, written back to Globals only on a successful save; an empty
     * string means no tag.
     */
    private String nfc = "";
    /**
     * Set just before save from the field or the confirmation screen, and stored in Globals after
     * success.
     */
    private String password = "";
    /**
     * The save in flight; syncDone compares callbacks against it, and it is cleared once an answer
     * or error arrives.
     */
    private SyncHandlerUpdateReceptor handlerUpdateReceptor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so a touch outside the window does not finish the screen
        // and drop the edits.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.receptor);
        Globals.init(this);
        // Read before getViews, because showNfc there displays it.
        nfc = Globals.getvtoken_Nfc(this);
        getViews();
    }

    private void getViews() {
        TextView tvDialogTitle = findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getString(R.string.receptor_title));
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        findViewById(R.id.clDialogTitlebar).setBackgroundColor(Theme.getBrandColor());

        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tvUsuario)).setText(Globals.getvUser(this));
        etNombre = findViewById(R.id.etNombre);
        etNombre.setText(Globals.getvUserNombreCompleto(this));
        etMail = findViewById(R.id.etMail);
        etMail.setText(Globals.getvUserMail(this));
        etPassword = findViewById(R.id.etPassword);

        dlcFirma = findViewById(R.id.dlcFirma);
        dlcFirma.asignarlinea(Color.BLACK);
        ImageView btnlimpiar = findViewById(R.id.btnlimpiar);
        Theme.setImageViewEnabled(this, btnlimpiar, true);
        btnlimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing pintado makes save skip the signature even if nothing is redrawn;
                // invalidate repaints the cleared canvas.
                dlcFirma.pintado = false;
                if (dlcFirma.b != null) dlcFirma.b.eraseColor(Color.TRANSPARENT);
                dlcFirma.invalidate();
            }
        });

        tvNfc = findViewById(R.id.tvNfc);
        showNfc();
        ImageView btnNfc = findViewById(R.id.btnNfc);
        Theme.setImageViewEnabled(this, btnNfc, true);
        btnNfc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Receptor.this, NfcOnOff.class);
                // The current key goes along, and the key that comes back replaces it only on
                // RESULT_OK.
                intent.putExtra("NFCKEY", nfc);
                startActivityForResult(intent, CODE_NFC);
            }
        });

        ImageView btnaceptar = findViewById(R.id.btnaceptar);
        Theme.setImageViewEnabled(this, btnaceptar, true);
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is saved here; save runs only after the confirmation screen returns OK.
                startActivityForResult(new Intent(Receptor.this, ReceptorPassword.class), CODE_PASSWORD);
            }
        });
    }

    private void showNfc() {
        // An empty key shows the "no NFC" text instead of a blank.
        tvNfc.setText(nfc.isEmpty() ? getString(R.string.receptor_sin_nfc) : nfc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without extras changes nothing: the old key stays and no
        // save starts.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        if (requestCode == CODE_NFC) {
            // The "" default means an OK result without the key clears the tag.
            nfc = data.getExtras().getString("NFCKEY", "");
            showNfc();
        } else if (requestCode == CODE_PASSWORD) {
            // A new password replaces the confirmed one; an empty field keeps it.
            password = etPassword.getText().toString();
            // Example: field empty and confirmation returned "abc" gives password "abc"; field
            // "xyz" gives "xyz" whatever was confirmed.
            if (password.isEmpty()) password = data.getExtras().getString("password");
            save();
        }
    }

    private void save() {
        // A new handler for each save; keeping the reference lets syncDone ignore other handlers.
        handlerUpdateReceptor = new SyncHandlerUpdateReceptor(this, this);
        handlerUpdateReceptor.setId(Globals.getvUserID(this));
        handlerUpdateReceptor.setUsuario(Globals.getvUser(this));
        handlerUpdateReceptor.setNombre_completo(etNombre.getText().toString().trim());
        handlerUpdateReceptor.setMail(etMail.getText().toString().trim());
        handlerUpdateReceptor.setPassword(password);
        handlerUpdateReceptor.setNfc(nfc);
        // The signature is sent only when something was drawn since the last clear, as a PNG at
        // quality 100 encoded to Base64.
        if (dlcFirma.pintado && dlcFirma.b != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dlcFirma.b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            handlerUpdateReceptor.setImage(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
        }
        handlerUpdateReceptor.start();
        // The dialog stays up until syncDone or catchHandlerMessage calls hideLoading.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
    }

    @Override
    public void syncDone(boolean ok, SyncHandler handler) {
        if (handler != handlerUpdateReceptor) return;
        hideLoading();
        handlerUpdateReceptor = null;
        if (ok) {
            // The trimmed values written here are the same ones save sent.
            Globals.setvUserNombreCompleto(this, etNombre.getText().toString().trim());
            Globals.setvUserMail(this, etMail.getText().toString().trim());
            Globals.setvUserPassword(this, password);
            // The tag now logs this user in to this account.
            Globals.setvtoken_Nfc(this, nfc);
            // An empty key is stored as no tag, and no account mapping is written for it.
            if (!nfc.isEmpty()) Globals.setCuentaFromNfc(this, nfc, Globals.getvAccount(this));
            setResult(RESULT_OK);
            finish();
        } else if (!handler.getCancelled()) {
            String error = handler.getErrorMessage();
            Utils.showMessage(error == null || error.isEmpty() ? getString(R.string.title_error_connection) : error,
                    getString(R.string.title_ok), this);
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        // Error path: the dialog is hidden and the handler cleared so a new save can start, then
        // the message is shown.
        hideLoading();
        if (handler == handlerUpdateReceptor) handlerUpdateReceptor = null;
        Utils.parseHandlerMessage(this, handler.getErrorMessage());
    }
}
