/*
 * Shows a training page in a WebView with JavaScript enabled, under a toolbar whose back arrow
 * closes the activity. A progress bar shows until a page finishes loading, then gives way to the
 * web view. A load error blanks the page and shows a dialog asking the user to check the
 * connection.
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

public class Training extends AppCompatActivity {
      public  WebView wv;
      String url="https://training-portal.example/android";
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv=findViewById(R.id.trweb);
        // JavaScript is turned on before any load, so the page's scripts run from the first
        // request.
        wv.getSettings().setJavaScriptEnabled(true);
       final ProgressBar loading =findViewById(R.id.trprogress);
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished load and swaps the progress bar for the web view.
                loading.setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the browser's error page with a blank one before the dialog appears;
                // nothing here reloads the training page afterwards.
                wv.loadUrl("about:blank");
                AlertDialog.Builder builder = new  AlertDialog.Builder(Training.this);
                builder.setMessage("NO Internet Connection!!\n"+"\n"+" please check.");
                builder.setCancelable(true);
                // The button text is HTML so that it draws in black.
                builder.setPositiveButton(Html.fromHtml("<font color='#000000'>ok</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // SSL errors are never proceeded
            }

        });

        wv.loadUrl(url);
    }
}
