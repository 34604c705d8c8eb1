/*
 * Opens a web page in an in-app WebView under a brand-coloured title bar. The address comes from
 * the "url" extra, or on a fresh start from the intent's data string with "ifswebscheme" swapped
 * for "http", which takes precedence. A progress dialog is shown before anything else and is
 * hidden when a page finishes. Links open inside the same view, load errors show a message, and
 * certificate errors ask the user whether to continue. The close and accept buttons both just
 * finish the activity.
 */
package ifs.ra.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

public class WebViewer extends BaseActivity {
    // Views
    private ImageView btnCloseDialog;
    private TextView tvDialogTitle;
    private ImageView btncorrecto;
    private ImageView btnlogo;
    private WebView webView;

    //Propiedades
    private String url;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webviewer);

        // First we need a Loading screen
        loading();

        getViews();

        getBundle();

        // The page is zoomed out to fit the screen width and honours the page's viewport meta tag.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setJavaScriptEnabled(true);

        // Using High Priority
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Enabling Plugins
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Set Cache Mode
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Gets the Url
        if (savedInstanceState == null) {
            // This runs only when there is no saved state; after the activity is recreated, the
            // URL comes from the extras alone.
            Intent intent = getIntent();
            String extraData = intent.getDataString();
            if (extraData != null) {
                // Replace the ifswebscheme scheme with http
                url = extraData.replace("ifswebscheme", "http");
            }
        }

        // Rendering in software replaces hardware acceleration for this view.
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading in the same view and returning true keeps navigation inside this screen
                // instead of handing it to another app.
                view.loadUrl(url);

                return true;
            }

            // When a page is finished loading
            public void onPageFinished(WebView view, String url) {
                // Hides the loading dialog that loading() showed in onCreate.
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A message is shown, but the dialog from loading is left to onPageFinished.
                Utils.showMessage(getString(R.string.title_error_loading_page), getString(R.string.title_ok), WebViewer.this);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                DialogInterface.OnClickListener acceptCallback = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        handler.proceed();
                    }
                };

                DialogInterface.OnClickListener cancelCallback = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        handler.cancel();
                    }
                };

                // The page waits until the user answers: "yes" calls proceed and continues
                // loading, "no" cancels this load.
                Utils.showTwoButtonsMessage(
                        WebViewer.this,
                        getString(R.string.title_ssl_certificate_error),
                        getString(R.string.si), acceptCallback,
                        getString(R.string.no), cancelCallback,
                        false);
            }
        });

        // Loads the WebView

        try {
            // A null url reaches here when there are neither extras nor intent data; any exception
            // is only printed.
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getViews() {
        webView = (WebView) findViewById(R.id.webview);
        tvDialogTitle = (TextView) findViewById(R.id.tvDialogTitle);
        btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
        btncorrecto = (ImageView) findViewById(R.id.btncorrecto);

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btncorrecto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        btnlogo = (ImageView) findViewById(R.id.btnlogo);
    }

    private void getBundle() {
        Bundle b = getIntent().getExtras();
        // Without extras, url and title keep their defaults and the layout's title text stays.
        if (b == null)
            return;

        url = b.getString("url");

        // hasExtra is checked first so that isEmpty is not called on a missing title.
        if (getIntent().hasExtra("title") && !b.getString("title").isEmpty()) {
            title = b.getString("title");
            tvDialogTitle.setText(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBrandColor();
    }

    // Function for manage the loading
    private void loading() {
        // A new dialog is shown only when none is already held.
        if (progressDialog == null)
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.comentario3));
    }

    private void setBrandColor() {
        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        tvDialogTitle.setTextColor(Theme.getTextColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
        Theme.setImageViewEnabled(this, btnCloseDialog, true, Theme.getTextColor(), Theme.getTextColor());
        Theme.setImageViewEnabled(this, btncorrecto, true);
    }
}
