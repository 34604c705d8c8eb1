/*
 * Shows the licence holder's name on the About screen. It does so only when the launching Intent
 * carries licence bytes under LICENSE that LicenseBootstrap accepts and that grant the
 * SIGNATURE_SDK_ACCESS right. In any other case the activity closes at once with RESULT_CANCELED
 * and an extra under the key "Exception" reading "Not licensed".
 */
package com.renreria.signature.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.renreria.bootstrap.lib.LicenseBootstrap;
import com.renreria.bootstrap.lib.LicenseTokenException;
import com.renreria.signature.sdk.R;

/**
 * The class AboutSignatureSDKActivity is a container for the About Signature SDK information.
 *
 */
public class AboutSignatureSDKActivity extends Activity {
    /**
     * Key for intent extra
     */
    public static final String LICENSE = "license";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_signature_sdk);
        Intent intent = getIntent();
        boolean hasExtra = intent.hasExtra(LICENSE);
        // Starts true and is cleared only when initLicense returns without throwing, so a rejected
        // token leads to the cancel branch below.
        boolean isException = true;
        if (hasExtra) {
            try {
                LicenseBootstrap.initLicense(this, intent.getByteArrayExtra(LICENSE));
                isException = false;
            } catch (LicenseTokenException e) {

            }
            // Showing the name needs both the granted right and a successful initLicense call;
            // failing either one closes the screen.
            if (LicenseBootstrap.hasRight("SIGNATURE_SDK_ACCESS") && !isException) {
                TextView licenseData = findViewById(R.id.license_data);
                licenseData.setText("License: " + LicenseBootstrap.getLicenseToken().getLicName());
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("Exception", new Exception("Not licensed"));
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Exception", new Exception("Not licensed"));
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }
    }
}
