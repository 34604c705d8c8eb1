/*
 * Runs a signature capture screen that is started for a result. onCreate checks a licence string
 * from the Intent, reads the signer, reason, key, hash, size, ink and output-format extras, and
 * wires three image buttons to the clear, cancel and save handlers. Saving passes the
 * SignatureCaptureView pen data to Signature.generateSignature and returns the encoded bytes under
 * SIGNATURE_DATA, in the FSS, ISO XML or ISO binary form chosen by SIGNATURE_FORMAT. The three
 * buttons share one buttonRect, recorded on touch-down and tested on touch-up, and each handler
 * acts only while status is COMPLETE.
 */
package com.renreria.signature.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renreria.bootstrap.lib.LicenseBootstrap;
import com.renreria.signature.sdk.Hash;
import com.renreria.signature.sdk.Key;
import com.renreria.signature.sdk.R;
import com.renreria.signature.sdk.Signature;
import com.renreria.signature.sdk.SignatureCaptureView;
import com.renreria.signature.sdk.SignatureFormat;
import com.renreria.signature.sdk.exception.SignatureSDKException;
import com.valnevel.graphics.EvaluationString;

import java.text.DateFormat;
import java.util.Date;

/**
 * The class DynamicCaptureActivity is the main container
 * for capturing the signature and giving the signature data as
 * a result.
 */
public class DynamicCaptureActivity extends Activity {
    /**
     * These are the keys of the Intent extras that onCreate reads; SIGNATURE_DATA and
     * CAPTURE_EXCEPTION are keys of the result Intent instead.
     */
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String WHO = "who";
    public static final String WHY = "why";
    public static final String KEY = "key";
    public static final String HASH = "hash";
    public static final String TOUCH_ENABLE = "touch_enable";
    public static final String INK_COLOR = "ink_color";
    public static final String INK_WIDTH = "ink_width";
    public static final String SIGNATURE_DATA = "signature_data";
    public static final String SIGNATURE_FORMAT = "signature_format";
    public static final String CAPTURE_EXCEPTION = "capture_exception";
    public static final String LICENSE = "license";
    /**
     * Output format used when the Intent has no SIGNATURE_FORMAT extra.
     */
    private SignatureFormat signatureFormat = SignatureFormat.FSS;
    private Signature signature;
    private SignatureCaptureView signatureCaptureView;
    private String who;
    private String why;
    private Key key;
    private Hash hash;
    private ImageView clearButton;
    private ImageView cancelButton;
    private ImageView saveButton;
    /**
     * Gate for the button handlers: clear, cancel and save do nothing unless this is COMPLETE.
     */
    private Status status = Status.COMPLETE;
    /**
     * Frame, in parent coordinates, of whichever button last received ACTION_DOWN; all three touch
     * listeners share it.
     */
    private Rect buttonRect;
    private AlertDialog fingerAlert;
    private AlertDialog.Builder fingerSignAlertBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the licence check, so the orientation is locked even when the activity
        // finishes straight after.
        changeRotation();
        Intent intent = getIntent();
        boolean exception = false;
        try {
            // A missing LICENSE extra is turned into a SignatureSDKException, so a missing extra
            // and a rejected licence share one failure path.
            if (intent.hasExtra(LICENSE)) {
                String license = intent.getStringExtra(LICENSE);
                signature = new Signature(this);
                signature.setLincense(license);
            } else throw new SignatureSDKException("Not licensed");
        } catch (SignatureSDKException e) {
            exception = true;
        }
        // A licence failure is reported under the key "Exception", not CAPTURE_EXCEPTION;
        // returning here leaves the layout unset and all later fields unassigned.
        if (exception) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Exception", new Exception("Not licensed"));
            setResult(RESULT_CANCELED, resultIntent);
            finish();
            return;
        }
        // requestWindowFeature has to be called before setContentView, so it follows the licence
        // check but comes ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dynamic_capture);
        setFinishOnTouchOutside(false);

        who = intent.getStringExtra(WHO);
        why = intent.getStringExtra(WHY);
        key = intent.getParcelableExtra(KEY);
        hash = intent.getParcelableExtra(HASH);
        // Absent WIDTH or HEIGHT extras give 0, and that value is used both for the evaluation
        // overlay bitmap and for the capture window's layout size.
        int width = intent.getIntExtra(WIDTH, 0);
        int height = intent.getIntExtra(HEIGHT, 0);
        if (intent.hasExtra(SIGNATURE_FORMAT)) {
            signatureFormat = (SignatureFormat) intent.getSerializableExtra(SIGNATURE_FORMAT);
        }

        // In evaluation mode, an overlay image carrying the evaluation text is drawn at the
        // requested width and height.
        if (LicenseBootstrap.isEval()) {
            ImageView evaluationCanvas = findViewById(R.id.evaluation_canvas);
            evaluationCanvas.setImageBitmap(EvaluationString.getEvaluationBitmap(getString(R.string.evaluation_string), width, height));
        }
        LinearLayout captureWindow = findViewById(R.id.capture_window);
        ViewGroup.LayoutParams lp = captureWindow.getLayoutParams();
        lp.width = width;
        lp.height = height;
        signatureCaptureView = findViewById(R.id.signature_canvas);
        // Defaults when extras are absent: colour 0xFF000000 (opaque black), width 3, touch input off.
        signatureCaptureView.setInkColor(intent.getIntExtra(INK_COLOR, 0xFF000000));
        signatureCaptureView.setInkWidth(intent.getFloatExtra(INK_WIDTH, 3));
        signatureCaptureView.setTouchEnabled(intent.getBooleanExtra(TOUCH_ENABLE, false));
        clearButton = findViewById(R.id.btn_delete);
        // Touch listeners stand in for click listeners. ACTION_DOWN stores the button's frame,
        // ACTION_UP runs the handler only if the lift point is still inside that frame, and any
        // other action returns false so the event is not consumed.
        clearButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        break;
                    case MotionEvent.ACTION_UP:
                        // Event coordinates are relative to the button, so adding its left and top
                        // puts them in the parent coordinates of buttonRect. For example, with a
                        // frame of left 100, top 50, right 200, bottom 90, a lift at x 30, y 10
                        // tests (130, 60), which is inside and runs the handler; a lift at x -5
                        // tests (95, 60) and does nothing.
                        if (buttonRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            onClearClicked();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        cancelButton = findViewById(R.id.btn_close);
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        break;
                    case MotionEvent.ACTION_UP:
                        if (buttonRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            onCancelClicked();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        saveButton = findViewById(R.id.btn_confirm);
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        break;
                    case MotionEvent.ACTION_UP:
                        if (buttonRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            onSaveClicked();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        // The labels show the licence name, the WHO and WHY extras, and today's date in the
        // device's short date style.
        TextView companyLabel = findViewById(R.id.lbl_company);
        companyLabel.setText(LicenseBootstrap.getLicenseToken().getLicName());
        TextView whoLabel = findViewById(R.id.lbl_who);
        whoLabel.setText(who);
        TextView whyLabel = findViewById(R.id.lbl_why);
        whyLabel.setText(why);
        TextView dateLabel = findViewById(R.id.lbl_date);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        dateLabel.setText(df.format(new Date()));
        // The stylus prompt cannot be cancelled and closes only through its OK button; it is built
        // once here and kept in fingerAlert.
        fingerSignAlertBuilder = new AlertDialog.Builder(this);
        fingerSignAlertBuilder.setMessage(R.string.p_sign_use_stylus);
        fingerSignAlertBuilder.setCancelable(false);
        fingerSignAlertBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        fingerAlert = fingerSignAlertBuilder.create();

    }

    /**
     * Handles the click on the clear button.
     */
    private void onClearClicked() {
        if (status == Status.COMPLETE) {
            signatureCaptureView.clear();
        }
    }

    /**
     * Handles the click on the cancel button.
     */
    private void onCancelClicked() {
        if (status == Status.COMPLETE) {
            cancelSignature();
        }
    }

    /**
     * Handles the click on the save button.
     */
    private void onSaveClicked() {
        if (status == Status.COMPLETE) {
            // An empty pen data list means nothing was drawn, so the tap is ignored and the
            // activity stays open.
            if (!signatureCaptureView.getPenDataList().isEmpty()) {
                generateSignature();
            }
        }
    }

    /**
     * Cancel the signature capture activity.
     */
    private void cancelSignature() {
        // No extras are attached, so a caller can tell a user cancel from a licence failure by the
        // absent "Exception" extra.
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * Generate the signature and return it as the activity result.
     */
    private void generateSignature() {
        Intent resultIntent = new Intent();
        try {
            // Uses the pen data and the view's current pixel width and height, plus the key, hash,
            // who and why read in onCreate; each of these may be null if its extra was absent.
            signature.generateSignature(key, hash, signatureCaptureView.getPenDataList(), signatureCaptureView.getWidth(), signatureCaptureView.getHeight(), who, why);
            setResult(RESULT_OK, resultIntent);
            // A format outside the three cases still returns RESULT_OK, but with no SIGNATURE_DATA
            // extra.
            switch (signatureFormat) {
                case FSS:
                    resultIntent.putExtra(SIGNATURE_DATA, signature.getSigData());
                    break;
                case ISO_XML:
                    // The XML export is a String and is turned into bytes with getBytes(), which
                    // uses the platform default charset.
                    resultIntent.putExtra(SIGNATURE_DATA, signature.exportToXmlISO().getBytes());
                    break;
                case ISO_BINARY:
                    resultIntent.putExtra(SIGNATURE_DATA, signature.exportToBinaryISO());
                    break;
                default:
                    break;
            }
        } catch (SignatureSDKException e) {
            // On failure the result becomes RESULT_CANCELED and carries the exception under
            // CAPTURE_EXCEPTION; the finish() below runs on both paths.
            setResult(RESULT_CANCELED, resultIntent);
            resultIntent.putExtra(CAPTURE_EXCEPTION, e);
        }
        finish();
    }

    /**
     * Pins the requested orientation to the one the screen is in now, mapping the configuration
     * orientation and display rotation to the matching normal or reverse constant. For example,
     * portrait at ROTATION_180 requests reverse portrait, and landscape at ROTATION_270 requests
     * reverse landscape. Any other orientation value leaves the request unchanged.
     */
    private void changeRotation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int currentOrientation = getResources().getConfiguration().orientation;
        switch (currentOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * This internal enumeration is used to differentiate different states of the
     * current signature capturing session.
     */
    private enum Status {
        /**
         * The pen has been put down but not yet up.
         */
        DOWN_WITHOUT_UP,
        /**
         * The signature has been completed and can be saved.
         */
        COMPLETE
    }
}
