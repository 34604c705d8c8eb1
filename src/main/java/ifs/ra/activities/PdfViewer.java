/*
 * Displays a PDF by loading the Google Docs viewer in a WebView, with the address from the
 * "pdfUrl" extra passed as an encoded parameter. A progress dialog opens before loading and closes
 * when a page finishes; load errors show a message. The close button returns RESULT_OK with no
 * data, and the title bar takes the brand colour on every resume.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PdfViewer extends BaseActivity {

    private WebView webView;
    private TextView tvDialogTitle;
    private ImageView btnlogo;
    private String pdfUrl;
    private ImageView btnCloseDialog;
    RelativeLayout clDialogTitlebar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pdfviewer);

        // loading runs before the views and extras are read, so the dialog is visible while the
        // page loads.
        loading();

        getViews();
        getBundle();

        // Wide viewport with overview mode fits the page to the screen width; caching is off, so
        // each open downloads the document again.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        webView.setWebViewClient(new WebViewClient() {

            // Links open inside this WebView instead of an external browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Runs on every finished page, redirects included, and hides the progress dialog.
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public void onReceivedError ( WebView view, int errorCode, String description, String failingUrl ) {
                Utils.showMessage(getString(R.string.title_error_num_or_pdf_download), getString(R.string.title_ok), PdfViewer.this);
            }
        });

        try {
            // Encoding keeps any "?" or "&" in the PDF address from splitting the viewer's own
            // query; Java always supports UTF-8.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(pdfUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


	private void getViews(){
		
		webView = findViewById(R.id.webview);
		tvDialogTitle = findViewById(R.id.tvDialogTitle);
		btnCloseDialog = findViewById(R.id.btnCloseDialog);
		clDialogTitlebar = findViewById(R.id.clDialogTitlebar);
		clDialogTitlebar.setBackgroundColor(Theme.getBrandColor());

		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iresult = new Intent();
				setResult(RESULT_OK, iresult);
				finish();
			}
		});

		btnlogo = findViewById(R.id.btnlogo);
	}

	private void getBundle () {

        Bundle bundle = getIntent().getExtras();
        // The extras must be present; a missing "pdfUrl" reads as null.
        pdfUrl = bundle.getString("pdfUrl");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBrandColor();
    }

    private void loading() {

        // A dialog is shown only when none is open yet.
        if (progressDialog == null)
            progressDialog = Utils.showNewProgressDialog(this, progressDialog, this.getString(R.string.comentario3));
    }

	private void setBrandColor(){

        tvDialogTitle.setBackgroundColor(Theme.getBrandColor());
        btnCloseDialog.setBackgroundColor(Theme.getBrandColor());
	}
}
