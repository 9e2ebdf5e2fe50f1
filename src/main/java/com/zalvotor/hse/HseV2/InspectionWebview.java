/*
 * Loads one server page into a WebView for the inspection ID held in SessionManager, sending the
 * CLIENT_KEY header, with the toolbar titled by SessionManager.getKeyInspectioncate(). The
 * progress bar is hidden by the WebViewClient's first onPageFinished callback and is never shown
 * again.
 */
package com.zalvotor.hse.HseV2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvotor.hse.ConfigURl;
import com.zalvotor.hse.R;
import com.zalvotor.hse.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the inspection application page of the session's inspection; the progress bar stays
 * until the page has loaded. Back returns to InspectionDashboard.
 */
public class InspectionWebview extends AppCompatActivity {

    Toolbar toolbar;
    WebView webView;
    ProgressBar progressBar;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2inspectionwebview_screen);
        webView = findViewById(R.id.insp_webview);
        progressBar = findViewById(R.id.insp_webprogress);
        sessionManager = new SessionManager(getApplicationContext());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(sessionManager.getKeyInspectioncate());
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // JavaScript is off by default in a WebView, so without this line the page's scripts would
        // not run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient also keeps link navigation inside this WebView instead of
        // handing it to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // These headers go only with this first request, not with pages the user then navigates
        // to.
        Map<String, String> headers = new HashMap<>();
        headers.put("CLIENT_KEY", "YOUR_CLIENT_KEY");
        // Same base and v1 prefix as ListofAudits.getRows and post.
        webView.loadUrl(ConfigURl.base + "demo/hsev2/resthsev2/v1/Inspection/inspectionApplication?inspection_id="
                + sessionManager.getKeyInspectionid(), headers);
    }

    @Override
    public void onBackPressed() {
        // Back starts InspectionDashboard and finishes instead of popping the stack.
        startActivity(new Intent(InspectionWebview.this, InspectionDashboard.class));
        finish();
    }
}
