/*
 * Runs the email-and-password sign-up screen: onCreate scales the layout through MeasureUtil,
 * checks the email format when the email field loses focus, and on a button tap validates the
 * input and starts a background thread. That thread posts the email to a check endpoint and, only
 * if its Data field parses to 1, posts the email and password to a register endpoint. The thread
 * never touches views; it reports to mHandler with one of four message codes. The handler
 * dismisses the spinner and either shows warnings or, on success, stores the uid, opens
 * UserInfoActivity, broadcasts a close request and finishes.
 */
package com.telrara.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.UserBean;
import com.telrara.util.MeasureUtil;
import com.telrara.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterActivity extends Activity{
	EditText emailEdit;
	EditText pwdEdit;
	TextView butText;
	TextView warnText;
	ImageView nameRightImage;
	ImageView warnImage;
	private ProgressDialog pd;
	/**
	 * Opened in onCreate; the REGISTER_SUCCESS branch writes the new uid here under the key
	 * "uuid".
	 */
	private SharedPreferences sp;
	
	/**
	 * Message codes sent from the network thread to mHandler, where msg.what selects the branch of
	 * handleMessage.
	 */
	private static final int EMAI_WRONG = 1;
	private static final int REGISTER_SUCCESS = 2;
	private static final int REGISTER_WRONG = 3;
	private static final int NETWORK_WRONG = 4;
	
	/**
	 * Set by the focus listener, but recomputed from Utils.checkEmail on every button tap, so the
	 * submit path never depends on the last focus change.
	 */
	private boolean emailFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		RelativeLayout re = (RelativeLayout)findViewById(R.id.register_bg);
		re.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.login_bg)));
		sp = getSharedPreferences("telrara", Context.MODE_PRIVATE);
		RelativeLayout barRelative = (RelativeLayout)findViewById(R.id.register_title_bar);
		RelativeLayout.LayoutParams barRelativePa = (LayoutParams) barRelative.getLayoutParams();
		// Sizes are given as design numbers and passed through MeasureUtil; 68 here becomes the
		// title bar height for the current screen.
		barRelativePa.height = (int) MeasureUtil.getHeightSize(68);
		barRelative.setLayoutParams(barRelativePa);
		
		TextView titlebarText = (TextView)findViewById(R.id.title_bar_text);
		titlebarText.setText(getString(R.string.register));
		
		ImageView closeImage = (ImageView)findViewById(R.id.title_bar_close);
		ImageView backImage = (ImageView)findViewById(R.id.title_bar_back);
		// The back and close icons both just finish this activity.
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout welcomeTextLinear = (LinearLayout)findViewById(R.id.register_welcome_linear);
		RelativeLayout.LayoutParams welcomeTextLinearPa = (LayoutParams) welcomeTextLinear.getLayoutParams();
		welcomeTextLinearPa.topMargin = (int) MeasureUtil.getHeightSize(60);
		welcomeTextLinearPa.bottomMargin = (int) MeasureUtil.getHeightSize(60);
		welcomeTextLinear.setLayoutParams(welcomeTextLinearPa);
		
		TextView welcomeText1 = (TextView)findViewById(R.id.change_color_size_text1);
		TextView welcomeText2 = (TextView)findViewById(R.id.change_color_size_text2);
		TextView welcomeText3 = (TextView)findViewById(R.id.change_color_size_text3);
		MeasureUtil.setTextSize(welcomeText1, 24);
		MeasureUtil.setTextSize(welcomeText2, 30);
		MeasureUtil.setTextSize(welcomeText3, 24);
		
		// Created once and reused for every attempt; because it is cancelable the user can dismiss
		// it while the thread keeps running, which is why the handler checks isShowing before
		// dismissing.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为转圈风格
		pd.setMessage("正在登陆,请稍候...");
		pd.setCancelable(true);
		
		RelativeLayout nameRelative = (RelativeLayout)findViewById(R.id.register_email_relative);
		RelativeLayout.LayoutParams nameRelativePa = (LayoutParams) nameRelative.getLayoutParams();
		nameRelativePa.width = (int) MeasureUtil.getWidthSize(452);
		nameRelativePa.height = (int) MeasureUtil.getHeightSize(78);
		nameRelative.setLayoutParams(nameRelativePa);
		
		nameRightImage = (ImageView)findViewById(R.id.register_email_right_image);
		RelativeLayout.LayoutParams nameRightImagePa = (LayoutParams) nameRightImage.getLayoutParams();
		nameRightImagePa.width = (int) MeasureUtil.getWidthSize(22);
		nameRightImagePa.height = (int) MeasureUtil.getHeightSize(18);
		nameRightImagePa.rightMargin = (int) MeasureUtil.getWidthSize(22);
		nameRightImage.setLayoutParams(nameRightImagePa);
		
		RelativeLayout pwdRelative = (RelativeLayout)findViewById(R.id.register_pwd_relative);
		RelativeLayout.LayoutParams pwdRelativePa = (LayoutParams) pwdRelative.getLayoutParams();
		pwdRelativePa.width = (int) MeasureUtil.getWidthSize(452);
		pwdRelativePa.height = (int) MeasureUtil.getHeightSize(78);
		pwdRelativePa.topMargin = (int) MeasureUtil.getHeightSize(20);
		pwdRelative.setLayoutParams(pwdRelativePa);
		
		ImageView pwdRightImage = (ImageView)findViewById(R.id.register_pwd_right_image);
		RelativeLayout.LayoutParams pwdRightImagePa = (LayoutParams) pwdRightImage.getLayoutParams();
		pwdRightImagePa.width = (int) MeasureUtil.getWidthSize(22);
		pwdRightImagePa.height = (int) MeasureUtil.getHeightSize(18);
		pwdRightImagePa.rightMargin = (int) MeasureUtil.getWidthSize(22);
		pwdRightImage.setLayoutParams(pwdRightImagePa);
		
		RelativeLayout tipRelative = (RelativeLayout)findViewById(R.id.register_tip_linear);
		RelativeLayout.LayoutParams tipRelativePa = (LayoutParams) tipRelative.getLayoutParams();
		tipRelativePa.width = (int) MeasureUtil.getWidthSize(452);
		tipRelativePa.height = (int) MeasureUtil.getHeightSize(50);
		tipRelative.setLayoutParams(tipRelativePa);
	
		warnImage = (ImageView)findViewById(R.id.register_tip_warn_sign);
		RelativeLayout.LayoutParams warnImagePa = (LayoutParams) warnImage.getLayoutParams();
		warnImagePa.width = (int) MeasureUtil.getWidthSize(23);
		warnImagePa.height = (int) MeasureUtil.getHeightSize(23);
		warnImagePa.rightMargin = (int) MeasureUtil.getWidthSize(23);
		warnImage.setLayoutParams(warnImagePa);
		
		emailEdit = (EditText)findViewById(R.id.register_name_text);
		emailEdit.setPadding((int)MeasureUtil.getWidthSize(15), 0, 0, 0);
		
		emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus the icon beside the field shows a check or a warning, depending
				// on the email check.
				if (hasFocus == false) {
					boolean b = Utils.checkEmail(emailEdit.getText().toString());
					if (b == true) {
						nameRightImage.setImageResource(R.drawable.login_right_icon);
						nameRightImage.setVisibility(View.VISIBLE);
						emailFlag = true;
					} else {
						nameRightImage.setImageResource(R.drawable.login_warn_icon);
						nameRightImage.setVisibility(View.VISIBLE);
						emailFlag = false;
					}
				} else {
					// On gaining focus the icon and any earlier warning are hidden, so old errors
					// clear while the user edits.
					nameRightImage.setVisibility(View.GONE);
					warnText.setVisibility(View.INVISIBLE);
					warnImage.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		pwdEdit = (EditText)findViewById(R.id.register_pwd_text);
		pwdEdit.setPadding((int)MeasureUtil.getWidthSize(15), 0, 0, 0);
		butText = (TextView)findViewById(R.id.register_enter_but);
		RelativeLayout.LayoutParams butTextPa = (LayoutParams) butText.getLayoutParams();
		butTextPa.width = (int) MeasureUtil.getWidthSize(440);
		butTextPa.height = (int) MeasureUtil.getHeightSize(68);
		butTextPa.bottomMargin = (int) MeasureUtil.getHeightSize(30);
		butTextPa.topMargin = (int) MeasureUtil.getHeightSize(10);
		butText.setLayoutParams(butTextPa);
		
		warnText = (TextView)findViewById(R.id.register_tip_warn_title);
		MeasureUtil.setTextSize(warnText, 18);
		MeasureUtil.setTextSize(butText, 24);
		MeasureUtil.setTextSize(titlebarText, 24);
		
		butText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are final so the Runnable below can capture them.
				final String email = emailEdit.getText().toString();
				final String pwd = pwdEdit.getText().toString();
				emailFlag = Utils.checkEmail(email);
				// Both fields must be non-empty and the email must pass Utils.checkEmail; if any
				// of these fails, the email warning shows, even when only the password is empty.
				if (!email.equals("") && !pwd.equals("") && emailFlag == true) {
					// Both bounds are inclusive: lengths 6 and 12 are sent, while 5 or 13 only get
					// a toast and no request.
					if (pwd.length() >= 6 && pwd.length() <= 12) {//密码应该是6-12位
						// Shown on the main thread before the thread starts; each outcome reaches
						// mHandler, which dismisses it.
						pd.show();
						// The requests run on a new thread because Android forbids network I/O on
						// the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// First request: the email alone, form-encoded as UTF-8, asks
									// the server whether it can be registered.
									HttpPost httpPost1 = new HttpPost("https://api.app.example/MUP008/User/CheckEmail/");
									List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						            params1.add(new BasicNameValuePair("Email", email));
						            httpPost1.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
						            BasicHttpParams pa1 = new BasicHttpParams();
						            // 6000 ms for connecting and 6000 ms for reading; a timeout
						            // throws an IOException, which the last catch turns into
						            // NETWORK_WRONG.
						            HttpConnectionParams.setConnectionTimeout(pa1, 6000);
						            HttpConnectionParams.setSoTimeout(pa1, 6000);
						            httpPost1.setParams(pa1);
						            HttpResponse httpResponse1 = new DefaultHttpClient().execute(httpPost1);
						            String checkEmail = EntityUtils.toString(httpResponse1.getEntity());
						            JSONObject checkJso = new JSONObject(checkEmail);
						            // JSONObject.getString turns a number into text, so {"Data":1}
						            // and {"Data":"1"} both reach the register call; {"Data":0}
						            // sends EMAI_WRONG, a non-numeric value throws
						            // NumberFormatException (also EMAI_WRONG), and a missing key
						            // throws JSONException, which becomes NETWORK_WRONG.
						            String checkResult = checkJso.getString("Data");
						            if (Integer.parseInt(checkResult) == 1) {
						            	// Second request sends the email and password with the
						            	// same encoding and timeouts.
						            	HttpPost httpPost = new HttpPost("https://api.app.example/MUP008/User/RegisterUser/");
							            List<NameValuePair> params = new ArrayList<NameValuePair>();
							            params.add(new BasicNameValuePair("Email", email));
							            params.add(new BasicNameValuePair("Password", pwd));
							            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
							            BasicHttpParams pa = new BasicHttpParams();
							            HttpConnectionParams.setConnectionTimeout(pa, 6000);
							            HttpConnectionParams.setSoTimeout(pa, 6000);
							            httpPost.setParams(pa);
							            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
							            String reString = EntityUtils.toString(httpResponse.getEntity());
							            Log.v("dev######register", reString+"|");
							            JSONObject jso = new JSONObject(reString);
							            // The UID is read from the object nested under Data; if
							            // Data is not an object, or UID is absent, a JSONException
							            // leads to NETWORK_WRONG.
							            String uid = jso.getJSONObject("Data").getString("UID");
							            if (uid != null && !uid.equals("")) {
							            	// The static user info is filled in before the message
							            	// is sent, so the handler can read the uid from it on
							            	// the main thread.
							            	TelraRaApplication.userInfo = new UserBean();
							            	TelraRaApplication.userInfo.setUuid(uid);
							            	TelraRaApplication.userInfo.setEmail(email);
							            	TelraRaApplication.userInfo.setPassword(pwd);
							            	// An empty UID counts as a rejected registration.
							            	mHandler.sendEmptyMessage(REGISTER_SUCCESS);
							            } else {
							            	mHandler.sendEmptyMessage(REGISTER_WRONG);
							            }
						            } else {
						            	mHandler.sendEmptyMessage(EMAI_WRONG);
						            }
								} catch (NullPointerException e) {
									Log.v("dev######NullPointerException", e.getMessage()+"|");
									mHandler.sendEmptyMessage(EMAI_WRONG);
								} catch (NumberFormatException e) {
									Log.v("dev######NumberFormatException", e.getMessage()+"|");
									mHandler.sendEmptyMessage(EMAI_WRONG);
								} catch (Exception e) {
									//异常处理(联网失败)
									Log.v("dev######Exception", e.getMessage()+"|");
									// Every other failure, including I/O errors, timeouts and JSON
									// errors, shows the network toast.
									mHandler.sendEmptyMessage(NETWORK_WRONG);
								}
							}
						}).start();
					} else {
						Toast.makeText(RegisterActivity.this, "密码应该是6-12位", Toast.LENGTH_SHORT).show();
					}
				} else {
					//显示邮箱格式
					warnText.setVisibility(View.VISIBLE);
					warnImage.setVisibility(View.VISIBLE);
					// The email warning is shown locally, without any request.
					warnText.setText(getString(R.string.email_warn));
				}
			} 
		});
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; the spinner is dismissed before any code is handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (null != pd && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case EMAI_WRONG:
				warnText.setVisibility(View.VISIBLE);
				warnImage.setVisibility(View.VISIBLE);
				nameRightImage.setImageResource(R.drawable.login_warn_icon);
				warnText.setText(getString(R.string.register_warn));
				break;
			// commit writes synchronously, so the uid is stored before UserInfoActivity starts.
			case REGISTER_SUCCESS:
				//存信息到本地,跳转到用户信息页面
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("uuid", TelraRaApplication.userInfo.getUuid());
				editor.commit();
				Intent intent=new Intent(RegisterActivity.this,UserInfoActivity.class);
				startActivity(intent);
				//关闭登陆
				Intent in = new Intent("com.telrara.loginwithouttip");
				sendBroadcast(in);
				finish();
				break;
			// Shows the same warning as EMAI_WRONG, so the user cannot tell a refused email from a
			// refused registration.
			case REGISTER_WRONG:
				warnText.setVisibility(View.VISIBLE);
				warnImage.setVisibility(View.VISIBLE);
				nameRightImage.setImageResource(R.drawable.login_warn_icon);
				warnText.setText(getString(R.string.register_warn));
				break;
			// After the toast, control falls through into default, which only breaks.
			case NETWORK_WRONG:
				Toast.makeText(RegisterActivity.this, "网络链接超时", Toast.LENGTH_LONG).show();
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * On each ACTION_DOWN, the keyboard is hidden when Utils.isShouldHideInput approves the
	 * focused view and the touch, and the event is then dispatched as usual; other actions go to
	 * the window first and then to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (Utils.isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// Uses the focused view's window token to close the soft keyboard attached to
					// that window.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
}
