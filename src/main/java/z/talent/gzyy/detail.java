/*
 * Shows a web page inside the app: the WebView gets JavaScript enabled and a plain WebViewClient,
 * then loads the "url" extra.
 */
package z.talent.gzyy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 网页详情：extra "url" 为地址，"visi" 为 "gone" 时不显示标题栏
public class detail extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        if ("gone".equals(getIntent().getStringExtra("visi"))) {
            getSupportActionBar().hide();
        }
        WebView webView = (WebView) findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
