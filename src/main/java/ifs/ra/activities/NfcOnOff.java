/*
 * Shows a dialog that displays NFC status and lets the user link, clear or read a tag key, which
 * it returns to the caller as the "NFCKEY" extra. The launch extras "NFCKEY" and "INPUT" decide
 * which prompt appears and whether the delete button is shown. While the activity is resumed,
 * foreground dispatch sends tag intents back to this same instance through onNewIntent.
 * onNewIntent stores the tag in the shared `tag` field and starts TagInfo. TagInfo formats the tag
 * id as hex, returns it with RESULT_OK and finishes. onPause turns the dispatch off again.
 */
package ifs.ra.activities;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.NFC;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.util.ArrayList;

public class NfcOnOff extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RFID reader";
    /**
     * Request code sent with the permission request; onRequestPermissionsResult only handles this
     * value.
     */
    private static final int MY_PERMISSIONS_REQUEST_NFC = 200;
    ImageView imbborrar,imbicon=null;
    TextView tvnfc,tvnfctext, tvDialogTitle;
    private LinearLayout llNfcOnOff;
    private ImageView btnCloseDialog;
    private RelativeLayout clDialogTitlebar;
    private NfcAdapter nfcAdapter;
    private NfcManager mManager;
    PendingIntent mPendingIntent;
    private IntentFilter mNdef;
    private IntentFilter[] mFilters;

    /**
     * Tech list passed to enableForegroundDispatch, limiting tech-based matches to NfcA tags.
     */
    private final String[][] mTechLists = new String[][] { new String[] { NfcA.class.getName() } };
    private ArrayList<View> hlviews;
    private Boolean input = false;
    private String nfckey = "", msgnfc ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so a touch outside the dialog does not close it. The
        // result then only comes from the close button, the delete button, back, or a tag read.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.nfconoff);
        CapturarTodosLosControleVisuales();
        initialize();
        // This order matters. The views must exist before checkNFCDeviceSupport writes to them,
        // and checkNFCDeviceSupport sets `msgnfc`, which getBundle shows when INPUT is true.
        askPermissions();
        checkNFCDeviceSupport();
        tvnfc.setVisibility(View.VISIBLE);
        getBundle();
        // Replaces the disabled colour that checkNFCDeviceSupport may have set. onResume runs next
        // and calls checkNFCDeviceSupport again when an adapter exists, which applies the disabled
        // colour again if NFC is off.
        tvnfc.setTextColor(Theme.getBrandColor());
        imbicon.setColorFilter(Theme.getBrandColor());
        if(input){
            tvnfctext.setText(getString(R.string.title_nfc_click));
        }else{
            // compareTo returns a non-zero value for any non-empty key. An existing key gets the
            // delete prompt, and an empty one gets the link prompt with the delete button hidden.
            if(nfckey.compareTo("")!=0){
                tvnfctext.setText(getString(R.string.title_nfc_delete));
            }else{
                imbborrar.setVisibility(View.GONE);
                tvnfctext.setText(getString(R.string.title_nfc_link));
            }
        }
        // Builds the PendingIntent and filters before onResume, which always follows onCreate and
        // needs them for enableForegroundDispatch.
        wrapPendingIntent();
    }
    private  void getBundle(){
        Bundle bundle = getIntent().getExtras();
        // Bundle.getString returns null when the key is absent.
        nfckey = bundle.getString("NFCKEY");
        input = bundle.getBoolean("INPUT", false);
        if(input){
            tvnfc.setText(msgnfc);
            imbborrar.setVisibility(View.GONE);
        }
    }

    public void CapturarTodosLosControleVisuales() {
        imbborrar = (ImageView)findViewById(R.id.imbborrar);
        imbicon = (ImageView)findViewById(R.id.imbicon);
        tvnfc = (TextView)findViewById(R.id.tvnfc);
        tvnfctext = (TextView)findViewById(R.id.tvnfctext);
        tvDialogTitle = (TextView)findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(getString(R.string.title_nfc));
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        llNfcOnOff = findViewById(R.id.llNfcOnOff);
        hlviews = Utils.getViewsByTag(llNfcOnOff, "horizontal_line");
        clDialogTitlebar = findViewById(R.id.clDialogTitlebar);

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        for (View v:
                hlviews) {
            v.setBackgroundColor(Theme.getSecondaryColor());
        }
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bund = new Bundle();
                // Cancelling still hands back the key the dialog was opened with.
                bund.putString("NFCKEY", nfckey);
                Intent resultado = new Intent();
                resultado.putExtras(bund);
                setResult(Activity.RESULT_CANCELED, resultado);
                finish();
            }
        });

        imbborrar.setOnClickListener(this);
        tvnfc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if(i==R.id.imbborrar){
            // Clearing is reported as RESULT_OK with an empty key, so the caller can tell it apart
            // from a cancel.
            this.nfckey = "";
            Bundle bund = new Bundle();
            bund.putString("NFCKEY", this.nfckey);
            Intent resultado = new Intent();
            resultado.putExtras(bund);
            setResult(Activity.RESULT_OK, resultado);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the default Activity result, which is RESULT_CANCELED with no data, unless a
        // result was set earlier.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {// Called by the system to prepare the Activity for interaction with the user.

        super.onResume();
        if (nfcAdapter != null) { // We check if NFC is supported by the device.
            // Re-checking on each resume picks up NFC being switched on or off in system settings
            // while the dialog was hidden.
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent,mFilters, this.mTechLists);
            checkNFCDeviceSupport();
        }
    }

    private void initialize(){
        mManager = (NfcManager)getSystemService(Context.NFC_SERVICE);
        // Returns null on devices without NFC hardware; every adapter call in this class is
        // guarded by a null check.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    private void askPermissions(){
        if (ContextCompat.checkSelfPermission(this, NFC) != PackageManager.PERMISSION_GRANTED){
            // NFC and INTERNET are requested together, but the result handler checks only
            // grantResults[0], the NFC entry.
            ActivityCompat.requestPermissions(this, new String[]{NFC, INTERNET}, MY_PERMISSIONS_REQUEST_NFC);
        }
    }

    private void checkNFCDeviceSupport(){ // Method that checks if the NFC feature is enabled on the device.
        int txtcolor = Theme.getBrandColor();
        // With no adapter, `msgnfc` keeps its current value and the text and icon stay in the
        // brand colour.
        if (nfcAdapter!= null) {
            if (!nfcAdapter.isEnabled()){
                msgnfc = this.getString(R.string.title_nfc_stop);
                txtcolor = Theme.getDisabledColor();
            }else{
                msgnfc = this.getString(R.string.title_nfc_on);
                // Only ever records a true value here; nothing in this class sets it back to
                // false.
                Globals.setvNfc_ok(this, true);
            }
        }
        if(tvnfc != null){
            tvnfc.setText(msgnfc);
            tvnfc.setTextColor(txtcolor);
        }
        if(imbicon != null){
            imbicon.setColorFilter(txtcolor);
        }
    }
    private boolean hasMifareClassic(){
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature("com.nxp.mifare");
    }

    private void wrapPendingIntent(){
        int flag = 0;
        // From API 31 a PendingIntent must declare its mutability. It must be mutable so the
        // system can add the tag extras when it fires it.
        if(Build.VERSION.SDK_INT >= 31){
            flag = PendingIntent.FLAG_MUTABLE;
        }
        // SINGLE_TOP delivers the tag intent to this running instance through onNewIntent rather
        // than starting a new activity.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flag);
        try {
            this.mNdef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            this.mNdef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Toast.makeText(this, String.format("MalformedMimeTypeException: %s", e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        this.mFilters = new IntentFilter[] {this.mNdef,
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
    }

    @Override
    protected void onPause() {// Stops the NFC foreground dispatch while the Activity is not in the foreground.
        super.onPause();
        if (nfcAdapter != null){
            // Foreground dispatch must be disabled before the activity leaves the foreground,
            // matching the enable in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_NFC: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (nfcAdapter!= null) {
                        if (!nfcAdapter.isEnabled()){
                            tvnfc.setVisibility(View.VISIBLE);
                            tvnfc.setText(this.getString(R.string.title_nfc_stop));

                        }
                        else{
                            tvnfc.setVisibility(View.VISIBLE);
                            tvnfc.setText(this.getString(R.string.title_nfc_on));
                            Globals.setvNfc_ok(this, true);
                        }
                    }
                } else {
                    this.tvnfc.setVisibility(View.VISIBLE);
                    tvnfc.setText(this.getString(R.string.title_nfc_nopermision));
                }
                break;
            }
        }
    }

    /**
     * Set in onNewIntent before TagInfo is created; both the TagInfo constructor and
     * doInBackground read it.
     */
    private Tag tag;

    @Override
    protected void onNewIntent(Intent intent) {// Receives the NFC intents delivered by the foreground dispatch.
        String action = intent.getAction();
        // Only tech-discovered and NDEF-discovered intents are handled; all other actions are ignored.
        if(!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)){
            return;
        }

        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(tag == null){
            return;
        }

        new TagInfo().execute();
    }


    /**
     * onPreExecute runs on the UI thread. It shows a progress dialog and connects through
     * MifareClassic when the tag supports that technology; MifareClassic.get returns null
     * otherwise. doInBackground only formats the id already held by the Tag, and onPostExecute
     * closes the dialog and returns the key.
     */
    private class TagInfo extends AsyncTask<Void,Void,String> {
        ProgressDialog dialog;
        Boolean connected;
        MifareClassic mMfc;
        TagInfo(){
            mMfc=MifareClassic.get(tag);
        }
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(NfcOnOff.this);
            dialog.show();
            try {

                if(mMfc == null){
                    return;
                }
                mMfc.connect();
                connected = true;
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        }
        @Override
        protected String doInBackground(Void... mlist) {
            StringBuilder result=new StringBuilder();
            byte[] id = tag.getId();

            for (byte b : id) {
                // Masking with 0xFF stops negative bytes from sign-extending. For example, byte
                // 0xC2 gives "c2" rather than "ffffffc2". Hex digits are not zero-padded, so 0x04
                // gives "4".
                result.append(Integer.toHexString(b & 0xFF)).append(" ");
            }
            result.append("\n");

            // trim removes the trailing space and newline, so bytes {0x04, 0x0F, 0xC2} produce "4
            // f c2".
            return result.toString().trim();
        }


        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Upper-casing turns "4 f c2" into "4 F C2", which is returned as the new key with
            // RESULT_OK.
            nfckey = result.toUpperCase();
            Bundle bund = new Bundle();
            bund.putString("NFCKEY", nfckey);
            Intent resultado = new Intent();
            resultado.putExtras(bund);
            setResult(Activity.RESULT_OK, resultado);
            finish();
        }
    }

}
