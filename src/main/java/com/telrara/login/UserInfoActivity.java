/*
 * Collects a newly registered user's nickname, birthday, gender, occupation and avatar, then saves
 * the profile and moves on to ScanningActivity. onCreate sizes every view through MeasureUtil,
 * fills in default values on the shared TelraRaApplication.userInfo bean and wires three bottom
 * panels (date, gender, occupation) that slide in one at a time. The confirm button posts the four
 * fields to the server on a worker thread, and mHandler turns the reply into a toast or a local
 * DAO insert followed by navigation. The avatar picked from the system content chooser is scaled,
 * shown and written to a per-email PNG in internal storage, which onCreate reads back on later
 * launches.
 */
package com.telrara.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.data.dao.UserBean;
import com.telrara.util.MeasureUtil;
import com.telrara.util.Utils;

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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	
	EditText nickName;
	
	TextView bithdayText;
	
	TextView genderText;
	
	TextView workText;
	
	CustomShapeSquareImageView headImage;
	
	FrameLayout photoImage;
	
	/**
	 * Avatar file named after the user's email in the app's files directory; onCreate reads it if
	 * present and onActivityResult replaces it.
	 */
	File file;
	
	/**
	 * Same object as TelraRaApplication.userInfo, so edits made through this field are what the
	 * DAO insert later stores.
	 */
	private UserBean mUserBean;
	
	DatePicker mDatePicker;
	
	LinearLayout dataPickLinear;
	
	LinearLayout workLinear;
	
	TextView workEntText;
	
	TextView workCancelText;
	
	LinearLayout genderLinear;
	
	TextView genderEnterText;
	
	TextView genderCancelText;
	
	TextView dataEntText;
	
	TextView dataCancelText;
	
	private ListView workListView;
	
	/**
	 * Confirmed index into works; the work adapter holds the pending, unconfirmed highlight
	 * separately.
	 */
	private int workSelect;
	
	private ListView genderListView;
	
	/**
	 * Confirmed index into genders; it must stay in step with the text in genderText, which the
	 * submit handler reads.
	 */
	private int genderSelect;
	
	private static final int TYPE_GENDER = 0;
	
	private MyAdapter workAdapter;
	
	private MyAdapter genderAdapter;
	
	/**
	 * Shown as the occupation choices and sent verbatim as Occupy; index 0 is the default
	 * profession set in onCreate.
	 */
	String[] works =new String[]{"学生","白领","自由职业"};
	
	/**
	 * Index 1 is the default gender; the submit handler maps "女" to F and anything else to M.
	 */
	String[] genders =new String[]{"男","女"};
	
	private static final int TYPE_WORK = 1;
	
	/**
	 * Ties the image request in the photo click handler to the check in onActivityResult.
	 */
	public static final int REQUESTCODE = 257;
	
	/**
	 * Message codes consumed by mHandler: EMAI_WRONG shows the nickname-taken toast,
	 * REGISTER_SUCCESS saves and navigates, NETWORK_WRONG shows the timeout toast.
	 */
	private static final int EMAI_WRONG = 1;
	
	private static final int REGISTER_SUCCESS = 2;
	
	private static final int NETWORK_WRONG = 4;
	
	private static final int SELECT_IMAGE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		mUserBean = TelraRaApplication.userInfo;
		RelativeLayout re = (RelativeLayout) findViewById(R.id.userinfo_bg);
		re.setBackgroundDrawable(new BitmapDrawable(getResources(),Utils.readBitMap(this,R.drawable.login_bg)));
		
		//title bar
		RelativeLayout barRelative = (RelativeLayout) findViewById(R.id.userinfo_title_bar);
		RelativeLayout.LayoutParams barRelativePa = (RelativeLayout.LayoutParams) barRelative.getLayoutParams();
		// MeasureUtil converts design units into pixels for the current screen; the same pattern
		// sizes every view below.
		barRelativePa.height = (int) MeasureUtil.getHeightSize(68f);
		barRelative.setLayoutParams(barRelativePa);
		TextView titlebarText = (TextView) findViewById(R.id.title_bar_text);
		TextView skipText = (TextView) findViewById(R.id.title_bar_close);
		MeasureUtil.setTextSize(skipText, 24);
		skipText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping stores userInfo as it stands, which holds the defaults assigned later
				// in onCreate, because the submit path finishes the activity before this can run
				// again.
				TelraRaApplication.getDaoSession().getUserBeanDao().insert(TelraRaApplication.userInfo);
				Intent intent = new Intent(UserInfoActivity.this, ScanningActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		LinearLayout welcomeTextLinear = (LinearLayout) findViewById(R.id.userinfo_welcome_linear);
		RelativeLayout.LayoutParams welcomeTextLinearPa = (RelativeLayout.LayoutParams) welcomeTextLinear.getLayoutParams();
		welcomeTextLinearPa.topMargin = (int) MeasureUtil.getHeightSize(40f);
		welcomeTextLinearPa.bottomMargin = (int) MeasureUtil.getHeightSize(5f);
		welcomeTextLinear.setLayoutParams(welcomeTextLinearPa);
		TextView welcomeText1 = (TextView) findViewById(R.id.change_color_size_text1);
		TextView welcomeText2 = (TextView) findViewById(R.id.change_color_size_text2);
		TextView welcomeText3 = (TextView) findViewById(R.id.change_color_size_text3);
		MeasureUtil.setTextSize(welcomeText1, 24);
		MeasureUtil.setTextSize(welcomeText2, 30);
		MeasureUtil.setTextSize(welcomeText3, 24);
		welcomeText1.setText(getString(R.string.please_you));
		welcomeText3.setText(getString(R.string.more_information));
		
		TextView upTitle = (TextView) findViewById(R.id.up_down_center_up);
		TextView downTitle = (TextView) findViewById(R.id.up_down_center_down);
		upTitle.setText(getString(R.string.user_info_title1));
		downTitle.setText(getString(R.string.user_info_title2));
		upTitle.setTextColor(getResources().getColor(R.color.forget_pwd_title_gray));
		downTitle.setTextColor(getResources().getColor(R.color.forget_pwd_title_gray));
		MeasureUtil.setTextSize(upTitle, 18);
		MeasureUtil.setTextSize(downTitle, 18);
		
		TextView butText = (TextView) findViewById(R.id.userinfo_enter_but);
		RelativeLayout.LayoutParams butTextPa = (RelativeLayout.LayoutParams) butText.getLayoutParams();
		butTextPa.width = (int) MeasureUtil.getWidthSize(440f);
		butTextPa.height = (int) MeasureUtil.getHeightSize(68f);
		butTextPa.bottomMargin = (int) MeasureUtil.getHeightSize(30f);
		butTextPa.topMargin = (int) MeasureUtil.getHeightSize(10f);
		butText.setLayoutParams(butTextPa);
		MeasureUtil.setTextSize(butText, 24);
		
		MeasureUtil.setTextSize(titlebarText, 24);
		
		file = new File(getFilesDir(),mUserBean.getEmail() + ".png");
		photoImage = (FrameLayout) findViewById(R.id.userinfo_photo_frame);
		headImage = new CustomShapeSquareImageView(getApplicationContext());
		FrameLayout.LayoutParams headImagefl = new FrameLayout.LayoutParams((int)MeasureUtil.getWidthSize(194f), (int)MeasureUtil.getHeightSize(190f));
		headImagefl.topMargin = (int)MeasureUtil.getHeightSize(15f);
		headImagefl.bottomMargin= (int)MeasureUtil.getHeightSize(15f);
		headImage.setLayoutParams(headImagefl);
		
		// A previously saved avatar wins over the bundled default icon; both use the same shape
		// arguments.
		if (file.exists()) {
			headImage.setResource(Utils.readBitMap(this, file, R.drawable.default_info_icon),3,R.raw.morenpaizhao2);
		}else {
			headImage.setResource(Utils.readBitMap(this, R.drawable.default_info_icon),3,R.raw.morenpaizhao2);
		}

		// FrameLayout draws later children on top, so viewImage, added next, overlays the avatar.
		photoImage.addView(headImage);
		
		ImageView viewImage = new ImageView(getApplicationContext());
		viewImage.setBackgroundResource(R.drawable.morenpaizhao);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int)MeasureUtil.getWidthSize(194f), (int)MeasureUtil.getHeightSize(190f));
		fl.topMargin = (int)MeasureUtil.getHeightSize(10f);
		fl.bottomMargin= (int)MeasureUtil.getHeightSize(10f);
		viewImage.setLayoutParams(fl);
		photoImage.addView(viewImage);
		
		
		// Tapping the photo area opens any app that returns an image; the result arrives in
		// onActivityResult under REQUESTCODE.
		photoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");// 选择图片
				intent.setAction(Intent.ACTION_GET_CONTENT); 
				startActivityForResult(intent, REQUESTCODE);
			}
		});
		
		butText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values come from the on-screen widgets, not from mUserBean, so the defaults
				// count only because they were also written into these views.
				final String nick = nickName.getText().toString();
				final String sex = genderText.getText().toString();
				final String birth = bithdayText.getText().toString();
				final String work = workText.getText().toString();
				
				// All four fields must be non-empty; otherwise no request is sent and a "please
				// complete your information" toast appears.
				if (!nick.equals("") && !sex.equals("") && !birth.equals("")
						&& !work.equals("")) {
					// The HTTP call runs off the UI thread, so every outcome is reported through
					// mHandler instead of touching views here.
					new Thread(new Runnable() {
						public void run() {
							try {

								HttpPost httpPost = new HttpPost(
										"https://api.backend-host.example/MUP008/User/ModifyUserInfo/");
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("UID",TelraRaApplication.userInfo.getUuid()));
								nameValuePairs.add(new BasicNameValuePair("NickName", nick));
								// Only the exact text "女" maps to F; "男" or any other text maps to
								// M.
								nameValuePairs.add(new BasicNameValuePair("Sex",sex.equals("女")? "F":"M"));
								nameValuePairs.add(new BasicNameValuePair("Occupy", work));
								nameValuePairs.add(new BasicNameValuePair("BirthDay", birth));
	
								httpPost.setEntity(new UrlEncodedFormEntity(
										nameValuePairs, HTTP.UTF_8));
								// Both connecting and waiting for data give up after 10 seconds,
								// and the resulting exception lands in the NETWORK_WRONG catch.
								HttpParams httpParameters = new BasicHttpParams();
								HttpConnectionParams.setConnectionTimeout(
										httpParameters, 10000);
								HttpConnectionParams.setSoTimeout(httpParameters,
										10000);
								httpPost.setParams(httpParameters);
								DefaultHttpClient httpClient = new DefaultHttpClient();
								HttpResponse httpResponse = httpClient
										.execute(httpPost);
								String reString = EntityUtils
										.toString(httpResponse.getEntity());
								Log.v("devlog####httpResponse", reString);
	
								// The body must be JSON with a Data object holding an integer
								// IsSuccessed; a missing key throws and is treated as a network
								// failure.
								JSONObject jsonObject = new JSONObject(
										reString);
								jsonObject = jsonObject.getJSONObject("Data");
								int success = jsonObject.getInt("IsSuccessed");
								// 1 means saved, 0 is reported as a taken nickname, -1 as a
								// network error; any other value sends nothing, so the user gets
								// no feedback and stays on the page.
								switch (success) {
								case 1:
									// The bean is updated before the message is sent, so the
									// handler's insert on the UI thread sees the new values.
									mUserBean.setUsername(nick);
									mUserBean.setSex(sex);
									mUserBean.setProfessional(work);
									mUserBean.setBirthday(birth);
									mHandler.sendEmptyMessage(REGISTER_SUCCESS);
									break;
	
								case 0:
									mHandler.sendEmptyMessage(EMAI_WRONG);
									break;
								case -1:
									mHandler.sendEmptyMessage(NETWORK_WRONG);
									break;
	
								default:
									break;
								}
	
							} catch (NullPointerException e) {
								// A NullPointerException is reported like a taken nickname; every
								// other exception, including timeouts and JSON errors, goes to the
								// network toast.
								mHandler.sendEmptyMessage(EMAI_WRONG);
							} catch (Exception e) {
								mHandler.sendEmptyMessage(NETWORK_WRONG);
							}
						}
					}).start();
				} else {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(UserInfoActivity.this, "请完善您的个人信息", 0).show();
				}
			}
		});
		
		LinearLayout infoLinear = (LinearLayout) findViewById(R.id.userinfo_infolinear);
		RelativeLayout.LayoutParams infoLinearPa = (RelativeLayout.LayoutParams) infoLinear.getLayoutParams();
		infoLinearPa.height = (int) MeasureUtil.getHeightSize(240f);
		infoLinear.setLayoutParams(infoLinearPa);
		
		// The date panel is found and sized here; it starts hidden and is shown only by the
		// birthday click handler.
		dataPickLinear = (LinearLayout) findViewById(R.id.userinfo_date_pciker_linear);
		dataEntText = (TextView) findViewById(R.id.userinfo_datapick_enter);
		dataCancelText = (TextView) findViewById(R.id.userinfo_datapick_cancel);
		MeasureUtil.setTextSize(dataEntText, 24);
		MeasureUtil.setTextSize(dataCancelText, 24);
		dataEntText.setPadding(0, 0, (int)MeasureUtil.getWidthSize(10f), 0);
		dataCancelText.setPadding((int)MeasureUtil.getWidthSize(10f), 0, 0, 0);
		RelativeLayout dataTextRelative = (RelativeLayout) findViewById(R.id.userinfo_date_pciker_text_re);
		LinearLayout.LayoutParams dataTextRelativePa = (android.widget.LinearLayout.LayoutParams) dataTextRelative.getLayoutParams();
		dataTextRelativePa.height = (int) MeasureUtil.getHeightSize(50f);
		dataTextRelative.setLayoutParams(dataTextRelativePa);
		RelativeLayout.LayoutParams dataPickLinearPa = (RelativeLayout.LayoutParams) dataPickLinear.getLayoutParams();
		dataPickLinearPa.height = (int) MeasureUtil.getHeightSize(250f);
		dataPickLinear.setLayoutParams(dataPickLinearPa);
		
		dataEntText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the confirm button copies the picker into the label; cancel leaves the
				// earlier date.
				int year = mDatePicker.getYear();
				// DatePicker months are zero-based, so January (0) becomes 1.
				int month = mDatePicker.getMonth()+1;
				int day = mDatePicker.getDayOfMonth();
				// Numbers are joined with the localized unit strings and no zero padding, e.g.
				// 1990, 5, 3 gives "1990", year unit, "5", month unit, "3", day unit; this text is
				// sent as BirthDay.
				bithdayText.setText(year + getString(R.string.widget_date_year) + month+ getString(R.string.widget_date_month)+ day+ getString(R.string.widget_date_day));
				dismissView(dataPickLinear);
			}
		});
		
		dataCancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissView(dataPickLinear);
			}
		});
		
		workLinear = (LinearLayout) findViewById(R.id.userinfo_work_linear);
		workEntText = (TextView) findViewById(R.id.userinfo_work_enter);
		workCancelText = (TextView) findViewById(R.id.userinfo_work_cancel);
		MeasureUtil.setTextSize(workEntText, 24);
		MeasureUtil.setTextSize(workCancelText, 24);
		workEntText.setPadding(0, 0, (int)MeasureUtil.getWidthSize(10f), 0);
		workCancelText.setPadding((int)MeasureUtil.getWidthSize(10f), 0, 0, 0);
		RelativeLayout workRelative = (RelativeLayout) findViewById(R.id.userinfo_work_text_re);
		LinearLayout.LayoutParams workRelativePa = (android.widget.LinearLayout.LayoutParams) workRelative.getLayoutParams();
		workRelativePa.height = (int) MeasureUtil.getHeightSize(50f);
		workRelative.setLayoutParams(workRelativePa);
		
		workEntText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Commits the row last tapped in the list; until this point only the adapter knew
				// about it.
				workSelect = workAdapter.getSelect();
				workText.setText(works[workSelect]);
				dismissView(workLinear);
			}
		});
		
		workCancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel keeps workSelect unchanged, and the next opening resets the adapter to it
				// (see the workText handler).
				dismissView(workLinear);
			}
		});
		
		genderLinear = (LinearLayout) findViewById(R.id.userinfo_gender_linear);
		genderEnterText = (TextView) findViewById(R.id.userinfo_gender_enter);
		genderCancelText = (TextView) findViewById(R.id.userinfo_gender_cancel);
		MeasureUtil.setTextSize(genderEnterText, 24);
		MeasureUtil.setTextSize(genderCancelText, 24);
		genderEnterText.setPadding(0, 0, (int)MeasureUtil.getWidthSize(10f), 0);
		genderCancelText.setPadding((int)MeasureUtil.getWidthSize(10f), 0, 0, 0);
		RelativeLayout genderRelative = (RelativeLayout) findViewById(R.id.userinfo_gender_text_re);
		LinearLayout.LayoutParams genderRelativePa = (android.widget.LinearLayout.LayoutParams) genderRelative.getLayoutParams();
		genderRelativePa.height = (int) MeasureUtil.getHeightSize(50f);
		genderRelative.setLayoutParams(genderRelativePa);
		
		genderEnterText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				genderSelect = genderAdapter.getSelect();
				genderText.setText(genders[genderSelect]);
				dismissView(genderLinear);
			}
		});
		
		genderCancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissView(genderLinear);
			}
		});
		
		
		TextView nickTitle = (TextView) findViewById(R.id.userinfo_nick_title);
		TextView bithdayTitle = (TextView) findViewById(R.id.userinfo_birthday_title);
		TextView genderTitle = (TextView) findViewById(R.id.userinfo_gender_title);
		TextView workTitle = (TextView) findViewById(R.id.userinfo_work_title);
		
		nickName = (EditText) findViewById(R.id.userinfo_nickname);
		bithdayText = (TextView) findViewById(R.id.userinfo_birthday);
		genderText = (TextView) findViewById(R.id.userinfo_gender);
		workText = (TextView) findViewById(R.id.userinfo_work);
		mDatePicker = (DatePicker) findViewById(R.id.userinfo_datepicker);
		
		LinearLayout.LayoutParams nickTitlePa = (android.widget.LinearLayout.LayoutParams) nickTitle.getLayoutParams();
		nickTitlePa.width = (int) MeasureUtil.getWidthSize(60f);
		nickTitlePa.leftMargin = (int) MeasureUtil.getWidthSize(20f);
		nickTitle.setLayoutParams(nickTitlePa);
		bithdayTitle.setLayoutParams(nickTitlePa);
		genderTitle.setLayoutParams(nickTitlePa);
		workTitle.setLayoutParams(nickTitlePa);
		
		// Defaults are written into the bean before either adapter is built, so the initial
		// highlighted rows match the values shown.
		mUserBean.setUsername(mUserBean.getEmail());
		mUserBean.setSex("女");
		
		Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1, e.g. 11 becomes 12 for December.
        mUserBean.setBirthday(year + "年" + month+ "月" + day + "日");
        
        mUserBean.setProfessional(works[0]);
        
		nickName.setText(mUserBean.getEmail());
		genderText.setText("女");
		// Index 1 is "女" in genders, matching the text set just above.
		genderSelect = 1;
		bithdayText.setText(mUserBean.getBirthday());
		// updateDate expects a zero-based month, so the +1 added above is undone here.
		mDatePicker.updateDate(year, month-1, day);
		workSelect =0;

		//listview
		genderListView = (ListView) findViewById(R.id.userinfo_gender_listview);
		// The gender adapter starts with genderSelect highlighted, with rows 60 design units tall.
		genderAdapter = new MyAdapter(genders, (int) MeasureUtil.getHeightSize(60f), genderSelect);
		genderListView.setAdapter(genderAdapter);
		genderText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing opens while any of the three panels is visible, so at most one panel is
				// shown at a time.
				if(workLinear.getVisibility() == View.VISIBLE 
						|| dataPickLinear.getVisibility() == View.VISIBLE 
						|| genderLinear.getVisibility() == View.VISIBLE){
				}else {
					// Drops any animation still attached to the panel before bottom_in starts.
					genderLinear.clearAnimation();
					genderLinear.setVisibility(View.VISIBLE);
					genderLinear.startAnimation(AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.bottom_in));
				
					// Resets the highlight to the confirmed choice, discarding a tap left over
					// from a cancelled visit.
					genderAdapter.setSelect(genderSelect);
					genderAdapter.notifyDataSetChanged();
					// The nickname field is disabled while a panel is open; dismissView enables it
					// again.
					nickName.setEnabled(false);
				}
			}
		});
		MeasureUtil.setTextSize(nickTitle, 20);
		MeasureUtil.setTextSize(bithdayTitle, 20);
		MeasureUtil.setTextSize(genderTitle, 20);
		MeasureUtil.setTextSize(workTitle, 20);
		MeasureUtil.setTextSize(nickName, 20);
		MeasureUtil.setTextSize(bithdayText, 20);
		MeasureUtil.setTextSize(genderText, 20);
		MeasureUtil.setTextSize(workText, 20);
		
		
		// Same single-panel guard as the gender handler; the date picker keeps whatever it last
		// showed.
		bithdayText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dataPickLinear.getVisibility() == View.VISIBLE 
						|| workLinear.getVisibility() == View.VISIBLE 
						|| genderLinear.getVisibility() == View.VISIBLE){
				}else {
					dataPickLinear.clearAnimation();
					dataPickLinear.setVisibility(View.VISIBLE);
					dataPickLinear.startAnimation(AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.bottom_in));
					nickName.setEnabled(false);
				}
			}
		});
		
		

		
		//listview
		workListView = (ListView) findViewById(R.id.userinfo_work_listview);
		// Built after workSelect is set to 0, so row 0 starts highlighted.
		workAdapter = new MyAdapter(works, (int) MeasureUtil.getHeightSize(50f), workSelect);
		workListView.setAdapter(workAdapter);
		LinearLayout.LayoutParams workListViewPa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)MeasureUtil.getHeightSize(150f));
		workListView.setLayoutParams(workListViewPa);
		
		workText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(workLinear.getVisibility() == View.VISIBLE 
						|| dataPickLinear.getVisibility() == View.VISIBLE 
						|| genderLinear.getVisibility() == View.VISIBLE){
				}else {
					workLinear.clearAnimation();
					workLinear.setVisibility(View.VISIBLE);
					workLinear.startAnimation(AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.bottom_in));
					workAdapter.setSelect(workSelect);
					workAdapter.notifyDataSetChanged();
					nickName.setEnabled(false);
				}
			}
		});

		// A tap only moves the highlight; workSelect and workText change only when the confirm
		// button is pressed.
		workListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				workAdapter.setSelect(position);
				workAdapter.notifyDataSetChanged();
			}
			
		});
		
genderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Same rule as the work list: the choice is committed only by the gender confirm
				// button.
				genderAdapter.setSelect(position);
				genderAdapter.notifyDataSetChanged();
			}
			
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Back on key down closes the first visible panel, checked in the order date, work,
		// gender, and consumes the event; with no panel open it is handled as usual.
		switch(event.getAction()){
		case KeyEvent.ACTION_DOWN:
			switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				
				if (dataPickLinear.getVisibility() == View.VISIBLE) {
					dismissView(dataPickLinear);
				}else if (workLinear.getVisibility() == View.VISIBLE) {
					dismissView(workLinear);
				}else if (genderLinear.getVisibility() == View.VISIBLE) {
					dismissView(genderLinear);
				}else {
					return super.dispatchKeyEvent(event);
				}
				return true;
	
			}
			
			break;
		case KeyEvent.ACTION_UP:
			
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}

	/**
	    * 加载布局文件的类
	    */
	 private class MyAdapter extends BaseAdapter {
	    /**
	     * data holds the row labels, itemHeight the pixel height of every row, and select the
	     * highlighted index.
	     */
	    private String[] data;  
	    private int itemHeight,type;
	    private int select;
	  
	
	    public MyAdapter(String[] s ,int itemHeight,int select) { 
	
	       this.data = s;
	       this.itemHeight = itemHeight;
	       this.select = select;
	    }
	 
	    /**
	     * Does not redraw by itself; callers follow it with notifyDataSetChanged.
	     */
	    public void setSelect(int pos){
	    	this.select = pos;
	    }
	    
	    public int getSelect(){
	    	return select;
	    }

	    @Override

	    public int getCount() {
	
	       return data.length;

	    }
	
	    @Override
	
	    public Object getItem(int position) {
	
	       return (Object)data[position];

	    }
	
	    @Override
	
	    public long getItemId(int position) {
	
	       return position;

	    }
	
	    @Override
	
	    public View getView(final int position, View convertView, ViewGroup parent) {
	       Log.v("devlog#####", "getview"+position);

	       // Rows are reused, so inflation happens only when the list has no recycled view to
	       // offer.
	       if (convertView ==null) {
	    	   convertView = getLayoutInflater().inflate(R.layout.userinfo_work_item, null);
	       }
	       // Every row gets the height passed to the constructor, e.g. 50 design units for
	       // occupations.
	       AbsListView.LayoutParams pa = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight);
	       convertView.setLayoutParams(pa);
	       TextView text = (TextView) convertView.findViewById(R.id.userinfo_work_item_text);
	       text.setGravity(Gravity.CENTER);
		   MeasureUtil.setTextSize(text, 25);
	       text.setText(data[position]);
	       
	       ImageView image = (ImageView) convertView.findViewById(R.id.userinfo_work_item_image);
	       image.setImageResource(R.drawable.icon_checkmark);
	       
	       // The selected row shows the checkmark; both branches set the same background, so the
	       // checkmark is the only visible difference.
	       if(position == this.select){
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
	 * Hides a panel with the bottom_out animation; the nickname field is enabled at once, but the
	 * panel stays VISIBLE until the animation ends, so the open guards keep blocking until then.
	 */
	private void dismissView(View v) {
		
		nickName.setEnabled(true);
		final View view = v;
		Animation outAni = AnimationUtils.loadAnimation(UserInfoActivity.this, R.anim.bottom_out);
    	outAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility becomes GONE only at the end of the animation, so the slide-out stays
				// visible while it plays.
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
		});
		
    	v.startAnimation(outAni);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // resultCode is not checked, so any returned Intent carrying a URI is processed.
	    if (requestCode == REQUESTCODE && data != null)
	    {
	        if (data.getData() != null)
	        {
	            //获得图片的uri 
	            Uri originalUri = data.getData(); 
	            Log.v("devlog####originalUri", "|"+originalUri.toString());

	            Bitmap myBitmap;
	            try {
					// The whole image is read into memory as bytes before being decoded.
					byte[] mContent = Utils.readStream(getContentResolver().openInputStream(Uri.parse(originalUri.toString())));
					myBitmap = Utils.getPicFromBytes(mContent,null);
					// Scaled to the avatar view's current laid-out size, so the stored PNG matches
					// what is displayed.
					Bitmap bitmap = Bitmap.createScaledBitmap(myBitmap, headImage.getWidth(), headImage.getHeight(), false);
					headImage.setResource(bitmap, 3,R.raw.morenpaizhao2);
					// The decoded original is released; only the scaled copy is shown and saved.
					myBitmap.recycle();
					// The old avatar is removed before writing, so the next onCreate loads the new
					// image from the same path.
					if (file.exists()) {
						file.delete();
					}
					Utils.savePhoto(file,bitmap);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(UserInfoActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UserInfoActivity.this, "头像设置失败", Toast.LENGTH_SHORT).show();
				}
	        }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	

	
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		// On each touch-down, the keyboard is hidden when the helper reports the touch fell
		// outside the focused input; the event then dispatches normally.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) { // 把操作放在用户点击的时候  
			View v = getCurrentFocus(); // 得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据  
			if (Utils.isShouldHideInput(v, ev)) { // 判断用户点击的是否是输入框以外的区域  
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 关闭软键盘  
				}  
			}  
			return super.dispatchTouchEvent(ev);  
		}  
		// 必不可少，否则所有的组件都不会有TouchEvent了  
		if (getWindow().superDispatchTouchEvent(ev)) {  
			// Other actions go straight to the window, falling back to onTouchEvent when no view
			// handles them.
			return true;  
		}  
		return onTouchEvent(ev);  
	}

	
	/**
	 * Created during construction on the UI thread, so its messages are handled on the main looper
	 * even when the worker thread sends them.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EMAI_WRONG:
				Toast.makeText(UserInfoActivity.this,"昵称已被使用",Toast.LENGTH_LONG).show();
				break;
			case REGISTER_SUCCESS:
				// Success stores the updated userInfo locally, then opens ScanningActivity and
				// finishes, so Back does not return here.
				TelraRaApplication.getDaoSession().getUserBeanDao().insert(TelraRaApplication.userInfo);
				Intent intent = new Intent(UserInfoActivity.this, ScanningActivity.class);
				startActivity(intent);
				finish();
				break;
			case NETWORK_WRONG:
				Toast.makeText(UserInfoActivity.this,"网络链接超时",Toast.LENGTH_LONG).show();
				break;
			}
			
			super.handleMessage(msg);
		}
	};
}
