/*
 * Runs the home screen: it shows the latest device reading as three result rows (temperature and
 * humidity, uvi, emr) plus an overall badge, and lets the user tag the current street address with
 * a named place. Readings arrive through onRead from the application's listener list; saveData
 * stores the day's report and setTextBarValue paints the rows, after which pull-down refresh is
 * enabled and asks the device for a new reading. One location fix sets address, and the place
 * popup (getPopupWindow, SmartBaseAdapter, enterClick and the two row listeners) keeps
 * locationList, select and the title text in step with the place records in the database. onCreate
 * also starts a notification download and an update check on background threads and registers the
 * finish receiver, listener and location updates that onDestroy removes.
 */
package com.telrara.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.RotateDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.bean.ReportInfo;
import com.telrara.bluetooth.ScanningActivity;
import com.telrara.data.dao.CeBean;
import com.telrara.data.dao.LocationBean;
import com.telrara.data.dao.LocationBeanDao;
import com.telrara.data.dao.ReportBean;
import com.telrara.skintest.SkinTestActivity;
import com.telrara.usercenter.LeftSlidingMenuFragment;
import com.telrara.util.BitmapUtil;
import com.telrara.util.MeasureUtil;
import com.telrara.util.PigUtil;
import com.telrara.util.UpdateManager;
import com.telrara.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener, as the click listener for the title bar and result rows, as
 * the pull-to-refresh listener and as the application's reading listener; onCreate and setOnClick
 * register each role.
 */
public class HomePage  extends SlidingFragmentActivity 
	implements
	AMapLocationListener, View.OnClickListener,
	PullToRefreshBase.OnRefreshListener<LinearLayout>, TelraRaApplication.OnNotificationListener
{
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
	/**
	 * Broadcast action BackReceiver listens for; any sender of it closes this screen, and can also
	 * drop the device connection through the cosebluetooth extra.
	 */
	public static final String FINISH_ACTIVITY = "com.telrara.finishHomePage";
	private View mTitleBar = null;
	private View mInPopup = null;
	private PullToRefreshLinearLayout mContent = null;
	private ProgressBar progressbar = null;
	/**
	 * Index into locationList of the place whose saved address equals address, or -1 when none
	 * does; when several match, the last one wins because every scan overwrites it.
	 */
	private int select = -1;
	/**
	 * Street address from the first location fix; empty until then, and while empty a tap on the
	 * title does not open the place popup.
	 */
	private String address = "";
	private SmartBaseAdapter smartAdapter = null;
	/**
	 * Set by saveData once a reading has been stored; until then a pull-down completes at once
	 * without asking the device.
	 */
	boolean isFinish = false;
	private ListView list = null;
	private RelativeLayout locRe;
	private TextView compeleteText;
	private RelativeLayout compeleteRe;
	private RelativeLayout defineRe;
	private TextView defineText;
	private ImageView enterImage,cancelImage,loadImage;
	private EditText editText;
	protected SlidingMenu leftRightSlidingMenu;
	public static int uvid;
	private BackReceiver mReceiver;
	private SharedPreferences sp; 
	/**
	 * Latest reading painted on the rows; handed to CePage on a row tap and still null before the
	 * first reading.
	 */
	private CeBean bean = null;
	/**
	 * Raw payload of the most recent onRead call of any type, kept static so other classes can
	 * read it without a reference to this activity.
	 */
	public static Object lastRead;
	/**
	 * Place records for the current user; reloaded when the popup opens, a place is added or
	 * deleted, or a location fix arrives, and read directly by the adapter.
	 */
	ArrayList<LocationBean> locationList;

	@Override
	public void onBackPressed()
	{
		// The first Back press shows a prompt and opens a two-second window; a second press inside
		// it goes through the normal back handling. The delayed message clears exit when the
		// window ends, so a press after 2000 ms starts over.
		if (!exit)
		{
			handler.sendEmptyMessageDelayed(0, 2000);
			exit = true;
			Toast.makeText(HomePage.this, R.string.exitPrompt,
					Toast.LENGTH_LONG).show();
		} else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * 用户点击两次退出设置
	 */
	private boolean exit;
	/**
	 * Created while the activity is built on the main thread, so its messages run there; any
	 * message it gets resets exit.
	 */
	private Handler handler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg)
		{
			exit = false;
		}
	};

	/**
	 * Stores a reading as today's report and paints it on screen. A null reading is ignored and
	 * leaves isFinish unchanged.
	 */
	private void saveData(CeBean testBean)
	{
 		if (testBean != null){
 			Date date = new Date();
 			// The deprecated year, month and day constructor drops the time of day, giving local
 			// midnight of today in milliseconds.
 			long st = new Date(date.getYear(), date.getMonth(), date.getDate())
 					.getTime();
 			// The window is one day of 86,400,000 ms, so a reading at 14:30 matches reports timed
 			// strictly between today 00:00 and tomorrow 00:00.
 			long et = st + 24 * 60 * 60 * 1000;
    		// Painting happens before the query, so the rows update even when the stored report is
    		// left alone; the returned score is what gets saved as record.
    		int record = setTextBarValue(testBean);
    		List<ReportBean> beans = TelraRaApplication.getReportBeanDao().queryRaw(
    				"WHERE (T.'TIME'>? AND T.'TIME'<?) AND T.'UUID'=? ", 
    				String.valueOf(st), String.valueOf(et),
    				TelraRaApplication.userInfo.getUuid());
    	
    		ReportBean bean = null;
    		
    		// Only the first report in the window is looked at; its time and record are
    		// overwritten only when its flag is 0.
    		if(beans != null && !beans.isEmpty())
    		{
    			bean = beans.get(0);
    			if(bean.getFlag() != 0)//标记不为0的记录不覆盖
    			{
    				bean = null;
    			}
    			else
    			{
    				bean.setTime(date);
    				bean.setRecord(record);
    			}
    		}
    		else
    		{
    			// With no report for today, a new one starts with flag 0, so later readings the
    			// same day may overwrite it.
    			bean = new ReportBean();
    			bean.setTime(date);
    			bean.setUuid(TelraRaApplication.userInfo.getUuid());
    			bean.setRecord(record);
    			bean.setFlag(0);
    		}
    		
    		if(bean != null)
        		TelraRaApplication.getReportBeanDao().insertOrReplace(bean);
    		

			// Marks that at least one reading has arrived, which enables pull-down refresh.
			isFinish = true;
		}
	}
	
	/**
	 * Writes one reading into the badge and the three rows and returns the overall score.
	 * PigUtil.getCeDrawable yields a pair whose element 0 is the badge background and element 1
	 * the score. Each row switches to its alarm colour and a full secondary progress when the
	 * matching PigUtil alarm check is true, and back to its normal colour and zero otherwise.
	 */
	private int setTextBarValue(CeBean testBean)
	{
		/*填写当前值*/
		bean = testBean;
		// Hides the checking text and removes the spinner drawable set during a pull-down refresh,
		// so the badge background becomes visible.
		findViewById(R.id.page_env_ce_txt_state).setVisibility(View.GONE);
		ProgressBar bar = (ProgressBar)findViewById(R.id.page_env_progress_test);
		//根据数值选择结果背景
		int[] value = PigUtil.getCeDrawable(PigUtil.getSSD(PigUtil.getTemp(testBean.getTemp()), PigUtil.getHum(testBean.getHum())), PigUtil.getUvi(testBean.getUvi()), PigUtil.getMag(testBean.getEmr()) * 1000, this);
		bar.setIndeterminateDrawable(null);
		bar.setBackgroundResource(value[0]);
		//读取各栏位的数值
		//Temperature & Humidity
		View view = findViewById(R.id.page_env_result_th);
		// Cast to TelraRaSeekBar because setTH, which takes the temperature and humidity as
		// floats, exists only there.
		TelraRaSeekBar seekbar = (TelraRaSeekBar)view.findViewById(R.id.asse_result_img_seek);
		boolean isAlarm = PigUtil.isAlarmBodyFeel(PigUtil.getSSD(PigUtil.getTemp(testBean.getTemp()), PigUtil.getHum(testBean.getHum())), this);
		if(isAlarm)
		{
			seekbar.setSecondaryProgress(seekbar.getMax());
			view.setBackgroundResource(R.color.ce_th_alarm_bg);
		}
		else
		{
			seekbar.setSecondaryProgress(0);
			view.setBackgroundResource(R.color.ce_th_bg);
		}
		//文字
		seekbar.setProgress(testBean.getHum()/10);//百分数需要/10
		seekbar.setTH(testBean.getTemp()/10f, testBean.getHum()/10f);//百分数需要/10
		TextView tempText = (TextView)view.findViewById(R.id.asse_result_txt_t);
		// Temperature is divided as a float, so a raw 253 shows as 25.3 followed by the unit
		// string.
		tempText.setText(testBean.getTemp()/10f + getString(R.string.env_th_t_unit));
		TextView humPer = (TextView)view.findViewById(R.id.asse_result_txt_percent);
		humPer.setText(testBean.getHum()/10 + getString(R.string.env_th_h_unit));
		String temps = PigUtil.getTempPrompt(testBean.getTemp()/10f, this);
		TextView ceText = (TextView)view.findViewById(R.id.asse_result_txt_desc);
		ceText.setText(temps);
		//UVI
		view = findViewById(R.id.page_env_result_uvi);
		SeekBar uviSeek = (SeekBar)view.findViewById(R.id.asse_result_img_seek);
		// The uvi alarm check and the prompt text use the converted value from PigUtil.getUvi,
		// while the bar position uses PigUtil.getUviLimit on the raw value.
		if(PigUtil.isAlarmUvi(PigUtil.getUvi(testBean.getUvi()), this))
		{
			uviSeek.setSecondaryProgress(uviSeek.getMax());
			view.setBackgroundResource(R.color.ce_uvi_alarm_bg);
		}
		else
		{
			uviSeek.setSecondaryProgress(0);
			view.setBackgroundResource(R.color.ce_uvi_bg);
		}
		// The uvi bar's maximum is 15, set in onCreate; the (int) cast truncates, so a limit of
		// 7.8 shows as 7.
		uviSeek.setProgress((int)PigUtil.getUviLimit(testBean.getUvi()));
		String[] prompts = PigUtil.getUviPrompt(PigUtil.getUvi(testBean.getUvi()), this);
		TextView uviPercent = (TextView)view.findViewById(R.id.asse_result_txt_percent);
		uviPercent.setText(prompts[0]);
		TextView uviDesc = (TextView)view.findViewById(R.id.asse_result_txt_desc);
		uviDesc.setText(prompts[1]);
		//EMR
		view = findViewById(R.id.page_env_result_emr);
		SeekBar emrSeek = (SeekBar)view.findViewById(R.id.asse_result_img_seek);
		// The emr alarm check and prompt take the raw value directly, unlike the other two rows.
		if(PigUtil.isAlarmMag(testBean.getEmr(), this))
		{
			emrSeek.setSecondaryProgress(emrSeek.getMax());
			view.setBackgroundResource(R.color.ce_emr_alarm_bg);
		}
		else
		{
			emrSeek.setSecondaryProgress(0);
			view.setBackgroundResource(R.color.ce_emr_bg);
		}
		// The emr bar's maximum is 3300; the limit is scaled by 400 before truncation, so a limit
		// of 2.5 fills 1000 of 3300.
		emrSeek.setProgress((int) (PigUtil.getMagLimit(testBean.getEmr()) * 400));
		prompts = PigUtil.getMagPrompt(testBean.getEmr(), this);
		TextView emrPercent = (TextView)view.findViewById(R.id.asse_result_txt_percent);
		// A single space blanks the value text; only element 1 of the prompt pair, the
		// description, is shown for emr.
		emrPercent.setText(" ");
		TextView emrDesc = (TextView)view.findViewById(R.id.asse_result_txt_desc);
		emrDesc.setText(prompts[1]);	
		
		return value[1];
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onDestroy()
	{
		// Undoes what onCreate registered (the finish receiver, the reading listener and location
		// updates), then sends the pairing broadcast and calls reStartbean before the framework
		// teardown in super.onDestroy.
		unregisterReceiver(mReceiver);
		TelraRaApplication.getInstance().removeListener(this);
		locationManager.removeUpdates(this);
		Intent intent = new Intent("com.telrara.pairingactivity");
		sendBroadcast(intent);
		TelraRaApplication.reStartbean();
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_env_assessment);
		// Preferences file that holds the comma-separated ids of deleted and read notifications
		// used by the loader thread below.
		sp = this.getSharedPreferences("telrara", Context.MODE_PRIVATE); 
		
		// Loads notifications off the main thread because it does network I/O. It clears the
		// application's reInfoList, then adds one ReportInfo per entry of the Data array, skipping
		// ids stored as deleted and marking ids stored as read. With deleted ids 3,7 and read id
		// 5, entry 3 is skipped, entry 5 gets read flag 1 and entry 4 read flag 0. A network or
		// JSON error is printed and leaves whatever entries were already added.
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				
				try
				{
					//读取已删除的报告
					String deletString = sp.getString("deletereport", "");
					//读取设置的已读报告
					String readString = sp.getString("readreport", "");
					// An empty preference splits into one empty string, which never equals an id,
					// so nothing is skipped or marked.
					String[] deleteArray = deletString.split(",");
					String[] readArray = readString.split(",");
					TelraRaApplication.getInstance().reInfoList.clear();
					URL url = new URL(
							"http://api.notify-service.example/MUP008/Notifications/FetchNotification");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Only reading the response is bounded to 5 seconds; connecting uses the
					// default timeout.
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					JSONObject json = new JSONObject(
							Utils.ConvertStream2Json(conn.getInputStream()));
					JSONArray dataJsonArray = json.getJSONArray("Data");

					for (int i = 0; i < dataJsonArray.length(); i++)
					{
						boolean deleteFlag = false;
						JSONObject jObject = dataJsonArray.getJSONObject(i);
						ReportInfo reportBean = new ReportInfo();

						reportBean.setId(jObject.getInt("ID"));
						reportBean.setReadFlag(0);
						reportBean.setTitle(jObject.getString("Title"));
						reportBean.setDetails(jObject.getString("Content"));
						reportBean.setDate(jObject.getString("CreateTime"));
						reportBean.setRecommendTitle("");
						reportBean.setAvatar(R.drawable.face4);
						for (int j = 0; j < deleteArray.length; j++)
						{
							if (deleteArray[j].equals("" + reportBean.getId()))
							{
								deleteFlag = true;
								break;
							}

						}
						// Read marking is checked only for entries that survived the delete check.
						if (!deleteFlag)
						{
							for (int k = 0; k < readArray.length; k++)
							{
								if (readArray[k].equals("" + reportBean.getId()))
								{
									reportBean.setReadFlag(1);
								}

							}

							// reInfoList lives on the application, so other screens see the
							// entries as they are added.
							TelraRaApplication.getInstance().reInfoList
									.add(reportBean);
						}
					}
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}).start();
		// The update check runs on its own looper thread; see UpdateThread.
		new UpdateThread().start();
		
    	/*在数据库中加载地点*/
    	LocationBeanDao dao = TelraRaApplication.getDaoSession().getLocationBeanDao();
    	// Seeds three default places, each with an empty address so none is selected yet, for a
    	// user who has no place with the first default name. The adapter never shows a delete icon
    	// on the first three rows.
    	ArrayList<LocationBean> locations = (ArrayList<LocationBean>) dao.queryRaw("where T.'UUID' = ? and T.'NAME' = ?", TelraRaApplication.userInfo.getUuid(),"办公室");
    	if(locations == null || locations.size() == 0)
    	{
    		LocationBean location = new LocationBean();
    		location.setName("办公室");
    		location.setAddress("");
    		location.setUuid(TelraRaApplication.userInfo.getUuid());
    		LocationBean location1 = new LocationBean();
    		location1.setName("家");
    		location1.setAddress("");
    		location1.setUuid(TelraRaApplication.userInfo.getUuid());
    		LocationBean location2 = new LocationBean();
    		location2.setName("酒店");
    		location2.setAddress("");
    		location2.setUuid(TelraRaApplication.userInfo.getUuid());
    		dao.insert(location);
    		dao.insert(location1);
    		dao.insert(location2);
    	}
    	
    	/*计算各picture_size*/
    	View view = findViewById(R.id.page_env_titlebar);mTitleBar = view;
    	MeasureUtil.loadWidthHeight(view,0,R.dimen.titlebar_height);
		BitmapUtil.loadBackground(view, R.drawable.title_bar_bg);
    	ImageView image = (ImageView) findViewById(R.id.titlebar_btn_left);
		BitmapUtil.loadSrc(image, R.drawable.titlebar_left_menu);
		MeasureUtil.loadWidthHeight(image,R.dimen.titlebar_left_width,R.dimen.titlebar_left_width);
		// The left title button opens the sliding menu through onClick.
		image.setOnClickListener(this);
		
		locRe = (RelativeLayout) findViewById(R.id.page_env_loc_re);
		list = (ListView) findViewById(R.id.smartpopupwindow_listview);
		
    	// Add-place row, shown only while the popup is in its editing state.
    	defineRe = (RelativeLayout) findViewById(R.id.smart_add_location_linear);
    	
    	compeleteRe = (RelativeLayout) findViewById(R.id.smart_popup_window_edit_re);
		RelativeLayout.LayoutParams compeleteRePa = (RelativeLayout.LayoutParams) compeleteRe.getLayoutParams();
		compeleteRePa.height = (int) MeasureUtil.getHeightSize(68);
		compeleteRe.setLayoutParams(compeleteRePa);
		
		compeleteText = (TextView) findViewById(R.id.smart_popup_window_text);
		MeasureUtil.setTextSize(compeleteText, 22);
		MeasureUtil.loadWidthHeight(compeleteText,R.dimen.titlebar_left_width,R.dimen.titlebar_left_width);
		ImageView addImage = (ImageView) findViewById(R.id.add_location_image);
		RelativeLayout.LayoutParams addImagePa = (RelativeLayout.LayoutParams) addImage.getLayoutParams();
		addImagePa.width = (int) MeasureUtil.getWidthSize(60);
		addImagePa.height = (int) MeasureUtil.getHeightSize(60);
		addImagePa.leftMargin = (int) MeasureUtil.getWidthSize(15);
		addImage.setLayoutParams(addImagePa);
		
		cancelImage = (ImageView) findViewById(R.id.add_location_cancel);
		RelativeLayout.LayoutParams cancelImagePa = (RelativeLayout.LayoutParams) cancelImage.getLayoutParams();
		cancelImagePa.width = (int) MeasureUtil.getWidthSize(60);
		cancelImagePa.height = (int) MeasureUtil.getHeightSize(60);
		cancelImage.setLayoutParams(cancelImagePa);
		
		
		enterImage = (ImageView) findViewById(R.id.add_location_enter);
		RelativeLayout.LayoutParams enterImagePa = (RelativeLayout.LayoutParams) enterImage.getLayoutParams();
		enterImagePa.width = (int) MeasureUtil.getWidthSize(100);
		enterImagePa.height = (int) MeasureUtil.getHeightSize(60);
		enterImage.setLayoutParams(enterImagePa);
		
		editText = (EditText) findViewById(R.id.add_location_edit);
		RelativeLayout.LayoutParams editTextPa = (RelativeLayout.LayoutParams) editText.getLayoutParams();
		editTextPa.width = (int) MeasureUtil.getWidthSize(230);
		editTextPa.height = (int) MeasureUtil.getHeightSize(60);
		editTextPa.leftMargin = (int) MeasureUtil.getWidthSize(15);
		editText.setLayoutParams(editTextPa);
		
		defineText = (TextView) findViewById(R.id.add_location_text);
		defineText.setLayoutParams(editTextPa);
		
		// Tapping the add-place label swaps it for an empty text field with confirm and cancel
		// icons; cancel swaps back without saving anything.
		defineText.setOnClickListener(new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				defineText.setVisibility(View.GONE);
				editText.setText("");
				editText.setVisibility(View.VISIBLE);	
				enterImage.setVisibility(View.VISIBLE);
				cancelImage.setVisibility(View.VISIBLE);
			}
		});
		
		cancelImage.setOnClickListener(new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				defineText.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				enterImage.setVisibility(View.GONE);
				cancelImage.setVisibility(View.GONE);

			}
		});
		
		enterImage.setOnClickListener(new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Blank input is refused with a short toast (0 is Toast.LENGTH_SHORT); otherwise
				// the field closes and the name goes to enterClick, which saves it and resizes the
				// popup.
				if(editText.getText().toString().equals(""))
				{
					Toast.makeText(HomePage.this, "输入不能为空", 0).show();
				}
				else
				{
					editText.setVisibility(View.GONE);
					enterImage.setVisibility(View.GONE);
					cancelImage.setVisibility(View.GONE);
					defineText.setVisibility(View.VISIBLE);
					enterClick(editText.getText().toString());
				}
			
			}
		});
		
		// The label doubles as the popup's mode. While it reads the edit string, row taps pick a
		// place; a tap switches it to the compelete string, shows the add-place row and redraws
		// the rows with delete icons. A tap in that state switches back, hides the add-place row
		// and closes the whole popup.
		compeleteText.setOnClickListener(new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(compeleteText.getText().toString().equals(getString(R.string.edit)))
				{
					compeleteText.setText(getString(R.string.compelete));
					defineRe.setVisibility(View.VISIBLE);
					smartAdapter.notifyDataSetChanged();
				}
				else
				{
					compeleteText.setText(getString(R.string.edit));
					defineRe.setVisibility(View.INVISIBLE);
					locRe.setVisibility(View.GONE);						
				}
			
			}
		});
		
		MeasureUtil.setTextSize(defineText, 23);
		MeasureUtil.setTextSize(editText, 23);
		// The title shows the current place name or address; tapping it opens or closes the place
		// popup in onClick.
		findViewById(R.id.titlebar_txt_title).setOnClickListener(this);
		locationText = (TextView) findViewById(R.id.titlebar_txt_title);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is given in pixels; the other
		// setTextSize(0, ...) calls work the same way.
		locationText.setTextSize(0, MeasureUtil.getWidthSize(this,R.dimen.titlebar_center_size));
		
		view = findViewById(R.id.page_env_linear_contentSection);
		MeasureUtil.loadWidthHeight(view, 0, R.dimen.env_asse_content_section_height);
		mContent = (PullToRefreshLinearLayout) view;
		// Pulling down calls onPullDownToRefresh; the result block is inflated into the inner
		// layout so it moves with the pull.
		mContent.setOnRefreshListener(this);
		LinearLayout linear = mContent.getRefreshableView();
		linear.setOrientation(LinearLayout.VERTICAL);
		View.inflate(this, R.layout.block_env_asse_main, linear);
		/*读取各测试数值并填入相应栏位*/
		//SSD
		TextView text = (TextView)findViewById(R.id.page_env_ce_title);
		MeasureUtil.loadWidthHeight(text,0,R.dimen.env_asse_ce_height);
		text.setTextSize(0,MeasureUtil.getWidthSize(this,R.dimen.page_env_asse_ce_size));
		View view2 = findViewById(R.id.page_env_test_linear);
		MeasureUtil.loadWidthHeight(view2,0, R.dimen.page_env_asse_ce_linear_height);
		MeasureUtil.loadMargins(view2,0,0,0,R.dimen.page_env_asse_ce_linear_bottom);
		progressbar = (ProgressBar)findViewById(R.id.page_env_progress_test);
		int height = (int)MeasureUtil.getHeightSize(this, R.dimen.page_env_asse_ce_progress_height);
		// The width is set to the height so the progress circle stays square.
		progressbar.getLayoutParams().height = height;
		progressbar.getLayoutParams().width = height;
		TextView checkingText = (TextView)findViewById(R.id.page_env_ce_txt_state);
		checkingText.setTextSize(0,MeasureUtil.getWidthSize(this,R.dimen.ce_checking_size));
    	//CE
    	view2 = findViewById(R.id.page_env_result_linear);
    	MeasureUtil.loadWidthHeight(view2,0, R.dimen.env_asse_result_height);
    	//Temperature & Humidity | 0 - 100 & init +15
    	view2 = findViewById(R.id.page_env_result_th);setOnClick(view2);
    	view2.setBackgroundResource(R.color.ce_th_bg);
    	ImageView leftIcon = (ImageView)view2.findViewById(R.id.asse_result_img_left);
		BitmapUtil.loadSrc(leftIcon, R.drawable.icon_ce_th);
    	SeekBar seekbar = (SeekBar)view2.findViewById(R.id.asse_result_img_seek);
    	seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_th_horizontal));//水平进度条
		BitmapUtil.loadBackground(seekbar, R.drawable.seek_th_background);//加载虚线背景
		seekbar.setMax(100);//最大值
		// Consuming every touch makes the bars display-only; their values change only through
		// setProgress.
		View.OnTouchListener touchLoser = new  View.OnTouchListener(){@Override public boolean onTouch(View v, MotionEvent event) { return true; }};
		seekbar.setOnTouchListener(touchLoser);
		// Placeholder values until the first reading: progress 15 of 100 and 15 for both thumb
		// labels.
		seekbar.setProgress(15);//当前值
    	//THUMB
    	View tempLayout = view2.findViewById(R.id.asse_result_linear_t);
    	MeasureUtil.loadWidthHeight(tempLayout, R.dimen.env_result_t_width, R.dimen.env_result_t_height);
    	ImageView tIcon = (ImageView)view2.findViewById(R.id.asse_result_img_t);
    	MeasureUtil.loadWidthHeight(tIcon, R.dimen.env_result_h_height, R.dimen.env_result_h_height);
		BitmapUtil.loadSrc(tIcon, R.drawable.icon_t);
		TextView tempText = (TextView)view2.findViewById(R.id.asse_result_txt_t);
		tempText.setTextSize(0,MeasureUtil.getWidthSize(this,R.dimen.ce_icon_th_size));
    	tempText.setText(" ℃");
    	
    	ImageView hIcon = (ImageView)view2.findViewById(R.id.asse_result_img_h);
    	MeasureUtil.loadWidthHeight(hIcon, R.dimen.env_result_h_height, R.dimen.env_result_h_height);
		BitmapUtil.loadSrc(hIcon, R.drawable.icon_h);
		
		TelraRaSeekBar spSeekBar = (TelraRaSeekBar)seekbar;
		spSeekBar.setThumb(tempLayout,hIcon);
		spSeekBar.setTH(15f, 15f);
		TextView text1 = (TextView)view2.findViewById(R.id.asse_result_txt_desc);
		text1.setText("   ");//默认为空状态
		float ceDescSize = MeasureUtil.getWidthSize(this, R.dimen.ce_desc_size);
		text1.setTextSize(0,ceDescSize);
		TextView percentText = (TextView)view2.findViewById(R.id.asse_result_txt_percent);
		percentText.setText("   ");//默认为空状态
		float ceSize = MeasureUtil.getWidthSize(this, R.dimen.page_env_asse_ce_size);
		percentText.setTextSize(0,ceSize);
		TextView typeText = (TextView)view2.findViewById(R.id.asse_result_txt_type);
		typeText.setText(R.string.ce_th_title);
		typeText.setTextSize(0,ceSize);
		//uvi
    	view2 = findViewById(R.id.page_env_result_uvi);setOnClick(view2);
    	view2.setBackgroundResource(R.color.ce_uvi_bg);
    	leftIcon = (ImageView)view2.findViewById(R.id.asse_result_img_left);
		BitmapUtil.loadSrc(leftIcon, R.drawable.icon_ce_uvi);
    	SeekBar uviSeek = (SeekBar)view2.findViewById(R.id.asse_result_img_seek);
    	uviSeek.setOnTouchListener(touchLoser);
		BitmapUtil.loadBackground(uviSeek, R.drawable.seek_uvi_background);//加载虚线背景
		uviSeek.setProgressDrawable(getResources().getDrawable(R.drawable.seek_uvi_horizontal));
		// These maxima are the scales setTextBarValue writes against: 100 for temperature and
		// humidity, 15 for uvi and 3300 for emr.
		uviSeek.setMax(15);//最大值	--UVI最大值
		uviSeek.setProgress(0);//当前值
		TextView uviDescText = (TextView)view2.findViewById(R.id.asse_result_txt_desc);
		uviDescText.setText("   ");//默认为空状态
		uviDescText.setTextSize(0,ceDescSize);
		TextView uviPercentText = (TextView)view2.findViewById(R.id.asse_result_txt_percent);
		uviPercentText.setText("   ");//默认为空状态
		uviPercentText.setTextSize(0,ceSize);
		TextView uviTypeText = (TextView)view2.findViewById(R.id.asse_result_txt_type);
		uviTypeText.setText(R.string.ce_uvi_title);
		uviTypeText.setTextSize(0,ceSize);
		//emr
    	view2 = findViewById(R.id.page_env_result_emr);setOnClick(view2);
    	view2.setBackgroundResource(R.color.ce_emr_bg);
    	leftIcon = (ImageView)view2.findViewById(R.id.asse_result_img_left);
		BitmapUtil.loadSrc(leftIcon, R.drawable.icon_ce_emr);
    	SeekBar emrSeek = (SeekBar)view2.findViewById(R.id.asse_result_img_seek);
    	emrSeek.setOnTouchListener(touchLoser);
		BitmapUtil.loadBackground(emrSeek, R.drawable.seek_emr_background);//加载虚线背景
		emrSeek.setProgressDrawable(getResources().getDrawable(R.drawable.seek_emr_horizontal));
		emrSeek.setMax(3300);//最大值		 --电场最大值
		emrSeek.setProgress(0);//当前值
		TextView emrDescText = (TextView)view2.findViewById(R.id.asse_result_txt_desc);
		emrDescText.setText("   ");//默认为空状态
		emrDescText.setTextSize(0,ceDescSize);
		TextView emrPercentText = (TextView)view2.findViewById(R.id.asse_result_txt_percent);
		emrPercentText.setText("   ");//默认为空状态
		emrPercentText.setTextSize(0,ceSize);
		TextView emrTypeText = (TextView)view2.findViewById(R.id.asse_result_txt_type);
		emrTypeText.setText(R.string.ce_emr_title);
		emrTypeText.setTextSize(0,ceSize);
		//肌肤测试入口
		view2 = findViewById(R.id.page_env_skin_relative);
    	MeasureUtil.loadWidthHeight(view2,0, R.dimen.img_pig_background);
		BitmapUtil.loadBackground(view2, R.drawable.img_pig_background);//加载背景
		ImageView skinImage=(ImageView)findViewById(R.id.page_env_img_skinTest);
		BitmapUtil.loadSrc(skinImage, R.drawable.img_pig_nose);
    	MeasureUtil.loadWidthHeight(skinImage,R.dimen.img_pig_nose_width,R.dimen.img_pig_nose_height);
		//初始化menu
		initLeftRightSlidingMenu();
		skinImage.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				startActivity(new Intent(HomePage.this,SkinTestActivity.class));
			}
		});
		// Requests fixes from the "lbs" provider with a 30,000 ms minimum time and 20 m minimum
		// distance; onLocationChanged removes the updates after the first non-null fix, so one
		// address is taken per screen.
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationData(
				"lbs", 30*1000, 20, this);

    	// Registers for onRead and onDisconnect; removed again in onDestroy, or earlier when the
    	// finish broadcast asks to close the connection.
    	TelraRaApplication.getInstance().addListener(this);

		{
			// Registered here and unregistered in onDestroy, so the receiver lives as long as the
			// created activity.
			mReceiver = new BackReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(FINISH_ACTIVITY);//只有持有相同的action的接受者才能接收此广播
			this.registerReceiver(mReceiver, filter);
		}

		loadImage=(ImageView)findViewById(R.id.load_bg);
		final Intent intent = this.getIntent();
		// When launched with loadbg true, a full-screen image fades from opaque to clear over 3
		// seconds; fillAfter keeps it clear until the end callback sets it GONE so it no longer
		// takes space or touches.
		if (intent != null  && intent.getBooleanExtra("loadbg", false))
		{
			loadImage.setVisibility(View.VISIBLE);
			AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
			ani.setDuration(3000);
			ani.setFillAfter(true);
			ani.setAnimationListener(new Animation.AnimationListener()
			{
				
				@Override
				public void onAnimationStart(Animation animation)
				{
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					loadImage.clearAnimation();
					loadImage.setVisibility(View.GONE);
				}
			});
			loadImage.startAnimation(ani);
		}
		// Last step of onCreate: ask the device for a reading, or open the scanner when not
		// connected.
		refresh();
	}
	
	/**
	 * Asks the connected device for every reading type, whose answer arrives later through onRead;
	 * with no connection it opens ScanningActivity instead. Returns whether the device was
	 * connected.
	 */
	private boolean refresh()
	{
		boolean ispass = TelraRaApplication.getInstance().isConnect();
		if(ispass)
			TelraRaApplication.writeCeFirst(TelraRaApplication.TYPE_CE_ALL);
		else{
			restartScanBLE();
		}
		return ispass;
	}
	private void restartScanBLE()
	{
		Intent intent = new Intent(this, ScanningActivity.class);
		startActivity(intent);
	}
	/**
	 * 设置点击事件
	 * @param view
	 */
	private void setOnClick(View view)
	{
		if(view != null)
		{
			view.setClickable(true);
			view.setOnClickListener(this);
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// Handles the title button, the title text and the three result rows; other ids fall
		// through and do nothing.
		int id = v.getId();
		switch (id)
		{
		case R.id.page_env_result_th:
		case R.id.page_env_result_emr:
		case R.id.page_env_result_uvi:
			// All three rows open CePage; the click extra names the tab by its title string and
			// ceBean carries the last reading, which is null before the first one.
			Intent intent = new Intent(this, CePage.class);
			String tab = null;
			if(id == R.id.page_env_result_th)
			{
				tab = getString(R.string.ce_th_title);
			}
			if(id == R.id.page_env_result_uvi)
			{
				tab = getString(R.string.ce_uvi_title);
			}
			if(id == R.id.page_env_result_emr)
			{
				tab = getString(R.string.ce_emr_title);
			}
			
			intent.putExtra("click", tab);
			intent.putExtra("ceBean", bean);
			startActivity(intent);
			break;
		case R.id.titlebar_btn_left://打开左边栏
			leftRightSlidingMenu.showMenu();
			break;
		case R.id.titlebar_txt_title:
			// The popup opens only once an address is known and while it is hidden. When it is
			// shown, a title tap closes it only in the selection state, so an edit in progress is
			// not dismissed.
			if (!address.equals("")
					&& locRe.getVisibility() != LinearLayout.VISIBLE)
			{
				getPopupWindow();
			} else if (locRe.getVisibility() == LinearLayout.VISIBLE)
			{
				if (compeleteText.getText().equals(getString(R.string.edit)))
				{
					locRe.setVisibility(View.GONE);
				}
			}

			break;
		}
		
	}
	
	private View.OnClickListener mClickListener;
	/**
	 * Builds the two row listeners, reloads the user's places, finds the one holding the current
	 * address and shows the popup sized to its rows. The list is as tall as min(count, 7) rows, so
	 * 4 places give 4 rows and 10 give 7 with scrolling.
	 */
	private void getPopupWindow()
	{
		 // Row tap, active only in the selection state. With no place selected, the tapped one
		 // takes the address; with another selected, that one's address is cleared and the tapped
		 // one takes it, and both are saved. Tapping the selected row changes nothing. The popup
		 // closes in every case.
		 mClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	if (compeleteText.getText().equals(getString(R.string.edit))) {
            		// The position comes from the tag getView sets on both the row and its icon.
            		int pos = (Integer) v.getTag();
                	if(pos == 1 || pos == 2 || pos == 0)
                	{
                	
                		if(select < 0 )
                		{
                			LocationBean bean = locationList.get(pos);
                			bean.setAddress(address);
                			locationText.setText(bean.getName());
                			TelraRaApplication.getDaoSession().getLocationBeanDao().update(bean);
                			select = pos;
                			smartAdapter.notifyDataSetChanged();
                			
                		}
                		else if(select != pos)
                		{
                			LocationBean bean1 = locationList.get(select);
                			bean1.setAddress("");
                			LocationBean bean2 = locationList.get(pos);
                			bean2.setAddress(address);
                			locationText.setText(bean2.getName());
                			TelraRaApplication.getDaoSession().getLocationBeanDao().update(bean1);
                			TelraRaApplication.getDaoSession().getLocationBeanDao().update(bean2);
                       		select = pos;
                			smartAdapter.notifyDataSetChanged();
                		}
                	}
                	else{
                		
                		if(select < 0 )
                		{
                			LocationBean bean = locationList.get(pos);
                			bean.setAddress(address);
                			locationText.setText(bean.getName());
                			TelraRaApplication.getDaoSession().getLocationBeanDao().update(bean);
                			select = pos;
                			smartAdapter.notifyDataSetChanged();
                			
                		}
                		else if(select != pos)
                		{
                			LocationBean bean1 = locationList.get(select);
                			bean1.setAddress("");
                			LocationBean bean2 = locationList.get(pos);
                			bean2.setAddress(address);
                			locationText.setText(bean2.getName());
                			TelraRaApplication.getDaoSession().getLocationBeanDao().update(bean1);
                			TelraRaApplication.getDaoSession().getLocationBeanDao().update(bean2);
                       		select = pos;
                			smartAdapter.notifyDataSetChanged();
                		}
                	}
                	locRe.setVisibility(View.GONE);
                	
				}
            	
            }
        };
      
      // Deletes the tapped place from the database. If it held the address, the title falls back
      // to the raw address. The list is then reloaded and the list and popup heights recomputed
      // the same way as on opening.
      deleteClickListener = new View.OnClickListener()
      {
          @Override
          public void onClick(View v)
          {
              int position = (Integer) v.getTag();
              LocationBean bean = locationList.get(position);
              TelraRaApplication.getDaoSession().getLocationBeanDao()
                      .delete(bean);
              if (position == select)
              {
                  locationText.setText(address);
              }
              locationList = (ArrayList<LocationBean>) TelraRaApplication
                      .getDaoSession().getLocationBeanDao()
                      .queryRaw("where T.'UUID' = ?",
                              TelraRaApplication.userInfo
                                      .getUuid());
              // Indices shift after a delete, so select is rebuilt from the addresses instead of
              // being adjusted.
              select = -1;
              for (int i = 0; i < locationList.size(); i++)
              {
                  LocationBean bean1 = locationList.get(i);
                  if (address.equals(bean1.getAddress()))
                  {
                      select = i;
                  }
              }
              smartAdapter.notifyDataSetChanged();
              RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list
                      .getLayoutParams();
              if (locationList.size() > 7)
              {
                  params.height = (int) MeasureUtil.getHeightSize(list.getContext(),
                          R.dimen.popup_item_height) * 7;
                  params.width = RelativeLayout.LayoutParams.FILL_PARENT;
              } else
              {
                  params.width = RelativeLayout.LayoutParams.FILL_PARENT;
                  params.height = (int) MeasureUtil.getHeightSize(list.getContext(),
                          R.dimen.popup_item_height)
                          * locationList.size();
              }
              list.setLayoutParams(params);
              RelativeLayout.LayoutParams locRePa = (RelativeLayout.LayoutParams) locRe
                      .getLayoutParams();
              locRePa.height = params.height
                      + (int) MeasureUtil.getHeightSize(128);
              locRe.setLayoutParams(locRePa);
          }
      };
      
      // Reloaded on each opening, so changes saved by the listeners or enterClick show up.
      locationList = (ArrayList<LocationBean>) TelraRaApplication.getDaoSession().getLocationBeanDao().queryRaw("where T.'UUID' = ?",TelraRaApplication.userInfo.getUuid());
      select = -1;
      for(int i = 0 ; i < locationList.size() ; i++)
      {
    	  LocationBean bean = locationList.get(i);
    	  if(address.equals(bean.getAddress()))
    	  {
    		  select = i;
    	  }
      }
       // The adapter is created once and reused; later openings only refresh it.
       if(smartAdapter == null)
       {
           smartAdapter = new SmartBaseAdapter();
           list.setAdapter(smartAdapter);

       }else
       {
           smartAdapter.notifyDataSetChanged();
       }
       RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
       if(locationList.size() > 7)
       {
           params.height = (int) MeasureUtil.getHeightSize(list.getContext(), R.dimen.popup_item_height) * 7;
           params.width = RelativeLayout.LayoutParams.FILL_PARENT;
       }else
       {
           	params.width = RelativeLayout.LayoutParams.FILL_PARENT;
           	params.height = (int) MeasureUtil.getHeightSize(list.getContext(), R.dimen.popup_item_height) * locationList.size();
       }
       list.setLayoutParams(params);
       // Translucent black: alpha 0x4d is about 30 percent.
       list.setBackgroundColor(0x4d000000); 
       // The popup always opens with the add-place row hidden.
       defineRe.setVisibility(View.INVISIBLE);
       RelativeLayout.LayoutParams locRePa = (RelativeLayout.LayoutParams) locRe.getLayoutParams();
       locRePa.width = RelativeLayout.LayoutParams.FILL_PARENT;
       // The popup height is the list height plus a fixed 128 passed through
       // MeasureUtil.getHeightSize.
       locRePa.height = params.height + (int) MeasureUtil.getHeightSize(128);
       locRe.setLayoutParams(locRePa);
       locRe.setVisibility(View.VISIBLE);
       
	}
	
	
	private View.OnClickListener deleteClickListener ;
	
	/**
	 * 地点列表适配器
	 */
	private class SmartBaseAdapter extends BaseAdapter
    {

        public SmartBaseAdapter()
        {
            super();
        }

        @Override
        public int getCount()
        {
            // Guards against locationList not being loaded yet, giving an empty list.
            return locationList != null ? locationList.size() : 0;
        }

        @Override
        public LocationBean getItem(int position)
        {
            return locationList != null ? locationList.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Builds one place row, reusing convertView when given. Every call resets the icon's
         * image, size and visibility, since a reused row may still carry the other state's look.
         * In the selection state the icon is a checkmark shown only on row select; in the editing
         * state it is a delete icon shown on every row but the first three.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	if(convertView == null)
        	{
        		 // Inflated without a parent, so the row height is set here from
        		 // popup_item_height, the same unit the list height uses.
        		 convertView = LayoutInflater.from(HomePage.this).inflate(R.layout.item_popup, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) MeasureUtil.getHeightSize(parent.getContext(), R.dimen.popup_item_height));
                convertView.setLayoutParams(params);
        		
        	}
        	ImageView image = (ImageView) convertView.findViewById(R.id.popup_location);
    		BitmapUtil.loadSrc(image, R.drawable.titlebar_center_location);
    		
    		ImageView checkImage = (ImageView) convertView.findViewById(R.id.popup_check);
    		checkImage.setImageResource(R.drawable.icon_checkmark);
    		// Placeholder tag, replaced by the position further down.
    		checkImage.setTag(0);
    		TextView text = (TextView) convertView.findViewById(R.id.popup_text);
    		
    		
    		RelativeLayout.LayoutParams imagepa = (RelativeLayout.LayoutParams) image.getLayoutParams();
    		imagepa.width = (int) MeasureUtil.getWidthSize(60);
    		imagepa.height = (int) MeasureUtil.getHeightSize(60);
    		imagepa.leftMargin = (int) MeasureUtil.getWidthSize(15);
    		image.setLayoutParams(imagepa);
    		
    		RelativeLayout.LayoutParams textpa = (RelativeLayout.LayoutParams) text.getLayoutParams();
    		textpa.width = (int) MeasureUtil.getWidthSize(330);
    		textpa.height = (int) MeasureUtil.getHeightSize(60);
    		textpa.leftMargin = (int) MeasureUtil.getWidthSize(15);
    		text.setLayoutParams(textpa);
    		
    		// The label text decides the state: the edit string means selection, anything else
    		// means editing.
    		if(compeleteText.getText().equals(getString(R.string.edit)))
    		{
    			if(position == select)
        		{
    				checkImage.setVisibility(View.VISIBLE);
        		}
        		else
        			checkImage.setVisibility(View.GONE);
    			checkImage.setImageResource(R.drawable.icon_checkmark);
    			
    			
    			RelativeLayout.LayoutParams checkImagepa = (RelativeLayout.LayoutParams) checkImage.getLayoutParams();
        		checkImagepa.width = (int) MeasureUtil.getWidthSize(60);
        		checkImagepa.height = (int) MeasureUtil.getHeightSize(60);
        		checkImage.setLayoutParams(checkImagepa);
        		
    			
    		}
    		else
    		{
        		// The first three rows never show the delete icon, so they cannot be deleted from
        		// this list.
        		if(position == 0 || position == 1 || position == 2)
        		{
        			checkImage.setVisibility(View.GONE);
        		}
        		else
    			checkImage.setVisibility(View.VISIBLE);
    			checkImage.setImageResource(R.drawable.delete_location);
    			
    			RelativeLayout.LayoutParams checkImagepa = (RelativeLayout.LayoutParams) checkImage.getLayoutParams();
        		checkImagepa.width = (int) MeasureUtil.getWidthSize(100);
        		checkImagepa.height = (int) MeasureUtil.getHeightSize(60);
        		checkImage.setLayoutParams(checkImagepa);
    			
    		}
    		
    		// The same icon view serves as the checkmark in edit mode and as the delete button in
    		// complete mode. In edit mode it is visible only on the selected row, and a tap on it
    		// counts as a tap on its row.
    		checkImage.setOnClickListener(compeleteText.getText().equals(getString(R.string.edit)) ? mClickListener : deleteClickListener);
        	
            LocationBean item = getItem(position);
            // Rows beyond a null list keep whatever text a reused view held.
            if(item != null)
            {
            	text.setText(item.getName());
    			text.setTextSize(0, MeasureUtil.getWidthSize(parent.getContext(), R.dimen.page_env_asse_ce_size));
            }
    		
    		// This call runs after the pixel size above, so it decides the final text size.
    		MeasureUtil.setTextSize(text, 23);
    		convertView.setTag(position);
    		checkImage.setTag(position);
    		// A row tap always goes to mClickListener, which does nothing in the editing state;
    		// deletion happens only through the icon.
    		convertView.setOnClickListener(mClickListener);
            return convertView;
        }
    }
	
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<LinearLayout> refreshView)
	{

		// Before the first reading the pull completes at once. Afterwards it shows the checking
		// text and a rotating spinner in the badge, asks for a new reading and ends the pull one
		// second later through able; setTextBarValue hides the text and spinner when the reading
		// arrives.
		if (isFinish)
		{
			// Removing any pending completion first keeps two quick pulls from ending each other
			// early.
			refreshView.getHandler().removeCallbacks(able);
			
			//更新TextView
			View textView = findViewById(R.id.page_env_ce_txt_state);
			textView.setVisibility(View.VISIBLE);
			//更新BackGround
			ProgressBar bar = ((ProgressBar)findViewById(R.id.page_env_progress_test));
			bar.clearAnimation();
			bar.setBackgroundResource(R.drawable.progress_circle_background);
			RotateDrawable drawable = (RotateDrawable)getResources().getDrawable(R.drawable.circle_progress1);
			// The swapped-in drawable is fitted to the bar's current size.
			drawable.setBounds(0, 0, bar.getWidth(), bar.getHeight());
			bar.setIndeterminateDrawable(drawable);
			bar.setIndeterminate(true);
			refresh();
			
			//延迟1秒再执行复原动作
			refreshView.getHandler().postDelayed(able, 1 * 1000);
		} else
		{
			mContent.onPullDownRefreshComplete();
		}
	
	}

	/**
	 * Does nothing; only pulling down has behaviour on this screen.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<LinearLayout> refreshView)
	{
	
	}
	
	/**
	 * Starts the given intent from this activity, for callers that hold a reference to it.
	 */
	public void switchActicity(Intent i)
	{
		startActivity(i);
	}
	/**
	 * 初始化左侧 menu
	 */
	private void initLeftRightSlidingMenu()
	{
		// Places LeftSlidingMenuFragment in the ll1 container of the behind view, then configures
		// the menu: left side only, 50 scaled units of content left visible when open, 35 percent
		// fade, swipe to open from anywhere and the menu scrolling at a third of the content's
		// speed.
		setBehindContentView(R.layout.activity_person_center);// 设置左菜单

		FragmentTransaction leftFragementTransaction = getSupportFragmentManager().beginTransaction();
		Fragment leftFrag = new LeftSlidingMenuFragment();
		leftFragementTransaction.replace(R.id.ll1, leftFrag);
		leftFragementTransaction.commit();
		
		leftRightSlidingMenu = getSlidingMenu();
		leftRightSlidingMenu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑，还是左右都可以滑，我这里是设置成只可以左滑
		leftRightSlidingMenu.setBehindOffset((int) MeasureUtil.getHeightSize(50)); // 设置菜单偏移

		
		leftRightSlidingMenu.setFadeDegree(0.35f);// 设置淡入淡出的比例
		leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置上层视图的触摸模式
		leftRightSlidingMenu.setFadeEnabled(true);// 设置是否启用淡入淡出效果
		leftRightSlidingMenu.setBehindScrollScale(0.333f);// 设置滑动时拖拽效果
	}
	
	/**
	 * The platform callbacks are required by the interface and left empty; fixes are handled by
	 * the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location arg0)
	{
		
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		
		
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
		
	}

	/**
	 * 定位监听
	 */
	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// Turns one location fix into address and the title text; a null fix is ignored and
		// updates stay on.
		if (location != null)
		{
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String s = "定位成功:(" + geoLng + "," + geoLat + ")" + "\n精    度    :"
					+ location.getAccuracy() + "米" + "\n定位方式:"
					+ location.getProvider() + "\n定位时间:"
					+ location.getTime() + "|" + location.getAddress() + "|"
					+ location.getStreet();
			String desc = "";
			Bundle locBundle = location.getExtras();
			// A missing extras bundle leaves desc empty, so the fix's full address is used.
			if (locBundle != null)
			{
				// A missing "desc" counts as empty.
				desc = locBundle.getString("desc", "");

			}
			if(!desc.equals(""))
			{
				String[] add = desc.split(" ");
				for(int i=0;i<add.length;i++)
				{
					// Matches only when the checked suffix is the token's final character; with
					// several matches the last one wins.
					if(add[i].contains("路") && add[i].lastIndexOf("路") == add[i].length()-1)
					{
						address = add[i];
					}
				}
				// No matching token falls back to the fix's full address.
				if(address.equals(""))
					address = location.getAddress();
				
			}
			else
			{
				address = location.getAddress();
			}
			
			
			// A place whose saved address equals the new one becomes select and its name goes in
			// the title; otherwise the title shows the address itself.
			locationList = (ArrayList<LocationBean>) TelraRaApplication.getDaoSession().getLocationBeanDao().queryRaw("where T.'UUID' = ?",TelraRaApplication.userInfo.getUuid());
			for(int i = 0 ; i < locationList.size() ; i++)
			{
				LocationBean bean = locationList.get(i);
				if(address.equals(bean.getAddress()))
				{
					select = i;
				}
			}
			
			if(select>=0)
			{
				locationText.setText(locationList.get(select).getName());
			}
			else{
				locationText.setText(address);
			}
			
			
			
			// Stops updates after the first usable fix, so the address does not change while the
			// screen is open.
			locationManager.removeUpdates(this);
			
			

		}

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean isFunctional = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (event.getKeyCode())
			{
				case KeyEvent.KEYCODE_BACK:
					// Back on key-down closes the popup when it is open in the selection state and
					// consumes the event, so the press does not count toward the double-press
					// exit; in every other case, the editing state included, the event goes to the
					// normal dispatch.
					if(locRe.getVisibility() == RelativeLayout.VISIBLE)
					{
						if(compeleteText.getText().equals(getString(R.string.edit)))
						{
							isFunctional = true;
							locRe.setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
			}
		}
		
		return isFunctional ? true : super.dispatchKeyEvent(event);
	}
	/**
	 * Created in onCreate; onDestroy and the first fix both remove this activity's updates from
	 * it.
	 */
	LocationManagerProxy locationManager;
	private TextView locationText;
	
	private void enterClick(String name)
	{
		// When no place holds the current address (select is -1), the new place takes it and becomes
		// the title. Otherwise it is saved with an empty address and the selection is left alone.
		if(select < 0)
		{
			LocationBean bean = new LocationBean();
			bean.setName(name);
			bean.setAddress(address);
			bean.setUuid(TelraRaApplication.userInfo.getUuid());
			locationText.setText(name);
			TelraRaApplication.getDaoSession().getLocationBeanDao().insert(bean);
			// The list is reloaded and select rebuilt, since the query decides where the new row
			// lands.
			locationList = (ArrayList<LocationBean>) TelraRaApplication.getDaoSession().getLocationBeanDao().queryRaw("where T.'UUID' = ?",TelraRaApplication.userInfo.getUuid());
			select = -1;
		      for(int i = 0 ; i < locationList.size() ; i++)
		      {
		    	  LocationBean bean1 = locationList.get(i);
		    	  if(address.equals(bean1.getAddress()))
		    	  {
		    		  select = i;
		    	  }
		      }
		}
		else
		{
			// The new place is saved without an address, so it cannot take the selection from the
			// place already holding it.
			LocationBean bean = new LocationBean();
			bean.setName(name);
			bean.setAddress("");
			bean.setUuid(TelraRaApplication.userInfo.getUuid());
			TelraRaApplication.getDaoSession().getLocationBeanDao().insert(bean);
			locationList = (ArrayList<LocationBean>) TelraRaApplication.getDaoSession().getLocationBeanDao().queryRaw("where T.'UUID' = ?",TelraRaApplication.userInfo.getUuid());
			select = -1;
		      for(int i = 0 ; i < locationList.size() ; i++)
		      {
		    	  LocationBean bean1 = locationList.get(i);
		    	  if(address.equals(bean1.getAddress()))
		    	  {
		    		  select = i;
		    	  }
		      }
		}
		
		// Same sizing as getPopupWindow, so the popup grows with each added place up to seven
		// rows.
		smartAdapter.notifyDataSetChanged();
	       RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) list.getLayoutParams();
	       if(locationList.size() > 7)
	       {
	           params.height = (int) MeasureUtil.getHeightSize(list.getContext(), R.dimen.popup_item_height) * 7;
	           params.width = RelativeLayout.LayoutParams.FILL_PARENT;
	       }else
	       {
	           	params.width = RelativeLayout.LayoutParams.FILL_PARENT;
	           	params.height = (int) MeasureUtil.getHeightSize(list.getContext(), R.dimen.popup_item_height) * locationList.size();
	       }
	       list.setLayoutParams(params);
	       RelativeLayout.LayoutParams locRePa = (RelativeLayout.LayoutParams) locRe.getLayoutParams();
	       locRePa.height = params.height + (int) MeasureUtil.getHeightSize(128);
	       locRe.setLayoutParams(locRePa);
		
	}
	
	@Override
	public void onRead(int type, Object object)
	{
		lastRead = object;
		// TYPE_CE_ALL and TYPE_CE_OTHER readings are stored as the day's report. lastRead keeps the
		// last payload of any type for other classes to read.
		if (type == TelraRaApplication.TYPE_CE_ALL || type == TelraRaApplication.TYPE_CE_OTHER){
			// 补数值到相应栏位
			saveData((CeBean) object);
			System.out.println("???????MMMMMMMMMMMMMMMMM???????????"+object);
		}

	}

	@Override
	public void onDisconnect()
	{
		// When the connection drops, the scanner opens again unless the application's isBroke() is
		// true.
		if(!TelraRaApplication.getInstance().isBroke())
			restartScanBLE();
	}
	
	/**
	 * 结束下拉刷新
	 */
	private Runnable able = new Runnable()
	{
		
		@Override
		public void run()
		{
			// Ends the pull-down animation; posted one second after a refresh starts.
			mContent.onPullDownRefreshComplete();
			
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// On each touch-down the soft keyboard is hidden when Utils.isShouldHideInput returns true
		// for the focused view and the event, then the touch is dispatched normally. Other actions
		// go straight to the window and fall back to onTouchEvent when no view handles them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (Utils.isShouldHideInput(v, ev))
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev))
		{
			// A view in the window consumed the touch, so onTouchEvent is skipped.
			return true;
		}
		return onTouchEvent(ev);
	}
	
	private class BackReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// The filter only has FINISH_ACTIVITY, so the action check repeats what the
			// registration already limits.
			if (action.equals(FINISH_ACTIVITY))
			{
				// With cosebluetooth true the device connection is dropped and this listener
				// unregistered before the screen closes.
				if (intent.getBooleanExtra("cosebluetooth", false))
				{
					TelraRaApplication.getInstance().disconnect(true);
					TelraRaApplication.getInstance().removeListener(HomePage.this);
				}
				HomePage.this.finish();
			}
		}
	}
	private class UpdateThread extends Thread
	{
		@Override
		public void run()
		{
			// Looper.prepare gives this thread a message queue, so code in checkUpdate that needs
			// a Looper on its calling thread finds one; Looper.loop then blocks and keeps the
			// thread alive until that looper is quit. Any exception from the check is caught and
			// ignored.
			Looper.prepare();
			
			super.run();
			
			try
			{
				UpdateManager manager = new UpdateManager(HomePage.this);
				manager.checkUpdate();
				Looper.loop();
			}
			catch (Exception e)
			{
			}
		}
	}
}
