/*
 * Shows a remote password-recovery page in a WebView with JavaScript enabled, over the shared
 * login background. The title-bar back button and the hardware back key both step back through the
 * WebView's history first. They leave the screen only once there is no earlier page to return to.
 */
package com.telrara.login;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.telrara.R;
import com.telrara.util.MeasureUtil;
import com.telrara.util.Utils;

public class FindPwdActivity extends Activity {

	WebView webView;
	EditText emailEdit;
	ImageView emailRightImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);

		RelativeLayout re = (RelativeLayout) findViewById(R.id.find_pwd_bg);
		re.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.login_bg)));

		ImageView backImageView = (ImageView) findViewById(R.id.title_bar_back);
		LayoutParams backImageViewPa = (LayoutParams) backImageView.getLayoutParams();
		backImageViewPa.width = (int) MeasureUtil.getWidthSize(68);
		backImageViewPa.height = (int) MeasureUtil.getHeightSize(68);
		backImageView.setLayoutParams(backImageViewPa);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// webView is assigned later in onCreate, but a click can arrive only after
				// onCreate has returned, so it is set by then.
				if (webView.canGoBack())
					webView.goBack();
				else
					finish();
			}
		});

		webView = (WebView) findViewById(R.id.find_pwd_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://api.vendor.example/MUP008/User/UserForgetPasswordIndex");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the Activity is not finished; other keys, and back
		// with no history, fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
