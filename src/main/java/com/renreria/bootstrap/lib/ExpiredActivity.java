package com.renreria.bootstrap.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renreria.signature.sdk.R;

/**
 * Tells the user that the signature licence expired more than three months ago.
 */
public class ExpiredActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.license_expired);
        setContentView(message);
    }
}
