package com.telrara.module.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.telrara.R;

/**
 * 小贴士: the whole tip for the type and level in the extra "params" (such as "UV-3").
 */
public class TipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The extra is appended to the path as it stands, so "UV-3" becomes the last path segment
        // of the tip address.
        webView.loadUrl("http://api.tips.example/MUP008/Tips/TipDetail/type/" + getIntent().getStringExtra("params"));
        // The return button only closes this screen.
        findViewById(R.id.tips_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
