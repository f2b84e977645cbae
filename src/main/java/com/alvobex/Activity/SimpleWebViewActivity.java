/*
 * Loads the URL from the "url" intent extra in a WebView and shows page progress in a bar under
 * the toolbar. When a finished page's path has exactly two segments and the second is
 * "brokerSent", the activity sets result code 2001, shows a toast and closes. JavaScript is turned
 * on in onResume and off in onPause, so it only runs while the screen is in the foreground. The
 * toolbar's home button goes back through the WebView history before it closes the activity.
 */
package com.alvobex.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvobex.alvobex.R;

import java.util.List;

public class SimpleWebViewActivity extends ToolbarActivity {

    private WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        setupToolbar(R.drawable.btn_back);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        Intent intent = getIntent();
        String webUrl = intent.getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView);
        // Passing true also drops cached disk files, so the page is fetched fresh on each launch.
        webView.clearCache(true);
        // Force links and redirects to open in the WebView instead of in a browser
        webView.loadUrl(webUrl);
        // A WebViewClient that does not override shouldOverrideUrlLoading keeps link clicks and
        // redirects inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                List<String> params = Uri.parse(url).getPathSegments();
                int pathNum = params == null ? 0 : params.size();
                // For example, "/account/brokerSent" gives ["account", "brokerSent"] and matches;
                // "/brokerSent" has one segment and "/a/brokerSent/x" has three, so neither
                // matches.
                boolean brokerSentStatus = pathNum == 2 && params.get(1).equals("brokerSent");
                if (brokerSentStatus){
                    // 2001 is the result code the caller receives for this case.
                    setResult(2001);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.has_send_open_borker), Toast.LENGTH_SHORT).show();
                    finish();
                }
                // Runs on every finished page, including the one that triggered finish above.
                progressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("URL", url);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // show page load progress
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, which matches the progress bar's default
                // maximum.
                progressBar.setProgress(newProgress);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enable JavaScript. This needs to be done after every onPause in order to ensure that your
        // app's execution resumes with the correct settings.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disable JavaScript
        webView.getSettings().setJavaScriptEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes back one page while history exists and closes only from the first page;
                // either way the item also reaches super.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
        }
        return super.onOptionsItemSelected(item);
    }

}
