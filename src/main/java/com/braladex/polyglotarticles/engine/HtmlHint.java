/*
 * Activity that builds one HTML page from a shared header asset and one text asset per hint
 * reference, then shows it in a zoomable WebView. The intent extra "hint" lists the references
 * separated by semicolons.
 */
package com.braladex.polyglotarticles.engine;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.braladex.polyglotarticles.R;

import java.io.IOException;
import java.io.InputStream;

import util.ThemeUtils;

public class HtmlHint extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.apply(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_help);
        getSupportActionBar().setTitle(R.string.help_hint);

        webView = findViewById(R.id.helpWebView);
        webView.getSettings().setBuiltInZoomControls(true);

        Intent intent = getIntent();
        String hintName = intent.getStringExtra("hint");
        // Splits on ';' with any spaces around it, so "past simple ; articles" gives "past simple"
        // and "articles".
        String[] refs = hintName.split(" *\\; *");
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = getAssets().open("_hint_header.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            sb.append(new String(buffer, "utf-8"));

            for (String ref: refs) {
                // Spaces become underscores, so "past simple" opens hint_past_simple.txt.
                String hintFileName = "hint_" + ref.replace(' ', '_') + ".txt";
                is = getAssets().open(hintFileName);
                size = is.available();
                buffer = new byte[size];
                is.read(buffer);
                is.close();
                sb.append(new String(buffer, "utf-8"));
            }
            // The header asset supplies the opening markup, and only the closing body and html
            // tags are added here.
            sb.append("</body>").append("</html>");

            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
