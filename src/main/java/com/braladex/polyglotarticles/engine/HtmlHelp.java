/*
 * Activity that shows a help page from the app's assets in a zoomable WebView. The intent extra
 * "fileName" plus ".html" names the asset.
 */
package com.braladex.polyglotarticles.engine;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.braladex.polyglotarticles.R;

import java.io.IOException;
import java.io.InputStream;

import util.ThemeUtils;

public class HtmlHelp extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ThemeUtils.apply runs before super.onCreate and setContentView, so whatever it applies
        // is in place before the layout is inflated.
        ThemeUtils.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_help);
        getSupportActionBar().setTitle(R.string.help_full);

        webView = findViewById(R.id.helpWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        Intent intent = getIntent();
        String fileName = intent.getStringExtra("fileName");
        try {
            InputStream is = getAssets().open(fileName + ".html");
            // The whole asset is read into one buffer sized by available(), then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String data = new String(buffer, "utf-8");
            // Removing this CSS rule unhides the page elements it would otherwise hide from
            // display.
            data = data.replace("android {display:none;}", "");
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
