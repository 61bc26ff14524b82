package treasuremap.treasuremap.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import treasuremap.treasuremap.R;

/**
 * Shows one web page (the FAQ or the user agreement) under the "title" extra, loading the "url"
 * extra. Links open inside this screen; back goes back in the page history first.
 */
public class MyWebviewActivity extends TreasureBaseActivity {

    private WebView webview_content;
    private ProgressBar webview_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        TextView webview_title = (TextView) findViewById(R.id.webview_title);
        webview_progress = (ProgressBar) findViewById(R.id.webview_progress);
        webview_content = (WebView) findViewById(R.id.webview_content);
        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        webview_title.setText(title == null ? "" : title);

        webview_content.getSettings().setJavaScriptEnabled(true);
        webview_content.getSettings().setDefaultTextEncodingName("utf-8");
        // Pages the user follows from here stay in this WebView instead of opening a browser.
        webview_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The thin bar under the title follows the page's loading progress and hides at 100.
        webview_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webview_progress.setProgress(newProgress);
                webview_progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        if (url != null) {
            webview_content.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webview_content.canGoBack()) {
            webview_content.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webview_content.stopLoading();
        webview_content.destroy();
        super.onDestroy();
    }
}
