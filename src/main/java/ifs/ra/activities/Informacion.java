/*
 * Edits the comment text for one item and hands it back to the caller as the activity result. The
 * intent supplies the item position, a finished flag, the current comment and, optionally,
 * internal comments and a title; when internal comments are present, two tabs switch between the
 * two editors. A microphone button starts speech recognition, and onActivityResult shows the
 * recognised phrases in a dialog that appends the chosen one to whichever editor's tab is active.
 * While resumed, a broadcast receiver listens for messages about the current workfile and can move
 * the user to ExScheduler. Close, accept and the back key all go through doBack, which packs the
 * result.
 */
package ifs.ra.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.util.ArrayList;

public class Informacion extends BaseActivity {

    private EditText etinformacion;
    private EditText etInternalComments;
    private ImageView btnaceptar;

    private TextView tvDialogTitle;

    private BroadcastReceiver mMessageReceiver;

    /**
     * When true, both editors are disabled, dictation is off and doBack returns no text.
     */
    private Boolean finalizada = false;
    /**
     * Echoed back unchanged in the result so the caller knows which item was edited.
     */
    private int position = 0;
    /**
     * Active tab: 0 for the comment editor, 1 for internal comments; it decides where a dictated
     * phrase goes.
     */
    private int status = 0;
    private String internal_comments = "";
    /**
     * Lets only one recognizer launch be pending; cleared when a launch is made and set again when
     * its result returns.
     */
    private boolean openfirst = true;
    private final int REQUEST_CODE = 1111;

    private RelativeLayout rlTabs;
    private Button tabComments, tabInternalComments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stops a touch outside the window from closing it without going through doBack.
        setFinishOnTouchOutside(false);
        finalizada = getIntent().getExtras().getBoolean("FINALIZADA");
        position = getIntent().getExtras().getInt("pos");
        if (getIntent().hasExtra("internal_comments")) {
            internal_comments = getIntent().getExtras().getString("internal_comments");
        }
        setContentView(R.layout.informacion);
        etinformacion = (EditText) findViewById(R.id.etinformacion);
        etInternalComments = (EditText) findViewById(R.id.etInternalComment);

        // With the capital-letters setting on, both editors force capitals; setSingleLine(false)
        // keeps them multi-line after the input type change, and IME_FLAG_NO_ENTER_ACTION makes
        // the enter key insert a newline instead of acting.
        if (Globals.getvCapitalLetters() == 1) {
            etinformacion.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            etinformacion.setSingleLine(false);
            etinformacion.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            etInternalComments.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            etInternalComments.setSingleLine(false);
            etInternalComments.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        }
        // The comment text is filled either way; only the editable case moves the cursor to the
        // end.
        if (finalizada) {
            etinformacion.setText(getIntent().getExtras().getString("COMEN"));
            etinformacion.setEnabled(false);
            etInternalComments.setEnabled(false);
        } else {
            etinformacion.setText(getIntent().getExtras().getString("COMEN"));
            etinformacion.setSelection(etinformacion.getText().length());
        }
        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getString(R.string.Comentarios));

        RelativeLayout clpopup = (RelativeLayout) findViewById(R.id.clDialogTitlebar);
        clpopup.setBackgroundColor(Theme.getBrandColor());

        ImageView btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        // An optional title overrides the default "Comentarios" string set above.
        if (getIntent().hasExtra("title")) {
            tvDialogTitle.setText(getIntent().getExtras().getString("title"));
        }

        btnaceptar = (ImageView) findViewById(R.id.btnaceptar);
        btnaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        Theme.setImageViewEnabled(this, btnaceptar, true);
        ImageView btnSpeak = (ImageView) findViewById(R.id.btspeak);
        if (!finalizada) {
            btnSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A second tap while the recognizer is still open does nothing.
                        if (openfirst) {
                            openfirst = false;
                            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            startActivityForResult(i, REQUEST_CODE);
                        }
                    } catch (ActivityNotFoundException a) {
                        // No app handles speech recognition, so the store page of the Google
                        // search app is opened, first by the market scheme and then, if nothing
                        // handles that, by its web address.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
                        } catch (android.content.ActivityNotFoundException anfe2) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                        }
                    }
                }
            });
        }
        Theme.setImageViewEnabled(this, btnSpeak, !finalizada);

        setBrandColor();

        ImageView logo = (ImageView) findViewById(R.id.btnlogo);
        rlTabs = (RelativeLayout) findViewById(R.id.rlTabs);
        // The tab buttons are only looked up here, so loadTabs and toggleButton can be reached
        // only when this extra is present; otherwise status stays 0 and dictation always fills the
        // comment editor.
        if (getIntent().hasExtra("internal_comments")) {
            rlTabs.setVisibility(View.VISIBLE);
            etInternalComments.setText(internal_comments);

            tabComments = (Button) findViewById(R.id.tab_comment);
            tabComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTabs(0);
                }
            });
            tabInternalComments = (Button) findViewById(R.id.tab_internal_comment);
            tabInternalComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTabs(1);
                }
            });
            loadTabs(0);
            findViewById(R.id.vLine).setBackgroundColor(Theme.getBrandColor());
        } else {
            rlTabs.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is created and registered on each resume and unregistered in onPause, so it
        // only acts while this screen is in the foreground.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                String workfileId = intent.getStringExtra("workfile_id");
                // Messages for other workfiles are ignored; the id is compared as text against the
                // current extension workfile id.
                if (workfileId.equalsIgnoreCase("" + Globals.getvExtensionWorkfileId(Informacion.this))) {
                    // A closed-from-tablet flag of 1 suppresses one message and resets the flag to
                    // 0, so the next matching message is shown.
                    if (Globals.getvExtensionClosedFromTablet(Informacion.this) == 1) {
                        Globals.setvExtensionClosedFromTablet(Informacion.this, (short) 0);
                        return;
                    }
                    DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent(Informacion.this, ExScheduler.class);
                            startActivity(intent);
                            finish();
                        }
                    };
                    Utils.showMessage(message, getString(R.string.ok), Informacion.this, cl);
                }
            }
        };
        // Not exported, so only broadcasts from within this app reach it.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"), Context.RECEIVER_NOT_EXPORTED);
        setBrandColor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the recognizer, including a cancel, allows the microphone to be used
        // again.
        if (requestCode == REQUEST_CODE) {
            openfirst = true;
        }
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // Fill the list view with the strings the recognizer thought it
            // could have heard

            match_text_dialog = new Dialog(this);

            match_text_dialog.setContentView(R.layout.dialog_matches_frag);
            match_text_dialog.setTitle("Select Matching Text");

            ListView textlist = (ListView) match_text_dialog.findViewById(R.id.list);
            matches_text = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            final_matches_text = new ArrayList<String>();
            // In capitals mode each phrase is upper-cased into a new list; otherwise the
            // recognizer's list itself is shown.
            if (Globals.getvCapitalLetters() == 1) {
                if (matches_text != null) {
                    for (int f = 0; f < matches_text.size(); f++) {
                        final_matches_text.add(matches_text.get(f).toUpperCase());
                    }
                }
            } else {
                final_matches_text = matches_text;
            }
            textlist.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, final_matches_text));
            textlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The phrase is joined with a space and the result trimmed: an empty editor
                    // plus "hola" gives " hola", stored as "hola".
                    if (status == 0) {
                        etinformacion.setText(etinformacion.getText().toString() + " " + final_matches_text.get(position));
                        etinformacion.setText(etinformacion.getText().toString().trim());
                    } else {
                        etInternalComments.setText(etInternalComments.getText().toString() + " " + final_matches_text.get(position));
                        etInternalComments.setText(etInternalComments.getText().toString().trim());
                    }
                    // The dialog is dismissed only while the activity is not finishing.
                    if (!Utils.checkActivityIsFinishing(Informacion.this) && match_text_dialog != null)
                        match_text_dialog.dismiss();
                }
            });

            match_text_dialog.show();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ArrayList<String> matches_text, final_matches_text;
    private Dialog match_text_dialog;

    /**
     * The result always carries accion "OBSER" and pos, and carries the two texts only when the
     * item is not finished, so a finished item's comments are never returned.
     */
    private void doBack() {
        Bundle bundle = new Bundle();
        bundle.putString("accion", "OBSER");
        if (!finalizada) {
            bundle.putString("COMEN", etinformacion.getText().toString());
            bundle.putString("internal_comments", etInternalComments.getText().toString());
        }
        bundle.putInt("pos", position);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);

        setResult(Activity.RESULT_OK, mIntent);

        finish();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back reports the current text as the result the same way the close and accept buttons
        // do.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            doBack();
        }
        return super.onKeyDown(keycode, event);
    }

    private void setBrandColor() {
        Theme.setImageViewEnabled(this, btnaceptar, true);
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
    }

    /**
     * Shows only the editor of the chosen tab and gives it focus, so typing goes straight into the
     * visible field.
     */
    private void loadTabs(int tabClick) {
        status = tabClick;
        toggleButton(tabClick);
        etinformacion.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        etInternalComments.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        if (status == 0) {
            etinformacion.setFocusableInTouchMode(true);
            etinformacion.requestFocus();
        } else if (status == 1) {
            etInternalComments.setFocusableInTouchMode(true);
            etInternalComments.requestFocus();
        }
    }

    /**
     * Both tab borders take the brand colour; the selected tab is filled with the brand colour and
     * theme text colour, the other white with black text.
     */
    private void toggleButton(int tabClick) {
        LayerDrawable scButton = (LayerDrawable) tabComments.getBackground();
        GradientDrawable gradientDrawableStroke = (GradientDrawable) scButton.findDrawableByLayerId(R.id.sub_top_button_border);
        gradientDrawableStroke.setColor(Theme.getBrandColor());

        LayerDrawable inButton = (LayerDrawable) tabInternalComments.getBackground();
        GradientDrawable internalGradientDrawableStroke = (GradientDrawable) inButton.findDrawableByLayerId(R.id.sub_top_button_border);
        internalGradientDrawableStroke.setColor(Theme.getBrandColor());

        if (tabClick == 0) {
            GradientDrawable gradientDrawable = (GradientDrawable) scButton.findDrawableByLayerId(R.id.sub_top_button);
            gradientDrawable.setColor(Theme.getBrandColor());
            tabComments.setTextColor(Theme.getTextColor());

            GradientDrawable internalGradientDrawable = (GradientDrawable) inButton.findDrawableByLayerId(R.id.sub_top_button);
            internalGradientDrawable.setColor(ContextCompat.getColor(this, R.color.white));
            tabInternalComments.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            GradientDrawable gradientDrawable = (GradientDrawable) scButton.findDrawableByLayerId(R.id.sub_top_button);
            gradientDrawable.setColor(ContextCompat.getColor(this, R.color.white));
            tabComments.setTextColor(ContextCompat.getColor(this, R.color.black));

            GradientDrawable internalGradientDrawable = (GradientDrawable) inButton.findDrawableByLayerId(R.id.sub_top_button);
            internalGradientDrawable.setColor(Theme.getBrandColor());
            tabInternalComments.setTextColor(Theme.getTextColor());
        }
    }
}
