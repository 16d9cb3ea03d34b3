/*
 * Shows a page bundled in the app assets in a WebView, choosing the French copy, the Arabic copy
 * at the asset root or the English copy from the "lang" preference, with the app language as
 * default. JavaScript and file-URL access are turned on so the local page can run its scripts and
 * read other files.
 */
package net.jalrodex.qiblasalat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class MirathActivity extends AppCompatActivity {
    WebView webView;
    String lang;
    String appLang;
    String pageUrl;
    SharedPreferences prefs;
    String prefsName = "MyPrefs";

    // Method when activity is called
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirath);
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        appLang = getString(R.string.lang_app);
        lang = prefs.getString("lang", appLang);
        if (lang.equals("fr"))
            pageUrl = "file:///android_asset/fr/index.html";
        else if (lang.equals("ar"))
            pageUrl = "file:///android_asset/index.html";
        else
            pageUrl = "file:///android_asset/en/index.html";
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new LocalWebViewClient());
        webView.loadUrl(pageUrl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
    }

    private class LocalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
