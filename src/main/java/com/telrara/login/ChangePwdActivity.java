/*
 * Screen for changing the signed-in user's password. onCreate loads the layout, sizes each field,
 * title and button through MeasureUtil, and wires up the save button. The button's click handler
 * validates input against the in-memory TelraRaApplication userInfo, then posts the change from a
 * background thread. That thread reports back only by sending a message code to mHandler. mHandler
 * runs on the main thread, dismisses the progress dialog and, on success, saves the updated
 * userInfo through userDao, which onCreate must fetch first.
 */
package com.telrara.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.DaoSession;
import com.telrara.data.dao.UserBean;
import com.telrara.data.dao.UserBeanDao;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity {

	EditText oldPwdEdit;
	EditText newPwdEdit;
	EditText againPwdEdit;
	ImageView saveImage;
	ProgressDialog pd;
	/**
	 * Message codes sent from the network thread to mHandler; only their being distinct matters.
	 */
	private final static int LOAD_SUCCESS = 2;
	private final static int NETWORK_WRONG = 1;
	private final static int LOAD_WRONG = 3;
	private BluetoothGatt bluetoothGatt;

	private ArrayList<UserBean> userList;
	private String email,pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DaoSession dao = TelraRaApplication.getDaoSession();
		// mHandler later uses userDao to save the updated user, so it is obtained before the UI is
		// built.
		userDao = dao.getUserBeanDao();
		setContentView(R.layout.activity_change_pwd);
		
		TextView oldTitle = (TextView) findViewById(R.id.old_pwd_title);
		TextView newTitle = (TextView) findViewById(R.id.new_pwd_title);
		TextView againTitle = (TextView) findViewById(R.id.again_pwd_title);

		oldPwdEdit = (EditText) findViewById(R.id.old_pwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
		againPwdEdit = (EditText) findViewById(R.id.again_pwd_edit);
		saveImage = (ImageView) findViewById(R.id.change_pwd_but);
		
		RelativeLayout re = (RelativeLayout) findViewById(R.id.change_pwd_bg);
		re.setBackgroundDrawable(new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.login_bg)));
		
		RelativeLayout barRelative = (RelativeLayout) findViewById(R.id.change_pwd_bar);
		LayoutParams barRelativePa = (LayoutParams) barRelative.getLayoutParams();
		// Each dimension below is a fixed value passed through MeasureUtil before being applied to
		// the view's RelativeLayout params.
		barRelativePa.height = (int) MeasureUtil.getHeightSize(68);
		barRelative.setLayoutParams(barRelativePa);
		TextView titlebarText = (TextView) findViewById(R.id.title_bar_text);
		titlebarText.setText("修改密码");
		ImageView backImage = (ImageView) findViewById(R.id.title_bar_back);
		ImageView colseImage = (ImageView) findViewById(R.id.title_bar_close);
		colseImage.setVisibility(View.GONE);

		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		
		LayoutParams oldPwdEditPa = (LayoutParams) oldPwdEdit.getLayoutParams();
		oldPwdEditPa.width = (int) MeasureUtil.getWidthSize(300);
		oldPwdEditPa.height = (int) MeasureUtil.getHeightSize(78);
		oldPwdEditPa.topMargin = (int) MeasureUtil.getHeightSize(150);
		oldPwdEdit.setLayoutParams(oldPwdEditPa);
		LayoutParams newPwdEditPa = (LayoutParams) newPwdEdit.getLayoutParams();
		newPwdEditPa.width = (int) MeasureUtil.getWidthSize(300);
		newPwdEditPa.height = (int) MeasureUtil.getHeightSize(78);
		newPwdEdit.setLayoutParams(newPwdEditPa);
		LayoutParams againPwdEditPa = (LayoutParams) againPwdEdit.getLayoutParams();
		againPwdEditPa.width = (int) MeasureUtil.getWidthSize(300);
		againPwdEditPa.height = (int) MeasureUtil.getHeightSize(78);
		againPwdEdit.setLayoutParams(againPwdEditPa);
		
		LayoutParams oldTitlePa = (LayoutParams) oldTitle.getLayoutParams();
		oldTitlePa.height = (int) MeasureUtil.getHeightSize(78);
		oldTitlePa.leftMargin = (int) MeasureUtil.getWidthSize(25);
		oldTitlePa.width = (int) MeasureUtil.getWidthSize(165);
		oldTitlePa.topMargin = (int) MeasureUtil.getHeightSize(150);
		oldTitle.setLayoutParams(oldTitlePa);
		LayoutParams newTitlePa = (LayoutParams) newTitle.getLayoutParams();
		newTitlePa.height = (int) MeasureUtil.getHeightSize(78);
		newTitlePa.leftMargin = (int) MeasureUtil.getWidthSize(25);
		newTitlePa.width = (int) MeasureUtil.getWidthSize(165);
		newTitle.setLayoutParams(newTitlePa);
		LayoutParams againTitlePa = (LayoutParams) againTitle.getLayoutParams();
		againTitlePa.height = (int) MeasureUtil.getHeightSize(78);
		againTitlePa.leftMargin = (int) MeasureUtil.getWidthSize(25);
		againTitlePa.width = (int) MeasureUtil.getWidthSize(165);
		againTitle.setLayoutParams(againTitlePa);
		
		MeasureUtil.setTextSize(oldTitle, 24);
		MeasureUtil.setTextSize(newTitle, 24);
		MeasureUtil.setTextSize(againTitle, 24);
		MeasureUtil.setTextSize(titlebarText, 30);
		
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在保存,请稍候...");
		// Cancelable, so the user can dismiss the spinner while the request keeps running;
		// mHandler dismisses it only if it is still showing.
		pd.setCancelable(true);
		
		LayoutParams saveTextPa = (LayoutParams) saveImage.getLayoutParams();
		saveTextPa.width = (int) MeasureUtil.getWidthSize(453);
		saveTextPa.height = (int) MeasureUtil.getHeightSize(63);
		saveTextPa.topMargin = (int) MeasureUtil.getHeightSize(70);
		saveImage.setLayoutParams(saveTextPa);

		saveImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// If the stored password is empty, the click does nothing and no message is shown.
				if(!TelraRaApplication.getInstance().userInfo.getPassword().equals("")){
					// The old password is first compared with the in-memory userInfo copy; the
					// server checks it again when the change is sent.
					if(oldPwdEdit.getText().toString().equals(TelraRaApplication.getInstance().userInfo.getPassword())){
						// Checks run in order: both new fields non-empty, then the new password 6
						// to 12 characters long (5 or 13 is rejected), then the two entries equal.
						// Each failure shows its own toast and stops.
						if(!newPwdEdit.getText().toString().equals("")&&!againPwdEdit.getText().toString().equals("")){
							if(newPwdEdit.getText().toString().length()<6||newPwdEdit.getText().toString().length()>12)
								Toast.makeText(ChangePwdActivity.this, "密码应该是6-12位", Toast.LENGTH_SHORT).show();
							else{
								if(newPwdEdit.getText().toString().equals(againPwdEdit.getText().toString())){
									pd.show();
									// The request runs off the main thread. It reads the EditText
									// contents when it runs and reaches the UI only through
									// mHandler.
									new Thread(new Runnable() {
										
										public void run() {
											try {
												HttpPost httpPost = new HttpPost("https://api.vendor.example/MUP008/User/ModifyPassword/");
												List<NameValuePair> params = new ArrayList<NameValuePair>();
												// Sent as a UTF-8 url-encoded form holding the
												// user's uuid and the old and new passwords.
												params.add(new BasicNameValuePair("UID", TelraRaApplication.userInfo.getUuid()));
												params.add(new BasicNameValuePair("OldPassword", oldPwdEdit.getText().toString()));
												params.add(new BasicNameValuePair("NewPassword", newPwdEdit.getText().toString()));
												httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
												BasicHttpParams pa = new BasicHttpParams();
												// Connect and read timeouts are both 6000 ms; a
												// timeout throws and ends in NETWORK_WRONG.
												HttpConnectionParams.setConnectionTimeout(pa, 6000);
												HttpConnectionParams.setSoTimeout(pa, 6000);
												httpPost.setParams(pa);
												HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
												JSONObject json = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
												// Success requires Data.IsSuccessed to equal 1, and
												// any other value gives LOAD_WRONG. The in-memory
												// password is updated here, before the handler saves
												// it.
												if (json.getJSONObject("Data").getInt("IsSuccessed") == 1) {
													TelraRaApplication.userInfo.setPassword(newPwdEdit.getText().toString());
													mHandler.sendEmptyMessage(LOAD_SUCCESS);
												} else {
													mHandler.sendEmptyMessage(LOAD_WRONG);
												}
											} catch (Exception e) {
												// Any exception, including malformed JSON or a
												// missing field, is reported as a network timeout.
												mHandler.sendEmptyMessage(NETWORK_WRONG);
											}
										}
									}).start();
								}else{
									Toast.makeText(ChangePwdActivity.this, "两次密码输入不同", Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							Toast.makeText(ChangePwdActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ChangePwdActivity.this, "旧密码输入错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private UserBeanDao userDao;
	
	/**
	 * Created during construction on the main thread, so its messages are handled on that thread,
	 * where toasts and the dialog may be touched.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message message) {

			// The dialog is dismissed for every message code before the outcome is shown.
			if (pd != null && pd.isShowing())
				pd.dismiss();
			switch (message.what) {
			case LOAD_SUCCESS:
				Toast.makeText(ChangePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				Log.v("appdev######LOAD_SUCCESS",TelraRaApplication.userInfo.getId()+"|");
				// Writes the user row, now holding the new password, to the local database; this
				// is the only place the change is saved locally.
				userDao.update(TelraRaApplication.userInfo);
				break;
			case LOAD_WRONG:
				Toast.makeText(ChangePwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_WRONG:
				Toast.makeText(ChangePwdActivity.this, "网络链接超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

	
}
