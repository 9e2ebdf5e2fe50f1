/*
 * Shows one fixed web page in a WebView under a toolbar whose back icon closes the activity. When
 * a page finishes loading, the progress bar is hidden and the WebView is made visible. A load
 * error swaps the content for a blank page and opens a dialog about the connection that the user
 * can dismiss.
 */
package com.zalvotor.hse;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Tools extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Loaded once, at the end of onCreate.
     */
    String url="http://tools.example/toolpage";
    public WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        // The back icon only finishes this activity, returning to the screen beneath it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        wv = this.findViewById(R.id.toweb);
        wv.getSettings().setJavaScriptEnabled(true);

        final ProgressBar Pbar;
        Pbar = findViewById(R.id.toprogress);

        // The client is set before loadUrl so that the first page's callbacks reach it.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This also runs for the about:blank page loaded after an error, so the WebView is
                // shown then too.
                Pbar.setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError (WebView view, int errorCode,String description,String failingUrl) {
                // Loading about:blank first replaces whatever error content the WebView would
                // show; the dialog's button only dismisses it and offers no retry.
                wv.loadUrl("about:blank");
                AlertDialog.Builder builder = new AlertDialog.Builder(Tools.this);
                builder.setMessage("NO Internet Connection!!\n\n please check.");
                builder.setCancelable(true);
                // The button label is built with Html.fromHtml so its text is drawn in black.
                builder.setPositiveButton(Html.fromHtml("<font color='#000000'>ok</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler is left unanswered, so the page is not loaded
            }
        });

        wv.loadUrl(url);
    }
}
