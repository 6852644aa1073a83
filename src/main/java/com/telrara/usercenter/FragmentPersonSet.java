/*
 * Activity screen for editing the current user's profile: nickname, gender, birthday, occupation
 * and avatar, with the email shown and a button that opens the password change screen. onCreate
 * sizes the layout, fills the fields from the shared TelraRaApplication.userInfo bean and wires
 * three slide-up panels (date picker, gender list, occupation list). Only one panel may be open at
 * a time, and the nickname box is disabled while one is. Save posts the fields from a background
 * thread and reports back through mHandler, which persists the bean on success. A picked image is
 * scaled and written to a per-email PNG in the app's files directory.
 */
package com.telrara.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meg7.widget.CustomShapeSquareImageView;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.UserBean;
import com.telrara.login.ChangePwdActivity;
import com.telrara.login.LoadActivity;

import static com.telrara.util.MeasureUtil.getHeightSize;
import static com.telrara.util.MeasureUtil.getWidthSize;
import static com.telrara.util.MeasureUtil.setTextSize;
import static com.telrara.util.Utils.getPicFromBytes;
import static com.telrara.util.Utils.isShouldHideInput;
import static com.telrara.util.Utils.readBitMap;
import static com.telrara.util.Utils.readStream;
import static com.telrara.util.Utils.savePhoto;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * 修改个人信息
 */
public class FragmentPersonSet extends Activity implements OnClickListener {
	
	private LayoutInflater lf;
	private View view;
	File file;
	/**
	 * Occupation choices; workSelect and workAdapter's selection are indices into this array, and
	 * the chosen string itself is shown and sent to the server.
	 */
	String[] works = {"学生", "白领", "自由职业"};
	/**
	 * Gender choices; index 1 is the one saveInfo maps to "F" and the default when the stored sex
	 * is blank.
	 */
	String[] genders = {"男", "女"};
	
	private MyAdapter genderAdapter;
	private ListView genderListView;
	private MyAdapter workAdapter;
	private ListView workListView;
	private UserBean mUserBean;
	/**
	 * 昵称
	 */
	private RelativeLayout nicheng;
	/**
	 * 邮箱
	 */
	private RelativeLayout youxiang;
	/**
	 * 密码
	 */
	private RelativeLayout password;
	/**
	 * 生日
	 */
	private RelativeLayout shengri;
	/**
	 * 性别
	 */
	private RelativeLayout xingbie;
	/**
	 * 职业
	 */
	private RelativeLayout zhiye;
	
	/**
	 * 头像
	 */
	private FrameLayout headImageView;
	/**
	 * Request code for the image picker launched from the avatar frame; onActivityResult only acts
	 * on results carrying it.
	 */
	public final static int REQUESTCODE = 0x101;
	private View viewbar;
	private ImageView title_bar_back;
	private LinearLayout llsave;
	private LinearLayout llback;
	private TextView tvnicheng;
	private TextView tvyouxiang;
	private TextView tvpassword;
	private TextView tvshengri;
	private TextView tvxingbie;
	private TextView tvzhiye;
	private EditText ednicheng;

	private EditText edpassword;

	private TextView edshengri;

	private TextView edxingbie;

	private TextView edzhiye;

	private TextView edyouxiang;
	
	/**
	 * Message codes posted by the saving thread to mHandler. Value 3 is unused, so each code
	 * selects exactly one toast branch in handleMessage.
	 */
	private static final int EMAI_WRONG = 1;
	private static final int REGISTER_SUCCESS = 2;
	private static final int NETWORK_WRONG = 4;
	private ImageView ivshengri;

	private ImageView ivxingbie;

	private ImageView ivzhiye;

	private ImageView ivsave;

	private ImageView ivback;

	DatePicker mDatePicker;

	LinearLayout dataPickLinear;

	TextView dataEntText;

	TextView dataCancelText;

	LinearLayout workLinear;

	TextView workEntText;
	TextView workCancelText;
	/**
	 * Committed occupation index. workAdapter holds the pending choice while the panel is open,
	 * and this is only overwritten when the user confirms.
	 */
	private int workSelect;
	LinearLayout genderLinear;

	TextView genderEnterText;
	TextView genderCancelText;

	/**
	 * Committed gender index into genders, kept apart from genderAdapter's pending selection in
	 * the same way as workSelect.
	 */
	private int genderSelect;
	CustomShapeSquareImageView headImage;
	/**
	 * Preferences file "telrara", opened in onCreate and written only by the ivback handler.
	 */
	SharedPreferences sp;
	
	@Override
	public void onClick(View arg0) {
		if(arg0 == ivshengri) {
		}else if(arg0 == ivxingbie) {
		}else if(arg0 == ivzhiye) {
		}else if(arg0 == ivsave) {
			// Uploads the current field values; the result arrives asynchronously through
			// mHandler.
			saveInfo();
		}else if(arg0 == ivback) {
			// Empties the stored uuid with a synchronous commit. It then broadcasts the
			// finishHomePage action with the cosebluetooth flag set, opens LoadActivity and
			// finishes this screen.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("uuid", "");
			editor.commit();
			 Intent intent = new Intent("com.telrara.finishHomePage");  
			intent.putExtra("cosebluetooth", true); // 关闭蓝牙
			sendBroadcast(intent);
			Intent in=new Intent(this,LoadActivity.class);
			startActivity(in);
			finish();
		}
		
	}
	

	/**
	 * Sends the nickname, gender, birthday and occupation to the server on a new thread, then maps
	 * the reply's Data.IsSuccessed value to a handler message. A value of 1 also copies the fields
	 * into mUserBean before signalling success. A value of 0 gives the nickname-taken toast and -1
	 * the network toast. Any other value posts nothing, so the user sees no feedback. The server
	 * accepts only the bean's uuid as the key.
	 */
	private void saveInfo() {
		// Text is read here on the UI thread and captured as finals, because the worker thread
		// must not touch views.
		final String nick = ednicheng.getText().toString();
		 final String sex = edxingbie.getText().toString();
		 final String birth = edshengri.getText().toString();
		 final String work = edzhiye.getText().toString();
		
		new Thread(new Runnable() {
			public void run() {
				try{
					HttpPost httpPost = new HttpPost("https://api.vendor.example/MUP008/User/ModifyUserInfo/");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("UID", TelraRaApplication.userInfo.getUuid()));
					params.add(new BasicNameValuePair("NickName", nick));
					// The server receives a one-letter code: "女" becomes "F" and anything else,
					// including "男", becomes "M".
					params.add(new BasicNameValuePair("Sex", sex.equals("女") ? "F" : "M"));
					params.add(new BasicNameValuePair("Occupy", work));
					params.add(new BasicNameValuePair("BirthDay", birth));
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					BasicHttpParams pa = new BasicHttpParams();
					// Both the connect and read timeouts are 10000 ms. A timeout throws, and the
					// catch below turns it into NETWORK_WRONG.
					HttpConnectionParams.setConnectionTimeout(pa, 10000);
					HttpConnectionParams.setSoTimeout(pa, 10000);
					httpPost.setParams(pa);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					String reString = EntityUtils.toString(httpResponse.getEntity());
					JSONObject json = new JSONObject(reString);
					// Throws if the body is not JSON or lacks Data.IsSuccessed. Every such failure
					// ends in the generic catch and is reported as a network error.
					int success = json.getJSONObject("Data").getInt("IsSuccessed");
					switch(success){
					case -1:
						mHandler.sendEmptyMessage(NETWORK_WRONG);
						break;
					case 1:
						// mUserBean is the same object as TelraRaApplication.userInfo, so these
						// setters change the app-wide user that mHandler later writes to the DAO.
						// Sex is stored as the displayed text, not the "F"/"M" code sent above.
						mUserBean.setUsername(nick);
						mUserBean.setSex(sex); 
						mUserBean.setProfessional(work);
						mUserBean.setBirthday(birth);
						mHandler.sendEmptyMessage(REGISTER_SUCCESS);
						break;
					case 0:
						mHandler.sendEmptyMessage(EMAI_WRONG);
						break;
					}
				}catch(NullPointerException e){
					mHandler.sendEmptyMessage(NETWORK_WRONG);
				}catch (NumberFormatException e) {
					mHandler.sendEmptyMessage(NETWORK_WRONG);
				}catch (Exception e) {
					mHandler.sendEmptyMessage(NETWORK_WRONG);
				}
			}
		}).start();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_set);
		// Mode 0 is Context.MODE_PRIVATE.
		sp = getSharedPreferences("telrara", 0);
		// Not a copy: edits to mUserBean are edits to the application-wide user object.
		mUserBean = TelraRaApplication.userInfo;
		viewbar = (RelativeLayout) findViewById(R.id.userinfo_title_bar);
		RelativeLayout.LayoutParams viewbarPa = (RelativeLayout.LayoutParams) viewbar.getLayoutParams();
		// Dimensions here and below go through MeasureUtil's getHeightSize and getWidthSize rather
		// than being raw pixels, so they scale with the screen.
		viewbarPa.height = (int) getHeightSize(68);
		viewbar.setLayoutParams(viewbarPa);
		TextView titlebarText = (TextView) findViewById(R.id.title_bar_text);
		titlebarText.setText("个人设置");
		setTextSize(titlebarText, 24);
		
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		title_bar_back.setPadding((int) getHeightSize(10), 0, 0, 0);
		// The title-bar back arrow only closes this screen, unlike ivback, which also clears the
		// stored uuid and opens LoadActivity.
		title_bar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout infoLinear = (LinearLayout) findViewById(R.id.info_linear);
		RelativeLayout.LayoutParams infoLinearPa = (RelativeLayout.LayoutParams) infoLinear.getLayoutParams();
		infoLinearPa.height = (int) getHeightSize(360);
		infoLinear.setLayoutParams(infoLinearPa);
		
		nicheng = (RelativeLayout) findViewById(R.id.nicheng);
		LinearLayout.LayoutParams nichengPa = (LinearLayout.LayoutParams) nicheng.getLayoutParams();
		nichengPa.height = (int) getHeightSize(60);
		nicheng.setLayoutParams(nichengPa);
		nicheng.setPadding((int) getHeightSize(20), 0, (int) getHeightSize(20), 0);
		
		youxiang = (RelativeLayout) findViewById(R.id.youxiang);
		LinearLayout.LayoutParams youxiangPa = (LinearLayout.LayoutParams) youxiang.getLayoutParams();
		youxiangPa.height = (int) getHeightSize(60);
		youxiang.setLayoutParams(youxiangPa);
		youxiang.setPadding((int) getHeightSize(20), 0, (int) getHeightSize(20), 0);
		
		password = (RelativeLayout) findViewById(R.id.password);
		LinearLayout.LayoutParams passwordPa = (LinearLayout.LayoutParams) password.getLayoutParams();
		passwordPa.height = (int) getHeightSize(60);
		password.setLayoutParams(passwordPa);
		password.setPadding((int) getHeightSize(20), 0, (int) getHeightSize(20), 0);
		
		shengri = (RelativeLayout) findViewById(R.id.shengri);
		LinearLayout.LayoutParams shengriPa = (LinearLayout.LayoutParams) shengri.getLayoutParams();
		shengriPa.height = (int) getHeightSize(60);
		shengri.setLayoutParams(shengriPa);
		shengri.setPadding((int) getHeightSize(20), 0, (int) getHeightSize(20), 0);
		
		xingbie = (RelativeLayout) findViewById(R.id.xingbie);
		LinearLayout.LayoutParams xingbiePa = (LinearLayout.LayoutParams) xingbie.getLayoutParams();
		xingbiePa.height = (int) getHeightSize(60);
		xingbie.setLayoutParams(xingbiePa);
		xingbie.setPadding((int) getHeightSize(20), 0, (int) getHeightSize(20), 0);
		
		zhiye = (RelativeLayout) findViewById(R.id.zhiye);
		LinearLayout.LayoutParams zhiyePa = (LinearLayout.LayoutParams) zhiye.getLayoutParams();
		zhiyePa.height = (int) getHeightSize(60);
		zhiye.setLayoutParams(zhiyePa);
		zhiye.setPadding((int) getHeightSize(20), 0, (int) getHeightSize(20), 0);
		
		// The avatar is cached per account as "<email>.png" under getFilesDir(). onActivityResult
		// overwrites the same path, so the image shown here reflects the last pick.
		file = new File(getFilesDir(),mUserBean.getEmail() + ".png");
		headImageView = (FrameLayout)findViewById(R.id.userinfo_photo_frame);
		RelativeLayout.LayoutParams headImageViewPa = (RelativeLayout.LayoutParams) headImageView.getLayoutParams();
		headImageViewPa.topMargin = (int) getHeightSize(20);
		headImageView.setLayoutParams(headImageViewPa);
        // Built in code and added to the frame before the overlay, so it is drawn underneath it.
        headImage = new CustomShapeSquareImageView(getApplicationContext());
        FrameLayout.LayoutParams headImagefl = new FrameLayout.LayoutParams((int) getWidthSize(122), (int) getHeightSize(122));
        headImagefl.topMargin = (int) getHeightSize(15);
        headImagefl.bottomMargin = (int) getHeightSize(10);
        headImage.setLayoutParams(headImagefl);
		// Falls back to the default drawable when no cached avatar exists for this email.
		if(file.exists()){
			headImage.setResource(readBitMap(this, file, R.drawable.default_info_icon), 3, R.raw.morenpaizhao2);
		}else{
			headImage.setResource(readBitMap(this, R.drawable.default_info_icon), 3, R.raw.morenpaizhao2);
		}
		headImageView.addView(headImage);
		// Added second, so FrameLayout draws this frame image on top of the avatar.
		ImageView viewImage = new ImageView(getApplicationContext());
		viewImage.setBackgroundResource(R.drawable.morenpaizhao);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) getWidthSize(122), (int) getHeightSize(122));
		fl.topMargin = (int) getHeightSize(10);
		fl.bottomMargin = (int) getHeightSize(10);
		viewImage.setLayoutParams(fl);
		headImageView.addView(viewImage);
		
		// Opens any app able to return an image; the result comes back in onActivityResult under
		// REQUESTCODE.
		headImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUESTCODE);
			}
		});
		
		llsave = (LinearLayout) findViewById(R.id.llsave);
		llsave.setPadding(0, (int) getHeightSize(15), 0, 0);
		llback = (LinearLayout) findViewById(R.id.llback);
		llback.setPadding(0, (int) getHeightSize(15), 0, 0);
		RelativeLayout.LayoutParams llbackPa = (RelativeLayout.LayoutParams) llback.getLayoutParams();
		llbackPa.bottomMargin = (int) getHeightSize(10);
		llback.setLayoutParams(llbackPa);
		tvnicheng = (TextView) findViewById(R.id.tvnicheng);
		setTextSize(tvnicheng, 20);
		tvnicheng.setTextColor(getResources().getColor(R.color.persontext));
		
		tvyouxiang = (TextView) findViewById(R.id.tvyouxiang);
		setTextSize(tvyouxiang, 20);
		tvyouxiang.setTextColor(getResources().getColor(R.color.persontext));
		
		tvpassword = (TextView) findViewById(R.id.tvpassword);
		setTextSize(tvpassword, 20);
		tvpassword.setTextColor(getResources().getColor(R.color.persontext));
		
		tvshengri = (TextView) findViewById(R.id.tvshengri);
		setTextSize(tvshengri, 20);
		tvshengri.setTextColor(getResources().getColor(R.color.persontext));
		
		tvxingbie = (TextView) findViewById(R.id.tvxingbie);
		setTextSize(tvxingbie, 20);
		tvxingbie.setTextColor(getResources().getColor(R.color.persontext));
		
		tvzhiye = (TextView) findViewById(R.id.tvzhiye);
		setTextSize(tvzhiye, 20);
		tvzhiye.setTextColor(getResources().getColor(R.color.persontext));
		
		edshengri = (TextView) findViewById(R.id.edshengri);
		setTextSize(edshengri, 20);
		edshengri.setTextColor(getResources().getColor(R.color.persontext));
		
		edxingbie = (TextView) findViewById(R.id.edxingbie);
		setTextSize(edxingbie, 20);
		edxingbie.setTextColor(getResources().getColor(R.color.persontext));
		
		edzhiye = (TextView) findViewById(R.id.edzhiye);
		setTextSize(edzhiye, 20);
		edzhiye.setTextColor(getResources().getColor(R.color.persontext));
		
		ednicheng = (EditText) findViewById(R.id.ednicheng);
		setTextSize(ednicheng, 20);
		ednicheng.setTextColor(getResources().getColor(R.color.persontext));
		
		edyouxiang = (TextView) findViewById(R.id.edyouxiang);
		setTextSize(edyouxiang, 20);
		edyouxiang.setTextColor(getResources().getColor(R.color.persontext));
		edyouxiang.setText(mUserBean.getEmail());
		
		edpassword = (EditText) findViewById(R.id.edpassword);
		setTextSize(edpassword, 20);
		edpassword.setTextColor(getResources().getColor(R.color.persontext));
		
		
		ivshengri = (ImageView) findViewById(R.id.ivshengri);
		ivshengri.setOnClickListener(this);
		ivxingbie = (ImageView) findViewById(R.id.ivxingbie);
		ivxingbie.setOnClickListener(this);
		ivzhiye = (ImageView) findViewById(R.id.ivzhiye);
		ivzhiye.setOnClickListener(this);
		ivsave = (ImageView) findViewById(R.id.ivsave);
		ivsave.setOnClickListener(this);
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(this);
		
		TextView nichengTitle = (TextView) findViewById(R.id.tvnicheng);
		TextView youxiangTitle = (TextView) findViewById(R.id.tvyouxiang);
		TextView mimaTitle = (TextView) findViewById(R.id.tvpassword);
		TextView shengriTitle = (TextView) findViewById(R.id.tvshengri);
		TextView xingbieTitle = (TextView) findViewById(R.id.tvxingbie);
		TextView zhiyeTitle = (TextView) findViewById(R.id.tvzhiye);
		// One LayoutParams instance is assigned to all six title views. Any later change to
		// nickTitlePa therefore affects every title at once.
		RelativeLayout.LayoutParams nickTitlePa = (RelativeLayout.LayoutParams) nichengTitle.getLayoutParams();
		nickTitlePa.width = (int) getWidthSize(60);
		nickTitlePa.leftMargin = (int) getWidthSize(20);
		nichengTitle.setLayoutParams(nickTitlePa);
		youxiangTitle.setLayoutParams(nickTitlePa);
		mimaTitle.setLayoutParams(nickTitlePa);
		shengriTitle.setLayoutParams(nickTitlePa);
		xingbieTitle.setLayoutParams(nickTitlePa);
		zhiyeTitle.setLayoutParams(nickTitlePa);
		ImageView changeImage = (ImageView) findViewById(R.id.changepwd_but);
		RelativeLayout.LayoutParams changeImagePa = (RelativeLayout.LayoutParams) changeImage.getLayoutParams();
		changeImagePa.width = (int) getWidthSize(100);
		changeImagePa.height = (int) getHeightSize(60);
		changeImage.setLayoutParams(changeImagePa);
		changeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FragmentPersonSet.this,ChangePwdActivity.class);
				startActivity(intent);
			}
		});
		
		// Opens the gender panel only when no panel is visible, so two panels never stack. The
		// adapter is reset to the committed genderSelect, discarding any unconfirmed pick from an
		// earlier cancel.
		edxingbie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(workLinear.getVisibility() == View.VISIBLE || dataPickLinear.getVisibility() == View.VISIBLE|| genderLinear.getVisibility() == View.VISIBLE){
					
				}else{
						genderLinear.clearAnimation();
					  	genderLinear.setVisibility(View.VISIBLE);
					  genderLinear.startAnimation(AnimationUtils.loadAnimation(FragmentPersonSet.this, R.anim.bottom_in));
					  // Resets the pending highlight to the committed value each time the panel
					  // opens.
					  genderAdapter.setSelect(genderSelect);
					  genderAdapter.notifyDataSetChanged();
					  // Locked while a panel is open; dismissView re-enables it.
					  ednicheng.setEnabled(false);
				}
				
			}
		});
		
		
		// 生日选择
		dataPickLinear = (LinearLayout) findViewById(R.id.userinfo_date_pciker_linear);
		 dataEntText = (TextView) findViewById(R.id.userinfo_datapick_enter);
		 dataCancelText = (TextView) findViewById(R.id.userinfo_datapick_cancel);
		setTextSize(dataEntText, 24);
		setTextSize(dataCancelText, 24);
		dataEntText.setPadding(0, 0, (int) getWidthSize(10), 0);
		dataCancelText.setPadding((int) getWidthSize(10), 0, 0, 0);
		RelativeLayout dataTextRelative = (RelativeLayout) findViewById(R.id.userinfo_date_pciker_text_re);
		LinearLayout.LayoutParams dataTextRelativePa = (LinearLayout.LayoutParams) dataTextRelative.getLayoutParams();
		dataTextRelativePa.height = (int) getHeightSize(50);
		dataTextRelative.setLayoutParams(dataTextRelativePa);
		
		RelativeLayout.LayoutParams dataPickLinearPa = (RelativeLayout.LayoutParams) dataPickLinear.getLayoutParams();
		dataPickLinearPa.height = (int) getHeightSize(250);
		dataPickLinear.setLayoutParams(dataPickLinearPa);
		dataEntText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// DatePicker months are zero-based, so 0 (January) is shown as 1.
				int year = mDatePicker.getYear();
				int month = mDatePicker.getMonth() + 1;
				int  day = mDatePicker.getDayOfMonth();
				// Builds the text from string resources. The parser in onCreate expects the
				// "年…月…日" layout, with a single trailing character after the day.
				edshengri.setText(year + getString(R.string.widget_date_year) +
						month + getString(R.string.widget_date_month) + day + getString(R.string.widget_date_day));
				dismissView(dataPickLinear);

				
			}
		});
		dataCancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissView(dataPickLinear);
				
			}
		});
		// Same single-panel guard as the gender and occupation openers. The picker keeps its last
		// date, so reopening shows whatever was last confirmed or initialised.
		edshengri.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(dataPickLinear.getVisibility() == View.VISIBLE || workLinear.getVisibility() == View.VISIBLE|| genderLinear.getVisibility() == View.VISIBLE){
					
				}else{
					dataPickLinear.clearAnimation();
					dataPickLinear.setVisibility(View.VISIBLE);
					dataPickLinear.startAnimation(AnimationUtils.loadAnimation(FragmentPersonSet.this, R.anim.bottom_in));
					ednicheng.setEnabled(false);
				}
			}
		});
		// 职业选择
		workLinear = (LinearLayout) findViewById(R.id.userinfo_work_linear);
		workEntText = (TextView) findViewById(R.id.userinfo_work_enter);
		workCancelText = (TextView) findViewById(R.id.userinfo_work_cancel);
		setTextSize(workEntText, 24);
		setTextSize(workCancelText, 24);
		workEntText.setPadding(0, 0, (int) getWidthSize(10), 0);
		workCancelText.setPadding((int) getWidthSize(10), 0, 0, 0);
		RelativeLayout workRelative = (RelativeLayout) findViewById(R.id.userinfo_work_text_re);
		LinearLayout.LayoutParams workRelativePa = (LinearLayout.LayoutParams) workRelative.getLayoutParams();
		workRelativePa.height = (int) getHeightSize(50);
		workRelative.setLayoutParams(workRelativePa);
		// Confirm copies the adapter's pending index into workSelect and shows that entry of
		// works. Cancel keeps the old value.
		workEntText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				workSelect = workAdapter.getSelect();
				edzhiye.setText(works[workSelect]);
				dismissView(workLinear);
			}
		});
		workCancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissView(workLinear);
				
			}
		});
		// 性别选择
		genderLinear = (LinearLayout) findViewById(R.id.userinfo_gender_linear);
		genderEnterText = (TextView) findViewById(R.id.userinfo_gender_enter);
		genderCancelText = (TextView) findViewById(R.id.userinfo_gender_cancel);
		setTextSize(genderEnterText, 24);
		setTextSize(genderCancelText, 24);
		genderEnterText.setPadding(0, 0, (int) getWidthSize(10), 0);
		genderCancelText.setPadding((int) getWidthSize(10), 0, 0, 0);
		RelativeLayout genderRelative = (RelativeLayout) findViewById(R.id.userinfo_gender_text_re);
		LinearLayout.LayoutParams genderRelativePa = (LinearLayout.LayoutParams) genderRelative.getLayoutParams();
		genderRelativePa.height = (int) getHeightSize(50);
		genderRelative.setLayoutParams(genderRelativePa);
		// Must be looked up before the birthday initialisation below calls updateDate on it.
		mDatePicker = (DatePicker) findViewById(R.id.userinfo_datepicker);
		genderEnterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Commits the pending gender choice and shows the matching entry of genders.
				genderSelect = genderAdapter.getSelect();
				edxingbie.setText(genders[genderSelect]);
				dismissView(genderLinear);
			}
		});
		genderCancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissView(genderLinear);
				
			}
		});
		// A blank username shows the email as the nickname. Saving without editing then sends the
		// email as NickName.
		if (mUserBean.getUsername().trim().equals("")) {
			ednicheng.setText(mUserBean.getEmail());
		} else {
			ednicheng.setText(mUserBean.getUsername());
		}
		// A blank stored sex shows "女" with index 1. Any stored value other than "女" selects index
		// 0.
		if(mUserBean.getSex().trim().equals("")){
			edxingbie.setText("女");
			genderSelect = 1;
		}else{
			edxingbie.setText(mUserBean.getSex());
			if(mUserBean.getSex().equals("女")){
				genderSelect = 1;
			}else{
				genderSelect = 0;
			}
		}
		// Parses the stored birthday by its markers. For example, "1990年5月3日" split on "年" gives
		// "1990" and "5月3日". Splitting the rest on "月" gives "5" and "3日", and removing the last
		// character leaves "3". Any other format throws NumberFormatException or
		// ArrayIndexOutOfBoundsException from onCreate.
		if(!mUserBean.getBirthday().trim().equals("")){
			edshengri.setText(mUserBean.getBirthday());
			String[] str = mUserBean.getBirthday().split("年");
			int year = Integer.parseInt(str[0]);
			String[] str1 = str[1].split("月");
			int month = Integer.parseInt(str1[0]);
			int day = Integer.parseInt(str1[1].substring(0, str1[1].length() - 1));
			// Converts the one-based month back to DatePicker's zero-based month.
			mDatePicker.updateDate(year, month - 1, day);
		}else{
			// With no stored birthday, both the text and the picker start at today's date.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			edshengri.setText(year + "年" + month + "月" + day + "日");
			mDatePicker.updateDate(year, month - 1, day);
		}

		
		
		// A stored occupation not found in works is still shown as text. workSelect then stays at
		// its default 0, so the list opens with the first entry checked.
		if(!mUserBean.getProfessional().trim().equals("")){
			edzhiye.setText(mUserBean.getProfessional());
			for(int i = 0;i < works.length; i++){
				if(mUserBean.getProfessional().equals(works[i])){
					workSelect = i;
					break;
				}
			}
		}else{
			workSelect = 0;
		}

		genderListView = (ListView) findViewById(R.id.userinfo_gender_listview);
		// Created after genderSelect and workSelect are settled, so each list starts with the
		// committed index highlighted. Rows are 60 scaled units tall for gender and 50 for
		// occupation.
		genderAdapter =  new MyAdapter(genders, (int) getHeightSize(60), genderSelect);
		genderListView.setAdapter(genderAdapter);
		
		workListView = (ListView) findViewById(R.id.userinfo_work_listview);
		workAdapter =  new MyAdapter(works,(int) getHeightSize(50),workSelect);
		workListView.setAdapter(workAdapter);
		// The 150 passed here is three times the 50 row height given to workAdapter, one row for
		// each entry of works.
		LinearLayout.LayoutParams workListViewPa = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getHeightSize(150));
		workListView.setLayoutParams(workListViewPa);
		
		edzhiye.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(workLinear.getVisibility() == View.VISIBLE || dataPickLinear.getVisibility() == View.VISIBLE|| genderLinear.getVisibility() == View.VISIBLE){
					
				}else{
					workLinear.clearAnimation();
					workLinear.setVisibility(View.VISIBLE);
			    	workLinear.startAnimation(AnimationUtils.loadAnimation(FragmentPersonSet.this, R.anim.bottom_in));
			    	workAdapter.setSelect(workSelect);
			         workAdapter.notifyDataSetChanged();
			         ednicheng.setEnabled(false);
				}
	
			}
		});
		
		// Tapping a row only moves the pending highlight. The value is committed by workEntText.
		workListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	         @Override
	         public void onItemClick(final AdapterView<?> parent, final View view,
	                            final int position,final long id) {
	        	
	        	 workAdapter.setSelect(position);
	        	 workAdapter.notifyDataSetChanged();
	             
	 
	         }
		});
		genderListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	         @Override
	         public void onItemClick(final AdapterView<?> parent, final View view,
	                            final int position,final long id) {
	        	
	        	 genderAdapter.setSelect(position);
	        	 genderAdapter.notifyDataSetChanged();
	             
	 
	         }
		});
	}
	
	/**
	 * List adapter over a fixed string array that tracks one selected position, shown with a
	 * checkmark. The owning panel reads getSelect only when the user confirms.
	 */
	private class MyAdapter extends BaseAdapter{

        private String[] data;
        private int itemHeight;
        private int type;
       
        private int select;


        /**
         * pos is the initially highlighted index; it is not range-checked, and an index outside
         * data simply highlights no row.
         */
        public MyAdapter(String[] str,int height,int pos){
            data = str;
            itemHeight = height;
            select = pos;
        }
        
        public void setSelect(int pos){
            select = pos;
        }
        public int getSelect(){
           return   select;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused; every property set below is reapplied on each call, so a
            // reused view never keeps a stale checkmark.
            if (convertView == null) {
                convertView =  getLayoutInflater().inflate(R.layout.userinfo_work_item, null);
            }
            
             // Overrides the inflated item's height with the per-list height from the constructor.
             AbsListView.LayoutParams pa = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
             convertView.setLayoutParams(pa);
             TextView textView = (TextView) convertView.findViewById(R.id.userinfo_work_item_text);
             textView.setGravity(Gravity.CENTER);
             setTextSize(textView, 25);
             textView.setText(data[position]);

             ImageView image = (ImageView) convertView.findViewById(R.id.userinfo_work_item_image);
            image.setImageResource(R.drawable.icon_checkmark);
            
            // Only the selected position shows the checkmark image.
            if(position == select){
            	convertView.setBackgroundColor(getResources().getColor(R.color.listview_item_dark));
                image.setVisibility(View.VISIBLE);
            }else{
                image.setVisibility(View.GONE);
                convertView.setBackgroundColor(getResources().getColor(R.color.listview_item_dark));
            }
            
            convertView.setTag(image);
            return convertView;
        }
    }
	
	/**
	 * Slides a panel out with bottom_out and re-enables the nickname box at once. The panel stays
	 * VISIBLE until the animation ends, so the openers' visibility guard also blocks reopening any
	 * panel mid-animation.
	 */
	private void dismissView(View v){
		
		ednicheng.setEnabled(true);
		final View view = v;
		Animation outAni = AnimationUtils.loadAnimation(FragmentPersonSet.this, R.anim.bottom_out);
		outAni.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is set to GONE only after the animation ends; hiding earlier would
				// cut the slide-out short.
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
		});
		v.startAnimation(outAni);
	}
	
	 /**
	  * While a panel is open, Back closes it instead of leaving the screen. Panels are checked in
	  * the order date, occupation, gender, and the key is consumed. Without a panel, or for any
	  * other key or action, normal dispatch applies.
	  */
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
         boolean ret = true;
	      // Only ACTION_DOWN is intercepted; the matching ACTION_UP goes to super.
	      if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	  if(dataPickLinear.getVisibility() == View.VISIBLE){
	    		  dismissView(dataPickLinear);
	    			return ret;
	    		}else if(workLinear.getVisibility() == View.VISIBLE){
	    			dismissView(workLinear);
	    			return ret;
	    		}else if(genderLinear.getVisibility() == View.VISIBLE){
	    			dismissView(genderLinear);
	    			return ret;
	    		}else{
	    			 ret = super.dispatchKeyEvent(event);	
	    		}
		      }else{
		       ret = super.dispatchKeyEvent(event);
		      }
	      return ret;
	 }

	/**
	 * Replaces the avatar with the image the user picked. It decodes the stream and scales it to
	 * the avatar view's current size. The scaled bitmap is shown, the old cached file is deleted
	 * and the new one is saved. Any failure, including a missing file, shows the same failure
	 * toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUESTCODE){
			// A cancelled picker returns no data or no Uri, which skips the update.
			if (data != null && data.getData() != null) {
				Uri originalUri = data.getData();
				try {
					Bitmap myBitmap = getPicFromBytes(readStream(getContentResolver().openInputStream(Uri.parse(originalUri.toString()))), null);    
					// Scaled to the view's laid-out size, which is also the size saved to the
					// file.
					Bitmap zoomBitmap = Bitmap.createScaledBitmap(myBitmap, headImage.getWidth(), headImage.getHeight(), false);  
					headImage.setResource(zoomBitmap, 3, R.raw.morenpaizhao2);
					// Only the unscaled decode is recycled; zoomBitmap stays in use by headImage.
					myBitmap.recycle();
					// The old file is deleted before the new bitmap is written to the same
					// per-email path.
					if(file.exists()){
						file.delete();
					}
					savePhoto(file, zoomBitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				} catch(Exception e){
					e.printStackTrace();
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				}
		    }
			
		}
		
	}
	/**
	 * Created during construction of the activity on the main thread, so it uses the main looper.
	 * handleMessage therefore runs on the UI thread, where toasts and the database update from
	 * saveInfo's worker are made.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case EMAI_WRONG:
				Toast.makeText(FragmentPersonSet.this, "昵称已被使用", Toast.LENGTH_LONG).show();
				break;
			case REGISTER_SUCCESS:
				// Writes the application-wide user, which saveInfo already updated through
				// mUserBean, back to the local database.
				TelraRaApplication.getDaoSession().getUserBeanDao().update(TelraRaApplication.userInfo); // 更新数据库
				Toast.makeText(FragmentPersonSet.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case NETWORK_WRONG:
				Toast.makeText(FragmentPersonSet.this, "网络链接超时", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * A touch down first checks whether the soft keyboard should be hidden, then dispatches
	 * normally. Other actions go to the window first and fall back to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// isShouldHideInput decides from the focused view and the touch. Its result gates
			// hiding the keyboard, which is done with the focused view's window token.
			if (isShouldHideInput(v, ev)) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Reached when the window's view hierarchy did not consume the event.
		return onTouchEvent(ev);
		}
		
}
