/*
 * Collects a drawn signature plus an editable name, document number and mail, and two toggles for
 * legal-text acceptance and printing, then returns them as the activity result. onCreate builds
 * the views first and only then fills them from the intent extras, so getViews must run before any
 * field is touched. Each toggle is a plain boolean mirrored in an ImageView by check. accept
 * refuses to finish until the pad reports a drawing, then encodes it and packs every value into
 * the result intent; the close button returns RESULT_CANCELED with no data.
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

import java.io.ByteArrayOutputStream;

/**
 * The client's signature at the self-reception kiosk (AutorReport, request code 1). The client
 * checks name, document and mail (NOM, DNI, MAIL), reads the legal text (textolegal) and may accept
 * it, chooses whether to print, and signs on the pad. The result carries firma (Base64 PNG),
 * nomfirma, dnifirma, email, print and texto_legal_aceptado.
 */
public class Firma extends BaseActivity {

    private EditText etNombre, etDni, etMail;
    private ImageView ckTextoLegal, ckPrint;
    private DrawLineCanvas dlcFirma;
    private boolean bTextoLegal = false;
    private boolean bPrint = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taps outside the dialog-style window do not finish it, so a half-drawn signature is not
        // lost by a stray touch.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.firma);

        Bundle b = getIntent().getExtras();
        getViews();
        if (b != null) {
            etNombre.setText(b.getString("NOM"));
            etDni.setText(b.getString("DNI"));
            etMail.setText(b.getString("MAIL"));
            // Defaults to an empty string, so a missing extra hides the acceptance box instead of
            // failing on isEmpty.
            String textoLegal = b.getString("textolegal", "");
            ((TextView) findViewById(R.id.tvTextoLegal)).setText(textoLegal);
            if (textoLegal.isEmpty()) ckTextoLegal.setVisibility(View.GONE);
        }
        // Print starts checked only when the global print setting equals 1, while the legal-text
        // box always starts unchecked.
        bPrint = Globals.getvPrint(this) == 1;
        check(ckPrint, bPrint);
        check(ckTextoLegal, bTextoLegal);
    }

    private void getViews() {
        TextView tvDialogTitle = findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getString(R.string.title_reception_signature));
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        findViewById(R.id.clDialogTitlebar).setBackgroundColor(Theme.getBrandColor());
        ImageView btnCloseDialog = findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        etNombre = findViewById(R.id.etNombre);
        etDni = findViewById(R.id.etDni);
        etMail = findViewById(R.id.etMail);

        ckTextoLegal = findViewById(R.id.ckTextoLegal);
        ckTextoLegal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bTextoLegal = !bTextoLegal;
                check(ckTextoLegal, bTextoLegal);
            }
        });
        ckPrint = findViewById(R.id.ckPrint);
        ckPrint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bPrint = !bPrint;
                check(ckPrint, bPrint);
            }
        });

        dlcFirma = findViewById(R.id.dlcFirma);
        dlcFirma.asignarlinea(Color.BLACK);
        ImageView btnlimpiar = findViewById(R.id.btnlimpiar);
        Theme.setImageViewEnabled(this, btnlimpiar, true);
        btnlimpiar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the flag makes accept reject the pad until something is drawn again.
                dlcFirma.pintado = false;
                if (dlcFirma.b != null) dlcFirma.b.eraseColor(Color.TRANSPARENT);
                dlcFirma.invalidate();
            }
        });
        ImageView btncorrecto = findViewById(R.id.btncorrecto);
        Theme.setImageViewEnabled(this, btncorrecto, true);
        btncorrecto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                accept();
            }
        });
    }

    private void check(ImageView ck, boolean checked) {
        ck.setImageResource(checked ? R.drawable.checkbox_checked : R.drawable.checkbox);
    }

    private void accept() {
        // An untouched pad, or one emptied with the clear button, shows a message and keeps the
        // screen open.
        if (!dlcFirma.pintado || dlcFirma.b == null) {
            Utils.showMessage(getString(R.string.title_signature_no_signature_message), getString(R.string.title_ok), this);
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the 100 has no effect on the image.
        dlcFirma.b.compress(Bitmap.CompressFormat.PNG, 100, baos);

        Bundle b = new Bundle();
        b.putString("firma", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
        // Each text field is trimmed, so leading or trailing spaces never reach the result.
        b.putString("nomfirma", etNombre.getText().toString().trim());
        b.putString("dnifirma", etDni.getText().toString().trim());
        b.putString("email", etMail.getText().toString().trim());
        b.putBoolean("print", bPrint);
        // Acceptance is sent as the int 1 or 0, unlike print, which goes as a boolean.
        b.putInt("texto_legal_aceptado", bTextoLegal ? 1 : 0);
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }
}
